/*
 * Draws a scaled-down page of a target PictureView with a red frame and a blue rectangle marking
 * the target's visible area. Touching the map moves that rectangle and scrolls the target through
 * onScroll2. setTarget must be called before reset, touches or viewport math, since those read the
 * target's scale, offset and size.
 */
package norririo.maruta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

public class MiniMapView extends PictureView {
	
	private PictureView target = null;
	private Rect viewport = new Rect(0, 0, 0, 0);

	public MiniMapView(Context context) {
		super(context);
	}
	
	public Point rectToPoint(Rect r) {
		Point p = new Point();

		// Map coordinates are divided by this view's scale to get page units, then multiplied by
		// the target's scale, e.g. left 50 at scale 0.1 with target scale 2 gives 1000.
		float scale = target.getScale(); 

		int x = (int) (r.left / getScale() * scale);
		int y = (int) (r.top / getScale() * scale);

		p.set(x, y);

		return p;
	}
	
	public Rect computeViewport() {
		Rect r = new Rect(0, 0, 0, 0);

		float zoom = target.getScale();

		// Example: offset 400 at zoom 2 is page position 200, which at map scale 0.25 is 50; an
		// 800 px wide target becomes 100 wide, with each int division truncating.
		int sx = (int) (target.getOffsetX() / zoom);
		int sy = (int) (target.getOffsetY() / zoom);
		int w = target.getWidth();
		int h = target.getHeight();

		int x = (int) ((float) sx * getScale());
		int y = (int) ((float) sy * getScale());

		w /= zoom;
		h /= zoom;

		w *= getScale();
		h *= getScale();

		r.set(x, y, x + w, y + h);

		return r;
	}

	public Rect centerRectAt(Point p) {
		int w, h, W, H;

		Rect r = computeViewport();

		w = r.width() / 2;
		h = r.height() / 2;

		// Keeps the viewport size and pushes the box back inside the view, e.g. a 60-wide box
		// centred at x 10 spans -20..40 and is shifted to 0..60. Right and bottom are checked
		// last, so they win when the box is larger than the view.
		r.set(p.x - w, p.y - h, p.x + w, p.y + h);

		// check left, top

		if (r.left < 0) {
			r.right += -r.left;
			r.left = 0;
		}

		if (r.top < 0) {
			r.bottom += -r.top;
			r.top = 0;
		}

		// check right, bottom

		W = getWidth();
		H = getHeight();

		if (r.right > W) {
			r.left -= r.right - W;
			r.right = W;
		}

		if (r.bottom > H) {
			r.top -= r.bottom - H;
			r.bottom = H;
		}

		return r;
	}

	public void setTarget(PictureView target) {
		this.target = target;
	}

	@Override
	public void reset() {
		viewport = computeViewport();
		invalidate();
	}
	
    @Override
    public void onDraw(Canvas canvas) {
		int cw, ch, mw, mh;

		if (buffer == null) {
			createBuffer();
		}

        cw = canvas.getWidth();
        ch = canvas.getHeight();

        mw = this.getWidth();
        mh = this.getHeight();

        Paint paint = new Paint();

        // create page mipmap

        Bitmap bm = renderPage();

		if (bm != null) {
			canvas.drawBitmap(bm, 0, 0, app.getConfigStore().getLinePaint());
		}

		// draw mini map frame

        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);

        canvas.drawLine(0, 0, mw, 0, paint);
        canvas.drawLine(0, mh - 1, mw, mh - 1, paint);
        canvas.drawLine(0, 0, 0, mh, paint);
        canvas.drawLine(mw - 1, 0, mw - 1, mh, paint);
        
        // draw viewport
        
        if (viewport.width() > 0) {
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth(4);
	        paint.setColor(Color.rgb(100, 100, 255));
	        
	        canvas.drawRect(viewport, paint);			
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		Point p = new Point((int)x, (int)y);
		
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                viewport = centerRectAt(p);

                p = rectToPoint(viewport);
                target.onScroll2(p.x, p.y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                viewport = centerRectAt(p);

                p = rectToPoint(viewport);
                target.onScroll2(p.x, p.y);
                // A move scrolls the target without invalidating; the rectangle is redrawn when
                // the finger lifts.
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
        }

        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
	}
}
