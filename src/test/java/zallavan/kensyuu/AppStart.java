package zallavan.kensyuu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;

import be.solvifen.time.ActStarter;
import be.solvifen.time.ActSubNtpReceive;
import be.solvifen.time.LinearLayoutMahoIku;
import be.solvifen.time.SntpClient;
import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.Measure;
import zallavan.kensyuu.license.LicenseManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as on a device: the launcher ActSelecterActivity with the manifest's Application,
 * the user granting the permissions it asks for, the main looper running, and each activity it
 * starts followed; and, from just behind the licence (the main activity as the launcher leaves it),
 * the menu pages, the panels and the screens started from them, as a user taps. Each screen and
 * dialog shown goes to target/screens/ as a PNG.
 * Run it with {@code mvn -q test -Dtest=AppStart} (not a *Test: CI does not run it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static int shot = 0;

	static void run(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static void screen(Activity a) {
		TestHost.screen(a, String.format("start%02d_%s", ++shot, a.getClass().getSimpleName()));
	}

	@Test
	public void start() {
		shot = 0;
		// a fresh process: no licence read, no mode chosen, no launcher running
		ActHardInfoOutActivity.securityChecker = new LicenseManager();
		AppKensyuuApplication.pendingCount = 0;
		ActSelecterActivity.instance = null;
		TestHost.device();   // the device's ANDROID_ID; the permissions are the user's answer below
		Activity act = Robolectric.buildActivity(ActSelecterActivity.class, launcherIntent()).setup().get();
		Dialog shown = null;
		ShadowActivity.PermissionsRequest answered = null;
		while (act != null) {
			run(Duration.ofSeconds(3));
			screen(act);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != shown && d.isShowing()) {
				shown = d;
				TestHost.screen(d, String.format("start%02d_dialog", ++shot));
			}
			ShadowActivity sa = shadowOf(act);
			ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
			if (asked != null && asked != answered) {
				// the user answers the system's permission dialog: allow all
				answered = asked;
				sa.clearNextStartedActivities();
				shadowOf(act.getApplication()).grantPermissions(asked.requestedPermissions);
				act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
				run(Duration.ofSeconds(2));
			}
			Intent started = sa.getNextStartedActivity();
			if (started == null) {
				break;   // the app waits for its user
			}
			ShadowActivity.IntentForResult forResult = sa.getNextStartedActivityForResult();
			boolean wantsResult = forResult != null && forResult.intent.filterEquals(started);
			sa.clearNextStartedActivities();
			Activity parent = act;
			act = follow(started);
			if (wantsResult && act.isFinishing()) {
				// it finished at once: its result goes back to the activity that asked for it
				shadowOf(parent).receiveResult(started, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
				act = parent;
			}
		}
		// the user asks for the hardware ID (the licence is issued for it)
		ArrayList<View> button = new ArrayList<>();
		shown.getWindow().getDecorView().findViewsWithText(button, "ハードウェアIDの表示", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		run(Duration.ofSeconds(1));
		TestHost.screen(ShadowDialog.getLatestDialog(), String.format("start%02d_dialog", ++shot));
	}

	/** Behind the licence: the menu pages, each panel and each screen reached from them, as a user taps. */
	@Test
	public void behindTheLicence() throws Exception {
		shot = 0;
		Panels.write(Panels.docs("default.dnz"), "検収属性,樹種&じゅしゅ|スギ&すぎ|ヒノキ&ひのき\r\n検収属性N,材長&ざいちょう|3.0&3.0|4.0&4.0\r\n"
				+ "検収属性N,径級&けーきゅう|14&14|16&16|18&18|20&20\r\n車両属性,4t車&よんとん|0001|2.20|2.00|2.50\r\n樹種属性,スギ&すぎ|0001|4.00|0.65\r\n", "Shift_JIS");
		Measure.photo("Camera/log1.jpg");   // a log-end photo in DCIM/Camera
		ActKensyuuSystemActivity a = TestHost.startMain();
		for (int i = 0; i < 6; i++) new File(a.getFilesDir(), "yolov3obj_a" + i).createNewFile();   // the photo model's parts
		page(a, "start");
		shot(follow(shadowOf(a).getNextStartedActivity()));   // ZSplashActivity
		Panels.click(a, R.id.startbtn0);
		page(a, "new");
		((EditText) a.findViewById(R.id.newfile_makename_genbaedtedt)).setText("現場");
		run(Duration.ofSeconds(2));
		Panels.click(a, R.id.newfilenext);
		page(a, "header");
		Photos.registered(a, "a.jpg");

		// header page: tally (8) with its data check, delete list (11) and multi-add; data (4), photos (9), print (10), date (12)
		Panels.click(a, R.id.kensyuustarttap);
		dialog("gps");
		Panels.answer(DialogInterface.BUTTON_NEUTRAL);
		TapCountLayout t = a.gameView.panelType8;
		GridView gv = t.findViewById(R.id.gridView1);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		page(a, "panel8");
		Panels.click(a, R.id.tapcount_datakakunin);
		page(a, "panel8_datacheck");
		a.onBackPressed();
		t.findViewById(R.id.radio_minas).performLongClick();
		page(a, "panel11_deletelist");
		run(Duration.ofSeconds(1));
		Panels.click(t.deleteView.findViewById(R.id.br_modoru));
		gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(1), 1, 1);
		run(Duration.ofSeconds(2));
		page(a, "panel8_multiadd");
		View panel = a.contentLayout.getChildAt(a.contentLayout.getChildCount() - 1), no = panel.findViewById(R.id.traceflic_no);
		int[] p0 = new int[2], p1 = new int[2];
		panel.getLocationInWindow(p0);
		no.getLocationInWindow(p1);
		long now = android.os.SystemClock.uptimeMillis();   // the user lifts a finger on 取消
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p1[0] - p0[0] + no.getWidth() / 2f, p1[1] - p0[1] + no.getHeight() / 2f, 0));
		run(Duration.ofSeconds(2));
		Panels.click(a, R.id.tapcount_exit);
		dialog("exit");
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		int[][] panels = {{R.id.kensyuudataout, 4}, {R.id.zoksettei_photsatuei, 9}, {R.id.kensyuuprinter, 10}, {R.id.zoksettei_kensyuuday_edit, 12}};
		for (int[] p : panels) {
			Panels.click(a, p[0]);
			if (a.gameView.getCurrentType() == -1) Panels.answer(DialogInterface.BUTTON_NEUTRAL);   // no GPS now
			if (p[1] == 4) Panels.pick(a, R.id.laydata_jusyusel, "すべて");
			page(a, "panel" + p[1]);
			a.onBackPressed();
		}

		// 層積撮影: the photo list (14) in 認識 mode, a photo → the measurement screen's pages
		Panels.click(a, R.id.zoksettei_sousekisatuei);
		run(Duration.ofSeconds(1));
		((Spinner) a.findViewById(R.id.folderspinner1)).setSelection(2);   // DCIM/Camera
		run(Duration.ofSeconds(1));
		Panels.click(a, R.id.imagegrid_ninsiki);
		page(a, "panel14");
		GridView grid = a.findViewById(R.id.imagegridView);
		shadowOf(a).clearNextStartedActivities();
		DebugLog.logger.reset();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run(Duration.ofSeconds(1));
		ActFreedPictActivity m = (ActFreedPictActivity) follow(shadowOf(a).getNextStartedActivity());
		run(Duration.ofSeconds(3));
		shot(m, "page31");
		Measure.click(m, R.id.dr_menu);
		shot(m, "page35");
		Measure.click(m, R.id.btn_Back);
		Measure.click(m, R.id.dr_Config);
		shot(m, "page37");
		for (int id : new int[] {R.id.btn_2Retsu, R.id.chk_UseFlg, R.id.btn_PicPath}) Measure.click(m, id);   // row 2's photo
		shot(follow(shadowOf(m).getNextStartedActivity()));   // PictureThumbnailActivity
		for (int id : new int[] {R.id.btn_2Retsu, R.id.chk_UseFlg, R.id.btn_Send, R.id.dr_base_line}) Measure.click(m, id);   // row 2 unused, 決定, 単木認識
		shot(m, "page38");
		for (int id : new int[] {R.id.btn_Cancel, R.id.dr_menu, R.id.btn_ChangeManual, R.id.dr_base_line}) Measure.click(m, id);
		for (float[] p : new float[][] {{100, 450}, {700, 450}, {150, 250}, {400, 200}, {650, 250}}) Measure.tap(m, p[0], p[1]);   // base line, vertices
		Measure.click(m, R.id.dr_base_line);
		Measure.referenceLine(m, 100, 500, 500, 500);
		Measure.click(m, R.id.dr_CalcResult);
		shot(m, "page34");
		a.onBackPressed();

		// 送信: the mail screen
		shadowOf(a).clearNextStartedActivities();
		Panels.click(a, R.id.ml_sousin2);
		dialog("send");
		Panels.answer(DialogInterface.BUTTON_POSITIVE);
		shot(follow(shadowOf(a).getNextStartedActivityForResult().intent));   // be.solvifen.mailsousin.MainActivity
		dialog("mail");

		// the open page, the settings page, its panels (0, 1, 3, 5, 6, 13) and screens
		Panels.click(a, R.id.scv_menuOpen);
		page(a, "open");
		Panels.click(a, R.id.scv_menuSettei);
		for (int id : new int[] {R.id.propsettei_tenkaibutton, R.id.propsettei_tenkaibutton_keikyuu, R.id.propsettei_tenkaibutton_tyohyo, R.id.propsettei_tenkaibutton_zokusei}) {
			Panels.click(a, id);
		}
		page(a, "settings");
		int[][] settings = {{R.id.prop_koumoku_setdef, 0}, {R.id.prop_koumoku_settei, 1}, {R.id.prop_voice_junjo_settei, 3},
				{R.id.prop_koumoku_settei2, 5}, {R.id.prop_koumoku_settei3, 6}, {R.id.prop_koumoku_ftpsettei, 13}};
		for (int[] p : settings) {
			Panels.click(a, p[0]);
			page(a, "panel" + p[1]);
			if (p[1] == 13) {
				Panels.click(a, R.id.prop_ftp_uri_qrbtn);
				shot(follow(shadowOf(a).getNextStartedActivityForResult().intent));   // be.solvifen.qr.CaptureActivity
			}
			a.onBackPressed();
			if (p[1] == 1) {
				dialog("leave");
				Panels.answer(DialogInterface.BUTTON_POSITIVE);
			}
		}
		for (int id : new int[] {R.id.prop_yamayobt, R.id.prop_koumoku_smtpset, R.id.prop_Souseki_koumoku_settei}) {
			shadowOf(a).clearNextStartedActivities();
			Panels.click(a, id);
			shot(follow(shadowOf(a).getNextStartedActivity()));
		}
		// 帳票印刷タイプ 6 (層積): 帳票印刷 opens panel 15
		((Spinner) a.findViewById(R.id.Spin_ChouhyouType)).setSelection(6);
		run(Duration.ofSeconds(1));
		Panels.click(a, R.id.setteiok);
		Panels.click(a, R.id.scv_menuKensyuu);
		Panels.click(a, R.id.kensyuuprinter);
		page(a, "panel15");

		// the time screens the launcher opens through ActStarter (the time server: a silent local port)
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			ActSubNtpReceive.m_NtpHost1 = ActSubNtpReceive.m_NtpHost2 = "127.0.0.1";
			SntpClient.m_NtpPort = silent.getLocalPort();
			for (String screen : new String[] {"ActSubNtpReceive", "ActSubGpsReceiver", "ActSubGpsInterReceiverNM"}) {
				ActStarter.m_ResultIntent = new Intent();
				ActStarter.ReSetkichOff();
				LinearLayoutMahoIku.SetMainWindow(null);
				Intent in = new Intent(a, ActStarter.class).putExtra("kido_style", "zallavan.kensyuu#be.solvifen.time." + screen).putExtra("kidoid", 1L);
				Activity starter = Robolectric.buildActivity(ActStarter.class, in).setup().get();
				run(Duration.ofMillis(100));
				Activity sub = follow(shadowOf(starter).getNextStartedActivityForResult().intent);
				run(Duration.ofMillis(100));
				shot(sub);
				dialog(screen);
				shadowOf(starter).receiveResult(sub.getIntent(), Activity.RESULT_CANCELED, null);   // the screen closed
			}
		}
	}

	static Dialog lastShown = null;

	static void shot(Activity a) {
		shot(a, a.getClass().getSimpleName());
	}

	static void shot(Activity a, String name) {
		TestHost.screen(a, String.format("main%02d_%s", ++shot, name));
	}

	/** A menu page or panel of the main activity, laid out. */
	static void page(ActKensyuuSystemActivity a, String name) {
		run(Duration.ofMillis(500));
		Panels.layout(a);
		shot(a, name);
	}

	/** The dialog on top, if a new one shows. */
	static void dialog(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != lastShown && d.isShowing()) {
			lastShown = d;
			run(Duration.ofMillis(100));
			TestHost.screen(d, String.format("main%02d_dialog_%s", ++shot, name));
		}
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	static Activity follow(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
