/*
 * Static helpers for an Android app: colour packing, view geometry and scaling, path splitting,
 * delimited-field parsing, MS932/SJIS and UTF-8 text and binary file I/O, time conversion, hex and
 * XOR checksums, and tones and sound. Many methods swallow failures and report them as false,
 * null, "" or 0 instead of throwing. Time values share one 100 ns tick scale through
 * millisToFileTime and fileTimeToMillis, which getFileTime, dateTimeToMillis, nowFileTime and
 * readServerReply's timeout all build on. Text writers add CR+LF to lines lacking it before
 * encoding, and the field parsers share one scan loop over delimiter positions. Static state
 * carried between calls includes the two ToneGenerator fields, the MediaPlayer reused by
 * playSoundFile and the char buffer behind byteToHex.
 */
package norririo.maruta.geodesy.calc;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import norririo.maruta.camera.model.EndianInt;
import zallavan.kensyuu.geodesy.OrderComparator;

public class AppUtils {

	public static Object lock = new Object();
	
	/**
	 * Selectors for getPathPart, each choosing or joining elements of the {drive, dir, name, ext}
	 * array that splitPath returns.
	 */
	public static final int PART_DIR = 0 ; // ex) "\asdf\"
	public static final int PART_NAME = 1 ; // ex) "qwer"
	public static final int PART_EXT = 2 ; // ex) ".hgh"
	public static final int PART_NAME_EXT = 3 ; // ex) "qwer.hgh"
	public static final int PART_WITHOUT_EXT = 4 ; // ex) "C:\asdf\qwer"
	public static final int PART_DRIVE = 5 ; // ex) "D:"

	/**
	 * Created by playTone on first use and reused afterwards; releaseTone releases it and resets
	 * it to null so the next playTone builds a fresh one.
	 */
	static ToneGenerator toneGenerator = null;

	/**
	 * Overwritten by every byteToHex call; the returned String is built from a copy of it, so
	 * earlier results don't change when the buffer is reused.
	 */
	static char[] hexBuffer = new char[2];

	/**
	 * One player shared by all playSoundFile calls, which reset it before loading each new file.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	
	/**
	 * ARGBを作成
	 * @param red 赤
	 * @param green 緑
	 * @param blue 青
	 */
	public static int makeArgb(int red, int green, int blue) {
		
		// Multiplying by 65536 and 256 moves red and green to bits 16–23 and 8–15; the sum is
		// formed before the OR, which forces alpha to 0xFF. Example: (255, 128, 0) gives
		// 0xFFFF8000. Nothing masks the inputs, so a component above 255 spills into the next
		// channel.
		return red * 65536 + green * 256 + blue | 0xFF000000;
	
	}	

	/**
	 * 親Viewまでのtopの合計を返す（IDで子Viewを指定）
	 * @param root 親View
	 * @param id 子ViewのID
	 * @return topの合計
	 */
	public static int getTopById(View root, int id) {
		
		// Adds the getTop() of the found view and of each ancestor up to and including root, so
		// root's own top is part of the sum. If the id is missing, or the walk leaves the
		// hierarchy without meeting root, a null or non-View parent throws and the catch returns
		// the sum gathered so far (0 when the id is not found).
		View current = root.findViewById(id);
		int top = 0;
		try {
			while (true) {
				top += current.getTop();
				if (current == root) {
					return top;
				}
				current = (View) current.getParent();
			}
		} catch (Throwable e) {
		}
		return top;
		
	}

	/**
	 * 親Viewまでのtopの合計を返す
	 * @param root 親View
	 * @param child 子View
	 * @return topの合計
	 */
	public static int getTopInParent(View root, View child) {
		
		child.getTop();
		int top = 0;
		try {
			while (true) {
				child.getId();
				// Root's own top is included here too; for a child at top 30 inside a root at top
				// 12 the result is 42. getRowPitch and findTopChild use only differences of these
				// sums, where root's top cancels out.
				top += child.getTop();
				if (child == root) {
					return top;
				}
				child = (View) child.getParent();
			}
		} catch (Throwable e) {
		}
		return top;
		
	}

