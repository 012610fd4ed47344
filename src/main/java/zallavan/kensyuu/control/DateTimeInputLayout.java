/*
 * Input panel inflated from R.layout.filenamemake whose date button fills the text field with the
 * current time. The button listener is wired in the first changed layout pass, and each gain of
 * window focus writes savedState's editOfString value, when present, back into the field.
 */
package zallavan.kensyuu.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import zallavan.kensyuu.R;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;

public class DateTimeInputLayout extends LinearLayout implements OnClickListener{
    private Activity activity = null;
    public String[] values = new String[0];
    int pendingLayout = 1;

    ArrayAdapter<String> adapter = null;
    public Bundle savedState = new Bundle();
    
    public DateTimeInputLayout(Context context){
        super(context);
        // The context must be an Activity; a different one throws here, outside the try.
        activity = (Activity)context;
        setWillNotDraw(false);
         try{
             LayoutInflater Inflater= activity.getLayoutInflater();
             DisplayMetrics metrics = new DisplayMetrics();
             Display display = activity.getWindowManager().getDefaultDisplay();
             display.getMetrics(metrics);
             int displayHeight = metrics.heightPixels;
             View view = Inflater.inflate(R.layout.filenamemake, this);
         } catch (Exception e) {}
    }

    /**
     * Fills textinputedit with the current time as a 4-digit year, then zero-padded month, day,
     * hour, minute and second, e.g. month 3 as 03; the marks after hour and minute are non-ASCII
     * characters.
     */
    public void onClick(View v){
        int id = v.getId();
        if(id == R.id.textinputeditDate){
            CalendarDate now = CommonUtil.fileTimeToFields(CommonUtil.nowFileTime());
            EditText et = ((EditText)findViewById(R.id.textinputedit));
            et.setText(String.format("%4d%02d%02d-%02d：%02d’%02d",now.year ,now.month ,now.day ,now.hour,now.minute,now.second));
        }
    }
    
    @Override
    protected void onLayout(boolean changed ,int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
        // pendingLayout drops to 0 after the first pass, so the listener is set only once.
        if(changed && pendingLayout == 1){
            Button button = (Button) findViewById(R.id.textinputeditDate);
            button.setOnClickListener(this);
            pendingLayout = 0;
       }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so it overwrites any edits made since with the saved string.
        if(hasFocus){ //アクティブになる
            EditText et = ((EditText) findViewById(R.id.textinputedit));
            String s = savedState.getString("editOfString");
            if(s != null)et.setText(s);
        }
   }
}
