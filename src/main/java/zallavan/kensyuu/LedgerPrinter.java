/*
 * Draws one printed ledger page for a single species and diameter lot of an InspectionRecord.
 * drawPage chooses a spreadsheet layout asset by the static formType and rebuilds a ForestData
 * Ledger from the record's store. It then copies the matching tier's per-grade counts and volumes
 * into a GradeTable, whose fixed grade list also depends on formType. Layout cells are filled by
 * index: header text, one six-cell group per grade, a totals group after the last grade, and
 * shrink settings, before drawCells renders them. setTreeType and setLotKey decide what is looked
 * up, and report must be set, or the failure lands in the catch.
 */
package zallavan.kensyuu;

import android.graphics.Canvas;

import zallavan.kensyuu.form.FormView;
import zallavan.kensyuu.form.LabelItem;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;
import java.util.Locale;

public class LedgerPrinter extends FormView {
    /**
     * Messages for ledger grades that the fixed GradeTable has no row for; cleared at the start of
     * each drawPage.
     */
    ArrayList<String> entries = new ArrayList<String>();
    public InspectionRecord report = null;
    private String treeType = "";
    private String lotKey = "";
    /**
     * Static, so each constructor call replaces the value for every LedgerPrinter and for
     * GradeTable, which reads it when it is built.
     */
    private static int formType = 0;
    
	public LedgerPrinter(int formType){
    	LedgerPrinter.formType = formType;
	}
    
