/*
 * Rectangle with double edges that may be given in any order and can later be put in order by
 * normalize; translate moves all four edges, and inflate pushes them outward.
 */
package norririo.maruta.camera.model;

public class RectD{
    public double bottom;
    public double top;
    public double right;
    public double left;

    public RectD() {
        this.bottom = 0.0D;
        this.top = 0.0D;
        this.right = 0.0D;
        this.left = 0.0D;
    }

    public RectD(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public RectD(RectD source) {
        copy(this, source);
    }

    /**
     * Shared by the copy constructor and set(RectD) so both copy the same four fields.
     */
    static void copy(RectD dest, RectD source) {
        dest.left = source.left;
        dest.top = source.top;
        dest.right = source.right;
        dest.bottom = source.bottom;
    }

    public void normalize() {
        double tmp;
        // Swaps edges so that left <= right and top <= bottom; left 5, right 2 becomes left 2,
        // right 5.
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
    public void translate(double x, double y){
        left += x;
        right += x;
        top += y;
        bottom += y;
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(RectD source) {
        copy(this, source);
    }
    public int width() {
        // The cast truncates toward zero, so left 0.0 and right 2.9 give 2, and a rectangle that
        // is not normalized gives a negative width.
        return (int)(right - left);
    }
    //左右にdx上下にdy拡張する
    public void inflate(double dx, double dy){
        // inflate(1,2) on (0,0,10,10) gives (-1,-2,11,12); negative amounts shrink the rectangle
        // instead.
        left -= dx;
        right += dx;
        top -= dy;
        bottom += dy;
    }
    public int height() {
        // Truncated like width, and negative when top lies below bottom.
        return (int)(bottom - top);
    }
}
