/*
 * Dismiss2 adapter that keeps a holder object and forwards each dismissal to an overridable method
 * along with that holder.
 */
package be.solvifen.mailsousin.dialog;

import android.os.Bundle;

public class Dismiss2C implements Dismiss2  {

	public Object m_HolderObject = null;
	
	public Dismiss2C( Object holder ) {
		m_HolderObject = holder;
	}

	public void DissmasFunction(Bundle bundle, boolean force_cancel) {
		this.DissmasFunctionObject( bundle, force_cancel,  m_HolderObject );

	}

	/**
	 * Empty by default; subclasses override it to receive the holder stored at construction.
	 */
	public void DissmasFunctionObject(Bundle bundle, boolean force_cancel, Object holder_object ) {
	}
}
