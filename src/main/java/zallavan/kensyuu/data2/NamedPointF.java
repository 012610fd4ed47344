/*
 * A PointF that carries an optional name, null by default. The copy constructor copies x and y and
 * points at the same name string as the source.
 */
package zallavan.kensyuu.data2;

/**
 * 名前つきのfloat座標値
 */
public class NamedPointF extends PointF {
    public String name=null;
    public NamedPointF(){
        super();
    }
    public NamedPointF(float x, float y, String name) {
        super();
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public NamedPointF(NamedPointF value) {
        super();
        this.x = value.x;
        this.y = value.y;
        this.name = value.name;
    }

    /**
     * 名前を設定
     */
    public void setName(String name) {
        this.name = name;
    }
}
