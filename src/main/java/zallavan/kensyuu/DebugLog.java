/*
 * Shows a message as a toast and appends it to the file at logPath, prefixed by a timestamp and
 * the names of up to three calling methods; logCaller writes the same line without the toast.
 * Every failure inside either method is caught and dropped, so logging never throws to the caller.
 * The shared logger debouncer is the click gate used by the start screen's onClick.
 */
package zallavan.kensyuu;

import android.widget.Toast;

import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.ClickDebouncer;
import zallavan.kensyuu.geodesy.CommonUtil;

public class DebugLog
{

  public static String logPath = "";

  public static void showAndLog(String message)
  {
    try {
      Toast.makeText(AppKensyuuApplication.appContext, message, 0).show();

      StackTraceElement[] stackTrace = new Throwable().getStackTrace();
      int maxDepth = stackTrace.length;
      // Frame 0 is this method itself, so with a trace of ten frames the loop takes frames 1 to 3
      // and the line reads "stamp:callerA,callerB,callerC,#message".
      int limit = maxDepth > 4 ? 4 : maxDepth;

      String callerTrace = "";
      for (int frame = 1; frame < limit; frame++)
      {
        callerTrace = callerTrace + stackTrace[frame].getMethodName() + ",";
      }
      if (logPath != null)
      {
        String timestamp = CalendarDate.now().toCompactString();
        CommonUtil.appendLine(logPath, timestamp + ":" + callerTrace + "#" + message);
      }
    } catch (Throwable e)
    {
    }
  }

  public static void logCaller(String label)
  {
    try {
      StackTraceElement[] stackTrace = new Throwable().getStackTrace();
      int maxDepth = stackTrace.length;
      int limit = maxDepth > 4 ? 4 : maxDepth;

      String callerTrace = "";
      for (int frame = 1; frame < limit; frame++)
      {
        callerTrace = callerTrace + stackTrace[frame].getMethodName() + ",";
      }
      if (logPath != null)
      {
        String timestamp = CalendarDate.now().toCompactString();
        CommonUtil.appendLine(logPath, timestamp + ":" + callerTrace + "#" + label);
      }
    } catch (Throwable e)
    {
    }
  }

  /**
   * Shared across screens, so a click accepted on one view counts against clicks on others.
   */
  public static ClickDebouncer logger = new ClickDebouncer();
}
