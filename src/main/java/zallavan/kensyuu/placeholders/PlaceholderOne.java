/*
 * An empty class with no fields or methods.
 */
package zallavan.kensyuu.placeholders;

public class PlaceholderOne {
}
