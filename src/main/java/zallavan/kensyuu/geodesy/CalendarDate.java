/*
 * Holds a date and time as separate short fields and converts between them, epoch milliseconds, a
 * long tick count (100 ns units with a fixed offset that includes nine hours) and several text
 * forms. Conversions to and from ticks go through epoch milliseconds and java.util.Calendar in the
 * default time zone. millisToFileTime adds the same offset that fileTimeToMillis removes, so the
 * two cancel in a round trip. Static factories build instances from the current time, a Calendar,
 * ticks or text, while instance methods format, parse into the fields and compare. LAUNCH_ID is
 * fixed once, when the class is initialized.
 */
package zallavan.kensyuu.geodesy;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// 日時はFILETIME(100ナノ秒単位)で保持し、日本時間のミリ秒との間で変換する。
public class CalendarDate {
	
	public static final double TICKS_PER_SECOND_DOUBLE = 1.0E7; //1ticks=100ns 
	public static final long TICKS_PER_SECOND=10000000; //1ticks=100ns 

	/**
	 * Month is 1-based; all fields are zero in a new instance and after clear.
	 */
	public short year;
	public short month;
	public short day;
	public short hour;
	public short minute;
	public short second;
	public short millisecond;

	public CalendarDate() {
		clear();
	}

	/**
	 * Goes through ticks, whose offset cancels, so the fields are those of the instant in the
	 * default time zone.
	 */
	public static CalendarDate fromMillis(long millis) {
		return fromFileTime(millisToFileTime(millis));
	}

	
	/**
	 * Accepts yyyy/MM/dd (10 chars, slashes removed), yyyyMMdd-HHmmss (15 chars, dash removed), or
	 * eight or fourteen digits as given, once CommonUtil accepts them as numbers. The 8-digit form
	 * leaves the time at zero. Any other shape or any parse error returns null.
	 */
	public static CalendarDate parse(String strArg){
		CalendarDate ret_; 
		try {
			String str = strArg;
			String slash_ ;
			if(strArg.length()==10){
				slash_ = "/";
				str = strArg.replace(slash_,"");
				}
			else if(strArg.length()==15){
				slash_ = "-";
				str = strArg.replace(slash_,"");
				}
			
			ret_ = new CalendarDate();

			if (str.length()==8 && CommonUtil.isInt(str)) {
				// 数字以外が無い条件
				String year_str = str.substring(0,4);
				String month_str = str.substring(4,6);
				String day_str = str.substring(6,8);
			
				ret_.clear();
				ret_.year  = Short.parseShort( year_str);
				ret_.month = Short.parseShort( month_str);
				ret_.day   = Short.parseShort( day_str);
				return ret_;
				}
			
			if (str.length()==14 && CommonUtil.isLong(str)) {
				// 数字以外が無い条件
				String year_str = str.substring(0,4);
				String month_str = str.substring(4,6);
				String day_str = str.substring(6,8);
				String hour_str = str.substring(8,10);
				String minute_str = str.substring(10,12);
				String second_str = str.substring(12,14);
				
				ret_.clear();
				ret_.year  = Short.parseShort( year_str);
				ret_.month = Short.parseShort( month_str);
				ret_.day   = Short.parseShort( day_str);
				ret_.hour  = Short.parseShort( hour_str);
				ret_.minute= Short.parseShort( minute_str);
				ret_.second= Short.parseShort( second_str);
				return ret_;
				}		
			}
		catch(Throwable ex) {
			}
		return null;
		}

	/**
	 * Copies the fields in the calendar's own time zone; if a get throws, the fields read so far
	 * are kept and the rest stay zero.
	 */
	public static CalendarDate fromCalendar(Calendar calendar) {
		CalendarDate calDate = new CalendarDate();
		try {
			calDate.year =(short)calendar.get(Calendar.YEAR); 
			calDate.month = (short) (calendar.get(Calendar.MONTH) + 1);// Calendar.MONTHは0始まりなので+1する。
			calDate.day = (short) calendar.get(Calendar.DAY_OF_MONTH);
			calDate.hour = (short) calendar.get(Calendar.HOUR_OF_DAY) ;
			calDate.minute = (short) calendar.get(Calendar.MINUTE);
			calDate.second = (short) calendar.get(Calendar.SECOND);
			calDate.millisecond = (short) calendar.get(Calendar.MILLISECOND);
			}
		catch(Throwable ex) {
			}
		return calDate;
		}
	
