/*
 * Holds one manual height-measurement setup in image coordinates: a two-point baseline whose
 * coordinates stay at Float.MAX_VALUE until placed, a list of measured points, a parallel list of
 * each point's perpendicular projection onto the baseline, and a one-step undo marker.
 * SortInsertPnt adds a point and its projection at the same index, keeping both lists ordered by
 * ascending x. UpdateSuisenData recomputes the projections after the baseline moves.
 * CalcBaseDisHeight scales pixel distances by the baseline's measured length over its pixel length
 * to give a height and an along-line distance for each point. The app context, point editor and
 * export table are transient, so they are null after deserialization until set again.
 */
package norririo.maruta.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import norririo.maruta.SousekiApplication;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.camera.model.SavablePoint;

public class CCoordMakeManual implements Serializable {
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private final static long serialVersionUID = -7458598890254158610L;

	/**
	 * These codes are used both as the stored undo type and as the nPaint_Type argument that
	 * CheckTorikesiStatus compares against it.
	 */
	public final static int		TORIKESI_DATA_NULL = -1;			/* 取り消しするデータが存在しない */
	public final static int		TORIKESI_DATA_BASE = 0;				/* 元データの内容に戻す状態 */
	public final static int		TORIKESI_DATA_TAKAKU = 1;			/* 高低のデータ處理 */

	private int					m_nTorikesi_PntType;
	/**
	 * Undo index set by SetTorikesiStatus: -1 when nothing is stored, 0 or 1 for the baseline
	 * state, or the caller's ID when height data exists.
	 */
	private int					m_nTorikesi_PntIndex;

	/**
	 * Transient, so deserialization leaves this field and the two helper fields below null and
	 * does not rerun the constructor; CalcBaseDisHeight needs m_pApp.
	 */
	private transient SousekiApplication m_pApp;

	/* ベースライン */
	private JFPoint[]			m_aBasePnt;
	/* 高低データ */
	private ArrayList<JFPoint2>	m_aPolyPnt;
	/* 高低データの水線長データ */
	private ArrayList<JFPoint2>	m_aSuisenPnt;
	
	/* 測定カメラ撮影パネル */
	private transient PointEditor		m_pCoordManualController = null;
	private transient CalcTable		m_pCoordMakeManualExport = null;

	public CCoordMakeManual(Context context) {
		m_nTorikesi_PntType = TORIKESI_DATA_NULL;
		m_nTorikesi_PntIndex = -1;

		// The context is cast directly to the application class, so callers must pass the
		// application object itself; any other Context fails the cast.
		m_pApp = (SousekiApplication)context;

		/* 初期生成 */
		InitUI();
	}

