package norririo.maruta.geodesy.calc;

import java.util.ArrayList;
import norririo.maruta.camera.model.ByteHolder;
import norririo.maruta.camera.model.DataRecord;
import norririo.maruta.camera.model.EndianDouble;
import norririo.maruta.camera.model.EndianInt;
import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.camera.model.ShortHolder;

public class GeoMath {
    public static final double PI = Math.PI;
    /**
     * Semi-major axis and flattening for ellipsoid type 1. Types 1 and 3 share the same axis and
     * differ only slightly in flattening.
     */
    static final double ELLIPSOID1_RADIUS = 6378137.0;
    static final double ELLIPSOID1_FLATTENING = 0.0033528106647478;
    static final double ELLIPSOID2_RADIUS = 6377397.155;
    static final double ELLIPSOID2_FLATTENING = 0.00334277318;
    static final double ELLIPSOID3_RADIUS = 6378137.0;
    static final double ELLIPSOID3_FLATTENING = 0.0033528106811823;
    /**
     * Selectors for the switch in geodeticToCartesian and cartesianToGeodetic. Any other value
     * makes those methods return without writing their outputs.
     */
    public static final int ELLIPSOID_TYPE_1 = 1;
    public static final int ELLIPSOID_TYPE_2 = 2;
    public static final int ELLIPSOID_TYPE_3 = 3;


    /**
     * Brings an angle in degrees into [0, 360) by repeated steps of 360, so the loop count grows
     * with the magnitude. For example, 725 becomes 5, -30 becomes 330 and -360 becomes 0. NaN
     * fails both comparisons and is returned unchanged.
     */
    public static double normalizeAngle(double d) {
        if (d > 0.0d) {
            while (d >= 360.0d) {
                d -= 360.0d;
            }
        } else if (d < 0.0d) {
            while (d < 0.0d) {
                d += 360.0d;
            }
        }
        return d;
    }

    /**
     * Finds the foot (x, y) of the perpendicular from (x0, y0) to the infinite line through the
     * two endpoints, then measures the distance to that foot. Returns 0 when the foot falls on
     * either endpoint, the positive distance when it falls between them, and the negated distance
     * when it lies beyond them. If the point sits on the line outside the segment, it returns
     * -1e-7 so the result stays negative.
     */
    public static double distanceToSegment(double x1, double y1, double x2, double y2, double x0, double y0) {
        double x, y, pj;
        // Near-vertical and near-horizontal lines are handled directly, which keeps the slope k
        // finite in the general branch.
        if (Math.abs(x1 - x2) < 0.0001d) {
            x = x1;
            y = y0;
        } else if (Math.abs(y1 - y2) < 0.0001d) {
            x = x0;
            y = y1;
        } else {
            double k = (y2 - y1) / (x2 - x1);
            x = ((Math.pow(k, 2.0d) * x1) - (k * y1) + (k * y0) + x0) / (Math.pow(k, 2.0d) + 1.0d);
            y = ((k * (((Math.pow(k, 2.0d) * x1) - (k * y1)) + (k * y0) + x0)) / (Math.pow(k, 2.0d) + 1.0d)) - (k * x1) + y1;
        }
        double d = Math.sqrt(Math.pow(x0 - x, 2.0d) + Math.pow(y0 - y, 2.0d));
        if (Math.abs(x - x1) < 0.0001d && Math.abs(y - y1) < 0.0001d) {
            pj = 0.0d;
        } else if (Math.abs(x - x2) >= 0.0001d || Math.abs(y - y2) >= 0.0001d) {
            // The foot lies inside the segment when it is between the endpoints on both axes,
            // which makes both products ≤ 0. For example, segment (0,0)-(10,0) and point (15,3)
            // give foot (15,0), product 75, so the result is -3.
            if ((x - x1) * (x - x2) <= 0.0d && (y - y1) * (y - y2) <= 0.0d) {
                pj = d;
            } else if (d == 0.0d) {
                pj = -1.0E-7d;
            } else {
                pj = d * (-1.0d);
            }
        } else {
            pj = 0.0d;
        }
        return pj;
    }

    /**
     * Scales by 10^i, adds a bias chosen by mode i2, floors the magnitude, scales back and
     * restores the sign, so all modes act symmetrically about zero. Mode 1 rounds half away from
     * zero, mode 2 rounds up once the dropped fraction reaches about 0.1, and mode 3 truncates
     * with a 1e-6 tolerance. For example, roundTo(-2.345, 2, 1): 234.5 + 0.500001 floors to 235,
     * giving -2.35. roundTo(3.05, 0, 2) gives 3, while roundTo(3.1, 0, 2) gives 4.
     */
    public static double roundTo(double d, int i, int i2) {
        double abs;
        int i3 = i2;
        // Any mode outside 1..3 falls back to mode 1.
        if (i2 < 1 || i2 > 3) {
            i3 = 1;
        }
        double d2 = d * Math.pow(10.0d, (double) i);
        double d3 = d2 < 0.0d ? -1.0d : 1.0d;
        if (i3 == 1) {
            abs = Math.abs(d2) + 0.500001d;
        } else if (i3 == 2) {
            abs = Math.abs(d2) + 0.900001d;
        } else {
            abs = Math.abs(d2) + 1.0E-6d;
        }
        return (Math.floor(abs) / Math.pow(10.0d, (double) i)) * d3;
    }

