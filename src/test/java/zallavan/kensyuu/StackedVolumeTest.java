/*
 * Tests the stacked-volume flow on panel 14. openPanel() moves from the header page to the panel,
 * and tapping a grid cell starts the measurement screen for a result. answer() plays that screen's
 * part by returning an Intent built with result() and species(). The returned columns become
 * PillarReport rows in the project store, the cell shows a status, and the project .ksv file holds
 * the same rows. KensyuuSheet.fromIntent is also tested directly for make types, blank rows and
 * unused columns. Other tests cover re-measuring a photo, long-press copies under sequential
 * names, and measuring a camera-folder photo, which copies it into the project. Helpers such as
 * project, registered, grid, tapCell, await, layout and click come from the static import of
 * Photos.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zallavan.kensyuu.Photos.*;

/** Stacked-volume photos (panel 14) measured in ActFreedPictActivity, its results read into the project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackedVolumeTest {

	/** Header page → 層積撮影 (model files present, the model stays locked) → panel 14 with the project's photos. */
	static ImageGridLayout openPanel(ActKensyuuSystemActivity a) throws Exception {
		// Creates the six empty files yolov3obj_a0 to yolov3obj_a5 in the app's files directory;
		// the doc comment above counts these as the model files being present.
		for (int i = 0; i < 6; i++) new File(a.getFilesDir(), "yolov3obj_a" + i).createNewFile();
		click(header(a), R.id.zoksettei_sousekisatuei);
		// One second of main-looper time lets the panel switch posted by the click take effect
		// before the panel type is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(14, a.gameView.getCurrentType());
		layout(a);
		return a.gameView.panelType14;
	}

	/**
	 * Matches on "/" plus the name, so that "s1.jpg" cannot match a path ending in "xs1.jpg". The
	 * test fails if the photo is absent.
	 */
	static int position(GridView g, String name) {
		for (int i = 0; i < g.getCount(); i++) {
			if (((String) g.getItemAtPosition(i)).endsWith("/" + name)) return i;
		}
		fail(name + " not in the grid");
		return -1;
	}

	static String status(ActKensyuuSystemActivity a, GridView g, String name) {
		layout(a);
		// Only visible items have child views, so the grid position is offset by the first visible
		// position. Child 1 of the cell must show the name, which confirms the right cell was
		// found, and child 2 holds the status.
		ViewGroup cell = (ViewGroup) g.getChildAt(position(g, name) - g.getFirstVisiblePosition());
		assertEquals(name, ((TextView) cell.getChildAt(1)).getText().toString());
		return ((TextView) cell.getChildAt(2)).getText().toString();
	}

	/** One species of a column, as the measurement screen returns it. */
	static Bundle species(String jushu, String zaiseki, String... trees) {
		Bundle b = new Bundle();
		b.putString("Jushu", jushu);
		b.putString("Zaichou", "4.0");
		b.putString("Kuugeki", "0.35");
		b.putString("Kobetsu1", "null");
		b.putString("Kobetsu2", "");
		b.putString("Menseki", "2.500");
		b.putString("Zaiseki", zaiseki);
		b.putString("ManualGaishuuData", "null");
		b.putString("AutoTanbokuCnt", String.valueOf(trees.length));
		b.putString("KeikyuuZaisekiCnt", String.valueOf(trees.length));
		for (int i = 0; i < trees.length; i++) {
			String[] t = trees[i].split(":");   // 径級:本数
			b.putString("Keikyuu" + i, t[0]);
			b.putString("KeikyuuHonsuu" + i, t[1]);
			b.putString("KeikyuuMenseki" + i, "0.05");
			b.putString("KeikyuuZaiseki" + i, "0.2");
		}
		return b;
	}

	/** The result extras of the measurement screen: one column per picture. */
	static Intent result(String makeType, Object... columns) {
		Intent data = new Intent();
		data.putExtra("MakeType", makeType);
		data.putExtra("RetsuCnt", String.valueOf(columns.length / 2));
		int jushu = 0;
		for (int c = 0; c < columns.length; c += 2) {
			Bundle[] sp = (Bundle[]) columns[c + 1];
			jushu = Math.max(jushu, sp.length);
		}
		data.putExtra("JushuCnt", String.valueOf(jushu));
		for (int c = 0; c < columns.length; c += 2) {
			Bundle col = new Bundle();
			col.putString("UseFlg", "true");
			col.putString("PictureName", (String) columns[c]);
			Bundle[] sp = (Bundle[]) columns[c + 1];
			for (int j = 0; j < jushu; j++) col.putBundle("Jushu" + (j + 1), j < sp.length ? sp[j] : species("", ""));
			data.putExtra("Retsu" + (c / 2 + 1), col);
		}
		return data;
	}

	static Bundle[] of(Bundle... b) {
		return b;
	}

	/** The measurement screen's part: the started activity returns data. */
	static ShadowActivity.IntentForResult answer(Activity a, Intent data) {
		// Finds the recorded start of ActFreedPictActivity and delivers RESULT_OK with the data to
		// the activity. It then idles two seconds so the result handling, the store update and the
		// grid refresh all complete.
		ShadowActivity.IntentForResult r = started(a, "norririo.maruta.ActFreedPictActivity");
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return r;
	}

	@Test
	public void measuredPhotoGetsItsVolumesIntoTheProject() throws Exception {
		masterFile();
		ActKensyuuSystemActivity a = project("現場S", "");
		registered(a, "s1.jpg", "s2.jpg");
		ImageGridLayout p = openPanel(a);
		GridView g = grid(p);
		// Waits until the grid lists both registered photos before laying out and tapping.
		await("grid", () -> g.getCount() == 2);
		layout(a);
		String s1 = photoDir() + "s1.jpg";

		tapCell(g, position(g, "s1.jpg"));   // 認識 mode is where the panel starts
		// One column with two species gives two rows in species order, with volumes taken from
		// Zaiseki and width from Zaichou "4.0".
		ShadowActivity.IntentForResult r = answer(a, result("MakeType_Manual", s1, of(species("スギ", "1.234"), species("ヒノキ", "0.500"))));
		assertEquals(s1, r.intent.getStringExtra("Path"));
		assertEquals("1", r.intent.getStringExtra("VehicleCnt"));   // the attribute lists go with it
		assertEquals("2", r.intent.getStringExtra("WoodCnt"));

		ArrayList<PillarReport> rows = a.dataStore.getStore().getRows();
		assertEquals(2, rows.size());
		assertEquals("スギ", rows.get(0).getSiteName());
		assertEquals(1.234, rows.get(0).getVolume(), 1e-9);
		assertEquals(4.0, rows.get(0).getWidth(), 1e-9);
		assertEquals(PillarReport.MakeType.MAKETYPE_MANUAL, rows.get(0).getMakeType());
		assertEquals("層積計算済み", status(a, g, "s1.jpg"));
		// The photo that was not measured keeps an empty status.
		assertEquals("", status(a, g, "s2.jpg"));

		InspectionRecord saved = new InspectionRecord();   // the project file holds them too
		// Loads the project file, named by the title, into a fresh record, so the count of rows
		// named s1.jpg comes from disk.
		InspectionRecord.load(FilePaths.getStorageDocsDir() + a.title + ".ksv", saved);
		assertEquals(2, saved.getStore().countNamed("s1.jpg"));
		TestHost.screen(a, "p12_stacked_volume");
	}

	@Test
	public void makeTypesAndColumnsOfTheResult() {
		KensyuuSheet sheet = new KensyuuSheet();
		// A single species with trees 14:3 and 16:2 gives one row with two pillars. The second
		// pillar has number 16 and quantity 2.
		ArrayList<PillarReport> rows = sheet.fromIntent(result("MakeType_AutoTanboku", "/p/a.jpg", of(species("スギ", "0.400", "14:3", "16:2"))), true);
		assertEquals(1, rows.size());
		assertEquals(PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU, rows.get(0).getMakeType());
		assertEquals(2, rows.get(0).getPillars().size());
		assertEquals(16, rows.get(0).getPillars().get(1).getNumber());
		assertEquals(2, rows.get(0).getPillars().get(1).getQuantity());
		assertEquals(2, rows.get(0).getCount());                 // AutoTanbokuCnt
		assertEquals("", rows.get(0).getRemarkFirst());          // "null" is blanked
		sheet.getRows().addAll(rows);
		assertEquals(2, sheet.countCells());                     // one per tree

		rows = sheet.fromIntent(result("MakeType_Gaishuu", "/p/b.jpg", of(species("ヒノキ", "0.800"))), true);
		assertEquals(PillarReport.MakeType.MAKETYPE_AUTO_GAISHUU, rows.get(0).getMakeType());   // any other type
		assertEquals("b.jpg", rows.get(0).getShortTitle());

		// Both a missing MakeType and the string "null" give null, not an empty list.
		assertNull(sheet.fromIntent(new Intent(), true));        // no MakeType
		assertNull(sheet.fromIntent(result("null", "/p/b.jpg", of(species("スギ", "1.0"))), true));

		// a column not in use ends the columns; a species without volume ends its column (a blank row stands for it)
		Intent two = result("MakeType_Manual", "/p/c.jpg", of(species("スギ", "0.000"), species("ヒノキ", "1.0")), "/p/d.jpg", of(species("スギ", "1.0")));
		rows = sheet.fromIntent(two, true);
		assertEquals(3, rows.size());
		assertEquals("c.jpg", rows.get(0).getShortTitle());
		assertEquals("", rows.get(0).getSiteName());
		assertEquals("d.jpg", rows.get(1).getShortTitle());
		assertEquals("スギ", rows.get(1).getSiteName());
		assertEquals(1, sheet.fromIntent(two, false).size());   // without blank rows
		// Marking column 1 unused ends the columns before any are read, so column 2 gives nothing
		// either. The edited bundle is put back as the extra before the call.
		two.getBundleExtra("Retsu1").putString("UseFlg", "false");
		two.putExtra("Retsu1", two.getBundleExtra("Retsu1"));
		assertEquals(0, sheet.fromIntent(two, true).size());
	}

	@Test
	public void remeasuringReplacesOrClearsAPhotosVolumes() throws Exception {
		masterFile();
		ActKensyuuSystemActivity a = project("現場R", "");
		registered(a, "r1.jpg");
		ImageGridLayout p = openPanel(a);
		GridView g = grid(p);
		await("grid", () -> g.getCount() == 1);
		layout(a);
		String r1 = photoDir() + "r1.jpg";
		tapCell(g, 0);
		// Two species give two rows named r1.jpg.
		answer(a, result("MakeType_Manual", r1, of(species("スギ", "1.0"), species("ヒノキ", "2.0"))));
		assertEquals(2, a.dataStore.getStore().countNamed("r1.jpg"));

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tapCell(g, 0);   // measured already: the user is asked first
		// The question names the photo and its 2 existing rows. Answering yes starts the
		// measurement screen again.
		assertEquals("[r1.jpg]の層積計算は実施済みです。2レコードを上書きしてよろしいですか？", Photos.answer(DialogInterface.BUTTON_POSITIVE));
		answer(a, result("MakeType_Tanboku2", r1, of(species("スギ", "3.0"))));
		// The single スギ row of volume 3.0 replaces both earlier rows instead of being added to
		// them.
		ArrayList<PillarReport> rows = a.dataStore.getStore().getRows();
		assertEquals(1, rows.size());
		assertEquals(3.0, rows.get(0).getVolume(), 1e-9);

		tapCell(g, 0);
		Photos.answer(DialogInterface.BUTTON_POSITIVE);
		answer(a, new Intent());   // no MakeType: nothing changes
		assertEquals("層積連携エラー１", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows.size());

		tapCell(g, 0);
		Photos.answer(DialogInterface.BUTTON_POSITIVE);
		// A species with volume 0.000 ends the column with no rows. That removes the photo's rows,
		// and its status goes blank.
		answer(a, result("MakeType_Manual", r1, of(species("スギ", "0.000"))));   // nothing measured now
		assertEquals(0, a.dataStore.getStore().countNamed("r1.jpg"));
		assertEquals("", status(a, g, "r1.jpg"));
	}

	/** A long press in the project folder copies the photo into the same folder under the next sequential name and registers it. */
	@Test
	public void projectPhotoIsCopiedUnderItsSequentialName() throws Exception {
		masterFile();
		ActKensyuuSystemActivity a = project("現場K", "");
		registered(a, "k1.jpg");
		GridView g = grid(openPanel(a));
		await("grid", () -> g.getCount() == 1);
		layout(a);
		// Each long press copies k1.jpg again, and the copies are named k1c1 and then k1c2, so the
		// suffix counts past copies already present. Each copy is registered, and the grid ends
		// with 3 photos.
		for (String copy : new String[] {"k1c1.jpg", "k1c2.jpg"}) {
			g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
			assertEquals("指定画像のコピーを作成しますか？", Photos.answer(DialogInterface.BUTTON_POSITIVE));
			assertEquals("1ファイルを登録しました", ShadowToast.getTextOfLatestToast());
			assertTrue(copy, new File(photoDir() + copy).exists());
			assertNotNull(a.dataStore.findRecord(copy));
		}
		await("grid", () -> g.getCount() == 3);
	}

	@Test
	public void cameraFolderPhotoIsCopiedIntoTheProject() throws Exception {
		masterFile();
		ActKensyuuSystemActivity a = project("現場D", "");
		String d1 = CommonUtil.getSdcardPath() + "DCIM/Camera/d1.jpg";
		jpeg(d1);
		ImageGridLayout p = openPanel(a);
		Spinner folders = p.findViewById(R.id.folderspinner1);
		// Position 2 of the folder spinner is the DCIM/Camera folder that jpeg(d1) just filled.
		assertEquals("DCIM/Camera", folders.getItemAtPosition(2));
		folders.setSelection(2);
		ShadowLooper.idleMainLooper();
		GridView g = grid(p);
		await("camera folder", () -> g.getCount() == 1);
		layout(a);

		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);   // copies only in the project folder
		assertEquals("コピー機能は『プロジェクト（管理中）』フォルダの時のみ使用できます。", ShadowToast.getTextOfLatestToast());

		tapCell(g, 0);
		answer(a, result("MakeType_Manual", d1, of(species("スギ", "1.5"))));
		// Measuring a photo from outside the project copies it into the project photo folder and
		// registers it with one row.
		assertTrue(new File(photoDir() + "d1.jpg").exists());
		assertNotNull(a.dataStore.findRecord("d1.jpg"));
		assertEquals(1, a.dataStore.getStore().countNamed("d1.jpg"));

	}
}
