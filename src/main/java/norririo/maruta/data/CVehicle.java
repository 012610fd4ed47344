/*
 * Holds one transport vehicle's record: width, length, stanchion height, loading type, id and
 * name, all serializable. Values are set through the constructors, SetData or single setters,
 * copied field by field with Copy, and read through getters, one of which turns the loading type
 * into a display label.
 */
package norririo.maruta.data;

import java.io.Serializable;

//運搬車関連のデータクラス
public class CVehicle implements Serializable {
	private static final long serialVersionUID = -1017469648956834293L;
	private double m_dbVehicleYokoHaba;		//横幅
	private double m_dbVehicleTateHaba;		//縦幅（車長）
	private double m_dbVehicleStantionHeight;	//積み丈
	private int m_nVehicleLoadType;			//積み方
	private int m_nVehicleId;				//運搬車ID
	private String m_strVehicle;			//運搬車名
	
	/**
	 * The name starts as an empty string rather than null, so GetVehicle returns "" for a default
	 * vehicle.
	 */
	public CVehicle(){
		//コンストラクタ
		m_dbVehicleYokoHaba = m_dbVehicleTateHaba = m_dbVehicleStantionHeight = 0;
		m_nVehicleLoadType = 0;
		m_nVehicleId = 0;
		m_strVehicle = "";
	}
	
	public CVehicle(double dbVehicleYokoHaba, double dbVehicleTateHaba, double dbVehicleStantionHeight,
			int nVehicleLoadType, int nVehicleId, String strVehicle){
		//コンストラクタ
		m_dbVehicleYokoHaba = dbVehicleYokoHaba;
		m_dbVehicleTateHaba = dbVehicleTateHaba;
		m_dbVehicleStantionHeight = dbVehicleStantionHeight; 
		m_nVehicleLoadType = nVehicleLoadType;
		m_nVehicleId = nVehicleId;
		m_strVehicle = strVehicle;
	}
	
	//自身と同じクラスを引数でもらい、そのクラスを元にこのインスタンスにコピー
	public void Copy(CVehicle vehiSrc){
		m_dbVehicleYokoHaba = vehiSrc.m_dbVehicleYokoHaba;
		m_dbVehicleTateHaba = vehiSrc.m_dbVehicleTateHaba;
		m_dbVehicleStantionHeight = vehiSrc.m_dbVehicleStantionHeight; 
		m_nVehicleLoadType = vehiSrc.m_nVehicleLoadType;
		m_nVehicleId = vehiSrc.m_nVehicleId;
		// The name string is shared with the source; every other field is a primitive copied by
		// value.
		m_strVehicle = vehiSrc.m_strVehicle;
	}
	
	
	//取得関連 ---------------------------------
	//運搬車名を返す
	public String GetVehicle(){
		return m_strVehicle;
	}
	
	//運搬車IDを返す
	public int GetVehicleId(){
		return m_nVehicleId;
	}
	
	//積み方(縦積みor横積み)を返す 0:縦積み それ以外:横積み
	public int GetVehicleLoadType(){
		return m_nVehicleLoadType;
	}
	
	//積み方(縦積みor横積み)を文字列で返す 縦積み：横積み
	public String GetVehicleLoadTypeByStr(){
		String strReturn;
		// Only 0 maps to 縦積み; any other value, such as -1 or 2, maps to 横積み.
		if(m_nVehicleLoadType == 0){
			strReturn = "縦積み";
		}
		else{
			strReturn = "横積み";
		}
		return strReturn;
	}
	
	//積み丈を返す
	public double GetVehicleStantionHeight(){
		return m_dbVehicleStantionHeight;
	}
	
	//縦幅（もしくは長さ）を返す
	public double GetVehicleTateHaba(){
		return m_dbVehicleTateHaba;
	}
	
	//横幅を返す
	public double GetVehicleYokoHaba(){
		return m_dbVehicleYokoHaba;
	}
	
	//シリアライズ用
	//引数指定クラスを元にこのクラスにコピー
	public void SerializableCopy(CVehicle ddSrc, int iNendo) {
		Copy(ddSrc);
	}
	
	//設定関連 ----------------------------------
	//クラス内のメンバ変数をすべてセットする
	public void SetData(double dbVehicleYokoHaba, double dbVehicleTateHaba, double dbVehicleStantionHeight,
	int nVehicleLoadType, int nVehicleId, String strVehicle)
	{
		m_dbVehicleYokoHaba = dbVehicleYokoHaba;
		m_dbVehicleTateHaba = dbVehicleTateHaba;
		m_dbVehicleStantionHeight = dbVehicleStantionHeight;
		m_nVehicleLoadType = nVehicleLoadType;
		m_nVehicleId = nVehicleId;
		m_strVehicle = strVehicle;
	}
	
	//運搬車名のセット
	public void SetVehicle(String strVehicle){
		m_strVehicle = strVehicle;
	}
	
	//運搬車IDセット
	public void SetVehicleId(int vehicleId){
		m_nVehicleId = vehicleId;
	}
	
	//運搬車積み方(縦積み、横積み)をセットする
	public void SetVehicleLoadType(int nLoadType){
		// Stored unchecked; GetVehicleLoadTypeByStr treats 0 as 縦積み and anything else as 横積み.
		m_nVehicleLoadType = nLoadType;
	}
	
	//運搬車積み丈セット
	public void SetVehicleStantionHeight(double dbStantionHeight){
		m_dbVehicleStantionHeight = dbStantionHeight;
	}
	
	//運搬車縦幅セット
	public void SetVehicleTateHaba(double dbTateHaba){
		m_dbVehicleTateHaba = dbTateHaba;
	}
	
	//運搬車横幅セット
	public void SetVehicleYokoHaba(double dbYokoHaba){
		m_dbVehicleYokoHaba = dbYokoHaba;
	}
}
