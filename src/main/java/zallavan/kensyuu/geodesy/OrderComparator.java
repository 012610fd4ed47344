/*
 * Comparator carrying an ascending flag; compare reports every pair as equal by returning 0.
 */
package zallavan.kensyuu.geodesy;

import java.util.Comparator;

public class OrderComparator implements Comparator {

	public boolean ascending = false;

	public OrderComparator(boolean ascending)
	{
		this.ascending = ascending;
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return 0;
	}

}
