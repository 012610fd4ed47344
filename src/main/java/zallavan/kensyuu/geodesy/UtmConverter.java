/*
 * Converts between latitude/longitude and UTM grid coordinates, and between decimal degrees and
 * degree/minute/second parts, returning results through holder objects. zoneNumber picks a zone
 * from longitude, applies the 32V and Svalbard exceptions, and signs it by hemisphere through
 * latitudeBand. latLonToUtm and utmToLatLon take that signed zone, where a negative value means
 * south with a 10,000,000 m false northing. latitudeBounds and zoneBounds give the degree
 * rectangle of a zone and band cell. Both projections read ellipsoid 23 of Ellipsoid.ELLIPSOIDS
 * and the scale 0.9996.
 */
package zallavan.kensyuu.geodesy;

import zallavan.kensyuu.data2.CharHolder;
import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.data2.ShortHolder;

public class UtmConverter {

    protected final double pi = 3.14159265;
    protected final double quarterPi = 0.7853981625;
    /**
     * Equals the truncated pi above divided by 180; latLonToUtm uses it for every degree-to-radian
     * step.
     */
    protected final double degToRad = 0.017453292500000002;
    /**
     * Approximately the reciprocal of degToRad; utmToLatLon writes the same value as a literal.
     */
    protected final double radToDeg = 57.29577957855229;

    /**
     * Degree rectangle of one zone cell. It is an inner class, so creating one needs a
     * UtmConverter instance.
     */
    public class ZoneBounds {
        double minLon;
        double maxLon;
        double minLat;
        double maxLat;
    }

    /**
     * Example: 10, 30, 36.0, -1 gives 36/60 = 0.6 minutes, 30.6/60 = 0.51 degrees, then 10.51,
     * negated to -10.51. Only a sign of exactly -1 negates; any other value gives a positive
     * result.
     */
    public static double dmsToDegrees(int degrees, int minutes, double seconds, short sign) {
        double minutes2 = seconds / 60.0;
        double minutes3 = minutes + minutes2;
        double degrees2 = minutes3 / 60.0;
        degrees2 = degrees + degrees2;
        if (sign == -1) {
            degrees2 = -degrees2;
        }
        return degrees2;
    }

    /**
     * Works on the absolute value in whole seconds, then peels off minutes and degrees. Example:
     * -10.51 gives 37836 seconds, 630 whole minutes, about 36 seconds left, 10 degrees, 30 minutes
     * and sign -1.
     */
    public static void degreesToDms(
            double degrees, IntHolder degreeHolder, IntHolder minuteHolder, NumberCodec secondHolder, ShortHolder signHolder) {
        double degrees2 = Math.abs(degrees);
        degrees2 = degrees2 * 3600.0;
        double minutes2 = degrees2 / 60.0;
        // Whole minutes, kept as a double so the remainder below stays fractional.
        minutes2 = (int) Math.floor(minutes2);
        double seconds2 = degrees2 - minutes2 * 60;
        double degrees3 = minutes2 / 60.0;
        degrees3 = (int) Math.floor(degrees3);
        double minutes3 = minutes2 - degrees3 * 60;
        // Zero counts as positive.
        int sign = degrees < 0 ? -1 : 1;
        signHolder.setValue((short)sign);
        degreeHolder.setValue((int)degrees3);
        minuteHolder.setValue((int)minutes3);
        secondHolder.setValue(seconds2);
    }


