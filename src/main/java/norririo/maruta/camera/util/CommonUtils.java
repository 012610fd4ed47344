/*
 * Collects static helpers used across the camera app: packing and unpacking RGB colours, walking
 * view trees to measure offsets and rescale layouts, splitting delimited fields and file paths,
 * converting between epoch milliseconds and a 100-nanosecond file-time scale, MS932 (Shift_JIS)
 * encoding with hex checksums, and whole-file text and byte I/O. The only shared state is the
 * static tone generators, the static MediaPlayer and the hex character buffer. Time helpers chain
 * through millisToFileTime and fileTimeToMillis, so the values named millis in toMillis,
 * getExifDateMillis and parseDateToMillis are on the file-time scale. Text is written as MS932
 * with CRLF line ends, except where a method encodes UTF-8.
 */
package norririo.maruta.camera.util;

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
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import norririo.maruta.camera.model.EndianInt;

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
import zallavan.kensyuu.geodesy.OrderComparator;

public class CommonUtils {
	
	// path parts returned by getPathPart
	public final static int FULLPATH = 0;
	public final static int FILEPART = 1;
	public final static int EXTENSION = 2;
	/**
	 * IMAGE and TEXT combine parts rather than naming one: IMAGE joins name and extension, and
	 * TEXT joins volume, directory and name, so TEXT is the path with its extension removed.
	 */
	public final static int IMAGE = 3;
	public final static int TEXT = 4;
	public final static int VOLUME = 5;
	
	public static Object syncRoot = new Object();
	
	/**
	 * Places red, green and blue in bits 16, 8 and 0 and forces alpha to 0xFF; for example (0x12,
	 * 0x34, 0x56) gives 0xFF123456. Components are added, not masked, so a value above 255 carries
	 * into the neighbouring channel.
	 */
	public static int packColorArgb(int red, int green, int blue)
	{
	    return ((red << 16) + (green << 8) + blue) | (0xff << 24);
	}
	
