package norririo.maruta;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.DelayedTaskScheduler;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.IntCallback;
import norririo.maruta.base.MailSender;
import norririo.maruta.base.PayloadRunnable;
import norririo.maruta.base.primitiv.Candidate;
import norririo.maruta.base.primitiv.EndianInt;
import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JDPoint;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.camera.model.IndexedDouble;
import norririo.maruta.data.CCoordMakeAuto;
import norririo.maruta.data.CCoordMakeManual;
import norririo.maruta.data.CCoordinateManage;
import norririo.maruta.data.CDNZDataMaster;
import norririo.maruta.data.COpenCVParameter;
import norririo.maruta.data.CWood;
import norririo.maruta.data.CWoodMaster;
import norririo.maruta.data.CircleDataFile;
import norririo.maruta.data.CircleHistoryManager;
import norririo.maruta.data.CoordMakerHolder;
import norririo.maruta.data.CoordSetManager.MakeResult;
import norririo.maruta.data.CoordSetManager.MakeType;
import norririo.maruta.data.PointEditor.DrawMode;
import norririo.maruta.data.PointEditor.MoveType;
import norririo.maruta.data.PointEditor.SearchType;
import norririo.maruta.data.PointEditor.ShowEditMode;
import norririo.maruta.data.Record;
import norririo.maruta.data.RecordList;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;
import norririo.maruta.edit.EditControlPanel;
import norririo.maruta.screen.OverlayView;
import norririo.maruta.screen.PageContainer.ViewMode;

/**
 * 写真上の頂点・丸太の円を編集する画面
 */
