/*
 * Hosts pages identified by an integer, where only PAGE_TAG is acted on: it shows a
 * TimedOverlayView child as the current overlay. pushPage and popPage (and goBack) keep a back
 * stack of page and overlay snapshots, and pushPending and popPending (and goForward) keep a
 * second stack of page numbers. Static helpers compute one scale factor from the shared display
 * metrics and apply it recursively to a view tree's text sizes and layout. OverlayView.show2 uses
 * these helpers. The static handler is shared with OverlayView. The static metrics are filled by
 * this class's constructor, so one container must exist before computeScale gives a meaningful
 * result.
 */
package norririo.maruta.screen;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import norririo.maruta.base.PayloadRunnable;

public class PageContainer extends RelativeLayout {
	/**
	 * The only page number openPage acts on; getCurrentOverlay returns an overlay only while the
	 * current page equals it.
	 */
	public final static int PAGE_TAG = 9011;
	/**
	 * Shared by every container and overlay; the no-argument Handler binds to the looper of the
	 * thread that initializes this class.
	 */
	static Handler handler=new Handler();
	/**
	 * Static and refilled by each constructor; computeScale reads it.
	 */
	public static DisplayMetrics metrics=new DisplayMetrics();
	public enum ViewMode {
		VIEW_ACT_ONE(1),
		VIEW_ACT_TWO(2),
		VIEW_ACT_THREE(3),
		VIEW_ACT_FOUR(4),
		VIEW_ACT_FIVE(5),
		VIEW_ACT_SIX(6),
		VIEW_ACT__OTHER(100);

