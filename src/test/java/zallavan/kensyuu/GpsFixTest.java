/*
 * Drives the header page's GPS button under Robolectric, using the unqualified helpers project,
 * header, click, answer and dialogMessage from the static import of Photos. Each test opens a
 * project, turns the GPS provider on or off on the shadow LocationManager, then delivers fixes
 * with simulateLocation and idles the main looper so the listener runs. The assertions follow the
 * result into the activity's dataStore.degree, the button visibilities, the wait dialog and the
 * saved .ksv file. The off, cancelled and timeless cases must all leave degree as the empty
 * string.
 */
package zallavan.kensyuu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zallavan.kensyuu.Photos.*;

/** The header page's GPS fix (gps2/GpsChecker, GpsTracker) into the project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsFixTest {

	/** The receiver's part: GPS on or off in the device settings. */
	static ShadowLocationManager gps(ActKensyuuSystemActivity a, boolean on) {
		ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
		// The location master switch is always turned on here, so the GPS provider flag alone
		// decides whether GPS counts as on or off.
		lm.setLocationEnabled(true);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return lm;
	}

	/**
	 * Builds a GPS-provider fix; time is in epoch milliseconds, and one test passes 0 to get a fix
	 * that does not end the search.
	 */
	static Location fix(double lat, double lon, double alt, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setTime(time);
		return l;
	}

	@Test
	public void gpsButtonStoresTheFixInTheProject() throws Exception {
		ActKensyuuSystemActivity a = project("現場G", "");
		ShadowLocationManager lm = gps(a, true);
		kensyuuinitialView h = header(a);
		assertEquals(View.VISIBLE, h.findViewById(R.id.zoksettei_gpsbtn).getVisibility());
		click(h, R.id.zoksettei_gpsbtn);
		// The button shows a ProgressDialog while it waits for a fix; getLatestDialog picks up
		// that instance so later checks see it close.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("GPSチェック", shadowOf(wait).getTitle());

		lm.simulateLocation(fix(35.6701389, 139.7584028, 40.0, 1715036400000L));
		// The simulated location reaches the listener through the main looper, so it has to be
		// idled before anything is asserted.
		ShadowLooper.idleMainLooper();
		assertFalse(wait.isShowing());
		// Degrees are written as degrees-minutes-seconds: 0.6701389 × 60 = 40.208334 gives 40
		// minutes, and 0.208334 × 60 = 12.50004 seconds; 0.7584028 × 60 = 45.504168 gives 45 and
		// 30.25008. The altitude is written with three decimals.
		assertEquals("35-40-12.50004000,139-45-30.25008000,40.000", a.dataStore.degree);
		assertEquals(View.GONE, h.findViewById(R.id.zoksettei_gpsbtn).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.zoksettei_gpsedlook).getVisibility());
		InspectionRecord saved = new InspectionRecord();
		// The project is saved under the storage docs directory as title + ".ksv". Loading it back
		// proves the fix was written to the file and not only kept in memory.
		InspectionRecord.load(FilePaths.getStorageDocsDir() + a.title + ".ksv", saved);
		assertEquals(a.dataStore.degree, saved.degree);
	}

	@Test
	public void gpsOffShowsTheSettingsPrompt() {
		ActKensyuuSystemActivity a = project("現場O", "");
		gps(a, false);
		click(header(a), R.id.zoksettei_gpsbtn);
		assertEquals("現在、GPSでの位置情報取得がOFFになっています。\nGPS位置情報をONにし、リトライしてください。", dialogMessage());
		Photos.answer(DialogInterface.BUTTON_POSITIVE);   // 設定
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals("", a.dataStore.degree);
	}

	@Test
	public void cancelledOrTimelessFixesStoreNothing() {
		ActKensyuuSystemActivity a = project("現場K", "");
		ShadowLocationManager lm = gps(a, true);
		click(header(a), R.id.zoksettei_gpsbtn);
		lm.simulateLocation(fix(35.0, 139.0, 0, 0));   // a fix without a time does not end the search
		ShadowLooper.idleMainLooper();
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("", a.dataStore.degree);
		// Cancelling the wait dialog must also stop location updates, which the later fix checks.
		click(wait.getButton(DialogInterface.BUTTON_NEGATIVE));   // キャンセル
		assertEquals("キャンセルしました", ShadowToast.getTextOfLatestToast());
		lm.simulateLocation(fix(35.0, 139.0, 0, 1715036400000L));   // no longer listened to
		ShadowLooper.idleMainLooper();
		assertEquals("", a.dataStore.degree);
	}

	@Test
	public void photoListAsksForAFixFirstAndGoesOnAfterIt() {
		ActKensyuuSystemActivity a = project("現場F", "");
		ShadowLocationManager lm = gps(a, true);
		click(header(a), R.id.zoksettei_photsatuei);
		assertEquals("この場所の緯度経度を登録します。\r\n（あとで取得することも可能です）", Photos.answer(DialogInterface.BUTTON_POSITIVE));
		// A current type of -1 means no panel is open yet, because the photo list waits for the
		// position.
		assertEquals(-1, a.gameView.getCurrentType());
		lm.simulateLocation(fix(36.4571, 137.6612, 520.0, 1715036400000L));
		// This advances the looper clock by one second, so tasks posted with a delay of up to that
		// also run, not only the pending ones.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// 0.4571 × 60 = 27.426 gives 27 minutes and 25.56 seconds; 0.6612 × 60 = 39.672 gives 39
		// minutes and 40.32 seconds.
		assertEquals("36-27-25.56000000,137-39-40.32000000,520.000", a.dataStore.degree);
		assertEquals(9, a.gameView.getCurrentType());   // the photo list opens once the position is in
	}
}
