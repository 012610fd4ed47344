/*
 * An empty Runnable whose constructor ignores the activity it receives.
 */
package zallavan.kensyuu;

public class IdleTask implements Runnable{
	
	public IdleTask(ActKensyuuSystemActivity activity){
		
	}
	
	public void run(){
		
	}
}
