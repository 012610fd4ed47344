/*
 * Displays one of three loaded bitmaps, chosen by the configured mode index, as a zoomable and
 * scrollable picture. setScale and zoomAt set the scale factor, and the first setScale call also
 * fixes baseScale as the fit-to-view scale that zoomAt uses as its lower bound. fitToView and
 * clampScroll derive maxScrollX/maxScrollY from the scaled bitmap size minus the view size, and
 * setOffsetX/setOffsetY clamp the scroll position into that range. onDraw lazily allocates a
 * view-sized buffer, renderPage copies the visible part of the bitmap into it, and the buffer is
 * drawn to the canvas. The first changed layout pass records the view size, runs fitToView and
 * unlocks setLayoutMode.
 */
package norririo.maruta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import norririo.maruta.base.IntCallback;
import norririo.maruta.base.primitiv.JFPoint;

public class PictureView extends LinearLayout {
    /**
     * Layout modes for setLayoutMode: MODE_FULL fills the parent, MODE_CUSTOM uses the given width
     * and height, and MODE_FIT makes a square whose side is the shorter recorded layout dimension.
     */
    public static final int MODE_FULL = 0;
    public static final int MODE_CUSTOM = 1;
    public static final int MODE_FIT = 2;

    protected ActFreedPictActivity activity = null;
    protected SousekiApplication app = null;

    // 読み込み用画像
    protected Bitmap[] bitmaps = new Bitmap[3];

    // 画面用バッファ
    protected Bitmap buffer = null;

    // 表示変倍率
    private float scale = 1.0f;

    // 表示位置
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * Upper bounds for scrollX and scrollY in screen pixels, recomputed by fitToView and
     * clampScroll as scaled bitmap size minus view size and never set below 0 there.
     */
    private int maxScrollX = 0;
    private int maxScrollY = 0;

    // 画面フィット時の倍率(ズームの下限)
    protected float baseScale = -1.0f;
    /**
     * Stays true until the first changed layout pass in onLayout; while it is true, setLayoutMode
     * changes nothing and returns false.
     */
    private boolean firstLayout = true;

    /**
     * View size captured on that first layout pass; MODE_FIT uses it, so the square side does not
     * follow later resizes.
     */
    int layoutWidth = 0;
    int layoutHeight = 0;
    /**
     * One-shot callback: onLayout calls it with 0 after the next layout pass and then drops it.
     */
    IntCallback layoutListener = null;


    //コンストラクタ
    public PictureView(Context context) {
        super(context);
        // The context must be an ActFreedPictActivity, otherwise this cast throws
        // ClassCastException.
        activity = (ActFreedPictActivity) context;
        app = ((SousekiApplication)activity.getApplication());
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run so the picture is
        // painted.
        setWillNotDraw(false);
        return;
    }

    public void setScale(float value) {
        // The configured mode doubles as the index into bitmaps, so it must be 0 to 2; with no
        // bitmap in that slot the scale is left unchanged.
        int index = this.app.getConfigStore().getMode();
        if (bitmaps[index] == null) {
            return;
        }
        // A value of 0 means fit to view, and the larger of the width and height ratios wins so
        // the whole bitmap fits. For example, a 2000x1000 bitmap in a 1000x800 view gives ratios
        // 2.0 and 1.25, so the scale becomes 1/2.0 = 0.5.
        if (value==0.0f) {
            // 画面フィット
            float bWidth = bitmaps[index].getWidth();
            float bHeight = bitmaps[index].getHeight();
            float vWidth = this.getWidth();
            float vHeight = this.getHeight();
            float xr = bWidth / vWidth;
            float yr = bHeight / vHeight;
            float v = xr > yr ? xr : yr;
            value = 1.0f / v;
        }

        this.scale = value;
        // baseScale is computed only while it still holds the -1 sentinel, so it reflects the view
        // size at the first successful setScale call and is not updated by later size changes.
        if (this.baseScale == -1.0f) {
            // 画面フィット
            float bWidth = bitmaps[index].getWidth();
            float bHeight = bitmaps[index].getHeight();
            float vWidth = this.getWidth();
            float vHeight = this.getHeight();
            float xr = bWidth / vWidth;
            float yr = bHeight / vHeight;
            float v = xr > yr ? xr : yr;
            this.baseScale = 1.0f / v;
        }
    }

