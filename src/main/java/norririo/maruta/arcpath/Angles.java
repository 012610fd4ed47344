/*
 * Folds a degree value into the 0..360 range by whole turns, using the tolerant comparisons in
 * Geom.
 */
package norririo.maruta.arcpath;

public class Angles
{
	// 지정한 각도를 0..360 범위로 정규화한다
	public static double normalizeDegrees(double deg)
	{
		while (true)
		{
			if (Geom.lessThanWithin(deg, 0.0d, 6.0d))
			{
				deg += 360.0d;
			
				if (Geom.atLeastWithin(deg, 360.0d, 6.0d))
				{
					// If adding a turn reaches the upper bound, the value snaps to exactly 0 and
					// the loop ends.
					deg = 0.0d;
					break;
				}
			}
			else
			{	
				if (Geom.atLeastWithin(deg, 360.0d, 6.0d))
				{
					deg -= 360.0d;
				
					if (Geom.lessThanWithin(deg, 0.0d, 6.0d))
					{
						deg = 0.0d;
						break;
					}
				}
				else
				{
					break;
				}
			}
		}
		
		return deg;
	}
}
