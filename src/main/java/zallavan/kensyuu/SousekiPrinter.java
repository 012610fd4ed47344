/*
 * Renders a single summary sheet as a bitmap page. renderPages resets pages and messages and calls
 * drawSousekiPage, which creates a white 2071×2943 page and loads the souseki layout. It fills
 * header cells from the InspectionRecord and settings, then writes one eight-cell row per pending
 * item from the activity, together with two running totals, before drawKeys draws the cells.
 * report must be set and the activity must be an ActKensyuuSystemActivity; otherwise the failure
 * is caught by renderPages.
 */
package zallavan.kensyuu;

import android.graphics.Canvas;
import android.graphics.Color;

import zallavan.kensyuu.form.KeyLayoutDrawer;
import zallavan.kensyuu.form.LabelItem;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

public class SousekiPrinter extends KeyLayoutDrawer {
    ArrayList<String> messages = new ArrayList<String>();
    public InspectionRecord report = null;

	/**
	 * Multiplies three numeric strings; if any fails to parse the result is 0, so "2", "0.5", "3"
	 * gives 3.0 but "2", "", "3" gives 0.
	 */
	private double product(String str0, String str1, String str2){
		double ret = 0.0f;
		try{
			double a0 = Double.parseDouble(str0);
			double a1 = Double.parseDouble(str1);
			double a2 = Double.parseDouble(str2);
			ret = a0 * a1 * a2;
		}
		catch(Throwable ex){
			
		}
		
		return ret;
	}
	
	@Override
	public void renderPages() {
		pages.clear();
		messages.clear();

		// On an error no page is kept and the error text is kept in messages.
		try{
	   		
			drawSousekiPage();
	   		
	   	}
	   	catch(Throwable ex){
	   		pages.clear();
	   		messages.add(ex.toString());
	   	}
	}

	public void drawSousekiPage() {

    	int pageWidth = 2071;
    	int pageHeight = 2943;
		
		// The page is added before the layout loads, so a failed load returns with a blank white
		// page kept in pages.
		pages.add(createBitmap(pageWidth, pageHeight));
		int len = pages.size();
		
		Canvas canvas = new Canvas(pages.get(len - 1));
		canvas.drawColor(Color.WHITE);
		
		ArrayList<LabelItem> itemArray = new ArrayList<LabelItem>();
    	
		SpreadsheetXmlParser layoutLoader = new SpreadsheetXmlParser(); 
    	boolean loadedXml = layoutLoader.loadFromAsset("chouhyou_souseki.xml");
    	if(loadedXml == false)
    		return;

    	layoutLoader.computeLayout(itemArray);
    	
		// Header cells are filled only when the layout has more than 11 cells; blank fields print
		// as twelve spaces.
		if(itemArray.size() > 11){
            String district = report.attr3;
            String districtName = (district.equals("") ? "            " : district);
	    	itemArray.get(2).text = districtName;
	    	
    		//和暦・西暦選択
	    	CalendarDate cDate = CalendarDate.parse(CommonUtil.removeDateSeparators(report.examDate));
	    	String dateText = cDate.format(AppKensyuuApplication.configStore2.getSetting("和暦・西暦タイプ"));

	    	itemArray.get(3).text = dateText;
            String place = report.attr4;
			itemArray.get(16).text = (place.equals("") ? "            " : place);
	    	
            String lot = report.lotNumber;
            String lotN = (lot.equals("") ? "            " : lot);
	    	itemArray.get(26).text = "第" + lotN + "号";
	    	
            String accountant = AppKensyuuApplication.configStore2.getString("帳票事業者名");
	    	itemArray.get(29).text = (accountant.equals("") ? "            " : accountant);
    	}
		
		// The cast requires the hosting activity to be ActKensyuuSystemActivity; any other type
		// throws and renderPages drops the page.
		ArrayList<ValueSet2> itemList = ((ActKensyuuSystemActivity)activity).getPendingItems();

		int ri = 0;
		int rcount = itemList.size();
		
		double totalUnitTotal = 0;
		double totalGokei = 0;
		
		for(ri = 0; ri < rcount; ri++){
			ValueSet2 record = itemList.get(ri);
			
			// Each item owns eight consecutive cells from 50, so item 1 writes cells 58 to 65.
			int startIndex = 50 + (ri * 8);
	    	
			itemArray.get(startIndex+0).shrinkPercent = 60;
			itemArray.get(startIndex+0).text = record.getLabel();
			itemArray.get(startIndex+1).text = record.getValue();
			itemArray.get(startIndex+2).text = record.getUnit();
			itemArray.get(startIndex+2).shrinkPercent = 40;
			itemArray.get(startIndex+3).text = record.getNote();
			itemArray.get(startIndex+3).shrinkPercent = 40;
			itemArray.get(startIndex+4).text = record.getExtra();
			itemArray.get(startIndex+4).shrinkPercent = 40;
			
			// The first total sums the three-way product per item; an item with an unparsable
			// factor adds 0.
			double t = product(record.getUnit(), record.getNote(), record.getExtra());
			totalUnitTotal += t;
			itemArray.get(startIndex+5).text = String.format("%.3f", product(record.getUnit(), record.getNote(), record.getExtra()));
			itemArray.get(startIndex+6).text = record.getMemo();
			
			double t2 = product(record.getUnit(), record.getNote(), record.getExtra());
			// Memo is parsed without product's fallback, so a non-numeric memo throws, and
			// renderPages discards the whole page and records the error.
			t2 = t2 * Double.parseDouble(record.getMemo());
			totalGokei += t2;
			itemArray.get(startIndex+7).text = String.format("%.3f", t2);
			itemArray.get(startIndex+7).shrinkPercent = 40;
		}
		// Totals are written after the loop so they cover every pending item, and read 0.000 when
		// there are none.
		itemArray.get(111).text = String.format("%.3f", totalUnitTotal);
		itemArray.get(113).shrinkPercent = 40;
		itemArray.get(113).text = String.format("%.3f", totalGokei);
		
		itemArray.get(41).shrinkPercent = 40;
		itemArray.get(44).shrinkPercent = 40;
		
		itemArray.get(106).shrinkPercent = 40;
		
		drawKeys(canvas, itemArray);
	}

	
}