    /**
     * The new scale is scale*step, clamped to at most 2.5 and then at least baseScale. The image
     * point under screenPt is found with the old scale, and afterwards the offset is set so that
     * the same point lands back under screenPt. For example, prev 1.0, offset 100 and screen x 50
     * give image x 150; at scale 2.0 the new offset is 150*2-50 = 250.
     */
    public void zoomAt(float scale, JFPoint screenPt, float step) {
        if (bitmaps[app.getConfigStore().getMode()] == null) {
            return;
        }

        float prev = getScale();
        float newScale = scale * step;

        if (newScale>2.5f) {
            newScale=2.5f;
        }
        if (newScale<baseScale) {
            newScale=baseScale;
        }

        int oldOffsetX = getOffsetX();
        int oldOffsetY = getOffsetY();

        // Image coordinate under the touch point, computed before setScale changes the scale.
        float originX = (screenPt.x/prev)+(oldOffsetX/prev);
        float originY = (screenPt.y/prev)+(oldOffsetY/prev);
        setScale(newScale);
        // スクロールのクランプ調整
        clampScroll();
        setScrollOffset((int)originX, (int)originY, (int)screenPt.x, (int)screenPt.y);
    }

    public void setMaxScrollX(int value) {
        this.maxScrollX = value;
    }

    public void onScroll2(int x, int y) {

    }

    public boolean setLayoutMode(int mode, int width, int height) {

        // Returns false until onLayout has recorded layoutWidth and layoutHeight, which MODE_FIT
        // needs.
        if (firstLayout) {
            return false;
        }
        // レイアウトの幅と高さを動的に変更する
        ViewGroup.LayoutParams params = this.getLayoutParams();

        if (mode == MODE_FULL) {
            params.width = LinearLayout.LayoutParams.FILL_PARENT;
            params.height = LinearLayout.LayoutParams.FILL_PARENT;

        } else if (mode == MODE_CUSTOM) {
            params.width = width;
            params.height = height;
        } else if (mode == MODE_FIT) {
            // MODE_FIT uses a square of the shorter recorded side, so a 1080x1920 layout gives
            // 1080x1080.
            int length = layoutHeight;
            if (length>=layoutWidth) {
                length = layoutWidth;
            }
            params.width = length;
            params.height = length;
        }

        this.setLayoutParams(params);
        // Dropping the buffer makes the next onDraw allocate one that matches the new size.
        this.buffer = null;
        return true;
    }

    /**
     * Sets offset = image coordinate * scale - screen coordinate, so the image point (originX,
     * originY) appears at (imgOffsetX, imgOffsetY) on screen; setOffsetX and setOffsetY clamp the
     * result.
     */
    public void setScrollOffset(int originX, int originY, int imgOffsetX, int imgOffsetY) {
        float scale = this.getScale();
        setOffsetX((int)(originX*scale-imgOffsetX));
        setOffsetY((int)(originY*scale-imgOffsetY));
    }

    public void setLayoutListener(IntCallback l) {
        this.layoutListener = l;
    }

    public void reset() {
    }


    public void setMaxScrollY(int value) {
        this.maxScrollY = value;
    }

    public void refresh() {
        this.invalidate();
    }

    /**
     * Clamps the offset into [0, maxScrollX]; when maxScrollX is 0 because the bitmap is narrower
     * than the view, the offset is always 0.
     */
    public void setOffsetX(int value) {
        if (value<0) {
            this.scrollX = 0;
        } else if (value<=this.maxScrollX) {
            this.scrollX = value;
        } else {
            this.scrollX = this.maxScrollX;
        }
    }

    public Bitmap getCurrentBitmap() {
        return bitmaps[app.getConfigStore().getMode()];
    }

    /**
     * Divides display coordinates by scale and adds the offset converted to image pixels; the
     * offset part is truncated to whole image pixels, matching the source origin used by
     * renderPage.
     */
    public JFPoint toImagePoint(JFPoint inDispPt) {
        JFPoint result = new JFPoint();
        int offsetX = (int)(getOffsetX()/scale);
        int offsetY = (int)(getOffsetY()/scale);
        result.x = (inDispPt.x/scale) + offsetX;
        result.y = (inDispPt.y/scale) + offsetY;
        return result;
    }

    public void setOffsetY(int value) {
        if (value < 0) {
            this.scrollY = 0;
        } else if (value <= this.maxScrollY) {
            this.scrollY = value;
        } else {
            this.scrollY = this.maxScrollY;
        }
    }

    public float getScale(){
        return this.scale;
    }

    public JFPoint toScreenPoint(JFPoint inImagePt) {
        JFPoint result = new JFPoint();
        // Subtracts the scroll offset expressed in image pixels, then multiplies by scale to get
        // back to screen pixels.
        float sou = getOffsetX()/this.scale;
        float out = getOffsetY()/this.scale;
        result.x = (inImagePt.x - sou) * scale;
        result.y = (inImagePt.y - out) * scale;
        return result;
    }

    public int getOffsetX(){
        return  this.scrollX;
    }

