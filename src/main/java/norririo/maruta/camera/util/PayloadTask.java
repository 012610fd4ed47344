/*
 * Runnable holding one Object payload for subclasses overriding run.
 */
package norririo.maruta.camera.util;

public class PayloadTask implements Runnable {
    public Object payload = null;

    public PayloadTask(Object payload) {
        this.payload = payload;
    }

    @Override
    public void run() {

    }
}