    /**
     * Shoelace area of the polygon given by the points in order, with no repeated closing point
     * needed. The result is |Σ yᵢ·(xᵢ₋₁ - xᵢ₊₁)| / 2, computed with split coordinates to limit
     * floating-point loss. For example, the square (0,0),(10,0),(10,10),(0,10) gives (0 + 0 + 100
     * + 100)/2 = 100. An empty list makes get(size - 1) throw.
     */
    public static double polygonArea(ArrayList<SavablePoint> arrayList) {
        int size = arrayList.size();
        // Padded copy with size + 2 entries, so that index i, i+1 and i+2 give the previous,
        // current and next vertex for every i in 0..size-1.
        ArrayList arrayList2 = new ArrayList(size);
        for (int i3 = 0; i3 < size + 2; i3++) {
            arrayList2.add(new SavablePoint());
        }
        double[] dArr = new double[3];
        double[] dArr2 = new double[3];
        double[] dArr3 = new double[3];
        double[] dArr4 = new double[3];
        double[] dArr5 = new double[3];
        double[] dArr6 = new double[3];
        for (int i5 = 0; i5 < size; i5++) {
            ((SavablePoint) arrayList2.get(i5 + 1)).x = arrayList.get(i5).x;
            ((SavablePoint) arrayList2.get(i5 + 1)).y = arrayList.get(i5).y;
        }
        // wrap around: the last point before the first and the first after the last
        ((SavablePoint) arrayList2.get(0)).x = arrayList.get(size - 1).x;
        ((SavablePoint) arrayList2.get(0)).y = arrayList.get(size - 1).y;
        ((SavablePoint) arrayList2.get(size + 1)).x = arrayList.get(0).x;
        ((SavablePoint) arrayList2.get(size + 1)).y = arrayList.get(0).y;
        double pow = Math.pow(10.0d, 3);
        double pow2 = Math.pow(10.0d, 6);
        double pow3 = Math.pow(10.0d, 7);
        double pow4 = Math.pow(10.0d, 0);
        int i6 = 0;
        double d9 = 0.0d;
        double d10 = 0.0d;
        double d11 = 0.0d;
        double d12 = 0.0d;
        // each coordinate is split into a multiple of 1000 and a remainder to keep the products precise
        while (i6 < size) {
            dArr[0] = ((SavablePoint) arrayList2.get(i6)).x;
            // The thousands part is truncated toward zero and the remainder keeps the value's
            // sign. For example, 123456.789 splits into 123000 and 456.789, and -1500.5 into -1000
            // and -500.5.
            dArr3[0] = signum(dArr[0]) * Math.floor(Math.abs(dArr[0]) / pow) * pow;
            dArr5[0] = dArr[0] - dArr3[0];
            dArr2[0] = ((SavablePoint) arrayList2.get(i6)).y;
            dArr4[0] = signum(dArr2[0]) * Math.floor(Math.abs(dArr2[0]) / pow) * pow;
            dArr6[0] = dArr2[0] - dArr4[0];
            dArr[2] = ((SavablePoint) arrayList2.get(i6 + 2)).x;
            dArr3[2] = signum(dArr[2]) * Math.floor(Math.abs(dArr[2]) / pow) * pow;
            dArr5[2] = dArr[2] - dArr3[2];
            dArr2[2] = ((SavablePoint) arrayList2.get(i6 + 2)).y;
            dArr4[2] = signum(dArr2[2]) * Math.floor(Math.abs(dArr2[2]) / pow) * pow;
            dArr6[2] = dArr2[2] - dArr4[2];
            double d13 = dArr3[0] - dArr3[2];
            double d14 = dArr5[0] - dArr5[2];
            double d15 = dArr4[0] - dArr4[2];
            double d16 = dArr6[0] - dArr6[2];
            i6++;
            dArr[1] = ((SavablePoint) arrayList2.get(i6)).x;
            dArr3[1] = signum(dArr[1]) * Math.floor(Math.abs(dArr[1]) / pow) * pow;
            dArr5[1] = dArr[1] - dArr3[1];
            dArr2[1] = ((SavablePoint) arrayList2.get(i6)).y;
            dArr4[1] = signum(dArr2[1]) * Math.floor(Math.abs(dArr2[1]) / pow) * pow;
            dArr6[1] = dArr2[1] - dArr4[1];
            // With Δx = previous.x - next.x split into a thousands part d13 and a remainder d14,
            // the product current.y·Δx expands into d19 + d20 + d23 + d24. The same expansion of
            // current.x·Δy is held in d21, d22, d25 and d26.
            double d19 = dArr4[1] * d13;
            double d20 = d13 * dArr6[1];
            double d21 = dArr3[1] * d15;
            double d22 = d15 * dArr5[1];
            double d23 = dArr4[1] * d14;
            double d24 = d14 * dArr6[1];
            double d25 = dArr3[1] * d16;
            double d26 = d16 * dArr5[1];
            double signum = signum(d24) * Math.floor(Math.abs(d24));
            double signum2 = signum(d26) * Math.floor(Math.abs(d26));
            double d28 = d19 + d20 + d23;
            double d29 = d21 + d22 + d25;
            double d6;
            if (signum(d24) * signum(d28) >= 0.0d) {
                d6 = d24 - signum;
            } else {
                signum(d28 + signum);
                d6 = Math.abs(signum) + 1.0d - Math.abs(d24);
            }
            Math.abs(d6);
            double d30;
            if (signum(d26) * signum(d29) >= 0.0d) {
                d30 = d26 - signum2;
            } else {
                signum(d29 + signum2);
                d30 = Math.abs(signum2) + 1.0d - Math.abs(d26);
            }
            Math.abs(d30);
            // d9 collects the remainder-by-remainder products and d11 the products that involve a
            // thousands part. Their sum over all vertices is the shoelace sum that the method
            // returns.
            d9 += d24;
            d10 += d26;
            d11 += d28;
            d12 += d29;
            double d31 = dArr[2] - dArr[1];
            double d32 = dArr2[2] - dArr2[1];
            double angle = polarAngle(d31, d32) * 180.0d / PI;
            double polarAngle = angle - Math.floor(angle / 360.0d) * 360.0d;
            double floor = Math.floor(polarAngle);
            double d33 = (polarAngle - floor) * 60.0d;
            double floor2 = Math.floor(d33);
            if (Math.floor((d33 - floor2) * 60.0d * pow4 + 0.5000001d) / pow4 >= 60.0d) {
                floor2 += 1.0d;
            }
            if (floor2 >= 60.0d) {
                floor += 1.0d;
            }
            Math.sqrt(Math.pow(d31, 2.0d) + Math.pow(d32, 2.0d));
        }
        // The integer part of d9 is moved into d38 and its fraction, in [0, 1), is kept in d40.
        double floor5 = Math.floor(d9);
        double floor6 = Math.floor(d10);
        double d38 = d11 + floor5;
        double d39 = d12 + floor6;
        double d40 = d9 - floor5;
        double d41 = d10 - floor6;
        double signum6 = signum(d38);
        // When the two parts have different signs, one unit moves between them. d38 + d40 stays
        // unchanged, so the returned area is not affected.
        if (signum6 != signum(d40)) {
            d40 += signum6;
            d38 = signum6 * (Math.abs(d38) - 1.0d);
        }
        if (signum(d39) != signum(d41)) {
            Math.abs(d39);
        }
        return Math.abs((d38 + d40) / 2.0d);
    }

