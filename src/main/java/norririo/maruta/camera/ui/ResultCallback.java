/*
 * Receives a dialog's outcome as a Bundle and a cancelled flag; two base implementations are
 * included.
 */
package norririo.maruta.camera.ui;

import android.os.Bundle;

public interface ResultCallback {
	 public void onResult(Bundle results, boolean cancelled);


	 /**
	  * Forwards each result with its stored target to an overload that does nothing until a
	  * subclass overrides it.
	  */
	 public static class ObjectCallback implements ResultCallback{
	    	public Object target=null;

	    	public ObjectCallback(Object target){
	    		this.target=target;
	    	}
	    	public void onResult(Bundle results, boolean cancelled){
	    		onResult(results,cancelled,target);
	    	}

	    	public void onResult(Bundle results, boolean cancelled, Object target){

	    	}
	    }

	 /**
	  * Ignores every result.
	  */
	 public static class EmptyCallback implements ResultCallback{
		 public Object target=null;

		 public EmptyCallback(Object target){
			 this.target=target;
		 }
		 public void onResult(Bundle results, boolean cancelled) {

		}

	 }
}
