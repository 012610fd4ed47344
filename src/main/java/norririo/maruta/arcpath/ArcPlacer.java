/*
 * Moves a point in place, either turning it about a pivot or setting it at an angle on a circle.
 * ckarg picks one of four axis conventions, and any other value leaves the point unchanged.
 */
package norririo.maruta.arcpath;

import norririo.maruta.camera.model.SavablePoint;

public class ArcPlacer{
	/**
	 * Rotates the offset from the pivot and writes the result back into pt, returning early for a
	 * near-zero angle. With ckarg 0 at 90 degrees, (1,0) about the origin becomes (0,1), while
	 * ckarg 1 turns it to (0,-1).
	 */
	public static void rotatePoint(SavablePoint pt,double radian,SavablePoint pivot,boolean isDegree,int ckarg){
		double ang=radian;
		if(Geom.nearlyEqual(ang,0.0)){
			return;
		}
		if(isDegree){
			ang=Geom.toRadians(ang);
		}
		SavablePoint v=new SavablePoint();
		if(ckarg==0){
			v.x=pt.x-pivot.x;
			v.y=pt.y-pivot.y;
			pt.x=pivot.x+v.x*Math.cos(ang)-v.y*Math.sin(ang);
			pt.y=pivot.y+v.y*Math.cos(ang)+v.x*Math.sin(ang);
		}else if(ckarg==1){
			v.x=pt.x-pivot.x;
			v.y=pt.y-pivot.y;
			pt.x=pivot.x+v.x*Math.cos(ang)+v.y*Math.sin(ang);
			pt.y=pivot.y+v.y*Math.cos(ang)-v.x*Math.sin(ang);
		}else if(ckarg==2){
			v.x=pt.x-pivot.x;
			v.y=pivot.y-pt.y;
			pt.x=pivot.x+v.x*Math.cos(ang)-v.y*Math.sin(ang);
			pt.y=pivot.y-v.y*Math.cos(ang)-v.x*Math.sin(ang);
		}else if(ckarg==3){
			v.x=pivot.x-pt.x;
			v.y=pt.y-pivot.y;
			pt.x=pivot.x-v.x*Math.cos(ang)-v.y*Math.sin(ang);
			pt.y=pivot.y+v.y*Math.cos(ang)-v.x*Math.sin(ang);
		}
	}
	/**
	 * pt and c may be the same object, because x is written before y is computed from c.y.
	 */
	public static void movePointOnCircle(SavablePoint pt,SavablePoint c,double r,double t,boolean deg,int ckarg){
		if(deg){
			t=Geom.toRadians(t);
		}
		if(ckarg==0){
			pt.x=c.x+r*Math.cos(t);
			pt.y=c.y+r*Math.sin(t);
		}else if(ckarg==1){
			pt.x=c.x+r*Math.sin(t);
			pt.y=c.y+r*Math.cos(t);
		}else if(ckarg==2){
			pt.x=c.x+r*Math.cos(t);
			pt.y=c.y-r*Math.sin(t);
		}else if(ckarg==3){
			pt.x=c.x-r*Math.sin(t);
			pt.y=c.y+r*Math.cos(t);
		}
	}
}
