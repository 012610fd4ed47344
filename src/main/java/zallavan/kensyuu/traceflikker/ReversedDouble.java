/*
 * Reads and writes doubles in either byte order over Data streams, which are natively big-endian.
 * Little-endian values are handled by reversing the eight bytes of the IEEE bit pattern. The class
 * also wraps a plain double value.
 */
package zallavan.kensyuu.traceflikker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReversedDouble {

	public final static int LITTLE_ENDIAN = 1;
	public final static int BIG_ENDIAN = 2;
	private double value;

	public ReversedDouble(){ }
	public ReversedDouble(double v) {value = v;}
	public static double readLittleEndian(DataInputStream inp) throws IOException{
		long lv = inp.readLong();
		lv = Long.reverseBytes(lv);
		return Double.longBitsToDouble(lv);
	}
	/**
	 * Any endian value other than BIG_ENDIAN writes little-endian.
	 */
	public static void writeValue(DataOutputStream outp,double v,int endian) throws IOException{
		if(endian == BIG_ENDIAN) {
			outp.writeDouble(v);
			return;
		}
		long lv = Double.doubleToLongBits(v);
		lv = Long.reverseBytes(lv);
		outp.writeLong(lv);
		double v2 = Double.longBitsToDouble(Long.reverseBytes(lv));
	}

	public double getValue(){return value;}
	public void setValue(double v){value = v;}
}
