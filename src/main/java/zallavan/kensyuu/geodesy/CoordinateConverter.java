/*
 * Projects geographic coordinates onto a plane with a transverse Mercator series scaled by 0.9999.
 * It also looks up coordinate corrections by bilinear interpolation over a grid of mesh cells.
 * getCorrectionAt turns a latitude and longitude into a mesh code with fillMeshCode and derives
 * the east, north and north-east neighbour codes with computeAdjacentMeshes. It then finds all
 * four cells in the parallel lists zoneCodes, latitudes and longitudes and blends their values
 * with interpolate. computeLatitudeLongitude reads the ellipsoid coefficient fields, which the
 * constructor zeroes, so they must be set before projecting.
 */
package zallavan.kensyuu.geodesy;

import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.data2.NumberCodec;

import java.util.ArrayList;

public class CoordinateConverter {
    int zoneNumber;
    /**
     * Parallel tables: entry i of zoneCodes is a mesh code, and entries i of latitudes and
     * longitudes are its two correction values. Only the first pointCount entries are searched, so
     * pointCount must not exceed the list sizes or get throws.
     */
    ArrayList<Integer> zoneCodes=new ArrayList<>();
    ArrayList<Float> latitudes=new ArrayList<>();
    ArrayList<Float> longitudes=new ArrayList<>();
    int pointCount;

    static final double SCALE_FACTOR =0.9999;
    /**
     * Two parallel tables of 19 values each; index i of one pairs with index i of the other.
     */
    static double[] ZONE_WIDTHS ={330000,330000,360000,330000,360000,360000,360000,360000,360000,400000,440000,440000,440000,260000,260000,260000,260000,200000,260000};
    static double[] ZONE_HEIGHTS ={1293000,1310000,1321000,1333000,1342000,1360000,1371000,1383000,1395000,1405000,1401500,1421500,1441500,1420000,1273000,1240000,1310000,1360000,1540000};


    /**
     * Both tables hold the same two ellipsoids. Each stores the semi-major axis in minX, the
     * inverse flattening in minY, the flattening in maxX and 2f − f² in maxY.
     */
    static Bounds[] SPHEROIDS_PRIMARY =null;
    static Bounds[] SPHEROIDS_SECONDARY =null;

    double originLatitude ;
    double originLongitude ;
    double alpha0;
    double alpha1;
    double alpha2;
    double alpha3;
    double alpha4;
    double alpha5;
    double alpha6;
    double alpha7;
    double alpha8;
    double alpha9;
    double alpha10;
    double alpha11;
    double alpha12;
    double meridianScale;
    double polarRadius;
    double secondEccentricitySq;
    double coefficientB;
    double coefficientC ;
    double coefficientD ;
    double coefficientE ;
    double coefficientF ;
    double coefficientG ;
    double coefficientH ;
    double coefficientI ;
    double coefficientJ ;
    double footpointOffset ;
    int mode;


