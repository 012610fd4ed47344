/*
 * Wraps a content view in a draggable floating window inside a RelativeLayout, with a blue caption
 * bar on top and the content below. Dragging the caption sets the panel's left and top margins,
 * clamped to the parent, and records that spot under the content view's class, so a later panel
 * holding the same class opens there. On its first layout the panel hides itself. When the content
 * is a PanelHost, it polls isReady every 50 ms on mainHandler, scales text and buttons by the
 * device ratios, then calls onPanelAttached, sets the caption, shows itself and restores the saved
 * spot.
 */
package norririo.maruta.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import norririo.maruta.DeviceScreen;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.IntCallback;
import norririo.maruta.base.PayloadRunnable;
import norririo.maruta.base.primitiv.EndianDouble;
import norririo.maruta.base.primitiv.LongPoint;

public class FloatingPanel extends LinearLayout {

	/**
	 * Created when the class is first initialized, so it posts to that thread's looper; all
	 * deferred first-layout work runs through it.
	 */
	static Handler mainHandler = new Handler();
	// last dragged position, keyed by the class of the hosted content view
	private static HashMap<String, LongPoint> savedPositions = new HashMap<String, LongPoint>();

	Activity activity = null;
	/**
	 * Touch point inside the caption at ACTION_DOWN; it is subtracted during the drag so the
	 * grabbed spot stays under the finger.
	 */
	int touchOffsetX = 0, touchOffsetY = 0;
	LinearLayout contentLayout = null;
	/**
	 * Set only when the content implements PanelHost; while it is null, the first layout shows the
	 * panel at once.
	 */
	PanelHost host = null; 
	/**
	 * Lets onLayout run the hide, attach and restore sequence only once.
	 */
	boolean needsLayout = true;
	private String caption = "test caption";

	/**
	 * Content views implement this: isReady gates the deferred attach, and onPanelAttached is
	 * called once it passes.
	 */
	interface PanelHost {
		boolean isReady();
		void onPanelAttached(FloatingPanel panel);
	}

	public FloatingPanel(Context context, RelativeLayout parentLayout, ViewGroup content) {
		super(context);

		activity = (Activity)context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.TRANSPARENT);

		// Added with plain ViewGroup params; RelativeLayout converts them, which is why
		// getLayoutParams can be cast to RelativeLayout.LayoutParams below.
		parentLayout.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout caption = new LinearLayout(context);
		caption.setBackgroundColor(0xff0000ff);
		TextView text = new TextView(context);
		text.setTextSize(25);
		text.setTextColor(0xffffffff);
		// Id 99 is how the deferred attach finds this caption TextView to set its text.
		text.setId(99);
		caption.addView(text, 
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		caption.setGravity(Gravity.CENTER);
		LinearLayout innerLayout = new LinearLayout(context);
		contentLayout = innerLayout;

		if(content == null){
			TextView view = new TextView(context);
			view.setId(100);
			view.setTextSize(75);
			view.setText("Dummy");
			innerLayout.addView(view, 
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			innerLayout.addView(content, 
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Content that does not implement PanelHost throws ClassCastException here, which is
			// caught and leaves host null.
			try {
				host = (PanelHost)content;
			} catch(Throwable ex) {
			}
		}

		this.addView(caption, 
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(innerLayout, 
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams param = 
			(RelativeLayout.LayoutParams)this.getLayoutParams();
		param.leftMargin = 0;
		this.setLayoutParams(param);
		this.setClickable(true);

		caption.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int touchX = (int)event.getX(),
					touchY = (int)event.getY();
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					touchOffsetX = touchX;
					touchOffsetY = touchY;
					break;
				case MotionEvent.ACTION_MOVE:{
					// Touch point mapped by FileUtil.toAncestorPoint relative to this panel; a
					// null result skips this move event.
					Point point = FileUtil.toAncestorPoint(v, FloatingPanel.this, new Point(touchX,touchY));
					if(point == null){
						break;
					}
					point.x -= touchOffsetX;
					point.y -= touchOffsetY;
					RelativeLayout.LayoutParams param = 
						(RelativeLayout.LayoutParams)FloatingPanel.this.getLayoutParams();
					// Clamps the margins to the range from 0 to parent size minus panel size. For
					// example, with a parent 1080 wide and a panel 400 wide, rightMax is 680, so x
					// = 700 becomes 680 and x = -20 becomes 0. If the panel is wider than the
					// parent, rightMax is negative, and because that clamp runs last the margin
					// ends negative.
					if(point.x < 0){
						point.x = 0;
					}
					if(point.y < 0){
						point.y = 0;
					}
					ViewGroup parent = (ViewGroup)FloatingPanel.this.getParent();
					ViewGroup panel = FloatingPanel.this;
					parent.getWidth();
					panel.getWidth();
					parent.getHeight();
					panel.getHeight();
					int rightMax = parent.getWidth() - panel.getWidth();
					int bottomMax = parent.getHeight() - panel.getHeight();
					if(point.x > rightMax){
						point.x = rightMax;
					}
					if(point.y > bottomMax){
						point.y = bottomMax;
					}
					param.leftMargin = point.x;
					param.topMargin = point.y;
					FloatingPanel.this.setLayoutParams(param);
					FloatingPanel.this.savePosition(point.x, point.y);
				}
				break;
				case MotionEvent.ACTION_UP:{
					FileUtil.toAncestorPoint(v, FloatingPanel.this, new Point(touchX,touchY));
				}
				break;
				}
				// Consuming every caption event keeps MOVE and UP coming to this listener.
				return true;
			}});
	}