	@Override
    public void drawPage(Canvas canvas) {
		try{
	    	boolean loadedXml = false;
	    	String formRes = "";

	    	SpreadsheetXmlParser layoutLoader = new SpreadsheetXmlParser(); 	    	
	    	// Only form types 2, 3 and 4 have a layout; any other value leaves loadedXml false and
	    	// nothing is drawn.
	    	if(formType == 2){
	    		formRes = "chouhyou_ippan.xml";
	    		loadedXml = layoutLoader.loadFromAsset(formRes);
	    	}
	    	else if(formType == 3){
	    		formRes = "chouhyou_ippan70.xml";
	    		loadedXml = layoutLoader.loadFromAsset(formRes);
	    	}
	    	else if(formType == 4){
	    		formRes = "chouhyou_ippan22.xml";
	    		loadedXml = layoutLoader.loadFromAsset(formRes);
	    	}
	    	
	    	if(loadedXml == false)
	    		return;
	    	
			entries.clear();

			report.treeList.size();
			
			//リストを整理する
			ForestData d0 = new ForestData(report);
			d0.addRows(report.getStore().toExportRows());
			ForestData.Ledger ldtable  = d0.applyRowsOrdered(new ForestData.Ledger());
			
			int snum = ldtable.species.size();
			GradeTable tmpTable = null;
			// Takes the first species whose name equals treeType and, within it, the first tier
			// whose diameter as text equals lotKey exactly; if either is missing, tmpTable stays
			// null and the grade cells keep the layout's contents.
			for(int si = 0; si < snum; si++){
				if(ldtable.species.get(si).name.equals(treeType)){
					    	
					int ltnum = ldtable.species.get(si).tiers.size();
					for(int lti = 0; lti < ltnum; lti++){
						if(String.valueOf(ldtable.species.get(si).tiers.get(lti).diameter).equals(lotKey)){
							
							tmpTable = new GradeTable();
							tmpTable.totalVolume = ldtable.species.get(si).tiers.get(lti).diameter;
							//使用する径級番号だけ選択する。
							int gnum = ldtable.species.get(si).tiers.get(lti).grades.size();
							for(int gi = 0; gi < gnum; gi++){
								// Grades are matched by value against the fixed list, so a ledger
								// grade outside it, such as 13 on form type 2 whose list runs 14,
								// 16 … 60, is only reported in entries; repeated entries of a
								// listed grade add into one row.
								GradeEntry ts = tmpTable.findGrade(ldtable.species.get(si).tiers.get(lti).grades.get(gi).grade);
								if(ts == null){
									//投入されない径級の場合
									entries.add(String.format("[径級 %d]は帳票に印字されません", ldtable.species.get(si).tiers.get(lti).grades.get(gi).grade));
								}
								else{
									ts.count += ldtable.species.get(si).tiers.get(lti).grades.get(gi).count();
									ts.volume += ldtable.species.get(si).tiers.get(lti).grades.get(gi).volume;
								}
							}
							
							break;
						}
					}
					
					break;
				}
			}
			
			ArrayList<LabelItem> itemArray = new ArrayList<LabelItem>();
			layoutLoader.computeLayout(itemArray);
	    	
	    	// Header cells 1 to 10 are filled only when the layout has more than 11 cells; a blank
	    	// field prints as twelve spaces so the label keeps its width.
	    	if(itemArray.size() > 11){
	    		
                String meclodology = report.attr3;
                String districtName = (meclodology.equals("") ? "            " : meclodology);
                itemArray.get(1).text = "巻立箇所:" + districtName;

                //和暦・西暦選択
		    	CalendarDate cDate = CalendarDate.parse(CommonUtil.removeDateSeparators(report.examDate));
		    	String dateText = cDate.format(AppKensyuuApplication.configStore2.getSetting("和暦・西暦タイプ"));
        	   	
		    	itemArray.get(2).text = dateText;

				//生産　地
                String place = report.attr4;
				itemArray.get(3).text = "生産地:" + (place.equals("") ? "            " : place);
    	   	
				itemArray.get(5).text = lotKey;
    	   	
                String pileNo = report.lotNumber;
	    	itemArray.get(7).text = "巻立番号:第" + (pileNo.equals("") ? "            " : pileNo) + "号";
	    	itemArray.get(8).text = "樹種:" + treeType;
	    	itemArray.get(9).text = "記番:" + report.siteName;
    	   	
    	   	String accountant = AppKensyuuApplication.configStore2.getString("帳票事業者名");
	    	itemArray.get(10).text = "事業体:" + (accountant.equals("") ? "            " : accountant);
    	  }

		   	if(tmpTable != null){
		   		if(tmpTable.grades.size() > 0){
		   			
		   			int totalCount = 0;
			   		double totalValue = 0;
		   			
			   		for(int gi = 0; gi < tmpTable.grades.size(); gi++){
			   			GradeEntry ts = tmpTable.grades.get(gi);
			   			// Each grade owns six consecutive cells starting at 18, so grade index 2
			   			// writes cells 30 to 35; cell c+0 is shrunk even for an empty grade, but
			   			// its value cells stay untouched when the count is zero.
			   			int c = 18 + (gi * 6);
		   	    		itemArray.get(c+0).shrinkPercent = 30;
			   			
			   			// Skipping zero counts also keeps volume / count in cell c+4 from dividing
			   			// by zero.
			   			if(ts.count == 0)
			   				continue;
				   		itemArray.get(c+1).shrinkPercent = 30;
				   		itemArray.get(c+1).spaceAfter = true;
				   		itemArray.get(c+1).text = String.valueOf(ts.count);
			   			//材積
				   		itemArray.get(c+2).shrinkPercent = 30;
				   		itemArray.get(c+2).spaceAfter = true;
				   		itemArray.get(c+2).text = String.format("%.3f", ts.volume);

				   		itemArray.get(c+3).shrinkPercent = 30;
				   		itemArray.get(c+3).spaceAfter = true;
				   		itemArray.get(c+3).text = String.valueOf(ts.count);
				   		itemArray.get(c+4).shrinkPercent = 30;
				   		itemArray.get(c+4).spaceAfter = true;
				   		itemArray.get(c+4).text = String.format("%.3f", ts.volume / ts.count);
			   			
				   		itemArray.get(c+5).shrinkPercent = 30;
				   		itemArray.get(c+5).spaceAfter = true;
				   		itemArray.get(c+5).text = String.format("%.3f", ts.volume);
				   		
				   		totalCount += ts.count;
			   			// The total adds each volume after rounding it to three places, as
			   			// printed, so 0.1234 and 0.1234 give 0.246 rather than 0.247; Locale.US
			   			// keeps a decimal point that parseDouble can read.
			   			totalValue += Double.parseDouble(String.format(Locale.US, "%.3f", ts.volume));
			   		}
			   		
			   		//合計を反映して再計算する
			   		{
			   			// The totals group follows the last grade group: 24 grades on form type 2
			   			// put it at 162, 29 on type 3 at 192, and 17 on type 4 at 120.
			   			int c = 18 + (tmpTable.grades.size() * 6);
			   			//小計
			   			itemArray.get(c+1).spaceAfter = true;
				   		itemArray.get(c+1).text = String.valueOf(totalCount);
				   		//材積
			   			itemArray.get(c+2).spaceAfter = true;
				   		itemArray.get(c+2).text = String.format("%.3f", totalValue);
				   		//計。1行下
				   		
			   			itemArray.get(c+3).spaceAfter = true;
				   		itemArray.get(c+3).text = String.valueOf(totalCount);
				   		
				   		//材積
			   			itemArray.get(c+5).spaceAfter = true;
				   		itemArray.get(c+5).text = String.format("%.3f", totalValue);
				   		
			   		}
		   		}
			   	}

	    	// These shrink settings are applied on every drawn page, whatever the grade data.
	    	itemArray.get(11).shrinkPercent = 20;
	    	itemArray.get(12).shrinkPercent = 60;
	    	itemArray.get(13).shrinkPercent = 25;

	    	itemArray.get(14).shrinkPercent = 45;
	    	itemArray.get(15).shrinkPercent = 30;
	    	itemArray.get(16).shrinkPercent = 40;
	    	
			itemArray.get(17).shrinkPercent = 40;
			
			drawCells(canvas, itemArray);
		}catch(Throwable e){
            DebugLog.showAndLog(e.toString());
    	}
    }
    
