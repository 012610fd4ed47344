/*
 * Keeps device facts in static fields: identity strings, OS version, camera availability, screen
 * metrics, small-screen layout flags and battery state. isHardInitInfo fills these from an
 * Activity. The dp and resolution helpers read m_metrics, which is set only at the end of that
 * method. GetResolutionRatio also returns false while m_ModelName is empty. Battery fields are
 * written by the broadcast receiver and read by the getters, all under one shared lock object.
 */
package be.solvifen.mailsousin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import be.solvifen.mailsousin.base.jbase;
import be.solvifen.mailsousin.primitive.JDouble;

public class JTerminalEnviron {

    /**
     * Small-screen layout flags, set only by isHardInitInfo and exposed through the getters below.
     */
    static boolean  m_miniScreenver2D = false;
    static boolean  m_miniScreenverSelect = false;
    static boolean  m_miniScreenverFiliList = false;
    /**
     * Tier 0, 1 or 2, chosen by isHardInitInfo from screen height and model.
     */
    static int      m_miniScreenverCommonTab = 0;
    static boolean  m_miniScreenverPolygonInfo = false;

    public static DisplayMetrics m_metrics = new DisplayMetrics();
    public static  int      m_Os_Version;
    public static String    m_ModelName = "";
    public static  String   m_SERIAL = "";

    public static boolean   m_CameraCarryingEnable = false;
    public static boolean GetMiniScreenVerSelect(){
        return(m_miniScreenverSelect);
    }
    public static boolean GetMiniScreenVer2D(){
        return(m_miniScreenver2D);
    }
    public static int GetMiniScreenVerCommonTab(){
        return(m_miniScreenverCommonTab);
    }
    public static boolean GetMiniScreenVerFileSelectList(){
        return(m_miniScreenverFiliList);
    }

    public static boolean GetMiniScreenverPolygonInfo(){
        return(m_miniScreenverPolygonInfo);
    }

    public static void SetModelName( String modelname ){
        m_ModelName = modelname;
    }

    /**
     * Writes the same ratio into both outputs. The ratio is the shorter side in dp, capped at a
     * 10:16 aspect, divided by 600. Example: 1440x1920 gives 1440*16/1920 = 12 > 10.65, so the
     * width becomes 1920*10/16 = 1200. At density 2 that is 600 dp, giving ratio 1.0. Another
     * case: 1080x1920 at density 3 gives 360 dp, ratio 0.6.
     */
    public static boolean GetResolutionRatio(JDouble dobWidthRatio, JDouble dobHeightRatio) {
        if( m_ModelName.compareTo("") == 0 ){
            return(false);
        }

        double dobWidth;
        double dobHeight;

        double  dobResolutionRatio;            //解像度比

        // Taking the shorter side as width makes the result the same in portrait and landscape.
        if( m_metrics.widthPixels < m_metrics.heightPixels) {
            dobWidth  = m_metrics.widthPixels;
            dobHeight  = m_metrics.heightPixels;

        }
        else {
            dobHeight  = m_metrics.widthPixels;
            dobWidth  = m_metrics.heightPixels;
        }

        if( dobWidth * 16.0 / dobHeight > 10.65  ) {
            dobWidth = dobHeight *10.0 / 16.0;
        }
        // The cast truncates the dp width to a whole number before dividing by 600.
        dobWidth = (int)((float)dobWidth / m_metrics.density);

        dobResolutionRatio = (float)dobWidth / 600.0F;

        dobWidthRatio.SetValue( dobResolutionRatio );
        dobHeightRatio.SetValue( dobResolutionRatio );

        return(true);
    }

    /**
     * Used only as a monitor, so level and status are read and written as one consistent pair.
     */
    static StringBuilder batteryLevelLock = new StringBuilder();
    /**
     * Stays -1 until the first battery broadcast arrives.
     */
    private static int m_BatteryLevel = -1;
    private static int m_BatteryChargeFlag = BatteryManager.BATTERY_STATUS_UNKNOWN;
    public static int GetBatteryLevel() {
        synchronized (batteryLevelLock) {
            return (m_BatteryLevel);
        }
    }
    public static String GetBatteryChargeState() {
        synchronized (batteryLevelLock) {

            String   strBatteryChark = "";
            // Unrecognised status codes yield "humei".
            switch( m_BatteryChargeFlag ) {
                case BatteryManager.BATTERY_STATUS_CHARGING         : strBatteryChark = "BATTERY_STATUS_CHARGING"; break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING      : strBatteryChark = "BATTERY_STATUS_DISCHARGING"; break;
                case BatteryManager.BATTERY_STATUS_FULL             : strBatteryChark = "BATTERY_STATUS_FULL"; break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING     : strBatteryChark = "BATTERY_STATUS_NOT_CHARGING"; break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN          : strBatteryChark = "BATTERY_STATUS_UNKNOWN"; break;
                default:                                                strBatteryChark = "humei"; break;
            }
            return (strBatteryChark);
        }
    }
    public static boolean GetBatteryCharge() {
        synchronized (batteryLevelLock) {
            return( m_BatteryChargeFlag == BatteryManager.BATTERY_STATUS_CHARGING );
        }
    }

    /**
     * Converts dp to pixels, then scales by the width ratio. Example: 10 dp at density 3 with
     * ratio 0.6 gives 30 * 0.6 = 18. The boolean from GetResolutionRatio is ignored.
     */
    public static double GetResolutionRatioKantan(int scale) {
        double   result = scale;
        result = JTerminalEnviron.DpToPixcel( (int)result );

        JDouble ratioW = new JDouble();
        JDouble ratioH = new JDouble();

        JTerminalEnviron.GetResolutionRatio(ratioW, ratioH);
        result *= ratioW.getValue();

        return(result);
    }
    public static float GetResolutionRatioKantanF(float scale) {
        float   result = DpToPixcelF( scale );

        JDouble ratioW = new JDouble();
        JDouble ratioH = new JDouble();

        GetResolutionRatio(ratioW, ratioH);
        result *= (float)ratioW.getValue();

        return(result);
    }

