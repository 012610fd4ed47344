/*
 * Hosts a full-screen camera screen. onCreate reads a lat/lon string from the launching intent and
 * collects device info, then after one second builds a camera container with an overlay view
 * stacked on top. Static fields hold the state it shares with the overlay: the chosen picture
 * size, the preview marker layout, the saved JPEG path and the key-value store. A request-code
 * registry maps codes to callbacks, plus optional bundles or objects, and onActivityResult
 * dispatches to them. saveExifPhoto passes a temporary JPEG and an output path to
 * ExifEditor.writeFile with date, focal length and optional GPS data, and finish returns the saved
 * path to the caller.
 */
package norririo.maruta.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import norririo.maruta.camera.model.DataRecord;
import norririo.maruta.camera.model.EndianDouble;
import norririo.maruta.camera.model.FlagHolder;
import norririo.maruta.camera.ui.DialogHelper;
import norririo.maruta.camera.util.CommonUtils;
import norririo.maruta.camera.util.ContextKeyValueStore;
import norririo.maruta.camera.util.GeoUtil;
import norririo.maruta.camera.util.TimeStamp;
import norririo.maruta.exif.jpeg.io.ExifEditor;
import norririo.maruta.exif.jpeg.io.ExifRecord;

public class CameraActivity extends Activity implements View.OnClickListener {

	/**
	 * Shown in the device-info dialog opened from the options menu.
	 */
	public static String version = "ver. 2018/05/09";
	
	/**
	 * The prefs store is loaded from this name in initViews and saved under it in clearInnerData.
	 */
	static final String innerDataFileName = "innerdata.bin";
    /**
     * Extras gathered here are returned by finish, which adds "version" and "saved_jpegfile"
     * first; resetState then swaps in a fresh intent.
     */
    public static Intent resultIntent = new Intent();
    /**
     * Returned to the caller as "saved_jpegfile"; resetState sets it back to empty.
     */
    public static String savedJpegFile = "";
    /**
     * The overlay's onDraw draws one circle per entry in its markers list; onCreate clears it and
     * setPictureSize sets its target.
     */
    public static MarkerLayout previewState = new MarkerLayout();
    /**
     * Both stay at -1 until the overlay's showPictureSize stores the size selected on its seek
     * bar.
     */
    public static  int picWidth= -1;
    public static  int picHeight = -1;
    /**
     * Set in onCreate from the "indata_LatLonString" extra, so it is null when the caller sends
     * none.
     */
    public static String latLonString = null;
    /**
     * Fetched once, and only on API 21 or later; it stays null on older devices.
     */
    public static MediaProjectionManager projectionManager = null;
    /**
     * Used for the delayed UI tasks and also as the lock around the request-code maps.
     */
    public static Handler uiHandler = new Handler();
    static  ContextKeyValueStore prefs = new ContextKeyValueStore();

    public CameraActivity self = this;
    public CameraContainer cameraView = null;
    public CameraOverlayView overlayView = null;
    /**
     * Kept so onDestroy can cancel the delayed initViews if the activity goes away within the
     * first second.
     */
    private Runnable pendingInit = null;



    /**
     * Writes the current prefs store to innerDataFileName; the overlay calls it after each stored
     * change so the change reaches the file.
     */
    public static void clearInnerData(){
        final String fil =  CameraActivity.innerDataFileName;
        {
		   CameraActivity.prefs.save(fil);
		};
    }
	
    /**
     * Static fields outlive this instance, so finish calls this after setting the result to keep
     * values from reaching the next launch.
     */
    private void resetState(){
        resultIntent = new Intent();
        new MarkerLayout();
        picWidth= -1;
        picHeight = -1;
        savedJpegFile = "";
    }

