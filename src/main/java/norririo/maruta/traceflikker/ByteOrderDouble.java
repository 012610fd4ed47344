/*
 * Holds one double value and offers static helpers that read and write a double as 8 bytes, in
 * either the stream's big-endian order or reversed (little-endian) order.
 */
package norririo.maruta.traceflikker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteOrderDouble {
	private double value;

	public static final int FORMAT_REVERSED = 1;
	public static final int FORMAT_PLAIN = 2;

	public ByteOrderDouble() {
	}

	public ByteOrderDouble(double v) {
		value = v;
	}

	public static double readReversedDouble(DataInputStream reader) throws IOException {
		long t = reader.readLong();
		t = Long.reverseBytes(t);
		return Double.longBitsToDouble(t);
	}
	/**
	 * FORMAT_PLAIN writes big-endian, and any other format value reverses the bytes, so 1.0 is
	 * written as 00 00 00 00 00 00 F0 3F.
	 */
	public static void writeDouble(DataOutputStream writer,double v,int format) throws IOException {
		if(format == FORMAT_PLAIN){			
			writer.writeDouble(v);
		}
		else {
			long t = Double.doubleToLongBits(v);
			t = Long.reverseBytes(t);
			writer.writeLong(t);
			t = Long.reverseBytes(t);
			double dv = Double.longBitsToDouble(t);
		}
	}
	public double getValue() {
		return this.value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
