/*
 * Runs one GPS fix behind a cancelable spinner dialog and reports the result through a callback. A
 * LocationManager must be supplied with setLocationManager before startLocating, which shows the
 * dialog and then registers for GPS location updates and, where allowed, satellite status.
 * Satellite status events rewrite the dialog text with counts of heard and used satellites. The
 * first location with a nonzero time stops locating and sends STATUS_LOCATED with the converted
 * time and position. Canceling the dialog sends STATUS_CANCELED with null data, and both paths
 * clear the manager, so each new run needs setLocationManager again.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import zallavan.kensyuu.data2.PackedRecord;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.GeoMath;
import zallavan.kensyuu.license.LicenseManager;

import java.util.Calendar;
import java.util.Date;

public class GpsLocator implements GpsStatus.Listener, LocationListener {

    /**
     * Status codes passed to callback.onEvent.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOCATED = 1;
    public static final int STATUS_CANCELED = 2;

    /**
     * Receiver of every onEvent call; it must be non-null before locating starts, since the cancel
     * and location paths call it without a check.
     */
    LicenseManager.EmptyListener callback = null;
    private Activity activity;
    /** ロケーションマネージャ */
    private LocationManager locationManager;
    ProgressDialog progressDialog = null;

    /**
     * ロケータークラス生成
     *
     * @param activity
     */
    public GpsLocator(Activity activity, LicenseManager.EmptyListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 測位停止
     *
     */
    public void stopLocating() {

        // The dialog is dismissed before the manager check, so it closes even when no manager was
        // ever set.
        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        // ロケーションマネージャー無し
        if (null == locationManager) return;

        try {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);

        } catch (Exception e) {

        } finally {
            // Cleared even if removal throws, so later callbacks return early and startLocating
            // returns false until a manager is set again.
            locationManager = null;
        }
    }

    public void setLocationManager(LocationManager locationManager ) {
        this.locationManager = locationManager;
    }
    /**
     * 測位開始
     *
     */
    public boolean startLocating(int minTimeMsec, int minDistanceMeter, String title) {

        // Without a manager no dialog is shown and nothing is registered.
        if (null == locationManager)
            return false;

        // Drops a spinner left from an earlier run so that only one is ever on screen.
        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setTitle(title);
        this.progressDialog.setMessage("取得中");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(true);
        // Back cancels through onCancel, but a tap outside the dialog does nothing.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Stopping first clears the manager, so a location that arrives after the cancel
                // is ignored by onLocationChanged.
                stopLocating(); // ロケーション待ちを停止

                callback.onEvent(STATUS_CANCELED, null, null);
            }
        });

        this.progressDialog.show(); // 先に出す

        // If the request throws, stopLocating dismisses the dialog that was just shown.
        try {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMsec,
                    minDistanceMeter, this);

        }catch(Throwable e) {
            // Reports failure when the location request throws.
            stopLocating();
            return false;
        }
        // Android 12 and later refuse GpsStatus listeners; the location updates still arrive.
        try {
            this.locationManager.addGpsStatusListener(this);
        }catch(Throwable e) {
        }
        return true;
    }

    @Override
    public void onGpsStatusChanged(final int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                if(null == this.locationManager)
                    return;

                // count takes satellites with a nonzero SNR, and activeCount takes those of them
                // used in the fix. For SNRs 20, 0 and 15 with only the first used, the result is
                // count 2 and activeCount 1.
                int count = 0;
                int activeCount = 0;

                GpsStatus gpsStatus = this.locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> list = gpsStatus.getSatellites();
                for (GpsSatellite sattelite : list) {
                    if (0 != sattelite.getSnr()) {
                        ++count;
                        activeCount += (true == sattelite.usedInFix()) ? 1 : 0;
                    }
                }


                String sig = new String();
                // With no satellite heard, the dialog keeps its previous message.
                if (0 == count && 0 == activeCount) {
                    sig = "";
                } else {
                    sig =
                            "取得衛星数:" + String.valueOf(count) + "\n" +
                            "使用衛星数:" + String.valueOf(activeCount);
                    this.progressDialog.setMessage(sig);
                }
                break;
        }
    }
    @Override
    public void onLocationChanged(Location location) {

        if (null == location) return;
        if (null == this.locationManager) return;

        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final double altitude = location.getAltitude();

        PackedRecord prec = new PackedRecord();
        GeoMath.fillLocationInfo(latitude,longitude,altitude,prec);
        // A zero time is ignored, and waiting goes on for the next update.
        if (location.getTime() != 0) {

            final Date date = new Date(location.getTime());

            // Stopping here makes this the only delivered fix, because later updates see a null
            // manager.
            this.stopLocating();

            // Calendar.getInstance uses the default time zone, so the fields are local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            CalendarDate time = new CalendarDate();
            time.year = (short) calendar.get(Calendar.YEAR);
            // Calendar months start at zero, so January becomes 1.
            time.month = (short) (calendar.get(Calendar.MONTH) + 1);
            time.day = (short) calendar.get(Calendar.DAY_OF_MONTH);
            time.hour = (short) calendar.get(Calendar.HOUR_OF_DAY);
            time.minute = (short) calendar.get(Calendar.MINUTE);
            time.second = (short) calendar.get(Calendar.SECOND);
            time.millisecond = (short) calendar.get(Calendar.MILLISECOND);

            callback.onEvent(STATUS_LOCATED, time, prec);
        }
    }

    /**
     * Disabling the provider neither stops locating nor notifies the callback, and the spinner
     * stays until it is canceled.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
