/*
 * Stores the settings used to pick out logs in a photo: HSV ranges, blur bounds, a minimum point
 * distance, a search strength, a min and a max circle, and an outline of the area to search.
 * Values arrive through SetAllParam, SetInitParam, single setters, Copy or LoadCVParam. The two
 * circle radii feed the hosei getters, which feed the two 8Bunkatsu methods that derive radius
 * limits. The outline becomes an android Path, either as stored or converted to screen
 * coordinates, with a whole-bitmap rectangle when it is empty.
 */
package norririo.maruta.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.primitiv.EndianInt;
import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JFPoint;

//丸太を判別するパラメータ群を格納するためのクラス
public class COpenCVParameter implements Serializable {
	private static final long serialVersionUID = 6208621563751308758L;
	/**
	 * Scale factor for the hosei radius adjustments; at 0.0, r - r*rate and r + r*rate both equal
	 * r, so hosei and plain radii match.
	 */
	public final static double CIRCLE_SIZE_RATE = 0.0;
	private int m_nHSV_H_Min, m_nHSV_H_Max;			//HSV値を格納
	private int m_nHSV_S_Min, m_nHSV_S_Max;
	private int m_nHSV_V_Min, m_nHSV_V_Max;
	private int m_nGaussian_Min, m_nGaussian_Max;	//ガウシアンぼかし
	private int m_nCircleMinDistance;				//丸太内円判別用 点と点の距離
	private int m_nCircleSearchPower;				//丸太内円判別用 丸太の内円判別の際の検索強度
	private JDCircle m_nCircleMinData, m_nCircleMaxData;
	private ArrayList<JFPoint> m_paAreaLimitPath;		//写真上の丸太判別エリア

	/**
	 * Transient, so it is not written out when serialized and is null in a deserialized instance.
	 */
	private transient SousekiApplication m_pApp;

	//コンストラクタ
	public COpenCVParameter(Context con){
		m_nHSV_H_Min = m_nHSV_H_Max = 0;
		m_nHSV_S_Min = m_nHSV_S_Max = 0;
		m_nHSV_V_Min = m_nHSV_V_Max = 0;
		m_nGaussian_Min = m_nGaussian_Max = 0;
		m_nCircleMinDistance = 0;
		m_nCircleSearchPower = 0;
		m_nCircleMinData = new JDCircle();
		m_nCircleMaxData = new JDCircle();
		m_paAreaLimitPath = new ArrayList<JFPoint>();
		// The context must be the application object; any other Context makes this cast throw
		// ClassCastException.
		m_pApp = (SousekiApplication)con;

		InitUI();
	}

	private void InitUI() {

	}

	public void Copy(COpenCVParameter opCopy, boolean bAreaLimit){
		m_nHSV_H_Min = opCopy.m_nHSV_H_Min;
		m_nHSV_H_Max = opCopy.m_nHSV_H_Max;
		m_nHSV_S_Min = opCopy.m_nHSV_S_Min;
		m_nHSV_S_Max = opCopy.m_nHSV_S_Max;
		m_nHSV_V_Min = opCopy.m_nHSV_V_Min;
		m_nHSV_V_Max = opCopy.m_nHSV_V_Max;
		m_nGaussian_Min = opCopy.m_nGaussian_Min;
		m_nGaussian_Max = opCopy.m_nGaussian_Max;
		m_nCircleMinDistance = opCopy.m_nCircleMinDistance;
		m_nCircleSearchPower = opCopy.m_nCircleSearchPower;
		// The circle objects are shared by reference, so a later SetCircleMinRadius or
		// SetCircleMaxRadius on either instance changes both.
		m_nCircleMinData = opCopy.m_nCircleMinData;
		m_nCircleMaxData = opCopy.m_nCircleMaxData;
		// With bAreaLimit false or a null source list the current outline is kept; otherwise a
		// shallow clone is stored, so the list is separate but its JFPoint objects are shared.
		if(bAreaLimit){
			if(opCopy.m_paAreaLimitPath != null){
				m_paAreaLimitPath = (ArrayList<JFPoint>)opCopy.m_paAreaLimitPath.clone();
			}
		}
	}

