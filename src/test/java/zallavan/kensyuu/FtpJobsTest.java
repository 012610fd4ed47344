/*
 * Runs the app's FTP features against a local FtpTestServer created for each test and closed after
 * it, with a new ConfigStore each time. The transfers finish asynchronously, so await idles the
 * main looper and retries a probe for up to 20 seconds. awaitDialog and awaitToast build on it to
 * wait for a message by its text before ok presses the dialog's positive button. The server's
 * master folder holds files to download and up receives uploads. The settings tests use panel 13
 * and the QR capture activity, whose decoded text reaches the main activity as an activity result.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import be.solvifen.qr.CaptureActivity;
import be.solvifen.qr.CaptureActivityTest;
import zallavan.kensyuu.ftp.FtpTestServer;
import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** FTP download/upload from the start and header pages, FTP settings and QR import. */
@RunWith(RobolectricTestRunner.class)
public class FtpJobsTest {
	/**
	 * Server files and local copies are written and compared in MS932, Java's Windows Shift_JIS
	 * charset.
	 */
	static final Charset SJIS = Charset.forName("MS932");
	/**
	 * A minimal attribute master with one 樹種 group of two species; it is the body of every dnz put
	 * on the server.
	 */
	static final String DNZ = "検収属性,樹種&じゅしゅ|スギ|ヒノキ\r\n";
	FtpTestServer ftp;

	@Before
	public void setUp() throws Exception {
		// A new store per test keeps one test's settings from carrying over into the next.
		AppKensyuuApplication.configStore2 = new ConfigStore();
		ftp = new FtpTestServer();
		new File(ftp.home, "master").mkdirs();
		new File(ftp.home, "up").mkdirs();
		ftp.configure("kensa", "pw");
	}

	@After
	public void tearDown() {
		ftp.close();
	}

	// ---- csvform1.txt from the start page

	@Test
	public void downloadsCsvFormIntoMyDocuments() throws Exception {
		// The server file has LF line ends and no final one. The local copy must have CRLF and a
		// final CRLF, so the download rewrites lines instead of copying bytes.
		ftp.put("master/csvform1.txt", "検収日,1\n樹種,2".getBytes(SJIS));
		AppKensyuuApplication.configStore2.putBool("PASVMODE", false);
		ViewflipStart start = TestHost.startMain().findViewflipStart();
		// With the settings from setUp the FTP button on the start page is visible; with an empty
		// store it is INVISIBLE, as ftpSettingsEnteredAndSaved checks.
		assertEquals(View.VISIBLE, start.findViewById(R.id.ftp_kinokido).getVisibility());
		click(start, R.id.ftp_kinokido);
		click(start, R.id.ftp_kino1);
		awaitDialog("csvform1.txtをダウンロードしました");
		File local = new File(FilePaths.getStorageDocsDir() + "csvform1.txt");
		assertEquals("検収日,1\r\n樹種,2\r\n", new String(Files.readAllBytes(local.toPath()), SJIS));
	}

	@Test
	public void downloadErrorsShowTheCodesText() throws Exception {
		ViewflipStart start = TestHost.startMain().findViewflipStart();
		click(start, R.id.ftp_kino1);
		// Each failure shows its own toast: a missing file, an empty file, a wrong password and a
		// refused connection. None of them leaves a local csvform1.txt.
		awaitToast("csvform1.txtがサーバにありません");

		ftp.put("master/csvform1.txt", new byte[0]);
		click(start, R.id.ftp_kino1);
		awaitToast("ファイルサイズが０です。使用できません");

		AppKensyuuApplication.configStore2.setString("PASSWORD", "wrong");
		click(start, R.id.ftp_kino1);
		awaitToast("java.lang.Exception: 無効なid user/password");

		// closedPort returns a port that was free a moment ago with nothing listening on it, so
		// the connection is refused.
		AppKensyuuApplication.ftpPort = String.valueOf(closedPort());
		click(start, R.id.ftp_kino1);
		awaitToast("java.net.ConnectException: Connection refused");
		assertFalse(new File(FilePaths.getStorageDocsDir() + "csvform1.txt").exists());
	}

	// ---- newest dated default*.dnz replaces default.dnz, then the app exits

