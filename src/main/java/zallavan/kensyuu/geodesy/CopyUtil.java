package zallavan.kensyuu.geodesy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

// Serializableなオブジェクトを書き出して読み戻し、深いコピーを作る。
public class CopyUtil {

	/**
	 * A Java-serialization round trip, so every object reached from src must be Serializable.
	 * A failure is printed and gives null.
	 */
	public static Object deepCopy(Object src) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(src);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Object ret = in.readObject();
			in.close();
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Object copy(Object src) {
		return deepCopy(src);
	}

	public static ArrayList copyList(ArrayList src) {
		return (ArrayList) deepCopy(src);
	}
}