	//画像判別範囲の座標列を返す
	public ArrayList<JFPoint> GetAreaLimitArray(){
		// Returns the live list, so edits by the caller change this object's outline.
		return m_paAreaLimitPath;
	}

	//画像判別範囲の座標列よりPathを作成しそのPathを返す
	public Path GetAreaLimitPath(){
		Path p = new Path();
		int nLength = m_paAreaLimitPath.size();
		// Each segment after the first is a quadTo whose control point equals its start point,
		// which traces a straight line from the previous point; an empty list yields a Path
		// holding only close().
		for(int i=0;i<nLength;i++)
		{
			if(i==0){
				p.moveTo(m_paAreaLimitPath.get(i).x, m_paAreaLimitPath.get(i).y);
			}
			else
			{
				p.quadTo(m_paAreaLimitPath.get(i-1).x, m_paAreaLimitPath.get(i-1).y,
						m_paAreaLimitPath.get(i).x, m_paAreaLimitPath.get(i).y);
			}
		}
		p.close();
		return p;
	}

	//OpenCVで使用されるものに合わせた、その際用によって調整されたパスを返す
	public Path GetAreaLimitPathOpenCV(ActFreedPictActivity dr){
		Path p = new Path();
		Bitmap cvBitmap = dr.getSetupCache().getCurrentBitmap();
		JFPoint dPoint;
		int nLength = m_paAreaLimitPath.size();
		for(int i=0;i<nLength;i++)
		{
			dPoint = dr.getSetupCache().toScreenPoint(m_paAreaLimitPath.get(i));
			if(i==0){
				p.moveTo(dPoint.x, dPoint.y);
			}
			else
			{
				// The previous point is converted again through the same setup cache, so each
				// segment starts where the last one ended.
				JFPoint dPoint2 = dr.getSetupCache().toScreenPoint(m_paAreaLimitPath.get(i-1));
				p.quadTo(dPoint2.x, dPoint2.y,
						dPoint.x, dPoint.y);
			}
		}
		//ない場合 左上から時計回りに四角で設定
		if(nLength == 0){
			p.moveTo(0.f, 0.f);
			p.lineTo(cvBitmap.getWidth(), 0.f);
			p.lineTo(cvBitmap.getWidth(), cvBitmap.getHeight());
			p.lineTo(0.f, cvBitmap.getHeight());
		}
		p.close();
		return p;
	}

	//OpenCVで判別された丸太判別の外円最大パラメータを返す
	public JDCircle GetCircleMaxData() {
		return m_nCircleMaxData;
	}

	//外円最大の半径を返す isHoseiがtrueの場合は補正率を考慮する
	public int GetCircleMaxRadiusByHose(boolean isHosei){

		double fDiameter = m_nCircleMaxData.radius;
		if(isHosei)
		{
			// The cast truncates toward zero: with CIRCLE_SIZE_RATE 0.0 a radius of 80.9 returns
			// 80 with or without hosei.
			return (int)(fDiameter - fDiameter * CIRCLE_SIZE_RATE);
		}
		else
		{
			return (int)fDiameter;
		}
	}

	//OpenCVで判別された丸太判別の内円最小パラメータを返す
	public JDCircle GetCircleMinData() {
		return m_nCircleMinData;
	}

	//点と点の最小距離を返す
	public int GetCircleMinDis() {
		return m_nCircleMinDistance;
	}

	//点と点の最小距離を返す(補正なし)
	public int GetCircleMinDistanceByHosei() {
		return m_nCircleMinDistance;
	}

	//内円最小の半径を返す isHoseiがtrueの場合は補正率を考慮する
	public int GetCircleMinRadiusByHosei(boolean isHosei) {
		double fDiameter = m_nCircleMinData.radius;
		if(isHosei)
		{
			return (int)(fDiameter + fDiameter * CIRCLE_SIZE_RATE);
		}
		else
		{
			return (int)fDiameter;
		}
	}

