/*
 * Scales Android view trees to the device. applyScale derives a factor from the shorter screen
 * side in dp relative to 600 dp. scaleText and scaleLayout walk a view tree recursively,
 * multiplying text sizes, fixed sizes, margins, absolute positions and padding by a rate. Pixel
 * values come from the shared DisplayMetrics field m.
 */
package zallavan.kensyuu.traceflikker;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class ViewScaler {

	public static class PendingRunnable implements Runnable {
		public Object view = null;
		
		public PendingRunnable(Object o){
			view = o;
		}
		@Override
		public void run() {
			
		}
	}
	/**
	 * toPixels and applyScale read this; their results depend on it holding the current display's
	 * metrics.
	 */
	static DisplayMetrics m = new DisplayMetrics();
	
	/**
	 * Converts dp to pixels, truncating: at density 2.5, 10 gives 25 and 3 gives 7.
	 */
	public static int toPixels(int base) {
		float pix = base * m.density;
		return (int)pix;
	}
	/**
	 * Depth-first search returning v or the first descendant that is an instance of the named
	 * class; an unknown class name yields null.
	 */
	public static View findByClassName(View v,String classNm){
		if (classNm == null) return null;
		try {
			Class<?> target = Class.forName(classNm);
			if (target.isInstance(v)) {
				return v;
			}
		} catch (ClassNotFoundException e) {
		}
		try {
			Class<?> grpCls = Class.forName("android.view.ViewGroup");
			if (grpCls.isInstance(v)) {
				ViewGroup grp = (ViewGroup)v;
				int childCnt = grp.getChildCount();
				for (int i = 0;i < childCnt;i = i + 1) {
					View child = grp.getChildAt(i);
					View rt = findByClassName(child,classNm);
					if(rt != null) {
						return rt;
					}
				}
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}
	
	/**
	 * The returned Runnable is the one posted, so a caller can remove it from the handler to
	 * cancel the re-enable.
	 */
	public static Runnable disableTemporarily(Handler handler,View buttEd) {
		ViewScaler s = new ViewScaler();
		return s.scheduleReenable(handler,buttEd);
	}
	
	public static void scaleText(View v,float rate){  

		try {
			Class<?> grpCls = Class.forName("android.view.ViewGroup");
			// Children are handled before v itself; sizes are read and set in pixels, so rate 0.5
			// turns 40 px into 20 px, and every TextView subclass, such as a button, is scaled
			// too.
			if (grpCls.isInstance(v)) {
				ViewGroup grp = (ViewGroup)v;
				int childCnt = grp.getChildCount();
				for (int i = 0;i < childCnt;i = i + 1) {
					View child = grp.getChildAt(i);
					scaleText(child,rate);
				}
			}
		} catch (ClassNotFoundException e) {
		}
		try {
			Class<?> widget1 = Class.forName("android.widget.TextView");
			if (widget1.isInstance(v)) {
				TextView te = (TextView)v;
				String st = te.getText().toString();
				String content = te.getText().toString();
				float textSz = te.getTextSize();
				if (textSz > 0) {
					te.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSz * rate);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static  boolean applyScale(ReversedDouble paraScale,ReversedDouble paraGapper){
		int paraWid = m.widthPixels;
		int paraHei = m.heightPixels;
		int smaller = (paraHei < paraWid) ? paraHei : paraWid;
		// Worked case: 1080x1920 pixels at density 3 give a shorter side of 360 dp, so rate is
		// 0.6; both outputs get that value.
		double screenDpi = smaller / m.density;  //短辺のdp値
		int base = (int)screenDpi;
		double rate = base/600f;
		paraScale.setValue(rate);
		paraGapper.setValue(rate);
		return true;
	}
	
	public static double scaledPixels(int digits){
		int px = toPixels(digits);
		ReversedDouble paraScale = new ReversedDouble();
		ReversedDouble paraGapper = new ReversedDouble();
		applyScale(paraScale,paraGapper);
		return px * paraScale.getValue();
	}
	private Runnable scheduleReenable(Handler handler, View buttEd) {
		// A Handler made here binds to the calling thread's looper, so that thread needs one.
		if (handler == null) {
			handler = new Handler();
		}
		buttEd.setEnabled(false);
		Runnable r = new PendingRunnable(buttEd) {
	        @Override
	        public void run() {
	        	((View)view).setEnabled(true);
	        }
	    };
		handler.postDelayed(r,1000*1); //1秒後に実行
		return r;
	}
	
	static public void scaleLayout(View v,float rate){
		float widthOrg = -1,heightOrg = -1;
		boolean ignoreTextWrap = false;
		try {
			Class<?> widget1 = Class.forName("android.widget.TextView");
			if (widget1.isInstance(v)) {
				TextView te = (TextView)v;
				String txt = te.getText().toString();
				txt.compareTo("空中線部");
			}
		} catch (ClassNotFoundException e) {
		}
		// New fixed sizes come from the laid-out size, not the params; a view not yet laid out
		// reports 0 and keeps its size.
		widthOrg = v.getWidth();
		heightOrg = v.getHeight();
		ViewGroup.LayoutParams prm = v.getLayoutParams();		
		if (prm != null) {
			int widthPrm = prm.width; 
			int heightPrm =prm.height;
		}
		try {
			Class<?> grpCls = Class.forName("android.view.ViewGroup");
			if (grpCls.isInstance(v)) {
				ViewGroup grp = (ViewGroup)v;
				int childCnt = grp.getChildCount();
				for (int i = 0;i < childCnt;i = i + 1) {
					View child = grp.getChildAt(i);
					scaleLayout(child,rate);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		if (prm != null) {
				// Only fixed sizes change, since match-parent and wrap-content are negative: 200
				// px wide at rate 0.6 becomes 120 px.
				if (prm.width > 0) {
					if (widthOrg != 0){
						prm.width = (int)(rate * widthOrg);
					} 
				}
				if (prm.height > 0) {
					if (heightOrg != 0){
						prm.height = (int)(rate * heightOrg);
					}
				}
				v.setLayoutParams(prm);
				// Exceptions here are ignored, keeping changes made before them.
				try {
					Class<?> prmCls = Class.forName("android.view.ViewGroup$MarginLayoutParams");
					if (prmCls.isInstance(prm)) {
						 ViewGroup.MarginLayoutParams prm2 = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
						 if (prm2 != null) {
							 // Margins are truncated after multiplying, so 5 px at rate 0.5
							 // becomes 2.
							 prm2.leftMargin = (int)(prm2.leftMargin * rate);
							 prm2.topMargin = (int)(prm2.topMargin* rate);
							 prm2.rightMargin = (int)(prm2.rightMargin* rate);
							 prm2.bottomMargin = (int)(prm2.bottomMargin* rate);
							 v.setLayoutParams(prm2);
						 }
					}
					
					Class<?> prmCls2 = Class.forName("android.widget.AbsoluteLayout$LayoutParams");
					if (prmCls2.isInstance(prm)) {
						 AbsoluteLayout.LayoutParams prm2 = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
						 prm2.x = (int)(prm2.x*rate);
						 prm2.y = (int)(prm2.y*rate);
						 v.setLayoutParams(prm2);
					}
					Class<?> widget1 = Class.forName("android.widget.RadioButton");
					if (widget1.isInstance(v)) {
						ignoreTextWrap = true;
					}
					widget1 = Class.forName("android.widget.CheckBox");
					if (widget1.isInstance(v)) {
						ignoreTextWrap = true;
					}

				} catch(Throwable e) { }
				// radio buttons and check boxes keep their padding
				if (!ignoreTextWrap) {
					float padf = v.getPaddingTop();
					v.setPadding((int)(v.getPaddingLeft()*rate), (int)(padf*rate), (int)(v.getPaddingRight()*rate), (int)(v.getPaddingBottom()*rate));
				}
		}
	}
}
