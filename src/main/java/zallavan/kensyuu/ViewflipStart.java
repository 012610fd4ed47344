/*
 * Start screen that inflates the start layout, sends the main buttons to the host activity's main
 * view, and shows an FTP panel for fetching a CSV form or a master file. It also runs a
 * once-a-minute countdown of the minutes the app may still be used without GPS, kept in the shared
 * GPS config store. The host context must be an ActKensyuuSystemActivity, because initViews casts
 * it. On the first real layout the view hides itself, scales text and sizes through the UI
 * handler, then shows itself again. After that it may auto-download the CSV form and fills in the
 * master version label.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.solvifen.mailsousin.MainActivity;
import be.solvifen.time.ActStarter;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.ftp.TransferDialogTask;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.File;
import java.util.ArrayList;

import norririo.maruta.ActFreedPictActivity;

public class ViewflipStart extends LinearLayout implements View.OnClickListener {

	/**
	 * Set once in initViews from the constructor's context; a host of any other type fails there
	 * with a ClassCastException.
	 */
	ActKensyuuSystemActivity activity = null;

	public ViewflipStart(Context context) {
		super(context);

		this.initViews(context);
	}

	public ViewflipStart(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initViews(context);
	}

	/**
	 * Uses request code 0 and does not register a callback; a failed start, such as a missing
	 * activity, becomes a toast.
	 */
	private void launchPhotoCapture() {
		try {
			Intent intent = new Intent(this.activity, ActFreedPictActivity.class);
			this.activity.startActivityForResult(intent, 0);
		} catch (Throwable e) {
			Toast.makeText(this.activity, "写真認識がありません。", Toast.LENGTH_SHORT).show();
		}
	}

	private void launchTimeSync() {
		// パッケージ名＋#＋クラス名
		Intent intent = new Intent(this.activity, ActStarter.class);
		intent.putExtra("kido_style", "zallavan.kensyuu#be.solvifen.time.ActSubNtpReceive");
		intent.putExtra("kidoid", CalendarDate.createLaunchId());
		// The empty listener only obtains a request code from the activity, so the result comes
		// back through the activity's table but does nothing.
		int id = this.activity.registerCallback(new ActivityResultListener() {
			@Override
			public void onResult(int resultCode, int remoteKidoId, Intent data, Object callbackDetail) {
			}
		});

		try {
			this.activity.startActivityForResult(intent, id);
		} catch (Throwable e) {
			Toast.makeText(this.activity, "時刻取得アプリがありません。", Toast.LENGTH_SHORT).show();
		}
	}

	private void launchMailSend() {
		Intent intent = new Intent(this.activity, MainActivity.class);
		int id = this.activity.registerCallback(new ActivityResultListener() {
			@Override
			public void onResult(int resultCode, int remoteKidoId, Intent data, Object callbackDetail) {
			}
		});

		try {
			this.activity.startActivityForResult(intent, id);
		} catch (Throwable e) {
			Toast.makeText(this.activity, "メール送信アプリがありません。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posted once from initViews; each run reposts itself until the allowance is used up.
	 */
	public GpsTicker gpsTimer = new GpsTicker();

	public class GpsTicker implements Runnable {

		@Override
		public void run() {
			// With an allowance of 4200 and 4199 used, remain is 1, so the count becomes 4200 and
			// the timer reposts; on the next tick remain is 0, the warning shows now and again 4 s
			// later, the panel hides, and nothing is reposted.
			int valid = AppKensyuuApplication.gpsConfigStore.getInt("GPS有効タイム分");
			int motoki = AppKensyuuApplication.gpsConfigStore.getInt("GPS稼動タイム分");
			if ((valid - motoki) <= 0) {
				Toast.makeText(ViewflipStart.this.activity, "GPS無しでの使用期限が過ぎました。\r\n次回はGPS取得が必要です。", Toast.LENGTH_LONG).show();
				ActKensyuuSystemActivity.uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ViewflipStart.this.activity,
								"GPS無しでの使用期限が過ぎました。\r\n次回はGPS取得が必要です。", Toast.LENGTH_LONG).show();
					}

				}, 4000);
				ViewflipStart.this.findViewById(R.id.gpsseigenbase).setVisibility(View.INVISIBLE);
				return;
			}
			// The count is written as a string but read with getInt, and it is saved after every
			// increment.
			AppKensyuuApplication.gpsConfigStore.setString("GPS稼動タイム分", String.valueOf(motoki + 1));
			AppKensyuuApplication.gpsConfigStore.save("gpsinfo", ViewflipStart.this.activity);
			ViewflipStart.this.showGpsRemaining();
			ActKensyuuSystemActivity.uiHandler.postDelayed(this, 60000);
		}

	}

	/**
	 * Integer division gives whole hours, so 125 minutes left shows as "2時間(125分)".
	 */
	public void showGpsRemaining() {
		int valid = AppKensyuuApplication.gpsConfigStore.getInt("GPS有効タイム分");
		int motoki = AppKensyuuApplication.gpsConfigStore.getInt("GPS稼動タイム分");
		int remain = valid - motoki;
		String str = String.format("%d時間(%d分)", remain / 60, remain);
		((TextView)this.findViewById(R.id.gps_kigentime_decdisp)).setText(str);
	}

	/**
	 * A kinoId of 0 fetches csvform1.txt and any other value fetches default.dnz; an empty FTPURI
	 * stops here with a toast.
	 */
	protected void downloadCsvForm(int kinoId) {
		String uriOptionStr = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPURI");
		if (uriOptionStr.compareTo("") == 0) {
			Toast.makeText(this.activity, "FTP設定がされていません。", Toast.LENGTH_SHORT).show();
			return;
		}
		String remoteDir = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPSERVERFOLDER");
		String remoteAccount = AppKensyuuApplication.configStore2.getStringOrEmpty("ACCOUNT");
		String remotePassword = AppKensyuuApplication.configStore2.getStringOrEmpty("PASSWORD");
		boolean bpasv = AppKensyuuApplication.configStore2.getBool("PASVMODE");
		boolean bftps = AppKensyuuApplication.configStore2.getBool("FTPSMODE");
		// The flags travel as "true"/"false" text because the task takes a String array.
		String headComand = (bpasv ? "true" : "false");

		String headFtpsCommand = (bftps ? "true" : "false");

		try {
			String targetFileName = "";
			if (kinoId == 0) {
				targetFileName = "csvform1.txt";
			} else {
				targetFileName = "default.dnz";
			}
			TransferDialogTask fileDownloder = new TransferDialogTask(this.activity, targetFileName,
					new Callback.FtpCallback(targetFileName) {
						@Override
						public void onFinished(Object... args) {
							String tmpThreadName = Thread.currentThread().toString();
							try {
								// tag holds the file name the callback was built with and picks
								// the branch; a second result argument, when present, is the local
								// name used by the master branch, otherwise opt1 stays empty.
								String tmpFileName = (String) tag;
								String opt1 = "";
								if (args.length == 2) {
									opt1 = (String)args[1];
								}
								if (tmpFileName.compareTo("csvform1.txt") == 0) {
									// Received bytes are turned into text with unified line
									// breaks; an empty result is refused and nothing is written.
									String recvStr = CommonUtil.normalizeNewlines((byte[])args[0]);
									if (recvStr.length() != 0) {
										// The form is saved under KensyuuCsvForm.csvFileName, not
										// under its remote name.
										String local = FilePaths.getStorageDocsDir() + KensyuuCsvForm.csvFileName;
										CommonUtil.writeTextFile(local, recvStr);
										CommonUtil.scanMediaFile(ViewflipStart.this.activity, local);
										DialogHelper.showMessage(ViewflipStart.this.activity,
												"FTP", "csvform1.txtをダウンロードしました");
									} else {
										Toast.makeText(ViewflipStart.this.activity, "ファイルサイズが０です。使用できません", Toast.LENGTH_SHORT).show();
									}
								} else {
									String recvStr = CommonUtil.normalizeNewlines((byte[])args[0]);
									if (recvStr.length() != 0) {
										String local = FilePaths.getStorageDocsDir() + opt1;
										CommonUtil.writeTextFile(local, recvStr);
										CommonUtil.scanMediaFile(ViewflipStart.this.activity, local);
										// The master file is saved first, then an info dialog
										// opens; when it is dismissed, a yes/cancel confirm
										// follows, and opt1 is carried through both callbacks as
										// value.
										DialogHelper.showWithCallback(ViewflipStart.this.activity,
												"FTP", String.format("%sをダウンロードしました", opt1),
												new ValueCallback(opt1) {
													@Override
													public void DissmasFunction(Bundle result,
															boolean bCanceld) {
														DialogHelper.showTwoButtons(ViewflipStart.this.activity,
																"確認", "default.dnzを更新します。\nよろしいですか？",
																"はい", "cancel",
																new ResultCallback.EmptyValueCallback(value) {

																	@Override
																	public void DissmasFunction(
																			Bundle dialogEventBundle, boolean bCancel) {
																		// A null bundle or a false "result" means the user
																		// did not agree, and the master stays as it was.
																		if (dialogEventBundle == null) {
																			return;
																		}
																		boolean bloada = dialogEventBundle.getBoolean("result");
																		if (! bloada) {
																			return;
																		}
																		ViewflipStart.this.replaceMasterData((String)value);
																	}

																});
													}
												});
									} else {
										Toast.makeText(ViewflipStart.this.activity, "ファイルサイズが０です。使用できません", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Throwable e) {
								// Any failure in post-processing, such as a bad cast of the
								// arguments, ends here.
								Toast.makeText(ViewflipStart.this.activity, "FTP受信後処理に失敗A", Toast.LENGTH_SHORT).show();
							}
						}

					});
			String transTypeStr = AppKensyuuApplication.ftpPort;
			// The task reads these by position: URI, port, folder, account, password, passive
			// flag, FTPS flag.
			String[] paramStrs = new String[] { uriOptionStr, transTypeStr, remoteDir, remoteAccount, remotePassword,
					headComand, headFtpsCommand };
			fileDownloder.execute(paramStrs);

		} catch (Throwable e) {
		}
	}

	/**
	 * The FTP toggle stays hidden, and its three buttons get no listener, unless FTP is
	 * configured.
	 */
	protected void initViews(Context context) {
		this.activity = (ActKensyuuSystemActivity)context;

		this.activity.getLayoutInflater().inflate(R.layout.start, this);

		this.findViewById(R.id.startbtn0).setOnClickListener(this);

		this.findViewById(R.id.startbtn1).setOnClickListener(this);

		this.findViewById(R.id.startbtn2).setOnClickListener(this);

		this.findViewById(R.id.startgamen_ending).setOnClickListener(this);

		this.findViewById(R.id.ftp_kinokido).setVisibility(View.INVISIBLE);
		if (FtpSettingView.isFtpConfigured()) {
			this.findViewById(R.id.ftp_kinokido).setOnClickListener(this);
			this.findViewById(R.id.ftp_kino1).setOnClickListener(this);
			this.findViewById(R.id.ftp_kino2).setOnClickListener(this);
			this.findViewById(R.id.ftp_kinokido).setVisibility(View.VISIBLE);
		}

		{
			ConfigStore conf = AppKensyuuApplication.configStore2;
			String tmp1 = conf.getStringOrEmpty("p送信先MAIL");
			String tmp2 = conf.getStringOrEmpty("pSMTP_PORT");
			String tmp3 = conf.getStringOrEmpty("pSMTP_SERVER");

			View tmpView;
			tmpView = findViewById(R.id.textView3);
			// pendingCount picks the title: 20 keeps the layout's own text, 10 selects the
			// forestry title, and any other value selects the generic one.
			if (AppKensyuuApplication.pendingCount != 20) {
				if (AppKensyuuApplication.pendingCount == 10) {
					((TextView)tmpView).setText("森林調査（立木）");
				} else {
					((TextView)tmpView).setText("汎用");
				}
			}
		}

		this.findViewById(R.id.nextki_gpskigenclear).setOnClickListener(this);
		this.findViewById(R.id.nextki_gpskigenclear_test).setOnClickListener(this);

		CalendarDate date = new CalendarDate();
		// The countdown runs only when fillExpiry succeeds on a fresh date and permission 2 is
		// granted; otherwise the GPS panel is hidden.
		boolean dateCheck = ActHardInfoOutActivity.securityChecker.fillExpiry(date);

		boolean challegeKido = ActHardInfoOutActivity.securityChecker.hasPermission(2);

		if (dateCheck && challegeKido) {
			showGpsRemaining();
			// The first tick runs as soon as the handler reaches it and already counts one minute,
			// so opening the screen uses a minute.
			ActKensyuuSystemActivity.uiHandler.post(gpsTimer);
		} else {
			this.findViewById(R.id.gpsseigenbase).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Reads the downloaded file's lines and puts a version row first, for example
	 * "検収属性,VERSION|m2.csv" for opt1 "m2.csv". It then replaces default.dnz and, after the dialog,
	 * deletes the downloaded file and exits the app.
	 */
	void replaceMasterData(String opt1) {
		try {
			String srcCsvPath = FilePaths.getStorageDocsDir() + opt1;
			String dstDnzPath = FilePaths.getStorageDocsDir() + "default.dnz";
			ArrayList<String> csvArray = new ArrayList<>();
			CommonUtil.readLinesSjis(srcCsvPath, csvArray);

			// 先頭にバージョン行を付ける
			String parameterStr = String.format("検収属性,VERSION|%s", opt1);
			csvArray.add(0, parameterStr);

			// 同名が存在した場合削除してから作成
			CommonUtil.deleteFile(dstDnzPath);

			// Master上書
			if (CommonUtil.writeLines(dstDnzPath, csvArray)) {
				CommonUtil.scanMediaFile(ViewflipStart.this.activity, dstDnzPath);
				DialogHelper.showWithCallback(ViewflipStart.this.activity, "確認",
						"マスタ入れ替えのため終了します。",
						new ValueCallback(srcCsvPath) {

							@Override
							public void DissmasFunction(Bundle result, boolean bCanceld) {
								CommonUtil.deleteFile((String)value);
								ViewflipStart.this.activity.exitApp();
							}

						});
				// Reached only when writeLines succeeds; an exception or a false result falls
				// through to the failure toast.
				return;
			}
		} catch (Throwable e) {
		}
		Toast.makeText(this.activity, "マスタ入れ替えに失敗しました", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses the "個別データ保管" folder rather than FTPSERVERFOLDER, and calls the activity's uploadFiles
	 * before the transfer task is built.
	 */
	protected void uploadData(ArrayList<String> fileArray) {
		String uriOptionStr = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPURI");
		if (uriOptionStr.compareTo("") == 0) {
			Toast.makeText(this.activity, "FTP設定がされていません。", Toast.LENGTH_SHORT).show();
			return;
		}

		String remoteDir = AppKensyuuApplication.configStore2.getStringOrEmpty("個別データ保管");
		String remoteAccount = AppKensyuuApplication.configStore2.getStringOrEmpty("ACCOUNT");
		String remotePassword = AppKensyuuApplication.configStore2.getStringOrEmpty("PASSWORD");

		boolean bpasv = AppKensyuuApplication.configStore2.getBool("PASVMODE");
		boolean bftps = AppKensyuuApplication.configStore2.getBool("FTPSMODE");

		String headComand = (bpasv ? "true" : "false");

		try {
			String headFtpsCommand = (bftps ? "true" : "false");

			this.activity.uploadFiles(fileArray, true);

			TransferDialogTask fileUploder = new TransferDialogTask(this.activity, "send",
					new Callback.FtpCallback(null) {
						@Override
						public void onFinished(Object... args) {
							String tmpThreadName = Thread.currentThread().toString();

							DialogHelper.showWithCallback(ViewflipStart.this.activity, "FTP",
									String.format("アップロードを終了しました"),
									new ValueCallback(args[0]) {

										@Override
										public void DissmasFunction(Bundle result,
												boolean bCanceld) {
											kensyuuinitialView mainFrame = ViewflipStart.this.activity
													.findInitialView();
											if (mainFrame != null ) {
												// args[0] from the finished task is cast to a string
												// list and passed on with code 222.
												mainFrame.onSendResult(222, (ArrayList<String>)value);
											}
										}

									});
						}

					});
			String transTypeStr = AppKensyuuApplication.ftpPort;
			String[] paramStrs = new String[] { uriOptionStr, transTypeStr, remoteDir, remoteAccount, remotePassword,
					headComand, headFtpsCommand };
			// The file list is set before execute so it is in place when the task starts.
			fileUploder.setFileList(fileArray);
			fileUploder.execute(paramStrs);
		} catch (Throwable e) {
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks the debouncer rejects are dropped before any branch runs.
		if (DebugLog.logger.shouldAccept() == false) {
			return;
		}

		switch (v.getId()) {
		case R.id.startbtn0:
		case R.id.startbtn1:
		case R.id.startbtn2:
		case R.id.startgamen_ending:
			this.activity.mainView.onStartButton(v.getId());

			break;
		}

		// チェック表示の切り替え
		if (v.getId() == R.id.nextki_gpskigenclear) {
			// The button's own label is the only record of the check state, switching between "V"
			// and empty.
			if (((Button)findViewById(R.id.nextki_gpskigenclear)).getText().toString().compareTo("V") == 0) {
				((Button)findViewById(R.id.nextki_gpskigenclear)).setText("");
			} else {
				((Button)findViewById(R.id.nextki_gpskigenclear)).setText("V");
			}
		}

		if (v.getId() == R.id.nextki_gpskigenclear_test) {
			// Sets the used minutes directly, so the next timer tick works from this value.
			AppKensyuuApplication.gpsConfigStore.setString("GPS稼動タイム分", "4199");
			AppKensyuuApplication.gpsConfigStore.save("gpsinfo", activity);
		}

		// FTPを押した時
		if (v.getId() == R.id.ftp_kinokido) {
			if (this.findViewById(R.id.ftpgroup_lay).getVisibility() == View.VISIBLE) {
				this.findViewById(R.id.ftpgroup_lay).setVisibility(View.GONE);
			} else {
				this.findViewById(R.id.ftpgroup_lay).setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.ftp_kino1) {
			downloadCsvForm(0);
		} else if (v.getId() == R.id.ftp_kino2) {
			downloadCsvForm(1);
		}
	}

	/**
	 * Makes the scaling and reveal below run only for the first layout that reports a change.
	 */
	boolean firstLayout = true;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && this.firstLayout) {

			// Hidden so the unscaled layout is not shown before scaling finishes.
			this.setVisibility(View.INVISIBLE);

			ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					NumberCodec dpi = new NumberCodec();
					NumberCodec pixs = new NumberCodec();
					DeviceInfo.applyScale(dpi, pixs);
					CommonUtil.scaleTextSize(ViewflipStart.this, (float)dpi.getValue());
					CommonUtil.scaleLayout(ViewflipStart.this, (float)pixs.getValue());

					// This second post runs after the scaling message, so the FTP group is
					// collapsed and the view revealed only once sizes are applied.
					ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							ViewflipStart.this.findViewById(R.id.ftpgroup_lay).setVisibility(View.GONE);
							ViewflipStart.this.setVisibility(View.VISIBLE);

							// CSVフォームダウロードが有効なら
							// csvform.txtがあるかを調べ存在しないなら
							// 自動的にダウンロードを行う
							boolean a = AppKensyuuApplication.configStore2.getBool("CSVFORM_DOWNLD");
							// The form is fetched automatically only when FTP is configured,
							// CSVFORM_DOWNLD is set and the local form file is absent.
							if (FtpSettingView.isFtpConfigured() && a)
							{
								File targetFile = new File(FilePaths.getStorageDocsDir() + KensyuuCsvForm.csvFileName);
								if (! targetFile.exists()) {
									ViewflipStart.this.downloadCsvForm(0);
								}
							}

							// dnzの内部から取得したバージョンをセット
							if ((ViewflipStart.this.activity.config.items == null)
									|| (ViewflipStart.this.activity.config.items.size() == 0)) {
								Toast.makeText(ViewflipStart.this.activity, "dnzバージョン調査エラー(SZVC-err)",
										Toast.LENGTH_SHORT).show();
								return;
							}

							String versionNo = DnzEditor.findVersion(ViewflipStart.this.activity.config.items);
							if (versionNo.compareTo("") == 0) {
								versionNo = "No Version";
							}

							((TextView)ViewflipStart.this.findViewById(R.id.dnz_versionname)).setText(versionNo);
						}
					});
				}
			});
			// Cleared right away, so later layout passes post nothing more.
			this.firstLayout = false;
		}
	}

}