	//8分割処理を実行し、外円最大を基準にした範囲を戻り値としてセット
	public void GetCircleRadiusBy8BunkatsuMax(boolean isHosei, EndianInt nOutLimit, EndianInt nInLimit){
		int nCircleMax = GetCircleMaxRadiusByHose(isHosei);//外円
		int nCircleMin = GetCircleMinRadiusByHosei(isHosei);//内円

		nOutLimit.setValue(nCircleMax);
		// Integer division, floored at 4: with SetInitParam's radii 35 and 80, (80-35)/8 = 5, so
		// nOutLimit is 80 and nInLimit is 80 + 10 + 1 = 91. A gap under 32, or a max below the
		// min, gives nDis 4 and nInLimit = max + 9.
		int nDis = (nCircleMax - nCircleMin) / 8;
		if(nDis < 4)
		{
			nDis = 4;
		}
		nInLimit.setValue(nCircleMax + (nDis*2) + (nDis / 4));
	}

	//8分割処理を実行し、内円最小を基準にした範囲を戻り値としてセット
	public void GetCircleRadiusBy8BunkatsuMin(boolean isHosei, EndianInt nOutLimit, EndianInt nInLimit){
		int nCircleMax = GetCircleMaxRadiusByHose(isHosei);//外円
		int nCircleMin = GetCircleMinRadiusByHosei(isHosei);//内円

		nOutLimit.setValue(nCircleMin);
		// Same step as the Max variant but measured from the min radius: with radii 35 and 80,
		// nDis is 5, nOutLimit 35 and nInLimit 35 + 5 + 1 = 41.
		int nDis = (nCircleMax - nCircleMin) / 8;
		if(nDis < 4)
		{
			nDis = 4;
		}
		nInLimit.setValue(nCircleMin + nDis + (nDis / 4));
	}

	//OpenCVで判別された丸太判別の際の検索強度の最小最大パラメータを返す
	public int GetCircleSearchPower() {
		return m_nCircleSearchPower;
	}

	//OpenCVで判別されたガウシアンぼかし最大パラメータを返す
	public int GetGaussian_Max() {
		return m_nGaussian_Max;
	}

	//OpenCVで判別されたガウシアンぼかし最小パラメータを返す
	public int GetGaussian_Min() {
		return m_nGaussian_Min;
	}

	//OpenCVで判別されたHSVのH最大パラメータを返す
	public int GetHSV_H_Max() {
		return m_nHSV_H_Max;
	}

	//OpenCVで判別されたHSVのH最小パラメータを返す
	public int GetHSV_H_Min() {
		return m_nHSV_H_Min;
	}

	//OpenCVで判別されたHSVのS最大パラメータを返す
	public int GetHSV_S_Max() {
		return m_nHSV_S_Max;
	}

	//OpenCVで判別されたHSVのS最小パラメータを返す
	public int GetHSV_S_Min() {
		return m_nHSV_S_Min;
	}

	//OpenCVで判別されたHSVのV最大パラメータを返す
	public int GetHSV_V_Max() {
		return m_nHSV_V_Max;
	}

	//OpenCVで判別されたHSVのV最小パラメータを返す
	public int GetHSV_V_Min() {
		return m_nHSV_V_Min;
	}

	//csvの各行から内円最小、外円最大のデータを読み込む
	public void LoadCVParam(ArrayList<String> sl){
		int i = 0;
		for(String strItem : sl)
		{
			String[] s = strItem.split(",");
			// Only lines that split into exactly three fields count; the first fills the min
			// circle and every later one overwrites the max circle, so the last valid line wins. A
			// non-numeric field throws NumberFormatException with earlier lines already applied.
			if(s.length == 3){
				if(i == 0){
					m_nCircleMinData.SetPoint(Double.parseDouble(s[0]),Double.parseDouble(s[1]), Double.parseDouble(s[2]));
				}
				else{
					m_nCircleMaxData.SetPoint(Double.parseDouble(s[0]),Double.parseDouble(s[1]), Double.parseDouble(s[2]));
				}
				i++;
			}
		}
	}

