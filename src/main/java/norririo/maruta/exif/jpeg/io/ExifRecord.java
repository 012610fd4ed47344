/*
 * Carries the values ExifEditor.writeFile puts into a photo; reset assigns a fresh timestamp and
 * GPS object and zeroes the numbers, so objects handed out before a reset keep their contents.
 */
package norririo.maruta.exif.jpeg.io;

import norririo.maruta.camera.util.TimeStamp;

/**
 * ExifEditor.writeFileで写真に書き込む内容(撮影日時、被写体距離、焦点距離、GPS)です.
 * 被写体距離と焦点距離はDouble.MAX_VALUEで書きません.
 */
public class ExifRecord {
	/** 撮影日時(タグ0x9004) */
	public TimeStamp timestamp;
	/** 被写体距離(m、タグ0x9206) */
	public double distanceLimit;
	/** 焦点距離(mm、タグ0x920A) */
	public double focalLength;
	/** 関連音声ファイル名(空なら書きません、タグ0xA004) */
	public String relatedSoundFile;
	/** GPS情報 */
	public GeoLocation gps;

	public ExifRecord() {
		reset();
	}

	public void reset() {
		timestamp = new TimeStamp();
		distanceLimit = 0.0;
		focalLength = 0.0;
		relatedSoundFile = "";
		gps = new GeoLocation();
	}
}
