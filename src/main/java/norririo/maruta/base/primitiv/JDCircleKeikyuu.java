package norririo.maruta.base.primitiv;

import norririo.maruta.base.AppGlobals;

/**
 * 径級付きの円を表すクラス
 * 
 *
 */
public class JDCircleKeikyuu extends JDCircle implements Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 径級
	 */
	public double Keikyuu;
	
	/**
	 * デバッグ用途数値
	 */
	private transient int m_nDebugFlg;
	
	
	/**
	 * コンストラクタ
	 */
	public JDCircleKeikyuu() {
		
		// Leaves x, y and radius at 0.
		super();
		
		// Equals Integer.MAX_VALUE; only this constructor sets this value, the others take the
		// given 径級.
		Keikyuu = 2147483647.0;
		
		// Transient: it is not serialized, so after deserialization it reads back as 0.
		m_nDebugFlg = 0;
	}
	
	/**
	 * 引数を指定してオブジェクトを生成するコンストラクタ
	 * 
	 * @param in_x x軸の値
	 * @param in_y y軸の値
	 * @param in_radius 半径
	 * @param in_keikyuu 径級
	 */
	public JDCircleKeikyuu(double in_x, double in_y, double in_radius, double in_keikyuu) {
		
		super(in_x, in_y, in_radius);
		
		Keikyuu = in_keikyuu;
	}
	
	/**
	 * 引数を指定してオブジェクトを生成するコンストラクタ
	 * 
	 * @param circle 円データ
	 * @param in_keikyuu 径級
	 */
	public JDCircleKeikyuu(JDCircle circle, double in_keikyuu) {
		
		// Copies only position and radius; a JDCircleKeikyuu passed here loses its own 径級 and
		// debug value.
		super(circle.x, circle.y, circle.radius);
		
		Keikyuu = in_keikyuu;
	}
	
	/**
	 * デバッグ用途数値を返す。
	 * 
	 * @return デバッグ用途数値
	 */
	public int GetDebugFlg() {
		return m_nDebugFlg;
	}
	
	/**
	 * デバッグ用途数値を設定する。
	 * 
	 * @param in_nDebugFlg デバッグ用途数値
	 */
	public void SetDebugFlg(int in_nDebugFlg) {
		m_nDebugFlg = in_nDebugFlg;
	}
	
	/**
	 * 各値を設定する。
	 * 
	 * @param in_x x軸の値
	 * @param in_y y軸の値
	 * @param in_radius 半径
	 * @param in_keikyuu 径級
	 */
	public void SetPoint(double in_x, double in_y, double in_radius, double in_keikyuu) {
		super.SetPoint(in_x, in_y, in_radius);
		
		Keikyuu = in_keikyuu;
	}
	
	/**
	 * インスタンスのコピーを返す。
	 * 
	 * @return コピーされたインスタンス
	 */
	@Override
	public JDCircleKeikyuu clone(){
		JDCircleKeikyuu cloned = null;
		
		try{
			// Returns null when this throws; the error is only logged.
			cloned = (JDCircleKeikyuu)super.clone();
			cloned.Keikyuu = this.Keikyuu;
			// clone copies the debug value, unlike serialization.
			cloned.m_nDebugFlg = this.m_nDebugFlg;
		} catch (Exception e){
			AppGlobals.logMessage(e.toString());
		}
		
		return cloned;
	}
}
