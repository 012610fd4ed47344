/*
 * Prepares a native engine by making sure six encrypted data parts exist in the app's files
 * directory, getting them when needed, and passing each decrypted part to native code. start is
 * the entry point: it copies two asset text files if absent, then goes straight to initEngine when
 * all parts are present. Otherwise it copies the parts from the storage card through downloadFiles
 * or, once the user agrees, fetches them through UpdateChecker, startUpdate and Downloader, after
 * which onDownloadResult initializes the engine and writes DL_INFO. checkForUpdate compares a
 * remote version ID with the one in DL_INFO and offers the same download. The callback given to
 * start receives CallbackJump(1) once the engine is ready or nothing needs loading.
 */
package zallavan.kensyuu.deepleaning;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import be.solvifen.mailsousin.base.jbase;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.ValueTask;
import zallavan.kensyuu.update.Downloader;
import zallavan.kensyuu.update.UpdateChecker;

import java.io.File;
import java.util.ArrayList;

import norririo.maruta.base.FileUtil;
import norririo.maruta.deepleaning.CDeepLbase;

public class CDeepLBaseKenshuu {
    private ActKensyuuSystemActivity activity = null;
    private ProgressDialog progressDialog = null;
    /**
     * Set by start and called from initEngine, either at once or from its worker thread.
     */
    private Callback callback = null;
    // 丸太情報のバージョンファイルの場所。試験ではこのマシンのサーバーを指す。
    public static String versionUrl = "https://updates.example/update/readversionJitsuta.txt";
    static {
        // Loads the native library when the class is initialized, before any native method below
        // can be called.
        System.loadLibrary("native-lib");
    }

    /**
     * Native method. initEngine stores its result, and that of GetFukugouKey16, in the helper's
     * aesKey and aesIv before decrypting the parts.
     */
    public native String GetFukugouKey32();

    public native String GetFukugouKey16();

    /**
     * Native method. When it returns false, initEngine skips decryption and signals the callback
     * at once.
     */
    public native boolean IsFirstCheck();

    /**
     * Native method. initEngine passes it each decrypted part in order from 0 to FILE_COUNT - 1 on
     * a worker thread.
     */
    public native void StockGakushuuFile(
            byte[] f_GakushuuData);

