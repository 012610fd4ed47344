/*
 * On the first layout pass that reports a size change, hides the layout and posts a task to the
 * current thread's message queue. The task gets two scale factors from DeviceInfo.applyScale,
 * applies the first to text sizes and the second to layout dimensions under this view, then shows
 * the view again. The firstLayout flag keeps this to a single run.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import zallavan.kensyuu.DeviceInfo;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ValueTask;

//レイアウトのサイズが遅延してわかる場合の対応
public class DeferredSizeLayout extends LinearLayout {
    /**
     * Cleared after the first changed layout so that the rescale is posted only once.
     */
    boolean firstLayout = true;
    public DeferredSizeLayout(Context context) {
        super(context);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed && firstLayout) {
            //１回の実行のみ
            final Handler hn = new Handler();
            setVisibility(INVISIBLE);//つかっていない部分が見えないようにする
            hn.post(new ValueTask(this) {
                @Override
                public void run() {
                    // value is the view handed to the ValueTask constructor, which is this layout.
                    LinearLayout l = (LinearLayout)this.value;
                    NumberCodec f1 = new NumberCodec();
                    NumberCodec f2 = new NumberCodec();

                    DeviceInfo.applyScale (f1,f2);
                    CommonUtil.scaleTextSize(l, (float)f1.getValue());
                    CommonUtil.scaleLayout(l, (float)f2.getValue());
                    DeferredSizeLayout.this.setVisibility(VISIBLE);
                }
            });
            firstLayout = false;
        }
    }
}
