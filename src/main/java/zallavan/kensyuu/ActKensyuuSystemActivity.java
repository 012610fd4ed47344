/*
 * Runs the inspection screen: onCreate prepares folders, settings, the voice dictionary and three
 * stacked full-screen layers, and later calls edit the open InspectionRecord in dataStore and
 * write it back through saveAndUpload when the project is switched, photos are registered, the
 * start form changes or the app exits. Results of started activities are routed by request code
 * through callbacks and extras, filled by registerCallbackWithObject and emptied in
 * onActivityResult. Back presses go through finish, which closes an open panel before the activity
 * itself. Export, FTP upload, mail and Bluetooth read their settings from
 * AppKensyuuApplication.configStore2.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import be.solvifen.mailsousin.MainActivity;

import norririo.maruta.SousekiApplication;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.deepleaning.CDeepLBaseKenshuu;
import zallavan.kensyuu.excel.ExcelReader;
import zallavan.kensyuu.excel.ItemLoader;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ContextMenuHelper;
import zallavan.kensyuu.geodesy.FileCrypto;
import zallavan.kensyuu.update.Downloader;
import zallavan.kensyuu.ftp.TransferTask;
import zallavan.kensyuu.gps.PositionRecord;
import zallavan.kensyuu.gps.SignalControlBase;
import zallavan.kensyuu.gps.SignalControlBtYamoyoMS;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main activity of the inspection app (mode by AppKensyuuApplication.pendingCount), started by
 * ActSelecterActivity after the licence check. It holds the menu pages (MainMenuView), the panel
 * host over them (PageContainer) and a top layer for the sliding dialogs (contentLayout), the
 * open project (dataStore, saved as <docs>/<title>.ksv) and the attribute definitions (config,
 * default.dnz). Views built inside it cast their Context to it.
 */
public class ActKensyuuSystemActivity extends Activity {

	/** Main-looper handler; made when the class loads, so it is there before any view. */
	public static Handler uiHandler = new Handler(Looper.getMainLooper());
	/** Japanese speech output; made by the settings page (voice mode 1/2) or at start. */
	public static TextSpeaker voiceRecognizer = null;

	/**
	 * The instance set in onCreate passes recognized text on to voiceControl.deliverResult.
	 */
	public interface VoiceResultListener {
		public void onVoiceResult(String text);
	}

	/** Synonym dictionary of the voice list (SystemCache/onsei_genbokulist.xml). */
	public static class VoiceEngine {
		/**
		 * Replaced in onCreate when the workbook reads successfully; otherwise this empty
		 * dictionary stays in use.
		 */
		public ItemLoader.Dictionary dictionary = new ItemLoader.Dictionary();

		public ArrayList<ItemLoader.SynonymGroup> getSynonymGroups(String sheet) {
			return dictionary.getGroup(sheet);
		}
	}

	/** 巻立箇所 / 生産地 / 巻立番号 of the open project, for the printed forms. */
	public static class HeaderInfo {
		public String pilePlace = "";
		public String productionArea = "";
		public String pileNumber = "";
	}

	public static class FormInfo {
		public String keijou = "";
		public String sekitanSu = "";
		public String serialNo = "";
	}

	/**
	 * Only the file name until onCreate prefixes the docs folder.
	 */
	public static class DnzConfig {
		public String defaultDnz = "default.dnz";
	}

	/**
	 * Null until onCreate builds the view layers.
	 */
	public MainMenuView mainView = null;
	public PageContainer gameView = null;
	public RelativeLayout contentLayout = null;
	public DnzEditor config = new DnzEditor();
	/**
	 * Replaced as a whole by saveOrLoadData, so code that kept the old reference still sees the
	 * previous project.
	 */
	public InspectionRecord dataStore = new InspectionRecord();
	/**
	 * "No Title" means no project is open; isTitleEmpty tests this exact text, and saveAndUpload
	 * does nothing while it holds.
	 */
	public String title = "No Title";
	public VoiceController voiceControl = null;
	public VoiceEngine voiceEngine = new VoiceEngine();
	public ContextMenuHelper contextMenuHelper = new ContextMenuHelper();
	public boolean traceFlickerActive = false;
	public HeaderInfo headerInfo = new HeaderInfo();
	public FormInfo formInfo = new FormInfo();
	public DnzConfig dnzConfig = new DnzConfig();

