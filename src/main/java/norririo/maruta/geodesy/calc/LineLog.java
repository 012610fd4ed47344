/*
 * Collects text lines in memory and writes them to a file in a "tempo" folder under the storage
 * root that AppUtils reports. The constructor creates that folder if it is missing, or marks the
 * log failed if the path exists as a non-directory. After that, flush does nothing. flush passes
 * the whole list and never clears it, so later flushes hand the earlier lines over again. clear,
 * add, addAndFlush and flush lock on the instance.
 */
package norririo.maruta.geodesy.calc;

import java.io.File;
import java.util.ArrayList;

public class LineLog {
    protected ArrayList<String> lines = new ArrayList<String>();
    protected String filePath = null;
    boolean failed = false;

    public LineLog(String fileName) {
        String rootPath = AppUtils.getSdcardRoot();
        File sdcardPath = new File(rootPath + "tempo");
        if (!sdcardPath.exists()) {
            sdcardPath.mkdir();
        } else if (!sdcardPath.isDirectory()) {
            // Here filePath stays null, and the failed flag keeps flush from using it.
            failed = true;
            return;
        }
        filePath = sdcardPath + "/" + fileName;
    }

    public void clear() {
        synchronized (this) {
            lines.clear();
        }
    }

    public void add(String text) {
        synchronized (this) {
            lines.add(text);
        }
    }

    public int size() {
        return lines.size();
    }

    public void addAndFlush(String text) {
        synchronized (this) {
            lines.add(text);
            // Calling flush while holding the lock is allowed, because synchronized locks in Java
            // are reentrant.
            flush();
        }
    }

    public void flush() {
        synchronized (this) {
            if (lines.size() == 0) {
                return;
            }
            if (failed) {
                return;
            }
            AppUtils.writeTextFileMultipleLines(filePath, lines);
        }
    }
}
