package zallavan.kensyuu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps to the outputs (printed forms, XML ledger, CSV) and the read-back of what they wrote. */
final class Outputs {
	private Outputs() {}

	static void layout(ActKensyuuSystemActivity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		ShadowLooper.idleMainLooper();
	}

	/** The dialog on screen, or null. */
	static AlertDialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	static void answer(AlertDialog d, int which) {
		Panels.click(d.getButton(which));
	}

	static ExportRow row(String species, String length, int diameter, int count, String attr1) {
		ExportRow r = new ExportRow();
		r.name = species;
		r.value = length;
		r.amount = String.valueOf(diameter);
		r.count = count;
		r.sub1 = attr1;
		return r;
	}

	/** A tallied project: header fields and counts (species, length m, diameter cm, pieces, 個別属性1). */
	static InspectionRecord sample() {
		InspectionRecord rec = new InspectionRecord();
		rec.examDate = "2024年05月07日";
		rec.receiptDate = "2024年05月09日";
		rec.shipper = "山田林業";
		rec.siteName = "北沢";
		rec.attr3 = "第一土場";
		rec.attr4 = "秋田";
		rec.lotNumber = "12";
		rec.trackType = "１０トン";
		rec.treeList.add(row("スギ", "4.0", 14, 3, "A社"));
		rec.treeList.add(row("スギ", "4.0", 20, 2, "A社"));
		rec.treeList.add(row("スギ", "3.0", 24, 1, "A社"));
		rec.treeList.add(row("ヒノキ", "4.0", 16, 4, "A社"));
		return rec;
	}

	/**
	 * The project as the tally saved it (<docs>/<name>.ksv), opened from the start page: 開く, the
	 * file in the grid, はい. default.dnz is the attribute master the user imported (species list).
	 */
	static ActKensyuuSystemActivity openProject(String name, InspectionRecord rec) throws Exception {
		File docs = new File(FilePaths.getStorageDocsDir());
		docs.mkdirs();
		Files.write(new File(docs, "default.dnz").toPath(), "検収属性,樹種|スギ|ヒノキ\r\n".getBytes("MS932"));
		ActKensyuuSystemActivity a = TestHost.startMain();
		assertTrue(InspectionRecord.save(FilePaths.getStorageDocsDir() + name + ".ksv", rec));
		Panels.click(a.findViewById(R.id.startbtn1));
		layout(a);
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((fileopenview.FileEntry) grid.getItemAtPosition(i)).name.equals(name + ".ksv")) {
				DebugLog.logger.reset();
				grid.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		answer(shown(), DialogInterface.BUTTON_POSITIVE);
		layout(a);
		assertEquals(name, a.title);
		return a;
	}

	/** The print list panel (10) after it has laid out its list. */
	static ZokuSelectView printList(ActKensyuuSystemActivity a) {
		layout(a);
		return a.gameView.panelType10;
	}

	/** Checks the entry at position in the print list and taps OK. */
	static void print(ActKensyuuSystemActivity a, int position) {
		ZokuSelectView panel = printList(a);
		((ListView) panel.findViewById(R.id.listView1)).setItemChecked(position, true);
		Panels.click(panel.findViewById(R.id.idok));
	}

	/** An entry of the 帳票印刷 他 context menu (kensyuuprinter_Other), as the user picks it. */
	static void menu(ActKensyuuSystemActivity a, String title) {
		Panels.click(a.findViewById(R.id.kensyuuprinter_Other));
		ListView items = shown().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (String.valueOf(items.getItemAtPosition(i)).equals(title)) {
				DebugLog.logger.reset();
				items.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the page saver's thread and returns the image it shared (ACTION_SEND), or null. */
	static Intent awaitShare(ActKensyuuSystemActivity a) throws InterruptedException {
		return awaitShare(a, 90_000);	// a busy machine compresses a 2071x2943 page slowly
	}

	static Intent awaitShare(ActKensyuuSystemActivity a, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(a).getNextStartedActivityForResult()) != null) {
				if (Intent.ACTION_SEND.equals(started.intent.getAction())) return started.intent;
			}
		}
		return null;
	}

	/** A saved page: a JPEG of 2071x2943 with the form drawn on it (not left blank). */
	static void assertPage(File jpg) {
		assertTrue(jpg + " written", jpg.isFile());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpg.getPath(), o);
		assertEquals(2071, o.outWidth);
		assertEquals(2943, o.outHeight);
		o = new BitmapFactory.Options();
		o.inSampleSize = 4;
		Bitmap b = BitmapFactory.decodeFile(jpg.getPath(), o);
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int ink = 0;
		for (int p : px) if ((p & 0xff) < 128) ink++;
		assertTrue(jpg + " has a form drawn (" + ink + " dark pixels)", ink > 2000);
	}
}
