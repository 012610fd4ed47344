/*
 * Stand-in for OpenCV for Android's org.opencv.core.Mat (the library and its native code are not
 * part of the project). Only the members the app calls: new Mat() and x() (the obfuscated name of
 * the native object address, handed to the JNI stand-in in stubs/native-lib.c, which reads
 * nothing). The pixels are held in Java: rows x cols x channels bytes, row by row.
 */
package org.opencv.core;

public class Mat {
	int rows = 0;
	int cols = 0;
	int channels = 0;
	byte[] data = new byte[0];

	public Mat() {
	}

	/**
	 * Native object address. This stand-in has no native object, so it returns 0.
	 */
	public long x() {
		return 0L;
	}

	public int rows() {
		return rows;
	}

	public int cols() {
		return cols;
	}

	public int channels() {
		return channels;
	}

	/**
	 * Makes the Mat hold rows x cols x channels bytes (pixel data, row by row).
	 */
	public void put(int rows, int cols, int channels, byte[] data) {
		this.rows = rows;
		this.cols = cols;
		this.channels = channels;
		this.data = data;
	}

	public byte[] data() {
		return data;
	}
}
