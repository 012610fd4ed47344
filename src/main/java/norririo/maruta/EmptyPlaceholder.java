/*
 * Declares an empty public class with no fields or methods.
 */
package norririo.maruta;

public class EmptyPlaceholder {
}
