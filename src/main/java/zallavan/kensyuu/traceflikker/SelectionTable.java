/*
 * Holds a list of integer ids and a list of keyed string lists, each looked up by a linear scan.
 * The entry list is created on the first addEntry, and a listener may be stored for selection
 * callbacks.
 */
package zallavan.kensyuu.traceflikker;

import java.util.ArrayList;

public class SelectionTable {

	ArrayList<Integer> ids = new ArrayList<Integer>();
	public static class SelectionEntry {
		int key = -1;
		ArrayList<String> items = new ArrayList<String>();
	}
	ArrayList<SelectionEntry> entries = null;
	public static interface SelectionListener{
		public void onSelected(int id);
		public void onSelectedWithText(int id, StringBuilder sb2);
	}
	public SelectionListener listener = null;
	
	public void addEntry(int key,String[] items) {
		if (entries == null) {
			entries = new ArrayList<SelectionEntry>();
		}
		SelectionEntry et = new SelectionEntry();
		et.key = key;
		for (String s : items) {
			et.items.add(new String(s));
		}
		entries.add(et);
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	public void addIds(int[] ids){
		// Duplicates are kept; containsId only asks whether an id is present.
		for (int i : ids) {
			this.ids.add(i);
		}
	}
	public boolean containsId(int id){
		int cnt = ids.size();
		for(int i = 0;i < cnt;i += 1) {
			if (id == ids.get(i)) {
				return true;
			}
		}
		return false;
	}
	public static class NoOpListener implements SelectionListener {
		public Object target = null;
		public NoOpListener(Object o) {
			target = o;
		}
		@Override
		public void onSelected(int id) {

		}

		@Override
		public void onSelectedWithText(int id, StringBuilder sb2) {
		}
	}
	
	/**
	 * Returns the first entry with a matching key, and its own list rather than a copy, so caller
	 * edits change the table; null when nothing was added or no key matches.
	 */
	public ArrayList<String> getEntryStrings(int key){
		if(entries == null || entries.size() == 0) {
			return null;
		}
		int cnt = entries.size();
		for (int i = 0;i < cnt;i += 1) {
			int k = entries.get(i).key;
			if (key == k) {
				return entries.get(i).items;
			}
		}
		return null;
	}
}