    /**
     * Sums seconds and minutes into |degree|, converts to radians, and takes the sign only from
     * direction, because the sign of degree is dropped by Math.abs. A direction of 0 counts as +1.
     * For example, (35, 30, 0.0, -1) gives -35.5° ≈ -0.6196 rad.
     */
    public static double dmsToRadians(short degree, int minute, double second, short direction) {
        return ((second / 60.0d + minute) / 60.0d + Math.abs(degree)) * PI / 180.0d * (direction == 0 ? (short) 1 : direction);
    }

    /**
     * Returns 0 when the intersection lies on both segments, -1 when there is none (or the lines are parallel),
     * -2 when it lies on neither, -3 when only on the first and -4 when only on the second segment.
     */
    public static int segmentIntersection(double p1x, double p1y, double p2x, double p2y, double p3x,
                                          double p3y, double p4x, double p4y, EndianDouble xi, EndianDouble yi) {

        // orderedPoint packs each coordinate pair as (smaller, larger), which gives the
        // bounding-box ranges of both segments.
        SavablePoint r1 = orderedPoint(p1x, p2x);
        double rx1s = r1.getX();
        double ry1s = r1.getY();
        r1 = orderedPoint(p1y, p2y);
        double rx1l = r1.getX();
        double ry1l = r1.getY();
        r1 = orderedPoint(p3x, p4x);
        double rx2s = r1.getX();
        double ry2s = r1.getY();
        r1 = orderedPoint(p3y, p4y);
        double rx2l = r1.getX();
        double ry2l = r1.getY();
        // Boxes that do not overlap return -1 at once, so -2, -3 and -4 only occur when the boxes
        // overlap.
        if (rx1s > ry2s || rx2s > ry1s || rx1l > ry2l || rx2l > ry1l) {
            return -1;
        }
        double dy12 = p2y - p1y;
        double dx34 = p4x - p3x;
        double dy34 = p4y - p3y;
        double dx12 = p2x - p1x;
        double cross1 = dy12 * dx34;
        double cross2 = dy34 * dx12;
        // deno is the cross product of the two direction vectors. Below the absolute threshold
        // 1e-3, the lines count as parallel, so this test depends on the coordinate scale as well
        // as the angle.
        double deno = cross2 - cross1;
        if (Math.abs(deno) < 1.0E-3d) {
            return -1;
        }
        // Intersection of the two infinite lines. For example, (0,0)-(2,2) against (0,2)-(2,0)
        // gives deno = -8 and u = v = 1, which lies on both segments, so the method returns 0.
        double u = -(cross1 * p1x - cross2 * p3x + (p3y - p1y) * dx12 * dx34) / deno;
        double v = (cross2 * p1y - cross1 * p3y + (p3x - p1x) * dy12 * dy34) / deno;
        // An intersection within 1e-4 of an endpoint is snapped to that endpoint exactly. The
        // checks run in order p1 to p4, so a later endpoint wins when several are that close.
        // isInsidePolygon relies on this snap to compare shared vertices with ==.
        if (roundTo(Math.sqrt(Math.pow(u - p1x, 2.0d) + Math.pow(v - p1y, 2.0d)), 4, 1) <= 1.0E-4d) {
            u = p1x;
            v = p1y;
        }
        if (roundTo(Math.sqrt(Math.pow(u - p2x, 2.0d) + Math.pow(v - p2y, 2.0d)), 4, 1) <= 1.0E-4d) {
            u = p2x;
            v = p2y;
        }
        if (roundTo(Math.sqrt(Math.pow(u - p3x, 2.0d) + Math.pow(v - p3y, 2.0d)), 4, 1) <= 1.0E-4d) {
            u = p3x;
            v = p3y;
        }
        if (roundTo(Math.sqrt(Math.pow(u - p4x, 2.0d) + Math.pow(v - p4y, 2.0d)), 4, 1) <= 1.0E-4d) {
            u = p4x;
            v = p4y;
        }
        // The outputs are written only once the parallel test has passed. On a -1 return, xi and
        // yi keep whatever they held before.
        xi.setValue(u);
        yi.setValue(v);
        // A product of the distances to both ends that is no more than 1e-4 means u (or v) lies
        // between the endpoints, with a small tolerance beyond them.
        boolean outside1 = (u - p1x) * (u - p2x) > 1.0E-4d || (v - p1y) * (v - p2y) > 1.0E-4d;
        boolean outside2 = (u - p3x) * (u - p4x) > 1.0E-4d || (v - p3y) * (v - p4y) > 1.0E-4d;
        if (!outside1 && !outside2) {
            return 0;
        }
        if (outside1 && outside2) {
            return -2;
        }
        if (!outside1) {
            return -3;
        }
        return -4;
    }

