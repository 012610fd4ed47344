/*
 * Serializable int point with in-place offset and set operations.
 */
package be.solvifen.mailsousin.primitive;

import java.io.Serializable;

public class JIPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	public int y;
	public int x;

	public JIPoint() {
		x=0;
		y=0;
	}

	public JIPoint( int ax, int ay ) {
		x=ax;
		y=ay;
	}

	public void	Offset( int axpara, int aypara ) {
		x += axpara;
		y += aypara;
	}

	public void SetPoint( int ax, int ay ){
		x =  ax;
		y =  ay;
	}

	/**
	 * Nested subclass adding a z coordinate that starts at 0; it has only the default constructor.
	 */
	public static class JIPointZ extends JIPoint  implements Serializable {
		private static final long serialVersionUID = 1L;
		public int z = 0;
	}

}
