/*
 * Holds the calculation settings: three wood-master slots, a vehicle and a dump, the load type
 * that chooses between them, the base-length choice, and display flags. GetKijunLengthByLoadType
 * combines the load type with the vehicle or the dump to give a base length. ChangeRateSplitMode
 * resets the split rates of each used two-entry wood master when the mode flips. Copy and
 * SetConfigVal take settings from another instance, and the SerializableCopy methods refill wood
 * data from a deserialized master. Only the non-transient flags and type numbers go through Java
 * serialization; the transient fields come back null, false or zero.
 */
package norririo.maruta.data;

import norririo.maruta.R;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import norririo.maruta.SousekiApplication;

/**
 * 計算条件
 *
 */
public class CCalcConfig implements Serializable {

	private static final long serialVersionUID = 5794220301016922263L;
	private transient SousekiApplication m_pApp;			//アプリケーション

	/**
	 * InitUI fills this with exactly three masters; SetConfigVal later swaps in a shallow clone of
	 * another list, whose size follows the source.
	 */
	private transient ArrayList<CWoodMaster> m_paWoodMaster;	//各種材積

	private boolean m_bSekisaiGauge = false;			//石歯間を使用 true:使用/false:不使用

	private transient CVehicle m_pVehicle;					//車種
	private transient CDump m_cDump;						//土場
	private int    m_nLoadType;					//荷台種類（0:運賃、1:土場登録）
	private int    m_nKijunType;					//基準長選択 0:最少木、1:最大木、2:平均木
	/**
	 * Being transient, this reads false again after deserialization, and Copy does not take it
	 * over.
	 */
	private transient boolean m_bKeikyuuShousuuFlg = false;	//径級に少表示 true:少表示 false:cm表示
	private boolean m_bShowKeikyuu = true;	//杉、ヒバ用　径級表示のON・OFF
	/**
	 * Transient like the flag above, so it returns to 0 after deserialization and Copy leaves it
	 * alone.
	 */
	private transient int m_nConfigRetsuIndex = 0;//直前の計算条件設定画面で選択したリソースIndex
	private boolean m_bRateSplitMode = false; //２丸計算ブロック選択の配分率モード

	public CCalcConfig( Context ctx ) {
		// The cast requires ctx to be the SousekiApplication instance, otherwise it throws
		// ClassCastException.
		this.m_pApp = (SousekiApplication)ctx;
		this.InitUI();
	}

	/**
	 * 初期化
	 */
	private void InitUI() {

		m_paWoodMaster = new ArrayList<CWoodMaster>(3);

		// These slots 0 to 2 are what SerializableCopy's nDestIdx addresses, and slot 0 is the one
		// InitConfDeSerializableCopy fills.
		m_paWoodMaster.add(  0, new CWoodMaster(this.m_pApp));
		m_paWoodMaster.add(  1, new CWoodMaster(this.m_pApp));
		m_paWoodMaster.add(  2, new CWoodMaster(this.m_pApp));

		m_pVehicle = new CVehicle();
		m_cDump  = new CDump();
		m_nLoadType = 0;
		m_nConfigRetsuIndex	= 0;

		m_nKijunType = 0;
	}

