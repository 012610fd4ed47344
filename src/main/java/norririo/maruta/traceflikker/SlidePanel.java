/*
 * Slides a panel of buttons into view beside the panel it is attached to. After its first layout,
 * a panel scales itself, registers its buttons with the root and measures its palette. attachPanel
 * places a child next to this panel's button area and posts a settle step, which waits for those
 * measurements and for ready before sliding in. The slide moves the palette margin in posted steps
 * until it passes zero, then unlocks the root.
 */
package norririo.maruta.traceflikker;

import norririo.maruta.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;


public class SlidePanel extends RelativeLayout {

	static final int DIR_LEFT = 0;
	static final int DIR_RIGHT = 1;
	static final int DIR_TOP = 2;
	static final int DIR_BOTTOM = 3;
	/**
	 * Filled once by building a bare panel with layout 0.
	 */
	static protected String className = null;
	int direction = DIR_LEFT;
	// 自身と親
	protected RootPanel rootPanel = null;
	/**
	 * Rules last given to setRules. attachPanel hands them to each child, so a chain keeps one
	 * direction; they must be set before a panel attaches a child, since setRules iterates them.
	 */
	protected int[] rules = null;
	/**
	 * Slide steps go through uiHandler, while the settle and ready polls go through handler.
	 */
	public Handler handler = new Handler();
	Activity activity = null;
	Handler uiHandler = new Handler();

	/**
	 * Reposts itself until ready is set, then starts the slide.
	 */
	private Runnable slideRunnable = new Runnable() {

		@Override
		public void run() {
			if (!ready) {
				handler.post(slideRunnable);
			} else {
				slideIn();
			}
		}
	};

