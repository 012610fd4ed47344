/*
 * Hosts the activity's shared FreedPictCanvasView in an overlay, creating and adding it here only
 * when the activity has none yet. Each showing resizes it with resizeToLayout(2, 0, 0), and each
 * layout pass calls show2.
 */
package norririo.maruta;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import norririo.maruta.screen.OverlayView;

public class SousaPanelView extends OverlayView {
	ActFreedPictActivity activity11 = null;
	
	//コンストラクタ 
	public SousaPanelView(Context context) {
		
		super(context);
		activity11 = (ActFreedPictActivity) context;
		try {
			activity11 = (ActFreedPictActivity)context;
			if(activity11.getPictureSelector() == null){
				activity11.setPictureSelector(new FreedPictCanvasView(activity11));
				addView(activity11.getPictureSelector(), new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}	
		// Brings this panel layout to the front when it is present, so it draws above the canvas
		// added before it.
		View obj = findViewById(R.id.dr_linearLayoutSousaPanel);
		if (obj != null) {
			obj.bringToFront();
		}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        setWillNotDraw(false);
        
        
	}

	@Override
	protected void onShown() {
		activity11.getPictureSelector().resizeToLayout(2, 0, 0);
	}
	
	public FreedPictCanvasView getPanel() {
		return activity11.getPictureSelector();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	
		show2();
	}


}
