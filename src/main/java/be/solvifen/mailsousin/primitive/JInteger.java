/*
 * Mutable int box with a static writer that emits an int in big- or little-endian order.
 */
package be.solvifen.mailsousin.primitive;

import java.io.DataOutputStream;
import java.io.IOException;

public class JInteger {
	public static final int S_LITTLE  = 0x0001;
	public static final int S_BIG     = 0x0002;

	private int m_value;

	public JInteger() { }
	public JInteger( int value ) {
		m_value = value;
	}
	public int GetValue() {
		return m_value;
	}
	public void SetValue( int value ) {
		m_value = value;
	}
	/**
	 * Any endian value other than S_BIG swaps the bytes before the big-endian writeInt, so 1 goes
	 * out as 01 00 00 00, or as 00 00 00 01 with S_BIG.
	 */
	public static void WriteOfReverseIO( DataOutputStream stream, int vaload, int endian) throws IOException {
		if( endian != S_BIG ) {
			vaload = Integer.reverseBytes( vaload);
		}
		stream.writeInt(vaload);

	}
}