    /**
     * Leaves pointCount at 0, so getCorrectionAt returns its -9999.0 sentinel until the tables are
     * loaded.
     */
    public CoordinateConverter(){

        zoneCodes.clear();
        latitudes.clear();
        longitudes.clear();
        pointCount=0;


        // Only SPHEROIDS_SECONDARY is tested, so the first constructor call fills both tables
        // together and every later instance shares them.
        if(SPHEROIDS_SECONDARY ==null){

            SPHEROIDS_SECONDARY =new Bounds[2];

            SPHEROIDS_SECONDARY[0]= new Bounds();
            SPHEROIDS_SECONDARY[1]= new Bounds();

            SPHEROIDS_SECONDARY[0].minX= 6377397.155;
            SPHEROIDS_SECONDARY[0].minY= 299.152813;
            SPHEROIDS_SECONDARY[0].maxX=1.0/SPHEROIDS_SECONDARY[0].minY;
            // (2F − 1)/F/F, with F the inverse flattening, equals 2/F − 1/F², that is 2f − f², the
            // first eccentricity squared. For F = 299.152813 it is about 0.0066744.
            SPHEROIDS_SECONDARY[0].maxY= (2*SPHEROIDS_SECONDARY[0].minY-1)/SPHEROIDS_SECONDARY[0].minY/SPHEROIDS_SECONDARY[0].minY;

            SPHEROIDS_SECONDARY[1].minX= 6378137.0;
            SPHEROIDS_SECONDARY[1].minY= 298.257222101;
            SPHEROIDS_SECONDARY[1].maxX=1.0/SPHEROIDS_SECONDARY[1].minY;
            SPHEROIDS_SECONDARY[1].maxY= (2*SPHEROIDS_SECONDARY[1].minY-1)/SPHEROIDS_SECONDARY[1].minY/SPHEROIDS_SECONDARY[1].minY;


            SPHEROIDS_PRIMARY =new Bounds[2];
            SPHEROIDS_PRIMARY[0]= new Bounds();
            SPHEROIDS_PRIMARY[1]= new Bounds();

            SPHEROIDS_PRIMARY[0].minX= 6377397.155;
            SPHEROIDS_PRIMARY[0].minY= 299.152813;
            SPHEROIDS_PRIMARY[0].maxX=1.0/SPHEROIDS_PRIMARY[0].minY;
            SPHEROIDS_PRIMARY[0].maxY= (2*SPHEROIDS_PRIMARY[0].minY-1)/SPHEROIDS_PRIMARY[0].minY/SPHEROIDS_PRIMARY[0].minY;

            SPHEROIDS_PRIMARY[1].minX= 6378137.0;
            SPHEROIDS_PRIMARY[1].minY= 298.257222101;
            SPHEROIDS_PRIMARY[1].maxX=1.0/SPHEROIDS_PRIMARY[1].minY;
            SPHEROIDS_PRIMARY[1].maxY= (2*SPHEROIDS_PRIMARY[1].minY-1)/SPHEROIDS_PRIMARY[1].minY/SPHEROIDS_PRIMARY[1].minY;

        }

        // All projection coefficients start at zero. Left unchanged, they make
        // computeLatitudeLongitude give a northing and easting of 0 and a point scale of NaN:
        // polarRadius 0 makes RRa and RNa zero, and the scale series then divides 0 by 0.
        originLatitude = 0.0;
        originLongitude = 0.0;
        alpha0 = 0.0;
        alpha1 = 0;
        alpha2 = 0;
        alpha3 = 0;
        alpha4 = 0;
        alpha5 = 0;
        alpha6 = 0;
        alpha7 = 0;
        alpha8 = 0;
        alpha9 = 0;
        alpha10 = 0;
        alpha11 = 0;
        alpha12=0;
        meridianScale = 0;
        polarRadius = 0;
        secondEccentricitySq = 0;
        coefficientB = 0;
        coefficientC = 0;
        coefficientD = 0;
        coefficientE = 0;
        coefficientF = 0;
        coefficientG = 0;
        coefficientH = 0;
        coefficientI = 0;
        coefficientJ = 0;
        footpointOffset = 0;
        mode = 0;

    }





    /**
     * Evaluates scale·(alpha0·φ − alpha2/2·sin2φ + alpha4/4·sin4φ − … + alpha16/16·sin16φ) with φ
     * in radians, the alternating sine series for distance along a meridian. At φ = 0 every term
     * vanishes and the result is 0.
     */
    static double meridianSeries(double phi,double scale,double alpha0,double alpha2,double alpha4,double alpha6,double alpha8,double alpha10,double alpha12,double alpha14,double alpha16){
        return scale*(alpha16/16*sin(16*phi)-alpha14/14*sin(14*phi)+alpha12/12*sin(12*phi)-alpha10/10*sin(10*phi)+alpha8/8*sin(8*phi)-alpha6/6*sin(6*phi)+alpha4/4*sin(4*phi)-alpha2/2*sin(2*phi)+alpha0*phi);
    }

