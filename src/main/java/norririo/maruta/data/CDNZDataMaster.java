/*
 * Holds master selection lists, each a list of dfSmzInterData. SetSmzIntentData(Intent, strID)
 * loads one list per call: it reads a count extra and numbered bundles under the key prefix strID
 * and appends the parsed entries to the list that matches strID. The no-argument SetSmzIntentData
 * writes the vehicle and wood lists back out in the same key layout, with numbers stored as
 * strings. The keikyuu lookups work only when exactly one keikyuu entry is loaded, and they treat
 * its selectors as ascending integers, an order the loader creates by sorting. The two kobetsu
 * titles keep their built-in defaults unless an intent supplies non-empty replacements.
 */
package norririo.maruta.data;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class CDNZDataMaster {
	/**
	 * The getters below return these live lists, so any edit a caller makes changes the master
	 * data.
	 */
	private ArrayList<dfSmzInterData>	m_paVehicleData;
	private ArrayList<dfSmzInterData>	m_paWoodData;

	private ArrayList<dfSmzInterData>	m_paKeikyuuData;	/* 経級 */
	private ArrayList<dfSmzInterData>	m_paZaichouData;	/* 材長 */
	private ArrayList<dfSmzInterData>	m_paKobetsu1Data;	/* 個別属性1 */
	private ArrayList<dfSmzInterData>	m_paKobetsu2Data;	/* 個別属性2 */

	/**
	 * SetKobetsuTitle replaces entries one index at a time; GetKobetuTitle returns this same
	 * array, so callers see later replacements.
	 */
	private String[]					m_aStrKobetsuTitle = new String[] {"個別属性1", "個別属性2"};

	/* 経級 Mode */
	public enum KeikyuuMode {
		/**
		 * getValue yields 0, 1 and 2, but GetKeikyuuUpDown switches on the constants themselves
		 * and returns 0 for KEIKYUU_OTHER.
		 */
		KEIKYUU_BIG(0),
		KEIKYUU_SMALL(1),
		KEIKYUU_OTHER(2);

		private final int value;

		private KeikyuuMode(int value) {
		    this.value = value;
		}

		public int getValue() {
		    return value;
		}
	}
	
	/**
	 * These strings serve both as the key prefixes inside bundles and as the strID values that the
	 * loader compares by reference.
	 */
	public static final String INTENT_DATA_VEHICLE = "Vehicle";
	public static final String INTENT_DATA_WOOD = "Wood";
	public static final String INTENT_DATA_KEIKYUU = "Keikyuu";
	public static final String INTENT_DATA_ZAICHOU = "Zaichou";
	public static final String INTENT_DATA_KOBETSU1= "Kobetsu1";
	public static final String INTENT_DATA_KOBETSU1TITLE= "Kobetsu1Title";
	public static final String INTENT_DATA_KOBETSU2 = "Kobetsu2";
	public static final String INTENT_DATA_KOBETSU2TITLE = "Kobetsu2Title";			/* 個別属性2 */

	/**
	 * コンストラクタ
	 */
	public  CDNZDataMaster() {
		m_paVehicleData = new ArrayList<dfSmzInterData>();
		m_paWoodData = new ArrayList<dfSmzInterData>();

		m_paKeikyuuData = new ArrayList<dfSmzInterData>();
		m_paZaichouData = new ArrayList<dfSmzInterData>();
		m_paKobetsu1Data = new ArrayList<dfSmzInterData>();
		m_paKobetsu2Data = new ArrayList<dfSmzInterData>();
	}

	/**
	 * 経級の割当
	 * @param nValue
	 * @return
	 */
	public int GetKeikyuuByRadius(double nValue) {
		// Returns 0 unless exactly one keikyuu entry exists. Otherwise it scans from the largest
		// selector down for the first one not above nValue * 200, falling back to the smallest.
		int		nSelectorSz = m_paKeikyuuData.size();
		int		nRetValue = 0;
		int		nListValue = 0;

		if ( nSelectorSz == 1 ) {
			nSelectorSz = m_paKeikyuuData.get(0).GetSelector().size();
			int		ii;
			for ( ii = nSelectorSz - 1;ii >= 0;ii-- ) {
				nListValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(ii));
				// Example with selectors 10, 12 and 14: nValue 0.065 gives a limit of 13 and
				// returns 12, while nValue 0.03 gives 6, nothing qualifies, and 10 is returned.
				if ( nListValue <= (nValue * 100 * 2.0) ) {
					break;
				}
			}

			// When the loop runs out, nListValue already holds item 0 and this reread gives the
			// same value; an empty selector list returns 0.
			if (ii < 0) {
				if ( nSelectorSz > 0 ) {
					nListValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(0));
				}
			}

			nRetValue = nListValue;
		}

		return nRetValue;
	}	
	
	/**
	 * 項目リストから取得(一番近い大きめの項目を取得)
	 * @param nValue
	 * @return
	 */
	public int GetKeikyuuOneBig(int nValue) {
		int		nSelectorSz = m_paKeikyuuData.size();
		int		nRetValue = 0;

		// Finds the largest selector not above nValue and returns the next larger one, or returns
		// that selector itself when it is already the largest.
		if ( nSelectorSz == 1 ) {
			nSelectorSz = m_paKeikyuuData.get(0).GetSelector().size();
			for ( int ii = nSelectorSz - 1;ii >= 0;ii-- ) {
				int	nListValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(ii));
				if ( nListValue <= nValue ) {
					// Example with 10, 12 and 14: nValue 11 gives 12, nValue 12 or 13 gives 14,
					// nValue 14 or more gives 14, and nValue below 10 finds nothing and returns 0.
					if ( ii == (nSelectorSz - 1) ) {
						return nListValue;
					} else {
						return Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(ii + 1));
					}
				}
			}
		}

		return nRetValue;
	}

	/**
	 * 項目リストから取得(一番近い小さめの項目を取得)
	 * @param nValue
	 * @return
	 */
	public int GetKeikyuuOneSmall(int nValue) {
		int		nSelectorSz = m_paKeikyuuData.size();
		int		nRetValue = 0;
		int		nListValue = 0;

		// Returns the largest selector strictly below nValue, or the smallest selector when none
		// is below.
		if ( nSelectorSz == 1 ) {
			nSelectorSz = m_paKeikyuuData.get(0).GetSelector().size();
			int		ii;
			for ( ii = nSelectorSz - 1;ii >= 0;ii-- ) {
				nListValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(ii));
				// Example with 10, 12 and 14: nValue 13 gives 12, nValue 12 gives 10, nValue 10 or
				// less gives 10, and nValue 20 gives 14.
				if ( nListValue < nValue ) {
					break;
				}
			}

			if (ii < 0) {
				if ( nSelectorSz > 0 ) {
					nListValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(0));
				}
			}

			nRetValue = nListValue;
		}

		return nRetValue;
	}

	/**
	 * 項目リストから指定方向に一番近い項目を取得
	 * @param nValue
	 * @param nKBN
	 * @return
	 */
	public int GetKeikyuuUpDown(int nValue, KeikyuuMode nKBN) {
		int		nSelectorSz = m_paKeikyuuData.size();
		int		nRetValue = 0;
		int		nListValue = 0;

		if ( nSelectorSz == 1 ) {
			nSelectorSz = m_paKeikyuuData.get(0).GetSelector().size();

			// KEIKYUU_BIG repeats the GetKeikyuuOneBig search and KEIKYUU_SMALL repeats
			// GetKeikyuuOneSmall. A null mode, KEIKYUU_OTHER, or a BIG search that finds nothing
			// returns 0.
			if ( nKBN == null ) {
				return nRetValue;
			}

			switch( nKBN ) {
				case KEIKYUU_BIG:
					{

					for ( int ii = nSelectorSz - 1;ii >= 0;ii-- ) {
						nListValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(ii));
						if ( nListValue <= nValue ) {
							if ( ii == (nSelectorSz - 1) ) {
								return nListValue;
							} else {
								return Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(ii + 1));
							}
						}
					}
					}
					break;
				case KEIKYUU_SMALL:
					{
					int		nOptValue = 0;
					int		ii;

					for ( ii = nSelectorSz - 1;ii >= 0;ii-- ) {
						nOptValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(ii));
						if ( nOptValue < nValue ) {
							break;
						}
					}

					if (ii < 0) {
						if ( nSelectorSz > 0 ) {
							nOptValue = Integer.parseInt(m_paKeikyuuData.get(0).GetSelector().get(0));
						}
					}

					nRetValue = nOptValue;
					}
					break;
				default:
					break;
			}
		}

		return nRetValue;
	}

	public final ArrayList<dfSmzInterData> GetKeikyuuDataArray() {
		return m_paKeikyuuData;
	}

	public  final ArrayList<dfSmzInterData> GetKobetsu1DataArray() {
		return m_paKobetsu1Data;
	}

	public final ArrayList<dfSmzInterData> GetKobetsu2DataArray() {
		return m_paKobetsu2Data;
	}

	public final String[]  GetKobetuTitle() {
		return m_aStrKobetsuTitle;
	}


	public final ArrayList<dfSmzInterData> GetVehicleDataArray() {
		return m_paVehicleData;
	}

	public final ArrayList<dfSmzInterData> GetWoodDataArray() {
		return m_paWoodData;
	}

	/**
	 * Only the first zaichou entry is exposed; the result is null when none was loaded.
	 */
	public final dfSmzInterData GetZaichouDataArray() {
		dfSmzInterData	rtnValue = null;
		if ( (m_paZaichouData != null) && (m_paZaichouData.size() > 0) ) {
			rtnValue = m_paZaichouData.get(0);
		}
		return rtnValue;
	}

	/**
	 * 指定した位置の車両データの削除
	 * @param index
	 */
	public void RemoveVehicleData(int index) {
		// ArrayList.get throws for an index out of range; a null entry is left in place and
		// nothing is removed.
		if (m_paVehicleData.get(index) == null) {
			return;
		}

		m_paVehicleData.remove(index);
	}

	public void SetDNZKeikyuuData(int pos, dfSmzInterData datas) {
		// pos -1 appends; any other value replaces the entry at that index, which must already
		// exist. The vehicle and wood setters below follow the same rule.
		if ( pos == -1 ) {
			m_paKeikyuuData.add(datas);
		} else {
			m_paKeikyuuData.set(pos, datas);
		}
	}

	/**
	 * 選択した場所に車両データの書き込み
	 * @param pos
	 * @param datas
	 */
	public void SetDNZVehicleData(int pos, dfSmzInterData datas) {
		if (pos == -1) {
			m_paVehicleData.add(datas);
		} else {
			m_paVehicleData.set(pos, datas);
		}
	}

	/**
	 * 選択した場所に木材データの書き込み
	 * @param pos
	 * @param datas
	 */
	public void SetDNZWoodData(int pos, dfSmzInterData datas) {
		if ( pos == -1 ) {
			m_paWoodData.add(datas);
		} else {
			m_paWoodData.set(pos, datas);
		}
	}

	public void SetKobetsuTitle(Intent intent) {
		String		strTitle1;
		String		strTitle2;

		strTitle1 = intent.getStringExtra(INTENT_DATA_KOBETSU1TITLE);
		strTitle2 = intent.getStringExtra(INTENT_DATA_KOBETSU2TITLE);
		// A missing or empty extra keeps the current title, so titles set earlier survive a later
		// intent that lacks them.
		if ( (strTitle1 != null) && !strTitle1.equals("") ) {
			m_aStrKobetsuTitle[0] = strTitle1;
		}

		if ( (strTitle2 != null) && !strTitle2.equals("") ) {
			m_aStrKobetsuTitle[1] = strTitle2;
		}
	}

	/**
	 * SMZInterData >>> Bundle, Intent
	 * 
	 */
	public Bundle SetSmzIntentData() {
		// Writes only the vehicle and wood lists. Yomi is read at the same index as each selector,
		// and is written only where the yomi list has an item at that index.
		int				nSize = m_paVehicleData.size();
		Bundle			teisuData = new Bundle();
		Bundle			dataStrBundle;

		// Counts and input modes are written as strings, and the loader reads them back with
		// Integer.parseInt.
		teisuData.putString("VehicleCnt", ""+nSize);
		for (int ii= 0;ii < nSize;ii++) {
			dataStrBundle = new Bundle();

			dataStrBundle.putString("VehicleTitle", m_paVehicleData.get(ii).GetTitle());
			dataStrBundle.putString("VehicleTitleYomi", m_paVehicleData.get(ii).GetTitleYomi());
			dataStrBundle.putString("VehicleOption", m_paVehicleData.get(ii).GetOption());
			dataStrBundle.putString("VehicleInputMode", ""+m_paVehicleData.get(ii).GetInputMode());
			// The data type is written, but the loader never reads this key; it sets the type from
			// strID instead.
			dataStrBundle.putString("VehicleDataType", m_paVehicleData.get(ii).GetDNZDataType().toString());

			int			nCnt = m_paVehicleData.get(ii).GetSelector().size();
			dataStrBundle.putString("VehicleSelectCnt", "" + nCnt);
			for (int jj= 0;jj < nCnt;jj++) {
				dataStrBundle.putString("VehicleSelect"+jj, m_paVehicleData.get(ii).GetSelector().get(jj));
				if (jj < m_paVehicleData.get(ii).GetSelectorYomi().size()) {
					dataStrBundle.putString("VehicleSelectYomi"+jj, m_paVehicleData.get(ii).GetSelectorYomi().get(jj));
				}
			}

			// Example: two vehicles produce VehicleCnt "2" plus nested bundles Vehicle0 and
			// Vehicle1, each holding VehicleSelectCnt and VehicleSelect0, VehicleSelect1 and so
			// on.
			teisuData.putBundle("Vehicle"+ii,  dataStrBundle);
		}	

		// Wood
		nSize = m_paWoodData.size();
		teisuData.putString("WoodCnt", ""+nSize);
		for (int ii= 0;ii < nSize;ii++) {
			dataStrBundle = new Bundle();

			dataStrBundle.putString("WoodTitle", m_paWoodData.get(ii).GetTitle());
			dataStrBundle.putString("WoodTitleYomi", m_paWoodData.get(ii).GetTitleYomi());
			dataStrBundle.putString("WoodOption", m_paWoodData.get(ii).GetOption());
			dataStrBundle.putString("WoodInputMode", ""+m_paWoodData.get(ii).GetInputMode());
			dataStrBundle.putString("WoodDataType", m_paWoodData.get(ii).GetDNZDataType().toString());

			int			nCnt = m_paWoodData.get(ii).GetSelector().size();
			dataStrBundle.putString("WoodSelectCnt", "" + nCnt);
			for (int jj = 0;jj < nCnt;jj++) {
				dataStrBundle.putString("WoodSelect" + jj, m_paWoodData.get(ii).GetSelector().get(jj));
				if (jj < m_paWoodData.get(ii).GetSelectorYomi().size()) {
					dataStrBundle.putString("WoodSelectYomi"+jj, m_paWoodData.get(ii).GetSelectorYomi().get(jj));
				}
			}

			teisuData.putBundle("Wood" + ii,  dataStrBundle);
		}	

		return teisuData;
	}

	/**
	 * Bundle >>> SMZInterData, Intent
	 * 
	 */
	@SuppressWarnings("unchecked")
	public 	void SetSmzIntentData(Intent intent, String strID) {
		int				nSize = 0;
		int				nSelectorSize = 0;

		// Integer.parseInt throws NumberFormatException when the count extra is missing or not a
		// number, so the data for this prefix must be present.
		nSize = Integer.parseInt(intent.getStringExtra(strID + "Cnt"));
		for (int ii = 0;ii < nSize;ii++) {
			Bundle bundle = intent.getBundleExtra(strID + ii);
			dfSmzInterData		SmzData = new dfSmzInterData();

			// Every field key carries the strID prefix, which matches the layout written by the
			// no-argument SetSmzIntentData.
			SmzData.SetTitle( bundle.getString(strID + "Title"));
			SmzData.SetTitleYomi( bundle.getString(strID + "TitleYomi"));
			SmzData.SetOption( bundle.getString(strID + "Option"));
			SmzData.SetInputMode(Integer.parseInt( bundle.getString(strID + "InputMode")));

			nSelectorSize = Integer.parseInt( bundle.getString(strID + "SelectCnt"));
			for (int jj= 0; jj< nSelectorSize; jj++) {
				SmzData.SetSelector(-1, bundle.getString(strID + "Select" + jj));
				// Yomi is read only where present, mirroring the writer, which omits it wherever
				// the source yomi list is shorter.
				if (bundle.getString(strID + "SelectYomi" + jj) != null) {
					SmzData.SetSelectorYomi(-1, bundle.getString(strID + "SelectYomi" + jj));
				}
			}

			// strID is compared by reference, so it must be one of the INTENT_DATA_ constants or
			// an equal literal, which Java interns; a string built at runtime matches nothing, and
			// its entries fall through to the final continue.
			if (strID == INTENT_DATA_VEHICLE) {
				SmzData.SetDNZDataType(norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_VEHICLE);
				m_paVehicleData.add(SmzData);
			} else if (strID == INTENT_DATA_WOOD) {
				SmzData.SetDNZDataType(norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_WOOD);
				m_paWoodData.add(SmzData);
			} else if ( strID == INTENT_DATA_KEIKYUU ) {
				/* 選択候補項目のソートを行う */
				ArrayList<String>	pSelectCandidate = (ArrayList<String>) SmzData.GetSelector().clone();
				nSelectorSize = pSelectCandidate.size();
				ArrayList<Integer>	pTmpData = new ArrayList<Integer>(nSelectorSize);

				for ( int jj = 0;jj < nSelectorSize;jj++ ) {
					pTmpData.add(jj, Integer.parseInt(pSelectCandidate.get(jj)));
				}

				Object[]	aTmpData = pTmpData.toArray();
				Arrays.sort(aTmpData);

				for ( int jj = 0;jj < nSelectorSize;jj++ ) {
					// Each sorted value is written as both the selector and the yomi at index jj,
					// so keikyuu yomi always equal the numbers.
					SmzData.SetSelector(jj, String.valueOf(aTmpData[jj]));		/* Stringに変換 */
					SmzData.SetSelectorYomi(jj, String.valueOf(aTmpData[jj]));	/* Stringに変換 */
				}

				SmzData.SetDNZDataType(norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_KEIKYUU);
				m_paKeikyuuData.add(SmzData);
				/* 選択肢のソート終了 */
			} else if ( strID == INTENT_DATA_ZAICHOU ) {
				SmzData.SetDNZDataType(norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_ZAICHOU);
				m_paZaichouData.add(SmzData);
			} else if ( (strID == INTENT_DATA_KOBETSU1) || (strID== INTENT_DATA_KOBETSU2) ) {
				ArrayList<dfSmzInterData>			pArrayData = null;

				if ( strID == INTENT_DATA_KOBETSU1 ) {
					SmzData.SetDNZDataType(norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_KOBETSU1);
					pArrayData = m_paKobetsu1Data;
				} else if (strID== INTENT_DATA_KOBETSU2) {
					SmzData.SetDNZDataType(norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_KOBETSU2);
					pArrayData = m_paKobetsu2Data;

				}

				if ( pArrayData != null ) {
					pArrayData.add(SmzData);
				}
			} else {
				// For an unknown prefix, the bundles are still parsed, but nothing is kept.
				continue;
			}
		}	
	}
}
