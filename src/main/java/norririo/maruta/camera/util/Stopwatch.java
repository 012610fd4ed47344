/*
 * Measures wall-clock milliseconds since construction or restart. lap returns the elapsed time and
 * appends it with a trailing comma to an in-memory log, which save appends through
 * CommonUtils.appendTextFile using the label; restart resets only the start time and keeps logged
 * laps.
 */
package norririo.maruta.camera.util;

import java.util.Calendar;

public class Stopwatch {
    String label;
    long startTime;
    StringBuilder laps = new StringBuilder();

    public Stopwatch() {
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    public Stopwatch(String label) {
        this.label = label;
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    public long lap() {
        long result = 0;

        long v = Calendar.getInstance().getTimeInMillis();

        // For example, a lap 1500 ms after start appends "1500,".
        String w = String.valueOf(v - startTime) + ",";

        laps.append(w);

        result = v - startTime;

        return result;
    }

    public long elapsed() {
        long result = 0;

        long v = Calendar.getInstance().getTimeInMillis();

        String w = String.valueOf(v - startTime) + ",";

        result = v - startTime;

        return result;
    }

    public void save() {
        CommonUtils.appendTextFile(label, laps.toString());
    }

    public void restart() {
        startTime = Calendar.getInstance().getTimeInMillis();
    }
}
