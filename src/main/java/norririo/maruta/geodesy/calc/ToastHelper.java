/*
 * Shows Android toasts one at a time and suppresses repeats. Any earlier toast is cancelled, and a
 * message equal to the last one shown within 4000 ms is not shown at all. The state is static, so
 * the rule applies across all callers and contexts.
 */
package norririo.maruta.geodesy.calc;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

public class ToastHelper {

    private static String lastMessage = "";
    private static String currentMessage = "";
    private static Toast lastToast = null;
    private static long lastShownAt = 0;

    public static void showToast(Context context, String message, int length) {
        // The cancel runs before the repeat check, so a suppressed repeat still hides a toast that
        // is still visible.
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, message, length);
        currentMessage = message;
        Calendar nowCalendar = Calendar.getInstance();
        long nowInMillis = nowCalendar.getTimeInMillis();
        long diff = nowInMillis - lastShownAt;
        if (diff < 4000) {
            if (lastMessage.compareTo(currentMessage) == 0) {
                return;
            }
        }

        lastMessage = currentMessage;
        // The timestamp moves only when a toast is actually shown, so repeats do not extend the
        // window. After a show at 0 ms, a repeat at 3000 ms is dropped, and one at 4500 ms is
        // shown.
        lastShownAt = nowInMillis;
        lastToast.show();
    }
}
