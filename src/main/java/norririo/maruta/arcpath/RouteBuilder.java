/*
 * Traces a closed outline around a set of circles, in repeated passes. generate is the entry
 * point. It wraps the circles as Regions and drops any circle that lies wholly inside another. It
 * then rebuilds edges at a growing distance until tryCloseLoop can walk parent links from the
 * lowest circle back to its start. Next, crossCheck splices in extra nodes where consecutive
 * connecting arcs intersect, and the pass is saved to history. Nodes on the loop or inside its
 * contour are marked done and removed, and the next pass works on what remains. The nodes, path,
 * log and history fields are shared state across these methods.
 */
package norririo.maruta.arcpath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.camera.util.CommonUtils;
import norririo.maruta.camera.util.TimeStamp;

public class RouteBuilder {
	/**
	 * Working set of regions still to be enclosed; generate clears it at the start and removes
	 * done entries after each pass.
	 */
	ArrayList<Region> nodes = new ArrayList<>();
	/**
	 * Current loop in walk order, filled by tryCloseLoop; it is cleared before each attempt and
	 * after each pass.
	 */
	ArrayList<Region> path = new ArrayList<>();
	/**
	 * One list per finished pass, appended by saveHistory and reset by clearHistory.
	 */
	ArrayList<ArrayList<Circle.WeightedCircle>> history = new ArrayList<>();
	ArrayList<SavablePoint> points = new ArrayList<>();
	/**
	 * Starting multiplier of the average radius used as the edge-building distance; each attempt
	 * in generate adds 0.2 to it.
	 */
	double stepFactor = 1.6;
	/**
	 * Caps the path length in tryCloseLoop at nodes.size() times this value.
	 */
	int maxIterations = 5;
	/**
	 * Caps list growth in crossCheck and insertCrossNodes at the starting size times this value.
	 */
	int maxLoops = 5;
	/**
	 * First ratio tried by crossCheck; its loop starts at baseGap - 1 and adds 1 before each try.
	 */
	double baseGap = 1;
	String log = "";
	/**
	 * Upper bound on the step multiplier; starting from 1.6 with 0.2 steps, this allows about 7492
	 * attempts before generate gives up.
	 */
	double maxDistance = 1500;

