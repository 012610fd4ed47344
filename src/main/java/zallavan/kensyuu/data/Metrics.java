package zallavan.kensyuu.data;

public class Metrics {
    public double x;
    public double y;
    public Header first;
    public Header second;
    public double length;
    public double width;
    public double height;
    int state;
    public double angle;

    public Metrics() {
        reset();
    }

    public void reset() {
        this.x = 0.0d;
        this.y = 0.0d;
        this.first = new Header();
        this.first.reset();
        this.second = new Header();
        this.second.reset();
        this.length = 0.0d;
        this.width = 0.0d;
        this.height = 0.0d;
        this.state = 0;
        this.angle = 0.0d;
    }
}
