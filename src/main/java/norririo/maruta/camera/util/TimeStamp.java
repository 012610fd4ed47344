/*
 * Holds a date and time as separate short fields and converts between them, epoch milliseconds, a
 * 64-bit tick count and several string forms. Ticks are milliseconds times 10,000 plus a fixed
 * offset. Most conversions pass through Calendar.getInstance, so their fields are in the default
 * time zone, while toLocalTime and utcNow work from UTC. Parsers clear the fields first and fill
 * only what their format carries, leaving milliseconds at 0.
 */
package norririo.maruta.camera.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeStamp {
    public short year;
    public short month;
    public short day;
    public short hour;
    public short minute;
    public short second;
    public short millisecond;


    /**
     * Ten million ticks per second, so one millisecond is 10,000 ticks as in millisToTicks;
     * TICKS_PER_HOUR is 36,000,000,000 and TICKS_PER_DAY 864,000,000,000.
     */
    public static final double TICKS_PER_SECOND_DOUBLE = (10 * 1000 * 1000);
    public static final long TICKS_PER_SECOND = (10 * 1000 * 1000);
    public static final long TICKS_PER_HOUR = TICKS_PER_SECOND * 3600;
    public static final long TICKS_PER_DAY = TICKS_PER_HOUR * 24;

    public TimeStamp() {
        clear();
    }

    public static TimeStamp fromMillis(long millis) {
        long ticks = millisToTicks(millis);
        return fromTicks(ticks);
    }

    /**
     * Accepts eight digits as year, month and day (positions 0–3, 4–5, 6–7) or fourteen digits
     * that add hour, minute and second (8–9, 10–11, 12–13). Values are not range-checked; any
     * other length, a non-numeric string, or null gives null, the last through the caught
     * exception.
     */
    public static TimeStamp parse(String s) {
        try {

            TimeStamp ts = new TimeStamp();

            if (s.length() == 8 && CommonUtils.isInteger(s)) {
                String sy = s.substring(0, 4);
                String sm = s.substring(4, 6);
                String sd = s.substring(6, 8);

                ts.clear();
                ts.year = Short.parseShort(sy);
                ts.month = Short.parseShort(sm);
                ts.day = Short.parseShort(sd);

            } else if (s.length() == 14 && CommonUtils.isLong(s)) {

                String sy = s.substring(0, 4);
                String sm = s.substring(4, 6);
                String sd = s.substring(6, 8);

                String sh = s.substring(8, 10);
                String si = s.substring(10, 12);
                String ss = s.substring(12, 14);

                ts.clear();
                ts.year = Short.parseShort(sy);
                ts.month = Short.parseShort(sm);
                ts.day = Short.parseShort(sd);

                ts.hour = Short.parseShort(sh);
                ts.minute = Short.parseShort(si);
                ts.second = Short.parseShort(ss);


            } else {

                return null;
            }

            return ts;

        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Calendar months start at 0, hence the +1; fields are read in the calendar's own zone, and a
     * failure partway keeps the fields read so far with the rest at 0.
     */
    public static TimeStamp fromCalendar(Calendar c) {

        TimeStamp ts = new TimeStamp();

        try {
            ts.year = (short) c.get(Calendar.YEAR);
            ts.month = (short) (c.get(Calendar.MONTH) + 1);
            ts.day = (short) c.get(Calendar.DAY_OF_MONTH);

            ts.hour = (short) (c.get(Calendar.HOUR_OF_DAY));
            ts.minute = (short) c.get(Calendar.MINUTE);
            ts.second = (short) c.get(Calendar.SECOND);
            ts.millisecond = (short) c.get(Calendar.MILLISECOND);

        } catch (Throwable t) {
        }

        return ts;
    }


    public void copyFrom(TimeStamp ts) {
        this.year = ts.year;
        this.month = ts.month;
        this.day = ts.day;
        this.hour = ts.hour;
        this.minute = ts.minute;
        this.second = ts.second;
        this.millisecond = ts.millisecond;
    }

    /**
     * Current default-zone time as "yyyyMMdd-HHmmss" with zero padding; 9:05:07 gives "090507"
     * after the dash.
     */
    public static String nowFileStamp() {
        Calendar now = Calendar.getInstance();
        int year1 = now.get(Calendar.YEAR);
        int month1 = now.get(Calendar.MONTH) + 1;
        int day1 = now.get(Calendar.DAY_OF_MONTH);

        int hor = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int sec = now.get(Calendar.SECOND);

        return String.format("%04d%02d%02d-%02d%02d%02d", year1, month1, day1, hor, min, sec);
    }

    public static String[] formatNow(boolean secOnly) {
        long ticks = nowTicks();
        TimeStamp ts = fromTicks(ticks);

        return ts.toDisplayStrings(secOnly);
    }

    public static String[] formatTicks(boolean secOnly, long ticks) {
        TimeStamp ts = fromTicks(ticks);

        return ts.toDisplayStrings(secOnly);
    }


    /**
     * Inverse of millisToTicks: subtracts the same offset and divides by 10,000, truncating toward
     * zero, so sub-millisecond ticks are dropped; offset + 25,000 gives 2.
     */
    public static long ticksToMillis(long ticks) {

        long unixBase = 116445060000000000L;
        long msec = (ticks - unixBase) / (long) 10000;

        return msec;
    }

    /**
     * Sets every field, with month minus 1, on a default-zone Calendar; Calendar is lenient by
     * default, so out-of-range values roll over instead of failing, and month 13 becomes January
     * of the next year.
     */
    public static long toTicks(TimeStamp ts1) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, ts1.year);
        c.set(Calendar.MONTH, ts1.month - 1);
        c.set(Calendar.DAY_OF_MONTH, ts1.day);

        c.set(Calendar.HOUR_OF_DAY, ts1.hour);
        c.set(Calendar.MINUTE, ts1.minute);
        c.set(Calendar.SECOND, ts1.second);
        c.set(Calendar.MILLISECOND, ts1.millisecond);

        long msec = c.getTimeInMillis();
        long ticks = millisToTicks(msec);
        return ticks;
    }


    public void resetToEpoch() {
        clear();
        year = 1970;
        month = 1;
        day = 1;
    }

    public void resetToEpochJst() {
        clear();

        year = 1970;
        month = 1;
        day = 1;
        hour = 9;
    }

    /**
     * 0 ms gives the offset itself, and 1,500 ms gives the offset plus 15,000,000. The
     * multiplication overflows long beyond roughly 9.1e14 ms.
     */
    public static long millisToTicks(long msec) {

        long unixBase = 116445060000000000L;
        long ticks = msec * (long) 10000 + unixBase;

        return ticks;
    }

    public boolean sameAs(TimeStamp ts1, boolean withoutMsec) {
        if (this.year != ts1.year) return false;
        if (this.month != ts1.month) return false;
        if (this.day != ts1.day) return false;

        if (this.hour != ts1.hour) return false;
        if (this.minute != ts1.minute) return false;
        if (this.second != ts1.second) return false;


        if (withoutMsec) return true;

        if (this.millisecond != ts1.millisecond) return false;

        return true;
    }

    /**
     * Reads the fields as a UTC time and returns the same instant split into default-zone fields;
     * every field, milliseconds included, is set before reading, so the current time does not leak
     * in.
     */
    public static TimeStamp toLocalTime(TimeStamp ts) {

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));

        c.set(Calendar.YEAR, ts.year);
        c.set(Calendar.MONTH, ts.month - 1);
        c.set(Calendar.DAY_OF_MONTH, ts.day);

        c.set(Calendar.HOUR_OF_DAY, ts.hour);
        c.set(Calendar.MINUTE, ts.minute);
        c.set(Calendar.SECOND, ts.second);
        c.set(Calendar.MILLISECOND, ts.millisecond);

        long msec = c.getTimeInMillis();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(msec);
        TimeStamp ts1 = new TimeStamp();

        ts1.year = (short) now.get(Calendar.YEAR);
        ts1.month = (short) (now.get(Calendar.MONTH) + 1);
        ts1.day = (short) now.get(Calendar.DAY_OF_MONTH);

        ts1.hour = (short) now.get(Calendar.HOUR_OF_DAY);
        ts1.minute = (short) now.get(Calendar.MINUTE);
        ts1.second = (short) now.get(Calendar.SECOND);
        ts1.millisecond = (short) now.get(Calendar.MILLISECOND);
        return ts1;
    }

    /**
     * Goes from ticks to epoch milliseconds through ticksToMillis, then splits that instant into
     * default-zone fields, adding 1 to the zero-based Calendar month.
     */
    public static TimeStamp fromTicks(long ticks) {

        TimeStamp ts = new TimeStamp();

        long msec = ticksToMillis(ticks);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(msec);

        ts.year = (short) now.get(Calendar.YEAR);
        ts.month = (short) (now.get(Calendar.MONTH) + 1);
        ts.day = (short) now.get(Calendar.DAY_OF_MONTH);

        ts.hour = (short) now.get(Calendar.HOUR_OF_DAY);
        ts.minute = (short) now.get(Calendar.MINUTE);
        ts.second = (short) now.get(Calendar.SECOND);
        ts.millisecond = (short) now.get(Calendar.MILLISECOND);

        return ts;
    }

    /**
     * Setting a zone on a Calendar does not change its instant, so the result is the current epoch
     * milliseconds.
     */
    public static long nowMillis() {
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Japan"));

        long utc = c.getTimeInMillis();
        return utc;
    }

    /**
     * The returned value comes from now.getTime() alone, converted by millisToTicks.
     */
    public static long nowTicks() {

        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Japan"));

        long jst = c.getTimeInMillis();


        c.setTimeZone(TimeZone.getTimeZone("UTC"));

        long utc = c.getTimeInMillis();

        long ticks = millisToTicks(now.getTime());

        return ticks;
    }

    public static TimeStamp now() {
        long ticks = nowTicks();
        return fromTicks(ticks);
    }

    /**
     * Like now, but with seconds and milliseconds zeroed to truncate to the current minute.
     */
    public static TimeStamp nowToMinute() {
        long ticks = nowTicks();
        TimeStamp v = fromTicks(ticks);
        v.second = 0;
        v.millisecond = 0;
        return v;
    }

    public static TimeStamp utcNow() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));

        TimeStamp ts1 = new TimeStamp();

        ts1.year = (short) c.get(Calendar.YEAR);
        ts1.month = (short) (c.get(Calendar.MONTH) + 1);
        ts1.day = (short) c.get(Calendar.DAY_OF_MONTH);

        ts1.hour = (short) c.get(Calendar.HOUR_OF_DAY);
        ts1.minute = (short) c.get(Calendar.MINUTE);
        ts1.second = (short) c.get(Calendar.SECOND);
        ts1.millisecond = (short) c.get(Calendar.MILLISECOND);

        return ts1;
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

    /**
     * A null sep gives "yyyyMMdd"; otherwise sep goes between the parts. %4d pads a short year
     * with spaces, not zeros, so year 800 gets a leading space.
     */
    public String format(Character sep) {
        if(sep == null) {
            return String.format("%4d%02d%02d", year, month, day);
        }

        return String.format("%4d%c%02d%c%02d", year, sep, month, sep, day);
    }

    @Override
    public String toString() {
        // Comma-separated year through second without milliseconds, the format parseCommaList
        // reads back.
        return String.format("%d,%d,%d,%d,%d,%d", year, month, day, hour, minute, second);
    }


    /**
     * Returns {"yyyy/MM/dd", "HH:mm’ss"} for either value of secOnly; hour 9, minute 5, second 7
     * give "09:05’07".
     */
    public String[] toDisplayStrings(boolean secOnly) {
        String dd = String.format("%04d/%02d/%02d", year, month, day);
        String hh = String.format("%02d:%02d", hour, minute);

        String ss = String.format("%02d:%02d\u2019%02d", hour, minute, second);

        if (secOnly == false) {
            String[] result = {dd, ss};
            return result;
        } else {
            String[] result = {dd, ss};
            return result;
        }
    }

    public String toCompactString() {
        return String.format("%04d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second);
    }

    /**
     * The result is epoch milliseconds for the default-zone fields: the static toTicks value
     * converted back with ticksToMillis.
     */
    public long toTicks() {
        long msec = toTicks(this);
        msec = ticksToMillis(msec);

        return msec;
    }

    /**
     * Expects "y/M/d H:m:s" with exactly one space; wrong block counts return false with every
     * field at zero, while a non-numeric part throws NumberFormatException after earlier fields
     * were set.
     */
    public boolean parseDisplay(String str) {
        this.clear();

        if (str == null) {
            return false;
        }

        String[] blocks = str.split(" ");
        if (blocks.length != 2) return false;

        final String[] dates = blocks[0].split("/");
        final String[] times = blocks[1].split(":");

        if (dates.length != 3) return false;
        if (times.length != 3) return false;

        this.year = Short.parseShort(dates[0]);
        this.month = Short.parseShort(dates[1]);
        this.day = Short.parseShort(dates[2]);

        this.hour = Short.parseShort(times[0]);
        this.minute = Short.parseShort(times[1]);
        this.second = Short.parseShort(times[2]);

        return true;
    }

    /**
     * Needs at least six comma-separated numbers and ignores any beyond; null input or a
     * non-numeric part throws instead of returning false.
     */
    public boolean parseCommaList(String str) {
        this.clear();

        String[] blocks = str.split("\\,");
        if (blocks.length < 6) return false;

        this.year = Short.parseShort(blocks[0]);
        this.month = Short.parseShort(blocks[1]);
        this.day = Short.parseShort(blocks[2]);

        this.hour = Short.parseShort(blocks[3]);
        this.minute = Short.parseShort(blocks[4]);
        this.second = Short.parseShort(blocks[5]);

        return true;
    }
}
