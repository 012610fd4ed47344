/*
 * Plane geometry helpers on doubles: distances, direction angles, decimal rounding, perpendicular
 * projection, polar offsets and line intersection. Points are returned as SavablePoint.
 */
package norririo.maruta.base;

import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.LongPoint;
import norririo.maruta.camera.model.SavablePoint;

public class GeometryUtil {
  public final static int ROUND_MODE_1 = 1; // 四捨五入
  public final static int ROUND_MODE_2 = 2; // 0.1以上を繰り上げ
  public final static int ROUND_MODE_3 = 3; // 切り捨て
  public final static double PI = 3.1415926535897932384626433832795;

  public static double length(double dx, double dy) {
    return Math.sqrt(dx * dx + dy * dy);
  }

  public static double angleDegrees(double x1, double y1, double x2, double y2) {
    double dx= x2-x1;
    double dy= y2-y1;
    // Differences within 0.0001 snap to zero, so nearly axis-aligned steps return exactly 0, 90,
    // 180 or 270. Identical points return 0.
    double unit=0.0001;
    if(Math.abs(dx)<=unit) {
      dx=0;
    }
    if(Math.abs(dy)<=unit) {
      dy=0;
    }

    if(dx>=0 && dy==0) return 0;
    if(dx<0 && dy==0) return 180;
    if(dy>=0 && dx==0) return 90;
    if(dy<0 && dx==0) return 270;
    double pi = 3.1415926535897932384626433832795;
    double a1= Math.atan2(dy,dx)*180/pi;
    // atan2 gives -180 to 180, and this shifts the result into 0 to 360. For a step of (-1,-1),
    // -135 becomes 225.
    if (a1<0) {
      a1 = a1 + 360;
    }
    return a1;
  }

  public static double roundDecimal(double num, int pos, int mode) {

    if(mode<1 || mode >3) {
      mode=ROUND_MODE_1;
    }
    double scale = Math.pow(10d, pos);
    double f = 1;
    // Rounding works on the absolute value and reapplies the sign, so -1.25 and 1.25 round to
    // mirrored results.
    if (num < 0) {
      f = -1;
    }
    // With num 1.234 and pos 2 the scaled value is 123.4. Mode 1 gives 1.23. Mode 2 adds 0.9 for
    // 124.3 and gives 1.24. Mode 3 gives 1.23.
    if (mode==ROUND_MODE_1) {
      double x = Math.floor(Math.abs(num) * scale + 0.500001);
      return x / scale*f;
    } else if(mode==ROUND_MODE_2) {
      double x = Math.floor(Math.abs(num) * scale + 0.900001);
      return x / scale*f;
    } else {
      double x = Math.floor(Math.abs(num) * scale + 0.000001);
      return x / scale*f;
    }
  }

  public static double distanceToCenter(JDCircle ctx, JFPoint p) {
    return length(p.x - ctx.x, p.y - ctx.y);
  }
  public static double distance(JFPoint a, JFPoint b) {
    return length(b.x - a.x, b.y - a.y);
  }


  public static double distance(LongPoint a, LongPoint b) {
    return length(b.x - a.x, b.y - a.y);
  }

  public static double distance(SavablePoint a, SavablePoint b) {
    return length(b.x - a.x, b.y - a.y);
  }

  public static SavablePoint projectPointOnLine(double ax, double ay, double bx, double by,
      double cx, double cy) {// 点C
    double rx = 0;
    double ry = 0;
    // Returns the foot of the perpendicular from C to the line through A and B. Near-vertical and
    // near-horizontal lines are handled separately, so the slope below never divides by a
    // near-zero run.
    if (Math.abs(ax - bx) < 0.0001) {
      ry = cy;
      rx = ax;
    } else if (Math.abs(ay - by) < 0.0001) {

      ry = ay;
      rx = cx;
    } else {
      double a1 = Math.pow((by - ay) / (bx - ax), 2);
      double a2 = (by - ay) / (bx - ax);
      rx = (a1 * ax - a2 * ay + a2 * cy + cx) / (1 + a1);
      // For A(0,0), B(1,1) and C(2,0) the slope is 1, rx is 1 and ry is 1.
      ry = (a1 * ax - a2 * ay + a2 * cy + cx) * a2 / (1 + a1) - a2 * ax + ay;
    }
    SavablePoint p = new SavablePoint();
    p.x = rx;
    p.y = ry;
    return p;
  }

  public static double distance(double x1, double y1, double x2, double y2) {
    return length(x2 - x1, y2 - y1);
  }

  public static SavablePoint polarPointUp(double sx, double sy, double dist, double ang,
      boolean isDegrees) {
    // 符号が逆さまなので注意！！

    SavablePoint d = new SavablePoint();
    if (isDegrees) {
      ang = ang * GeometryUtil.PI / 180;
    }
    d.x = sx + Math.cos(ang) * dist;
    // y is subtracted, so a positive angle points up in screen coordinates where y grows downward.
    // With 90 degrees and dist 10 from (0,0), the result is about (0,-10).
    d.y = sy - dist * Math.sin(ang);
    return d;
  }

  public static SavablePoint polarPointDown(double sx, double sy, double dist, double ang,
      boolean isDegrees) {
    SavablePoint d = new SavablePoint();
    if (isDegrees) {
      ang = ang * GeometryUtil.PI / 180;
    }
    d.x = sx + Math.cos(ang) * dist;
    // Here y is added, so the same input gives about (0,10).
    d.y = sy + dist * Math.sin(ang);
    return d;
  }

  public static double EPSILON = 0.000001;

  public static boolean approxEquals(double a, double b) {
    return Math.abs(a - b) < EPSILON;
  }

  public static SavablePoint segmentIntersection(double x1, double y1, // AB間の点１
      double x2, double y2,// AB間の点2
      double x3, double y3,// CD間の点1
      double x4, double y4 // CD間の点2
  ) {
    SavablePoint p = new SavablePoint();
    p.x=Double.MAX_VALUE;
    p.y=Double.MAX_VALUE;

    double dy1 = y2-y1;
    double dx2 = x4-x3;
    double dy2 = y4-y3;
    double dx1 = x2-x1;
    double k = dy1*dx2;
    double l = dy2*dx1;
    // s is zero for parallel or coincident lines. The point then keeps Double.MAX_VALUE in both
    // coordinates as the no-intersection marker.
    double s = l - k;
    if(GeometryUtil.approxEquals(s,0)) {
      return p;
    }

    // The result lies on both infinite lines and may fall outside either segment. For (0,0)-(2,2)
    // and (0,2)-(2,0), k is 4, l is -4 and s is -8, so the point is (1,1).
    p.x = -(k*x1 - l*x3 + (y3-y1)*dx1*dx2) / s;
    p.y = (l*y1 - k*y3 + (x3-x1)*dy1*dy2) / s;

    // A point within EPSILON of an endpoint snaps to it exactly, and later checks override earlier
    // ones.
    if(approxEquals(length(p.x-x1,p.y-y1),0)) {
      p.x=x1;
      p.y=y1;
    }
    if(approxEquals(length(p.x-x2,p.y-y2),0)) {
      p.x=x2;
      p.y=y2;
    }
    if(approxEquals(length(p.x-x3,p.y-y3),0)) {
      p.x=x3;
      p.y=y3;
    }
    if(approxEquals(length(p.x-x4,p.y-y4),0)) {
      p.x=x4;
      p.y=y4;
    }

    return p;
  }
}