	/**
	 * Kept for the activity's lifetime and returned by reference, so every editor and printer
	 * shares one list.
	 */
	private ArrayList<ValueSet2> pendingItems = new ArrayList<ValueSet2>();
	/**
	 * This and helper are created on first use by their getters.
	 */
	private CDeepLBaseKenshuu deepLearning = null;
	private FileCrypto helper = null;

	// コールバック実行用 (ActSelecterActivity と同じ仕組み)
	protected static int requestCounter = 0;
	/**
	 * Keyed by request code; registerCallbackWithObject fills both maps under the callbacks lock
	 * and onActivityResult removes both entries.
	 */
	protected HashMap<Integer, Object> extras = new HashMap<Integer, Object>();
	protected HashMap<Integer, ActivityResultListener> callbacks = new HashMap<Integer, ActivityResultListener>();

	public int registerCallback(ActivityResultListener listener) {
		return registerCallbackWithObject(null, listener);
	}

	/**
	 * requestCounter is static, so codes keep rising across every instance of this activity in the
	 * process; tag comes back to the listener as its last argument.
	 */
	public int registerCallbackWithObject(Object tag, ActivityResultListener listener) {
		synchronized (callbacks) {
			requestCounter++;
			callbacks.put(requestCounter, listener);
			extras.put(requestCounter, tag);
			return requestCounter;
		}
	}

