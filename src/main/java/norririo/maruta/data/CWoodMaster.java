/*
 * Keeps a list of CWood entries with a file path and an in-use flag. Only the list is serialized;
 * the path, flag and application reference are transient and come back as null, false and null
 * after deserialization. Copy and the bulk setters store shallow clones of the list, so CWood
 * entries are shared between masters.
 */
package norririo.maruta.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import norririo.maruta.SousekiApplication;

// 丸太関連のデータクラス
public class CWoodMaster implements Serializable {
	private static final long serialVersionUID = 1079317889814541500L;

	private transient String m_StrFilePath;
	private transient boolean m_bUseFlg;			//使われているか否か
	private ArrayList<CWood> m_paWood;
	private transient SousekiApplication m_pApp;
	public CWoodMaster(Context con) {
		m_StrFilePath = "";
		// Starts with two default entries at indexes 0 and 1.
		m_paWood = new ArrayList<CWood>(2); 				//丸太の独自データ配列
		m_paWood.add(0, new CWood());
		m_paWood.add(1, new CWood());
		m_pApp = (SousekiApplication)con;
		InitUI();
	}

	private void InitUI() {
		m_StrFilePath = "";
	}


	public void Copy(CWoodMaster wmSrc) {

		m_StrFilePath = wmSrc.m_StrFilePath;
		m_paWood = (ArrayList<CWood>)wmSrc.GetWoodData().clone();
		m_bUseFlg = wmSrc.m_bUseFlg;
	}

	//自身のファイルパスを返す
	public String GetFilePath() { return m_StrFilePath; }

	public boolean GetUseFlg() {
		return m_bUseFlg;
	}

	//丸太独自データをすべて返す
	public ArrayList<CWood> GetWoodData() { return m_paWood; }

	//自身のファイルパスを指定のファイルパスにセットする
	public void SetFilePath(String Path) { m_StrFilePath = Path; }

	//m_bUseFlg にsnに応じてセットする
	public void SetUseFlg(boolean sn) { this.m_bUseFlg = sn; }

	//指定の丸太独自データにセットする
	public void SetWoodArrayData(ArrayList<CWood> strListName){
		m_paWood = (ArrayList<CWood>)strListName.clone();
	}

	//引数で指定の独自データセット 範囲外のインデックスの場合は末尾に追加
	public void SetWoodData(int index, CWood wd){
		// Index -1 or any index at or past the end appends: with 2 entries, both 2 and 5 add at
		// index 2, while other negative indexes reach set and throw IndexOutOfBoundsException.
		if(index == -1 || index >= m_paWood.size()){
			m_paWood.add(wd);
		}
		else
		{
			m_paWood.set(index, wd);
		}
	}

	//ファイルパス、独自データ、使用フラグをすべてセットするメソッド
	public void SetWoodMaster(String strPath, ArrayList<CWood> wd, boolean bUseFlg) {
		m_StrFilePath = strPath;	//パスのセット
		m_paWood = (ArrayList<CWood>)wd.clone();
		m_bUseFlg = bUseFlg;
	}

}
