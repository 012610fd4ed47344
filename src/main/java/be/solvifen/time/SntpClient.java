/*
 * Asks one NTP server for its time through Apache commons-net and keeps only the server's transmit
 * timestamp, converted to Java milliseconds. Each request uses a new client, which is closed
 * whatever the outcome.
 */
package be.solvifen.time;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.time.Duration;

/**
 * NTP(SNTP)で時刻サーバに問い合わせる。通信はcommons-netのNTPUDPClientが行う。
 * requestTimeが成功すると mtransmitTime にサーバの送信時刻（1970年からのミリ秒）が入る。
 */
public class SntpClient
{
	/**
	 * NTPのポート番号（設定）。既定は123、システムプロパティ be.solvifen.time.ntp.port で変えられる。
	 */
	public static int m_NtpPort = Integer.getInteger("be.solvifen.time.ntp.port", 123);

	/**
	 * サーバの送信時刻（ミリ秒）。requestTimeが成功するまでは0。
	 */
	public long mtransmitTime = 0;

	public SntpClient()
	{
	}

	//**************************************************
	//時刻サーバに問い合わせる
	//引数　host サーバ名、timeout 待ち時間（ミリ秒）
	//返値　true 成功、false 失敗（名前解決・通信エラー・タイムアウト）
	//***************************************************
	public boolean requestTime(String host, int timeout)
	{
		NTPUDPClient client = new NTPUDPClient();
		try
		{
			// The timeout applies to the socket opened by the next call, so it must be set before
			// open.
			client.setDefaultTimeout(Duration.ofMillis(timeout));
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(host), m_NtpPort);
			// Only the transmit time is kept; no round-trip delay or offset correction is applied.
			mtransmitTime = info.getMessage().getTransmitTimeStamp().getTime();
			return true;
		} catch (Throwable e)
		{
			// On failure mtransmitTime keeps whatever value it had before.
			return false;
		} finally
		{
			client.close();
		}
	}
}