    /**
     * Splits a packed value of the form DDDMMSS.s. For 1353045.5, dividing by 10000 gives
     * 135.30455, so degree is 135, minute 30 and second about 45.5, and decimal becomes 135 + (30
     * + 45.5/60)/60 ≈ 135.51264. Only decimal carries the sign.
     */
    static void toDegreesMinutesSeconds(double input,NumberCodec decimal,IntHolder sign,IntHolder degree,IntHolder minute,NumberCodec second){
        // Sign uses the 0.0001 tolerance, so an input within 0.0001 of zero gives sign 0 and
        // therefore decimal 0.
        sign.setValue(isGreater(input, 0)?1:isLess(input, 0)?-1:0);
        // The 1e-13 nudge keeps floating error from truncating a value such as 34.99999999999999
        // down to 34.
        input=Math.abs(input/10000)+1e-13;
        degree.setValue((int)input);
        input=(input-degree.getValue())*100;
        minute.setValue((int)input);
        input=(input-minute.getValue())*100;
        second.setValue(input);
        decimal.setValue((degree.getValue()+(minute.getValue()+second.getValue()/60)/60)*sign.getValue());


    }

    /**
     * Absolute tolerance of 0.0001, so 1.00005 and 1.0 compare equal; the unsuffixed comparisons
     * below all build on it.
     */
    public static final boolean isEqual(double arg1, double arg2) {
        return (Math.abs(arg1 - arg2) < 0.0001);
    }

    public static final boolean isNotEqual(double arg1, double arg2) {
        return !(isEqual(arg1, arg2));
    }

    /**
     * True only when arg1 exceeds arg2 by at least 0.0001; a smaller excess counts as equal.
     */
    public static final boolean isGreater(double arg1, double arg2) {
        return (arg1 > arg2)
                ? !(isEqual(arg1, arg2))
                : false;
    }

    public static final boolean isLess(double arg1, double arg2) {
        return (arg1 < arg2)
                ? !(isEqual(arg1, arg2))
                : false;
    }

    /**
     * Inclusive form: true when arg1 ≥ arg2, or when arg1 falls short by less than 0.0001.
     */
    public static final boolean isGreaterOrEqual(double arg1, double arg2) {
        return (arg1 >= arg2)
                ? true
                : isEqual(arg1, arg2);
    }

    public static final boolean isLessOrEqual(double arg1, double arg2) {
        return (arg1 <= arg2)
                ? true
                : isEqual(arg1, arg2);
    }

    /**
     * The tolerance is 10^-digit. With digit 3, 1.0005 and 1.0 differ by 0.0005 < 0.001, so they
     * count as equal and isGreaterWithPrecision reports false for them.
     */
    public static final boolean isEqualWithPrecision(double d1, double d2, int digit) {
        return (Math.abs(d1 - d2) < Math.pow(10, -digit));
    }

    public static final boolean isNotEqualWithPrecision(double arg1, double arg2, int digit) {
        return !(isEqualWithPrecision(arg1, arg2, digit));
    }

    public static final boolean isGreaterWithPrecision(double arg1, double arg2, int digit) {
        return (arg1 > arg2)
                ? ((Math.abs(arg1 - arg2)) >= Math.pow(10, -digit))
                : false;
    }

    public static final boolean isLessWithPrecision(double arg1, double arg2, int digit) {
        return (arg1 < arg2)
                ? ((Math.abs(arg1 - arg2)) >= Math.pow(10, -digit))
                : false;
    }

    public static final boolean isGreaterOrEqualWithPrecision(double arg1, double arg2, int digit) {
        return (arg1 >= arg2)
                ? true
                : isEqualWithPrecision(arg1, arg2, digit);
    }

