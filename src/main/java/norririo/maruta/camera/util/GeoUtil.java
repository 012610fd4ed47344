/*
 * Static helpers for plane and ellipsoid geometry: conversion of angles between radians, decimal
 * degrees and degree-minute-second parts; bearings and offsets in the plane; polygon area, point
 * containment and centroid; segment intersection; and conversion between latitude/longitude/height
 * and earth-centred coordinates on one of three ellipsoids. Many methods return several values by
 * filling holder objects passed in (ShortHolder, EndianInt, EndianDouble, ByteHolder). Directions
 * are measured counter-clockwise from the +x axis, in degrees by bearing and destinationPoint and
 * in radians by atan2Positive. containsPointNormalized shifts coordinates before calling
 * containsPoint, which relies on segmentIntersection, and roundTo supplies the rounding used by
 * the angle splitters and the text formatting. parsePair, formatPair and pairFromCoordinates share
 * one DataRecord layout of two signed D-M-S values and a distance.
 */
package norririo.maruta.camera.util;

import java.util.ArrayList;
import norririo.maruta.camera.model.ByteHolder;
import norririo.maruta.camera.model.DataRecord;
import norririo.maruta.camera.model.EndianDouble;
import norririo.maruta.camera.model.EndianInt;
import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.camera.model.ShortHolder;

public class GeoUtil {
    public static final double PI = Math.PI;

    /**
     * Semi-major axis in metres and flattening for each ellipsoid; the conversion methods pick one
     * pair by ELLIPSOID_ code and derive the squared eccentricity from the flattening.
     */
    static final double WGS84_SEMI_MAJOR = 6378137.0;
    static final double WGS84_FLATTENING = 0.0033528106647478;
    static final double BESSEL_SEMI_MAJOR = 6377397.155;
    static final double BESSEL_FLATTENING = 0.00334277318;
    static final double GRS80_SEMI_MAJOR = 6378137.0;
    static final double GRS80_FLATTENING = 0.0033528106811823;

    /**
     * Codes for the ellipsoid argument of geodeticToEcef and ecefToGeodetic; any other value makes
     * them return without writing their outputs.
     */
    public static final int ELLIPSOID_WGS84 = 1;
    public static final int ELLIPSOID_BESSEL = 2;
    public static final int ELLIPSOID_GRS80 = 3;

    /**
     * Splits an angle in radians into unsigned degrees, minutes and seconds plus a sign byte;
     * dmsToRadians is the inverse. It works on the magnitude in arcseconds, takes whole minutes
     * from it, then whole degrees from those minutes, leaving the remainders as minutes and
     * seconds. Example: 30.5° in radians gives 109800 s and 1830 min, so 30°, 30', 0 s with sign
     * 1.
     */
    public static void splitSexagesimal(double radians, ShortHolder degrees,
                                        ShortHolder minutes, EndianDouble seconds, ByteHolder sign) {
        double numSec = Math.abs(radians) * 3600 * 180 / PI;
        short intMin = (short) Math.floor(numSec / 60.0);
        double remainingSec = numSec - intMin * 60;
        short intDeg = (short) Math.floor(intMin / 60.0);
        intMin = (short) (intMin - intDeg * 60);

        // Zero gets sign 1 like a positive angle, and NaN falls through to the same branch, so the
        // sign byte is only ever 1 or -1.
        if (radians < 0.0) {
            sign.setValue((byte) -1);
        } else if (radians > 0.0) {
            sign.setValue((byte) 1);
        } else {
            sign.setValue((byte) 1);
        }

        degrees.setValue(intDeg);
        minutes.setValue(intMin);
        seconds.setValue(remainingSec);
    }

    /**
     * Three-way sign as a double; NaN fails both comparisons and returns 0.0.
     */
    public static double sign(double x) {
        if (x > 0.0) return 1.0;
        if (x < 0.0) return -1.0;
        return 0.0;
    }

