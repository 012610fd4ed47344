/*
 * Builds confirmation dialogs as single-level selection panels that slide up from the bottom of a
 * given container. Each factory fills a SelectionTable with the yes, no and back ids. A release on
 * one of those buttons reports onSelected and closes the panel, and the panel's callback then
 * hides the container. MultiInputDialog adds two radio groups whose values are summed into the yes
 * button's label and into the title. Touches other than a release go to SelectionPanel, and a
 * release outside every button leaves the dialog open.
 */
package zallavan.kensyuu.traceflikker;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zallavan.kensyuu.R;

public class YesNoDialog extends SelectionPanel {
	
	public YesNoDialog(Context context, int layoutId, SelectionTable choices) {
		super(context, layoutId, choices);
	}
	/**
	 * Static, so the hide callbacks act on the container of the most recently shown dialog.
	 */
	static ViewGroup dialogContainer;
	
	public static ViewGroup showYesNo(Activity alertActivity, ViewGroup dialogPlace, 
			SelectionTable.SelectionListener listener) {
		dialogContainer = dialogPlace;
		dialogPlace.setVisibility(View.VISIBLE);
		SelectionTable choices = new SelectionTable();
		choices.setListener(listener);
		int ids[] = {
				R.id.traceflic_yes,
				R.id.traceflic_no,
				R.id.traceflic_ModoruBtn
		};
		choices.addIds(ids);
		// The constructor makes the dialog its own root, so its buttons register into its own list
		// on the first layout.
		YesNoDialog dialogPanel = new YesNoDialog(alertActivity, R.layout.tracef_yesno, choices);
		dialogPanel.setCallback(new ValueCallback() {
			@Override
			public void onChanged(int flags) {
				dialogContainer.setVisibility(View.INVISIBLE);
			}
		});
		dialogPlace.addView(dialogPanel,
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialogPanel.setVisibility(View.INVISIBLE);
		// The last ALIGN_PARENT rule wins, so the block aligns to the bottom and slides up from
		// below.
		int layoutRules[] = {
				RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_BOTTOM
		};
		dialogPanel.setLayoutRules(layoutRules);
		MarginLayoutParams params = dialogPanel.getButtonParams();
		// Set after setLayoutRules, because that call replaces the params and would drop this
		// margin.
		params.rightMargin = ViewScaler.toPixels(10);
		dialogPanel.startSliding();
		return dialogPanel;
	}
	
	public static ViewGroup showMultiInput(Activity alertActivity, ViewGroup dialogPlace, 
			SelectionTable.SelectionListener listener, String description, final String title) {
		dialogContainer = dialogPlace;
		dialogPlace.setVisibility(View.VISIBLE);
		SelectionTable choices = new SelectionTable();
		choices.setListener(listener);
		int ids[] = {
				R.id.traceflic_yes,
				R.id.traceflic_no,
				R.id.traceflic_ModoruBtn
		};
		choices.addIds(ids);
		MultiInputDialog dialogPanel = new MultiInputDialog(alertActivity, R.layout.tracef_genbokumultiinput, choices);
		dialogPanel.setCallback(new ValueCallback() {
			@Override
			public void onChanged(int flags) {
				dialogContainer.setVisibility(View.INVISIBLE);
			}
		});
		dialogPlace.addView(dialogPanel,
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialogPanel.setVisibility(View.INVISIBLE);
		int layoutRules[] = {
				RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_BOTTOM
		};
		dialogPanel.setLayoutRules(layoutRules);
		MarginLayoutParams params = dialogPanel.getButtonParams();
		params.rightMargin = ViewScaler.toPixels(10);
		((RadioButton)dialogPanel.findViewById(R.id.traceflicradgenp10)).setChecked(true);
		((RadioButton)dialogPanel.findViewById(R.id.traceflicradgen0)).setChecked(true);
		if(title != null)
			((TextView)dialogPanel.findViewById(R.id.traceflic_title)).setText(title);
		
		// Runs once so that the yes label and title show the default total before any click.
		dialogPanel.updateTotal();
		// Every radio click recomputes the total through onClick.
		dialogPanel.findViewById(R.id.traceflicradgenp5).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgenp10).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgenp15).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgenp20).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgen0).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgen1).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgen2).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgen3).setOnClickListener(dialogPanel);
		dialogPanel.findViewById(R.id.traceflicradgen4).setOnClickListener(dialogPanel);
		
		dialogPanel.startSliding();
		return dialogPanel;
	}
	public static class MultiInputDialog extends YesNoDialog 
		implements android.view.View.OnClickListener {

		public MultiInputDialog(Context context, int layoutId, SelectionTable choices) {
			super(context, layoutId, choices);
		}
		/**
		 * Within each group, the last checked button in the listed order wins, and the value is 0
		 * if none is checked. p10 with gen3 gives 13, so the yes button reads +13本.
		 */
		public void updateTotal() {
			//各グループで後にチェックされている値が優先
			int hoseiplus = 0;
			hoseiplus = ((RadioButton)findViewById(R.id.traceflicradgenp5)).isChecked()?5:hoseiplus;
			hoseiplus = ((RadioButton)findViewById(R.id.traceflicradgenp10)).isChecked()?10:hoseiplus;
			hoseiplus = ((RadioButton)findViewById(R.id.traceflicradgenp15)).isChecked()?15:hoseiplus;
			hoseiplus = ((RadioButton)findViewById(R.id.traceflicradgenp20)).isChecked()?20:hoseiplus;
			((RadioButton)findViewById(R.id.traceflicradgen0)).isChecked();
			int hoseihon = 0;
			hoseihon = ((RadioButton)findViewById(R.id.traceflicradgen1)).isChecked()?1:hoseihon;
			hoseihon = ((RadioButton)findViewById(R.id.traceflicradgen2)).isChecked()?2:hoseihon;
			hoseihon = ((RadioButton)findViewById(R.id.traceflicradgen3)).isChecked()?3:hoseihon;
			hoseihon = ((RadioButton)findViewById(R.id.traceflicradgen4)).isChecked()?4:hoseihon;
			int hoseitotal = hoseiplus + hoseihon;
			String txtIdo = String.format("+%d本", hoseitotal);
			((Button)findViewById(R.id.traceflic_yes)).setText(txtIdo);
			
			//タイトルの括弧内を計算結果で置き換える
			String title = ((TextView)findViewById(R.id.traceflic_title)).getText().toString();
			// Cuts the title before the first ［, along with the character before it (the space
			// that the format adds), then appends the new total: "Select ［+10本］" becomes "Select
			// ［+13本］".
			int captop = title.indexOf("［");
			if(captop != -1) {
				title = title.substring(0, captop - 1);
			}
			title += String.format(" ［%s］", txtIdo);
			((TextView)findViewById(R.id.traceflic_title)).setText(title);
		}

		@Override
		public void onClick(View v) {
			updateTotal();
		}

	}
	/**
	 * Only a release is handled here, in the same way as in SelectionPanel, except that a release
	 * outside every button returns true without closing. Other actions go to SelectionPanel, whose
	 * down and move handling draws the highlight.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(busy)return true;
		final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        final int size = buttons.size();
        int i;
       
        switch(event.getAction()) {
        case MotionEvent.ACTION_UP:
			for(i = 0; i < size; i++) {
				if(!isEntryOpenable(buttons.get(i)))
					continue;
				if(buttons.get(i).contains(x, y)) {
					if(!buttons.get(i).selected) {
						boolean opened = false;
						opened = handleClick(buttons.get(i).view);
		    			if(opened) {
		    				closePanel(true);
		    				updateAlphas(buttons);
		    			}
					}
					return true;
				}
			}
			return true;
		default: 
			return super.onTouchEvent(event);
        }
	}
}
