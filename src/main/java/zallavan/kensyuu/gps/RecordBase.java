/*
 * Holds common text fields and a timestamp shared by GPS records, with reset, field-by-field copy
 * and an emptiness check. The constructor calls reset so each new record starts blank.
 */
package zallavan.kensyuu.gps;

import zallavan.kensyuu.geodesy.CalendarDate;

public class RecordBase {
	//
	public String tag = "";
	public String timeText = "";
	public String latText = "";
	public String lonText = "";
	public String altText = "";
	public String speedText = "";
	/**
	 * reset clears this object and copyFrom copies into it, so neither method replaces the
	 * CalendarDate itself.
	 */
	public CalendarDate timestamp = new CalendarDate();
	public String source;//gps など

	public RecordBase(){
		reset();
	}
	public void reset(){
		tag = "";
		timeText = "";
		latText = "";
		lonText = "";
		altText = "";
		speedText = "";
		timestamp.clear();
		source = "";
	}
    /**
     * Each string is copied with new String, so a null field in the source makes this throw. reset
     * only ever sets empty strings.
     */
    public void copyFrom(RecordBase recordFrom){
        tag = new String(recordFrom.tag);
        timeText = new String(recordFrom.timeText);
        latText = new String(recordFrom.latText);
        lonText = new String(recordFrom.lonText);
        altText = new String(recordFrom.altText);
        speedText = new String(recordFrom.speedText);
        timestamp.copyFrom(recordFrom.timestamp);
        source = new String(recordFrom.source);
    }

    // 時刻と経度の文字列がともに空ならtrue
	public boolean isEmpty() {
		// Only the time and longitude text are checked; latitude, altitude and speed text may
		// still be set.
		return this.timeText.compareTo("") == 0 && this.lonText.compareTo("") == 0;
	}
}
