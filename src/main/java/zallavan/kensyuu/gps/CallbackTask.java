/*
 * Lets an AsyncTask subclass carry a caller-supplied callback object, stored untyped for the
 * subclass to cast.
 */
package zallavan.kensyuu.gps;

import android.os.AsyncTask;

public abstract class CallbackTask<Params, Progress, Result>
  extends AsyncTask<Params, Progress, Result> {
  //
  public Object callback=null;
  //
  public CallbackTask(Object callback) {
    super();
    this.callback = callback;
  }
}
