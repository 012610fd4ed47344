/*
 * Builds a closed path of points that wraps a chain of weighted circles with arcs. buildPath is
 * the entry point. It closes the chain, gives each circle an angle to its predecessor, and asks
 * fitArcsAdaptive for an arc list. In that list a bridging arc, made by createArc through
 * circumscribedCenter and offsetPoint, joins each pair of neighbouring circles, and a connector
 * arc on each circle links consecutive bridges. addArcPoints then turns the arcs into points. The
 * public index lists and innerMessage and circleMessage are shared state: each fit method resets
 * them, circumscribedCenter records failed pairs in them, and buildPath reads problemIndices to
 * drop circles and refit when repairEnabled is set.
 */
package norririo.maruta.arcpath;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norririo.maruta.camera.model.SavablePoint;
import zallavan.kensyuu.geodesy.OrderComparator;
import norririo.maruta.arcpath.Ranges.AngleRange;
import norririo.maruta.arcpath.Ranges.RadiusRange;
import norririo.maruta.arcpath.Circle.WeightedCircle;

/*
 * クラス説明：連続する円を繋ぐ弧からなるパスを作成する
 */
public class ArcPathPlanner {
    /**
     * When true, buildPath removes the circles in problemIndices and refits until fitting succeeds
     * or fewer than 3 circles remain.
     */
    public boolean repairEnabled = false;
    /**
     * Starting rate for the fit methods: fitArcs starts rateVal here, and fitArcsUniform and
     * fitArcsAdaptive reach this value for len on their first step; a larger rate gives a smaller
     * bridging radius.
     */
    public double baseRadius = 1.0;
    /**
     * Only fitArcs reads this; once its rateVal reaches it exactly, fitting allows one last pass
     * that uses no extra radius.
     */
    public int maxRadiusRate = 100; // 外接円半径の割合の上限
    /**
     * Positions in the interleaved arc list, where bridging arcs sit at even positions.
     * circumscribedCenter adds 2*pair index, and fitArcs adds both arcs of an overlapping pair.
     * Within this class the list is only cleared and appended to.
     */
    public ArrayList<Long> badArcIndices = new ArrayList<Long>();
    /**
     * Circle indices whose tangent circle could not be found, filled by circumscribedCenter.
     * buildPath removes these circles when repairEnabled is set, and any entry makes the fit
     * methods return false.
     */
    public ArrayList<Long> problemIndices = new ArrayList<Long>();
    /**
     * Circle indices to drop. fitArcs adds the circle between two overlapping bridging arcs, and
     * buildPath merges problemIndices into it before removing; any entry makes the fit methods
     * return false.
     */
    public ArrayList<Long> removeIndices = new ArrayList<>();
    /**
     * Report text: reset at the start of buildPath, then appended to by buildPath, hasSelfOverlap
     * and removeOverlaps.
     */
    public String messages = "";
    /**
     * innerMessage holds the overlap reports from fitArcs and circleMessage holds tangent-circle
     * failures. Every fit pass resets both, and buildPath appends them to messages once fitting
     * ends.
     */
    public String innerMessage = "";
    public String circleMessage = "";

    /**
     * 点が多角形内部にあるか判定する
     */
    public static int countCrossings(SavablePoint p, ArrayList<WeightedCircle> circles) {
        // Even-odd ray casting: a ray from p toward +x is tested against the polygon whose
        // vertices are the circle centers in list order. Only consecutive pairs form edges, so the
        // polygon is closed only if the list repeats its first circle at the end, as buildPath
        // arranges.
        int count = 0;
        for (int i = 0; i < circles.size() - 1; i++) {
            // The half-open test counts a vertex shared by two edges only once. It also skips
            // horizontal edges, which keeps the division below away from zero.
            if (circles.get(i).center.y <= p.y && circles.get(i + 1).center.y > p.y ||
                    circles.get(i).center.y > p.y && circles.get(i + 1).center.y <= p.y) {
                // t is where p.y falls along the edge. For edge (0,0)-(10,10) and p=(3,5), t=0.5
                // and the crossing x is 5; since 3<5, the crossing is counted.
                double t = (p.y - circles.get(i).center.y) / (circles.get(i + 1).center.y - circles.get(i).center.y);
                if (p.x < circles.get(i).center.x + t * (circles.get(i + 1).center.x - circles.get(i).center.x)) {
                    count++;
                }
            }
        }
        // An odd number of crossings means p is inside, so the result is 1 for inside and 0 for
        // outside.
        return count & 1;
    }

    /**
     * Long型配列のソート
     */
    public static ArrayList<Long> sortIndices(List<Long> list, boolean toSort) {
        // Returns a new sorted list and leaves the input list as it is. buildPath relies on the
        // ascending result to remove circles from the highest index down.
        Long[] numbers = list.toArray(new Long[0]);
        Arrays.sort(numbers, new OrderComparator(true) {
            @Override
            public int compare(Object a, Object b) {
                // Equal values return 0 before the direction check, so duplicates compare as
                // equal; otherwise the inherited ascending field picks the direction.
                if (((Long) a).longValue() == ((Long) b).longValue()) return 0;
                if (ascending) {
                    return ((Long) a < (Long) b ? -1 : 1);
                } else {
                    return (((Long) a) > (Long) b ? -1 : 1);
                }
            }
        });
        ArrayList<Long> ret = new ArrayList<>();
        ret.addAll(Arrays.asList(numbers));
        return ret;
    }


