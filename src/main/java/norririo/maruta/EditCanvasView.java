/*
 * Shows the current photo with pan and pinch zoom and turns touches into edits of measurement
 * data: dragging base, polygon and reference points or detected circles, adding and deleting
 * circles, tracing an area-limit path, and moving the min and max sample circles and a split line.
 * Each event is routed by the draw mode of the default coordinate holder for the configured mode
 * index. A hit search picks a target and records its holder, one of two, as the application's last
 * code. ACTION_MOVE then drags from targetX and targetY, and ACTION_UP commits. ScaleListener sets
 * isScaling, which suspends editing until a finger lifts.
 */
package norririo.maruta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.base.KeikyuuCircleEntry;
import norririo.maruta.base.primitiv.Candidate;
import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.data.CCoordinateManage;
import norririo.maruta.data.CoordMakerHolder;
import norririo.maruta.data.CoordSetManager;
import norririo.maruta.data.PointEditor;

// PictureView クラスを継承した編集キャンバスビュー
public class EditCanvasView extends PictureView {

    // 親のPictureViewを保持するフィールド
    private PictureView parentView = null;

    /**
     * Screen position of the pinch focus, written by onScale, drawn as the centre of the scaling
     * circle in onDraw and zeroed in onScaleEnd.
     */
    private JFPoint focusPoint = new JFPoint();
    /**
     * Finger distance reported by the scale detector on the latest onScale; onDraw uses half of it
     * as the radius of the pinch indicator.
     */
    private float currentSpan = 0;
    /**
     * Finger distance at onScaleBegin; the zoom factor is currentSpan divided by this, so 200 at
     * the start and 300 now gives 1.5.
     */
    private float startSpan = 0;
    /**
     * View scale captured at onScaleBegin, so each onScale zooms from the same base instead of
     * compounding the factor on every callback.
     */
    private float scaleAtStart = 0;
    /**
     * Set on the first onScale and cleared only by onTouchEvent when an ACTION_UP arrives while it
     * is set; while true, every editing branch of onTouchEvent is skipped.
     */
    private boolean isScaling = false;

    /**
     * True between ACTION_DOWN and ACTION_UP, and forced false by onScaleBegin so that moves
     * during a pinch neither pan nor drag.
     */
    private boolean isTouchDown = false;
    /**
     * Screen coordinates of the touch-down; ACTION_MOVE measures the finger's travel as downX - x
     * and downY - y.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * View offsets at touch-down; panning adds the finger travel to these to get the new offsets.
     */
    private float scrollStartX = 0;
    private float scrollStartY = 0;
    /**
     * Start position of the object being dragged, set on ACTION_DOWN. In most modes it is in image
     * coordinates (a point, a circle centre or a reference point), but the area-limit branch
     * stores the raw screen touch.
     */
    private float targetX = 0;
    private float targetY = 0;
    private boolean hitFound = false; // 最近傍点が見つかったときにマーク
    /**
     * Created in the constructor; both detectors are fed every event at the end of onTouchEvent.
     */
    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Handler bound to the thread that builds the view; snapRunnable is a task shaped to run on
     * it.
     */
    Handler handler = new Handler();

