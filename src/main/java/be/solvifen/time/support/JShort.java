/*
 * Mutable short holder with a static reader for two-byte values in either byte order.
 */
package be.solvifen.time.support;

import java.io.DataInputStream;
import java.io.IOException;

public class JShort {
public JShort(){
		m_value = 0;
	};
public JShort(short s)
{
	m_value = s;
}
private short m_value = 0;
public final static int S_LITTLE = 1;
public final static int S_BIG = 2;

public short GetValue()
{
	return m_value;
}
public void SetValue(short s)
{
	m_value = s;
}
/**
 * For any flag other than S_BIG the bytes are swapped, so stream bytes 34 12 give 0x1234.
 */
public static short ReadOfReverseIO(DataInputStream dain, int small_or_big_stat) throws IOException
{
	if( small_or_big_stat != S_BIG )
	{
		return Short.reverseBytes(dain.readShort());
	}
	return dain.readShort();
}

}