    public static int DpToPixcel(int dp) {
        // The cast truncates: 5 dp at density 1.5 gives 7, not 7.5.
        int result = (int)(dp * m_metrics.density);

        return( result );
    }
    public static float DpToPixcelF(float dp) {
        float result = (float)(dp * m_metrics.density);

        return( result );
    }
    public static int PixcelToDp( int pixcel ){
        int result = (int)(pixcel / m_metrics.density);
        return( result );
    }
    public static float PixcelToDpF( float pixcel ){
        float result = (float)(pixcel /m_metrics.density );
        return( result );
    }

    static String m_AndroidID = "";
    public static String GetAndroidID(){
        return( m_AndroidID);
    }

    /**
     * Left-pads with '0' to 16 characters, so "abc" becomes thirteen zeros followed by "abc". An
     * ID of 16 or more characters is kept unchanged.
     */
    public static void SetAndroidID( String AndroidID ){
        int strSize = AndroidID.length();
        int restDgt = 16 - AndroidID.length();

        String strResult = "";
        for( ; restDgt > 0; restDgt-- ){
            strResult += "0";
        }
        strResult += AndroidID;

        m_AndroidID = strResult;
    }
    /**
     * Stores "fe" for an empty serial and "ff" when ChechHexString rejects it. Otherwise the
     * serial is zero-padded to 16 characters, just like SetAndroidID.
     */
    public static void SetAndroidSerial( String androidSeral ){
        String strResult = "";

        if( androidSeral.compareTo("") == 0 ){
            strResult = "fe";
        }
        else {
            if (jbase.ChechHexString(androidSeral) == false) {
                strResult = "ff";       //16進文字列でない場合
            } else {
                int strSize = androidSeral.length();
                int restDgt = 16 - androidSeral.length();

                for (; restDgt > 0; restDgt--) {
                    strResult += "0";
                }
                strResult += androidSeral;
            }
        }
        m_SERIAL = strResult;
    }

    /**
     * Only ACTION_BATTERY_CHANGED updates stored state. Any other action shows its name in a short
     * toast through AppInitialData.m_appContext.
     */
    static public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals(Intent.ACTION_BATTERY_CHANGED)){

                // The level is stored as reported, not divided by EXTRA_SCALE, so it is a
                // percentage only when the scale is 100.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                synchronized (batteryLevelLock) {
                    m_BatteryLevel = level;
                    // A missing status extra is stored as BATTERY_STATUS_UNKNOWN.
                    m_BatteryChargeFlag = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                }
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                String statusText = intent.getStringExtra(BatteryManager.EXTRA_STATUS);
            }
            else{
                Toast.makeText( AppInitialData.m_appContext, action, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Camera.open returns null on devices without a back-facing camera, and any exception is
     * swallowed. In both cases m_CameraCarryingEnable keeps its previous value.
     */
    private static void isCameraStack() {
        try {
            Camera camera= Camera.open();
            if (camera!=null) {
                camera.release();
                m_CameraCarryingEnable=true;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Call once with a live Activity before using the helpers. It sets identity, OS version and
     * camera flag first, then the layout flags, then fills m_metrics last.
     */
    public static void isHardInitInfo(Activity activity) {
        String android_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        SetAndroidID(android_ID);

        SetModelName(Build.MODEL);
        m_Os_Version = Build.VERSION.SDK_INT;
        String sirial = "unknown";

        // The serial is read only above API level FROYO; older systems pass "unknown" to
        // SetAndroidSerial.
        if( m_Os_Version > Build.VERSION_CODES.FROYO ){
            sirial = Build.SERIAL;
        }
        SetAndroidSerial(sirial);


        isCameraStack();

        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
        // Heights under 552 pixels count as a small screen for several flags.
        if (display.heightPixels < 552) {
            m_miniScreenver2D = true;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
        if (display.heightPixels < 552) {
            m_miniScreenverSelect = true;
        }
        // && binds tighter than ||. So height 732 at density 0.75, or any height from 736 up,
        // gives tier 0. Exactly 480 or 552 gives tier 1, and any other height, such as 600, gives
        // tier 2.
        if ((display.heightPixels == 732) && (display.density == 0.75f)  ||
                (display.heightPixels >= 736)  ) {
            m_miniScreenverCommonTab = 0;
        } else if ((display.heightPixels == 480) || (display.heightPixels == 552)) {
            m_miniScreenverCommonTab = 1;
        } else {
            m_miniScreenverCommonTab = 2;
        }

        m_miniScreenverFiliList = false;
        if (display.heightPixels < 552) {
            m_miniScreenverFiliList = true;
        }

        // Widths under 1024 pixels turn on the polygon info flag.
        if( display.widthPixels < 1024 ){
            m_miniScreenverPolygonInfo = true;
        }


        // Specific model names override the metric-based flags, because these checks run after
        // them.
        if( m_ModelName.compareTo("Getac Z710") == 0 ){
            m_miniScreenverPolygonInfo = true;
            m_miniScreenverSelect = true;
            m_miniScreenverCommonTab = 1;
            m_miniScreenverFiliList = true;
        }

        if( m_ModelName.compareTo("AT1S0") == 0 ){
            m_miniScreenverCommonTab = 1;
            m_miniScreenverFiliList = true;
        }




        // m_metrics is filled only here, so the dp and resolution helpers work only after this
        // line.
        activity.getWindowManager().getDefaultDisplay().getMetrics(m_metrics);


    }
}
