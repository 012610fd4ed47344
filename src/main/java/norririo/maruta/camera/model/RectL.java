/*
 * Rectangle with long edges that mirrors RectD, adding a strict containment test and conversion to
 * android.graphics.Rect.
 */
package norririo.maruta.camera.model;

import android.graphics.Rect;

//long型の矩形
public class RectL {

    public long bottom;
    public long top;
    public long right;
    public long left;

    public RectL() {
        this.bottom = 0L;
        this.top = 0L;
        this.right = 0L;
        this.left = 0L;
    }
    public RectL(long left, long top, long right, long bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    public RectL(RectL source) {
        copy(this, source);
    }
    static public void copy(RectL dest, RectL source) {
        dest.left = source.left;
        dest.top = source.top;
        dest.right = source.right;
        dest.bottom = source.bottom;
    }

    //正規化する(左＜右, 上＜下にする)
    public void normalize() {
        long tmp;
        if(this.left > this.right) {
            tmp = this.left;
            this.left = this.right;
            this.right = tmp;
        }

        if(this.top > this.bottom) {
            tmp = this.top;
            this.top = this.bottom;
            this.bottom = tmp;
        }

    }
    public boolean contains(PointL point) {
        // Strict comparisons leave the edges outside: (0,0,10,10) contains (5,5) but not (0,5) or
        // (10,5); if left > right or top > bottom, no point is contained.
        return this.left < point.x && point.x < this.right && this.top < point.y && point.y < this.bottom ? true : false;
    }

    public void translate(int x, int y){
        left += x;
        right += x;
        top += y;
        bottom += y;
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        // The (int) cast keeps only the low 32 bits of the long difference, so widths beyond int
        // range wrap around.
        return (int)(right - left);
    }
    //左右にdx上下にdy拡張する
    public void inflate(int dx, int dy){
        left -= dx;
        right += dx;
        top -= dy;
        bottom += dy;
    }
    public int height() {
        // Like width, the cast keeps the low 32 bits, so heights beyond int range wrap around.
        return (int)(bottom - top);
    }
    //android.graphics.Rectのインスタンスを得る
    public Rect toRect(){
        // Each edge is cast to int separately, keeping its low 32 bits.
        return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }
}