    // 弧同士の交差点を求める
    public int intersectPair(ArcSegment arc1, ArcSegment arc2, SavablePoint ip0, SavablePoint ip1) {
        // Each arc becomes an angle range from its center to its start and end, plus a radius
        // range whose min equals its max, which is the arc's own circle. The solver fills ip0 and
        // ip1 and returns how many crossing points it found.
        AngleRange angleRange = new AngleRange();
        AngleRange angleRange1 = new AngleRange();
        RadiusRange radiusRange = new RadiusRange();
        RadiusRange radiusRange1 = new RadiusRange();
        angleRange.startAngle = GeometryMath.segmentAngle(arc1.center, arc1.start, 0);
        angleRange.endAngle = GeometryMath.segmentAngle(arc1.center, arc1.end, 0);
        radiusRange.minRadius = arc1.radius;
        radiusRange.maxRadius = arc1.radius;
        angleRange1.startAngle = GeometryMath.segmentAngle(arc2.center, arc2.start, 0);
        angleRange1.endAngle = GeometryMath.segmentAngle(arc2.center, arc2.end, 0);
        radiusRange1.minRadius = arc2.radius;
        radiusRange1.maxRadius = arc2.radius;
        double centerDistance = Geom.distance(arc1.center, arc2.center);
        // crossDistance is the gap between the two circles. Centers 10 apart with radii 3 and 4
        // give 3, so the circles cannot meet and 0 is returned without calling the solver.
        double crossDistance = centerDistance - (arc1.radius + arc2.radius);
        if (crossDistance > 0)
            return 0;
        return TangentSolver.solveTangentPair(arc1.center, radiusRange, angleRange, arc2.center, radiusRange1, angleRange1, ip0, ip1, 0);
    }

    // 中心からの直線と弧の円との交点のうち、circumに近い方を求める
    SavablePoint offsetPoint(SavablePoint circum, SavablePoint centerPoint, double maxRadius) {
        // Intersects the line through circum and centerPoint with the circle of radius maxRadius
        // around centerPoint, which gives two opposite points; the one nearer circum is kept.
        SavablePoint ip0 = new SavablePoint();
        SavablePoint ip1 = new SavablePoint();
        RadiusRange radiusRange = new RadiusRange();
        radiusRange.minRadius = maxRadius;
        radiusRange.maxRadius = maxRadius;
        TangentSolver.findLineIntersections(centerPoint, radiusRange, circum, centerPoint, ip0, ip1);
        SavablePoint op0;
        double squareDistance0 = Geom.squaredDistance(circum, ip0);
        double squareDistance1 = Geom.squaredDistance(circum, ip1);
        // With centerPoint (0,0), radius 5 and circum (8,0), the candidates are (5,0) and (-5,0),
        // and (5,0) is nearer. Called with a circle's center and a bridging center, this gives the
        // point where the two circles touch.
        if (squareDistance0 < squareDistance1)
            op0 = ip0;
        else
            op0 = ip1;
        SavablePoint op = new SavablePoint();
        op.x = op0.x;
        op.y = op0.y;
        return op;
    }

    // 外接円の中心を求める
    public SavablePoint circumscribedCenter(WeightedCircle circle1, WeightedCircle circle2, double radius, ArrayList<WeightedCircle> allCircles) {
        // A circle of the given radius touching both circles from outside has its center r1+radius
        // from circle1 and r2+radius from circle2. The solver intersects those two enlarged
        // circles, which gives up to two candidates.
        SavablePoint pt1 = new SavablePoint();
        pt1.x = circle1.center.x;
        pt1.y = circle1.center.y;
        double r1 = circle1.radius;
        SavablePoint pt2 = new SavablePoint();
        pt2.x = circle2.center.x;
        pt2.y = circle2.center.y;
        double r2 = circle2.radius;
        SavablePoint ip0 = new SavablePoint();
        SavablePoint ip1 = new SavablePoint();
        boolean ret = TangentSolver.placeTangentCircles(pt1, r1 + radius, pt2, r2 + radius, ip0, ip1, 2);
        if (!ret) {
            // 接円が取得できない場合の処理
            int pos = 0;
            // Locates the pair in allCircles by matching centers, only for the report. If no
            // consecutive pair matches, pos ends at size()-1.
            for (pos = 0; pos < allCircles.size() - 1; pos++) {
                if (Geom.samePoint(allCircles.get(pos).center, circle1.center) && Geom.samePoint(allCircles.get(pos + 1).center, circle2.center)) {
                    break;
                }
            }
            final String str = String.format("接円取得エラー:%d-%d\n", pos, pos + 1);
            circleMessage += str;
            Log.d("circumscribedCircle", str);
            // The bridging arc for pair pos sits at position pos*2 in the interleaved arc list,
            // and circle pos+1 is queued for removal. The candidate choice below still runs after
            // a failure.
            badArcIndices.add(Long.valueOf(pos * 2));
            problemIndices.add(Long.valueOf(pos + 1));
        }
        // Each candidate's direction from pt1 is measured against the pt1-to-pt2 direction and
        // normalized, and the candidate with the smaller angle is taken. The choice of side is
        // therefore made the same way for every pair.
        double startAngle = GeometryMath.segmentAngle(pt1, pt2, 0);
        double diff0 = Angles.normalizeDegrees(GeometryMath.segmentAngle(pt1, ip0, 0) - startAngle);
        double diff1 = Angles.normalizeDegrees(GeometryMath.segmentAngle(pt1, ip1, 0) - startAngle);
        SavablePoint result;
        if (diff0 < diff1)
            result = (SavablePoint) PointCopier.copy(ip0);
        else
            result = (SavablePoint) PointCopier.copy(ip1);
        return result;
    }

