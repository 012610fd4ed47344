/*
 * Posts delayed Runnables on an Android Handler, keyed by integer task id, and stores each task's
 * delay. Each posted runnable only calls runTask. runTask asks canRun about the id and, if it is
 * true, posts the same runnable again after the stored delay. The base canRun returns false, so
 * any work and any repetition come from a subclass's canRun.
 */
package norririo.maruta.base;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.HashMap;

public class DelayedTaskScheduler {
  private Handler handler = new Handler();

  @SuppressLint("UseSparseArrays")
  private HashMap<Integer, Runnable> tasks = new HashMap<Integer, Runnable>();

  private HashMap<Integer, Integer> delays = new HashMap<Integer, Integer>();

  public DelayedTaskScheduler() {
  }

  public boolean canRun(int taskId) {
    // override it!
    return false;
  }

  public void cancelAll() {
    for(Runnable r:tasks.values()) {
      handler.removeCallbacks(r);
    }
    tasks.clear();
    delays.clear();
  }

  public void runTask(int taskId) {
    try {
      if (!canRun(taskId)) {
        return;
      }
      if (tasks == null) {
        return;
      }
      if (delays == null) {
        return;
      }
      Runnable r = tasks.get(taskId);
      // An id that was never scheduled gives a null Integer here. Unboxing it throws, and the
      // catch swallows the exception.
      int delay = delays.get(taskId);
      handler.postDelayed(r, delay);
    } catch (Exception e) {
      e.toString();
    }
  }

  public void schedule(int taskId, int delay) {
    PayloadRunnable r = new PayloadRunnable(taskId) {
      @Override
      public void run() {
        int id = (Integer) payload;
        runTask(id);
      }
    };

    // Rescheduling an id removes the old pending runnable, so only one copy per id stays queued.
    Runnable old = tasks.put(taskId, r);
    if (old != null) {
      handler.removeCallbacks(old);
    }
    delays.put(taskId, delay);
    handler.postDelayed(r, delay);
  }

  public void cancel(int taskId) {
    Runnable r = tasks.get(taskId);
    handler.removeCallbacks(r);
  }

}
