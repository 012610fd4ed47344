/*
 * Tests of ActDataUpdateLookActivity launched the way another app would, by an explicit intent
 * with the file path in m_PathName. They check the list it shows and what each button does to
 * default.dnz: btn1 adds to the attribute group named by the file, btn2 replaces it, btn3 reads
 * the file again as UTF-8 and btn4 closes. species() reads the 樹種 values of default.dnz back, and
 * the master file set up before each test starts with スギ and ヒノキ.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ActDataUpdateLookActivity, started by another app with m_PathName, merges a text list into default.dnz. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataUpdateLookTest {
	@Before
	public void device() {
		TestHost.device();
		Panels.masterFile();
	}

	/** Another app (a file manager) opens the file with the exported activity. */
	static ActDataUpdateLookActivity open(String path) {
		Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), ActDataUpdateLookActivity.class.getName());
		i.putExtra("m_PathName", path);
		// setup() drives the activity through create, start and resume, and the looper is then
		// idled so work posted during startup has run before the list is read.
		ActDataUpdateLookActivity act = Robolectric.buildActivity(ActDataUpdateLookActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	static String lines(ActDataUpdateLookActivity act) {
		ListView lv = (ListView) act.findViewById(R.id.updateListContents);
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < lv.getCount(); k++) b.append(lv.getItemAtPosition(k)).append(';');
		return b.toString();
	}

	static void click(ActDataUpdateLookActivity act, int id) {
		DebugLog.logger.reset();
		act.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String species() {
		return AttributesTest.values(Panels.docs("default.dnz").getPath(), "樹種").toString();
	}

	@Test
	public void textListIsShownAndAppendedToDefaultDnz() {
		String path = Panels.docs("樹種.txt").getPath();
		// The // comment line and the blank line are not listed, so only the two data lines
		// appear.
		Panels.write(Panels.docs("樹種.txt"), "// 追加する樹種\r\nケヤキ,けやき\r\n\r\nスギ,すぎ\r\n", "Shift_JIS");
		ActDataUpdateLookActivity act = open(path);
		assertEquals("樹種.txt", ((TextView) act.findViewById(R.id.updatePathName)).getText().toString());
		assertEquals("ケヤキ,けやき;スギ,すぎ;", lines(act));
		TestHost.screen(act, "p6_dataupdate");
		click(act, R.id.updated_btn1);
		assertEquals("default.dnzの対象属性項目にデータを追加します。よろしいですか？", shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		// Adding keeps the existing values and appends only new ones: スギ is already present, so
		// ケヤキ alone is added at the end.
		assertEquals("[スギ, ヒノキ, ケヤキ]", species());
		// After the confirmation the activity finishes by itself within a second of looper time,
		// with RESULT_OK.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
	}

	@Test
	public void replaceKeepsOnlyTheFileEntries() {
		Panels.write(Panels.docs("樹種.txt"), "ケヤキ,けやき\r\nスギ,すぎ\r\n", "Shift_JIS");
		ActDataUpdateLookActivity act = open(Panels.docs("樹種.txt").getPath());
		click(act, R.id.updated_btn2);
		assertEquals("default.dnzの対象属性項目のデータをこのファイルに入れ替えます。よろしいですか？", shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		// Replacing drops ヒノキ, which the file does not contain.
		assertEquals("[ケヤキ, スギ]", species());
	}

	@Test
	public void utf8FileIsReadAgainAndBadFilesAreRefused() {
		Panels.write(Panels.docs("樹種.txt"), "カラマツ,からまつ\r\n", "UTF-8");
		ActDataUpdateLookActivity act = open(Panels.docs("樹種.txt").getPath());
		// The file is decoded as Shift_JIS first, so the UTF-8 text does not match until btn3
		// reads it again.
		assertNotEquals("カラマツ,からまつ;", lines(act)); // read as SJIS first
		click(act, R.id.updated_btn3);
		assertEquals("カラマツ,からまつ;", lines(act));
		click(act, R.id.updated_btn4);
		assertTrue(act.isFinishing());

		// a file whose name is no attribute group
		Panels.write(Panels.docs("不明.txt"), "ケヤキ,けやき\r\n", "Shift_JIS");
		// The file name 不明 names no attribute group, so adding is refused with the error message.
		act = open(Panels.docs("不明.txt").getPath());
		click(act, R.id.updated_btn1);
		assertEquals("データが異常です(もしくは、その項目タイトルは受け付けられません)", shadowOf(Panels.dialog()).getMessage().toString());
		// a file with only comments
		Panels.write(Panels.docs("材長.txt"), "; なし\r\n", "Shift_JIS");
		act = open(Panels.docs("材長.txt").getPath());
		click(act, R.id.updated_btn2);
		assertEquals("データがありません", shadowOf(Panels.dialog()).getMessage().toString());
		// Neither refused file changed default.dnz.
		assertEquals("[スギ, ヒノキ]", species());
	}
}
