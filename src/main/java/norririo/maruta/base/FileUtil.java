/*
 * Static helpers for an Android app that read and write text in the SJIS and MS932 Japanese
 * encodings with CRLF line ends, copy, delete and rename files, split paths and delimited fields,
 * derive timestamps, and rescale view trees. Path work goes through splitPathParts, whose
 * four-slot result getPathPart and getDirAndName index into. Time work shares the unixToFileTime
 * and fileTimeToUnix pair, which the Exif reader, the file-time sort and fromFileTime build on.
 * The only shared mutable state is the lazily created ToneGenerator behind playBeep. The scaling
 * helpers change the views passed in, and the size scaling in scaleLayout takes effect only once
 * views have a measured size.
 */
package norririo.maruta.base;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import norririo.maruta.base.primitiv.EndianInt;

public class FileUtil {
	/**
	 * Selectors for getPathPart; each picks one slot, or a concatenation of slots, from the
	 * {prefix, dir, name, ext} array built by splitPathParts.
	 */
	public static final int PART_DIR = 0;
	public static final int PART_NAME = 1;
	public static final int PART_EXT = 2;
	public static final int PART_NAME_EXT = 3;
	public static final int PART_DIR_NAME = 4;
	public static final int PART_PREFIX = 5;

	//####################################################
	//マップをエントリのリストに変換
	//####################################################
	public static class StringEntry{
		public String key;
		public String value;
	}
	public static class ObjectEntry{
		public String key;
		public Object value;
	}
	/**
	 * Copies every map pair into a new entry list; the order follows HashMap key iteration, which
	 * is unspecified, and a null map gives null rather than an empty list.
	 */
	public static ArrayList<FileUtil.StringEntry> toStringEntries(HashMap<String, String> map)
	{
		ArrayList<StringEntry> result;
		StringEntry entry;
		String[] strings;
		String key, value;
		int i;

		if (map == null)
			return null;

		result = new ArrayList<StringEntry>();
		// Keys are snapshotted into an array first so the loop does not iterate the live key set
		// while calling map.get.
		strings = map.keySet().toArray(new String[]{});
		for (i=0; i<strings.length; ++i)
		{
			key = strings[i];
			value = map.get(key);

			entry = new StringEntry();
			entry.key = new String(key);
			// new String(value) dereferences the value, so a null value in the map throws
			// NullPointerException here.
			entry.value = new String(value);
			result.add(entry);
		}

		return result;
	}
	/**
	 * Raw-typed variant that keeps each value as the same object reference, while the key string
	 * is copied.
	 */
	public static ArrayList<ObjectEntry> toObjectEntries(HashMap map)
	{
		ArrayList<ObjectEntry> result;
		ObjectEntry entry;
		String[] strings;
		String key;
		Object value;
		int i;

		if (map == null)
			return null;

		result = new ArrayList<ObjectEntry>();
		// toArray into a String[] throws ArrayStoreException if any key is not a String, so
		// callers must only pass String-keyed maps.
		strings = (String[]) map.keySet().toArray(new String[]{});
		for (i=0; i<strings.length; ++i)
		{
			key = strings[i];
			value = map.get(key);

			entry = new ObjectEntry();
			entry.key = new String(key);
			entry.value = value;

			result.add(entry);
		}

		return result;
	}
	//####################################################
	//Exif読み取り
	//####################################################
	public static SimpleDateTime parseExifDate(String str){
		SimpleDateTime dt = new SimpleDateTime();
		dt.setEpoch();
		try{
			if (str == null || str.length() < 19)
			{
				return dt;
			}
		
			// Turning the single space into a colon lets one split yield all six numbers; a value
			// such as "YYYY:MM:DD HH:MM:SS" becomes six colon-separated items.
			str = str.replace(" ", ":");
			// The -1 limit keeps trailing empty items, so text with extra colons gives more than
			// six items and is rejected by the count check.
			String[] items = str.split("\\:", -1);
			if (items.length != 6){
				return dt;
			}
			
			dt.year= (short)Integer.parseInt(items[0],10);
			dt.month = (short)Integer.parseInt(items[1],10);
			dt.day = (short)Integer.parseInt(items[2],10);
			dt.hour = (short)Integer.parseInt(items[3],10);
			dt.minute = (short)Integer.parseInt(items[4],10);
			dt.second = (short)Integer.parseInt(items[5],10);
		}catch(Throwable t){
			dt.setEpoch();
		}
		
		return dt;
	}

	/**
	 * Returns a timestamp in the unixToFileTime tick format, taken from the Exif DateTime tag when
	 * it parses, otherwise from the file's last-modified time.
	 */
	public static long getExifTime(File pFile)
	{
		long time;
		String path;
		SimpleDateTime dt;
		
		try{
			path = pFile.getPath();
			ExifInterface exif = new ExifInterface(path);
			String datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			dt = parseExifDate(datetime);
		}catch(Throwable t){
			dt = new SimpleDateTime();
			dt.setEpoch();
		}
		// A year of 1970 is treated as "no usable Exif date", which covers a missing tag,
		// unreadable Exif data and a malformed stamp alike.
		if (dt.year == 1970)
		{
			time = FileUtil.unixToFileTime(pFile.lastModified());
		}
		else
		{
			time = SimpleDateTime.toFileTime(dt);
		}
		return time;
	}

