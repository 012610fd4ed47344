/*
 * Sets up the application process and holds state shared across the app. onCreate resolves the
 * storage paths, points ConfigStore at the settings file in the docs folder, and copies an older
 * settings file into place when only that one exists. It then registers the battery receiver,
 * stores itself in appContext and loads configStore2 and gpsConfigStore. initDirectories is a
 * separate static step that depends on appContext and configStore2 already being set. It checks or
 * creates each required folder in a fixed order and stops at the first failure, deletes leftover
 * jpg files from the temp folder, fills in default config values and makes sure the voice xml
 * asset is in the system cache.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import zallavan.kensyuu.geodesy.AssetCopier;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.FileNameUtil;
import norririo.maruta.SousekiApplication;

import java.io.File;

public class AppKensyuuApplication  extends SousekiApplication {
	
	//試用版の場合、trueのこと。
	
	public static boolean isTrial(){
		return false;
	}

	public static Context appContext;
	
	/**
	 * Status codes are spaced by ten: idle 0, running 10, done 20, failed 30.
	 */
	public static final int STATUS_IDLE =0;
	public static final int STATUS_RUNNING =10;
	public static final int STATUS_DONE =20;
	public static final int STATUS_FAILED =30;

	public static final String APP_FOLDER_NAME = "BearuqPhots";
	/**
	 * The temp folder sits inside the app folder, and both are resolved against
	 * CommonUtil.getSdcardPath() when used.
	 */
	public static final String TEMP_FOLDER_NAME = APP_FOLDER_NAME +  "/temp";

    /**
     * These stores start as empty instances so they are never null; onCreate replaces the two
     * ConfigStore fields when loading succeeds.
     */
    public static LockScreen settingsHolder = new LockScreen();
    public static ConfigStore configStore2 = new ConfigStore();
	public static ConfigStore gpsConfigStore = new ConfigStore();
	public static int pendingCount = 0;
	public static Uri updateUrl = Uri.parse("https://www.maker.example/update_android.html");
	public static Uri updateUrlBackup = Uri.parse("https://www.maker.example/update_android.html");
	public static String versionUrl = "https://www.update-host.example/update/readversion.txt";
	public static String ftpPort = "21";
	public static final String LABEL_LEGACY_NO_STOCK = "従来版(材積なし)";
	public static final String LABEL_WITH_STOCK = "材積あり";
	public static final String LABEL_NATIONAL_GENERAL = "国有林_一般";
	public static final String LABEL_NATIONAL_GENERAL_70 = "国有林_一般70まで";
	public static final String LABEL_NATIONAL_GENERAL_SMALL = "国有林_一般_小径";
	public static final String LABEL_NATIONAL_AKITA_CEDAR = "国有林_秋田スギ";
	public static final String LABEL_NATIONAL_LAYERED = "国有林_層積";
	public static final String LABEL_INSPECTION_SLIP = "検収帳票";
    public static final int NO_RESULT = -1;
	static boolean initialized = false;
	/**
	 * folderCreated and hasError are static and nothing in this class clears them, so their values
	 * carry over to any later call of initDirectories in the same process.
	 */
	static boolean folderCreated = false;
	static boolean hasError = false;

    public static boolean initDirectories()
    {
        // This message is shown when any folder had to be created; every failing step overwrites
        // it with its own message.
        String returnCode = "アプリを初期化しました。終了します。";

        // Each folder step runs only while hasError is false, so the first failure skips every
        // later step. In each step, an existing path that is not a directory gives message (異常1),
        // and a directory that could not be created gives (異常2).
        if(hasError == false){
            File docsDir = new File(FilePaths.getStorageDocsDir());
            if(docsDir.exists() == true){
                if(docsDir.isDirectory() == false) {
                    hasError = true;
                    returnCode = FilePaths.getStorageDocsDir() + "フォルダが生成できません。起動できません。(異常1)";
                }
            } else {
                if(CommonUtil.makeDirectory(docsDir.toString(), appContext)  == true) {
                    folderCreated = true;
                } else {
                    hasError = true;
                    returnCode = FilePaths.getStorageDocsDir() + "フォルダが生成できません。起動できません。(異常2)";
                }
            }
        }
        if(hasError == false){
            File appFolder = new File(CommonUtil.getSdcardPath() + APP_FOLDER_NAME);
            if(appFolder.exists() == true){
                if(appFolder.isDirectory() == false) {
                    hasError = true;
                    returnCode =  APP_FOLDER_NAME + "フォルダが生成できません。起動できません。(異常1)";
                }
            } else {
                if(CommonUtil.makeDirectory(appFolder.toString(), appContext)  == true) {
                    folderCreated = true;
                } else {
                    hasError = true;
                    returnCode =  APP_FOLDER_NAME + "フォルダが生成できません。起動できません。(異常2)";
                }
            }
        }
        if(hasError == false){
            File tempFolder = new File(CommonUtil.getSdcardPath() + TEMP_FOLDER_NAME);
            if(tempFolder.exists() == true){
                if(tempFolder.isDirectory() == false) {
                    hasError = true;
                    returnCode = TEMP_FOLDER_NAME +  "フォルダが生成できません。起動できません。(異常1)";
                }
            } else {
                if(CommonUtil.makeDirectory(tempFolder.toString(), appContext)  == true) {
                    folderCreated = true;
                } else {
                    hasError = true;
                    returnCode = TEMP_FOLDER_NAME +  "フォルダが生成できません。起動できません。(異常2)";
                }
            }
        }
        if(hasError == false){
            File docsDir = new File(FilePaths.getErrLogRootDir());
            if(docsDir.exists() == true){
                if(docsDir.isDirectory() == false) {
                    hasError = true;
                    returnCode = FilePaths.getErrLogRootDir() + "フォルダが生成できません。起動できません。(異常1)";
                }
            } else {
                if(CommonUtil.makeDirectory(docsDir.toString(), appContext)  == true) {
                    folderCreated = true;
                } else {
                    hasError = true;
                    returnCode = FilePaths.getErrLogRootDir() + "フォルダが生成できません。起動できません。(異常2)";
                }
            }
        }
        // Set whether or not the error-log folder step succeeded, so logging always has a target
        // path.
        DebugLog.logPath = FilePaths.getErrLogRootDir() + "AppKensyuuCatchInfo.txt";
        if(hasError == false){
            File docsDir = new File(FilePaths.getPrinterDocRootDir());
            if(docsDir.exists() == true){
                if(docsDir.isDirectory() == false) {
                    hasError = true;
                    returnCode = FilePaths.getPrinterDocRootDir() + "フォルダが生成できません。起動できません。(異常1)";
                }
            } else {
                if(CommonUtil.makeDirectory(docsDir.toString(), appContext)  == true) {
                    folderCreated = true;
                } else {
                    hasError = true;
                    returnCode = FilePaths.getPrinterDocRootDir() + "フォルダが生成できません。起動できません。(異常2)";
                }
            }
        }
        if(hasError == false){
            File docsDir = new File(FilePaths.getSystemCacheRootDir());
            if(docsDir.exists() == true){
                if(docsDir.isDirectory() == false) {
                    hasError = true;
                    returnCode = FilePaths.getSystemCacheRootDir() + "フォルダが生成できません。起動できません。(異常1)";
                }
            } else {
                if(CommonUtil.makeDirectory(docsDir.toString(), appContext)  == true) {
                    folderCreated = true;
                } else {
                    hasError = true;
                    returnCode = FilePaths.getSystemCacheRootDir() + "フォルダが生成できません。起動できません。(異常2)";
                }
            }
        }
        if(hasError == false){
            FileNameUtil fjl = new FileNameUtil();
            // With the temp folder created or confirmed above, its listing is scanned for leftover
            // images.
            String[] fl = fjl.listFilesByExtensions(CommonUtil.getSdcardPath() + TEMP_FOLDER_NAME,null,0);
            for(String temp2 :fl){
                // Names starting with a dot are skipped, so hidden entries are never deleted.
                if(temp2.indexOf(".") != 0){
                    // Deletes the file when CommonUtil.getPathPart(name, 2) equals ".jpg" ignoring
                    // case, so ".JPG" also matches.
                    if(CommonUtil.getPathPart(temp2,2).compareToIgnoreCase(".jpg") == 0){
                        CommonUtil.deleteFile(CommonUtil.getSdcardPath() + TEMP_FOLDER_NAME +  "/" + temp2);
                    }
                }
            }
        }

        if(hasError == false){
            // Each default is written only when the stored value is empty, so values the user has
            // already set are kept.
            if(configStore2.getStringOrEmpty("個別属性１ＴＬ").compareTo("") == 0){
                configStore2.setString("個別属性１ＴＬ","個別属性");
            }
            if(configStore2.getStringOrEmpty("個別属性２ＴＬ").compareTo("") == 0){
                configStore2.setString("個別属性２ＴＬ","個別属性");
            }
            if(configStore2.getStringOrEmpty("個別属性３ＴＬ").compareTo("") == 0){
                configStore2.setString("個別属性３ＴＬ","個別属性");
            }
            if(configStore2.getStringOrEmpty("属性１ＴＬ").compareTo("") == 0){
                configStore2.setString("属性１ＴＬ","属性１");
            }
            if(configStore2.getStringOrEmpty("属性２ＴＬ").compareTo("") == 0){
                configStore2.setString("属性２ＴＬ","属性２");
            }
            if(configStore2.getStringOrEmpty("属性３ＴＬ").compareTo("") == 0){
                configStore2.setString("属性３ＴＬ","属性３");
            }
            if(configStore2.getStringOrEmpty("属性４ＴＬ").compareTo("") == 0){
                configStore2.setString("属性４ＴＬ","属性４");
            }
            if(configStore2.getStringOrEmpty("端末ＩＤ").compareTo("") == 0){
                configStore2.setString("端末ＩＤ","A");
            }
            String sub1Tl = configStore2.getStringOrEmpty("検収開始前属性１表示");
            String sub2Tl = configStore2.getStringOrEmpty("検収開始前属性２表示");
            String sub3Tl = configStore2.getStringOrEmpty("検収開始前属性３表示");
            if(sub1Tl.compareTo("") == 0){
                configStore2.setString("検収開始前属性１表示","1");
            }
            if(sub2Tl.compareTo("") == 0){
                configStore2.setString("検収開始前属性２表示","1");
            }
            if(sub3Tl.compareTo("") == 0){
                configStore2.setString("検収開始前属性３表示","1");
            }

            {
                String temp13 = FilePaths.getSystemCacheRootDir() + "onsei_genbokulist.xml";
                File f13 = new File(temp13);
                // The asset is copied only when the file is missing. On a failed copy a toast is
                // shown and FilePaths.baseDir keeps its previous value; otherwise baseDir points
                // at the xml in the cache folder.
                if(f13.exists() == false) {
                    if (AssetCopier.copyAsset(AppKensyuuApplication.appContext,"onsei_genbokulist.xml",temp13) == false) {
                        //この場合、音声データは無し
                        Toast.makeText(appContext,"SystemCacheに音声xmlを置けませんでした",Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtil.scanMediaFile(appContext,temp13);
                        FilePaths.baseDir = temp13.toString();
                    }
                } else {
                    FilePaths.baseDir = temp13.toString();
                }
            }
        }
        // Returns false on the first run, when any folder had to be created, as well as on error,
        // and shows the message in both cases. It returns true only when every folder already
        // existed and no step failed.
        if((folderCreated == true) || (hasError == true)){
            Toast.makeText(appContext,returnCode,Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

    /**
     * Treats the build as debug when the installed versionName contains "debug" in any letter
     * case, e.g. "1.2-DEBUG".
     */
    public boolean isDebugVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable t) {
        }
        return packageInfo.versionName.toLowerCase().indexOf("debug") != -1;
    }

    public static boolean isDebugMode() {
        // Unlike isDebugVersion, this reads the build flag and ignores the version name.
        return BuildConfig.DEBUG;
    }


	@Override
	public void onCreate() {
		super.onCreate();

        // Must run first, because every FilePaths getter used below depends on it.
        FilePaths.initFilesDir(getApplicationContext());

		File docsDir = new File(FilePaths.getStorageDocsDir());
		if(docsDir.exists() == false){
            CommonUtil.makeDirectory(docsDir.toString(), AppKensyuuApplication.appContext);
		}
        // Must be set before ConfigStore.load is called with this path further down.
        ConfigStore.basePath = FilePaths.getStorageDocsDir() + "検収config.pcs";

        File f1 = new File(CommonUtil.getSdcardPath() + "kensyuuconfig.pcr");
        File f2 =  new File(FilePaths.getStorageDocsDir() + "検収config.pcs");
        f1.exists();
        f2.exists();

        // The older settings file is copied only when the new one is missing, so an existing new
        // file is never overwritten.
        if((f1.exists() == true)&&(f2.exists() == false)){
                if(CommonUtil.copyFile(CommonUtil.getSdcardPath() + "kensyuuconfig.pcr",FilePaths.getStorageDocsDir() + "検収config.pcs") == true){
                    CommonUtil.scanMediaFile(this,FilePaths.getStorageDocsDir() + "検収config.pcs");
                }
        }

		IntentFilter filterBatteryStatus = new IntentFilter();
		{
			filterBatteryStatus.addAction(Intent.ACTION_BATTERY_CHANGED);
			// The battery receiver stays registered for the life of the application object.
			registerReceiver(DeviceInfo.batteryReceiver, filterBatteryStatus);
		}
		// Assigned before the loads below, because the GPS store is loaded with appContext.
		AppKensyuuApplication.appContext = this;
		// Any load failure is swallowed, leaving the empty stores from the field initializers in
		// place.
		try{
			configStore2 = ConfigStore.load(ConfigStore.basePath, (Context) null);
			gpsConfigStore = ConfigStore.load("gpsinfo", AppKensyuuApplication.appContext);
		} catch (Throwable e){
		}

	}
	public static boolean isMainThread(){
		// True only when called on the main looper's thread. It needs appContext, so it works only
		// after onCreate has assigned it.
		return Thread.currentThread().equals(appContext.getMainLooper().getThread());
	}

}
