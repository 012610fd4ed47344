/*
 * Pairs a named calliper on the shadow Bluetooth adapter and chooses it through the settings
 * page's device picker. It then opens the tally and feeds measurement lines into the RFCOMM socket
 * the app connects, checking the piece count, the diameter class tapped and the toasts. The app's
 * responses arrive asynchronously, so waitFor alternates short sleeps with idling the main looper
 * until the expected state appears. Each test that connects closes the calliper's stream before
 * leaving the tally so the reader can end.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tally from the Bluetooth calliper (BlueToothListActivity, gps/SignalControlBtYamoyoMS). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothTallyTest {
	static final String MAC = "00:11:22:33:44:55";
	ActKensyuuSystemActivity a;

	/** The device: Bluetooth on, the calliper paired. */
	@Before
	public void pairCalliper() {
		// The picker is checked to list this device, so it must be in the adapter's bonded set
		// before any test opens it.
		BluetoothDevice calliper = ShadowBluetoothDevice.newInstance(MAC);
		shadowOf(calliper).setName("YAMAYO-MS");
		shadowOf(calliper).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(calliper));
	}

	/** Settings page → 外部機器 → the picker lists paired devices → the user taps the calliper → 設定. */
	void chooseCalliperOnSettingsPage() {
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.prop_yamayobt);
		// The picker is started for a result but not run, so the test builds it from the recorded
		// intent and later hands its result back with receiveResult.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(BlueToothListActivity.class.getName(), started.getComponent().getClassName());
		BlueToothListActivity picker = Robolectric.buildActivity(BlueToothListActivity.class, started).setup().get();
		ListView list = picker.getListView();
		assertEquals(2, list.getCount()); // the calliper and キャンセル
		assertEquals("YAMAYO-MS", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		assertTrue(picker.isFinishing());
		// The result must reach the settings page before setteiok, after which the shown MAC is
		// found in the config store.
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(MAC, ((TextView) a.findViewById(R.id.prop_btmeasure_macadd)).getText().toString());
		Panels.click(a, R.id.setteiok);
		assertEquals(MAC, AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC"));
	}

	/** The calliper's end of the RFCOMM link (the shadow socket the app connected). */
	static OutputStream calliper() throws Exception {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		return shadowOf(socket).getInputStreamFeeder();
	}

	/** The calliper sends one measurement line. */
	static void measure(String line) throws Exception {
		// Each call looks the socket up again; the bytes go in as US-ASCII with no line end added,
		// so callers supply the CRLF themselves.
		calliper().write(line.getBytes("US-ASCII"));
		calliper().flush();
	}

	static void waitFor(java.util.function.BooleanSupplier done) {
		// Polls at most 300 times at 20 ms, about six seconds, and returns silently on timeout;
		// the assertion after each call is what fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void calliperMeasurementCountsItsDiameter() throws Exception {
		Panels.masterFile();
		a = Panels.newProject("site");
		chooseCalliperOnSettingsPage();
		Panels.click(a, R.id.scv_menuKensyuu);
		TapCountLayout t = Panels.openTally(a);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
		assertEquals(View.VISIBLE, t.findViewById(R.id.toobtntest_bton).getVisibility());
		Panels.click(a, R.id.toobtntest_bton);
		// Connecting is asynchronous; waiting until testDialog exists and reports connected keeps
		// measure from writing before the app reads.
		waitFor(() -> t.testDialog != null && t.testDialog.isConnected());
		assertTrue(t.testDialog.isConnected());
		measure("17.4\r\n");
		TextView honsuu = (TextView) t.findViewById(R.id.tapcount_text_honsuu);
		waitFor(() -> honsuu.getText().toString().equals("1本"));
		assertEquals("1本", honsuu.getText().toString());
		// 17.4cm falls in the 16cm class (the last class not above the measurement)
		assertEquals(1, t.lastTapPosition);
		// a line that arrives in two reads counts once, whole
		measure("17.");
		// The pause lets the reader take "17." on its own before the rest arrives, so the count
		// must wait for the CRLF.
		Thread.sleep(300);
		measure("4\r\n");
		waitFor(() -> honsuu.getText().toString().equals("2本"));
		// 9.5 lies below the first class and lands at position 0, which the lastTapPosition check
		// confirms.
		measure("9.5\r\n");
		waitFor(() -> honsuu.getText().toString().equals("3本"));
		assertEquals("3本", honsuu.getText().toString());
		assertEquals(0, t.lastTapPosition);
		// leaving the tally closes the link; the shadow socket's stream does not end by itself, so
		// the calliper's side ends it as a real link would
		calliper().close();
		Panels.click(a, R.id.tapcount_exit);
		Panels.answer(android.content.DialogInterface.BUTTON_POSITIVE);
		// Once the exit is confirmed, the tally drops its connection object.
		assertNull(t.testDialog);
	}

	TapCountLayout connectedTally() {
		Panels.masterFile();
		a = Panels.newProject("site");
		chooseCalliperOnSettingsPage();
		Panels.click(a, R.id.scv_menuKensyuu);
		TapCountLayout t = Panels.openTally(a);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
		Panels.click(a, R.id.toobtntest_bton);
		waitFor(() -> t.testDialog != null && t.testDialog.isConnected());
		return t;
	}

	@Test
	public void unreadableSmallAndMinusModeMeasurements() throws Exception {
		TapCountLayout t = connectedTally();
		TextView honsuu = (TextView) t.findViewById(R.id.tapcount_text_honsuu);
		measure("E-01\r\n"); // not a number: shown as 0.0 and not counted
		waitFor(() -> "0.0".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.0", ShadowToast.getTextOfLatestToast());
		measure("9.5\r\n"); // below the first class: counted in 14cm以下
		waitFor(() -> honsuu.getText().toString().equals("1本"));
		assertEquals(0, t.lastTapPosition);
		// In minus mode a calliper reading is refused with a toast, and the count stays at one.
		Panels.click(a, R.id.radio_minas);
		measure("20.2\r\n");
		waitFor(() -> "現在、マイナスモードです".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("現在、マイナスモードです", ShadowToast.getTextOfLatestToast());
		assertEquals("1本", honsuu.getText().toString());
		calliper().close();
		Panels.click(a, R.id.tapcount_exit);
		Panels.answer(android.content.DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void noCalliperChosenHidesTheButtonAndCancelKeepsNone() {
		Panels.masterFile();
		a = Panels.newProject("site");
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.prop_yamayobt);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		BlueToothListActivity picker = Robolectric.buildActivity(BlueToothListActivity.class, started).setup().get();
		shadowOf(picker.getListView()).performItemClick(1); // キャンセル
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Panels.click(a, R.id.setteiok);
		// Cancel leaves the MAC key empty, and with no MAC the tally hides the calliper button.
		assertEquals("", AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC"));
		Panels.click(a, R.id.scv_menuKensyuu);
		TapCountLayout t = Panels.openTally(a);
		assertEquals(View.GONE, t.findViewById(R.id.toobtntest_bton).getVisibility());
	}

	@Test
	public void failedConnectionIsReported() throws Exception {
		Panels.masterFile();
		a = Panels.newProject("site");
		chooseCalliperOnSettingsPage();
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// The socket for the calliper's MAC is closed and given a connect exception before the
		// tally opens, so the app's connect attempt fails.
		socket.close(); // the calliper is switched off: connecting fails
		shadowOf(socket).setConnectException(new java.io.IOException("calliper off"));
		Panels.click(a, R.id.scv_menuKensyuu);
		TapCountLayout t = Panels.openTally(a);
		Panels.click(a, R.id.toobtntest_bton);
		waitFor(() -> "測定機器に接続できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("測定機器に接続できませんでした", ShadowToast.getTextOfLatestToast());
		// A failed connect leaves testDialog set but not connected, unlike leaving the tally,
		// which clears it.
		assertFalse(t.testDialog.isConnected());
	}
}
