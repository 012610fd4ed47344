/*
 * Presents the application's settings screen as a scrollable layout that copies values between its
 * widgets and the shared AppKensyuuApplication.configStore2. Construction inflates the layout,
 * wires the listeners and fills the widgets through loadSettings. The first changed layout then
 * posts scaling, section hiding and spinner setup. The chosen Bluetooth measuring device is held
 * in deviceName and deviceMac until saveSettings validates the form and writes it with the other
 * values. onClick dispatches by view id to saving, screen changes through activity.setViewMode,
 * Bluetooth selection and pairing, update checks and editing of the default.dnz item definitions.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.Callback.DefaultResultCallback2;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ValueTask;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.update.UpdateChecker;

import java.io.File;

import norririo.maruta.VehicleWoodConfigActivity;

/**
 * Acts as its own click listener and spinner-selection listener, so a single onClick tells buttons
 * apart by view id and a single onItemSelected tells the spinners apart by id. The three
 * voice-mode radio buttons are routed to modeListener instead.
 */
public class setteigamenview extends LinearLayout implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Owning activity, assigned by inflateLayout from the constructor's context. Methods here
     * reach the config, the uiHandler and view-mode switching through it, so it must be set before
     * any of them run.
     */
    ActKensyuuSystemActivity activity = null;
    /**
     * Receives clicks from the three voice-mode radio buttons registered in initViews. It unchecks
     * all three and then checks the clicked one, so exactly one ends up selected.
     */
    ModeRadioListener modeListener = new ModeRadioListener();

    /**
     * Device selection being edited. It starts empty, is loaded from the saved keys in initViews,
     * and is changed by the chooser result or the clear button in onClick. It reaches the config
     * only through saveSettings, and only when no voice-mode error was raised. Until then the
     * stored MAC still names the previous device.
     */
    private String deviceName;
    private String deviceMac;
    /**
     * Progress dialog shown after a default.dnz overwrite or append. Each confirmation replaces
     * it, and a runnable posted 1000 ms later dismisses whatever dialog the field holds at that
     * moment.
     */
    private ProgressDialog progressDialog =null ;
    /**
     * Layout-inflation constructor. The device fields are set to empty before inflateLayout, so
     * they are non-null even if an exception swallowed there stops initViews before it reads them
     * from the config.
     */
    public setteigamenview(Context context, AttributeSet attrs) {
        super(context, attrs);
        deviceName="";
        deviceMac="";
        inflateLayout(context);
    }
    /**
     * Programmatic constructor. It follows the same sequence as the attribute constructor, and the
     * context must likewise be an ActKensyuuSystemActivity.
     */
    public setteigamenview(Context context) {
        super(context);
        deviceName="";
        deviceMac="";

        inflateLayout(context);
    }

    /**
     * Looks up the device for the address on the default adapter and returns what createBond
     * reports: true when bonding has started, false when it could not start. An invalid address
     * makes getRemoteDevice throw IllegalArgumentException, and a device without Bluetooth has no
     * default adapter. For that reason the caller in this view wraps the call in a try block.
     */
    public static boolean createBond2(String ad) {
        BluetoothDevice bd;
        bd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ad);
        Boolean ret= bd.createBond();
        return ret;
    }

    /**
     * Sets the pairing PIN using the bytes from CommonUtil.encodeMs932. The device lookup happens
     * before the try, so a bad address or a missing adapter throws to the caller. Only encoding
     * and setPin failures turn into false. A true result means setPin did not throw; setPin's own
     * boolean is not examined.
     */
    public static boolean setDevicePin(String ad, String str) {
        BluetoothDevice bd;
        bd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ad);
        byte [] pin;
        try{
            pin= CommonUtil.encodeMs932(str);
            bd.setPin(pin);
            return true;
        }catch (Throwable e){
            return false;
        }
    }
    /**
     * ユーザーがペアリング送信した後、状態取得を行う為スレッドで定期的に待機する
     * @param activity
     */
    public static void startBluetoothPairing(Activity activity){
        String mac;
        final Activity mactivity = activity;
        // Reads the MAC from the config, so the selection must already be saved, as onClick does
        // by calling saveSettings first. When createBond starts, a non-cancelable dialog is shown
        // and a task runs 6500 ms later on the activity's uiHandler. Otherwise a message says
        // one-touch pairing is unavailable. Exceptions from the device lookup are printed and
        // logged instead of being shown.
        mac = AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC");
        try {
            if ( setteigamenview.createBond2(mac)){
                // ペアリングセット出来たなら。一応PINも設定しておく。
                final ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setTitle("BTペアリング");
                dialog.setMessage("数秒間お待ちください");
                dialog.setCancelable(false);
                dialog.show();
                // 先ずペアリングを待つ
                ActKensyuuSystemActivity.uiHandler.postDelayed(new ValueTask.ArrayTask(mactivity,dialog) {
                    @Override
                    public void execute(Object[] args) {
                        Activity mactivity = (Activity) args[0];
                        String mac;
                        ProgressDialog dialog = (ProgressDialog) args[1];
                        mac = AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC");
                        try {
                            setDevicePin(mac, "0000");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        //10=未ペアリング、11=ペアリング要求中、12=ペアリング済
                        int state = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).getBondState();
                        String msg="";
                        // The loop body runs at most once; each break either skips the message or
                        // follows it. Bonding (11) reposts this same task for 1000 ms later and
                        // keeps the dialog up. Bonded (12) or none (10) dismisses the dialog and
                        // shows success or error. Example: if bonding finishes 2.5 s after the
                        // first check at 6500 ms, the checks at 7500 and 8500 ms still see
                        // bonding, and the check at 9500 ms reports success.
                        while (true) {
                            if (state == BluetoothDevice.BOND_BONDING) {
                                //ペアリング中なら1秒後に再確認
                                ActKensyuuSystemActivity.uiHandler.postDelayed(this, 1000);
                                break;

                            } else if (state == BluetoothDevice.BOND_BONDED) {
                                dialog.dismiss();
                                msg="ペアリング成功しました";
                            } else if (state == BluetoothDevice.BOND_NONE) {
                                dialog.dismiss();
                                msg="ペアリングエラー";
                            } else {
                                break;
                            }
                            DialogHelper.showMessage(mactivity,"BT確認",msg);
                            break ;
                        }
                    }
                },6500);
            } else {
                DialogHelper.showMessage(activity, "BT確認", "BlueToothがONでないか、この機器選択ではワンタッチペアリングはできません。");
            }
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.showAndLog(e.toString());
        }
    }

    /**
     * Rebuilds one category of the store from a result intent, where name is "Vehicle" or "Wood".
     * Names are compared with ==, which holds here because the callers pass the same string
     * literals and Java interns literals. Any other name calls neither removeItem nor setItem,
     * though the bundles are still parsed.
     */
    private void readItemsFromIntent(Intent data, String name) {
        if (name == "Vehicle")
            activity.config.getStore().removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1);
        else if (name == "Wood")
            activity.config.getStore().removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1);

        // Keys are built from name. For "Wood" with WoodCnt "2", the bundles are Wood0 and Wood1.
        // A bundle with WoodSelectCnt "3" supplies WoodSelect0..2 and WoodSelectYomi0..2. Counts
        // and the input mode arrive as strings and are parsed, so a missing or non-numeric one
        // throws NumberFormatException after removeItem has already run. The caller in onClick
        // catches that and skips saving.
        int icount = Integer.parseInt(data.getStringExtra(name + "Cnt"));
        for (int i = 0; i < icount; i++) {
            Bundle b = data.getBundleExtra(name + i);
            DataItem item = new DataItem();
            item.name = b.getString(name + "Title");
            item.kana = b.getString(name + "TitleYomi");
            item.note = b.getString(name + "Option");
            item.index = Integer.parseInt(b.getString(name + "InputMode"));

            int scount = Integer.parseInt(b.getString(name + "SelectCnt"));
            for (int ic = 0; ic < scount; ic++) {
                // values and displayValues are appended in step, so entry ic of one list pairs
                // with entry ic of the other.
                item.values.add(b.getString(name + "Select" + ic));
                item.displayValues.add(b.getString(name + "SelectYomi" + ic));
            }
            // The item's type and its category follow name, and the item is stored at its loop
            // position i.
            if (name == "Vehicle")
            {
                item.setType(DataItem.ItemType.DNZTYPE_VEHICLE);
                activity.config.getStore().setItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, i, item);
            }
            else if (name == "Wood")
            {
                item.setType(DataItem.ItemType.DNZTYPE_WOOD);
                activity.config.getStore().setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, i, item);
            }
        }
    }

    /**
     * Fills the two spinners with fixed labels and selects the stored positions. Runs from the
     * runnable posted by the first onLayout, after loadSettings has already set this view as the
     * report-type spinner's listener. The stored value is a label's position, so reordering or
     * inserting labels changes the meaning of saved values.
     */
    private void initSpinners() {
        Spinner chouhyou = (Spinner) findViewById(R.id.Spin_ChouhyouType);
        ArrayAdapter<String> madapter = new ArrayAdapter<String>(this.activity,
                android.R.layout.simple_spinner_item);
        madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The labels occupy positions 0 to 7. Position 7, the last label, is the value
        // updateKyoutanbaVisibility tests for, so adding a label before it would shift that check.
        madapter.add("従来版(材積なし)");
        madapter.add("材積あり");
        madapter.add("国有林_一般");
        madapter.add("国有林_一般70まで");
        madapter.add("国有林_一般_小径");
        madapter.add("国有林_秋田スギ");

        madapter.add("国有林_層積");
        madapter.add("検収帳票");
        chouhyou.setAdapter(madapter);
        chouhyou.setSelection(AppKensyuuApplication.configStore2.getInt("帳票印刷タイプ"));
        // Visibility follows the stored value, not the spinner, so it matches the config even
        // before any selection event.
        updateKyoutanbaVisibility();
        Spinner warekiseirekitype = (Spinner) findViewById(R.id.Spin_WarekiSeirekiType);
        ArrayAdapter<String> yadapter = new ArrayAdapter<String>(this.activity,
                android.R.layout.simple_spinner_item);
        yadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Positions 0 and 1 are stored under 和暦・西暦タイプ by both saveSettings and onItemSelected.
        yadapter.add("和暦");
        yadapter.add("西暦");
        warekiseirekitype.setAdapter(yadapter);
        warekiseirekitype.setSelection(AppKensyuuApplication.configStore2.getInt("和暦・西暦タイプ"));
    }

    /**
     * Wires the buttons, restores the saved device labels and finally calls loadSettings. Called
     * once from inflateLayout after inflation, because every lookup here expects the inflated
     * widgets.
     */
    private void initViews() {
        //◆bind
        findViewById(R.id.setteiok);
        findViewById(R.id.setteiok).setOnClickListener(this);
        findViewById(R.id.prop_koumoku_settei).setOnClickListener(this);
        findViewById(R.id.prop_koumoku_setdef).setOnClickListener(this);
        findViewById(R.id.prop_voice_junjo_settei).setOnClickListener(this);// 音声用順序設定
        findViewById(R.id.propsettei_tenkaibutton).setOnClickListener(this);

        findViewById(R.id.propsettei_tenkaibutton_keikyuu).setOnClickListener(this);
        findViewById(R.id.propsettei_tenkaibutton_tyohyo).setOnClickListener(this);// 帳票形式
        findViewById(R.id.propsettei_tenkaibutton_zokusei).setOnClickListener(this);// 属性部設定

        findViewById(R.id.propsettei_tenkai_layoutgone);

        View tvLayout=findViewById(R.id.propsettei_tenkai_tyouhyoulayout);
        View zkLayout=findViewById(R.id.propsettei_tenkai_zokuseilayout);
        // The report and attribute sections start visible here. The runnable posted from the first
        // changed onLayout later sets them, and the section under propsettei_tenkai_layoutgone, to
        // GONE, so the toggle buttons in onClick start from the hidden state.
        tvLayout.setVisibility(View.VISIBLE);
        zkLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.prop_koumoku_settei2).setOnClickListener(this);
        findViewById(R.id.prop_koumoku_settei3).setOnClickListener(this);
        findViewById(R.id.prop_koumoku_chftp).setOnClickListener(this);// PC送信のCHECK
        findViewById(R.id.prop_Souseki_koumoku_settei).setOnClickListener(this);// 層積属性
        int mid = AppKensyuuApplication.pendingCount;
        findViewById(R.id.settei_homepagelookingbutton).setOnClickListener(this);// ホームページ参照ボタン
        findViewById(R.id.settei_homepagelookingbutton2).setOnClickListener(this);// ホームページ参照ボタン2

        findViewById(R.id.prop_koumoku_smtpset).setOnClickListener(this);// SMTP設定

        // The three voice-mode buttons get modeListener instead of this view, so their clicks do
        // not reach onClick.
        findViewById(R.id.settei_view_kobetu1_nonvoice).setOnClickListener(
                modeListener);
        findViewById(R.id.settei_view_kobetu1_voiceoutonly).setOnClickListener(
                modeListener);
        findViewById(R.id.settei_view_kobetu1_recognition).setOnClickListener(
                modeListener);

        findViewById(R.id.prop_koumoku_ftpsettei).setOnClickListener(this);

        findViewById(R.id.btn_DNZReload).setOnClickListener(this);//DNZ再読込指示

        findViewById(R.id.prop_yamayobt).setOnClickListener(this);//外部装置の接続
        findViewById(R.id.prop_yamayobt_clear).setOnClickListener(this);//接続のクリア
        findViewById(R.id.prop_yamayobt_onetoc).setOnClickListener(this);//ワンタッチペアリング

        // Loads the saved device into the editing fields, so saving without choosing a new device
        // writes the same values back.
        deviceName = AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器NAME");
        deviceMac = AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC");

        // The label keeps the not-chosen text unless a non-empty name was stored; in that case it
        // shows the name, and the MAC is shown below it.
        TextView tv = (TextView) findViewById(R.id.prop_btmeasure_name);
        tv.setText("外部機器\n［選んでいません］");
        tv = (TextView) findViewById(R.id.prop_btmeasure_macadd);
        tv.setText("");

        if (deviceName != null && deviceName.compareTo("")!=0) {
            tv = (TextView) findViewById(R.id.prop_btmeasure_name);
            tv.setText("外部機器\n［" + deviceName + "］");
            tv = (TextView) findViewById(R.id.prop_btmeasure_macadd);
            tv.setText(deviceMac);
        }
        // Runs after the listeners are set. loadSettings also attaches the report-type spinner
        // listener.
        loadSettings();
    }

    /**
     * Copies the widgets into configStore2 and returns true only when every check passed and the
     * final save ran. Values are set in the store as they are read, even when a later check fails.
     * The closing save to ConfigStore.basePath, scanMediaFile and setViewMode(-1) run only without
     * an error; the price fields save on their own as soon as they change. Any Throwable is logged
     * and gives false, and whatever was set before it remains set.
     */
    private boolean saveSettings() {
        boolean inderr = false;
        String iderrmsg = "";
        boolean blret = false;
        try {
            AppKensyuuApplication aapp = (AppKensyuuApplication) this.activity.getApplication();
            CompoundButton btnchk;

            // beforefgval records whether the stored mic mode was "bt", and afterappendfgval
            // becomes 1 when the chosen mode differs from it. Example: stored "bt" with the normal
            // mic chosen gives 1 and 1, so the restart notice appears at the end. Stored "0" with
            // the normal mic chosen gives 0 and 0.
            int beforefgval = 0;
            int afterappendfgval = 0;

            if(AppKensyuuApplication.configStore2.getStringOrEmpty("ninshiki_mic").compareTo("bt")==0){
                beforefgval =1; }

            RadioButton btnzi;
            btnzi = (RadioButton) findViewById(R.id.propsettei_mic_norm);
            boolean isNormMic = btnzi.isChecked();
            if (isNormMic) {
                AppKensyuuApplication.configStore2.setString("ninshiki_mic", "0");
                if(beforefgval==0){
                    afterappendfgval=0; }else{
                    afterappendfgval=1; }
            } else {
                AppKensyuuApplication.configStore2.setString("ninshiki_mic", "bt");
                if(beforefgval!=0){
                    afterappendfgval=0; }else{
                    afterappendfgval=1; }
            }

            // 音声を選択するが、個別機を選択している時
            if (deviceName != null && !deviceName.equals("")) {
                // With a device chosen, recognition mode is refused. The error stops the device
                // fields and the voice mode from being stored below, and a runnable 500 ms later
                // moves the radio selection back. It checks voice-out-only when the stored mode is
                // "1" or "2" and no-voice otherwise, so a stored recognition mode "1" comes back
                // as voice-out-only.
                btnchk = (RadioButton) findViewById(R.id.settei_view_kobetu1_recognition);
                if (btnchk.isChecked()) {
                    activity.uiHandler.postDelayed(new Runnable() {
                        public void run() {

                            AppKensyuuApplication aapp = (AppKensyuuApplication) activity.getApplication();
                            String before = AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use");
                            RadioButton btn = (RadioButton) findViewById(R.id.settei_view_kobetu1_recognition);
                            btn.setChecked(false);
                            int res = 0;
                            if (before != null && (before.compareTo("1") == 0 || before.compareTo("2") == 0)) {
                                res = 1;
                            }
                            if (res == 0) {
                                btn = (RadioButton) findViewById(R.id.settei_view_kobetu1_nonvoice);
                                btn.setChecked(true);
                            } else {

                                btn = (RadioButton) findViewById(R.id.settei_view_kobetu1_voiceoutonly);
                                btn.setChecked(true);
                            }
                        }
                    }, 500);
                    iderrmsg = "メジャーの機器選択をしている場合、音声認識は使用出来ません";
                    inderr = true;
                }
            }
            // 音声選択が無効だった場合は保存から除外
            String selmod;
            // By this point only the recognition conflict can have set inderr, so this block is
            // skipped for that case alone. selmod "0", "1" and "2" are the codes loadSettings maps
            // back to no-voice, recognition and voice-out-only. A TextSpeaker is created for "1"
            // and "2" when missing, and it is shut down and cleared for "0".
            if (!inderr) {

                selmod = "0";
                if (((RadioButton) findViewById(R.id.settei_view_kobetu1_voiceoutonly)).isChecked()) {
                    selmod = "2";
                    if (activity.voiceRecognizer == null) {
                        activity.voiceRecognizer = new TextSpeaker(activity);
                    }
                } else if (!((RadioButton) findViewById(R.id.settei_view_kobetu1_recognition)).isChecked()) {
                    if (activity.voiceRecognizer != null) {
                        activity.voiceRecognizer.shutdown();
                        activity.voiceRecognizer = null;
                    }
                } else {
                    selmod = "1";
                    if (activity.voiceRecognizer == null) {
                        activity.voiceRecognizer = new TextSpeaker(activity);
                    }
                }
                // mode
                AppKensyuuApplication.configStore2.setString("voice_ninsiki_use", selmod);

                // This is the only place the device selection is persisted; the clear button and
                // the chooser change only the fields.
                AppKensyuuApplication.configStore2.setString("pBT_YAMAYO機器NAME", deviceName);
                AppKensyuuApplication.configStore2.setString("pBT_YAMAYO機器MAC", deviceMac);
            }

            RadioButton btnsp1 = null;
            btnsp1 = (RadioButton) findViewById(R.id.propsettei_timingspd1);
            if (btnsp1.isChecked()) {
                AppKensyuuApplication.configStore2.setString("ninsiki_timing", "0");
            } else {
                AppKensyuuApplication.configStore2.setString("ninsiki_timing", "1");
            }

            // stmp stays "" when none of the three buttons is checked, and loadSettings treats ""
            // the same as "0".
            String stmp = "";
            if (((RadioButton) findViewById(R.id.ml_sousincsv_1)).isChecked()) {
                stmp = "0";
            }
            if (((RadioButton) findViewById(R.id.ml_sousincsv_2)).isChecked()) {
                stmp = "1";
            }
            if (((RadioButton) findViewById(R.id.ml_sousincsv_3)).isChecked()) {
                stmp = "2";
            }
            AppKensyuuApplication.configStore2.setString("sousin_csvmode", stmp);

            String item_kobetu_zokutl1 = ((EditText) findViewById(R.id.settei_view_kobetzokutl1)).getText().toString();
            String item_kobetu_zokutl2 = ((EditText) findViewById(R.id.settei_view_kobetzokutl2)).getText().toString();
            String item_kobetu_zokutl3 = ((EditText) findViewById(R.id.settei_view_kobetzokutl3)).getText().toString();
            String item_zokutl1 = ((EditText) findViewById(R.id.settei_view_zokutl1)).getText().toString();
            String item_zokutl2 = ((EditText) findViewById(R.id.settei_view_zokutl2)).getText().toString();
            String item_zokutl3 = ((EditText) findViewById(R.id.settei_view_zokutl3)).getText().toString();
            String item_zokutl4 = ((EditText) findViewById(R.id.settei_view_zokutl4)).getText().toString();
            // A title containing a comma raises the error and keeps its old stored value, while
            // titles without one are still stored. Each failure overwrites iderrmsg, so only the
            // last one is reported. Example: commas in 属性1 and 属性3 report 属性3, and an empty
            // terminal ID below overrides both messages.
            if (item_kobetu_zokutl1.indexOf(",") != -1) {
                inderr = true;
                iderrmsg = "半角カンマは使用できません（個別属性1）";
            } else {
                AppKensyuuApplication.configStore2.setString("個別属性１ＴＬ", item_kobetu_zokutl1);
            }
            if (item_kobetu_zokutl2.indexOf(",") != -1) {
                inderr = true;
                iderrmsg = "半角カンマは使用できません（個別属性2）";
            } else {
                AppKensyuuApplication.configStore2.setString("個別属性２ＴＬ", item_kobetu_zokutl2);
            }
            if (item_kobetu_zokutl3.indexOf(",") != -1) {
                inderr = true;
                iderrmsg = "半角カンマは使用できません（個別属性3）";
            } else {
                AppKensyuuApplication.configStore2.setString("個別属性３ＴＬ", item_kobetu_zokutl3);
            }
            if (item_zokutl1.indexOf(",") != -1) {
                inderr = true;
                iderrmsg = "半角カンマは使用できません（属性1）";
            } else {
                AppKensyuuApplication.configStore2.setString("属性１ＴＬ", item_zokutl1);
            }
            if (item_zokutl2.indexOf(",") != -1) {
                inderr = true;
                iderrmsg = "半角カンマは使用できません（属性2）";
            } else {
                AppKensyuuApplication.configStore2.setString("属性２ＴＬ", item_zokutl2);
            }
            if (item_zokutl3.indexOf(",") != -1) {
                inderr = true;
                iderrmsg = "半角カンマは使用できません（属性3）";
            } else {
                AppKensyuuApplication.configStore2.setString("属性３ＴＬ", item_zokutl3);
            }
            if (item_zokutl4.indexOf(",") != -1) {
                inderr = true;
                iderrmsg = "半角カンマは使用できません（属性4）";
            } else {
                AppKensyuuApplication.configStore2.setString("属性４ＴＬ", item_zokutl4);
            }

            RadioButton btn;
            // irads stays 0 when neither button is checked, and loadSettings shows a stored 0 as
            // 10.
            int irads = 0;
            btn = (RadioButton) findViewById(R.id.ml_sousin_maxbyte10);
            if (btn.isChecked()) {
                irads = 10;
            }
            btn = (RadioButton) findViewById(R.id.ml_sousin_maxbyte20);
            if (btn.isChecked()) {
                irads = 20;
            }
            AppKensyuuApplication.configStore2.setString("ML送信量", String.valueOf(irads));

            String item_et = ((EditText) findViewById(R.id.settei_view_tanmatuid)).getText().toString();
            // An empty terminal ID is an error and leaves the stored ID unchanged.
            if (item_et.compareTo("") == 0) {
                iderrmsg = "端末IDが必要です。（Aなど）";
                inderr = true;
            } else {
                AppKensyuuApplication.configStore2.setString("端末ＩＤ", item_et);
            }

            // These flags are stored as "0" or "1" strings. loadSettings reads them back with
            // getInt and checks a box only for 1.
            btnchk = (CheckBox) findViewById(R.id.settei_view_pxzoku1disp);
            int ztrand1 = 0;
            if (btnchk.isChecked()) {
                ztrand1 = 1;
            }
            btnchk = (CheckBox) findViewById(R.id.settei_view_pxzoku2disp);
            int ztrand2 = 0;
            if (btnchk.isChecked()) {
                ztrand2 = 1;
            }
            btnchk = (CheckBox) findViewById(R.id.settei_view_pxzoku3disp);
            int ztrand3 = 0;
            if (btnchk.isChecked()) {
                ztrand3 = 1;
            }
            btnchk = (CheckBox) findViewById(R.id.settei_view_pxzoku4disp);
            int ztrand4 = 0;
            if (btnchk.isChecked()) {
                ztrand4 = 1;
            }
            AppKensyuuApplication.configStore2.setString("検収開始前属性１表示", String.valueOf(ztrand1));
            AppKensyuuApplication.configStore2.setString("検収開始前属性２表示", String.valueOf(ztrand2));
            AppKensyuuApplication.configStore2.setString("検収開始前属性３表示", String.valueOf(ztrand3));
            AppKensyuuApplication.configStore2.setString("検収開始前属性４表示", String.valueOf(ztrand4));
            btnchk = (CheckBox) findViewById(R.id.settei_view_kozoku3disp);
            int kzrand3 = 0;
            if (btnchk.isChecked()) {
                kzrand3 = 1;
            }
            AppKensyuuApplication.configStore2.setString("個別属３表示", String.valueOf(kzrand3));

            {
                btnchk = (CheckBox) findViewById(R.id.settei_view_kobetu1_seigen);
                String chk;
                chk = "0";
                if (btnchk.isChecked()) {
                    chk = "1";
                }
                AppKensyuuApplication.configStore2.setString("個別１入力制限", chk);
            }

            RadioButton mbtn;
            mbtn = (RadioButton) findViewById(R.id.scroll_chien800);
            // iripd starts at 800, so 800 is stored when no button is checked. loadSettings maps 0
            // to 800 and maps any value other than 800 or 1200 to the 1600 button.
            int iripd = 800;
            if (mbtn.isChecked()) {
                iripd = 800;
            }
            mbtn = (RadioButton) findViewById(R.id.scroll_chien1200);
            if (mbtn.isChecked()) {
                iripd = 1200;
            }
            mbtn = (RadioButton) findViewById(R.id.scroll_chien1600);
            if (mbtn.isChecked()) {
                iripd = 1600;
            }
            AppKensyuuApplication.configStore2.setString("スクロール遅延", String.valueOf(iripd));

            RadioButton mbtn2;
            mbtn2 = (RadioButton) findViewById(R.id.souundradio1);
            int soundsel = 0;
            // Stores 0 when souundradio1 is checked and 1 otherwise. loadSettings reverses this by
            // selecting souundradio1 only for 0.
            if (!mbtn2.isChecked()) {
                soundsel = 1;
            }
            AppKensyuuApplication.configStore2.setString("TapSE_Sound", String.valueOf(soundsel));

            EditText et;
            String its;
            et = (EditText) findViewById(R.id.settei_view_printzigyousyaname);
            its = et.getText().toString();
            AppKensyuuApplication.configStore2.setString("帳票事業者名", its);

            {
                btnchk = (CheckBox) findViewById(R.id.prop_koumoku_chftp);
                if (btnchk.isChecked())         //PC送信のCHECK
                {
                    AppKensyuuApplication.configStore2.putBool("SOUSIN_FTP_ON", true);
                } else {
                    AppKensyuuApplication.configStore2.putBool("SOUSIN_FTP_ON", false);
                }
            }
            {
                btnchk = (CheckBox) findViewById(R.id.settei_view_sousekicsv);
                boolean kzrand2 = btnchk.isChecked();
                AppKensyuuApplication.configStore2.putBool("層積計算式EXPORT", kzrand2);
            }
            {
                btnchk = (CheckBox) findViewById(R.id.settei_Add_CSVHeader);
                boolean kzrand2 = btnchk.isChecked();
                AppKensyuuApplication.configStore2.putBool("CSVタイトル", kzrand2);
            }
            Spinner spChohyou = (Spinner) findViewById(R.id.Spin_ChouhyouType);
            // Stored as the decimal position, which initSpinners reads back with getInt.
            // onItemSelected has already written the same value when the selection changed.
            AppKensyuuApplication.configStore2.setString("帳票印刷タイプ", String.valueOf(spChohyou.getSelectedItemPosition()));

            {
                // 単価は値が変わった時のみ保存する
                String sss;
                String bv;

                // An empty field leaves the stored price as it is. A changed value is written and
                // saved at once, before the error check further down, so it persists even when
                // this save is later refused.
                sss = ((TextView) findViewById(R.id.zoksettei_edt_UnitPrice)).getText().toString();
                if (!sss.equals("")) {
                    bv = AppKensyuuApplication.configStore2.getStringOrEmpty("販売単価");
                    if (bv.equals(sss)) {
                    } else {
                        AppKensyuuApplication.configStore2.setString("販売単価", sss);
                        AppKensyuuApplication.configStore2.save(ConfigStore.basePath, null);
                    }
                }
                sss = ((TextView) findViewById(R.id.zoksettei_edt_Commission)).getText().toString();
                if (!sss.equals("")) {
                    bv = AppKensyuuApplication.configStore2.getStringOrEmpty("手数料単価");
                    if (bv.equals(sss)) {
                    } else {
                        AppKensyuuApplication.configStore2.setString("手数料単価", sss);
                        AppKensyuuApplication.configStore2.save(ConfigStore.basePath, null);
                    }
                }
            }

            Spinner sp = (Spinner) findViewById(R.id.Spin_WarekiSeirekiType);
            AppKensyuuApplication.configStore2.setString("和暦・西暦タイプ", String.valueOf(sp.getSelectedItemPosition()));

            CheckBox btnchkp = (CheckBox) findViewById(R.id.propsettei_ninsiki_service_pow);
            boolean kzrand2 = btnchkp.isChecked();
            AppKensyuuApplication.configStore2.putBool("認識SRVCE強制", kzrand2);

            CheckBox eval = (CheckBox) findViewById(R.id.chk_KobetsuEditValConfig);
            boolean newval = eval.isChecked();
            AppKensyuuApplication.configStore2.putBool("前回個別反映", newval);

            // With any error, only the last message is shown and false is returned. The file save,
            // media scan and view change are skipped, but the values already set stay in
            // configStore2.
            if (inderr) {
                DialogHelper.showMessage(activity, "エラー", iderrmsg);
                return blret;
            }

            {   //設定値反映
                AppKensyuuApplication.configStore2.save(ConfigStore.basePath, null);
            }

            CommonUtil.scanMediaFile(activity,ConfigStore.basePath);
            activity.setViewMode(-1);

            // The restart notice depends only on the mic-mode change computed from beforefgval
            // above; the other settings take effect without it.
            if (afterappendfgval != 0) {
                DialogHelper.showMessage(activity, "確認", "マイクモードの切り替えにはアプリの再起動が必要です");
            }
            blret=true;
        } catch (Throwable e) {
            DebugLog.showAndLog(e.toString());
        }
        return blret;
    }
    /**
     * 帳票印刷タイプが検収帳票の時のみ設定欄を表示する
     */
    private void updateKyoutanbaVisibility(){
        // Reads the stored type rather than the spinner, so callers must write 帳票印刷タイプ first, as
        // onItemSelected does. 7 is the position of the last label added in initSpinners; any
        // other value, including one that was never stored, hides the section.
        int select = AppKensyuuApplication.configStore2.getInt("帳票印刷タイプ");
        if ((select == 7)){
            findViewById(R.id.Linear_KyoutanbaConfig).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.Linear_KyoutanbaConfig).setVisibility(View.GONE);
        }
    }
    /**
     * 表示部の項目をチェックマークなどの表示を変更する
     */
    public void loadSettings() {
        // Copies configStore2 into the widgets, falling back to defaults for empty or unknown
        // stored values. Called from initViews. It also attaches this view as the report-type
        // spinner's listener, and when the two price keys are empty it writes their defaults to
        // the config file.
        AppKensyuuApplication aapp = (AppKensyuuApplication) activity
                .getApplication();
        CheckBox btn;
        RadioButton btnm;
        String vstr;

        boolean bmod = false;
        // Only the exact value "bt" selects the Bluetooth mic; an empty value or any other value
        // selects the normal mic.
        String bluetothstr = AppKensyuuApplication.configStore2.getStringOrEmpty("ninshiki_mic");
        bmod = false;
        if (bluetothstr.compareTo("") == 0) {
            bmod = false;
        } else {
            if (bluetothstr.compareTo("bt") == 0) {
                bmod =true;
            }
        }

        btnm = (RadioButton) findViewById(R.id.propsettei_mic_norm);
        if (!bmod) {
            btnm = (RadioButton) findViewById(R.id.propsettei_mic_norm);
        } else {
            btnm = (RadioButton) findViewById(R.id.propsettei_mic_bt);
        }
        btnm.setChecked(true);

        // CSV出力モード
        vstr = AppKensyuuApplication.configStore2.getStringOrEmpty("sousin_csvmode");
        // CSV mode: "0" or "" selects the first button, "1" selects the second, and any other
        // value selects the third.
        btnm = (RadioButton) findViewById(R.id.ml_sousincsv_1);
        if (vstr.compareTo("0") == 0 || vstr.compareTo("") == 0) {
            btnm = (RadioButton) findViewById(R.id.ml_sousincsv_1);
        } else if (vstr.compareTo("1") == 0) {
            btnm = (RadioButton) findViewById(R.id.ml_sousincsv_2);
        } else {
            btnm = (RadioButton) findViewById(R.id.ml_sousincsv_3);
        }
        btnm.setChecked(true);

        // 音声認識設定
        vstr = AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use");

        // The three voice-mode buttons are cleared first because they are checked individually. A
        // stored value other than "", "0", "1" or "2" leaves none of them checked.
        RadioButton btn3;
        btn3 = (RadioButton) findViewById(R.id.settei_view_kobetu1_nonvoice);
        btn3.setChecked(false);
        btn3 = (RadioButton) findViewById(R.id.settei_view_kobetu1_voiceoutonly);
        btn3.setChecked(false);
        btn3 = (RadioButton) findViewById(R.id.settei_view_kobetu1_recognition);
        btn3.setChecked(false);

        if (vstr.compareTo("") == 0 || vstr.compareTo("0") == 0) {
            btn3 = (RadioButton) findViewById(R.id.settei_view_kobetu1_nonvoice);
            btn3.setChecked(true);
        } else {
            if (vstr.compareTo("1") == 0) {
                btn3 = (RadioButton) findViewById(R.id.settei_view_kobetu1_recognition);
                btn3.setChecked(true);
            } else if (vstr.compareTo("2") == 0) {
                btn3 = (RadioButton) findViewById(R.id.settei_view_kobetu1_voiceoutonly);
                btn3.setChecked(true);
            }
        }

        // Only "1" selects the second timing button. Anything else, including "", selects the
        // first, matching the "0" and "1" written by saveSettings.
        vstr = AppKensyuuApplication.configStore2.getStringOrEmpty("ninsiki_timing");
        if (vstr.compareTo("1") == 0) {
            btnm = (RadioButton) findViewById(R.id.propsettei_timingspd2);
        } else {
            btnm = (RadioButton) findViewById(R.id.propsettei_timingspd1);
        }
        btnm.setChecked(true);

        String sss;
        String bv;
        sss = AppKensyuuApplication.configStore2.getStringOrEmpty("個別属性１ＴＬ");
        String item_kobetu_zokutl2 = AppKensyuuApplication.configStore2.getStringOrEmpty("個別属性２ＴＬ");
        String item_kobetu_zokutl3 = AppKensyuuApplication.configStore2.getStringOrEmpty("個別属性３ＴＬ");
        ((EditText) findViewById(R.id.settei_view_kobetzokutl1)).setText(sss);
        ((EditText) findViewById(R.id.settei_view_kobetzokutl2)).setText(item_kobetu_zokutl2);
        ((EditText) findViewById(R.id.settei_view_kobetzokutl3)).setText(item_kobetu_zokutl3);

        String item_zokutl1 = bv = AppKensyuuApplication.configStore2.getStringOrEmpty("属性１ＴＬ");
        String item_zokutl2 = bv = AppKensyuuApplication.configStore2.getStringOrEmpty("属性２ＴＬ");
        String item_zokutl3 = bv = AppKensyuuApplication.configStore2.getStringOrEmpty("属性３ＴＬ");
        String item_zokutl4 = bv = AppKensyuuApplication.configStore2.getStringOrEmpty("属性４ＴＬ");
        ((EditText) findViewById(R.id.settei_view_zokutl1)).setText(item_zokutl1);
        ((EditText) findViewById(R.id.settei_view_zokutl2)).setText(item_zokutl2);
        ((EditText) findViewById(R.id.settei_view_zokutl3)).setText(item_zokutl3);
        ((EditText) findViewById(R.id.settei_view_zokutl4)).setText(item_zokutl4);

        // Both size buttons are cleared, and then 0 is shown as 10. A stored value other than 10
        // or 20 leaves neither button checked.
        btnm = (RadioButton) findViewById(R.id.ml_sousin_maxbyte10);
        btnm.setChecked(false);
        btnm = (RadioButton) findViewById(R.id.ml_sousin_maxbyte20);
        btnm.setChecked(false);
        int irads = AppKensyuuApplication.configStore2.getInt("ML送信量");
        if (irads == 0) {
            irads = 10;
        }
        if (irads == 10) {
            btnm = (RadioButton) findViewById(R.id.ml_sousin_maxbyte10);
            btnm.setChecked(true);
        } else if (irads == 20) {
            btnm = (RadioButton) findViewById(R.id.ml_sousin_maxbyte20);
            btnm.setChecked(true);
        }

        sss = bv = AppKensyuuApplication.configStore2.getStringOrEmpty("端末ＩＤ");
        ((EditText) findViewById(R.id.settei_view_tanmatuid)).setText(sss);

        // The display checkboxes are cleared and then checked only for a stored 1, so any other
        // number shows as unchecked.
        int zkb1 = AppKensyuuApplication.configStore2.getInt("検収開始前属性１表示");
        int zkb2 = AppKensyuuApplication.configStore2.getInt("検収開始前属性２表示");
        int zkb3 = AppKensyuuApplication.configStore2.getInt("検収開始前属性３表示");
        int zkb4 = AppKensyuuApplication.configStore2.getInt("検収開始前属性４表示");
        int kzkb3 = AppKensyuuApplication.configStore2.getInt("個別属３表示");
        CheckBox cb1 = (CheckBox) findViewById(R.id.settei_view_pxzoku1disp);
        CheckBox cb2 = (CheckBox) findViewById(R.id.settei_view_pxzoku2disp);
        CheckBox cb3 = (CheckBox) findViewById(R.id.settei_view_pxzoku3disp);
        CheckBox cb4 = (CheckBox) findViewById(R.id.settei_view_pxzoku4disp);
        CheckBox kcb3 = (CheckBox) findViewById(R.id.settei_view_kozoku3disp);
        cb1.setChecked(false);
        cb2.setChecked(false);
        cb3.setChecked(false);
        cb4.setChecked(false);
        kcb3.setChecked(false);
        if (zkb1 == 1) {
            cb1.setChecked(true);
        }
        if (zkb2 == 1) {
            cb2.setChecked(true);
        }
        if (zkb3 == 1) {
            cb3.setChecked(true);
        }
        if (zkb4 == 1) {
            cb4.setChecked(true);
        }
        if (kzkb3 == 1) {
            kcb3.setChecked(true);
        }
        irads = AppKensyuuApplication.configStore2.getInt("個別１入力制限");
        if (irads == 1) {
            btn = (CheckBox) findViewById(R.id.settei_view_kobetu1_seigen);
            btn.setChecked(true);
        }
        ((RadioButton) findViewById(R.id.scroll_chien800)).setChecked(false);
        ((RadioButton) findViewById(R.id.scroll_chien1200)).setChecked(false);
        ((RadioButton) findViewById(R.id.scroll_chien1600)).setChecked(false);
        // Scroll delay: 0 becomes 800, 800 and 1200 select their own buttons, and any other value
        // selects 1600. Example: a stored 1000 shows the 1600 button, and the next save stores
        // 1600.
        irads = AppKensyuuApplication.configStore2.getInt("スクロール遅延");
        if (irads == 0) {
            irads = 800;
        }
        btnm = (RadioButton) findViewById(R.id.scroll_chien800);
        if (irads == 800) {
            btnm = (RadioButton) findViewById(R.id.scroll_chien800);
        } else if (irads == 1200) {
            btnm = (RadioButton) findViewById(R.id.scroll_chien1200);
        } else {
            btnm = (RadioButton) findViewById(R.id.scroll_chien1600);
        }
        btnm.setChecked(true);

        irads = AppKensyuuApplication.configStore2.getInt("TapSE_Sound");
        btnm = (RadioButton) findViewById(R.id.souundradio1);
        if (irads == 0) {
            btnm = (RadioButton) findViewById(R.id.souundradio1);
        } else {
            btnm = (RadioButton) findViewById(R.id.souundradio2);
        }
        btnm.setChecked(true);

        EditText et;
        String its;
        boolean blnt;
        et = (EditText) findViewById(R.id.settei_view_printzigyousyaname);
        its = AppKensyuuApplication.configStore2.getStringOrEmpty("帳票事業者名");
        et.setText(its);

        // The FTP box mirrors SOUSIN_FTP_ON. Its click handler in onClick only warns about missing
        // FTP settings and stores nothing.
        blnt = AppKensyuuApplication.configStore2.getBool("SOUSIN_FTP_ON");
        if (blnt) {
            btn = (CheckBox) findViewById(R.id.prop_koumoku_chftp);
            btn.setChecked(true);
        } else {
            btn = (CheckBox) findViewById(R.id.prop_koumoku_chftp);
            btn.setChecked(false);
        }

        blnt = AppKensyuuApplication.configStore2.getBool("層積計算式EXPORT");
        btn = (CheckBox) findViewById(R.id.settei_view_sousekicsv);
        btn.setChecked(false);
        if (blnt) {
            btn = (CheckBox) findViewById(R.id.settei_view_sousekicsv);
            btn.setChecked(true);
        }

        CheckBox ctrval;
        {
            ctrval = (CheckBox) findViewById(R.id.settei_Add_CSVHeader);
            ctrval.setChecked(AppKensyuuApplication.configStore2.getBool("CSVタイトル"));
        }
        Spinner sp = (Spinner) findViewById(R.id.Spin_ChouhyouType);
        // The listener is attached here, before initSpinners fills the spinner, so any selection
        // event the spinner raises during that setup reaches onItemSelected.
        sp.setOnItemSelectedListener(this);

        CheckBox btnchk20 = (CheckBox) findViewById(R.id.propsettei_ninsiki_service_pow);
        boolean kzrand2 = AppKensyuuApplication.configStore2.getBool("認識SRVCE強制");
        btnchk20.setChecked(kzrand2);

        CheckBox eval = (CheckBox) findViewById(R.id.chk_KobetsuEditValConfig);

        {
            boolean newval = AppKensyuuApplication.configStore2.getBool("前回個別反映");
            eval.setChecked(newval);
        }

        String wdo;
        {
            // Empty prices get the defaults 8500 and 1000, which are set and saved to
            // ConfigStore.basePath right away, so simply opening the screen can write the config
            // file. The fields then show the stored or default values.
            wdo = AppKensyuuApplication.configStore2.getStringOrEmpty("販売単価");
            if (wdo == null) {
                wdo = "";
            }
            if (wdo.equals("")) {
                wdo = "8500";
                AppKensyuuApplication.configStore2.setString("販売単価","8500");
                AppKensyuuApplication.configStore2.save(ConfigStore.basePath,null);
            }
            String woh = AppKensyuuApplication.configStore2.getStringOrEmpty("手数料単価");
            if (woh == null) {
                woh = "";
            }
            if (woh.equals("")) {
                woh = "1000";
                AppKensyuuApplication.configStore2.setString("手数料単価","1000");
                AppKensyuuApplication.configStore2.save(ConfigStore.basePath,null);
            }
            ((TextView) findViewById(R.id.zoksettei_edt_UnitPrice)).setText(wdo);
            ((TextView) findViewById(R.id.zoksettei_edt_Commission)).setText(woh);
        }
    }

    /**
     * 個別類の選択肢をクリックした時の処理とする
     *
     */
    class ModeRadioListener implements OnClickListener {

        /**
         * selectView calls this first, so only the clicked button ends up checked.
         */
        protected void clearRadioButtons() {
            RadioButton r0 = (RadioButton) findViewById(R.id.settei_view_kobetu1_nonvoice);
            RadioButton r1 = (RadioButton) findViewById(R.id.settei_view_kobetu1_voiceoutonly);
            RadioButton r2 = (RadioButton) findViewById(R.id.settei_view_kobetu1_recognition);
            r0.setChecked(false);
            r1.setChecked(false);
            r2.setChecked(false);
        }

        /**
         * The clicked view is cast to RadioButton. This matches the registrations in initViews,
         * where modeListener is attached only to the three voice-mode buttons.
         */
        protected void selectView(View view) {
            clearRadioButtons();
            RadioButton r0 = (RadioButton) view;
            r0.setChecked(true);
        }

        /**
         * Returns the id of the first checked button in the order no-voice, voice-out-only,
         * recognition, or 0 when none is checked.
         */
        protected int getCheckedButtonId() {
            RadioButton r0 = (RadioButton) findViewById(R.id.settei_view_kobetu1_nonvoice);
            RadioButton r1 = (RadioButton) findViewById(R.id.settei_view_kobetu1_voiceoutonly);
            RadioButton r2 = (RadioButton) findViewById(R.id.settei_view_kobetu1_recognition);
            if (r0.isChecked()) {
                return R.id.settei_view_kobetu1_nonvoice;
            }
            if (r1.isChecked()) {
                return R.id.settei_view_kobetu1_voiceoutonly;
            }
            if (r2.isChecked()) {
                return R.id.settei_view_kobetu1_recognition;
            }
            return 0;
        }

        @Override
        public void onClick(View view) {
            selectView(view);
        }

    }


    /**
     * initialization by inflater
     */
    protected void inflateLayout(Context context) {
        // The cast is outside the try, so a context that is not an ActKensyuuSystemActivity throws
        // from the constructor. Failures after this point are caught and not reported.
        activity = (ActKensyuuSystemActivity) context;
        try {
            activity.getLayoutInflater();
            inflate(context, R.layout.setteigamenview, this);
            ScrollView globalLayout = (ScrollView) findViewById(R.id.setteigamenviewLayout);
            // Each touch on the scroll view is first passed to activity.mainView.onTouchEvent, and
            // on ACTION_UP the soft keyboard is hidden. Returning false leaves the event
            // unconsumed, so the ScrollView still handles it and scrolls.
            globalLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    activity.mainView.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(setteigamenview.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return false;
                }
            });
            initViews();
        } catch (Throwable e) {
        }
    }

    /**
     * Cleared by the first onLayout call with changed true, so the scaling and spinner setup
     * posted there runs once per view.
     */
    boolean firstLayout = true;

    /**
     * Calls writeDnzFile(fName, false) on a new DnzEditor and then checks its items. It rejects
     * the file when there are no items or when the items hold no values in total. Example: three
     * items with zero values each give count 0, so the cancel message shows. On confirmation the
     * items replace activity.config.items and are saved over default.dnz in
     * FilePaths.getStorageDocsDir().
     */
    public void overwriteDnzFile(String fName) {
        DnzEditor tmp = new DnzEditor();
        tmp.writeDnzFile(fName,false);
        boolean err = tmp.items.size() == 0;
        if (!err) {
            int count = 0;
            for (int i = 0; i < tmp.items.size(); i++) {
                count += tmp.items.get(i).values.size();
            }
            err = count == 0;
        }
        if (err) {
            DialogHelper.showMessage(activity, "属性定義情報確認", "ファイル内に有効なデータがありませんでした。\n機能はキャンセルされます。");
        } else {
            DialogHelper.showTwoButtons(activity, "属性定義情報確認", "default.dnzを書き換えます。元には戻せなくなります。よろしいですか？",
                    "はい", "キャンセル",new ValueCallback(tmp) {
                        @Override
                        public void DissmasFunction(Bundle data, boolean isBack) {
                            if (data != null && data.getBoolean("result")) {
                                DnzEditor tmp=(DnzEditor)this.value;
                                final String defaultName = FilePaths.getStorageDocsDir() + "default.dnz";
                                tmp.saveItems(defaultName, tmp.items);
                                activity.config.items = tmp.items;
                                CommonUtil.scanMediaFile(activity,defaultName);
                                // The progress dialog stays up for 1000 ms, while the view-mode
                                // change and the toast happen right away without waiting for it.
                                progressDialog =new ProgressDialog(activity);
                                progressDialog.show();
                                ActKensyuuSystemActivity.uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                },1000);
                                activity.setViewMode(-1);
                                Toast.makeText(activity, "保存終了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Validates the file the same way as overwriteDnzFile, but on confirmation merges its items
     * into activity.config.items with DnzEditor.mergeItems. When mergeItems returns false, nothing
     * is written. Otherwise the merged activity.config.items, not the file's own items, are saved
     * to default.dnz in the storage docs directory, whatever path was passed in.
     */
    public void appendDnzFile(String defaultName) {
        DnzEditor tmp = new DnzEditor();
        tmp.writeDnzFile(defaultName,false);
        boolean err = tmp.items.size() == 0;
        if (!err) {
            int count = 0;
            for (int i = 0; i < tmp.items.size(); i++) {
                count += tmp.items.get(i).values.size();
            }
            err = count == 0;
        }
        if (err) {
            DialogHelper.showMessage(activity, "属性定義情報確認", "ファイル内に有効なデータがありませんでした。\n機能はキャンセルされます。");
        } else {
            DialogHelper.showTwoButtons(activity, "属性定義情報確認", "default.dnzにデータを追加します。よろしいですか？",
                    "はい", "キャンセル",new ValueCallback(tmp) {
                        @Override
                        public void DissmasFunction(Bundle data, boolean isBack) {
                            if (data != null && data.getBoolean("result")) {
                                DnzEditor tmp=(DnzEditor)this.value;
                                if (!DnzEditor.mergeItems(tmp.items, activity.config.items)) {
                                    DialogHelper.showMessage(activity, "属性定義情報確認", "更新材料がありませんでしたので、default.dnzに変更はありません。");
                                    return;
                                }
                                final String defaultName = FilePaths.getStorageDocsDir() + "default.dnz";
                                tmp.saveItems(defaultName, activity.config.items);
                                CommonUtil.scanMediaFile(activity,defaultName);
                                progressDialog =new ProgressDialog(activity);
                                progressDialog.show();
                                ActKensyuuSystemActivity.uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                },1000);
                                activity.setViewMode(-1);
                                Toast.makeText(activity, "保存終了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing within 300 ms of the last accepted click.
     */
    @Override
    public void onClick(View i) {
        // Clicks rejected by DebugLog.logger.shouldAccept return before any handling. After that,
        // the view id is tested by a series of independent if statements, each handling one
        // button.
        if (!DebugLog.logger.shouldAccept()){
            return;
        }
        boolean ng = false;
        int id = i.getId();
        if (id == R.id.prop_yamayobt) {

            // The chooser's result arrives through the listener registered with the activity, and
            // the id it returns is used as the request code. Any non-null data updates the editing
            // fields and labels, whatever the result code. Nothing reaches the config until
            // saveSettings runs.
            int callbackend = activity.registerCallback(new ActivityResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data, Object receiver) {
                    if (data != null) {
                        Bundle bd = data.getExtras();
                        deviceMac = bd.getString("SUB_MACADDRESS_INPUT_STRING");
                        deviceName = bd.getString("SUB_MACADDRESS_INPUT_STRING2");

                        TextView tv = (TextView) findViewById(R.id.prop_btmeasure_name);
                        tv.setText("外部機器\n［" + deviceName + "］");

                        tv = (TextView) findViewById(R.id.prop_btmeasure_macadd);
                        tv.setText(deviceMac);
                    }
                }
            });
            Intent intent;
            intent = new Intent(activity, BlueToothListActivity.class);
            activity.startActivityForResult(intent, callbackend);
            ng = true;
        }
        // Clearing changes only the fields and the labels. The stored device remains until
        // saveSettings writes the empty values.
        if (id == R.id.prop_yamayobt_clear) {
            deviceName = "";
            deviceMac = "";
            TextView tv = (TextView) findViewById(R.id.prop_btmeasure_name);
            tv.setText("BlueTooth接続［選んでいません］");
            tv = (TextView) findViewById(R.id.prop_btmeasure_macadd);
            tv.setText("");
            ng = true;
        }
        // Saves first because startBluetoothPairing reads the MAC from the config. A failed save
        // stops here, with saveSettings showing its own message. An empty MAC brings a prompt to
        // choose a device, and an already bonded device brings a notice. If the bond-state lookup
        // throws, the error is logged and the confirmation dialog is still offered.
        if (id == R.id.prop_yamayobt_onetoc) {
            String mac;
            //メッセージで機械選択を促すパターンあり
            boolean serr = saveSettings();
            if ( serr){
                mac =  AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC");
                if ( mac.equals("")){
                    Toast.makeText(activity,"機器選択を行ってください",Toast.LENGTH_SHORT).show();
                    ng = true;
                } else {
                    try {

                        //12=ペアリング済
                        int state = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).getBondState();
                        if ( state == BluetoothDevice.BOND_BONDED){
                            Toast.makeText(activity,"現在の選択機器ではペアリングに問題はありません",Toast.LENGTH_SHORT).show();
                            ng = true;
                        }
                    }catch (Throwable e){
                        DebugLog.showAndLog(e.toString());
                    }
                    if ( ng == false ){
                        DialogHelper.showTwoButtons(activity,"BT確認","既存のペアリング機器の異常時の再ペアリングです。\nGPSの電子メジャーの電源を確認してください。\nペア設定要求の入力画面が出ても入力しないでください。\n(失敗する場合、OSのBluetooth設定でペアリングしてください)","はい","キャンセル", new ResultCallback() {
                            @Override
                            public void DissmasFunction(Bundle data, boolean isBack) {
                                if ( DialogHelper.isOk(data,isBack)){
                                    startBluetoothPairing(activity);
                                }
                            }
                        });
                    }
                }
            } else {
                ng=true;
            }
        }


        // When the click target is this layout itself, the keyboard is hidden and the remaining
        // checks are skipped.
        if (i == this) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        if (id == R.id.prop_koumoku_chftp)         //PC送信のCHECK
        {
            // The box keeps whatever state the user gave it. A missing FTP URI or account only
            // brings a reminder, and the value itself is stored later by saveSettings.
            CheckBox ch = (CheckBox) i;

            if (ch.isChecked()){
                String ftpuri;
                ftpuri = AppKensyuuApplication.configStore2.getStringOrEmpty("FTPURI");
                String accountstr = AppKensyuuApplication.configStore2.getStringOrEmpty("ACCOUNT");
                if (accountstr.compareTo("") == 0 || ftpuri.compareTo("") == 0) {
                    DialogHelper.showMessage(activity, "FTP確認", "設定が必要です。FTP設定ボタンはスクロールし、下部にあります");
                }
            }

            ng = true;
        }
        if (id == R.id.prop_koumoku_ftpsettei) {
            activity.setViewMode(13);
            ng = true;
        }

        // Confirming sets DNZ初期化設定Flg to "0", saves gpsConfigStore under "gpsinfo" and exits the
        // app. Cancel or back leaves everything unchanged.
        if (id == R.id.btn_DNZReload) {
            DialogHelper.showTwoButtons(activity, "再読込確認", "DNZ再読込のためアプリを終了させます。宜しいですか？", "はい", "キャンセル", new ResultCallback() {
                @Override
                public void DissmasFunction(Bundle data, boolean isBack) {
                    if (data != null && data.getBoolean("result")) {
                        AppKensyuuApplication.configStore2.setString("DNZ初期化設定Flg", "0");//DNZ初期化設定Flgをゼロにする
                        AppKensyuuApplication.gpsConfigStore.save("gpsinfo", AppKensyuuApplication.appContext);
                        Toast.makeText(activity, "アプリを再度起動して下さい。", Toast.LENGTH_SHORT).show();
                        activity.exitApp();
                    }
                }
            });

            ng = true;
        }

        // Each expand button flips its section between GONE and VISIBLE. A section in any state
        // other than GONE, including INVISIBLE, becomes GONE.
        if (id == R.id.propsettei_tenkaibutton) {
            View v;
            v = findViewById(R.id.propsettei_tenkai_layoutgone);
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
            ng = true;
        }
        if (id == R.id.propsettei_tenkaibutton_keikyuu) {
            View v;
            v = findViewById(R.id.propsettei_tenkai_keikyuutaplayout);
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
            ng = true;
        }
        if (id == R.id.propsettei_tenkaibutton_tyohyo) {
            View v;
            v = findViewById(R.id.propsettei_tenkai_tyouhyoulayout);
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
            ng = true;
        }
        if (id == R.id.propsettei_tenkaibutton_zokusei) {
            View v;
            v = findViewById(R.id.propsettei_tenkai_zokuseilayout);
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
            ng = true;
        }

        if (id == R.id.prop_koumoku_settei2) {
            activity.setViewMode(5);
            ng = true;
        }
        if (id == R.id.prop_koumoku_settei3) {
            activity.setViewMode(6);
            ng = true;
        }

        if (id == R.id.prop_koumoku_settei) {
            activity.setViewMode(1);
            ng = true;
        }

        if (id == R.id.prop_koumoku_setdef) {
            activity.setViewMode(0);
            ng = true;
        }

        if (id == R.id.prop_voice_junjo_settei) {
            activity.setViewMode(3);
            ng = true;
        }

        // saveSettings reports its own errors, so its result is not needed here.
        if (id == R.id.setteiok) {
            saveSettings();
            ng = true;
        }
        // After the version check, a missing version file or an empty result shows the failure
        // message. Any VersionInfo brings the download offer without a version comparison, and
        // confirming passes info.path to activity.downloadUpdate.
        if (id == R.id.settei_homepagelookingbutton2) {
            try {
                UpdateChecker up = new UpdateChecker(new Handler());
                // Both update buttons use the same versioninfo.txt in the app's files directory,
                // and both callbacks test that the file exists.
                String versionFile = activity.getFilesDir().getPath() + "/versioninfo.txt";

                DefaultResultCallback2 callback = new DefaultResultCallback2() {
                    private void onConfirmed(UpdateChecker.VersionInfo info, Bundle data, boolean isBack) {
                        if (DialogHelper.isOk(data, isBack)) {
                            activity.downloadUpdate(info.path);
                        }
                    }
                    @Override
                    public void handle(Object[] args) {
                        if ((new File(versionFile)).exists() == false || args == null || args[0] == null) {
                            DialogHelper.showWithCallback(activity, "確認", "バージョンファイルのダウンロードに失敗しました", new ResultCallback() {
                                @Override
                                public void DissmasFunction(Bundle bundle, boolean b) {

                                }
                            });
                            return;
                        }

                        final UpdateChecker.VersionInfo info = (UpdateChecker.VersionInfo) (args[0]);
                        DialogHelper.showTwoButtons(activity, "ダウンロード確認",
                                "『検収システム２』\n最新APKがありました。ダウンロードしますか？",
                                "はい", "キャンセル",(bundle, isBack) -> onConfirmed(info, bundle, isBack));
                    }
                };

                up.checkUpdate(activity,
                        AppKensyuuApplication.versionUrl,
                        versionFile, "Kenshuusystem2", true, callback);
            } catch (Throwable e) {

            }

            ng = true;
        }
        if (id == R.id.settei_homepagelookingbutton) {
            try {
                UpdateChecker up;
                up = new UpdateChecker(new Handler());
                String versionFile = activity.getFilesDir().getPath() + "/versioninfo.txt";

                DefaultResultCallback2 callback = new DefaultResultCallback2() {
                    private void onConfirmed(UpdateChecker.VersionInfo info, Bundle data, boolean isBack) {
                        if (DialogHelper.isOk(data, isBack)) {
                            activity.downloadUpdate(info.path);
                        }
                    }
                    @Override
                    public void handle(Object[] args) {
                        // The version file must exist and args[0] must hold a VersionInfo. A version
                        // (the entry's second line) starting with "ver", in any case, has that prefix removed before the
                        // rest is parsed as a date; any other version becomes "". A download is
                        // offered only when that date is later than the built-in one.
                        if ((new File(versionFile)).exists() && args != null && args[0] != null) {
                            final UpdateChecker.VersionInfo info = (UpdateChecker.VersionInfo) (args[0]);
                            // The built-in date string here must match the one in the label set in
                            // onLayout. Example: "Ver" followed by a date later than the built-in
                            // one has "Ver" stripped, parses to more milliseconds and shows the
                            // prompt. An equal date reports the app as current.
                            String ver = info.url;
                            if (ver.toLowerCase().indexOf("ver") == 0) {
                                ver = ver.substring(3);
                            } else {
                                ver = "";
                            }
                            long srvver = CalendarDate.toMillis(CalendarDate.parse(ver));
                            long localver = CalendarDate.toMillis(CalendarDate.parse("2021/08/23"));
                            if (localver < srvver) {
                                DialogHelper.showTwoButtons(activity, "ダウンロード確認",
                                        "最新APKがありました。ダウンロードしますか？",
                                        "はい", "キャンセル",(bundle, isBack) -> onConfirmed(info, bundle, isBack));
                            } else {
                                DialogHelper.showMessage(activity, "確認", "お使いのアプリは最新です");
                            }
                        } else {
                            DialogHelper.showWithCallback(activity, "確認", "バージョンファイルのダウンロードに失敗しました",
                                    new ResultCallback() {@Override public void DissmasFunction(Bundle b, boolean d) {}});
                        }
                    }
                };

                up.checkUpdate(activity,
                        AppKensyuuApplication.versionUrl,
                        versionFile, "Kenshuusystem", true, callback);
            } catch (Throwable e) {

            }

            ng = true;
        }
        if (id == R.id.prop_koumoku_smtpset) {
            Intent intent;

            intent = new Intent();
            // The SMTP screen is started by explicit class name in this package. Its result
            // listener does nothing, and a failure to start is caught without a message.
            intent.setClassName("zallavan.kensyuu",
                    "zallavan.kensyuu.AcPropMailSmtpsettingActivity");
            int callbackid = activity.registerCallback(new ActivityResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data, Object receiver) {

                }
            });
            try {
                activity.startActivityForResult(intent, callbackid);
            } catch (Throwable e) {
            }
            ng = true;
        }
        // Runs only when activity.isReady(). At least one wood item must exist; otherwise the
        // message names 樹種 as what to register. The current store goes to
        // VehicleWoodConfigActivity as extras. Its result rebuilds the vehicle and wood categories
        // and then saves activity.config.items to default.dnz. A parse error shows error 2 and
        // skips the save, and a null result shows error 3.
        if (id == R.id.prop_Souseki_koumoku_settei) {
            if (activity.isReady()) {
                Intent intent;
                String msg = "";
                if (activity.config.getStore().getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).size() <= 0) {
                    msg += "樹種";
                }
                if (msg.equals("")) {
                    int callbackend = activity.registerCallback(new ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data, Object receiver) {
                            if (data != null) {
                                try {
                                    readItemsFromIntent(data, "Vehicle");
                                    readItemsFromIntent(data, "Wood");
                                    final String defaultName = FilePaths.getStorageDocsDir() + "default.dnz";
                                    activity.config.saveItems(defaultName, activity.config.items);
                                    CommonUtil.scanMediaFile(activity,defaultName);
                                } catch (Throwable e) {
                                    Toast.makeText(activity, "層積属性設定エラー2", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(activity, "層積属性設定エラー3", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    intent = new Intent(activity, VehicleWoodConfigActivity.class);
                    intent.putExtras(activity.config.getStore().toBundle());
                    try {
                        activity.startActivityForResult(intent, callbackend);
                    } catch (Throwable e) {
                    }
                } else {
                    DialogHelper.showMessage(activity, "エラー", "項目(属性)の追加から" + msg + "を登録してください");
                }
            }
            ng = true;
        }
    }

    /**
     * Only the first layout pass with changed true posts the setup, and firstLayout is cleared
     * immediately so later passes post nothing. The runnable scales text by the x factor and the
     * layout by the y factor from DeviceInfo.applyScale, sets the version label and
     * traceFlickerActive, and calls initSpinners. The nested post that hides the three sections
     * runs after this runnable finishes, and so after initSpinners.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (firstLayout) {
                activity.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NumberCodec ratcx = new NumberCodec();
                        NumberCodec ratcy = new NumberCodec();

                        DeviceInfo.applyScale(ratcx,ratcy);
                        CommonUtil.scaleTextSize(setteigamenview.this, (float) ratcx.getValue());
                        CommonUtil.scaleLayout(setteigamenview.this, (float) ratcy.getValue());

                        TextView tv = (TextView) findViewById(R.id.settei_homepagelookingtext);
                        tv.setText("［検収システム現在：2021/08/23］");


                        activity.traceFlickerActive = true;
                        activity.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                View tmpv;
                                tmpv = findViewById(R.id.propsettei_tenkai_tyouhyoulayout);
                                tmpv.setVisibility(View.GONE);
                                tmpv = findViewById(R.id.propsettei_tenkai_zokuseilayout);
                                tmpv.setVisibility(View.GONE);
                                tmpv = findViewById(R.id.propsettei_tenkai_layoutgone);
                                tmpv.setVisibility(View.GONE);
                            }
                        });
                        initSpinners();
                    }
                });
                firstLayout = false;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

    }

    /**
     * Writes the chosen position into configStore2 at once; this method calls no save, and
     * saveSettings stores the same positions again. For the report type, the section visibility is
     * refreshed after the write, because updateKyoutanbaVisibility reads the config.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.Spin_ChouhyouType) {
            Spinner sp = (Spinner) parent;
            int myone = sp.getSelectedItemPosition();
            AppKensyuuApplication.configStore2.setString("帳票印刷タイプ", String.valueOf(myone));
            updateKyoutanbaVisibility();
        } else if (parent.getId() == R.id.Spin_WarekiSeirekiType) {
            Spinner sp = (Spinner) parent;
            int myone = sp.getSelectedItemPosition();
            AppKensyuuApplication.configStore2.setString("和暦・西暦タイプ", String.valueOf(myone));
        }
    }

    /**
     * With no selection, the stored positions are left unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
