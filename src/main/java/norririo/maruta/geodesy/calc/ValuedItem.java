/*
 * Carries the int used for ordering, starting at zero.
 */
package norririo.maruta.geodesy.calc;

/**
 * 数値で並び替える項目です(AppUtils.sortByValue).
 */
public class ValuedItem {
    public int value = 0;
}