    /**
     * 丸太情報のバージョンアップをチェックする。
     */
    public void checkForUpdate() {
        // The Handler is created on the calling thread, so this must run on a thread with a
        // Looper, such as the UI thread.
        UpdateChecker updateChecker = new UpdateChecker(new Handler());
        String filesDir = activity.getFilesDir().getPath() + "/";
        String versionFile = filesDir + "versioninfo.txt";

        updateChecker.checkUpdate(activity,
                versionUrl,
                versionFile,
                "DeepLeaningFile",
                false,
                new Callback.ResultListener() {
                    @Override
                    public void onResult(Object[] g_JsonDatas) {
                        // Nothing happens when the check gave no result or did not write the
                        // version file.
                        if (g_JsonDatas == null || !new File(versionFile).exists()) {
                            return;
                        }
                        UpdateChecker.VersionInfo getData2 = (UpdateChecker.VersionInfo) g_JsonDatas[0];
                        StringBuilder readversioninfo = new StringBuilder();
                        jbase.LoadTextFileAlls(filesDir + "DL_INFO", readversioninfo);

                        // saveVersionInfo writes the version ID as the last comma-separated field
                        // of DL_INFO, so that field is the installed version, and an empty file
                        // counts as version 0. For example, a file ending in Version_ID,3 against
                        // a remote alias of 5 gives 5 > 3, and the prompt appears.
                        String data[] = readversioninfo.toString().split(",");
                        int jitumakiversion = 0;
                        if (!readversioninfo.toString().trim().isEmpty()) {
                            jitumakiversion = Integer.parseInt(data[data.length - 1]);
                        }
                        int aps_version = Integer.parseInt(getData2.alias);
                        if (aps_version > jitumakiversion) {
                            // ダウンロード確認
                            DialogHelper.showTwoButtons(activity,
                                    "丸太情報データ更新確認",
                                    "最新の丸太情報データがあります。\nダウンロードしますか？\n(数分かかります)",
                                    "はい", "キャンセル", new ResultCallback() {
                                        @Override
                                        public void DissmasFunction(Bundle bundle, boolean r_conf) {
                                            // Only a bundle whose result flag is true starts the
                                            // download.
                                            if (bundle == null) return;
                                            if (bundle.getBoolean("result")) {
                                                startUpdate();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    private void saveVersionInfo(UpdateChecker.VersionInfo info) {
        String filesDir = activity.getFilesDir().getPath() + "/";
        CalendarDate cd = CalendarDate.now();
        // The int casts drop any fraction, and the month and day are not zero-padded.
        String writeVersion = (int)cd.year + "/" + (int)cd.month + "/" + (int)cd.day;
        // Label/value pairs joined by commas. Version_ID comes last because checkForUpdate reads
        // the final field as the version number.
        writeVersion = "Download_day," + writeVersion + ","
                + "Version_Day," + info.url + ","
                + "Version_ID," + info.alias;
        jbase.SaveTextFileAll(filesDir + "DL_INFO", writeVersion);
    }

    /**
     * Number of data parts. Each part is stored under a file name ending in its index, 0 to 5.
     */
    public static final int FILE_COUNT = 6;

    private void onDownloadResult(UpdateChecker.VersionInfo info, int result) {
        // Result 1 is the only value treated as success. The version is saved only after
        // initEngine has been called, and any other value leaves DL_INFO unchanged.
        if (result == 1) {
            initEngine();
            saveVersionInfo(info);
        } else {
            DialogHelper.showMessage(activity, "確認", "丸太情報データのダウンロードに失敗しました。");
        }
    }

    /**
     * True only when the storage card holds the version file, the file names a DeepLeaningFile
     * entry, and all FILE_COUNT parts exist beside it. Any exception or missing piece gives false.
     */
    private boolean checkLocalFiles() {
        try {
            String cardPath = jbase.CheckSDCard();
            String versionFilePath = cardPath + "readversionJitsuta.txt";
            if (new File(versionFilePath).exists()) {
                UpdateChecker.VersionInfo info = null;
                ArrayList<UpdateChecker.VersionInfo> list = new ArrayList<>();
                ArrayList<String> lines = new ArrayList<>();
                StringBuilder readversioninfo = new StringBuilder();
                if (jbase.LoadTextFileAlls(versionFilePath, readversioninfo)) {
                    jbase.ToArray(readversioninfo.toString(), lines, null);
                    if (!UpdateChecker.parseVersions(lines, list)) {
                        return false;
                    }
                    info = UpdateChecker.findByName(list, "DeepLeaningFile");
                }
                if (info == null) return false;
                // folderName keeps the leading slash: for a path ending in /pack it is /pack, and
                // part 0 is looked up as cardPath + /pack0.
                String folderName = info.path.substring(info.path.lastIndexOf("/"));
                for (int i = 0; i < FILE_COUNT; i++) {
                    if (!new File(cardPath + folderName + i).exists()) return false;
                }
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    private void startUpdate() {
        String filesDir = activity.getFilesDir().getPath() + "/";
        // Reads the version file that UpdateChecker has just written. If it has no DeepLeaningFile
        // entry, nothing is downloaded.
        UpdateChecker.VersionInfo info = UpdateChecker.findVersion(filesDir + "versioninfo.txt", "DeepLeaningFile");
        if (info != null) {
            ArrayList<String> urls = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            String folderName = info.path.substring(info.path.lastIndexOf("/"));
            // Only parts missing from the files directory are queued, so parts left by an earlier
            // partial download are kept and not fetched again.
            for (int i = 0; i < FILE_COUNT; i++) {
                if (!new File(filesDir + folderName + i).exists()) {
                    urls.add(info.path + i);
                    paths.add(filesDir + folderName + i);
                }
            }
            Downloader.download(activity, paths, urls, result -> onDownloadResult(info, result));
        }
    }

    public CDeepLBaseKenshuu(Context context) {
        // The context must be an ActKensyuuSystemActivity; any other Context throws
        // ClassCastException here.
        activity = (ActKensyuuSystemActivity) context;
    }

    /**
     * Copies each part from the storage card into the files directory and deletes the card copy.
     * The work runs on a worker thread behind a progress dialog that cannot be cancelled.
     */
    private void downloadFiles() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("写真版準備");
        progressDialog.setMessage("丸太情報コピー中");
        progressDialog.setCancelable(false);
        final Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    int i = 0;
                    String cardPath = jbase.CheckSDCard();
                    String versionFilePath = cardPath + "/readversionJitsuta.txt";
                    String filesDir = activity.getFilesDir().getPath() + "/";
                    ArrayList<UpdateChecker.VersionInfo> list = new ArrayList<>();
                    ArrayList<String> lines = new ArrayList<>();
                    StringBuilder readversioninfo = new StringBuilder();
                    jbase.LoadTextFileAlls(versionFilePath, readversioninfo);
                    jbase.ToArray(readversioninfo.toString(), lines, null);
                    UpdateChecker.parseVersions(lines, list);
                    final UpdateChecker.VersionInfo info = UpdateChecker.findByName(list, "DeepLeaningFile");
                    String folderName = info.path.substring(info.path.lastIndexOf("/"));
                    // For each index: copy, delete, then call MediaScan2 on the card path. A
                    // failure at any step jumps to the catch, which only dismisses the dialog.
                    while (true) {
                        if (i >= FILE_COUNT) break;
                        jbase.copyFile(cardPath + folderName + i, filesDir + folderName + i);
                        jbase.deleteFile(cardPath + folderName + i);
                        jbase.MediaScan2(activity, cardPath + folderName + i);
                        i++;
                    }
                    progressDialog.dismiss();
                    // initEngine creates a dialog and a Handler, so it is posted to the UI thread
                    // rather than run on this worker thread.
                    ActKensyuuSystemActivity.uiHandler.post(() -> {
                        initEngine();
                        saveVersionInfo(info);
                    });
                } catch (Throwable e1) {
                    progressDialog.dismiss();
                }
            }
        });
        // The thread starts 80 ms later, so show() below has already run and the dialog is visible
        // before copying begins.
        new Handler().postDelayed(new ValueTask(t) {
            public void run() {
                ((Thread) value).start();
            }
        }, 80);
        progressDialog.show();
    }

    private void initEngine() {
        try {
            // With nothing to load, the callback fires at once and no dialog is shown.
            if (!IsFirstCheck()) {
                if (callback != null) callback.CallbackJump(1);
                return;
            }

            activity.getHelper().aesKey = GetFukugouKey32();
            activity.getHelper().aesIv = GetFukugouKey16();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("写真版準備");
            progressDialog.setMessage("Engine初期化中");
            progressDialog.setCancelable(false);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    boolean loaded = false;
                    try {
                        String filesDir = activity.getFilesDir().getPath() + "/";
                        // Parts yolov3obj_a0 to yolov3obj_a5 are decrypted and handed to native
                        // code in index order. Any exception stops the loop and leaves loaded
                        // false.
                        for (int i = 0; i < FILE_COUNT; i++) {
                            byte[] buf_ = activity.getHelper().decryptFile(
                                    filesDir + "yolov3obj_a" + i);
                            StockGakushuuFile(buf_);
                        }
                        loaded = true;
                    } catch (Throwable e1) {
                    }
                    // 完了表示
                    try {
                        // The completion message stays for half a second whether or not loading
                        // succeeded. Only after that does the failure message or the callback
                        // follow.
                        progressDialog.setMessage("完了しました");
                        Thread.sleep(500);
                    } catch (Throwable e1) {
                    }
                    progressDialog.dismiss();
                    if (!loaded) {
                        ActKensyuuSystemActivity.uiHandler.post(() -> DialogHelper.showMessage(activity, "確認", "丸太情報データの読み込みに失敗しました。"));
                        return;
                    }
                    // On success the callback runs on this worker thread, not on the UI thread.
                    if (callback != null) callback.CallbackJump(1);
                }
            });
            new Handler().postDelayed(new ValueTask(t) {
                public void run() {
                    ((Thread) value).start();
                }
            }, 80);
            progressDialog.show();

        } catch (Throwable e1) {
        }
    }

    public void start(Callback callback) {
        this.callback = callback;
        String filesDir = activity.getFilesDir().getPath() + "/";
        File objNamesFile = new File(filesDir + "objnames");
        File yoloCfgFile = new File(filesDir + "yolov3cfg");
        if (!objNamesFile.exists() || !yoloCfgFile.exists()) {
            if (!objNamesFile.exists())
                CDeepLbase.copyAssetText("objnames", objNamesFile.getPath(), activity);
            if (!yoloCfgFile.exists())
                CDeepLbase.copyAssetText("yolov3cfg", yoloCfgFile.getPath(), activity);
        }
        int i = 0;
        // Stops at the first missing part, so i equals FILE_COUNT only when all parts exist. With
        // parts 0 and 1 present and part 2 missing, i is 2.
        for (i = 0; i < FILE_COUNT; i++) {
            if (!new File(filesDir + "yolov3obj_a" + i).exists()) break;
        }
        if (i != FILE_COUNT) {
            // Parts already on the storage card are copied in instead of downloaded.
            if (checkLocalFiles()) {
                downloadFiles();
            } else {
                // ダウンロード確認
                DialogHelper.showTwoButtons(activity,
                        "ダウンロード確認",
                        "丸太情報データ(240MB)をダウンロードします。\n数分かかりますがよろしいですか？\n(※ Wifiに接続してください)",
                        "はい", "キャンセル", new ResultCallback() {
                            @Override
                            public void DissmasFunction(Bundle bundle, boolean r_conf) {
                                if (bundle == null) return;
                                if (bundle.getBoolean("result")) {
                                    // アップデートチェック
                                    UpdateChecker updateChecker = new UpdateChecker(new Handler());
                                    String versionFile = filesDir + "versioninfo.txt";
                                    updateChecker.checkUpdate(activity,
                                            versionUrl,
                                            versionFile,
                                            "DeepLeaningFile",
                                            true,
                                            new Callback.ResultListener() {
                                                @Override
                                                public void onResult(Object[] g_JsonDatas) {
                                                    // Whether the check succeeded is judged only by
                                                    // whether the version file now exists.
                                                    if (!new File(versionFile).exists()) {
                                                        DialogHelper.showWithCallback(activity,
                                                                "確認",
                                                                "ダウンロードに失敗しました。\nWifi接続を確認してください。",
                                                                new ResultCallback() {
                                                                    @Override
                                                                    public void DissmasFunction(Bundle bundle, boolean r_conf) {
                                                                    }
                                                                });
                                                        return;
                                                    }
                                                    startUpdate();
                                                }
                                            });
                                }
                            }
                        });
            }
        } else {
            // All parts are present, so the code goes straight to decryption and loading.
            initEngine();
        }
    }
}
