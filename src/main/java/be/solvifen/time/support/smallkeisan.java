/*
 * Converts angles between degrees, radians and degree-minute-second form, using π written as a
 * literal. The DMS forms keep the sign apart: on input it comes from pplus, where 0 counts as 1
 * and the sign of pms_d is dropped. On output it is given as ±1, and all outputs go into holder
 * objects.
 */
package be.solvifen.time.support;

public class smallkeisan {
	// *** rad変換 ***
	// 度 を ラジアンへ変換します
	public static double make_radian(double pms){
		return ((double)pms * 3.1415926535897932384626433832795)/(   180.0 );
	}

	// 度分秒 → ラジアン
	public static double make_radian(short pms_d , int pms_m , double pms_s , short pplus ){
		return (((((pms_s/60.0))+pms_m)/60.0)+Math.abs( pms_d ))*3.14159265358979323846/180.0 * ( ( pplus == 0 ? (short)1 : pplus));
	}

	// Radian→Degree
	public static double rad_to_d( double prad ){
		return ( 180.0 * prad / 3.1415926535897932384626433832795 );
	}

	public static void rad_to_dms( double prad , JShort pms_d , JShort pms_m , JDouble pms_s , JByte pplus  ){
		// Works in arc-seconds of |prad|. For example, 1.5 degrees is 5400 arc-seconds, or 90
		// minutes in total, which gives 1 degree, 30 minutes and 0 seconds.
		double x=Math.abs((double)prad)*3600.0*180.0/3.1415926535897932384626433832795;
		double w1_s=(double)(x);
		
		double w1_s2=(double)(short)(int)Math.floor(w1_s/60.0);
		double do_m=(double)(w1_s-w1_s2*60);

		short w1_d=(short)(int)Math.floor(w1_s2/60.0); 
		short w1_m=(short)(w1_s2-w1_d*60.0);

	    if( 0 > prad ){
	    	pplus.SetValue((byte)-1);
	    }else{
	    	pplus.SetValue((byte)1);
	    }
	    pms_d.SetValue(w1_d);
	    pms_m.SetValue(w1_m);
	    pms_s.SetValue(do_m);
	}
}
