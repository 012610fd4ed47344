/*
 * A ResultCallback holding a value from construction and handing it, with each result, to
 * dispatch, which subclasses override; here dispatch does nothing.
 */
package zallavan.kensyuu.control;

import android.os.Bundle;

/**
 * 与えられた値とcallbackされた値を配布するcallback
 */
public class ForwardingCallback implements ResultCallback {
    public Object value = null;
    public ForwardingCallback(Object value){ this.value = value;}
    public void DissmasFunction(Bundle result , boolean cancelled){
        dispatch(result ,cancelled, value);
    }
    public void dispatch(Bundle result , boolean cancelled, Object args){
    }
}
