/*
 * Collects rows from an InspectionRecord into distinct entries and ranks them. addEntry merges
 * rows whose name, code and value all match into one entry and counts them. aggregate then sorts
 * entries by name, by code within each name, and by value within each name and code. It totals the
 * counts per name into summaries, orders them by total descending, and regroups entries in that
 * order. The two lists are shared state, so loadRecords must run before aggregate.
 */
package zallavan.kensyuu;

import java.util.ArrayList;

public class EntryStore
{
	/**
	 * One distinct name/code/value combination; count is how many loaded rows carried it.
	 */
	static public class Entry{
		String name;
		int code;
		double value;
		
		int count;
	}
	static public class Summary{
		String name;
		int count;
	}

	ArrayList<Entry> entries = new ArrayList<Entry>();
	ArrayList<Summary> summaries = new ArrayList<Summary>();

	public EntryStore(){
		clear();
	}

	/**
	 * Empties only entries; summaries is reset at the start of each aggregate call.
	 */
	void clear()
	{
		entries.clear();
	}

	/**
	 * Appends to whatever entries already hold, so two loads without clear add the second load's
	 * rows to the same counts.
	 */
	public void loadRecords(InspectionRecord data)
	{
		int count = data.treeList.size();
		for(int i = 0; i < count ; i++){
			Entry entry = new Entry();
			entry.name  = data.treeList.get(i).name;
			// code (胸高) and grade (樹高) of the forest row must parse, or the exception stops the
			// load and keeps the entries already added.
			entry.code  = Integer.parseInt(data.treeList.get(i).code);
			entry.value = Double.parseDouble(data.treeList.get(i).grade);
			// The 0 here is overwritten: addEntry sets it to 1 for a new entry, or drops this
			// object and bumps the existing match.
			entry.count = 0;

			addEntry(entry);
		}
	}
	/**
	 * Linear scan, so loading n rows costs O(n²) comparisons. Example: rows (A,20,12.0),
	 * (A,20,12.0), (A,22,12.0) give two entries with counts 2 and 1.
	 */
	protected void addEntry(Entry m)
	{
		int count = entries.size();
		for(int i=0;i<count;i++){
			if(entries.get(i).name.compareTo(m.name) == 0 &&
				entries.get(i).code == m.code &&
				entries.get(i).value == m.value){
				entries.get(i).count += 1;
				return;
			}
		}
		m.count = 1;
		entries.add(m);
	}
	/**
	 * Merges by name only, adding the incoming count; an unseen name is appended with its count
	 * unchanged.
	 */
	protected void addSummary(Summary m)
	{
		int count = summaries.size();
		for(int i=0;i<count;i++){
			if(summaries.get(i).name.compareTo(m.name) == 0){
				summaries.get(i).count += m.count;
				return;
			}
		}
		summaries.add(m);
	}

	public boolean aggregate(){
	
		summaries.clear();
		
		// With no entries the method still succeeds, leaving summaries empty.
		if(entries.size() == 0){
			return true;
		}
		//First level - by name
		sortEntriesByName(0, entries.size()-1);
		//Second level - by code within each name
		{
			String name = "";
			int count = entries.size();
			int groupStart = -1;
			int groupLength = 0; 
			// Runs to count inclusive so the last group is sorted at i == count; the i != count
			// test keeps get(i) in range there. Example: names [A,A,B] sort 0..1 at i=2, then 2..2
			// at i=3 and break.
			for(int i=0;i<count+1;i++){
				if(i != count && name.compareTo(entries.get(i).name) == 0){
					groupLength += 1;
				}else{
					if(groupLength > 0){
						sortEntriesByCode(groupStart, groupStart + groupLength - 1);
						if(i == count){
							break;
						}
					}
					groupStart = i;
					groupLength = 1;
					name = entries.get(i).name;
				}
			}
		}
		//Third level - by value within each name and code
		{
			String name = "";
			int code = 0;
			int count = entries.size();
			int groupStart = -1;
			int groupLength = 0; 
			for(int i=0;i<count+1;i++){
				// A group ends when either name or code changes, so values are ordered only among
				// entries sharing both.
				if(i != count && name.compareTo(entries.get(i).name) == 0 && code == entries.get(i).code){
					groupLength += 1;
				}else{
					if(groupLength > 0){
						sortEntriesByValue(groupStart, groupStart + groupLength - 1);
						if(i == count){
							break;
						}
					}
					groupStart = i;
					groupLength = 1;
					name = entries.get(i).name;
					code = entries.get(i).code;
				}
			}
		}
		//Summaries per name, then entries reordered by summary order
		buildSummaries();
		{
			ArrayList<Entry> newEntries = new ArrayList<Entry>();
			int nCount = summaries.size();
			// Each name appears in exactly one summary, so every entry is copied once, and the
			// name/code/value order found above is kept within each name. Example: summaries
			// [B(5), A(3)] put all B entries before all A entries.
			for(int i=0;i<nCount;i++){
				String name = summaries.get(i).name;
				int n = entries.size();
				for(int j=0;j<n;j++){
					if(entries.get(j).name.compareTo(name) != 0){
						continue;
					}
					newEntries.add(entries.get(j));
				}
			}
			newEntries.size();
			entries.size();
			entries = newEntries;
		}
		return true;
	}
	

