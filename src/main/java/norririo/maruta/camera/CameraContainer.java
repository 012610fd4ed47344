/*
 * Hosts the camera preview in a full-screen layout and draws its own text on top. addCameraView
 * creates a CameraView and sizes it to the aspect ratio of the picture (CameraActivity.picWidth by
 * picHeight), fitted inside the display size from DeviceInfo. removeCameraView stops that view's
 * preview, detaches it and resets cameraView to null, and reloadCameraView runs the two in that
 * order. setVisibility forwards the container's visibility to the preview of whatever view
 * cameraView holds.
 */
package norririo.maruta.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.Toast;

import norririo.maruta.camera.util.GeoUtil;

public class CameraContainer extends LinearLayout {

	private static final String TAG = "ARView";

	CameraActivity activity;
	public CameraView cameraView = null;

	private boolean placeholderShown = false;

	public boolean needsLayout = true;

	/**
	 * The context must be a CameraActivity; the cast runs before the try block, so any other
	 * context throws ClassCastException out of the constructor.
	 */
	public CameraContainer(Context context) {
		super(context);

		activity = (CameraActivity) context;

		try {
			// A LinearLayout does not call onDraw by default, as a ViewGroup, so this flag is
			// needed for the "NotCamera" text to appear.
			this.setWillNotDraw(false);

			int w = getWidth();
			int h = getHeight();

			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			this.setWillNotDraw(false);
		}
		catch (Throwable e) {
		}
	}

    /**
     * Fills a bitmap the size of the view with white when id is 1 and with black for any other id,
     * then draws it at the given Paint alpha (0 to 255). Before layout the width or height is 0,
     * and Bitmap.createBitmap then throws.
     */
    protected void drawPlaceholder(Canvas canvas, int alpha, int id) {
		int w = getWidth();
		int h = getHeight();

		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bm);

		int color = Color.BLACK;
		if (id == 1) { //真っ白
			color = Color.WHITE;
		}

		c.drawColor(color);

		Paint paint = new Paint();

        paint.setAlpha(alpha);

		canvas.drawBitmap(bm, 0, 0, paint);
	}

	void addCameraView() {
		try {

			cameraView = new CameraView(activity);
			cameraView.parent = this;

			LinearLayout.LayoutParams params;

			double pw = CameraActivity.picWidth;
			double ph = CameraActivity.picHeight;
			
            double w = DeviceInfo.displayMetrics.widthPixels;
            double h = DeviceInfo.displayMetrics.heightPixels;
            
            // A zero picture dimension would divide by zero in the ratio below, so a toast is
            // shown and no view is added.
            if (GeoUtil.nearlyEqual(pw, 0.0) || GeoUtil.nearlyEqual(ph, 0.0)) {
            	Toast.makeText(activity, "camera error", Toast.LENGTH_SHORT).show();
            	return;
            }

			// 撮影画像の縦横比を保ったまま画面に収める
			if (pw/ph > w/h) {
            	// The picture is wider than the screen, so the full width is kept. Example: a 4000
            	// by 3000 picture on a 1080 by 1920 screen gives 1.33 > 0.56, so h = 1080 / 1.33 =
            	// 810 and the view is 1080 by 810.
            	h = (int)(w/(pw/ph));
            }
            else {
            	// The picture is narrower, so the full height is kept. Example: a 1000 by 2000
            	// picture (0.5) on 1080 by 1920 (0.5625) gives w = 1920 * 0.5 = 960.
            	w = (int)(h*(pw/ph));
            }
            params = new LinearLayout.LayoutParams((int)w, (int)h);

            addView(cameraView, params);
			

		}
		catch (Throwable e) {

		}
	}

	/**
	 * Stops the preview through setPreviewVisible before removing the view; it does nothing when
	 * no view is set.
	 */
	void removeCameraView() {
		try {
			if (cameraView != null) {
				cameraView.setPreviewVisible(false);

				removeView(cameraView);
				cameraView = null;
			}

		}
		catch (Throwable e) {

		}
	}
	
    /**
     * Always builds a fresh CameraView, whose new surface opens the camera again in
     * surfaceCreated.
     */
    public void reloadCameraView(){
    	removeCameraView();
    	addCameraView();
    }

	@Override
	public void onDraw(Canvas canvas) {

		Paint p0 = new Paint();
        p0.setColor(Color.rgb(255,0,155));
        p0.setStrokeWidth(3);

        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.rgb(200,0,0));
        p.setAntiAlias(true);
        p.setTextSize(DeviceInfo.getScaledFloat(100.0f));

        // The text position and size go through DeviceInfo.getScaledFloat, so they follow the
        // device scale.
        canvas.drawText("NotCamera", DeviceInfo.getScaledFloat(55.0f), DeviceInfo.getScaledFloat(188.0f), p);

	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            int w = getWidth();
            int h = getHeight();

            // needsLayout is a one-shot flag. Only the first layout with changed bounds posts to
            // CameraActivity.uiHandler, and later layouts post nothing unless the flag is set true
            // again.
            if (needsLayout) {
                needsLayout = false;

                CameraActivity.uiHandler.post(new Runnable() {

                    public void run() {
                    }
                });
            }


        }

    }

    /**
     * 4 is View.INVISIBLE. Only that value stops the preview, so View.GONE (8) still counts as
     * visible and starts it.
     */
    @Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (cameraView != null) {
			cameraView.setPreviewVisible(4 != visibility);
		}
	}
}
