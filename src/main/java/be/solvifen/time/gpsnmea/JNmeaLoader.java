/*
 * Decodes NMEA sentence text into holder objects that the caller passes in: DOP values from GSA,
 * per-satellite entries from a block of GSV pages, position, time and height from GGA, and date
 * and time from RMC. Each decoder first resets its outputs, then runs its checks in order and
 * returns false at the first failure, so outputs can be partly filled. m_GSVdata is a 32-slot
 * satellite table that the constructor and GsvClear refill with zeroed entries. SetGsvTestData
 * fills it with fixed sample values.
 */
package be.solvifen.time.gpsnmea;

import be.solvifen.time.support.JByte;
import be.solvifen.time.support.JDouble;
import be.solvifen.time.support.JGgaStruct;
import be.solvifen.time.support.JInteger;
import be.solvifen.time.support.JShort;
import be.solvifen.time.support.SYSTEMTIME;
import be.solvifen.time.support.smallbase;
import be.solvifen.time.support.smallkeisan;

import java.util.Calendar;

public class JNmeaLoader {

	public static final int SOKUCHI_DATUM_BESSEL_OLD = 0;
	public static final int SOKUCHI_DATUM_2000 = 1;
	public static final int SOKUCHI_DATUM_UTM = 2;

    /**
     * One satellite entry. The GSV decoder stores the satellite count only in slot 0's total.
     */
    public class GSV
    {
    	public short total = 0;
    	public short now = 0;
    	public int SNR = 0;
    	public int H_KAKU = 0;
    	public int K_KAKU = 0;
    	public void Copy(GSV _cpy)
    	{
    		this.total = _cpy.total;
    		this.now = _cpy.now;
    		this.SNR = _cpy.SNR;
    		this.H_KAKU = _cpy.H_KAKU;
    		this.K_KAKU = _cpy.K_KAKU;
    	}
    }

    /**
     * The constructor fills every slot, so no element is null. The GSV decoder writes at most the
     * first 20.
     */
    public GSV[] m_GSVdata = new GSV[32];

    public JNmeaLoader(){
    	GsvClear();
    }
	/**
	 * Needs exactly 18 comma fields. For example, "$GPGSA,A,3," then twelve satellite fields, then
	 * "2.5,1.3,2.1*39" gives PDOP 2.5, HDOP 1.3 and VDOP 2.1. The outputs stay 0 whenever false is
	 * returned.
	 */
	public boolean Format_Decorder_GSA(String GsaData,JDouble PDOP,JDouble HDOP,JDouble VDOP)
	{
		PDOP.SetValue(0);
		VDOP.SetValue(0);
		HDOP.SetValue(0);

		String data[] = GsaData.split(",");

		if( data.length != 18 )return false;
		// Field 2 is the fix type, and values 0 and 1 mean no position fix.
		if( data[2].compareTo("1") == 0 )return false;
		if( data[2].compareTo("0") == 0 )return false;//無効データ

		double pdop,hdop,vdop;
		int Zan1;
		try
		{
			pdop = Double.parseDouble(data[15]);
			hdop = Double.parseDouble(data[16]);
			Zan1 = data[17].indexOf("*");
			if( Zan1 == -1 )return false;
			vdop = Double.parseDouble(data[17].substring(0, Zan1));
		}
		catch (Exception e) {
			return false;
		}
		HDOP.SetValue(hdop);
		PDOP.SetValue(pdop);
		VDOP.SetValue(vdop);

		return true;
	}


