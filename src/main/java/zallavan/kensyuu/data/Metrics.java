package zallavan.kensyuu.data;

/**
 * Mutable holder of statistics fields and two Header objects. reset replaces both headers with new
 * instances rather than clearing the old ones, so outside references to the old headers keep their
 * values.
 */
public class Metrics {
    public double minX;
    public double minY;
    public Header first;
    public Header second;
    public double spread;
    public double maximum;
    public double average;
    int slot;
    public double total;

    public Metrics() {
        reset();
    }

    public void reset() {
        this.minX = 0.0d;
        this.minY = 0.0d;
        this.first = new Header();
        this.first.reset();
        this.second = new Header();
        this.second.reset();
        this.spread = 0.0d;
        this.maximum = 0.0d;
        this.average = 0.0d;
        this.slot = 0;
        this.total = 0.0d;
    }
}
