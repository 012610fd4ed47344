/*
 * Fetches web resources over HTTP on worker threads and reports through Callback codes: 1 for
 * success, 0 for cancel and -1 for failure. downloadWithDialog runs fetch while a cancellable
 * dialog is showing, and fetch reads the whole body as MS932 text into a caller buffer.
 * BatchDownloader.downloadAll walks parallel URL and path lists and saves each body to a file
 * through fetchToFile, updating the dialog's title and kilobyte count. Results and progress reach
 * the UI through the Handler given at construction. A cancel flag shared with the dialog callback
 * suppresses the final report once the user has cancelled.
 */
package zallavan.kensyuu.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.data2.BooleanHolder;
import zallavan.kensyuu.geodesy.Callback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import norririo.maruta.base.FileUtil;

public class Downloader
{
	public static StringBuilder sharedBuffer = new StringBuilder();

	Handler handler = null;
	public Downloader(Handler h)
	{
		super();
		handler = h;
	}

	/**
	 * The Handler is created on the calling thread, so this needs a thread with a Looper, normally
	 * the UI thread. Note the argument order: paths come first here, but downloadAll takes urls
	 * first.
	 */
	public static void download(Activity activity, ArrayList<String> paths, ArrayList<String> urls, Callback cb)
	{
		BatchDownloader bd = new BatchDownloader(new Handler());
		bd.downloadAll(activity, urls, paths, (r)->notifyResult(cb, activity, r));
	}

	/**
	 * Only success reaches cb. A 0, whether from a user cancel or from mismatched list sizes,
	 * shows a toast, and any other code shows an error dialog, so cb never sees 0 or -1.
	 */
	private static void notifyResult(Callback cb, Activity activity, int r)
	{
		if (r == 1) {
			cb.CallbackJump(1);
		} else if (r == 0) {
			Toast.makeText(activity, "キャンセルしました", Toast.LENGTH_SHORT).show();
		} else {
			DialogHelper.showMessage(activity, "確認", "ダウンロードエラー");
		}
	}

