/*
 * Builds the storage paths the app uses: fixed MyDocuments subfolders given as relative paths, the
 * same folders rooted at the SD card path from CommonUtil, and the app's files and shared_prefs
 * directories. All state lives in static fields. initFilesDir must run before getFilesDir returns
 * anything but the empty string. initStorage sets storageMode, which picks the root that
 * getStorageDocsDir returns.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.File;

/** ファイル格納場所の一括管理クラス */
public class FilePaths {
	
    private static String sharedPrefsDir = "";
    private static String appFilesDir = "";     // appFilesDir = context.getFilesDir().toString() + "/";
	/**
	 * 0 selects the SD card root in getStorageDocsDir. initStorage sets it to 1 once the package
	 * data directory is resolved, or back to 0 for a null context.
	 */
	private static int storageMode = 0;
	private static final int CONFIG_ID = 1;
	private static final String CONFIG_FILE_NAME = "bearuqconfig.ccc";
	private static final String DOCUMENTS_DIR = "MyDocuments/";
	private static final String ERR_LOG_DIR = "err_log/";
	private static final String PRINTER_DOC_DIR = "printer_doc/";
	private static final String SYSTEM_CACHE_DIR = "system_cache/";
    public static String baseDir = "";

	
    /** CONFIG_ID の設定ファイルのパスを返す */
    public static String getConfigPath() {
        return configPathFor(CONFIG_ID);
    }

    /**
     * Only CONFIG_ID (1) maps to a path, the SD card path plus the config file name; any other id
     * returns the empty string.
     */
    public static String configPathFor(int configId) {
        String result = "";
        String baseDir1 = CommonUtil.getSdcardPath()+CONFIG_FILE_NAME;
        switch(configId){
            case CONFIG_ID: result = baseDir1;
        }
        return result;
    }

	
    FilePaths(){}
	/** アプリのファイルディレクトリを保持する */
	public static void initFilesDir(Context context){
		// /data/data/package名/files/
		appFilesDir = context.getFilesDir().toString()+"/";
	}

	
	public static String getDocumentsDir() {
		return DOCUMENTS_DIR;  // "MyDocuments/"
	}
	
	/**
	 * With a null context the mode falls back to 0 and sharedPrefsDir is cleared. If
	 * getApplicationInfo throws, both fields keep their previous values.
	 */
	public static void initStorage(Context context) {
		if(context == null){
			storageMode = 0;
			sharedPrefsDir="";
		}
		else {
			try{
					sharedPrefsDir = context.getPackageManager().getApplicationInfo(
							context.getPackageName(),0).dataDir + File.separator + "shared_prefs" +File.separator;
					
					storageMode = 1;
					File sdirX = new File(sharedPrefsDir);
					// When shared_prefs does not exist yet, committing one value into a throwaway
					// "test" preference file makes Android create the folder. The written test.xml
					// is then deleted.
					if(sdirX.exists()==false || sdirX.isDirectory()==false){
						// 書き込みを一度行って shared_prefs ディレクトリを作らせる
						SharedPreferences pref = context.getSharedPreferences("test", Context.MODE_PRIVATE);
						try{
							SharedPreferences.Editor editor=pref.edit();
							editor.putLong("1",1l);
		       				editor.commit();
		       				sdirX = new File(sharedPrefsDir+"/test.xml");
		       				sdirX.delete();
		       				if(sdirX.exists()){}
						}catch(Exception ex){/*IGNORE*/}
					}
			} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Relative path only, with no root; getErrLogRootDir gives the same folder under the SD card
	 * path.
	 */
	public static String getErrLogDir() {
		return DOCUMENTS_DIR+ERR_LOG_DIR;
	}
	
	/** /data/data/package名/files/ を返す */
	public static String getFilesDir() {
		return appFilesDir;
	}
	
	/**
	 * Mode 0 gives the SD card path plus MyDocuments/. Mode 1 gives a fixed MyDocuments/ folder
	 * under shared_prefs. Both results end with a slash, so callers append a subfolder name
	 * directly.
	 */
	public static String getStorageDocsDir() {
		return storageMode==0 ? CommonUtil.getSdcardPath()
				+DOCUMENTS_DIR : "/data/data/zallavan.bear1/shared_prefs/MyDocuments/";
	}
	
	public static String getDocumentsRootDir() {
		return CommonUtil.getSdcardPath()+DOCUMENTS_DIR;
	}
	
    /** エラーログディレクトリを取得 */
    public static String getErrLogRootDir() {
        return CommonUtil.getSdcardPath()+DOCUMENTS_DIR+ERR_LOG_DIR;
    }



	/**
	 * プリンター出力関連ファイルを出力するディレクトリを取得
	 */
	public static String getPrinterDocRootDir() {
		return CommonUtil.getSdcardPath()+DOCUMENTS_DIR+PRINTER_DOC_DIR;
	}
	
	/** システムキャッシュ用ディレクトリを取得 */
	public static String getSystemCacheRootDir() {
		return CommonUtil.getSdcardPath()+DOCUMENTS_DIR+SYSTEM_CACHE_DIR;
	}
	
}
