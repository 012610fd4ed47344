/*
 * Builds projection constants for a zone and turns two planar values into latitude and longitude
 * angles, on top of CoordinateConverter. setResultIndex stores a zone index in mode and runs
 * prepare, which sets zoneNumber and then calls computeConstants. computeConstants reads the zone
 * origin from ZONE_WIDTHS and ZONE_HEIGHTS and fills two sets of series coefficients, one from
 * each of the first two SPHEROIDS_PRIMARY rows. The static inverseToLatLon does not read that
 * instance state: on every call it rebuilds an equivalent coefficient set from
 * SPHEROIDS_SECONDARY[1] and the origin of the zone it is given.
 */
package zallavan.kensyuu.geodesy;

import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.data2.NumberCodec;

public class NodeStore extends CoordinateConverter
{
	/**
	 * Degree-to-radian factor (pi/180); RAD_TO_DEG is its reciprocal.
	 */
	static final double DEG_TO_RAD = 0.0174532925199433;
	static final double RAD_TO_DEG = 57.2957795130823;

	/**
	 * Reads northing into x and easting into y, finds a footpoint latitude by iteration, then
	 * applies series terms in y. On return easting holds the latitude and northing the longitude,
	 * both in radians, and the method returns true. An aiZone outside the zone tables throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean inverseToLatLon( NumberCodec northing, NumberCodec easting, int aiZone )
	{
		Bounds body = new Bounds();

		double x = northing.getValue();
		double y = easting.getValue();

		// a and f take the same row values as body.minX and body.maxY, and the iteration step
		// below uses them.
		double a = SPHEROIDS_SECONDARY[1].minX;
		double f = SPHEROIDS_SECONDARY[1].maxY;

		body.minX = SPHEROIDS_SECONDARY[1].minX;
		body.minY = SPHEROIDS_SECONDARY[1].minY;
		body.maxX = SPHEROIDS_SECONDARY[1].maxX;
		body.maxY = SPHEROIDS_SECONDARY[1].maxY;

		// The powers of maxY, up to the eighth, feed the polynomial coefficients C0 to C8.
		double f2 = body.maxY * body.maxY;
		double f3 = f2 * body.maxY;
		double f4 = f2 * f2;
		double f5 = f4 * body.maxY;
		double f6 = f4 * f2;
		double f7 = f4 * f3;
		double f8 = f4 * f4;
		// n, r and ep2 are built the same way as alpha0, alpha1 and alpha2 in computeConstants.
		// For example, with maxY 0 they give n = minX, r = minX and ep2 = 0.
		double n = body.minX * ( 1.0 - body.maxY );
		double r = body.minX / Math.sqrt( 1.0 - body.maxY );
		double ep2 = body.maxY / ( 1.0 - body.maxY );
		double c1 = body.maxY * 0.75;

		// Same series coefficient table that computeConstants uses for alpha3..alpha11, here expanded
		// in powers of maxY.
		double C0 = 0.6556108826771379 * f8 + 0.65818190574646 * f7 + 0.6615571975708008 * f6 + 0.6661834716796875 * f5
			+ 0.67291259765625 * f4 + 0.68359375 * f3 + 0.703125 * f2 + c1 + 1.0;
		double C1 = 1.1655304580926895 * f8 + 1.151818335056305 * f7 + 1.1340980529785156 * f6
			+ 1.1103057861328125 * f5 + 1.07666015625 * f4 + 1.025390625 * f3 + 0.9375 * f2 + c1;
		double C2 = 0.8158713206648827 * f8 + 0.7678788900375366 * f7 + 0.7088112831115723 * f6
			+ 0.63446044921875 * f5 + 0.538330078125 * f4 + 0.41015625 * f3 + f2 * 0.234375;
		double C3 = 0.44502072036266327 * f8 + 0.3839394450187683 * f7 + 0.31502723693847656 * f6
			+ 0.23792266845703125 * f5 + 0.15380859375 * f4 + f3 * 0.068359375;
		double C4 = 0.1854253001511097 * f8 + 0.13961434364318848 * f7 + 0.09450817108154297 * f6
			+ 0.0528717041015625 * f5 + f4 * 0.01922607421875;
		double C5 = 0.05705393850803375 * f8 + 0.03490358591079712 * f7 + 0.017183303833007812 * f6
			+ f5 * 0.00528717041015625;
		double C6 = 0.012225843966007233 * f8 + 0.005369782447814941 * f7 + f6 * 0.0014319419860839844;
		double C7 = 0.0016301125288009644 * f8 + f7 * 0.00038355588912963867;
		double C8 = f8 * 0.00010188203305006027;

		// The zone index picks the origin entries, which are then run through
		// toDegreesMinutesSeconds; only the first output of each call is used, and the second call
		// overwrites the shared scratch holders.
		double widthD = ZONE_WIDTHS[aiZone];
		double heightD = ZONE_HEIGHTS[aiZone];

		NumberCodec outD1 = new NumberCodec( 0.0 );
		NumberCodec outD2 = new NumberCodec( 0.0 );
		NumberCodec outD3 = new NumberCodec( 0.0 );
		IntHolder outD4 = new IntHolder( 0 );
		IntHolder outD5 = new IntHolder( 0 );
		IntHolder outD6 = new IntHolder( 0 );

		toDegreesMinutesSeconds( widthD, outD1, outD4, outD5, outD6, outD3 );
		toDegreesMinutesSeconds( heightD, outD2, outD4, outD5, outD6, outD3 );

		double input1 = outD1.getValue();
		double input2 = outD2.getValue();
		double phif = input1 * DEG_TO_RAD;
		double ll = input2 * DEG_TO_RAD;
		// The target arc is the series value at the origin latitude plus x divided by 0.9999, so x
		// = 0 makes the origin latitude the answer.
		double arc = meridianSeries( phif, n, C0, C1, C2, C3, C4, C5, C6, C7, C8 ) + x / 0.9999;

		// Newton iteration for the footpoint latitude
		double phi = phif;
		// Nf4 counts passes. Bf is assigned on every pass, so it is always set when the loop
		// exits.
		int Nf4 = 0;
		double Bf;
		while ( true )
		{
			Nf4++;
			double diff = meridianSeries( phi, n, C0, C1, C2, C3, C4, C5, C6, C7, C8 ) - arc;
			Bf = phi + diff * 2.0 * Math.pow( 1.0 - Math.sin( phi ) * f * Math.sin( phi ), 1.5 ) / ( f * 3.0 * diff
				* Math.sin( phi ) * Math.cos( phi ) * Math.sqrt( 1.0 - Math.sin( phi ) * f * Math.sin( phi ) )
				- a * 2.0 * ( 1.0 - f ) );
			// The loop stops once the step from phi to Bf is no longer at or above 1e-14 under the
			// 14-digit comparison, or after the 101st pass. Bf then holds the last estimate.
			if ( !isGreaterOrEqualWithPrecision( Math.abs( Bf - phi ), 1.0E-14, 14 ) || Nf4 > 100 )
				break;
			phi = Bf;
		}

		// The easting is divided by the same 0.9999 as the northing before it enters the power
		// series.
		double eprime4 = y / 0.9999;
		double tn = Math.tan( Bf );
		double tn2 = tn * tn;
		double tn4 = tn2 * tn2;
		double tn6 = tn4 * tn2;
		// eta2 is ep2 times cos squared of the footpoint latitude; cosBf is 1 + eta2, and Nfpow
		// divides r by its square root.
		double eta2 = Math.cos( Bf ) * ep2 * Math.cos( Bf );
		double cosBf = eta2 + 1.0;
		Math.sqrt( Math.pow( cosBf, 3.0 ) );
		double Nfpow = r / Math.sqrt( cosBf );
		double Nfpow_2 = Math.cos( Bf ) * Nfpow;
		// The latitude correction is built from the highest order down: the eighth-power term,
		// then the sixth, then the fourth and second. Their sum is scaled by tan(Bf) and added to
		// Bf.
		double lat8 = ( 3633.0 * tn2 + 1385.0 + 4095.0 * tn4 + 1575.0 * tn6 ) / ( Math.pow( Nfpow, 8.0 ) * 40320.0 )
			* Math.pow( eprime4, 8.0 );
		double tn4x45 = 45.0 * tn4;
		double lat6 = lat8 - ( 90.0 * tn2 + 61.0 + tn4x45 + 107.0 * eta2 - 162.0 * tn2 * eta2 - tn4x45 * eta2 )
			/ ( Math.pow( Nfpow, 6.0 ) * 720.0 ) * Math.pow( eprime4, 6.0 );
		double eta2x6 = eta2 * 6.0;
		double fmlat = ( lat6 + ( tn2 * 3.0 + 5.0 + eta2x6 - tn2 * 6.0 * eta2 - Math.pow( eta2, 2.0 ) * 3.0
			- 9.0 * tn2 * Math.pow( eta2, 2.0 ) ) / ( Math.pow( Nfpow, 4.0 ) * 24.0 ) * Math.pow( eprime4, 4.0 )
			- cosBf / ( Math.pow( Nfpow, 2.0 ) * 2.0 ) * Math.pow( eprime4, 2.0 ) ) * tn + Bf;
		// The longitude is the odd-power series in eprime4 (seventh, fifth, third and first)
		// divided by Nfpow times cos(Bf), plus the origin longitude ll. With y = 0, truelon equals
		// ll.
		double truelon = -( ( 662.0 * tn2 + 61.0 + 1320.0 * tn4 + tn6 * 720.0 ) / ( Math.pow( Nfpow, 6.0 ) * 5040.0 * Nfpow_2 ) )
			* Math.pow( eprime4, 7.0 ) + ( 28.0 * tn2 + 5.0 + tn4 * 24.0 + eta2x6 + 8.0 * tn2 * eta2 )
			/ ( Math.pow( Nfpow, 4.0 ) * 120.0 * Nfpow_2 ) * Math.pow( eprime4, 5.0 )
			- ( tn2 * 2.0 + 1.0 + eta2 ) / ( Math.pow( Nfpow, 2.0 ) * 6.0 * Nfpow_2 ) * Math.pow( eprime4, 3.0 ) + 1.0 / Nfpow_2 * eprime4
			+ ll;
		Math.pow( Nfpow, 5.0 );
		Math.pow( eprime4, 5.0 );
		Math.pow( Nfpow, 3.0 );
		Math.pow( eprime4, 3.0 );
		double cos2 = ep2 * Math.cos( fmlat ) * Math.cos( fmlat ) + 1.0;
		Math.sqrt( Math.pow( cos2, 3.0 ) );
		Math.sqrt( cos2 );
		Math.pow( y, 4.0 );
		Math.pow( 0.9999, 4.0 );
		Math.pow( 0.9999, 2.0 );

		// The output arguments are reused, so their input values are lost: easting receives the
		// latitude and northing the longitude.
		easting.setValue( fmlat );
		northing.setValue( truelon );

		return true;
	}

	/**
	 * Selects the zone index used by computeConstants and recomputes all derived constants at
	 * once, so callers need no separate prepare call.
	 */
	public void setResultIndex( int resultIndex )
	{
		this.mode = resultIndex;
		this.prepare();
	}

