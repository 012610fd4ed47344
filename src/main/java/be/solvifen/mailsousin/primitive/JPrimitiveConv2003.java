/*
 * Converts between Java primitives and big-endian byte arrays, and reads typed values out of a
 * byte buffer. The static helpers pack and unpack the most significant byte first. The BRead*
 * instance readers call those helpers at a given offset into m_BufferBytes and can reverse the
 * byte order for little-endian data. SetByteBuffer must be called before reading: with no buffer,
 * or an offset at or past its end, the readers return zero or null instead of reading.
 */
package be.solvifen.mailsousin.primitive;

import be.solvifen.mailsousin.base.jbase;

// プリミティブ変換

public class JPrimitiveConv2003 {
    /**
     * The buffer read by the BRead* methods. It is null until SetByteBuffer stores the caller's
     * array, and reads see later changes the caller makes to that array.
     */
    protected byte m_BufferBytes[];

    public JPrimitiveConv2003() {
        m_BufferBytes = null;
    }

    //###################################################################
    // 2つのbyteをcharに変換する
    // 符号無し加算
    //###################################################################
    public static char ByteToChar(byte input[]) {
        // Masking with 0xFF stops a negative byte from sign-extending, so {0x12, (byte)0xAB} gives
        // 0x12AB rather than a value carrying 0xFFFF.. bits.
        return (char) (((int) (input[0] & 0xFF) << 8) + ((int) (input[1] & 0xFF) << 0));
    }

    //###################################################################
    // 4つのbyteをintに変換する
    //###################################################################
    public static int ByteToInt(byte input[]) {
        int rtn;

        // Each byte is masked before shifting, so {0x80,0,0,1} gives 0x80000001, which is negative
        // as an int. The first four elements of input must exist.
        rtn = ((input[0] & 0xFF) << 24) + ((input[1] & 0xFF) << 16) + ((input[2] & 0xFF) << 8) + ((input[3] & 0xFF) << 0);

        return rtn;
    }

    public static int ByteToInt(byte b[], int iPos) {
        int rtn;

        // Same packing as the array form, taken from b[iPos] through b[iPos+3].
        rtn = ((b[iPos] & 0xFF) << 24) + ((b[iPos + 1] & 0xFF) << 16) + ((b[iPos + 2] & 0xFF) << 8) + ((b[iPos + 3] & 0xFF) << 0);

        return rtn;
    }

    //###################################################################
    // 8つのbyteをlongに変換する
    //###################################################################
    public static long ByteToLong(byte b[]) {
        byte bby1[] = new byte[4];
        byte bby2[] = new byte[4];
        long rtn;

        System.arraycopy(b, 0, bby1, 0, 4);
        System.arraycopy(b, 4, bby2, 0, 4);

        // Masking the low half as an unsigned long matters: a low int of -1 would otherwise
        // subtract 1 from the upper 32 bits instead of filling the low ones.
        rtn = ((long) ByteToInt(bby1) << 32) + (ByteToInt(bby2) & 0xFFFFFFFFL);

        return rtn;
    }


    public static long ByteToLong(byte b[], int iPos) {
        byte bby1[] = new byte[4];
        byte bby2[] = new byte[4];
        long rtn;

        System.arraycopy(b, iPos, bby1, 0, 4);
        iPos = iPos + 4;
        System.arraycopy(b, iPos, bby2, 0, 4);

        // Uses the same combination as ByteToLong(byte[]), with the eight bytes starting at iPos.
        rtn = ((long) ByteToInt(bby1) << 32) + (ByteToInt(bby2) & 0xFFFFFFFFL);

        return rtn;
    }

    //###################################################################
    // 2つのbyteをshortに変換する
    // 符号無し加算
    //###################################################################
    public static short ByteToShort(byte b[], int iPos) {
        short rtn;

        // The narrowing cast keeps the 16 bits as signed, so bytes FF FE give -2.
        rtn = (short) ((((b[iPos]) & 0xFF) << 8) + (((b[iPos + 1]) & 0xFF) << 0));

        return rtn;
    }

    //###################################################################
    // charを2つのbyteに変換する
    //###################################################################
    public static byte[] CharToByte(char ch) {
        // High byte first, matching ByteToChar so the two round-trip.
        byte by[] = new byte[2];

        by[0] = (byte) ((ch >> 8) & 0xFF);
        by[1] = (byte) (ch & 0xFF);

        return by;
    }


    //###################################################################
    // intを4つのbyteに変換する
    //###################################################################
    public static byte[] IntToByte(int iInt) {
        // 0x01020304 becomes {1,2,3,4}, the layout that ByteToInt reads back.
        byte by[] = new byte[4];

        by[0] = (byte) ((iInt >> 24) & 0xFF);
        by[1] = (byte) ((iInt >> 16) & 0xFF);
        by[2] = (byte) ((iInt >> 8) & 0xFF);
        by[3] = (byte) (iInt & 0xFF);

        return by;
    }

    //###################################################################
    // longを8つのbyteに変換する
    //###################################################################
    public static byte[] LongToByte(long iLong) {
        byte by1[], by2[], by[];

        // The upper 32 bits are written first, which gives the eight-byte big-endian form that
        // ByteToLong reverses.
        by1 = IntToByte((int) ((iLong >> 32) & 0xFFFFFFFF));
        by2 = IntToByte((int) (iLong & 0xFFFFFFFF));

        by = new byte[8];

        System.arraycopy(by1, 0, by, 0, 4);
        System.arraycopy(by2, 0, by, 4, 4);

        return by;
    }

