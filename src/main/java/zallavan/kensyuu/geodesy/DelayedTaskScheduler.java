/*
 * Runs per-id tasks on an Android Handler after a delay, keeping each id's task and delay in two
 * maps. schedule posts a ValueTask carrying the id; when it runs it calls reschedule, which
 * reposts the stored task with the stored delay only while isEnabled(id) is true, and isEnabled
 * returns false here. cancel removes a pending post but keeps the map entries; cancelAll removes
 * every post and empties both maps.
 */
package zallavan.kensyuu.geodesy;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.Collection;
import java.util.HashMap;

public class DelayedTaskScheduler {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * created on a Looper thread, and tasks run on that thread.
     */
    private Handler handler = new Handler();
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Runnable> pending = new HashMap<Integer, Runnable>();
    private HashMap<Integer, Integer> delays = new HashMap<Integer, Integer>();

    public void schedule(int id, int delay) {

        ValueTask task = new ValueTask(id) { @Override public void run()
            {
                int id = (int)this.value;
                reschedule(id);
            }
        };

        // Scheduling an id again replaces its stored task and delay, and the earlier post is
        // removed.
        Runnable old = pending.put(id, task);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        delays.put(id, delay);
        handler.postDelayed(task, delay);
    }

    public boolean isEnabled(int id){
        return false;
    }

    public void reschedule(int id) {

        if (isEnabled(id)) {
            Runnable run = pending.get(id);
            // Unboxing throws NullPointerException if schedule was never called for this id.
            int delay = (Integer)delays.get(id);
            handler.postDelayed(run, delay);
        }
    }

    public void cancel(int id) {
        Runnable task = pending.get(id);
        handler.removeCallbacks(task);
    }

    public void cancelAll() {
        Collection<Runnable> tasks = pending.values();
        for (Runnable elem : tasks) {
            handler.removeCallbacks(elem);
        }

        pending.clear();
        delays.clear();
    }
}
