/*
 * Holds the app's process-wide startup state in static fields: the context, the start mode, the
 * configuration map, and the data-folder and config-file names. Folder creation and config loading
 * are handed to a registered CheckCreateFolderListener2. Its base methods create the data folder
 * under jbase.CheckSDCard() and load m_Configsys from it, clearing and re-saving the map when
 * loading fails. m_appContext, DATAFOLDER and SD_CONFIGFILEName must be set before the path
 * helpers, the signature check or the save are used. A listener must be registered before
 * CheckCreateFolder or Datainitial does any work.
 */
package be.solvifen.mailsousin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import be.solvifen.mailsousin.base.JMapStringToString;
import be.solvifen.mailsousin.base.jbase;

import java.io.File;
import java.util.ArrayList;

public class AppInitialData {

	// 定数

	// アプリのコンテキスト
	public static Context m_appContext = null;

	public static final int APPLYX_OF_KIDO_MAE = 0 ; // 起動前 Broad初期化前

	// アプリ完全起動モード
	public static final int APPLYX_OF_NORMAL = 11; // 完全起動

	// モード切替
	public static int m_xApplyMode;

	/**
	 * Key/value configuration read from and written to GetDataFolder() + SD_CONFIGFILEName; Clear
	 * followed by ConfigsysSave resets the file on disk.
	 */
	public static JMapStringToString m_Configsys = new JMapStringToString();
	/**
	 * Set only when Datainitial runs without a listener; while it is true, Datainitial returns
	 * true at once.
	 */
	static boolean m_DatainitialSuccessed = false;
	public static String m_Version = "";

	public static final String Err_CONFIG_FILE_BREAK = "設定格納ファイルが破損しています。";

	// MicroSD カード ファイル
	public static String DATAFOLDER = "";
	public static String SD_CONFIGFILEName = "";

	// データフォルダのパスを返す
	public static String GetDataFolder() {
		// Joins the prefix from jbase.CheckSDCard(), DATAFOLDER and a trailing slash, so callers
		// append a bare file name.
		return jbase.CheckSDCard() + DATAFOLDER + "/";
	}


	// アプリのインターナルハードディスクのファイルパスを返す
	public static String GetInterDiskPath() {
		// Needs m_appContext to be set; returns the app-private files directory with a trailing
		// slash.
		return m_appContext.getFilesDir().toString() + "/";
	}

