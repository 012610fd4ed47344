/*
 * Base type carrying a single text label, initially null.
 */
package zallavan.kensyuu.geodesy;

public class MeasureBase
{
	public String label = null;
}
