/*
 * Extends SavablePoint with a z coordinate and adds three-axis translate and set; the inherited
 * two-argument translate and set leave z as it is.
 */
package norririo.maruta.camera.model;

//doubleで3次元座標を扱うクラス

public class Point3D extends SavablePoint{
    public double z;

    public Point3D() {
        this.z = 0;
    }

    public Point3D(double x, double y, double z) {
        super(x, y);
        this.z = z;
    }

    /**
     * Copies all three coordinates from source, not only the x and y held by the superclass.
     */
    public Point3D(Point3D source) {
        this.x = source.x;
        this.y = source.y;
        this.z = source.z;
    }

    public void translate(double x, double y, double z){
        this.x += x;
        this.y += y;
        this.z += z;
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