    public static final boolean isLessOrEqualWithPrecision(double arg1, double arg2, int digit) {
        return (arg1 <= arg2)
                ? true
                : isEqualWithPrecision(arg1, arg2, digit);
    }
    /**
     * True when low ≤ mid ≤ high, allowing each step to go backwards by less than 0.0001; for
     * example (1.0, 0.99995, 2.0) passes.
     */
    public static final boolean isMonotonicNonDecreasing(double low,
                                                         double mid,
                                                         double high) {
        return ((isLessOrEqual(low, mid))
                && (isLessOrEqual(mid, high)));
    }
    public static final boolean isMonotonicNonDecreasingWithPrecision(double low,
                                                                      double mid,
                                                                      double high,
                                                                      int digit) {
        return ((isLessOrEqualWithPrecision(low, mid, digit))
                && (isLessOrEqualWithPrecision(mid, high, digit)));
    }


    // 双一次補間
    protected double interpolate(double a00,double a10,double a01,double a11,
                               double rX,double rY){
        // a00, a10, a01 and a11 are the values at (rX, rY) = (0,0), (1,0), (0,1) and (1,1); at rX
        // = rY = 1 the terms sum to exactly a11. With rX and rY in [0,1], the result stays within
        // the range of the corner values.
        return (a10 - a00)*rX + a00 + (a01 - a00)*rY + (a11 - a10 - a01 + a00)*rX*rY;
    }

    /**
     * Projects φ and λ in radians to plane coordinates. The northing is the meridian arc m minus
     * footpointOffset plus even powers of Δλ, and the easting uses odd powers; both are multiplied
     * by SCALE_FACTOR. meridianConv receives a Δλ·sinφ series and pointScale the scale factor at
     * that easting.
     */
    void computeLatitudeLongitude(double phi,double lambda,double phi0,double lambda0,
                                  NumberCodec northing,NumberCodec easting,
                                  NumberCodec meridianConv,NumberCodec pointScale){

        double incrementLng = lambda-lambda0;
        double tp = tan(phi);
        double tp2 = tp*tp;
        double tp4 = tp2*tp2;
        double tp6 = tp4*tp2;
        // denomR1 is cos²φ and etsq1 is η² = e'²cos²φ. With polarRadius as c, RNa = c/√(1+η²) and
        // RRa = c/(1+η²)^1.5 are the prime-vertical and meridian radii of curvature.
        double denomR1 = cos(phi)*cos(phi);
        double etsq1 = secondEccentricitySq*denomR1;
        double denomR2= 1+etsq1;
        double denomR3 = pow(denomR2,3);
        double RRa = polarRadius/sqrt(denomR3);
        double RNa = polarRadius/ sqrt(denomR2);
        double incrementLng2 = incrementLng*incrementLng;
        double incrementLng4 = incrementLng2*incrementLng2;
        double incrementLng6 = incrementLng4*incrementLng2;
        double m = meridianSeries(  phi, meridianScale, coefficientB, coefficientC, coefficientD, coefficientE, coefficientF, coefficientG, coefficientH,coefficientI, coefficientJ);

        double  x_f6 = -(3111.0*tp2-1385.0-543.0*tp4+tp6)*incrementLng6*pow(denomR1,3)/40320.0;
        double  x_f4 = 58.0*tp2-61.0-tp4-270.0*etsq1+330.0*tp2*etsq1;
        double  x_f2 = 5.0-tp2+9.0*etsq1+etsq1*4.0*etsq1;

        double  y_f6 = -(479.0*tp2-61.0-179.0*tp4+tp6)*incrementLng6*pow(denomR1,3)/5040.0;
        double  y_f4 = 18.0*tp2-5.0-tp4-14.0*etsq1+58.0*tp2*etsq1;
        double  y_f2 = tp2-1.0-etsq1;


        // At Δλ = 0 every bracketed series is multiplied by zero, leaving northing = (m −
        // footpointOffset)·0.9999 and easting 0.
        double tmpy = ((x_f6
                        -x_f4*incrementLng4*pow(denomR1,2)/720.0
                        +x_f2*incrementLng2*denomR1/24.0
                        +0.5)*RNa*denomR1*tp*incrementLng2+m-footpointOffset)*SCALE_FACTOR;

        double tmpz = (y_f6
                        -y_f4*incrementLng4*pow(denomR1,2)/120.0
                        -y_f2*incrementLng2*denomR1/6.0
                        +1.0)*RNa*cos(phi)*incrementLng*SCALE_FACTOR;

        double tmpx = (denomR1*denomR1*(2.0-tp2)*pow(incrementLng,4)/15.0
                        +denomR1*(etsq1*3.0+1.0+pow(etsq1,2)*2.0)*pow(incrementLng,2)/3.0
                        +1.0)*cos(phi)*tp*incrementLng;

        // The scale series k0(1 + y²/(2MN·k0²) + y⁴/(24M²N²·k0⁴)) uses the already scaled easting
        // tmpz, which is why powers of SCALE_FACTOR divide it back out. On the central meridian it
        // equals 0.9999.
        double tmpg = (pow(tmpz,4)/(24.0*RRa*RRa*RNa*RNa*pow(SCALE_FACTOR,4))
                        +tmpz*tmpz/(RRa*2.0*RNa*pow(SCALE_FACTOR,2))
                        +1.0)*SCALE_FACTOR;

        meridianConv.setValue(tmpx);
        pointScale.setValue(tmpg);
        northing.setValue(tmpy);
        easting.setValue(tmpz);
    }