	/**
	 * Expects the "\r\n"-terminated GSV pages that NmeaListenera gathers, in page order. Slots 0-3
	 * come from page 1, 4-7 from page 2, and so on up to page 5. _GSVs must hold at least 20
	 * non-null entries, and the method returns true even when a slot fails to parse.
	 */
	public boolean Format_Decorder_GSV(GSV[] _GSVs,String _data)
	{
	    int zan1,zan2;
	    String data11 = "";
	    String data22 = "";
	    String data33 = "";
	    String data44 = "";
	    String data55 = "";
	    int i = 0;
	    int data_no = 0;


	    while(true)
	    {
	    	// Splits the accumulated block on "\r\n" into at most five sentences; text after the
	    	// last "\r\n" is ignored.
	    	zan1 = _data.indexOf("\r\n",i);
	    	if( zan1 == -1 )break;
	    	if( data_no == 0 )
	    	{
	    		data11 = _data.substring(i,zan1);
	    		data_no++;
	    	}
	    	else if( data_no == 1 )
	    	{
	    		data22 = _data.substring(i,zan1);
	    		data_no++;
	    	}
	    	else if( data_no == 2 )
	    	{
	    		data33 = _data.substring(i,zan1);
	    		data_no++;
	    	}
	    	else if( data_no == 3 )
	    	{
	    		data44 = _data.substring(i,zan1);
	    		data_no++;
	    	}
	    	else if( data_no == 4 )
	    	{
	    		data55 = _data.substring(i,zan1);
	    		data_no++;
	    	}
	    	i = zan1+2;
	    }

	    JInteger totalM = new JInteger();
    	int total = 0;

	    try{
	    	// Field 3 of the first page is the number of satellites in view. If it can't be parsed
	    	// it becomes 0, and then no slot is filled.
	    	total = Integer.parseInt( smallbase.FindSearchEX_ER(_data,',',3,totalM) );
	    }
		catch (NumberFormatException e) {
			total = 0;
		}


	    if( total > 20 )total = 20;

	    {
		    // Each block fills only the slots below total. For a total of 10, page 1 fills slots
		    // 0-3, page 2 fills 4-7, and page 3 fills slots 8 and 9 from its first two satellite
		    // groups.
		    zan1 = 4;
		    if( total < zan1 )
		    {
		    	zan1 = total;
		    }
		    for(zan2=0;zan2<zan1;zan2++)
		    {
		    	Format_Decorder_GSV_4mode(_GSVs[zan2],data11,zan2);
		    }
	    }

	    if( total > 4 )
	    {
		    zan1 = 8;
		    if( total < zan1 )
		    {
		    	zan1 = total;
		    }
		    for(zan2=4;zan2<zan1;zan2++)
		    {
		    	Format_Decorder_GSV_4mode(_GSVs[zan2],data22,zan2-4);
		    }
	    }

	    if( total > 8 )
	    {
		    zan1 = 12;
		    if( total < zan1 )
		    {
		    	zan1 = total;
		    }
		    for(zan2=8;zan2<zan1;zan2++)
		    {
		    	Format_Decorder_GSV_4mode(_GSVs[zan2],data33,zan2-8);
		    }
	    }

	    if( total > 12 )
	    {
		    zan1 = 16;
		    if( total < zan1 )
		    {
		    	zan1 = total;
		    }
		    for(zan2=12;zan2<zan1;zan2++)
		    {
		    	Format_Decorder_GSV_4mode(_GSVs[zan2],data44,zan2-12);
		    }
	    }

	    if( total > 16 )
	    {
		    zan1 = 20;
		    if( total < zan1 )
		    {
		    	zan1 = total;
		    }
		    for(zan2=16;zan2<zan1;zan2++)
		    {
		    	Format_Decorder_GSV_4mode(_GSVs[zan2],data55,zan2-16);
		    }
	    }

	    // This is set after the per-slot decoding, which zeroes total in every slot it touches.
	    _GSVs[0].total = (short)total;
		return true;
	}

