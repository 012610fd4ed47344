/*
 * Mutable column and row pair; both public ints start at zero.
 */
package zallavan.kensyuu.form;

public class GridPoint
{
	public int column = 0;
	public int row = 0;
}
