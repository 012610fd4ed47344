/*
 * Holds one named entry with a list of values and a parallel list of display values, built from an
 * array of fields. parse drops the first field, splits each remaining field at & into a value and
 * its display text, and hands both lists to create, which splits the name the same way into name
 * and kana. findByName looks entries up by exact name, getValue reads a value by position, and
 * toJoinedString writes the name and values back as one |-separated line. Each item also carries
 * an ItemType tag, DNZTYPE_KENSHUU unless setType changes it.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CopyUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class DataItem implements Serializable {
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final int CODE_121 = 121;
    public static final int CODE_122 = 122;
    public static final String ATTR_KENSHUU = "検収属性";
    public static final String ATTR_KENSHUU_NUMBER = "検収属性N";
    public static final String ATTR_VEHICLE = "車両属性";
    public static final String ATTR_WOOD = "樹種属性";
    public static final String ATTR_INITCONF = "初期化設定属性";
    public static final String KEY_VEHICLE = "Vehicle";
    public static final String KEY_WOOD = "Wood";
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    /**
     * Defaults to ""; the copy constructor copies it, but create never sets it.
     */
    String note = "";
    /**
     * When built through parse, values and displayValues have the same length, and
     * displayValues.get(i) is the shown text for values.get(i).
     */
    public ArrayList<String> values = new ArrayList<>();
    public ArrayList<String> displayValues = new ArrayList<>();
    public boolean selected = false;
    private ItemType dnzType = ItemType.DNZTYPE_KENSHUU;
    public String name;
    public String kana;
    /**
     * Position passed to create; the copy constructor carries it over.
     */
    int index;

    public DataItem() {}

    /**
     * Both lists are copied into new ArrayLists, so adding or removing entries on the copy leaves
     * the other item's lists as they were; the String elements are shared, and a String cannot
     * change.
     */
    public DataItem(DataItem other) {
        name = other.name;
        kana = other.kana;
        note = other.note;
        index = other.index;
        values = new ArrayList<>(other.values);
        displayValues = new ArrayList<>(other.displayValues);
        selected = other.selected;
        dnzType = other.dnzType;
    }

    // 名称は「名称&表示名」の形式、&が無ければ両方に同じ値を設定する
    static DataItem create(int index, String name, ArrayList<String> values, ArrayList<String> displayValues) {
        DataItem item = new DataItem();
        item.index = index;
        // split with limit -1 keeps empty parts: "A&" gives name "A" and an empty kana,
        // while "A&B&C" has three parts and the whole string is used for both.
        String[] parts = name.split("\\&", -1);
        if (parts.length == 2) {
            item.name = parts[0];
            item.kana = parts[1];
        } else {
            item.name = name;
            item.kana = name;
        }
        // values is stored as given, not copied, so later changes to the caller's list show up in
        // the item.
        item.values = values;
        // A null or empty displayValues falls back to a deep copy of values, so each value is
        // shown as itself; e.g. values [10, 20] with no display list gives a separate
        // displayValues [10, 20].
        if (displayValues != null && displayValues.size() != 0) {
            item.displayValues = displayValues;
        } else {
            item.displayValues = (ArrayList) CopyUtil.deepCopy(item.values);
        }
        // Checked last, so a null values list always leaves displayValues null, whatever was
        // passed or copied above.
        if (values == null) {
            item.displayValues = null;
        }
        return item;
    }

    // 先頭要素を除いた各要素を「値&表示値」に分けて設定する
    static DataItem parse(int index, String name, String[] items) {
        if (items != null) {
            ArrayList<String> values = new ArrayList<>();
            int length = items.length;
            for (int i = 0; i < length; i++) {
                // Field 0 is skipped; e.g. items {"X", "10&ten", "20"} gives values [10&ten, 20]
                // before splitting.
                if (i != 0) {
                    values.add(items[i]);
                }
            }
            ArrayList<String> displayValues = new ArrayList<>();
            int size = values.size();
            for (int i = 0; i < size; i++) {
                // Limit -1 keeps an empty display part, so "10&" gives value 10 and display "";
                // "a&b&c" keeps the whole field as both value and display. Continuing the example,
                // values become [10, 20] and displayValues [ten, 20].
                String[] parts = values.get(i).split("\\&", -1);
                String display;
                if (parts.length == 2) {
                    values.set(i, parts[0]);
                    display = parts[1];
                } else {
                    display = values.get(i);
                }
                displayValues.add(display);
            }
            // displayValues is empty here only when items held just field 0; create then falls
            // back to copying the empty values list.
            return create(index, name, values, displayValues);
        }
        // A null items array yields an item whose values and displayValues are both null; getValue
        // then returns "" and toJoinedString returns the name alone.
        return create(index, name, null, null);
    }

    /**
     * Linear scan returning the first item whose name equals the given name exactly
     * (case-sensitive compareTo); returns null when none matches.
     */
    public static DataItem findByName(ArrayList<DataItem> list, String name) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).name.compareTo(name) == 0) {
                return list.get(i);
            }
        }
        return null;
    }

    public ItemType getType() {
        return dnzType;
    }

    /**
     * Returns "" only when values is null or empty; otherwise i must lie in 0..size-1, or
     * ArrayList throws IndexOutOfBoundsException.
     */
    public final String getValue(int i) {
        ArrayList<String> list = values;
        if (list != null && list.size() > 0) {
            return values.get(i);
        }
        return "";
    }

    public void setType(ItemType dnzType) {
        this.dnzType = dnzType;
    }

    // 名称と値を「|」区切りで連結する
    public String toJoinedString() {
        ArrayList<String> list = values;
        if (list == null) {
            return name;
        }
        int size = list.size();
        StringBuffer buffer = new StringBuffer();
        buffer.append(name + "|");
        for (int i = 0; i < size; i++) {
            buffer.append(i == size - 1 ? values.get(i) : values.get(i) + "|");
        }
        return buffer.toString();
    }

    /**
     * Each tag carries a fixed code from getCode: 0 to 4 for the first five, 100 for
     * DNZTYPE_OTHER.
     */
    public enum ItemType {
        DNZTYPE_KENSHUU(0),
        DNZTYPE_KENSHUU_NUMBER(1),
        DNZTYPE_VEHICLE(2),
        DNZTYPE_WOOD(3),
        DNZTYPE_INITCONF(4),
        DNZTYPE_OTHER(100);

        private final int code;

        ItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