	// クッキーを含めた各種ヘッダを設定後に取得
	public int fetch(String urlstr,
							StringBuilder ret,
							HashMap<String,String> headers_in_out,
									StringBuilder err)
{
		// Blocks, so it must run off the UI thread. Returns 1 on HTTP 200 with the body appended
		// to ret, and -1 otherwise with err filled. When the map is null a new local one is used,
		// so the response headers are then not visible to the caller.
		if (headers_in_out == null)
			headers_in_out = new HashMap<String, String>();
		boolean rval = false;
		err.setLength(0);
		HttpURLConnection httpcon = null;
		try {
			// Waits 300 ms before every request. An interrupt during the wait lands in the
			// Throwable catch and becomes -1.
			Thread.sleep(300);
			URL url = new URL(urlstr);
			char[] buffer = new char[65536];
			httpcon = (HttpURLConnection) url.openConnection();
			String cls = httpcon.getClass().toString();
			int i = 0;
			// Every entry of the incoming map is sent as a request header before connecting.
			ArrayList<FileUtil.StringEntry> setArr = FileUtil.toStringEntries(headers_in_out);
			for (i = 0; i < setArr.size(); ++i) {
				String p = setArr.get(i).key;
				String v = setArr.get(i).value;
				httpcon.setRequestProperty(setArr.get(i).key, setArr.get(i).value);
			}
			httpcon.connect();
			int response = httpcon.getResponseCode();
			String rmess = httpcon.getResponseMessage();
			// Any status other than 200 returns -1 with err such as "404:Not Found"; the finally
			// block still disconnects.
			if (response != HttpURLConnection.HTTP_OK){
				err.append(String.valueOf(response) + ":" + rmess);
				return -1;
			}
			// http ok
			headers_in_out.clear();
			// cookieを正規化
			for (i = 0; httpcon.getHeaderField(i) != null; ++i) {
				String hkey = httpcon.getHeaderFieldKey(i);
				String hval = httpcon.getHeaderField(i);
				String append = hkey + "::" + hval + "\r\n";
				// Entries with a null key, as HttpURLConnection gives for the status line at index
				// 0, are skipped, and the loop stops at the first index with no field. Repeated
				// Set-Cookie values are joined with "; ", so a=1 then b=2 gives "a=1; b=2". Other
				// repeated keys keep only their last value.
				if (hkey != null && hval != null) {
					if (hkey.compareTo("Set-Cookie") == 0)
					{
						// add cookies...
						String prev = headers_in_out.get("Set-Cookie");
						if (prev != null && prev.compareTo("") != 0)
						{
							hval = prev + "; " + hval;
						}
					}
					headers_in_out.put(hkey, hval);
				}
			}
			// 改めて、取得
			InputStream is = null;
			is = httpcon.getInputStream();
			// The body is decoded as MS932 whatever charset the server declares.
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "MS932"));
			StringBuilder strbuf = new StringBuilder();
			while (true) {
				FileUtil.clearChars(buffer);
				int length = br.read(buffer);
				String chunk = "";
				if (length > 0)
				{
					chunk = new String(buffer, 0, length);
				}
				// Only -1 ends the loop; a zero-length read appends an empty chunk and reads
				// again.
				if (length < 0)
				{
					break;
				}
				ret.append(chunk);
			}
			rval = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			err.append(e.toString());
			rval = false;
		} catch (IOException e) {
			e.printStackTrace();
			err.append(e.toString());
			rval = false;
		} catch (Throwable e) {
			err.append(e.toString());
			rval = false;
		}
		finally {
			if (httpcon != null)
				httpcon.disconnect();
		}
		if (rval)
		{
			return 1;
		} else {
			// Makes sure err is never empty when -1 is returned.
			if (err.toString().compareTo("") == 0)
				err.append("web access error");
			return -1;
		}
	}

	// ダウンロード完了時、別スレッドから呼ばれるため、handlerをメインに移すことが必要
	public void downloadWithDialog(Activity activity,
								   String url,
								   StringBuilder ret,
								   boolean visible
			,Callback complete)
	{
		// Shows a cancellable dialog, then runs fetch on a new thread. complete receives 1 or -1
		// on the Handler's thread, or 0 from the dialog's cancel listener. The worker fills ret,
		// so read it only after complete reports 1.
		CancellableProgressDialog progress = new CancellableProgressDialog(activity);
		String protocolname = "http";
		if (url.indexOf("https") == 0)
		{
			protocolname = "https";
		}
		final CancellableProgressDialog pdialog = progress;
		final BooleanHolder cancelFlag = new BooleanHolder();
		cancelFlag.setValue(false);
		// プログレスのキャンセル機能
			final Callback declicked = new Callback() {
				@Override
				public void CallbackJump(int item) {
					String name = Thread.currentThread().toString();
					pdialog.dismiss();
					cancelFlag.setValue(true);
					complete.CallbackJump(0);
				}
			};
		// showProgress already shows the dialog. When visible is false it is dismissed at once, so
		// the request runs with no dialog the user could cancel.
		progress.showProgress("アクセス中", protocolname+"問い合わせしています", true
								, declicked
		);
		if (visible)
			progress.show();
		else
			progress.dismiss();
		new Thread(new Runnable() {
			// Runs on the Handler's thread. A -1 from fetch is logged and passed on as -1; any
			// other code becomes 1.
			private static void finishWithResult(int r, StringBuilder err, Callback f) {
				if (r == -1) {
					DebugLog.logCaller(err.toString());
					f.CallbackJump(-1);
				}
				else
					f.CallbackJump(1);
			}

			private static void finishWithError(Throwable e, Callback f) {
				DebugLog.logCaller(e.toString());
				f.CallbackJump(-1);
			}

			@Override
			public void run() {
				// try / catchで囲って全体を抜き出すことを試行
				try {
					StringBuilder err = new StringBuilder();
					int r = fetch(url, ret, null, err);
					// After a cancel the result is dropped, so complete is not called again after
					// the 0 it already received.
					if (cancelFlag.getValue() == false)
					{
						handler.post(()->finishWithResult(r, err, complete));
						pdialog.dismiss();
					}
				} catch (Throwable th) {
					if (cancelFlag.getValue() == false)
					{
						handler.post(()->finishWithError(th, complete));
					}
					pdialog.dismiss();
				}
			}
		}).start();
	}

	// HTTPでバイナリをダウンロードしてファイルへ保存
	public static class BatchDownloader
	{
		Handler handler = null;
		public BatchDownloader(Handler h)
		{
			super();
			handler = h;
		}

		/**
		 * The cancel callback sets finished, and fetchToFile checks it after reading the body.
		 * lastProgress holds the last reported size in units of 100000 bytes.
		 */
		boolean finished = false;
		int lastProgress = 0;

		private static void updateProgress(int pc, ProgressDialog dialog)
		{
			// pc counts 100000-byte blocks and the format adds two zeros, so pc 12 shows "
			// 1200[KByte]" for about 1.2 MB.
			dialog.setMessage(String.format("ダウンロード中\n%6d00[KByte]", pc));
		}

		public int fetchToFile(String urlstr,
						String path2write,
						HashMap<String,String> headers_in_out,
						StringBuilder err,
						ProgressDialog dialog
							   )
		{
			// Sends the request and handles headers the same way as fetch, but reads raw bytes. It
			// keeps the whole body in memory and writes it to path2write in one call. Returns 1 on
			// success, or -1 with err filled and logged. It blocks, so it must run off the UI
			// thread.
			if (headers_in_out == null)
				headers_in_out = new HashMap<String, String>();
			boolean rval = false;
			err.setLength(0);
			HttpURLConnection httpcon = null;
			try {
				Thread.sleep(300);
				URL url = new URL(urlstr);
				byte[] buffer = new byte[15000000];
				httpcon = (HttpURLConnection) url.openConnection();
				String cls = httpcon.getClass().toString();
				int i = 0;
				ArrayList<FileUtil.StringEntry> setArr = FileUtil.toStringEntries(headers_in_out);

				for (i = 0; i < setArr.size(); ++i) {
					String p = setArr.get(i).key;
					String v = setArr.get(i).value;
					httpcon.setRequestProperty(setArr.get(i).key, setArr.get(i).value);
				}
				httpcon.connect();
				int response = httpcon.getResponseCode();
				String rmess = httpcon.getResponseMessage();
				if (response != HttpURLConnection.HTTP_OK){
					err.append(String.valueOf(response) + ":" + rmess);
					DebugLog.showAndLog(err.toString());
					return -1;
				}
				// http ok
				headers_in_out.clear();
				// cookieを正規化
				for (i = 0; httpcon.getHeaderField(i) != null; ++i) {
					String hkey = httpcon.getHeaderFieldKey(i);
					String hval = httpcon.getHeaderField(i);
					String append = hkey + "::" + hval + "\r\n";
					if (hkey != null && hval != null) {
						if (hkey.compareTo("Set-Cookie") == 0)
						{
							// add cookies...
							String prev = headers_in_out.get("Set-Cookie");
							if (prev != null && prev.compareTo("") != 0)
							{
								hval = prev + "; " + hval;
							}
						}
						headers_in_out.put(hkey, hval);
					}
				}
				InputStream is = null;
				is = httpcon.getInputStream();

				int len = 50000000;
				ByteArrayOutputStream bo = new ByteArrayOutputStream(len);
				lastProgress = 0;
				while (true) {
					int length = is.read(buffer);
					if (length > 0)
					{
						for (int idi = 0; idi < length; ++idi)
						{
						}
						bo.write(buffer, 0, length);
						// Posts an update only when the total moves into a new 100000-byte block;
						// for example, 250000 bytes gives 2. This keeps the UI from being updated
						// on every read.
						if (bo.size() / 100000 != lastProgress)
						{
							lastProgress = bo.size() / 100000;
							int finalpc = lastProgress;
							handler.post(()->updateProgress(finalpc, dialog));
						}
					}
					// 最後
					if (length < 0)
					{
						break;
					}
				}
				// 受信完了後、ファイル書き込みが済んだら成功として扱う
				if (finished)
					return 1;
				byte[] out = bo.toByteArray();
				int len2 = bo.size();
				int len3 = out.length;
				if (finished)
					return 1;
				// rval takes the result of the write, so a failed write falls through to -1, with
				// "web access error" if err is still empty.
				rval = FileUtil.writeBytes(path2write, out);
				if (finished)
					return 1;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				err.append(e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				err.append(e.toString());
			} catch (Throwable e) {
				err.append(e.toString());
			}
			finally {
				if (httpcon != null)
					httpcon.disconnect();
			}
			if (rval)
			{
				return 1;
			} else {
				if (err.toString().compareTo("") == 0)
					err.append("web access error");
				DebugLog.showAndLog(err.toString());
				return -1;
			}
		}

		public void downloadAll(Activity activity, ArrayList<String> urls, ArrayList<String> pathes
				,Callback complete)
		{
			// Mismatched lists report 0, the same code as a user cancel, and start nothing.
			if (urls.size() != pathes.size())
			{
				complete.CallbackJump(0);
				return;
			}
			CancellableProgressDialog dialog = new CancellableProgressDialog(activity);
			// Reset here so that a reused instance starts uncancelled.
			finished = false;
			final BooleanHolder cancelFlag = new BooleanHolder();
			cancelFlag.setValue(false);
			// プログレスのキャンセル機能
			final Callback declicked = new Callback() {
				@Override
				public void CallbackJump(int item) {
					String name = Thread.currentThread().toString();
					dialog.dismiss();
					cancelFlag.setValue(true);
					// Lets a fetchToFile that is still running skip writing its file.
					finished = true;
					complete.CallbackJump(0);
				}
			};
			dialog.showProgress(String.format("アクセス中[file 0/%d]", pathes.size()), "ダウンロード中\n0[KByte]",
					true, declicked);
			dialog.show();
			new Thread(new Runnable() {
				// ret here holds the error text from the last fetchToFile.
				private static void reportResult(int res, StringBuilder ret, Callback cb) {
					if (res == -1)
					{
						DebugLog.showAndLog(ret.toString());
						cb.CallbackJump(-1);
					} else {
						cb.CallbackJump(1);
					}
				}

				private static void setProgressTitle(int ios, ArrayList<String> pathes, CancellableProgressDialog dialog) {
					dialog.setTitle(String.format("アクセス中[file %d/%d]", ios, pathes.size()));
				}

				private static void reportError(Throwable th, Callback cb) {
					DebugLog.showAndLog(th.toString());
					cb.CallbackJump(-1);
				}

				@Override
				public void run() {
					try {
						StringBuilder serr = new StringBuilder();
						int r2 = 1;
						int ios = 0;
						// Files are handled in order, pairing url i with path i, and deleteFile is
						// called on each target before fetching. The first failure stops the batch
						// with -1. The file counter in the title advances only after a file is
						// fetched and scanned.
						for (String ps : pathes)
						{
							if (cancelFlag.getValue())
								break;
							// delete
							String urls2 = urls.get(ios);
							String path2 = ps;
							FileUtil.deleteFile(path2);
							int r = fetchToFile(urls2, ps, null, serr, dialog);
							if (r == -1) {
								r2 = -1;
								break;
							}
							FileUtil.scanMediaFile(activity, path2);
							++ios;
							int finalios = ios;
							handler.post(()->setProgressTitle(finalios, pathes, dialog));
						}
						// On cancel nothing is posted, because the dialog callback has already
						// reported 0.
						if (cancelFlag.getValue() == false) {
							dialog.dismiss();
							int finalr = r2;
							handler.post(()->reportResult(finalr, serr, complete));
						}
					} catch (Throwable th) {
						// An unexpected exception reports -1 unless the user has already
						// cancelled.
						dialog.dismiss();
						if (cancelFlag.getValue() == false) {
							handler.post(()->reportError(th, complete));
						}
					}
				}
			}).start();

		}	}


}
