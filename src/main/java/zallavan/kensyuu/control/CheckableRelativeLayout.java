/*
 * A RelativeLayout that list widgets can mark checked, showing the checked state as a solid
 * background color and clearing the background when unchecked.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.graphics.Color;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private boolean checked; 

    public CheckableRelativeLayout(Context context){
         super(context);
    }

    @Override
    public boolean isChecked() {
        return checked; 
    }

    @Override
    public void setChecked(boolean pchecked) {
        this.checked = pchecked;
        if(checked)setBackgroundColor(checkedColor); else setBackgroundDrawable(null); 
    }

    /**
     * Default red; setColor takes effect only on the next setChecked(true).
     */
    private int checkedColor = Color.rgb(200, 23, 32);
    public void setColor(int color){ checkedColor = color;}

    @Override
    public void toggle() {
        setChecked(!checked); 
    }
}
