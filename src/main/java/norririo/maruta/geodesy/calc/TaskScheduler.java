/*
 * Keeps a Runnable and a delay for each int id, and posts tasks to a Handler. schedule stores both
 * values and posts the task. When the task runs, it calls runTask with its id, which posts it
 * again with the stored delay whenever isScheduled reports that id. cancel removes one posted
 * callback but leaves the map entries. cancelAll removes every callback and empties both maps.
 */
package norririo.maruta.geodesy.calc;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.HashMap;

public class TaskScheduler {

    /**
     * A Handler built without a Looper binds to the calling thread's looper, so the scheduler must
     * be created on a thread that has one.
     */
    private Handler handler = new Handler();

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Runnable> tasks = new HashMap<Integer, Runnable>();
    private HashMap<Integer, Integer> delays = new HashMap<Integer, Integer>();

    public void cancelAll() {
        for (Runnable task : tasks.values()) {
            handler.removeCallbacks(task);
        }
        tasks.clear();
        delays.clear();
    }

    public void runTask(int id) {
        if (isScheduled(id)) {
            Runnable task = tasks.get(id);
            int delay = delays.get(id);
            handler.postDelayed(task, delay);
        }
    }

    public void schedule(int id, int delay) {
        // The int id is boxed to an Integer when stored as the tag.
        TaggedRunnable task = new TaggedRunnable(id) {
            @Override
            public void run() {
                // The cast unboxes the Integer the constructor stored.
                int id = (int) tag;
                runTask(id);
            }
        };
        // put replaces any earlier task for the same id without removing its posted callback, so
        // that earlier callback can still run.
        tasks.put(id, task);
        delays.put(id, delay);
        handler.postDelayed(task, delay);
    }

    public boolean isScheduled(int id) {
        return false;
    }

    public void cancel(int id) {
        Runnable task = tasks.get(id);
        handler.removeCallbacks(task);
    }
}
