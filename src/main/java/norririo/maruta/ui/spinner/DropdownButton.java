/*
 * A button that shows its choices through a hidden Spinner and copies the picked entry back into
 * its own text, or into selectedValue in direct mode. attachTo must run before the list is shown,
 * and setItems fills the list behind a cancel entry at position 0. showFor or showSelected opens
 * the dropdown and sets awaitingFocus. When the window regains focus, the listener is notified and
 * the selection is applied through applySelection. On KitKat and later this happens on the next
 * onItemSelected; before KitKat it happens at the focus change, if a selection already arrived.
 */
package norririo.maruta.ui.spinner;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import norririo.maruta.camera.util.CommonUtils;

public class DropdownButton extends Button implements AdapterView.OnItemSelectedListener {
    

	Context context = null;
	protected ArrayAdapter<String>	adapter = null;
	protected Spinner spinner = null;
    public interface OnChoiceListener {
        void onItemChosen(DropdownButton sender);
    }
    private OnChoiceListener listener = null;
	/**
	 * Set when the dropdown opens and cleared at the next focus gain, so only focus returning from
	 * this dropdown counts as a choice.
	 */
	boolean					awaitingFocus = false;
	public boolean multiSelect = false;
	public String defaultText = "";
	/**
	 * On KitKat and later, set at focus return so that the next onItemSelected applies the
	 * selection.
	 */
	private boolean selectPending = false;
	/**
	 * Before KitKat, records that onItemSelected fired while the dropdown was open, so the focus
	 * change applies it.
	 */
	private boolean pendingClick = false;
	private boolean directSelect = false;
	public String selectedValue = "";

	public DropdownButton(Context context) {
		super(context);
		init(context);
	}
	
	public DropdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropdownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context){
		this.context = context;
		adapter 			= new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource(android.R.layout.select_dialog_multichoice );
		spinner = new Spinner(context,null,android.R.style.Theme_Light);
		spinner.setAdapter( adapter );
	}

	/**
	 * Positions skip the cancel entry at adapter slot 0: with four entries, index 2 returns slot
	 * 3, while index 3 returns an empty string.
	 */
	public String getItemAt(int index){
		String reval = "";
		if(adapter.getCount() > (index + 1)){
			reval = adapter.getItem(index + 1);
		}
		return reval;
	}
	public void applySelection() {
        String	value  = null;
        int     selIndex = spinner.getSelectedItemPosition();

		// Direct mode only records the spinner's entry in selectedValue and leaves the button text
		// and focus unchanged.
		if(directSelect){
			if(selIndex != -1){
				selectedValue = adapter.getItem(selIndex);
			}else{
				selectedValue = "";
			}
			return;
		}
        if ( selIndex>=0 ) {
            value = adapter.getItem( selIndex );
			// Picking the cancel entry keeps the current text.
			if(value.compareTo("キャンセル") == 0){
				return;
			}
	        if (value!=null) {
	        	if(multiSelect){
	        		String text = getText().toString();
	        		// The placeholder text counts as empty, so the first pick replaces it instead
	        		// of being appended to it.
	        		if(text.compareTo(defaultText)==0){
	        			text="";
					}
	        		// The limit -1 keeps empty parts. With text "A/B", picking "C" gives "A/B/C",
	        		// while picking "B" leaves the text unchanged.
	        		String str[]=text.split("\\/",-1);
	        		if(str.length==0||str[0].compareTo("")==0) {
						setText(value);
					}else{
						boolean find = false;
						for(int i = 0;i < str.length;i++){
							if(str[i].compareTo(value)==0){
								find = true;
								break;
							}
						}
						if(!find){
							text = text + "/" + value;
							setText(text);
						}
					}
				}else {
					setText(value);
				}
				requestFocus();
	        }
        }
    }
	public void showFor(View root) {
		String curItem = getText().toString();	
		showSelected(root,curItem);
	}
    /**
     * Preselects the first entry equal to match, or slot 0 if none matches, then opens the
     * dropdown. Both pending flags are reset, so an earlier, unfinished choice cannot be applied.
     */
    public void showSelected(View root,String match){
        
		CommonUtils.createEnableRunnable(( Handler ) null, root );
		
    	int n = adapter.getCount();
        int i = 0;
        for ( ; i<n; i++ ) {
            if  (adapter.getItem( i ).compareTo(match) ==0 ) {
				// this should cause the selection later
                spinner.setSelection(i);
                break;
            }
        }
        if ( i==n ) {
            spinner.setSelection( 0 );
        }
        // actual selection will occur, invoked by onWindowFocusChanged
		selectedValue = "";
        spinner.performClick();
        awaitingFocus = true;
		selectPending = false;
		pendingClick = false;
    }
	public void attachTo(ViewGroup aRoot) {
        spinner.setOnItemSelectedListener( this );
		// Added with zero width and height and then hidden, so only its dropdown is ever seen.
		aRoot.addView( spinner, 0, 0 );
		spinner.setVisibility(View.INVISIBLE);

	}
	public void setItems(ArrayList<String> aItems) {
        // An empty or null list disables the button and leaves the current entries untouched.
        if (aItems==null||aItems.size()==0) {
            setEnabled( false );
            return;
        }
        if(adapter.getCount()==0){
        	adapter.add("キャンセル");
        	String curText = getText().toString();
        	ArrayList<String>	values;
        	values = new ArrayList<String>();
        	
        	ArrayList<String> itemDef = aItems;
        	
	            for( String v : itemDef){
	            	adapter.add(v);
	            }
        	
        } else {
    		// A filled adapter is replaced by a new, empty one, and resetItems calls back into
    		// setItems, which then takes the branch above.
    		resetItems(aItems);
        }
	}	
	public void setListener(OnChoiceListener listener){
	    this.listener = listener;
    }
	public void setDirectSelect(boolean directSelect){
		this.directSelect = directSelect;
	}
	public void resetItems(ArrayList<String> aItems){
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource(android.R.layout.select_dialog_multichoice );
		// The spinner keeps a reference to its adapter, so it must be given the new one.
		spinner.setAdapter( adapter );
		adapter.notifyDataSetChanged();
		setEnabled( true );
		setItems(aItems);
		
	}

    @Override
    public void onItemSelected( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			if (selectPending) {
				applySelection();
			}
		}else{
    		if(awaitingFocus){
    			pendingClick = true;
			}
		}
	}

    @Override
    public void onNothingSelected( AdapterView<?> arg0 ) {
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        // Focus returns here when the dropdown closes. The listener is posted, so it runs after
        // this callback. When no listener is set, no selection is ever applied.
        if ( hasFocus && awaitingFocus ) {
            awaitingFocus = false;
			if (listener!=null) {
				new Handler().post(new Runnable(){
					public void run(){
						listener.onItemChosen(DropdownButton.this);
					}
				});
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
					selectPending = true;
				}else{
					if(pendingClick){applySelection();}
				}
			}
        }
    }
	
}
