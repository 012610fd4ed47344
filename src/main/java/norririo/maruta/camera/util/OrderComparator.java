package norririo.maruta.camera.util;

import java.util.Comparator;

/**
 * Comparator carrying the sort direction for anonymous subclasses; compare returns 0 unless
 * overridden.
 */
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
