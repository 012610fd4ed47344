/*
 * Runs the log-photo measurement. onCreate resets the application's calculation data, sets row 0's
 * photo, imports each DNZ list whose count extra is present, and opens page 31. The static current
 * and the accessors act as the hub through which pages reach the shared canvases, the mini map,
 * the DNZ data, and the lazily created deep-learning and settings-store helpers. Measured values
 * live in the SousekiApplication stores, not here. buildResultIntent reads them row by row,
 * switching the config store's selected row temporarily. Back and closeActivity report
 * RESULT_CANCELED; only registerResult(true) returns data.
 */
package norririo.maruta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.primitiv.LongRect;
import norririo.maruta.camera.model.IndexedDouble;
import norririo.maruta.data.CCoordMakeAuto;
import norririo.maruta.data.CCoordMakeManual;
import norririo.maruta.data.CDNZDataMaster;
import norririo.maruta.data.CWood;
import norririo.maruta.data.CWoodMaster;
import norririo.maruta.data.CoordMakerHolder;
import norririo.maruta.data.CoordSetManager;
import norririo.maruta.data.SaveStateStore;
import norririo.maruta.deepleaning.CDeepLbase;
import norririo.maruta.screen.OverlayView;
import norririo.maruta.screen.ScreenManager;

/**
 * 丸太写真の計測画面です.
 * 起動Intentの "Path" を1列目の写真とし、DNZマスタ(車種・樹種・径級・材長・個別属性)を取り込みます.
 * 画面は ScreenManager(drawView) のページ 31(計測), 34(結果), 35(メニュー), 36(OpenCV),
 * 37(設定), 38(単木認識設定), 1000(描画更新) で構成されます.
 * 登録(registerResult)で、列ごと・樹種ごとの面積と材積を呼出し元に返します.
 */
public class ActFreedPictActivity extends Activity {

	/** 起動中の計測画面. */
	public static ActFreedPictActivity current = null;

	/** 画面(ページ)管理. */
	public ScreenManager drawView = null;

	/** 単木認識設定で選んだ記録番号(0～4). */
	public int activeIndex = 0;

	/** UIスレッドのHandler(作業スレッドからの表示更新用). */
	public Handler uiHandler = new Handler(Looper.getMainLooper());

	/** 操作時の振動. */
	public Vibrator vibrator = null;

	/** 表示中の写真とページ切替. */
	public PictureHolder pictureHolder = new PictureHolder();

	/** 他のActivityを呼び出すときの要求コード. */
	public enum IntentRequest {
		/**
		 * The only request code; onActivityResult checks it to accept the thumbnail picker's
		 * answer.
		 */
		INTENT_THUMBNAILPICTURELOAD(1001);

		private final int code;
		IntentRequest(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
	}

	/**
	 * 選択列の写真(計測キャンバスの画像)を参照し、キーコードのページを開きます.
	 */
	public class PictureHolder {
		/**
		 * @return 選択列の写真. 未読込ならnull
		 */
		public Bitmap getBitmap() {
			// Null until a page has registered its canvas through setSetupCache.
			if (setupCache == null) {
				return null;
			}
			return setupCache.getCurrentBitmap();
		}

		/**
		 * キーコードのページ(例: 38 単木認識設定)を開きます. 戻ると計測ページが作り直されます.
		 */
		public void sendKeyCode(int code) {
			drawView.pushPage(code);
		}
	}

	/** 登録結果の作図方法. */
	public static final String MAKETYPE_MANUAL = "MakeType_Manual";
	public static final String MAKETYPE_AUTO_TANBOKU = "MakeType_AutoTanboku";
	public static final String MAKETYPE_AUTO_GAISHUU = "MakeType_AutoGaishuu";

	/**
	 * Pages that create these views store them here; this class only holds the references and
	 * never builds the views.
	 */
	private EditCanvasView setupCache = null;
	private MiniMapView previewCache = null;
	private FreedPictCanvasView pictureSelector = null;
	/**
	 * Filled in onCreate from the launch Intent and afterwards only read through getDnzData.
	 */
	private CDNZDataMaster dnzData = new CDNZDataMaster();
	private CDeepLbase deepLearning = null;
	private SaveStateStore settingsStore = null;

