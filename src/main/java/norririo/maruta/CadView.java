/*
 * Draws a measured cross-section: a horizontal baseline, a profile polyline built from stored
 * coordinate data and scaled to the view, vertical drops from each profile point, and text labels
 * for segment distances and heights. All data comes from the application's data store for the
 * current config mode. The holder used is picked by coordIndex, which onDraw refreshes from the
 * result overlay when the activity is on one particular page. onLayout applies the device text and
 * layout scaling once, after the first changed layout. The view must be created with an
 * ActFreedPictActivity as its context.
 */
package norririo.maruta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.base.primitiv.LongPoint;
import norririo.maruta.base.primitiv.LongRect;
import norririo.maruta.base.primitiv.EndianDouble;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.data.CoordMakerHolder;
import norririo.maruta.data.CoordSetManager;

public class CadView extends LinearLayout {
    ActFreedPictActivity activity = null;
    private SousekiApplication app = null;
    private int coordIndex = 0;
    int layoutPending = 1;

    /**
     * Maps each stored poly point to screen space. The y offset is hDist scaled so the largest
     * hDist spans lineLengthB. The x offset is bDist scaled so refSpan spans the width from origin
     * to baseEnd. For example, with origin (200,800), baseEnd.x 800 and bounds.bottom 1000,
     * lineLengthB is 700. If the largest hDist is 5 and this point's hDist is 2.5, y = 800 -
     * 2.5*700/5 = 450. If refSpan is 10 and bDist is 4, x = 200 + 4*600/10 = 440.
     */
    private ArrayList<SavablePoint> buildPolyline(LongPoint origin, LongPoint baseEnd) {
        ArrayList<SavablePoint> pts = new ArrayList<>();
        CoordSetManager dataStore = this.app.getDataStore();
        CoordMakerHolder[] holders = dataStore.getCoordManage(this.app.getConfigStore().getMode()).GetCoordMakeManage();
        // Holders are indexed by coordIndex, so onDraw must have set a valid index for the current
        // mode before this runs.
        JFPoint[] basePnts = holders[this.coordIndex].getCoordMakeManual().GetBasePnt();
        ArrayList<JFPoint2> targets = holders[this.coordIndex].getCoordMakeManual().GetPolyPnt();
        // Each panel point is read at the same index as its target, so this list must have at
        // least as many entries as the target list.
        ArrayList<JFPoint2> panels = holders[this.coordIndex].getCoordMakeManual().GetSuisenPnt();
        JFPoint referenceLine = new JFPoint();
        JFPoint objectLine = new JFPoint();
        referenceLine.SetPoint(origin.x, origin.y);
        objectLine.SetPoint(origin.x, ((float) this.activity.getCadLinearBounds().bottom) * 0.1f);
        double lineLengthB = GeometryUtil.distance(referenceLine, objectLine);
        int polyCount = targets.size();
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so the
        // maximum starts just above zero. With it, the divisor below is never zero, and zero
        // heights map to origin.y.
        double referenceLengthA = Double.MIN_VALUE;
        for (int z = 0; z < polyCount; z++) {
            double distance = GeometryUtil.distance(targets.get(z), panels.get(z));
            if (referenceLengthA < distance) {
                referenceLengthA = distance;
            }
        }
        double refSpan = GeometryUtil.distance(basePnts[0], basePnts[1]);
        for (int n = 0; n < polyCount; n++) {
            SavablePoint p = new SavablePoint();
            double hDist = GeometryUtil.distance(targets.get(n), panels.get(n));
            double bDist = GeometryUtil.distance(basePnts[0], panels.get(n));
            p.y = ((double) origin.y) - ((hDist * lineLengthB) / referenceLengthA);
            p.x = ((double) origin.x) + ((bDist * ((double) (baseEnd.x - origin.x))) / refSpan);
            pts.add(p);
        }
        return pts;
    }

    private void initView(Context context, AttributeSet attributeSet) { // 초기화
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run for this layout.
        setWillNotDraw(false);
        applyBackground(0);
    }

