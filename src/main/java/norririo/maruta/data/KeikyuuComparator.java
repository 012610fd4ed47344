/*
 * Orders JDCircleKeikyuu objects ascending by their Keikyuu field, with equal values comparing as
 * 0.
 */
package norririo.maruta.data;

import java.util.Comparator;

import norririo.maruta.base.primitiv.JDCircleKeikyuu;

public class KeikyuuComparator implements Comparator {
	/**
	 * 径級のコンペア
	 * 
	 * @param o1 比較対象１
	 * @param o2 比較対象２
	 * @return 比較結果
	 */
	public int compareKeikyuu(JDCircleKeikyuu o1, JDCircleKeikyuu o2) {
		if (o1.Keikyuu == o2.Keikyuu)
			return 0;
		else if (o1.Keikyuu < o2.Keikyuu)
			return -1;
		else
			return 1;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Both arguments are cast, so any other object type throws ClassCastException.
		return compareKeikyuu((JDCircleKeikyuu) lhs, (JDCircleKeikyuu) rhs);
	}
}
