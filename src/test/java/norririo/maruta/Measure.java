package norririo.maruta;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import norririo.maruta.base.ClickGuard;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.data.Record;
import zallavan.kensyuu.TestHost;

import static org.robolectric.Shadows.shadowOf;

/** The user's part on the measurement screen: a photo, the master lists, taps and clicks. */
public final class Measure {
	private Measure() {}

	/** A log-end photo: five light log ends on a dark ground, as a JPEG on the device's storage. */
	public static String photo(String name) {
		return photo(name, 170, 300, 50, 290, 300, 50, 410, 300, 50, 530, 300, 50, 650, 300, 50);
	}

	/** A photo of 816 x 612 pixels with light log ends (x, y, radius triples) on a dark ground. */
	static String photo(String name, float... discs) {
		Bitmap b = Bitmap.createBitmap(816, 612, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(60, 90, 40));
		Paint p = new Paint();
		p.setColor(Color.rgb(220, 190, 140));
		for (int i = 0; i < discs.length; i += 3) {
			c.drawCircle(discs[i], discs[i + 1], discs[i + 2], p);
		}
		if (discs.length == 0) {
			c.drawRect(250, 200, 550, 400, p);   // a board, no log end
		}
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f.getPath();
	}

	/** One master list entry in the photo list's format (QuestionSet.toBundle). */
	static void item(Bundle b, String prefix, int index, String title, String... selects) {
		Bundle e = new Bundle();
		e.putString(prefix + "Title", title);
		e.putString(prefix + "TitleYomi", title);
		e.putString(prefix + "Option", "");
		e.putString(prefix + "InputMode", "0");
		e.putString(prefix + "DataType", "DNZTYPE_KENSHUU");
		e.putString(prefix + "SelectCnt", "" + selects.length);
		for (int k = 0; k < selects.length; k++) {
			e.putString(prefix + "Select" + k, selects[k]);
			e.putString(prefix + "SelectYomi" + k, selects[k]);
		}
		b.putBundle(prefix + index, e);
		b.putString(prefix + "Cnt", "" + (index + 1));
	}

	/** The project's master lists: two trucks (the first 2.2 m x 2.0 m, stanchion 2.5 m), two species, classes, lengths. */
	static Bundle master() {
		Bundle b = new Bundle();
		item(b, "Vehicle", 0, "4t車", "0001", "2.20", "2.00", "2.50");
		item(b, "Vehicle", 1, "10t車", "0002", "2.40", "6.00", "3.00");
		item(b, "Wood", 0, "スギ", "0001", "4.00", "0.650");
		item(b, "Wood", 1, "ヒノキ", "0002", "3.00", "0.600");
		item(b, "Keikyuu", 0, "径級", "14", "16", "18", "20", "22", "24", "26", "28", "30");
		item(b, "Zaichou", 0, "材長", "2.00", "3.00", "4.00");
		item(b, "Kobetsu1", 0, "等級", "A", "B");
		item(b, "Kobetsu2", 0, "産地", "県内", "県外");
		b.putString("Kobetsu1Title", "等級");
		b.putString("Kobetsu2Title", "産地");
		return b;
	}

