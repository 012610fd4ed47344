/*
 * Holds process-wide device facts in static fields: SDK level, a zero-padded Android ID and
 * serial, model, camera presence, display metrics and requested orientation. initDeviceInfo fills
 * them, and applyScale, toScaledPx and the dp/px helpers then read displayMetrics and orientation.
 * applyScale returns false until a non-empty model has been set. Battery level and status are
 * written by batteryReceiver and read by the getters, all under the shared lock object.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;

public class DeviceInfo {
    public static int sdkVersion;
    public static String deviceModel = "";
    static String androidId = "";
    public static boolean cameraAvailable;
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static String paddedSerial = "";

    /**
     * Converts dp to whole pixels first, truncating, then multiplies by the factor that applyScale
     * stores in h; w is filled but not read.
     */
    public static double toScaledPx(int pt) {
        double scaledFactor;
        double factor;
        factor = toPx(pt);
        NumberCodec w = new NumberCodec();
        NumberCodec h = new NumberCodec();
        applyScale( w , h);
        scaledFactor = h.getValue();
        return  factor * scaledFactor;
    }

    public static float toScaledPx(float pt) {
        float scaledFactor;
        float factor;
        factor = toPx(pt);

        NumberCodec w = new NumberCodec();
        NumberCodec h = new NumberCodec();
        applyScale( w , h);
        scaledFactor = (float)h.getValue();

        return  factor * scaledFactor;
    }

    public static int getBatteryLevel() {
        synchronized (lock) {
            return batteryLevel;
        }
    }

    /**
     * Must run before applyScale or the conversions give meaningful results, because it fills
     * displayMetrics, orientation and deviceModel. Build.SERIAL is read only above SDK 8;
     * otherwise "unknown" goes to setSerial.
     */
    public static void initDeviceInfo(Activity activity) {
        sdkVersion = android.os.Build.VERSION.SDK_INT;

        setAndroidId( Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID ));
        String serial = "unknown";
        if (Build.VERSION.SDK_INT > 8) {
            serial = Build.SERIAL;
        }
        setSerial(serial);
        setModel(Build.MODEL);

        detectCamera();

        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        orientation  = activity.getRequestedOrientation();
    }

    static  int orientation;
    /**
     * Left-pads with '0' to 16 characters: "abc123" becomes "0000000000abc123". An id already 16
     * or more characters long is stored unchanged.
     */
    public static void setAndroidId(String id) {
        int zeroCnt = 0;
        int len = id.length();
        zeroCnt = 16 - id.length();
        String temp = "";
        for (int cnt = 0; cnt < zeroCnt; ++cnt) {
            temp += "0";
        }
        temp += id;

        androidId = temp;
    }

    // Scale factor of the usable width in dp relative to a 600dp layout
    public static boolean applyScale(NumberCodec w, NumberCodec h){
        if (deviceModel.compareTo("") == 0 ){
            return false;
        }

        int width     = displayMetrics.widthPixels;
        int height    = displayMetrics.heightPixels;

        int maxWidth = (int) (height * 0.625f);
        if ( orientation == 0 ){
            width = maxWidth;
        }

        double val  = (double) width / (double)height;

        if (val >= 0.70){
            width  = 1 + (int) (height * 0.70);
        }

        int dw = (int) (width / displayMetrics.density);
        double dh = dw / 600.0f ;

        w.setValue (dh);
        h.setValue (dh);

        return true;
    }

    public static float toDp(float px) {
        double floatVal = px / displayMetrics.density;
        return (float)floatVal;
    }

    /**
     * Truncates toward zero: 5 px at density 1.5 gives 3.
     */
    public static int toDp(int px) {
        int intVal = (int) (px / displayMetrics.density);
        return intVal;
    }

    public static float toPx(float dp) {
        double val = dp *  displayMetrics.density;
        return (float)val;
    }

    public static int toPx(int dp) {
        int val = (int) (dp *  displayMetrics.density);
        return val;
    }

    /**
     * An empty serial is stored as "fe" and a non-hex serial as "ff". A hex serial is left-padded
     * with '0' to 16 characters, and a longer one is kept as is.
     */
    public static void setSerial(String serial) {
        String zeroSerial = "fe";
        String errorSerial= "ff";

        if (serial.compareTo("") == 0) {
            paddedSerial = zeroSerial;
            return ;
        }

        if ( ! CommonUtil.isHexString(serial)){
            paddedSerial = errorSerial;
            return;
        }

        int zeroCnt = 0;
        int len = serial.length();
        zeroCnt = 16 - serial.length();
        String temp = "";
        for (int cnt = 0; cnt < zeroCnt; ++cnt) {
            temp += "0";
        }
        temp += serial;

        paddedSerial = temp;
    }

    /**
     * Used only as a monitor so that battery reads and writes on different threads see a
     * consistent level and status.
     */
    static StringBuilder lock = new StringBuilder();
    /**
     * Stays -1 until the first battery broadcast arrives; the receiver stores 0 if the level extra
     * is absent.
     */
    private static int batteryLevel = -1;
    private static int batteryStatus= BatteryManager.BATTERY_STATUS_UNKNOWN;

    public static boolean isCharging(){
        synchronized (lock) {
            if ( batteryStatus ==  BatteryManager.BATTERY_STATUS_CHARGING ){
                return true;
            }
        }
        return false;
    }
    /**
     * Only ACTION_BATTERY_CHANGED updates the shared level and status; any other action is
     * ignored.
     */
    public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // バッテリー情報変更時に呼ばれる。
            if (i.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                synchronized (lock) {
                    // 現在のバッテリー残量（0～100）を取得する。
                    batteryLevel = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    batteryStatus = i.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                }

                int status = i.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int health = i.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                boolean present = i.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int icon_small = i.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                int plugged = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int voltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                int temperature = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                String technology = i.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            }
        }
    };

    /**
     * Any status outside the five listed constants returns "humei".
     */
    public static String getBatteryStatusName() {
        synchronized (lock) {
            switch (batteryStatus) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    return "BATTERY_STATUS_UNKNOWN";
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "BATTERY_STATUS_CHARGING";
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "BATTERY_STATUS_DISCHARGING";
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return "BATTERY_STATUS_NOT_CHARGING";
                case BatteryManager.BATTERY_STATUS_FULL:
                    return "BATTERY_STATUS_FULL";
            }
        }
        return "humei";
    }

    public static void setModel(String model) {
        deviceModel = model;
    }

    /**
     * Opening and then releasing the camera at once only probes that it exists. The flag is set to
     * true on success and never reset to false.
     */
    private static void detectCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.release();
                cameraAvailable = true;
            }
        } catch (Exception e) {
        }
    }

}
