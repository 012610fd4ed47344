/*
 * Holds the coordinate data for three modes and routes validation, calculation and bulk clearing
 * to them. The code picks a CCoordinateManage by index 0–2, then works on the two holders that
 * each one returns from GetCoordMakeManage (indexes 0 and 1), each with an auto and a manual
 * maker. makeType chooses which checks checkMakeResult runs, and calcSouseki uses that result to
 * pick one calculation. The bulk update, clear and reset methods touch both holders of all three
 * managers. Single-mode queries read only the holder at SousekiApplication.defaultIndex().
 */
package norririo.maruta.data;

import android.content.Context;

import java.io.Serializable;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.primitiv.JFPoint;

public class CoordSetManager implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Marked transient, so Java serialization skips it and it is null after deserialization;
	 * initKijunLine and makeAutoGaishuu dereference it.
	 */
	private transient SousekiApplication activity = null;
	
	/**
	 * The field initializer runs before the constructor body, so MAKETYPE_OTHER is replaced by
	 * MAKETYPE_AUTO_GAISHUU through initMakeType in every constructed instance.
	 */
	private MakeType makeType = MakeType.MAKETYPE_OTHER;        //作成種別
	
	/**
	 * Always three entries after construction, indexed by the same code that
	 * getConfigStore().getMode() and the nCode parameters supply.
	 */
	private CCoordinateManage [] coordManages = null;  //座標管理(最大3つ)
	
	public enum MakeType{
		MAKETYPE_MANUAL(1),       //手動作成
		MAKETYPE_AUTO_GAISHUU(2), //自動作成(外周)
		MAKETYPE_AUTO_TANBOKU(3), //自動作成(単木)
		MAKETYPE_OTHER(100);      //その他
        private final int code;
        MakeType(int i) {
            this.code = i;
        }
        public int getCode() { return code; }
	}
	
	public enum MakeResult{
		RESULT_ERR_KIJUN(1),
		RESULT_ERR_MANUAL_BASELINE_NOT(2),
		RESULT_ERR_MANUAL_PNT_NOT(3),
		RESULT_ERR_AUTO_CIRCLE_NOT(4),
		RESULT_SUC_MANUAL(5),
		RESULT_SUC_AUTO_CIRCLE(6),
		RESULT_SUC_AUTO_AREA(7),
		RESULT_OTHER(100);
        private final int code;
        MakeResult(int i) {
            this.code = i;
        }
        public int getCode() { return code; }
	}

	
	/**
	 * ctxt must be a SousekiApplication or the cast throws ClassCastException. All three managers
	 * are created here, so later index lookups never see a null slot.
	 */
	public CoordSetManager(Context ctxt){
		activity = (SousekiApplication)ctxt;
		initMakeType();
		coordManages = new CCoordinateManage[3];
		
		coordManages[0] = new CCoordinateManage(((SousekiApplication)activity));
		coordManages[1] = new CCoordinateManage(((SousekiApplication)activity));
		coordManages[2] = new CCoordinateManage(((SousekiApplication)activity));
		
		
	}
	

	
	
	private void initMakeType(){
		try{
			makeType = MakeType.MAKETYPE_AUTO_GAISHUU;
		} catch (Throwable e)
		{
			e.toString();
		}
	}
	
	/**
	 * No range check: any nCode outside 0–2 throws ArrayIndexOutOfBoundsException.
	 */
	public CCoordinateManage getCoordManage(int nCode){
		return coordManages[nCode];
	}
	
	
	
	public MakeType getMakeType(){
		return this.makeType;
	}
	
	
	/**
	 * midIndex selects the manager and is also passed through as the first argument, so both
	 * holders are updated for that one mode.
	 */
	public void updateCircleKeikyuuByIndex(int midIndex, int index, boolean isDragging){

		getCoordManage(midIndex).GetCoordMakeManage()[0].getCoordMakeAuto().UpdateCircleKeikyuuData(midIndex, index, isDragging);
		getCoordManage(midIndex).GetCoordMakeManage()[1].getCoordMakeAuto().UpdateCircleKeikyuuData(midIndex, index, isDragging);
		
	}
	
	/**
	 * Same update as updateCircleKeikyuuByIndex, run for modes 0, 1 and 2 in turn with a shared
	 * circle index.
	 */
	public void updateAllCircleKeikyuu(int index, boolean isDragging){

		getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto().UpdateCircleKeikyuuData(0, index, isDragging);
		getCoordManage(0).GetCoordMakeManage()[1].getCoordMakeAuto().UpdateCircleKeikyuuData(0, index, isDragging);
		getCoordManage(1).GetCoordMakeManage()[0].getCoordMakeAuto().UpdateCircleKeikyuuData(1, index, isDragging);
		getCoordManage(1).GetCoordMakeManage()[1].getCoordMakeAuto().UpdateCircleKeikyuuData(1, index, isDragging);
		getCoordManage(2).GetCoordMakeManage()[0].getCoordMakeAuto().UpdateCircleKeikyuuData(2, index, isDragging);
		getCoordManage(2).GetCoordMakeManage()[1].getCoordMakeAuto().UpdateCircleKeikyuuData(2, index, isDragging);
		
	}
	
	
	/**
	 * Runs only when CheckKijunLineData reports false, so existing points are kept. The two points
	 * are placed symmetrically at 30% of the width from each side and 30% of the height above the
	 * bottom. For a 1000×800 bitmap: circleX = 300, circleY = 800 − 240 = 560, circleX2 = 700,
	 * giving (300,560) and (700,560). The points come from the data store for the current mode,
	 * not directly from coordManages.
	 */
	public void initKijunLine(ActFreedPictActivity parent){
		if(activity.getDataStore().getCoordManage(activity.getConfigStore().getMode()).CheckKijunLineData() == false)
		{
			int nImgWidth = parent.getSetupCache().getCurrentBitmap().getWidth();
			int nImgHeight = parent.getSetupCache().getCurrentBitmap().getHeight();
			
			float circleX = (float)nImgWidth * 0.3F;
			
			JFPoint [] kijunPnts = activity.getDataStore().getCoordManage(activity.getConfigStore().getMode()).GetKijunPnt();
			
			float circleY = (float)nImgHeight - 0.3F * (float)nImgHeight;
			
			kijunPnts[0].SetPoint(circleX, circleY);
			
			float circleX2 = (float)nImgWidth - circleX;
			kijunPnts[1].SetPoint(circleX2, circleY);
			
		}
	}
	
	public void setMakeType(MakeType mk){
		this.makeType = mk;
	}
	
	//単木か外周か判定する
	public MakeType detectMakeType(int nCode){
		// A manual type is returned unchanged. Any other type, MAKETYPE_OTHER included, becomes
		// GAISHUU when the default holder has at least one GetPntGaishuu point, and TANBOKU
		// otherwise.
		if(makeType == MakeType.MAKETYPE_MANUAL){
			return makeType;
		} else
		{
			if(coordManages[nCode].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetPntGaishuu().size() > 0){
				return MakeType.MAKETYPE_AUTO_GAISHUU;
			} else
			{
				return MakeType.MAKETYPE_AUTO_TANBOKU;
			}
		}
	}
	
	//円のデータを持っているか
	public boolean hasCircleData(){
		//円の数でチェック
		int col1 = coordManages[0].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetCircleList().size();
		// Checks the default holder of each mode in order and returns at the first non-empty
		// circle list, so it is false only when all three are empty.
		if(col1 > 0) return true;
		
		int col2 = coordManages[1].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetCircleList().size();
		if(col2 > 0) return true;
		
		int col3 = coordManages[2].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetCircleList().size();
		if(col3 > 0) return true;
		
		return false;
	}
	
	/**
	 * Checks run in a fixed order and the first failure is returned. Manual: kijun data, then base
	 * line, then at least one polygon vertex. MAKETYPE_AUTO_TANBOKU and MAKETYPE_OTHER both give
	 * RESULT_OTHER.
	 */
	public MakeResult checkMakeResult(int nCode){
		if(makeType == MakeType.MAKETYPE_MANUAL){
			if(coordManages[nCode].CheckKijunDataByLineOrKeikyuu() == false) return MakeResult.RESULT_ERR_KIJUN;
			else{
				if(coordManages[nCode].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData() == false){
					return MakeResult.RESULT_ERR_MANUAL_BASELINE_NOT;
				} else
				{
					if(coordManages[nCode].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() == 0){
						return MakeResult.RESULT_ERR_MANUAL_PNT_NOT;
					} else{
						return MakeResult.RESULT_SUC_MANUAL;
					}
				}
			}
		} else
		if(makeType == MakeType.MAKETYPE_AUTO_GAISHUU){
			
			//円の存在チェック
			CCoordinateManage.CalcResult rs = coordManages[nCode].CheckAutoGaishuuZaiseki();
			// The circle check comes before the kijun check, so a mode with no circles reports
			// RESULT_ERR_AUTO_CIRCLE_NOT even when kijun data is also missing.
			switch(rs){
			case CALC_ERR_NOTCIRCLE:
				return MakeResult.RESULT_ERR_AUTO_CIRCLE_NOT;
			default:
				if(coordManages[nCode].CheckKijunDataByLineOrKeikyuu() == false) return MakeResult.RESULT_ERR_KIJUN;
				else{
					// CALC_ERR_NOTGAISHUU means circles exist but no GAISHUU outline does, which
					// selects the circle-only path. Every other result selects the area path.
					if(rs == CCoordinateManage.CalcResult.CALC_ERR_NOTGAISHUU){
						return MakeResult.RESULT_SUC_AUTO_CIRCLE; 
					}
					else{
						return MakeResult.RESULT_SUC_AUTO_AREA; 
					}
				}
			}
		} else{
			return MakeResult.RESULT_OTHER;
		}
	}
	
	/**
	 * An x of Float.MAX_VALUE on the first base point marks it unset. The method returns true as
	 * soon as any mode's default holder has a real x.
	 */
	public boolean hasBasePoints(){
		float nX1;
			nX1 = (float)coordManages[0].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x;
			if((nX1 != Float.MAX_VALUE)) return true;
			nX1 = (float)coordManages[1].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x;
			if((nX1 != Float.MAX_VALUE)) return true;
			nX1 = (float)coordManages[2].GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x;
			if((nX1 != Float.MAX_VALUE)) return true;
		return false;
	}
	
	//一発計算
	public CCoordinateManage.CalcResult calcSouseki(int nCode){
		
		// Validation decides the branch: manual success runs the manual calculation, and the two
		// auto successes choose TANBOKU or GAISHUU.
		MakeResult mResult = checkMakeResult(nCode);
		// This stays the return value for manual success and for every error or RESULT_OTHER case.
		// Only the two auto branches replace it with the calculation's result.
		CCoordinateManage.CalcResult rt = CCoordinateManage.CalcResult.CALC_ERR_SUCCESS;
		
		switch(mResult){
		case RESULT_SUC_MANUAL:
			
			coordManages[nCode].CalcManulSouseki(nCode);
			break;
		case RESULT_SUC_AUTO_CIRCLE:
		case RESULT_SUC_AUTO_AREA:
			
			if(mResult == MakeResult.RESULT_SUC_AUTO_CIRCLE){
				rt = coordManages[nCode].CalcAutoTanbokuZaiseki(nCode);
			} else{
				rt = coordManages[nCode].CalcAutoGaishuuZaiseki(nCode);
			}
			break;
		default:
			break;
		}
		return rt;
	}
	
	//外周データのクリア
	public void clearGaishuuDataAll(){
		
		// Clears GAISHUU data in both holders of all three modes. TANBOKU data is left untouched.
		getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto().ClearGaishuuData();
		getCoordManage(0).GetCoordMakeManage()[1].getCoordMakeAuto().ClearGaishuuData();
		
		getCoordManage(1).GetCoordMakeManage()[0].getCoordMakeAuto().ClearGaishuuData();
		getCoordManage(1).GetCoordMakeManage()[1].getCoordMakeAuto().ClearGaishuuData();
		
		getCoordManage(2).GetCoordMakeManage()[0].getCoordMakeAuto().ClearGaishuuData();
		getCoordManage(2).GetCoordMakeManage()[1].getCoordMakeAuto().ClearGaishuuData();
		
	}
	
	//単木データのクリア
	public void clearTanbokuDataAll(){
		getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto().ClearTanbokuData();
		getCoordManage(0).GetCoordMakeManage()[1].getCoordMakeAuto().ClearTanbokuData();
		
		getCoordManage(1).GetCoordMakeManage()[0].getCoordMakeAuto().ClearTanbokuData();
		getCoordManage(1).GetCoordMakeManage()[1].getCoordMakeAuto().ClearTanbokuData();
		
		getCoordManage(2).GetCoordMakeManage()[0].getCoordMakeAuto().ClearTanbokuData();
		getCoordManage(2).GetCoordMakeManage()[1].getCoordMakeAuto().ClearTanbokuData();
	}
	
	/**
	 * Clears one mode only. index must be 0–2.
	 */
	public void clearGaishuuData(int index){
		getCoordManage(index).GetCoordMakeManage()[0].getCoordMakeAuto().ClearGaishuuData();
		getCoordManage(index).GetCoordMakeManage()[1].getCoordMakeAuto().ClearGaishuuData();
	}
	
	/**
	 * Resets the manual search state in both holders of every mode.
	 */
	public void resetManualControl(){
		getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualContoroll().resetSearch();
		getCoordManage(0).GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualContoroll().resetSearch();
		
		getCoordManage(1).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualContoroll().resetSearch();
		getCoordManage(1).GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualContoroll().resetSearch();
		
		getCoordManage(2).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualContoroll().resetSearch();
		getCoordManage(2).GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualContoroll().resetSearch();
	}
	
	/**
	 * The TANBOKU counterpart of clearGaishuuData, for one mode in 0–2.
	 */
	public void clearTanbokuData(int index){
		getCoordManage(index).GetCoordMakeManage()[0].getCoordMakeAuto().ClearTanbokuData();
		getCoordManage(index).GetCoordMakeManage()[1].getCoordMakeAuto().ClearTanbokuData();
	}
	
	//自動外周
	public boolean makeAutoGaishuu(int nCode){
		
		
		// When split mode is on, circle data is moved before the outlines are built, so both
		// holders below work on the moved data.
		if(activity.getCalcConfig().GetRateSplitMode()){
			getCoordManage(nCode).MoveCircleRetsu2Data();
		}
		
		boolean onerror1 = false;
		boolean onerror2 = false;
		
		// Two separate ifs, so both holders always run MakeAutoGaishuu even when the first one
		// returns non-null.
		if((getCoordManage(nCode).GetCoordMakeManage()[0].getCoordMakeAuto().MakeAutoGaishuu()) != null) onerror1 = true;
		if((getCoordManage(nCode).GetCoordMakeManage()[1].getCoordMakeAuto().MakeAutoGaishuu()) != null) onerror2 = true;
		
		// True when either holder's MakeAutoGaishuu returned a non-null value.
		return onerror1 || onerror2;
		
	}
	
}
