/*
 * Static helpers for plane geometry (point-to-line distance, segment intersection,
 * point-in-polygon, polygon area and centroid), for angles (degree and radian conversion,
 * degree-minute-second splitting, parsing and formatting into a PackedRecord), and for ellipsoid
 * coordinates (geodetic to and from ECEF on three datums, plus projection and UTM through
 * NodeStore and UtmConverter). pointInShiftedPolygon calls pointInPolygon, which calls
 * segmentIntersection, which calls createOrderedPoint and roundWithMode. formatDms and toSignedDms
 * go through splitDegreesMinutesSeconds and normalizeAngle; fillLocationInfo goes through
 * splitDmsSigned. The only shared state is lastZone and projector, which every mode-1 call of
 * convertCoordinate reads and updates.
 */
package zallavan.kensyuu.geodesy;

import java.util.ArrayList;
import zallavan.kensyuu.data2.ByteHolder;
import zallavan.kensyuu.data2.DoublePair;
import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.data2.PackedRecord;
import zallavan.kensyuu.data2.Point2D;
import zallavan.kensyuu.data2.ShortHolder;

public class GeoMath {

	public static final double PI = Math.PI;

	/**
	 * Semi-major axes in metres and flattenings for the three datums; the WGS84 and GRS80 radii
	 * are equal and only their flattenings differ.
	 */
	static final double WGS84__RADIUS=6378137;			// 長半径
	static final double WGS84_FLATTENING=0.0033528106647478;
	static final double BESSEL_RADIUS=6377397.155;
	static final double BESSEL_FLATTENING=0.00334277318;
	static final double GRS80__RADIUS=6378137;
	static final double GRS80_FLATTENING=0.0033528106811823;

	/**
	 * These codes match the literal case values 1, 2 and 3 that geodeticToEcef and ecefToGeodetic
	 * switch on; any other value makes those methods return without writing outputs.
	 */
	public static final int DATUM_WGS84		= 1;
	public static final int DATUM_BESSEL	= 2;
	public static final int DATUM_GRS80	= 3;

	/**
	 * Starts at -1, so the first mode-1 conversion calls setResultIndex for any zone except -1.
	 */
	private static int	lastZone=-1;
	/**
	 * One instance shared by all calls; its result index is whichever zone was set most recently.
	 */
	private static NodeStore	projector=new NodeStore();

/** 度の値を0以上360未満に正規化する
 * @param dLant 角度[度]
 * @return 正規化した角度[度]
 * */
	public static double normalizeAngle(double dLant) {
		// Whole turns are removed one at a time, so the result lies in [0, 360): 725 becomes 365
		// then 5, -30 becomes 330, and exactly 360 becomes 0.
		if(dLant > 0) {
			while(dLant >= 360.0) {
				dLant -= 360.0;
			}
		} else if(dLant < 0) {
			while(dLant < 0.0) {
				dLant += 360.0;
			}
		}

		return dLant;
	}

	
	
    /**
     * 直線(x1,y1)-(x2,y2)と点(a,b)の距離を求める。位置関係により、マイナス値になる場合がある。
     * @param x1 端点1のX
     * @param y1 端点1のY
     * @param x2 端点2のX
     * @param y2 端点2のY
     * @param a  点のX
     * @param b  点のY
     * @return 距離  垂線の足が線分上にある場合は+の値。線分の範囲外の場合は-の値。
     */
	public static double perpendicularDistance(double x1, double y1
				, double x2, double y2, double a, double b){
		// (x, y) receives the foot of the perpendicular from (a, b) onto the infinite line through
		// the two end points.
		double x, y;

		// A nearly vertical line has no usable slope, so its foot is taken straight across at
		// height b.
		if(Math.abs(x1 - x2) < 0.0001){	
			//2点のx座標が近似している場合
			//交点は、交点X = x1 となる
			x = x1;
			y = b;
		}
		else if(Math.abs(y1 - y2) < 0.0001){	
			//2点のy座標が近似している場合
			//交点はx=a, y=y1となる
			x = a;
			y = y1;
		}
		else{
			// Intersecting y = m(x - x1) + y1 with the perpendicular through (a, b) gives these
			// two formulas. For (0,0)-(2,2) and point (0,2): m = 1, x = 2/2 = 1, y = 1, so the
			// foot is (1,1) and the distance is about 1.414, positive because the foot lies
			// between the ends.
			double m = (y2 - y1)/(x2 - x1);	//点1-2間の直線の傾き
			
			//垂線の足のX座標
			x = (Math.pow(m, 2.0)*x1 - m*y1 + m * b + a) / (Math.pow(m, 2.0) + 1);
			//求められたxの値を線の式に代入する
			y = (Math.pow(m, 2.0)*x1 - m*y1 + m * b + a) * m / (Math.pow(m, 2.0) + 1) - m * x1 + y1 ;
		}
		
		double dDistance = 
			Math.sqrt( Math.pow((a - x), 2) + Math.pow((b - y), 2) );

		
		// 垂線の足が端点の誤差許容範囲にある場合は、0とする。

		if( Math.abs( x - x1 ) < 0.0001 && Math.abs( y - y1 ) < 0.0001 ){
			dDistance = 0;
		}
		else if( Math.abs( x - x2 ) < 0.0001 && Math.abs( y - y2 ) < 0.0001 ){
			dDistance = 0;
		}
		else{
			//垂線の足が線分の範囲外であれば、距離にマイナスをつける。
			if( (x - x1)*(x - x2) > 0  ||  (y - y1)*(y - y2) > 0 ){
				if( dDistance == 0.0 )
					dDistance = -0.0000001;
				else
					dDistance *= -1.0 ;
			}
		}

		return dDistance;
	}
	

	/* 指定桁で丸める。
	 * mode 1:四捨五入、2:0.1以上を切り上げ、3:切り捨て。範囲外の値は1とする。
	 */
	public static double roundWithMode(double value, int point ,int mode)
	{
		// Any mode other than 1, 2 or 3 falls back to ordinary rounding.
		if( mode < 1 || mode > 3 ) mode = 1;

		// A negative point rounds to tens, hundreds and so on; value 1234, point -2, mode 1 gives
		// 1200.
		double aug=Math.pow(10,point);
		double signdraw=1.0;
		
		// Rounding works on the absolute value and then restores the sign, so it is symmetric
		// about zero: -2.5 at point 0, mode 1 gives -3.
		if( value * aug < 0)
			signdraw=-1.0;									// 符号を保持して絶対値で丸める
		
		// The tiny 0.000001 added in every mode absorbs float error such as 2.9999999 truncating
		// to 2. Mode 2 rounds up from about 0.1: 2.1 gives 3 but 2.05 gives 2. Example mode 1:
		// 1.23456 at point 2 is floor(123.456 + 0.500001) / 100 = 1.23.
		if( mode == 1) return Math.floor(Math.abs(value * aug)+0.500001)/aug * signdraw;		// 四捨五入
		else if( mode == 2) return Math.floor(Math.abs(value * aug)+0.900001)/aug * signdraw;		// 0.1以上を切り上げ
		else return Math.floor(Math.abs(value * aug)+0.000001)/aug * signdraw;	// 切り捨て

	}


