package norririo.maruta.arcpath;

import java.util.ArrayList;

import norririo.maruta.camera.model.SavablePoint;

/**
 * A circular region linked with other regions by junctions.
 */
public class Region extends Circle.CircleState {

	/**
	 * This is a CircleState, separate from circle.center.
	 */
	public Circle.CircleState center = null;
	
    /**
     * chooseNearestEdge and chooseNearestUnblocked use this as the reference heading in degrees
     * that is subtracted before normalizing.
     */
    public double radius;
    
	// Junctions to the other regions
	public ArrayList<Junction> edges = new ArrayList<Junction>();
    
	public Arc firstArc = new Arc();
    
	public Arc secondArc = new Arc();
    
	public Region parent = null;

	/**
	 * Return a copy of the given region.
	 */
	public static Region copy(Region src){
		Region ret = new Region();
		copyInto(src, ret);
		
		return ret;
	}
	
	/**
	 * Copy src to dst.
	 */
	public static void copyInto(Region src, Region dst)  {
		// dst.circle must already exist, because only its fields are written. edges, center and
		// parent are assigned by reference, so dst shares them with src.
		dst.done = src.done;
		dst.circle.center.x = src.circle.center.x;
		dst.circle.center.y = src.circle.center.y;
		dst.circle.radius = src.circle.radius;
		dst.center = src.center;
		dst.radius = src.radius;
		dst.edges = src.edges;
		dst.firstArc = (Arc)PointCopier.copy(src.firstArc);
		dst.secondArc = (Arc)PointCopier.copy(src.secondArc);
		dst.parent = src.parent;
	}
	
	/**
	 * This method provides the circle-circle relation and valid junctions. 
	 * It doesn't provide links of regions made by junction, only provides relationship.
	 */
	public void buildEdges(ArrayList<Region> Regions, double marginLimit){
		// The list is rebuilt on every call. Any region centred on this one, including this region
		// itself, is skipped, so Regions may contain this.
		edges.clear();
		for(int i = 0; i < Regions.size(); i++){
			if(Geom.samePoint(this.circle.center, Regions.get(i).circle.center)){
			}
			else{
				Junction edge = new Junction();
				edge.circle = this.circle;
				edge.circle2 = (Circle)PointCopier.copy(Regions.get(i).circle);
				edge.neighbor = Regions.get(i);
				// Negative when the circles overlap. For centres 10 apart with radii 4 and 3, gap
				// is 3, and the edge is reachable when marginLimit is at least 3.
				edge.gap = Geom.distance(this.circle.center,edge.circle2.center)-(this.circle.radius+edge.circle2.radius);
				if(edge.gap <= marginLimit){
					edge.reachable = true;
				}
				// Unreachable edges are still listed, but their arcs keep the default zero points.
				if(edge.reachable == true){
					edge.computeArcs();
				}
				edges.add(edge);
			}
		}
	}

	/**
	 * Select a edge and decide parent.
	 */
	public boolean chooseNearestEdge(){
		// Any normalized difference below 360 replaces this starting value.
		double minAngle = 360.0;
		boolean initialized = false;
		for(int i = 0; i < this.edges.size(); i++){
			if(this.edges.get(i).reachable != true){
				continue;
			}

			double angleDiff;
			
			// Start from the end of the second arc, or from the center if it is not set yet.
			SavablePoint a = (SavablePoint)PointCopier.copy((this.secondArc.endPoint.x == 0.0) && (this.secondArc.endPoint.y == 0.0) ?
					this.circle.center : this.secondArc.endPoint);
			SavablePoint b = this.edges.get(i).pickArc(this.radius, a).endPoint;
			angleDiff = GeometryMath.segmentAngle(a, b, 2);
			angleDiff = Angles.normalizeDegrees(angleDiff-this.radius);
			if(angleDiff < minAngle){
				minAngle = angleDiff;
				this.parent = this.edges.get(i).neighbor;
				// firstArc refers to the junction's own Arc object, so changes to one show in the
				// other.
				this.firstArc = this.edges.get(i).pickArc(this.radius, a);
				initialized = true;
			}
		}
		// When there is no reachable edge the result is false, and parent and firstArc are left
		// unchanged.
		return initialized;
	}

