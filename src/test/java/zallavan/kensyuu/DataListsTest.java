/*
 * Robolectric tests of the lists built from tally data. countSome records four logs on the tally
 * panel and leaves it. The tests then open the data-check panel (type 4), the print list (type 10)
 * or, for a forest file, panel type 7. rows() flattens a GridView through its adapter into one
 * string, so each whole grid is compared at once; the expected volumes and species come from the
 * master file Panels.masterFile installs.
 */
package zallavan.kensyuu;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The data lists (DataFilterLayout panel 4 from page 3's データ確認). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataListsTest {
	/**
	 * The activity under test, set by countSome or the forest test and used by the test methods
	 * afterwards.
	 */
	ActKensyuuSystemActivity a;

	/** Every row of a grid as its cells' texts joined by '|' (trimmed), one row per line. */
	static String rows(GridView gv) {
		StringBuilder b = new StringBuilder();
		ListAdapter ad = gv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Rows come from the adapter, with no view to recycle, rather than from the GridView's
			// children, so positions not laid out on screen are included too.
			ViewGroup row = (ViewGroup) ad.getView(i, null, gv);
			for (int k = 0; k < row.getChildCount(); k++) {
				View c = row.getChildAt(k);
				// GONE cells are skipped, and a CRLF inside a cell becomes "/", so each grid row
				// stays on one line of the result.
				if (c instanceof TextView && c.getVisibility() != View.GONE) b.append(((TextView) c).getText().toString().trim().replace("\r\n", "/")).append('|');
			}
			b.append('\n');
		}
		return b.toString();
	}

	static void tap(TapCountLayout t, int position) {
		GridView gv = (GridView) t.findViewById(R.id.gridView1);
		// The click passes the child view at that position and the position as both position and
		// id. countSome's taps at 1 and 0 record the 16 cm and 14 cm logs its doc names.
		gv.performItemClick(gv.getChildAt(position), position, position);
	}

	/** Counts スギ 4m 16cm: 1 with 個別属性 "B", then 2 with "A"; and 1 ヒノキ 3m 14cm; then leaves the tally. */
	void countSome() {
		Panels.masterFile();
		a = Panels.newProject("site");
		TapCountLayout t = Panels.openTally(a);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
		((EditText) t.findViewById(R.id.tapcount_edit1)).setText("B");
		tap(t, 1);
		((EditText) t.findViewById(R.id.tapcount_edit1)).setText("A");
		tap(t, 1);
		tap(t, 1);
		Panels.pick(a, R.id.tapcount_jusyusel, "ヒノキ");
		Panels.pick(a, R.id.tapcount_zaityosel, "3.00");
		((EditText) t.findViewById(R.id.tapcount_edit1)).setText("");
		tap(t, 0);
		Panels.click(a, R.id.tapcount_exit);
		// Leaving the tally asks for confirmation; the positive button closes it and returns to
		// the header page.
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void dataCheckListsCountedRowsBySpecies() {
		countSome();
		Panels.click(a, R.id.kensyuudataout);
		Panels.layout(a);
		assertEquals(4, a.gameView.getCurrentType());
		Panels.pick(a, R.id.laydata_jusyusel, "すべて");
		GridView gv = (GridView) a.gameView.panelType4.findViewById(R.id.gridView1);
		String head = "長さ|4.00　Ｍ|\n樹種|末口|本数|㎥|個別属性|\n";
		// Each length block has its title row, the column row, one row per species, diameter and
		// attribute, a 計 subtotal and a blank row, and 3 m comes before 4 m. The last row totals
		// the filter. For example, 0.102 per スギ log gives 0.204 for two and 0.306 for three, and
		// adding ヒノキ's 0.059 gives 0.365, shown as 0.3650.
		assertEquals("長さ|3.00　Ｍ|\n樹種|末口|本数|㎥|個別属性|\nヒノキ|14|1|0.059||\n計|1|0.059||\n|\n"
				+ head + "スギ|16|1|0.102|B|\n|16|2|0.204|A|\n計|3|0.306||\n|\nすべて|4|0.3650||\n", rows(gv));
		TestHost.screen(a, "p6_datafilter");
		// one species; then sorted by 属性１ instead of 末口
		Panels.pick(a, R.id.laydata_jusyusel, "スギ");
		assertEquals(head + "スギ|16|1|0.102|B|\n|16|2|0.204|A|\n計|3|0.306||\n|\nスギ|3|0.3060||\n", rows(gv));
		// Sorting by 属性１ puts the A row before B within the same diameter, and the button label
		// becomes ソート, a CRLF, then 属性１.
		Panels.pick(a, R.id.laydata_sortsel, "属性１");
		assertEquals("ソート\r\n属性１", ((TextView) a.findViewById(R.id.laydata_sortsel)).getText().toString());
		assertEquals(head + "スギ|16|2|0.204|A|\n|16|1|0.102|B|\n計|3|0.306||\n|\nスギ|3|0.3060||\n", rows(gv));
		a.onBackPressed();
		assertEquals(-1, a.gameView.getCurrentType());
	}

	/** Panel 7, the data list of a forest survey (mode 10, v2.1 rows), shows its trees by species, 胸高 and 樹高. */
	@Test
	public void forestDataListShowsTheTrees() {
		a = TestHost.startMain(10);
		InspectionRecord rec = new InspectionRecord();
		rec.formType = InspectionRecord.TYPE_FOREST;
		// The two equal スギ rows merge into one line with 本数 2, and 樹高 "15" is shown as 15.0.
		String[][] trees = {{"スギ", "24", "18.5"}, {"ヒノキ", "20", "15"}, {"スギ", "24", "18.5"}};
		for (String[] t : trees) {
			ExportRow row = new ExportRow();
			row.name = t[0];
			row.code = t[1];
			row.grade = t[2];
			rec.treeList.add(row);
		}
		assertTrue(InspectionRecord.save(Panels.docs("森.ksv").getPath(), rec));
		ProjectTest.open(a, "森.ksv");
		Panels.click(a, R.id.kensyuudataout);
		Panels.layout(a);
		assertEquals(7, a.gameView.getCurrentType());
		GridView gv = (GridView) a.gameView.panelType7.findViewById(R.id.gridView1);
		assertEquals("番号|樹種|胸高|樹高|本数|\n1|スギ|24|18.5|2|\n2|ヒノキ|20|15.0|1|\n", rows(gv));
	}

	/** 帳票印刷 lists the 個別属性1 values of the project (panel 10); キャンセル closes it; 帳票 images are deleted on request. */
	@Test
	public void printListOffersAttributeValuesAndDeletesFormImages() throws Exception {
		countSome();
		Panels.click(a, R.id.kensyuuprinter);
		Panels.layout(a);
		assertEquals(10, a.gameView.getCurrentType());
		ZokuSelectView p = a.gameView.panelType10;
		// The list starts with an empty entry, then A and B. Each value appears once, though A was
		// counted twice.
		assertEquals("[, A, B]", p.items.toString());
		assertEquals("個別属性１の一覧", ((TextView) p.findViewById(R.id.txt_title)).getText().toString());
		TestHost.screen(a, "p6_printlist");
		java.io.File dir = new java.io.File(FilePaths.getPrinterDocRootDir());
		dir.mkdirs();
		// Only the files whose names start with 帳票 are counted and deleted; the dialog reports 2,
		// and other.jpg remains.
		new java.io.File(dir, "帳票20240101.jpg").createNewFile();
		new java.io.File(dir, "帳票20240102_2.jpg").createNewFile();
		new java.io.File(dir, "other.jpg").createNewFile();
		Panels.click(p.findViewById(R.id.deletecheack));
		assertEquals("帳票画像ファイル[2]個を削除します", org.robolectric.Shadows.shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new java.io.File(dir, "帳票20240101.jpg").exists());
		assertFalse(new java.io.File(dir, "帳票20240102_2.jpg").exists());
		assertTrue(new java.io.File(dir, "other.jpg").exists());
		Panels.click(p.findViewById(R.id.idcancel));
		assertEquals(-1, a.gameView.getCurrentType());
	}
}
