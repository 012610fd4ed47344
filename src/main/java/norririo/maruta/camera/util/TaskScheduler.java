/*
 * Posts delayed Runnables to a Handler, keeping each int id's task and delay so ids can be
 * cancelled. schedule wraps the id in a PayloadTask whose run passes it to startTask, which
 * reposts the stored task with its stored delay only when isActive returns true for that id.
 */
package norririo.maruta.camera.util;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.HashMap;

public class TaskScheduler {
    /**
     * Built with the no-argument Handler constructor, so the scheduler must be created on a thread
     * that has a Looper.
     */
    private Handler handler = new Handler();
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Runnable> tasks = new HashMap<>();
    private HashMap<Integer, Integer> delays = new HashMap<>();

    public void cancelAll() {
        for (Runnable task : tasks.values()) {
            handler.removeCallbacks(task);
        }
        tasks.clear();
        delays.clear();
    }

    public void startTask(int what) {
        if (isActive(what)) {
            Runnable task = tasks.get(what);

            int delay = delays.get(what);

            handler.postDelayed(task, delay);
        }
    }

    public void schedule(int what, int delay) {
        Runnable task = new PayloadTask(what) {
            @Override
            public void run() {
                int id = (Integer) payload;
                startTask(id);
            }
        };
        // Scheduling an id again replaces its stored task and delay, but an earlier post of the
        // old task stays queued.
        tasks.put(what, task);

        delays.put(what, delay);

        handler.postDelayed(task, delay);
    }

    public boolean isActive(int what) {
        return false;
    }

    public void cancel(int what) {
        Runnable task = tasks.get(what);
        handler.removeCallbacks(task);
    }
}