	/**
	 *  多角形の面積を返す。 ポリゴンとしてクローズしているとする
	 *
	 * @param  pPoint   多角形の頂点
	 *
	 * @return          面積
	 */
	public static double polygonArea(ArrayList<Point2D> pPoint){
		// 先頭に末尾の点、末尾に先頭の点を加えた演算用配列
		ArrayList<Point2D> arrPolygon = new ArrayList<Point2D>(pPoint.size(  ));

		// Working list of n+2 points: index 0 holds the last vertex, 1..n the vertices, n+1 the
		// first vertex, so each vertex has both neighbours without wrapping. An empty input list
		// fails on the read of index size-1.
		for(int I=0;I<pPoint.size( )+2;I++)
			arrPolygon.add( new Point2D() );

		double[]	dXReminde=new double[3],dYReminde=new double[3],dXSec=new double[3],dYSec=new double[3];
		double[]	dX=new double[3],dY=new double[3];

		// 配列は1つ後ろのインデックス値で追加。
		for(int I=0;I<pPoint.size( );I++){		
			arrPolygon.get(I+1).x = pPoint.get(I).x;
			arrPolygon.get(I+1).y = pPoint.get(I).y;
			}
		arrPolygon.get(0).x=pPoint.get(pPoint.size( )-1).x;
		arrPolygon.get(0).y=pPoint.get(pPoint.size( )-1).y;
		arrPolygon.get(pPoint.size( )+1).x=pPoint.get(0).x;
		arrPolygon.get(pPoint.size( )+1).y=pPoint.get(0).y;	

		double dXScale = 1000.0;
		double dYBase=Math.pow(10,6);
		double dXBase=Math.pow(10,7);
		double dRound=Math.pow(10,0);
		double dXArea=0.0,dXAreaRem=0.0,dYArea=0.0,dYAreaRem=0.0;
		// The loop index advances inside the body, not in the header. Each pass adds (x_prev -
		// x_next) * y_mid for one vertex; the sum over all vertices is twice the signed area.
		for(int I=0;I<pPoint.size( ) ;){
			// 座標を1000単位の上位部と下位部に分けて桁落ちを防ぐ
			dX[0]= arrPolygon.get(I).x;
			// Example: 12345.678 splits into 12000 and 345.678, and -12345.678 into -12000 and
			// -345.678, so both parts keep the coordinate's sign.
			dXSec[0]=signum(dX[0])*Math.floor(Math.abs(dX[0]/dXScale))*dXScale;			// 桁送り
			dXReminde[0] = dX[0]-dXSec[0];

			dY[0]= arrPolygon.get(I).y;
			dYSec[0]=signum(dY[0])*Math.floor(Math.abs(dY[0]/dXScale))*dXScale;			// 桁送り
			dYReminde[0] = dY[0]-dYSec[0];

			dX[2]= arrPolygon.get(I+2).x;
			dXSec[2]=signum(dX[2])*Math.floor(Math.abs(dX[2]/dXScale))*dXScale;			// 桁送り
			dXReminde[2] = dX[2] - dXSec[2];

			dY[2]= arrPolygon.get(I+2).y;
			dYSec[2]=signum(dY[2])*Math.floor(Math.abs(dY[2]/dXScale))*dXScale;			// 桁送り
			dYReminde[2] = dY[2]-dYSec[2];

			// The neighbours' difference is kept as a high and a low part so that its product with
			// the middle vertex's y expands into four smaller partial products.
			double	dNum=dXSec[0]-dXSec[2];
			double	dCNum=dXReminde[0]-dXReminde[2];
			double	dYNum=dYSec[0]-dYSec[2];
			double	dYCNum=dYReminde[0]-dYReminde[2];

			double dX0=dX[0],dX2=dX[2],dY0=dY[0],dY2=dY[2];
			I++;
			dX[1]= arrPolygon.get(I).x;
			dXSec[1]=signum(dX[1])*Math.floor(Math.abs(dX[1]/dXScale))*dXScale;			// 桁送り
			dXReminde[1] = dX[1]-dXSec[1];

			dY[1]= arrPolygon.get(I).y;
			dYSec[1]=signum(dY[1])*Math.floor(Math.abs(dY[1]/dXScale))*dXScale;			// 桁送り
			dYReminde[1] = dY[1]-dYSec[1];

			double	dXNumU=dYSec[1]*dNum;
			double	dXNumC=dNum*dYReminde[1];

			double	dXNumLU=dXSec[1]*dYNum;
			double	dXNumLC=dYNum*dXReminde[1];
			double	dYNumU=dYSec[1]*dCNum;
			double	dYNumC=dCNum*dYReminde[1];
			double	dYNumLU=dXSec[1]*dYCNum;
			double	dYNumLC=dYCNum*dXReminde[1];

			// 下位部の整数部分
			double dWarkXNum=signum(dYNumC)*Math.floor(Math.abs(dYNumC));
			double dWarkYNum=signum(dYNumLC)*Math.floor(Math.abs(dYNumLC));
			// Three of the four partial products go into the main sum; the low-times-low product
			// is collected apart in dXAreaRem.
			double dXNumSum=dXNumU+dXNumC+dYNumU;
			double dYNumSum=dXNumLU+dXNumLC+dYNumLU;

			// 下位部の小数部分(結果には使われない)
			double dXFrac;
			if( signum(dYNumC)*signum(dXNumSum) >= 0 ){
				dXFrac=dYNumC-dWarkXNum;
			}
			else{
				double dXFracSign=signum(dXNumSum+dWarkXNum);
				dXFrac=Math.abs(dWarkXNum)+1.0-Math.abs(dYNumC);
			}
			double dXFracAbs=Math.abs(dXFrac);
			double dYFrac;
			if( signum(dYNumLC)*signum(dYNumSum) >= 0 ){
				dYFrac=dYNumLC-dWarkYNum;
			}
			else{
				double dYFracSign=signum(dYNumSum+dWarkYNum);
				dYFrac=Math.abs(dWarkYNum)+1.0-Math.abs(dYNumLC);
			}
			double dYFracAbs=Math.abs(dYFrac);

			dXAreaRem += dYNumC;
			dYAreaRem += dYNumLC;
			dXArea += dXNumSum;
			dYArea += dYNumSum;

			// 次の辺の方向角と辺長(結果には使われない)
			double dXl=dX[2]-dX[1];
			double dYl=dY[2]-dY[1];
			double dBaseAngle=GeoMath.toDegrees(GeoMath.polarAngle(dXl,dYl));
			double dSubNum=(dBaseAngle-Math.floor(dBaseAngle/360)*360);			// 360未満の角度表記

			double dDeg=Math.floor(dSubNum);
			double dMinNum=(dSubNum-dDeg)*60.0;
			double dMin=Math.floor(dMinNum);
			if(Math.floor((dMinNum-dMin)*60.0*dRound+0.5000001)/dRound >= 60.0){
				dMin += 1.0;
			}
			if( dMin >= 60.0){
				dDeg += 1.0;
			}
			double dLen=Math.sqrt(Math.pow(dXl,2)+Math.pow(dYl,2));
		}
		// Whole units of the low-part sum move into the main total, leaving a fraction in [0, 1).
		double	dl=Math.floor(dXAreaRem);
		double	dll=Math.floor(dYAreaRem);
		double	dXTotal=dXArea+dl;
		double	dYTotal=dYArea+dll;
		double	dXTotalRem=dXAreaRem-dl;
		double	dYTotalRem=dYAreaRem-dll;
		// The borrow keeps dXTotal + dXTotalRem unchanged: total -10 with fraction 0.7 becomes -9
		// and -0.3.
		double	dSign=signum(dXTotal);
		if( dSign != signum(dXTotalRem)){
			// 整数部分から1を借りて符号を揃える
			dXTotalRem += dSign;
			dXTotal = dSign * (Math.abs(dXTotal)-1.0);
		}
		if( signum(dYTotal) != signum(dYTotalRem)){
			double dYTotalAbs=Math.abs(dYTotal);
		}

		// Half the absolute value gives the area for either winding. Unit square
		// (0,0),(1,0),(1,1),(0,1): the vertex terms are 0, 0, 1 and 1, the sum is 2, and the area
		// is 1.
		return	Math.abs((dXTotal + dXTotalRem)/2.0);
	}