	/**
	 * Exchange sort over the inclusive range index1..index2; bounds outside the list or reversed
	 * return false and leave the list untouched.
	 */
	public boolean sortEntriesByName(int index1, int index2)
	{
		int count = entries.size();
		if(index1 < 0 || index1 >= count || index2 >= count || 
			index1 > index2){
			return false;
		}
		
		if(index1 == index2){
			return true;
		}
		
		// Each pass swaps a later smaller name into position i, so position i ends holding the
		// minimum of the rest.
		for (int i = index1, nLen = index2 + 1; i < nLen-1; i++) {
			for (int j = i+1; j < nLen; j++) {
				if (entries.get(i).name.compareTo(entries.get(j).name) > 0) {
					Entry val = entries.get(i);
					entries.set(i, entries.get(j));
					entries.set(j, val);
				}
			}
		}
		return true;
	}


	public boolean sortEntriesByCode(int index1, int index2)
	{
		int count = entries.size();
		if(index1 < 0 || index1 >= count || index2 >= count || 
			index1 > index2){
			return false;
		}
		
		if(index1 == index2){
			return true;
		}
		
		for (int i = index1, nLen = index2 + 1; i < nLen-1; i++) {
			for (int j = i+1; j < nLen; j++) {
				if (entries.get(i).code > entries.get(j).code) {
					Entry val = entries.get(i);
					entries.set(i, entries.get(j));
					entries.set(j, val);
				}
			}
		}
		return true;
	}

	
	/**
	 * Appends to summaries, so it relies on aggregate having cleared them first.
	 */
	void buildSummaries()
	{
		int count = entries.size();
		for(int i = 0; i < count; i++){
			Summary summary = new Summary();
			summary.name   = entries.get(i).name;
			summary.count  = entries.get(i).count;
			addSummary(summary);
		}

		//Sort by count, descending; equal counts by name.
		for (int i = 0, nLen = summaries.size() ; i < nLen-1; i++) {
			for (int j = i+1; j < nLen; j++) {
				boolean reverse = false;
				// Example: totals A3, B5, C5 end as B, C, A, because equal totals fall back to
				// name order.
				if (summaries.get(i).count <  summaries.get(j).count) {				
					reverse = true;
				}
				if (summaries.get(i).count == summaries.get(j).count && summaries.get(i).name.compareTo(summaries.get(j).name) > 0) { 
					reverse = true;
				}
				if(reverse){
					Summary val = summaries.get(i);
					summaries.set(i, summaries.get(j));
					summaries.set(j, val);
				}
			}
		}
		
		return;
	}
	
	/**
	 * Compares doubles with >, so entries whose values compare equal keep no fixed relative order.
	 */
	public boolean sortEntriesByValue(int index1, int index2)
	{
		int count = entries.size();
		if(index1 < 0 || index1 >= count || index2 >= count || 
			index1 > index2){
			return false;
		}
		
		if(index1 == index2){
			return true;
		}
		
		for (int i = index1, nLen = index2 + 1; i < nLen-1; i++) {
			for (int j = i+1; j < nLen; j++) {
				if (entries.get(i).value > entries.get(j).value) {
					Entry val = entries.get(i);
					entries.set(i, entries.get(j));
					entries.set(j, val);
				}
			}
		}
		return true;
	}
	
}