	/**
	 * @return 表示中(最後に作られた)の計測ページ. 無ければnull
	 */
	public PictEditView getEditMode() {
		if (drawView == null) {
			return null;
		}
		// Children are scanned from the last one added backwards, so the newest measurement page
		// wins and other page types are skipped.
		for (int i = drawView.getChildCount() - 1; i >= 0; i--) {
			View v = drawView.getChildAt(i);
			if (v instanceof PictEditView) {
				return (PictEditView) v;
			}
		}
		return null;
	}

	/**
	 * Another name for getEditMode; both return the same page.
	 */
	public PictEditView getPictEditView() {
		return getEditMode();
	}

	/** 写真を表示・操作するキャンバス(画面に1つ). */
	public EditCanvasView getSetupCache() {
		return setupCache;
	}

	public void setSetupCache(EditCanvasView view) {
		setupCache = view;
	}

	/**
	 * Another name for getSetupCache; it returns the photo canvas, not the ScreenManager held in
	 * drawView.
	 */
	public EditCanvasView getDrawView() {
		return setupCache;
	}

	/** 写真の縮小表示. */
	public MiniMapView getPreviewCache() {
		return previewCache;
	}

	public void setPreviewCache(MiniMapView view) {
		previewCache = view;
	}

	/** 下底線・頂点・円などを描くキャンバス(画面に1つ). */
	public FreedPictCanvasView getPictureSelector() {
		return pictureSelector;
	}

	public void setPictureSelector(FreedPictCanvasView view) {
		pictureSelector = view;
	}

	/**
	 * Another name for getPictureSelector.
	 */
	public FreedPictCanvasView getCanvasView() {
		return pictureSelector;
	}

	/** 起動Intentから取り込んだDNZマスタ. */
	public CDNZDataMaster getDnzData() {
		return dnzData;
	}

	/** 単木認識(深層学習). 初回の呼び出しで作ります. */
	public CDeepLbase getDeepLearning() {
		// Created on first use, so a session that never runs recognition never builds it.
		if (deepLearning == null) {
			deepLearning = new CDeepLbase(this);
		}
		return deepLearning;
	}

	/** 写真ごとの作図データの保存/読込. */
	public SaveStateStore getSettingsStore() {
		if (settingsStore == null) {
			settingsStore = new SaveStateStore(this);
		}
		return settingsStore;
	}

	/**
	 * @return 結果ページの断面図(cad_linear)の描画範囲. 結果ページが無ければ空
	 */
	public LongRect getCadLinearBounds() {
		// Requires drawView, so onCreate must have run. If the current overlay is not the results
		// page, or it has no cad_linear view, an empty LongRect is returned.
		OverlayView page = drawView.getCurrentOverlay();
		View cad = (page == null) ? null : page.findViewById(R.id.cad_linear);
		if (cad == null) {
			return new LongRect();
		}
		// The bounds use the view's own coordinates, so the origin is always 0,0; a view 600 wide
		// and 400 high gives LongRect(0, 0, 600, 400).
		return new LongRect(0, 0, cad.getWidth(), cad.getHeight());
	}

	/**
	 * 登録せずに終了します(RESULT_CANCELED).
	 */
	public void closeActivity() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * メモリー不足などで計測を続けられないときに終了します.
	 */
	public void closeScreen() {
		// Takes the same exit as closeActivity, so the caller cannot tell it apart from a user
		// cancel.
		closeActivity();
	}

	/**
	 * 計測結果を呼出し元に返して終了します.
	 *
	 * @param ok falseなら結果を返さずに終了
	 */
	public void registerResult(boolean ok) {
		if (!ok) {
			closeActivity();
			return;
		}
		try {
			// The Intent is built completely before setResult. A failure anywhere keeps the
			// earlier result, shows a toast and leaves the screen open.
			setResult(RESULT_OK, buildResultIntent());
		} catch (Throwable t) {
			AppGlobals.logMessage(t.toString());
			Toast.makeText(this, "登録できませんでした", Toast.LENGTH_SHORT).show();
			return;
		}
		// finish runs only after setResult has succeeded.
		finish();
	}

