/*
 * Robolectric tests of the print list's forms, which are saved as JPEG pages and shared. Each test
 * opens a project built from an InspectionRecord with the Outputs helpers and sets 帳票印刷タイプ in
 * configStore2 before tapping kensyuuprinter. It then prints one row of the print list, or fills
 * panel 15, and waits for the share intent. The intent's "FileName" extra names the saved first
 * page, which assertPage checks. One test draws the pages directly through SummaryBuilder to read
 * the cells it lays out, and another tries every print type in turn on the same counts.
 */
package zallavan.kensyuu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zallavan.kensyuu.form.LabelItem;

import static org.junit.Assert.*;
import static zallavan.kensyuu.Outputs.*;

/** The printed forms of the print list, saved as JPEG pages and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFormsTest {

	@Test
	public void deliveryFormFromPrintButton() throws Exception {
		// Print type "0" lists customers; the sample record yields A社 alone.
		ActKensyuuSystemActivity a = openProject("p7timber", sample());
		AppKensyuuApplication.configStore2.setString("帳票印刷タイプ", "0");
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		assertEquals(Arrays.asList("A社"), printList(a).items);
		print(a, 0);

		// The share carries a content URI from the app's provider for
		// MyDocuments/printer_doc/<name>. The "FileName" extra holds the real file in the printer
		// doc directory, named 帳票….jpg.
		Intent share = awaitShare(a);
		assertNotNull(share);
		assertEquals("image/jpeg", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("zallavan.kensyuu.provider", uri.getAuthority());
		File jpg = new File(share.getStringExtra("FileName"));
		assertEquals(new File(FilePaths.getPrinterDocRootDir()), jpg.getParentFile());
		assertTrue(jpg.getName(), jpg.getName().startsWith("帳票") && jpg.getName().endsWith(".jpg"));
		assertTrue(uri.getPath().endsWith("/MyDocuments/printer_doc/" + jpg.getName()));
		assertPage(jpg);

		// a page that can't be written is reported and not shared
		File dir = jpg.getParentFile();
		// The printer directory is moved aside and a plain file takes its path, so writing the
		// page fails with an IO error whose text contains "Not a directory".
		assertTrue(dir.renameTo(new File(dir.getPath() + "_moved")) && dir.createNewFile());
		ShadowToast.reset();
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		print(a, 0);
		Intent shared = null;
		// Polls in 100 ms steps, for up to 90 s, until a share or a toast appears; the test passes
		// only when no share came and the toast names the error.
		for (long end = System.currentTimeMillis() + 90_000; shared == null && ShadowToast.getTextOfLatestToast() == null
				&& System.currentTimeMillis() < end; ) {
			shared = awaitShare(a, 100);
		}
		assertNull(shared);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Not a directory"));
	}

	@Test
	public void otherFormsFromContextMenu() throws Exception {
		InspectionRecord rec = sample();
		rec.treeList.add(row("スギ", "2.0", 14, 1, "A社"));
		rec.treeList.add(row("スギ", "5.0", 16, 1, "A社"));
		// The 64 cm row, two logs long 4.0 m, is what puts the 62-70 cm classes on a page of their
		// own.
		rec.treeList.add(row("スギ", "4.0", 64, 2, "A社"));
		rec.treeList.add(row("ヒノキ", "2.0", 12, 1, "A社"));
		rec.treeList.add(row("ヒノキ", "3.0", 16, 1, "A社"));
		rec.treeList.add(row("スギ中玉A", "4.0", 30, 2, "A社"));
		rec.treeList.add(row("スギ中玉B", "4.0", 30, 1, "A社"));
		ActKensyuuSystemActivity a = openProject("p7forms", rec);

		// 材積あり: スギ's four lengths (and its 62-70 classes on a page of their own), ヒノキ's three,
		// then the two 中玉 species on one page: four pages, saved as <name>, _2, _3, _4
		menu(a, "材積あり");
		print(a, 0);
		// The page count is announced before anything is saved, and はい starts saving. Pages after
		// the first take _2, _3, _4 before .jpg, and the absent _5 confirms exactly four.
		assertEquals("4枚の帳票が出力されます。", message(shown()));
		answer(shown(), DialogInterface.BUTTON_POSITIVE);
		File jpg = new File(awaitShare(a).getStringExtra("FileName"));
		assertPage(jpg);
		for (int page = 2; page <= 4; page++) assertPage(new File(jpg.getPath().replace(".jpg", "_" + page + ".jpg")));
		assertFalse(new File(jpg.getPath().replace(".jpg", "_5.jpg")).exists());

		String[] forms = {"国有林_一般", "国有林_一般70まで", "国有林_一般_小径", "国有林_秋田スギ"};
		// Each remaining form is picked from the context menu and must produce a share. 国有林_一般_小径
		// prints row 1 and first answers the dialog about the class it cannot print.
		for (String form : forms) {
			menu(a, form);
			if (form.equals("国有林_一般_小径")) {
				print(a, 1);	// スギ 4 m: its 64 cm class is named before the page is saved
				assertEquals(form, "[径級 64]は帳票に印字されません", message(shown()));
				answer(shown(), DialogInterface.BUTTON_POSITIVE);
			} else {
				print(a, 0);
			}
			Intent share = awaitShare(a);
			assertNotNull(form, share);
			assertPage(new File(share.getStringExtra("FileName")));
		}
	}

	/**
	 * 材積あり's second page, of the 62-70 cm classes, has those five in its diameter column
	 * and no others: the cells as the print list's 材積あり (printSummary) builds and draws them.
	 */
	@Test
	public void largeClassPageShowsOnlyItsDiameters() throws Exception {
		InspectionRecord rec = sample();
		rec.treeList.add(row("スギ", "4.0", 64, 2, "A社"));
		ActKensyuuSystemActivity a = openProject("p7large", rec);
		List<List<String>> drawn = new ArrayList<>();	// per page, the diameter cells
		// Captures the diameter column before drawing: 32 rows, 10 cells per row, the first at
		// cell 36. For example, row 1 is cells.get(46) and row 31 is cells.get(346). Each page
		// adds one list to drawn.
		SummaryBuilder builder = new SummaryBuilder() {
			@Override
			public void drawKeys(Canvas canvas, ArrayList<LabelItem> cells) {
				List<String> diameters = new ArrayList<>();
				for (int row = 0; row < 32; row++) diameters.add(cells.get(36 + row * 10).text);	// first cell of each row
				drawn.add(diameters);
				super.drawKeys(canvas, cells);
			}
		};
		// The builder is set up by hand instead of through the print list; renderPages draws every
		// page for the title A社.
		builder.activity = a;
		builder.dataSource = a.dataStore;
		builder.title = "A社";
		builder.renderPages();
		// The last page must hold 62 to 70 padded with blanks to 32 rows; the first page runs from
		// 6 in row 0 to 60 in row 31.
		List<String> large = new ArrayList<>(Arrays.asList("62", "64", "66", "68", "70"));
		while (large.size() < 32) large.add("");
		assertEquals(large, drawn.get(drawn.size() - 1));
		assertEquals("6", drawn.get(0).get(0));
		assertEquals("60", drawn.get(0).get(31));
	}

	@Test
	public void pileFormFromPanel15() throws Exception {
		ActKensyuuSystemActivity a = openProject("p7souseki", sample());
		// Print type "6" opens panel 15, where piles are entered, instead of a list.
		AppKensyuuApplication.configStore2.setString("帳票印刷タイプ", "6");
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		layout(a);
		ChouhyouConfigView panel = a.gameView.panelType15;
		// The ratios "1.2" and "." are both refused with the same toast. The toast is reset in
		// between so the second assertion sees a new one, and an empty height gets 一部空欄 instead.
		pile(panel, "A1", "4", "2", "1.5", "1.2");
		Panels.click(panel.findViewById(R.id.btn_1kotsugi));
		assertEquals("換算率を正しく入力してください", ShadowToast.getTextOfLatestToast());
		pile(panel, "A1", "4", "2", "1.5", ".");
		ShadowToast.reset();
		Panels.click(panel.findViewById(R.id.btn_1kotsugi));
		assertEquals("換算率を正しく入力してください", ShadowToast.getTextOfLatestToast());
		pile(panel, "A1", "4", "2", "", "0.6");
		Panels.click(panel.findViewById(R.id.btn_1kotsugi));
		assertEquals("一部空欄があります", ShadowToast.getTextOfLatestToast());
		// A1 is accepted by btn_1kotsugi and A2 is added by the export, giving two pending items.
		pile(panel, "A1", "4", "2", "1.5", "0.6");
		Panels.click(panel.findViewById(R.id.btn_1kotsugi));
		pile(panel, "A2", "3", "2", "1", "0.5");
		Panels.click(panel.findViewById(R.id.btn_ExportChouhyou));

		// The export closes the panel (type -1). The first item reads back as スギ with its numbers
		// formatted: "4" becomes "4.0", "2" becomes "2.0" and "0.6" becomes "0.600".
		assertEquals(-1, a.gameView.getCurrentType());
		assertEquals(2, a.getPendingItems().size());
		ValueSet2 first = a.getPendingItems().get(0);
		assertEquals(Arrays.asList("A1", "スギ", "4.0", "2.0", "1.5", "0.600"),
				Arrays.asList(first.getLabel(), first.getValue(), first.getUnit(), first.getNote(), first.getExtra(), first.getMemo()));
		Intent share = awaitShare(a);
		assertNotNull(share);
		assertPage(new File(share.getStringExtra("FileName")));

		// a record edited, then left by キャンセル, keeps its values
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		layout(a);
		panel = a.gameView.panelType15;
		// B1 is entered and advanced, then キャンセル is tapped; the pending list still starts with A1.
		pile(panel, "B1", "4", "2", "1.5", "0.6");
		Panels.click(panel.findViewById(R.id.btn_1kotsugi));
		Panels.click(panel.findViewById(R.id.btn_Cancel));
		assertEquals("A1", a.getPendingItems().get(0).getLabel());
	}

	/**
	 * Fills panel 15's five fields in order: pile id, length, width, height, conversion ratio.
	 */
	private static void pile(ChouhyouConfigView panel, String id, String length, String width, String height, String ratio) {
		((EditText) panel.findViewById(R.id.txt_MakitateID)).setText(id);
		((EditText) panel.findViewById(R.id.ED_Nagasa)).setText(length);
		((EditText) panel.findViewById(R.id.ED_Haba)).setText(width);
		((EditText) panel.findViewById(R.id.ED_Takasa)).setText(height);
		((EditText) panel.findViewById(R.id.ed_Kansanritsu)).setText(ratio);
	}

	/** What the print list offers for each print type, from the same counts. */
	@Test
	public void printListPerMode() throws Exception {
		// Header fields are all filled, and rows spread over four customers, several lengths and
		// two 中玉 species.
		InspectionRecord rec = new InspectionRecord();
		rec.examDate = "2024年05月07日";
		rec.siteName = "北沢";
		rec.attr3 = "第一土場";
		rec.attr4 = "秋田";
		rec.lotNumber = "12";
		rec.treeList.add(row("スギ", "4.0", 14, 3, "A社"));
		rec.treeList.add(row("スギ", "4.0", 64, 1, "B社"));
		rec.treeList.add(row("スギ", "3.0", 62, 1, "B社"));
		rec.treeList.add(row("ヒノキ", "2.0", 8, 2, "C社"));
		rec.treeList.add(row("ヒノキ", "2.0", 12, 2, "D社"));
		rec.treeList.add(row("スギ中玉A", "4.0", 30, 2, "A社"));
		rec.treeList.add(row("スギ中玉B", "4.0", 30, 1, "A社"));
		rec.treeList.add(row("スギ中玉B", "3.0", 20, 1, "A社"));
		ActKensyuuSystemActivity a = openProject("p7list", rec);

		// One list per print type 0-5. Types 0 and 1 show A社 and D社 only, though B社 and C社 have
		// rows. Type 5 joins スギ中玉A and スギ中玉B at 4.0 into one entry.
		String[][] expected = {
				{"A社", "D社"},
				{"A社", "D社"},
				{"樹種:スギ, 材長:4.0", "樹種:スギ中玉A, 材長:4.0", "樹種:スギ中玉B, 材長:3.0", "樹種:スギ中玉B, 材長:4.0"},
				{"樹種:スギ, 材長:3.0", "樹種:スギ, 材長:4.0", "樹種:スギ中玉A, 材長:4.0", "樹種:スギ中玉B, 材長:3.0", "樹種:スギ中玉B, 材長:4.0"},
				{"樹種:スギ, 材長:4.0", "樹種:ヒノキ, 材長:2.0", "樹種:スギ中玉B, 材長:3.0"},
				{"樹種:スギ中玉A,スギ中玉B, 材長:4.0", "樹種:スギ中玉B, 材長:3.0"},
		};
		// Each type is tried in turn, and キャンセル returns to panel type -1 before the next tap.
		for (int mode = 0; mode < expected.length; mode++) {
			AppKensyuuApplication.configStore2.setString("帳票印刷タイプ", String.valueOf(mode));
			Panels.click(a.findViewById(R.id.kensyuuprinter));
			ZokuSelectView panel = printList(a);
			assertEquals("mode " + mode, Arrays.asList(expected[mode]), panel.items);
			Panels.click(panel.findViewById(R.id.idcancel));
			assertEquals(-1, a.gameView.getCurrentType());
		}

		// The ledger forms ask first when 巻立箇所, 生産地 or the lot number is empty; キャンセル prints nothing
		AppKensyuuApplication.configStore2.setString("属性３ＴＬ", "土場");
		((EditText) a.findViewById(R.id.zoksettei_sp6c)).setText("");
		((EditText) a.findViewById(R.id.zoksettei_edt_bango)).setText("");
		// With the 巻立箇所 and lot number fields emptied, type 2 asks first, naming the fields by the
		// 属性３ＴＬ label 土場.
		AppKensyuuApplication.configStore2.setString("帳票印刷タイプ", "2");
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		print(a, 0);
		AlertDialog ask = shown();
		assertEquals("巻立箇所(土場), 巻立番号(ロット番号)が\n未入力ですが帳票を出力致しますか?", message(ask));
		answer(ask, DialogInterface.BUTTON_NEUTRAL);
		// The looper idles 3 s so that a save, had one been started, would have finished before
		// the directory is checked for JPEGs.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, new File(FilePaths.getPrinterDocRootDir()).list((d, n) -> n.endsWith(".jpg")).length);
	}
}
