/*
 * Shows a list of strings through a Spinner that stays invisible behind this button. attachTo
 * places the spinner in a container, setItems fills its adapter with a cancel entry at position 0
 * before the given items, and openSpinner opens the drop-down and sets pendingOpen. On the next
 * window focus gain, onWindowFocusChanged posts OpenListener.onOpen and records the selection.
 * applySelection copies the chosen string into the button text, either replacing it or, when
 * multiValued, appending it after a slash.
 */
package zallavan.kensyuu.traceflikker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

public class ButtonSpinnerFlk extends Button 
								implements AdapterView.OnItemSelectedListener  
{
	protected Spinner spinner;
	protected ArrayAdapter<String> adapter;
	private OpenListener listener = null;
    /**
     * Set by openSpinner and cleared on the next focus gain, so onOpen is posted once per opening.
     */
    boolean pendingOpen = false;
    public boolean multiValued = false;
    public String placeholder = "";

	public interface OpenListener
	{
		void onOpen(ButtonSpinnerFlk v);
	}
	
	public ButtonSpinnerFlk(Context context) 
	{
		super(context);
		initSpinner(context);		
	}
	
	public ButtonSpinnerFlk(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		initSpinner(context);
	}
	
	public ButtonSpinnerFlk(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		initSpinner(context);
	}
	private void initSpinner(Context context){
		adapter =
			new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(
		android.R.layout.simple_spinner_dropdown_item);
		spinner = new Spinner(context);
		spinner.setAdapter(adapter);
	}

	/**
	 * Adapter position 0 is the cancel entry, so caller index pos reads position pos+1: with items
	 * [X, Y], 1 gives Y and 2 gives an empty string.
	 */
	public String getItemAt(int pos) {
		int cnt = adapter.getCount();
		if (pos+1 < cnt) {
			return adapter.getItem(pos+1);
		}
		return "";
	}
	
	public void openSpinner(View buttEd)
	{
		// buttEd ignores clicks for about a second while the popup opens.
		ViewScaler.disableTemporarily(null,buttEd);
		String key = getText().toString();
		int cnt = adapter.getCount();//0は　キャンセル
		int pos = 0;
		while (pos < cnt) {
			String s = adapter.getItem(pos);
			if (s.compareTo(key) == 0) {
				break;
			}
			pos = pos + 1; 
		}
		
		spinner.setSelection(-1);
		spinner.performClick();
        pendingOpen = true;
        popupShown = false;
        suppressClick = false;
	}
	
	public void attachTo(ViewGroup closeTo){
		spinner.setOnItemSelectedListener(this);
		// Added at zero size and hidden, so only its drop-down appears on screen.
		closeTo.addView(spinner,0,0);
		spinner.setVisibility(View.INVISIBLE);
	}
	
	public void setOpenListener(OpenListener listener) {
		this.listener = listener;
	}
	
	public void setItems(ArrayList<String> items){
		int cnt = items.size();
		// An empty list only disables the button; the previous adapter contents stay.
		if (cnt == 0) {
			this.setEnabled(false);
			return;
		}
		this.setEnabled(true);
		adapter.clear();
		adapter.notifyDataSetChanged();
        selectedIndex = -1;
		adapter.add("キャンセル");
		
		String key = getText().toString();
		ArrayList<String> selected = new ArrayList<String>();
		for (String i : items) {
			adapter.add(i);
		}
	}
	
	public boolean detachSpinner(){
    	try {
	    	ViewGroup grp = (ViewGroup)spinner.getParent();
	    	if (grp != null) {
	    		grp.removeView(spinner);
	    	}
    	} catch(Throwable thr) {
    		return false;
    	}
    	return true;
	}
	public void applySelection(){
		int pos = spinner.getSelectedItemPosition();
		// The text stays unchanged when nothing is selected or when the cancel entry is picked.
		if (pos < 0) {
			return;
		}
		{
			String s = (String)adapter.getItem(pos);
			if (s.compareTo("キャンセル") == 0) {
				return;
			}
			if (s != null) {
				if (multiValued) {
					String tx = getText().toString();
					if (tx.compareTo(placeholder) == 0) tx = ""; 
					// Example: text A/B with pick C gives A/B/C, pick A changes nothing, and empty
					// or placeholder text is replaced by the pick.
					String[] os = tx.split("\\/",-1);
					if (os.length == 0) {
						setText(s);
					} else {
						if (os[0].compareTo("") == 0) {
							setText(s);
						} else {
							int i; int cnt = os.length; 
							for (i = 0;i < cnt;i = i + 1) {
								if(os[i].compareTo(s) == 0) {
									break;
								}
							}
							// append only values that are not yet listed
							if (i == cnt) {
								s = tx + "/" + s;
								setText(s);
							}
						}
					}
				} else {
					setText(s);
				} 	
				requestFocus();
			}
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        // Runs the default detach handling.
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

	@Override
	public void onNothingSelected(AdapterView<?> par) {}
	
	boolean popupShown = false;
	boolean suppressClick = false;
    public int selectedIndex = -1;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction()) {
		// Returning false for the press means the rest of the gesture is not delivered here, so
		// touches never trigger the button's own click.
		case MotionEvent.ACTION_DOWN:
			return false;
		default:
			return super.onTouchEvent(ev);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && pendingOpen) {
            pendingOpen = false;
            	if (listener != null) {
            		// Posting runs onOpen on a later message of this thread's looper, after
            		// popupShown and selectedIndex are set; both are set only when a listener
            		// exists.
            		Handler handler=new Handler();
            		handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOpen(ButtonSpinnerFlk.this);
                        }
                    });
                popupShown = true;
                selectedIndex = spinner.getSelectedItemPosition();
            }
        }
    }

}