    char latitudeBand(double latitude){

        char zone = 'Z';
        if (72.0 <= (latitude) && (latitude) <= 83.9999)
            zone = 'X';
        else if (64.0 <= (latitude) && (latitude) < 72.0)
            zone = 'W';
        else if (56.0 <= (latitude) && (latitude) < 64.0)
            zone = 'V';
        else if (48.0 <= (latitude) && (latitude) < 56.0)
            zone = 'U';
        else if (40.0 <= (latitude) && (latitude) < 48.0)
            zone = 'T';
        else if (32.0 <= (latitude) && (latitude) < 40.0)
            zone = 'S';
        else if (24.0 <= (latitude) && (latitude) < 32.0)
            zone = 'R';
        else if (16.0 <= (latitude) && (latitude) < 24.0)
            zone = 'Q';
        else if (8.0 <= (latitude) && (latitude) < 16.0)
            zone = 'P';
        else if (0.0 <= (latitude) && (latitude) < 8.0)
            zone = 'N';
        else if (-8.0 <= (latitude) && (latitude) < 0.0)
            zone = 'M';
        else if (-16.0 <= (latitude) && (latitude) < -8.0)
            zone = 'L';
        else if (-24.0 <= (latitude) && (latitude) < -16.0)
            zone = 'K';
        else if (-32.0 <= (latitude) && (latitude) < -24.0)
            zone = 'J';
        else if (-40.0 <= (latitude) && (latitude) < -32.0)
            zone = 'H';
        else if (-48.0 <= (latitude) && (latitude) < -40.0)
            zone = 'G';
        else if (-56.0 <= (latitude) && (latitude) < -48.0)
            zone = 'F';
        else if (-64.0 <= (latitude) && (latitude) < -56.0)
            zone = 'E';
        else if (-72.0 <= (latitude) && (latitude) < -64.0)
            zone = 'D';
        else if (-79.9999 <= (latitude) && (latitude) < -72.0)
            zone = 'C';

        return zone;
    }
    /**
     * Discards the band letter, so callers get only the signed zone number.
     */
    int zoneNumber(double latitude, double longitude){
        CharHolder ch = new CharHolder();
        return zoneNumber(latitude, longitude, ch);
    }
    int zoneNumber(double latitude, double longitude, CharHolder zone)
    {
        int zoneNumber;

        // Wraps longitude into [-180, 180) for inputs from -180 upward. Example: 190 gives 370,
        // then 10, then -170. Truncation toward zero leaves values below -180 unwrapped.
        longitude = longitude + 180;
        longitude = longitude - ((int)(longitude / 360) * 360);
        longitude = longitude - 180;
        // Six-degree zones counted from -180. Example: longitude 10 gives 190/6 = 31.67, truncated
        // to 31, plus 1 gives 32.
        zoneNumber = (int)((180 + longitude) / 6) + 1;

        // Zone 32 is widened west to 3 degrees for latitudes 56 to 64.
        if (56 <= latitude && latitude < 64 && 3 <= longitude && longitude < 12)
            zoneNumber = 32;

        // Special zones for Svalbard
        if (72 <= latitude && latitude < 84)
        {
            if (0 <= longitude && longitude < 9)
                zoneNumber = 31;
            else if (9 <= longitude && longitude < 21)
                zoneNumber = 33;
            else if (21 <= longitude && longitude < 33)
                zoneNumber = 35;
            else if (33 <= longitude && longitude < 42)
                zoneNumber = 37;
        }

        char dd = latitudeBand(latitude);
        zone.setValue(dd);


        // Band letters from N upward sort at or after 'N', so the northern hemisphere returns a
        // positive zone and the southern a negative one. Example: -33, 151 gives band H and zone
        // 331/6 = 55 plus 1 = 56, returned as -56. Band Z returns 0 but still stores 'Z' in the
        // holder.
        if (dd == 'Z')
            return 0;
        else if ((dd - 'N') >= 0)
            return zoneNumber;
        else
            return -zoneNumber;
    }

    /**
     * Only the latitudes are set; longitudes stay 0, and an unknown band leaves all four at 0. X
     * tops out at 83.9999 but C starts at -80.
     */
    ZoneBounds latitudeBounds(char latitudeBand)
    {
        ZoneBounds bounds = new ZoneBounds();
        bounds.minLon = 0; bounds.maxLon = 0; bounds.minLat = 0; bounds.maxLat = 0;

        if (latitudeBand == 'X')
            { bounds.minLat = 72; bounds.maxLat = 83.9999; }
        else if (latitudeBand == 'W')
            { bounds.minLat = 64; bounds.maxLat = 72; }
        else if (latitudeBand == 'V')
            { bounds.minLat = 56; bounds.maxLat = 64; }
        else if (latitudeBand == 'U')
            { bounds.minLat = 48; bounds.maxLat = 56; }
        else if (latitudeBand == 'T')
            { bounds.minLat = 40; bounds.maxLat = 48; }
        else if (latitudeBand == 'S')
            { bounds.minLat = 32; bounds.maxLat = 40; }
        else if (latitudeBand == 'R')
            { bounds.minLat = 24; bounds.maxLat = 32; }
        else if (latitudeBand == 'Q')
            { bounds.minLat = 16; bounds.maxLat = 24; }
        else if (latitudeBand == 'P')
            { bounds.minLat = 8; bounds.maxLat = 16; }
        else if (latitudeBand == 'N')
            { bounds.minLat = 0; bounds.maxLat = 8; }
        else if (latitudeBand == 'M')
            { bounds.minLat = -8; bounds.maxLat = 0; }
        else if (latitudeBand == 'L')
            { bounds.minLat = -16; bounds.maxLat = -8; }
        else if (latitudeBand == 'K')
            { bounds.minLat = -24; bounds.maxLat = -16; }
        else if (latitudeBand == 'J')
            { bounds.minLat = -32; bounds.maxLat = -24; }
        else if (latitudeBand == 'H')
            { bounds.minLat = -40; bounds.maxLat = -32; }
        else if (latitudeBand == 'G')
            { bounds.minLat = -48; bounds.maxLat = -40; }
        else if (latitudeBand == 'F')
            { bounds.minLat = -56; bounds.maxLat = -48; }
        else if (latitudeBand == 'E')
            { bounds.minLat = -64; bounds.maxLat = -56; }
        else if (latitudeBand == 'D')
            { bounds.minLat = -72; bounds.maxLat = -64; }
        else if (latitudeBand == 'C')
            { bounds.minLat = -80; bounds.maxLat = -72; }

        return bounds;
    }



