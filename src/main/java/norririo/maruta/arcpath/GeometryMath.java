/*
 * Decimal-aware arithmetic and the geometry built on it. addPrecise and subtractPrecise trim
 * binary rounding noise from sums and differences, and roundTo rounds at a decimal place.
 * polygonArea feeds a shoelace sum, split into high and low digit parts, through these helpers.
 * segmentAngle turns a point pair into a direction in degrees via Angles.normalizeDegrees. All
 * methods are static and keep no state.
 */
package norririo.maruta.arcpath;

import java.util.ArrayList;

import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.camera.util.GeoUtil;

public class GeometryMath
{
	/**
	 * The YX kinds swap which coordinate difference serves as x. The REVERSED kinds negate the
	 * second difference.
	 */
	public static final int EDGE_XY			= 0x00;
	public static final int EDGE_YX			= 0x01;
	public static final int EDGE_XY_REVERSED	= 0x02;
	public static final int EDGE_YX_REVERSED	= 0x03;
	
	
	/**
	 * Returns a - b. When cancellation can occur, it adds an error bound and truncates to about 15
	 * significant decimals, so 0.3 - 0.1 gives 0.2 rather than 0.19999999999999998.
	 */
	public static double subtractPrecise(double a, double b)
	{
		// 일단 빼고, 큰 값을 구한다
		double result = a - b;
		int sign = (result < 0) ? -1 : 1;
		result = Math.max(Math.abs(a), Math.abs(b));
		
		// 자릿수 보정을 하지 않는 경우
		if (Math.abs(a - b) > result || result == 0.0d)
			return a - b;
		
		// Picks how many decimals leave about 15 significant digits: a larger magnitude of 123
		// ends at 12, 0.05 ends at 16, and 1e15 or more stops at 0.
		int nPowOfTen = 0;
		if(result < 1)
		{
			nPowOfTen = 14;
			do{
				++nPowOfTen;
				result = result * 10;
			}while (result < 1);
		}
		else
		{
			nPowOfTen = 15;
			do{
				--nPowOfTen;
				result = result / 10;
			}while(result >= 1 && nPowOfTen > 0);
		}
		
		double powOfTen = Math.pow(10.0, (double)nPowOfTen);
		// One unit roundoff of each operand's magnitude is added before flooring, so a result just
		// short of a decimal step is not truncated one step low.
		result = Math.pow(2.0,-53) * Math.abs(a) + Math.pow(2.0,-53) * Math.abs(b);
		result = (Math.floor(((Math.abs(a - b) + result) * powOfTen))) / powOfTen;
		result = sign * result;
				
		return result;
	}
	
	
	/**
	 * Rounds half away from zero to nt decimals, or to a whole number when nt is zero or less. For
	 * example, -1.25 with nt 1 scales to 12.5, which floors from 13.0 to 13 and gives -1.3.
	 */
	public static double roundTo(double number, int nt, int nl)
	{
		int nSign = (number < 0.0d) ? -1 : 1;
		
		double divisor = 1.0d;
		
		if (nt > 0)
			divisor = Math.pow(10.0d, (double)nt);
		
		number = number + Math.pow(2.0d,-53) * number;
		number = Math.abs(number) * divisor;
		number = (Math.floor((number + 0.5d))) / divisor;
		number = number * (double)nSign;
		
		return number;
	}
	