	public static String[] formatNow(boolean calendar) {
		return CalendarDate.fromFileTime(nowFileTime()).toDisplayStrings(calendar);
		}
	public static String[] formatFileTime( boolean format, long time) {
		return CalendarDate.fromFileTime(time).toDisplayStrings(format);
		}
	public static long fileTimeToMillis(long fileTime) {
		// Subtracts the offset that millisToFileTime adds and divides by 10000 ticks per
		// millisecond, truncating toward zero.
		long unix_epoc =(116444736000000000L+324000000000L);	//324000000000L=9時間のNS100単位
		return (fileTime-unix_epoc)/10000;		
		}
	/**
	 * Calendar.getInstance starts at the current time, but every field down to milliseconds is
	 * overwritten, so the result depends only on c and the default time zone. Calendar is lenient
	 * by default, so month 13 rolls into the next year.
	 */
	public static long toFileTime(CalendarDate c) {
		Calendar tm = Calendar.getInstance();
   		tm.set(Calendar.YEAR,c.year);
   		tm.set(Calendar.MONTH,c.month - 1 );
         tm.set(Calendar.DAY_OF_MONTH, c.day);
		tm.set(Calendar.HOUR_OF_DAY, c.hour);
  		tm.set(Calendar.MINUTE, c.minute);
  		tm.set(Calendar.SECOND, c.second);
  		tm.set(Calendar.MILLISECOND, c.millisecond);
		return millisToFileTime(tm.getTimeInMillis());
		}

	/**
	 * Example: millis 0 gives 116445060000000000, and fileTimeToMillis maps that back to 0.
	 */
	public static long millisToFileTime(long millis) {
		long unix_epoc =(116444736000000000L+324000000000L);	//324000000000L=9時間のNS100単位　
		return ( millis*10000)+unix_epoc;	
		}
	
	/**
	 * Reads the fields as a UTC time and returns the same instant in the default time zone; in a
	 * UTC+9 zone, hour 0 becomes hour 9 of the same day.
	 */
	public static CalendarDate utcToLocal(CalendarDate utcC) {
		
		Calendar utcT = Calendar.getInstance();
		TimeZone utc = TimeZone.getTimeZone("UTC");
        utcT.setTimeZone(utc);
        utcT.set(Calendar.YEAR,utcC.year);
        utcT.set(Calendar.MONTH,utcC.month - 1 );
        utcT.set(Calendar.DAY_OF_MONTH, utcC.day);
        utcT.set(Calendar.HOUR_OF_DAY, utcC.hour);
        utcT.set(Calendar.MINUTE, utcC.minute);
        utcT.set(Calendar.SECOND, utcC.second);
        utcT.set(Calendar.MILLISECOND, utcC.millisecond);
        long time = utcT.getTimeInMillis();
        
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(time);

        CalendarDate ret = new CalendarDate();
		ret.year = (short)calendar.get(Calendar.YEAR); 
		ret.month = (short) (calendar.get(Calendar.MONTH) + 1);// Calendar.MONTHは0始まりなので+1する。
		ret.day = (short) calendar.get(Calendar.DAY_OF_MONTH);

		ret.hour = (short) calendar.get(Calendar.HOUR_OF_DAY) ;
		ret.minute = (short) calendar.get(Calendar.MINUTE);
		ret.second = (short) calendar.get(Calendar.SECOND);
		ret.millisecond = (short) calendar.get(Calendar.MILLISECOND);
		 
		return ret;

		}
		

	
	/**
	 * Reverses toFileTime: the offset is removed, then the fields are read in the default time
	 * zone.
	 */
	public static CalendarDate fromFileTime(long fileTime) {

		CalendarDate calDate = new CalendarDate();
		long millis = CalendarDate.fileTimeToMillis(fileTime);
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(millis);

		calDate.year = (short)calendar.get(Calendar.YEAR); 
		calDate.month = (short) (calendar.get(Calendar.MONTH) + 1);// Calendar.MONTHは0始まりなので+1する。
		calDate.day = (short) calendar.get(Calendar.DAY_OF_MONTH);
		calDate.hour = (short) calendar.get(Calendar.HOUR_OF_DAY) ;
		calDate.minute = (short) calendar.get(Calendar.MINUTE);
		calDate.second = (short) calendar.get(Calendar.SECOND);
		calDate.millisecond = (short) calendar.get(Calendar.MILLISECOND);
					 
		return calDate;
		}

