/*
 * Reads selected Exif values from JPEG files and writes a copy of a JPEG with a newly built APP1
 * Exif segment. The readers load the head of the file, step over APP0 segments from just past the
 * SOI, require an APP1 next, and walk the TIFF header, IFD0 and the sub-IFD named by tag 0x8769
 * (Exif) or 0x8825 (GPS), with offsets counted from the TIFF header 10 bytes into the segment.
 * writeFile gathers IfdEntry lists for IFD0, the Exif IFD, the GPS IFD from buildEntries and, if
 * the source has one, the thumbnail IFD1. It sorts them by tag and passes them to buildExif, which
 * writes them through writeIfd into the shared buffer and patches pointers whose slots writeIfd
 * recorded in instance fields. Static helpers convert between Unix milliseconds, a 100 ns
 * file-time count and TimeStamp fields.
 */
package norririo.maruta.exif.jpeg.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import norririo.maruta.camera.model.ByteArrayReader;
import norririo.maruta.camera.model.EndianDouble;
import norririo.maruta.camera.model.LongHolder;
import norririo.maruta.camera.util.CommonUtils;
import norririo.maruta.camera.util.GeoUtil;
import norririo.maruta.camera.util.TimeStamp;

public class ExifEditor {
	/**
	 * Zero-filled 16-byte work area returned by padBytes and so by encodeByte, encodeShort and
	 * encodeInt. Each call overwrites it, so writeIfd copies every result into the output buffer
	 * before the next encode, and no encode may take more than 16 bytes.
	 */
	byte[] scratch=new byte[16];
	/**
	 * Indices in buffer of 4-byte value fields that writeIfd leaves zero and buildExif fills
	 * later: the Exif IFD pointer, the GPS IFD pointer, IFD0's next-IFD slot (the IFD1 link) and
	 * the thumbnail offset in IFD1. buildExif treats 0 as not recorded.
	 */
	int exifPointerPos=0;
	int gpsPointerPos=0;
	int nextIfdPointerPos=0;
	int thumbnailPointerPos=0;
	/**
	 * Thumbnail bytes taken from the source by writeFile; buildExif writes IFD1 only when this and
	 * the IFD1 entry list are both non-null.
	 */
	byte[] thumbnail=null;
	/**
	 * Holds the APP1 segment built by buildExif, marker included; bufferLength is how many of its
	 * bytes writeFile writes out.
	 */
	byte[] buffer=new byte[128000];
	int bufferLength=0;
	/**
	 * Copy of an APP0 segment, marker included, made by readApp1WithStatus; with several APP0
	 * segments the last one stays. Its length is passed to buildExif as the offset argument.
	 */
	byte[] exifSegment=null;
	int exifSegmentLength=0;
	public boolean modified=false;
	/**
	 * Degrees, minutes and seconds as filled by readCoordinateTag from the first three rationals
	 * of a GPS entry; isEmpty treats all three at zero as no value.
	 */
	public static class Coordinate{
		public int degrees;
		public int minutes;
		public double seconds;
		public boolean isEmpty() {
			return degrees==0 && minutes==0 && seconds==0;
		}
	}
	/**
	 * Splits a file time into calendar fields in the JVM's default time zone: the count becomes
	 * Unix milliseconds first, then Calendar supplies the fields, with MONTH raised by one because
	 * Calendar counts months from 0. Sub-millisecond ticks are lost in the integer division of
	 * fileTimeToUnixMillis.
	 */
	public static TimeStamp fileTimeToDate(long l) {
		TimeStamp ret=new TimeStamp();
		long lLeft = l;
	    long lMillis = ExifEditor.fileTimeToUnixMillis(lLeft);
	    Calendar cal=Calendar.getInstance();
	    cal.setTimeInMillis(lMillis);
		ret.year=(short)cal.get(Calendar.YEAR);
		ret.month=(short)(cal.get(Calendar.MONTH)+1);
		ret.day=(short)cal.get(Calendar.DAY_OF_MONTH);
		ret.hour=(short)cal.get(Calendar.HOUR_OF_DAY);
		ret.minute=(short)cal.get(Calendar.MINUTE);
		ret.second=(short)cal.get(Calendar.SECOND);
		ret.millisecond=(short)cal.get(Calendar.MILLISECOND);
		return ret;
	}
	/**
	 * Reads an unsigned integer of numBytes bytes into num, which is reset to 0 first. With
	 * littleEndian false the last byte has weight 1 and earlier bytes take growing powers of 256,
	 * so ff e1 gives 0xe1 + 0xff*256 = 0xffe1; with true the first byte has weight 1. Every caller
	 * in this class calls it inside a try that catches Throwable, so reading past the array end
	 * turns into a failed result.
	 */
	protected static void readNumber(byte[] data, int offset, int numBytes, LongHolder num, boolean littleEndian){
		num.setValue(0);
		long multiplier=1;
		if (!littleEndian){
			for (int i=numBytes-1;i>=0;i--){
				long cd=(long)(data[offset+i]&0xff);
				num.setValue(num.getValue()+cd*multiplier);
				multiplier*=256;
			}
		}else{
			for (int i=0;i<numBytes;i++){
				long cd=(long)(data[offset+i]&0xff);
				num.setValue(num.getValue()+cd*multiplier);
				multiplier*=256;
			}
		}
	}
	/**
	 * Returns in value the first rational of the given tag from the GPS IFD that IFD0's 0x8825
	 * entry points to; a stored 35/10 gives 3.5. Only the first 32000 bytes are searched, and a
	 * parse error, missing APP1, missing GPS pointer or tag, or a count outside 1..data.length/8
	 * gives false with value untouched.
	 */
	public static boolean readRationalTag(String file, EndianDouble value, int tag) {
    	byte[] data = CommonUtils.readFileBytes(file, 32000);
    	boolean ret = false;
    	ByteReader reader=null;
		try {
			LongHolder segmentLen, id=new LongHolder();
			// Offset 2 skips the SOI marker; each APP0 segment is stepped over by its big-endian
			// length, which counts its own two bytes but not the marker, hence the extra 2.
			int offset = 2;
	    	while(true) {
	    		readNumber(data, offset, 2, id, false);
	    		segmentLen = new LongHolder();
	    				if (id.getValue() == 0xffe0) {
	    					readNumber(data, offset+2, 2, segmentLen, false);
	    					offset += (2+segmentLen.getValue());
	    				}else {
	    					break;
	    				}
	    	}
	    	// Only an APP1 directly after the APP0 run is accepted; any other marker ends the
	    	// search.
	    	boolean hasExif = false;
	    	if (id.getValue() == 0xffe1) {
	    		hasExif = true;
	    	}
	    	if (!hasExif) {
	    		return false;
	    	}
			reader = new ByteReader();
			reader.load(data);
			// startExifSegment is taken as the position of the APP1 marker; the TIFF header sits
			// 10 bytes on, after the marker, the length and the six-byte Exif identifier, and
			// every TIFF offset below is relative to that header, hence the repeated +10.
			long start = reader.readOffset(offset);
			long startExifSegment = start;
			start += 10;
			int endianType;
			reader.seek(start);
			boolean bigEndian = false;
			endianType = reader.readUnsignedShort();
			// II selects little-endian and MM big-endian; any other value leaves little-endian in
			// force.
			if (endianType != 0x4949) {
				if (endianType == 0x4d4d){
					bigEndian = true;
				}
			}
	    	long exifPointer=0;
	    	short numTags;
			// IFD0 is read right after the 8-byte TIFF header instead of through the header's own
			// offset field, which buildExif always writes as 8.
			start += 8;
			reader.seek(start);
			numTags = reader.readShort(bigEndian);
			start += 2;
	    	// IFD entries are 12 bytes: tag, type, count and a 4-byte value or offset at +8;
	    	// adding 10 makes the stored GPS IFD offset relative to startExifSegment.
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == 0x8825) {
	    			reader.seek(start + i * 12 + 8);
		    		exifPointer = reader.readInt(bigEndian) + 10L;
		    		break;
	    		}
	    	}
			
