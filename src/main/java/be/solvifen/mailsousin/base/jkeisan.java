/*
 * Static geometry and surveying helpers: angle normalisation, degree-minute-second splitting,
 * parsing and formatting, decimal rounding, planar distance and bearings, segment intersection,
 * point-in-polygon tests, polygon area and centroid, locating a point from two distances, and
 * conversion between geodetic and Earth-centred Cartesian coordinates on three ellipsoids. Every
 * method is static and every field is a constant, so nothing is shared between calls; results are
 * returned or written into mutable holders (JDouble, JInteger, JShort, JByte) that the caller
 * supplies. Rounding always passes through suti_cut into __BeComm_CutValue2015, which
 * AngleToDoFunByo and dxf_cross_chk depend on. dxf_cross_chk in turn drives PtInPolygon. Planar
 * angles from kakudo_cal and into gyakusan_zahyo_cal are degrees counted counter-clockwise from
 * the positive x-axis.
 */
package be.solvifen.mailsousin.base;

import be.solvifen.mailsousin.primitive.CDRect;
import be.solvifen.mailsousin.primitive.JByte;
import be.solvifen.mailsousin.primitive.JDPoint;
import be.solvifen.mailsousin.primitive.JDouble;
import be.solvifen.mailsousin.primitive.JInteger;
import be.solvifen.mailsousin.primitive.JShort;

import java.util.ArrayList;

public class jkeisan {
    public static final int SUTI_45 = 1;
    public static final int SUTI_UP = 2;
    public static final int SUTI_DOWN = 3;

    /**
     * Rounding modes for suti_cut and __BeComm_CutValue2015; any other value except CALC_TYPE_NOT
     * is treated as CALC_TYPE_ROUND.
     */
    public static final int CALC_TYPE_ROUND = 1;
    public static final int CALC_TYPE_CEIL = 2;
    public static final int CALC_TYPE_FLOOR = 3;
    public static final int CALC_TYPE_NOT = 4;

    /**
     * Ellipsoid parameters: a with f_tokyo serves ellipsoidType 2, a84 with f84 type 1, and aGRS80
     * with fGRS80 type 3. The conversions derive the semi-minor axis as a*(1-f) and the
     * eccentricity from f.
     */
    static final double a = 6.377397155E06;
    static final double a84 = 6.378137E06;
    static final double aGRS80 = 6.378137E06;
    static final double f84 = 0.0033528106647478;
    static final double fGRS80 = 0.0033528106811823;
    static final double f_tokyo = 0.00334277318;
    /**
     * Same value as Math.PI; make_radian(short, int, double, short) and rad_to_dms use this copy.
     */
    public static final double pi = 3.141592653589793;

    /**
     * Splits an angle in degrees into degree, minute and second holders. secondFractionDigits sets
     * the precision: 0 rounds to whole degrees, 1 floors degrees and rounds minutes, and 2 or more
     * floors degrees and minutes and rounds seconds to secondFractionDigits-2 decimals. The
     * magnitude is normalised into [0,360) first, and the sign is reapplied to the degrees value
     * only.
     */
    public static void AngleToDoFunByo(double angle, JInteger degrees, JInteger minutes, JDouble seconds, int secondFractionDigits) {
        // Resetting all outputs means an early return, or a coarse precision, leaves the unused
        // parts at zero.
        degrees.SetValue(0);
        minutes.SetValue(0);
        seconds.SetValue(0.0);

        // When DoubleDanger flags the input, all three outputs stay at zero.
        if (JDouble.DoubleDanger(angle)) {
            return;
        }

        int sign = 1;
        if (angle < 0.0) {
            sign = -1;
            angle = -angle;
        }

        // For example, 370.5 becomes 10.5.
        double total = AutoKakudo(angle);
        if (secondFractionDigits == 0) {
            // Precision 0: 10.5 rounds to 11, and minutes and seconds stay at 0.
            degrees.SetValue((int) suti_cut(total, 0, CALC_TYPE_ROUND));
        } else {
            degrees.SetValue((int) Math.floor(total));

            // Fraction of a degree in minutes: for 10.5125 this is 0.5125*60 = 30.75.
            double minuteTotal = (total - degrees.GetValue()) * 60.0;

            if (secondFractionDigits == 1) {
                // Precision 1 rounds 30.75 to 31 minutes.
                minutes.SetValue((int) suti_cut(minuteTotal, 0, CALC_TYPE_ROUND));
            } else {
                minutes.SetValue((int) Math.floor(minuteTotal));

                // Seconds come from the minute fraction. 10.5125 at precision 4 gives floor 30
                // minutes and 0.75*60 = 45 seconds, rounded to two decimals; rounding absorbs
                // float residue such as 44.9999999.
                double secondTotal = (minuteTotal - minutes.GetValue()) * 60.0;
                seconds.SetValue(secondTotal);
                seconds.SetValue(suti_cut(seconds.getValue(), secondFractionDigits - 2, CALC_TYPE_ROUND));
            }
        }

        // Rounding can reach 60. For example, 59.999 seconds at two decimals becomes 60.00, so the
        // excess carries into minutes, then minutes into degrees.
        if (seconds.getValue() >= 60.0) {
            seconds.SetValue(seconds.getValue() - 60.0);
            minutes.SetValue(minutes.GetValue() + 1);
        }

        if (minutes.GetValue() >= 60.0) {
            minutes.SetValue(minutes.GetValue() - 60);
            degrees.SetValue(degrees.GetValue() + 1);
        }

        // After the carries, a rounded 360 wraps to 0. For example, 359.9999 at precision 0 gives
        // 0.
        if (degrees.GetValue() >= 360.0) {
            degrees.SetValue(degrees.GetValue() - 360);
        }

        degrees.SetValue(degrees.GetValue() * sign);
    }

    /**
     * Formats an angle as degrees, two-digit minutes and zero-padded seconds with degree, prime
     * and double-prime marks; 10.5125 with 4 gives "10°30′45.00″". Values of 2 or less are raised
     * to 2, which rounds seconds to whole units. The seconds show two decimals for up to 4 digits,
     * three for 5 and four for 6. Any larger value leaves the empty string.
     */
    public static String AngleToDoFunByoStr(double angle, int secondFractionDigits) {
        String value = "";
        JInteger degrees = new JInteger();
        JInteger minutes = new JInteger();
        JDouble seconds = new JDouble();
        if (secondFractionDigits <= 2) {
            secondFractionDigits = 2;
        }

        AngleToDoFunByo(angle, degrees, minutes, seconds, secondFractionDigits);
        if (secondFractionDigits <= 4) {
            value = String.format("%d°%02d′%05.2f″", degrees.GetValue(), minutes.GetValue(), seconds.getValue());
        } else if (secondFractionDigits == 5) {
            value = String.format("%d°%02d′%06.3f″", degrees.GetValue(), minutes.GetValue(), seconds.getValue());
        } else if (secondFractionDigits == 6) {
            value = String.format("%d°%02d′%07.4f″", degrees.GetValue(), minutes.GetValue(), seconds.getValue());
        }

        return value;
    }

