/*
 * Represents a circle by a mutable center point and a radius. A nested subclass adds a weight, and
 * a nested holder pairs a circle with a done flag that route building sets once the circle is
 * used.
 */
package norririo.maruta.arcpath;

import java.io.Serializable;

import norririo.maruta.camera.model.SavablePoint;

/**
 * 円を表すクラス
 */
public class Circle implements Serializable {

    private static final long SERIAL_VERSION = 1L;

	public static class WeightedCircle extends Circle{
        private static final long SERIAL_VERSION = 1L;

		public double weight = 0.0;
        public WeightedCircle() {}
		/**
		 * Field initializers run first, so this constructor overwrites the values of the center
		 * point already created.
		 */
		public WeightedCircle(double x, double y, double r) {
            center.x = x;
            center.y = y;
            radius   = r;
        }
    }

	public static class CircleState {
        public Circle circle;
        public boolean done;

        /**
         * Starts each holder with its own fresh circle and not done.
         */
        public CircleState() {
            circle = new Circle();
            done   = false;
        }
    }

    /** 円の中心 */
    public SavablePoint center = new SavablePoint();

    /** 円の半径 */
    public double radius;
    public Circle() {
        center.x = 0.0;
        center.y = 0.0;
        radius   = 0.0;
    }

	public Circle(double x, double y, double r) {
        center.x = x;
        center.y = y;
        radius   = r;
    }
}
