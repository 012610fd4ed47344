/*
 * Declares a nested holder that pairs a name with an optional item array.
 */
package zallavan.kensyuu;

public class ValueBase
{


	public static class Values {
		public String name;
		public String[] items = null;
	}
}
