package norririo.maruta.base.primitiv;

import android.graphics.Rect;

/**
 * 四角を表すクラス
 * 
 * 
 */
public class LongRect {

	/**
	 * 上辺の座標
	 */
	public long top;

	/**
	 * 下辺の座標
	 */
	public long bottom;

	/**
	 * 右辺の座標
	 */
	public long right;

	/**
	 * 左辺の座標
	 */
	public long left;

	public LongRect() {
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}

	public LongRect(long in_x_left, long in_y_top, long in_x_right, long in_y_bottom){
		left = in_x_left;
		top = in_y_top;
		right = in_x_right;
		bottom = in_y_bottom;
	}

	public LongRect(LongRect rt) {
		copy(this, rt);
	}

	public static void copy(LongRect dst_rt, LongRect src_rt) {
		dst_rt.left = src_rt.left;
		dst_rt.top = src_rt.top;
		dst_rt.right = src_rt.right;
		dst_rt.bottom = src_rt.bottom;
	}

	/**
	 * Afterwards left <= right and top <= bottom.
	 */
	public void normalize() {
		if(left > right) {
			long ltmp = left;
			left = right;
			right = ltmp;
		}

		if(top > bottom) {
			long ltmp = top;
			top = bottom;
			bottom = ltmp;
		}
	}

	/**
	 * Moves left and right apart by in_cx each and top and bottom apart by in_cy each, so width
	 * grows by 2 * in_cx and height by 2 * in_cy.
	 */
	public void inflate(int in_cx, int in_cy) {
		left -= in_cx;
		right += in_cx;
		top -= in_cy;
		bottom += in_cy;
	}

	public void set(int in_x_left, int in_y_top, int in_x_right, int in_y_bottom){
		left = in_x_left;
		top = in_y_top;
		right = in_x_right;
		bottom = in_y_bottom;
	}

	/**
	 * 四角の中に入っているかを判断する。
	 * 
	 * @param in_point 判定する座標
	 * 
	 * @return true:四角の中に入っている
	 * 	false:四角の外側である
	 */
    public boolean contains(LongPoint in_point)
    {
        // Strict comparisons: a point on any edge counts as outside.
        return left < in_point.x && in_point.x < right &&
                top  < in_point.y && in_point.y < bottom;
    }

    public int width() {
    	// Differences beyond int range wrap when cast to int.
    	return (int)(right - left);
    }

	/**
	 * Adds in_offx to both left and right and in_offy to both top and bottom, so width and height
	 * stay the same. Example: 10..20 with 3 becomes 13..23.
	 */
	public void offset(int in_offx, int in_offy) {
		left += in_offx;
		right += in_offx;
		top += in_offy;
		bottom += in_offy;
	}

    public int height() {
    	return (int)(bottom - top);
    }

    public Rect toRect() {
    	// Each edge is cast to int separately; values beyond int range wrap.
    	return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }
}
