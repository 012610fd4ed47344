/*
 * Implements a configuration overlay where the user edits vehicle dimensions, the loading type,
 * and the wood species settings for up to three rows (列), writing everything into the
 * application's shared calc config. The constructor inflates the layout and wires listeners.
 * onShown fills the spinners from the activity's master data, and loadFromConfig then restores the
 * stored values. Switching rows first saves the widgets into the previously selected row's
 * CWoodMaster and then loads the new row through setRetsuEnabled. Spinners and the use checkbox
 * are made non-focusable before programmatic changes, so the first selection event they fire is
 * consumed instead of overwriting restored values. Closing through OK, cancel or the send button
 * validates, saves and recalculates the selected row before the page is popped.
 */
package norririo.maruta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.data.CCalcConfig;
import norririo.maruta.data.CWood;
import norririo.maruta.data.CWoodMaster;
import norririo.maruta.data.CoordSetManager;
import norririo.maruta.data.dfSmzInterData;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;
import norririo.maruta.screen.OverlayView;
import norririo.maruta.screen.PageContainer;
import norririo.maruta.selectpicture.PictureThumbnailActivity;

/**
 * コンフィグ画面（br_config）。
 * OverlayView を継承し、車両・樹種・列ごとの設定を編集する画面として表示される。
 */
