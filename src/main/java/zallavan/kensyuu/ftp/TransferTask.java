/*
 * Thread that uploads a list of local files to a per-device, time-stamped folder on an FTP server
 * and reports a single result string through callback.onResult. The constructor stores seven
 * string settings. run connects an FtpSession and calls prepareDirectory, which builds the folder
 * name from the activity title, a hardware code and the current date and time. That name replaces
 * the stored remote dir, and the folder is created or entered. Each local file that exists is then
 * uploaded in order. run reports "success" or the first error, and disconnect runs in the finally
 * block on every path.
 */
package zallavan.kensyuu.ftp;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.license.LicenseManager;

import java.io.File;
import java.util.ArrayList;

//FTP通信用Threadクラス
public class TransferTask extends Thread {

	// -------------------------------　コンストラクタ

	// 転送タスククラス
	private ArrayList<String> files;	//送信ファイル名
	/**
	 * Filled once by the constructor; prepareDirectory later replaces remoteDir with the built
	 * folder path.
	 */
	private TransferSettings settings = new TransferSettings();
	private FtpSession ftp = null;
	private Callback.FtpCallback callback = null;
	private ActKensyuuSystemActivity activity = null;

	/**
	 * tsArgs must hold at least seven values in this order: host, port, remote dir, user,
	 * password, passive and secure; fewer throws in setAll.
	 */
	public TransferTask(ActKensyuuSystemActivity activity, ArrayList<String> files, Callback.FtpCallback cb, String... tsArgs){
		this.files = files;
		callback = cb;

		settings.setAll(tsArgs);

		this.activity = activity;
	}

	/**
	 * Holds the settings as raw text; port and the two flags are parsed only in run.
	 */
	class TransferSettings {
		private String host = "";
		private String port = "";
		private String remoteDir = "";
		private String user = "";
		private String pass = "";
		private String passive = "";
		private String secure = "";

		public void setAll(String... args){
			host = args[0];
			port = args[1];
			remoteDir = args[2];
			user = args[3];
			pass = args[4];
			passive = args[5];
			secure = args[6];
		}

		public String getHost() {
			return host;
		}

		public String getPort() {
			return port;
		}

		public String getRemoteDir() {
			return remoteDir;
		}

		/**
		 * Lets prepareDirectory swap in the built folder so the upload loop uses it.
		 */
		public void setRemoteDir(String Dir) {
			remoteDir = Dir;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return pass;
		}

		public String getPassive() {
			return passive;
		}

		public String getSecure() {
			return secure;
		}
	}

	// 送信ディレクトリ作成
	private void prepareDirectory(){
		try {
			// buildRemoteDir returns "" if it fails, and that still replaces the base dir; a false
			// result from ensureRemoteDir does not stop run.
			String remoteDir = buildRemoteDir(settings.getRemoteDir());
			settings.setRemoteDir(remoteDir);
			ftp.ensureRemoteDir(remoteDir);
		}
		catch(Throwable te){
			DebugLog.logCaller(te.toString() );
		}
	}

	private void notifyResult(String message){
		// A null callback makes every report a no-op.
		if(callback==null){
			return;
		}

		callback.onResult(message);
	}

	private String buildRemoteDir(String baseDir){
		String result = "";

		try {
			String appTitle = activity.title;
			String hardwareCode;
			String[] datetime;

			LicenseManager licenseManager = new LicenseManager();
			try {
				hardwareCode = licenseManager.buildHardwareCode();

				// A code that starts with "error" is replaced by a fixed marker string, which takes
				// the place of the code in the remote dir.
				if(hardwareCode.indexOf("error")==0 ){
					// The marker stands in for the code inside the folder name, so a failed lookup
					// still yields a usable path.
					hardwareCode = "ハードインフォエラー";
				}
			} catch (Throwable e)	{
				hardwareCode = "ハードインフォcatchエラー";
			}

			datetime = CalendarDate.nowAsStrings();
			// With base "/up/", title "App", code "HW" and time parts "d" and "h:m", the result is
			// "/up/App_HW_dTh:m/" before sanitizing.
			result = String.format("%s%s_%s_%sT%s/", baseDir, appTitle, hardwareCode, datetime[0], datetime[1]);
			// Applied to the whole path; "/" is not in the list, so separators survive, while the
			// colon in the example becomes a full-width colon.
			result = sanitizeName(result);
		} catch (Throwable te){
			DebugLog.logCaller(te.toString() );
		}

		return result;
	}

	private String sanitizeName(String value){
		try{
			// from and to are paired by index and must stay the same length; each character is
			// swapped for its full-width counterpart.
			String[] from = new String[]{"\\", ":", "*", "?", "\"", "<", ">", "|"};
			String[] to = new String[]{"￥", "：", "＊", "？", "”", "＜", "＞", "｜"};

			for(int i=0;i<from.length;i++){
				value = value.replace(from[i], to[i]);
			}
		}catch (Throwable e){
			DebugLog.logCaller(e.toString() );
		}

		return value;
	}

	@Override
	public void run(){
		try {
			ftp = new FtpSession();

			// Port parsing is inside the try block here, so a bad port is reported through
			// notifyResult.
			if(
					!ftp.connect(
							settings.getHost(),
							Integer.parseInt(settings.getPort()),
							settings.getUser(),
							settings.getPassword(),
							Boolean.valueOf(settings.getPassive()),
							Boolean.valueOf(settings.getSecure())
					)
			){
				notifyResult(ftp.lastError);
				return;
			}

			{
				// Runs before the loop; it logs its own errors instead of throwing.
				prepareDirectory();

				boolean fault = false;
				int count = files.size();
				int index;

				for (index = 0; index < count; index++) {
					// Missing local files are skipped silently and do not count as a failure.
					if(!new File(files.get(index)).exists()){
						continue;
					}

					if (!ftp.upload(settings.getRemoteDir(), files.get(index))) {
						break;
					}
				}

				// index differs from count only after a break; for example, with three files where
				// the second fails, index is 1.
				if (index != count) {
					fault = true;
					ftp.lastError = String.format("[%s]の送信に失敗", CommonUtil.getPathPart(files.get(index),3));
				}

				if (fault) {
					notifyResult(ftp.lastError);
					return;
				}
			}
		} catch (Throwable te) {
			notifyResult(te.toString());
			return;
		} finally {
			// Runs after the early returns as well.
			if(ftp!=null) {
				try {
					ftp.disconnect();
				} catch (Throwable te2) {
				}
			}
		}

		if(callback!=null) {
			// Reached only when every file that existed was uploaded.
			notifyResult("success");
		}
	}
}
