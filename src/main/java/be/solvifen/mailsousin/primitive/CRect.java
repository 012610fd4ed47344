/*
 * Rectangle with long edges that converts to an Android Rect and tests point containment; size
 * getters and ToRect narrow values to int.
 */
package be.solvifen.mailsousin.primitive;

import android.graphics.Rect;

public class CRect {
	public long bottom;
	public long top;
	public long right;
	public long left;

	public CRect() {
		this.bottom = 0;
		this.top    = 0;
		this.right  = 0;
		this.left   = 0;
	}
	public CRect( long ALeft, long ATop, long ARight, long ABottom) {
		this.left   = ALeft;
		this.top    = ATop;
		this.right  = ARight;
		this.bottom = ABottom;
	}
	public CRect( CRect papCRect ) {
		CopyRect(this, papCRect);
	}
	/**
	 * Public static helper that overwrites every edge of papthis with those of copy_r.
	 */
	public static void CopyRect( CRect papthis, CRect copy_r ) {
		papthis.left   = copy_r.left;
		papthis.top    = copy_r.top;
		papthis.right  = copy_r.right;
		papthis.bottom = copy_r.bottom;
	}
	/**
	 * Casting the long difference to int drops its upper bits when it exceeds the int range.
	 */
	public int Height() {
		return (int)(bottom - top);
	}
	public void InflateRect(int x, int y) {
		left   -= x;
		right  += x;
		top    -= y;
		bottom += y;
	}
	/**
	 * Swaps edges so left <= right and top <= bottom.
	 */
	public void NormalizeRect() {
		if( left > right ) {
			long cnt = left;
			left = right;
			right = cnt;
		}
		if( top > bottom ) {
			long cnt = top;
			top = bottom ;
			bottom = cnt;
		}
		return ;
	}
	public void OffsetRect(int x, int y) {
		left   += x;
		right  += x;
		top    += y;
		bottom += y;
	}
	/**
	 * Strict test: points on an edge are outside, so for (0,0,10,10) the point (0,5) returns false
	 * and (5,5) true.
	 */
	public boolean PtInRect(CPoint loc) {
		return(   (left < loc.x && loc.x < right)
				  && (top < loc.y && loc.y < bottom) );
	}
	public void SetRect(int ALeft, int ATop, int ARight, int ABottom) {
		this.left   = ALeft;
		this.top    = ATop;
		this.right  = ARight;
		this.bottom = ABottom;
	}
	/**
	 * Each long edge is cast to int, so values outside the int range wrap rather than clamp.
	 */
	public Rect ToRect() {
		return new Rect( (int)(this.left) , (int)(this.top) , (int)(this.right), (int)(this.bottom) );
	}
	public int Width() {
		return (int)(right - left);
	}
}
