/*
 * Holds one log type entry: species id and name, length, gap value, two extra id and name pairs,
 * and a rate-split threshold. Values change through single setters, are partly cleared by
 * SetKobetsuZokuInit, copied with Copy and read through getters.
 */
package norririo.maruta.data;

import java.io.Serializable;

/**
 * Must be Serializable because CWoodMaster keeps a non-transient list of these that is serialized
 * with it.
 */
public class CWood  implements Serializable {
	private static final long serialVersionUID = -9148858827950942586L;
	private int m_nJushuId;					//樹種のID
	private String m_strJushu;				//樹種の名前
	private double m_dbZaichou, m_dbKuugeki; //材長, 空隙
	private int m_nKobetsu1Id;				//個別1のID
	private String m_strKobetsu1;			//個別1の名前
	private int m_nKobetsu2Id;				//個別2のID
	private String m_strKobetsu2; 			//個別2の名前
	/**
	 * Starts at Double.MAX_VALUE and keeps that value until SetRateSplit is called.
	 */
	private double m_dbRateSplit = Double.MAX_VALUE;	//比率割りの判別値

	/**
	 * Ids start at 0 and names at "" rather than null.
	 */
	public CWood() {
		m_nJushuId = 0;
		m_strJushu = "";
		m_dbZaichou = 0.0;
		m_dbKuugeki = 0.0;
		m_nKobetsu1Id = 0;
		m_strKobetsu1 = "";
		m_nKobetsu2Id = 0;
		m_strKobetsu2 = "";
	}
	
	//自身と同じクラスをもらいそのクラスの内容をコピーする
	public void Copy(CWood wdSrc){
		m_nJushuId = wdSrc.m_nJushuId;
		m_strJushu = wdSrc.m_strJushu;
		m_dbZaichou = wdSrc.m_dbZaichou;
		m_dbKuugeki = wdSrc.m_dbKuugeki;
		m_nKobetsu1Id = wdSrc.m_nKobetsu1Id;
		m_strKobetsu1 = wdSrc.m_strKobetsu1;
		m_nKobetsu2Id = wdSrc.m_nKobetsu2Id;
		m_strKobetsu2 = wdSrc.m_strKobetsu2;
	}

	//樹種IDと名称を返す
	public String GetJushu(){
		return m_strJushu;
	}
	public int GetJushuId(){
		return m_nJushuId;
	}

	//個別1の名称とIDを返す
	public String GetKobetsu1(){
		return m_strKobetsu1;
	}
	public int GetKobetsu1ID(){
		return m_nKobetsu1Id;
	}

	//個別2の名称とIDを返す
	public String GetKobetsu2(){
		return m_strKobetsu2;
	}
	public int GetKobetsu2ID(){
		return m_nKobetsu2Id;
	}

	//空隙を返す
	public double GetKuugeki(){
		return m_dbKuugeki;
	}

	//比率割りを返す
	public double GetRateSplit(){
		return m_dbRateSplit;
	}

	//材長を返す
	public double GetZaichou(){
		return m_dbZaichou;
	}

	//樹種IDと名称のセット
	public void SetJushu(String strJushu){
		m_strJushu = strJushu;
	}
	public void SetJushuId(int jushuId){
		m_nJushuId = jushuId;
	}

	//個別１の名称セット
	public void SetKobetsu1(String str){
		m_strKobetsu1 = str;
	}

	//個別２の名称セット
	public void SetKobetsu2(String str){
		m_strKobetsu2 = str;
	}

	//個別のIDと名称をすべて初期化する
	public void SetKobetsuZokuInit(){
		// Resets both extra ids and names to the constructor's values; species, length, gap and
		// rate split stay unchanged.
		m_nKobetsu1Id = 0;
		m_strKobetsu1 = "";
		m_nKobetsu2Id = 0;
		m_strKobetsu2 = "";
	}

	//個別1のIDをセットする
	public void SetKobtesu1ID(int k1){
		m_nKobetsu1Id = k1;
	}

	//個別2のIDをセットする
	public void SetKobtesu2ID(int k2){
		m_nKobetsu2Id = k2;
	}

	//空隙のセット
	public void SetKuugeki(double dbKuugeki){
		m_dbKuugeki = dbKuugeki;
	}

	//比率割のセット
	public void SetRateSplit(double dbSplitRate){
		// Any value may be stored, replacing the Double.MAX_VALUE default.
		m_dbRateSplit = dbSplitRate;
	}

	//材長のセット
	public void SetZaichou(double dbZaichou){
		m_dbZaichou = dbZaichou;
	}
}
