/*
 * Turns a column layout read from a Shift-JIS text file into reordered CSV rows, which may also be
 * sorted and given a title row. Calls go in this order: loadFile (or resetHeader /
 * loadDefaultHeader to build the layout in code), then mapColumns, then convertRows. The fields
 * lines, columnIndexes and sortIndexes carry state from one step to the next. Each layout line
 * names one standard column and may give a one-based sort number, and the line's position becomes
 * that column's output position. Source rows are read in the fixed order of columnNames, so field
 * k of a source row belongs to columnNames[k].
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CommonUtil;
import java.io.File;
import java.util.ArrayList;

/**
 * 一覧データCSV用フォーム
 */
public class KensyuuCsvForm {
	/**
	 * loadFile looks this name up under the storage documents directory, and the error messages
	 * quote it.
	 */
	static String csvFileName = "csvform1.txt";

	/**
	 * Layout lines after filtering: each holds a column name, optionally followed by a comma and a
	 * sort number.
	 */
	protected ArrayList<String> lines = new ArrayList<String>();
	/**
	 * Set by loadFile or by the caller; when true, convertRows puts a title row above the data.
	 */
	protected boolean hasAttrTitle = false;
	/**
	 * Field order of the source rows: convertRows reads field si of a row as columnNames[si].
	 * convertRows with getIndexes replaces this array with a copy that has 層積計算式 appended.
	 */
	protected String[] columnNames = new String[] {
			"検収日",//			0
			"検収実施者",//		1
			"ロット番号",//		2
			"出材者",//			3
			"個別属性1",//		4
			"個別属性2",//		5
			"樹種",//			6
			"材長",//			7
			"径級",//			8
			"本数",//			9
			"材積",//			10
			"写真",//			11
			"緯度",//			12
			"経度",//			13
			"高度",//			14
			"属性1",//			15
			"属性2",//			16
			"属性3",//			17
			"属性4",//			18
			"個別属性3",//		19
			"現場名",			//20
			"トラック区分",		//21
			"層積備考",			//22
			"層積面積",			//23
			"層積空隙率"		//24
	};
	/**
	 * Runs parallel to columnNames and holds each column's output position (its layout line
	 * index), or -1 when the layout leaves the column out; null until mapColumns runs.
	 */
	protected int[] columnIndexes = null;
	//sort順
	protected ArrayList<Integer> sortIndexes = new ArrayList<Integer>();


	public void setHasAttrTitle(boolean hasAttrTitle){
		this.hasAttrTitle = hasAttrTitle;
	}
	public boolean hasLines(){
		return (lines.size()!=0);
	}

