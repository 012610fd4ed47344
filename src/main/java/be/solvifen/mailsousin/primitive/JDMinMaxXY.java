/*
 * Holds a double bounding box as minimum and maximum x and y.
 */
package be.solvifen.mailsousin.primitive;

public class JDMinMaxXY {

	/**
	 * The no-argument defaults are inverted extremes, so any real coordinate is below the minimum
	 * and above the maximum.
	 */
	public double	m_minx = Double.MAX_VALUE;
	public double	m_miny = Double.MAX_VALUE;
	public double	m_maxx = -Double.MAX_VALUE;
	public double	m_maxy = -Double.MAX_VALUE;


	public JDMinMaxXY( double minx, double miny, double maxx, double maxy ) {
		m_minx = minx;
		m_miny = miny;
		m_maxx = maxx;
		m_maxy = maxy;
	}
	public JDMinMaxXY() {
	
	}
}