    // 2つの円を外側から繋ぐ弧を作成する
    public ArcSegment createArc(WeightedCircle circle1, WeightedCircle circle2, ArrayList<WeightedCircle> circles, double rate) {
        // crossDotLen is half the gap between the two circle edges. The radius adds to it the span
        // r1+gap half+r2 divided by rate, so a larger rate gives a smaller radius that approaches
        // crossDotLen.
        double centerDistance = Geom.distance(circle1.center, circle2.center);
        double crossDotLen = (centerDistance - (circle1.radius + circle2.radius)) / 2;
        // Centers 20 apart with radii 3 and 5 give a gap of 12 and crossDotLen 6. With rate 2 the
        // radius is 6 + (3+6+5)/2 = 13; with rate 14 it is 7.
        double c2cLen = crossDotLen + (circle1.radius + crossDotLen + circle2.radius) / rate;
        // Heavily overlapping circles can make the radius negative; it is then replaced by 1 plus
        // the mean of the two radii.
        if (c2cLen < 0)
            c2cLen = 1 + (circle1.radius + circle2.radius) / 2;
        SavablePoint center = circumscribedCenter(circle1, circle2, c2cLen, circles);
        // start and end are the points where the bridging circle touches circle1 and circle2.
        SavablePoint startPoint = offsetPoint(circle1.center, center, c2cLen);
        SavablePoint endPoint = offsetPoint(circle2.center, center, c2cLen);
        // Bridging arcs are marked non-forward, and buildPath reverses their points when drawing.
        ArcSegment arc = new ArcSegment(startPoint, endPoint, center, c2cLen, false);
        return arc;
    }

    // 円から弧の各ピクセルの座標を作成する (startBx, startByは円の中心)
    public void addArcPointsApprox(double startBx, double startBy, double circumBx, double circumBy, double endBx, double endBy, ArrayList<SavablePoint> points) {
        // Follows the same steps as addArcPoints below and differs only in its shorter pi
        // constant; buildPath uses it to draw a lone circle.
        SavablePoint tmp_points;
        tmp_points = new SavablePoint();
        double tmp_points_x;
        double tmp_points_y;
        long arc_len;
        double angle;
        double startXRad;
        double arc_start_y;
        double stepAngle;
        double S = 0.0;
        double vx = 0.0;
        double vy = 0.0;
        double P = 3.14159265358979;
        vx = circumBx - startBx;
        vy = circumBy - startBy;
        S = Math.sqrt(Math.pow(vx, 2) + Math.pow(vy, 2));
        double arc_len_f = 2 * S * P;
        startXRad = Math.atan2(vy, vx) * 180 / P;
        vx = endBx - startBx;
        vy = endBy - startBy;
        double endXRad = Math.atan2(vy, vx) * 180 / P;
        if (endXRad < startXRad)
            arc_start_y = startXRad;
        else
            arc_start_y = startXRad + 360.0;
        double arc_angle = arc_start_y - endXRad;
        arc_len_f *= arc_angle / 360;
        arc_len = (long) (arc_len_f / 2.0);
        if (arc_len_f != 0.0 && arc_len == 0)
            arc_len = 1;
        if (arc_len != 0 && arc_len <= 10000) {
            stepAngle = arc_angle / arc_len;
            for (long i = 0; i < arc_len; i++) {
                if (i == 0) {
                    tmp_points_x = circumBx + 0.5;
                    tmp_points_y = circumBy + 0.5;
                    tmp_points.x = tmp_points_x;
                    tmp_points.y = tmp_points_y;
                    points.add(new SavablePoint(tmp_points.x, tmp_points.y));
                    arc_start_y -= stepAngle;
                } else {
                    angle = arc_start_y * P / 180;
                    tmp_points_x = Math.cos(angle) * S + startBx;//x
                    tmp_points_y = Math.sin(angle) * S + startBy;//y
                    tmp_points.x = tmp_points_x + 0.5;
                    tmp_points.y = tmp_points_y + 0.5;
                    points.add(new SavablePoint(tmp_points.x, tmp_points.y));
                    arc_start_y -= stepAngle;
                    if (arc_start_y < 0)
                        arc_start_y += 360.0;
                }
            }
            tmp_points_x = endBx + 0.5;
            tmp_points_y = endBy + 0.5;
            tmp_points.x = tmp_points_x;
            tmp_points.y = tmp_points_y;
            points.add(new SavablePoint(tmp_points.x, tmp_points.y));
        }
    }


