/*
 * Stand-in for OpenCV for Android's org.opencv.imgproc.Imgproc. g is the obfuscated name of
 * cvtColor(src, dst, code); the app calls it with code 3 (COLOR_RGBA2BGR), which this stand-in
 * converts. Any other code copies the pixels unchanged.
 */
package org.opencv.imgproc;

import org.opencv.core.Mat;

public class Imgproc {
	public static final int COLOR_RGBA2BGR = 3;

	public static void g(Mat src, Mat dst, int code) {
		byte[] in = src.data();
		if (code == COLOR_RGBA2BGR && src.channels() == 4) {
			int n = src.rows() * src.cols();
			byte[] out = new byte[n * 3];
			for (int i = 0; i < n; i++) {
				out[i * 3] = in[i * 4 + 2];
				out[i * 3 + 1] = in[i * 4 + 1];
				out[i * 3 + 2] = in[i * 4];
			}
			dst.put(src.rows(), src.cols(), 3, out);
		} else {
			dst.put(src.rows(), src.cols(), src.channels(), in.clone());
		}
	}
}
