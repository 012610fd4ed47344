/*
 * Exercises the inspection header page through the Panels, TestHost and ProjectTest helpers. The
 * tests fill the page's fields, leave it through the menu or Back, and then read the saved .ksv
 * file. One test writes a default.dnz master first, which supplies the choices the spinners offer.
 * It also reopens a project and checks that the page shows the stored values, and it checks that
 * each mode's form saves its own pick. The last test presses each button and expects a panel type.
 */
package zallavan.kensyuu;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** The inspection header page (page 3): its fields are kept in the project; its buttons open the panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeaderPageTest {

	static String text(ActKensyuuSystemActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This sets the text directly, with no key events, so any logic that depends on typing is not
	 * exercised.
	 */
	static void type(ActKensyuuSystemActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The calendar panel (12): the user taps a day (month 1..12), then OK. */
	static void pickDay(ActKensyuuSystemActivity a, int year, int month, int day) {
		// panelType12 is the calendar panel that opens for both date buttons.
		DateOfKensyuuDayView p = a.gameView.panelType12;
		// CalendarView months run from 0 to 11, so month - 1 turns May (5) into 4. The panel then
		// saves the date as "2024年05月07日".
		p.onSelectedDayChange((android.widget.CalendarView) p.findViewById(R.id.br_dateof_calendarView), year, month - 1, day);
		Panels.click(p.findViewById(R.id.idok));
	}

	@Test
	public void datesAttributesAndTruckTypeAreKeptInTheProject() {
		// The master is written in Shift_JIS. The "森林組合" entry has to be in it for the pick made
		// with zoksettei_sp2edtbtn to find a match.
		Panels.write(Panels.docs("default.dnz"), "検収属性,出材者&しゅつざいしゃ|森林組合&しんりんくみあい\r\n", "Shift_JIS");
		ActKensyuuSystemActivity a = Panels.newProject("山田");
		String name = a.title;
		Panels.click(a, R.id.zoksettei_kensyuuday_edit);
		Panels.layout(a);
		pickDay(a, 2024, 5, 7);
		Panels.click(a, R.id.zoksettei_uketukeday_edit);
		Panels.layout(a);
		pickDay(a, 2024, 5, 8);
		Panels.pick(a, R.id.zoksettei_sp2edtbtn, "森林組合");
		type(a, R.id.zoksettei_sp3edt, "佐藤");
		type(a, R.id.zoksettei_sp4c, "属性A");
		type(a, R.id.zoksettei_sp7c, "属性D");
		type(a, R.id.zoksettei_edt_bango, "12");
		((Spinner) a.findViewById(R.id.zoksettei_track1spinner)).setSelection(2);
		ShadowLooper.idleMainLooper();
		TestHost.screen(a, "p5_header");

		// leaving the page saves the project
		Panels.click(a, R.id.scv_menuStart);
		InspectionRecord rec = ProjectTest.saved(name);
		// The fields are joined in a fixed order, so one assertion compares all nine; the site
		// name "山田" comes from newProject.
		assertEquals("2024年05月07日|2024年05月08日|森林組合|佐藤|属性A|属性D|12|８トン|山田", String.join("|", rec.examDate,
				rec.receiptDate, rec.shipper, rec.examiner, rec.attr1, rec.attr4, rec.lotNumber, rec.trackType, rec.siteName));

		// closed, then opened again: the page shows them
		Panels.click(a, R.id.scv_menuNew);
		// Leaving the project goes through a confirmation, answered with the positive button on
		// the next line.
		Panels.click(a, R.id.newfile_makename_prjexit);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		Panels.click(a, R.id.scv_menuKensyuu);
		// With no project open, the start page shows the unset file name and the start tap stays
		// disabled. This proves the reopened values come from the file.
		assertEquals("設定されていません", text(a, R.id.start_filename));
		assertFalse(a.findViewById(R.id.kensyuustarttap).isEnabled());
		ProjectTest.open(a, name + ".ksv");
		assertEquals("2024年05月07日", text(a, R.id.start_init_day));
		assertEquals("佐藤", text(a, R.id.zoksettei_sp3edt));
		assertEquals("12", ((EditText) a.findViewById(R.id.zoksettei_edt_bango)).getText().toString());
		assertEquals("８トン", ((Spinner) a.findViewById(R.id.zoksettei_track1spinner)).getSelectedItem());
	}

	/** Back on the header page keeps the last edit in the project. */
	@Test
	public void backKeepsTheLastEdit() {
		ActKensyuuSystemActivity a = Panels.newProject("山田");
		type(a, R.id.zoksettei_sp3edt, "山本");
		// Back must save before the activity finishes; the saved examiner is read from disk
		// afterwards.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals("山本", ProjectTest.saved(a.title).examiner);
	}

	/** A new project in the forest survey (10) or general (30) mode: page 3 is that mode's form; a pick is saved. */
	static InspectionRecord pickAndSave(int mode, String master, int spinner, String pick) {
		Panels.write(Panels.docs("default.dnz"), master, "Shift_JIS");
		// The mode picks the form: 10 is the forest survey and 30 is general, matching formType in
		// the saved record.
		ActKensyuuSystemActivity a = TestHost.startMain(mode);
		Panels.click(a, R.id.startbtn0);
		((EditText) a.findViewById(R.id.newfile_makename_genbaedtedt)).setText("山田");
		// Two seconds of looper time let delayed work after the name entry finish before moving
		// on.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Panels.click(a, R.id.newfilenext);
		Panels.layout(a);
		assertEquals(MainMenuView.PAGE_KENSYUU, a.mainView.getCurrentIndex());
		TestHost.screen(a, "p5_header_" + mode);
		Spinner s = (Spinner) a.findViewById(spinner);
		// Every item is checked, so if no item matches the selection stays as it was; if several
		// match, the last one wins.
		for (int i = 0; i < s.getCount(); i++) {
			if (pick.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		ShadowLooper.idleMainLooper();
		Panels.click(a, R.id.scv_menuStart);
		InspectionRecord rec = new InspectionRecord();
		// InspectionRecord.load returns 1 on success; the negative codes are refusals.
		assertEquals(1, InspectionRecord.load(Panels.docs(a.title + ".ksv").getPath(), rec));
		assertEquals(mode, rec.formType);
		return rec;
	}

	@Test
	public void theForestAndGeneralFormsKeepTheirFields() {
		assertEquals("間伐", pickAndSave(10, "検収属性,作業名&さぎょうめい|主伐&しゅばつ|間伐&かんばつ\r\n検収属性,所有者\r\n"
				+ "検収属性,森林属性\r\n検収属性,検収実施者\r\n検収属性,樹種\r\n検収属性N,樹高\r\n", R.id.zoksettei_sp2, "間伐").jobName);
		assertEquals("北", pickAndSave(30, "検収属性,属性1&ぞくせい1|南&みなみ|北&きた\r\n検収属性,属性2\r\n検収属性,属性3\r\n", R.id.zoksettei_sp4, "北").attr1);
	}

	@Test
	public void itsButtonsOpenThePanels() {
		ActKensyuuSystemActivity a = Panels.newProject("山田");
		// Each pair holds a button id and the panel type it must open.
		int[][] buttons = {
				{R.id.kensyuustarttap, 8}, {R.id.kensyuudataout, 4}, {R.id.zoksettei_photsatuei, 9},
				{R.id.kensyuuprinter, 10}, {R.id.zoksettei_kensyuuday_edit, 12},
		};
		for (int[] b : buttons) {
			Panels.click(a, b[0]);
			// The photo button first asks whether to register the position, and leaves the type at
			// -1 while that dialog is up.
			if (a.gameView.getCurrentType() == -1) {
				// "register the position here?" → キャンセル
				Panels.answer(DialogInterface.BUTTON_NEUTRAL);
			}
			assertEquals(b[1], a.gameView.getCurrentType());
			// setViewMode(-1) closes the panel, so each button starts from the header page.
			a.setViewMode(-1);
		}
	}
}