	@Test
	public void newestDatedDnzReplacesMasterAndExits() throws Exception {
		// Each file starts with its own name as a comment line, so the result shows which was
		// taken. default.dnz and default_2024.dnz are skipped, and of the three names with a full
		// date, 20240301 is the newest.
		for (String name : new String[] {"default.dnz", "default_20230101.dnz", "default_20240301.dnz", "default_20240201.dnz", "default_2024.dnz"}) {
			ftp.put("master/" + name, ("//" + name + "\r\n" + DNZ).getBytes(SJIS));
		}
		ActKensyuuSystemActivity main = TestHost.startMain();
		ViewflipStart start = main.findViewflipStart();
		click(start, R.id.ftp_kinokido);
		click(start, R.id.ftp_kino2);
		ok(awaitDialog("default_20240301.dnzをダウンロードしました"));
		ok(awaitDialog("default.dnzを更新します"));
		Dialog exit = awaitDialog("マスタ入れ替えのため終了します。");
		String dnz = new String(Files.readAllBytes(new File(FilePaths.getStorageDocsDir() + "default.dnz").toPath()), SJIS);
		// The new default.dnz begins with a VERSION line naming the downloaded file, then that
		// file's content. After the exit dialog the process is killed, and the downloaded copy is
		// gone.
		assertTrue(dnz, dnz.startsWith("検収属性,VERSION|default_20240301.dnz\r\n//default_20240301.dnz\r\n" + DNZ));
		ok(exit);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(new File(FilePaths.getStorageDocsDir() + "default_20240301.dnz").exists());
	}

	@Test
	public void onlyAServerDnzNewerThanTheCurrentVersionIsTaken() throws Exception {
		// The current default.dnz already records default_20240301.dnz, so neither server file is
		// newer and nothing is downloaded. A later date is then taken even with an upper-case
		// name.
		new File(FilePaths.getStorageDocsDir()).mkdirs();
		Files.write(new File(FilePaths.getStorageDocsDir() + "default.dnz").toPath(),
				("検収属性,VERSION|default_20240301.dnz\r\n" + DNZ).getBytes(SJIS));
		ftp.put("master/default_20240301.dnz", DNZ.getBytes(SJIS));
		ftp.put("master/default_20240201.dnz", DNZ.getBytes(SJIS));
		ViewflipStart start = TestHost.startMain().findViewflipStart();
		click(start, R.id.ftp_kino2);
		awaitToast("日付管理付きdefault.dnzの最新はありません");

		ftp.put("master/DEFAULT_20240302.DNZ", DNZ.getBytes(SJIS));
		click(start, R.id.ftp_kino2);
		awaitDialog("DEFAULT_20240302.DNZをダウンロードしました");
	}

	// ---- csv/ksv and photos by FTP from the header page

	@Test
	public void uploadsProjectFileAndPhotos() throws Exception {
		AppKensyuuApplication.configStore2.putBool("SOUSIN_FTP_ON", true);
		AppKensyuuApplication.configStore2.setString("MOJI_CODE", "2"); // the server reads UTF-8 names
		ActKensyuuSystemActivity main = openProject("現場A", "p1.jpg");
		String t = main.title;
		kensyuuinitialView header = main.findInitialView();
		// Two files are sent: the project's ksv and p1.jpg.
		send(header, "FTP送信を2ファイル行います");
		ok(awaitDialog("アップロードを終了しました"));

		InspectionRecord sent = new InspectionRecord();
		// The uploaded ksv is read back with InspectionRecord.load, and the test accepts any
		// non-negative return as a successful read.
		assertTrue(InspectionRecord.load(new File(ftp.home, "up/" + t + ".ksv").getPath(), sent) >= 0);
		assertEquals("現場A", sent.siteName);
		assertNotNull(sent.findRecord("p1.jpg"));
		assertArrayEquals(photo("p1.jpg"), Files.readAllBytes(new File(ftp.home, "up/p1.jpg").toPath()));
		// ActKensyuuSystemActivity.uploadFiles sends the same files into a folder of their own
		long photoSize = photoFile("p1.jpg").length();
		// The second copy arrives in the background. The probe waits until exactly one folder
		// named after the title exists and its p1.jpg has the full length, so a partly written
		// file is not accepted.
		File[] runDirs = await(() -> {
			File[] d = new File(ftp.home, "up").listFiles(f -> f.isDirectory() && f.getName().startsWith(t + "_"));
			return d.length == 1 && new File(d[0], "p1.jpg").length() == photoSize ? d : null;
		});
		// The folder name is the title, an underscore, some text, and a timestamp such as
		// 20240507T090807.
		assertTrue(runDirs[0].getName(), runDirs[0].getName().matches(t + "_.+_\\d{8}T\\d{6}"));
		assertTrue(new File(runDirs[0], t + ".ksv").exists());
		// After sending, the header's send-date field shows a yyyy/MM/dd date and the photo's
		// record count becomes 1.
		assertTrue(((TextView) header.findViewById(R.id.zoksettei_mlsousinflag)).getText().toString().matches("\\d{4}/\\d{2}/\\d{2}"));
		assertEquals(1, main.dataStore.findRecord("p1.jpg").count);
	}

