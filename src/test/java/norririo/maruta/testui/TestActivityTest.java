/*
 * Writes a save file of three circle lines and one malformed line where the harness reads it, taps
 * the outline button, and checks by wall clock that the work ran before the click returned, with
 * the activity still open.
 */
package norririo.maruta.testui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import norririo.maruta.R;
import norririo.maruta.camera.util.CommonUtils;
import zallavan.kensyuu.TestHost;

import static org.junit.Assert.*;

/** The harness's 外周 button reads the saved circles (idx,x,y,r) and builds the outline from them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

	@Test
	public void outlineFromASavedCircleFile() throws Exception {
		TestHost.device();
		File f = new File(CommonUtils.getSdcardPath() + "1. 丸3点.save");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write("00001,100.0,100.0,40.0\n00002,180.0,100.0,40.0\n00003,140.0,170.0,40.0\nbad line\n".getBytes(StandardCharsets.UTF_8));
		}
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		long t = System.currentTimeMillis();
		a.findViewById(R.id.buttonsmoozgaisyuu).performClick();
		// The click runs on the test thread, so the elapsed time covers everything its handler
		// does synchronously before returning.
		assertTrue("read and computed", System.currentTimeMillis() - t >= 1100);
		assertFalse(a.isFinishing());
	}
}
