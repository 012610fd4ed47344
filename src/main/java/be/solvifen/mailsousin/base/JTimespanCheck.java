/*
 * Measures milliseconds elapsed since construction or the last SetRestart, and can collect
 * readings as text that SaveAppend appends to m_savePath through jbase.
 */
package be.solvifen.mailsousin.base;

import java.util.Calendar;

public class JTimespanCheck {
	public JTimespanCheck() {
	}
	public JTimespanCheck( String pSavePath ) {
		m_savePath = pSavePath;
	}
	/**
	 * Records the elapsed value plus a comma, such as "125,". GetTimeSAN returns the same value
	 * without recording it.
	 */
	public long GetTimeSA() {
		long		c = Calendar.getInstance().getTimeInMillis();
		String	cc = String.valueOf(c - m_StartGetNowmiri) + ",";
		m_OneLineBuffer.append(cc);
		return (c - m_StartGetNowmiri);
	}
	public long GetTimeSAN() {
		long		c = Calendar.getInstance().getTimeInMillis();
		String	cc = String.valueOf(c - m_StartGetNowmiri) + ",";
		return (c - m_StartGetNowmiri);
	}
	/**
	 * The buffer is never cleared, so each call writes every reading taken so far.
	 */
	public void SaveAppend( ) {
		jbase.SaveTextFileAllAppend(m_savePath, m_OneLineBuffer.toString());
	}
	public void SetRestart() {
		m_StartGetNowmiri = Calendar.getInstance().getTimeInMillis();
	}
	StringBuilder	m_OneLineBuffer	= new StringBuilder();
	String			m_savePath;
	long				m_StartGetNowmiri	= Calendar.getInstance().getTimeInMillis();
}
