/*
 * Extends Point2D with a z coordinate. translate3D and setPosition3D act on all three axes, while
 * the inherited two-argument methods leave z untouched. The no-argument and copy constructors rely
 * on Point2D's no-argument constructor to zero x and y first.
 */
package zallavan.kensyuu.data2;

/**
 * X,Y,Zの座標値
 */
public class Point3D extends Point2D{
    public double z;

    public Point3D() {
        z=0;
    }

    public Point3D(Point3D value) {
        this.x = value.x;
        this.y = value.y;
        this.z = value.z;
    }

    public Point3D(double x,double y,double z) {
        super(x,y);
        this.z=z;
    }

    /**
     * x+dx座標、y+dy、z+dz 座標移動
     */
    public void translate3D(double dx, double dy, double dz) {
        x = x+dx;
        y = y+dy;
        z = z + dz;
    }

    /**
     * X,Y,Zを設定
     */
    public void setPosition3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
