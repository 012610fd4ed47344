package norririo.maruta.arcpath;

import norririo.maruta.camera.model.EndianInt;
import norririo.maruta.camera.model.SavablePoint;

public class ArcBuilder
{
	/**
	 * arcPoints must already hold allocated points; they are overwritten in place, and the number
	 * kept goes to numArcPoints.
	 */
	public static void buildArcPoints(SavablePoint[] arcPoints, EndianInt numArcPoints,
									  SavablePoint center, Ranges.RadiusRange radius, double rotation)
	{
		SavablePoint Center = new SavablePoint();
		SavablePoint Temp = new SavablePoint();
		
		Center.x = center.x;
		Center.y = center.y;
		double rot = Geom.degToRad(rotation);
		
		int nLimit = 0;
		boolean bCut = false;
		// With no rotation, 180 half-degree steps cover 0 to 89.5 degrees, a quarter mirrored into
		// four. Otherwise 360 steps cover 0 to 179.5 degrees, a half reflected through the center.
		if(Geom.nearlyEqual(rotation, 0))
		{
			nLimit = 180;
		}
		else
		{
			nLimit = 360;
			bCut = true;
		}
		
		double angle = 0.0d;
		// 0.5도 간격으로 궤적을 구한다
		int nAnchor = 0;
		for (int i = 0; i < nLimit; ++i)
		{
			double angleRad = Geom.degToRad(angle);
		
			// 두 반경을 사용하여 타원 위의 점을 만들고
			Temp.x = Center.x + radius.minRadius * Math.cos(angleRad);
			Temp.y = Center.y + radius.maxRadius * Math.sin(angleRad);
		
			// 중심을 기준으로 회전시킨다
			ArcPlacer.rotatePoint(Temp, rot, Center, false, 2);
		
			arcPoints[nAnchor].x = Temp.x;
			arcPoints[nAnchor].y = Temp.y;
			
			// 직전 점에서 1보다 많이 떨어진 경우에만 점을 남긴다
			if(i > 0)
			{
				double d1 =	Math.abs(arcPoints[nAnchor].x - arcPoints[nAnchor - 1].x);
				double d2 = Math.abs(arcPoints[nAnchor].y - arcPoints[nAnchor - 1].y);
				if(d1 > 1.0d || d2 > 1.0d)
					nAnchor++;
			}
			else
				nAnchor++;
			angle += 0.5d;
		}
		
		if(bCut) // 회전이 있는 경우
		{
			// 중심 대칭
			int nLast = nAnchor - 1;
			// The reflection copies indices 1 to nAnchor-2, leaving out both ends of the half arc.
			for (int i = 1; i < nLast; ++i)
			{
				arcPoints[nAnchor].x = Center.x - (arcPoints[i].x - Center.x);
				arcPoints[nAnchor].y = Center.y - (arcPoints[i].y - Center.y);
				nAnchor++;
			}
		}
		else // 회전이 없는 경우
		{
			// 구한 원호에 대해 y축 대칭, 중심 대칭, x축 대칭을 시킨다.
			int nStart = nAnchor - 2;
			int i = nStart;
			int j = nAnchor;
			// Mirroring runs from nAnchor-2 down to 1, skipping both ends of the quarter arc.
			for (; i > 0; --i)
			{
				// y축 대칭
				arcPoints[j].x = Center.x - (arcPoints[i].x - Center.x);
				arcPoints[j].y = arcPoints[i].y;
				j++;
			}
		
			for (i = 0; i < nAnchor; ++i)
			{	
				// 중심 대칭
				arcPoints[j].x = Center.x - (arcPoints[i].x - Center.x);
				arcPoints[j].y = Center.y - (arcPoints[i].y - Center.y);
				j++;
			}
			
			nAnchor = j;
			
			// x축 대칭
			for (i = nStart; i > 0; --i)
			{
				arcPoints[nAnchor].x = arcPoints[i].x;
				arcPoints[nAnchor].y = Center.y - (arcPoints[i].y - Center.y);
				nAnchor++;
			}
		}
		
		numArcPoints.setValue(nAnchor);
		// Repeats the first point after the last counted one to close the ring, only while nAnchor
		// is under 720.
		if(nAnchor < 720)
		{
			arcPoints[nAnchor].x = arcPoints[0].x;
			arcPoints[nAnchor].y = arcPoints[0].y;
		}
	}
}
