/*
 * Provides a LinearLayout panel for entering a file name: it inflates its layout into itself and
 * fills the text field in one of two ways. Pressing the date button writes a timestamp-style
 * string built from FileUtil's current file time. Whenever the window regains focus, any
 * "editOfString" value the caller put in arguments is written instead. The button listener is
 * attached on the first changed layout pass, and firstLayoutPending makes sure this happens only
 * once.
 */
package norririo.maruta.selectpicture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import norririo.maruta.R;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.SimpleDateTime;

public class FileNameInputView extends LinearLayout implements android.view.View.OnClickListener {

	private Activity activity = null;
	
	public String[] choices;
	int firstLayoutPending = 1;

    ArrayAdapter<String> adapter = null;
    
    public Bundle arguments = new Bundle();
	/**
	 * The context must be an Activity, because the cast comes before the try block and a wrong
	 * type throws there rather than being swallowed.
	 */
	public FileNameInputView(Context context) {
		super(context);
		choices = new String[0];
		activity = (Activity)context;
		setWillNotDraw(false);
		try{
			LayoutInflater inflater = activity.getLayoutInflater();
			DisplayMetrics metrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    int screenHeight = metrics.heightPixels;
		    
			inflater.inflate(R.layout.cps_filenamemake,this);
		}
		catch (Exception ex){					
		}
	}

	/**
	 * Returns the current epoch milliseconds from Date converted by FileUtil.unixToFileTime; epoch
	 * milliseconds do not depend on the time zone.
	 */
	public static long currentTimestamp() {
		Date date = new java.util.Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("Japan"));
		long curtime = calendar.getTimeInMillis();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		long curtime2 = calendar.getTimeInMillis();
		curtime = FileUtil.unixToFileTime(date.getTime());
		return curtime;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.textinputeditDate){
			
			SimpleDateTime tt = FileUtil.fromFileTime(FileUtil.currentFileTime());
			// Year is padded to four places and month, day, hour, minute and second are
			// zero-padded to two, joined by the literal separators in the pattern.
			String dtString = String.format("%4d%02d%02d-%02d：%02d’%02d", tt.year, tt.month, tt.day,
					tt.hour, tt.minute, tt.second);
			((EditText) findViewById(R.id.textinputedit)).setText(dtString);
		}
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The inflated button exists only after inflation, so the listener is attached here;
		// resetting the flag stops later changed layouts from re-registering it.
		if (changed && firstLayoutPending==1)
		{
			((Button)findViewById(R.id.textinputeditDate)).setOnClickListener(this);
			firstLayoutPending = 0;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus){
			EditText edit = (EditText)findViewById(R.id.textinputedit);
			// Re-applied on every focus gain, so the stored argument replaces whatever is in the
			// field at that moment; a missing key leaves the field alone.
			String t = arguments.getString("editOfString");
			if (t!=null){
				edit.setText(t);
			}
		}
	}
	
}