	/**
	 *  시계방향/반시계방향 무관하게 다각형의 면적을 구함.
	 */
	public static double polygonArea(ArrayList<SavablePoint> polygon, int nt, int nl, int nt2, int nl2)
	{
		double area = 0.0d;
		double temp[] = new double[2];
		double lf[] = new double[2];
		double rt[] = new double[2];
		double divisor = 0.0d;
		int nPois = polygon.size();
		int nResponseIterator = nPois + 2;	// 등록된 nPois개 + 앞뒤에 덧붙인 2개
		SavablePoint[] paList = new SavablePoint[nResponseIterator];
		for(int i = 0 ; i < nResponseIterator; i++)
			paList[i] = new SavablePoint();
		
		// Coordinates split at multiples of 10^nt: with nt 1, x = 123.4 gives a high part of 120
		// and a low part of 3.4.
		divisor = Math.pow(10,nt);
		
		for(int i = 0; i < nPois ; i++)
		{
			paList[i+1].x = polygon.get(i).x;
			paList[i+1].y = polygon.get(i).y;

			paList[i+1].x = GeometryMath.roundTo(paList[i+1].x, nt, nl);
			paList[i+1].y = GeometryMath.roundTo(paList[i+1].y, nt, nl);
		}
		// Slot 0 takes the last vertex and the extra slot the first, so every vertex at i+1 has
		// neighbours at i and i+2. An empty list throws at get(-1).
		paList[0].x = polygon.get(nPois-1).x;
		paList[0].y = polygon.get(nPois-1).y;
		paList[nPois+1].x = polygon.get(0).x;
		paList[nPois+1].y = polygon.get(0).y;
		paList[0].x = GeometryMath.roundTo(paList[0].x, nt, nl);
		paList[0].y = GeometryMath.roundTo(paList[0].y, nt, nl);
		paList[nPois+1].x = GeometryMath.roundTo(paList[nPois+1].x, nt, nl);
		paList[nPois+1].y = GeometryMath.roundTo(paList[nPois+1].y, nt, nl);
		
		for(int i = 0; i < nPois ; i++)
		{
			temp[0] = paList[i].x;
			temp[0] = GeoUtil.sign(temp[0]) * (Math.floor(Math.abs(temp[0] / divisor))) * divisor;
			lf[0] = GeometryMath.subtractPrecise(paList[i].x,temp[0]);
			
			temp[1] = paList[i+2].x;
			temp[1] = GeoUtil.sign(temp[1]) * (Math.floor(Math.abs(temp[1] / divisor))) * divisor;
			lf[1] = GeometryMath.subtractPrecise(paList[i+2].x,temp[1]);
			
			// These are the high and low parts of x[i-1] - x[i+1], the shoelace factor for the
			// middle y.
			temp[0] = GeometryMath.subtractPrecise(temp[0],temp[1]);
			lf[0] = GeometryMath.subtractPrecise(lf[0],lf[1]);
			
			// 가운데 점의 y를 상위 자릿수와 하위 자릿수로 나눈다
			double yFloor = GeoUtil.sign(paList[i+1].y) * (Math.floor(Math.abs(paList[i+1].y / divisor))) * divisor;
			double yFrac = GeometryMath.subtractPrecise(paList[i+1].y, yFloor);
			
			// Cross terms that involve a high part collect in rt[1], and low-by-low terms collect
			// in rt[0]. Java zero-fills rt.
			temp[1] = GeometryMath.addPrecise(temp[0] * yFloor, temp[0] * yFrac);
			temp[1] = GeometryMath.addPrecise(temp[1], yFloor * lf[0]);
			
			rt[0] = GeometryMath.addPrecise(rt[0], lf[0] * yFrac);
			rt[1] = GeometryMath.addPrecise(rt[1], temp[1]);
			
			
			rt[0] = roundTo(rt[0], nt2, nl2);
			rt[1] = roundTo(rt[1], nt2, nl2);
		}
		
		// Moves the whole part of the low sum into the high sum and keeps the fraction apart.
		temp[0] = Math.floor(rt[0]);
		temp[1] = GeometryMath.addPrecise(rt[1], temp[0]);
		temp[0] = GeometryMath.subtractPrecise(rt[0], temp[0]);
		
		// 만약 부호가 서로 다르다면
		if(GeoUtil.sign(temp[1]) != GeoUtil.sign(temp[0]))
		{
			temp[0] = GeometryMath.addPrecise(temp[0], GeoUtil.sign(temp[1]));
			temp[1] = GeometryMath.subtractPrecise(Math.abs(temp[1]), 1) * GeoUtil.sign(temp[1]);
		}
		
		area = GeometryMath.addPrecise(temp[1], temp[0]);
		area = roundTo(area, nt2, nl2);
		// The sum is twice the signed area, and abs removes the sign that winding gives.
		area = 0.5d * area;
		area = Math.abs(area);
		
		return area;
	}


