/*
 * Callback for an int value change; TargetCallback carries an arbitrary target object and ignores
 * values.
 */
package norririo.maruta.traceflikker;

public interface IntCallback {

	public class TargetCallback implements IntCallback{
	
		public Object target = null;
		public TargetCallback(Object t){
			this.target = t;
		}
	@Override
		public void onValueChanged(int v) {
			
		}
	}
	
	void onValueChanged(int v);
	
}
