/*
 * Describes the link from this circle (the inherited circle) to one neighbor circle2: the
 * edge-to-edge gap, whether the link is reachable, and two connecting arcs. computeArcs must run
 * once circle and circle2 are set. It fills leftArc and rightArc so that each startPoint lies on
 * this circle and each endPoint on circle2, then refreshes their lengths. pickArc reads those arcs
 * afterwards to choose one from a given position. Equal radii use points at ±90° from the center
 * heading; unequal radii use an outer-tangent construction built on a circle whose radius is the
 * radius difference.
 */
package norririo.maruta.arcpath;

import norririo.maruta.camera.model.SavablePoint;

/**
 * Represents the junction between two adjacent regions.
 */
public class Junction extends Circle.CircleState {
    /**
     * The region owning circle2; set by the caller, as Region.buildEdges does.
     */
    Region neighbor = null;
    Circle circle2 = null;
    Arc leftArc = new Arc();
    Arc rightArc = new Arc();
    boolean reachable = false;
    /**
     * Center distance minus both radii, so it is negative when the circles overlap;
     * Region.buildEdges sets reachable when gap is at most its margin limit.
     */
    double gap = 0.0;

    /**
     * Return the arc whose end point, seen from pos, has the smaller normalized
     * angle relative to the direction from circle2 to this circle.
     */
    Arc pickArc(double heading, SavablePoint pos) {
        Arc arc = null;
        // If pos is a start point of one arc, return the other arc.
        if (Geom.samePoint(pos, leftArc.startPoint)) {
            return rightArc;
        }
        if (Geom.samePoint(pos, rightArc.startPoint)) {
            return leftArc;
        }
        // h0 is the heading from circle2's center toward this circle's center. Each arc end's
        // heading from pos is taken relative to h0 and normalized, and the arc with the smaller
        // value wins; ties go to rightArc.
        double h0 = GeometryMath.segmentAngle(circle2.center, circle.center, 2);
        double hl = GeometryMath.segmentAngle(pos, leftArc.endPoint, 2);
        double hr = GeometryMath.segmentAngle(pos, rightArc.endPoint, 2);
        if (Angles.normalizeDegrees(hl - h0) < Angles.normalizeDegrees(hr - h0)) {
            arc = leftArc;
        } else {
            arc = rightArc;
        }
        return arc;
    }

