/*
 * Converts between Java primitives and big-endian byte arrays, through static helpers and through
 * instance readers over the array given to setData. The static methods leave bounds checks to the
 * caller. The instance methods return 0 or null when the array is missing or too short. Their swap
 * flag reverses the bytes after a big-endian read, so little-endian data can be read too. Long and
 * double values are built from two four-byte big-endian halves.
 */
package zallavan.kensyuu.data;

public class ByteConverter {
    /**
     * setData stores the caller's array itself, not a copy, so later writes to that array show
     * through every instance read.
     */
    protected byte[] data = null;


    /**
     * Reads four bytes from offset as a big-endian int. Each byte is masked with 0xFF first, so a
     * byte 0x80 adds 0x80 rather than a sign-extended 0xFFFFFF80. For example, 12 34 56 78 gives
     * 0x12345678.
     */
    public static int readIntAt(byte[] bytes, int offset) {
        return (((bytes[offset + 0] & 0xFF) << 24) |
                ((bytes[offset + 1] & 0xFF) << 16) |
                ((bytes[offset + 2] & 0xFF) << 8) |
                ((bytes[offset + 3] & 0xFF) << 0));
    }

    public static byte[] charToBytes(char value) {
        byte[] byteArray = new byte[2];
        byteArray[0] = (byte) ((value >> 8) & 0xFF ) ;  // 상위 바이트
        byteArray[1] = (byte) (value & 0xFF);         // 하위 바이트
        return byteArray;
    }

    public static byte[] longToBytes(long value) {
        byte[] byteArray = new byte[8];
        int firstInt = (int) ((value >> 32) & 0xFFFFFFFFL);
        int secondInt = (int) (value & 0xFFFFFFFFL);

        byte[] firstIntBytes = intToBytes(firstInt);
        byte[] secondIntBytes = intToBytes(secondInt);

        System.arraycopy(firstIntBytes, 0, byteArray, 0, 4);
        System.arraycopy(secondIntBytes, 0, byteArray, 4, 4);
        return byteArray;
    }

    /**
     * The value is unboxed, so a null Short throws NullPointerException.
     */
    public static byte[] shortToBytes(Short value) {
        byte[] byteArray = new byte[2];
        byteArray[0] = (byte) ((value >> 8) & 0xFF ) ;  // 상위 바이트
        byteArray[1] = (byte) (value & 0xFF);          // 하위 바이트
        return byteArray;
    }

    public static int bytesToInt(byte[] bytes) {
        return (((bytes[0] & 0xFF) << 24) |
                ((bytes[1] & 0xFF) << 16) |
                ((bytes[2] & 0xFF) << 8) |
                ((bytes[3] & 0xFF) << 0));
    }

    /**
     * Requires startPos + 8 <= bytes.length. The low half is masked with 0xFFFFFFFFL so its sign
     * bit does not spread into the high half: bytes 00 00 00 01 FF FF FF FF give 0x1_0000_0000 +
     * 0xFFFF_FFFF = 0x1_FFFF_FFFF, where adding the unmasked -1 would give 0xFFFF_FFFF.
     */
    public static long bytesToLongAt(byte[] bytes, int startPos) {
        byte[] firstIntBytes = new byte[4];
        byte[] secondIntBytes = new byte[4];

        System.arraycopy(bytes, startPos, firstIntBytes, 0, 4);
        System.arraycopy(bytes, startPos + 4, secondIntBytes, 0, 4);

        int firstInt = bytesToInt(firstIntBytes);
        int secondInt = bytesToInt(secondIntBytes);

        long result = ((long) firstInt << 32) + (secondInt & 0xFFFFFFFFL);
        return result;
    }

    public static byte[] intToBytes(int value) {
        byte[] byteArray = new byte[4];
        byteArray[0] = (byte) ((value >> 24) & 0xFF ) ;    // 상위 바이트
        byteArray[1] = (byte) ((value >> 16) & 0xFF);         // 상위 중간 바이트
        byteArray[2] = (byte) ((value >> 8) & 0xFF);          // 하위 중간 바이트
        byteArray[3] = (byte) (value & 0xFF);               // 하위 바이트
        return byteArray;
    }

