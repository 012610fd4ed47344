/*
 * Keeps the measurement state of one photographed log pile for two sides, index 0 and index 1,
 * each a CoordMakerHolder, plus a two-point reference line, a reference circle, a two-point split
 * line and a transient buffer circle. Pixel values become real values through
 * CalcKijunDistansRateByStantionHeight, which divides the reference's pixel size by its stated
 * real size; the outline, per-circle volume and diameter methods all go through it. Points holding
 * Float.MAX_VALUE mark a value as unset. The constructor must receive the SousekiApplication
 * context and builds both holders. Transient fields, the holders among them, are not serialized,
 * and SerializableCopy moves the serialized points and circle into a built instance.
 */
package norririo.maruta.data;

import norririo.maruta.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.base.primitiv.Candidate;
import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.arcpath.Geom;
import norririo.maruta.arcpath.GeometryMath;
import norririo.maruta.arcpath.TangentSolver;
import norririo.maruta.camera.model.IndexedDouble;
import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;

/**
 * 座標管理クラス
 */
public class CCoordinateManage implements Serializable {

	/**
	 * Result of the automatic calculations: the three negative codes each name the first missing
	 * input found by CheckAutoGaishuuZaiseki, and 1 means all inputs are present.
	 */
	public enum CalcResult{
		CALC_ERR_NOTCIRCLE(-1)
		,CALC_ERR_NOTGAISHUU(-2)
		,CALC_ERR_NOTKIJUNLINE(-3)
		,CALC_ERR_SUCCESS(1)
		;

		/**
		 * Numeric code given at construction: -1, -2 or -3 for the errors and 1 for success.
		 */
		private final int err;
		CalcResult(int value){
			this.err = value;
		}
		public int getCode(){
			return err;
		}
		/**
		 * Same code widened to double, for callers that store results as doubles.
		 */
		public double getCodeAsDouble(){
			return (double)err;
		}
	}

	/**座標作成*/
	private transient CoordMakerHolder[] m_paCoordMakeManage = null;
	/**
	 * Both endpoints of the reference line in pixels; an endpoint whose x or y is Float.MAX_VALUE
	 * counts as unset in CheckKijunLineData.
	 */
	private JFPoint[] m_aKijunPnt = null;
	/**
	 * Two points of the split line; only the y of the first point is used as the dividing height,
	 * while CheckJushuSplitInit tests the x of both.
	 */
	private JFPoint[] m_aJushuSplitPnt = null;	//縦の分割線に対する座標を保存！！！
	/**
	 * Reference circle used when the reference type is circle mode; its Keikyuu divided by 100 is
	 * the real size that its pixel diameter is measured against.
	 */
	private JDCircleKeikyuu m_pKijunKeikyuuCircle = null;
	/**
	 * Built in InitUI with this instance; being transient it is not restored from a serialized
	 * copy.
	 */
	private transient CircleDataFile m_pVerification = null;

	/**
	 * Circle staged by SetBuffKeikyuu; the dialog callback in SetKeikyuuEditVal writes the typed
	 * value into it and then makes it the reference circle.
	 */
	private transient JDCircleKeikyuu m_pBuffKeikyuuCircle = null;

	/**
	 * Set only in the constructor and read by nearly every method to reach the configuration and
	 * data store.
	 */
	transient private SousekiApplication m_pApp;

	private static final long serialVersionUID = 699511177116357471L;

	public CCoordinateManage(Context context) {
		// The context is cast directly, so anything other than the SousekiApplication instance
		// throws ClassCastException here.
		m_pApp = (SousekiApplication)context;

		InitUI();
	}

	/**
	 * 自動計算時の計測結果を実寸座標(cm単位)に変換します。<br>
	 * 先頭の点からの距離を基準の割合係数で割ることで実寸距離に変換する。
	 */
	private void CalcGaishuuJitsuzahyou(int index) {
		//機能：、自動計算時の計測結果を実寸座標(cm単位)に変換、

		int nFlg = 1;
		// Without a reference there is no scale, so the real-coordinate outline list is left
		// untouched.
		if(!CheckKijunDataByLineOrKeikyuu()){
			return;
		}
		// With a factor of 1 the rate is the floored ratio of the reference's pixel size to its
		// real size.
		double rate = CalcKijunDistansRateByStantionHeight(nFlg);
		ArrayList<ArrayList<SavablePoint>> lstGaishuu = m_paCoordMakeManage[index].getCoordMakeAuto().GetPntGaishuu();
		
		int maxGaisyuu = lstGaishuu.size();
		ArrayList<SavablePoint> aPoints;
		ArrayList<SavablePoint> aPointsJitsuzahyou;
		int imax = 0;
		SavablePoint p0 = null;
		SavablePoint p1 = null;
		double length = 0.0;
		double deg = 0.0;
		for (int i = 0; i < maxGaisyuu; i++) {
			aPoints = lstGaishuu.get(i);
			imax = aPoints.size();
			// An empty outline produces no entry, so the real list can hold fewer outlines than
			// the pixel list.
			if (imax > 0) {
				aPointsJitsuzahyou = new ArrayList<SavablePoint>();
				p0 = aPoints.get(0);
				aPointsJitsuzahyou.add(p0);
				for (int j = 1; j < imax; j++) {
					p1 = aPoints.get(j);
					// Each point keeps its angle from the first point while its distance is
					// divided by the rate; for p0 (0,0), p1 (300,400) and rate 50, the distance
					// 500 becomes 10 along the same direction.
					length = (Geom.distance(p0,p1)) / rate;//距離をcm単位に変換する！！！
					deg = GeometryMath.segmentAngle(p0,p1,0);
					aPointsJitsuzahyou.add(GeometryUtil.polarPointDown(p0.x, p0.y, length, deg, true));
				}
				// Appends rather than replaces, so the caller clears the list first, as
				// CalcAutoGaishuuZaiseki does through ClearCalcGaishuuData.
				m_paCoordMakeManage[index].getCoordMakeAuto().GetPntGaishuuJitsuzahyou().add(aPointsJitsuzahyou);
			}
		}
	}

	/**
	 * 基準線間の距離、または基準胸高円の直径をpix単位で求める<br>
	 * @return 基準の距離（取得できない場合は1.0）
	 */
	private double CalcKijunPntDistance(){
		// Stays 1.0 when the circle branch throws, for example on a missing reference circle, so
		// later divisions by this value do not fail.
		double ret = 1.0;
		// Reference type circle mode is recognised both by the radio button id and by the literal
		// 1; the same test recurs in several methods below.
		if(m_pApp.getCalcConfig().GetKijunType() == R.id.radioKeikyuuUI
				|| m_pApp.getCalcConfig().GetKijunType() == 1){
			//基準胸高円の直径を求める。
			try {
				if(ActFreedPictActivity.current != null
						&& ActFreedPictActivity.current.getSetupCache() != null){
					JFPoint pKijunCenter = new JFPoint((float)m_pKijunKeikyuuCircle.x, (float)m_pKijunKeikyuuCircle.y);
					JFPoint pKijunRadius = new JFPoint(pKijunCenter.x, pKijunCenter.y + (float)m_pKijunKeikyuuCircle.radius);
					// The second point lies one radius straight below the centre, so the measured
					// distance is the radius and doubling gives the pixel diameter.
					ret = GeometryUtil.distance(pKijunCenter, pKijunRadius) * 2;
				}else{
					ret = m_pKijunKeikyuuCircle.radius * 2;
				}
			} catch (Throwable t) {
				t.toString();
			}
		}else{
			// Line mode: straight Euclidean length between the two reference endpoints.
			ret = GeometryUtil.distance(m_aKijunPnt[0], m_aKijunPnt[1]);
		}
		return ret;
	}

