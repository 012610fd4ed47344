/*
 * Plain holder for one x and one y coordinate, both doubles with package-level access.
 */
package norririo.maruta.geodesy.calc;

public class Coordinate {

    double xCoord;
    double yCoord;
}
