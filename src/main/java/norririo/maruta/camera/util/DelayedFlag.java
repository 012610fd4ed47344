/*
 * Flag that reads as pending from schedule until the Handler runs its timeout task after the given
 * delay; rescheduling removes the earlier post, so the delay starts over.
 */
package norririo.maruta.camera.util;

import android.os.Handler;

public class DelayedFlag {

    int state = 0;
    Handler handler;

    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            state = 2;
        }
    };

    public DelayedFlag(Handler handler) {
        this.handler = handler;
    }

    public void schedule(int millisec) {
        state = 1;
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, millisec);
    }

    public boolean isPending() {
        return (state == 1);
    }

}