    /**
     * Returns the current time as yyyyMMdd and HHmmss, both zero-padded, with milliseconds
     * dropped.
     */
    public static String[] nowAsStrings() {
       	CalendarDate nowTimeCal = CalendarDate.fromFileTime(nowFileTime());
       	String[] ret_ = new String[2];
       	String dateStr;
       	String timeStr;
    	dateStr = String.format("%04d%02d%02d", 
                nowTimeCal.year, 
                nowTimeCal.month, 
                nowTimeCal.day);
    	timeStr = String.format("%02d%02d%02d", 
    			nowTimeCal.hour, 
    			nowTimeCal.minute, 
    			nowTimeCal.second);
		ret_[0]=dateStr;
		ret_[1]=timeStr;
        return ret_;
    	}

	public static long nowMillis() {
		Date time = new Date();//現在時刻を取得
    	Calendar calendar = Calendar.getInstance();
     	calendar.setTimeZone(TimeZone.getTimeZone("Japan"));
     	long ut= calendar.getTimeInMillis();
		return ut;

		}
	

	
	/**
	 * Returns the current epoch milliseconds from Date.getTime(), passed through millisToFileTime.
	 */
	public static long nowFileTime() {
		Date time = new Date();//現在時刻を取得
    	Calendar calendar = Calendar.getInstance();
     	calendar.setTimeZone(TimeZone.getTimeZone("Japan"));
     	long ut= calendar.getTimeInMillis();
     	calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
     	ut= calendar.getTimeInMillis();
		return CalendarDate.millisToFileTime(time.getTime());

		}
	
	public static CalendarDate now() {
		long nowl = CalendarDate.nowFileTime();
		return CalendarDate.fromFileTime(nowl);
		}
	
    /**
     * Same as now() with seconds and milliseconds set to zero.
     */
    public static CalendarDate nowTruncatedToMinute() {

        CalendarDate ret = now();
        ret.second = 0;
        ret.millisecond = 0;
        return ret;
    	}
    /**
     * Fields of the current time in UTC, whereas now() uses the default time zone.
     */
    public static CalendarDate utcNow() {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    	CalendarDate ret = new CalendarDate();
		ret.year = (short)calendar.get(Calendar.YEAR); 
		ret.month = (short) (calendar.get(Calendar.MONTH) + 1);// Calendar.MONTHは0始まりなので+1する。
		ret.day = (short) calendar.get(Calendar.DAY_OF_MONTH);

		ret.hour = (short) calendar.get(Calendar.HOUR_OF_DAY) ;
		ret.minute = (short) calendar.get(Calendar.MINUTE);
		ret.second = (short) calendar.get(Calendar.SECOND);
		ret.millisecond = (short) calendar.get(Calendar.MILLISECOND);
		
        return ret;
    	}

    /**
     * calColumn 0 gives the era form. Years before 2019 are 平成 year minus 1988, and years after
     * 2019 are 令和 year minus 2018. 2019 is 平成31 before month 5 and 令和元年 from month 5 on. Example:
     * 2020 gives 令和 2. Any other calColumn gives the Western year with 年月日.
     */
    public String formatJapanese(int calColumn) {
        String result;

        short displayYear = year;
        if (calColumn == 0) {
            int firstYear = 1988;
            int secondYear = firstYear + 31;

            if (displayYear < secondYear) {
                result = String.format("平成%2d年%2d月%2d日", displayYear - firstYear, month, day);
            } else if (displayYear >= secondYear + 1) {
                result = String.format("令和%2d年%2d月%2d日", displayYear - firstYear - 30, month, day);
            } else if (month < 5) {
                result = String.format("平成%2d年%2d月%2d日", displayYear - firstYear, month, day);
            } else {
                result = String.format("令和元年%2d月%2d日", month, day);
            }
        } else {
            result = String.format("%4d年%2d月%2d日", year, month, day);
        }

        return result;
    	}

    /**
     * null gives digits only; otherwise the separator goes between year, month and day. The year
     * is space-padded to four places, while month and day are zero-padded.
     */
    public String formatWithSeparator(Character separator) {
        if (separator == null) {
            return String.format("%4d%02d%02d", year, month, day);
        } else {
            return String.format("%4d%c%02d%c%02d", year, separator, month, separator, day);
        }
    	}

    public void setToEpoch() {
        clear();
        year = 1970;
        month = 1;
        day = 1;
    	}

    public void copyFrom(CalendarDate src) {
        year = src.year;
        month = src.month;
        day = src.day;
        hour = src.hour;
        minute = src.minute;
        second = src.second;
        millisecond = src.millisecond;
    	}

