/*
 * Shows toasts through one shared Toast and cancels the previous one on each call. A repeat of the
 * same text within 4000 ms is not shown.
 */
package zallavan.kensyuu.geodesy;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

public class ToastHelper {

	private static Toast lastToast = null;
	static private String shownMessage = "";
	static private String currentMessage = "";
	static private long lastShownTime = 0;

	public static void showToast(Context context, String message, int duration)
	{
        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = Toast.makeText(context, message, duration);
        currentMessage = message;

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // lastShownTime moves only when a toast is shown, so the 4-second window counts from the
        // first showing, not from the latest repeat.
        if (currentTime - lastShownTime < 4000 && shownMessage.compareTo(currentMessage) == 0) {
            return;
        }
        shownMessage = currentMessage;
        lastShownTime = currentTime;

        lastToast.show();

	}

}