	/**
	 *  DMSをラジアンに変換して返す
	 *
	 * @param  nDeg   度
	 * @param  nMin   分
	 * @param  dSec   秒
	 * @param	nSign 1 or -1 (0は1として扱う)
	 * @return          ラジアン
	 */
	public static double dmsToRadians(short nDeg, int nMin, double dSec, short nSign){

		// The degrees' own sign is dropped and only nSign sets the sign, while minutes and seconds
		// are added as given. 35 degrees 30 minutes 0 seconds with sign -1 is -(35.5 * pi / 180),
		// about -0.6196.
		return ( (dSec/60 +nMin)/60.0 +Math.abs(nDeg) )* Math.PI/180.0 * (nSign==0?(short)1:nSign) ;
	}



	/**
	 *  線分(x1,y1)-(x2,y2)と線分(x3,y3)-(x4,y4)の交点を求めます。
	 *
	 * @param posX,posY	交点の座標を受け取る。
	 *       
	 * @return		0:両方の線分上で交差、-1:平行または外接矩形が重ならない、
	 *               -2:どちらの線分の範囲外、-3:線分1の範囲内のみ、-4:線分2の範囲内のみ
	 */
	public static int segmentIntersection(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4
		, NumberCodec posX,NumberCodec posY){
		// createOrderedPoint returns the smaller value in x and the larger in y, which gives each
		// segment's bounding range per axis.
		Point2D	pPoin2D=createOrderedPoint(x1,x2);
		double	MinX1=pPoin2D.getX(),MaxX1=pPoin2D.getY();
		pPoin2D=createOrderedPoint(y1,y2);
		double	MinY1=pPoin2D.getX(),MaxY1=pPoin2D.getY();
		pPoin2D=createOrderedPoint(x3,x4);
		double	MinX2=pPoin2D.getX(),MaxX2=pPoin2D.getY();
		pPoin2D=createOrderedPoint(y3,y4);
		double	MinY2=pPoin2D.getX(),MaxY2=pPoin2D.getY();
	  
		// 1. バウンディングボックスが重なっていなければ交差しない
		if( MinX1 > MaxX2 || MinX2 > MaxX1 || MinY1 > MaxY2 || MinY2 > MaxY1)
			return	-1 ;

		// 2. 直線上の交点を求める
		double	dDy1=y2-y1;
		double	dDx2=x4-x3;
		double	dDy2=y4-y3;
		double	dDx1=x2-x1;
		double	dA=dDy1*dDx2;
		double	dB=dDy2*dDx1;
		// The denominator is the cross product of the two direction vectors. Its 0.001 limit is
		// absolute, so very short segments can be reported parallel even when they are not.
		double	dDenom=dB-dA;
		if( Math.abs(dDenom) < 0.001 )
			return	-1 ;						// 平行
		// Example: (0,0)-(2,2) and (0,2)-(2,0) give dA = 4, dB = -4 and a denominator of -8, so xx
		// = -8 / -8 = 1 and y = -8 / -8 = 1.
		double	xx=-(dA*x1-dB*x3+(y3-y1)*dDx1*dDx2)/dDenom;
		double	y=(dB*y1-dA*y3+(x3-x1)*dDy1*dDy2)/dDenom;
														
		// 端点の近くにある交点は端点に合わせる
		double dXYlDistance=Math.sqrt( Math.pow((xx-x1),2) + Math.pow((y-y1),2) );
		if( roundWithMode(dXYlDistance,4,1) <= 0.0001 ){
			y = y1;
			xx = x1;
		}
		dXYlDistance=Math.sqrt( Math.pow((xx-x2),2) + Math.pow((y-y2),2) );
		if( roundWithMode(dXYlDistance,4,1) <= 0.0001 ){
			xx = x2;
			y = y2;
		}

		dXYlDistance=Math.sqrt( Math.pow((xx-x3),2) + Math.pow((y-y3),2) );
		if( roundWithMode(dXYlDistance,4,1) <= 0.0001 ){
			xx = x3;
			y = y3;
		}

		dXYlDistance=Math.sqrt( Math.pow((xx-x4),2) + Math.pow((y-y4),2) );
		if( roundWithMode(dXYlDistance,4,1) <= 0.0001 ){
			xx = x4;
			y = y4;
		}

		// 設定
		posX.setValue(xx);
		posY.setValue(y);

		// 交点が各線分の範囲内にあるか
		int nPARelation1=0,nPARelation2=0;
		// The 0.0001 tolerance applies to the product, not to a distance: for x from 0 to 2, xx =
		// 2.01 gives 0.0201 (outside) but xx = 2.00004 gives 0.00008 (inside).
		if( (xx-x1)*(xx-x2)>0.0001 || (y-y1)*(y-y2)>0.0001 )	// 線分1の範囲外
			nPARelation1=1;
		if( (xx-x3)*(xx-x4)>0.0001 || (y-y3)*(y-y4)>0.0001 )	// 線分2の範囲外
			nPARelation2=1;

		if( nPARelation1 == 0 && nPARelation2 == 0 )				// 両方の線分上
			return	0 ;
		else if( nPARelation1 != 0 && nPARelation2 != 0 )
			return	-2 ;					// どちらの範囲外
		else if( nPARelation1 == 0 )
			return	-3 ;					// 線分1の範囲内のみ
		else
			return	-4;					// 線分2の範囲内のみ
	}



