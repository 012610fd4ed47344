/*
 * Wraps an int and writes ints to a DataOutputStream in a chosen byte order.
 */
package norririo.maruta.camera.model;

import java.io.DataOutputStream;
import java.io.IOException;

//int&エンディアン対応版

public class EndianInt {
    public static final int LITTLE_ENDIAN = 1;
    public static final int BIG_ENDIAN = 2;

    private int value;

    public EndianInt() {
    }

    public EndianInt(int value) {
        this.value = value;
    }

    //エンディアン変換つきのwriteInt
    public static void writeInt(DataOutputStream writer, int value, int endian) throws IOException {
        // writeInt is big-endian; any other endian value reverses the bytes first, so 1 is written
        // as 01 00 00 00.
        if (endian == BIG_ENDIAN) {
            writer.writeInt(value);
        } else {
            writer.writeInt(Integer.reverseBytes(value));
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
