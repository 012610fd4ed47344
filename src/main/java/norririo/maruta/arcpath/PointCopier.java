package norririo.maruta.arcpath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializableなオブジェクト(SavablePoint, Circle, Arc)の深いコピーを作ります.
 */
public class PointCopier {

	/**
	 * 直列化して読み戻した複製を返します.
	 */
	public static Object copy(Object src) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(src);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Object ret = ois.readObject();
			ois.close();
			return ret;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
