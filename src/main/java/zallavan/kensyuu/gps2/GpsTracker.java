/*
 * Runs one GPS fix from start to result. start shows a cancelable spinner and registers this
 * object for location updates and, where allowed, satellite status. Status events write satellite
 * counts into the spinner. The first location with a non-zero time stops tracking and reports
 * KIND_ONE with a local timestamp and DMS coordinates. Cancelling or a failed registration reports
 * KIND_TWO. setLocationManager must come before start, and stop sets the manager to null so later
 * callbacks are ignored.
 */
package zallavan.kensyuu.gps2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

public class GpsTracker implements GpsStatus.Listener, LocationListener {
	/**
	 * KIND_ONE means a fix and KIND_TWO a cancel or failure; this class never sends KIND_ZERO.
	 */
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;

	private Activity activity;
	GpsData.Callback callback = null;
	private LocationManager locationManager;
	
	ProgressDialog progDlg = null;
	
	static final double PI = 3.14159265358979323846;

	public static double toRadians(double d) {
		return(d * PI / 180);
	}
	
	// 座標の構造体変換
	public static void encode(double lat, double lon, double alt, GpsData.Coordinates coordinate) {
		GpsData.ShortHolder latDegrees = new GpsData.ShortHolder();
		GpsData.ShortHolder latMinutes = new GpsData.ShortHolder();
		GpsData.DoubleHolder latSeconds = new GpsData.DoubleHolder();
		GpsData.ByteHolder latSign = new GpsData.ByteHolder();

		GpsData.ShortHolder logDegrees = new GpsData.ShortHolder();
		GpsData.ShortHolder logMinutes = new GpsData.ShortHolder();
		GpsData.DoubleHolder logSeconds = new GpsData.DoubleHolder();
		GpsData.ByteHolder logSign = new GpsData.ByteHolder();

		lat = toRadians(lat);
		lon = toRadians(lon);

		splitDms(lat, latDegrees, latMinutes, latSeconds, latSign);
		splitDms(lon, logDegrees, logMinutes, logSeconds, logSign);
		
        // "1:N" or "-1:S"
		coordinate.latSign = latSign.getValue();
		coordinate.latDegrees = latDegrees.getValue();
		coordinate.latMinutes = latMinutes.getValue();
		coordinate.latSeconds = latSeconds.getValue();
        
        // "1:E" or "-1:W"
		coordinate.lonSign = logSign.getValue();
		coordinate.lonDegrees = logDegrees.getValue();
		coordinate.lonMinutes = logMinutes.getValue();
		coordinate.lonSeconds = logSeconds.getValue();
		
		coordinate.heightOffset = 0;
		coordinate.altitude = alt;
	}

	// 座標の構造体変換（個別）
	public static void splitDms(double radianValue, GpsData.ShortHolder degrees, GpsData.ShortHolder minutes, GpsData.DoubleHolder seconds, GpsData.ByteHolder sign) {
		// This is the absolute angle in arc-seconds. In arc-minutes it is at most 10800 at 180°,
		// which fits in a short.
		double m = Math.abs(radianValue) * 3600.0 * 180.0 / PI;
		short minute = (short)(Math.floor(m / 60));
		double second = m - (minute * 60);
		
		// get degrees & minutes & seconds
		short deg = (short)(Math.floor(minute / 60));
		short min = (short)(minute - (deg * 60));
		
		// sign
		if (radianValue < 0) {
			sign.setValue((byte)-1);
		}else {
			int compared = radianValue > 0 ? 1 : radianValue == 0 ? 0 : -1;
			sign.setValue((byte)1);
		}
		// set && exit
		degrees.setValue(deg);
		minutes.setValue(min);
		seconds.setValue(second);
	}
	