	/**
	 * Copies the values into an array, sorts them ascending with a subtracting comparator, and
	 * returns them in a new list.
	 */
	public static ArrayList<Integer> sortIntegers(List<Integer> values) {
        Integer[] sorted = values.toArray(new Integer[0]);
        Arrays.sort(sorted, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Integer)o1 - (Integer)o2);
			}
        });

        ArrayList<Integer> ret = new ArrayList<>();
        ret.addAll(Arrays.asList(sorted));
        return ret;
    }

    /**
     * Passes T as the circle center, a zero-width radius range and the segment S–T to
     * findLineIntersections, which fills sp and ep. Returns whichever of the two lies closer to S,
     * and ep on a tie.
     */
    public SavablePoint nearestIntersection(SavablePoint S, SavablePoint T, double radius) {
        SavablePoint sp, ep;
		sp = new SavablePoint();
		ep = new SavablePoint();
		Ranges.RadiusRange range = new Ranges.RadiusRange();
		range.minRadius = radius;
		range.maxRadius = radius;
        TangentSolver.findLineIntersections(T, range, S, T, sp, ep);
		SavablePoint ip = new SavablePoint();
        if (Geom.squaredDistance(S, sp) < Geom.squaredDistance(S, ep)) {
			ip = sp;
		} else {
			ip = ep;
		}
        return ip;
    }

    /**
     * Asks placeTangentCircles for the two centers at distance l1Radius+radius from l1 and
     * l2Radius+radius from l2, i.e. where a circle of this radius touches both regions.
     */
    public SavablePoint findConnectionPoint(Region l1, Region l2, double radius, ArrayList<Region> path) {
		SavablePoint l1Center = l1.circle.center;
		double l1Radius = l1.circle.radius;
		SavablePoint l2Center = l2.circle.center;
		double l2Radius = l2.circle.radius;
		
		SavablePoint fp, sp;
		fp = new SavablePoint();
		sp = new SavablePoint();
        if (!TangentSolver.placeTangentCircles(l1Center, l1Radius + radius, l2Center, l2Radius + radius, fp, sp, 2)) {
			for (int i = 0; i < path.size() - 1; i++) {
				if (Geom.samePoint(path.get(i).circle.center, l1.circle.center) &&
						Geom.samePoint(path.get(i+1).circle.center, l2.circle.center)) {
				}
			}
		}

		// Both candidate angles are taken relative to the l1-to-l2 direction, so the choice does
		// not depend on how the pair is oriented in the plane.
		double center_angle = GeometryMath.segmentAngle(l1Center, l2Center, 0);
		double fa = Angles.normalizeDegrees(GeometryMath.segmentAngle(l1Center, fp, 0) - center_angle);
		double sa = Angles.normalizeDegrees(GeometryMath.segmentAngle(l1Center, sp, 0) - center_angle);

        //中心同士を結ぶ線からの角度が小さい方の点を返す。
        return (fa < sa) ? fp : sp;
    }

    public ArcPathPlanner.ArcSegment buildConnection(Region l1, Region l2, ArrayList<Region> path, double ratio) {
        // t1 is half the gap between the two circles. Example: centers 10 apart with radii 2 and 3
        // give t1 = 2.5, and with ratio 2 the radius is 2.5 + 7.5/2 = 6.25. A larger ratio gives a
        // tighter connecting circle that tends toward t1.
        double t1 = (Geom.distance(l1.circle.center, l2.circle.center) - (l1.circle.radius + l2.circle.radius)) / 2;
		double radius = t1 + ((l1.circle.radius + t1 + l2.circle.radius) / ratio);

        if (radius < 0) {
			//負の場合は両円の半径の平均に1を足した値にする。
            radius = 1 + (l1.circle.radius + l2.circle.radius) / 2;
		}
		
        // The arc runs on the connecting circle from the point nearest l1's center to the point
        // nearest l2's center.
        SavablePoint pt = findConnectionPoint(l1, l2, radius, path);
		SavablePoint fp = nearestIntersection(l1.circle.center, pt, radius);
		SavablePoint sp = nearestIntersection(l2.circle.center, pt, radius);

        return new ArcPathPlanner.ArcSegment(fp, sp, pt, radius);
    }

    public void clearHistory() {
        this.history = new ArrayList<>();
    }

    /**
     * Splices middle between lhs[idx] and lhs[idx+1] in the parent chain. The arcs of lhs[idx] are
     * rebuilt first because middle.secondArc takes them over. Each radius field gets the incoming
     * arc length plus 180 degrees, the same hand-off tryCloseLoop uses. A copy is inserted, so
     * later edits to middle do not reach the list.
     */
    public void insertNode(Region middle, ArrayList<Region> lhs, int idx) {
		middle.parent = lhs.get(idx).parent;
        lhs.get(idx).parent = middle;
        Junction jnc = new Junction();
        lhs.get(idx).copyEdgeAt(middle.circle.center, jnc);
		lhs.get(idx).firstArc = jnc.pickArc(0, lhs.get(idx).circle.center);
		middle.secondArc = lhs.get(idx).firstArc;
		middle.radius = Angles.normalizeDegrees(lhs.get(idx).firstArc.length + 180);
        
		middle.copyEdgeAt(lhs.get(idx + 1).circle.center, jnc);
		middle.firstArc = jnc.pickArc(0, middle.circle.center);
		lhs.get(idx + 1).secondArc = middle.firstArc;
		lhs.get(idx + 1).radius = Angles.normalizeDegrees(middle.firstArc.length + 180);
		middle.center.done = true;
		lhs.add(idx + 1, Region.copy(middle));
    }

    /**
     * Marks o for removal when circle o lies wholly inside circle i. Example: r_i = 5, r_o = 1 and
     * d = 3 give 5 > 4, so o is removed. Identical circles fail the strict test and both stay.
     * Returns false when nothing is removed.
     */
    public boolean removeRedundant(ArrayList<Region> lhs) {
        ArrayList<Integer> dst = new ArrayList<>();
        for (int i = 0; i < lhs.size(); i++) {
            for (int o = 0; o < lhs.size(); o++) {
				if (i == o) continue;
                double d = Geom.distance(lhs.get(i).circle.center, lhs.get(o).circle.center);
                if (lhs.get(i).circle.radius > d + lhs.get(o).circle.radius)
                    dst.add(o);
            }
        }

        if (dst.size() == 0) return false;

        //昇順にソート
        dst = sortIntegers(dst);

        //連続する重複を取り除く。
        for (int i = 0; i < dst.size() - 1; i++) {
			if (dst.get(i).intValue() == dst.get(i + 1).intValue()) {
                dst.remove(i);
                i--;
            }
        }
        //削除時にIndexが崩れないように後ろから削除する。
        for (int i = dst.size() - 1; i >= 0; i--) {
            lhs.remove((int) dst.get(i));
        }

        return true;
    }

    /**
     * For each adjacent pair that splitRegion splits, splices the middle region in as insertNode
     * does, but picks arcs using the current radius fields. After a splice, i-- retests the pair
     * (i, middle). emptyRegion holds a copy of the last right-hand neighbour, so a middle at that
     * same point is skipped. Returns true on every path, including when the growth cap is hit.
     */
    public boolean insertCrossNodes(ArrayList<Region> lhs, ArrayList<Region> path) {
        Region emptyRegion = new Region();
        int num = lhs.size() * maxLoops;

        for (int i = 0; i < lhs.size() - 1; i++) {
            Region middle = new Region();
            if (lhs.get(i).splitRegion(lhs.get(i + 1), middle)) {
				if (!Geom.samePoint(emptyRegion.circle.center, middle.circle.center)) {
                    Region.copyInto(lhs.get(i + 1), emptyRegion);

                    middle.parent = lhs.get(i).parent;
					lhs.get(i).parent = middle;
					Junction jnc = new Junction();
                    lhs.get(i).copyEdgeAt(middle.circle.center, jnc);
                    lhs.get(i).firstArc = jnc.pickArc(lhs.get(i).radius, lhs.get(i).circle.center);
					middle.secondArc = lhs.get(i).firstArc;
					middle.radius = Angles.normalizeDegrees(lhs.get(i).firstArc.length + 180);
                    
					middle.copyEdgeAt(lhs.get(i + 1).circle.center, jnc);
					middle.firstArc = jnc.pickArc(middle.radius, middle.circle.center);
					lhs.get(i + 1).secondArc = middle.firstArc;
					lhs.get(i + 1).radius = Angles.normalizeDegrees(middle.firstArc.length + 180);
                    
					middle.center.done = true;
                    
					lhs.add(i + 1, middle);
                    
                    if (num < lhs.size()) {
                       String error = String.format("凹包取得に失敗しました。（CheckCrossのInsert）:(%f,%f)\n",middle.circle.center.x,middle.circle.center.y);
                       this.log += error;
                       return true;
                    }
                   i--;
                }
            }
        }

        return true;
    }

    /**
     * True when l sits at the walk's first point and its parent is the walk's second point,
     * meaning the next step would repeat the loop; path needs at least two entries.
     */
    public boolean isClosingNode(Region l) {
		return Geom.samePoint(path.get(0).circle.center, l.circle.center) &&
				Geom.samePoint(path.get(1).circle.center, l.parent.circle.center);
    }

    /**
     * Turns each arc into an angle range from its center to its start and end, with a zero-width
     * radius range, and reports an intersection only when solveTangentPair returns 1.
     */
    public boolean intersects(ArcPathPlanner.ArcSegment l, ArcPathPlanner.ArcSegment r) {
		Ranges.AngleRange range1 = new Ranges.AngleRange();
		Ranges.AngleRange range2 = new Ranges.AngleRange();
		Ranges.RadiusRange rrange1 = new Ranges.RadiusRange();
		Ranges.RadiusRange rrange2 = new Ranges.RadiusRange();
        SavablePoint a, b;
		a = new SavablePoint();
		b = new SavablePoint();

		range1.startAngle = GeometryMath.segmentAngle(l.center, l.start, 0);
		range1.endAngle = GeometryMath.segmentAngle(l.center, l.end, 0);
		rrange1.minRadius = l.radius;
		rrange1.maxRadius = l.radius;

		range2.startAngle = GeometryMath.segmentAngle(r.center, r.start, 0);
		range2.endAngle = GeometryMath.segmentAngle(r.center, r.end, 0);
		rrange2.minRadius = r.radius;
		rrange2.maxRadius = r.radius;

        return TangentSolver.solveTangentPair(l.center, rrange1, range1, r.center, rrange2, range2, a, b, 0) == 1;
    }

    /**
     * Each Region shares its Circle object for both circle and center.circle, so nothing is
     * copied; nodes is not cleared here, which generate does beforehand.
     */
    public void initialize(ArrayList<Circle> lhs) {
        for (int i = 0; i < lhs.size(); i++) {
			Region r = new Region();
            r.circle = lhs.get(i);
            r.center = new Circle.CircleState();
            r.center.circle = lhs.get(i);
            nodes.add(r);
        }
        removeRedundant(this.nodes);
    }

    //外周を作成する。
    public boolean tryCloseLoop() {
		// A single node becomes the path directly, not as a copy, and counts as closed.
		if (nodes.size() == 1) {
			nodes.get(0).center.done = true;
			path.add(nodes.get(0));
			return true;
		}
        
        int num = nodes.size() * maxIterations;
        if (nodes.size() > 1) {
			// The start is the circle reaching lowest in y (smallest y - r), given a heading of 90
			// degrees.
			int originalIndex = findLowestIndex(nodes);

			Region currentNode = nodes.get(originalIndex);
            
            //最初のノードは90度に。
            currentNode.center.done = true;
            currentNode.radius = 90;
            // When the start node cannot choose an unblocked neighbour, the path holds only a copy
            // of it and the call succeeds.
            if (!currentNode.chooseNearestUnblocked(path)) {
                Region middle = new Region();
				Region.copyInto(currentNode, middle);
				path.add(middle);
                return true;
            }

			// The node reached by this arc records it as its incoming arc, so both ends share the
			// same arc object.
			currentNode.parent.secondArc = currentNode.firstArc;
            Region middle = new Region();
			Region.copyInto(currentNode, middle);
			path.add(middle);
			double nextRadius = Angles.normalizeDegrees(currentNode.firstArc.length + 180);

            // Each step moves to the parent, which was marked done on the original node in nodes,
            // and appends a snapshot copy. It fails when no unblocked neighbour exists or the path
            // outgrows nodes.size() * maxIterations.
            do {
				currentNode = currentNode.parent;
                currentNode.center.done = true;
                currentNode.radius = nextRadius;

                if (!currentNode.chooseNearestUnblocked(path)) {
					this.log += String.format("凹包取得に失敗しました。（外周との交差）\n");
                    return false;
                }

                currentNode.parent.secondArc = currentNode.firstArc;
				Region n = new Region();
				Region.copyInto(currentNode, n);
				path.add(n);
				nextRadius = Angles.normalizeDegrees(currentNode.firstArc.length + 180);
                
                if (num < path.size()) {
					this.log += String.format("凹包取得に失敗しました。（始点に戻れず上限値に達しました）\n");
					return false;
                }
            } while (!isClosingNode(currentNode));
        }

        if (!Geom.samePoint(path.get(0).circle.center, path.get(path.size() - 1).circle.center)) {
			this.log += String.format("凹包取得に失敗しました。（始点に戻っていません）\n");
            return false;
        }

        return true;
    }

    /**
     * For each consecutive triple, raises the ratio by 1 until the two connecting arcs stop
     * intersecting, or logs and gives up past 100. Example: with baseGap 1 the ratios tried are 1,
     * 2, 3 and so on. If expandRegion then yields a correction point, it is spliced in and the
     * same index is retried. Returns true on every path.
     */
    public boolean crossCheck(ArrayList<Region> path, ArrayList<Region> lhs) {
        double extra = baseGap;
        double distance = extra;
		
		ArcPathPlanner.ArcSegment extraArc = new ArcPathPlanner.ArcSegment();
		ArcPathPlanner.ArcSegment directArc = new ArcPathPlanner.ArcSegment();
		Region error1 = new Region();
        Region error2 = new Region();
        int num = path.size() * maxLoops;

        extra = baseGap;
        for (int i = 0; i < path.size() - 2; i++) {

            distance = baseGap - 1;
            ArcPathPlanner.ArcSegment arcL1, arcL2;
            do {
                distance += 1.0;
                // extra carries over from the previous triple, so the shared arc (i, i+1) keeps
                // the ratio that cleared it as the previous second arc.
                if (extra < distance) extra = distance;

                arcL1 = buildConnection(path.get(i), path.get(i + 1), path, extra);

                arcL2 = buildConnection(path.get(i + 1), path.get(i + 2), path, distance);

                if (100 < distance) {
                    this.log += String.format("凹包取得に失敗しました。（CheckCrossで交差が取れない）:(%d,%d)\n", i,i + 1);
                    break;
                }
            } while (intersects(arcL1, arcL2));

            boolean corrected = path.get(i).expandRegion(arcL1, path.get(i).circle.center, path.get(i + 1).circle.center, error1);
            if (corrected) {
                // error2 remembers the neighbour before which the last correction went; a
                // correction at that point again, or at the next node, is skipped, so the same
                // point is not reinserted endlessly.
                if (Geom.samePoint(path.get(i + 1).circle.center, error1.circle.center) ||
                    Geom.samePoint(error2.circle.center, error1.circle.center)) {
                    continue;
                }
                error2 = path.get(i + 1);
                insertNode(error1, path, i);
                if (num < path.size()) {
                    String error = String.format("凹包取得に失敗しました。（CheckCrossのInsert）:(%f,%f)\n",error1.circle.center.x,error1.circle.center.y);
                    log += error;
                    return true;
                }
				
				//arcL1～2をインサート後の同じルートで評価するために
				//現在のポイントを移動しない
				i--;
            }
            // Only the final triple checks its second arc, because every earlier second arc is
            // checked as the first arc of the next triple.
            if (i == path.size() - 3) {
                corrected = path.get(i + 1).expandRegion(arcL2, path.get(i + 1).circle.center, path.get(i + 2).circle.center, error1);
                if (corrected) {
                    if (Geom.samePoint(path.get(i + 2).circle.center, error1.circle.center) ||
                        Geom.samePoint(error2.circle.center, error1.circle.center)) {
                        continue;
                    }
                    error2 = path.get(i + 2);
                    insertNode(error1, path, i + 1);
                    
                   if (num < path.size()) {
                        String error = String.format("凹包取得に失敗しました。（CheckCrossのInsert）:(%f,%f)\n",error1.circle.center.x,error1.circle.center.y);
                       log += error;
                        return true;
                    }

                    //arcL1～2をインサート後の同じルートで評価するために
                    //現在のポイントを移動しない
                    i--;
            }
             }
            if (!corrected) {
                error2 = new Region();
            }
            extra = distance;
        }

        return true;
    }

    /**
     * Returns 0 for an empty node list instead of dividing by zero.
     */
    public double averageRadius() {
        if (nodes.size() == 0) {
            return 0;
        }

        double accum = 0;
        for (int i = 0; i < nodes.size(); i++) {
            accum += nodes.get(i).circle.radius;
        }

        return accum / nodes.size();
    }

    /**
     * Ties keep the first index; index 0 is returned for an empty list or when no value falls
     * below 100000.
     */
    public int findLowestIndex(ArrayList<Region> list) {
        int index = 0;
        double currentMin = 100000;
        for (int i = 0; i < list.size(); i++) {
            double temp = list.get(i).circle.center.y - list.get(i).circle.radius;
            if (currentMin > temp) {
                currentMin = temp;
                index = i;
            }
        }

        return index;
    }

    /**
     * For each consecutive pair, classifies their arcs' start–end segments. When code is 0 the
     * crossing point replaces the first segment's end, and the next region's start point is
     * skipped. Example: if pair (0,1) crosses, the output is A0, X01, then the point chosen for
     * pair (1,2). Region 0's start closes the outline.
     */
    public void collectPoints(ArrayList<Region> regions, ArrayList<SavablePoint> points) {
        int prevCode = 2;
        SavablePoint crosspoint = new SavablePoint();

        if (regions.size() == 0) return;

		for (int i = 0; i < regions.size() - 1; ++i) {
			SavablePoint A = regions.get(i).firstArc.startPoint;
			SavablePoint B = regions.get(i).firstArc.endPoint;
			SavablePoint S = regions.get(i + 1).firstArc.startPoint;
			SavablePoint T = regions.get(i + 1).firstArc.endPoint;

			int code = TangentSolver.classifyIntersection(A, B, S, T, crosspoint);
            if (prevCode != 0)
				points.add(new SavablePoint(regions.get(i).firstArc.startPoint));

            if (code == 0)
				points.add(new SavablePoint(crosspoint));
			else
				points.add(new SavablePoint(regions.get(i).firstArc.endPoint));

            prevCode = code;
        }
		points.add(new SavablePoint(regions.get(0).firstArc.startPoint));
	}

    //凹包ポリゴンを生成する。
    public void generate(ArrayList<Circle> list) {
		List<SavablePoint> invertPoints = null;
		ArrayList<Region> urd = null;
		double curStep, avgRadius;

        clearHistory();
		this.nodes.clear();
		this.log = "";

        if (list.size() == 0) {
            return;
        }
        
        initialize(list);

        // Each pass ends with at least the start node marked done, because tryCloseLoop sets done
        // before it can fail, so the loop always shrinks nodes.
        while (nodes.size() > 0) {
			curStep = this.stepFactor;
			
			//円の平均半径。
			avgRadius = averageRadius();
            
            long startTime = CommonUtils.nowFileTime();
            while (true) {
				this.path.clear();
                for (int i = 0; i < this.nodes.size(); i++) {
					// Edges are rebuilt at the current distance before the step grows, so the
					// first attempt uses stepFactor itself.
					this.nodes.get(i).buildEdges(this.nodes, avgRadius * curStep);
                }

                curStep += 0.2;
                if (curStep >= this.maxDistance) {
					String error = String.format("凹包取得に失敗しました。（最大距離を伸ばしても終了しませんでした）\n");
					this.log = "" + this.log + error;
					break;
				}

                if (tryCloseLoop()) {
					break;
				}
            }

            long spentTime = CommonUtils.nowFileTime() - startTime;
			TimeStamp dt = CommonUtils.fileTimeToDateParts(spentTime);
            String minutes = (int) dt.second + ":" + (int) dt.millisecond;

            // crossCheck runs even when closing the loop failed, on whatever partial path was
            // built.
            crossCheck(this.path, this.nodes);
            saveHistory(this.path);
            
            invertPoints = new ArrayList<>();
			urd = (ArrayList<Region>) this.path.clone();
			
			//内包nodesの点は輪郭ライン上に存在しないので、
			//内部点の判定のみのために輪郭ラインの補助的な点を集める。
			ArrayList<SavablePoint> contour = new ArrayList<>();
			collectPoints(this.path, contour);
            for (int i = 0; i < nodes.size(); i++) {
                // Only nodes not already on the loop are tested against the contour.
                if (!nodes.get(i).center.done && nodes.get(i).isInsidePolygon(nodes.get(i).circle.center, contour)) {
                    nodes.get(i).center.done = true;
                }
            }

            for (int i = nodes.size() - 1; i >= 0; i--) {
                if (nodes.get(i).center.done) nodes.remove(i);
            }
			
			// Clearing here lets the next pass start from an empty path.
			path.clear();
        }
    }

    /**
     * Each WeightedCircle shares the region's center point object instead of copying it, and its
     * weight stays 0.
     */
    public void saveHistory(ArrayList<Region> path) {
        ArrayList<Circle.WeightedCircle> points = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
			Circle.WeightedCircle c = new Circle.WeightedCircle();
			c.center = path.get(i).circle.center;
			c.radius = path.get(i).circle.radius;
			points.add(c);
        }
        history.add(points);
    }
}
