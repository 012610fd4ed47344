/*
 * Static helpers for distances, degree–radian conversion and tolerance-based comparison of doubles
 * and points. Two values count as equal when they differ by less than EPSILON, or by less than
 * 10^-n in the Within variants. So the strict tests (greaterThan, lessThan) need a gap beyond the
 * tolerance, while the inclusive ones (atLeast, atMost, inRange) accept values that miss the bound
 * by less than it.
 */
package norririo.maruta.arcpath;

import norririo.maruta.camera.model.SavablePoint;

/**
 * Utility geometry helpers for angles, distances, and comparisons.
 */
public class Geom {
	static final double EPSILON = 1e-6;
	static final double PI = 3.14159265358979;
	static final double DEG_TO_RAD = 0.017453292519943278;
	static final double RAD_TO_DEG = 57.29577951308238;
	static final double HALF = 0.5;
	static final int DOUBLE_TURN = 720;
	static final int FULL_CIRCLE_DEGREES = 360;
	static final int HALF_CIRCLE_DEGREES = 180;

	public static double square(double x) {
		return x * x;
	}
	public static boolean nearlyEqual(double x, double y) {
		return Math.abs(x - y) < EPSILON;
	}
	/**
	 * The tolerance is 10^-n: n = 3 gives 0.001, so 2.0 and 2.0004 count as equal but 2.0 and
	 * 2.002 do not.
	 */
	public static boolean nearlyEqualWithin(double x, double y, double n) {
		return Math.abs(x - y) < Math.pow(10.0, -n);
	}
	public static boolean samePoint(SavablePoint b, SavablePoint p) {
		return nearlyEqual(b.x,p.x) && nearlyEqual(b.y,p.y);
	}
	/**
	 * Gives the same result as degToRad up to rounding; this one divides by 180 at call time,
	 * degToRad multiplies by a precomputed factor.
	 */
	public static double toRadians(double x) {
		return PI*x/HALF_CIRCLE_DEGREES;
	}
	public static double distance(SavablePoint pointA, SavablePoint pointB) {
		return hypotenuse(pointB.x-pointA.x,pointB.y-pointA.y);
	}
	public static boolean notNearlyEqual(double x, double y) {
		return !nearlyEqual(x,y);
	}
	public static boolean notEqualWithin(double x, double y, double n) {
		return !nearlyEqualWithin(x,y,n);
	}
	public static double radToDegrees(double x) {
		return HALF_CIRCLE_DEGREES*x/PI;
	}
	public static double squaredDistance(SavablePoint a, SavablePoint b) {
		return sumOfSquares(b.x-a.x,b.y-a.y);
	}
	/**
	 * Strict beyond the tolerance: greaterThan(1.0000005, 1.0) is false because the difference
	 * 5e-7 is under EPSILON.
	 */
	public static boolean greaterThan(double x, double y) {
		return x > y && notNearlyEqual(x, y);
	}
	public static boolean lessThanWithin(double x, double y, double n) {
		return x < y && notEqualWithin(x,y,n);
	}
	public static double degToRad(double x) {
		return DEG_TO_RAD*x;
	}
	public static boolean lessThan(double x, double y) {
		return x < y && notNearlyEqual(x,y);
	}
	public static boolean atLeastWithin(double x, double y, double n) {
		return x >= y || nearlyEqualWithin(x,y,n);
	}
	public static double radiansToDeg(double x) {
		return RAD_TO_DEG*x;
	}
	public static boolean atLeast(double x, double y) {
		return x >= y || nearlyEqual(x,y);
	}

	/**
	 * Closed interval with tolerance at both ends: inRange(1.0000005, 0.0, 1.0) is true.
	 */
	public static boolean inRange(double x, double min, double max) {
		return atMost(min, x) && atMost(x, max);
	}

	public static boolean atMost(double x, double y) {
		return x <= y || nearlyEqual(x,y);
	}

	public static double hypotenuse(double x, double y) {
		return Math.sqrt(square(x)+square(y));
	}
	public static double sumOfSquares(double x, double y) {
		return square(x)+square(y);
	}
}