    /**
     * Runs one second after onCreate. Prefs must be loaded before the overlay is built, because
     * its constructor reads the stored pixel level and simulate-mode flag.
     */
    private void initViews(){
        prefs.init(this);
        prefs.load(CameraActivity.innerDataFileName);

        cameraView = new CameraContainer(this);
        overlayView = new CameraOverlayView(this);

        {
            // 最初にカメラを一度開いて閉じます。
            try{
                // Any exception is swallowed so that a busy or missing camera does not stop the
                // views from being set up.
                Camera cam = Camera.open();
                if(cam != null){
                    cam.release();
                }
            }catch(Exception e){
            };
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The camera container becomes the content view; the overlay is added after it so it
        // covers the preview.
        setContentView(cameraView, layoutParams);

        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(overlayView, layoutParams);

        cameraView.bringToFront();
        cameraView.setVisibility(View.VISIBLE);

        // Raised last so the overlay stays above the camera view and receives taps first.
        overlayView.bringToFront();
        overlayView.setVisibility(View.VISIBLE);
    }

	
	// ---------------------------------------------------------------------
	// 以下、カメラアプリ用コード
	
	public interface ResultCallback{
		/**
		 * instance is the object registered through registerObjectCallback, or null for the other
		 * two register methods.
		 */
		void onResult(int requestCode, int resultCode, Intent intent, Object instance);
	}
	
	/**
	 * Static and shared by every instance; it is incremented before use, so the first code handed
	 * out is 1, and it is never reset.
	 */
	protected static int requestCounter  = 0;
	/**
	 * All three maps are keyed by request code; every register call fills pendingCallbacks, the
	 * other two only through their own register method.
	 */
	protected HashMap<Integer, ResultCallback> pendingCallbacks = new HashMap<Integer, ResultCallback>();
	protected HashMap<Integer, Bundle> pendingBundles = new HashMap<Integer, Bundle>();
	protected HashMap<Integer, Object> pendingObjects = new HashMap<Integer, Object>();
	
	/**
	 * The returned code is meant for startActivityForResult; the bundle comes back inside the
	 * result intent under "INNERBUNDLE".
	 */
	public int registerBundleCallback(Bundle extra, ResultCallback rcb){
		synchronized(CameraActivity.uiHandler){
			requestCounter++;
			pendingCallbacks.put(requestCounter,  rcb);
			pendingBundles.put(requestCounter, extra);
			return requestCounter;
		}
	}
	
	public int registerObjectCallback(Object instance, ResultCallback rcb){
		synchronized(CameraActivity.uiHandler){
			requestCounter++;
			pendingCallbacks.put(requestCounter,  rcb);
			pendingObjects.put(requestCounter, instance);
			return requestCounter;
		}		
	}
	
	// activityResultの時に呼び出されるようにコールバックを登録する
	public int registerCallback(ResultCallback rcb){
		synchronized(CameraActivity.uiHandler){
			requestCounter++;
			pendingCallbacks.put(requestCounter,  rcb);
			return requestCounter;
		}
	}
			
	/*
	 * dcim/woodpic フォルダを用意し、その下に時刻名の保存先パスを作成して返す。
	 * 失敗時は空文字を返し、成功時のみフラグをtrueにする。
	 */
	public String createOutputPath(FlagHolder old){
		// The result has no file extension. With a card path ending in a separator it reads like
		// that path plus "dcim/woodpic/" and a compact timestamp.
		String out = "";
		
		old.setFlag( false );

		String sdcard = CommonUtils.getSdcardPath();
		File outDir = new File(sdcard + "dcim");
					
		if(!outDir.exists() ) {
			// mkdir makes one level only, which is why dcim is ensured before woodpic.
			if ( outDir.mkdir() == false ) {
				return ( out );
			}
		}else if ( !outDir.isDirectory() ) {
			return ( out );
		}
		
		outDir = new File( outDir.toString() + "/woodpic" );
		
		if(!outDir.exists() ) {
			if ( outDir.mkdir() == false ) {
				return ( out );
			}
		}
		else if ( !outDir.isDirectory() ) {
			return ( out );
		}
		
		out = outDir + "/" + TimeStamp.now().toCompactString();

		old.setFlag( true );
		return	out;
	}

    /**
     * overlayView is null until initViews runs, so before that only the marker layout receives the
     * point.
     */
    public void setPictureSize(int x, int y){
        if(overlayView != null){
            overlayView.setTouchPoint(x, y);
        }

        CameraActivity.previewState.setTarget(x, y);
    }

	// 常にtrueを返す。
	public boolean shouldHandle(int requestCode){
		return true;
	}

	// 自分の発行したコードだった場合、コールバックメソッドを呼び出す。
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		boolean ok = false;
		
		// The callback below runs while this lock is still held.
		synchronized(CameraActivity.uiHandler){
			ResultCallback rcb = null;
			Object instance = null;
			Bundle extra = null;
			
			try{
				rcb = pendingCallbacks.get(requestCode);
				extra = pendingBundles.get(requestCode);
				instance = pendingObjects.get(requestCode);
			}catch(Throwable ex){}
			
			// Unknown codes return false and leave every map untouched.
			if(rcb == null) return(ok);
			// Removing the entry means each code dispatches at most once.
			pendingCallbacks.remove(requestCode);
			if(extra != null){
				// When the caller returned no intent, a new one is made so the registered bundle
				// can still be delivered.
				if(data == null) data = new Intent();
				data.putExtra("INNERBUNDLE", extra);
				pendingBundles.remove(requestCode);
			}
			
			// コールバックメソッドを呼び出す。
			rcb.onResult(requestCode, resultCode, data, instance);
		}
		ok = true;
		return(ok);
	}

