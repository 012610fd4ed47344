/*
 * Plain mutable holder pairing a line's start and end coordinates with its derived angles and
 * distances; every field starts at zero.
 */
package zallavan.kensyuu.geodesy;

/**
 * 線の始点・終点の座標と、GeoMath.computeLineGeometryが求める方向角[deg]・鉛直角[deg]・斜距離・水平距離。
 */
public class LineGeometry {
	public double startX = 0;
	public double startY = 0;
	public double startZ = 0;
	public double endX = 0;
	public double endY = 0;
	public double endZ = 0;
	public double bearing = 0;
	public double verticalAngle = 0;
	public double slopeDistance = 0;
	public double horizontalDistance = 0;
}
