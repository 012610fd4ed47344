/*
 * Static helpers for an Android app: view-tree measuring and scaling, comma-field and path
 * parsing, Shift-JIS/MS932 and UTF-8 file input and output with CRLF line ends, hex and XOR
 * checksums, tones and sound playback, and media-store and clipboard calls. All timestamps pass
 * through one linear tick scale, millisToFileTime and its inverse fileTimeToMillis, which the EXIF
 * photo-time, file sorting and server-timeout code share. The class keeps state across calls in
 * static fields: the lazily built toneGenerator, the beepGenerator kept by playBeep, one
 * MediaPlayer, and the two-char scratch buffer behind toHex. playTone's generator lives until
 * releaseTone is called. collectHiddenViews and hideViews are meant to be used as a pair around a
 * layout pass.
 */
package zallavan.kensyuu.geodesy;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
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
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.data2.IntHolder;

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

public class CommonUtil {
	//順に、ファイルのディレクトリ部、ファイル名部、拡張子、ファイル名＋拡張子、ディレクトリ＋ファイル名表す定数です。
	public static final int PART_DIR = 0,PART_NAME = 1,PART_EXT = 2,PART_NAME_EXT = 3,PART_DIR_NAME = 4;
	public static final int PART_PREFIX = 5;	//':' までのドライブ名部分
	public static Object lock = new Object();
	
    /**
     * Built on the first playTone call at maximum volume, then reused for every later call until
     * releaseTone releases it and sets it back to null.
     */
    static ToneGenerator toneGenerator = null;
	
	/**
	 * Addition binds tighter than '|', so the channels are summed first and the alpha byte is
	 * forced to 0xff afterwards: r=0x12, g=0x34, b=0x56 gives 0xff123456. Each channel is expected
	 * to be in 0..255, or it spills into the next channel.
	 */
	public static int packArgb(int r,int g,int b){
		return r * 65536 + g * 256 + b | 0xff000000;
	}
	
	/**
	 * Sums getTop() of the target and of each ancestor, up to and including top itself. If the id
	 * is not found, target is null and the first getTop throws; the catch then returns 0. If top
	 * is not an ancestor, the walk reaches a non-View parent or null, and the catch returns the
	 * partial sum. Example: a child at 10 inside a layout at 40 inside top at 5 gives 55.
	 */
	public static int getTopOffsetById(View top,int targetId){
		View target = top.findViewById(targetId);
		int offset=0;
		
		try{
			while(true){
				offset+=target.getTop();
				if(target==top){
					return offset;
				}
				target = (View)target.getParent();
			}
		} catch(Throwable ex1){
		}
		return offset;
	}
	
	/**
	 * Same walk as getTopOffsetById, but it starts from a given view. The leading getTop() call
	 * sits outside the try, so a null target throws to the caller instead of returning 0.
	 */
	public static int getTopOffset(View top,View target){
		int offset=0;
		
		target.getTop();
		try{
			while(true){
				target.getId();
				offset+=target.getTop();
				if(target==top){
					return offset;
				}
				target = (View) target.getParent();
			}
		} catch(Throwable ex1){
		}
		return offset;
	}
	
	/**
	 * 子ビューの行間の高さを取得します。
	 * 
	 * @param grid
	 * @return
	 */
	public static int getRowGap(ViewGroup grid){
		// With all children on one row flag2 stays 9999999, and the result is 0.
		int flag1 = 9999999,flag2 = 9999999;
		int top;
		int childCount = grid.getChildCount();
		View child;
		View topChild = null;
		
		// flag1 tracks the smallest top offset, which is the first row. flag2 tracks the smallest
		// offset that is larger than it, which is the second row. With tops 0,0,48,48,96 the
		// result is 48 - 0 = 48. A new minimum does not move the old one into flag2, so the tops
		// 48 then 0 yield 0. The scan gives the gap when children come in top-to-bottom order.
		for(int i=0;i<childCount;i++){
			child = grid.getChildAt(i);
			top = getTopOffset(grid,child);
			
			if(flag1 > top){
				topChild = child;
				flag1 = top;
			} else if(flag1 == top){
			} else if(flag2 >= top){
				flag2 = top;
			}
		}
		if(topChild == null || flag2 == 9999999){
			return 0;
		}
		return (flag2 - flag1);
	}
	
