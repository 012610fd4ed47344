/*
 * Name-and-reading input panel inflated from R.layout.zokunameyominame, used by DialogHelper's
 * property-name dialog. Values put in savedState before the first layout pass are copied into the
 * two edit fields once, and hideReadingField hides the reading field and its label.
 */
package zallavan.kensyuu.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zallavan.kensyuu.R;

public class PropertyNameLayout extends LinearLayout{
    private Activity activity = null;
    public String[] values = new String[0];
    private boolean hiddenReadings = false;
    int pendingLayout = 1;

    ArrayAdapter<String> adapter = null;
    public Bundle savedState = new Bundle();
    
    public PropertyNameLayout(Context context){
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
             View view = Inflater.inflate(R.layout.zokunameyominame, this);
         } catch (Exception e) {}
    }

    /**
     * INVISIBLE keeps the space the field and label take; they are looked up by id, so inflation
     * must have succeeded.
     */
    public void hideReadingField(){
        hiddenReadings = true;
        ((EditText)findViewById(R.id.zokunameedt2)).setVisibility(INVISIBLE);
        ((TextView)findViewById(R.id.zokunameedt2hira)).setVisibility(INVISIBLE);
    }
    
    @Override
    protected void onLayout(boolean changed ,int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
        // Runs once; a savedState replaced after the first changed layout is no longer applied.
        if(changed && pendingLayout == 1){
            pendingLayout = 0;
            EditText edit1 = (EditText) findViewById(R.id.zokunameedt1);
            EditText edit2 = (EditText) findViewById(R.id.zokunameedt2);
            String s = savedState.getString("editOfString1");
            if(s != null)edit1.setText(s);
            s = savedState.getString("editOfString2");
            if(s != null)edit2.setText(s);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
