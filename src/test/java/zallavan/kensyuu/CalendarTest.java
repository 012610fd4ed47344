/*
 * Robolectric test of the date panel reached from the header page: an edit button opens panel type
 * 12, pickDay feeds a date to the panel's day-change callback and presses OK, and the test reads
 * the date back from the header text. The picked date reaches the header only after OK, which also
 * closes the panel (current type -1).
 */
package zallavan.kensyuu;

import android.widget.CalendarView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** The calendar panel (DateOfKensyuuDayView, 12) picks the header dates of page 3. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {
	static String text(ActKensyuuSystemActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user taps a day on the calendar (month 1..12), then OK. */
	static void pickDay(ActKensyuuSystemActivity a, int year, int month, int day) {
		DateOfKensyuuDayView p = a.gameView.panelType12;
		CalendarView cv = (CalendarView) p.findViewById(R.id.br_dateof_calendarView);
		// CalendarView numbers months from 0, so the 1-based month is lowered by one before the
		// callback; December, 12, is passed as 11.
		p.onSelectedDayChange(cv, year, month - 1, day);
		Panels.click(p.findViewById(R.id.idok));
	}

	@Test
	public void inspectionAndReceiptDatesArePicked() {
		ActKensyuuSystemActivity a = Panels.newProject("site");
		String header = text(a, R.id.start_init_day);
		Panels.click(a, R.id.zoksettei_kensyuuday_edit);
		Panels.layout(a);
		assertEquals(12, a.gameView.getCurrentType());
		TestHost.screen(a, "p6_calendar");
		// it opens on the header's inspection date
		assertEquals(header.replace("年", "/").replace("月", "/").replace("日", ""), text(a, R.id.br_dateof_calendeaday));
		pickDay(a, 2024, 5, 7);
		assertEquals(-1, a.gameView.getCurrentType());
		assertEquals("2024年05月07日", text(a, R.id.start_init_day));

		// The same panel serves the receipt date, and December checks the top of the month range.
		Panels.click(a, R.id.zoksettei_uketukeday_edit);
		Panels.layout(a);
		pickDay(a, 2024, 12, 24);
		assertEquals("2024年12月24日", text(a, R.id.start_uketuke_day));
	}
}