	/**
	 * Decodes the satellite group at position kaitou (0-3) of one page into _gsv. The text after
	 * '*' is dropped before fields are counted.
	 */
	protected boolean Format_Decorder_GSV_4mode(GSV _gsv,String data,int kaitou)
	{
		int pageend = data.indexOf("*");
		if( pageend == -1 )return false;
		else data.substring(pageend+1);
		data = data.substring(0,pageend);

	    int itemIndex;
	    _gsv.now = 0;
	    _gsv.SNR = 0;
	    _gsv.K_KAKU = 0;
	    _gsv.H_KAKU = 0;
	    _gsv.total = 0;

	    // Each group is four fields wide, and the first one starts at field 4 after the header,
	    // page count, page number and satellite count.
	    if( kaitou == 0 )itemIndex = 4;
	    else if( kaitou == 1 )itemIndex = 8;
	    else if( kaitou == 2 )itemIndex = 12;
	    else if( kaitou == 3 )itemIndex = 16;
	    else return false;

	    JInteger errF1 = new JInteger();
	    JInteger errF2 = new JInteger();
	    JInteger errF3 = new JInteger();
	    JInteger errF4 = new JInteger();

	    try{
	    	// Reads the satellite number, then field +1 into K_KAKU, field +2 into H_KAKU and
	    	// field +3 into SNR. In the GSV layout these are elevation, azimuth and SNR. A failure
	    	// part way through leaves the fields read so far set.
	    	_gsv.now = (short)smallbase.FindSearchEX_ER2(data,',',itemIndex+0,errF1);
	    	_gsv.K_KAKU = (int)smallbase.FindSearchEX_ER2(data,',',itemIndex+1,errF2);
	    	_gsv.H_KAKU = (int)smallbase.FindSearchEX_ER2(data,',',itemIndex+2,errF3);
	    	_gsv.SNR = (int)smallbase.FindSearchEX_ER2(data,',',itemIndex+3,errF4);
	    }
	    catch (NumberFormatException e) {
	        return false;
	    }
	    if( errF1.GetValue() == 1 )return false;
	    if( errF2.GetValue() == 1 )return false;
	    if( errF3.GetValue() == 1 )return false;
	    if( errF4.GetValue() == 1 )return false;


		return true;
	}