    /**
     * This method makes two arcs in the junction by using this.circle and circle2.
     */
    public void computeArcs() {
        // Exact comparison of radii, so only identical doubles take this branch. With equal radii
        // the common tangents run parallel to the center line, so the tangent points sit at hleft
        // + 90 and hleft - 90 on each circle.
        if (this.circle.radius == this.circle2.radius) {
            leftArc.leftCircle = this.circle;
            leftArc.rightCircle = this.circle2;
            double hleft = GeometryMath.segmentAngle(this.circle2.center, this.circle.center, 2);
            ArcPlacer.movePointOnCircle(leftArc.endPoint, this.circle2.center, this.circle.radius, hleft + 90.0, true, 2);
            ArcPlacer.movePointOnCircle(leftArc.startPoint, this.circle.center, this.circle.radius, hleft + 90.0, true, 2);
            rightArc.leftCircle = this.circle;
            rightArc.rightCircle = this.circle2;
            ArcPlacer.movePointOnCircle(rightArc.endPoint, this.circle2.center, this.circle.radius, hleft - 90.0, true, 2);
            ArcPlacer.movePointOnCircle(rightArc.startPoint, this.circle.center, this.circle.radius, hleft - 90.0, true, 2);
        } else{

            Circle chLeft;
            Circle chRight;

            // Circle chLeftが小さい円, Circle chRightが大きい円
            // reverse == 0: 大きい円が隣接領域
            // reverse == 1: 小さい円が隣接領域
            int reverse = 0;
            // Strictly greater, since equal radii were handled above; reverse = 1 records that
            // this circle is the larger one.
            if (this.circle.radius > this.circle2.radius) {
                chRight = (Circle) PointCopier.copy(this.circle);
                chLeft = (Circle) PointCopier.copy(this.circle2);
                reverse = 1;
            } else {
                chRight = (Circle) PointCopier.copy(this.circle2);
                chLeft = (Circle) PointCopier.copy(this.circle);
                reverse = 0;
            }

            double big_radius = chRight.radius - chLeft.radius;

            //
            // Tangent points on the circle of radius big_radius, found with the circle centered midway between both centers
            //
            SavablePoint on_line = new SavablePoint();
            // The circle on the midpoint with radius half the center distance has the center
            // segment as its diameter. By Thales' theorem, its intersections with the
            // radius-difference circle are the points where a line from the small center meets
            // that circle at a right angle.
            on_line.x = (chRight.center.x+chLeft.center.x)/2.0;
            on_line.y = (chRight.center.y+chLeft.center.y)/2.0;
            double radius2len = Geom.distance(chRight.center,on_line);

            SavablePoint tg1 = new SavablePoint();
            SavablePoint tg2 = new SavablePoint();
            TangentSolver.placeTangentCircles(chRight.center,big_radius,on_line,radius2len,tg1,tg2,2);

            //
            // Project each tangent point onto the larger circle.
            //

            // 大きい円
            Ranges.RadiusRange arg1 = new Ranges.RadiusRange();
            // A range whose minimum and maximum are both R stands for the larger circle itself.
            arg1.minRadius = chRight.radius;
            arg1.maxRadius = chRight.radius;

            SavablePoint on1 = new SavablePoint();
            SavablePoint on2 = new SavablePoint();
            TangentSolver.findLineIntersections(chRight.center,arg1,chRight.center,tg1,on1,on2);
            // Of the two intersections, the one nearer tg1 is kept as the tangent point on the
            // larger circle; when a equals b, on2 is used.
            double a = Geom.squaredDistance(tg1,on1);
            double b = Geom.squaredDistance(tg1,on2);
            if(a<b){
                tg1 = (SavablePoint) PointCopier.copy(on1);
            }
            else{
                tg1 = (SavablePoint) PointCopier.copy(on2);
            }
            on1 = new SavablePoint();
            on2 = new SavablePoint();
            TangentSolver.findLineIntersections(chRight.center,arg1,chRight.center,tg2,on1,on2);
            a = Geom.squaredDistance(tg2,on1);
            b = Geom.squaredDistance(tg2,on2);
            if(a<b){
                tg2 = (SavablePoint) PointCopier.copy(on1);
            }
            else{
                tg2 = (SavablePoint) PointCopier.copy(on2);
            }

            //
            // Move each projected point perpendicular to its radius by the tangent length,
            // keeping the candidate nearer to the smaller circle.
            //

            double hc = Math.sqrt(Math.pow(Geom.distance(chRight.center,chLeft.center), 2.0)-Math.pow(chRight.radius-chLeft.radius,2.0));
            // hc is the outer tangent length sqrt(d² - (R - r)²). Example: R = 5 at (0,0) and r =
            // 2 at (10,0) give big_radius 3 and one tangent point near (0.9, 2.86). That point
            // projects to (1.5, 4.77), and hc = sqrt(91) ≈ 9.54. A step of hc perpendicular to
            // that radius reaches (10.6, 1.91), which is 2 from the small center. If the small
            // circle lies inside the large one, the root argument is negative and hc is NaN.
            double h = GeometryMath.segmentAngle(chRight.center,tg1,2);

            SavablePoint offset1 = new SavablePoint();
            SavablePoint offset2 = new SavablePoint();
            ArcPlacer.movePointOnCircle(offset1,tg1,hc, h+90.0,true,2);
            ArcPlacer.movePointOnCircle(offset2,tg1,hc, h-90.0,true,2);
            SavablePoint ip1;
            // Stepping the other way lands far from the smaller circle, at (-7.6, 7.63) in the
            // example above, so the candidate nearer chLeft's center becomes the tangent point on
            // the smaller circle.
            if(Geom.squaredDistance(offset1,chLeft.center) < Geom.squaredDistance(offset2,chLeft.center)){
                ip1 = (SavablePoint) PointCopier.copy(offset1);
            }
            else{
                ip1 = (SavablePoint) PointCopier.copy(offset2);
            }


            h = GeometryMath.segmentAngle(chRight.center,tg2,2);

            SavablePoint offset3 = new SavablePoint();
            SavablePoint offset4 = new SavablePoint();
            ArcPlacer.movePointOnCircle(offset3,tg2,hc, h+90.0,true,2);
            ArcPlacer.movePointOnCircle(offset4,tg2,hc, h-90.0,true,2);
            SavablePoint ip2;
            if(Geom.squaredDistance(offset3,chLeft.center) < Geom.squaredDistance(offset4,chLeft.center)){
                ip2 = (SavablePoint) PointCopier.copy(offset3);
            }
            else{
                ip2 = (SavablePoint) PointCopier.copy(offset4);
            }

            // Only the unequal-radius branch sets halfChord, to the tangent length hc; the
            // equal-radius branch leaves it as it was.
            leftArc.halfChord = hc;
            rightArc.halfChord = hc;
            // Orientation keeps the start on this circle. When this circle is the larger one
            // (reverse 1), each arc runs from the larger-circle point to the smaller-circle point;
            // otherwise it runs the other way. In both cases leftCircle is the circle that holds
            // startPoint.
            if(reverse != 0){
                leftArc.leftCircle = chRight;
                leftArc.rightCircle = chLeft;
                leftArc.startPoint = tg1;
                leftArc.endPoint = ip1;
                rightArc.leftCircle = chRight;
                rightArc.rightCircle = chLeft;
                rightArc.startPoint = tg2;
                rightArc.endPoint = ip2;
            }
            else{
                leftArc.leftCircle = chLeft;
                leftArc.rightCircle = chRight;
                leftArc.startPoint = ip1;
                leftArc.endPoint = tg1;
                rightArc.leftCircle = chLeft;
                rightArc.rightCircle = chRight;
                rightArc.startPoint = ip2;
                rightArc.endPoint = tg2;
            }
        }
        // Both branches finish here: Arc.updateLength stores segmentAngle from startPoint to
        // endPoint, not a Euclidean distance.
        leftArc.updateLength();
        rightArc.updateLength();
    }
}
