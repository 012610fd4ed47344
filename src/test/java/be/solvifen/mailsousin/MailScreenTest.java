/*
 * Drives MainActivity under Robolectric against a real GreenMail SMTP server, started fresh on a
 * free loopback port before each test and stopped after it. Each test builds its launch intent
 * with mail(), then answer() opens the screen, clicks one button of its first question dialog and,
 * after a yes, polls until the result dialog appears. Outcomes are read from three places: the
 * latest dialog's message through shown(), the activity's result code and intent, and the messages
 * GreenMail received. serverTextsBecomeTheUsersMessages skips the question and feeds raw error
 * strings straight to the screen's mail controller.
 */
package be.solvifen.mailsousin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import zallavan.kensyuu.TestHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The mail screen's branches: its question, the sender's error texts, recipients lists. */
@RunWith(RobolectricTestRunner.class)
public class MailScreenTest {
	/**
	 * Replaced by a new server in server() before every test, so received-message counts never
	 * carry over between tests.
	 */
	GreenMail smtp;
	int port;

	@Before
	public void server() throws Exception {
		TestHost.device();
		// Port is chosen per test by freePort(), so the server and the intent built by mail()
		// always agree on it.
		port = freePort();
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// These credentials and sender match the account, password and from address that mail()
		// puts into every intent, so the SMTP login succeeds.
		smtp.setUser("kensa@example.com", "kensa", "pw1");
	}

	@After
	public void stop() {
		smtp.stop();
	}

	static int freePort() throws Exception {
		// Binding port 0 lets the system pick an unused port; try-with-resources closes the socket
		// so the number can be reused by GreenMail, or left empty on purpose by
		// errorsAreShownAndNothingIsSent.
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	Intent mail(int port, String to, String cc, String... files) {
		// The varargs files become a String[] extra, empty when no file is given; every test but
		// listsOfRecipientsAndCc passes an empty cc.
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.EXTRA_SMTP_HOST, "127.0.0.1")
				.putExtra(MainActivity.EXTRA_SMTP_PORT, String.valueOf(port))
				.putExtra(MainActivity.EXTRA_ACCOUNT, "kensa")
				.putExtra(MainActivity.EXTRA_PASSWORD, "pw1")
				.putExtra(MainActivity.EXTRA_FROM, "kensa@example.com")
				.putExtra(MainActivity.EXTRA_TO, to)
				.putExtra(MainActivity.EXTRA_CC, cc)
				.putExtra(MainActivity.EXTRA_SUBJECT, "件名")
				.putExtra(MainActivity.EXTRA_BODY, "本文")
				.putExtra(MainActivity.EXTRA_FILES, files);
	}

	/** Opens the screen, answers its question and, after a yes, waits for the result dialog; returns the activity. */
	static MainActivity answer(Intent intent, int button) throws Exception {
		// setup() runs the activity through create, start and resume; the idle that follows runs
		// posted tasks so the question dialog is showing before it is read.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (button == DialogInterface.BUTTON_POSITIVE) {
			// Sending finishes off the main thread, so each round moves the looper clock 100 ms
			// and also sleeps 50 ms of real time; 200 rounds give the send about ten seconds
			// before the assertion below fails. Success and error texts both arrive under this
			// title.
			for (int i = 0; i < 200 && !"メール送信確認".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(50);
			}
			assertEquals("メール送信確認", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		}
		return a;
	}

	static String shown() {
		// Always reads the newest dialog, so after several answer() calls in one test it sees only
		// the last result.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void noAtTheQuestionSendsNothing() throws Exception {
		MainActivity a = answer(mail(port, "office@example.com", ""), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		// A no finishes the screen with RESULT_CANCELED and nothing reaches the server.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void bodyWithoutFilesKeepsItsJapanese() throws Exception {
		answer(mail(port, "office@example.com", ""), DialogInterface.BUTTON_POSITIVE);
		assertEquals("メール送信を終了しました", shown());
		MimeMessage m = smtp.getReceivedMessages()[0];
		// A plain body without attachments is expected as ISO-2022-JP text whose content, once
		// trimmed, is the intent's body unchanged.
		assertTrue(m.getContentType(), m.getContentType().contains("charset=ISO-2022-JP"));
		assertEquals("本文", String.valueOf(m.getContent()).trim());
	}

	@Test
	public void listsOfRecipientsAndCc() throws Exception {
		// Three bytes of content give a non-empty attachment, unlike the missing file in
		// errorsAreShownAndNothingIsSent.
		File f = File.createTempFile("data", ".ksv");
		Files.write(f.toPath(), "1,2,3".getBytes());
		MainActivity a = answer(mail(port, "a@example.com,b@example.com", "c@example.com", f.getPath()), DialogInterface.BUTTON_POSITIVE);
		assertEquals("メール送信を終了しました", shown());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("success", shadowOf(a).getResultIntent().getStringExtra("success"));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("[a@example.com, b@example.com]", Arrays.toString(m.getRecipients(Message.RecipientType.TO)));
		assertEquals("[c@example.com]", Arrays.toString(m.getRecipients(Message.RecipientType.CC)));
		// Recipients a, b and c give 2 + 1 = 3 stored messages, while the header lists keep the
		// comma-separated order from the intent.
		assertEquals(3, smtp.getReceivedMessages().length); // one copy per recipient
		// the dialog's OK closes the screen
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handler so the finishing state can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void errorsAreShownAndNothingIsSent() throws Exception {
		// no server on the port
		MainActivity a = answer(mail(freePort(), "office@example.com", ""), DialogInterface.BUTTON_POSITIVE);
		// The connection failure text is shown with the exception class name at its start and the
		// same _3_10 ending as the strings passed in serverTextsBecomeTheUsersMessages.
		assertTrue(shown(), shown().startsWith("com.sun.mail.util.MailConnectException") && shown().endsWith("_3_10"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		// a missing attachment stops the send
		String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nai.jpg").getPath();
		answer(mail(port, "office@example.com", "", missing), DialogInterface.BUTTON_POSITIVE);
		// The message is the attachment path followed by a fixed text; a file of size zero is
		// reported the same way.
		assertEquals(missing + "が無いかファイルサイズが０です", shown());

		// no network
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Makes the active network a disconnected Wi-Fi network, which the screen checks before
		// contacting the server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		answer(mail(port, "office@example.com", ""), DialogInterface.BUTTON_POSITIVE);
		assertEquals("インターネットにつながっておりません", shown());
		// Counts across all three cases of this test, so none of them sent anything.
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void serverTextsBecomeTheUsersMessages() throws Exception {
		// Built without answering the question; the test calls the controller's result callback
		// directly instead of sending.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, mail(port, "office@example.com", "")).setup().get();
		GMailCtrl ctrl = a.m_GMailCtrl;
		// A 535 authentication failure maps to a fixed account-or-password message.
		ctrl.MailSousinEngineAfter("javax.mail.AuthenticationFailedException: 535-5.7.8 Username and Password not accepted._3_10");
		assertEquals("アカウントかパスワードが違います", shown());
		// A 534 failure maps to a different message that begins with account-setting advice.
		ctrl.MailSousinEngineAfter("javax.mail.AuthenticationFailedException: 534-5.7.14 <https://accounts.google.com/>_3_10");
		assertTrue(shown().startsWith("goolgeアカウント設定で、"));
		char[] longText = new char[300];
		Arrays.fill(longText, 'x');
		// An unmatched 300-character text is shown cut down to its first 256 characters.
		ctrl.MailSousinEngineAfter(new String(longText));
		assertEquals(256, shown().length());
		// After only error texts, the screen's result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
