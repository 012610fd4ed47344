/*
 * Holds an off-screen bitmap together with a drawing offset. Callers can draw paths into it, shift
 * it by amounts that accumulate, and paint it onto another canvas at that offset. Every method
 * synchronises on the lock field, so creating, clearing and drawing from different threads do not
 * interleave. Each method except createBitmap does nothing, or reports false, until a bitmap
 * exists. Recreating the bitmap, copying into it or clearing it resets the offset to zero.
 */
package zallavan.kensyuu.data2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

/**
 * オフセット付きで描画するビットマップ
 */
public class BitmapLayer {

    public Bitmap bitmap;
    public float offsetX = 0;
    public float offsetY = 0;
    /**
     * A newly constructed String, so this object's monitor is not shared with an interned literal
     * of the same text.
     */
    protected String lock = new String("あめあられ");

    public void shift(float x, float y) {
        synchronized (lock) {
            if(bitmap==null){
                return;
            }
            // Offsets keep accumulating until the next createBitmap, copyFrom or clear.
            offsetX += x;
            offsetY += y;
        }
    }

    public void createBitmap(int width, int height) {
        synchronized (lock) {
            // ARGB_4444 keeps an alpha channel, which the transparent clear on the next lines
            // depends on.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);//16ビットカラー
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);//透明
            offsetY=0;
            offsetX=0;
        }
    }

    public void copyFrom(Bitmap src) {
        synchronized (lock) {
            if(bitmap==null){
                return;
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);//透明
            Paint paint = new Paint();
            // src is drawn at the origin over the cleared bitmap, and any part outside the layer's
            // size is cropped.
            canvas.drawBitmap(src, 0, 0, paint);
            offsetY=0;
            offsetX=0;
        }
    }

    public void drawTo(Canvas canvas, Paint paint, float x, float y) {
        synchronized (lock) {
            if(bitmap==null){
                return;
            }
            // The stored offset is added to the caller's position; drawWithOffset does the same.
            canvas.drawBitmap(bitmap, offsetX + x, offsetY + y, paint);
        }
    }

    public void drawPath2(Path path, Paint paint) {
        synchronized (lock) {
            if(bitmap==null){
                return;
            }
            new Canvas(bitmap).drawPath(path, paint);
        }
    }

    public boolean hasBitmap() {
        synchronized (lock) {
            if(bitmap==null){
                return false;
            }
            return true;
        }
    }

    public void clear() {
        synchronized (lock){
            if(bitmap==null){
                return;
            }
            Canvas canvas=new Canvas(bitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);//透明
            offsetY=0;
            offsetX=0;
        }
    }

    public void drawWithOffset(final Canvas canvas, final Paint paint, float ofsx, float ofsy) {
        synchronized (lock) {
            if(bitmap==null){
                return;
            }
            canvas.drawBitmap(bitmap, offsetX + ofsx, offsetY + ofsy, paint);
        }
    }
}
