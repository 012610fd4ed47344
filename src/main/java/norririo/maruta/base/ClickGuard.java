/*
 * Throttles repeated taps with one timestamp: allow accepts only when more than 300 ms have passed
 * since the last accepted call.
 */
package norririo.maruta.base;

/**
 * 連打防止(ボタンの二度押し防止)です.
 * 前回の受付から300ms以内の操作は受け付けません.
 */
public class ClickGuard {

	public static ClickGuard instance = new ClickGuard();

	private long lastTimeMillis = 0;

	/**
	 * 操作を受け付けるか判定し、受付時刻を記録します.
	 *
	 * @return 受け付ける場合true
	 */
	public boolean allow() {
		long now = System.currentTimeMillis();
		// Strictly greater, so a tap exactly 300 ms later is refused; after reset the first tap
		// passes because now minus 0 is large.
		boolean accept = now - lastTimeMillis > 300;
		if (accept) {
			lastTimeMillis = now;
		}
		return accept;
	}

	/**
	 * 次の操作を必ず受け付けるようにします.
	 */
	public void reset() {
		lastTimeMillis = 0;
	}
}