    /**
     * Formats with decimalToDms at seconds precision, so the seconds are rounded to whole numbers
     * and negative angles wrap into 0..360. For example, 12.5 gives "012-30-00" and -12.5 gives
     * "347-30-00".
     */
    public static String formatDms(double deg, int decimalPlace) {
        EndianInt d = new EndianInt();
        EndianInt m = new EndianInt();
        EndianDouble s = new EndianDouble();
        decimalToDms(deg, d, m, s, 2);
        return String.format("%03d-%02d-%02d", d.getValue(), m.getValue(), (int) s.getValue());
    }

    /**
     * Seconds are rounded to 8 decimals and offsetY to 3. Format 0 writes the first angle, format
     * 1 the second, and any other value writes both plus offsetY. For example, 35/30/12.5,
     * 139/45/0.25 and 10 give "35-30-12.50000000,139-45-0.25000000,10.000".
     */
    public static String formatCoordinate(DataRecord record, int format) {
        double round = GeoMath.roundTo(record.scaleX, 8, 1);
        double round2 = GeoMath.roundTo(record.offsetX, 8, 1);
        double round3 = GeoMath.roundTo(record.offsetY, 3, 1);
        if (format == 0) {
            return String.format("%d-%d-%.8f", Short.valueOf(record.left), Short.valueOf(record.top), Double.valueOf(round));
        } else if (format == 1) {
            return String.format("%d-%d-%.8f", Short.valueOf(record.startX), Short.valueOf(record.startY), Double.valueOf(round2));
        } else {
            return String.format("%d-%d-%.8f,%d-%d-%.8f,%.3f", Short.valueOf(record.left), Short.valueOf(record.top), Double.valueOf(round), Short.valueOf(record.startX), Short.valueOf(record.startY), Double.valueOf(round2), Double.valueOf(round3));
        }
    }

    /**
     * Moves dist along a direction beta given in degrees, counter-clockwise from the +x axis. For
     * example, (0,0) with dist 10 and beta 90 gives about (0,10).
     */
    public static SavablePoint offsetPoint(double x, double y, double dist, double beta) {
        SavablePoint point = new SavablePoint();
        double beta2 = beta * PI / 180.0d;
        point.x = x + Math.cos(beta2) * dist;
        point.y = y + dist * Math.sin(beta2);
        return point;
    }

