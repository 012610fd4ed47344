/*
 * Static helpers used across the app: a shared tone player, conversions among epoch milliseconds,
 * a 64-bit tick count and SYSTEMTIME fields, MS932 encoding, hex formatting, orientation locking
 * and delimited-field lookup. SystemTimeToFiletime builds a default-zone Calendar and passes its
 * milliseconds to ConvertOfJavaMiriTime2Filetime, and FileTimeToSystemTime runs that path
 * backwards. Beep3 creates the single static ToneGenerator on first use, and Beep3Release frees
 * it.
 */
package be.solvifen.time.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.Display;
import android.view.Surface;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

// うちの中で使う小さな変数関係だったり関数だったり

public class smallbase {

	
	/**
	 * Null until the first Beep3 call, and null again after Beep3Release.
	 */
	static ToneGenerator		m_toneGenerator4					= null;
	/**
	 * A pKind from 0 to 6 selects a preset tone played on the system stream at full volume. Any
	 * other value plays nothing, though the generator is still created first.
	 */
	public static void Beep3(int pKind){
		if( m_toneGenerator4 == null){
			m_toneGenerator4=new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);	
		}
		if( pKind == 0 ){
			m_toneGenerator4.startTone( ToneGenerator.TONE_PROP_BEEP);
		}else if( pKind == 1 ){
			m_toneGenerator4.startTone( ToneGenerator.TONE_PROP_NACK);
		}else if( pKind == 2 ){
			m_toneGenerator4.startTone( ToneGenerator.TONE_PROP_BEEP2);
		}else if( pKind == 3 ){
			m_toneGenerator4.startTone( ToneGenerator.TONE_PROP_PROMPT);
		}else if( pKind == 4 ){
			m_toneGenerator4.startTone( ToneGenerator.TONE_PROP_ACK);
		}else if( pKind == 5 ){
			m_toneGenerator4.startTone( ToneGenerator.TONE_SUP_RADIO_ACK);
		}else if( pKind == 6 ){
			m_toneGenerator4.startTone( ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
		}else{
			return;
		}
		
	}
	/**
	 * The field is cleared after release so that the next Beep3 builds a new generator instead of
	 * using the freed one.
	 */
	public static void Beep3Release(){
		if(m_toneGenerator4 != null){
			m_toneGenerator4.release();
			m_toneGenerator4=null;
		}
	}
	
	// =======================================================================
	// タイムスタンプ系の奴ら
	public static long ConvertOfJavaMiriTime2Filetime(long s){
		long x;
		// Each millisecond adds 10,000 ticks to a fixed offset, so s = 2 gives the offset plus
		// 20,000.
		x=116445060000000000L;
		x+=s*(10*1000);
		return x;
	}
	public static long ConvertOfFiletime2JavaMiriTime(long s){
		long x;
		x=s-116445060000000000L;
		// Integer division truncates toward zero and drops sub-millisecond ticks, so the offset
		// plus 25,999 gives 2.
		x=x/(10*1000);
		return x;
	}
	