		private final int code;
		ViewMode(int c){
			code = c;
		}
		public int getCode(){
			return code;
		}
	}
	/**
	 * Static and keyed by overlay class name; it must be assigned a map before saveState or
	 * restoreState runs.
	 */
	protected static HashMap<String,SparseArray<Parcelable>> savedStates=null;
	protected TimedOverlayView currentOverlay=null;
	protected Activity activity=null;
	public boolean laidOut=false;
	protected int savedPage=-1;
	protected int currentPage=-1;
	protected ViewMode viewMode=ViewMode.VIEW_ACT__OTHER;
	/**
	 * Snapshot taken by pushPage of the page and overlay that were current, restored by popPage.
	 */
	public static class BackEntry {
		public OverlayView overlay = null;
		public int page = -1;
	}
	/**
	 * Entry on the forward stack; popPending uses only its page.
	 */
	public static class PendingEntry {
		OverlayView overlay = null;
		int page = -1;
	}
	boolean firstLayout=true;
	protected ArrayList<BackEntry> backStack = new ArrayList<BackEntry>();
	ArrayList<PendingEntry> pageStack = new ArrayList<PendingEntry>();
	public PageContainer(Activity ac){
		super(ac);
		activity = ac;
		// Fills the shared static metrics that computeScale reads.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
	static public class ScaleInfo {
		public final static int MODE_FIT=1;
		public final static int MODE_FILL=2;
		private double scale = 0;
		public ScaleInfo(){
		
		}
		public ScaleInfo(double scale){
			this.scale = scale;
		}
		public double getScale() {
			return scale;
		}
		public void setScale(double scale) {
			this.scale = scale;
		}
		
	}
	/**
	 * Depth-first: children are scaled before the view itself. Each TextView with a positive text
	 * size has that size multiplied and set in pixels, so no density conversion is applied again;
	 * for example, 24px at scale 1.2 becomes 28.8px. A size of zero is left unchanged.
	 */
	public static void scaleViews(View v, float scale){
		try {
			Class<?> vg = Class.forName("android.view.ViewGroup");
			if(vg.isInstance(v)){
				ViewGroup vv = (ViewGroup)v;
				int count = vv.getChildCount();
				for(int a=0;a<count;a++){
					View fd = vv.getChildAt(a);
					scaleViews(fd,scale);
				}
			}
		}catch(ClassNotFoundException cnfe){
			
		}
		
		try {
			Class<?> vg = Class.forName("android.widget.TextView");
			if(vg.isInstance(v)){
				TextView tv = (TextView)v;
				String ts = tv.getText().toString();
				String ts2 = tv.getText().toString();
				float size = tv.getTextSize();
				float newsize=0;
				if(size > 0){
					newsize = size * scale;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,newsize);
				}
			}
		}catch(ClassNotFoundException cnfe){
			cnfe.printStackTrace();
		}
	}
	/**
	 * Both ScaleInfo objects receive the same factor, which is the usable short side in dp divided
	 * by 600, and the method always returns true.
	 */
	public static boolean computeScale(ScaleInfo horz, ScaleInfo vert){
		double width = metrics.widthPixels;
		double height = metrics.heightPixels;
		double one=1;
		// Swapping makes the result independent of orientation: width is always the short side.
		if(height < width){
			double mp = width;
			width = height;
			height = mp;
		}
		double hup = width * 16;
		// Example: 1080x1920 pixels gives 17280 / 1920 = 9.0, which is not above 10.65, so width
		// stays 1080; at density 3 that is 360dp, for a scale of 0.6. A 1200x1600 screen gives a
		// ratio of 12, so width becomes 1600 / 16 * 10 = 1000; at density 2 that is 500dp, for a
		// scale of about 0.833.
		double ratio = hup / height;
		
		if(ratio > 10.65){
			// screen is less elongated than 16:10.65, take a 16:10 width from the height
			width = height / 16 * 10;
		}
		// The int cast truncates the dp width before the division by 600.
		width = (int)((float)width / metrics.density);
		one=(float)width / 600;
		
		horz.setScale(one);
		vert.setScale(one);
		return true;
	}
	/**
	 * Children are processed before the view itself. A positive layout width or height is replaced
	 * by the view's current measured size times the scale, not by the old parameter value.
	 * MATCH_PARENT and WRAP_CONTENT are negative and so are never touched, and a view measured at
	 * zero keeps its value. Margins and AbsoluteLayout x/y are multiplied in place.
	 */
	public static void scaleLayout(View v, float scale){
		String ts = "";
		try {
			Class<?> vg = Class.forName("android.widget.TextView");
			if(vg.isInstance(v)){
				TextView tv = (TextView)v;
				ts = tv.getText().toString();
				if(ts.compareTo("空中線部")==0){
				}
			}
		}catch(ClassNotFoundException cnfe){
			
		}
		float w = v.getWidth();
		float h = v.getHeight();
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		float pl = 1;
		if(lp != null){
			pl = lp.width;
			pl = lp.height;
		}
		boolean applyPadding=false;
		
		try {
			Class<?> vg = Class.forName("android.view.ViewGroup");
			if(vg.isInstance(v)){
				ViewGroup vv = (ViewGroup)v;
				int count = vv.getChildCount();
				for(int a=0;a<count;a++){
					View fd = vv.getChildAt(a);
					scaleLayout(fd,scale);
				}
			}
		}catch(ClassNotFoundException cnfe){
			cnfe.printStackTrace();
			// If ViewGroup cannot be loaded, this view's own parameters and padding are left
			// unscaled.
			return;
		}
		// Without layout params, the method returns before margins and padding are scaled.
		if(lp == null) return;
		if(lp.width > 0){
			if(w != 0)
				lp.width = (int) (w * scale);
		}
		if(lp.height > 0){
			if(h != 0)
				lp.height = (int)(h * scale);
		}
		v.setLayoutParams(lp);
		try {
			Class<?> vg = Class.forName("android.view.ViewGroup$MarginLayoutParams");
			if(vg.isInstance(lp)){
				ViewGroup.MarginLayoutParams lpm = 
					(ViewGroup.MarginLayoutParams)v.getLayoutParams();
				if(lpm != null){
					lpm.leftMargin = (int) (lpm.leftMargin * scale);
					lpm.topMargin = (int) (lpm.topMargin * scale);
					lpm.rightMargin = (int) (lpm.rightMargin * scale);
					lpm.bottomMargin = (int) (lpm.bottomMargin * scale);
					v.setLayoutParams(lpm);
				}
			}
			vg = Class.forName("android.widget.AbsoluteLayout$LayoutParams");
			if(vg.isInstance(lp)){
				AbsoluteLayout.LayoutParams lpm = 
					(AbsoluteLayout.LayoutParams)v.getLayoutParams();				
				lpm.x = (int)(lpm.x * scale);
				lpm.y = (int)(lpm.y * scale);
				v.setLayoutParams(lpm);				
			}
			vg = Class.forName("android.widget.RadioButton");
			if(vg.isInstance(v)){
				applyPadding=true;
			}
			vg = Class.forName("android.widget.CheckBox");
			if(vg.isInstance(v)){
				applyPadding=true;
			}
		}catch(Throwable e){
		}

		// radio buttons and check boxes keep their padding
		if(!applyPadding){
			int left = (int)(v.getPaddingLeft() * scale);
			int top = (int)(v.getPaddingTop() * scale);
			int right = (int)(v.getPaddingRight() * scale);
			int bottom = (int)(v.getPaddingBottom() * scale);
			v.setPadding(left, top, right, bottom);
		}

	}

	public void setViewMode(ViewMode md){
		this.viewMode = md;
	}
	
	
	public boolean showPage(int page){
		return openPage(page,null);
	}
	