    /**
     * Returns the unsigned area of a simple polygon by the shoelace sum of y_i * (x_prev -
     * x_next), halved; vertex order does not matter because the magnitude is taken. Example: the
     * unit square (0,0),(1,0),(1,1),(0,1) contributes 0, 0, 1 and 1, so the area is 2 / 2 = 1. An
     * empty list fails at vertices.get(-1).
     */
    public static double polygonArea(ArrayList<SavablePoint> vertices) {
        int totalPoints = vertices.size();
        ArrayList<SavablePoint> polyPoints = new ArrayList<SavablePoint>(totalPoints);
        // The padded copy holds n+2 points so that, for vertex i, its previous and next neighbours
        // sit at indices i and i+2, with no wrap-around arithmetic in the main loop.
        for (int i = 0; i < totalPoints + 2; i++) {
            SavablePoint boundary = new SavablePoint();
            polyPoints.add(boundary);
        }

        // Each coordinate is split into a multiple of 1000 and the remainder to keep the cross products precise.
        double[] baseX = new double[3];
        double[] restX = new double[3];
        double[] baseY = new double[3];
        double[] restY = new double[3];
        double[] ax = new double[3];
        double[] ay = new double[3];

        int i = 0;
        while (i < totalPoints) {
            polyPoints.get(i + 1).x = vertices.get(i).x;
            polyPoints.get(i + 1).y = vertices.get(i).y;
            i++;
        }
        // Index 0 repeats the last vertex and index n+1 repeats the first, closing the ring at
        // both ends.
        polyPoints.get(0).x = vertices.get(totalPoints - 1).x;
        polyPoints.get(0).y = vertices.get(totalPoints - 1).y;
        polyPoints.get(totalPoints + 1).x = vertices.get(0).x;
        polyPoints.get(totalPoints + 1).y = vertices.get(0).y;

        double highThree = Math.pow(10.0, 3);
        double highSix = Math.pow(10.0, 6);
        double positionScale = Math.pow(10.0, 7);
        double unitScale = Math.pow(10.0, 0);

        double restSumX = 0.0;
        double restSumY = 0.0;
        double baseSumX = 0.0;
        double baseSumY = 0.0;

        i = 0;
        while (i < totalPoints) {
            ax[0] = polyPoints.get(i).x;
            // The base keeps the sign and the thousands part of the magnitude, and the rest keeps
            // the remainder with the same sign: -1234.5 splits into -1000 and -234.5.
            baseX[0] = sign(ax[0]) * Math.floor(Math.abs(ax[0]) / highThree) * highThree;
            restX[0] = ax[0] - baseX[0];
            ay[0] = polyPoints.get(i).y;
            baseY[0] = sign(ay[0]) * Math.floor(Math.abs(ay[0]) / highThree) * highThree;
            restY[0] = ay[0] - baseY[0];

            ax[2] = polyPoints.get(i + 2).x;
            baseX[2] = sign(ax[2]) * Math.floor(Math.abs(ax[2]) / highThree) * highThree;
            restX[2] = ax[2] - baseX[2];
            ay[2] = polyPoints.get(i + 2).y;
            baseY[2] = sign(ay[2]) * Math.floor(Math.abs(ay[2]) / highThree) * highThree;
            restY[2] = ay[2] - baseY[2];

            double baseDiffX = baseX[0] - baseX[2];
            double restDiffX = restX[0] - restX[2];
            double baseDiffY = baseY[0] - baseY[2];
            double restDiffY = restY[0] - restY[2];
            double prevX = ax[0];
            double nextX = ax[2];
            double prevY = ay[0];
            double nextY = ay[2];

            // After the increment, index i is the middle (current) vertex whose two neighbours
            // were read above.
            i++;
            ax[1] = polyPoints.get(i).x;
            baseX[1] = sign(ax[1]) * Math.floor(Math.abs(ax[1]) / highThree) * highThree;
            restX[1] = ax[1] - baseX[1];
            ay[1] = polyPoints.get(i).y;
            baseY[1] = sign(ay[1]) * Math.floor(Math.abs(ay[1]) / highThree) * highThree;
            restY[1] = ay[1] - baseY[1];

            // p1+p2+p5+p6 expands (x_prev - x_next) * y_cur over the base and rest parts;
            // p3+p4+p7+p8 does the same for (y_prev - y_next) * x_cur.
            double p1 = baseY[1] * baseDiffX;
            double p2 = baseDiffX * restY[1];
            double p3 = baseX[1] * baseDiffY;
            double p4 = baseDiffY * restX[1];
            double p5 = baseY[1] * restDiffX;
            double p6 = restDiffX * restY[1];
            double p7 = baseX[1] * restDiffY;
            double p8 = restDiffY * restX[1];

            double intP6 = sign(p6) * Math.floor(Math.abs(p6));
            double intP8 = sign(p8) * Math.floor(Math.abs(p8));
            double crossX = p1 + p2 + p5;
            double crossY = p3 + p4 + p7;
            double fracX;
            if (sign(p6) * sign(crossX) >= 0.0) {
                fracX = p6 - intP6;
            } else {
                sign(crossX + intP6);
                fracX = Math.abs(intP6) + 1.0 - Math.abs(p6);
            }
            Math.abs(fracX);
            double fracY;
            if (sign(p8) * sign(crossY) >= 0.0) {
                fracY = p8 - intP8;
            } else {
                sign(crossY + intP8);
                fracY = Math.abs(intP8) + 1.0 - Math.abs(p8);
            }
            Math.abs(fracY);

            // The rest-by-rest products are summed apart from the base-bearing ones, so the small
            // terms are not absorbed into the large sums until they are combined at the end.
            restSumX += p6;
            restSumY += p8;
            baseSumX += crossX;
            baseSumY += crossY;

            double coordX = ax[2] - ax[1];
            double coordY = ay[2] - ay[1];

            double dirDegrees = atan2Positive(coordX, coordY) * 180.0 / PI;
            double dirNormalized = dirDegrees - Math.floor(dirDegrees / 360.0) * 360.0;
            double dirDeg = Math.floor(dirNormalized);
            double dirMinutes = (dirNormalized - dirDeg) * 60.0;
            double dirMin = Math.floor(dirMinutes);
            if (Math.floor((dirMinutes - dirMin) * 60.0 * unitScale + 0.5000001) / unitScale >= 60.0) {
                dirMin += 1.0;
            }

            if (dirMin >= 60.0) {
                dirDeg += 1.0;
            }

            int fullCircle = dirDeg > 360.0 ? 1 : dirDeg == 360.0 ? 0 : -1;
            Math.sqrt(Math.pow(coordX, 2.0) + Math.pow(coordY, 2.0));
        }

        // Recombines the X sums: totalX takes the whole part of restSumX and fracSumX the fraction
        // in [0, 1). When their signs differ, one unit moves from totalX to fracSumX, which leaves
        // their sum unchanged.
        double intRestX = Math.floor(restSumX);
        double intRestY = Math.floor(restSumY);
        double totalX = baseSumX + intRestX;
        double totalY = baseSumY + intRestY;
        double fracSumX = restSumX - intRestX;
        double fracSumY = restSumY - intRestY;
        double signX = sign(totalX);
        if (signX != sign(fracSumX)) {
            fracSumX += signX;
            totalX = signX * (Math.abs(totalX) - 1.0);
        }

        if (sign(totalY) != sign(fracSumY)) {
            Math.abs(totalY);
        }

        // Halving the doubled signed area and taking its magnitude gives the area in squared
        // coordinate units.
        return Math.abs((totalX + fracSumX) / 2.0);
    }