    /**
     * Centroid of the first {@code count} points; {@code status} becomes 1 when it cannot be computed.
     */
    public static SavablePoint polygonCentroid(SavablePoint[] points, int count, EndianInt status) {
        SavablePoint centroid = new SavablePoint();
        status.setValue(0);
        if (count == 0) {
            centroid.x = 0.0d;
            centroid.y = 0.0d;
        } else {
            centroid.x = points[0].x;
            centroid.y = points[0].y;
        }
        // The loop pairs only consecutive points and does not wrap, so the polygon must be passed
        // closed, with the last point repeating the first. A triangle therefore needs 4 points,
        // and fewer points give (0,0) with status 1.
        if (count < 4) {
            status.setValue(1);
            centroid.y = 0.0d;
            centroid.x = 0.0d;
            return centroid;
        }
        double areaX = 0.0d;
        double triangleArea = 0.0d;
        double areaY = 0.0d;
        double momentX = 0.0d;
        double momentY = 0.0d;
        double triangleMomentX = 0.0d;
        double triangleMomentY = 0.0d;
        // Each edge splits the area between it and the x axis into a rectangle (rectX) and a
        // triangle. It does the same against the y axis for rectY, and accumulates the areas and
        // their first moments.
        for (int i = 1; i < count; i++) {
            int prev = i - 1;
            double dx = points[i].x - points[prev].x;
            double dy = points[i].y - points[prev].y;
            double rectX = points[prev].y * dx;
            double rectY = points[prev].x * dy;
            double rectMomentX = (dx / 2.0d + points[prev].x) * rectX;
            double rectMomentY = (dy / 2.0d + points[prev].y) * rectY;
            double triangle = dx * dy / 2.0d;
            double triMomentX = (points[prev].x + dx * 2.0d / 3.0d) * triangle;
            double triMomentY = (points[prev].y + dy * 2.0d / 3.0d) * triangle;
            areaX += rectX;
            momentX += rectMomentX;
            momentY += rectMomentY;
            triangleMomentX += triMomentX;
            triangleMomentY += triMomentY;
            areaY += rectY;
            triangleArea += triangle;
        }
        // totalX and totalY are the signed area measured against each axis, and they have opposite
        // signs. Dividing each moment by its own total cancels the sign. For example, the closed
        // unit square gives totalX = -1 and totalY = 1, and the centroid is (0.5, 0.5) with status
        // 0. A degenerate polygon with zero area returns (0,0) with status 1.
        double totalX = areaX + triangleArea;
        if (Math.abs(totalX) < 1e-10) {
            status.setValue(1);
            centroid.y = 0.0d;
            centroid.x = 0.0d;
            return centroid;
        }
        centroid.x = (momentX + triangleMomentX) / totalX;
        double totalY = areaY + triangleArea;
        if (Math.abs(totalY) < 1e-10) {
            status.setValue(1);
            centroid.y = 0.0d;
            centroid.x = 0.0d;
            return centroid;
        }
        centroid.y = (momentY + triangleMomentY) / totalY;
        Math.abs(totalX);
        return centroid;
    }

    /**
     * Reads "[-]d-m-s,[-]d-m-s[,value]" into the DataRecord layout. If second is non-empty, the
     * two strings are joined with a comma and parsed as one. For example,
     * "-35-30-12.5,139-45-0.25,10" gives tag -1, 35, 30, 12.5, alignment 1, 139, 45, 0.25 and
     * offsetY 10.
     */
    public static DataRecord parseCoordinate(String first, String second) {
        DataRecord record = new DataRecord();
        if (second != null && second.compareTo("") != 0) {
            return parseCoordinate(first + "," + second, null);
        }
        String[] parts = first.split("\\,");
        if (parts.length >= 2) {
            record.tag = 1;
            // A leading minus is stored as the sign field and stripped, so that splitting on '-'
            // yields only the degree, minute and second fields.
            if (parts[0].indexOf("-") == 0) {
                record.tag = -1;
                parts[0] = parts[0].substring(1);
            }
            String[] firstDms = parts[0].split("\\-");
            // A part with fewer than three fields leaves those record fields at their defaults.
            // Non-numeric fields make the parse calls throw NumberFormatException.
            if (firstDms.length >= 3) {
                record.left = Short.parseShort(firstDms[0]);
                record.top = Short.parseShort(firstDms[1]);
                record.scaleX = Double.parseDouble(firstDms[2]);
            }
            record.alignment = 1;
            if (parts[1].indexOf("-") == 0) {
                record.alignment = -1;
                parts[1] = parts[1].substring(1);
            }
            String[] secondDms = parts[1].split("\\-");
            if (secondDms.length >= 3) {
                record.startX = Short.parseShort(secondDms[0]);
                record.startY = Short.parseShort(secondDms[1]);
                record.offsetX = Double.parseDouble(secondDms[2]);
            }
        }
        if (parts.length >= 3) {
            record.offsetY = Double.parseDouble(parts[2]);
        }
        return record;
    }

    /**
     * Same polar offset as offsetPoint, with the result written to holders instead of a new point.
     */
    public static void offsetCoordinates(double x, double y, double dist, double beta, EndianDouble x2, EndianDouble y2) {
        double beta2 = (PI * beta) / 180.0d;
        x2.setValue(x + (dist * Math.cos(beta2)));
        y2.setValue(y + (dist * Math.sin(beta2)));
    }

    /**
     * Latitude and longitude are in radians and go straight into sin and cos. N is the
     * prime-vertical radius of curvature and e2 = f(2 - f) is the squared eccentricity. For
     * example, latitude 0, longitude 0 and height 0 on type 1 give (6378137, 0, 0).
     */
    public static void geodeticToCartesian(double latitude, double longitude, double height, EndianDouble x, EndianDouble y, EndianDouble z, int ellipsoidType) {

        double A = ELLIPSOID1_RADIUS;
        double N, f;
        switch (ellipsoidType) {
        case ELLIPSOID_TYPE_1:
            f = ELLIPSOID1_FLATTENING;
            break;
        case ELLIPSOID_TYPE_2:
            A = ELLIPSOID2_RADIUS;
            f = ELLIPSOID2_FLATTENING;
            break;
        case ELLIPSOID_TYPE_3:
            f = ELLIPSOID3_FLATTENING;
            break;
        // An unknown ellipsoid type leaves x, y and z untouched.
        default:
            return;
        }

        double e2 = f * (2 - f);

        N = A / Math.sqrt(1.0D - (e2 * Math.sin(latitude) * Math.sin(latitude)));
        x.setValue((N + height) * Math.cos(latitude) * Math.cos(longitude));
        y.setValue((N + height) * Math.cos(latitude) * Math.sin(longitude));
        z.setValue((N * (1.0D - e2) + height) * Math.sin(latitude));
    }

