/*
 * Overlay tied to an ActFreedPictActivity whose cancel and OK both post a popPage on that
 * activity's drawView. Because the constructor calls onCancel, creating the view already schedules
 * one pop.
 */
package norririo.maruta.screen;

import android.content.Context;
import android.os.Handler;

import norririo.maruta.ActFreedPictActivity;

public class PictOverlayView extends OverlayView {
	private ActFreedPictActivity activity3=null;

	public PictOverlayView(Context c){
		super(c);
		activity3=(ActFreedPictActivity)c;
		initView();
	}
	private void initView(){
		this.onCancel();
	}
	
	@Override
	public int onCancel(){
		
		Handler h = new Handler();
		
		h.post(new Runnable(){
			@Override
			public void run(){
				try {
					activity3.drawView.popPage();
				}catch(Throwable th){
				
				}
			}
		});

		return 1;
	}
	
	@Override
	public void onOk(){
		this.onCancel();
	}

}
