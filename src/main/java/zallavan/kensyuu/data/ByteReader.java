/*
 * Reads primitives in sequence from an in-memory byte array through a DataInputStream, and keeps
 * its own byte position alongside the stream. open must run before any other call, since every
 * read uses the stream it creates. Plain reads are big-endian, and the Ordered variants reverse
 * the bytes when bigEndian is false. seek and backward skips rewind the stream with reset and then
 * skip forward.
 */
package zallavan.kensyuu.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ByteReader {
    protected byte[] buffer = null;
    ByteArrayInputStream byteStream = null;

    DataInputStream dataStream = null;

    /**
     * Bytes consumed since open. Each read adds its width, so getPosition can answer without
     * asking the stream.
     */
    long position = 0;

    public short readShortOrdered(boolean bigEndian) throws IOException {
        short readShort = this.dataStream.readShort();
        this.position += 2;
        // DataInputStream always reads big-endian, so a little-endian request swaps after reading:
        // bytes 01 00 read as 0x0100 and come back as 1.
        return !bigEndian ? Short.reverseBytes(readShort) : readShort;
    }

    public void close() {
        try {
            this.dataStream.close();
            this.byteStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        this.buffer = null;
    }

    public void seek(long pos) throws IOException {
        this.dataStream.reset();
        this.dataStream.skip(pos);
        this.position = pos;
    }

    public void open(byte[] bytes) {
        this.buffer = bytes;
        this.byteStream = new ByteArrayInputStream(this.buffer);
        this.dataStream = new DataInputStream(this.byteStream);
        this.position = 0;
    }

    public byte[] readBytes(int byteCount) throws IOException {
        byte[] b = new byte[byteCount];
        this.dataStream.readFully(b, 0, byteCount);
        this.position += byteCount;
        return b;
    }

    public int readIntOrdered(boolean bigEndian) throws IOException {
        int readInt = this.dataStream.readInt();
        this.position += 4;
        return !bigEndian ? Integer.reverseBytes(readInt) : readInt;
    }

    public long getPosition() {
        return skip(0);
    }

    /**
     * Returns the new position, or 0 if the stream throws. A forward skip adds the count actually
     * skipped, which can be smaller near the end of the data. getPosition relies on skip(0)
     * changing nothing.
     */
    public long skip(long offset) {
        long target = this.position;
        long result = 0;
        if (offset < 0) {
            target += offset;
            try {
                this.dataStream.reset();
                this.dataStream.skip(target);
                this.position = target;
                result = this.position;
            } catch (IOException e1) {
            }
        } else {
            try {
                long skipped = this.dataStream.skip(offset);
                this.position += skipped;
                result = this.position;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    public byte readByte() throws IOException {
        byte b = this.dataStream.readByte();
        this.position++;
        return b;
    }

    public long readLongOrdered(boolean bigEndian) throws IOException {
        long readLong = this.dataStream.readLong();
        this.position += 8;
        return !bigEndian ? Long.reverseBytes(readLong) : readLong;
    }

    public short readShort() throws IOException {
        short readShort = this.dataStream.readShort();
        this.position += 2;
        return readShort;
    }

    public int readInt() throws IOException {
        int readInt = this.dataStream.readInt();
        this.position += 4;
        return readInt;
    }

    public long readLong() throws IOException {
        long readLong = this.dataStream.readLong();
        this.position += 8;
        return readLong;
    }

    public byte[] readCString() throws IOException {
        // Scans forward to the zero byte, then seeks back and reads again so the returned array
        // includes the terminator. For A B 0 the count is 2, the array is 3 bytes and the position
        // advances by 3. If the data ends with no zero byte, readByte throws EOFException.
        long position = getPosition();
        int count = 0;
        while (dataStream.readByte() != 0) {
            count++;
        }

        int totalCount = count + 1; // null terminator 포함
        byte[] b = new byte[totalCount];

        // 다시 시작 위치로 스트림 되돌리기
        seek(position);

        // 바이트 배열에 문자열 읽기
        dataStream.read(b, 0, totalCount);
        this.position += totalCount;

        return b; // 배열 반환
    }

}
