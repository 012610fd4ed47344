/*
 * Dismiss2 implementation whose callback does nothing; it only stores an arbitrary holder object
 * for callers.
 */
package be.solvifen.mailsousin.dialog;

import android.os.Bundle;

public class Dismiss2B implements Dismiss2  {

	public Object m_HolderObject = null;
	
	public Dismiss2B( Object holder ) {
		m_HolderObject = holder;
	}

	public void DissmasFunction(Bundle bundle, boolean force_cancel) {
	}
}
