/*
 * Holds one photo entry (name, count, timestamp, flag) as a Serializable value that round-trips
 * through a comma-separated line. toString writes the four fields and parse reads them back.
 * Static helpers look up a record by name ignoring case and join record names into, or split them
 * from, one slash-separated string.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoRecord implements Serializable {

    private static final long serialVersionUID = 1L;

	String name;
	int count;
	
	long timestamp;
	int flag;
	
	public PhotoRecord() {
		reset();
	}
	
	@Override
	public String toString() {
		// Example: name "a.jpg", count 2, timestamp 100, flag 0 gives "a.jpg,2,100,0". parse
		// splits on every comma, so a comma in name breaks the round trip.
		return String.format("%s,%d,%d,%d", name, count, timestamp, flag);
	}
	
	/**
	 * Limit -1 keeps trailing empty fields. Fewer than four fields returns a blank record rather
	 * than null. A non-numeric field or any thrown exception, such as from a null line, returns
	 * null, and fields after the fourth are ignored.
	 */
	public static PhotoRecord parse(String line) {
		try {
			PhotoRecord result = new PhotoRecord();
			String[] parts = line.split("\\,", -1);
			if(parts.length < 4){
				return result;
			}
			
			boolean faulty = false;
			faulty = (faulty || !(CommonUtil.isInt(parts[1])));
			faulty = (faulty || !(CommonUtil.isLong(parts[2])));
			faulty = (faulty || !(CommonUtil.isInt(parts[3])));
			if(faulty) {
				return null;
			}
			
			result.name = parts[0];
			result.count = Integer.parseInt(parts[1]);
			result.timestamp = Long.parseLong(parts[2]);
			result.flag = Integer.parseInt(parts[3]);
			
			return result;
		} catch(Throwable ex) {
		}
		return null;
	}
	
	public void reset() {
		name = "";
		count = 0;
		timestamp = 0;
		flag = 0;
	}
	
	/**
	 * Lower-cases both sides and returns the first match, or null when none matches.
	 */
	public static PhotoRecord findByName(ArrayList<PhotoRecord> collection, String fileName) {
		StringBuilder buf = new StringBuilder();
		int n = collection.size();
		fileName = fileName.toLowerCase();
		for(int i=0;i<n;i++) {
			String key = collection.get(i).name.toLowerCase();
			if(fileName.compareTo(key) == 0) {
				return collection.get(i);
			}
		}
		return null;
	}
	
	/**
	 * An empty collection yields ""; a name containing "/" splits into extra parts later.
	 */
	public static String join(ArrayList<PhotoRecord> collection) {
		StringBuilder buf = new StringBuilder();
		int n = collection.size();
		for(int i=0;i<n;i++) {
			String pref = collection.get(i).name;
			if(i != 0) {
				buf.append("/");
			}
			buf.append(pref);
		}
		return buf.toString();
	}
	
	/**
	 * String.split drops trailing empties, so "a/b//" gives [a, b] and "" gives one empty string;
	 * a null input ends up as an empty list.
	 */
	public static ArrayList<String> split(String collection) {
		try {
			List<String> names = Arrays.asList(collection.split("\\/"));
			ArrayList<String> result = new ArrayList<String>();
			result.addAll(names);
			return result;
		} catch(Throwable ex) {
		}
		return new ArrayList<String>();
	}
	
}
