/*
 * Exercises the SMTP settings screen reached from the settings page. open() taps through the main
 * activity, takes the intent it recorded and builds the screen from it. tap() resets the tap
 * debounce, clicks and runs the main looper. One test saves six typed fields, finds them in the
 * file at ConfigStore.basePath and sees them again in a newly opened screen. The other loads
 * <sdcard>/mail.config, reports a missing mail.config2, and shows that the Gmail preset fills the
 * fields only for a gmail.com sender.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SMTP settings screen opened from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class SmtpSettingsTest {

	static void tap(Activity a, int id) {
		DebugLog.logger.reset(); // the app ignores a tap within 300 ms (real time) of the last one
		assertTrue(a.findViewById(id).performClick());
		// Running the main looper lets what the click posted (dialogs, toasts, started activities,
		// saves) happen before the test inspects anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The menu bar's 設定, then the settings page's SMTP button; returns the screen it starts. */
	static AcPropMailSmtpsettingActivity open(ActKensyuuSystemActivity main) {
		tap(main, R.id.scv_menuSettei); // the menu bar's 設定
		tap(main, R.id.prop_koumoku_smtpset);
		// Robolectric only records the start, so the screen is built from the captured intent.
		// setup() takes it through create, start and resume.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AcPropMailSmtpsettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AcPropMailSmtpsettingActivity.class, next).setup().get();
	}

	@Test
	public void enteredSettingsAreSavedAndShownAgain() {
		ActKensyuuSystemActivity main = TestHost.startMain();
		AcPropMailSmtpsettingActivity s = open(main);
		type(s, R.id.prop_mailsmtp_sousinsaki, "office@example.com");
		type(s, R.id.prop_mailsmtp_sousinmotoaddres, "kensa@example.com");
		type(s, R.id.prop_mailsmtp_account, "kensa");
		type(s, R.id.prop_mailsmtp_password, "pw1");
		type(s, R.id.prop_mailsmtp_smtpserver, "127.0.0.1");
		type(s, R.id.prop_mailsmtp_port, "2525");
		// OK must both save and finish with RESULT_OK.
		tap(s, R.id.idok);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		// saved in the settings file
		ConfigStore saved = ConfigStore.load(ConfigStore.basePath, null);
		assertEquals("office@example.com", saved.getStringOrEmpty("p送信先MAIL"));
		assertEquals("127.0.0.1", saved.getStringOrEmpty("pSMTP_SERVER"));
		assertEquals("2525", saved.getStringOrEmpty("pSMTP_PORT"));
		assertEquals("kensa@example.com", saved.getStringOrEmpty("pSMTP_FROMMAIL"));
		assertEquals("kensa", saved.getStringOrEmpty("pSMTP_ACCOUNT"));
		assertEquals("pw1", saved.getStringOrEmpty("pSMTP_PASSWORD"));

		// shown again the next time
		AcPropMailSmtpsettingActivity again = open(main);
		assertEquals("127.0.0.1", text(again, R.id.prop_mailsmtp_smtpserver));
		assertEquals("2525", text(again, R.id.prop_mailsmtp_port));
		assertEquals("pw1", text(again, R.id.prop_mailsmtp_password));
	}

	@Test
	public void mailConfigFilesAndGmailPreset() throws Exception {
		ActKensyuuSystemActivity main = TestHost.startMain();
		// <sdcard>/mail.config: lines before "#" are skipped, then to, from, account, password, pop3 server/port, smtp server/port
		File cfg = new File(CommonUtil.getSdcardPath() + "mail.config");
		// The lines are joined with CRLF and encoded as Shift_JIS (SJIS). The memo line before "#"
		// must be skipped, so the first field read is the recipient.
		Files.write(cfg.toPath(), String.join("\r\n", "メモ", "#", "office@example.com", "kensa@example.com", "kensa",
				"pw1", "pop.example.com", "110", "127.0.0.1", "2525").getBytes("SJIS"));
		// Deleting mail.config2 makes the second load button take its missing-file path.
		new File(CommonUtil.getSdcardPath() + "mail.config2").delete();
		AcPropMailSmtpsettingActivity s = open(main);
		tap(s, R.id.prop_mailsmtp_ConfigLoad);
		assertEquals("office@example.com", text(s, R.id.prop_mailsmtp_sousinsaki));
		assertEquals("kensa@example.com", text(s, R.id.prop_mailsmtp_sousinmotoaddres));
		assertEquals("kensa", text(s, R.id.prop_mailsmtp_account));
		assertEquals("pw1", text(s, R.id.prop_mailsmtp_password));
		assertEquals("pop.example.com", text(s, R.id.prop_mailsmtp_pop3server));
		assertEquals("110", text(s, R.id.prop_mailpop3port));
		assertEquals("127.0.0.1", text(s, R.id.prop_mailsmtp_smtpserver));
		assertEquals("2525", text(s, R.id.prop_mailsmtp_port));

		// a missing file is reported and changes nothing
		tap(s, R.id.prop_mailsmtp_ConfigLoad2);
		assertEquals(CommonUtil.getSdcardPath() + "mail.config2がありません",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The failed load keeps the server field from mail.config.
		assertEquals("127.0.0.1", text(s, R.id.prop_mailsmtp_smtpserver));

		// the Gmail preset only for a gmail.com sender
		tap(s, R.id.prop_mailsmtp_gm);
		// With a sender outside gmail.com, the preset only shows this hint and leaves the server
		// unchanged.
		assertEquals("xxx@gmail.com で使用します", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1", text(s, R.id.prop_mailsmtp_smtpserver));
		type(s, R.id.prop_mailsmtp_sousinmotoaddres, "kensa@gmail.com");
		// After the sender changes to a gmail.com address, the preset sets the server and port 465
		// and copies the sender into the account field.
		tap(s, R.id.prop_mailsmtp_gm);
		assertEquals("smtp.gmail.com", text(s, R.id.prop_mailsmtp_smtpserver));
		assertEquals("kensa@gmail.com", text(s, R.id.prop_mailsmtp_account));
		assertEquals("465", text(s, R.id.prop_mailsmtp_port));
	}
}