    /**
     * first and second are in degrees. Each is converted to radians and then split by toSignedDms
     * into sign, degrees, minutes and seconds, filling the same fields that parseCoordinate reads.
     * The round trip through radians can leave seconds slightly off a whole value, which
     * formatCoordinate's 8-decimal rounding absorbs.
     */
    public static void fillDataRecord(double first, double second, double value, DataRecord record) {
        ShortHolder firstDegrees = new ShortHolder();
        ShortHolder firstMinutes = new ShortHolder();
        EndianDouble firstSeconds = new EndianDouble();
        ByteHolder firstSign = new ByteHolder();
        ShortHolder secondDegrees = new ShortHolder();
        ShortHolder secondMinutes = new ShortHolder();
        EndianDouble secondSeconds = new EndianDouble();
        ByteHolder secondSign = new ByteHolder();
        toSignedDms(toRadians(first), firstDegrees, firstMinutes, firstSeconds, firstSign);
        toSignedDms(toRadians(second), secondDegrees, secondMinutes, secondSeconds, secondSign);
        record.tag = firstSign.getValue();
        record.left = firstDegrees.getValue();
        record.top = firstMinutes.getValue();
        record.scaleX = firstSeconds.getValue();
        record.alignment = secondSign.getValue();
        record.startX = secondDegrees.getValue();
        record.startY = secondMinutes.getValue();
        record.offsetX = secondSeconds.getValue();
        // offsetZ is cleared and offsetY receives the third value.
        record.offsetZ = 0.0d;
        record.offsetY = value;
    }

    /**
     * Converts the magnitude and negates only the degrees, so minutes and seconds stay positive.
     * For example, -12.5 gives d = -12, m = 30, s = 0. When the degree part is 0, as for -0.5, d
     * cannot carry the sign.
     */
    public static void signedDecimalToDms(double deg, EndianInt d, EndianInt m, EndianDouble s, int decimalDigits) {
        int factor;
        if (deg < 0.0d) {
            deg = -deg;
            factor = -1;
        } else {
            factor = 1;
        }
        decimalToDms(deg, d, m, s, decimalDigits);
        if (factor == -1) {
            d.setValue(-d.getValue());
        }
    }

    /**
     * Works from |rad| in total seconds. The minutes pass through a short, so the magnitude must
     * stay under 32767 minutes (about 546°) or the count wraps. For example, -π/4 gives 45, 0, 0
     * with sign -1. Zero and positive angles get sign 1.
     */
    public static void toSignedDms(double rad, ShortHolder d, ShortHolder m, EndianDouble s, ByteHolder isNegative) {
        double angleSeconds = ((Math.abs(rad) * 3600.0d) * 180.0d) / PI;
        double angleMinutes = (short) (int) Math.floor(angleSeconds / 60.0d);
        angleSeconds -= angleMinutes * 60.0d;
        short deg = (short) (int) Math.floor(angleMinutes / 60.0d);
        short minutes = (short) (int) (angleMinutes - deg * 60.0d);
        if (rad < 0.0d) {
            isNegative.setValue((byte) -1);
        } else {
            isNegative.setValue((byte) 1);
        }
        d.setValue(deg);
        m.setValue(minutes);
        s.setValue(angleSeconds);
    }

    /**
     * Reads both end points and writes four results back into the same LineInfo. For example,
     * (0,0,0) to (3,4,12) gives length2D 5, length3D 13, bearing ≈ 53.13° and inclination ≈
     * 67.38°.
     */
    static void computeLineInfo(LineInfo lineInfo) {
        double startZ = lineInfo.startZ;
        double startX = lineInfo.startX;
        double startY = lineInfo.startY;
        double endZ = lineInfo.endZ;
        double endX = lineInfo.endX;
        double endY = lineInfo.endY;
        double distXY /*2D length*/ = Math.sqrt(Math.pow(endX - startX, 2.0d) + Math.pow(endY - startY, 2.0d));
        double Z = endZ - startZ;
        // Measures the angle of (horizontal length, height change). Because distXY ≥ 0, the angle
        // is in [0, 90] or [270, 360). Mapping the upper range to negative gives inclination in
        // (-90, 90], with a straight drop giving -90.
        double inclination = bearingBetween(0.0d, 0.0d, distXY, Z);
        if (inclination >= 270.0d) {
            inclination -= 360.0d;
        }
        double bearing = bearingBetween(startX, startY, endX, endY);
        double distanceXYZ = Math.sqrt(Math.pow(distXY, 2.0d) + Math.pow(Z, 2.0d));
        lineInfo.bearing = bearing;
        lineInfo.inclination = inclination;
        lineInfo.length3D = distanceXYZ;
        lineInfo.length2D = distXY;
    }

    /**
     * Absolute tolerance of 1e-4, independent of the magnitude of the values.
     */
    public static boolean isNearlyEqual(double a, double b) {
        return Math.abs(a - b) < 1.0E-4d;
    }

