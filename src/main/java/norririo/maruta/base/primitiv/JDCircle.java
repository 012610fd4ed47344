package norririo.maruta.base.primitiv;

import norririo.maruta.base.AppGlobals;

/**
 * 円を表すクラス
 * 
 *
 */
public class JDCircle extends JDPoint {
	
	/**
	 * Only the circle's own field is added to the state JDPoint serializes; changing this value
	 * makes earlier serialized circles unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 半径
	 */
	public double radius;

	
	/**
	 * コンストラクタ
	 */
	public JDCircle() {
		radius = 0;
		x = 0;
		y = 0;
	}
	
	/**
	 * 引数を指定してオブジェクトを生成するコンストラクタ
	 * 
	 * @param in_x x軸の値
	 * @param in_y y軸の値
	 * @param in_radius 半径
	 */
	public JDCircle(double in_x, double in_y, double in_radius) {
		super(in_x, in_y);
		
		radius = in_radius;
	}
	
	/**
	 * 各値を設定する。
	 * 
	 * @param in_x x軸の値
	 * @param in_y y軸の値
	 * @param in_radius 半径
	 */
	public void SetPoint(double in_x, double in_y, double in_radius) {
		super.SetPoint(in_x, in_y);
		
		radius = in_radius;
	}

	/**
	 * オブジェクトをコピーして返す
	 * 
	 * @return コピーされたオブジェクト
	 */
	@Override
	public JDCircle clone(){
		
		// Stays null if super.clone() throws, so callers must handle a null copy.
		JDCircle cloned = null;
		
		try{
			// A shallow field copy through Object.clone; the next line repeats it for radius.
			cloned = (JDCircle)super.clone();
			cloned.radius = radius;
		} catch (Exception e){
			AppGlobals.logMessage(e.toString());
		}
		
		return cloned;
	}
	
}
