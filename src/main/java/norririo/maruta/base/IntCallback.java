/*
 * Defines a callback that receives an int result. The nested classes carry one or two Objects for
 * an anonymous subclass to use in onResult, whose base bodies do nothing.
 */
package norririo.maruta.base;

public abstract interface IntCallback {
  abstract public void onResult(int ret);

  public static class PairCallback implements IntCallback {
    public Object first=null;
    public Object second=null;

    public PairCallback(Object first, Object second) {
      super();
      this.first = first;
      this.second = second;
    }

    @Override
    public void onResult(int ret) {
    }
  }

  public static class ValueCallback implements IntCallback {
    public Object value = null;
    public ValueCallback(Object value) {
      super();
      this.value = value;
    }

    @Override
    public void onResult(int ret) {
    }
  }
}
