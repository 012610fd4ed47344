/*
 * Keeps one load task per image path, loads thumbnails on background threads, and reports
 * completion on the thread that created the Handler. setEntries must be called first to register
 * the paths. loadAsync then starts a coordinator thread that runs the tasks in batches of at most
 * threadcount threads, joining each batch before starting the next, and posts the callback once
 * all batches finish. Each task tries the EXIF thumbnail first and otherwise decodes the file and
 * crops it to 160 by 120. Callers poll getCachedThumbnail with an IntHolder that receives the
 * entry's state code.
 */
package zallavan.kensyuu.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;

import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.geodesy.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * サムネイル画像のキャッシュ管理クラス。
 * バックグラウンドスレッドでサムネイルをEXIFまたはファイルから読み込み、
 * メモリ上にキャッシュする。
 */
public class ThumbnailCache {
	public static class CacheEntry {
		String path = "";
		volatile Bitmap bitmap = null;
		volatile boolean loading = false;
		boolean done = false;
		volatile boolean ready = false;
		volatile int state = 0;//1:load  2:done  -1:操作ミス/例外 -2:ロード失敗 -3:file not found

		public void reset() {
			bitmap = null;
			loading = false;
			done = false;
			ready = false;
			state = 0;
		}
	}

	/**
	 * Created on whichever thread constructs the cache, so that thread needs a Looper and is the
	 * one that runs the callbacks.
	 */
	Handler handler = new Handler();
	/**
	 * Keyed by file path. A duplicate path in setEntries replaces the earlier task, so each path
	 * is loaded once.
	 */
	HashMap<String, ThumbnailTask> entries = new HashMap<>();
	/**
	 * Checked before each batch starts. Once it is seen as true, the coordinator returns without
	 * posting the callback, but the threads of a batch already started still run to the end.
	 */
	public boolean cancelled = false;

	/** キャッシュ済みサムネイルを取得（未キャッシュならnull） */
	public Bitmap getCachedThumbnail(String filepath, IntHolder state) {
		try{
			ThumbnailTask entry = entries.get(filepath);
			// An unknown path reports -1, the same code a task sets when it catches an exception.
			if (entry == null) {
				state.setValue(-1);//操作ミス
				return null;
			}
			// Either flag marks a load in progress, and runLoad writes them one after the other,
			// so both are checked.
			if (entry.loading) {
				state.setValue(1);//ロード中
				return null;
			} else if (entry.state == 1) {//ロード中
				state.setValue(1);//ロード中
				return null;
			} else if (entry.state == 2 && entry.ready) {//ロード済み
				state.setValue(2);//ロード済み
				return entry.bitmap;
			}
			// Any other state is passed through as it is: 0 for not started, or a negative failure
			// code.
			state.setValue(entry.state);
			return null;
		}catch (Throwable t){
			DebugLog.showAndLog(t.toString());
		}
		state.setValue(-1);//操作ミス
		return null;
	}

	/** キャッシュをクリア */
	public void clear() {
		entries.clear();
	}

	/** 非同期でバッチ読み込みを開始 */
	public void loadAsync(final int threadcount, final Callback callback, final int arg) {
		cancelled = false;
		new Thread(() -> runBatches(threadcount, arg, callback)).start();
	}

