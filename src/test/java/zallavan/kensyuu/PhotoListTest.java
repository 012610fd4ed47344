/*
 * Robolectric tests of the photo grid on panel 9, driven through the Photos helpers. Each test
 * makes a project that already has a position, registers JPEGs under photoDir, and opens the grid
 * with openList. It then taps mode buttons and cells and checks the dialogs, toasts, started
 * intents, files and saved record that result. Thumbnails and the list itself fill in from other
 * threads, so openList and the checks wait with await. A grid cell's child 0 is its image, child 1
 * its name and child 2 its status line.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zallavan.kensyuu.Photos.*;

/** The project's photo list (panel 9). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoListTest {

	/** Header page → 写真一覧 (the project has a position, so no GPS question) → panel 9 laid out. */
	static ImageGridFileSelectView openList(ActKensyuuSystemActivity a, int photos) {
		// The project was given a degree string by project, so 写真一覧 goes straight to panel 9
		// instead of asking about GPS.
		click(header(a), R.id.zoksettei_photsatuei);
		assertEquals(9, a.gameView.getCurrentType());
		layout(a);
		ImageGridFileSelectView v = a.gameView.panelType9;
		// The adapter is set and filled later, so this waits until it is present and its count
		// equals every registered name, missing files included. The second layout turns the new
		// rows into child views that cell can find.
		await("photos listed", () -> grid(v).getAdapter() != null && grid(v).getCount() == photos);
		layout(a);
		return v;
	}

	/**
	 * Searches only the grid's current child views, not the whole adapter, so the cell must be
	 * laid out. It compares the name in child 1 exactly and fails the test when none matches; the
	 * null return is never reached.
	 */
	static ViewGroup cell(GridView g, String name) {
		for (int i = 0; i < g.getChildCount(); i++) {
			ViewGroup c = (ViewGroup) g.getChildAt(i);
			if (((TextView) c.getChildAt(1)).getText().toString().equals(name)) return c;
		}
		fail(name + " not shown");
		return null;
	}

	/**
	 * Maps the found child back to its adapter position, which tapCell and isItemChecked need.
	 */
	static int position(GridView g, String name) {
		return g.getPositionForView(cell(g, name));
	}

	static Drawable image(GridView g, String name) {
		return ((ImageView) cell(g, name).getChildAt(0)).getDrawable();
	}

	/**
	 * Full path under the photo directory, compared with intent extras and used for file checks.
	 */
	static String path(String name) {
		return photoDir() + name;
	}

	@Test
	public void listShowsViewsAndDeletesTheProjectsPhotos() throws Exception {
		ActKensyuuSystemActivity a = project("現場L", "35-40-12.5,139-45-30.25,40.0");
		registered(a, "a.jpg", "b.jpg");
		// gone.jpg is registered but no file is written, so the list holds 3 entries and gone.jpg
		// gets the nolookfilemini placeholder.
		a.applyFileChanges(new ArrayList<>(Arrays.asList("gone.jpg")), 0);   // registered, file no longer there
		ImageGridFileSelectView v = openList(a, 3);
		GridView g = grid(v);
		assertEquals("ファイル数　3", ((TextView) v.findViewById(R.id.imagegidtitle)).getText().toString());
		// Layout is repeated inside the wait because each thumbnail arrives through a post and
		// replaces the cell's drawable.
		await("thumbnails", () -> { layout(a); return image(g, "a.jpg") instanceof BitmapDrawable && image(g, "b.jpg") instanceof BitmapDrawable; });
		assertEquals(R.drawable.nolookfilemini, shadowOf(image(g, "gone.jpg")).getCreatedFromResId());
		TestHost.screen(a, "p12_photo_list");

		// In the default view mode a tap asks first; はい starts ACTION_VIEW on a content URI from
		// the app's provider.
		tapCell(g, position(g, "a.jpg"));   // view mode: the photo opens in a viewer
		assertEquals("画像を確認しますか？", Photos.answer(DialogInterface.BUTTON_POSITIVE));
		Intent view = started(a, Intent.ACTION_VIEW).intent;
		assertEquals("content://zallavan.kensyuu.provider/sdcard/BearuqPhots/a.jpg", view.getData().toString());

		// imagegrid_2 switches to delete mode, a tap checks b.jpg and imagegrid_ridexec acts on
		// the checked cells.
		click(v, R.id.imagegrid_2);   // delete mode
		tapCell(g, position(g, "b.jpg"));
		click(v, R.id.imagegrid_ridexec);
		assertEquals("削除してよろしいですか？", Photos.answer(DialogInterface.BUTTON_POSITIVE));
		// Deletion finishes asynchronously; the record and the file go, and the list shrinks from
		// 3 to 2.
		await("deleted", () -> a.dataStore.findRecord("b.jpg") == null);
		assertFalse(new File(path("b.jpg")).exists());
		assertEquals("1ファイルの登録を解除しました", ShadowToast.getTextOfLatestToast());
		await("list refreshed", () -> g.getCount() == 2);
		InspectionRecord saved = new InspectionRecord();
		// The saved .ksv lists the remaining names joined by '/', in list order.
		InspectionRecord.load(FilePaths.getStorageDocsDir() + a.title + ".ksv", saved);
		assertEquals("a.jpg/gone.jpg", saved.toText());
	}

	@Test
	public void listTakesMailsAndMeasuresPhotos() throws Exception {
		ActKensyuuSystemActivity a = project("現場M", "35-40-12.5,139-45-30.25,40.0");
		registered(a, "a.jpg");
		ImageGridFileSelectView v = openList(a, 1);
		GridView g = grid(v);

		// answerCamera writes a JPEG to the capture intent's EXTRA_OUTPUT and returns RESULT_OK.
		// The app stores the photo as the title plus "_1.jpg".
		click(v, R.id.imagegrid_1);   // 撮影: the camera app answers, the photo joins the project's list
		answerCamera(a);
		String taken = a.title + "_1.jpg";
		assertNotNull(a.dataStore.findRecord(taken));
		assertTrue(new File(path(taken)).exists());
		await("taken photo listed", () -> g.getCount() == 2);
		layout(a);

		click(v, R.id.imagegrid_mlsousin);   // send mode: the checked photos go to the mail screen
		tapCell(g, position(g, "a.jpg"));
		click(v, R.id.imagegrid_ridexec);
		// The mail screen receives the checked photos' full paths. A "success" result marks the
		// cell 送信済み once the looper has idled and the grid is laid out again.
		ShadowActivity.IntentForResult mail = started(a, "be.solvifen.mailsousin.MainActivity");
		assertArrayEquals(new String[]{path("a.jpg")}, mail.intent.getStringArrayExtra(be.solvifen.mailsousin.MainActivity.EXTRA_FILES));
		shadowOf(a).receiveResult(mail.intent, Activity.RESULT_OK, new Intent().putExtra("success", "success"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		layout(a);
		assertEquals("送信済み", ((TextView) cell(g, "a.jpg").getChildAt(2)).getText().toString());

		click(v, R.id.imagegrid_ninsiki);   // recognize mode: the photo opens in the measurement screen
		tapCell(g, position(g, taken));
		// In recognize mode one tap starts the measurement screen, with the photo's path in
		// "Path".
		Intent measure = started(a, "norririo.maruta.ActFreedPictActivity").intent;
		assertEquals(path(taken), measure.getStringExtra("Path"));
	}

	@Test
	public void measuredPhotosStayAndMissingOrUnnamedSendsStop() throws Exception {
		ActKensyuuSystemActivity a = project("現場X", "35-40-12.5,139-45-30.25,40.0");
		registered(a, "u.jpg");
		a.applyFileChanges(new ArrayList<>(Arrays.asList("gone.jpg")), 0);
		// A PillarReport titled with the photo's full path marks u.jpg as used, so its cell reads
		// 層積計算済み and delete mode will not check it.
		PillarReport measured = new PillarReport();   // u.jpg was used for a stacked volume
		measured.setTitle(path("u.jpg"));
		a.dataStore.getStore().addOrReplace(measured);
		ImageGridFileSelectView v = openList(a, 2);
		GridView g = grid(v);
		assertEquals("層積計算済み", ((TextView) cell(g, "u.jpg").getChildAt(2)).getText().toString());

		click(v, R.id.imagegrid_2);
		tapCell(g, position(g, "u.jpg"));
		assertEquals("層積計算に用いたファイルは削除できません", ShadowToast.getTextOfLatestToast());
		assertFalse(g.isItemChecked(position(g, "u.jpg")));

		click(v, R.id.imagegrid_mlsousin);
		// With only the missing file checked, sending stops at a dialog.
		tapCell(g, position(g, "gone.jpg"));
		click(v, R.id.imagegrid_ridexec);
		assertEquals("すべてのファイルがありませんでした。送信できません。", Photos.answer(DialogInterface.BUTTON_POSITIVE));

		click(v, R.id.imagegrid_mlsousin);
		tapCell(g, position(g, "u.jpg"));
		a.dataStore.siteName = "";
		// The check on u.jpg stays in place, so the second ridexec after the site name is restored
		// sends it.
		click(v, R.id.imagegrid_ridexec);
		assertEquals("現場名が入力されていません。", ShadowToast.getTextOfLatestToast());

		a.dataStore.siteName = "現場X";
		click(v, R.id.imagegrid_ridexec);
		ShadowActivity.IntentForResult mail = started(a, "be.solvifen.mailsousin.MainActivity");
		// A canceled result with no data shows the failure dialog and leaves the record's count at
		// 0.
		shadowOf(a).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
		assertEquals("送信に失敗しました。", dialogMessage());
		assertEquals(0, a.dataStore.findRecord("u.jpg").count);
	}
}
