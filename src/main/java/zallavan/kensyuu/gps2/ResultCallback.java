/*
 * Declares the dialog result callback: in DialogHelper, null data means a cancel and error is
 * always false. The nested no-op implementations carry one, two or three objects in public fields,
 * so anonymous subclasses overriding onResult can reach them.
 */
package zallavan.kensyuu.gps2;

import android.os.Bundle;

public interface ResultCallback {
	public void onResult(Bundle data, boolean error);
	
	public class SingleCallback implements ResultCallback {
		public Object value = null;
		public SingleCallback(Object argValue) {
			value = argValue;
		}
		@Override
		public void onResult(Bundle data, boolean error) {
		}
	}

	public class PairCallback implements ResultCallback {
		public Object first = null;
		public Object second = null;
		public PairCallback(Object argFirst, Object argSecond) {
			first = argFirst;
			second = argSecond;
		}
		@Override
		public void onResult(Bundle data, boolean error) {
		}
	}

	public class TripleCallback implements ResultCallback {
		public Object first = null;
		public Object second = null;
		public Object third = null;
		public TripleCallback(Object argFirst, Object argSecond, Object argThird) {
			first = argFirst;
			second = argSecond;
			third = argThird;
		}
		@Override
		public void onResult(Bundle data, boolean error) {
		}
	}

}