	/**
	 * Reversed channel order with no alpha byte: red goes in the low byte and blue in bits 16 to
	 * 23, so (0x12, 0x34, 0x56) gives 0x563412.
	 */
	public static int packColorBgr(int red, int green, int blue)
	{
		return (blue << 16) + (green << 8) + red;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing CommonUtils; the static unpack
	 * methods create a throwaway instance for that.
	 */
	public class RgbColor {
		int red;
		int green;
		int blue;
	}

	/**
	 * Drops alpha, then splits by division rather than shifts: for 0xFF123456 the mask leaves
	 * 0x123456, red = 0x12, green = (0x123456 - 0x120000) / 0x100 = 0x34, and blue = 0x123456 -
	 * 0x123400 = 0x56.
	 */
	public static RgbColor unpackColorArgb(int color)
	{
		color = color & 0xFFFFFF;
		
		int red = color / 0x10000;
		
		int green = (color - 0x10000 * red) / 0x100;
		
		CommonUtils cu = new CommonUtils();
		
		RgbColor c = cu.new RgbColor();
		c.red = red; c.green = green; c.blue = color - (0x10000 * red + 0x100 * green);
		
		return c;
	}
	
	/**
	 * Inverse of packColorBgr: red comes from the low byte, green from bits 8 to 15 and blue from
	 * bits 16 to 23; any bits above 23 are ignored.
	 */
	public static RgbColor unpackColorBgr(int color)
	{
		CommonUtils cu = new CommonUtils();
		
		RgbColor c = cu.new RgbColor();
		c.red = color & 0xFF;
		c.green = color >> 8 & 0xFF;
		c.blue = color >> 16 & 0xFF;
		
		return c;
	}
	
	/**
	 * Converts ARGB to the BGR layout and drops alpha, e.g. 0xFF123456 becomes 0x563412;
	 * normalizeColor performs the reverse.
	 */
	public static int swapColorOrder(int color)
	{
		RgbColor c = unpackColorArgb(color);
		
		int revColor = packColorBgr(c.red, c.green, c.blue);
		
		return revColor;
	}
	
	/**
	 * Converts BGR to opaque ARGB, e.g. 0x563412 becomes 0xFF123456, so
	 * normalizeColor(swapColorOrder(c)) returns c with alpha forced to 0xFF.
	 */
	public static int normalizeColor(int color)
	{
		RgbColor c = unpackColorBgr(color);
		
		int argbColor = packColorArgb(c.red, c.green, c.blue);
		
		return argbColor;
	}
	
	/**
	 * Sums getTop of the found view and of every ancestor up to and including parentView, so the
	 * result also contains parentView's own top. If the id is not found, or parentView is never
	 * reached, the loop ends on a NullPointerException or on a ClassCastException (the root's
	 * parent is not a View). The exception is swallowed and the partial sum is returned, which is
	 * 0 for a missing id.
	 */
	static public int getTopOffsetById(View parentView, int viewId)
	{
		View currentView = parentView.findViewById(viewId);
		int pos = 0;
		try {
			while (true) {
				pos += currentView.getTop();
				if (currentView == parentView)
					break;
				ViewParent parent = currentView.getParent();
				currentView = (View)parent;
			}
		} catch (Throwable e) {
		}
		return pos;
	}
	
	/**
	 * Performs the same upward sum as getTopOffsetById but starts from a given view; getRowSpacing
	 * and findAndSelectView use it to put all children on one scale. The first getTop runs before
	 * the try, so a null targetView throws to the caller instead of returning 0.
	 */
	static public int getTopOffset(View parentView, View targetView)
	{
		View currentView = targetView;
		int pos = 0;
		int i = currentView.getTop();
		try {
			while (true) {
				int id = currentView.getId();
				i = currentView.getTop();
				pos += i;
				if (currentView == parentView)
					break;
				ViewParent parent = currentView.getParent();
				currentView = (View)parent;
			}
		} catch (Throwable e) {
		}
		return pos;
	}
	
	/**
	 * Estimates the vertical distance between the first two rows of children. topYCoord becomes
	 * the smallest offset, and stepValue becomes the smallest offset, different from the current
	 * minimum, seen on a child that did not lower that minimum. For offsets 0, 40, 40, 80 the
	 * result is 40 - 0 = 40. With no children, or with all children on one row, the sentinel stays
	 * in place and 0 is returned.
	 */
	public static int getRowSpacing(ViewGroup vg)
	{
		int nChildren = vg.getChildCount();
		
		View topView = null;
		int topYCoord = 9999999;
		
		int stepValue = 9999999;
		for (int i = 0; i < nChildren; i++)
		{
			View v = (View)vg.getChildAt(i);
			int top = getTopOffset(vg, v);
			
			if (topYCoord > top)
			{
				topView = v;
				topYCoord = top;
			}
			else
			{
				if (topYCoord != top && stepValue >= top)
				{
					stepValue = top;
				}
			}
		}
		
		if (topView == null || stepValue == 9999999)
			return 0;
		
		int spacing = stepValue - topYCoord;
		
		return spacing;
	}
	
	/**
	 * Linear search by string equality that returns the first matching position, or -1; an item
	 * that is null makes compareTo throw NullPointerException.
	 */
	public static int indexOfItem(ArrayAdapter<String> aa, String value)
	{
		int nItems = aa.getCount();
		
		for (int i = 0; i < nItems; i++)
		{
			int result = aa.getItem(i).compareTo(value);
			if (result == 0)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Brings dividend into [0, divisor) by repeated subtraction or addition, so the cost grows
	 * with the quotient. modulo(12, 5) subtracts twice and returns 2, and modulo(-3, 5) adds 5
	 * once and returns 2. The divisor must be positive.
	 */
	public static long modulo(long dividend, long divisor)
	{
		if (dividend >= divisor)
			while (dividend >= divisor)
				dividend -= divisor;
		
		if (dividend < 0)
			while (dividend < 0)
				dividend += divisor;
		
		return dividend;
	}
	
	/**
	 * Inverse of millisToFileTime: it removes the same fixed offset and divides by 10000, because
	 * one millisecond is 10000 units of 100 ns; integer division drops any sub-millisecond
	 * remainder.
	 */
	public static long fileTimeToMillis(long fileTime)
	{
		// file time counts 100 ns units from a fixed offset
		final int twoFiledigits = 7;
		// The product is 116,445,060,000,000,000, the same offset millisToFileTime adds, so
		// fileTimeToMillis(millisToFileTime(m)) returns m for an epoch value m.
		final long diff = (long)11644506 * (long)(Math.pow(10, twoFiledigits)) * (long)1000;
		
		long millis = (fileTime - diff) / 10000;
		return millis;
	}
	
	/**
	 * Reads the EXIF DateTime tag and falls back to the file's last-modified time when reading
	 * fails or no usable date is found, which the year 1970 signals. Both branches return a value
	 * on the file-time scale of millisToFileTime, so sortFilesByDate can compare results from
	 * either source.
	 */
	public static long getExifDateMillis(File file)
	{
		long millis = 0;
		
		ExifInterface exif;
		TimeStamp ts = null;
		try {
			exif = new ExifInterface(file.getPath());
			ts = parseExifDate(exif.getAttribute("DateTime"));
		} catch (Throwable e) {
			ts = new TimeStamp();
			ts.resetToEpoch();
		}
		
		if (ts.year == 1970)
			millis = millisToFileTime(file.lastModified());
		else
			millis = toMillis(ts);
		
		return millis;
	}
	
	/**
	 * Builds a Calendar in the default time zone from the fields and returns millisToFileTime of
	 * the result, so the value is a file time, not epoch milliseconds. TimeStamp stores the month
	 * 1-based, and it is shifted because Calendar months start at 0. Calendar is lenient by
	 * default, so out-of-range fields roll over instead of failing.
	 */
	public static long toMillis(TimeStamp ts)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, (int)ts.year);
		cal.set(Calendar.MONTH, (int)(ts.month - 1));
		cal.set(Calendar.DATE, (int)ts.day);
		cal.set(Calendar.HOUR_OF_DAY, (int)ts.hour);
		cal.set(Calendar.MINUTE, (int)ts.minute);
		cal.set(Calendar.SECOND, (int)ts.second);
		cal.set(Calendar.MILLISECOND, (int)ts.millisecond);
		
		long millis = cal.getTimeInMillis();

		return millisToFileTime(millis);
	}
	
	/**
	 * Raw Comparator over File objects whose base compareFiles treats every pair as equal;
	 * sortFilesByDate overrides compareFiles with a date comparison that reads the ascending
	 * field.
	 */
	static class FileDateComparator implements Comparator {
		boolean ascending = false;
		
		public FileDateComparator(boolean ascending)
		{
			this.ascending = ascending;
		}
		
	    public int compareFiles(File a, File b){
	    	return 0;
	    }
	    
	    @Override
	    public int compare(Object a, Object b){
	       return compareFiles((File)a, (File)b);
	    }
	 }
	
	/**
	 * Registers a JPEG in the external MediaStore images table and returns the new content Uri.
	 * filePath is both input and output: when it is empty, a timestamped name inside
	 * getAppStorageDir is appended, so the caller learns the chosen path. TITLE is the timestamp
	 * string, DISPLAY_NAME is the name plus extension and DATE_TAKEN is the current time; SIZE is
	 * written only when the file already exists.
	 */
	public static Uri insertImage(Context context, StringBuilder filePath)
	{
		long dtCreated = System.currentTimeMillis();
		java.util.Date dateTime;
		dateTime = new java.util.Date(dtCreated);
		String strFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(dateTime);

		if (filePath.toString().compareTo("") == 0)
		{
			String strDirName = getAppStorageDir(context);
			String strName = "samplecameraintent_" + strFileName + ".jpg";
			
			filePath.append(strDirName + "/" + strName);
		}
		
		File f = new File(filePath.toString());
		
		ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, strFileName);
        
        String strImageFileName = CommonUtils.getPathPart(filePath.toString(), CommonUtils.IMAGE);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, CommonUtils.getPathPart(filePath.toString(), CommonUtils.IMAGE));
        
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, filePath.toString());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dtCreated);
        long fileSize;
        if (f.exists()) {
        	fileSize = f.length();
            values.put(MediaStore.Images.Media.SIZE, fileSize);
        }

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	
	/**
	 * Splits the path once with splitPath and returns the requested part. For "C:/dir/photo.jpg",
	 * VOLUME gives "C:", FULLPATH gives "/dir/" (the directory only), FILEPART gives "photo",
	 * EXTENSION gives ".jpg", IMAGE gives "photo.jpg" and TEXT gives "C:/dir/photo". Any other
	 * code returns null.
	 */
	public static String getPathPart(String strSourcePath, int whatPart)
	{
		String[] parts = splitPath(strSourcePath);
		
		if (whatPart == CommonUtils.VOLUME)
			return parts[0];
		if (whatPart == CommonUtils.EXTENSION)
			return parts[3];
		if (whatPart == CommonUtils.FULLPATH)
			return parts[1];
		if (whatPart == CommonUtils.FILEPART)
			return parts[2];
		if (whatPart == CommonUtils.IMAGE)
			return parts[2] + parts[3];
		if (whatPart == CommonUtils.TEXT)
			return parts[0] + parts[1] + parts[2];
		
		return null;
	}
	
	/**
	 * Finds the topmost child and the row spacing as getRowSpacing does, and also counts the
	 * children that share the top row; countByY resets whenever a new minimum appears. The top
	 * child's Integer tag is divided by that row width to get a row number, and y receives the top
	 * offset moved up by that many rows. The topmost child is returned, or null when there are no
	 * children.
	 */
	static public View findAndSelectView(ViewGroup vg, EndianInt y)
	{
		int nChildren = vg.getChildCount();
		
		View topView = null;
		int topYCoord = 9999999;
		
		int stepValue = 9999999;
		
		int countByY = 0;
		for (int i = 0; i < nChildren; i++)
		{
			View v = (View)vg.getChildAt(i);
			int top = getTopOffset(vg, v);
			
			if (topYCoord > top)
			{
				topView = v;
				topYCoord = top;
				countByY = 1;
			}
			else
			{
				if (topYCoord != top)
				{
					if (stepValue >= top)
						stepValue = top;
				}
				else
					countByY++;
			}
		}
		
		if (topView == null)
			return null;
		
		int spacing = stepValue - topYCoord;
		
		// Unboxing a null or non-Integer tag throws here, and nothing catches it. Example: tops 0,
		// 0, 40, 40 with tag 4 give countByY 2, steps 2 and spacing 40, so y becomes 0 - 80 = -80.
		int tag = (Integer)(topView.getTag());
		int steps = tag / countByY;
		
		int correction = spacing * steps;
		
		int selectedRowTop = topYCoord - correction;
		
		y.setValue(selectedRowTop);
		
		return topView;
	}
	
	/**
	 * Returns null instead of throwing when isDouble rejects the text; the text is parsed twice,
	 * once to test it and once to convert it.
	 */
	static public Double parseDoubleOrNull(TextView tv)
	{
		String tText = tv.getText().toString();
		
		if (!isDouble(tText))
			return null;
		
		Double d = new Double(Double.parseDouble(tText));
		return d;
	}
	
	/**
	 * Integer counterpart of parseDoubleOrNull, returning null for text such as "" or "1.5".
	 */
	static public Integer parseIntegerOrNull(TextView tv)
	{
		String tText = tv.getText().toString();
		
		if (!isInteger(tText))
			return null;
		
		Integer n = new Integer(Integer.parseInt(tText));
		return n;
	}
	
	/**
	 * Disables the view now and posts a task that re-enables it after 1000 ms, then returns the
	 * task so a caller can cancel it with Handler.removeCallbacks. postEnableTask is an instance
	 * method, so a temporary CommonUtils is created to call it.
	 */
	static public Runnable createEnableRunnable(Handler hnd, View thisView)
	{
		CommonUtils cu = new CommonUtils();
		Runnable r_Enable = cu.postEnableTask(hnd, thisView);
		return r_Enable;
	}
	
	/**
	 * When hnd is null, a new Handler bound to the calling thread's Looper is created, so a null
	 * handler works only on a thread that has a Looper. Views must be changed on the UI thread, so
	 * the handler has to post there.
	 */
	private Runnable postEnableTask(Handler hnd, View thisView)
	{
		Handler handler = hnd == null ? new Handler() : hnd;
		thisView.setEnabled(false);
		
		// re-enables the view one second later
		PayloadTask r_Enable = new PayloadTask(thisView) {
			@Override
			public void run() {
				((View) payload).setEnabled(true);
			}
		};
		handler.postDelayed(r_Enable, 1000);
		return r_Enable;
	}
	
	/**
	 * Returns the external storage root with a trailing slash, or its "sdcard-disk0" subfolder
	 * when that folder exists. playSound appends a relative file name directly and relies on the
	 * trailing slash.
	 */
	public static String getSdcardPath()
	{
		String strDevice = Environment.getExternalStorageDirectory().toString();
		
		String strSdCardPath = strDevice + "/" + "sdcard-disk0";
		
		File f = new File(strSdCardPath);
		
		if (f.exists())
		{
			strSdCardPath = Environment.getExternalStorageDirectory().toString() + "/" + "sdcard-disk0" + "/";
		} else {
			strSdCardPath = Environment.getExternalStorageDirectory().toString() + "/";
		}
		
		return strSdCardPath;
	}
	
	/**
	 * Gathers chunks from the reader until the peer goes quiet. After each read it polls ready()
	 * up to waitType times, 334 ms apart, so waitType 3 allows about one second of silence. With
	 * waitType 3 and at least four characters gathered, it instead keeps reading until the text
	 * ends with CRLF or the stream ends. Each read blocks until data arrives; exceptions are
	 * swallowed and whatever was gathered is returned.
	 */
	static public String readResponse(BufferedReader br, int waitType)
	{
		StringBuilder sb = new StringBuilder();
		
        try {
			char[] ch = new char[65536];
			while (true) {
				clearChars(ch);
				int c = br.read(ch);

				String d = "";
				int i = 0;
				if (c > 0)
					d = new String(ch, 0, c);

				sb.append(d);
				
				// with a wait count of 3 the response is complete once it ends with CRLF
				if (waitType == 3 && sb.length() >= 4)
				{
					String lineEnd = sb.substring(sb.length() - 2, sb.length());
					// c < 0 means end of stream, which also ends the CRLF wait; otherwise continue
					// skips the quiet-time polling entirely.
					if (lineEnd.compareTo("\r\n") == 0 || c < 0)
						break;
					continue;
				}

				int interval = 334;
				
				while (i < waitType && !br.ready()) {
					i++;
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				if (i >= waitType) // タイムアウトの場合
					break;
			}

		} catch (Throwable e) {
		}
        
        return sb.toString();
	}
	
	/**
	 * Reads a multi-line reply whose lines start with a three-character code, polling every 400 ms
	 * for up to five seconds. The buffer is split into lines only when it ends in CRLF, and the
	 * reply is complete when the last line has a space in its fourth position: "220-more" keeps
	 * waiting and "220 ready" returns. Null means timeout, a buffer of only empty lines, a last
	 * line shorter than four characters (the substring throws and is caught), or interruption.
	 * IOException is rethrown unchecked.
	 */
	static public ArrayList<String> readReplyLines(BufferedReader br)
	{
		StringBuilder sb = new StringBuilder();
		try {
			// Elapsed time is measured on the file-time scale, so dividing the difference by
			// 10,000,000 gives whole seconds.
			long startTime = nowFileTime();
			char[] ch = new char[64];
			// gives up after five seconds (file time counts 100 ns units)
			while ((nowFileTime() - startTime) / 10000000L < 5L) {
				if (br.ready()) {
					clearChars(ch);
					int c = br.read(ch);
					if (c > 0) {
						sb.append(new String(ch, 0, c));
						if (sb.length() >= 2 && sb.substring(sb.length() - 2, sb.length()).compareTo("\r\n") == 0) {
							ArrayList<String> lines = new ArrayList<String>();
							splitLines(sb.toString(), lines, null);
							int count = lines.size();
							if (count == 0)
								return null;
							
							// a last line with a space after its three-character code ends the reply
							if (lines.get(count - 1).substring(3, 4).compareTo(" ") == 0)
								return lines;
						}
					}
				}
				Thread.sleep(400);
			}
			return null;
		} catch (IOException e) {
			// sneakyThrow lets the checked IOException leave a method that declares none. It must
			// be caught before the Throwable clause, which would otherwise turn it into null.
			throw CommonUtils.<RuntimeException>sneakyThrow(e);
		} catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * Generic erasure makes the cast to T unchecked, so any Throwable is rethrown unchanged
	 * without a throws clause at the call site. The RuntimeException return type is never
	 * produced; it only lets callers write throw sneakyThrow(e) so the compiler sees the path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	static public void clearChars(char[] ch)
	{
		int len = ch.length;
		for (int i = 0; i < len; i++)
			ch[i] = 0;
	}
	
	/**
	 * Returns the field at targetFieldIndex, counting from 0, or "" when the index is past the
	 * last field; splitField("a,b,c", ',', 1) gives "b". A trailing empty field, such as index 1
	 * of "a,", is never reached because the loop stops once index passes the end, but the result
	 * is "" either way.
	 */
	static public String splitField(String source, char del, int targetFieldIndex)
	{
		String ret = "";
		
		int sourceLength = source.length();
		int pos = 0;
		int index = 0;
		int len = 0;
		
		while (true) {
			pos = source.indexOf(del, index);
			if (pos == -1)
				pos = sourceLength;
			
			if (len == targetFieldIndex)
			{
				ret = source.substring(index, pos);
				break;
			}
			
			len++;
			index = pos + 1;
			if (index >= sourceLength)
				break;
		}
		
		return ret;
	}
	
	/**
	 * Walks the fields as splitField does but reports through errored: 0 when the field exists and
	 * 1 when the index is past the end. The check after the loop accepts the empty field after a
	 * trailing delimiter, so index 1 of "a," returns "" with errored 0 while index 2 sets errored
	 * to 1. An empty source yields "" with errored 0 for index 0.
	 */
	static public String splitFieldChecked(String source, char del, int targetFieldIndex, EndianInt errored)
	{
		int index = 0;
		errored.setValue(0);
		
		int sourceLength = source.length();
		int pos = 0;
		int len = 0;
		
		while (true) {
			pos = source.indexOf(del, index);
			if (pos == -1)
				pos = sourceLength;
			
			// 次の範囲を特定したときの開始位置を調べて、その対象フィールド番号と一致した場合の処理
			if (len == targetFieldIndex)
			{
				return source.substring(index, pos);
			}
			
			len++;
			index = pos + 1;
			if (index >= sourceLength)
				break;
		}
		
		// an empty field after a trailing delimiter is not an error
		if ((index == sourceLength) && (len == targetFieldIndex))
		{
			return "";
		}
		
		errored.setValue(1);
		return "";
	}
	
	/**
	 * Parses the selected field as a double. A field that is not numeric, an empty one included,
	 * throws NumberFormatException to the caller; an index past the end sets errored to 1 and
	 * returns 0.0. Unlike splitFieldChecked, the empty field after a trailing delimiter counts as
	 * missing.
	 */
	static public double splitDoubleField(String source, char del, int targetFieldIndex, EndianInt errored)
	{
		int index = 0;
		errored.setValue(0);
		
		int sourceLength = source.length();
		int pos = 0;
		int len = 0;
		
		while (true) {
			pos = source.indexOf(del, index);
			if (pos == -1)
				pos = sourceLength;
			
			if (len == targetFieldIndex)
			{
				return Double.parseDouble(source.substring(index, pos));
			}
			
			len++;
			index = pos + 1;
			if (index >= sourceLength)
				break;
		}
		
		errored.setValue(1);
		return 0.0;
	}
	
	/**
	 * Integer version with no error channel: a missing field returns 0, the same as a field
	 * holding "0", and a non-numeric field throws NumberFormatException.
	 */
	static public int splitIntField(String source, char del, int targetFieldIndex)
	{
		int sourceLength = source.length();
		int pos = 0;
		int index = 0;
		int len = 0;
		
		while (true) {
			pos = source.indexOf(del, index);
			if (pos == -1)
				pos = sourceLength;
			
			if (len == targetFieldIndex)
			{
				return Integer.parseInt(source.substring(index, pos));
			}
			
			len++;
			index = pos + 1;
			if (index >= sourceLength)
				break;
		}
		
		return 0;
	}
	
	/**
	 * Counts MS932 bytes: ASCII takes one byte and kana or kanji usually take two, so "aあ" counts
	 * as 3. Returns -1 only when the charset is unavailable.
	 */
	static public int byteLength(String s)
	{
		byte[] b = encodeSjis(s);
		if (b == null)
			return -1;
		
		return b.length;
	}
	
	/**
	 * Encodes with the MS932 charset and returns null instead of throwing when the runtime lacks
	 * that charset.
	 */
	static public byte[] encodeSjis(String source)
	{
		byte[] ret = null;
		try {
			ret = source.getBytes("MS932");
		    } catch (UnsupportedEncodingException e)
		    {
		    	e.printStackTrace();
		    }
		
		return ret;
	}
	
	/**
	 * UTF-8 counterpart; it returns null only if the charset name is rejected.
	 */
	static public byte[] encodeUtf8(String source)
	{
		byte[] ret = null;
		try {
			ret = source.getBytes("UTF-8");
		    } catch (UnsupportedEncodingException e)
		    {
		    	e.printStackTrace();
		    }
		
		return ret;
	}
	
	/**
	 * Copies the MS932 bytes into a zero-filled array of exactly maxLen bytes and never splits a
	 * two-byte character. For "aあい" with maxLen 3 it copies a and あ (3 bytes) and stops; with
	 * maxLen 2 it copies a, finds no room for both bytes of あ and leaves the second byte 0.
	 */
	static public byte[] encodeFixedSjis(String str, int maxLen)
	{
		int posInSource = 0;
		int posInDest = 0;
		
		byte[] cp932Source = encodeSjis(str);
		if (cp932Source == null)
			return null;
		
		byte[] ret = new byte[maxLen];
		Arrays.fill(ret, (byte)0);

		while (true) {
			if (posInSource >= cp932Source.length)
				break;
			
			boolean b = isSjisLeadByte(cp932Source[posInSource]);
			if (b) {

				if (posInDest + 2 > maxLen)
					break;

				ret[posInDest] = cp932Source[posInSource];
				posInDest++;
				posInSource++;
				ret[posInDest] = cp932Source[posInSource];
				posInDest++;
				posInSource++;
			} else {
				ret[posInDest] = cp932Source[posInSource];
				posInDest++;
				posInSource++;
			}
			
			if (posInDest == maxLen)
				break;
		}

		return ret;
	}
	
	/**
	 * Sizes the buffer one byte larger than the encoded text, so the result always ends in a 0
	 * byte; "ab" becomes the three bytes a, b, 0.
	 */
	static public byte[] encodeFixed(String str)
	{
		int srcLen = byteLength(str);
		byte[] sjisTmp = CommonUtils.encodeFixedSjis(str, srcLen + 1);

		return sjisTmp;
	}
	
	/**
	 * Tests the two Shift_JIS lead-byte ranges, 0x81–0x9F and 0xE0–0xFC; a lead byte means the
	 * next byte belongs to the same character.
	 */
	static public boolean isSjisLeadByte(byte s)
	{
		final int SHIFT_JIS_MIN_LEAD_BYTE_TYPE_1 = 0x81;
		final int SHIFT_JIS_MAX_LEAD_BYTE_TYPE_1 = 0x9F;
		
		final int SHIFT_JIS_MIN_LEAD_BYTE_TYPE_2 = 0xE0;
		final int SHIFT_JIS_MAX_LEAD_BYTE_TYPE_2 = 0xFC;
		
		// Java bytes are signed, so 0x82 arrives as -126; the mask restores 130 before the range
		// test.
		int checkValue = (int) s & 0xFF;
    	
    	boolean ret = SHIFT_JIS_MIN_LEAD_BYTE_TYPE_2 <= checkValue && checkValue <= SHIFT_JIS_MAX_LEAD_BYTE_TYPE_2;
    	ret = ret || (SHIFT_JIS_MIN_LEAD_BYTE_TYPE_1 <= checkValue && checkValue <= SHIFT_JIS_MAX_LEAD_BYTE_TYPE_1);
    	
    	return ret;
	}
	
	/**
	 * Limits MS932 text to maxLen bytes without splitting a two-byte character. Text that already
	 * fits is returned as the encoded array itself, which may be shorter than maxLen and has no
	 * padding. Longer text yields an array of exactly maxLen bytes whose unused tail is 0, so
	 * callers cannot rely on a fixed length.
	 */
	static public byte[] encodeTruncated(String str, int maxLen)
	{
		int posInSource = 0;
		int posInDest = 0;
		
		byte[] cp932Source = encodeSjis(str);
		if (cp932Source == null)
			return null;
		
		byte[] ret = new byte[maxLen];
		Arrays.fill(ret, (byte)0);
		
		if (cp932Source.length <= maxLen)
		{
			return cp932Source;
		}

		while (true) {
			boolean b = isSjisLeadByte(cp932Source[posInSource]);
			if (b) {

				if (posInDest + 2 > maxLen)
					break;

				ret[posInDest] = cp932Source[posInSource];
				posInDest++;
				posInSource++;
				ret[posInDest] = cp932Source[posInSource];
				posInDest++;
				posInSource++;
			} else {
				ret[posInDest] = cp932Source[posInSource];
				posInDest++;
				posInSource++;
			}
			
			if (posInSource == cp932Source.length || posInDest == maxLen)
				break;
		}

		return ret;
	}
	
	static public byte[] charsToBytes(char[] ch)
	{
		byte[] ret = new byte[ch.length];
		int len = ch.length;
		for (int i = 0; i < len; i++)
			ret[i] = (byte)(ch[i] & 0xFF);
		
		return ret;
	}
		
	/**
	 * Splits a path into four strings, none of them null: the volume through the first ':', the
	 * directory through the last slash or backslash, the base name, and the extension from the
	 * last '.'. "dir/archive.tar.gz" gives "", "dir/", "archive.tar" and ".gz", while ".profile"
	 * gives an empty name and the extension ".profile". The extension is searched only after the
	 * directory is removed, so a dot in a folder name is ignored.
	 */
	static public String[] splitPath(String s)
	{
		int index;
		String[] ret = new String[4];
		ret[0] = "";
		ret[1] = "";
		ret[2] = "";
		ret[3] = "";
		
		index = s.indexOf(":");
		if (index != -1)
		{
			ret[0] = s.substring(0, index + 1);
			s = s.substring(index + 1);
		}
		
		int i1 = s.lastIndexOf("\\");
		int i2 = s.lastIndexOf("/");
		index = Math.max(i1, i2);
		if (index != -1)
		{
			ret[1] = s.substring(0, index + 1);
			s = s.substring(index + 1);
		}
		
		index = s.lastIndexOf(".");
		if (index != -1)
		{
			ret[3] = s.substring(index);
			s = s.substring(0, index);
		}
		ret[2] = s;
		
		return ret;
	}
	
	/**
	 * Formats local time as yyyyMMdd_HHmmss, the same pattern that insertImage and makeDirectory
	 * build inline.
	 */
	static public String getTimestamp()
	{
		long dtCreated;
		
		java.util.Date dateTime;
		String strDateTime;
		
		dtCreated = System.currentTimeMillis();
		dateTime = new java.util.Date(dtCreated);
		
        strDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(dateTime);
		
		return strDateTime;
	}
	
	static public String getDateString()
	{
		long dtCreated = System.currentTimeMillis();
		java.util.Date dateTime = new java.util.Date(dtCreated);
		
		return new SimpleDateFormat("yyyyMMdd").format(dateTime);
	}
	
	/**
	 * Uses the same fields as getTimestamp, zero-padded through String.format and joined by '-'
	 * between date and time.
	 */
	static public String getDateTimeString()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		
		return String.format("%04d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second);
	}
	
	/**
	 * Returns the package-named folder under external storage, creating it if needed, or "" when
	 * either the storage root or the folder is not writable. The canWrite test after mkdirs
	 * decides whether the path is returned.
	 */
	static private String getAppStorageDir(Context context) {
		String strDirName = "";

		String strStorageDirPath = "";
		File fExternalRoot = Environment.getExternalStorageDirectory();
		File fDir = null;

		if (fExternalRoot.canWrite()) {
			fDir = new File(fExternalRoot.getPath() + "/"
							+ context.getPackageName());
		}
		
		if (fDir != null) {
			if (!fDir.exists())
				fDir.mkdirs();
			if (fDir.canWrite()) {
				strStorageDirPath = fDir.getPath();
			}
		}
		
		strDirName = strStorageDirPath;
		return strDirName;
	}

	/**
	 * Exact-match test; a null or empty array returns false without looking at value.
	 */
	static public boolean containsString(String[] source, String value)
	{
		if (source != null && source.length != 0)
		{
			for (String s : source) {
				if (s.compareTo(value) == 0)
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; any exception,
	 * such as a missing permission, is reported as not connected.
	 */
	static public boolean isNetworkConnected(Context context)
	{
		boolean conn = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
			if (netInfo != null)
				conn = netInfo.isConnected();
		} catch (Throwable e) {
			conn = false;
		}
		return conn;
	}

	static public long currentMillis()
	{
		return Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * Parse-based test: null, "", surrounding spaces and values beyond int range all return false,
	 * while a leading '+' or '-' is accepted.
	 */
	static public boolean isInteger( String input ){
	    try{
	        Integer.parseInt( input );
	        return true;
	    }
	    catch( Exception e ){
	        return false;
	    }
	}
	
	static public boolean isLong( String input ){
	    try{
	        Long.parseLong(input);
	        return true;
	    }
	    catch( Exception e ){
	        return false;
	    }
	}
	
	/**
	 * Double.parseDouble trims whitespace and accepts forms such as "1e3" and "NaN", so
	 * parseDoubleOrNull accepts them as well. A null input throws NullPointerException, which is
	 * caught and gives false.
	 */
	static public boolean isDouble( String input ){
	    try{
	        Double.parseDouble(input);
	        return true;
	    }
	    catch( Exception e ){
	        return false;
	    }
	}
	
	/**
	 * Tries each suffix of the string from left to right, parses the first one that is wholly an
	 * integer and drops its sign. "No.42" gives 42 and "x-12" gives 12, but "12kg" gives 0 because
	 * no suffix is all digits; the number must run to the end of the string.
	 */
	static public int parseFirstAbsInt(String source)
	{
		int len = source.length();
		int index = 0;
		
		int val = 0;
		while (index < len)
		{
			String s = source.substring(index);
			boolean b = isInteger(s);
			if (b)
			{
				val = (Integer.parseInt(s));
				break;
			}
			index++;
		}
		
		if (val < 0)
			val = 0 - val;
		
		return val;
	}
	
	/**
	 * Fills a TimeStamp with the current wall-clock fields read in UTC, with the month made
	 * 1-based.
	 */
	static public TimeStamp nowUtcParts()
	{
		Calendar cal = Calendar.getInstance();
		
		TimeZone tz = TimeZone.getTimeZone("UTC");
		cal.setTimeZone(tz);
		
		TimeStamp ts = new TimeStamp();
		
		ts.year = (short)cal.get(Calendar.YEAR);
		
		ts.month = (short)(cal.get(Calendar.MONTH) + 1);
		
		ts.day = (short)cal.get(Calendar.DATE);
		
		ts.hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		ts.minute = (short)cal.get(Calendar.MINUTE);
		ts.second = (short)cal.get(Calendar.SECOND);
		
		ts.millisecond = (short)cal.get(Calendar.MILLISECOND);
		
		return ts;
	}
	
	/**
	 * toMillis reads these UTC fields in the default time zone, so the result differs from
	 * nowFileTime by the device's zone offset; the two agree only when the default zone is UTC.
	 */
	static public long nowUtcFileTime()
	{
		return toMillis(nowUtcParts());
	}
	
	/**
	 * Parses the EXIF "YYYY:MM:DD HH:MM:SS" layout. A null or shorter text, or one that does not
	 * give exactly six ':'-separated fields, returns the epoch-reset value. A parse error resets
	 * it again, so partly filled fields are never returned. Milliseconds are never set from the
	 * text.
	 */
	static public TimeStamp parseExifDate(String dateTime)
	{
		TimeStamp ts = new TimeStamp();
		ts.resetToEpoch();

		if (dateTime == null)
		{
			return ts;
		}
		
		if (dateTime.length() < 19)
		{
			return ts;
		}
		
		// Turning the space into ':' lets one split yield all six fields; the -1 limit keeps
		// trailing empty fields, so they fail the count or the parse instead of vanishing.
		dateTime = dateTime.replace(" ", ":");
		String[] fields = dateTime.split("\\:", -1);
		
		if (fields.length != 6)
		{
			return ts;
		}

		try
		{
			ts.year = (short)Integer.parseInt(fields[0], 10);
			ts.month = (short)Integer.parseInt(fields[1], 10);
			ts.day = (short)Integer.parseInt(fields[2], 10);
			ts.hour = (short)Integer.parseInt(fields[3], 10);
			ts.minute = (short)Integer.parseInt(fields[4], 10);
			ts.second = (short)Integer.parseInt(fields[5], 10);
		}
		catch (Throwable e)
		{
			ts.resetToEpoch();
		}
		
		return ts;
	}
	
	/**
	 * Reduces a date written with 年, 月 and 日, or with dashes, to bare digits: "YYYY年MM月DD日"
	 * becomes "YYYYMMDD". The markers are first mapped to '-', so one final pass removes every
	 * separator.
	 */
	static public String stripDateSeparators(String targetDate)
	{
		targetDate = targetDate.replace("年", "-");
		targetDate = targetDate.replace("月", "-");
		targetDate = targetDate.replace("日", "-");
		targetDate = targetDate.replace("-", "");
		
		return targetDate;
	}
	
	/**
	 * Returns the current time split into fields through the file-time round trip; the fields are
	 * in the default time zone.
	 */
	static public TimeStamp nowDateParts()
	{
		long unixTimeNow = nowFileTime();
		
		TimeStamp ts = fileTimeToDateParts(unixTimeNow);

		return ts;
	}
	
	/**
	 * Returns the first run of ASCII digits: "ab12cd34" gives "12", "x905" gives "905" (e stays at
	 * the last index when the run reaches the end), and text without digits gives "". A null
	 * source throws inside the try and also yields "".
	 */
	static public String extractDigits(String source)
	{
		try {
			char[] ch = source.toCharArray();
			int cl = ch.length;
			
			if (cl == 0)
				return "";
			
			int s, e;
			s = -1;
			e = ch.length - 1;
			
			for (int i = 0; i < cl; i++) {
				if (s == -1) {
					if (ch[i] >= '0' && ch[i] <= '9')
						s = i;
				} else {
					if (ch[i] >= '0' && ch[i] <= '9') {
						continue;
					} else {
						e = i - 1;
						break;
					}
				}
			}

			if (s != -1) {
				int len = e - s + 1;
				return new String(ch, s, len);
			}

			return "";
		} catch (Throwable e1) {
			return "";
		}
	}
	
	/**
	 * Accepts a date only when its first digit run is exactly eight digits long, as in yyyyMMdd;
	 * "ID 1234-5678" fails because its first run has four. The result is on the file-time scale of
	 * toMillis, and 0 means the text was not parsed.
	 */
	static public long parseDateToMillis(String source)
	{
		long millis = 0;
		try {
			source = extractDigits(source);
			
			if (source.length() == 8)
			{
				TimeStamp ts = TimeStamp.parse(source);
				if (ts != null && ts.year != 0)
					millis = CommonUtils.toMillis(ts);
			}
		} catch (Throwable e) {
			millis = 0;
		}
		
		return millis;
	}
	
	/**
	 * Converts back to epoch milliseconds and reads the fields in the default time zone;
	 * millisToDateParts does the same starting from epoch milliseconds directly.
	 */
	static public TimeStamp fileTimeToDateParts(long fileTime)
	{
		TimeStamp ts = new TimeStamp();
		
		long millis = fileTimeToMillis(fileTime);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		
		ts.year = (short)cal.get(Calendar.YEAR);
		
		ts.month = (short)(cal.get(Calendar.MONTH) + 1);
		
		ts.day = (short)cal.get(Calendar.DATE);
		
		ts.hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		ts.minute = (short)cal.get(Calendar.MINUTE);
		ts.second = (short)cal.get(Calendar.SECOND);
		
		ts.millisecond = (short)cal.get(Calendar.MILLISECOND);
		
		return ts;
	}
	
	static public TimeStamp millisToDateParts(long millis)
	{
		TimeStamp ts = new TimeStamp();
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		
		ts.year = (short)cal.get(Calendar.YEAR);
		
		ts.month = (short)(cal.get(Calendar.MONTH) + 1);
		
		ts.day = (short)cal.get(Calendar.DATE);
		
		ts.hour = (short)cal.get(Calendar.HOUR_OF_DAY);
		ts.minute = (short)cal.get(Calendar.MINUTE);
		ts.second = (short)cal.get(Calendar.SECOND);
		
		ts.millisecond = (short)cal.get(Calendar.MILLISECOND);
		
		return ts;
	}
	
	/**
	 * The returned value depends only on the current epoch time passed through millisToFileTime;
	 * the time zone settings on the Calendar do not change it.
	 */
	static public long nowFileTime()
	{
		java.util.Date curDate;
		curDate = new java.util.Date();
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("Japan"));
		cal.getTimeInMillis();
		
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.getTimeInMillis();
		
		long fileTime = millisToFileTime(curDate.getTime());
		
		return fileTime;
	}
	
	/**
	 * Maps epoch milliseconds to 100-ns units counted from the fixed offset used by
	 * fileTimeToMillis: 0 ms gives 116,445,060,000,000,000, and each further millisecond adds
	 * 10,000. divider is a long, so the product is computed in long arithmetic.
	 */
	static public long millisToFileTime(long unixTime)
	{
		long rel = 0;
		int nanoSecondDigits = 7;
		long divider = (long)Math.pow(10, nanoSecondDigits);
		// 11644506 * (10^nanoSecondDigits) * 1000
		
		rel = 11644506 * divider * 1000 + unixTime * 10000;
		
		return rel;
	}
	
	static public boolean isHexDigit(char ch)
	{
		boolean isHex = false;
		
		if (ch >= '0' && ch <= '9')
			isHex = true;
		
		if (ch >= 'A' && ch <= 'F')
			isHex = true;
		
		if (ch >= 'a' && ch <= 'f')
			isHex = true;
		
		return isHex;
	}
	
	/**
	 * An empty string returns true, because the loop never runs.
	 */
	static public boolean isHexString(String source)
	{
		boolean isHex = true;
		
		char[] ch = new char[source.length()];
		
        source.getChars(0, source.length(), ch, 0);
        
		for (char c : ch) {
			if (!isHexDigit(c))
			{
				isHex = false;
				break;
			}
		}
		
		return isHex;
	}
	
	/**
	 * Reads only the first two characters, as high and low nibble; a character that is not a hex
	 * digit counts as 0, so "G1" gives 0x01. Fewer than two characters throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static public byte parseHexByte(String hex)
	{
		char[] ch = new char[hex.length()];
		
        hex.getChars(0, hex.length(), ch, 0);
		
		for (int i = 0; i < 2; i++)
		{
			if (ch[i] >= '0' && ch[i] <= '9')
				ch[i] = (char)((int)ch[i] - 0x30);
			else
				if (ch[i] >= 'A' && ch[i] <= 'F')
					ch[i] = (char)((int)ch[i] - 0x41 + 10);
				else
					if (ch[i] >= 'a' && ch[i] <= 'f')
						ch[i] = (char)((int)ch[i] - 0x61 + 10);
					else
						ch[i] = 0;
		}
		
		// つまり (上の位)*16 + (下の位) で16進の値の10進表現。
		int result = ((int)(ch[0])) * 16;
		result += (int)(ch[1]);
		
		// "FF" gives 15 * 16 + 15 = 255, which the cast turns into the byte -1.
		result = result & 0xFF;
		
		byte ret = (byte)result;
		
		return ret;
	}
	
	/**
	 * Decodes pairs of characters into bytes. The length must be even, since an odd final
	 * character makes substring throw.
	 */
	static public byte[] hexToBytes(String hex)
	{
		int len = hex.length();
		byte[] ret = new byte[len / 2];
		int index = 0;
		for (int pos = 0; pos < len; pos += 2)
		{
			ret[index] = parseHexByte(hex.substring(pos, pos + 2));
			index++;
		}
		
		return ret;
	}
	
	/**
	 * Two-character scratch buffer shared by all calls to toHexByte; each call overwrites both
	 * slots before building its string.
	 */
	static char[] hexBuffer = new char[2];
	
	/**
	 * Produces two uppercase hex digits: 0x0A gives "0A", and the byte -1 is masked to 255 and
	 * gives "FF". The case matters because verifyChecksum compares strings, not values.
	 */
	static public String toHexByte(byte b)
	{
		clearChars(hexBuffer);
		
		int value = (int)b & 0xFF;
		
		int upper = value / 16;
		
		int lower = value - (upper * 16);
		
		if (upper < 0xA)
			hexBuffer[0] = (char)(0x30 + upper);
		else
			hexBuffer[0] = (char)(0x41 - 10 + upper);
		
		if (lower < 0xA)
			hexBuffer[1] = (char)(0x30 + lower);
		else
			hexBuffer[1] = (char)(0x41 - 10 + lower);
		
		String result = new String(hexBuffer);
		
		return result;
	}
	
	static public String toHexString(byte[] source)
	{
		StringBuilder sb = new StringBuilder(64);
		for (int i = 0; i < source.length; i++)
			sb.append(toHexByte(source[i]));
		
		return sb.toString();
	}

	/**
	 * XORs all bytes together, so their order does not matter and an empty array gives 0; {0x41,
	 * 0x42} gives 0x03.
	 */
	protected static byte checksum(byte[] target)
	{
		byte chsum = 0;
		
		int length = target.length;
		for (int i = 0; i < length; i++)
		{	
			int b = (int)target[i] & 0xFF;
			int src = (int)chsum & 0xFF;
			
			int result = src ^ b;
			
			result = result & 0xFF;
			
			chsum = (byte)result;
		}
		
		return chsum;
	}
	
	/**
	 * Checks a line shaped like "$AB*03". The first character is skipped, the bytes up to '*' are
	 * XORed, and the result is compared as uppercase hex with the two characters after '*'. For
	 * "$AB*03" the data is "AB" and 0x41 ^ 0x42 = 0x03, so it returns true; "$AB*3" lacks a second
	 * digit and returns false, and lowercase digits never match.
	 */
	static public boolean verifyChecksum(String line)
	{
		byte chk;
		byte[] b = encodeSjis(line);
		
		int pos = 0;
		int length = b.length;
		
		byte[] data = null;
		
		// the checksummed data runs from the second byte up to the '*' mark
		while (pos < length) {
			if (b[pos] == (byte)'*')
			{
				// A '*' in the first position leaves no data, and fewer than two characters after
				// it leave no checksum; both count as invalid.
				if (pos == 0 || pos + 2 >= length)
				{
					return false;
				}
				
				int dataLength = pos - 1;
				
				data = new byte[dataLength];
				System.arraycopy(b, 1, data, 0, dataLength);
				
				break;
			}
			pos++;
		}
		
		if (data == null)
		{
			return false;
		}
		
		// The checksum digits are located by character position in line, while the data above was
		// cut by byte position in the encoded array.
		int markPos = line.indexOf("*");
		
		chk = checksum(data);
		
		// the two hex digits after the mark hold the expected checksum
		int posZZ = markPos;
		posZZ++;
		
		String zz = line.substring(posZZ, posZZ + 2);
		
		String hex = CommonUtils.toHexByte(chk);
		int comparedValue = zz.compareTo(hex);
		
		if (comparedValue == 0)
			return true;
		
		return false;
	}
	
	static public boolean readTextFile(String filePath, StringBuilder result)
	{
		return readTextFile(filePath, result, null);
	}
	
	/**
	 * Reads the whole file in one read call and decodes it with the given charset, or with "SJIS"
	 * when the charset is null. result is cleared first, so it is left empty whenever the method
	 * returns false. False covers a missing file, an unknown charset and a read that returns fewer
	 * bytes than the file length. The BOM is removed only for the exact spellings "utf-8" and
	 * "UTF-8".
	 */
	static public boolean readTextFile(String filePath, StringBuilder result, String encoding) {
		boolean ret = true;
		if (encoding == null)
			encoding = "SJIS";
		
		result.setLength(0);
		byte[] wholeFileBinaries = null;

		FileInputStream fileReader = null;

		try {
			File f = new File(filePath);
			if (!f.exists())
			{
				return false;
			}
			
			// The length is cast to int, so the file must fit in a single array.
			int count = (int)f.length();
			wholeFileBinaries = new byte[count];

			fileReader = new FileInputStream (filePath);
			int readCount = fileReader.read(wholeFileBinaries);
			fileReader.close();

			if (readCount != count)
				ret = false;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		if (ret) {
			String wholeFileStringNew;
			try {
				wholeFileStringNew = new String(wholeFileBinaries, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			result.append(wholeFileStringNew);
			
			// BOMの除去
			if (encoding.compareTo("utf-8") == 0 ||
				encoding.compareTo("UTF-8") == 0)
			{
				if (result.length() > 0)
				{
					// 1文字目がBOMの場合は除去する
					String s = result.toString();
					s = s.substring(0, 1);
					int cmp = s.compareTo("\uFEFF");
					if (cmp == 0)
					{
						result.delete(0, 1);
					}
				}
			}
		}
		else 
		{
			ret = false;
		}

		return ret;
	}
	
	/**
	 * UTF-8 variant of readTextFile with the same failure rules but no BOM removal, so a leading
	 * U+FEFF stays in result.
	 */
	static public boolean readTextFile2(String filePath, StringBuilder result)
	{
		final String encoding = "UTF-8";
		
		boolean ret = true;
		
		result.setLength(0);
		byte[] wholeFileBinaries = null;

		FileInputStream fileReader = null;

		try {
			File f = new File(filePath);
			if (!f.exists())
			{
				return false;
			}
			
			int count = (int)f.length();
			wholeFileBinaries = new byte[count];

			fileReader = new FileInputStream (filePath);
			int readCount = fileReader.read(wholeFileBinaries);
			fileReader.close();

			if (readCount != count)
				ret = false;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		if (ret) {
			String wholeFileStringNew;
			try {
				wholeFileStringNew = new String(wholeFileBinaries, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			result.append(wholeFileStringNew);
		}
		else 
		{
			ret = false;
		}

		return ret;
	}

	static public byte[] readFileBytes(String filePath)
	{
		return readFileBytes(filePath, -1);
	}
	
	/**
	 * Returns the first readLength bytes, or the whole file when readLength is -1 or not smaller
	 * than the file; returns null when the file is missing or any error occurs.
	 */
	static public byte[] readFileBytes(String filePath, int readLength) {
		byte[] wholeFileBinaries = null;
		FileInputStream fileReader = null;

		try {
			File f = new File(filePath);
			if (!f.exists())
			{
				return null;
			}
			
			long fullLength = f.length();
			
			if (readLength == -1 || readLength >= (int)fullLength)
			{
				wholeFileBinaries = new byte[(int)fullLength];
			}
			else
			{
				fullLength = readLength;
				wholeFileBinaries = new byte[(int)readLength];
			}
			
			int l = (int)fullLength;
			
			fileReader = new FileInputStream (filePath);
			fileReader.read(wholeFileBinaries, 0, l);
			fileReader.close();
			return wholeFileBinaries;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		
		if (fileReader != null) {
			try {
				fileReader.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
	
	static public void clearBytes(byte[] ch)
	{
		int len = ch.length;
		for (int i = 0; i < len; i++)
			ch[i] = 0;
	}
	
	/**
	 * Decodes with the "SJIS" charset name, while the writers encode with "MS932"; returns null
	 * when that charset is unavailable.
	 */
	static public String decodeSjis(byte[] source)
	{
		String srcString = "";
		try {
			srcString = new String(source, "SJIS");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			srcString = null;
		}
		
		return srcString;
	}
	
	// decodes Shift_JIS text and turns every line break into CRLF
	static public String decodeSjisToCrlf(byte[] source)
	{
		String s = decodeSjis(source);
		// The order matters: CRLF is collapsed first so it is not doubled. "a\nb\r\nc\rd" becomes
		// "a\nb\nc\rd", then "a\rb\rc\rd", then "a\r\nb\r\nc\r\nd".
		s = s.replace("\r\n", "\n");
		s = s.replace("\n", "\r");
		s = s.replace("\r", "\r\n");
		
		return s;
	}
	
	static public String decodeUtf8(byte[] source)
	{
		String srcString = "";
		try {
			srcString = new String(source, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			srcString = null;
		}
		
		return srcString;
	}
	
	/**
	 * Overwrites the file with MS932 text and adds CRLF unless the text already ends with one, so
	 * "" is written as a lone CRLF. Returns false when opening or writing fails; the stream is
	 * closed in finally either way.
	 */
	static public boolean writeTextFile(String filePath, String contents)
	{
		boolean result = true;

		FileOutputStream fileWriter = null;
		byte[] sjisContents;
		try {
			fileWriter = new FileOutputStream (filePath);

			int lastPos = contents.length() - 2;
			sjisContents = null;
			if (lastPos < 0)
			{
				contents += "\r\n";
				sjisContents = encodeSjis(contents);
			} else {
				String s = contents.substring(contents.length() - 2);
				
				int div = s.compareTo("\r\n"); 
				if (div != 0)
				{	
					contents += "\r\n";
					sjisContents = encodeSjis(contents);
				} else {
					sjisContents = encodeSjis(contents);
				}
			}

			fileWriter.write(sjisContents);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException io) {
			io.printStackTrace();
			result = false;
		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException io1) {
				io1.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Overwrites the file with each list entry as one MS932 line: an entry that already ends in
	 * CRLF is written as it is, and any other entry gets CRLF appended, so no line break is
	 * doubled.
	 */
	static public boolean writeLines(String filePath, ArrayList<String> contents)
	{
		boolean result = true;

		FileOutputStream fileWriter = null;
		byte[] sjisContents;
		try {
			fileWriter = new FileOutputStream (filePath);

			int count = contents.size();
			for (int i = 0; i < count; i++)
			{
				String line = contents.get(i);
				
				int lastPos = line.length() - 2;
				sjisContents = null;
				if (lastPos < 0)
				{
					line += "\r\n";
					sjisContents = encodeSjis(line);
				} else {
					String s = line.substring(line.length() - 2);
					
					int div = s.compareTo("\r\n"); 
					if (div != 0)
					{	
						line += "\r\n";
						sjisContents = encodeSjis(line);
					} else {
						sjisContents = encodeSjis(line);
					}
				}
	

				fileWriter.write(sjisContents);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException io) {
			io.printStackTrace();
			result = false;
		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException io1) {
				io1.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Array version with the same rule written as a single condition; entries shorter than two
	 * characters always get CRLF.
	 */
	static public boolean writeLines(String filePath, String[] contents)
	{
		boolean result = true;

		FileOutputStream fileWriter = null;
		try {
			fileWriter = new FileOutputStream (filePath);

			int count = contents.length;
			for (int i = 0; i < count; i++)
			{
				String line = contents[i];
				if (line.length() < 2 || line.substring(line.length() - 2).compareTo("\r\n") != 0)
					line += "\r\n";
				
				fileWriter.write(encodeSjis(line));
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException io) {
			io.printStackTrace();
			result = false;
		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException io1) {
				io1.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Same CRLF rule as writeTextFile, but the stream opens in append mode, so existing content is
	 * kept and the new text follows it.
	 */
	static public boolean appendTextFile(String filePath, String contents)
	{
		boolean result = true;

		FileOutputStream fileWriter = null;
		byte[] sjisContents;
		try {
			fileWriter = new FileOutputStream (filePath, true);

			int lastPos = contents.length() - 2;
			sjisContents = null;
			if (lastPos < 0)
			{
				contents += "\r\n";
				sjisContents = encodeSjis(contents);
			} else {
				String s = contents.substring(contents.length() - 2);
				
				int div = s.compareTo("\r\n"); 
				if (div != 0)
				{	
					contents += "\r\n";
					sjisContents = encodeSjis(contents);
				} else {
					sjisContents = encodeSjis(contents);
				}
			}

			fileWriter.write(sjisContents);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException io) {
			io.printStackTrace();
			result = false;
		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException io1) {
				io1.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * The stream is opened without the append flag, so the file is replaced. The catch closes the
	 * stream and rethrows; Java's precise rethrow lets throw e compile under throws IOException
	 * because the try block throws only IOException types as checked exceptions.
	 */
	static private void appendBytes(String filePath, byte[] bytes) throws IOException
	{
		FileOutputStream fileWriter = null;
		try {
			fileWriter = new FileOutputStream (filePath);
			fileWriter.write(bytes, 0, bytes.length);
			fileWriter.close();
		} catch (Exception e) {
			if (fileWriter != null)
				try {
					fileWriter.close();
				} catch (Exception e1) {
				}
			throw e;
		}
	}
	
	/**
	 * Compresses the bitmap to PNG and writes it under the given name with the extension replaced,
	 * so "/dir/thumb.jpg" becomes "/dir/thumb.png". Errors are logged or swallowed, so the caller
	 * cannot tell whether the file was written.
	 */
	static public void saveBitmapPng(Bitmap bitmap, String thumbnailName)
	{
		try
		{
			byte[] srv = compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
			
			String extension = ".png";
			thumbnailName = getPathPart(thumbnailName, CommonUtils.TEXT) + extension;
			appendBytes(thumbnailName, srv);
		} catch (Exception e) {
			Log.e("", e.toString());
		} catch (Throwable e) {
		}
	}
	
	/**
	 * PNG is lossless, so the quality argument has no effect for that format.
	 */
	static private byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(format, quality, os);
		byte[] result = os.toByteArray();
		return result;
	}
	
	/**
	 * Reads the whole file as SJIS and appends its lines, split only at CRLF, to linesArray
	 * without clearing the list first. The text after the last CRLF is always added, so
	 * "a\r\nb\r\n" gives "a", "b" and a final "". Returns false, adding nothing, on a missing
	 * file, a short read or an unsupported charset.
	 */
	static public boolean readLines(String filePath, ArrayList<String> linesArray) {
		boolean ret = true;
		
		byte[] wholeFileBinaries = null;

		FileInputStream fileReader = null;

		try {
			File f = new File(filePath);
			if (!f.exists())
			{
				return false;
			}
			
			int count = (int)f.length();
			wholeFileBinaries = new byte[count];

			fileReader = new FileInputStream (filePath);
			int readCount = fileReader.read(wholeFileBinaries);
			fileReader.close();

			if (readCount != count)
				ret = false;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		if (ret)
		{
			String wholeFileStringNew;
			try {
				wholeFileStringNew = new String(wholeFileBinaries, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			
			int indexPos = 0;
			while (true)
			{
				int crlfPos = wholeFileStringNew.indexOf("\r\n", indexPos);
				if (crlfPos == -1)
				{
					String token = wholeFileStringNew.substring(indexPos);
					linesArray.add(token);
					break;
				}
				
				String token = wholeFileStringNew.substring(indexPos, crlfPos);
				linesArray.add(token);
				
				indexPos = crlfPos + 2;
			}
		}
		
		return ret;
	}
	
	// splits text at CRLF, CR or LF; when a start marker line is found it is removed together with all lines before it
	static public boolean splitLines(String text, ArrayList<String> lines, String startMarker)
	{
		int index = 0;
		while (true)
		{
			int crlfPos = text.indexOf("\r\n", index);
			int crPos = text.indexOf("\r", index);
			int lfPos = text.indexOf("\n", index);
			int breakPos;
			int breakLength;
			// Takes whichever of CR or LF comes first; a CR followed directly by LF counts as one
			// two-character break.
			if (crPos == -1 || (lfPos != -1 && lfPos < crPos))
			{
				breakPos = lfPos;
				breakLength = 1;
			}
			else
			{
				breakPos = crPos;
				breakLength = (crPos == crlfPos) ? 2 : 1;
			}
			
			if (crlfPos == -1 && crPos == -1 && lfPos == -1)
			{
				if (text.length() > index)
				{
					String last = text.substring(index).trim();
					if (last.compareTo("") != 0)
						lines.add(last);
				}
				
				// The marker search covers the whole list, including entries that were in it
				// before this call.
				if (startMarker != null)
				{
					int count = lines.size();
					int markerIndex = -1;
					for (int i = 0; i < count; i++)
					{
						if (lines.get(i).compareTo(startMarker) == 0)
						{
							markerIndex = i;
							break;
						}
					}
					
					// Removing index 0 markerIndex + 1 times drops the marker and everything
					// before it.
					if (markerIndex != -1 && lines.size() > markerIndex)
					{
						for (int i = 0; i <= markerIndex; i++)
							lines.remove(0);
					}
				}
				return true;
			}
			
			// Only an empty segment whose break ends the text is dropped. "a\n\nb" gives "a", ""
			// and "b", "\r\n" alone gives nothing, and only the final segment is trimmed and then
			// dropped when blank.
			if (text.length() > index + breakLength)
				lines.add(text.substring(index, breakPos));
			
			index = breakPos + breakLength;
		}
	}
	
	/**
	 * Walks from the end, so removing an entry does not shift the ones still to be checked.
	 */
	static public void removeEmptyLines(ArrayList<String> lines)
	{
		for (int i = lines.size() - 1; i != -1; i--)
		{
			String line = lines.get(i);
			if (line.compareTo("") == 0 || line.compareTo("\n") == 0 || line.compareTo("\r\n") == 0)
				lines.remove(i);
		}
	}

	/**
	 * The stream is opened without the append flag, so the file is replaced. Lines are encoded as
	 * UTF-8, unlike in writeLines, and follow the same CRLF rule.
	 */
	static public boolean appendLines(String filePath, ArrayList<String> contents)
	{
		boolean result = true;

		FileOutputStream fileWriter = null;
		byte[] sjisContents;
		try {
			fileWriter = new FileOutputStream (filePath);

			int count = contents.size();
			for (int i = 0; i < count; i++)
			{
				String line = contents.get(i);
				
				int lastPos = line.length() - 2;
				sjisContents = null;
				if (lastPos < 0)
				{
					line += "\r\n";
					sjisContents = encodeUtf8(line);
				} else {
					String s = line.substring(line.length() - 2);
					
					int div = s.compareTo("\r\n"); 
					if (div != 0)
					{	
						line += "\r\n";
						sjisContents = encodeUtf8(line);
					} else {
						sjisContents = encodeUtf8(line);
					}
				}
	

				fileWriter.write(sjisContents);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException io) {
			io.printStackTrace();
			result = false;
		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();
			} catch (IOException io1) {
				io1.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Sorts paths by the date from getExifDateMillis, newest first unless ascending is true. Each
	 * comparison reads the EXIF data of both files again. Arrays.sort on objects is stable, so
	 * files with equal dates keep their order. The list is refilled from File.getPath, which may
	 * normalise the strings.
	 */
	static public void sortFilesByDate(ArrayList<String> files, boolean ascending)
	{
		File[] tmp = new File[files.size()];
		int count = files.size();
		for (int i = 0; i < count; i++)
		{
			tmp[i] = new File(files.get(i));
		}
		
   	 	FileDateComparator orderComparator = new FileDateComparator(ascending) {
   	 		@Override
   	 		public int compareFiles(File a, File b) {
   	 			long msA = CommonUtils.getExifDateMillis(a);
   	 			long msB = CommonUtils.getExifDateMillis(b);
   	 			
   	 			if (msA == msB)
   	 				return 0;
   	 			
   	 			// ascending here resolves to the inherited FileDateComparator field set through
   	 			// the constructor, which holds the same value as the method parameter.
   	 			if (ascending)
   	 			{
   	 				if (msA > msB)
   	 					return +1;
   	 				return -1;
   	 			}
   	 			
   	 			if (msA < msB)
   	 				return +1;
   	 			return -1;
   	 		}
   	 	};
   	 	Arrays.sort(tmp, orderComparator);
   	 	
   	 	files.clear();
   	 	count = tmp.length;
   	 	files.ensureCapacity(count);
   	 	for (int i = 0; i < count; i++)
   	 	{
   	 		files.add(tmp[i].getPath());
   	 	}
	}
	
	/**
	 * Maps the text before each line's first comma to the rest of the line, so "id,a,b" maps "id"
	 * to "a,b". A line without a comma maps "" to the whole line, and for a repeated key the later
	 * line's value wins.
	 */
	static public HashMap<String, String> buildKeyMap(ArrayList<String> lines)
	{
		HashMap<String, String> ht = new HashMap<String, String>(lines.size() * 2);
		int count = lines.size();
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			buff.setLength(0);
			String line = lines.get(i);
			buff.append(line);
			String key = removeFirstField(buff);
			
			ht.put(key, buff.toString());
		}
		return ht;
	}
	
	/**
	 * Removes the first comma-separated field from the buffer in place and returns it; without a
	 * comma the buffer is left unchanged and "" is returned.
	 */
	static public String removeFirstField(StringBuilder inoutBuff)
	{
		String title = "";
		int index = inoutBuff.indexOf(",");
		if (index != -1)
		{
			String remaining = inoutBuff.substring(index + 1);
			title = inoutBuff.substring(0, index);
			inoutBuff.setLength(0);
			inoutBuff.append(remaining);
		}
		else
		{
			title = "";
		}
		return title;
	}
	
	/**
	 * Frees both generators and sets them to null; playTone and playTemporaryTone create new ones
	 * on their next call.
	 */
	static public void releaseTone()
	{
		if (toneGenerator != null)
		{
			toneGenerator.release();
			toneGenerator = null;
		}
		if (temporaryTone != null)
		{
			temporaryTone.release();
			temporaryTone = null;
		}
		return;
	}
		
	/**
	 * Releases the previous temporary generator, then creates a new one for kinds 0 to 6 and
	 * starts its tone. The generator stays in temporaryTone so that the next call or releaseTone
	 * can free it. Kinds 1, 5 and 6 play at maximum volume and the others at 70; any other kind
	 * only releases the previous tone.
	 */
	static public void playTemporaryTone(int toneKind)
	{
		if (temporaryTone != null)
		{
			temporaryTone.release();
			temporaryTone = null;
		}
		if (toneKind == 0)
		{
			ToneGenerator tone = temporaryTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
			tone.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
		if (toneKind == 1)
		{
			ToneGenerator tone = temporaryTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
			tone.startTone(ToneGenerator.TONE_PROP_NACK);
		}
		if (toneKind == 2)
		{
			ToneGenerator tone = temporaryTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
			tone.startTone(ToneGenerator.TONE_PROP_BEEP2);
		}
		if (toneKind == 3)
		{
			ToneGenerator tone = temporaryTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
			tone.startTone(ToneGenerator.TONE_PROP_PROMPT);
		}
		if (toneKind == 4)
		{
			ToneGenerator tone = temporaryTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 70);
			tone.startTone(ToneGenerator.TONE_PROP_ACK);
		}
		if (toneKind == 5)
		{
			ToneGenerator tone = temporaryTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
			tone.startTone(ToneGenerator.TONE_SUP_RADIO_ACK);
		}
		if (toneKind == 6)
		{
			ToneGenerator tone = temporaryTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
			tone.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
		}
		
		return;
	}
	
	/**
	 * Long-lived generator for playTone, created on first use at volume 100 and kept until
	 * releaseTone.
	 */
	static ToneGenerator toneGenerator = null;
	
	/**
	 * Holds the generator from the latest playTemporaryTone call.
	 */
	private static ToneGenerator temporaryTone = null;
	
	/**
	 * Plays kinds 0 to 6 on the shared generator without recreating it; an unknown kind plays
	 * nothing, though the generator is still created.
	 */
	static public void playTone(int toneKind)
	{
		if (toneGenerator == null)
		{
			toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		}

		if (toneKind == 0)
		{
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
		else if (toneKind == 1)
		{
			toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
		}
		else if (toneKind == 2)
		{
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
		}
		else if (toneKind == 3)
		{
			toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT);
		}
		else if (toneKind == 4)
		{
			toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
		}
		else if (toneKind == 5)
		{
			toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_ACK);
		}
		else if (toneKind == 6)
		{
			toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
		}
		
		return;
	}
	
	/**
	 * Recursively scales a laid-out view tree by scale, handling children before their parent; a
	 * GridView's children are scaled but the GridView itself is not. For a view with layout
	 * params, explicit positive sizes are recomputed from the measured size, and margins and
	 * AbsoluteLayout positions are multiplied. Padding is scaled too, except on check boxes and on
	 * radio buttons without a StateListDrawable background. A view without layout params keeps its
	 * own size, margins and padding. Values are truncated to int, so a margin of 5 at scale 1.5
	 * becomes 7.
	 */
	static public void scaleView(View v, float scale) {
		boolean keepPadding = true;
		
		try {
			if (Class.forName("android.widget.Button").isInstance(v))
			{
				String clsTxt = ((TextView)v).getText().toString();
				clsTxt.compareTo("樹種");
				clsTxt.compareTo("材長");
			}
		} catch (ClassNotFoundException e) {
		}
		
		boolean plainBackground = false;
		boolean isGridView;
		try {
			if (Class.forName("android.view.ViewGroup").isInstance(v))
			{
				ViewGroup vg = (ViewGroup)v;
				
				int children = vg.getChildCount();
				for (int i = 0; i < children; i++)
				{
					View subView = (View)vg.getChildAt(i);
					scaleView(subView, scale);
				}
			}
			
			isGridView = Class.forName("android.widget.GridView").isInstance(v);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		
		if (isGridView)
		{
			return;
		}
		
		float width = v.getWidth();
		float height = v.getHeight();
		
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		
		if (lp != null)
		{
			// Only explicit pixel sizes change: MATCH_PARENT and WRAP_CONTENT are negative and
			// left alone, and a view not yet laid out (width or height 0) keeps its value.
			if (lp.width > 0)
				if (width != 0)
					lp.width = (int)(width * scale);
			if (lp.height > 0)
				if (height != 0)
					lp.height = (int)(height * scale);
	        
			v.setLayoutParams(lp);
			
			// keepPadding stays true for check boxes and for radio buttons whose background is
			// missing, is not a StateListDrawable, or cannot be read. Every other view, and any
			// view whose margin handling throws, has its padding scaled.
			paddingCheck:
			{
				checkBoxCheck:
				{
					try {
						if (Class.forName("android.view.ViewGroup$MarginLayoutParams").isInstance(lp))
					    {
					    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
					    	if (mlp != null)
					    	{
								int moveX = mlp.leftMargin;
								int moveY = mlp.topMargin;
								moveX = (int)(moveX * scale);
								moveY = (int)(moveY * scale);
								
								mlp.leftMargin = moveX;
								mlp.topMargin = moveY;
								
								moveX = mlp.rightMargin;
								moveY = mlp.bottomMargin;
								moveX = (int)(moveX * scale);
								moveY = (int)(moveY * scale);
								
								mlp.rightMargin = moveX;
								mlp.bottomMargin = moveY;
					    		
					    		v.setLayoutParams(mlp);
					    	}
					    }
						
						if (Class.forName("android.widget.AbsoluteLayout$LayoutParams").isInstance(lp))
					    {
					    	AbsoluteLayout.LayoutParams mlp = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
							
							int moveX = mlp.x;
							int moveY = mlp.y;
							moveX = (int)(moveX * scale);
							moveY = (int)(moveY * scale);
							
							mlp.x = moveX;
							mlp.y = moveY;
				    		
				    		v.setLayoutParams(mlp);
					    }
						
						if (!Class.forName("android.widget.RadioButton").isInstance(v))
							break checkBoxCheck;
						
						((RadioButton)v).getText().toString();
					} catch (Throwable e) {
						keepPadding = false;
						break paddingCheck;
					}
					
					// radio buttons keep their padding unless drawn with a selector background
					try {
						Drawable d = v.getBackground();
						// Relies on the drawable's toString beginning with its class name, so
						// indexOf(...) != 0 means the background is not a StateListDrawable.
						if (d == null || d.toString().indexOf("android.graphics.drawable.StateListDrawable") != 0)
							plainBackground = true;
					} catch (Throwable e) {
						break paddingCheck;
					}
				}
				
				// check boxes keep their padding
				try {
					if (!Class.forName("android.widget.CheckBox").isInstance(v))
						keepPadding = plainBackground;
				} catch (Throwable e) {
					keepPadding = plainBackground;
				}
			}
			
			if (!keepPadding)
			{
				float paddingTop = v.getPaddingTop();
				
				int l = (int)(v.getPaddingLeft() * scale);
				int t = (int)(paddingTop * scale);
				int r = (int)(v.getPaddingRight() * scale);
				int b = (int)(v.getPaddingBottom() * scale);
				
				v.setPadding(l, t, r, b);
			}
		}
	}
	
	/**
	 * Starts the system install activity for the file; any failure, such as no activity handling
	 * the intent, is shown as a long toast instead of being thrown.
	 */
	public static void installApk(Context c, String filePath)
	{
		try {
			Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
			File f = new File(filePath);
			intent.setData(Uri.fromFile(f));
			c.startActivity(intent);
		} catch (Throwable e) {
			Toast.makeText(c, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * One player shared by every playSound call; the reset at the start of each call stops
	 * whatever it was playing.
	 */
	static public MediaPlayer mediaPlayer = new MediaPlayer();
	
	/**
	 * Plays a file given relative to getSdcardPath. errorMessage is cleared first and stays empty
	 * on success. It receives a not-found message when the file is missing, and a failure message
	 * when reset, setDataSource, prepare or start throws. prepare runs synchronously on the
	 * calling thread.
	 */
	static public void playSound(String sourcePath, StringBuilder errorMessage)
	{
		errorMessage.setLength(0);
		try
		{
			String fileName = sourcePath;
			String fileFullPath = CommonUtils.getSdcardPath();
			fileFullPath = fileFullPath + fileName;
			File fi = new File(fileFullPath);
			if (!fi.exists())
			{
				errorMessage.append("音声ファイルがありません");
				return;
			}
			
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fileFullPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (Throwable e)
		{
			errorMessage.append("音声の出力に失敗");
		}
		
		return;
	}
	
	/**
	 * Copies in 4 KB blocks. The destination is deleted before copying starts and deleted again
	 * when the copy fails, so a failed copy, a missing source included, leaves no destination file
	 * at all. Returns true only when every block was written and both streams were closed.
	 */
	public static boolean copyFile(String originalPathFile, String afterPathFile)
	{
		File original = new File(originalPathFile);
		
		File after = new File(afterPathFile);
		if(after.exists()) {
			after.delete();
		}
		
		boolean result = false;
		
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(original);
			os = new FileOutputStream(after);
   	        byte[] buffer = new byte[1024*4];
   	        int len = 0;
   	        while (-1 != (len = is.read(buffer))) {
   	            os.write(buffer, 0, len);
   	        }
   	        is.close();
   	        os.close();
   	        result = true;
		}
		catch (Throwable tx)
		{
		}
		finally
		{
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
		
		if (!result)
		{
			if(after.exists()) {
				after.delete();
			}	
		}

		return result;
	}
	
	/**
	 * Sorts a copy of the list by value with String.compareTo, swapping the operands for
	 * descending order; the input list keeps its order. Elements with equal values keep their
	 * relative order, because the object sort is stable.
	 */
	public static ArrayList<StringHolder> sortByName(List<StringHolder> allSelected, boolean ascending)
	{
		StringHolder[] arrSorted = allSelected.toArray(new StringHolder[0]);
		
		Arrays.sort(arrSorted,
			new OrderComparator(ascending) {
				public int compare(Object a, Object b){
					StringHolder ia = (StringHolder)a;
			        StringHolder ib = (StringHolder)b;
			        if (ascending)
			        	return ia.value.compareTo(ib.value);
			        else
			        	return ib.value.compareTo(ia.value);
			    }
			});
		
		ArrayList<StringHolder> sorted = new ArrayList<StringHolder>();
		sorted.addAll(java.util.Arrays.asList(arrSorted));
		
		return sorted;
	}
	
	/**
	 * Sorts a copy of the list by count, ascending or descending, and returns 0 for equal counts
	 * so that ties keep their input order.
	 */
	public static ArrayList<Counter> sortByValue(List<Counter> allSelected, boolean ascending)
	{
		Counter[] arrSorted = allSelected.toArray(new Counter[0]);
		
		Arrays.sort(arrSorted,
			new OrderComparator(ascending) {
				public int compare(Object a, Object b){
					Counter ia = (Counter)a;
			        Counter ib = (Counter)b;
			        
			        int result = 0;
			        if (ia.count == ib.count)
			        	result = 0;
			        else if (ascending)
			        	if (ia.count > ib.count)
			        		result = 1;
			        	else
			        		result = -1;
			        else
			        	if (ia.count < ib.count)
			        		result = 1;
			        	else
			        		result = -1;

			        return result;
			    }
			});
		
		ArrayList<Counter> sorted = new ArrayList<Counter>();
		sorted.addAll(java.util.Arrays.asList(arrSorted));
		
		return sorted;
	}
	
	/**
	 * Recursively multiplies the text size of each TextView in the tree that has a positive size.
	 * getTextSize reports pixels, so the new size is set with COMPLEX_UNIT_PX; plain
	 * setTextSize(float) would read the number as sp and apply the density a second time. 30 px at
	 * scale 0.5 becomes 15 px.
	 */
	public static void scaleTextSizes(View v, float scale) {
		try {
			if (Class.forName("android.view.ViewGroup").isInstance(v))
			{
				ViewGroup vg = (ViewGroup)v;
				
				int children = vg.getChildCount();
				for (int i = 0; i < children; i++)
				{
					View subView = (View)vg.getChildAt(i);
					scaleTextSizes(subView, scale);
				}
			}
			
			if (Class.forName("android.widget.GridView").isInstance(v))
			{
				return;
			}
		} catch (ClassNotFoundException e) {
		}

		try {
			if (Class.forName("android.widget.RadioButton").isInstance(v))
			{
				((TextView)v).getText().toString();
			}
			
			if (Class.forName("android.widget.TextView").isInstance(v))
			{
				float textSize = ((TextView)v).getTextSize();
				
				if (textSize > 0)
				{	
					((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * scale));
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Returns true only when the file existed and was deleted; any exception, a security exception
	 * included, gives false.
	 */
	public static boolean deleteFile(String fileFullPath)
	{
		boolean b = false;
		File file = new File(fileFullPath);
		try {
			if (file.exists())
			{
				b = file.delete();
			}
		} catch (Throwable e) {
		}
		
		return b;
	}
	
	/**
	 * Returns the result of File.renameTo, which reports false instead of throwing when the rename
	 * cannot be done, for example across file systems.
	 */
	public static boolean renameFile(String pathBefore, String pathAfter)
	{
		File file = new File(pathBefore);
		File dst = new File(pathAfter);

		boolean result = false;
		
		try {
			result = file.renameTo(dst);
		} catch (Throwable e) {
			e.toString();
		}
		
		return result;
	}
	
	/**
	 * Deletes dataDir/shared_prefs/ followed by the name exactly as given, with no extension
	 * added, and reports whether a file was removed; also returns false when the package info
	 * cannot be read.
	 */
	public static boolean deleteSharedPref(Context context, String sharedPrefName)
	{
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		String ret = appInfo.dataDir + File.separator + "shared_prefs" + File.separator;
		String fname = ret + sharedPrefName;
		
		long b = new File(fname).length();
		
		boolean success = deleteFile(fname);

		return success;
	}
	
	/**
	 * Returns true when the directory already exists or mkdir creates it. mkdir makes only the
	 * last level, so the parent must already exist, and a path that exists as a file gives false.
	 * With a context, a newly created directory receives makeday.txt holding the creation
	 * timestamp, which is then passed to the media scanner; the outcome for that file does not
	 * change the result.
	 */
	public static boolean makeDirectory(String dirFullPath, Context context)
	{
		boolean result = false;
		
		try {
			File file = new File(dirFullPath);
			if (file.exists() && file.isDirectory())
			{
				return true;
			}
			else
			{
				if (!file.exists())
				{
					result = file.mkdir();
				
					if (result)
					{
						if (context != null)
						{	
							String endStr = dirFullPath.substring(dirFullPath.length() - 1);
							if (endStr.compareTo("/") != 0)
								dirFullPath += "/";
							
		                	ArrayList<String> logRecord = new ArrayList<String>();
		                	
		                	long dtCreated = System.currentTimeMillis();
							java.util.Date dateTime;
							String strTimeStamp;
							dateTime = new java.util.Date(dtCreated);
					        strTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(dateTime);
					        logRecord.add(strTimeStamp);
					        
		                	String makeDayFilePath = dirFullPath + "makeday.txt";
		                	boolean res = writeLines(makeDayFilePath, logRecord);

		                	if (res)
		                	{
		                		scanMediaFile(context, makeDayFilePath);
		                	}
						}
					}
				}
			}
		} catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	public static boolean writeBytes(String targetFile, byte[] srcBytes)
	{
		int srcLength = srcBytes.length;
		return writeBytes(targetFile, srcBytes, srcLength, false);
	}
	
	public static boolean writeBytes(String targetFile, byte[] srcBytes, int srcLength)
	{
		return writeBytes(targetFile, srcBytes, srcLength, true);
	}
	
	/**
	 * avoidOverwrite is passed as the append flag of FileOutputStream: true appends and false
	 * replaces the file. The two-argument overload therefore replaces and the three-argument one
	 * appends, and srcLength may be smaller than the array to write only a prefix.
	 */
	public static boolean writeBytes(String targetFile, byte[] srcBytes, int srcLength, boolean avoidOverwrite)
	{
		boolean success = false;
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(targetFile, avoidOverwrite);
			fos.write(srcBytes, 0, srcLength);
			success = true;
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	/**
	 * Treats each entry as a file path, reads it as SJIS and appends its text to target in MS932,
	 * making sure it ends with CRLF. A source that cannot be read leaves the buffer empty, so a
	 * lone CRLF is appended for it. Always returns true.
	 */
	public static boolean appendLinesToFile(List<String> sourceStack, String target)
	{
		int count = sourceStack.size();
		StringBuilder buff = new StringBuilder(8000 * 2);
		
		for (int i = 0; i < count; i++)
		{
			String s = sourceStack.get(i);
			
			readTextFile(s, buff);
			appendTextFile(target, buff.toString());
		}
		
		return true;
	}
	
	public static Uri toFileUri(StringBuilder filePath)
	{
		String s = filePath.toString();
		return Uri.fromFile(new File(s));
	}
	
	/**
	 * Places plain text on the primary clip with the label "text_data"; any failure is ignored.
	 */
	public static void copyToClipboard(Context context, String text)
	{
		try {
			ClipData.Item item = new ClipData.Item(text);
			String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
			ClipData data = new ClipData(new ClipDescription("text_data", mimeTypes), item);
			((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(data);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Asks the media scanner to index one path, typed as application/octet-stream, with no
	 * completion callback; a failure is shown as a short toast.
	 */
	public static void scanMediaFile(Context context, String filePath)
	{
		try {
			MediaScannerConnection.scanFile(context, new String[] { filePath }, new String[] {
			"application/octet-stream" }, null);
         } catch(Throwable e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
         }
	}
}