	/**
	 * 登録結果のIntentを作ります. 列(Retsu1～3)ごとに使用フラグと写真、樹種(Jushu1～2)ごとに
	 * 樹種・材長・空隙・個別属性・面積・材積(単木では径級ごとの本数・面積・材積)を入れます.
	 */
	public Intent buildResultIntent() {
		SousekiApplication app = (SousekiApplication) getApplication();
		CoordSetManager store = app.getDataStore();
		ArrayList<CWoodMaster> woods = app.getCalcConfig().GetWoodMaster();
		// The make type is taken from row 0 and used for every row and species below. Any type
		// other than manual or tanboku is reported as gaishuu.
		CoordSetManager.MakeType makeType = store.detectMakeType(0);
		String makeTypeText;
		if (makeType == CoordSetManager.MakeType.MAKETYPE_MANUAL) {
			makeTypeText = MAKETYPE_MANUAL;
		} else if (makeType == CoordSetManager.MakeType.MAKETYPE_AUTO_TANBOKU) {
			makeTypeText = MAKETYPE_AUTO_TANBOKU;
		} else {
			makeTypeText = MAKETYPE_AUTO_GAISHUU;
		}
		// Exactly two species slots are written per row, so each row's wood data and holder array
		// need at least two entries.
		int jushuCnt = 2;
		Intent intent = new Intent();
		intent.putExtra("MakeType", makeTypeText);
		// RetsuCnt counts every row, used or not, so the caller must check UseFlg before relying
		// on a row's figures.
		intent.putExtra("RetsuCnt", String.valueOf(woods.size()));
		intent.putExtra("JushuCnt", String.valueOf(jushuCnt));
		// The selected row is saved so the finally block can restore it even if a row fails.
		int selected = app.getConfigStore().getMode();
		try {
			for (int r = 0; r < woods.size(); r++) {
				CWoodMaster wood = woods.get(r);
				Bundle retsu = new Bundle();
				retsu.putString("UseFlg", wood.GetUseFlg() ? "true" : "false");
				retsu.putString("PictureName", wood.GetFilePath());
				if (wood.GetUseFlg()) {
					// Only used rows are recalculated; unused rows report their holders' current
					// values.
					store.calcSouseki(r);
				}
				// 手動の計算表(レポート)は選択列のものを作るため、列を切り替えて作成する
				app.getConfigStore().setMode(r);
				CoordMakerHolder[] holders = store.getCoordManage(r).GetCoordMakeManage();
				for (int j = 0; j < jushuCnt; j++) {
					CWood w = wood.GetWoodData().get(j);
					Bundle jushu = new Bundle();
					jushu.putString("Jushu", w.GetJushu() == null ? "" : w.GetJushu());
					jushu.putString("Zaichou", String.valueOf(w.GetZaichou()));
					jushu.putString("Kuugeki", String.valueOf(w.GetKuugeki()));
					jushu.putString("Kobetsu1", w.GetKobetsu1());
					jushu.putString("Kobetsu2", w.GetKobetsu2());
					CCoordMakeManual manual = holders[j].getCoordMakeManual();
					CCoordMakeAuto auto = holders[j].getCoordMakeAuto();
					double menseki;
					double zaiseki;
					String gaishuuText = "";
					if (makeType == CoordSetManager.MakeType.MAKETYPE_MANUAL) {
						menseki = manual.GetCoordManualExport().getTotalArea();
						zaiseki = manual.GetCoordManualExport().getTotalVolume();
						// The report text is built only when the manual export has rows; otherwise
						// ManualGaishuuData stays empty.
						if (manual.GetCoordManualExport().getRows().size() > 0) {
							gaishuuText = manual.GetCoordManualExport().buildReportText(j);
						}
					} else if (makeType == CoordSetManager.MakeType.MAKETYPE_AUTO_TANBOKU) {
						menseki = auto.GetTanbokuMenseki();
						zaiseki = auto.GetTanbokuZaiseki();
						// Per-diameter counts, areas and volumes are added only in tanboku mode.
						putKeikyuuData(jushu, auto);
					} else {
						menseki = auto.GetGaishuuMenseki();
						zaiseki = auto.GetGaishuuZaiseki();
					}
					jushu.putString("Menseki", toResultText(menseki));
					jushu.putString("Zaiseki", toResultText(zaiseki));
					jushu.putString("ManualGaishuuData", gaishuuText);
					// Empty in manual mode; in both auto modes it is the number of circles in the
					// auto holder.
					jushu.putString("AutoTanbokuCnt", makeType == CoordSetManager.MakeType.MAKETYPE_MANUAL
							? "" : String.valueOf(auto.GetCircleList().size()));
					retsu.putBundle("Jushu" + (j + 1), jushu);
				}
				// Keys are 1-based: row 0 becomes Retsu1 and species 0 becomes Jushu1.
				intent.putExtra("Retsu" + (r + 1), retsu);
			}
		} finally {
			// Restores the user's selected row whatever happened in the loop.
			app.getConfigStore().setMode(selected);
		}
		return intent;
	}

