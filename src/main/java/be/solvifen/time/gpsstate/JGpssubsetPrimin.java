/*
 * Groups the callback interface and the latitude/longitude holder used by JGpsTimeGetLocation as
 * nested types of one class.
 */
package be.solvifen.time.gpsstate;

/**
 * GPS時刻取得で使う小さな型。
 */
public class JGpssubsetPrimin
{
	/**
	 * 取得結果の通知先。cmdcode 1:時刻取得（retobject SYSTEMTIME 現地時刻、param1 JLatLonDb）、2:キャンセル（何も返さない）、その他:エラー。
	 */
	public interface JObjectCallback2
	{
		void CallbackJump2(int cmdcode, Object retobject, Object param1);
	}

	/**
	 * 緯度経度（度）。
	 */
	public static class JLatLonDb
	{
		public double m_Latdb = 0;
		public double m_Londb = 0;

		public JLatLonDb()
		{
		}

		public JLatLonDb(double lat, double lon)
		{
			m_Latdb = lat;
			m_Londb = lon;
		}
	}
}
