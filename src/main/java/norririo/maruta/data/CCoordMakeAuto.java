/*
 * Keeps the automatically built layout of one block: the tree circles, the outline paths derived
 * from them, and cached area and volume results for both. MakeAutoGaishuu turns the circle list
 * into outline point paths through PathLoader. UpdateCircleKeikyuuData writes a keikyuu value into
 * each circle from the radius of the matching real-coordinate circle. The Clear methods and
 * SetInitialize empty the lists and put the cached values back to Double.MAX_VALUE. Only the
 * circle list, the outline and the OpenCV parameters are serialized; after deserialization the
 * transient references are null and the transient doubles read 0.0 rather than Double.MAX_VALUE.
 */
package norririo.maruta.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.KeikyuuCircleEntry;
import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.arcpath.Circle;
import norririo.maruta.arcpath.PathLoader;
import norririo.maruta.camera.model.IndexedDouble;
import norririo.maruta.camera.model.SavablePoint;

/**
 * 座標・補助用パラメーター
 *
 */
public class CCoordMakeAuto extends Object implements Serializable {

    private static final long serialVersionUID = 2710023269418791272L;
    public static final String AUTO_GAISHUU = "外周作成";
    public static final String AUTO_CVCONFIG = "単木認識";

    private transient SousekiApplication m_pApp;                //アプリケーション


	private transient ArrayList<ArrayList<SavablePoint>> m_paPntGaishuuJitsuzahyou = new ArrayList<ArrayList<SavablePoint>>();	//外周作成用テンポラリ実座標
    /**
     * Double.MAX_VALUE is the value after a reset, set both here and by ClearCalcGaishuuData; the
     * setters overwrite it with a computed result.
     */
    private transient double m_dbGaishuuMenseki = Double.MAX_VALUE; // 外周面積
    private transient double m_dbGaishuuZaiseki = Double.MAX_VALUE;			// 外周材積


    private ArrayList<ArrayList<SavablePoint>> m_paPntGaishuu = new ArrayList<ArrayList<SavablePoint>>();

    private transient ArrayList<JDCircleKeikyuu> m_CircleListJitsuzahyou = new ArrayList<JDCircleKeikyuu>();	//単木の実座標
    private transient double m_dbTanbokuMenseki = Double.MAX_VALUE;  	//単木面積
    private transient double m_dbTanbokuZaiseki = Double.MAX_VALUE;		    //単木材積

    /**
     * These maps are handed out and replaced by reference through the getters and setters; no
     * method here fills or clears them.
     */
    private transient HashMap<Integer, IndexedDouble> m_hashTanbokuMenseki = new HashMap<Integer, IndexedDouble>();
    private transient HashMap<Integer, IndexedDouble> m_hashTanbokuZaiseki = new HashMap<Integer, IndexedDouble>();



    private ArrayList<JDCircleKeikyuu> m_CircleList = new ArrayList<JDCircleKeikyuu>();

    /**
     * This can become null through SetDelUndoCircle or through deserialization, which is why
     * ClearDelUndoCircle checks it first.
     */
    private transient KeikyuuCircleEntry m_pDelUndoCircle = new KeikyuuCircleEntry();
    private COpenCVParameter m_pOpenCVParameter;