    //###################################################################
    // shortを2つのbyteに変換する
    //###################################################################
    public static byte[] ShortToByte(Short sho) {
        // The Short argument is unboxed here, so a null argument raises NullPointerException.
        byte by[] = new byte[2];
        by[0] = (byte) ((((short) (sho)) >> 8) & 0xff);
        by[1] = (byte) (((short) (sho)) & 0xff);

        return by;
    }

    //###################################################################
    // 指定位置のバイト値取得
    //###################################################################
    public byte BReadByte( int iPos ) {
        byte b = 0;

        // The same 0 is returned for a missing buffer, an offset past the end and a real zero
        // byte, so callers cannot tell these apart.
        if (m_BufferBytes == null) return 0;
        if (m_BufferBytes.length <= iPos) return 0;

        b = m_BufferBytes[iPos];

        return b;
    }

    //###################################################################
    // 指定位置のバイト配列を取得
    //###################################################################
    public byte[] BReadByteArray( int iPos, byte by[], int iLen ) {
        if (m_BufferBytes == null) return null;
        if (m_BufferBytes.length <= iPos) return null;

        // A null by gets a new iLen-byte array; otherwise the caller's array is filled from index
        // 0 and returned.
        if (by == null) by = new byte[iLen];

        // Only the start offset is checked, so iLen bytes must follow iPos or System.arraycopy
        // throws.
        System.arraycopy( m_BufferBytes, iPos, by, 0, iLen );

        return by;
    }

    public byte[] BReadByteArray( int iPos, byte by[], int iDestPos, int iLen ) {
        if (m_BufferBytes == null) return null;
        if (m_BufferBytes.length <= iPos) return null;

        if (by == null) {
            by = new byte[iLen];
            // A new array holds only iLen bytes, so the destination offset is reset to keep the
            // copy inside it.
            iDestPos = 0;
        }

        System.arraycopy( m_BufferBytes, iPos, by, iDestPos, iLen );

        return by;
    }

    //###################################################################
    // 指定位置の倍精度実数を取り出し
    // 引数	pos: 先頭からのバイト数
    //     r  : true->バイト逆
    //###################################################################
    public double BReadDouble( int pos, boolean r ) {
        double d;
        long c;

        if (m_BufferBytes == null) return 0;
        if (m_BufferBytes.length <= pos) return 0;

        // Bytes 00 00 00 00 00 00 F0 3F read as 0x000000000000F03F. With r set they reverse to
        // 0x3FF0000000000000, which is 1.0, so r=true decodes little-endian data. Eight bytes must
        // follow pos.
        c = ByteToLong( m_BufferBytes, pos );

        if (r != false) c = Long.reverseBytes(c);

        d = Double.longBitsToDouble( c );

        return d;
    }

    //###################################################################
    // 指定位置の整数値を取り出し
    // 引数	pos: 先頭からのバイト数
    //     r  : true->バイト逆
    //###################################################################
    public int BReadInt32( int pos, boolean r ) {
        int i;

        if (m_BufferBytes == null) return 0;
        if (m_BufferBytes.length <= pos) return 0;

        // Bytes 01 02 03 04 give 0x01020304, or 0x04030201 when r is true.
        i = ByteToInt( m_BufferBytes, pos );

        if (r != false) i = Integer.reverseBytes( i );

        return i;
    }

    //###################################################################
    // 指定位置の整数値を取り出し
    // 引数	pos: 先頭からのバイト数
    //     r  : true->バイト逆
    //###################################################################
    public short BReadShort16( int pos, boolean r ) {
        short s;

        if (m_BufferBytes == null) return 0;
        if (m_BufferBytes.length <= pos) return 0;

        s = ByteToShort( m_BufferBytes, pos );

        // With r set, 0x1234 becomes 0x3412.
        if (r != false) s = Short.reverseBytes( s );

        return s;
    }

    //###################################################################
    // 指定位置の整数値を取り出し
    // 引数	pos: 先頭からのバイト数
    //     r  : true->バイト逆
    //###################################################################
    public long BReadLong64( int pos, boolean r ) {
        long l;

        if (m_BufferBytes == null) return 0;
        if (m_BufferBytes.length <= pos) return 0;

        // Reads eight bytes from pos, the same as BReadDouble but without converting them to a
        // double.
        l = ByteToLong( m_BufferBytes, pos );

        if (r != false) l = Long.reverseBytes( l );

        return l;
    }

    //###################################################################
    // 解析対象バッファの設定
    //###################################################################
    public void SetByteBuffer( byte by[] ) {
        // Passing null puts every reader back to returning zero or null.
        m_BufferBytes=by;
        return;
    }

    //###################################################################
    // 16進文字列をlongに変換する
    // 変換後のバイト列を8バイトの下位側に詰めて読む
    //###################################################################
    public static long StringHexToLong( String szInput ) {
        byte[] mIn = jbase._MoziToMemory( szInput );
        byte[] m = new byte[8];

        // Zero-fills the eight bytes, then copies the converted bytes right-aligned so shorter
        // input fills the low end: two bytes 0x12, 0x34 give 0x1234.
        for (int i = 0; i < m.length; m[i++] = 0) ;
        for (int i = 0; i < mIn.length; i++)
            m[m.length - 1 - i] = mIn[mIn.length - 1 - i];


        // The padded eight bytes are read big-endian.
        return (ByteToLong(m));
    }
}