    ZoneBounds zoneBounds(int zoneNumber, char latitudeBand)
    {
        // Takes the absolute value so the negative southern zones from zoneNumber work here too.
        zoneNumber = Math.abs(zoneNumber);
        ZoneBounds bounds = new ZoneBounds();

        // Example: zone 32 gives 32*6 - 186 = 6, so the default cell spans 6 to 12.
        bounds.minLon = (int) (zoneNumber * 6.0 - 186.0); // 6 degrees wide, zoneNumber is 1-based, convert to 0-based.
        bounds.maxLon = bounds.minLon + 6;

        ZoneBounds bounds2 = new ZoneBounds();
        bounds2 = latitudeBounds(latitudeBand);
        bounds.maxLat = bounds2.maxLat;
        bounds.minLat = bounds2.minLat;

        // adjust
        if (zoneNumber == 32 && latitudeBand == 'V')
        {
            bounds.minLon = 3;
        }
        else if (zoneNumber == 31 && latitudeBand == 'V')
        {
            bounds.maxLon = 3;
        }

        // Special zones for Svalbard
        if (latitudeBand == 'X')
        {
            // In band X, 31 spans 0 to 9, 33 spans 9 to 21, 35 spans 21 to 33 and 37 spans 33 to
            // 42, the same splits zoneNumber uses.
            if (zoneNumber == 31)
                { bounds.maxLon = 9; }
            else if (zoneNumber == 33)
                { bounds.minLon = 9; bounds.maxLon = 21; }
            else if (zoneNumber == 35)
                { bounds.minLon = 21; bounds.maxLon = 33; }
            else if (zoneNumber == 37)
                { bounds.minLon = 33; }// This is only for Svalbard
        }

        return bounds;
    }




    /**
     * Inverse projection: strips the false easting and, for south zones, the false northing,
     * estimates the footpoint latitude from the meridian distance, and then applies series
     * corrections in D, the scaled easting. Results are in degrees.
     */
    void utmToLatLon(double northing, double easting, int zoneNumber, NumberCodec latitude, NumberCodec longitude)
    {
        Ellipsoid ellipsoid = Ellipsoid.ELLIPSOIDS[23];

        double a = ellipsoid.semiMajorAxis;
        double es = ellipsoid.flattening;

        double k0 = 0.9996;
        double e1 = (1 - Math.sqrt(1 - es)) / (1 + Math.sqrt(1 - es));

        easting = easting - 500000.0; // Remove the 500k m false easting added by latLonToUtm, so easting=0 at central meridian.
        // Zone 0, which zoneNumber returns for band Z, also takes this southern branch.
        if (zoneNumber <= 0)
        {
            // South Hemisphere
            zoneNumber = -zoneNumber;
            northing = northing - 1e7;
        }
        zoneNumber = zoneNumber - 1;// convert to zero-based.

        // Example: zone 32 becomes 31, giving 31*6 - 180 + 3 = 9 degrees.
        double centralMeridian = zoneNumber * 6 - 180 + 3;

        double e2 = es / (1 - es);
        // Meridian distance before the 0.9996 scale is applied; mu and phi1 then turn it into the
        // footpoint latitude.
        double M = northing / k0;
        double mu = M / (a * (1 - es / 4 - 3 * es * es / 64 - 5 * es * es * es / 256));
        double phi1 = mu + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) * Math.sin(2 * mu) +
                (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 / 32) * Math.sin(4 * mu) +
                (151 * e1 * e1 * e1 / 96) * Math.sin(6 * mu);
        double N1 = a / Math.sqrt(1 - es * Math.sin(phi1) * Math.sin(phi1));
        double T1 = Math.tan(phi1) * Math.tan(phi1);
        double C1 = e2 * Math.cos(phi1) * Math.cos(phi1);
        double R1 = a * (1 - es) / Math.pow(1 - es * Math.sin(phi1) * Math.sin(phi1), 1.5);