    /**
     * ２丸計算ブロックを選択するモード(比率モードor通常モード)をセットします。
     * モードが変わった場合は２丸の配分率を初期化します。
     * @param is_RateSplit true == ２丸ブロック比率モード //false ==  通常モード
     */
    public void ChangeRateSplitMode(boolean is_RateSplit) {

        // Rates are rewritten only when the mode actually flips; passing the current value changes
        // nothing else.
        boolean is_Changed = m_bRateSplitMode != is_RateSplit;
        m_bRateSplitMode = is_RateSplit;

        if(is_Changed){
            int size = m_paWoodMaster.size();
            CWoodMaster woodMaster;

            for(int i = 0; i < size;i++){
                woodMaster = m_paWoodMaster.get(i);
                if(m_paWoodMaster.get(i).GetUseFlg()){
                    ArrayList<CWood> woodDataArray =  woodMaster.GetWoodData();
                    if(woodDataArray != null){
                        // Leaving rate-split mode puts both entries back to Double.MAX_VALUE, and
                        // entering it gives 1.0 to the first and 0.0 to the second; for example,
                        // false to true yields rates [1.0, 0.0].
                        double plusRate = Double.MAX_VALUE;
                        double zeroRate = Double.MAX_VALUE;

                        if(m_bRateSplitMode){
                            plusRate = 1.0d;
                            zeroRate = 0.0d;
                        }
                        // Masters whose wood list holds any count other than two keep their rates
                        // as they are.
                        if(woodDataArray.size() == 2){
                            woodDataArray.get(0).SetRateSplit(plusRate);
                            woodDataArray.get(1).SetRateSplit(zeroRate);
                        }
                    }
                }
            }
        }
    }

	/**
	 * 計算条件をコピーする
	 * @param pSrc
	 */
	public void Copy( CCalcConfig pSrc){
		// Only the wood masters, vehicle, dump, load type and base-length type are taken; the
		// gauge, display and rate-split flags stay as they were, and SetConfigVal does not store
		// the empty title.
		this.SetConfigVal(
			""
			, pSrc.m_paWoodMaster
			, pSrc.m_pVehicle
			, pSrc.m_cDump
			, pSrc.m_nLoadType
			, pSrc.m_nKijunType
		);
	}

	/**
	 * 土場データの取得
	 */
	public CDump GetDumpData(){
		return( this.m_cDump);
	}
	/**
	 * 径級少表示取得
	 */
	public boolean GetKeikyuuShousuu(){
		return( m_bKeikyuuShousuuFlg);
	}
	/**
	 * 荷台種類に応じた基準長を取得
	 */
	public double GetKijunLengthByLoadType(){
		double res = 0;

		// Load type 1 or R.id.radioField takes the dump base length. Any other value
		// uses the vehicle: its load type 0 gives the width, anything else the length.
		if(	m_nLoadType == R.id.radioField || 
			m_nLoadType == 1
		 ){
			res = this.m_cDump.GetBaseLength();
		}
		else{
			// Example: load type 0 with a vehicle load type of 0 returns the width, while a
			// vehicle load type of 2 returns the length.
			if( this.m_pVehicle.GetVehicleLoadType() == 0 ){
				res = this.m_pVehicle.GetVehicleYokoHaba();	//横長<横幅>
			}else{
				res = this.m_pVehicle.GetVehicleTateHaba();	//縦長<縦幅>
			}
		}
		return res;
	}
	/**
	 * 基準長選択の取得
	 * 0:最少木、1:最大木、2:平均木
	 */
	public int GetKijunType(){
		return(this.m_nKijunType);
	}

	/**
	 * 直前の計算条件設定画面で選択したリソースIndexの取得
	 */
	public int GetLastConfigRetsuIndex(){
		return( this.m_nConfigRetsuIndex);
	}

    /**
     * ２丸計算ブロックを配分率で選択するかを返します。
     * @return true == 配分率モード  //false == 通常モード
     */
    public boolean GetRateSplitMode(){
        return( this.m_bRateSplitMode );
	}

	/**
	 * 石歯間使用の取得
	 */
	public boolean GetSekisaiGauge() {
		return( this.m_bSekisaiGauge);
	}

	/**
	 * 筏の径級表示の取得
	 */
	public boolean GetShowKeikyuu() {
		return( this.m_bShowKeikyuu);
	}

	/**
	 * 車種データの取得
	 */
	public CVehicle GetVehicleData(){
		return this.m_pVehicle;
	}

	/**
	 * 荷台種類(0:運賃、1:土場登録)
	 */
	public int GetVehicleDumpLoadType(){
		return( this.m_nLoadType);
	}