    /**
     * Compares the fields from year down; with ignoreMillisecond true, two values that differ only
     * in milliseconds match.
     */
    public boolean matches(CalendarDate other, boolean ignoreMillisecond) {
        if (year != other.year) {
            return false;
        }
        if (month != other.month) {
            return false;
        }
        if (day != other.day) {
            return false;
        }
        if (hour != other.hour) {
            return false;
        }
        if (minute != other.minute) {
            return false;
        }
        if (second != other.second) {
            return false;
        }
        if (ignoreMillisecond) {
            return true;
        }
        return millisecond == other.millisecond;
    }

    /**
     * Hour 9 of the epoch day is how epoch millisecond 0 reads in a UTC+9 zone.
     */
    public void setToEpochNine() {
        clear();
        year = 1970;
        month = 1;
        day = 1;
        hour = 9;
    	}

    /**
     * Reads the first six comma-separated fields as year to second, the form toString writes;
     * extra fields are ignored and millisecond stays 0. Fewer than six fields returns false. A
     * non-number throws NumberFormatException, possibly after some fields are already set.
     */
    public boolean parseCommaSeparated(String line) {
        clear();
        String[] parts = line.split("\\,");
        if (parts.length < 6) {
            return false;
        }
        year = Short.parseShort(parts[0]);
        month = Short.parseShort(parts[1]);
        day = Short.parseShort(parts[2]);
        hour = Short.parseShort(parts[3]);
        minute = Short.parseShort(parts[4]);
        second = Short.parseShort(parts[5]);
        return true;
    }

    /**
     * The first element is yyyy/MM/dd; the second is HH:mm’ss, including seconds.
     */
    public String[] toDisplayStrings(boolean shortMode) {
        String[] result = new String[2];
        result[0] = String.format("%04d/%02d/%02d", year, month, day);
        String shortText = String.format("%02d:%02d", hour, minute);
        String fullText = String.format("%02d:%02d’%02d", hour, minute, second);
        if (shortMode) {
            result[1] = fullText;
        } else {
            result[1] = fullText;
        }
        return result;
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
     * Expects exactly one space between yyyy/MM/dd and HH:mm:ss. null or wrong part counts return
     * false with all fields zero, and a non-number throws.
     */
    public boolean parseDateTimeText(String text) {
        clear();
        if (text == null) {
            return false;
        }
        String[] parts = text.split(" ");
        if (parts.length != 2) {
            return false;
        }
        String[] dateParts = parts[0].split("/");
        String[] timeParts = parts[1].split(":");
        if (dateParts.length != 3 || timeParts.length != 3) {
            return false;
        }
        year = Short.parseShort(dateParts[0]);
        month = Short.parseShort(dateParts[1]);
        day = Short.parseShort(dateParts[2]);
        hour = Short.parseShort(timeParts[0]);
        minute = Short.parseShort(timeParts[1]);
        second = Short.parseShort(timeParts[2]);
        return true;
    }

    /**
     * Fifteen characters, which parse accepts through its dash branch.
     */
    public String toCompactString() {
        return String.format("%04d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second);
    }

    /**
     * The tick offset cancels, so this is the Calendar epoch time of the fields in the default
     * zone.
     */
    public long toMillis() {
        return CalendarDate.fileTimeToMillis(CalendarDate.toFileTime(this));
    }

    public void reset() {
        clear();
    }

    /**
     * Same value as toFileTime.
     */
    public static long toTicks(CalendarDate c) {
        return toFileTime(c);
    }

    public static long toMillis(CalendarDate c) {
        return c.toMillis();
    }

    /**
     * calType is the setting 和暦・西暦タイプ as text; like ConfigStore.getInt, a value that is not a
     * number reads as 0 (Japanese era).
     */
    public String format(String calType) {
        int type = 0;
        try {
            type = Integer.parseInt(calType);
        } catch (Throwable e) {
        }
        return formatJapanese(type);
    }

    public String format(Character separator) {
        return formatWithSeparator(separator);
    }

    // 起動ごとに一つのID。ActStarterへ"kidoid"として渡し、同じ起動からの呼び出しかを見分ける。
    private static final long LAUNCH_ID = nowFileTime();

    public static long currentKidoId() {
        return LAUNCH_ID;
    }

    public static long createLaunchId() {
        return LAUNCH_ID;
    }

    /**
     * Called at the start of each Bluetooth read loop; the class keeps no per-thread state, so
     * there is nothing to set up.
     */
    public static void initialize() {
    }

    @Override
    public String toString() {
        // Six unpadded numbers, readable by parseCommaSeparated; millisecond is not written.
        return String.format("%d,%d,%d,%d,%d,%d", year, month, day, hour, minute, second);
    }
}
