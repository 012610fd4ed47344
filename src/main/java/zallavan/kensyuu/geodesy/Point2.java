package zallavan.kensyuu.geodesy;

public class Point2 
{
	@Override
	public boolean equals(Object object) {
		if(object == this) return true;
	    if(!(object instanceof Point2)) return false;
	    
	    Point2 o = (Point2)object;

	    double dx = Math.abs(this.x - o.x);
	    double dy = Math.abs(this.y - o.y);

	    if(dx < 0.000001 && dy < 0.000001) {
	    	return true;
	    }
	    
	    return false;
	}

	@Override
	public int hashCode() {
	    // equals compares with a tolerance, so every point must share one hash code
	    return 0;
	}

	public Point2(double x, double y)
	{
	    this.x = x;
	    this.y = y;
	}

	private double x;
	private double y;
}
