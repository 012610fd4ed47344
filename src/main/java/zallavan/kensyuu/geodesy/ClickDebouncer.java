/*
 * Accepts a click only when more than 300 ms have passed since the last accepted one; reset lets
 * the next click through.
 */
package zallavan.kensyuu.geodesy;

public class ClickDebouncer {
	
	private long lastTimeMillis = 0;

	public void reset() {
		lastTimeMillis = 0;
	}
	public boolean shouldAccept() {
		long currentTimeMillis = System.currentTimeMillis();
		boolean accept = currentTimeMillis - lastTimeMillis > 300;
		if (accept) {
			lastTimeMillis = currentTimeMillis;
		}
		return accept;
	}
}
