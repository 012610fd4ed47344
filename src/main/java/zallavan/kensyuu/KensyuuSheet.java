/*
 * Holds a sheet of PillarReport rows and converts data both ways. fromIntent builds new rows from
 * nested Bundles carried in an Intent; toExportRows flattens the held rows into one ExportRow per
 * PillarMeasurement. The other methods edit or query the single rows list, matching rows by short
 * title compared case-insensitively. getRows hands out that same list object, so changes made
 * through it are seen by every method here.
 */
package zallavan.kensyuu;

import android.content.Intent;
import android.os.Bundle;

import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;

/** 複数行のレポートデータ(<code>PillarReport</code>)の一覧を保持します。 */
public class KensyuuSheet implements Serializable {

	private static final long serialVersionUID = 1L;

	// 各行のデータ
	private ArrayList<PillarReport> rows = null;

	/** KensyuuSheet インスタンスの初期化。rows 要素を初期化します。*/
	public KensyuuSheet() {
		rows = new ArrayList<PillarReport>();
	}

	/** ExportRows 形式でダンプします。*/
	public ArrayList<ExportRow> toExportRows() {
		// 出力する列要素の作成
		ArrayList<ExportRow> rowX = new ArrayList<ExportRow>();
		// Rows contribute only through their pillars, so a row with an empty pillar list adds
		// nothing to the output.
		for (PillarReport row : rows) {
			String naka = row.getSiteName();
			String haba = String.valueOf(row.getWidth());
			String kobetsu1 = row.getRemarkFirst();
			String kobetsu2 = row.getRemarkSecond();
			for (PillarMeasurement pillar : row.getPillars()) {
				// Site name, width and remarks are repeated on every pillar's line; amount and
				// code both get the pillar number. For example, a row of width 3.5 with pillars
				// numbered 12 and 14 yields two ExportRows, both with value "3.5", and with amount
				// and code "12" and "14".
				ExportRow outData = new ExportRow();
				outData.name = naka;
				outData.value = haba;
				outData.amount = String.valueOf(pillar.getNumber());
				outData.count = pillar.getQuantity();
				outData.code = String.valueOf(pillar.getNumber());
				outData.sub1 = kobetsu1;
				outData.sub2 = kobetsu2;
				rowX.add(outData);
			}
		}
		return rowX;
	}

