/*
 * Plain pair of double coordinates, zero unless given to the constructor.
 */
package norririo.maruta.camera.model;

public class Point2D{
    public double x;
    public double y;

    public Point2D(){
        x = 0;
        y = 0;
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
