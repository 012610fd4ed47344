/*
 * Builds a per-section volume table for one log pile outline and formats it as a quoted plain-text
 * report. calculate reads the polygon points from the data store, and the wood's length, void
 * ratio and optional reduction rate from the calc config. It then clears rows and refills them
 * with one CalcRow per reported section plus a final total row, and sets both totals.
 * buildReportText sizes its columns from those same rows, so it shows only the latest successful
 * calculate. Both totals hold Double.MAX_VALUE until a calculation succeeds, and again after
 * reset.
 */
package norririo.maruta.data;

import android.content.Context;

import java.util.ArrayList;

import norririo.maruta.SousekiApplication;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.base.primitiv.JFPoint2;

public class CalcTable {

	public static final String LABEL_FORMULA = "計算式";
	public static final String LABEL_AREA = "面積";
	public static final String LABEL_LAYER = "層積";
	public static final String LABEL_VOID = "空隙";
	public static final String LABEL_TIMBER = "材積";
	public static final String HEADER_NO = "No.";

	private SousekiApplication activity ;
	private ArrayList<CalcRow> rows ;
	private double totalArea = Double.MAX_VALUE ;
	private double totalVolume = Double.MAX_VALUE ;

	/**
	 * コンストラクタ
	 * 
	 * @param context  このクラスを使用するContext(Application)
	 */
	public CalcTable(Context context){
		this.activity = (SousekiApplication) context;
		initRows();
	}
	
	/**
	 * 列の最大幅を返します。
	 * 
	 * @param columnName　何列か？
	 * @return int 列の最大幅
	 */
	private int maxColumnWidth(String columnName) {
		String tmp = "" ;
		int len = rows.size();
		int max = 0 ;
		// Returns the length of the longest cell in the named column, formatted with the same %.3f
		// pattern the report prints. With no rows it returns 0, and an unknown column name leaves
		// tmp at the previous row's text.
		for (int i = 0; i < len; i++) {
			if( columnName.equals(LABEL_FORMULA)){
				tmp = rows.get(i).getFormula() ;
			}else if( columnName.equals(LABEL_AREA)){
				tmp = String.format( "%.3f", rows.get(i).getArea() ) ;
			}else if( columnName.equals(LABEL_LAYER)){
				tmp = String.format( "%.3f", rows.get(i).getLayer() ) ;
			}else if( columnName.equals(LABEL_VOID)){
				tmp = String.format( "%.3f", rows.get(i).getVoidRatio() ) ;
			}else if( columnName.equals(LABEL_TIMBER)){
				tmp = String.format( "%.3f", rows.get(i).getTimber() ) ;
			}
			int l = tmp.length();
			if(max < l) max = l ; 
		}
		return max;
	}
	/**
	 * 初期化（行データ）
	 * 
	 */
	private void initRows() {
		rows = new ArrayList<CalcRow>();
	}

	/**
	 * レポートテキストを作成します。
	 * 
	 * @param woodNum　木データの番号
	 * @return レポートテキスト
	 */
	public String buildReportText(int woodNum) {
		
		int maxLenFormula = maxColumnWidth(LABEL_FORMULA);
		int maxLenArea = maxColumnWidth(LABEL_AREA);
		int maxLenLayer = maxColumnWidth(LABEL_LAYER);
		int maxLenVoid = maxColumnWidth(LABEL_VOID);
		// Each padding cell right-aligns a single space to a width of 2 * maxLen minus the text
		// already printed, so the columns line up. For example, if the widest area value is 0.650
		// (5 chars), the 2-char area label is followed by 8 spaces. The timber column comes last
		// and is not padded. The header finds the wood through the config store's current mode,
		// not through a passed master number.
		String report = "\"車種 " + this.activity.getCalcConfig().GetVehicleData().GetVehicle() + "  積載高さ  " +
				this.activity.getCalcConfig().GetVehicleData().GetVehicleStantionHeight() + "m\n" +
				"積み方  " + activity.getCalcConfig().GetVehicleData().GetVehicleLoadTypeByStr() + "    樹種 " +
				((CWood) ((CWoodMaster) this.activity.getCalcConfig().GetWoodMaster().get(activity.getConfigStore().getMode())).GetWoodData().get(woodNum)).GetJushu() + "    材長 " +
				((CWood) ((CWoodMaster) this.activity.getCalcConfig().GetWoodMaster().get(activity.getConfigStore().getMode())).GetWoodData().get(woodNum)).GetZaichou() + "m\n" +
			"No.       "+LABEL_FORMULA+
			String.format("%" + (maxLenFormula - (HEADER_NO.length() + LABEL_FORMULA.length()) + maxLenFormula) + "s", " ") +
			LABEL_AREA+
			String.format("%" + (maxLenArea - LABEL_AREA.length() + maxLenArea) + "s", " ") +
			LABEL_LAYER+
			String.format("%" + (maxLenLayer - LABEL_LAYER.length() + maxLenLayer) + "s", " ") +
			LABEL_VOID+
			String.format("%" + (maxLenVoid - LABEL_VOID.length() + maxLenVoid) + "s", " ") +
			LABEL_TIMBER + "\n" ;
		int size = rows.size();
		for (int i = 0; i < size; i++) {
			CalcRow row = rows.get(i);
			report += (i + 1) + "         " +
				row.getFormula() +
				String.format("%" + (maxLenFormula - row.getFormula().length() + maxLenFormula) + "s", " ") +
				String.format("%.3f", row.getArea()) +
				String.format("%" + (maxLenArea - String.format("%.3f", row.getArea()).length() + maxLenArea) + "s", " ") +
				String.format("%.3f", row.getLayer()) +
				String.format("%" + (maxLenLayer - String.format("%.3f", row.getLayer()).length() + maxLenLayer) + "s", " ") +
				String.format("%.3f", row.getVoidRatio()) +
				String.format("%" + (maxLenVoid - String.format("%.3f", row.getVoidRatio()).length() + maxLenVoid) + "s", " ") +
				String.format("%.3f", row.getTimber() )
				 + "\n";
		}
		// The whole report, header included, is enclosed in double quotes.
		report += "\"" ;
		return report;
	}
	
