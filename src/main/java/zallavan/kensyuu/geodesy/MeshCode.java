/*
 * Holds a grid cell's three code parts, their packed code, and the in-cell fractions.
 */
package zallavan.kensyuu.geodesy;

public class MeshCode {
    int primaryCode;
    int secondaryCode;
    int tertiaryCode;
    int code;
    double longitudeRemainder;
    double latitudeRemainder;
}