	/**
	 * 材積マスターデータの取得
	 */
	public ArrayList<CWoodMaster> GetWoodMaster() {
		return( this.m_paWoodMaster);
	}

	/**
	 * Refills slot 0 from the given master's wood data, whatever index is passed.
	 */
	public void InitConfDeSerializableCopy( CWoodMaster pSrc_Master,int nSrcIdx) {
		this.m_paWoodMaster.get(0).SetWoodArrayData(pSrc_Master.GetWoodData());
		int count = this.m_paWoodMaster.get(0).GetWoodData().size();
		for(int i=0;i < count;i++){
		}
	}
	/**
	 * シリアル化されたデータから材積マスターの材データをコピーする
	 *
	 * @param pSrc_Master
	 * @param nDestIdx
	 * @param bCopyType
	 */
	public void SerializableCopy(CWoodMaster pSrc_Master,int nDestIdx,int bCopyType){
		// nDestIdx must be a valid index of the current wood-master list (0 to 2 after
		// construction), or get throws IndexOutOfBoundsException.
		this.m_paWoodMaster.get(nDestIdx).SetWoodArrayData(pSrc_Master.GetWoodData());
	}

	/**
	 * 計算条件を設定する
	 * @param strTitle
	 * @param Src_WM
	 * @param pSrc_Vehicle
	 * @param pSrc_Dump
	 * @param nSrc_loadtype
	 * @param nSrc_kijuntype
	 */
	public void SetConfigVal(
		String strTitle
		,ArrayList<CWoodMaster> Src_WM
		,CVehicle pSrc_Vehicle
		,CDump pSrc_Dump
		,int nSrc_loadtype
		,int nSrc_kijuntype
	){

		// ArrayList.clone is shallow, so this config then shares the same CWoodMaster objects with
		// the source, and edits to one master show in both.
		this.m_paWoodMaster = (ArrayList<CWoodMaster>)Src_WM.clone();
		// Vehicle and dump keep their own instances and receive values through Copy, unlike the
		// wood list, which is replaced.
		this.m_pVehicle.Copy(pSrc_Vehicle);
		this.m_cDump.Copy(pSrc_Dump);

		this.m_nLoadType = nSrc_loadtype;

		this.m_nKijunType = nSrc_kijuntype;
	}

	/**
	 * 径級少表示設定
	 */
	public void SetKeikyuuShousuu( boolean bSet){
		this.m_bKeikyuuShousuuFlg = bSet;
	}

	/**
	 * 基準長選択の設定
	 * 0:最少木、1:最大木、2:平均木
	 */
	public void SetKijunType(int nSet){
		this.m_nKijunType = nSet;
	}

	public void SetLastConfigRetsuIndex( int nSet){
		this.m_nConfigRetsuIndex = nSet;
	}

	/**
	 * ２丸計算ブロックを配分率で選択するかを設定します。
	 * @param is_RateSplit :true == 配分率モード //false == 通常モード
	 */
	public void SetRateSplitMode(boolean is_RateSplit ){
	    // Stores only the flag; unlike ChangeRateSplitMode, it leaves the split rates of the wood
	    // data untouched.
	    this.m_bRateSplitMode = is_RateSplit;
	}

	/**
	 * 石歯間の設定
	 */
	public void SetSekisaiGauge( boolean is_SekisaiGauge){
		this.m_bSekisaiGauge = is_SekisaiGauge;
	}

	/**
	 * 筏の径級表示の設定
	 */
	public void SetShowKeikyuu( boolean is_show) {
		this.m_bShowKeikyuu = is_show;
	}

	/**
	 * 車種データの設定
	 * @param pSrc
	 */
	public void SetVehicleData(CVehicle pSrc){
		// Keeps the held vehicle instance and passes pSrc to its Copy instead of storing the
		// reference.
		this.m_pVehicle.Copy(pSrc);
	}

	/**
	 * 荷台種類を設定
	 */
	public void SetVehicleDumpLoadType( int nSet){

		this.m_nLoadType = nSet;
	}

}
