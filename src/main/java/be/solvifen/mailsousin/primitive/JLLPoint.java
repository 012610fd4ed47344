/*
 * Holds one latitude and longitude pair as public doubles. Both start at zero when the object is
 * built with no arguments.
 */
package be.solvifen.mailsousin.primitive;

// 経度緯度情報

public class JLLPoint {

    public double Lat;			// 緯度
    public double Lon;			// 経度

    //###################################################################
    // コンストラクタ
    //###################################################################
    public JLLPoint() {
        Lat = 0;
        Lon = 0;
    }

    public JLLPoint(double lat, double lon) {
        Lat = lat;
        Lon = lon;
    }
}
