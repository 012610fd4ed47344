/*
 * Public x and y doubles, both starting at 0.0, with no behavior.
 */
package norririo.maruta.camera.model;

public class DoublePoint {
    public double y = 0.0;
    public double x = 0.0;
}
