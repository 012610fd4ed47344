/*
 * Mutable box around one char, the zero char until set.
 */
package be.solvifen.mailsousin.primitive;

public class JChar {
	private char m_value;

	public JChar() {

	}
	public JChar( char value ) {
		m_value = value;
	}
	public char GetValue() {
		return m_value;
	}
	public void SetValue( char value ) {
		m_value = value;
	}
}