	private void InitUI() {
		/* 高低データ */
		m_aPolyPnt = new ArrayList<JFPoint2>();
		/* 高低データの水線長データ */
		m_aSuisenPnt = new ArrayList<JFPoint2>();
		/* ベースライン */
		m_aBasePnt = new JFPoint[2];
		m_aBasePnt[0] = new JFPoint();
		m_aBasePnt[1] = new JFPoint();
		// Float.MAX_VALUE marks a baseline point as not yet placed; CheckBaseLineData,
		// CheckBaseLineData_First and SetInitialize all rely on this exact value.
		m_aBasePnt[0].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);
		m_aBasePnt[1].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);

		m_pCoordManualController = new PointEditor(m_pApp);
		m_pCoordMakeManualExport = new CalcTable(m_pApp);
	}

	/**
	 * 基準線に対する距離・高さの計算
	 * @param nKeyPoint
	 * @param nSelectKbn
	 * @param dHzKyori
	 * @param aData
	 * @return 傾斜0: false
	 */
	public boolean CalcBaseDisHeight(int nKeyPoint, int nSelectKbn, double dHzKyori, ArrayList<Double> aData, int nPaint_Type) {
		// Appends two values to aData, first the height dH and then the along-line distance dV of
		// key point nKeyPoint, and returns false when dV is zero or negative; a key point past
		// nSelectKbn yields 0 and 0, and so false.
		boolean		ret = true;

		double		dH = 0.0;
		double		dV = 0.0;
		JFPoint		pDrawBasePnt;
		JFPoint		pDrawSuisenPntS;
		JFPoint		pDrawSuisenPntE;
		JFPoint		pBasePnt;
		pDrawBasePnt = new JFPoint();
		pDrawSuisenPntS = new JFPoint();
		pDrawSuisenPntE = new JFPoint();

		/* 基準線の距離の取得 */
		pBasePnt = GetBasePnt()[0];
		JFPoint		pBasePnt_Gaho = GetBasePnt()[1];

		// The scale factor is dLenBase over dLenImage: the baseline length returned by the
		// coordinate manager chosen by nPaint_Type, divided by the baseline's pixel length. Both
		// endpoints must therefore be placed and distinct before this is called.
		double dLenBase = m_pApp.getDataStore().getCoordManage(nPaint_Type).GetLength_TwoPntLengthByKijunLength(new SavablePoint(pBasePnt.x, pBasePnt.y), new SavablePoint(pBasePnt_Gaho.x, pBasePnt_Gaho.y));
		double dLenImage = GeometryUtil.distance(pBasePnt, pBasePnt_Gaho);



		/* スクリーン面でのデータを取得 */
		ArrayList<JFPoint2> aScrBasePntData;
		ArrayList<JFPoint2> aScrSuisenPntData;
		aScrBasePntData = GetPolyPnt();
		aScrSuisenPntData = GetSuisenPnt();

		pDrawBasePnt.SetPoint(pBasePnt.x, pBasePnt.y);
		/* ベースライン用データの計算 */
		if ( nKeyPoint < nSelectKbn ) {
			// The first key point measures along the line from the baseline start, and later ones
			// measure from the previous point's projection, so dV is the gap between neighbours
			// and not a running total.
			if ( nKeyPoint != 0 ) {
				pDrawBasePnt.SetPoint(aScrSuisenPntData.get(nKeyPoint - 1).x, aScrSuisenPntData.get(nKeyPoint - 1).y);
			}

			pDrawSuisenPntS.SetPoint(aScrSuisenPntData.get(nKeyPoint).x, aScrSuisenPntData.get(nKeyPoint).y);
			pDrawSuisenPntE.SetPoint(aScrBasePntData.get(nKeyPoint).x, aScrBasePntData.get(nKeyPoint).y);
	
			// Example: dLenBase 10 and dLenImage 200 px give 0.05 per pixel. A point 40 px from
			// its projection gives dH 2.0, and a projection 50 px past the previous one gives dV
			// 2.5.
			dH = dLenBase * GeometryUtil.distance(pDrawSuisenPntS, pDrawSuisenPntE)/dLenImage;
			dV = dLenBase * GeometryUtil.distance(pDrawBasePnt, pDrawSuisenPntS)/ dLenImage;
		} else if ( nKeyPoint == nSelectKbn ) {
			dH = 0;
			dV = dLenBase - dHzKyori;
		}
		
		dH = GeometryUtil.roundDecimal(dH, 4, 3);
		dV = GeometryUtil.roundDecimal(dV, 4, 3);

		// Both values are appended even when false is returned, so callers that read aData in
		// pairs stay aligned.
		aData.add(dH);
		aData.add(dV);

		if ( dV <= 0 ) {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * ベース線の高さの境界判定
	 * 
	 * @return ベースラインの境界有り：true
	 */
	public boolean CheckBaseLineData() {

		// True only when all four coordinates of both endpoints differ from the unset sentinel.
		if ( (GetBasePnt()[0].x == Float.MAX_VALUE) || (GetBasePnt()[0].y == Float.MAX_VALUE) ||
			(GetBasePnt()[1].x == Float.MAX_VALUE) || (GetBasePnt()[1].y == Float.MAX_VALUE) ) {
			return false;
		}
		
		return true;
	}

	/**
	 * ベース線の高さの境界判定
	 * 
	 * @return ベースラインの境界有り：true
	 */
	public boolean CheckBaseLineData_First() {
		
		// Checks only the first endpoint, which lets SetTorikesiStatus tell a half-placed baseline
		// from an empty one.
		if ( (GetBasePnt()[0].x == Float.MAX_VALUE) || (GetBasePnt()[0].y == Float.MAX_VALUE) ) {
			return false;
		}
		
		return true;
	}

	/**
	 * 取り消し状態の確認
	 * @param nPaint_Type
	 * @param nID
	 * @return
	 */
	public boolean CheckTorikesiStatus(int nPaint_Type, int nID) {
		// Returns true in four cases: nothing is stored; a height request (TORIKESI_DATA_TAKAKU)
		// meets non-height data; a baseline request meets baseline data whose index is below 0; or
		// a height request's stored index is below nID. Every other combination returns false.
		int		nTorikesiType = m_nTorikesi_PntType;

		/*
		 * 取り消し用のデータの無し
		 */
		if ( nTorikesiType == TORIKESI_DATA_NULL ) {
			return true;
		}

		/*
		 * 高低の取り消し処理で、取り消し用のデータが高低以外の場合
		 */
		if ( nPaint_Type == TORIKESI_DATA_TAKAKU ) {
			if ( nTorikesiType != TORIKESI_DATA_TAKAKU ) {
				return true;
			}
		}

		/*
		 * ベースラインの取り消し処理の場合
		 */
		if ( nPaint_Type == TORIKESI_DATA_BASE ) {
			if ( nTorikesiType == TORIKESI_DATA_BASE ) {
				/*
				 * データが複数存在する
				 */
				if ( m_nTorikesi_PntIndex < nPaint_Type ) {
					return true;
				}
			}
		}

		/*
		 * 高低の取り消し処理の場合
		 */
		if ( nPaint_Type == TORIKESI_DATA_TAKAKU ) {
			/*
			 * データが複数存在する
			 */
			if ( m_nTorikesi_PntIndex < nID ) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 取り消し用の変数の設定(画像座標系)
	 */
	public void SetTorikesiStatus(int nID) {
		int		nPntIndex = nID;
		// Any height data takes precedence and stores the caller's ID. Otherwise the index is 1
		// when both baseline endpoints are placed, 0 when only the first is placed, and -1 with
		// the type NULL when neither is.
		if ( GetPolyPnt().size() > 0 ) {		/* 高低のデータ存在し、基線も存在する場合 */
			m_nTorikesi_PntType = TORIKESI_DATA_TAKAKU;
			m_nTorikesi_PntIndex = nPntIndex;
		} else {
			/* 基線のみが存在する場合 */
			if ( CheckBaseLineData_First() ) {
				if ( CheckBaseLineData() ) {
					m_nTorikesi_PntType = TORIKESI_DATA_BASE;
					m_nTorikesi_PntIndex = 1;
				} else {
					m_nTorikesi_PntType = TORIKESI_DATA_BASE;
					m_nTorikesi_PntIndex = 0;
				}
			} else {
				/* 取り消し用データの無し */
				m_nTorikesi_PntType = TORIKESI_DATA_NULL;
				m_nTorikesi_PntIndex = -1;
			}
		}
	}

	/**
	 * コピー処理
	 * @param pCpyCoordMakeManual
	 */
	@SuppressWarnings("unchecked")
	public void Copy(CCoordMakeManual pCpyCoordMakeManual, int nPaint_Type) {
		/*
		 * ベースラインの内容のコピー
		 */
		GetBasePnt()[0].SetPoint(pCpyCoordMakeManual.GetBasePnt()[0].x, pCpyCoordMakeManual.GetBasePnt()[0].y); 
		// Coordinates are copied into this object's own point instances, so the two objects never
		// share baseline points.
		GetBasePnt()[1].SetPoint(pCpyCoordMakeManual.GetBasePnt()[1].x, pCpyCoordMakeManual.GetBasePnt()[1].y); 

		// Clearing first empties the old list objects, and any caller still holding them from
		// GetPolyPnt or GetSuisenPnt sees them empty before the fields are replaced.
		m_aPolyPnt.clear();
		m_aSuisenPnt.clear();
		/* 座標系データのコピー */
		m_aPolyPnt = (ArrayList<JFPoint2>) pCpyCoordMakeManual.GetPolyPnt().clone();
		m_aSuisenPnt = (ArrayList<JFPoint2>) pCpyCoordMakeManual.GetSuisenPnt().clone();
	}

	/**
	 * ベースラインの取得
	 * 
	 * @return ベースライン
	 */
	public JFPoint[] GetBasePnt() {
		return m_aBasePnt;
	}

	/**
	 * ポイントコントローラの取得
	 * @return
	 */
	public PointEditor GetCoordManualContoroll() {
		return m_pCoordManualController;
	}

	public CalcTable GetCoordManualExport() {
		return m_pCoordMakeManualExport;
	}

	/**
	 * 高低データの内での最大のY地の取得
	 * 
	 * @return　高低データの最大のY値(画像)
	 */
	public JFPoint GetMaxYData() {
		int		nSize;
		JFPoint	pMaxData;

		nSize = m_aPolyPnt.size();
		// Only y is searched. x stays Float.MIN_VALUE, the smallest positive float, and y keeps
		// that value too when the list is empty or no y exceeds it.
		pMaxData = new JFPoint(Float.MIN_VALUE, Float.MIN_VALUE);
		/* 最大のY値の探索 */
		for ( int ii = 0; ii < nSize; ii++ ) {
			if ( pMaxData.y < m_aPolyPnt.get(ii).y ) {
				pMaxData.y = m_aPolyPnt.get(ii).y;
			}
		}
		
		return pMaxData;
	}

	/**
	 * 高低データの内での最小のY地の取得
	 * 
	 * @return　高低データの最小のY値(画像)
	 */
	public JFPoint GetMinYData() {
		int		nSize;
		JFPoint	pMinData;

		nSize = m_aPolyPnt.size();
		// On an empty list both coordinates stay Float.MAX_VALUE, the same value used for an
		// unplaced baseline point.
		pMinData = new JFPoint(Float.MAX_VALUE, Float.MAX_VALUE);
		/* 最小のY値の探索 */
		for ( int ii = 0; ii < nSize; ii++ ) {
			if ( pMinData.y > m_aPolyPnt.get(ii).y ) {
				pMinData.y = m_aPolyPnt.get(ii).y;
			}
		}
		
		return pMinData;
	}
	/**
	 * 高さデータの取得(スクリーン面での高さ)
	 * 
	 * @return スクリーン面での高さ
	 */
	public ArrayList<JFPoint2> GetPolyPnt() {
		// Returns the live list, so a caller's changes alter this object's data directly; entry i
		// pairs with entry i of GetSuisenPnt.
		return m_aPolyPnt;
	}

	/**
	 * 水線データの取得(スクリーン面での水線)
	 * 
	 * @return スクリーン面での水線
	 */
	public ArrayList<JFPoint2> GetSuisenPnt() {
		return m_aSuisenPnt;
	}

	/**
	 * 取り消し用のインデックスの取得
	 * 
	 * @return 取り消し用のインデックス
	 */
	public int GetTorikesiIndex() {
		return m_nTorikesi_PntIndex;
	}

	/**
	 * 取り消し処理の取得
	 * 
	 * @return
	 */
	public int GetTorikesiType() {
		return m_nTorikesi_PntType;
	}

	/**
	 * ベースラインの設定
	 * 
	 * @param pBasePnt ベースライン
	 */
	public void SetBasePnt(JFPoint[] pBasePnt) {
		m_aBasePnt[0].SetPoint(pBasePnt[0].x, pBasePnt[0].y);
		m_aBasePnt[1].SetPoint(pBasePnt[1].x, pBasePnt[1].y);
	}

	/**
	 * ポイントコントローラの設定
	 * @param pPointController
	 */
	public void SetCoordManualContoroll(PointEditor pPointController) {
		m_pCoordManualController = pPointController;
	}

	/**
	 * 手動入力の保存処理
	 * @param pManualExport
	 */
	public void SetCoordManualExport(CalcTable pManualExport) {
		m_pCoordMakeManualExport = pManualExport;
	}
	/**
	 * 初期設定
	 */
	public void SetInitialize() {
		GetBasePnt()[0].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);
		GetBasePnt()[1].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);

		m_aPolyPnt.clear();
		m_aSuisenPnt.clear();

		// Also resets the export table, which SetInitializeCoordinate leaves untouched. Neither
		// method clears the undo type or index.
		m_pCoordMakeManualExport.reset();
	}

	public void SetInitializeCoordinate() {
		GetBasePnt()[0].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);
		GetBasePnt()[1].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);

		m_aPolyPnt.clear();
		m_aSuisenPnt.clear();

	}

	/**
	 * 高さデータの保存処理
	 * 
	 * @param aPolyData 高さデータ
	 */
	@SuppressWarnings("unchecked")
	public void SetPolyPnt(ArrayList<JFPoint2> aPolyData) {
		// Shallow clone: later adds or removes on aPolyData don't reach this list, but the point
		// objects are shared. The suisen list is not adjusted to match.
		m_aPolyPnt = (ArrayList<JFPoint2>) aPolyData.clone();		
	}
	/**
	 * 水線データのセッティング
	 * 
	 * @param aSuisenData 水線データ
	 */
	@SuppressWarnings("unchecked")
	public void SetSuisenPnt(ArrayList<JFPoint2> aSuisenData) {
		m_aSuisenPnt = (ArrayList<JFPoint2>) aSuisenData.clone();
	}
	
	/**
	 * 取り消し用のインデックスの設定
	 * 
	 * @param nIndex　インデックス
	 */
	public void SetTorikesiIndex(int nIndex) {
		m_nTorikesi_PntIndex = nIndex;		
	}

	/**
	 * 取り消し処理の設定
	 * 
	 * @param nTorikesiType
	 */
	public void SetTorikesiType(int nTorikesiType) {
		m_nTorikesi_PntType = nTorikesiType;		
	}

	/**
	 * ポイントの挿入
	 * 
	 * @param pPnt
	 *            追加を行うポイント
	 * @return trueの場合追加可能
	 */
	public boolean SortInsertPnt(JFPoint2 pPnt) {
		// Accepts the point only when its perpendicular projection falls between the baseline
		// endpoints in x and the point's y is not greater than the projection's y. The point and
		// its projection are then stored at the same index.
		boolean result = false;

		/*
		 * ベースラインと追加を行うポイントとの交点の計算
		 */
		SavablePoint pCrossPnt = GeometryUtil.projectPointOnLine(GetBasePnt()[0].x, 
				GetBasePnt()[0].y, GetBasePnt()[1].x, GetBasePnt()[1].y, 
				pPnt.x, pPnt.y);
		
		JFPoint2 pTmpCrossPnt = new JFPoint2();
		pTmpCrossPnt.x = (float)pCrossPnt.x;
		pTmpCrossPnt.y = (float)pCrossPnt.y;

		/* 交点がベースライン上にあるかの確認 */
		if ( ( GetBasePnt()[0].x <= pTmpCrossPnt.x ) && (pTmpCrossPnt.x <= GetBasePnt()[1].x) && (pPnt.y <= pTmpCrossPnt.y)  ) {
		
			int nIndex = 0;
	
			// Stops at the first stored point whose x is at least the new x. With xs 10, 30 and
			// 50, a new x of 30 goes to index 1, ahead of the equal one, and an x of 60 goes to
			// index 3.
			for (nIndex = 0; nIndex < m_aPolyPnt.size(); nIndex++) {
				JFPoint	pDtaPnt = m_aPolyPnt.get(nIndex);
				if ( pPnt.x <= pDtaPnt.x ) {
					break;
				}
			}
	
			// The point object itself is stored, not a copy; inserting into both lists at one
			// index keeps them parallel.
			m_aPolyPnt.add(nIndex, pPnt);
			m_aSuisenPnt.add(nIndex, pTmpCrossPnt);
			result = true;
		}
	
		return result;
	}

	/**
	 * 水線用データの座標の更新
	 */
	public void UpdateSuisenData() {
		int		ii;

		// Recomputes each point's projection after the baseline changes; unlike SortInsertPnt,
		// there is no y test here.
		for ( ii = 0;ii < m_aPolyPnt.size();ii++ ) {
			JFPoint2	pPntData = m_aPolyPnt.get(ii);
	
			SavablePoint pCrossPnt = GeometryUtil.projectPointOnLine(GetBasePnt()[0].x, 
					GetBasePnt()[0].y, GetBasePnt()[1].x, GetBasePnt()[1].y, 
					pPntData.x, pPntData.y);
			
			JFPoint2 pTmpCrossPnt = new JFPoint2();
			pTmpCrossPnt.x = (float)pCrossPnt.x;
			pTmpCrossPnt.y = (float)pCrossPnt.y;

			/* 交点がベースライン上にあるかの確認 */
			if ( !( ( GetBasePnt()[0].x <= pTmpCrossPnt.x ) && (pTmpCrossPnt.x <= GetBasePnt()[1].x) ) ) {
				// Stops at the first projection outside the baseline's x range, which leaves that
				// entry and every later one with its old projection.
				break;
			}
	
			// set needs the suisen list to be at least as long as the poly list, which
			// SortInsertPnt maintains by inserting into both lists.
			m_aSuisenPnt.set(ii, pTmpCrossPnt);
		}
	}
}