	/**
	 * 編集の場合の自動計測後に、木毎の分割割合を満たすように、計測した円を<br>
	 * 並べ替えて分割割合の位置で左右に振り分ける<br>
	 * 同じ胸高直径の円はグループ単位で振り分ける<br>
	 * @param index 立木番号
	 */
	private void CalcRateSplitByAutoCircle(int index){
		int i;

		//手動の描画モード中は計測しない！！！
		if(m_paCoordMakeManage[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() != PointEditor.DrawMode.DRAW_MODE_NONE){
			return;
		}
		//木毎の分割割合を取得する！！！
		ArrayList<CWoodMaster>lstWoodMaster = m_pApp.getCalcConfig().GetWoodMaster();
		boolean bRateSplitMode = m_pApp.getCalcConfig().GetRateSplitMode();
		double rateLeft = lstWoodMaster.get(index).GetWoodData().get(0).GetRateSplit();//分割率：左側！！！
		double rateRight = lstWoodMaster.get(index).GetWoodData().get(1).GetRateSplit();//分割率：右側！！！
		// A left rate of exactly 1.0 would put every circle on the left, so no redistribution is
		// attempted.
		if(bRateSplitMode == true && rateLeft != 1.0){
			//一旦計測した結果、自動計測円リストをセットする。
			for(i = 0; i < 2; i ++){
				m_paCoordMakeManage[i].getCoordMakeAuto().ClearCalcTanbokuData();
				ConversTanbokuJitsuzahyou(i);
				m_paCoordMakeManage[i].getCoordMakeAuto().UpdateCircleKeikyuuData(index, -1, false);
			}
			//===左右に別れている円データを一つにしてソートする！！！
			ArrayList<JDCircleKeikyuu>lstCircleLeft = (ArrayList<JDCircleKeikyuu>) m_paCoordMakeManage[0].getCoordMakeAuto().GetCircleList().clone();
			ArrayList<JDCircleKeikyuu>lstCircleRight = (ArrayList<JDCircleKeikyuu>) m_paCoordMakeManage[1].getCoordMakeAuto().GetCircleList().clone();
			int maxcnt = lstCircleRight.size();
			for(i = 0; i < maxcnt; i ++){
				lstCircleLeft.add(lstCircleRight.get(i));
			}
			// The right clone is emptied and reused as the output list for the right side.
			lstCircleRight.clear();
			//新たに振り分けるのでクリアする！！！

			Collections.sort(lstCircleLeft, new KeikyuuComparator());
			// The grouping below assumes circles of equal computed diameter are adjacent after
			// this sort.
			int Keikyuu = 0;

			//キー：胸高直径、値：その胸高直径の円の数！！！
			HashMap<Integer, Integer> hashKeikyuu = new HashMap<Integer, Integer>();
			Integer intIn = 0;
			maxcnt = lstCircleLeft.size();
			for(i = 0; i < maxcnt; i ++){
				Keikyuu = CalcKeikyuuByRadius(lstCircleLeft.get(i).radius);
				intIn = hashKeikyuu.get(Keikyuu);
				if(intIn == null){
					intIn = 1;
				}else{
					intIn += 1;
				}
				hashKeikyuu.put(Keikyuu,intIn);
			}
			try {
				ArrayList<JDCircleKeikyuu>lstCircleLeftFit = new ArrayList<JDCircleKeikyuu>();
				int group = 0;
				// Walks one run of equal diameter per outer step; i is advanced by the inner loop,
				// not by this header.
				for(i = 0; i < maxcnt; i ++){
					int sameCnt = hashKeikyuu.get(CalcKeikyuuByRadius(lstCircleLeft.get(i).radius));
					int groupEnd = i + sameCnt;
					//グループ毎に左右の分割率を交互に使う
					double rate = (group % 2 == 0)? rateLeft : rateRight;
					// Split point within the run, rounded up; for a run of 4 at i 0 with rate 0.6,
					// ceil(2.4) is 3, so positions 0 to 2 fall before it.
					int splitPos = (int)Math.ceil(sameCnt * rate) + i;
					for(; i < groupEnd; i ++){
						JDCircleKeikyuu q = lstCircleLeft.get(i);
						if(i < splitPos){
							// Before the split point a circle goes right in odd runs or once the
							// left list has reached its quota of maxcnt times rate, but never
							// after the right list holds maxcnt times rateRight.
							if((group % 2 != 0 || !(lstCircleLeftFit.size() < maxcnt * rate))
									&& !(lstCircleRight.size() >= maxcnt * rateRight)){
								lstCircleRight.add(q);
							}else{
								lstCircleLeftFit.add(q);
							}
						}else{
							// After the split point a circle goes right in even runs while the
							// right list is below maxcnt times rate, or whenever the left list is
							// already full; with 10 circles, rates 0.6 and 0.4 and a first run of
							// 4, this gives 3 left and 1 right.
							if((group % 2 == 0 && lstCircleRight.size() < maxcnt * rate)
									|| lstCircleLeftFit.size() >= maxcnt * rateLeft){
								lstCircleRight.add(q);
							}else{
								lstCircleLeftFit.add(q);
							}
						}
					}
					// The inner loop stops at groupEnd and the outer loop increments again, so
					// stepping back one keeps the next run's first circle from being skipped.
					i --;
					group ++;
				}
				m_paCoordMakeManage[0].getCoordMakeAuto().SetCircleList(lstCircleLeftFit);
				m_paCoordMakeManage[1].getCoordMakeAuto().SetCircleList(lstCircleRight);
			}catch(Throwable t){
				t.toString();
			}
		}
	}

	/**
	 * 指定した面積から材積を求める
	 * @param area 面積
	 * @param index 立木番号
	 * @param sideIndex 左右のインデックス
	 * @return 材積（面積が未設定の場合は-1）
	 */
	private double CalcZaiseki(double area, int index, int sideIndex){
		// Double.MAX_VALUE marks an area that was never set, reported as volume -1.
		if(area == Double.MAX_VALUE){
			return -1;
		}
		// Volume is area times the side's log length times its gap factor, rounded to 3 places;
		// area 2.0, length 4.0 and factor 0.5 give 4.0.
		return GeometryUtil.roundDecimal(area
				* ((CWoodMaster)m_pApp.getCalcConfig().GetWoodMaster().get(index)).GetWoodData().get(sideIndex).GetZaichou()
				* ((CWoodMaster)m_pApp.getCalcConfig().GetWoodMaster().get(index)).GetWoodData().get(sideIndex).GetKuugeki()
				, 3, 1);
	}

	/**
	 * Returns null for an empty map; otherwise a copy whose values are replaced by new objects
	 * holding the value times the side's log length and the same count, leaving the input's
	 * objects unchanged.
	 */
	private HashMap<Integer, IndexedDouble> CalcZaiseki(HashMap<Integer, IndexedDouble> hash, int index, int sideIndex){
		if(hash.size() <= 0){
			return null;
		}
		HashMap<Integer, IndexedDouble> hashZaiseki = new HashMap<Integer, IndexedDouble>(hash);
		double zaichou = ((CWoodMaster)m_pApp.getCalcConfig().GetWoodMaster().get(index)).GetWoodData().get(sideIndex).GetZaichou();
		Integer Key = 0;
		Iterator<Integer> it = hashZaiseki.keySet().iterator();
		while(it.hasNext()) {
			Key = it.next();
			IndexedDouble iD = new IndexedDouble();
			iD.setValue(hashZaiseki.get(Key).getValue() * zaichou);
			iD.setIndex(hashZaiseki.get(Key).getIndex());
			// Replacing the value of an existing key is not a structural change, so the running
			// key iterator stays valid.
			hashZaiseki.put(Key, iD);
		}
		return hashZaiseki;
	}

	/**
	 * 胸高直径ごとに本数と材積を集計する
	 * @param circles 実寸座標の円
	 * @param index 立木番号
	 * @param sideIndex 左右のインデックス
	 * @return キー：胸高直径、値：本数と材積
	 */
	private HashMap<Integer, IndexedDouble> CalcTanbokuZaisekiByHash(ArrayList<JDCircleKeikyuu> circles, int index, int sideIndex){
		// Groups the circles by diameter class; each entry's index counts the logs and its value
		// sums their volumes.
		int cntAllCircle = circles.size();
		HashMap<Integer, IndexedDouble> hashList = new HashMap<Integer, IndexedDouble>();
		int kk = 0;
		//材長
		double zaiseki = ((CWoodMaster)m_pApp.getCalcConfig().GetWoodMaster().get(index)).GetWoodData().get(sideIndex).GetZaichou();
		double zaisekiJoho = 0.0d;
		for(int i = 0;i < cntAllCircle;i ++){
			// Needs ActFreedPictActivity.current to be set; the circle radius is mapped to a
			// diameter class by the activity's data.
			kk = ActFreedPictActivity.current.getDnzData().GetKeikyuuByRadius(circles.get(i).radius);
			//材長が6m未満かどうかで計算式を切り替える
			zaisekiJoho = GeometryUtil.roundDecimal( (zaiseki < 5.999999)? suekuchi2joho((double)((double)kk / 100.0), zaiseki) : suekuchi2joho6Over((double)((double)kk / 100.0), zaiseki), 3, 1);
    		IndexedDouble iD = hashList.get(kk);
			// First circle of a class starts the count at 1; later ones add to the count and the
			// volume sum.
			if (iD == null) {
				iD = new IndexedDouble(1, zaisekiJoho);
			} else {
				iD.setValue(iD.getValue() + zaisekiJoho);
				iD.setIndex(iD.getIndex() + 1);
			}
			hashList.put(kk, iD);
		}
		return hashList;
	}
	//--------------------------------------------------------------------------------
	/**
	 * 末口二乗法で材積を求める
	 * @param area 末口直径(m)
	 * @param zaichou 材長
	 * @return 材積
	 */
	private double suekuchi2joho(double area,double zaichou){
		// Square of the end diameter times the length.
		return (area * area * zaichou);
	}

	/**
	 * The first argument is multiplied by 100 and then increased by half of the whole metres of
	 * length beyond 4; with 0.2 and 6.5 that is 20 + 1 = 21, and 21 squared times 6.5 times 0.0001
	 * gives 0.28665.
	 */
	private double suekuchi2joho6Over(double radius, double zaiCho){
		//((d_sue * 100) + (floor(zaichou) - 4)/2)^2 * zaichou * 0.0001
		double value = (radius * 100) + (Math.floor(zaiCho) - 4) / 2.0d;
		return (value * value * zaiCho * 0.0001);
	}
	//--------------------------------------------------------------------------------
	/**
	 * 円リストを基準の割合係数で実寸座標に変換して保存する<br>
	 * @return true:変換した / false:基準または円が無い
	 */
	private boolean ConversTanbokuJitsuzahyou(int sideIndex){
		boolean ret = false;
		double pixPerCm = 1.0;

		ret = CheckKijunDataByLineOrKeikyuu();
		if(!ret){
			return ret;
		}else{
			// Rate computed with factor 1, the same scale CalcKeikyuuByRadius uses.
			double rate = CalcKijunDistansRateByStantionHeight(pixPerCm);
			ArrayList<JDCircleKeikyuu>lstCircle = m_paCoordMakeManage[sideIndex].getCoordMakeAuto().GetCircleList();
			// Real circles are appended here, so callers clear them first through
			// ClearCalcTanbokuData.
			ArrayList<JDCircleKeikyuu>lstCircleJitsu = m_paCoordMakeManage[sideIndex].getCoordMakeAuto().GetCircleListJitsuzahyou();
			int maxCircle = lstCircle.size();
			if(maxCircle <= 0){
				return false;
			}
			for(int i = 0;i < maxCircle;i ++){
				JDCircleKeikyuu cir = lstCircle.get(i);
				// Only the radius is scaled to real units; the centre stays in pixel coordinates
				// and the diameter value is carried over.
				lstCircleJitsu.add(new JDCircleKeikyuu(cir.x, cir.y, cir.radius / rate,cir.Keikyuu));
			}
			return true;
		}
	}

	/**
	 * 要素数チェックによる胸高円の有無をチェック
	 * @return true:胸高円あり / false:胸高円なし
	 */
	public boolean CheckZaisekiData(){
		// Only side 0 is checked: a manual polygon point or an automatic circle is enough.
		if(m_paCoordMakeManage[0].getCoordMakeManual().GetPolyPnt().size() > 0){
			return true;
		}else if(m_paCoordMakeManage[0].getCoordMakeAuto().GetCircleList().size() > 0){
			return true;
		}
		return false;
	}

	/**
	 * 基準線もしくは胸高円の有無をチェック
	 * true:基準線 or 胸高円有り
	 * false:基準線 and 胸高円なし
	 * @return
	 */
	public boolean CheckKijunDataByLineOrKeikyuu(){
		// In circle mode the reference circle must exist; otherwise both line endpoints must be
		// set.
		return (m_pApp.getCalcConfig().GetKijunType() == R.id.radioKeikyuuUI
				|| m_pApp.getCalcConfig().GetKijunType() == 1)? ( (m_pKijunKeikyuuCircle != null)? true : false ): CheckKijunLineData();
	}

	/**
	 * 外周線を自動計算する場合にチェックする要素数をチェックする。
	 * @return
	 */
	public CalcResult CheckAutoGaishuuZaiseki(){
		CalcResult result = CalcResult.CALC_ERR_SUCCESS;

		// The order of checks is relied on: a NOTGAISHUU result means circles and a reference
		// exist and only the outline is missing.
		if(m_paCoordMakeManage[0].getCoordMakeAuto().GetCircleList().size() <= 0){
			return CalcResult.CALC_ERR_NOTCIRCLE;
		}
		if(!CheckKijunDataByLineOrKeikyuu()){
			return CalcResult.CALC_ERR_NOTKIJUNLINE;
		}
		if(m_paCoordMakeManage[0].getCoordMakeAuto().GetPntGaishuu().size() <= 0){
			return CalcResult.CALC_ERR_NOTGAISHUU;
		}
		return result;
	}

	/**
	 * 外周線から面積と材積を求める
	 * @param index 立木番号
	 * @return 計算結果
	 */
	public CalcResult CalcAutoGaishuuZaiseki(int index){
		// All checks look at side 0 only, so side 1 may be empty when the loop below runs.
		CalcResult result = CheckAutoGaishuuZaiseki();
		if(result != CalcResult.CALC_ERR_SUCCESS){
			return result;
		}
		for(int i = 0; i < 2; i ++){
			// Both sides are cleared before conversion because CalcGaishuuJitsuzahyou appends.
			m_paCoordMakeManage[i].getCoordMakeAuto().ClearCalcGaishuuData();
			CalcGaishuuJitsuzahyou(i);
			int cnt = m_paCoordMakeManage[i].getCoordMakeAuto().GetPntGaishuuJitsuzahyou().size();
			double menseki = 0.0;
			for(int j = 0; j < cnt; j ++){
				menseki += GeometryMath.polygonArea(m_paCoordMakeManage[i].getCoordMakeAuto().GetPntGaishuuJitsuzahyou().get(j), 4, -1, 4, -1);
			}
			// Areas of all outlines on the side are summed before the 3-place rounding and the
			// volume step.
			menseki = GeometryUtil.roundDecimal(menseki, 3, 1);
			m_paCoordMakeManage[i].getCoordMakeAuto().SetGaishuuMenseki(menseki);
			double zaiseki = CalcZaiseki(menseki, index, i);
			m_paCoordMakeManage[i].getCoordMakeAuto().SetGaishuuZaiseki(zaiseki);
		}
		ArrayList<CWoodMaster> lstWoodMaster = m_pApp.getCalcConfig().GetWoodMaster();
		boolean bRateSplitMode = m_pApp.getCalcConfig().GetRateSplitMode();
		ArrayList<CWood> lstWood = lstWoodMaster.get(index).GetWoodData();
		// In split mode side 1's own results are overwritten: side 0's totals are divided by the
		// left rate.
		if(bRateSplitMode){
			//左側の結果を分割率で左右に按分する
			double menseki = m_paCoordMakeManage[0].getCoordMakeAuto().GetGaishuuMenseki();
			double zaiseki = m_paCoordMakeManage[0].getCoordMakeAuto().GetGaishuuZaiseki();
			double rate = lstWood.get(0).GetRateSplit();
			double mensekiLeft = GeometryUtil.roundDecimal(menseki * rate, 3, 1);
			double zaisekiLeft = GeometryUtil.roundDecimal(zaiseki * rate, 3, 1);
			// The right area is the remainder, so both parts sum to the original; area 10.0 and
			// rate 0.3 give 3.0 and 7.0.
			double mensekiRight = menseki - mensekiLeft;
			m_paCoordMakeManage[0].getCoordMakeAuto().SetGaishuuMenseki(mensekiLeft);
			m_paCoordMakeManage[0].getCoordMakeAuto().SetGaishuuZaiseki(zaisekiLeft);
			m_paCoordMakeManage[1].getCoordMakeAuto().SetGaishuuMenseki(mensekiRight);
			// The right volume is recomputed from its area with side 1's log length and gap factor
			// instead of being taken as a share.
			double zaisekiRight = CalcZaiseki(mensekiRight, index, 1);
			m_paCoordMakeManage[1].getCoordMakeAuto().SetGaishuuZaiseki(zaisekiRight);
		}
		return result;
	}

	/**
	 * 外周線が無い場合に、円から単木の材積を求める
	 * @param index 立木番号
	 * @return 計算結果
	 */
	public CalcResult CalcAutoTanbokuZaiseki(int index){
		// Circles are first redistributed between the sides when split mode asks for it, before
		// any check.
		CalcRateSplitByAutoCircle(index);
		CalcResult result = CheckAutoGaishuuZaiseki();
		// Continues only when an outline is missing; any other code, success included, is returned
		// with no volumes computed, and the continuing path itself returns NOTGAISHUU.
		if(result != CalcResult.CALC_ERR_NOTGAISHUU){
			return result;
		}
		for(int i = 0; i < 2; i ++){
			m_paCoordMakeManage[i].getCoordMakeAuto().ClearCalcTanbokuData();
			ConversTanbokuJitsuzahyou(i);
			m_paCoordMakeManage[i].getCoordMakeAuto().UpdateCircleKeikyuuData(index, -1, false);
			HashMap<Integer, IndexedDouble> hashZaiseki = CalcTanbokuZaisekiByHash(m_paCoordMakeManage[i].getCoordMakeAuto()
					.GetCircleListJitsuzahyou(), index, i);
			HashMap<Integer, IndexedDouble> hashMenseki = new HashMap<Integer, IndexedDouble>();
			if(hashZaiseki != null && hashZaiseki.size() > 0){
				// The per-class area map is set empty and the area total to zero, since this path
				// yields only volumes.
				m_paCoordMakeManage[i].getCoordMakeAuto().SetHashTanbokuMenseki(hashMenseki);
				CCoordMakeAuto auto = m_paCoordMakeManage[i].getCoordMakeAuto();
				double zaiseki = 0.0;
				auto.SetTanbokuMenseki(0.0);
				Iterator<Integer> it = hashZaiseki.keySet().iterator();
				while(it.hasNext()){
					// Each class volume is rounded to 3 places through text with Locale.ROOT, so
					// the decimal point is a dot whatever the device locale and parseDouble
					// accepts it.
					zaiseki += Double.parseDouble(String.format(Locale.ROOT, "%.3f",
							Double.valueOf(hashZaiseki.get(it.next()).getValue())));
				}
				m_paCoordMakeManage[i].getCoordMakeAuto().SetHashTanbokuZaiseki(hashZaiseki);
				m_paCoordMakeManage[i].getCoordMakeAuto().SetTanbokuZaiseki(zaiseki);
			}
		}
		return result;
	}

	/**
	 * 樹種の分割線で左右のデータを振り分ける
	 * @param index 立木番号
	 * @return true:振り分けた / false:分割線が無い、または交点が求められない
	 */
	public boolean CalcJushuSplit(int index){
		// An unset split line leaves both sides unchanged and reports false.
		if(CheckJushuSplitInit()){
			return false;
		}
		//右側の樹種が設定されている場合のみ分割する
		boolean bSplitJushu = ((CWoodMaster)m_pApp.getCalcConfig().GetWoodMaster().get(index)).GetWoodData().get(1).GetJushuId() > 0;
		if(m_pApp.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL){
			// Works on the holders of the given tree from the data store, not necessarily this
			// instance's own holders.
			CoordMakerHolder[] holders = m_pApp.getDataStore().getCoordManage(index).GetCoordMakeManage();
			JFPoint[] pntRight = holders[1].getCoordMakeManual().GetBasePnt();
			JFPoint[] pntLeft = holders[0].getCoordMakeManual().GetBasePnt();
			// A set right base means an earlier split stored the original left base there, so it
			// is copied back before splitting again.
			if(pntRight[0].x != Float.MAX_VALUE){
				pntLeft[0].SetPoint(pntRight[0].x, pntRight[0].y);
				pntLeft[1].SetPoint(pntRight[1].x, pntRight[1].y);
			}
			CoordMakerHolder target;
			// Proceeds when the split height is not below either left base point (y grows downward
			// in the image) and a right species is set.
			if(!(m_aJushuSplitPnt[0].y > pntLeft[0].y) && !(m_aJushuSplitPnt[0].y > pntLeft[1].y) && bSplitJushu){
				ArrayList<JFPoint2> lstPoly = holders[0].getCoordMakeManual().GetPolyPnt();
				SavablePoint crossLeft = new SavablePoint();
				SavablePoint crossRight = new SavablePoint();
				// Intersects the split line with the segment from each base point to the nearest
				// end of the polygon; any non-zero result aborts with false before any holder is
				// changed.
				if(TangentSolver.intersectLines(new SavablePoint(pntLeft[0].x, pntLeft[0].y),
						new SavablePoint(lstPoly.get(0).x, lstPoly.get(0).y),
						new SavablePoint(m_aJushuSplitPnt[0].x, m_aJushuSplitPnt[0].y),
						new SavablePoint(m_aJushuSplitPnt[1].x, m_aJushuSplitPnt[1].y), crossLeft) != 0
						|| TangentSolver.intersectLines(new SavablePoint(pntLeft[1].x, pntLeft[1].y),
						new SavablePoint(lstPoly.get(lstPoly.size() - 1).x, lstPoly.get(lstPoly.size() - 1).y),
						new SavablePoint(m_aJushuSplitPnt[0].x, m_aJushuSplitPnt[0].y),
						new SavablePoint(m_aJushuSplitPnt[1].x, m_aJushuSplitPnt[1].y), crossRight) != 0){
					return false;
				}
				JFPoint pntMinY = m_pApp.getDataStore().getCoordManage(m_pApp.getConfigStore().getMode())
						.GetCoordMakeManage()[0].getCoordMakeManual().GetMinYData();
				// When the split line lies below the polygon's top point, side 1 takes the old
				// base while the left base moves to the two crossings, which are also inserted
				// into side 1 with flags 0 and 1.
				if(m_aJushuSplitPnt[0].y > pntMinY.y){
					holders[1].getCoordMakeManual().SetInitialize();
					holders[1].getCoordMakeManual().SetBasePnt(pntLeft);
					pntLeft[0].SetPoint((float)crossLeft.x, (float)crossLeft.y);
					pntLeft[1].SetPoint((float)crossRight.x, (float)crossRight.y);
					holders[1].getCoordMakeManual().SortInsertPnt(new JFPoint2(pntLeft[0].x, pntLeft[0].y, 0));
					holders[1].getCoordMakeManual().SortInsertPnt(new JFPoint2(pntLeft[1].x, pntLeft[1].y, 1));
					holders[0].getCoordMakeManual().UpdateSuisenData();
					target = holders[1];
				}else{
					// Otherwise the split does not cut the polygon, so side 1 is emptied and side
					// 0 keeps everything.
					holders[1].getCoordMakeManual().SetInitialize();
					target = holders[0];
				}
			}else{
				holders[1].getCoordMakeManual().SetInitialize();
				target = holders[0];
			}
			target.getCoordMakeManual().UpdateSuisenData();
		}else if(m_pApp.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU){
			// These are the live lists, so clearing them below empties the holders before
			// redistribution.
			ArrayList<JDCircleKeikyuu> lstLeft = m_paCoordMakeManage[0].getCoordMakeAuto().GetCircleList();
			ArrayList<JDCircleKeikyuu> lstRight = m_paCoordMakeManage[1].getCoordMakeAuto().GetCircleList();
			ArrayList<JDCircleKeikyuu> lstAll = new ArrayList<JDCircleKeikyuu>();
			lstAll.addAll(lstLeft);
			lstAll.addAll(lstRight);
			lstLeft.clear();
			lstRight.clear();
			int cnt = lstAll.size();
			for(int i = 0; i < cnt; i ++){
				//分割線より下の円を右側にする
				if(!CheckJushuSplitLineJouge((float)lstAll.get(i).y) && bSplitJushu){
					lstRight.add(lstAll.get(i));
				}else{
					lstLeft.add(lstAll.get(i));
				}
			}
			// If nothing is left on side 0, all circles return to it so side 0 is never empty
			// while side 1 has circles.
			if(lstLeft.size() <= 0){
				lstLeft.addAll(lstRight);
				lstRight.clear();
			}
		}else{
			m_pApp.getDataStore().getMakeType();
		}
		return true;
	}

	/**
	 * 分割線の前の手動データに戻す
	 */
	public void BackManualDataByBeforeSplit(){
		// A set right base means a split happened; its points hold the left base from before the
		// split.
		if(m_paCoordMakeManage[1].getCoordMakeManual().GetBasePnt()[0].x != Float.MAX_VALUE){
			JFPoint[] pntRight = m_paCoordMakeManage[1].getCoordMakeManual().GetBasePnt();
			m_paCoordMakeManage[0].getCoordMakeManual().GetBasePnt()[0].SetPoint(pntRight[0].x, pntRight[0].y);
			m_paCoordMakeManage[0].getCoordMakeManual().GetBasePnt()[1].SetPoint(pntRight[1].x, pntRight[1].y);
			m_paCoordMakeManage[1].getCoordMakeManual().SetInitialize();
			m_paCoordMakeManage[0].getCoordMakeManual().UpdateSuisenData();
		}
	}

	/**
	 * 手動計測の結果を出力する
	 * @param index 立木番号
	 * @return true:左右とも成功
	 */
	public boolean CalcManulSouseki(int index){
		ArrayList<CWoodMaster> lstWoodMaster = m_pApp.getCalcConfig().GetWoodMaster();
		boolean bRateSplitMode = m_pApp.getCalcConfig().GetRateSplitMode();
		double rateRight = lstWoodMaster.get(index).GetWoodData().get(1).GetRateSplit();
		if(bRateSplitMode){
			// A positive, set right rate makes side 1 a copy of side 0; a rate of 0 empties side
			// 1, and an unset rate leaves it as is.
			if(rateRight > 0.0 && rateRight != Double.MAX_VALUE){
				GetCoordMakeManage()[1].getCoordMakeManual().Copy(GetCoordMakeManage()[0].getCoordMakeManual(), 0);
			}else if(rateRight == 0.0){
				GetCoordMakeManage()[1].getCoordMakeManual().SetInitialize();
			}
		}
		boolean ret = GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualExport().calculate(index, 0);
		// Side 1 is exported only after side 0 succeeds; a failure on side 0 returns false without
		// touching side 1.
		return ret ? GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualExport().calculate(index, 1) : ret;
	}

	/**
	 * 隣接する円と重なっている円の半径を縮める
	 * @param result 調整した円の数を返す（null可）
	 * @param bApply true:半径を実際に変更する
	 */
	public void ChangeCircleRadiusByRinsetuCircle(Record result, boolean bApply){
		JFPoint point = new JFPoint();
		// Neither the circle nor its neighbours are shrunk below the detector's minimum radius.
		double minRadius = m_paCoordMakeManage[0].getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData().radius;
		int adjustCnt = 0;
		int overlapCnt = 0;
		//隣接数の多い円から順に処理する
		for(int need = 3; need > 0; need --){
			for(int side = 0; side < 2; side ++){
				ArrayList<JDCircleKeikyuu> lstCircle = m_paCoordMakeManage[side].getCoordMakeAuto().GetCircleList();
				for(int i = 0; i < lstCircle.size(); i ++){
					point.x = (float)lstCircle.get(i).x;
					point.y = (float)lstCircle.get(i).y;
					double radius = lstCircle.get(i).radius;
					// Overlaps are requested anew for each circle, so with bApply set they reflect
					// radii already shrunk earlier in the same run.
					ArrayList<Candidate> lstRinsetsu = GetRinsetsuCircleRadius(point, side, i, true);
					if(lstRinsetsu.size() >= need){
						double minOverlap = Double.MAX_VALUE;
						// Double.MIN_VALUE is the smallest positive double, below any positive
						// ratio.
						double maxRatio = Double.MIN_VALUE;
						int cnt = lstRinsetsu.size();
						for(int j = 0; j < cnt; j ++){
							if(minOverlap > lstRinsetsu.get(j).getDistance()){
								minOverlap = lstRinsetsu.get(j).getDistance();
							}
							double ratio = lstRinsetsu.get(j).getDistance() / rinsetsuCircle(lstRinsetsu.get(j)).radius;
							if(maxRatio < ratio){
								maxRatio = ratio;
							}
						}
						// The circle gives up half of its smallest overlap, limited by the minimum
						// radius; radius 30, overlaps 10 and 4, minimum 20 give a shrink of 2.
						double shrink = minOverlap / 2.0;
						if(radius - shrink < minRadius){
							shrink = radius - minRadius;
						}
						for(int j = 0; j < cnt; j ++){
							double radius2 = rinsetsuCircle(lstRinsetsu.get(j)).radius;
							// Each neighbour takes the rest of its overlap; with a shrink of 2 an
							// overlap of 10 leaves 8, but a neighbour of radius 25 would fall to
							// 17, so it is given 5 to stop at 20.
							if(radius2 - (lstRinsetsu.get(j).getDistance() - shrink) < minRadius){
								lstRinsetsu.get(j).setScore(radius2 - minRadius);
							}else{
								lstRinsetsu.get(j).setScore(lstRinsetsu.get(j).getDistance() - shrink);
							}
						}
						adjustCnt ++;
						// Counts as heavy overlap when some neighbour is covered by at least 80
						// percent of its radius.
						if(maxRatio >= 0.8){
							overlapCnt ++;
						}
						// Without bApply only the counts are produced and no radius changes.
						if(bApply){
							lstCircle.get(i).radius = lstCircle.get(i).radius - shrink;
							lstCircle.get(i).SetDebugFlg(1);
							for(int j = 0; j < cnt; j ++){
								rinsetsuCircle(lstRinsetsu.get(j)).radius = rinsetsuCircle(lstRinsetsu.get(j)).radius
										- lstRinsetsu.get(j).getScore();
								rinsetsuCircle(lstRinsetsu.get(j)).SetDebugFlg(1);
							}
						}
					}
				}
			}
		}
		// The caller may pass null when only the radius changes are wanted.
		if(result != null){
			result.setFirstIndex(adjustCnt);
			result.setSecondIndex(overlapCnt);
		}
	}

	private JDCircleKeikyuu rinsetsuCircle(Candidate cand){
		// Looks the circle up by the side and position stored in the candidate, so lists must not
		// be reordered between the overlap search and this lookup.
		return m_paCoordMakeManage[cand.getSide()].getCoordMakeAuto().GetCircleList().get(cand.getIndex());
	}

	/**
	 * 樹種の分割線が未設定かチェックする
	 * @return true:未設定
	 */
	public boolean CheckJushuSplitInit(){
		// Either x at Float.MAX_VALUE counts as unset.
		return m_aJushuSplitPnt[0].x == Float.MAX_VALUE || m_aJushuSplitPnt[1].x == Float.MAX_VALUE;
	}

	/**
	 * 指定したy座標が分割線より上かチェックする
	 * @return true:分割線より上
	 */
	public boolean CheckJushuSplitLineJouge(float y){
		// Compares with the first split point only; a y equal to the split height counts as above.
		return y <= m_aJushuSplitPnt[0].y;
	}

	/**
	 * 基準線の始点が設定済みかチェックする<br>
	 * 
	 * @return true:有効 / false:無効
	 */
	public boolean CheckKijunLineData_First(){
		// Checks only the start point, for the stage where the second point is not yet placed.
		if(m_aKijunPnt[0].x == Float.MAX_VALUE
				|| m_aKijunPnt[0].y == Float.MAX_VALUE){
			//基準線のデータが存在しない場合は無効
			return false;
		}
		return true;
	}

	/**
	 * 基準線の両端が設定済みかチェックする<br>
	 * 
	 * @return true:有効 / false:無効
	 */
	public boolean CheckKijunLineData(){
		if(m_aKijunPnt[0].x == Float.MAX_VALUE
				|| m_aKijunPnt[0].y == Float.MAX_VALUE
				|| m_aKijunPnt[1].x == Float.MAX_VALUE
				|| m_aKijunPnt[1].y == Float.MAX_VALUE){
			//基準線のデータが存在しない場合は無効
			return false;
		}

		return true;
	}

	/**
	 * 基準の距離と実寸から1cm当たりのpix数を求める
	 * @param value 係数
	 * @return 1cm当たりのpix数
	 */
	public double CalcKijunDistansRateByStantionHeight(double value){
		// Floors the ratio of pixel size times value to real size; a 90-pixel circle of Keikyuu 18
		// gives 90 / 0.18 = 500.
		return Math.floor(CalcKijunPntDistance() * value / ((m_pApp.getCalcConfig().GetKijunType() == R.id.radioKeikyuuUI
				|| m_pApp.getCalcConfig().GetKijunType() == 1)? m_pKijunKeikyuuCircle.Keikyuu / 100.0 : m_pApp.getCalcConfig().GetKijunLengthByLoadType()));
	}

	/**
	 * 円の半径(pix)から胸高直径(cm単位)を求める
	 * @param radius 円の半径
	 * @return 胸高直径
	 */
	public int CalcKeikyuuByRadius(double radius){
		// Pixel radius divided by the rate, then mapped to a class by the activity's data; needs
		// ActFreedPictActivity.current to be set.
		double tKijunDist = radius / CalcKijunDistansRateByStantionHeight(1);
		return ActFreedPictActivity.current.getDnzData().GetKeikyuuByRadius(tKijunDist);
	}
	
	/**
	 * 胸高直径(cm単位)から円の半径(pix)を求める<br>
	 * @param radius 胸高直径
	 * @return 円の半径
	 */
	public int CalcRadiusByKeikyuu(double radius){
		// Value divided by 100, halved and scaled by the rate, rounded up; 18 with rate 500 gives
		// 0.09 × 500 = 45 pixels.
		return (int) Math.ceil(radius / 100.0d / 2.0d * CalcKijunDistansRateByStantionHeight(1));
	}

	/**
	 * 座標管理(座標作成)を作成
	 * {@link CCoordinateManage#CCoordinateManage(Context)}
	 */
	private void InitUI(){
		// Any failure is swallowed, which would leave later fields null.
		try {
			//座標作成
			m_paCoordMakeManage = new CoordMakerHolder[2];
			m_paCoordMakeManage[0] = new CoordMakerHolder(m_pApp);
			m_paCoordMakeManage[1] = new CoordMakerHolder(m_pApp);
			SetInitializeKijunPnt();
			SetInitJushuSplitPnt();
			m_pVerification = new CircleDataFile(this);
		}catch(Throwable t){
			t.toString();
		}
	}

	public void SetMarutaKeikyuuCircle(JDCircleKeikyuu circle){
		//測定した胸高円をセットする
		m_pKijunKeikyuuCircle = circle;
	}

	/**
	 * 基準胸高円に隣接する円の胸高直径と半径を基準胸高円に合わせる<br>
	 */
	public void AdjustKijunKeikyuu(){
		// Works only in circle mode.
		if(m_pApp.getCalcConfig().GetKijunType() != R.id.radioKeikyuuUI
				&& m_pApp.getCalcConfig().GetKijunType() != 1){
			return;
		}
		if(m_pKijunKeikyuuCircle != null){
			int radius = CalcRadiusByKeikyuu(m_pKijunKeikyuuCircle.Keikyuu);
			int minIndex = -1;
			int minSide = 0;
			JFPoint pnt = new JFPoint((float)(m_pKijunKeikyuuCircle.x), (float)(m_pKijunKeikyuuCircle.y));
			double dist = Double.MAX_VALUE;
			// With no calling circle, overlaps are measured for a circle of the average detector
			// radius at the reference centre.
			ArrayList<Candidate> rinsetsuCircleRadius = this.GetRinsetsuCircleRadius(pnt, -1, -1, false);
			int count = rinsetsuCircleRadius.size();
			if(count > 0){
				dist = rinsetsuCircleRadius.get(0).getDistance();
				minIndex = rinsetsuCircleRadius.get(0).getIndex();
				minSide = rinsetsuCircleRadius.get(0).getSide();
			}
			//重なりが最も大きい円を探す
			for(int i = 1; i < count; i++){
				// Keeps the largest overlap; on ties the first found wins.
				if(dist < rinsetsuCircleRadius.get(i).getDistance()){
					dist = rinsetsuCircleRadius.get(i).getDistance();
					minIndex = rinsetsuCircleRadius.get(i).getIndex();
					minSide = rinsetsuCircleRadius.get(i).getSide();
				}
			}
			if(rinsetsuCircleRadius.size() > 0){
				JDCircleKeikyuu circle = m_paCoordMakeManage[minSide].getCoordMakeAuto().GetCircleList().get(minIndex);
				// The most overlapped circle gets the reference diameter and the radius derived
				// from it only when its diameter differs.
				if(circle.Keikyuu != m_pKijunKeikyuuCircle.Keikyuu){
					//円径だけでなく胸高直径も、変更する必要がある・・・
					circle.SetPoint(circle.x, circle.y, radius,m_pKijunKeikyuuCircle.Keikyuu);
				}
			}
		}
	}

	/**
	 * 基準胸高円を取得する
	 * @return 胸高値を記録したクラス
	 */
	public JDCircleKeikyuu GetKijunKeikyuu(){
		// Returns the live object, so changes by the caller alter the reference.
		return m_pKijunKeikyuuCircle;
	}

	/**
	 * 座標作成の配列を取得する
	 * @return 左右の座標作成
	 */
	public CoordMakerHolder[] GetCoordMakeManage(){
		return m_paCoordMakeManage;
	}

	/**
	 * 基準線座標を取得する<br>
	 * @return
	 */
	public JFPoint[] GetKijunPnt(){
		return m_aKijunPnt;
	}

	/**
	 * 縦の分割線に対する基準になる座標を取得
	 * @return JFPoint[]
	 */
	public JFPoint[] GetJushuSplitPnt(){
		return m_aJushuSplitPnt;
	}
	
	/**
	 * ２点間のpix距離と基準の距離の比率を求める<br>
	 * @param p0 始点
	 * @param p1 終点
	 * @return 基準の距離に対する比率
	 */
	public double GetRate_TwoPntLengthByKijunLength(SavablePoint p0, SavablePoint p1){
		// Pixel distance in units of the reference's pixel size; 300 pixels against a 200-pixel
		// reference line give 1.5.
		return Geom.distance(p0, p1) / CalcKijunPntDistance();
	}

	/**
	 * 実寸距離から二点間距離を求める
	 * @param p0
	 * @param p1
	 * @return
	 */
	public double GetLength_TwoPntLengthByKijunLength(SavablePoint p0, SavablePoint p1){
		double rate = GetRate_TwoPntLengthByKijunLength(p0, p1);
		// Scales the ratio by the reference's real size, Keikyuu/100 in circle mode or the
		// configured line length otherwise.
		return (m_pApp.getCalcConfig().GetKijunType() == R.id.radioKeikyuuUI
				|| m_pApp.getCalcConfig().GetKijunType() == 1)? (m_pKijunKeikyuuCircle.Keikyuu * rate) / 100 : (m_pApp.getCalcConfig().GetKijunLengthByLoadType() * rate);
	}

	/**
	 * 指定した座標から最も近い胸高円のデータを取得する
	 * @param point 指定ポイント
	 * @return	null or 円
	 */
	public JDCircle GetNearCircle(SavablePoint point){
		try {
			// Searches side 0 only; an empty list leaves index -1, get throws and null is
			// returned.
			ArrayList<JDCircleKeikyuu>lstJDCircle = m_paCoordMakeManage[0].getCoordMakeAuto().GetCircleList();
			int index = -1;
			double minDistance = Double.MAX_VALUE;
			for(int i = 0; i < lstJDCircle.size(); i++){
				double distance = Geom.distance(new SavablePoint(lstJDCircle.get(i).x, lstJDCircle.get(i).y), point);
			    // Strict comparison keeps the first circle when two are equally near.
			    if(minDistance > distance){
			    	index = i;
			    	minDistance = distance;
			    }
			}
			return lstJDCircle.get(index);
		} catch (Throwable e) {
			return null;
		}
	}
	/**
	 * 指定座標を中心とする円と重なっている円の重なり量とインデックスを求める
	 * @param pointf 中心座標
	 * @param piCallarray 呼び出し元の円の左右インデックス
	 * @param piCallIndex 呼び出し元の円のインデックス（-1:円の指定なし）
	 * @param bCallarray 未使用
	 * @return 重なっている円の一覧
	 */
	public ArrayList<Candidate> GetRinsetsuCircleRadius(JFPoint pointf, int piCallarray, int piCallIndex, boolean bCallarray){
		ArrayList<Candidate> arCandidate = new ArrayList<Candidate>();
		int currentIndex = m_pApp.getConfigStore().getMode();
		m_pApp.getDataStore().getCoordManage(currentIndex);
		JDCircle circleMin = m_paCoordMakeManage[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData();
		JDCircle circleMax = m_paCoordMakeManage[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter()
				.GetCircleMaxData();
		double minRadius = circleMin.radius;
		double averageRadius = (circleMax.radius + minRadius) / 2.0;
		double x = pointf.x;
		double y = pointf.y;
		//円の指定がない場合は最小と最大の平均半径を使う
		double radius = piCallIndex >= 0 ? m_paCoordMakeManage[piCallarray].getCoordMakeAuto().GetCircleList().get(piCallIndex).radius : averageRadius;
		for(int i = 0; i < 2; i++){
			ArrayList<JDCircleKeikyuu> arCircle = m_paCoordMakeManage[i].getCoordMakeAuto().GetCircleList();
			new JFPoint();
			int size = arCircle.size();
			for(int j = 0; j < size; j++){
				// The calling circle itself is skipped. With piCallIndex -1 nothing is skipped. A
				// candidate's index is its position within the list of its side, kept with it.
				if(i != piCallarray || j != piCallIndex){
					JDCircleKeikyuu jdCircle = arCircle.get(j);
					double distance = GeometryUtil.distance(x, y, jdCircle.x, jdCircle.y);
					// Overlap is the sum of radii minus the centre distance; centres 50 apart with
					// radii 30 and 25 overlap by 5, and touching circles give 0 and are left out.
					double overlap = jdCircle.radius + radius - distance;
					if(overlap > 0.0){
						Candidate cand = new Candidate();
						// The candidate's distance field holds the overlap depth, not the centre
						// distance.
						cand.setDistance(overlap);
						cand.setIndex(j);
						cand.setSide(i);
						arCandidate.add(cand);
					}
				}
			}
		}
		return arCandidate;
	}
	
	/**
	 * 基準線の座標を未設定状態に初期化する<br>
	 */
	public void SetInitializeKijunPnt(){
		// Arrays are created once and then reset in place, so references taken earlier through
		// GetKijunPnt stay attached.
		if(m_aKijunPnt == null){
			m_aKijunPnt =  new JFPoint[2];
			m_aKijunPnt[0] = new JFPoint();
			m_aKijunPnt[1] = new JFPoint();
		}
		m_aKijunPnt[0].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);
		m_aKijunPnt[1].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);
	}
	/**
	 * 縦の分割線の座標を未設定状態に初期化する
	 */
	public void SetInitJushuSplitPnt(){
		SetJushuSplitPnt(new JFPoint(Float.MAX_VALUE, Float.MAX_VALUE), new JFPoint(Float.MAX_VALUE, Float.MAX_VALUE));
	}
	public void SetJushuSplitPnt(JFPoint ptTwoZero, JFPoint ptTwoOne){
		// Lazily allocated on first use; coordinates are copied into the existing points rather
		// than storing the arguments.
		if(m_aJushuSplitPnt == null){
			m_aJushuSplitPnt =  new JFPoint[2];
			m_aJushuSplitPnt[0] = new JFPoint();
			m_aJushuSplitPnt[1] = new JFPoint();
		}
		m_aJushuSplitPnt[0].SetPoint(ptTwoZero.x, ptTwoZero.y);
		m_aJushuSplitPnt[1].SetPoint(ptTwoOne.x, ptTwoOne.y);
	}
	public void SetJushuSplitPnt(JFPoint[] pt){
		// No null check: the points must already exist, as InitUI or deserialization provides.
		m_aJushuSplitPnt[0].SetPoint(pt[0].x, pt[0].y);
		m_aJushuSplitPnt[1].SetPoint(pt[1].x, pt[1].y);
	}
	/**
	 * 基準胸高円を画像の中心に初期値で設定する
	 */
	public void SetInitKeikyuuCircleByPicCenter(Bitmap bmp){
		JDCircleKeikyuu keikyuuCircle = this.m_pKijunKeikyuuCircle;
		if(keikyuuCircle == null){
			keikyuuCircle = new JDCircleKeikyuu();
			this.m_pKijunKeikyuuCircle = keikyuuCircle;
		}
		// Places the circle at the bitmap's centre, halved by integer division, with a radius of
		// 40 and a diameter value of 18.
		keikyuuCircle.x = bmp.getWidth()/2;
		keikyuuCircle.y = bmp.getHeight()/2;
		keikyuuCircle.radius =20d *2d;
		m_pKijunKeikyuuCircle.Keikyuu = 18d;
	}

	/**
	 * 胸高直径の入力ダイアログを表示し、入力値を基準胸高円に設定する
	 * @param act 現在起動中のアクティビティクラス
	 * @param editValue ダイアログの初期値
	 */
	public void SetKeikyuuEditVal(final ActFreedPictActivity act, double editValue){
		AlertDialogHelper ada = new AlertDialogHelper(act);
		Bundle bundle = new Bundle();
		ada.new EditValueDialog(new ResultCallback() {
			@Override
			public void onResult(Bundle result, boolean flg) {
				// Runs when the dialog returns; the mode read below selects which tree's data
				// store entry is refreshed.
				try {
					String str = result.getString("editOfString1");
					int i = m_pApp.getConfigStore().getMode();
					try {
						// A value that does not parse, or no staged circle, is ignored so the
						// previous reference stays, yet the refresh steps below still run.
						m_pBuffKeikyuuCircle.Keikyuu = Double.parseDouble(str);
						SetMarutaKeikyuuCircle(m_pBuffKeikyuuCircle);
					} catch (Throwable t) {

					}
					m_pApp.getDataStore().updateCircleKeikyuuByIndex(i, -1, true);
					act.getEditMode().refreshEditView();
					act.getEditMode().applyToOtherWoods(i, 101);
					act.getEditMode().applyEditAction(13);
					act.getSetupCache().refresh();
		    	} catch (Throwable t) {
		    		t.toString();
		    	}
			}
		},bundle,true, editValue);
		ada.show();
	}
	
	/**
	 * 基準線の座標更新<br>
	 * @param pntKijunPnt
	 */
	public void SetKijunPnt(JFPoint[] pntKijunPnt){
		// Copies coordinates into the existing points, so the caller's array is not kept.
		m_aKijunPnt[0].SetPoint(pntKijunPnt[0].x, pntKijunPnt[0].y);
		m_aKijunPnt[1].SetPoint(pntKijunPnt[1].x, pntKijunPnt[1].y);
	}
	
	public void SerializableCopy(CCoordinateManage coordmanage){
		// Copies coordinates of the line and split points, while the reference circle is shared
		// with the source rather than copied.
		m_aKijunPnt[0].SetPoint(coordmanage.GetKijunPnt()[0].x, coordmanage.GetKijunPnt()[0].y);
		m_aKijunPnt[1].SetPoint(coordmanage.GetKijunPnt()[1].x, coordmanage.GetKijunPnt()[1].y);
		m_aJushuSplitPnt[0].SetPoint(coordmanage.GetJushuSplitPnt()[0].x, coordmanage.GetJushuSplitPnt()[0].y);
		m_aJushuSplitPnt[1].SetPoint(coordmanage.GetJushuSplitPnt()[1].x, coordmanage.GetJushuSplitPnt()[1].y);
		m_pKijunKeikyuuCircle = coordmanage.m_pKijunKeikyuuCircle;
	}
	
	public void SetBuffKeikyuu(JDCircleKeikyuu buffKeikyuu){
		// Stores the caller's object for the dialog callback to edit and promote.
		m_pBuffKeikyuuCircle = buffKeikyuu;
	}

	public CircleDataFile GetVerification(){
		return m_pVerification;
	}

	/**
	 * 右側の円データを左側の円データに移す<br>
	 */
	@SuppressWarnings("unchecked")
	public void MoveCircleRetsu2Data() {
		// Right circles are appended after the left ones, then side 1's automatic data is
		// reinitialized.
		ArrayList<JDCircleKeikyuu> dataLeftArray = (ArrayList<JDCircleKeikyuu>) m_paCoordMakeManage[0].getCoordMakeAuto()
				.GetCircleList();
		ArrayList<JDCircleKeikyuu> dataRightArray = (ArrayList<JDCircleKeikyuu>) m_paCoordMakeManage[1].getCoordMakeAuto()
				.GetCircleList();
		int Cnt = dataRightArray.size();
		for (int i = 0; i < Cnt; i++) {
			dataLeftArray.add(dataRightArray.get(i));
		}
		this.m_paCoordMakeManage[1].getCoordMakeAuto().SetInitialize();
	}
}