	// 署名チェック　一致する署名があればtrue
	public static boolean GetDebugModeCheck() {
		Context context = m_appContext;
		ArrayList<String> signatureLog = new ArrayList<>();
		signatureLog.add("ReleseModeCheck");
		boolean signatureMatched = false;
		try {
			// Reads the installed package's signing certificates; any failure here or in the loop,
			// including a null context, lands in the catch and gives false.
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			for (Signature signature : signatures) {
				signature.toByteArray();
				String sigText = signature.toString();
				String sigChars = signature.toCharsString();
				int hashCode = sigText.hashCode();
				// Compares each certificate's hex character form with one fixed certificate text;
				// the first exact match ends the loop.
				if (sigChars.compareTo("308201e53082014ea0030201020204581c7283300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3136313130343131333533315a170d3436313032383131333533315a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100aca40f296676fcb58cfd52b2714369a2e383fe05f89e8db1dafbbc6f97b93a982c5c1455eb5936b3577b2f5692e7fb9de70fe448fd3f9fe4dd374bf15cdc0f84a3be4d1c5a6e6dbc4e07e223686ddc6b879b1e46cbf9494203cb322650e5efb48535cd8a8413cb107785f18f8fad5405d9f52ef9d42d62ac3cd0e62a8d319ef50203010001300d06092a864886f70d0101050500038181007451e6397ca0aad4fba15076a1e72c3b8536100a4c18c653fe2d114e9ccbd0ce0b2b1d1ebc466723030df9a25d0fb68fd52a7440927435b43ee00218f8d22a99aa47962bd682aba6e655d1df636fe103dd8ab98c430270953ff686f3bcfe73c93e717f8da5958e385c40eed42a70a5d4d82b36cd4dfc651cdb200bd451f2bc67")
						== 0) {
					signatureMatched = true;
					break;
				}
				signatureLog.add(String.format("%x", hashCode));
				signatureLog.add("[改行]");
				signatureLog.add(sigChars);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		if (signatureMatched == false) {
			return false;
		}
		// The toast is shown only on a match, and a failure to show it is ignored so the result
		// stays true.
		try {
			Toast.makeText(context, "debug問い合わせtrue", Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {}
		return true;
	}

	// データフォルダチェック
	public static boolean CheckCreateFolder(StringBuilder pRetEM) {

		// With no listener registered, no folder check runs and false is returned, which callers
		// see as a failure.
		if (AppInitialData.m_CheckCreateFolderListener2!=null) {
			return m_CheckCreateFolderListener2.OnCheckCreateFolderListener(pRetEM);
		}
		return false;
	}

	// 基本設定ファイル　初期設定
	public static boolean Datainitial(StringBuilder pRetEM) {

		// When a listener exists, its result is returned directly and the flag stays unset, so
		// every later call runs the listener again; only the no-listener path sets the flag.
		if (m_DatainitialSuccessed == false) {
			if (AppInitialData.m_CheckCreateFolderListener2!=null) {
				return m_CheckCreateFolderListener2.OnDatainitialListener(pRetEM);
			}
		}
		m_DatainitialSuccessed = true;
		return true;
	}

	// 基本設定ファイル セーブ
	public static boolean ConfigsysSave() {
		// Returns SaveMap's result; the path is built the same way as the LoadMap path in
		// OnDatainitialListener.
		return m_Configsys.SaveMap(AppInitialData.GetDataFolder()
				+ AppInitialData.SD_CONFIGFILEName);
	}

	private static CheckCreateFolderListener2 m_CheckCreateFolderListener2 = null;
	public static void SetOnCheckCreateFolderListener2(CheckCreateFolderListener2 listener) {
		m_CheckCreateFolderListener2 = listener;
	}

	// リスナー
	public static class CheckCreateFolderListener2 {


		// データフォルダの存在チェック　無ければ生成
		public boolean OnCheckCreateFolderListener(StringBuilder pRetEM) {

			boolean res = true;
			// The buffer is cleared first, so an empty message after a true result means the
			// folder already existed.
			pRetEM.setLength(0);
			try {
				boolean CreatedFolder = false;
				// データフォルダ作成
				File folder = new File(jbase.CheckSDCard() + DATAFOLDER);

				if (folder.exists()) {
					// 存在する場合、フォルダかどうかチェック
					if (folder.isDirectory() == false) {
						// A plain file with the folder's name blocks creation, so startup is
						// reported as impossible.
						pRetEM.append(DATAFOLDER + "フォルダが生成できません。起動できません。(異常1)");
						return false;
					}
				} else {
					// 存在しない場合、フォルダを作成
					// フォルダが作成されたかどうかのフラグ
					CreatedFolder = jbase.makeDirectry(folder.toString(), AppInitialData.m_appContext);

					if (CreatedFolder == false) {
						pRetEM.append(DATAFOLDER + "フォルダが生成できません。起動できません。(異常2)");
						return false;
					}
					CreatedFolder = true;
				}
				// Only a newly made folder adds this note; an existing directory returns true with
				// an empty message.
				if (CreatedFolder == true) {
					pRetEM.append("アプリで必要なフォルダを作成しました");
				}
			}
			catch (Throwable e3){}
			return res;
		}

		// 設定ファイル読み込み　失敗時はクリアして保存し直す
		public boolean OnDatainitialListener(StringBuilder pRetEM) {

			boolean resLoad = true;

			pRetEM.setLength(0);
			try {

				// 設定ファイル読み込み
				StringBuilder stbu = new StringBuilder();
				// stbu receives LoadMap's error text, which the branches below inspect by
				// exception name.
				if (m_Configsys.LoadMap(AppInitialData.GetDataFolder()
						+ AppInitialData.SD_CONFIGFILEName, stbu) == false) {

					if (stbu.toString().indexOf("EOFException") != -1) {
						// EOFException
						// 設定ファイルが消失
						// InvalidClassException ファイル破損考えにくい
					} else if (stbu.toString().indexOf(
							"StreamCorruptedException") != -1) {

					} else {

					}
					// Every failure kind ends the same way, whichever branch above matched.
					pRetEM.append(Err_CONFIG_FILE_BREAK);
					// 設定ファイルが消失しました。クリアします。異常警告
					pRetEM.insert(0, "設定ファイルが消失しました。クリアします。\r\n");
					m_Configsys.Clear();
					// Writes the cleared map back over the file at the configured path; the save
					// result is not checked, and false is still returned to report the reset.
					ConfigsysSave();
					resLoad = false;
				}
			} catch (Throwable e) {
				pRetEM.append("必要ファイル　LOADエラー(例外)");
				resLoad = false;
			}
			return resLoad;

		} // def

	} // class CheckCreateFolderListener2
}
