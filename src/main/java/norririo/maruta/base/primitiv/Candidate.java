/*
 * Holds a distance, an index, a score and the side the index refers to; distance and score start
 * at Double.MAX_VALUE and index at -1 until set.
 */
package norririo.maruta.base.primitiv;

public class Candidate
{
	private double distance = Double.MAX_VALUE;
	private int    index = -1;

	private double score = Double.MAX_VALUE;

	/**
	 * The side whose circle list index points into.
	 */
	private int side = 0;

	public Candidate()
	{
	}

	/**
	 * Score stays at Double.MAX_VALUE and side at 0.
	 */
	public Candidate(double d, int i)
	{
		distance = d;
		index    = i;
	}

	public double getDistance(){ return distance;  }
	public void   setDistance(double d){ distance = d; }
	public void   setIndex(int i){ index =i; }
	public int    getIndex(){ return index; }
	public void   setScore(double s) { score = s; }
	public double getScore() { return score; }
	public void   setSide(int s) { side = s; }
	public int    getSide() { return side; }

}