	    	// GPS IFD
	    	if (exifPointer == 0) {
	    		return false;
	    	}
	    	long geoPointer = startExifSegment + exifPointer;
	    	// Only 32000 bytes were read, so a GPS IFD starting beyond them cannot be parsed.
	    	if (geoPointer >= 32000) {
	    		return false;
	    	}
	    	reader.seek(geoPointer);
			numTags = reader.readShort(bigEndian);
			start = geoPointer + 2;
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == tag) {
	    			reader.readShort(bigEndian);
	    			long num = reader.readInt(bigEndian);
	    			// Each rational takes 8 bytes, so a count above data.length/8 cannot fit in
	    			// the bytes read; the check also caps the size of the values array.
	    			if (num <= 0 || num > data.length / 8) {
	    				break;
	    			}
	    			// Rationals never fit the 4-byte value field, so the field holds an offset to
	    			// numerator/denominator pairs; only the first pair sets value.
	    			reader.seek(startExifSegment + reader.readInt(bigEndian) + 10);
	    			int[] values = new int[2*(int)num];
	    			for (int x = 0; x < num; x++) {
	    				values[2*x+0] = reader.readInt(bigEndian);
	    				values[2*x+1] = reader.readInt(bigEndian);
	    			}
	    			value.setValue((double)values[0] / (double)values[1]);
		    		ret = true;
		    		break;
	    		}
	    	}
		}catch(Throwable t) {
		}
		if (reader!=null) reader.close();
		return ret;
    }

    /**
     * Returns the first APP1 segment after any APP0 segments, marker and length field included, or
     * null when the file is missing, cannot be read or has no such APP1. Unlike the tag readers it
     * loads the whole file. For a length field of 0x1000 the array holds 0x1000 + 2 = 4098 bytes
     * copied from the marker onward.
     */
    public static byte[] readApp1Segment(String file) {
    	byte[] data;
    	try{
    		File sourceFile=new File(file);
    		if (!sourceFile.exists()) return null;
    		data=new byte[(int)sourceFile.length()];
    		FileInputStream imageStream=new FileInputStream(file);
    		try{
    			imageStream.read(data);
    		}finally{
    			imageStream.close();
    		}
    	}catch(Throwable cte){
    		return null;
    	}
    	int offset,size;
    	try{
    		LongHolder segmentLen, id=new LongHolder();
    		offset=2;
	    	while(true) {
	    		readNumber(data, offset, 2, id, false);
	    		segmentLen = new LongHolder();
	    				if (id.getValue() == 0xffe0) {
	    					readNumber(data, offset+2, 2, segmentLen, false);
	    					offset += (2+segmentLen.getValue());
	    				}else {
	    					break;
	    				}
	    	}
			if (id.getValue() != 0xffe1) {
				return null;
			}
			// offset now points at the length field; size adds the 2 marker bytes the length
			// excludes, and the copy starts 2 bytes back at the marker.
			offset+=2;
			LongHolder segSize=new LongHolder();
			readNumber(data, offset, 2, segSize, false);
			size=(int)segSize.getValue()+2;
    	}catch(Throwable t) {
    		t.toString();
    		return null;
    	}
    	byte[] segment=null;
    	try {
	   		segment =new byte[size];
	   		System.arraycopy(data,offset-2,segment,0,size);
    	}catch(Throwable t) {
    		return null;
    	}
		return segment;
    }
    /**
     * Subtracts the same constant unixMillisToFileTime adds and divides by 10000, so one file-time
     * unit is 1/10000 ms (100 ns) and any remainder is truncated; 116445060000000000 + 1500*10000
     * maps back to 1500.
     */
    public static long fileTimeToUnixMillis(long fileTime) {
        long result = fileTime;
        result -= 116445060000000000L;
        result /= 10000L;
        return result;
    }
	/**
	 * Current instant as TimeStamp fields in the default time zone, by way of a file-time round
	 * trip.
	 */
	public static TimeStamp currentDate(){
		return fileTimeToDate(ExifEditor.currentFileTime());
	}
	// returns the file data after the APP0/APP1 segments
	public static byte[] readImageData(String file) {
		int fileLength;
		byte[] data;
		try{
			File sourceFile=new File(file);
			if (!sourceFile.exists()) return null;
			fileLength=(int)sourceFile.length();
			data=new byte[fileLength];
			FileInputStream imageStream=new FileInputStream(file);
			try{
				imageStream.read(data);
			}finally{
				imageStream.close();
			}
		}catch(Throwable cte){
			return null;
		}
		int offset,size;
		try{
			LongHolder segmentLen, id=new LongHolder();
			offset=2;
			// APP0 and APP1 segments are skipped in any order and number; the first other marker
			// ends the loop, and everything from that marker to end of file is returned, so the
			// leading SOI is not included.
			for(;;){
				readNumber(data, offset, 2, id, false);
				segmentLen = new LongHolder();
				if (id.getValue() == 0xffe0) {
					readNumber(data, offset+2, 2, segmentLen, false);
				}else if (id.getValue() == 0xffe1){
					readNumber(data, offset+2, 2, segmentLen, false);
				}else{
					byte[] marker={(byte)0xff,(byte)0xd8};
					size=fileLength-offset;
					break;
				}
				offset += (2+segmentLen.getValue());
			}
		}catch(Throwable t) {
			t.toString();
			return null;
		}
		byte[] image;
		try{
			image=new byte[size];
		}catch(Throwable t) {
			return null;
		}
		try{
			System.arraycopy(data,offset,image,0,size);
			return image;
		}catch(Throwable t) {
			t.toString();
		}
		return null;
	}
	/**
	 * File time for now: the current Unix milliseconds from utilDate, scaled by 10000 and shifted
	 * by the constant fileTimeToUnixMillis removes.
	 */
	public static long currentFileTime() {
	    Date utilDate = new Date();
	    
	    Calendar c2=Calendar.getInstance();
	    
	    c2.setTimeZone(TimeZone.getTimeZone("Japan"));
	    long t2=c2.getTimeInMillis();
	    
	    c2.setTimeZone(TimeZone.getTimeZone("UTC"));
	    long t3=c2.getTimeInMillis();
	    
	    return unixMillisToFileTime(utilDate.getTime());
	}
	/**
	 * Inverse of fileTimeToUnixMillis; milliseconds are multiplied by 10000, so nothing is lost in
	 * this direction.
	 */
	public static long unixMillisToFileTime(long unixMillis){
		return 116445060000000000L+unixMillis*10000;
	}
	/**
	 * True only when the Exif IFD yields a parseable date (tag 0x9003 or 0x9004) and the GPS IFD
	 * holds both tags 2 and 4 with at least three rationals each. MODE_LOCATION and MODE_DETAIL
	 * are passed as the GPS tag ID, so they select the entries buildEntries writes for latitude
	 * (0x0002) and longitude (0x0004).
	 */
	public static boolean isExifCompatible(String filePath){
		ExifEditor parser=new ExifEditor();
		TimeStamp ts=new TimeStamp();
		if (parser.readDateTime(filePath,ts,MODE_DATE)){
			Coordinate coord1=new Coordinate();
			Coordinate coord2=new Coordinate();
			boolean location=parser.readCoordinateTag(filePath, coord1,MODE_LOCATION);
			boolean detail=parser.readCoordinateTag(filePath,coord2, MODE_DETAIL);
			boolean result=location&&detail;
			if (result) return true;
		}
		return false;
	}
	/**
	 * Lays out a complete APP1 segment in buffer and returns its byte count, marker included. The
	 * fixed header is 18 bytes and index 10 is the TIFF origin, so every pointer written is a
	 * buffer index minus 10. Each IFD starts at the first free byte writeIfd returned for the
	 * previous one. exifPointerPos and gpsPointerPos, set when writeIfd meets tags 0x8769 and
	 * 0x8825, decide whether the Exif and GPS IFDs are written, and their slots are patched once
	 * the target position is known.
	 */
	int buildExif(
			int offset, 
			ArrayList<IfdEntry> ifd0Entries,
			ArrayList<IfdEntry> ifdExifEntries,
			ArrayList<IfdEntry> ifdGPSEntries,
			ArrayList<IfdEntry> ifd1Entries
	){
		int exifLength;
		
		int i;
		byte[] buf=buffer;
		// Zeroing makes every next-IFD slot that is not patched read as 0, which ends the IFD
		// chain.
		for(i=0;i<buf.length;i++){
			buf[i]=0;
		}
			
		int index=0;
		// marker
		buf[index]=(byte)0xff;index++;
		buf[index]=(byte)0xe1;index++;
		
		// EXIF segmentLen
		buf[index]=0;index++;
		buf[index]=0;index++;
		
		// Exif
		buf[index] = (byte)0x45;index++;
		buf[index] = (byte)0x78;index++;
		buf[index] = (byte)0x69;index++;
		buf[index] = (byte)0x66;index++;
		
		// padding
		buf[index] = (byte)0x0;index++;
		buf[index] = (byte)0x0;index++;
	
		// endian
		buf[index] = (byte)0x4d;index++;
		buf[index] = (byte)0x4d;index++;
	
		// TIFF ID
		buf[index] = (byte)0;index++;
		buf[index] = (byte)42;index++;
	
		// offset to ifd 0
		buf[index]=(byte)0;index++;
		buf[index]=(byte)0;index++;
		buf[index]=(byte)0;index++;
		buf[index]=(byte)8;index++;
	
		// Worked layout: with three IFD0 entries the count sits at 18-19, entries at 20-55, the
		// next-IFD slot at 56-59, and out-of-line data starts at 60; if no data is stored there,
		// writeIfd returns 60, the Exif IFD starts at 60, and its pointer value is 60 - 10 = 50.
		i=18;
		i=writeIfd(ifd0Entries,buf,i,0);
		if (exifPointerPos!=0){
			long value=i-10;
		    // Exif IFD pointer
			byte[] bytes=ByteArrayReader.intToBytes((int)value);
		    System.arraycopy(bytes,0,buf,exifPointerPos, 4);
		    i=writeIfd(ifdExifEntries,buf,i,1);
		}
		if (gpsPointerPos!=0){
			long value=i-10;
		    // GPS IFD pointer
			byte[] bytes=ByteArrayReader.intToBytes((int)value);
		    System.arraycopy(bytes,0,buf,gpsPointerPos, 4);
		    i=writeIfd(ifdGPSEntries,buf,i,2);
		}
		// IFD1 is linked through IFD0's next-IFD slot; its 0x0201 entry gets the offset of the
		// thumbnail bytes, which are copied right after IFD1 and its data.
		if (ifd1Entries!=null && thumbnail!=null){
			long value=i-10;
			byte[] bytes2=ByteArrayReader.intToBytes((int)value);
			System.arraycopy(bytes2,0,buf,nextIfdPointerPos, 4);
			i=writeIfd(ifd1Entries,buf,i,3);
			// thumbnail data follows IFD1
			value=i-10;
			bytes2=ByteArrayReader.intToBytes((int)value);
			System.arraycopy(bytes2,0,buf,thumbnailPointerPos, 4);
			System.arraycopy(thumbnail,0,buf, i, thumbnail.length);
			i=i+thumbnail.length;
		}
	
		exifLength=i;
		// set length
		{
			// The length field counts everything after the 2-byte marker, so a 5000-byte segment
			// stores 4998, written as a 16-bit value.
			long value=i-2;
			byte[] bytes=ByteArrayReader.shortToBytes((short)value);
			System.arraycopy(bytes,0,buf,2,2);
	
		}
	
		return exifLength;
	
	}
	/**
	 * Writes one IFD at buf[i]: a 2-byte entry count, 12-byte entries, a 4-byte next-IFD slot left
	 * as buffer zeros, then values too big for 4 bytes in a data area starting at p = i + 2 +
	 * 12*count + 4. i walks the entries and p the data area; out-of-line values store p - 10, the
	 * TIFF-relative offset. Returns the first free byte after the data area. index is 0 for IFD0
	 * and 3 for IFD1, which select the next-IFD and thumbnail slots; buildExif passes 1 for Exif
	 * and 2 for GPS.
	 */
	int writeIfd(ArrayList<IfdEntry> entries, byte[] buf, int i, int index){
		int j;
		byte[] bytes;
		int value; 
		// IFD entry num
		byte[] numberOfEntriesBuffer=encodeShort((short)entries.size());
		System.arraycopy(numberOfEntriesBuffer, 0, buf, i, 2);
		i+=2;
    
		int ifdStart=i;
		int numEntries=entries.size();
		int p=numEntries*12+ifdStart+4;
		// Out-of-line ASCII, SHORT, LONG, RATIONAL and out-of-line UNDEFINED advance i past the
		// value field themselves and continue; the pointer, BYTE, inline ASCII and inline
		// UNDEFINED cases reach the shared i += 4 at the end of the loop body.
		for(j=0; j<numEntries; j++){
			bytes=encodeShort(entries.get(j).tag);
			System.arraycopy(bytes,0,buf,i,2);
			i+=2;
			bytes=encodeShort(entries.get(j).type);
			System.arraycopy(bytes,0,buf,i,2);
			i+=2;
			bytes=encodeInt(entries.get(j).count);
			System.arraycopy(bytes,0,buf,i,4);
			i+=4;
		
			// Pointer slots are written as zero and their buffer positions kept so buildExif can
			// fill them later; the 0x0201 slot is handled this way only in IFD1.
			if (entries.get(j).tag==(short)0x8769){
				bytes=encodeInt(0);
				System.arraycopy(bytes,0,buf,i,4);
				exifPointerPos=i;
			}else if (entries.get(j).tag==(short)0x8825){
				bytes=encodeInt(0);
				System.arraycopy(bytes,0,buf,i,4);
				gpsPointerPos=i;
			}else if (entries.get(j).tag==0x0201 && index==3){
				bytes=encodeInt(0);
				System.arraycopy(bytes,0,buf,i,4);
				thumbnailPointerPos=i;
			}else if (entries.get(j).type==0x01){
				value=entries.get(j).count;
				for(int x = 0; x < value; x++) {
					byte v = (byte) (((entries.get(j).value >> (x*8)) & 0xff));
					bytes=encodeByte(v);
					System.arraycopy(bytes,0,buf,i + x,1);
				}
			}else if (entries.get(j).type==0x02){
				int count = entries.get(j).count;
				if (count > 4) {
					bytes=encodeInt(p-10);
					System.arraycopy(bytes,0,buf,i,4);
					i+=4;
					bytes=entries.get(j).bytes;
					System.arraycopy(bytes,0,buf,p, entries.get(j).count);
					p+=entries.get(j).count;
					continue;
				}
				for(int x = 0; x < count; x++) {
					bytes=encodeByte(entries.get(j).bytes[x]);
					System.arraycopy(bytes,0,buf,i + x,1);
				}
			}else{
				// SHORT and LONG both write the int value into the 4-byte field, and the type test
				// further down then ends the entry with continue.
				if (entries.get(j).type==0x03){
					bytes=encodeInt(entries.get(j).value);
					System.arraycopy(bytes,0,buf,i,4);
					i+=4;
				}
				if (entries.get(j).type==0x04){
					bytes=encodeInt(entries.get(j).value);
					System.arraycopy(bytes,0,buf,i,4);
					i+=4;
				}
				// RATIONAL data always goes to the data area, 8 bytes per value, numerator first.
				if (entries.get(j).type==0x05){
					int count=entries.get(j).count;
					bytes=encodeInt(p-10);
					System.arraycopy(bytes,0,buf,i,4);
					i+=4;
					for(int b=0;b<count;b++){
						bytes=encodeInt(entries.get(j).numerators[b]);
						System.arraycopy(bytes,0,buf,p,4);
						p+=4;
						bytes=encodeInt(entries.get(j).denominators[b]);
						System.arraycopy(bytes,0,buf,p,4);
						p+=4;
					}
					continue;
				}
				if (entries.get(j).type!=0x07){
					continue;
				}
				// UNDEFINED data over 4 bytes goes to the data area through padBytes, so it can be
				// at most 16 bytes; shorter data stays inline.
				if (entries.get(j).count > 4) {
					bytes=encodeInt(p-10);
					System.arraycopy(bytes,0,buf,i,4);
					i+=4;
					bytes=padBytes(entries.get(j).bytes, 0, entries.get(j).count);
					System.arraycopy(bytes,0,buf,p, entries.get(j).count);
					p+=entries.get(j).count;
					continue;
				}
				int count = entries.get(j).count;
				for(int x = 0; x < count; x++) {
					bytes=encodeByte(entries.get(j).bytes[x]);
					System.arraycopy(bytes,0,buf,i + x,1);
				}
			}
			i+=4;
		}
		// IFD0's next-IFD slot is the 4 bytes right after its entries; buildExif patches it to
		// link IFD1.
		if (index == 0){
			nextIfdPointerPos=i;
		}
		return p;
	}
	/**
	 * Writes nfile as SOI, a newly built APP1 segment and the source's data from its first marker
	 * after the APP0/APP1 run, so the source's own APP0 and APP1 segments are not carried over.
	 * Returns 1 on success, -10 when ofile is missing or unreadable, and -1 on other read,
	 * allocation or write failures. Optional Exif values are skipped when their rec field is
	 * Double.MAX_VALUE, and only the thumbnail tags of IFD1 are copied from the source.
	 */
	public int writeFile(ExifRecord rec, String ofile, String nfile){
		// read file
		LongHolder size=new LongHolder();
		byte[] bytes;
	
		bytes=readApp1WithStatus(ofile, size);
		if (bytes==null){
			if (size.getValue()==-1){
				return -1;
			}
			if (size.getValue()==-10){
				return -10;
			}
			return -1;
		}
	    
		ArrayList<IfdEntry> ifd0 = new ArrayList<IfdEntry>();
		ArrayList<IfdEntry> ifdGPS=new ArrayList<IfdEntry>();
		ArrayList<IfdEntry> ifdEXIF=new ArrayList<IfdEntry>();
		ArrayList<IfdEntry> ifd1 = new ArrayList<IfdEntry>();
		IfdEntry entry=new IfdEntry();
		entry.reset();
		entry.tag=0x010e;
		entry.type=0x02;
		String comment="撮影画像";
		entry.bytes=CommonUtils.encodeFixed(comment);
		entry.count=entry.bytes.length;
		ifd0.add(IfdEntry.duplicate(entry));
	
		entry.reset();
		entry.tag=(short)0x8769;
		entry.type=0x04;
		entry.count=1;
		entry.value=0;
		ifd0.add(IfdEntry.duplicate(entry));
		entry.bytes=null;
	
		entry.reset();
		entry.tag=(short)0x8825;
		entry.type=0x04;
		entry.count=1;
		entry.value=0;
		ifd0.add(IfdEntry.duplicate(entry));
		entry.bytes=null;
		
		entry.reset();
		entry.tag=(short)0x9000;
		entry.type=0x07;
		entry.count=4;
		entry.bytes=new byte[4];
		entry.bytes[0]=0x30;
		entry.bytes[1]=0x32;
		entry.bytes[2]=0x31;
		entry.bytes[3]=0x30;
		ifdEXIF.add(IfdEntry.duplicate(entry));
		// Subject distance is stored in thousandths: 2.5 becomes 2500/1000, and further digits are
		// truncated by the int cast.
		if (rec.distanceLimit!=Double.MAX_VALUE){
			entry.reset();
			entry.tag=(short)0x9206;
			entry.type=0x05;
			entry.count=1;
			entry.numerators[0]=(int)((rec.distanceLimit)*1000);
			entry.denominators[0]=1000;
			ifdEXIF.add(IfdEntry.duplicate(entry));
		}
		if (rec.focalLength!=Double.MAX_VALUE){
			entry.reset();
			entry.tag=(short)0x920a;
			entry.type=0x05;
			entry.count=1;
			double value;
			value=GeoUtil.roundTo(rec.focalLength,3,1);
			// The tiny addition keeps the int cast from losing a unit when value*1000 lands just
			// below a whole number in binary floating point, as 1.005*1000 gives
			// 1004.9999999999999; with it the numerator is 1005.
			value+=0.00000001;
			entry.numerators[0]=(int)(value*1000);
			entry.denominators[0]=1000;
			ifdEXIF.add(IfdEntry.duplicate(entry));
		}
		// Only the presence of a related sound file name is tested; the entry holds 13 zero bytes,
		// which writeIfd places in the data area since 13 exceeds 4.
		if (rec.relatedSoundFile!=null && rec.relatedSoundFile.compareTo("")!=0){
			entry.reset();
			entry.tag=(short)0xa004;
			entry.type=0x02;
			entry.count=13;
		
			entry.bytes=new byte[13];
			Arrays.fill(entry.bytes, (byte)0);
			ifdEXIF.add(IfdEntry.duplicate(entry));
		}
		entry.reset();
		entry.tag=(short)0x9004;
		// Written as YYYY:MM:DD HH:MM:SS, the layout readDateTime strips back to digits when it
		// reads tag 0x9004.
		String tmp=String.format("%04d:%02d:%02d %02d:%02d:%02d"
				,rec.timestamp.year,rec.timestamp.month,rec.timestamp.day,rec.timestamp.hour,rec.timestamp.minute,rec.timestamp.second);
		entry.type=0x02;
		entry.bytes=CommonUtils.encodeFixed(tmp);
		entry.count=entry.bytes.length;
		ifdEXIF.add(IfdEntry.duplicate(entry));
		
	        ArrayList<IfdEntry> tmbEntries;
    	// An empty IFD1 tag list counts as none; the thumbnail is read only when IFD1 entries
    	// exist, and if readThumbnail returns null, buildExif leaves IFD1 out.
    	tmbEntries = readEntries(ofile);
    	if (tmbEntries!=null && tmbEntries.size()==0) tmbEntries=null;
    	if (tmbEntries!=null){
    		thumbnail=readThumbnail(ofile);
    	}
		entry.reset();
	
		buildEntries(rec.gps,ifdGPS);
	
		// TIFF requires entries in ascending tag order, while they were added in the order above.
		sortEntries(ifd0);
		sortEntries(ifdEXIF);
		sortEntries(ifdGPS);
		if (tmbEntries!=null){
			sortEntries(tmbEntries);
		}
	
		bufferLength=buildExif(exifSegmentLength, ifd0, ifdEXIF, ifdGPS, tmbEntries);
		FileOutputStream outStream=null;
		try{
			outStream=new FileOutputStream(nfile);
		}catch(Throwable cte){
		}
		if (outStream==null) return -1;
		try{
			byte[] markerBytes=new byte[2];
			markerBytes[0]=(byte)0xff;
			markerBytes[1]=(byte)0xd8;
			// write marker 
			outStream.write(markerBytes);
	
			// copy Exif
			outStream.write(buffer,0,bufferLength);
			// copy image
			outStream.write(bytes,2, (int)(size.getValue()-2));
			outStream.close();
		}catch(Throwable cte){
			try{ outStream.close(); }catch(Throwable t){}
			return -1;
		}
	
		return 1;
	}
	/**
	 * Parses the 12-byte entry at offset in source, which starts at the TIFF header, so stored
	 * offsets index it directly. RATIONAL values are fetched from their offset; SHORT with count 1
	 * or 2 and LONG with count 1 come from the value field, and larger counts return null. Other
	 * types keep only tag, type and count, and any read error also yields null.
	 */
	IfdEntry readEntry(byte[] source, int offset, boolean bigEndian){
		IfdEntry entry=new IfdEntry();
		entry.reset();
		ByteReader reader=new ByteReader();
		reader.load(source);
		int type;
		int count;
		int x;
		try{
			reader.seek(offset);
			entry.tag=(short)(reader.readShort(bigEndian) & 0xffff);
			type=reader.readShort(bigEndian) & 0xffff;
			count=reader.readInt(bigEndian);
		
			entry.type=(short)type;
			entry.count=count;
			if (type==0x05){
				int newPos=reader.readInt(bigEndian);
				reader.seek(newPos);
				for(x=0; x<count; x++){
					entry.numerators[x]=reader.readInt(bigEndian);
					entry.denominators[x]=reader.readInt(bigEndian);
				}
			}
			if (type==3){
				if (count>2){
					return null;
				}
				// The value field is read as one or two shorts and packed into the int value; with
				// count 1 the second short stays 0.
				short[] shorts=new short[2];
				shorts[0]=reader.readShort(bigEndian);
				if (count==2){
					shorts[1]=reader.readShort(bigEndian);
				}
				int value=ByteArrayReader.packShorts(shorts);
				String tmp=String.format("%8x",value);
				entry.value=value;
			}
			if (type==4){
				if (count!=1){
					return null;
				}
				entry.value=reader.readInt(bigEndian);
			}
		}catch(Throwable e){
			reader.close();
			return null;
		}
	
		reader.close();
		return entry;
	}
	/**
	 * Current time as TimeStamp fields in UTC, whereas fileTimeToDate and currentDate use the
	 * default time zone.
	 */
	public TimeStamp utcNow(){
		Calendar cal=Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		TimeStamp stamp=new TimeStamp();
		stamp.year=(short)cal.get(Calendar.YEAR);
		stamp.month=(short)(cal.get(Calendar.MONTH)+1);
		stamp.day=(short)cal.get(Calendar.DAY_OF_MONTH);
		stamp.hour=(short)cal.get(Calendar.HOUR_OF_DAY);
		stamp.minute=(short)cal.get(Calendar.MINUTE);
		stamp.second=(short)cal.get(Calendar.SECOND);
		stamp.millisecond=(short)cal.get(Calendar.MILLISECOND);
		return stamp;
	}
	/**
	 * Orders entries by unsigned 16-bit tag, exchanging any pair out of order by swapping contents
	 * through assign rather than list positions. The 0xffff mask matters because tags such as
	 * 0x8769 are negative as shorts; without it 0x8769 would sort before 0x010e.
	 */
	protected void sortEntries(ArrayList<IfdEntry> entries){
		int i,j,k;
		IfdEntry entry;
		k=entries.size();
		for(i=0; i<k-1; i++){
			for(j=i+1; j<k; j++){
				if ((entries.get(i).tag&0xffff)>(entries.get(j).tag&0xffff)){
					entry=new IfdEntry();
					entry.assign(entries.get(j)); 
					entries.get(j).assign(entries.get(i)); 
					entries.get(i).assign(entry); 
					entry.reset();
				}
			}
		}
	}

	/**
	 * Values for readDateTime's injectMode, where only MODE_DATE turns on the 32000-byte bound
	 * checks; isExifCompatible also passes MODE_LOCATION and MODE_DETAIL to readCoordinateTag as
	 * GPS tag IDs 2 and 4.
	 */
	protected static final int MODE_DATE=1;
	protected static final int MODE_LOCATION=2;
	protected static final int MODE_DETAIL=4;
	/**
	 * Appends GPS IFD entries for loc; order does not matter because writeFile sorts them.
	 * Double.MAX_VALUE in a direction, bearing or distance field means not set, and position or
	 * destination entries appear only when their valid flag holds. A magnetic direction is written
	 * only when no image direction is set and then uses the same tags 0x0010 and 0x0011 with
	 * reference M, so each of those tags is added at most once.
	 */
	protected void buildEntries(GeoLocation loc,ArrayList<IfdEntry> entries){
		IfdEntry ifdEntry=new IfdEntry();
	
		// Tag 0x00ff carries loc.typeCode as a single byte and is written only together with an
		// image direction.
		if (loc.imgDirection!=Double.MAX_VALUE){
			ifdEntry.reset();
			ifdEntry.tag=0x00ff;
			ifdEntry.type=0x01;
			ifdEntry.count=1;
			ifdEntry.value=loc.typeCode;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
		// ImageDirectionRef
		if (loc.imgDirection!=Double.MAX_VALUE){
			ifdEntry.reset();
			ifdEntry.tag=0x0010;
			ifdEntry.type=0x02;
			String d2="T";
			ifdEntry.bytes=CommonUtils.encodeFixed(d2);
			ifdEntry.count=ifdEntry.bytes.length;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
		// ImageDirection
		if (loc.imgDirection!=Double.MAX_VALUE){
			ifdEntry.reset();
			ifdEntry.tag=0x0011;
			ifdEntry.type=0x05;
			ifdEntry.count=1;
			// Directions are stored in hundredths: 123.456 becomes 12345/100.
			ifdEntry.numerators[0]=(int)(loc.imgDirection * 100);
			ifdEntry.denominators[0]=100;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
		ifdEntry.reset();
		//0
		ifdEntry.reset();
		ifdEntry.tag=0x0000;
		ifdEntry.type=0x01;
		ifdEntry.count=4;
		// Becomes bytes 2, 2, 0, 0 once writeIfd spreads the value lowest byte first.
		ifdEntry.value=2+2*256;
		entries.add(IfdEntry.duplicate(ifdEntry));
	
		if (loc.position.valid){
			//1
			ifdEntry.reset();
			ifdEntry.tag=0x0001;
			ifdEntry.type=0x02;
			// latRef -1 gives S and any other value N; lonRef -1 likewise gives W, otherwise E.
			if (loc.position.latRef==-1){
				ifdEntry.bytes=CommonUtils.encodeFixed("S");
				ifdEntry.count=ifdEntry.bytes.length;
			}else{
				ifdEntry.bytes=CommonUtils.encodeFixed("N");
				ifdEntry.count=ifdEntry.bytes.length;
			}
			entries.add(IfdEntry.duplicate(ifdEntry));
		
			//3
			ifdEntry.reset();
			ifdEntry.tag=0x0003;
			ifdEntry.type=0x02;
			if (loc.position.lonRef==-1){
				ifdEntry.bytes=CommonUtils.encodeFixed("W");
				ifdEntry.count=ifdEntry.bytes.length;
			}else{
				ifdEntry.bytes=CommonUtils.encodeFixed("E");
				ifdEntry.count=ifdEntry.bytes.length;
			}
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.destination.valid){
			// destination latitude
			ifdEntry.reset();
			ifdEntry.tag=0x0013;
			ifdEntry.type=0x02;
			if (loc.destination.latRef==-1){
				ifdEntry.bytes=CommonUtils.encodeFixed("S");
				ifdEntry.count=ifdEntry.bytes.length;
			}else{
				ifdEntry.bytes=CommonUtils.encodeFixed("N");
				ifdEntry.count=ifdEntry.bytes.length;
			}
			entries.add(IfdEntry.duplicate(ifdEntry));
			// longitude direction
			ifdEntry.reset();
			ifdEntry.tag=0x0015;
			ifdEntry.type=0x02;
			if (loc.destination.lonRef==-1){
				ifdEntry.bytes=CommonUtils.encodeFixed("W");
				ifdEntry.count=ifdEntry.bytes.length;
			}else{
				ifdEntry.bytes=CommonUtils.encodeFixed("E");
				ifdEntry.count=ifdEntry.bytes.length;
			}
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.magneticDirection!=Double.MAX_VALUE && loc.imgDirection==Double.MAX_VALUE){
			ifdEntry.reset();
			ifdEntry.tag=0x0010;
			ifdEntry.type=0x02;
			ifdEntry.bytes=CommonUtils.encodeFixed("M");
			ifdEntry.count=ifdEntry.bytes.length;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
	
		if (loc.position.valid){
			//18
			ifdEntry.reset();
			ifdEntry.tag=0x0012;
			ifdEntry.type=0x02;
			ifdEntry.bytes=CommonUtils.encodeFixed("WGS-84");
			ifdEntry.count=ifdEntry.bytes.length;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.position.valid){
			//5
			ifdEntry.reset();
			ifdEntry.tag=0x0005;
			ifdEntry.type=0x01;
			ifdEntry.count=1;
			// Altitude reference 1 marks a negative adjusted altitude; the magnitude goes into tag
			// 0x0006 below.
			ifdEntry.value=(loc.altitude+loc.altitudeAdjust<0)?1:0;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
		if (loc.position.valid){
			//10
			ifdEntry.reset();
			ifdEntry.tag=0x000A;
			ifdEntry.type=0x02;
			ifdEntry.bytes=CommonUtils.encodeFixed("3");
			ifdEntry.count=ifdEntry.bytes.length;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.destBearing!=Double.MAX_VALUE){
			ifdEntry.reset();
			ifdEntry.tag=0x0017;
			ifdEntry.type=0x02;
			ifdEntry.bytes=CommonUtils.encodeFixed("T");
			ifdEntry.count=ifdEntry.bytes.length;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.destDistance!=Double.MAX_VALUE){
			// destination distance unit
			ifdEntry.reset();
			ifdEntry.tag=0x0019;
			ifdEntry.type=0x02;
			ifdEntry.bytes=CommonUtils.encodeFixed("K");
			ifdEntry.count=ifdEntry.bytes.length;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
		//2
		if (loc.position.valid){
			ifdEntry.reset();
			ifdEntry.tag=0x0002;
			ifdEntry.type=0x05;
			ifdEntry.count=3;
			ifdEntry.numerators[0]=loc.position.latDegrees;
			ifdEntry.denominators[0]=1;
			ifdEntry.numerators[1]=loc.position.latMinutes;
			ifdEntry.denominators[1]=1;
			// Seconds are kept to millionths: 12.345678 becomes 12345678/1000000, and seconds
			// below 60 keep the numerator well inside int range.
			ifdEntry.numerators[2]=(int)(loc.position.latSeconds*1000000);
			ifdEntry.denominators[2]=1000000;
			entries.add(IfdEntry.duplicate(ifdEntry));
			//4
			ifdEntry.reset();
			ifdEntry.reset();
			ifdEntry.tag=0x0004;
			ifdEntry.type=0x05;
			ifdEntry.count=3;
			ifdEntry.numerators[0]=loc.position.lonDegrees;
			ifdEntry.denominators[0]=1;
			ifdEntry.numerators[1]=loc.position.lonMinutes;
			ifdEntry.denominators[1]=1;
			ifdEntry.numerators[2]=(int)(loc.position.lonSeconds*1000000);
			ifdEntry.denominators[2]=1000000;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
		if (loc.position.valid){
		//6
			ifdEntry.reset();
			ifdEntry.tag=0x0006;
			ifdEntry.count=1;
			ifdEntry.type=0x05;
			double temp;
			temp=GeoUtil.roundTo(loc.altitude+loc.altitudeAdjust,3,1);
			// The absolute altitude is stored in thousandths, its sign carried by tag 0x0005.
			ifdEntry.numerators[0]=(int)(Math.abs(temp)*1000);
			ifdEntry.denominators[0]=1000;		
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		ifdEntry.reset();
		if (loc.position.valid){
			//11
			ifdEntry.reset();
			ifdEntry.tag=0x000B;
			ifdEntry.type=0x05;
			ifdEntry.count=1;
			ifdEntry.numerators[0]=(int)(loc.dop*100);
			ifdEntry.denominators[0]=100;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
	
		if (loc.magneticDirection!=Double.MAX_VALUE && loc.imgDirection==Double.MAX_VALUE){
			// 17
			ifdEntry.reset();
			ifdEntry.tag=0x0011;
			ifdEntry.type=0x05;
			ifdEntry.count=1;
			ifdEntry.numerators[0]=(int)(loc.magneticDirection * 100);
			ifdEntry.denominators[0]=100;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.destination.valid){
			//20
			ifdEntry.reset();
			ifdEntry.tag=0x0014;
			ifdEntry.type=0x05;
			ifdEntry.count=3;
			ifdEntry.numerators[0]=loc.destination.latDegrees;
			ifdEntry.denominators[0]=1;
			ifdEntry.numerators[1]=loc.destination.latMinutes;
			ifdEntry.denominators[1]=1;
			// Destination seconds keep only hundredths, coarser than the millionths used for the
			// position.
			ifdEntry.numerators[2]=(int)(loc.destination.latSeconds*100);
			ifdEntry.denominators[2]=100;
			entries.add(IfdEntry.duplicate(ifdEntry));
			//22
			ifdEntry.reset();
			ifdEntry.reset();
			ifdEntry.tag=0x0016;
			ifdEntry.type=0x05;
			ifdEntry.count=3;
			ifdEntry.numerators[0]=loc.destination.lonDegrees;
			ifdEntry.denominators[0]=1;
			ifdEntry.numerators[1]=loc.destination.lonMinutes;
			ifdEntry.denominators[1]=1;
			ifdEntry.numerators[2]=(int)(loc.destination.lonSeconds*100);
			ifdEntry.denominators[2]=100;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.destBearing!=Double.MAX_VALUE){
			//24
			ifdEntry.reset();
			ifdEntry.tag=0x0018;
			ifdEntry.type=0x05;
			ifdEntry.count=1;
			ifdEntry.numerators[0]=(int)(loc.destBearing * 100);
			ifdEntry.denominators[0]=100;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		if (loc.destDistance!=Double.MAX_VALUE){
			// 26
			ifdEntry.reset();
			ifdEntry.tag=0x001a;
			ifdEntry.type=0x05;
			ifdEntry.count=1;
			// destDistance 1500 gives 1500/1000*1000000 = 1500000 over 1000000, that is 1.5 in the
			// K unit set by tag 0x0019.
			ifdEntry.numerators[0]=(int)(loc.destDistance / 1000 * 1000000);
			ifdEntry.denominators[0]=1000000;
			entries.add(IfdEntry.duplicate(ifdEntry));
		}
		ifdEntry.reset();
	}
	/**
	 * Same walk as readRationalTag through IFD0's 0x8825 pointer into the GPS IFD, but fills value
	 * with the first three rationals; degrees and minutes are truncated to int, so 35/1, 40/1 and
	 * 1234567/1000000 give 35, 40 and 1.234567. A count below 3 indexes past the values array,
	 * which the catch turns into false, possibly after degrees or minutes were set.
	 */
	public boolean readCoordinateTag(String file, Coordinate value, int tag) {
    	byte[] data = CommonUtils.readFileBytes(file, 32000);
    	boolean ret = false;
    	ByteReader reader=null;
		try {
			LongHolder segmentLen, id=new LongHolder();
			int offset = 2;
	    	while(true) {
	    		readNumber(data, offset, 2, id, false);
	    		segmentLen = new LongHolder();
	    				if (id.getValue() == 0xffe0) {
	    					readNumber(data, offset+2, 2, segmentLen, false);
	    					offset += (2+segmentLen.getValue());
	    				}else {
	    					break;
	    				}
	    	}
	    	boolean hasExif = false;
	    	if (id.getValue() == 0xffe1) {
	    		hasExif = true;
	    	}
	    	if (!hasExif) {
	    		return false;
	    	}
			reader = new ByteReader();
			reader.load(data);
			long start = reader.readOffset(offset);
			long startExifSegment = start;
			start += 10;
			int endianType;
			reader.seek(start);
			boolean bigEndian = false;
			endianType = reader.readUnsignedShort();
			if (endianType != 0x4949) {
				if (endianType == 0x4d4d){
					bigEndian = true;
				}
			}
	    	long exifPointer=0;
	    	short numTags;
			start += 8;
			reader.seek(start);
			numTags = reader.readShort(bigEndian);
			start += 2;
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == 0x8825) {
	    			reader.seek(start + i * 12 + 8);
		    		exifPointer = reader.readInt(bigEndian) + 10L;
		    		break;
	    		}
	    	}
			
	    	// GPS IFD
	    	if (exifPointer == 0) {
	    		return false;
	    	}
	    	long geoPointer = startExifSegment + exifPointer;
	    	if (geoPointer >= 32000) {
	    		return false;
	    	}
	    	reader.seek(geoPointer);
			numTags = reader.readShort(bigEndian);
			start = geoPointer + 2;
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == tag) {
	    			reader.readShort(bigEndian);
	    			long num = reader.readInt(bigEndian);
	    			if (num <= 0 || num > data.length / 8) {
	    				break;
	    			}
	    			reader.seek(startExifSegment + reader.readInt(bigEndian) + 10);
	    			int[] values = new int[2*(int)num];
	    			for (int x = 0; x < num; x++) {
	    				values[2*x+0] = reader.readInt(bigEndian);
	    				values[2*x+1] = reader.readInt(bigEndian);
	    			}
	    			value.degrees = (int)((double)values[0] / (double)values[1]);
	    			value.minutes = (int)((double)values[2] / (double)values[3]);
	    			value.seconds = ((double)values[4] / (double)values[5]);
		    		ret = true;
		    		break;
	    		}
	    	}
		}catch(Throwable t) {
		}
		if (reader!=null) reader.close();
		return ret;
    }
	/**
	 * Fills ts from the first 0x9003 or 0x9004 entry in the Exif IFD that IFD0's 0x8769 entry
	 * points to. ts is cleared first, so it stays cleared whenever the result is false. The string
	 * at the entry's offset is decoded by CommonUtils.decodeSjis, stripped of colons and spaces so
	 * YYYY:MM:DD HH:MM:SS becomes YYYYMMDDHHMMSS, and parsed by TimeStamp.parse; a parse failure
	 * returns false.
	 */
	public boolean readDateTime(String filePath, TimeStamp ts, int injectMode){
    	ts.clear();
    	byte[] data = CommonUtils.readFileBytes(filePath, 32000);
    	ByteReader reader=null;
    	boolean ret=false;
		if (data == null || data.length == 0)
			return false;
		try {
			LongHolder id, segmentLen;
			int offset = 2;
	    	id=new LongHolder();
	    	while(true) {
	    		readNumber(data, offset, 2, id, false);
	    		segmentLen = new LongHolder();
	    				if (id.getValue() == 0xffe0) {
	    					readNumber(data, offset+2, 2, segmentLen, false);
	    					offset += (2+segmentLen.getValue());
	    				}else {
	    					break;
	    				}
	    	}
	    	boolean hasExif = false;
	    	if (id.getValue() == 0xffe1) {
	    		hasExif = true;
	    	}
	    	if (!hasExif) {
	    		return false;
	    	}
			reader = new ByteReader();
			reader.load(data);
			long start = reader.readOffset(offset);
			long startExifSegment = start;
			start += 10;
			int endianType;
			reader.seek(start);
			boolean bigEndian = false;
			endianType = reader.readUnsignedShort();
			if (endianType != 0x4949) {
				if (endianType == 0x4d4d){
					bigEndian = true;
				}
			}
	    	long exifPointer=0;
	    	short numTags;
			start += 8;
			reader.seek(start);
			numTags = reader.readShort(bigEndian);
			start += 2;
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == 0x8769) {
	    			reader.seek(start + i * 12 + 8);
		    		exifPointer = reader.readInt(bigEndian) + 10L;
		    		break;
	    		}
	    	}
			
	    	// Exif IFD
	    	if (exifPointer == 0) {
	    		return false;
	    	}
	    	
	    	long exifStart = startExifSegment + exifPointer;
	    	// Only MODE_DATE checks that the Exif IFD and the date string lie within the 32000
	    	// bytes read; in other modes an out-of-range read ends in the catch below.
	    	if (injectMode==MODE_DATE){
	    		if (exifStart >= 32000) {
	    			return false;
	    		}
	    	}
	    	reader.seek(exifStart);
			numTags = reader.readShort(bigEndian);
			start = exifStart + 2;
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == 0x9003 || tagID == 0x9004) {
	    			long offset2=start + i * 12 + 8;
	    			reader.seek(offset2);
	    			offset = reader.readInt(bigEndian);
	    			offset = (int) (10 + offset + startExifSegment);
	    			if (injectMode==MODE_DATE){
	    				if (offset >= 32000) {
	    					return false;
	    				}
	    			}
	    			reader.seek(offset);
	    			data = reader.readBytes();
	    			String temp=CommonUtils.decodeSjis(data);
	    			temp=temp.replace(":", "");
	    			temp=temp.replace(" ", "");
	    			try {
	    				TimeStamp tmp2=TimeStamp.parse(temp);
	    				ts.copyFrom(tmp2);
	    				ret=true;
	    			}catch(Throwable t) {
		    			reader.close();
	    				return false;
	    			}
		    		break;
	    		}
	    	}
		}catch(Throwable t) {
		
		}
		if (reader!=null) reader.close();
		return ret;
    }

    /**
     * Follows IFD0's 0x8769 pointer into the Exif IFD and returns the first rational of tag
     * 0x920a, which writeFile stores in thousandths, so 4500/1000 gives 4.5. Failures return false
     * as in readRationalTag.
     */
    public boolean readFocalLength(String file, EndianDouble value) {
    	byte[] data = CommonUtils.readFileBytes(file, 32000);
    	if (data == null || data.length==0){
    		return false;
    	}
    	ByteReader reader=null;
    	boolean ret=false;
		try {
			LongHolder segmentLen, id=new LongHolder();
			int offset = 2;
	    	while(true) {
	    		readNumber(data, offset, 2, id, false);
	    		segmentLen = new LongHolder();
	    				if (id.getValue() == 0xffe0) {
	    					readNumber(data, offset+2, 2, segmentLen, false);
	    					offset += (2+segmentLen.getValue());
	    				}else {
	    					break;
	    				}
	    	}
	    	boolean hasExif = false;
	    	if (id.getValue() == 0xffe1) {
	    		hasExif = true;
	    	}
	    	if (!hasExif) {
	    		return false;
	    	}
			reader = new ByteReader();
			reader.load(data);
			long start = reader.readOffset(offset);
			long startExifSegment = start;
			start += 10;
			int endianType;
			reader.seek(start);
			boolean bigEndian = false;
			endianType = reader.readUnsignedShort();
			if (endianType != 0x4949) {
				if (endianType == 0x4d4d){
					bigEndian = true;
				}
			}
	    	long exifPointer=0;
	    	short numTags;
			start += 8;
			reader.seek(start);
			numTags = reader.readShort(bigEndian);
			start += 2;
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == 0x8769) {
	    			reader.seek(start + i * 12 + 8);
		    		exifPointer = reader.readInt(bigEndian) + 10L;
		    		break;
	    		}
	    	}
			
	    	// Exif IFD
	    	if (exifPointer == 0) {
	    		return false;
	    	}
	    	long geoPointer = startExifSegment + exifPointer;
	    	if (geoPointer >= 32000) {
	    		return false;
	    	}
	    	reader.seek(geoPointer);
			numTags = reader.readShort(bigEndian);
			start = geoPointer + 2;
	    	for(int i = 0; i < numTags; i++) {
	    		reader.seek(start + i * 12);
	    		long tagID = reader.readShort(bigEndian) & 0xffff;
	    		if (tagID == 0x920a) {
	    			reader.readShort(bigEndian);
	    			long num = reader.readInt(bigEndian);
	    			if (num <= 0 || num > data.length / 8) {
	    				break;
	    			}
	    			reader.seek(startExifSegment + reader.readInt(bigEndian) + 10);
	    			int[] values = new int[2*(int)num];
	    			for (int x = 0; x < num; x++) {
	    				values[2*x+0] = reader.readInt(bigEndian);
	    				values[2*x+1] = reader.readInt(bigEndian);
	    			}
	    			value.setValue((double)values[0] / (double)values[1]);
		    		ret = true;
		    		break;
	    		}
	    	}
		}catch(Throwable t) {
		}
		if (reader!=null) reader.close();
		return ret;
    }

	/**
	 * encodeByte, encodeInt and encodeShort all return the shared scratch array, so each result
	 * must be copied out before the next call.
	 */
	byte[] encodeByte(byte i){
		byte[] temp=new byte[1];
		temp[0]=i;
		return padBytes(temp,0,1);
	}
	byte[] encodeInt(int i){
		byte[] bytes=ByteArrayReader.intToBytes(i);
		return padBytes(bytes,0,4);
	}
	/**
	 * Loads the whole file and returns it with its leading APP0 and APP1 segments removed: an SOI
	 * followed by everything from the first other marker, with the array length in fileSize. For a
	 * 100000-byte file whose segments end at offset 20000 the result is 2 + 80000 = 80002 bytes.
	 * fileSize becomes -10 when the file is missing or unreadable and -1 when a buffer cannot be
	 * allocated; a parse error returns null without setting it.
	 */
	protected byte[] readApp1WithStatus(String fileName, LongHolder fileSize){
		File cfile;
		byte[] bytes;
		int numBytes=0;
		try{
			cfile=new File(fileName);
			if (!cfile.exists()){
				fileSize.setValue(-10);
				return null;
			}
			numBytes=(int)cfile.length();
			try{
				bytes=new byte[numBytes];
			}catch(Throwable cte){
				fileSize.setValue(-1);
				return null;
			}
			FileInputStream imageStream=new FileInputStream(fileName);
			try{
				imageStream.read(bytes);
			}finally{
				imageStream.close();
			}
		}catch(Throwable cte){
			fileSize.setValue(-10);
			return null;
		}
		int offset,size;
		LongHolder segmentLen, id=new LongHolder();
		try{
			offset=2;
			for(;;){
				readNumber(bytes, offset, 2, id, false);
				segmentLen = new LongHolder();
				if (id.getValue() == 0xffe0) {
					readNumber(bytes, offset+2, 2, segmentLen, false);
					// Each APP0 segment, marker included, is copied into exifSegment, replacing
					// any earlier copy.
					exifSegmentLength=(int)(segmentLen.getValue()+2);
					exifSegment=new byte[exifSegmentLength];
					int sourceOffset=offset;
					System.arraycopy(bytes,sourceOffset,exifSegment,0,exifSegmentLength);
					offset += (2+segmentLen.getValue());
				}else if (id.getValue() == 0xffe1){
					readNumber(bytes, offset + 2, 2, segmentLen, false);
					offset+=(int)(segmentLen.getValue()+2);
				}else{
					break;
				}
			}
			byte[] temp=new byte[2];
			temp[0]=(byte)0xff;
			temp[1]=(byte)0xd8;
			// numBytes - offset bytes of image data plus the 2-byte SOI copied in below.
			size=numBytes+2-offset;
			fileSize.setValue(size);
			byte[] imgData;
			try{
				imgData=new byte[(int)fileSize.getValue()];
			}catch(Throwable cte){
				fileSize.setValue(-1);
				return null;			
			}
			System.arraycopy(temp,0,imgData,0,2);
			System.arraycopy(bytes,offset, imgData, 2, numBytes-offset);
			return imgData;
		}catch(Throwable t) {
			t.toString();
			return null;
		}
	}
	byte[] encodeShort(short value){
		byte[] bytes=ByteArrayReader.shortToBytes(value);
		return padBytes(bytes,0,2);
	}
	/**
	 * Zeroes all 16 bytes of scratch, then copies length bytes from bytes[offset] to its start;
	 * length must not exceed 16, and the array returned is scratch itself.
	 */
	byte[] padBytes(byte[] bytes, int offset, int length){
		int i,k;
		k=scratch.length;
		for(i=0; i<k; i++){
			scratch[i]=0;
		}
		for(i=0; i<length; i++){
			scratch[i]=bytes[i+offset];
		}
		return scratch;
	}
	/**
	 * Returns the IFD1 thumbnail: IFD0's next-IFD pointer, read right after its 12-byte entries,
	 * leads to IFD1, whose 0x0201 and 0x0202 entries give the thumbnail offset and length. Only
	 * the first 64000 bytes are read, so a thumbnail ending beyond them makes the copy throw and
	 * the method return null, as do a missing APP1, a zero or negative length, a missing offset or
	 * any parse error.
	 */
	public byte[] readThumbnail(String file) {
    	byte[] data = CommonUtils.readFileBytes(file, 64000);
    	if (data == null || data.length==0) return null;
    	ByteReader reader=null;
		try {
			LongHolder segmentLen, id=new LongHolder();
			int offset = 2;
	    	while(true) {
	    		readNumber(data, offset, 2, id, false);
	    		segmentLen = new LongHolder();
	    				if (id.getValue() == 0xffe0) {
	    					readNumber(data, offset+2, 2, segmentLen, false);
	    					offset += (2+segmentLen.getValue());
	    				}else {
	    					break;
	    				}
	    	}
	    	boolean hasExif = false;
	    	if (id.getValue() == 0xffe1) {
	    		hasExif = true;
	    	}
	    	if (!hasExif) {
	    		return null;
	    	}
			reader = new ByteReader();
			reader.load(data);
			long start = reader.readOffset(offset);
			long startExifSegment = start;
			start += 10;
			int endianType;
			reader.seek(start);
			boolean bigEndian = false;
			endianType = reader.readUnsignedShort();
			if (endianType != 0x4949) {
				if (endianType == 0x4d4d){
					bigEndian = true;
				}
			}
	    	short numTags;
	    	short tagID;
			start += 8;
			reader.seek(start);
			numTags = reader.readShort(bigEndian);
			start += 2;
			// the IFD1 pointer follows the IFD0 entries
			long next=start+12*numTags;
			reader.seek(next);
			// The stored IFD1 offset is TIFF-relative; adding 10 and the segment start makes it an
			// index into data.
			long ifd1Pointer=reader.readInt(bigEndian)+10L+startExifSegment;
			long thumbnailPointer=0;
			long thumbnailLength=0;
			// read thumbnail
			reader.seek(ifd1Pointer);
			numTags = reader.readShort(bigEndian);
			start = ifd1Pointer + 2;
			for(int i = 0; i < numTags; i++) {
				reader.seek(start + i * 12);
				tagID = (short)(reader.readShort(bigEndian) & 0xffff);
				if (tagID == 0x201) {
					reader.seek(start + i * 12 + 8);
					thumbnailPointer = reader.readInt(bigEndian) + 10L;
					//offset
				}
				if (tagID == 0x202) {
					reader.seek(start + i * 12 + 8);
					thumbnailLength = reader.readInt(bigEndian);
					//length
				}
			}
			if (thumbnailLength == 0 || thumbnailPointer==0) return null;
			if (thumbnailLength < 0 || thumbnailLength > data.length) return null;
				byte[] img = new byte[(int)thumbnailLength];
				// thumbnailPointer already includes the +10, so only startExifSegment is added.
				System.arraycopy(data, (int)(startExifSegment+thumbnailPointer), img, 0, (int)thumbnailLength);
				CommonUtils.getPathPart(file, 0);
				CommonUtils.getPathPart(file, 1);
				return img;
		}catch(Throwable t) {
		}
		if (reader!=null) reader.close();
		return null;
    }
	/**
	 * Returns the first APP1 segment's contents from the TIFF header to the segment end, looking
	 * only past leading APP0 segments within the first 64000 bytes. x is the position of the
	 * length field; a length of 512 yields a 504-byte payload copied from x + 8. A missing APP1 or
	 * a segment running past the bytes read gives null.
	 */
	public byte[] readExifPayload(String imageFile){
    	byte[] data = CommonUtils.readFileBytes(imageFile, 64000);
    	if (data == null || data.length==0){
    		return null;
    	}
		LongHolder size,id;
    	int offset;
    	int x=0,segmentLen=0;
		try{
			id=new LongHolder();
	    	offset=2;
	    	boolean ok=false;
	    	for(;;){
	    		readNumber(data, offset, 2, id, false);
	    		size=new LongHolder();
	    		if (id.getValue()==0xffe1){
	    			x=offset+2;
	    			readNumber(data, x, 2, size, false);
	    			segmentLen=(int)size.getValue();
	    			ok=true;
	    			break;
	    		}else if (id.getValue()==0xffe0){
	    			readNumber(data, offset+2, 2, size, false);
	    			offset=(int)(offset+(size.getValue()+2));
	    		}else{
	    			break;
	    		}
	    	}
	    	if (!ok) return null;
	    	segmentLen-=8; // length field, "Exif" and padding
		    byte[] payload=new byte[segmentLen];
	    	System.arraycopy(data,x+8,payload,0,segmentLen);
	    	return payload;
		}catch(Throwable t){
			return null;
		}
	}
	/**
	 * Returns the IFD1 entries that describe the thumbnail (tags 0x103, 0x11a, 0x11b, 0x128, 0x201
	 * and 0x202), parsed by readEntry from the TIFF payload. null means no Exif payload, a read
	 * error or a kept entry that readEntry rejects; an empty list means IFD1 held none of these
	 * tags, which writeFile treats like null.
	 */
	public ArrayList<IfdEntry> readEntries(String imageFile){
    	byte[] payload=readExifPayload(imageFile);
    	if (payload==null) return null;
	    ByteReader reader=new ByteReader();
	    reader.load(payload);

	    ArrayList<IfdEntry> entries=null;
		try{
		    entries=new ArrayList<IfdEntry>();
	    	IfdEntry entry;
			reader.seek(0);
			// Byte order stays big-endian when the header is neither MM nor II; the following
			// short, the TIFF identifier, is read only to move past it.
			boolean bigEndian=true;
			int endianType=reader.readUnsignedShort();
			if (endianType==0x4d4d){
				bigEndian=true;
			}else if (endianType==0x4949){
				bigEndian=false;
			}
			endianType=reader.readUnsignedShort();
			int tiffOffset=reader.readInt(bigEndian);
			int numberOfEntries;
			reader.seek(tiffOffset);
			numberOfEntries=reader.readShort(bigEndian);
			int loop;
			// skip the main IFD
			long currPos;
			// IFD0's entries are skipped 12 bytes at a time to reach its next-IFD offset, which
			// points to IFD1.
			for (loop=0; loop<numberOfEntries; loop++){
			    reader.readShort(bigEndian);
			    reader.readShort(bigEndian);
			    reader.readInt(bigEndian);
			    reader.readInt(bigEndian);
			}
			reader.seek(reader.readInt(bigEndian));
			int numberEntries2=reader.readShort(bigEndian);
			boolean success=true;
			for(loop=0; loop<numberEntries2; loop++){
				currPos=reader.position();
				int tagID=reader.readShort(bigEndian);
				// keep only the thumbnail-related tags
			    boolean ok=false;
			    if (tagID==0x103 || tagID==0x11a || tagID==0x11b || tagID==0x128){
			    	ok=true;
	            }else if (tagID==0x201 || tagID==0x202){
			    	ok=true;
			    }
			    if (ok){
			    	// readEntry parses the entry from its start with its own reader, while this
			    	// reader consumes the remaining 10 bytes (type, count and value) either way,
			    	// so both paths advance by one full entry.
			    	entry=readEntry(payload,(int)currPos,bigEndian);
			    	if (entry==null){
			    		success=false;
			    		break;
			    	}
			    	entries.add(entry);
					reader.readShort(bigEndian);	
			    }else{
					reader.readShort(bigEndian);		    	
			    }
				reader.readInt(bigEndian);
				reader.readInt(bigEndian);
			}
			if (!success){
				entries=null;
			}
		}catch(Throwable t){
			entries=null;
		}
		reader.close();
		return entries;
	}
}