	/**
	 * Choose a region which has minimal angle difference from the previous edge and is not blocked. 
	 */
	public boolean chooseNearestUnblocked(ArrayList<Region> Regions){
		double minAngle = 360.0;
		boolean initialized = false;
		for(int i = 0; i < this.edges.size(); i++){
			if(this.edges.get(i).reachable != true){
				continue;
			}
			double angleDiff;
			// Start from the end of the second arc, or from the center if it is not set yet.
			SavablePoint a = (SavablePoint)PointCopier.copy((this.secondArc.endPoint.x == 0.0) && (this.secondArc.endPoint.y == 0.0) ?
					this.circle.center : this.secondArc.endPoint);
			SavablePoint b = this.edges.get(i).pickArc(this.radius, a).endPoint;

			angleDiff = GeometryMath.segmentAngle(a,b, 2);
			angleDiff = Angles.normalizeDegrees(angleDiff-this.radius);
			if(angleDiff < minAngle){
				// The blocking test runs only for a candidate that would improve the result, so
				// blocked edges never lower minAngle.
				if(isBlocked(a,b, Regions) != true){
					minAngle = angleDiff;
					this.parent = this.edges.get(i).neighbor;
					this.firstArc = this.edges.get(i).pickArc(this.radius, a);
					initialized = true;
				}
			}
		}
		return initialized;
	}
	
	/**
	 * Check if p is inside of the polygon given by vo (even-odd rule). 
	 *
	 * @param p point to test
	 * @param vo closed polygon, the first point repeated at the end.
	 * @return true if p is inside of vo.
	 */
	public boolean isInsidePolygon(SavablePoint p, ArrayList<SavablePoint> vo)
	{
		int counter = 0;

		// Half-open y tests count a vertex on the ray once. They also ensure the two y values
		// differ, so the division below is never by zero.
		for(int i = 0; i < vo.size() - 1; i++) {
			if ( ((vo.get(i).y <= p.y) && (vo.get(i + 1).y >  p.y)) ||
					((vo.get(i).y >  p.y) && (vo.get(i + 1).y <= p.y)) ){
				double vt = (p.y - vo.get(i).y) / (vo.get(i + 1).y - vo.get(i).y);
				if (p.x < vo.get(i).x + vt * (vo.get(i + 1).x - vo.get(i).x)) {
					counter++;
				}
			}
		}
		return (counter & 1) != 0;
	}
	
	/**
	 * Test segment p-q against the segment from the second arc's end point to the first arc's start point.
	 */
	public boolean canSee(SavablePoint p, SavablePoint q){
		SavablePoint out = new SavablePoint();
		return TangentSolver.classifyIntersection(p,q,this.secondArc.endPoint,this.firstArc.startPoint,out) == 0;
	}
	
	/**
	 * Test segment a-b against the first arcs of the given regions; the result of the last one tested is returned.
	 */
	public boolean isBlocked(SavablePoint a, SavablePoint b, ArrayList<Region> Regions){
		// Entries 0 and the last are never tested. With exactly three regions only index 1
		// decides.
		if(Regions.size()<3){
			return false;
		}
		boolean flag = Regions.get(1).firstArc.crosses(a, b);
		
		for (int i = 2; i < Regions.size()-1; i++) {
			Regions.get(i).canSee(a, b);
			flag = Regions.get(i).firstArc.crosses(a, b);
		}
		return flag;
	}
	