    /**
     * Screen point of the latest touch-down in the circle-tap (KIJUN_KEIKYUU) mode, read by
     * snapRunnable.
     */
    JFPoint lastTouchPoint = null;
    /**
     * Performs the same nearest-circle pick as the KIJUN_KEIKYUU branch of ACTION_DOWN, but only
     * if the finger is still down when it executes.
     */
    Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTouchDown) {
                // The mode index selects both the coordinate manager here and the bitmap slot used
                // elsewhere in this view.
                int index = app.getConfigStore().getMode();
                //選択して処理
                CCoordinateManage mgr = app.getDataStore().
                        getCoordManage(index);
                // The manager searches in image coordinates, so the screen touch is converted
                // first.
                JFPoint imgpnt = toImagePoint(lastTouchPoint);
                SavablePoint tp=new SavablePoint(imgpnt.x,imgpnt.y);

                // Null when the manager reports no circle near the touch, in which case nothing is
                // drawn or stored.
                JDCircle cricle = mgr.GetNearCircle(tp);
                if (cricle != null) {
                    // Draws onto the canvas held by the config store, not onto this view's canvas,
                    // so the dark green outline lands wherever that canvas is shown.
                    Canvas canvas = app.getConfigStore().getCanvas();
                    canvas.drawCircle((float) cricle.x, (float) cricle.y, (float) cricle.radius, app.getConfigStore().getDarkGreenStroke());
                    // Buffers a copy of the picked circle with 0 as its last constructor argument,
                    // then sets the edit value to 0.0 through the activity.
                    mgr.SetBuffKeikyuu(new JDCircleKeikyuu(cricle.x, cricle.y, cricle.radius, 0));

                    mgr.SetKeikyuuEditVal(activity, 0.0);
                }
            }
        }

    };

    public EditCanvasView(Context context) {

        // The parent constructor runs first; activity, used below as the detectors' context, is
        // inherited from PictureView.
        super(context);
        gestureDetector = new GestureDetector(activity, new EditCanvasView.GestureListener());
        scaleDetector = new ScaleGestureDetector(activity, new EditCanvasView.ScaleListener());
    }

    /**
     * Both overrides defer to GestureDetector.SimpleOnGestureListener, which returns false for
     * onDown and onScroll, so this listener adds no behaviour of its own.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            //MotionEventが投げられた時に呼ばれる
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //MotionEventが投げられた時に呼ばれる
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Drives pinch zoom: onScaleBegin records the start scale and span, onScale applies the span
     * ratio, and onScaleEnd clears the span state.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            //  MotionEventが投げられた時に呼ばれる
            refresh();
            // Spans and focus are cleared after the refresh, so the last frame of the gesture
            // still sees them; isScaling stays set until onTouchEvent sees ACTION_UP.
            super.onScaleEnd(detector);
            startSpan = 0;
            currentSpan = 0;
            focusPoint.SetPoint(0, 0);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scale and span are captured before any onScale, so the ratio in onScale is always
            // measured against the gesture's start.
            scaleAtStart = getScale();
            startSpan = detector.getCurrentSpan();

            refresh();
            boolean res = super.onScaleBegin(detector);

            // Dropping the touch-down flag stops ACTION_MOVE from panning or dragging with the
            // first finger while the pinch runs.
            isTouchDown = false;
            return res;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            int index = app.getConfigStore().getMode();
            CCoordinateManage cord = app.getDataStore().getCoordManage(index);
            CoordMakerHolder[] cormake2 = cord.GetCoordMakeManage();
            // In area-limit mode zooming is refused; returning true still consumes the event, and
            // isScaling is not set by this call, so later touches still reach the path-drawing
            // branch.
            if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AREA_LIMIT) {
                return true;
            }


            isScaling = true;
            currentSpan = detector.getCurrentSpan();
            focusPoint.x = detector.getFocusX();
            focusPoint.y = detector.getFocusY();
            // zoomAt receives the start scale and the span ratio: a start span of 200 and a
            // current span of 300 give a factor of 1.5 applied to scaleAtStart, anchored at the
            // focus point.
            zoomAt(scaleAtStart, focusPoint, currentSpan / startSpan);
            refresh();
            return super.onScale(detector);
        }
    }

    /**
     * Clamps a point into [0, width] by [0, height], bounds included. With useWholePict the limits
     * are the full bitmap size in image pixels, otherwise the view's size on screen. A y of -5
     * becomes 0, and a y at or past the height becomes the height.
     */
    private JFPoint clampToView(float x, float y, boolean useWholePict) {
        JFPoint clampedPoint = new JFPoint();

        int viewHeight;
        int viewWidth;

        if (useWholePict)//ピクチャーの全体に対して
        {
            viewHeight = activity.getPictEditView().getPhotoView().getCurrentBitmap().getHeight();
            viewWidth = activity.getPictEditView().getPhotoView().getCurrentBitmap().getWidth();
        } else          //スクリーン上のピクチャーが占める部分に対して
        {
            viewHeight = getHeight();
            viewWidth = getWidth();
        }

        // Top edge
        if (y < 0) {
            y = 0;
        }
        // Bottom edge
        else if (y >= viewHeight) {
            y = viewHeight;
        }

        // Left edge
        if (x < 0) {
            x = 0;
        }
        // Right edge
        else if (x >= viewWidth) {
            x = viewWidth;
        }

        // A new point is returned; x and y are local copies, so the caller's values are untouched.
        clampedPoint.SetPoint(x,y);
        return clampedPoint;
    }

    /**
     * Sets the offsets so image point (x, y) lands at the view centre: at scale 0.5, point (1000,
     * 800) in a 1080 by 1920 view gives offsets 500 - 540 = -40 and 400 - 960 = -560.
     */
    private void centerOn(int x, int y) {
        float baseScale = getScale();
        int viewCenterX = getWidth() / 2;
        int viewCenterY = getHeight() / 2;
        setOffsetX((int) (x * baseScale - viewCenterX));
        setOffsetY((int) (y * baseScale - viewCenterY));
    }

    // 指定点に追加できる円の半径を求める（円が重なる場合は-1）
    private double getCircleRadiusAt(JFPoint point) {
        // Returns the radius for a new circle at an image point, or -1 when it does not fit. The
        // default is the midpoint of the configured min and max circle radii; when
        // GetRinsetsuCircleRadius reports neighbours, the distance kept by the loop below is
        // subtracted from that midpoint.
        int index = app.getConfigStore().getMode();

        CCoordinateManage mgr = app.getDataStore().getCoordManage(index);

        CoordMakerHolder[] cormake2 = mgr.GetCoordMakeManage();
        // The -1, -1 and false arguments are passed as given; the result is read only for the
        // distances of its candidates.
        ArrayList<Candidate> cantidates1 =
                mgr.GetRinsetsuCircleRadius(point, -1, -1, false);

        double minRad1 = Double.MAX_VALUE;
        if (cantidates1.size() > 0) {
            minRad1 = cantidates1.get(0).getDistance(); // 距離
            for (int i = 1; i < cantidates1.size(); i++) {
                if (minRad1 < cantidates1.get(i).getDistance()) {
                    minRad1 = cantidates1.get(i).getDistance(); // 距離
                }
            }

        }
        JDCircle cirMin1 = cormake2[SousekiApplication.defaultIndex()].
                getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData();
        JDCircle cirMax1 = cormake2[SousekiApplication.defaultIndex()].
                getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData();
        // With a min radius of 10 and a max of 30 the midpoint is 20. A kept distance of 5 yields
        // 15; a distance of 12 yields 8, which is below the min radius 10, so -1 is returned. With
        // no candidates the result stays 20.
        double setrad1 = (cirMin1.radius + cirMax1.radius) / 2;
        if (cantidates1.size() != 0) {
            if (minRad1 > setrad1 || (setrad1 - minRad1 < cirMin1.radius)) {
                setrad1 = -1;
            } else {
                setrad1 -= minRad1;
            }
        }
        return setrad1;

    }

    // 指定点に最も近い円を返す
    private int findCircleAt(JFPoint point) {


        // Finds the index of the detected circle nearest a screen point across both holders, or -1
        // if even the nearest is farther than the selection range. On a hit the holder number is
        // saved as the last code, which callers need to read the right list.
        int index = app.getConfigStore().getMode();

        // The range is 20 percent of the shorter bitmap side, so 4000 by 3000 gives 600 image
        // pixels. With no bitmap it is 0, and only a touch exactly on a centre passes the check
        // below.
        int select_range = (int) ((bitmaps[index] == null ? 0 : bitmaps[index].getWidth() < bitmaps[index].getHeight() ? bitmaps[index].getWidth() : bitmaps[index].getHeight()) * 0.2);

        JFPoint imgpnt = toImagePoint(point);

        CCoordinateManage mgr = app.getDataStore().
                getCoordManage(index);
        CoordMakerHolder[] cormake2 = mgr.GetCoordMakeManage();
        double dis = Double.MAX_VALUE;
        int ind = -1;
        int lastcord = -1;
        for (int j = 0; j < 2; j++) {
            ArrayList<JDCircleKeikyuu> editCircle1 =
                    cormake2[j].getCoordMakeAuto().GetCircleList();

            for (int i = 0; i < editCircle1.size(); i++) {
                double dist = GeometryUtil.distanceToCenter(editCircle1.get(i), imgpnt);

                // The strict comparison keeps the first of equal distances, so on a tie holder 0
                // wins over holder 1.
                if (dis > dist ) {
                    dis = dist;
                    ind = i;
                    lastcord = j;
                }
            }
        }


        // Beyond the range the index is reset, but the last code keeps its previous value.
        if (dis > select_range) {
            ind = -1;
        }
        else{
            SousekiApplication.setLastCode(lastcord);
        }
        return ind;
    }

    /**
     * Zooms by the current span ratio while keeping the image point under the focus fixed. That
     * image point is (focus + offset) / scale: a focus of 300, an offset of 100 and a scale of 0.5
     * give 800, and setScrollOffset then puts image x 800 back at screen x 300.
     */
    private void applyZoom() {
        float baseScale = getScale();

        // フォーカス位置に対応するイメージデータ上の座標に留意しつつ、ズーム率を変えて再表示
        float scrPntX = getOffsetX();
        float scrPntY = getOffsetY();
        JFPoint imgPntAtFocus = new JFPoint(focusPoint.x / baseScale + scrPntX / baseScale, focusPoint.y / baseScale + scrPntY / baseScale);

        // Example: a baseScale of 0.4 and a span going from 200 to 300 give 0.4 * 1.5 = 0.6.
        float toScale = baseScale * (currentSpan / startSpan);
        // The scale is capped at 1, so the image is never shown above its pixel size, and floored
        // at baseScale.
        if (toScale > 1) {
            toScale = 1;
        }

        // this.baseScale is the parent's field, distinct from the local baseScale copied from
        // getScale() above.
        if (toScale < this.baseScale) {
            toScale = this.baseScale;
        }

        setScale(toScale);

        // fitToView runs after setScale and before the scroll is set, so the focus correction
        // applies to the fitted layout.
        fitToView();

        int focusX = (int) imgPntAtFocus.x;
        int focusY = (int) imgPntAtFocus.y;

        int x = (int) focusPoint.x;
        int y = (int) focusPoint.y;
        setScrollOffset(focusX, focusY, x, y);

        refresh();
    }


    // 指定点に最も近い編集対象点を探し、"種別コード,インデックス" の形式で返す
    public String findNearestEdit(JFPoint uptongarahihyouji) {

        // Searches the editable points near a screen point and returns the search-type code and
        // the index within its list, joined by a comma, with -1 as the index on a miss. The
        // candidates depend on the default holder's draw mode: the manager's reference points, the
        // detected circles of both holders, or the base and polygon points of each holder whose
        // first base point is set.
        int index = app.getConfigStore().getMode();

        // Uses the same 20 percent of the shorter bitmap side as findCircleAt, in image pixels.
        int select_range = (int) ((bitmaps[index] == null ? 0 : bitmaps[index].getWidth() < bitmaps[index].getHeight() ? bitmaps[index].getWidth() : bitmaps[index].getHeight()) * 0.2);

        PointEditor.SearchType touchTKid = PointEditor.SearchType.SEARCH_DATA_NULL;

        int selearchtype = touchTKid.getCode();

        SousekiApplication application = ((SousekiApplication) activity.getApplication());

        // All distances are compared in image coordinates.
        JFPoint point = toImagePoint(uptongarahihyouji);

        int eky = -1;
        double nearestDist = Double.MAX_VALUE;
        double dist;
        CCoordinateManage mgr = application.getDataStore().
                getCoordManage(index);

        CoordMakerHolder[] cormake2 = mgr.GetCoordMakeManage();
        int lastcord = -1;
        for (int j = 0; j < 2; j++) {
            // The reference points come from the manager, not from a holder, so both passes test
            // the same two points; the strict comparison means the second pass never replaces the
            // first, and the last code stays 0.
            if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUNLINE) {

                JFPoint[] kijunpnt =
                        application.getDataStore().
                                getCoordManage(index).GetKijunPnt();

                for (int i = 0; i < 2; i++) {
                    dist = GeometryUtil.distance(kijunpnt[i], point);

                    if (nearestDist > dist) {
                        nearestDist = dist;

                        selearchtype = PointEditor.SearchType.SEARCH_DATA_KIJUNLINE.getCode();
                        eky = i;
                        lastcord = j;
                    }
                }
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_MOVE) {
                ArrayList<JDCircleKeikyuu> circlearr =
                        cormake2[j].getCoordMakeAuto().GetCircleList();
                for (int i = 0; i < circlearr.size(); i++) {
                    dist = GeometryUtil.distanceToCenter(circlearr.get(i), point);

                    if (nearestDist > dist) {
                        nearestDist = dist;
                        selearchtype = PointEditor.SearchType.SEARCH_DATA_AUTO_CIRCLE.getCode();
                        eky = i;
                        lastcord = j;
                    }
                }


            } else {
                if (cormake2[j].getCoordMakeManual().CheckBaseLineData_First()) {
                    // 基準線下端，基準線上端，各多角形頂点との距離を求める
                    JFPoint[] takakupt =
                            cormake2[j].getCoordMakeManual().GetBasePnt();
                    // Only the first base point is searched until CheckBaseLineData reports the
                    // line complete; after that both ends are searched.
                    int ipoint = 1;
                    if (cormake2[j].getCoordMakeManual().CheckBaseLineData()) {
                        ipoint = 2;
                    }
                    for (int i = 0; i < ipoint; i++) {
                        dist = GeometryUtil.distance(takakupt[i], point);

                        // distが最小の点を選択
                        if (nearestDist > dist) {
                            nearestDist = dist;
                            selearchtype = PointEditor.SearchType.SEARCH_DATA_BASE.getCode();
                            eky = i;
                            lastcord = j;
                        }
                    }

                    // Polygon vertices compete with the base points on the same nearest distance;
                    // the returned index refers to whichever list won, told apart by the type
                    // code.
                    ArrayList<JFPoint2> polypt =
                            cormake2[j].getCoordMakeManual().GetPolyPnt();
                    for (int i = 0; i < polypt.size(); i++) {
                        dist = GeometryUtil.distance(polypt.get(i), point);

                        // distが最小の点を選択
                        if (nearestDist > dist) {
                            nearestDist = dist;
                            selearchtype = PointEditor.SearchType.SEARCH_DATA_TAKAKU.getCode();
                            eky = i;
                            lastcord = j;
                        }
                    }

                }
            }
        }
        // A miss resets the type and index but leaves the last code unchanged; only a hit records
        // its holder.
        if (nearestDist > select_range) {
            selearchtype = PointEditor.SearchType.SEARCH_DATA_NULL.getCode();
            eky = -1;
        }
        else{
            SousekiApplication.setLastCode(lastcord);
        }
        // applyHit splits this on the comma and parses both parts as integers, so the format must
        // stay two integers.
        return String.format("%d,%d", selearchtype, eky);
    }

    public PictureView getParentView() {
        return parentView;
    }

    /**
     * Scroll callback applied straight to the offsets, then redrawn.
     */
    @Override
    public void onScroll2(int scrPntX, int scrPntY) {
        setOffsetX(scrPntX);
        setOffsetY(scrPntY);
        refresh();
    }

    /**
     * Marks the first base point with a circle whose radius is 1/50 of the larger canvas side, so
     * a 1920 pixel side gives 38. It draws only while the base line has its first point but not
     * its second, and only when an edit view and a photo bitmap exist.
     */
    public void drawBasePoint(Canvas canvas) {
        int vw = canvas.getWidth();
        int vh = canvas.getHeight();
        int r = vh / 50;
        if (vh < vw) r = vw / 50;

        int index = app.getConfigStore().getMode();

        CCoordinateManage mgr = app.getDataStore().
                getCoordManage(index);
        CoordMakerHolder[] cormake2 = mgr.GetCoordMakeManage();
        JFPoint[] listL = null;

        if ((cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData_First()) &&
                (!cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData())) {
            listL = cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt();
            JFPoint pput = listL[0];
            if (activity.getPictEditView() == null) {
                return;
            }

            if (activity.pictureHolder.getBitmap() != null) {

                // Two strokes at the same spot, white first and then the line paint, layer the
                // line style over the white outline.
                canvas.drawCircle(pput.x, pput.y, (float) r, app.getConfigStore().getWhiteStroke());

                canvas.drawCircle(pput.x, pput.y, (float) r, app.getConfigStore().getLinePaint());
            }
        }
    }

    public void setParentView(PictureView parentView) {
        this.parentView = parentView;
    }

    /**
     * Finds the nearest edit target and makes it the selection on its holder, returning false when
     * nothing is in range. hitFound is only ever set true here; ACTION_UP clears it, and
     * ACTION_MOVE drags only while it is set.
     */
    public boolean applyHit(JFPoint tapPoint) {
        String str = findNearestEdit(tapPoint);
        String[] arr = null;
        arr = str.split(",");
        int searchType1 = Integer.valueOf(arr[0]);
        int selectedIndex1 = Integer.valueOf(arr[1]);
        if (searchType1 == PointEditor.SearchType.SEARCH_DATA_NULL.getCode()) {
            return false;
        } else {
            hitFound = true;
        }
        int index = app.getConfigStore().getMode();
        CCoordinateManage mgr = app.getDataStore().
                getCoordManage(index);
        CoordMakerHolder[] cormake2 = mgr.GetCoordMakeManage();

        // findNearestEdit has already set the last code to the new hit's holder, so a pending edit
        // is committed on whichever holder has it, with the last code pointing at that holder
        // while it commits.
        int hitCode = SousekiApplication.getLastCode();
        for (int j = 0; j < 2; j++) {
            if (cormake2[j].getCoordMakeManual()
                    .GetCoordManualContoroll().getSearchType()
                    != PointEditor.SearchType.SEARCH_DATA_NULL)    // 既に編集中
            {
                SousekiApplication.setLastCode(j);
                cormake2[j].getCoordMakeManual()
                        .GetCoordManualContoroll().commitEdit(activity);  // 編集確定
            }
        }
        SousekiApplication.setLastCode(hitCode);

        // Type and index are stored on the hit's holder, so they must be read back through the
        // last code; code that reads the default holder sees them only when the hit is there.
        cormake2[SousekiApplication.getLastCode()].getCoordMakeManual().
                GetCoordManualContoroll().setSearchTypeById(searchType1);
        cormake2[SousekiApplication.getLastCode()].getCoordMakeManual().
                GetCoordManualContoroll().setSelectedIndex(selectedIndex1);

        return true;
    }

    @Override
    public void refresh() {
        // parentView must be set through setParentView before any refresh, since it is used here
        // without a check.
        parentView.reset();
        invalidate();

        // The canvas view is invalidated only when a photo bitmap is loaded.
        if (activity.pictureHolder.getBitmap() != null) {
            activity.getCanvasView().invalidate();
        }
    }

    /**
     * Moves both ends of the manager's split line to the touch's image y, changing the array that
     * the manager returned in place. In manual make type y is first kept no smaller than the y of
     * holder 0's max-Y point, so a touch at 300 with a max-Y of 450 puts the line at 450.
     */
    public void moveSplitLine(JFPoint touchpt) {
        int index = app.getConfigStore().getMode();
        CCoordinateManage mgr = app.getDataStore().
                getCoordManage(index);
        JFPoint[] pnt = mgr.GetJushuSplitPnt();
        touchpt = toImagePoint(touchpt);

        if (app.getDataStore().getMakeType() ==
                CoordSetManager.MakeType.MAKETYPE_MANUAL) {

            CCoordinateManage co = app.getDataStore().
                    getCoordManage(app.getConfigStore().getMode());
            CoordMakerHolder[] cormake2 = co.GetCoordMakeManage();

            JFPoint watepnt = cormake2[0].
                    getCoordMakeManual().GetMaxYData();

            if (touchpt.y < watepnt.y) {
                touchpt.y = watepnt.y;
            }
        }

        // Only y is written, so the x of each end stays where it was.
        pnt[0].y = touchpt.y;
        pnt[1].y = touchpt.y;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The offscreen buffer is created lazily on the first draw.
        if (buffer == null) {
            createBuffer();
        }

        canvas.getWidth();
        canvas.getHeight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        Paint mEditPaint = new Paint();
        Bitmap result = null;
        if (activity.getPictEditView() == null) {
            return;
        }
        boolean isOperation = isScaling;
        // renderPage supplies the picture to show; a null result only skips the bitmap, while the
        // frame and label are still drawn.
        result = renderPage();

        if (result != null) {
            canvas.drawBitmap(result, 0, 0, app.getConfigStore().getLinePaint());
        }

        mEditPaint.setAntiAlias(false);

        int index = app.getConfigStore().getMode();
        CCoordinateManage mgr = app.getDataStore().
                getCoordManage(index);
        CoordMakerHolder[] cormake2 = mgr.GetCoordMakeManage();
        // The frame is a thick red border while point editing is on and a thin black one
        // otherwise, drawn along the view's four edges.
        if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().isPointEditing()) {
            mEditPaint.setStrokeWidth(10);
            mEditPaint.setColor(Color.RED);
        } else {
            mEditPaint.setStrokeWidth(1);
            mEditPaint.setColor(Color.BLACK);
        }
        // The bottom and right edges use size - 1 so they fall inside the view.
        canvas.drawLine(0, 0, viewWidth, 0, mEditPaint);
        canvas.drawLine(0, viewHeight - 1, viewWidth, viewHeight - 1, mEditPaint);
        canvas.drawLine(0, 0, 0, viewHeight, mEditPaint);
        canvas.drawLine(viewWidth - 1, 0, viewWidth - 1, viewHeight, mEditPaint);

        if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().isPointEditing()) {
            // 編集モード
            mEditPaint.setTextSize((int) DeviceScreen.scaleByRatio(40));
            Paint paint2 = new Paint();
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeJoin(Paint.Join.ROUND);
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setAntiAlias(true);
            paint2.setDither(true);

            // A thicker stroke is used for canvases of at least a million pixels: 1080 by 1920 is
            // 2,073,600, so 4 is chosen.
            if (canvas.getHeight() * canvas.getWidth() >= 1000 * 1000) paint2.setStrokeWidth(4f);
            else paint2.setStrokeWidth(2.5f);
            paint2.setColor(Color.rgb(20, 200, 66));
            String editmode;
            // The label follows the default holder's draw mode; a mode not listed here falls back
            // on the base-line state, showing the base-line prompt until the line is complete and
            // the vertex prompt afterwards.
            if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_EDIT ||
                    cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                            GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_MOVE) {
                editmode = "選択";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_MANUAL_ADD) {
                editmode = "追加";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAQ_MODE_MANUAL_DELETE) {
                editmode = "削除";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_ADD) {
                editmode = "追加";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_DELETE) {
                editmode = "削除";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_FREE) {
                editmode = "Free";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AREA_LIMIT) {
                // Area-limit mode also draws the recorded path in green with rounded joins and
                // caps.
                canvas.drawPath(cormake2[SousekiApplication.defaultIndex()].getCoordMakeAuto().
                        GetOpenCVParameter().GetAreaLimitPath(), paint2);
                editmode = "範囲限定";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MIN) {
                editmode = "最小";
                // Min and max modes ask the canvas view to draw the sample circle while the label
                // is chosen.
                activity.getCanvasView().drawMinCircle();
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MAX) {
                editmode = "最大";
                activity.getCanvasView().drawMaxCircle();
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUNLINE) {
                editmode = "基準線";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUN_KEIKYUU) {
                editmode = "円をタップ";
            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_JUSHU_SPLIT) {
                editmode = "樹種分割";
            } else if (!cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                    CheckBaseLineData()) {
                editmode = "下底線作成";
            } else {
                editmode = "頂点追加";
            }

            // A white box sized to the text sits behind the label: its bottom is the baseline y
            // plus descent minus leading, and its top is that value minus the full
            // ascent-to-descent height.
            float textWidth = mEditPaint.measureText(editmode);
            Paint.FontMetrics fontMetrics = mEditPaint.getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            float transY = fontMetrics.descent - fontMetrics.leading;
            int sy = (int) DeviceScreen.scaleByRatio(45);
            int sx = (int) DeviceScreen.scaleByRatio(10);

            mEditPaint.setColor(Color.WHITE);
            canvas.drawRect(sx, sy + transY - textHeight, sx + textWidth, sy + transY, mEditPaint);
            mEditPaint.setColor(Color.RED);
            canvas.drawText(editmode, sx, sy, mEditPaint);
        }

        // During a pinch a green circle whose diameter equals the finger span is drawn at the
        // focus.
        if (isScaling) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setStrokeWidth(4f);
            p.setColor(Color.rgb(20, 200, 66));
            canvas.drawCircle(focusPoint.x, focusPoint.y, currentSpan / 2, p);
        }


    }


    /**
     * Routes each event by the default holder's draw mode: ACTION_DOWN picks what is grabbed,
     * ACTION_MOVE pans or drags it, and ACTION_UP commits adds, deletes and drawn points. While
     * isScaling is set only ACTION_UP is looked at, to end the pinch. Both detectors then receive
     * the event, and true is returned so the view keeps the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {


            if (isScaling == false) {
                int index = app.getConfigStore().getMode();

                CCoordinateManage mgr = app.getDataStore().
                        getCoordManage(index);

                CoordMakerHolder[] cormake2 = mgr.GetCoordMakeManage();
                PictEditView editview = activity.getPictEditView();
                float x = event.getX();
                float y = event.getY();
                // getAction, not getActionMasked, is switched on, so second-finger down and up
                // events carry pointer bits and fall to the default case.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // The offsets and the touch position saved here are the base for every
                        // ACTION_MOVE until the finger lifts.
                        scrollStartX = getOffsetX();
                        scrollStartY = getOffsetY();
                        downX = x;
                        downY = y;
                        isTouchDown = true;

                        if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_EDIT) // 編集
                        {
                            // applyHit may select on either holder, but this branch reads the type
                            // and index back from the default holder.
                            applyHit(new JFPoint(event.getX(), event.getY()));
                            int iSearchType = cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getSearchType().getCode();
                            int pntIndex = cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
                            float X,Y;
                            if (iSearchType == PointEditor.SearchType.SEARCH_DATA_BASE.getCode()) {
                                X=cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeManual().GetBasePnt()[pntIndex].x;
                                Y=cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeManual().GetBasePnt()[pntIndex].y;
                                // target keeps the grabbed point in image coordinates; ACTION_MOVE
                                // offsets it by the finger travel divided by the scale.
                                targetX=X;
                                targetY=Y;
                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getStartPoint().
                                        SetPoint( X,Y);

                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getCurrentPoint().
                                        SetPoint( X,Y);
                            } else if (iSearchType == PointEditor.SearchType.SEARCH_DATA_TAKAKU.getCode()) {
                                X = cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeManual().GetPolyPnt().get(pntIndex).x;
                                Y=cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeManual().GetPolyPnt().get(pntIndex).y;

                                targetX=X;
                                targetY=Y;

                               // The polygon point's nDataIndex is passed as the third argument
                               // when the current point is set.
                               int index2=cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeManual().GetPolyPnt().get(pntIndex).nDataIndex;
                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getStartPoint().
                                        SetPoint( X,Y);

                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getCurrentPoint().
                                        SetPoint( X,Y,index2);
                            }
                            if (iSearchType != PointEditor.SearchType.SEARCH_DATA_NULL.getCode()) {
                                if (activity.pictureHolder.getBitmap() != null) {
                                    activity.getCanvasView().drawBaseLines();
                                    activity.getCanvasView().invalidate();
                                }
                                // The right-hand edit panel is shown only if it is not already
                                // visible; the device then vibrates for 100 ms as hit feedback.
                                LinearLayout ly = editview.findViewById(R.id.Linear_EditViewParent);
                                if ((ly.getVisibility()) != View.VISIBLE) {
                                    editview.setEditPanelVisibility(View.VISIBLE, PointEditor.ShowEditMode.SHOW_EDIT_RIGHT, R.id.Linear_EditViewParent);
                                }

                                activity.vibrator.vibrate(100);
                            }
                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AREA_LIMIT) {
                            // The area-limit path restarts on each touch-down: the list is cleared
                            // and seeded with the raw screen point.
                            ArrayList<JFPoint> JFPoints = cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeAuto().GetOpenCVParameter().GetAreaLimitArray();
                            JFPoints.clear();

                            JFPoint pt = new JFPoint(x, y);
                            JFPoints.add(pt);
                            targetX = pt.x;
                            targetY = pt.y;

                            refresh();
                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MIN ||
                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MAX) {
                            // target becomes the centre of the min or max sample circle, which
                            // ACTION_MOVE then moves.
                            if(cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MIN)
                            {
                                targetX = (float) cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData().x;
                                targetY = (float) cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData().y;
                            }else if(cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode()==PointEditor.DrawMode.DRAW_MODE_CIRCLE_MAX)
                            {
                                targetX = (float) cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData().x;
                                targetY = (float) cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData().y;
                            }else{
                                refresh();
                                break;
                            }

                            refresh();
                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUN_KEIKYUU) {
                            // Performs the same pick as snapRunnable directly; isTouchDown was
                            // just set true, so the inner check always passes here.
                            lastTouchPoint = new JFPoint(event.getX(), event.getY());

                            if (isTouchDown) {
                                //選択して処理
                                CCoordinateManage mgr1 = app.getDataStore().
                                        getCoordManage(index);

                                JFPoint imgpnt = toImagePoint(lastTouchPoint);
                                SavablePoint tp=new SavablePoint(imgpnt.x,imgpnt.y);

                                JDCircle cricle = mgr1.GetNearCircle(tp);
                                if (cricle != null) {
                                    Canvas canvas = app.getConfigStore().getCanvas();
                                    canvas.drawCircle((float) cricle.x, (float) cricle.y, (float) cricle.radius, app.getConfigStore().getDarkGreenStroke());
                                    mgr1.SetBuffKeikyuu(new JDCircleKeikyuu(cricle.x, cricle.y, cricle.radius, 0));

                                    mgr1.SetKeikyuuEditVal(activity, 0.0);
                                }
                            }
                            refresh();
                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUNLINE) {

                            // In reference-line mode the search covers the manager's two reference
                            // points; on a hit the canvas redraws the line.
                            applyHit(new JFPoint(event.getX(), event.getY()));
                            int iSearchType = cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getSearchType().getCode();
                            int pntIndex = cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
                            float X,Y;
                            if (iSearchType == PointEditor.SearchType.SEARCH_DATA_KIJUNLINE.getCode()) {
                                X = app.getDataStore().
                                        getCoordManage(index).GetKijunPnt()[pntIndex].x;
                                Y = app.getDataStore().
                                        getCoordManage(index).GetKijunPnt()[pntIndex].y;
                                targetX = X;
                                targetY = Y;

                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getStartPoint().
                                        SetPoint(X, Y);

                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getCurrentPoint().
                                        SetPoint(X, Y);
                            }

                            if (iSearchType != PointEditor.SearchType.SEARCH_DATA_NULL.getCode()) {
                                if (activity.getCanvasView() != null) {
                                    activity.getCanvasView().drawKijunLine();
                                    activity.getCanvasView().invalidate();

                                }

                                activity.vibrator.vibrate(100);
                            }
                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_MOVE) {
                            // Circle move mode reads the selection from the last-code holder,
                            // which applyHit set on a hit, because circles can belong to either
                            // holder.
                            applyHit(new JFPoint(event.getX(), event.getY()));
                            int iSearchType = cormake2[SousekiApplication.getLastCode()].
                                    getCoordMakeManual().GetCoordManualContoroll().getSearchType().getCode();
                            int pntIndex = cormake2[SousekiApplication.getLastCode()].
                                    getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();

                            float X,Y;
                            if (iSearchType == PointEditor.SearchType.SEARCH_DATA_AUTO_CIRCLE.getCode()) {
                                JDCircle cricle = cormake2[SousekiApplication.getLastCode()].
                                        getCoordMakeAuto().GetCircleList().get(pntIndex);
                                X = (float) cricle.x;
                                Y = (float) cricle.y;
                                targetX = X;
                                targetY = Y;

                                cormake2[SousekiApplication.getLastCode()].getCoordMakeManual().
                                        GetCoordManualContoroll().getStartPoint().
                                        SetPoint(X, Y);

                                cormake2[SousekiApplication.getLastCode()].getCoordMakeManual().
                                        GetCoordManualContoroll().getCurrentPoint().
                                        SetPoint(X, Y);

                                if (activity.getCanvasView() != null) {
                                    activity.getCanvasView().drawAutoResult();
                                    activity.getCanvasView().invalidate();
                                }

                                activity.vibrator.vibrate(100);

                                // The size seek bar is set to the picked circle's radius, cast to
                                // int, with false as the first argument.
                                editview.setSeekBarValue(false,
                                        R.id.Seek_CircleEditSize, (int) cricle.radius);
                            }

                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_JUSHU_SPLIT) {
                            // Touch-down moves the split line straight to the finger.
                            moveSplitLine(new JFPoint(event.getX(), event.getY()));
                            activity.getPictEditView().refreshEditView();
                            activity.getCanvasView().drawJushuSplitLine();
                            activity.vibrator.vibrate(100);
                            refresh();
                        } else {
                            refresh();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (isTouchDown) {
                            // dx and dy are the finger travel reversed: moving right by 100 pixels
                            // gives dx = -100, so the offset drops by 100 and the picture follows
                            // the finger.
                            float dx = downX - x;
                            float dy = downY - y;
                            float dragX = scrollStartX + dx;
                            float dragY = scrollStartY + dy;

                            // 画像表示の移動
                            if ((cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_NONE)
                                    || (cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_FREE)
                            ) {
                                setOffsetX((int) dragX);
                                setOffsetY((int) dragY);
                                // The start is recomputed from the offset actually applied, so if
                                // the setters alter it, the next move continues from that position
                                // instead of jumping.
                                scrollStartX = getOffsetX() - dx;
                                scrollStartY = getOffsetY() - dy;
                            }

                            if (((cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUNLINE)
                                    || (cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_EDIT)
                                    || (cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_MOVE))
                                    && hitFound
                            ) {
                                // Finger travel is converted to image pixels: at scale 0.5 a 100
                                // pixel move to the right (dx = -100) moves the target 200 image
                                // pixels right, clamped to the bitmap.
                                JFPoint pnt = clampToView(targetX - dx / getScale(), targetY - dy / getScale(),
                                        true);

                                // dragPoint runs on the last-code holder but receives the default
                                // holder's draw mode.
                                cormake2[SousekiApplication.getLastCode()].getCoordMakeManual().
                                        GetCoordManualContoroll().
                                        dragPoint(PointEditor.MoveType.MOVE_TYPE_DRAG.getCode(),
                                                pnt, activity,
                                                cormake2[SousekiApplication.defaultIndex()].
                                                        getCoordMakeManual().GetCoordManualContoroll().getDrawMode());


                                refresh();
                            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AREA_LIMIT) {
                                // Each move appends the raw screen touch to the area-limit list.
                                ArrayList<JFPoint> JFPoints = cormake2[SousekiApplication.defaultIndex()].
                                        getCoordMakeAuto().GetOpenCVParameter().GetAreaLimitArray();
                                JFPoint pt = new JFPoint(x, y);

                                JFPoints.add(pt);
                                targetX = pt.x;
                                targetY = pt.y;

                                refresh();
                            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MIN ||
                                    cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                            GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MAX) {
                                JFPoint nextPos = clampToView(targetX - dx / getScale(), targetY - dy / getScale(),
                                        true);
                                JDCircle cric = null;

                                if(cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MIN)
                                {
                                    cric = cormake2[SousekiApplication.defaultIndex()].
                                            getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData();
                                }else  if(cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_CIRCLE_MAX)
                                {
                                    cric = cormake2[SousekiApplication.defaultIndex()].
                                            getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData();
                                }else{
                                    refresh();
                                    break;
                                }

                                // Only the sample circle's centre moves; its radius is unchanged.
                                cric.SetPoint(nextPos.x,nextPos.y);

                                refresh();
                            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUN_KEIKYUU) {
                                refresh();
                            } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_JUSHU_SPLIT) {
                                moveSplitLine(new JFPoint(event.getX(), event.getY()));
                                activity.getPictEditView().refreshEditView();
                                activity.getCanvasView().drawJushuSplitLine();
                                refresh();
                            } else {
                                refresh();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Both flags are cleared first, so no later move drags anything, whatever
                        // the mode branch below does.
                        isTouchDown = false;
                        hitFound = false;
                        if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_FREE) {
                            break;
                        }
                        if ((cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_BASELINE) ||
                                (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_TAKAKU) ||
                                (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_MANUAL_ADD)) {
                            JFPoint pnt = toImagePoint(new JFPoint(event.getX(), event.getY()));
                            // The tap must lie inside the photo, bounds included; with no bitmap
                            // for the mode both checks are skipped.
                            if ((bitmaps[index] != null) && ((!(pnt.x >= 0)) || (!(pnt.x <= bitmaps[index].getWidth())))) {
                                Toast toast = Toast.makeText(activity, "写真範囲内をタップして下さい", Toast.LENGTH_SHORT);
                                toast.show();
                                break;
                            }
                            if ((bitmaps[index] != null) && ((!(pnt.y >= 0)) || (!(pnt.y <= bitmaps[index].getHeight())))) {
                                Toast toast = Toast.makeText(activity, "写真範囲内をタップして下さい", Toast.LENGTH_SHORT);
                                toast.show();
                                break;
                            }

                            if (app.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL) {
                                // handleDrawTouch receives the image point and the draw-mode code;
                                // on success in base-line or polygon mode the undo button is
                                // shown.
                                if (activity.getCanvasView().handleDrawTouch(pnt, cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode().getCode())) {
                                    if ((cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                            GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_BASELINE) ||
                                            (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_TAKAKU)) {
                                        View v = editview.
                                                findViewById(R.id.dr_draw_torikesi);
                                        v.setVisibility(View.VISIBLE);
                                        refresh();
                                    } else {

                                        refresh();
                                    }


                                }
                            } else if (app.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU) {
                                // In the auto make type a tap in these modes only redraws the auto
                                // result.
                                if (activity.getCanvasView().drawAutoResult()) {
                                    refresh();
                                }

                            }

                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_ADD ||
                                cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                        GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_DELETE) {

                            JFPoint pt0 = new JFPoint();
                            pt0.SetPoint( event.getX(), event.getY());

                            if(cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_ADD) {
                                JFPoint pntImage = toImagePoint(pt0);
                                // A negative radius means the new circle would overlap, so the add
                                // is refused with a toast and the method returns at once.
                                double circleRad_Ovr1 = getCircleRadiusAt(pntImage);   // 指定点に追加できる円の半径を取得
                                if (circleRad_Ovr1 < 0) {
                                    Toast.makeText(activity, "円が重なる位置に追加は行えません", Toast.LENGTH_SHORT).show();
                                    return true;
                                }

                                // The new circle is centred at the tap with the computed radius
                                // and Integer.MAX_VALUE as its last argument.
                                JDCircleKeikyuu newCircle0 =
                                        new JDCircleKeikyuu(pntImage.x, pntImage.y, circleRad_Ovr1, Integer.MAX_VALUE);

                                // The circle goes to holder 0 when CheckJushuSplitLineJouge
                                // accepts its y, otherwise to holder 1.
                                int cordno=0;
                                if(!app.getDataStore().getCoordManage(index).CheckJushuSplitLineJouge((float)newCircle0.y))
                                {
                                    cordno=1;
                                }
                                ArrayList<JDCircleKeikyuu> editCircle0 =
                                        cormake2[cordno].getCoordMakeAuto().GetCircleList();
                                editCircle0.add(newCircle0);

                                // The index passed is that of the circle just appended.
                                cormake2[cordno].getCoordMakeAuto().UpdateCircleKeikyuuData(index, (editCircle0.size() - 1), true);

                                activity.vibrator.vibrate(100);
                            }
                            else if  (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                    GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_DELETE){
                                // findCircleAt sets the last code on a hit, so the list read below
                                // belongs to the hit circle's own holder.
                                int del_circle0 = findCircleAt(pt0);            // 編集可能円リストから当該位置の円を取得
                                if (del_circle0 != -1) {                         // 当該位置に編集可能円が有ればリストから削除
                                    ArrayList<JDCircleKeikyuu> editCircle0 =
                                            cormake2[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList();
                                    // The undo entry is built before removal, so it holds the
                                    // circle and its former position.
                                    KeikyuuCircleEntry del_keyEntry=new KeikyuuCircleEntry(editCircle0.get(del_circle0),del_circle0);
                                    editCircle0.remove(del_circle0);
                                    cormake2[SousekiApplication.getLastCode()].getCoordMakeAuto().SetDelUndoCircle(del_keyEntry);



                                    activity.vibrator.vibrate(100);
                                    activity.getPictEditView().setPointEditing(true);
                                }
                            }

                            if(activity.pictureHolder.getBitmap() != null) {
                                activity.getCanvasView().drawAutoResult();
                            }
                            refresh();
                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAQ_MODE_MANUAL_DELETE) {
                            // Delete mode selects by the same hit search, then the edit view
                            // deletes that selection.
                            applyHit(new JFPoint(event.getX(), event.getY()));
                            editview.deleteSelectedPoint();
                            activity.vibrator.vibrate(100);
                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_AREA_LIMIT) {

                            // Finishing the path ends point editing and returns to no draw mode;
                            // posting the key code defers it until this event has been handled.
                            cormake2[SousekiApplication.defaultIndex()].
                                    getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);

                            cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(PointEditor.DrawMode.DRAW_MODE_NONE);
                            new Handler().post(new Runnable(){
                                @Override
                                public void run() {
                                    activity.pictureHolder.sendKeyCode(38);
                                }
                            });

                        } else if (cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().
                                GetCoordManualContoroll().getDrawMode() == PointEditor.DrawMode.DRAW_MODE_KIJUNLINE) {
                            // The same inside-the-photo check as the drawing modes is applied
                            // before handleDrawTouch.
                            JFPoint pnt = toImagePoint(new JFPoint(event.getX(), event.getY()));
                            if ((bitmaps[index] != null) && ((!(pnt.x >= 0)) || (!(pnt.x <= bitmaps[index].getWidth())))) {
                                Toast toast = Toast.makeText(activity, "写真範囲内をタップして下さい", Toast.LENGTH_SHORT);
                                toast.show();
                                break;
                            }
                            if ((bitmaps[index] != null) && ((!(pnt.y >= 0)) || (!(pnt.y <= bitmaps[index].getHeight())))) {
                                Toast toast = Toast.makeText(activity, "写真範囲内をタップして下さい", Toast.LENGTH_SHORT);
                                toast.show();
                                break;
                            }

                            if (activity.getCanvasView().handleDrawTouch(pnt, cormake2[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode().getCode())) {
                                refresh();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // The pinch ends only on ACTION_UP; until then every event skips the editing
                // switch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isScaling = false;
                }
            }

            // The detectors run after the mode handling, so onScaleBegin clearing isTouchDown
            // takes effect from the following events.
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            if (scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
            }

        } catch (Throwable e) {
            // Any throwable is logged and swallowed, and true is still returned, so the event is
            // never passed on.
            AppGlobals.logMessage(e.toString());
        }


        return true;
    }


}
