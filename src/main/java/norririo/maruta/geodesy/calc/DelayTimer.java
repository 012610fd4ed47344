/*
 * Tracks a busy window on an Android Handler: startBusy marks the state busy and posts a task
 * that, once the delay passes, sets it to a non-busy value.
 */
package norririo.maruta.geodesy.calc;

import android.os.Handler;

public class DelayTimer {
    Handler handler = null;
    /**
     * Only the value 1 counts as busy; the reset task sets it to 2.
     */
    int state = 0;

    class ResetFlagTask implements Runnable {
        @Override
        public void run() {
            state = 2;
        }
    }

    Runnable resetTask = new ResetFlagTask();

    public DelayTimer(Handler handler) {
        this.handler = handler;
    }


    public void startBusy(int duration) {
        state = 1;
        // Removing the pending reset first makes a repeated call restart the window, rather than
        // let an earlier post end it early.
        handler.removeCallbacks(resetTask);
        this.handler.postDelayed(resetTask, duration);
    }

    public boolean isBusy() {
        return state == 1;
    }
}
