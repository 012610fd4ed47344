/*
 * Drives the settings page's attribute panels and checks what each one saves. Group edits land in
 * default.dnz and in the app's in-memory item list. The defaults panel stores one spinner position
 * per attribute name and seeds the next project's header. The voice order is stored as one
 * comma-joined string. values reads a dnz back through DnzEditor, and enter fills and confirms the
 * entry dialog.
 */
package zallavan.kensyuu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;

/** Attribute panels from the settings page (0 defaults, 1 groups, 3 voice order). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttributesTest {
	ActKensyuuSystemActivity a;

	/**
	 * Returns the group's value list, or null when the file has no such group; a failed load fails
	 * the test at once instead of reading an empty editor.
	 */
	static ArrayList<String> values(String path, String group) {
		DnzEditor dnz = new DnzEditor();
		assertTrue(dnz.loadDnzFile(path));
		DataItem item = dnz.findItem(group);
		return item == null ? null : item.values;
	}

	/**
	 * String.valueOf keeps a spinner with no selection from throwing and gives the text null
	 * instead.
	 */
	static String selected(View root, int spinnerId) {
		return String.valueOf(((Spinner) root.findViewById(spinnerId)).getSelectedItem());
	}

	/** The attribute entry dialog: name and reading, then OK. */
	static void enter(String name, String reading) {
		// Works on the latest dialog, so it must be called right after the add button that opens
		// the entry dialog and before anything else shows one.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.zokunameedt1)).setText(name);
		((EditText) d.findViewById(R.id.zokunameedt2)).setText(reading);
		Panels.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void attributeGroupsAreEditedAndSavedToDefaultDnz() {
		Panels.masterFile();
		a = Panels.newProject("site");
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.prop_koumoku_settei);
		Panels.layout(a);
		assertEquals(1, a.gameView.getCurrentType());
		AttributeSettingView p = a.gameView.panelType1;
		TestHost.screen(a, "p6_attr_groups");
		// 樹種 + カラマツ(からまつ); 個別属性1 + 山田; 材長: delete 3.0
		Panels.click(p.findViewById(R.id.zoksettei_add10));
		enter("カラマツ", "からまつ");
		Panels.click(p.findViewById(R.id.zoksettei_add20));
		enter("山田", "やまだ");
		((Spinner) p.findViewById(R.id.zoksettei_sp11)).setSelection(0);
		// Position 0 of this spinner is 3.0, so deleting it leaves [4.0], as checked below.
		Panels.click(p.findViewById(R.id.zoksettei_del11));
		Panels.click(p.findViewById(R.id.idok));
		assertEquals(-1, a.gameView.getCurrentType());
		String dnz = Panels.docs("default.dnz").getPath();
		assertEquals("[スギ, ヒノキ, カラマツ]", values(dnz, "樹種").toString());
		assertEquals("[山田]", values(dnz, "個別属性1").toString());
		assertEquals("[4.0]", values(dnz, "材長").toString());
		// the app's own list follows (the tally offers the new species)
		assertEquals("[スギ, ヒノキ, カラマツ]", DataItem.findByName(a.config.items, "樹種").values.toString());
	}

	@Test
	public void attributeEntryRulesAndCancelKeepTheFile() {
		Panels.masterFile();
		a = Panels.newProject("site");
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.prop_koumoku_settei);
		Panels.layout(a);
		AttributeSettingView p = a.gameView.panelType1;
		Panels.click(p.findViewById(R.id.zoksettei_add10));
		enter("スギ", "すぎ"); // already there
		assertEquals("すでに存在しますので、登録できません", ShadowToast.getTextOfLatestToast());
		Panels.click(p.findViewById(R.id.zoksettei_add10));
		enter("", "");     // nothing typed: asked again with the reason
		assertEquals("追加項目に何も入力されていません", org.robolectric.Shadows.shadowOf(Panels.dialog()).getMessage().toString());
		// leaving without OK asks first; はい drops the edits
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		// The positive answer only closes the reason message; the entry dialog under it is still
		// open and is dismissed here so the back press reaches the panel.
		ShadowDialog.getLatestDialog().dismiss();
		a.onBackPressed();
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, a.gameView.getCurrentType());
		// With both entries refused and the panel left by はい, the species list keeps its two
		// starting values.
		assertEquals("[スギ, ヒノキ]", values(Panels.docs("default.dnz").getPath(), "樹種").toString());
	}

	/** Panel 0: the defaults are saved by name, shown again, and a new project starts with them in its header. */
	@Test
	public void attributeDefaultsAreSavedByName() {
		// This test supplies its own default.dnz, in Shift_JIS with CRLF line ends, giving the
		// defaults panel three groups: 樹種, 検収実施者 and 径級.
		Panels.write(Panels.docs("default.dnz"), "検収属性,樹種&じゅしゅ|スギ&すぎ|ヒノキ&ひのき\r\n"
				+ "検収属性,検収実施者&けんしゅう|佐藤&さとう|山本&やまもと\r\n検収属性N,径級&けーきゅう|14&14|16&16\r\n", "Shift_JIS");
		a = Panels.newProject("site");
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.prop_koumoku_setdef);
		assertEquals(0, a.gameView.getCurrentType());
		View p = a.gameView.panelType0;
		// Position 0 of each defaults spinner is 未設定, so position 2 on 樹種 is ヒノキ and position 1 on
		// 径級 is 14.
		assertEquals("未設定", selected(p, R.id.zoksettei_sp1));
		((Spinner) p.findViewById(R.id.zoksettei_sp1)).setSelection(2);  // 樹種: ヒノキ
		((Spinner) p.findViewById(R.id.zoksettei_sp4)).setSelection(2);  // 検収実施者: 山本
		((Spinner) p.findViewById(R.id.zoksettei_sp5)).setSelection(1);  // 径級: 14
		Panels.click(p.findViewById(R.id.idok));
		assertEquals(-1, a.gameView.getCurrentType());
		// The stored value is the spinner position as text, keyed by item_default_ plus the group
		// name: 樹種 at position 2 gives "2".
		assertEquals("2", AppKensyuuApplication.configStore2.getStringOrEmpty("item_default_樹種"));
		assertEquals("1", AppKensyuuApplication.configStore2.getStringOrEmpty("item_default_径級"));
		Panels.click(a, R.id.prop_koumoku_setdef);
		p = a.gameView.panelType0;
		assertEquals("ヒノキ(ひのき)", selected(p, R.id.zoksettei_sp1));
		assertEquals("14(14)", selected(p, R.id.zoksettei_sp5));

		a.onBackPressed();
		Panels.click(a, R.id.scv_menuNew);
		// Closing the current project asks for confirmation before the new-file page takes a name.
		Panels.click(a, R.id.newfile_makename_prjexit);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		((EditText) a.findViewById(R.id.newfile_makename_genbaedtedt)).setText("site2");
		// Two seconds of main-looper time let whatever the name field's change schedules run
		// before 次へ is tapped.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Panels.click(a, R.id.newfilenext);
		assertTrue(a.title, a.title.endsWith("site2"));
		// The header shows the bare value, without the reading in brackets that the defaults
		// spinner displays.
		assertEquals("ヒノキ", HeaderPageTest.text(a, R.id.zoksettei_new_jusyu));
		assertEquals("山本", HeaderPageTest.text(a, R.id.zoksettei_sp3edt));
	}

	@Test
	public void voiceQuestionOrderIsSaved() {
		a = Panels.newProject("site");
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.prop_voice_junjo_settei);
		Panels.layout(a);
		assertEquals(3, a.gameView.getCurrentType());
		SetRenzokuItemView p = a.gameView.panelType3;
		// the first four questions are fixed; with nothing after them the order is refused
		assertEquals("樹種", selected(p, R.id.zoksettei_sp1));
		// Position 0 on questions 5 to 7 leaves nothing after the four fixed ones, which OK
		// refuses with a message.
		for (int id : new int[] {R.id.zoksettei_sp5, R.id.zoksettei_sp6, R.id.zoksettei_sp7}) ((Spinner) p.findViewById(id)).setSelection(0);
		Panels.click(p.findViewById(R.id.idok));
		assertEquals("すべて未設定の選択はできません", org.robolectric.Shadows.shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		((Spinner) p.findViewById(R.id.zoksettei_sp5)).setSelection(1); // 品等
		((Spinner) p.findViewById(R.id.zoksettei_sp6)).setSelection(3); // 次へ
		Panels.click(p.findViewById(R.id.idok));
		assertEquals(-1, a.gameView.getCurrentType());
		// The saved order joins the fixed four and the set spinners with commas; sp7, still at
		// position 0, adds nothing to the string.
		assertEquals("樹種,材長,番号,径級,品等,次へ", AppKensyuuApplication.configStore2.getStringOrEmpty("voice_junjo_noraml"));
		// shown again as saved
		Panels.click(a, R.id.prop_voice_junjo_settei);
		Panels.layout(a);
		p = a.gameView.panelType3;
		assertEquals("樹種", selected(p, R.id.zoksettei_sp1));
		assertEquals("径級", selected(p, R.id.zoksettei_sp4));
		assertEquals("品等", selected(p, R.id.zoksettei_sp5));
		assertEquals("次へ", selected(p, R.id.zoksettei_sp6));
	}
}