	static Intent intent(String path, Bundle master) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActFreedPictActivity.class);
		if (path != null) {
			intent.putExtra("Path", path);
		}
		if (master != null) {
			intent.putExtras(master);
		}
		return intent;
	}

	/** Starts the measurement screen as the photo list does and lets the photo load. */
	static ActFreedPictActivity start(Intent intent) {
		TestHost.device();
		ActFreedPictActivity a = Robolectric.buildActivity(ActFreedPictActivity.class, intent).setup().get();
		idle(3000);
		return a;
	}

	static ActFreedPictActivity start() {
		return start(intent(photo("log1.jpg"), master()));
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static SousekiApplication app(ActFreedPictActivity a) {
		return (SousekiApplication) a.getApplication();
	}

	/** A view of the page shown on top (the activity's own findViewById finds a stale copy of page 31). */
	static View view(ActFreedPictActivity a, int id) {
		View v = a.drawView.getCurrentOverlay().findViewById(id);
		if (v == null) {
			v = a.getEditMode().findViewById(id);
		}
		return v;
	}

	/** A user's tap on a button: the 300 ms guard has long passed. */
	public static void click(ActFreedPictActivity a, int id) {
		click(view(a, id));
	}

	static void click(View v) {
		ClickGuard.instance.reset();
		if (v == null) {
			throw new AssertionError("no view");
		}
		v.performClick();
		idle(500);
	}

	/** Press and release of a hold button (touch listeners). */
	static void press(ActFreedPictActivity a, int id) {
		press(view(a, id));
	}

	static void press(View v) {
		ClickGuard.instance.reset();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(50);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(500);
	}

	/** Screen point of a photo point (photo pixels of the scaled photo). */
	static float[] screen(ActFreedPictActivity a, float x, float y) {
		EditCanvasView c = a.getSetupCache();
		float s = c.getScale();
		return new float[] {x * s - c.getOffsetX(), y * s - c.getOffsetY()};
	}

	/** A tap on the photo at a photo point. */
	public static void tap(ActFreedPictActivity a, float x, float y) {
		float[] p = screen(a, x, y);
		EditCanvasView c = a.getSetupCache();
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, p[0], p[1], 0));
		idle(400);
	}

	/** A one-finger drag on the photo, in screen pixels. */
	static void drag(ActFreedPictActivity a, float x0, float y0, float x1, float y1) {
		EditCanvasView c = a.getSetupCache();
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			c.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		idle(400);
	}

	/** A two-finger pinch around the view's centre, from span d0 to span d1 (screen pixels). */
	static void pinch(ActFreedPictActivity a, float d0, float d1) {
		EditCanvasView c = a.getSetupCache();
		float cx = c.getWidth() / 2f, cy = c.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - d0 / 2, cy, 0));
		c.dispatchTouchEvent(two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d0));
		for (int i = 1; i <= 5; i++) {
			c.dispatchTouchEvent(two(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx, cy, d0 + (d1 - d0) * i / 5));
		}
		c.dispatchTouchEvent(two(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d1));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, cx - d1 / 2, cy, 0));
		idle(400);
	}

	private static MotionEvent two(long down, long t, int action, float cx, float cy, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Lets the app's worker threads (detection, perimeter, PNG save) finish and post back. */
	static void settle() {
		for (int i = 0; i < 6; i++) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle(500);
		}
	}

	/** A button of the floating edit panel (編集). */
	static View editor(ActFreedPictActivity a, int id) {
		return a.getEditMode().getEditorHolder().getEditor().findViewById(id);
	}

	/** Circles of row 0, species 1 (holder 0). */
	static ArrayList<JDCircleKeikyuu> circles(ActFreedPictActivity a) {
		return app(a).getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList();
	}

	/** 単木認識: page 38, 決定, and the detector runs on the photo. */
	static void detect(ActFreedPictActivity a) {
		click(a, R.id.dr_base_line);
		TestHost.screen(a, "maruta_ninshiki");
		click(a, R.id.btn_Finish);
		settle();
	}

	/** 単木認識, then the test sets its own case: the history gets these log ends, as CDeepLbase hands it its result. */
	static void detect(ActFreedPictActivity a, float... xyr) {
		detect(a);
		ArrayList<JDCircleKeikyuu> found = new ArrayList<>();
		for (int i = 0; i < xyr.length; i += 3) {
			found.add(new JDCircleKeikyuu(xyr[i], xyr[i + 1], xyr[i + 2], 0));
		}
		Record r = new Record();
		r.setKeikyuuList(found);
		a.getEditMode().getOptionStore().clear();
		a.getEditMode().getOptionStore().addSnapshot(r);
		a.getEditMode().getOptionStore().selectStep(0);
		idle(500);
	}

	/** 基準線: start, two taps at photo points, end. */
	public static void referenceLine(ActFreedPictActivity a, float x0, float y0, float x1, float y1) {
		click(a, R.id.dr_baseLineTwoPnt);
		tap(a, x0, y0);
		tap(a, x1, y1);
		click(a, R.id.dr_baseLineTwoPnt);
	}

	/** 設定 (page 37) and 決定 as the user leaves it: the first truck and species are taken. */
	static void settings(ActFreedPictActivity a) {
		click(a, R.id.dr_Config);
		click(a, R.id.btn_Send);
	}

	static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(int which) {
		click(dialog().getButton(which));
	}
}
