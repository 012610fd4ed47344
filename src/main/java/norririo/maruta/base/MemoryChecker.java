/*
 * Probes how large a single block the heap can allocate and reports the outcome in a Toast.
 */
package norririo.maruta.base;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class MemoryChecker {
  Context context = null;
  public MemoryChecker(Context context) {
    this.context = context;
  }

  public void reportAvailableMemory() {
    byte[] b = null;
    // Tries 500 MB, then 480, 460 and so on in 20 MB steps, until an allocation succeeds or the
    // size reaches 0.
    int s = 500;
    while (b == null) {
      try {
        b = new byte[1000000 * s];
      } catch (Throwable t) {
      }
      if (b == null) {
        s = s -= 20;
        if (s <= 0) {
          s = 0;
          break;
        }
      }
    }

    if (b == null) {
      Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, "メモリーが足りません。", Toast.LENGTH_SHORT).show();
        }
      });
    } else {
      Handler mHandler = new Handler();
      // After 3000 ms the message shows the size that succeeded. It then calls System.gc, by which
      // time the probe array is no longer referenced.
      mHandler.postDelayed(new PayloadRunnable(s) {
        @Override
        public void run() {
          int v = (Integer) payload;
          String ms = String.format("%dMByte取得成功しました", v);
          Toast.makeText(context, ms, Toast.LENGTH_SHORT).show();
          System.gc();
        }
      }, 3000);
    }
  }
}