    public int getOffsetY(){
        return  this.scrollY;
    }

    //スクロール範囲を再計算し、表示位置を先頭に戻す
    public void fitToView() {
        // Unlike clampScroll, this also resets the scroll position to the top-left corner.
        int index = this.app.getConfigStore().getMode();
        if (bitmaps[index] == null) {
            invalidate();
            return;
        }
        int bWidth = bitmaps[index].getWidth();
        int bHeight = bitmaps[index].getHeight();
        int vWidth = this.getWidth();
        int vHeight = this.getHeight();

        // The scroll range is scaled bitmap size minus view size, floored at 0. A 2000-wide bitmap
        // at scale 0.8 is 1600 wide, so in a 1000-wide view maxScrollX is 600; at scale 0.4 the
        // difference would be negative, so it becomes 0.
        if ((int)(bWidth * scale) - vWidth >= 0) {
            setMaxScrollX((int)(bWidth * scale) - vWidth);
        } else {
            setMaxScrollX(0);
        }
        if ((int)(bHeight * scale) - vHeight >= 0) {
            setMaxScrollY((int)(bHeight * scale) - vHeight);
        } else {
            setMaxScrollY(0);
        }

        setOffsetX(0);
        setOffsetY(0);
        invalidate();
    }

    /**
     * Recomputes the scroll limits the same way as fitToView but keeps the current offsets; they
     * are clamped again only when setOffsetX or setOffsetY next runs, as zoomAt does right after.
     */
    public void clampScroll() {
        int index = this.app.getConfigStore().getMode();
        if (bitmaps[index] == null) {
            this.refresh();
            return;
        }

        int bWidth = bitmaps[index].getWidth();
        int bHeight = bitmaps[index].getHeight();
        int vWidth = this.getWidth();
        int vHeight = this.getHeight();

        if ((int)(bWidth * scale) - vWidth >= 0) {
            setMaxScrollX((int)(bWidth * scale) - vWidth);
        } else {
            setMaxScrollX(0);
        }
        if ((int)(bHeight * scale) - vHeight >= 0) {
            setMaxScrollY((int)(bHeight * scale) - vHeight);
        } else {
            setMaxScrollY(0);
        }
        this.refresh();
    }

    //画面サイズのバッファ生成
    public void createBuffer() {
        // Sized to the view at the moment of the call; ARGB_8888 uses 4 bytes per pixel.
        buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }

    public Bitmap renderPage() {
        int index = this.app.getConfigStore().getMode();
        if (bitmaps[index] == null) {
            return null;
        }
        // The source origin in image pixels comes from the screen offset, and the source size is
        // the view size divided by scale, so drawBitmap scales it back up to fill dest. With scale
        // 0.5, offset 300 and a 1000-wide view, source x runs from 600 to 2600.
        int orgx = (int)(getOffsetX()/scale);
        int orgy = (int)(getOffsetY()/scale);
        int width = this.getWidth();
        int height = this.getHeight();


        Rect src = new Rect(orgx, orgy, (int)(width/scale) + orgx , (int)(height/scale) + orgy);
        Rect dest = new Rect(0, 0, width, height);

        Canvas dstcl = new Canvas(buffer);
        Paint paint = new Paint();

        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setColor(Color.rgb(77,77,77));
        // Fills the whole buffer with dark grey first, so areas the bitmap does not cover do not
        // keep the previous frame.
        dstcl.drawPaint(fillPaint);

        dstcl.drawBitmap(bitmaps[index], src, dest, paint);

        return buffer;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The buffer is allocated here rather than in the constructor because the view has no size
        // until it is laid out, and setLayoutMode clears it to force a rebuild.
        if (buffer == null) {
            createBuffer();
        }
        int cavWidth = canvas.getWidth();
        int cavHeight = canvas.getHeight();

        int width = this.getWidth();
        int height = this.getHeight();

        Paint paint = new Paint();

        Bitmap pageBitmap = renderPage();
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap,0,0, app.getConfigStore().getLinePaint());
        }

        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int top, int r, int b) {
        super.onLayout(changed,l,top,r,b);

        // Only the first changed layout pass records the size and resets scrolling; later passes
        // leave layoutWidth, layoutHeight and the scroll position alone.
        if (changed && this.firstLayout) {
            // レイアウトが変更された際に呼ばれる
            layoutWidth = this.getWidth();
            layoutHeight = this.getHeight();
            fitToView();
            this.firstLayout = false;
        }

        // Runs after every layout pass, not only the first, and is then cleared, so each
        // setLayoutListener call fires once.
        if (this.layoutListener != null) {
            this.layoutListener.onResult(0);
            this.layoutListener = null;
        }

    }
}
