/*
 * Shows a list of strings in a ListView and records which one is tapped. The first changed layout
 * wires the list to an adapter and a click listener. Each time the window gains focus, the adapter
 * is refilled from items. A click stores the row position in selectedItem, sets selectedPosition
 * to 1 and dismisses dialog.
 */
package norririo.maruta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class ListBoxView extends LinearLayout {


	Activity activity = null;
	
	public AlertDialog dialog = null;
	public int selectedPosition = -1;
	public int selectedItem = 0;
	public String[] items = new String[] {};
	
	/**
	 * 1 until onLayout has wired the list, then 0, so the wiring happens only once.
	 */
	int initialized = 1;
	
	ArrayAdapter<String> adapter = null;
	
	//コンストラクタ 
	public ListBoxView(Context context) {
		
		super(context);
		activity = (Activity) context;
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			
			DisplayMetrics metrics = new DisplayMetrics();
			
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int layoutId = -1;
			layoutId = R.layout.listbox_maruta;
			inflater.inflate(layoutId, this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        setWillNotDraw(false);
        
        
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		if(changed){			
			//最初の一回だけのみの処理
			if(initialized == 1)
			{
				ListView layoutContents = (ListView)this.findViewById(R.id.ListContents);
				
				layoutContents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, final View arg1, final int pos,
											final long id)
					{
						// dialog must be assigned before any row is clicked, since the click
						// dismisses it.
						selectedPosition = 1;
						
						dialog.dismiss();
						selectedItem = pos;
					}
                });
				
				ArrayList<String> list_text = new ArrayList<String>();
				adapter = new ArrayAdapter<String>( 						// ArrayAdapterを生成
						activity, 
						R.layout.custim_listbox_maruta, 
						R.id.customlisttextid, 
						list_text);			
				layoutContents.setAdapter(adapter);		// ArrayAdapterを登録
				layoutContents.setChoiceMode(ListView.CHOICE_MODE_NONE);
				
				this.initialized = 0;
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		if(hasFocus){
			// Clears first so repeated focus gains do not duplicate entries; it relies on onLayout
			// having already created the adapter.
			adapter.clear();
			for (final String alert : items)
			{
				adapter.add(alert);
			}
		}
	}
}
