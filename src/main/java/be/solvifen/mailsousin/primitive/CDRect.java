/*
 * Rectangle with double-precision edges, offering copy, grow, shift and normalise operations whose
 * integer size getters truncate.
 */
package be.solvifen.mailsousin.primitive;

public class CDRect {
	public double bottom;
	public double top;
	public double right;
	public double left;

	public CDRect() {
		this.bottom = 0;
		this.top    = 0;
		this.right  = 0;
		this.left   = 0;
	}
	public CDRect( int ALeft, int ATop, int ARight, int ABottom) {
		this.left   = ALeft;
		this.top    = ATop;
		this.right  = ARight;
		this.bottom = ABottom;
	}
	public CDRect( CDRect papCRect ) {
		CDRect.CopyRect(this, papCRect);
	}
	/**
	 * Copies all four edges field by field; package-private, used by the copy constructor and
	 * DeepCopy.
	 */
	static void CopyRect( CDRect papthis, CDRect copy_r ) {
		papthis.left   = copy_r.left;
		papthis.top    = copy_r.top;
		papthis.right  = copy_r.right;
		papthis.bottom = copy_r.bottom;
	}


	public void DeepCopy( CDRect papCRect ) {
		CDRect.CopyRect(this, papCRect);
	}
	/**
	 * The cast truncates toward zero: top 0.2 and bottom 10.9 give 10.
	 */
	public int Height() {
		return (int)(bottom - top);
	}

	/**
	 * Each side moves outward, so width grows by 2x and height by 2y; negative values shrink it.
	 */
	public void InflateRect(double x, double y) {
		left   -= x;
		right  += x;
		top    -= y;
		bottom += y;
	}
	/**
	 * Swaps edges so left <= right and top <= bottom, e.g. left 8, right 2 becomes left 2, right
	 * 8.
	 */
	public void NormalizeRect() {
		if( left > right ) {
			double cnt = left;
			left = right;
			right = cnt;
		}
		if( top > bottom ) {
			double cnt = top;
			top = bottom ;
			bottom = cnt;
		}
		return ;
	}

	public void OffsetRect(double x, double y) {
		left   += x;
		right  += x;
		top    += y;
		bottom += y;
	}
	public void SetRect(double ALeft, double ATop, double ARight, double ABottom) {
		this.left   = ALeft;
		this.top    = ATop;
		this.right  = ARight;
		this.bottom = ABottom;
	}
	public int Width() {
		return (int)(right - left);
	}
}