    /**
     * Returns false only when the temp file is missing or something throws; an Exif write failure
     * shows a toast yet still returns true. The parameter hides the static field of the same name.
     */
    public boolean saveExifPhoto(String tempPath, String jpegPath, String latLonString){

        DataRecord gp = null;

        try{
            if(latLonString != null){
                gp = GeoUtil.parsePair( latLonString , null);
            }

            File inFile = new File(tempPath);
            if(!inFile.exists()){
                return false;
            }

            ExifEditor ed = new ExifEditor();
            // 焦点距離を取得します。
            EndianDouble focusLength = new EndianDouble();
            try{
                // Read errors are ignored; a zero value afterwards triggers the toast below and is
                // written as the focal length.
                ed.readFocalLength(tempPath, focusLength);
            }catch(Throwable tx){}

            if(focusLength.getValue() == 0) {
                Toast.makeText(this, "Exifに焦点距離がありません", Toast.LENGTH_SHORT).show();
            }

            ExifRecord er = new ExifRecord();

            TimeStamp now = ExifEditor.currentDate();
            er.timestamp.year = now.year;
            er.timestamp.month = now.month;
            er.timestamp.day = now.day;
            er.timestamp.hour = now.hour;
            er.timestamp.minute = now.minute;
            er.timestamp.second = now.second;

            // These fields get Double.MAX_VALUE rather than measured data; only the date, focal
            // length and position come from real values.
            er.distanceLimit = Double.MAX_VALUE;
            er.focalLength = focusLength.getValue();
            er.gps.speed = Double.MAX_VALUE;
            er.gps.imgDirection = Double.MAX_VALUE;
            er.gps.dop = Double.MAX_VALUE;
            er.gps.destBearing = Double.MAX_VALUE;

            if(gp != null){
                // parsePair's record holds the latitude sign, degrees, minutes and seconds in
                // tag, left, top and scaleX. Longitude sits in alignment, startX, startY and
                // offsetX, and offsetY holds the altitude adjustment.
                er.gps.position.latDegrees = gp.left;
                er.gps.position.latMinutes = gp.top;
                er.gps.position.latSeconds = gp.scaleX;
                er.gps.position.latRef = gp.tag;

                er.gps.position.lonDegrees = gp.startX;
                er.gps.position.lonMinutes = gp.startY;
                er.gps.position.lonSeconds = gp.offsetX;
                er.gps.position.lonRef = gp.alignment;

                er.gps.position.valid = true;
                // Altitude is always written as 0, with only the adjustment taken from the parsed
                // record.
                er.gps.altitude = 0;
                er.gps.altitudeAdjust = gp.offsetY;
            }

            // A return of 1 counts as success; any other value shows the error toast.
            int wret = ed.writeFile(er, tempPath, jpegPath);
            if(wret != 1){
                Toast.makeText(this, "Exif追加エラー", Toast.LENGTH_SHORT).show();
            }

            return true;
        }catch(Throwable tx){
            return false;
        }
    }