	/**
	 * 未計算(Double.MAX_VALUE)は 0.000 とします.
	 */
	private static String toResultText(double value) {
		// Uncalculated, NaN and infinite values all become 0. The result is rounded to three
		// decimals with the default locale, e.g. 1.23456 gives "1.235".
		if (value == Double.MAX_VALUE || Double.isNaN(value) || Double.isInfinite(value)) {
			value = 0.0;
		}
		return String.format("%.3f", value);
	}

	/**
	 * 径級ごとの本数・面積・材積を径級の小さい順に入れます(Keikyuu0, KeikyuuHonsuu0, ...).
	 */
	private static void putKeikyuuData(Bundle jushu, CCoordMakeAuto auto) {
		HashMap<Integer, IndexedDouble> zaisekiData = auto.GetHashTanbokuZaiseki();
		HashMap<Integer, IndexedDouble> mensekiData = auto.GetHashTanbokuMenseki();
		// A null volume map yields KeikyuuZaisekiCnt 0 and no entries.
		if (zaisekiData == null) {
			zaisekiData = new HashMap<Integer, IndexedDouble>();
		}
		Integer[] keys = zaisekiData.keySet().toArray(new Integer[0]);
		// Sorting the Integer keys gives ascending diameters, e.g. keys {22, 14, 18} are written
		// as Keikyuu0=14, Keikyuu1=18, Keikyuu2=22.
		Arrays.sort(keys);
		jushu.putString("KeikyuuZaisekiCnt", String.valueOf(keys.length));
		for (int i = 0; i < keys.length; i++) {
			IndexedDouble zai = zaisekiData.get(keys[i]);
			// A missing area entry is written as 0.0. The log count comes from the volume entry's
			// index.
			IndexedDouble men = (mensekiData == null) ? null : mensekiData.get(keys[i]);
			jushu.putString("Keikyuu" + i, String.valueOf(keys[i]));
			jushu.putString("KeikyuuHonsuu" + i, String.valueOf(zai.getIndex()));
			jushu.putString("KeikyuuMenseki" + i, String.valueOf(men == null ? 0.0 : men.getValue()));
			jushu.putString("KeikyuuZaiseki" + i, String.valueOf(zai.getValue()));
		}
	}

	/**
	 * 全削除の後に、作図と写真の表示を描き直します.
	 */
	public void refreshAll() {
		SousekiApplication app = (SousekiApplication) getApplication();
		// Cached drawing bitmaps are dropped first so the invalidate and refresh below redraw from
		// the data.
		app.getConfigStore().clearBitmap();
		if (pictureSelector != null) {
			pictureSelector.invalidate();
		}
		if (setupCache != null) {
			setupCache.refresh();
		}
	}

	/**
	 * 列の写真を差し替えます. 列の作図データは消え、写真は次の表示で読み込まれます.
	 *
	 * @param path 写真のパス
	 * @param row  列(0～2)
	 */
	public void resetPicture(String path, int row) {
		SousekiApplication app = (SousekiApplication) getApplication();
		// row must be a valid index into the wood master list; otherwise get throws before
		// anything is changed.
		app.getCalcConfig().GetWoodMaster().get(row).SetFilePath(path);
		if (setupCache != null) {
			// Clearing the row's cached bitmaps makes both views load the new path the next time
			// they are shown.
			setupCache.bitmaps[row] = null;
		}
		if (previewCache != null) {
			previewCache.bitmaps[row] = null;
		}
		CoordMakerHolder[] holders = app.getDataStore().getCoordManage(row).GetCoordMakeManage();
		// Every species holder of the row loses its manual and auto drawing; the reference points
		// and species split points are then reset too.
		for (int i = 0; i < holders.length; i++) {
			holders[i].getCoordMakeManual().SetInitialize();
			holders[i].getCoordMakeAuto().SetInitialize();
		}
		app.getDataStore().getCoordManage(row).SetInitializeKijunPnt();
		app.getDataStore().getCoordManage(row).SetInitJushuSplitPnt();
	}

