package zallavan.kensyuu.data;

public class Header {
    public boolean valid;
    public int startIndex;
    public int endIndex;
    public double value;
    public int rangeStart;
    public int rangeEnd;
    public double factor;
    public short scaleX;
    public short scaleY;

    public Header() {
        reset();
    }

    public void reset() {
        this.valid = false;
        this.startIndex = 0;
        this.endIndex = 0;
        this.value = 0.0d;
        this.rangeStart = 0;
        this.rangeEnd = 0;
        this.factor = 0.0d;
        this.scaleX = (short) 1;
        this.scaleY = (short) 1;
    }
}
