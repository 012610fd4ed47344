/*
 * Buffers lines in memory and hands the whole buffer to CommonUtils.writeLines for a file in a
 * tempo directory under CommonUtils.getSdcardPath. Changing the buffer and flushing share the
 * instance lock. flush leaves the buffer in place, so later flushes pass earlier lines again
 * unless clearPending is called.
 */
package norririo.maruta.camera.util;

import java.io.File;
import java.util.ArrayList;

public class PendingWriter {
    protected ArrayList<String> pending = new ArrayList<>();
    protected String filePath;

    boolean disabled = false;

    public PendingWriter(String filePath) {
        String path0 = CommonUtils.getSdcardPath();

        String dirPath = path0 + "tempo";

        File d = new File(dirPath);

        if (d.exists() == false) {
            d.mkdir();
        } else {
            if (d.isDirectory() == false) {
                // When tempo exists as a plain file, writing is turned off and filePath stays
                // null, yet enqueue still buffers lines.
                disabled = true;
                return;
            }
        }
        this.filePath = d + "/" + filePath;
    }

    public void clearPending() {
        synchronized (this) {
            pending.clear();
        }
    }

    public void enqueue(String value) {
        synchronized (this) {
            pending.add(value);
        }
    }

    public int size() {
        return pending.size();
    }

    public void enqueueAndFlush(String value) {
        synchronized (this) {
            pending.add(value);
            flush();
        }
    }

    public void flush() {
        synchronized (this) {
            if (pending.size() == 0) return;

            if (disabled == false) {
                CommonUtils.writeLines(filePath, pending);
            }
        }
    }
}
