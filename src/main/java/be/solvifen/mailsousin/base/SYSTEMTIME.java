/*
 * Holds a calendar date and time as seven short fields, and converts between that form, Calendar
 * objects, epoch milliseconds and 100ns-tick filetimes. Conversions between ticks and milliseconds
 * go through ConvertOfFiletime2JavaMiriTime and ConvertOfJavaMiriTime2Filetime, and the fields are
 * filled from, or written into, a Calendar. Methods that set no zone use the JVM default zone,
 * while GetSystemTime and SystemTimeToLocalTime work with UTC. The text side parses digit strings
 * and comma lists into fields and formats fields back into several fixed layouts. No field is
 * range-checked, so any short value is kept as given.
 */
package be.solvifen.mailsousin.base;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// Java counterpart of the Win32 SYSTEMTIME structure; FILETIME values are in 100ns units
public class SYSTEMTIME {
	public short wYear;
	/**
	 * wMonth is 1-based (1 to 12), unlike Calendar.MONTH, so every Calendar read adds 1 and every
	 * write subtracts 1.
	 */
	public short wMonth;
	public short wDay;
	public short wHour;
	public short wMinute;
	public short wSecond;
	public short wMilliseconds;

	public SYSTEMTIME() {
		Free();
	}

	/**
	 * Ticks per second in 100ns filetime units; D_Onesec is the same count as a double.
	 */
	public static final long Onesec = 10000000;
	public static final double D_Onesec = 10000000.0;

	/**
	 * One hour is 36,000,000,000 ticks and one day 864,000,000,000, both in filetime units, not
	 * milliseconds.
	 */
	public static final long OneHour = Onesec * 60 * 60;
	public static final long OneDay = OneHour * 24;

	/**
	 * Subtracts a fixed tick offset, then divides by 10,000 ticks per millisecond; integer
	 * division drops sub-millisecond ticks, so offset + 19,999 gives 1 ms.
	 */
	public static long ConvertOfFiletime2JavaMiriTime(long t) {
		long r = (t - 116445060000000000L);
		r /= 1000 * 10;
		return r;
	}

	/**
	 * Inverse of ConvertOfFiletime2JavaMiriTime: multiplies by 10,000, then adds the same offset,
	 * so a round trip returns the input truncated to whole milliseconds.
	 */
	public static long ConvertOfJavaMiriTime2Filetime(long t) {
		long r = t;
		r *= 1000 * 10;
		r += 116445060000000000L;
		return r;
	}

	public static SYSTEMTIME FileTimeToSystemTime(long filetime) {
		SYSTEMTIME u = new SYSTEMTIME();
		long ttt = 0;

		ttt = ConvertOfFiletime2JavaMiriTime(filetime);
		// The Calendar uses the JVM default zone, so the fields show the instant as seen in that
		// zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ttt);
		u.wYear = (short)cal.get(Calendar.YEAR);

		u.wMonth = (short)(cal.get(Calendar.MONTH) + 1);

		u.wDay = (short)cal.get(Calendar.DAY_OF_MONTH);
		u.wHour = (short)cal.get(Calendar.HOUR_OF_DAY);
		u.wMinute = (short)cal.get(Calendar.MINUTE);
		u.wSecond = (short)cal.get(Calendar.SECOND);
		u.wMilliseconds = (short)cal.get(Calendar.MILLISECOND);

		return u;
	}

	public static SYSTEMTIME GetLocalTime() {
		long filetime = GetLocalTimeF();
		return FileTimeToSystemTime(filetime);
	}

	public static long GetLocalTimeF() {
		Date today = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("Japan"));

		long jt = cal.getTimeInMillis();

		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		jt = cal.getTimeInMillis();