	/**
	 * csvファイルをロード
	 */
	public boolean loadFile(StringBuilder err){
		err.setLength(0);
		lines.clear();
		boolean ret = true;
		try{
			File csvFile = null;
			csvFile = new File(FilePaths.getStorageDocsDir() + csvFileName);
			// A missing file is not an error: lines stays empty and hasLines() reports false.
			if(csvFile.exists() == false)
				return true;
			CommonUtil.readLinesSjis(csvFile.toString(), lines);
			// Walks backwards so that removing line i does not shift lines still waiting to be
			// visited.
			for(int i=lines.size()-1;i!=-1;i--){
				//[属性タイトル]である
				if(lines.get(i).indexOf("[属性タイトル]") == 0){
					//[属性タイトル]のみ＝タイトル行削除のみ＝提出ファイルに含めず
					if(lines.get(i).trim().compareTo("[属性タイトル]") != 0){
						// A tag followed by more text, e.g. "[属性タイトル],x", turns the title row on;
						// the bare tag only removes itself and leaves hasAttrTitle unchanged.
						hasAttrTitle = true;
					}
					lines.remove(i);
					continue;
				}
				//コメント行または空行である
				if(lines.get(i).indexOf("//") == 0||lines.get(i).compareTo("") == 0){
					lines.remove(i);
				}
			}
		}catch(Throwable t){
			// Any exception returns false with its text in err, and lines may be left partly
			// filled.
			ret = false;
			err.append(t.toString());
		}
		return ret;
	}
	/**
	 * 各行を設定された列・並び順に組み替えます
	 */
	public boolean convertRows(ArrayList<String> rows,StringBuilder err,boolean getIndexes){

		err.setLength(0);

		try{

			// Appends 層積計算式 at the output position just after the highest one mapped, so
			// columnIndexes must already be set. Example: layout lines 材長, 樹種 give
			// columnIndexes[7]=0 and [6]=1, so 層積計算式 gets position 2 and is read from source field
			// 25.
			if(getIndexes){
				String[] newColumnNames = new String[columnNames.length + 1];
				int[] newColumnIndexes = new int[columnNames.length + 1];
				int dstIndex = 0;
				int maxIndex = -1;//0,1,2の場合2

				for(int i = 0; i < columnNames.length; i++){
					newColumnNames[dstIndex] = columnNames[i];
					newColumnIndexes[dstIndex] = columnIndexes[i];
					if(newColumnIndexes[dstIndex] > maxIndex){
						maxIndex = newColumnIndexes[dstIndex];
					}
					dstIndex++;
				}
				//層積計算式
				newColumnNames[dstIndex] = "層積計算式";
				// If no column is mapped, maxIndex stays -1 and the new column takes position 0.
				newColumnIndexes[dstIndex] = maxIndex + 1;
				{
					columnNames = newColumnNames;
					columnIndexes = newColumnIndexes;
				}
			}


			//終端index抽出
			ArrayList<String> newOutTempData = new ArrayList<String>();
			int maxIndex = columnIndexes.length;
			// maxSort counts the mapped columns; output position j then runs from 0 to maxSort-1,
			// and each pass picks the column whose columnIndexes equals j.
			int maxSort = 0;
			for(int i=0;i != maxIndex;i++){
				if(columnIndexes[i] != -1){
					maxSort++;
				}
			}
			// With nothing mapped, rows come back unchanged.
			if(maxSort == 0){
				return true;
			}
			String pt1A = AppKensyuuApplication.configStore2.getString("個別属性１ＴＬ");
			String pt2A = AppKensyuuApplication.configStore2.getString("個別属性２ＴＬ");
			String pt3A = AppKensyuuApplication.configStore2.getString("個別属性３ＴＬ");
			String s1A = AppKensyuuApplication.configStore2.getString("属性１ＴＬ");
			String s2A = AppKensyuuApplication.configStore2.getString("属性２ＴＬ");
			String s3A = AppKensyuuApplication.configStore2.getString("属性３ＴＬ");
			String s4A = AppKensyuuApplication.configStore2.getString("属性４ＴＬ");
			StringBuilder line = new StringBuilder();
			int len2 = rows.size();
			StringBuilder line0 = new StringBuilder();
			for(int i = 0;i<Math.max(len2, 1);i++){
				line0.setLength(0);
				// When rows is empty, one pass runs over an empty line only to build the title
				// row, and nothing is added to the output.
				String sourceLine = i < len2 ? rows.get(i) : "";

				//CSVを加工
				for(int j = 0;j<maxSort;j++){

					// In the example above, each output row holds source fields 7, 6 and 25, in
					// that order.
					for(int si = 0;si < maxIndex;si++){

						//収集対象外
						if(columnIndexes[si] == -1)
							continue;
						//該当順
						if(columnIndexes[si] != j)
							continue;

						//読み取ります
						line0.append(CommonUtil.getField(sourceLine,',',si) + ",");
						// The title row is built only on the first pass, even with no rows. Configured
						// titles replace the generic attribute names only when they are non-empty.
						if(i == 0){
							String d0 = columnNames[si];
							if(columnNames[si].compareTo("個別属性1") ==0 && pt1A.compareTo("") != 0){
								d0 = pt1A;
							}
							if(columnNames[si].compareTo("個別属性2") == 0 && pt2A.compareTo("") != 0){
								d0 = pt2A;
							}
							if(columnNames[si].compareTo("個別属性3") == 0 && pt3A.compareTo("") != 0){
								d0 = pt3A;
						}
							if(columnNames[si].compareTo("属性1") == 0 && s1A.compareTo("") != 0){
								d0 = s1A;
							}
							if(columnNames[si].compareTo("属性2") == 0 && s2A.compareTo("") != 0){
								d0 = s2A;
							}
							if(columnNames[si].compareTo("属性3") == 0 && s3A.compareTo("") != 0){
								d0 = s3A;
						}
							if(columnNames[si].compareTo("属性4") == 0 && s4A.compareTo("") != 0){
								d0 = s4A;
							}
							line.append(d0 + ",");
						}
						break;
					}
				}
				// The trailing comma is cut off before the row is stored.
				if(i < len2)
					newOutTempData.add(line0.toString().substring(0, line0.length() -1));
			}
			rows.clear();
			for(int i=0;i<newOutTempData.size();i++){
				rows.add(newOutTempData.get(i));
			}
			// The rebuilt rows are already in output order, so sortIndexes refers to output
			// positions.
			CsvRowSorter sort1 = new CsvRowSorter();
			sort1.setSortKeys(rows, sortIndexes);

			// The title is inserted after sorting so it stays first.
			if(hasAttrTitle){
				rows.add(0,line.toString().substring(0, line.length() - 1));
			}
		}catch(Throwable t){
			// err gets the exception text, and rows may already have been replaced.
			err.append(t.toString());
			return false;
		}
		return true;
	}