        // Easting from the central meridian, in units of the scaled prime-vertical radius; the
        // latitude and longitude series below are powers of it.
        double D = easting / (N1 * k0);
        double resultLat = phi1 - (N1 * Math.tan(phi1) / R1) * (D * D / 2 -
                (5 + 3 * T1 + 10 * C1 - 4 * C1 * C1 - 9 * e2) * D * D * D * D / 24
                + (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 252 * e2 - 3 * C1 * C1) *
                        D * D * D * D * D * D / 720);
        latitude.setValue(resultLat * 57.29577957855229);

        double resultLon = (D - (1 + 2 * T1 + C1) * D * D * D / 6 +
                (5 - 2 * C1 + 28 * T1 - 3 * C1 * C1 + 8 * e2 + 24 * T1 * T1)
                        * D * D * D * D * D / 120) / Math.cos(phi1);
        // The offset is added to the zone's central meridian and is not wrapped into [-180, 180).
        longitude.setValue(centralMeridian + resultLon * 57.29577957855229);
    }

    /**
     * The caller's signed zone sets both the central meridian and the hemisphere. Passing the same
     * zone to utmToLatLon undoes the false easting and northing added here.
     */
    void latLonToUtm(double latitude, double longitude, NumberCodec northing, NumberCodec easting, int zoneNumber){

        Ellipsoid ellipsoid = Ellipsoid.ELLIPSOIDS[23];

        double wgs84_a = ellipsoid.semiMajorAxis;
        double wgs84_es = ellipsoid.flattening;

        double E0 = 500000;
        double k0 = 0.9996;

        double e2 = wgs84_es / (1 - wgs84_es);

        // Uses the same wrapping as zoneNumber. Example: 190 becomes -170.
        longitude = longitude + 180;
        longitude = longitude - ((int)(longitude / 360) * 360);
        longitude = longitude - 180;

        double latRad = latitude * degToRad;
        double longRad = longitude * degToRad;

        // The zone computed here is not used; the given zone number applies.
        int computedZone = zoneNumber;
        if (56 <= latitude && latitude < 64 && 3 <= longitude && longitude < 12)
            computedZone = 32;

        // Special zones for Svalbard
        if (72 <= latitude && latitude < 84)
        {
            if (0 <= longitude && longitude < 9)
                computedZone = 31;
            else if (9 <= longitude && longitude < 21)
                computedZone = 33;
            else if (21 <= longitude && longitude < 33)
                computedZone = 35;
            else if (33 <= longitude && longitude < 42)
                computedZone = 37;
        }

        // Longitude origin of zone.
        int zone2 = zoneNumber;
        if (zoneNumber < 0)
            zone2 = -zoneNumber;

        // Example: zone -56 becomes 56, giving 55*6 - 180 + 3 = 153 degrees.
        double longOriginRad = (zone2-1) * 6 - 180 + 3; // +3 puts origin in middle of zone
        longOriginRad = longOriginRad * degToRad;

        double N = wgs84_a / Math.sqrt(1 - wgs84_es * Math.sin(latRad) * Math.sin(latRad));
        double T = Math.tan(latRad) * Math.tan(latRad);
        double C = e2 * Math.cos(latRad) * Math.cos(latRad);
        // Longitude difference from the central meridian, scaled by cos(latitude). The easting and
        // northing series are powers of it.
        double A = Math.cos(latRad) * (longRad - longOriginRad);

        // Meridian arc length from the equator to latRad, as a series in es.
        double M = wgs84_a * ((1 - wgs84_es / 4 - 3 * wgs84_es * wgs84_es / 64 - 5 * wgs84_es * wgs84_es * wgs84_es / 256) * latRad
                - (3 * wgs84_es / 8 + 3 * wgs84_es * wgs84_es / 32 + 45 * wgs84_es * wgs84_es * wgs84_es / 1024) * Math.sin(2 * latRad)
                + (15 * wgs84_es * wgs84_es / 256 + 45 * wgs84_es * wgs84_es * wgs84_es / 1024) * Math.sin(4 * latRad)
                - (35 * wgs84_es * wgs84_es * wgs84_es / 3072) * Math.sin(6 * latRad));

        // A point on the central meridian has A = 0, so its easting is exactly 500000.
        easting.setValue((k0 * N * (A + (1 - T + C) * A * A * A / 6
                + (5 - 18 * T + T * T + 72 * C - 58 * e2) * A * A * A * A * A / 120)
                + E0));
        northing.setValue((k0 * (M + N * Math.tan(latRad) * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24
                + (61 - 58 * T + T * T + 600 * C - 330 * e2) * A * A * A * A * A * A / 720) )));

        // Only negative zones get the offset. Zone 0 is treated as northern, with an origin at
        // -183 degrees.
        if (zoneNumber < 0)
            northing.setValue(northing.getValue() + 1e7); // add south hemisphere offset
    }

}
