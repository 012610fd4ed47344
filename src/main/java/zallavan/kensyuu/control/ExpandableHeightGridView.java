/*
 * A GridView that measures to the full height of all its rows instead of a bounded height, so it
 * lays out every item at once rather than scrolling.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    public ExpandableHeightGridView(Context context) {
        super(context);
    }
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size lets the grid report its whole content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
            MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        
        // Pins that height into the layout params; these must already exist, so the view must have
        // been added to a parent.
        params.height = getMeasuredHeight();
    }
}
