/*
 * Runnable carrying two Object fields for subclasses; its own run does nothing.
 */
package norririo.maruta.camera.util;

public class PairTask implements Runnable {
    public Object first = null;
    public Object second = null;

    public PairTask(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {

    }
}
