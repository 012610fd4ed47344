/*
 * Drives the launcher's licence-expiry time check through Robolectric with no real key. launch
 * fills LicenseManager's data by reflection and feeds ActSelecterActivity the RESULT_OK it waits
 * for from ActHardInfoOutActivity. chooseGps answers the notice and the time-source list, and
 * gpsFix runs ActStarter and ActSubGpsReceiver with a simulated fix before passing ActStarter's
 * result back. The tests check the stored base time and the 4200-minute budget, then the countdown
 * on the start page. They also check what happens when a fix is past the expiry, less than 7 days
 * before it, or cancelled. All of this state is static, so reset clears it before each launch.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import be.solvifen.time.ActStarter;
import be.solvifen.time.ActSubGpsReceiver;
import be.solvifen.time.LinearLayoutMahoIku;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.license.LicenseManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Behind the licence (one with the GPS-limited flag 0x20 and an expiry, set in
 * memory: no key), the launcher asks for the time, checks it against the expiry and grants the
 * start page its 4200 minutes without GPS.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTimeTest {

	/**
	 * The launcher, ActStarter and the app keep static state, so this method clears all of it.
	 * Tests also call it again by hand before starting a second launcher.
	 */
	@Before
	public void reset() {
		Application app = TestHost.device();
		shadowOf(app).grantPermissions(CommonUtil.getRequestedPermissions(app));
		AppKensyuuApplication.pendingCount = 0;
		ActSelecterActivity.instance = null;
		ActStarter.m_ResultIntent = new Intent();
		ActStarter.ReSetkichOff();
		LinearLayoutMahoIku.SetMainWindow(null);
	}

	static void idle() {
		// This runs every task that is ready on the main looper without moving the clock, which is
		// enough to deliver each started activity or dialog step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The state ActHardInfoOutActivity leaves after reading a licence with these flags and this expiry. */
	static void licence(int flags, LocalDate expiry) throws Exception {
		// The licence data is replaced in memory. Its year, month and day fields are reached by
		// reflection because the test cannot set them directly.
		LicenseManager checker = ActHardInfoOutActivity.securityChecker;
		checker.data = checker.new LicenseData();
		checker.data.flags = flags;
		for (String[] f : new String[][] {{"year", "" + expiry.getYear()}, {"month", "" + expiry.getMonthValue()}, {"day", "" + expiry.getDayOfMonth()}}) {
			Field field = LicenseManager.LicenseData.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.setInt(checker.data, Integer.parseInt(f[1]));
		}
	}

	/** The launcher, up to ActHardInfoOutActivity returning RESULT_OK with that licence in memory. */
	static ActSelecterActivity launch(LocalDate expiry) throws Exception {
		ActSelecterActivity sel = Robolectric.buildActivity(ActSelecterActivity.class).setup().get();
		idle();
		// On start, the launcher first asks ActHardInfoOutActivity for a result, and nothing goes
		// further until that result comes back.
		Intent hardInfo = shadowOf(sel).getNextStartedActivityForResult().intent;
		assertEquals(ActHardInfoOutActivity.class.getName(), hardInfo.getComponent().getClassName());
		// The flags include 0x20, the GPS-limited flag that makes the launcher ask for the time.
		licence(0x40 | 0x20, expiry);
		shadowOf(sel).receiveResult(hardInfo, Activity.RESULT_OK, new Intent());
		idle();
		return sel;
	}

	/** Answers the launcher's dialogs: the budget notice (if any), then item 0 (GPS) of the time source list; returns ActStarter's intent. */
	static Intent chooseGps(ActSelecterActivity sel, String notice) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(notice, shadowOf(d).getMessage().toString());
		// The notice comes first; its positive button opens the list of time sources.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("期限管理認証を実施します。\r\n時間取得方法を選択してください。", String.valueOf(shadowOf(list).getTitle()));
		shadowOf(list).clickOnItem(0);
		idle();
		Intent starter = shadowOf(sel).getNextStartedActivityForResult().intent;
		// The kido_style extra names the app's package and the receiver class, joined by "#",
		// which ActStarter then starts.
		assertEquals("zallavan.kensyuu#be.solvifen.time.ActSubGpsReceiver", starter.getStringExtra("kido_style"));
		return starter;
	}

	/** ActStarter and the GPS screen, with a fix at this time; the launcher gets ActStarter's result. */
	static void gpsFix(ActSelecterActivity sel, Intent starterIntent, LocalDateTime at) {
		ActStarter starter = Robolectric.buildActivity(ActStarter.class, starterIntent).setup().get();
		idle();
		Intent gpsIntent = shadowOf(starter).getNextStartedActivityForResult().intent;
		ActSubGpsReceiver gps = Robolectric.buildActivity(ActSubGpsReceiver.class, gpsIntent).setup().get();
		idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.0);
		fix.setLongitude(135.0);
		// The local date-time is converted to epoch milliseconds in the system zone, so it reads
		// back as the same wall-clock time.
		fix.setTime(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
		idle();
		// The GPS screen must finish by itself once it has a timed fix.
		assertTrue(gps.isFinishing());
		// ActStarter is handed RESULT_CANCELED with null data for the GPS screen. The launcher
		// then gets whatever result code and intent ActStarter has set.
		shadowOf(starter).receiveResult(gpsIntent, Activity.RESULT_CANCELED, null);
		idle();
		shadowOf(sel).receiveResult(starterIntent, shadowOf(starter).getResultCode(), shadowOf(starter).getResultIntent());
		idle();
	}

	static void startsMain(ActSelecterActivity sel) {
		Intent next = shadowOf(sel).getNextStartedActivity();
		assertEquals(ActKensyuuSystemActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(sel.isFinishing());
	}

	@Test
	public void gpsTimeGrantsTheStartPageItsBudget() throws Exception {
		ActSelecterActivity sel = launch(LocalDate.now().plusYears(1));
		Intent starter = chooseGps(sel, "GPS無しでの使用期限が未設定です。\r\n70時間猶予のため時刻取得が必要です。");
		// Nanos are dropped so the fix time and the expected "GPS基準タイム" string agree to the
		// second.
		LocalDateTime now = LocalDateTime.now().withNano(0);
		gpsFix(sel, starter, now);
		startsMain(sel);
		assertEquals(String.format("%d,%d,%d,%d,%d,%d", now.getYear(), now.getMonthValue(), now.getDayOfMonth(),
				now.getHour(), now.getMinute(), now.getSecond()), AppKensyuuApplication.gpsConfigStore.getString("GPS基準タイム"));
		// 4200 minutes is 70 hours, the grace period named in the notice.
		assertEquals(4200, AppKensyuuApplication.gpsConfigStore.getInt("GPS有効タイム分"));

		// the start page counts the minutes used without GPS
		AppKensyuuApplication.initDirectories();
		AppKensyuuApplication.folderCreated = false;
		AppKensyuuApplication.hasError = false;
		ActKensyuuSystemActivity main = Robolectric.buildActivity(ActKensyuuSystemActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ViewflipStart start = main.findViewflipStart();
		// After one minute has been counted, 4199 minutes are left; that is 69 whole hours and 59
		// minutes, shown as "69時間(4199分)".
		assertEquals("69時間(4199分)", ((TextView) start.findViewById(R.id.gps_kigentime_decdisp)).getText().toString());
		assertEquals(1, ConfigStore.load("gpsinfo", main).getInt("GPS稼動タイム分"));
		// This moves the clock forward one minute so the start page's periodic count runs once
		// more, leaving 4198.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("69時間(4198分)", ((TextView) start.findViewById(R.id.gps_kigentime_decdisp)).getText().toString());

		// its test button uses the budget up: at the next minutes the panel goes
		DebugLog.logger.reset();
		start.findViewById(R.id.nextki_gpskigenclear_test).performClick();
		// Two minutes let the count notice that the test button has used up the budget; the toast
		// and the hidden panel show it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals("GPS無しでの使用期限が過ぎました。\r\n次回はGPS取得が必要です。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, start.findViewById(R.id.gpsseigenbase).getVisibility());

		// so the next start asks for the time again
		reset();
		// A second launch after the budget is gone shows the "past" notice instead of the "not
		// set" one.
		ActSelecterActivity next = launch(LocalDate.now().plusYears(1));
		chooseGps(next, "GPS無しでの使用期限が過ぎました。\r\n70時間猶予のため時刻取得が必要です。");
	}

	@Test
	public void withinTheBudgetTheLauncherGoesStraightOn() throws Exception {
		// With a base time already stored, the launcher starts the main activity without showing
		// any dialog.
		zallavan.kensyuu.license.GpsTimeLimit.setGpsBaseTime("2025,1,1,12,0,0");
		ActSelecterActivity sel = launch(LocalDate.now().plusYears(1));
		startsMain(sel);
	}

	@Test
	public void theReturnedTimeIsCheckedAgainstTheExpiry() throws Exception {
		// a time past the expiry (the device's clock was behind): the app does not start
		ActSelecterActivity sel = launch(LocalDate.now().plusDays(30));
		// The fix is 60 days ahead while the expiry is 30 days ahead, so the returned time is past
		// the expiry.
		gpsFix(sel, chooseGps(sel, "GPS無しでの使用期限が未設定です。\r\n70時間猶予のため時刻取得が必要です。"), LocalDateTime.now().plusDays(60));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS時間取得", String.valueOf(shadowOf(d).getTitle()));
		assertTrue(shadowOf(d).getMessage().toString().startsWith("有効期限を過ぎています。"));
		// Earlier started activities are cleared, so the null check below only sees what the OK
		// button starts.
		shadowOf(sel).clearNextStartedActivities();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(sel.isFinishing());
		assertNull(shadowOf(sel).getNextStartedActivity());
		// No base time is stored for a refused start, and none for the near-expiry start below
		// either.
		assertEquals("", AppKensyuuApplication.gpsConfigStore.getString("GPS基準タイム"));

		// less than 7 days before the expiry: no budget, but the app starts
		reset();
		// An expiry 3 days ahead is under the 7-day limit, so no budget is granted but the main
		// activity still starts.
		sel = launch(LocalDate.now().plusDays(3));
		gpsFix(sel, chooseGps(sel, "GPS無しでの使用期限が未設定です。\r\n70時間猶予のため時刻取得が必要です。"), LocalDateTime.now());
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("使用期限が近いので「GPS無し使用可能時間」は"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		startsMain(sel);
		assertEquals("", AppKensyuuApplication.gpsConfigStore.getString("GPS基準タイム"));
	}

	/** The list's NTP item, and its GPS item when the NMEA switch file is on the storage. */
	@Test
	public void timeSourceChoices() throws Exception {
		String[] expected = {"zallavan.kensyuu#be.solvifen.time.ActSubNtpReceive", "zallavan.kensyuu#be.solvifen.time.ActSubGpsInterReceiverNM"};
		// The first pass picks item 1, the NTP source. The second pass runs after the switch file
		// has been created, and item 0 then starts the NMEA GPS receiver.
		int[] item = {1, 0};
		java.io.File nmeaSwitch = new java.io.File(CommonUtil.getSdcardPath() + "検収GPS(NMEA)取得");
		for (int i = 0; i < 2; i++) {
			reset();
			ActSelecterActivity sel = launch(LocalDate.now().plusYears(1));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item[i]);
			idle();
			Intent starter = shadowOf(sel).getNextStartedActivityForResult().intent;
			assertEquals(ActStarter.class.getName(), starter.getComponent().getClassName());
			assertEquals(expected[i], starter.getStringExtra("kido_style"));
			// The file is created at the end of the first pass so that the second launch sees it.
			nmeaSwitch.createNewFile();
		}
	}

	@Test
	public void cancelledTimeStopsTheApp() throws Exception {
		// the GPS wait dialog's キャンセル
		ActSelecterActivity sel = launch(LocalDate.now().plusYears(1));
		Intent starterIntent = chooseGps(sel, "GPS無しでの使用期限が未設定です。\r\n70時間猶予のため時刻取得が必要です。");
		ActStarter starter = Robolectric.buildActivity(ActStarter.class, starterIntent).setup().get();
		idle();
		Intent gpsIntent = shadowOf(starter).getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(ActSubGpsReceiver.class, gpsIntent).setup();
		idle();
		// The negative button of the GPS screen's wait dialog cancels the fix. ActStarter then
		// reports that to the launcher, which refuses to start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		shadowOf(starter).receiveResult(gpsIntent, Activity.RESULT_CANCELED, null);
		idle();
		shadowOf(sel).receiveResult(starterIntent, shadowOf(starter).getResultCode(), shadowOf(starter).getResultIntent());
		idle();
		assertEquals("キャンセルしました。\n当アプリは起動できません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(sel).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(sel.isFinishing());
		assertNull(shadowOf(sel).getNextStartedActivity());

		// キャンセル in the time source list
		reset();
		sel = launch(LocalDate.now().plusYears(1));
		shadowOf(sel).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Item 2 is the list's cancel entry; the launcher finishes without starting anything for a
		// result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertTrue(sel.isFinishing());
		assertNull(shadowOf(sel).getNextStartedActivityForResult());
	}
}