	/**
	 * Returns null until a panel with the same content class has been dragged.
	 */
	private LongPoint findSavedPosition(){
		View panel = this.contentLayout.getChildAt(0);
		String key = panel.getClass().toString();
		LongPoint point = savedPositions.get(key);
		return point;
	}

	/**
	 * Any failure, such as an empty content layout, is caught and nothing is saved.
	 */
	private void savePosition(int x, int y){
		try {
			LongPoint point = new LongPoint(x, y);
			getClass().toString();
			View panel = this.contentLayout.getChildAt(0);
			String key = panel.getClass().toString();
			FloatingPanel.savedPositions.put(key, point);
		} catch(Throwable ex) {
		}
	}

	/**
	 * Only stored here; the caption TextView reads it in the deferred attach after the first
	 * layout.
	 */
	public void setCaption(String caption){
		this.caption = caption;
	}

	IntCallback listener = null;
	public void setListener(IntCallback listener){
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int w, int h) {
		if(this.needsLayout){
			this.needsLayout = false;
			this.setVisibility(View.INVISIBLE);
			// Visibility is restored in the host branch below once the host is ready; without a host
			// the panel is shown again at once.
			if(this.host == null){
				this.setVisibility(View.VISIBLE);
			} else {
				mainHandler.post(new Runnable(){
					@Override
					public void run() {
						// Tries again every 50 ms until the host reports ready.
						if(!host.isReady()){
							mainHandler.postDelayed(this, 50);
							return;
						}
						int width = FloatingPanel.this.getWidth();
						FloatingPanel panel = FloatingPanel.this;
						EndianDouble ratio2Width = new EndianDouble();
						EndianDouble ratio2Height = new EndianDouble();
						DeviceScreen.initRatios(ratio2Width,ratio2Height);
						FileUtil.scaleTextSize(panel, (float)ratio2Width.getValue());
						FileUtil.scaleButtonLayout(panel, (float)ratio2Height.getValue());
						// Posted again, so the attach callback, caption text, visibility and saved
						// position run on a later handler pass, after the scaling calls have
						// returned.
						mainHandler.post(new PayloadRunnable(panel){
							@Override
							public void run() {
								if(host != null){
									host.onPanelAttached(FloatingPanel.this);
								}
								int width = FloatingPanel.this.getWidth();
								ViewGroup panel = (ViewGroup)payload;
								TextView text = (TextView)panel.findViewById(99);
								text.setTextSize(25);
								text.setText(caption);
								FloatingPanel.this.setVisibility(View.VISIBLE);
								// Restores the last dragged position for this content class, if
								// there is one; otherwise the margins set at construction stay.
								LongPoint point = findSavedPosition();
								if(point != null){
									RelativeLayout.LayoutParams param = 
										(RelativeLayout.LayoutParams)FloatingPanel.this.getLayoutParams();
									param.leftMargin = (int)point.x;
									param.topMargin = (int)point.y;
									FloatingPanel.this.setLayoutParams(param);
								}
							}
						});
					}
				});
			}
		}
		super.onLayout(changed, l, t, w, h);
	}
}
