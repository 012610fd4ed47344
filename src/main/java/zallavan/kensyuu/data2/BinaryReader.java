/*
 * Converts between primitive values and big-endian byte sequences through static helpers, and
 * reads values at given offsets from a held byte array. The static methods put the most
 * significant byte first. The instance getters build on readShort, readInt and readLong, and when
 * the other byte order is asked for they swap the result with the platform reverseBytes calls.
 * Instance reads need setData first. Until then, or when the value would run past the end of the
 * array, the getters return 0 rather than throwing, and readBytes and readBytesInto return null.
 */
package zallavan.kensyuu.data2;

import zallavan.kensyuu.geodesy.CommonUtil;

/**
 * バイナリ解析用
 *
 */
public class BinaryReader {

    /**
     * Source array for the instance getters. It stays null until setData is called, and it holds
     * the caller's array reference rather than a copy.
     */
    protected byte[] data = null;

    /** byte配列からvalue値分読み飛ばして値を取得 */
    public static int readInt(byte[] data, int value) {
        // Each byte is masked with 0xff so that its sign bit does not spread when it is widened to
        // int. For example, bytes 0x00,0x00,0x01,0x02 starting at value give 258.
        int result = (((data[value] & 0xff) << 24) + ((data[value + 1] & 0xff) << 16) + ((data[value + 2] & 0xff) << 8) + ((data[value + 3] & 0xff) << 0));
        return result;
    }

    /** short値を2つまとめてint値に変換 */
    public static int packShorts(short[] data) {
        // The first short becomes the high 16 bits and the second the low 16 bits. For example,
        // {1, 2} gives 65538, and {-1, 0} gives 0xFFFF0000, which is -65536 as an int.
        return (int) ((((long) (data[0] & 0xffff)) << 16) + (((long) (data[1] & 0xffff))) & 0xffffffffl);
    }

    /** 16進数文字列をlong値に変換 */
    public static long stringToLong(String value) {
        byte[] temp = CommonUtil.hexToBytes(value);
        byte[] temp2 = new byte[8];
        for (int i = 0; i < temp2.length; i++) {
            temp2[i] = 0;
        }
        // Copies from the end of both arrays so the input is right-aligned and the missing high
        // bytes stay zero. For example, two bytes 0x01,0x02 land in positions 6 and 7 and yield
        // 258. The input must hold at most 8 bytes.
        for (int i = 0, num = temp.length; i < num; i++) {
            temp2[temp2.length - 1 - i] = temp[temp.length - 1 - i];
        }
        return bytesToLong(temp2);
    }

