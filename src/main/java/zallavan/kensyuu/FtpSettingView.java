/*
 * Edits the FTP settings kept in AppKensyuuApplication.configStore2: server URI, server folder,
 * data storage folder, account, password, passive mode, FTPS, CSV download and character code.
 * After the first layout pass scales the view, loadSettings copies the stored values into the
 * fields, and the QR button can instead fill them from one comma-separated scan. OK writes every
 * field back, saves the store to ConfigStore.basePath, shows a notice when isFtpConfigured then
 * passes, and finishes the host activity. isFtpConfigured is static, so it checks the same four
 * required keys without needing an instance of this view.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import be.solvifen.qr.CaptureActivity;

import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.gps2.DialogHelper;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.CommonUtil;

public class FtpSettingView extends LinearLayout implements View.OnClickListener {

	ActKensyuuSystemActivity act = null;

	/**
	 * True until the first onLayout posts the scaling and loading tasks; loadSettings only runs
	 * from there.
	 */
	boolean _firstLayoutPending = true;

	public FtpSettingView(Context context) {
		super(context);
		act = (ActKensyuuSystemActivity) context;

		// Inflates br_ftp_settei_view into this view; any throwable here is swallowed, so a failed
		// inflate leaves the buttons without listeners instead of failing construction.
		try {
			LayoutInflater inflater = act.getLayoutInflater();
			View v = View.inflate(context, R.layout.br_ftp_settei_view, this);
			
			// Both buttons share this view as listener and are told apart by id in onClick.
			v.findViewById(R.id.prop_ftp_uri_qrbtn).setOnClickListener(this);
			v.findViewById(R.id.idok).setOnClickListener(this);
			
		} catch (Throwable th) {
		}
	}

	/// <summary>
	/// FTP設定が完了しているかをチェックする。
	/// </summary>
	public static boolean isFtpConfigured()
	{
		// Returns true only when URI, server folder, account and password are all non-empty;
		// passive mode, FTPS, character code and the storage folder are not checked.
		String stURI = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPURI");
		String stNAS = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPSERVERFOLDER");
		String stAccount = AppKensyuuApplication.configStore2.getStringOrEmpty("ACCOUNT");
		String stPass = AppKensyuuApplication.configStore2.getStringOrEmpty("PASSWORD");

		if (stURI.compareTo("") == 0)
		{
			return false;
		}

		if (stNAS.compareTo("") == 0)
		{
			return false;
		}

		if (stAccount.compareTo("") == 0)
		{
			return false;
		}

		if (stPass.compareTo("") == 0)
		{
			return false;
		}
		return true;
	}

    /// <summary>
    /// 保存済みのFTP設定値を画面に表示する。
    /// </summary>
    protected void loadSettings() {

		AppKensyuuApplication app = (AppKensyuuApplication) act.getApplication();

		String stURI = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPURI");
		String stNAS = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPSERVERFOLDER");
		String stAccount = AppKensyuuApplication.configStore2.getStringOrEmpty("ACCOUNT");
		String stPass = AppKensyuuApplication.configStore2.getStringOrEmpty("PASSWORD");
		boolean pasvmode = AppKensyuuApplication.configStore2.getBool("PASVMODE");
		boolean ftpsmode = AppKensyuuApplication.configStore2.getBool("FTPSMODE");
		boolean csv_download = AppKensyuuApplication.configStore2.getBool("CSVFORM_DOWNLD");
		// MOJI_CODE 0 selects Shift_JIS, 1 selects EUC, and any other value selects UTF-8,
		// matching the "0", "1" and "2" that onClick writes.
		int int_moji_code = AppKensyuuApplication.configStore2.getInt("MOJI_CODE");

		((EditText)findViewById(R.id.prop_ftp_uri)).setText(stURI);
		((EditText)findViewById(R.id.prop_ftp_initmasterfold)).setText(stNAS);
		((EditText)findViewById(R.id.prop_ftp_account)).setText(stAccount);
		((EditText)findViewById(R.id.prop_ftp_password)).setText(stPass);

		// For each on/off pair, one button is checked based on the stored flag, so false or a
		// missing key shows the off button.
		RadioButton button = (RadioButton)findViewById(pasvmode ? R.id.prop_ftp_uri_pasvon : R.id.prop_ftp_uri_pasvoff);
		button.setChecked(true);

		button = (RadioButton)findViewById(ftpsmode ? R.id.prop_ftp_ftps_on : R.id.prop_ftp_ftps_off);
		button.setChecked(true);

		button = (RadioButton)findViewById(csv_download ? R.id.prop_csvfm_on : R.id.prop_csvfm_off);
		button.setChecked(true);

		button = (RadioButton)findViewById((int_moji_code == 0) ? R.id.prop_ftp_moji_sjis : ((int_moji_code == 1) ?  R.id.prop_ftp_moji_euc : R.id.prop_ftp_moji_utf8));
		button.setChecked(true);

		String hkankei = AppKensyuuApplication.configStore2.getStringOrEmpty("個別データ保管");
		((EditText)findViewById(R.id.prop_ftp_datahokan)).setText(hkankei);

	}

	/// <summary>
	/// QRコードを読み取り、カンマ区切りの各値を設定欄に反映する。
	/// </summary>
	void openQrReader()
	{
		Intent intent = new Intent(act, CaptureActivity.class);
		// The request code comes from act.registerCallback, which routes this scan's result back
		// to the listener below.
		int requestCode = act.registerCallback(new ActivityResultListener() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data, Object sender) {
				// Results without an Intent, or with a result code other than -1
				// (Activity.RESULT_OK), leave every field unchanged.
				if (data!=null)
				{
					if (resultCode ==-1)
					{
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String xx = bundle.getString("qrcode.decodestring");

							// Fields are positional: URI, server folder, storage folder, account,
							// password, passive, FTPS, character code, CSV download. Only fields
							// that are present get applied, and String.split drops trailing empty
							// fields, so "host,dir,,," gives two values and leaves the storage
							// folder, account and the rest untouched. An empty field in the
							// middle, as in "host,,x", clears that box.
							String[] aa = xx.split("\\,");

							if (aa.length >= 1)
							{
								((EditText)findViewById(R.id.prop_ftp_uri)).setText(aa[0]);
							}

							if (aa.length >= 2)
							{
								((EditText)findViewById(R.id.prop_ftp_initmasterfold)).setText(aa[1]);
							}

							if (aa.length >= 3)
							{
								((EditText)findViewById(R.id.prop_ftp_datahokan)).setText(aa[2]);
							}

							if (aa.length >= 4)
							{
								((EditText)findViewById(R.id.prop_ftp_account)).setText(aa[3]);
							}

							if (aa.length >= 5)
							{
								((EditText)findViewById(R.id.prop_ftp_password)).setText(aa[4]);
							}

							if (aa.length >= 6)
							{
								// Only "on", in any letter case, selects passive mode; any other
								// text, including an empty field, selects off.
								if (aa[5].compareToIgnoreCase("on") == 0)
								{
									RadioButton rd = (RadioButton)findViewById(R.id.prop_ftp_uri_pasvon);
									rd.setChecked(true);

									rd = (RadioButton)findViewById(R.id.prop_ftp_uri_pasvoff);
									rd.setChecked(false);
								}
								else
								{
									RadioButton rd = (RadioButton)findViewById(R.id.prop_ftp_uri_pasvon);
									rd.setChecked(false);

									rd = (RadioButton)findViewById(R.id.prop_ftp_uri_pasvoff);
									rd.setChecked(true);
								}
							}

							if (aa.length >= 7)
							{
								if (aa[6].compareToIgnoreCase("on") == 0)
								{
									RadioButton rd = (RadioButton)findViewById(R.id.prop_ftp_ftps_on);
									rd.setChecked(true);

									rd = (RadioButton)findViewById(R.id.prop_ftp_ftps_off);
									rd.setChecked(false);
								}
								else
								{
									RadioButton rd = (RadioButton)findViewById(R.id.prop_ftp_ftps_on);
									rd.setChecked(false);

									rd = (RadioButton)findViewById(R.id.prop_ftp_ftps_off);
									rd.setChecked(true);
								}
							}

							if (aa.length >= 8)
							{
								// "EUC-JP", "eucjp" and "euc" all reduce to "euc". For example,
								// "EUC-JP" becomes "euc-jp", then "eucjp", then "euc". "utf8" and
								// "utf-8" check UTF-8. Any other value checks Shift_JIS and unchecks EUC.
								String typ = aa[7].toLowerCase().replace("euc-jp","eucjp").replace("eucjp","euc");
								// The UTF-8 branch unchecks both other buttons, while the EUC and
								// Shift_JIS branches set only the Shift_JIS and EUC buttons.
								if (typ.replace("-","").compareTo("utf8") == 0)
								{
									RadioButton rd = (RadioButton)findViewById(R.id.prop_ftp_moji_sjis);
									rd.setChecked(false);

									rd = (RadioButton)findViewById(R.id.prop_ftp_moji_euc);
									rd.setChecked(false);

									rd = (RadioButton)findViewById(R.id.prop_ftp_moji_utf8);
									rd.setChecked(true);
								}
								else if (typ.compareTo("euc") == 0)
								{
									RadioButton rd = (RadioButton)findViewById(R.id.prop_ftp_moji_sjis);
									rd.setChecked(false);

									rd = (RadioButton)findViewById(R.id.prop_ftp_moji_euc);
									rd.setChecked(true);
								}
								else
								{
									RadioButton rd = (RadioButton)findViewById(R.id.prop_ftp_moji_sjis);
									rd.setChecked(true);

									rd = (RadioButton)findViewById(R.id.prop_ftp_moji_euc);
									rd.setChecked(false);
								}
							}

							if (aa.length >= 9)
							{
								// Same rule as passive mode: only "on" turns CSV download on.
								if (aa[8].compareToIgnoreCase("on") == 0)
								{
									RadioButton rd = (RadioButton) findViewById(R.id.prop_csvfm_on);
									rd.setChecked(true);

									rd = (RadioButton) findViewById(R.id.prop_csvfm_off);
									rd.setChecked(false);
								}
								else
								{
									RadioButton rd = (RadioButton) findViewById(R.id.prop_csvfm_on);
									rd.setChecked(false);

									rd = (RadioButton) findViewById(R.id.prop_csvfm_off);
									rd.setChecked(true);
								}
							}
						}
					}
				}
			}
		});

		try {
			act.startActivityForResult(intent, requestCode);
		} catch (Throwable ex) {
			// If starting the scanner throws, a short toast reports it instead of letting the
			// exception escape.
			Toast.makeText(act, "QRKLooker" + "アプリがありません。", Toast.LENGTH_SHORT).show();
		}
	}

	/// <summary>
	/// ボタンクリック時のイベントハンドラ
	/// </summary>
	public void onClick(View view)
	{
		// Clicks that DebugLog.logger.shouldAccept() rejects are dropped before any handling.
		if (!DebugLog.logger.shouldAccept())
			return;

		switch (view.getId()) {
			case R.id.prop_ftp_uri_qrbtn:
			{
				openQrReader();
			}
			break;
			// OK reads every field, stores it in configStore2, saves, and leaves the screen.
			case R.id.idok:
			{
				AppKensyuuApplication app = (AppKensyuuApplication) act.getApplication();

				//---------------------------------------------------------------------------------
				// 入力された値を取得して保存する。
				//---------------------------------------------------------------------------------
				String stURI = ((EditText)findViewById(R.id.prop_ftp_uri)).getText().toString();
				String stNAS = ((EditText)findViewById(R.id.prop_ftp_initmasterfold)).getText().toString();
				String stAccount = ((EditText)findViewById(R.id.prop_ftp_account)).getText().toString();
				String stPass = ((EditText)findViewById(R.id.prop_ftp_password)).getText().toString();
				String stHokan = ((EditText)findViewById(R.id.prop_ftp_datahokan)).getText().toString();

				// Text fields are stored as typed, and only the storage folder is trimmed, so a
				// URI made of spaces still counts as set for isFtpConfigured.
				AppKensyuuApplication.configStore2.setString("FTPURI"			, stURI);
				AppKensyuuApplication.configStore2.setString("FTPSERVERFOLDER"	, stNAS);
				AppKensyuuApplication.configStore2.setString("ACCOUNT"			, stAccount);
				AppKensyuuApplication.configStore2.setString("PASSWORD"			, stPass);

				stHokan = stHokan.trim();
				AppKensyuuApplication.configStore2.setString("個別データ保管", stHokan);

				// Each flag comes from its on button alone, so if neither button of a pair is
				// checked, false is stored.
				if (((RadioButton)findViewById(R.id.prop_ftp_uri_pasvon)).isChecked())
				{
					AppKensyuuApplication.configStore2.putBool("PASVMODE", true);
				}
				else
				{
					AppKensyuuApplication.configStore2.putBool("PASVMODE", false);
				}

				if (((RadioButton)findViewById(R.id.prop_ftp_ftps_on)).isChecked())
				{
					AppKensyuuApplication.configStore2.putBool("FTPSMODE", true);
				}
				else
				{
					AppKensyuuApplication.configStore2.putBool("FTPSMODE", false);
				}

				if (((RadioButton)findViewById(R.id.prop_csvfm_on)).isChecked())
				{
					AppKensyuuApplication.configStore2.putBool("CSVFORM_DOWNLD", true);
				}
				else
				{
					AppKensyuuApplication.configStore2.putBool("CSVFORM_DOWNLD", false);
				}

				// The character code is stored as a string: "0" for Shift_JIS, "1" for EUC, and
				// "2" whenever neither of those is checked.
				if (((RadioButton)findViewById(R.id.prop_ftp_moji_sjis)).isChecked())
				{
					AppKensyuuApplication.configStore2.setString("MOJI_CODE", "0");
				}
				else if (((RadioButton)findViewById(R.id.prop_ftp_moji_euc)).isChecked())
				{
					AppKensyuuApplication.configStore2.setString("MOJI_CODE", "1");
				}
				else
				{
					AppKensyuuApplication.configStore2.setString("MOJI_CODE", "2");
				}

				// Persisted only after every setString and putBool above, so one save covers all
				// the values; the same base path is then passed to CommonUtil.copyToClipboard.
				AppKensyuuApplication.configStore2.save(ConfigStore.basePath, null);
				CommonUtil.copyToClipboard(act, ConfigStore.basePath);

				// Checked after saving, so it tests the values just entered; the notice says the
				// start screen will show an FTP button on the next launch.
				if (isFtpConfigured())
				{
					DialogHelper.showMessage(act, "確認", "次回起動時に、[スタート画面]にFTPボタンが表示されます。" );
				}

				// finish is called whether or not the notice was shown.
				act.finish();
			}
			break;
		}
	}


	/// <summary>
	/// 初回レイアウト時に画面のスケールに合わせて調整し、その後設定値を表示する。
	/// </summary>
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{

		super.onLayout(changed, left, top, right, bottom);

		if (_firstLayoutPending) {
			setVisibility(View.INVISIBLE);

			// Cleared when the task is posted, so later layout passes do not post it again.
			_firstLayoutPending = false;

			// The posted task reads screen factors from DeviceInfo into the two NumberCodec
			// holders, scales text by the width value and layout by the height value, then makes
			// the view visible.
			ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
				@Override
				public void run() {

					NumberCodec screen_width = new NumberCodec();
					NumberCodec screen_height = new NumberCodec();
					DeviceInfo.applyScale(screen_width, screen_height);

					CommonUtil.scaleTextSize(FtpSettingView.this, (float) screen_width.getValue());
					CommonUtil.scaleLayout(FtpSettingView.this, (float) screen_height.getValue());

					setVisibility(View.VISIBLE);

					// loadSettings is posted as a separate, later task, so the fields are filled
					// only after scaling is done and the view is visible again.
					ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
						@Override
						public void run() {

							loadSettings();
						}
					});
				}
			});
		}
	}

}