	/**
	 *  起点から距離と角度で求めた先点を返す。
	 *
	 * @param  orgX,orgY       起点
	 * @param  distance        距離
	 * @param  degree       角度[度]
	 *
	 * @return          先点
	 */
	public static Point2D offsetPoint(double orgX,double orgY,double distance,double degree){
		Point2D	pPoint=new Point2D();
		// The angle is counter-clockwise from the +x axis: origin (0,0), distance 10 and 90
		// degrees give about (0, 10).
		degree=degree*PI/180.0;
		pPoint.x = orgX + Math.cos(degree) * distance;
		pPoint.y = orgY + distance*Math.sin(degree);
		return	pPoint;
	}



	/**
	 *  点座標をmode指定で変換。
	 *
	 * @param  dVal1,dVal2       変換元の座標[度]
	 * @param  nZone			系番号
	 * @param  mode			0:変換しない、1:投影変換、それ以外:UTM変換
	 *
	 * @return          変換後の座標
	 */
	public static Point2D convertCoordinate(double dVal1,double dVal2,int nZone,int mode){
		// For mode 0 the new Point2D is returned without its x or y being set.
		Point2D	pPoint=new Point2D();
		if(mode == 0)
			return	pPoint;				// 変換しない

		if(mode == 1){
			// The zone is cached across calls, and setResultIndex runs only when it differs from the
			// previous call.
			if( lastZone != nZone){
				projector.setResultIndex(nZone);
				lastZone = nZone;
			}

			// The second input value is passed first to transform and the first input second, both
			// in radians; the result's x is read from the first holder and y from the second.
			double	dl=GeoMath.toRadians(dVal1);
			double	dX=GeoMath.toRadians(dVal2);
			NumberCodec	dL=new NumberCodec(dX);
			NumberCodec	d=new NumberCodec(dl);
			projector.transform( dL, d ,2);
			pPoint.x =dL.getValue();
			pPoint.y =d.getValue();
		}
		else{
			UtmConverter	c=new UtmConverter();
			NumberCodec		e=new NumberCodec();
			NumberCodec		m=new NumberCodec();
			// The UTM branch receives degrees directly, unlike the projector branch, which
			// converts to radians first.
			c.latLonToUtm( dVal1, dVal2 , e ,m,nZone);
			pPoint.x=e.getValue();
			pPoint.y=m.getValue();
		}

		return	pPoint;
	}



	/**
	 *  多角形の重心を求める。
	 *
	 * @param  points       頂点配列
	 * @param  count        頂点数
	 * @param  nError       0:正常、1:求められない
	 *
	 * @return          重心座標。求められない場合は(0,0)
	 */
	public static Point2D polygonCentroid(Point2D[] points,int count,IntHolder nError){
		Point2D	pPoint=new Point2D();
		nError.setValue(0);
		if( count == 0 ){
			pPoint.x=0.0;
			pPoint.y=0.0;
		}
		else{
			pPoint.x=points[0].x;
			pPoint.y=points[0].y;
		}
		// The loop below does not wrap from the last point to the first, so the polygon must
		// repeat its first vertex at the end; a closed triangle therefore needs 4 entries.
		if( count < 4 ){
			nError.setValue(1);
			pPoint.y=0.0;
			pPoint.x=0.0;
			return	pPoint;
		}

		double	dAreaX=0.0,dAreaTri=0.0,dAreaY=0.0;
		double	dMomentX=0.0,dMomentY=0.0,dTriMomentX=0.0,dTriMomentY=0.0;
		// Each edge is split into a rectangle and a triangle under it. Their areas sum to the
		// signed area and their centroids (half and two thirds along the edge) give the moments.
		// For the closed unit square, the x-area totals -1 with moment -0.5, giving x = 0.5, and
		// the y-area totals 1 with moment 0.5, giving y = 0.5.
		for(int i=1;i<count;i++){
			double	dx=points[i].x-points[i-1].x;
			double	dy=points[i].y-points[i-1].y;
			// 各辺を長方形と三角形に分けて面積とモーメントを積算する
			double	dRectX=points[i-1].y*dx;
			double	dRectY=points[i-1].x*dy;
			double	dRectMomentX=(dx/2.0+points[i-1].x)*dRectX;
			double	dRectMomentY=(dy/2.0+points[i-1].y)*dRectY;
			double	dTri=dx*dy/2.0;
			double	dTriMX=(points[i-1].x+dx*2.0/3.0)*dTri;
			double	dTriMY=(points[i-1].y+dy*2.0/3.0)*dTri;
			dAreaX += dRectX;
			dMomentX += dRectMomentX;
			dMomentY += dRectMomentY;
			dTriMomentX += dTriMX;
			dTriMomentY += dTriMY;
			dAreaY += dRectY;
			dAreaTri += dTri;
		}
		double	dTotalX=dAreaX+dAreaTri;
		// Each coordinate divides by its own signed total, so winding direction cancels; a
		// near-zero total means the area is degenerate and both coordinates are reported as (0,0).
		if( Math.abs(dTotalX) < 1e-10 ){
			nError.setValue(1);
			pPoint.y=0.0;
			pPoint.x=0.0;
			return	pPoint;
		}
		pPoint.x=(dMomentX+dTriMomentX)/dTotalX;
		double	dTotalY=dAreaY+dAreaTri;
		if( Math.abs(dTotalY) < 1e-10 ){
			nError.setValue(1);
			pPoint.y=0.0;
			pPoint.x=0.0;
			return	pPoint;
		}
		pPoint.y=(dMomentY+dTriMomentY)/dTotalY;
		double	dArea=Math.abs(dTotalX);
		return	pPoint;
	}



