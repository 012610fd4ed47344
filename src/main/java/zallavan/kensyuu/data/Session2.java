package zallavan.kensyuu.data;

import zallavan.kensyuu.geodesy.CalendarDate;

public class Session2 {
    public Metrics metrics;
    public String name;
    public CalendarDate date;
    public double x;
    public double y;

    public Session2() {
        reset();
    }

    public void reset() {
        this.metrics = new Metrics();
        this.metrics.reset();
        this.name = "";
        this.x = 0.0;
        this.y = 0.0;
        this.date = new CalendarDate();
    }
}
