/*
 * Static helpers for an Android app: reading and writing whole text files in Shift-JIS (MS932) or
 * UTF-8 with CRLF line ends, splitting and parsing delimited text, hex and XOR checksum handling,
 * color and time conversions, file and path utilities, and view helpers for debouncing buttons,
 * measuring positions and rescaling fonts and sizes. Most methods are independent, but the save
 * methods all encode through UnicodeToShiftJisMemory or UnicodeToUTF8Memory, GGA_CheckSumCheck
 * relies on _GetCalBCC and _HexToMozi, and FileCutter3 relies on splitPath. Shared static state is
 * limited to the held ToneGenerator, the MediaPlayer used by PlaySound and the scratch buffer of
 * _HexToMozi. RGB is a non-static inner class, so the static color methods build a throwaway jbase
 * instance to create one.
 */
package be.solvifen.time.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class jbase
{
	/**
	 * Being static, this one object is the same lock for every caller that synchronizes on it.
	 */
	public		static Object	m_ThreadLockObj = new Object();

	/**
	 * Disables the view immediately and posts a runnable that re-enables it 1000 ms later. The
	 * runnable is returned so the caller can cancel it with removeCallbacks. With a null handler a
	 * new Handler is made, which binds to the calling thread's Looper, so the call must then come
	 * from such a thread.
	 */
	private Runnable __StopOfMultPushing(Handler h, final View butt)
	{
		if (h == null) h = new Handler();

		butt.setEnabled(false);

		// 1秒後に再度有効化する
		Runnable r = new Runnable2(butt)
		{
			// Casts m_HolderObject back to a View and enables it again once the delay has passed.
			public void run()
			{
				// 時間経過したから standup!
				View butt2 = (View)m_HolderObject;
				butt2.setEnabled(true);
			}
		};

		h.postDelayed(r, 1000);

		return r;
	}
	/**
	 * Builds a jbase instance only because the worker method is an instance method; the instance
	 * holds no state.
	 */
	public static Runnable StopOfMultPushing(Handler h, final View view)
	{
		jbase j = new jbase();
		return j.__StopOfMultPushing(h, view);
	}
	/**
	 * Walks from the last index down to 0, so removing an element never shifts an index that still
	 * has to be checked.
	 */
	public static void StringArrayListOfSpaceNothing(ArrayList<String> array)
	{// 何もない行を削除する
		int i, size;
		size = array.size();

		for (i=size-1; i!=-1; i--)
		{
			// Only exact matches are removed; a line holding spaces, or a lone "\r", is kept.
			if ( (array.get(i).compareTo("") == 0) || 
			     (array.get(i).compareTo("\n") == 0) || 
			     (array.get(i).compareTo("\r\n") == 0) )
			{
				array.remove(i);
			}
		}

		return;
	}
	/**
	 * Parses text of the form "YYYY:MM:DD hh:mm:ss" into a SYSTEMTIME, returning the value
	 * Free1970 sets whenever the input is null, short, malformed or not numeric.
	 */
	public static SYSTEMTIME ExifTimeToSystemTime(String shorttime)
	{
		String str;
		SYSTEMTIME _st = new SYSTEMTIME();
		_st.Free1970();

		if (shorttime == null) return _st;
		// Anything shorter than 19 characters cannot hold the full date and time, so it is
		// rejected before splitting.
		if (shorttime.length() < 19) return _st;

		str = shorttime;
		// Turning the space between date and time into a colon lets one split produce exactly six
		// fields; the -1 limit keeps empty fields, so a stray colon changes the count and fails
		// the check below.
		str = str.replace(" ", ":");
		String[] _targets = str.split("\\:",-1);
		if (_targets.length != 6) return _st;

		try{
			_st.wYear   = (short)Integer.parseInt(_targets[0], 10);
			_st.wMonth  = (short)Integer.parseInt(_targets[1], 10);
			_st.wDay    = (short)Integer.parseInt(_targets[2], 10);
			_st.wHour   = (short)Integer.parseInt(_targets[3], 10);
			_st.wMinute = (short)Integer.parseInt(_targets[4], 10);
			_st.wSecond = (short)Integer.parseInt(_targets[5], 10);
		}catch(Throwable E){
			// Resets the whole value so a failure part-way through never leaves some fields filled
			// in from the input.
			_st.Free1970();
		}

		return _st;
	}
	/**
	 * Returns true only when the file existed and was deleted; a missing file gives false.
	 */
	public static boolean deleteFile(String filename)
	{
		File file = new File(filename);
		boolean retFlag;

		retFlag = false;
		try{
			if (file.exists()) retFlag = file.delete();
		}
		catch(Throwable E){
		}

		return retFlag;
	}
	/**
	 * Copies a file byte for byte and returns true on success; on any failure the partly written
	 * target is removed.
	 */
	public static boolean copyFile(String copyfrom, String copyto)
	{
		// ファイル複製
		boolean retFlag;

		File file = new File(copyfrom);
		File file2 = new File(copyto);
	
		//もしコピー先のファイルが存在するなら、
		//上書きする前に削除する
		if(file2.exists()){
			// An existing target is removed first, so a failed copy does not leave the old
			// contents behind either.
			file2.delete();
		}

		retFlag = false;
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new FileInputStream(file);
			out = new FileOutputStream(file2);
	
			byte[] buf = new byte[1024 * 4];
			int len = 0;
			while(( len = in.read(buf)) != -1 ){
				out.write(buf, 0,  len);
			}
	
			in.close();
			out.close();

			retFlag = true;
		}
		catch(Throwable E){
			retFlag = false;
		}
		finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
			// 失敗したら中途半端なコピー先を削除する
			if (retFlag == false) {
				// Reached after an exception, so only a partial copy made by this call is removed
				// here.
				if (file2.exists()) {
					file2.delete();
				}
			}
		}

		return retFlag;
	}
	/**
	 * Builds the path dataDir/shared_prefs/filename inside the app's data directory and deletes
	 * that file; returns false if the app's own package info cannot be read.
	 */
	public static boolean deleteFileUserArea(Context context, String filename)
	{
		String dir, filename2;
		long allsize;
		ApplicationInfo ai;

        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
			return false;
        }
        dir = ai.dataDir;
        dir = dir + File.separator+"shared_prefs"+File.separator;
        filename2 = dir + filename;

		File file = new File(filename2);
		allsize = file.length();

		//削除する
		return deleteFile(filename2);
	}
	/**
	 * Returns true when the text parses as a double; null or unparsable text is caught and gives
	 * false.
	 */
	public static boolean DoubleCheck(String doubletext)
	{
		boolean boolret;
		try {
			Double d = Double.parseDouble(doubletext);
			boolret = true;
    	} catch (Exception E){
    		boolret = false;
    	}

    	return boolret;
	}
	/**
	 * Returns null when the view's text is not a number, otherwise the parsed value, so callers
	 * must check for null before unboxing.
	 */
	public static Double DoubleCheckControl(TextView tv)
	{
		Double d;
		String s;

		s = tv.getText().toString();
		if (DoubleCheck(s) == false) return null;
		else
		{
			d = new Double(Double.parseDouble(s));
		}

		return d;
	}
	/**
	 * Same test as DoubleCheck but for a base-10 int; values beyond the int range give false.
	 */
	public static boolean IntCheck(String inttext)
	{
		boolean boolret;
		try {
			Integer i = Integer.parseInt(inttext);
			boolret = true;
    	} catch (Exception E){
    		boolret = false;
    	}

    	return boolret;
	}
	/**
	 * Returns null for text that is not an int, otherwise the parsed value.
	 */
	public static Integer IntCheckControl(TextView tv)
	{
		Integer i;
		String s;

		s = tv.getText().toString();
		if (IntCheck(s) == false) return null;
		else
		{
			i = new Integer(Integer.parseInt(s));
		}

		return i;
	}
	/**
	 * Same test for long, so values too large for IntCheck can still pass here.
	 */
	public static boolean LongCheck(String inttext)
	{
		boolean boolret;
		try {
			Long i = Long.parseLong(inttext);
			boolret = true;
    	} catch (Exception E){
    		boolret = false;
    	}

    	return boolret;
	}
	/**
	 * Wraps a into the range 0 to b-1 by repeated subtraction or addition; b must be positive.
	 * Example: a=12, b=5 gives 2, and a=-3, b=5 gives 2. Very large quotients cost one loop pass
	 * each.
	 */
	public static long AutoLoop(long a, long b)
	{
		while (a >= b)
			a -= b;

		while (a < 0)
			a += b;

		return a;
	}
	/**
	 * The one generator kept alive so a tone is not cut off when its generator is collected.
	 */
	private static ToneGenerator beepTone = null;

	/**
	 * Releases the previously held generator before holding the new one, so at most one is kept
	 * alive.
	 */
	private static ToneGenerator keepBeep(ToneGenerator g)
	{
		if (beepTone != null) beepTone.release();
		beepTone = g;
		return g;
	}
	/**
	 * Plays one of seven fixed tones; the constructor arguments are stream type and volume (0 to
	 * 100). A kind outside 0 to 6 plays nothing.
	 */
	public static void Beep2(int kind)
	{
		if (kind == 0) keepBeep(new ToneGenerator(1, 70)).startTone(24);
		if (kind == 1) keepBeep(new ToneGenerator(1, 100)).startTone(26);
		if (kind == 2) keepBeep(new ToneGenerator(1, 70)).startTone(28);
		if (kind == 3) keepBeep(new ToneGenerator(1, 70)).startTone(27);
		if (kind == 4) keepBeep(new ToneGenerator(1, 70)).startTone(25);
		if (kind == 5) keepBeep(new ToneGenerator(1, 100)).startTone(19);
		if (kind == 6) keepBeep(new ToneGenerator(1, 100)).startTone(20);
	}
	/**
	 * Accepts 0-9, A-F and a-f.
	 */
	public static boolean ChechHexMoji(char c)
	{
		if (c >= '0' && c <= '9') return true;
		if (c >= 'A' && c <= 'F') return true;
		return (c >= 'a' && c <= 'f');
	}
	/**
	 * Returns true only if every character is a hex digit, so an empty string also gives true.
	 */
	public static boolean ChechHexString(String str)
	{
		char[] c = new char[str.length()];
		str.getChars(0, str.length(), c, 0);

		for (int i = 0; i < c.length; i++)
		{
			if (!ChechHexMoji(c[i])) return false;
		}

		return true;
	}
	/**
	 * Puts the text on the clipboard as a single plain-text item; any failure is swallowed.
	 */
	public static void ClipBordCopy(Context context, String text)
	{
		try {
			ClipData.Item item = new ClipData.Item(text);
			String[] mimeType = new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN };
			ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
			((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(cd);
		} catch (Throwable E) {
		}
	}

	/**
	 * Plain holder for three 0 to 255 channel values.
	 */
	public class RGB
	{
		int r, g, b;
	}
	/**
	 * Converts a packed value with red in the low byte to an Android ARGB color with full alpha.
	 */
	public static int ColorrefToJavaColor(int onedword)
	{
		RGB rgb;
		rgb=ColorrefToRGB(onedword);
		return RGBtoJavaColor(rgb.r, rgb.g, rgb.b);
	}
	/**
	 * Reads red from bits 0-7, green from 8-15 and blue from 16-23. Example: 0x00FF8040 gives
	 * r=0x40, g=0x80, b=0xFF.
	 */
	public static RGB ColorrefToRGB(int onedword){
		jbase j = new jbase();
		RGB rgb = j.new RGB();

		rgb.r=((onedword)&0xff);
		rgb.g=((onedword>>8)&0xff);
		rgb.b=((onedword>>16)&0xff);
		return rgb;
	}
	/**
	 * Inverse of ColorrefToJavaColor; alpha is dropped.
	 */
	public static int JavaColorToColorref(int color)
	{
		RGB rgb;
		rgb=JavaColortoRGB(color);
		return RGBtoColorref(rgb.r, rgb.g, rgb.b);
	}
	/**
	 * Masks off alpha, then takes red, green and blue by division. Example: 0xFF112233 gives red
	 * 0x11, green 0x22, blue 0x33.
	 */
	public static RGB JavaColortoRGB(int color)
	{
		int dum2;
		int red,green,blue;

		color=color&0xffffff;
		red=color/65536;
		dum2=color-(65536*red);
		green=dum2/256;
		blue=color-((65536*red)+(green*256));

		jbase j = new jbase();
		RGB rgb = j.new RGB();

		rgb.r=red;
		rgb.g=green;
		rgb.b=blue;

		return rgb;
	}
	/**
	 * Packs the channels as 0xRRGGBB and forces alpha to 0xFF. Inputs are not clamped, so values
	 * above 255 spill into the next channel.
	 */
	public static int RGBtoJavaColor(int red, int green, int blue)
	{
		int aaa;
		aaa=red*65536;
		aaa=aaa+green*256;
		aaa=aaa+blue;
		aaa=aaa|0xff000000;
		return aaa;
	}
	/**
	 * Packs red into the low byte, green into the next and blue into the third, with the top byte
	 * left 0.
	 */
	public static int RGBtoColorref(int red, int green, int blue)
	{
		return red + green*256 + blue*65536;
	}
	/**
	 * Returns true if, for any signature of this package, the lowercase hex form of the hashCode
	 * of its string form equals hashtext exactly.
	 */
	public static boolean ReleseModeCheck(Activity activity, String hashtext)
	{
		boolean retFlag = false;
		try {
			Signature[] signatures = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			int i;
			for (i = 0; i < signatures.length; i++)
			{
				// 署名文字列のハッシュ値を16進で比較する
				if (String.format("%x", signatures[i].toString().hashCode()).compareTo(hashtext) == 0)
					retFlag = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return retFlag;
	}
	/**
	 * Returns the permissions the package requests, or null if its own package info cannot be
	 * found.
	 */
	public static String[] getPermissionList(Context context)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return pi.requestedPermissions;
	}
	/**
	 * Overwrites the file with the string encoded as MS932, adding CRLF at the end if it is
	 * missing; returns false on I/O failure. The file is truncated as soon as it is opened.
	 */
	public static boolean SaveTextFileAll(String filepath, String str)
	{
		FileOutputStream out;
		boolean retcode = false;
		boolean nerdflag;

		out = null;
		try{
			out = new FileOutputStream(filepath);

		    // True when the text is shorter than two characters or does not end in CRLF; the
		    // length test comes first so substring never gets a negative index. Example: "ab\n"
		    // ends in "b\n", so "\r\n" is appended.
		    nerdflag = 
				(str.length() - 2 < 0) || 
				(str.substring(str.length() - 2).compareTo("\r\n") != 0);

		    if (nerdflag)
		    {
				str = str + "\r\n";
		    }

			byte[] _MoziCvHex = UnicodeToShiftJisMemory( str );

			out.write(_MoziCvHex);
		 	retcode = true;

		 	// Setting out to null after closing stops the finally block from closing it a second
		 	// time.
		 	out.close(); out = null;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally {
			if (out != null)
				try {out.close();}
				catch(IOException e) {e.printStackTrace();}
		}

		return retcode;
	}
	/**
	 * Writes each element as one line in MS932, adding CRLF to any element that does not already
	 * end with it.
	 */
	public static boolean SaveTextFileAll(String filepath, ArrayList<String> array)
	{
		FileOutputStream out;
		boolean retcode = false;
		String str;

		out = null;
		try{
			out = new FileOutputStream(filepath);

			int i, size;
			boolean nerdflag;

			size = array.size();
			for (i=0; i < size; i++)
			{
			    nerdflag = 
					(array.get(i).length() - 2 < 0) || 
					(array.get(i).substring(array.get(i).length() - 2).compareTo("\r\n") != 0);

			    if (nerdflag)
			    {
					str = array.get(i) + "\r\n";
			    }else{
			    	str = array.get(i);
			    }

				byte[] _MoziCvHex = UnicodeToShiftJisMemory( str );
				out.write(_MoziCvHex);
			}
		 	retcode = true;

		 	out.close(); out = null;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally {
			if (out != null)
				try {out.close();}
				catch(IOException e) {e.printStackTrace();}
		}

		return retcode;
	}
	/**
	 * Same output as the ArrayList overload; here the flag is true when the element already ends
	 * in CRLF.
	 */
	public static boolean SaveTextFileAll(String filepath, String[] array)
	{
		FileOutputStream out;
		boolean retcode = false;

		out = null;
		try{
			out = new FileOutputStream(filepath);

			int i;
			boolean nerdflag;

			for (i=0; i < array.length; i++)
			{
				nerdflag = (array[i].length() - 2 >= 0) &&
						(array[i].substring(array[i].length() - 2).compareTo("\r\n") == 0);

				if (nerdflag) out.write(UnicodeToShiftJisMemory(array[i]));
				else out.write(UnicodeToShiftJisMemory(array[i] + "\r\n"));
			}
		 	retcode = true;

		 	out.close(); out = null;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally {
			if (out != null)
				try {out.close();}
				catch(IOException e) {e.printStackTrace();}
		}

		return retcode;
	}
	/**
	 * Same line handling as the ArrayList overload, but encoded as UTF-8 without a BOM.
	 */
	public static boolean SaveTextFileAllUTF8(String filepath, ArrayList<String> array)
	{
		FileOutputStream out;
		boolean retcode = false;
		String str;

		out = null;
		try{
			out = new FileOutputStream(filepath);

			int i, size;
			boolean nerdflag;

			size = array.size();
			for (i=0; i < size; i++)
			{
			    nerdflag = 
					(array.get(i).length() - 2 < 0) || 
					(array.get(i).substring(array.get(i).length() - 2).compareTo("\r\n") != 0);

			    if (nerdflag)
			    {
					str = array.get(i) + "\r\n";
			    }else{
			    	str = array.get(i);
			    }

				byte[] _MoziCvHex = UnicodeToUTF8Memory( str );
				out.write(_MoziCvHex);
			}
		 	retcode = true;

		 	out.close(); out = null;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally {
			if (out != null)
				try {out.close();}
				catch(IOException e) {e.printStackTrace();}
		}

		return retcode;
	}
	/**
	 * Appends one line to the file in MS932, creating the file if absent, and adds CRLF when
	 * missing.
	 */
	public static boolean SaveTextFileAllAppend(String filepath, String str)
	{
		FileOutputStream out;
		boolean retcode = false;
		boolean nerdflag;

		out = null;
		try{
			out = new FileOutputStream(filepath, true);

		    nerdflag = 
				(str.length() - 2 < 0) || 
				(str.substring(str.length() - 2).compareTo("\r\n") != 0);

		    if (nerdflag)
		    {
				str = str + "\r\n";
		    }

			byte[] _MoziCvHex = UnicodeToShiftJisMemory( str );

			out.write(_MoziCvHex);
		 	retcode = true;

		 	out.close(); out = null;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally {
			if (out != null)
				try {out.close();}
				catch(IOException e) {e.printStackTrace();}
		}

		return retcode;
	}
	// FILETIME(100ns単位)とJavaのミリ秒を相互に変換する
	public static long ConvertOfJavaMiriTime2Filetime(long ms2)
	{
		// One millisecond is 10000 ticks of 100 ns; the fixed offset is added after scaling. The
		// inverse below subtracts the same offset.
		return 116445060000000000L + (10000 * ms2);
	}
	public static long ConvertOfFiletime2JavaMiriTime(long filetime)
	{
		long bigataimu, moziretuticks;

		bigataimu = 116445060000000000L;
		moziretuticks = filetime - bigataimu; 
		// Integer division drops ticks smaller than a millisecond, so a round trip is exact only
		// for values that started in milliseconds.
		return moziretuticks / 10000L;
	}
	public static long GetMirisec()
	{
		return Calendar.getInstance().getTimeInMillis();
	}
	public static String GetLocalTimeString()
	{
		Calendar calendar = Calendar.getInstance();
		int years = calendar.get(Calendar.YEAR);
		int months = calendar.get(Calendar.MONTH)+1;
		int days = calendar.get(Calendar.DAY_OF_MONTH);

		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minuts = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		// Calendar months start at 0, hence the +1 above; the result has the form yyyyMMdd-HHmmss
		// with zero padding.
		return String.format("%04d%02d%02d-%02d%02d%02d", years, months, days, hours, minuts, seconds);
	}

	/**
	 * Returns false for a null or empty array, otherwise whether any element equals str exactly.
	 */
	public static boolean IsSearchTextFromStringArray(String[] array, String str)
	{
		int i;
		if (array == null) return false;
		if (array.length == 0) return false;

		for (i = 0; i < array.length; i++)
		{
			if (array[i].compareTo(str) == 0) return true;
		}

		return false;
	}
	// 最初のカンマより前を返し、str にはカンマより後ろだけを残す
	public static String LeftCommmaSearchForAfterContent(StringBuilder str)
	{
		int commpos;
		String retstr, afterstr;

		commpos = str.indexOf(",");

		// Without a comma the builder is left untouched and "" is returned. Example: "key,val,x"
		// returns "key" and leaves "val,x".
		if (commpos == -1) return "";

		afterstr = str.substring(commpos+1);
		retstr = str.substring(0, commpos);
		str.setLength(0); str.append(afterstr);

		return retstr;
	}
	/**
	 * Turns lines of "key,value" into a map. Only the first comma splits, so "a,b,c" maps "a" to
	 * "b,c"; a line with no comma is stored under "" with the whole line as value, and a repeated
	 * key keeps its last value.
	 */
	public static HashMap<String, String> CannmaKeyAndValueLoader(ArrayList<String> array_str)
	{
		HashMap<String,String> quick = new HashMap<String,String>(array_str.size() * 2);
		int i, size;
		String _key;
		StringBuilder str = new StringBuilder();

		size = array_str.size();

		for (i=0; i < size; i++)
		{
			str.setLength(0);
			str.append(array_str.get(i));

			_key = LeftCommmaSearchForAfterContent(str);

			quick.put(_key, str.toString());
		}

		return quick;
	}
	/**
	 * Returns field number index (from 0) of str split on pos, or "" when there are fewer fields.
	 * Example: "a,b,,c" with index 2 returns "" and index 3 returns "c".
	 */
	public static String FindSearchEX(String str, char pos, int index)
	{
		int len, mses, blades, tugi;

		len = str.length();
		mses = 0;
		blades = 0;
		do
		{
			tugi = str.indexOf(pos,mses);

			// The last field runs to the end of the string.
			if (tugi == -1) tugi = len;

			if (blades == index)
			{
				return str.substring(mses, tugi);
			}
			
			blades = blades + 1; mses = tugi + 1;
		}while(mses < len);

		return "";
	}
	
	/**
	 * Same field walk as FindSearchEX but parses the field as an int; a missing field gives 0, and
	 * a field that is not an integer throws NumberFormatException.
	 */
	public static int FindSearchEX_ER2B(String str, char pos, int index)
	{
		int len, mses, blades, tugi;

		len = str.length();
		mses = 0;
		blades = 0;
		do
		{
			tugi = str.indexOf(pos,mses);

			if (tugi == -1) tugi = len;

			if (blades == index)
			{
				return Integer.parseInt(str.substring(mses, tugi).toString());
			}
			
			blades = blades + 1; mses = tugi + 1;
		}while(mses < len);

		return 0;
	}
	
	/**
	 * Checks a sentence of the form "$body*HH": XORs the bytes between the first character and the
	 * first '*', and compares the result, as two uppercase hex digits, with the two characters
	 * after '*'. Example: "$AB*03" passes since 0x41 XOR 0x42 is 0x03; lowercase digits never
	 * match.
	 */
	public static boolean GGA_CheckSumCheck(String mondai_bun)
	{
		byte[] tmpbuf;
		byte[] BCCcal;
		int i,ll;

		tmpbuf = UnicodeToShiftJisMemory(mondai_bun);

		BCCcal = null;

		ll=tmpbuf.length;
		for (i=0; i < ll; i++) 
		{
			if (tmpbuf[i] == '*')
			{
				// A '*' in first position leaves no body to check.
				if (i == 0) return false;

				// At least two characters must follow '*' for the checksum digits.
				if (i + 2 >= ll) return false;

				BCCcal = new byte[i-1];

				// 先頭の1文字と '*' 以降を除いた部分を取り出す
				System.arraycopy(tmpbuf, 1, 
								 BCCcal, 0, 
								 i-1);
				break;
			}
		}

		// No '*' at all means the sentence cannot be checked.
		if (BCCcal == null) return false;

		int gg=0;
		gg=mondai_bun.indexOf("*");
		String BCC;
		BCC = mondai_bun.substring( gg+1 , gg+3);

		if (BCC.compareTo(_HexToMozi(_GetCalBCC(BCCcal))) == 0)
			return true;

		return false;
	}

	/**
	 * XOR of all bytes; an empty array gives 0.
	 */
	protected static byte _GetCalBCC(byte[] str)
	{
		int i,ll;
		byte _bcc;

		_bcc = 0;
		ll=str.length;
		for (i=0; i < ll; i++) 
		{
			_bcc = (byte)(_bcc^str[i]);
		}
		return _bcc;
	}

	/**
	 * Returns one part, or a combination of parts, of the path as split by splitPath; an unknown
	 * switch value returns null. Example: "C:/a/b.txt" with FCCUT3_CUTEXT gives "C:/a/b".
	 */
	public static String FileCutter3(String path, int _switch22)
	{
	    String [] s3;
	    s3=splitPath(path);
	    if (_switch22 == FCCUT3_DRIVEONLY) return s3[0];
	    if (_switch22 == FCCUT3_EXTONLY) return s3[3];
	    if (_switch22 == FCCUT3_PATHONLY) return s3[1];
	    if (_switch22 == FCCUT3_FILEONLY) return s3[2];
	    if (_switch22 == FCCUT3_FILEEXT) return s3[2]+s3[3];
	    if (_switch22 == FCCUT3_CUTEXT) return s3[0]+s3[1]+s3[2];
	    return null;
	}

	/**
	 * Scratch buffer shared by every _HexToMozi call; new String copies it, so a returned string
	 * does not change on later calls.
	 */
	static char [] m_ch1 = new char[2];

    /**
     * Masks the byte to 0 to 255 and writes two uppercase hex digits using '0' (48) and 'A' (65).
     * Example: (byte)-81 is 0xAF and gives "AF".
     */
    public static String _HexToMozi(byte value)
    {
        int v;
        int amari,wari;

        m_ch1[0]=0;m_ch1[1]=0;
        v = ((int)value) & 0xff;

        wari=v/16; amari=v-(wari*16);
        if (wari<10){
        	m_ch1[0]=(char)(48+wari);
        }else{
        	m_ch1[0]=(char)((65+wari)-10);        	
        }

        if (amari<10){
        	m_ch1[1]=(char)(48+amari);
        }else{
        	m_ch1[1]=(char)((65+amari)-10);        	
        }

        return new String(m_ch1);
    }
    /**
     * Reads the first two characters as hex digits; a non-hex character counts as 0, and a string
     * shorter than two characters throws. Example: "7f" gives 7*16+15 = 127.
     */
    public static byte _MoziToHex(String s)
    {
    	char [] c;
    	int ret,i;
    	
    	c=new char[s.length()];
    	s.getChars(0,s.length(),c,0);
    	
    	for (i=0; i < 2; i++)
    	{
        	if (c[i]>='0' && c[i]<='9'){
        		c[i]=(char)(c[i]-'0');
        	}else if (c[i]>='A' && c[i]<='F'){
        		c[i]=(char)( ((c[i]-'A')+10) );
            }else if (c[i]>='a' && c[i]<='f'){
            	c[i]=(char)( ((c[i]-'a')+10) );
        	}else{
        		c[i]=0;
        	}
    	}
    	ret=c[0]*16+c[1];
    	
    	return (byte)(ret&0xff);
    }
	/**
	 * Decodes pairs of hex characters into bytes, so the output is half the input length; an odd
	 * length throws on the last pair.
	 */
	public static byte[] _MoziToMemory(String mozi_bun)
	{
		int llen,i;
		llen=mozi_bun.length();
		byte[] buf = new byte[llen/2];
		for (i=0; i < llen; i+=2)
		{
			buf[i/2]=_MoziToHex(mozi_bun.substring(i,i+2));
		}

		return buf;
	}
	public static String _MemoryToMozi(byte[] buf)
	{
		StringBuilder str;
		str = new StringBuilder(64);
		int i;
		for (i=0; i < buf.length; i++)
		{
			str.append(_HexToMozi(buf[i]));
		}

		return str.toString();
	}

	/**
	 * Returns null only if the encoding is unavailable.
	 */
	public static byte[] UnicodeToUTF8Memory(String unicode)
	{
		try{
			byte[] memory = unicode.getBytes("UTF-8");

			return memory;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		return null;
	}
	public static String UTF8MemoryToUnicode(byte[] memory)
	{
		try {
			String str = new String(memory,"UTF-8");

			return str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * MS932 here, while ShiftJisMemoryToUnicode decodes with "SJIS"; both return null if the
	 * encoding is unavailable.
	 */
	public static byte[] UnicodeToShiftJisMemory(String unicode)
	{
		try{
			byte[] memory = unicode.getBytes("MS932");

			return memory;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		return null;
	}
	public static String ShiftJisMemoryToUnicode(byte[] memory)
	{
		try {
			String str = new String(memory,"SJIS");

			return str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	// Shift_JIS の2バイト文字の1バイト目かどうか
	public static boolean iskanji1(byte ans)
	{
	    // Lead bytes of two-byte characters fall in 0x81 to 0x9F and 0xE0 to 0xFC.
	    int b = (int)ans; b=b&0xff;
	    if (224<=b && b<=252){
	    	return true;
	    }else if (129<=b && b<=159){
	    	return true;
	    }else{
	    	return false;
	    }
	}
	/**
	 * Encodes as MS932 and cuts to at most maxlen bytes without splitting a two-byte character.
	 */
	public static byte[] UnicodeToShiftJisMemoryMaxSize(String unicode, int maxlen)
	{
		byte[] ShiftJISbunrui = UnicodeToShiftJisMemory(unicode);
		if (ShiftJISbunrui == null) return null;

		byte[] retcode = new byte[maxlen];Arrays.fill(retcode, (byte)0);

		// When the encoding already fits it is returned as is, so the result can be shorter than
		// maxlen.
		if (ShiftJISbunrui.length <= maxlen) return ShiftJISbunrui;

		int i=0;
		// Example: bytes 82 A0 82 A2 with maxlen 3 copy the first character, then stop because a
		// second two-byte character would need index 3, leaving 82 A0 00. The buffer is
		// zero-filled, so any unused tail stays 0.
		do{
			if (iskanji1(ShiftJISbunrui[i]))
			{
				if (i+2 > maxlen) break;

				retcode[i] = ShiftJISbunrui[i]; i += 1;
				retcode[i] = ShiftJISbunrui[i]; i += 1;
			}else{
				retcode[i] = ShiftJISbunrui[i]; i += 1;
			}
		}while(i != maxlen);

		return retcode;
	}
	/**
	 * Reads the whole file in one read call, decodes it as Shift-JIS and adds each CRLF-separated
	 * line to list without clearing it first. A trailing CRLF adds a final empty line, and a lone
	 * "\n" stays inside a line.
	 */
	public static boolean LoadTextFileAlls(String filepath, ArrayList<String> list)
	{
		int mses, blades, tugi;

		byte[] buf;
		FileInputStream in = null;
		try {
			int fsize;

			File file = new File(filepath);
			// The length is taken before the existence check; a missing file reports 0 and is then
			// rejected below.
			fsize = (int)file.length();
			buf = new byte[fsize];
			if (!file.exists()) return false;

			in = new FileInputStream(filepath);
			blades = in.read(buf);
			in.close();

			// A short read counts as failure, since the buffer would hold only part of the file.
			if (blades != fsize) return false;
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) try {in.close();}catch(IOException e) {e.printStackTrace();}
		    in=null;
		}
		String str;

		try {
			str = new String(buf, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		mses = 0;
		do
		{
			tugi = str.indexOf("\r\n", mses);
			if (tugi == -1)
			{
				list.add(str.substring(mses));
				break;
			}else{
				list.add(str.substring(mses, tugi));
				mses=tugi+2;
			}
		}while (true);

		return true;
	}
	/**
	 * Clears listall and fills it with the whole file decoded in charset, Shift-JIS when null. It
	 * returns false when the file is missing, is read only in part, or cannot be decoded.
	 */
	public static boolean LoadTextFileAlls(String filepath, StringBuilder listall, String charset)
	{
		boolean retcode;
		if (charset == null) charset = "SJIS";

        retcode = false;
        listall.setLength( 0 );

		InputStream in = null;
		try{
			File file = new File(filepath); int len;
			if (!file.exists()) return false;

			byte[] buf = new byte[(int)file.length()];
			in = new FileInputStream(filepath);
			len = in.read(buf);
			in.close(); in = null;
			if (len == buf.length)
			{
				listall.append( new String( buf, charset ) );
				retcode = true;
			}
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			retcode = false;
		} catch (IOException e) {
			e.printStackTrace();
			retcode = false;
		} catch (Throwable e) {
			retcode = false;
		} finally {
			if (in != null) try {in.close();}catch(IOException e) {e.printStackTrace();}
			in=null;
		}

		// Only the spellings "utf-8" and "UTF-8" trigger removal of a leading U+FEFF byte-order
		// mark; other spellings keep it.
		if (charset.compareTo( "utf-8" ) == 0 ||
		    charset.compareTo( "UTF-8" ) == 0 )
		{
			if (listall.length() > 0) {
				String cr = String.valueOf( listall ).substring( 0,1 );

				// 先頭の BOM を取り除く
				String fuck = "\uFeFF";
				if (cr.compareTo( fuck ) == 0) {
					listall.delete( 0, 1 );
				}
			}
		}
		return retcode;
	}
	/**
	 * Shift-JIS variant of the loader above.
	 */
	public static boolean LoadTextFileAlls(String filepath, StringBuilder listall)
	{
		return LoadTextFileAlls( filepath, listall, null );
	}
	/**
	 * Clears listall and fills it with the whole file decoded as UTF-8; unlike the charset
	 * overload, a leading byte-order mark is kept.
	 */
	public static boolean LoadTextFileAllsUTF8(String filepath, StringBuilder listall)
	{
		int mses;

		byte[] buf;
		listall.setLength(0);
		FileInputStream in = null;
		try {
			int fsize;

			File file = new File(filepath);
			fsize = (int)file.length();
			buf = new byte[fsize];
			if (!file.exists()) return false;

			in = new FileInputStream(filepath);
			mses = in.read(buf);
			in.close();

			if (mses != fsize) return false;
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) try {in.close();}catch(IOException e) {e.printStackTrace();}
		    in=null;
		}
		String str;

		try {
			str = new String(buf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		listall.append(str);

		return true;
	}

	/**
	 * Returns the position of the first adapter item equal to str, or -1.
	 */
	public static int GetItemForAdapter(ArrayAdapter<String> ad , String str)
	{
		int i,size;
		size = ad.getCount();
		for (i=0; i < size; i++)
		{
			if (ad.getItem(i).compareTo(str) == 0)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Adds up getTop of the view with the given id and of each parent, up to and including wnd,
	 * giving its y offset in pixels. If the id is not found the first call throws, the catch ends
	 * the loop, and 0 is returned.
	 */
	public static int GetControlYpixcel(View wnd, int wndid)
	{
		int ypixcel=0;
		// 親をたどりながら Top を加算する
		View viwup = null;
		viwup = wnd.findViewById(wndid);

		// The loop also ends when a parent is not a View or is null, since the cast or call throws
		// and the catch breaks out.
		do{
			try {
				ypixcel=ypixcel+viwup.getTop();
				if (viwup == wnd) break;
				viwup = (View)(viwup.getParent());
			}catch(Throwable E) {
				break;
			}
		}while(true);

		return ypixcel;
	}
	/**
	 * Same parent walk starting from a view already in hand; the sum includes wnd's own top.
	 */
	public static int GetControlYpixcel(View wnd, View viwup)
	{
		int ypixcel=0;
		// 親をたどりながら Top を加算する

		viwup.getTop();
		do{
			try {
				viwup.getId();
				ypixcel=ypixcel+viwup.getTop();
				if (viwup == wnd) break;
				viwup = (View)(viwup.getParent());
			}catch(Throwable E) {
				break;
			}
		}while(true);

		return ypixcel;
	}
	/**
	 * Finds the child with the smallest y offset, counts children sharing that offset and tracks
	 * the next larger offset. The top child's tag must be an Integer, or the cast below throws.
	 */
	public static View GetTopyWndOfChilds(ViewGroup parent, JInteger result)
	{
		int i, size, ypos;
		View topview = null;
		int topy = 9999999;
		int secondy = 9999999;
		int samecount = 0;

		size = parent.getChildCount();
		for (i = 0; i < size; i++)
		{
			View child = parent.getChildAt(i);
			ypos = GetControlYpixcel(parent, child);
			if (topy > ypos)
			{
				secondy = topy;
				topview = child;
				topy = ypos;
				samecount = 1;
			}
			else if (topy == ypos)
			{
				samecount++;
			}
			else if (secondy >= ypos)
			{
				secondy = ypos;
			}
		}

		if (topview == null) return null;

		// Uses integer division of the tag by the tie count. Example: offsets 0, 0 and 40 with tag
		// 2 give 0 - 40 * (2/2) = -40.
		result.SetValue(topy - (secondy - topy) * (((Integer)topview.getTag()).intValue() / samecount));
		return topview;
	}

	/**
	 * Returns renameTo's result; false also covers a thrown exception.
	 */
	public static boolean RenameFile(String beforefile, String afterfil)
	{
		File f1,f2;

		f1=new File(beforefile);
		f2=new File(afterfil);

		// ファイル名の変更
		try{
			return f1.renameTo(f2);
		}
		catch(Throwable e){
			return false;
		}
	}
	/**
	 * Plays a file given relative to the CheckSDCard root. On success sb is left empty; otherwise
	 * it holds a message saying the file is missing or playback failed.
	 */
	public static void PlaySound(String filepath, StringBuilder sb)
	{
		sb.setLength(0);

		try {
			String fpath;
			fpath = filepath;
			fpath = jbase.CheckSDCard() + fpath;

			File f = new File(fpath);
			if (f.exists() == false)
			{
				sb.append("音声ファイルがありません");
				return;
			}

			// Resetting the shared player first stops any sound it is playing and lets a new data
			// source be set.
			m_play.reset();
			m_play.setDataSource(fpath);
			m_play.prepare();
			m_play.start();
		}catch(Throwable e) {
			sb.append("音声の出力に失敗");
			return;
		}

		return;
	}
	/**
	 * One player shared by all PlaySound calls, created when the class is loaded.
	 */
	public static MediaPlayer m_play = new MediaPlayer();
	/**
	 * Appends the first size bytes of membuf2 and then one '#' byte to the file.
	 */
	public static boolean DataWriteAppend(String filepath, byte[] membuf2, int size)
	{
		FileOutputStream out = null;
		boolean retcode = false;

		try{
			out = new FileOutputStream(filepath, true);

			byte[] _MoziCvHex = new byte[1];
			_MoziCvHex[0]='#';

			out.write(membuf2, 0, size);
			out.write(_MoziCvHex);
			retcode = true;

			out.close();out=null;
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) try{out.close();}catch(IOException e) {e.printStackTrace();}
		    out=null;
		}

		return retcode;
	}
	/**
	 * Appends each input file's text to outputfile in MS932 with a CRLF after each. A file that
	 * fails to load adds just a CRLF, since the loader clears the builder first. Always returns
	 * true.
	 */
	public static boolean LoadsOfAppendSave(List<String> loadfile, String outputfile)
	{
		int i, size;
		StringBuilder alls;
		boolean retcode = true;

		size = loadfile.size();
		alls = new StringBuilder(16000);

		for (i=0; i < size; i++)
		{
			LoadTextFileAlls(loadfile.get(i), alls);
			SaveTextFileAllAppend(outputfile, alls.toString());
		}

		return retcode;
	}

	public static void ApkInstaller(Context context, String path)
	{
    final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
	File _f = new File(path);
	Uri uri = Uri.fromFile(_f);
    intent.setData(uri);

    context.startActivity(intent);
	}
	/**
	 * Asks the media scanner to index one path with a generic binary MIME type and no completion
	 * callback; a failure is shown as a toast.
	 */
	public static void MediaScan2(Context context, String path2)
	{
		try{
			android.media.MediaScannerConnection.scanFile(context, 
					new String[] { path2 }, 
					new String[] { "application/octet-stream" }, 
					null);
		}
		catch(Throwable e)
		{
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compresses the bitmap to PNG and writes it next to filepath with the extension replaced.
	 * Example: "dir/img.jpg" is saved as "dir/img.png". Errors are logged or swallowed, not
	 * returned.
	 */
	public static void PictureSaveButton(Bitmap bitmap, String filepath)
	{
		try {
			byte[] data = bmp2data(bitmap, Bitmap.CompressFormat.PNG, 100);
			writeDataFile(FileCutter3(filepath, FCCUT3_CUTEXT) + ".png", data);
		} catch (Exception e) {
			Log.e("", e.toString());
		} catch (Throwable e) {
		}
	}
	private static byte[] bmp2data(Bitmap bitmap, Bitmap.CompressFormat format, int quality)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}
	/**
	 * Closes the stream before rethrowing, so a failed write does not leave the file open.
	 */
	private static void writeDataFile(String filepath, byte[] data) throws IOException
	{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filepath);
			out.write(data, 0, data.length);
			out.close();
		} catch (Exception e) {
			if (out != null)
				try {out.close();}
				catch(Exception e2) {}
			throw e;
		}
	}

	/**
	 * Returns the external storage root with a trailing slash, or its "sdcard-disk0" subfolder
	 * when that exists.
	 */
	public static String  CheckSDCard()
	{
		String filename;
		String retpath;

		filename = Environment.getExternalStorageDirectory().toString() + "/sdcard-disk0";
		if ((new File(filename)).exists())
		{
			retpath = Environment.getExternalStorageDirectory().toString() + "/sdcard-disk0/";
		}else{
			retpath = Environment.getExternalStorageDirectory().toString() + "/";
		}
	 	return retpath;
	}

	// View 以下のすべての文字サイズを倍率 ff で変更する
	public static void GetAllViewsOfResizeingFontsize(View rr, float ff)
	{
		// Children are handled first through recursion, then this view's own size if it is a
		// TextView, so every TextView in the tree is scaled once per call.
		try{
			Class C;

			C=Class.forName("android.view.ViewGroup");
			if (C.isInstance(rr))
			{
				ViewGroup vg;
				vg=(ViewGroup)rr;
				int i;

				// 階層構造を持つために再帰で処理する
				int ChildCount;
			    ChildCount = vg.getChildCount();

		        for (i= 0; i < ChildCount; i++) {
					GetAllViewsOfResizeingFontsize(vg.getChildAt(i), ff );
		        }
			}
		}catch(ClassNotFoundException e) {
		}


		try{
			boolean flag;
			Class C;
	    	String str;

			C=Class.forName("android.widget.TextView");
			if (C.isInstance(rr))
			{
				TextView v;
				v=(TextView)rr;

				str=v.getText().toString();
				flag = (str.compareTo("通常（内蔵マイク、有線ヘッドセット）") == 0) ||
					   (str.compareTo(v.getText().toString()) == 0) ||
					   (str.compareTo(v.getText().toString()) == 0);
				float ss;
				ss=v.getTextSize();
				if (ss > 0.0F)
				{
					// Applies the new size in raw pixels, so the factor multiplies the current
					// pixel size. Example: 20px with ff 1.5 becomes 30px; calling twice compounds.
					v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ff * ss) );
				}
			}
		}catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	// View 以下のすべてのサイズ・マージン・パディングを倍率 ff で変更する
	public static void GetAllViewsOfResizeingWH(View rr, float ff)
	{
		// Recurses into children first, then scales this view's width, height, margins, absolute x
		// and y, and padding by ff, truncating each to int.
		boolean flag;
		flag = false;

		try{
			Class C;
	    	String str;

			C=Class.forName("android.widget.TextView");
			if (C.isInstance(rr))
			{
				TextView v;
				v=(TextView)rr;

				str=v.getText().toString();
				flag = (str.compareTo("空中線部") == 0);
			}
		}catch(ClassNotFoundException e) {
		}

		try{
			Class C;
			C=Class.forName("android.view.ViewGroup");
			if (C.isInstance(rr))
			{
				ViewGroup vg;
				vg=(ViewGroup)rr;
				int i;

				// 階層構造を持つために再帰で処理する
				int ChildCount;
			    ChildCount = vg.getChildCount();

		        for (i= 0; i < ChildCount; i++) {
					GetAllViewsOfResizeingWH(vg.getChildAt(i), ff );
		        }
			}
		}catch(ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

		float px, py;
		px=rr.getWidth();
		py=rr.getHeight();
		android.view.ViewGroup.LayoutParams p;
		p=rr.getLayoutParams();

		if (p!=null) {
		// Only positive sizes are changed, so MATCH_PARENT and WRAP_CONTENT stay as they are. The
		// new value comes from the measured size, not p.width. Example: a 200px-wide view with ff
		// 1.5 gets width 300.
		if (p.width>0 && px != 0.0F) { p.width=(int)(px * ff); }
		if (p.height>0 && py != 0.0F) { p.height=(int)(py * ff); }
		rr.setLayoutParams(p);


		boolean flag33;
		flag33 = false;

		try{
			Class C;

			// Type checks go through Class.forName and isInstance; any failure in this block is
			// swallowed and padding is then scaled.
			C=Class.forName("android.view.ViewGroup$MarginLayoutParams");
			if (C.isInstance(p))
			{
				ViewGroup.MarginLayoutParams mp;
				mp=(ViewGroup.MarginLayoutParams)rr.getLayoutParams();
				if (mp != null)
				{
					mp.leftMargin=(int)(mp.leftMargin * ff);
					mp.topMargin=(int)(mp.topMargin * ff);
					mp.rightMargin=(int)(mp.rightMargin * ff);
					mp.bottomMargin=(int)(mp.bottomMargin * ff);						
					rr.setLayoutParams(mp);
				}
			}

			//and Absolute Layout
			C=Class.forName("android.widget.AbsoluteLayout$LayoutParams");
			if (C.isInstance(p))
			{
				AbsoluteLayout.LayoutParams ap;
				ap=(AbsoluteLayout.LayoutParams)rr.getLayoutParams();
				ap.x=(int)(ap.x * ff);
				ap.y=(int)(ap.y * ff);
				rr.setLayoutParams(ap);
			}

			// ラジオボタンとチェックボックスはパディングを変えない
			flag33 = false;
			// RadioButton and CheckBox are matched here so their padding is left unchanged.
			C=Class.forName("android.widget.RadioButton");
			if (C.isInstance(rr)) flag33 = true;

			C=Class.forName("android.widget.CheckBox");
			if (C.isInstance(rr)) flag33 = true;
		}catch(Throwable e) {
		}

		// This step sits inside the null check on the layout params, so a view without them keeps
		// its padding too.
		if (flag33 == false)
		{
			py = rr.getPaddingTop();
			rr.setPadding(
				(int)(rr.getPaddingLeft() * ff),
				(int)(py * ff),
				(int)(rr.getPaddingRight() * ff),
				(int)(rr.getPaddingBottom() * ff));
				}
		}
	}

	// 文字列の後ろ側にある数字を探して絶対値で返す
	public static int StringToBackSuuzi(String str)
	{
		// Tries suffixes from the longest down and parses the first one that is a valid int,
		// returning its absolute value, or 0 if none parses. Example: "abc-12" gives 12, and
		// "x12y" gives 0 because every suffix ends in "y".
		int i, len, num;

		len = str.length();
		num = 0;
		for (i = 0; i < len; i++)
		{
			if (IntCheck(str.substring(i)))
			{
				num = Integer.parseInt(str.substring(i));
				break;
			}
		}

		if (num < 0) num = 0 - num;
		return num;
	}

	// 改行ごとに分割して list に追加する。headerline があればその行までを取り除く
	public static boolean ToArray(String str, ArrayList<String> list, String headerline)
	{
		// A CRLF anywhere ahead is used before a lone CR or LF. Example: "a\nb\r\nc" yields "a\nb"
		// and then "c".
		int mses = 0;

		while (true)
		{
			int crlfpos = str.indexOf("\r\n", mses);
			int crpos, lfpos, tugi, seplen;

			// With no CRLF left, the nearer of CR or LF ends the piece and its separator is one
			// character long.
			if (crlfpos == -1)
			{
				crpos = str.indexOf("\r", mses);
				lfpos = str.indexOf("\n", mses);
				if (crpos != -1 && (lfpos == -1 || crpos < lfpos)) tugi = crpos;
				else tugi = lfpos;
				seplen = 1;
			}else{
				tugi = crlfpos;
				crpos = -1;
				lfpos = -1;
				seplen = 2;
			}

			// No separator remains, so the rest is trimmed and added if not empty; middle pieces
			// are added untrimmed.
			if (crlfpos == -1 && crpos == -1 && lfpos == -1)
			{
				if (str.length() > mses)
				{
					String last = str.substring(mses).trim();
					if (last.compareTo("") != 0) list.add(last);
				}

				if (headerline != null)
				{
					int i, size, found;
					size = list.size();
					found = -1;
					for (i = 0; i < size; i++)
					{
						if (list.get(i).compareTo(headerline) == 0)
						{
							found = i;
							break;
						}
					}
					// Removes every entry up to and including the first one equal to headerline;
					// entries the list held before this call count too.
					if (found != -1 && list.size() > found)
					{
						for (i = 0; i <= found; i++)
						{
							list.remove(0);
						}
					}
				}
				return true;
			}

			// Skips only an empty piece whose separator ends the string; empty pieces in the
			// middle are still added.
			if (str.length() > mses + seplen)
			{
				list.add(str.substring(mses, tugi));
			}
			mses = tugi + seplen;
		}
	}

	    /**
	     * Selectors for FileCutter3; each picks parts of the array returned by splitPath.
	     */
	    public static final  int  FCCUT3_PATHONLY    = 0;
	    public static final  int  FCCUT3_FILEONLY    = 1;
	    public static final  int  FCCUT3_EXTONLY     = 2;
	    public static final  int  FCCUT3_FILEEXT     = 3;
	    public static final  int  FCCUT3_CUTEXT      = 4;
	    public static final  int  FCCUT3_DRIVEONLY   = 5;

	/**
	 * ファイルのパスを解析する
	 *
	 * @param path                  ファイルのパス
	 * @return                      ファイルのパスの解析結果を格納したString配列
	 */
    public static String[] splitPath(String path)
    {
        // The result is always { drive, dir, name, ext }, and any missing part is "".
        String drive = "";
        String dir   = "";
        String name  = "";
        String ext   = "";

        // ドライブ文字の切り出し
        int p = path.indexOf(':');
        // Everything up to and including the first ':' is treated as the drive.
        if(p != -1)
        {
            drive = path.substring(0, p+1);
            path  = path.substring(p+1);
        }

        // ディレクトリ部分の切り出し(Win/Mac/Unix共通の対応)
        p = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
        // Either slash ends the directory part, which keeps its trailing separator.
        if(p != -1)
        {
            dir  = path.substring(0, p+1);
            path = path.substring(p+1);
        }

        // 拡張子の切り出し(ピリオドを含めた形で切り出し)
        p = path.lastIndexOf('.');
        // The extension runs from the last '.' and keeps it. Example: "C:\\dir\\file.tar.gz" gives
        // "C:", "\\dir\\", "file.tar" and ".gz"; ".bashrc" gives an empty name and ext ".bashrc".
        if(p != -1)
        {
            ext  = path.substring(p);
            path = path.substring(0, p);
        }

        // ファイル名の切り出し
        name = path;

        return new String[] { drive, dir, name, ext };
    }

	//シフトJISでの文字列のサイズをバイト数で返します。
	public static int strlenB(String data) {
		// Counts bytes in MS932, so "aあ" is 3; returns -1 when the encoding is unavailable.
		byte[] byta;
		byta = UnicodeToShiftJisMemory(data);

		if (byta == null) return -1;
		return byta.length;
	}
}
