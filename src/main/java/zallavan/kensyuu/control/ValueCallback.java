/*
 * A ResultCallback that only stores a value for later reading and ignores every result it
 * receives.
 */
package zallavan.kensyuu.control;

import android.os.Bundle;

/**
 * 与えられた値を保持するだけのcallback
 */
public class ValueCallback implements ResultCallback {
    public Object value = null;
    public ValueCallback(Object value){ this.value = value;}
    
    @Override
    public void DissmasFunction(Bundle result, boolean cancelled) {
        
    }

}
