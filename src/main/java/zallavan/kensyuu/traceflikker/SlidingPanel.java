/*
 * Inflates a button panel, scales it on its first layout, registers its buttons with the root
 * SelectionPanel and slides its moving block in from the side its layout rules name. The reveal is
 * driven by posted polling tasks. startSliding posts positionTask, which reposts itself until the
 * button size is measured, then hands off to layoutWaiter. layoutWaiter reposts until laidOut,
 * then calls revealPanel, which pushes the block out and steps it back in through slideTask. The
 * last step clears the root's busy flag.
 */
package zallavan.kensyuu.traceflikker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import zallavan.kensyuu.R;

import java.util.ArrayList;

public class SlidingPanel extends RelativeLayout {
	static final int ALIGN_LEFT = 0;
	static final int ALIGN_RIGHT = 1;
	static final int ALIGN_TOP = 2;
	static final int ALIGN_BOTTOM = 3;
	int alignment = 0;
	
	protected static String className = null;
	protected SelectionPanel root = null;
	protected int[] layoutRules = null;
	public Handler handler = new Handler();
	Activity activity = null;
	Handler taskHandler = new Handler();
	
	/* コンストラクタ */
	public SlidingPanel(Context context, int layoutId) {
		super(context);
		// A layoutId of 0 builds a bare panel with no inflation, activity or metrics; it is used
		// to read the class name.
		if(layoutId == 0)return;
		if(className == null) className = new SlidingPanel(context, 0).getClass().getName();
		activity = (Activity)context;
		// Fills ViewScaler's shared DisplayMetrics before any scaling runs.
		activity.getWindowManager().getDefaultDisplay().getMetrics(ViewScaler.m);
		LayoutInflater inflater = activity.getLayoutInflater();
		try {
			inflater.inflate(layoutId, this);
		} catch(Throwable th) {
			th.toString();
		}
		setWillNotDraw(false);
		setClickable(true);
	}
	
	public static String getClassName() {
		return className;
	}
	
	/**
	 * Reposts itself on each message-loop turn until laidOut becomes true.
	 */
	private Runnable layoutWaiter = new Runnable() {
		public void run() {
			if(!laidOut)
				handler.post(layoutWaiter);
			else
				revealPanel();
		}};
	
	Runnable positionTask = new Runnable() {
		public void run() {
			if(buttonHeight == 0)
				handler.post(positionTask);
			else
				handler.post(layoutWaiter);
		}};
		
	/**
	 * An alpha of 255 draws the background opaque for selected or touched buttons, and 54 dims it.
	 * The view must have a background, which registerButtons sets.
	 */
	public static void setBackgroundAlpha(View target, boolean set) {
		if(set) {
			target.getBackground().setAlpha(255);
		} else {
			target.getBackground().setAlpha(54);
		}
	}
	
	public static void updateAlphas(ArrayList<ButtonEntry> buttons) {
		int size = buttons.size();
		for(int i = 0; i < size; i++) {
			if(buttons.get(i).selected) {
				setBackgroundAlpha(buttons.get(i).view, true);
			} else {
				setBackgroundAlpha(buttons.get(i).view, false);
			}
		}
	}
	
