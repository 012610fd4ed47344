/*
 * Base view for overlay pages hosted by a PageContainer. On its first call, show2 hides the view
 * and posts a task that derives a scale factor from the display metrics and applies it to the
 * text, sizes, margins and padding of this view's whole tree. The task then makes the view visible
 * and posts onShown as a separate message. close sets the closed flag and then calls the onClosed
 * hook. Subclasses override onCancel and onOk, whose defaults here only show a toast.
 */
package norririo.maruta.screen;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import norririo.maruta.base.PayloadRunnable;

public class OverlayView extends RelativeLayout {

	Activity activity=null;
	boolean firstShow=true;
	boolean shown = false;
	public PageContainer container=null;
	boolean closed=false;

	public OverlayView(Context c){
		super(c);
		closed = false;
		activity = (Activity)c;
	}
	
	public int onCancel(){
		Toast.makeText(activity,"OnCancel未処理",
		Toast.LENGTH_SHORT).show();
		return 0;
	}
	
	public void onOk(){
		Toast.makeText(activity,"OnOK未処理",
		Toast.LENGTH_SHORT).show();
	
	}

	protected void onShown(){
	
	}
	public void onClosed()
	{
	
	}
	public boolean isClosed() {
		return closed;
	}
	public void close(){
		closed = true;
		onClosed();
	}

	/**
	 * Only the first call schedules the scaling. Later calls, such as those from every layout pass
	 * of a subclass, just leave firstShow false, so the tree is never scaled twice.
	 */
	protected void show2(){
		if(firstShow){
			// The view is hidden so that its unscaled layout is not seen while the posted task
			// waits to run.
			setVisibility(INVISIBLE);
			PageContainer.handler.post(new PayloadRunnable(this){
				@Override
				public void run(){
					ViewGroup parent = (ViewGroup)this.payload;
					PageContainer.ScaleInfo horz = new PageContainer.ScaleInfo();
					PageContainer.ScaleInfo vert = new PageContainer.ScaleInfo();
					PageContainer.computeScale(horz,vert);
					PageContainer.scaleViews(parent, (float)horz.getScale());
					PageContainer.scaleLayout(parent, (float)vert.getScale());
					shown = true;
					setVisibility(VISIBLE);
					// onShown is posted rather than called directly, so it runs in a later
					// message, after the visibility change made by this task.
					PageContainer.handler.post(new Runnable(){
						@Override
						public void run(){
							onShown();
						}
					});
				}
			});
		}
		firstShow = false;
	}
}
