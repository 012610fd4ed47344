/*
 * Converts between primitive values and big-endian byte sequences, both through static helpers
 * over any array and through bounds-checked getters over one array held by an instance after
 * setData. The static readers take the most significant byte first. The instance getters call them
 * and can swap the result with reverseBytes to read little-endian data. Getters return zero rather
 * than throwing when the array is missing or too short from the index, while copyBytes returns
 * null in that case.
 */
package norririo.maruta.camera.model;

import norririo.maruta.camera.util.CommonUtils;

public class ByteArrayReader {
    public static long readLong(byte[] bArray, int startIndex) {
        byte[] bLeft = new byte[4];
        byte[] bRight = new byte[4];
        System.arraycopy(bArray, startIndex, bLeft, 0, 4);
        System.arraycopy(bArray, startIndex + 4, bRight, 0, 4);
        // The low half is masked to 32 bits so its sign does not spread into the high half; bytes
        // 00 00 00 01 FF FF FF FF give 0x1FFFFFFFF, whereas without the mask they would give
        // 0xFFFFFFFF.
        return (((long) ByteArrayReader.bytesToInt(bLeft)) << 32) + ((long) ByteArrayReader.bytesToInt(bRight) & 0xFFFFFFFFL);
    }

    public static int readInt(byte[] bArray, int startIndex) {
        int pos = startIndex;
        // Each byte is masked with 0xFF before shifting so negative bytes add no sign bits; only
        // the top byte sets the sign of the result.
        return ((bArray[pos] & 0xFF) << 24) + ((bArray[pos + 1] & 0xFF) << 16) + ((bArray[pos + 2] & 0xFF) << 8) + ((bArray[pos + 3] & 0xFF) << 0);
    }

    public static short readShort(byte[] bArray, int startIndex) {
        int pos = startIndex;
        // The cast keeps 16 bits, so bytes FF FE read as -2.
        return (short) (((bArray[pos] & 0xFF) << 8) + ((bArray[pos + 1] & 0xFF) << 0));
    }






    /**
     * The decoded bytes are right-aligned into an 8-byte buffer, so fewer than 8 leave the high
     * bytes zero; more than 8 make the index negative and throw ArrayIndexOutOfBoundsException.
     */
    public static long stringToLong(java.lang.String str) {
        byte[] data = CommonUtils.hexToBytes(str);
        byte[] bytes = new byte[8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
        for (int j = 0; j < data.length; j++) {
            bytes[bytes.length - 1 - j] = data[data.length - 1 - j];
        }
        return ByteArrayReader.bytesToLong(bytes);
    }

    /**
     * bytesToInt reads only the first four elements of the full array as the high half, and bytes
     * 4 to 7 form the low half, so at least 8 elements are needed.
     */
    public static long bytesToLong(byte[] bytes) {
        byte[] bLeft = bytes;
        byte[] bRight = new byte[4];
        System.arraycopy(bytes, 4, bRight, 0, 4);
        return (((long) ByteArrayReader.bytesToInt(bLeft)) << 32) + ((long) ByteArrayReader.bytesToInt(bRight) & 0xFFFFFFFFL);
    }

    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) + ((bytes[1] & 0xFF) << 16)
                + ((bytes[2] & 0xFF) << 8) + ((bytes[3] & 0xFF) << 0);
    }

    public static char bytesToChar(byte[] bytes) {
        return (char) (((bytes[0] & 0xFF) << 8) + ((bytes[1] & 0xFF)));
    }

    public static byte[] longToBytes(long data) {
        // Splits into high and low 32-bit halves, each written big-endian, so 1L becomes 00 00 00
        // 00 00 00 00 01.
        byte[] leftBytes = intToBytes((int) ((data >> 32) & 0xFFFFFFFFL));
        byte[] rightBytes = intToBytes((int) (data & 0xFFFFFFFFL));
        byte[] bytes = new byte[8];
        System.arraycopy(leftBytes, 0, bytes, 0, leftBytes.length);
        System.arraycopy(rightBytes, 0, bytes, 4, rightBytes.length);
        return bytes;
    }

    public static byte[] intToBytes(int data) {
        byte[] bytes = new byte[4];
        //[意味]0xFF：11111111(2)⇒代入する値を0～255の範囲に制限
        bytes[0] = (byte) ((data >> 24) & 0xFF);
        bytes[1] = (byte) ((data >> 16) & 0xFF);
        bytes[2] = (byte) ((data >> 8) & 0xFF);
        bytes[3] = (byte) ((data >> 0) & 0xFF);
        return bytes;
    }

    public static byte[] charToBytes(char data) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((data >> 8) & 0xFF);
        bytes[1] = (byte) ((data >> 0) & 0xFF);
        return bytes;
    }

    /**
     * The Short argument is unboxed, so null throws NullPointerException.
     */
    public static byte[] shortToBytes(Short data) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((data >> 8) & 0xFF);
        bytes[1] = (byte) ((data >> 0) & 0xFF);
        return bytes;
    }

    public static int packShorts(short[] data){
        // data[0] fills the high 16 bits and data[1] the low 16; the masks stop sign extension, so
        // {1, -1} gives 0x0001FFFF.
        return ((data[0] & 0xFFFF) << 16) + (data[1] & 0xFFFF);
    }



    /**
     * Buffer read by the instance getters; setData stores the reference without copying, so later
     * changes to the caller's array are seen.
     */
    protected byte[] data = null;
    public byte getByte(int index){
        if (data == null || data.length <= index) return 0;
        return data[index];
    }
    public short getShort(int index, boolean reverseOrder){
        // Two bytes are needed from index, so length 4 allows index 0 to 2; a negative index is
        // not checked.
        if (data == null || data.length - 1 <= index) return 0;
        short value = readShort(data, index);
        return reverseOrder ? Short.reverseBytes(value) : value;
    }
    public void setData(byte[] data){
        this.data = data;
    }
    public byte[] copyBytes(int startIndex, byte[] destBuffer, int size){
        // Only startIndex is checked; System.arraycopy throws if size runs past the end of either
        // array.
        if (data == null || data.length <= startIndex) return null;
        if (destBuffer == null) destBuffer = new byte[size];
        System.arraycopy(data, startIndex, destBuffer, 0, size);
        return destBuffer;
    }

    public byte[] copyBytes(int startIndex, byte[] destBuffer, int destIndex, int size){
        if (data == null || data.length <= startIndex) return null;
        // A newly made buffer ignores the given destIndex and is filled from position 0.
        if (destBuffer == null){
            destBuffer = new byte[size];
            destIndex = 0;
        }
        System.arraycopy(data, startIndex, destBuffer, destIndex, size);
        return destBuffer;
    }

    public int getInt(int index, boolean reverseOrder){
        // Four bytes are needed, so length 8 allows index 0 to 4.
        if (data == null || data.length - 3 <= index) return 0;
        int value = readInt(data, index);
        return reverseOrder ? Integer.reverseBytes(value) : value;
    }

    public long getLong(int index, boolean reverseOrder){
        if (data == null || data.length - 7 <= index) return 0L;
        long value = readLong(data, index);
        return reverseOrder ? Long.reverseBytes(value) : value;
    }

    public double getDouble(int index, boolean reverseOrder){
        // The raw 64 bits are byte-swapped before longBitsToDouble, so every bit of the stored
        // double is kept without rounding.
        if (data == null || data.length - 7 <= index) return 0.0;
        long rawValue = readLong(data, index);
        if (reverseOrder){
            return Double.longBitsToDouble(Long.reverseBytes(rawValue));
        }else{
            return Double.longBitsToDouble(rawValue);
        }
    }
}