    public void buildPath(ArrayList<WeightedCircle> circles, ArrayList<SavablePoint> path) {
        // Zero circles only set a message, and one circle is drawn as two half circles. From two
        // circles on, the list is closed, fitted and sampled.
        messages = "";
        if (circles.size() == 0) {
            messages = messages + "円がありません\n";
            return;
        } else if (circles.size() == 1) {
            // 単一円の場合は入力された位置に円を作図する
            ArrayList<SavablePoint> path0 = new ArrayList<>();
            // For radius r, the first call sweeps from angle 0 (x+r) down through 270 degrees to
            // 180 (x-r). The second sweeps from 180 down through 90 to 0, so together they cover
            // the whole circle.
            addArcPointsApprox(circles.get(0).center.x, circles.get(0).center.y,
                    circles.get(0).center.x + circles.get(0).radius, circles.get(0).center.y,
                    circles.get(0).center.x - circles.get(0).radius, circles.get(0).center.y, path0);
            addArcPointsApprox(circles.get(0).center.x, circles.get(0).center.y,
                    circles.get(0).center.x - circles.get(0).radius, circles.get(0).center.y,
                    circles.get(0).center.x + circles.get(0).radius, circles.get(0).center.y, path0);
            path.addAll(path0);
            return;
        }
        if (!Geom.samePoint(circles.get(0).center, circles.get(circles.size() - 1).center)) {
            messages += "外周の始点と終点が一致していません\n";
            // The first circle object is appended to the caller's list, so the list grows by one.
            // The steps below and every fit method treat the last entry as a repeat of the first.
            circles.add(circles.get(0));
        }
        // Compares the second circle with the one before the closing repeat. This only adds a
        // warning and does not change the order.
        if (circles.get(1).center.x > circles.get(circles.size() - 2).center.x) {
            messages += "描画方向が間違っている可能性があります\n";
        }
        // 各円に直前の円からの角度を設定する
        int i;
        double roll;
        // Gives each circle the angle from its own center to its predecessor's center. The update
        // step increments i before computing roll, so roll belongs to the new i. Circle 0 uses
        // circle size()-2 as its predecessor, since the last entry repeats circle 0. The loop
        // stops at i = size()-2, and the line after it stores that last angle.
        for (roll = GeometryMath.segmentAngle(circles.get(0).center, circles.get(circles.size() - 2).center, 0), i = 0; i < circles.size() - 2; i++, roll = GeometryMath.segmentAngle(circles.get(i).center, circles.get(i - 1).center, 0)) {
            circles.get(i).weight = roll;
        }
        circles.get(i).weight = roll;
        ArrayList<ArcSegment> arcs = new ArrayList<>();
        while (true) {
            removeIndices.clear();
            problemIndices.clear();
            boolean ret = fitArcsAdaptive(circles, arcs);
            // Without repair, the first result is kept even when it reports problems.
            if (ret == true || repairEnabled == false) {
                break;
            }
            // 修復処理。repairEnabled==trueの場合のみ動作
            for (Long idx : problemIndices) {
                // Merging skips duplicates so that no circle is removed twice.
                if (!removeIndices.contains(idx)) removeIndices.add(idx);
            }
            removeIndices = sortIndices(removeIndices, true);
            // Removing from the highest index down keeps the lower indices valid. For {2,5},
            // removing 5 and then 2 hits both intended circles, while the reverse order would
            // shift the old 5 to 4. The (int) cast selects remove(int index), not remove(Object).
            for (int d = removeIndices.size() - 1; d >= 0; d--) {
                circles.remove((int) (long) removeIndices.get(d));
            }
            // fitArcsAdaptive builds bridging arcs only from triples of entries, so repair stops
            // below three circles.
            if (circles.size() < 3) {
                messages += "エラーが解消せれませんでした";
                break;
            }
        }
        // Only the reports of the last fit pass are appended, because each pass resets both
        // strings.
        messages += innerMessage + circleMessage;
        for (int n = 0; n < arcs.size(); n++) {
            ArrayList<SavablePoint> arc_path = new ArrayList<>();
            // Each arc is sampled from its end toward its start, moving to decreasing angles about
            // its center.
            addArcPoints(arcs.get(n).center.x, arcs.get(n).center.y, arcs.get(n).end.x, arcs.get(n).end.y, arcs.get(n).start.x, arcs.get(n).start.y, arc_path);
            // Non-forward arcs, the bridges from createArc, have their points reversed so they run
            // start to end. Forward connector arcs are appended in the order they were sampled.
            if (!arcs.get(n).forward) {
                ArrayList<SavablePoint> arc_path1 = new ArrayList<>();
                for (int i0 = arc_path.size() - 1; i0 >= 0; i0--) {
                    arc_path1.add(arc_path.get(i0));
                }
                path.addAll(arc_path1);
            } else {
                path.addAll(arc_path);
            }
        }
    }


    /**
     * Reports every crossing between two arcs that are not neighbours in the closed ring, without
     * changing the arcs. Both loops span the whole list, so each pair is tested and reported in
     * both orders.
     */
    public boolean hasSelfOverlap(ArrayList<ArcSegment> arcs) {
        String str;
        boolean stillOverlap;


        stillOverlap = false;
        for (int index = 0; index < arcs.size(); index++) {
            ArcSegment seg = arcs.get(index);
            for (int pos = 0; pos < arcs.size(); pos++) {
                // 隣接するのは除外する
                if (index != pos && index + 1 != pos && index - 1 != pos && !(index == 0 && pos == arcs.size() - 1) && !(pos == 0 && index == arcs.size() - 1)) {
                    SavablePoint ip0 = new SavablePoint();
                    SavablePoint ip1 = new SavablePoint();
                    // Only counts of 1 or 2 produce a report, and the points are written to
                    // messages with no decimals.
                    int ipCnt = intersectPair(arcs.get(index), arcs.get(pos), ip0, ip1);
                    if (ipCnt == 1) {
                        str = String.format("外周に重なりがありました:%d-%d(%3.0f,%3.0f)\n", index, pos, ip0.x, ip0.y);
                        messages = messages + str;
                        stillOverlap = true;
                    }
                    if (ipCnt == 2) {
                        str = String.format("外周に重なりがありました:%d-%d(%3.0f,%3.0f),(%3.0f,%3.0f)\n", index, pos, ip0.x, ip0.y, ip1.x, ip1.y);
                        messages = messages + str;
                        stillOverlap = true;
                    }
                }
            }
        }
        return stillOverlap;
    }

    public boolean intersectsAny(ArcSegment target, ArrayList<WeightedCircle> roads, SavablePoint preCrossPoint, SavablePoint postCrossPoint) {
        // Tests an arc against full circles: each circle gets an angle range spanning almost 360
        // degrees and a radius range fixed at its own radius.
        SavablePoint arcCenter = target.center;
        RadiusRange arcRadius = new RadiusRange();
        RadiusRange roadRadius = new RadiusRange();
        arcRadius.minRadius = target.radius;
        arcRadius.maxRadius = target.radius;
        AngleRange arcAngle = new AngleRange();
        AngleRange roadAngle = new AngleRange();
        arcAngle.startAngle = GeometryMath.segmentAngle(arcCenter, target.start, 0);
        arcAngle.endAngle = GeometryMath.segmentAngle(arcCenter, target.end, 0);
        roadAngle.startAngle = 0.0;
        roadAngle.endAngle = 359.99999;
        SavablePoint ip0;
        ip0 = new SavablePoint();
        SavablePoint ip1;
        ip1 = new SavablePoint();
        for (int i = 0; i < roads.size(); i++) {
            SavablePoint rc = roads.get(i).center;
            // Skips the circles whose centers match preCrossPoint or postCrossPoint. Callers pass
            // the centers of the two circles the arc bridges, which the arc touches by
            // construction.
            if (!Geom.samePoint(preCrossPoint, rc) && !Geom.samePoint(postCrossPoint, rc)) {
                roadRadius.minRadius = roads.get(i).radius;
                roadRadius.maxRadius = roads.get(i).radius;
                if (TangentSolver.solveTangentPair(arcCenter, arcRadius, arcAngle, rc, roadRadius, roadAngle, ip0, ip1, 0) > 0) {
                    return true; // 1回でも交差したら即trueを返す
                }
            }
        }
        return false; // 1回も交差しない場合にfalseを返す
    }

