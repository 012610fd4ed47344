/*
 * Tests the Application's start, the launcher's licence gate and the restart receiver. device()
 * prepares a device with the app's permissions, clears pendingCount and the launcher's static
 * instance, and installs a new LicenseManager. launch() builds ActSelecterActivity, takes the
 * ActHardInfoOutActivity intent it starts for a result, and builds that screen. back() finishes
 * the screen and hands its result to the launcher, which must finish without starting anything.
 * The licence tests write or delete <sdcard>/kensyuusecurity.sc5 and read the titles and messages
 * of the latest dialog.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import norririo.maruta.SousekiApplication;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.license.LicenseManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Application's start, the launcher's licence gate and the restart receiver. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The application from TestHost.device(); the tests reset or reload its static stores
	 * themselves.
	 */
	Application app;

	@Before
	public void device() {
		app = TestHost.device();
		shadowOf(app).grantPermissions(CommonUtil.getRequestedPermissions(app));
		AppKensyuuApplication.pendingCount = 0;
		// With the static instance cleared, each launch() behaves as a first start. Tests that
		// launch twice clear it again before the second launch.
		ActSelecterActivity.instance = null;
		// A new checker keeps licence data from one test out of the next.
		ActHardInfoOutActivity.securityChecker = new LicenseManager();
	}

	static void idle(Duration d) {
		// Advances the main looper's clock by d and runs whatever falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static File licenceFile() {
		return new File(CommonUtil.getSdcardPath() + "kensyuusecurity.sc5");
	}

	/** The launcher, and the licence screen it starts for a result. */
	static ActSelecterActivity launcher;

	static ActHardInfoOutActivity launch() {
		launcher = Robolectric.buildActivity(ActSelecterActivity.class).setup().get();
		idle(Duration.ZERO);
		Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(ActHardInfoOutActivity.class.getName(), intent.getComponent().getClassName());
		ActHardInfoOutActivity check = Robolectric.buildActivity(ActHardInfoOutActivity.class, intent).setup().get();
		// Three seconds let the licence screen's posted work show its dialog.
		idle(Duration.ofSeconds(3));
		return check;
	}

	/** The licence screen closes (back) and the launcher gets its result: no main activity. */
	static void back(ActHardInfoOutActivity check) {
		// Finishing without a result set gives RESULT_CANCELED. The result is then delivered to
		// the launcher by hand with the screen's own intent and result.
		check.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
		shadowOf(launcher).clearNextStartedActivities();
		shadowOf(launcher).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		idle(Duration.ofSeconds(1));
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		// Clicks the positive button and idles one second so its handler can show any next dialog
		// or toast.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ofSeconds(1));
	}

	@Test
	public void applicationStartSetsPathsLoadsSettingsAndBuildsMeasurementData() throws Exception {
		assertTrue(app instanceof AppKensyuuApplication);
		String docs = FilePaths.getStorageDocsDir();
		// The Application points ConfigStore.basePath at 検収config.pcs in the documents folder.
		assertEquals(docs + "検収config.pcs", ConfigStore.basePath);
		assertTrue(new File(docs).isDirectory());
		assertNotNull(((SousekiApplication) app).getCalcConfig());
		assertNotNull(((SousekiApplication) app).getDataStore());
		assertNotNull(((SousekiApplication) app).getConfigStore());

		// the battery receiver is registered for the whole process
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
		idle(Duration.ZERO);
		assertEquals(42, DeviceInfo.getBatteryLevel());

		// the next start reads the settings saved before, the old sdcard config migrated once, and gpsinfo
		new File(docs + "検収config.pcs").delete();
		ConfigStore old = new ConfigStore();
		old.setString("端末ＩＤ", "K");
		old.save(CommonUtil.getSdcardPath() + "kensyuuconfig.pcr", (Context) null);
		ConfigStore gps = new ConfigStore();
		gps.setString("GPS基準タイム", "2025,1,1,12,0,0");
		gps.save("gpsinfo", app);
		AppKensyuuApplication.configStore2 = new ConfigStore();
		AppKensyuuApplication.gpsConfigStore = new ConfigStore();
		app.onCreate();
		assertEquals("K", AppKensyuuApplication.configStore2.getStringOrEmpty("端末ＩＤ"));
		assertEquals("K", ConfigStore.load(docs + "検収config.pcs", (Context) null).getStringOrEmpty("端末ＩＤ"));
		assertEquals("2025,1,1,12,0,0", AppKensyuuApplication.gpsConfigStore.getStringOrEmpty("GPS基準タイム"));
	}

	@Test
	public void withoutLicenceTheCodeEntryDialogShowsAndTheMainActivityIsNeverReached() throws Exception {
		licenceFile().delete();
		ActHardInfoOutActivity check = launch();
		AlertDialog entry = dialog();
		assertEquals("起動セキュリティ　確認", String.valueOf(shadowOf(entry).getTitle()));

		// the hardware ID: shown and saved to <sdcard>/hardinfo.txt
		LinearLayout form = (LinearLayout) ((EditText) entry.findViewById(7400)).getParent();
		((Button) form.getChildAt(2)).performClick();
		idle(Duration.ofSeconds(1));
		// hardinfo.txt, read as UTF-8 and trimmed, must equal what a new LicenseManager builds,
		// and must be neither empty nor an error text.
		String code = new String(Files.readAllBytes(new File(CommonUtil.getSdcardPath() + "hardinfo.txt").toPath()), StandardCharsets.UTF_8).trim();
		assertEquals(new LicenseManager().buildHardwareCode(), code);
		assertFalse(code.isEmpty() || code.startsWith("error"));
		AlertDialog shown = dialog();
		assertEquals("ハードウェアID", String.valueOf(shadowOf(shown).getTitle()));
		assertTrue(shadowOf(shown).getMessage().toString().startsWith(code + "\n"));
		ok(shown);

		// a code of the wrong length is not saved
		((EditText) entry.findViewById(7400)).setText("0123");
		ok(entry);
		assertEquals("文字列長が正しくありません", shadowOf(dialog()).getMessage().toString());
		assertFalse(licenceFile().exists());
		back(check);
	}

	@Test
	public void aRecreatedLauncherStartsTheLicenceCheckAgain() {
		ActivityController<ActSelecterActivity> turned = Robolectric.buildActivity(ActSelecterActivity.class).setup();
		idle(Duration.ZERO);
		assertNotNull(shadowOf(turned.get()).getNextStartedActivityForResult());
		// After recreate, the new launcher instance starts the licence screen for a result again.
		turned.recreate();
		idle(Duration.ZERO);
		Intent intent = shadowOf(turned.get()).getNextStartedActivityForResult().intent;
		assertEquals(ActHardInfoOutActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void anEnteredCodeIsSavedAndABrokenOneIsRefusedAtTheNextStartAndCanBeDeleted() throws Exception {
		licenceFile().delete();
		ActHardInfoOutActivity check = launch();
		AlertDialog entry = dialog();
		((EditText) entry.findViewById(7400)).setText("000000000000000000000000");
		ok(entry);
		assertEquals("保存しました。アプリの再起動を行ってください", shadowOf(dialog()).getMessage().toString());
		assertTrue(licenceFile().exists());
		back(check);

		// the next start: refused, and the file can be deleted
		ActSelecterActivity.instance = null;
		check = launch();
		AlertDialog error = dialog();
		assertEquals("セキュリティエラー", String.valueOf(shadowOf(error).getTitle()));
		assertEquals("ヘッダ不良です。", shadowOf(error).getMessage().toString());
		// OK on the error leads to a delete confirmation. OK there removes the file and a toast
		// asks for a restart.
		ok(error);
		AlertDialog delete = dialog();
		assertEquals("消去確認", String.valueOf(shadowOf(delete).getTitle()));
		ok(delete);
		assertFalse(licenceFile().exists());
		assertEquals("アプリを再起動してください", ShadowToast.getTextOfLatestToast());
		back(check);
	}

	/**
	 * A licence line of the file's format for licence ID 1 with flag 0x40 and no expiry: no device's
	 * ID. The refusals below are variants of it with one field broken.
	 */
	static final String OTHER_DEVICE = "010100000047A13B4000A319";

	@Test
	public void theLicenceParserRefusesBrokenAndOtherDevicesLicences() throws Exception {
		DeviceInfo.initDeviceInfo(Robolectric.buildActivity(Activity.class).create().get());
		// DeviceInfo is initialised from a plain activity so that computeSeed has device data; the
		// mismatch case needs a seed other than 1.
		assertNotEquals(1, new LicenseManager().computeSeed());
		// Each case writes one CRLF-ended line and expects its message: the line unchanged, its
		// last two characters replaced, its first two replaced, and the line cut to 20 characters.
		String[][] cases = {
				{OTHER_DEVICE, "IDの相違です。起動できません(2)"},
				{OTHER_DEVICE.substring(0, 22) + "09", "IDｽﾃｰﾀｽが破壊されています。"},   // second check byte broken
				{"02" + OTHER_DEVICE.substring(2), "ヘッダ不良です。"},
				{OTHER_DEVICE.substring(0, 20), "error W-098"},
		};
		for (String[] c : cases) {
			Files.write(licenceFile().toPath(), (c[0] + "\r\n").getBytes(StandardCharsets.US_ASCII));
			ActSelecterActivity.instance = null;
			ActHardInfoOutActivity check = launch();
			AlertDialog error = dialog();
			assertEquals(c[0], "セキュリティエラー", String.valueOf(shadowOf(error).getTitle()));
			assertEquals(c[0], c[1], shadowOf(error).getMessage().toString());
			// A refused licence keeps the screen open with its error until back() closes it.
			assertFalse(check.isFinishing());
			back(check);
		}

		// nor does a version name let another device's licence through
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0-debug";
		// This time the line is written without CRLF. back() runs before the check, so the message
		// is read from the latest dialog after the screen has finished.
		Files.write(licenceFile().toPath(), OTHER_DEVICE.getBytes(StandardCharsets.US_ASCII));
		ActSelecterActivity.instance = null;
		back(launch());
		assertEquals("IDの相違です。起動できません(2)", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void aLicenceWithoutTheStartFlagDoesNotStartTheMainActivity() {
		// the state ActHardInfoOutActivity leaves after a licence with other flags only (set in memory)
		ActSelecterActivity sel = Robolectric.buildActivity(ActSelecterActivity.class).setup().get();
		idle(Duration.ZERO);
		Intent check = shadowOf(sel).getNextStartedActivityForResult().intent;
		LicenseManager checker = ActHardInfoOutActivity.securityChecker;
		// Licence data with flags 0x80 and 0x10 goes onto the same static checker the launcher
		// reads. After RESULT_OK the launcher shows this toast, starts nothing and leaves
		// pendingCount at 0.
		checker.data = checker.new LicenseData();
		checker.data.flags = 0x80 | 0x10;
		shadowOf(sel).clearNextStartedActivities();
		shadowOf(sel).receiveResult(check, Activity.RESULT_OK, new Intent());
		idle(Duration.ofSeconds(1));
		assertEquals("当アプリには「原木(一般用)」ラインナップセキュファイルが必要です", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sel).getNextStartedActivity());
		assertEquals(0, AppKensyuuApplication.pendingCount);
	}

	@Test
	public void theRestartReceiverStartsTheNamedExportedActivityOnly() {
		// Each entry is a package and class name sent as the appname extra. Only the launcher must
		// be started, and with FLAG_ACTIVITY_NEW_TASK, which a start from outside an activity
		// needs.
		String[][] names = {
				{"zallavan.kensyuu", ActSelecterActivity.class.getName()},
				{"zallavan.kensyuu", ActKensyuuSystemActivity.class.getName()},   // not exported: not behind the launcher's back
		};
		for (String[] name : names) {
			shadowOf(app).clearNextStartedActivities();
			// The broadcast is addressed to the receiver by class name within this app.
			app.sendBroadcast(new Intent().setClassName(app, BroadcastMySelfReRunReceiver.class.getName()).putExtra("appname", name));
			idle(Duration.ZERO);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (name[1].equals(ActSelecterActivity.class.getName())) {
				assertEquals(name[1], started.getComponent().getClassName());
				assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			} else {
				assertNull(started);
			}
		}
	}
}