	/**
	 * Only PAGE_TAG acts here. With removeView false, only the reference is dropped, and the
	 * overlay stays a child so popPage can restore it. With true, it is hidden, removed and
	 * closed, and close runs its onClosed hook.
	 */
	public void clearPage(int newPage, boolean removeView){
		if(newPage == -1) return;
		if(newPage == PAGE_TAG || newPage == -1){
			if(this.currentOverlay != null){
				if(removeView){
					this.currentOverlay.setVisibility(View.INVISIBLE);
					this.removeView(this.currentOverlay);
					this.currentOverlay.close();
				}
				currentOverlay = null;
			}
		}
	}
	/**
	 * Any current overlay is removed and closed first, even when the requested page is not
	 * PAGE_TAG. In that case, false is returned and currentPage keeps its old value. A given ov
	 * that is not a TimedOverlayView throws ClassCastException, which is caught and also yields
	 * false.
	 */
	public boolean openPage(int newPage, OverlayView ov){
		try {

			clearPage(PAGE_TAG,true);
			if(newPage == PAGE_TAG){
				if(ov == null){
					currentOverlay = new TimedOverlayView(this.activity);
					currentOverlay.container = this;
					this.addView(currentOverlay,
						     new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				}else{
					// the given overlay is still a child, so it only becomes current again
					TimedOverlayView restored = (TimedOverlayView)ov;
					currentOverlay = restored;
				}
				// When ov is given, it replaces the overlay cleared above.
				this.currentPage = newPage;
				return true;
			}
		}catch(Throwable th){
		}
		return false;
	}
	public int getCurrentPage(){
		return this.currentPage;
	}
	
	
	/**
	 * Polls every 50ms until onLayout has cleared firstLayout; the page number travels as a boxed
	 * Integer payload.
	 */
	public void showPageDelayed(int page){
		// wait until the first layout has happened
		handler.postDelayed(new PayloadRunnable(page){
			@Override
			public void run(){
				if(!firstLayout){
					int cp = (Integer)this.payload;
					showPage(cp);
				}else{
					handler.postDelayed(this,50);
				}
					
			}
		},50);
	}
	public OverlayView getCurrentOverlay() {
		int page = this.getCurrentPage();
		if(page != PAGE_TAG) return null;
		return this.currentOverlay;
	}
	/**
	 * clearPage with false keeps the old overlay attached before openPage creates a fresh one.
	 * Because of that order, openPage's own clear finds no current overlay to remove.
	 */
	public void pushPage(int page){
		BackEntry be=new BackEntry();
		be.page = this.getCurrentPage();
		be.overlay = this.getCurrentOverlay();
		try {
			this.backStack.add(be);
		}catch(Exception ex){
			ex.toString();
		}
		clearPage(be.page,false);
		openPage(page,null);
	}
	
	public void pushPending(int page){
		PendingEntry be=new PendingEntry();
		be.page = this.getCurrentPage();
		this.pageStack.add(be);
		showPage(page);
		
		// Read after showPage, so the entry holds the newly shown overlay rather than the one that
		// was current when it was pushed.
		be.overlay = this.getCurrentOverlay();
	}
	/**
	 * The overlay's class name is the key, so overlays of one class share a single slot. If the
	 * current page is not PAGE_TAG, getCurrentOverlay returns null and this line throws.
	 */
	public void saveState(){
		String tag = this.getCurrentOverlay().getClass().getName();
		SparseArray<Parcelable> parcel =new SparseArray<Parcelable> ();
		this.saveHierarchyState(parcel);
		savedStates.put(tag, parcel);
	}
	
	public boolean restoreState() {
		String tag = this.getCurrentOverlay().getClass().getName();
		SparseArray<Parcelable> parcel = savedStates.get(tag);
		if(parcel == null) return false;
		this.restoreHierarchyState(parcel);
		return true;
	}
	
	public int getSavedPage(){return this.savedPage;}
	public void resetSavedPage(){ 
		this.savedPage=-1;}

	public ViewMode getViewMode(){
		return viewMode;
	}
	
	/**
	 * The entry is removed before openPage, so the stack shrinks even when openPage returns false.
	 */
	public void popPage(){
		int size = this.backStack.size();
		if(size == 0) return;
		int page = backStack.get(size-1).page;
		OverlayView overlay=   backStack.get(size-1).overlay;

		backStack.remove(size-1);
		openPage(page,overlay);
	}
	public BackEntry peekPage(){
		if(this.backStack.size() > 0){
			return backStack.get(backStack.size()-1);
		}else{
			return null;
		}
	}
	public boolean goBack(){
		BackEntry entry = this.peekPage();
		if(entry != null){
			this.popPage();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Delegates to the overlay's onCancel. Returns 0 when no overlay page is current.
	 */
	public int getCancelResult(){
		OverlayView ov = this.getCurrentOverlay();
		if(ov != null){
			return ov.onCancel();
		}else{
			return 0;
		}
	}
	
	public void popPending(){
		int size = this.pageStack.size();
		if(size == 0) return;
		int page = pageStack.get(size-1).page;
		pageStack.remove(size-1);
		showPage(page);
	}
	public PendingEntry peekPending(){
		if(this.pageStack.size() > 0){
			return pageStack.get(pageStack.size()-1);
		}else{
			return null;
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		
		// Clearing this on the first pass is what lets showPageDelayed stop polling.
		if(firstLayout){
			firstLayout = false;
		}
		// laidOut becomes true only in a later message, after the layout pass that posted it.
		handler.post(new PayloadRunnable(this){
			@Override
			public void run(){
				laidOut=true;
			}
		});

	}

	public boolean goForward() {
		PendingEntry entry = this.peekPending();
		if(entry != null){
			popPending();
			return true;
		}else{
			return false;
		}
	}
	public int getStackSize(){
		return backStack.size();
	}
}
