/*
 * Holds counters, a byte array and two fixed ten-slot int arrays. copyOf builds a new snapshot and
 * fills it through copyFrom.
 */
package zallavan.kensyuu.data;

public class Snapshot {
    short shortA;
    short shortB;
    int length;
    int intB;
    int intA;
    int[] arrayA = null;
    int[] arrayB = null;
    byte[] bytes = null;

    public Snapshot() {
        reset();
    }

    public static Snapshot copyOf(Snapshot snapshot) {
        Snapshot snapshot2 = new Snapshot();
        snapshot2.copyFrom(snapshot);
        return snapshot2;
    }

    public void reset() {
        this.shortA = 0;
        this.shortB = 0;
        this.length = 0;
        this.arrayA = new int[10];
        this.arrayB = new int[10];
        for (int i = 0; i < 10; i++) {
            this.arrayA[i] = 0;
            this.arrayB[i] = 0;
        }
        this.bytes = null;
        this.intA = 0;
        this.intB = 0;
    }

    /**
     * Copies the array contents into this object's own arrays, so both source arrays need at least
     * 10 entries. bytes is shared by reference, so afterwards both snapshots point to the same
     * byte array.
     */
    public void copyFrom(Snapshot snapshot) {
        System.arraycopy(snapshot.arrayA, 0, this.arrayA, 0, 10);
        System.arraycopy(snapshot.arrayB, 0, this.arrayB, 0, 10);
        this.shortA = snapshot.shortA;
        this.shortB = snapshot.shortB;
        this.length = snapshot.length;
        this.intB = snapshot.intB;
        this.bytes = snapshot.bytes;
        this.intA = snapshot.intA;
    }
}
