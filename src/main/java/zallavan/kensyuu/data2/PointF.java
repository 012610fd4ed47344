/*
 * A mutable two-dimensional point of floats with public fields and the same methods as Point2D.
 * translate adds offsets and setPosition replaces both values.
 */
package zallavan.kensyuu.data2;

/**
 * floatを使った座標値
 */
public class PointF {

    public float x;
    public float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointF(PointF value) {
        this.x = value.x;
        this.y = value.y;
    }
    public PointF() {
        this.y=0;
        this.x=0;
    }

    /**
     * dx,dy 移動
     */
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * x,y の位置を設定
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

}
