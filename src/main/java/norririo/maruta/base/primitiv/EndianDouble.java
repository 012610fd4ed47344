package norririo.maruta.base.primitiv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * バイトオーダーを考慮したdouble型変数を扱うクラス
 * 
 *
 */
public class EndianDouble {
	
	/**
	 * リトルエンディアン
	 */
	public static final int ENDIAN_LITTLE = 1;
	
	/**
	 * ビックエンディアン
	 */
	public static final int ENDIAN_BIG = 2;

	/**
	 * double型の値
	 */
	private double value;
	
	/**
	 * コンストラクタ
	 */
	public EndianDouble() {}

	/**
	 * double型の値を指定してオブジェクトを生成するコンストラクタ
	 * 
	 * @param in_value double型の値
	 */
	public EndianDouble(double in_value) {
		value = in_value;
	}

	/**
	 * データストリームからdouble型の値を読み出す
	 * 
	 * @param inFs データストリーム
	 * @return double型の値
	 * @throws IOException
	 */
	public static double readDouble(DataInputStream inFs)
			throws IOException {
		
		// Always reads little-endian bytes; there is no byte order parameter.
		return Double.longBitsToDouble(Long.reverseBytes(inFs.readLong()));
	}
	
	/**
	 * double型の値をデータストリームに出力する
	 * 
	 * @param outFs データストリーム
	 * @param in_value double型の値
	 * @param in_byteOrder バイトオーダー
	 * @throws IOException
	 */
	public static void writeDouble(DataOutputStream outFs, double in_value,
			int in_byteOrder) throws IOException {
		
		// Compared with EndianInt.ENDIAN_BIG, which has the same value 2. Any other value writes
		// little-endian.
		if (in_byteOrder == EndianInt.ENDIAN_BIG) {
			outFs.writeDouble(in_value);
		} else {
			// DataOutputStream writes big-endian, so reversing the bytes first puts them in
			// little-endian order.
			long longBits = Long.reverseBytes(Double.doubleToLongBits(in_value));
			outFs.writeLong(longBits);
			Double.longBitsToDouble(Long.reverseBytes(longBits));
		}
	}

	/**
	 * double型の値を返す。
	 * 
	 * @return double型の値
	 */
	public double getValue() {
		return value;
	}

	/**
	 * double型の値を設定する。
	 * 
	 * @param in_value double型の値
	 */
	public void setValue(double in_value) {
		value = in_value;
	}
}
