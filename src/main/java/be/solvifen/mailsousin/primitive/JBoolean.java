/*
 * Mutable box around one boolean, false until set.
 */
package be.solvifen.mailsousin.primitive;

public class JBoolean {
	private boolean m_value;

	public JBoolean() {

	}
	public JBoolean( boolean value ) {
		m_value = value;
	}
	public boolean GetValue() {
		return m_value;
	}
	public void SetValue( boolean value ) {
		m_value = value;
	}
}