	/**
	 *  点座標をmode指定で逆変換。
	 *
	 * @param  dVal1,dVal2       変換元の座標
	 * @param  nZone			系番号
	 * @param  mode			0:変換しない、1:投影逆変換、それ以外:UTM逆変換
	 *
	 * @return          緯度経度[度]
	 */
	public static DoublePair convertPlaneCoordinate(double dVal1,double dVal2,double dVal3,int nZone,int mode){
		// For mode 0 the new DoublePair is returned without first or second being set.
		DoublePair		dPair=new DoublePair();
		if(mode == 0)
			return	dPair;				// 変換しない

		if(mode == 1){
			NumberCodec	x=new NumberCodec(dVal1);
			NumberCodec	y=new NumberCodec(dVal2);
			// This branch uses a static NodeStore call and leaves lastZone and projector
			// untouched. The y result, in radians, becomes first and x becomes second, both
			// converted to degrees.
			NodeStore.inverseToLatLon( x, y ,nZone);
			dPair.first =GeoMath.toDegrees(y.getValue());
			dPair.second =GeoMath.toDegrees(x.getValue());
		}
		else{
			UtmConverter	c=new UtmConverter();
			NumberCodec		lon=new NumberCodec();
			NumberCodec		lat=new NumberCodec();
			c.utmToLatLon( dVal1, dVal2 ,nZone, lat ,lon);
			dPair.first = lat.getValue();
			dPair.second = lon.getValue();
		}

		return	dPair;
	}



	/**
	 *  "度-分-秒,度-分-秒,値" 形式の文字列を構造体に変換する。
	 *
	 * @param  strCoordinate1   文字列
	 * @param  strCoordinate2   空でなければstrCoordinate1に","で連結して解析する
	 *
	 * @return          座標構造体
	 */
	public static PackedRecord parseCoordinatePair(String strCoordinate1,String strCoordinate2){
		PackedRecord	sSC=new PackedRecord();

		// The joined string is parsed by a recursive call with null as the second argument, so the
		// recursion goes exactly one level deep.
		if( strCoordinate2 != null  && strCoordinate2.compareTo("") != 0 ){
			// 連結して解析する
			sSC = parseCoordinatePair( strCoordinate1+","+strCoordinate2 ,null );
		}
		else{
			// Example: "35-30-10.5,139-45-0.25,12.3" sets sizeX 35, sizeY 30, scale 10.5, left
			// 139, top 45, angle 0.25 and alpha 12.3. The parts carry no sign: type and mode are
			// set to 1, and a leading minus would leave an empty first token that Short.parseShort
			// rejects.
			String	driedData[]=strCoordinate1.split("\\,");
			if( driedData.length >= 2){
				String item[]=driedData[0].split("\\-");
				if( item.length >= 3) {
					sSC.type = 1;
					sSC.sizeX=Short.parseShort(item[0]);
					sSC.sizeY=Short.parseShort(item[1]);
					sSC.scale=Double.parseDouble(item[2]);
				}
				item=driedData[1].split("\\-");
				if( item.length >= 3) {
					sSC.mode = 1;
					sSC.left=Short.parseShort(item[0]);
					sSC.top=Short.parseShort(item[1]);
					sSC.angle=Double.parseDouble(item[2]);
				}
			}
		
			// With a single comma-free part, nothing is set and the record keeps its constructed
			// values.
			if( driedData.length >= 3){
				sSC.alpha=Double.parseDouble(driedData[2]);
			}
		}
		return	sSC;
	}



	/**
	 *  度を"度-分-秒"の文字列に変換して返す
	 *
	 * @param  dLng       角度[度]
	 * @return          0〜360度に正規化した "%03d-%02d-%02d" 形式の文字列
	 */
	public static String formatDms(double dLng,int i){
		// Precision 2 rounds seconds to whole units after the angle is normalised, so -10.5 gives
		// "349-30-00" and 12.3456 gives "012-20-44".
		IntHolder	iDegree=new IntHolder();
		IntHolder	iMin=new IntHolder();
		NumberCodec	dSec=new NumberCodec();
		splitDegreesMinutesSeconds( dLng , iDegree , iMin , dSec , 2 );

		String	f="";
		f=String.format("%03d-%02d-%02d",(int)(iDegree.getValue()),(int)(iMin.getValue()),(int)(dSec.getValue()));
		return f;
	}



	/**
	 *  座標構造体を文字列にする
	 *
	 * @param  sC       座標構造体
	 * @param  i        0:1つ目の値、1:2つ目の値、それ以外:全体
	 * @return          文字列
	 */
	public	static String formatCoordinates(PackedRecord sC,int i){
		// Values are rounded first so that the %.8f and %.3f output shows the same half-up
		// rounding as the rest of this class. The full form matches the input that
		// parseCoordinatePair reads, while type and mode, the sign fields, are not printed.
		double	dScale=GeoMath.roundWithMode( sC.scale , 8,1);
		double	dAngle=GeoMath.roundWithMode( sC.angle, 8,1);
		double	dAlpha=GeoMath.roundWithMode( sC.alpha, 3,1);

		String	f="";
		if( i == 0 ) f=String.format("%d-%d-%.8f", sC.sizeX ,sC.sizeY ,dScale);
		else if( i==1 ) f=String.format("%d-%d-%.8f", sC.left ,sC.top ,dAngle);		// 秒は小数点以下8桁
		else f=String.format("%d-%d-%.8f,%d-%d-%.8f,%.3f", sC.sizeX ,sC.sizeY ,dScale, sC.left ,sC.top ,dAngle,dAlpha);
		return f;
	}







	/**
	 * Same computation as offsetPoint, but the result is written into the two holders instead of a
	 * new Point2D.
	 */
	public	static	void	offsetPointInto(double orgX,double orgY,double distance
			,double degree, NumberCodec dPX , NumberCodec dPY){
		degree=degree*PI/180.0;
		dPX.setValue( orgX + Math.cos(degree) * distance );
		dPY.setValue( orgY + distance*Math.sin(degree) );
	}



	/**
	 * 緯度経度高さ(ラジアン)を楕円体の直交座標(ECEF)に変換する。
	 *
	 * @param dLt,dLn,dH 緯度、経度、高さ
	 * @param dX,dY,dZ 直交座標を受け取る
	 * @param nType 1:WGS84、2:Bessel、3:GRS80
	 */
	public	static void geodeticToEcef(double dLt,double dLn,double dH
		, NumberCodec dX,NumberCodec dY,NumberCodec dZ,int nType){

		// The radius starts at the WGS84 value, which the GRS80 case keeps because the two radii
		// are equal. Latitude and longitude are in radians.
		double RR=WGS84__RADIUS;			// 長半径
		double KH;
		switch(nType){
		case	1:			// WGS84
			KH=WGS84_FLATTENING;
			break;

		case	2:				// bessel
			RR=BESSEL_RADIUS;
			KH=BESSEL_FLATTENING;
			break;

		case	3:				// grs80
			KH=GRS80_FLATTENING;
			break;

		default:
			return;
		}

		double	E2=KH*(2.0-KH);			// 離心率の2乗
		// N is the prime-vertical radius a / sqrt(1 - e^2 sin^2 lat). At latitude 0, longitude 0
		// and height 0 on WGS84 this gives X = 6378137, Y = 0 and Z = 0.
		double	Nt=RR/Math.sqrt(1.0-Math.sin(dLt)*E2*Math.sin(dLt));
		double	NH=Nt+dH;
		double	X=Math.cos(dLt)*NH*Math.cos(dLn);
		double	Y=NH*Math.cos(dLt)*Math.sin(dLn);
		double	Z=(Nt*(1.0-E2)+dH)*Math.sin(dLt);
		dX.setValue(X);
		dY.setValue(Y);
		dZ.setValue(Z);
	}



