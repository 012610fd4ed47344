/*
 * Holds one mutable String field, which starts as null.
 */
package norririo.maruta.geodesy.calc;

public class TextHolder {
    public String text = null;
}
