package norririo.maruta.dialog;

/**
 * ダイアログの結果を受け取るコールバックです.
 * 結果の形式は camera.ui.ResultCallback と同じです(キャンセルは null の Bundle).
 */
public interface ResultCallback extends norririo.maruta.camera.ui.ResultCallback {

	/**
	 * 値を一つ持ち回るコールバックです.
	 */
	public static abstract class SingleResult implements ResultCallback {
		public Object value = null;

		public SingleResult(Object value) {
			this.value = value;
		}
	}
}
