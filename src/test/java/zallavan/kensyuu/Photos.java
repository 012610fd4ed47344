package zallavan.kensyuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The user's and the devices' part in the photo tests: taps, dialogs, a camera app's answer. */
public final class Photos {
	private Photos() {}

	/** A user's tap: the 300 ms click debouncer has long passed since the last one. */
	public static void click(View v) {
		Panels.click(v);
	}

	public static void click(View parent, int id) {
		click(parent.findViewById(id));
	}

	/** Answers the latest dialog (BUTTON_POSITIVE = はい/OK, BUTTON_NEUTRAL = キャンセル/いいえ) and returns its message. */
	public static String answer(int which) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String msg = String.valueOf(shadowOf(d).getMessage());
		click(d.getButton(which));
		return msg;
	}

	/** The message of the dialog showing on top, or null. */
	public static String dialogMessage() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The master file the user keeps on the device (SJIS): 樹種, 材長 and 径級 lists, from which the app makes its truck and woods. */
	public static void masterFile() throws Exception {
		File f = new File(FilePaths.getStorageDocsDir() + "default.dnz");
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), ("検収属性,樹種&じゅしゅ|スギ&すぎ|ヒノキ&ひのき\r\n"
				+ "検収属性N,材長&ざいちょう|3.0&3.0|4.0&4.0\r\n"
				+ "検収属性N,径級&けーきゅう|14&14|16&16|18&18\r\n").getBytes("Shift_JIS"));
	}

	/** Start page → new project named from the site name → header page; its position as a GPS fix left it. */
	public static ActKensyuuSystemActivity project(String site, String degree) {
		ShadowAlertDialog.reset();
		ActKensyuuSystemActivity a = TestHost.startMain();
		click(a.findViewById(R.id.startbtn0));
		((EditText) a.findViewById(R.id.newfile_makename_genbaedtedt)).setText(site);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		click(a.findViewById(R.id.newfilenext));
		assertTrue(a.title, a.title.endsWith(site));
		a.dataStore.degree = degree;
		return a;
	}

	public static kensyuuinitialView header(ActKensyuuSystemActivity a) {
		return a.findInitialView();
	}

	public static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		ShadowLooper.idleMainLooper();
	}

	/** Lets worker threads (thumbnails, downloads) finish and their posts run. */
	public static void await(String what, BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(what, done.getAsBoolean());
	}

	public static String photoDir() {
		return CommonUtil.getSdcardPath() + "BearuqPhots/";
	}

	/** A small real JPEG (JFIF, no EXIF), as a camera or another app leaves it. */
	public static void jpeg(OutputStream out) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(120, 90, 40));
		b.compress(Bitmap.CompressFormat.JPEG, 85, out);
		out.close();
	}

	public static File jpeg(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		jpeg(new FileOutputStream(f));
		return f;
	}

	/** Photos on the device, registered in the project as a capture registers them. */
	public static void registered(ActKensyuuSystemActivity a, String... names) throws Exception {
		ArrayList<String> list = new ArrayList<>();
		for (String n : names) {
			jpeg(photoDir() + n);
			list.add(n);
		}
		a.applyFileChanges(list, 0);
	}

	/** The activity the app started for a result whose action or class name is {@code what} (the latest such). */
	public static ShadowActivity.IntentForResult started(Activity a, String what) {
		ShadowActivity.IntentForResult found = null;
		for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
			if (what.equals(r.intent.getAction()) || (r.intent.getComponent() != null && what.equals(r.intent.getComponent().getClassName()))) found = r;
		}
		assertNotNull(what + " started", found);
		return found;
	}

	/** The camera app's part: takes the started capture intent, writes a JPEG to its EXTRA_OUTPUT, returns RESULT_OK. */
	public static Uri answerCamera(Activity a) throws Exception {
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult cam = started(a, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(a.getContentResolver().openOutputStream(out));
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return out;
	}

	public static GridView grid(View panel) {
		return panel.findViewById(R.id.imagegridView);
	}

	/** A user's tap on a grid cell (the multiple-choice grid toggles its check). */
	public static void tapCell(GridView g, int position) {
		DebugLog.logger.reset();
		g.performItemClick(g.getChildAt(position), position, g.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}
}
