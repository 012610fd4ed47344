/*
 * Wraps one double and offers static helpers to write doubles in either byte order and to read
 * little-endian doubles. It also turns a Double-to-Double map into a list of KeyValue pairs, which
 * can then be sorted by value in place. toKeyValueList builds the list and sortKeyValues reorders
 * it, comparing only the value field, never the key.
 */
package zallavan.kensyuu.data2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * double値の保持とバイト順を考慮した入出力
 */
public class NumberCodec {

    public static final int REVERSE_BYTES = 1;//byteを反転
    public static final int NATIVE_ORDER = 2;//無変換
    private double value;

    public NumberCodec() {
    }

    public NumberCodec(double value) {
        this.value = value;
    }

    public static class KeyValue {
        public double key;
        public double value;
    }

    /**
     * 値を取得
     */
    public double getValue() {
        return value;
    }

    /**
     * 値を設定
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * NATIVE_ORDER 以外ではbyteを反転させてdoubleを出力
     */
    public static void writeDouble(DataOutputStream ds, double value, int byteMode) throws IOException {
        // DataOutputStream writes big-endian, so NATIVE_ORDER produces big-endian bytes and every
        // other mode reverses them into little-endian order.
        if (byteMode == NATIVE_ORDER) {
            ds.writeDouble(value);
        } else {
            long l = Double.doubleToLongBits(value);
            l = Long.reverseBytes(l);
            ds.writeLong(l);
            double v = Double.longBitsToDouble(Long.reverseBytes(l));
        }
    }

    /**
     * byteを反転させてdoubleを読み込み
     */
    public static double readDoubleLE(DataInputStream dis) throws IOException {
        // Reverses what writeDouble does in a non-NATIVE_ORDER mode: the long is read big-endian
        // and its bytes are swapped back.
        return Double.longBitsToDouble(Long.reverseBytes(dis.readLong()));
    }

    /**
     * ArrayList<KeyValue>を得る
     */
    public static ArrayList<KeyValue> toKeyValueList(HashMap<Double, Double> map) {
        // A null map gives null rather than an empty list; an empty map gives an empty list.
        if (map == null) {
            return null;
        }
        ArrayList<KeyValue> ans = new ArrayList<KeyValue>();
        // The list follows the HashMap's key iteration order, which is unspecified.
        Double[] keys = map.keySet().toArray(new Double[0]);
        for (int i = 0, num = keys.length; i < num; i++) {
            Double value = map.get(keys[i]);
            KeyValue k = new KeyValue();
            k.key = keys[i];
            // Auto-unboxing means a null value stored in the map throws NullPointerException here.
            k.value = value;
            ans.add(k);
        }
        return ans;
    }

    /**
     * Raw Comparator whose compareKeys returns 0 unless it is overridden; sortKeyValues supplies
     * the real ordering through an anonymous subclass.
     */
    static class KeyValueComparator implements Comparator {
        boolean ascending = false;

        public KeyValueComparator(boolean ASC) {
            ascending = ASC;
        }

        public int compareKeys(KeyValue k1, KeyValue k2) {
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareKeys((KeyValue) o1, (KeyValue) o2);
        }
    }

    /**
     * KeyValue[]をvalueでソートする
     */
    public static void sortKeyValues(ArrayList<KeyValue> list, final boolean ascending) {
        // Sorts a copy held in an array and then refills the list, so the caller's own list object
        // ends up reordered.
        KeyValue[] temp = list.toArray(new KeyValue[0]);
        Arrays.sort(temp, new KeyValueComparator(ascending) {
            public int compareKeys(KeyValue k1, KeyValue k2) {
                // Equal values compare as 0, and Arrays.sort is stable for objects, so equal
                // values keep their earlier order. For example, values 3,1,3 sorted ascending
                // become 1,3,3 with the two 3s in input order.
                if (k1.value == k2.value) {
                    return 0;
                }
                if (ascending) {//ASC
                    if (k1.value > k2.value) {
                        return 1;
                    }
                    return -1;
                } else {//DESC
                    if (k1.value < k2.value) {
                        return 1;
                    }
                    return -1;
                }
            }

        });
        List<KeyValue> result = Arrays.asList(temp);
        list.clear();
        list.addAll(result);
    }

}
