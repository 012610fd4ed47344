/*
 * A mutable two-dimensional point of doubles with public x and y. setPosition replaces both
 * coordinates and translate adds offsets to them. The copy constructor copies the values, so later
 * changes to either point leave the other unchanged.
 */
package zallavan.kensyuu.data2;

public class Point2D {

    public double x;
    public double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(Point2D value) {
        this.x = value.x;
        this.y = value.y;
    }

    public Point2D() {
        this.y=0;
        this.x=0;
    }

    /** x座標を取得 */
    public double getX() {
        return x;
    }

    /**
     * dx,dy 移動
     */
    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    /** y座標を取得 */
    public double getY() {
        return y;
    }

    /**
     * x,y の位置を設定
     */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
