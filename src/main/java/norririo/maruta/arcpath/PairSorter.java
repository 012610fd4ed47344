/*
 * Orders two doubles held in EndianDouble boxes by swapping their values in place. SortedPair
 * applies this to plain doubles and stores the result in first and second.
 */
package norririo.maruta.arcpath;

import norririo.maruta.base.primitiv.EndianDouble;

public class PairSorter
{
	static final int ORDER_ANY		= 0;
	static final int ORDER_ASCENDING		= 1;
	static final int ORDER_DESCENDING		= 2;
	
	
	public static void sortPair(EndianDouble a, EndianDouble b, int ordering)
	{
		// Equal values satisfy either order and are left alone. ORDER_ANY, or any other value,
		// always swaps.
		if (((ordering == ORDER_ASCENDING) && (a.getValue() <= b.getValue())) ||
			((ordering == ORDER_DESCENDING) && (a.getValue() >= b.getValue())))
			return;
	
		
		double temp = a.getValue();
		a.setValue(b.getValue());
		b.setValue(temp);
	}
	
	
	public static class SortedPair
	{
		public SortedPair(double a, double b, int ordering)
		{
			EndianDouble da = new EndianDouble(a);
			EndianDouble db = new EndianDouble(b);
			
			sortPair(da, db, ordering);
			
			first = da.getValue();
			second = db.getValue();
		}
		
		public double first() { return first; }
		public double second() { return second; }
		
		double first = 0.0d;
		double second = 0.0d;
	}
	
}