    public boolean intersectsPoints(ArcSegment target, SavablePoint preCrossPoint, SavablePoint postCrossPoint) {
        // Asks the solver for points of the arc against the two given points, which
        // fitArcsAdaptive passes as the centers of the circles the arc bridges. Any result above
        // zero counts as a hit.
        RadiusRange arcRadius = new RadiusRange();
        arcRadius.minRadius = target.radius;
        arcRadius.maxRadius = target.radius;
        AngleRange arcAngle = new AngleRange();
        // Unlike intersects and intersectPair, this method's angle range runs from end to start.
        arcAngle.startAngle = GeometryMath.segmentAngle(target.center, target.end, 0);
        arcAngle.endAngle = GeometryMath.segmentAngle(target.center, target.start, 0);
        SavablePoint ip0;
        ip0 = new SavablePoint();
        SavablePoint ip1;
        ip1 = new SavablePoint();
        int cnt = TangentSolver.countValidPoints(target.center, arcRadius, arcAngle, preCrossPoint, postCrossPoint, ip0, ip1, 2);
        return (cnt > 0) ? true : false;
    }

    // 2つの円弧の交差判定
    public boolean intersects(ArcSegment arc1, ArcSegment arc2) {
        // Same setup as intersectPair, but without the distance pre-check and without handing the
        // crossing points back.
        AngleRange angle0;
        RadiusRange rRange1;
        angle0 = new AngleRange();
        angle0.startAngle = GeometryMath.segmentAngle(arc1.center, arc1.start, 0);
        angle0.endAngle = GeometryMath.segmentAngle(arc1.center, arc1.end, 0);
        rRange1 = new RadiusRange();
        rRange1.minRadius = arc1.radius;
        rRange1.maxRadius = arc1.radius;
        AngleRange angle1;
        RadiusRange rRange2;
        angle1 = new AngleRange();
        angle1.startAngle = GeometryMath.segmentAngle(arc2.center, arc2.start, 0);
        angle1.endAngle = GeometryMath.segmentAngle(arc2.center, arc2.end, 0);
        rRange2 = new RadiusRange();
        rRange2.minRadius = arc2.radius;
        rRange2.maxRadius = arc2.radius;
        SavablePoint ip0;
        ip0 = new SavablePoint();
        SavablePoint ip1;
        ip1 = new SavablePoint();
        int ipCnt = TangentSolver.solveTangentPair(arc1.center, rRange1, angle0, arc2.center, rRange2, angle1, ip0, ip1, 0);
        // Any intersection point counts, whether one or two.
        return (ipCnt > 0) ? true : false;
    }


    // 円から弧の各ピクセルの座標を作成する (startBx, startByは円の中心)
    public void addArcPoints(double startBx, double startBy, double circumBx, double circumBy, double endBx, double endBy, ArrayList<SavablePoint> points) {
        // Appends points on the circle around (startBx, startBy) that passes through (circumBx,
        // circumBy), moving toward decreasing angles until the direction of (endBx, endBy), then
        // appends the end point. Radius S is the distance from the center to the first point, and
        // the end point is used as given, not projected onto the circle.
        SavablePoint tmp_points;
        tmp_points = new SavablePoint();
        double tmp_points_x;
        double tmp_points_y;
        long arc_len;
        double angle;
        double startXRad;
        double arc_start_y;
        double stepAngle;
        double S = 0.0;
        double vx = 0.0;
        double vy = 0.0;
        double P = 3.141592653589793;
        vx = circumBx - startBx;
        vy = circumBy - startBy;
        S = Math.sqrt(Math.pow(vx, 2) + Math.pow(vy, 2));
        double arc_len_f = 2 * S * P;
        startXRad = Math.atan2(vy, vx) * 180 / P;
        vx = endBx - startBx;
        vy = endBy - startBy;
        double endXRad = Math.atan2(vy, vx) * 180 / P;
        // atan2 gives degrees in (-180, 180]. When the end angle is not below the start, 360 is
        // added to the start, so start minus end lies in (0, 360]; equal angles give a full turn.
        if (endXRad < startXRad)
            arc_start_y = startXRad;
        else
            arc_start_y = startXRad + 360.0;
        double arc_angle = arc_start_y - endXRad;
        arc_len_f *= arc_angle / 360;
        // Gives about one point per 2 units of arc length. For radius 10 from angle 0 to 180, the
        // start becomes 360 and arc_angle is 180; the length is about 31.4, so there are 15 points
        // 12 degrees apart, then the end point.
        arc_len = (long) (arc_len_f / 2.0);
        // A very short nonzero arc still gets one point, while a zero radius gives length 0 and
        // adds nothing.
        if (arc_len_f != 0.0 && arc_len == 0)
            arc_len = 1;
        // Arcs needing more than 10000 points add nothing, not even the end point.
        if (arc_len != 0 && arc_len <= 10000) {
            stepAngle = arc_angle / arc_len;
            for (long i = 0; i < arc_len; i++) {
                // The first point is the given start point itself, not one recomputed from the
                // angle.
                if (i == 0) {
                    tmp_points_x = circumBx + 0.5;
                    tmp_points_y = circumBy + 0.5;
                    tmp_points.x = tmp_points_x;
                    tmp_points.y = tmp_points_y;
                    points.add(new SavablePoint(tmp_points.x, tmp_points.y));
                    arc_start_y -= stepAngle;
                } else {
                    angle = arc_start_y * P / 180;
                    tmp_points_x = Math.cos(angle) * S + startBx;//x
                    tmp_points_y = Math.sin(angle) * S + startBy;//y
                    // Every point, including the exact start and end, gets the same 0.5 added to x
                    // and y.
                    tmp_points.x = tmp_points_x + 0.5;
                    tmp_points.y = tmp_points_y + 0.5;
                    points.add(new SavablePoint(tmp_points.x, tmp_points.y));
                    arc_start_y -= stepAngle;
                    // Wrapping below 0 only keeps the angle in range; cos and sin give the same
                    // point either way.
                    if (arc_start_y < 0)
                        arc_start_y += 360.0;
                }
            }
            tmp_points_x = endBx + 0.5;
            tmp_points_y = endBy + 0.5;
            tmp_points.x = tmp_points_x;
            tmp_points.y = tmp_points_y;
            points.add(new SavablePoint(tmp_points.x, tmp_points.y));
        }
    }

