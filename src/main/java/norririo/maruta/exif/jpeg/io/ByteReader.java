/*
 * Adapts the base ByteReader to the names ExifEditor calls; each method forwards to one base
 * method, and readUnsignedShort widens the signed short.
 */
package norririo.maruta.exif.jpeg.io;

import java.io.IOException;

/**
 * ExifEditorが使うバイト列リーダーです. 読み取りは zallavan.kensyuu.data.ByteReader に任せ、
 * ExifEditorの呼び方(load, readOffset, readShort(boolean)...)を加えます.
 */
public class ByteReader extends zallavan.kensyuu.data.ByteReader {

	public void load(byte[] bytes) {
		open(bytes);
	}

	/**
	 * 指定位置へ移動し、その位置を返します.
	 */
	public long readOffset(long pos) throws IOException {
		// Returns pos unchanged so a caller can seek and keep the offset in one expression.
		seek(pos);
		return pos;
	}

	public short readShort(boolean bigEndian) throws IOException {
		return readShortOrdered(bigEndian);
	}

	public int readInt(boolean bigEndian) throws IOException {
		return readIntOrdered(bigEndian);
	}

	public int readUnsignedShort() throws IOException {
		// Masking drops sign extension: a stored 0xFFFF reads as -1 and returns 65535.
		return readShort() & 0xffff;
	}

	public long position() {
		return getPosition();
	}

	/**
	 * NUL終端までのバイト列(NULを含む)を読みます.
	 */
	public byte[] readBytes() throws IOException {
		return readCString();
	}
}
