/*
 * Tests for the update check on the settings page. Each test starts an HTTP server on a free
 * loopback port that returns the bytes stored under the request path in files, or 404. setUp
 * points the app's version URL at that server, and tearDown stops the server and puts the URL
 * back. versionFile writes a two-entry version text; the tests press the check buttons, answer the
 * dialogs and look for an ACTION_VIEW installer intent among the started activities.
 */
package zallavan.kensyuu;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zallavan.kensyuu.FtpJobsTest.awaitDialog;
import static zallavan.kensyuu.FtpJobsTest.click;
import static zallavan.kensyuu.FtpJobsTest.ok;

/** Settings page update check → version file → APK download → installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Paths mapped to response bodies. Tests fill it before clicking, and the server thread reads
	 * it for each request.
	 */
	final Map<String, byte[]> files = new HashMap<>();
	HttpServer http;
	String base;
	final byte[] apk = "PK apk bytes".getBytes();
	/**
	 * Saved when the object is built, before setUp replaces the URL, so that tearDown can put the
	 * app's own URL back.
	 */
	final String appVersionUrl = AppKensyuuApplication.versionUrl;

	@Before
	public void setUp() throws Exception {
		AppKensyuuApplication.configStore2 = new ConfigStore();
		// Port 0 lets the system pick a free port; base is built from the port it actually got.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] body = files.get(ex.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 sends no body, so any path that was never put into files answers
				// 404.
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		AppKensyuuApplication.versionUrl = base + "/update/readversion.txt";
	}

	@After
	public void tearDown() {
		http.stop(0);
		AppKensyuuApplication.versionUrl = appVersionUrl;
	}

	void versionFile(String version) {
		// Each entry takes three CRLF-ended lines: a name, the version with "#12" appended, and
		// the APK URL on this server. The whole text is encoded in MS932.
		files.put("/update/readversion.txt", ("Kenshuusystem\r\n" + version + "#12\r\n" + base + "/apk/kensyuu.apk\r\n"
				+ "Kenshuusystem2\r\n" + version + "#12\r\n" + base + "/apk/kensyuu2.apk\r\n").getBytes(Charset.forName("MS932")));
	}

	static View settingsPage(ActKensyuuSystemActivity main) {
		click(main.findViewflipStart(), R.id.startbtn2);
		return main.mainView.getCurrentView();
	}

	/** The installer intent among the activities started so far, or null. */
	static Intent startedInstall(ActKensyuuSystemActivity main) {
		Intent next;
		// getNextStartedActivity takes each intent off the queue, so intents read here are gone
		// for later calls; intents other than ACTION_VIEW are skipped.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) return next;
		}
		return null;
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		versionFile("ver20240101");
		files.put("/apk/kensyuu.apk", apk);
		ActKensyuuSystemActivity main = TestHost.startMain();
		click(settingsPage(main), R.id.settei_homepagelookingbutton);
		ok(awaitDialog("最新APKがありました。ダウンロードしますか？"));

		// The download runs off the test thread, so the test polls until the installer intent
		// appears.
		Intent install = FtpJobsTest.await(() -> startedInstall(main));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertEquals("zallavan.kensyuu.provider", install.getData().getAuthority());
		// The APK is written to the documents folder and handed to the installer as a content URI
		// through the app's provider, with read permission granted.
		assertTrue(install.getData().getPath().endsWith("/MyDocuments/kensyuu.apk"));
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(apk, Files.readAllBytes(new File(FilePaths.getStorageDocsDir() + "kensyuu.apk").toPath()));
	}

	@Test
	public void versionRulesAndDownloadErrors() throws Exception {
		ActKensyuuSystemActivity main = TestHost.startMain();
		View settings = settingsPage(main);

		// no version file on the server
		click(settings, R.id.settei_homepagelookingbutton);
		// Nothing is in files yet, so the version request gets a 404 and the failure dialog
		// appears.
		ok(awaitDialog("バージョンファイルのダウンロードに失敗しました"));

		// the built-in version (2021/08/23) is not older
		versionFile("ver2021/08/23");
		click(settings, R.id.settei_homepagelookingbutton);
		ok(awaitDialog("お使いのアプリは最新です"));

		// the second button offers its entry whatever the version; the APK is missing on the server
		click(settings, R.id.settei_homepagelookingbutton2);
		ok(awaitDialog("『検収システム２』\n最新APKがありました。ダウンロードしますか？"));
		// The entry's APK path was never put into files, so the download gets a 404, the error
		// dialog appears and no installer is started.
		ok(awaitDialog("ダウンロードエラー"));
		assertNull(startedInstall(main));
	}
}
