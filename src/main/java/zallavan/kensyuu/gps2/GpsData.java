/*
 * Holds the value types shared by the GPS code: mutable holders used as out-parameters by
 * GpsTracker.splitDms, a double codec with selectable byte order, the tracker's result callback,
 * and plain public-field structs for a fix time and a degree/minute/second position.
 */
package zallavan.kensyuu.gps2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GpsData {

	public static class ShortHolder {
		private short value = 0;
		public ShortHolder() {
		}
		public ShortHolder(short argValue) {
			value = argValue;
		}
		public short getValue() {
			return value;
		}
		public void setValue(short argValue) {
			value = argValue;
		}
	}
	
	public static class ByteHolder {
		private byte value;		
		public ByteHolder() {
		}
		public ByteHolder(byte argValue) {
			value = argValue;
		}
		public byte getValue() {
			return value;
		}
		public void setValue(byte argValue) {
			value = argValue;
		}
	}
	
	public static class DoubleHolder {
		public static final int FORMAT_REVERSED = 1;
		public static final int FORMAT_NATIVE = 2;
		private double value;
		
		public DoubleHolder() {
		}
		public DoubleHolder(double argValue) {
			value = argValue;
		}
		/**
		 * Always reverses the bytes of DataInputStream's big-endian long, so it reads what write
		 * produces with a format other than FORMAT_NATIVE.
		 */
		static public double read(DataInputStream in) throws IOException {
			long v;
			v = Long.reverseBytes(in.readLong());		
			return(Double.longBitsToDouble(v));
		}
		/**
		 * FORMAT_NATIVE writes big-endian through writeDouble; any other value, FORMAT_REVERSED
		 * included, writes the bytes reversed.
		 */
		static public void write(DataOutputStream out, double value, int format) throws IOException {
			long n;
			if (format == FORMAT_NATIVE) out.writeDouble(value);
			else {
				n = Double.doubleToLongBits(value);
				out.writeLong(Long.reverseBytes(n));
			}
		}
		public double getValue() {
			return value;
		}
		public void setValue(double argValue) {
			value = argValue;
		}
	}
	
	public interface Callback {
		public void onResult(int kind, Object param1, Object param2);
	}

	/**
	 * A callback that ignores results; value carries one object for anonymous subclasses that
	 * override onResult.
	 */
	public static class CallbackAdapter implements Callback {
		public Object value = null;
		public CallbackAdapter(Object argValue) {
			value = argValue;
		}
		@Override
		public void onResult(int kind, Object param1, Object param2) {
		}
	}

	// 時刻の構造体
	public static class TimeStamp {
		// 読み書きの為にPublicで
		public short year;
		public short month;
		public short day;
		public short hour;
		public short minute;
		public short second;
		public short millisecond;
		
		public TimeStamp() {
			reset();
		}
		/**
		 * Gives 1970-01-01 00:00:00.000, with month and day 1-based as GpsTracker fills them.
		 */
		public void setEpoch() {
			reset();
			year = 1970;
			month = 1;
			day = 1;
		}
		/**
		 * All zeros, which is not a valid date, marks an unset time.
		 */
		public void reset() {
			year = 0;
			month = 0;
			day = 0;
			hour = 0;
			minute = 0;
			second = 0;
			millisecond = 0;
		}
	}
	
	// 座標の構造体
	public static class Coordinates {
		// 読み書きの為にPublicで
		public byte latSign;
		public short latDegrees;
		public short latMinutes;
		public double latSeconds;
		public byte lonSign;
		public short lonDegrees;
		public short lonMinutes;
		public double lonSeconds;
		public double altitude;
		public double heightOffset;
	}
}