	/**
	 * First stage of postSettle: waits until the palette height has been measured, then hands over
	 * to slideRunnable.
	 */
	Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			if (palateHeight != 0) {
				handler.post(slideRunnable);
			} else {
				handler.post(settleRunnable);
			}
		}
	};

	boolean firstLayout = true;

	/**
	 * Set by layout. openSubPanel clears it on a reused panel so the slide waits for another
	 * layout pass.
	 */
	boolean ready = false;
	int palateHeight = 0;
	int palateWidth = 0;
	SlideStep slideStep = new SlideStep();
	int phase = 0;
	int stepSize = 0;

	class SlideStep implements Runnable {
		@Override
		public void run() {
			stepSlide();
		}
	}

	/**
	 * Bounds are pixel offsets within the panel that collected the button; contains excludes the
	 * edges.
	 */
	public static class ButtonEntry {
		float top;
		float left;
		float right;
		float bottom;

		// ボタンもしくは階層ボタン。
		View view = null;
		// rootpanel直下のpanel
		// もしくはボタン直下のpanelもしくは階層ボタン直下のpanel。
		ViewGroup group = null;
		// ボタンが属するpanel
		SlidePanel owner = null;
		boolean selected = false;

		public boolean contains(float x, float y) {
			return (y > top && y < bottom && x > left && x < right);
		}

	}

	public static String getClassName() {
		return className;
	}

	public static void setDimmed(View view, boolean dim) {
		if (dim) view.getBackground().setAlpha(255);
		else     view.getBackground().setAlpha(0x36);
	}

	/**
	 * Selected buttons get an opaque background, and the others a faint one at alpha 0x36.
	 */
	public static void applyDimming(ArrayList<ButtonEntry> entries) {
		int size = entries.size();
		for (int i = 0 ; i < size ; i++) {
			if (entries.get(i).selected) setDimmed(entries.get(i).view, true);
			else                         setDimmed(entries.get(i).view, false);;
		}
	}

	private void postSlideStep() {
		uiHandler.post(slideStep);
	}

	public void setButtonLayoutParams(ViewGroup.MarginLayoutParams ll) {
		View parent = findViewById(R.id.gomibuttonlayout);
		parent.setLayoutParams(ll);
	}

	/**
	 * Depth-first walk that adds a root entry for each Button, with bounds relative to this panel.
	 * Each button gets the shared background in its faint state. Nested groups are searched too.
	 */
	protected void collectButtons(ViewGroup group) {
		int size = group.getChildCount();
		for (int i = 0 ; i < size ; i++) {
			View aView = group.getChildAt(i);
			try {
				if (Class.forName("android.widget.Button").isInstance(aView)) {
					ButtonEntry entry = new ButtonEntry();
					int l = ViewOffsets.getOffsetLeft(this, aView);
					int t = ViewOffsets.getOffsetTop(this, aView);
					entry.left = l;
					entry.top = t;
					entry.right = aView.getWidth() + l;
					entry.bottom = aView.getHeight() + t;;
					entry.view = aView;
					entry.owner = this;
					entry.selected = false;
					rootPanel.entries.add(entry);
					aView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_media_player_pressed_maruta));
					setDimmed(aView, false);
				}
				if (Class.forName("android.view.ViewGroup").isInstance(aView)) {
					this.collectButtons((ViewGroup)aView);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// 同じ方向のみチェーン
	public void attachPanel(SlidePanel panel, boolean afterScale) {
		// Adds the panel as a hidden, full-size child. Copying this panel's rules rebuilds the
		// child's button-area params with zero margins, and then one margin is set. For DIR_LEFT
		// with gx 10 and width 100, the child's leftMargin is 112. For a new panel, margins are
		// divided by the y factor its first layout passes to scaleViewTree.
		int size = 0;

		try {
			addView(panel, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} catch (Throwable e) {
			size = rootPanel.entries.size();
			for (int i = 0 ; i < size ; i++) {
				if (rootPanel.entries.get(i).owner == panel) {
					boolean selected = rootPanel.entries.get(i).selected;
				}
			}
		}
		panel.setVisibility(View.INVISIBLE);

		panel.setRules(rules);

		ViewGroup.MarginLayoutParams mlp = panel.getButtonLayoutParams();
		View gomibuttonlayout = findViewById(R.id.gomibuttonlayout);

		float gx = gomibuttonlayout.getX();
		float gy = gomibuttonlayout.getY();
		switch (direction) {
			case DIR_LEFT:
				mlp.leftMargin = gomibuttonlayout.getWidth() + 2 + (int)gx;
				break;
			case DIR_RIGHT:
				mlp.rightMargin = this.getWidth() + 2 - (int)gx;
				break;
			case DIR_TOP:
				mlp.topMargin = gomibuttonlayout.getHeight() + 2 + (int)gy;
				break;
			case DIR_BOTTOM:
				mlp.bottomMargin = this.getHeight() + 2 - (int)gy;
				break;
		}
		if (afterScale) {
			ByteOrderDouble x = new ByteOrderDouble();
			ByteOrderDouble y = new ByteOrderDouble();
			ViewScaler.computeScale(x, y);

			mlp.leftMargin = (int)(mlp.leftMargin / (y.getValue()));
			mlp.rightMargin = (int)(mlp.rightMargin / (y.getValue()));
			mlp.topMargin = (int)(mlp.topMargin / (y.getValue()));
			mlp.bottomMargin = (int)(mlp.bottomMargin / (y.getValue()));
		}
		panel.setButtonLayoutParams(mlp);
		panel.postSettle();
	}

	/**
	 * Builds fresh wrap-content params from every rule other than -1. The last ALIGN_PARENT rule
	 * sets the direction, and left is used when none matches.
	 */
	public void setRules(int [] lrules) {
		View aView = findViewById(R.id.gomibuttonlayout);
		LayoutParams llparams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rules = lrules;

		// 該当するルールがなければ左
		int dir = DIR_LEFT;
		for (int rule : lrules) {
			if (rule != -1) {
				llparams.addRule(rule);
				if (rule == RelativeLayout.ALIGN_PARENT_RIGHT) {
					dir = DIR_RIGHT;
				}
				if (rule == RelativeLayout.ALIGN_PARENT_TOP) {
					dir = DIR_TOP;
				}
				if (rule == RelativeLayout.ALIGN_PARENT_BOTTOM) {
					dir = DIR_BOTTOM;
				}
				if (rule == RelativeLayout.ALIGN_PARENT_LEFT) {
					dir = DIR_LEFT;
				}
			}
		}
		direction = dir;

		aView.setLayoutParams(llparams);
	}

	// ボタンパレットからIDを直接指定した方が
	// 後々すっきりするかも知れないが…
	public SlidePanel(Context context, int blayout) {
		super(context);
		// Layout 0 gives a bare panel with no content, used only to read the class name.
		if (blayout == 0) return;

		if (className == null) {
			className = (new SlidePanel(context, 0)).getClass().getName();
		}

		activity = (Activity)context;
		// Fills the shared metrics that ViewScaler reads.
		activity.getWindowManager().getDefaultDisplay().getMetrics(ViewScaler.displayMetrics);

		this.activity = (Activity)context;
		LayoutInflater inflater = activity.getLayoutInflater();

		try {
			inflater.inflate(blayout, this);
		} catch (Throwable e) {
			e.toString();
		}
		this.setWillNotDraw(false);
		this.setClickable(true);
	}

	public void onPanelReady() {}

	@Override
	public void onDraw(Canvas canvas) {}

	/**
	 * Any layout after the first marks the panel ready. The first changed layout posts scaling,
	 * text by the x factor and the view tree by y. It then posts, as a later message, the button
	 * collection and palette measurement, which also set ready.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!firstLayout && !ready) {
			ready = true;
		}

		if (changed && firstLayout) {
			firstLayout = false;

			handler.post(new Runnable() {
				@Override
				public void run() {
					ByteOrderDouble x = new ByteOrderDouble();
					ByteOrderDouble y = new ByteOrderDouble();
					ViewScaler.computeScale(x, y);

					ViewScaler.scaleTextSizes(SlidePanel.this, (float)x.getValue());

					ViewScaler.scaleViewTree(SlidePanel.this, (float)y.getValue());

					handler.post(new Runnable() {
						@Override
						public void run() {
							collectButtons(SlidePanel.this);
							View btn = findViewById(R.id.gomibuttonMovePalate);
							int height = btn.getHeight();
							getHeight();
							palateHeight = height;
							palateWidth = btn.getWidth();
							ready = true;
						}
					});
				}
			});
		}
	}

	// 表示する前にここへ。
	public void postSettle() {
		handler.post(settleRunnable);
	}

	/**
	 * Removes only pending slide steps; the polls on handler keep running.
	 */
	public void cancelSlide() {
		uiHandler.removeCallbacks(slideStep);
	}

	// 出現する。
	public void slideIn() {
		// Starts with the palette fully outside its area, by a negative margin of its width or
		// height.
		setVisibility(View.VISIBLE);
		View btn = (View)(findViewById(R.id.gomibuttonMovePalate));
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)(btn.getLayoutParams());

		if (direction == DIR_LEFT) {
			params.leftMargin = -palateWidth;
		} else if (direction == DIR_RIGHT) {
			params.rightMargin = -palateWidth;
		} else if (direction == DIR_BOTTOM) {
			params.bottomMargin = -palateHeight;
		} else if (direction == DIR_TOP) {
			params.topMargin = -palateHeight;
		}
		btn.setLayoutParams(params);

		phase = 0;
		postSlideStep();
	}

	  public ViewGroup.MarginLayoutParams getButtonLayoutParams() {
	    LayoutParams blp = (LayoutParams)(findViewById(R.id.gomibuttonlayout).getLayoutParams());
		return blp;
	  }

	  // 移動する
	  // このサイズの半分までは素早く出現する。
	  void stepSlide() {
		// Phase 0 jumps to half hidden and sets the step to an eighth of the palette size. Any
		// margin above zero is clamped, which ends the slide. Example: width 200 gives -100 with
		// step 25, then -75, -50, -25, 0, and one more step clamps 25 to 0.
		View btn = (View)(findViewById(R.id.gomibuttonMovePalate));
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)(btn.getLayoutParams());

		if (phase == 0) {
			phase = 1;
			stepSize = (((direction == DIR_TOP || direction == DIR_BOTTOM) ? palateHeight : palateWidth) / 2) / 4;
			if (direction == DIR_LEFT) {
				params.leftMargin = -(palateWidth/2);
			} else if (direction == DIR_RIGHT) {
				params.rightMargin = -(palateWidth/2);
			} else if (direction == DIR_BOTTOM) {
				params.bottomMargin = -(palateHeight/2);
			} else if (direction == DIR_TOP) {
				params.topMargin = -(palateHeight/2);
			}
		} else {
			if (direction == DIR_LEFT) {
				params.leftMargin = params.leftMargin + stepSize;
			} else if (direction == DIR_RIGHT) {
				params.rightMargin = params.rightMargin + stepSize;
			} else if (direction == DIR_BOTTOM) {
				params.bottomMargin = params.bottomMargin + stepSize;
			} else if (direction == DIR_TOP) {
				params.topMargin = params.topMargin + stepSize;
			}
		}
		boolean limit = false;
		if (params.leftMargin > 0) {
			limit = true;
			params.leftMargin = 0;
		}
		if (params.rightMargin > 0) {
			limit = true;
			params.rightMargin = 0;
		}
		if (params.topMargin > 0) {
			limit = true;
			params.topMargin = 0;
		}
		if (params.bottomMargin > 0) {
			limit = true;
			params.bottomMargin = 0;
		}
		btn.setLayoutParams(params);

		if (!limit) {
			postSlideStep();
		} else {
			rootPanel.locked = false;
		}
	}

	/**
	 * Returns false, so touches fall through to parent panels, up to RootPanel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
