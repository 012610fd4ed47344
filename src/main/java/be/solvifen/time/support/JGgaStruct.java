/*
 * Holds one fix record as public fields. These are a timestamp, latitude and longitude each split
 * into Hugo, Do, Fun and Byo parts, quality, satellite count, HDOP, PDOP, antenna and geoid
 * heights, and several mode fields. Free resets everything to defaults, Copy duplicates another
 * record field by field, and GetSerializention writes it as one comma-separated line.
 */
package be.solvifen.time.support;

public class JGgaStruct {
public long	m_DateTime ;
public byte	m_LatHugo	;
public short	m_LatDo ;
public short	m_LatFun ;
public double	m_LatByo ;
public byte	m_LonHugo;
public short	m_LonDo ;
public short	m_LonFun ;
public double	m_LonByo;
public byte	m_Quality ;
public byte	m_SVs ;
public double	m_HDOP;
public double	m_PDOP ;
public double	m_AntHeight ;
public double	m_GeoidHeight ;

public boolean m_sinsenmode;
public double 	m_HZ;
public String m_BaseID2 = "";
/**
 * Package-private, unlike the other fields, so only code in this package sets them directly.
 */
int m_FormatMode;
int m_sokuchiMode;

public JGgaStruct()
{
	Free();
}
public void Copy(JGgaStruct f)
{
	m_DateTime 	= f.m_DateTime;
	m_LatHugo	= f.m_LatHugo;
	m_LatDo 	= f.m_LatDo;
	m_LatFun 	= f.m_LatFun;
	m_LatByo 	= f.m_LatByo;
	m_LonHugo	= f.m_LonHugo;
	m_LonDo 	= f.m_LonDo;
	m_LonFun 	= f.m_LonFun;
	m_LonByo 	= f.m_LonByo;
	m_Quality	= f.m_Quality;
	m_SVs 		= f.m_SVs;
	m_HDOP		= f.m_HDOP;
	m_PDOP 		= f.m_PDOP;
	m_AntHeight = f.m_AntHeight;
	m_GeoidHeight = f.m_GeoidHeight;
	
	m_sinsenmode = f.m_sinsenmode;
	m_HZ				= f.m_HZ;
	// Throws NullPointerException if the source's m_BaseID2 is null.
	m_BaseID2	= new String(f.m_BaseID2);
	m_FormatMode = f.m_FormatMode;
	m_sokuchiMode = f.m_sokuchiMode;
}
public void Free()
{
	m_DateTime = 0;
	m_LatHugo	= 0;
	m_LatDo 	= 0;
	m_LatFun 	= 0;
	m_LatByo 	= 0;
	m_LonHugo	= 0;
	m_LonDo 	= 0;
	m_LonFun 	= 0;
	m_LonByo 	= 0;
	m_Quality	= 0;
	m_SVs 		= 0;
	m_HDOP		= 0;
	m_PDOP 		= 0;
	m_AntHeight = 0;
	m_GeoidHeight = 0;
	
	m_sinsenmode = false;
	m_HZ = 0;
	m_BaseID2 = "";
	m_FormatMode = 0;
	// The only field whose default is not zero, false or empty.
	m_sokuchiMode = 1;
}
/**
 * Writes 20 values in a fixed order, FormatMode first and sokuchiMode last, with no trailing
 * comma. After Free this gives "0,0,0,0,0,0.0,0,0,0,0.0,0,0,0.0,0.0,0.0,0.0,false,0.0,,1". A comma
 * inside m_BaseID2 would shift every later field for a reader that splits on commas.
 */
public String GetSerializention()
{
	StringBuilder bbui = new StringBuilder();
	
	bbui.append(m_FormatMode);
	bbui.append(",");
	
	bbui.append(m_DateTime);
	bbui.append(",");
	bbui.append(m_LatHugo);
	bbui.append(",");
	
	bbui.append(m_LatDo);
	bbui.append(",");
	bbui.append(m_LatFun);
	bbui.append(",");
	bbui.append(m_LatByo);
	bbui.append(",");
	
	
	bbui.append(m_LonHugo);
	bbui.append(",");
	bbui.append(m_LonDo);
	bbui.append(",");
	
	bbui.append(m_LonFun);
	bbui.append(",");
	bbui.append(m_LonByo);
	bbui.append(",");
	
	
	bbui.append(m_Quality);
	bbui.append(",");
	bbui.append(m_SVs);
	bbui.append(",");
	
	bbui.append(m_HDOP);
	bbui.append(",");
	bbui.append(m_PDOP);
	bbui.append(",");
	
	bbui.append(m_AntHeight);
	bbui.append(",");
	bbui.append(m_GeoidHeight);
	bbui.append(",");
	
	bbui.append(m_sinsenmode);
	bbui.append(",");
	bbui.append(m_HZ);
	bbui.append(",");
	
	bbui.toString();
	bbui.append(m_BaseID2);
	bbui.append(",");
	bbui.append(m_sokuchiMode);
	bbui.toString();
	
	return bbui.toString();
}
}
