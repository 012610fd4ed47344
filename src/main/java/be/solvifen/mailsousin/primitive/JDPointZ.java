/*
 * Adds a z coordinate to JDPoint, with three-axis copy, offset and set operations that reuse the
 * parent's for x and y.
 */
package be.solvifen.mailsousin.primitive;

import java.io.Serializable;

public class JDPointZ extends JDPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	public double z;

  public JDPointZ( JDPointZ papOther ) {
    super( papOther.x,papOther.y);
    z=papOther.z;
  }

  public JDPointZ( double ax, double ay, double az) {
    super( ax,ay );
    z=az;
  }
  public JDPointZ() {
    super( );
    z=0;
  }

	/**
	 * Overloads rather than overrides: the two-argument Offset inherited from JDPoint still leaves
	 * z unchanged.
	 */
	public void	Offset( double axpara, double aypara, double azpara) {
    super.Offset( axpara, aypara );
		this.z += azpara;
	}
	public void SetPoint(double ax, double ay, double az){
    super.SetPoint( ax, ay );
		z =  az;
	}
}
