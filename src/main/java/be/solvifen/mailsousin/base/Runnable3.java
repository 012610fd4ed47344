/*
 * No-op Runnable that holds two caller-supplied objects in public fields for an overriding run to
 * read.
 */
package be.solvifen.mailsousin.base;

public class Runnable3 implements Runnable {
	public Runnable3(Object pHolderObject,Object pHolderObject2){
		m_HolderObject	= pHolderObject;
		m_HolderObject2	= pHolderObject2;
	}
	public void run() {
	}
	public Object m_HolderObject	= null;
	public Object m_HolderObject2	= null;
}
