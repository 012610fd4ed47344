/*
 * Sums the top or x positions of v and each ancestor through target itself, giving v's offset
 * within target's parent; a non-View parent makes the cast throw, returning the sum so far.
 */
package zallavan.kensyuu.traceflikker;

import android.view.View;

public class ViewOffsets {

	public static int getTopOffset(View target,View v) {
		int top = v.getTop();
		int yoffs = (int)v.getY();
		int offs = 0; 
		try {
			do {
				int ti = v.getId(); 
				offs = offs + v.getTop();
				if (v == target) {
					return offs;
				}
				v = (View)v.getParent();
			} while (v != null);
		} catch(Throwable thr) { }
		return offs;
	}
	public static int getLeftOffset(View target,View v) {
		int xoffs = (int)v.getX();
		int offs = 0;
		try {
			do {
				int ti = v.getId();
				offs = offs + (int)v.getX();
				if (v == target) {
					return offs;
				}
				v = (View)v.getParent();
			} while (v != null);
		} catch(Throwable thr) { }
		return offs;
	}
}