	/**
	 * Same as registerCallbackWithObject.
	 */
	public int registerCallbackWithTag(Object tag, ActivityResultListener listener) {
		return registerCallbackWithObject(tag, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResultListener listener;
		Object extra;
		// Both entries are removed before the listener runs, so each registration fires once and
		// an unknown code falls through to the platform handler.
		synchronized (callbacks) {
			listener = callbacks.remove(requestCode);
			extra = extras.remove(requestCode);
		}
		if (listener != null) {
			listener.onResult(requestCode, resultCode, data, extra);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// フォルダを作った初回は「初期化しました。終了します。」と出して終わる(次回起動から使える)
		if (!AppKensyuuApplication.initDirectories()) {
			// dataStore is still untitled here, so exitApp saves no project; it stores the
			// settings and kills the process.
			exitApp();
			return;
		}

		// The splash starts on top while setup below continues on this thread.
		Intent splash = new Intent(this, ZSplashActivity.class);
		startActivity(splash);

		// default.dnz を読み込む(無ければ既定値で作る)
		config.generateDefault();
		// No separator is inserted between the folder and the name, here or in the .ksv and
		// download paths below.
		dnzConfig.defaultDnz = FilePaths.getStorageDocsDir() + "default.dnz";

		// 音声: 辞書(SystemCache/onsei_genbokulist.xml)と質問画面
		StringBuilder err = new StringBuilder();
		// On a null result the empty default dictionary stays.
		ItemLoader.Dictionary dic = ExcelReader.readWorkbook(this, FilePaths.baseDir, err);
		if (dic != null) {
			voiceEngine.dictionary = dic;
		}
		String voiceMode = AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use");
		// Voice mode "1" or "2" enables speech; the static speaker is made only once per process,
		// even across activity instances.
		if (voiceRecognizer == null && (voiceMode.compareTo("1") == 0 || voiceMode.compareTo("2") == 0)) {
			voiceRecognizer = new TextSpeaker(this);
		}
		voiceControl = new VoiceController();
		voiceControl.setupScreens(this, AppKensyuuApplication.pendingCount);
		// Reads the voiceControl field at call time, so it always uses the controller currently
		// set.
		voiceControl.audioSettings = new VoiceResultListener() {
			@Override
			public void onVoiceResult(String text) {
				voiceControl.deliverResult(text);
			}
		};

		// メニュー(ページ)、その上にパネル、最上段にスライドダイアログ用レイアウト
		RelativeLayout root = new RelativeLayout(this);
		mainView = new MainMenuView(this);
		root.addView(mainView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gameView = new PageContainer(this);
		root.addView(gameView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout = new RelativeLayout(this);
		// Hidden until a sliding dialog needs it; added last so it draws above mainView and
		// gameView.
		contentLayout.setVisibility(View.INVISIBLE);
		root.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		// Shows the app label, as no project is open yet.
		updateTitle();
	}

	public void setViewMode(int mode) {
		gameView.showType(mode);
	}

	public boolean isTitleEmpty() {
		return title.compareTo("No Title") == 0;
	}

	/** 開いているプロジェクトを <docs>/<title>.ksv に保存する。 */
	public void saveAndUpload() {
		if (isTitleEmpty()) return;
		updateHeaderInfo();
		// e.g. title "site1" gives <docs>site1.ksv.
		String path = FilePaths.getStorageDocsDir() + title + ".ksv";
		if (InspectionRecord.save(path, dataStore)) {
			CommonUtil.scanMediaFile(this, path);
		} else {
			Toast.makeText(this, "保存に失敗しました", Toast.LENGTH_SHORT).show();
		}
	}

	/** 帳票用の巻立箇所(属性３)・生産地(属性４)・巻立番号(ロット番号)。 */
	private void updateHeaderInfo() {
		headerInfo.pilePlace = dataStore.attr3;
		headerInfo.productionArea = dataStore.attr4;
		headerInfo.pileNumber = dataStore.lotNumber;
	}

	/** mode 0: name で新規プロジェクトを作る。mode 1: <docs>/<name>.ksv を読み込む。 */
	public boolean saveOrLoadData(int mode, String name) {
		// The current project is saved first, so switching keeps its edits.
		saveAndUpload();
		String path = FilePaths.getStorageDocsDir() + name + ".ksv";
		InspectionRecord rec = new InspectionRecord();
		// Mode 0 writes a new record with the app's form type and attribute defaults; any other
		// mode loads, and a negative load result aborts with that code shown.
		if (mode == 0) {
			rec.formType = AppKensyuuApplication.pendingCount;
			applyAttributeDefaults(rec);
			if (!InspectionRecord.save(path, rec)) {
				Toast.makeText(this, "ファイルを作成できませんでした", Toast.LENGTH_SHORT).show();
				return false;
			}
			CommonUtil.scanMediaFile(this, path);
		} else {
			int res = InspectionRecord.load(path, rec);
			if (res < 0) {
				DialogHelper.showMessage(this, "確認", String.format("ファイルを読み込めませんでした(%d)", res));
				return false;
			}
		}
		// The open project changes only after a successful save or load; on failure the previous
		// dataStore and title stay.
		dataStore = rec;
		title = name;
		updateHeaderInfo();
		updateTitle();
		return true;
	}

	/** 属性設定の既定値(item_default_<名称> = 一覧での位置、0 は未設定)を新規プロジェクトの検収項目に入れる。 */
	private void applyAttributeDefaults(InspectionRecord rec) {
		rec.shipper = attributeDefault("出材者", rec.shipper);
		rec.examiner = attributeDefault("検収実施者", rec.examiner);
		// Forest-type records keep the species in treeSpecies2, others in treeSpecies.
		if (rec.formType == InspectionRecord.TYPE_FOREST) rec.treeSpecies2 = attributeDefault("樹種", rec.treeSpecies2);
		else rec.treeSpecies = attributeDefault("樹種", rec.treeSpecies);
		rec.lumberLength = attributeDefault("材長", rec.lumberLength);
		rec.jobName = attributeDefault("作業名", rec.jobName);
		rec.owner = attributeDefault("所有者", rec.owner);
		rec.forestAttr = attributeDefault("森林属性", rec.forestAttr);
		rec.treeHeight = attributeDefault("樹高", rec.treeHeight);
		rec.attr1 = attributeDefault("属性1", rec.attr1);
		rec.attr2 = attributeDefault("属性2", rec.attr2);
		rec.attr3 = attributeDefault("属性3", rec.attr3);
	}

	/** name の既定値。保存されていなければ(または一覧に無ければ) current のまま。 */
	private String attributeDefault(String name, String current) {
		DataItem item = DataItem.findByName(config.items, name);
		// The stored value is a 1-based list position: with values [A, B, C] a stored 2 gives "B",
		// while 0 or 4 keeps current; the cast truncates, so 2.9 also gives "B".
		int pos = (int) AppKensyuuApplication.configStore2.getDouble("item_default_" + name);
		if (item == null || item.values == null || pos < 1 || pos > item.values.size()) return current;
		return item.values.get(pos - 1);
	}

	/** 写真ファイル名を dataStore に登録(mode 0)/登録解除(mode 1)して保存する。 */
	public String applyFileChanges(ArrayList<String> fileNames, int mode) {
		// Counts only real changes: adding a name already registered or removing an absent one is
		// skipped, so adding [a, b] when a exists reports 1.
		int done = 0;
		for (String name : fileNames) {
			PhotoRecord rec = dataStore.findRecord(name);
			if (mode == 0 && rec == null) {
				rec = new PhotoRecord();
				rec.name = name;
				dataStore.photoList.add(rec);
				done++;
			} else if (mode == 1 && rec != null) {
				dataStore.photoList.remove(rec);
				done++;
			}
		}
		// Saved even when done is 0.
		saveAndUpload();
		if (mode == 0) {
			return String.format("%dファイルを登録しました", done);
		}
		return String.format("%dファイルの登録を解除しました", done);
	}

	/** 検収初期画面の入力内容をデータへ反映し、変わっていれば保存する。 */
	public void checkInitialView() {
		// The start form is one of three view classes sharing this id; each reports whether its
		// save changed the data, and only a change triggers a project save.
		View v = mainView.findViewById(R.id.kensyuuInitialView_accesssser);
		boolean changed = false;
		if (v instanceof kensyuuinitialView) {
			changed = ((kensyuuinitialView) v).saveFormToSettings();
		} else if (v instanceof kensyuuinitialView_s) {
			changed = ((kensyuuinitialView_s) v).saveChanges();
		} else if (v instanceof kensyuuinitialView_h) {
			changed = ((kensyuuinitialView_h) v).saveSpinnerSettings();
		}
		if (changed) {
			saveAndUpload();
		}
	}

	/** APK をダウンロードしてインストーラに渡す。 */
	public void downloadUpdate(String url) {
		// The file name is the text after the last slash of url, e.g. ".../app-1.apk" gives
		// <docs>app-1.apk; a url with no slash keeps the whole string.
		final String path = FilePaths.getStorageDocsDir() + url.substring(url.lastIndexOf('/') + 1);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(url);
		Downloader.download(this, paths, urls, new Callback() {
			@Override
			public void CallbackJump(int result) {
				// The installer is opened whatever result the download reports.
				ApkInstaller.openApkFile(ActKensyuuSystemActivity.this, path);
			}
		});
	}

	/** 設定とプロジェクトを保存してアプリを終了する(次回起動で読み直す)。 */
	public void exitApp() {
		// Project and settings are written before the process is killed, since killProcess ends
		// the app without further callbacks.
		saveAndUpload();
		AppKensyuuApplication.configStore2.save(ConfigStore.basePath, (Context) null);
		if (voiceControl != null) {
			voiceControl.cancelScheduled();
		}
		// Calls Activity.finish directly, bypassing the overridden finish and its panel and save
		// checks.
		finishSuper();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void finishSuper() {
		super.finish();
	}

	/** パネルが開いていればそれを閉じ、無ければ検収初期画面の入力を保存して終了する。 */
	@Override
	public void finish() {
		// -1 is the type meaning no panel open; any other type is handled here and the activity
		// stays.
		if (gameView != null && gameView.getCurrentType() != -1) {
			// A true result leaves everything as it is.
			if (gameView.confirmBackIfEditing()) return;
			String code = gameView.getBroadcastCode();
			if (code.compareTo("BroadM_QUIT") == 0) {
				// 検収画面は自分の「戻る」で閉じる(データ確認・削除一覧を先に閉じ、保存して戻る)
				DebugLog.logger.reset();
				// Simulates a tap on the panel's own exit button, so its save-and-return path runs
				// instead of a plain close.
				gameView.panelType8.onClick(gameView.panelType8.findViewById(R.id.tapcount_exit));
				return;
			}
			setViewMode(-1);
			return;
		}
		// With no panel open, start form edits are saved before the activity closes.
		checkInitialView();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back always goes through finish, so the panel and save handling apply.
		finish();
	}

	/** 個別属性入りのCSVを <docs>/export/<title>.csv に書き出す(csvform1.txt の列・並び順)。 */
	public String exportData(int csvMode) {
		try {
			CsvExporter exporter = new CsvExporter(dataStore);
			ArrayList<String> rows;
			// An empty tree list wins over csvMode, then mode 2 uses the store's rows, then the
			// default text rows; a null from any source aborts.
			if (dataStore.treeList.size() == 0) {
				rows = exporter.reset();
			} else if (csvMode == 2) {
				rows = exporter.buildRowsFromItems(dataStore.getStore().getRows());
			} else {
				rows = exporter.toText();
			}
			if (rows == null) {
				return "CSVデータを作成できませんでした";
			}
			KensyuuCsvForm form = new KensyuuCsvForm();
			StringBuilder err = new StringBuilder();
			if (!form.loadFile(err)) return err.toString();
			if (!form.hasLines()) form.loadDefaultHeader();
			// The setting can only turn attribute titles on; when false the form keeps its own
			// state.
			if (AppKensyuuApplication.configStore2.getBool("CSVタイトル")) form.setHasAttrTitle(true);
			if (!form.mapColumns(err)) return err.toString();
			// The same rows list is written after conversion succeeds.
			if (!form.convertRows(rows, err, AppKensyuuApplication.configStore2.getBool("層積計算式EXPORT"))) return err.toString();
			String path = exporter.findRecord(title);
			if (!CommonUtil.writeLines(path, rows)) {
				return path + "に書き込めませんでした";
			}
			CommonUtil.scanMediaFile(this, path);
			return "success";
		} catch (Throwable t) {
			return t.toString();
		}
	}

	public kensyuuinitialView findInitialView() {
		return (kensyuuinitialView) mainView.findViewById(R.id.kensyuuInitialView_accesssser);
	}

	public ViewflipStart findViewflipStart() {
		return (ViewflipStart) mainView.findViewById(R.id.viewflipstart_accesssser);
	}

	/**
	 * Created on first call and reused afterwards; getHelper works the same way.
	 */
	public CDeepLBaseKenshuu getDeepLearning() {
		if (deepLearning == null) {
			deepLearning = new CDeepLBaseKenshuu(this);
		}
		return deepLearning;
	}

	public FileCrypto getHelper() {
		if (helper == null) {
			helper = new FileCrypto(this);
		}
		return helper;
	}

	/** 帳票(層積)の巻立記録。ChouhyouConfigView が編集し SousekiPrinter が印字する。 */
	public ArrayList<ValueSet2> getPendingItems() {
		return pendingItems;
	}

	/** "" なら送信できる。それ以外は送信できない理由。 */
	public String getSummaryText() {
		// Delegates to InspectionRecord.checkSiteName; callers test for the empty string.
		return dataStore.checkSiteName();
	}

	public String getSecondaryText() {
		return dataStore.makeKey();
	}

	public int getVersionCode(String pkg) {
		// 同梱の画面(be.solvifen.mailsousin など)は別アプリでなくこのAPKの版
		if (pkg.startsWith("be.solvifen.")) pkg = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(pkg, 0);
			return info.versionCode;
		} catch (Throwable t) {
			// An unknown package or any lookup failure gives 0.
			return 0;
		}
	}

	/** 丸太(層積)計測側のデータが用意できているか。 */
	public boolean isReady() {
		// Checks only that SousekiApplication has a calc config; the toast is the only feedback.
		SousekiApplication app = (SousekiApplication) getApplication();
		if (app.getCalcConfig() == null) {
			Toast.makeText(this, "写真計測の準備ができていません", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** be.solvifen.mailsousin.MainActivity で files を添付して送る。done には成功 1、失敗 0。 */
	public void sendMail(ValueBase.Values files, Callback.JumpCallback done) {
		// Every SMTP value comes from the settings, empty when unset; MainActivity does the
		// sending.
		ConfigStore cs = AppKensyuuApplication.configStore2;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.EXTRA_SMTP_HOST, cs.getStringOrEmpty("pSMTP_SERVER"));
		intent.putExtra(MainActivity.EXTRA_SMTP_PORT, cs.getStringOrEmpty("pSMTP_PORT"));
		intent.putExtra(MainActivity.EXTRA_ACCOUNT, cs.getStringOrEmpty("pSMTP_ACCOUNT"));
		intent.putExtra(MainActivity.EXTRA_PASSWORD, cs.getStringOrEmpty("pSMTP_PASSWORD"));
		intent.putExtra(MainActivity.EXTRA_FROM, cs.getStringOrEmpty("pSMTP_FROMMAIL"));
		intent.putExtra(MainActivity.EXTRA_TO, cs.getStringOrEmpty("p送信先MAIL"));
		intent.putExtra(MainActivity.EXTRA_SUBJECT, "検収データ " + title);
		StringBuilder body = new StringBuilder();
		// The body starts with the project key, then one CRLF-ended line per attached file with
		// its path part 3.
		body.append(dataStore.makeKey()).append("\r\n");
		for (String f : files.items) {
			body.append(CommonUtil.getPathPart(f, 3)).append("\r\n");
		}
		intent.putExtra(MainActivity.EXTRA_BODY, body.toString());
		intent.putExtra(MainActivity.EXTRA_FILES, files.items);
		// done rides along as the registration tag and comes back as the listener's last argument,
		// so the anonymous listener needs no captured state.
		int id = registerCallbackWithObject(done, new ActivityResultListener() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data, Object tag) {
				// Success needs RESULT_OK, a result Intent and its "success" extra equal to
				// "success"; anything else, including backing out of the mail screen, reports 0.
				boolean ok = resultCode == RESULT_OK && data != null
						&& "success".equals(data.getStringExtra("success"));
				((Callback.JumpCallback) tag).CallbackJump(ok ? 1 : 0);
			}
		});
		startActivityForResult(intent, id);
	}

	public void stopTapSound() {
		CommonUtil.releaseTone();
	}

	/** Bluetooth 測定機器(pBT_YAMAYO機器MAC)へ接続/切断する。接続中の制御を返す。 */
	public SignalControlBtYamoyoMS updateBluetoothConnection(TapCountLayout layout, SignalControlBtYamoyoMS current, boolean connect, PositionRecord.PositionListener listener) {
		// Any current connection is closed and finished first, so calling with connect false just
		// disconnects and returns null.
		if (current != null) {
			current.close();
			current.finish();
		}
		if (!connect) {
			return null;
		}
		String mac = AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC");
		// No MAC configured means no connection attempt, only a toast.
		if (mac.compareTo("") == 0) {
			Toast.makeText(this, "測定機器が設定されていません", Toast.LENGTH_SHORT).show();
			return null;
		}
		SignalControlBtYamoyoMS bt = new SignalControlBtYamoyoMS();
		bt.setListener(listener);
		// The toast shows the outcome once open reports it; bt is returned regardless of that
		// outcome.
		bt.open(mac, this, new SignalControlBase.OpenCallback() {
			@Override
			public void onResult(boolean ok) {
				Toast.makeText(ActKensyuuSystemActivity.this, ok ? "測定機器に接続しました" : "測定機器に接続できませんでした", Toast.LENGTH_SHORT).show();
			}
		});
		return bt;
	}

	/** 開いているプロジェクト名をタイトルに出す。 */
	public void updateTitle() {
		if (isTitleEmpty()) {
			setTitle(getApplicationInfo().loadLabel(getPackageManager()));
		} else {
			setTitle(title);
		}
	}

	/** FTP設定(FTPURI…)のサーバへ <個別データ保管><title>_<端末コード>_<日時>/ としてアップロードする。 */
	public void uploadFiles(ArrayList<String> files, boolean showResult) {
		// An empty FTPURI turns upload off without any message.
		ConfigStore cs = AppKensyuuApplication.configStore2;
		String host = cs.getStringOrEmpty("FTPURI");
		if (host.compareTo("") == 0) {
			return;
		}
		// files is copied so later changes by the caller do not reach the task; showResult travels
		// as the callback's tag.
		TransferTask task = new TransferTask(this, new ArrayList<String>(files), new Callback.FtpCallback(showResult) {
			@Override
			public void onFinished(Object... args) {
				final String msg = String.valueOf(args[0]);
				// Only failures are shown, and only when showResult was true; posting keeps the
				// toast on the main thread whatever thread calls onFinished.
				if ((Boolean) tag && msg.compareTo("success") != 0) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActKensyuuSystemActivity.this, "FTP送信:" + msg, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}, host, AppKensyuuApplication.ftpPort, cs.getStringOrEmpty("個別データ保管"), cs.getStringOrEmpty("ACCOUNT"), cs.getStringOrEmpty("PASSWORD"),
				String.valueOf(cs.getBool("PASVMODE")), String.valueOf(cs.getBool("FTPSMODE")));
		task.start();
	}

	/**
	 * Remembers whether the last context menu belonged to the file grid, so the selection can be
	 * routed there.
	 */
	private boolean fileMenuShown = false;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		fileopenview fv = (fileopenview) mainView.findViewById(R.id.fileview_accesssser);
		fileMenuShown = fv != null && v == fv.findViewById(R.id.gridView1);
		if (fileMenuShown) {
			fv.createContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// contextMenuHelper gets the first chance at every item; the file grid only gets items it
		// did not take.
		if (contextMenuHelper.handleMenuItem(item)) {
			return true;
		}
		if (fileMenuShown) {
			// Cleared before handling so a later menu from another view is not routed to the file
			// grid.
			fileMenuShown = false;
			((fileopenview) mainView.findViewById(R.id.fileview_accesssser)).handleMenuItem(item);
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
