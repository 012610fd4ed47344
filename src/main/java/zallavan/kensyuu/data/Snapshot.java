package zallavan.kensyuu.data;

public class Snapshot {
    short type;
    short flags;
    int length;
    int offset;
    int count;
    int[] keys = null;
    int[] values = null;
    byte[] data = null;

    public Snapshot() {
        reset();
    }

    public static Snapshot copyOf(Snapshot snapshot) {
        Snapshot snapshot2 = new Snapshot();
        snapshot2.copyFrom(snapshot);
        return snapshot2;
    }

    public void reset() {
        this.type = 0;
        this.flags = 0;
        this.length = 0;
        this.keys = new int[10];
        this.values = new int[10];
        for (int i = 0; i < 10; i++) {
            this.keys[i] = 0;
            this.values[i] = 0;
        }
        this.data = null;
        this.count = 0;
        this.offset = 0;
    }

    public void copyFrom(Snapshot snapshot) {
        System.arraycopy(snapshot.keys, 0, this.keys, 0, 10);
        System.arraycopy(snapshot.values, 0, this.values, 0, 10);
        this.type = snapshot.type;
        this.flags = snapshot.flags;
        this.length = snapshot.length;
        this.offset = snapshot.offset;
        this.data = snapshot.data;
        this.count = snapshot.count;
    }
}