	@Test
	public void ftpSendsEveryPhotoPastTheMailLimitAndSkipsMissingOnes() throws Exception {
		AppKensyuuApplication.configStore2.putBool("SOUSIN_FTP_ON", true);
		// A mail size limit of 0 and two 4000 KB photos show that FTP ignores the mail limit.
		// gone.jpg is deleted, so the app warns about a missing photo first. The count of 3 is the
		// ksv plus the two photos that exist.
		AppKensyuuApplication.configStore2.setString("ML送信量", "0");
		ActKensyuuSystemActivity main = openProject("SiteB", "a.jpg", "b.jpg", "gone.jpg");
		Files.write(photoFile("a.jpg").toPath(), new byte[4000 * 1024]);
		Files.write(photoFile("b.jpg").toPath(), new byte[4000 * 1024]);
		photoFile("gone.jpg").delete();
		kensyuuinitialView header = main.findInitialView();
		click(header, R.id.ml_sousin2);
		ok(awaitDialog("個別属性１，２が未入力です"));
		ok(awaitDialog("[1]撮影ファイルがありませんでした。\r\n[2]撮影ファイルの送信を続行しますか？"));
		ok(awaitDialog("FTP送信を3ファイル行います"));
		ok(awaitDialog("アップロードを終了しました"));
		assertEquals(4000 * 1024, new File(ftp.home, "up/a.jpg").length());
		assertEquals(4000 * 1024, new File(ftp.home, "up/b.jpg").length());
		assertFalse(new File(ftp.home, "up/gone.jpg").exists());
	}

	@Test
	public void uploadErrorsShowTheCodesText() throws Exception {
		AppKensyuuApplication.configStore2.putBool("SOUSIN_FTP_ON", true);
		ActKensyuuSystemActivity main = openProject("SiteC");
		kensyuuinitialView header = main.findInitialView();

		AppKensyuuApplication.configStore2.setString("PASSWORD", "wrong");
		// Each upload failure shows two toasts, the bare error and the same text after FTP送信:.
		// After all three failures the up folder is still empty.
		send(header, "FTP送信を1ファイル行います");
		awaitToast("java.lang.Exception: 無効なid user/password");
		awaitToast("FTP送信:java.lang.Exception: 無効なid user/password");

		// With the server account switched to viewer, the failure is reported for the file, as
		// [name.ksv]の送信に失敗, instead of as a login error.
		ftp.configure("viewer", "pw");
		send(header, "FTP送信を1ファイル行います");
		awaitToast("[" + main.title + ".ksv]の送信に失敗");
		awaitToast("FTP送信:[" + main.title + ".ksv]の送信に失敗");

		AppKensyuuApplication.ftpPort = String.valueOf(closedPort());
		send(header, "FTP送信を1ファイル行います");
		awaitToast("java.net.ConnectException: Connection refused");
		awaitToast("FTP送信:java.net.ConnectException: Connection refused");
		assertEquals(0, new File(ftp.home, "up").list().length);
	}

	// ---- FTP settings (settings page, panel 13), by hand or from a QR code

	@Test
	public void ftpSettingsEnteredAndSaved() throws Exception {
		AppKensyuuApplication.configStore2 = new ConfigStore();
		ActKensyuuSystemActivity main = TestHost.startMain();
		// An empty store hides the start page's FTP button.
		assertEquals(View.INVISIBLE, main.findViewflipStart().findViewById(R.id.ftp_kinokido).getVisibility());
		FtpSettingView panel = openFtpSettings(main);
		text(panel, R.id.prop_ftp_uri, "127.0.0.1");
		text(panel, R.id.prop_ftp_initmasterfold, "/master/");
		// The spaces around " /up/ " are trimmed when saved, as the stored value below shows.
		text(panel, R.id.prop_ftp_datahokan, " /up/ ");
		text(panel, R.id.prop_ftp_account, "kensa");
		text(panel, R.id.prop_ftp_password, "pw");
		click(panel, R.id.prop_ftp_uri_pasvon);
		// EUC is stored as MOJI_CODE 1; UTF-8 was 2 in uploadsProjectFileAndPhotos.
		click(panel, R.id.prop_ftp_moji_euc);
		click(panel, R.id.idok);
		awaitDialog("次回起動時に、[スタート画面]にFTPボタンが表示されます。");

		// The settings are read back from the file at ConfigStore.basePath, so the check covers
		// what was written, not only the store in memory.
		ConfigStore saved = ConfigStore.load(ConfigStore.basePath, null);
		assertEquals("127.0.0.1", saved.getStringOrEmpty("FTPURI"));
		assertEquals("/master/", saved.getStringOrEmpty("FTPSERVERFOLDER"));
		assertEquals("/up/", saved.getStringOrEmpty("個別データ保管"));
		assertEquals("kensa", saved.getStringOrEmpty("ACCOUNT"));
		assertEquals("pw", saved.getStringOrEmpty("PASSWORD"));
		assertTrue(saved.getBool("PASVMODE"));
		assertFalse(saved.getBool("FTPSMODE"));
		assertEquals(1, saved.getInt("MOJI_CODE"));
		// next start: the start page offers the FTP button
		AppKensyuuApplication.configStore2 = saved;
		assertEquals(View.VISIBLE, TestHost.startMain().findViewflipStart().findViewById(R.id.ftp_kinokido).getVisibility());
	}

