package norririo.maruta.arcpath;

import java.io.Serializable;

import norririo.maruta.camera.model.SavablePoint;

/**
 * One arc. This class is used internally to place/connect arcs.
 */
public class Arc implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public Circle leftCircle = new Circle();
	public Circle rightCircle = new Circle();

    public SavablePoint startPoint = new SavablePoint();
    public SavablePoint endPoint = new SavablePoint();
    public double halfChord;
    public double length;

    /**
     * Zero end points mark an arc as unset, which the Region chooser methods test for.
     */
    public Arc() {
		startPoint.x = 0.0;
        startPoint.y = 0.0;
        endPoint.x = 0.0;
        endPoint.y = 0.0;
        halfChord = 0.0;
	}
    
    /**
     * This stores the start-to-end direction from segmentAngle, not a distance.
     */
    public void updateLength() {
		this.length = GeometryMath.segmentAngle(startPoint, endPoint, 2);
	}

	//
	// Return true if segment p-q is classified as 0 against the segment from startPoint to endPoint
	//
	public boolean crosses(SavablePoint p, SavablePoint q) {
		SavablePoint out = new SavablePoint();
		return TangentSolver.classifyIntersection(p,q,startPoint,endPoint,out) == 0;
	}
};
