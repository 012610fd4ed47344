/*
 * Mutable float x/y point with a copy constructor, translation by a delta, and set; the nested
 * Point3F adds a z coordinate, but the translate and set it inherits change only x and y.
 */
package norririo.maruta.camera.model;

//X, Y両方float座標
public class PointF {
    public float x;
    public float y;

    public PointF() {
        x = 0f;
        y = 0f;
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointF(PointF source) {
        this.x = source.x;
        this.y = source.y;
    }

    //平行移動する
    public void translate(float _x, float _y) {
        this.x += _x;
        this.y += _y;
    }

    //座標を設定
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    //Z座標も持つバージョン
    public static class Point3F extends PointF {
        public float z;

        public Point3F(float x, float y, float z) {
            super(x, y);
            this.z = z;
        }
    }


}
