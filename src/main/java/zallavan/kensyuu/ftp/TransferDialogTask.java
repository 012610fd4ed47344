/*
 * Runs one FTP job chosen by mode on a background thread while a spinner ProgressDialog is shown.
 * onPreExecute runs on the UI thread: it stores the trailing date of the current default.dnz
 * version as latestTime and builds the dialog. transfer opens an FtpSession from seven string
 * parameters: host, port, remote dir, user, password, passive and secure. It then downloads the
 * newest dated default.dnz, downloads csvform1.txt, or uploads fileList, and returns "" on success
 * or an error message. onPostExecute dismisses the dialog and either shows the message as a toast
 * or hands resultData, latestName or the file list to the callback. Cancelling from the dialog
 * disconnects on another thread and cancels the task.
 */
package zallavan.kensyuu.ftp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.DnzEditor;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ValueTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

//プログレスダイアログ付きFTP通信用AsyncTaskクラス
public class TransferDialogTask extends AsyncTask implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener
{
	public ArrayList<String> results = new ArrayList<String>();
	
	private Context context;
	/**
	 * Selects the branch in transfer; "hibidata_sousin" and "master_data_load" only connect and
	 * then end with an empty result.
	 */
	private String mode="";		//send hibidata_sousin master_data_load default.dnz csvform1.txt
	private String label="";
	private ProgressDialog progressDialog;
	Callback.FtpCallback callback = null;
	ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Downloaded bytes for the two download modes; it is set even when the download failed, but it
	 * is passed on only on success.
	 */
	Object resultData = null;
	/**
	 * Set only when a newer default.dnz was downloaded; finishTransfer uses it to pick the
	 * two-argument callback.
	 */
	String latestName = "";
	/**
	 * Date of the installed default.dnz, set in onPreExecute; only server files dated after it are
	 * chosen.
	 */
	long latestTime = 0L;
	/**
	 * Kept as a field so onCancel, running on the UI thread, can reach the session that the
	 * background thread opened.
	 */
	FtpSession session = null;
	
	//コンストラクター
	public TransferDialogTask(Context context, String mode, Callback.FtpCallback _callback) {
		super();
		this.context = context;
		this.mode = mode;
		this.callback = _callback;
	}
	
	// Android-doInBackground
	@Override
	protected Object doInBackground(Object... params) {
		// The cast needs the argument array itself to be a String[], as when execute is given a
		// String[]; separate arguments arrive in an Object[], and the cast throws.
		String result = transfer((String[])params);
		return(result);
	}

