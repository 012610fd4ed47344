/*
 * Sends one mail built only from the launching Intent's extras. onCreate prepares the app's data
 * folder and settings, then copies the SMTP settings, addresses, subject, body and attachment
 * paths into the JInitStruct owned by a GMailCtrl. It also registers a cancelled result, and shows
 * Br_Base_MainView on an AxViewKanri2 stack. KakuninMessage either sends at once or asks first,
 * and a refusal finishes the Activity. Back presses go to the top screen's OnCancel, so leaving
 * passes through the view stack before reaching the Activity.
 */
package be.solvifen.mailsousin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import be.solvifen.mailsousin.broadsupport2.AxViewKanri2;
import be.solvifen.mailsousin.dialog.Dismiss2;
import be.solvifen.mailsousin.dialog.JAlertDialog2;

/**
 * メール送信画面。起動インテントのSMTP設定・宛先・件名・本文・添付ファイルでメールを送る。
 * 画面(Br_Base_MainView)のレイアウト後に送信確認を出し、はいでGMailCtrlが送信、いいえで終了する。
 * 送信に成功すると RESULT_OK（extra success="success"）、それ以外は RESULT_CANCELED で戻る。
 */
public class MainActivity extends Activity {

	// 起動インテントのextra名（すべてString、EXTRA_FILESだけString[]）
	public static final String EXTRA_SMTP_HOST = "mail.smtp.host";        // SMTPサーバ
	public static final String EXTRA_SMTP_PORT = "mail.smtp.port";        // SMTPポート（"465"はSSL）
	public static final String EXTRA_ACCOUNT = "mail.smtp.account";       // SMTP認証アカウント
	public static final String EXTRA_PASSWORD = "mail.smtp.password";     // SMTP認証パスワード
	public static final String EXTRA_FROM = "mail.from";                  // 送信者アドレス
	public static final String EXTRA_TO = "mail.to";                      // 宛先（カンマ区切り可）
	public static final String EXTRA_CC = "mail.cc";                      // CC（カンマ区切り可）
	public static final String EXTRA_BCC = "mail.bcc";                    // BCC（カンマ区切り可）
	public static final String EXTRA_SUBJECT = "mail.subject";            // 件名
	public static final String EXTRA_BODY = "mail.body";                  // 本文
	public static final String EXTRA_FILES = "mail.files";                // 添付ファイルのパス（String[]）

	// 送信中
	boolean m_mail_sousin_exeing = false;
	Handler m_handler = null;

	// 画面切替管理
	AxViewKanri2 m_broadTest = null;

	GMailCtrl m_GMailCtrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_handler = new Handler();

		// アプリ初期化（データフォルダと設定ファイル）
		AppInitialData.m_appContext = getApplicationContext();
		AppInitialData.DATAFOLDER = AppMailSousinApplication.APP_DATAFOLDER;
		AppInitialData.SD_CONFIGFILEName = AppMailSousinApplication.APPSD_CONFIGFILEName;
		AppInitialData.SetOnCheckCreateFolderListener2(AppMailSousinApplication.m_DataInitialEvent);
		StringBuilder pRetEM = new StringBuilder();
		// Both calls share pRetEM for error text, and its content is not checked here, so an
		// initialisation error does not stop the screen from opening.
		AppInitialData.CheckCreateFolder(pRetEM);
		AppInitialData.Datainitial(pRetEM);

		JTerminalEnviron.isHardInitInfo(this);

		// 送信内容
		Intent intent = getIntent();
		m_GMailCtrl = new GMailCtrl(this);
		GMailCtrl.JInitStruct init = m_GMailCtrl.m_initdata;
		init.SetHost(intent.getStringExtra(EXTRA_SMTP_HOST));
		init.SetPort(intent.getStringExtra(EXTRA_SMTP_PORT));
		init.m_mlID = intent.getStringExtra(EXTRA_ACCOUNT);
		init.m_mlPass = intent.getStringExtra(EXTRA_PASSWORD);
		init.m_mlSousinsyaG = intent.getStringExtra(EXTRA_FROM);
		init.SetToAtesaki(intent.getStringExtra(EXTRA_TO));
		init.SetCCAtesaki(intent.getStringExtra(EXTRA_CC));
		init.SetBCCAtesaki(intent.getStringExtra(EXTRA_BCC));
		init.m_mlSubject = intent.getStringExtra(EXTRA_SUBJECT);
		init.m_mlBodytext = intent.getStringExtra(EXTRA_BODY);
		String[] files = intent.getStringArrayExtra(EXTRA_FILES);
		// Attachment paths are joined with commas into one string, e.g. {"/a.jpg", "/b.pdf"}
		// becomes "/a.jpg,/b.pdf". A missing extra gives "", and KakuninMessage then shows no
		// attachment line.
		init.m_mlTempFile = (files == null) ? "" : String.join(",", files);

		// 結果のインテント（GMailCtrlがextrasにsuccessを足す）
		init.m_ResultIntent = new Intent();
		init.m_ResultIntent.putExtras(new Bundle());
		// Registering the Intent now means any exit before a successful send reports
		// RESULT_CANCELED. GMailCtrl later fills this same Intent object.
		setResult(Activity.RESULT_CANCELED, init.m_ResultIntent);

		// 画面
		m_broadTest = new AxViewKanri2(this);
		setContentView(m_broadTest);
		// The stack owns the screens; popping the last one finishes this Activity.
		m_broadTest.push(new Br_Base_MainView(this));
	}

	// 送信確認　bAsk=trueで確認ダイアログを出す（はい:送信 いいえ:終了）、falseでそのまま送信
	public void KakuninMessage(boolean bAsk) {
		// With bAsk false the send starts immediately and no dialog appears.
		if (bAsk == false) {
			m_GMailCtrl.MailSousinEngine();
			return;
		}
		GMailCtrl.JInitStruct init = m_GMailCtrl.m_initdata;
		String msg = "メールを送信しますか？\r\n宛先：" + init.GetToAtesaki();
		if (init.m_mlTempFile != null && init.m_mlTempFile.length() > 0) {
			// The count comes from splitting the comma-joined path string, so "/a.jpg,/b.pdf"
			// shows 2 files.
			msg += "\r\n添付ファイル：" + init.m_mlTempFile.split("\\,").length + "件";
		}
		JAlertDialog2.showMessageType2Dismiss(this, "メール送信", msg, "はい", "いいえ", new Dismiss2() {
			@Override
			public void DissmasFunction(Bundle bundle, boolean force_cancel) {
				// A yes answer arrives as result=true in the bundle. A null bundle or result false
				// finishes the Activity, which keeps the preset cancelled result.
				if (bundle != null && bundle.getBoolean("result")) {
					m_GMailCtrl.MailSousinEngine();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While a screen is on the stack, its OnCancel handles back; by default it pops the screen
		// and finishes the Activity when the stack empties. Only an empty stack reaches the
		// system's own back handling.
		if (m_broadTest.GetCurrentView() != null) {
			m_broadTest.GetCurrentView().OnCancel();
		} else {
			super.onBackPressed();
		}
	}
}
