/*
 * Callback reporting a change at an index; ValueCallbackImpl keeps a target and ignores changes.
 */
package zallavan.kensyuu.traceflikker;

public interface ValueCallback {

	static class ValueCallbackImpl implements ValueCallback {
		public Object target = null;
		public ValueCallbackImpl(Object o) {
			target = o;
		}
		@Override
		public void onChanged(int idx) {
		}
		
	}
	public void onChanged(int idx);
}
