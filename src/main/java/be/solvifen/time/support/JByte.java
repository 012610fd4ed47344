/*
 * Mutable holder for one byte, starting at zero.
 */
package be.solvifen.time.support;

public class JByte {
	public JByte(){
		m_value = 0;
	};
public JByte(byte s)
{
	m_value = s;
}
private byte m_value =0;
public byte GetValue()
{
	return m_value;
}
public void SetValue(byte s)
{
	m_value = s;
}
}
