package zallavan.kensyuu.data;

import zallavan.kensyuu.geodesy.CalendarDate;

/**
 * Groups a Metrics, a name and a CalendarDate with two numbers. reset puts in new Metrics and
 * CalendarDate objects and an empty name.
 */
public class Session2 {
    public Metrics metrics;
    public String name;
    public CalendarDate config;
    public double distance;
    public double ratio;

    public Session2() {
        reset();
    }

    public void reset() {
        this.metrics = new Metrics();
        this.metrics.reset();
        this.name = "";
        this.distance = 0.0;
        this.ratio = 0.0;
        this.config = new CalendarDate();
    }
}
