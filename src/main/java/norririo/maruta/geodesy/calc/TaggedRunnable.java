/*
 * Runnable that carries one tag object for an overriding run to read; its own run is empty.
 */
package norririo.maruta.geodesy.calc;

public class TaggedRunnable implements Runnable {

    public Object tag = null;

    public TaggedRunnable(Object tag) {
        this.tag = tag;
    }

    @Override
    public void run() {

    }
}
