package norririo.maruta;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.FilePaths;
import zallavan.kensyuu.PillarReport;
import zallavan.kensyuu.TestHost;

import static norririo.maruta.Measure.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** From the inspection app's photo list into the measurement screen and back with the volumes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureFromPhotoListTest {
	static void tapMain(ActKensyuuSystemActivity a, int id) {
		DebugLog.logger.reset();
		View v = a.findViewById(id);
		assertNotNull("view " + id, v);
		v.performClick();
		idle(500);
	}

	/** The project's master file as the user imports it: a truck, a species, lengths and diameter classes. */
	static void masterFile() throws Exception {
		File dnz = new File(FilePaths.getStorageDocsDir(), "default.dnz");
		dnz.getParentFile().mkdirs();
		Files.write(dnz.toPath(), String.join("\r\n",
				"検収属性,樹種|スギ",
				"検収属性N,材長|2.00|3.00|4.00",
				"検収属性N,径級|14|16|18|20|22|24|26|28|30",
				"車両属性,4t車&よんとん|0001|2.20|2.00|2.50",
				"樹種属性,スギ&すぎ|0001|4.00|0.65", "").getBytes(Charset.forName("MS932")));
	}

	/**
	 * Start page → new project → header page 写真層積 → photo list (panel 14) in 認識 mode → tap the photo:
	 * the measurement screen opens on it with the project's master lists; 単木 measured and 登録ed, the
	 * project holds the row with its classes and the photo is marked as computed.
	 */
	@Test
	public void registeredVolumesReachTheProject() throws Exception {
		masterFile();
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/log1.jpg");
		photo.getParentFile().mkdirs();
		assertTrue(new File(photo("log1.jpg")).renameTo(photo));
		ActKensyuuSystemActivity main = TestHost.startMain();
		// the measurement model's parts, as the model update leaves them
		for (int i = 0; i < 6; i++) {
			new FileOutputStream(new File(main.getFilesDir(), "yolov3obj_a" + i)).close();
		}
		tapMain(main, zallavan.kensyuu.R.id.startbtn0);
		tapMain(main, zallavan.kensyuu.R.id.newfile_makename_rad2);
		((EditText) main.findViewById(zallavan.kensyuu.R.id.textinputedit)).setText("p11join");
		tapMain(main, zallavan.kensyuu.R.id.newfilenext);
		tapMain(main, zallavan.kensyuu.R.id.zoksettei_sousekisatuei);
		idle(1000);
		assertEquals(14, main.gameView.getCurrentType());
		Spinner folders = main.findViewById(zallavan.kensyuu.R.id.folderspinner1);
		assertEquals("DCIM/Camera", folders.getItemAtPosition(2));
		folders.setSelection(2);
		idle(500);
		tapMain(main, zallavan.kensyuu.R.id.imagegrid_ninsiki);
		GridView grid = main.findViewById(zallavan.kensyuu.R.id.imagegridView);
		assertEquals(1, grid.getCount());
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// the splash screen of the start
		}
		DebugLog.logger.reset();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle(500);
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActFreedPictActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(photo.getPath(), started.getStringExtra("Path"));

		ActFreedPictActivity a = start(started);
		assertEquals("4t車", a.getDnzData().GetVehicleDataArray().get(0).GetTitle());
		settings(a);
		detect(a, 340, 600, 100, 580, 600, 100, 820, 600, 70);
		referenceLine(a, 100, 1000, 1500, 1000);
		click(a, R.id.dr_Resist);
		assertTrue(a.isFinishing());
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		idle(1500);

		ArrayList<PillarReport> rows = main.dataStore.getStore().getRows();
		assertEquals(1, rows.size());
		PillarReport row = rows.get(0);
		assertEquals("log1.jpg", row.getShortTitle());
		assertEquals(PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU, row.getMakeType());
		assertEquals("スギ", row.getSiteName());
		assertEquals(3, row.getCount());
		assertEquals(2, row.getPillars().size());
		assertTrue(row.getVolume() > 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "BearuqPhots/log1.jpg").exists());
		folders.setSelection(0);
		idle(500);
		View cell = grid.getChildAt(0);
		assertEquals("層積計算済み", ((TextView) ((ViewGroup) cell).getChildAt(2)).getText().toString());
		TestHost.screen(main, "maruta_photolist_after");
	}
}