	public void setTreeType(String treeType) {
		this.treeType = treeType;
	}

	public void setLotKey(String lotKey) {
		this.lotKey = lotKey;
	}

	/**
	 * Fixed list of grade rows in column order; the order must match the six-cell groups laid out
	 * from cell 18.
	 */
	public static class GradeTable
	{
	   	public ArrayList<GradeEntry> grades = new ArrayList<GradeEntry>();
	   	double totalVolume = 0;
	   	
		/**
		 * Type 4 gets grades 6 to 22 in steps of one; other types get 14 to 60 in steps of two,
		 * and type 3 adds 62 to 70.
		 */
		GradeTable(){
			if(formType == 4){
				grades.add(new GradeEntry(6));
			   	grades.add(new GradeEntry(7));
			   	grades.add(new GradeEntry(8));
			   	grades.add(new GradeEntry(9));
			   	grades.add(new GradeEntry(10));
			   	grades.add(new GradeEntry(11));
			   	grades.add(new GradeEntry(12));
			   	grades.add(new GradeEntry(13));
			   	grades.add(new GradeEntry(14));
			   	grades.add(new GradeEntry(15));
			   	grades.add(new GradeEntry(16));
			   	grades.add(new GradeEntry(17));
			   	grades.add(new GradeEntry(18));
			   	grades.add(new GradeEntry(19));
			   	grades.add(new GradeEntry(20));
			   	grades.add(new GradeEntry(21));
			   	grades.add(new GradeEntry(22));
			}
			else{
			   	grades.add(new GradeEntry(14));
			   	grades.add(new GradeEntry(16));
			   	grades.add(new GradeEntry(18));
			   	grades.add(new GradeEntry(20));
			   	grades.add(new GradeEntry(22));
			   	grades.add(new GradeEntry(24));
			   	grades.add(new GradeEntry(26));
			   	grades.add(new GradeEntry(28));
			   	grades.add(new GradeEntry(30));
			   	grades.add(new GradeEntry(32));
			   	grades.add(new GradeEntry(34));
			   	grades.add(new GradeEntry(36));
			   	grades.add(new GradeEntry(38));
			   	grades.add(new GradeEntry(40));
			   	grades.add(new GradeEntry(42));
			   	grades.add(new GradeEntry(44));
			   	grades.add(new GradeEntry(46));
			   	grades.add(new GradeEntry(48));
			   	grades.add(new GradeEntry(50));
			   	grades.add(new GradeEntry(52));
			   	grades.add(new GradeEntry(54));
			   	grades.add(new GradeEntry(56));
			   	grades.add(new GradeEntry(58));
			   	grades.add(new GradeEntry(60));
			   	if(formType == 3){
			   		grades.add(new GradeEntry(62));
				   	grades.add(new GradeEntry(64));
				   	grades.add(new GradeEntry(66));
				   	grades.add(new GradeEntry(68));
				   	grades.add(new GradeEntry(70));
			   	}
			}
		}		
		/**
		 * Linear search by grade value; returns null when the grade is not in the list.
		 */
		public GradeEntry findGrade(int gr){
			int len = grades.size();
			for(int i = 0; i < len; i++){
	   			if(grades.get(i).grade == gr)
	   				return grades.get(i);
			}
			
			return null;
		}
	}
	
	/**
	 * One grade row: its grade value plus the count and volume accumulated from the ledger.
	 */
	public static class GradeEntry
	{
	   	GradeEntry(int gr){
	   		grade = gr;
	   	}
	   	GradeEntry(int gr, double v){
	   		grade = gr;
	   		volume = v;
	   	}
		int grade = 0;
	   	int count = 0;		//本数
	   	double volume = 0;	//材積
	}
	
}