	// バックグラウンド処理本体
	protected String transfer(String... params) {
		String threadInfo = Thread.currentThread().toString();
		String host = params[0];
		// Port must be decimal text; this parse runs before the try block, so a
		// NumberFormatException is not turned into a message here.
		int port = Integer.parseInt(params[1]);
		String remoteDir = params[2];
		String user = params[3];
		String password = params[4];
		boolean isPassive = Boolean.valueOf(params[5]);

		try {
			boolean isSecure = Boolean.valueOf(params[6]);

			session = new FtpSession();

			// On failure the connect message becomes the result; the finally block still calls
			// disconnect, which then only drops the client.
			if(!session.connect(host,port,user,password,isPassive,isSecure)){
				return(session.lastError);
			}
			
			//default.dnz,設定の受信
			if(mode.compareTo("hibidata_sousin") == 0 || mode.compareTo("master_data_load") == 0){
			}else if(mode.compareTo("default.dnz") == 0) {
				showProgress("[default.dnz]GetList");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ArrayList<String> filenames = new ArrayList<String>();
				boolean error = false;
				// Starts from latestTime, so a file dated the same as or before the installed
				// version is never picked.
				long newUnixtime = latestTime;
				String newFile = "";
				
				if(!session.listFiles(filenames,remoteDir,true)) {
					error = true;
				}

				if(!error){
					//最新のdefault.dnzの取得
					for(int i=0,len=filenames.size();i<len;i++){
						String name = filenames.get(i).toLowerCase();
						// Matches on a lowercased copy, anywhere in the name. A zero date is
						// skipped. For two files dated later than latestTime, the later one wins,
						// and on a tie the first one listed is kept.
						if(name.indexOf("default") != -1 && name.indexOf(".dnz") != -1){
							long unixtime = CommonUtil.parseTrailingDate(name);
							if(unixtime !=0 &&  unixtime > newUnixtime ){
								newUnixtime = unixtime;
								// The original-case name is kept for the download path.
								newFile = filenames.get(i);
							}
						}
					}
					// An empty name means no listed file was newer than latestTime.
					if(newFile.compareTo("")==0) {
						session.lastError = "日付管理付きdefault.dnzの最新はありません";
						error = true;
					}
				}

				// Shown even on the error path, then with an empty name.
				showProgress(String.format("[%s]DownLoading",newFile));

				if(!error
						&& !session.download(remoteDir +newFile, stream)) {
					error = true;
				}
				
				// disconnect runs here before the return; the second call in finally finds
				// connected false and does no network work.
				resultData = stream.toByteArray();
				session.disconnect();
				if(error){
					return(session.lastError);
				}
				
				latestName = newFile;
			}else if(mode.compareTo("csvform1.txt") == 0) {
				showProgress("[csvform1.txt]GetList");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				ArrayList<String> filenames = new ArrayList<String>();
				boolean error = false;
				
				if(!session.listFiles(filenames,remoteDir,true)) {
					error = true;
				}
				
				//filenamesをリスト
				if(!error){
					//csvform1.txtの取得
					int i, len=filenames.size();
					// Exact, case-sensitive match; when nothing matches the loop ends with i equal
					// to len.
					for(i=0;i<len;i++){
						if(filenames.get(i).compareTo("csvform1.txt") == 0) { break; }
					}
					if(i==len) {
						session.lastError = "csvform1.txtがサーバにありません";
						error=true;
					}
				}
				
				showProgress("[csvform1.txt]DownLoading");
				if(!error
						&& !session.download(remoteDir +"csvform1.txt",stream)) {
					error = true;
				}
				
				resultData = stream.toByteArray();
				session.disconnect();
				if(error){
					return(session.lastError);
				}
				
			}else if(mode.compareTo("send") == 0) {
				
				int i, len=fileList.size();
				
				
				// Uploads in list order and stops at the first failure; a missing local file makes
				// upload itself fail.
				for(i=0;i<len;i++){
					showProgress(String.format("[%s]UpLoading",CommonUtil.getPathPart(fileList.get(i),3) ));
					if(!session.upload(remoteDir,fileList.get(i))){
						break;
					}
				}
				
				boolean error=false;
				// i differs from len only after a break. For example, with three files where the
				// second fails, i is 1, and that file's name replaces upload's own message.
				if(i!=len){
					error=true;
					session.lastError = String.format("[%s]の送信に失敗",CommonUtil.getPathPart(fileList.get(i),3) );
				}
					
				if(error){
					return(session.lastError);
				}

			}
		}catch(Throwable te){
			return(te.toString());
		}finally {
			// Runs on every path, including the early returns above; disconnect tolerates being
			// called again.
			if(session!=null) {
				try {
					session.disconnect();
				}catch(Throwable te2){
				}
			}
		}
		
		// An empty string signals success to finishTransfer.
		return("");
	}
		
	/**
	 * ValueTask carries the message into the posted runnable, which reads it back as value on the
	 * UI thread.
	 */
	void showProgress(final String message){
		//画面更新はUIスレッドからしかできないので、Handler経由による更新
		ActKensyuuSystemActivity.uiHandler.post(new ValueTask(message){
			@Override
			public void run(){
				progressDialog.setMessage((String) value);
			}
		});
	}
	
