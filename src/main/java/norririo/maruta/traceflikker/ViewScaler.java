/*
 * Static helpers that adapt a layout to screen size. computeScale derives one factor from the
 * screen's short side in dp measured against 600 dp. scaleViewTree and scaleTextSizes multiply
 * sizes, margins, positions, padding and text sizes across a view hierarchy by that kind of
 * factor. dpToPx and scaledPx convert dp values through the shared displayMetrics, which nothing
 * here fills, so a caller must populate it before any conversion.
 */
package norririo.maruta.traceflikker;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class ViewScaler {

	/**
	 * Truncates toward zero: at density 2.5, 10 dp gives 25 px and 3 dp gives 7.
	 */
	public static int dpToPx(int size){
		return (int)(size * displayMetrics.density); //px
	}

	static DisplayMetrics displayMetrics = new DisplayMetrics();
	
	/**
	 * run does nothing here; disableTemporarily overrides it to re-enable the stored view.
	 */
	public static class EnableViewRunnable implements Runnable{
		
		public Object view = null;
		public EnableViewRunnable(Object v){
			this.view = v;
		}
		@Override
		public void run() {
			
		}
	}
	
	/**
	 * Searches depth-first, testing srcView before its children, and returns the first view that
	 * is an instance of the named class, subclasses included. A null or unknown class name yields
	 * null.
	 */
	public static View findViewByClassName(View srcView,String className){
		if(className == null)
			return null;
		try{
			Class cls = Class.forName(className);
			if(cls.isInstance(srcView)){
				return srcView;
			}
		}catch(ClassNotFoundException e2){
			
		}
		try{
			Class vc = Class.forName("android.view.ViewGroup");
			if(vc.isInstance(srcView)){
				ViewGroup vg = (ViewGroup)srcView;
				int dc = vg.getChildCount();
				View fv = null;
				for(int i = 0; i < dc; i++){
					fv = findViewByClassName(vg.getChildAt(i),className);
					if(fv != null) return fv;
				}
			}
		}catch(ClassNotFoundException e){
			
		}
		return null;
	}
	
	public static Runnable disableForAWhile(Handler h,View v){
		ViewScaler vs = new ViewScaler();
		return vs.disableTemporarily(h, v);
	}
	
	/**
	 * Recurses into children before handling the view itself. Each TextView with a positive size,
	 * buttons included, gets its current pixel size times scaling, so calling this twice compounds
	 * the factor.
	 */
	public static void scaleTextSizes(View targetView, float scaling){

		try {
			Class vc = Class.forName("android.view.ViewGroup");
			if (vc.isInstance(targetView)) {
				ViewGroup vg = (ViewGroup) targetView;
				int dc = vg.getChildCount();
				for (int i = 0; i < dc; i++) {
					scaleTextSizes(vg.getChildAt(i), scaling);
				}
			}
		} catch (ClassNotFoundException e) {

		}
		
		try{
			Class vc = Class.forName("android.widget.TextView");
			if(vc.isInstance(targetView)){
				TextView tv = (TextView)targetView;
				String text = tv.getText()+"";
				String chk = "";
				if(tv.getText() != null){
					chk = tv.getText().toString();
				}
				float tsz = tv.getTextSize();
				if(tsz > 0){
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaling * tsz);
				}
			}
		}catch(ClassNotFoundException cnfe){
			cnfe.printStackTrace();
		}		
	}
	
	/**
	 * Both outputs get the same factor, and the result is always true. For example, 1080x1920 px
	 * at density 3.0 gives a 360 dp short side and a factor of 0.6.
	 */
	public static boolean computeScale(ByteOrderDouble horzRet,ByteOrderDouble vertRet){
		
		int w = displayMetrics.widthPixels;
		int h = displayMetrics.heightPixels;
		int bounds = w;
		if(h < w) bounds = h;			
		int dpSize = (int)(bounds / displayMetrics.density);
		double f = dpSize / (float)600.0f; // scale relative to a 600dp short side
		horzRet.setValue(f);
		vertRet.setValue(f);
		
		return true;
	}
	
	/**
	 * Reads this view's measured size and layout params before scaling its children. Only fixed
	 * positive widths and heights change, so MATCH_PARENT and WRAP_CONTENT stay as they are. A
	 * view without layout params keeps its margins and padding.
	 */
	public static void scaleViewTree(View targetView,float scaling){
		
		
		boolean isTextView = false;
		try {
			Class vc = Class.forName("android.widget.TextView");
			if (vc.isInstance(targetView)) {
				TextView tv = (TextView)targetView;
				isTextView = (tv.getText()+"").compareTo("高 速") == 0;;				
			}
		} catch (ClassNotFoundException cnfe) {

		}
		
		float pw = targetView.getWidth();
		float ph = targetView.getHeight();
		LayoutParams layoutParams = targetView.getLayoutParams();
		int vsw = 0, vsh = 0;
		if(layoutParams != null){
			vsw = layoutParams.width;
			vsh = layoutParams.height;
		}
		
		try {
			Class vc = Class.forName("android.view.ViewGroup");
			if (vc.isInstance(targetView)) {
				ViewGroup vg = (ViewGroup) targetView;
				int dc = vg.getChildCount();
				for (int i = 0; i < dc; i++) {
					scaleViewTree(vg.getChildAt(i), scaling);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		if(layoutParams != null){
			if(layoutParams.width > 0){
				if(pw != 0){
					// The new size comes from the measured size, not the old parameter: a laid-out
					// width of 200 px at scaling 0.6 becomes 120. A view not yet laid out has
					// width 0 and keeps its parameter.
					layoutParams.width = (int)(pw * scaling);
				}
			}
			if(layoutParams.height > 0){
				if(ph != 0){
					layoutParams.height = (int)(ph * scaling);
				}
			}
			
			targetView.setLayoutParams(layoutParams);
			
			boolean isMarginLayoutParams = false;
			boolean isAbsoluteLayoutParams = false;
			boolean isRadioButton = false, isCheckBox = false;
			
			// An exception here leaves the RadioButton and CheckBox flags false, so padding is
			// still scaled below.
			try{
				Class mc = Class.forName("android.view.ViewGroup$MarginLayoutParams");
				if(mc.isInstance(layoutParams)){
					isMarginLayoutParams = true;
					MarginLayoutParams mlp = (MarginLayoutParams)targetView.getLayoutParams();
					if(mlp != null){
						mlp.leftMargin = (int)(mlp.leftMargin * scaling);
						mlp.topMargin = (int)(mlp.topMargin * scaling);
						mlp.rightMargin = (int)(mlp.rightMargin * scaling);
						mlp.bottomMargin = (int)(mlp.bottomMargin * scaling);
						targetView.setLayoutParams(mlp);
					}
					
				}
				Class alc = Class.forName("android.widget.AbsoluteLayout$LayoutParams");
				if(alc.isInstance(layoutParams)){
					isAbsoluteLayoutParams = true;
					AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams)targetView.getLayoutParams();
					alp.x = (int)(alp.x * scaling);
					alp.y = (int)(alp.y * scaling);
					targetView.setLayoutParams(alp);
				}
				Class rbc = Class.forName("android.widget.RadioButton");
				if(rbc.isInstance(targetView)){
					isRadioButton = true;
				}
				rbc = Class.forName("android.widget.CheckBox");
				if(rbc.isInstance(targetView)){
					isCheckBox = true;
				}
			}catch(Throwable t){				
				
			}
			// RadioButton and CheckBox keep their padding; on other views each side is multiplied
			// and truncated.
			if(!isRadioButton && !isCheckBox){
				int paddingLeft = targetView.getPaddingLeft();
				int paddingRight = targetView.getPaddingRight();
				int paddingTop = targetView.getPaddingTop();
				int paddingBottom = targetView.getPaddingBottom();
				float pdLeft = paddingLeft * scaling;
				float pdTop = paddingTop * scaling;
				float pdRight = paddingRight * scaling;
				float pdBottom = paddingBottom * scaling;
				targetView.setPadding((int)pdLeft, (int)pdTop, (int)pdRight, (int)pdBottom);
			}
		}
		
	}
	
	/**
	 * For example, 100 dp at density 3.0 with a 1080 px short side gives 300 px times 0.6, or
	 * 180.0.
	 */
	public static double scaledPx(int primary){
		double nativeSize = dpToPx(primary);
		ByteOrderDouble horzScale = new ByteOrderDouble();
		ByteOrderDouble vertScale = new ByteOrderDouble();
		computeScale(horzScale, vertScale);
		return nativeSize * horzScale.getValue();
	}
	
	/**
	 * With a null handler, a new Handler is created on the calling thread's looper, so the caller
	 * needs a thread with a looper. The returned Runnable is the one posted to re-enable the view
	 * after 1000 ms.
	 */
	private Runnable disableTemporarily(Handler handler,final View v){
		Handler h = handler;
		if(h == null)
			h = new Handler();
		v.setEnabled(false);
		Runnable r = new EnableViewRunnable(v) {
			@Override public void run(){
				((View)view).setEnabled(true);
			}
		};
		h.postDelayed(r, 1000);
		return r;
	}

	
}
