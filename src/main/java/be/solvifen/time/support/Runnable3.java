/*
 * Do-nothing Runnable carrying two public objects, set by the constructor, for an overriding run
 * to read.
 */
package be.solvifen.time.support;

public class Runnable3 implements Runnable
{
	public  Object		m_HolderObject=null;
	public  Object		m_HolderObject2=null;
	
	public Runnable3(Object iHolderObject,Object iHolderObject2)
	{
		super();
		m_HolderObject=iHolderObject;
		m_HolderObject2=iHolderObject2;
	}
	public void run()
	{
		//オーバーライドして使ってね
	}
	
}
