/*
 * Checks, under Robolectric with native graphics, that ExifEditor reads the focal length from a
 * JPEG and writes a copy that carries an ExifRecord's timestamp and GPS position. A helper builds
 * the source shot in a temporary folder. The copy is then read back through ExifEditor and through
 * Android's ExifInterface, and decoded to show its pixels came through.
 */
package norririo.maruta.exif.jpeg.io;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import norririo.maruta.camera.model.EndianDouble;

import static org.junit.Assert.*;

/** The camera screen's EXIF step: focal length read from the shot, date and GPS written into the copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifEditorTest {
	/**
	 * Each test gets a fresh folder, deleted afterwards, so the source shot and out.jpg never
	 * persist between runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What a camera app leaves: a JPEG whose Exif holds the focal length (4.5 mm), or none when focal is null. */
	String shot(String focal) throws Exception {
		File f = tmp.newFile();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff8a6a40);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The Exif tags are added only after compression, by rewriting the saved file in place
		// with saveAttributes.
		if (focal != null) {
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focal);
			exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
			exif.saveAttributes();
		}
		return f.getPath();
	}

	/** As CameraActivity.addExif: focal length of the shot, current date, position 35°40'30.5"N 139°45'10"E. */
	@Test
	public void shotGetsDateAndPositionAndKeepsItsFocalLength() throws Exception {
		// The Exif rational 4500/1000 is 4.5 mm, the value readFocalLength must return.
		String src = shot("4500/1000");
		ExifEditor ed = new ExifEditor();
		EndianDouble focal = new EndianDouble();
		assertTrue(ed.readFocalLength(src, focal));
		assertEquals(4.5, focal.getValue(), 1e-9);

		ExifRecord er = new ExifRecord();
		er.timestamp.year = 2024;
		er.timestamp.month = 5;
		er.timestamp.day = 6;
		er.timestamp.hour = 7;
		er.timestamp.minute = 8;
		er.timestamp.second = 9;
		er.distanceLimit = Double.MAX_VALUE;
		er.focalLength = focal.getValue();
		er.gps.speed = Double.MAX_VALUE;
		er.gps.imgDirection = Double.MAX_VALUE;
		er.gps.dop = Double.MAX_VALUE;
		er.gps.destBearing = Double.MAX_VALUE;
		er.gps.position.latDegrees = 35;
		er.gps.position.latMinutes = 40;
		er.gps.position.latSeconds = 30.5;
		// A ref of 1 comes back below as "N" for latitude and "E" for longitude.
		er.gps.position.latRef = 1;
		er.gps.position.lonDegrees = 139;
		er.gps.position.lonMinutes = 45;
		er.gps.position.lonSeconds = 10;
		er.gps.position.lonRef = 1;
		er.gps.position.valid = true;
		String dst = new File(tmp.getRoot(), "out.jpg").getPath();
		// writeFile returns 1 when the copy is written.
		assertEquals(1, ed.writeFile(er, src, dst));

		EndianDouble back = new EndianDouble();
		assertTrue(ed.readFocalLength(dst, back));
		assertEquals(4.5, back.getValue(), 1e-9);
		ExifInterface exif = new ExifInterface(dst);
		// Each field is zero-padded to two digits, so month 5 becomes "05" and hour 7 becomes
		// "07".
		assertEquals("2024:05:06 07:08:09", exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED));
		assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		float[] latLon = new float[2];
		assertTrue(exif.getLatLong(latLon));
		// 35 + 40/60 + 30.5/3600 is about 35.67514. getLatLong returns floats, hence the 1e-5
		// tolerance.
		assertEquals(35 + 40 / 60.0 + 30.5 / 3600, latLon[0], 1e-5);
		assertEquals(139 + 45 / 60.0 + 10 / 3600.0, latLon[1], 1e-5);
		assertEquals(4.5, exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0), 1e-9);
		assertEquals("the image data follows", 64, android.graphics.BitmapFactory.decodeFile(dst).getWidth());
	}
}