	@Test
	public void ftpSettingsReadFromQrCode() throws Exception {
		AppKensyuuApplication.configStore2 = new ConfigStore();
		ActKensyuuSystemActivity main = TestHost.startMain();
		FtpSettingView panel = openFtpSettings(main);
		click(panel, R.id.prop_ftp_uri_qrbtn);
		Intent started = startedCapture(main);

		// the camera screen, with the QR code in front of the camera
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
		// The QR fields in order are: host, master folder, upload folder, account, password, PASV,
		// FTPS, charset, and a last flag saved as CSVFORM_DOWNLD, as the asserts after OK show.
		CaptureActivityTest.showQr(camera, "127.0.0.1,/master/,/up/,kensa,pw,on,off,EUC-JP,on");
		assertTrue(camera.isFinishing());
		// The capture activity's result code and intent are handed to the main activity by hand,
		// then the looper is idled so the panel fills its fields.
		shadowOf(main).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		ShadowLooper.idleMainLooper();

		click(panel, R.id.idok);
		ConfigStore cs = AppKensyuuApplication.configStore2;
		assertEquals("127.0.0.1", cs.getStringOrEmpty("FTPURI"));
		assertEquals("/master/", cs.getStringOrEmpty("FTPSERVERFOLDER"));
		assertEquals("/up/", cs.getStringOrEmpty("個別データ保管"));
		assertEquals("kensa", cs.getStringOrEmpty("ACCOUNT"));
		assertEquals("pw", cs.getStringOrEmpty("PASSWORD"));
		assertTrue(cs.getBool("PASVMODE"));
		assertFalse(cs.getBool("FTPSMODE"));
		assertEquals(1, cs.getInt("MOJI_CODE"));
		assertTrue(cs.getBool("CSVFORM_DOWNLD"));
	}

	@Test
	public void qrTextFieldsAreSplitOnCommas() throws Exception {
		ActKensyuuSystemActivity main = TestHost.startMain();
		FtpSettingView panel = openFtpSettings(main);
		assertEquals("127.0.0.1", field(panel, R.id.prop_ftp_uri));

		// fewer fields: only those present change; on/off in any case; any charset but euc and utf8 is SJIS
		scan(main, panel, Activity.RESULT_OK, "host2,/m2/,,,,OFF,On,utf8");
		assertEquals("host2", field(panel, R.id.prop_ftp_uri));
		assertEquals("/m2/", field(panel, R.id.prop_ftp_initmasterfold));
		assertEquals("", field(panel, R.id.prop_ftp_datahokan));
		assertEquals("", field(panel, R.id.prop_ftp_account));
		assertTrue(checked(panel, R.id.prop_ftp_uri_pasvoff));
		assertTrue(checked(panel, R.id.prop_ftp_ftps_on));
		assertTrue(checked(panel, R.id.prop_ftp_moji_utf8));
		assertFalse(checked(panel, R.id.prop_ftp_moji_sjis));
		assertFalse(checked(panel, R.id.prop_ftp_moji_euc));

		// A two-field code changes only host and master folder, so FTPS stays on from the previous
		// scan.
		scan(main, panel, Activity.RESULT_OK, "h3,/m3/");
		assertEquals("h3", field(panel, R.id.prop_ftp_uri));
		assertTrue(checked(panel, R.id.prop_ftp_ftps_on));

		// a cancelled scan leaves the fields as they were
		scan(main, panel, Activity.RESULT_CANCELED, "x,y,z");
		assertEquals("h3", field(panel, R.id.prop_ftp_uri));
	}

	// ---- helpers: what the user does

	static void click(View root, int id) {
		Panels.click(root.findViewById(id));
	}

