/*
 * Holds a latitude and longitude pair as package-visible doubles.
 */
package norririo.maruta.camera.util;

public class Coordinate {
    double latitude;
    double longitude;
}