	/**
	 * <p>
	 * 시작 점과 끝 점으로부터 선분의 각도를 구한다.
	 * 또한 엣지 종류에 따라 두 점의 x/y를 서로 치환하여 각도의 기준 방향을 정한다.
	 * 각도는 정규화를 사용하여 결과 값은 항상 [0, 360) 범위로 반환된다.
     *
	 * @param a 선분의 시작점
	 * @param b 선분의 끝점
	 * @param nEdgeType 선분 방향
	 * @return 정규화된 각도 [0, 360)
	 */
	public static double segmentAngle(SavablePoint a, SavablePoint b, int nEdgeType)
	{
		double subX = 0.0d;
		double subY = 0.0d;
		double angle = 0.0d;

		// With a (0,0), b (1,1) and EDGE_XY_REVERSED, subX is 1 and subY is -1, so atan2 gives
		// -45, which is normalized to 315. An unknown type leaves both at 0.
		if(nEdgeType == EDGE_XY)
		{
			subX = b.x - a.x;
			subY = b.y - a.y;
		}
		else if(nEdgeType == EDGE_YX)
		{
			subX = b.y - a.y;
			subY = b.x - a.x;
		}
		else if(nEdgeType == EDGE_XY_REVERSED)
		{
			subX = b.x - a.x;
			subY = a.y - b.y;
		}
		else if(nEdgeType == EDGE_YX_REVERSED)
		{
			subX = b.y - a.y;
			subY = a.x - b.x;
		}

		if (Geom.nearlyEqual(subX, 0.0d))
		{
			if (Geom.nearlyEqual(subY, 0.0d))
			{
				angle = 0.0d;
			}
			else
			{
				if (Geom.atLeast(subY, 0.0d))
				{
					angle = 90.0d;
				}
				else
				{
					angle = 270.0d;
				}
			}
		}
		else
		{
			if (Geom.nearlyEqual(subY, 0.0d))
			{
				if (Geom.atLeast(subX, 0.0d))
				{
					angle = 0.0d;
				}
				else
				{
					angle = 180.0d;
				}
			}
			else
			{
				angle = Geom.radToDegrees(Math.atan2(subY, subX));
				angle = Angles.normalizeDegrees(angle);
			}
		}

		return angle;
	}
	
	
	/**
	 * Mirrors subtractPrecise for a + b. The correction matters when opposite signs partly cancel.
	 */
	public static double addPrecise(double a, double b)
	{
		// 일단 더하고, 큰 값을 구한다
		double result = a + b;
		int sign = (result < 0) ? -1 : 1;
		result = Math.max(Math.abs(a), Math.abs(b));
		
		// 자릿수 보정을 하지 않는 경우
		if (Math.abs(a + b) > result || result == 0.0d)
			return a + b;
		
		int nPowOfTen = 0;
		if(result < 1)
		{
			nPowOfTen = 14;
			do{
				++nPowOfTen;
				result = result * 10;
			}while (result < 1);
		}
		else
		{
			nPowOfTen = 15;
			do{
				--nPowOfTen;
				result = result / 10;
			}while(result >= 1 && nPowOfTen > 0);
		}
		
		double powOfTen = Math.pow(10.0, (double)nPowOfTen);
		result = Math.pow(2.0,-53) * Math.abs(a) + Math.pow(2.0,-53) * Math.abs(b);
		result = (Math.floor(((Math.abs(a + b) + result) * powOfTen))) / powOfTen;
		result = sign * result;
				
		return result;
	}
}