    /**
     * Cuts degree coordinates into cells: lt1 counts 40-minute latitude bands (phi·1.5), ln1
     * counts whole degrees of longitude above 100, p1 and p2 split these into eighths, and q1 and
     * q2 split each eighth into tenths. For phi 35.7 and lambda 139.76 this gives lt1 53, ln1 39,
     * p1 4, p2 6, q1 4 and q2 0, so the code is 53394640.
     */
    void fillMeshCode(MeshCode mesh,double phi,double lambda){
        int lt1=(int)(phi*1.5);
        int ln1=(int)lambda-100;

        double utmE8=lt1;
        int p1=(int)((phi*1.5-utmE8)*8);
        double utmN=lambda-(ln1+100.0);
        double utmCNG13=utmN*8;
        int p2=(int)utmCNG13;


        double utmCNG=phi*12-8*utmE8-p1;
        // The 1e-11 keeps a value like 3.9999999999 from truncating to 3 when it sits exactly on a
        // cell boundary.
        int q1=(int)(utmCNG*10+1e-11);
        utmCNG13=(utmCNG13-p2)*10;
        int q2=(int)(utmCNG13+1e-11);

        int lt2=p1*10;
        int siChiku_no = lt1*100+ln1;
        int Chiku_no = lt2 + p2;
        int do_q_c=q1*10+q2;


        mesh.primaryCode=siChiku_no;
        mesh.secondaryCode =Chiku_no;
        mesh.tertiaryCode =do_q_c;
        mesh.code =siChiku_no*10000+Chiku_no*100+do_q_c;
        // These are fractions in [0,1) inside the tertiary cell: longitudeRemainder is measured
        // along latitude and latitudeRemainder along longitude. In the example above they come to
        // about 0 and 0.8, and getCorrectionAt uses them as the north and east weights.
        mesh.longitudeRemainder=120.0*phi-utmE8*80.0-lt2-q1;
        mesh.latitudeRemainder=utmN*80.0-p2*10-q2;
    }

