/*
 * Checks that a photo taken from the header page is renamed after the project, registered in the
 * data store and given EXIF tags, while its pixels stay the camera's. The camera is simulated: the
 * test finds the ACTION_IMAGE_CAPTURE request the activity started, writes a JPEG to that
 * request's EXTRA_OUTPUT URI, and delivers a result through the shadow activity. It then idles the
 * main looper so the activity's result handling runs before the file is read. A direct
 * ExifEditor.saveExif call covers southern and western positions, and the missing-source return
 * code.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import zallavan.kensyuu.data.ExifEditor;
import zallavan.kensyuu.data.Session2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zallavan.kensyuu.Photos.*;

/** A photo taken from the header page gets the project's position in its EXIF (data/ExifEditor). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraExifTest {

	@Test
	public void takenPhotoCarriesTheProjectsPosition() throws Exception {
		// The position string is latitude and longitude in degree-minute-second form, then
		// altitude. For example 35-40-12.5 gives 35 + 40/60 + 12.5/3600 ≈ 35.670139, and
		// 139-45-30.25 gives ≈ 139.758403; getLatLong must return these below.
		ActKensyuuSystemActivity a = project("現場C", "35-40-12.5,139-45-30.25,40.0");
		click(header(a), R.id.zoksettei_photddsatuei);
		answerCamera(a);

		String name = a.title + "_1.jpg";   // renamed after the project and registered
		assertEquals("1ファイルを登録しました", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.dataStore.findRecord(name));
		String path = photoDir() + name;
		ExifInterface exif = new ExifInterface(path);
		// Seconds are stored as a rational over 1000000, so 12.5 s is written as 12500000/1000000.
		assertEquals("35/1,40/1,12500000/1000000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("139/1,45/1,30250000/1000000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		assertEquals(40.0, exif.getAltitude(0), 1e-9);
		float[] ll = new float[2];
		assertTrue(exif.getLatLong(ll));
		assertEquals(35.670139, ll[0], 1e-5);
		assertEquals(139.758403, ll[1], 1e-5);
		assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED));
		Bitmap photo = BitmapFactory.decodeFile(path);   // still the camera's picture
		assertEquals(64, photo.getWidth());
		assertEquals(48, photo.getHeight());
	}

	@Test
	public void withoutAPositionTheCameraFocalLengthAndDateStay() throws Exception {
		// With an empty position the app first shows a dialog about registering latitude and
		// longitude. The test answers it with the neutral button and checks its text.
		ActKensyuuSystemActivity a = project("現場N", "");
		click(header(a), R.id.zoksettei_photddsatuei);
		assertEquals("この場所の緯度経度を登録します。\r\n（あとで取得することも可能です）", Photos.answer(DialogInterface.BUTTON_NEUTRAL));

		// this camera app writes its own EXIF with the lens' focal length
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult cam = started(a, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File target = new File(photoDir() + out.getLastPathSegment());
		// The JPEG goes through the content resolver to the output URI, but the EXIF edit uses the
		// photo folder path named by the URI's last segment. Both must point at the same file for
		// the camera's focal length to be seen later.
		jpeg(a.getContentResolver().openOutputStream(out));
		ExifInterface camExif = new ExifInterface(target.getPath());
		camExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "4500/1000");
		camExif.saveAttributes();
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// Two seconds of looper time are advanced so that work the result handling posts,
		// including delayed tasks, has run before the renamed file is opened.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		ExifInterface exif = new ExifInterface(photoDir() + a.title + "_1.jpg");
		// Without a position no GPS tags are written. The camera's 4500/1000 focal length (4.5)
		// survives the app's rewrite, a digitized time is added, and subject distance stays
		// absent.
		assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals(4.5, exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0), 1e-9);
		assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED));
		assertNull(exif.getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE));
	}

	@Test
	public void cancelledCaptureLeavesNothing() throws Exception {
		ActKensyuuSystemActivity a = project("現場Z", "35-40-12.5,139-45-30.25,40.0");
		click(header(a), R.id.zoksettei_photddsatuei);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult cam = started(a, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Opening and closing the output stream leaves an empty file at the target. A cancelled
		// result must delete that file and leave the data store's text empty.
		a.getContentResolver().openOutputStream(out).close();   // the camera opened its output, then the user backed out
		File target = new File(photoDir() + out.getLastPathSegment());
		assertTrue(target.exists());
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(target.exists());
		assertEquals("", a.dataStore.toText());
	}

	@Test
	public void southernAndWesternPositionsGetTheirRefs() throws Exception {
		File f = jpeg(new File(filesDir(), "sw.jpg").getPath());
		Session2 s = new Session2();
		// These config fields form the timestamp 2024:05:07 09:08:07 expected below; distance
		// becomes the subject distance and ratio the focal length.
		s.config.year = 2024; s.config.month = 5; s.config.day = 7; s.config.hour = 9; s.config.minute = 8; s.config.second = 7;
		s.distance = 12.5;                   // subject distance
		s.ratio = 4.2;                       // focal length
		s.metrics.spread = s.metrics.total = s.metrics.maximum = s.metrics.average = Double.MAX_VALUE;
		s.metrics.first.enabled = true;
		// Negative rows and cols choose the S and W refs. count/index/weight are the latitude's
		// degrees, minutes and seconds, mode/level/scale are the longitude's, and minY is the
		// altitude, as the asserts show. For example, 33 + 52/60 + 4.5/3600 ≈ 33.867917 is read
		// back as -33.867917.
		s.metrics.first.rows = -1;           // south
		s.metrics.first.cols = -1;           // west
		s.metrics.first.count = 33; s.metrics.first.index = 52; s.metrics.first.weight = 4.5;
		s.metrics.first.mode = 151; s.metrics.first.level = 12; s.metrics.first.scale = 36.25;
		s.metrics.minY = 58.25;
		// Here the source and destination are the same file, and 1 is returned. When the first
		// path does not exist the call returns -10, checked at the end.
		assertEquals(1, new ExifEditor().saveExif(s, f.getPath(), f.getPath()));

		ExifInterface exif = new ExifInterface(f.getPath());
		assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		float[] ll = new float[2];
		assertTrue(exif.getLatLong(ll));
		assertEquals(-(33 + 52 / 60.0 + 4.5 / 3600), ll[0], 1e-5);
		assertEquals(-(151 + 12 / 60.0 + 36.25 / 3600), ll[1], 1e-5);
		assertEquals(58.25, exif.getAltitude(0), 1e-9);
		assertEquals("2024:05:07 09:08:07", exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED));
		assertEquals(4.2, exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0), 1e-9);
		assertEquals(12.5, exif.getAttributeDouble(ExifInterface.TAG_SUBJECT_DISTANCE, 0), 1e-9);

		zallavan.kensyuu.data2.NumberCodec focal = new zallavan.kensyuu.data2.NumberCodec();   // the class's own reader agrees
		// readFocalLength fills the NumberCodec and returns true, so the class reads back the 4.2
		// it wrote.
		assertTrue(new ExifEditor().readFocalLength(f.getPath(), focal));
		assertEquals(4.2, focal.getValue(), 1e-9);
		assertEquals(-10, new ExifEditor().saveExif(s, f.getPath() + ".none", f.getPath()));   // no photo, nothing written
	}

	/**
	 * The files directory of the Robolectric application holds the test photo for the direct
	 * ExifEditor call.
	 */
	static File filesDir() {
		return org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
	}
}
