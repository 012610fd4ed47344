/*
 * Tests for the settings page's .dnz import and the DNZ reload. Each test seeds default.dnz (the
 * assertions show スギ, ヒノキ and 材長 3.0/4.0 from Panels.masterFile, or a file written inline),
 * creates a project, and picks a file through openThrough. Panel 5 appends the picked master to
 * default.dnz and panel 6 replaces it. A master with no values is refused, and an append with no
 * new values leaves default.dnz as it was. The reload clears a flag so the settings row in
 * default.dnz is applied again.
 */
package zallavan.kensyuu;

import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A .dnz master appended to or replacing default.dnz (FileOpenView panels 5/6), and the DNZ reload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterFileTest {
	/**
	 * Each test assigns this through Panels.newProject before calling openThrough, which reads it.
	 */
	ActKensyuuSystemActivity a;

	/** A second master the office handed out: one more species, a new group. */
	static void officeMaster() {
		// The first line is a comment line; the rows add one new species and a 品等 group that the
		// seeded master lacks.
		Panels.write(Panels.docs("office.dnz"), "// 追加\r\n検収属性,樹種&じゅしゅ|ケヤキ&けやき\r\n検収属性,品等&ひんとう|A&えー|B&びー\r\n", "Shift_JIS");
	}

	/** Settings page → the picker panel → tap the file → はい, then the app's own confirmation → はい. */
	void openThrough(int buttonId, int panel, String file) {
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, buttonId);
		Panels.layout(a);
		assertEquals(panel, a.gameView.getCurrentType());
		GridView gv = (GridView) a.gameView.captionPickerFive.findViewById(R.id.gridView1);
		ListAdapter ad = gv.getAdapter();
		// Stays -1 when the file is missing from the grid; with duplicate names, the last match
		// wins.
		int pos = -1;
		for (int i = 0; i < ad.getCount(); i++) {
			if (((FileOpenView.FileEntry) ad.getItem(i)).name.equals(file)) pos = i;
		}
		assertTrue(file + " listed", pos >= 0);
		gv.performItemClick(null, pos, pos);
		assertEquals(file + "　を開きます", String.valueOf(shadowOf(Panels.dialog()).getTitle()));
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		// After the picker's はい, type -1 means no panel is showing, and the app's own confirmation
		// is next.
		assertEquals(-1, a.gameView.getCurrentType());
	}

	@Test
	public void appendAddsTheOfficeListsToDefaultDnz() {
		Panels.masterFile();
		officeMaster();
		a = Panels.newProject("site");
		openThrough(R.id.prop_koumoku_settei2, 5, "office.dnz");
		assertEquals("default.dnzにデータを追加します。よろしいですか？", shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("保存終了", ShadowToast.getTextOfLatestToast());
		String dnz = Panels.docs("default.dnz").getPath();
		// The append keeps the existing order and puts the new value last, and 材長, which
		// office.dnz lacks, is kept.
		assertEquals("[スギ, ヒノキ, ケヤキ]", AttributesTest.values(dnz, "樹種").toString());
		assertEquals("[A, B]", AttributesTest.values(dnz, "品等").toString());
		assertEquals("[3.0, 4.0]", AttributesTest.values(dnz, "材長").toString());
		assertEquals("[スギ, ヒノキ, ケヤキ]", DataItem.findByName(a.config.items, "樹種").values.toString());
	}

	@Test
	public void replaceSwapsDefaultDnz() {
		Panels.masterFile();
		officeMaster();
		a = Panels.newProject("site");
		openThrough(R.id.prop_koumoku_settei3, 6, "office.dnz");
		assertEquals("default.dnzを書き換えます。元には戻せなくなります。よろしいですか？", shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		String dnz = Panels.docs("default.dnz").getPath();
		// A replace leaves only office.dnz's rows, so 材長 is gone and values returns null for it.
		assertEquals("[ケヤキ]", AttributesTest.values(dnz, "樹種").toString());
		assertNull(AttributesTest.values(dnz, "材長"));
	}

	@Test
	public void emptyMasterIsRefusedAndAppendWithNothingNewChangesNothing() {
		Panels.masterFile();
		// empty.dnz names a group but gives no values; same.dnz holds only スギ, which default.dnz
		// already has.
		Panels.write(Panels.docs("empty.dnz"), "検収属性,樹種&じゅしゅ\r\n", "Shift_JIS");
		Panels.write(Panels.docs("same.dnz"), "検収属性,樹種&じゅしゅ|スギ&すぎ\r\n", "Shift_JIS");
		a = Panels.newProject("site");
		openThrough(R.id.prop_koumoku_settei3, 6, "empty.dnz");
		assertEquals("ファイル内に有効なデータがありませんでした。\n機能はキャンセルされます。", shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		openThrough(R.id.prop_koumoku_settei2, 5, "same.dnz");
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("更新材料がありませんでしたので、default.dnzに変更はありません。", shadowOf(Panels.dialog()).getMessage().toString());
		assertEquals("[スギ, ヒノキ]", AttributesTest.values(Panels.docs("default.dnz").getPath(), "樹種").toString());
	}

	/** DNZ再読込: the 初期化設定属性 of default.dnz is applied again at the next start. */
	@Test
	public void dnzReloadClearsTheInitialSettingsFlag() {
		// The 初期化設定属性 row's 端末ID and 事業者名 entries end up in 端末ＩＤ and 帳票事業者名 once the project
		// starts.
		Panels.write(Panels.docs("default.dnz"), "検収属性,樹種&じゅしゅ|スギ&すぎ\r\n初期化設定属性,初期化&しょきか|端末ID&B7|事業者名&山林組合\r\n", "Shift_JIS");
		a = Panels.newProject("site");
		assertEquals("B7", AppKensyuuApplication.configStore2.getStringOrEmpty("端末ＩＤ"));
		// Overwriting it with C9 makes the second application of the row visible.
		AppKensyuuApplication.configStore2.setString("端末ＩＤ", "C9");
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.btn_DNZReload);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// The reload sets the flag to "0" and closes the activity.
		assertEquals("0", AppKensyuuApplication.configStore2.getStringOrEmpty("DNZ初期化設定Flg"));
		// next start reads default.dnz and applies its settings again
		new DnzEditor().generateDefault();
		assertEquals("B7", AppKensyuuApplication.configStore2.getStringOrEmpty("端末ＩＤ"));
		assertEquals("山林組合", AppKensyuuApplication.configStore2.getStringOrEmpty("帳票事業者名"));
	}
}
