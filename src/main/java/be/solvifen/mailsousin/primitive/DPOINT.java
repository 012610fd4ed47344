/*
 * Plain double-precision point whose coordinates start at zero.
 */
package be.solvifen.mailsousin.primitive;

public class DPOINT {
	public double y;
	public double x;

	public DPOINT() {
		x=0;
		y=0;
	}
}
