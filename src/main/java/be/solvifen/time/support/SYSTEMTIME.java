/*
 * Holds a date and time as short fields and converts between it, Java epoch milliseconds and a
 * 100-nanosecond tick count offset by a fixed base. Current-time helpers turn milliseconds into
 * ticks with ConvertOfJavaMiriTime2Filetime. FileTimeToSystemTime subtracts the same base to get
 * back to milliseconds, so the fields come out in the device's default time zone. Parsing accepts
 * the comma form written by toString, or 8- and 14-digit strings, and formatting gives slash,
 * compact and comma forms. Instances are mutable, and Free resets all seven fields to zero.
 */
package be.solvifen.time.support;

import be.solvifen.time.jbasesubset;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SYSTEMTIME
{
	public  	short		wYear;
	public  	short		wMonth;
	public  	short		wDay;
	public  	short		wHour;
	public  	short		wMinute;
	public  	short		wSecond;
	public  	short		wMilliseconds;
	public static final double	D_Onesec=10000000L;//1秒=100nsec単位で10000000
	public static final long	Onesec=10000000L;//1秒=100nsec単位で10000000
	///////////////////////////////////////////////////////////////////////////////////
	// コンストラクター・
	/**************************************************************************************/
	public SYSTEMTIME()
	{
		Free();
	}
	public void Free()
	{
		wYear=0;
		wMonth=0;
		wDay=0;
		wHour=0;
		wMinute=0;
		wSecond=0;
		wMilliseconds=0;
	}
	public void Free1970()
	{
		Free();
		wYear=1970;
		wMonth=1;
		wDay=1;
	}
	public void Free1970LC()
    {
        Free();
        wYear=1970;
        wMonth=1;
        wDay=1;

        wHour= 9;
    }


	/**
	 * Returns the current instant in epoch milliseconds; the Calendar's zone affects how fields
	 * read, not this count.
	 */
	public static long	getTimeInMillis()
	{
		Date d=new Date();
		Calendar c=Calendar.getInstance();

		// タイムゾーンを変更・
		TimeZone tz=TimeZone.getTimeZone("Japan");
		c.setTimeZone( tz );
		return(c.getTimeInMillis());
	}
    /**
     * Returns the current time as a tick count built from the Date's epoch milliseconds; the zone
     * changes on the Calendar do not alter that value.
     */
    public static long	GetLocalTimeF()
    {
        // 現在の時刻をミリ秒単位で取得・
         Date d=new Date();
         Calendar c=Calendar.getInstance();

         // タイムゾーンを変更・
         TimeZone tz=TimeZone.getTimeZone("Japan");
         c.setTimeZone( tz );

         long	jm=c.getTimeInMillis();

         tz=TimeZone.getTimeZone("UTC");
         c.setTimeZone( tz );

         jm=c.getTimeInMillis();
         long fa =ConvertOfJavaMiriTime2Filetime(d.getTime());

         return(fa);
    }
	
	/**
	 * Interprets the fields in the default zone; wMonth is 1-based while Calendar.MONTH is
	 * 0-based, hence the minus one. A default Calendar is lenient, so out-of-range fields roll
	 * over and month 13 becomes January of the next year.
	 */
	public static long	SystemTimeToFiletime(SYSTEMTIME	ST)
	{
		Calendar c2=Calendar.getInstance();
		
		c2.set(Calendar.YEAR,ST.wYear);
		c2.set(Calendar.MONTH,ST.wMonth-1);
		c2.set(Calendar.DATE,ST.wDay);
		c2.set(Calendar.HOUR_OF_DAY,ST.wHour);
		c2.set(Calendar.MINUTE,ST.wMinute);
		c2.set(Calendar.SECOND,ST.wSecond);
		c2.set(Calendar.MILLISECOND,ST.wMilliseconds);

		long JavaFiletime=c2.getTimeInMillis();
		long WindowsFiletime=ConvertOfJavaMiriTime2Filetime(JavaFiletime);
		return(WindowsFiletime);
	}
    /**
     * Reads the fields as UTC and returns them in the default zone: 00:00 UTC on a device set to a
     * +09:00 zone comes back as 09:00 the same day.
     */
    public static SYSTEMTIME	SystemTimeToLocalTime(SYSTEMTIME	ST)
    {
        Calendar c=Calendar.getInstance();

        // タイムゾーンを変更・
        TimeZone tz=TimeZone.getTimeZone("UTC");
        c.setTimeZone( tz );

        c.set(Calendar.YEAR,ST.wYear);
        c.set(Calendar.MONTH,ST.wMonth-1);
        c.set(Calendar.DATE,ST.wDay);
        c.set(Calendar.HOUR_OF_DAY,ST.wHour);
        c.set(Calendar.MINUTE,ST.wMinute);
        c.set(Calendar.SECOND,ST.wSecond);
        c.set(Calendar.MILLISECOND,ST.wMilliseconds);

        long tm=c.getTimeInMillis();

        Calendar c2=Calendar.getInstance();
        c2.setTimeInMillis(tm);

        SYSTEMTIME T=new SYSTEMTIME();
        T.wYear=(short)c2.get(Calendar.YEAR);
        T.wMonth=(short)(c2.get(Calendar.MONTH)+1);
        T.wDay=(short)c2.get(Calendar.DATE);
        T.wHour=(short)c2.get(Calendar.HOUR_OF_DAY);
        T.wMinute=(short)c2.get(Calendar.MINUTE);
        T.wSecond=(short)c2.get(Calendar.SECOND);
        T.wMilliseconds=(short)c2.get(Calendar.MILLISECOND);

        return(T);
    }

	
	/**
	 * Subtracts the base and divides by 10000 ticks per millisecond, dropping any sub-millisecond
	 * remainder; the base itself maps to 0 ms.
	 */
	public static long  ConvertOfFiletime2JavaMiriTime(long iWindowsTime)
	{
		//1601/01/01から1970/01/01までの100nsec数＋9時間(JST)
		long base=116445060000000000L;
		long javatime=iWindowsTime;
		javatime-=base;
		long javamiri=javatime/10000L;
		return(javamiri);
	}
    /**
     * Inverse of ConvertOfFiletime2JavaMiriTime, so 1 ms becomes the base plus 10000. The
     * multiplication overflows long for millisecond values above roughly 9e14.
     */
    public static long  ConvertOfJavaMiriTime2Filetime(long	iJavaTime)
    {
        //1601/01/01から1970/01/01までの100nsec数＋9時間(JST)
        long base=116445060000000000L;

        long	FilTime=iJavaTime;
        FilTime=FilTime*10000L;
        FilTime+=base;

        return(FilTime);
    }

    /**
     * The base added on the way in is subtracted again in FileTimeToSystemTime, so the result is
     * the current time in the default zone.
     */
    public static SYSTEMTIME    GetLocalTime()
    {
        long t=SYSTEMTIME.GetLocalTimeF();
        SYSTEMTIME sys=SYSTEMTIME.FileTimeToSystemTime(t);
        return(sys);
    }

    /**
     * Clearing seconds and milliseconds gives the start of the current minute.
     */
    public static SYSTEMTIME    GetLocalTimeNotSecound()
    {
        long t = GetLocalTimeF();
        SYSTEMTIME sys = FileTimeToSystemTime(t);

        sys.wSecond = 0;
        sys.wMilliseconds = 0;

        return(sys);
    }
    public static String[]    GetLocalTimeString2(boolean iYobi)
    {
        long t=SYSTEMTIME.GetLocalTimeF();
        SYSTEMTIME sys=SYSTEMTIME.FileTimeToSystemTime(t);

        String[] LinesForClientArea=sys.GetLocalTimeStringA(iYobi);

        return (LinesForClientArea);
    }

    /**
     * Formats a caller-supplied tick count instead of the current time.
     */
    public static String[] GetLocalTimeStringAStc(boolean iYobi,final long iFiletime)
    {
        SYSTEMTIME sys=SYSTEMTIME.FileTimeToSystemTime(iFiletime);

        String[] LinesForClientArea=sys.GetLocalTimeStringA(iYobi);
        return(LinesForClientArea);
    }
    /**
     * Returns two lines: the date as zero-padded year/month/day joined by slashes, and the time as
     * hour:minute’second. The second line is the same for either iYobi value.
     */
    public String[] GetLocalTimeStringA(boolean iYobi)
    {
        String[]    LinesForClientArea=new String[2];

        String  a=String.format("%04d/%02d/%02d"
                ,
                wYear
                ,wMonth
                ,wDay
        );

        String  b=String.format("%02d:%02d"
                ,
                wHour
                ,wMinute
        );

        String  c=String.format("%02d:%02d’%02d"
                ,
                wHour
                ,wMinute
                ,wSecond
        );

        LinesForClientArea[0]=a;
        if(iYobi==false)
        {
            LinesForClientArea[1]=c;
        }
        else
        {
            LinesForClientArea[1]=c;
        }
        return LinesForClientArea;
    }
	
    /**
     * The Calendar reads fields in the default zone, so a tick count equal to the base yields the
     * epoch instant as seen in that zone.
     */
    public static SYSTEMTIME FileTimeToSystemTime(long	filetime)
    {
	    SYSTEMTIME sys=new SYSTEMTIME();
	    
		long v=ConvertOfFiletime2JavaMiriTime(filetime);
		
	    //再変換
		Calendar c2=Calendar.getInstance();
		c2.setTimeInMillis(v);
		
		sys.wYear=(short)c2.get(Calendar.YEAR);
		sys.wMonth=(short)(c2.get(Calendar.MONTH)+1);
		sys.wDay=(short)c2.get(Calendar.DATE);
		sys.wHour=(short)c2.get(Calendar.HOUR_OF_DAY);
		sys.wMinute=(short)c2.get(Calendar.MINUTE);
		sys.wSecond=(short)c2.get(Calendar.SECOND);
		sys.wMilliseconds=(short)c2.get(Calendar.MILLISECOND);
	    
        return(sys);
    }
	/**
	 * Copies fields from the given Calendar in its own zone; if any read throws, the fields not
	 * yet copied stay 0.
	 */
	public static SYSTEMTIME SetSystemTime(Calendar  c)
	{
		SYSTEMTIME sys=new SYSTEMTIME();

		try
		{
			sys.wYear=(short)c.get(Calendar.YEAR);
			sys.wMonth=(short)(c.get(Calendar.MONTH)+1);
			sys.wDay=(short)c.get(Calendar.DATE);
			sys.wHour=(short)c.get(Calendar.HOUR_OF_DAY);
			sys.wMinute=(short)c.get(Calendar.MINUTE);
			sys.wSecond=(short)c.get(Calendar.SECOND);
			sys.wMilliseconds=(short)c.get(Calendar.MILLISECOND);
		}
		catch(Throwable e)
		{
		}
		return(sys);
	}
	
	/**
	 * Fields of the current time in UTC, unlike GetLocalTime, which uses the default zone.
	 */
	public static SYSTEMTIME GetSystemTime()
	{
		Calendar c=Calendar.getInstance();
		//タイムゾーンを変更・
		TimeZone tz=TimeZone.getTimeZone("UTC");
		c.setTimeZone( tz );
		
		SYSTEMTIME sys=new SYSTEMTIME();
		sys.wYear=(short)c.get(Calendar.YEAR);
		sys.wMonth=(short)(c.get(Calendar.MONTH)+1);
		sys.wDay=(short)c.get(Calendar.DATE);
		sys.wHour=(short)c.get(Calendar.HOUR_OF_DAY);
		sys.wMinute=(short)c.get(Calendar.MINUTE);
		sys.wSecond=(short)c.get(Calendar.SECOND);
		sys.wMilliseconds=(short)c.get(Calendar.MILLISECOND);
		
		return(sys);
	}
	
	
	//文字列からシステムタイムを構築する
	public boolean ParseTime(
		String	timestring
	)
	{
		// Free runs first, so wMilliseconds always ends up 0, and fewer than six fields returns
		// false with every field zero. Fields after the sixth are ignored, and a non-numeric field
		// throws NumberFormatException out of this method.
		Free();
		
		String[] timestringarray=timestring.split("\\,");
		
		if(timestringarray.length>=6)
		{
			wYear=Short.parseShort(timestringarray[0]);
			wMonth=Short.parseShort(timestringarray[1]);
			wDay=Short.parseShort(timestringarray[2]);
			wHour=Short.parseShort(timestringarray[3]);
			wMinute=Short.parseShort(timestringarray[4]);
			wSecond=Short.parseShort(timestringarray[5]);
		}
		else
		{
			return(false);
		}
		return(true);
	}
	
	public String toString2()
	{
		String	s;
		// Compact zero-padded form of date, dash and time; unlike toStringYMD, the year here is
		// zero-padded.
		s=String.format("%04d%02d%02d-%02d%02d%02d", wYear,wMonth,wDay,wHour,wMinute,wSecond);
		return(s);
	}
	public String toStringYMD(Character	DELIMITER)
	{
		String	s;
		// %4d pads a short year with spaces rather than zeros; a null delimiter joins the parts
		// directly.
		if(DELIMITER==null)
		{
			s=String.format("%4d%02d%02d", wYear,wMonth,wDay);
		}
		else
		{
			s=String.format("%4d%c%02d%c%02d", wYear,DELIMITER,wMonth,DELIMITER,wDay);
		}
		return(s);
	}
	public String toString()
	{
		String	s;
		
		// Unpadded comma form that ParseTime reads back, losing only the milliseconds.
		s=String.format("%d,%d,%d,%d,%d,%d", wYear,wMonth,wDay,wHour,wMinute,wSecond);
		
		return(s);
	}
	
    public static SYSTEMTIME ParseDate(final String	iYMD)
    {
        try
        {
            SYSTEMTIME	SysYMD=new SYSTEMTIME();
            // An 8-character string passing jbasesubset.IntCheck is read as year, month and day
            // with the time zeroed. A 14-character string passing LongCheck also adds hour, minute
            // and second. Any other length, or any exception, returns null.
            if(iYMD.length()==8 && jbasesubset.IntCheck(iYMD)==true)
            {
                //年
                String sY=iYMD.substring(0,4);

                //月
                String sM=iYMD.substring(4,6);

                //日
                String sD=iYMD.substring(6,8);

                SysYMD.Free();
                SysYMD.wYear=Short.parseShort(sY);
                SysYMD.wMonth=Short.parseShort(sM);
                SysYMD.wDay=Short.parseShort(sD);

                return(SysYMD);
            }
            if(iYMD.length()==14 && jbasesubset.LongCheck(iYMD)==true)
            {
                //年
                String sY=iYMD.substring(0,4);

                //月
                String sM=iYMD.substring(4,6);

                //日
                String sD=iYMD.substring(6,8);


                //時
                String shh=iYMD.substring(8,10);

                //分
                String smm=iYMD.substring(10,12);

                //秒
                String sss=iYMD.substring(12,14);

                SysYMD.Free();
                SysYMD.wYear=Short.parseShort(sY);
                SysYMD.wMonth=Short.parseShort(sM);
                SysYMD.wDay=Short.parseShort(sD);

                SysYMD.wHour=Short.parseShort(shh);
                SysYMD.wMinute=Short.parseShort(smm);
                SysYMD.wSecond=Short.parseShort(sss);

                return(SysYMD);
            }
        }
        catch(Throwable e)
        {
            //なにもしないよ
        }
        return(null);
    }

    /**
     * Compares field by field from year downward and returns false at the first difference.
     */
    public boolean compare(SYSTEMTIME R,boolean iMsec99Mode)
    {
        if(wYear!=R.wYear)
        {
            return(false);
        }
        if(wMonth!=R.wMonth)
        {
            return(false);
        }
        if(wDay!=R.wDay)
        {
            return(false);
        }
        if(wHour!=R.wHour)
        {
            return(false);
        }
        if(wMinute!=R.wMinute)
        {
            return(false);
        }
        if(wSecond!=R.wSecond)
        {
            return(false);
        }

        // With iMsec99Mode true, milliseconds are skipped, so times that differ only in
        // milliseconds compare equal.
        if(iMsec99Mode==false)
        {
            if(wMilliseconds!=R.wMilliseconds)
            {
                return(false);
            }
        }
        return(true);
    }
}
