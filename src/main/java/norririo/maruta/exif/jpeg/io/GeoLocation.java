/*
 * Groups the GPS values written to a photo: a shooting position and a destination, each in
 * degrees, minutes, seconds and a hemisphere sign, plus directions, distance, altitude and
 * precision. reset rebuilds both positions as not valid with positive hemisphere refs and sets
 * every number to zero.
 */
package norririo.maruta.exif.jpeg.io;

/**
 * ExifのGPS IFDに書く位置情報です. 任意項目(方位、距離など)はDouble.MAX_VALUEで「なし」になります.
 */
public class GeoLocation {

	/**
	 * 緯度経度(度・分・秒). latRef/lonRefは -1 で南緯/西経です.
	 */
	public static class Position {
		public boolean valid;
		public int latDegrees;
		public int latMinutes;
		public double latSeconds;
		public short latRef;
		public int lonDegrees;
		public int lonMinutes;
		public double lonSeconds;
		public short lonRef;

		public Position() {
			reset();
		}

		public void reset() {
			valid = false;
			latDegrees = 0;
			latMinutes = 0;
			latSeconds = 0.0;
			// 1 is the north default here and, for lonRef, the east default.
			latRef = 1;
			lonDegrees = 0;
			lonMinutes = 0;
			lonSeconds = 0.0;
			lonRef = 1;
		}
	}

	/** 撮影位置 */
	public Position position;
	/** 目的地 */
	public Position destination;
	/** 撮影方向(真北) */
	public double imgDirection;
	/** 撮影方向(磁北) */
	public double magneticDirection;
	/** 目的地の方位 */
	public double destBearing;
	/** 目的地までの距離(m) */
	public double destDistance;
	/** 速度(Exifには書きません) */
	public double speed;
	/** 高度(m) */
	public double altitude;
	/** 高度の補正値(altitudeに加えて書きます) */
	public double altitudeAdjust;
	/** 測位精度 */
	public double dop;
	/** 種別コード(タグ0x00ff) */
	public int typeCode;

	public GeoLocation() {
		reset();
	}

	public void reset() {
		// New Position objects, so references taken before reset keep their old values.
		position = new Position();
		destination = new Position();
		imgDirection = 0.0;
		magneticDirection = 0.0;
		destBearing = 0.0;
		destDistance = 0.0;
		speed = 0.0;
		altitude = 0.0;
		altitudeAdjust = 0.0;
		dop = 0.0;
		typeCode = 0;
	}
}
