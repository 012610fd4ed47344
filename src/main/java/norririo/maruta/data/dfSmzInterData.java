/*
 * Holds one attribute interface definition: a title and its reading, an option string, an input
 * mode, and a DnzType telling what kind of data it supplies. It also keeps two parallel string
 * lists, one of selector values and one of their readings. Values are read by index or searched by
 * text, and the lists are edited in place through SetSelector and SetSelectorYomi.
 */
package norririo.maruta.data;

import java.util.ArrayList;

/**
 * dfSmzインターフェース素材データ
 *
 */
public class dfSmzInterData {
	private DnzType m_eDNZDataType = DnzType.DNZTYPE_VEHICLE;
	public enum DnzType {
		/**
		 * Each constant carries a fixed int exposed by getValue: 2 to 7, and 100 for
		 * DNZTYPE_OTHER.
		 */
		DNZTYPE_VEHICLE(2),
		DNZTYPE_WOOD(3),
		DNZTYPE_KEIKYUU(4),
		DNZTYPE_KOBETSU1(5),
		DNZTYPE_KOBETSU2(6),
		DNZTYPE_ZAICHOU(7),
		DNZTYPE_OTHER(100);

		private final int value;

		private DnzType(int itemNo) {
			this.value = itemNo;
		}

		public int getValue() {
			return this.value;
		}
	}

	private String m_strTitle;
	private String m_strTitleYomi;
	private String m_strOption = "";
	/**
	 * A default-constructed instance has a null title, an empty option, input mode 1 and type
	 * DNZTYPE_VEHICLE.
	 */
	private int m_nInputMode = 1;
	private ArrayList<String> m_paZokuSelecters = new ArrayList<String>();
	private ArrayList<String> m_paZokuSelectersYomi = new ArrayList<String>();

	public static final int SELECTORPARAM_ID = 0;
	public static final int SELECTORPARAM_YOKO = 1;
	public static final int SELECTORPARAM_KUUGEKI = 2;
	/**
	 * The index constants overlap: ZAICHOU shares 1 with YOKO, and OKUYUKI shares 2 with KUUGEKI.
	 * Which name applies depends on the list being read.
	 */
	public static final int SELECTORPARAM_HEIGHT = 3;
	public static final int SELECTORPARAM_ZAICHOU = 1;
	public static final int SELECTORPARAM_OKUYUKI = 2;

	public static final String DNZ_VEHICLE = "車両属性";
	public static final String DNZ_WOOD = "樹種属性";

	/**
	 * コンストラクタを呼び出します。
	 */
	public dfSmzInterData() {
	}

	/**
	 * コンストラクタを呼び出します。
	 * 
	 * @param strTitle   インターフェースのタイトル（漢字）
	 * @param strTitleYomi   インターフェースのタイトル（よみ）
	 * @param strOption     オプション
	 * @param nInputMode    入力モード
	 * @param eDataType インターフェースにより、取得するものが何かを判断する　DNZTYPE_VEHICLE, DNZTYPE_WOOD    他
	 * @param paZokuSelecters 属性データセット（種数と一緒）
	 * @param paZokuSelectersYomi   属性データセット（よみ）
	 */
	public dfSmzInterData(String strTitle, String strTitleYomi, String strOption, int nInputMode,
			DnzType eDataType,
			ArrayList<String> paZokuSelecters, ArrayList<String> paZokuSelectersYomi) {
		this.m_strTitle = strTitle;
		this.m_strTitleYomi = strTitleYomi;
		this.m_strOption = strOption;
		this.m_nInputMode = nInputMode;
		this.m_eDNZDataType = eDataType;
		// ArrayList.clone makes shallow copies, so later changes to the caller's lists do not
		// reach this object. A null list argument throws NullPointerException.
		this.m_paZokuSelecters = (ArrayList<String>) paZokuSelecters.clone();
		this.m_paZokuSelectersYomi = (ArrayList<String>) paZokuSelectersYomi.clone();
	}

	/**
	 * 素材データタイプを取得します。
	 * 
	 * @return　タイプ　DNZTYPE_VEHICLE, DNZTYPE_WOOD, DNZTYPE_KEIKYUU, DNZTYPE_KOBETSU1, DNZTYPE_KOBETSU2, DNZTYPE_ZAICHOU, DNZTYPE_OTHER
	 */
	public DnzType GetDNZDataType() {
		return m_eDNZDataType;
	}
	
	/**
	 * 属性インターフェースの入力モードを取得します。
	 * 
	 * @return　入力モード
	 */
	public int GetInputMode() {
		return this.m_nInputMode;
	}

	/**
	 * 属性インターフェースのオプションを取得します。
	 * 
	 * @return　オプション
	 */
	public String GetOption() {
		return this.m_strOption;
	}

	/**
	 * 属性情報（種数と一緒に）を取得します。
	 * 
	 * @return　属性と種数の組み合わせコレクション
	 */
	public final ArrayList<String> GetSelector() {
		return this.m_paZokuSelecters;
	}

	/**
	 * 属性情報をパラメータ指定で取得します。
	 * 
	 * @param nParam   属性のパラメータIndex SELECTORPARAM_**で列挙
	 * @return　指定パラメータの属性、無い場合は空文字
	 */
	public final String GetSelectorByParam(int nParam) {
		// Returns an empty string only when the list is null or empty. When the list has elements,
		// an index outside it throws IndexOutOfBoundsException.
		if (m_paZokuSelecters != null)
			if (m_paZokuSelecters.size() > 0)
				return m_paZokuSelecters.get(nParam);
		return "";
	}

	/**
	 * 属性情報（種数と一緒に）のよみ版を取得します。
	 * 
	 * @return　属性と種数の組み合わせコレクション　よみ版
	 */
	public final ArrayList<String> GetSelectorYomi() {
		return this.m_paZokuSelectersYomi;
	}

 /**
  * 指定の属性項目は何番目かを取得します。
  * 
  * @param aData   検索する属性項目名
  * @return　属性項目Index　無かったときは0を返す
  */
	public int GetStringArrayIndexByString(String aData) {
		// Returns the first index whose text equals aData. A missing value also yields 0, which
		// cannot be told apart from a match at index 0.
		int idx = 0;
		int nTemp = m_paZokuSelecters.size();
		for (int i = 0; i < nTemp; i++) {
			if (m_paZokuSelecters.get(i).toString().equals(aData)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	public String GetTitle() {
		return this.m_strTitle;
	}
	public String GetTitleYomi() {
		return this.m_strTitleYomi;
	}

	public void SetDNZDataType(DnzType eDataType) {
		this.m_eDNZDataType = eDataType;
	}

	public void SetInputMode(int nInputMode) {
		this.m_nInputMode = nInputMode;
	}

	public void SetOption(String strOption) {
		this.m_strOption = strOption;
	}

	public void SetSelector(int nIndex, String strZokusei) {
		// An nIndex of -1 appends; any other value replaces the element at that position and must
		// be an existing index.
		if (nIndex == -1)
			m_paZokuSelecters.add(strZokusei);
		else
			this.m_paZokuSelecters.set(nIndex, strZokusei);
	}

	public void SetSelectorYomi(int nIndex, String strYomi) {
		if (nIndex == -1)
			m_paZokuSelectersYomi.add(strYomi);
		else
			this.m_paZokuSelectersYomi.set(nIndex, strYomi);
	}

	public void SetTitle(String strTitle) {
		this.m_strTitle = strTitle;
	}
	public void SetTitleYomi(String strTitleYomi) {
		this.m_strTitleYomi = strTitleYomi;
	}

}