	/**
	 * Copy the edge whose neighbor center is p to void_region.
	 *
	 * @return true if void_region is copied successfully.
	 */
	public boolean copyEdgeAt(SavablePoint p, Junction void_region){
		boolean result = false;
		for(int i = 0; i < edges.size(); i++){
			// The loop does not stop at a match, so the last matching edge is the one copied.
			if(Geom.samePoint(p,edges.get(i).circle2.center)){
				void_region.circle.center.x = edges.get(i).circle.center.x;
				void_region.circle.center.y = edges.get(i).circle.center.y;
				// The radius receives the gap, not the neighbour's radius.
				void_region.circle.radius = edges.get(i).gap;
				void_region.neighbor = edges.get(i).neighbor;
				void_region.circle2 = (Circle)PointCopier.copy(edges.get(i).circle2);
				void_region.leftArc = (Arc)PointCopier.copy(edges.get(i).leftArc);
				void_region.rightArc = (Arc)PointCopier.copy(edges.get(i).rightArc);
				void_region.gap    = edges.get(i).gap;
				void_region.reachable = edges.get(i).reachable;
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * Collect the edges that meet the given arc segment and decide parent.
	 */
	public boolean expandRegion(ArcPathPlanner.ArcSegment seg, SavablePoint startP, SavablePoint endP,Region void_region){
		boolean result = false;  
		SavablePoint bp1 = seg.center;

		Ranges.RadiusRange arg1;
		Ranges.RadiusRange arg2 = new Ranges.RadiusRange();
		Ranges.AngleRange arg3 = new Ranges.AngleRange();
		Ranges.AngleRange arg4 = new Ranges.AngleRange();

		arg1 = new Ranges.RadiusRange();
		arg1.minRadius = seg.radius;
		arg1.maxRadius = seg.radius;

		// The segment's own circle, limited to the angular span from its start to its end. arg4
		// below spans the whole neighbour circle.
		arg3.startAngle = GeometryMath.segmentAngle(bp1,seg.start,0);
		arg3.endAngle   = GeometryMath.segmentAngle(bp1,seg.end,0);
		arg4.startAngle = 0.0;
		arg4.endAngle   = 359.99999;

		ArrayList<Junction> allEdges = this.edges;
		this.edges = new ArrayList<Junction>();

		SavablePoint rp1 = new SavablePoint();
		SavablePoint rp2 = new SavablePoint();

		for(int i = 0; i < allEdges.size(); i++){
			SavablePoint bp2 = allEdges.get(i).circle2.center;
			// Neighbours centred on the path's start or end are excluded.
			if(Geom.samePoint(startP,bp2) || Geom.samePoint(endP,bp2)){
				continue;
			}
			arg2.minRadius = allEdges.get(i).circle2.radius;
			arg2.maxRadius = allEdges.get(i).circle2.radius;
			if (TangentSolver.solveTangentPair(bp1,arg1,arg3,bp2,arg2,arg4,rp1,rp2,0) > 0) {
				this.edges.add(allEdges.get(i));
				result = true;
			}
		}
		if(result == true){
			if(!this.chooseNearestEdge()){
				return false;
			}
			Region void_region2 = this.parent;
		}
		return result;
	}


	/**
	 *  Split the region divided from this region by vheck. Return true if success.
	 *  
	 * @return true if the splitting is successfully done, otherwise false.
	 */
	public boolean splitRegion(Region vheck, Region void_region){
		// Touching or overlapping circles give a non-positive gap. The method then returns false
		// and leaves void_region unchanged.
		double dist = Geom.distance(this.circle.center,vheck.circle.center) - (this.circle.radius+vheck.circle.radius);
		boolean result = false;
		if(dist <= 0.0){
			return false;
		}

		Ranges.RadiusRange arg1 = new Ranges.RadiusRange();
		Ranges.RadiusRange arg2 = new Ranges.RadiusRange();

		SavablePoint rp1 = new SavablePoint();
		SavablePoint rp2 = new SavablePoint();
		new SavablePoint();

		arg1.minRadius = this.circle.radius;
		arg1.maxRadius = this.circle.radius;
		TangentSolver.filterTangentPoints(this.circle.center,arg1,360.0,this.circle.center,vheck.circle.center,rp1,rp2);

		double dist1 = Geom.squaredDistance(vheck.circle.center,rp1);
		double dist2 = Geom.squaredDistance(vheck.circle.center,rp2);
		int search_direction;
		if(dist1 < dist2){
			search_direction = -1;
		}
		else if(dist1 == dist2){
			search_direction = 0;
		}
		else {
			search_direction = 1;
		}

		arg1.minRadius = vheck.circle.radius;
		arg1.maxRadius = vheck.circle.radius;
		TangentSolver.filterTangentPoints(vheck.circle.center,arg1,360.0,this.circle.center,vheck.circle.center,rp1,rp2);

		dist1 = Geom.squaredDistance(this.circle.center,rp1);
		dist2 = Geom.squaredDistance(this.circle.center,rp2);

		// 2つの円の縁の間の中点　*1
		double px,py;
		SavablePoint en;
		// Midpoint across the gap between the facing edges. This at (0,0) with r=2 and vheck at
		// (10,0) with r=3 gives px=(2+7)/2=4.5. Only x uses the radii, so py is the centre
		// midpoint.
		if(this.circle.center.x < vheck.circle.center.x){
			px = (this.circle.center.x + this.circle.radius + vheck.circle.center.x - vheck.circle.radius) / 2.0;
		}
		else {
			px = (this.circle.center.x - this.circle.radius + vheck.circle.center.x + vheck.circle.radius) / 2.0;
		}
		py = (this.circle.center.y + vheck.circle.center.y) / 2.0;
		en = new SavablePoint();
		en.x = px;
		en.y = py;

		// 2つの円の中心とfirstArcの端点で囲まれた多角形
		ArrayList<SavablePoint> vo = new ArrayList<SavablePoint>();
		vo.add(this.circle.center);
		vo.add(vheck.circle.center);
		vo.add(this.firstArc.endPoint);
		vo.add(this.firstArc.startPoint);
		// The first point is repeated because isInsidePolygon expects a closed ring.
		vo.add(this.circle.center);

		// 有効なedgeを新しい領域に移し替える
		Region void_region2 = new Region();
		Region.copyInto(this,void_region2);
		void_region2.edges = new ArrayList<Junction>();
		boolean found;
		// Half the gap, so for a 5-wide gap the circle round en has radius 2.5. It must be taken
		// before the loop, because dist is overwritten inside it.
		double range = dist/2.0;

		for(int i = 0; i < this.edges.size(); i++){
			found = false;
			if(Geom.samePoint(vheck.circle.center,this.edges.get(i).circle2.center)){
				continue;
			}
			arg1.minRadius = this.edges.get(i).circle2.radius;
			arg1.maxRadius = this.edges.get(i).circle2.radius;
			arg2.minRadius = range;
			arg2.maxRadius = range;
			Ranges.AngleRange arg3 = new Ranges.AngleRange();
			arg3.startAngle = 0.0;
			arg3.endAngle   = 359.999999;
			// arg3 serves as the full-circle range for both circles.
			if (TangentSolver.solveTangentPair(this.edges.get(i).circle2.center,arg1,arg3,en,arg2,arg3,rp1,rp2, 0) > 0) {
				found = true;
			}
			// *1でとった点を確認
			dist = Geom.distance(en,this.edges.get(i).circle2.center);
			if(dist < range){
				found = true;
			}
			// 多角形voの中にあるか
			if(this.isInsidePolygon(this.edges.get(i).circle2.center,vo) == true){
				found = true;
			}
			// Any one of the three tests is enough. Edges are moved whether or not they are
			// reachable.
			if(found){
				void_region2.edges.add(this.edges.get(i));
				result = true;
			}
		}
		if(result == true){
			found = void_region2.chooseNearestEdge();
			// The result of chooseNearestEdge is not checked. parent was copied from this region
			// by copyInto, so it is what gets copied when no reachable edge is chosen.
			if(void_region2.parent == null){
				return false;
			}
			Region.copyInto(void_region2.parent, void_region);
		}
		return result;
	}
};