    // メディアスキャナーにメッセージを出力し、ギャラリーに画像を登録します。
    public void notifyMediaScanner(){
        // Broadcasts only on API 15 or lower; newer devices return without doing anything.
        if(DeviceInfo.sdkVersion > 15){ return; }
        try{
            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));     sendBroadcast(intent);
        }catch(Throwable tx){}
    }

    // オーバーレイの表示制御をします。
	public void setOverlayVisibility(int mode){
		// Does nothing before initViews has built the overlay, and raises and redraws it only when
		// it is made visible.
		if(overlayView != null){
			overlayView.setVisibility(mode);
			if(mode == View.VISIBLE){
				overlayView.bringToFront();
				overlayView.invalidate();
			}
		}
	}

    /**
     * Bypasses this class's finish, so no result intent is set and the static state is not reset.
     */
    public void finishActivityDirect(){
        super.finish();
    }

    // カメラプレビューを再起動します
    public void restartPreview(){
        cameraView.reloadCameraView();
    }

    /**
     * Triggers the shot itself through the inner camera view's takePicture and returns its result;
     * false when that inner view is absent. The overlay's shutter button shows an error toast on
     * false.
     */
    public boolean isCameraReady(){
        boolean result = false;
        if(cameraView.cameraView != null){
           result =  cameraView.cameraView.takePicture();
        }
        return result ;
    }

    /**
     * Must be called after initViews, since overlayView is null before that.
     */
    public int getPixelValue(){
        return overlayView.getPixelValue();
    }


	@Override public void onClick(View view){
		
	}

	// ------------------------------------------------------------------------
	@Override protected void onStart()	{
		super.onStart();
	}
	@Override protected void onStop() {
		super.onStop();
	}
	@Override protected void onResume() {
		super.onResume();
	}
	@Override protected void onRestart() {
		super.onRestart();
	};
	@Override protected void onPause()	{
		super.onPause();
	}
	@Override protected void	onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override protected void	onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The boolean result is not used.
        if(handleActivityResult(requestCode, resultCode, data)){
        }
    }

    @Override public void finish(){
        CommonUtils.releaseTone();

        // getExtras returns null when the intent has no extras yet, hence the fresh Bundle.
        Bundle extra = resultIntent.getExtras();
        if(extra == null){ extra = new Bundle(); }
        extra.putString("version", "100-AA01");
        extra.putString("saved_jpegfile", savedJpegFile);
        resultIntent.putExtras(extra);

        // The result is set before resetState, which replaces resultIntent and empties
        // savedJpegFile.
        this.setResult(RESULT_OK, resultIntent);
        resetState();
        super.finish();
    }

    @Override public void	onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Runnable runnable;

        latLonString = getIntent().getStringExtra("indata_LatLonString");

        setTheme(android.R.style.Theme_Light_NoTitleBar);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears markers left from an earlier launch, since previewState is static.
        previewState.clear();

        DeviceInfo.collectDeviceInfo(this);

        if(projectionManager == null && DeviceInfo.sdkVersion >= 21){
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);;
        }

        runnable = new Runnable() {
            public void run() {
                initViews();
            }
        };
        pendingInit = runnable;
        // View setup waits one second; onDestroy cancels it through pendingInit.
        CameraActivity.uiHandler.postDelayed(runnable, 1000L);
    }

    @Override protected void onDestroy(){
        if(pendingInit != null){
            CameraActivity.uiHandler.removeCallbacks(pendingInit);
            pendingInit = null;
        }
        notifyMediaScanner();
        super.onDestroy();
    }

	// メニュー処理

	@Override
	public boolean onPrepareOptionsMenu( Menu pMenu ){
		boolean ok = false;
		
	    pMenu.clear();
	    // Group 1, item 2, order 4 are exactly the values onOptionsItemSelected tests for the info
	    // dialog.
	    pMenu.add(1 ,2 ,4 ,"端末名");
		
		ok = super.onCreateOptionsMenu( pMenu );
		return	ok;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem pItem ){
		System.gc();

        int groupId = pItem.getGroupId();
        int itemId = pItem.getItemId();
        int order = pItem.getOrder();

        if(groupId == 1){
            if(itemId == 2){
                if(order == 4){
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    int width = dm.widthPixels;
                    int height = dm.heightPixels;

                    int dmwidth = DeviceInfo.displayMetrics.widthPixels;
                    int dmheight = DeviceInfo.displayMetrics.heightPixels;
                    // Shows the device model, the current window size in pixels and the version
                    // string.
                    String msg = String.format("[%s]-(%d,%d)\n%s", Build.MODEL, width , height , version);
                    DialogHelper.showMessage(this, "情報", msg);

                    return  (super.onOptionsItemSelected(pItem));
                }
            }
        }

        pItem.getGroupId();
        pItem.getGroupId();
        pItem.getGroupId();
        if(pItem.getGroupId() == 3){ int it = pItem.getItemId(); }
        if(pItem.getGroupId() == 4){ int it = pItem.getItemId(); }

        return  super.onOptionsItemSelected(pItem);
	}
}