    /**
     * Rounds to decimalPlaces by scaling, applying floor to the magnitude plus an offset, then
     * restoring the scale and the sign, so negative values mirror positive ones. Rounding 1 adds
     * about 0.5 (half up), 2 adds about 0.9, and 3 adds only 1e-6 (truncation); any other code
     * falls back to 1. Examples: roundTo(2.345, 2, 1) gives 2.35 and roundTo(-2.349, 2, 3) gives
     * -2.34.
     */
    public static double roundTo(double value, int decimalPlaces, int rounding) {
        if (rounding < 1 || rounding > 3) {
            rounding = 1;
        }
        double factor = Math.pow(10.0, decimalPlaces);
        value = value * factor;
        double sign = (value < 0.0) ? -1.0 : 1.0;

        if (rounding == 1) {
            value = Math.floor(Math.abs(value) + 0.500001);
        } else if (rounding == 2) {
            value = Math.floor(Math.abs(value) + 0.900001);
        } else {
            value = Math.floor(Math.abs(value) + 0.000001);
        }
        value /= factor;
        value *= sign;

        return value;
    }

    /**
     * Brings an angle into [0, 360) by repeated steps of 360, so the number of loop passes grows
     * with the magnitude: -30 becomes 330 and 725 becomes 5.
     */
    public static double normalizeDegrees(double degrees) {
        if (degrees > 0.0) {
            while (degrees >= 360.0) degrees -= 360.0;
        } else if (degrees < 0.0) {
            while (degrees < 0.0) degrees += 360.0;
        }
        return degrees;
    }

    /**
     * The sign goes to the first part that is not zero; the rest stay non-negative. For example,
     * -30.5 with rounding 1 gives -30° 30', and -0.5 gives 0° -30'.
     */
    public static void splitDegrees(double magnitudeDegrees, EndianInt deg, EndianInt min,
                                    EndianDouble sec, int rounding) {
        int multiply = 1;
        double working = magnitudeDegrees;

        // Decomposes the magnitude because decomposeAngle normalizes into [0, 360); a negative
        // value passed straight through would come back as its complement, so -30.5 would become
        // 329° 30'.
        if (magnitudeDegrees < 0.0) {
            working = -working;
            multiply = -1;
        }
        decomposeAngle(working, deg, min, sec, rounding);
        if (multiply == -1) {
            if (deg.getValue() != 0) deg.setValue(-deg.getValue());
            else if (min.getValue() != 0) min.setValue(-min.getValue());
            else sec.setValue(-sec.getValue());
        }
    }

    /**
     * Splits an angle in degrees, normalized first, into whole degrees, minutes and seconds at the
     * precision chosen by rounding. Rounding 0 keeps only rounded degrees, 1 keeps degrees and
     * rounded minutes, and 2 or more keeps degrees, minutes and seconds rounded to rounding - 2
     * decimals. Parts finer than the chosen precision stay 0.
     */
    public static void decomposeAngle(double magnitudeDegrees, EndianInt deg, EndianInt min,
                                      EndianDouble sec, int rounding) {
        double degrees = normalizeDegrees(magnitudeDegrees);

        // The reset makes the parts that a coarse rounding never sets read 0 instead of whatever
        // the caller left in them.
        deg.setValue(0);
        min.setValue(0);
        sec.setValue(0.0);

        // With rounding 0, an input of 359.6 gives 360 here, which the final check wraps to 0.
        if (rounding == 0) {
            deg.setValue((int) roundTo(degrees, 0, 1));
        } else {
            deg.setValue((int) Math.floor(degrees));
            double remainMins = (degrees - deg.getValue()) * 60.0;
            if (rounding == 1) {
                min.setValue((int) roundTo(remainMins, 0, 1));
            } else {
                min.setValue((int) Math.floor(remainMins));
                sec.setValue((remainMins - min.getValue()) * 60.0);
                sec.setValue(roundTo(sec.getValue(), rounding - 2, 1));
            }
        }

        // Rounding can push a part up to its limit, and these carries move the overflow upward.
        // Example with rounding 2: 59.9999 gives 59°, 59' and 59.64 s, which rounds to 60 s; the
        // carries turn that into 59°, 60', 0 s and then 60°, 0', 0 s.
        if (sec.getValue() >= 60.0) {
            sec.setValue(sec.getValue() - 60.0);
            min.setValue(min.getValue() + 1);
        }

        if (min.getValue() >= 60.0) {
            min.setValue(min.getValue() - 60);
            deg.setValue(deg.getValue() + 1);
        }

        if (deg.getValue() >= 360.0) {
            deg.setValue(deg.getValue() - 360);
        }
    }

