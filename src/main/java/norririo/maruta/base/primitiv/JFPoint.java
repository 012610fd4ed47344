/*
 * Holds a mutable float x/y pair that can be copied, shifted by an offset or overwritten, and
 * serialized through Serializable.
 */
package norririo.maruta.base.primitiv;

import java.io.Serializable;

/**
 * 座標を表すクラス
 * 
 * 
 */
public class JFPoint implements Serializable {

	private static final long serialVersionUID = -5047534809949364611L;

	/**
	 * x軸の座標
	 */
	public float x;

	/**
	 * y軸の座標
	 */
	public float y;

	public JFPoint(){
		x = 0.0F;
		y = 0.0F;
	}

	public JFPoint(float in_x, float in_y){
		x = in_x;
		y = in_y;
	}

	public JFPoint(JFPoint point) {
		x = point.x;
		y = point.y;
	}

	/**
	 * Shifts in place, for example (1, 2) offset by (3, -1) becomes (4, 1).
	 */
	public void Offset(float in_offx, float in_offy) {
		x += in_offx;
		y += in_offy;
	}

	public void SetPoint(float in_x, float in_y){
		x = in_x;
		y = in_y;
	}
}
