package be.solvifen.mailsousin.primitive;

// 緯度経度分解情報

public class JLatLonBunkai {

    /**
     * Seconds are double and keep fractions; degrees and minutes are whole-number shorts.
     */
    public byte m_LatHugo;        // 緯度の符号
    public byte m_LonHugo;        // 経度の符号
    public short m_LatDo;			// 緯度の度
    public short m_LonDo;			// 経度の度
    public short m_LatFun;		    // 緯度の分
    public short m_LonFun;		    // 経度の分
    public double m_LatByo;			// 緯度の秒
    public double m_LonByo;		    // 経度の秒
    public double m_Hyoko;		    // 標高
    public double m_pdop;		    // DOP値
};
