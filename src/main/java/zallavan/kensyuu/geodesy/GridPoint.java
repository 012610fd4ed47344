/*
 * Plain holder for an X and Y correction value, both zero until set.
 */
package zallavan.kensyuu.geodesy;

/**
 * CoordinateConverter.getCorrectionAtが返す格子点補正量。範囲外なら両方-9999.0。
 */
public class GridPoint {
	public double correctionX = 0;
	public double correctionY = 0;
}