public class PictEditView extends OverlayView implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    // ボタン長押し時の繰り返し処理で使うタスクID
    static final int REPEAT_ACTION = 100;
    /**
     * The two task ids work as a pair: each ACTION_DOWN in onTouch schedules REPEAT_ACTION after
     * 30 and REPEAT_START after 300, and the REPEAT_ACTION branch does nothing until REPEAT_START
     * has set holdActive to 1, so a short tap gets only the single step applied on press.
     */
    static final int REPEAT_START = 101;

    /**
     * Taken from the constructor's Context, which must be an ActFreedPictActivity; the cast runs
     * before the try block, so any other context fails with ClassCastException while the view is
     * built.
     */
    ActFreedPictActivity activity = null;
    /**
     * Application object from the activity; it owns the config store (current retsu via getMode),
     * the calc config (wood master per retsu, kijun type) and the data store (coordinates per
     * retsu and make type).
     */
    SousekiApplication app = null;
    /**
     * 1 once a press has lasted until REPEAT_START ran, 0 otherwise; ACTION_UP resets it to 0
     * right after cancelAll.
     */
    private int holdActive = 0;
    /**
     * Id of the view pressed last, recorded on ACTION_DOWN before the repeat tasks are scheduled;
     * the repeat task reads it to choose which move or resize to apply.
     */
    private int pressedId = 0;
    // OpenCV用ダイアログ
    ProgressDialog progressDialog = null;
    /**
     * Holds record snapshots from runAutoDetection; selectStep chooses among them, and
     * updateOpenCvOptionView shows the option panel only while it holds snapshots and clears it
     * otherwise.
     */
    private CircleHistoryManager optionStore = null;
    /**
     * Created in the constructor; setupEditorButton gives it a new EditControlPanel each time
     * editing starts, and commitEditor drops the panel when editing ends.
     */
    private EditorHolder editorHolder = null;
    // 長押し中は移動・拡大縮小を繰り返す
    DelayedTaskScheduler repeatListener = new DelayedTaskScheduler() {
        // Called for a due task; it returns true for REPEAT_ACTION and REPEAT_START and false for
        // any other id.
        @Override
        public boolean canRun(int taskId) {
            if (taskId == REPEAT_ACTION) {
                if (holdActive == 1) {
                    // Holders are looked up on every run, so a held button acts on whichever retsu
                    // getMode() reports at that moment.
                    CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
                    // Index of the circle selected in the getLastCode() holder; the Big and Small
                    // branches act only when it is 0 or more.
                    int optionIndex = coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
                    int selectedWood = app.getConfigStore().getMode();
                    // Held direction buttons move the selected point through dragPoint by 5 units
                    // per run, five times the 1-unit step applied once on ACTION_DOWN; in each
                    // branch the draw mode passed in comes from the defaultIndex() holder while
                    // the point moved belongs to the getLastCode() holder.
                    if (pressedId == R.id.btn_up) {
                        coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                                .dragPoint(MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0, -5), activity,
                                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
                    } else if (pressedId == R.id.btn_Left) {
                        coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                                .dragPoint(MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(-5, 0), activity,
                                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
                    } else if (pressedId == R.id.btn_Right) {
                        coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                                .dragPoint(MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(5, 0), activity,
                                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
                    } else if (pressedId == R.id.btn_down) {
                        coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                                .dragPoint(MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0, 5), activity,
                                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
                    } else if (pressedId == R.id.btn_up_Circle) {
                        // The minimum or maximum circle centre moves by 1 per run, the same step
                        // as on the first press, and the canvas is redrawn after each move.
                        moveCircleCenter(new JDPoint(0, -1));
                        activity.getSetupCache().refresh();
                    } else if (pressedId == R.id.btn_Left_Circle) {
                        moveCircleCenter(new JDPoint(-1, 0));
                        activity.getSetupCache().refresh();
                    } else if (pressedId == R.id.btn_Right_Circle) {
                        moveCircleCenter(new JDPoint(1, 0));
                        activity.getSetupCache().refresh();
                    } else if (pressedId == R.id.btn_down_Circle) {
                        moveCircleCenter(new JDPoint(0, 1));
                        activity.getSetupCache().refresh();
                    } else if (pressedId == R.id.btn_Big) {
                        // Big takes the selected circle's radius, converts it to a keikyuu, asks
                        // GetKeikyuuUpDown for the KEIKYUU_BIG value and converts that back to a
                        // radius. The radius is applied indirectly: the seek bar is set with focus
                        // enabled, so onProgressChanged stores it on the circle.
                        if (optionIndex >= 0) {
                            double radius = ((JDCircleKeikyuu) coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList()
                                    .get(optionIndex)).radius;
                            int keikyuu = app.getDataStore().getCoordManage(selectedWood).CalcKeikyuuByRadius(radius);
                            double keikyuuHosei = activity.getDnzData()
                                    .GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG);
                            radius = app.getDataStore().getCoordManage(selectedWood).CalcRadiusByKeikyuu(keikyuuHosei);
                            // The (int) cast truncates, e.g. a radius of 23.8 sets progress 23;
                            // onProgressChanged then raises any progress of 10 or less to 10.
                            setSeekBarValue(true, R.id.Seek_CircleEditSize, (int) radius);
                        }
                    } else if (pressedId == R.id.btn_Small) {
                        if (optionIndex >= 0) {
                            double radius = ((JDCircleKeikyuu) coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList()
                                    .get(optionIndex)).radius;
                            int keikyuu = app.getDataStore().getCoordManage(selectedWood).CalcKeikyuuByRadius(radius);
                            double keikyuuHosei = activity.getDnzData()
                                    .GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL);
                            radius = app.getDataStore().getCoordManage(selectedWood).CalcRadiusByKeikyuu(keikyuuHosei);
                            setSeekBarValue(true, R.id.Seek_CircleEditSize, (int) radius);
                        }
                    } else if (pressedId == R.id.btn_BigByCircle) {
                        // Changes the radius of the minimum or maximum circle by 2 per run, within
                        // the bounds checked in adjustCircleRadius.
                        adjustCircleRadius(2.0);
                        activity.getSetupCache().refresh();
                    } else if (pressedId == R.id.btn_SmallByCircle) {
                        adjustCircleRadius(-2.0);
                        activity.getSetupCache().refresh();
                    }
                }
                // REPEAT_ACTION returns true even while holdActive is still 0, that is, before
                // REPEAT_START has run.
                return true;
            } else if (taskId == REPEAT_START) {
                // From here on REPEAT_ACTION runs perform their step until ACTION_UP sets
                // holdActive back to 0.
                holdActive = 1;
                return true;
            }
            return false;
        }
    };
    /**
     * Its item position is used directly as the retsu index passed to setMode and getCoordManage.
     */
    private Spinner retsuSpinner;
    /**
     * Its state is passed to optionStore.setRadiusByRinsetu in onCheckedChanged.
     */
    private CheckBox rinsetsuCheck;

    /**
     * Inflates the layout into this view, creates the shared canvas and mini map only if the
     * activity has none, wires the buttons, seek bars, spinner and checkbox to this view, and sets
     * the first labels. Exceptions inside the try are swallowed, so a failure part way leaves the
     * remaining listeners unset.
     */
    public PictEditView(Context context) {
        super(context);
        activity = (ActFreedPictActivity) context;
        app = (SousekiApplication) activity.getApplication();
        try {
            // editorHolder and optionStore are created first, so they exist even if an inflate or
            // lookup later in the try throws.
            editorHolder = new EditorHolder();
            optionStore = new CircleHistoryManager(activity);
            DisplayMetrics dm = new DisplayMetrics();
            activity = (ActFreedPictActivity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Inflating with this as root attaches the layout's views to this overlay, which every
            // later findViewById relies on.
            activity.getLayoutInflater().inflate(R.layout.maruta_main, this);
            // The canvas view is kept on the activity and reused, so only the first PictEditView
            // adds it to dr_activity_main_top; later instances find it already attached.
            if (activity.getSetupCache() == null) {
                activity.setSetupCache(new EditCanvasView(activity));
                ((ViewGroup) findViewById(R.id.dr_activity_main_top))
                        .addView(activity.getSetupCache(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }

            // The mini map and canvas are linked both ways here, once per activity, matching the
            // one-time creation of the canvas.
            if (activity.getPreviewCache() == null) {
                activity.setPreviewCache(new MiniMapView(activity));
                activity.getPreviewCache().setTarget(activity.getSetupCache());
                activity.getSetupCache().setParentView(activity.getPreviewCache());
            }

            // Raised above the canvas just added to the layout, so the control panel stays visible
            // and touchable.
            View view = findViewById(R.id.dr_linearLayoutSousaPanel);
            view.bringToFront();
            // Both edit panels start hidden; setEditPanelVisibility with VISIBLE later shows them
            // at bottom right.
            setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);
            setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE,
                    R.id.Linear_CircleMinMax_ViewParent);

            //下底線ボタン
            findViewById(R.id.dr_base_line).setOnClickListener(this);
            //取り消しボタン
            findViewById(R.id.dr_draw_torikesi).setOnClickListener(this);
            //結果表示
            findViewById(R.id.dr_CalcResult).setOnClickListener(this);
            //全削除ボタン
            findViewById(R.id.dr_draw_AllDelete).setOnClickListener(this);
            //樹種分割
            findViewById(R.id.dr_JushuSplit).setOnClickListener(this);
            //デバッグボタン
            findViewById(R.id.dr_Debug).setOnClickListener(this);
            //検証ボタン
            findViewById(R.id.btn_Anser6).setOnClickListener(this);
            findViewById(R.id.btn_Anser7).setOnClickListener(this);
            findViewById(R.id.btn_Anser8).setOnClickListener(this);
            findViewById(R.id.btn_Verfication1).setOnClickListener(this);
            findViewById(R.id.btn_Verfication2).setOnClickListener(this);
            //基準線または基準径級ボタン
            findViewById(R.id.dr_baseLineTwoPnt).setOnClickListener(this);
            // Both the radio id radioKeikyuuUI and the value 1 give the kijun keikyuu label and
            // any other value the kijun line label; onClick applies the same test to choose
            // between flags 8/9 and 12/13.
            if (app.getCalcConfig().GetKijunType() != R.id.radioKeikyuuUI
                    && app.getCalcConfig().GetKijunType() != 1) {
                ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setText("基準線");
            } else {
                ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setText("基準径級");
            }
            findViewById(R.id.btn_CircleMinMax_Finish).setOnClickListener(this);
            // 編集ボタンの制御
            findViewById(R.id.dr_EditPnt).setOnClickListener(this);
            ((Button) findViewById(R.id.dr_EditPnt)).setText("編集");
            ((Button) findViewById(R.id.dr_base_line)).setText("下底線");
            //メニューボタン
            findViewById(R.id.dr_menu).setOnClickListener(this);
            //設定ボタン
            findViewById(R.id.dr_Config).setOnClickListener(this);
            //登録ボタン
            findViewById(R.id.dr_Resist).setOnClickListener(this);
            // These buttons use touch listeners instead of click listeners because onTouch acts on
            // ACTION_DOWN (first step and repeat scheduling) and on ACTION_UP (stop repeating and
            // release actions).
            findViewById(R.id.btn_Big).setOnTouchListener(this);
            findViewById(R.id.btn_Small).setOnTouchListener(this);

            findViewById(R.id.btn_BigByCircle).setOnTouchListener(this);
            findViewById(R.id.btn_SmallByCircle).setOnTouchListener(this);
            //方向コントロールボタン
            findViewById(R.id.btn_up).setOnTouchListener(this);
            findViewById(R.id.btn_Left).setOnTouchListener(this);
            findViewById(R.id.btn_Right).setOnTouchListener(this);
            findViewById(R.id.btn_down).setOnTouchListener(this);
            //円の方向コントロールボタン
            findViewById(R.id.btn_up_Circle).setOnTouchListener(this);
            findViewById(R.id.btn_Left_Circle).setOnTouchListener(this);
            findViewById(R.id.btn_Right_Circle).setOnTouchListener(this);
            findViewById(R.id.btn_down_Circle).setOnTouchListener(this);

            // On ACTION_DOWN these buttons only record pressedId and schedule the repeat tasks,
            // which do nothing for them; their work is done on ACTION_UP in onTouch.
            findViewById(R.id.btn_Delete).setOnTouchListener(this);
            findViewById(R.id.btn_IkkatsuBig).setOnTouchListener(this);
            findViewById(R.id.btn_IkkatsuSmall).setOnTouchListener(this);
            findViewById(R.id.btn_Choice).setOnTouchListener(this);
            findViewById(R.id.btn_Add).setOnTouchListener(this);
            findViewById(R.id.btn_yes).setOnTouchListener(this);

            ((SeekBar) findViewById(R.id.Seek_CircleSize)).setOnSeekBarChangeListener(this);
            ((SeekBar) findViewById(R.id.Seek_CircleEditSize)).setOnSeekBarChangeListener(this);
            // Labels depend on the make type and on whether a base line exists, so they are set
            // after all lookups are done.
            updateButtonLabels();
            retsuSpinner = (Spinner) findViewById(R.id.Spin_Retsu);
            // Entry positions 0, 1 and 2 equal the retsu indices, matching the three retsu handled
            // by applyToOtherWoods.
            String[] retsu = {"1列目", "2列目", "3列目"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, retsu);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            retsuSpinner.setAdapter(adapter);
            // Non-focusable is used as a one-shot skip flag: onItemSelected ignores the next
            // selection event and turns focus back on, so the selection set below does not switch
            // retsu or reload the photo.
            retsuSpinner.setFocusable(false);
            retsuSpinner.setOnItemSelectedListener(this);
            // Shows the retsu stored in the config store.
            retsuSpinner.setSelection(app.getConfigStore().getMode());
            rinsetsuCheck = (CheckBox) findViewById(R.id.chk_Rinsetsu);
            rinsetsuCheck.setOnCheckedChangeListener(this);
        } catch (Exception ex) {

        }
        // ViewGroup subclasses skip onDraw unless this flag is cleared, so this lets the overlay
        // draw itself.
        setWillNotDraw(false);
    }

    /**
     * OpenCVで画像から円を検出する
     *
     * @param power     検出力
     * @param minRadius 最小半径
     * @param maxRadius 最大半径
     * @return 検出した円
     */
    private ArrayList<JDCircleKeikyuu> detectCircles(Mat mat1, Mat mat2, CCoordMakeAuto auto, int power, int minRadius, int maxRadius) {

        // The native call receives values from mat1 and mat2, the HSV, Gaussian and corrected
        // minimum-distance settings from auto's OpenCV parameters, then power and the radius
        // range; the four trailing constants are passed unchanged on every call.
        double[] ret = auto.circleInfoFromJNIMat2(mat1.x(), mat2.x(),
                auto.GetOpenCVParameter().GetHSV_H_Min(),
                auto.GetOpenCVParameter().GetHSV_H_Max(),
                auto.GetOpenCVParameter().GetHSV_S_Min(),
                auto.GetOpenCVParameter().GetHSV_S_Max(),
                auto.GetOpenCVParameter().GetHSV_V_Min(),
                auto.GetOpenCVParameter().GetHSV_V_Max(),
                auto.GetOpenCVParameter().GetGaussian_Min(),
                auto.GetOpenCVParameter().GetGaussian_Max(),
                auto.GetOpenCVParameter().GetCircleMinDistanceByHosei(),
                power,
                minRadius,
                maxRadius,
                1,
                35,
                35,
                1);

        // 結果は x, y, 半径 の3つ組
        ArrayList<JDCircleKeikyuu> arrayList = new ArrayList<JDCircleKeikyuu>();
        // The returned array is read in strides of three as x, y and radius; e.g. a 6-element
        // result gives two circles, and an empty array gives an empty list.
        for (int i = 0; i < ret.length; i += 3) {
            JDCircleKeikyuu circle = new JDCircleKeikyuu();
            circle.x = ret[i];
            circle.y = ret[i + 1];
            circle.radius = ret[i + 2];
            // Keikyuu is left at 0.0; only position and radius come from the detection.
            circle.Keikyuu = 0.0;
            arrayList.add(circle);
        }
        return arrayList;
    }

    /**
     * Resizes the circle being edited, chosen by the defaultIndex() holder's draw mode: CIRCLE_MIN
     * edits the minimum circle, CIRCLE_MAX the maximum one, and any other mode changes nothing.
     */
    private void adjustCircleRadius(double v) {
        int selectedWood = app.getConfigStore().getMode();
        CCoordinateManage coordinateManage = app.getDataStore().getCoordManage(selectedWood);
        CoordMakerHolder[] coordMakerHolders = coordinateManage.GetCoordMakeManage();

        DrawMode flg = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode();
        if (flg == DrawMode.DRAW_MODE_CIRCLE_MIN) {
            double rad = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData().radius;
            // The bound check uses the radius before the change, so a radius can end just past a
            // bound: with v = 2 a radius of 149 becomes 151 and then stops growing, and with v =
            // -2 a radius of 7 becomes 5 and then stops shrinking.
            if (v < 0 && rad > 6 || v > 0 && rad < 150) {
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().SetCircleMinRadius(rad + v);
            }
        } else if (flg == DrawMode.DRAW_MODE_CIRCLE_MAX) {
            double rad = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData().radius;
            if (v < 0 && rad > 6 || v > 0 && rad < 150) {
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().SetCircleMaxRadius(rad + v);
            }
        }
    }

    /**
     * Copies one kind of data, chosen by mode2, from retsu pactIndex to retsu mode; it does so
     * only when retsu mode is in use and its photo path equals the source's, otherwise it returns
     * without changes.
     */
    private void copyManageData(int pactIndex, int mode, int mode2) {
        CWoodMaster woodMasterPact = app.getCalcConfig().GetWoodMaster().get(pactIndex);
        CWoodMaster woodMaster = app.getCalcConfig().GetWoodMaster().get(mode);
        // ファイルパスが同じであれば同一の写真とみなす
        if (!woodMaster.GetUseFlg() || !woodMasterPact.GetFilePath().equals(woodMaster.GetFilePath())) {
            return;
        }
        // Holders 0 and 1 are indexed directly below, so both retsu must have at least two
        // holders.
        CoordMakerHolder[] holderThis = app.getDataStore().getCoordManage(pactIndex).GetCoordMakeManage();
        CoordMakerHolder[] holderTarget = app.getDataStore().getCoordManage(mode).GetCoordMakeManage();
        CCoordinateManage manageThis = app.getDataStore().getCoordManage(pactIndex);
        CCoordinateManage manageTarget = app.getDataStore().getCoordManage(mode);

        // Flags 1, 3, 5, 7 and 11 come from applyEditAction, 100 from debugRecalc and 101 from
        // reloadPhoto, and these copy the main shape data; flag 9 copies only the kijun points and
        // 13 only the kijun keikyuu circle; any other flag copies nothing.
        switch (mode2) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 11:
            case 100:
            case 101:
                // The make type decides the shape data: in manual mode the base points, polygon
                // vertices and suisen points of holders 0 and 1, otherwise their circle lists and
                // OpenCV parameters.
                if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                    // 頂点データ
                    holderTarget[0].getCoordMakeManual().SetBasePnt(holderThis[0].getCoordMakeManual().GetBasePnt());
                    holderTarget[0].getCoordMakeManual().SetPolyPnt(holderThis[0].getCoordMakeManual().GetPolyPnt());
                    holderTarget[0].getCoordMakeManual().SetSuisenPnt(holderThis[0].getCoordMakeManual().GetSuisenPnt());
                    holderTarget[1].getCoordMakeManual().SetBasePnt(holderThis[1].getCoordMakeManual().GetBasePnt());
                    holderTarget[1].getCoordMakeManual().SetPolyPnt(holderThis[1].getCoordMakeManual().GetPolyPnt());
                    holderTarget[1].getCoordMakeManual().SetSuisenPnt(holderThis[1].getCoordMakeManual().GetSuisenPnt());
                } else {
                    // 丸太の円とOpenCVパラメータ
                    holderTarget[0].getCoordMakeAuto().SetCircleList(holderThis[0].getCoordMakeAuto().GetCircleList());
                    holderTarget[1].getCoordMakeAuto().SetCircleList(holderThis[1].getCoordMakeAuto().GetCircleList());
                    holderTarget[0].getCoordMakeAuto().GetOpenCVParameter().Copy(holderThis[0].getCoordMakeAuto().GetOpenCVParameter(), true);
                    holderTarget[1].getCoordMakeAuto().GetOpenCVParameter().Copy(holderThis[1].getCoordMakeAuto().GetOpenCVParameter(), true);
                }
                // Flags 11 and 101 also carry the jushu split line, and 101 also carries the kijun
                // points and kijun keikyuu circle, so a reload copies every kind this method
                // handles.
                if (mode2 == 11 || mode2 == 101) {
                    manageTarget.SetJushuSplitPnt(manageThis.GetJushuSplitPnt());
                    if (mode2 == 101) {
                        manageTarget.SetKijunPnt(manageThis.GetKijunPnt());
                        manageTarget.SetMarutaKeikyuuCircle(manageThis.GetKijunKeikyuu());
                    }
                }
                break;
            case 9:
                manageTarget.SetKijunPnt(manageThis.GetKijunPnt());
                break;
            case 13:
                manageTarget.SetMarutaKeikyuuCircle(manageThis.GetKijunKeikyuu());
                break;
            default:
                break;
        }
    }

    /**
     * Runs one detection with the given power and radius range, appends the found circles to
     * auto's circle list, and adds a Record holding the list, elapsed time and power to records;
     * it also appends a summary line to the results file.
     */
    private void runDetectionPass(Mat imageMat, Mat maskMat, CCoordMakeAuto auto, int power, int minRadius, int maxRadius,
                                  ArrayList<Record> records) {
        Record record = new Record();
        int selectedWood = app.getConfigStore().getMode();
        CCoordinateManage coordinateManage = app.getDataStore().getCoordManage(selectedWood);
        // The pass's circles are appended to the list returned by auto.GetCircleList(), and the
        // record below is given that same list object.
        ArrayList allcircleOpenCV = auto.GetCircleList();

        // Timing starts before clearTanbokuData and ends after the rinsetsu radius step, so the
        // recorded time covers more than the native call.
        long startTime = System.currentTimeMillis();
        // The current retsu's tanboku data is cleared before this pass's circles are appended.
        app.getDataStore().clearTanbokuData(selectedWood);
        ArrayList<JDCircleKeikyuu> listpass = detectCircles(imageMat, maskMat, auto, power, minRadius, maxRadius);
        int listpassCount = listpass.size();
        for (int i = 0; i < listpassCount; i++) {
            allcircleOpenCV.add(listpass.get(i));
        }
        // Called with the fresh record and false; the record's second index, which the summary
        // line prints after 重複個数, is read back by runAutoDetection to choose later powers and
        // results.
        coordinateManage.ChangeCircleRadiusByRinsetuCircle(record, false);
        long endTime = System.currentTimeMillis();

        record.setKeikyuuList(allcircleOpenCV);
        record.setTimestamp(endTime - startTime);
        // The record's value is the detection power, which runAutoDetection reads back with
        // getValue to derive the next power.
        record.setValue(power);
        records.add(record);
        // The summary holds a part of the retsu's photo path, elapsed ms, radius range, power, the
        // number of circles from this pass and the record's second index.
        String wsname = app.getCalcConfig().GetWoodMaster().get(selectedWood).GetFilePath();
        saveResultText(FileUtil.getPathPart(wsname, 3) + ", 認識時間:" + record.getTimestamp() + ", 最小円:" + minRadius + ", 最大円" + maxRadius + ", 検出力:" + power
                + ", 認識個数:" + listpassCount + ", 重複個数:" + record.getSecondIndex());
    }

    /**
     * Moves the centre of the minimum or maximum circle by jdPoint when the defaultIndex() holder
     * is in CIRCLE_MIN or CIRCLE_MAX mode; in other modes nothing moves.
     */
    private void moveCircleCenter(JDPoint jdPoint) {
        int selectedWood = app.getConfigStore().getMode();
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage();
        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_CIRCLE_MIN ||
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_CIRCLE_MAX) {
            COpenCVParameter openCVParameter = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter();

            if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_CIRCLE_MIN) {
                openCVParameter.GetCircleMinData().SetPoint(openCVParameter.GetCircleMinData().x + jdPoint.x, openCVParameter.GetCircleMinData().y + jdPoint.y);
            } else if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_CIRCLE_MAX) {
                openCVParameter.GetCircleMaxData().SetPoint(openCVParameter.GetCircleMaxData().x + jdPoint.x, openCVParameter.GetCircleMaxData().y + jdPoint.y);
            } else {
                return;
            }
        }
    }

    /**
     * Loads and scales the retsu's photo into the canvas cache only when that retsu has no bitmap
     * yet, so returning to a retsu reuses its cached bitmap. Returns false when the file is
     * missing or the decode and scaling step throws.
     */
    private boolean loadPhoto(String perFilepath) {
        int selectedWood = app.getConfigStore().getMode();
        if (activity.getSetupCache().bitmaps[selectedWood] != null) {
            return true;
        }

        try {
            FileInputStream fis = new FileInputStream(perFilepath);
            // decodeStream returns null for data it cannot decode, which makes bm.getWidth() throw
            // and lands in the Throwable handler with a toast.
            Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(fis));
            fis.close();

            // E.g. a 3264x2448 photo gets scale 0.5 and becomes 1632x1224, a 2448x3264 photo gets
            // 0.375 and becomes 918x1224, and a photo smaller than the target gets a scale above 1
            // and is enlarged.
            float scale;

            // 横長は幅を1632、縦長は高さを1224に合わせて縮小する
            float bmwidth = bm.getWidth();
            float bmheight = bm.getHeight();
            if (bmwidth > bmheight) {
                scale = 1632f / bmwidth;
            } else {
                scale = 1224f / bmheight;
            }

            Matrix mx = new Matrix();
            mx.postScale(scale, scale);
            // The last argument turns filtering on, so scaled pixels are interpolated.
            Bitmap wk = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mx, true);

            try {
                int width = wk.getWidth();
                int height = wk.getHeight();
                // The scaled image is drawn into a new ARGB_8888 bitmap, which becomes the cached
                // copy for this retsu; the intermediate scaled bitmap is recycled right after.
                activity.getSetupCache().bitmaps[selectedWood] = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(activity.getSetupCache().bitmaps[selectedWood]);
                canvas.drawBitmap(wk, 0f, 0f, new Paint());
                wk.recycle();

                // Garbage collection is requested once the intermediate bitmap has been recycled.
                System.gc();
                return true;
            } catch (Exception ex) {
                Toast.makeText(activity, "1:" + ex.toString(), Toast.LENGTH_SHORT).show();
                return true;
            }

        } catch (FileNotFoundException e) {
            // No toast here; reloadPhoto shows the failure toast and clears the cached bitmap when
            // it sees false.
            return false;
        } catch (Throwable e) {
            Toast.makeText(activity, "2:" + e.toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Appends one line to OpenCV_Result.txt under PIC_DATA_PATH and then asks the media scanner to
     * index the file.
     */
    private void saveResultText(String modeText) {
        String filename = SousekiApplication.PIC_DATA_PATH + "/OpenCV_Result.txt";
        FileUtil.appendTextLine(filename, modeText);
        FileUtil.scanMediaFile(activity, filename);
    }

    /**
     * Posts to the UI handler, so it can be called from the detection worker thread. With
     * forceRefresh true and stored snapshots it shows the option panel; otherwise it hides the
     * panel, turns the rinsetsu radius option off and clears every snapshot.
     */
    private void updateOpenCvOptionView(final boolean forceRefresh) {
        activity.uiHandler.post(new PayloadRunnable(forceRefresh) {
            @Override
            public void run() {
                // payload carries forceRefresh into the runnable, so it sees the value given at
                // call time.
                if ((Boolean) payload && optionStore.getSnapshotCount() > 0) {
                    findViewById(R.id.Linear_OpenCVOption).setVisibility(View.VISIBLE);
                    // The scroll is posted again so it runs after the newly visible panel is laid
                    // out, letting fullScroll reach the bottom.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) findViewById(R.id.Scroll_Menu)).fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    // Every call with false therefore discards the snapshots; onShown, delete-all,
                    // the torikesi button and the edit button all make such calls.
                    optionStore.setRadiusByRinsetu(false);
                    findViewById(R.id.Linear_OpenCVOption).setVisibility(View.GONE);
                    optionStore.clear();
                }
            }
        });
    }

    /**
     * デバッグ用の再計算
     */
    private void debugRecalc() {
        // Does nothing when the activity, the canvas or the retsu's bitmap is missing.
        int selectedWood = app.getConfigStore().getMode();
        if (activity == null || activity.getSetupCache() == null || activity.getSetupCache().bitmaps[selectedWood] == null) {
            return;
        }
        CCoordinateManage coordinateManage = app.getDataStore().getCoordManage(selectedWood);
        // Recomputes radii from neighbouring circles without a record (null, true), then the jushu
        // split and every circle's keikyuu (index -1), before the redraw and the copy to other
        // retsu.
        coordinateManage.ChangeCircleRadiusByRinsetuCircle(null, true);
        coordinateManage.CalcJushuSplit(selectedWood);

        app.getDataStore().updateCircleKeikyuuByIndex(selectedWood, -1, false);

        if (activity.getPictureSelector().drawAutoResult()) {
            invalidate();
        }
        // Flag 100 makes copyManageData copy the shape data to the retsu that share the photo.
        applyToOtherWoods(selectedWood, 100);
        activity.getSetupCache().refresh();
    }

    /**
     * Checks the preconditions for a jushu split and, if all pass, starts or ends it through
     * applyEditAction(11); each failed check shows a toast and returns.
     */
    private void startJushuSplit() {

        int selectedWood = app.getConfigStore().getMode();
        ArrayList<CWoodMaster> woodMasters = app.getCalcConfig().GetWoodMaster();
        // Entry 1 of the retsu's wood data is jushu 2, as the toast says; a jushu id of 0 or less
        // means it is not set.
        if (((CWood) woodMasters.get(selectedWood).GetWoodData().get(1)).GetJushuId() <= 0) {
            Toast.makeText(activity, "樹種2の設定を行なってください", Toast.LENGTH_SHORT).show();
            return;
        }
        // The split is offered only while rate split mode is off.
        if (app.getCalcConfig().GetRateSplitMode()) {
            Toast.makeText(activity, "設定から「分割Mode切替」を\n行ってください。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The data check depends on the make type: auto gaishuu mode needs at least one circle,
        // manual mode at least one vertex, in the defaultIndex() holder of the current retsu;
        // other make types skip the check.
        if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
            if (app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetCircleList()
                    .size() <= 0) {
                Toast.makeText(activity, "単木認識を行ってください", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
            if (app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt()
                    .size() <= 0) {
                Toast.makeText(activity, "頂点を作成して下さい", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        applyEditAction(11);

    }

    /**
     * 編集中の座標を選択中の下底線または頂点に反映する
     */
    private void applyEditedPoint() {
        // Copies the controller's start point onto what the search found: a base point for
        // SEARCH_DATA_BASE, the selected polygon vertex for SEARCH_DATA_TAKAKU, and nothing for
        // other search types. The selected index must be valid for the array or list it indexes.
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSearchType() == SearchType.SEARCH_DATA_BASE) {
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[coordMakerHolders[SousekiApplication.defaultIndex()]
                    .getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex()].SetPoint(coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual()
                    .GetCoordManualContoroll().getStartPoint().x, coordMakerHolders[SousekiApplication.defaultIndex()]
                    .getCoordMakeManual().GetCoordManualContoroll().getStartPoint().y);
        } else if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll()
                .getSearchType() == SearchType.SEARCH_DATA_TAKAKU) {
            ((JFPoint2) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().get(
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll()
                            .getSelectedIndex())).SetPoint(coordMakerHolders[SousekiApplication.defaultIndex()]
                    .getCoordMakeManual().GetCoordManualContoroll().getStartPoint().x, coordMakerHolders[SousekiApplication.defaultIndex()]
                    .getCoordMakeManual().GetCoordManualContoroll().getStartPoint().y);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and runs runAutoDetection on a new thread; the thread
     * is started from a Handler 80 ms after posting, while show() runs at once, and the thread
     * dismisses the dialog itself.
     */
    private void startDetectionTask() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("検出中");
        progressDialog.setMessage("丸太を検出しています\n0%");
        progressDialog.setCancelable(false);

        // The dialog reaches the thread through PayloadRunnable's payload, so a later call that
        // replaces progressDialog does not change which dialog this thread dismisses.
        final Thread thread = new Thread(new PayloadRunnable(progressDialog) {
            @Override
            public void run() {
                final ProgressDialog pd = (ProgressDialog) payload;
                try {
                    // Throwables from detection and from the UI-thread redraw are caught and
                    // dropped, so the dismiss below still runs.
                    runAutoDetection();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                activity.getPictureSelector().invalidate();
                            } catch (Throwable e) {
                                e.toString();
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.toString();
                }
                pd.dismiss();
            }
        });

        // new Handler() uses the calling thread's Looper, so this method needs a thread that has
        // one.
        new Handler().postDelayed(new PayloadRunnable(thread) {
            @Override
            public void run() {
                Thread openDialog = (Thread) payload;
                openDialog.start();
            }
        }, 80);

        progressDialog.show();
    }

    /**
     * Acts only in MAKETYPE_AUTO_GAISHUU mode with a loaded photo. It runs two or three passes at
     * powers 50, 75 and 100, two passes with powers derived from those results, swaps in an
     * earlier pass when duplicates are high, then three passes over split radius ranges, and
     * stores six snapshots in optionStore. Any Throwable becomes a toast on the UI thread.
     */
    private void runAutoDetection() {
        if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
            try {
                int selectedWood = app.getConfigStore().getMode();
                if (activity == null || activity.getSetupCache() == null || activity.getSetupCache().bitmaps[selectedWood] == null) {
                    return;
                }
                CCoordinateManage coordinateManage = app.getDataStore().getCoordManage(selectedWood);
                CoordMakerHolder[] coordMakerHolders = coordinateManage.GetCoordMakeManage();
                // Two RGB_565 copies of the cached bitmap: input stays the photo and poly is
                // painted into the mask.
                Bitmap input = activity.getSetupCache().bitmaps[selectedWood].copy(Bitmap.Config.RGB_565, true);
                Bitmap poly = activity.getSetupCache().bitmaps[selectedWood].copy(Bitmap.Config.RGB_565, true);

                // 検出範囲を白、それ以外を黒にしたマスク画像を作る
                Canvas canvasbit = new Canvas(poly);
                Paint tmp = new Paint();
                tmp.setColor(Color.BLACK);
                canvasbit.drawRect(0, 0, poly.getWidth(), poly.getHeight(), tmp);
                tmp.setColor(Color.WHITE);
                // Drawing is clipped to the area limit path before the white fill, so only the
                // inside of the area becomes white in the black mask.
                Path path = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetAreaLimitPathOpenCV(activity);
                canvasbit.clipPath(path);
                canvasbit.drawPath(path, tmp);

                // Both bitmaps are converted to Mats and then recycled; mat3 and mat4, given to
                // Imgproc.g alongside mat1 and mat2, are what every detection pass below receives.
                Mat mat1 = new Mat();
                Mat mat2 = new Mat();
                Utils.bitmapToMat(input, mat1);
                Mat mat3 = new Mat();
                Imgproc.g(mat1, mat3, 3);
                Utils.bitmapToMat(poly, mat2);
                input.recycle();
                poly.recycle();
                Mat mat4 = new Mat();
                Imgproc.g(mat2, mat4, 3);
                // The list runDetectionPass appends to; the duplicate handling below appends to or
                // clears it directly.
                ArrayList allcircleOpenCV = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetCircleList();
                // One Record is added per pass in call order, and the power rules below read
                // earlier records by position.
                RecordList records = new RecordList(activity);
                // Snapshots from an earlier run are dropped before the new ones are added near the
                // end.
                optionStore.clear();

                activity.setProgressMessage("丸太を検出しています\n0%", progressDialog);
                int i;
                // 検出力を上げながら最大3回検出する
                for (i = 0; i < 3; i++) {
                    // minrad and maxrad are read afresh from the OpenCV parameters, with the
                    // correction flag true, for each pass.
                    int minrad = 0;
                    int maxrad = 0;
                    CCoordMakeAuto autoMain = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto();
                    minrad = autoMain.GetOpenCVParameter().GetCircleMinRadiusByHosei(true);
                    maxrad = autoMain.GetOpenCVParameter().GetCircleMaxRadiusByHose(true);

                    ArrayList<Record> recordArrayList = records.getRecords();
                    // Passes 0, 1 and 2 use powers 50, 75 and 100.
                    runDetectionPass(mat3, mat4, autoMain, 50 + i * 25, minrad, maxrad, recordArrayList);
                    activity.setProgressMessage("丸太を検出しています\n" + (i + 1) * 10 + "%", progressDialog);
                    // The first pass never stops the loop; later passes continue it only while the
                    // newest record's second index is above 2. So two or three records exist
                    // afterwards: second indices 5 then 1 stop after two passes, 5 then 4 run all
                    // three.
                    if (i == 0 || records.getRecords().get(records.getRecords().size() - 1).getSecondIndex() > 2) {
                    } else {
                        break;
                    }
                }
                activity.setProgressMessage("丸太を検出しています\n40%", progressDialog);

                // sekkinMinLast becomes a base power and sekkinMaxLast an offset; the offset stays
                // 0 after three passes.
                int sekkinResultLast = 0;
                int sekkinMaxLast = 0;
                int sekkinMinLast = 0;
                // iLastJudge is 2 or 3; recordLast is the newest record of the first loop and
                // stays fixed during the adjustment loop.
                int iLastJudge = records.getRecords().size();
                Record recordLast = records.getRecords().get(iLastJudge - 1);
                // Two passes with second index 0 in both give base 50 - 8 = 42 and offset -8; two
                // passes otherwise give base 50 + 8 = 58 and offset 8; three passes give the
                // second power, 75, as base.
                if (iLastJudge == 2) {
                    if (records.getRecords().get(0).getSecondIndex() == 0 && records.getRecords().get(1).getSecondIndex() == 0) {
                        sekkinMinLast = records.getRecords().get(0).getValue() - 8;
                        sekkinMaxLast = -8;
                    } else {
                        sekkinMinLast = records.getRecords().get(iLastJudge - 2).getValue() + 8;
                        sekkinMaxLast = 8;
                    }
                } else {
                    sekkinMinLast = records.getRecords().get(iLastJudge - 2).getValue();
                }

                // 前回までの結果から検出力を調整して2回検出する
                for (i = 0; i < 2; i++) {
                    // First adjusted power: the base when the first pass had second index 0;
                    // recordLast's power plus 8 when recordLast's second index is above 0;
                    // otherwise halfway from base to recordLast's power, e.g. base 58 and power 75
                    // give 58 + 17 / 2 = 66 with integer division.
                    if (i == 0) {
                        if (records.getRecords().get(0).getSecondIndex() == 0) {
                            sekkinResultLast = sekkinMinLast;
                        } else if (recordLast.getSecondIndex() > 0) {
                            sekkinResultLast = recordLast.getValue() + 8;
                        } else {
                            sekkinResultLast = sekkinMinLast
                                    + (recordLast.getValue() - sekkinMinLast) / 2;
                        }
                    } else {
                        // Second adjusted power, also using the newest record: if the first pass
                        // had 0, base plus offset when the newest is 0 too (42 - 8 = 34) or base
                        // plus 4 otherwise; else 4 below the previous power when the newest is 0,
                        // 8 above it when recordLast is above 0, or halfway toward recordLast's
                        // power, e.g. 66 and 75 give 70.
                        if (records.getRecords().get(0).getSecondIndex() == 0) {
                            if (records.getRecords().get(records.getRecords().size() - 1).getSecondIndex() == 0) {
                                sekkinResultLast = sekkinMinLast + sekkinMaxLast;
                            } else {
                                sekkinResultLast = sekkinMinLast + 4;
                            }
                        } else if (records.getRecords().get(records.getRecords()
                                .size() - 1).getSecondIndex() == 0) {
                            sekkinResultLast = sekkinResultLast - 4;
                        } else if (recordLast.getSecondIndex() > 0) {
                            sekkinResultLast += 8;
                        } else {
                            sekkinResultLast += (recordLast.getValue() - sekkinResultLast) / 2;
                        }
                    }
                    // Each adjusted pass reads the corrected radius limits afresh and adds its
                    // record to records.
                    CCoordMakeAuto auto = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto();
                    runDetectionPass(mat3, mat4, auto, sekkinResultLast, auto.GetOpenCVParameter().GetCircleMinRadiusByHosei(true),
                            auto.GetOpenCVParameter().GetCircleMaxRadiusByHose(true), records.getRecords());
                    activity.setProgressMessage("丸太を検出しています\n50%", progressDialog);
                }
                activity.setProgressMessage("丸太を検出しています\n60%", progressDialog);
                // 重複が多い場合は重複の少ない結果を採用する
                if (records.getRecords().get(records.getRecords().size() - 1).getSecondIndex() > 3) {
                    // With the newest second index above 3, the retsu's tanboku data is cleared
                    // and the circles of one earlier pass are appended to allcircleOpenCV.
                    app.getDataStore().clearTanbokuData(selectedWood);
                    ArrayList tempArray;
                    // Choice order: the pass before the newest if its second index is 3 or less;
                    // else, when the first pass had 0, the record at activity.activeIndex if it is
                    // within range, otherwise the newest; else recordLast when the newest's second
                    // index is at least recordLast's, otherwise the newest.
                    if (records.getRecords().get(records.getRecords().size() - 2).getSecondIndex() <= 3) {
                        tempArray = records.getRecords().get(records.getRecords().size() - 2).getKeikyuuList();
                    } else if (records.getRecords().get(0).getSecondIndex() == 0) {
                        int iMin = records.getRecords().size();

                        allcircleOpenCV.clear();
                        // activeIndex is compared with the record count so an out-of-range value
                        // falls back to the newest record.
                        if (activity.activeIndex < iMin) {
                            tempArray = records.getRecords().get(activity.activeIndex).getKeikyuuList();
                        } else {
                            tempArray = records.getRecords().get(iMin - 1).getKeikyuuList();
                        }
                    } else if (records.getRecords().get(records.getRecords().size() - 1).getSecondIndex() >= recordLast
                            .getSecondIndex()) {
                        tempArray = recordLast.getKeikyuuList();
                    } else {
                        tempArray = records.getRecords().get(records.getRecords().size() - 1).getKeikyuuList();
                    }

                    // The chosen pass's circles are appended one by one.
                    int result = tempArray.size();
                    for (int j = 0; j < result; j++) {
                        allcircleOpenCV.add(tempArray.get(j));
                    }
                }

                // recordAll holds the combined list as it stands after the duplicate handling and
                // becomes the last snapshot.
                Record recordAll = new Record();
                recordAll.setKeikyuuList(allcircleOpenCV);

                // The first two snapshots are selected from all records so far with the
                // DATATYPE_MIN and DATATYPE_MINPLUSONE modes.
                optionStore.addSnapshot(records.selectRecord(RecordList.SelectMode.DATATYPE_MIN));
                optionStore.addSnapshot(records.selectRecord(RecordList.SelectMode.DATATYPE_MINPLUSONE));

                CCoordMakeAuto auto2 = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto();
                // The EndianInt objects serve as output holders: GetCircleRadiusBy8BunkatsuMin
                // writes a radius range into min and max, which are read back with getValue.
                EndianInt min = new EndianInt(0), max = new EndianInt(0);
                auto2.GetOpenCVParameter().GetCircleRadiusBy8BunkatsuMin(true, min, max);
                // The last three passes all use records.getMinRecordValue() as power and differ
                // only in radius range; each pass's record becomes a snapshot right after it.
                runDetectionPass(mat3, mat4, auto2, records.getMinRecordValue(), min.getValue(), max.getValue(), records.getRecords());
                optionStore.addSnapshot(records.getRecords().get(records.getRecords().size() - 1));
                activity.setProgressMessage("丸太を検出しています\n70%", progressDialog);

                EndianInt min2 = new EndianInt(0), max2 = new EndianInt(0);
                auto2.GetOpenCVParameter().GetCircleRadiusBy8BunkatsuMax(true, min2, max2);
                // This pass covers max - 5 to max + 15 with max from the Min call, e.g. max 40
                // gives radii 35 to 55; the range written into min2 and max2 is used by the next
                // pass.
                runDetectionPass(mat3, mat4, auto2, records.getMinRecordValue(), max.getValue() - 5, max.getValue() + 15, records.getRecords());
                optionStore.addSnapshot(records.getRecords().get(records.getRecords().size() - 1));
                activity.setProgressMessage("丸太を検出しています\n85%", progressDialog);

                runDetectionPass(mat3, mat4, auto2, records.getMinRecordValue(), min2.getValue(), max2.getValue(), records.getRecords());
                activity.setProgressMessage("丸太を検出しています\n100%", progressDialog);

                optionStore.addSnapshot(records.getRecords().get(records.getRecords().size() - 1));
                // Six snapshots are stored in all: the two selected records, the three
                // radius-range passes and recordAll.
                optionStore.addSnapshot(recordAll);

                // Same call as the btn_Anser7 handler, which also runs selectStep(6) followed by
                // collectCircles.
                optionStore.selectStep(6);

                coordinateManage.GetVerification().collectCircles();

                saveResultText("統合後円個数:" + allcircleOpenCV.size());
                // true shows the option panel now that snapshots exist; the update is posted to
                // the UI thread.
                updateOpenCvOptionView(true);
            } catch (Throwable e) {
                // The message is copied into a final local so the UI-thread runnable can show it.
                final String text = e.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "OpenCVエラー_" + text, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

    /**
     * Runs when reloadPhoto finds saved page 35, the page the menu button pushes, and branches on
     * the draw view's view mode: mail sending, switching to manual or auto gaishuu mode, opening
     * page 36, saving verification data, or recomputing keikyuu. The mode is then reset to
     * VIEW_ACT__OTHER, whose branch only recomputes keikyuu.
     */
    private void handleViewAction() {
        ViewMode viewMode = activity.drawView.getViewMode();
        if (viewMode == ViewMode.VIEW_ACT_TWO) {
            // Starts a MailSender task with execute().
            new MailSender(activity).execute();
        } else if (viewMode == ViewMode.VIEW_ACT_THREE) {
            // The make type is set before drawing, so the drawing call sees the new type.
            app.getDataStore().setMakeType(MakeType.MAKETYPE_MANUAL);
            activity.getPictureSelector().drawBaseLines();
        } else if (viewMode == ViewMode.VIEW_ACT_FOUR) {
            app.getDataStore().setMakeType(MakeType.MAKETYPE_AUTO_GAISHUU);
            if (activity.getPictureSelector().drawAutoResult()) {
                invalidate();
            }
        } else if (viewMode == ViewMode.VIEW_ACT_FIVE) {
            // Posted, so the page push runs in a later message instead of inside this call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    activity.drawView.pushPage(36);
                }
            });
        } else if (viewMode == ViewMode.VIEW_ACT_SIX) {
            // Verification data is written to VERIFY_DATA_PATH under a name built from a part of
            // the retsu's photo path, and every circle's keikyuu (index -1) is then recomputed.
            ArrayList<CWoodMaster> workarray = app.getCalcConfig().GetWoodMaster();
            int selectedWood = app.getConfigStore().getMode();
            String wsname = FileUtil.getPathPart(workarray.get(selectedWood).GetFilePath(), 1);

            // 検証データ書き込み
            CircleDataFile verificationData = app.getDataStore().getCoordManage(selectedWood).GetVerification();
            String path = SousekiApplication.VERIFY_DATA_PATH + "/" + wsname + ".txt";
            verificationData.save(path);

            app.getDataStore().updateCircleKeikyuuByIndex(selectedWood, -1, true);

            refreshEditView();
        } else if (viewMode == ViewMode.VIEW_ACT__OTHER) {
            int selectedWood = app.getConfigStore().getMode();
            app.getDataStore().updateCircleKeikyuuByIndex(selectedWood, -1, true);

            refreshEditView();
        }

        // After any branch, or none, the mode is reset, the view redrawn and the dr_Resist icon
        // updated.
        activity.drawView.setViewMode(ViewMode.VIEW_ACT__OTHER);
        invalidate();
        updateResistIcon();
    }

    /**
     * Runs when reloadPhoto finds saved page 38 and sets up the tool selected by the view mode:
     * circle detection through the activity's getDeepLearning() object, the minimum/maximum circle
     * editor, or the area limit editor. The view mode is then reset to VIEW_ACT__OTHER.
     */
    private void setupViewForAction() {
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
        ViewMode viewMode = activity.drawView.getViewMode();
        if (viewMode == ViewMode.VIEW_ACT_ONE) {
            // Gaishuu data of every retsu is cleared first; the retsu must have a cached bitmap,
            // which is copied to RGB_565, converted to a Mat and passed to Imgproc.g before mat2
            // goes to detectCircles.
            app.getDataStore().clearGaishuuDataAll();

            int selectedWood = app.getConfigStore().getMode();
            Bitmap input = activity.getSetupCache().bitmaps[selectedWood].copy(Bitmap.Config.RGB_565, true);
            Mat mat1 = new Mat();
            Utils.bitmapToMat(input, mat1);
            Mat mat2 = new Mat();
            Imgproc.g(mat1, mat2, 3);
            activity.getDeepLearning().detectCircles(mat2);
        } else if (viewMode == ViewMode.VIEW_ACT_TWO) {
            app.getConfigStore().clearBitmap();

            // 中心座標が無い場合のみ画面中央を設定
            initCircleCenters();

            // Editing starts with the minimum circle; finishCircleEdit then moves to the maximum
            // circle and finally to page 38.
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);

            // The draw mode is set before the seek bar, so onProgressChanged writes the seek value
            // to the minimum circle.
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_CIRCLE_MIN);

            setEditPanelVisibility(View.VISIBLE, ShowEditMode.SHOW_EDIT_RIGHT,
                    R.id.Linear_CircleMinMax_ViewParent);
            // With focus enabled, onProgressChanged writes the value back as the minimum radius,
            // raising 10 or less to 10.
            setSeekBarValue(true, R.id.Seek_CircleSize,
                    (int) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData().radius);
        } else if (viewMode == ViewMode.VIEW_ACT_THREE) {
            app.getConfigStore().clearBitmap();

            // The area is drawn in DRAW_MODE_AREA_LIMIT and closed from onCancel, which returns to
            // page 38.
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_AREA_LIMIT);
        }
        activity.drawView.setViewMode(ViewMode.VIEW_ACT__OTHER);
        updateResistIcon();
    }

    /**
     * Places the minimum and maximum circles at the centre of the photo when their centre is still
     * (0, 0), which counts as unset; e.g. a 1632x1224 bitmap gives (816, 612). Circles with any
     * other centre keep it.
     */
    private void initCircleCenters() {
        float photoHeight = activity.getEditMode().getPhotoView().getCurrentBitmap().getHeight();
        float photoWidth = activity.getEditMode().getPhotoView().getCurrentBitmap().getWidth();
        int selectedWood = app.getConfigStore().getMode();
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage();
        JDCircle jdCircle = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData();
        if (jdCircle.x == 0.0 && jdCircle.y == 0.0) {
            jdCircle.SetPoint(photoWidth / 2.0f, photoHeight / 2.0f);
        }
        JDCircle jaCircleMax = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData();
        if (jaCircleMax.x == 0.0 && jaCircleMax.y == 0.0) {
            jaCircleMax.SetPoint(photoWidth / 2.0f, photoHeight / 2.0f);
        }
    }

    /**
     * Undoes the last step of manual outline building: with vertices it removes the newest one,
     * otherwise it clears the second base point, or the first when only that exists. The torikesi
     * button is hidden when CheckTorikesiStatus reports nothing further to undo.
     */
    private void undoLastPoint() {
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
        ArrayList<JFPoint2> poly = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt();
        ArrayList<JFPoint2> suisen = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetSuisenPnt();
        int size = poly.size();
        if (size > 0) {
            CCoordMakeManual manual = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual();
            // The vertex removed is the one whose nDataIndex equals size - 1, searched from the
            // end, e.g. data index 2 when there are 3 vertices; the suisen entry at the same list
            // position goes with it so both lists stay aligned.
            if (manual.CheckTorikesiStatus(1, size - 1)) {
                for (int i = size - 1; i >= 0; i--) {
                    if (poly.get(i).nDataIndex == size - 1) {
                        poly.remove(i);
                        suisen.remove(i);
                        break;
                    }
                }
                int ifirst = 0;
                int isecond = 1;
                // The next undo check uses (1, last position) while vertices remain, e.g. (1, 1)
                // with 2 left; with none left it stays (0, 1).
                if (poly.size() - 1 >= 0) {
                    ifirst = 1;
                    isecond = poly.size() - 1;
                }

                if (!coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckTorikesiStatus(ifirst, isecond)) {
                    findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
                }
                // Redrawing the picture overlay is needed only when an overlay page is showing.
                if (activity.drawView.getCurrentOverlay() != null) {
                    activity.getPictureSelector().drawBaseLines();
                    activity.getPictureSelector().invalidate();
                }
            } else {
                Toast.makeText(activity, "確定前データがありません", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 下底線は2ポイント
            if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData()) {
                // Float.MAX_VALUE marks a base point as unset, the same marker updateButtonLabels
                // tests on basePnt[1].x; jfPoint and basePnt[1] are the same object, so both
                // coordinates are reset.
                JFPoint[] basePnt = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt();
                JFPoint jfPoint = basePnt[1];
                basePnt[1].y = Float.MAX_VALUE;
                jfPoint.x = Float.MAX_VALUE;
                // Returning to BASELINE mode lets the next tap set the second base point again.
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_BASELINE);
                if (activity.drawView.getCurrentOverlay() != null) {
                    app.getConfigStore().clearBitmap();

                    activity.getPictureSelector().drawBaseLines();
                }
                activity.getSetupCache().invalidate();
                if (activity.drawView.getCurrentOverlay() != null) {
                    activity.getPictureSelector().invalidate();
                }
                ((Button) findViewById(R.id.dr_base_line)).setText("下底線");
                // The (0, 1) check decides whether the first base point can still be undone; if
                // not, the button is hidden.
                if (!coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckTorikesiStatus(0, 1)) {
                    findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
                }
            } else if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData_First()) {
                // Only the first base point exists here, so after clearing it the button is hidden
                // unconditionally.
                JFPoint[] basePnt = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt();
                JFPoint jfPoint = basePnt[0];
                basePnt[0].y = Float.MAX_VALUE;
                jfPoint.x = Float.MAX_VALUE;
                if (activity.drawView.getCurrentOverlay() != null) {
                    app.getConfigStore().clearBitmap();
                }
                activity.getSetupCache().invalidate();
                if (activity.drawView.getCurrentOverlay() != null) {
                    activity.getPictureSelector().invalidate();
                }
                findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Steps the circle editor: CIRCLE_MIN moves to CIRCLE_MAX and loads the maximum radius into
     * the seek bar, CIRCLE_MAX ends editing, hides the panel and opens page 38, and KIJUN_KEIKYUU
     * ends with flag 13. The canvas is refreshed in every case.
     */
    private void finishCircleEdit() {
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_CIRCLE_MIN) {
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_CIRCLE_MAX);
            setSeekBarValue(true, R.id.Seek_CircleSize,
                    (int) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData().radius);
        } else if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_CIRCLE_MAX) {
            app.getConfigStore().clearBitmap();

            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
            setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_CircleMinMax_ViewParent);

            // Posted to run after this method: the minimum circle distance becomes the minimum
            // circle's diameter truncated to int, e.g. radius 20 gives 40, before page 38 is
            // pushed.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    COpenCVParameter coordParameter = ((SousekiApplication) activity.getApplication()).getDataStore().getCoordManage(app.getConfigStore().getMode())
                            .GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter();
                    // 円の最小距離を最小円の直径にする
                    coordParameter.SetCircleMinDis((int) (coordParameter.GetCircleMinData().radius * 2));
                    activity.drawView.pushPage(38);
                }
            });
        } else if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_KIJUN_KEIKYUU) {
            applyEditAction(13);
        }
        activity.getSetupCache().refresh();
    }

    /**
     * Closes the active draw mode by running the matching finish step and returns 1; returns 0
     * when the mode has no finish step, e.g. DRAW_MODE_NONE.
     */
    @Override
    public int onCancel() {
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
        DrawMode drawMode = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode();
        if (drawMode == DrawMode.DRAW_MODE_BASELINE) {
            applyEditAction(1);
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_TAKAKU) {
            applyEditAction(3);
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_EDIT || drawMode == DrawMode.DRAW_MODE_MANUAL_ADD
                || drawMode == DrawMode.DRAQ_MODE_MANUAL_DELETE) {
            // Edit modes commit the getLastCode() controller before flag 5 and then drop the
            // editor panel.
            coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
            applyEditAction(5);
            if (editorHolder != null) {
                editorHolder.commitEditor();
            }
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_KIJUNLINE) {
            applyEditAction(9);
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_KIJUN_KEIKYUU) {
            applyEditAction(13);
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_AUTO_EDIT_ADD || drawMode == DrawMode.DRAW_MODE_AUTO_EDIT_DELETE
                || drawMode == DrawMode.DRAW_MODE_AUTO_EDIT_MOVE || drawMode == DrawMode.DRAW_MODE_FREE) {
            coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
            applyEditAction(5);
            setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);
            if (editorHolder != null) {
                editorHolder.commitEditor();
            }
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_AREA_LIMIT) {
            // Area limit editing ends without an edit flag: editing off, mode NONE, canvas
            // refresh, then page 38 is posted.
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
            activity.getSetupCache().refresh();
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.drawView.pushPage(38);
                }
            });
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_CIRCLE_MIN || drawMode == DrawMode.DRAW_MODE_CIRCLE_MAX) {
            finishCircleEdit();
            return 1;
        } else if (drawMode == DrawMode.DRAW_MODE_JUSHU_SPLIT) {
            // 樹種分割完了
            applyEditAction(11);
            return 1;
        }
        return 0;
    }

    /**
     * Flags 8/9 (start/end kijun line) and 12/13 (start/end kijun keikyuu) work in any make type.
     * In manual mode 2/1 start/end the base line, 4/3 start/end vertex adding, 6/5 start/end
     * editing, 7 resets after delete-all, 10 turns point editing on and 11 toggles the jushu
     * split; auto gaishuu mode handles 5, 6, 7 and 11. Each call ends with a copy to other retsu,
     * a canvas refresh and a dr_Resist icon update.
     */
    public void applyEditAction(int editFlg) {
        int selectedWood = app.getConfigStore().getMode();
        CCoordinateManage coordinateManage = app.getDataStore().getCoordManage(selectedWood);
        CoordMakerHolder[] coordMakerHolders = coordinateManage.GetCoordMakeManage();
        if (editFlg != 8 && editFlg != 9 && editFlg != 12 && editFlg != 13) {
            if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                switch (editFlg) {
                    // Ends base line drawing; the torikesi index is set to -1 and the torikesi
                    // button hidden.
                    case 1:
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                        ((Button) findViewById(R.id.dr_base_line)).setBackgroundResource(R.drawable.circle_button);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().SetTorikesiStatus(-1);
                        findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        // 下底線の作成開始
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_BASELINE);
                        ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.circle_button);
                        ((Button) findViewById(R.id.dr_base_line)).setBackgroundResource(R.drawable.on_circle_button);
                        findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
                        break;
                    // The label "頂点追加" without spaces marks the idle state and " 頂点追加 " with
                    // spaces (set by flag 4) marks active adding; onClick tells start from finish
                    // by these two texts.
                    case 3:
                        ((Button) findViewById(R.id.dr_base_line)).setText("頂点追加");
                        ((Button) findViewById(R.id.dr_base_line)).setBackgroundResource(R.drawable.circle_button);
                        // The torikesi index becomes the last vertex position, e.g. 4 with 5
                        // vertices.
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual()
                                .SetTorikesiStatus(coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() - 1);
                        findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);

                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                        activity.getSetupCache().refresh();
                        break;
                    case 4: {
                        // 頂点追加の開始
                        app.getDataStore().getCoordManage(selectedWood).BackManualDataByBeforeSplit();
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_TAKAKU);
                        ((Button) findViewById(R.id.dr_base_line)).setText(" 頂点追加 ");
                        ((Button) findViewById(R.id.dr_base_line)).setBackgroundResource(R.drawable.on_circle_button);
                        // Pending controller edits are committed and the edit panel hidden before
                        // adding begins.
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                        setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);

                        // 頂点が無い場合はスタンション高さから初期の頂点を作る
                        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() <= 0
                                && app.getCalcConfig().GetVehicleDumpLoadType() != R.id.radioField
                                && app.getCalcConfig().GetVehicleDumpLoadType() < 1 && app.getCalcConfig().GetSekisaiGauge()) {
                            float rate = (float) app.getDataStore().getCoordManage(selectedWood).CalcKijunDistansRateByStantionHeight(app.getCalcConfig()
                                    .GetVehicleData().GetVehicleStantionHeight());
                            JFPoint2 tempLeft = new JFPoint2();
                            tempLeft.SetPoint(coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x,
                                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].y - rate, 0);
                            // Each point goes in through SortInsertPnt, and the suisen data is
                            // updated after each insert before the next point is made.
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().SortInsertPnt(tempLeft);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().UpdateSuisenData();
                            JFPoint2 tempRight = new JFPoint2();
                            tempRight.SetPoint(coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].x,
                                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].y - rate, 1);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().SortInsertPnt(tempRight);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().UpdateSuisenData();

                            refreshEditView();
                        }
                        break;
                    }
                    // Ends editing: torikesi index to the last vertex position, edit label back to
                    // "編集", controller committed, editing off, panel hidden.
                    case 5:
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().SetTorikesiStatus(
                                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() - 1);
                        findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
                        ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.circle_button);
                        ((Button) findViewById(R.id.dr_EditPnt)).setText("編集");
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                        setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);
                        break;
                    // Starts manual editing with the circle size buttons and seek bar hidden; the
                    // label " 編集 " with spaces marks active editing for onClick, and the base line
                    // button shows "頂点追加" once a base line exists, otherwise "下底線".
                    case 6: {
                        // 編集の開始
                        app.getDataStore().getCoordManage(selectedWood).BackManualDataByBeforeSplit();
                        findViewById(R.id.btn_Big).setVisibility(View.GONE);
                        findViewById(R.id.btn_Small).setVisibility(View.GONE);
                        findViewById(R.id.Seek_CircleEditSize).setVisibility(View.GONE);
                        ((Button) findViewById(R.id.dr_EditPnt)).setText(" 編集 ");
                        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData()) {
                            ((Button) findViewById(R.id.dr_base_line)).setText("頂点追加");
                        } else {
                            ((Button) findViewById(R.id.dr_base_line)).setText("下底線");
                        }
                        ((Button) findViewById(R.id.dr_base_line)).setBackgroundResource(R.drawable.circle_button);
                        ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.on_circle_button);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().SetTorikesiStatus(
                                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() - 1);
                        findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);

                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_FREE);
                        activity.getPictureSelector().drawBaseLines();
                        break;
                    }
                    // Resets labels and hides the torikesi button and edit panel after delete-all;
                    // the draw mode was already set by the delete-all handler.
                    case 7:
                        // 全削除後のボタンのリセット
                        findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
                        ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.circle_button);
                        ((Button) findViewById(R.id.dr_EditPnt)).setText("編集");
                        ((Button) findViewById(R.id.dr_base_line)).setText("下底線");
                        setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);
                        break;
                    // Used by the manual Add button right after it sets DRAW_MODE_MANUAL_ADD.
                    case 10:
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                        break;
                    case 11: {
                        // Flag 11 toggles: any draw mode other than NONE means a split is in
                        // progress, so this ends it and recomputes the split; refreshEditView runs
                        // only when CalcJushuSplit returns true.
                        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode()
                                != DrawMode.DRAW_MODE_NONE) {
                            // 樹種分割完了
                            ((Button) findViewById(R.id.dr_JushuSplit)).setText("樹種分割");
                            ((Button) findViewById(R.id.dr_JushuSplit)).setBackgroundResource(R.drawable.circle_button);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual()
                                    .GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                            if (app.getDataStore().getCoordManage(selectedWood).CalcJushuSplit(selectedWood)) {
                                refreshEditView();
                            }
                            break;
                        }
                        JFPoint p1 = new JFPoint();
                        JFPoint p2 = new JFPoint();
                        // A new split line runs horizontally through the bitmap's vertical centre
                        // from x = 0 to the bitmap width, e.g. (0, 612) to (1632, 612) for
                        // 1632x1224; the height is halved in int arithmetic before conversion to
                        // float.
                        if (app.getDataStore().getCoordManage(selectedWood).CheckJushuSplitInit()) {
                            // 分割線が未設定なら画面の縦中央に置く
                            int rightwidth = activity.getSetupCache().getCurrentBitmap().getWidth();
                            float centerY = activity.getSetupCache().getCurrentBitmap().getHeight() / 2;
                            p1.SetPoint(0, centerY);
                            p2.SetPoint(rightwidth, centerY);
                            app.getDataStore().getCoordManage(selectedWood).SetJushuSplitPnt(p1, p2);
                            activity.getSetupCache().moveSplitLine(p1);
                        } else {
                            // An existing line's stored points are converted to screen coordinates
                            // and given to moveSplitLine one endpoint at a time.
                            JFPoint split1 = app.getDataStore().getCoordManage(selectedWood).GetJushuSplitPnt()[0];
                            JFPoint split2 = app.getDataStore().getCoordManage(selectedWood).GetJushuSplitPnt()[1];
                            JFPoint screen1 = activity.getSetupCache().toScreenPoint(split1);
                            JFPoint screen2 = activity.getSetupCache().toScreenPoint(split2);
                            activity.getSetupCache().moveSplitLine(new JFPoint(screen1.x, screen1.y));
                            activity.getSetupCache().moveSplitLine(new JFPoint(screen2.x, screen2.y));
                        }

                        ((Button) findViewById(R.id.dr_JushuSplit)).setText("分割完了");
                        ((Button) findViewById(R.id.dr_JushuSplit)).setBackgroundResource(R.drawable.on_circle_button);
                        // Once the line is set, editing is on in DRAW_MODE_JUSHU_SPLIT and the
                        // button reads "分割完了" until the next flag 11 ends the split.
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual()
                                .GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_JUSHU_SPLIT);
                        activity.getPictureSelector().drawJushuSplitLine();
                        break;
                    }
                    default:
                        break;
                }
            } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                if (editFlg != 11) {
                    switch (editFlg) {
                        case 5:
                        case 7:
                            ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.circle_button);
                            ((Button) findViewById(R.id.dr_EditPnt)).setText("編集");
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                            setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);
                            break;
                        case 6:
                            findViewById(R.id.btn_Big).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_Small).setVisibility(View.VISIBLE);
                            ((Button) findViewById(R.id.dr_EditPnt)).setText(" 編集 ");
                            ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.on_circle_button);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_FREE);
                            break;
                        default:
                            break;
                    }
                } else if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode()
                        != DrawMode.DRAW_MODE_NONE) {
                    ((Button) findViewById(R.id.dr_JushuSplit)).setText("樹種分割");
                    ((Button) findViewById(R.id.dr_JushuSplit)).setBackgroundResource(R.drawable.circle_button);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual()
                            .GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                    if (app.getDataStore().getCoordManage(selectedWood).CalcJushuSplit(selectedWood)) {
                        refreshEditView();
                    }
                } else {
                    // 分割線が未設定なら画面の縦中央に置く
                    if (app.getDataStore().getCoordManage(selectedWood).CheckJushuSplitInit()) {
                        int rightwidth = activity.getSetupCache().getCurrentBitmap().getWidth();
                        int rightheight = activity.getSetupCache().getCurrentBitmap().getHeight();
                        // Same centre line as in manual mode, but set without moveSplitLine.
                        float centerY = rightheight / 2;
                        app.getDataStore().getCoordManage(selectedWood).SetJushuSplitPnt(new JFPoint(0, centerY), new JFPoint(rightwidth, centerY));
                    }

                    // Starting a split clears gaishuu data through clearGaishuuDataAll before the
                    // redraw.
                    app.getDataStore().clearGaishuuDataAll();
                    refreshEditView();
                    ((Button) findViewById(R.id.dr_JushuSplit)).setText("分割完了");
                    ((Button) findViewById(R.id.dr_JushuSplit)).setBackgroundResource(R.drawable.on_circle_button);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual()
                            .GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_JUSHU_SPLIT);
                    activity.getPictureSelector().drawJushuSplitLine();
                }
            }
        } else {
            // 基準線・基準径級の切り替え
            coordinateManage.GetKijunKeikyuu();
            // Flag 9 also recomputes every circle keikyuu of the retsu (index -1) and resets
            // manual control; 12 and 13 redraw before switching the mode.
            switch (editFlg) {
                case 8:
                    // 基準線の作成開始
                    app.getConfigStore().clearBitmap();
                    activity.getPictureSelector().drawKijunLine();
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_KIJUNLINE);
                    ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setBackgroundResource(R.drawable.on_circle_button);
                    break;
                case 9:
                    // 基準線の作成終了
                    app.getConfigStore().clearBitmap();
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                    ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setBackgroundResource(R.drawable.circle_button);
                    app.getDataStore().updateCircleKeikyuuByIndex(selectedWood, -1, true);
                    app.getDataStore().resetManualControl();
                    refreshEditView();
                    break;
                case 12:
                    // 基準径級の指定開始
                    app.getConfigStore().clearBitmap();
                    refreshEditView();
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(true);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll()
                            .setDrawMode(DrawMode.DRAW_MODE_KIJUN_KEIKYUU);
                    ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setBackgroundResource(R.drawable.on_circle_button);
                    break;
                case 13:
                    // 基準径級の指定完了
                    app.getConfigStore().clearBitmap();
                    refreshEditView();
                    activity.getSetupCache().refresh();
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);
                    ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setBackgroundResource(R.drawable.circle_button);
                    break;
                default:
                    break;
            }
        }
        // 同じ写真を使う他の列へ反映する
        applyToOtherWoods(selectedWood, editFlg);
        // The canvas is refreshed after both the flag's own work and the copy to other retsu.
        activity.getSetupCache().refresh();
        updateResistIcon();
    }

    /**
     * Copies data for mainFlg from sorceWood to the other two retsu, or does nothing when
     * sorceWood is not in use; copyManageData further skips retsu that are unused or use another
     * photo path.
     */
    public void applyToOtherWoods(int sorceWood, int mainFlg) {
        ArrayList<CWoodMaster> coordMakerHolder = app.getCalcConfig().GetWoodMaster();
        if (!coordMakerHolder.get(sorceWood).GetUseFlg()) {
            return;
        }
        // For sources 0, 1 and 2 the targets are the two other retsu; any other source leaves both
        // targets at 0.
        int[] targets = new int[2];
        switch (sorceWood) {
            case 0:
                targets[0] = 1;
                targets[1] = 2;
                break;
            case 1:
                targets[0] = 0;
                targets[1] = 2;
                break;
            case 2:
                targets[0] = 0;
                targets[1] = 1;
                break;
            default:
                break;
        }
        for (int i = 0; i < 2; i++) {
            copyManageData(sorceWood, targets[i], mainFlg);
        }
    }

    /**
     * Sets the panel's visibility; a visible panel is pinned to the bottom right, raised, and the
     * defaultIndex() controller's show mode becomes SHOW_EDIT_RIGHT. Throwables, such as from an
     * id that is not a LinearLayout, are swallowed.
     */
    public void setEditPanelVisibility(int flg, ShowEditMode showEditMode, int resId) {
        try {
            LinearLayout finish = (LinearLayout) findViewById(resId);
            finish.setVisibility(flg);
            if (flg == View.VISIBLE) {
                // 右下に表示
                finish.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                finish.bringToFront();

                CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
                // onClick drops clicks while Linear_EditViewParent is visible and the show mode is
                // anything but SHOW_EDIT_LEFT.
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setShowEditMode(ShowEditMode.SHOW_EDIT_RIGHT);
            }
        } catch (Throwable ex) {
            ex.toString();
        }
    }

    public void setPointEditing(boolean flg) {
        // Needs an editor set by setupEditorButton; with none, getEditor() returns null and this
        // call throws.
        editorHolder.getEditor().setDeleteMode(flg);
    }

    /**
     * Focus is a flag for onProgressChanged: with focusAble false the listener only restores focus
     * and ignores the change, with true it applies the value to the circle being edited.
     */
    public void setSeekBarValue(boolean focusAble, int id, int value) {
        ((SeekBar) findViewById(id)).setFocusable(focusAble);
        ((SeekBar) findViewById(id)).setProgress(value);
    }

    /**
     * Only the value 1 gives the kijun keikyuu label here, while the constructor and onClick also
     * treat radioKeikyuuUI as kijun keikyuu.
     */
    public void setKijunType(int val) {
        app.getCalcConfig().SetKijunType(val);
        if (val == 1) {
            ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setText("基準径級");
        } else {
            ((Button) findViewById(R.id.dr_baseLineTwoPnt)).setText("基準線");
        }
    }

    @Override
    protected void onShown() {
        // The canvas is laid out down to the top of the bottom panel, and its layout listener
        // calls reloadPhoto, so the photo is loaded when the canvas reports its layout.
        int top = findViewById(R.id.dr_linearLayoutBottomsososiki).getTop();
        activity.getSetupCache().setLayoutMode(1, -1, top);
        activity.getSetupCache().setLayoutListener(new IntCallback() {
            @Override
            public void onResult(int result) {
                reloadPhoto();
            }
        });

        // The mini map resets itself at scale 0.0F each time it reports its layout.
        activity.getPreviewCache().setLayoutMode(0, 0, 0);
        activity.getPreviewCache().setLayoutListener(new IntCallback() {
            @Override
            public void onResult(int result) {
                activity.getPreviewCache().setScale(0.0F);
                activity.getPreviewCache().reset();
            }
        });

        // Coming back to page 35 or 38 clears the config store's bitmap before the reload.
        if (activity.drawView.getSavedPage() == 35 || activity.drawView.getSavedPage() == 38) {
            app.getConfigStore().clearBitmap();
        }

        // false hides the option panel and clears snapshots each time the page is shown.
        updateOpenCvOptionView(false);
        findViewById(R.id.Linear_Verfication).setVisibility(View.GONE);
    }

    public CircleHistoryManager getOptionStore() {
        return optionStore;
    }

    public EditCanvasView getPhotoView() {
        return activity.getSetupCache();
    }

    public EditorHolder getEditorHolder() {
        return editorHolder;
    }

    /**
     * Shows dr_Resist on or off by whether the current retsu holds data for the make type:
     * vertices for manual, gaishuu points for auto gaishuu, circles for auto tanboku. The make
     * type is detected from retsu 0 while data comes from holder 0 of the current retsu; nothing
     * changes while holder 0 has a draw mode or for other make types.
     */
    public void updateResistIcon() {
        MakeType makeType = app.getDataStore().detectMakeType(0);
        int selectedWood = app.getConfigStore().getMode();

        if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualContoroll()
                .getDrawMode() != DrawMode.DRAW_MODE_NONE) {
            return;
        }
        try {
            View view;
            Drawable drawable;
            if (makeType == MakeType.MAKETYPE_MANUAL) {
                if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeManual().GetPolyPnt().size() > 0) {
                    view = findViewById(R.id.dr_Resist);
                    drawable = getResources().getDrawable(R.drawable.resist_on);
                } else {
                    view = findViewById(R.id.dr_Resist);
                    drawable = getResources().getDrawable(R.drawable.resist_off);
                }
            } else if (makeType == MakeType.MAKETYPE_AUTO_GAISHUU) {
                if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeAuto().GetPntGaishuu().size() > 0) {
                    view = findViewById(R.id.dr_Resist);
                    drawable = getResources().getDrawable(R.drawable.resist_on);
                } else {
                    view = findViewById(R.id.dr_Resist);
                    drawable = getResources().getDrawable(R.drawable.resist_off);
                }
            } else if (makeType == MakeType.MAKETYPE_AUTO_TANBOKU) {
                if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList().size() > 0) {
                    view = findViewById(R.id.dr_Resist);
                    drawable = getResources().getDrawable(R.drawable.resist_on);
                } else {
                    view = findViewById(R.id.dr_Resist);
                    drawable = getResources().getDrawable(R.drawable.resist_off);
                }
            } else {
                return;
            }
            view.setBackground(drawable);
        } catch (Throwable ex) {
            ex.toString();
        }
    }

    /**
     * Loads the current retsu's photo, shares it with the mini map and redraws, then does the
     * follow-up for the saved page: 35 runs handleViewAction, 38 setupViewForAction, 37 (pushed by
     * the settings button) recomputes and copies retsu data, 34 updates the dr_Resist icon. An
     * empty photo path shows a dialog that closes the activity; any other Throwable shows a toast.
     */
    public void reloadPhoto() {
        activity.getSetupCache().reset();

        try {
            int selectedWood = app.getConfigStore().getMode();
            ArrayList<CWoodMaster> woodMasters = app.getCalcConfig().GetWoodMaster();
            // The dialog's callback closes the activity whichever button is pressed.
            if (woodMasters.get(selectedWood).GetFilePath().equals("")) {
                AlertDialogHelper.showConfirmDialog(activity, "写真Pathエラー", "写真Pathが設定されておりません。\nアプリを終了します。\nver 20191028", new ResultCallback() {
                    @Override
                    public void onResult(Bundle result, boolean isOk) {
                        activity.closeActivity();
                    }
                });
                return;
            }

            boolean readfile = loadPhoto(woodMasters.get(selectedWood).GetFilePath());

            // On failure the retsu's cached bitmap is set to null, so the next call tries the file
            // again.
            if (readfile == false) {
                Toast toast = Toast.makeText(activity, "写真読込に失敗しました。", Toast.LENGTH_SHORT);
                toast.show();
                activity.getSetupCache().bitmaps[selectedWood] = null;
            } else {
                app.getConfigStore().clearBitmap();

                activity.getSetupCache().getWidth();
                activity.getSetupCache().getHeight();

                // The mini map gets the same bitmap object as the canvas for this retsu.
                activity.getPreviewCache().bitmaps[selectedWood] = activity.getSetupCache().bitmaps[selectedWood];
                // Both views get scale 0.0F followed by reset.
                activity.getPreviewCache().setScale(0.0F);
                activity.getPreviewCache().reset();

                activity.getSetupCache().setScale(0.0F);
                activity.getSetupCache().reset();

                refreshEditView();
            }

            if (activity.drawView.getSavedPage() == 35) {
                handleViewAction();
            } else if (activity.drawView.getSavedPage() == 38) {
                setupViewForAction();
            } else if (activity.drawView.getSavedPage() == 37) {
                // If the current retsu is unused, retsu 0 becomes the copy source and the spinner
                // moves to position 0.
                int useWood;
                if (!woodMasters.get(selectedWood).GetUseFlg()) {
                    retsuSpinner.setSelection(0);
                    useWood = 0;
                } else {
                    useWood = selectedWood;
                }

                // The make type detected from retsu 0 decides what is recomputed for retsu 0 to 2.
                switch (app.getDataStore().detectMakeType(0)) {
                    case MAKETYPE_MANUAL:
                    case MAKETYPE_AUTO_TANBOKU:
                        // Manual and tanboku modes clear gaishuu data, then recompute the jushu
                        // split for each retsu whose holder 1 has data: vertices in manual mode,
                        // circles otherwise.
                        app.getDataStore().clearGaishuuDataAll();
                        for (int i = 0; i < 3; i++) {
                            CoordMakerHolder[] coordHolder = app.getDataStore().getCoordManage(i).GetCoordMakeManage();
                            if (app.getDataStore().detectMakeType(0) == MakeType.MAKETYPE_MANUAL) {
                                if (coordHolder[1].getCoordMakeManual().GetPolyPnt().size() <= 0) {
                                    continue;
                                }
                            } else {
                                if (coordHolder[1].getCoordMakeAuto().GetCircleList().size() <= 0) {
                                    continue;
                                }
                            }
                            app.getDataStore().getCoordManage(i).CalcJushuSplit(i);
                        }
                        // Tanboku mode also calls updateAllCircleKeikyuu with index -1.
                        if (app.getDataStore().detectMakeType(0) == MakeType.MAKETYPE_AUTO_TANBOKU) {
                            app.getDataStore().updateAllCircleKeikyuu(-1, true);
                        }
                        updateResistIcon();
                        break;
                    case MAKETYPE_AUTO_GAISHUU: {
                        // status becomes 0 when retsu 1 is in use, detected as tanboku and has
                        // circles in holder 0, or when retsu 2 is in use and detected as tanboku;
                        // then gaishuu data is cleared instead of rebuilt.
                        int status = woodMasters.get(1).GetUseFlg()
                                && app.getDataStore().detectMakeType(1) == MakeType.MAKETYPE_AUTO_TANBOKU
                                && app.getDataStore().getCoordManage(1).GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList().size() > 0 ? 0 : 1;
                        if (woodMasters.get(2).GetUseFlg()
                                && app.getDataStore().detectMakeType(2) == MakeType.MAKETYPE_AUTO_TANBOKU) {
                            status = 0;
                        }
                        if (status == 0) {
                            app.getDataStore().clearGaishuuDataAll();
                            updateResistIcon();
                            break;
                        }
                        // Otherwise each retsu whose holder 1 has gaishuu points gets both
                        // holders' gaishuu data cleared, its jushu split recomputed and its
                        // gaishuu rebuilt by makeAutoGaishuu.
                        for (int i = 0; i < 3; i++) {
                            if (app.getDataStore().getCoordManage(i).GetCoordMakeManage()[1].getCoordMakeAuto().GetPntGaishuu().size() > 0) {
                                // 外周を作り直して樹種分割を実行する
                                app.getDataStore().getCoordManage(i).GetCoordMakeManage()[0].getCoordMakeAuto().ClearGaishuuData();
                                app.getDataStore().getCoordManage(i).GetCoordMakeManage()[1].getCoordMakeAuto().ClearGaishuuData();
                                app.getDataStore().getCoordManage(i).CalcJushuSplit(i);
                                app.getDataStore().makeAutoGaishuu(i);
                            }
                        }
                        updateResistIcon();
                        break;
                    }
                    default:
                        break;
                }
                // Copies with flag 101 from the source retsu; when the source is the current retsu
                // a second copy runs from retsu 1 if the source is 0, otherwise from retsu 0.
                applyToOtherWoods(useWood, 101);
                if (useWood == selectedWood) {
                    if (useWood == 0) {
                        applyToOtherWoods(1, 101);
                    } else {
                        applyToOtherWoods(0, 101);
                    }
                }
                // The spinner returns to the last retsu stored in the calc config, but only when
                // that retsu is in use.
                if (woodMasters.get(app.getCalcConfig().GetLastConfigRetsuIndex()).GetUseFlg()) {
                    retsuSpinner.setSelection(app.getCalcConfig().GetLastConfigRetsuIndex());
                    app.getCalcConfig().GetLastConfigRetsuIndex();
                }
                refreshEditView();
            } else if (activity.drawView.getSavedPage() == 34) {
                updateResistIcon();
            }
            updateButtonLabels();
            // The current retsu is saved through the activity's settings store after each reload.
            activity.getSettingsStore().saveWoodState(app.getConfigStore().getMode());
        } catch (Throwable ex) {
            Toast toast = Toast.makeText(activity, "エラーが発生しました（A-0934）", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * In DRAQ_MODE_MANUAL_DELETE mode with a search hit, deletes the found vertex; base points are
     * refused with a toast. Later vertices' data indices shift down, the torikesi state is
     * adjusted, manual control is reset and the outline redrawn.
     */
    public void deleteSelectedPoint() {
        int selectedWood = app.getConfigStore().getMode();
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage();
        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAQ_MODE_MANUAL_DELETE
                && coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSearchType() != SearchType.SEARCH_DATA_NULL) {
            if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSearchType() == SearchType.SEARCH_DATA_BASE) {
                Toast.makeText(activity, "下底線は削除できません", Toast.LENGTH_SHORT).show();
            } else if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSearchType() == SearchType.SEARCH_DATA_TAKAKU) {
                // 頂点の場合
                int index = ((JFPoint2) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().get(
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex())).nDataIndex;
                // index is the deleted vertex's data index, while the selected index is its list
                // position; the vertex and its suisen entry are both removed at that list
                // position.
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().remove(
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex());
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetSuisenPnt().remove(
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex());
                int polysize = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size();
                // Entries from list position index onward get their data index lowered by 1 in
                // both lists; e.g. when positions match data indices 0 to 4, deleting data index 2
                // leaves 0, 1, 2, 3.
                for (int i = index; i < polysize; i++) {
                    ((JFPoint2) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().get(i)).nDataIndex =
                            ((JFPoint2) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().get(i)).nDataIndex - 1;
                    ((JFPoint2) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetSuisenPnt().get(i)).nDataIndex =
                            ((JFPoint2) coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetSuisenPnt().get(i)).nDataIndex - 1;
                }
                // If CheckTorikesiStatus(1, index) rejects the deleted vertex, the torikesi index
                // moves down by 1; otherwise the torikesi button is hidden unless the check
                // accepts (1, index - 1), or (0, 1) when index is 0.
                if (!coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckTorikesiStatus(1, index)) {
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual()
                            .SetTorikesiStatus(coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetTorikesiIndex() - 1);
                } else {
                    int ifirst = 0;
                    int isecond = index - 1;
                    if (isecond >= 0) {
                        ifirst = 1;
                    } else {
                        isecond = 1;
                    }
                    if (!coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckTorikesiStatus(ifirst, isecond)) {
                        findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Manual control is reset after any delete attempt, including a refused base point,
            // and the overlay is redrawn only when a page is showing.
            app.getDataStore().resetManualControl();
            if (activity.drawView.getCurrentOverlay() != null) {
                activity.getPictureSelector().drawBaseLines();
                activity.getPictureSelector().drawBaseLines();
                activity.getPictureSelector().invalidate();
            }
        }
    }

    /**
     * Labels depend on make type: in manual mode "下底線" until the second base point is set (its x
     * is not Float.MAX_VALUE), then "頂点追加", with the torikesi button hidden; in auto gaishuu mode
     * the same two buttons read "単木認識" and "外周作成" and the second is shown. onClick dispatches
     * these buttons by make type too.
     */
    public void updateButtonLabels() {
        if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
            if (app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].x == Float.MAX_VALUE) {
                //下底線がまだ無い場合
                ((Button) findViewById(R.id.dr_base_line)).setText("下底線");
            } else {
                ((Button) findViewById(R.id.dr_base_line)).setText("頂点追加");
            }
            ((Button) findViewById(R.id.dr_draw_torikesi)).setText("取消");
            findViewById(R.id.dr_draw_torikesi).setVisibility(View.INVISIBLE);
        } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
            ((Button) findViewById(R.id.dr_base_line)).setText("単木認識");
            ((Button) findViewById(R.id.dr_draw_torikesi)).setText("外周作成");
            findViewById(R.id.dr_draw_torikesi).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the picture overlay for the make type: detection result in auto gaishuu mode, base
     * lines in manual mode, nothing otherwise.
     */
    public void refreshEditView() {
        if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
            activity.getPictureSelector().drawAutoResult();
        } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
            activity.getPictureSelector().drawBaseLines();
        }
    }

    public void setupEditorButton() {
        try {
            // A new EditControlPanel is made for each edit session, captioned, and reset through
            // finishEditor.
            editorHolder.setEditor(new EditControlPanel(app, activity, this));
            editorHolder.getEditor().setCaption("編集");
            editorHolder.finishEditor();
            // Closing the panel drops it, commits the getLastCode() controller and ends editing
            // with flag 5; Throwables from this setup are swallowed.
            editorHolder.getEditor().setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editorHolder.commitEditor();
                    CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
                    coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                    applyEditAction(5);
                }
            });
        } catch (Throwable e) {
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Non-focusable is a one-shot skip flag, as for the spinner and seek bars: focus is
        // restored and the option store left alone.
        if (!buttonView.isFocusable()) {
            buttonView.setFocusable(true);
            return;
        }
        // selectStep(-1) follows each change of the rinsetsu option.
        optionStore.setRadiusByRinsetu(isChecked);
        optionStore.selectStep(-1);
    }

    /**
     * A click is dropped when AppGlobals.ClickGuard.canClick() returns false. Then, while a draw
     * mode is active, only the buttons that belong to it pass, and the rest are dispatched by view
     * id.
     */
    @Override
    public void onClick(View view) {
        if (!AppGlobals.ClickGuard.canClick()) {
            return;
        }
        int clickID = view.getId();
        final int selectedWood = app.getConfigStore().getMode();
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage();

        DrawMode drawMode = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode();
        // While Linear_EditViewParent is visible, clicks pass only in SHOW_EDIT_LEFT; otherwise
        // each active draw mode lets through only its own buttons, and AREA_LIMIT blocks every
        // click.
        if (((LinearLayout) findViewById(R.id.Linear_EditViewParent)).getVisibility() == View.VISIBLE) {
            // 編集パネル表示中
            if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getShowEditMode()
                    != ShowEditMode.SHOW_EDIT_LEFT) {
                return;
            }
        } else {
            // 作成中のモードでは対応するボタン以外を受け付けない
            if (drawMode == DrawMode.DRAW_MODE_BASELINE || drawMode == DrawMode.DRAW_MODE_TAKAKU
                    || drawMode == DrawMode.DRAW_MODE_EDIT) {
                if (clickID != R.id.dr_EditPnt && clickID != R.id.dr_base_line && clickID != R.id.dr_draw_torikesi) {
                    return;
                }
            } else if (drawMode == DrawMode.DRAW_MODE_AUTO_EDIT_ADD || drawMode == DrawMode.DRAW_MODE_AUTO_EDIT_DELETE
                    || drawMode == DrawMode.DRAW_MODE_AUTO_EDIT_MOVE || drawMode == DrawMode.DRAW_MODE_FREE) {
                if (clickID != R.id.dr_EditPnt) {
                    return;
                }
            } else if (drawMode == DrawMode.DRAW_MODE_AREA_LIMIT) {
                return;
            } else if (drawMode == DrawMode.DRAW_MODE_CIRCLE_MIN || drawMode == DrawMode.DRAW_MODE_CIRCLE_MAX) {
                if (clickID != R.id.btn_CircleMinMax_Finish) {
                    return;
                }
            } else if (drawMode == DrawMode.DRAW_MODE_KIJUNLINE) {
                if (clickID != R.id.dr_baseLineTwoPnt) {
                    return;
                }
            } else if (drawMode == DrawMode.DRAW_MODE_KIJUN_KEIKYUU) {
                if (clickID != R.id.dr_baseLineTwoPnt && clickID != R.id.btn_CircleMinMax_Finish) {
                    return;
                }
            } else if (drawMode == DrawMode.DRAW_MODE_JUSHU_SPLIT) {
                if (clickID != R.id.dr_JushuSplit) {
                    return;
                }
            }
        }

        // In manual mode the label decides: "下底線" starts base line drawing with flag 2 or ends it
        // with 1, depending on the draw mode; "頂点追加" starts vertex adding (4) and " 頂点追加 " ends it
        // (3). In auto gaishuu mode this button opens page 38 and docks that page to the bottom.
        if (clickID == R.id.dr_base_line) {// 下底線
            ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.circle_button);
            Button button = (Button) findViewById(R.id.dr_base_line);
            if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                if (button.getText() == "下底線") {
                    if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() != DrawMode.DRAW_MODE_BASELINE) {
                        applyEditAction(2);
                    } else {
                        applyEditAction(1);
                    }
                } else if (button.getText() != " 頂点追加 ") {
                    applyEditAction(4);
                } else {
                    applyEditAction(3);
                }
            } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                activity.drawView.pushPage(38);
                OverlayView page = activity.drawView.getCurrentOverlay();
                if (page == null) {
                    return;
                }
                page.setGravity(Gravity.BOTTOM);
            }

        } else if (clickID == R.id.dr_menu) {// メニューボタン
            // Ends editing fully before opening page 35; reloadPhoto later runs handleViewAction
            // when it finds saved page 35.
            setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);

            ((Button) findViewById(R.id.dr_EditPnt)).setBackgroundResource(R.drawable.circle_button);
            ((Button) findViewById(R.id.dr_EditPnt)).setText("編集");

            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setPointEditing(false);
            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_NONE);

            activity.drawView.pushPage(35);
            OverlayView drFrame = activity.drawView.getCurrentOverlay();

            if (drFrame == null) {
                return;
            }

            drFrame.setGravity(Gravity.BOTTOM);
        } else if (clickID == R.id.dr_Config) {// 設定ボタン
            activity.drawView.pushPage(37);
        } else if (clickID == R.id.dr_Resist) {// 登録ボタン
            // The kijun check reads retsu defaultIndex(); without kijun data a dialog offers to
            // close without saving, otherwise the result is registered.
            if (app.getDataStore().getCoordManage(SousekiApplication.defaultIndex()).CheckKijunDataByLineOrKeikyuu() == false) {
                AlertDialogHelper.showChoiceDialog(activity, "終了確認", "基準スケールが設定されていません\n保存せずに写真認識を終了しますか？", "保存せず終了", "CANCEL", new ResultCallback() {
                    @Override
                    public void onResult(Bundle result, boolean isOk) {
                        if (result != null && result.getBoolean("result")) {
                            activity.closeActivity();
                        }
                    }
                });
            } else {
                activity.registerResult(true);
            }
        } else if (clickID == R.id.dr_draw_torikesi) {// 取消または外周作成
            // The same button undoes in manual mode and builds gaishuu in auto gaishuu mode;
            // building needs circles in holder 0 and a confirmation.
            if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                undoLastPoint();
            } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList().size() <= 0) {
                    Toast.makeText(activity, "単木認識を行って下さい", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialogHelper.showChoiceDialog(activity, "確認", "外周を作成いたしますか？", "はい", "キャンセル", new ResultCallback() {
                        @Override
                        public void onResult(Bundle result, boolean isOk) {
                            if (result != null && result.getBoolean("result")) {
                                final ProgressDialog dialog = new ProgressDialog(activity);
                                dialog.setTitle("作成中");
                                dialog.setMessage("外周作成中");
                                dialog.setCancelable(false);

                                // The worker builds the current retsu's gaishuu and redraws, then
                                // builds gaishuu for the two retsu indices written by applyStateTo
                                // and runs calcSouseki for the current retsu; if makeAutoGaishuu
                                // returns false, a toast is posted instead.
                                final Thread thread = new Thread(new PayloadRunnable(dialog) {
                                    @Override
                                    public void run() {
                                        final ProgressDialog pd = (ProgressDialog) payload;
                                        try {
                                            if (app.getDataStore().makeAutoGaishuu(selectedWood)) {
                                                app.getConfigStore().clearBitmap();

                                                activity.getPictureSelector().drawAutoResult();
                                                activity.uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            activity.getSetupCache().refresh();
                                                        } catch (Throwable e) {
                                                            e.toString();
                                                        }
                                                    }
                                                });

                                                // 他の列の外周も作成する
                                                EndianInt first = new EndianInt(), second = new EndianInt();
                                                // The two EndianInt objects receive retsu indices
                                                // from applyStateTo, read back with getValue.
                                                app.getConfigStore().applyStateTo(first, second);
                                                app.getDataStore().makeAutoGaishuu(first.getValue());
                                                app.getDataStore().makeAutoGaishuu(second.getValue());

                                                app.getDataStore().calcSouseki(selectedWood);

                                            } else {
                                                activity.uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(activity, "単木認識を行って下さい", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } catch (Throwable ex) {
                                            AppGlobals.logMessage(ex.toString());
                                        }

                                        pd.dismiss();
                                    }
                                });

                                // The thread starts 40 ms after posting while the dialog is shown
                                // at once; the worker dismisses the dialog when done, also after a
                                // logged error.
                                new Handler().postDelayed(new PayloadRunnable(thread) {
                                    @Override
                                    public void run() {
                                        Thread openDialog = (Thread) payload;
                                        openDialog.start();
                                    }
                                }, 40);

                                dialog.show();
                            }
                        }
                    });
                }
            }
            // Runs for both make types right after the click, before any gaishuu thread finishes,
            // so the option panel is hidden and snapshots cleared.
            updateOpenCvOptionView(false);
        } else if (clickID == R.id.dr_CalcResult) {// 結果表示
            // checkMakeResult decides what can be shown; missing circles, base line or vertices
            // give a toast.
            MakeResult result = app.getDataStore().checkMakeResult(selectedWood);
            if (result == MakeResult.RESULT_ERR_AUTO_CIRCLE_NOT) {
                Toast.makeText(activity, "単木認識を行ってください", Toast.LENGTH_SHORT).show();
            } else if (result == MakeResult.RESULT_ERR_MANUAL_BASELINE_NOT) {
                Toast.makeText(activity, "下底線を作成して下さい", Toast.LENGTH_SHORT).show();
            } else if (result == MakeResult.RESULT_ERR_MANUAL_PNT_NOT) {
                Toast.makeText(activity, "頂点を作成して下さい", Toast.LENGTH_SHORT).show();
            } else if (result == MakeResult.RESULT_ERR_KIJUN) {
                // 基準が指定されていない場合は本数のみ表示
                String displayText = "";
                // Without kijun data only counts are shown: a jushu name and circle count for each
                // of holders 0 and 1 that has circles, or an empty text if neither has.
                for (int i = 0; i < 2; i++) {
                    int logCount = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[i].getCoordMakeAuto().GetCircleList().size();
                    if (logCount > 0) {
                        displayText = displayText + "樹種:" + ((CWood) app.getCalcConfig().GetWoodMaster().get(selectedWood).GetWoodData().get(i)).GetJushu();
                        displayText = displayText + "　本数:" + logCount + "本";
                    }
                }
                AlertDialogHelper.showConfirmDialog(activity, "本数表示", displayText, null);
            } else if (result == MakeResult.RESULT_SUC_MANUAL) {
                // Manual results need kijun data; the controller is committed, the panel hidden
                // and page 34 opened.
                if (app.getDataStore().getCoordManage(selectedWood).CheckKijunDataByLineOrKeikyuu()) {
                    coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                    setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);

                    activity.drawView.pushPage(34);
                } else {
                    Toast toast = Toast.makeText(activity, "基準スケールを指示してください", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (result == MakeResult.RESULT_SUC_AUTO_CIRCLE || result == MakeResult.RESULT_SUC_AUTO_AREA) {
                if (app.getDataStore().getCoordManage(selectedWood).CheckKijunDataByLineOrKeikyuu()) {
                    String displayText = "";
                    String displayCaption = "";
                    // Text is built for holders 0 and 1; the loop stops at the first holder
                    // without data, so holder 1 is listed only when holder 0 has data.
                    for (int i = 0; i < 2; i++) {
                        if (result == MakeResult.RESULT_SUC_AUTO_CIRCLE) {
                            // 単木計測の場合
                            if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[i].getCoordMakeAuto().GetCircleList().size() <= 0) {
                                break;
                            }
                            if (i == 1) {
                                displayText = displayText + "\n\n";
                            }
                            // calcSouseki runs before each holder's totals are read.
                            app.getDataStore().calcSouseki(selectedWood);

                            String zaisekiTotal = String.format("%.3f", coordMakerHolders[i].getCoordMakeAuto().GetTanbokuZaiseki());
                            // 径級ごとの本数・材積と合計本数
                            int Hontotal = 0;
                            // Keys are sorted in natural order and each value is an IndexedDouble
                            // whose index is the count and value the zaiseki; e.g. keys 18 and 14
                            // give lines for 14 then 18. The "%2d" format needs integer keys.
                            HashMap zaisekiData = coordMakerHolders[i].getCoordMakeAuto().GetHashTanbokuZaiseki();
                            Object[] zaiTheard = zaisekiData.keySet().toArray();
                            Arrays.sort(zaiTheard);
                            String zai = "";
                            int zailength = zaiTheard.length;
                            for (int j = 0; j < zailength; j++) {
                                zai += ("\n径級:" + String.format("%2d", zaiTheard[j]));
                                zai += "  本数:" + String.format("%03d", ((IndexedDouble) zaisekiData.get(zaiTheard[j])).getIndex()) + "本";
                                zai += "  材積:" + String.format("%.3f", ((IndexedDouble) zaisekiData.get(zaiTheard[j])).getValue()) + " ㎥";
                                // Hontotal sums the per-key counts, e.g. 3 + 5 gives 8.
                                Hontotal = Hontotal + ((IndexedDouble) zaisekiData.get(zaiTheard[j])).getIndex();
                            }
                            displayText += (((CWood) app.getCalcConfig().GetWoodMaster().get(selectedWood).GetWoodData().get(i)).GetJushu() + zai);
                            displayText = displayText + "\n合計本数:" + Hontotal + " 本";
                            displayText = displayText + "\n合計材積:" + zaisekiTotal + " ㎥";
                            displayCaption = "単木結果";
                        } else {
                            // 外周計測の場合
                            ArrayList<CWoodMaster> workarray = app.getCalcConfig().GetWoodMaster();
                            boolean rateSecond = app.getCalcConfig().GetRateSplitMode();
                            int gaishuuSize = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[i].getCoordMakeAuto().GetPntGaishuu().size();
                            double rateValue = ((CWood) workarray.get(selectedWood).GetWoodData().get(i)).GetRateSplit();
                            // A holder is skipped, ending the loop, when it has no gaishuu points
                            // and rate split mode is off, or when rate split mode is on and its
                            // rate is 0 or less.
                            if (gaishuuSize <= 0 && !rateSecond) {
                                break;
                            } else if (rateSecond && rateValue <= 0) {
                                break;
                            }
                            if (i == 1) {
                                displayText = displayText + "\n\n";
                            }
                            app.getDataStore().calcSouseki(selectedWood);

                            String MensekiTotal = String.format("%.3f", coordMakerHolders[i].getCoordMakeAuto().GetGaishuuMenseki());
                            String ZaisekiTotal = String.format("%.3f", coordMakerHolders[i].getCoordMakeAuto().GetGaishuuZaiseki());
                            String zai = String.format("%.2f", ((CWood) app.getCalcConfig().GetWoodMaster().get(selectedWood).GetWoodData().get(i)).GetZaichou());
                            String kugen = String.format("%.3f", ((CWood) app.getCalcConfig().GetWoodMaster().get(selectedWood).GetWoodData().get(i)).GetKuugeki());
                            // The last line repeats the 面積, 材長 and 空隙 values used, formatted with
                            // 3, 2 and 3 decimals.
                            displayText = displayText + ((CWood) app.getCalcConfig().GetWoodMaster().get(selectedWood).GetWoodData().get(i)).GetJushu() + "\n面積:" + MensekiTotal +
                                    " ㎡\n材積:" + ZaisekiTotal + " ㎥\n( 面積(" + MensekiTotal + ") * 材長(" + zai + ") * 空隙(" + kugen + ") )";
                            displayCaption = "外周結果";
                        }
                    }
                    AlertDialogHelper.showConfirmDialog(activity, displayCaption, displayText, new ResultCallback() {
                        @Override
                        public void onResult(Bundle result, boolean isOk) {

                        }
                    });
                } else {
                    Toast toast = Toast.makeText(activity, "基準スケールを指示してください", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } else if (clickID == R.id.dr_EditPnt) {// 編集

            // Outside manual mode, editing needs circles in holder 0 of the row.
            if (app.getDataStore().getMakeType() != MakeType.MAKETYPE_MANUAL
                    && app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList().size() <= 0) {
                Toast.makeText(activity, "単木認識を実行してください", Toast.LENGTH_SHORT).show();
                return;
            }

            // Manual control is reset before either toggle.
            app.getDataStore().resetManualControl();
            if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                if (!coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().CheckBaseLineData()) {
                    Toast.makeText(activity, "下底線を作成して下さい", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "編集" starts editing (flag 6 and a new editor panel); " 編集 " with spaces ends it,
                // committing the getLastCode() controller and dropping the panel.
                Button button = (Button) findViewById(R.id.dr_EditPnt);
                if (button.getText() == "編集") {
                    findViewById(R.id.btn_Big).setVisibility(View.GONE);
                    findViewById(R.id.btn_Small).setVisibility(View.GONE);
                    findViewById(R.id.Seek_CircleEditSize).setVisibility(View.GONE);
                    applyEditAction(6);
                    setupEditorButton();
                } else if (button.getText() == " 編集 ") {
                    coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                    applyEditAction(5);
                    setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);

                    if (editorHolder != null) {
                        editorHolder.commitEditor();
                    }
                }
            } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                // Any stored deleted circle is cleared, so the Delete button's undo only restores
                // circles deleted in this session.
                coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto().ClearDelUndoCircle();
                Button button = (Button) findViewById(R.id.dr_EditPnt);
                if (button.getText() == "編集") {
                    // Starting an auto edit clears gaishuu data and redraws the circles alone.
                    app.getDataStore().clearGaishuuDataAll();
                    app.getConfigStore().clearBitmap();

                    activity.getPictureSelector().drawAutoResult();
                    applyEditAction(6);
                    setupEditorButton();
                } else if (button.getText() == " 編集 ") {
                    coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                    applyEditAction(5);

                    if (editorHolder != null) {
                        editorHolder.commitEditor();
                    }
                }
            }

            updateOpenCvOptionView(false);
        } else if (clickID == R.id.dr_draw_AllDelete) {// 全削除ボタン
            // A warning prefix is added while a base line, vertex or edit mode is active;
            // confirming deletes all the same.
            String modeText = "";
            if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() != DrawMode.DRAW_MODE_NONE) {
                switch (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode()) {
                    case DRAW_MODE_BASELINE:
                    case DRAW_MODE_TAKAKU:
                        modeText = "頂点作成中です。\r\n頂点作成を終了して";
                        break;
                    case DRAW_MODE_EDIT:
                    case DRAW_MODE_AUTO_EDIT_ADD:
                    case DRAW_MODE_AUTO_EDIT_DELETE:
                    case DRAW_MODE_FREE:
                        modeText = "編集中です。\r\n編集を終了して";
                        break;
                    default:
                        break;
                }
            }
            modeText += "全削除を行ないますか?";
            AlertDialogHelper.showChoiceDialog(activity, "全削除確認", modeText, "はい", "いいえ", new ResultCallback() {
                @Override
                public void onResult(Bundle result, boolean isOk) {
                    if (result != null && result.getBoolean("result")) {
                        // Retsu and holders are read again when the dialog answers, so the delete
                        // applies to the retsu current at that moment.
                        int selectedWood = app.getConfigStore().getMode();
                        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage();
                        if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                            // Manual delete resets holders 0 and 1 and puts both into BASELINE
                            // mode, so the next taps start a new base line; auto gaishuu mode
                            // resets both holders' auto data.
                            coordMakerHolders[0].getCoordMakeManual().SetInitialize();
                            coordMakerHolders[1].getCoordMakeManual().SetInitialize();

                            coordMakerHolders[0].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_BASELINE);
                            coordMakerHolders[1].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_BASELINE);
                            activity.refreshAll();
                        } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                            coordMakerHolders[0].getCoordMakeAuto().SetInitialize();
                            coordMakerHolders[1].getCoordMakeAuto().SetInitialize();
                            activity.refreshAll();
                        }
                        // The split line is reset in both modes, then flag 7 resets labels and
                        // copies the cleared data to retsu sharing the photo.
                        app.getDataStore().getCoordManage(selectedWood).SetInitJushuSplitPnt();
                        applyEditAction(7);
                        if (activity.drawView.getCurrentOverlay() != null) {
                            app.getConfigStore().clearBitmap();

                            activity.getPictureSelector().invalidate();
                        }

                        updateOpenCvOptionView(false);
                    }
                }
            });
        } else if (clickID == R.id.dr_baseLineTwoPnt) {// 基準線または基準径級
            // The kijun line type toggles flags 8 and 9 by draw mode and returns. The kijun
            // keikyuu type needs circles in holder 0, clears any gaishuu first, then toggles flags
            // 12 and 13 by draw mode.
            if (app.getCalcConfig().GetKijunType() != R.id.radioKeikyuuUI && app.getCalcConfig().GetKijunType() != 1) {
                // 基準線の場合
                if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_NONE) {
                    applyEditAction(8);
                } else {
                    applyEditAction(9);
                }
                return;
            }
            if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList().size() <= 0) {
                Toast.makeText(activity, "単木認識を行ってください", Toast.LENGTH_SHORT).show();
                return;
            }
            if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeAuto().GetPntGaishuu().size() > 0) {
                app.getDataStore().clearGaishuuData(selectedWood);
                app.getConfigStore().clearBitmap();
                activity.getPictureSelector().drawAutoResult();
                activity.getSetupCache().refresh();
            }
            if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() == DrawMode.DRAW_MODE_NONE) {
                applyEditAction(12);
            } else {
                applyEditAction(13);
            }
        } else if (clickID == R.id.btn_CircleMinMax_Finish) {
            finishCircleEdit();
        } else if (clickID == R.id.dr_JushuSplit) {
            startJushuSplit();
        } else if (clickID == R.id.dr_Debug) {// デバッグボタン
            debugRecalc();
        } else if (clickID == R.id.btn_Anser6) {
            // The Anser and Verfication buttons pick option steps 5 to 9; steps 6 and 7 also
            // refresh the verification circle collection.
            optionStore.selectStep(5);
        } else if (clickID == R.id.btn_Anser7) {
            optionStore.selectStep(6);
            CircleDataFile verifyData = (app.getDataStore().getCoordManage(selectedWood).GetVerification());
            verifyData.collectCircles();
        } else if (clickID == R.id.btn_Anser8) {
            optionStore.selectStep(7);
            CircleDataFile verifyData = (app.getDataStore().getCoordManage(selectedWood).GetVerification());
            verifyData.collectCircles();
        } else if (clickID == R.id.btn_Verfication1) {
            optionStore.selectStep(8);
        } else if (clickID == R.id.btn_Verfication2) {
            optionStore.selectStep(9);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Spinner spin = (Spinner) parent;
        // Non-focusable means this selection is skipped once, e.g. the one caused by the
        // constructor's setSelection; focus is turned back on.
        if (!spin.isFocusable()) {
            spin.setFocusable(true);
            return;
        }
        // 作成中は列を切り替えない
        int selectedWood = app.getConfigStore().getMode();
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage();
        // Switching retsu is refused during any draw mode, and the spinner is put back on the
        // current retsu.
        if (coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode() != DrawMode.DRAW_MODE_NONE) {
            spin.setSelection(app.getConfigStore().getMode());
            return;
        }
        if (spin.getId() == R.id.Spin_Retsu) {
            ArrayList<CWoodMaster> workarray = app.getCalcConfig().GetWoodMaster();

            // An unused retsu is refused with a toast and the spinner put back.
            if (workarray.get(pos).GetUseFlg() == false) {
                Toast.makeText(activity, (pos + 1) + "列目の使用FlgをOnにして下さい", Toast.LENGTH_SHORT).show();
                spin.setSelection(app.getConfigStore().getMode());
            } else {

                app.getConfigStore().setMode(pos);
                // The saved page is reset before reloadPhoto, whose follow-up work is chosen by
                // it.
                activity.drawView.resetSavedPage();
                reloadPhoto();

                refreshEditView();
                activity.getSetupCache().refresh();
                updateResistIcon();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        show2();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Seek_CircleSize sets the minimum or maximum radius by draw mode; Seek_CircleEditSize sets
     * the radius of the circle selected in the getLastCode() holder. Any progress of 10 or less is
     * used as 10, e.g. 4 gives 10 and 25 stays 25.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Non-focusable marks a change to ignore once; see setSeekBarValue.
        if (!seekBar.isFocusable()) {
            seekBar.setFocusable(true);
            return;
        }
        int selectedID = seekBar.getId();
        int value1 = seekBar.getProgress();
        if (value1 <= 10) {
            value1 = 10;
        } else {
            value1 = seekBar.getProgress();
        }
        int selectedWood = app.getConfigStore().getMode();
        CCoordinateManage coordinateManage = app.getDataStore().getCoordManage(app.getConfigStore().getMode());
        CoordMakerHolder[] coordMakerHolders = coordinateManage.GetCoordMakeManage();
        if (selectedID == R.id.Seek_CircleSize) {
            DrawMode flg = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode();
            if (flg == DrawMode.DRAW_MODE_CIRCLE_MIN) {
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().SetCircleMinRadius(value1);
            } else if (flg == DrawMode.DRAW_MODE_CIRCLE_MAX) {
                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().SetCircleMaxRadius(value1);
            }
        } else if (selectedID == R.id.Seek_CircleEditSize) {
            int optionIndex = coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
            // Nothing is resized when no circle is selected (index -1), though the canvas is still
            // refreshed.
            if (optionIndex != -1) {
                JDCircleKeikyuu test = (JDCircleKeikyuu) coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(optionIndex);
                JFPoint point = new JFPoint((float) test.x, (float) test.y);
                JDCircle circleMin = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMinData();
                JDCircle circleMax = coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeAuto().GetOpenCVParameter().GetCircleMaxData();

                double testLengthMin = circleMin.radius;
                double testLengthMax = circleMax.radius;

                // The radius is set on the stored circle object before its keikyuu data is
                // updated.
                test.radius = value1;
                ArrayList<Candidate> mins = coordinateManage.GetRinsetsuCircleRadius(point, SousekiApplication.getLastCode(), optionIndex, false);

                int parentCount = mins.size();
                double minLength = Double.MAX_VALUE;
                if (parentCount > 0) {
                    minLength = mins.get(0).getDistance();
                }
                for (int j = 1; j < parentCount; j++) {
                    if (minLength < mins.get(j).getDistance()) {
                        minLength = mins.get(j).getDistance();
                    }
                }

                if (test.radius < 10) {
                    test.radius = 10;
                }
                // UpdateCircleKeikyuuData is called with this circle's index, then the result is
                // redrawn.
                coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto().UpdateCircleKeikyuuData(selectedWood, optionIndex, true);
                activity.getPictureSelector().drawAutoResult();
            }
        }
        activity.getSetupCache().refresh();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.Seek_CircleEditSize) {
            CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage();
            int optionIndex = coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
        }
    }

    /**
     * On ACTION_DOWN applies one step (1-unit moves of vertices or circle centres, one keikyuu or
     * 2-unit resize) and schedules the repeat tasks; on ACTION_UP stops repeating and runs the
     * release actions: confirm, select, add, delete or undo delete, and bulk resize. Every path
     * returns false, so the touch is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int selectedWood = app.getConfigStore().getMode();
        CoordMakerHolder[] coordMakerHolders = app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage();
        // Read before the action check because the Big and Small branches need it.
        int optionIndex = coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedId = view.getId();
            if (pressedId == R.id.btn_up) {
                coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                        .dragPoint(MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0, -1), activity,
                                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
            } else if (pressedId == R.id.btn_Left) {
                coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                        .dragPoint(MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(-1, 0), activity,
                                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
            } else if (pressedId == R.id.btn_Right) {
                coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                        .dragPoint(MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(1, 0), activity,
                                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
            } else if (pressedId == R.id.btn_down) {
                coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
                        .dragPoint(MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0, 1), activity,
                                coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
            } else if (pressedId == R.id.btn_up_Circle) {
                // 円の中心を直接移動
                moveCircleCenter(new JDPoint(0, -1));
                activity.getSetupCache().refresh();
            } else if (pressedId == R.id.btn_Left_Circle) {
                moveCircleCenter(new JDPoint(-1, 0));
                activity.getSetupCache().refresh();
            } else if (pressedId == R.id.btn_Right_Circle) {
                moveCircleCenter(new JDPoint(1, 0));
                activity.getSetupCache().refresh();
            } else if (pressedId == R.id.btn_down_Circle) {
                moveCircleCenter(new JDPoint(0, 1));
                activity.getSetupCache().refresh();
            } else if (pressedId == R.id.btn_Big) {
                if (optionIndex >= 0) {
                    double radius = ((JDCircleKeikyuu) coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList()
                            .get(optionIndex)).radius;
                    int keikyuu = app.getDataStore().getCoordManage(selectedWood).CalcKeikyuuByRadius(radius);
                    double keikyuuHosei = activity.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG);
                    radius = app.getDataStore().getCoordManage(selectedWood).CalcRadiusByKeikyuu(keikyuuHosei);
                    setSeekBarValue(true, R.id.Seek_CircleEditSize, (int) radius);
                }
            } else if (pressedId == R.id.btn_Small) {
                if (optionIndex >= 0) {
                    double radius = ((JDCircleKeikyuu) coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList()
                            .get(optionIndex)).radius;
                    int keikyuu = app.getDataStore().getCoordManage(selectedWood).CalcKeikyuuByRadius(radius);
                    double keikyuuHosei = activity.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL);
                    radius = app.getDataStore().getCoordManage(selectedWood).CalcRadiusByKeikyuu(keikyuuHosei);
                    setSeekBarValue(true, R.id.Seek_CircleEditSize, (int) radius);
                }
            } else if (pressedId == R.id.btn_BigByCircle) {
                adjustCircleRadius(2.0);
                activity.getSetupCache().refresh();
            } else if (pressedId == R.id.btn_SmallByCircle) {
                adjustCircleRadius(-2.0);
                activity.getSetupCache().refresh();
            }

            // Both repeat tasks are scheduled on every press; canRun shows how they combine.
            repeatListener.schedule(REPEAT_ACTION, 30);
            repeatListener.schedule(REPEAT_START, 300);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            final int id = view.getId();
            // Pending repeats are cancelled before holdActive is cleared, so nothing more runs for
            // this press.
            repeatListener.cancelAll();
            holdActive = 0;
            // btn_yes ends editing like the second press of the edit button.
            if (id == R.id.btn_yes) {
                coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                applyEditAction(5);
                setEditPanelVisibility(View.INVISIBLE, ShowEditMode.SHOW_EDIT_NONE, R.id.Linear_EditViewParent);
            } else {
                if (id == R.id.btn_Choice) {
                    // btn_Choice: manual mode enters DRAW_MODE_EDIT and runs flag 6; auto gaishuu
                    // mode only switches to DRAW_MODE_AUTO_EDIT_MOVE.
                    app.getDataStore().resetManualControl();
                    if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_EDIT);
                        applyEditAction(6);
                    } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_AUTO_EDIT_MOVE);
                    }
                } else if (id == R.id.btn_Add) {
                    // btn_Add commits pending edits before switching to the add mode; manual mode
                    // also turns point editing on through flag 10.
                    if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_MANUAL_ADD);
                        applyEditAction(10);
                    } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                        coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_AUTO_EDIT_ADD);
                    }
                } else if (id == R.id.btn_Delete) {
                    if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                        coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAQ_MODE_MANUAL_DELETE);
                    } else if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_AUTO_GAISHUU) {
                        // In auto gaishuu mode, Delete first restores a stored deleted circle at
                        // its old list index; only when none is stored does it commit, enter
                        // delete mode and clear the stored circle.
                        CCoordMakeAuto coordMakeAuto = coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeAuto();
                        if (coordMakeAuto.GetDelUndoCircle().getCircle() != null) {
                            // 直前に削除した円を元に戻す
                            coordMakeAuto.GetCircleList().add(coordMakeAuto.GetDelUndoCircle().getIndex(), coordMakeAuto.GetDelUndoCircle().getCircle());
                        } else {
                            coordMakerHolders[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity);
                            coordMakerHolders[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(DrawMode.DRAW_MODE_AUTO_EDIT_DELETE);
                            coordMakeAuto.ClearDelUndoCircle();
                        }
                    }
                } else if (id == R.id.btn_IkkatsuBig || id == R.id.btn_IkkatsuSmall) {
                    // Bulk resize needs circles in holder 0, a make type other than manual and
                    // kijun data; each failed check returns without changes.
                    if (coordMakerHolders[0].getCoordMakeAuto().GetCircleList().size() == 0) {
                        return false;
                    }
                    if (app.getDataStore().getMakeType() == MakeType.MAKETYPE_MANUAL) {
                        return false;
                    }
                    CCoordinateManage coordMakeAuto = app.getDataStore().getCoordManage(app.getConfigStore().getMode());
                    if (!(coordMakeAuto.CheckKijunDataByLineOrKeikyuu())) {
                        Toast toast = Toast.makeText(activity, "基準スケールを指示してください", Toast.LENGTH_SHORT);
                        toast.show();
                        return false;
                    }
                    // 全ての円の半径を一括で増減する
                    for (int i = 0; i < 2; i++) {
                        ArrayList<JDCircleKeikyuu> circles = coordMakerHolders[i].getCoordMakeAuto().GetCircleList();
                        // The step is one hundredth of the rate for stantion height 1.0, halved;
                        // e.g. a rate of 200 gives 1.0 added to or taken from every radius in
                        // holders 0 and 1, after which each holder's keikyuu data is updated with
                        // index -1.
                        double step = app.getDataStore().getCoordManage(selectedWood).CalcKijunDistansRateByStantionHeight(1.0) / 100.0 / 2.0;
                        for (JDCircleKeikyuu itemList : circles) {
                            if (id == R.id.btn_IkkatsuBig) {
                                itemList.radius = itemList.radius + step;
                            } else {
                                itemList.radius = itemList.radius - step;
                            }
                        }
                        coordMakerHolders[i].getCoordMakeAuto().UpdateCircleKeikyuuData(selectedWood, -1, true);
                    }
                    // Existing gaishuu data is cleared after the radii change, then the circles
                    // are redrawn.
                    if (app.getDataStore().getCoordManage(selectedWood).GetCoordMakeManage()[0].getCoordMakeAuto().GetPntGaishuu().size() > 0) {
                        app.getDataStore().clearGaishuuData(selectedWood);
                    }
                    app.getConfigStore().clearBitmap();
                    activity.getPictureSelector().drawAutoResult();
                } else {
                    // Direction and size buttons, whose work is done on press, end here on release
                    // once the repeat is stopped.
                    return false;
                }
                activity.getSetupCache().refresh();
            }
        }
        return false;
    }

    /**
     * Holds at most one EditControlPanel, the one for the current edit session.
     */
    public static class EditorHolder {
        private EditControlPanel editor = null;

        public EditControlPanel getEditor() {
            return editor;
        }

        public void setEditor(EditControlPanel editor) {
            this.editor = editor;
        }

        public boolean hasEditor() {
            return editor != null;
        }

        /**
         * Removes, resets and forgets the panel; returns removePanel's result, or true when there
         * was no panel or removal threw. The finally block runs before the return, so the holder
         * is empty either way.
         */
        public boolean releaseEditor() {
            if (editor == null) {
                return true;
            }
            try {
                if (editor != null) {
                    return editor.removePanel();
                }
            } catch (Throwable e2) {
                AppGlobals.logMessage(e2.toString());
            } finally {
                if (editor != null) {
                    editor.reset();
                    editor = null;
                }
            }
            return true;
        }

        /**
         * Resets the panel but keeps it in the holder.
         */
        public void finishEditor() {
            if (editor != null) {
                editor.reset();
            }
        }

        /**
         * Removes and forgets the panel without calling reset, unlike releaseEditor; a Throwable
         * is logged and the holder is still emptied.
         */
        public void commitEditor() {
            if (getEditor() == null) {
                return;
            }
            try {
                if (getEditor() != null) {
                    getEditor().removePanel();
                }
            } catch (Throwable e2) {
                AppGlobals.logMessage(e2.toString());
            } finally {
                setEditor(null);
            }
        }
    }
}
