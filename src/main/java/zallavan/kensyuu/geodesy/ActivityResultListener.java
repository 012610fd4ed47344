/*
 * Callback that receives an activity result together with a caller-supplied tag object.
 */
package zallavan.kensyuu.geodesy;

import android.content.Intent;

public interface ActivityResultListener {
	
	public void onResult(int requestCode, int resultCode, Intent intent, Object tag);
	
}
