/*
 * Mutable int holder with static helpers that read or write four-byte ints through Data streams,
 * big-endian for S_BIG and little-endian for any other flag.
 */
package be.solvifen.time.support;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JInteger {
public JInteger(){
		m_value = 0;
	};
public JInteger(int s)
{
	m_value = s;
}
private int m_value;
public final static int S_LITTLE = 1;
public final static int S_BIG = 2;

public int GetValue()
{
	return m_value;
}
public void SetValue(int s)
{
	m_value = s;
}

/**
 * DataInputStream reads big-endian, so the bytes are reversed afterwards, and stream bytes 01 00
 * 00 00 give 1.
 */
public static int ReadOfReverseIO(DataInputStream dain, int big_or_little_stat) throws IOException
{
	if( big_or_little_stat != S_BIG )
	{
		return Integer.reverseBytes(dain.readInt());
	}
	return dain.readInt();
}
/**
 * Reverses before writing, so 1 goes out as 01 00 00 00.
 */
public static void WriteOfReverseIO(DataOutputStream dain, int s, int big_or_little_stat)  throws IOException
{
	if( big_or_little_stat != S_BIG )
	{
		s = Integer.reverseBytes(s);
	}
	dain.writeInt(s);
}

}
