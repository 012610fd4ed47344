/*
 * Mutable double holder plus static helpers that read or write eight-byte doubles through Data
 * streams in either byte order.
 */
package be.solvifen.time.support;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JDouble {
public JDouble(){
	m_value = 0;
};
public JDouble(double d)
{
	m_value = d;
}
private double m_value;
/**
 * Byte-order selectors for the IO helpers, where any value other than S_BIG means little-endian.
 */
public final static int S_LITTLE = 1;
public final static int S_BIG = 2;

public void SetValue(double s)
{
	m_value = s;
}
public double getValue()
{
	return m_value;
}

/**
 * Always little-endian, because readLong is big-endian and reversing the eight bytes gives the
 * little-endian value.
 */
public static double ReadDoubleOfReverse(DataInputStream dain) throws IOException{
	return Double.longBitsToDouble(Long.reverseBytes(dain.readLong()));
}
public static double ReadOfReverseIO(DataInputStream dain, int single_or_double_stat) throws IOException
{
	if( single_or_double_stat != S_BIG )
	{
		return Double.longBitsToDouble(Long.reverseBytes(dain.readLong()));
	}
	return dain.readDouble();
}
public static void WriteOfReverseIO(DataOutputStream dain, double val, int single_or_double_stat) throws IOException
{
	if( single_or_double_stat != S_BIG )
	{
		// Reverses the bytes of the raw bits before writing, so the stream gets the little-endian
		// form.
		long tmp = Long.reverseBytes( Double.doubleToLongBits(val) );
		dain.writeLong(tmp);
		val = Double.longBitsToDouble(Long.reverseBytes(tmp));
	}else
	{
		dain.writeDouble(val);
	}
}

}
