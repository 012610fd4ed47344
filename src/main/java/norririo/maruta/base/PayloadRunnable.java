/*
 * A Runnable carrying one payload Object for an overriding run; the base run does nothing.
 */
package norririo.maruta.base;

public class PayloadRunnable implements Runnable {
  public Object payload = null;

  public PayloadRunnable(Object payload) {
    super();
    this.payload = payload;
  }

  @Override
    public void run() {
    }


}