    /**
     * Uses an absolute tolerance of 1e-4 in the units of the inputs, independent of their
     * magnitude.
     */
    public static boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) < 0.0001;
    }

    /**
     * Inverse of splitSexagesimal. Only the magnitude of degrees is used and minutes and seconds
     * are taken as given, so the sign must come through the sign argument, where 0 counts as +1.
     * Example: 30, 30, 0 with sign -1 gives -30.5°, about -0.5323 rad.
     */
    public static double dmsToRadians(short degrees, int minutes, double seconds, short sign) {
        double res = (seconds / 60.0 + minutes) / 60.0 + Math.abs(degrees);
        res = res * PI;
        res = res / 180.0;
        if (sign == 0) sign = 1;
        res = res * sign;
        return res;
    }

    public static double degreesToRadians(double degrees) {
        return degrees * PI / 180.0;
    }

    public static double radiansToDegrees(double radians) {
        return radians * 180.0 / PI;
    }

    /**
     * Direction from the first point to the second in degrees, counter-clockwise from the +x axis,
     * in [0, 360). Offsets within 1e-4 are zeroed first, so nearly axis-aligned directions snap to
     * exactly 0, 90, 180 or 270, and coincident points give 0. Example: (0,0) to (-1,-1) gives
     * atan2 = -135°, which is shifted to 225.
     */
    public static double bearing(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double b = 0.0;

        if (Math.abs(dx) <= 0.0001) dx = 0.0;
        if (Math.abs(dy) <= 0.0001) dy = 0.0;

        if (dx >= 0.0 && dy == 0.0) {
            b = 0.0;
        } else if (dx < 0.0 && dy == 0.0) {
            b = 180.0;
        } else if (dx == 0.0 && dy >= 0.0) {
            b = 90.0;
        } else if (dx == 0.0 && dy < 0.0) {
            b = 270.0;
        } else {
            b = Math.atan2(dy, dx);
            b = (b * 180.0) / PI;

            if (b < 0.0) {
                b = b + 360.0;
            }
        }
        return b;
    }

    /**
     * Two points in, planar bearing, elevation angle and 3D/horizontal distance out (solveInverse).
     */
    static class SegmentInfo {
        /**
         * Input end points; Z is the vertical component, and X and Y form the plane used for the
         * azimuth.
         */
        double startX = 0.0;
        double startY = 0.0;
        double startZ = 0.0;
        double endX = 0.0;
        double endY = 0.0;
        double endZ = 0.0;
        /**
         * Outputs written by solveInverse, with angles in degrees.
         */
        double azimuth = 0.0;
        double elevationAngle = 0.0;
        double slopeDistance = 0.0;
        double horizontalDistance = 0.0;
    }

    /**
     * The locals alias fields under other names: left and scaleX hold the start and end Z,
     * top/startX hold the start X/Y, and offsetX/offsetY hold the end X/Y. The elevation is the
     * bearing of the vector (horizontal distance, height change). Because the horizontal part is
     * never negative, that bearing lies in [0, 90] or [270, 360), and the second range is shifted
     * to negative angles. Example: horizontal 3 and height change -4 give 306.87°, stored as
     * -53.13°, with slope distance 5.
     */
    static void solveInverse(SegmentInfo pairInfo) {
        double left = pairInfo.startZ;
        double top = pairInfo.startX;
        double startX = pairInfo.startY;
        double scaleX = pairInfo.endZ;
        double offsetX = pairInfo.endX;
        double offsetY = pairInfo.endY;

        double dpShort = 0.0;
        double dpStraight = 0.0;
        double angBack = 0.0;
        double angFwd = 0.0;

        dpShort = Math.sqrt(Math.pow(offsetX - top, 2.0) + Math.pow(offsetY - startX, 2.0));
        dpStraight = scaleX - left;
        angBack = GeoUtil.bearing(0.0, 0.0, dpShort, dpStraight);

        if (angBack > 90.0) {
            double breakHere = 0.0;
        } else if (angBack == 90.0) {
            double breakHere = 0.0;
        }

        // Bearings of 270 and above are downward slopes; subtracting 360 maps them to the range
        // from -90 up to just below 0.
        if (angBack >= 270.0) {
            angBack -= 360.0;
        }

        angFwd = GeoUtil.bearing(top, startX, offsetX, offsetY);
        double distance = Math.sqrt(Math.pow(dpShort, 2.0) + Math.pow(dpStraight, 2.0));
        pairInfo.azimuth = angFwd;
        pairInfo.elevationAngle = angBack;
        pairInfo.slopeDistance = distance;
        pairInfo.horizontalDistance = dpShort;
    }

    /**
     * Angle of the vector (x, y) in radians in [0, 2π), unlike Math.atan2, which returns (-π, π];
     * note that x comes first. It takes atan(y/x), lifts negative results by 2π, and for negative
     * x adds π and reduces modulo 2π. Example: (-1, 1) gives -π/4, then 7π/4, then 11π/4, which
     * reduces to 3π/4.
     */
    public static double atan2Positive(double x, double y) {
        double angle = 0.0;

        // Zero x is handled first because y / x would be infinite or NaN.
        if (x == 0.0 && y > 0.0) return PI / 2.0;
        if (x == 0.0 && y < 0.0) return 4.71238898038469;
        if (x == 0.0 && y == 0.0) return 0.0;
        if (x == 0.0) return PI / 2.0;

        angle = Math.atan(y / x);
        if (angle < 0.0) angle = angle + PI * 2.0;
        if (x < 0.0) {
            angle = angle + PI;
            angle = angle - Math.floor(angle / 2.0 / PI) * 2.0 * PI;
        } else if (x == 0.0 && y < 0.0) {
            angle = angle + PI;
            angle = angle - Math.floor(angle / 2.0 / PI) * 2.0 * PI;
        } else if (y == 0.0 && x < 0.0) {
            angle = angle - Math.floor(angle / 2.0 / PI) * 2.0 * PI;
            angle = angle + PI;
        }
        return angle;
    }

    /**
     * Offsets a point by dist along a bearing in degrees counter-clockwise from +x, the same
     * convention as bearing(). Example: from (0,0) with dist 10 at 90° the result is (about 6e-16,
     * 10), because the cosine of π/2 is not exactly zero in floating point.
     */
    public static SavablePoint destinationPoint(double exist_x, double exist_y, double dist, double brng) {
        SavablePoint pointNew = new SavablePoint();
        brng = PI * brng / 180.0;
        pointNew.x = exist_x + dist * Math.cos(brng);
        pointNew.y = exist_y + dist * Math.sin(brng);
        return pointNew;
    }

    /**
     * Converts latitude and longitude in radians, plus ellipsoidal height, to earth-centred
     * coordinates using the prime vertical radius N = a / sqrt(1 - e² sin² lat); height shares the
     * unit of the semi-major axis. Example: lat 0, lng 0 and height 0 on WGS84 give N = a, so x =
     * 6378137, y = 0 and z = 0. An unknown ellipsoid code leaves x, y and z untouched.
     */
    public static void geodeticToEcef(double latRad, double lngRad, double altitude, EndianDouble x,
                                      EndianDouble y, EndianDouble z, int ellipsoid) {
        double a = 0.0;
        double flattening = 0.0;

        double res = 0.0;
        double e2 = 0.0;

        switch (ellipsoid) {
        case (ELLIPSOID_WGS84):
            a = WGS84_SEMI_MAJOR;
            flattening = WGS84_FLATTENING;
            break;
        case ELLIPSOID_BESSEL:
            a = BESSEL_SEMI_MAJOR;
            flattening = BESSEL_FLATTENING;
            break;
        case (ELLIPSOID_GRS80):
            a = GRS80_SEMI_MAJOR;
            flattening = GRS80_FLATTENING;
            break;
        default:
            return;
        }

        // Squared first eccentricity from the flattening: e² = f(2 - f).
        e2 = flattening * (2.0 - flattening);
        res = a / Math.sqrt(1.0 - Math.sin(latRad) * e2 * Math.sin(latRad));
        x.setValue((res + altitude) * Math.cos(latRad) * Math.cos(lngRad));
        y.setValue((res + altitude) * Math.cos(latRad) * Math.sin(lngRad));
        z.setValue((res * (1.0 - e2) + altitude) * Math.sin(latRad));
    }

    /**
     * Inverse of geodeticToEcef in one closed-form step with no iteration: an auxiliary angle
     * theta, built from z, p and the two semi-axes, feeds a corrected latitude, and the height
     * then follows from p / cos(lat) - N. Example: (6378137, 0, 0) on WGS84 gives theta 0, lat 0,
     * lng 0 and height 0. An unknown ellipsoid code leaves the outputs untouched.
     */
    public static void ecefToGeodetic(double x, double y, double z, EndianDouble latRad, EndianDouble lngRad,
                                      EndianDouble altitude, int ellipsoid) {
        double a = 0.0;
        double flattening = 0.0;
        double b = 0.0;
        double e2 = 0.0;
        double p = 0.0;
        double theta = 0.0;

        switch (ellipsoid) {
        case (ELLIPSOID_WGS84):
            a = WGS84_SEMI_MAJOR;
            flattening = WGS84_FLATTENING;
            break;
        case ELLIPSOID_BESSEL:
            a = BESSEL_SEMI_MAJOR;
            flattening = BESSEL_FLATTENING;
            break;
        case (ELLIPSOID_GRS80):
            a = GRS80_SEMI_MAJOR;
            flattening = GRS80_FLATTENING;
            break;
        default:
            return;
        }

        b = a * (1.0 - flattening);
        p = Math.sqrt(x * x + y * y);
        theta = Math.atan((z * a) / (p * b));
        // secondE2 is the second eccentricity squared, (a² - b²)/b², paired with b; e2 is the
        // first, (a² - b²)/a², paired with a.
        double secondE2 = (a * a - b * b) / (b * b);
        e2 = a * a - b * b;
        e2 = e2 / (a * a);

        double lat = 0.0;
        lat = Math.atan((z + secondE2 * b * Math.sin(theta) * Math.sin(theta) * Math.sin(theta))
                / (p - e2 * a * Math.cos(theta) * Math.cos(theta) * Math.cos(theta)));
        double lng = 0.0;
        // atan(y/x) covers only the right half-plane. Adding π for negative x gives longitudes in
        // (-π/2, 3π/2), so (-1, -1) yields 5π/4.
        lng = Math.atan(y / x);
        if (x < 0.0) lng = PI + lng;
        double res = 0.0;
        double h = 0.0;
        res = a / Math.sqrt(1.0 - e2 * Math.sin(lat) * Math.sin(lat));
        Math.cos(lat);
        h = p / Math.cos(lat) - res;
        latRad.setValue(lat);
        lngRad.setValue(lng);
        altitude.setValue(h);
    }

    /**
     * Even-odd test: counts how many polygon edges cross the segment from (x, y) to the fixed
     * point (-1, -1), and an odd count means inside. That point must lie outside the polygon,
     * which containsPointNormalized arranges by shifting all coordinates to non-negative values.
     * The closing edge, from the last vertex to the first, is tested before the loop over
     * consecutive edges.
     */
    public static boolean containsPoint(ArrayList<SavablePoint> vertices, double x, double y) {
        int i = 0;
        int n = vertices.size() - 1;
        double x1 = vertices.get(n).x;
        double y1 = vertices.get(n).y;
        double x2 = vertices.get(0).x;
        double y2 = vertices.get(0).y;
        EndianDouble ix = new EndianDouble();
        EndianDouble iy = new EndianDouble();
        int call = GeoUtil.segmentIntersection(x, y, -1.0, -1.0, x1, y1, x2, y2, ix, iy);
        int count = 0;
        double xx = 0.0;
        double yy = 0.0;
        // xx and yy remember the last crossing; the -100000 sentinel marks that the edge just
        // examined had none.
        if (call == 0) {
            xx = ix.getValue();
            yy = iy.getValue();
            count++;
        } else {
            xx = -100000.0;
            yy = -100000.0;
        }
        for (i = 0; i < n; i++) {
            x1 = vertices.get(i).x;
            y1 = vertices.get(i).y;
            x2 = vertices.get(i + 1).x;
            y2 = vertices.get(i + 1).y;
            call = GeoUtil.segmentIntersection(x, y, -1.0, -1.0, x1, y1, x2, y2, ix, iy);
            if (call == 0) {
                count++;
                // When the ray passes exactly through the vertex shared with the edge examined
                // just before, both edges report the same point, and the decrement makes it count
                // once.
                if (xx != -100000.0 && yy != -100000.0 && xx == ix.getValue() && yy == iy.getValue()) count--;
                xx = ix.getValue();
                yy = iy.getValue();
            } else {
                xx = -100000.0;
                yy = -100000.0;
            }
        }

        return (count % 2) != 0.0;
    }

    /**
     * Copies the polygon into new points, then shifts the copy and the query point by the
     * magnitude of the smallest coordinate among 0, the vertices and the query. Everything then
     * becomes non-negative and (-1, -1) falls outside before containsPoint is called; the caller's
     * list is left unchanged. Example: a vertex minimum x of -5 and a query x of -7 give an offset
     * of 7, moving the query to 0 and that vertex to 2.
     */
    public static boolean containsPointNormalized(ArrayList<SavablePoint> polygon, double x, double y) {
        double offsetX = 0.0;
        double offsetY = 0.0;

        ArrayList<SavablePoint> shiftedPolygon = new ArrayList<SavablePoint>(polygon.size());
        int total = polygon.size();
        for (int i = 0; i < total; i++) {
            SavablePoint p = new SavablePoint(polygon.get(i).x, polygon.get(i).y);
            shiftedPolygon.add(p);
        }

        // Starting the minimum at 0 means input whose coordinates are all positive gets no shift.
        double minX = 0.0;
        double minY = 0.0;
        for (int i = 0; i < total; i++) {
            if (shiftedPolygon.get(i).x < minX) minX = shiftedPolygon.get(i).x;
            if (shiftedPolygon.get(i).y < minY) minY = shiftedPolygon.get(i).y;
        }
        if (x < minX) minX = x;
        if (y < minY) minY = y;

        offsetX = Math.abs(minX);
        offsetY = Math.abs(minY);

        for (int i = 0; i < total; i++) {
            shiftedPolygon.get(i).x = shiftedPolygon.get(i).x + offsetX;
            shiftedPolygon.get(i).y = shiftedPolygon.get(i).y + offsetY;
        }
        return containsPoint(shiftedPolygon, x + offsetX, y + offsetY);
    }

    /**
     * Computes an area-weighted centroid from per-edge strips. errorCode is 0 on success; it is 1,
     * with (0, 0) returned, when there are fewer than four entries or either area sum is below
     * 1e-10. Only pairs (i-1, i) up to vertexCount-1 are visited, with no edge from the last entry
     * back to the first, so a closed outline needs its first vertex repeated at the end; four
     * entries then fit a triangle plus that repeat.
     */
    public static SavablePoint centroid(SavablePoint vertices[], int vertexCount, EndianInt errorCode) {
        SavablePoint centroid = new SavablePoint();
        errorCode.setValue(0);
        if (vertexCount == 0) {
            centroid.x = 0.0;
            centroid.y = 0.0;
        } else {
            centroid.x = vertices[0].x;
            centroid.y = vertices[0].y;
        }
        if (vertexCount < 4) {
            errorCode.setValue(1);
            centroid.y = 0.0;
            centroid.x = 0.0;
            return centroid;
        }

        double rectAreaXSum = 0.0;
        double triAreaSum = 0.0;
        double rectAreaYSum = 0.0;
        double rectCxSum = 0.0;
        double rectCySum = 0.0;
        double triCxSum = 0.0;
        double triCySum = 0.0;
        // The strip between each edge and an axis splits into a rectangle and a right triangle.
        // For x, the rectangle has area y_prev*dx centred at x_prev + dx/2, and the triangle has
        // area dx*dy/2 centred at x_prev + 2dx/3; for y the roles of x and y swap. Example: the
        // ring (0,0),(2,0),(2,2),(0,2),(0,0) gives x area -4 with moment -4 and y area 4 with
        // moment 4, so the centroid is (1, 1).
        for (int i = 1; i < vertexCount; ++i) {
            double x1 = vertices[i].x - vertices[i - 1].x;
            double y1 = vertices[i].y - vertices[i - 1].y;
            double x2 = vertices[i - 1].y * x1;
            double y2 = vertices[i - 1].x * y1;
            double new_cx = ((x1 / 2.0) + vertices[i - 1].x) * x2;
            double new_cy = ((y1 / 2.0) + vertices[i - 1].y) * y2;
            double new_area = x1 * y1 / 2.0;
            double tri_cx = (vertices[i - 1].x + x1 * 2.0 / 3.0) * new_area;
            double tri_cy = (vertices[i - 1].y + y1 * 2.0 / 3.0) * new_area;
            rectAreaXSum += x2;
            rectCxSum += new_cx;
            rectCySum += new_cy;
            triCxSum += tri_cx;
            triCySum += tri_cy;
            rectAreaYSum += y2;
            triAreaSum += new_area;
        }

        double areaX = rectAreaXSum + triAreaSum;
        // areaX and areaY are signed areas measured against different axes, so for a closed ring
        // they have opposite signs (-4 and 4 above); each is divided only into its own moment sum,
        // so the centroid is unaffected.
        if (Math.abs(areaX) < 1e-10) {
            errorCode.setValue(1);
            centroid.y = 0.0;
            centroid.x = 0.0;
            return centroid;
        }
        centroid.x = (rectCxSum + triCxSum) / areaX;
        double areaY = rectAreaYSum + triAreaSum;
        if (Math.abs(areaY) < 1e-10) {
            errorCode.setValue(1);
            centroid.y = 0.0;
            centroid.x = 0.0;
            return centroid;
        }
        centroid.y = (rectCySum + triCySum) / areaY;
        Math.abs(areaX);
        return centroid;
    }

    /**
     * Distance from (px, py) to the line through the two end points, found via the foot of the
     * perpendicular (x0, y0). A line within 1e-4 of vertical or horizontal uses the foot directly;
     * otherwise the foot follows from the slope m. Example: line (0,0)-(2,2) and point (0,2) give
     * m = 1, foot (1,1) and distance about 1.414; segment (0,0)-(10,0) and point (15,3) give foot
     * (15,0) and -3.
     */
    public static double perpendicularDistance(double x1, double y1, double x2, double y2, double px, double py) {
        double x0 = 0.0;
        double y0 = 0.0;
        double m = 0.0;

        if (nearlyEqual(x1, x2)) {
            x0 = x1;
            y0 = py;
        } else {
            if (nearlyEqual(y1, y2)) {
                y0 = y1;
                x0 = px;
            } else {
                m = (y2 - y1) / (x2 - x1);
                x0 = (Math.pow(m, 2.0) * x1 - m * y1 + m * py + px) / (Math.pow(m, 2.0) + 1.0);
                y0 = ((Math.pow(m, 2.0) * x1 - m * y1 + m * py + px) * m) / (Math.pow(m, 2.0) + 1.0) - m * x1 + y1;
            }
        }
        double distance = Math.sqrt(Math.pow(px - x0, 2.0) + Math.pow(py - y0, 2.0));
        double d;
        double t;
        d = (x0 - x1);
        t = (y0 - y1);
        // A foot within 1e-4 of either end point on both axes gives 0, however far the point
        // itself lies from the line.
        if (Math.abs(d) < 0.0001 && Math.abs(t) < 0.0001) {
            distance = 0.0;
        } else {
            d = (x0 - x2);
            t = (y0 - y2);
            if (Math.abs(d) < 0.0001 && Math.abs(t) < 0.0001) {
                distance = 0.0;
            } else {
                // negative distance marks a foot point outside the segment
                if ((x0 - x1) * (x0 - x2) > 0.0 || (y0 - y1) * (y0 - y2) > 0.0) {
                    // A zero distance outside the segment becomes -1e-7, so the outside marker
                    // survives a sign test.
                    if (distance == 0.0) {
                        distance = -0.0000001;
                    } else {
                        distance = distance * -1.0;
                    }
                }
            }
        }

        return distance;
    }

    /**
     * Intersects segment A (ax1, ay1)-(ax2, ay2) with segment B. Returns -1 when the bounding
     * boxes do not overlap or the lines are near parallel, leaving cx and cy unwritten. Otherwise
     * it writes the line intersection and returns 0 if the point lies on both segments, -3 if only
     * on A, -4 if only on B, and -2 if on neither. Example: A (0,0)-(2,2) and B (0,2)-(2,0) give
     * den -8 and the point (1, 1), returning 0.
     */
    public static int segmentIntersection(double ax1, double ay1, double ax2, double ay2,
                                          double bx1, double by1, double bx2, double by2, EndianDouble cx, EndianDouble cy) {
        // orderedPoint returns (min, max) in (x, y), so Left/Top hold the minima and Right/Bottom
        // the maxima on each axis.
        SavablePoint segARange = orderedPoint(ax1, ax2);
        double segALeft = segARange.getX();
        double segARight = segARange.getY();
        segARange = orderedPoint(ay1, ay2);
        double segATop = segARange.getX();
        double segABottom = segARange.getY();
        segARange = orderedPoint(bx1, bx2);
        double segBLeft = segARange.getX();
        double segBRight = segARange.getY();
        segARange = orderedPoint(by1, by2);
        double segBTop = segARange.getX();
        double segBBottom = segARange.getY();
        double den = 0.0;
        double x = 0.0;
        double y = 0.0;
        boolean segAError = false;
        boolean segBError = false;

        if (segALeft > segBRight || segBLeft > segARight || segATop > segBBottom || segBTop > segABottom) {
            return -1;
        }

        double dyA = ay2 - ay1;
        double dxB = bx2 - bx1;
        double dyB = by2 - by1;
        double dxA = ax2 - ax1;
        double crossA = dyA * dxB;
        double crossB = dyB * dxA;
        den = crossB - crossA;
        // den is the cross product of the two direction vectors, so it also scales with their
        // lengths: perpendicular segments of length 0.03 give 0.0009 and return -1.
        if (Math.abs(den) < 0.001) {
            return -1;
        }
        x = -(crossA * ax1 - crossB * bx1 + (by1 - ay1) * dxA * dxB) / den;
        y = (crossB * ay1 - crossA * by1 + (bx1 - ax1) * dyA * dyB) / den;

        // snap the intersection onto an end point when it lies within rounding distance
        double dist = Math.sqrt(Math.pow(x - ax1, 2.0) + Math.pow(y - ay1, 2.0));
        // Rounding to 4 decimals puts the snap cut-off near 0.00015: 0.00014 rounds to 0.0001 and
        // snaps, while 0.00016 rounds to 0.0002 and does not. The checks run in order, so a point
        // near both an A end point and a B end point ends on the B one.
        if (GeoUtil.roundTo(dist, 4, 1) <= 0.0001) {
            x = ax1;
            y = ay1;
        }

        dist = Math.sqrt(Math.pow(x - ax2, 2.0) + Math.pow(y - ay2, 2.0));
        if (GeoUtil.roundTo(dist, 4, 1) <= 0.0001) {
            x = ax2;
            y = ay2;
        }

        dist = Math.sqrt(Math.pow(x - bx1, 2.0) + Math.pow(y - by1, 2.0));
        if (GeoUtil.roundTo(dist, 4, 1) <= 0.0001) {
            x = bx1;
            y = by1;
        }

        dist = Math.sqrt(Math.pow(x - bx2, 2.0) + Math.pow(y - by2, 2.0));
        if (GeoUtil.roundTo(dist, 4, 1) <= 0.0001) {
            x = bx2;
            y = by2;
        }
        cx.setValue(x);
        cy.setValue(y);
        // A positive product (x - ax1)(x - ax2) means x lies outside A's range on that axis. The
        // 1e-4 tolerance applies to the product, so on an axis where the segment has no extent the
        // point may stray by 0.01, but with an extent of 1 only by about 1e-4.
        if ((x - ax1) * (x - ax2) > 0.0001 || (y - ay1) * (y - ay2) > 0.0001) {
            segAError = true;
        }
        if ((x - bx1) * (x - bx2) > 0.0001 || (y - by1) * (y - by2) > 0.0001) {
            segBError = true;
        }

        if (!segAError && !segBError) {
            return 0;
        } else if (segAError && segBError) {
            return -2;
        } else if (!segAError) {
            return -3;
        }
        return -4;
    }

    /**
     * Returns the two values as (min, max) in x and y: orderedPoint(5, 2) gives (2, 5).
     */
    public static SavablePoint orderedPoint(double lowValue, double highValue) {
        SavablePoint orderedValues = new SavablePoint(lowValue, highValue);
        if (lowValue > highValue) {
            orderedValues.x = highValue;
            orderedValues.y = lowValue;
        }
        return orderedValues;
    }

    /**
     * Parses "[-]D-M-S,[-]D-M-S[,distance]" into a DataRecord. A leading minus sets tag or
     * alignment to -1 and is removed before the split on '-', so the parts stay unsigned. Example:
     * "-35-40-12.5,139-45-30.25,120.0" gives tag -1, left 35, top 40, scaleX 12.5, alignment 1,
     * startX 139, startY 45, offsetX 30.25 and offsetY 120.0. Fields are set only when their part
     * is present, and malformed numbers throw NumberFormatException.
     */
    public static DataRecord parsePair(String def, String comment) {
        if (comment == null || comment.compareTo("") == 0) {
            DataRecord pointPair = new DataRecord();
            String[] s1 = def.split("\\,");
            if (s1.length >= 2) {
                pointPair.tag = 1;
                if (s1[0].indexOf("-") == 0) {
                    pointPair.tag = -1;
                    s1[0] = s1[0].substring(1);
                }
                String[] s2 = (s1[0]).split("\\-");
                if (s2.length >= 3) {
                    pointPair.left = Short.parseShort(s2[0]);
                    pointPair.top = Short.parseShort(s2[1]);
                    pointPair.scaleX = Double.parseDouble(s2[2]);
                }

                pointPair.alignment = 1;
                if (s1[1].indexOf("-") == 0) {
                    pointPair.alignment = -1;
                    s1[1] = s1[1].substring(1);
                }
                s2 = (s1[1]).split("\\-");
                if (s2.length >= 3) {
                    pointPair.startX = Short.parseShort(s2[0]);
                    pointPair.startY = Short.parseShort(s2[1]);
                    pointPair.offsetX = Double.parseDouble(s2[2]);
                }
            }

            if (s1.length >= 3) {
                pointPair.offsetY = Double.parseDouble(s1[2]);
            }
            return pointPair;
        } else {
            // A non-empty comment is joined after a comma and the result is parsed with no
            // comment, so the comment supplies the next comma field, such as the distance.
            return parsePair(def + "," + comment, null);
        }
    }

    /**
     * Formats an angle, normalized into [0, 360), as zero-padded DDD-MM-SS, with seconds rounded
     * to whole numbers by decomposeAngle rounding 2; -30.5 gives "329-30-00".
     */
    public static String formatDms(double angle, int res) {
        EndianInt deg = new EndianInt();
        EndianInt min = new EndianInt();
        EndianDouble sec = new EndianDouble();

        decomposeAngle(angle, deg, min, sec, 2);

        return String.format("%03d-%02d-%02d", deg.getValue(), min.getValue(), (int) sec.getValue());
    }

    /**
     * Writes a DataRecord back in parsePair's text form: format 0 gives only the first D-M-S
     * value, 1 only the second, and any other value both plus the distance. Seconds are rounded to
     * 8 decimals and the distance to 3, and the minus sign comes from tag or alignment. Example:
     * the record parsed from "-35-40-12.5,139-45-30.25,120.0" prints as
     * "-35-40-12.50000000,139-45-30.25000000,120.000".
     */
    public static String formatPair(DataRecord pairInfo, int format) {
        double x = 0.0;
        double y = 0.0;
        double l = 0.0;

        String resultStr = "";
        x = GeoUtil.roundTo(pairInfo.scaleX, 8, 1);
        y = GeoUtil.roundTo(pairInfo.offsetX, 8, 1);
        l = GeoUtil.roundTo(pairInfo.offsetY, 3, 1);

        if (format == 0) {
            resultStr = String.format("%s%d-%d-%.8f", pairInfo.tag < 0 ? "-" : "", pairInfo.left, pairInfo.top, x);
        } else if (format == 1) {
            resultStr = String.format("%s%d-%d-%.8f", pairInfo.alignment < 0 ? "-" : "", pairInfo.startX, pairInfo.startY, y);
        } else {
            resultStr = String.format("%s%d-%d-%.8f,%s%d-%d-%.8f,%.3f", pairInfo.tag < 0 ? "-" : "", pairInfo.left, pairInfo.top,
                    x, pairInfo.alignment < 0 ? "-" : "", pairInfo.startX, pairInfo.startY, y, l);
        }
        return resultStr;
    }

    /**
     * Same computation as destinationPoint, but the result goes into the two holders instead of a
     * new point.
     */
    public static void destinationInto(double exist_x, double exist_y, double dist, double brng,
                                       EndianDouble newX, EndianDouble newY) {
        brng = PI * brng / 180.0;
        newX.setValue(exist_x + dist * Math.cos(brng));
        newY.setValue(exist_y + dist * Math.sin(brng));
    }

    /**
     * Fills a DataRecord in parsePair's field layout from latitude and longitude in decimal
     * degrees. Each goes to radians and then through splitSexagesimal, giving a sign byte and
     * unsigned degrees, minutes and seconds. Latitude lands in tag/left/top/scaleX and longitude
     * in alignment/startX/startY/offsetX; the distance goes to offsetY, and offsetZ is set to 0.
     */
    public static void pairFromCoordinates(double lat, double lng, double distance, DataRecord pairInfo) {
        ShortHolder lngDeg = new ShortHolder();
        ShortHolder lngMin = new ShortHolder();
        EndianDouble lngSec = new EndianDouble();
        ByteHolder lngSign = new ByteHolder();
        ShortHolder latDeg = new ShortHolder();
        ShortHolder latMin = new ShortHolder();
        EndianDouble latSec = new EndianDouble();
        ByteHolder latSign = new ByteHolder();

        GeoUtil.splitSexagesimal(GeoUtil.degreesToRadians(lat), latDeg, latMin, latSec, latSign);
        GeoUtil.splitSexagesimal(GeoUtil.degreesToRadians(lng), lngDeg, lngMin, lngSec, lngSign);

        pairInfo.tag = latSign.getValue();
        pairInfo.left = latDeg.getValue();
        pairInfo.top = latMin.getValue();
        pairInfo.scaleX = latSec.getValue();
        pairInfo.alignment = lngSign.getValue();
        pairInfo.startX = lngDeg.getValue();
        pairInfo.startY = lngMin.getValue();
        pairInfo.offsetX = lngSec.getValue();
        pairInfo.offsetZ = 0.0;
        pairInfo.offsetY = distance;
    }
}
