/*
 * Holds one drawable bitmap and a translation offset. Each method runs under the same lock object,
 * so drawing, clearing and moving from different threads do not interleave. create must run first:
 * translate, setBitmap, drawTo, drawPath3, clear and drawWithOffset all return without effect
 * while bitmap is null. The offset goes back to zero whenever the content is replaced or wiped,
 * and it is added to the caller's offset when the layer is painted onto another canvas.
 */
package norririo.maruta.camera.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

public class BitmapLayer {
    /**
     * Monitor for every method; new String gives each layer its own object rather than a shared
     * interned literal, so separate layers do not block each other.
     */
    protected String lock = new String("あめあられ");
    public Bitmap bitmap = null;
    public float offsetX = 0;
    public float offsetY = 0;
    public void translate(float x, float y){
        synchronized (lock) {
            if (bitmap == null) return;
            offsetX += x;
            offsetY += y;
        }
    }
    public void create(int width, int height){
        synchronized (lock) {
            // ARGB_4444 takes two bytes per pixel, so a 1000x1000 layer needs about 2 MB; it is
            // then cleared to fully transparent.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            new Canvas(bitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            offsetX = offsetY = 0;
        }
    }
    public void setBitmap(Bitmap bitmap0){
        synchronized (lock) {
            // Copies into the existing bitmap rather than swapping the reference, so the size
            // stays the one given to create; bitmap0 is drawn at the top-left corner and any part
            // beyond that size is cut off.
            if (bitmap == null) return;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap0, 0, 0, new Paint());
            offsetX = offsetY = 0;
        }
    }
    public void drawTo(Canvas canvas, Paint paint, float extraOffsetX, float extraOffsetY) {
        synchronized (lock) {
            if (bitmap == null) return;
            // Example: an offset of (10,5) with an extra offset of (100,0) draws the layer at
            // (110,5).
            canvas.drawBitmap(bitmap, offsetX + extraOffsetX, offsetY + extraOffsetY, paint);
        }
    }


    public void drawPath3(Path path, Paint paint){
        synchronized (lock) {
            if (bitmap == null) return;
            // Paints straight into the stored pixels in bitmap coordinates; offsetX and offsetY
            // are not applied.
            new Canvas(bitmap).drawPath(path, paint);
        }
    }

    public boolean hasBitmap(){
        synchronized (lock) {
            if (bitmap == null) return false;
            return true;
        }
    }
    public void clear(){
        synchronized (lock) {
            if (bitmap == null) return;
            new Canvas(bitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            offsetX = offsetY = 0;
        }
    }
    public void drawWithOffset(Canvas canvas, Paint paint, float parentOffsetX, float parentOffsetY){
        synchronized (lock) {
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, offsetX + parentOffsetX, offsetY + parentOffsetY, paint);
        }
    }
}