    public static long bytesToLong(byte[] bytes) {
        byte[] firstIntBytes = new byte[4];
        byte[] secondIntBytes = new byte[4];

        System.arraycopy(bytes, 0, firstIntBytes, 0, 4);
        System.arraycopy(bytes, 4, secondIntBytes, 0, 4);

        int firstInt = bytesToInt(firstIntBytes);
        int secondInt = bytesToInt(secondIntBytes);

        long result = ((long) firstInt << 32) + (secondInt & 0xFFFFFFFFL);
        return result;
    }

    public static short bytesToShortAt(byte[] bytes, int offset) {
        return (short) (((bytes[offset + 0] & 0xFF) << 8) |
                (bytes[offset + 1] & 0xFF) << 0);
    }

    public static char bytesToChar(byte[] bytes) {
        return (char) (((bytes[0] & 0xFF) << 8) |
                (bytes[1] & 0xFF) << 0);
    }

    /**
     * Returns 0 both for a missing or too-short array and for a stored zero byte, so the result
     * alone cannot tell them apart.
     */
    public byte byteAt(int offset) {
        byte result = 0;
        if (this.data == null || this.data.length <= offset) {
            return result;
        }
        return this.data[offset];
    }

    public short shortAt(int offset, boolean swap) {
        byte[] buffer = this.data;
        if (buffer == null) {
            return (short) 0;
        }
        // True only when two bytes remain from offset: for a 4-byte array, offsets 0 to 2 pass.
        if (buffer.length - 1 > offset) {
            if (swap) {
                return Short.reverseBytes(bytesToShortAt(buffer, offset));
            }
            return bytesToShortAt(buffer, offset);
        }
        return (short) 0;
    }

    public void setData(byte[] bytes) {
        this.data = bytes;
    }

    /**
     * Only the start offset is checked, so offset + length must also fit in the data or arraycopy
     * throws IndexOutOfBoundsException. A null dest is replaced by a new array of exactly length
     * bytes.
     */
    public byte[] copyBytes(int offset, byte[] dest, int length) {
        byte[] source = this.data;
        if (source == null) {
            return null;
        }
        if (source.length <= offset) {
            return null;
        }
        if (dest == null) {
            dest = new byte[length];
        }
        System.arraycopy(this.data, offset, dest, 0, length);
        return dest;
    }

    public byte[] copyBytes(int offset, byte[] dest, int destPos, int length) {
        byte[] source = this.data;
        if (source == null) {
            return null;
        }
        if (source.length <= offset) {
            return null;
        }
        // A newly allocated array has no room before index 0, so destPos is forced to 0 to keep
        // the copy inside it.
        if (dest == null) {
            dest = new byte[length];
            destPos = 0;
        }
        System.arraycopy(this.data, offset, dest, destPos, length);
        return dest;
    }

    public int intAt(int offset, boolean swap) {
        byte[] buffer = this.data;
        if (buffer == null) {
            return 0;
        }
        // Passes when four bytes remain from offset; with length 8, offsets 0 to 4 pass.
        if (buffer.length - 3 > offset) {
            if (swap) {
                return Integer.reverseBytes(readIntAt(buffer, offset));
            }
            return readIntAt(buffer, offset);
        }
        return 0;
    }

    public long longAt(int offset, boolean swap) {
        byte[] buffer = this.data;
        if (buffer == null) {
            return 0;
        }
        if (buffer.length - 7 > offset) {
            if (swap) {
                return Long.reverseBytes(bytesToLongAt(buffer, offset));
            }
            return bytesToLongAt(buffer, offset);
        }
        return 0;
    }

    public double doubleAt(int offset, boolean swap) {
        double result = 0.0d;
        byte[] buffer = this.data;
        if (buffer == null) {
            return result;
        }
        if (buffer.length - 7 <= offset) {
            return result;
        }
        // The bytes are read big-endian and, when swap is set, reversed as a long before being
        // read as IEEE 754 double bits. This is how little-endian data is read.
        long bits = bytesToLongAt(buffer, offset);
        return swap ? Double.longBitsToDouble(Long.reverseBytes(bits)) : Double.longBitsToDouble(bits);
    }
}
