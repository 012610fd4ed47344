package zallavan.kensyuu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import be.solvifen.mailsousin.MainActivity;
import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The header page's ml_sousin2 mails the project's files through the built-in mail screen. */
@RunWith(RobolectricTestRunner.class)
public class MailSendTest {
	GreenMail smtp;
	int port;

	@Before
	public void server() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		smtp.setUser("kensa@example.com", "kensa", "pw1");
	}

	@After
	public void stop() {
		smtp.stop();
	}

	/** Runs the main looper until cond holds (the mail screen sends on a worker thread). */
	static void until(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** A user's tap, a moment after the last one. */
	static void tap(android.view.View v) {
		DebugLog.logger.reset(); // the app ignores a tap within 300 ms (real time) of the last one
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setSmtp(String server, String port, String account, String password) {
		ConfigStore cs = AppKensyuuApplication.configStore2;
		cs.setString("p送信先MAIL", "office@example.com");
		cs.setString("pSMTP_SERVER", server);
		cs.setString("pSMTP_PORT", port);
		cs.setString("pSMTP_FROMMAIL", "kensa@example.com");
		cs.setString("pSMTP_ACCOUNT", account);
		cs.setString("pSMTP_PASSWORD", password);
		cs.setString("SOUSIN_FTP_ON", "0");
	}

	/** The start page's 新規作成, a site name, 次へ: a new project named after the site. */
	static void newProject(ActKensyuuSystemActivity main, String site) {
		shadowOf(main).clearNextStartedActivities(); // the splash screen
		tap(main.findViewById(R.id.startbtn0));
		((EditText) main.findViewById(R.id.newfile_makename_genbaedtedt)).setText(site);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200)); // the name follows the site name
		tap(main.findViewById(R.id.newfilenext));
		assertFalse(main.isTitleEmpty());
	}

	/** A new project with a site name, then the header page's ml_sousin2, confirmed; returns the intent to the mail screen. */
	static Intent tapSend(ActKensyuuSystemActivity main) {
		newProject(main, "現場A");
		tap(main.findInitialView().findViewById(R.id.ml_sousin2));
		// no records yet: "続行する"
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
		return next.intent;
	}

	/** The mail screen: layout, its question (はい), the send, its result dialog (OK); returns the controller. */
	static ActivityController<MainActivity> runMailScreen(Intent intent) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("メール送信", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "メール送信確認".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return c;
	}

	/** Attachment names of a received message. */
	static List<String> attachments(MimeMessage m) throws Exception {
		List<String> names = new ArrayList<>();
		Multipart mp = (Multipart) m.getContent();
		for (int i = 0; i < mp.getCount(); i++) {
			BodyPart p = mp.getBodyPart(i);
			if (p.getFileName() != null) names.add(MimeUtility.decodeText(p.getFileName()));
		}
		return names;
	}

	/** Closes the mail screen's result dialog and hands its result back to the caller. */
	static int finishMailScreen(ActKensyuuSystemActivity main, Intent intent, ActivityController<MainActivity> c) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		ShadowActivity mail = shadowOf(c.get());
		shadowOf(main).receiveResult(intent, mail.getResultCode(), mail.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return mail.getResultCode();
	}

	@Test
	public void headerPageMailsTheProjectFiles() throws Exception {
		ActKensyuuSystemActivity main = TestHost.startMain();
		setSmtp("127.0.0.1", String.valueOf(port), "kensa", "pw1");
		AppKensyuuApplication.configStore2.setString("FTPURI", "127.0.0.1"); // no FTP server there
		Intent intent = tapSend(main);
		ActivityController<MainActivity> c = runMailScreen(intent);
		assertEquals("メール送信を終了しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("office@example.com", got[0].getAllRecipients()[0].toString());
		assertEquals("検収データ " + main.title, got[0].getSubject());
		assertEquals(List.of(main.title + ".ksv"), attachments(got[0]));

		// back on the header page: the send date is stamped, and the built-in mail screen's files also go to FTP
		assertEquals(android.app.Activity.RESULT_OK, finishMailScreen(main, intent, c));
		String sentDate = ((TextView) main.findViewById(R.id.zoksettei_mlsousinflag)).getText().toString();
		assertEquals(main.dataStore.mlSendDate, sentDate);
		assertTrue(sentDate.matches("\\d{4}/\\d{2}/\\d{2}"));
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("FTP送信:"));
	}

	@Test
	public void photoListMailsTheCheckedPhotos() throws Exception {
		ActKensyuuSystemActivity main = TestHost.startMain();
		setSmtp("127.0.0.1", String.valueOf(port), "kensa", "pw1");
		newProject(main, "現場B");
		// a photo taken for this project
		File photo = new File(CommonUtil.getSdcardPath() + "BearuqPhots/" + main.title + "_1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
		main.applyFileChanges(new ArrayList<>(List.of(photo.getName())), 0);

		// 写真 (no position yet: キャンセル) opens the photo list; mail mode, tap the photo, 送信実施
		tap(main.findInitialView().findViewById(R.id.zoksettei_photsatuei));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageGridFileSelectView grid = (ImageGridFileSelectView) main.gameView.getChildAt(main.gameView.getChildCount() - 1);
		tap(grid.findViewById(R.id.imagegrid_mlsousin));
		GridView gv = grid.findViewById(R.id.imagegridView);
		gv.performItemClick(null, 0, 0);
		tap(grid.findViewById(R.id.imagegrid_ridexec));
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
		ActivityController<MainActivity> c = runMailScreen(next.intent);

		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals(List.of(photo.getName()), attachments(got[0]));
		assertEquals(android.app.Activity.RESULT_OK, finishMailScreen(main, next.intent, c));
		assertEquals(1, main.dataStore.findRecord(photo.getName()).count); // marked as sent
	}

	@Test
	public void refusedLoginEndsInTheErrorDialogs() throws Exception {
		ActKensyuuSystemActivity main = TestHost.startMain();
		setSmtp("127.0.0.1", String.valueOf(port), "kensa", "wrong");
		Intent intent = tapSend(main);
		ActivityController<MainActivity> c = runMailScreen(intent);
		// the mail screen shows the server's refusal, the caller its own failure message
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(msg, msg.startsWith("javax.mail.AuthenticationFailedException") && msg.endsWith("_3_10"));
		assertEquals(android.app.Activity.RESULT_CANCELED, finishMailScreen(main, intent, c));
		assertEquals("送信に失敗しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, smtp.getReceivedMessages().length);
		assertEquals("", main.dataStore.mlSendDate);
	}
}
