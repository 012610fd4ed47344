/*
 * Sorts comma-separated text rows in place by several column indexes, in key order. setSortKeys
 * scans every row for each key column and marks the column numeric only if all of its fields parse
 * as doubles, then sorts. The comparator reads sortColumns and numericFlags, so sort depends on
 * setSortKeys having filled them first. Example: a column with values "10" and "9" sorts 9 before
 * 10 when numeric, but "10" before "9" as text.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.CopyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CsvRowSorter {
	/**
	 * Column indexes in priority order; numericFlags holds one 0/1 entry at the same position for
	 * each.
	 */
	private ArrayList<Integer>
        sortColumns = null;
    private ArrayList<Integer>
        numericFlags = new ArrayList<Integer>();

    Comparator<String>
            comparator = new Comparator()
    {
        // The first key column that differs decides the result, and later keys only break ties.
        // Text columns compare case-sensitively with compareTo; numeric columns compare parsed
        // doubles and return only -1, 0 or 1.
        public int compareRows(String lhs,String rhs)
       {
           int columnCount = sortColumns.size();
           for ( int i = 0; i < columnCount; ++i ){
               String left   = CommonUtil.getField(lhs, ',', sortColumns.get(i));
               String right  = CommonUtil.getField(rhs, ',', sortColumns.get(i));

               if ( numericFlags.get(i) == 0 ){
                   if    ( left.compareTo(right) != 0 ){
                       return  left.compareTo(right);
                   }
               }
               else{
                   double valLeft  = Double.parseDouble(left);
                   double valRight = Double.parseDouble(right);

                   if ( valLeft == valRight ){
                       continue;
                   }

                   if (valLeft > valRight) {
                       return 1;
                   }else{
                       return -1;
                   }
               }
           }

            return 0;
        }
        @Override
        public int compare(Object lhs, Object rhs) {
            String left   = (String)lhs;
            String right  = (String)rhs;
            return compareRows( left,  right);
        }
    };

    /**
     * Arrays.sort on objects is stable, so rows that tie on every key keep their input order.
     */
    public void sort (ArrayList<String> rows){
        String[] temp 		    = rows.toArray(new String[0]);
        Arrays.sort(temp, comparator );
        List list 			    = Arrays.asList(temp);
        rows.clear();
        rows.addAll(list);
    }

    public void setSortKeys(ArrayList<String> rows, ArrayList<Integer> sortCols){
        int columnCount;

        numericFlags.clear();

        // A copy is kept, so later changes to the caller's list do not change the sort keys.
        sortColumns = (ArrayList<Integer>) CopyUtil.copyList( sortCols);
        columnCount = sortColumns.size() ;

        for ( int col=0; col < columnCount; col ++)
        {
            // Starts as numeric and is cleared on the first field that fails isDouble; with no
            // rows every column stays numeric.
            int  isDecimal = 1;
            for( int i=0; i < rows.size(); ++i )
            {
                String line0 = rows.get(i);
                String  rawData = CommonUtil.getField( line0,',', sortColumns.get(col));

                if ( ! CommonUtil.isDouble(rawData)){
                    isDecimal = 0;
                    break;
                }
            }

            numericFlags.add( isDecimal );
        }
        sort(rows);
    }
}
