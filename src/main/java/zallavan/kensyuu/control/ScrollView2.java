/*
 * A ScrollView that never intercepts touches meant for its children, and when a content view is
 * set, replays each touch it receives itself to that view before scrolling as usual.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollView2 extends ScrollView {

    View content = null;
    private Context context = null;

    public ScrollView2(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setContent(View content){
        this.content = content;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
      return false;//子へのタッチを横取りしない
    }    

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        //スクロールをさせつつタッチイベントを実現する
        if(content == null)return super.onTouchEvent(me);
        // The content view's return value is ignored; only the scroll handling decides whether the
        // event was consumed.
        content.onTouchEvent(me);
        boolean res = super.onTouchEvent(me);
        return res;
    }
}
