/*
 * Base type carrying a single int value, initially zero.
 */
package zallavan.kensyuu.geodesy;

public class MeasureItemBase
{
	public int value = 0;
}
