/*
 * Stand-in for OpenCV for Android's org.opencv.core.Mat (the library and its native code are not
 * part of the project). Only the members the app calls: new Mat() and x() (the obfuscated name of
 * the native object address, handed to the JNI stand-in in stubs/native-lib.c). The pixels are
 * held in Java: rows x cols x channels bytes, row by row; x() is a handle from which the native
 * side gets this Mat back (at) and reads them.
 */
package org.opencv.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Mat {
	private static final Map<Long, WeakReference<Mat>> handles = new HashMap<>();
	private static long lastHandle = 0;
	private long handle = 0;
	int rows = 0;
	int cols = 0;
	int channels = 0;
	byte[] data = new byte[0];

	public Mat() {
	}

	/**
	 * Native object address: here a handle that at() turns back into this Mat.
	 */
	public long x() {
		synchronized (handles) {
			if (handle == 0) {
				handles.values().removeIf(ref -> ref.get() == null);
				handle = ++lastHandle;
				handles.put(handle, new WeakReference<>(this));
			}
			return handle;
		}
	}

	/** The Mat whose x() gave this handle, or null. Called by the JNI stand-in. */
	static Mat at(long handle) {
		synchronized (handles) {
			WeakReference<Mat> ref = handles.get(handle);
			return ref == null ? null : ref.get();
		}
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
