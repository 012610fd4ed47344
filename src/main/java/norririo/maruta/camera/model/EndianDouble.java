/*
 * Wraps a double and offers static helpers that write doubles to data streams in either byte
 * order, read little-endian doubles, and turn a Double-to-Double map into a list of key/value
 * entries that can be sorted by value. Byte order is changed on the 64-bit pattern through
 * doubleToLongBits, longBitsToDouble and Long.reverseBytes, so no value is rounded. sortEntries
 * builds an anonymous subclass of EntryComparator that overrides compareEntries; compare casts
 * both arguments to Entry and forwards to it.
 */
package norririo.maruta.camera.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * ビッグ・リトルエンディアンをdoubleの誤差なく変換するクラス。
 * long型に偽装してやり取りすればいい。
 *
 */
public class EndianDouble {
    public static final int LITTLE_ENDIAN = 1;
    public static final int BIG_ENDIAN = 2;

    private double value;

    public EndianDouble() {
    }

    public EndianDouble(double value) {
        this.value = value;
    }

    public static double readDouble(DataInputStream reader) throws IOException {
        // DataInputStream.readLong reads big-endian, so reversing the bytes gives the value of
        // little-endian input; this method always assumes little-endian.
        long tmpLong = reader.readLong();
        tmpLong = Long.reverseBytes(tmpLong);
        return Double.longBitsToDouble(tmpLong);
    }
    //HashMapの内容をEntryに移し替える。
    public static ArrayList<Entry> toEntryList(HashMap<Double, Double> map) {
        // A null map gives null, not an empty list; entry order follows the map's key iteration,
        // which HashMap does not define.
        if (map == null) return null;
        ArrayList<Entry> entryList = new ArrayList<Entry>();
        Double[] keys = map.keySet().toArray(new Double[0]);
        for (Double key : keys) {
            // A null value stored in the map would throw NullPointerException on unboxing.
            double value = map.get(key);
            Entry entry = new Entry();
            entry.key = key;
            entry.value = value;
            entryList.add(entry);
        }
        return entryList;
    }

    public static void writeDouble(DataOutputStream writer, double value, int endian) throws IOException {
        // Any endian value other than BIG_ENDIAN, not only LITTLE_ENDIAN, is written
        // little-endian.
        if (endian == BIG_ENDIAN) {
            writer.writeDouble(value);
        } else {
            long tmpLong = Double.doubleToLongBits(value);
            tmpLong = Long.reverseBytes(tmpLong);
            writer.writeLong(tmpLong);
            value = Double.longBitsToDouble(Long.reverseBytes(tmpLong));
        }
    }



    //valueで並べ替える。ascendingがtrueなら昇順、falseなら降順。
    public static void sortEntries(ArrayList<Entry> entryList, final boolean ascending) {

        Comparator<Entry> cmp = new EntryComparator(ascending) {
            //比較する。
            @Override
            public int compareEntries(Entry o1, Entry o2) {
                double i1 = o1.value;
                double i2 = o2.value;
                // Equal values give 0; otherwise the sign follows the direction, so for 3 and 5
                // ascending returns -1 and puts 3 first, while descending returns 1 and puts 5
                // first.
                if (i1 == i2) {
                    return 0;
                } else if (ascending) {
                    if (i1 > i2) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    if (i1 < i2) {
                        return 1;
                    } else {
                        return -1;
                    }

                }

            }
        };

        // ソートする。
        Entry[] entries = entryList.toArray(new Entry[0]);
        // Arrays.sort on objects is stable, so entries with equal values keep their list order.
        Arrays.sort(entries, cmp);
        List<Entry> list = Arrays.asList(entries);
        // The list is refilled in place, so the caller's reference sees the sorted order.
        entryList.clear();
        entryList.addAll(list);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public static class Entry{
        public double key;
        public double value;
    }

    /**
     * Raw Comparator whose base compareEntries returns 0, treating all entries as equal unless a
     * subclass overrides it.
     */
    static class EntryComparator implements Comparator {
        boolean ascending = false;

        public EntryComparator(boolean bAsc) {
            ascending = bAsc;
        }

        public int compareEntries(EndianDouble.Entry o1, EndianDouble.Entry o2) {
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Arguments that are not Entry objects throw ClassCastException.
            return compareEntries((EndianDouble.Entry) o1, (EndianDouble.Entry) o2);
        }
    }

}
