/*
 * Wraps one Apache Commons Net FTP or FTPS connection and turns every failure into a false return
 * plus a message in lastError, rather than an exception. connect builds a new client, then sets
 * the control encoding from stored config, checks the greeting and logs in. It also sets binary
 * mode, the passive or active choice and the timeouts, and only then sets connected. download,
 * upload and listFiles each return false with a "not connected" message unless connected is true.
 * disconnect logs out and closes under a lock on this. Callers run connect first, do their
 * transfers, read lastError after any false result, and finish with disconnect.
 */
package zallavan.kensyuu.ftp;

import zallavan.kensyuu.AppKensyuuApplication;
import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

//FTP通信セッションクラス
public class FtpSession 
{
	//FTPコネクション
	FTPClient client=null;
	
	/**
	 * Message from the most recent failure; connect resets it to empty, and callers read it and
	 * sometimes overwrite it with their own text.
	 */
	String lastError = "";
	/**
	 * True only once connect has reached the end of its try block; disconnect clears it.
	 */
	boolean connected = false;
	
	/**
	 * Runs disconnect on a new thread, so a caller on the UI thread is not held up by logout and
	 * socket close.
	 */
	void disconnectInBackground(){
		// 非同期で実行する
		new Thread(new Runnable() {
					@Override
					public void run() {
						disconnect();
					}
				}
		).start();
	}
	
	public boolean ensureRemoteDir(String dirPath){
		try {
			// The || short-circuits, so makeDirectory is only sent when the change fails; a
			// successful change also leaves the server's working directory at dirPath.
			boolean cwdResult = client.changeWorkingDirectory(dirPath);
			boolean mkdResult = cwdResult || client.makeDirectory(dirPath);
			// The directory must already exist or be created. Any exception is logged and gives false.
			if(mkdResult){
				return true;
			}
		} catch (Throwable te){
			DebugLog.showAndLog(te.toString() );
		}

		return false;
	}

	//FTP接続
	boolean connect(String host,int port,String user,String password,boolean isPassive,boolean isSecure){
		// Read before any network work: 0 selects MS932, 1 selects EUC-JP, and any other value
		// selects UTF-8 for the control channel.
		int mojiCode = AppKensyuuApplication.configStore2.getInt("MOJI_CODE");

		//インスタンスの破棄(新たなコネクションの確立)
		FTPSClient ccc = null;
		client = null;
	
		connected = false;
		lastError = "";
		try{
			//ftps対応
			if(isSecure){
				ccc = new FTPSClient();
				client = ccc;
			} else {
				client = new FTPClient();
			}

			if(mojiCode==0) {
				client.setControlEncoding("MS932");
			} else if (mojiCode==1) {
				client.setControlEncoding("EUC-JP");
			} else {
				client.setControlEncoding("UTF-8");
			}

			// Active mode here is only the starting setting; the caller's passive or active choice
			// is applied after login.
			client.enterLocalActiveMode();
			// This 5000 ms limit covers only opening the socket; the 15000 ms data and socket
			// timeouts are set after login.
			client.setConnectTimeout(5000);
			
			client.connect(host,port);
			
			int status = client.getReplyCode();
			// Only 2xx replies pass; for example, a 421 greeting throws and ends in the catch
			// block with lastError "java.lang.Exception: Connect Status:421".
			if(!FTPReply.isPositiveCompletion(status) ){
				throw new Exception("Connect Status:" + String.valueOf(status) );
			}

			//ftps
			if(ccc!=null){
				// PBSZ 0 and PROT P ask for a protected data channel, sent after the greeting and
				// before login as FTPS requires.
				ccc.execPBSZ(0L);
				ccc.execPROT("P");
			}

			if(!client.login(user,password) ){
				int code = client.getReplyCode();
				// Reply 534 to login is mapped to a message asking for FTPS mode; any other
				// refused login gets the invalid user/password message.
				if(code==534){
					throw new Exception("FTPS_Modeにしてください");
				}else{
					throw new Exception("無効なid user/password");
				}
			}

			// Binary type, so file bytes are transferred unchanged in both directions.
			client.setFileType(FTP.BINARY_FILE_TYPE);

			if(isPassive){
				client.enterLocalPassiveMode();
			}else{
				client.enterLocalActiveMode();
			}

			client.setDataTimeout(15000);
			client.setSoTimeout(15000);

			connected = true;
			return(true);
		}catch(Throwable te){
			// Every Throwable, including the exceptions thrown above, ends here; connected stays
			// false, so the transfer methods refuse to run afterwards.
			lastError = te.toString();

			//ホスト名が解決できない場合のエラーを置き換え
			if(lastError.indexOf("No address associated with hostname")!=-1){
				lastError = "FTP接続先が無いか、ネット接続されていません";
			}
			// Closes the socket if it was opened, ignoring close errors so that lastError keeps
			// the first cause.
			if(client!=null && client.isConnected()){
				try{
					client.disconnect();
				}catch(IOException ioe){
				}
			}
		}
	
		return(false);
	}
	