    /** char値をbyte2つに分解して返す */
    public static byte[] charToBytes(char value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >> 8) & 0xff);
        result[1] = (byte) ((value) & 0xff);
        return result;
    }

    /** long値をbyte8つに分解して返す */
    public static byte[] longToBytes(long value) {
        // Splits the value into its high and low 32-bit halves and reuses intToBytes for each, so
        // bytes 0..3 of the result hold the high half.
        byte[] temp = intToBytes((int) ((value >> 32) & 0xFFFFFFFFL));
        byte[] temp2 = intToBytes((int) (value & 0xFFFFFFFFL));
        byte[] temp3 = new byte[8];
        System.arraycopy(temp, 0, temp3, 0, 4);
        System.arraycopy(temp2, 0, temp3, 4, 4);
        return temp3;
    }

    /** Short値をbyte2つに分解して返す */
    public static byte[] shortToBytes(Short value) {
        byte[] result = new byte[2];
        result[0] = (byte) ((value >> 8) & 0xff);
        result[1] = (byte) ((value) & 0xff);
        return result;
    }

    /** byteのint値を考慮してbyte配列を変換 */
    public static int bytesToInt(byte[] data) {
        // Reads only the first four bytes and ignores the rest of a longer array; bytesToLong
        // relies on this when it passes its whole 8-byte array.
        int result = (((data[0] & 0xff) << 24) + ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8) + ((data[3] & 0xff) << 0));
        return result;
    }

    /** byte配列からlongを変換（'value'byte分読み飛ばして） */
    public static long readLong(byte[] data, int value) {
        byte[] i1 = new byte[4];
        byte[] i2 = new byte[4];
        System.arraycopy(data, value, i1, 0, 4);
        System.arraycopy(data, value + 4, i2, 0, 4);
        long i1i = bytesToInt(i1);
        long i2i = bytesToInt(i2);
        // The low half is masked back to unsigned because bytesToInt returns a signed int, and
        // widening it would otherwise fill the upper 32 bits. For example, halves 0 and -1 give
        // 0xFFFFFFFF, not -1.
        return (i1i << 32) + (i2i & 0xFFFFFFFFL);
    }

    /** int値をbyte4つに分解して返す */
    public static byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) ((value >> 24) & 0xff);
        result[1] = (byte) ((value >> 16) & 0xff);
        result[2] = (byte) ((value >> 8) & 0xff);
        result[3] = (byte) ((value) & 0xff);
        return result;
    }

    /** byte配列からlongに変換 */
    public static long bytesToLong(byte[] data) {
        byte[] i1 = new byte[4];
        System.arraycopy(data, 4, i1, 0, 4);
        // bytesToInt reads only data[0..3], which gives the high half; the copied i1 supplies the
        // low half.
        long i1i = bytesToInt(data);
        long i2i = bytesToInt(i1);
        return (i1i << 32) + (i2i & 0xFFFFFFFFL);
    }

    /** byte配列の指定位置からshort値を読み取り */
    public static short readShort(byte[] data, int i) {
        // data[i] is the high byte. The cast to short keeps the sign, so 0xFF,0xFE gives -2.
        int result = (((data[i] & 0xff) << 8) + ((data[i + 1] & 0xff) << 0));
        return (short) result;
    }

    /** char値をbyteから変換 */
    public static char bytesToChar(byte[] data) {
        // Unlike readShort, the char cast keeps the value unsigned, so 0xFF,0xFE gives 65534.
        int result = (((data[0] & 0xff) << 8) + ((data[1] & 0xff) << 0));
        return (char) result;
    }

    /**
     * 指定位置のバイトを取得（範囲外は0）
     */
    public byte getByte(int offset) {
        if (data == null || data.length <= offset) {
            return 0;
        }
        return data[offset];
    }

    /**
     * 指定位置からshort値を取得（範囲外は0）
     */
    public short getShort(int offset, boolean isMotorola) {
        // A short needs offset and offset+1, so the last index is also rejected. For example, a
        // 4-byte array allows offsets up to 2.
        if (data == null || data.length - 1 <= offset) {
            return 0;
        }
        // For non-Motorola (little-endian) order the two bytes are read big-endian and then
        // swapped.
        if (!isMotorola) {
            return Short.reverseBytes(readShort(data, offset));
        } else {
            return readShort(data, offset);
        }
    }

    /**
     * 読み取り元のバイト列を設定
     */
    public void setData(byte[] value) {
        this.data = value;
    }

    /**
     * 指定位置からバイト列を読み取り
     */
    public byte[] readBytes(int pos, byte[] target, int len) {
        // Only the start position is checked; the len bytes from pos must still fit in both data
        // and target, or arraycopy throws.
        if (data == null || data.length <= pos) {
            return null;
        }
        // A null target gets a new array of len bytes. A supplied target is filled from index 0
        // and returned.
        if (target == null) {
            target = new byte[len];
        }
        System.arraycopy(data, pos, target, 0, len);
        return target;
    }

    /**
     * 指定位置からバイト列を読み取って指定位置にコピー
     */
    public byte[] readBytesInto(int pos, byte[] target, int target_pos, int len) {
        if (data == null || data.length <= pos) {
            return null;
        }
        // With no target, a new array is allocated and the copy starts at index 0 whatever
        // target_pos was passed.
        if (target == null) {
            target = new byte[len];
            target_pos = 0;
        }
        System.arraycopy(data, pos, target, target_pos, len);
        return target;
    }

    /**
     * 指定位置からint値を取得（範囲外は0）
     */
    public int getInt(int pos, boolean byteOrderMSB) {
        // Needs pos through pos+3 inside the array. For example, with 8 bytes the last allowed pos
        // is 4.
        if (data == null || data.length - 3 <= pos) {
            return 0;
        }
        // byteOrderMSB true means big-endian. When false, the bytes are read big-endian and then
        // all four are reversed.
        if (!byteOrderMSB) {
            return Integer.reverseBytes(readInt(data, pos));
        } else {
            return readInt(data, pos);
        }
    }

    /**
     * 指定位置からlong値を取得（範囲外は0）
     */
    public long getLong(int pos, boolean byteOrderMSB) {
        // Eight bytes are needed, so with an 8-byte array only pos 0 passes.
        if (data == null || data.length - 7 <= pos) {
            return 0;
        }
        if (!byteOrderMSB) {
            return Long.reverseBytes(readLong(data, pos));
        } else {
            return readLong(data, pos);
        }
    }

    /**
     * 指定位置からdouble値を取得（範囲外は0）
     */
    public double getDouble(int pos, boolean byteOrderMSB) {
        // Uses the same 8-byte bound as getLong.
        if (data == null || data.length - 7 <= pos) {
            return 0;
        }
        long r;
        // Both branches read the same 8 bytes; the flag only decides whether their order is
        // reversed before conversion.
        r = readLong(data, pos);
        if (!byteOrderMSB) {
            return Double.longBitsToDouble(Long.reverseBytes(r));
        } else {
            return Double.longBitsToDouble(r);
        }
    }

}
