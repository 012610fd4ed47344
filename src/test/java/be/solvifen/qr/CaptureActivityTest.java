package be.solvifen.qr;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import zallavan.kensyuu.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The QR camera screen: preview frames from the camera (Robolectric's camera shadow) are decoded. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void returnsTheTextOfTheFirstFrameHoldingAQrCode() throws Exception {
		TestHost.device();
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowCamera shadowCamera = shadowOf(camera.m_camera);

		shadowCamera.invokePreviewCallback(frame(null, camera.m_previewWidth, camera.m_previewHeight));
		assertFalse(camera.isFinishing());

		showQr(camera, "ftp,/a/,/b/,u,p,on,off,sjis,off");
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals("ftp,/a/,/b/,u,p,on,off,sjis,off", shadowOf(camera).getResultIntent().getStringExtra("qrcode.decodestring"));
	}

	@Test
	public void cancelButtonReturnsCanceled() {
		TestHost.device();
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		((Button) frame.getChildAt(2)).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	/** Holds the QR code of text in front of the camera: one preview frame through the camera shadow. */
	public static void showQr(CaptureActivity camera, String text) throws Exception {
		shadowOf(camera.m_camera).invokePreviewCallback(frame(text, camera.m_previewWidth, camera.m_previewHeight));
	}

	/** An NV21 frame: the QR code of text on white (or a blank frame for null), chroma neutral. */
	static byte[] frame(String text, int width, int height) throws Exception {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 255);
		if (text != null) {
			int side = Math.min(width, height);
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (m.get(x, y)) frame[y * width + x] = 0;
				}
			}
		}
		return frame;
	}
}
