/*
 * Overlay that dismisses itself. Each layout pass calls show2, so the first pass scales and
 * reveals the view. onShown then schedules onOk to run 2 seconds later, which goes back one page
 * through the container. An earlier cancel or OK removes the pending task. The container field
 * must be set before cancel or OK runs, as openPage does when it creates this overlay.
 */
package norririo.maruta.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class TimedOverlayView extends OverlayView implements View.OnClickListener {
	Activity activity2=null;
	Runnable dismissTask=null;
	Handler handler = new Handler();

	public TimedOverlayView(Context c){
		super(c);
		try {
			activity2=(Activity)c;
		}catch(Throwable th){
		
		}
	}
	
	@Override
	public int onCancel(){
		// Removing and clearing the task first keeps the timer from calling goBack a second time
		// after this one.
		if(dismissTask!=null){handler.removeCallbacks(dismissTask);dismissTask=null;}
		if(container.goBack()){
		}
		return 1;
	}
	
	@Override
	public void onOk(){
		if(dismissTask!=null){handler.removeCallbacks(dismissTask);dismissTask=null;}
		boolean wentBack = container.goBack();
		if(wentBack){
		}
	}

	@Override
	protected void onShown(){
		try {
			dismissTask = new Runnable(){
				@Override
				public void run(){
					// Cleared before onOk so that onOk does not try to remove the task that is
					// already running.
					dismissTask=null;
					onOk();
				}
			};
			handler.postDelayed(dismissTask,2000);
		}catch(Throwable th){
		
		}
	}
	
	@Override
	public void onClick(View v){
		int curId=v.getId();
	}
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		show2();
	}
}
