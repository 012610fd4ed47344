/*
 * Runnable that carries two arbitrary objects; its own run is empty, so any work comes from a
 * subclass that overrides it.
 */
package norririo.maruta.geodesy.calc;

public class PairRunnable implements Runnable {

    public Object first = null;
    public Object second = null;

    public PairRunnable(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {

    }
}