	boolean firstLayout = true;
	public boolean laidOut = false;
	@Override
	protected void
		onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(!firstLayout && !laidOut)laidOut = true;
		if(!changed || !firstLayout)return;
		firstLayout = false;
		handler.post(new Runnable() {
			public void run() {
				ReversedDouble fontRatio = new ReversedDouble();
				ReversedDouble scaleRatio = new ReversedDouble();
				ViewScaler.applyScale(fontRatio, scaleRatio);
				ViewScaler.scaleText(SlidingPanel.this, (float)fontRatio.getValue());
				ViewScaler.scaleLayout(SlidingPanel.this,(float) scaleRatio.getValue());
				handler.post(new Runnable() {
					public void run() {
						registerButtons(SlidingPanel.this);
						View view = findViewById(R.id.gomibuttonMovePalate);
						int height = view.getHeight();
						int lower = getHeight();
						buttonHeight = height;
						buttonWidth = view.getWidth();
						laidOut = true;
					}
					
				});
			}});
	}
	int buttonHeight = 0;
	int buttonWidth = 0;
	public void onReady() {
		
	}
	public static class ButtonEntry {
		float top,left, right,bottom;
		View view = null;
		ViewGroup container = null;
		SlidingPanel panel = null;
		boolean selected = false;
		
		/**
		 * Edges are exclusive: with left 10 and right 50, an x of 10 or 50 is outside and 30 is
		 * inside.
		 */
		public boolean contains(float x, float y) {
			return y > top && y < bottom && x > left && x < right;
		}
	}

	public void applyMarginParams(ViewGroup.MarginLayoutParams params) {
		findViewById(R.id.gomibuttonlayout).setLayoutParams(params);
	}
	
	/**
	 * Walks the view tree depth first and adds an entry for each Button to the root's shared list,
	 * so root must be set before the first layout. Each button gets the pressed drawable and
	 * starts dimmed.
	 */
	protected void registerButtons(ViewGroup parent) {
		int count = parent.getChildCount();
		for(int i = 0; i < count; i++) {
			View view = parent.getChildAt(i);
			try {
				if(Class.forName("android.widget.Button").isInstance(view)) {
					ButtonEntry entry = new ButtonEntry();
					int left = ViewOffsets.getLeftOffset(this, view);
					int top = ViewOffsets.getTopOffset(this, view);
					entry.left = left;
					entry.top = top;
					entry.right = left + view.getWidth();
					entry.bottom = top + view.getHeight();
					entry.view = view;
					entry.panel = this;
					entry.selected = false;
					root.buttons.add(entry);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_media_player_pressed));
					setBackgroundAlpha(view, false);
				}
				if(Class.forName("android.view.ViewGroup").isInstance(view)) {
					registerButtons((ViewGroup)view);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	/**
	 * Adds the panel hidden and full size, and gives it this panel's layout rules. It then sets
	 * the margin on the aligned side so the panel's block starts 2 pixels past this panel's block.
	 * For ALIGN_RIGHT, a panel 480 wide with its block at x 300 gives a rightMargin of 182. For
	 * new panels every margin is divided by the scale ratio and truncated, so 122 at ratio 1.5
	 * becomes 81.
	 */
	public void attachPanel(SlidingPanel panel, boolean newdispatched) {
		//非表示状態で追加
		try {
			addView(panel, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} catch(Throwable th) {
			int size = root.buttons.size();
			for(int i = 0; i < size; i++) {
				if(root.buttons.get(i).panel == panel) {
					boolean f = root.buttons.get(i).selected;
				}
			}
		}
		
		panel.setVisibility(4);
		//スライドイン
		panel.setLayoutRules(layoutRules);
		
		//最初にマージン設定
		ViewGroup.MarginLayoutParams params = panel.getButtonParams();
		View view = findViewById(R.id.gomibuttonlayout);
		float x = view.getX();
		float y = view.getY();
		switch(alignment) {
		case ALIGN_LEFT:
			params.leftMargin = view.getWidth() + 2 + (int)x;
			break;
		case ALIGN_RIGHT:
			params.rightMargin = this.getWidth() + 2 - (int)x;
			break;
		case ALIGN_TOP:
			params.topMargin = view.getHeight() + 2 + (int)y;
			break;
		case ALIGN_BOTTOM:
			params.bottomMargin = this.getHeight() + 2 - (int)y;
			break;
		}
		if(newdispatched) {
			ReversedDouble fontRatio = new ReversedDouble();
			ReversedDouble scaleRatio = new ReversedDouble();
			ViewScaler.applyScale(fontRatio, scaleRatio);
			params.leftMargin /= scaleRatio.getValue();
			params.rightMargin /= scaleRatio.getValue();
			params.topMargin /= scaleRatio.getValue();
			params.bottomMargin /= scaleRatio.getValue();
		}
		panel.applyMarginParams(params);
		panel.startSliding();
	}
	/**
	 * Replaces the block's params with fresh wrap-content ones, so margins must be set after this
	 * call. Entries of -1 are skipped, and the last ALIGN_PARENT rule sets the alignment: {BOTTOM,
	 * RIGHT, BOTTOM} gives ALIGN_BOTTOM.
	 */
	public void setLayoutRules(int[] rules) {
		this.layoutRules = rules;
		View button = findViewById(R.id.gomibuttonlayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int alignment = 0;
		for(int i : rules) {
			if(i != -1) {
				params.addRule(i);
				if(i == RelativeLayout.ALIGN_PARENT_RIGHT) {
					alignment = ALIGN_RIGHT;
				}
				if(i == RelativeLayout.ALIGN_PARENT_TOP) {
					alignment = ALIGN_TOP;
				}
				if(i == RelativeLayout.ALIGN_PARENT_BOTTOM) {
					alignment = ALIGN_BOTTOM;
				}
				if(i == RelativeLayout.ALIGN_PARENT_LEFT) {
					alignment = ALIGN_LEFT;
				}
			}
		}
		this.alignment = alignment;
		button.setLayoutParams(params);
	}
	public void startSliding() {
		handler.post(positionTask);
	}
	/**
	 * Drops any pending slide step, which stops the animation where it is.
	 */
	public void cancelSlide() {
		taskHandler.removeCallbacks(slideTask);
	}
	/**
	 * Pushes the moving block out by its full width for left or right alignment, or by its full
	 * height for top or bottom.
	 */
	public void revealPanel() {
		setVisibility(View.VISIBLE);
		View view = findViewById(R.id.gomibuttonMovePalate);
		ViewGroup.MarginLayoutParams params = 
				(ViewGroup.MarginLayoutParams)view.getLayoutParams();
		if(alignment == ALIGN_LEFT) {
			params.leftMargin = -buttonWidth;
		} else if(alignment == ALIGN_RIGHT) {
			params.rightMargin = -buttonWidth;
		} else if(alignment == ALIGN_BOTTOM) {
			params.bottomMargin = -buttonHeight;
		} else if(alignment == ALIGN_TOP) {
			params.topMargin = -buttonHeight;
		}
		view.setLayoutParams(params);
		
		slideState = 0;
		scheduleSlide();
	}
	/**
	 * Returns the block's live params object, cast to RelativeLayout.LayoutParams, so the block
	 * must sit in a RelativeLayout.
	 */
	public ViewGroup.MarginLayoutParams getButtonParams() {
		View button = findViewById(R.id.gomibuttonlayout);
		return (RelativeLayout.LayoutParams)button.getLayoutParams();
	}
	class SlideTask implements Runnable {
		public void run() {advanceSlide();}
	};
	SlideTask slideTask = new SlideTask();
	int slideState = 0;
	int slideStep = 0;
	private void scheduleSlide() {
		taskHandler.post(slideTask);
	}
	/**
	 * The first step jumps the margin to minus half of buttonWidth and fixes the step at a quarter
	 * of that. Later steps add the step until a margin goes positive; that margin is clamped to 0
	 * and the slide ends. With buttonWidth 200 the margin goes -100, -75, -50, -25, 0, then 25 is
	 * clamped to 0 and the slide finishes.
	 */
	void advanceSlide() {
		View view = findViewById(R.id.gomibuttonMovePalate);
		ViewGroup.MarginLayoutParams params = 
				(ViewGroup.MarginLayoutParams)view.getLayoutParams();
		if(slideState == 0) {
			slideState = 1;
			int width = buttonWidth;
			int halfwidth = width / 2;
			slideStep = halfwidth / 4;
			
			switch(alignment) {
			case ALIGN_LEFT:
				params.leftMargin = -halfwidth;
				break;
			case ALIGN_RIGHT:
				params.rightMargin = -halfwidth;
				break;
			case ALIGN_TOP:
				params.topMargin = -halfwidth;
				break;
			case ALIGN_BOTTOM:
				params.bottomMargin = -halfwidth;
				break;
			}
		} else {
			switch(alignment) {
			case ALIGN_LEFT:
				params.leftMargin += slideStep;
				break;
			case ALIGN_RIGHT:
				params.rightMargin += slideStep;
				break;
			case ALIGN_TOP:
				params.topMargin += slideStep;
				break;
			case ALIGN_BOTTOM:
				params.bottomMargin += slideStep;
				break;
			}
		}
		boolean done = false;
		// A positive margin on any side ends the slide and is reset to 0.
		if(params.leftMargin > 0) {
			done = true;
			params.leftMargin = 0;
		}
		if(params.rightMargin > 0) {
			done = true;
			params.rightMargin = 0;
		}
		if(params.topMargin > 0) {
			done = true;
			params.topMargin = 0;
		}
		if(params.bottomMargin > 0) {
			done = true;
			params.bottomMargin = 0;
		}
		view.setLayoutParams(params);
		// Each step posts the next one until done; finishing releases the root's touch lock.
		if(!done)scheduleSlide();
		else root.busy = false;
	}
	@Override
	public void onDraw(Canvas canvas) {
		
	}
	
}
