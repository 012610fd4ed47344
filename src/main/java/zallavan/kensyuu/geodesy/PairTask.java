/*
 * Holds two arbitrary objects beside an empty run, so any behavior must come from an override.
 */
package zallavan.kensyuu.geodesy;

public class PairTask implements Runnable {
    public Object first = null;
    public Object second = null;

    public PairTask(Object first, Object second){
        this.first = first;
        this.second = second;
    }

    @Override
    public void run(){
    }
}
