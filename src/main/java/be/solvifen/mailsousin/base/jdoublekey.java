package be.solvifen.mailsousin.base;

public class jdoublekey
{

	public jdoublekey(double in_a, double in_b)
	{
		m_a = in_a;
		m_b = in_b;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof jdoublekey))
			return false;
		jdoublekey cd = (jdoublekey) o;
		double a = cd.m_a;
		double b = cd.m_b;
		double d1 = Math.abs(m_a - a);
		double d2 = Math.abs(m_b - b);
		if (d1 < 0.000001d && d2 < 0.000001d)
			return true;
		else
			return false;
	}

	/**
	 * Any two keys that equals accepts within 0.000001 must hash the same. Change the tolerance
	 * and this method together.
	 */
	@Override
	public int hashCode()
	{
		// Keys within the tolerance can chain across any cut point, so every key shares one hash.
		return 0;
	}

	private double m_a;
	private double m_b;
}
