/*
 * Turns the first GPS fix into a local date-time and a position. setLocationManager must be called
 * before LocationStart. LocationStart registers this object for GPS updates and shows a
 * non-cancelable progress dialog that the user can leave only through its cancel button.
 * LocationEnd is the shared end for a fix and for a cancel. m_Finished lets it run only once per
 * LocationStart, stopping updates, closing the dialog and then calling the callback.
 */
package be.solvifen.time.gpsstate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import be.solvifen.time.support.SYSTEMTIME;
import be.solvifen.time.support.smallbase;

import java.util.Calendar;

/**
 * GPSの測位から時刻と位置を1回取得する。待ちの間はタイトル付きの待ちダイアログを出し、キャンセルできる。
 * 結果はJObjectCallback2に1度だけ通知する: 1 時刻（SYSTEMTIME 現地時刻, JLatLonDb）、2 キャンセル。
 */
public class JGpsTimeGetLocation implements LocationListener
{
	Activity pappPointa = null;
	JGpssubsetPrimin.JObjectCallback2 m_callback = null;
	LocationManager m_LocationManager = null;
	ProgressDialog m_waitProgress = null;
	/**
	 * Reset by LocationStart and set by the first LocationEnd, so later fixes or a second cancel
	 * tap are ignored.
	 */
	boolean m_Finished = false;

	public JGpsTimeGetLocation(Activity activity, JGpssubsetPrimin.JObjectCallback2 callback)
	{
		pappPointa = activity;
		m_callback = callback;
	}

	public void setLocationManager(LocationManager lm)
	{
		m_LocationManager = lm;
	}

	//**************************************************
	//GPS測位を開始する
	//引数　minTime 更新間隔（ミリ秒）、minDistance 更新距離（m）、title 待ちダイアログのタイトル
	//***************************************************
	public void LocationStart(int minTime, int minDistance, String title)
	{
		m_Finished = false;
		// Without location permission the platform throws SecurityException here, before the
		// dialog exists.
		m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);

		m_waitProgress = new ProgressDialog(pappPointa);
		m_waitProgress.setTitle(title);
		m_waitProgress.setMessage("GPS受信中です。しばらくお待ちください");
		m_waitProgress.setCancelable(false);
		m_waitProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LocationEnd(2, null, null);
			}
		});
		m_waitProgress.show();
	}

	//測位を止めて、結果を1度だけ通知する
	void LocationEnd(int cmdcode, Object retobject, Object param1)
	{
		if (m_Finished) return;
		m_Finished = true;
		// Updates stop first so the GPS is no longer used once a result is decided.
		m_LocationManager.removeUpdates(this);
		try
		{
			// Errors from dismiss, such as a window that is already gone, are ignored so the
			// callback still runs.
			m_waitProgress.dismiss();
		} catch (Throwable e)
		{
		}
		m_callback.CallbackJump2(cmdcode, retobject, param1);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// 測位時刻（UTCミリ秒）を現地時刻にする
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone; for example, a fix time of 0 ms becomes
		// 1970-01-01 09:00 under UTC+9.
		cal.setTimeInMillis(location.getTime());
		SYSTEMTIME st = smallbase.SetSystemTime(cal);

		// The position is passed as param1, in degrees as Location reports it.
		LocationEnd(1, st, new JGpssubsetPrimin.JLatLonDb(location.getLatitude(), location.getLongitude()));
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