	/**
	 * zoneNumber is set to 2 before the constants are computed, whatever the chosen mode.
	 */
	void prepare()
	{
		this.zoneNumber = 0x2;
		if ( this.computeConstants() )
		{
		}
	}

	/**
	 * Fills the origin fields and both coefficient sets from the current mode, and returns true
	 * whenever it completes. mode must be a valid index into ZONE_WIDTHS and ZONE_HEIGHTS.
	 */
	protected boolean computeConstants()
	{
		double widthD = ZONE_WIDTHS[this.mode];
		double heightD = ZONE_HEIGHTS[this.mode];

		// The codecs start from the current origin fields, and whatever they hold after conversion
		// replaces those fields.
		NumberCodec latTrueValue = new NumberCodec( this.originLatitude );
		NumberCodec logTrueValue = new NumberCodec( this.originLongitude );
		NumberCodec out = new NumberCodec( 0.0 );
		IntHolder outD2 = new IntHolder( 0 );
		IntHolder outD3 = new IntHolder( 0 );
		IntHolder outD4 = new IntHolder( 0 );
		toDegreesMinutesSeconds( widthD, latTrueValue, outD2, outD3, outD4, out );
		toDegreesMinutesSeconds( heightD, logTrueValue, outD2, outD3, outD4, out );
		double latTrue = latTrueValue.getValue();
		double longTrue = logTrueValue.getValue();
		this.originLatitude = latTrue;
		this.originLongitude = longTrue;
		// The origin fields are in radians from here on, which both meridianSeries calls below
		// rely on.
		this.originLatitude *= DEG_TO_RAD;
		this.originLongitude *= DEG_TO_RAD;

		// ecc and its powers up to the eighth come from maxY of SPHEROIDS_PRIMARY[0] and feed
		// alpha3 to alpha11.
		double ecc = SPHEROIDS_PRIMARY[0].maxY;
		double eccd = ecc * ecc;
		double ecc3 = eccd * ecc;
		double ecc4 = eccd * eccd;
		double ecc5 = ecc4 * ecc;
		double ecc6 = ecc4 * eccd;
		double ecc8 = ecc4 * ecc4;
		double ecc7 = ecc4 * ecc3;

		// alpha0, alpha1 and alpha2 are minX(1 - maxY), minX / sqrt(1 - maxY) and maxY / (1 -
		// maxY). For minX 1 and maxY 0 they give 1, 1 and 0.
		this.alpha0 = SPHEROIDS_PRIMARY[0].minX * ( 1 - SPHEROIDS_PRIMARY[0].maxY );
		this.alpha1 = SPHEROIDS_PRIMARY[0].minX / Math.sqrt( 1 - SPHEROIDS_PRIMARY[0].maxY );
		this.alpha2 = SPHEROIDS_PRIMARY[0].maxY / ( 1 - SPHEROIDS_PRIMARY[0].maxY );

		// Each of alpha3 to alpha11 is a polynomial in maxY, and each starts one power higher than
		// the one before. Only alpha3 has a constant term, so with maxY 0 alpha3 is 1 and alpha4
		// to alpha11 are 0.
		double b = ecc8 * 0.6556108826771379;
		b += ecc7 * 0.65818190574646;
		b += ecc6 * 0.6615571975708008;
		b += ecc5 * 0.6661834716796875;
		b += ecc4 * 0.67291259765625;
		b += ecc3 * 0.68359375;
		b += eccd * 0.703125;
		b += ecc * 0.75;
		b += 1.0;
		this.alpha3 = b;

		b = ecc8 * 1.1655304580926895;
		b += ecc7 * 1.151818335056305;
		b += ecc6 * 1.1340980529785156;
		b += ecc5 * 1.1103057861328125;
		b += ecc4 * 1.07666015625;
		b += ecc3 * 1.025390625;
		b += eccd * 0.9375;
		b += ecc * 0.75;
		this.alpha4 = b;

		b = ecc8 * 0.8158713206648827;
		b += ecc7 * 0.7678788900375366;
		b += ecc6 * 0.7088112831115723;
		b += ecc5 * 0.63446044921875;
		b += ecc4 * 0.538330078125;
		b += ecc3 * 0.41015625;
		b += eccd * 0.234375;
		this.alpha5 = b;

		b = ecc8 * 0.44502072036266327;
		b += ecc7 * 0.3839394450187683;
		b += ecc6 * 0.31502723693847656;
		b += ecc5 * 0.23792266845703125;
		b += ecc4 * 0.15380859375;
		b += ecc3 * 0.068359375;
		this.alpha6 = b;

		b = ecc8 * 0.1854253001511097;
		b += ecc7 * 0.13961434364318848;
		b += ecc6 * 0.09450817108154297;
		b += ecc5 * 0.0528717041015625;
		b += ecc4 * 0.01922607421875;
		this.alpha7 = b;

		b = ecc8 * 0.05705393850803375;
		b += ecc7 * 0.03490358591079712;
		b += ecc6 * 0.017183303833007812;
		b += ecc5 * 0.00528717041015625;
		this.alpha8 = b;

		b = ecc8 * 0.012225843966007233;
		b += ecc7 * 0.005369782447814941;
		b += ecc6 * 0.0014319419860839844;
		this.alpha9 = b;

		b = ecc8 * 0.0016301125288009644;
		b += ecc7 * 0.00038355588912963867;
		this.alpha10 = b;

		b = ecc8 * 0.00010188203305006027;
		this.alpha11 = b;

		// alpha12 is meridianSeries at the origin latitude, using alpha0 and the nine coefficients
		// in the same argument order as inverseToLatLon.
		this.alpha12 = meridianSeries( this.originLatitude, this.alpha0,
			this.alpha3, this.alpha4, this.alpha5, this.alpha6,
			this.alpha7, this.alpha8, this.alpha9, this.alpha10, this.alpha11 );

		// The same construction is repeated for SPHEROIDS_PRIMARY[1], filling meridianScale
		// through coefficientJ instead of the alpha fields.
		ecc = SPHEROIDS_PRIMARY[1].maxY;
		eccd = ecc * ecc;
		ecc3 = eccd * ecc;
		ecc4 = eccd * eccd;
		ecc5 = ecc4 * ecc;
		ecc6 = ecc4 * eccd;
		ecc8 = ecc4 * ecc4;
		ecc7 = ecc4 * ecc3;
		double ecclcj = ecc;

		// These three mirror alpha0, alpha1 and alpha2 for the second spheroid row.
		this.meridianScale = SPHEROIDS_PRIMARY[1].minX * ( 1 - SPHEROIDS_PRIMARY[1].maxY );
		this.polarRadius = SPHEROIDS_PRIMARY[1].minX / Math.sqrt( 1 - SPHEROIDS_PRIMARY[1].maxY );
		this.secondEccentricitySq = SPHEROIDS_PRIMARY[1].maxY / ( 1 - SPHEROIDS_PRIMARY[1].maxY );

		b = ecc8 * 0.6556108826771379;
		b += ecc7 * 0.65818190574646;
		b += ecc6 * 0.6615571975708008;
		b += ecc5 * 0.6661834716796875;
		b += ecc4 * 0.67291259765625;
		b += ecc3 * 0.68359375;
		b += eccd * 0.703125;
		b += ecclcj * 0.75;
		b += 1;
		this.coefficientB = b;

		b = ecc8 * 1.1655304580926895;
		b += ecc7 * 1.151818335056305;
		b += ecc6 * 1.1340980529785156;
		b += ecc5 * 1.1103057861328125;
		b += ecc4 * 1.07666015625;
		b += ecc3 * 1.025390625;
		b += eccd * 0.9375;
		b += ecclcj * 0.75;
		this.coefficientC = b;

		b = ecc8 * 0.8158713206648827;
		b += ecc7 * 0.7678788900375366;
		b += ecc6 * 0.7088112831115723;
		b += ecc5 * 0.63446044921875;
		b += ecc4 * 0.538330078125;
		b += ecc3 * 0.41015625;
		b += eccd * 0.234375;
		this.coefficientD = b;

		b = ecc8 * 0.44502072036266327;
		b += ecc7 * 0.3839394450187683;
		b += ecc6 * 0.31502723693847656;
		b += ecc5 * 0.23792266845703125;
		b += ecc4 * 0.15380859375;
		b += ecc3 * 0.068359375;
		this.coefficientE = b;

		b = ecc8 * 0.1854253001511097;
		b += ecc7 * 0.13961434364318848;
		b += ecc6 * 0.09450817108154297;
		b += ecc5 * 0.0528717041015625;
		b += ecc4 * 0.01922607421875;
		this.coefficientF = b;

		b = ecc8 * 0.05705393850803375;
		b += ecc7 * 0.03490358591079712;
		b += ecc6 * 0.017183303833007812;
		b += ecc5 * 0.00528717041015625;
		this.coefficientG = b;

		b = ecc8 * 0.012225843966007233;
		b += ecc7 * 0.005369782447814941;
		b += ecc6 * 0.0014319419860839844;
		this.coefficientH = b;

		b = ecc8 * 0.0016301125288009644;
		b += ecc7 * 0.00038355588912963867;
		this.coefficientI = b;

		b = ecc8 * 0.00010188203305006027;
		this.coefficientJ = b;
		// footpointOffset plays the role of alpha12 for the second spheroid: meridianSeries at the
		// origin latitude with the second coefficient set.
		this.footpointOffset = meridianSeries( this.originLatitude, this.meridianScale,
			this.coefficientB, this.coefficientC, this.coefficientD, this.coefficientE,
			this.coefficientF, this.coefficientG, this.coefficientH, this.coefficientI, this.coefficientJ );

		return true;
	}
}
