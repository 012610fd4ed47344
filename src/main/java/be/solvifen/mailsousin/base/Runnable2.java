/*
 * No-op Runnable bases that store caller data: Runnable2 keeps one object, and RunnableOX copies
 * the given array's elements into its own array, so later changes to the caller's array are not
 * seen.
 */
package be.solvifen.mailsousin.base;

public class Runnable2 implements Runnable {
	public Runnable2(Object pHolderObject){
		m_HolderObject = pHolderObject;
	}
	public void run() {
	}
	public Object m_HolderObject = null;

	public static class RunnableOX implements Runnable {
		public RunnableOX(Object[] pHolderObjects){
			m_HolderObjects = new Object[pHolderObjects.length];
			for(int loop = 0 ; loop < pHolderObjects.length ; loop++ ) {
				m_HolderObjects[loop] = pHolderObjects[loop];
			}
		}
		public void run() {
		}
		public Object[] m_HolderObjects = null;
	};
}