    /**
     * Dash-separated form with three-digit degrees; 10.5125 gives "010-30-45". Precision 2 rounds
     * seconds to whole units before the int cast.
     */
    public static String AngleToDoFunByoToString(double angle, int secondFractionDigits) {
        String value = "";
        JInteger degrees = new JInteger();
        JInteger minutes = new JInteger();
        JDouble seconds = new JDouble();
        AngleToDoFunByo(angle, degrees, minutes, seconds, 2);
        value = String.format("%03d-%02d-%02d", degrees.GetValue(), minutes.GetValue(), (int) seconds.getValue());
        return value;
    }

    /**
     * Brings degrees into [0,360) by adding or subtracting 360 repeatedly: 725 becomes 5 and -30
     * becomes 330. Zero and NaN pass through unchanged.
     */
    public static double AutoKakudo(double angle) {
        if (angle > 0.0) {
            while (angle >= 360.0) {
                angle -= 360.0;
            }
        } else if (angle < 0.0) {
            while (angle < 0.0) {
                angle += 360.0;
            }
        }

        return angle;
    }

    /**
     * Parses degree-minute-second text into decimal degrees. The marks °, ′, ″ and '-' all act as
     * separators, so "10°30′45″" and "10-30-45" both give 10.5125. A leading minus negates the
     * whole value. Missing parts count as 0, and a part rejected by jbase.DoubleCheck returns
     * Double.MAX_VALUE. The trimmed text must hold at least one character, because charAt(0) is
     * read.
     */
    public static double DoFunByoStrToAngle(String value) {
        double angle = 0.0;
        String[] values;
        String degreeValue;
        String minuteValue;
        String secondValue;
        String strTemp;
        int sign;

        String workValue = value.trim();
        if (workValue.charAt(0) == '-') {
            sign = -1;
            workValue = workValue.substring(1);
        } else {
            sign = 1;
        }

        strTemp = workValue;
        strTemp = strTemp.replace("°", "-");
        strTemp = strTemp.replace("′", "-");
        strTemp = strTemp.replace("″", "-");
        // String.split drops trailing empty strings, so the mark that ends "45″" adds no fourth
        // part. Text made only of separators leaves no parts and returns 0.
        values = strTemp.split("\\-");
        if (values.length == 0) {
            return angle;
        }

        degreeValue = "0";
        minuteValue = "0";
        secondValue = "0";
        if (values.length >= 1) {
            degreeValue = values[0];
        }

        if (values.length >= 2) {
            minuteValue = values[1];
        }

        if (values.length >= 3) {
            secondValue = values[2];
        }

        if (!jbase.DoubleCheck(degreeValue)) {
            return Double.MAX_VALUE;
        } else if (!jbase.DoubleCheck(minuteValue)) {
            return Double.MAX_VALUE;
        } else if (!jbase.DoubleCheck(secondValue)) {
            return Double.MAX_VALUE;
        }

        // 10 + 30/60 + 45/3600 = 10.5125, then the sign is applied.
        angle = (Double.parseDouble(degreeValue) + (Double.parseDouble(minuteValue) / 60.0) + (Double.parseDouble(secondValue) / 3600.0)) * sign;
        return angle;
    }

    /**
     * Tests whether dp lies in dRet, treating top as the smaller y and bottom as the larger. With
     * endToEnd false a point on the border is outside; with true the border counts as inside.
     */
    public static boolean DpInDRet(CDRect dRet, JDPoint dp, boolean endToEnd) {
        if (!endToEnd) {
            if (dRet.left >= dp.x) {
                return false;
            }
            if (dRet.right <= dp.x) {
                return false;
            }
            if (dRet.top >= dp.y) {
                return false;
            }
            if (dRet.bottom <= dp.y) {
                return false;
            }
        } else {
            if (dRet.left > dp.x) {
                return false;
            }

            if (dRet.right < dp.x) {
                return false;
            }

            if (dRet.top > dp.y) {
                return false;
            }

            if (dRet.bottom < dp.y) {
                return false;
            }
        }

        return true;
    }