	private void runBatches(int threadcount, int arg, Callback callback) {
		try {
			int exec_size = threadcount;
			// Fewer entries than threads shrink the batch width. For example, 3 entries with
			// threadcount 8 run a single batch of 3.
			if (entries.size() < exec_size) {
				exec_size = entries.size();
			}
			// With no entries, or a threadcount of 0, the callback is still posted.
			if (exec_size == 0) {
				handler.post(() -> deliverEmpty(callback, arg));
				return;
			}
			// Ceiling division. For example, 10 entries with 4 threads give 3 batches of 4, 4 and
			// 2.
			int batchCount = entries.size() / exec_size;
			if (entries.size() % exec_size != 0) {
				batchCount++;
			}
			// A snapshot of the keys gives each batch a fixed slice, keys[pos] through
			// keys[pos+exec_size-1].
			String[] keys = entries.keySet().toArray(new String[0]);
			for (int i = 0; i < batchCount; i++) {
				if (cancelled) {
					return;
				}
				int pos = i * exec_size;
				Thread[] threads = new Thread[exec_size];
				for (int j = 0; j < exec_size; j++) {
					// The last batch may be short, and its unfilled thread slots stay null and are
					// skipped at the join.
					if (keys.length > j + pos) {
						ThumbnailTask task = entries.get(keys[j + pos]);
						threads[j] = new Thread(task.task);
						threads[j].start();
					}
				}
				// Joining every thread before the next batch starts caps the number of concurrent
				// loads at exec_size.
				for (int j = 0; j < exec_size; j++) {
					try {
						if (threads[j] != null) {
							threads[j].join();
						}
					}catch (InterruptedException ex){
						ex.printStackTrace();
					}
					catch (Throwable t){
					}
				}
			}
			// Posted through the Handler so that the callback runs on the Handler's thread, not on
			// the coordinator thread.
			handler.post(() -> deliverResult(callback, arg));
		}catch(Throwable t){
			DebugLog.showAndLog(t.toString());
		}
	}

	private static void deliverResult(Callback callback, int arg) {
		callback.CallbackJump(arg);
	}

	/**
	 * Does the same as deliverResult; it is used when there is nothing to load.
	 */
	private static void deliverEmpty(Callback callback, int arg) {
		callback.CallbackJump(arg);
	}

	/**
	 * A non-static inner class, so each task belongs to one cache. task wraps runLoad so it can be
	 * handed to a Thread.
	 */
	class ThumbnailTask extends CacheEntry {
		public Runnable task;
		ThumbnailTask(){
			task=()->{
				runLoad();
			};
		}

		private void runLoad() {
			// state and loading are raised before any I/O, so a poll in between reports the entry
			// as loading.
			state = 1;
			loading = true;
			String path = this.path;
			File file = new File(path);
			if (file.exists()) {
				try {
					ExifInterface exif = new ExifInterface(path);
					// The EXIF thumbnail is used when present, and only when there is none is the
					// full file decoded.
					if (exif.hasThumbnail()) {
						byte[] temp = exif.getThumbnail();
						Bitmap temp1 = BitmapFactory.decodeByteArray(temp, 0, temp.length);
						// EXIF bytes that cannot be decoded give -2, without falling back to the
						// full file.
						if (temp1 == null) {
							state = -2;
							loading = false;
							return;
						}
						bitmap = temp1;
						state = 2;
						loading = false;
						this.ready = true;
						return;
					}
					Bitmap temp2 = BitmapFactory.decodeFile(path);
					// extractThumbnail scales and centre-crops the decoded image to 160 by 120; a
					// null result is reported as -2.
					Bitmap temp3 = ThumbnailUtils.extractThumbnail(temp2, 160, 120);
					if (temp3 != null) {
						bitmap = temp3;
						state = 2;
						loading = false;
						this.ready = true;
						return;
					}
					state = -2;
					loading = false;
					return;
				} catch (Throwable t) {
					DebugLog.showAndLog(t.toString());
				}
				// Reached only when an exception was caught, and the entry ends at -1.
				state = -1;
				loading = false;
			} else {
				// The code is -3 when nothing exists at the path.
				state = -3;
				loading = false;
			}
		}
	}

	/** パスのリストからキャッシュエントリを生成 */
	public void setEntries(ArrayList<String> entries2) {
		// Earlier tasks are dropped from the map, along with their states and bitmaps.
		clear();
		int size = entries2.size();
		for (int i = 0; i < size; i++) {
			ThumbnailTask entry = new ThumbnailTask();
			entry.path = entries2.get(i);
			entries.put(entries2.get(i), entry);
		}
	}
}