	public static SYSTEMTIME GetSystemTime(){
		// The fields are read in UTC. Calendar months start at 0, which is why 1 is added to the
		// month below.
		Calendar jc=Calendar.getInstance();
		jc.setTimeZone( TimeZone.getTimeZone("UTC") );

		final Calendar c2=jc;
		SYSTEMTIME x=new SYSTEMTIME();
		x.wYear = (short) c2.get(Calendar.YEAR);
		x.wMonth = (short) ( c2.get(Calendar.MONTH) + 1 );
		x.wDay = (short) c2.get(Calendar.DAY_OF_MONTH);
		x.wHour = (short) c2.get(Calendar.HOUR_OF_DAY);
		x.wMinute = (short) c2.get(Calendar.MINUTE);
		x.wSecond = (short) c2.get(Calendar.SECOND);
		x.wMilliseconds = (short) c2.get(Calendar.MILLISECOND);
		return x;
	}
	public static SYSTEMTIME SetSystemTime(final Calendar c2) {
		SYSTEMTIME x = new SYSTEMTIME();
		// This only copies c2's fields as c2's own time zone shows them. If a read throws, as it
		// does with a null c2, the partly filled struct is returned instead of the error.
		try {
			x.wYear = (short) c2.get(Calendar.YEAR);
			x.wMonth = (short) (c2.get(Calendar.MONTH) + 1);
			x.wDay = (short) c2.get(Calendar.DAY_OF_MONTH);
			x.wHour = (short) c2.get(Calendar.HOUR_OF_DAY);
			x.wMinute = (short) c2.get(Calendar.MINUTE);
			x.wSecond = (short) c2.get(Calendar.SECOND);
			x.wMilliseconds = (short) c2.get(Calendar.MILLISECOND);
		} catch (Throwable e) {
			return x;
		}
		return x;
	}
	public static SYSTEMTIME SystemTimeToLocalTime(SYSTEMTIME s){
		Calendar jc=Calendar.getInstance();
		// UTC で進める
		jc.setTimeZone( TimeZone.getTimeZone("UTC") );

		jc.set(jc.YEAR, s.wYear);
		jc.set(jc.MONTH, s.wMonth-1);
		jc.set(jc.DAY_OF_MONTH, s.wDay);
		jc.set(jc.HOUR_OF_DAY, s.wHour);
		jc.set(jc.MINUTE, s.wMinute);
		jc.set(jc.SECOND, s.wSecond);
		jc.set(jc.MILLISECOND, s.wMilliseconds);
		
		long t=jc.getTimeInMillis();

		// The fields above were fixed as UTC. A fresh default-zone Calendar reads the same instant
		// back, so 00:00 UTC becomes 09:00 in a UTC+9 zone.
		jc=Calendar.getInstance();
		jc.setTimeInMillis(t);
				
		SYSTEMTIME x=new SYSTEMTIME();
		x.wYear = (short) jc.get(Calendar.YEAR);
		x.wMonth = (short) ( jc.get(Calendar.MONTH) + 1 );
		x.wDay = (short) jc.get(Calendar.DAY_OF_MONTH);
		x.wHour = (short) jc.get(Calendar.HOUR_OF_DAY);
		x.wMinute = (short) jc.get(Calendar.MINUTE);
		x.wSecond = (short) jc.get(Calendar.SECOND);
		x.wMilliseconds = (short) jc.get(Calendar.MILLISECOND);
		
		return x;
	}
	public static long SystemTimeToFiletime(SYSTEMTIME s){
		// No time zone is set here, so the fields are taken as default-zone local time, unlike in
		// SystemTimeToLocalTime.
		Calendar jc=Calendar.getInstance();
		jc.set(jc.YEAR, s.wYear);
		jc.set(jc.MONTH, s.wMonth-1);
		jc.set(jc.DAY_OF_MONTH, s.wDay);
		jc.set(jc.HOUR_OF_DAY, s.wHour);
		jc.set(jc.MINUTE, s.wMinute);
		jc.set(jc.SECOND, s.wSecond);
		jc.set(jc.MILLISECOND, s.wMilliseconds);
		
		long t=jc.getTimeInMillis();
		return ConvertOfJavaMiriTime2Filetime(t);
	}
	public static SYSTEMTIME FileTimeToSystemTime(long s){
		long m=ConvertOfFiletime2JavaMiriTime(s);
		Calendar c2=Calendar.getInstance();
		c2.setTimeInMillis(m);

		SYSTEMTIME x=new SYSTEMTIME();
		x.wYear = (short) c2.get(Calendar.YEAR);
		x.wMonth = (short) ( c2.get(Calendar.MONTH) + 1 );
		x.wDay = (short) c2.get(Calendar.DAY_OF_MONTH);
		x.wHour = (short) c2.get(Calendar.HOUR_OF_DAY);
		x.wMinute = (short) c2.get(Calendar.MINUTE);
		x.wSecond = (short) c2.get(Calendar.SECOND);
		x.wMilliseconds = (short) c2.get(Calendar.MILLISECOND);

		return x;
	}
	
	// =======================================================================

