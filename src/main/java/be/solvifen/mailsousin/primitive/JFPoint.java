/*
 * Mutable float point with copy constructors and in-place offset and set operations.
 */
package be.solvifen.mailsousin.primitive;

public class JFPoint {
	public float y;
	public float x;

	  public JFPoint( JFPoint point ) {
		x=point.x;
		y=point.y;
	  }
	  public JFPoint( float ax, float ay ) {
		x=ax;
		y=ay;
	  }
	  public JFPoint() {
  x=0.0f;
  y=0.0f;
  }

	  public void Offset( float axpara, float aypara ) {
	    x += axpara;
	    y += aypara;
	  }

	  /**
	   * The CPoint's long coordinates convert to float, so large values lose precision.
	   */
	  public void Offset( CPoint pa ) {
	    x += pa.x;
	    y += pa.y;
	  }
	  public void SetPoint(float ax, float ay){
	    x =  ax;
	    y =  ay;
	  }
}