	/** Intent の内容から行データの一覧を作成します。MakeType が無い場合は null を返します。*/
	public ArrayList<PillarReport> fromIntent(Intent intent, boolean spaceRtnFlag) {
		// 戻り値の行データ(PillarReport)
		ArrayList<PillarReport> newRows = new ArrayList<PillarReport>();
		// MakeType
		String makeType;
		// 列数
		int retuSu;
		// 樹種数
		int kasaneSu;
		// 測定日用
		long today = CalendarDate.nowFileTime();
		
		//--------------------------------
		//  MakeType の取得
		//--------------------------------
		
		makeType = intent.getStringExtra("MakeType");
		
		// A missing, empty or literal "null" MakeType returns null rather than an empty list, so
		// callers can tell no data apart from no rows.
		if(makeType == null || makeType.compareTo("") == 0 
								 || makeType.compareTo("null") == 0){
			return null;
		}


		//--------------------------------
		//  メインデータの取得
		//--------------------------------
		
		// メインデータ処理---------------------------------------->
		// 列数をセット
		retuSu = Integer.parseInt(intent.getStringExtra("RetsuCnt"));
		// 樹種数をセット
		kasaneSu = Integer.parseInt(intent.getStringExtra("JushuCnt"));
		// 列単位
		for(int retuCnt = 0; retuCnt < retuSu; retuCnt++){
			// 列データ取り出し
			Bundle retuBun = intent.getBundleExtra("Retsu" + (retuCnt + 1));
			// 使用フラグ
			if(retuBun.getString("UseFlg").equals("false")){
				// Columns are read from bundles Retsu1 through RetsuN. The first column whose
				// UseFlg is "false" ends the whole scan, so later columns are never read.
				break;
			}
			// 写真名
			String RetuNameX = retuBun.getString("PictureName");
			// 列ごとの樹種単位
			for(int kasaneCnt = 0; kasaneCnt < kasaneSu; kasaneCnt++){
				// 行データ
				PillarReport pillarReport = new PillarReport();
				// 樹種データ取り出し
				Bundle juushuBun = retuBun.getBundle("Jushu" + (kasaneCnt + 1));
				// 樹種データ
				String jushu 	      = juushuBun.getString("Jushu");
				// Each species entry comes from the sub-bundle "Jushu1", "Jushu2" and so on inside
				// the column bundle.
				String zaichou        = juushuBun.getString("Zaichou");
				String kuugeki        = juushuBun.getString("Kuugeki");
				String kobetsu1       = juushuBun.getString("Kobetsu1");
				String kobetsu2       = juushuBun.getString("Kobetsu2");
				String menseki 	      = juushuBun.getString("Menseki");
				String zaiseki 	      = juushuBun.getString("Zaiseki");
                String manualGaishuu  = juushuBun.getString("ManualGaishuuData");
                String constCnt       = juushuBun.getString("AutoTanbokuCnt");
				// 樹種データ無なら、抜ける
				if(jushu.equals("")){
					// An empty species name ends this column's species. When spaceRtnFlag is set,
					// a placeholder row holding only the column's picture name as its title is
					// added first, so each column adds at most one placeholder.
					if(spaceRtnFlag){
						pillarReport.setTitle(RetuNameX);
						newRows.add(pillarReport);
					}
					break;
				}

				// データ判定
				if(zaiseki == null || 
												    zaiseki.compareTo("null") == 0||
				   									zaiseki.compareTo("0.000")== 0){
					// A missing, "null" or "0.000" volume ends the column exactly as an empty
					// species name does.
					if(spaceRtnFlag){
						pillarReport.setTitle(RetuNameX);
						newRows.add(pillarReport);
					}
					break;
				}

				// null または "null" の値は空白化
				if(constCnt  == null || constCnt.compareTo("null") == 0) {constCnt = "";}
				if(RetuNameX == null || RetuNameX.compareTo("null") == 0){RetuNameX = "";}
                if(jushu     == null || jushu.compareTo("null") 	== 0){jushu 	= "";}
                if(zaichou   == null || zaichou.compareTo("null") 	== 0){zaichou 	= "";}
                if(kuugeki   == null || kuugeki.compareTo("null") 	== 0){kuugeki 	= "";}
                if(zaiseki   == null || zaiseki.compareTo("null") 	== 0){zaiseki 	= "";}
                if(manualGaishuu == null ||  manualGaishuu.compareTo("null") 	== 0){manualGaishuu 	= "";}
                if(kobetsu1  == null || kobetsu1.compareTo("null") 	== 0){kobetsu1 	= "";}
                if(kobetsu2  == null || kobetsu2.compareTo("null") 	== 0){kobetsu2 	= "";}
				
                pillarReport.setTitle(RetuNameX);
                
                // "MakeType_Manual" and "MakeType_AutoTanboku" map to their own types; any other
                // non-empty MakeType gives AUTO_GAISHUU.
                if(makeType.compareTo("MakeType_Manual")==0){
                	pillarReport.setMakeType(PillarReport.MakeType.MAKETYPE_MANUAL);
                }else if(makeType.compareTo("MakeType_AutoTanboku")==0){
                	pillarReport.setMakeType(PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU);
                	// ArrayList<PillarMeasurement>単木リストのArrayListの取り出し
                	int KeikyuuCnt=Integer.parseInt(juushuBun.getString("KeikyuuZaisekiCnt"));
                	// KeikyuuZaisekiCnt gives the number of per-tree entries. Entry i is read from
                	// keys ending in i, starting at 0, such as Keikyuu0, KeikyuuHonsuu0,
                	// KeikyuuMenseki0 and KeikyuuZaiseki0, into number, quantity, diameter and
                	// length. A parse failure here is not caught and leaves the method.
                	ArrayList<PillarMeasurement> plurCons = new ArrayList<PillarMeasurement>();
                	for (int i = 0; i < KeikyuuCnt; i++) {
                		PillarMeasurement con = new PillarMeasurement();
                		con.setNumber(Integer.parseInt(juushuBun.getString(new StringBuilder("Keikyuu").append(i).toString())));
                		con.setQuantity(Integer.parseInt(juushuBun.getString(new StringBuilder("KeikyuuHonsuu").append(i).toString())));
							// 本数
                		con.setDiameter(Double.parseDouble(juushuBun.getString(new StringBuilder("KeikyuuMenseki").append(i).toString())));
							// 面積
                		con.setLength(Double.parseDouble(juushuBun.getString(new StringBuilder("KeikyuuZaiseki").append(i).toString())));
							// 材積
                		plurCons.add(con);
                	}
                	pillarReport.setPillars(plurCons);
                	
                }else{
                	pillarReport.setMakeType(PillarReport.MakeType.MAKETYPE_AUTO_GAISHUU); 	
                }

                pillarReport.setSiteName(jushu);    		
                
                // Each numeric field is set to zero before parsing, so an empty or unparsable
                // string leaves 0 instead of aborting the row; for example, Zaichou "" gives width
                // 0.0. Depth is always 0.
                pillarReport.setWidth(0.0);
                try{pillarReport.setWidth(Double.parseDouble(zaichou));}catch(Throwable tr){/*IGNORE*/}
                
                pillarReport.setDepth(0.0);
                pillarReport.setHeight(0.0);
                try{pillarReport.setHeight(Double.parseDouble(kuugeki));}catch(Throwable tr){/*IGNORE*/}
                
                pillarReport.setCount(0);
                try{pillarReport.setCount(Integer.parseInt(constCnt));}catch(Throwable tr){/*IGNORE*/}
                
                pillarReport.setVolume(0.0);
                try{pillarReport.setVolume(Double.parseDouble(zaiseki));}catch(Throwable tr){/*IGNORE*/}
                
                try{   
                	pillarReport.setRemarkFirst(kobetsu1);
                	pillarReport.setRemarkSecond(kobetsu2);
                }catch(Throwable tr){/*IGNORE*/
                }                
                
                // The timestamp is taken once per call, so every row built here shares it and
                // addOrReplace treats them all as the same date.
                pillarReport.setTimestamp(today);
                // The label gets the raw Menseki string; hasFlagged and removeBlank decide on
                // whether the label is empty.
                pillarReport.setLabel(menseki);
                pillarReport.setMemo(manualGaishuu);
                newRows.add(pillarReport);
                
			}
		}
		return newRows;
	}
	
