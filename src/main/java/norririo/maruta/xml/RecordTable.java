/*
 * Filters comma-separated rows in place through normalize. Rows with no value after the first
 * field are dropped, as are rows whose second field reads ID in ASCII or full-width form. A row
 * whose second field is a marker string drops itself and every later row with the same first
 * field. After this pass, rows that hold only commas and whitespace are removed, and so are rows
 * whose first field is empty. splitOn keeps empty fields, which String.split would drop at the
 * end. Row, Cell and Sheet are plain holders.
 */
package norririo.maruta.xml;

import android.content.Context;

import java.util.ArrayList;

public class RecordTable {

   /**
    * Lines are separated by CRLF, with none after the last one; an empty list gives an empty
    * string.
    */
   protected String	joinLines(ArrayList<String> aLines) {
        //
        // join individual lines, separate with CRLF
        //
        StringBuilder	result = new StringBuilder();
        int				n = aLines.size();
        int				i;
        for ( i=0; i<n; i++ ) {
            String	oneLine = aLines.get(i);
            result.append(oneLine);
            if (i!=(n-1))	// not last one
            	result.append("\r\n");
        }
        return result.toString();
    }
	 
	public void normalize(Context ctx,ArrayList<String> aRows) {
			
			ArrayList<String> newRows = new ArrayList<String>();
		
			String			oneLine;
			int				i;
			int				n = aRows.size();
			int				j;
			String[]		fields;
			String[]		fields1;
			Cell			cc;
	
			// prerun, blank out unwanted rows
			for ( i=0; i<n; i++ ) {
				oneLine = aRows.get(i);
				fields = splitOn(oneLine,',');
				// A row with only a key, or with only blanks after it, is treated as empty.
				if ( fields.length<=1 || isEmptyTail(fields) ) {
					// skip empty lines
					aRows.set(i,"");
					continue;
				}
				String key = fields[0];
				String value = fields[1];
				
				if(value.compareTo("ここまで")==0) {
					// The scan starts at i, so the marker row itself is blanked. For example, with
					// the rows "A,x", "A,marker", "A,y" and "B,z", only "A,x" and "B,z" survive.
					for (j = i; j < n; j++) {
						String oneLine1 = aRows.get(j);
						fields1 = oneLine1.split("\\,");
						if (fields1.length == 0 || fields1[0].compareTo(key) == 0) {
							// skip
							aRows.set(j, "");
						}
					}
					if(value.compareTo("ID")==0||value.compareTo("ＩＤ")==0){
						aRows.set(i, "");
					}
				}else {
					if (value.compareTo("ID") == 0 || value.compareTo("ＩＤ") == 0) {
						aRows.set(i, "");
					}
				}
			}
			// remove emptied rows
			for( i=n-1; i!=-1; i-- ) {
				if	(aRows.get(i).replace(",", "").trim().length()==0){
					aRows.remove(i);
				}
			}
			n = aRows.size();
			for ( i=0; i<n; i++ ) {
				oneLine = aRows.get(i);
				fields = splitOn(oneLine,',');
			}
			oneLine = joinLines(aRows);
			n = aRows.size();
			for ( i=0; i<n; i++ ) {
				oneLine = aRows.get(i);
				fields = splitOn(oneLine,',');
				// splitOn always returns at least one element, so fields[0] can be read safely
				// even for a blank row.
				if 	(fields[0].compareTo("")==0||fields.length < 2) {
					continue;
				}
				cc = new Cell();
				cc.key = fields[1];
				cc.value = fields.length > 2 ? fields[2] : "";
				newRows.add(aRows.get(i));
			}
			// replace the rows with the kept ones
			aRows.clear();
			aRows.addAll(newRows);
		}
			
		static public class Row {
			public String label = "";
			public String text = "";
	        public ArrayList<Cell> cells = null;
	    }
	    
	    static public class Cell {
	        public String key = "";
	        public String value = "";
	    }
	    
	    static public class Sheet {
	        public String title = "";
	        public String summary = "";
	        public ArrayList<Row> rows = null;
	    }
		
	/**
	 * Index 0 is skipped, so a one-element array also counts as empty.
	 */
	boolean	isEmptyTail(String[] a) {
        //
        //	check whether all positions after the first are blank
        //
        int i;
        int n = a.length;
        for ( i=1; i<n; i++ ) {
            String	s = a[i];
            s = s.trim();
            if (s.length()>0)	return false;
        }
        return true;
    }
	/**
	 * Consecutive separators produce empty fields: "a,,b," splits into "a", "", "b", "", and an
	 * empty input yields one empty field.
	 */
	String[]	splitOn(String anInput,char aPatt) {
        //
        // spans given input string to columns, separated by aPatt
        //
        ArrayList<String>	result;
	    int i0 ;
	    int i1;
	
	    result = new ArrayList<String>();
	    i0 = 0;
	    for ( ; ; ) {
	        i1 = anInput.indexOf ( aPatt  , i0 );
	        if (i1==(-1)) {
	            result.add ( anInput.substring ( i0  ) );
	            break;
	        }
	        result.add ( anInput.substring ( i0 , i1 ) );
	        i0 = i1+1;
	    }

	    return result.toArray ( new String[] {});
	}

	/**
	 * Joins with commas and reverses splitOn for the comma separator.
	 */
	protected String	joinFields(String[] fields){
		StringBuilder	answer = new StringBuilder();
		int n = fields.length;
		for( int i = 0; i < n; ++i) {
			if( i>0 ) {
				answer.append( "," );
			}
			answer.append( fields[i] );
		}
		
		return answer.toString();
	}

}