    /**
     * Equal within an absolute tolerance of 0.0001: 1.00005 matches 1.0, but 1.0002 does not. A
     * NaN never matches.
     */
    public static boolean EQ(double value1, double value2) {
        if (java.lang.Math.abs(value1 - value2) < 0.0001) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Euclidean distance; (0,0) to (3,4) gives 5.
     */
    public static double GetKyori(double x1, double y1, double x2, double y2) {
        double result = 0.0;
        result = java.lang.Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        return result;
    }

    /**
     * Law of cosines: returns, in degrees, the angle between sides hen2 and hen3, which lies
     * opposite hen1. Sides 5, 3, 4 give cos = (9+16-25)/24 = 0, so 90. Returns -1 when any side is
     * below 1 in magnitude or when |cos| exceeds 1, meaning the sides cannot close a triangle.
     */
    public static double GetYogenteiriKakudo(double hen1, double hen2, double hen3) {
        double kakudo = -1.0;
        double cosKei;
        if ((Math.abs(hen1) < 1.0) || (Math.abs(hen2) < 1.0) || (Math.abs(hen3) < 1.0)) {
            kakudo = -1.0;
            return kakudo;
        }

        cosKei = (Math.pow(hen2, 2.0) + Math.pow(hen3, 2.0) - Math.pow(hen1, 2.0)) / (2.0 * hen2 * hen3);
        if (Math.abs(cosKei) > 1.0) {
            kakudo = -1.0;
            return kakudo;
        }

        kakudo = rad_to_d(Math.acos(cosKei));
        return kakudo;
    }

    /**
     * Finds a point at distance r1 from (x1,y1) and r2 from (x2,y2), writes it to outX/outY and
     * returns true. The normalised difference kakudo2-kakudo1 chooses the base station; above 180
     * the stations swap. The base angle from GetYogenteiriKakudo is added to the baseline bearing
     * from kakudo_cal, and gyakusan_zahyo_cal projects the base radius along it. The point
     * therefore lies counter-clockwise of the baseline as seen from the base, and swapping the
     * base picks the other circle intersection. Returns false when the triangle cannot be formed.
     */
    public static boolean KohoKokai(double x1, double y1, double r1, double kakudo1, double x2, double y2, double r2, double kakudo2, JDouble outX, JDouble outY) {
        boolean ret = false;
        double kakudo_sa;
        double tmpX1;
        double tmpY1;
        double tmpR1;
        double tmpX2;
        double tmpY2;
        double cosCei;
        double x;
        double y;
        double l;
        // For example, kakudo1 = 10 and kakudo2 = 350 give 340, so (x2,y2) with r2 becomes the
        // base.
        kakudo_sa = AutoKakudo(kakudo2 - kakudo1);
        if (kakudo_sa > 180.0) {
            tmpX1 = x2;
            tmpY1 = y2;
            tmpR1 = r2;
            tmpX2 = x1;
            tmpY2 = y1;
            r2 = r1;
        } else {
            tmpX1 = x1;
            tmpY1 = y1;
            tmpR1 = r1;
            tmpX2 = x2;
            tmpY2 = y2;
        }

        l = Math.sqrt(Math.pow(tmpX1 - tmpX2, 2.0) + Math.pow(tmpY1 - tmpY2, 2.0));
        // Angle at the base between the baseline (length l) and the target, opposite the other
        // station's radius; -1 marks an impossible triangle.
        cosCei = GetYogenteiriKakudo(r2, tmpR1, l);
        if (cosCei == -1.0) {
            ret = false;
            return ret;
        }

        if (Double.isNaN(cosCei)) {
            ret = false;
            return ret;
        }

        cosCei = cosCei + kakudo_cal(tmpX1, tmpY1, tmpX2, tmpY2);
        JDouble tmpOutX = new JDouble();
        JDouble tmpOutY = new JDouble();
        gyakusan_zahyo_cal(tmpX1, tmpY1, tmpR1, cosCei, tmpOutX, tmpOutY);
        x = tmpOutX.getValue();
        y = tmpOutY.getValue();
        outX.SetValue(x);
        outY.SetValue(y);
        ret = true;
        return ret;
    }

    /**
     * Even-odd test: each edge, including the closing edge from the last point to the first, is
     * intersected with the segment from (ptx,pty) to (-1,-1) by dxf_cross_chk, and an odd crossing
     * count means inside. The parity is meaningful only when (-1,-1) lies outside the polygon,
     * which PtInPolygonMC ensures by shifting coordinates. The list is an open ring and needs at
     * least one point. (-100000,-100000) marks "no crossing on the previous edge".
     */
    public static boolean PtInPolygon(ArrayList<JDPoint> pt, double ptx, double pty) {
        boolean rtn = false;
        int n = pt.size();
        int i;
        int n1;
        int n2;
        JDouble xnew = new JDouble();
        JDouble xold = new JDouble();
        JDouble x1 = new JDouble();
        JDouble ynew = new JDouble();
        JDouble yold = new JDouble();
        JDouble y1 = new JDouble();
        JDouble xintOld = new JDouble(-100000.0);
        JDouble yintOld = new JDouble(-100000.0);
        int cross;
        int crossCmp;

        n1 = 0;
        n2 = n - 1;
        xnew.SetValue(pt.get(n2).x);
        ynew.SetValue(pt.get(n2).y);
        x1.SetValue(pt.get(n1).x);
        y1.SetValue(pt.get(n1).y);

        // closing edge (last point to first point)
        cross = dxf_cross_chk(ptx, pty, -1, -1, xnew.getValue(), ynew.getValue(), x1.getValue(), y1.getValue(), xintOld, yintOld);
        // A closing-edge crossing starts the count at 1 and keeps its point. Otherwise the marker
        // is restored, because dxf_cross_chk writes x5/y5 even when it reports a miss.
        if (cross == 0) {
            crossCmp = 1;
        } else {
            crossCmp = 0;
            xintOld.SetValue(-100000.0);
            yintOld.SetValue(-100000.0);
        }

        // xints/yints receive each edge's intersection. xintFirst/yintFirst keep the closing-edge
        // crossing for the wrap-around check after the loop.
        JDouble xints = new JDouble(xintOld.getValue());
        JDouble yints = new JDouble(yintOld.getValue());
        double xintFirst = xintOld.getValue();
        double yintFirst = yintOld.getValue();
        for (i = 0; i < n2; ++i) {
            xold.SetValue(pt.get(i).x);
            yold.SetValue(pt.get(i).y);
            x1.SetValue(pt.get(i + 1).x);
            y1.SetValue(pt.get(i + 1).y);

            cross = dxf_cross_chk(ptx, pty, -1, -1, xold.getValue(), yold.getValue(), x1.getValue(), y1.getValue(), xints, yints);
            if (cross == 0) {
                crossCmp++;
                // a crossing at the same vertex as the previous edge is counted once
                if ((xintOld.getValue() != -100000.0) && (yintOld.getValue() != -100000.0)) {
                    if ((xintOld.getValue() == xints.getValue()) && (yintOld.getValue() == yints.getValue())) {
                        crossCmp--;
                    }
                }

                // Only adjacent edges are compared, so a hit is remembered for the next edge and a
                // miss clears it.
                xintOld.SetValue(xints.getValue());
                yintOld.SetValue(yints.getValue());
            } else {
                xintOld.SetValue(-100000.0);
                yintOld.SetValue(-100000.0);
            }
        }

        // a crossing at the same vertex as the closing edge is counted once
        if ((xintOld.getValue() != -100000.0) && (yintOld.getValue() != -100000.0)
                && (xintOld.getValue() == xintFirst) && (yintOld.getValue() == yintFirst)) {
            crossCmp--;
        }

        // A vertex shared by two crossed edges counts 2-1 = 1, for example, so the ray passing
        // through a vertex is not counted twice.
        if (crossCmp % 2 != 0.0) {
            rtn = true;
        } else {
            rtn = false;
        }

        return rtn;
    }

    /**
     * Copies the vertices, then shifts the copy and the test point by the same amount so that
     * every coordinate is non-negative; this puts (-1,-1), the far end of PtInPolygon's test
     * segment, outside the polygon. On each axis the shift is the magnitude of the smallest of 0,
     * all vertex coordinates and the test coordinate. For example, a minimum vertex x of -5 with
     * ptx 2 shifts x by 5. The caller's points are not modified.
     */
    public static boolean PtInPolygonMC(ArrayList<JDPoint> pt, double ptx, double pty) {
        boolean rtn = false;
        int num = pt.size();
        // New JDPoint objects, so the += below changes only the copies.
        ArrayList<JDPoint> pt_m = new ArrayList<JDPoint>(pt.size());
        double minx = 0.0;
        double miny = 0.0;
        double tmpx = 0.0;
        double tmpy = 0.0;
        int i;
        for (i = 0; i < num; i++) {
            pt_m.add(new JDPoint(pt.get(i).x, pt.get(i).y));
        }

        for (i = 0; i < num; i++) {
            if (pt_m.get(i).x < minx) {
                minx = pt_m.get(i).x;
            }

            if (pt_m.get(i).y < miny) {
                miny = pt_m.get(i).y;
            }
        }

        tmpx = ptx;
        if (ptx < minx) {
            tmpx = ptx;
        } else {
            tmpx = minx;
        }

        tmpy = pty;
        if (pty < miny) {
            tmpy = pty;
        } else {
            tmpy = miny;
        }

        // shift everything into the positive quadrant before testing
        tmpx = Math.abs(tmpx);
        tmpy = Math.abs(tmpy);
        for (i = 0; i < num; i++) {
            pt_m.get(i).x += tmpx;
            pt_m.get(i).y += tmpy;
        }

        ptx += tmpx;
        pty += tmpy;
        rtn = PtInPolygon(pt_m, ptx, pty);
        return rtn;
    }

    /**
     * Splits value on spliter, which String.split treats as a regular expression, and combines up
     * to three parts as degrees + minutes/60 + seconds/3600. Missing parts, and parts rejected by
     * jbase.DoubleCheck, count as 0. The sign comes from the degree part only: "-10:30:45" with
     * ":" gives -10.5125.
     */
    public static double StringDohunbyo2DDddddd(String value, String spliter) {
        double result = 0.0;
        String[] values = value.split(spliter);
        double doValue = 0.0;
        double funValue = 0.0;
        double byoValue = 0.0;
        double tmpValue = 0.0;
        int index = 0;
        if (values.length >= 1) {
            index = 0;
            if (jbase.DoubleCheck(values[index])) {
                doValue = Double.parseDouble(values[index]);
            } else {
                doValue = 0.0;
            }
        } else {
            doValue = 0.0;
        }

        if (values.length >= 2) {
            index = 1;
            if (jbase.DoubleCheck(values[index])) {
                funValue = Double.parseDouble(values[index]);
            } else {
                funValue = 0.0;
            }
        } else {
            funValue = 0.0;
        }

        if (values.length >= 3) {
            index = 2;
            if (jbase.DoubleCheck(values[index])) {
                byoValue = Double.parseDouble(values[index]);
            } else {
                byoValue = 0.0;
            }
        } else {
            byoValue = 0.0;
        }

        // (45/60 + 30)/60 + 10 = 10.5125 for the example.
        tmpValue = (byoValue / 60.0) + funValue;
        tmpValue = (tmpValue / 60.0) + Math.abs(doValue);
        // A degree part of "-0" parses as negative zero, which is not below 0.0, so the result
        // stays positive.
        if (doValue < 0.0) {
            result = -tmpValue;
        } else {
            result = tmpValue;
        }

        return result;
    }

    /**
     * Converts Earth-centred x, y, z to latitude b and longitude l in radians and height h, using
     * one closed-form step through the auxiliary angle theta rather than iteration. An unknown
     * ellipsoidType returns without writing any output.
     */
    public static void XYZ_to_dms(double x, double y, double z, JDouble b, JDouble l, JDouble h, int ellipsoidType) {
        double a;
        double f;
        double b1;
        double p;
        double theta;
        double e;
        double e_dash;
        double b_tmp;
        double l_tmp;
        double h_tmp;
        double rn;

        // 1: WGS84, 2: Tokyo (Bessel), 3: GRS80
        switch (ellipsoidType) {
            case 1:
                a = a84;
                f = f84;
                break;
            case 2:
                a = jkeisan.a;
                f = f_tokyo;
                break;
            case 3:
                a = aGRS80;
                f = fGRS80;
                break;
            default:
                return;
        }

        // b1 is the semi-minor axis; e and e_dash are the first and second eccentricities squared.
        b1 = a * (1 - f);
        p = Math.sqrt(x * x + y * y);
        theta = Math.atan(a * z / (p * b1));
        e = (a * a - b1 * b1) / (a * a);
        e_dash = (a * a - b1 * b1) / (b1 * b1);
        b_tmp = Math.atan((z + (e_dash * b1 * Math.sin(theta) * Math.sin(theta) * Math.sin(theta))) / (p - (e * a * Math.cos(theta) * Math.cos(theta) * Math.cos(theta))));
        // atan(y/x) covers only (-pi/2, pi/2); adding pi when x < 0 gives the correct half-plane,
        // so l falls in (-pi/2, 3pi/2).
        l_tmp = Math.atan(y / x) + (x < 0.0 ? Math.PI : 0.0);
        rn = a / Math.sqrt(1.0 - (e * Math.sin(b_tmp) * Math.sin(b_tmp)));
        // Height is the distance along the normal minus the prime vertical radius rn.
        h_tmp = p / Math.cos(b_tmp) - rn;
        b.SetValue(b_tmp);
        l.SetValue(l_tmp);
        h.SetValue(h_tmp);
    }

    // Cuts pVal to oRound decimal places: CALC_TYPE_ROUND, CALC_TYPE_CEIL, CALC_TYPE_FLOOR or CALC_TYPE_NOT.
    public static double __BeComm_CutValue2015(double pVal, int oRound, int CalcType) {
        double dRtn = 0.0;
        double dVal = pVal;
        double dwk = 0.0;
        double dTen = 1.0;
        double dnokoriKill = 0.0;
        int nFugo = 0;

        if (CalcType == CALC_TYPE_NOT)
        {
            dRtn = pVal;
            return dRtn;
        }

        // Any mode outside ROUND..FLOOR falls back to ROUND.
        if ((CalcType < CALC_TYPE_ROUND) || (CalcType > CALC_TYPE_FLOOR)) {
            CalcType = CALC_TYPE_ROUND;
        }

        if (pVal < 0.0) {
            nFugo = -1;
        } else {
            nFugo = 1;
        }

        if (oRound > 0) {
            dTen = Math.pow(10.0f, oRound);
        } else {
            dTen = 1.0f;
        }

        if (CalcType == CALC_TYPE_ROUND) {
            // dnokoriKill is pVal scaled by 2^-53, about one unit in the last place. It enlarges
            // the magnitude to offset representation error before scaling; CEIL subtracts it
            // instead, so an exact multiple is not pushed upward.
            dnokoriKill = pVal * Math.pow(2.0f, -53.0f);

            dwk = Math.abs((dVal + dnokoriKill) * dTen);
            dwk = dwk + 5.0E-1f;
        } else if (CalcType == CALC_TYPE_CEIL) {
            dnokoriKill = pVal * Math.pow(2.0f, -53.0f);

            dwk = Math.abs((dVal - dnokoriKill) * dTen);
            // CEIL adds 0.9 rather than 1, so only a remainder above 0.1 of the last place rounds
            // up. At one place, 2.35 gives floor(24.4)/10 = 2.4, but 2.305 gives floor(23.95)/10 =
            // 2.3.
            dwk = dwk + 0.9;
        } else {
            dnokoriKill = pVal * Math.pow(2.0f, -53.0f);

            dwk = Math.abs((dVal + dnokoriKill) * dTen);
        }

        // Floor of the nudged, scaled magnitude, then unscaled: ROUND of 2.5 at 0 places is
        // floor(3.0) = 3.
        dwk = Math.floor(dwk);
        dwk = dwk / dTen;
        dRtn = (double) dwk * nFugo;
        return dRtn;
    }

    /**
     * Centroid of the area traced by p[0..num-1], returned with error 0. Only edges between
     * consecutive entries are summed; the edge from p[num-1] back to p[0] is not added. Sets error
     * to 1 and returns (0,0) when num < 4 or when either area sum is within 1e-10 of zero.
     */
    public static JDPoint _sqr_clc_subset(JDPoint[] p, int num, JInteger error) {
        JDPoint gc = new JDPoint();
        int i;
        double sxik, sxi, s1, s2;
        double ai, bi, aidash, bidash, aidashdash, bidashdash;
        double mxi, myi;
        double zxi, zyi, dzxi, dzyi;
        error.SetValue(0);
        if (num == 0) {
            gc.x = 0.0;
            gc.y = 0.0;
        } else {
            gc.x = p[0].x;
            gc.y = p[0].y;
        }

        if (num < 4) {
            error.SetValue(1);
            gc.y = gc.x = 0.0;
            return gc;
        }

        sxi = s1 = s2 = 0.0;
        mxi = myi = zxi = zyi = 0.0;
        // For edge p[i-1]→p[i] with deltas ai, bi: s1 accumulates the line integral of y dx and s2
        // that of x dy. mxi+zxi and myi+zyi accumulate the integrals of xy dx and xy dy. Each is
        // split into a rectangle term on p[i-1] plus a triangle term on the deltas.
        for (i = 1; i < num; i++) {
            ai = p[i].x - p[i - 1].x;
            bi = p[i].y - p[i - 1].y;
            aidash = ai * p[i - 1].y;
            bidash = bi * p[i - 1].x;
            aidashdash = aidash * (ai / 2.0 + p[i - 1].x);
            bidashdash = bidash * (bi / 2.0 + p[i - 1].y);
            sxik = ai * bi / 2.0;
            dzxi = sxik * (p[i - 1].x + (ai * 2.0 / 3.0));
            dzyi = sxik * (p[i - 1].y + (bi * 2.0 / 3.0));
            s1 += aidash;
            mxi += aidashdash;
            myi += bidashdash;
            zxi += dzxi;
            zyi += dzyi;
            s2 += bidash;
            sxi += sxik;
        }

        s1 = s1 + sxi;
        if ((Math.abs(s1)) < 1E-10) {
            error.SetValue(1);
            gc.y = gc.x = 0.0;
            return gc;
        }

        // First moment divided by area gives the centroid; (0,0),(1,0),(1,1),(0,1),(0,0) yields
        // (0.5, 0.5).
        gc.x = (mxi + zxi) / s1;
        s2 = s2 + sxi;
        if ((Math.abs(s2)) < 1E-10) {
            error.SetValue(1);
            gc.y = gc.x = 0.0;
            return gc;
        }

        gc.y = (myi + zyi) / s2;

        return gc;
    }

    /**
     * Angle of the vector (x, y) in radians in [0, 2pi), measured from the +x axis; (0,0) gives 0.
     * For example, (-1,1): atan(-1) = -pi/4, +2pi gives 7pi/4, +pi gives 11pi/4, and the reduction
     * leaves 3pi/4.
     */
    public static double ac_tan(double x, double y) {
        double result_tangent = 0.0;
        if ((x == 0.0) && (y > 0)) {
            result_tangent = Math.PI / 2;
            return result_tangent;
        } else if ((x == 0.0) && (y < 0.0)) {
            result_tangent = Math.PI / 2 * 3;
            return result_tangent;
        } else if ((x == 0.0) && (y == 0.0)) {
            result_tangent = 0.0;
            return result_tangent;
        } else if (x == 0.0) {
            result_tangent = Math.PI / 2.0;
            return result_tangent;
        }

        result_tangent = Math.atan(y / x);
        if (result_tangent < 0.0) {
            result_tangent += Math.PI * 2.0;
        }

        // For x < 0 the atan result lies in the opposite half-plane, so pi is added and the result
        // reduced modulo 2pi.
        if (x < 0.0) {
            result_tangent += Math.PI;
            result_tangent = result_tangent - (Math.floor(result_tangent / 2 / Math.PI) * 2 * Math.PI);
            return result_tangent;
        } else if ((x == 0.0) && (y < 0.0)) {
            result_tangent += Math.PI;
            result_tangent = result_tangent - (Math.floor(result_tangent / 2 / Math.PI) * 2 * Math.PI);
            return result_tangent;
        } else if ((y == 0.0) && (x < 0.0)) {
            result_tangent = result_tangent - (Math.floor(result_tangent / 2 / Math.PI) * 2 * Math.PI);
            result_tangent += Math.PI;
            return result_tangent;
        }

        return result_tangent;
    }

    /**
     * The opposite direction of XYZ_to_dms: latitude b and longitude l in radians plus height h
     * become Earth-centred x, y, z through the prime vertical radius rn. An unknown ellipsoidType
     * returns with the outputs untouched.
     */
    public static void dms_to_XYZ(double b, double l, double h, JDouble x, JDouble y, JDouble z, int ellipsoidType) {
        double a;
        double f;
        double e;
        double rn;
        double fbh;
        double x_tmp;
        double y_tmp;
        double z_tmp;

        // 1: WGS84, 2: Tokyo (Bessel), 3: GRS80
        switch (ellipsoidType) {
            case 1:
                a = a84;
                f = f84;
                break;
            case 2:
                a = jkeisan.a;
                f = f_tokyo;
                break;
            case 3:
                a = aGRS80;
                f = fGRS80;
                break;
            default:
                return;
        }

        // First eccentricity squared from the flattening.
        e = f * (2 - f);
        rn = a / Math.sqrt(1 - (e * Math.sin(b) * Math.sin(b)));
        fbh = rn + h;
        x_tmp = fbh * Math.cos(b) * Math.cos(l);
        y_tmp = fbh * Math.cos(b) * Math.sin(l);
        // The polar axis is shortened by the factor (1-e) on rn.
        z_tmp = rn * (1 - e) + h;
        z_tmp *= Math.sin(b);
        x.SetValue(x_tmp);
        y.SetValue(y_tmp);
        z.SetValue(z_tmp);
    }

    /**
     * Intersects segment 1-2 with segment 3-4. Returns -1 and leaves x5/y5 unchanged when the
     * bounding boxes do not overlap or the lines are near-parallel. Otherwise it writes the line
     * intersection to x5/y5 and returns 0 if the point lies on both segments, -2 if on neither, -3
     * if only on the first and -4 if only on the second.
     */
    public static int dxf_cross_chk(double x1, double y1, double x2, double y2,
                                    double x3, double y3, double x4, double y4, JDouble x5, JDouble y5) {
        double a1, a2, c1, c2;
        double denom, offset, num;
        double x5temp, y5temp;

        JDPoint jdp = suti_change(x1, x2);
        double xMinValueMin = jdp.getDouble1();
        double xMinValueMax = jdp.getDouble2();

        jdp = suti_change(y1, y2);
        double yMinValueMin = jdp.getDouble1();
        double yMinValueMax = jdp.getDouble2();

        jdp = suti_change(x3, x4);
        double xMinValueMin1 = jdp.getDouble1();
        double xMinValueMax1 = jdp.getDouble2();

        jdp = suti_change(y3, y4);
        double yMinValueMin1 = jdp.getDouble1();
        double yMinValueMax1 = jdp.getDouble2();

        // Bounding-box rejection on the ordered coordinate pairs; touching boxes pass.
        if (xMinValueMin > xMinValueMax1) {
            return -1;
        } else if (xMinValueMin1 > xMinValueMax) {
            return -1;
        } else if (yMinValueMin > yMinValueMax1) {
            return -1;
        } else if (yMinValueMin1 > yMinValueMax) {
            return -1;
        }

        a1 = y2 - y1;
        a2 = y4 - y3;

        c1 = x4 - x3;
        c1 *= a1;
        c2 = x2 - x1;
        c2 *= a2;

        // denom is the cross product of the two direction vectors. Directions (1,0) and (0,1) give
        // 1. An absolute value below 0.001 is treated as parallel, so the threshold depends on
        // segment lengths.
        denom = c2 - c1;
        if ((java.lang.Math.abs(denom)) < 0.001) {
            return -1;
        }

        offset = y3 - y1;
        offset *= x2 - x1;
        offset *= x4 - x3;

        // Line intersection. Segments (0,0)-(2,2) and (0,2)-(2,0) give denom -8 and x numerator 8,
        // so x5 = 1; the y numerator is -8, so y5 = 1.
        num = c1 * x1;
        num -= c2 * x3;
        num += offset;
        x5temp = -num;
        x5temp /= denom;
        num = c2 * y1;
        num -= c1 * y3;
        offset = x3 - x1;
        offset *= a1;
        offset *= a2;
        num += offset;
        y5temp = num;
        y5temp /= denom;

        // snap the intersection onto an end point when it lies within 0.0001
        denom = Math.sqrt(Math.pow(x5temp - x1, 2.0) + Math.pow(y5temp - y1, 2.0));
        // Exact endpoint coordinates make the range products below exactly zero, and let
        // PtInPolygon detect with == that two adjacent edges hit the same vertex.
        if (suti_cut(denom, 4, CALC_TYPE_ROUND) <= 0.0001) {
            y5temp = y1;
            x5temp = x1;
        }

        denom = Math.sqrt(Math.pow(x5temp - x2, 2.0) + Math.pow(y5temp - y2, 2.0));
        if (suti_cut(denom, 4, CALC_TYPE_ROUND) <= 0.0001) {
            x5temp = x2;
            y5temp = y2;
        }

        denom = Math.sqrt(Math.pow(x5temp - x3, 2.0) + Math.pow(y5temp - y3, 2.0));
        if (suti_cut(denom, 4, CALC_TYPE_ROUND) <= 0.0001) {
            x5temp = x3;
            y5temp = y3;
        }

        denom = Math.sqrt(Math.pow(x5temp - x4, 2.0) + Math.pow(y5temp - y4, 2.0));
        if (suti_cut(denom, 4, CALC_TYPE_ROUND) <= 0.0001) {
            x5temp = x4;
            y5temp = y4;
        }

        boolean b1Boolean, b2Boolean;
        b1Boolean = false;
        b2Boolean = false;
        // A product above 0.0001 means the point lies outside the segment's span on that axis.
        // Both axes are tested because a vertical or horizontal segment always gives zero on one
        // of them.
        if ((((x5temp - x1) * (x5temp - x2)) > 0.0001) || (((y5temp - y1) * (y5temp - y2)) > 0.0001)) {
            b1Boolean = true;
        }

        if ((((x5temp - x3) * (x5temp - x4)) > 0.0001) || (((y5temp - y3) * (y5temp - y4)) > 0.0001)) {
            b2Boolean = true;
        }

        // The outputs are written for every result other than -1.
        x5.SetValue(x5temp);
        y5.SetValue(y5temp);
        if ((b1Boolean == false) && (b2Boolean == false)) {
            return 0;
        } else if ((b1Boolean == true) && (b2Boolean == true)) {
            return -2;
        } else if (b1Boolean == false) {
            return -3;
        } else {
            return -4;
        }
    }

    /**
     * Polygon area by the shoelace sum of y_k*(x_{k-1} - x_{k+1}) over an open vertex ring of at
     * least one point, halved and made positive. The square (0,0),(10,0),(10,10),(0,10) gives
     * (100+100)/2 = 100. Each coordinate is split into a high part and a low part, and the
     * products are summed in separate accumulators to limit precision loss.
     */
    public static double get_mensekitubo(ArrayList<JDPoint> ap) {
        int nPnt;
        int i;
        int j;
        double dTen1;
        double dTen2;
        double dTen3;
        double dTen4;
        double dFxi;
        double dGxi;
        double dHxi;
        double dIxi;
        double dFtmp;
        double dGtmp;
        double dHtmp;
        double dItmp;
        double dx;
        double dy;
        double dTan;
        double dTan2;
        double dDo;
        double dFun;
        double dByo;
        ArrayList<JDPoint> ptmp;
        double dMemx[] = null;
        double dMemxs[] = null;
        double dMemy[] = null;
        double dMemys[] = null;
        double dGx[] = null;
        double dGy[] = null;
        double dSj;
        nPnt = ap.size();
        dMemx = new double[3];
        dMemxs = new double[3];
        dMemy = new double[3];
        dMemys = new double[3];
        dGx = new double[3];
        dGy = new double[3];
        // ptmp is padded so ptmp[0] is the last point and ptmp[nPnt+1] is the first. This gives
        // ptmp[i], ptmp[i+1] and ptmp[i+2] as the previous, current and next vertex with
        // wrap-around.
        ptmp = new ArrayList<JDPoint>(ap.size());
        int iMaxSize = 0;
        iMaxSize = ap.size() + 2;
        for (i = 0; i < iMaxSize; ++i) {
            ptmp.add(new JDPoint());
        }

        for (i = 0; i < nPnt; ++i) {
            j = i + 1;
            ptmp.get(j).x = ap.get(i).x;
            ptmp.get(j).y = ap.get(i).y;
        }

        j = 0;
        ptmp.get(j).x = ap.get(nPnt - 1).x;
        ptmp.get(j).y = ap.get(nPnt - 1).y;
        j = nPnt + 1;
        ptmp.get(j).x = ap.get(0).x;
        ptmp.get(j).y = ap.get(0).y;
        dTen2 = java.lang.Math.pow(10.0, 3);
        dTen1 = java.lang.Math.pow(10.0, 6);
        dTen3 = java.lang.Math.pow(10.0, 7);
        dTen4 = java.lang.Math.pow(10.0, 0);
        dFxi = 0.0;
        dGxi = 0.0;
        dHxi = 0.0;
        dIxi = 0.0;
        for (i = 0; i < nPnt; ++i) {
            // each coordinate is split into a multiple of dTen2 and the remainder to keep precision
            dMemx[0] = ptmp.get(i).x;
            // dMemxs/dMemy hold the high part (a multiple of dTen2, truncated toward zero) and the
            // low part of x; dMemys/dGx hold the same for y. Indices 0, 1 and 2 are the previous,
            // current and next vertex.
            dMemxs[0] = (sgn(dMemx[0]) * java.lang.Math.floor(java.lang.Math.abs(dMemx[0]) / dTen2)) * dTen2;
            dMemy[0] = dMemx[0] - dMemxs[0];
            dGy[0] = ptmp.get(i).y;
            dMemys[0] = (sgn(dGy[0]) * java.lang.Math.floor(java.lang.Math.abs(dGy[0]) / dTen2)) * dTen2;
            dGx[0] = dGy[0] - dMemys[0];
            dMemx[2] = ptmp.get(i + 2).x;
            dMemxs[2] = (sgn(dMemx[2]) * java.lang.Math.floor(java.lang.Math.abs(dMemx[2]) / dTen2)) * dTen2;
            dMemy[2] = dMemx[2] - dMemxs[2];
            dGy[2] = ptmp.get(i + 2).y;
            dMemys[2] = (sgn(dGy[2]) * java.lang.Math.floor(java.lang.Math.abs(dGy[2]) / dTen2)) * dTen2;
            dGx[2] = dGy[2] - dMemys[2];
            dFtmp = (dMemxs[0] - dMemxs[2]);
            dGtmp = dMemy[0] - dMemy[2];
            dHtmp = (dMemys[0] - dMemys[2]);
            dItmp = dGx[0] - dGx[2];
            dMemx[1] = ptmp.get(i + 1).x;
            dMemxs[1] = (sgn(dMemx[1]) * java.lang.Math.floor(java.lang.Math.abs(dMemx[1]) / dTen2)) * dTen2;
            dMemy[1] = dMemx[1] - dMemxs[1];
            dGy[1] = ptmp.get(i + 1).y;
            dMemys[1] = (sgn(dGy[1]) * java.lang.Math.floor(java.lang.Math.abs(dGy[1]) / dTen2)) * dTen2;
            dGx[1] = dGy[1] - dMemys[1];
            // dFxi accumulates low×low products and dHxi the products involving a high part;
            // together they give y_cur*(x_prev - x_next).
            dFxi += dGtmp * dGx[1];
            dGxi += dItmp * dMemy[1];
            dHxi += (dMemys[1] * dFtmp + dFtmp * dGx[1] + dMemys[1] * dGtmp);
            dIxi += (dMemxs[1] * dHtmp + dHtmp * dMemy[1] + dMemxs[1] * dItmp);
            dx = ptmp.get(i + 2).x - ptmp.get(i + 1).x;
            dy = ptmp.get(i + 2).y - ptmp.get(i + 1).y;
            dTan = ac_tan(dx, dy) * 180.0 / java.lang.Math.PI;
            dTan2 = dTan - (java.lang.Math.floor(dTan / 360.0) * 360.0);
            dDo = java.lang.Math.floor(dTan2);
            dByo = (dTan2 - dDo) * 60.0;
            dFun = java.lang.Math.floor(dByo);
            dByo = java.lang.Math.floor((dByo - dFun) * 60.0 * dTen4 + 0.5000001) / dTen4;
            if (dByo >= 60.0) {
                dFun += 1.0;
            }

            if (dFun >= 60.0) {
                dDo += 1.0;
            }

            dSj = java.lang.Math.sqrt(java.lang.Math.pow(dx, 2.0) + (java.lang.Math.pow(dy, 2.0)));
        }

        // Carries the whole part of dFxi into dHxi so that dFxi keeps only a fraction. For
        // example, dHxi 1000 with dFxi -0.25 becomes 999 and 0.75. If the signs still differ, one
        // unit is moved so that both share a sign before the final sum.
        dFtmp = java.lang.Math.floor(dFxi);
        dHxi = dHxi + dFtmp;
        dFxi = dFxi - dFtmp;
        dSj = sgn(dHxi);
        if (dSj != sgn(dFxi)) {
            dFxi = dFxi + dSj;
            dHxi = dSj * ((java.lang.Math.abs(dHxi)) - 1);
        }

        return java.lang.Math.abs((dHxi + dFxi) / 2.0);
    }

    /**
     * Point at distance r from (x,y) along an angle Kei in degrees, counter-clockwise from +x;
     * (0,0), r = 2 and 90 give about (0, 2).
     */
    public static JDPoint gyakusan_zahyo_cal(double x, double y, double r, double Kei) {
        JDPoint pt = new JDPoint();
        Kei = ((Kei * Math.PI) / 180.0f);
        pt.x = x + Math.cos(Kei) * r;
        pt.y = y + r * Math.sin(Kei);
        return pt;
    }

    /**
     * Same projection, written into holders; KohoKokai uses this form.
     */
    public static void gyakusan_zahyo_cal(double x, double y, double r, double kakudo, JDouble x2, JDouble y2) {
        kakudo = ((kakudo * Math.PI) / 180.0f);
        x2.SetValue(x + Math.cos(kakudo) * r);
        y2.SetValue(y + r * Math.sin(kakudo));
    }

    /**
     * Direction from point 1 to point 2 in degrees, in [0,360), counter-clockwise from +x;
     * (0,0)→(1,-1) gives -45+360 = 315. Differences within 1e-4 count as zero, so near-axis
     * directions snap to 0, 90, 180 or 270, and coincident points give 0.
     */
    public static double kakudo_cal(double nX1, double nY1, double nX2, double nY2) {
        double dx = nX2 - nX1;
        double dy = nY2 - nY1;
        double dKakudo = 0;

        if ((java.lang.Math.abs(dx)) <= 1E-4) {
            dx = 0.0;
        }

        if ((java.lang.Math.abs(dy)) <= 1E-4) {
            dy = 0.0;
        }

        if ((dx >= 0.0) && (dy == 0.0)) {
            dKakudo = 0.0;
        } else if ((dx < 0.0) && (dy == 0.0)) {
            dKakudo = 180.0;
        } else if ((dy >= 0.0) && (dx == 0.0)) {
            dKakudo = 90.0;
        } else if ((dy < 0.0) && (dx == 0.0)) {
            dKakudo = 270.0;
        } else {
            dKakudo = (180.0 * Math.atan2(dy, dx)) / Math.PI;
            if (dKakudo < 0.0) {
                dKakudo = dKakudo + 360.0;
            }
        }

        return dKakudo;
    }

    /**
     * Degrees to radians.
     */
    public static double make_radian(double d) {
        return ((d * java.lang.Math.PI) / 180.0f);
    }

    /**
     * Radians from separate degrees d, minutes f and seconds b. Only |d| is used, and sign
     * multiplies the result, with 0 taken as 1. d = 10, f = 30, b = 0, sign = -1 gives -10.5
     * degrees in radians.
     */
    public static double make_radian(short d, int f, double b, short sign) {
        double radian;
        radian = ((b / 60.0) + f) / 60.0 + Math.abs(d);
        if (sign == 0) {
            sign = 1;
        }

        return radian * jkeisan.pi / 180.0 * sign;
    }

    /**
     * Radians to degrees.
     */
    public static double rad_to_d(double r) {
        return (180 * r) / java.lang.Math.PI;
    }

    /**
     * Splits |r| into whole degrees d, whole minutes f and fractional seconds b, with the sign
     * reported separately as -1 or 1. It works through total seconds: 10.5125 degrees gives 37845
     * seconds, 630 whole minutes, then d = 10, f = 30, b ≈ 45.
     */
    public static void rad_to_dms(double r, JShort d, JShort f, JDouble b, JByte sign) {
        double degree = 0;
        double ByoTmp = 0;
        short degreeShort = 0;
        short doValue = 0;
        short Fun = 0;
        degree = jkeisan.pi;
        ByoTmp = java.lang.Math.abs(r) * 3600 * 180 / degree;
        // degreeShort holds total whole minutes, so angles above about 546 degrees (32767 minutes)
        // exceed the short range on this cast.
        degreeShort = (short) java.lang.Math.floor(ByoTmp / 60);
        doValue = (short) java.lang.Math.floor(degreeShort / 60.0);
        Fun = (short) (degreeShort - doValue * 60);
        if (r < 0.0) {
            sign.SetValue((byte) (-1));
        } else {
            sign.SetValue((byte) 1);
        }

        d.SetValue(doValue);
        f.SetValue(Fun);
        b.SetValue(ByoTmp - degreeShort * 60);
    }

    /**
     * Sign as -1, 0 or 1; NaN gives 0.
     */
    public static double sgn(double r) {
        double result;
        if (r > 0.0) {
            result = 1.0;
        } else if (r < 0.0) {
            result = -1.0;
        } else {
            result = 0.0;
        }

        return result;
    }

    // Distance from (px, py) to line a-b; negative when the foot lies outside the segment.
    public static double suisen_asi(double ax, double ay, double bx, double by, double px, double py) {
        // Computes the foot (dx,dy) of the perpendicular from p. For a=(0,0), b=(10,0): p=(5,3)
        // gives 3, and p=(12,3) gives -3 because the foot (12,0) is past b. When the foot lands on
        // a or b within 1e-4, the result is 0 whatever the distance. A point on the line but
        // outside the segment returns -1e-7, so the negative sign still marks it outside.
        double ret = 0.0;
        double a = 0.0;
        double dx = 0.0;
        double dy = 0.0;

        if ((java.lang.Math.abs(ax - bx)) < 1.0E-4) {
            dx = ax;
            dy = py;
        } else if ((java.lang.Math.abs(ay - by)) < 1.0E-4) {
            dx = px;
            dy = ay;
        } else {
            // Foot on a sloped line with slope a. For a=(0,0), b=(2,2), p=(2,0), slope 1 gives a
            // foot at (1,1) and a distance of sqrt(2).
            a = (by - ay) / (bx - ax);
            dx = ((Math.pow(a, 2.0) * ax) - (a * (ay)) + (a * (py)) + (px)) / (Math.pow(a, 2.0) + 1);
            dy = (((Math.pow(a, 2.0) * ax) - (a * (ay)) + (a * (py)) + (px)) * a / (Math.pow(a, 2.0) + 1)) - (a * (ax)) + (ay);
        }

        ret = java.lang.Math.sqrt(Math.pow(px - (dx), 2.0) + Math.pow(py - (dy), 2.0));
        double dax = dx - ax;
        double day = dy - ay;
        if ((java.lang.Math.abs(dax) < 1.0E-4) && (java.lang.Math.abs(day) < 1.0E-4)) {
            ret = 0.0;
            return ret;
        }

        double dbx = dx - bx;
        double dby = dy - by;
        if ((java.lang.Math.abs(dbx) < 1.0E-4) && (java.lang.Math.abs(dby) < 1.0E-4)) {
            ret = 0.0;
        } else {
            // Foot offsets from a and from b with the same sign on either axis mean the foot is
            // outside the segment.
            if (((dax * dbx) > 0.0) || ((day * dby) > 0.0)) {
                if (ret == 0.0) {
                    ret = -1.0E-7;
                } else {
                    ret = ret * -1.0;
                }
            }
        }

        return ret;
    }

    /**
     * Orders two values: x receives the smaller and y the larger, as dxf_cross_chk expects for its
     * bounding boxes.
     */
    public static JDPoint suti_change(double value1, double value2) {
        JDPoint jdp = new JDPoint(value1, value2);
        if (value1 > value2) {
            jdp.x = value2;
            jdp.y = value1;
        }

        return jdp;
    }

    public static double suti_cut(double oValue, int oRound, int CalcType) {
        return __BeComm_CutValue2015(oValue, oRound, CalcType);
    }

    /**
     * Fills gcd's derived fields from its two 3D points: horizontal distance suihei, slope
     * distance syakyori, plan direction houi from kakudo_cal, and koutei, the elevation angle in
     * degrees within [-90, 90]. From (0,0,0) to (3,4,-5): suihei = 5, koutei = -45, syakyori ≈
     * 7.07 and houi ≈ 53.13.
     */
    public static void yatyou_calEXCE2007(dcGyakuCompassData gcd) {
        double z1 = 0.0;
        double x1 = 0.0;
        double y1 = 0.0;
        double z2 = 0.0;
        double x2 = 0.0;
        double y2 = 0.0;
        double syakyori = 0.0;
        double suihei = 0.0;
        double houi = 0.0;
        double koutei = 0.0;
        double koutei_kigou = 0.0;
        double gai_x, gai_y, gai_z;

        z1 = gcd.z1;
        x1 = gcd.x1;
        y1 = gcd.y1;
        z2 = gcd.z2;
        x2 = gcd.x2;
        y2 = gcd.y2;
        gai_x = x2 - x1;
        gai_y = y2 - y1;
        gai_z = z2 - z1;
        suihei = java.lang.Math.sqrt(Math.pow(gai_x, 2.0) + (Math.pow(gai_y, 2.0)));

        // With suihei never negative, kakudo_cal here returns a value in [0,90] or [270,360).
        double okagami = koutei_kigou = kakudo_cal(0.0, 0.0, suihei, gai_z);
        if (okagami > 90.0) {
            koutei_kigou = -1.0;
        } else if (okagami == 90.0) {
            koutei_kigou = 0.0;
        } else {
            koutei_kigou = 1.0;
        }

        // Values of 270 or more are downward slopes, so subtracting 360 maps 315 to -45.
        if (okagami >= 270.0) {
            koutei = okagami - 360.0;
        } else {
            koutei = okagami;
        }

        houi = kakudo_cal(x1, y1, x2, y2);
        syakyori = java.lang.Math.sqrt((Math.pow(suihei, 2.0)) + Math.pow(gai_z, 2.0));
        gcd.houi = houi;
        gcd.koutei = koutei;
        gcd.syakyori = syakyori;
        gcd.suihei = suihei;
    }
}