    /**
     * Decodes the digits from the three codes and steps one tertiary cell east, north and
     * north-east, carrying like an odometer: q digits wrap after 9 and p digits after 7. From
     * 53394640 the results are 53394641, 53394650 and 53394651. From primary 5339, secondary 47
     * and tertiary 49, the east cell is 53404040.
     */
    void computeAdjacentMeshes(MeshCode mesh,MeshCode meshEast,MeshCode meshNorth,MeshCode meshNorthEast){


        int siChiku_no=mesh.primaryCode;
        int Chiku_no=mesh.secondaryCode;
        int do_q_c=mesh.tertiaryCode;


        int lt1=siChiku_no/100;
        int ln1=siChiku_no%100;
        int p1=Chiku_no/10;
        int p2=Chiku_no%10;
        int q1=do_q_c/10;
        int q2=do_q_c%10;

        int q1NorthEast=0;

        int p2East;
        int q2East;
        int ln1East;

        if(q2!=9){
            p2East=p2;
            q2East=q2+1;
            ln1East=ln1;
        }
        else if(p2==7){
            ln1East=ln1+1;
            p2East=0;
            q2East=0;
        }
        else{
            p2East=p2+1;
            q2East=0;
            ln1East=ln1;
        }

        int siChiku_noEast = lt1*100+ln1East;
        int Chiku_noEast = p1*10+p2East;
        int do_q_cEast = q1*10+q2East;


        meshEast.primaryCode = siChiku_noEast;
        meshEast.secondaryCode =Chiku_noEast;
        meshEast.tertiaryCode =do_q_cEast;
        meshEast.code=siChiku_noEast*10000+Chiku_noEast*100+do_q_cEast;



        int q1North;
        int lt1North;
        int p1North;

        if(q1!=9){
            q1North=q1+1;
            lt1North=lt1;
            p1North=p1;
        }
        else{
            if(p1!=7){
                p1North=p1+1;
                lt1North=lt1;
            }
            else{
                lt1North=lt1+1;
                p1North=0;
            }
            q1North=0;
        }

        int siChiku_noNorth = lt1North*100+ln1;
        int Chiku_noNorth = p1North*10+p2;
        int do_q_cNorth = q1North*10+q2;


        meshNorth.primaryCode = siChiku_noNorth;
        meshNorth.secondaryCode =Chiku_noNorth;
        meshNorth.tertiaryCode =do_q_cNorth;
        meshNorth.code=siChiku_noNorth*10000+Chiku_noNorth*100+do_q_cNorth;



        // North-east applies the east carry and then the north carry to the same local digits, so
        // both can wrap in one step.
        if(q2!=9){
            q2++;
        }
        else if(p2!=7){
            p2++;
            q2=0;
        }
        else{
            ln1++;
            q2=0;
            p2=0;
        }

        // q1NorthEast starts at 0, which is already the wrapped value when q1 is 9.
        if(q1!=9){
            q1NorthEast=q1+1;
        }
        else if(p1!=7){
            p1++;
        }
        else{
            lt1++;
            p1=0;
        }

        int siChiku_noNorthEast = lt1*100+ln1;
        int chiku_noEastNorth = p1*10+p2;
        int do_q_cEastNorth = q1NorthEast*10+q2;


        meshNorthEast.primaryCode = siChiku_noNorthEast;
        meshNorthEast.secondaryCode =chiku_noEastNorth;
        meshNorthEast.tertiaryCode =do_q_cEastNorth;
        meshNorthEast.code=siChiku_noNorthEast*10000+chiku_noEastNorth*100+do_q_cEastNorth;


    }


    /**
     * Reads both holders before projecting, then overwrites phi with the northing and lambda with
     * the easting. The convergence and scale outputs are dropped, and the method returns true.
     */
    public boolean transform(NumberCodec phi,NumberCodec lambda,int zoneNumberArg){
        double sourceX =lambda.getValue();
        double sourceY =phi.getValue();

        NumberCodec resultX= new NumberCodec(0.0);
        NumberCodec resultY= new NumberCodec(0.0);
        NumberCodec resultZoneWidth= new NumberCodec(0.0);
        NumberCodec resultZoneHeight= new NumberCodec(0.0);

        computeLatitudeLongitude(sourceX,sourceY,originLatitude,originLongitude,resultX,resultY,resultZoneWidth,resultZoneHeight);

        phi.setValue(resultX.getValue());
        lambda.setValue(resultY.getValue());


        return true;
    }