		// The result is the current instant taken from today, as a filetime.
		long filetime = ConvertOfJavaMiriTime2Filetime(today.getTime());
		return filetime;
	}

	/**
	 * Truncates the current default-zone time to the whole minute.
	 */
	public static SYSTEMTIME GetLocalTimeNotSecound() {
		SYSTEMTIME t = FileTimeToSystemTime(GetLocalTimeF());
		t.wSecond = 0;
		t.wMilliseconds = 0;
		return t;
	}

	/**
	 * Formats the current time through GetLocalTimeStringA; GetLocalTimeStringAStc does the same
	 * for a given filetime.
	 */
	public static String[] GetLocalTimeString2(boolean bSecond) {

		long filetime = GetLocalTimeF();
		SYSTEMTIME ST = SYSTEMTIME.FileTimeToSystemTime(filetime);
		String[] tStr = ST.GetLocalTimeStringA(bSecond);
		return tStr;
	}

	public static String[] GetLocalTimeStringAStc(boolean bSecond, long filetime) {
		SYSTEMTIME st = FileTimeToSystemTime(filetime);
		String[] tStr = st.GetLocalTimeStringA(bSecond);
		return tStr;

	}

	public static SYSTEMTIME GetSystemTime() {
		// The system time is in UTC; use GetLocalTime for local time
		Calendar cal = Calendar.getInstance();
		// Reading fields after setting UTC gives the current time as seen in UTC rather than in
		// the default zone.
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		SYSTEMTIME u = new SYSTEMTIME();
		u.wYear = (short)cal.get(Calendar.YEAR);
		u.wMonth = (short)(cal.get(Calendar.MONTH) + 1);
		u.wDay = (short)cal.get(Calendar.DAY_OF_MONTH);
		u.wHour = (short)cal.get(Calendar.HOUR_OF_DAY);
		u.wMinute = (short)cal.get(Calendar.MINUTE);
		u.wSecond = (short)cal.get(Calendar.SECOND);
		u.wMilliseconds = (short)cal.get(Calendar.MILLISECOND);

		return u;
	}

	/**
	 * Accepts only strings of length 8 (yyyyMMdd), 14 (adds HHmmss) or 17 (adds three millisecond
	 * digits) that pass the jbase check; fields the string lacks stay 0. Any other length, a
	 * failed check, a null string or a parse error returns null, because every Throwable is
	 * caught. Values are not range-checked, so month 13 is kept.
	 */
	public static SYSTEMTIME ParseDate(String strDate) {
		try {
			SYSTEMTIME ret = new SYSTEMTIME();
			if (strDate.length() == 8 && jbase.IntCheck(strDate)) {
				String strY = strDate.substring(0, 4);
				String strM = strDate.substring(4, 6);
				String strD = strDate.substring(6, 8);
				ret.Free();
				ret.wYear = Short.parseShort(strY);
				ret.wMonth = Short.parseShort(strM);
				ret.wDay = Short.parseShort(strD);
				return ret;
			} else if (strDate.length() == 14 && jbase.LongCheck(strDate)) {
				String strY = strDate.substring(0, 4);
				String strM = strDate.substring(4, 6);
				String strD = strDate.substring(6, 8);
				String strHOUR = strDate.substring(8, 10);
				String strMIN = strDate.substring(10, 12);
				// Offsets: year 0-4, month 4-6, day 6-8, hour 8-10, minute 10-12, second 12-14,
				// milliseconds 14-17; toString17 writes this same 17-digit layout.
				String strSEL = strDate.substring(12, 14);
				ret.Free();
				ret.wYear = Short.parseShort(strY);
				ret.wMonth = Short.parseShort(strM);
				ret.wDay = Short.parseShort(strD);
				ret.wHour = Short.parseShort(strHOUR);
				ret.wMinute = Short.parseShort(strMIN);
				ret.wSecond = Short.parseShort(strSEL);
				return ret;
			} else if (strDate.length() == 17 && jbase.LongCheck(strDate)) {
				String strY = strDate.substring(0, 4);
				String strM = strDate.substring(4, 6);
				String strD = strDate.substring(6, 8);
				String strHOUR = strDate.substring(8, 10);
				String strMIN = strDate.substring(10, 12);
				String strSEL = strDate.substring(12, 14);
				String strME = strDate.substring(14, 17);

				ret.Free();
				ret.wYear = Short.parseShort(strY);
				ret.wMonth = Short.parseShort(strM);
				ret.wDay = Short.parseShort(strD);
				ret.wHour = Short.parseShort(strHOUR);
				ret.wMinute = Short.parseShort(strMIN);
				ret.wSecond = Short.parseShort(strSEL);
				ret.wMilliseconds = Short.parseShort(strME);
				return ret;
			}
		} catch (Throwable t) {
			return null;
		}

		return null;
	}

	/**
	 * Both arguments are filetimes; the result is true while keika_time is less than one day of
	 * ticks after t_time. With t_time 0, keika_time 863,999,999,999 gives true and 864,000,000,000
	 * gives false.
	 */
	public static boolean SeigenDayInterCheck(long t_time, long keika_time) {
		boolean bRet = false;
		long kai_time = t_time + OneDay;

		bRet = kai_time > keika_time;

		return bRet;
	}

	/**
	 * Fields come from cal in cal's own zone. A null cal throws on the first get, the throw is
	 * swallowed, and an all-zero object is returned.
	 */
	public static SYSTEMTIME SetSystemTime(Calendar cal) {
		SYSTEMTIME u = new SYSTEMTIME();

		try {
			u.wYear = (short)cal.get(Calendar.YEAR);
			u.wMonth = (short)(cal.get(Calendar.MONTH) + 1);
			u.wDay = (short)cal.get(Calendar.DAY_OF_MONTH);
			u.wHour = (short)cal.get(Calendar.HOUR_OF_DAY);
			u.wMinute = (short)cal.get(Calendar.MINUTE);
			u.wSecond = (short)cal.get(Calendar.SECOND);
			u.wMilliseconds = (short)cal.get(Calendar.MILLISECOND);

		} catch (Throwable s) {
		}

		return u;
	}

	public static long SystemTimeToFiletime(SYSTEMTIME t) {
		// Fields are read as default-zone local time. Calendar is lenient by default, so an
		// out-of-range value such as month 13 rolls into the next year rather than failing.
		// FileTimeToSystemTime reverses this conversion.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, t.wYear);
		cal.set(Calendar.MONTH, t.wMonth - 1);
		cal.set(Calendar.DATE, t.wDay);
		cal.set(Calendar.HOUR_OF_DAY, t.wHour);
		cal.set(Calendar.MINUTE, t.wMinute);
		cal.set(Calendar.SECOND, t.wSecond);
		cal.set(Calendar.MILLISECOND, t.wMilliseconds);

		long t0 = cal.getTimeInMillis();

		long filetime = ConvertOfJavaMiriTime2Filetime(t0);
		return filetime;
	}

	/**
	 * Treats t as UTC, takes that instant, then reads the same instant back in the default zone.
	 */
	public static SYSTEMTIME SystemTimeToLocalTime(SYSTEMTIME t) {
		Calendar cal0 = Calendar.getInstance();
		cal0.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal0.set(Calendar.YEAR, t.wYear);
		cal0.set(Calendar.MONTH, t.wMonth - 1);
		cal0.set(Calendar.DATE, t.wDay);
		cal0.set(Calendar.HOUR_OF_DAY, t.wHour);
		cal0.set(Calendar.MINUTE, t.wMinute);
		cal0.set(Calendar.SECOND, t.wSecond);
		cal0.set(Calendar.MILLISECOND, t.wMilliseconds);
		long t0 = cal0.getTimeInMillis();

		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(t0);

		SYSTEMTIME sRet = new SYSTEMTIME();

		sRet.wYear = (short)cal.get(Calendar.YEAR);
		sRet.wMonth = (short)(cal.get(Calendar.MONTH) + 1);
		sRet.wDay = (short)cal.get(Calendar.DAY_OF_MONTH);
		sRet.wHour = (short)cal.get(Calendar.HOUR_OF_DAY);
		sRet.wMinute = (short)cal.get(Calendar.MINUTE);
		sRet.wSecond = (short)cal.get(Calendar.SECOND);
		sRet.wMilliseconds = (short)cal.get(Calendar.MILLISECOND);
		return sRet;
	}

	/**
	 * Returns the current epoch milliseconds; setting a zone on the Calendar does not change that
	 * instant.
	 */
	public static long getTimeInMillis() {
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("Japan"));

		long jt = cal.getTimeInMillis();
		return jt;
	}

	/**
	 * Copies all seven fields; a null in_data throws NullPointerException.
	 */
	public void Copy(SYSTEMTIME in_data) {
		this.wYear = in_data.wYear;
		this.wMonth = in_data.wMonth;
		this.wDay = in_data.wDay;
		this.wHour = in_data.wHour;
		this.wMinute = in_data.wMinute;
		this.wSecond = in_data.wSecond;
		this.wMilliseconds = in_data.wMilliseconds;
	}

	public void Free() {
		wYear = 0;
		wMonth = 0;
		wDay = 0;
		wHour = 0;
		wMinute = 0;
		wSecond = 0;
		wMilliseconds = 0;
	}

	public void Free1970() {
		Free();
		wYear = 1970;
		wMonth = 1;
		wDay = 1;
	}

	/**
	 * Same as Free1970, but with hour 9.
	 */
	public void Free1970LC() {
		Free();
		wYear = 1970;
		wMonth = 1;
		wDay = 1;
		wHour = 9;
	}

	/**
	 * Returns three strings: [0] the date as yyyy/MM/dd; [1] the time as HH:mm or, when bSecond is
	 * set, as HH:mm’ss with a typographic quote, unlike the ' in toStringH_M_S; [2] both joined by
	 * a space.
	 */
	public String[] GetLocalTimeStringA(boolean bSecond) {
		String[] tStr = new String[3];
		String lT = String.format("%04d/%02d/%02d", wYear, wMonth, wDay);
		String lstr = String.format("%02d:%02d", wHour, wMinute);
		String lst2 = String.format("%02d:%02d’%02d", wHour, wMinute, wSecond);

		tStr[0] = lT;

		if (bSecond == false) {
			tStr[1] = lstr;
		} else {
			tStr[1] = lst2;
		}
		tStr[2] = tStr[0] + " " + tStr[1];

		return tStr;
	}

	/**
	 * Expects at least six comma-separated numbers, the layout toString writes; extra parts are
	 * ignored and milliseconds stay 0. A non-numeric part throws NumberFormatException after Free,
	 * leaving the earlier fields set.
	 */
	public boolean ParseTime(String str) {
		this.Free();
		String[] strArg = str.split("\\,");
		if (strArg.length >= 6) {
			wYear = Short.parseShort(strArg[0]);
			wMonth = Short.parseShort(strArg[1]);
			wDay = Short.parseShort(strArg[2]);
			wHour = Short.parseShort(strArg[3]);
			wMinute = Short.parseShort(strArg[4]);
			wSecond = Short.parseShort(strArg[5]);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks equality field by field, from year down; bNoMilli true ignores milliseconds.
	 */
	public boolean compare(SYSTEMTIME in_b, boolean bNoMilli) {
		if (wYear != in_b.wYear) {
			return false;
		}
		if (wMonth != in_b.wMonth) {
			return false;
		}
		if (wDay != in_b.wDay) {
			return false;
		}
		if (wHour != in_b.wHour) {
			return false;
		}
		if (wMinute != in_b.wMinute) {
			return false;
		}
		if (wSecond != in_b.wSecond) {
			return false;
		}

		if (bNoMilli == true) {
			return true;
		}

		if (wMilliseconds != in_b.wMilliseconds) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		String t = String.format("%d,%d,%d,%d,%d,%d", wYear, wMonth, wDay, wHour, wMinute, wSecond);
		return t;
	}

	public String toString17() {
		String t = String.format("%04d%02d%02d%02d%02d%02d%03d", wYear, wMonth, wDay, wHour, wMinute, wSecond, wMilliseconds);
		return t;
	}

	/**
	 * Gives yyyyMMdd-HHmmss, 15 characters, a layout ParseDate does not accept.
	 */
	public String toString2() {
		String t = String.format("%04d%02d%02d-%02d%02d%02d", wYear, wMonth, wDay, wHour, wMinute, wSecond);
		return t;
	}

	public String toStringH_M() {
		String t = String.format("%02d:%02d", wHour, wMinute);
		return t;
	}

	public String toStringH_M_S() {
		String t = String.format("%02d:%02d'%02d", wHour, wMinute, wSecond);
		return t;
	}

	public String toStringM_D_H_M() {
		String t = String.format("%02d/%02d %02d:%02d", wMonth, wDay, wHour, wMinute);
		return t;
	}

	public String toStringM_D_H_M_S() {
		String t = String.format("%02d/%02d %02d:%02d'%02d", wMonth, wDay, wHour, wMinute, wSecond);
		return t;
	}

	public String toStringYMD(Character ch) {
		if (ch == null) {
			// %4d pads the year with spaces, not zeros, so a year below 1000 starts with a space;
			// a null ch gives no separator.
			String t = String.format("%4d%02d%02d", wYear, wMonth, wDay);
			return t;

		} else {
			String t = String.format("%4d%c%02d%c%02d", wYear, ch, wMonth, ch, wDay);
			return t;
		}
	}
}
