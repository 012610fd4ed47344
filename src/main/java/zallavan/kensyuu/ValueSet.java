package zallavan.kensyuu;

public class ValueSet extends ValueBase
{



	/**
	 * Package-private, so only classes in zallavan.kensyuu can create one.
	 */
	ValueSet() {
	}



}
