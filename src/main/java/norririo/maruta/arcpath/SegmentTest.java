/*
 * Reports whether a point lies on the closed segment between two others: it must fall inside their
 * span on both axes and be collinear, with the cross product of the offsets near zero.
 */
package norririo.maruta.arcpath;

import norririo.maruta.camera.model.SavablePoint;

public class SegmentTest{
	public static boolean isBetween(SavablePoint aPoint,SavablePoint bPoint,SavablePoint cPoint){
		boolean br=false;
		if(!(Geom.inRange(cPoint.x,aPoint.x,bPoint.x)||Geom.inRange(cPoint.x,bPoint.x,aPoint.x))){
			return((br));
		}
		if(!(Geom.inRange(cPoint.y,aPoint.y,bPoint.y)||Geom.inRange(cPoint.y,bPoint.y,aPoint.y))){
			return((br));
		}
		double s;
		s=(bPoint.y-aPoint.y)*(cPoint.x-aPoint.x);
		s=s-(cPoint.y-aPoint.y)*(bPoint.x-aPoint.x);
		if(Geom.notNearlyEqual(s,0)){
			return((br));
		}
		br=(true);
		return((br));
	}
}