	/**
	 * The while(true) runs once, so each break means failure and only the end sets ok. On success
	 * the rover holds the GGA time turned into a FileTime, the quality, the satellite count, HDOP,
	 * heights, the station ID and the position in degrees, minutes and seconds, and the base gets
	 * a copy. A non-null _SysRecvTime is changed in place.
	 */
	public boolean GGA_Decord_1999(JGgaStruct _BaseGga,JGgaStruct _RoverGga,String _result_str,int _SokuchiDatum,double _AnntenaH,SYSTEMTIME _SysRecvTime)
	{
		boolean ok = false;
		String data[];
		int Zan1;
		String TimeH;
		String TimeM;
		String TimeS;
		double TimeSS;
		_RoverGga.Free();
		if( _BaseGga != null )_BaseGga.Free();
		
		while(true)
		{
			// A sentence must be 60 to 99 characters long and have at least 15 comma fields.
			if( _result_str == null || _result_str.length() == 0 )break;
			if(_result_str.length() > 99)break;
			if(_result_str.length() < 60)break;

			data = _result_str.split(",");
			if(data.length < 15)break;

			// UTC時刻
			TimeH = data[1].substring(0,2);
			TimeM = data[1].substring(2,4);
			TimeS = data[1].substring(4);

			SYSTEMTIME SysNow = new SYSTEMTIME();/*日付と時刻を格納する場所*/
			try{
				SysNow.wHour = Short.parseShort(TimeH);
				SysNow.wMinute = Short.parseShort(TimeM);
				TimeSS = Double.parseDouble(TimeS);
				SysNow.wSecond = (short)Math.floor(TimeSS);
				// The small addition keeps a binary rounding error from losing a millisecond: for
				// 12.345 the fraction can come out as 0.34499..., which would truncate to 344.
				SysNow.wMilliseconds = (short)((TimeSS - SysNow.wSecond + 0.0000001)*1000);
				// Fixes from 23:59:56 to 00:00:03 are rejected, so a time near midnight is never
				// joined to a date from the wrong side of the day change.
				if(	SysNow.wHour == 23 && SysNow.wMinute == 59 && SysNow.wSecond == 56 ||
					SysNow.wHour == 23 && SysNow.wMinute == 59 && SysNow.wSecond == 57 ||
					SysNow.wHour == 23 && SysNow.wMinute == 59 && SysNow.wSecond == 58 ||
					SysNow.wHour == 23 && SysNow.wMinute == 59 && SysNow.wSecond == 59 ||
					SysNow.wHour == 0 && SysNow.wMinute == 0 && SysNow.wSecond == 0 ||
					SysNow.wHour == 0 && SysNow.wMinute == 0 && SysNow.wSecond == 1 ||
					SysNow.wHour == 0 && SysNow.wMinute == 0 && SysNow.wSecond == 2 ||
					SysNow.wHour == 0 && SysNow.wMinute == 0 && SysNow.wSecond == 3)
					{
						break;
					}  
			}
			catch (Exception e) {
				break;
			}
			

			// Standard-time offset of the default zone in minutes, without daylight saving; UTC+9
			// gives 540.
			short TimeZoneMini = (short)(Calendar.getInstance().getTimeZone().getRawOffset()/1000/60);

			SYSTEMTIME SysTime;
			// Only the date comes from here; the time of day is replaced by the GGA UTC time.
			if( _SysRecvTime != null )SysTime = _SysRecvTime;
			else SysTime = smallbase.GetSystemTime();

			SysTime.wHour = SysNow.wHour;
			SysTime.wMinute = SysNow.wMinute;
			SysTime.wSecond = SysNow.wSecond;
			SysTime.wMilliseconds = SysNow.wMilliseconds;

			long FileTime = smallbase.SystemTimeToFiletime(SysTime);
			// Both branches add the offset at 60 × 10,000,000 units per minute. For 540 the result
			// is FileTime + 324,000,000,000, which is nine hours later.
			if( -TimeZoneMini >= 0 )
			{
				long MLink;
				MLink = (-TimeZoneMini) * 60;
				MLink *= 10000000;
				FileTime = FileTime - MLink;
			}else
			{
				long MLink;
				MLink = 0;
				MLink -= (-TimeZoneMini);
				MLink *= 60;
				MLink *= 10000000;
				FileTime = FileTime + MLink;
			}

			SYSTEMTIME ST = smallbase.FileTimeToSystemTime(FileTime);

			_RoverGga.m_DateTime = FileTime;
			if( _BaseGga != null )_BaseGga.m_DateTime = FileTime;

			double LatM;/*緯度*/
			double LonM;/*経度*/

			String LatStr = "";/*緯度*/
			String LatHemStr = "";/*緯度*/
			String LonStr = "";/*経度*/		
			String LonHemStr = "";/*経度*/
			LatStr = data[2];/*緯度*/
			LatHemStr = data[3];/*緯度*/
			LonStr = data[4];/*経度*/		
			LonHemStr = data[5];/*経度*/

			/*特現品質の取得*/
			try{
				_RoverGga.m_Quality = Byte.parseByte((String)data[6]);
			}
			catch (Throwable e) {
				_RoverGga.m_Quality = 0;
			}/*特現品質の取得おわり*/

			/*捕捉数の取得*/
			try{
				// Fewer than 3 satellites, or an unreadable count, ends decoding with false.
				_RoverGga.m_SVs = Byte.parseByte((String)data[7]);
			}
			catch (Throwable e) {
				_RoverGga.m_SVs = 0;
			}/*捕捉数の取得おわり*/
			/*捕捉数判定*/
			if( _RoverGga.m_SVs < 3 )
			{
				break;
			}
			/*水平DOP*/
			try
			{
				// An empty HDOP field leaves the value set by Free, and a zero HDOP is then
				// rejected.
				if( data[8].compareTo("") != 0 )_RoverGga.m_HDOP = Double.parseDouble(data[8]);
			}
			catch (Throwable e) {
			    _RoverGga.m_HDOP = 0.0;
			}

			if( _RoverGga.m_HDOP == 0 )
			{
				break;
			}

			/*アンテナ高さ*/
			try
			{
			    // Field 9 is the altitude and field 11 the geoid separation. Fields 10 and 12 are
			    // their unit letters and are not read.
			    _RoverGga.m_AntHeight = Double.parseDouble(data[9]);
			}
			catch (Throwable e) {
			    _RoverGga.m_AntHeight = 0.0;
			}

			/*ジオイド高*/
			try
			{
			    _RoverGga.m_GeoidHeight = Double.parseDouble(data[11]);
			}
			catch (Throwable e) {
			    _RoverGga.m_GeoidHeight = 0.0;
			}

			/*基準局*/
			Zan1 = 0;
			// Field 14 holds the station ID followed by "*" and the checksum. A '*' after index 4
			// rejects the sentence, and a missing '*' leaves m_BaseID2 as it was.
			Zan1 = data[14].indexOf('*');

			if(Zan1 > 4)
			{
				break;
			}
			else if( Zan1 != -1 )
			{
				_RoverGga.m_BaseID2 = new String( data[14].toCharArray() , 0,Zan1);
			}	

			{
				// The two digits before '.' start the minutes. For "3539.1234" the degrees are
				// "35" and the minutes 39.1234, giving 35 + 39.1234/60 = 35.652057 degrees.
				// Longitude is split the same way, and a break here leaves the whole loop.
				Zan1 = LatStr.indexOf('.');
				if( Zan1 == -1 || Zan1 < 2)break;Zan1 -= 2;
				try{
					_RoverGga.m_LatDo = Short.parseShort( LatStr.substring(0,Zan1) );
					String ZanLat = LatStr.substring(Zan1);

					LatM = Double.parseDouble(ZanLat);
					Zan1 = LonStr.indexOf('.');
					if( Zan1 == -1  || Zan1 < 2)break;Zan1 -= 2;
					_RoverGga.m_LonDo = Short.parseShort( LonStr.substring(0,Zan1) );
					ZanLat = LonStr.substring(Zan1);
					LonM = Double.parseDouble(ZanLat);
				}
				catch (Throwable e) {
					break;
				}
				//高さ補正
				double Higgt = _RoverGga.m_AntHeight - _AnntenaH;
				// S and W make the radians negative, so rad_to_dms can split the sign back out
				// into the hemisphere value.
				double LatRad = smallkeisan.make_radian(_RoverGga.m_LatDo+ LatM / 60);
				if( LatHemStr.compareTo("S") == 0 )LatRad = -LatRad;
				double LonRad = smallkeisan.make_radian(_RoverGga.m_LonDo+ LonM / 60);
				if( LonHemStr.compareTo("W") == 0 )LonRad = -LonRad;
				JShort deg =  new JShort();
				JShort min = new JShort();
				JDouble sec = new JDouble();
				JByte hem = new JByte();

				smallkeisan.rad_to_dms(LatRad,deg,min,sec,hem);
				_RoverGga.m_LatDo = deg.GetValue();
				_RoverGga.m_LatFun = min.GetValue();
				_RoverGga.m_LatByo = sec.getValue();
				_RoverGga.m_LatHugo = hem.GetValue();

				smallkeisan.rad_to_dms(LonRad,deg,min,sec,hem);
				_RoverGga.m_LonDo = deg.GetValue();
				_RoverGga.m_LonFun = min.GetValue();
				_RoverGga.m_LonByo = sec.getValue();
				_RoverGga.m_LonHugo = hem.GetValue();

				// The stored height is the GGA altitude minus the antenna height passed in.
				_RoverGga.m_HZ = Higgt;

				if( _BaseGga != null )_BaseGga.Copy(_RoverGga);
			}

			ok = true;
			break;
		}

		return ok;

	}
    /**
     * Replaces every slot with a new zeroed entry instead of clearing the old ones, so arrays
     * handed out earlier keep their values.
     */
    public void GsvClear()
    {
	    int okko;
	    int i;

	    okko = m_GSVdata.length;
	    for(i=0;i<okko;i++)
	    {
	    	m_GSVdata[i] = new GSV();
	    }
	    System.gc();
    }
	//デバッグ用
	public void SetGsvTestData()
	{
	    // Fills slots 0-8 with fixed satellites numbered 3 to 11, with a total of 9 in slot 0;
	    // slots 9-31 are zeroed.
	    int okko;
	    int i;

	    okko = m_GSVdata.length;
	    for(i=0;i<okko;i++)
	    {
	    	m_GSVdata[i] = null;
	    	m_GSVdata[i] = new GSV();
	    	if( i == 0 )
	    	{
	    		m_GSVdata[i].H_KAKU = 0;
	    		m_GSVdata[i].K_KAKU = 0;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 0;
	    		m_GSVdata[i].total = 9;
	    	}
	    	if( i == 1 )
	    	{
	    		m_GSVdata[i].H_KAKU = 23;
	    		m_GSVdata[i].K_KAKU = 45;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 30;
	    	}
	    	if( i == 2 )
	    	{
	    		m_GSVdata[i].H_KAKU = 165;
	    		m_GSVdata[i].K_KAKU = 87;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 43;
	    	}
	    	if( i == 3 )
	    	{
	    		m_GSVdata[i].H_KAKU = 233;
	    		m_GSVdata[i].K_KAKU = 10;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 19;
	    	}
	    	if( i == 4 )
	    	{
	    		m_GSVdata[i].H_KAKU = 345;
	    		m_GSVdata[i].K_KAKU = 29;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 6;
	    	}
	    	if( i == 5 )
	    	{
	    		m_GSVdata[i].H_KAKU = 100;
	    		m_GSVdata[i].K_KAKU = 30;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 21;
	    	}
	    	if( i == 6 )
	    	{
	    		m_GSVdata[i].H_KAKU = 281;
	    		m_GSVdata[i].K_KAKU = 65;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 10;
	    	}
	    	if( i == 7 )
	    	{
	    		m_GSVdata[i].H_KAKU = 140;
	    		m_GSVdata[i].K_KAKU = 9;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 32;
	    	}
	    	if( i == 8 )
	    	{
	    		m_GSVdata[i].H_KAKU = 180;
	    		m_GSVdata[i].K_KAKU = 15;
	    		m_GSVdata[i].now = (short)(i+3);
	    		m_GSVdata[i].SNR = 47;
	    	}
	    }
	}

