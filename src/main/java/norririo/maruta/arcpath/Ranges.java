/*
 * Fixed-radius and angle intervals passed as arguments to the tangent solver calls.
 */
package norririo.maruta.arcpath;

public class Ranges {
    public static class RadiusRange {
        double minRadius = 0.0;
        double maxRadius = 0.0;
    }

    public static class AngleRange {
        double startAngle = 0.0;
        double endAngle   = 0.0;
    }
}
