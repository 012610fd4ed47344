/*
 * Keeps only the NMEA sentences from the GPS receiver whose checksum matches, so other code can
 * read the latest ones by index. onCreate registers a location listener and an NMEA callback with
 * the platform LocationManager, and release unregisters them. Each raw sentence goes through
 * NmeaListenera.onNmeaReceived, is checked by GGA_CheckSumCheck, and is filed by SetString into
 * one of four buffers that GetString reads under the same lock. GSV pages are gathered in a side
 * buffer and published only as a whole set.
 */
package be.solvifen.time.gpsnmea;

import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import be.solvifen.time.support.JInteger;
import be.solvifen.time.support.smallbase;

import java.util.ArrayList;

public class GpsInterGet {

	LocationManager loc;
	public NmeaListenera m_nmeaEngine;  
	ArrayList<String> LogListdatas = new ArrayList<String>();
	GpsLocationListener m_listener = null;
	android.location.OnNmeaMessageListener m_nmeaCallback = null;
	Activity pappPointa = null;

	/**
	 * Returns true only when the sentence has a '*' after at least one byte with two more bytes
	 * after it, and the XOR of the bytes between position 1 and the '*' matches the two characters
	 * after the '*' as text.
	 */
	public static boolean GGA_CheckSumCheck(String _mozi)
	{
		byte buff_hex[];
		String buf;
		byte buff_kai[];
		int i;
		byte zan;

		buff_kai = null;


		buff_hex = smallbase.UnicodeToShiftJisMemory(_mozi);

		for(i=0;i< buff_hex.length;i++)
		{
			if(buff_hex[i] == '*')
			{
				// '*' must be preceded by data and followed by two checksum characters
				if(i == 0 || i+2 >= buff_hex.length)return false;
				// Length i-1 with source offset 1 takes bytes 1..i-1: it skips the leading '$'
				// position and stops before '*'.
				buff_kai = new byte[i-1];
				System.arraycopy(buff_hex,1,buff_kai,0,buff_kai.length);
				break;
			}
		}
		if( buff_kai == null )return false;

		i = _mozi.indexOf("*");
		buf = _mozi.substring(i+1,i+1+2);

		// For "$AB*03" the bytes are 0x41 and 0x42, and their XOR is 0x03.
		zan = _GetCalBCC(buff_kai);

		String cal = smallbase._HexToMozi(zan);

		String.format("%X",zan);


		// The match is a plain string comparison, so it holds only if smallbase._HexToMozi gives
		// text in the same form as the sentence's two checksum characters.
		if( buf.compareTo(cal) == 0 )
		{
			return true;
		}
		return false;
	}
	/**
	 * XORs every byte in turn, starting from 0, so an empty array gives 0.
	 */
	protected static byte _GetCalBCC(byte[] Value)
	{
		int Buff;
		byte Ret=0;
		int i;

		Buff = Value.length;
		for( i = 0 ; i < Buff ; i++ ){
			Ret = (byte)((Ret & 0xff) ^ (Value[i] & 0xff));
			Ret &= 0xff;
		}
		return Ret;
	}

