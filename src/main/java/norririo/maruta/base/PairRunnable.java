/*
 * A Runnable carrying two Objects for a subclass's run to use; the base run does nothing.
 */
package norririo.maruta.base;

public class PairRunnable implements Runnable {
  public Object first=null;
  public Object second=null;

  public PairRunnable(Object first, Object second) {
    super();
    this.first = first;
    this.second = second;
  }

  @Override
    public void run() {
    }
}