    static {
        // Runs once when the class is initialized; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }




    /**
     * Bound by JNI to the library loaded above. This variant takes the mask as a String; the next
     * one takes two long values named as matrix handles, plus block-paste and Hough sample
     * parameters.
     */
    public native double[] circleInfoFromJNI(
			String mask
			, int sX1Zahyou
			, int sY1Zahyou
			, int sZKijun1Zahyou
			, int sX2Zahyou
			, int sY2Zahyou
			, int sZKijun2Zahyou
			, int sFlagCircleComp
			, int nAverageSize
			, int nMaxSize
			, int nCompareTolerance
			, int nMatchTolerance
			, int nOptionFlag
		);

	public native double[] circleInfoFromJNIMat2(
			long jni_mat1
			, long jni_mat2
			, int sX1Zahyou
			, int sY1Zahyou
			, int sZKijun1Zahyou
			, int sX2Zahyou
			, int sY2Zahyou
			, int sZKijun2Zahyou
			, int sFlagCircleComp
			, int nAverageSize
			, int nMaxSize
			, int nCompareTolerance
			, int nMatchTolerance
			, int nBlockPaste
			, int nHoughResultSamp1
			, int nHoughResultSamp2
			, int nHoughResultSamp3
			, int nOptionFlag
		);



    public CCoordMakeAuto(Context ctx) {
        // InitUI runs before m_pApp is assigned, and the cast requires ctx to be the
        // SousekiApplication instance.
        this.InitUI();

        this.m_pApp = (SousekiApplication)ctx;
        m_pOpenCVParameter = new COpenCVParameter(m_pApp);
        m_pOpenCVParameter.SetInitParam();
    }


    /**
     * 初期化
     */
    private void InitUI() {

    }



    /**
     * 外周計算データを消去
     */
    public void ClearCalcGaishuuData(){

        //外周実座標の消去
        for(int i = this.m_paPntGaishuuJitsuzahyou.size() - 1;i >= 0;i--){
            // Each inner list is emptied before the outer one, so lists already handed out by
            // GetPntGaishuuJitsuzahyou are emptied too.
            this.m_paPntGaishuuJitsuzahyou.get(i).clear();
        }
        this.m_paPntGaishuuJitsuzahyou.clear();

        //木部外周面積、外周材積計算値の破棄(リセット)
        this.m_dbGaishuuMenseki = Double.MAX_VALUE;
        this.m_dbGaishuuZaiseki = Double.MAX_VALUE;

    }


    /**
     * 単木計算データを消去
     */
    public void ClearCalcTanbokuData() {
        // 単木面積、材積
        this.m_CircleListJitsuzahyou.clear();
        this.m_dbTanbokuMenseki = Double.MAX_VALUE;
        this.m_dbTanbokuZaiseki = Double.MAX_VALUE;
    }



    public void ClearDelUndoCircle() {
        if (this.m_pDelUndoCircle != null)
            this.m_pDelUndoCircle.clear();
    }

    /**
     * 外周データを消去
     */
    public void ClearGaishuuData() {

        ArrayList<SavablePoint> pDataGaishuu;

        // Emptying each inner list also empties it for any other holder. SerializableCopy gives
        // a copy its own inner lists.
        for (int i = this.m_paPntGaishuu.size() - 1; i >= 0; i--) {
            pDataGaishuu = this.m_paPntGaishuu.get(i);
            pDataGaishuu.clear();
        }
        this.m_paPntGaishuu.clear();
                
        // Dropping the outline also resets the outline area and volume computed from it.
        ClearCalcGaishuuData();
    }

    /**
     * 単木データを消去
     */
    public void ClearTanbokuData() {
        for (int i = this.m_CircleList.size() - 1; i >= 0; i--) {
            this.m_CircleList.clear();
        }

        // This also empties the real-coordinate circles and resets the single-tree area and volume
        // to Double.MAX_VALUE.
        ClearCalcTanbokuData();
    }


    /**
     * 単木配置のサークルリストを取得
     */
    public ArrayList<JDCircleKeikyuu> GetCircleList() {
        // Returns the live list, so callers that add or remove circles change this object's state
        // directly.
        return this.m_CircleList;
    }

    /**
     * 単木配置の実座標サークルリストを取得
     */
    public ArrayList<JDCircleKeikyuu> GetCircleListJitsuzahyou() {
        return this.m_CircleListJitsuzahyou;
    }

    /**
     * Undo用サークル
     *
     * @return
     */
    public KeikyuuCircleEntry GetDelUndoCircle() {
        return this.m_pDelUndoCircle;
    }

    /**
     * 木部外周面積の取得
     *
     * @return
     */
    public double GetGaishuuMenseki() {

        return this.m_dbGaishuuMenseki;
    }

    /**
     * 木部外周材積の取得
     *
     * @return
     */
    public double GetGaishuuZaiseki() {

        return this.m_dbGaishuuZaiseki;
    }

    public HashMap<Integer, IndexedDouble> GetHashTanbokuMenseki() {

        return this.m_hashTanbokuMenseki;
    }

    public HashMap<Integer, IndexedDouble> GetHashTanbokuZaiseki() {

        return this.m_hashTanbokuZaiseki;
    }

    public COpenCVParameter GetOpenCVParameter()
    {
        return this.m_pOpenCVParameter;
    }

    /**
     * 外周座標群の取得
     *
     * @return
     */
    public ArrayList<ArrayList<SavablePoint>> GetPntGaishuu() {
        return this.m_paPntGaishuu;
    }

    /**
     * テンポラリ実座標外周座標群の取得
     *
     * @return
     */
    public ArrayList<ArrayList<SavablePoint>> GetPntGaishuuJitsuzahyou() {
        return this.m_paPntGaishuuJitsuzahyou;
    }


    /**
     * 単木面積を取得
     *
     * @return m_dbTanbokuMenseki
     */
    public double GetTanbokuMenseki() {

        return this.m_dbTanbokuMenseki;
    }

    /**
     * 単木材積を取得
     *
     * @return m_dbTanbokuZaiseki
     */
    public double GetTanbokuZaiseki() {
        return this.m_dbTanbokuZaiseki;
    }

    /**
     * 円リストから外周を計算する
     *
     * @return 外周座標群 (木が無い場合はnull)
     */
    public ArrayList<ArrayList<SavablePoint>> MakeAutoGaishuu() {
        PathLoader pathLoader = new PathLoader();
        ArrayList<ArrayList<SavablePoint>> pntGaishuu = null;
        ArrayList<Circle> gaisuuWoodModel = new ArrayList<Circle>();
        int nSize = this.m_CircleList.size();

        // 木が無い場合
        if(nSize == 0 ){
            // An empty circle list returns null before the assignment below, so the previously
            // stored outline stays in place.
            return( null);
        }

        // 計算しやすい様に円の情報のみ抜出
        for (int i = 0; i < nSize; i++) {
            JDCircle pD = this.m_CircleList.get(i);
            // Only the centre and radius are passed on; the keikyuu value plays no part in the
            // outline.
            gaisuuWoodModel.add(new Circle(pD.x, pD.y, pD.radius));
        }

        // 計算した結果を取得
        try {
            // Any error here leaves pntGaishuu null, and the stored outline becomes an empty list.
            pathLoader.computeFromModel(gaisuuWoodModel);
            pntGaishuu = pathLoader.collectPointPaths();
        } catch (Throwable th) {
            th.toString();
        }
        // A failed computation stores an empty list instead of null, so later clears and copies
        // can iterate over it.
        this.m_paPntGaishuu = (pntGaishuu != null) ? pntGaishuu : new ArrayList<ArrayList<SavablePoint>>();

        return pntGaishuu;
    }

    /**
     * シリアル化されたデータからコピーする
     *
     * @param Src
     * @param mode 2以上:円リストを複製 1:円リストを径級0で作成
     */
    public void SerializableCopy(CCoordMakeAuto Src, int mode) {

        this.m_pOpenCVParameter.Copy(Src.GetOpenCVParameter(), true);

        this.m_CircleList.clear();
        this.m_paPntGaishuu.clear();

        if(mode >= 2)
        {
            // With mode 2 or more, ArrayList.clone is shallow, so both objects hold the same
            // JDCircleKeikyuu instances.
            this.m_CircleList = (ArrayList<JDCircleKeikyuu>) Src.GetCircleList().clone();
        }
        else
        {
            if(mode == 1)
            {
                // Mode 1 builds new circles with keikyuu 0; for example, three source circles give
                // three new entries whose keikyuu UpdateCircleKeikyuuData can fill in later. Mode
                // 0 or below leaves the list empty.
                int src_size = Src.GetCircleList().size();
                for( int i =0; i < src_size;i++){
                    JDCircleKeikyuu jcircle = new JDCircleKeikyuu((JDCircle) Src.GetCircleList().get(i),0);
                    this.m_CircleList.add(jcircle);
                }
            }
        }

        // The outer list and its inner point lists are new; the points themselves are shared with Src.
        this.m_paPntGaishuu = new ArrayList<ArrayList<SavablePoint>>();
        for (ArrayList<SavablePoint> pnts : Src.GetPntGaishuu()) {
            this.m_paPntGaishuu.add(new ArrayList<SavablePoint>(pnts));
        }
    }

    /**
     * 単木配置サークルを設定
     *
     * @param pCircle
     */
    public void SetCircleList(ArrayList<JDCircleKeikyuu> pCircle) {

        // Shallow clone: adding or removing circles in pCircle afterwards does not affect this
        // list, but the circle objects themselves are shared.
        this.m_CircleList = (ArrayList<JDCircleKeikyuu>)pCircle.clone();
    }

    public void SetDelUndoCircle(KeikyuuCircleEntry pDelUndoCircle) {
        this.m_pDelUndoCircle = pDelUndoCircle;
    }

    /**
     * 木部外周面積の設定
     *
     * @param v
     */
    public void SetGaishuuMenseki(double v) {
        this.m_dbGaishuuMenseki = v;
    }

    /**
     * 木部外周材積の設定
     *
     * @param v
     */
    public void SetGaishuuZaiseki(double v) {
        this.m_dbGaishuuZaiseki = v;
    }

    public void SetHashTanbokuMenseki(HashMap<Integer, IndexedDouble> m_hashTanbokuMenseki) {
        // Stores the given map itself, not a copy; the same applies to the volume map below.
        this.m_hashTanbokuMenseki = m_hashTanbokuMenseki;
    }

    public void SetHashTanbokuZaiseki(HashMap<Integer, IndexedDouble> m_hashTanbokuZaiseki) {
        this.m_hashTanbokuZaiseki = m_hashTanbokuZaiseki;
    }

    public void SetInitialize() {

        // Resets the circles, the outline and both sets of cached results; the per-tree hash maps
        // and the undo entry are left untouched.
        this.m_CircleList.clear();

        ClearGaishuuData();
        ClearCalcTanbokuData();
    }

    /**
     * 単木面積を設定
     *
     * @param dbVal
     */
    public void SetTanbokuMenseki(double dbVal) {
        this.m_dbTanbokuMenseki = dbVal;
    }

    /**
     * 単木材積を設定
     *
     * @param dbVal
     */
    public void SetTanbokuZaiseki(double dbVal) {
        this.m_dbTanbokuZaiseki = dbVal;
    }

    /**
     * 編集後の径級データの更新
     *
     * @param nBlockIndex アクティブブロックのIndex
     * @param nWoodIndex  更新するWoodのIndex (-1で全て)
     * @return 計算された場合true,計算されなかった場合false
     */
    public boolean UpdateCircleKeikyuuData(int nBlockIndex, int nWoodIndex, boolean isForce) {

        int nStart;
        int nRange;
        int nTreeCount;
        JDCircleKeikyuu pCircle;
        boolean bRtn = false;

        // Returns false without any change when there are no circles, when the block has no
        // reference data by line or keikyuu, or when the check below fails.
        if (this.m_CircleList.size() <= 0)
            return (bRtn);

        CCoordinateManage pBlockActive = this.m_pApp.getDataStore().getCoordManage(nBlockIndex);

        if (!pBlockActive.CheckKijunDataByLineOrKeikyuu()) {
            return (bRtn);
        }

        // 実座標が揃っていて強制でない場合か、外周未作成の場合のみ更新する
        if (!(((this.m_CircleList.size() == this.m_CircleListJitsuzahyou.size())
                && (isForce == false))
                || (this.m_pApp.getDataStore().calcSouseki(nBlockIndex) == CCoordinateManage.CalcResult.CALC_ERR_NOTGAISHUU))) {
            // Proceeds only if the real-coordinate count matches the circle count and isForce is
            // false, or if calcSouseki reports a missing outline. Because of short-circuit
            // evaluation, calcSouseki runs only when the first part is false, for example when
            // forced or when the counts differ.
            return (bRtn);
        }

        // -1 updates every circle and any other index updates just that one; for example, index 2
        // of five circles gives nStart 2 and nTreeCount 3.
        if (nWoodIndex == -1) {
            nStart = 0;
            nTreeCount = this.m_CircleList.size();
        } else {
            nStart = nWoodIndex;
            nTreeCount = nWoodIndex + 1;
            // An index at or past the end returns true without touching any circle.
            if ((nWoodIndex >= this.m_CircleList.size()) || (nTreeCount > this.m_CircleList.size()))
                return (true);
        }

        for (nRange = nStart; nRange < nTreeCount; nRange++) {
            pCircle = this.m_CircleList.get(nRange);
            // Each updated index must also exist in m_CircleListJitsuzahyou, because the keikyuu
            // comes from that real-coordinate radius and not from the radius of the circle being
            // updated; ActFreedPictActivity.current must be set.
            int strKeikyuu = ActFreedPictActivity.current.getDnzData().GetKeikyuuByRadius(m_CircleListJitsuzahyou.get(nRange).radius);
            pCircle.Keikyuu = strKeikyuu;

        }

        bRtn = true;

        return (bRtn);
    }

}