    // 隣接しない2本の円弧に交差がある場合に、交点で繋いで間の弧を取り除く
    public boolean removeOverlaps(ArrayList<ArcSegment> arcs) {
        String str;
        boolean stillOverlap;


        // For a single crossing between arcs that are not ring neighbours, both arcs are cut to
        // the crossing point and the arcs between them are removed. Two crossings are only
        // reported.
        stillOverlap = false;
        for (int index = 0; index < arcs.size(); index++) {
            ArcSegment arc = arcs.get(index);
            for (int pos = 0; pos < arcs.size(); pos++) {
                // 隣接するのは除外する
                if (index != pos && index + 1 != pos && index - 1 != pos && !(index == 0 && pos == arcs.size() - 1) && !(pos == 0 && index == arcs.size() - 1)) {
                    SavablePoint ip0 = new SavablePoint();
                    SavablePoint ip1 = new SavablePoint();
                    int ipCnt = intersectPair(arcs.get(index), arcs.get(pos), ip0, ip1);
                    if (ipCnt == 1) {
                        // Which end moves depends on forward: the first arc moves its start when
                        // forward, otherwise its end, and the second arc moves the opposite end.
                        // Both arcs receive the same ip0 object, so changing one endpoint later
                        // also moves the other.
                        if (arcs.get(index).forward)
                            arcs.get(index).start = ip0;
                        else
                            arcs.get(index).end = ip0;
                        if (arcs.get(pos).forward)
                            arcs.get(pos).end = ip0;
                        else
                            arcs.get(pos).start = ip0;
                        // Removes the pos-index-1 arcs between the pair by deleting at index+1
                        // each time; when pos is below index, nothing is removed. The outer loops
                        // keep running over the shortened list.
                        for (int i = index + 1; i < pos; i++) {
                            arcs.remove(index + 1);
                        }
                        str = String.format("外周に重なりがありました:%d-%d(%3.0f,%3.0f)\n", index, pos, ip0.x, ip0.y);
                        messages = messages + str;
                        stillOverlap = true;
                    }
                    if (ipCnt == 2) {
                        str = String.format("外周に重なりがありました:%d-%d(%3.0f,%3.0f),(%3.0f,%3.0f)\n", index, pos, ip0.x, ip0.y, ip1.x, ip1.y);
                        messages = messages + str;
                        stillOverlap = true;
                    }
                }
            }
        }
        return stillOverlap;
    }

    // 外接円による弧リストを作成する
    public boolean fitArcs(ArrayList<WeightedCircle> circles, ArrayList<ArcSegment> arcs) {
        // Raises the rate by one per pass until no two arcs two places apart cross, or until the
        // rate reaches maxRadiusRate. It uses the same radius formula as createArc and adds the
        // connector arcs in the same loop. buildPath calls fitArcsAdaptive rather than this
        // method.
        boolean hasOverlap = false;
        double rateVal = baseRadius;
        String str;


        int loop = 0;
        while (true) {
            for (int i = 0; i < arcs.size(); i++) {
            }
            // Each pass rebuilds the list and resets the reports, so only the findings of the last
            // pass remain.
            arcs.clear();
            innerMessage = "";
            circleMessage = "";
            badArcIndices.clear();
            problemIndices.clear();
            removeIndices.clear();
            ArcSegment arc;
            SavablePoint endPoint = new SavablePoint();
            SavablePoint startPoint = new SavablePoint();

            WeightedCircle lastCircle = new WeightedCircle();
            lastCircle = circles.get(circles.size() - 2);
            for (int i = 0; i < circles.size() - 1; i++) {
                double centerDistance = Geom.distance(circles.get(i).center, circles.get(i + 1).center);
                double crossDotLen = (centerDistance - (circles.get(i).radius + circles.get(i + 1).radius)) / 2;
                double c2cLen = 0.0;
                // After the rate limit is hit (loop nonzero), the radius is just crossDotLen, half
                // the gap between the circle edges.
                if (loop != 0)
                    c2cLen = crossDotLen;
                else
                    c2cLen = crossDotLen + (circles.get(i).radius + crossDotLen + circles.get(i + 1).radius) / rateVal;
                if (c2cLen < 0)
                    c2cLen = 1 + (circles.get(i).radius + circles.get(i + 1).radius) / 2;
                SavablePoint center = circumscribedCenter(circles.get(i), circles.get(i + 1), c2cLen, circles);
                SavablePoint startPoint1 = offsetPoint(circles.get(i).center, center, c2cLen);
                SavablePoint endPoint1 = offsetPoint(circles.get(i + 1).center, center, c2cLen);
                // From the second pair on, a connector arc on circle i runs from this bridge's
                // start back to the previous bridge's end and is added before this bridge. Bridges
                // therefore land at even positions and connectors at odd ones.
                if (i != 0) {
                    arc = new ArcSegment(startPoint1, endPoint, circles.get(i).center, circles.get(i).radius);
                    arcs.add(arc);
                }
                if (i == 0)
                    startPoint = startPoint1;
                arc = new ArcSegment(startPoint1, endPoint1, center, c2cLen);
                arcs.add(arc);
                lastCircle = circles.get(i);
                endPoint = endPoint1;
            }

            // 始点と終点を接続する
            arc = new ArcSegment(startPoint, endPoint, circles.get(0).center, circles.get(0).radius);
            // The closing connector on circle 0 runs from the first bridge's start to the last
            // bridge's end.
            arcs.add(arc);
            hasOverlap = false;
            // Compares each arc with the one two places later. From an even i, these are the
            // bridges on both sides of circle (i+2)/2: i=0 and pnt=2 are bridges 0-1 and 1-2
            // around circle 1.
            for (int i = 0; i < arcs.size() - 2; i++) {
                ArcSegment arc0 = arcs.get(i);
                int pnt = i + 2;
                ArcSegment arc2 = arcs.get(pnt);
                if (intersects(arc0, arc2)) {
                    str = String.format("外接円の孤の重なりがあります:円%dを挟む孤%d-%d\n", pnt / 2, i, pnt);
                    removeIndices.add((long) (pnt / 2));
                    innerMessage += str;
                    badArcIndices.add((long) i);
                    badArcIndices.add((long) (pnt));
                    hasOverlap = true;
                }
            }
            // The reduced-radius pass runs once and then ends the loop, whatever it finds.
            if (loop != 0)
                break;
            rateVal += 1.0;
            // With baseRadius 1 and maxRadiusRate 100, passes use rates 1, 2, ..., 99. When the
            // rate reaches 100, loop is set and, if overlaps remain, one last pass runs.
            if (rateVal == maxRadiusRate) {
                innerMessage = "外接円の孤の重なりが解消されませんでした:rudiusRate=100\n" + innerMessage;
                loop++;
            }
            if (hasOverlap != true)
                break;
        }
        // Any overlap found in the last pass, or any tangent-circle failure, makes this false.
        return (removeIndices.size() == 0 && problemIndices.size() == 0);
    }


