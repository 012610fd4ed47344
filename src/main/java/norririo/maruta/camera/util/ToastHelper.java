/*
 * Shows one toast at a time: each call cancels the previous toast, and a message equal to the last
 * one actually shown is skipped if that showing was under 4000 ms ago.
 */
package norririo.maruta.camera.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

public class ToastHelper {

    private static Toast lastToast = null;
    private static String lastShown = "";
    private static String currentMessage = "";
    private static long lastShownMillis = 0;

    public static void showToast(Context context, String message, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = Toast.makeText(context, message, duration);
        currentMessage = message;

        long msec1 = Calendar.getInstance().getTimeInMillis();

        long shownDuration = msec1 - lastShownMillis;

        // A skipped call does not refresh lastShownMillis, so the window runs from the last real
        // show.
        if (shownDuration < 4000L && lastShown.compareTo(currentMessage) == 0) {
            return;
        } else {
            lastShown = currentMessage;
            lastShownMillis = msec1;

            lastToast.show();
        }
    }
}
