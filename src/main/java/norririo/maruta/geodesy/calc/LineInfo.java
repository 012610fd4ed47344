/*
 * Holds a line's two 3D end points as input and its bearing, slope, slant length and horizontal
 * length as results, all starting at zero.
 */
package norririo.maruta.geodesy.calc;

/**
 * 線分の始点・終点(入力)と、方位角・傾斜角・斜距離・水平距離(GeoMath.computeLineInfoの出力)です.
 */
public class LineInfo {
    public double startX = 0.0;
    public double startY = 0.0;
    public double startZ = 0.0;
    public double endX = 0.0;
    public double endY = 0.0;
    public double endZ = 0.0;
    /** 方位角(度) */
    public double bearing = 0.0;
    /** 傾斜角(度、-90～90) */
    public double inclination = 0.0;
    /** 斜距離 */
    public double length3D = 0.0;
    /** 水平距離 */
    public double length2D = 0.0;
}