	static void text(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	static String field(View root, int id) {
		return ((EditText) root.findViewById(id)).getText().toString();
	}

	static boolean checked(View root, int id) {
		return ((RadioButton) root.findViewById(id)).isChecked();
	}

	/**
	 * The probe is retried every 20 ms of real time for up to 20 seconds, and its first non-null
	 * value is returned. The main looper is idled on every pass so work posted from background
	 * threads runs; on timeout the test fails.
	 */
	static <T> T await(Supplier<T> probe) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			T value = probe.get();
			if (value != null) return value;
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	/** The showing dialog whose message contains text. */
	static AlertDialog awaitDialog(String text) throws InterruptedException {
		// A dialog matches when its message contains the text, and dialogs no longer showing are
		// skipped, so older dialogs with the same text are not picked up.
		return await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
						&& shadowOf((AlertDialog) d).getMessage().toString().contains(text)) {
					return (AlertDialog) d;
				}
			}
			return null;
		});
	}

	static void awaitToast(String text) throws InterruptedException {
		// showedToast looks through every toast shown so far, not only the latest one, so two
		// toasts in quick order can both be awaited.
		await(() -> ShadowToast.showedToast(text) ? text : null);
	}

	static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click lets the button's handler and anything it posts run before the
		// next wait.
		ShadowLooper.idleMainLooper();
	}

	static int closedPort() throws Exception {
		// Port 0 asks the system for a free port; the socket closes when the try block ends,
		// leaving that port with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static File photoFile(String name) {
		// Photos are kept in the app's folder under the sdcard path, where the upload tests create
		// them and read them back.
		return new File(CommonUtil.getSdcardPath() + AppKensyuuApplication.APP_FOLDER_NAME + "/" + name);
	}

	static byte[] photo(String name) throws Exception {
		return Files.readAllBytes(photoFile(name).toPath());
	}

	/** New project (start page → new page, named automatically from the site name), its photos registered. */
	static ActKensyuuSystemActivity openProject(String site, String... photos) throws Exception {
		ActKensyuuSystemActivity main = TestHost.startMain();
		click(main.findViewflipStart(), R.id.startbtn0);
		text(main.mainView.getCurrentView(), R.id.newfile_makename_genbaedtedt, site);
		// The clock is advanced 1.2 seconds between typing the site name and pressing Next. The
		// title must then end in _1_ followed by the site name.
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		click(main.mainView.getCurrentView(), R.id.newfilenext);
		assertTrue(main.title, main.title.endsWith("_1_" + site));
		for (String p : photos) {
			photoFile(p).getParentFile().mkdirs();
			// The photo content is just the text "jpeg " plus the name, which is enough for
			// byte-for-byte upload checks.
			Files.write(photoFile(p).toPath(), ("jpeg " + p).getBytes());
		}
		// The listed names are registered with the project, so the ksv sent later contains them.
		main.applyFileChanges(new ArrayList<>(Arrays.asList(photos)), 0);
		return main;
	}

	/** Header page send button, with no records: confirm, then the FTP question. */
	static void send(kensyuuinitialView header, String question) throws InterruptedException {
		click(header, R.id.ml_sousin2);
		// With no records the app first warns that 個別属性1 and 2 are empty; after OK comes the FTP
		// question with its file count.
		ok(awaitDialog("個別属性１，２が未入力です"));
		ok(awaitDialog(question));
	}

	static FtpSettingView openFtpSettings(ActKensyuuSystemActivity main) {
		click(main.findViewflipStart(), R.id.startbtn2);
		click(main.mainView.getCurrentView(), R.id.prop_koumoku_ftpsettei);
		FtpSettingView panel = main.gameView.panelType13;
		assertNotNull(panel);
		assertTrue(panel.isShown());
		ShadowLooper.idleMainLooper();
		return panel;
	}

	static void scan(ActKensyuuSystemActivity main, FtpSettingView panel, int result, String text) {
		click(panel, R.id.prop_ftp_uri_qrbtn);
		Intent started = startedCapture(main);
		// The capture screen is not run here. The QR text is returned under the
		// qrcode.decodestring extra with the chosen result code, and a cancelled result leaves the
		// fields as they were.
		shadowOf(main).receiveResult(started, result, new Intent().putExtra("qrcode.decodestring", text));
		ShadowLooper.idleMainLooper();
	}

	/** The request the QR button made: CaptureActivity, started for a result. */
	static Intent startedCapture(ActKensyuuSystemActivity main) {
		// Started requests are taken off the list until the CaptureActivity one appears. If the
		// list runs out, assertNotNull fails instead of the loop running forever.
		while (true) {
			org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			assertNotNull(next);
			if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(CaptureActivity.class.getName())) {
				return next.intent;
			}
		}
	}
}
