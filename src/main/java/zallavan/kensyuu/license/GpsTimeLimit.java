/*
 * Tracks an allowance for using the app without GPS, kept in the shared gpsConfigStore under three
 * keys: a base time string, the number of minutes allowed, and the minutes used so far.
 * setGpsBaseTime starts a new allowance and resetGpsSettings clears it; both persist the store
 * under "gpsinfo". checkGpsLimit reads the three keys and fills status and remaining while minutes
 * are left. Otherwise it shows a confirmation dialog that passes control to the callback.
 */
package zallavan.kensyuu.license;

import android.content.Context;

import zallavan.kensyuu.AppKensyuuApplication;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;

/**
 * GPSなし使用期限ライセンスデータ参照
 *
 */
public class GpsTimeLimit
{
    public String status = "";
    public String remaining = "";

    public static void resetGpsSettings(){
        AppKensyuuApplication.gpsConfigStore.setValue("GPS基準タイム","");
        AppKensyuuApplication.gpsConfigStore.setValue("GPS有効タイム分","");
        AppKensyuuApplication.gpsConfigStore.setValue("GPS稼動タイム分","");
        AppKensyuuApplication.gpsConfigStore.save("gpsinfo", AppKensyuuApplication.appContext);
    }
    public static void setGpsBaseTime(String dateTime){
        AppKensyuuApplication.gpsConfigStore.setValue("GPS基準タイム",dateTime);
        // 4200 minutes is the 70 hours that the dialog messages in checkGpsLimit refer to.
        AppKensyuuApplication.gpsConfigStore.setValue("GPS有効タイム分","4200");
        AppKensyuuApplication.gpsConfigStore.setValue("GPS稼動タイム分","0");
        AppKensyuuApplication.gpsConfigStore.save("gpsinfo", AppKensyuuApplication.appContext);
    }

    public boolean checkGpsLimit(Context context, ResultCallback callback)
    {
        String base = AppKensyuuApplication.gpsConfigStore.getString("GPS基準タイム");
        int max = AppKensyuuApplication.gpsConfigStore.getInt("GPS有効タイム分");
        int current = AppKensyuuApplication.gpsConfigStore.getInt("GPS稼動タイム分");
        // For example, max 4200 and current 4000 give remain 200, so hours is 3 and remaining
        // becomes "3時間(200分)".
        int remain = max - current;
        // An empty base time means no allowance was ever set or it was cleared, so the expiry
        // branch is not reached.
        if (base.compareTo("") != 0)
        {
            if (remain > 0)
            {
                int hours = remain / 60;
                status = "未取得";
                remaining = String.format("%d時間(%d分)", hours, remain);
                return true;
            }else{
                // Clearing the keys makes every later check take the "unset" branch until a new
                // base time is stored.
                resetGpsSettings();
                String message = "GPS無しでの使用期限が過ぎました。\r\n70時間猶予のため時刻取得が必要です。";
                DialogHelper.showWithCallback(context, "確認", message, callback);
                return false;
            }
        }else{
            String message = "GPS無しでの使用期限が未設定です。\r\n70時間猶予のため時刻取得が必要です。";
            DialogHelper.showWithCallback(context, "確認", message, callback);
            return false;
        }
    }
}
