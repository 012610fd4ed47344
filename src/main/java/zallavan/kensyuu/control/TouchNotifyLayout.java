/*
 * Forwards each touch event it receives to an optional TouchListener and then runs the normal
 * LinearLayout handling. Both constructors make the layout clickable so that it receives the full
 * touch sequence.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchNotifyLayout extends LinearLayout {
    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }

    TouchListener listener = null;

    public TouchNotifyLayout(Context context) {
        super(context);
        // このレイアウトでイベントを拾ったりするようにクリック可能にしておく
        this.setClickable(true);
    }

    public TouchNotifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // このレイアウトでイベントを拾ったりするようにクリック可能にしておく
        this.setClickable(true);
    }

    public void setTouchListener(TouchListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        } else {
            // The listener's boolean result is discarded, so it can observe events but cannot
            // consume them; super's result decides that.
            listener.onTouch(event);
            return super.onTouchEvent(event);
        }
    }
}