	//FTPダウンロード
	boolean download(String filePathName,ByteArrayOutputStream stream){
		if(!connected){
			lastError = "未接続";
			return(false);
		}

		try{
			// Writes the whole remote file into the caller's stream; the reply code is read only
			// after the transfer returns.
			client.retrieveFile(filePathName, stream);

			int reply = client.getReplyCode();		//FTPレスポンスコード
			// Closing a ByteArrayOutputStream does not discard its bytes, so the caller can still
			// call toByteArray.
			stream.close();

			// Only exactly 226 counts as success; for example, a 550 for a missing file gives a
			// message carrying 550.
			if(reply!= 226) {		//正常応答の226以外が応答されたら処理中止
				lastError = String.format("レスポンスコード %d",reply);
				return false;
			}
				
			return true;
		}catch(Throwable te){
			lastError = te.toString();
		}
		return(false);
	}

	//FTPアップロード
	boolean upload(String localPath, String fileName){
		if(!connected){
			lastError = "未接続";
			return(false);
		}
		
		try{
			//転送ファイルのチェック
			File transferFile = new File(fileName);
			
			String flesname = CommonUtil.getPathPart(fileName,3);

			if(!transferFile.exists()){
				lastError = String.format("[%s]がありません",flesname);
				return(false);
			}
			
			//ファイルストリーム
			FileInputStream fstream = new FileInputStream(transferFile);
			
			// The first parameter is used as the remote directory prefix and is joined with no
			// separator, so it must end with "/".
			String remotePath = localPath + flesname;

			//FTPコマンドput
			try{
				// The finally block closes the local file even when storeFile throws.
				client.storeFile(remotePath, fstream);
			}finally{
				fstream.close();
			}
			
			//レスポンスコード
			int reply = client.getReplyCode();		//FTPレスポンスコード
			
			//ストリームのクローズ
			fstream.close();
			
			// Any 2xx reply is accepted here, unlike download's exact 226 check.
			if(!FTPReply.isPositiveCompletion(reply)) {		//正常応答以外が応答されたら処理中止
				lastError = String.format("レスポンスコード %d",reply);
				return false;
			}

			return true;
		}catch(Throwable te){
			lastError = te.toString();
		}
		
		return(false);
	}

	//FTPリスト
	boolean listFiles(ArrayList<String> filePathNames, String localPath, boolean detail){
		if(!connected){
			lastError = "未接続";
			return(false);
		}

		try{
			// Cleared first, so after a failed listing the caller sees an empty list.
			filePathNames.clear();

			FTPFile[] files = client.listFiles(localPath);
			if(files==null){
				lastError = "FTPClient.listFiles Error";
				return false;
			}

			for(FTPFile info: files){
				// Only bare names are kept; callers prefix the directory themselves before
				// downloading.
				filePathNames.add(info.getName());
			}
			return true;
		}catch(Throwable te){
			lastError = te.toString();
		}
		return(false);
	}

	//FTP切断
	void disconnect(){
		String threadInfo = Thread.currentThread().toString();
		// The lock keeps a background disconnect started by a cancel and the final disconnect in a
		// finally block from sending logout and close at the same time.
		synchronized (this) {
			try {
				// When not connected, logout is skipped but the client is still dropped, so
				// repeated calls are harmless.
				if (connected) {
					try {
						client.logout();
					} catch (IOException ioe) {

					}
					if (client.isConnected()) {
						try {
							client.disconnect();
						} catch (IOException je) {

						}
					}
				}

				// Cleared even if logout or close failed, so a later call sees connected false and
				// does nothing on the network.
				client = null;
				connected = false;
			} catch (Throwable te2) {
			}
		}
	}

}