	/**
	 * 負を考慮した度分秒分解ルーチン
	 *
	 * @param  dLant 角度値[度]
	 * @param	iDegree  度
	 * @param iMin 分
	 * @param	dSec  秒
	 * @param iInt 分解の精度 0:度、1:分、2以上:秒(小数点以下iInt-2桁)
	 */
	public static void toSignedDms(
		double dLant,
		IntHolder iDegree, IntHolder iMin, NumberCodec dSec,
		int iInt){

		// The sign is removed before splitting and put back on the first part that is not zero.
		// -10.5 gives -10 degrees 30 minutes, and -0.5 gives 0 degrees -30 minutes.
		int	iSign=1;	

		// Taking the absolute value before the split means values of 360 or more still wrap: -370
		// becomes 10 and then -10 degrees.
		if( dLant < 0){
			dLant *= -1.0;
			iSign = -1;
		}
															// 分解
		splitDegreesMinutesSeconds( dLant, iDegree, iMin , dSec , iInt );
		if( iSign == -1 ){
			if( iDegree.getValue() != 0 ) iDegree.setValue( -iDegree.getValue() );
			else if( iMin.getValue() != 0 ) iMin.setValue( -iMin.getValue() );
			else dSec.setValue( -dSec.getValue() );
		}
	}



	/** ラジアン値を符号と度分秒に分解する。
	 * @param  dLant 角度値[ラジアン]
	 * @param iDegree  度
	 * @param iMin 分
	 * @param	dSec  秒
	 * @param	sByteSign  符号 負なら-1、それ以外は1
	 * */
	public static	void	splitDmsSigned( double dLant , ShortHolder iDegree, ShortHolder iMin, NumberCodec dSec , ByteHolder sByteSign ){
		// Converts the absolute angle to total arc-seconds. Example: 0.6196 rad (35.5 degrees)
		// gives 127800 s, so 2130 total minutes, 0 seconds, 35 degrees and 30 minutes.
		double	dWark=Math.abs(dLant)*3600.0* 180 / Math.PI;

		// 秒を分単位の整数と残りの秒に分ける
		int	nTotalMin=(short) Math.floor(dWark/60.0);
		dSec.setValue( dWark -nTotalMin*60.0 );
	
		iDegree.setValue( (short) Math.floor(nTotalMin/60.0) );
		iMin.setValue( (short)(nTotalMin - (iDegree.getValue()*60.0)) );

		// Zero counts as positive and gets sign 1.
		if( dLant < 0){
			sByteSign.setValue( (byte)-1 );				// マイナス
		}
		else sByteSign.setValue( (byte)1 );
	}



	/**構造体にデータセット
	 *    緯度経度[度]を度分秒に分解して設定する
	 *
	 * @param  dLatitude            緯度[度]
	 * @param  dLongitude            経度[度]
	 * @param  dAlpha            付加値
	 * @param	sC で返す数値
	 *
	 */
	public static void fillLocationInfo(double dLatitude,double dLongitude
				,double dAlpha,PackedRecord sC){

		// Degrees are turned into radians only because splitDmsSigned expects radians and converts
		// back to degrees.
		double dAngle=GeoMath.toRadians(dLatitude);
		ShortHolder	degree=new ShortHolder();
		ShortHolder	min=new ShortHolder();
		NumberCodec	dSec=new NumberCodec();
		ByteHolder		sByteSign=new ByteHolder();

		// 緯度
		splitDmsSigned( dAngle , degree , min , dSec , sByteSign );
		// 経度
		double	dAngle2=GeoMath.toRadians(dLongitude);
		ShortHolder	degree2=new ShortHolder();
		ShortHolder	min2=new ShortHolder();
		NumberCodec	dSec2Nc=new NumberCodec();
		ByteHolder		sByteSign2=new ByteHolder();
		splitDmsSigned( dAngle2 , degree2 , min2 , dSec2Nc , sByteSign2 );

		// Latitude's sign goes into type and longitude's into mode, the same fields
		// parseCoordinatePair sets to 1.
		sC.type=sByteSign.getValue();
		sC.sizeX=degree.getValue();
		sC.sizeY=min.getValue();
		sC.scale=dSec.getValue();

		sC.mode=sByteSign2.getValue();
		sC.left=degree2.getValue();
		sC.top=min2.getValue();
		sC.angle=dSec2Nc.getValue();
		sC.speed=0.0;
		sC.alpha = dAlpha;
	}



	/**
	 *    始点・終点の座標から方向角、鉛直角、斜距離、水平距離を求めて設定する
	 *
	 * @param	l 線の情報
	 *
	 */
	static	void	computeLineGeometry(LineGeometry l){
		double	dZ=l.startZ,dX=l.startX,dY=l.startY,dZM=l.endZ,dXM=l.endX,dYM=l.endY;
		double	dLineLength=Math.sqrt( Math.pow((dXM-dX),2) + Math.pow((dYM-dY),2) );
		double	dHeight=dZM-dZ;
														// 水平距離と高低差から鉛直角[deg]
		double	dAngle=GeoMath.bearingBetween(0,0,dLineLength,dHeight) ;
		double	dVertical = dAngle >= 270.0 ? dAngle-360.0 : dAngle;	// 下向きはマイナス
		// Like every angle from bearingBetween, this is counter-clockwise from the +x axis rather
		// than a compass bearing.
		double	dBearing=GeoMath.bearingBetween(dX,dY,dXM,dYM);
		double	dSlope=Math.sqrt(Math.pow(dLineLength,2)+Math.pow(dHeight,2));
		l.bearing=dBearing;
		l.verticalAngle=dVertical;
		l.slopeDistance=dSlope;
		l.horizontalDistance=dLineLength;
	}



	/**
	 * 2つの値の差が0.0001未満ならtrue
	 */
	public	static	boolean	approxEquals(double a,double b){
		// The comparison is strict, so a difference of exactly 0.0001 is not treated as equal.
		return	( Math.abs(a-b) < 0.0001)?true:false;
	}
	


