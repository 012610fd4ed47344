/*
 * Empty class with no fields or methods.
 */
package zallavan.kensyuu;

public class EmptyPlaceholder {
}
