/*
 * Groups an integer rectangle with horizontal and vertical double scale factors.
 */
package norririo.maruta.camera.util;

public class Viewport {
    int x;
    int y;
    int width;
    int height;

    double scaleX;
    double scaleY;
}
