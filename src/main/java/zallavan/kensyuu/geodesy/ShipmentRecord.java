package zallavan.kensyuu.geodesy;

/**
 * Receives an int value together with an opaque parameter.
 */
public interface ShipmentRecord
{
	void onValue(int ai_Value, Object aj_Param);

	public interface Listener
	{
		void onEvent(int ai_Value, Object aj_Param, Object aj_This);
	}

}