	/**
	 * Fills _Time with the UTC date and time from an RMC sentence and returns true only for valid
	 * ("A") status, readable fields and a year in range.
	 */
	public boolean Tadasii_RMC(String _data,SYSTEMTIME _Time)
	{
	    String Data[];
		int Ret;
	    String TimeZan;
	    String TimeZan2;
	    double TimeSS;

	    _Time.Free();

	    Data = _data.split(",");
	    // Both 12 and 13 fields are accepted, so sentences with and without the extra trailing
	    // mode field both pass.
	    if(Data.length != 12 && Data.length != 13)return false;

		Ret = 0;
	    TimeZan = Data[1];
	    // Ret keeps only a failure mark; the values 1 and 3 are not told apart, since only Ret ==
	    // 0 matters.
	    if( TimeZan.length() < 6 )Ret = 1;
		if( Data[2].compareTo("A") != 0 ) Ret = 3;	//有効
	    TimeZan2 = Data[9];
	    if( TimeZan2.length() < 6 )Ret = 1;
	    if( Ret == 0 )
	    {
	    	try
	    	{
		    	_Time.wHour = Short.parseShort( TimeZan.substring(0,2) );
		    	_Time.wMinute = Short.parseShort( TimeZan.substring(2,4) );
		    	TimeZan = TimeZan.substring(4);
		    	TimeSS = Double.parseDouble(TimeZan);
				_Time.wSecond = (short)Math.floor(TimeSS);
				_Time.wMilliseconds = (short)((TimeSS - _Time.wSecond + 0.0000001)*1000);

		    	_Time.wDay = Short.parseShort(TimeZan2.substring(0,2));
		    	_Time.wMonth = Short.parseShort(TimeZan2.substring(2,4));
		    	TimeZan2 = TimeZan2.substring(4);
		    	_Time.wYear = Short.parseShort(TimeZan2);

		    	// The two-digit year is put in this century, so 11 gives 2011 and is rejected
		    	// while 12 gives 2012 and passes.
		    	_Time.wYear += 2000;
		    	if( _Time.wYear <= 2011 || _Time.wYear >= 2100 )Ret = 1;
	    	}
	    	catch(Exception e)
	    	{
	    		Ret = 1;
	    	}
	    }


		return Ret == 0;
	}
}