    /**
     * Counts crossings between the edges and the segment from the test point to (-1,-1). An odd
     * count means inside, which only holds when (-1,-1) lies outside the polygon. The list is read
     * as a ring closed from its last point back to its first, and an empty list makes get(-1)
     * throw.
     */
    public static boolean isInsidePolygon(ArrayList<SavablePoint> P, double Xt, double Yt) {
        int n = P.size() - 1;
        int cp = 0;
        double x1 = P.get(n).x;
        double y1 = P.get(n).y;
        double x2 = P.get(0).x;
        double y2 = P.get(0).y;
        EndianDouble xi = new EndianDouble();
        EndianDouble yi = new EndianDouble();
        // -100000 marks "previous edge not crossed", so a genuine crossing at exactly that
        // coordinate is treated as no crossing.
        double lastXintersection = -100000.0d;
        double lastYintersection = -100000.0d;
        // The closing edge from the last point to the first is tested first, and its crossing is
        // remembered for the final check.
        if (segmentIntersection(Xt, Yt, -1.0d, -1.0d, x1, y1, x2, y2, xi, yi) == 0) {
            cp = 1;
            lastXintersection = xi.getValue();
            lastYintersection = yi.getValue();
        }
        double closingXintersection = lastXintersection;
        double closingYintersection = lastYintersection;
        for (int i = 0; i < n; i++) {
            double x3 = P.get(i).x;
            double y3 = P.get(i).y;
            double x4 = P.get(i + 1).x;
            double y4 = P.get(i + 1).y;
            if (segmentIntersection(Xt, Yt, -1.0d, -1.0d, x3, y3, x4, y4, xi, yi) == 0) {
                cp++;
                // the same crossing point shared by two adjacent edges is counted once
                if (lastXintersection != -100000.0d && lastYintersection != -100000.0d
                        && lastXintersection == xi.getValue() && lastYintersection == yi.getValue()) {
                    cp--;
                }
                lastXintersection = xi.getValue();
                lastYintersection = yi.getValue();
            } else {
                lastXintersection = -100000.0d;
                lastYintersection = -100000.0d;
            }
        }
        // a crossing at the last vertex, shared with the closing edge, is counted once
        if (lastXintersection != -100000.0d && lastYintersection != -100000.0d
                && lastXintersection == closingXintersection && lastYintersection == closingYintersection) {
            cp--;
        }
        return cp % 2 != 0.0d;
    }

    /**
     * Works on copies, so the caller's points are not moved. The shift also takes the test point
     * into account, which places (-1,-1) outside the shifted polygon as isInsidePolygon requires.
     */
    public static boolean isInsidePolygonShifted(ArrayList<SavablePoint> P, double Xt, double Yt) {
        // 多角形を原点から第一象限の範囲に収まるように移動してからPnPolyを呼び出す
        ArrayList<SavablePoint> P2 = new ArrayList<SavablePoint>(P.size());
        for (int i = 0; i < P.size(); i++) {
            P2.add(new SavablePoint(P.get(i).x, P.get(i).y));
        }
        // The minima start at 0, so only negative coordinates cause a shift. For example, a
        // polygon reaching x = -50 with Xt = -60 is shifted by 60 on x.
        double xmin = 0;
        double ymin = 0;
        for (int i = 0; i < P.size(); i++) {
            if (P2.get(i).x < xmin) xmin = P2.get(i).x;
            if (P2.get(i).y < ymin) ymin = P2.get(i).y;
        }
        double amin = Xt < xmin ? Xt : xmin;
        double bmin = Yt < ymin ? Yt : ymin;
        double offsetx = Math.abs(amin);
        double offsety = Math.abs(bmin);

        for (int i = 0; i < P.size(); i++) {
            P2.get(i).x += offsetx;
            P2.get(i).y += offsety;
        }
        return isInsidePolygon(P2, Xt + offsetx, Yt + offsety);
    }

    public static double toRadians(double deg) {
        return (PI * deg) / 180.0d;
    }

    /**
     * Direction from start to end in degrees, counter-clockwise from +x, in [0, 360). Components
     * within 1e-4 snap to 0, so near-axis vectors give exactly 0, 90, 180 or 270, and a zero
     * vector gives 0. For example, (0,0) to (-1,-1) gives atan2 = -135, which becomes 225.
     */
    public static double bearingBetween(double startX, double startY, double endX, double endY) {
        double x1 = endX - startX;
        double y1 = endY - startY;
        if (Math.abs(x1) <= 1.0E-4d) {
            x1 = 0.0d;
        }
        if (Math.abs(y1) <= 1.0E-4d) {
            y1 = 0.0d;
        }
        if (x1 >= 0.0d && y1 == 0.0d) {
            return 0.0d;
        }
        if (x1 < 0.0d && y1 == 0.0d) {
            return 180.0d;
        }
        if (y1 >= 0.0d && x1 == 0.0d) {
            return 90.0d;
        }
        if (y1 < 0.0d && x1 == 0.0d) {
            return 270.0d;
        }
        double angle = (Math.atan2(y1, x1) * 180.0d) / PI;
        if (angle < 0.0d) {
            return angle + 360.0d;
        }
        return angle;
    }

    /**
     * Returns the pair as (smaller, larger) in x and y; equal inputs are kept in order.
     */
    public static SavablePoint orderedPoint(double first, double second) {
        SavablePoint point = new SavablePoint(first, second);
        if (first > second) {
            point.x = second;
            point.y = first;
        }
        return point;
    }