    /**
     * Returns the interpolated correction pair at a position in degrees. Both fields stay -9999.0
     * when the latitude is outside 20–46 or the longitude outside 120–154 (with 0.0001 tolerance),
     * or when any of the four surrounding cells is missing from the table.
     */
    protected GridPoint getCorrectionAt(double phi,double lambda) {

        GridPoint pt=new GridPoint();
        pt.correctionX=-9999.0;
        pt.correctionY=-9999.0;


        MeshCode mesh=new MeshCode();
        MeshCode meshEast=new MeshCode();
        MeshCode meshNorth=new MeshCode();
        MeshCode meshNorthEast=new MeshCode();


        if(isLess(phi, 20)||isGreater(phi,46))
            return pt;
        if(isLess(lambda,120)||isGreater(lambda,154))
            return pt;





        fillMeshCode(mesh,phi,lambda);
        computeAdjacentMeshes(mesh, meshEast, meshNorth, meshNorthEast);

        int j1=-1;
        int j2=-1;
        int j3=-1;
        int j4=-1;

        int q;

        // The Integer elements are unboxed against the int code, so the comparison is numeric.
        // After a hit, q is left at j1 and the next search starts there.
        for(q=0;q<pointCount;q++) {
            if (zoneCodes.get(q) == mesh.code) {
                j1 = q;
                break;
            }
        }

        if(j1==-1)
            return pt;

        // 直前に見つかった位置から検索し、見つからなければその位置より前を検索します
        for(;q<pointCount;q++) {
            if (zoneCodes.get(q) == meshEast.code) {
                j2 = q;
                break;
            }
        }
        // Each neighbour search scans from the previous hit to the end, then from 0 up to that
        // hit, so the whole table is always covered. Starting at the previous hit only saves time
        // when neighbouring cells are stored close together.
        if(j2==-1) {
            for (q = 0; q < j1; q++) {
                if (zoneCodes.get(q) == meshEast.code) {
                    j2 = q;
                    break;
                }
            }
            if (j2 == -1)
                return pt;
        }




        for(;q<pointCount;q++) {
            if (zoneCodes.get(q) == meshNorth.code) {
                j3 = q;
                break;
            }
        }
        if(j3==-1) {
            for (q = 0; q < j2; q++) {
                if (zoneCodes.get(q) == meshNorth.code) {
                    j3 = q;
                    break;
                }
            }
            if (j3 == -1)
                return pt;
        }

        for(;q<pointCount;q++) {
            if (zoneCodes.get(q) == meshNorthEast.code) {
                j4 = q;
                break;
            }
        }
        if(j4==-1) {
            for (q = 0; q < j3; q++) {
                if (zoneCodes.get(q) == meshNorthEast.code) {
                    j4 = q;
                    break;
                }
            }
            if (j4 == -1)
                return pt;
        }





        // The corner order base, east, north, north-east matches interpolate's a00, a10, a01, a11;
        // the stored Float values widen to double.
        double lt_a=latitudes.get(j1);
        double lt_b=latitudes.get(j2);
        double lt_c=latitudes.get(j3);
        double lt_d=latitudes.get(j4);
        double lng_a=longitudes.get(j1);
        double lng_b=longitudes.get(j2);
        double lng_c=longitudes.get(j3);
        double lng_d=longitudes.get(j4);


        // x1 is the east fraction and y1 the north fraction within the base cell. At x1 = 0.8 and
        // y1 = 0 the result is 0.2·base + 0.8·east.
        double x1=mesh.latitudeRemainder;
        double y1=mesh.longitudeRemainder;

        pt.correctionX=interpolate(lt_a,lt_b,lt_c,lt_d,x1,y1);
        pt.correctionY=interpolate(lng_a,lng_b,lng_c,lng_d,x1,y1);

        return pt;
    }




}
