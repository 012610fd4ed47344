/*
 * Do-nothing Runnable carrying one public object for an overriding run to use.
 */
package be.solvifen.time.support;

public class Runnable2 implements Runnable
{
	public  Object		m_HolderObject=null;
	
	public Runnable2(Object iHolderObject)
	{
		super();
		m_HolderObject=iHolderObject;
	}
	public void run()
	{
		//オーバーライドして使ってね
	}
	
}
