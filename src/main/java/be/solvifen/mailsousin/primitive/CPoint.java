/*
 * Mutable integer point stored as long coordinates, with constructors and in-place offset and set
 * operations.
 */
package be.solvifen.mailsousin.primitive;

public class CPoint {
	public long y;
	public long x;

	public CPoint( CPoint point ) {
		x=point.x;
		y=point.y;
	}
	public CPoint() {
		x=0;
		y=0;
	}
	public CPoint( int ax, int ay ) {
		x=ax;
		y=ay;
	}

	public void	Offset( int axpara, int aypara ) {
		x += axpara;
		y += aypara;
	}
	/**
	 * Adds another point's coordinates to this one in place.
	 */
	public void	Offset( CPoint pa ) {
		x += pa.x;
		y += pa.y;
	}
	public void SetPoint(int ax, int ay){
		x =  ax;
		y =  ay;
	}
}
