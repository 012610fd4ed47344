/*
 * Checks that the app downloads the measurement model's parts from a local HTTP server, records
 * the served version in DL_INFO, offers an update only when the served version ID differs, and
 * falls back to part files copied to the card. serve() starts the server and points the static
 * CDeepLBaseKenshuu.versionUrl at it, and stop() restores that URL after each test, so serve()
 * must run before anything that reads the URL. The server thread and the test thread share
 * requests, which logs every path asked for. The tests press buttons and answer dialogs through
 * Photos, then poll with Photos.await because results arrive later.
 */
package zallavan.kensyuu.deepleaning;

import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.Photos;
import zallavan.kensyuu.R;
import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;

/** The measurement model's files fetched and stored (the model stays locked: the native stand-in gives no key). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelUpdateTest {
	/**
	 * Captured once when the class loads, so stop() can put back the URL that serve() overwrites;
	 * otherwise later tests would reach a stopped server.
	 */
	static final String HOST_URL = CDeepLBaseKenshuu.versionUrl;
	HttpServer server;
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	/** The update host on this machine: the version list and the six model files. */
	String serve(String alias) throws Exception {
		// Port 0 lets the system choose a free port, which the next line reads back to build the
		// base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// CRLF lines: the model entry's second line is day#ID and its third is the base URL of the
		// parts, so alias "7" yields "2024/05/01#7" and later Version_ID,7 in DL_INFO.
		String versions = "Kenshuusystem\r\nver2021/08/23\r\n" + base + "/update/kensyuu.apk\r\n"
				+ "DeepLeaningFile\r\n2024/05/01#" + alias + "\r\n" + base + "/dl/yolov3obj_a\r\n";
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			requests.add(path);
			// Any path under /dl/yolov3obj_a is answered with "model part " and its last
			// character, e.g. /dl/yolov3obj_a3 gives "model part 3"; every other path gets 404
			// with no body, sent as length -1.
			byte[] body = path.equals("/update/readversionJitsuta.txt") ? versions.getBytes(Charset.forName("MS932"))
					: path.startsWith("/dl/yolov3obj_a") ? ("model part " + path.charAt(path.length() - 1)).getBytes() : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
			ex.close();
		});
		server.start();
		CDeepLBaseKenshuu.versionUrl = base + "/update/readversionJitsuta.txt";
		return base;
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
		CDeepLBaseKenshuu.versionUrl = HOST_URL;
	}

	static File part(ActKensyuuSystemActivity a, int i) {
		return new File(a.getFilesDir(), "yolov3obj_a" + i);
	}

	static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "MS932");
	}

	@Test
	public void stackedVolumeButtonDownloadsTheModelFiles() throws Exception {
		serve("7");
		ActKensyuuSystemActivity a = Photos.project("現場U", "");
		Photos.click(Photos.header(a), R.id.zoksettei_sousekisatuei);
		assertEquals("丸太情報データ(240MB)をダウンロードします。\n数分かかりますがよろしいですか？\n(※ Wifiに接続してください)",
				Photos.answer(DialogInterface.BUTTON_POSITIVE));
		// The download finishes after the dialog is answered, so the test waits on the view's type
		// instead of asserting at once.
		Photos.await("model stored", () -> a.gameView.getCurrentType() == 14);
		for (int i = 0; i < CDeepLBaseKenshuu.FILE_COUNT; i++) assertEquals("model part " + i, text(part(a, i)));
		assertTrue(text(new File(a.getFilesDir(), "DL_INFO")).contains(",Version_Day,2024/05/01,Version_ID,7"));
		assertEquals("PLACEHOLDER_AES_KEY_0123456789AB", a.getHelper().aesKey);   // no key: nothing decoded
	}

	@Test
	public void updateCheckOffersOnlyANewerModel() throws Exception {
		serve("8");
		ActKensyuuSystemActivity a = Photos.project("現場V", "");
		// Every part except index 3 is present, so the update can be shown to fetch only the
		// missing one.
		for (int i = 0; i < CDeepLBaseKenshuu.FILE_COUNT; i++) if (i != 3) Files.write(part(a, i).toPath(), "old".getBytes());
		File info = new File(a.getFilesDir(), "DL_INFO");
		// The stored ID 8 equals the served alias, so the first check must offer nothing.
		Files.write(info.toPath(), "Download_day,2024/1/1,Version_Day,2024/01/01,Version_ID,8".getBytes());
		a.getDeepLearning().checkForUpdate();
		// Waiting for exactly one request and the saved versioninfo.txt, then idling the main
		// looper, lets any dialog the check posts appear before the null assertion.
		Photos.await("version read", () -> requests.size() == 1 && new File(a.getFilesDir(), "versioninfo.txt").exists());
		ShadowLooper.idleMainLooper();
		assertNull("up to date: nothing offered", Photos.dialogMessage());

		// Lowering the stored ID to 7 makes the served 8 count as newer.
		Files.write(info.toPath(), "Download_day,2024/1/1,Version_Day,2024/01/01,Version_ID,7".getBytes());
		a.getDeepLearning().checkForUpdate();
		Photos.await("newer offered", () -> Photos.dialogMessage() != null);
		assertEquals("最新の丸太情報データがあります。\nダウンロードしますか？\n(数分かかります)", Photos.answer(DialogInterface.BUTTON_POSITIVE));
		Photos.await("updated", () -> {
			// Reading can fail while the file is being rewritten, so an exception counts as not
			// yet updated.
			try { return text(info).contains("Version_ID,8"); } catch (Exception e) { return false; }
		});
		assertEquals("/dl/yolov3obj_a3", requests.get(requests.size() - 1));   // only the missing part is fetched
		assertEquals("model part 3", text(part(a, 3)));
	}

	@Test
	public void modelFilesComeFromTheCardOrTheDownloadFails() throws Exception {
		String base = serve("7");
		ActKensyuuSystemActivity a = Photos.project("現場W", "");
		// The server answers this path with 404, which makes the download fail.
		CDeepLBaseKenshuu.versionUrl = base + "/update/missing.txt";
		Photos.click(Photos.header(a), R.id.zoksettei_sousekisatuei);
		Photos.answer(DialogInterface.BUTTON_POSITIVE);
		Photos.await("failure shown", () -> "ダウンロードに失敗しました。\nWifi接続を確認してください。".equals(Photos.dialogMessage()));
		assertEquals(-1, a.gameView.getCurrentType());
		assertFalse(part(a, 0).exists());

		// the files copied to the card by hand, with the version list beside them
		String card = CommonUtil.getSdcardPath();
		Files.write(new File(card + "readversionJitsuta.txt").toPath(),
				("DeepLeaningFile\r\n2024/05/01#6\r\nhttp://127.0.0.1/dl/yolov3obj_a\r\n").getBytes());
		for (int i = 0; i < CDeepLBaseKenshuu.FILE_COUNT; i++) Files.write(new File(card + "yolov3obj_a" + i).toPath(), ("card part " + i).getBytes());
		// Clears the dialogs from the failed attempt so the next click is judged alone.
		ShadowAlertDialog.reset();
		// Request count before the card copy; the final assertion compares against it to show the
		// server was not contacted.
		int asked = requests.size();
		Photos.click(Photos.header(a), R.id.zoksettei_sousekisatuei);
		Photos.await("copied from the card", () -> a.gameView.getCurrentType() == 14);
		for (int i = 0; i < CDeepLBaseKenshuu.FILE_COUNT; i++) {
			assertEquals("card part " + i, text(part(a, i)));
			// The card files are gone afterwards, so they are moved rather than copied.
			assertFalse(new File(card + "yolov3obj_a" + i).exists());
		}
		assertTrue(text(new File(a.getFilesDir(), "DL_INFO")).contains("Version_ID,6"));
		assertEquals(asked, requests.size());   // no network
	}
}
