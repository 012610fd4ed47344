/*
 * Callback that receives a dialog's result Bundle and a flag, with two ready-made implementations:
 * EmptyValueCallback ignores the result and only holds a value, and VarargsCallback hands its
 * constructor arguments to an overridable, empty dispatch.
 */
package zallavan.kensyuu.control;

import android.os.Bundle;

public interface ResultCallback {
    void DissmasFunction(Bundle result , boolean cancelled);
    
    class EmptyValueCallback implements ResultCallback{
        public Object value = null;
        public EmptyValueCallback(Object value){ this.value = value;}
        public void DissmasFunction(Bundle result , boolean cancelled){

        }
    }
    
    class VarargsCallback implements ResultCallback{
        Object[] args = null;
        public VarargsCallback(Object... args){ this.args = args;}
        public void DissmasFunction(Bundle result , boolean cancelled){
            dispatch(result ,cancelled, args);
        }
        public void dispatch(Bundle result , boolean cancelled, Object[]args){

        }
    }

}
