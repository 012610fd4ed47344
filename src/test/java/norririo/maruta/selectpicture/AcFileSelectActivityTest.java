/*
 * Builds a folder with two .jpg files and one .txt under external storage, opens the file picker
 * on it asking for jpg only, and checks the grid it fills, the confirmation dialog a tap raises
 * and the result the picker returns once the user accepts. The grid holds three cells per listed
 * file, so file r starts at position 3r.
 */
package norririo.maruta.selectpicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import norririo.maruta.R;
import zallavan.kensyuu.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The file picker lists the folder's files of the asked extensions and returns the tapped one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcFileSelectActivityTest {

	@Test
	public void picksAPictureFile() throws Exception {
		TestHost.device();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/pick/");
		dir.mkdirs();
		for (String name : new String[] {"b.jpg", "a.jpg", "c.txt"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(new byte[] {1, 2, 3});
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), acFileSelectActivity.class);
		intent.putExtra("m_ExtArray", new String[] {"jpg"});
		// File.getPath drops any trailing separator, so one is appended to pass the folder as a
		// path ending in a slash.
		intent.putExtra("m_InitPath", dir.getPath() + "/");
		intent.putExtra("m_CaptionTitle", "写真選択");
		acFileSelectActivity a = Robolectric.buildActivity(acFileSelectActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		TestHost.screen(a, "maruta_fileselect");

		GridView grid = a.findViewById(R.id.gridView1);
		// name, date, size per file, sorted by name; the .txt is not listed
		assertEquals(6, grid.getCount());
		assertEquals("a.jpg", grid.getItemAtPosition(0));
		assertEquals("b.jpg", grid.getItemAtPosition(3));
		// Position 4 is b.jpg's second cell (its row spans positions 3 to 5), so tapping any cell
		// of a row, not only the name, picks that row's file.
		grid.performItemClick(null, 4, 4);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("b.jpg　を開きます", String.valueOf(shadowOf(d).getTitle()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's handler finish the activity before its result is read.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("b.jpg", shadowOf(a).getResultIntent().getStringExtra("file.result"));
	}
}
