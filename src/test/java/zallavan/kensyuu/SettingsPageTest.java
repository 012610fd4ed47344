/*
 * Drives the main activity's settings page under Robolectric. settings() opens page 4 from the
 * menu bar and unfolds its four folded sections, and each test then types into fields, taps
 * buttons and checks the result: what file() reads back from 検収config.pcs, which panel, screen or
 * dialog follows, or whether the activity finishes. The first test also starts the activity a
 * second time after replacing AppKensyuuApplication.configStore2 with the reloaded file. That way
 * the page is filled from what was written to disk.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings page (page 4): saved to 検収config.pcs and read back; its buttons open the settings panels and screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPageTest {

	/**
	 * Returns the main activity with the settings page showing. Panels.layout runs once after the
	 * menu click and again after the unfold clicks, so the views in the newly opened sections can
	 * be found and clicked by the tests.
	 */
	static ActKensyuuSystemActivity settings() {
		ActKensyuuSystemActivity a = TestHost.startMain();
		Panels.click(a, R.id.scv_menuSettei);
		Panels.layout(a);
		// the user opens its folded sections
		for (int id : new int[] {R.id.propsettei_tenkaibutton, R.id.propsettei_tenkaibutton_keikyuu, R.id.propsettei_tenkaibutton_tyohyo,
				R.id.propsettei_tenkaibutton_zokusei}) {
			Panels.click(a, id);
		}
		Panels.layout(a);
		return a;
	}

	static void type(ActKensyuuSystemActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static boolean checked(ActKensyuuSystemActivity a, int id) {
		return ((android.widget.CompoundButton) a.findViewById(id)).isChecked();
	}

	/**
	 * Loads the file anew from the documents folder with no Context, so each assertion sees what
	 * was written to disk and not what the in-memory store holds.
	 */
	static ConfigStore file() {
		return ConfigStore.load(FilePaths.getStorageDocsDir() + "検収config.pcs", (Context) null);
	}

	@Test
	public void settingsAreSavedToTheConfigFileAndReadBack() {
		ActKensyuuSystemActivity a = settings();
		type(a, R.id.settei_view_tanmatuid, "K");
		type(a, R.id.settei_view_zokutl1, "樹齢");
		type(a, R.id.settei_view_printzigyousyaname, "森林組合");
		((CheckBox) a.findViewById(R.id.settei_view_pxzoku2disp)).setChecked(false);
		Panels.click(a, R.id.ml_sousincsv_2);
		Panels.click(a, R.id.ml_sousin_maxbyte20);
		Panels.click(a, R.id.scroll_chien1200);
		Panels.click(a, R.id.settei_view_kobetu1_voiceoutonly);
		((Spinner) a.findViewById(R.id.Spin_ChouhyouType)).setSelection(2);
		// Runs the main looper so the spinner's selection is handled before OK is pressed.
		ShadowLooper.idleMainLooper();
		TestHost.screen(a, "p5_settings_edit");
		// OK writes the page to the file. The nine keys are joined with "|" in the order they were
		// set above, so one failure shows all of them. The unchecked attribute-2 box is stored as
		// 0, the CSV radio as 1, the send size as 20, the scroll delay as 1200, the report type as
		// spinner position 2, and the voice-output-only radio as 2 under voice_ninsiki_use.
		Panels.click(a, R.id.setteiok);

		ConfigStore f = file();
		assertEquals("K|樹齢|森林組合|0|1|20|1200|2|2", String.join("|", f.getStringOrEmpty("端末ＩＤ"), f.getStringOrEmpty("属性１ＴＬ"),
				f.getStringOrEmpty("帳票事業者名"), f.getStringOrEmpty("検収開始前属性２表示"), f.getStringOrEmpty("sousin_csvmode"),
				f.getStringOrEmpty("ML送信量"), f.getStringOrEmpty("スクロール遅延"), f.getStringOrEmpty("帳票印刷タイプ"),
				f.getStringOrEmpty("voice_ninsiki_use")));
		// After saving with voice output only, the static voiceRecognizer is set.
		assertNotNull(ActKensyuuSystemActivity.voiceRecognizer);

		// the next start reads them back into the page
		a.finish();
		// Without this swap the second activity would read the old in-memory store, and the check
		// below would not prove the values came back from the file.
		AppKensyuuApplication.configStore2 = file();
		ActKensyuuSystemActivity next = settings();
		assertEquals("K", ((EditText) next.findViewById(R.id.settei_view_tanmatuid)).getText().toString());
		assertEquals("樹齢", ((EditText) next.findViewById(R.id.settei_view_zokutl1)).getText().toString());
		assertFalse(checked(next, R.id.settei_view_pxzoku2disp));
		assertTrue(checked(next, R.id.ml_sousincsv_2));
		assertTrue(checked(next, R.id.ml_sousin_maxbyte20));
		assertTrue(checked(next, R.id.scroll_chien1200));
		assertTrue(checked(next, R.id.settei_view_kobetu1_voiceoutonly));
		assertFalse(checked(next, R.id.settei_view_kobetu1_nonvoice));
		assertEquals(2, ((Spinner) next.findViewById(R.id.Spin_ChouhyouType)).getSelectedItemPosition());
	}

	@Test
	public void aBadValueIsRefusedAndNothingIsWritten() {
		ActKensyuuSystemActivity a = settings();
		// Each row holds a terminal ID, an attribute 1 title and the message expected for that
		// pair. An empty ID is refused, and with a valid ID a half-width comma in the title is
		// refused.
		String[][] bad = {{"", "属性1", "端末IDが必要です。（Aなど）"}, {"K", "a,b", "半角カンマは使用できません（属性1）"}};
		for (String[] b : bad) {
			type(a, R.id.settei_view_tanmatuid, b[0]);
			type(a, R.id.settei_view_zokutl1, b[1]);
			Panels.click(a, R.id.setteiok);
			assertEquals(b[2], shadowOf(Panels.dialog()).getMessage().toString());
			// The file still holds the default ID after each refusal, so a refused OK writes
			// nothing at all.
			assertEquals("A", file().getStringOrEmpty("端末ＩＤ"));   // the file keeps the default
			Panels.answer(android.content.DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void itsButtonsOpenTheSettingsPanelsAndScreens() {
		ActKensyuuSystemActivity a = settings();
		// Each pair is a button and the panel type that getCurrentType must report after the
		// click. setViewMode(-1) leaves that panel before the next button is tried.
		int[][] panels = {{R.id.prop_koumoku_setdef, 0}, {R.id.prop_koumoku_settei, 1}, {R.id.prop_voice_junjo_settei, 3},
				{R.id.prop_koumoku_settei2, 5}, {R.id.prop_koumoku_settei3, 6}, {R.id.prop_koumoku_ftpsettei, 13}};
		for (int[] p : panels) {
			Panels.click(a, p[0]);
			assertEquals(p[1], a.gameView.getCurrentType());
			a.setViewMode(-1);
		}
		// The button IDs are stored as strings only so they can share one array with the activity
		// class names they must start.
		String[][] screens = {{"" + R.id.prop_yamayobt, BlueToothListActivity.class.getName()},
				{"" + R.id.prop_koumoku_smtpset, AcPropMailSmtpsettingActivity.class.getName()},
				{"" + R.id.prop_Souseki_koumoku_settei, norririo.maruta.VehicleWoodConfigActivity.class.getName()}};
		for (String[] s : screens) {
			// Clearing first means getNextStartedActivity can only return the start caused by this
			// click.
			shadowOf(a).clearNextStartedActivities();
			Panels.click(a, Integer.parseInt(s[0]));
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(s[1], started.getComponent().getClassName());
		}

		// FTP sending without an FTP server set: a warning, the box stays on
		Panels.click(a, R.id.prop_koumoku_chftp);
		assertEquals("設定が必要です。FTP設定ボタンはスクロールし、下部にあります", shadowOf(Panels.dialog()).getMessage().toString());
		Panels.answer(android.content.DialogInterface.BUTTON_POSITIVE);
		assertTrue(checked(a, R.id.prop_koumoku_chftp));

		// DNZ再読込: the master's initial settings are applied again at the next start, which it asks for
		AppKensyuuApplication.configStore2.setString("DNZ初期化設定Flg", "1");
		Panels.click(a, R.id.btn_DNZReload);
		Panels.answer(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", file().getStringOrEmpty("DNZ初期化設定Flg"));
		assertTrue(a.isFinishing());
	}
}
