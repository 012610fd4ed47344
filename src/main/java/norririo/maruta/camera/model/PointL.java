/*
 * Point with long coordinates whose constructors and setters take int, so values start within int
 * range.
 */
package norririo.maruta.camera.model;

//long型のx, y座標

public class PointL {
    public long x;
    public long y;

    public PointL() {
        this.x = 0;
        this.y = 0;
    }

    public PointL(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public PointL(PointL source) {
        this.x = source.x;
        this.y = source.y;
    }


    //オフセットを加算する
    public void offset(int dx, int dy) {
        // Sums are held in long, so repeated offsets do not wrap at the int limits.
        this.x += dx;
        this.y += dy;
    }

    /**
     * Adds both components of p, which may already be outside int range.
     */
    public void offset(PointL p){
        this.x += p.x;
        this.y += p.y;
    }
    public void set(int x, int y){
        this.x = x;
        this.y = y;
    }
}