    /**
     * Inverse of geodeticToCartesian in one closed-form step without iteration. p is the distance
     * from the polar axis, t is a parametric latitude estimate, and n/b² is the second
     * eccentricity squared. Latitude and longitude come out in radians, with longitude in (-π, π].
     * An unknown type writes nothing. For example, (6378137, 0, 0) on type 1 gives latitude 0,
     * longitude 0 and height 0.
     */
    public static void cartesianToGeodetic(double X, double Y, double Z, EndianDouble latitude, EndianDouble longtude, EndianDouble height, int ellipsoidType) {

        double f, a, b;
        switch (ellipsoidType) {
        default:
            return;
        case ELLIPSOID_TYPE_1:
            f = ELLIPSOID1_FLATTENING;
            a = ELLIPSOID1_RADIUS;
            b = a * (1.0D - f);
            break;

        case ELLIPSOID_TYPE_2:
            a = ELLIPSOID2_RADIUS;
            f = ELLIPSOID2_FLATTENING;
            b = (1.0D - f) * a;
            break;
        case ELLIPSOID_TYPE_3:
            f = ELLIPSOID3_FLATTENING;
            a = ELLIPSOID3_RADIUS;
            b = a * (1.0D - f);
            break;
        }
        double p = Math.sqrt(X * X + Y * Y);
        double t = Math.atan(Z * a / (p * b));
        double n, m, B5;
        n = (a * a) - (b * b);
        m = n / (a * a);
        double e2 = m;
        B5 = Math.atan((Z + ((n / (b * b)) * b * Math.sin(t) * Math.sin(t) * Math.sin(t))) / (p - (e2 * a * Math.cos(t) * Math.cos(t) * Math.cos(t))));
        double radLat = B5;
        double radLon = Math.atan2(Y, X);
        double N = a / Math.sqrt(1.0D - e2 * Math.sin(radLat) * Math.sin(radLat));
        // Height is the distance along the normal beyond the prime-vertical radius N at the
        // computed latitude.
        double radHe = p / Math.cos(radLat) - N;
        latitude.setValue(radLat);
        longtude.setValue(radLon);
        height.setValue(radHe);
    }

    /**
     * Splits an angle in degrees into degrees, minutes and seconds.
     * decimalDigits 0 gives whole degrees, 1 whole minutes, 2 or more seconds with (decimalDigits - 2) decimals.
     */
    public static void decimalToDms(double deg, EndianInt d, EndianInt m, EndianDouble s, int decimalDigits) {
        // Normalizing first wraps negative input into 0..360; signedDecimalToDms keeps the sign
        // instead.
        deg = normalizeAngle(deg);
        int degrees;
        int minutes = 0;
        double seconds = 0.0d;
        if (decimalDigits == 0) {
            degrees = (int) roundTo(deg, 0, 1);
        } else {
            degrees = (int) Math.floor(deg);
            double degfract = (deg - degrees) * 60.0;
            if (decimalDigits == 1) {
                minutes = (int) roundTo(degfract, 0, 1);
            } else {
                minutes = (int) Math.floor(degfract);
                seconds = roundTo((degfract - minutes) * 60.0, decimalDigits - 2, 1);
            }
        }

        // Rounding can produce 60 seconds or 60 minutes, so each carries upward in turn. For
        // example, 10.99999 with decimalDigits 2 gives 10°59' and 59.964", which rounds to 60,
        // then carries to 60', and ends as 11°00'00". A carry to 360° wraps to 0.
        if( seconds >= 60.0) {
            seconds = seconds - 60.0;
            minutes ++;
        }

        if( minutes >= 60.0) {
            minutes = minutes - 60;
            degrees ++;
        }

        if( degrees >= 360.0) {
            degrees = degrees - 360;
        }
        s.setValue(seconds);
        m.setValue(minutes);
        d.setValue(degrees);
    }

    public static double toDegrees(double rad) {
        return (180.0d * rad) / PI;
    }

    /**
     * Angle of (x, y) in radians in [0, 2π), built from atan(y/x). A negative result is lifted by
     * 2π, and for x < 0, π is added and the sum wrapped. For example, (-1, 1): atan gives -π/4,
     * lifted to 7π/4, plus π is 11π/4, wrapped to 3π/4. The origin gives 0.
     */
    public static double polarAngle(double x, double y) {
        if (x == 0.0d && y > 0.0d) {
            return PI / 2.0d;
        }
        if (x == 0.0d && y < 0.0d) {
            return (PI * 3.0d) / 2.0d;
        }
        if (x == 0.0d && y == 0.0d) {
            return 0.0d;
        }
        if (x == 0.0d) {
            return PI / 2.0d;
        }
        double theta = Math.atan(y / x);
        if (theta < 0.0d) {
            theta += 2.0d * PI;
        }
        if (x < 0.0d) {
            double shifted = theta + PI;
            return shifted - Math.floor(shifted / 2.0d / PI) * 2.0d * PI;
        }
        if (x == 0.0d && y < 0.0d) {
            double shifted = theta + PI;
            return shifted - Math.floor(shifted / 2.0d / PI) * 2.0d * PI;
        }
        return y == 0.0d && x < 0.0d
                ? theta - Math.floor(theta / 2.0d / PI) * 2.0d * PI + PI : theta;
    }

    /**
     * Returns -1, 0 or 1. NaN fails both comparisons and gives 0.
     */
    public static double signum(double d) {
        if (d > 0.0d) {
            return 1.0d;
        }
        return d < 0.0d ? -1.0d : 0.0d;
    }
}
