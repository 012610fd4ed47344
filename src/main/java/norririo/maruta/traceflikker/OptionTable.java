/*
 * Keeps a list of integer flags and a list of integer-keyed string lists, both searched linearly.
 * It also defines a listener interface whose TargetOptionListener implementation carries a target
 * object and does nothing.
 */
package norririo.maruta.traceflikker;

import java.util.ArrayList;

public class OptionTable {
	
	public static class TargetOptionListener implements OptionListener{
		
		public Object target = null;
		public TargetOptionListener(Object t){
			target = t;
		}
	@Override
		public void onValue(int id) {
		}
	@Override
		public void onValueText(int id,StringBuilder target) {
		}
	}
	
	ArrayList<Integer> flags = new ArrayList<Integer>();
			
	public static class OptionEntry{
		int key = -1;
		ArrayList<String> values = new ArrayList<String>();
	}
	
	/**
	 * Created on the first addEntry, so getValuesFor returns null before any entry exists.
	 */
	ArrayList<OptionEntry> entries = null;
	
	public void addEntry(int key,String[] values){
		if(entries == null)
			entries = new ArrayList<OptionEntry>();
		OptionEntry entry = new OptionEntry();
		entry.key = key;
		int dc = values.length;
		for(int i = 0; i < dc; i++){
			entry.values.add(new String(values[i]));
		}
		entries.add(entry);
	}
	
	public static interface OptionListener{
		public void onValue(int key);
		public void onValueText(int key,StringBuilder multiple);
	}
	public OptionListener listener = null;
	
	public void setListener(OptionListener l){
		listener = l;
	}
	
	public void addFlags(int[] values){
		int dc = values.length;
		for(int i = 0; i < dc; i++){
			flags.add(values[i]);
		}
	}

	/**
	 * Linear scan; addFlags appends without removing duplicates.
	 */
	public boolean containsFlag(int id){
		int li = 0, dc = flags.size();
		for(li = 0; li < dc; li++){
			int v = flags.get(li) ;
			if(id == v)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the entry's own list rather than a copy, so changes to it change the table. With
	 * duplicate keys the first entry added wins, and an unknown key gives null.
	 */
	public ArrayList<String> getValuesFor(int key){
		if(entries == null) return null;
		if(entries.size() == 0) return null;
		int dc = entries.size();
		for(int i = 0; i < dc; i++){
			if(key == entries.get(i).key){
				return entries.get(i).values;
			}
		}
		return null;
	}
}
