/*
 * Adds an int data index to the float point, carried through each constructor and the
 * three-argument SetPoint.
 */
package norririo.maruta.base.primitiv;

/**
 * データ番号付きの座標を表すクラス
 * 
 * 
 */
public class JFPoint2 extends JFPoint {

	private static final long serialVersionUID = -5764367422174959997L;

	public int nDataIndex;

	public JFPoint2(){
		super();
		nDataIndex = 0;
	}

	public JFPoint2(float in_x, float in_y, int in_DataIndex){
		super(in_x, in_y);
		nDataIndex = in_DataIndex;
	}

	/**
	 * Copies coordinates and index from another instance; a null argument throws
	 * NullPointerException.
	 */
	public JFPoint2(JFPoint2 point) {
		super(point);
		nDataIndex = point.nDataIndex;
	}

	public void SetPoint(float in_x, float in_y, int in_DataIndex){
		super.SetPoint(in_x, in_y);
		nDataIndex = in_DataIndex;
	}
}