	/**
	 * csvファイルの標準ヘッダを再現します
	 */
	public void resetHeader(){
		// Lists every standard column in standard order with no sort numbers, so after mapColumns
		// each column maps to its own position and no sort keys are set.
		lines.clear();
		lines.add("検収日");
		lines.add("検収実施者");
		lines.add("ロット番号");
		lines.add("出材者");
		lines.add("個別属性1");
		lines.add("個別属性2");
		lines.add("樹種");
		lines.add("材長");
		lines.add("径級");
		lines.add("本数");
		lines.add("材積");
		lines.add("写真");
		lines.add("緯度");
		lines.add("経度");
		lines.add("高度");
		lines.add("属性1");
		lines.add("属性2");
		lines.add("属性3");
		lines.add("属性4");
		lines.add("個別属性3");
		lines.add("現場名");
		lines.add("トラック区分");
		lines.add("層積備考");
		lines.add("層積面積");
		lines.add("層積空隙率");
	}

	/**
	 * 読み込んだ行を列・ソート順に対応付けます
	 */
	public boolean mapColumns(StringBuilder err){
		err.setLength(0);
		boolean ret = true;
		try{
			// Every column and every sort slot starts at -1, meaning unmapped.
			columnIndexes = new int[columnNames.length];
			int[] sortIndexTemp = new int[columnNames.length];
			int maxIndex = columnNames.length;
			for(int i=0;i<maxIndex;i++){
				columnIndexes[i] = -1;
				sortIndexTemp[i] = -1;
			}

			int len = lines.size();
			for(int i = 0;i<len;i++){
				int maxIndex2 = columnNames.length;
				// Field 0 is the column name and field 1 the optional one-based sort number.
				String columnStr = CommonUtil.getField(lines.get(i), ',', 0);
				String sortNoStr = CommonUtil.getField(lines.get(i),',',1);
				//並び順Indexを求めます
				if(sortNoStr.compareTo("") != 0){
					if( CommonUtil.isInt(sortNoStr) == false){
						err.append(String.format( "%sファイルエラー\r\n[%s]のソート順が不正です", csvFileName,lines.get(i)));
						return false;
					}else{
						// Sort number n records this line as the nth key. A number below 1 or
						// above the column count throws and is reported through the catch, and a
						// repeated number keeps the later line.
						sortIndexTemp[Integer.parseInt(sortNoStr) - 1] = i;
					}
				}
				int si = 0;
				while(si != maxIndex2){
					if(columnStr.compareTo(columnNames[si]) == 0){
						// If a name appears twice, the later line's position wins.
						columnIndexes[si] = i;
						break;
					}
					si++;
				}
				// si reaching the end means the name matched no standard column.
				if(si >= maxIndex2){
					err.append(String.format( "%sファイルエラー\r\n[%s]は規定項目にありません", csvFileName,lines.get(i)));
					return false;
				}
			}
			sortIndexes.clear();
			// Only the run of keys from number 1 up to the first gap is kept: numbers 1, 2, 4
			// yield two keys.
			for(int i = 0;i<sortIndexTemp.length;i++){
				if(sortIndexTemp[i] == -1){
					break;
				}
				sortIndexes.add(sortIndexTemp[i]);
			}
		}catch(Throwable t){
			ret = false;
			err.append(t.toString());
		}
		return ret;
	}

	public void loadDefaultHeader(){
		this.lines.clear();
		// The optional attribute columns are listed only when their display flag equals 1. A
		// column left out stays at -1 after mapColumns and is dropped from converted rows.
		int iid1 =AppKensyuuApplication.configStore2.getInt("検収開始前属性１表示");
		int iid2 =AppKensyuuApplication.configStore2.getInt("検収開始前属性２表示");
		int iid3 =AppKensyuuApplication.configStore2.getInt("検収開始前属性３表示");
		int iid4 =AppKensyuuApplication.configStore2.getInt("検収開始前属性４表示");
		int asigid3 =AppKensyuuApplication.configStore2.getInt("個別属３表示");

		this.lines.clear();
		this.lines.add("検収日");
		this.lines.add("検収実施者");
		this.lines.add("ロット番号");
		this.lines.add("出材者");
		this.lines.add("個別属性1");
		this.lines.add("個別属性2");
		this.lines.add("樹種");
		this.lines.add("材長");
		this.lines.add("径級");
		this.lines.add("本数");
		this.lines.add("材積");
		this.lines.add("写真");
		this.lines.add("緯度");
		this.lines.add("経度");
		this.lines.add("高度");
		if(iid1 == 1)
			this.lines.add("属性1");
		if(iid2 == 1)
			this.lines.add("属性2");
		if(iid3 == 1)
			this.lines.add("属性3");
		if(iid4 == 1)
			this.lines.add("属性4");
		if(asigid3 == 1)
			this.lines.add("個別属性3");
		this.lines.add("現場名");
		this.lines.add("トラック区分");
		this.lines.add("層積備考");
		this.lines.add("層積面積");
		this.lines.add("層積空隙率");
		}
}