	public GpsTracker(Activity activity, GpsData.Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	/**
	 * Each step can run more than once: the manager is set to null even if unregistering throws,
	 * and a second call returns after the dialog check.
	 */
	public void stop() {
		// プログレス
		if (progDlg != null) {
			progDlg.dismiss();
			progDlg = null;
		}
		if (locationManager == null) return;
		try {
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
		} catch (Exception e) {
		} finally {
			locationManager = null;
		}
	}
	
	public void setLocationManager(LocationManager argLocationManager) {
		locationManager = argLocationManager;
	}
	
	// GPS測位の開始
	public boolean start(int argMaxWaitSecond, int minDistance, String title) {
		if (locationManager == null) return(false);
		
		// プログレス
		if (progDlg != null) {
			progDlg.dismiss();
			progDlg = null;
		}
		progDlg = new ProgressDialog(activity);
		progDlg.setTitle(title);
		progDlg.setMessage("取得中");
		progDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Back and the Cancel button both go through onCancel, which stops tracking and reports
		// KIND_TWO; outside touches are ignored.
		progDlg.setCancelable(true);
		progDlg.setCanceledOnTouchOutside(false);
		progDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
        		stop();
        		callback.onResult(GpsTracker.KIND_TWO, null, null);
			}
		});
		progDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		progDlg.show();

		// Tracking開始
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, argMaxWaitSecond, minDistance, this);
		} catch (Throwable t) {
			// Registration failure closes the spinner and reports the same KIND_TWO as a user
			// cancel.
			stop();
			callback.onResult(GpsTracker.KIND_TWO, null, null);
			return(false);
		}
		// Android 12 and later refuse GpsStatus listeners; the location updates still arrive.
		try {
			locationManager.addGpsStatusListener(this);
		} catch (Throwable t) {
		}
		return(true);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch(event){
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// stop sets the manager to null, so this also keeps late events away from the
			// dismissed dialog.
			if (locationManager == null) break;
        	int satelliteNum=0, hasAlmanacNum=0;
        	for(GpsSatellite s : locationManager.getGpsStatus(null).getSatellites()) {
       			// Satellites with non-zero SNR count as received, and of those, the ones used in
       			// the fix are counted too; the message changes only once at least one is received.
       			if (s.getSnr() != 0) {
          			satelliteNum++;
       				if(s.usedInFix()) hasAlmanacNum++;
       			}
        	}
        	String estr = new String();
        	if (satelliteNum != 0 || hasAlmanacNum != 0) {
        		estr = "取得衛星数:"+String.valueOf(satelliteNum) + "\n" + "使用衛星数:"+String.valueOf(hasAlmanacNum);
        		progDlg.setMessage(estr);
        	}
        	break;
        }
	}

	
	
	@Override
	public void onLocationChanged(Location newloc) {
		if(newloc == null)  return;
		if (locationManager == null) return;
		double wlat = 0;
		double wlon = 0;
		wlat = newloc.getLatitude();
		wlon = newloc.getLongitude();
		GpsData.Coordinates coord = new GpsData.Coordinates();
		encode(wlat, wlon, newloc.getAltitude(), coord);

		// A location with time 0 is dropped and updates go on.
		if(newloc.getTime() != 0) {
			// Stopping first means only the first timed fix is reported.
			stop();
			Date time = new Date(newloc.getTime());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(time);
			
			GpsData.TimeStamp date = new GpsData.TimeStamp();
			date.year  = (short)calendar.get(Calendar.YEAR);
			// Calendar uses the default time zone, so the fields are local time; MONTH is
			// zero-based, hence +1.
			date.month = (short)(calendar.get(Calendar.MONTH)+1);
			date.day  = (short)calendar.get(Calendar.DATE);
			date.hour   = (short)calendar.get(Calendar.HOUR_OF_DAY);
			date.minute = (short)calendar.get(Calendar.MINUTE);
			date.second = (short)calendar.get(Calendar.SECOND);
			date.millisecond = (short)calendar.get(Calendar.MILLISECOND);
			callback.onResult(KIND_ONE, date, coord);
		}
		return;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
