/*
 * Tests the time screens that ActStarter opens, against a real chronyd answering NTP on loopback,
 * a fake disagreeing NTP server, and Robolectric's location and NMEA shadows. starter() launches
 * ActStarter with a kido_style naming the target screen, sub() builds the activity ActStarter
 * started for result, the test drives that screen until a worker thread's result lands in static
 * fields, and back() hands ActStarter the finished screen's result and reads the extras it
 * returns. The app keeps its state in statics, so reset() restores them before each test and
 * points the NTP client at the chrony port. The default zone is Asia/Tokyo during each test and
 * restored afterwards, which makes every expected time string UTC+9.
 */
package be.solvifen.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import zallavan.kensyuu.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The time screens started through ActStarter, and the standalone time screen. */
@RunWith(RobolectricTestRunner.class)
public class TimeScreensTest {
	/**
	 * chronyd runs once for the whole class; these three are set in startChrony and shared by
	 * every test.
	 */
	static Process chrony;
	static File chronyDir;
	static int chronyPort;
	/**
	 * The zone in force before the test, put back by zone().
	 */
	TimeZone zone;

	/** Debian's chrony as the NTP server on 127.0.0.1 at a free port. */
	@BeforeClass
	public static void startChrony() throws Exception {
		// Binding UDP port 0 on loopback and closing the socket yields a free port number for
		// chrony's config.
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) { chronyPort = s.getLocalPort(); }
		chronyDir = Files.createTempDirectory("chrony").toFile();
		File conf = new File(chronyDir, "chrony.conf");
		// chrony listens only on loopback at that port, serves its own clock at stratum 8 with no
		// upstream servers, has its command port off and keeps its pid and drift files in the temp
		// directory.
		Files.write(conf.toPath(), String.join("\n", "port " + chronyPort, "bindaddress 127.0.0.1", "allow 127.0.0.1",
				"local stratum 8", "cmdport 0", "pidfile " + chronyDir + "/chronyd.pid", "driftfile " + chronyDir + "/drift", "").getBytes());
		// -x leaves the machine's clock alone, -d keeps chronyd in the foreground, and -u runs it
		// as the current user; its output goes to a log file quoted if startup fails.
		chrony = new ProcessBuilder("/usr/sbin/chronyd", "-x", "-d", "-u", System.getProperty("user.name"), "-f", conf.getPath())
				.redirectErrorStream(true).redirectOutput(new File(chronyDir, "log")).start();
		NTPUDPClient c = new NTPUDPClient();
		c.setDefaultTimeout(Duration.ofMillis(200));
		c.open();
		// Asks with a 200 ms timeout until chrony answers; the check i > 50 throws on the 52nd
		// failed attempt.
		for (int i = 0; ; i++) {
			try {
				c.getTime(InetAddress.getByName("127.0.0.1"), chronyPort);
				break;
			} catch (Exception e) {
				if (i > 50) throw new AssertionError("chronyd does not answer: " + new String(Files.readAllBytes(new File(chronyDir, "log").toPath())));
			}
		}
		c.close();
	}

	@AfterClass
	public static void stopChrony() throws Exception {
		// waitFor after destroy makes sure the process has exited before the class ends.
		chrony.destroy();
		chrony.waitFor();
	}

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// With Tokyo as the default zone, a fix at 03:04:05 UTC is formatted as 12:04:05.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		reset();
	}

	void reset() {
		// Also called in the middle of gpsCancelledOrSwitchedOff, before a second ActStarter is
		// built in the same test.
		TestHost.device();
		// the app's statics survive between tests
		ActStarter.m_ResultIntent = new Intent();
		ActStarter.m_waitResult = false;
		ActStarter.ReSetkichOff();
		LinearLayoutMahoIku.SetMainWindow(null);
		ActSubNtpReceive.m_Actcnt = 0;
		ActSubGpsInterReceiverNM.m_Actcnt = 0;
		ViewSubNtpReceiver.m_outext1 = "時刻サーバ通信中";
		ViewSubNtpReceiver.m_outext2 = "----/--/-- --:--:--";
		// Both NTP hosts and the port point at local chrony; tests that need a silent or fake
		// server overwrite the port afterwards.
		ActSubNtpReceive.m_NtpHost1 = "127.0.0.1";
		ActSubNtpReceive.m_NtpHost2 = "127.0.0.1";
		SntpClient.m_NtpPort = chronyPort;
	}

	@After
	public void zone() {
		TimeZone.setDefault(zone);
	}

	static void idle() {
		// Runs only tasks already due; the looper clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (without moving its clock) until a worker thread's result has come. */
	static void until(BooleanSupplier cond) throws InterruptedException {
		// Up to 300 rounds of 50 ms real sleep, about 15 seconds, give the worker thread time; the
		// assertion reports a result that never came.
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** ActStarter asked for a screen, as the launcher asks it. */
	static ActivityController<ActStarter> starter(String kidoStyle) {
		// kido_style of the form package#class names the screen ActStarter opens; Cache_Load_V1
		// instead reads the cached time.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ActStarter.class)
				.putExtra("kido_style", kidoStyle).putExtra("kidoid", 1L);
		ActivityController<ActStarter> c = Robolectric.buildActivity(ActStarter.class, in).setup();
		idle();
		return c;
	}

	/** The screen ActStarter opened, started as the system would; ActStarter then calls its view's exec. */
	static <T extends Activity> ActivityController<T> sub(ActStarter s, Class<T> cls) {
		// Takes the start that ActStarter recorded, so a second sub() call needs ActStarter to
		// have started the screen again, as after リトライ.
		Intent next = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
		// Moves the clock 100 ms so tasks posted with a short delay after setup run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return c;
	}

	/** The sub screen has finished: ActStarter gets its activity result and returns its own. */
	static Bundle back(ActStarter s, Activity subScreen) {
		assertTrue(subScreen.isFinishing());
		// ActStarter always receives RESULT_CANCELED with no data, so what it returns comes from
		// its own state, not from the sub screen's result.
		shadowOf(s).receiveResult(subScreen.getIntent(), Activity.RESULT_CANCELED, null);
		idle();
		// Null when ActStarter has set no result, as after a retry that reopens the screen.
		return shadowOf(s).getResultIntent() == null ? null : shadowOf(s).getResultIntent().getExtras();
	}

	@Test
	public void ntpTimeIsReturnedAndCached() throws Exception {
		ActStarter s = starter("zallavan.kensyuu#be.solvifen.time.ActSubNtpReceive").get();
		ActSubNtpReceive ntp = sub(s, ActSubNtpReceive.class).get();
		until(() -> "通信成功".equals(ViewSubNtpReceiver.m_outext1));
		// Taken right after success, close to the moment the server was asked.
		long t = System.currentTimeMillis();
		TextView[] texts = {ntp.m_mainwind.m_text1, ntp.m_mainwind.m_text2};
		assertEquals("通信成功", texts[0].getText().toString());
		assertEquals("ＯＫ", ntp.m_mainwind.m_button.getText().toString());
		ntp.m_mainwind.m_button.performClick();

		Bundle r = back(s, ntp);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		String time = r.getString("key.StringData");
		assertEquals(texts[1].getText().toString(), time);
		long got = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime();
		// Parsed back in the Tokyo zone and compared with local time, within ten seconds.
		assertTrue(time, Math.abs(got - t) < 10000); // chrony tells this machine's time
		// StringData2 is the same time with slashes, spaces and colons turned into commas, e.g.
		// 2025/01/01 12:04:05 becomes 2025,01,01,12,04,05.
		assertEquals(time.replaceAll("[/ :]", ","), r.getString("key.StringData2"));
		assertTrue(r.getLong("Key.Long.Nowdatetime") > 0);
		assertEquals("ver20191108_A000", r.getString("version"));

		// the cache keeps the time once
		ActStarter load = starter("Cache_Load_V1").get();
		assertEquals(time, shadowOf(load).getResultIntent().getStringExtra("key.StringData"));
		assertEquals(r.getString("key.StringData2"), shadowOf(load).getResultIntent().getStringExtra("key.StringData2"));
		// A second cache load returns an empty string, so the cached time is handed out only once.
		assertEquals("", shadowOf(starter("Cache_Load_V1").get()).getResultIntent().getStringExtra("key.StringData"));
	}

	@Test
	public void ntpTimeoutThenRetry() throws Exception {
		// The socket is bound but never read, so every request to it goes unanswered.
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			SntpClient.m_NtpPort = silent.getLocalPort(); // asked, never answers
			ActStarter s = starter("zallavan.kensyuu#be.solvifen.time.ActSubNtpReceive").get();
			ActivityController<ActSubNtpReceive> c = sub(s, ActSubNtpReceive.class);
			ActSubNtpReceive ntp = c.get();
			// Advances the looper clock by the screen's own timeout, firing the timeout path
			// without waiting in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewSubNtpReceiver.m_TimeOutMsec));
			assertEquals("通信エラー(TimeOut)", ntp.m_mainwind.m_text1.getText().toString());
			assertEquals("リトライ", ntp.m_mainwind.m_button.getText().toString());
			// The shared result intent already holds error before the user acts.
			assertEquals("error", ActStarter.m_ResultIntent.getStringExtra("key.StringData"));
			// the late answer of the worker is dropped
			ActSubNtpReceive.GetThread().join();
			idle();
			assertEquals("通信エラー(TimeOut)", ntp.m_mainwind.m_text1.getText().toString());

			// リトライ: ActStarter opens the screen again, which now reaches the server
			ntp.m_mainwind.m_button.performClick();
			// The old screen is torn down and the port restored before ActStarter gets its result
			// and opens the screen again.
			c.pause().stop().destroy();
			SntpClient.m_NtpPort = chronyPort;
			assertNull(back(s, ntp));
			ActSubNtpReceive again = sub(s, ActSubNtpReceive.class).get();
			until(() -> "通信成功".equals(ViewSubNtpReceiver.m_outext1));
			again.m_mainwind.m_button.performClick();
			Bundle r = back(s, again);
			assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
			assertTrue(r.getString("key.StringData").matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		}
	}

	@Test
	public void serversThatDisagreeGiveAnError() throws Exception {
		// a server whose second answer is a minute ahead of its first
		try (DatagramSocket fake = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			Thread server = new Thread(() -> {
				try {
					for (int n = 0; n < 2; n++) {
						// receive fills req through the packet backed by its buffer, so req then
						// holds the client's transmit timestamp.
						NtpV3Packet req = new NtpV3Impl();
						DatagramPacket p = req.getDatagramPacket();
						fake.receive(p);
						NtpV3Impl ans = new NtpV3Impl();
						ans.setMode(NtpV3Packet.MODE_SERVER);
						ans.setVersion(3);
						ans.setStratum(8);
						// Echoing the client's transmit time as originate time makes the answer
						// match the client's request.
						ans.setOriginateTimeStamp(req.getTransmitTimeStamp());
						// n is 0 then 1, so the second answer is 60 000 ms ahead of the first.
						ans.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + n * 60000L));
						DatagramPacket out = ans.getDatagramPacket();
						out.setSocketAddress(p.getSocketAddress());
						fake.send(out);
					}
				} catch (Exception e) {
				}
			});
			server.start();
			// The client asks this server twice; the minute gap between the answers must turn into
			// the error below.
			SntpClient.m_NtpPort = fake.getLocalPort();
			ActStarter s = starter("zallavan.kensyuu#be.solvifen.time.ActSubNtpReceive").get();
			ActSubNtpReceive ntp = sub(s, ActSubNtpReceive.class).get();
			until(() -> "通信エラー3".equals(ViewSubNtpReceiver.m_outext1));
			assertEquals("リトライ", ntp.m_mainwind.m_button.getText().toString());
			assertEquals("error", ActStarter.m_ResultIntent.getStringExtra("key.StringData"));
		}
	}

	@Test
	public void gpsFixGivesTimeAndPosition() throws Exception {
		ActStarter s = starter("zallavan.kensyuu#be.solvifen.time.ActSubGpsReceiver").get();
		ActSubGpsReceiver gps = sub(s, ActSubGpsReceiver.class).get();
		// The wait dialog is showing before any fix arrives.
		assertEquals("GPS時刻チェック", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.681);
		fix.setLongitude(139.767);
		fix.setTime(1735700645000L); // 2025-01-01 03:04:05 UTC
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// Delivers the fix to the location listeners registered by the screen.
		shadowOf(lm).simulateLocation(fix);
		idle();
		Bundle r = back(s, gps);
		// 03:04:05 UTC on 2025-01-01 plus nine hours gives 12:04:05 on the same day.
		assertEquals("2025/01/01 12:04:05", r.getString("key.StringData"));
		assertEquals("2025,01,01,12,04,05", r.getString("key.StringData2"));
		// Latitude and longitude come back unchanged as doubles.
		assertEquals(35.681, r.getDouble("key.FloatDataLat"), 1e-9);
		assertEquals(139.767, r.getDouble("key.FloatDataLon"), 1e-9);
	}

	@Test
	public void gpsCancelledOrSwitchedOff() throws Exception {
		// the wait dialog's キャンセル returns nothing: the launcher sees "cancel"
		ActStarter s = starter("zallavan.kensyuu#be.solvifen.time.ActSubGpsReceiver").get();
		ActSubGpsReceiver gps = sub(s, ActSubGpsReceiver.class).get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancelling the wait still gives ActStarter a result, with the text cancel.
		assertEquals("cancel", back(s, gps).getString("key.StringData"));

		// GPS off: its dialog offers the location settings
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The provider stays off for the rest of the test; reset() clears only the app's statics.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		reset();
		ActStarter s2 = starter("zallavan.kensyuu#be.solvifen.time.ActSubGpsReceiver").get();
		ActSubGpsReceiver off = sub(s2, ActSubGpsReceiver.class).get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("位置情報設定", String.valueOf(shadowOf(d).getTitle()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button of the settings dialog launches the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
		assertEquals("cancel", back(s2, off).getString("key.StringData"));
	}

	/** An NMEA sentence with its checksum. */
	static String nmea(String body) {
		// The checksum is the XOR of every character between $ and *, written as two upper-case
		// hex digits after *, and the sentence ends with CR LF.
		int x = 0;
		for (char ch : body.toCharArray()) x ^= ch;
		return String.format("$%s*%02X\r\n", body, x);
	}

	static String gga(int satellites) {
		// Fixed time 03:04:05 and position; the satellite count fills a two-digit field, so gga(5)
		// writes 05.
		return nmea(String.format("GPGGA,030405.00,3540.8600,N,13946.0200,E,1,%02d,0.9,40.0,M,39.5,M,,", satellites));
	}

	@Test
	public void nmeaTimeNeedsMoreThanFourSatellitesAndAValidRmc() throws Exception {
		ActStarter s = starter("zallavan.kensyuu#be.solvifen.time.ActSubGpsInterReceiverNM").get();
		ActSubGpsInterReceiverNM nm = sub(s, ActSubGpsInterReceiverNM.class).get();
		ShadowLocationManager lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
		// Status A marks a valid fix and 010125 is the date 01-01-2025 as ddmmyy.
		String rmc = nmea("GPRMC,030405.00,A,3540.8600,N,13946.0200,E,0.0,0.0,010125,,,A");
		// This GSV reports 09 satellites in view, shown as 取得衛星数(9).
		lm.simulateNmeaMessage(nmea("GPGSV,1,1,09,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45"), 0);
		lm.simulateNmeaMessage(gga(4), 0);
		lm.simulateNmeaMessage(rmc, 0);
		// Moves the clock 300 ms so the screen's handling of the sentences runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Four satellites in use are not enough, so the screen is still acquiring and the shared
		// result stays cancel.
		assertEquals("取得中\r\n取得衛星数(9)\r\n使用衛星数(4)", ViewSubGpsInterReceiverNM.m_outext1);
		assertEquals("cancel", ActStarter.m_ResultIntent.getStringExtra("key.StringData"));

		// a sentence with a wrong checksum is dropped; then five satellites in view
		lm.simulateNmeaMessage(gga(8).replaceFirst("\\*..", "*00"), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("cancel", ActStarter.m_ResultIntent.getStringExtra("key.StringData"));
		// Five satellites pass, and the RMC sent earlier is still used, so no new RMC is needed
		// for success.
		lm.simulateNmeaMessage(gga(5), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("取得成功\r\n取得衛星数(9)\r\n使用衛星数(5)", ViewSubGpsInterReceiverNM.m_outext1);
		AlertDialog wait = nm.m_mainwind.m_ProgressDialog;
		// After success the wait dialog's negative button reads OK and closes the screen.
		assertEquals("OK", wait.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		wait.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Bundle r = back(s, nm);
		// The RMC time 03:04:05 UTC is returned as Tokyo time.
		assertEquals("2025/01/01 12:04:05", r.getString("key.StringData"));
		assertEquals("2025,01,01,12,04,05", r.getString("key.StringData2"));
	}

	@Test
	public void nmeaRmcOutsideTheYearsOrNotValidIsIgnored() throws Exception {
		ActStarter s = starter("zallavan.kensyuu#be.solvifen.time.ActSubGpsInterReceiverNM").get();
		sub(s, ActSubGpsInterReceiverNM.class);
		ShadowLocationManager lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
		lm.simulateNmeaMessage(gga(8), 0);
		// The satellite count alone passes, yet an RMC dated 2016 and one with status V are both
		// rejected.
		lm.simulateNmeaMessage(nmea("GPRMC,030405.00,A,3540.8600,N,13946.0200,E,0.0,0.0,010116,,,A"), 0); // 2016
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		lm.simulateNmeaMessage(nmea("GPRMC,030405.00,V,3540.8600,N,13946.0200,E,0.0,0.0,010125,,,N"), 0); // no fix
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Still acquiring after both sentences, so no time reached the result.
		assertTrue(ViewSubGpsInterReceiverNM.m_outext1.startsWith("取得中"));
		assertEquals("cancel", ActStarter.m_ResultIntent.getStringExtra("key.StringData"));
	}

	@Test
	public void standaloneTimeScreenShowsItsLayout() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The title is the first child of the first view under the content root.
		TextView title = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("時刻取得", title.getText().toString());
	}
}
