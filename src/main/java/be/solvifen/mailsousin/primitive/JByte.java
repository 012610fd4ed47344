/*
 * Mutable box around one byte, zero until set.
 */
package be.solvifen.mailsousin.primitive;

public class JByte {
	private byte m_value;

	public JByte() {

	}
	public JByte( byte value ) {
		m_value = value;
	}
	public byte GetValue() {
		return m_value;
	}
	public void SetValue( byte value ) {
		m_value = value;
	}
}
