/*
 * A position sample holds coordinates, motion, fix quality and the raw sentence on top of
 * RecordBase's common text and time fields. Helpers shift a CalendarDate between local time and
 * UTC. Both helpers turn the date into ticks of 100 ns, add or subtract the zone's raw offset and
 * write the result back into the same object. A date with year 0 counts as unset: it is converted
 * from a reset date, and its year, hour and minute are zeroed again afterwards.
 */
package zallavan.kensyuu.gps;

import zallavan.kensyuu.geodesy.CalendarDate;

import java.util.Calendar;
import java.util.TimeZone;

public class PositionRecord extends RecordBase{

    /**
     * Receives each posted record; the subclasses' pollers call it through the main handler.
     */
    public interface PositionListener {
        void onPosition(int time,PositionRecord pos);
    }

	public double latitude;// 緯度
	public double longitude;// 経度
	public double altitude;// 高度
	public double speed;// 移動速度
	public double bearing;// 方角
	public byte quality;// GPS測位品質
    public int mode;
	public String sourceName;
    public String sentence = "";

	public PositionRecord(){
        resetFields();
	}
	public void reset() {
        super.reset();
		resetFields();
	}
	/**
	 * Copies the base fields, then each position field; sentence is not copied and keeps this
	 * record's own value.
	 */
	public void copyPositionFrom(PositionRecord src){
        super.copyFrom(src);
		mode = src.mode;
		// new String throws if the source's sourceName is null, so sources are expected to keep it
		// non-null, as resetFields does.
		sourceName =  new String(src.sourceName);
		latitude = src.latitude;
		altitude = src.altitude;
		speed = src.speed;
		bearing = src.bearing;
		quality = src.quality;
		longitude = src.longitude;
    }
	/**
	 * Zeroes the position fields and empties sourceName without touching the base fields or
	 * sentence.
	 */
	public void resetFields(){
		mode = 0;
		sourceName = "";
		latitude = 0;
		altitude = 0;
		speed = 0;
		bearing = 0;
		quality = 0;
		longitude = 0;
	}
    // 変換結果は引数へ書き戻す
    public static void toUtc(CalendarDate recordClock) {
        // getRawOffset leaves out daylight saving, so the shift is only the zone's standard
        // offset.
        final TimeZone tz2 = Calendar.getInstance().getTimeZone();
        // Milliseconds become minutes: a zone of one hour gives 3,600,000 / 1000 / 60 = 60.
        short tzMinuteOffset = (short) (tz2.getRawOffset() / 1000 / 60);
        //
        boolean isNull = false;
        if (recordClock.year == 0) {
            recordClock.reset();
            isNull = true;
        }
        recordClock.year = recordClock.year;
        recordClock.month = recordClock.month;
        recordClock.day = recordClock.day;
        recordClock.second = recordClock.second;
        long ticks = CalendarDate.toTicks(recordClock);
        // One minute is 60 s of 10,000,000 ticks each. For a +60 minute zone, 36,000,000,000 ticks
        // are taken off to reach UTC.
        ticks -= tzMinuteOffset * 60L * 10000000L;
        recordClock.copyFrom(CalendarDate.fromFileTime(ticks));
        // An unset date stays unset: year, hour and minute go back to 0, while the other converted
        // fields remain.
        if (isNull) {
            recordClock.year = 0;
            recordClock.hour = 0;
            recordClock.minute = 0;
        }
    }

	public static String formatText(PositionRecord recordClock) {
		return "";
	}
	/**
	 * UTCからローカル時刻に変換します
	 * @param recordClock
     */
	public static void toLocal(CalendarDate recordClock){
		final TimeZone tz2 = Calendar.getInstance().getTimeZone();
        short tzMinuteOffset = (short) (tz2.getRawOffset() / 1000 / 60);
		//
        CalendarDate recordClockUtc = new CalendarDate();
        boolean isNull = false;
        // With year 0 a reset date is converted, and afterwards year, hour and minute are
        // zeroed again. Otherwise recordClockUtc is the same object as recordClock, so the copies
        // below assign fields to themselves.
        if (recordClock.year == 0) {
            recordClockUtc.reset();
            isNull = true;
        }
        else
            recordClockUtc = recordClock;
        recordClockUtc.year = recordClock.year;
        recordClockUtc.month = recordClock.month;
        recordClockUtc.day = recordClock.day;
        recordClockUtc.second = recordClock.second;
        long ticks = CalendarDate.toTicks(recordClockUtc);
        // Adding the offset goes from UTC to local time, the reverse of toUtc.
        ticks +=  tzMinuteOffset * 60L * 10000000L;
        recordClockUtc = CalendarDate.fromFileTime(ticks);
        if (isNull) {
            recordClockUtc.year = 0;
            recordClockUtc.hour = 0;
            recordClockUtc.minute = 0;
        }
        // fromFileTime gives a new object, so the result is copied back into the caller's date.
        recordClock.copyFrom(recordClockUtc);
	}
}
