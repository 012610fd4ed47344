/*
 * Serializable double point with in-place offset and set operations and accessors that return x
 * and y.
 */
package be.solvifen.mailsousin.primitive;

import java.io.Serializable;

public class JDPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public double y;
	public double x;

	public JDPoint( JDPoint point ) {
		x=point.x;
		y=point.y;
	}

	public JDPoint( double ax, double ay ) {
		x=ax;
		y=ay;
	}
	public JDPoint() {
		x=0;
		y=0;
	}

	public void	Offset( double axpara, double aypara ) {
		x += axpara;
		y += aypara;
	}
	/**
	 * Long coordinates of a CPoint widen to double; beyond 2^53 they lose precision.
	 */
	public void	Offset( CPoint pa ) {
		x += pa.x;
		y += pa.y;
	}
	public void SetPoint(double ax, double ay){
		x =  ax;
		y =  ay;
	}
	
	  /**
	   * Returns x; getDouble2 returns y.
	   */
	  public double getDouble1() {
	   return x;
	  }

	  public double getDouble2() {
	    return y;
	  }

}
