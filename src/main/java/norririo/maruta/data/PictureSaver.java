/*
 * Saves, after user confirmation, a picture made by drawing an overlay bitmap over a base bitmap.
 * save keeps both bitmaps in fields, asks for consent, and derives a path from the current wood
 * master file plus a suffix for the make type. It asks again before overwriting an existing file.
 * prepareSave probes the path and, on a permission error, offers a Pictures folder instead.
 * saveInBackground then shows a progress dialog while a worker thread combines, compresses and
 * writes the image, and dismisses the dialog when done.
 */
package norririo.maruta.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.PairRunnable;
import norririo.maruta.base.PayloadRunnable;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;

public class PictureSaver {
	ActFreedPictActivity activity = null;
	SousekiApplication app = null;
	ProgressDialog progressDialog = null;
	Bitmap mainBitmap = null;
	Bitmap overlayBitmap = null;

	/**
	 * コンストラクタ
	 *
	 * @param context アクティビティ
	 */
	public PictureSaver(Context context) {
		this.activity = (ActFreedPictActivity) context;
		this.app = (SousekiApplication) activity.getApplication();
	}

	/**
	 * ベースとオーバーレイのビットマップを合成します。
	 *
	 * @param bmpBase    ベースビットマップ
	 * @param bmpOverlay オーバーレイビットマップ
	 * @return 合成したビットマップ
	 */
	private Bitmap combineBitmaps(Bitmap bmpBase, Bitmap bmpOverlay) {
		// The result takes the base bitmap's size, so overlay pixels beyond it are clipped. Both
		// bitmaps are drawn at the top-left corner with no paint.
		Bitmap bmp = Bitmap.createBitmap(bmpBase.getWidth(), bmpBase.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = (Paint) null;
		canvas.drawBitmap(bmpBase, 0, 0, paint);
		canvas.drawBitmap(bmpOverlay, 0, 0, paint);

		return bmp;
	}

	/**
	 * ピクチャの保存
	 *
	 * @param bmpMain    ベースとなるビットマップ
	 * @param bmpOverlay オーバーレイビットマップ
	 */
	public void save(Bitmap bmpMain, Bitmap bmpOverlay) {
		this.mainBitmap = bmpMain;
		this.overlayBitmap = bmpOverlay;
		AlertDialogHelper.showChoiceDialog(this.activity, "保存確認", "PNGで保存します", "はい", "いいえ", new ResultCallback() {
			@Override
			public void onResult(Bundle bundle, boolean user) {
				if (bundle != null && bundle.getBoolean("result")) {
					//===マスタ選択===
					int masterNum = app.getConfigStore().getMode();
					//===保存先...は選んでいないのでデータの樹種フォルダ内
					String destPath = FileUtil.getPathPart(((CWoodMaster) app.getCalcConfig().GetWoodMaster().get(masterNum)).GetFilePath(), 4);
					//===実際に保存するファイル名===
					switch(app.getDataStore().detectMakeType(masterNum)){
						case MAKETYPE_AUTO_TANBOKU:
							// When GetKeikyuuShousuu is true the auto-circle file is tagged mm,
							// otherwise cm.
							if(app.getCalcConfig().GetKeikyuuShousuu())
								destPath+="_(AutoCircle_mm).PNG";
							else
								destPath+="_(AutoCircle_cm).PNG";
							break;
						case MAKETYPE_AUTO_GAISHUU:
							destPath+="_(AutoArea).PNG";
							break;
						case MAKETYPE_MANUAL:
							destPath+="_(Manual).PNG";
							break;
						default:
							destPath+=".PNG";
					}
					final String savePath = destPath;
					//==データファイルが存在するのどうかチェック===
					File f = new File(savePath);
					if (f.exists()) {
						AlertDialogHelper.showChoiceDialog(activity, "上書き確認",
								savePath + "ファイルは存在します。\r\n上書きしますか？",
								"はい", "いいえ", new ResultCallback() {
									@Override
									public void onResult(Bundle bundle, boolean user) {
										if (bundle != null && bundle.getBoolean("result")) {
											//===上書きする===
											prepareSave(savePath);
										}
									}
								});
					} else {
						prepareSave(savePath);
					}
				}
			}
		});
	}

	/**
	 * 保存の準備をします。
	 * 保存先に書き込めるか確認し、書き込み権限がない場合は
	 * Picturesフォルダへ保存するか問い合わせてOKならsaveInBackgroundへ
	 *
	 * @param destPath 保存先のパス
	 */
	protected void prepareSave(final String destPath) {
		try {
			// Opening and closing a stream at destPath tests whether it can be written. This
			// creates or empties the file before the image is written.
			new FileOutputStream(destPath).close();
		} catch (Throwable e) {
			// Only a message containing Permission denied leads to the fallback prompt. Any other
			// failure falls through, and the save is still attempted at destPath.
			if (e.toString().indexOf("Permission denied") != -1) {
				String msg = String.format("当ソフトウェアから[%s]に書き込みできません。\r\n通常ストレージのpictureフォルダに保存します。\r\nよろしいですか？", FileUtil.getPathPart(destPath, 0));
				AlertDialogHelper.showChoiceDialog(this.activity, "確認", msg, "はい", "キャンセル", new ResultCallback.SingleResult(destPath) {
					@Override
					public void onResult(Bundle bundle, boolean user) {
						if (bundle == null || !bundle.getBoolean("result")){
							return;
						}

						//===保存先を新しく作る===
						String target = FileUtil.getPathPart((String) value, 3);
						String tarPath = FileUtil.getSdcardRoot() + "Pictures";
						if(!FileUtil.createDirectory(tarPath, (Context) null)){
							AlertDialogHelper.showMessageDialog(PictureSaver.this.activity, "確認", "保存できませんでした");
							return;
						}
						tarPath += "/" + target;
						if(!FileUtil.writeTextFile(tarPath, "dataone")){
							AlertDialogHelper.showMessageDialog(PictureSaver.this.activity, "確認", "保存できませんでした");
							return;
						}
						FileUtil.deleteFile(tarPath);
						saveInBackground(tarPath);
					}
				});
				return;
			}
		}
		saveInBackground(destPath);
	}

	/**
	 * PNG画像をバックグラウンドで保存します。
	 *
	 * @param destPath 保存先のパス
	 */
	protected void saveInBackground(final String destPath) {
		//==プログレスダイアログ==
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setTitle("保存中");
		this.progressDialog.setMessage("画像をデータ化しています");
		this.progressDialog.setCancelable(false);

		//===ピクチャの取得===
		Thread thr = new Thread(new PairRunnable(this.progressDialog, destPath) {
			@Override
			public void run() {
				ProgressDialog dlg = (ProgressDialog) this.first;
				String destPath = (String) this.second;

				// This runs off the UI thread and reads the bitmaps stored by save, so those
				// fields must not be replaced while a save is in progress.
				Bitmap bmpCombined = combineBitmaps(PictureSaver.this.mainBitmap, PictureSaver.this.overlayBitmap);
				byte[] data = null;

				String ext = FileUtil.getPathPart(destPath, 2);
				try {
					// PNG is used when the extension part equals .png ignoring case, and JPEG
					// otherwise. Paths built by save all end in .PNG.
					if (ext.compareToIgnoreCase(".png") == 0)
						data = activity.compressBitmap(bmpCombined, Bitmap.CompressFormat.PNG, 100);
					else
						data = activity.compressBitmap(bmpCombined, Bitmap.CompressFormat.JPEG, 100);
				} catch (Throwable e) {
					// Any throwable during compression, including running out of memory, leaves
					// data null, so nothing is written.
					data = null;
					activity.setProgressMessage("画像データ化のメモリーが足りません。", PictureSaver.this.progressDialog);
					activity.showToast("画像データ化のメモリーが足りません。");
				}

				boolean saved = false;
				if (data != null) {
					//===バイトデータの書き込み===
					try {
						activity.setProgressMessage("画像データを書き込んでいます", PictureSaver.this.progressDialog);
						activity.writeFile(destPath, data);
						saved = true;
						FileUtil.scanMediaFile(PictureSaver.this.activity, destPath);
					} catch (Exception e) {
						Log.e("", e.toString());
						activity.setProgressMessage("ファイル書き込みエラー", PictureSaver.this.progressDialog);
						activity.showToast("ファイル書き込みエラー");
					} catch (Throwable e) {
						Log.e("", e.toString());
						activity.setProgressMessage("ファイル書き込みエラー", PictureSaver.this.progressDialog);
						activity.showToast("ファイル書き込みエラー");
					}
				}

				// The dialog is dismissed on every path, and the success toast appears only after
				// writeFile returned.
				dlg.dismiss();
				if (saved)
					activity.showToast(destPath + "に保存しました");
			}
		});

		// The thread starts after an 80 ms delay posted to this thread's looper, so the show call
		// below runs before the worker begins.
		new Handler().postDelayed(new PayloadRunnable(thr) {
			@Override
			public void run() {
				((Thread) this.payload).start();
			}
		}, 80);

		this.progressDialog.show();
	}

}
