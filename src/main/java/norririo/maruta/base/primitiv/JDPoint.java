package norririo.maruta.base.primitiv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.FileUtil;

/**
 * 座標を表すクラス
 * 
 *
 */
public class JDPoint implements Serializable, Cloneable {

	/**
	 * Also governs the serialized form of JDCircle and JDCircleKeikyuu.
	 */
	private static final long serialVersionUID = 2788838107176613248L;

	/**
	 * x軸の座標
	 */
	public double x;

	/**
	 * y軸の座標
	 */
	public double y;


	/**
	 * コンストラクタ
	 */
	public JDPoint(){
		x = 0.0;
		y = 0.0;
	}

	/**
	 * 座標を指定してオブジェクトを生成するコンストラクタ
	 * 
	 * @param in_x x軸の座標
	 * @param in_y y軸の座標
	 */
	public JDPoint(double in_x, double in_y){
		x = in_x;
		y = in_y;
	}

	
	/**
	 * 座標データのCSVファイルを保存する
	 * 
	 * @param in_fname ファイル名
	 * @param in_pointAry 保存する座標データリスト
	 * @return true:成功、false:失敗
	 */
	static public boolean savedCsvfiles(String in_fname, ArrayList<JDPoint> in_pointAry) {
		ArrayList<String> outString = new ArrayList<String>();
		int i, num;
		JDPoint put;

		// An empty list produces no lines.
		num = in_pointAry.size();
		for(i = 0; i < num; i++) {
			put = in_pointAry.get(i);

			// Locale.US keeps '.' as the decimal separator on any device locale. Example: index 3,
			// (1.5, -2) gives "00003,1.5000,-2.0000" plus CRLF.
			outString.add(String.format(Locale.US, "%05d,%.4f,%.4f\r\n", i, put.getDouble1(), put.getDouble2()));
		}

		// Returns the FileUtil result unchanged.
		return FileUtil.writeLines(in_fname, outString);
	}


	/**
	 * 各値を設定する。
	 * 
	 * @param in_x x軸の値
	 * @param in_y y軸の値
	 */
	public void SetPoint(double in_x, double in_y){
		x = in_x;
		y = in_y;
	}


	/**
	 * コピーを返す。
	 * 
	 * @return コピーされた座標
	 */
	@Override
	public JDPoint clone(){
		
		JDPoint cloned = null;
		
		try{
			// JDPoint is Cloneable, so this copies every field of subclasses too.
			cloned = (JDPoint)super.clone();
			cloned.x = this.x;
			cloned.y = this.y;
		} catch (Exception e){
			AppGlobals.logMessage(e.toString());
		}
		
		return cloned;
	}


	/**
	 * x軸の値を返す。
	 * 
	 * @return x軸の値
	 */
	public double getDouble1() {
		return x;
	}


	/**
	 * y軸の値を返す。
	 * 
	 * @return y軸の値
	 */
	public double getDouble2() {
		return y;
	}
}
