/*
 * Reads date, GPS, focal-length and thumbnail fields from the APP1 Exif segment of a JPEG, and
 * writes a new JPEG whose APP1 segment is rebuilt from session values. Each reader loads the start
 * of the file and steps over APP0 segments to the APP1 marker. It takes the byte order from the
 * TIFF header ten bytes in, follows IFD0 pointers to the Exif or GPS IFD, and scans that IFD's
 * 12-byte entries. saveExif collects tags as Snapshot records, sorts them by unsigned tag, lays
 * them out in outputBuffer through writeSegments and writeIfd, and appends the image data that
 * readFileBytes kept. Writing depends on instance state: writeIfd records pointer slots that
 * writeSegments patches afterwards, and all toBytes helpers share one scratch array.
 */
package zallavan.kensyuu.data;

import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.GeoMath;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.data2.LongHolder;
import zallavan.kensyuu.data2.BinaryReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * ＪＰＥＧデータに収められたＥＸＩＦ情報の読み出し・書き出しを行う機能。
 *
 */
public class ExifEditor {
	//-------------------------------------------------------------------
	protected static final int FLAG_DATE = 0x01;
	/**
	 * hasCompleteTags passes FLAG_CAMERA and FLAG_LOCATION to readGpsCoordinate as GPS tag numbers
	 * 2 and 4, the tags collectTags writes as 緯度 and 経度. FLAG_DATE is the indicator that turns on
	 * the 32000-byte bounds checks in readDateTag.
	 */
	protected static final int FLAG_CAMERA = 0x02;
	protected static final int FLAG_LOCATION = 0x04;

	/**
	 * toBytes and copyToBuffer all return this same array, so each call overwrites the previous
	 * result; callers must copy the bytes out before the next helper call.
	 */
	byte[] scratch = new byte[16]; ///< 数値をバイト列に変換する際の作業用バッファ。

	/**
	 * writeIfd sets these slot positions while it lays out IFD0 or the thumbnail IFD, and
	 * writeSegments reads them afterwards to patch offsets; zero means no slot was recorded.
	 */
	int exifPointerPos = 0; ///< Exif IFD へのポインタの書き込み位置。
	int gpsPointerPos = 0; ///< GPS IFD へのポインタの書き込み位置。
	int ifd0EndPos = 0; ///< IFD0 の次 IFD へのポインタの書き込み位置。
	int interopPointerPos = 0; ///< サムネイル位置 (0x0201) の書き込み位置。
	/**
	 * saveExif sets this from extractThumbnail. writeSegments appends it after the thumbnail IFD
	 * only when it and the thumbnail tag list are both non-null.
	 */
	byte[] extraData = null; ///< サムネイル画像のバイト列。

	/**
	 * writeSegments zeroes this buffer and refills it on each call; saveExif then writes
	 * outputLength bytes of it to the output file.
	 */
	byte[] outputBuffer = new byte[128000]; ///< APP1 セグメントの出力バッファ。
	int outputLength = 0; ///< 出力バッファの使用長さ。
	/**
	 * readFileBytes copies each APP0 segment it passes into this field, so a later APP0 replaces
	 * an earlier one.
	 */
	byte[] app1Bytes = null; ///< 読み込み時に控えた APP0 セグメント。
	int app1Length = 0; ///< 控えたセグメントの長さ。
	public boolean flag = false;