	//####################################################
	//座標の平行移動
	//####################################################
	public static Point toAncestorPoint(View pTarget, View pAncestor, Point pPoint)
	{
		int x, y;
		
		x=0;
		y=0;
		View pParent;
		pParent = (View)pTarget.getParent();
		if (pParent == null)
		{
			return null;
		}

		try{
			while(true)
			{
				y += pParent.getTop();
				x += pParent.getLeft();
				if (pParent == pAncestor)
				{
					break;
				}
				pParent = (View)pParent.getParent();
				if (pParent == null)
				{
					return null;
				}
			}
		} catch(Throwable t){
			//失敗した場合はそこまでの合計値で計算する
		}
		
		Point result = new Point(x+pPoint.x, y+pPoint.y);
		return result;
	}
	//####################################################
	//ボタンを一時的に無効化する
	//####################################################
	public static Runnable reenableAfterDelay(Handler h, View pbutton)
	{
        if (h == null)
        {
        	// A Handler built with no arguments binds to the calling thread's Looper, so this
        	// fallback only works when called on a thread that has one, such as the UI thread.
        	h = new Handler();
        }

        pbutton.setEnabled(false);
        Runnable task = new PayloadRunnable(pbutton){
        	@Override
        	public void run()
        	{
                ((View) payload).setEnabled(true);
        	}
        };
        h.postDelayed(task, 1000L);
        
        return task;
	}
	//####################################################
	//sdcardの位置を取得
	//####################################################
	public static String getSdcardRoot()
	{
	    //SDカードのパスを取得
		String path;
	    File SDCardPath = new File(Environment.getExternalStorageDirectory().toString()+"/sdcard-disk0");
	    if( SDCardPath.exists() )
	    {
	         path = Environment.getExternalStorageDirectory().toString()+"/sdcard-disk0/";
	    }
	    else
	    {
	         path = Environment.getExternalStorageDirectory().toString()+"/";
	    }
	    
	    return path;
	}
	//####################################################
	//指定したセパレータのフィールドを抽出
	//####################################################
	public static String splitField(String str, char c, int no)
	{
		int t, s, i, n;
		String entry;
		
		t = str.length();
		s=0;
		n=0;
		do
		{
		i = str.indexOf(c, s);
		if (i == -1)
			i=t;
		if (n == no)
		{
			entry = str.substring(s, i);
			return entry;
		}
		n += 1;
		s = i+1;
		if (s>=t)
			break;
		}while(true);
		return "";
	}
	/**
	 * Same field extraction, but it also reports through result: 0 when the field was found or
	 * ends exactly at the string end, 1 when the index lies past the last field.
	 */
	public static String splitFieldChecked(String str, char c, int no, EndianInt result)
	{
		int t, s, i, n;
		String entry;
		
		result.setValue(0);
		t = str.length();
		s=0;
		n=0;
		do
		{
		i = str.indexOf(c, s);
		if (i == -1)
			i=t;
		if (n == no)
		{
			if (i == t)
			{
				entry = str.substring(s, i);
				return entry;
			}
			else
			{
				entry = str.substring(s, i);
				return entry;
			}
		}
		n += 1;
		s = i+1;
		if (s>=t)
			break;
		}while(true);
		// For "a," with no = 1 the loop exits with s == t and n == no, so result stays 0 for the
		// trailing empty field. For "a,b" with no = 5 it exits with s = 4 != t = 3, so result
		// becomes 1.
		if (s != t || n != no)
		{
			result.setValue(1);
		}
		return "";
	}
	//####################################################
	//パスの指定した構成要素を取得する
	//####################################################
	public static String getPathPart(String strpath, int no)
	{
		String[] entry;
		entry = splitPathParts(strpath);
		
		if (no == PART_PREFIX)
		{
			return entry[0];
		}
		else if (no == PART_EXT)
		{
			return entry[3];
		}
		else if (no == PART_DIR)
		{
			return entry[1];
		}
		else if (no == PART_NAME)
		{
			return entry[2];
		}
		else if (no == PART_NAME_EXT)
		{
			return entry[2]+entry[3];
		}
		else if (no == PART_DIR_NAME)
		{
			return entry[0]+entry[1]+entry[2];
		}
		else
		{
			return null;
		}
	}
	//####################################################
	//SJISのバイト配列を文字列に変換
	//####################################################
	public static String decodeSjis(byte[] sjBytes){
		  String str = null;
		  try {
		    str = new String(sjBytes, "SJIS");
		  } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		  }
		  return str;
	}
	//####################################################
	//現在時刻を文字列で
	//####################################################
	public static String formatNow() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		String timeStr = String.format("%04d%02d%02d-%02d%02d%02d",
		                year, month, day, hour, minute, second);
		
		return timeStr;
	}
	//####################################################
	//System FileTime -> 日時
	//####################################################
	public static SimpleDateTime fromFileTime(long filetime)
	{
		SimpleDateTime dt = new SimpleDateTime();
		Calendar cal = Calendar.getInstance();
		long r;
		
		r = fileTimeToUnix(filetime);
		cal.setTimeInMillis(r);
		
		dt.year = (short)cal.get(Calendar.YEAR);
		dt.month = (short)(cal.get(Calendar.MONTH) + 1);
		dt.day = (short)cal.get(Calendar.DAY_OF_MONTH);
		dt.hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		dt.minute = (short)cal.get(Calendar.MINUTE);
		dt.second = (short)cal.get(Calendar.SECOND);
		dt.millisecond = (short)cal.get(Calendar.MILLISECOND);
		
		return dt;
	}
	//####################################################
	//beep鳴らす
	//####################################################
	private static ToneGenerator sToneGenerator;
	/**
	 * Plays one of three short tones for no = 0, 1 or 2; any other value plays nothing, although
	 * the generator is still created.
	 */
	public static void playBeep(int no)
	{
		ToneGenerator toneGenerator;
		if (sToneGenerator == null)
			sToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		toneGenerator = sToneGenerator;
		if (no == 0)
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		if (no == 1)
			toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
		if (no == 2)
			toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
	}
	//####################################################
	//ファイル削除
	//####################################################
	public static boolean deleteFile(String path)
	{
		boolean ret=false;
	    File target_file = new File(path);
	    try{
		    if (target_file.exists()) 
		    	ret = target_file.delete();
	    }catch(Throwable t){};
	    
	    return ret;
	}
	//####################################################
	//ファイル名変更（移動）
	//####################################################
	public static boolean renameFile(String src, String dst)
	{
		boolean ret=false;
	    File fileOriginal;
	    File fileChanged;
	    fileOriginal = new File(src);
	    fileChanged = new File(dst);

	    try {
	         ret = fileOriginal.renameTo(fileChanged);
	    } catch(Throwable t){};
	    
	    return ret;
	}
	//####################################################
	//テキストファイルに書き込む（上書き）
	//####################################################
	public static boolean writeTextFile(String fn, String str)
	{
		boolean ret = false;

		FileOutputStream fos=null;
		try{
			fos = new FileOutputStream(fn);
			if (str.length()-2 < 0)
			{
				str = str + "\r\n";
			}
			else if (str.substring(str.length()-2).compareTo("\r\n") != 0)
			{
				str = str + "\r\n";
			}
			fos.write(encodeMs932(str));
			ret = true;
			fos.close();
			fos = null;
		}catch(FileNotFoundException e){ e.printStackTrace();
		}catch(IOException e) { e.printStackTrace(); }
		finally{
			if (fos != null)
			{
				try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return ret;
	}
	//####################################################
	//テキストファイルに追記
	//####################################################
	public static boolean appendTextLine(String fn, String str)
	{
		boolean ret = true;

		FileOutputStream fos=null;
		try{
			fos = new FileOutputStream(fn, true);
		}catch(FileNotFoundException e){ e.printStackTrace(); ret=false;
	    }		catch(IOException e) { e.printStackTrace(); ret=false; }
		
		if (fos != null)
		{
			try{
				if (str.length()-2 < 0)
				{
					str = str + "\r\n";
				}
				else if (str.substring(str.length()-2).compareTo("\r\n") != 0)
				{
					str = str + "\r\n";
				}
				fos.write(encodeMs932(str));
			} catch (FileNotFoundException e) { e.printStackTrace(); ret=false; }
			  catch (IOException e) { e.printStackTrace(); ret=false; }
			finally{
				try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return ret;
	}
	//####################################################
	//ファイルからバイト配列としてテキストを読み取る
	//####################################################
	public static boolean readTextFile(String fn, StringBuilder dst)
	{
		boolean ret=false;
		FileInputStream fis = null;
		try{
			// Clearing first means dst is empty on every failure path, which appendTextFiles
			// relies on when it reuses one builder.
			dst.setLength(0);
			File file = new File(fn);
		    long fileLength = file.length();
		    byte fileBinary[] = new byte[(int)fileLength];
		    fis = new FileInputStream(fn);
		    int readLength;
		    
		    readLength = fis.read(fileBinary);
		    fis.close();
		    fis = null;
		    if (readLength == (int)fileLength) 
		    {
		    	String str = new String(fileBinary,"SJIS");
	            dst.append(str);
	            ret=true;
		    }
		}catch(FileNotFoundException e){ 
			e.printStackTrace(); ret=false;
		}catch(IOException e) { 
			e.printStackTrace(); ret=false;
		}
		finally{
			if (fis != null)
			{
				try { fis.close(); } catch (IOException e) { e.printStackTrace(); ret=false; }
			}
		}
		
		return ret;
	}
	//####################################################
	//複数のテキストファイルを読み取り、指定ファイルに追記する
	//####################################################
	public static boolean appendTextFiles(List<String> srcList, String dst)
	{
		int i, c;
		StringBuilder text = new StringBuilder(16000);

		c = srcList.size();
		for(i=0; i<c; ++i)
		{
			readTextFile(srcList.get(i), text);
			appendTextLine(dst, text.toString());
		}
		return true;
	}
	//####################################################
	//ファイルからバイト配列として行単位に読み取る
	//####################################################
	public static boolean readLines(String fn, ArrayList<String> dst)
	{
		boolean ret=false;

		FileInputStream fis = null;
		try{
			File file = new File(fn);
		    long fileLength = file.length();
		    byte fileBinary[] = new byte[(int)fileLength];
            int readLength;
            
		    fis = new FileInputStream(fn);

            readLength = fis.read(fileBinary);
            fis.close();
            fis = null;
            if (readLength == (int)fileLength) 
            {
            	String strBuf = new String(fileBinary,"SJIS");
                int s, e;
                String subStr;
                s = 0; 
                while(true)
                {
                	e = strBuf.indexOf("\r\n", s);
                	if (e == -1)
                	{
                		break;
                	}
                	subStr = strBuf.substring(s, e);
                	dst.add(subStr);
                	s = e+2;
               }
               // This final add is what produces the trailing empty entry when the file ends with
               // CRLF.
               subStr = strBuf.substring(s);
               dst.add(subStr);
               ret=true;
            }
		}catch(FileNotFoundException e){
			e.printStackTrace();ret=false;
		}catch(IOException e) {
			e.printStackTrace();ret=false;
		}
		finally{
			if (fis != null)
			{
				try { fis.close(); } catch (IOException e) { e.printStackTrace();ret=false;
			}
		}
	}

		return ret;
	}
	//####################################################
	//テキストを行に分割し、マーカー行があればそこまでを取り除く
	//####################################################
	public static boolean splitLinesAfterMarker(String text, ArrayList<String> lines, String marker)
	{
		int s, e, crlf, cr, lf, len;
		int i, c, found;
		String str;

		s = 0;
		while(true)
		{
			// A later CRLF is used even if a lone CR or LF comes before it, so "a\nb\r\nc" gives
			// "a\nb" and then "c".
			crlf = text.indexOf("\r\n", s);
			if (crlf == -1)
			{
				cr = text.indexOf("\r", s);
				lf = text.indexOf("\n", s);
				if (cr != -1 && (lf == -1 || cr < lf))
					e = cr;
				else
					e = lf;
				len = 1;
			}
			else
			{
				e = crlf;
				cr = -1;
				lf = -1;
				len = 2;
			}
			// No further terminator of any kind means the rest of the text is the last line; only
			// this last line is trimmed and dropped when blank.
			if (crlf == -1 && cr == -1 && lf == -1)
			{
				//最終行
				if (text.length() > s)
				{
					str = text.substring(s).trim();
					if (str.compareTo("") != 0)
						lines.add(str);
				}
				if (marker != null)
				{
					found = -1;
					c = lines.size();
					// The marker search runs over the whole list, including entries the caller
					// added before, and needs an exact match with an untrimmed line.
					for(i=0; i<c; ++i)
					{
						if (lines.get(i).compareTo(marker) == 0)
						{
							found = i;
							break;
						}
					}
					if (found != -1 && lines.size() > found)
					{
						// Removes index 0 found + 1 times, so the marker line itself is removed
						// too; with no match the list is left as is.
						for(i=0; i<=found; ++i)
							lines.remove(0);
					}
				}
				return true;
			}
			// A middle line is kept only if text continues past its terminator, so "\r\n" alone
			// adds nothing while "\r\nx" adds "" and then "x".
			if (text.length() > s + len)
				lines.add(text.substring(s, e));
			s = e + len;
		}
	}
	//############################################################
	//Java:String -> Ms932の文字配列に変換
	//############################################################
	public static byte[] encodeMs932(String msg){
	  byte[] bytes = null;

	  try {
	    bytes = msg.getBytes("MS932");
	  } catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	  }

	  return bytes;
	}
	//####################################################
	//ファイルリストのソート
	//####################################################
	static class FileTimeComparator implements Comparator{
		boolean descending=false;
		public FileTimeComparator(boolean descending)
		{
		    this.descending = descending;
		}

		public int compareFiles(File lhs, File rhs) {
		    long lhsDate = getExifTime(lhs);
		    long rhsDate = getExifTime(rhs);
			
        	// With descending false, a larger time returns -1 and is placed first, so the list
        	// comes out newest first; descending true gives oldest first.
        	if ( lhsDate == rhsDate )
            	return 0;
            if ( lhsDate > rhsDate )
                return descending ? 1 : -1;
            
            return descending ? -1 : 1;
            
		}
		@Override
		public int compare(Object lhs, Object rhs)
		{
			return compareFiles((File) lhs, (File) rhs);
		}
	}
	/**
	 * Replaces the contents of list with the same paths reordered by their Exif-or-modified time,
	 * following FileTimeComparator's direction rule.
	 */
	public static void sortFilesByTime(ArrayList<String> list, boolean descending)
	{
		int i, c;
		File[] flist;
		
		flist = new File[list.size()];
		c = list.size();
		for(i=0; i<c; ++i)
		{
			flist[i] = new File(list.get(i));
		}
		Arrays.sort(flist, new FileTimeComparator(descending));
		list.clear();
		c = flist.length;
		list.ensureCapacity(c);
		for(i=0; i<c; ++i)
		{
			list.add(flist[i].getPath());
		}
	}
	//####################################################
	//フォントサイズを変更
	//####################################################
	public static void scaleTextSize(View target, float f)
	{
	    try{
	        if (Class.forName("android.view.ViewGroup").isInstance(target)){ 
	            ViewGroup vg = (ViewGroup) target;
	            for (int i = 0; i < vg.getChildCount(); i++)  
	                scaleTextSize( vg.getChildAt(i), f);
	        }
	    }catch(ClassNotFoundException e) { }
	    try{
	        if (Class.forName("android.widget.TextView").isInstance(target)){ 
	            TextView tv = (TextView) target;
	            //デバッグ用
	            tv.getText().toString();
	            float size = tv.getTextSize();
	            if (size>0)
	            tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (size*f));
	        }
	    }catch(ClassNotFoundException e) { e.printStackTrace(); }
	}
	//####################################################
	//フォントサイズを変更（GridView、ListView、CheckedTextViewは除く）
	//####################################################
	public static void scaleTextSizeSkipLists(View target, float f)
	{
	    try{
	        if (Class.forName("android.view.ViewGroup").isInstance(target)){ 
	            ViewGroup vg = (ViewGroup) target;
	            for (int i = 0; i < vg.getChildCount(); i++)  
	                scaleTextSizeSkipLists( vg.getChildAt(i), f);
	        }
	        if (Class.forName("android.widget.GridView").isInstance(target))
	            return;
	        if (Class.forName("android.widget.ListView").isInstance(target))
	            return;
	        if (Class.forName("android.widget.CheckedTextView").isInstance(target))
	            return;
	    }catch(ClassNotFoundException e) { }
	    try{
	        if (Class.forName("android.widget.RadioButton").isInstance(target)){ 
	            //デバッグ用
	            ((TextView) target).getText().toString();
	        }
	        if (Class.forName("android.widget.TextView").isInstance(target)){ 
	            TextView tv = (TextView) target;
	            float size = tv.getTextSize();
	            if (size>0)
	            tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (size*f));
	        }
	    }catch(ClassNotFoundException e) { e.printStackTrace(); }
	}
	//####################################################
	//char[]消去
	//####################################################
	public static void clearChars(char[] password){
		int i, c;
		c = password.length;
		for(i=0; i<c; ++i)
		{
			password[i] = 0;
		}
	}
	//####################################################
	//16進数の文字か判定
	//####################################################
	public static boolean isHexChar(char c)
	{
		if (c >= '0' && c <= '9')
			return true;
		if (c >= 'A' && c <= 'F')
			return true;
		return (c >= 'a' && c <= 'f');
	}
	/**
	 * True only when every character is a hex digit; an empty string returns true.
	 */
	public static boolean isHexString(String str)
	{
		char[] chars = new char[str.length()];
		str.getChars(0, str.length(), chars, 0);
		for (char c : chars)
		{
			if (!isHexChar(c))
				return false;
		}
		return true;
	}
	//####################################################
	//ByteのListをファイルに書き出す
	//####################################################
	public static boolean writeByteList(String path, ArrayList<Byte> binary)
	{
		boolean result;
	    byte out_binary[] = new byte[binary.size()];
	    Iterator<Byte> iIt;
	    int x;
	    x = 0;
	    iIt = binary.iterator();
	    while(iIt.hasNext())
	    {
	        out_binary[x] = iIt.next().byteValue();
	        ++x;
	    }

	    result=writeBytesTo(path, out_binary, out_binary.length, false);
	    
	    return result;
		
	}
	//############################################################
	//文字列配列を行単位で書き出す
	//############################################################
	public static boolean writeLinesArray(String target, String[] listFrom)
	{
	    FileOutputStream repos_fos;
	    boolean out;
		int index;

	    out = true;
		repos_fos = null;
		try{
			repos_fos = new FileOutputStream(target);
			for(index=0; index<listFrom.length; ++index)
			{
				if (listFrom[index].length() >= 2 && listFrom[index].substring(listFrom[index].length()-2).compareTo("\r\n") == 0)
				{
					repos_fos.write(FileUtil.encodeMs932(listFrom[index]));
				}
				else
				{
					repos_fos.write(FileUtil.encodeMs932(listFrom[index] + "\r\n"));
				}
			}
		}catch(FileNotFoundException e){ e.printStackTrace();out = false;
		}catch(IOException e) { e.printStackTrace();out = false;
		}finally{
			try { if (repos_fos != null) repos_fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		return out;
	}
	//############################################################
	//ファイルコピー
	//############################################################
	public static boolean copyFile(String sourcePath, String destPath)
	{
		boolean   ret = false;
		InputStream pInFile = null;
		OutputStream pOutFile = null;

		File fromFile,toFile;
		fromFile = new File(sourcePath);
	    toFile = new File(destPath);
	    if(toFile.exists()) {
	        toFile.delete();
	    }

		try{
	        pInFile = new FileInputStream(fromFile);
	        pOutFile = new FileOutputStream(toFile);
	        byte[] buf = new byte[4096];
	        int len = 0;
	        while(-1 != (len = pInFile.read(buf))){
	            pOutFile.write(buf, 0, len);
	        }
	        pInFile.close();
	        pOutFile.close();
			ret = true;
		}catch(Throwable t){
		}finally{
			try { if (pInFile != null) pInFile.close(); } catch (IOException e) { }
			try { if (pOutFile != null) pOutFile.close(); } catch (IOException e) { }
		}
	    
	    if (!ret)
	    {
	        if(toFile.exists()) {
	            toFile.delete();
	        }
	    }

	    return ret;
	}
	//############################################################
	//ReadLineと互換性のあるWriteLine
	//############################################################
	public static boolean writeLines(String fn, ArrayList<String> list)
	{
		int c, i;
		String str;
		boolean ret=true;
		FileOutputStream fos=null;
		
		try{
			fos = new FileOutputStream(fn);
			c = list.size();
			for(i=0; i<c; ++i)
			{
				if ( list.get(i).length()-2 < 0)
				{
					str = list.get(i) + "\r\n";
				}
				else if (list.get(i).substring(list.get(i).length()-2).compareTo("\r\n") == 0)
				{
					str = list.get(i);
				}
				else
				{
					str = list.get(i) + "\r\n";
				}
				fos.write(encodeMs932(str));
			}
		}catch(FileNotFoundException e){ e.printStackTrace(); ret=false;
		}catch(IOException e) { e.printStackTrace(); ret=false; }
		finally{
			try { if (fos != null) fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		return ret;
	}
	//############################################################
	//指定したフォルダを作る
	//############################################################
	public static boolean createDirectory(String path, Context pContext)
	{
		String compare;
		boolean isMadeNew;
		boolean result=false;
		
		try{
			File file = new File(path);
			do{
			
				// チェック
				if (file.exists() && file.isDirectory()) {
					result=true;
					break;
				}
				
				//フォルダ作成
				if (!file.exists()) {
					isMadeNew = file.mkdir();
					// A newly created folder also gets a makeday.txt holding a yyyyMMdd_HHmmss
					// stamp, which is then passed to the media scanner; this happens only when a
					// Context is given.
					if (isMadeNew && pContext != null){
						compare = path.substring(path.length()-1);
						if (compare.compareTo("/") != 0){
							path += "/";
						}

						//ファイル作成
						ArrayList<String> makeDays = new ArrayList<String>();
						long newTime = System.currentTimeMillis();
						Date now = new Date(newTime);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");  
						String nowStr = sdf.format(now);
						makeDays.add(nowStr);
						
						if (writeLines(path + "makeday.txt", makeDays)){
							scanMediaFile(pContext, path + "makeday.txt");
						}
					}
					result = isMadeNew;
				}
			}while(false);
		}catch (Exception e) {
		}
		return result;
	}
	//############################################################
	//ファイルパス構成要素の取得
	//############################################################
	public static String[] splitPathParts(String filepath){
		String[] result;
		int j;

		String prefix="";
		String dir="";
		String filename="";
		String ext="";

		do{
			// "ドライブ  e.g C:
			j = filepath.indexOf(':');
			if (j != -1){
				prefix = filepath.substring(0, j+1);
				filepath = filepath.substring(j+1);
			}

			// ディレクトリ
			j = Math.max(filepath.lastIndexOf('\\'), filepath.lastIndexOf('/'));
			if (j != -1){
				dir = filepath.substring(0, j+1);
				filepath = filepath.substring(j+1);
			}

			// 拡張子
			j = filepath.lastIndexOf('.');
			if (j != -1){
				ext = filepath.substring(j, filepath.length());
				filepath = filepath.substring(0, j);
			}

			// ファイル名
			filename = filepath;
		}while(false);

		result = new String[]{ prefix, dir, filename, ext };
		return result;
	}
	//############################################################
	//各種単位系の変換
	//############################################################
    public static long unixToFileTime(long unix)
    {
    	//1601年1月1日基準の100ns単位に変換（基準は9時間ずらしてある）
        unix = (unix * 10000) + 116445060000000000L;
        return unix;
    }

	/**
	 * Inverse of unixToFileTime; the division truncates, so ticks below a millisecond are lost,
	 * while a millisecond value survives the round trip unchanged.
	 */
	public static long fileTimeToUnix(long fileTime)
    {
        long unixEpochTime = (fileTime - 116445060000000000L) / 10000;
        return unixEpochTime;
    }
    /**
     * The result depends only on the current system time passed through unixToFileTime; the
     * Calendar values computed before it do not feed into ret.
     */
    public static long currentFileTime()
    {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        TimeZone tz1 = TimeZone.getTimeZone("Japan");
        calendar.setTimeZone(tz1);
        long tt1 = calendar.getTimeInMillis();
        TimeZone tz2 = TimeZone.getTimeZone("UTC");
        calendar.setTimeZone(tz2);
        long tt2 = calendar.getTimeInMillis();
        long ret = unixToFileTime(date.getTime());
    	return ret;
    }
	//############################################################
	//ファイル書き込み
	//############################################################
	public static boolean writeBytesTo(String path, byte[] writedata, int writelen, boolean append)
	{
		boolean result = false;

		FileOutputStream fos=null;
		try{
			fos = new FileOutputStream(path, append);
			
			fos.write(writedata, 0, writelen);
			
			result = true;
		}catch(FileNotFoundException e){ e.printStackTrace(); result=false;
	    }		catch(IOException e) { e.printStackTrace(); result=false; }
		catch(Throwable t){ }
		finally{
			try { if (fos!=null)fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return result;
	}
	//############################################################
	//ファイルに追記
	//############################################################
	public static boolean appendBytes(String path, byte[] writedata, int writelen)
	{
		boolean result = true;

		FileOutputStream fos=null;
		try{
			fos = new FileOutputStream(path, true);
			byte[] crlf = new byte[]{ 0x23 };
			fos.write(writedata, 0, writelen);
			fos.write(crlf);
		}catch(FileNotFoundException e){ e.printStackTrace(); result=false;
	    }		catch(IOException e) { e.printStackTrace(); result=false; }
		finally{
			try { if (fos!=null)fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return result;
	}
	//############################################################
	//ファイル書き込み
	//############################################################
	public static boolean writeBytes(String path, byte[] writedata)
	{
		return writeBytesTo(path, writedata, writedata.length, false);
	}
	//############################################################
	//レイアウトを倍率に合わせて拡大縮小する
	//############################################################
	public static void scaleLayout(View view, float f)
	{
		boolean flag=false;
		boolean isRadio;

	    try{
	        if (Class.forName("android.widget.TextView").isInstance(view)) { 
	            //デバッグ用
	            ((TextView) view).getText().toString().compareTo("空中線部");
	        }
	    }catch(ClassNotFoundException e) { }

	    // The measured size is read before children are rescaled, and the new size is the measured
	    // size times f rather than the layout value; a measured width of 120 with f = 1.5 gives
	    // 180.
	    float w = view.getWidth();  
	    float h = view.getHeight();  

	    LayoutParams params = view.getLayoutParams();  
	    int width = 0, height = 0;  
	    if (params != null) { 
	    	width = params.width;
	    	height = params.height;
	    } 

	    try{
	    	isRadio = false;
	        if (Class.forName("android.view.ViewGroup").isInstance(view)) { 
	            ViewGroup vg = (ViewGroup) view;
	            for (int i = 0; i < vg.getChildCount(); i++)  
	                scaleLayout(vg.getChildAt(i) ,f);   
	        }
	    }catch(ClassNotFoundException e) { e.printStackTrace(); return; }

	    // Views without layout params are skipped only after their children have been handled.
	    if (params == null)
	    	return;

	    // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative,
	    // stay unchanged, as does any view not yet measured (size 0).
	    if (params.width > 0 && w != 0)
	    	params.width = (int) (w*f);
	    if (params.height > 0 && h != 0)
	    	params.height = (int) (h*f);
	    view.setLayoutParams(params);

	    do{
		    try{
		        //android:layout_margin
		        if (Class.forName("android.view.ViewGroup$MarginLayoutParams").isInstance(params)){ 
		            MarginLayoutParams params2 = (MarginLayoutParams) view.getLayoutParams(); 
		            if (params2 != null)
		            {
			            params2.leftMargin = (int) (params2.leftMargin*f);
			            params2.topMargin = (int) (params2.topMargin*f);
			            params2.rightMargin = (int) (params2.rightMargin*f);
			            params2.bottomMargin = (int) (params2.bottomMargin*f); 
			            view.setLayoutParams(params2);
		            }
		        }

		        //AbsoluteLayout
		        if (Class.forName("android.widget.AbsoluteLayout$LayoutParams").isInstance(params)){ 
		            AbsoluteLayout.LayoutParams params3 = (AbsoluteLayout.LayoutParams) view.getLayoutParams();        
		            params3.x =(int) (params3.x*f);
		            params3.y =(int) (params3.y*f);
		            view.setLayoutParams(params3);
		        }

		        if (Class.forName("android.widget.RadioButton").isInstance(view))
		        	isRadio = true;
		    }catch(Throwable e) { flag = true; break; }

		    //RadioButtonとCheckBoxはパディングを変えない
		    try{
		        // flag ends false for a RadioButton or a CheckBox, leaving their padding alone;
		        // any other view gets scaled padding.
		        if (!Class.forName("android.widget.CheckBox").isInstance(view))
		        	flag = !isRadio;
		    }catch(Throwable e) { flag = !isRadio; }
	    }while(false);

		if (flag)
		{
		    float paddingLeft = view.getPaddingLeft();  
		    float paddingTop = view.getPaddingTop();  
		    float paddingRight = view.getPaddingRight();  
		    float paddingBottom = view.getPaddingBottom();  
		    view.setPadding((int) (paddingLeft * f), (int) (paddingTop * f),  
		            (int) (paddingRight * f), (int) (paddingBottom * f));
		}
	}
	//############################################################
	//レイアウトを倍率に合わせて拡大縮小する（ボタン向け）
	//############################################################
	public static void scaleButtonLayout(View view, float f)
	{
		boolean flag=false;
		boolean keepRadioPadding=false;

	    try{
	        if (Class.forName("android.widget.Button").isInstance(view)) { 
	            TextView tv = (TextView) view; 
	            //デバッグ用
	            String text = tv.getText().toString();
	            text.compareTo("OK2");
	            text.compareTo("材長");
	        }
	    }catch(ClassNotFoundException e) { }

	    try{
	        if (Class.forName("android.view.ViewGroup").isInstance(view)) { 
	            ViewGroup vg = (ViewGroup) view;
	            for (int i = 0; i < vg.getChildCount(); i++)  
	                scaleButtonLayout(vg.getChildAt(i) ,f);   
	        }

	        if (Class.forName("android.widget.GridView").isInstance(view))
	            return;
	        if (Class.forName("android.widget.CheckedTextView").isInstance(view))
	            return;
	    }catch(ClassNotFoundException e) { e.printStackTrace(); return; }

	    float w = view.getWidth();  
	    float h = view.getHeight();  

	    // Unlike scaleLayout, the null check here comes after recursion and the skip checks, so
	    // skipped views never reach it.
	    LayoutParams params = view.getLayoutParams();  
	    if (params == null)
	    	return;

	    //android:layout_width
	    //android:layout_height
	    if (params.width > 0) {  
	        if (w==0)
	        	w = params.width;
	        params.width = (int) (w*f);
	    }  
	    if (params.height > 0) {  
	        if (h==0)
	        	h=params.height;
	        params.height = (int) (h*f);  
	    }  
	    view.setLayoutParams(params);  

	    do{
	    	boolean isRadio = false;
		    try{
		        if (Class.forName("android.widget.AbsListView$LayoutParams").isInstance(params)){ 
		        	AbsListView.LayoutParams param2 = (AbsListView.LayoutParams) view.getLayoutParams();
		        }

		        //android:layout_margin
		        if (Class.forName("android.view.ViewGroup$MarginLayoutParams").isInstance(params)){ 
		            MarginLayoutParams params2 = (MarginLayoutParams) view.getLayoutParams(); 
		            if (params2 != null)
		            {
			            params2.leftMargin = (int) (params2.leftMargin*f);
			            params2.topMargin = (int) (params2.topMargin*f);
			            params2.rightMargin = (int) (params2.rightMargin*f);
			            params2.bottomMargin = (int) (params2.bottomMargin*f); 
			            view.setLayoutParams(params2);
		            }
		        }

		        //AbsoluteLayout
		        if (Class.forName("android.widget.AbsoluteLayout$LayoutParams").isInstance(params)){ 
		            AbsoluteLayout.LayoutParams params3 = (AbsoluteLayout.LayoutParams) view.getLayoutParams();        
		            params3.x =(int) (params3.x*f);
		            params3.y =(int) (params3.y*f);
		            view.setLayoutParams(params3);
		        }

		        isRadio = Class.forName("android.widget.RadioButton").isInstance(view);
		        if (isRadio){
		            RadioButton rButton = (RadioButton) view; 
		            //デバッグ用
		            rButton.getText().toString();
		        }
		    }catch(Throwable e) { flag = true; break; }

		    //StateListDrawable以外の背景のRadioButtonはパディングを変えない
		    if (isRadio){
			    try{
			        Drawable img = view.getBackground();
			        if (img == null || img.toString().indexOf("android.graphics.drawable.StateListDrawable") != 0)
			        	keepRadioPadding = true;
			    }catch(Throwable e) { break; }
		    }

		    //CheckBoxはパディングを変えない
		    try{
		        // CheckBox padding is never scaled; for other views the radio decision above sets
		        // flag.
		        if (!Class.forName("android.widget.CheckBox").isInstance(view))
		        	flag = !keepRadioPadding;
		    }catch(Throwable e) { flag = !keepRadioPadding; }
	    }while(false);
	
	if (flag)
	{
	    float paddingLeft = view.getPaddingLeft();  
	    float paddingTop = view.getPaddingTop();  
	    float paddingRight = view.getPaddingRight();  
	    float paddingBottom = view.getPaddingBottom();  
	    view.setPadding((int) (paddingLeft * f), (int) (paddingTop * f),  
	            (int) (paddingRight * f), (int) (paddingBottom * f));
	}  
	}  
	//############################################################
	//メディアスキャンの要求
	//############################################################
	public static void scanMediaFile(Context pContext, String path)
	{
		try{
	        /*
	        MTPデータベースの更新リクエストをMediaScannerに送信する
	        */
	        MediaScannerConnection.scanFile(
	                //アプリケーションのコンテキスト
	                pContext,
	                //ファイルパスの配列
	                new String[]{path},
	                //ファイルのMIMETYPEの配列（nullだとpathから自動的に決まる）
	                new String[]{"application/octet-stream"},
	                //スキャン結果を受け取るリスナー（任意)
	                null
	        );
		}catch(Throwable e){
			Toast.makeText(pContext, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	//############################################################
	//末尾のスラッシュを除去する
	//############################################################
	public static String stripTrailingSlash(String str)
	{
		String ret=null;
		try{
			ret = str;
			if (ret.endsWith("/"))
				ret = ret.substring(0, ret.length()-1);
		}catch(Throwable t){
			ret = "";
		}
		return ret;
	}
	//############################################################
	//親フォルダ名とファイル名を結合する
	//############################################################
	public static String getDirAndName(String foldername)
	{
        String currentFolder = stripTrailingSlash(foldername);
        String csDir = getPathPart(currentFolder, PART_DIR);
        String csName = getPathPart(currentFolder, PART_NAME_EXT);
        currentFolder = stripTrailingSlash(csDir);
        csDir = getPathPart(currentFolder, PART_NAME_EXT);
        currentFolder = csDir+"/"+csName;
	    return currentFolder;
	}
	//############################################################
	//浮動小数点の取得
	//############################################################
	public static double parseDoubleField(String str, char c, int no, EndianInt result)
	{
		int t, s, i, n;
		String entry;
		StringBuffer buf;
		
		result.setValue(0);
		t = str.length();
		s=0;
		n=0;
		do
		{
			i = str.indexOf(c, s);
			if (i == -1)
				i=t;
			if (n == no)
			{
				buf = new StringBuffer(str);
				entry = buf.substring(s, i);
				return Double.parseDouble(entry.toString());
			}
			n += 1;
			s = i+1;
			if (s>=t)
				break;
		}while(true);
		// A trailing separator ends the loop before the empty last field is reached, so "1.5,"
		// with no = 1 reports 1 and returns 0.
		result.setValue(1);
		return 0;
	}
	//############################################################
	//整数の取得
	//############################################################
	public static int parseIntField(String str, char c, int no)
	{
		int t, s, i, n;
		String entry;
		StringBuffer buf;
		
		t = str.length();
		s=0;
		n=0;
		do
		{
			i = str.indexOf(c, s);
			if (i == -1)
				i=t;
			if (n == no)
			{
				buf = new StringBuffer(str);
				entry = buf.substring(s, i);
				return Integer.parseInt(entry.toString());
			}
			n += 1;
			s = i+1;
			if (s>=t)
				break;
		}while(true);
		return 0;
	}

}
