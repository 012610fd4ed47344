package zallavan.kensyuu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.widget.ListAdapter;


import java.io.File;

import static org.robolectric.Shadows.shadowOf;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The user's steps to the inspection panels: clicks at a user's pace, dialogs answered. */
final class Panels {
	private Panels() {}

	/** A user's tap: the 300 ms click debouncer has long passed since the last one. */
	static void click(View v) {
		DebugLog.logger.reset();
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	static void click(ActKensyuuSystemActivity a, int id) {
		click(a.findViewById(id));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the latest dialog with its button (BUTTON_POSITIVE = はい, BUTTON_NEUTRAL = キャンセル). */
	static void answer(int which) {
		AlertDialog d = dialog();
		click(d.getButton(which));
	}

	/** Start page → new project named automatically from the site name → inspection header page 3. */
	static ActKensyuuSystemActivity newProject(String site) {
		ActKensyuuSystemActivity a = TestHost.startMain();
		click(a, R.id.startbtn0);
		((EditText) a.findViewById(R.id.newfile_makename_genbaedtedt)).setText(site);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		click(a, R.id.newfilenext);
		return a;
	}

	/** Page 3 → 検収スタート → "no GPS now" → tally panel 8, laid out. */
	static TapCountLayout openTally(ActKensyuuSystemActivity a) {
		click(a, R.id.kensyuustarttap);
		if (a.gameView.panelType8 == null) {
			answer(DialogInterface.BUTTON_NEUTRAL);
		}
		layout(a);
		return a.gameView.panelType8;
	}

	/** Lets the window lay out (at the display's size) and runs what the views post. */
	static void layout(ActKensyuuSystemActivity a) {
		View root = a.getWindow().getDecorView();
		android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		ShadowLooper.idleMainLooper();
	}

	/** The master file the user keeps on the device: 樹種, 材長 and 径級 lists (SJIS, as DnzEditor reads it). */
	static void masterFile() {
		write(docs("default.dnz"), "検収属性,樹種&じゅしゅ|スギ&すぎ|ヒノキ&ひのき\r\n"
				+ "検収属性N,材長&ざいちょう|3.0&3.0|4.0&4.0\r\n"
				+ "検収属性N,径級&けーきゅう|14&14|16&16|18&18|20&20\r\n", "Shift_JIS");
	}

	static void write(File f, String text, String charset) {
		try {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), text.getBytes(charset));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A user's pick from a list dialog (ButtonSpinner, vcComboBox): tap the row; the window gets focus back. */
	static void pick(ActKensyuuSystemActivity a, int buttonId, String text) {
		click(a, buttonId);
		choose(a, text);
	}

	static void choose(ActKensyuuSystemActivity a, String text) {
		AlertDialog d = dialog();
		ListAdapter ad = d.getListView().getAdapter();
		int pos = -1;
		for (int i = 0; i < ad.getCount(); i++) {
			if (String.valueOf(ad.getItem(i)).startsWith(text)) pos = i;
		}
		if (pos < 0) throw new AssertionError(text + " not offered");
		shadowOf(d).clickOnItem(pos);
		ShadowLooper.idleMainLooper();
		a.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		layout(a);
	}

	static File docs(String name) {
		return new File(FilePaths.getStorageDocsDir() + name);
	}
}
