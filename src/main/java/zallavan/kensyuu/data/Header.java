package zallavan.kensyuu.data;

/**
 * Mutable holder of public settings fields. The constructor and reset set every field to zero or
 * false, except rows and cols, which start at 1.
 */
public class Header {
    public boolean enabled;
    public int count;
    public int index;
    public double weight;
    public int mode;
    public int level;
    public double scale;
    public short rows;
    public short cols;

    public Header() {
        reset();
    }

    public void reset() {
        this.enabled = false;
        this.count = 0;
        this.index = 0;
        this.weight = 0.0d;
        this.mode = 0;
        this.level = 0;
        this.scale = 0.0d;
        this.rows = (short) 1;
        this.cols = (short) 1;
    }
}
