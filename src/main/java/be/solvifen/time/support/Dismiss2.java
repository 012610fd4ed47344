/*
 * Callback interface for the end of a dialog, taking an optional Bundle result and a flag. Its
 * three nested classes store one, two or three objects given to their constructors in public
 * holder fields, and their callback bodies are empty.
 */
package be.solvifen.time.support;

import android.os.Bundle;

public interface Dismiss2{
	/**
	 * JAlertDialog2's dismiss listeners call this with null when there is no result, or with a
	 * Bundle holding the result, and they always pass false as the second argument.
	 */
	void DissmasFunction(Bundle bunnnle, boolean bInvertArgument);
	public class Dismiss2B implements Dismiss2{
		public Object m_HolderObject = null;
		public Dismiss2B(Object papp)
		{
			m_HolderObject = papp;
		}

		@Override
		public void DissmasFunction(Bundle bunnnle, boolean bInvertArgument) {
			
		}
	}
	public class Dismiss2C implements Dismiss2{
		public Object m_HolderObject = null;
		public Object m_HolderObject2 = null;
		public Dismiss2C(Object papp, Object pb)
		{
			m_HolderObject = papp;
			m_HolderObject2 = pb;
		}

		@Override
		public void DissmasFunction(Bundle bunnnle, boolean bInvertArgument) {
			
		}
	}
	public class Dismiss2D implements Dismiss2{
		public Object m_HolderObject = null;
		public Object m_HolderObject2 = null;
		public Object m_HolderObject3 = null;
		public Dismiss2D(Object papp, Object pb, Object pc)
		{
			m_HolderObject = papp;
			m_HolderObject2 = pb;
			m_HolderObject3 = pc;
		}

		@Override
		public void DissmasFunction(Bundle bunnnle, boolean bInvertArgument) {
			
		}
	}
}