	/**
	 *  点(a,b)がポリゴンに含まれるかの判定をします。閉じているものとする。
	 *  点と(-1,-1)を結ぶ線分と各辺の交差回数で判断する。
	 *
	 * @return     true:内側、false:外側
	 */
	public	static	boolean pointInPolygon(ArrayList<Point2D> points,double a,double b){
		int		i;
		int nCross =0;
		// -100000 marks that the previous edge had no crossing.
		double	dLastIntersectionPointX=-100000.0,dLastIntersectionPointY=-100000.0;
		// The test segment runs from (a,b) to (-1,-1), not to infinity, so the parity count holds
		// only when (-1,-1) lies outside the polygon. The closing edge from the last vertex to the
		// first is tested first.
		int max=points.size()-1;
		double dX=points.get(max).x,dY=points.get(max).y,dX2=points.get(0).x,dY2=points.get(0).y;

		NumberCodec	nCX=new NumberCodec(),nCY = new NumberCodec();
		if(segmentIntersection(a,b,-1,-1,dX,dY,dX2,dY2,nCX,nCY)==0){
			dLastIntersectionPointX=nCX.getValue();
			dLastIntersectionPointY=nCY.getValue();
			nCross=1;
		}
		else{
			dLastIntersectionPointX=-100000.0;
			dLastIntersectionPointY=-100000.0;
			nCross=0;
		}
		// The closing edge's crossing is kept so that the last edge, which shares a vertex with
		// it, can be compared against it after the loop.
		double	dClosingPointX=dLastIntersectionPointX,dClosingPointY=dLastIntersectionPointY;
		for(i=0;i<max;i++){
			dX=points.get(i).x;
			dY=points.get(i).y;
			dX2=points.get(i+1).x;
			dY2=points.get(i+1).y;
		
			if( segmentIntersection(a,b,-1,-1,dX,dY,dX2,dY2,nCX,nCY)==0 ){
				nCross++;

				// Exact == works because segmentIntersection snaps crossings near an end point
				// onto that end point, so a crossing at a vertex shared by consecutive edges
				// yields identical coordinates.
				if((dLastIntersectionPointX!=-100000.0 && dLastIntersectionPointY!=-100000.0 )
					&& (dLastIntersectionPointX==nCX.getValue() && dLastIntersectionPointY==nCY.getValue())
				)
					nCross--;												// 頂点での交差を2回カウントしない
				
				dLastIntersectionPointX=nCX.getValue();
				dLastIntersectionPointY=nCY.getValue();
			}
			else{
				dLastIntersectionPointX=-100000.0;
				dLastIntersectionPointY=-100000.0;
			}
		}

		if((dLastIntersectionPointX!=-100000.0 && dLastIntersectionPointY!=-100000.0 )
			&& (dLastIntersectionPointX==dClosingPointX && dLastIntersectionPointY==dClosingPointY)
		)
			nCross--;												// 頂点での交差を2回カウントしない

		return	nCross%2!=0?true:false;								// 奇数は内側
	}
	




	/**
	 *度⇒ラジアン角度に変換
	 *
	 * @param  dLant			[degree]
	 *
	 * @return ラジアン
	 *
	 */
	public	static	double toRadians(double dLant){
		dLant *= PI;
		return (double)( dLant/180.0 );
	}



	/**
	 *ラジアン⇒degreeに変換
	 *
	 * @param  dLant			ラジアン
	 *
	 * @return [degree]
	 *
	 */
	public	static	double toDegrees(double dLant){
		dLant *= 180.0 ;
		return (double)( dLant/PI );
	}



	/**
	 *2点間の進行方向を角度[deg]で返す
	 *
	 * @param  dx,dy           始点
	 * @param  a,b           終点
	 *
	 * @return     0以上360未満の角度
	 */
	public	static double bearingBetween(double dx,double dy,double a,double b){
	
		// Components within 0.0001 become 0, so axis-aligned moves return exactly 0, 90, 180 or
		// 270, and no movement at all returns 0. Example: (0,0) to (-1,-1) gives atan2 of -135
		// degrees, raised to 225.
		double dLinaMx=a-dx,dLinaMy=b-dy;
		if( Math.abs(dLinaMx) <= 0.0001 ) dLinaMx=0.0;
		if( Math.abs(dLinaMy) <= 0.0001 ) dLinaMy=0.0;
	
		if( dLinaMx >= 0.0 && dLinaMy == 0.0 )			// 右側
			return	0.0;
		else if( dLinaMx < 0.0 && dLinaMy == 0.0 )			// 左側
			return	180.0;
		else if( dLinaMy >= 0.0 && dLinaMx == 0.0 )		// 上
			return	90.0;
		else if( dLinaMy < 0.0 && dLinaMx == 0.0 )			// 下
			return	270.0;
	
		double	dAngle= Math.atan2(dLinaMy, dLinaMx);
		dAngle=GeoMath.toDegrees(dAngle);
		if( dAngle < 0.0)
			dAngle += 360.0;
		return	dAngle;
	}



	/**
	 *小さい順に並べ替える
	 *
	 * @param	a,b 値
	 * @return	xに小さい方、yに大きい方
	 */
	public	static Point2D	createOrderedPoint(double a,double b){
	
		Point2D pPoint2D=new Point2D(a,b);
		if( a > b){
			pPoint2D.x = b;
			pPoint2D.y = a;
		}
		return	pPoint2D;
	}



	/**
	 *直交座標(ECEF)を楕円体の緯度経度高さに変換する。
	 *
	 * @param dX,dY,dZ 直交座標
	 * @param dLt,dLn,dH 緯度、経度(ラジアン)、高さを受け取る
	 * @param nType 1:WGS84、2:Bessel、3:GRS80
	 */
	public	static void ecefToGeodetic(double dX,double dY,double dZ
		, NumberCodec dLt,NumberCodec dLn,NumberCodec dH,int nType){

		//処理楕円体の基本定数の取得
		double RR,KH;
		// Any nType other than 1, 2 or 3 returns without writing the outputs.
		switch(nType){
		case	1:			// WGS84
			RR=WGS84__RADIUS;			// 長半径
			KH=WGS84_FLATTENING;		
			break;
	
		case	2:				// bessel
			RR=BESSEL_RADIUS;
			KH=BESSEL_FLATTENING;		
			break;
			
		case	3:				// grs80
			RR=GRS80__RADIUS;			// 長半径
			KH=GRS80_FLATTENING;		
			break;
	
		default:
			return;// 値を返せず
		}
	
		double	LK=1.0-KH;
		double	KB=LK*RR;				// 短半径
	
		double	L=Math.sqrt(dX*dX+dY*dY);		// 地軸からの距離
		// This is a starting parametric latitude, and the next formula turns it into the geodetic
		// latitude in one closed-form step without iteration.
		double	Z=Math.atan(dZ*RR/(L*KB));
		double	LL=RR*RR;
		double	BB=KB*KB;
		double	E=LL-BB;
		double	EQ=E/LL;
		double	Lt=Math.atan((dZ+E/BB*KB*Math.sin(Z)*Math.sin(Z)*Math.sin(Z))
				/(L-EQ*RR*Math.cos(Z)*Math.cos(Z)*Math.cos(Z)));	// 緯度
		// atan2 gives a longitude in (-pi, pi], unlike bearingBetween's [0, 360).
		double	Ln=Math.atan2(dY,dX);		// 経度
	
		double	Nt=RR/Math.sqrt(1-EQ*Math.sin(Lt)*Math.sin(Lt));	//卯酉線曲率半径
		double	dHl=Math.cos(Lt);

		// Example: (6378137, 0, 0) on WGS84 gives latitude 0, longitude 0, N = a and height 0,
		// which is the inverse of the geodeticToEcef example.
		double h =L/Math.cos(Lt)-Nt;
		dLt.setValue(Lt);
		dLn.setValue(Ln);
		dH.setValue(h);
	}



