/*
 * Robolectric tests drive the tally panel of a fresh project. Before each test, open builds the
 * project "site", opens the panel and picks species スギ and length 4.00. The tests then tap grid
 * cells, switch between plus and minus mode and open the side panels. They check the count and
 * volume labels and the record saved in the project's .ksv file. tap turns a grid position into a
 * click and a relayout, saved reads the file back, and rows flattens its rows into one string that
 * a single assertEquals can compare.
 */
package zallavan.kensyuu;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The tally panel (TapCountLayout, panel 8) reached from page 3's 検収スタート. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TallyTest {
	/**
	 * Set up again by open before each test; tests that reopen the tally reassign t, so that tap
	 * and text act on the new panel and not the closed one.
	 */
	ActKensyuuSystemActivity a;
	TapCountLayout t;

	@Before
	public void open() {
		Panels.masterFile();
		a = Panels.newProject("site");
		t = Panels.openTally(a);
		// The two picks make up each saved row's name and value, which is why every expected
		// rows() string begins "スギ 4.00".
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
	}

	static String text(View root, int id) {
		// The cast fails if the id is not a TextView, and a missing id gives a
		// NullPointerException rather than an empty string.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A tap on the grid cell at position (grades 14, 16, 18, 20 → 0..3). */
	void tap(int position) {
		GridView gv = (GridView) t.findViewById(R.id.gridView1);
		// getChildAt counts only the visible children, so the adapter position is shifted by the
		// first visible position; the position is also passed as the item id.
		gv.performItemClick(gv.getChildAt(position - gv.getFirstVisiblePosition()), position, position);
		// Lays the activity out again so that the count and volume labels show the tap before the
		// caller asserts on them.
		Panels.layout(a);
	}

	InspectionRecord saved() {
		InspectionRecord rec = new InspectionRecord();
		// load returns a negative number on failure; asserting here makes a missing or unreadable
		// file fail at once instead of showing up as an empty row list.
		assertTrue(InspectionRecord.load(Panels.docs(a.title + ".ksv").getPath(), rec) >= 0);
		return rec;
	}

	static String rows(InspectionRecord rec) {
		StringBuilder b = new StringBuilder();
		for (ExportRow r : rec.treeList) {
			// Each row becomes "name value amountxcount;", e.g. two 16 cm logs of スギ at 4.00 give
			// "スギ 4.00 16x2;".
			b.append(r.name).append(' ').append(r.value).append(' ').append(r.amount).append('x').append(r.count).append(';');
		}
		return b.toString();
	}

	@Test
	public void tapCountPlusMinusColumnsAndSaveOnExit() {
		tap(1);
		tap(1);
		tap(3);
		// Positions 1, 1 and 3 are the 16 cm cell twice and the 20 cm cell once, so 3 logs.
		assertEquals("3本", text(t, R.id.tapcount_text_honsuu));
		// 末口二乗法: 16cm 4m = 0.102㎥ (x2), 20cm 4m = 0.160㎥
		assertEquals("0.364㎥", text(t, R.id.tapcount_text_zaiseki));
		TestHost.screen(a, "p6_tally");

		// minus mode undoes the last tap of a cell
		Panels.click(a, R.id.radio_minas);
		tap(3);
		// The minus tap on the 20 cm cell takes the count from 3 down to 2.
		assertEquals("2本", text(t, R.id.tapcount_text_honsuu));
		Panels.click(a, R.id.radio_plus);

		// 4 columns
		Panels.click(a, R.id.imagegrid_3);
		Panels.layout(a);
		// getNumColumns reflects the new setting only after the relayout on the line above.
		assertEquals(4, ((GridView) t.findViewById(R.id.gridView1)).getNumColumns());

		// 戻る → 保存して検収初期画面に戻ります → はい
		Panels.click(a, R.id.tapcount_exit);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, a.gameView.getCurrentType());
		// Only the 16 cm row is left, because the single 20 cm log was taken off by the minus tap.
		assertEquals("スギ 4.00 16x2;", rows(saved()));
		// The stored column setting is 3 while the grid shows 4 columns, so the two numbers are
		// not the same.
		assertEquals(3, AppKensyuuApplication.configStore2.getInt("列デフォ"));
	}

	@Test
	public void autosaveAfterFifteenIdleSeconds() {
		tap(0);
		// Right after a tap nothing is on disk yet, so rows() gives the empty string.
		assertEquals("", rows(saved()));
		// Moves the main looper clock on by 15 seconds with no taps, which sets off the autosave.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertEquals("スギ 4.00 14x1;", rows(saved()));
		assertEquals(View.VISIBLE, t.findViewById(R.id.tapcount_hozonntyu_text).getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Two seconds after the save, the data-check button is shown again.
		assertEquals(View.VISIBLE, t.findViewById(R.id.tapcount_datakakunin).getVisibility());
	}

	@Test
	public void dataCheckAndDeleteList() {
		tap(2);
		tap(2);
		tap(2);
		Panels.click(a, R.id.tapcount_datakakunin);
		Panels.layout(a);
		assertNotNull(t.dataView);
		// While the data view is open it takes the place of the grid, which is GONE.
		assertEquals(View.GONE, t.findViewById(R.id.imagegrid).getVisibility());
		TestHost.screen(a, "p6_tally_datacheck");
		a.onBackPressed();
		assertNull(t.dataView);

		// long press on − opens the delete list; one row (3 logs of 18cm), delete one log, back
		t.findViewById(R.id.radio_minas).performLongClick();
		Panels.layout(a);
		GridView list = (GridView) t.deleteView.findViewById(R.id.gridView1);
		// All three taps hit the 18 cm cell, so the delete list holds a single row.
		assertEquals(1, list.getCount());
		TestHost.screen(a, "p6_tally_deletelist");
		list.performItemClick(list.getChildAt(0), 0, 0);
		Panels.click(t.deleteView.findViewById(R.id.br_onedel));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the user reads the list
		Panels.click(t.deleteView.findViewById(R.id.br_modoru));
		assertNull(t.deleteView);
		// One log was deleted from that row, so 3 logs become 2, and the saved file already shows
		// it.
		assertEquals("2本", text(t, R.id.tapcount_text_honsuu));
		assertEquals("スギ 4.00 18x2;", rows(saved()));
	}

	@Test
	public void minusOnReopenedProjectPicksTheLine() {
		tap(1);
		tap(2);
		Panels.click(a, R.id.tapcount_exit);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		// reopen: rows read back from the project are not "timed", so minus asks which line
		t = Panels.openTally(a);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
		assertEquals("2本", text(t, R.id.tapcount_text_honsuu));
		Panels.click(a, R.id.radio_minas);
		tap(1);
		// The test picks the chooser entry whose label is exactly this string, and the count goes
		// from 2 to 1.
		Panels.choose(a, "###1本");
		assertEquals("1本", text(t, R.id.tapcount_text_honsuu));
	}

	/** Settings: 個別属性1 required, 個別属性3 shown, last attributes kept; the tally follows them. */
	@Test
	public void attributeSettingsShapeTheTally() {
		Panels.click(a, R.id.tapcount_exit);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		Panels.click(a, R.id.scv_menuSettei);
		for (int id : new int[] {R.id.settei_view_kobetu1_seigen, R.id.settei_view_kozoku3disp, R.id.chk_KobetsuEditValConfig}) {
			((android.widget.CheckBox) a.findViewById(id)).setChecked(true);
		}
		Panels.click(a, R.id.setteiok);
		Panels.click(a, R.id.scv_menuKensyuu);
		t = Panels.openTally(a);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
		GridView gv = (GridView) t.findViewById(R.id.gridView1);
		// Waits 200 ms of looper time so that the panel can apply the new settings before the grid
		// is checked.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertFalse("no counting before 個別属性1 is typed", gv.isEnabled());
		assertEquals(View.VISIBLE, t.findViewById(R.id.tapcount_edit3layout).getVisibility());
		((TextView) t.findViewById(R.id.tapcount_edit1)).setText("A,1");
		((TextView) t.findViewById(R.id.tapcount_edit3)).setText("Z");
		// Gives the panel time to react to the typed text; only after that is the grid enabled.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(gv.isEnabled());
		tap(2);
		Panels.click(a, R.id.tapcount_exit);
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		ExportRow row = saved().treeList.get(0);
		assertEquals("A，1", row.sub1); // a comma would split the saved line
		assertEquals("Z", row.sub3);
		// reopened: the attributes typed last time are back
		t = Panels.openTally(a);
		// The field shows the text as typed, with an ASCII comma, while the saved row holds the
		// full-width one.
		assertEquals("A,1", text(t, R.id.tapcount_edit1));
		assertEquals("Z", text(t, R.id.tapcount_edit3));
	}

	/** A long press on a cell opens the sliding multi-add panel: +15 and +2 adds 17 logs. */
	@Test
	public void longPressAddsSeveralLogsAtOnce() {
		GridView gv = (GridView) t.findViewById(R.id.gridView1);
		// Calls the grid's long-click listener directly for position 1, the 16 cm cell.
		gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Panels.layout(a);
		// Idling, laying out and idling again lets the sliding panel appear before it is looked
		// up.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The multi-add panel is the last child added to contentLayout.
		android.view.ViewGroup panel = (android.view.ViewGroup) a.contentLayout.getChildAt(a.contentLayout.getChildCount() - 1);
		assertEquals(View.VISIBLE, a.contentLayout.getVisibility());
		assertEquals("[径級16] 原木追加本数 ［+10本］", text(panel, R.id.traceflic_title));
		Panels.click(panel.findViewById(R.id.traceflicradgenp15));
		Panels.click(panel.findViewById(R.id.traceflicradgen2));
		// +15 and +2 give 17, and the yes button shows that total.
		assertEquals("+17本", text(panel, R.id.traceflic_yes));
		TestHost.screen(a, "p6_tally_multiadd");
		// the user lifts a finger on the yes button
		View yes = panel.findViewById(R.id.traceflic_yes);
		int[] p = new int[2], b = new int[2];
		panel.getLocationInWindow(p);
		yes.getLocationInWindow(b);
		// x and y point to the middle of the yes button, measured from the panel's own origin,
		// because the events are dispatched to the panel.
		float x = b[0] - p[0] + yes.getWidth() / 2f, y = b[1] - p[1] + yes.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// After the release the panel slides away and contentLayout becomes INVISIBLE; the extra
		// idle time then lets the count label update.
		assertEquals(View.INVISIBLE, a.contentLayout.getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("17本", text(t, R.id.tapcount_text_honsuu));
	}
}