	//-------------------------------------------------------------------
	/**
	 * 100 ナノ秒単位の時刻から日付時刻を取得。
	 * 
	 * @param fileTime 100 ナノ秒単位の時刻
	 * @return 日付時刻
	 */
	public static CalendarDate toDateTime(long fileTime) {
		// Converts ticks to epoch milliseconds and lets Calendar split them in the default time
		// zone, so the fields are local time. A value made by millisToFileTime(m) comes back as
		// exactly m, because the divide by 10000 undoes the multiply.
		CalendarDate dt = new CalendarDate();
		long millis = fileTimeToMillis(fileTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		dt.year = (short)calendar.get(Calendar.YEAR);
		dt.month = (short)(calendar.get(Calendar.MONTH) + 1); // Calendar: 0-11 にバイアスしているため解除。
		dt.day = (short)calendar.get(Calendar.DAY_OF_MONTH);
		dt.hour = (short)calendar.get(Calendar.HOUR_OF_DAY);
		dt.minute = (short)calendar.get(Calendar.MINUTE);
		dt.second = (short)calendar.get(Calendar.SECOND);
		dt.millisecond = (short)calendar.get(Calendar.MILLISECOND);

		return dt;
	}

	/**
	 * バイト列から符号なし整数を読み出す。
	 * 
	 * @param segment バイト列
	 * @param offset オフセット
	 * @param length 長さ
	 * @param value 値を格納する変数
	 * @param littleEndian リトルエンディアン形式なら真
	 */
	protected static void readUnsigned(byte[] segment, int offset, int length, LongHolder value, boolean littleEndian) {
		// Adds bytes into value with a weight that grows by 256 per byte. The big-endian branch
		// starts at the last byte, so bytes FF E1 give 0xE1*1 + 0xFF*256 = 0xFFE1; every marker
		// scan in this class uses that branch.
		long scale = 1;

		// Zeroing first lets one holder be reused across calls without carrying over an earlier
		// sum.
		value.setValue(0);
		if (littleEndian == false) {
			for (int index = length - 1; index >= 0; index--) {
				long temp = segment[offset + index] & 0xff;
				value.setValue(value.getValue() + temp * scale);
				scale *= 256;
			}
		}
		else {
			for (int index = 0; index < length; index++) {
				long temp = segment[offset + index] & 0xff;
				value.setValue(value.getValue() + temp * scale);
				scale *= 256;
			}
		}
	}

	/**
	 * GPS IFD から有理数形式の値を読み出す。
	 * 
	 * @param objectName 対象名
	 * @param value 数値
	 * @param tag 必要なタグ値
	 * @return 成功すれば真
	 */
	public static boolean readRationalTag(String objectName, NumberCodec value, int tag) {
		// Only the 32000 bytes requested here are searched; the bound check on the GPS IFD
		// position below uses the same limit.
		byte[] segment = CommonUtil.readFileBytes(objectName, 32000);
		ByteReader bufferedByteReader = null;
		boolean result = false;

		try {
			LongHolder id = new LongHolder();
			LongHolder length = new LongHolder();
			// Offset 2 skips the FFD8 start marker. Each APP0 is stepped over by its length field
			// plus the 2 marker bytes, so an APP0 of length 16 at offset 2 moves offset to 20.
			int offset = 2;

			while (true) {   // ＪＰＥＧセグメントの外観を確認。
				readUnsigned(segment, offset, 2, id, false);
				if (id.getValue() == 0xffe0) {  // ＪＦＩＦ形式なら読み飛ばす。
					readUnsigned(segment, offset + 2, 2, length, false);
					offset += (int)(length.getValue() + 2L);
				}
				else {
					break;
				}
			}

			// Only an APP1 directly after the run of APP0 segments is accepted; any other marker
			// at that point ends the search with false.
			if (id.getValue() != 0xffe1) {  // ＥＸＩＦセグメントの存在を確認。
				return false;
			}

			//---------------------------------------------------------------
			bufferedByteReader = new ByteReader();
			bufferedByteReader.open(segment);

			// baseOffset is then treated as the APP1 marker position. The TIFF header begins 10
			// bytes later, after the marker, the length and the 6-byte identifier, which is why 10
			// is added to every IFD offset read below.
			long baseOffset = bufferedByteReader.skip(offset);

			bufferedByteReader.seek(baseOffset + 10);
			// II and MM read the same in either byte order, so a plain readShort is enough; any
			// other value leaves bigEndian false.
			int temp = (int)bufferedByteReader.readShort() & 0xffff;
			boolean bigEndian = false;

			if (temp == 0x4949) {
				bigEndian = false;
			}
			else if (temp == 0x4d4d) {
				bigEndian = true;
			}

			long gpsOffset = 0;
			// IFD0 is taken to start at TIFF offset 8, that is baseOffset + 18, which is the
			// layout writeSegments produces; the offset stored in the header is not read.
			long localPosition = baseOffset + 18;

			//---------------------------------------------------------------
			// ＩＦＤ－０から GPS IFD へのポインタを検索。
			bufferedByteReader.seek(localPosition);
			short containerCount = bufferedByteReader.readShortOrdered(bigEndian);
			long containerPosition = localPosition + 2;

			for (int index = 0; index < containerCount; index++) {
				// Each IFD entry is 12 bytes: tag at +0, type at +2, count at +4, and the value or
				// offset at +8.
				long rootPosition = containerPosition + 12 * index;

				bufferedByteReader.seek(rootPosition);
				temp = (int)bufferedByteReader.readShortOrdered(bigEndian) & 0xffff;
				if (temp == 0x8825) {
					bufferedByteReader.seek(rootPosition + 8);

					// Adding 10 makes the offset relative to the marker. gpsOffset therefore stays
					// 0 only when IFD0 has no 0x8825 entry, because a stored 0 still becomes 10.
					gpsOffset = bufferedByteReader.readIntOrdered(bigEndian) + 10L;
					break;
				}
			}

			//---------------------------------------------------------------
			if (gpsOffset == 0) {
				return false;
			}

			localPosition = gpsOffset + baseOffset;

			// Positions at or beyond 32000 lie outside the bytes requested, so the method returns
			// false before seeking there.
			if (localPosition >= 32000) {
				return false;
			}

			//---------------------------------------------------------------
			bufferedByteReader.seek(localPosition);
			containerCount = bufferedByteReader.readShortOrdered(bigEndian);
			containerPosition = localPosition + 2;

			for (int index = 0; index < containerCount; index++) {
				long rootPosition = containerPosition + 12 * index;

				bufferedByteReader.seek(rootPosition);

				temp = (int)bufferedByteReader.readShortOrdered(bigEndian) & 0xffff;
				if (temp == tag) {
					bufferedByteReader.readShortOrdered(bigEndian); // 形式
					int count = bufferedByteReader.readIntOrdered(bigEndian);

					// The value field holds the TIFF-relative offset of the rational data; adding
					// baseOffset and 0x0a turns it into a buffer position.
					bufferedByteReader.seek(baseOffset + bufferedByteReader.readIntOrdered(bigEndian) + 0x0a);
					int[] parts = new int[2 * count];

					for (int nc = 0; nc < count; nc++) {
						parts[2 * nc + 0] = bufferedByteReader.readIntOrdered(bigEndian);
						parts[2 * nc + 1] = bufferedByteReader.readIntOrdered(bigEndian);
					}

					// Only the first numerator/denominator pair becomes the result, so parts 3500
					// and 100 give 35.0; any further pairs are read but not used.
					value.setValue((double)parts[0] / parts[1]);
					result = true;
					break;
				}
			}
		}
		catch (Throwable e) {
			// ignore
		}
		// Both success and exceptions reach this point, because exceptions are swallowed; result
		// becomes true only after a matching tag has been decoded.
		if (bufferedByteReader != null) {
			bufferedByteReader.close();
		}
		return result;
	}

	/**
	 * 100 ナノ秒単位の時刻をミリ秒単位に変換する。
	 * 
	 * @param fileTime 100 ナノ秒単位の時刻
	 * @return ミリ秒単位の時刻
	 */
	public static long fileTimeToMillis(long fileTime) {
		// Subtracts a fixed tick offset, then divides by 10000 ticks per millisecond. Integer
		// division truncates, and millisToFileTime restores any whole-millisecond value exactly.
		return (fileTime - 116445060000000000L) / 10000L;
	}

	/**
	 * 現在時刻を得る。
	 * 
	 * @return 現在時刻
	 */
	public static CalendarDate currentDateTime() {
		// Goes to ticks and back, so the fields come from toDateTime in the default time zone.
		return toDateTime(currentFileTime());
	}
	
	/**
	 * 現在時刻を 100 ナノ秒単位で得る。
	 * 
	 * @return 現在時刻
	 */
	public static long currentFileTime() {
		Date date = new Date();
		TimeZone resource[] = new TimeZone[] { TimeZone.getTimeZone("Japan"), TimeZone.getTimeZone("UTC")};
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeZone(resource[0]);
		calendar.getTimeInMillis();
		calendar.setTimeZone(resource[1]);
		calendar.getTimeInMillis();

		// The result comes from date.getTime(): epoch millis m become m * 10000 plus the offset
		// that fileTimeToMillis removes.
		return millisToFileTime(date.getTime());
	}

	/**
	 * ミリ秒単位の時刻を 100 ナノ秒単位に変換する。
	 * 
	 * @param millis ミリ秒単位の時刻
	 * @return 100 ナノ秒単位の時刻
	 */
	public static long millisToFileTime(long millis) {
		return millis * 10000 + 116445060000000000L;
	}

	/**
	 * ＪＰＥＧファイルのＥＸＩＦ情報から必要な項目を確認。
	 * 
	 * @param objectName 対象名
	 * @return 必要な項目が満たされていれば真
	 */
	public static boolean hasCompleteTags(String objectName) {
		// Returns true only when readDateTag succeeds and GPS tags 2 and 4 both decode as three
		// rationals. readDateTag can succeed without finding a date tag, as long as the Exif IFD
		// can be reached and scanned.
		ExifEditor editor = new ExifEditor();

		CalendarDate date = new CalendarDate();
		if (editor.readDateTag(objectName, date, FLAG_DATE)) {
			GpsCoordinate camera = new GpsCoordinate();
			GpsCoordinate location = new GpsCoordinate();

			boolean hasCamera = editor.readGpsCoordinate(objectName, camera, FLAG_CAMERA);
			boolean hasLocation = editor.readGpsCoordinate(objectName, location, FLAG_LOCATION);

			if (hasCamera && hasLocation) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 出力バッファー上に APP1 セグメントを構成する。
	 * 
	 * @param bodyLength 控えたセグメントの長さ (未使用)
	 * @param ifd0Tags IFD0 のタグ
	 * @param ifdTags Exif IFD のタグ
	 * @param gpsTags GPS IFD のタグ
	 * @param interopTags サムネイル IFD のタグ
	 * @return セグメントの長さ
	 */
	int writeSegments(int bodyLength, ArrayList<Snapshot> ifd0Tags, ArrayList<Snapshot> ifdTags, ArrayList<Snapshot> gpsTags, ArrayList<Snapshot> interopTags) {
		// The whole 128000-byte buffer is zeroed first. Fields this method never writes, such as
		// each IFD's next-IFD pointer, therefore read as zero.
		int length = outputBuffer.length;
		for (int index = 0; index < length; index++) {
			outputBuffer[index] = (byte)0x00;
		}

		//------------------------------------------------------------------
		//	APP1 マーカーと Exif 識別子。
		outputBuffer[0] = (byte)0xff;
		outputBuffer[1] = (byte)0xe1;
		// Bytes 2-3 hold the segment length; they are filled at the end, once the size is known.
		outputBuffer[2] = (byte)0x00;
		outputBuffer[3] = (byte)0x00;
		outputBuffer[4] = (byte)0x45;
		outputBuffer[5] = (byte)0x78;
		outputBuffer[6] = (byte)0x69;
		outputBuffer[7] = (byte)0x66;
		outputBuffer[8] = (byte)0x00;
		outputBuffer[9] = (byte)0x00;
		//------------------------------
		//	バイトオーダー (MM) と TIFF 識別子。
		outputBuffer[10] = (byte)0x4D;
		outputBuffer[11] = (byte)0x4D;

		// The TIFF header starts at byte 10. Every offset written here and in writeIfd is relative
		// to it, hence the repeated subtraction of 10.
		outputBuffer[12] = (byte)0x00;
		outputBuffer[13] = (byte)0x2A;
		//------------------
		//	IFD0 へのオフセット。
		outputBuffer[14] = (byte)0x00;
		// An offset of 8 places IFD0 at byte 18, right after this 8-byte header.
		outputBuffer[15] = (byte)0x00;
		outputBuffer[16] = (byte)0x00;
		outputBuffer[17] = (byte)0x08;

		//------------------
		//	IFD0 を出力。
		int left = writeIfd(ifd0Tags, outputBuffer, 18, 0);

		// While writing IFD0, writeIfd recorded exifPointerPos or gpsPointerPos when it met tag
		// 0x8769 or 0x8825. Each following IFD starts where the previous value area ended (left),
		// and left - 10 is patched into the slot. If IFD0 ends at 120, the Exif IFD starts at 120
		// and 110 is written.
		if (exifPointerPos != 0) {
			byte[] bits = toBytes(left - 10);

			//---------------------------------------------------------
			System.arraycopy(bits, 0, outputBuffer, exifPointerPos, 4);
			//---------------------------------------------------------

			left = writeIfd(ifdTags, outputBuffer, left, 1);
		}

		if (gpsPointerPos != 0) {
			byte[] bits = toBytes(left - 10);

			//---------------------------------------------------------
			System.arraycopy(bits, 0, outputBuffer, gpsPointerPos, 4);
			//---------------------------------------------------------
			left = writeIfd(gpsTags, outputBuffer, left, 2);
		}

		// The thumbnail IFD is linked through IFD0's next-IFD field. The thumbnail bytes go right
		// after that IFD's value area, and their offset is patched into the 0x0201 slot that
		// writeIfd recorded for selector 3.
		if (interopTags != null && extraData != null) {
			byte[] bits = toBytes(left - 10);

			System.arraycopy(bits, 0, outputBuffer, ifd0EndPos, 4);
			left = writeIfd(interopTags, outputBuffer, left, 3);

			bits = toBytes(left - 10);

			//---------------------------------------------------------
			System.arraycopy(bits, 0, outputBuffer, interopPointerPos, 4);
			//---------------------------------------------------------
			System.arraycopy(extraData, 0, outputBuffer, left, extraData.length);

			left = left + extraData.length;
		}

		//------------------------------------------------------------------
		//	セグメント長を書き込む。
		long length1 = left;

		// The stored length excludes the 2 marker bytes, so a segment ending at 600 stores 598.
		// The short cast keeps only 16 bits, so the segment has to stay below 65536 bytes.
		System.arraycopy(toBytes((short)(length1 - 2)), 0, outputBuffer, 2, 2);
		//
		return (int)length1;
	}

	/**
	 * Ｅｘｉｆ情報を書き出す。
	 * 
	 * @param session 対象
	 * @param objectName1 読み出し名
	 * @param objectName2 書き出し名
	 * @return 処理結果
	 */
	public int saveExif(Session2 session, String objectName1, String objectName2) {
		// position receives the length of the kept image data from readFileBytes, or a negative
		// code when segment is null.
		LongHolder position = new LongHolder();
		byte[] segment = readFileBytes(objectName1, position);

		//----------------------------------
		if (segment == null) {
			// A missing or unreadable input file gives -10; a failed allocation or any other
			// holder value gives -1.
			if (position.getValue() == -1) {
				return -1;
			}
			else if (position.getValue() == -10L) {
				return -10;
			}
			else {
				return -1;
			}
		}
		//---------------------------------------------------------
		ArrayList<Snapshot> ifd0Values1 = new ArrayList<>();
		ArrayList<Snapshot> gpsValues = new ArrayList<>();
		ArrayList<Snapshot> exifValues = new ArrayList<>();
		ArrayList<Snapshot> interopValues1 = new ArrayList<>();
		Snapshot entry = new Snapshot();

		// Each tag is staged in entry, reset first so that fields from the previous tag do not
		// leak in, then added through Snapshot.copyOf.
		entry.reset();
		entry.shortA = 270; // ImageDescription
		entry.shortB = 2;
		// intA is set to the encoded byte length, so writeIfd copies exactly that many bytes; more
		// than 4 sends them to the value area.
		entry.bytes = CommonUtil.toSjisBytesPadded("\u64ae\u5f71\u753b\u50cf");
		entry.intA = entry.bytes.length;
		ifd0Values1.add(Snapshot.copyOf(entry));

		entry.reset();
		entry.shortA = (short)0x8769; // Exif IFD へのポインタ
		entry.shortB = 4;
		// The pointer value stays 0 here. writeIfd reserves the slot, and writeSegments writes the
		// real offset once the target IFD's position is known.
		entry.intA = 1;
		entry.intB = 0;
		ifd0Values1.add(Snapshot.copyOf(entry));
		entry.bytes = null;

		entry.reset();
		entry.shortA = (short)0x8825; // GPS IFD へのポインタ
		entry.shortB = 4;
		entry.intA = 1;
		entry.intB = 0;
		ifd0Values1.add(Snapshot.copyOf(entry));
		entry.bytes = null;

		// -------------------------------------------------------
		// 0x9000 EXIFバージョン
		entry.reset();
		entry.shortA = (short)0x9000;
		// Type 7 with count 4 fits in the entry's 4-byte value field, so writeIfd stores these
		// bytes inline.
		entry.shortB = 7;
		entry.intA = 4;
		entry.bytes = new byte[4];
		entry.bytes[0] = (byte)0x30;
		entry.bytes[1] = (byte)0x32;
		entry.bytes[2] = (byte)0x31;
		entry.bytes[3] = (byte)0x30;
		exifValues.add(Snapshot.copyOf(entry));

		// Double.MAX_VALUE marks an unset session value, and the tag is then left out. A distance
		// of 2.5 gives the rational 2500/1000.
		if (session.distance != Double.MAX_VALUE) {
			entry.reset();
			entry.shortA = (short)0x9206; // 0x9206 被写体距離
			entry.shortB = 5;
			entry.intA = 1;
			entry.arrayA[0] = (int) (session.distance * 1000.0);
			entry.arrayB[0] = 1000;
			exifValues.add(Snapshot.copyOf(entry));
		}

		if (session.ratio != Double.MAX_VALUE) {
			entry.reset();
			entry.shortA = (short)0x920a; // 0x920a 焦点距離
			entry.shortB = 5;
			entry.intA = 1;
			// The value is rounded to 3 places, then raised by 1e-8 so that truncating after the
			// multiply by 1000 does not lose a unit when the product lands just below a whole
			// number, such as 4349.9999999 instead of 4350.
			double sp = GeoMath.roundWithMode(session.ratio , 3, 1);
			sp += 0.00000001;
			entry.arrayA[0] = (int)(sp * 1000.0);
			entry.arrayB[0] = 1000;
			exifValues.add(Snapshot.copyOf(entry));
		}

		// A non-empty name adds a type 2 value of 13 zero bytes; with a count of 13, writeIfd
		// places it in the value area.
		if (session.name != null && session.name.compareTo("") != 0) {
			entry.reset();
			entry.shortA = (short)0xA004; // 0xA004 関連音声ファイル
			entry.shortB = 2;
			entry.intA = 0x0d;
			entry.bytes = new byte[0x0d];
			Arrays.fill(entry.bytes, (byte)0);
			exifValues.add(Snapshot.copyOf(entry));
		}

		// -------------------------------------------------------
		entry.reset();
		entry.shortA = (short)0x9004; // 0x9004 デジタルデータ作成日時
		// Builds a 19-character timestamp with colon-separated date parts from session.config; its
		// encoded length becomes the tag count.
		String dateTime = String.format("%04d:%02d:%02d %02d:%02d:%02d", session.config.year, session.config.month, session.config.day, session.config.hour, session.config.minute, session.config.second);
		entry.shortB = 2;
		entry.bytes = CommonUtil.toSjisBytesPadded(dateTime);
		entry.intA = entry.bytes.length;
		exifValues.add(Snapshot.copyOf(entry));

		//-------------------------------------------------------
		//	読み出したデータからサムネイル IFD のタグを抜き出す。
		ArrayList<Snapshot> thumbValues1 = readTags(objectName1);

		// An empty list is treated as null, so no thumbnail IFD is written. readTags also returns
		// null when an IFD1 entry cannot be decoded by readIfdEntry.
		if (thumbValues1 != null && thumbValues1.size() == 0) {
			thumbValues1 = null;
		}

		//--------------------------------------------------------------------
		//	サムネイルを取得。
		if (thumbValues1 != null) {
			// The thumbnail bytes are fetched only when thumbnail tags exist; writeSegments uses
			// them only when the tag list is non-null as well.
			extraData = extractThumbnail(objectName1);
		}

		entry.reset();

		//--------------------------------------------------------------------
		collectTags(session.metrics, gpsValues);

		//--------------------------------------------------------------------
		sortTags(ifd0Values1);
		sortTags(exifValues);
		sortTags(gpsValues);
		if (thumbValues1 != null) {
			sortTags(thumbValues1);
		}

		//--------------------------------------------------------------------
		//	出力バッファーへの書き出しを行う。
		outputLength = writeSegments(app1Length, ifd0Values1, exifValues, gpsValues, thumbValues1);

		// The output file is opened only after the APP1 segment has been built in memory; if it
		// cannot be opened, the method returns -1.
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(objectName2);
		}
		catch (Throwable e) {
			// ignore
		}
		//----------------------------------
		if (outputStream == null) {
			return -1;
		}

		try {
			byte[] bits1 = new byte[2];
			bits1[0] = (byte)0xff;
			bits1[1] = (byte)0xD8;

			// Output order is SOI, the new APP1 segment, then the kept data from index 2. The
			// array from readFileBytes begins with its own FFD8, which is skipped, and position -
			// 2 covers the rest of it.
			outputStream.write(bits1);
			outputStream.write(outputBuffer, 0, outputLength);

			outputStream.write(segment, 2, (int)(position.getValue() - 2));
			outputStream.close();
		}
		catch (Throwable e) {
			// ignore
			try {
				outputStream.close();
			}
			catch (Throwable e2) {
				// ignore
			}
			// After a write error the stream is closed and -1 is returned, with whatever part of
			// the file was already written left in place.
			return -1;
		}
		return +1;
	}

	/**
	 * ＩＦＤを書き出す。
	 //-------------------------------------------------------------------
	 * @param tagValues ＴＡＧ情報
	 * @param byteBase データ配列
	 * @param ifdBase IFD 基準位置
	 * @param selector IFD の種別 (0:IFD0, 1:Exif, 2:GPS, 3:サムネイル)
	 * @return 値領域の終端位置
	 */
	int writeIfd(ArrayList<Snapshot> tagValues, byte[] byteBase, int ifdBase, int selector) {
		// Layout is a 2-byte count, 12 bytes per entry, a 4-byte next-IFD field, then a value area
		// for data longer than 4 bytes. With ifdBase 18 and 3 tags, entries start at 20 and
		// valueArea starts at 20 + 36 + 4 = 60.
		byte[] bitsIfd = toBytes((short)tagValues.size());

		int tags = tagValues.size();

		System.arraycopy(bitsIfd, 0, byteBase, ifdBase, 2);

		int ifdItem = ifdBase + 0x02;
		int valueArea = ifdItem + 12 * tags + 4;

		for (int index = 0; index < tags; index++) {
			int required = 0;
			byte[] bitsTag = toBytes(tagValues.get(index).shortA);
			System.arraycopy(bitsTag, 0, byteBase, ifdItem, 2);
			ifdItem += 2;

			//	ＴＡＧ形式
			bitsTag = toBytes(tagValues.get(index).shortB);
			System.arraycopy(bitsTag, 0, byteBase, ifdItem, 2);

			ifdItem += 2;

			//	ＴＡＧ数
			bitsTag = toBytes(tagValues.get(index).intA);
			System.arraycopy(bitsTag, 0, byteBase, ifdItem, 4);

			ifdItem += 4;
			// Pointer tags get a zero placeholder, and their slot position is kept in a field for
			// writeSegments. This check comes before the type switch, so their intB is not
			// written.
			if (tagValues.get(index).shortA == (short) 0x8769) {
				// Exif IFD へのポインタの位置を控える。
				System.arraycopy(toBytes(0), 0, byteBase, ifdItem, 4);
				exifPointerPos = ifdItem;
				ifdItem += 4;
			}
			else if (tagValues.get(index).shortA == (short) 0x8825) {
				// GPS IFD へのポインタの位置を控える。
				System.arraycopy(toBytes(0), 0, byteBase, ifdItem, 4);
				gpsPointerPos = ifdItem;
				ifdItem += 4;
			}
			else if (tagValues.get(index).shortA == (short) 0x0201 && selector == 3) {
				// サムネイル位置の書き込み位置を控える。
				System.arraycopy(toBytes(0), 0, byteBase, ifdItem, 4);
				// 0x0201 is reserved as a placeholder only in the thumbnail IFD (selector 3); in
				// any other IFD it is written according to its type.
				interopPointerPos = ifdItem;
				ifdItem += 4;
			}
			else {
				switch (tagValues.get(index).shortB) {
				// Type 1 writes intA bytes of intB, lowest byte first, so intB 514 with count 4
				// becomes 02 02 00 00. The slot then advances by 4 whatever the count.
				case 1:	byte[] bits = null;
					for (int n = 0; n < tagValues.get(index).intA; n++) {
						bits = toBytes((byte)((tagValues.get(index).intB >> (n * 8)) & 0xff));
						System.arraycopy(bits, 0, byteBase, ifdItem + n, 1);
					}
					ifdItem += 4;
					break;

				// Above 4 bytes, the field receives the value area's TIFF-relative position
				// (valueArea - 10) and the data goes there. Four bytes or fewer are stored inline,
				// left-aligned, and the rest of the field stays zero from the buffer clear.
				case 2:	if (tagValues.get(index).intA > 4) {
						bits = toBytes(valueArea - 10);
						System.arraycopy(bits, 0, byteBase, ifdItem, 4);
						ifdItem += 4;

						bits = tagValues.get(index).bytes;

						System.arraycopy(bits, 0, byteBase, valueArea, tagValues.get(index).intA);
						valueArea += tagValues.get(index).intA;
					}
					else {
						for (int n = 0; n < tagValues.get(index).intA; n++) {
							System.arraycopy(toBytes(tagValues.get(index).bytes[n]), 0, byteBase, ifdItem + n, 1);
						}
						ifdItem += 4;
					}
					break;

				// Types 3 and 4 both write intB as a full 4-byte value through toBytes(int). For
				// type 3, that is whatever readIfdEntry packed from at most two shorts.
				case 3:	byte[] bits31 = toBytes(tagValues.get(index).intB);
					System.arraycopy(bits31, 0, byteBase, ifdItem, 4);
					ifdItem += 4;
					break;

				case 4:	byte[] bits41 = toBytes(tagValues.get(index).intB);
					System.arraycopy(bits41, 0, byteBase, ifdItem, 4);
					ifdItem += 4;
					break;

				// Rationals are placed in the value area at 8 bytes each. One rational at
				// valueArea 100 stores the pointer 90 and moves valueArea to 108.
				case 5: required = tagValues.get(index).intA;

					bits = toBytes(valueArea - 10);
					System.arraycopy(bits, 0, byteBase, ifdItem, 4);
					ifdItem += 4;

					for (int n = 0; n < required; n++) {
						bits = toBytes(tagValues.get(index).arrayA[n]);
						System.arraycopy(bits, 0, byteBase, valueArea, 4);
						valueArea += 4;

						bits = toBytes(tagValues.get(index).arrayB[n]);
						System.arraycopy(bits, 0, byteBase, valueArea, 4);
						valueArea += 4;
					}
					break;

				case 7: if (tagValues.get(index).intA > 4) {
						bits = toBytes(valueArea - 10);
						System.arraycopy(bits, 0, byteBase, ifdItem, 4);
						ifdItem += 4;

						// Type 7 data passes through the shared 16-byte scratch array before it is
						// copied into the output.
						bits = copyToBuffer(tagValues.get(index).bytes, 0, tagValues.get(index).intA);

						System.arraycopy(bits, 0, byteBase, valueArea, tagValues.get(index).intA);
						valueArea += tagValues.get(index).intA;
					}
					else {
						for (int n = 0; n < tagValues.get(index).intA; n++) {
							System.arraycopy(toBytes(tagValues.get(index).bytes[n]), 0, byteBase, ifdItem + n, 1);
						}
						ifdItem += 4;
					}
					break;
				}
			}
		}

		//----------------------------------
		// IFD0 の次のＩＦＤへのポインタ位置を控える。
		if (selector == 0) {
			// ifdItem now points to the next-IFD field that follows the entries. Only IFD0's
			// position is kept, so writeSegments can link the thumbnail IFD from it.
			ifd0EndPos = ifdItem;
		}
		//
		return valueArea;
	}

	/**
	 * 現在の日時を取得。
	 * 
	 * @return ＵＴＣで得られた日時
	 */
	public CalendarDate nowUtc() {
		// The Calendar starts at the current instant; setting its zone to UTC makes the field
		// reads below return UTC values.
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		CalendarDate date = new CalendarDate();

		date.year = (short)calendar.get(Calendar.YEAR);
		date.month = (short)(calendar.get(Calendar.MONTH) + 1); // Calendar: 0-11 にバイアスしているため解除。
		date.day = (short)calendar.get(Calendar.DAY_OF_MONTH);
		date.hour = (short)calendar.get(Calendar.HOUR_OF_DAY);
		date.minute = (short)calendar.get(Calendar.MINUTE);
		date.second = (short)calendar.get(Calendar.SECOND);
		date.millisecond = (short)calendar.get(Calendar.MILLISECOND);

		return date;
	}

	/**
	 * ＩＦＤエントリを１件読み出す。
	 * 
	 * @param objectBytes バイト列
	 * @param objectPosition エントリの位置
	 * @param bigEndian ビッグエンディアン形式なら真
	 * @return 読み出したエントリ。扱えない形式なら null
	 */
	Snapshot readIfdEntry(byte[] objectBytes, int objectPosition, boolean bigEndian) {
		// Reads the entry at objectPosition in objectBytes. Rational offsets are used as direct
		// indexes, which matches the TIFF payload from readExifPayload that readTags passes in.
		int required = 0;
		Snapshot returnValue = new Snapshot();
		returnValue.reset();
		ByteReader bufferedByteReader = new ByteReader();

		bufferedByteReader.open(objectBytes);

		long localPosition = objectPosition;
		try {
			long rootPosition = localPosition;

			bufferedByteReader.seek(rootPosition);
			int temp = (int)bufferedByteReader.readShortOrdered(bigEndian) & 0xffff;

			short containerTag = (short)temp;

			temp = (int)bufferedByteReader.readShortOrdered(bigEndian) & 0xffff;

			short kindTag = (short)temp;

			int containerCount = bufferedByteReader.readIntOrdered(bigEndian);
			returnValue.shortB = kindTag;
			returnValue.shortA = containerTag;
			returnValue.intA = containerCount;
			// Only types 5, 3 and 4 fill value fields; an entry of any other type comes back with
			// only tag, type and count set.
			if (kindTag == 5) {
			    // 有理形式。
				long fixedPosition = bufferedByteReader.readIntOrdered(bigEndian);

				// The rational count is not limited here. A count larger than arrayA or arrayB
				// raises an exception, and the catch then returns null.
				bufferedByteReader.seek(fixedPosition);
				for (int count = 0; count < containerCount; count++) {
					long stampH = bufferedByteReader.readIntOrdered(bigEndian);
					long stampL = bufferedByteReader.readIntOrdered(bigEndian);
					returnValue.arrayA[count] = (int)stampH;
					returnValue.arrayB[count] = (int)stampL;
				}
			}

			if (kindTag == 3) {
				// More than two shorts cannot be packed into intB, so the entry is rejected, and
				// readTags then drops its whole list.
				if (containerCount > 2) {
					return null;
				}
				short[] recents = new short[2];
				// The shorts sit inline in the value field; a count of 1 leaves recents[1] at 0
				// before packing.
				recents[0] = bufferedByteReader.readShortOrdered(bigEndian);

				if (containerCount == 2) {
					recents[1] = bufferedByteReader.readShortOrdered(bigEndian);
				}
				required = (int)BinaryReader.packShorts(recents);
				String.format("%8x", required);
				returnValue.intB = required;
			}
			if (kindTag == 4) {
				// Type 4 is accepted only with a single value stored inline.
				if (containerCount != 1) {
					return null;
				}
				required = bufferedByteReader.readIntOrdered(bigEndian);
				returnValue.intB = required;
			}
		}
		catch (Throwable e) {
			bufferedByteReader.close();
			return null;
		}
		bufferedByteReader.close();

		return returnValue;
	}

	/**
	 * GPS 情報のデータ項目の配列作成。
	 * 
	 * @param dataset 対象
	 * @param properties データ項目の配列
	 */
	protected void collectTags(Metrics dataset, ArrayList<Snapshot> properties) {
		// Builds GPS IFD entries from dataset. Double.MAX_VALUE marks an unset value, and the
		// first/second enabled flags gate the position groups. Entries are added unsorted;
		// saveExif sorts them afterwards.
		Snapshot returnValue = new Snapshot();

		//--------------------------------------------------------
		if (dataset.spread != Double.MAX_VALUE) {
			returnValue.reset();
			// Tag 0x00ff stores slot as a single type 1 byte whenever spread is set.
			returnValue.shortA = (short)0x00ff;
			returnValue.shortB = 1;
			returnValue.intA = 1;
			returnValue.intB = dataset.slot;
			properties.add(Snapshot.copyOf(returnValue));
		}

		// With spread set, 0x10 and 0x11 are written with ref T and the spread value. The later
		// blocks write them with ref M and maximum only when spread is unset, so each tag appears
		// at most once. A spread of 123.45 gives 12345/100.
		if (dataset.spread != Double.MAX_VALUE) {
			returnValue.reset();
			returnValue.shortA = (short)0x0010;
			// GPSImgDirectionRef
			returnValue.shortB = 2;
			returnValue.bytes = CommonUtil.toSjisBytesPadded("T");
			returnValue.intA = returnValue.bytes.length;
			properties.add(Snapshot.copyOf(returnValue));
		}

		if (dataset.spread != Double.MAX_VALUE) {
			returnValue.reset();
			returnValue.shortA = (short)0x0011;
			// GPSImgDirection
			returnValue.shortB = 5;
			returnValue.intA = 1;
			returnValue.arrayA[0] = (int)(dataset.spread * 100);
			returnValue.arrayB[0] = 100;
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		returnValue.reset();

		returnValue.reset();
		returnValue.shortA = 0x0000;
		returnValue.shortB = 1;
		returnValue.intA = 4;
		// Through writeIfd's type 1 branch, 514 is written as the bytes 02 02 00 00.
		returnValue.intB = 2 + 256 * 2;
		properties.add(Snapshot.copyOf(returnValue));
		//--------------------------------------------------------
		if (dataset.first.enabled) {
			returnValue.reset();
			returnValue.shortA = 0x01;
			returnValue.shortB = 2;

			// rows equal to -1 selects S and any other value N; cols equal to -1 selects W,
			// otherwise E.
			if (dataset.first.rows == -1) {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("S"); // N/S
				returnValue.intA = returnValue.bytes.length;
			}
			else {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("N"); // N/S
				returnValue.intA = returnValue.bytes.length;
			}
			properties.add(Snapshot.copyOf(returnValue));

			returnValue.reset();
			returnValue.shortA = 0x03;
			returnValue.shortB = 2;

			if (dataset.first.cols == -1) {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("W"); // E/W
				returnValue.intA = returnValue.bytes.length;
			}
			else {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("E"); // E/W
				returnValue.intA = returnValue.bytes.length;
			}
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.second.enabled) {
			returnValue.reset();
			returnValue.shortA = 0x13;
			returnValue.shortB = 2;

			if (dataset.second.rows == -1) {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("S"); // N/S
				returnValue.intA = returnValue.bytes.length;
			}
			else {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("N"); // N/S
				returnValue.intA = returnValue.bytes.length;
			}
			properties.add(Snapshot.copyOf(returnValue));

			returnValue.reset();
			returnValue.shortA = 0x15;
			returnValue.shortB = 2;
			if (dataset.second.cols == -1) {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("W"); // E/W
				returnValue.intA = returnValue.bytes.length;
			}
			else {
				returnValue.bytes = CommonUtil.toSjisBytesPadded("E"); // E/W
				returnValue.intA = returnValue.bytes.length;
			}
			properties.add(Snapshot.copyOf(returnValue));
		}

		//--------------------------------------------------------
		if (dataset.maximum != Double.MAX_VALUE && dataset.spread == Double.MAX_VALUE) {
			returnValue.reset();
			returnValue.shortA = 0x10;
			returnValue.shortB = 2;
			returnValue.bytes = CommonUtil.toSjisBytesPadded("M"); // T/M
			returnValue.intA = returnValue.bytes.length;
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.first.enabled) {
			returnValue.reset();

			returnValue.shortA = 0x12;
			returnValue.shortB = 2;
			returnValue.bytes = CommonUtil.toSjisBytesPadded("WGS-84"); // WGS-84
			returnValue.intA = returnValue.bytes.length;
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.first.enabled) {
			returnValue.reset();

			returnValue.shortA = 0x05;
			returnValue.shortB = 1;
			returnValue.intA = 1;
			// The ref is 1 when minY is negative. The altitude value below stores the absolute
			// value, so the sign is kept only in this ref.
			returnValue.intB = dataset.minY < 0 ? 1 : 0; // 0 で海抜高度、1 で海面下 AltitudeRef
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.first.enabled) {
			returnValue.reset();

			returnValue.shortA = 0x0a;
			returnValue.shortB = 2;
			returnValue.bytes = CommonUtil.toSjisBytesPadded("3"); // MeasureMode
			returnValue.intA = returnValue.bytes.length;
			properties.add(Snapshot.copyOf(returnValue));
		}

		//--------------------------------------------------------
		if (dataset.average != Double.MAX_VALUE) {
			returnValue.reset();

			returnValue.shortA = 0x17;
			returnValue.shortB = 2;
			returnValue.bytes = CommonUtil.toSjisBytesPadded("T"); // T/M
			returnValue.intA = returnValue.bytes.length;
			properties.add(Snapshot.copyOf(returnValue));
		}
		if (dataset.total != Double.MAX_VALUE) {
			returnValue.reset();

			returnValue.shortA = 0x19;
			returnValue.shortB = 2;
			returnValue.bytes = CommonUtil.toSjisBytesPadded("K"); // K/M/N
			returnValue.intA = returnValue.bytes.length;
			properties.add(Snapshot.copyOf(returnValue));
		}
		//------------------------------------------------------------------
		// 浮動小数点数を数値の対で GPS 情報に記録
		if (dataset.first.enabled) {
			// Three rationals: the first two are whole values over 1, and the third is scaled by
			// 1000000, so weight 12.345678 gives 12345678/1000000. The second group below uses a
			// denominator of 100 for its third value.
			returnValue.reset();

			// 0x0002 緯度
			returnValue.shortA = 0x02;
			returnValue.shortB = 5;
			returnValue.intA = 3;
			returnValue.arrayA[0] = dataset.first.count;
			returnValue.arrayB[0] = 1;
			returnValue.arrayA[1] = dataset.first.index;
			returnValue.arrayB[1] = 1;
			returnValue.arrayA[2] = (int)(dataset.first.weight * 1000000);
			returnValue.arrayB[2] = 1000000;
			properties.add(Snapshot.copyOf(returnValue));
		}
		if (dataset.first.enabled) {
			returnValue.reset();

			returnValue.reset();
			// 0x0004 経度
			returnValue.shortA = 0x04;
			returnValue.shortB = 5;
			returnValue.intA = 3;
			returnValue.arrayA[0] = dataset.first.mode;
			returnValue.arrayB[0] = 1;
			returnValue.arrayA[1] = dataset.first.level;
			returnValue.arrayB[1] = 1;
			returnValue.arrayA[2] = (int)(dataset.first.scale * 1000000);
			returnValue.arrayB[2] = 1000000;
			properties.add(Snapshot.copyOf(returnValue));
		}
		if (dataset.first.enabled) {
			returnValue.reset();

			// 0x0006 高度
			returnValue.shortA = 0x06;
			returnValue.intA = 1;
			returnValue.shortB = 5;
			double temp = dataset.minY;
			// minY is rounded to 3 places and stored as |minY| * 1000 over 1000, so -3.2 gives
			// 3200/1000, paired with ref 1.
			temp = GeoMath.roundWithMode(temp, 3, 1);
			returnValue.arrayA[0] = (int) (Math.abs(temp) * 1000.0);
			returnValue.arrayB[0] = 1000;

			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		returnValue.reset();

		//--------------------------------------------------------
		if (dataset.first.enabled) {
			returnValue.reset();

			// 0x0b
			returnValue.shortA = 0x0b;
			returnValue.shortB = 5;
			returnValue.intA = 1;
			// minX is stored in hundredths, so 1.5 gives 150/100; the (int) cast truncates any
			// further digits.
			returnValue.arrayA[0] = (int)(dataset.minX * 100);
			returnValue.arrayB[0] = 100; // PositionDilutionOfPrecision
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.maximum != Double.MAX_VALUE && dataset.spread == Double.MAX_VALUE) {
			returnValue.reset();

			returnValue.shortA = 0x11;
			returnValue.shortB = 5;
			returnValue.intA = 1;
			returnValue.arrayA[0] = (int)(dataset.maximum * 100);
			returnValue.arrayB[0] = 100;
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.second.enabled) {
			returnValue.reset();

			returnValue.shortA = 0x14;
			returnValue.shortB = 5;
			returnValue.intA = 3;

			returnValue.arrayA[0] = dataset.second.count;
			returnValue.arrayB[0] = 1;
			returnValue.arrayA[1] = dataset.second.index;
			returnValue.arrayB[1] = 1;
			returnValue.arrayA[2] = (int)(dataset.second.weight * 100);
			returnValue.arrayB[2] = 100;
			properties.add(Snapshot.copyOf(returnValue));
		}

		//--------------------------------------------------------
		if (dataset.second.enabled) {
			returnValue.reset();
			returnValue.reset();

			returnValue.shortA = 0x16;
			returnValue.shortB = 5;
			returnValue.intA = 3;
			returnValue.arrayA[0] = dataset.second.mode;
			returnValue.arrayB[0] = 1;
			returnValue.arrayA[1] = dataset.second.level;
			returnValue.arrayB[1] = 1;
			returnValue.arrayA[2] = (int)(dataset.second.scale * 100);
			returnValue.arrayB[2] = 100;
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.average != Double.MAX_VALUE) {
			returnValue.reset();
			returnValue.shortA = 0x18;
			returnValue.shortB = 5;
			returnValue.intA = 1;
			returnValue.arrayA[0] = (int)(dataset.average * 100);
			returnValue.arrayB[0] = 100;
			properties.add(Snapshot.copyOf(returnValue));
		}
		//--------------------------------------------------------
		if (dataset.total != Double.MAX_VALUE) {
			returnValue.reset();

			returnValue.shortA = 0x1a;
			returnValue.shortB = 5;
			returnValue.intA = 1;
			// total is divided by 1000 and stored in millionths, so 2500 gives 2500000/1000000,
			// that is 2.5, paired with ref K.
			returnValue.arrayA[0] = (int)(dataset.total / 1000.0 * 1000000);
			returnValue.arrayB[0] = 1000000;
			properties.add(Snapshot.copyOf(returnValue));
		}
		returnValue.reset();
	}

	/**
	 * タグの並び替え。
	 * 
	 * @param list ＩＦＤのエントリーレコードを格納したリスト
	 */
	protected void sortTags(ArrayList<Snapshot> list) {
		// Exchange sort on unsigned tags. Masking with 0xffff makes 0x8825, which is negative as a
		// short, compare as 34853, so it sorts after 270. Swaps go through copyFrom with a
		// temporary Snapshot, not through list.set.
		int count = list.size();

		for (int index = 0; index < count - 1; index++) {
			for (int nd = index + 1; nd < count; nd++) {
				if ((list.get(index).shortA&0xffff) > (list.get(nd).shortA&0xffff)) {
					Snapshot work = new Snapshot();
					work.copyFrom(list.get(nd));

					// スワップ。
					list.get(nd).copyFrom(list.get(index));
					list.get(index).copyFrom(work);
					work.reset();
				}
			}
		}
	}

	/**
	 * Exif 情報から撮影日時を確認。
	 * 
	 * @param objectName 対象名
	 * @param dateTime 日付
	 * @param indicator 種別
	 * @return 成功すれば真
	 */
	public boolean readDateTag(String objectName, CalendarDate dateTime, int indicator) {
		// dateTime is reset first, so it holds reset values whenever the method stops early or
		// finds no date tag.
		dateTime.reset();

		byte[] segment = CommonUtil.readFileBytes(objectName, 32000);

		if (segment == null || segment.length == 0) {
			return false;
		}
		//------------------------------------------------------------------
		ByteReader bufferedByteReader = null;

		try {
			LongHolder id = new LongHolder();
			LongHolder length = new LongHolder();
			int offset = 2;

			//----------------------------------------------------------
			while (true) {
				readUnsigned(segment, offset, 2, id, false);

				if (id.getValue() == 0xffe0) {
					readUnsigned(segment, offset + 2, 2, length, false);
					offset += (int)(length.getValue() + 2L);
				}
				else {
					break;
				}
			}
			//----------------------------------------------------------
			if (id.getValue() != 0xffe1) {
				return false;
			}

			//---------------------------------------------------------------
			bufferedByteReader = new ByteReader();
			bufferedByteReader.open(segment);

			long coefficient = bufferedByteReader.skip(offset);

			//---------------------------------------------------------------
			bufferedByteReader.seek(coefficient + 10);
			int temp = (int)bufferedByteReader.readShort() & 0xffff;
			boolean bigEndian = false;

			if (temp == 0x4949) {
				bigEndian = false;
			}
			else if (temp == 0x4d4d) {
				bigEndian = true;
			}
			//----------------------------------------------------------
			long localPosition = coefficient + 18;
			long rootPosition = localPosition;

			long exifOffset = 0;
			// ＩＦＤ－０のタグを検索。

			//----------------------------------------------------------
			bufferedByteReader.seek(rootPosition);
			short containerCount = bufferedByteReader.readShortOrdered(bigEndian);
			long containerPosition = rootPosition + 2;
			for (int index = 0; index < containerCount; index++) {
				rootPosition = containerPosition + 12 * index;
				bufferedByteReader.seek(rootPosition);
				temp = (int)bufferedByteReader.readShortOrdered(bigEndian) & 0xffff;

				if (temp == 0x8769) {
					bufferedByteReader.seek(rootPosition + 8);

					// This is the Exif IFD offset plus 10. The same variable is reused later for
					// the position of the date string.
					exifOffset = bufferedByteReader.readIntOrdered(bigEndian) + 10L;
					break;
				}
			}
			//----------------------------------------------------------
			if (exifOffset == 0) {
				return false;
			}

			localPosition = coefficient + exifOffset;

			// The 32000 bound is checked only when indicator equals FLAG_DATE; other indicators
			// skip it.
			if (indicator == FLAG_DATE && localPosition >= 32000) {
				return false;
			}
			//----------------------------------------------------------
			rootPosition = localPosition;
			bufferedByteReader.seek(rootPosition);

			containerCount = bufferedByteReader.readShortOrdered(bigEndian);

			containerPosition = rootPosition + 2; // 容器数フィールドをスキップ。

			for (int index = 0; index < containerCount; index++) {
				rootPosition = containerPosition + 12 * index;
				bufferedByteReader.seek(rootPosition);

				temp = (int)bufferedByteReader.readShortOrdered(bigEndian) & 0xffff;
				// 36867 and 36868 are 0x9003 and 0x9004, the latter being the tag saveExif writes.
				// The first of the two in entry order is used.
				if (temp == 36867 || temp == 36868) {
					bufferedByteReader.seek(rootPosition + 8);

					// The value field points to the string. It is read up to its terminator,
					// decoded by CommonUtil.decodeSjis, and parsed by CommonUtil.parseExifDate
					// into dateTime.
					exifOffset = coefficient + 10 + bufferedByteReader.readIntOrdered(bigEndian);

					if (indicator == FLAG_DATE && exifOffset >= 32000) {
						return false;
					}

					bufferedByteReader.seek(exifOffset);

					String values = CommonUtil.decodeSjis(bufferedByteReader.readCString());
					dateTime.copyFrom(CommonUtil.parseExifDate(values));
					break;
				}
			}
		}
		catch (Throwable e) {
			// ignore
			if (bufferedByteReader != null) {
				bufferedByteReader.close();
			}
			return false;
		}

		if (bufferedByteReader != null) {
			bufferedByteReader.close();
		}
		// Returns true once the Exif IFD has been scanned without an exception, whether or not a
		// date tag was found.
		return true;
	}

	/**
	 * ファイルの GPS 情報から度・分・秒のデータを１件取得する。
	 * 
	 * @param objectName 対象情報
	 * @param coordinate 度・分・秒
	 * @param tag タグ
	 * @return 成功すれば真
	 */
	public boolean readGpsCoordinate(String objectName, GpsCoordinate coordinate, int tag) {
		// Follows the same APP0 skip, byte-order check and IFD0 pointer search as readRationalTag.
		// segment is not null-checked here, so a null read fails inside the try and the method
		// returns false.
		byte[] segment = CommonUtil.readFileBytes(objectName, 32000);
		boolean result = false;
		//----------------------------------
		ByteReader byteReader = null;

		try {
			LongHolder id = new LongHolder();
			LongHolder length = new LongHolder();

			int offset = 2;

			while (true) {
				readUnsigned(segment, offset, 2, id, false);

				if (id.getValue() == 0xffe0) {
					readUnsigned(segment, offset + 2, 2, length, false);
					offset += (int)(length.getValue() + 2L);
				}
				else {
					break;
				}
			}
			//----------------------------------------------------------
			if (id.getValue() != 0xffe1) {
				return false;
			}

			//----------------------------------------------------------
			byteReader = new ByteReader();
			byteReader.open(segment);

			long coefficient = byteReader.skip(offset);

			byteReader.seek(coefficient + 10);
			int temp = (int)byteReader.readShort() & 0xffff;
			boolean bigEndian = false;

			if (temp == 0x4949) {
				bigEndian = false;
			}
			else if (temp == 0x4d4d) {
				bigEndian = true;
			}

			long gpsOffset = 0;
			// ＩＦＤ－０から GPS IFD へのポインタを検索。

			long localPosition = 18 + coefficient;

			byteReader.seek(localPosition);
			short containerCount = byteReader.readShortOrdered(bigEndian);
			long containerPosition = localPosition + 2;

			for (int index = 0; index < containerCount; index++) {
				long rootPosition = containerPosition + 12 * index;

				byteReader.seek(rootPosition);

				temp = (int)byteReader.readShortOrdered(bigEndian) & 0xffff;
				if (temp == 0x8825) {
					byteReader.seek(rootPosition + 8);

					gpsOffset = byteReader.readIntOrdered(bigEndian) + 10L;
					break;
				}
			}
			//----------------------------------------------------------
			if (gpsOffset == 0) {
				return false;
			}

			localPosition = gpsOffset + coefficient;

			if (localPosition >= 32000) {
				return false;
			}

			//----------------------------------------------------------
			byteReader.seek(localPosition);
			containerCount = byteReader.readShortOrdered(bigEndian);
			containerPosition = localPosition + 2;

			for (int index = 0; index < containerCount; index++) {
				byteReader.seek(containerPosition + 12 * index);

				temp = (int)byteReader.readShortOrdered(bigEndian) & 0xffff;
				if (temp == tag) {
					byteReader.readShortOrdered(bigEndian); // 形式

					int containerCount0 = byteReader.readIntOrdered(bigEndian);

					long subPosition = byteReader.readIntOrdered(bigEndian);
					// Three rationals are expected: degrees and minutes are truncated to int, and
					// seconds keep their fraction. Pairs 35/1, 41/1 and 2250/100 give 35, 41 and
					// 22.5. Fewer than three pairs throw on the array index and leave result
					// false.
					byteReader.seek(coefficient + subPosition + 0x0a);

					//----------------------------------
					int[] values = new int[containerCount0 * 2];
					for (int nc = 0; nc < containerCount0; nc++) {
						values[2 * nc + 0] = byteReader.readIntOrdered(bigEndian);
						values[2 * nc + 1] = byteReader.readIntOrdered(bigEndian);
					}
					coordinate.degrees = (int)((double)values[0] / values[1]);
					coordinate.minutes = (int)((double)values[2] / values[3]);
					coordinate.seconds = (double)values[4] / values[5];
					result = true;
					break;
				}
			}

		}
		catch (Throwable e) {
			// ignore
		}
		//----------------------------------
		if (byteReader != null) {
			byteReader.close();
		}
		return result;
	}

	/**
	 * Exif 情報からの焦点距離の取得。
	 * 
	 * @param objectName 対象
	 * @param focus 焦点距離
	 * @return ＥＸＩＦセグメントが見つかれば真
	 */
	public boolean readFocalLength(String objectName, NumberCodec focus) {
		// Returns false on an empty read, when no APP1 follows the APP0 run, when IFD0 has no Exif
		// pointer, or when the Exif IFD lies at 32000 or beyond. In other cases it returns true,
		// and focus is set only if tag 0x920a is decoded.
		byte[] segment = CommonUtil.readFileBytes(objectName, 32000);

		if (segment == null || segment.length == 0) {
			return false;
		}
		//----------------------------------------------------------
		ByteReader byteReader = null;

		try {
			LongHolder id = new LongHolder();
			LongHolder length = new LongHolder();

			int offset = 2;

			while (true) {
				readUnsigned(segment, offset, 2, id, false);

				if (id.getValue() == 0xffe0) {
					readUnsigned(segment, offset + 2, 2, length, false);
					offset += (int)(length.getValue() + 2L);
				}
				else {
					break;
				}
			}
			//----------------------------------------------------------
			if (id.getValue() != 0xffe1) {
				return false;
			}

			//---------------------------------------------------------------
			byteReader = new ByteReader();
			byteReader.open(segment);

			long baseOffset = byteReader.skip(offset);

			byteReader.seek(baseOffset + 10);
			int temp = (int)byteReader.readShort() & 0xffff;

			boolean bigEndian = false;
			if (temp == 0x4949) {
				bigEndian = false;
			}
			else if (temp == 0x4d4d) {
				bigEndian = true;
			}

			long localPosition = baseOffset + 18;
			long exifOffset = 0;

			//----------------------------------------------------------
			byteReader.seek(localPosition);

			short containerCount = byteReader.readShortOrdered(bigEndian);

			long containerPosition = localPosition + 2;

			// ＩＦＤ－０のタグを検索。
			for (int index = 0; index < containerCount; index++) {
				long rootPosition = containerPosition + 12 * index;
				byteReader.seek(rootPosition);

				temp = (int)byteReader.readShortOrdered(bigEndian) & 0xffff;
				if (temp == 0x8769) {
					byteReader.seek(rootPosition + 8);

					exifOffset = byteReader.readIntOrdered(bigEndian) + 10L;
					break;
				}
			}			
			//----------------------------------------------------------
			if (exifOffset == 0) {
				return false;
			}
			//----------------------------------------------------------
			localPosition = baseOffset + exifOffset;

			if (localPosition >= 32000) {
				return false; // 32000 バイト以上なら無視。
			}
			//----------------------------------------------------------
			byteReader.seek(localPosition);

			containerCount = byteReader.readShortOrdered(bigEndian);

			containerPosition = localPosition + 2;

			for (int index = 0; index < containerCount; index++) {
				localPosition = containerPosition + 12 * index;

				byteReader.seek(localPosition);

				temp = (int)byteReader.readShortOrdered(bigEndian) & 0xffff;
				if (temp == 0x920a) { // 焦点距離 (FocalLength)
					byteReader.readShortOrdered(bigEndian); // 形式

					temp = byteReader.readIntOrdered(bigEndian); // 要素数。

					long fixedPosition = byteReader.readIntOrdered(bigEndian); // 位置。
					byteReader.seek(baseOffset + fixedPosition + 0x0a);
					//----------------------------------------------------------
					int[] values = new int[temp * 2];

					for (int nc = 0; nc < temp; nc++) {
						int n = nc * 2;
						values[n + 0] = byteReader.readIntOrdered(bigEndian);
						values[n + 1] = byteReader.readIntOrdered(bigEndian);
					}
					// Only the first rational is used, so 2430/100 sets 24.3.
					focus.setValue((double)values[0] / values[1]);
					break;
				}			
			}
		}
		catch (Throwable e) {
			// ignore
		}
		//----------------------------------
		if (byteReader != null) {
			byteReader.close();
		}

		return true;
	}

	/**
	 * 1 バイトを作業用バッファに格納して返す。
	 * 
	 * @param data 値
	 * @return 作業用バッファ
	 */
	byte[] toBytes(byte data) {
		// Like the other toBytes overloads, this returns the shared scratch array, so its result
		// is valid only until the next helper call.
		return copyToBuffer(new byte[]{ data }, 0, 1);
	}

	/**
	 * 4 バイト整数を作業用バッファに格納して返す。
	 * 
	 * @param dword 値
	 * @return 作業用バッファ
	 */
	byte[] toBytes(int dword) {
		// The byte order comes from BinaryReader.intToBytes. The first 4 scratch bytes hold the
		// result and the remaining 12 are zero.
		byte[] recents = BinaryReader.intToBytes(dword);
		return copyToBuffer(recents, 0, 4);
	}

	/**
	 * ＪＰＥＧファイルの Exif からサムネイル画像を取り出す。
	 * 
	 * @param objectName ファイル名
	 * @return サムネイル画像のバイト列。なければ null
	 */
	public byte[] extractThumbnail(String objectName) {
		// Follows IFD0's next-IFD link to IFD1 and copies the bytes located by tags 0x0201 and
		// 0x0202. Returns null when either tag is missing or zero, or when the range falls outside
		// the bytes read.
		byte[] segment = CommonUtil.readFileBytes(objectName, 64000);

		if (segment == null || segment.length == 0) {
			return null;
		}

		ByteReader byteReader = null;
		try {
			LongHolder id = new LongHolder();
			LongHolder length = new LongHolder();

			int offset = 2;

			while (true) {
				readUnsigned(segment, offset, 2, id, false);

				if (id.getValue() == 0xffe0) {
					readUnsigned(segment, offset + 2, 2, length, false);
					offset += (int)(length.getValue() + 2L);
				}
				else {
					break;
				}
			}

			if (id.getValue() != 0xffe1) {
				return null;
			}

			byteReader = new ByteReader();
			byteReader.open(segment);

			long baseOffset = byteReader.skip(offset);

			byteReader.seek(baseOffset + 10);
			int temp = (int)byteReader.readShort() & 0xffff;
			boolean bigEndian = false;

			if (temp == 0x4949) {
				bigEndian = false;
			}
			else if (temp == 0x4d4d) {
				bigEndian = true;
			}

			long localPosition = baseOffset + 18;

			// IFD0 を読み飛ばす。
			byteReader.seek(localPosition);

			temp = (int)byteReader.readShortOrdered(bigEndian);

			// Skips IFD0's entries to reach its next-IFD field; with 5 entries, that field is at
			// baseOffset + 18 + 2 + 60 = baseOffset + 80.
			localPosition += 2 + 12 * temp;

			// IFD1 の位置を得る。
			byteReader.seek(localPosition);

			temp = byteReader.readIntOrdered(bigEndian);
			// The next-IFD offset is TIFF-relative, so adding baseOffset and 10 locates IFD1
			// within segment.
			localPosition = baseOffset + temp + 10;
			byteReader.seek(localPosition);

			//----------------------------------------------------------
			short containerCount = byteReader.readShortOrdered(bigEndian);
			localPosition = localPosition + 2;

			long thumbOffset = 0;
			int thumbLength = 0;

			for (int index = 0; index < containerCount; index++) {
				long rootPosition = localPosition + 12 * index;
				byteReader.seek(rootPosition);

				temp = (int)byteReader.readShortOrdered(bigEndian) & 0xffff;

				if (temp == 0x0201) {
					byteReader.seek(rootPosition + 8);
					// 0x0201 gives the thumbnail's TIFF-relative start and 0x0202 its length; if
					// either tag appears twice, the later entry wins.
					thumbOffset = byteReader.readIntOrdered(bigEndian) + 10L;
				}

				if (temp == 0x0202) {
					byteReader.seek(rootPosition + 8);
					temp = byteReader.readIntOrdered(bigEndian);
					thumbLength = (int)temp;
				}
			}
			//----------------------------------------------------------
			if (thumbLength == 0 || thumbOffset == 0) {
				return null;
			}

			long thumbStart = thumbOffset + baseOffset;
			// The copy is made only when the range lies inside the bytes read, so a thumbnail that
			// extends past the requested 64000 bytes yields null.
			if (thumbLength < 0 || thumbStart < 0 || thumbStart + thumbLength > segment.length) {
				return null;
			}

			byte[] bytes = new byte[thumbLength];
			System.arraycopy(segment, (int)thumbStart, bytes, 0, thumbLength);
			CommonUtil.getPathPart(objectName, 0);
			CommonUtil.getPathPart(objectName, 1);

			return bytes;
		}
		catch (Throwable e) {
			// ignore
		}

		//----------------------------------
		if (byteReader != null) {
			byteReader.close();
		}

		return null;
	}

	/**
	 * ファイルを読み込み、APP1 セグメントを除いたＪＰＥＧデータを返す。
	 *
	 * @param objectName ファイル名
	 * @param position 返すデータの長さ。失敗時は -1 または -10
	 * @return バイト配列。
	 */
	protected byte[] readFileBytes(String objectName, LongHolder position) {
		// position serves as both the result length and an error code: -10 for a missing file or a
		// read error, -1 when an array cannot be allocated.
		int length;
		byte[] onebyte;
		try {
			File file = new File(objectName);
			if (file.exists() == false) {
				position.setValue(-10);
				return null;
			}
			length = (int)file.length();

			try {
				onebyte = new byte[length];
			}
			catch (Throwable e) {
				position.setValue(-1);
				return null;
			}

			FileInputStream fileInputStream = new FileInputStream(objectName);
			try {
				fileInputStream.read(onebyte);
			}
			finally {
				fileInputStream.close();
			}
		}
		catch (Throwable e) {
			position.setValue(-10);
			return null;
		}
		//----------------------------------------------------------------------------
		try {
			// Walks the segments from offset 2, after FFD8. Each APP0 is copied to app1Bytes and
			// skipped, each APP1 is skipped, and the first other marker starts the returned data.
			int source = 2;

			while (true) {
				LongHolder rewrite1 = new LongHolder();
				readUnsigned(onebyte, source, 2, rewrite1, false);

				LongHolder rewrite2 = new LongHolder();
				if (rewrite1.getValue() == 0xffe0) {
					readUnsigned(onebyte, source + 2, 2, rewrite2, false);
					app1Length = (int) (rewrite2.getValue() + 0x02);
					app1Bytes = new byte[app1Length];
					System.arraycopy(onebyte, source, app1Bytes, 0, app1Length);
				}
				else if (rewrite1.getValue() == 0xffe1) {
					readUnsigned(onebyte, source + 2, 2, rewrite2, false);
				}
				else {
					byte[] buffer = new byte[]{ (byte) 0xff, (byte) 0xd8 };

					// A 10000-byte file whose first other marker is at 5000 gives position 5002: 2
					// bytes of FFD8 plus the 5000 bytes from 5000 onward.
					position.setValue(length + 2 - source);

					byte[] result = null;
					try {
						result = new byte[(int)position.getValue()];
					}
					catch (Throwable e) {
						position.setValue(-1);
						return null;
					}
					System.arraycopy(buffer, 0, result, 0, 2);
					System.arraycopy(onebyte, source, result, 2, length - source);
					return result;
				}
				// The segment length excludes the 2 marker bytes, so adding 2 reaches the next
				// marker.
				source += (int)(rewrite2.getValue() + 2L);
			}
		}
		catch (Throwable e) {
			// A malformed segment chain ends here with position unchanged; saveExif then returns
			// -1 unless the holder already reads -10.
			e.toString();
			return null;
		}
	}

	/**
	 * 2 バイト整数を作業用バッファに格納して返す。
	 * 
	 * @param value 値
	 * @return 作業用バッファ
	 */
	byte[] toBytes(short value) {
		// Fills 2 scratch bytes in the order BinaryReader.shortToBytes produces; the other 14
		// bytes are zero.
		return copyToBuffer(BinaryReader.shortToBytes(value), 0, 2);
	}

	/**
	 * 配列の一部を作業用バッファに写す。
	 * 
	 * @param dataOrigin 配列
	 * @param indexOrigin 開始位置
	 * @param sizeLen 長さ
	 * @return 作業用バッファ
	 */
	byte[] copyToBuffer(byte[] dataOrigin, int indexOrigin, int sizeLen) {
		// Clears all 16 bytes first, so a shorter value leaves no bytes from the previous call;
		// sizeLen must not exceed 16.
		int length = scratch.length;
		for (int count = 0; count < length; count++) {
			scratch[count] = (byte)0;
		}

		for (int count = 0; count < sizeLen; count++) {
			scratch[count] = dataOrigin[count + indexOrigin];
		}

		return scratch;
	}

	/**
	 * ＥＸＩＦセグメントのＴＩＦＦ部分を読み出す。
	 * 
	 * @param objectName ファイル名
	 * @return バイト配列
	 */
	public byte[] readExifPayload(String objectName) {
		// Returns the TIFF part of the first APP1 after the APP0 run. Payload byte 0 is the
		// byte-order mark, so TIFF offsets can index the result directly.
		byte[] segment = CommonUtil.readFileBytes(objectName, 64000);

		if (segment == null || segment.length == 0) {
			return null;
		}

		try {
			LongHolder id = new LongHolder();
			LongHolder length = null;

			int offset = 2;

			while (true) {
				readUnsigned(segment, offset, 2, id, false);

				length = new LongHolder();
				if (id.getValue() != 0xffe0) {
					break;
				}
				readUnsigned(segment, offset + 2, 2, length, false);
				offset += (int)(length.getValue() + 2L);
			}

			if (id.getValue() != 0xffe1) {
				return null;
			}

			// The APP1 length counts its own 2 bytes and the 6-byte identifier, so the TIFF part
			// is length - 8 bytes starting at offset + 10; a length of 1000 yields 992 bytes.
			readUnsigned(segment, offset + 2, 2, length, false);
			int payloadLength = (int)length.getValue() - 8;

			//======================================================================
			byte[] bits = new byte[payloadLength];
			System.arraycopy(segment, offset + 2 + 8, bits, 0, payloadLength);

			return bits;
		}
		catch (Throwable e) {
			// ignore
		}
		return null;
	}

	/**
	 * ＥＸＩＦ情報からサムネイル IFD の項目を抽出。
	 * 
	 * @param objectName ファイル名
	 * @return 読み出された項目一覧
	 */
	public ArrayList<Snapshot> readTags(String objectName) {
		// Collects selected IFD1 entries, following the header's IFD0 offset instead of assuming
		// 8. Returns null when there is no payload or when readIfdEntry rejects an entry. After an
		// exception, it returns the entries gathered so far.
		byte[] exifBytes = readExifPayload(objectName);
		ByteReader failedReader = null;

		if (exifBytes == null) {
			return null;
		}
		//------------------------------------------------------------------
		ByteReader byteReader = new ByteReader();
		byteReader.open(exifBytes);

		//	要求された項目を格納するリスト。
		ArrayList<Snapshot> properties = new ArrayList<>();

		try {
			// バイトオーダーを取得。
			byteReader.seek(0);

			int temp = (int)byteReader.readShort() & 0xffff;
			// Any byte-order mark other than II is taken as big-endian.
			boolean bigEndian = true;
			if (temp == 0x4949) {
				bigEndian = false;
			}
			byteReader.readShort(); // 固定値を読み飛ばす。

			// IFD0 を読み飛ばす。
			byteReader.seek((long)byteReader.readIntOrdered(bigEndian));
			short containerCount = byteReader.readShortOrdered(bigEndian);
			// Each entry is consumed as 2+2+4+4 bytes, which leaves the reader at IFD0's next-IFD
			// offset.
			for (int index = 0; index < containerCount; index++) {
				byteReader.readShortOrdered(bigEndian);
				byteReader.readShortOrdered(bigEndian);
				byteReader.readIntOrdered(bigEndian);
				byteReader.readIntOrdered(bigEndian);
			}

			// IFD1 (サムネイル) のタグを読み出す。
			byteReader.seek((long)byteReader.readIntOrdered(bigEndian));
			containerCount = byteReader.readShortOrdered(bigEndian);

			for (int index = 0; index < containerCount; index++) {
				long rootPosition = byteReader.getPosition();

				short tag = byteReader.readShortOrdered(bigEndian);

				// The selected tags include 0x0201 and 0x0202, the thumbnail position and length
				// that extractThumbnail also reads. readIfdEntry decodes the entry with its own
				// reader, while this reader keeps stepping through the same 12 bytes.
				if (tag == 0x0103 || tag == 0x011a || tag == 0x011b || tag == 0x0128 || tag == 0x0201 || tag == 0x0202) {
					Snapshot value = readIfdEntry(exifBytes, (int)rootPosition, bigEndian);
					if (value == null) {
						properties = null;
						break;
					}
					properties.add(value);
					byteReader.readShortOrdered(bigEndian);
				}
				else {
					byteReader.readShortOrdered(bigEndian);
				}
				byteReader.readIntOrdered(bigEndian);
				byteReader.readIntOrdered(bigEndian);
			}
			byteReader.close();
		}
		catch (Throwable e) {
			failedReader = byteReader;
		}
		//----------------------------------
		if (failedReader != null) {
			failedReader.close();
		}
		return properties;
	}

	//=====================================================================
	/**
	 * 度・分・秒の組。
	 //-------------------------------------------------------------------
	 */
	public static class GpsCoordinate {
		/**
		 * readGpsCoordinate fills these fields: degrees and minutes are truncated whole values,
		 * and seconds keep the fraction.
		 */
		public double seconds;
		public int degrees;
		public int minutes;

		//-------------------------------------------------------
		/**
		 * 空データか否かを返す。
		 * 
		 * @return 中身がなければ真
		 */
		public boolean isEmpty() {
			// Emptiness is judged only by value, so a real coordinate of 0 degrees, 0 minutes and
			// 0 seconds also counts as empty.
			if (degrees == 0 && minutes == 0 && seconds == 0) {
				return true;
			}
			return false;
		}

	}

}