    // 外接円による弧リストを作成する
    public boolean fitArcsUniform(ArrayList<WeightedCircle> circles, ArrayList<ArcSegment> arcs) {
        // Builds bridging arcs pair by pair. Each pair's rate rises until the arc into the middle
        // circle and the arc out of it avoid each other and every other circle. The method then
        // interleaves connector arcs and closes the ring.
        double rate = baseRadius;
        double preLen = 0;


        arcs.clear();
        innerMessage = "";
        circleMessage = "";
        badArcIndices.clear();
        problemIndices.clear();
        removeIndices.clear();
        ArcSegment arc = null;
        preLen = baseRadius;
        for (int i = 0; i < circles.size() - 2; i++) {
            double len = baseRadius - 1;
            ArcSegment trialArc0;
            do {
                len++;
                // preLen, the rate for the incoming arc, never falls below len, so it carries the
                // previous pair's rate forward.
                if (preLen < len)
                    preLen = len;
                trialArc0 = createArc(circles.get(i), circles.get(i + 1), circles, preLen);
                arc = createArc(circles.get(i + 1), circles.get(i + 2), circles, len);
                // The search stops at rate 100 even if conflicts remain, and the arcs from that
                // step are kept.
                if (len == 100)
                    break;
            }
            while (intersects(trialArc0, arc)
                    || intersectsAny(trialArc0, circles, circles.get(i).center, circles.get(i + 1).center)
                    || intersectsAny(arc, circles, circles.get(i + 1).center, circles.get(i + 2).center));
            // Only the incoming arc is stored. The outgoing arc is rebuilt as the next pair's
            // incoming arc, and only the final pair's outgoing arc is added after the loop.
            arcs.add(new ArcSegment(trialArc0));
            preLen = len;
        }
        arcs.add(new ArcSegment(arc));

        // 弧の間をつなぐ円周上の弧の列を作成する
        ArrayList<ArcSegment> connList = new ArrayList<>();
        for (int i = 0; i < arcs.size() - 1; i++) {
            // The connector lies on the shared circle i+1, from the next bridge's start to this
            // bridge's end.
            ArcSegment conenctor = new ArcSegment(arcs.get(i + 1).start, arcs.get(i).end, circles.get(i + 1).center, circles.get(i + 1).radius);
            connList.add(conenctor);
        }
        // 円弧と接続弧の閉じた経路となる様に、弧の間に挟み込む
        for (int i = 0; i < connList.size(); i++) {
            // Each insert at 2i+1 lands after the earlier inserts: bridges B0 B1 B2 with
            // connectors C0 C1 become B0 C0 B1 B2, then B0 C0 B1 C1 B2.
            arcs.add(i * 2 + 1, new ArcSegment(connList.get(i)));
        }
        // 終端を接続する
        arcs.add(new ArcSegment(arcs.get(0).start, arcs.get(arcs.size() - 1).end, circles.get(0).center, circles.get(0).radius));

        // Crossings are only reported in messages here; the list is not changed.
        boolean hasOverlap = hasSelfOverlap(arcs);

        // Nothing in this method adds to removeIndices, so false means circumscribedCenter failed
        // for some pair.
        return (removeIndices.size() == 0 && problemIndices.size() == 0);
    }

