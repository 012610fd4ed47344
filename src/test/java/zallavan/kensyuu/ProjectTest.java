/*
 * Robolectric tests of the start page's new project and of the project list, which opens, converts
 * and deletes .ksv files in the docs directory. Project files are written with
 * InspectionRecord.save before list taps scv_menuOpen. The helpers open and delete then work on
 * the cells of gridView1 and answer the dialogs that follow. text, message and saved read a view's
 * text, the latest dialog's message and a project file back from disk.
 */
package zallavan.kensyuu;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A new project (page 1) and the project list (page 2): open, convert, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectTest {

	static String text(ActKensyuuSystemActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String message() {
		return shadowOf(Panels.dialog()).getMessage().toString();
	}

	/**
	 * InspectionRecord.load must return 1 here, or the test fails before the record is used.
	 */
	static InspectionRecord saved(String name) {
		InspectionRecord rec = new InspectionRecord();
		assertEquals(1, InspectionRecord.load(Panels.docs(name + ".ksv").getPath(), rec));
		return rec;
	}

	@Test
	public void newProjectNamedFromTerminalDateAndSite() {
		ActKensyuuSystemActivity a = TestHost.startMain();
		Panels.click(a, R.id.startbtn0);
		((EditText) a.findViewById(R.id.newfile_makename_genbaedtedt)).setText("山田");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String name = "A" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "_1_山田";
		assertEquals(name, text(a, R.id.newfile_makename_autoedit));
		TestHost.screen(a, "p5_newproject");
		Panels.click(a, R.id.newfilenext);

		// the project file is made and the header page opens on it
		assertEquals(name, a.title);
		assertEquals(MainMenuView.PAGE_KENSYUU, a.mainView.getCurrentIndex());
		assertEquals(name, text(a, R.id.start_filename));
		assertEquals("山田", saved(name).siteName);

		// closing it (保存して閉じます → はい), the next name for the same site and day is _2_
		Panels.click(a, R.id.scv_menuNew);
		Panels.click(a, R.id.newfile_makename_prjexit);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isTitleEmpty());
		((EditText) a.findViewById(R.id.newfile_makename_genbaedtedt)).setText("山田");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The same site on the same day now gets the sequence number 2.
		assertEquals(name.replace("_1_", "_2_"), text(a, R.id.newfile_makename_autoedit));
	}

	@Test
	public void freeTextNamesAndTheirRefusals() throws Exception {
		ActKensyuuSystemActivity a = TestHost.startMain();
		// The project saved as 美幌第3 is what makes the third refusal a duplicate; its bytes are
		// compared afterwards to show the refusal left it untouched.
		InspectionRecord counted = project("佐藤");   // an existing project with two counted logs
		counted.treeList.add(InspectionRecordTest.row("スギ", "4.0", "A", "16", 2));
		assertTrue(InspectionRecord.save(Panels.docs("美幌第3.ksv").getPath(), counted));
		byte[] before = Files.readAllBytes(Panels.docs("美幌第3.ksv").toPath());
		Panels.click(a, R.id.startbtn0);
		// rad2 switches to a free-text name typed in textinputedit.
		Panels.click(a, R.id.newfile_makename_rad2);
		String[][] refused = {
				{"", "何も入力されていません"},
				{"a.ksv", ".及び拡張子は入力しないでください"},
				{"美幌第3", "この名称はすでに存在します"},
				{"無い/フォルダ", "この名称は使用できません"},
		};
		// Each refused name shows a dialog, leaves the title empty and is dismissed with はい before
		// the next try.
		for (String[] r : refused) {
			((EditText) a.findViewById(R.id.textinputedit)).setText(r[0]);
			Panels.click(a, R.id.newfilenext);
			assertEquals(r[0], r[1], message());
			assertTrue(a.isTitleEmpty());
			Panels.answer(DialogInterface.BUTTON_POSITIVE);
		}
		assertArrayEquals(before, Files.readAllBytes(Panels.docs("美幌第3.ksv").toPath()));
		// 日時 fills in the date and time; that name is taken
		Panels.click(a, R.id.textinputeditDate);
		String name = text(a, R.id.textinputedit);
		assertTrue(name, name.startsWith(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-"));
		Panels.click(a, R.id.newfilenext);
		assertEquals(name, a.title);
		assertTrue(Panels.docs(name + ".ksv").exists());
		assertEquals(MainMenuView.PAGE_KENSYUU, a.mainView.getCurrentIndex());
	}

	static GridView list(ActKensyuuSystemActivity a) {
		// Layout is needed so that grid cells exist as child views for getChildAt and
		// performLongClick.
		Panels.click(a, R.id.scv_menuOpen);
		Panels.layout(a);
		return (GridView) a.findViewById(R.id.gridView1);
	}

	/**
	 * Matches FileEntry.name, which includes the extension, and returns -1 when no entry has that
	 * name.
	 */
	static int position(GridView grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (((fileopenview.FileEntry) grid.getItemAtPosition(i)).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	static void open(ActKensyuuSystemActivity a, String name) {
		GridView grid = list(a);
		int i = position(grid, name);
		// The position is passed as the id too, and the confirm dialog's title is the name, an
		// ideographic space and を開きます.
		grid.performItemClick(grid.getChildAt(i), i, i);
		ShadowLooper.idleMainLooper();
		assertEquals(name + "\u3000を開きます", String.valueOf(shadowOf(Panels.dialog()).getTitle()));
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * A minimal record: only the examiner and shipper are set.
	 */
	static InspectionRecord project(String examiner) {
		InspectionRecord rec = new InspectionRecord();
		rec.examiner = examiner;
		rec.shipper = "出材A";
		return rec;
	}

	@Test
	public void theListShowsProjectsOpensOneAndConvertsACsv() {
		ActKensyuuSystemActivity a = TestHost.startMain();
		assertTrue(InspectionRecord.save(Panels.docs("p1.ksv").getPath(), project("佐藤")));
		assertTrue(InspectionRecord.save(Panels.docs("old.csv").getPath(), project("鈴木")));
		InspectionRecord forest = project("田中");
		forest.formType = InspectionRecord.TYPE_FOREST;
		assertTrue(InspectionRecord.save(Panels.docs("forest.ksv").getPath(), forest));
		GridView grid = list(a);
		TestHost.screen(a, "p5_open");
		// the forest survey is not a timber project: not listed
		assertEquals(2, grid.getCount());
		assertEquals("佐藤", ((fileopenview.FileEntry) grid.getItemAtPosition(position(grid, "p1.ksv"))).inspector);

		open(a, "p1.ksv");
		assertEquals("p1", a.title);
		assertEquals(MainMenuView.PAGE_KENSYUU, a.mainView.getCurrentIndex());
		assertEquals("読込終了", ShadowToast.getTextOfLatestToast());
		assertEquals("佐藤", text(a, R.id.zoksettei_sp3edt));

		// a .csv project is renamed to .ksv and opened
		open(a, "old.csv");
		// Opening the .csv asks a second question, コンバート確認. Answering はい turns old.csv into
		// old.ksv with the same examiner.
		assertEquals("コンバート確認", String.valueOf(shadowOf(Panels.dialog()).getTitle()));
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("old", a.title);
		assertFalse(Panels.docs("old.csv").exists());
		assertEquals("鈴木", saved("old").examiner);
		assertEquals("鈴木", text(a, R.id.zoksettei_sp3edt));
	}

	/** Long press on a file: its menu's 削除, confirmed. */
	static void delete(ActKensyuuSystemActivity a, String name) {
		GridView grid = list(a);
		int i = position(grid, name);
		// A long press opens a list menu; the item reading 削除 is clicked by its text, not by its
		// position.
		grid.getChildAt(i).performLongClick();
		ShadowLooper.idleMainLooper();
		ListView menu = Panels.dialog().getListView();
		for (int k = 0; k < menu.getCount(); k++) {
			if (String.valueOf(menu.getItemAtPosition(k)).equals("削除")) {
				shadowOf(Panels.dialog()).clickOnItem(k);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aProjectIsDeletedFromTheListButNotTheOpenOne() {
		ActKensyuuSystemActivity a = TestHost.startMain();
		assertTrue(InspectionRecord.save(Panels.docs("p1.ksv").getPath(), project("佐藤")));
		assertTrue(InspectionRecord.save(Panels.docs("p2.ksv").getPath(), project("鈴木")));
		// p1 is opened first so that it is the file in use when deletion is tried.
		open(a, "p1.ksv");

		delete(a, "p1.ksv");
		assertEquals("現在使用しているドキュメントファイルは削除できません。", message());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Panels.docs("p1.ksv").exists());

		// Deleting another file asks once, removes the file and drops it from the refreshed grid.
		delete(a, "p2.ksv");
		assertEquals("削除してもよろしいですか？", message());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Panels.docs("p2.ksv").exists());
		assertEquals(-1, position((GridView) a.findViewById(R.id.gridView1), "p2.ksv"));
	}
}
