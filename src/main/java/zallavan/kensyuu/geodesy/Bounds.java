/*
 * Plain holder for a rectangle's minimum and maximum X and Y values.
 */
package zallavan.kensyuu.geodesy;

public class Bounds 
{
	public double minX;
	public double maxX;
	public double minY;
	public double maxY;
}