    // 外接円による弧リストを作成する
    public boolean fitArcsAdaptive(ArrayList<WeightedCircle> circles, ArrayList<ArcSegment> arcs) {
        // When an arc crosses the segment between the centers it bridges, this method lowers the
        // rates in steps of 0.1 instead of raising them, and at the end it trims remaining
        // crossings with removeOverlaps. It needs at least three entries, the closing repeat
        // included, so that arc is set before it is added after the loop.
        double rate = baseRadius;
        double preLen = 0;


        arcs.clear();
        innerMessage = "";
        circleMessage = "";
        badArcIndices.clear();
        problemIndices.clear();
        removeIndices.clear();
        ArcSegment arc = null;
        preLen = baseRadius;
        boolean hasOverlap = false;
        for (int i = 0; i < circles.size() - 2; i++) {
            double len = baseRadius - 1;
            double L1;
            ArcSegment trialArc0;
            while (true) {
                len += 1;
                // L1, the incoming arc's rate, is the larger of len and preLen.
                if (preLen < len)
                    L1 = len;
                else
                    L1 = preLen;
                trialArc0 = createArc(circles.get(i), circles.get(i + 1), circles, L1);
                arc = createArc(circles.get(i + 1), circles.get(i + 2), circles, len);
                // At rate 100 the checks are skipped and the current arcs are accepted.
                if (len != 100) {
                    // 弧が円の中心同士を結ぶ線分と交差する場合は、後で半径を縮めて解消する
                    if (intersectsPoints(trialArc0, circles.get(i).center, circles.get(i + 1).center)
                            || intersectsPoints(arc, circles.get(i + 1).center, circles.get(i + 2).center)) {
                        // Switches to the lowering phase below, starting from the current rates.
                        preLen = len;
                        hasOverlap = true;
                        break;
                    }
                    if (intersects(trialArc0, arc)
                            || intersectsAny(trialArc0, circles, circles.get(i).center, circles.get(i + 1).center)
                            || intersectsAny(arc, circles, circles.get(i + 1).center, circles.get(i + 2).center)) {
                        // A conflict with the other arc or with another circle raises the rate
                        // again on the next pass, with preLen held at L1.
                        preLen = L1;
                        continue;
                    }
                }
                preLen = len;
                break;
            }
            // Lowering a rate makes the radius larger in createArc: with crossDotLen 6 and span
            // 14, rate 2 gives 13 and rate 1.9 gives about 13.37. The loop runs until neither arc
            // crosses its center segment.
            while (hasOverlap) {
                // L1 drops together with preLen only while the two are equal; otherwise only the
                // outgoing arc's rate drops.
                if (preLen == L1)
                    L1 -= 0.1;
                preLen -= 0.1;
                trialArc0 = createArc(circles.get(i), circles.get(i + 1), circles, L1);
                arc = createArc(circles.get(i + 1), circles.get(i + 2), circles, preLen);
                if (!intersectsPoints(trialArc0, circles.get(i).center, circles.get(i + 1).center)
                        && !intersectsPoints(arc, circles.get(i + 1).center, circles.get(i + 2).center)) {
                    hasOverlap = false;
                }
            }
            arcs.add(new ArcSegment(trialArc0));
        }
        arcs.add(new ArcSegment(arc));

        // 弧の間をつなぐ円周上の弧の列を作成する
        ArrayList<ArcSegment> connList = new ArrayList<>();
        for (int i = 0; i < arcs.size() - 1; i++) {
            ArcSegment conenctor = new ArcSegment(arcs.get(i + 1).start, arcs.get(i).end, circles.get(i + 1).center, circles.get(i + 1).radius);
            connList.add(conenctor);
        }
        // 円弧と接続弧の閉じた経路となる様に、弧の間に挟み込む
        for (int i = 0; i < connList.size(); i++) {
            arcs.add(i * 2 + 1, new ArcSegment(connList.get(i)));
        }
        // 終端を接続する
        arcs.add(new ArcSegment(arcs.get(0).start, arcs.get(arcs.size() - 1).end, circles.get(0).center, circles.get(0).radius));

        // 重なりが残っている場合に解消する
        ArrayList<ArcSegment> arc0 = new ArrayList<>();
        // Cuts single crossings out of the ring in place and reports the rest in messages.
        removeOverlaps(arcs);

        // removeOverlaps does not touch the index lists, so only tangent-circle failures make this
        // false.
        return (removeIndices.size() == 0 && problemIndices.size() == 0);
    }

    /**
     * 弧を表す構造体
     */
    static class ArcSegment {
        /**
         * One arc of the ring: its endpoints, the center and radius of its circle, and a direction
         * flag read by buildPath and removeOverlaps.
         */
        public SavablePoint start;
        public SavablePoint end;
        public SavablePoint center;
        public double radius;
        /**
         * false for bridging arcs made by createArc. buildPath then reverses their points, and
         * removeOverlaps swaps which end it moves.
         */
        public boolean forward;

        public ArcSegment() {
            start = new SavablePoint();
            end = new SavablePoint();
            center = new SavablePoint();
            radius = 0;
            forward = true;
        }

        public ArcSegment(SavablePoint start, SavablePoint end, SavablePoint center, double radius) {
            this.start = (SavablePoint) PointCopier.copy(start);
            this.end = (SavablePoint) PointCopier.copy(end);
            this.center = (SavablePoint) PointCopier.copy(center);
            this.radius = radius;
            forward = true;
        }

        /**
         * The only constructor that takes the direction; createArc passes false.
         */
        public ArcSegment(SavablePoint start, SavablePoint end, SavablePoint center, double radius, boolean toForward) {
            this.start = (SavablePoint) PointCopier.copy(start);
            this.end = (SavablePoint) PointCopier.copy(end);
            this.center = (SavablePoint) PointCopier.copy(center);
            this.radius = radius;
            forward = toForward;
        }

        /**
         * Keeps forward, so copies of createArc arcs stay non-forward.
         */
        public ArcSegment(ArcSegment arcSegment) {
            this.start = (SavablePoint) PointCopier.copy(arcSegment.start);
            this.end = (SavablePoint) PointCopier.copy(arcSegment.end);
            this.center = (SavablePoint) PointCopier.copy(arcSegment.center);
            this.radius = arcSegment.radius;
            this.forward = arcSegment.forward;
        }
    }

}