	public static byte[] UnicodeToShiftJisMemory(String pString) {
		// Returns null after printing the stack trace if MS932 is unsupported. A null pString
		// throws instead.
		try {
			return pString.getBytes("MS932");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// === HexToMozi ===
	public static String _HexToMozi( byte pHexa ){
		// Masking with 0xff treats the byte as unsigned, so (byte)-1 gives "FF". The byte 0x3C
		// splits into 3 and 12 and gives "3C".
		char xMozi[] = { (char) 0, (char) 0 };
		int x=(int)(pHexa&0xff);
		x=x/16;//上段
		int y=(int)(pHexa&0xff)-(int)x*16;
		if( x<10 ){
			xMozi[0]=(char)(x+(int)'0');
		}else{
			xMozi[0]=(char)(x+(int)'A' -  10);
		}
		if( y<10 ){
			xMozi[1]=(char)(y+(int)'0');
		}else{
			xMozi[1]=(char)(y+(int)'A' -  10);
		}
		return new String( xMozi );
	}

	/**
	 * Locks the requested orientation to the one currently shown. A rotation of 0 or 90 picks
	 * normal landscape or portrait, while 180, 270 or -1 picks the reverse. Any other
	 * configuration orientation changes nothing.
	 */
	public static void FixScreenAngle(Activity mactivity){
		final Activity activity = mactivity;
		Configuration configuration=activity.getResources().getConfiguration(); 
		int rotation = getRotationValue(activity);
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int defaultRotation = activity.getRequestedOrientation();
	 
			if (rotation == 0 || rotation == 90 ) { 
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
			} else {
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
			}
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation == 0 || rotation == 90 ) { 
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} 
		} 
	}
	/**
	 * Converts the display's Surface rotation constant to degrees, or to -1 for an unknown value.
	 */
	public static int getRotationValue(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
    	int rotation = 0;
		switch (display.getRotation()) {
			case Surface.ROTATION_0:
				rotation = 0;
				break; 
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break; 
			default:
				rotation = -1;
				break;
		}
	 return rotation;	
	}

	/**
	 * Returns field pIndex, counted from 0, of pStringList split at each pChar, and sets err to 0.
	 * When no such field exists it returns "" with err set to 1. For "a,b," index 1 gives "b",
	 * index 2 gives the empty trailing field and index 3 gives an error.
	 */
	public static String FindSearchEX_ER( String pStringList , char pChar , int pIndex, JInteger err){
		int left,scanpoint;
		err.SetValue(0);
		
		left=0;
		int xIndex=0;
		for(;;){
			boolean xOk=false;
			scanpoint=0;
			for( int i=left ; i<pStringList.length() ; i++ ){
				if( pStringList.charAt(i) == pChar ){
					xOk=true;
					scanpoint=i;
					break;
				}
			}
			if( xOk == false ){
				scanpoint=pStringList.length();
			}
			if( xIndex == pIndex ){
				//これでいける（文字列・文字位置・文字数とかに）
				return pStringList.substring(left,scanpoint);
			}
			
			//次の検索へ
			xIndex++;
			left=scanpoint+1;
			// The loop ends when the next field would start at or past the end of the string. The
			// check after the loop handles the empty trailing field.
			if(left < pStringList.length()){
				//次行ける
			}else{
				break;
			}
		}
		if( left == pStringList.length() && xIndex == pIndex ){
			// 末尾の区切り文字の直後は空の項目
			return "";
		}
		err.SetValue(1);
		return "";
	}
	/**
	 * Does the same lookup as FindSearchEX_ER, then parses the field as a double. An unparsable or
	 * empty field sets err to 1 and returns 0. This method has no trailing-field case, so "1," at
	 * index 1 also reports err 1.
	 */
	public static double FindSearchEX_ER2( String pStringList , char pChar , int pIndex, JInteger err){
		//小数点型の場合
		int left,scanpoint;
		err.SetValue(0);
		
		left=0;
		int xIndex=0;
		for(;;){
			boolean xOk=false;
			scanpoint=0;
			for( int i=left ; i<pStringList.length() ; i++ ){
				if( pStringList.charAt(i) == pChar ){
					xOk=true;
					scanpoint=i;
					break;
				}
			}
			if( xOk == false ){
				scanpoint=pStringList.length();
			}
			if( xIndex == pIndex ){
				//これでいける（文字列・文字位置・文字数とかに）
				String s=pStringList.substring(left,scanpoint);
				try {
					return Double.parseDouble(s);
				} catch (NumberFormatException e) {
					err.SetValue(1);
					return 0f;
				}
			}
			
			//次の検索へ
			xIndex++;
			left=scanpoint+1;
			if(left < pStringList.length()){
				//次行ける
			}else{
				break;
			}
		}
		err.SetValue(1);
		return 0f;
	}

}
