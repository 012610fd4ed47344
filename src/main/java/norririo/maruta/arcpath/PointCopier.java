/*
 * Returns a deep copy of src by handing it to CopyUtil.deepCopy.
 */
package norririo.maruta.arcpath;

import zallavan.kensyuu.geodesy.CopyUtil;

/**
 * Serializableなオブジェクト(SavablePoint, Circle, Arc)の深いコピーを作ります.
 */
public class PointCopier {

	public static Object copy(Object src) {
		return CopyUtil.deepCopy(src);
	}
}