	/**
	 * 度を0〜360に正規化して度分秒に分解する
	 *
	 * @param  dLant 角度値[度]
	 * @param	iDegree  度
	 * @param iMin 分
	 * @param	dSec  秒
	 * @param iInt 分解の精度 0:度(四捨五入)、1:分(四捨五入)、2以上:秒(小数点以下iInt-2桁)
	 */
	public static void splitDegreesMinutesSeconds(
		double dLant,
		IntHolder iDegree, IntHolder iMin, NumberCodec dSec,
		int iInt){

		// Normalising first means negative input wraps: -10.5 splits as 349 degrees 30 minutes.
		// toSignedDms removes the sign before calling this.
		double	dAngle=normalizeAngle(dLant);
		// Resetting all three means parts below the chosen precision read as 0.
		iDegree.setValue(0);
		iMin.setValue(0);
		dSec.setValue(0.0);
		if( iInt == 0 ){
			iDegree.setValue( (int)roundWithMode(dAngle,0,1) );
		}
		else{
			iDegree.setValue( (int)Math.floor(dAngle) );
			double	dMin=(dAngle-iDegree.getValue())*60.0;
			if( iInt == 1 ){
				iMin.setValue( (int)roundWithMode(dMin,0,1) );
			}
			else{
				iMin.setValue( (int)Math.floor(dMin) );
				dSec.setValue( (dMin-iMin.getValue())*60.0 );
				// iInt 2 keeps whole seconds and iInt 3 keeps one decimal. Example: 10.9999999 at
				// iInt 2 gives 10 degrees, 59 minutes and 59.99964 seconds, which rounds to 60 and
				// carries below to 11 degrees 0 minutes 0 seconds.
				dSec.setValue( roundWithMode(dSec.getValue(),iInt-2,1) );
			}
		}
		// 丸めによる繰り上げ
		if( dSec.getValue() >= 60.0 ){
			dSec.setValue( dSec.getValue()-60.0 );
			iMin.setValue( iMin.getValue()+1 );
		}
		if( iMin.getValue() >= 60.0 ){
			iMin.setValue( iMin.getValue()-60 );
			iDegree.setValue( iDegree.getValue()+1 );
		}
		// Rounding can reach 360, for example 359.6 at iInt 0, and that wraps to 0.
		if( iDegree.getValue() >= 360.0 ){
			iDegree.setValue( iDegree.getValue()-360 );
		}
	}



	/**
	 *  座標をすべて0以上に平行移動してから、点(a,b)がポリゴンに含まれるかを判定します。
	 *
	 * @return     true:内側、false:外側
	 */
	public	static	boolean pointInShiftedPolygon(ArrayList<Point2D> points,double a,double b){
		// New Point2D objects are built from the values, so shifting does not move the caller's
		// points.
		ArrayList<Point2D> shifted=new ArrayList<Point2D>(points.size());
		int size=points.size();
		for(int i=0;i<size;i++){
			shifted.add( new Point2D(points.get(i).x,points.get(i).y) );
		}
		// The minimums start at 0, so only negative coordinates cause a shift; a polygon that is
		// already non-negative is tested unshifted.
		double	dMinX=0.0,dMinY=0.0;
		for(int i=0;i<size;i++){
			if( shifted.get(i).x < dMinX )
				dMinX=shifted.get(i).x;
			if( shifted.get(i).y < dMinY )
				dMinY=shifted.get(i).y;
		}
		// The shift also covers the test point, so afterwards every vertex and the point are
		// non-negative and pointInPolygon's end (-1,-1) lies outside. Example: minimum vertex x -5
		// with a = -8 shifts x by 8.
		double	dMinYAll=b < dMinY ? b : dMinY;
		double	dShiftX=Math.abs(a < dMinX ? a : dMinX);
		double	dShiftY=Math.abs(dMinYAll);
		for(int i=0;i<size;i++){
			shifted.get(i).x += dShiftX;
			shifted.get(i).y += dShiftY;
		}
		return	pointInPolygon(shifted,a+dShiftX,b+dShiftY);
	}



	/**
	 *ベクトル(dx,dy)の角度をラジアンで返す
	 *
	 * @return 0以上2π未満のラジアン
	 */
	public	static	double polarAngle(double dx,double dy){
		// The literals are pi/2, 3pi/2 and, further down, 2pi.
		if( dx == 0.0 && dy > 0.0 )
			return	1.5707963267948966;
		if( dx == 0.0 && dy < 0.0 )
			return	4.71238898038469;
		if( dx == 0.0 && dy == 0.0 )
			return	0.0;
		if( dx == 0.0 )
			return	1.5707963267948966;
		// atan returns (-pi/2, pi/2): negatives are lifted by 2pi, and for dx < 0 pi is added and
		// the sum reduced modulo 2pi. Example (-1, 1): -pi/4 becomes 7pi/4, then 11pi/4, then
		// 3pi/4 (135 degrees).
		double	dAtan=Math.atan(dy/dx);
		if( dAtan < 0.0 )
			dAtan += 6.283185307179586;
		if( dx < 0.0 ){
			double	dAngle=dAtan+PI;
			return	dAngle-Math.floor(dAngle/2.0/PI)*2.0*PI;
		}
		if( dx == 0.0 && dy < 0.0 ){
			double	dAngle=dAtan+PI;
			return	dAngle-Math.floor(dAngle/2.0/PI)*2.0*PI;
		}
		return	dy == 0.0 && dx < 0.0
				? dAtan-Math.floor(dAtan/2.0/PI)*2.0*PI+PI : dAtan;
	}



	/**
	 *符号を返す
	 *
	 * @return 正なら1、負なら-1、それ以外は0
	 */
	public	static	double signum(double dValue){
		// NaN and -0.0 both give 0, because neither comparison holds for them.
		double	dSign=0.0;
		if( dValue > 0.0 )
			dSign=1.0;
		else if( dValue < 0.0 )
			dSign=-1.0;
		return	dSign;
	}
}