    public CadView(Context context) { // 초기화
        super(context);
        // The cast throws if the view is inflated with any other context type.
        this.activity = (ActFreedPictActivity) context;
        this.app = (SousekiApplication) this.activity.getApplication();
        initView(context, null);
    }

    public CadView(Context context, AttributeSet attributeSet) { // 초기화
        super(context, attributeSet);
        this.activity = (ActFreedPictActivity) context;
        this.app = (SousekiApplication) this.activity.getApplication();
        initView(context, attributeSet);
    }

    /**
     * The argument is ignored; the same drawable is always applied.
     */
    public void applyBackground(int i) {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.cad_layout));
    }

    @Override
    protected void onDraw(Canvas canvas) { // 그리기
        super.onDraw(canvas);
        // On other pages coordIndex keeps its last value.
        if (this.activity.drawView.getCurrentPage() == 34) {
            this.coordIndex = ((CalcResultView) this.activity.drawView.getCurrentOverlay()).getSelectedIndex();
        }
        EndianDouble xr = new EndianDouble();
        // Only the x ratio is kept. Text size and label offsets scale with it.
        DeviceScreen.initRatios(xr, new EndianDouble());
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize((float) (40.0d * xr.getValue()));
        textPaint.setColor(-16777216);
        int textOffset = (int) (30.0d * xr.getValue());
        int lineHeight = (int) (40.0d * xr.getValue());
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5.0f);
        linePaint.setColor(-65536);
        Path path = new Path();
        // Fills the whole bounds in light grey under the drawing.
        LongRect bounds = this.activity.getCadLinearBounds();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(Color.parseColor("#f0f0f0"));
        canvas.drawRect((float) bounds.left, (float) bounds.top, (float) bounds.right, (float) bounds.bottom, linePaint);
        LongPoint lineStart = new LongPoint();
        LongPoint lineEnd = new LongPoint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(-65536);
        // The baseline covers the middle 60% of the width at 80% of bounds.bottom. For example,
        // left 0, right 1000 and bottom 1000 give a start of (200,800) and an end of (800,800).
        lineStart.x = (long) (((double) bounds.left) + (((double) (bounds.right - bounds.left)) * 0.2d));
        lineStart.y = (long) (((double) bounds.bottom) * 0.8d);
        lineEnd.x = (long) (((double) bounds.right) - (((double) (bounds.right - bounds.left)) * 0.2d));
        lineEnd.y = (long) (((double) bounds.bottom) * 0.8d);
        path.moveTo((float) lineStart.x, (float) lineStart.y);
        path.lineTo((float) lineEnd.x, (float) lineEnd.y);
        int mode = this.app.getConfigStore().getMode();
        JFPoint basePoint0 = this.app.getDataStore().getCoordManage(mode).GetCoordMakeManage()[this.coordIndex].getCoordMakeManual().GetBasePnt()[0];
        JFPoint basePoint1 = this.app.getDataStore().getCoordManage(mode).GetCoordMakeManage()[this.coordIndex].getCoordMakeManual().GetBasePnt()[1];
        // The label shows the length between the first two base points, rounded to four decimals.
        String bottomLineText = String.format("\u4e0b\u5e95\u7dda:%.4f", GeometryUtil.roundDecimal(this.app.getDataStore().getCoordManage(mode).GetLength_TwoPntLengthByKijunLength(new SavablePoint(basePoint0.x, basePoint0.y), new SavablePoint(basePoint1.x, basePoint1.y)), 4, 1));
        float measureText = textPaint.measureText(bottomLineText);
        // Right-aligns the label so it ends 10 pixels left of the baseline start, half a line
        // below it.
        canvas.drawText(bottomLineText, ((float) lineStart.x) - measureText - 10.0f, (float) (lineStart.y + ((long) (lineHeight / 2))), textPaint);
        ArrayList<SavablePoint> polyline = buildPolyline(lineStart, lineEnd);
        // Restarts at the baseline start, so the profile runs from start, through every point in
        // order, to end.
        path.moveTo((float) lineStart.x, (float) lineStart.y);
        int size = polyline.size();
        new SavablePoint();
        for (int i = 0; i < size; i++) {
            SavablePoint point = polyline.get(i);
            path.lineTo((float) point.x, (float) point.y);
        }
        path.lineTo((float) lineEnd.x, (float) lineEnd.y);
        // Adds a vertical drop from each profile point to the baseline. The baseline, profile and
        // drops go out in a single stroked drawPath.
        for (int i = 0; i < size; i++) {
            SavablePoint point = polyline.get(i);
            path.moveTo((float) point.x, (float) point.y);
            path.lineTo((float) point.x, (float) lineStart.y);
        }
        canvas.drawPath(path, linePaint);
        ArrayList<Double> values = new ArrayList<>();
        double total = 0.0d;
        // i runs through size inclusive, giving size+1 segments: start to first point, point to
        // point, and last point to end.
        for (int i = 0; i <= size; i++) {
            values.clear();
            // values is refilled with height at index 0 and distance at index 1. The running total
            // of rounded distances is passed in, and labels are drawn only when the call returns
            // true.
            if (this.app.getDataStore().getCoordManage(mode).GetCoordMakeManage()[this.coordIndex].getCoordMakeManual().CalcBaseDisHeight(i, size, total, values, mode)) {
                double heightValue = values.get(0).doubleValue();
                double distanceValue = values.get(1).doubleValue();
                SavablePoint current = new SavablePoint();
                SavablePoint previous = new SavablePoint();
                float labelX = 0.0f;
                if (i == 0) {
                    current = polyline.get(i);
                    labelX = (float) (((double) lineStart.x) + ((((double) current.x) - ((double) lineStart.x)) / 2.0d));
                } else if (i == size) {
                    previous = polyline.get(i - 1);
                    labelX = (float) (((double) previous.x) + ((((double) lineEnd.x) - ((double) previous.x)) / 2.0d));
                } else {
                    current = new SavablePoint();
                    current = polyline.get(i);
                    previous = polyline.get(i - 1);
                    labelX = (float) (((double) previous.x) + ((((double) current.x) - ((double) previous.x)) / 2.0d));
                }
                double roundedDistance = GeometryUtil.roundDecimal(distanceValue, 4, 1);
                // Accumulates the rounded value, so the next segment's calculation sees the same
                // figures that were displayed.
                total += roundedDistance;
                String distanceText = "" + roundedDistance;
                String heightText = String.valueOf(GeometryUtil.roundDecimal(heightValue, 4, 1));
                // Distance labels sit one line below the baseline, centred roughly on the segment
                // midpoint labelX.
                canvas.drawText(distanceText, labelX - ((float) textOffset), (float) (((long) lineHeight) + lineStart.y), textPaint);
                // The final segment to lineEnd has no point of its own, so it gets no height
                // label. Each other height is placed right of its point, halfway between the
                // baseline and the point.
                if (i < size) {
                    canvas.drawText(heightText, ((float) current.x) + ((float) (textOffset / 2)), (float) ((((double) lineStart.y) - ((((double) lineStart.y) - ((double) current.y)) / 2.0d)) + ((double) (lineHeight / 2))), textPaint);
                }
            }
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) { // 레이아웃 변경
        super.onLayout(changed, left, top, right, bottom);
        // layoutPending drops to 0 after the first changed layout, so the scaling is posted only
        // once.
        if (changed && this.layoutPending == 1) {
            // Posting defers scaling until after the current layout pass, rather than resizing
            // children inside onLayout.
            new Handler().post(new Runnable(){

                @Override
                public void run() {
                    EndianDouble xr = new EndianDouble();
                    EndianDouble yr = new EndianDouble();
                    DeviceScreen.initRatios(xr, yr);
                    FileUtil.scaleTextSize(CadView.this, (float)xr.getValue());
                    FileUtil.scaleLayout(CadView.this, (float)yr.getValue());
                }
            });
            this.layoutPending = 0;
        }
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        this.setHorizontalScrollBarEnabled(true);
        this.setVerticalScrollBarEnabled(true);
        this.setScrollBarStyle(0);
    }

}
