/*
 * Carries the string key used for ordering, starting empty.
 */
package norririo.maruta.geodesy.calc;

/**
 * 文字列キーで並び替える項目です(AppUtils.sortByKey).
 */
public class KeyedItem {
    public String key = "";
}
