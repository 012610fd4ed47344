/*
 * Runs the log camera from the test harness activity, through a complete shot. The JpegCamera
 * shadow replaces Camera.takePicture and passes a 640x480 JPEG straight to the jpeg callback. The
 * test itself fires surfaceCreated on the preview's holder, then exercises a cancelled long-press
 * capture and confirms a shot. It then reads the saved file's EXIF GPS position and finally
 * returns the result to the harness.
 */
package norririo.maruta.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import norririo.maruta.R;
import norririo.maruta.testui.TestActivity;
import zallavan.kensyuu.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The log camera, started from the test harness, writes the photo's EXIF with the GPS position. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

	/** The camera device: Robolectric's camera, whose shot delivers a JPEG as a real sensor does. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The shadowed Camera instance, passed to the callback as the camera argument.
		 */
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			// A solid colour is enough, since the test only needs a non-empty JPEG to save.
			b.eraseColor(Color.rgb(200, 170, 120));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), real);
		}
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Depth-first search that returns the first SurfaceView in the tree, or null if there is none.
	 */
	static SurfaceView surface(View v) {
		if (v instanceof SurfaceView) {
			return (SurfaceView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SurfaceView s = surface(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	@Test
	public void shotIsSavedWithTheGpsPositionAndReturned() throws Exception {
		TestHost.device();
		TestActivity harness = Robolectric.buildActivity(TestActivity.class).setup().get();
		harness.findViewById(R.id.button1).performClick();
		Intent started = shadowOf(harness).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());

		// Robolectric does not launch the started activity, so the camera is built from the
		// captured intent.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
		idle(1500);
		// the system creates the preview surface
		SurfaceView preview = surface(camera.getWindow().getDecorView());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks itself, so surfaceCreated is called on each
		// registered callback.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		TestHost.screen(camera, "maruta_camera");

		// a long press asks for a screen capture; declining it brings the overlay back
		preview.performLongClick();
		// The overlay stays hidden while the capture request is pending; the cancelled result
		// makes it visible again.
		assertEquals(View.INVISIBLE, camera.overlayView.getVisibility());
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, camera.overlayView.getVisibility());

		camera.findViewById(R.id.cameraimageButton).performClick();
		idle(300);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("この画像の確定でよろしいですか？", String.valueOf(shadowOf(confirm).getMessage()));
		// Only the positive answer finishes the camera with a result intent.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(300);
		assertTrue(camera.isFinishing());
		Intent result = shadowOf(camera).getResultIntent();
		assertEquals("100-AA01", result.getStringExtra("version"));
		String jpeg = result.getStringExtra("saved_jpegfile");
		// The photo must be saved under /dcim/woodpic/ and be non-empty.
		assertTrue(jpeg, jpeg.contains("/dcim/woodpic/") && new File(jpeg).length() > 0);

		ExifInterface exif = new ExifInterface(jpeg);
		float[] latLon = new float[2];
		// getLatLong returns false when the GPS tags are absent.
		assertTrue("GPS in EXIF", exif.getLatLong(latLon));
		// 43-4-18.98 N, 141-21-1.79 E
		assertEquals(43 + 4 / 60.0 + 18.981 / 3600, latLon[0], 1e-4);
		assertEquals(141 + 21 / 60.0 + 1.786 / 3600, latLon[1], 1e-4);

		shadowOf(harness).receiveResult(started, Activity.RESULT_OK, result);
		idle(300);
		// The harness shows the returned file path as the message of its latest dialog.
		assertEquals(jpeg, String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