	//呼び出し元で指定
	public void setFileList(ArrayList<String> param1) {
		// Stores the caller's list itself; in send mode the same list is handed back to
		// callback.onComplete.
		fileList = param1;
	}

	// Android-onPostExecute
	@Override
	protected void onPostExecute(Object arg){
		finishTransfer((String)arg);
	}

	/**
	 * Runs on the UI thread; every exception is swallowed.
	 */
	protected void finishTransfer(String arg){
		try {
			String threadInfo = Thread.currentThread().toString();

			progressDialog.dismiss();

			if (arg.compareTo("") != 0) {
				Toast.makeText(context, arg, Toast.LENGTH_SHORT).show();
			} else {
				// With no callback, a successful run only closes the dialog.
				if (callback == null) { return; }

				if (mode.compareTo("send") == 0) {
					callback.onComplete(fileList);
				} else {
					// latestName is non-empty only after a successful default.dnz branch, so
					// csvform1.txt uses the one-argument onComplete.
					if (latestName.compareTo("") != 0) {
						callback.onComplete(resultData, latestName);
						return;
					}

					callback.onComplete(resultData);
				}
			}
		}catch (Throwable ignored){

		}
	}
	
	// Android-onPreExecute
	@Override
	protected void onPreExecute() {
		//最新のunixtimeを取得
		String defaultdnz = ((ActKensyuuSystemActivity) context).dnzConfig.defaultDnz;
		// context must be an ActKensyuuSystemActivity or the cast throws; the version string's
		// trailing date becomes the lower bound used by transfer.
		String defaultdnzString = DnzEditor.findVersion(((ActKensyuuSystemActivity) context).config.items);
		long unixtime = CommonUtil.parseTrailingDate(defaultdnzString);

		String threadInfo = Thread.currentThread().toString();
		
		latestTime = unixtime;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so the back key reaches onCancel, while touches outside the dialog do not
		// close it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		//キャンセルボタン
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"キャンセル",this);
		// Both the Cancel button, through onClick, and the back key end in onCancel.
		progressDialog.setOnCancelListener(this);
		
		if(mode.compareTo("hibidata_sousin") == 0){
			progressDialog.setTitle("データ送信");
			progressDialog.setMessage("アップロード中");
		}else if(mode.compareTo("master_data_load") == 0){
			progressDialog.setTitle("データ受信");
			progressDialog.setMessage("ダウンロード中");
		}else if(mode.compareTo("csvform1.txt") == 0 || mode.compareTo("default.dnz") == 0){
			progressDialog.setTitle("データ受信");
			progressDialog.setMessage("ftp login...");
		}else if(mode.compareTo("send") == 0){
			progressDialog.setTitle("データ送信");
			progressDialog.setMessage("ftp login...");
		}else{
			// For an unknown mode the dialog is shown with no title or message.
			progressDialog.show();
			return;
		}
		
		progressDialog.show();
	}
	
	// Android-onCancel
	/** プログレスダイアログがキャンセルされた時の処理 */
	@Override
    public void onCancel(DialogInterface dialog) {
    	try {
    		String threadInfo = Thread.currentThread().toString();
			// If the session is not yet created the call throws and is ignored, and cancel(true)
			// still runs; cancel(true) also interrupts the background thread, and onCancelled then
			// runs instead of onPostExecute.
			session.disconnectInBackground();
    	}catch(Throwable te){
    		
    	}
		
        // タスクのキャンセルを実行
        cancel(true);
    }
    
    // Android-onCancelled
    /** タスクのキャンセルが実行された時の処理 */
    @Override
    protected void onCancelled() {
        String threadInfo = Thread.currentThread().toString();
        // The toast is all that runs here; the dialog was already closed by the cancel or the
        // button.
        Toast.makeText(context, "FTP キャンセル", Toast.LENGTH_SHORT).show();
    }
    
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Only the negative button is handled; other button codes are ignored.
		if(arg1==DialogInterface.BUTTON_NEGATIVE) {
			onCancel(arg0);
		}

	}

}
