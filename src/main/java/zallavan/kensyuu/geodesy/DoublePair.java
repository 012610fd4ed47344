/*
 * Plain holder for two doubles, visible only within this package.
 */
package zallavan.kensyuu.geodesy;

public class DoublePair
{
	double first;
	double second;
}
