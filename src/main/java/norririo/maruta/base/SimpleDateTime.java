/*
 * Holds a date and time as separate short fields with 1-based months. It converts to and from
 * Calendar, epoch milliseconds and Win32 FILETIME. Conversions that read or write fields use the
 * device's default time zone unless a zone is set explicitly, as toUtc and nowUtc do. toString and
 * parseCsv share a comma-separated six-field form.
 */
package norririo.maruta.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SimpleDateTime {

  /**
   * WIN32APIのFiletimeをミリ秒に変換する
   *
   * @param filetime filetime
   * @return milliseconds
   */
  public static long fileTimeToMillis(long filetime) {
    // FILETIME counts 100-nanosecond units, so once the fixed offset is removed, dividing by 10000
    // gives milliseconds. millisToFileTime reverses this.
    long javaTime = (filetime - 116445060000000000L) / 10000L;

    return javaTime;
  }

  /**
   * Transform to FileTime
   *
   * @return filetime time as filetime
   */
  public static long toFileTime(SimpleDateTime dt) {
    // Every field down to milliseconds is set, so nothing of the current time held by getInstance
    // remains. The fields are interpreted in the default zone.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, dt.year);
    c.set(Calendar.MONTH, dt.month - 1);
    c.set(Calendar.DATE, dt.day);
    c.set(Calendar.HOUR_OF_DAY, dt.hour);
    c.set(Calendar.MINUTE, dt.minute);
    c.set(Calendar.SECOND, dt.second);
    c.set(Calendar.MILLISECOND, dt.millisecond);
    return millisToFileTime(c.getTimeInMillis());
  }

  public static SimpleDateTime fromCalendar(Calendar c) {
    SimpleDateTime dt = new SimpleDateTime();
    // If reading a field throws, the fields set so far are kept and the rest stay zero.
    try {
      dt.year = (short) c.get(Calendar.YEAR);
      dt.month = (short) (c.get(Calendar.MONTH) + 1);
      dt.day = (short) c.get(Calendar.DATE);
      dt.hour = (short) c.get(Calendar.HOUR_OF_DAY);
      dt.minute = (short) c.get(Calendar.MINUTE);
      dt.second = (short) c.get(Calendar.SECOND);
      dt.millisecond = (short) c.get(Calendar.MILLISECOND);
    } catch (Throwable e) {
    }
    return dt;
  }

  public static long millisToFileTime(long millis) {
    long javaTime = millis * 10000L + 116445060000000000L;

    return javaTime;
  }

  public static SimpleDateTime toUtc(SimpleDateTime dt) {
    // The fields are taken as a UTC wall-clock time, and the same instant is read back in the
    // default zone. With a default zone of UTC+9, hour 0 comes back as hour 9.
    Calendar jst = Calendar.getInstance();
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    jst.setTimeZone(timeZone);
    jst.set(Calendar.YEAR, dt.year);
    jst.set(Calendar.MONTH, dt.month - 1);
    jst.set(Calendar.DATE, dt.day);
    jst.set(Calendar.HOUR_OF_DAY, dt.hour);
    jst.set(Calendar.MINUTE, dt.minute);
    jst.set(Calendar.SECOND, dt.second);
    jst.set(Calendar.MILLISECOND, dt.millisecond);
    long utc = jst.getTimeInMillis();
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(utc);
    SimpleDateTime r = new SimpleDateTime();
    r.year = (short) c.get(Calendar.YEAR);
    r.month = (short) (c.get(Calendar.MONTH) + 1);
    r.day = (short) c.get(Calendar.DATE);
    r.hour = (short) c.get(Calendar.HOUR_OF_DAY);
    r.minute = (short) c.get(Calendar.MINUTE);
    r.second = (short) c.get(Calendar.SECOND);
    r.millisecond = (short) c.get(Calendar.MILLISECOND);
    return r;

  }

  public short year;
  public short month;
  public short day;
  public short hour; // 24時間表記
  public short minute; // 0-59
  public short second; // 0-59
  public short millisecond;

  public SimpleDateTime() {
    clear();
  }

  public static SimpleDateTime fromFileTime(long javaTime) {
    SimpleDateTime d = new SimpleDateTime();
    long obj = fileTimeToMillis(javaTime);
    Calendar c = Calendar.getInstance();
    // The resulting fields are in the default time zone, not UTC.
    c.setTimeInMillis(obj);

    d.year = (short) c.get(Calendar.YEAR);
    d.month = (short) (c.get(Calendar.MONTH) + 1);
    d.day = (short) c.get(Calendar.DATE);
    d.hour = (short) c.get(Calendar.HOUR_OF_DAY);
    d.minute = (short) c.get(Calendar.MINUTE);
    d.second = (short) c.get(Calendar.SECOND);
    d.millisecond = (short) c.get(Calendar.MILLISECOND);
    return d;
  }

  public static long currentJstMillis() {
    Date d = new Date();
    Calendar c = Calendar.getInstance();

    TimeZone jst = TimeZone.getTimeZone("Japan");
    c.setTimeZone(jst);
    long time = c.getTimeInMillis();
    return time;
  }

  public static long currentFileTime() {
    Date d = new Date();
    Calendar c = Calendar.getInstance();

    TimeZone jst = TimeZone.getTimeZone("Japan");
    c.setTimeZone(jst);
    long jsttime = c.getTimeInMillis();
    TimeZone utc = TimeZone.getTimeZone("UTC");
    c.setTimeZone(utc);
    long time = c.getTimeInMillis();
    return millisToFileTime(d.getTime());
  }

  public static SimpleDateTime nowJst() {
    // Round-trips the current instant through FILETIME, so the fields hold the current time in the
    // default zone.
    long javaTime = currentFileTime();
    return fromFileTime(javaTime);
  }

  public static SimpleDateTime nowUtc() {
    Calendar c = Calendar.getInstance();
    TimeZone utc = TimeZone.getTimeZone("UTC");
    // Setting the zone to UTC before reading makes these fields the UTC wall-clock time.
    c.setTimeZone(utc);
    SimpleDateTime d = new SimpleDateTime();
    d.year = (short) c.get(Calendar.YEAR);
    d.month = (short) (c.get(Calendar.MONTH) + 1);
    d.day = (short) c.get(Calendar.DATE);
    d.hour = (short) c.get(Calendar.HOUR_OF_DAY);
    d.minute = (short) c.get(Calendar.MINUTE);
    d.second = (short) c.get(Calendar.SECOND);
    d.millisecond = (short) c.get(Calendar.MILLISECOND);
    return d;
  }

  public static String formatNow() {
    long date = System.currentTimeMillis();
    Date dd = new Date(date);
    // Uses the default zone and pads every numeric field with zeros.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分ss秒");
    return sdf.format(dd);
  }

  public void setEpoch() {
    clear();

    year = 1970;
    month = 1;
    day = 1;

  }

  public boolean parseCsv(String stdt) {
    clear();
    // Needs at least six comma-separated fields; extra fields are ignored and milliseconds stay 0.
    // A non-numeric field throws NumberFormatException to the caller after clear has already run.
    String[] tdt = stdt.split("\\,");
    if(tdt.length<6) {
      return false;
    }
    year = Short.parseShort(tdt[0]);
    month = Short.parseShort(tdt[1]);
    day = Short.parseShort(tdt[2]);
    hour = Short.parseShort(tdt[3]);
    minute = Short.parseShort(tdt[4]);
    second = Short.parseShort(tdt[5]);
    return true;
  }

  public boolean equalsFields(SimpleDateTime d, boolean compareUpToSecond) {
    if(year != d.year) {
      return false;
    }
    if(month != d.month) {
      return false;
    }
    if(day != d.day) {
      return false;
    }
    if(hour != d.hour) {
      return false;
    }
    if(minute != d.minute) {
      return false;
    }
    if(second != d.second) {
      return false;
    }
    // With compareUpToSecond true, the milliseconds are not compared.
    if(compareUpToSecond) {
      return true;
    }
    if(millisecond != d.millisecond) {
      return false;
    }
    return true;
  }

  public void setEpochHour9() {
    clear();

    year = 1970;
    month = 1;
    day = 1;
    hour = 9;

  }

  public void clear() {

    year = 0;
    month = 0;
    day = 0;
    hour = 0;
    minute = 0;
    second = 0;
    millisecond = 0;
  }

  public String formatDate() {
    // The year is space-padded to four characters here, while formatDateTime zero-pads it.
    return String.format("%4d/%02d/%02d", year, month, day);
  }

  public String formatDateTime() {
    return String.format("%04d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second);
  }
  @Override
  public String toString() {
    // Produces the six-field form that parseCsv reads, so values round-trip except for
    // milliseconds.
    return String.format("%d,%d,%d,%d,%d,%d", year, month, day, hour, minute, second);
  }

}
