/*
 * Owns the hardware camera for the life of its surface: surfaceCreated opens and configures it,
 * and surfaceDestroyed releases it. A tap runs autofocus, a touch-down passes its coordinates to
 * activity.setPictureSize, and takePicture saves a JPEG and asks the user to confirm or discard
 * it. A long press launches a MediaProjection screen capture whose image feeds
 * CameraActivity.previewState. previewPaused and previewCallback together decide when a preview
 * callback is installed, so setPreviewCallback may be called before or after the camera opens.
 */
package norririo.maruta.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;

import norririo.maruta.camera.model.FlagHolder;
import norririo.maruta.camera.ui.DialogHelper;
import norririo.maruta.camera.ui.ResultCallback;
import norririo.maruta.camera.util.CommonUtils;
import norririo.maruta.camera.util.PairTask;
import norririo.maruta.camera.util.TimeStamp;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = "CamView";

	/**
	 * Null until surfaceCreated succeeds, and again after a failed open or surfaceDestroyed.
	 */
	public Camera camera;
	CameraContainer parent;

	/**
	 * True until the camera opens, then true again on a failed open or on surface destruction;
	 * restorePreviewCallback installs the callback only while this is false.
	 */
	private boolean previewPaused = true;
	private Camera.PreviewCallback previewCallback = null;
	
	CameraActivity activity = null;

	private SurfaceHolder holder;
	
	GestureDetector gestureDetector = null;
	
    int counter = 0;
	

	/**
	 * The context must be a CameraActivity, or the cast throws.
	 */
	CameraView(Activity context) {
		super(context);
		activity = (CameraActivity) context;
		
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers were required for camera preview on old Android releases; newer releases
		// ignore the setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		Log.e(TAG, "CamView created");

		setOnClickListener(this);
		setOnLongClickListener(this);
		
        setOnTouchListener(new OnTouchListener() {

        	@Override
        	public boolean onTouch(View v, MotionEvent event) {

            	// Only ACTION_DOWN is used. Returning false lets the event reach the view's own
            	// handling, so click and long-click still fire.
            	if(event.getAction() == MotionEvent.ACTION_DOWN){
            		activity.setPictureSize((int)event.getX(),(int)event.getY());
            	}

        		return false;
        	}
                 });
	}

	/**
	 * The builder is emptied first, so on any failure it holds nothing and the method returns
	 * false. On success it holds the written path.
	 */
	private boolean saveCapture(byte[] data, StringBuilder refFileName) {

		refFileName.setLength(0);

		try {
			String fpath = activity.createOutputPath(new FlagHolder());
			// An empty base path from createOutputPath means no file can be written.
			if (fpath.compareTo("") == 0) return false;

			String targetFileJpg = fpath + ".jpg";
			FileOutputStream fos = new FileOutputStream(targetFileJpg);
			fos.write(data);
			fos.close();
			CommonUtils.scanMediaFile(activity, targetFileJpg);

			refFileName.append(targetFileJpg);

			return true;

		}
		catch (Throwable e) {
			return false;
		}

	}

	/**
	 * Installs the stored callback only when the camera, the callback and an unpaused preview are
	 * all present. It is called from both setPreviewCallback and surfaceCreated, so the callback
	 * arrives whichever of the two happens last.
	 */
	private void restorePreviewCallback() {
		if (camera == null) return;
		if (previewCallback == null) return;

		if (!previewPaused) camera.setPreviewCallback(previewCallback);
	}
	
	/**
	 * 0 is View.VISIBLE and 4 is View.INVISIBLE; the view's visibility changes even when no camera
	 * is open.
	 */
	public void setPreviewVisible(boolean visible) {
		setVisibility(visible ? 0 : 4);
		if(null == camera){
			return;
		}
		if(visible){
			camera.startPreview();
		}else{
			camera.stopPreview();
		}
	}

	/**
	 * Returns true as soon as the request is issued; saving and confirming happen later in
	 * onPictureTaken. Only the JPEG callback is given, with no shutter or raw callback.
	 */
	public boolean takePicture() {

		if (camera != null) {
			camera.takePicture(
				null,
				null,
				new Camera.PictureCallback() {
					
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						
						// Cleared only when both the file save and saveExifPhoto succeed, so a
						// failure in either step, or an exception, shows the error toast.
						boolean errorFlag = true;
						try {

							StringBuilder sb = new StringBuilder();

							if (saveCapture(data, sb)) {
                                String fileName = sb.toString();
                                //メソッドの成功可否でフラグを変えてエラーメッセージを表示するようにする。
								if(activity.saveExifPhoto(fileName, sb.toString(), CameraActivity.latLonString)){
									
									errorFlag = false;
									// Confirming stores the path in CameraActivity.savedJpegFile,
									// scans it and finishes the activity; cancelling, or null
									// params, deletes the file.
									DialogHelper.showChoice(activity, "確認", "この画像の確定でよろしいですか？", "はい", "キャンセル",
											new ResultCallback.EmptyCallback(fileName) {
										@Override
										public void onResult(Bundle params, boolean canceled) {
											boolean result = false;
											if(null != params){
												result = params.getBoolean("result");
											}
											if(result){
												CameraActivity.savedJpegFile =
													(String)target;
												CommonUtils.scanMediaFile(activity,
														(String)target);
												activity.finish();
											}else{
												CommonUtils.deleteFile((String)target);
											}
										}
									});
									
								}
							}

		        			// The camera stops its preview after taking a picture, so it is
		        			// restarted here even when saving failed. Here camera is the callback
		        			// parameter, not the field.
		        			camera.startPreview();

		        		} catch(Exception e) {
		        			e.printStackTrace();
		        			errorFlag = true;
		        		}

						if (errorFlag) {
							Toast.makeText(activity, "エラーが発生しました" ,Toast.LENGTH_SHORT).show();
		    			}
					}

				});
			return true;
		}
		return false;
	}

	public boolean isPreviewPaused() {
		return previewPaused;
	}


	/**
	 * Errors from autofocus, including a null camera, are swallowed.
	 */
	@Override
	public void onClick(View v) {
		
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
				}
			});
		}
		catch (Throwable e) {

		}
		
	}


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

	/**
	 * The overlay is hidden first so that it stays out of the screen capture.
	 */
	@Override
	public boolean onLongClick(View v) {
		//キャプチャモード
		activity.setOverlayVisibility(View.INVISIBLE);
		// Without a projection manager, a tone plays and the UI thread sleeps one second before
		// the overlay returns; returning true consumes the long press.
		if(null == CameraActivity.projectionManager){
			try{
				CommonUtils.playTone(1);
				Thread.sleep(1000);
				activity.setOverlayVisibility(View.VISIBLE);
			}catch(Throwable t){
				
			}
			return true;
		}
		// The request code from registerCallback ties the result of the permission intent to the
		// callback below.
		CommonUtils.playTone(2);
		Intent captureIntent = CameraActivity.projectionManager.createScreenCaptureIntent();
		int rCode = activity.registerCallback(new CameraActivity.ResultCallback() {
			
			@Override
			public void onResult(int requestCode, int resultCode, Intent data,
					Object target) {
				// On a denied or cancelled permission, only the overlay is restored.
				if(resultCode != Activity.RESULT_OK){
					activity.setOverlayVisibility(View.VISIBLE);
					return;
				}
				// PairTask carries resultCode and data as first and second, and the task runs on
				// uiHandler after 10 ms.
				CameraActivity.uiHandler.postDelayed(new PairTask(resultCode, data) {
					
					@Override
					public void run() {
						try{
							int code = (Integer) first;
							Intent intent = (Intent)second;
							
							MediaProjection projection = CameraActivity.projectionManager.getMediaProjection(code, intent);
							
							ScreenCapturer task = new ScreenCapturer();
							// The virtual display takes the size DeviceInfo.screenWidth by
							// screenHeight.
							boolean result = task.startCapture(activity, projection, false, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
							if(!result){
								Toast.makeText(activity, "capture error", Toast.LENGTH_LONG).show();
								return;
							}
							int pixels[] = new int[2];
							// The file is the sdcard path, then "capt", then the timestamp, then
							// ".jpg".
							String targetFileJpg = TimeStamp.nowFileStamp() + ".jpg";
							targetFileJpg = CommonUtils.getSdcardPath() + "capt" + targetFileJpg;
							
							// Resets the timing fields before captureToFile sets them.
							task.captureStartNanos = task.captureEndNanos = 0;
							
							if(task.captureToFile(targetFileJpg, activity, pixels)){

								String.format("[%d * %d]", pixels[0], pixels[1]);
								
								// With the simulate preference set, markers are centered without
								// reading the image. Otherwise previewState is prepared from the
								// file and the pixel value, and the file is then deleted. The
								// overlay is made visible again only after a successful capture.
								if(CameraActivity.prefs.getBoolean("シミュレートモード")){
									CameraActivity.previewState.centerMarkers();
								}else{
									int s = activity.getPixelValue();
									CameraActivity.previewState.prepare(targetFileJpg, s);
									CommonUtils.deleteFile(targetFileJpg);
								}
								activity.setOverlayVisibility(View.VISIBLE);
							}
						}catch(Throwable t){
						}
						
					}
				}, 10L);
			}
		});
		activity.startActivityForResult(captureIntent, rCode);
		return false;
				
	}

	/**
	 * Stores the callback even when no camera is open; it is installed once
	 * restorePreviewCallback's conditions hold.
	 */
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		Log.e(TAG, "Camera: setPreviewCallback");
		previewCallback = callback;
		restorePreviewCallback();
	}

	/**
	 * When a camera is open, the preview is stopped and restarted around reading the parameters,
	 * and no setting is changed. Nothing happens when the camera is null.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();

		if (camera != null) {

			Camera.Parameters cp = camera.getParameters();

			getLayoutParams();

            int pw = cp.getPreviewSize().width;
            int ph = cp.getPreviewSize().height;

			camera.startPreview();
		}
	}

	/**
	 * Camera.open() opens the first back-facing camera. If opening, setting the sizes or attaching
	 * the display fails, the camera is released and left null, and the preview stays paused.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			previewPaused = false;

			camera.setPreviewDisplay(holder);
			Camera.Parameters params = camera.getParameters();

			params.getPreviewSize();

			// setParameters throws if the device does not support these preview or picture sizes,
			// and that sends control into the catch block.
			params.setPreviewSize(DeviceInfo.previewWidth, DeviceInfo.previewHeight);
			
			params.setPictureSize(CameraActivity.picWidth, CameraActivity.picHeight);
			camera.setParameters(params);
			restorePreviewCallback();
			
			Log.e(TAG, "Camera surface created");


		} catch (Exception e) {
			// Releases a camera that opened but failed to configure, so the device is not left
			// held.
			previewPaused = true;
			Log.e(TAG, "Camera surface destroyed");
			if (null != camera) {
				camera.release();
			}
			camera = null;
		}


	}

	/**
	 * Marks the preview paused so that a later setPreviewCallback does not install onto a released
	 * camera.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewPaused = true;

		Log.e(TAG, "Camera surface destroyed");
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no preview frame is
			// delivered to it after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		camera = null;
	}
}