	/**
	 * 作業スレッドから進捗ダイアログの文言を変えます.
	 */
	public void setProgressMessage(final String message, final ProgressDialog dialog) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check runs on the UI thread, when the update is actually applied.
				if (dialog != null) {
					dialog.setMessage(message);
				}
			}
		});
	}

	/**
	 * 作業スレッドからトーストを表示します.
	 */
	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActFreedPictActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @return 指定形式で圧縮した画像のバイト列
	 */
	public byte[] compressBitmap(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// quality ranges from 0 to 100 and matters only for lossy formats; Android ignores it for
		// PNG.
		bmp.compress(format, quality, out);
		return out.toByteArray();
	}

	/**
	 * バイト列をファイルに書き込みます.
	 */
	public void writeFile(String path, byte[] data) throws IOException {
		// The stream is closed even when write fails, and the exception still reaches the caller.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// タイトルなし、全画面
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// current points to the newest instance; onDestroy clears it only if it still refers to
		// this one.
		current = this;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// 計測データを初期化し、1列目に写真を設定する
		SousekiApplication app = (SousekiApplication) getApplication();
		// initData clears any previous measurement before row 0's photo is set.
		app.initData();
		Intent intent = getIntent();
		String path = intent.getStringExtra("Path");
		// A missing Path is stored as an empty path rather than null.
		app.getCalcConfig().GetWoodMaster().get(0).SetFilePath(path == null ? "" : path);

		// DNZマスタ(項目の無いものは読まない)
		String[] ids = {CDNZDataMaster.INTENT_DATA_VEHICLE, CDNZDataMaster.INTENT_DATA_WOOD,
				CDNZDataMaster.INTENT_DATA_KEIKYUU, CDNZDataMaster.INTENT_DATA_ZAICHOU,
				CDNZDataMaster.INTENT_DATA_KOBETSU1, CDNZDataMaster.INTENT_DATA_KOBETSU2};
		for (String id : ids) {
			// A list is imported only when its id + "Cnt" extra exists. A failing list is logged
			// and skipped so the others still load.
			if (intent.getStringExtra(id + "Cnt") == null) {
				continue;
			}
			try {
				dnzData.SetSmzIntentData(intent, id);
			} catch (Throwable t) {
				AppGlobals.logMessage(t.toString());
			}
		}
		// The individual-attribute titles are read even when no list was imported.
		dnzData.SetKobetsuTitle(intent);

		// Screen metrics are captured before the ScreenManager builds any page.
		DeviceScreen.initFromActivity(this);
		drawView = new ScreenManager(this);
		setContentView(drawView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		drawView.showPage(ScreenManager.SCREEN_31);
	}

	/**
	 * 表示中のページの取消処理を行います. 計測ページで取り消すものが無ければ登録せずに終了します.
	 */
	@Override
	public void onBackPressed() {
		// A result of 0 means the page had nothing to undo; any other value means the page handled
		// back itself.
		if (drawView.getCancelResult() == 0) {
			closeActivity();
		}
	}

	/**
	 * 設定ページで選んだ写真(PictureThumbnailActivity の "PicturePath")を設定ページに渡します.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful answer with data to the thumbnail request is used; a cancelled picker
		// changes nothing.
		if (requestCode != IntentRequest.INTENT_THUMBNAILPICTURELOAD.getCode()
				|| resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = data.getStringExtra("PicturePath");
		OverlayView page = drawView.getCurrentOverlay();
		// The picked path is passed on only while the settings page, WoodSplitConfigView, is still
		// on top.
		if (path == null || path.equals("") || !(page instanceof WoodSplitConfigView)) {
			return;
		}
		((WoodSplitConfigView) page).onPictureSelected(FileUtil.getPathPart(path, 3));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced current, so only a matching reference is
		// cleared.
		if (current == this) {
			current = null;
		}
	}
}