	/**
	 * Scans the items linearly and uses compareTo equality, so it returns the first exact match or
	 * -1. A null item in the adapter throws.
	 */
	public static int indexOfItem(ArrayAdapter<String> adapter,String text){
		int count = adapter.getCount();
		
		for(int i=0;i<count;i++){
			if(adapter.getItem(i).compareTo(text) == 0){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Inverse of millisToFileTime. It removes the same offset and divides by 10000 ticks per
	 * millisecond, and integer division drops any sub-millisecond ticks.
	 */
	public static long fileTimeToMillis(long fileTime){
		return (fileTime - 116445060000000000L) / 10000;
	}
	
	/**
	 * Reduces by repeated subtraction or addition, so the loop count grows with |x| / base. For a
	 * positive base the result lies in [0, base). Examples: mod(10,3) steps 7, 4, 1 and returns 1;
	 * mod(-7,3) steps -4, -1, 2 and returns 2.
	 */
	public static long mod(long x,long base){
		
		if(x >= base){
			for(;;){
				x -= base;
				if(x < base){
					break;
				}
			}
		}
		if(x < 0){
			for(;;){
				x += base;
				if(x >= 0){
					break;
				}
			}
		}
		
		return x;
	}
	/**
	 * Fills a Calendar in the default time zone and turns the 1-based month into Calendar's
	 * 0-based month. It returns file-time ticks through millisToFileTime, not epoch milliseconds.
	 * Calendar is lenient by default, so out-of-range fields roll over into the next unit.
	 */
	public static long fieldsToMillis(CalendarDate i){
		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.YEAR,i.year);
		c.set(Calendar.MONTH,i.month-1);
		c.set(Calendar.DATE,i.day);
		c.set(Calendar.HOUR_OF_DAY,i.hour);
		c.set(Calendar.MINUTE,i.minute);
		c.set(Calendar.SECOND,i.second);
		c.set(Calendar.MILLISECOND,i.millisecond);
		
		return millisToFileTime(c.getTimeInMillis());
	}
	
	/**
	 * 写真の撮影日時を取得します。EXIFにない場合はファイルの更新日時を使います。
	 * @param file
	 * @return
	 */
	public static long getPhotoTime(File file)
	{
		ExifInterface exif;
		String timeText;
		CalendarDate ct;
		
		// Any failure while opening or parsing the EXIF data lands in the catch, which resets the
		// fields so that the year check below falls back to the file's modification time.
		try {
			exif = new ExifInterface(file.getPath());
			timeText = exif.getAttribute(ExifInterface.TAG_DATETIME);
			
			ct = parseExifDate(timeText);
		} catch(Throwable ex1){
			ct = new CalendarDate();
			ct.reset();
		}
		if(ct.year==1970){	//exifに撮影日時がない場合
			//ファイルの更新日時で代用
			return millisToFileTime(file.lastModified());
		}
		// Both branches return file-time ticks, so EXIF times and lastModified times can be
		// compared directly by the sort methods. For a missing file, lastModified gives 0, which
		// converts to the bare offset.
		return fieldsToMillis(ct);
	}
	
	/**
	 * If the builder is empty, a name is generated from the current time under getSaveDirectory
	 * and appended into the caller's builder, so the caller sees the chosen path afterwards. If
	 * the save directory is unavailable, that path starts with "/". The row records the title as
	 * the timestamp, the display name as name plus extension, the full path and DATE_TAKEN as now.
	 * SIZE is added only when the file already exists.
	 */
	public static Uri insertImage(Context c,StringBuilder path){
		long lCurrentDate = System.currentTimeMillis();
		String strDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(lCurrentDate));
		if(path.toString().compareTo("") == 0){
			String sdCardDirImg = CommonUtil.getSaveDirectory(c);
			String strImgPath = "samplecameraintent" + "_" + strDate + ".jpg";
			path.append(sdCardDirImg + "/" + strImgPath);
		}
		File imgFile = new File(path.toString());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, strDate);
		getPathPart(path.toString(),PART_NAME_EXT);
		values.put(MediaStore.Images.Media.DISPLAY_NAME,getPathPart(path.toString(),PART_NAME_EXT));
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATA, path.toString());
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, lCurrentDate);
		if(imgFile.exists()){
			values.put(MediaStore.Images.ImageColumns.SIZE, imgFile.length());
		}
		return c.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * Uses the same two-row scan as getRowGap and also counts the children that share the first
	 * row (count1st). The top child's tag must be an Integer, or the unboxing cast throws. It
	 * stores flag1 - gap * (tag / count1st) with integer division: flag1=0, flag2=50, tag=6,
	 * count1st=3 gives 0 - 50*2 = -100. It returns null, and leaves top unchanged, when there are
	 * no children.
	 */
	public static View findTopMostView(ViewGroup cpanel,IntHolder top){
		int flag1 = 9999999,flag2=9999999;
		int top2;
		int childCount = cpanel.getChildCount();
		View child;
		View topChild = null;
		int count1st=0;
		
		for(int i=0;i<childCount;i++){
			child = cpanel.getChildAt(i);
			
			top2 = getTopOffset(cpanel,child);

			if(flag1 > top2){
				topChild = child;
				flag1 = top2;
				count1st = 1;
			} else if(flag1 == top2){
				count1st++;	//同じ高さに出現した
			} else if(flag2 >= top2){
				flag2 = top2;
			}
		}
		if(topChild == null){
			return null;
		}
		top.setValue(flag1 - (flag2 - flag1) * ((Integer)topChild.getTag() / count1st));
		return topChild;
	}

	/**
	 * Returns null when the text does not parse as a double, such as empty text; otherwise it
	 * returns the boxed value. The text is parsed twice.
	 */
	public static Double parseDoubleOrNull(TextView edit){
		String text = edit.getText().toString();
		
		if(isDouble(text) == false){
			return null;
		}
		return new Double(Double.parseDouble(text));
	}
	
	/**
	 * disableBriefly is an instance method, so a throwaway instance is created to call it. The
	 * returned Runnable is the one already posted, so a caller can pass it to removeCallbacks to
	 * keep the view disabled.
	 */
	public static Runnable createDisableBrieflyTask(Handler th,View target){
		CommonUtil bw = new CommonUtil();
	
		return bw.disableBriefly(th,target);
	}
	
	//ビューを無効にし、1秒後に有効に戻します。
	private Runnable disableBriefly(Handler th,View target){
		// Without a caller handler, new Handler() binds to the calling thread's Looper. That
		// thread must have one, which is normally the UI thread.
		Handler handler = th == null ? new Handler() : th;
		
		target.setEnabled(false);
		// The ValueTask holds the target, and its run re-enables it 1000 ms after the post. The
		// view is disabled at once, before this delay starts.
		ValueTask task = new ValueTask(target){
			@Override
			public void run(){
				((View)value).setEnabled(true);
			}
		};
		handler.postDelayed(task,1000);
		return task;
	}
	
	//SDカードパスを取得する
	public static String getSdcardPath(){
		File fp;
		// Prefers the "sdcard-disk0" folder under external storage when it exists. Both results
		// end with '/', so callers such as playSoundFile append relative paths directly.
		String s = Environment.getExternalStorageDirectory().toString() + "/sdcard-disk0";
		fp = new File(s);
		if(fp.exists()){
			return Environment.getExternalStorageDirectory().toString() + "/sdcard-disk0/";
		}
		return Environment.getExternalStorageDirectory().toString() + "/";
	}
	
	/**
	 * 
	 * @param r
	 * @param mode
	 *  受信がない時の待機回数(334ミリ秒単位)。3 の場合は4文字以上受信した後、CRLF で終わるまで読み込みます。
	 * 
	 * @return
	 */
	public static String readResponse(BufferedReader r,int mode){
		int len;
		// Each pass makes one blocking read of up to 65536 chars and appends whatever arrived. An
		// exception ends the loop, and the text gathered so far is still returned.
		char bf[] = new char[65536];
		StringBuilder sb=new StringBuilder();
		String sx = "";
		int waitCount = 0;
		
		try{
			for(;;){
				clearChars(bf);
				len = r.read(bf);
				sx = "";
				// read returns -1 at end of stream. sx then stays empty, so nothing is appended
				// for that pass.
				if(len > 0){
					sx = new String(bf,0,len);
				}
				sb.append(sx);
				
				// In mode 3 the loop ends when the text so far ends in CRLF or the stream has ended; under four
				// characters it falls to the wait branch below, and then ends after three empty
				// polls.
				if(mode == 3 && sb.length() >= 4){
					sx = sb.substring(sb.length() - 2,sb.length());
					if(len == -1 || sx.compareTo("\r\n") == 0){
						break;
					}
				} else{
					// Polls ready() up to mode times, 334 ms apart. Data that arrives sends the
					// loop back to another read, and silence through all polls ends the call. Mode
					// 0 skips the polling and returns after a single read; mode 2 tolerates about
					// 668 ms of silence.
					for(waitCount=0;waitCount < mode;waitCount++){
						if(r.ready()){
							break;
						}
						try{
							Thread.sleep(334);
						}
						catch(InterruptedException e){
							e.printStackTrace();
						}
					}
					if(waitCount >= mode){
						break;
					}
				}
			}
		} catch(Throwable ex1){
		}
		return sb.toString();
	}
	
	/**
	 * Fields are 0-based and end at the next delimiter or at end of text. With "a,b,,c", field 2
	 * is "" and field 3 is "c". A field past the end, and an empty field after a final delimiter
	 * ("a," field 1), both return "", so the caller cannot tell them apart; getFieldChecked can.
	 */
	public static String getField(String text,char delimiter,int fieldNo){
		int pos1 = 0,pos2=0;
		int textLen = text.length();
		int colNo = 0;
		
		do{
			pos2 = text.indexOf(delimiter,pos1);
			if(pos2 == -1){
				pos2=textLen;
			}
			if(colNo == fieldNo){
				return text.substring(pos1,pos2);
			}
			pos1 = pos2+1;
			colNo++;
		} while(pos1 < textLen);
		return "";
	}
	
	/**
	 * Same split as getField, but it reports whether the field exists: result 0 when found, 1 when
	 * fieldNo is past the end. With "a,b," the loop stops with pos1 == length and colNo == 2.
	 * Field 2 is therefore the empty trailing field (result 0), and field 3 gives result 1.
	 */
	public static String getFieldChecked(String text,char delimiter,int fieldNo,IntHolder result){
		int pos1 = 0,pos2=0;
		int textLen = text.length();
		int colNo = 0;
		
		result.setValue(0);
		do{
			pos2 = text.indexOf(delimiter,pos1);
			if(pos2 == -1){
				pos2 = textLen;
			}
			if(colNo == fieldNo){
				return text.substring(pos1,pos2);
			}
			pos1 = pos2+1;
			colNo++;
		} while(pos1 < textLen);
		
		// Reached only when the text ends exactly at a delimiter. The next field number then names
		// the empty field after it.
		if(pos1 == textLen){
			if(colNo == fieldNo){
				return "";
			}
		}
		result.setValue(1);
		return "";
	}
	
	/**
	 * A missing field gives 0.0 with result 1. Unlike getFieldChecked there is no
	 * trailing-delimiter check, so field 1 of "a," also reports as missing. An empty or
	 * non-numeric field throws NumberFormatException to the caller instead of setting result.
	 */
	public static double getDoubleFieldChecked(String text,char delimiter,int fieldNo,IntHolder result){
		int pos1 = 0,pos2=0;
		
		result.setValue(0);
		int textLen = text.length();
		int colNo = 0;
		
		do{
			pos2 = text.indexOf(delimiter,pos1);
			if(pos2 == -1){
				pos2 = textLen;
			}
			if(colNo == fieldNo){
				return Double.parseDouble(text.substring(pos1,pos2));
			}
			pos1 = pos2+1;
			colNo++;
		} while(pos1 < textLen);
		
		result.setValue(1);
		return 0.0;
	}
	
	/**
	 * Returns 0 for a missing field, the same as for a literal "0". Non-integer field text throws
	 * NumberFormatException.
	 */
	public static int getIntField(String text,char delimiter,int fieldNo){
		int pos1 = 0,pos2=0;
		int textLen = text.length();
		int colNo = 0;
		
		do{
			pos2 = text.indexOf(delimiter,pos1);
			if(pos2 == -1){
				pos2=textLen;
			}
			if(colNo == fieldNo){
				return Integer.parseInt(text.substring(pos1,pos2));
			}
			pos1 = pos2+1;
			colNo++;
		} while(pos1 < textLen);
		return 0;
	}
	
	/**
	 * Maps the selector onto splitPath's {prefix, dir, name, ext}. For "C:/a/b.txt", PART_DIR_NAME
	 * gives "C:/a/b" and PART_NAME_EXT gives "b.txt".
	 */
	public static String getPathPart(String sourceFile,int param){
		String sx;

		String[] fname = splitPath(sourceFile);
		sx = null;
		if(param == PART_PREFIX){
			sx = fname[0];
		} else if(param == PART_EXT){
			sx = fname[3];
		} else if(param == PART_DIR){
			sx = fname[1];
		} else if(param == PART_NAME){
			sx = fname[2];
		} else if(param == PART_NAME_EXT){
			sx = fname[2] + fname[3];
		} else if(param == PART_DIR_NAME){
			sx = fname[0] + fname[1] + fname[2];
		}
		return sx;
	}
	/**
	 * Removes the text up to and including the first comma from the builder and returns the part
	 * before it: "k,v,w" returns "k" and leaves "v,w". With no comma, it returns "" and leaves the
	 * builder unchanged.
	 */
	public static String popToken(StringBuilder line){
		String token;
		int p = line.indexOf(",");
		String s;

		token = "";
		if(p != -1){
			s = line.substring(p + 1);

			token = line.substring(0,p);
			line.setLength(0);
			line.append(s);
		}
		return token;
	}
	
	/**
	 * Returns null only if the platform lacks the SJIS charset.
	 */
	public static String decodeSjis(byte[] src){
		try {
			return new String(src,"SJIS");
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}
		return null;
	}

	//受信タイムアウトは 5秒
	public static ArrayList<String> readServerResponse(BufferedReader r){
		char bf[] = new char[64];
		int len;
		StringBuilder sb=new StringBuilder();
		String sx,sb1,sb2;
		int idx;
		boolean result = true;
		long id1,id2,laps;
		final int recieveErrorSpanSeconds = 5;
		ArrayList<String> lines;
		
		try{
			
			id1 = nowFileTime();
			for(;;){
				//経過秒でタイムアウトチェックします
				id2 = nowFileTime();
				// millisToFileTime uses 10000 ticks per millisecond, so dividing by 10,000,000
				// gives whole seconds.
				laps = (id2 - id1) / 10000000;

				if(laps >= recieveErrorSpanSeconds){
					return null;
				}
				if(r.ready()){
					try{
						clearChars(bf);
						len = r.read(bf);
					} catch(IOException ex1){
						throw ex1;
					}
					if(len > 0){
						sb.append(new String(bf,0,len));
						sx = sb.length() >= 2 ? sb.substring(sb.length() - 2,sb.length()) : "";
						
						if(sx.compareTo("\r\n") == 0){
							lines = new ArrayList<String>();
							CommonUtil.splitLines(sb.toString(),lines,null);
							idx = lines.size();
							
							if(idx == 0){
								return null;
							}
							sb1 = lines.get(idx-1);
							// A last line shorter than four chars throws
							// StringIndexOutOfBoundsException here, and the outer catch turns that
							// into a null result.
							sb2 = sb1.substring(3,4);
							if(sb2.compareTo(" ") == 0){
								return lines;
							}
						}
					}
				}
				// The sleep also runs after a successful read, so a reply that arrives in several
				// chunks costs 400 ms per chunk.
				Thread.sleep(400);
			}
		} catch(Throwable ex1){
			result = false;
		}
		if(!result){
			return null;
		}
		return null;
	}
	
	/**
	 * Builds one FileTimeTask per path, in input order, and runs them in batches of threadCount
	 * threads, joining each batch before starting the next. With 7 files and 3 threads, cnt is 3
	 * and the batches hold 3, 3 and 1 tasks. A threadCount of 0 divides by zero; the catch logs it
	 * and returns the tasks with timestamp 0.
	 */
	public static ArrayList<FileTimeTask> loadFileTimes(ArrayList<String> files,int threadCount){
		int i,j,k;
		int len,cnt;
		int localThreadCount = threadCount;
		ArrayList<FileTimeTask> ftts = new ArrayList<FileTimeTask>();
		
		try{
			len = files.size();
			if(len == 0){
				return ftts;
			}
			//一覧コレクションの作成
			for(i=0;i<len;i++){
				FileTimeTask ftt = new FileTimeTask();
				
				ftt.path = files.get(i);
				ftts.add(ftt);
			}
			
			if(files.size() <= localThreadCount){
				localThreadCount = files.size();
			}
			// Ceiling division: the last, partial batch is counted as a whole batch.
			cnt = files.size() / localThreadCount;
			if(files.size() % localThreadCount != 0){
				cnt++;
			}
			
			for(i = 0;i < cnt;i++){
				Thread[] ths = new Thread[localThreadCount];
				int start_no = i * localThreadCount;
				
				for(j=0;j<localThreadCount;j++){
					if(files.size() > start_no + j){
						ths[j]=new Thread(ftts.get(start_no + j));
						ths[j].start();
					}
				}
				// The join happens before the next batch starts and before the caller reads the
				// timestamps, so each task's written timestamp is visible to the calling thread.
				for(k=0;k<localThreadCount;k++){
					try{
						if(ths[k] != null){
							ths[k].join();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Throwable e) {
					}
				}
			}
		}
		
		catch(Throwable ex){
			DebugLog.showAndLog(ex.toString());
		}
		return ftts;
	}
	
	/**
	 * Sorts a copy, so the source list is left unchanged. Descending order swaps the operands
	 * rather than negating the result. Arrays.sort on objects is stable, so equal labels keep
	 * their input order. A null label throws.
	 */
	public static ArrayList<MeasureBase> sortByName(List<MeasureBase> srcList, boolean ascending) {
	    // 配列に変換
	    MeasureBase[] elements = srcList.toArray(new MeasureBase[0]);
	 
	    // コンパレータを使った並べ替え
	    Arrays.sort(elements, new OrderComparator(ascending) {
	        @Override
	        public int compare(Object o1, Object o2) {
	            // 型変換して名前で比較
	            MeasureBase a1 = (MeasureBase)o1;
	            MeasureBase a2 = (MeasureBase)o2;
	            
	            if(this.ascending){
	            	return a1.label.compareTo(a2.label);	
	            } else{
	            	return a2.label.compareTo(a1.label);
	            }
	        }
	    });
	 
	    // 配列からリストに変換して返す
	    ArrayList<MeasureBase> retList = new ArrayList<MeasureBase>();
	    retList.addAll(Arrays.asList(elements));
	    return retList;
	}
	
	/**
	 * Any beep_no outside 0..6 plays nothing. The generator is shared, so a new tone replaces the
	 * one playing.
	 */
	public static void playTone(int beep_no){
        if(toneGenerator == null){
	        toneGenerator =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        
        if(beep_no == 0){
        	toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        } else if(beep_no == 1){
        	toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
        } else if(beep_no == 2){
        	toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
        } else if(beep_no == 3){
        	toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT);
        } else if(beep_no == 4){
        	toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
        } else if(beep_no == 5){
        	toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_ACK);
        } else if(beep_no == 6){
        	toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
        }
	}

	/**
	 * The output path drops any extension and adds ".png": "dir/pic.jpg" becomes "dir/pic.png".
	 * Failures are only logged, and the caller gets no result.
	 */
	public static void saveBitmapPng(Bitmap bmp,String outFile){

	    Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
	    byte[] bData = null;

	    try {
	        bData = compressBitmap(bmp,format,100);

	        // writeFileBytes closes and rethrows on failure, so the error reaches the catch below
	        // instead of leaving a stream open.
	        writeFileBytes(getPathPart(outFile,PART_DIR_NAME) + ".png",bData);
	    }
	    catch(Exception e) {
	        Log.e("",e.toString());
	    }
	    catch(Throwable e) {
	    }
	}
	
	/**
	 * Encodes into memory first, so the target file is opened only once the full byte array
	 * exists.
	 */
	private static byte[] compressBitmap(
	    Bitmap           bmp,
	    Bitmap.CompressFormat bmpCompressFormat,
	    int              quality) {

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    bmp.compress(bmpCompressFormat,quality,baos);

	    return baos.toByteArray();
	}
	
	/**
	 * Depth-first. For a ViewGroup, all its children are scaled first, so any view whose text size
	 * is already scaled shows the change at once. Sizes are multiplied in pixels, so repeated
	 * calls compound: 1.5 applied twice gives 2.25.
	 */
	public static void scaleTextSize(View cv,float rate){
		ViewGroup cvg;
		int i,cc;
		
		float tsize;

		//子ビューを再帰的に処理します
		try {
			if(Class.forName("android.view.ViewGroup").isInstance(cv)){
				cvg = (ViewGroup) cv;
				cc = cvg.getChildCount();
				for(i=0;i<cc;i++){
					scaleTextSize(cvg.getChildAt(i),rate);
				}
			}
			// A GridView returns after its current children are handled, so the text-size step
			// below is never applied to the GridView itself.
			if(Class.forName("android.widget.GridView").isInstance(cv))
			{
				return;
			}
		} catch(ClassNotFoundException ex){
		}
		
		try
		{
			if(Class.forName("android.widget.RadioButton").isInstance(cv))
			{
				((TextView)cv).getText().toString();
			}
			// Covers every TextView subclass, such as Button, EditText and RadioButton. A size of
			// 0 is left alone.
			if(Class.forName("android.widget.TextView").isInstance(cv)){
				tsize = ((TextView)cv).getTextSize();
				if(tsize > 0)
					((TextView)cv).setTextSize(TypedValue.COMPLEX_UNIT_PX,tsize * rate);
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Changes every GONE view in the tree to INVISIBLE, so it takes layout space and gets
	 * measured, and records it in targets. hideViews later sets the same views back to GONE. A
	 * GridView's own visibility is not checked, because the method returns right after visiting
	 * its children.
	 */
	public static void collectHiddenViews(View cv,ArrayList<View> targets){
		ViewGroup cvg;
		int i,cc;
		try{
			if(Class.forName("android.view.ViewGroup").isInstance(cv)){
				cvg = (ViewGroup) cv;
				cc = cvg.getChildCount();
				for(i=0;i<cc;i++){
					collectHiddenViews(cvg.getChildAt(i),targets);
				}
			}
			if(Class.forName("android.widget.GridView").isInstance(cv))
			{
				return;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Views inside a GONE parent are collected too, since the recursion has already visited
		// them.
		if(cv.getVisibility() == View.GONE){
			targets.add(cv);
			cv.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Walks backwards so that each removal shifts only indices that have already been checked.
	 * Lines holding only spaces are kept.
	 */
	public static void removeBlankLines(ArrayList<String> lines){
		for(int i=lines.size()-1;i!=-1;i--){
			if(lines.get(i).compareTo("")==0 || lines.get(i).compareTo("\n")==0 || lines.get(i).compareTo("\r\n")==0){
				lines.remove(i);
			}
		}
	}
	
	/**
	 * 撮影日時(EXIF、ない場合はファイルの更新日時)でソートします。
	 * @param files
	 * @param ascending
	 */
	public static void sortFilesByModified(ArrayList<String> files,boolean ascending){

	    // 配列に変換
	    File[] elements;
	    int cc,i;
	    
	    // This comparator calls getPhotoTime for both files on every comparison, so each file's
	    // EXIF data is read many times. sortFilesByCachedTime reads each file once instead.
	    elements = new File[files.size()];
	    
	    cc = files.size();
	    for(i=0;i<cc;i++){
	    	elements[i] = new File(files.get(i));
	    }
	    
	    //コンパレータを使った並べ替え
	    Arrays.sort(elements, new FileComparator(ascending) {
	        @Override
	        public int compareFiles(File o1,File o2) {
	            long time1,time2;
	            
        		// Equal times return 0, and the sort is stable, so files with the same time keep
        		// their input order.
        		time1 = getPhotoTime(o1);
        		time2 = getPhotoTime(o2);
	        	
	            if(time1 == time2){
	            	return 0;
	            }
	            if(ascending){
		        	if(time1 > time2){
		        		return 1;
		        	} else{
		        		return -1;
		        	}
	            } else{
		        	if(time1 < time2){
		        		return 1;
		        	} else{
		        		return -1;
		        	}
	            }
	        }
	    });
	    
	    // The caller's list is refilled in place with the sorted paths.
	    files.clear();
	    i=0;
	    cc = elements.length;
	    files.ensureCapacity(cc);
	    for(i=0;i<cc;i++){
	    	files.add(elements[i].getPath());
	    }
	}
	
	/**
	 * Masks the byte to 0..255 before the range test. For example, (byte)0x82 is -126 signed and
	 * 0x82 masked, so it counts as a lead byte. The ranges are the Shift_JIS lead-byte ranges
	 * 0x81–0x9F and 0xE0–0xFC.
	 */
	public static boolean isSjisLeadByte(byte b){
		int b2 = (int)b  & 0x00ff;
		
		if(0xe0 <= b2 && b2 <= 0xfc || 0x81 <= b2 && b2 <= 0x9f){

			return true;
		}
		return false;
	}
	
	public static boolean isHexDigit(char c) {
	    if (c >= '0' && c <= '9') {
	        return true;
	    }
	    if (c >= 'A' && c <= 'F') {
	        return true;
	    }
	    if (c >= 'a' && c <= 'f') {
	        return true;
	    }
	    return false;
	}
	
	//ネットワーク接続状態を取得します。
	public static boolean isNetworkConnected(Context ctx){
		ConnectivityManager m;
		NetworkInfo info;
		// A missing active network (null info) and any exception, such as a denied permission,
		// both give false.
		try{
			m = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = m.getActiveNetworkInfo();
			if(info == null){
				return false;
			}
			return info.isConnected();
		} catch(Throwable ex1){
		}
		return false;
	}
	
	/**
	 * The name is appended as given, so the caller must include the file extension. It returns
	 * false when the package lookup fails or when the file is missing or could not be deleted.
	 */
	public static boolean deleteSharedPref(Context ctx,String name){
		ApplicationInfo info = null;
		try {
			info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex1) {
			ex1.printStackTrace();
			return false;
		}
		
		// Builds dataDir/shared_prefs/ from the app's own ApplicationInfo.
		String path = info.dataDir + File.separator + "shared_prefs" + File.separator;
		
		path += name;
		
		File fp = new File(path);
		
		fp.length();
		
		return deleteFile(path);
	}
	
	//成功したらTrueを返します。
    public static boolean makeDirectory(String directory,Context ctx){

        File f;
        // An existing directory gives true. An existing plain file skips both branches and gives
        // false. mkdir creates only the last level, so the parent must already exist.
        try{
            f = new File(directory);
            if (f.exists() && f.isDirectory()) {
                //作成済み
                return true;
            }
            if(f.exists() == false)
            {
            	// With a context, a successful mkdir also writes makeday.txt holding the creation
            	// timestamp and passes it to scanMediaFile. The returned value reflects only
            	// mkdir, not that file.
            	boolean result = f.mkdir();
            	if(result && ctx != null){
            		//作成日を記録したファイルを作り、メディアスキャンに登録します。
	                String sx,sb;
	                long cl;
	            	Date dt;
	            	
	            	// Ensures a trailing '/', so "dir" and "dir/" both lead to "dir/makeday.txt".
	            	sx = directory.substring(directory.length() -1);
	            	if(sx.compareTo("/") != 0){
	            		directory = directory + "/";
	            	} 
	            	ArrayList<String> al = new ArrayList<String>();
	            	
	            	cl = System.currentTimeMillis();
	                dt = new Date(cl);
	                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	                sb = sdf.format(dt);

                	al.add(sb);
                	if(writeLines(directory + "makeday.txt",al)){
                		scanMediaFile(ctx,directory + "makeday.txt");
                	}
            	}
            	return result;
            }
        } catch(Exception ex1){
        }

        return false;
    }
    
	/**
	 * Overwrites the file with the text in MS932 and ensures it ends with CRLF. It returns false
	 * when the file cannot be opened or written.
	 */
	public static boolean writeTextFile(String path,String input)
	{
		boolean result = true;
		
		FileOutputStream fos = null;
		try {
			
			fos = new FileOutputStream(path);
			
			// Text shorter than two chars cannot already end in CRLF, so it always gets one: "a"
			// becomes "a\r\n".
			if(input.length() - 2 < 0){
				input = input + "\r\n";	//改行は必須.
			}	else if(input.substring(input.length() - 2).compareTo("\r\n") != 0){
				input = input + "\r\n";	//改行は必須.
			}
			
			fos.write(encodeMs932(input));
			result = true;
			fos.close();
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			if(fos != null){
				try{
					fos.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			if(fos != null){
				try{
					fos.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} finally{
			if(fos != null){
				try{
					fos.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Same as readTextFileWithEncoding with the default SJIS charset.
	 */
	public static boolean readTextFile(String filePath,StringBuilder sb)
	{
		return readTextFileWithEncoding(filePath,sb,null);
	}
	
	/**
	 * Clears sb first, so a failure always leaves it empty. The whole file is read into one array
	 * sized from its length. A missing file, a short read or an unknown charset name (an
	 * IOException) gives false.
	 */
	public static boolean readTextFileWithEncoding(String filePath,StringBuilder sb,String encoding)
	{
		if(encoding==null)
		{
			encoding="SJIS";
		}
		sb.setLength(0);
		
		FileInputStream fis = null;
		boolean result = true;
		
		try {
			
			File f = new File(filePath);
			
			if(f.exists())
			{
				// The length is cast to int, so the file is assumed to fit in memory as a single
				// array.
				int flen = (int)f.length();
				int count;
				
				byte[] bf = new byte[flen];
				
				fis = new FileInputStream(filePath);

	            count = fis.read(bf);
				fis.close();
				
				// A single read call may return fewer bytes than requested. That case counts as
				// failure rather than being retried.
				if(count == flen)
				{
		            String str = new String(bf,encoding);
		            sb.append(str);
		            result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} finally{
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		
		// A leading U+FEFF byte-order mark is stripped only when the charset name is exactly
		// "utf-8" or "UTF-8". Other spellings keep it.
		if(encoding.compareTo("utf-8") == 0 || encoding.compareTo("UTF-8") == 0)
		{
			if(sb.length() > 0)
			{
				if(sb.toString().substring(0,1).compareTo("\ufeff") == 0)
				{
					sb.delete(0,1);
				}
			}
		}
		return result;
	}
	
	/**
	 * Overwrites the file, writing each line in MS932 with CRLF ensured. A line that already ends
	 * in CRLF is written as is.
	 */
	public static boolean writeLines(String filePath,ArrayList<String> lines){
		boolean result = true;
		FileOutputStream fos=null;
		
		try {
			
			fos = new FileOutputStream(filePath);
			
			String sx;
			
			for(int i1=0,i2=lines.size();i1<i2;i1++){
				
				// A line ending in a bare "\n" still gets CRLF appended, so "a\n" is written as
				// "a\n\r\n".
				if(lines.get(i1).length() - 2 < 0){
					sx = lines.get(i1) + "\r\n";	//改行は必須.
				}	else if(lines.get(i1).substring(lines.get(i1).length() - 2).compareTo("\r\n") == 0){
					sx = lines.get(i1);
				}	else{
					sx = lines.get(i1) + "\r\n";	//改行は必須.
				}
				fos.write(encodeMs932(sx));
			}
			
			fos.close();
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			result = false;
		} finally{
			if(fos != null){
				try{
					fos.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		
		
		return result;
	}
	
	/**
	 * Same rules as writeLines, but each line is encoded as UTF-8 and no byte-order mark is
	 * written.
	 */
	public static boolean writeLinesUtf8(String filePath,ArrayList<String> lines){
		boolean result = true;
		FileOutputStream fos=null;
		
		try {
			
			fos = new FileOutputStream(filePath);
			
			String sx;
			
			for(int i1=0,i2=lines.size();i1<i2;i1++){
				
				if(lines.get(i1).length() - 2 < 0){
					sx = lines.get(i1) + "\r\n";	//改行は必須.
				}	else if(lines.get(i1).substring(lines.get(i1).length() - 2).compareTo("\r\n") == 0){
					sx = lines.get(i1);
				}	else{
					sx = lines.get(i1) + "\r\n";	//改行は必須.
				}
				fos.write(encodeUtf8(sx));
			}
			
			fos.close();
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			result = false;
		} finally{
			if(fos != null){
				try{
					fos.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		
		
		return result;
	}
	
	/**
	 * Appends to lines without clearing it first, and always returns true. CRLF, lone CR and lone
	 * LF all end a line.
	 */
	public static boolean splitLines(String text,ArrayList<String> lines,String parseMarker){
		//３種すべての改行パターンを切り分ける
		int newLine,movePos,position = 0;
		int crlf,cr,lf;
		
		for(;;){
			// Any CRLF ahead takes precedence, even when a lone LF comes first: "a\nb\r\nc" yields
			// "a\nb" and then "c".
			crlf=text.indexOf("\r\n",position);
				
			if(crlf != -1){
				newLine = crlf;
				cr = -1;
				lf = -1;
				movePos = 2;
			} else{
				cr = text.indexOf("\r",position);
				lf = text.indexOf("\n",position);
				movePos = 1;
				// Without CRLF, whichever of CR or LF comes first ends the line.
				if(cr != -1 && (lf == -1 || cr < lf)){
					newLine = cr;
				} else{
					newLine = lf;
				}
			}
			
			
			// The unterminated remainder is trimmed and dropped if blank. Lines cut off by a
			// terminator are not trimmed.
			if(crlf == -1 && cr == -1 && lf == -1){
				//ラストに行が残っているかもしれません。
				if(text.length() > position){
					
					text = text.substring(position).trim();
					if(text.compareTo("") != 0){
						lines.add(text);
					}
				}
				break;
			}
			// A segment is added only when text continues past its terminator. "a\r\n" still
			// yields "a", but the empty line in "a\r\n\r\n" at the end is dropped. Empty lines in
			// the middle are kept.
			if(text.length() > position + movePos){
					lines.add(text.substring(position,newLine));
			}
			position = newLine + movePos;
		}
		
		// Removes every line up to and including the first line that equals the marker exactly. If
		// no line matches, the list is kept whole.
		if(parseMarker != null){
			int i1,cc = lines.size();
			int pos = -1;
			
			for(i1=0;i1<cc;i1++){
				if(lines.get(i1).compareTo(parseMarker)==0){
					pos = i1;
					break;
				}
			}
			if(pos != -1){
				if(lines.size() > pos)	//マーカー行までを取り除きます
				{
					for(i1=0;i1<=pos;i1++){
						lines.remove(0);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Overwrites the file with the whole array.
	 */
	public static boolean writeBytes(String filePath,byte[] binary){
		return writeBytesAppend(filePath,binary,binary.length,false);
	}
	
	/**
	 * Despite the shorter signature, this appends the first length bytes to the file.
	 */
	public static boolean writeBytesPartial(String filePath,byte[] binary,int length){
		return writeBytesAppend(filePath,binary,length,true);
	}
	
	/**
	 * length must not exceed binary.length. With append true, the bytes go after the existing
	 * content, and the file is created if missing.
	 */
	public static boolean writeBytesAppend(String filePath,byte[] binary,int length,boolean append){
		boolean result = true;
		FileOutputStream fos=null;
		
		try {
			
			fos = new FileOutputStream(filePath,append);
			
			fos.write(binary,0,length);
			
			fos.close();
			result = true;
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			result = false;
		} finally{
			if(fos != null){
				try{
					fos.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		
		return result;
	}

	/**
	 * Same line handling as writeLines, for an array, in MS932 with CRLF ensured.
	 */
	public static boolean writeStringArray(String filePath,String[] lines){
		boolean result = true;
		FileOutputStream fos=null;
		
		try {
			
			fos = new FileOutputStream(filePath);
			String sx;
			
			for(int i1=0,i2=lines.length;i1<i2;i1++){
				sx = "";
				if(lines[i1].length() - 2 < 0){
					sx = lines[i1] + "\r\n";
				}	else if(lines[i1].substring(lines[i1].length() - 2).compareTo("\r\n") == 0){
					sx = lines[i1];
				}	else{
					sx = lines[i1] + "\r\n";
				}
				fos.write(encodeMs932(sx));
			}
			
			fos.close();
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			result = false;
		} finally{
			if(fos != null){
				try{
					fos.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		
		
		return result;
	}
	
	/**
	 * fp1 の各テキストファイルの内容を fp2 に追記します。
	 * @param fp1 読み込むファイルパス一覧(SJIS)
	 * @param fp2 追記先のファイルパス
	 * @return 常に true
	 */
	public static boolean appendEachLine(List<String> fp1,String fp2)
	{
		int cc,i;
		StringBuilder sb;
		
		// One builder is reused for every file. readTextFile clears it first, so a failed read
		// appends just "\r\n", because appendLine adds a line end to empty text.
		cc = fp1.size();
		sb = new StringBuilder(16000);

		for(i=0;i<cc;i++)
		{
			readTextFile(fp1.get(i),sb);
			appendLine(fp2, sb.toString());
		}
		return true;
	}
	
	/**
	 * A null or empty list gives false. Matching uses exact compareTo equality.
	 */
	public static boolean containsString(String[] list,String comp){
		int i,cc;
		
		if(list == null || list.length == 0){
			return false;
		}
		cc = list.length;
		for(i=0;i<cc;i++){
			if(list[i].compareTo(comp) == 0){
				return true;
			}
		}
		return false;
	}
	
	public static byte[] charsToBytes(char[] chars){
		byte[] bytes = new byte[chars.length];
		int i,cc;
		
		cc = chars.length;
		for(i=0;i<cc;i++){
			bytes[i] = (byte)(chars[i] & 0xff);
		}
		return bytes;
	}
	
	//パスを ':' までの部分、ディレクトリ、ファイル名、拡張子に分けます。
	public static String[] splitPath(String path){
		String prefix = "";
		String dir = "";
		String ext = "";
		int pos;
		
		// The first ':' anywhere ends the prefix, so "a:b" gives prefix "a:" even without a drive
		// letter.
		pos = path.indexOf(':');
		if(pos != -1){
			prefix = path.substring(0,pos + 1);
			path = path.substring(pos + 1);
		}
		// Either separator ends the directory part, which keeps its trailing separator. For
		// "C:\dir\name.tar.gz" the parts are "C:", "\dir\", "name.tar" and ".gz".
		pos = Math.max(path.lastIndexOf('\\'),path.lastIndexOf('/'));
		if(pos != -1){
			dir = path.substring(0,pos + 1);
			path = path.substring(pos + 1);
		}
		// The search runs only on the file name, after the directory is cut off, so dots in folder
		// names are ignored. ".profile" gives an empty name and extension ".profile". Joining the
		// four parts rebuilds the input.
		pos = path.lastIndexOf('.');
		if(pos != -1){
			ext = path.substring(pos);
			path = path.substring(0,pos);
		}
		return new String[]{prefix,dir,path,ext};
	}
	
	/**
	 * These checks mirror the JDK parsers, so "+5" counts as an int, and isDouble also accepts
	 * forms such as "1e3" and "NaN".
	 */
	public static boolean isInt(String text){
		try{
			Integer.parseInt(text);
			return true;
		} catch(Exception ex1){
			return false;
		}
	}

	public static boolean isLong(String text){
		try{
			Long.parseLong(text);
			return true;
		} catch(Exception ex1){
			return false;
		}
	}
	
	public static boolean isDouble(String text){
		try{
			Double.parseDouble(text);
			return true;
		} catch(Exception ex1){
			return false;
		}
	}

	/**
	 * Null for any text that Integer.parseInt rejects, including empty text and values out of int
	 * range.
	 */
	public static Integer parseIntOrNull(TextView edit){
		String text = edit.getText().toString();
		
		if(isInt(text) == false){
			return null;
		}
		return new Integer(Integer.parseInt(text));
	}

	//最初に現れる数字の並びを取り出します。
	public static String extractTrailingDigits(String src){
		try{
			// Returns the first maximal run of ASCII digits: "abc123def45" gives "123". A run that
			// reaches the end of the string keeps pos2 at the last index. No digits, empty input
			// or null (caught) give "".
			char[] fsrc = src.toCharArray();
			int i1,i2,pos1,pos2;

			i2 = fsrc.length;
			if(i2 == 0){
				return "";
			}
			pos1 = -1;
			pos2 = fsrc.length-1;
			for(i1=0;i1<i2;i1++){
				if(pos1 == -1){
					if(fsrc[i1] >= (char)'0' && fsrc[i1] <= (char)'9')
					{
						pos1 = i1;
					}
				} else{
					if(fsrc[i1] < (char)'0' || fsrc[i1] > (char)'9')
					{
						pos2 = i1 -1;
						break;
					}
				}
			}
			if(pos1 != -1){
				return new String(fsrc,pos1,pos2-pos1+1);
			}

		} catch(Throwable ex1){
		}
		return "";
	}

	
	/**
	 * ＜概要＞
	 * 文字列 src 中の数字8桁(YYYYMMDD)を日付として解析し、その時刻値を求めます。
	 * @return
	 * 0 srcにYYYYMMDDがないか、不正値、またはエラーが発生した場合
	 */
	public static long parseTrailingDate(String src){
		long ltimestamp=0;
		try{
			// Only the first digit run is considered, and it must be exactly 8 digits:
			// "x12345678y" qualifies, but a 9-digit run returns 0.
			src = extractTrailingDigits(src);

			CalendarDate pci;
			
			// The result stays 0 when CalendarDate.parse returns null or a year of 0.
			if(src.length() == 8){
				pci = CalendarDate.parse(src);
				if(pci != null){
					if(pci.year != 0){
						ltimestamp = CalendarDate.toFileTime(pci);
					}
				}
			} else{
				//数値と推測できないので、0がタイムスタンプになる.
			}
			
		} catch(Throwable ex1){
		}
		return ltimestamp;
	}
	
	/**
	 * Tries each suffix in turn until a whole suffix parses as an int, then returns the text
	 * before it. "abc-12" gives "abc", since "-12" parses at index 3. "12" gives "". "a1b" gives
	 * "", because no suffix parses.
	 */
	public static String getPrefixBeforeNumber(String text){
		int i1,cc = text.length();
		
		for(i1=0;i1<cc;i1++){
			if(isInt(text.substring(i1)) == true){
				Integer.parseInt(text.substring(i1));
				return text.substring(0,i1);
			}
		}
		return "";
	}

	//文字列の後半で整数として読める部分を絶対値で返します。ない場合は 0 です。
	public static int extractAbsInt(String fname){
		int i1,cc = fname.length(),pos = -1;
		int ms;
		
		for(i1=0;i1<cc;i1++){
			if(isInt(fname.substring(i1)) == true){
				pos = i1;
				break;
			}
		}
		if(pos != -1){
			ms = Integer.parseInt(fname.substring(pos));
		} else{
			ms = 0; 
		}
		// No numeric suffix leaves ms at 0.
		if(ms < 0){
			ms = 0 - ms;
		}
		return ms;
	}
	
	/***
	 * <p>
	 * '*' の後の16進2桁のチェックサムを検査します。<br />
	 * チェックサムは先頭1文字を除いた '*' までのバイト列の XOR です。
	 * 
	 * @param text
	 * @return
	 * 含まれていたチェックサムが正しい場合に true
	 */
	public static boolean hasValidChecksum(String text){
		boolean valid;
		byte[] bytes1;
		byte[] data;
		int pos;
		int i,len;
		
		// Works on the MS932 bytes and finds the first '*' byte. The checksum covers the bytes
		// after the first one and before '*'. Example: "$AB*03" XORs 'A' (0x41) with 'B' (0x42) to
		// get 0x03, which matches "03".
		bytes1 = encodeMs932(text);
		valid = true;
		len = bytes1.length;
		
		for(i=0;i<len;i++){
			if(bytes1[i] == '*'){
				break;
			}
		}
		
		if(i == len){
			return false;
		}
		if(i == 0){
			return false;	//マーカー記号だけの文字列？
		}
		// Requires at least two bytes after '*' for the hex digits.
		if(i + 2 >= len){
			return false;
		}
		data = new byte[i-1];
		System.arraycopy(bytes1, 1,data,0,i-1);
		
		{
			//チェックサムを求めます
			pos = text.indexOf("*");
			// The digits are read by char position and compared to toHex's uppercase output, so
			// lowercase digits such as "0a" fail.
			text = text.substring(pos+1,pos+3);
			if(text.compareTo(toHex(xorChecksum(data))) != 0){
				valid = false;
			}
		}
		return valid;
	}
	
	/**
	 * False when the file is missing or could not be deleted. Exceptions are swallowed.
	 */
	public static boolean deleteFile(String filePath){
		File f = new File(filePath);
		boolean del;
		
		del = false;
		try{
			if(f.exists()){
				del = f.delete();
			}
		} catch(Throwable ex1){
		}
		return del;
	}
	
	/**
	 * Unlike the boolean writers, this closes the stream and rethrows, so its caller decides how
	 * to report the failure.
	 */
	private static void writeFileBytes(String savePath,byte[] data) throws IOException{
		
		FileOutputStream fos=null;

		try
		{
			fos = new FileOutputStream(savePath);
			fos.write(data,0,data.length);
			fos.close();
			
		} catch(Exception ex){
			if(fos != null){
				try
				{
					fos.close();	
				} catch(Exception ex2){
				}
			}
			throw ex;
		}
	}
	
	/**
	 * ＜概要＞
	 * UTF-8ファイルを読み込みます.
	 * @param filePath
	 * @param sb
	 * @return
	 */
	public static boolean readUtf8File(String filePath,StringBuilder sb)
	{
		// Same read pattern as readTextFileWithEncoding, but fixed to UTF-8 and without
		// byte-order-mark stripping, so a leading U+FEFF stays in sb.
		sb.setLength(0);
		
		FileInputStream fis = null;
		boolean result = true;
		
		try {
			
			File f = new File(filePath);
			
			if(f.exists() == false)
			{
				result = false;
			}	else{
				int flen = (int)f.length();
				int count;
				
				byte[] bf = new byte[flen];
				
				fis = new FileInputStream(filePath);

	            count = fis.read(bf);
				fis.close();
				
				if(count == flen)
				{
		            String str = new String(bf,"UTF-8");
		            sb.append(str);
		            result = true;
				}	else{
					result = false;
				}
			}
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} finally{
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Opens in append mode, which creates the file if it is missing, and writes the text in MS932
	 * with a CRLF ensured at the end.
	 */
	public static boolean appendLine(String filePath, String input) {

		boolean result = true;

		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(filePath, true);

			if (input.length() - 2 < 0) {
				input = input + "\r\n"; // 改行は必須.
			} else if (input.substring(input.length() - 2).compareTo("\r\n") != 0) {
				input = input + "\r\n"; // 改行は必須.
			}

			fos.write(encodeMs932(input));
			result = true;
			fos.close();
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static void clearChars(char[] cs1){
		int i,len;
		
		len = cs1.length;
		for(i=0;i<len;i++){
			cs1[i] = 0;
		}
	}
	/**
	 * Formats the current time as yyyyMMdd in the default time zone.
	 */
	public static String getDateStamp(){
		long lCurrentDate = System.currentTimeMillis();
		Date date = new Date(lCurrentDate);
		
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}
	/**
	 * Appends to lines without clearing it, and splits on CRLF only, so a bare LF stays inside a
	 * line.
	 */
	public static boolean readLinesSjis(String filePath,ArrayList<String> lines){
		FileInputStream fis = null;
		boolean result = true;
		
		try {
			
			File f = new File(filePath);
			
			if(f.exists())
			{
				int flen = (int)f.length();
				int count;
				
				byte[] bf = new byte[flen];
				
				fis = new FileInputStream(filePath);

	            count = fis.read(bf);
				fis.close();
				
				if(count == flen)
				{
		            String str = new String(bf,"SJIS");
		            int pos1,pos2;
		            
		            pos2 = 0;
		            // The piece after the last CRLF is always added, so "a\r\nb\r\n" yields "a",
		            // "b" and "", and an empty file yields one "".
		            for(;;){
		            	pos1 = str.indexOf("\r\n",pos2);
		            	
		            	if(pos1 == -1){
		            		lines.add(str.substring(pos2));
		            		break;
		            	} else{
			            	lines.add(str.substring(pos2,pos1));
		            	}
		            	pos2 = pos1 + 2;
		            }
		            result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		} catch (FileNotFoundException ex1) {
			ex1.printStackTrace();
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} catch (IOException ex1) {
			ex1.printStackTrace();
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
			result = false;
		} finally{
			if(fis != null){
				try{
					fis.close();
				}
				catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null only if the charset is unsupported. Callers such as the line writers pass the
	 * result straight to write.
	 */
	public static byte[] encodeUtf8(String sval){
		try {
			return sval.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}
		return null;
	}
	/**
	 * MS932 is the encoding used by every Shift-JIS writer here, and also by hasValidChecksum and
	 * the fixed-length byte helpers.
	 */
	public static byte[] encodeMs932(String sval){
		try {
			return sval.getBytes("MS932");
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}
		return null;
	}
	
	public static String decodeUtf8(byte[] src){
		try {
			return new String(src,"UTF-8");
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}
		return null;
	}
	
	public static String normalizeNewlines(byte[] src){
		return decodeSjisCrlf(src);
	}

	//SJISで読み込み、改行コードを CRLF にそろえます。
	public static String decodeSjisCrlf(byte[] src){
		// decodeSjis returns null only if SJIS is unsupported, and the replace calls below would
		// then throw.
		String text = decodeSjis(src);
		
		// The order matters. CRLF is collapsed to LF first so the pair is not doubled, then LF
		// becomes CR, and finally every CR becomes CRLF. "a\r\nb\nc\rd" goes to "a\nb\nc\rd", then
		// "a\rb\rc\rd", then "a\r\nb\r\nc\r\nd".
		text = text.replace("\r\n","\n");
		text = text.replace("\n","\r");
		text = text.replace("\r","\r\n");
		return text;
	}

	/**
	 * Returns exactly bufLength bytes: the MS932 encoding, cut off where the buffer fills and
	 * zero-filled after the text. "abc" with bufLength 5 gives 'a','b','c',0,0.
	 */
	public static byte[] toFixedSjisBytes(String text,int bufLength){
		byte[] bs1;
		
		bs1 = encodeMs932(text);
		if(bs1 == null){
			return null;
		}
		
		final byte spacer = (byte)0;
		byte[] bs2;	//ヌルバイトが最終的に含まれるバッファ
		
		bs2 = new byte[bufLength];
		Arrays.fill(bs2, spacer);
		int pos = 0;
		
		do{
			if(bs1.length <= pos){
				break;
			}
			// A double-byte char that would cross the buffer end is left out entirely, so no half
			// char is written.
			if(isSjisLeadByte(bs1[pos]) == true){
				//２バイト文字が収まらない場合は書き込みません
				if(pos+2 > bufLength){
					break;
				}
				bs2[pos] = bs1[pos];
				pos++;
				bs2[pos] = bs1[pos];
				pos++;
			} else{
				bs2[pos] = bs1[pos];
				pos++;
			}
		} while(pos != bufLength);
		
		return bs2;
	}
	
	/**
	 * The extra byte leaves at least one trailing zero after the encoded text.
	 */
	public static byte[] toSjisBytesPadded(String path){
		return toFixedSjisBytes(path,sjisByteLength(path) + 1);
	}
	
	/**
	 * Unlike toFixedSjisBytes, text that fits is returned as its raw encoding, shorter than
	 * bufLength and without padding.
	 */
	public static byte[] truncateSjisBytes(String text,int bufLength){
		byte[] bs1;
		
		bs1 = encodeMs932(text);
		if(bs1 == null){
			return null;
		}
		
		final byte spacer = (byte)0;
		byte[] bs2;	//ヌルバイトが最終的に含まれるバッファ
		
		bs2 = new byte[bufLength];
		int pos = 0;
		Arrays.fill(bs2, spacer);
		// Only text longer than the buffer is copied. "aあ" (3 bytes) with bufLength 2 gives
		// {'a',0}, because the double-byte char at position 1 does not fit.
		if(bs1.length <= bufLength){
			return bs1;
		}
		
		do{
			if(isSjisLeadByte(bs1[pos]) == true){
				//２バイト文字が収まらない場合は書き込みません
				if(pos+2 > bufLength){
					break;
				}
				bs2[pos] = bs1[pos];
				pos++;
				bs2[pos] = bs1[pos];
				pos++;
			} else{
				bs2[pos] = bs1[pos];
				pos++;
			}
		} while(pos != bufLength);
		
		return bs2;
	}
	
	/**
	 * Byte count of the MS932 encoding, or -1 if the charset is unsupported.
	 */
	public static int sjisByteLength(String text){
		byte[] bs = encodeMs932(text);
		
		if(bs == null){
			return -1;
		}
		return bs.length;
	}
	
	/**
	 * Returns null when the package lookup fails. Otherwise it returns the permissions declared in
	 * the manifest.
	 */
	public static String[] getRequestedPermissions(Context ctx){
		PackageManager pm = ctx.getPackageManager();
		PackageInfo info;
		
		try {
			info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException ex1) {
			return null;
		}
		return info.requestedPermissions;
	}
	
    /**
     * Uses the builder's text as the whole path, with no prefix added, and wraps it as a file Uri.
     */
    public static Uri fromSdcardPath(StringBuilder fullPath){

    	return Uri.fromFile(new File(fullPath.toString()));
    }
	
    /**
     * fpath is relative to getSdcardPath, which already ends in '/'. result is cleared first and
     * stays empty on success. On a missing file or a playback failure, it receives a Japanese
     * message.
     */
    public static void playSoundFile(String fpath,StringBuilder result)
    {
    	result.setLength(0);
    	try
    	{
	    	String fileName = CommonUtil.getSdcardPath() + fpath;
	    	File sourceFile = new File(fileName);
	    	
	    	if(!sourceFile.exists())
	    	{
	    		result.append("音声ファイルがありません");
	    		return;
	    	}

	        // The player is shared, so reset stops any sound already playing before the new source
	        // is set. prepare runs synchronously on the calling thread.
	        mediaPlayer.reset();
	    	mediaPlayer.setDataSource(fileName);    
	    	mediaPlayer.prepare();
	    	mediaPlayer.start();
    	} catch(Throwable tex1)
		{
    		result.append("音声の出力に失敗");
		}
    }
    
    /**
     * One player for the whole class, created when the class loads. It is reset by each
     * playSoundFile call and never released here.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    
	//ファイルコピー
	public static boolean copyFile(String fromFile,String toFile)
	{
		boolean result = false;
		File copyFromFile = new File(fromFile);
		File copyToFile = new File(toFile);

		// An existing target is deleted before copying, so a failed copy leaves no target at all.
		// The partial file is removed below.
		if(copyToFile.exists())
		{
			copyToFile.delete();
		}
		
		InputStream is = null;
		OutputStream os = null;
		try
		{
			// InputStream
			is = new FileInputStream(copyFromFile);

			// OutputStream
			os = new FileOutputStream(copyToFile);

			// バッファ
			byte[] buf = new byte[4 * 1024]; // 4K buffer

			// バッファ→OutputStream
			int len;
			while (-1 != (len = is.read(buf)))
			{
				os.write(buf, 0, len);
			}

			is.close();
			os.close();
			result = true;
		}
		catch (Throwable tex1)
		{
			try { if(is != null) is.close(); } catch(IOException ex){ }
			try { if(os != null) os.close(); } catch(IOException ex){ }
		}

		// Removes a partially written target, so a false result never leaves a truncated copy
		// behind.
		if(!result && copyToFile.exists())
		{
			copyToFile.delete();
		}

		return result;
	}
	
    /**
     * Sets each view to GONE. It undoes collectHiddenViews when given the same list.
     */
    public static void hideViews(ArrayList<View> views){
    	int i,cc;
    	
    	cc = views.size();
    	for(i=0;i<cc;i++){
    		views.get(i).setVisibility(View.GONE);
    	}
    }
	
	/**
	 * Returns File.renameTo's result. Exceptions give false.
	 */
	public static boolean renameFile(String beforePath,String afterPath){
		File f1 = new File(beforePath),f2 = new File(afterPath);

		try
		{
			return f1.renameTo(f2);
		} catch(Throwable ex1){
			ex1.toString();
		}
		return false;
	}
	
	/**
	 * Every file is scanned as "application/octet-stream", with no completion callback. A failure
	 * is shown as a short Toast.
	 */
	public static void scanMediaFile(Context ctx,String mediaFile){
		Toast ts;
		
		try{
		    MediaScannerConnection.scanFile(
	        		ctx,
	                new String[] { mediaFile },
	                new String[] { "application/octet-stream" },
	                null);
		} catch(Throwable ex){
            ts = Toast.makeText(ctx,ex.toString(),Toast.LENGTH_SHORT);
            ts.show();
		}
	}
	/**
	 * The result comes only from new Date(), the current instant, converted by millisToFileTime.
	 * It therefore does not depend on the default time zone.
	 */
	public static long nowFileTime(){
		Date date = new Date();	
		Calendar currentDate = Calendar.getInstance();
		
		currentDate.setTimeZone(TimeZone.getTimeZone("Japan"));
		currentDate.getTimeInMillis();
		currentDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		currentDate.getTimeInMillis();
	
		return millisToFileTime(date.getTime());
	}
	/**
	 * Scales milliseconds by 10000 ticks each and adds a fixed offset, so millis 0 maps to the
	 * bare offset and 1 ms maps to the offset plus 10000.
	 */
	public static long millisToFileTime(long millis){
		return (millis * 10000) + 116445060000000000L;
	}
	/**
	 * XOR of every byte. An empty array gives 0, and {0x41, 0x42} gives 0x03. The masks leave the
	 * value unchanged, since every operand is already a byte.
	 */
	protected static byte xorChecksum(byte[] source){
		int i,cc;
		byte b,xb;
		
		b = 0;
		cc = source.length;
		
		for(i=0;i<cc;i++){
			xb = b;
			xb = (byte)(xb & 0xff);
			xb = (byte)(xb ^ (source[i] & 0xff));
			xb = (byte)(xb & 0xff);
			b = xb;
		}
		return b;
	}
	public static void clearBytes(byte[] buf){
		int i,cc;
		cc = buf.length;
		
		for(i=0;i<cc;i++){
			buf[i] = 0;
		}
	}
	/**
	 * Depth-first: children are scaled before their parent, and a GridView returns before its own
	 * parameters change. Sizes come from getWidth and getHeight, so the tree must already be laid
	 * out. A view with a width or height of 0 keeps that dimension.
	 */
	public static void scaleLayout(View cv,float rate){
		ViewGroup cvg;
		int i,cc;
		float width,height;
		
		try {
			if(Class.forName("android.widget.Button").isInstance(cv)){
				String text = ((TextView)cv).getText().toString();
				text.compareTo("樹種");
				text.compareTo("材長");
			}
		} catch (ClassNotFoundException e) {
		}
		
		//子ビューを再帰的に処理します
		try {
			if(Class.forName("android.view.ViewGroup").isInstance(cv)){
				cvg = (ViewGroup) cv;
				cc = cvg.getChildCount();
				for(i=0;i<cc;i++){
					scaleLayout(cvg.getChildAt(i),rate);
				}
			}
			if(Class.forName("android.widget.GridView").isInstance(cv))
			{
				return;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return ;
		}
		// Only explicit positive sizes are rescaled. MATCH_PARENT and WRAP_CONTENT are negative
		// and stay as they are.
		width = cv.getWidth();
		height = cv.getHeight();
		
		ViewGroup.LayoutParams param = cv.getLayoutParams();
		if(param != null){
			if(param.width > 0 && width != 0){
				param.width = (int) (width * rate);
			}
			if(param.height > 0 && height != 0){
				param.height = (int)(height * rate);
			}
			
			cv.setLayoutParams(param);
			boolean skip = true;	//true の場合はパディングを変更しません
			boolean plainBackground = false;
			// The do/while(false) block lets break skip to the padding step. Padding is scaled
			// unless skip stays true. That happens for any CheckBox, and for a RadioButton whose
			// background is not a StateListDrawable.
			do{
				try {
					if(Class.forName("android.view.ViewGroup$MarginLayoutParams").isInstance(param)){
						ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)cv.getLayoutParams();
		
						if(mp != null){
							mp.leftMargin = (int)(mp.leftMargin * rate);
							mp.topMargin = (int)(mp.topMargin * rate);
							mp.rightMargin = (int)(mp.rightMargin * rate);
							mp.bottomMargin = (int)(mp.bottomMargin * rate);
							cv.setLayoutParams(mp);
						}
					}
					if(Class.forName("android.widget.AbsoluteLayout$LayoutParams").isInstance(param)){
						AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams) cv.getLayoutParams();
						alp.x = (int)(alp.x * rate);
						alp.y = (int)(alp.y * rate);
						
						cv.setLayoutParams(alp);
					}
					//RadioButton は背景が StateListDrawable の場合だけパディングを拡大縮小します
					if(Class.forName("android.widget.RadioButton").isInstance(cv)){
						((RadioButton)cv).getText().toString();
						try{
							Drawable bg = cv.getBackground();
							// The check relies on the default toString, which starts with the
							// class name. A null background or any other class sets
							// plainBackground, so that RadioButton's padding is left alone.
							if(bg == null || bg.toString().indexOf("android.graphics.drawable.StateListDrawable") != 0){
								plainBackground = true;
							}
						} catch(Throwable e){
							break;
						}
					}
				} catch (Throwable e) {
					skip = false;
					break;
				}
				// A non-CheckBox view takes plainBackground. That is false for ordinary views, so
				// their padding scales. A CheckBox keeps skip true.
				try {
					if(!Class.forName("android.widget.CheckBox").isInstance(cv)){
						skip = plainBackground;
					}
				} catch (Throwable e) {
					skip = plainBackground;
				}
			} while(false);
			
			// Padding scales by the same rate, truncated to whole pixels.
			if(!skip){
				float paddingLeft = cv.getPaddingLeft();
				float paddingTop = cv.getPaddingTop();
				float paddingRight = cv.getPaddingRight();
				float paddingBottom = cv.getPaddingBottom();
				cv.setPadding((int)(paddingLeft * rate), (int)(paddingTop * rate),(int)(paddingRight * rate), (int)(paddingBottom * rate));
			}
		}
	}

	//UTC で現在日時の各フィールドを取得します。
	public static CalendarDate nowUtcFields(){
		
		Calendar c = Calendar.getInstance();

		// Fields are read in UTC. nowUtcFileTime passes them to fieldsToMillis, which reads them
		// in the default zone, so in a UTC+9 zone its result is 9 hours earlier than nowFileTime.
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		CalendarDate cd;
		cd = new CalendarDate();
		
		cd.year = (short)c.get(Calendar.YEAR);
		cd.month = (short)(c.get(Calendar.MONTH) + 1);
		cd.day = (short)c.get(Calendar.DAY_OF_MONTH);
		cd.hour = (short)c.get(Calendar.HOUR_OF_DAY);
		cd.minute = (short)c.get(Calendar.MINUTE);
		cd.second = (short)c.get(Calendar.SECOND);
		cd.millisecond = (short)c.get(Calendar.MILLISECOND);
		return cd;
	}
	
	/**
	 * Builds the UTC wall-clock fields and converts them as if they were local time.
	 */
	public static long nowUtcFileTime(){
		return fieldsToMillis(nowUtcFields());
	}
	
	/**
	 * The current time broken into default-zone fields, with a 1-based month.
	 */
	public static CalendarDate nowFields(){
		return fileTimeToFields(nowFileTime());
	}
	
	//RGB 形式の色を BGR 形式に変換します。アルファは扱いません。
	public static int reverseColor(int rgbValue)
	{
		// Swaps the red and blue bytes and drops alpha: 0x112233 becomes 0x332211.
		Rgb rgb = CommonUtil.splitRgb(rgbValue);
		return CommonUtil.packBgr(rgb.red,rgb.green,rgb.blue);
	}
	
	//BGR 形式の色を不透明な ARGB 形式に変換します。
	public static int bgrToArgb(int bgrValue)
	{
		// Reads red from the low byte and blue from the third byte, then packs them as opaque
		// ARGB: 0x332211 becomes 0xff112233.
		Rgb rgb = CommonUtil.splitBgr(bgrValue);
		return CommonUtil.packArgb(rgb.red,rgb.green,rgb.blue);
	}
	
	/**
	 * A non-static inner class, so the static helpers need a CommonUtil instance to create one.
	 * Each component holds 0..255.
	 */
	public class Rgb{
		int red,green,blue;
	}
	
	/**
	 * Ignores the alpha byte, then takes red as the third byte, green as the second and blue as
	 * the low byte.
	 */
	public static Rgb splitRgb(int argbValue)
	{
		Rgb rgb = new CommonUtil().new Rgb();

		int argb;
		
		argb = argbValue & 0x00ffffff;	//下位3バイト分だけ有効(RGB)

		// For 0x123456: red = 0x12, leaving 0x3456; green = 0x34, leaving 0x56 for blue.
		rgb.red = argb / 65536;
		argb -= rgb.red * 65536;
		
		rgb.green = argb / 256;
		argb -= rgb.green * 256;
		
		rgb.blue = argb;
		
		return rgb;
	}
	
	/**
	 * Blue goes in the third byte and red in the low byte, with alpha 0. Values above 255 are not
	 * masked and spill into the neighbouring byte.
	 */
	public static int packBgr(int red,int green,int blue){
		return 0 | (blue * 65536) | (green * 256) | (red);
	}
	/**
	 * Reads the bytes in the opposite order to splitRgb: red from the low byte, blue from the
	 * third.
	 */
	public static Rgb splitBgr(int bgrValue)
	{
		Rgb rgb = new CommonUtil().new Rgb();
		
		rgb.red = bgrValue & 0x000000ff;
		rgb.green = (bgrValue >> 8) & 0x000000ff;
		rgb.blue = (bgrValue >> 16) & 0x000000ff;
		return rgb;
	}
	/**
	 * Wraps the builder's path as a file Uri.
	 */
	public static Uri toFileUri(StringBuilder filePath){
		File fp = new File(filePath.toString());
		return Uri.fromFile(fp);
	}
	/**
	 * The argument is in file-time ticks; it is converted back to epoch milliseconds and split
	 * into default-zone fields, with a 1-based month.
	 */
	public static CalendarDate fileTimeToFields(long millis){
		CalendarDate pci = new CalendarDate();
		
		long icalTime = fileTimeToMillis(millis);
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(icalTime);

		pci.year = (short)calendar.get(Calendar.YEAR);
		pci.month = (short)(calendar.get(Calendar.MONTH) + 1);
		pci.day = (short)calendar.get(Calendar.DAY_OF_MONTH);
		pci.hour = (short)calendar.get(Calendar.HOUR_OF_DAY);
		pci.minute = (short)calendar.get(Calendar.MINUTE);
		pci.second = (short)calendar.get(Calendar.SECOND);
		pci.millisecond = (short)calendar.get(Calendar.MILLISECOND);
		
		return pci;
	}
	
	/**
	 * Takes epoch milliseconds directly, with no file-time conversion.
	 */
	public static CalendarDate millisToFields(long millis){
		CalendarDate pci = new CalendarDate();
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(millis);

		pci.year = (short)calendar.get(Calendar.YEAR);
		pci.month = (short)(calendar.get(Calendar.MONTH) + 1);
		pci.day = (short)calendar.get(Calendar.DAY_OF_MONTH);
		pci.hour = (short)calendar.get(Calendar.HOUR_OF_DAY);
		pci.minute = (short)calendar.get(Calendar.MINUTE);
		pci.second = (short)calendar.get(Calendar.SECOND);
		pci.millisecond = (short)calendar.get(Calendar.MILLISECOND);
		
		return pci;
	}
	
	/**
	 * Formats the current local time as yyyyMMdd-HHmmss. getTimestamp uses '_' as the separator
	 * instead of '-'.
	 */
	public static String formatNowStamp(){

		String cpath = "";
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);               // 年
		int month = c.get(Calendar.MONTH) + 1;          // 月 + 1している理由は、```Calendar.JANUARY```の値は```0```のため
		int date = c.get(Calendar.DAY_OF_MONTH);       // 日
		int hour = c.get(Calendar.HOUR_OF_DAY);       // 時
		int minute = c.get(Calendar.MINUTE);       // 分
		int second = c.get(Calendar.SECOND);       // 秒
		cpath = String.format("%04d%02d%02d-%02d%02d%02d",year,month,date,hour,minute,second);

		return cpath;
	}
	
	/**
	 * Returns "" when external storage is not writable, or when the package folder cannot be
	 * written. The mkdirs result is not checked; the later canWrite call decides.
	 */
	private static String getSaveDirectory(Context c){
		String path = "";
		File root = Environment.getExternalStorageDirectory();
		File dir;
		
		if(root.canWrite()){
			dir = new File(root.getPath() + "/" + c.getPackageName());
		} else{
			dir = null;
		}
		if(dir != null){
			if(!dir.exists()){
				dir.mkdirs();
			}
			if(dir.canWrite()){
				path = dir.getPath();
			}
		}
		return path;
	}
	
	//"キー,値" 形式の行一覧からマップを作ります。
	public static HashMap<String,String> toKeyValueMap(ArrayList<String> lines){
		// Splits each line at its first comma: "a,b,c" maps "a" to "b,c". A line without a comma
		// maps "" to the whole line. A later duplicate key overwrites the earlier value.
		HashMap<String,String> map = new HashMap<String,String>(lines.size() * 2);
		int i,cc;
		StringBuilder sb = new StringBuilder();
		
		cc = lines.size();
		for(i=0;i<cc;i++){
			sb.setLength(0);
			sb.append(lines.get(i));
			map.put(popToken(sb),sb.toString());
		}
		return map;
	}
	
	/**
	 * Uses only the first two chars, so a string shorter than two throws. A non-hex char counts as
	 * 0: "7F" gives 0x7F, and "G1" gives 0x01.
	 */
	public static byte hexToByte(String hexString){
		
		char[] hex = new char[hexString.length()];
		hexString.getChars(0, hexString.length(),hex,0);

		int i;
		
		
		// Each char becomes its nibble value in place, with the high nibble first.
		for(i=0;i<2;i++){
			if(hex[i] >= '0' && hex[i] <= '9'){
				hex[i] = (char)(hex[i] - '0');
			}	else if(hex[i] >= 'A' && hex[i] <= 'F'){
				hex[i] = (char)(hex[i] - 'A' + 10);
			}	else if(hex[i] >= 'a' && hex[i] <= 'f'){
				hex[i] = (char)(hex[i] - 'a' + 10);
			}	else{
				hex[i] = 0;
			}
		}
		
		
		return (byte)((hex[0] * 16 + hex[1]) & 0x000000ff);
	}
	
	public static long nowMillis(){
		Calendar c = Calendar.getInstance();
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Two uppercase hex chars per byte: {0x0A, 0xFF} gives "0AFF".
	 */
	public static String toHexString(byte[] data){
		StringBuilder sb;
		int i,cc;
		
		sb = new StringBuilder(64);
		
		cc = data.length;
		for(i=0;i<cc;i++){
			sb.append(toHex(data[i]));
		}
		
		return sb.toString();
	}
	
	/**
	 * The output has len/2 bytes, two chars per byte. With an odd length the last substring runs
	 * past the end and throws.
	 */
	public static byte[] hexToBytes(String hexString){
		int j = 0,i =0;
		int len = hexString.length();
		byte[] hex = null;
		byte b;
		
		hex = new byte[len/2];	//1Byte=2hex chars
		
		
		for(i =0;i<len;i+=2){
			String tstr1 = hexString.substring(i,i+2);
			b = hexToByte(tstr1);
			hex[j++] = b;
		}
		
		
		return hex;
	}
	
	/**
	 * Formats the current local time as yyyyMMdd_HHmmss, the same pattern used for insertImage
	 * titles and makeday.txt.
	 */
	public static String getTimestamp(){
		long lCurrentDate = System.currentTimeMillis();
		Date date;
		
		date = new Date(lCurrentDate);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String strDate = formatter.format(date);
		
		return strDate;
	}

	/**
	 * Empty text passes, because there is no char to reject.
	 */
	public static boolean isHexString(String checkText){
		int i;
		char[] ca = new char[checkText.length()];
		
		checkText.getChars(0, checkText.length(), ca, 0);
		
		for(i = 0;i<ca.length;i++){
			if(isHexDigit(ca[i]) != true){
				return false;
			}
		}
		return true;
	}
	/**
	 * High nibble by division, low nibble by subtraction, each mapped to '0'–'9' or 'A'–'F'. 0xAF
	 * gives "AF". The scratch buffer is static and shared by all calls; new String copies it
	 * before returning.
	 */
	public static String toHex(byte data){
		char[] hs = hexChars;
		int index;
		
		hs[0] = hs[1] = 0;
		index = data & 0x000000ff;
		hs[0] = (char)(index / 16);
		index -= hs[0] * 16;
		
		if(hs[0] < 10){
			hs[0] += (byte)'0';
		} else{
			hs[0] -= 10;
			hs[0] += (byte)'A';
		}
		
		
		hs[1] = (char)index;
		if(hs[1] < 10){
			hs[1] += (byte)'0';
		} else{
			hs[1] -= 10;
			hs[1] += (byte)'A';
		}
				
		return new String(hs);
	}
	/**
	 * Two-char scratch buffer, overwritten by each toHex call.
	 */
	static char[] hexChars = new char[2];
	
	/**
	 * Sorts a copy by the numeric value field. Equal values return 0, so the stable sort keeps
	 * their input order. The source list is left unchanged.
	 */
	public static ArrayList<MeasureItemBase> sortByScore(List<MeasureItemBase> srcList, boolean ascending) {
	    // 配列に変換
	    MeasureItemBase[] elements = srcList.toArray(new MeasureItemBase[0]);
	 
	    // コンパレータを使った並べ替え
	    Arrays.sort(elements, new OrderComparator(ascending) {
	        @Override
	        public int compare(Object o1, Object o2) {
	            // 型変換して score フィールドで比較
	            MeasureItemBase a1 = (MeasureItemBase)o1;
	            MeasureItemBase a2 = (MeasureItemBase)o2;
	            
	            if(a1.value == a2.value){
	            	return 0;
	            }
	            if(this.ascending){
		        	if(a1.value > a2.value){
		        		return 1;
		        	} else{
		        		return -1;		            	
		        	}
	            } else{
		        	if(a1.value < a2.value){
		        		return 1;
		        	} else{
		        		return -1;		            	
		        	}
	            }
	        }
	    });
	 
	    // 配列からリストに変換して返す
	    ArrayList<MeasureItemBase> retList = new ArrayList<MeasureItemBase>();
	    retList.addAll(Arrays.asList(elements));
	    return retList;
	}
	/**
	 * Releases the shared generator and clears the field, so the next playTone builds a new one.
	 */
	public static void releaseTone()
	{
        if (toneGenerator != null) {
        	toneGenerator.release();
        	toneGenerator = null;
        }
	}

	/**
	 * Keeps a reference to the latest playBeep generator while it plays. keepBeep releases the
	 * previous one whenever a new beep starts.
	 */
	private static ToneGenerator beepGenerator = null;

	private static void keepBeep(ToneGenerator g)
	{
		if (beepGenerator != null) {
			beepGenerator.release();
		}
		beepGenerator = g;
	}

	/*
	 @params
		beep_no 0 ～ 6 の番号に応じた音を鳴らします。
	 * */
	public static void playBeep(int beep_no)
	{
        // Each call builds a new generator. Numbers 0, 2, 3 and 4 use volume 70, and 1, 5 and 6
        // use 100. Other numbers play nothing. This is separate from playTone's shared generator.
        if(beep_no == 0){
	        ToneGenerator toneG =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
	        keepBeep(toneG);
	        toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        if(beep_no == 1){
	        ToneGenerator toneG =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	        keepBeep(toneG);
	        toneG.startTone(ToneGenerator.TONE_PROP_NACK);
        }
        if(beep_no == 2){
	        ToneGenerator toneG =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
	        keepBeep(toneG);
	        toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
        }
        if(beep_no == 3){
	        ToneGenerator toneG =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
	        keepBeep(toneG);
	        toneG.startTone(ToneGenerator.TONE_PROP_PROMPT);
        }
        if(beep_no == 4){
	        ToneGenerator toneG =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
	        keepBeep(toneG);
	        toneG.startTone(ToneGenerator.TONE_PROP_ACK);
        }
        if(beep_no == 5){
	        ToneGenerator toneG =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	        keepBeep(toneG);
	        toneG.startTone(ToneGenerator.TONE_SUP_RADIO_ACK);
        }
        if(beep_no == 6){
	        ToneGenerator toneG =
	        new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	        keepBeep(toneG);
	        toneG.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
        }
	}
	
    /**
     * APKインストール要求
     * 
     * @param parent
     * @param fullPath
     */
    public static void installApk(Context parent, String fullPath){
        // Passes a file Uri for the path to the package installer.
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
  
        intent.setData(Uri.fromFile(new File(fullPath)));
        parent.startActivity(intent);
    }
    
    /**
     * A maxLength of -1 reads the whole file. Otherwise it reads at most maxLength bytes: a
     * 10-byte file with maxLength 4 gives a 4-byte array. Missing files and I/O errors give null.
     */
    public static byte[] readFileBytes(String filePath,int maxLength){
    	FileInputStream fis = null;
    	
    	try {
    		File f = new File(filePath);
    		
    		if(!f.exists()){
    			return null;
    		}
    		long flen = f.length();
    		byte[] bf;
    		
    		//maxLength が -1 以外ならその長さまで読み込みます
    		if(maxLength != -1 && maxLength < (int)flen){
    			flen = maxLength;
    			bf = new byte[maxLength];
    		} else{
    			bf = new byte[(int)flen];
    		}
    		fis = new FileInputStream(filePath);
    		// A single read is made. If it returns fewer bytes, the rest of the array stays zero.
    		fis.read(bf,0,(int)flen);
    		fis.close();
    		return bf;
    	} catch (FileNotFoundException ex1) {
    		ex1.printStackTrace();
    	} catch (IOException ex1) {
    		ex1.printStackTrace();
    	} catch (Throwable ex1) {
    	} finally{
    		if(fis != null){
    			try{
    				fis.close();
    			}
    			catch(IOException ex){
    				ex.printStackTrace();
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Whole-file read. It returns null when the file is missing or unreadable.
     */
    public static byte[] readAllBytes(String filePath){
    	return readFileBytes(filePath,-1);
    }
    
    //EXIF の "yyyy:MM:dd HH:mm:ss" 形式を解析します。解析できない場合は初期値のままです。
    public static CalendarDate parseExifDate(String text){
    	CalendarDate cd = new CalendarDate();
    	
    	cd.reset();
    	// Text shorter than 19 chars is not parsed, and the fields stay as reset.
    	if(text != null && text.length() >= 19){
    		// Turning the space into ':' makes "yyyy:MM:dd HH:mm:ss" split into exactly six parts.
    		// Extra colons give more parts, and the fields stay as reset. The millisecond is never
    		// set, and any non-numeric part resets every field.
    		String[] items = text.replace(" ", ":").split("\\:", -1);
    		
    		if(items.length == 6){
    			try{
    				cd.year = (short)Integer.parseInt(items[0],10);
    				cd.month = (short)Integer.parseInt(items[1],10);
    				cd.day = (short)Integer.parseInt(items[2],10);
    				cd.hour = (short)Integer.parseInt(items[3],10);
    				cd.minute = (short)Integer.parseInt(items[4],10);
    				cd.second = (short)Integer.parseInt(items[5],10);
    			} catch(Throwable ex1){
    				cd.reset();
    			}
    		}
    	}
    	return cd;
    }
    
    /**
     * Delegates to removeDateSeparators.
     */
    public static String removeDateMarkers(String text){
    	return removeDateSeparators(text);
    }

    //年月日の区切り文字を取り除きます。
    public static String removeDateSeparators(String text){
    	// The three escaped chars are first turned into '-', then every '-' is removed, so both
    	// kinds of separator disappear: "12-34-56" becomes "123456".
    	return text.replace("\u5e74", "-").replace("\u6708", "-").replace("\u65e5", "-").replace("-", "");
    }
    
    //===========静的コンパレータ====================
    static class FileComparator implements Comparator{
    	boolean ascending = false;
    	public FileComparator(boolean isAscending){
    		ascending = isAscending;
    	}
		public int compareFiles(File c1,File c2) {
			return 0;
		}
		@Override
		public int compare(Object o1, Object o2) {
			return compareFiles((File)o1,(File)o2);
		}
    }
    
    /**
     * Same pattern as FileComparator, for FileTimeTask elements.
     */
    static class TaskComparator implements Comparator{
    	boolean ascending = false;
    	public TaskComparator(boolean isAscending){
    		ascending = isAscending;
    	}
		public int compareTasks(FileTimeTask c1,FileTimeTask c2) {
			return 0;
		}
		@Override
		public int compare(Object o1, Object o2) {
			return compareTasks((FileTimeTask)o1,(FileTimeTask)o2);
		}
    }
    
    /**
     * path is the input and timestamp the output, in file-time ticks. run fills timestamp on a
     * worker thread, and loadFileTimes reads it only after join.
     */
    public static class FileTimeTask implements Runnable{
    	public String path = "";
    	public long timestamp = 0;	//撮影日時
    	public FileTimeTask(){ 
    	}

		@Override
		public void run() {
			timestamp = getPhotoTime(new File(path));
		}
    }
    
    /**
     * 撮影日時を複数のスレッドで取得し、その日時でソートします
     * @param files
     * @param ascending
     */
	public static void sortFilesByCachedTime(ArrayList<String> files,boolean ascending) {
		// 配列に変換
		FileTimeTask[] elements;
		ArrayList<FileTimeTask> fp2;
		int cc, i;

		// Reads each file's time once, on three worker threads, then sorts by the cached values.
		// Ties keep their input order.
		fp2 = loadFileTimes(files, 3);
		elements = fp2.toArray(new FileTimeTask[0]);

		// コンパレータを使った並べ替え
		Arrays.sort(elements, new TaskComparator(ascending) {
			@Override
			public int compareTasks(FileTimeTask o1Task, FileTimeTask o2Task) {
				long time1, time2;

				time1 = o1Task.timestamp;
				time2 = o2Task.timestamp;

				if (time1 == time2) {
					return 0;
				}
				if (ascending) {
					if (time1 > time2) {
						return 1;
					} else {
						return -1;
					}
				} else {
					if (time1 < time2) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		});

		// The caller's list is replaced in place by the sorted paths.
		files.clear();
		i = 0;
		cc = elements.length;
		files.ensureCapacity(cc);
		for (i = 0; i < cc; i++) {
			files.add(elements[i].path);
		}
	}
	
	//クリップボードに指定文字列をコピーします。
	public static void copyToClipboard(Context ctx,String textData){
		try{
			// Sets a plain-text clip labelled "text_data" as the primary clip. Any failure is
			// swallowed, and the clipboard keeps its previous content.
			ClipData.Item item = new ClipData.Item(textData);
			String[] mimetypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
			ClipData data = new ClipData(new ClipDescription("text_data", mimetypes), item);
			
			ClipboardManager clip = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setPrimaryClip(data);
		} catch(Throwable ex1){
		}
	}
}