	/**
	 * Calls release first so a second onCreate does not leave the earlier listeners registered.
	 * Updates are asked for every 1000 ms with a 0 m minimum distance. Any exception, such as a
	 * missing location permission, is swallowed, so later fields may be left unset.
	 */
	public void onCreate(Activity _activity)
	{		
		pappPointa = _activity;

		release();
		loc = (LocationManager)pappPointa.getSystemService(Context.LOCATION_SERVICE);
		m_listener = new GpsLocationListener();
		try{
			loc.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, m_listener);
			m_nmeaEngine = new NmeaListenera();
			// The platform callback passes (message, timestamp), and this lambda swaps them to the
			// older (timestamp, nmea) order.
			m_nmeaCallback = (nmea, timestamp) -> m_nmeaEngine.onNmeaReceived(timestamp, nmea);
			loc.addNmeaListener(m_nmeaCallback);
		}catch(Exception e){
		}
	}

	/**
	 * Fields are not cleared afterwards, so a later call removes the same listeners again.
	 */
	public void release()
	{
		if( loc != null && m_listener != null )loc.removeUpdates(m_listener);
		if( loc != null && m_nmeaCallback != null )loc.removeNmeaListener(m_nmeaCallback);
	}

	/**
	 * GPSのNmeaを管理
	 *
	 */
	public static class NmeaListenera implements GpsStatus.NmeaListener
	{
		/**
		 * The GSV buffer holds the last complete page set, and the Inter buffer gathers pages as
		 * they arrive. Inter is written outside the lock, so SetString is meant to be called from
		 * one thread.
		 */
		protected StringBuilder m_NmeaOfGSVs = new StringBuilder();
		protected StringBuilder m_NmeaGGA = new StringBuilder();
		protected StringBuilder m_NmeaOfGSVsInter = new StringBuilder();
		protected StringBuilder m_NmeaOfGSA = new StringBuilder();
		protected StringBuilder m_NmeaOfRMC = new StringBuilder();
		public NmeaListenera(){
		}

		/**
		 * Index 0 is GSV, 1 is GGA, 2 is GSA and 3 is RMC; any other index gives "".
		 */
		public String GetString(int _index)
		{
			String zansa = "";
			synchronized (this) {
				if( _index == 0 ){
					zansa = m_NmeaOfGSVs.toString();
				}else if( _index == 1 ){
					zansa = m_NmeaGGA.toString();					
				}else if( _index == 2 ){
					zansa = m_NmeaOfGSA.toString();
				}else if( _index == 3 ){
					zansa = m_NmeaOfRMC.toString();
				}
			}
			return zansa;
		}

		/**
		 * Only sentences that start with one of the four GPS talker prefixes are kept; the rest
		 * are dropped silently.
		 */
		public void SetString(String _mozi)
		{
			if( _mozi.indexOf("$GPGSA") == 0 ){
				synchronized (this) {
					m_NmeaOfGSA.setLength(0);
					m_NmeaOfGSA.append(_mozi);
				}
			}
			else if( _mozi.indexOf("$GPRMC") == 0 ){
				synchronized (this) {
					m_NmeaOfRMC.setLength(0);
					m_NmeaOfRMC.append(_mozi);
				}
			}
			else if( _mozi.indexOf("$GPGGA") == 0 ){
				synchronized (this) {
					m_NmeaGGA.setLength(0);
					m_NmeaGGA.append(_mozi);
				}
			}
			else if( _mozi.indexOf("$GPGSV") == 0 ){
				int nowpageC = 1;
				int totalC = 1;
				JInteger okFalut1 = new JInteger(), okFalut2 = new JInteger();
				try
				{
					String nowpage,total;
					// Fields 1 and 2 are read as the page count and the page number, and a flag
					// value of 1 means the field was not found.
					total = smallbase.FindSearchEX_ER(_mozi,',',1,okFalut1);
					totalC = Integer.parseInt(total);
					nowpage = smallbase.FindSearchEX_ER(_mozi,',',2,okFalut2);
					nowpageC = Integer.parseInt(nowpage);
				}
				catch(NumberFormatException e)
				{
					nowpageC = 0;
					totalC = 0;
				}
				// If either field can't be read, both become 0, so the page also counts as the
				// last one and the buffer is published as it is.
				if( okFalut1.GetValue() == 1 ||  okFalut2.GetValue() == 1 )
				{
					nowpageC = 0;
					totalC = 0;
				}
				// For a set of three pages, page 1 clears the buffer, pages 1 and 2 gather, and
				// page "3 of 3" copies all three into m_NmeaOfGSVs.
				if( nowpageC == 1 )m_NmeaOfGSVsInter.setLength(0);
				m_NmeaOfGSVsInter.append(_mozi);
				if( nowpageC == totalC )
				{
					synchronized (this) {
						m_NmeaOfGSVs.setLength(0);
						m_NmeaOfGSVs.append(m_NmeaOfGSVsInter.toString());
					}
				}
			}
		}

		@Override
		public void onNmeaReceived(long timestamp, String nmea) {
			try
			{
				// A trailing NUL is removed and a bare trailing "\r" gets "\n", so stored
				// sentences end in "\r\n", which Format_Decorder_GSV splits on. An empty string
				// throws in substring and is passed on unchanged.
				if( (nmea.substring(nmea.length()-1) ).compareTo("\0") == 0 )
				{
					nmea = nmea.substring(0,nmea.length()-1);
				}else if( (nmea.substring(nmea.length()-1) ).compareTo("\r") == 0 )
				{
					nmea = nmea + "\n";
				}
			}catch(Throwable e) {}

			if( GGA_CheckSumCheck(nmea) ){
				SetString(nmea);
			}
		}

	}

	/**
	 * GPSから情報を取得する場合に必要なリスナー<br>
	 * 現在座標などがわかる
	 *
	 */
	protected class GpsLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location) {
			// 緯度
			double lat = location.getLatitude();
			// 経度
			double lng = location.getLongitude();
			// プロバイダ
			String provider = location.getProvider();
			long time = location.getTime();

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
}