	/**
	 * 行データを取得します。
	 * 
	 * @return ArrayList<CalcRow>
	 */
	public ArrayList<CalcRow> getRows(){
		return this.rows;
	}

	/**
	 * 計算表の行データを作成します。
	 * 
	 * @param woodMasterNum　樹種マスタの番号
	 * @param woodNum 樹種マスタ内の木データの番号
	 * @return 計算できたときtrue
	 */
	public boolean calculate( int woodMasterNum, int woodNum ){

		//---逃げ---
		if( ! this.activity.getDataStore().getCoordManage(woodMasterNum).CheckKijunDataByLineOrKeikyuu() ){
			// If CheckKijunDataByLineOrKeikyuu finds no reference data, the previous rows and
			// totals stay as they were and false is returned.
			return false;	//---簡易逃げ---
		}
		
		//---データクリア---
		rows.clear();
		totalArea = Double.MAX_VALUE;	//計算無効ということ
		totalVolume = Double.MAX_VALUE;	//計算無効ということ

		//---頂点---
		ArrayList<JFPoint2> points = this.activity.getDataStore().getCoordManage(woodMasterNum).GetCoordMakeManage()[woodNum].getCoordMakeManual().GetPolyPnt();

		//---材長,空隙---
		double fZail = Double.valueOf(((CWood) ((CWoodMaster) this.activity.getCalcConfig().GetWoodMaster().get(woodMasterNum)).GetWoodData().get(woodNum)).GetZaichou());
		double fLount = Double.valueOf(((CWood) ((CWoodMaster) this.activity.getCalcConfig().GetWoodMaster().get(woodMasterNum)).GetWoodData().get(woodNum)).GetKuugeki());
		
		//---歩引き設定---
		String strCheck = "";
		double dblCheck = 1.0;	//---歩引き率---
		// The reduction rate is applied only when the mode is on and the wood's rate lies strictly
		// between 0 and 1. Otherwise each area is multiplied by 1.0 and the formula gets no
		// suffix.
		if( ( this.activity.getCalcConfig().GetRateSplitMode() ) &&			//---歩引きモード確認---
			( ((CWood) ((CWoodMaster) this.activity.getCalcConfig().GetWoodMaster().get(woodMasterNum)).GetWoodData().get(woodNum)).GetRateSplit() > 0.0 ) &&		//---歩引きデータが正常レベルか確認---
			( ((CWood) ((CWoodMaster) this.activity.getCalcConfig().GetWoodMaster().get(woodMasterNum)).GetWoodData().get(woodNum)).GetRateSplit() < 1.0 ) ) {
			dblCheck = ((CWood) ((CWoodMaster) this.activity.getCalcConfig().GetWoodMaster().get(woodMasterNum)).GetWoodData().get(woodNum)).GetRateSplit();
			strCheck = String.format( " * %.2f", dblCheck );
		}

		//---変数---
		double beforDis = 0.0;
		double nextDis = 0.0;
		double dp = 0.0;	//---次線ｘ位置用---
		double dblH;		//---区間距離---
		double nMenseki;	//---面積---
		double souseki;		//---区間の層積---
		double mokuzai;		//---区間の材積---
		double kaiSouseki = 0.0;
		double dimSouseki = 0.0;
		double dimMokuzai = 0.0;
		String formula ;
		int nParts = points.size();

		//---丸太---
		ArrayList<Double> disHeight = new ArrayList<Double>();
		boolean rev;
		// The loop runs nParts + 1 times, one more than the number of points, so the shape gets a
		// triangle at each end with trapezoids between. dp carries the summed section distances
		// into CalcBaseDisHeight. That call fills disHeight with the cross-section size at index 0
		// and the section distance at index 1, and returns whether the section gets its own row.
		for (int i = 0; i <= nParts ; i++ ) { 		//---各区間について---
			disHeight.clear();
			rev = this.activity.getDataStore().getCoordManage(woodMasterNum).GetCoordMakeManage()[woodNum].getCoordMakeManual().CalcBaseDisHeight( i, nParts, dp, disHeight, woodMasterNum );	//---座標群より区間距離と高さ検索---
			beforDis = disHeight.get(0);
			dblH = disHeight.get(1);
			beforDis = GeometryUtil.roundDecimal(beforDis, 4, 1 );	//---断面径の丸め---
			dblH = GeometryUtil.roundDecimal(dblH, 4, 1);	//---区間距離の丸め---

			dp = dp + dblH;

			
			// End sections are triangles. At i == 0, nextDis is set to this section's size; at i
			// == nParts, it still holds the size from the previous section.
			if( i == 0 || i == nParts ) { //---端部の時---
				if( i == 0 ){
					nextDis = beforDis; //---一本目のとき、値を設定---
				}
				Object[] os = new Object[2];
				os[0] = dblH;
				os[1] = nextDis;
				formula = String.format("%.4f * %.4f / 2", os ) + strCheck ;
				nMenseki = dblH * nextDis / 2 * dblCheck;	//---区間の面積---

			}else{ //---中間の時---
				// Middle sections are trapezoids of the previous and current sizes. For example,
				// distance 0.5 with sizes 1.2 and 1.4 gives 0.5 * 2.6 / 2 = 0.65, or 0.585 with a
				// rate of 0.9.
				formula =  String.format("%.4f * (%.4f + %.4f) / 2", dblH, nextDis, beforDis ) + strCheck ;
				nMenseki = dblH * (nextDis + beforDis) / 2 * dblCheck;	//---区間の面積---
			}

			nMenseki = GeometryUtil.roundDecimal(nMenseki, 3, 1);		//---面積の丸め---

		    // Layer volume is the rounded area times the wood length, and timber volume is that
		    // times the void ratio. Each is rounded to three places before the next step; for
		    // example, area 0.65, length 4 and void 0.6 give 2.6 and then 1.56.
		    souseki = nMenseki * fZail;
			souseki = GeometryUtil.roundDecimal(souseki, 3, 1);	//---層積の丸め---
		    mokuzai = souseki * fLount;
			mokuzai = GeometryUtil.roundDecimal(mokuzai, 3, 1);	//---材積の丸め---
		    nextDis = beforDis;	//---断面径変数スライド---
		    
		    //---集計---
		    kaiSouseki += nMenseki;
		    // The sums use the rounded section values and include sections whose row was skipped
		    // because rev was false. So the total row can differ from the sum of the visible rows.
		    dimSouseki += souseki;
		    dimMokuzai += mokuzai;
			if( rev ){
				CalcRow row = new CalcRow(formula, nMenseki, souseki, fLount, mokuzai ) ;
				rows.add(row);
			}
		}
		//---合計行---
		CalcRow row = new CalcRow( "合計", kaiSouseki, dimSouseki, fLount, dimMokuzai ) ;
		// The total row repeats the wood's void ratio in its void column.
		rows.add(row);
		
		totalArea = kaiSouseki ;
		totalVolume = dimMokuzai ;
		return true;
	}


	/**
	 * メンバーの計算結果関連（面積・材積）をリセットします。
	 */
	public void reset(){
		totalArea = Double.MAX_VALUE ;
		totalVolume = Double.MAX_VALUE ;
	}

	/**
	 * 面積を取得します。
	 */
	public double getTotalArea() {
		return totalArea ;
	}

	/**
	 * 材積を取得します。
	 */
	public double getTotalVolume() {
		return totalVolume ;
	}
}