	//すべてのパラメータをセットする
	public void SetAllParam(int nHSV_H_Min, int nHSV_H_Max,
			int nHSV_S_Min, int nHSV_S_Max,
			int nHSV_V_Min, int nHSV_V_Max,
			int nGaussian_Min, int nGaussian_Max,
			int nCircle_Gradient, int nCircle_Power,
			double dbCircle_Min, double dbCircle_Max,
			ArrayList<JFPoint> AreaLimits,
			boolean bUpdateAreaLimit){

		m_nHSV_H_Min = nHSV_H_Min; m_nHSV_H_Max = nHSV_H_Max;
		m_nHSV_S_Min = nHSV_S_Min; m_nHSV_S_Max = nHSV_S_Max;
		m_nHSV_V_Min = nHSV_V_Min; m_nHSV_V_Max = nHSV_V_Max;
		m_nGaussian_Min = nGaussian_Min; m_nGaussian_Max = nGaussian_Max;
		// The value passed as nCircle_Gradient is stored as the minimum point distance.
		m_nCircleMinDistance = nCircle_Gradient; m_nCircleSearchPower = nCircle_Power;
		// Only the radius is written into each existing circle object, so a circle shared through
		// Copy changes in both owners.
		m_nCircleMinData.radius = dbCircle_Min;
		m_nCircleMaxData.radius = dbCircle_Max;
		if(AreaLimits != null){
			m_paAreaLimitPath = (ArrayList<JFPoint>)AreaLimits.clone();
		}
	}

	//外円最大パラメータをセットする
	public void SetCircleMaxData(JDCircle circleData){
		m_nCircleMaxData = circleData;
	}

	//OpenCVで判別された丸太判別の外円最大パラメータを設定する
	public void SetCircleMaxRadius(double nRadius) {
		m_nCircleMaxData.radius = nRadius;
	}

	//OpenCVで判別された丸太判別の内円最小パラメータを設定する
	public void SetCircleMinData(JDCircle circleData) {
		m_nCircleMinData = circleData;
	}

	//点と点の最小距離をセットする
	public void SetCircleMinDis(int nDis) {
		m_nCircleMinDistance =  nDis;
	}

	//OpenCVで判別された丸太判別の内円最小パラメータを設定する
	public void SetCircleMinRadius(double nRadius) {
		m_nCircleMinData.radius = nRadius;
	}

	//OpenCVで判別された丸太判別の検索強度の最小最大パラメータをセットする
	public void SetCircleSearchPower(int nCircleSearchPower) {
		m_nCircleSearchPower = nCircleSearchPower;
	}

	//OpenCVで判別されたガウシアンぼかし最大パラメータをセットする
	public void SetGaussian_Max(int nGaussianMax) {
		m_nGaussian_Max = nGaussianMax;
	}

	//OpenCVで判別されたガウシアンぼかし最小パラメータをセットする
	public void SetGaussian_Min(int nGaussianMin) {
		m_nGaussian_Min = nGaussianMin;
	}

	//OpenCVで判別されたHSVのH最大パラメータをセットする
	public void SetHSV_H_Max(int nHSV_H_Max) {
		m_nHSV_H_Max = nHSV_H_Max;
	}

	//OpenCVで判別されたHSVのH最小パラメータをセットする
	public void SetHSV_H_Min(int nHSV_H_Min) {
		m_nHSV_H_Min = nHSV_H_Min;
	}

	//OpenCVで判別されたHSVのS最大パラメータをセットする
	public void SetHSV_S_Max(int nHSV_S_Max) {
		m_nHSV_S_Max = nHSV_S_Max;
	}

	//OpenCVで判別されたHSVのS最小パラメータをセットする
	public void SetHSV_S_Min(int nHSV_S_Min) {
		m_nHSV_S_Min = nHSV_S_Min;
	}

	//OpenCVで判別されたHSVのV最大パラメータをセットする
	public void SetHSV_V_Max(int nHSV_V_Max) {
		m_nHSV_V_Max = nHSV_V_Max;
	}

	//OpenCVで判別されたHSVのV最小パラメータをセットする
	public void SetHSV_V_Min(int nHSV_V_Min) {
		m_nHSV_V_Min = nHSV_V_Min;
	}

	//丸太を読み取るためのパラメータ群に初期値をセットする
	public void SetInitParam() {
		// Passes null for the outline, so the current area limit list is left as it is.
		SetAllParam(180,30,5,224,5,255,31,3,50,65,35.0,80.0,null,false);
	}
}