	/**
	 * 最も上の子Viewと、次に上の子Viewとのtopの差を返す
	 * @param group 親View
	 * @return topの差（子Viewが無ければ0）
	 */
	public static int getRowPitch(ViewGroup group) {
		
		// One pass keeps the smallest top and the next distinct larger one; a new minimum pushes
		// the old one into secondTop, and a top equal to the minimum is ignored. Example: tops
		// 100, 40, 40, 70 give minTop 40 and secondTop 70, so the pitch is 30.
		int childCount = group.getChildCount();
		View topView = null;
		int minTop = 9999999;
		int secondTop = 9999999;
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			int top = getTopInParent(group, child);
			if (minTop > top) {
				topView = child;
				secondTop = minTop;
				minTop = top;
			} else if (minTop != top && secondTop >= top) {
				secondTop = top;
			}
		}
		// If every child shares one top, secondTop stays at 9999999 and the result is 0.
		if (topView == null || secondTop == 9999999) {
			return 0;
		}
		return secondTop - minTop;
		
	}

	/**
	 * アダプタ内の文字の位置を返す
	 * @param adapter アダプタ
	 * @param s 文字
	 * @return 位置（無ければ-1）
	 */
	public static int indexOfItem(ArrayAdapter<String> adapter, String s) {
		
		// Linear scan returning the first exact, case-sensitive match via compareTo; a null item
		// or a null s throws NullPointerException.
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			if (adapter.getItem(i).compareTo(s) == 0) {
				return i;
			}
		}
		return -1;
		
	}

	/**
	 * 100ナノ秒単位の時刻をミリ秒単位へ変更
	 * @param fileTime
	 */
	public static long fileTimeToMillis(long fileTime) {
		
		// Inverse of millisToFileTime: removes the shared offset, then divides by 10000 ticks per
		// millisecond and drops the remainder. Example: the offset plus 25000 gives 2 ms.
		return (fileTime - 116445060000000000L) / 10000;
	
	}	

	/**
	 * モジュロ
	 * @param n 被除数
	 * @param d 除数
	 * @return 
	 */
	public static long modulo(long n, long d) {
		
		// Reaches the remainder by repeated subtraction or addition, so the loop count grows with
		// |n| / d. For positive d the result lies in [0, d), unlike Java's %, which keeps the sign
		// of n: modulo(-7, 3) steps -7, -4, -1, 2 and returns 2.
		long m = n;
		if (m >= d) {
			do {
				m -= d;
			} while (m >= d);
		}
		
		if (m < 0) {
			do {
				m += d;
			} while (m < 0);
		}
		return m;		
		
	}

	/**
	 * ファイルの日時を100ナノ秒単位で返す（Exifの撮影日時、無ければ更新日時）
	 * @param file ファイル
	 * @return 100ナノ秒単位の時刻
	 */
	public static long getFileTime(File file) {
		
		// A failure to read Exif, or a missing DateTime tag, leaves a Timestamp from setToEpoch.
		// The year 1970 is then taken to mean "no Exif date" and the file's lastModified is used.
		// The Exif branch goes through dateTimeToMillis, which returns ticks, so both branches
		// yield the same unit.
		Timestamp date;
		try {
			date = parseExifDateTime(new ExifInterface(file.getPath()).getAttribute("DateTime"));
		} catch (Throwable e) {
			date = new Timestamp();
			date.setToEpoch();
		}
		return date.year == 1970 ? millisToFileTime(file.lastModified()) : dateTimeToMillis(date);
		
	}

	/**
	 * 年月日時分秒を100ナノ秒単位の時刻へ変換
	 * @param date 年月日時分秒
	 * @return
	 */
	public static long dateTimeToMillis(Timestamp date) {
		
	    // Fields are read in the default time zone of Calendar.getInstance(); every field down to
	    // milliseconds is set, so nothing of the current time survives. Timestamp months are
	    // 1-based and Calendar's are 0-based, hence the -1. The value passes through
	    // millisToFileTime, so the result is in 100 ns ticks.
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.YEAR, date.year);
	    cal.set(Calendar.MONTH, date.month - 1);
	    cal.set(Calendar.DAY_OF_MONTH, date.day);
	    cal.set(Calendar.HOUR_OF_DAY, date.hour);
	    cal.set(Calendar.MINUTE, date.minute);
	    cal.set(Calendar.SECOND, date.second);
	    cal.set(Calendar.MILLISECOND, date.millisecond);
	    return millisToFileTime(cal.getTimeInMillis());

	}

	/**
	 * 画像をコンテンツとして登録する（パスが空の場合は新しいパスを作成して設定する）
	 * @param context コンテキスト
	 * @param path 画像のパス
	 * @return 登録されたUri
	 */
	public static Uri insertImageContent(Context context, StringBuilder path) {
		
		// One timestamp both names a generated file and fills the title column, and
		// currentTimeMillis also becomes datetaken.
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
		// path is both input and output: an empty builder receives the generated path, which the
		// caller then sees. If getAppStorageDir returns "", the path becomes "/" plus the file
		// name.
		if (path.toString().compareTo("") == 0) {
			String dir = getAppStorageDir(context);
			String fileName = "samplecameraintent_" + stamp + ".jpg";
			path.append(dir + "/" + fileName);
		}
		File file = new File(path.toString());
		ContentValues values = new ContentValues();
		values.put("title", stamp);
		getPathPart(path.toString(), PART_NAME_EXT);
		values.put("_display_name", getPathPart(path.toString(), PART_NAME_EXT));
		values.put("mime_type", "image/jpeg");
		values.put("_data", path.toString());
		values.put("datetaken", Long.valueOf(currentTimeMillis));
		// _size is set only when the file already exists, so an insert made before the image is
		// written carries no size.
		if (file.exists()) {
			values.put("_size", Long.valueOf(file.length()));
		}
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
	}

	/**
	 * 最も上の子Viewを返し、そのタグの値に応じたオフセットを設定する
	 * @param group 親View
	 * @param offset オフセット
	 * @return 最も上の子View（無ければnull）
	 */
	public static View findTopChild(ViewGroup group, EndianInt offset) {
		
		// Same pass as getRowPitch, but sameCount counts how many children share the smallest top;
		// it restarts at 1 whenever a smaller top appears.
		int childCount = group.getChildCount();
		View topView = null;
		int minTop = 9999999;
		int secondTop = 9999999;
		int sameCount = 0;
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			int top = getTopInParent(group, child);
			if (minTop > top) {
				topView = child;
				secondTop = minTop;
				minTop = top;
				sameCount = 1;
			} else if (minTop == top) {
				sameCount++;
			} else if (secondTop >= top) {
				secondTop = top;
			}
		}
		if (topView == null) {
			return null;
		}
		// Offset = minTop - pitch × (tag / sameCount), with integer division. Example: minTop 20,
		// secondTop 50, tag 6 and sameCount 3 give 20 - 30 × 2 = -40. The top child's tag must be
		// an Integer; another type throws ClassCastException and a null tag throws
		// NullPointerException.
		offset.setValue(minTop - (secondTop - minTop) * (((Integer) topView.getTag()).intValue() / sameCount));
		return topView;
		
	}

	/**
	 * TextViewの文字を実数へ変換
	 * @param view TextView
	 * @return 実数（変換できなければnull）
	 */
	public static Double parseDoubleText(TextView view) {
		
		// The text is parsed twice, once inside isDouble as a test and once here. Text that
		// Double.parseDouble rejects, such as "" or "1,5", yields null instead of an exception.
		String s = view.getText().toString();
		if (!isDouble(s)) {
			return null;
		}
		return new Double(Double.parseDouble(s));
		
	}

	/**
	 * scheduleEnable is an instance method, so a temporary AppUtils is created just to call it.
	 * The view is disabled at once, and the returned task re-enables it one second later.
	 */
	public static Runnable createReenableTask(Handler handle, View sender) {
		
		Runnable ret = (new AppUtils()).scheduleEnable(handle, sender);
		return ret;
		
	}	

	/** SDカードルートを返す
	 * @return
	 */
	public static String getSdcardRoot() {
		
		// Uses an sdcard-disk0 folder under external storage when it exists, otherwise the
		// external storage root. Both results end with '/', which lets playSoundFile append a
		// relative path directly.
		String extRoot = Environment.getExternalStorageDirectory().toString();
		
		String ret = "";
		File fi;
		extRoot += "/sdcard-disk0";

		fi =  new File(extRoot);
		if (fi.exists() == true) {
		
			ret = Environment.getExternalStorageDirectory().toString() + "/sdcard-disk0/";
		}
		
		if (ret.compareTo("") == 0) {
		
			ret = Environment.getExternalStorageDirectory().toString() + "/";
		}

		return ret;

	}

	/**
	 * 応答を読み取ります。
	 * @param reader リーダー
	 * @param waitCount 待ち回数（3の場合はCR+LFで終了）
	 * @return 文字
	 */
	public static String readReply(BufferedReader reader, int waitCount) {
		
		// Collects text until the reader falls idle. After each read, ready() is polled up to
		// waitCount times at 334 ms intervals, and the loop stops when none of those polls sees
		// data. Example: waitCount 6 tolerates about 2 s of silence (6 × 334 ms).
		StringBuilder sb = new StringBuilder();
		try {
			char[] charBuffer = new char[65536];
			while (true) {
				clearChars(charBuffer);
				int count = reader.read(charBuffer);
				String chunk = "";
				int waited = 0;
				if (count > 0) {
					chunk = new String(charBuffer, 0, count);
				}
				sb.append(chunk);
				// With waitCount 3 the idle wait applies only until 4 chars are held. After that
				// the loop ends only when the text ends with CR+LF, and each pass blocks in read()
				// for more.
				if (waitCount != 3 || sb.length() < 4) {
					for (; waited < waitCount && !reader.ready(); waited++) {
						try {
							Thread.sleep(334L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (waited < waitCount) {
						continue;
					}
					break;
				}
				if (sb.substring(sb.length() - 2, sb.length()).compareTo("\r\n") == 0) {
					break;
				}
			}
		} catch (Throwable e) {
		}
		// An exception from read or ready ends the loop, and the text collected so far is still
		// returned.
		return sb.toString();
		
	}

	/**
	 * 区切り文字で区切られた項目を取り出す
	 * @param str 文字
	 * @param delimiter 区切り文字
	 * @param fieldIndex 項目の位置
	 * @return 項目（無ければ空文字）
	 */
	public static String getField(String str, char delimiter, int fieldIndex) {
		
		// Each pass takes the text from start to the next delimiter, or to the end when none is
		// left. Example: on "a,,c" with ',', index 1 gives "" and index 2 gives "c". A negative or
		// too large index gives "", as does index 1 of "a,", so here a missing field and an empty
		// trailing one look alike.
		int sp = str.length();
		int start = 0;
		int index = 0;
		do {
			int nextpos = str.indexOf(delimiter, start);
			if (nextpos == -1) nextpos = sp;
			if (index == fieldIndex) {
				return str.substring(start, nextpos);
			}
			index++;
			start = nextpos + 1;
		} while (start < sp);
		return "";
		
	}

	/**
	 * 区切り文字で区切られた項目を取り出す
	 * @param str 文字
	 * @param delimiter 区切り文字
	 * @param fieldIndex 項目の位置
	 * @param err 項目が無い場合は1
	 * @return 項目（無ければ空文字）
	 */
	public static String getField(String str, char delimiter, int fieldIndex, EndianInt err) {
		
		int start = 0;
		// err starts at 0 and becomes 1 only when fieldIndex lies beyond the fields the scan can
		// reach.
		err.setValue(0);
		int sp = str.length();
		int index = 0;
		do {
			int nextpos = str.indexOf(delimiter, start);
			if (nextpos == -1) nextpos = sp;
			if (index == fieldIndex) {
				return str.substring(start, nextpos);
			}
			index++;
			start = nextpos + 1;
		} while (start < sp);
		// Reached when the string ends with the delimiter and the requested field is the empty one
		// after it: on "a,", index 1 returns "" with err 0, while index 2 sets err 1.
		if (start == sp && index == fieldIndex) {
			return "";
		}
		err.setValue(1);
		return "";
		
	}

	/**
	 * パスの一部を返す
	 * @param path パス
	 * @param part PART_DIRなど
	 * @return パスの一部
	 */
	public static String getPathPart(String path, int part) {
		
		// Example: "C:\a\b.txt" splits into {"C:", "\a\", "b", ".txt"}, so PART_NAME_EXT gives
		// "b.txt" and PART_WITHOUT_EXT gives "C:\a\b". An unknown selector returns null.
		String[] parts = splitPath(path);
		if (part == PART_DRIVE) {
			return parts[0];
		}
		if (part == PART_EXT) {
			return parts[3];
		}
		if (part == PART_DIR) {
			return parts[1];
		}
		if (part == PART_NAME) {
			return parts[2];
		}
		if (part == PART_NAME_EXT) {
			return parts[2] + parts[3];
		}
		if (part == PART_WITHOUT_EXT) {
			return parts[0] + parts[1] + parts[2];
		}
		return null;
		
	}

	/**
	 * 不要になった先頭の項目を削除（取り出し）する
	 * @param linesString 項目名・項目値が複数かけられた文字
	 * @return 先頭の項目
	 */
	static public String removeFirstField(StringBuilder linesString) {
		
		// Splits at the first comma: the text before it is returned, and only the text after it
		// stays in linesString. Example: "name,1,2" returns "name" and leaves "1,2". Without a
		// comma it returns "" and leaves the builder unchanged.
		int pos = linesString.indexOf(",");
		if (pos == -1) return "";
		String ret = linesString.substring(pos + 1);
		String fieldName = linesString.substring(0, pos);
		linesString.setLength(0);
		linesString.append(ret);
		return fieldName;
		
	}

	/**
	 * SJISのバイト配列を文字へ変換
	 * @param data
	 * @return
	 */
	static public String decodeSjis (byte[] data) {
	
        // The String constructor replaces malformed bytes rather than rejecting them; null comes
        // back only when the SJIS charset is unavailable.
        String msg = null;
		try {
			msg = new String(data, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * サーバーからの応答を読み取ります。5秒応答が無い場合は失敗とします。
	 * @param sin リーダー
	 * @return 行のリスト（失敗はnull）
	 */
	public static ArrayList<String> readServerReply(BufferedReader sin) {
		
		// Polls every 400 ms for up to 5 s, measured in nowFileTime ticks (10,000,000 per second).
		// Text is examined only when the buffer ends with CR+LF. It is then split into lines, and
		// the reply counts as complete once the last line has a space at index 3: "123-more" keeps
		// waiting and "123 done" ends it.
		final int reply = 5; // 5秒以内に応答を受け取らなくてはならない
		
		try {
			long now = AppUtils.nowFileTime();
			
			final int bufferCapacity = 64;
			char[] charBuffer = new char[bufferCapacity]; 

			StringBuilder sb = new StringBuilder();
			while ((AppUtils.nowFileTime() - now) / 10000000L < reply) {

				if (sin.ready()) {
				
					clearChars(charBuffer);
					int count = sin.read(charBuffer);
					if (count > 0) {
						
						sb.append(new String(charBuffer, 0, count));
						
						String strTail = sb.length() < 2 ? "" : sb.substring(sb.length() - 2, sb.length());
						if (strTail.compareTo("\r\n") == 0) {
						
							ArrayList<String> lines = new ArrayList<String>();
							splitLines(sb.toString(), lines, null);
							int leng = lines.size();
							
							// Text made only of a line break, such as "\r\n", gives no lines from
							// splitLines, so the method returns null at once.
							if (leng == 0) return null;

							// スペースが[3]にあれば受信完了
							String end3 = lines.get(leng - 1).substring(3, 4);
							// substring(3, 4) throws for a last line shorter than four chars; the
							// Throwable catch turns that into a null result.
							if (end3.compareTo(" ") == 0) return lines;
						}
					}
				}
				Thread.sleep(400);
			}
			return null;
		} catch (IOException e) {
			// rethrowUnchecked lets the IOException escape even though the method declares no
			// checked exception; every other failure, including an interrupted sleep, returns
			// null.
			throw rethrowUnchecked(e);
		} catch (Throwable e) {
			return null;
		}
		
	}

	/**
	 * キーで並び替える
	 * @param list 並び替える項目
	 * @param ascending 昇順か
	 * @return 並び替えたリスト
	 */
	public static ArrayList<KeyedItem> sortByKey(List<KeyedItem> list, boolean ascending) {
		
		// Copies into an array and sorts that. Arrays.sort on objects is stable, so items with
		// equal keys keep their input order. The result is a new list, and the input list is not
		// reordered.
		KeyedItem[] items = list.toArray(new KeyedItem[0]);
		Arrays.sort(items, new OrderComparator(ascending) {
			@Override
			public int compare(Object o1, Object o2) {
				KeyedItem item1 = (KeyedItem) o1;
				KeyedItem item2 = (KeyedItem) o2;
				if (ascending) {
					return item1.key.compareTo(item2.key);
				}
				return item2.key.compareTo(item1.key);
			}
		});
		ArrayList<KeyedItem> ret = new ArrayList<>();
		ret.addAll(Arrays.asList(items));
		return ret;
		
	}

	/**
	 * 音を鳴らします。
	 * @param toneType 音の種別
	 */
	static public void playTone(int toneType) {
		
		if (AppUtils.toneGenerator == null) {
			// Stream type 1 with volume 100 on ToneGenerator's 0–100 scale; created once and kept
			// in the static field. A toneType outside 0–6 plays nothing.
			AppUtils.toneGenerator = new ToneGenerator(1, 100); 
		}

		if (toneType == 0) {  
			
			AppUtils.toneGenerator.startTone(24); 
		}
		else if (toneType == 1) {  
			
			AppUtils.toneGenerator.startTone(26); 
		}
		else if (toneType == 2) {  
			
			AppUtils.toneGenerator.startTone(28); 
		}
		else if (toneType == 3) {  
			
			AppUtils.toneGenerator.startTone(27); 
		}
		else if (toneType == 4) {  
			
			AppUtils.toneGenerator.startTone(25); 
		}
		else if (toneType == 5) {  
			
			AppUtils.toneGenerator.startTone(19); 
		}
		else if (toneType == 6) {  
			
			AppUtils.toneGenerator.startTone(20); 
		}
	
	}	

	/**
	 * ビットマップをPNGファイルとして保存する（拡張子は.pngに変更）
	 * @param bitmap ビットマップ
	 * @param path ファイルパス
	 */
	public static void savePng(Bitmap bitmap, String path) {
		
		try {
			// The whole bitmap is compressed in memory first; PNG is lossless, so the quality
			// value of 100 does not change its output.
			byte[] data = compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
			// The extension is replaced, not appended: "/x/a.jpg" becomes "/x/a.png". Errors are
			// logged or swallowed, so the caller gets no failure signal.
			writeBinary(getPathPart(path, PART_WITHOUT_EXT) + ".png", data);
		} catch (Exception e) {
			Log.e("", e.toString());
		} catch (Throwable e) {
		}
		
	}

	/**
	 * 文字の大きさを倍率に合わせて変更する（子Viewも含む）
	 * @param c 対象のView
	 * @param f 倍率
	 */
	public static void scaleTextSize(View c, float f) {
		
		try {
			// ViewGroupの場合
			if (Class.forName("android.view.ViewGroup").isInstance(c)) {
				// Children are scaled first. A GridView is also a ViewGroup, so its children are
				// scaled, but it returns before its own text step.
				ViewGroup v = (ViewGroup) c;
				int n = v.getChildCount();
				for (int i = 0; i < n; i++) {
					scaleTextSize(v.getChildAt(i), f);
				}
			}
			// GridViewの場合
			if (Class.forName("android.widget.GridView").isInstance(c)) {
				return;
			}
		} catch (ClassNotFoundException e) {
		}
		try {
			if (Class.forName("android.widget.RadioButton").isInstance(c)) {
				((TextView) c).getText().toString();
			}
			// isInstance also matches subclasses of TextView such as Button and EditText, so their
			// text is scaled too.
			if (Class.forName("android.widget.TextView").isInstance(c)) {
				TextView tv = (TextView) c;
				float textSize = tv.getTextSize();
				if (textSize > 0.0F) {
					// Unit 0 is COMPLEX_UNIT_PX, the same unit getTextSize returns, so the new
					// size is exactly f times the old one: 30 px × 1.5 = 45 px. A size of 0 is
					// left alone.
					tv.setTextSize(0, f * textSize); // ピクセル単位
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 空行を削除する
	 * @param lines 行のリスト
	 */
	public static void removeBlankLines(ArrayList<String> lines) {
		
		// Walks backwards, so each removal does not shift indexes still to be checked. Only "",
		// "\n" and "\r\n" count as blank; a line of spaces is kept.
		for (int i = lines.size() - 1; i != -1; i--) {
			if (lines.get(i).compareTo("") == 0 || lines.get(i).compareTo("\n") == 0 || lines.get(i).compareTo("\r\n") == 0) {
				lines.remove(i);
			}
		}
		
	}

	/**
	 * ファイルパスのリストを日時で並び替える
	 * @param list ファイルパスのリスト
	 * @param ascending 昇順か
	 */
	public static void sortFilesByTime(ArrayList<String> list, boolean ascending) {
		
		// Paths are turned into File objects, sorted, and written back into the same list in
		// sorted order.
		File[] files = new File[list.size()];
		int size = list.size();
		for (int i = 0; i < size; i++) {
			files[i] = new File(list.get(i));
		}
		Arrays.sort(files, new FileComparator(ascending) {
			@Override
			public int compareFiles(File file1, File file2) {
				// getFileTime runs on every comparison and may open the file to read Exif, so
				// sorting n files reads metadata on the order of n log n times.
				long time1 = AppUtils.getFileTime(file1);
				long time2 = AppUtils.getFileTime(file2);
				if (time1 == time2) {
					return 0;
				}
				if (ascending) {
					if (time1 > time2) {
						return 1;
					}
					return -1;
				}
				if (time1 < time2) {
					return 1;
				}
				return -1;
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareFiles((File) o1, (File) o2);
			}
		});
		list.clear();
		int length = files.length;
		list.ensureCapacity(length);
		for (int i = 0; i < length; i++) {
			// File.getPath() returns the path as File normalised it, so doubled or trailing
			// separators may differ from the input string.
			list.add(files[i].getPath());
		}
		
	}

	/**
	 * Shift_JISの2バイト文字の1バイト目かを返す
	 * @param b バイト
	 * @return 1バイト目であればtrue
	 */
	public static boolean isSjisLeadByte(byte b) {
		
		boolean ret = false;
		
		// Masks to 0–255 first because Java bytes are signed; 0x81–0x9F and 0xE0–0xFC are the
		// Shift_JIS lead-byte ranges. Example: byte -126 masks to 0x82 and returns true.
		int bInt = (int)b & 0xFF;

		if (0x81 <= bInt && bInt <= 0x9F) {
			ret = true;
		}

		if (0xE0 <= bInt && bInt <= 0xFC) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 16進数の文字かを返す
	 * @param ch 文字
	 * @return 16進数の文字であればtrue
	 */
	static public boolean isHexDigit(char ch) {
		
		// Walks the ASCII ranges in order, so only '0'–'9', 'A'–'F' and 'a'–'f' return true; chars
		// above 'f' fall through every branch and keep false.
		boolean ret = false;
		
		if (ch < '0') {
			ret = false;
		}
		else if (ch <= '9') {
			ret = true;
		}
		else if (ch < 'A') {
			ret = false;
		}
		else if (ch <= 'F') {
			ret = true;
		}
		else if (ch < 'a') {
			ret = false;
		}
		else if (ch <= 'f') {
			ret = true;
		}
		
		return ret;
		
	}

	/**
	 * 接続可能かを返す
	 * @param context コンテキスト
	 * @return 接続可能か
	 */
	public static boolean isNetworkConnected(Context context){

		try {
	    	
			// No active network, a missing service or any exception gives false.
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if (ni != null) {
				return ni.isConnected();
			}

	    } catch(Throwable e) {

	    }

		return false;
		
	} 

	/**
	 * 共有設定ファイルを削除する
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @return 削除成功
	 */
	public static boolean deleteSharedPrefsFile(Context context, String fileName) {
		
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// The path is built directly under the app's data directory. fileName must include any
		// extension such as .xml, since none is added. A missing file returns false through
		// deleteFile.
		String dir = applicationInfo.dataDir + File.separator + "shared_prefs" + File.separator;
		String path = dir + fileName;
		new File(path).length();
		return deleteFile(path);
		
	}

	/**
	 * フォルダを作成する（作成した場合は作成日時のファイルを置く）
	 * @param path フォルダパス
	 * @param context コンテキスト（nullの場合はファイルを置かない）
	 * @return フォルダがある、または作成できた
	 */
	public static boolean makeDirectory(String path, Context context) {
		
		try {
			File file = new File(path);
			// An existing directory returns true; an existing regular file at path fails both
			// tests and returns false.
			if (file.exists() && file.isDirectory()) {
				return true;
			}
			if (!file.exists()) {
				// mkdir creates only the last level, so a missing parent folder makes this return
				// false.
				boolean made = file.mkdir();
				if (made && context != null) {
					// A trailing '/' is added so the marker file lands inside the new folder
					// rather than beside it.
					if (path.substring(path.length() - 1).compareTo("/") != 0) {
						path = path + "/";
					}
					ArrayList<String> lines = new ArrayList<>();
					long currentTimeMillis = System.currentTimeMillis();
					Date date = new Date(currentTimeMillis);
					// The marker holds one yyyyMMdd_HHmmss line and is media-scanned only if it
					// was written; its result does not change the value returned.
					lines.add(new SimpleDateFormat("yyyyMMdd_HHmmss").format(date));
					if (writeTextFileMultipleLines(path + "makeday.txt", lines)) {
						scanMediaFile(context, path + "makeday.txt");
					}
				}
				return made;
			}
		} catch (Exception e) {
		}
		return false;
		
	}

	/**
	 * テキストファイルを書き出します。
	 * @param fileName ファイルパス
	 * @param values データ
	 */
	static public boolean writeTextFile(String fileName, String values) {

		boolean ret = true;
		FileOutputStream fos = null;  
		try {  
		  fos = new FileOutputStream(fileName);  
		  String data = values;
		  int len = data.length();
		  // Strings shorter than two chars cannot end with CR+LF, so they always get one: ""
		  // becomes "\r\n" and "\n" becomes "\n\r\n".
		  if (len - 2 < 0) {
			  
			  data = values + "\r\n";
		  }
		  else if (data.substring(data.length() - 2).compareTo("\r\n") == 0) {
			  
			  data = values;
		  }
		  else {
			  
			  data = values + "\r\n";
		  }
		  
		  // The file was opened without append, so earlier content is replaced by these MS932
		  // bytes.
		  byte[] contents = encodeMs932(data);
		  fos.write(contents);  
		} catch (FileNotFoundException e) {
		  
			ret = false;
		  e.printStackTrace();  
		} catch (IOException e) {  
			ret = false;
		  e.printStackTrace();  
		} finally {  
		  try {  
		    if (fos != null) {  
		      fos.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return ret;

	}	

	/**
	 * SJISテキストファイルを読み出します。
	 * @param fileName ファイルパス
	 * @param sb 出力文字
	 * @return 成否
	 */
	static public boolean readTextFile(String fileName, StringBuilder sb) {
		
		return readTextFile(fileName, sb, null);
		
	}

	/**
	 * テキストファイルを読み出します。
	 * @param fileName ファイルパス
	 * @param sb 出力文字
	 * @param charsetName 文字コード（nullの場合はSJIS）
	 * @return 成否
	 */
	static public boolean readTextFile(String fileName, StringBuilder sb, String charsetName) {

		// A null charset means SJIS. sb is cleared before anything else, so it stays empty on any
		// failure.
		if (charsetName == null) {
			charsetName = "SJIS";
		}
		sb.setLength(0);
		boolean ret = false;
		FileInputStream fis = null;  
		try {  
			File file=new File(fileName);  
			
			if(!file.exists()) {  
				return false;  
			}

		  	// The whole file is read by one read call into an array sized from file.length(), and
		  	// success needs that call to return exactly that count. An empty file reads 0 bytes
		  	// and succeeds with "".
		  	int len = (int)file.length();
		  	byte[] data = new byte[len];
		  	
	  		fis = new FileInputStream(fileName);  
			int leng = fis.read(data);  
			fis.close();  
			if (leng == len) {
				sb.append(new String(data, charsetName));
				ret = true;
			}
		} catch (FileNotFoundException e) {  
		  e.printStackTrace(); 
		} catch (IOException e) {  
		  e.printStackTrace();  
		} catch (Throwable e) {
		} finally {  
		  try {  
		    if (fis != null) {  
		      fis.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  

		// UTF-8の場合は先頭のBOMを取り除く
		if ((charsetName.compareTo("utf-8") == 0 || charsetName.compareTo("UTF-8") == 0) && sb.length() > 0
				&& sb.toString().substring(0, 1).compareTo("\uFEFF") == 0) {
			// Runs even after a failed read, when sb is empty. Only the exact names "utf-8" and
			// "UTF-8" reach the BOM check, so any other spelling keeps the BOM.
			sb.delete(0, 1);
		}
		return ret;
	}	

	/**
	 * テキストファイルに書き込みます。
	 * @param fileName ファイルパス
	 * @param writeLines 書き込み内容の文字列配列
	 * @return 成否
	 */
	static public boolean writeTextFileMultipleLines(String fileName, ArrayList<String> writeLines) {

		boolean ret = true;
		FileOutputStream fos = null;  
		try {  
		  fos = new FileOutputStream(fileName);  
		  
		  // Each element gets the same CR+LF rule as writeTextFile, and all are written in order
		  // into one overwritten file; an empty list leaves an empty file.
		  final int sep = writeLines.size();
		  for (int i = 0; i < sep; i++) {
		  
			  String data = writeLines.get(i);
			  int len = data.length();
			  if (len - 2 < 0) {
				  data = writeLines.get(i) + "\r\n";
			  }
			  else if (data.substring(data.length() - 2).compareTo("\r\n") == 0) {
				  
				  data = writeLines.get(i);
			  }
			  else {
				  
				  data = writeLines.get(i) + "\r\n";
			  }
			  
			  byte[] contents = encodeMs932(data);
			  fos.write(contents);  
		  }
		} catch (FileNotFoundException e) {
		  
			ret = false;
		  e.printStackTrace();  
		} catch (IOException e) {  
			
			ret = false;
		  e.printStackTrace();  
		} finally {  
			
		  try {  
		    if (fos != null) {  
		      fos.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return ret;

	}	

	/**
	 * \r\n、\r、\nで文字を区切ってリストに入れていく
	 * 最終行は前後の空白を除き、空であれば追加しない
	 * @param text テキスト
	 * @param lines 保存されるリスト型
	 * @param skipUntil 指定された場合、この行までを先頭から削除する
	 */
	public static boolean splitLines(String text, ArrayList<String> lines, String skipUntil) {
		
		int start = 0;
		while (true) {
			// CR+LF is searched first. Only when none remains after start are lone CR and LF
			// considered, taking whichever comes first with a break width of 1.
			int crlf = text.indexOf("\r\n", start);
			int cr;
			int lf;
			int index;
			int counter;
			if (crlf == -1) {
				cr = text.indexOf("\r", start);
				lf = text.indexOf("\n", start);
				if (cr != -1 && (lf == -1 || cr < lf)) {
					index = cr;
				} else {
					index = lf;
				}
				counter = 1;
			} else {
				index = crlf;
				cr = -1;
				lf = -1;
				counter = 2;
			}
			if (crlf == -1 && cr == -1 && lf == -1) {
				// The final segment after the last break is trimmed and added only if something
				// remains; earlier lines are kept untrimmed.
				if (text.length() > start) {
					String lastLine = text.substring(start).trim();
					if (lastLine.compareTo("") != 0) {
						lines.add(lastLine);
					}
				}
				// Removes every line up to and including the first one equal to skipUntil; with no
				// match the list is unchanged. The search covers the whole list, including entries
				// the caller added before this call.
				if (skipUntil != null) {
					int size = lines.size();
					int found = -1;
					for (int i = 0; i < size; i++) {
						if (lines.get(i).compareTo(skipUntil) == 0) {
							found = i;
							break;
						}
					}
					if (found != -1 && lines.size() > found) {
						for (int i = 0; i <= found; i++) {
							lines.remove(0);
						}
					}
				}
				// This is the loop's only exit, so the method returns true whenever it returns.
				return true;
			}
			// Skips only an empty line whose break ends the text, such as the second break in
			// "a\r\n\r\n"; an empty line in the middle, as in "a\r\n\r\nb", is kept as "".
			if (text.length() > start + counter) {
				lines.add(text.substring(start, index));
			}
			start = index + counter;
		}
		
	}

	/**
	 * バイナリファイルを書き出します。
	 * @param fileName ファイルパス
	 * @param data バイナリ
	 */
	static public boolean writeBytes(String fileName, byte[] data) {
		
		boolean ret = writeBytesMode(fileName, data, data.length, false);
		return ret;
		
	}	

	/**
	 * バイナリファイルに追記します。
	 * @param fileName ファイルパス
	 * @param data バイナリ
	 * @param length 長さ
	 */
	static public boolean writeBytesLength(String fileName, byte[] data, int length) {
		
		// Appends rather than overwrites: the file is opened in append mode and created if
		// missing.
		boolean ret = writeBytesMode(fileName, data, length, true);
		return ret;
		
	}	

	/**
	 * バイナリファイルを書き出します。
	 * @param fileName ファイルパス
	 * @param data バイナリ
	 * @param length 長さ
	 * @param append 追記であるか
	 */
	static public boolean writeBytesMode(String fileName, byte[] data, int length, boolean append) {

		boolean ret = false;
		FileOutputStream fos = null;  
		try {  
		  fos = new FileOutputStream(fileName, append);  
		  
		  // true is set only after the write returns, and a later close failure is printed without
		  // changing it. A length larger than data throws IndexOutOfBoundsException, which none of
		  // the catches handle.
		  fos.write(data, 0, length);  
		  ret = true;
		} catch (FileNotFoundException e) {
		  
		  e.printStackTrace();  
		} catch (IOException e) {  
			
		  e.printStackTrace();  
		} finally {  
			
		  try {  
		    if (fos != null) {  
		      fos.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return ret;

	}	

	/**
	 * テキストファイルに行を書き込みます。
	 * @param fileName ファイルパス
	 * @param writeLines 行配列
	 */
	static public boolean writeStringLines(String fileName, String[] writeLines) {

		boolean ret = true;
		FileOutputStream fos = null;  
		try {  
		  fos = new FileOutputStream(fileName);  
		  
		  final int sep = writeLines.length;
		  for (int i = 0; i < sep; i++) {
		  
			  String data = writeLines[i];
			  if (data.length() >= 2 && data.substring(data.length() - 2).compareTo("\r\n") == 0) {
				  
				  data = writeLines[i];
			  }
			  else {
				  
				  data = writeLines[i] + "\r\n";
			  }
			  
			  byte[] contents = encodeMs932(data);
			  fos.write(contents);  
		  }
		} catch (FileNotFoundException e) {
		  
			ret = false;
		  e.printStackTrace();  
		} catch (IOException e) {  
			
			ret = false;
		  e.printStackTrace();  
		} finally {  
			
		  try {  
		    if (fos != null) {  
		      fos.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return ret;

	}	

	/**
	 * テキストファイルを読み出して、全文（長い文字）を追記します。
	 * @param paths ファイルパス一覧
	 * @param destPath 出力先ファイルパス
	 */
	static public boolean appendListToFile(List<String> paths, String destPath) {

		int leng = paths.size();
		// One builder serves every file; 16000 is only its starting capacity, and it grows for
		// larger files.
		final int CAPA = 8000 * 2;
		StringBuilder sb = new StringBuilder(CAPA);
		boolean ret = true;
		for (int i = 0; i < leng ; i++) {		
					
			// readTextFile clears sb, so an unreadable file is skipped and the result becomes
			// false.
			if (!readTextFile(paths.get(i), sb) || !appendTextLine(destPath, sb.toString())) {
				// A failure does not stop the loop, so later files are still appended and a false
				// result can come with a partly filled destination. appendTextLine gives each
				// file's text a closing CR+LF if it lacks one.
				ret = false;
			}
		}

		return ret;

	}	

	/**
	 * 配列に文字が含まれるかを返す
	 * @param array 文字の配列
	 * @param s 文字
	 * @return 含まれればtrue
	 */
	public static boolean containsString(String[] array, String s) {
		
		// A null or empty array returns false; otherwise the match is exact and case-sensitive.
		if (array != null && array.length != 0) {
			for (String item : array) {
				if (item.compareTo(s) == 0) {
					return true;
				}
			}
		}
		return false;
		
	}

	private static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, quality, stream);
		return stream.toByteArray();
		
	}

	/**
	 * 文字配列からバイト配列へ変換（下位8ビットのみ）
	 * @param chars 文字配列
	 * @return バイト配列
	 */
	static public byte[] charsToBytes(char[] chars) {
		
		// Only the low 8 bits of each char survive: 'A' stays 0x41, while U+3042 becomes 0x42.
		byte[] ret = new byte[chars.length];
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			
			ret[i] = (byte)(chars[i] & 0xff);
		}
		
		return ret;
		
	}

	/**
	 * パスをドライブ・フォルダ・名前・拡張子へ分解する
	 * @param path パス
	 * @return {ドライブ, フォルダ, 名前, 拡張子}
	 */
	public static String[] splitPath(String path) {
		
		String drive = "";
		String dir = "";
		String ext = "";
		// The drive is everything through the first colon, taken before any separator is looked
		// at.
		int colon = path.indexOf(':');
		if (colon != -1) {
			int end = colon + 1;
			drive = path.substring(0, end);
			path = path.substring(end);
		}
		// Both '\' and '/' count as separators, and the later one wins, so mixed paths split at
		// their last separator.
		int separator = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
		if (separator != -1) {
			int end = separator + 1;
			dir = path.substring(0, end);
			path = path.substring(end);
		}
		// The extension starts at the last dot of the name alone, after the folder is removed. So
		// "/a.d/file" has no extension, and "/x/.cfg" has name "" and extension ".cfg". Example:
		// "C:\dir\a.b.txt" gives {"C:", "\dir\", "a.b", ".txt"}.
		int dot = path.lastIndexOf('.');
		if (dot != -1) {
			ext = path.substring(dot);
			path = path.substring(0, dot);
		}
		return new String[]{drive, dir, path, ext};
		
	}

	public static double parseDoubleField(String s, char delimiter, int fieldIndex, EndianInt err) {
		int start = 0;
		err.setValue(0);
		int sp = s.length();
		int index = 0;
		do {
			int nextpos = s.indexOf(delimiter, start);
			if (nextpos == -1) nextpos = sp;
			if (index == fieldIndex) {
				// Double.parseDouble throws NumberFormatException for an empty or non-numeric
				// field, and it is not caught here.
				return Double.parseDouble(s.substring(start, nextpos));
			}
			index++;
			start = nextpos + 1;
		} while (start < sp);
		// Reached when fieldIndex is past the last field, including the empty field after a
		// trailing delimiter: "1.5," with index 1 sets err 1 here, unlike getField with err.
		err.setValue(1);
		return 0.0;
	}

	/**
	 * BGRを作成
	 * @param red 赤
	 * @param green 緑
	 * @param blue 青
	 */
	public static int makeBgr(int red, int green, int blue) {
		
		// Red goes to the low byte and blue to bits 16–23, with no alpha: (0x12, 0x34, 0x56) gives
		// 0x563412. Inputs are not masked, so a value above 255 overlaps its neighbour.
		return (blue << 16) + (green << 8) + red;
	
	}	

	public static int parseIntField(String str, char delimiter, int fieldIndex) {
		int start = 0;
		int sp = str.length();
		int index = 0;
		do {
			int nextpos = str.indexOf(delimiter, start);
			if (nextpos == -1) nextpos = sp;
			if (index == fieldIndex) {
				// Integer.parseInt throws NumberFormatException for an empty or non-integer field;
				// a missing field falls through to return 0 with no error flag.
				return Integer.parseInt(str.substring(start, nextpos));
			}
			index++;
			start = nextpos + 1;
		} while (start < sp);
		
		return 0;
	}

	/**
	 * ミリ秒を100ナノ秒単位の時刻へ変更
	 * @param millisecond ミリ秒
	 */
	public static long millisToFileTime(long millisecond) {
		
		// 10000 ticks of 100 ns make one millisecond. The offset is shared with fileTimeToMillis,
		// so the two invert each other for whole milliseconds. Example: 1 ms maps to the offset
		// plus 10000.
		return millisecond * 10000 + 116445060000000000L;
	
	}	

	/**
	 * ファイルパスを渡してファイルURIを返す
	 * @param prefixedPath ファイルパス
	 * @return ファイルURI
	 */
	static public Uri toFileUri(StringBuilder prefixedPath) {
		
		Uri ret;
		String path;
		
		ret = null;
		path = prefixedPath.toString();
		
		ret =  Uri.fromFile(new File(path));
		return ret;
		
	}

	/**
	 * TextViewの文字を整数へ変換
	 * @param view TextView
	 * @return 整数（変換できなければnull）
	 */
	public static Integer parseIntegerText(TextView view) {
		
		// Integer.parseInt does not trim, so " 5", or a value beyond int range, gives null.
		String s = view.getText().toString();
		if (!isInteger(s)) {
			return null;
		}
		return new Integer(Integer.parseInt(s));
		
	}

	/**
	 * ボタン再有効化タスクを作成し、予約する
	 * @param handle Handle
	 * @param sender 再有効化するボタン
	 * @return タスク
	 */
	private Runnable scheduleEnable(Handler handle, View sender) {
		
		Handler h = handle;
		// With no handler given, a new Handler is bound to the calling thread's Looper, which that
		// thread must have.
		if (h == null) h = new Handler();
		
		View v = (View)sender;
		v.setEnabled(false);
		// The view is kept in the runnable's tag field and read back when the task runs; a caller
		// that passed a handler can cancel the task with that handler's removeCallbacks.
		Runnable ret = new TaggedRunnable(v) {
			
			@Override
			public void run() {
				View v2 = (View)tag;
				v2.setEnabled(true);
			}
		};
		
		h.postDelayed(ret, 1000); // 1秒後に有効に戻す

		return ret;
		
	}	

	/** 
	 * バイトを16進文字列へ変換
	 * @param b
	 * @return
	 */
	static public String byteToHex(byte b) {
		
		char[] nun = hexBuffer;
		nun[0] = 0;
		nun[1] = 0;
		
		// Masks to 0–255, then splits into the high nibble (dec / 16) and the low nibble (the
		// remainder), each mapped to '0'–'9' or 'A'–'F'. Example: byte -1 becomes 255 with nibbles
		// 15 and 15, giving "FF"; 0x0A gives "0A".
		int b2 = b & 0xFF;
		int dec = b2;
		
		int ikosu = (int)dec / 16;

		int amari = (int)(dec - ikosu * 16);

		if (ikosu < 10) {
		
			nun[0] = (char)('0' + ikosu);
		}
		else {
			
			nun[0] = (char)(ikosu - 10 + 'A');
		
		}
		if (amari < 10) {
		
			nun[1] = (char)('0' + amari);
		}
		else {
			
			nun[1] = (char)(amari - 10 + 'A');
		
		}
		
		String ret = new String(nun);
		
		return ret;
		
	}

	/**
	 * 外部ストレージのアプリ用フォルダを返す
	 * @param context コンテキスト
	 * @return フォルダパス（書き込めなければ空文字）
	 */
	private static String getAppStorageDir(Context context) {
		
		String ret = "";
		File extDir = Environment.getExternalStorageDirectory();
		File dir;
		// The folder is <external storage>/<package name>, created if missing. "" comes back when
		// either the storage root or the folder cannot be written.
		if (extDir.canWrite()) {
			dir = new File(extDir.getPath() + "/" + context.getPackageName());
		} else {
			dir = null;
		}
		if (dir != null) {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (dir.canWrite()) {
				ret = dir.getPath();
			}
		}
		return ret;
		
	}

	/**
	 * SJISのバイト配列を文字へ変換し、改行をCR+LFへそろえる
	 * @param data バイト配列
	 * @return 文字
	 */
	public static String normalizeNewlines(byte[] data) {
		String ret = decodeSjis(data);
		ret.length();
		// Order matters: CR+LF first becomes LF, then every LF becomes CR, then every CR becomes
		// CR+LF, so all three break styles end as CR+LF without doubling. Example: "a\r\nb\nc\rd"
		// passes through "a\nb\nc\rd" and "a\rb\rc\rd" to "a\r\nb\r\nc\r\nd".
		ret = ret.replace("\r\n", "\n");
		ret.length();
		ret = ret.replace("\n", "\r");
		ret.length();
		ret = ret.replace("\r", "\r\n");
		ret.length();
		return ret;
	}

	/**
	 * 値で並び替える
	 * @param list 並び替える項目
	 * @param ascending 昇順か
	 * @return 並び替えたリスト
	 */
	public static ArrayList<ValuedItem> sortByValue(List<ValuedItem> list, boolean ascending) {
		
		ValuedItem[] items = list.toArray(new ValuedItem[0]);
		Arrays.sort(items, new OrderComparator(ascending) {
			@Override
			public int compare(Object o1, Object o2) {
				ValuedItem item1 = (ValuedItem) o1;
				ValuedItem item2 = (ValuedItem) o2;
				// Values are compared with == and the relational operators instead of compareTo;
				// as in sortByKey, the sort is stable and the result is a new list.
				if (item1.value == item2.value) {
					return 0;
				}
				if (ascending) {
					if (item1.value > item2.value) {
						return 1;
					}
					return -1;
				}
				if (item1.value < item2.value) {
					return 1;
				}
				return -1;
			}
		});
		ArrayList<ValuedItem> ret = new ArrayList<>();
		ret.addAll(Arrays.asList(items));
		return ret;
		
	}

	/**
	 * 「項目名,値」の行のリストを項目名をキーとするマップへ変換
	 * @param lines 行のリスト
	 * @return マップ
	 */
	public static HashMap<String, String> toFieldMap(ArrayList<String> lines) {
		
		HashMap<String, String> map = new HashMap<>(lines.size() * 2);
		int size = lines.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			sb.setLength(0);
			sb.append(lines.get(i));
			// Java evaluates arguments left to right, so removeFirstField strips the key from sb
			// before sb.toString() reads the rest. Example: "speed,12,km" maps "speed" to "12,km".
			// A line without a comma maps "" to the whole line, and a repeated key keeps its last
			// value.
			map.put(removeFirstField(sb), sb.toString());
		}
		return map;
		
	}

	/**
	 * 音を出さなくします。
	 */
	static public void releaseTone() {
		
		if (AppUtils.toneGenerator != null) {
			// The field is cleared after release, so the next playTone builds a new generator
			// instead of using the released one.
			AppUtils.toneGenerator.release();
			AppUtils.toneGenerator = null;
		}
		
	}	

	/**
	 * Holds the generator made by the latest playToneOnce until the next call releases it;
	 * playTone and releaseTone never touch it.
	 */
	private static ToneGenerator onceToneGenerator = null;

	/**
	 * The previous generator is released before the new one is stored, so the field never holds
	 * more than one.
	 */
	private static ToneGenerator keepOnceTone(ToneGenerator generator) {
		if (onceToneGenerator != null) {
			onceToneGenerator.release();
		}
		onceToneGenerator = generator;
		return generator;
	}

	/**
	 * 新しいToneGeneratorで音を鳴らします。
	 * @param toneType 音の種別
	 */
	public static void playToneOnce(int toneType) {
		
		if (toneType == 0) {
			// Each call builds a new generator, with volume 70 for types 0, 2, 3 and 4 and volume
			// 100 for types 1, 5 and 6, using the same tone codes as playTone; other types create
			// nothing.
			keepOnceTone(new ToneGenerator(1, 70)).startTone(24);
		}
		if (toneType == 1) {
			keepOnceTone(new ToneGenerator(1, 100)).startTone(26);
		}
		if (toneType == 2) {
			keepOnceTone(new ToneGenerator(1, 70)).startTone(28);
		}
		if (toneType == 3) {
			keepOnceTone(new ToneGenerator(1, 70)).startTone(27);
		}
		if (toneType == 4) {
			keepOnceTone(new ToneGenerator(1, 70)).startTone(25);
		}
		if (toneType == 5) {
			keepOnceTone(new ToneGenerator(1, 100)).startTone(19);
		}
		if (toneType == 6) {
			keepOnceTone(new ToneGenerator(1, 100)).startTone(20);
		}
		
	}

	/**
	 * パッケージのインストール画面を開く
	 * @param context コンテキスト
	 * @param path パッケージのファイルパス
	 */
	public static void installPackage(Context context, String path) {
		
		try {
			Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
			// Any failure, such as no activity able to handle the intent, is shown as a long Toast
			// with the exception text instead of being thrown.
			intent.setData(Uri.fromFile(new File(path)));
			context.startActivity(intent);
		} catch (Throwable e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Viewの大きさ・余白を倍率に合わせて変更する（子Viewも含む）
	 * @param c 対象のView
	 * @param f 倍率
	 */
	public static void scaleViewLayout(View c, float f) {
		
		// Recurses into children first, then scales the view's own size, margins and absolute
		// position, and last decides whether to scale its padding. Calls compound, so two calls
		// with 1.5 scale by 2.25, and every int result is truncated.
		boolean keepPadding = true;
		try {
			// Buttonの場合
			if (Class.forName("android.widget.Button").isInstance(c) == true) {
				String text = ((TextView)c).getText().toString();
				text.compareTo("樹種");
				text.compareTo("材長");
			}
			
		} catch (ClassNotFoundException e) {
		}

		boolean plainRadioButton = false;
		boolean isGridView;
		try {
			// ViewGroupの場合
			if (Class.forName("android.view.ViewGroup").isInstance(c) == true) {

				ViewGroup v = (ViewGroup)c;
				int n = v.getChildCount();
				for (int i = 0; i < n; i++) {
					View vc = v.getChildAt(i);
					scaleViewLayout(vc, f);
				}
			}
			// GridViewの場合
			isGridView = Class.forName("android.widget.GridView").isInstance(c);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// A GridView leaves its own size, margins and padding untouched, as does a
		// ClassNotFoundException in the block above.
		if (isGridView) {
			return;
		}

		int cx = c.getWidth();
		int cy = c.getHeight();
		ViewGroup.LayoutParams lp = c.getLayoutParams();
		if (lp == null) return;
		// Only explicit sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative and skipped.
		// The new value comes from the measured size, not from lp: lp.width 100, measured width
		// 120 and f 1.5 give 180. Before layout getWidth() is 0, so sizes stay as set.
		if (lp.width > 0 && cx != 0) {lp.width = (int)(cx * f); }
		if (lp.height > 0 && cy != 0) {lp.height = (int)(cy * f); }
		
		c.setLayoutParams(lp);

		boolean checkCheckBox = true;
		try {
			// layout_marginの値を設定
			if (Class.forName("android.view.ViewGroup$MarginLayoutParams").isInstance(lp) == true) {
				// All four margins are scaled and truncated: a margin of 5 with f 1.5 becomes 7.
				ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams)c.getLayoutParams();
				if (lp2 != null) {
					lp2.leftMargin = (int)(lp2.leftMargin * f);
					lp2.topMargin = (int)(lp2.topMargin * f);	
					lp2.rightMargin = (int)(lp2.rightMargin * f);
					lp2.bottomMargin = (int)(lp2.bottomMargin * f);
					c.setLayoutParams(lp2);
				}
			}
			// AbsoluteLayoutの場合
			if (Class.forName("android.widget.AbsoluteLayout$LayoutParams").isInstance(lp) == true) {
				AbsoluteLayout.LayoutParams lp2 = (AbsoluteLayout.LayoutParams)c.getLayoutParams();
				lp2.x = (int)(lp2.x * f);
				lp2.y = (int)(lp2.y * f);
				c.setLayoutParams(lp2);
			}
			// RadioButtonの場合は背景を確認
			if (Class.forName("android.widget.RadioButton").isInstance(c) == true) {

				RadioButton v = (RadioButton)c;
				v.getText().toString();
				try {
					// The drawable is recognised by the start of its toString(), which for classes
					// that do not override it is the class name followed by '@'. A null background
					// or any other prefix marks the button plain.
					Drawable dw = c.getBackground();
					if (dw == null || dw.toString().indexOf("android.graphics.drawable.StateListDrawable") != 0) {
						plainRadioButton = true;
					}
				} catch (Throwable e) {
					checkCheckBox = false;
				}
			}
		} catch (Throwable e) {
			keepPadding = false;
			checkCheckBox = false;
		}

		// Padding is scaled for ordinary views and for RadioButtons with a StateListDrawable
		// background. It is kept for CheckBoxes and plain RadioButtons. An exception in the margin
		// block forces scaling, while one in the background check keeps the padding.
		if (checkCheckBox) {
			try {
				// CheckBox以外の場合
				if (Class.forName("android.widget.CheckBox").isInstance(c) == false) {
					keepPadding = plainRadioButton;
				}
			} catch (Throwable e) {
				keepPadding = plainRadioButton;
			}
		}

		if (keepPadding == false) {
			int pl = (int)(c.getPaddingLeft() * f);
			int pt = (int)(c.getPaddingTop() * f);
			int pr = (int)(c.getPaddingRight() * f);
			int pb = (int)(c.getPaddingBottom() * f);
			c.setPadding(pl, pt, pr, pb);
		}
		
	}		

	/**
	 * バイナリファイルを書き出します（失敗は例外）。
	 * @param fileName ファイルパス
	 * @param data バイナリ
	 */
	private static void writeBinary(String fileName, byte[] data) throws IOException {
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			fos.write(data, 0, data.length);
			fos.close();
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e1) {
				}
			}
			// Rethrowing keeps the caught type, which here can only be an IOException or an
			// unchecked exception, so the declared throws IOException holds; the stream is closed
			// first.
			throw e;
		}
		
	}

    /**
     * バッファをクリアする
     * @param charBuffer バッファ
     */
	public static void clearChars(char[] charBuffer) {
		
		// Zeroes every element; readReply and readServerReply call it before each read.
		int leng = charBuffer.length;
		for (int i = 0; i < leng; i++) {
		
			charBuffer[i] = 0;
		}
	
	}

	/**
	 * 追記(CR+LF)。MS932で書き出す
	 * @param path ファイルパス
	 * @param text 追記する文字
	 * @return 追記成功
	 */
	static public boolean appendTextLine(String path, String text) {

		boolean ret = true;
		FileOutputStream fos = null;  
		try {  
			
		  // Append mode creates the file if it is missing. The text gets CR+LF unless it already
		  // ends with one, then is written as MS932.
		  fos = new FileOutputStream(path, true);  
		  String data = text;
		  int len = data.length();
		  if (len - 2 < 0) {
			  
			  data = text + "\r\n";
		  }
		  else if (data.substring(data.length() - 2).compareTo("\r\n") == 0) {
			  
			  data = text;
		  }
		  else {
			  
			  data = text + "\r\n";
		  }
		  
		  byte[] contents = encodeMs932(data);
		  fos.write(contents);  
		} catch (FileNotFoundException e) {
			  
			ret = false;
		    e.printStackTrace();  
		} catch (IOException e) {  
			
			ret = false;
		    e.printStackTrace();  
		} finally {  
		  try {  
		    if (fos != null) {  
		      fos.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
	  return ret;
	}	

	/**
	 * UTF-8テキストファイルを読み出します。
	 * @param fileName ファイルパス
	 * @param sb 出力文字
	 * @return 成否
	 */
	static public boolean readUtf8Text(String fileName, StringBuilder sb) {

		boolean ret = false;
		sb.setLength(0);
		FileInputStream fis = null;  
		try {  
			File file=new File(fileName);  
			
			if(!file.exists()) {  
				return false;  
			}

		  	int len = (int)file.length();
		  	byte[] data = new byte[len];
		  	
	  		fis = new FileInputStream(fileName);  
			int leng = fis.read(data);  
			fis.close();  
			if (leng != len) {
				return ret;
			}
			// Unlike readTextFile with "UTF-8", a leading BOM is kept in the result; malformed
			// bytes are replaced.
			String dstr = new String(data, "UTF-8");
			
			sb.append(dstr);
			ret = true;
			return ret;
		} catch (FileNotFoundException e) {  
		  e.printStackTrace(); 
		} catch (IOException e) {  
		  e.printStackTrace();  
		} finally {  
		  try {  
		    if (fis != null) {  
		      fis.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return ret;
	}	

	/**
	 * UTF-8テキストファイルに書き込みます。
	 * @param fileName ファイルパス
	 * @param writeLines 行書き込み内容
	 * @return 成否
	 */
	static public boolean writeLinesUtf8(String fileName, ArrayList<String> writeLines) {

		boolean ret = true;
		FileOutputStream fos = null;  
		try {  
		  fos = new FileOutputStream(fileName);  
		  
		  byte[] contents;
		  final int sep = writeLines.size();
		  for (int i = 0; i < sep; i++) {
		  
			  String data = writeLines.get(i);
			  int len = data.length();
			  if (len - 2 < 0) {
				  data = writeLines.get(i) + "\r\n";
			  }
			  else if (data.substring(data.length() - 2).compareTo("\r\n") == 0) {
				  
				  data = writeLines.get(i);
			  }
			  else {
				  
				  data = writeLines.get(i) + "\r\n";
			  }
			  
			  // Writes UTF-8 bytes with no BOM; each element follows the CR+LF rule of
			  // writeTextFileMultipleLines.
			  contents = encodeUtf8(data);
			  
			  fos.write(contents);  
		  }
		} catch (FileNotFoundException e) {
		  
			ret = false;
		  e.printStackTrace();  
		} catch (IOException e) {  
			
			ret = false;
		  e.printStackTrace();  
		} finally {  
			
		  try {  
		    if (fos != null) {  
		      fos.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return ret;

	}	

	/**
	 * 文字列をバイト配列へ変換
	 * @param s 文字
	 * @return バイト列
	 */
	static public byte[] encodeMs932 (String s) {
	
        byte[] ret = null;
		try {
			// Chars that MS932 cannot map are replaced by the charset's replacement bytes; null
			// comes back only if the runtime lacks MS932.
			ret = s.getBytes("MS932");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 半角は1バイトとして、全角は2バイトとして固定長のバイト列を返す（不足分は0）
	 * 
	 * @param s 文字列
	 * @param byteLength バイト長
	 * @return バイト列
	 */
	public static byte[] encodeTruncated(String s, int byteLength) {
	
		byte[] msg = encodeMs932(s);
		if (msg == null) {
			
			return null;
		}

		int leng = byteLength;
		byte[] ret = new byte[leng];
		Arrays.fill(ret, (byte)0);
		int index = 0;
		
		do {
			
			if (msg.length <= index) {
				
				return ret;
			}
			byte b = msg[index];
			int bInt = (int)b & 0xFF;

			boolean isLeadByte = false;
			// Same lead-byte test as isSjisLeadByte, so a double-byte char is copied as a pair or
			// not at all.
			if (0x81 <= bInt && bInt <= 0x9F) {
				isLeadByte = true;
			}

			if (0xE0 <= bInt && bInt <= 0xFC) {
				isLeadByte = true;
			}
			if (isLeadByte) {

				// A pair that would not fit stops the copy and leaves the rest zero. Example: "aあ"
				// with byteLength 2 copies 'a', finds that the lead byte of あ needs slots 1 and 2,
				// and returns {0x61, 0}. Short input leaves trailing zeros: "ab" with 4 gives
				// {0x61, 0x62, 0, 0}.
				if (index + 2 > byteLength) {

					break;
				}
				
				ret[index] = b;
				index++;
				ret[index] = msg[index];
				index++;
			} else {

				ret[index] = b;
				index++;
			}
			
		} while (index != byteLength);
		
		return ret;
		
	}

	/**
	 * 日時形式文字列を渡す
	 * @return 日時
	 */
	public static String getTimestampString() {
		
		Calendar calendar = Calendar.getInstance();
		
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

		// Local time in the pattern yyyyMMdd-HHmmss, with a hyphen where getFileStampString uses
		// an underscore.
		String ret = String.format("%04d%02d%02d-%02d%02d%02d",
				year, month, day, hour, minute, second);

		return ret;
	
	}	

	/**
	 * バイトデータを渡して、UTF-8文字を返す
	 * @param data バイト
	 * @return UTF-8文字
	 */
	static public String decodeUtf8(byte[] data) {

	    String msg = null;
		try {
			msg = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	
	}

	/**
	 * RGBを分解する
	 * @param rgb RGB
	 * @return
	 */
	public static Rgb splitRgb(int rgb) {
		
		int i1, i2;
		
		rgb = rgb & 0xFFFFFF;
		// Alpha is masked off first. Red is the quotient by 0x10000, green the next quotient by
		// 0x100, and blue what is left. Example: 0xFF123456 gives red 0x12, green 0x34, blue 0x56.
		// Rgb is an inner class, so an AppUtils instance is made only to construct it.
		i1 = (int)rgb / 0x10000; // 赤
		i2 = (int)(rgb - (0x10000 * i1)) / 0x100; // 緑
		
		AppUtils cu = new AppUtils();
		Rgb crgb = cu.new Rgb();
		
		crgb.red = i1;
		crgb.green = i2;
		crgb.blue = (int)(rgb - (0x10000 * i1 + 0x100 * i2));
		
		return crgb;
	
	}	

	/**
	 * 100ナノ秒単位の時刻を日時へ変更
	 * @param fileTime 100ナノ秒単位の時刻
	 * @return
	 */
	public static Timestamp fileTimeToDateTime(long fileTime) {
		
		Timestamp ret = new Timestamp();
		
		// Ticks become milliseconds, then fields in the default time zone, with the month stored
		// 1-based.
		long millis = fileTimeToMillis(fileTime);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		
		ret.year = (short)cal.get(Calendar.YEAR);
		ret.month = (short)(cal.get(Calendar.MONTH) + 1);
		ret.day = (short)cal.get(Calendar.DATE);
		ret.hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		ret.minute = (short)cal.get(Calendar.MINUTE);
		ret.second = (short)cal.get(Calendar.SECOND);
		ret.millisecond = (short)cal.get(Calendar.MILLISECOND);

		return ret;
		
	}	

	static public void scanMediaFile(Context context, String path) {
		
		try {
			
			String[] fileNames = {path} ;
			String[] mimeNames = {"application/octet-stream"};
			
			// Uses a generic binary MIME type and no callback; the scan runs asynchronously, so
			// this returns before it finishes, and a thrown failure shows a short Toast.
			MediaScannerConnection.scanFile(context, fileNames, mimeNames, null);
			
		} catch (Throwable e) {
			
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
			
		}
		
	}

	/**
	 * 音声を鳴らします。
	 * @param sourceFilePath 音声のファイルパス（SDカードルートから）
	 * @param warnings 警告内容
	 */
	static public void playSoundFile(String sourceFilePath, StringBuilder warnings) {
		
		// warnings is cleared first, so an empty builder after the call means playback started.
		// sourceFilePath is appended to getSdcardRoot(), which already ends with '/'.
		warnings.setLength(0);
		
		try {
			
			String path = getSdcardRoot() + sourceFilePath;
			File file=new File(path);  
			if(!file.exists()) {  
				
				warnings.append("音声ファイルがありません");
				return;
			}
			
			// reset() returns the shared player to its idle state, so a new file can be set even
			// while an earlier one is playing; prepare() loads synchronously before start().
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			
		} catch (Throwable e) {
			
			warnings.append("音声の出力に失敗");
		}

	}	

	/**
	 * ファイルの複製
	 * @param src 元ファイル
	 * @param distFile 先ファイル
	 * @return
	 */
	static public boolean copyFile(String src, String distFile) {
		
		  File sFile = new File(src);  
		  File dFile = new File(distFile); 
		  boolean ret = false;
		  InputStream in = null;
		  OutputStream out = null;
		 
		  // The destination is deleted before copying, and again below if the copy fails, so a
		  // failure leaves no partial copy. A missing source still removes an existing destination
		  // and returns false.
		  if (dFile.exists()) {
			  
			  dFile.delete();
		  }
		  
		  try { 
		      in = new FileInputStream(sFile);  
		      out = new FileOutputStream(dFile);  
		  
		      // Copies in 4096-byte blocks until read returns -1. The streams are closed here and
		      // again in finally, where the second close has no effect.
		      byte[] buf = new byte[4096];  
		      int len;  
		      while(-1 != (len = in.read(buf))){  
		          out.write(buf, 0, len);  
		      }  
		      in.close();  
		      out.close();  
		   
				ret = true;
		 } catch (Throwable e) { 
		 } finally {
			 try {
				 if (in != null) in.close();
			 } catch (IOException e) {
			 }
			 try {
				 if (out != null) out.close();
			 } catch (IOException e) {
			 }
		 } 
		 
		 if (ret == false) {
			 
			  if (dFile.exists()) {
				  
				  dFile.delete();
				  
			  }
		 }

		 return ret;
		
	}

	/**
	 * SJISテキストファイルを読み出します。
	 * @param fileName ファイルパス
	 * @param readLines 行配列
	 */
	static public boolean readLinesSjis(String fileName, ArrayList<String> readLines) {

		boolean ret = false;
		FileInputStream fis = null;  
		try {  
			File file=new File(fileName);  
			
			if(!file.exists()) {  
				
				return false;  
			}

		  	int len = (int)file.length();
		  	byte[] data = new byte[len];
		  	
	  		fis = new FileInputStream(fileName);  
			int leng = fis.read(data);  
			fis.close();  
			if (leng != len) {
				
				return ret;
			}
			String dstr = new String(data, "SJIS");
			
			int sp = 0; // ポジション
			while (true) {
				
				// Only CR+LF splits lines; a lone CR or LF stays inside a line.
				int pos = dstr.indexOf("\r\n", sp);
				if (pos == -1) {
					
					break;
				}
				readLines.add(dstr.substring(sp, pos));
				sp = pos + 2;
			}
			// The text after the last CR+LF is always added, so "a\r\nb\r\n" gives "a", "b" and
			// "". Lines are appended to readLines, which is not cleared first.
			readLines.add(dstr.substring(sp));

			ret = true;
			return ret;
		} catch (FileNotFoundException e) {  
		  e.printStackTrace(); 
		} catch (IOException e) {  
		  e.printStackTrace();  
		} finally {  
		  try {  
		    if (fis != null) {  
		      fis.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return ret;
		
	}	

	/**
	 * 文字列のバイト長+1の長さで、末尾が0のバイト列を返す
	 * @param s 文字列
	 * @return バイト列
	 */
	public static byte[] encodeWithNullTerminator(String s) {
		
		// The length is the MS932 byte count plus one, and encodeTruncated zero-fills, so the
		// extra last byte is the terminator: "ab" gives {0x61, 0x62, 0}.
		int byteLength = getByteLength(s) + 1;
		byte[] ret = encodeTruncated(s, byteLength);
		return ret;
		
	}

	/**
	 * 半角は1バイトとして、全角は2バイトとして固定長文字列の先頭にあるバイト列分を返す
	 * （長さ以下の場合はそのまま返す）
	 * 
	 * @param s 文字列
	 * @param byteLength バイト長
	 * @return バイト列
	 */
	public static byte[] encodeFixedLength(String s, int byteLength) {
	
		byte[] msg = encodeMs932(s);
		if (msg == null) {
			
			return null;
		}
		int leng = byteLength;
		byte[] ret = new byte[leng];
		Arrays.fill(ret, (byte)0);
		int index = 0;
		
		// Input that fits is returned unpadded, so unlike encodeTruncated the result can be
		// shorter than byteLength. Only longer input is cut, without splitting a double-byte char.
		// Example: "abc" with 2 gives {0x61, 0x62}, and "ab" with 4 also gives {0x61, 0x62}.
		if (msg.length <= byteLength) {
			
			return msg;
		}
		do {
			
			byte b = msg[index];
			boolean isLeadByte = isSjisLeadByte(b);
			if (isLeadByte) {

				if (index + 2 > byteLength) {

					break;
				}
				
				ret[index] = b;
				index++;
				ret[index] = msg[index];
				index++;
			} else {

				ret[index] = b;
				index++;
			}
			
		} while (index != byteLength);
		
		return ret;
		
	}

	/**
	 * 現在のUTC日時を100ナノ秒単位で取得
	 * @return 100ナノ秒単位の時刻
	 */
	public static long utcNowMillis() {
	
		// dateTimeToMillis reads the UTC wall-clock fields from nowUtcDateTime back in the default
		// time zone. The result therefore equals nowFileTime only when the default zone is UTC,
		// and otherwise differs by that zone's offset.
		Timestamp dto = nowUtcDateTime();
		return dateTimeToMillis(dto);
		
	}	

	/**
	 * バイト配列を16進数へ変換
	 * @param bytes バイト
	 * @return
	 */
	public static String bytesToHex(byte[] bytes) {
		
		// Two uppercase hex chars per byte, through byteToHex: {0x0A, (byte) 0xFF} gives "0AFF",
		// and an empty array gives "".
		StringBuilder sb = new StringBuilder(64);
		
		for (int i = 0; i < bytes.length; i++) {
			sb.append(AppUtils.byteToHex(bytes[i]));
		}
		return sb.toString();
		
	}	

	/**
	 * BGRを分解する
	 * @param bgr BGR
	 * @return
	 */
	public static Rgb splitBgr(int bgr) {
		
		AppUtils cu = new AppUtils();
		Rgb crgb = cu.new Rgb();
		
		// Inverse of makeBgr. Each channel is masked, so bits above 23, such as an alpha byte, are
		// ignored. Example: 0x563412 gives red 0x12, green 0x34, blue 0x56.
		crgb.red = bgr & 0xFF;
		crgb.green = (bgr >> 8) & 0xFF;
		crgb.blue = (bgr >> 16) & 0xFF;
		
		return crgb;
	
	}	

	/**
	 * ミリ秒単位を日時へ変更
	 * @param millis ミリ秒
	 * @return
	 */
	public static Timestamp millisToDateTime(long millis) {
		
		Timestamp ret = new Timestamp();
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		
		ret.year = (short)cal.get(Calendar.YEAR);
		ret.month = (short)(cal.get(Calendar.MONTH) + 1);
		ret.day = (short)cal.get(Calendar.DATE);
		ret.hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		ret.minute = (short)cal.get(Calendar.MINUTE);
		ret.second = (short)cal.get(Calendar.SECOND);
		ret.millisecond = (short)cal.get(Calendar.MILLISECOND);

		return ret;
		
	}	

	/**
	 * クリップボードへ文字を設定する
	 * @param context コンテキスト
	 * @param text 文字
	 */
	public static void copyToClipboard(Context context, String text) {
		
		try {
			ClipData.Item item = new ClipData.Item(text);
			String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
			// Builds a plain-text clip labelled text_data; any failure, including a missing
			// clipboard service, is ignored silently.
			ClipData data = new ClipData(new ClipDescription("text_data", mimeTypes), item);
			((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(data);
		} catch (Throwable e) {
		}
		
	}

	/**
	 * ファイル名の変更
	 * @param src 元ファイル
	 * @param dest 先ファイル
	 * @return 成否
	 */
	public static boolean renameFile(String src, String dest) {
		
		File file = new File(src);
		File destFile = new File(dest);
		try {
			// renameTo reports most failures by returning false; the catch covers thrown ones such
			// as SecurityException.
			return file.renameTo(destFile);
		} catch (Throwable e) {
			e.toString();
			return false;
		}
		
	}

	/**
	 * バイトデータへ変換
	 * @param s 文字列
	 * @return UTF-8のバイトデータ
	 */
	static public byte[] encodeUtf8(String s) {
	
		byte[] msg = null;
		try {
			msg = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return msg;
		
	}

	/**
	 * バイナリファイルを読み出します。
	 * @param fileName ファイルパス
	 * @param limit 最大長（-1は制限なし）
	 * @return データ(失敗はnull)
	 */
	static public byte[] readFileBytesLimit(String fileName, int limit) {

		FileInputStream fis = null;  
		try {  
			File file=new File(fileName);  
			
			if(!file.exists()) {  
				return null;  
			}

		  	long len = file.length();
		  	// A limit of -1, or one not below the file size, reads the whole file; otherwise the
		  	// array is sized to limit. Example: a 10-byte file with limit 4 returns 4 bytes.
		  	if (limit != -1 && limit < (int)len) {
		  	
		  		len = limit;
		  	}
		  	byte[] data = new byte[(int)len];
	  		fis = new FileInputStream(fileName);  
			fis.read(data, 0, (int)len);  
			fis.close();  
			return data;
		} catch (FileNotFoundException e) {  
		  e.printStackTrace(); 
		} catch (IOException e) {  
		  e.printStackTrace();  
		} catch (Throwable e) {
		} finally {  
		  try {  
		    if (fis != null) {  
		      fis.close();  
		    }  
		  } catch (IOException e) {  
		    e.printStackTrace();  
		  }  
		}  
	  
		return null;
	}	

	/**
	 * データのチェックサム（XOR）をとる
	 * @param stxData データ
	 * @return チェックサム1バイトのバイナリ
	 */
	static protected byte computeChecksum(byte[] stxData) {

		byte ret = (byte)0;
		byte[] ca = stxData;
		int index = 0;
		for (final byte ch : ca) {
			
			// XOR over all bytes, masked to 0–255, so each result bit is the parity of that bit
			// across the data; an empty array gives 0. Example: {0x41, 0x42} gives 0x03.
			int result = (((int)ret & 0xFF) ^ ((int)ca[index] & 0xFF));
			ret = (byte)(result & 0xFF);
			index++;
		}
		
		return ret;
		
	}

	public static int bgrToArgb(int bgr) {
		
		// Reorders the channels and forces full alpha: 0x563412 becomes 0xFF123456.
		Rgb crgb = splitBgr(bgr);
		int ret = makeArgb(crgb.red, crgb.green, crgb.blue);
		return ret;
		
	}	

	/**
	 * 文字列のバイト長を返す
	 * @param s 文字列
	 * @return MS932でのバイト長（失敗は-1）
	 */
	static public int getByteLength(String s) {
		
		int len = -1;
		byte[] ret = AppUtils.encodeMs932(s);
		if (ret != null) {
			
			// Counts MS932 bytes, so half-width chars count 1 and full-width chars count 2: "aあ"
			// gives 3.
			len = ret.length;
		}
		return len;
		
	}

	/**
	 * 現在のUTC日時を取得
	 * @return
	 */
	public static Timestamp nowUtcDateTime() {
		
		Calendar cal = Calendar.getInstance();
		// Setting the zone on the same Calendar keeps the instant and recomputes the fields, so
		// the values read below are UTC wall-clock fields.
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Timestamp dto = new Timestamp();
		
		dto.year = (short)cal.get(Calendar.YEAR);
		dto.month = (short)(cal.get(Calendar.MONTH) + 1);
		dto.day = (short)cal.get(Calendar.DATE);
		dto.hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		dto.minute = (short)cal.get(Calendar.MINUTE);
		dto.second = (short)cal.get(Calendar.SECOND);
		dto.millisecond = (short)cal.get(Calendar.MILLISECOND);

		return dto;
		
	}	

	/**
	 * RGB形式からBGR形式へ変換
	 * @param rgb RGB
	 * @return BGR
	 */
	public static int rgbToBgr(int rgb) {
		Rgb crgb = splitRgb(rgb);
		// Swaps red and blue and drops alpha: 0xFF123456 becomes 0x563412.
		int ret = makeBgr(crgb.red, crgb.green, crgb.blue);
		return ret;
	}	

	/**
	 * 現在の日時を取得
	 * @return
	 */
	public static Timestamp nowDateTime() {
		
		// Takes the current instant from nowFileTime and converts it back to fields in the default
		// zone.
		Timestamp ret = fileTimeToDateTime(nowFileTime());
	    return ret;
		
	}	

	/**
	 * バイト配列をクリアする
	 * @param data バイト配列
	 */
	public static void clearBytes(byte[] data) {
		
		int length = data.length;
		for (int i = 0; i < length; i++) {
			data[i] = 0;
		}
		
	}

	/**
	 * バイナリファイルを読み出します。
	 * @param fileName ファイルパス
	 * @return データ(失敗はnull)
	 */
	static public byte[] readFileBytes(String fileName) {
		
		byte[] ret = readFileBytesLimit(fileName, -1);
		return ret;
		
	}	

	/**
	 * ２個からなる16進数を8bit値へ変換
	 * @param ch
	 * @return
	 */
	static public byte parseHexByte(String ch) {
		
		char[] ca = new char[ch.length()];  
		ch.getChars(0, ch.length(), ca, 0);  

		int i;
		// The first two chars are turned into nibble values in place, and a non-hex char counts as
		// 0, so "G1" gives 0x01. Chars after the second are ignored, and a string shorter than two
		// throws ArrayIndexOutOfBoundsException.
		for (i = 0; i < 2; i++) {
			
			if (ca[i] >= '0' && ca[i] <= '9') {
			
				ca[i] -= '0';
			}
			else if (ca[i] >= 'A' && ca[i] <= 'F') {
				
				ca[i] -= ('A' - 10);
			}
			else if (ca[i] >= 'a' && ca[i] <= 'f') {
				
				ca[i] -= ('a' - 10);
			}		
			else  {
				
				ca[i] = 0;
			}			
		}
		
		// Example: "7f" gives 7 × 16 + 15 = 127.
		byte ret = (byte)((ca[0] * 16 + 
					ca[1]) & 0xFF);
		
		return ret;
		
	}

	/**
	 * 現在時刻を100ナノ秒単位で取得
	 * @return 100ナノ秒単位の時刻
	 */
	public static long nowFileTime() {
		
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("Japan"));
		cal.getTimeInMillis();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.getTimeInMillis();
		// The result depends only on new Date().getTime(), the epoch milliseconds of the current
		// instant, so it does not vary with time zone.
		return millisToFileTime(date.getTime());
		
	}

	/**
	 * ミリ秒を取得
	 * @return ミリ秒
	 */
	public static long currentMillis() {
		
		return Calendar.getInstance().getTimeInMillis();
	
	}	

	/**
	 * 16進数の文字列をバイト配列へ変換
	 * @param hex 16進数の文字列
	 * @return バイト配列
	 */
	static public byte[] hexToBytes(String hex) {
		
		int length = hex.length();
		byte[] ret = new byte[length / 2];
		int index = 0;
		int next;
		// Takes two chars at a time, so the length must be even; with an odd length the last
		// substring runs past the end and throws. Example: "0AFF" gives {0x0A, (byte) 0xFF}.
		for (int i = 0; i < length; i = next) {
			next = i + 2;
			ret[index] = parseHexByte(hex.substring(i, next));
			index++;
		}
		return ret;
		
	}

	/**
	 * ファイル名用の日時文字列を取得
	 * @return
	 */
	static public String getFileStampString() {
		
	  long current = System.currentTimeMillis();
	  Date date = new Date(current);
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
      
      // Local time as yyyyMMdd_HHmmss, the same pattern insertImageContent and makeDirectory use.
      String s = formatter.format(date);
      return s;
      
	}

	/**
	 * 16進数の文字列かを返す
	 * @param s
	 * @return
	 */
	static public boolean isHexString(String s) {
		
		// An empty string returns true, since no char fails the test.
		boolean ret = true;
		char[] ca = new char[s.length()];  
		s.getChars(0, s.length(), ca, 0);  
		for (char c : ca) {
			
			if (isHexDigit(c) == false) { 
				ret = false;
				break;
			}
		}		
		return ret;
		
	}

	/**
	 * 日付形式文字列を渡す
	 * @return 日時
	 */
	static public String getDateStampString() {
		
	  long current = System.currentTimeMillis();
	  Date date = new Date(current);
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      
      String s = formatter.format(date);
      return s;
      
	}

	/**
	 * テキストのチェックサムが正しいか確認
	 * @param text 文字
	 * @return 正しければtrue
	 */
	static public boolean isChecksumValid(String text) {
		
		// Expects a leading byte, then the data, then '*', then two hex digits, as in "$AB*03". It
		// returns false when there is no '*', when '*' comes first, or when fewer than two bytes
		// follow it.
		byte[] array = encodeMs932(text);
		
		final byte START_GGA = '*';
		
		byte[] stxData = null;
		int index = 0;
		boolean hasChecksum = false;
		for (byte ch : array) {
			
			if (ch == START_GGA) {
				
				hasChecksum = true;
				break;
			}
			
			index++;
		}
		
		if (hasChecksum == false) return false;

		if (index == 0) return false;
		
		// index + 2 must be a valid index, so both checksum digits exist after '*'.
		if (index + 2 >= array.length) return false;
		
		// 先頭の1バイトを除いて'*'の前までをチェック対象とする
		stxData = new byte[index - 1];
		// Bytes from index 1 up to '*' are XORed; for "$AB*03" that is 'A' ^ 'B' = 0x03.
		System.arraycopy(array, 1, stxData, 0, stxData.length);
		
		// チェックサムをもとめる
		int result = (int)computeChecksum(stxData);
		
		boolean ret = false;
		
		// チェックサムの入力があっていれば終了
		String strCheck = text.substring(text.indexOf("*") + 1, text.indexOf("*") + 3);
		// byteToHex renders uppercase, so the match is case-sensitive: "*0a" fails where "*0A"
		// passes. The two digits are taken by char index after the first '*'.
		String strCalculate = byteToHex((byte)result);
		if (strCheck.compareTo(strCalculate) == 0) ret = true;
		
		return ret;

	}

	/**
	 * ファイル削除
	 * @param fileName ファイルパス
	 * @return 削除成功
	 */
	static public boolean deleteFile(String fileName) {
		
		  // Returns false both when the file is absent and when delete fails.
		  File file = new File(fileName); 
		  boolean ret = false;
		 try { 
		     if (!file.exists()) { 
		         // ファイルが存在しないので何もしない 
		    	 
		     } else { 
		         // ファイルが存在する場合のみ削除が行われる 
		         ret = file.delete();  
		     } 
		 } catch (Throwable e) { 
		 } 
		 
		 return ret;
		
	}

	/**
	 * 整数へ変換できるかを返す
	 * @param s 文字
	 * @return 変換できればtrue
	 */
	public static boolean isInteger(String s) {
		
		// Follows Integer.parseInt: an optional sign, decimal digits only, no spaces, and a value
		// within int range. "+5" is true, while " 5" and "2147483648" are false.
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}

	/**
	 * long値へ変換できるかを返す
	 * @param s 文字
	 * @return 変換できればtrue
	 */
	public static boolean isLong(String s) {
		
		try {
			Long.parseLong(s);
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}

	/**
	 * 実数へ変換できるかを返す
	 * @param s 文字
	 * @return 変換できればtrue
	 */
	public static boolean isDouble(String s) {
		
		// Double.parseDouble trims surrounding whitespace and accepts forms such as "NaN",
		// "Infinity" and "1e3", so these count as numbers here.
		try {
			Double.parseDouble(s);
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}

	/**
	 * 文字の末尾にある整数を絶対値で返す
	 * @param s 文字
	 * @return 整数の絶対値（無ければ0）
	 */
	public static int extractAbsInt(String s) {
		
		int length = s.length();
		int value = 0;
		for (int i = 0; i < length; i++) {
			// Suffixes are tried from the left, and the first valid int wins, so the number must
			// run to the end of the string: "ab-12" gives 12 and "12ab" gives 0. A suffix beyond
			// int range is passed over, so "x9999999999" tries shorter suffixes and returns
			// 999999999.
			if (isInteger(s.substring(i))) {
				value = Integer.parseInt(s.substring(i));
				break;
			}
		}
		return value < 0 ? 0 - value : value;
		
	}

	/**
	 * Exifの日時文字列（"yyyy:MM:dd HH:mm:ss"）を変換
	 * @param s 日時文字列
	 * @return 日時（変換できなければ1970年1月1日）
	 */
	public static Timestamp parseExifDateTime(String s) {
		
		Timestamp ret = new Timestamp();
		ret.setToEpoch();
		if (s != null && s.length() >= 19) {
			// Strings under 19 chars keep the epoch value. The space becomes ':' and the split
			// keeps empty parts, so a value shaped yyyy:MM:dd HH:mm:ss yields exactly six parts.
			// Any extra colon or space changes the count and leaves the epoch value. Milliseconds
			// are not parsed.
			String[] parts = s.replace(" ", ":").split("\\:", -1);
			if (parts.length == 6) {
				try {
					ret.year = (short) Integer.parseInt(parts[0], 10);
					ret.month = (short) Integer.parseInt(parts[1], 10);
					ret.day = (short) Integer.parseInt(parts[2], 10);
					ret.hour = (short) Integer.parseInt(parts[3], 10);
					ret.minute = (short) Integer.parseInt(parts[4], 10);
					ret.second = (short) Integer.parseInt(parts[5], 10);
				} catch (Throwable e) {
					// A non-numeric part resets everything, discarding fields already parsed.
					ret.setToEpoch();
				}
			}
		}
		return ret;
		
	}

	/**
	 * 日付文字列から「年」「月」「日」と"-"を取り除く
	 * @param s 日付文字列
	 * @return 数字のみの日付
	 */
	public static String removeJpnDateMarks(String s) {
		
		// Each of 年, 月 and 日 first becomes '-', and then every '-' is dropped, including any
		// already in the text: "A年B月C日" and "A-B-C" both give "ABC". No zero padding is added.
		return s.replace("年", "-").replace("月", "-").replace("日", "-").replace("-", "");
		
	}

	/**
	 * 文字の中で最初に続く数字を取り出す
	 * @param s 文字
	 * @return 数字（無ければ空文字）
	 */
	public static String extractFirstDigits(String s) {
		
		try {
			char[] chars = s.toCharArray();
			int length = chars.length;
			if (length == 0) {
				return "";
			}
			int end = chars.length - 1;
			int begin = -1;
			for (int i = 0; i < length; i++) {
				// begin marks the first ASCII digit. The run ends at the char before the next
				// non-digit, or at the last char if the digits reach the end. Example: "ab123c45"
				// gives "123". A null s throws inside the try and returns "".
				if (begin == -1) {
					if (chars[i] >= '0' && chars[i] <= '9') {
						begin = i;
					}
				} else if (chars[i] < '0' || chars[i] > '9') {
					end = i - 1;
					break;
				}
			}
			if (begin != -1) {
				return new String(chars, begin, end - begin + 1);
			}
			return "";
		} catch (Throwable e) {
			return "";
		}
		
	}

	/**
	 * 文字の中の8桁の年月日を100ナノ秒単位の時刻へ変換
	 * @param s 文字
	 * @return 100ナノ秒単位の時刻（変換できなければ0）
	 */
	public static long parseDateInText(String s) {
		
		long ret = 0L;
		try {
			String digits = extractFirstDigits(s);
			// Only a first digit run of exactly 8 chars reaches Timestamp.parse. Any other length,
			// a null result, year 0 or any exception leaves 0. Example: "img_12345678_2" passes
			// "12345678".
			if (digits.length() == 8) {
				Timestamp date = Timestamp.parse(digits);
				if (date != null && date.year != 0) {
					ret = Timestamp.ticksOf(date);
				}
			}
		} catch (Throwable e) {
		}
		return ret;
		
	}

	/**
	 * 検査例外を宣言せずに再スローする
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		
		// The cast to T is unchecked and erased, so the original exception is thrown unchanged,
		// while callers infer T as an unchecked type and declare nothing. The RuntimeException
		// return type only lets callers write throw rethrowUnchecked(e); the method never returns
		// normally.
		throw (T) thrown;
		
	}

	/**
	 * ファイルの比較
	 */
	static class FileComparator implements Comparator {
		
		/**
		 * Kept for subclasses to read, as the one in sortFilesByTime does. compare delegates to
		 * compareFiles, whose default treats every pair as equal.
		 */
		boolean ascending = false;

		public FileComparator(boolean ascending) {
			this.ascending = ascending;
		}

		public int compareFiles(File file1, File file2) {
			return 0;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}
	}

	/**
	 * 赤・緑・青
	 */
	public class Rgb {
		
		/**
		 * Channel values are filled by splitRgb and splitBgr and read directly by bgrToArgb and
		 * rgbToBgr. As an inner class, each Rgb needs an enclosing AppUtils instance.
		 */
		int red;
		int green;
		int blue;
		
	}

}
