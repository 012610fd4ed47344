/*
 * A button that shows a chosen string and opens a hidden Spinner as its drop-down list. setItems
 * fills the adapter with a fixed first entry followed by the given strings. attachSpinner places
 * the invisible spinner in a parent layout, and showSpinner opens its list. When the window
 * regains focus after the list closes, onWindowFocusChanged posts the listener's onDone.
 * commitSelection copies the spinner's chosen string into the button text, either replacing it or,
 * in multiSelect mode, appending it to a slash-separated list.
 */
package norririo.maruta.traceflikker;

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

public class ButtonSpinnerFlk extends Button implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Receives onDone after the drop-down closes; while null, onWindowFocusChanged only clears
	 * pendingShow and records nothing.
	 */
	private OnSpinnerDoneListener listener = null;
	protected ArrayAdapter<String> adapter;
	protected Spinner spinner;
	/**
	 * Set by showSpinner so that the next window-focus gain, which comes when the popup closes, is
	 * treated as the end of that opening.
	 */
	boolean pendingShow = false;
	public boolean multiSelect = false;
	public String separator = "";
	private boolean opened  = false;
	private boolean dismissed = false;
	
	/**
	 * Spinner position recorded when onDone is posted; setItems resets it to -1.
	 */
	public int selectedIndex = -1;
	
	/**
	 * Shifts by one past the fixed first entry: with items A and B the adapter holds three
	 * entries, so getItemAfter(1) gives B, and getItemAfter(2) gives an empty string because 3 is
	 * not greater than 3.
	 */
	public String getItemAfter(int pos){
	
	// index 0 of the adapter holds the cancel entry
		int dc = adapter.getCount();
		
		if(dc > pos + 1){
			String n = adapter.getItem(pos + 1);
			return n;
		}
		
		return "";
	}
	
	public void showSpinner(View parentView){
		
		// Disables the parent for one second, so taps on it are ignored while the list opens.
		ViewScaler.disableForAWhile(null, parentView);

		String current = this.getText().toString();
		int pos = -1, dc = adapter.getCount();
		for(int i = 0; i < dc; i++){
			String item = adapter.getItem(i);
			if(item.compareTo(current) == 0){
				pos = i;
				break;				
			}
		}
		spinner.setSelection(-1);
		// Opening goes through the spinner itself, so attachSpinner must have been called first.
		spinner.performClick();
		pendingShow = true;
		opened = false;
		dismissed = false;
	}
	
	/**
	 * Adds the spinner at child index 0 with zero width and height and hides it, so it shows only
	 * its popup and never takes space in the layout.
	 */
	public void attachSpinner(ViewGroup parentView){
		spinner.setOnItemSelectedListener(this);
		parentView.addView(spinner,0,0);
		spinner.setVisibility(View.INVISIBLE);
	}
	
	public ButtonSpinnerFlk(Context context){
		super(context);
		initSpinner(context);
	}
	public ButtonSpinnerFlk(Context context,AttributeSet attrs){
		super(context,attrs);
		initSpinner(context);
	}
	public ButtonSpinnerFlk(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		initSpinner(context);
	}
	
	private void initSpinner(Context ic){
		adapter = new ArrayAdapter<String>(ic,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner = new Spinner(ic);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * An empty list only disables the button and keeps the previous adapter contents. Otherwise
	 * the adapter is rebuilt, and every given item sits one position after its index in the list.
	 */
	public void setItems(ArrayList<String> items){
		
		if(items.size() == 0){
			this.setEnabled(false);
			return;
		}
		this.setEnabled(true);
		adapter.clear();
		adapter.notifyDataSetChanged();
		
		selectedIndex = -1;
		adapter.add("キャンセル");
		String cur = this.getText().toString();
		ArrayList<String> curArray = new ArrayList<String>();
		for(String item : items){
			adapter.add(item);
		}
	}

	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	public void setListener(OnSpinnerDoneListener listener){this.listener = listener;}
	
	public interface OnSpinnerDoneListener{
		void onDone(ButtonSpinnerFlk spinner);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Returns false only if looking up or removing the parent throws; a spinner with no parent
	 * counts as success.
	 */
	public boolean detachSpinner(){
		
		try{
			ViewGroup cvp = (ViewGroup)spinner.getParent();
			if(cvp != null){
				cvp.removeView(spinner);
				
			}
		}catch(Throwable e){
			return false;
		}
		return true;
	}
	
	/**
	 * A negative position or the fixed first entry leaves the text unchanged. The join character
	 * is always "/", and separator is only used to treat a text equal to it as empty.
	 */
	public void commitSelection(){
		
		int pos = spinner.getSelectedItemPosition();
		if(pos < 0) return;
		String newItem = null;
		newItem = adapter.getItem(pos);
		if(newItem.compareTo("キャンセル") == 0) return;
		if(newItem != null){
			if(multiSelect){
				String rc = "";
				String cur = this.getText().toString();
				if(cur.compareTo(separator) == 0) cur = "";
				// A limit of -1 keeps trailing empty pieces, and an empty text splits into one
				// empty piece, which sends control to the replace branch below.
				String[] curItems = cur.split("\\/",-1);
				if(curItems.length == 0){
					this.setText(newItem);
				}
				else{
					boolean found = false;
					int i;
					if(curItems[0].compareTo("") != 0){
						for(i =0 ; i < curItems.length; i++){
							if(curItems[i].compareTo(newItem) == 0){
								found = true;
								break;
							}
						}
						// Text "A/B" with B chosen stays "A/B"; with C chosen it becomes "A/B/C".
						if(!found){
							rc = cur + "/" + newItem;
							this.setText(rc);
						}
					}
					else{
						this.setText(newItem);
					}
				}
			}
			else{
				this.setText(newItem);
			}
			this.requestFocus();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		if(hasFocus && pendingShow){
			pendingShow = false;
			if(listener != null){
				// Posting runs onDone after this focus callback returns, on the thread that
				// receives focus changes.
				Handler h = new Handler();
				h.post(new Runnable(){
					@Override
					public void run() {
						listener.onDone(ButtonSpinnerFlk.this);						
					}
				});
				opened = true;
				selectedIndex = spinner.getSelectedItemPosition();
			
			}
		}
	}
	
	/**
	 * Refusing ACTION_DOWN means the button normally receives no later events from that gesture;
	 * every other action falls through to the Button's own handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
	    int action = event.getAction();
	    switch (action) {
	    case MotionEvent.ACTION_DOWN:
	    	return false;
	    	
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_OUTSIDE:
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_MASK:
	    case MotionEvent.ACTION_MOVE:
	    	
	    default:
	        return super.onTouchEvent(event);
	    }
	}

}
