/*
 * Keeps device identity and screen metrics in static fields, filled by initFromActivity and read
 * afterwards through static getters. The dp/px conversions and scaleByRatio read displayMetrics,
 * which initFromActivity fills as its last step. initRatios returns false until a model string has
 * been set.
 */
package norririo.maruta;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import norririo.maruta.base.FileUtil;
import norririo.maruta.base.primitiv.EndianDouble;

public class DeviceScreen {
	public static String serialId				= "";

	static String paddedSerial					= "";
	static boolean smallScreen					= false;
	
	static boolean compactScreen				= false;
	static int layoutMode;
	static boolean shortHeight					= false;
	
	static boolean narrowWidth					= false;
	
	public static DisplayMetrics displayMetrics	= new DisplayMetrics();
	
	public static String model					= "";
	public static int sdkVersion;
	public static boolean hasCamera				= false;
	
	public DeviceScreen() {
		
	}
	
	// レイアウト調整用
	public static int dpToPxInt(int dp) {
		int retVal = 0;
		
		// Truncates toward zero, e.g. 10 dp at density 1.5 gives 15 px, and 3 dp gives 4 px from
		// 4.5.
		retVal = (int)(dp * displayMetrics.density);
		
		return retVal;
	}
	
	public static float dpToPx(float dp) {
		float retVal = 0.0f;
		
		retVal = (dp * displayMetrics.density);
		
		return retVal;
	}
	
	public static int pxToDpInt(int px) {
		int retVal = 0;
		retVal = (int)(px / displayMetrics.density);
		return retVal;
	}
	
	public static float pxToDp(float px) {
		float retVal = 0.0f;
		retVal = (float)(px / displayMetrics.density);
		return retVal;
	}
	
	public static void initFromActivity(Activity activity) {
		// The secure Android ID is stored left-padded with zeros to 16 characters; the serial
		// below is formatted separately by setSerialId.
		setPaddedSerial(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		
		setModel(Build.MODEL);
		
		sdkVersion = Build.VERSION.SDK_INT;
		
		String serial = "unknown";
		// Build.SERIAL is read only on SDK levels above 8; older devices pass "unknown".
		if (sdkVersion > 8) {
			String SERIAL = (String) Build.SERIAL;
			serial = Build.SERIAL;
		} 
		setSerialId(serial);
		
		detectCamera();
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// smallScreen, compactScreen and shortHeight use the same height threshold, so heights
		// under 552 px set all three.
		if (metrics.heightPixels < 552) smallScreen = true;
		
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.heightPixels < 552) {compactScreen = true;}
		
		// Heights of 736 px or more, or exactly 732 px at density 0.75, select mode 0; exactly 480
		// or 552 select mode 1; any other height, e.g. 600, selects mode 2.
		if ( (metrics.heightPixels == 732 && metrics.density == 0.75f) || metrics.heightPixels >= 736) {
			layoutMode = 0;
		} else if (metrics.heightPixels == 480 || metrics.heightPixels == 552) {
			layoutMode = 1;
		} else {
			layoutMode = 2;
		}
		
		shortHeight = false;
		if (metrics.heightPixels < 552) shortHeight = true;
		
		if (metrics.widthPixels < 1024) narrowWidth = true;
		
		// These model checks run after the metric checks, so for the two listed models their
		// values override those derived from the screen.
		if (model.compareTo("Getac Z710") == 0) {
			narrowWidth = true;
			compactScreen = true;
			layoutMode = 1;
			shortHeight = true;
		}
		
		if (model.compareTo("AT1S0") == 0) {
			layoutMode = 1;
			shortHeight = true;
		}
		
		// Filled last; this is the field the conversion and ratio methods read.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
	}
	// 補正値計算 (短辺のdp値 / 600)
	public static boolean initRatios(EndianDouble ratioW, EndianDouble ratioH) {
		boolean retVal = false;
		
		// An empty model means neither initFromActivity nor setModel has run, so the outputs are
		// left untouched and false is returned.
		if (model.compareTo("") == 0) return retVal;
		
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		
		int shortLength = screenWidth;
		if (screenHeight < screenWidth) {
			shortLength = screenHeight;
		}
		
		shortLength = (int)(shortLength / displayMetrics.density);
		
		// Example: a 1080 x 1920 px screen at density 3 has a short side of 360 dp, giving 0.6 for
		// both outputs.
		double ratio = (float)shortLength / 600.0f;
		
		ratioW.setValue(ratio);
		ratioH.setValue(ratio);
		
		retVal = true;
		return retVal;
	}
	
	public static double scaleByRatio(int value) {
		double retVal = value;
		double ratioW, ratioH;
		value = dpToPxInt(value);
		ratioW = 1.0f;
		ratioH = 1.0f;
		EndianDouble rw = new EndianDouble();
		EndianDouble rh = new EndianDouble();
		initRatios(rw, rh);
		ratioW = rw.getValue();
		ratioH = rh.getValue();
		// Example: 100 dp at density 3 becomes 300 px, and a ratio of 0.6 gives 180.0; only the
		// height ratio is applied.
		retVal = (double)(value * ratioH);//実はratioWH
		return retVal;
	}
	
	public static float scaleByRatio(float value) {
		float retVal = value;
		float ratioW, ratioH;
		value = dpToPx(value);
		ratioW = 1.0f;
		ratioH = 1.0f;
		EndianDouble rw = new EndianDouble();
		EndianDouble rh = new EndianDouble();
		initRatios(rw, rh);
		ratioW = (float)rw.getValue();
		ratioH = (float)rh.getValue();
		retVal = (float)(value * ratioH);//実はratioWH
		return retVal;
	}
	
	
	public static void setModel(String newModel){
		model = newModel;
	}
	
	public static void setSerialId(String newSerialId){
		String formatSerial = "";
		
		// Empty input becomes "fe" and non-hex input becomes "ff". Hex input is left-padded with
		// zeros to 16 characters, e.g. "abc123" becomes "0000000000abc123"; input of 16 or more
		// characters is kept as is.
		if (newSerialId.compareTo("") == 0) {
			formatSerial = "fe";
		} else if (!FileUtil.isHexString(newSerialId)) {
			formatSerial = "ff";
		} else {
			int currLen = newSerialId.length();
			int padLen = 16 - currLen;
			for (int i=0; i<padLen; i++) {
				formatSerial = formatSerial + "0";
			}
			formatSerial = formatSerial + newSerialId;
		}
		
		serialId = formatSerial;
	}
	
	public static void setPaddedSerial(String newSerial){
		int currLen = newSerial.length();
		
		String pad = "";
		
		int padLen = 16 - currLen;
		
		for (int i=0; i<padLen; i++) {
			pad = pad + "0";
		}
		
		paddedSerial = pad + newSerial;
	}

	public static String getPaddedSerial(){
		return paddedSerial;
	}

	public static boolean isNarrowWidth(){
		return narrowWidth;
	}
	
	public static boolean isSmallScreen(){
		return smallScreen;
	}
	
	public static boolean isCompactScreen(){
		return compactScreen;
	}
	
	public static boolean isShortHeight(){
		return shortHeight;
	}
	
	public static int getLayoutMode(){
		return layoutMode;
	}

	private static void detectCamera() {
		try {
			// The camera is released at once so it is not held; if opening throws, hasCamera stays
			// false.
			Camera c = Camera.open();
			if (c != null) {
				c.release();
				hasCamera = true;
			}
		}
		catch (Exception e) {
			
		}
	}

}
