/*
 * Represents a date and time as separate short fields. It converts these fields to and from
 * Calendar objects, text, and 100-nanosecond ticks. millisToTicks and ticksToMillis apply the same
 * fixed offset in opposite directions, so epoch milliseconds round-trip through ticks. fromTicks,
 * ticksOf and now read or write fields in the default time zone, while utcNow reads in UTC. parse,
 * parseCsv and parseSlashed read three text layouts, and toString writes the comma layout that
 * parseCsv reads.
 */
package norririo.maruta.geodesy.calc;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Timestamp {

    /**
     * Ten million ticks make one second, so one tick is 100 nanoseconds.
     */
    public static final double TICKS_PER_SECOND_DOUBLE = 10000000.0;
    public static final long TICKS_PER_SECOND = 10000000L;
    /**
     * 3600 seconds times 10,000,000 ticks.
     */
    public static final long TICKS_PER_HOUR = 36000000000L;
    /**
     * 86400 seconds times 10,000,000 ticks.
     */
    public static final long TICKS_PER_DAY = 864000000000L;


    /**
     * month is 1-based, unlike Calendar.MONTH; every conversion adds or subtracts 1. The fields
     * are never range-checked.
     */
    public short year = 0;
    public short month = 0;
    public short day = 0;
    public short hour = 0;
    public short minute = 0;
    public short second = 0;
    public short millisecond = 0;

    public Timestamp() {
        clear();
    }

    /**
     * Sets the Unix epoch date at midnight, as plain fields with no zone attached.
     */
    public void setToEpoch() {
        clear();
        year = 1970;
        month = 1;
        day = 1;
    }

    /**
     * Sets the same epoch date with hour 9, the time Japan's UTC+9 offset gives for the epoch
     * instant.
     */
    public void setToEpochJapan() {
        clear();
        year = 1970;
        month = 1;
        day = 1;
        hour = 9;
    }

    public String toCompactString() {
        // Zero-pads to yyyyMMdd-HHmmss, 15 characters with a dash. For example, year 123 gives
        // "0123". parse does not accept this form, because it requires exactly 14 or 8 characters.
        String temp = String.format("%04d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second);
        return temp;
    }

    /**
     * Accepts exactly 14 digits (yyyyMMddHHmmss) or 8 digits (yyyyMMdd), checked with
     * AppUtils.isLong or isInteger. Any other length or failed check returns null. Milliseconds
     * stay 0.
     */
    public static Timestamp parse(String text) {
        String tempText = text;
        try {
            Timestamp target = new Timestamp();
            int textLength = tempText.length();
            if ((textLength == 14) && AppUtils.isLong(tempText)) {
                // Fixed slices: year 0-3, month 4-5, day 6-7, hour 8-9, minute 10-11, second
                // 12-13. Values are not range-checked, so a month of "13" is kept as 13.
                String yearStr = tempText.substring(0, 0 + 4);
                String monthStr = tempText.substring(4, 4 + 2);
                String dayStr = tempText.substring(6, 6 + 2);
                String hrStr = tempText.substring(8, 8 + 2);
                String minStr = tempText.substring(10, 10 + 2);
                String secStr = tempText.substring(12, 12 + 2);
                target.clear();
                target.year = Short.parseShort(yearStr);
                target.month = Short.parseShort(monthStr);
                target.day = Short.parseShort(dayStr);
                target.hour = Short.parseShort(hrStr);
                target.minute = Short.parseShort(minStr);
                target.second = Short.parseShort(secStr);
                return target;
            } else if ((textLength == 8) && AppUtils.isInteger(tempText)) {
                String yearStr = tempText.substring(0, 0 + 4);
                String monthStr = tempText.substring(4, 4 + 2);
                String dayStr = tempText.substring(6, 6 +2);
                target.clear();
                target.year = Short.parseShort(yearStr);
                target.month = Short.parseShort(monthStr);
                target.day = Short.parseShort(dayStr);
                return target;
            }
        } catch (Throwable error) {

        }
        return null;
    }

    /**
     * Copies each field from the given calendar in that calendar's own zone. If a read throws, for
     * example on a null calendar, the remaining fields stay zero and the partly filled stamp is
     * still returned.
     */
    public static Timestamp fromCalendar(Calendar calendar) {
        Timestamp timestamp = new Timestamp();
        try {
            timestamp.year = (short) calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            timestamp.month = (short) (month + 1);
            timestamp.day = (short) calendar.get(Calendar.DATE);
            timestamp.hour = (short) calendar.get(Calendar.HOUR_OF_DAY);
            timestamp.minute = (short) calendar.get(Calendar.MINUTE);
            timestamp.second = (short) calendar.get(Calendar.SECOND);
            timestamp.millisecond = (short) calendar.get(Calendar.MILLISECOND);
        } catch (Throwable error) {

        }
        return timestamp;
    }


    // Converts 100-nanosecond ticks to milliseconds.
    public static long ticksToMillis(long ticks) {
        // Subtracts the same fixed offset that millisToTicks adds, then divides by 10,000 ticks
        // per millisecond. Ticks equal to the offset give 0. Division truncates toward zero, so
        // sub-millisecond remainders are dropped.
        long millis = (ticks - 116445060000000000L) / (10 * 1000);
        return millis;
    }

    /**
     * Compares fields from year down to second, then milliseconds unless told to ignore them. A
     * null src throws NullPointerException.
     */
    public boolean sameAs(Timestamp src, boolean ignoreMilliseconds) {
        if (this.year != src.year) {
            return false;
        }
        if (this.month != src.month) {
            return false;
        }
        if (this.day != src.day) {
            return false;
        }
        if (this.hour != src.hour) {
            return false;
        }
        if (this.minute != src.minute) {
            return false;
        }
        if (this.second != src.second) {
            return false;
        }
        if (ignoreMilliseconds) {
            return true;
        }
        if (this.millisecond != src.millisecond) {
            return false;
        }
        return true;
    }


    /**
     * Copies all seven fields, so sameAs(src, false) is then true.
     */
    public void copyFrom(Timestamp src) {
        this.year = src.year;
        this.month = src.month;
        this.day = src.day;
        this.hour = src.hour;
        this.minute = src.minute;
        this.second = src.second;
        this.millisecond = src.millisecond;
    }

    /**
     * Sets the Calendar to UTC before reading, so the fields are UTC wall-clock values, whereas
     * now() reads in the default zone.
     */
    public static Timestamp utcNow() {
        Calendar utcCal = Calendar.getInstance();
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        utcCal.setTimeZone(utcTimeZone);

        Timestamp utcStamp = new Timestamp();

        utcStamp.year = (short) utcCal.get(Calendar.YEAR);
        utcStamp.month = (short) (utcCal.get(Calendar.MONTH) + 1);
        utcStamp.day = (short) utcCal.get(Calendar.DATE);
        utcStamp.hour = (short) utcCal.get(Calendar.HOUR_OF_DAY);
        utcStamp.minute = (short) utcCal.get(Calendar.MINUTE);
        utcStamp.second = (short) utcCal.get(Calendar.SECOND);
        utcStamp.millisecond = (short) utcCal.get(Calendar.MILLISECOND);
        return utcStamp;
    }


    /**
     * The parse methods call this first, so a failed parse starts from zeros rather than leftover
     * values.
     */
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
     * Needs at least six comma-separated tokens and ignores any extras, so toString output reads
     * back, with milliseconds 0. Tokens are not trimmed, so a leading space or a non-numeric token
     * throws NumberFormatException. In that case the fields set before the bad token remain, and
     * the exception propagates.
     */
    public boolean parseCsv(String text) {
        clear();
        String[] tokens = text.split("\\,");
        if (tokens.length >= 6) {
            year = Short.parseShort(tokens[0]);
            month = Short.parseShort(tokens[1]);
            day = Short.parseShort(tokens[2]);
            hour = Short.parseShort(tokens[3]);
            minute = Short.parseShort(tokens[4]);
            second = Short.parseShort(tokens[5]);
            return true;
        }
        return false;
    }

    /**
     * With a null token, gives yyyyMMdd with no separators; otherwise the given character goes
     * between the parts. %4d pads the year with spaces, not zeros: token '/' with year 5, month 6
     * and day 7 gives "   5/06/07".
     */
    public String format(Character token) {

        String dateText = "";
        if (token == null) {
            dateText = String.format("%4d%02d%02d", this.year, this.month, this.day);
        } else {
            dateText = String.format("%4d%c%02d%c%02d", this.year, token, this.month, token, this.day);
        }

        return dateText;
    }

    /**
     * Element 0 is the zero-padded yyyy/MM/dd date. Element 1 is hour and minute joined by a
     * colon, then a ’ mark before the seconds.
     */
    public String[] toStrings(boolean adjustSeconds) {
        String[] dateTimePair = new String[2];
        String datePart = String.format("%04d/%02d/%02d", this.year, this.month, this.day);
        String timePart1 = String.format("%02d:%02d", this.hour, this.minute);
        String timePart2 = String.format("%02d:%02d’%02d", this.hour, this.minute, this.second);

        dateTimePair[0] = datePart;
        if (adjustSeconds == false) {
            dateTimePair[1] = timePart2;
        } else {
            dateTimePair[1] = timePart2;
        }

        return dateTimePair;
    }

    /**
     * Changing a Calendar's zone does not move its instant, so this returns the current
     * milliseconds since the Unix epoch, whatever the zone.
     */
    public static long nowMillis() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        TimeZone japanTimeZone = TimeZone.getTimeZone("Japan");
        calendar.setTimeZone(japanTimeZone);
        long millis = calendar.getTimeInMillis();
        return millis;
    }

    /**
     * The result comes from now.getTime(), the current epoch milliseconds, converted by
     * millisToTicks.
     */
    public static long nowTicks() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        TimeZone japanTimeZone = TimeZone.getTimeZone("Japan");
        calendar.setTimeZone(japanTimeZone);
        long jpMillis = calendar.getTimeInMillis();
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        calendar.setTimeZone(utcTimeZone);
        long utcMillis = calendar.getTimeInMillis();
        long millis = now.getTime();
        return millisToTicks(millis);
    }
    /**
     * Goes through nowTicks and fromTicks, so the fields are default-zone wall time, including
     * milliseconds.
     */
    public static Timestamp now(){
        long ticks = Timestamp.nowTicks();
        return Timestamp.fromTicks(ticks);
    }
    /**
     * Truncates rather than rounds: 10:15:59.900 becomes 10:15:00.000.
     */
    public static Timestamp nowToMinute() {
        long ticks = Timestamp.nowTicks();
        Timestamp stamp = Timestamp.fromTicks(ticks);
        stamp.second = 0;
        stamp.millisecond = 0;
        return stamp;
    }

    /**
     * Converts through ticks and back, so the fields show millis as default-zone wall time.
     */
    public static Timestamp fromMillis(long millis) {
        return fromTicks(millisToTicks(millis));
    }

    /**
     * Removes the tick offset to get epoch milliseconds, then reads fields from a default-zone
     * Calendar. The same ticks therefore give different fields on devices set to different zones.
     */
    public static Timestamp fromTicks(long ticks) {
        // Date from Ticks
        Timestamp stamp = new Timestamp();
        long sourceMillis = ticksToMillis(ticks);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sourceMillis);

        stamp.year = (short) calendar.get(Calendar.YEAR);
        stamp.month = (short) (calendar.get(Calendar.MONTH) + 1);
        stamp.day = (short) calendar.get(Calendar.DATE);
        stamp.hour = (short) calendar.get(Calendar.HOUR_OF_DAY);
        stamp.minute = (short) calendar.get(Calendar.MINUTE);
        stamp.second = (short) calendar.get(Calendar.SECOND);
        stamp.millisecond = (short) calendar.get(Calendar.MILLISECOND);


        return stamp;
    }

    /**
     * Multiplies by 10,000 ticks per millisecond and adds the fixed offset. For example, 0 ms
     * gives the offset itself, and 1 ms gives offset plus 10,000. Millis beyond about 9.2e14
     * overflow the long and wrap silently.
     */
    public static long millisToTicks(long millis) {
        return (long) (millis * 10 * 1000 + 116445060000000000L);
    }

    /**
     * Writes every field, down to milliseconds, into a default-zone Calendar, then converts its
     * instant to ticks. Calendar is lenient by default, so out-of-range fields roll over: month 13
     * becomes January of the following year.
     */
    public static long ticksOf(Timestamp stamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, stamp.year);
        calendar.set(Calendar.MONTH, stamp.month - 1);
        calendar.set(Calendar.DATE, stamp.day);
        calendar.set(Calendar.HOUR_OF_DAY, stamp.hour);
        calendar.set(Calendar.MINUTE, stamp.minute);
        calendar.set(Calendar.SECOND, stamp.second);
        calendar.set(Calendar.MILLISECOND, stamp.millisecond);
        long targetMillis = calendar.getTimeInMillis();
        long ticks = Timestamp.millisToTicks(targetMillis);
        return ticks;
    }

    /**
     * ticksOf adds the offset and ticksToMillis removes it, leaving the epoch milliseconds of the
     * fields read as default-zone wall time.
     */
    public long toMillis() {
        return ticksToMillis(ticksOf(this));
    }

    /**
     * Reads src's fields as UTC wall time, then reads that instant back in the default zone. In a
     * UTC+9 default zone, 00:00 in src becomes 09:00 in the result.
     */
    public static Timestamp toUtc(Timestamp src) {
        Calendar calendar = Calendar.getInstance();
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        calendar.setTimeZone(utcTimeZone);
        calendar.set(Calendar.YEAR, src.year);
        calendar.set(Calendar.MONTH, (int) (src.month - 1));
        calendar.set(Calendar.DATE, src.day);
        calendar.set(Calendar.HOUR_OF_DAY, src.hour);
        calendar.set(Calendar.MINUTE, src.minute);
        calendar.set(Calendar.SECOND, src.second);
        calendar.set(Calendar.MILLISECOND, src.millisecond);
        long utcMillis = calendar.getTimeInMillis();

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(utcMillis);
        Timestamp stamp = new Timestamp();
        stamp.year = (short) calendar2.get(Calendar.YEAR);
        stamp.month = (short) (calendar2.get(Calendar.MONTH) + 1);
        stamp.day = (short) calendar2.get(Calendar.DATE);
        stamp.hour = (short) calendar2.get(Calendar.HOUR_OF_DAY);
        stamp.minute = (short) calendar2.get(Calendar.MINUTE);
        stamp.second = (short) calendar2.get(Calendar.SECOND);
        stamp.millisecond = (short) calendar2.get(Calendar.MILLISECOND);
        return stamp;
    }

    @Override
    public String toString() {
        // Unpadded comma layout without milliseconds; parseCsv reads it back.
        String text = String.format("%d,%d,%d,%d,%d,%d", year, month, day, hour, minute, second);
        return text;
    }

    /**
     * The flag is passed to toStrings as adjustSeconds.
     */
    public static String[] formatNow(boolean adjustMinute) {
        long ticks = Timestamp.nowTicks();
        Timestamp stamp = Timestamp.fromTicks(ticks);
        return stamp.toStrings(adjustMinute);
    }

    public static String[] formatTicks(boolean adjustMinute, long ticks) {
        Timestamp stamp = Timestamp.fromTicks(ticks);
        return stamp.toStrings(adjustMinute);
    }


    /**
     * Same 15-character zero-padded layout as toCompactString, but read directly from a
     * default-zone Calendar.
     */
    public static String nowAsString() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return String.format("%04d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second);
    }

    /**
     * Expects a date and a time separated by exactly one space, in the form y/M/d H:m:s; padding
     * is optional, so "5/6/7 8:9:10" parses. A null input, two spaces, or a wrong part count
     * returns false with all fields cleared. A non-numeric part throws NumberFormatException,
     * leaving earlier fields set.
     */
    public boolean parseSlashed(String s1) {
        clear();
        if (s1 == null) {
            return false;
        }
        String[] dateTokens = s1.split(" ");
        if (dateTokens.length == 2) {
            String[] datePart = dateTokens[0].split("/");
            String[] timePart = dateTokens[1].split(":");
            if (datePart.length == 3 && timePart.length == 3) {
                this.year = Short.parseShort(datePart[0]);
                this.month = Short.parseShort(datePart[1]);
                this.day = Short.parseShort(datePart[2]);
                this.hour = Short.parseShort(timePart[0]);
                this.minute = Short.parseShort(timePart[1]);
                this.second = Short.parseShort(timePart[2]);
                return true;
            }
        }

        return false;
    }
}
