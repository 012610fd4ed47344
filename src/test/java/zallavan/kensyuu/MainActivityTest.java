/*
 * Robolectric tests that drive ActKensyuuSystemActivity from its first launch to its exit. One
 * test sets the application's static start flags, builds the activity directly to check the
 * first-start folders and forced finish, and then starts it again through TestHost to see the
 * start page, the config defaults, the copied voice list and the generated default.dnz. Other
 * tests supply a master file before starting, move between pages with menu buttons, start buttons
 * and swipes, and press exit. The version and names helpers read back what the start loaded.
 */
package zallavan.kensyuu;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main activity's start and its start page; the menu pages and the exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * The start page's version label shows "No Version" when default.dnz was generated, and the
	 * file name from the master's VERSION row when a master supplies one.
	 */
	static String version(ActKensyuuSystemActivity a) {
		return ((TextView) a.findViewflipStart().findViewById(R.id.dnz_versionname)).getText().toString();
	}

	/**
	 * Collects each DataItem name in config.items, so tests can check with containsAll without
	 * depending on order.
	 */
	static ArrayList<String> names(ActKensyuuSystemActivity a) {
		ArrayList<String> n = new ArrayList<>();
		for (DataItem d : a.config.items) {
			n.add(d.name);
		}
		return n;
	}

	@Test
	public void firstStartMakesTheFoldersAndExitsThenTheStartPageOpens() throws Exception {
		// the first start on fresh storage: folders made, "initialised, closing"
		TestHost.device();
		// These static fields are set before buildActivity because setup() runs onCreate at once,
		// and the first-start path reads them there.
		AppKensyuuApplication.pendingCount = 20;
		AppKensyuuApplication.folderCreated = false;
		AppKensyuuApplication.hasError = false;
		ActKensyuuSystemActivity first = Robolectric.buildActivity(ActKensyuuSystemActivity.class).setup().get();
		assertEquals("アプリを初期化しました。終了します。", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing());
		// The first start finishes without ever assigning mainView, so no page flipper exists on
		// this path.
		assertNull(first.mainView);
		String sd = CommonUtil.getSdcardPath();
		for (String dir : new String[] {"MyDocuments", "BearuqPhots", "BearuqPhots/temp", "MyDocuments/err_log", "MyDocuments/printer_doc", "MyDocuments/system_cache"}) {
			assertTrue(dir, new File(sd + dir).isDirectory());
		}

		// the next start: the start page, config defaults, the voice list and a generated default.dnz
		ActKensyuuSystemActivity a = TestHost.startMain();
		TestHost.screen(a, "p5_start");
		assertFalse(a.isFinishing());
		// A normal start also launches ZSplashActivity, while the start page is index MENU_START
		// underneath it.
		assertEquals(ZSplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainMenuView.MENU_START, a.mainView.getCurrentIndex());
		assertSame(a.findViewflipStart(), a.mainView.getCurrentView());
		assertEquals("A", AppKensyuuApplication.configStore2.getStringOrEmpty("端末ＩＤ"));
		assertEquals("属性１", AppKensyuuApplication.configStore2.getStringOrEmpty("属性１ＴＬ"));
		assertEquals("1", AppKensyuuApplication.configStore2.getStringOrEmpty("検収開始前属性１表示"));
		File voice = new File(FilePaths.getSystemCacheRootDir() + "onsei_genbokulist.xml");
		// The voice list must match the bundled asset byte for byte, and FilePaths.baseDir must
		// point at that copied file.
		try (InputStream asset = a.getAssets().open("onsei_genbokulist.xml")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(voice.toPath()));
		}
		assertEquals(voice.getPath(), FilePaths.baseDir);
		assertTrue(new File(FilePaths.getStorageDocsDir() + "default.dnz").exists());
		assertTrue(names(a).containsAll(Arrays.asList("出材者", "検収実施者", "樹種", "材長", "径級")));
		assertEquals("No Version", version(a));
	}

	@Test
	public void theMasterFileIsLoadedAndCompletedForTimber() throws Exception {
		// Rows use CRLF and Shift_JIS, '|' between entries and '&' between a value and its
		// reading; only a VERSION row and a 樹種 row are given.
		Panels.write(Panels.docs("default.dnz"), "検収属性,VERSION|default_20240101.dnz\r\n"
				+ "検収属性,樹種&じゅしゅ|スギ&すぎ|ヒノキ&ひのき\r\n", "Shift_JIS");
		ActKensyuuSystemActivity a = TestHost.startMain();
		assertEquals("default_20240101.dnz", version(a));
		// Only the part before '&' is kept as the value.
		assertEquals(Arrays.asList("スギ", "ヒノキ"), a.config.findItem("樹種").values);
		// the timber fields the file lacked are added and written back
		assertTrue(names(a).containsAll(Arrays.asList("現場名", "個別属性1", "個別属性2", "個別属性3", "属性4")));
		// The file is reread in Shift_JIS to prove the added timber fields were written back to
		// disk, not just held in memory.
		String saved = new String(Files.readAllBytes(Panels.docs("default.dnz").toPath()), "Shift_JIS");
		assertTrue(saved, saved.contains("現場名"));
	}

	@Test
	public void menuStartButtonsAndSwipesMoveBetweenPages() {
		ActKensyuuSystemActivity a = TestHost.startMain();
		// Each pair is {button id, expected page index}, so pages 1 to 4 are visited in turn and
		// the last pair returns to 0.
		int[][] menu = {{R.id.scv_menuNew, 1}, {R.id.scv_menuOpen, 2}, {R.id.scv_menuKensyuu, 3}, {R.id.scv_menuSettei, 4}, {R.id.scv_menuStart, 0}};
		for (int[] m : menu) {
			Panels.click(a, m[0]);
			assertEquals(m[1], a.mainView.getCurrentIndex());
		}
		int[][] start = {{R.id.startbtn0, 1}, {R.id.startbtn1, 2}, {R.id.startbtn2, 4}};
		for (int[] s : start) {
			// The start buttons live on the start page, so each pass returns there first;
			// startbtn2 leads to index 4.
			Panels.click(a, R.id.scv_menuStart);
			Panels.click(a, s[0]);
			assertEquals(s[1], a.mainView.getCurrentIndex());
		}
		TestHost.screen(a, "p5_settings");

		// a swipe over half the width to the left shows the next page (wrapping to the start)
		float w = DeviceInfo.displayMetrics.widthPixels;
		// The loops above leave the pager on index 4, and DOWN at 0.9w with UP at 0.2w moves 0.7w,
		// more than half, so it wraps to 0.
		long t = SystemClock.uptimeMillis();
		a.mainView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
		a.mainView.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.2f, 100, 0));
		assertEquals(0, a.mainView.getCurrentIndex());
		// a short one does nothing
		a.mainView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.5f, 100, 0));
		a.mainView.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.3f, 100, 0));
		assertEquals(0, a.mainView.getCurrentIndex());
	}

	@Test
	public void exitEndsTheApp() {
		ActKensyuuSystemActivity a = TestHost.startMain();
		Panels.click(a, R.id.startgamen_ending);
		assertTrue(a.isFinishing());
	}
}
