/*
 * Reads an XML file with a SAX parser and a SheetHandler, takes the rows that handler collected,
 * and filters them through RecordTable.normalize. On success, loadSheet returns those rows. On any
 * failure, it returns null and leaves the error text in the supplied StringBuilder. valuesFor then
 * looks up the filtered rows by their first comma-separated field.
 */
package norririo.maruta.xml;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import norririo.maruta.base.FileUtil;
import norririo.maruta.base.SimpleDateTime;

public class SheetLoader {

    
	public static ArrayList<String> loadSheet(Context ctx,String filePath,StringBuilder sb){
		// Cleared first, so that after the call it holds only this call's error.
		sb.setLength(0);
		String	error = "";
		RecordTable	recTable = new RecordTable();
		ArrayList<String> values1 = new ArrayList<String>();
		
		// single pass; break leaves the block, with error set on failure
		for ( ; ; ) {
			String fileTime = "";
			String messageSuffix = "";

			try {
				fileTime = String.valueOf(SimpleDateTime.currentFileTime());
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				try {
					File f = new File(filePath);
					f.exists();
					// to uristring
					Uri uri1 = Uri.fromFile(f);
					String uri3 = uri1.toString();
					SheetHandler sh = new SheetHandler();
					saxParser.parse(uri3, sh);
					values1 = sh.rows;
					recTable.normalize(ctx,values1);
					
					
					messageSuffix = String.valueOf(SimpleDateTime.currentFileTime());
					// 一時ファイル削除
					String temp = "";
					if(temp.compareTo("")!=0){
						File f1 = new File(temp);
						f1.delete();
					}
					

				} catch (IOException e) {
					
					error = e.toString();
					break;
				}
				catch (SAXException e) {
					error = e.toString();
					break;
				}
			}
			catch (SAXException e) {
				error = e.toString();
				break;
			} catch (ParserConfigurationException e) {
				
				error = e.toString();
				break;
			} catch (Throwable e){
				error = e.toString();
				break;
			}
			break;
		}
		if(!error.isEmpty()){
			sb.append(error);
			return null;
		}
		return values1;
	}
	static public ArrayList<String> valuesFor(ArrayList<String> aRows,String aKey) {
        //
        // fetch all rows whose first column = aKey
        // return the rest of each such row, trimmed
        //
        ArrayList<String> answer = new ArrayList<String>();
        int i = 0;
        int n = aRows.size();
        for ( ; i<n; i++ ) {
            String rowTxt = aRows.get(i);
            // Rows with a missing or empty first field are skipped. The key is compared after
            // trimming.
            String cell0 = FileUtil.splitField(rowTxt,',',0);
            if(cell0 ==null || cell0.compareTo("") == 0){
            	continue;
            }
            if (cell0.trim().compareTo(aKey)==0) {
            	try {
            		int idx = aRows.get(i).indexOf(',');
            		// Takes everything after the first comma, trimmed: the row "key, a,b " yields
            		// "a,b".
            		String cell1 = aRows.get(i).substring(idx + 1).trim();
            		answer.add(cell1);
				} catch(Throwable e){
				}
            }
        }
        return answer;
    }
	
}