public class WoodSplitConfigView extends OverlayView
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    // ---------------------------------------------------------------
    // フィールド
    // ---------------------------------------------------------------
    private ActFreedPictActivity m_Activity = null;
    /**
     * Application object that owns the calc config and the data store; every load, save and
     * recalculation in this view goes through it.
     */
    private SousekiApplication m_App;
    /**
     * Holds a button view id (R.id.btn_1Retsu, btn_2Retsu or btn_3Retsu), not a 0-based index. It
     * stays -1 until bindViews sets it to the row 1 button, and getSelectedRetsuIndex maps it to
     * 0, 1 or 2.
     */
    private int m_SelectedRetsu = -1;

    // View フィールド
    private Button m_btn_PicPath;
    private TextView m_txt_PicName;
    private CheckBox m_chk_UseFlg;
    private TextView m_txt_Menseki;
    private TextView m_txt_Zaiseki;
    private TextView m_txt_Menseki2;
    private TextView m_txt_Zaiseki2;
    private Spinner m_Spin_CarModel;
    private EditText m_ED_VehicleWidth;
    private EditText m_ED_VehicleHeight;
    private EditText m_ed_Stantion_Height;
    private Spinner m_sp_LoadTateYoko;
    private EditText m_ed_StandardLength;
    private Spinner m_sp_Jushu;
    private Spinner m_sp_Jushu2Retsume;
    private Spinner m_sp_Jushu1_Kobetsu1;
    private Spinner m_sp_Jushu1_Kobetsu2;
    private Spinner m_sp_Jushu2_Kobetsu1;
    private Spinner m_sp_Jushu2_Kobetsu2;
    /**
     * Species 1 wood length field; bindViews attaches the zaichou selector items to it only when
     * the master data provides them.
     */
    private vcComboBox m_ED_WoodWidth;
    private EditText m_ED_WoodVoidRate;
    /**
     * Species 1 split rate. It is the only field with this view as TextWatcher and focus listener,
     * so typing here rewrites the species 2 rate field with the complement.
     */
    private EditText m_ED_RateSprit;
    private vcComboBox m_ED_WoodWidth2Retsume;
    private EditText m_ED_WoodVoidRate2Retsume;
    /**
     * Species 2 split rate; it is usually filled automatically as 1 minus the species 1 rate, or
     * from the stored master.
     */
    private EditText m_ED_RateSprit2Retsume;
    private RadioGroup m_rg_LoadType;
    private Button m_btn_ReCalc;

    // ---------------------------------------------------------------
    // コンストラクタ
    // ---------------------------------------------------------------
    public WoodSplitConfigView(Context context) {
        super(context);
        // The context must be an ActFreedPictActivity; any other Context makes this cast throw
        // ClassCastException.
        m_Activity = (ActFreedPictActivity) context;
        m_App = (SousekiApplication) m_Activity.getApplication();
        // Runs after m_Activity and m_App are assigned, because binding reads master data from the
        // activity and calculates through the data store.
        bindViews(context);
    }

    // ---------------------------------------------------------------
    // ライフサイクル
    // ---------------------------------------------------------------
    @Override
    protected void onShown() {
        try {
            // The spinners are filled before loadFromConfig, because restoring relies on their
            // getCount and setSelection.
            fillVehicleSpinner();
            fillWoodSpinner();
            fillJushu2Spinner();
            fillKobetsuSpinners();

            // 縦積み/横積みフラグ
            String[] LoadTypeItem = { "縦積み", "横積み" };
            // Position 0 and 1 of this spinner are what saveVehicleConfig stores as the vehicle
            // load type.
            ArrayAdapter<String> spa = new ArrayAdapter<String>(m_Activity, android.R.layout.simple_spinner_item, LoadTypeItem);
            spa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_sp_LoadTateYoko.setAdapter(spa);

            // Restores the stored configuration into the freshly filled widgets; it must come
            // after every adapter is set.
            loadFromConfig();
        } catch (Throwable ex) {
            // Any exception is swallowed, so a failure while filling a spinner skips the remaining
            // fill steps and the restore without notice.
            String tmpStr = ex.toString();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // show2 runs on every layout pass, and the overlay is marked clickable each time.
        show2();
        setClickable(true);
    }

    // ---------------------------------------------------------------
    // 入力内容を保存して画面を閉じる
    // ---------------------------------------------------------------
    @Override
    public int onCancel() {
        // Returns 1 whether or not validation passes; on failure the validator has already shown a
        // toast and the page stays open.
        if (!validateAndSave()) return 1;
        // The view mode is reset before the page is popped, so the underlying page returns in
        // VIEW_ACT__OTHER mode.
        m_Activity.drawView.setViewMode(PageContainer.ViewMode.VIEW_ACT__OTHER);
        m_Activity.drawView.popPage();
        return 1;
    }

    @Override
    public void onOk() {
        // OK and cancel share one path; both validate, save and close.
        onCancel();
    }

    // ---------------------------------------------------------------
    // TextWatcher
    // ---------------------------------------------------------------
    @Override
    public void afterTextChanged(Editable s) {
        // Only m_ED_RateSprit has this watcher. Example: "0.70" gives 1 − 0.70 = 0.30 and writes
        // "0.30" to the species 2 field. Text that cannot be parsed keeps SplitRate at 1.0, which
        // yields 0.0 and writes "0.00".
        String StrVal = s.toString();
        if (!StrVal.toString().equals("")) {
            double SplitRate = 1.0;
            try { SplitRate = Double.parseDouble(StrVal); } catch (Throwable e) { }
            SplitRate = 1.0 - SplitRate;

            // The complement is written only for 0 ≤ value < 1. Input 0 gives 1.0 and input above
            // 1 gives a negative value; in both cases the species 2 field is left unchanged.
            // Writing to the species 2 field does not re-enter here because that field has no
            // watcher.
            if (SplitRate >= 0.0 && SplitRate < 1.0)
                m_ED_RateSprit2Retsume.setText(String.format(Locale.US, "%.2f" , SplitRate));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // ---------------------------------------------------------------
    // 関数名 ：onCheckedChanged
    // 機能概要 ： Checkboxに変化があったときに呼び出されるイベントハンドラです
    // @param  ： checkbox ：CheckedChangedが制御されたcheckboxオブジェクトのポインタ
    // isChecked ：ユーザ操作によって変更後のcheckboxの状態
    // ---------------------------------------------------------------
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // selectRetsu sets the checkbox non-focusable before a programmatic setChecked. The event
        // that change fires is consumed here and only restores focusability, so setRetsuEnabled is
        // not run twice.
        if (checkbox.isFocusable() == false) {
            checkbox.setFocusable(true);
            return;
        }

        // A user toggle enables or disables editing of the currently selected row.
        setRetsuEnabled(isChecked);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio group changes, including the check call made by loadFromConfig, switch which
        // vehicle or field inputs are editable.
        onLoadTypeChanged(checkedId);
    }

    // ---------------------------------------------------------------
    // click
    // ---------------------------------------------------------------
    public void onClick(View v) {
        // Every click is ignored unless AppGlobals.BuildCheck.checkDebugBuild() returns true.
        if (!AppGlobals.BuildCheck.checkDebugBuild()) return;

        // The send button saves and closes through the same path as cancel.
        if (v.getId() == R.id.btn_Send) {
            onCancel();
        } else if (v.getId() == R.id.btn_1Retsu || v.getId() == R.id.btn_2Retsu
                || v.getId() == R.id.btn_3Retsu) {
            // The button id itself is passed on and becomes m_SelectedRetsu.
            selectRetsu(v.getId());
        } else if (v.getId() == R.id.btn_PicPath) {
            openPictureChooser();
        } else if (v.getId() == R.id.btn_RateSplit) {
            // Asks for confirmation before toggling between split-line mode and rate-split mode.
            showRateSplitDialog();
        } else if (v.getId() == R.id.btn_ReCalc) {
            // 確認ダイアログなしで直接再計算処理を実行
            if (validateWoodInput() == false) return;

            // Recalculation runs on the selected row: the widgets are saved into its master, then
            // its species split and area and volume are recomputed.
            int SelRetsu = getSelectedRetsuIndex();

            // 現在の入力内容を SelRetsu に保存
            saveCurrentWood(SelRetsu);

            // 樹種分割線を作成し直す
            m_App.getDataStore().getCoordManage(SelRetsu).CalcJushuSplit(SelRetsu);

            m_App.getDataStore().calcSouseki(SelRetsu);
            // Reloads the widgets from the master just written, and its updateResultViews call
            // shows the new area and volume.
            setRetsuEnabled(m_App.getCalcConfig().GetWoodMaster().get(SelRetsu).GetUseFlg());
        }
    }

    // ---------------------------------------------------------------
    // onFocusChange
    // ---------------------------------------------------------------
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the species 1 rate field has this listener attached.
        if (v.getId() == R.id.ED_RateSprit) {
            // Position 0 is the blank entry and -1 means no selection. In either case the field
            // gives up focus with a toast, so a rate can only be typed after a second species is
            // chosen.
            if (m_sp_Jushu2Retsume.getSelectedItemPosition() <= 0 && hasFocus) {
                Toast.makeText(m_Activity, "樹種2を選択してください", Toast.LENGTH_SHORT).show();
                m_ED_RateSprit.clearFocus();
            }
        }
    }

    // ---------------------------------------------------------------
    // onItemSelected
    // ---------------------------------------------------------------
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // Shared by all eight spinners; the four kobetsu spinners match no branch, and their
        // selection is read only when saving.
        Spinner spinner = (Spinner) parent;

        // A spinner set non-focusable before a programmatic setSelection, or the initial selection
        // after setAdapter, has its first event consumed here. Focus is restored so the next user
        // choice is handled.
        if (spinner.isFocusable() == false) {
            spinner.setFocusable(true);
            return;
        }

        try {
            if (spinner.getId() == R.id.Spin_CarModel) {
                // A user pick of a vehicle model overwrites the width, height and stanchion height
                // fields with that master entry's values.
                loadVehicleData(spinner.getSelectedItemPosition());
            } else if (spinner.getId() == R.id.sp_LoadTateYoko) {

            } else if (spinner.getId() == R.id.sp_Jushu) {
                // Spinner position equals the master wood index, because fillWoodSpinner adds
                // titles in master order.
                loadWoodData(spinner.getSelectedItemPosition());
            } else if (spinner.getId() == R.id.sp_Jushu2Retsume) {
                // Subtracts 1 because fillJushu2Spinner puts a blank entry at position 0; choosing
                // the blank passes -1, which clears the species 2 fields.
                loadJushu2Data(spinner.getSelectedItemPosition() - 1);
            }
        } catch (Throwable ex) {
            // Parse or index errors from the master data are swallowed, and the fields keep their
            // previous text.
            String tmpStr = ex.toString();
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
    }

    // ---------------------------------------------------------------
    // 内部ヘルパーメソッド
    // ---------------------------------------------------------------

    private void selectRetsu(int id) {
        // saveCurrentWood parses the fields with Double.parseDouble, so they are checked first;
        // invalid input keeps the current row selected.
        if (validateWoodInput() == false) return;

        // 現在の入力内容を選択中の列に保存
        int PreRetsuIndex = getSelectedRetsuIndex();
        // Saved under the row that is still selected, before m_SelectedRetsu changes to the new
        // one.
        saveCurrentWood(PreRetsuIndex);
        // Drops focus from the rate field so its focus handler does not act on the new row.
        m_ED_RateSprit.clearFocus();

        // 選択された列に変更
        m_SelectedRetsu = id;

        if (id == R.id.btn_1Retsu) {
            // Row 1 is always in use: its checkbox is locked on and its picture cannot be changed
            // here. setRetsuEnabled is called explicitly because the checkbox event is consumed.
            m_chk_UseFlg.setEnabled(false);
            m_chk_UseFlg.setFocusable(false);
            m_chk_UseFlg.setChecked(true);
            setRetsuEnabled(true);
            m_btn_PicPath.setEnabled(false);

            highlightRetsuRow(R.id.Li_Retsu1);
        } else if (id == R.id.btn_2Retsu) {
            // Rows 2 and 3 show their stored use flag. The checkbox is made non-focusable first,
            // so the resulting event is consumed, and the explicit setRetsuEnabled call does the
            // refresh.
            m_chk_UseFlg.setEnabled(true);
            highlightRetsuRow(R.id.Li_Retsu2);
            m_chk_UseFlg.setFocusable(false);
            m_chk_UseFlg.setChecked(m_App.getCalcConfig().GetWoodMaster().get(1).GetUseFlg());
            setRetsuEnabled(m_App.getCalcConfig().GetWoodMaster().get(1).GetUseFlg());
        } else if (id == R.id.btn_3Retsu) {
            m_chk_UseFlg.setEnabled(true);

            highlightRetsuRow(R.id.Li_Retsu3);

            m_chk_UseFlg.setFocusable(false);
            m_chk_UseFlg.setChecked(m_App.getCalcConfig().GetWoodMaster().get(2).GetUseFlg());

            setRetsuEnabled(m_App.getCalcConfig().GetWoodMaster().get(2).GetUseFlg());
        }
    }

    /**
     * Sends the new species data to the two other rows; updateWoodMaster skips the rows that are
     * not in use or that use a different picture path.
     */
    private void applyMasterToOthers(int execRetsuIndex, CWoodMaster NewWoodMaster) {
        int[] RowIndices = getOtherRetsuIndices(execRetsuIndex);
        for (int i = 0; i < RowIndices.length; i++) {
            updateWoodMaster(RowIndices[i], NewWoodMaster);
        }
    }

    /**
     * Places both split points on the bottom edge of the configured bitmap; for a 1920×1080 bitmap
     * that is (0,1080)–(1920,1080). The row's species split is then recalculated. The
     * RateSplitMode argument is not read.
     */
    private void updateSplitLine(int selRetsuIndex, boolean RateSplitMode) {
        try {
            int nWidth = m_App.getConfigStore().getBitmap().getWidth();
            int nHeight = m_App.getConfigStore().getBitmap().getHeight();

            // 分割線を画像下端の水平線に設定する
            JFPoint JushuSplitPnt1 = new JFPoint(0.0f, (float) nHeight);
            JFPoint JushuSplitPnt2 = new JFPoint((float) nWidth, (float) nHeight);
            m_App.getDataStore().getCoordManage(selRetsuIndex).SetJushuSplitPnt(JushuSplitPnt1, JushuSplitPnt2);

            m_App.getDataStore().getCoordManage(selRetsuIndex).CalcJushuSplit(selRetsuIndex);

        } catch (Throwable ex) {
            // Failures such as an unavailable bitmap are swallowed, and the row's split is left as
            // it was.
            ex.toString();
        }
    }

    private void bindViews(Context context) {
        // Inflates br_config with attachToRoot true, so every findViewById below searches this
        // view's own children.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.br_config, this, true);

        // Save and close, confirm the mode toggle, recalculate, and switch rows all go through
        // onClick.
        findViewById(R.id.btn_Send).setOnClickListener(this);
        findViewById(R.id.btn_RateSplit).setOnClickListener(this);

        m_btn_ReCalc = (Button) findViewById(R.id.btn_ReCalc);
        m_btn_ReCalc.setOnClickListener(this);

        findViewById(R.id.btn_1Retsu).setOnClickListener(this);
        findViewById(R.id.btn_2Retsu).setOnClickListener(this);
        findViewById(R.id.btn_3Retsu).setOnClickListener(this);
        m_btn_PicPath = (Button) findViewById(R.id.btn_PicPath);
        m_btn_PicPath.setOnClickListener(this);
        m_txt_PicName = (TextView) findViewById(R.id.txt_PicName);
        m_chk_UseFlg = (CheckBox) findViewById(R.id.chk_UseFlg);
        m_chk_UseFlg.setOnCheckedChangeListener(this);
        m_txt_Menseki = (TextView) findViewById(R.id.txt_Menseki);
        m_txt_Zaiseki = (TextView) findViewById(R.id.txt_Zaiseki);
        m_txt_Menseki2 = (TextView) findViewById(R.id.txt_Menseki2);
        m_txt_Zaiseki2 = (TextView) findViewById(R.id.txt_Zaiseki2);
        m_Spin_CarModel = (Spinner) findViewById(R.id.Spin_CarModel);
        m_ED_VehicleWidth = (EditText) findViewById(R.id.ED_VehicleWidth);
        m_ED_VehicleHeight = (EditText) findViewById(R.id.ED_VehicleHeight);
        m_ed_Stantion_Height = (EditText) findViewById(R.id.ed_Stantion_Height);
        m_sp_LoadTateYoko = (Spinner) findViewById(R.id.sp_LoadTateYoko);
        m_ed_StandardLength = (EditText) findViewById(R.id.ed_StandardLength);
        m_sp_Jushu = (Spinner) findViewById(R.id.sp_Jushu);
        m_sp_Jushu2Retsume = (Spinner) findViewById(R.id.sp_Jushu2Retsume);
        m_sp_Jushu1_Kobetsu1 = (Spinner) findViewById(R.id.sp_Jushu1_Kobetsu1);
        m_sp_Jushu1_Kobetsu2 = (Spinner) findViewById(R.id.sp_Jushu1_Kobetsu2);
        m_sp_Jushu2_Kobetsu1 = (Spinner) findViewById(R.id.sp_Jushu2_Kobetsu1);
        m_sp_Jushu2_Kobetsu2 = (Spinner) findViewById(R.id.sp_Jushu2_Kobetsu2);
        m_ED_WoodWidth = (vcComboBox) findViewById(R.id.ED_WoodWidth);
        Button btn = (Button) findViewById(R.id.btn_Sel_Zaichou);
        // The zaichou selector is attached only when the master has that array; otherwise the
        // combo box has no items.
        if (m_Activity.getDnzData().GetZaichouDataArray() != null) {
            m_ED_WoodWidth.setItems(m_Activity.getDnzData().GetZaichouDataArray().GetSelector(), btn);
        }
        m_ED_WoodVoidRate = (EditText) findViewById(R.id.ED_WoodVoidRate);
        m_ED_RateSprit = (EditText) findViewById(R.id.ED_RateSprit);
        // Only the species 1 rate field gets the text watcher and focus listener; the species 2
        // rate field is driven from code.
        m_ED_RateSprit.addTextChangedListener(this);
        m_ED_RateSprit.setOnFocusChangeListener(this);
        m_ED_WoodWidth2Retsume = (vcComboBox) findViewById(R.id.ED_WoodWidth2Retsume);
        Button btn2 = (Button) findViewById(R.id.btn_Sel_Zaichou2);
        if (m_Activity.getDnzData().GetZaichouDataArray() != null) {
            m_ED_WoodWidth2Retsume.setItems(m_Activity.getDnzData().GetZaichouDataArray().GetSelector(), btn2);
        }
        m_ED_WoodVoidRate2Retsume = (EditText) findViewById(R.id.ED_WoodVoidRate2Retsume);
        m_ED_RateSprit2Retsume = (EditText) findViewById(R.id.ED_RateSprit2Retsume);
        m_rg_LoadType = (RadioGroup) findViewById(R.id.rg_LoadType);
        m_rg_LoadType.setOnCheckedChangeListener(this);

        // Every spinner starts non-focusable, so the first selection event caused by setAdapter or
        // by restoring values is consumed in onItemSelected.
        m_Spin_CarModel.setFocusable(false);
        m_sp_LoadTateYoko.setFocusable(false);
        m_sp_Jushu.setFocusable(false);
        m_sp_Jushu2Retsume.setFocusable(false);
        m_sp_Jushu1_Kobetsu1.setFocusable(false);
        m_sp_Jushu1_Kobetsu2.setFocusable(false);
        m_sp_Jushu2_Kobetsu1.setFocusable(false);
        m_sp_Jushu2_Kobetsu2.setFocusable(false);

        m_Spin_CarModel.setOnItemSelectedListener(this);
        m_sp_LoadTateYoko.setOnItemSelectedListener(this);
        m_sp_Jushu.setOnItemSelectedListener(this);
        m_sp_Jushu2Retsume.setOnItemSelectedListener(this);
        m_sp_Jushu1_Kobetsu1.setOnItemSelectedListener(this);
        m_sp_Jushu1_Kobetsu2.setOnItemSelectedListener(this);
        m_sp_Jushu2_Kobetsu1.setOnItemSelectedListener(this);
        m_sp_Jushu2_Kobetsu2.setOnItemSelectedListener(this);

        // Row 1 is the initially selected row.
        m_SelectedRetsu = R.id.btn_1Retsu;

        // Area and volume are computed for all three rows at construction, so updateResultViews
        // has values to show for whichever row is selected.
        m_App.getDataStore().calcSouseki(0);
        m_App.getDataStore().calcSouseki(1);
        m_App.getDataStore().calcSouseki(2);

        // 個別項目のタイトルを設定
        String[] Titles = m_Activity.getDnzData().GetKobetuTitle();
        ((TextView) findViewById(R.id.txt_ZokuTitle)).setText(Titles[0]);
        ((TextView) findViewById(R.id.txt_ZokuTitle2)).setText(Titles[1]);
    }

    /**
     * Enabling loads the selected row's stored master into the widgets. Disabling row 2 also turns
     * off row 3. In both cases the edit widgets are toggled and the results refreshed.
     */
    private void setRetsuEnabled(boolean Enabled) {

        int CurrCalcIndex = -1;
        if (Enabled) {
            // 選択中の列のインデックスを決定する
            if (m_SelectedRetsu == R.id.btn_2Retsu) {
                // Enabling row 2 unlocks the row 3 button.
                findViewById(R.id.btn_3Retsu).setEnabled(true);
                CurrCalcIndex = 1;
            } else if (m_SelectedRetsu == R.id.btn_3Retsu) {
                CurrCalcIndex = 2;
            } else {
                CurrCalcIndex = 0;
            }

            ArrayList<CWoodMaster> WoodMasterList = m_App.getCalcConfig().GetWoodMaster();

            // A row whose file path is empty gets a copy of row 1's master, so a newly enabled row
            // starts from row 1's settings and picture.
            if (WoodMasterList.get(CurrCalcIndex).GetFilePath().equals("")) {
                WoodMasterList.get(CurrCalcIndex).Copy(WoodMasterList.get(0));
            }

            // Shows the selected row's picture name, taken from its stored path by getPathPart(…,
            // 3).
            m_txt_PicName.setText(FileUtil.getPathPart(WoodMasterList.get(CurrCalcIndex).GetFilePath(), 3));

            double WoodWidth = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetZaichou();
            double WoodVoidRate = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetKuugeki();
            // 最新の情報に更新
            int JushuNo = m_App.getCalcConfig().GetWoodMaster().get(CurrCalcIndex).GetWoodData().get(0).GetJushuId();
            int KobetuId1 = m_App.getCalcConfig().GetWoodMaster().get(CurrCalcIndex).GetWoodData().get(0).GetKobetsu1ID();
            int KobetuId2 = m_App.getCalcConfig().GetWoodMaster().get(CurrCalcIndex).GetWoodData().get(0).GetKobetsu2ID();

            // A species id of 0, or one beyond the spinner's item count, leaves the spinner where
            // it is and fills the fields from master entry 0. The fields are then overwritten with
            // the stored values just below.
            if (JushuNo == 0 || m_sp_Jushu.getCount() <= JushuNo) {
                loadWoodData(0);
            } else {
                m_sp_Jushu.setSelection(WoodMasterList.get(CurrCalcIndex).GetWoodData().get(0).GetJushuId());
                // Each kobetsu spinner is made non-focusable before setSelection, so the event it
                // fires is consumed.
                m_sp_Jushu1_Kobetsu1.setFocusable(false);
                m_sp_Jushu1_Kobetsu1.setSelection(KobetuId1);
                m_sp_Jushu1_Kobetsu2.setFocusable(false);
                m_sp_Jushu1_Kobetsu2.setSelection(KobetuId2);
            }

            // Width is shown with 2 decimals and void rate with 3, for example 4.0 → "4.00" and
            // 0.35 → "0.350", using Locale.US so the decimal mark is always a point.
            m_ED_WoodWidth.setText(String.format(Locale.US, "%.2f", WoodMasterList.get(CurrCalcIndex).GetWoodData().get(0).GetZaichou()));
            m_ED_WoodVoidRate.setText(String.format(Locale.US, "%.3f", WoodMasterList.get(CurrCalcIndex).GetWoodData().get(0).GetKuugeki()));

            // The rate fields follow the selected row's stored rates, or are cleared when
            // rate-split mode is off.
            refreshRateSplitFields();

            // The stored species 2 id can be used directly as the spinner position, because
            // position 0 is the blank entry that id 0 stands for.
            m_sp_Jushu2Retsume.setSelection(WoodMasterList.get(CurrCalcIndex).GetWoodData().get(1).GetJushuId());
            // 樹種2が選択されている場合にのみ
            if (WoodMasterList.get(CurrCalcIndex).GetWoodData().get(1).GetJushuId() > 0) {
                m_ED_WoodWidth2Retsume.setText(String.format(Locale.US, "%.2f", WoodMasterList.get(CurrCalcIndex).GetWoodData().get(1).GetZaichou()));
                m_ED_WoodVoidRate2Retsume.setText(String.format(Locale.US, "%.3f", WoodMasterList.get(CurrCalcIndex).GetWoodData().get(1).GetKuugeki()));

                int KobetuId1_1 = m_App.getCalcConfig().GetWoodMaster().get(CurrCalcIndex).GetWoodData().get(1).GetKobetsu1ID();
                int KobetuId2_1 = m_App.getCalcConfig().GetWoodMaster().get(CurrCalcIndex).GetWoodData().get(1).GetKobetsu2ID();

                m_sp_Jushu2_Kobetsu1.setFocusable(false);
                m_sp_Jushu2_Kobetsu1.setSelection(KobetuId1_1);
                m_sp_Jushu2_Kobetsu2.setFocusable(false);
                m_sp_Jushu2_Kobetsu2.setSelection(KobetuId2_1);
            }
        } else {
            // 列が無効にされる場合、３列目も無効化
            if (m_SelectedRetsu == R.id.btn_2Retsu) {
                // Row 3 cannot stay in use without row 2, so its button is disabled and its stored
                // use flag cleared.
                findViewById(R.id.btn_3Retsu).setEnabled(false);

                // 無効にされたら使用させない
                m_App.getCalcConfig().GetWoodMaster().get(2).SetUseFlg(false);
            } else if (m_SelectedRetsu == R.id.btn_3Retsu) {
                CurrCalcIndex = 2;
            } else {
                CurrCalcIndex = 0;
            }
        }

        // The picture button stays disabled for row 1; for rows 2 and 3 it follows Enabled.
        if (m_SelectedRetsu == R.id.btn_1Retsu) {
            m_btn_PicPath.setEnabled(false);

        } else {
            m_btn_PicPath.setEnabled(Enabled);
        }

        // The species 1 kobetsu spinners are not toggled here and stay editable.
        m_sp_Jushu.setEnabled(Enabled);
        m_ED_WoodWidth.setEnabled(Enabled);
        m_ED_WoodVoidRate.setEnabled(Enabled);
        m_sp_Jushu2Retsume.setEnabled(Enabled);
        m_sp_Jushu2_Kobetsu1.setEnabled(Enabled);
        m_sp_Jushu2_Kobetsu2.setEnabled(Enabled);
        m_ED_WoodWidth2Retsume.setEnabled(Enabled);
        m_ED_WoodVoidRate2Retsume.setEnabled(Enabled);

        // 割合分割を行っているかどうかで切り替え
        boolean RateSplitMode = m_App.getCalcConfig().GetRateSplitMode();

        // The species 1 rate is editable only when the row is enabled and rate-split mode is on.
        m_ED_RateSprit.setEnabled(Enabled && RateSplitMode);

        m_btn_ReCalc.setEnabled(Enabled);

        // Refreshes area and volume for the selected row.
        updateResultViews();

        // Restores checkbox focus after any programmatic change, including one that fired no
        // event, so the next user tap reaches setRetsuEnabled.
        m_chk_UseFlg.setFocusable(true);
    }

    /**
     * Checks only the upper bound; with 5 items, index 4 is selected and index 5 returns false
     * with the selection unchanged.
     */
    private boolean selectSpinnerItem(Spinner spinner, int index) {
        if (index <= spinner.getCount() - 1) {
            spinner.setSelection(index);
            return true;
        }
        return false;
    }

    /**
     * All three rows are reset to white and only the matching row is shaded light blue; an unknown
     * id shades row 1.
     */
    private void highlightRetsuRow(int rowId) {
        int normalRow1 = Color.WHITE;
        int normalRow2 = Color.WHITE;
        int normalRow3 = Color.WHITE;
        int Li_Retsu2Color = Color.rgb(174, 228, 249);
        int Li_Retsu3Color = Color.rgb(174, 228, 249);
        int Li_Retsu1Color = Color.rgb(174, 228, 249);

        if (rowId == R.id.Li_Retsu1)      normalRow1 = Li_Retsu1Color;
        else if (rowId == R.id.Li_Retsu2) normalRow2 = Li_Retsu2Color;
        else if (rowId == R.id.Li_Retsu3) normalRow3 = Li_Retsu3Color;
        else                                          normalRow1 = Li_Retsu1Color;

        findViewById(R.id.Li_Retsu1).setBackgroundColor(normalRow1);
        findViewById(R.id.Li_Retsu2).setBackgroundColor(normalRow2);
        findViewById(R.id.Li_Retsu3).setBackgroundColor(normalRow3);
    }

    private void updateWoodMaster(int SelUnitIndex, CWoodMaster NewWoodMaster) {
        // Replaces the species data only when the target row is in use and points at the same
        // picture file as the new master; otherwise that row is left as it was.
        if (m_App.getCalcConfig().GetWoodMaster().get(SelUnitIndex).GetUseFlg()
                && m_App.getCalcConfig().GetWoodMaster().get(SelUnitIndex).GetFilePath().equals(NewWoodMaster.GetFilePath())) {
            m_App.getCalcConfig().GetWoodMaster().get(SelUnitIndex).SetWoodArrayData(NewWoodMaster.GetWoodData());
        }
    }

    /**
     * 選択中以外の使用中の列にも割合分割モードを反映する。
     */
    private void applyRateSplitMode(boolean RateSplitMode) {
        // Rate-split mode lives on the calc config, not on a row. Each other row in use sets the
        // same mode again and has its split line reset to the bitmap's bottom edge.
        int SelUnitIndex = getSelectedRetsuIndex();
        int[] RowIndices = getOtherRetsuIndices(SelUnitIndex);

        for (int i = 0; i < RowIndices.length; i++) {
            if (m_App.getCalcConfig().GetWoodMaster().get(RowIndices[i]).GetUseFlg() == true) {
                m_App.getCalcConfig().ChangeRateSplitMode(RateSplitMode);
                updateSplitLine(RowIndices[i], m_App.getCalcConfig().GetRateSplitMode());
            }
        }
    }

    /**
     * 積載タイプ変更時の処理。
     * RadioButton で積載タイプが変更されたときに呼ばれる。
     */
    private void onLoadTypeChanged(int checkedId) {
        // Vehicle loading enables the vehicle inputs and locks the field standard length; field
        // loading does the reverse. Any other id leaves the enabled state unchanged.
        if (checkedId == R.id.radioVehicle) {
            // 車両積み
            m_Spin_CarModel.setEnabled(true);
            m_ED_VehicleWidth.setEnabled(true);
            m_ED_VehicleHeight.setEnabled(true);
            m_ed_Stantion_Height.setEnabled(true);
            m_sp_LoadTateYoko.setEnabled(true);
            m_ed_StandardLength.setEnabled(false);
        } else if (checkedId == R.id.radioField) {
            // 野積み
            m_Spin_CarModel.setEnabled(false);
            m_ED_VehicleWidth.setEnabled(false);
            m_ED_VehicleHeight.setEnabled(false);
            m_ed_Stantion_Height.setEnabled(false);
            m_sp_LoadTateYoko.setEnabled(false);
            m_ed_StandardLength.setEnabled(true);
        }
    }

    /**
     * 現在選択されている列のインデックスを取得する。
     * m_SelectedRetsu を元に 0/1/2 を返す。
     */
    private int getSelectedRetsuIndex() {
        // The initial -1 and any unknown id fall through to index 0.
        if (m_SelectedRetsu == R.id.btn_1Retsu) return 0;
        if (m_SelectedRetsu == R.id.btn_2Retsu) return 1;
        if (m_SelectedRetsu == R.id.btn_3Retsu) return 2;
        return 0;
    }

    // 現在のUI入力内容を指定列のCWoodMasterに保存（validateWoodInput済みが前提）
    private void saveCurrentWood(int targetIdx) {
        // A fresh CWoodMaster is built from the widgets and later copied into the target, so
        // fields not set here take the new object's defaults.
        CWoodMaster NewWoodMaster = new CWoodMaster(m_App);
        NewWoodMaster.SetUseFlg(m_chk_UseFlg.isChecked());
        // The path is the prefix getPathPart(…, 0) takes from row 1's path, plus the displayed
        // picture name.
        NewWoodMaster.SetFilePath(FileUtil.getPathPart(m_App.getCalcConfig().GetWoodMaster().get(0).GetFilePath(), 0)
                + m_txt_PicName.getText().toString());

        // 樹種1
        NewWoodMaster.GetWoodData().get(0).SetJushuId(m_sp_Jushu.getSelectedItemPosition());
        // getSelectedItem() must return an item, so the spinner needs a non-empty adapter before
        // saving.
        NewWoodMaster.GetWoodData().get(0).SetJushu(m_sp_Jushu.getSelectedItem().toString());
        // The width is passed through GeometryUtil.roundDecimal before storing; the void rate is
        // stored as parsed.
        NewWoodMaster.GetWoodData().get(0).SetZaichou(
                GeometryUtil.roundDecimal(Double.parseDouble(m_ED_WoodWidth.getText().toString()), 2, 3));
        NewWoodMaster.GetWoodData().get(0).SetKuugeki(
                Double.parseDouble(m_ED_WoodVoidRate.getText().toString()));

        // An empty rate field is stored as Double.MAX_VALUE rather than 0.
        double Rate = m_ED_RateSprit.getText().toString().equals("") == true
                ? Double.MAX_VALUE : Double.parseDouble(m_ED_RateSprit.getText().toString());
        NewWoodMaster.GetWoodData().get(0).SetRateSplit(Rate);

        NewWoodMaster.GetWoodData().get(0).SetKobtesu1ID(m_sp_Jushu1_Kobetsu1.getSelectedItemPosition());
        NewWoodMaster.GetWoodData().get(0).SetKobetsu1(m_sp_Jushu1_Kobetsu1.getSelectedItem().toString());
        NewWoodMaster.GetWoodData().get(0).SetKobtesu2ID(m_sp_Jushu1_Kobetsu2.getSelectedItemPosition());
        NewWoodMaster.GetWoodData().get(0).SetKobetsu2(m_sp_Jushu1_Kobetsu2.getSelectedItem().toString());

        // 樹種2
        NewWoodMaster.GetWoodData().get(1).SetJushuId(m_sp_Jushu2Retsume.getSelectedItemPosition());
        NewWoodMaster.GetWoodData().get(1).SetJushu(m_sp_Jushu2Retsume.getSelectedItem().toString());
        // Species 2 values are written only when a species is chosen; with the blank entry only
        // its id 0 and the blank name are set.
        if (m_sp_Jushu2Retsume.getSelectedItemPosition() > 0) {
            // Empty width or void text is skipped, leaving the new master's default for that
            // value.
            if (m_ED_WoodWidth2Retsume.getText().toString().equals("") == false) {
                NewWoodMaster.GetWoodData().get(1).SetZaichou(
                        GeometryUtil.roundDecimal(Double.parseDouble(m_ED_WoodWidth2Retsume.getText().toString()), 2, 3));
            }
            if (m_ED_WoodVoidRate2Retsume.getText().toString().equals("") == false) {
                NewWoodMaster.GetWoodData().get(1).SetKuugeki(
                        Double.parseDouble(m_ED_WoodVoidRate2Retsume.getText().toString()));
            }
            Rate = m_ED_RateSprit2Retsume.getText().toString().equals("") == true
                    ? Double.MAX_VALUE : Double.parseDouble(m_ED_RateSprit2Retsume.getText().toString());
            NewWoodMaster.GetWoodData().get(1).SetRateSplit(Rate);
            NewWoodMaster.GetWoodData().get(1).SetKobtesu1ID(m_sp_Jushu2_Kobetsu1.getSelectedItemPosition());
            NewWoodMaster.GetWoodData().get(1).SetKobetsu1(m_sp_Jushu2_Kobetsu1.getSelectedItem().toString());
            NewWoodMaster.GetWoodData().get(1).SetKobtesu2ID(m_sp_Jushu2_Kobetsu2.getSelectedItemPosition());
            NewWoodMaster.GetWoodData().get(1).SetKobetsu2(m_sp_Jushu2_Kobetsu2.getSelectedItem().toString());
        }

        // 指定列に保存し、同じ画像を使う他列にも反映
        m_App.getCalcConfig().GetWoodMaster().get(targetIdx).Copy(NewWoodMaster);
        applyMasterToOthers(targetIdx, NewWoodMaster);
    }

    private void loadFromConfig() {
        try {
            double VehicleWidth = m_App.getCalcConfig().GetVehicleData().GetVehicleYokoHaba();
            double VehicleHeight = m_App.getCalcConfig().GetVehicleData().GetVehicleTateHaba();
            double StantionHeight = m_App.getCalcConfig().GetVehicleData().GetVehicleStantionHeight();

            // 前回時の車種に復元
            int vehicleId = m_App.getCalcConfig().GetVehicleData().GetVehicleId();

            // A non-positive stored dimension, or a vehicle id beyond the spinner's item count,
            // falls back to master entry 0's dimensions and leaves the spinner where it is.
            if (VehicleWidth <= 0 || VehicleHeight <= 0 || StantionHeight <= 0 || m_Spin_CarModel.getCount() <= vehicleId) {
                loadVehicleData(0);
            } else {
                // Made non-focusable so restoring the selection does not reload master dimensions
                // over the stored ones in onItemSelected.
                m_Spin_CarModel.setFocusable(false);
                selectSpinnerItem(m_Spin_CarModel, vehicleId);
                m_ED_VehicleWidth.setText(String.format(Locale.US, "%.2f", VehicleWidth));
                m_ED_VehicleHeight.setText(String.format(Locale.US, "%.2f", VehicleHeight));
                m_ed_Stantion_Height.setText(String.format(Locale.US, "%.2f", StantionHeight));
            }

            m_sp_LoadTateYoko.setFocusable(false);
            // The stored load type index is selected without triggering a handler; that spinner's
            // branch in onItemSelected does nothing anyway.
            selectSpinnerItem(m_sp_LoadTateYoko, m_App.getCalcConfig().GetVehicleData().GetVehicleLoadType());

            // The field standard length is restored even in vehicle mode, where the field is
            // disabled.
            m_ed_StandardLength.setText(String
                    .format(Locale.US, "%.2f", m_App.getCalcConfig().GetDumpData().GetBaseLength()));

            // 1列目の樹種情報を復元
            double WoodWidth = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetZaichou();
            double WoodVoidRate = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetKuugeki();
            // TegataIndex holds row 1's stored species id and is used as the spinner position.
            int TegataIndex = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetJushuId();
            int KobetsuId1 = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetKobetsu1ID();
            int KobetsuId2 = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetKobetsu2ID();

            // 樹種の復元
            if (WoodWidth <= 0 || WoodVoidRate <= 0 || m_sp_Jushu.getCount() <= TegataIndex) {
                loadWoodData(0);
            } else {
                m_sp_Jushu.setFocusable(false);
                selectSpinnerItem(m_sp_Jushu, TegataIndex);
                m_ED_WoodWidth.setText(String.format(Locale.US, "%.2f", WoodWidth));
                m_ED_WoodVoidRate.setText(String.format(Locale.US, "%.3f", WoodVoidRate));
                m_sp_Jushu1_Kobetsu1.setFocusable(false);
                selectSpinnerItem(m_sp_Jushu1_Kobetsu1, KobetsuId1);
                m_sp_Jushu1_Kobetsu2.setFocusable(false);
                selectSpinnerItem(m_sp_Jushu1_Kobetsu2, KobetsuId2);
            }

            // 樹種2のデータ復元
            if (m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(1)
                    .GetJushuId() > 0) {
                int KobetsuId1_1 = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(1).GetKobetsu1ID();
                int KobetsuId2_1 = m_App.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(1).GetKobetsu2ID();

                m_sp_Jushu2Retsume.setFocusable(false);
                selectSpinnerItem(m_sp_Jushu2Retsume, m_App.getCalcConfig()
                        .GetWoodMaster().get(0).GetWoodData().get(1).GetJushuId());

                m_ED_WoodWidth2Retsume.setText(String.format(Locale.US, "%.2f", m_App.getCalcConfig()
                        .GetWoodMaster().get(0).GetWoodData().get(1).GetZaichou()));

                m_ED_WoodVoidRate2Retsume.setText(String.format(Locale.US, "%.3f", m_App.getCalcConfig()
                        .GetWoodMaster().get(0).GetWoodData().get(1).GetKuugeki()));
                m_sp_Jushu2_Kobetsu1.setFocusable(false);
                selectSpinnerItem(m_sp_Jushu2_Kobetsu1, KobetsuId1_1);
                m_sp_Jushu2_Kobetsu2.setFocusable(false);
                selectSpinnerItem(m_sp_Jushu2_Kobetsu2, KobetsuId2_1);
            }


            // 積載タイプ（車両/野積み）を復元
            if (m_App.getCalcConfig().GetVehicleDumpLoadType() == R.id.radioField
                    || m_App.getCalcConfig().GetVehicleDumpLoadType() == 1) {
                m_rg_LoadType.check(R.id.radioField);
            } else {
                m_rg_LoadType.check(R.id.radioVehicle);
            }

            ArrayList<CWoodMaster> arr = m_App.getCalcConfig().GetWoodMaster();

            // The picture name always comes from row 1 here, matching the row initially selected.
            m_txt_PicName.setText(FileUtil.getPathPart(arr.get(0).GetFilePath(), 3));

            // 一度、すでに２列目で展開されている場合は許可
            if (m_App.getCalcConfig().GetWoodMaster().get(1).GetUseFlg()) {
                findViewById(R.id.btn_3Retsu).setEnabled(true);
            }

            updateResultViews();

            refreshRateSplitFields();

        } catch (Throwable ex) {
            // Errors during the restore are logged, and the widgets filled before the error keep
            // their values.
            AppGlobals.logMessage(ex.toString());
        }
    }

    /**
     * 指定列を除いた2つの列のインデックスを取得する。
     * nexec=0→{1,2}, nexec=1→{0,2}, nexec=2→{0,1}
     */
    private int[] getOtherRetsuIndices(int nexec) {
        // Any index other than 0, 1 or 2 returns {0, 0}, because a new int array starts zeroed.
        int[] result = new int[2];
        switch (nexec) {
            case 0:  result[0] = 1; result[1] = 2; break;
            case 1:  result[0] = 0; result[1] = 2; break;
            case 2:  result[0] = 0; result[1] = 1; break;
        }
        return result;
    }

    /**
     * 車種Spinnerの選択変更時に車両寸法を読み込む。
     */
    private void loadVehicleData(int VehicleIndex) {
        // Parameters 1, 2 and 3 of the master entry are parsed as width, height and stanchion
        // height; for example "2.5" is shown as "2.50". Non-numeric text throws
        // NumberFormatException to the caller.
        dfSmzInterData tm = m_Activity.getDnzData().GetVehicleDataArray().get(VehicleIndex);
        m_ED_VehicleWidth.setText(String.format(Locale.US, "%.2f",
                Double.parseDouble(tm.GetSelectorByParam(1))));
        m_ED_VehicleHeight.setText(String.format(Locale.US, "%.2f",
                Double.parseDouble(tm.GetSelectorByParam(2))));
        m_ed_Stantion_Height.setText(String.format(Locale.US, "%.2f",
                Double.parseDouble(tm.GetSelectorByParam(3))));
    }


    /**
     * 車両入力項目のバリデーション
     */
    private boolean validateVehicleInput() {
        // Only emptiness is checked, field by field in this order, and the first empty field is
        // reported. The standard length is required even in vehicle mode.
        if (m_ED_VehicleWidth.getText().toString().equals("")) {
            Toast.makeText(m_Activity, "車両横幅を正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (m_ED_VehicleHeight.getText().toString().equals("")) {
            Toast.makeText(m_Activity, "車両縦幅を正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (m_ed_Stantion_Height.getText().toString().equals("")) {
            Toast.makeText(m_Activity, "最高積載高を正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (m_ed_StandardLength.getText().toString().equals("")) {
            Toast.makeText(m_Activity, "野積み基準長さを正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 樹種Spinnerの選択変更時に材長・空隙を読み込む。
     */
    private void loadWoodData(int TegataIndex) {
        // Parameter 1 becomes the width with 2 decimals and parameter 2 the void rate with 3, for
        // example "0.4" → "0.400".
        dfSmzInterData tm1 = m_Activity.getDnzData().GetWoodDataArray().get(TegataIndex);
        m_ED_WoodWidth.setText(String.format(Locale.US, "%.2f",
                Double.parseDouble(tm1.GetSelectorByParam(1))));
        m_ED_WoodVoidRate.setText(String.format(Locale.US, "%.3f",
                Double.parseDouble(tm1.GetSelectorByParam(2))));
    }

    /**
     * 入力項目のバリデーション
     */
    private boolean validateWoodInput() {
        // 材長・空隙のチェック
        if (m_ED_WoodWidth.getText().toString().equals("")) {
            Toast.makeText(m_Activity, "材長を正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (m_ED_WoodVoidRate.getText().toString().equals("")) {
            Toast.makeText(m_Activity, "空隙を正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 割合分割時の分割割合チェック
        boolean RateSplitMode = m_App.getCalcConfig().GetRateSplitMode();
        String StrSplitRate = m_ED_RateSprit.getText().toString();
        double SplitRate = StrSplitRate.equals("") == false ? Double.parseDouble(StrSplitRate) : 0.0;
        if (RateSplitMode == true
                && (StrSplitRate.equals("") || !(SplitRate > 0.0 && SplitRate <= 1.0))) {
            Toast.makeText(m_Activity, "分割割合を正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 樹種2が入力されている場合のチェック
        int TegataIndex2 = m_sp_Jushu2Retsume.getSelectedItemPosition();
        // Species 2 checks run only when a species is chosen; its rate is checked for emptiness,
        // not range.
        if (TegataIndex2 > 0) {
            if (m_ED_WoodWidth2Retsume.getText().toString().equals("")) {
                Toast.makeText(m_Activity, "材長を正しく入力してください", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (m_ED_WoodVoidRate2Retsume.getText().toString().equals("")) {
                Toast.makeText(m_Activity, "空隙を正しく入力してください", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (RateSplitMode == true
                    && m_ED_RateSprit2Retsume.getText().toString().equals("")) {
                Toast.makeText(m_Activity, "分割割合を正しく入力してください", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * 車両設定情報を保存
     */
    private void saveVehicleConfig() {
        // The spinner position is stored as the id and its title as the name, which loadFromConfig
        // later uses to restore the selection.
        m_App.getCalcConfig().GetVehicleData().SetVehicleId(m_Spin_CarModel.getSelectedItemPosition());
        m_App.getCalcConfig().GetVehicleData().SetVehicle(m_Spin_CarModel.getSelectedItem().toString());

        // Anything other than the vehicle button, including no selection (-1), is stored as 1,
        // field loading.
        if (m_rg_LoadType.getCheckedRadioButtonId() == R.id.radioVehicle
                ? false : true) {
            m_App.getCalcConfig().SetVehicleDumpLoadType(1);
        } else {
            m_App.getCalcConfig().SetVehicleDumpLoadType(0);
        }
        // Double.valueOf throws on non-numeric text, which validateVehicleInput does not catch.
        m_App.getCalcConfig().GetVehicleData().SetVehicleYokoHaba(
                Double.valueOf(m_ED_VehicleWidth.getText().toString()));
        m_App.getCalcConfig().GetVehicleData().SetVehicleTateHaba(
                Double.valueOf(m_ED_VehicleHeight.getText().toString()));
        m_App.getCalcConfig().GetVehicleData().SetVehicleStantionHeight(
                Double.valueOf(m_ed_Stantion_Height.getText().toString()));
        m_App.getCalcConfig().GetVehicleData().SetVehicleLoadType(
                m_sp_LoadTateYoko.getSelectedItemPosition());
        m_App.getCalcConfig().GetDumpData().SetBaseLength(
                Double.valueOf(m_ed_StandardLength.getText().toString()));

    }

    /**
     * 樹種2の選択に合わせて入力欄を設定する。
     * position が -1 の場合は樹種2なし。
     */
    private void loadJushu2Data(int position) {
        // position is a master wood index, already shifted down by one from the spinner position.
        boolean RateSplitMode = m_App.getCalcConfig().GetRateSplitMode();
        if (position == -1) {
            m_ED_WoodWidth2Retsume.setText("");
            m_ED_WoodVoidRate2Retsume.setText("");
            m_ED_RateSprit2Retsume.setText("");
            ArrayList<CWoodMaster> woodMasterList = m_App.getCalcConfig().GetWoodMaster();
            if (RateSplitMode == true) {
                // Setting "1.00" makes the watcher write "0.00" into the species 2 field, so it is
                // cleared again right after. The stored master gives species 1 the full share,
                // 1.0, and species 2 the value 0.0.
                m_ED_RateSprit.setText("1.00");
                m_ED_RateSprit2Retsume.setText("");
                woodMasterList.get(getSelectedRetsuIndex())
                        .GetWoodData().get(0).SetRateSplit(1.0);
                woodMasterList.get(getSelectedRetsuIndex())
                        .GetWoodData().get(1).SetRateSplit(0.0);
            }
        } else {
            // Width and void rate for species 2 come from the chosen master entry, and in
            // rate-split mode the species 2 rate comes from the selected row's stored value.
            dfSmzInterData tm1 = m_Activity.getDnzData().GetWoodDataArray().get(position);

            m_ED_WoodWidth2Retsume.setText(String.format(Locale.US, "%.2f",
                    Double.parseDouble(tm1.GetSelectorByParam(1))));
            m_ED_WoodVoidRate2Retsume.setText(String.format(Locale.US, "%.3f",
                    Double.parseDouble(tm1.GetSelectorByParam(2))));
            ArrayList<CWoodMaster> woodMasterList = m_App.getCalcConfig().GetWoodMaster();
            if (RateSplitMode == true) {
                m_ED_RateSprit2Retsume.setText(String.format(Locale.US, "%.2f",
                        woodMasterList.get(getSelectedRetsuIndex()).GetWoodData().get(1).GetRateSplit()));
            }
        }


    }

    /**
     * 保存ボタン押下時の検証・保存処理。
     * @return true: 検証成功, false: 検証失敗
     */
    private boolean validateAndSave() {
        // Nothing is saved unless both the vehicle check and the wood check pass.
        if (!validateVehicleInput()) return false;
        if (!validateWoodInput()) return false;

        // 車種設定の保存
        saveVehicleConfig();
        // 選択列に保存
        saveCurrentWood(getSelectedRetsuIndex());
        // Only the selected row is recalculated, and its index is recorded as the last configured
        // row.
        if (m_SelectedRetsu == R.id.btn_1Retsu) {
            m_App.getDataStore().calcSouseki(0);
            m_App.getCalcConfig().SetLastConfigRetsuIndex(0);
        } else if (m_SelectedRetsu == R.id.btn_2Retsu) {
            m_App.getDataStore().calcSouseki(1);
            m_App.getCalcConfig().SetLastConfigRetsuIndex(1);
        } else if (m_SelectedRetsu == R.id.btn_3Retsu) {
            m_App.getDataStore().calcSouseki(2);
            m_App.getCalcConfig().SetLastConfigRetsuIndex(2);
        }
        return true;
    }

    // ---------------------------------------------------------------
    // 画像選択
    // ---------------------------------------------------------------

    /**
     * サムネイル一覧を開き、画像を選択させる。
     */
    private void openPictureChooser() {
        // The allowed extensions and a start path, taken from row 1's path by getPathPart(…, 0),
        // are passed as extras; the result returns to the activity under the
        // INTENT_THUMBNAILPICTURELOAD request code.
        String[] ThumbTarget = {"jpg", "jpeg", "JPEG"};
        Intent i = new Intent(m_Activity, PictureThumbnailActivity.class);
        i.putExtra("m_ExtArray", ThumbTarget);
        i.putExtra("m_InitPath", FileUtil.getPathPart(
                ((SousekiApplication) m_Activity.getApplication())
                        .getCalcConfig().GetWoodMaster().get(0).GetFilePath(),
                0));
        try {
            // If the chooser cannot be started, nothing happens and the screen stays as it is.
            m_Activity.startActivityForResult(i, ActFreedPictActivity.IntentRequest.INTENT_THUMBNAILPICTURELOAD.getCode());
        } catch (Throwable ex) {
            // 起動エラーは無視
        }
    }

    // ---------------------------------------------------------------
    // 画像選択結果
    // ---------------------------------------------------------------

    /**
     * 選択された画像で該当列の画像を差し替える。
     */
    public void onPictureSelected(String selectedFileName) {
        // The new path uses row 1's prefix plus the chosen file name, so every row's picture is
        // expected under that prefix.
        String freedPicPath = FileUtil.getPathPart(
                m_App.getCalcConfig().GetWoodMaster().get(0).GetFilePath(), 0)
                + selectedFileName;

        // Only rows 2 and 3 get the new picture and a reloaded wood state; with row 1 selected
        // nothing is replaced, but the widgets are still refreshed.
        if (this.m_SelectedRetsu == R.id.btn_2Retsu) {
            m_Activity.resetPicture(freedPicPath, 1);
            m_Activity.getSettingsStore().loadWoodState(1, false, false);
        }
        if (this.m_SelectedRetsu == R.id.btn_3Retsu) {
            m_Activity.resetPicture(freedPicPath, 2);
            m_Activity.getSettingsStore().loadWoodState(2, false, false);
        }

        // 画像選択後は該当列の編集を有効化
        setRetsuEnabled(true);
    }

    // ---------------------------------------------------------------
    // 結果表示更新
    // ---------------------------------------------------------------

    /**
     * 面積/材積の表示テキストを更新する。
     */
    private void updateResultViews() {
        // Each of the four values stays "未計算" unless its source is something other than
        // Double.MAX_VALUE.
        String StrMenseki0 = "未計算";
        String StrZaiseki0 = "未計算";
        String StrMenseki1 = "未計算";
        String StrZaiseki1 = "未計算";

        // 選択列のインデックス
        int CalcIndex = (m_SelectedRetsu == R.id.btn_2Retsu) ? 1
                      : (m_SelectedRetsu == R.id.btn_3Retsu) ? 2 : 0;
        // The make type picks the source: manual export totals, or the auto tanboku or gaishuu
        // values. Entries 0 and 1 of GetCoordMakeManage feed the species 1 and species 2 labels.
        // Any other make type leaves all four placeholders.
        CoordSetManager.MakeType MakeType = m_App.getDataStore().detectMakeType(CalcIndex);
        if (MakeType == CoordSetManager.MakeType.MAKETYPE_MANUAL) {
            // Unlike the input fields, these values are formatted with the default locale, so the
            // decimal mark follows the device settings.
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualExport().getTotalArea() != Double.MAX_VALUE)
                StrMenseki0 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualExport().getTotalArea());
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualExport().getTotalVolume() != Double.MAX_VALUE)
                StrZaiseki0 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeManual().GetCoordManualExport().getTotalVolume());
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualExport().getTotalArea() != Double.MAX_VALUE)
                StrMenseki1 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualExport().getTotalArea());
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualExport().getTotalVolume() != Double.MAX_VALUE)
                StrZaiseki1 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeManual().GetCoordManualExport().getTotalVolume());
        } else if (MakeType == CoordSetManager.MakeType.MAKETYPE_AUTO_TANBOKU) {
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetTanbokuMenseki() != Double.MAX_VALUE)
                StrMenseki0 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetTanbokuMenseki());
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetTanbokuZaiseki() != Double.MAX_VALUE)
                StrZaiseki0 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetTanbokuZaiseki());

            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetTanbokuMenseki() != Double.MAX_VALUE)
                StrMenseki1 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetTanbokuMenseki());
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetTanbokuZaiseki() != Double.MAX_VALUE)
                StrZaiseki1 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetTanbokuZaiseki());
        } else if (MakeType == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU) {
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetGaishuuMenseki() != Double.MAX_VALUE)
                StrMenseki0 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetGaishuuMenseki());
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetGaishuuZaiseki() != Double.MAX_VALUE)
                StrZaiseki0 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[0].getCoordMakeAuto().GetGaishuuZaiseki());

            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetGaishuuMenseki() != Double.MAX_VALUE)
                StrMenseki1 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetGaishuuMenseki());
            if (m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetGaishuuZaiseki() != Double.MAX_VALUE)
                StrZaiseki1 = String.format("%.3f", m_App.getDataStore().getCoordManage(CalcIndex).GetCoordMakeManage()[1].getCoordMakeAuto().GetGaishuuZaiseki());
        }

        m_txt_Menseki.setText(StrMenseki0);
        m_txt_Zaiseki.setText(StrZaiseki0);
        m_txt_Menseki2.setText(StrMenseki1);
        m_txt_Zaiseki2.setText(StrZaiseki1);
    }

    // ---------------------------------------------------------------
    // Spinner初期化メソッド群
    // ---------------------------------------------------------------

    private void fillVehicleSpinner() {
        // Titles are added in master order, so spinner position equals master index;
        // loadVehicleData and saveVehicleConfig rely on that.
        ArrayList<dfSmzInterData> VehicleDataArray = m_Activity.getDnzData().GetVehicleDataArray();
        String[] strarray = new String[VehicleDataArray.size()];
        for (int i = 0; i < strarray.length; i++) {
            dfSmzInterData tm = VehicleDataArray.get(i);
            strarray[i] = new String(tm.GetTitle());
        }
        // スピンアダプタ設定
        ArrayAdapter<String> spa = new ArrayAdapter<String>(m_Activity, android.R.layout.simple_spinner_item, strarray);
        spa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_Spin_CarModel.setAdapter(spa);
    }

    private void fillWoodSpinner() {
        // Same ordering as the vehicle spinner: position equals the wood master index and is
        // stored directly as the species id.
        ArrayList<dfSmzInterData> arr = m_Activity.getDnzData().GetWoodDataArray();
        String[] strarray = new String[arr.size()];
        for (int i = 0; i < strarray.length; i++) {
            dfSmzInterData tm = arr.get(i);
            strarray[i] = new String(tm.GetTitle());
        }
        // スピンアダプタ設定
        ArrayAdapter<String> spa = new ArrayAdapter<String>(m_Activity, android.R.layout.simple_spinner_item, strarray);
        spa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_sp_Jushu.setAdapter(spa);
    }

    private void fillJushu2Spinner() {
        ArrayList<dfSmzInterData> arr2 = m_Activity.getDnzData().GetWoodDataArray();
        // One extra blank entry goes at position 0, shifting every title by one: with 3 wood
        // entries the spinner has 4 items, and position 2 is master index 1.
        String[] strarray2 = new String[arr2.size() + 1];
        strarray2[0] = new String("");
        for (int i = 0; i < arr2.size(); i++) {
            dfSmzInterData tm = arr2.get(i);
            strarray2[i + 1] = new String(tm.GetTitle());
        }
        ArrayAdapter<String> spa2 = new ArrayAdapter<String>(m_Activity, android.R.layout.simple_spinner_item, strarray2);
        spa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_sp_Jushu2Retsume.setAdapter(spa2);
    }

    private void fillKobetsuSpinners() {
        // 個別1
        ArrayList<dfSmzInterData> arr3 = m_Activity.getDnzData().GetKobetsu1DataArray();
        ArrayList<String> strarray3 = new ArrayList();
        // Only the first entry's selector list is used. It is cloned so that inserting the blank
        // entry does not change the master list; an empty master gives a list holding just the
        // blank.
        if (arr3.size() >= 1) {
            strarray3 = (ArrayList<String>)arr3.get(0).GetSelector().clone();
        }
        strarray3.add(0, "");

        ArrayAdapter<String> spa3 = new ArrayAdapter<String>(m_Activity, android.R.layout.simple_spinner_item, strarray3);
        spa3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_sp_Jushu1_Kobetsu1.setAdapter(spa3);
        // Species 1 and species 2 share one adapter, so their kobetsu positions refer to the same
        // list.
        m_sp_Jushu2_Kobetsu1.setAdapter(spa3);

        // 個別2
        ArrayList<dfSmzInterData> arr4 = m_Activity.getDnzData().GetKobetsu2DataArray();
        ArrayList<String> strarray4 = new ArrayList();
        if (arr4.size() >= 1) {
            strarray4 = (ArrayList<String>)arr4.get(0).GetSelector().clone();
        }
        // The blank entry at position 0 means a stored kobetsu id of 0 stands for no choice.
        strarray4.add(0, "");
        ArrayAdapter<String> spa4 = new ArrayAdapter<String>(m_Activity, android.R.layout.simple_spinner_item, strarray4);
        spa4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_sp_Jushu1_Kobetsu2.setAdapter(spa4);
        m_sp_Jushu2_Kobetsu2.setAdapter(spa4);
    }

    // ---------------------------------------------------------------
    // 割合分割ダイアログ
    // ---------------------------------------------------------------

    private void showRateSplitDialog() {
        // The message depends on the current mode and describes the change the OK button would
        // make.
        String msg = m_App.getCalcConfig().GetRateSplitMode()
                ? "分割割合値をクリアし、樹種分割線モードを\n使用致します。よろしいですか？"
                : "樹種分割線を削除し分割割合を使用致します。\nよろしいですか？";

        AlertDialogHelper.showChoiceDialog(m_Activity, "変更確認", msg, "OK", "CANCEL", new ResultCallback() {
            @Override
            public void onResult(Bundle b, boolean useBackGround) {
                // A null bundle or a false result leaves the mode unchanged. On OK the mode is
                // toggled, the fields are refreshed, and the selected row and then the other rows
                // in use get their split line reset.
                if (b != null) {
                    if (b.getBoolean("result")) {
                        boolean RateSplitMode = m_App.getCalcConfig().GetRateSplitMode() == true ? false : true;
                        m_App.getCalcConfig().ChangeRateSplitMode(RateSplitMode);
                        refreshRateSplitFields();
                        updateSplitLine(getSelectedRetsuIndex(), m_App.getCalcConfig().GetRateSplitMode());

                        applyRateSplitMode(RateSplitMode);
                    }
                }
            }
        });
    }

    /**
     * Shows the selected row's stored rates with 3 decimals when rate-split mode is on, and clears
     * both fields otherwise. The field is enabled by the mode alone, not by whether the row is
     * enabled.
     */
    private void refreshRateSplitFields() {
        ArrayList<CWoodMaster> WoodMasterList = m_App.getCalcConfig().GetWoodMaster();
        boolean RateSplitMode = m_App.getCalcConfig().GetRateSplitMode();
        m_ED_RateSprit.setEnabled(RateSplitMode);
        if (RateSplitMode) {
            // Setting the species 1 text makes the watcher write a 2-decimal complement into the
            // species 2 field, which the stored value then overwrites.
            m_ED_RateSprit.setText(String.format(Locale.US, "%.3f",
                    WoodMasterList.get(getSelectedRetsuIndex()).GetWoodData().get(0).GetRateSplit()));
            m_ED_RateSprit2Retsume.setText(String.format(Locale.US, "%.3f",
                    WoodMasterList.get(getSelectedRetsuIndex()).GetWoodData().get(1).GetRateSplit()));
        } else {
            m_ED_RateSprit.setText("");
            m_ED_RateSprit2Retsume.setText("");
        }
    }
}
