/*
 * Base content view for a FloatingPanel: its constructor posts the panel's creation, isReady turns
 * true after its first layout, and removePanel detaches the panel.
 */
package norririo.maruta.edit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PanelContainer extends LinearLayout implements FloatingPanel.PanelHost {

	static Handler handler = new Handler();

	FloatingPanel panel = null;
	Activity activity = null;
	private String caption = "test caption";
	RelativeLayout parentLayout = null;
	boolean closed = false;

	public PanelContainer(Context context, RelativeLayout parent) {
		super(context);
		activity = (Activity)context;
		parentLayout = parent;

		// Posting delays creation until the subclass constructor has finished; if removePanel runs
		// first, closed is set and the panel is never built.
		handler.post(new Runnable(){
			@Override
			public void run() {
				if(closed == true){
					return;
				}
				panel = new FloatingPanel(activity, parentLayout, PanelContainer.this);
				panel.setCaption(caption);
			}});
	}

	/**
	 * Before the panel exists the caption is kept and handed over at creation; afterwards it is
	 * forwarded.
	 */
	public void setCaption(String caption){
		this.caption = "";
		if(panel == null){
			this.caption = caption;
		} else {
			this.panel.setCaption(caption);
		}
	}

	@Override
	public boolean isReady() {
		return !firstLayout;
	}

	@Override
	public void onPanelAttached(FloatingPanel panel) {
	}

	public boolean removePanel(){
		this.closed = true;
		try {
			if(panel == null){
				return false;
			}
			parentLayout.removeView(panel);
		} catch(Throwable ex){

		}
		return true;
	}

	protected boolean firstLayout = true;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int w, int h) {
		super.onLayout(changed, l, t, w, h);
		if(firstLayout){
			firstLayout = false;
		}
	}

}
