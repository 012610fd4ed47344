/*
 * Measures wall-clock milliseconds since construction or the last restart. lap returns the elapsed
 * time and appends it, with a trailing comma, to an in-memory log. elapsed returns the same value
 * without logging. save passes the tag and the log text to AppUtils.appendTextLine.
 */
package norririo.maruta.geodesy.calc;

import java.util.Calendar;

public class Stopwatch {

    long startMillis = 0;
    String tag = null;
    StringBuilder log = new StringBuilder();

    public Stopwatch(){
        Calendar instance = Calendar.getInstance();
        startMillis = instance.getTimeInMillis();
    }
    public Stopwatch(String tag){
        Calendar instance = Calendar.getInstance();
        startMillis = instance.getTimeInMillis();
        this.tag = tag;
    }
    public long lap(){
        Calendar instance = Calendar.getInstance();
        long nowMillis = instance.getTimeInMillis();
        long deltaMillis = nowMillis - startMillis;
        String dm = String.valueOf(deltaMillis);
        dm = dm + ",";

        // Laps count from the start, not from the previous lap, so laps at 120 and 300 ms log
        // "120,300,".
        log.append(dm);

        return deltaMillis;
    }
   public long elapsed(){
        Calendar instance = Calendar.getInstance();
        long nowMillis = instance.getTimeInMillis();
        long deltaMillis = nowMillis - startMillis;
        String dm = String.valueOf(deltaMillis);
        dm = dm + ",";
        return deltaMillis;
    }
    public void save(){
       AppUtils.appendTextLine(tag, log.toString());
    }
    /**
     * Resets only the start time; earlier laps remain in the log and are still saved.
     */
    public void restart(){
        Calendar instance = Calendar.getInstance();
        startMillis = instance.getTimeInMillis();
    }
}