    /** 文書の指定位置に挿入します。-1の場合は追加します。*/
    public void putAt(int index, PillarReport report){
    	// Any index other than -1 replaces an existing row, so it must lie in 0..size-1 or
    	// ArrayList.set throws IndexOutOfBoundsException.
    	if(index == -1){
            rows.add(report);
    	}
    	else {
            rows.set(index, report);
    	}	
    }
    
	public void addOrReplace(PillarReport inPillar){
        // 同じ名前で日付の異なるものを取り除いてから追加する
        String xTitle = inPillar.getShortTitle().toLowerCase();
		for(int ix=rows.size()-1; ix>=0; ix--){
            String oTitle = rows.get(ix).getShortTitle().toLowerCase();
            long timestamp = rows.get(ix).getTimestamp();
            if(oTitle.compareTo(xTitle) == 0 && inPillar.getTimestamp() != timestamp){
                // 同名、かつ異なる日付
	            rows.remove(ix);
            }
		}
        rows.add(inPillar);
	}

	
	/**
	 * The caller's removeItems list is modified: each entry with an empty label is dropped from
	 * it, after every sheet row with its short title is deleted. Entries with a non-empty label
	 * stay in both lists.
	 */
	public void removeBlank(ArrayList<PillarReport> removeItems){
        // ラベルが空のものを、同じ名前の行とともに取り除く
		for(int ix = removeItems.size()-1; ix >= 0; ix--){
            if("".equals(removeItems.get(ix).getLabel())){
                String xTitle = removeItems.get(ix).getShortTitle().toLowerCase();

                for(int rx = rows.size()-1; rx >= 0; rx--) {
                    if(rows.get(rx).getShortTitle().toLowerCase().compareTo(xTitle) == 0 ){
                        rows.remove(rx);                        
                    }
                }
                removeItems.remove(ix);
            }
        }
	}
	
	public final ArrayList<PillarReport> getRows() {
		return rows;
	}

	/**
	 * Returns true whether or not any row matched.
	 */
	public boolean removeByName(String title) {
        // 指定した名前のものを取り除く
        String srcTitle = title.toLowerCase();
		for(int ix=rows.size()-1; ix>=0; ix--){
            if(rows.get(ix).getShortTitle().toLowerCase().compareTo(srcTitle) == 0){
                rows.remove(ix);
            }
		}
		return true;
	}

	
	/**
	 * The parameter shadows the field, so the given list is checked, not the sheet. The result is
	 * true as soon as one label is not "", including a null label; an empty list gives false.
	 */
	public boolean hasFlagged(ArrayList<PillarReport> rows){

		int rowsSu = rows.size();
		
		boolean result = false;
		
		for(int i = 0; i < rowsSu; i++)
		{
			if("".equals(rows.get(i).getLabel()))
			{
				// ignore this row
			} 
			else 
			{
				result = true;	
				break;
			}
			
		}
		return result;		
	}
	
	
	/**
	 * AUTO_TANBOKU rows count their pillars and other rows count one each. For example, two manual
	 * rows plus one tanboku row with 3 pillars give 5.
	 */
	public int countCells(){
        int cnt = 0, rowsSu = rows.size();
        for(int ix = 0; ix < rowsSu; ix++)
        {
            if(rows.get(ix).getMakeType() == PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU)
            {
                // ArrayList<PillarMeasurement>データに格納されている単木の数を取得する
                cnt += rows.get(ix).getPillars().size();
            }
            else
            {
                cnt++;
            }
        }
		return cnt;
	}
	
	
	/**
	 * Each short title is compared, ignoring case, with CommonUtil.getPathPart(shortArg, 3), which
	 * is computed again on every pass of the loop.
	 */
	public int countNamed(String shortArg) {
		int cnt = 0, rowsSu = rows.size();
		for(int ix = 0; ix < rowsSu; ix++) {
			if( rows.get(ix).getShortTitle().toLowerCase().compareTo(
					CommonUtil.getPathPart(shortArg,3).toLowerCase())==0) {
				cnt++;
			}
		}
		return cnt;
	}
	
	
	
	
}
