/*
 * Plain holder of a size, an origin, and separate x and y scale factors, all starting at zero.
 */
package norririo.maruta.geodesy.calc;

public class Viewport {
    int width = 0;
    int height = 0;
    int originX = 0;
    int originY = 0;
    double scaleX = 0;
    double scaleY = 0;
}
