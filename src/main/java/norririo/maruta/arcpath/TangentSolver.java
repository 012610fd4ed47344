/*
 * Finds where lines, segments, circles and arcs meet, returning points through caller-supplied T1,
 * T2 or ret objects together with a count or code. intersectLines is the base solver for
 * classifyIntersection and classifyCrossing. collectTangentPoints either cuts a circle with a line
 * through findLineIntersections or samples an arc with ArcBuilder and tests each piece with
 * classifyCrossing, and filterTangentPoints trims that result to the segment. solveTangentPair and
 * placeTangentCircles intersect two circles and place the points with ArcPlacer.movePointOnCircle.
 * revFlag serves both as GeometryMath.segmentAngle's flag and as that placement's axis convention.
 */
package norririo.maruta.arcpath;

import norririo.maruta.base.primitiv.EndianDouble;
import norririo.maruta.camera.model.EndianInt;
import norririo.maruta.camera.model.SavablePoint;

public class TangentSolver{
	/**
	 * Parallel or degenerate lines return -1 and leave ret unchanged. Otherwise ret holds the
	 * crossing of the infinite lines, and the code tells which segments contain it: 0 both, 1 only
	 * p1-p2, 2 only p3-p4, 3 neither.
	 */
	public static int classifyIntersection(SavablePoint p1,SavablePoint p2,SavablePoint p3,SavablePoint p4,SavablePoint ret){
		int ret2=intersectLines(p1,p2,p3,p4,ret);
		if(ret2!=0){
			return(-1);
		}
		boolean[] between=new boolean[2];
		between[0]=SegmentTest.isBetween(p1,p2,ret);
		between[1]=SegmentTest.isBetween(p3,p4,ret);
		if(between[0]&&between[1]){
			return(0);
		}else if(between[0]){
			return(1);
		}else if(between[1]){
			return(2);
		}else{
			return(3);
		}
	}
	/**
	 * Returns at most two crossings between the range's curve and A-B. With a single crossing, T1
	 * and T2 both hold it; with none, they keep their old values. Nearly equal radii count as a
	 * full circle cut by the infinite line through A and B, which returns 2 even at a tangent,
	 * where the two points coincide.
	 */
	public static int collectTangentPoints(SavablePoint center,Ranges.RadiusRange radiusRange,double sep,SavablePoint A,SavablePoint B,SavablePoint T1,SavablePoint T2){
		int i;
		int ptNum=0;
		int ret=0;
		SavablePoint[] gp={new SavablePoint(),new SavablePoint()};
		SavablePoint[] points=new SavablePoint[720];
		for(i=((int)0);i<720;i++){
			points[i]=new SavablePoint();
		}
		EndianInt ptNum0;
		ptNum0=new EndianInt();
		if(Geom.nearlyEqual(radiusRange.minRadius,radiusRange.maxRadius)){
			if(!findLineIntersections(center,radiusRange,A,B,T1,T2)){
				return((ret));
			}
			ret=(2);
			return((ret));
		}
		// intersect each piece of the sampled arc with the segment
		ArcBuilder.buildArcPoints(points,ptNum0,center,radiusRange,sep);
		int i2;
		i2=(0);
		while(i2<ptNum0.getValue()){
			SavablePoint start=points[i2];
			i2++;
			// Each consecutive pair of samples forms one piece, and only code 0, a crossing inside
			// both that piece and A-B, counts. Writing into gp[ptNum] keeps a second hit from
			// overwriting the first.
			if(classifyCrossing(start,points[i2],A,B,gp[ptNum])!=0){
				continue;
			}
			if(ptNum==0){
				T1.x=T2.x=gp[0].x;
				T1.y=T2.y=gp[0].y;
			}else{
				T2.x=gp[1].x;
				T2.y=gp[1].y;
			}
			if(++ptNum>=2){
				break;
			}
		}
		ret=ptNum;
		return((ret));
	}
	/**
	 * Cuts the line through A and B with the curve around C and keeps each hit whose angle from C,
	 * taken relative to startAngle, does not exceed the arc's span. Kept hits fill T1 and then T2.
	 * With start 30 and end 120 the span is 90, so a hit at 100 degrees (offset 70) is kept and
	 * one at 150 (offset 120) is dropped.
	 */
	public static int countValidPoints(SavablePoint C,Ranges.RadiusRange radiusRange,Ranges.AngleRange angleRange,SavablePoint A,SavablePoint B,SavablePoint T1,SavablePoint T2,int revFlag){
		int i;
		SavablePoint[] T=new SavablePoint[2];
		T[0]=new SavablePoint();
		T[1]=new SavablePoint();
		int ptNum=0;
		int ret=0;
		if(!findLineIntersections(C,radiusRange,A,B,T[0],T[1])){
			return((ret));
		}
		double endAngle=Angles.normalizeDegrees(angleRange.endAngle-angleRange.startAngle);
		i=(0);
		while(i<2){
			double deg=GeometryMath.segmentAngle(C,T[i],revFlag);
			deg=Angles.normalizeDegrees(deg-angleRange.startAngle);
			if(endAngle<deg){
				i++;
				continue;
			}
			if(ptNum==0){
				T1.x=T[i].x;
				T1.y=T[i].y;
			}else{
				T2.x=T[i].x;
				T2.y=T[i].y;
			}
			++ptNum;
			i++;
		}
		ret=ptNum;
		return((ret));
	}
	/**
	 * Returns 0 when either range has differing radii, the centers coincide, the centers are
	 * farther apart than the sum of the radii, or the chord midpoint falls beyond the first
	 * circle. Otherwise it places two candidates and counts those lying within both arcs, and a
	 * sole survivor ends up in T1.
	 */
	public static int solveTangentPair(SavablePoint C1,Ranges.RadiusRange radiusRange1,Ranges.AngleRange angleRange1,SavablePoint C2,Ranges.RadiusRange radiusRange2,Ranges.AngleRange angleRange2,SavablePoint T1,SavablePoint T2,int revFlag){
		double r1,r2;
		double angle1,r;
		int ptNum=0;
		SavablePoint A=new SavablePoint();
		SavablePoint B=new SavablePoint();
		Ranges.RadiusRange radiusRange1Tmp=new Ranges.RadiusRange();
		Ranges.RadiusRange radiusRange2Tmp=new Ranges.RadiusRange();
		Ranges.AngleRange angleRange1Tmp=new Ranges.AngleRange();
		Ranges.AngleRange angleRange2Tmp=new Ranges.AngleRange();
		if(Geom.notNearlyEqual(radiusRange1.minRadius,radiusRange1.maxRadius)){
			return((ptNum));
		}
		if(Geom.notNearlyEqual(radiusRange2.minRadius,radiusRange2.maxRadius)){
			return((ptNum));
		}
		// Refusing coincident centers also keeps the later division by 2*r away from zero.
		if(Geom.samePoint(C1,C2)){
			return((ptNum));
		}
		A.x=C1.x;
		A.y=C1.y;
		B.x=C2.x;
		B.y=C2.y;
		radiusRange1Tmp.minRadius=radiusRange1.minRadius;
		radiusRange1Tmp.maxRadius=radiusRange1.maxRadius;
		radiusRange2Tmp.minRadius=radiusRange2.minRadius;
		radiusRange2Tmp.maxRadius=radiusRange2.maxRadius;
		angleRange1Tmp.endAngle=angleRange1.endAngle;
		angleRange1Tmp.startAngle=angleRange1.startAngle;
		angleRange2Tmp.endAngle=angleRange2.endAngle;
		angleRange2Tmp.startAngle=angleRange2.startAngle;
		// When the first circle is smaller, each matching pair of coordinates, radii and angles
		// passes through PairSorter with mode 0 before the math below.
		if(Geom.lessThan(radiusRange1Tmp.maxRadius,radiusRange2Tmp.maxRadius)){
			PairSorter.SortedPair xPair=new PairSorter.SortedPair(A.x,B.x,0);
			A.x=xPair.first();
			B.x=xPair.second();
			PairSorter.SortedPair yPair=new PairSorter.SortedPair(A.y,B.y,0);
			A.y=yPair.first();
			B.y=yPair.second();
			PairSorter.SortedPair minPair=new PairSorter.SortedPair(radiusRange1Tmp.minRadius,radiusRange2Tmp.minRadius,0);
			radiusRange1Tmp.minRadius=minPair.first();
			radiusRange2Tmp.minRadius=minPair.second();
			PairSorter.SortedPair maxPair=new PairSorter.SortedPair(radiusRange1Tmp.maxRadius,radiusRange2Tmp.maxRadius,0);
			radiusRange1Tmp.maxRadius=maxPair.first();
			radiusRange2Tmp.maxRadius=maxPair.second();
			PairSorter.SortedPair startPair=new PairSorter.SortedPair(angleRange1Tmp.startAngle,angleRange2Tmp.startAngle,0);
			angleRange1Tmp.startAngle=startPair.first();
			angleRange2Tmp.startAngle=startPair.second();
			PairSorter.SortedPair endPair=new PairSorter.SortedPair(angleRange1Tmp.endAngle,angleRange2Tmp.endAngle,0);
			angleRange1Tmp.endAngle=endPair.first();
			angleRange2Tmp.endAngle=endPair.second();
		}
		r=Geom.distance(A,B);
		if(Geom.greaterThan(r,radiusRange1Tmp.maxRadius+radiusRange2Tmp.maxRadius)){
			return((ptNum));
		}
		angle1=GeometryMath.segmentAngle(A,B,revFlag);
		angle1=Geom.toRadians(angle1);
		double d;
		// d is the distance from A along the center line to the chord midpoint, (r1² − r2²)/(2r) +
		// r/2, and h is the half-chord. For centers 8 apart with both radii 5, d = 0/16 + 4 = 4
		// and h = √(25 − 16) = 3.
		r1=Geom.square(radiusRange1Tmp.maxRadius);
		r2=Geom.square(radiusRange2Tmp.maxRadius);
		d=r1-r2;
		d=d/(2*r);
		d=d+r*0.5;
		double h;
		if(Geom.greaterThan(d,radiusRange1Tmp.maxRadius)){
			return((ptNum));
		}
		h=Math.sqrt(Geom.square(radiusRange1Tmp.maxRadius)-Geom.square(d));
		// A quarter turn in radians, wrapped below 2π, gives the direction square to the center
		// line; T2 uses the opposite turn.
		r=1.570796326794895;
		r=angle1+r;
		if(r>=6.28318530717958){
			r-=6.28318530717958;
		}
		ArcPlacer.movePointOnCircle(T1,A,d,angle1,false,revFlag);
		ArcPlacer.movePointOnCircle(T1,T1,h,r,false,revFlag);
		r=1.570796326794895;
		r=angle1-r;
		if(r<0){
			r+=6.28318530717958;
		}
		ArcPlacer.movePointOnCircle(T2,A,d,angle1,false,revFlag);
		ArcPlacer.movePointOnCircle(T2,T2,h,r,false,revFlag);
		// An offset from the start angle that exceeds the span puts a point off that arc, and each
		// point is checked against both centers.
		double len1=Angles.normalizeDegrees(angleRange1Tmp.endAngle-angleRange1Tmp.startAngle);
		double len2=Angles.normalizeDegrees(angleRange2Tmp.endAngle-angleRange2Tmp.startAngle);
		double ang3=Angles.normalizeDegrees(GeometryMath.segmentAngle(A,T1,revFlag)-angleRange1Tmp.startAngle);
		double ang4=Angles.normalizeDegrees(GeometryMath.segmentAngle(B,T1,revFlag)-angleRange2Tmp.startAngle);
		// a point outside either arc is dropped; T1 then takes T2
		if(!(len1<ang3)&&!(len2<ang4)){
			ptNum=(2);
		}else{
			ptNum=(1);
			T1.x=T2.x;
			T1.y=T2.y;
		}
		// If T1 is inside and T2 is outside, the result is 1 with T1 kept. If both are outside,
		// the result is 0.
		ang3=Angles.normalizeDegrees(GeometryMath.segmentAngle(A,T2,revFlag)-angleRange1Tmp.startAngle);
		ang4=Angles.normalizeDegrees(GeometryMath.segmentAngle(B,T2,revFlag)-angleRange2Tmp.startAngle);
		if(len1<ang3||len2<ang4){
			ptNum--;
		}
		return((ptNum));
	}
	/**
	 * Applies the same construction to plain radii with no angle limits. It returns true with both
	 * points placed, which are equal when the circles just touch, and false for coincident
	 * centers, centers farther apart than r1+r2, or a chord midpoint beyond r1.
	 */
	static  boolean  placeTangentCircles(SavablePoint C1,double r1,SavablePoint C2,double r2,SavablePoint T1,SavablePoint T2,int revFlag){
		boolean br=false;
		double d;
		double d2;
		double h;
		SavablePoint A=new SavablePoint();
		SavablePoint B=new SavablePoint();
		double theta;
		double angle1;
		double r;
		if(Geom.samePoint(C1,C2)){
			return((br));
		}
		A=(SavablePoint)PointCopier.copy(C1);
		B=(SavablePoint)PointCopier.copy(C2);
		if(Geom.lessThan(r1,r2)){
			EndianDouble aValue=new EndianDouble(A.x);
			EndianDouble bValue=new EndianDouble(A.y);
			EndianDouble cValue=new EndianDouble(B.x);
			EndianDouble dValue=new EndianDouble(B.y);
			EndianDouble eValue=new EndianDouble(r1);
			EndianDouble fValue=new EndianDouble(r2);
			PairSorter.sortPair(aValue,cValue,0);
			PairSorter.sortPair(bValue,dValue,0);
			PairSorter.sortPair(eValue,fValue,0);
			A.x=aValue.getValue();
			A.y=bValue.getValue();
			B.x=cValue.getValue();
			B.y=dValue.getValue();
			r1=eValue.getValue();
			r2=fValue.getValue();
		}
		d=Geom.distance(A,B);
		if(Geom.greaterThan(d,r1+r2)){
			return((br));
		}
		angle1=GeometryMath.segmentAngle(A,B,revFlag);
		angle1=Geom.toRadians(angle1);
		double r_1,r_2;
		r_1=Geom.square(r1);
		r_2=Geom.square(r2);
		d2=r_1-r_2;
		d2=d2/(2*d);
		d2=d2+d*0.5;
		if(Geom.greaterThan(d2,r1)){
			return((br));
		}
		h=Math.sqrt(Geom.square(r1)-Geom.square(d2));
		r=1.570796326794895;
		r=angle1+r;
		if(r>=6.28318530717958){
			r-=6.28318530717958;
		}
		ArcPlacer.movePointOnCircle(T1,A,d2,angle1,false,revFlag);
		ArcPlacer.movePointOnCircle(T1,T1,h,r,false,revFlag);
		theta=1.570796326794895;
		theta=angle1-theta;
		if(theta<0){
			theta+=6.28318530717958;
		}
		ArcPlacer.movePointOnCircle(T2,A,d2,angle1,false,revFlag);
		ArcPlacer.movePointOnCircle(T2,T2,h,theta,false,revFlag);
		br=(true);
		return((br));
	}
	// intersects the line through p1 and p2 with the ellipse around center whose semi-axes are the two radii
	public static  boolean  findLineIntersections(SavablePoint center,Ranges.RadiusRange radiusRange,SavablePoint p1,SavablePoint p2,SavablePoint T1,SavablePoint T2){
		int i;
		double delta;
		SavablePoint[] P=new SavablePoint[2];
		for(i=((int)0);i<2;i++){
			P[i]=new SavablePoint();
		}
		boolean tf=(false);
		if(Geom.nearlyEqual(radiusRange.minRadius,0)){
			return((tf));
		}
		if(Geom.nearlyEqual(radiusRange.maxRadius,0)){
			return((tf));
		}
		double a,b,c;
		double r1=Geom.square(radiusRange.minRadius);
		double r2=Geom.square(radiusRange.maxRadius);
		if(Geom.nearlyEqual(p1.x,p2.x)){
			a=r1*r2;
			a=a-r2*Geom.square(p1.x-center.x);
			b=-2*r1*center.y;
			c=Geom.square(center.y);
			c=c*r1-a;
			delta=Geom.square(b)-4*r1*c;
			if(Geom.lessThan(delta,0)){
				return((tf));
			}
			a=1/(2*r1);
			P[0].x=p1.x;
			P[0].y=a*(b*-1+Math.sqrt(delta));
			P[1].x=p2.x;
			P[1].y=a*(b*-1-Math.sqrt(delta));
		}else{
			double a2;
			// Substitutes y − cy = slope·x + shift into the ellipse. For a radius-5 circle at the
			// origin and y = 3: c = 225 − 625 = −400, delta = 40000, x = ±200/50 = ±4.
			double slope=(p2.y-p1.y)/(p2.x-p1.x);
			double shift=slope*-1*p1.x+p1.y-center.y;
			a2=Geom.square(slope)*r1+r2;
			b=center.x*r2*-2+shift*slope*r1*2;
			c=Geom.square(center.x)*r2+(Geom.square(shift)*r1-r1*r2);
			delta=Geom.square(b)-4*a2*c;
			if(Geom.lessThan(delta,0)){
				return((tf));
			}
			a=1/(a2*2);
			double negB=b*-1;
			P[0].x=(Math.sqrt(delta)+negB)*a;
			P[0].y=(P[0].x-p1.x)*slope+p1.y;
			P[1].x=(negB-Math.sqrt(delta))*a;
			P[1].y=slope*(P[1].x-p2.x)+p2.y;
		}
		T1.x=P[0].x;
		T1.y=P[0].y;
		T2.x=P[1].x;
		T2.y=P[1].y;
		tf=true;
		return((tf));
	}
	/**
	 * gVal is the determinant, and a near-zero value returns -1 without touching retPoint; every
	 * other case returns 0. For a(0,0)-b(2,2) and c(0,2)-d(2,0), gVal = −8 and the result is
	 * (1,1).
	 */
	public static int intersectLines(SavablePoint aPoint,SavablePoint bPoint,SavablePoint cPoint,SavablePoint dPoint,SavablePoint retPoint){
		double aVal=bPoint.y-aPoint.y;
		double bVal=dPoint.x-cPoint.x;
		double cVal=dPoint.y-cPoint.y;
		double dVal=bPoint.x-aPoint.x;
		double eVal=aVal*bVal;
		double fVal=cVal*dVal;
		double gVal=fVal-eVal;
		if(Geom.nearlyEqual(gVal,0)){
			return(-1);
		}
		double delta=1/gVal;
		retPoint.x=-(aPoint.x*eVal-cPoint.x*fVal+(cPoint.y-aPoint.y)*dVal*bVal)*delta;
		retPoint.y=delta*(fVal*aPoint.y-eVal*cPoint.y+(cPoint.x-aPoint.x)*aVal*cVal);
		// snap the result onto an end point it nearly coincides with
		if(Geom.samePoint(aPoint,retPoint)){
			retPoint.x=aPoint.x;
			retPoint.y=aPoint.y;
		}else if(Geom.samePoint(bPoint,retPoint)){
			retPoint.x=bPoint.x;
			retPoint.y=bPoint.y;
		}else if(Geom.samePoint(cPoint,retPoint)){
			retPoint.x=cPoint.x;
			retPoint.y=cPoint.y;
		}else if(Geom.samePoint(dPoint,retPoint)){
			retPoint.x=dPoint.x;
			retPoint.y=dPoint.y;
		}else{
			return(0);
		}
		return(0);
	}
	/**
	 * Keeps only the crossings that lie on the closed segment p1-p2, which matters for the
	 * full-circle case that cuts the infinite line. T2 is checked first so that, if T1 then fails,
	 * T1 can take T2's value.
	 */
	public static int filterTangentPoints(SavablePoint center,Ranges.RadiusRange radiusRange,double sep,SavablePoint p1,SavablePoint p2,SavablePoint T1,SavablePoint T2){
		int validPtNum;
		validPtNum=collectTangentPoints(center,radiusRange,sep,p1,p2,T1,T2);
		if(validPtNum==2){
			if(!SegmentTest.isBetween(p1,p2,T2)){
				validPtNum-=1;
			}
		}
		if(validPtNum>=1){
			if(!SegmentTest.isBetween(p1,p2,T1)){
				T1.x=T2.x;
				T1.y=T2.y;
				validPtNum-=1;
			}
		}
		return((validPtNum));
	}
	// 0: crossing on both segments, -1: on neither (or boxes apart), -2: only on the first, -3: only on the second, -4: parallel
	public static int classifyCrossing(SavablePoint aPoint,SavablePoint bPoint,SavablePoint cPoint,SavablePoint dPoint,SavablePoint retPoint){
		SavablePoint[] p=new SavablePoint[4];
		p[0]=new SavablePoint();
		p[1]=new SavablePoint();
		p[2]=new SavablePoint();
		p[3]=new SavablePoint();
		int ret=1;
		p[0].x=aPoint.x;
		p[0].y=aPoint.y;
		p[1].x=bPoint.x;
		p[1].y=bPoint.y;
		p[2].x=cPoint.x;
		p[2].y=cPoint.y;
		p[3].x=dPoint.x;
		p[3].y=dPoint.y;
		PairSorter.SortedPair x1Pair=new PairSorter.SortedPair(p[0].x,p[1].x,1);
		p[0].x=x1Pair.first();
		p[1].x=x1Pair.second();
		PairSorter.SortedPair y1Pair=new PairSorter.SortedPair(p[0].y,p[1].y,1);
		p[0].y=y1Pair.first();
		p[1].y=y1Pair.second();
		PairSorter.SortedPair x2Pair=new PairSorter.SortedPair(p[2].x,p[3].x,1);
		p[2].x=x2Pair.first();
		p[3].x=x2Pair.second();
		PairSorter.SortedPair y2Pair=new PairSorter.SortedPair(p[2].y,p[3].y,1);
		p[2].y=y2Pair.first();
		p[3].y=y2Pair.second();
		if(Geom.greaterThan(p[0].x,p[3].x)){
			return(-1);
		}
		if(Geom.greaterThan(p[2].x,p[1].x)){
			return(-1);
		}
		if(Geom.greaterThan(p[0].y,p[3].y)){
			return(-1);
		}
		if(Geom.greaterThan(p[2].y,p[1].y)){
			return(-1);
		}
		int loc2;
		loc2=intersectLines(aPoint,bPoint,cPoint,dPoint,retPoint);
		if(loc2!=0){
			return(-4);
		}
		// A product of offsets at or below zero puts the crossing between the end points on that
		// axis: x = 1 between 0 and 2 gives −1. ret is cleared when the crossing lies inside the
		// first segment and gains 0x10 when it lies outside the second.
		if(!Geom.greaterThan((retPoint.x-aPoint.x)*(retPoint.x-bPoint.x),0.0)&&!Geom.greaterThan((retPoint.y-aPoint.y)*(retPoint.y-bPoint.y),0.0)){
			ret=0;
		}
		if(Geom.greaterThan((retPoint.x-cPoint.x)*(retPoint.x-dPoint.x),0.0)||Geom.greaterThan((retPoint.y-cPoint.y)*(retPoint.y-dPoint.y),0.0)){
			ret|=0x10;
		}
		if(ret==0x00){
			return(0);
		}else if(ret==(0x1|0x10)){
			return(-1);
		}else if(ret==0x10){
			return(-2);
		}else{
			return(-3);
		}
	}
}
