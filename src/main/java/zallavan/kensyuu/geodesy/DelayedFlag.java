/*
 * Tracks a one-shot timeout on an Android Handler: schedule marks the flag active and restarts the
 * delay, and on expiry resetTask sets state 2, which ends isActive.
 */
package zallavan.kensyuu.geodesy;

import android.os.Handler;

public class DelayedFlag {

    int state=0;

    Handler handler;

    Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            state=2;
        }
    };


    public DelayedFlag(Handler handler){
        this.handler = handler;
    }


    public void schedule(int msec){
        state=1;
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, msec);
    }
    public boolean isActive(){
        return (state==1);
    }
}
