/*
 * Prepares a GPS fix in three steps: init gets the location service, isGpsEnabled checks the GPS
 * provider and offers the settings screen if it is off, and startTracking hands the service to a
 * new GpsTracker. The manager and tracker are static fields shared by all instances.
 */
package zallavan.kensyuu.gps2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsChecker {
	static LocationManager locationManager;
	static GpsTracker gpsTracker;

	Activity activity = null;
	
	public boolean init(Activity argActivity, StringBuilder sb) {
		activity = argActivity;
		// sb is cleared and, on a false return, holds the reason.
		sb.setLength(0);
		try {
			// サービスへのインタフェースを取得
			locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager == null) {
				sb.append("位置情報機能がないため、起動出来ません");
				return(false);
			}
		} catch (Throwable t) {
			t.toString();
			sb.append(t.toString());
			return(false);
		}
		return(true);
	}

	public boolean isGpsEnabled(String btnTerminate) {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (btnTerminate == null) btnTerminate = "終了";
			DialogHelper.showChoice(activity, "位置情報設定", "現在、GPSでの位置情報取得がOFFになっています。\nGPS位置情報をONにし、リトライしてください。", "設定", btnTerminate, new ResultCallback() {
				@Override
				public void onResult(Bundle data, boolean error) {
					// Only the positive button, labelled with the settings text, reports true.
					if (data != null && data.getBoolean("result") == true) {
						try {
							// ＧＰＳ設定ＯＮ（画面遷移）
							activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						} catch (ActivityNotFoundException e) {
							// 何もしない
						}
					}
				}
			});
			// After a failed check, startTracking gives the tracker a null manager, and its start
			// returns false without showing anything.
			locationManager = null;
			return(false);
		}
		return(true);
	}
	
	public void startTracking(GpsData.Callback callback) {
		gpsTracker = new GpsTracker(activity, callback);
		gpsTracker.setLocationManager(locationManager);
		gpsTracker.start(0, 0, "GPSチェック");
	}
	
}
