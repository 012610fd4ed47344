package norririo.maruta.base.primitiv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * バイトオーダーを考慮したint型変数を扱うクラス
 * 
 *
 */
public class EndianInt {
	
	/**
	 * リトルエンディアン
	 */
	public static final int ENDIAN_LITTLE = 1;
	
	/**
	 * ビックエンディアン
	 */
	public static final int ENDIAN_BIG = 2;

	/**
	 * int型の値
	 */
	private int value;

	/**
	 * コンストラクタ
	 */
	public EndianInt() {}

	/**
	 * int型の値を指定してオブジェクトを生成するコンストラクタ
	 * 
	 * @param in_value int型の値
	 */
	public EndianInt(int in_value) {
		value = in_value;
	}

	/**
	 * データストリームからint型の値を読み出す
	 * 
	 * @param inFs データストリーム
	 * @param in_byteOrder バイトオーダー
	 * @return int型の値
	 * @throws IOException
	 */
	public static int readInt(DataInputStream inFs, int in_byteOrder)
			throws IOException {
		
		// Any value other than ENDIAN_BIG is read as little-endian. Example: bytes 01 00 00 00
		// read as 0x01000000, and reverseBytes turns that into 1.
		return (in_byteOrder == ENDIAN_BIG) ? inFs.readInt() : Integer
				.reverseBytes(inFs.readInt());
	}
	
	/**
	 * データストリームにint型の値を出力する
	 * 
	 * @param outFs データストリーム
	 * @param in_value int型の値
	 * @param in_byteOrder バイトオーダー
	 * @throws IOException
	 */
	public static void writeInt(DataOutputStream outFs, int in_value,
			int in_byteOrder) throws IOException {
		
		outFs.writeInt((in_byteOrder == EndianInt.ENDIAN_BIG) ? in_value
				: Integer.reverseBytes(in_value));
	}

	/**
	 * int型の値を返す。
	 * 
	 * @return int型の値
	 */
	public int getValue() {
		return value;
	}

	/**
	 * int型の値を設定する。
	 * 
	 * @param in_value int型の値
	 */
	public void setValue(int in_value) {
		value = in_value;
	}
}
