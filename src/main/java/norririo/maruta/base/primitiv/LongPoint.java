/*
 * Holds a mutable long x/y pair; constructors, offset and set take ints widened to long, while add
 * sums another point's long fields in place.
 */
package norririo.maruta.base.primitiv;


/**
 * 座標を表すクラス
 * 
 * 
 */
public class LongPoint {

	/**
	 * x軸の座標
	 */
	public long x;

	/**
	 * y軸の座標
	 */
	public long y;

	public LongPoint() {
		x = 0;
		y = 0;
	}

	public LongPoint(int in_x, int in_y){
		x = in_x;
		y = in_y;
	}

	public LongPoint(LongPoint point) {
		x = point.x;
		y = point.y;
	}

	public void offset(int in_offx, int in_offy) {
		x += in_offx;
		y += in_offy;
	}

	public void add(LongPoint pts) {
		x += pts.x;
		y += pts.y;
	}

	public void set(int in_x, int in_y){
		x = in_x;
		y = in_y;
	}
}
