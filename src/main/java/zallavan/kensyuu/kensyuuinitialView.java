/*
 * Runs the start screen of an inspection record. The constructors inflate the kensyuuview layout
 * and wire every button to this view's own onClick, which dispatches by view id to date pickers,
 * GPS capture, photo capture, report printing and sending. loadFormFields copies the activity's
 * dataStore and the config suggestion lists into the inputs. saveFormToSettings copies edited
 * inputs back into dataStore and reports whether anything changed. Sending runs ml_sousin2 →
 * checkPhotosBeforeSend → sendWithSizeLimit → sendFiles, then goes either to an FTP upload or to a
 * mail whose result reaches onSendResult. The firstLayout and layoutDone flags, set from onLayout,
 * gate form saving and the config-panel toggle.
 */
package zallavan.kensyuu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ForwardingCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.control.vcComboBox;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.data2.PackedRecord;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.Callback.DateSelectedCallback;
import zallavan.kensyuu.geodesy.Callback.JumpCallback;
import zallavan.kensyuu.geodesy.Callback.ResultCallback;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.GeoMath;
import zallavan.kensyuu.geodesy.ContextMenuHelper.MenuCallback;
import zallavan.kensyuu.geodesy.ContextMenuHelper.TaggedMenuListener;
import zallavan.kensyuu.gps2.GpsChecker;
import zallavan.kensyuu.gps2.GpsData;
import zallavan.kensyuu.gps2.GpsData.Coordinates;
import zallavan.kensyuu.gps2.GpsData.TimeStamp;
import zallavan.kensyuu.form.FormView;
import zallavan.kensyuu.form.LabelItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Being its own OnClickListener, the view sends every button wired in initView and loadFormFields
 * into the single onClick method below, so a new button needs both a listener call and a branch
 * there.
 */
public class kensyuuinitialView extends LinearLayout implements View.OnClickListener {
    /**
     * Set once in initView by casting the constructor Context, so this view must be created from
     * an ActKensyuuSystemActivity or the cast throws ClassCastException.
     */
    ActKensyuuSystemActivity activity = null;
    /**
     * Stays true until the first layout pass with changed bounds. While it is true,
     * saveFormToSettings returns false without reading any input, so the blank form cannot
     * overwrite dataStore before it has been filled.
     */
    boolean firstLayout = true;
    /**
     * Becomes true only inside the second runnable posted from onLayout, after initTrackSpinner
     * has run. Unchanged layout passes use it afterwards to decide whether to toggle the config
     * panel.
     */
    boolean layoutDone = false;
    //プログレスバー表示
    ProgressDialog progressDialog = null;

    /**
     * Both constructors go through initView, so creating the view from code and inflating it from
     * XML wire the same listeners.
     */
    public kensyuuinitialView(Context context) {
        super(context);
        initView(context);
    }

    public kensyuuinitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Turns a print type number into an action: 7 exports the XML form, 6 exports a data file, and
     * 0 to 5 fill panelType10's item list with report lines and show it as view mode 10. It
     * returns at once while the activity has no title.
     */
    private void loadPrintList(final int startnum)

    {
        if (activity.isTitleEmpty()) return;
        // Flushes the form before any branch, so both exports and the list builders read the
        // current input.
        saveFormToSettings();
        if (startnum == 7) {
            exportAccountXml();
            return;
        }
        if (startnum == 6)
        //データファイル　出力
        {
            exportDataFile();
            return;
        }
        // mode keeps the original type number and is passed to the panel at the end, so the panel
        // can tell types 0 and 1, or 2 to 5, apart even though they share list builders.
        int mode=startnum;
        // Runs again for the list branches only, after the early returns, and is followed by
        // saveAndUpload so the stored record matches what is listed.
        saveFormToSettings();
        activity.saveAndUpload();
        // The view switches to mode 10 before its panel's items are filled, so the panel object
        // must already exist when setViewMode returns.
        activity.setViewMode(10);
        int i = 0;
        ArrayList<String> lst = new ArrayList<String>();

        // Types 0 and 1 share one list of unique names; they differ only in the mode handed to the
        // panel.
        if (startnum == 0 || startnum == 1)
        {
            TimberReport.collectUniqueNames(activity.dataStore, lst);
        } else if (startnum == 2 || startnum == 3 || startnum == 4) {
            // Type 2 keeps the defaults of 14 and 60, type 3 uses 14 and 70, and type 4 uses 6 and
            // 22 as the two arguments to collectMatchingLengths.
            int lineLen = 14;//14
            int nominalWidth = 0;

            if (startnum == 3) nominalWidth = 70;//70
            else if (startnum == 4) {
                nominalWidth = 22;//22
                lineLen = 6;//6
            } else nominalWidth = 60;//60

            TimberReport.collectMatchingLengths(activity.dataStore, lst, lineLen, nominalWidth);
        } else if (startnum == 5) {
            // Type 5 starts from the same list as type 2 (14, 60) and then narrows it.
            TimberReport.collectMatchingLengths(activity.dataStore, lst, 14, 60);
            // Walks backwards so that removing an entry never shifts the indices still to be
            // visited; only entries containing 中玉 survive.
            for (int n = lst.size() - 1; n >= 0; n--) {
                if (lst.get(n).indexOf("中玉") == -1) {
                    lst.remove(n);
                }
            }
            // Stops at n > 0 because entry 0 has no earlier entry to merge into. Each entry
            // containing 中玉B is matched against an earlier entry that equals it with 中玉A in place
            // of 中玉B.
            for (int n = lst.size() - 1; n > 0; n--) {
                String item = "";
                if (lst.get(n).indexOf("中玉B") != -1) {
                    item = lst.get(n).replaceAll("中玉B", "中玉A");
                    for (int i2 = n - 1; i2 >= 0; i2--) {
                        if (lst.get(i2).equals(item)) {
                            // Removing index n first is safe because i2 is always below n, so the
                            // matched entry keeps its index.
                            lst.remove(n);
                            String[] newvalues = lst.get(i2).split(",");
                            String a = newvalues[0].replaceAll("中玉A", "中玉B");
                            String s1 = newvalues[0];
                            a = a.replaceAll("樹種:", "");
                            // Worked example: an A entry "樹種:X中玉A,5" splits into "樹種:X中玉A" and
                            // "5", a becomes "X中玉B", and the entry is rewritten as
                            // "樹種:X中玉A,X中玉B,5" while its B twin is gone.
                            String newValue = s1 + "," + a + "," + newvalues[1];
                            lst.set(i2, newValue);
                            break;
                        }
                    }
                }
            }
        }
        // i was declared as 0 earlier. Entries are appended to the panel's existing items; nothing
        // here clears that list first.
        for (; i < lst.size(); i++) {
            ((ArrayList) activity.gameView.panelType10.items).add(lst.get(i));
        }
        // setMode runs after the items are in place, so the panel sees the complete list when its
        // mode changes.
        activity.gameView.panelType10.setMode(mode);
    }

    //写真テキスト表示バインド処理
    public static void bindPhotoView(TextView PhotoTextView, ActKensyuuSystemActivity act) {
        // A local class is used only as the tag's type; the listener casts the tag back to it.
        class PhotoTag {
            ActKensyuuSystemActivity activity;
            String path;
            TextView view;
        }
        ;
        PhotoTag tag = new PhotoTag();
        tag.view = PhotoTextView;
        tag.activity = act;
        tag.path = "";
        // Replaces any earlier tag, and the setOnClickListener below replaces any earlier
        // listener, so calling this again rebinds the view instead of stacking handlers.
        PhotoTextView.setTag(tag);
        PhotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 300 ms of the last accepted click do nothing.
                if (!DebugLog.logger.shouldAccept()) return;
                PhotoTag tag = (PhotoTag) view.getTag();
                // Only the first "/"-separated segment is used as the file name. For example, text
                // "a.jpg/b.jpg" opens "a.jpg". Empty text still yields one empty segment, so the
                // empty-text check below is what stops the dialog.
                String[] data = tag.view.getText().toString().split("\\/");
                if (data == null || data.length == 0) return;
                // The path is rebuilt from the sdcard root on every tap, so a changed text or
                // storage root is picked up each time.
                tag.path = CommonUtil.getSdcardPath();
                String path2 = tag.path;
                tag.path = path2 + "BearuqPhots/" + data[0];

                if (tag.view.getText().toString().compareTo("") != 0) {
                    // ForwardingCallback is built with the tag, and dispatch receives it back as
                    // param, which is why the tag is recast inside instead of being captured.
                    DialogHelper.showTwoButtons(tag.activity, "写真確認", "画像を確認しますか？", "はい", "いいえ", new ForwardingCallback(tag) {
                        @Override
                        public void dispatch(Bundle result, boolean activated, Object param) {
                            PhotoTag tag = (PhotoTag) param;

                            if (result != null && result.getBoolean("result")) {
                                try {
                                    String path = tag.path;
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW);

                                    // The authority is packageName + ".provider" and has to match
                                    // the FileProvider declared for the app. getUriForFile throws
                                    // IllegalArgumentException for a file outside its configured
                                    // roots, and the catch below reports that.
                                    Uri contentUri = FileProvider.getUriForFile(tag.activity, tag.activity.getPackageName() + ".provider", new File(path));
                                    myIntent.setDataAndType(contentUri, "image/*");
                                    myIntent.putExtra(Intent.EXTRA_STREAM, contentUri);


                                    myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The read grant lets the receiving viewer open the content
                                    // URI without storage permission of its own.
                                    myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                    // The result is ignored; the listener exists only so the
                                    // activity can hand out a request code for
                                    // startActivityForResult.
                                    ActivityResultListener listener = new ActivityResultListener() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Intent data, Object param) {
                                        }
                                    };
                                    int code = tag.activity.registerCallbackWithObject(tag, listener);
                                    tag.activity.startActivityForResult(myIntent, code);

                                } catch (Throwable e) {
                                    // Any failure while building or launching the viewer intent is
                                    // shown and logged instead of propagating out of the dialog
                                    // callback.
                                    DebugLog.showAndLog(e.toString());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    //ファイル送信
    private void sendFiles(ArrayList<String> FlieList) {
        // A non-empty summary text blocks the send and is shown as a toast; only an empty string
        // lets it proceed.
        String msg = activity.getSummaryText();
        if (msg.compareTo("") != 0) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // This name is used only in the custom-attribute mode below; the other branch overwrites
        // it with the .ksv path.
        String filename = new CsvExporter(activity.dataStore).findRecord(activity.title);
        //オプションで、個別属性項目が含まれるcsvファイル送信
        String cbValue = zallavan.kensyuu.AppKensyuuApplication.configStore2.getStringOrEmpty("sousin_csvmode");
        // Only the config values "1" and "2" choose exportData, which is why the parseInt below
        // cannot see any other text. Every other value, an empty one included, sends the .ksv file
        // from the docs directory.
        boolean customAttrMode = (cbValue.compareTo("1") == 0 || cbValue.compareTo("2") == 0);
        if (customAttrMode) {
            String msgExport = activity.exportData(Integer.parseInt(cbValue));
            // Any export result other than the exact text "success" aborts the send and shows that
            // result for a long toast.
            if (msgExport.compareTo("success") != 0) {
                Toast.makeText(activity, msgExport, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            filename = zallavan.kensyuu.FilePaths.getStorageDocsDir() + activity.title + ".ksv";
        }

        // The .ksv branch always yields a non-empty name; the empty check matters only for the
        // name found by CsvExporter.
        if (filename.compareTo("") != 0) FlieList.add(filename);
        // list is the caller's own list, not a copy, so the data file is appended to the list the
        // caller built. For example, two photos give a count of 3 in the FTP message.
        final ArrayList<String> list = FlieList;

        boolean bFtpUpload = zallavan.kensyuu.AppKensyuuApplication.configStore2.getBool("SOUSIN_FTP_ON");
        if (bFtpUpload) {
            String message = String.format("FTP送信を%dファイル行います。\nよろしいですか？\n\n(データは今後プログラム改善の為に\nメーカーにて共有させて頂いております)", list.size());
            // The ValueCallback keeps FlieList as its value, so the list survives until the dialog
            // closes. A yes answer passes it to the start view's uploadData; without a start view
            // the answer does nothing.
            ValueCallback FunctionEx = new ValueCallback(FlieList) {
                public void DissmasFunction(Bundle result, boolean activated) {
                    if (result != null && result.getBoolean("result")) {
                        ViewflipStart viewStart = activity.findViewflipStart();
                        if (viewStart != null) {
                            ArrayList<String> list = new ArrayList<>();
                            list = (ArrayList<String>) value;
                            viewStart.uploadData(list);
                        }
                    }
                }
            };
            DialogHelper.showTwoButtons(activity, "確認", message, "はい", "キャンセル", FunctionEx);
            return;
        }

        // For mail, the paths are copied into an array in the same order, data file last.
        ValueBase.Values emails = new ValueBase.Values();
        emails.items = list.toArray(new String[0]);
        emails.name = "";

        //送信メール呼び出し処理が終わったら的な
        activity.sendMail(emails, new JumpCallback(FlieList) {
            public void CallbackJump(int result) {
                onSendResult(result, value);
            }
        });
    }

    /**
     * Builds a new adapter on every call with six fixed truck entries, so calling it again
     * discards any previous selection state. It also relabels the send button for FTP or mail.
     */
    private void initTrackSpinner() {
        final Spinner layout = (Spinner) findViewById(R.id.zoksettei_track1spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("未設定");
        adapter.add("４トン");
        adapter.add("８トン");
        adapter.add("１０トン");
        adapter.add("１５トン");
        adapter.add("トレーラー");
        layout.setAdapter(adapter);
        // Entry 0 (未設定) is the default and stays selected when the activity has no title.
        layout.setSelection(0);
        adapter.notifyDataSetChanged();

        if (!activity.isTitleEmpty()) {
            String title = activity.dataStore.trackType;
            int position = -1;
            try {
                // ArrayAdapter.getPosition returns -1 for a value that is not in the list, and the
                // fallback below then selects entry 0.
                position = adapter.getPosition(title);
            } catch (Throwable e) {
            }
            layout.setSelection(position == -1 ? 0 : position);
        }
        // The send button text follows the same SOUSIN_FTP_ON flag that sendFiles reads, so the
        // label matches the path actually taken.
        boolean bftp = zallavan.kensyuu.AppKensyuuApplication.configStore2.getBool("SOUSIN_FTP_ON");
        Button btnSend = (Button) findViewById(R.id.ml_sousin2);
        btnSend.setText(bftp ? "csv＋写真FTP送信" : "csv＋写真ML送信");
    }

    // GPS取得。指定したモードで自動起動。
    private void acquireGps(final int continuationChoice) {
        GpsChecker bgGpsNetChecker = new GpsChecker();
        StringBuilder strMsg = new StringBuilder();
        // init fills strMsg with its reason on failure, and that text is shown as is.
        if (!bgGpsNetChecker.init(activity, strMsg)) {
            Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // isGpsEnabled returning false ends here with nothing stored; its argument is a button
        // label.
        if (!bgGpsNetChecker.isGpsEnabled("キャンセル")) return;

        // The adapter stores continuationChoice as its value, which onResult unboxes to pick the
        // replayed click.
        GpsData.CallbackAdapter callback = new GpsData.CallbackAdapter(continuationChoice) {
            public void onResult(int what, Object timeObj, Object posObj) {
                // Only what == 1 counts as a fix; every other code is treated as a cancel.
                if (what != 1) {
                    Toast.makeText(activity, "キャンセルしました", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (timeObj == null || posObj == null) {
                    Toast.makeText(activity, "GPS内部エラー", Toast.LENGTH_SHORT).show();
                    return;
                }

                TimeStamp timeData = (TimeStamp) timeObj;
                Coordinates posData = (Coordinates) posObj;

                // Each latitude and longitude part is copied into a PackedRecord field, because
                // formatCoordinates takes that record type. Changing this mapping changes the
                // stored text.
                PackedRecord posRecord = new PackedRecord();
                posRecord.type = posData.latSign;
                posRecord.sizeX = posData.latDegrees;
                posRecord.sizeY = posData.latMinutes;
                posRecord.scale = posData.latSeconds;
                posRecord.mode = posData.lonSign;
                posRecord.left = posData.lonDegrees;
                posRecord.top = posData.lonMinutes;
                posRecord.angle = posData.lonSeconds;
                posRecord.alpha = posData.altitude;
                posRecord.speed = posData.heightOffset;

                String oldPos = activity.dataStore.degree;
                // The form is saved before degree is replaced, so both the user's edits and the
                // new position go out in the single saveAndUpload below.
                saveFormToSettings();

                String newPosStr = GeoMath.formatCoordinates(posRecord, 3);
                activity.dataStore.degree = newPosStr;

                // Swaps the GPS button for the acquired indicator, matching what loadFormFields
                // shows when degree is non-empty.
                findViewById(R.id.zoksettei_gpsedlook).setVisibility(View.VISIBLE);//表示
                findViewById(R.id.zoksettei_gpsbtn).setVisibility(View.GONE);//非表示

                activity.saveAndUpload();
                // Replaying a click now finds degree non-empty, so the start and photo branches
                // skip their GPS prompt instead of asking again. The replay goes through onClick's
                // shouldAccept gate like a real tap.
                int cont = (Integer) value;
                switch (cont) {
                    case 0:
                        onClick(findViewById(R.id.kensyuustarttap));
                        break;
                    case 1:
                        onClick(findViewById(R.id.zoksettei_photddsatuei));
                        break;
                    case 2:
                        onClick(findViewById(R.id.zoksettei_photsatuei));
                }
            }
        };
        bgGpsNetChecker.startTracking(callback);
    }

    // 初期化後の追加処理（現在は何もしない）
    private void onViewReady() {
    }

    /**
     * Asks for confirmation, then renders the XML form with XmlExporter and reports whether it was
     * written. A cancel or a null result shows the cancel toast.
     */
    private void exportAccountXml() {
        zallavan.kensyuu.control.ResultCallback cb = new zallavan.kensyuu.control.ResultCallback() {
            public void DissmasFunction(Bundle result, boolean activated) {
                String msg = "キャンセルしました";
                if (result != null && result.getBoolean("result")) {
                    XmlExporter exporter = new XmlExporter(activity);
                    exporter.renderPages();
                    msg = exporter.written ? "出力しました" : "失敗しました";
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        };
        DialogHelper.showTwoButtons(activity, "出力確認", "検収帳票(XML)を出力しますか？\n\n出力Path:MyDocuments\\export", "OK", "CANCEL", cb);
    }

    /**
     * Shares one saved image through ACTION_SEND. The calling thread pauses for one second before
     * the intent is built.
     */
    private void shareImage(String path) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt is only printed, and the share still goes ahead.
            e.printStackTrace();
        }
        // Any failure in this block is reported through DebugLog.
        try {
            Intent sendIntent = new Intent();
            // 一時的に権限を付与
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Both read and write grants go with the content URI, so the receiving app gets both
            // for this one item.
            sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
            // The raw file path travels in a "FileName" extra beside the content URI in
            // EXTRA_STREAM.
            sendIntent.putExtra("FileName", path);
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            {
                ActivityResultListener listener = new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data, Object param) {

                    }
                };
                // As with the viewer intent, the listener is empty and serves only to obtain a
                // request code.
                int code = activity.registerCallback(listener);
                activity.startActivityForResult(sendIntent, code);
            }
        } catch (Exception e) {
            DebugLog.showAndLog(e.toString());
        }
    }

    /**
     * Switches to view mode 15 and, if that panel exists, waits for it to report "success". It
     * then renders a SousekiPrinter, stops at the first builder message, and otherwise saves the
     * images and shares the named file.
     */
    private void exportDataFile() {
        activity.setViewMode(15);
        if (activity.gameView.panelType15 != null) {
            activity.gameView.panelType15.setCallback(new DateSelectedCallback() {
                @Override
                public void onSelected(String result) {
                    // Only the exact text "success" continues; any other result leaves the panel's
                    // choice unused.
                    if (result.equals("success")) {
                        SousekiPrinter builder = new SousekiPrinter();
                        builder.activity = activity;
                        builder.report = activity.dataStore;
                        builder.renderPages();
                        if (!builder.messages.isEmpty()) {
                            DebugLog.showAndLog(builder.messages.get(0));
                            return;
                        }
                        String saveFileName = builder.buildFileName();

                        try {
                            // saveImages calls back with the file name as the JumpCallback value,
                            // and that name is passed to shareImage.
                            builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                                public void CallbackJump(int result) {
                                    shareImage((String) value);
                                }
                            });
                        } catch (Throwable e) {
                            DebugLog.showAndLog(e.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Launches the camera, tagged with the stored position when there is one, and moves the shot
     * to the next photo path for this record. It then rescans the media store, registers the file
     * through applyFileChanges and toasts the text that call returns.
     */
    private void takePhoto() {
        CameraIntentLauncher chRet = new CameraIntentLauncher();
        chRet.setActivity(this.activity);
        // An empty or null degree passes a null position instead of parsing.
        chRet.setPosition(((activity.dataStore.degree == null) || (activity.dataStore.degree.compareTo("") == 0)) ? null : GeoMath.parseCoordinatePair(activity.dataStore.degree, null));
        chRet.setCallback(new ResultCallback() {
            public void onResult(Object result) {
                String takenFileName = (String) result;
                String filePrefix = CommonUtil.getPathPart(takenFileName, 0);
                String nameKey = CommonUtil.getPathPart(activity.title, 4);
                // The new name is built from part 0 of the camera file and part 4 of the record
                // title, and nextPhotoPath turns that prefix into the next free photo path.
                String path = activity.dataStore.nextPhotoPath(filePrefix + nameKey);

                // The rename comes before the media scan, so the index records the final path
                // rather than the camera's temporary one.
                CommonUtil.renameFile(takenFileName, path);
                CommonUtil.scanMediaFile(activity, path);

                ArrayList<String> fileTable = new ArrayList<String>();
                // takenFileName is reused to hold part 3 of the new path, which is the form
                // applyFileChanges receives.
                takenFileName = CommonUtil.getPathPart(path, 3);
                fileTable.add(takenFileName);
                String fail = activity.applyFileChanges(fileTable, 0);
                Toast.makeText(activity, fail, Toast.LENGTH_SHORT).show();
            }
        });
        chRet.capturePhoto(null);
    }

    //現在位置情報の更新
    private void updateGpsLocation() {
        GpsChecker bgGpsNetChecker = new GpsChecker();
        StringBuilder strMsg = new StringBuilder();
        if (!bgGpsNetChecker.init(activity, strMsg)) {
            Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bgGpsNetChecker.isGpsEnabled("キャンセル")) return;

        GpsData.Callback back = new GpsData.Callback() {
            public void onResult(int what, Object timeObj, Object posObj) {
                if (what != 1) {
                    Toast.makeText(activity, "キャンセルしました", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (timeObj == null || posObj == null) {
                    Toast.makeText(activity, "GPS内部エラー", Toast.LENGTH_SHORT).show();
                    return;
                }

                TimeStamp timeData = (TimeStamp) timeObj;
                Coordinates posData = (Coordinates) posObj;

                PackedRecord posRecord = new PackedRecord();
                posRecord.type = posData.latSign;
                posRecord.sizeX = posData.latDegrees;
                posRecord.sizeY = posData.latMinutes;
                posRecord.scale = posData.latSeconds;
                posRecord.mode = posData.lonSign;
                posRecord.left = posData.lonDegrees;
                posRecord.top = posData.lonMinutes;
                posRecord.angle = posData.lonSeconds;
                posRecord.alpha = posData.altitude;
                posRecord.speed = posData.heightOffset;

                String oldPos = activity.dataStore.degree;
                // As in acquireGps, the form is saved before degree is overwritten, so the next
                // saveAndUpload carries both.
                saveFormToSettings();

                String newPosStr = GeoMath.formatCoordinates(posRecord, 3);
                activity.dataStore.degree = newPosStr;

                activity.saveAndUpload();

                // The dialog shows the same formatted text that was stored in degree.
                String msg = String.format("[%s]の情報に更新しました。", newPosStr);
                DialogHelper.showMessage(activity, "GPS確認", msg);
            }
        };
        bgGpsNetChecker.startTracking(back);
    }

    //送信前の写真チェック
    private void checkPhotosBeforeSend() {
        ArrayList<PhotoRecord> photoDatas = this.activity.dataStore.photoList;
        // Only the first record's name is checked for emptiness; a list whose first name is empty
        // is treated as having no photos.
        if (photoDatas == null || photoDatas.size() == 0 || photoDatas.get(0).name.compareTo("") == 0) {
            sendWithSizeLimit();
            return;
        }
        String sdPath = CommonUtil.getSdcardPath() + "BearuqPhots/";
        int notExistNum = 0;
        int existBefore = 0;
        for (PhotoRecord iter : photoDatas) {
            if (iter.name.compareTo("") == 0) continue;
            // count == 1 is what onSendResult sets after a successful send, so photos already sent
            // are neither counted nor resent.
            if (iter.count == 1) continue;
            String path = sdPath + CommonUtil.getPathPart(iter.name, 1);
            existBefore++;
            // A file is looked up as the photo folder plus the stored name.
            if (!new File(sdPath + iter.name).exists()) notExistNum++;
        }
        if (notExistNum == 0) {
            sendWithSizeLimit();
            return;
        }

        {
            String strMsg;
            // exx is the number of waiting photos whose files exist. Example: 5 waiting, 2 missing
            // gives exx 3 and the second message. When all are missing, the first message is used,
            // and String.format ignores the extra argument.
            int exx = existBefore - notExistNum;
            if (exx == 0)
                strMsg = "[%d]撮影ファイルがありませんでした。\r\n(撮影ファイル添付はありません)\r\n続行しますか？";
            else
                strMsg = "[%d]撮影ファイルがありませんでした。\r\n[%d]撮影ファイルの送信を続行しますか？";

            String message = String.format(strMsg, notExistNum, exx);
            // Cancelling leaves the send abandoned; only a yes answer continues.
            DialogHelper.showTwoButtons(activity, "確認", message, "はい", "キャンセル", new zallavan.kensyuu.control.ResultCallback() {
                public void DissmasFunction(Bundle result, boolean activated) {
                    if (result != null && result.getBoolean("result")) {
                        sendWithSizeLimit();
                        return;
                    }
                }
            });
        }
    }

    // 写真サイズ制限があれば送信量から写真ファイル一覧を絞り込む。そのあと送信処理へ。
    private void sendWithSizeLimit() {

        boolean bFtpUpload = AppKensyuuApplication.configStore2.getBool("SOUSIN_FTP_ON");
        int szLimitIndex = AppKensyuuApplication.configStore2.getInt("ML送信量");
        int sizeLimit = 0;
        // Index 0 or 10 selects 7200 KB, and every other index selects 14400 KB; the limit is
        // compared with the byte total divided by 1024.
        if (szLimitIndex == 0 || szLimitIndex == 10) sizeLimit = 7200;//7.2MB
        else sizeLimit = 14400;//14.4MB


        long szTotal = 0;	//Byte
        ArrayList<String> lst = new ArrayList<String>();
        ArrayList<PhotoRecord> photoDatas = this.activity.dataStore.photoList;
        // With no photos, only the data file goes out, through sendFiles with an empty list.
        if (photoDatas == null || photoDatas.size() == 0 || photoDatas.get(0).name.compareTo("") == 0) {
            sendFiles(lst);
            return;
        }

        String sdPath = CommonUtil.getSdcardPath() + "BearuqPhots/";
        int existBefore = 0;
        for (PhotoRecord iter : photoDatas) {
            if (iter.name.compareTo("") == 0) continue;
            if (iter.count == 1) continue;
            String fName = CommonUtil.getPathPart(iter.name, 1);
            File file = new File(sdPath + iter.name);
            if (file.exists()) {
                existBefore++;
                // The running total includes files that are dropped. Example: with 7200 KB and
                // files of 3000, 5000 and 1000 KB, the totals reach 3000 (kept), 8000 (dropped)
                // and 9000 (dropped), so once the limit is passed no later file is kept.
                szTotal += file.length();
                // Under FTP the size is still summed but never used to drop a file, so the list
                // below always equals existBefore.
                if (bFtpUpload) {
                    lst.add(sdPath + iter.name);
                } else {
                    if (szTotal / 1024 <= sizeLimit) lst.add(sdPath + iter.name);
                }
            }
        }

        // When files were dropped, the dialog shows the counts. Its callback ignores the dismissal
        // result, so the reduced list is sent however the dialog closes.
        if (existBefore != lst.size()) {
            String strMsg = "送信バイト量制限にかかりました。\r\n[%d]ファイルのうち[%d]ファイル送信します。";
            String message = String.format(strMsg, existBefore, lst.size());
            ValueCallback callback = new ValueCallback(lst) {
                @Override
                public void DissmasFunction(Bundle result, boolean activated) {
                    ArrayList<String> newList = (ArrayList<String>) this.value;
                    sendFiles(newList);
                }
            };
            DialogHelper.showWithCallback(activity, "送信制限", message, callback);
        } else {
            sendFiles(lst);
        }
        return;
    }

    /**
     * Both helpers are posted from onLayout and only toggle the config panel; they keep its
     * contents as they are.
     */
    private void showKyoutanbaConfig() {
        findViewById(R.id.Linear_KyoutanbaConfig).setVisibility(View.VISIBLE);
    }

    private void hideKyoutanbaConfig() {
        findViewById(R.id.Linear_KyoutanbaConfig).setVisibility(View.GONE);
    }

    /**
     * Handles the mail result. A positive result marks each sent .jpg as sent, stamps the send
     * date and saves. Zero or less shows a failure dialog and changes nothing.
     */
    public void onSendResult(int result, Object param) {
        Thread.currentThread().toString();
        if (result > 0) {
            ArrayList<String> list = (ArrayList<String>) param;
            // When the installed mail-sending package reports version code 7 or lower and the
            // result is not 222, the same files are also passed to uploadFiles.
            if (activity.getVersionCode("be.solvifen.mailsousin") <= 7 && result != 222)
                activity.uploadFiles(list, true);

            ArrayList<String> cntNeeded = new ArrayList<>();
            int n = list.size();
            for (int i = 0; i < n; i++) {
                // Part 2 is compared case-insensitively with ".jpg", so only JPEG entries update a
                // PhotoRecord and the data file is skipped.
                String nameOnly = CommonUtil.getPathPart(list.get(i), 2);
                if (nameOnly.toLowerCase().compareTo(".jpg") == 0) {
                    PhotoRecord rec = activity.dataStore.findRecord(CommonUtil.getPathPart(list.get(i), 3));
                    if (rec != null) {
                        // Setting count to 1 is what makes checkPhotosBeforeSend and
                        // sendWithSizeLimit skip this photo next time; flag is reset and the time
                        // stamped.
                        rec.count = 1;
                        rec.timestamp = CalendarDate.nowFileTime();
                        rec.flag = 0;
                    }
                }
            }

            CalendarDate date = CommonUtil.nowFields();
            // %02d is a minimum width, so a four-digit year prints in full while month and day
            // gain a leading zero.
            activity.dataStore.mlSendDate = String.format("%02d/%02d/%02d", date.year, date.month, date.day);
            ((TextView) findViewById(R.id.zoksettei_mlsousinflag)).setText(activity.dataStore.mlSendDate);
            activity.saveAndUpload();
        } else {
            DialogHelper.showMessage(activity, "メール送信失敗", "送信に失敗しました。");
        }
    }

    /**
     * The context must be the activity, which is cast first and then used to inflate kensyuuview
     * into this view. The date edit buttons are wired later, in loadFormFields.
     */
    protected void initView(Context context) {
        activity = (ActKensyuuSystemActivity) context;
        activity.getLayoutInflater().inflate(R.layout.kensyuuview, this);

        //メインTapされた。（開始へ進む）
        findViewById(R.id.kensyuustarttap).setOnClickListener(this);
        findViewById(R.id.kensyuudataout).setOnClickListener(this);
        findViewById(R.id.removetest).setOnClickListener(this);

        ((Button) findViewById(R.id.zoksettei_photsatuei)).setOnClickListener(this);
        ((Button) findViewById(R.id.zoksettei_sousekisatuei)).setOnClickListener(this);
        ((Button) findViewById(R.id.zoksettei_photddsatuei)).setOnClickListener(this);

        Button updateBtn = (Button) findViewById(R.id.zoksettei_fileupdate);
        // The update button is hidden here and never given a listener.
        updateBtn.setVisibility(View.GONE);//暫定対応てことで、ソフトウェアボタンごとなくす
        ((Button) findViewById(R.id.zoksettei_gpsbtn)).setOnClickListener(this);
        findViewById(R.id.kensyuu_testbtn).setOnClickListener(this);
        findViewById(R.id.kensyuu_MailTest).setOnClickListener(this);
        findViewById(R.id.ml_sousin2).setOnClickListener(this);
        findViewById(R.id.kensyuuprinter).setOnClickListener(this);
        findViewById(R.id.kensyuuprinter_Other).setOnClickListener(this);

        //モーダレスEDTでもダイアログ外タップ処理
        ((ScrollView) findViewById(R.id.kensyuu_start_scrollview2)).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                activity.mainView.onTouchEvent(arg1);

                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(kensyuuinitialView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });


        // The combo boxes and the lot field are set to plain text input from code, which replaces
        // any input type given in the layout.
        final vcComboBox sp = (vcComboBox) findViewById(R.id.zoksettei_genbameiedt);
        sp.setInputType(InputType.TYPE_CLASS_TEXT);
        final vcComboBox sp2 = (vcComboBox) findViewById(R.id.zoksettei_sp2edt);
        sp2.setInputType(InputType.TYPE_CLASS_TEXT);
        final vcComboBox sp3 = (vcComboBox) findViewById(R.id.zoksettei_sp3edt);
        sp3.setInputType(InputType.TYPE_CLASS_TEXT);
        final EditText sp8 = (EditText) findViewById(R.id.zoksettei_edt_bango);
        sp8.setInputType(InputType.TYPE_CLASS_TEXT);

        final vcComboBox sp4 = (vcComboBox) findViewById(R.id.zoksettei_sp4c);
        sp4.setInputType(InputType.TYPE_CLASS_TEXT);
        final vcComboBox sp5 = (vcComboBox) findViewById(R.id.zoksettei_sp5c);
        sp5.setInputType(InputType.TYPE_CLASS_TEXT);
        final vcComboBox sp6 = (vcComboBox) findViewById(R.id.zoksettei_sp6c);
        sp6.setInputType(InputType.TYPE_CLASS_TEXT);

        // onViewReady is the last step of initialisation.
        onViewReady();
    }

    /**
     * Resets the LabelItem counter, renders a TimberReport and saves its images, ending in
     * shareImage either way. Unprinted messages only put a dialog in front of the save.
     */
    public void printDocument(String param) {
        LabelItem.counter = 0;//ID値タグのリセット
        TimberReport builder = new TimberReport();
        builder.activity = activity;
        builder.sheet = activity.dataStore;
        // new String makes a separate copy of param as the default label.
        builder.defaultLabel = new String(param);
        builder.renderPages();

        String msg = "";
        // With more than one message, only the first is shown, followed by a line saying that
        // others exist as well.
        if (builder.unprintedMessages.size() > 1)
            msg = builder.unprintedMessages.get(0) + "\r\n-他も印字されない径級があります-";
        else if (builder.unprintedMessages.size() == 1) msg = builder.unprintedMessages.get(0);

        if (msg.compareTo("") != 0) {
            // The ValueCallback keeps the builder until the dialog closes. The dismissal result is
            // ignored, so the images are saved and shared however the dialog is closed.
            ValueCallback callbackEx = new ValueCallback(builder) {
                public void DissmasFunction(Bundle result, boolean activated) {
                    TimberReport builder = (TimberReport) this.value;
                    String saveFileName = builder.buildFileName();
                    builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                        public void CallbackJump(int result) {
                            shareImage((String) value);
                        }
                    });
                }
            };
            DialogHelper.showWithCallback(activity, "確認", msg, callbackEx);
        } else {
            String saveFileName = builder.buildFileName();
            builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                public void CallbackJump(int result) {
                    shareImage((String) value);
                }
            });
        }
    }

    /**
     * param is read as "key:tree,key:lot". Example: "k:AAA,m:BBB" gives tree type "AAA" (between
     * the first ':' and the first ',') and lot key "BBB" (after the first ':' following the ',').
     * Without a ',' the substring call throws StringIndexOutOfBoundsException, which this method
     * does not catch.
     */
    public void printDocumentRange(String param, int modeNum) {
        LabelItem.counter = 0;//ID値タグのリセット
        LedgerPrinter builder = new LedgerPrinter(modeNum);
        builder.activity = activity;
        builder.report = activity.dataStore;

        String keytrackName = param.substring(param.indexOf(":") + 1, param.indexOf(","));
        builder.setTreeType(keytrackName);

        keytrackName = param.substring(param.indexOf(":", param.indexOf(",")) + 1, param.length());
        builder.setLotKey(keytrackName);

        // Pages are rendered after both keys are set, so the builder sees the selection.
        builder.renderPages();

        String msg = "";
        // entries are treated like TimberReport's unprinted messages: more than one shows the
        // first and a note, exactly one shows it alone.
        if (builder.entries.size() > 1)
            msg = builder.entries.get(0) + "\r\n-他も印字されない径級があります-";
        else if (builder.entries.size() == 1) msg = builder.entries.get(0);

        if (msg.compareTo("") != 0) {
            ValueCallback callbackEx = new ValueCallback(builder) {
                public void DissmasFunction(Bundle result, boolean activated) {
                    // The callback casts the value to FormView, so LedgerPrinter has to be one.
                    FormView builder = (FormView) this.value;
                    String saveFileName = builder.buildFileName();
                    builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                        public void CallbackJump(int result) {
                            shareImage((String) value);
                        }
                    });
                }
            };
            DialogHelper.showWithCallback(activity, "確認", msg, callbackEx);
        } else {
            // With no entries, the images are saved and shared without a dialog.
            String saveFileName = builder.buildFileName();
            builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                public void CallbackJump(int result) {
                    shareImage((String) value);
                }
            });
        }
    }


    // タイトル入力の有効無効を設定する
    public void setInputsEnabled(boolean isEnable) {
        (findViewById(R.id.start_filename)).setEnabled(isEnable);
        (findViewById(R.id.start_init_day)).setEnabled(isEnable);

        (findViewById(R.id.zoksettei_sp4c)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_sp5c)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_sp6c)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_sp7c)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_track1spinner)).setEnabled(isEnable);
        (findViewById(R.id.kensyuudataout)).setEnabled(isEnable);
        (findViewById(R.id.kensyuustarttap)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_sp2edt)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_sp3edt)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_edt_bango)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_new_jusyu)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_new_zaityo)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_photsatuei)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_sousekisatuei)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_photddsatuei)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_genbameiedt)).setEnabled(isEnable);

        (findViewById(R.id.zoksettei_gpsbtn)).setEnabled(isEnable);
        (findViewById(R.id.zoksettei_gpsbtn)).setVisibility(View.GONE);                //非表示
        (findViewById(R.id.zoksettei_gpsedlook)).setVisibility(View.GONE);        //非表示
        (findViewById(R.id.zoksettei_zaityoulinearlayout)).setVisibility(View.GONE);    //非表示
        (findViewById(R.id.zoksettei_jusyulinearlayout)).setVisibility(View.GONE);    //非表示

        // Whatever isEnable is, the GPS button, the acquired indicator and two rows were hidden
        // above; loadFormFields later shows one of the first two depending on degree.
        final int attr1i = AppKensyuuApplication.configStore2.getInt("検収開始前属性１表示");
        final int attr2i = AppKensyuuApplication.configStore2.getInt("検収開始前属性２表示");
        final int attr3i = AppKensyuuApplication.configStore2.getInt("検収開始前属性３表示");
        final int attr4i = AppKensyuuApplication.configStore2.getInt("検収開始前属性４表示");

        // Each attribute row is visible only when its config value is exactly 1; 0, a missing
        // value or any other number hides it.
        if (attr1i != 1) findViewById(R.id.kensyuufront_zoku1displayout).setVisibility(View.GONE);
        else findViewById(R.id.kensyuufront_zoku1displayout).setVisibility(View.VISIBLE);
        if (attr2i != 1) findViewById(R.id.kensyuufront_zoku2displayout).setVisibility(View.GONE);
        else findViewById(R.id.kensyuufront_zoku2displayout).setVisibility(View.VISIBLE);
        if (attr3i != 1) findViewById(R.id.kensyuufront_zoku3displayout).setVisibility(View.GONE);
        else findViewById(R.id.kensyuufront_zoku3displayout).setVisibility(View.VISIBLE);
        if (attr4i != 1) findViewById(R.id.kensyuufront_zoku4displayout).setVisibility(View.GONE);
        else findViewById(R.id.kensyuufront_zoku4displayout).setVisibility(View.VISIBLE);


        (findViewById(R.id.zoksettei_mlsousinflag)).setEnabled(isEnable);
        (findViewById(R.id.ml_sousin2)).setEnabled(isEnable);
        (findViewById(R.id.kensyuuprinter)).setEnabled(isEnable);
        (findViewById(R.id.kensyuuprinter_Other)).setEnabled(isEnable);    //プリンター印刷　他

        // Captions come from config and are reapplied on every call, so a caption change shows the
        // next time inputs are enabled or disabled.
        final String val1 = AppKensyuuApplication.configStore2.getStringOrEmpty("属性１ＴＬ");
        final String val2 = AppKensyuuApplication.configStore2.getStringOrEmpty("属性２ＴＬ");
        final String val3 = AppKensyuuApplication.configStore2.getStringOrEmpty("属性３ＴＬ");
        final String val4 = AppKensyuuApplication.configStore2.getStringOrEmpty("属性４ＴＬ");

        ((TextView) findViewById(R.id.zokutitlecaption1)).setText(val1);
        ((TextView) findViewById(R.id.zokutitlecaption2)).setText(val2);
        ((TextView) findViewById(R.id.zokutitlecaption3)).setText(val3);
        ((TextView) findViewById(R.id.zokutitlecaption4)).setText(val4);

        // The date edit buttons and the receipt date follow isEnable like the other inputs.
        findViewById(R.id.zoksettei_kensyuuday_edit).setEnabled(isEnable);
        findViewById(R.id.zoksettei_uketukeday_edit).setEnabled(isEnable);
        findViewById(R.id.start_uketuke_day).setEnabled(isEnable);

        (findViewById(R.id.zoksettei_nishumeiedt)).setEnabled(isEnable);        //個別属性１入力
    }

    // 入力内容をデータへ反映する。変更があればtrueを返す
    public boolean saveFormToSettings() {
        // 初期化が終わる前は何もしない
        if (firstLayout == true) return false;

        // A disabled start button, as left by setInputsEnabled(false), turns the whole save into a
        // no-op that returns false.
        if (!(findViewById(R.id.kensyuustarttap)).isEnabled()) return false;
        boolean raiseDirtyFlag = false;
        TextView edit = null;

        // 検収日
        edit = ((TextView) findViewById(R.id.start_init_day));
        // Every dataStore field compared in this method must be non-null, since compareTo is
        // called on it. A field changes, and raises the flag, only when its text differs.
        if (activity.dataStore.examDate.compareTo(edit.getText().toString()) != 0) {
            activity.dataStore.examDate = edit.getText().toString();
            raiseDirtyFlag = true;
        }

        // 受付日
        edit = ((TextView) findViewById(R.id.start_uketuke_day));
        if (activity.dataStore.receiptDate.compareTo(edit.getText().toString()) != 0) {
            activity.dataStore.receiptDate = edit.getText().toString();
            raiseDirtyFlag = true;
        }

        // 出材者
        String val = ((vcComboBox) findViewById(R.id.zoksettei_sp2edt)).getText().toString().replace(",", "，");
        // ASCII commas are replaced with full-width ones, so the stored shipper and the other
        // comma-filtered fields hold no ASCII comma.
        if (activity.dataStore.shipper.compareTo(val) != 0) {
            activity.dataStore.shipper = val;
            raiseDirtyFlag = true;
        }

        // 検収実施者
        val = ((vcComboBox) findViewById(R.id.zoksettei_sp3edt)).getText().toString().replace(",", "，");
        if (activity.dataStore.examiner.compareTo(val) != 0) {
            activity.dataStore.examiner = val;
            raiseDirtyFlag = true;
        }

        // 属性１
        val = ((vcComboBox) findViewById(R.id.zoksettei_sp4c)).getText().toString().replace(",", "，");
        if (activity.dataStore.attr1.compareTo(val) != 0) {
            activity.dataStore.attr1 = val;
            raiseDirtyFlag = true;
        }

        // 属性２
        val = ((vcComboBox) findViewById(R.id.zoksettei_sp5c)).getText().toString().replace(",", "，");
        if (activity.dataStore.attr2.compareTo(val) != 0) {
            activity.dataStore.attr2 = val;
            raiseDirtyFlag = true;
        }

        // 属性３
        val = ((vcComboBox) findViewById(R.id.zoksettei_sp6c)).getText().toString().replace(",", "，");
        if (activity.dataStore.attr3.compareTo(val) != 0) {
            activity.dataStore.attr3 = val;
            raiseDirtyFlag = true;
        }

        // 属性４
        val = ((vcComboBox) findViewById(R.id.zoksettei_sp7c)).getText().toString().replace(",", "，");
        if (activity.dataStore.attr4.compareTo(val) != 0) {
            activity.dataStore.attr4 = val;
            raiseDirtyFlag = true;
        }

        // ロット番号
        val = ((EditText) findViewById(R.id.zoksettei_edt_bango)).getText().toString().replace(",", "，");
        if (activity.dataStore.lotNumber.compareTo(val) != 0) {
            activity.dataStore.lotNumber = val;
            raiseDirtyFlag = true;
        }

        // 樹種
        EditText edit_remove = ((EditText) findViewById(R.id.zoksettei_new_jusyu));
        // Tree species and lumber length are stored exactly as typed, without comma replacement.
        if (activity.dataStore.treeSpecies.compareTo(edit_remove.getText().toString()) != 0) {
            activity.dataStore.treeSpecies = edit_remove.getText().toString();
            raiseDirtyFlag = true;
        }

        // 材長
        edit_remove = ((EditText) findViewById(R.id.zoksettei_new_zaityo));
        if (activity.dataStore.lumberLength.compareTo(edit_remove.getText().toString()) != 0) {
            activity.dataStore.lumberLength = edit_remove.getText().toString();
            raiseDirtyFlag = true;
        }

        // 現場名
        val = ((vcComboBox) findViewById(R.id.zoksettei_genbameiedt)).getText().toString().replace(",", "，");
        if (activity.dataStore.siteName.compareTo(val) != 0) {
            activity.dataStore.siteName = val;
            raiseDirtyFlag = true;
        }

        //個別属性１（設定に保存のみ）
        vcComboBox personalBox = ((vcComboBox) findViewById(R.id.zoksettei_nishumeiedt));
        // The personal attribute is written to config, not to dataStore, and saved on every call
        // whether or not it changed. It never raises the dirty flag.
        AppKensyuuApplication.configStore2.setString("タップ個別1", personalBox.getText().toString());
        AppKensyuuApplication.configStore2.save(ConfigStore.basePath, (Context) null);

        // トラック型式
        Spinner sp = (Spinner) findViewById(R.id.zoksettei_track1spinner);
        // getSelectedItem relies on initTrackSpinner having filled the spinner; the six fixed
        // entries mean a selection always exists after that.
        val = sp.getSelectedItem().toString();
        if (activity.dataStore.trackType.compareTo(val) != 0) {
            activity.dataStore.trackType = val;
            raiseDirtyFlag = true;
        }

        return raiseDirtyFlag;
    }

    /**
     * Resets the LabelItem counter and renders a SummaryBuilder titled with a copy of param.
     * Unlike the other print methods, every message is shown.
     */
    public void printSummary(String param) {
        LabelItem.counter = 0;
        SummaryBuilder builder = new SummaryBuilder();
        builder.activity = activity;
        builder.dataSource = activity.dataStore;
        builder.title = new String(param);

        builder.renderPages();
        String msg = "";

        // Any message brings up the dialog, one message a line.
        if (builder.messages.size() > 0)
            msg = TextUtils.join("\r\n", builder.messages);

        if (msg.compareTo("") != 0) {
            // The dismissal result is ignored, so the summary images are saved and shared however
            // the dialog closes.
            ValueCallback callbackEx = new ValueCallback(builder) {
                public void DissmasFunction(Bundle result, boolean activated) {
                    SummaryBuilder builder = (SummaryBuilder) this.value;
                    String saveFileName = builder.buildFileName();
                    builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                        public void CallbackJump(int result) {
                            shareImage((String) value);
                        }
                    });
                }
            };
            DialogHelper.showWithCallback(activity, "確認", msg, callbackEx);
        } else {
            // With no messages, the images are saved and shared straight away.
            String saveFileName = builder.buildFileName();
            builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                public void CallbackJump(int result) {
                    shareImage((String) value);
                }
            });
        }
    }

    //フォームのロード
    public void loadFormFields(boolean clearOnly) {
        // Suggestion lists come from the activity's config items, matched by group title below.
        ArrayList<DataItem> items = activity.config.items;
        int size = items.size();

        ArrayList<String> lstShipper = new ArrayList<>();
        ArrayList<String> lstExaminer = new ArrayList<>();
        ArrayList<String> lstTreeSpecies = new ArrayList<>();
        ArrayList<String> lstLumberLength = new ArrayList<>();
        ArrayList<String> lstAttr1 = new ArrayList<>();
        ArrayList<String> lstAttr2 = new ArrayList<>();
        ArrayList<String> lstAttr3 = new ArrayList<>();
        ArrayList<String> lstAttr4 = new ArrayList<>();
        ArrayList<String> lstSitename = new ArrayList<>();
        ArrayList<String> lstPersonalSitename = new ArrayList<>();

        vcComboBox cbSousei = (vcComboBox) findViewById(R.id.zoksettei_nishumeiedt);    // 個別属性１
        vcComboBox cbShipper = (vcComboBox) findViewById(R.id.zoksettei_sp2edt);        // 出材者
        vcComboBox cbExaminer = (vcComboBox) findViewById(R.id.zoksettei_sp3edt);        // 検収実施者
        vcComboBox cbTreeSpecies = (vcComboBox) findViewById(R.id.zoksettei_new_jusyu);    // 樹種
        vcComboBox cbLumberLength = (vcComboBox) findViewById(R.id.zoksettei_new_zaityo);    // 材長
        vcComboBox cbAttr1 = (vcComboBox) findViewById(R.id.zoksettei_sp4c);    // 属性１
        vcComboBox cbAttr2 = (vcComboBox) findViewById(R.id.zoksettei_sp5c);    // 属性２
        vcComboBox cbAttr3 = (vcComboBox) findViewById(R.id.zoksettei_sp6c);    // 属性３
        vcComboBox cbAttr4 = (vcComboBox) findViewById(R.id.zoksettei_sp7c);    // 属性４
        vcComboBox cbSiteName = (vcComboBox) findViewById(R.id.zoksettei_genbameiedt);    // 現場名

        // The two fields are made non-focusable, which keeps the keyboard away from them.
        cbTreeSpecies.setFocusable(false);
        cbLumberLength.setFocusable(false);

        // All ten combo boxes are emptied first, so clearOnly == true leaves them blank and a
        // reload never shows stale text.
        cbSousei.setText("");                        // 個別属性１
        cbShipper.setText("");                        // 出材者
        cbExaminer.setText("");                        // 検収実施者
        cbTreeSpecies.setText("");                    // 樹種
        cbLumberLength.setText("");                // 材長
        cbAttr1.setText("");            // 属性１
        cbAttr2.setText("");            // 属性２
        cbAttr3.setText("");            // 属性３
        cbAttr4.setText("");            // 属性４
        cbSiteName.setText("");            // 現場名

        if (clearOnly == false) {
            // Index order matters: 0 to 4 are shipper, examiner and attributes 1 to 3, 5 and 6 are
            // tree species and length, 7 is site name, 8 is attribute 4 and 9 is the personal
            // attribute, and both chains below use this mapping.
            for (int i = 0; i < 10; i++) {
                String title = "";
                if (i == 0) title = "出材者";
                else if (i == 1) title = "検収実施者";
                else if (i == 2) title = "属性1";
                else if (i == 3) title = "属性2";
                else if (i == 4) title = "属性3";
                else if (i == 5) title = "樹種";
                else if (i == 6) title = "材長";
                else if (i == 7) title = "現場名";
                else if (i == 8) title = "属性4";
                else if (i == 9) title = "個別属性1";


                // A group that is missing leaves its list empty, so that combo gets no
                // suggestions.
                DataItem group = DataItem.findByName(items, title);

                if (group != null) {
                    int count = group.values.size();

                    for (int i2 = 0; i2 < count; i2++) {
                        String value = group.values.get(i2);
                        if (i == 0) lstShipper.add(value);                    //  出材者
                        else if (i == 1) lstExaminer.add(value);            //  検収実施者

                        else if (i == 5) lstTreeSpecies.add(value);            //  樹種
                        else if (i == 6) lstLumberLength.add(value);        //　材長

                        else if (i == 2) lstAttr1.add(value);                //  属性１
                        else if (i == 3) lstAttr2.add(value);                //  属性２
                        else if (i == 4) lstAttr3.add(value);                //  属性３
                        else if (i == 7) lstSitename.add(value);            //　現場名
                        else if (i == 8) lstAttr4.add(value);                //  属性４
                        else if (i == 9) lstPersonalSitename.add(value);    //  個別属性１
                    }
                }

                // 引き継ぎフォームクリア→一括転写
                if (i == 0) {            // 出材者
                    // Null dataStore fields are skipped and leave the box empty.
                    if (activity.dataStore.shipper != null) cbShipper.setText(activity.dataStore.shipper);
                } else if (i == 1) {    // 検収実施者
                    if (activity.dataStore.examiner != null)
                        cbExaminer.setText(activity.dataStore.examiner);
                } else if (i == 5) {    // 樹種
                    if (activity.dataStore.treeSpecies != null)
                        cbTreeSpecies.setText(activity.dataStore.treeSpecies);
                } else if (i == 6) { // 材長
                    if (activity.dataStore.lumberLength != null)
                        cbLumberLength.setText(activity.dataStore.lumberLength);
                } else if (i == 2) {    // 属性１
                    if (activity.dataStore.attr1 != null) cbAttr1.setText(activity.dataStore.attr1);
                } else if (i == 3) {    // 属性２
                    if (activity.dataStore.attr2 != null) cbAttr2.setText(activity.dataStore.attr2);
                } else if (i == 4) {    // 属性３
                    if (activity.dataStore.attr3 != null) cbAttr3.setText(activity.dataStore.attr3);
                } else if (i == 7) { // 現場名
                    if (activity.dataStore.siteName != null)
                        cbSiteName.setText(activity.dataStore.siteName);
                } else if (i == 8) { // 属性４
                    if (activity.dataStore.attr4 != null) cbAttr4.setText(activity.dataStore.attr4);
                } else if (i == 9) { // 個別属性１
                    // The personal attribute comes from the same config key that
                    // saveFormToSettings writes.
                    cbSousei.setText(AppKensyuuApplication.configStore2.getStringOrEmpty("タップ個別1"));
                }
            }
        }

        if (clearOnly == false) {
            String strDate = activity.dataStore.examDate;
            // An empty inspection date is replaced with today's date in the same %4d年%02d月%02d日
            // form the date picker writes. It is set on dataStore here but stored only by a later
            // save.
            if (strDate.compareTo("") == 0) {
                CalendarDate date = CommonUtil.fileTimeToFields(CommonUtil.nowFileTime());
                strDate = String.format("%4d年%02d月%02d日", date.year, date.month, date.day);
                activity.dataStore.examDate = strDate;
            }

            // A non-empty degree shows the acquired indicator, otherwise the GPS button, which
            // undoes the hiding done by setInputsEnabled.
            if (!activity.dataStore.degree.equals("")) {
                findViewById(R.id.zoksettei_gpsbtn).setVisibility(View.GONE);//非表示
                findViewById(R.id.zoksettei_gpsedlook).setVisibility(View.VISIBLE);//表示
            } else {
                findViewById(R.id.zoksettei_gpsedlook).setVisibility(View.GONE);//非表示
                findViewById(R.id.zoksettei_gpsbtn).setVisibility(View.VISIBLE);//表示
            }

            TextView txt;
            txt = (TextView) (findViewById(R.id.start_init_day));
            txt.setText(activity.dataStore.examDate);
            txt = (TextView) (findViewById(R.id.start_uketuke_day));
            txt.setText(activity.dataStore.receiptDate);

            txt = (TextView) (findViewById(R.id.start_filename));
            txt.setText(activity.title);

            EditText edit = ((EditText) findViewById(R.id.zoksettei_edt_bango));
            edit.setText(activity.dataStore.lotNumber);

            ((TextView) (findViewById(R.id.zoksettei_phtoText))).setText(activity.dataStore.toText());    //写真名
            // Rebinding after setting the text is harmless, because the listener reads the text at
            // tap time.
            bindPhotoView((TextView) (findViewById(R.id.zoksettei_phtoText)), activity);

            // An empty send date shows 未送信 instead.
            String mlDateStr = "未送信";
            if (activity.dataStore.mlSendDate.compareTo("") != 0)
                mlDateStr = activity.dataStore.mlSendDate;
            ((TextView) (findViewById(R.id.zoksettei_mlsousinflag))).setText(mlDateStr);

            // initTrackSpinner selects the stored truck only when a title exists; the lookup below
            // selects it regardless of the title.
            initTrackSpinner();
            String select = activity.dataStore.trackType;
            final Spinner layout = (Spinner) findViewById(R.id.zoksettei_track1spinner);
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) layout.getAdapter();

            int position = -1;
            try {
                position = adapter.getPosition(select);
            } catch (Throwable e) {
            }
            // A value not in the list, -1, falls back to entry 0.
            layout.setSelection(position == -1 ? 0 : position);
        } else {
            // クリア時はテキストのみ
            ((TextView) (findViewById(R.id.start_init_day))).setText("");
            ((TextView) (findViewById(R.id.start_filename))).setText("設定されていません");
        }

        // Lists are attached on both paths, so clearing leaves every combo with an empty
        // suggestion list.
        cbShipper.setListItems(lstShipper, (Button) findViewById(R.id.zoksettei_sp2edtbtn));
        cbExaminer.setListItems(lstExaminer, (Button) findViewById(R.id.zoksettei_sp3edtbtn));

        Button newJusyu = (Button) findViewById(R.id.zoksettei_new_jusyubtn);
        Button newZaityou = (Button) findViewById(R.id.zoksettei_new_zaityobtn);
        cbTreeSpecies.setListItems(lstTreeSpecies, newJusyu);
        cbLumberLength.setListItems(lstLumberLength, newZaityou);

        cbAttr1.setListItems(lstAttr1, (Button) findViewById(R.id.zoksettei_sp4cbtn));
        cbAttr2.setListItems(lstAttr2, (Button) findViewById(R.id.zoksettei_sp5cbtn));
        cbAttr3.setListItems(lstAttr3, (Button) findViewById(R.id.zoksettei_sp6cbtn));
        cbAttr4.setListItems(lstAttr4, (Button) findViewById(R.id.zoksettei_sp7cbtn));

        cbSiteName.setListItems(lstSitename, (Button) findViewById(R.id.zoksettei_genbameiedtbtn));    //現場名
        cbSousei.setListItems(lstPersonalSitename, (Button) findViewById(R.id.zoksettei_nishumeiedtbtn));    //個別属性１

        // The date edit buttons are wired here rather than in initView, so they respond only after
        // the form has been loaded once.
        findViewById(R.id.zoksettei_kensyuuday_edit).setOnClickListener(this);
        findViewById(R.id.zoksettei_uketukeday_edit).setOnClickListener(this);

        // Each lumber length suggestion must parse as a number. The first one that does not shows
        // a single toast and ends the check.
        int maxSize = lstLumberLength.size();

        for (int itera = 0; itera < maxSize; itera++) {
            if (CommonUtil.isDouble(lstLumberLength.get(itera)) == false) {
                Toast.makeText(activity, "材長に数字以外が使用されています。修正してください", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Parses param the same way as printDocumentRange, into a keyword and a selection, then
     * renders, saves and shares. Any exception, a malformed param included, is dropped without a
     * message.
     */
    public void printKeyedForm(String param) {
        try {
            LabelItem.counter = 0;
            ReportPage builder = new ReportPage();
            builder.activity = activity;
            builder.data = activity.dataStore;
            builder.setKeyword(param.substring(param.indexOf(":") + 1, param.indexOf(",")));
            builder.setSelected(param.substring(param.indexOf(":", param.indexOf(",")) + 1, param.length()));
            builder.renderPages();
            String saveFileName = builder.buildFileName();
            builder.saveImages(saveFileName, new JumpCallback(saveFileName) {
                public void CallbackJump(int result) {
                    shareImage((String) value);
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Date edits and the two print buttons form one else-if chain; the other buttons are handled
     * by the separate ifs further down.
     */
    @Override
    public void onClick(View view) {
        //利用許可チェック　本体
        if (!DebugLog.logger.shouldAccept()) return;


        int id = view.getId();
        // Both date buttons open view mode 12. The chosen date is written only to the text field;
        // dataStore takes it on the next saveFormToSettings.
        if (id == R.id.zoksettei_kensyuuday_edit) {

            activity.setViewMode(12);
            if (activity.gameView.panelType12 != null) {
                activity.gameView.panelType12.setDateSelectListener(new DateSelectedCallback() {
                    @Override
                    public void onSelected(String result) {
                        // Slashes are removed before parsing, so a result in yyyy/mm/dd form
                        // reaches parse as yyyymmdd; a null parse shows the error toast.
                        CalendarDate temp = CalendarDate.parse(result.replace("/", ""));

                        if (temp != null) {
                            String strDate = String.format("%4d年%02d月%02d日", temp.year, temp.month, temp.day);
                            ((TextView) (findViewById(R.id.start_init_day))).setText(strDate);
                        } else {
                            Toast.makeText(activity, "エラーが発生[YED-92134]", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // stDate is set after the listener so the panel starts from the stored date.
                activity.gameView.panelType12.stDate = activity.dataStore.examDate;
            }
        } else if (id == R.id.zoksettei_uketukeday_edit) {
            activity.setViewMode(12);
            if (activity.gameView.panelType12 != null) {
                activity.gameView.panelType12.setDateSelectListener(new DateSelectedCallback() {
                    @Override
                    public void onSelected(String result) {
                        CalendarDate temp = CalendarDate.parse(result.replace("/", ""));

                        if (temp != null) {
                            String strDate = String.format("%4d年%02d月%02d日", temp.year, temp.month, temp.day);
                            ((TextView) (findViewById(R.id.start_uketuke_day))).setText(strDate);
                        } else {
                            Toast.makeText(activity, "エラーが発生[受付日]", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                activity.gameView.panelType12.stDate = activity.dataStore.receiptDate;
            }
        }
        else if (id == R.id.kensyuuprinter) {
            saveFormToSettings();
            // The config value picks the print type, with the same meanings as in loadPrintList: 7
            // XML, 6 data file, 0 to 5 lists.
            final int startnum = AppKensyuuApplication.configStore2.getInt("帳票印刷タイプ");
            loadPrintList(startnum);
        }
        else if (id == R.id.kensyuuprinter_Other) {
            {
                // The menu listener is replaced on every tap. Each of the seven items calls
                // loadPrintList with its own number, 0 to 6.
                view.setOnCreateContextMenuListener(new TaggedMenuListener(null) {
                            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                activity.contextMenuHelper.addMenuItem(menu, "従来版(材積なし)", 2400, 0, new Integer(0), new MenuCallback() {
                                    @Override
                                    public void onMenuAction(Object param) {
                                        int n = 0;
                                        loadPrintList(n);
                                    }
                                });
                                activity.contextMenuHelper.addMenuItem(menu, "材積あり", 2400, 1, new Integer(0), new MenuCallback() {
                                    @Override
                                    public void onMenuAction(Object param) {
                                        int n = 1;
                                        loadPrintList(n);
                                    }
                                });
                                activity.contextMenuHelper.addMenuItem(menu, "国有林_一般", 2400, 1, new Integer(0), new MenuCallback() {
                                    @Override
                                    public void onMenuAction(Object param) {
                                        int n = 2;
                                        loadPrintList(n);
                                    }
                                });
                                activity.contextMenuHelper.addMenuItem(menu, "国有林_一般70まで", 2400, 1, new Integer(0), new MenuCallback() {
                                    @Override
                                    public void onMenuAction(Object param) {
                                        int n = 3;
                                        loadPrintList(n);
                                    }
                                });
                                activity.contextMenuHelper.addMenuItem(menu, "国有林_一般_小径", 2400, 1, new Integer(0), new MenuCallback() {
                                    @Override
                                    public void onMenuAction(Object param) {
                                        int n = 4;
                                        loadPrintList(n);
                                    }
                                });
                                activity.contextMenuHelper.addMenuItem(menu, "国有林_秋田スギ", 2400, 1, new Integer(0), new MenuCallback() {
                                    @Override
                                    public void onMenuAction(Object param) {
                                        int n = 5;
                                        loadPrintList(n);
                                    }
                                });
                                activity.contextMenuHelper.addMenuItem(menu, "国有林_層積", 2400, 1, new Integer(0), new MenuCallback() {
                                    @Override
                                    public void onMenuAction(Object param) {
                                        int n = 6;
                                        loadPrintList(n);
                                    }
                                });

                            }

                        }
                );
                // setOnCreateContextMenuListener also makes the view long-clickable, so
                // performLongClick opens the menu built just above.
                view.performLongClick();
            }
            // Returning here keeps the independent ifs below from seeing this id.
            return;
        }
        {
            // Needs a title. With no stored position, a yes answer runs acquireGps(0), which
            // replays this click once the fix is stored. A no answer starts without a position
            // unless the voice setting is on and a network is connected.
            if (id == R.id.kensyuustarttap) {
                try {
                    if (!activity.isTitleEmpty()) {
                        saveFormToSettings();
                        activity.saveAndUpload();

                        if (activity.dataStore.degree.compareTo("") == 0)
                        {
                            DialogHelper.showTwoButtons(activity, "GPS取得確認",
                                    "この場所の緯度経度を登録します。\r\n（あとで取得することも可能です）",
                                    "はい", "キャンセル", new zallavan.kensyuu.control.ResultCallback() {
                                        @Override
                                        public void DissmasFunction(Bundle result, boolean activated) {
                                            if (result != null && result.getBoolean("result")) {
                                                acquireGps(0);
                                            } else {
                                                // GPS未取得でもスタートする場合
                                                AppKensyuuApplication app = (AppKensyuuApplication) activity.getApplication();
                                                boolean netcheck = CommonUtil.isNetworkConnected(activity);
                                                // With voice recognition enabled ("1") and a network
                                                // connected, the user is offered the airplane-mode
                                                // settings instead of starting; view mode 8 opens
                                                // only on the other path.
                                                if (zallavan.kensyuu.AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use").compareTo("1") == 0 && netcheck) {
                                                    DialogHelper.showTwoButtons(activity, "音声認識",
                                                            "インターネットに接続しています。\n機内モードにしてください。\n設定画面を表示しますか？",
                                                            "はい", "キャンセル", this::openAirplaneSettings);
                                                } else {
                                                    activity.setViewMode(8);
                                                }
                                            }
                                        }

                                        private void openAirplaneSettings(Bundle result, boolean activated) {
                                            if (result != null && result.getBoolean("result")) {
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    });
                        } else {
                            // With a position already stored, the same voice and network check
                            // shows only a message and does not start.
                            boolean netcheck;
                            AppKensyuuApplication app = (AppKensyuuApplication) activity.getApplication();
                            netcheck = CommonUtil.isNetworkConnected(activity);
                            if (zallavan.kensyuu.AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use").compareTo("1") == 0 && netcheck) {
                                DialogHelper.showMessage(activity, "確認", "インターネットに接続しています。音声認識がオンラインです。\r\n機内モードにしてください。");
                            } else activity.setViewMode(8);
                        }
                    }
                } catch (Throwable e) {
                    // Any error from the start path is logged with the TapErr_ prefix instead of
                    // ending the click.
                    DebugLog.showAndLog("TapErr_" + e.toString());
                }
            }
            // Saves the record before switching to view mode 4, so that view reads current data.
            if (id == R.id.kensyuudataout) {
                {
                    if (!activity.isTitleEmpty()) {
                        saveFormToSettings();
                        activity.saveAndUpload();
                        activity.setViewMode(4);
                    }
                }
            }
        }


        if (id == R.id.removetest) {
            if (!activity.isTitleEmpty()) {
                // Builds a fixed list of three files under the sdcard path and hands it to
                // uploadData, only when a title exists and the start view is found.
                ViewflipStart start = activity.findViewflipStart();
                if (start != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    String filename = CommonUtil.getSdcardPath() + "層積計算.JPG";
                    list.add(filename);

                    filename = CommonUtil.getSdcardPath() + "丸太層積/2017年03月16日 15時25分39秒 層積計算1.csv";
                    list.add(filename);
                    filename = CommonUtil.getSdcardPath() + "誤変換LOG_RB20170502-184146.txt";
                    list.add(filename);

                    start.uploadData(list);
                }
            }
        }

        // With no stored position, a yes answer runs acquireGps(1), which replays this click and
        // then reaches takePhoto with the new position. A no answer takes the photo without a
        // position.
        if (id == R.id.zoksettei_photddsatuei) {
            if (activity.dataStore.degree.compareTo("") == 0)
            {
                DialogHelper.showTwoButtons(activity, "GPS取得確認",
                        "この場所の緯度経度を登録します。\r\n（あとで取得することも可能です）",
                        "はい", "キャンセル", new zallavan.kensyuu.control.ResultCallback() {
                            @Override
                            public void DissmasFunction(Bundle result, boolean activated) {
                                if (result != null && result.getBoolean("result")) {
                                    acquireGps(1);
                                } else {
                                    takePhoto();
                                }
                            }
                        });
            } else takePhoto();
        }


        // 99 matches no replay case, so this button only stores the position and swaps the GPS
        // views.
        if (id == R.id.zoksettei_gpsbtn) {
            acquireGps(99);
        }
        // Same GPS prompt as above, with acquireGps(2). Both the no answer and the already-located
        // path save the form before opening view mode 9.
        if (id == R.id.zoksettei_photsatuei) {
            if (activity.dataStore.degree.compareTo("") == 0)
            {
                DialogHelper.showTwoButtons(activity, "GPS取得確認",
                        "この場所の緯度経度を登録します。\r\n（あとで取得することも可能です）",
                        "はい", "キャンセル", new zallavan.kensyuu.control.ResultCallback() {
                            @Override
                            public void DissmasFunction(Bundle result, boolean activated) {
                                if (result != null && result.getBoolean("result")) {
                                    acquireGps(2);
                                } else {
                                    {
                                        saveFormToSettings();
                                        activity.saveAndUpload();
                                        activity.setViewMode(9);
                                    }
                                }
                            }
                        });
            } else {
                saveFormToSettings();
                activity.saveAndUpload();
                activity.setViewMode(9);
            }
        }

        if (id == R.id.zoksettei_sousekisatuei) {
            // The callback's result is ignored. reload is posted to uiHandler so the save and the
            // switch to view mode 14 run on that handler's thread.
            activity.getDeepLearning().start(new Callback() {
                @Override
                public void CallbackJump(int result) {
                    activity.uiHandler.post(() -> reload());
                }

                private void reload() {
                    try {
                        saveFormToSettings();
                        activity.saveAndUpload();
                        activity.setViewMode(14);
                    } catch (Throwable t) {
                        // Errors while reloading are caught and dropped.
                        String s = t.toString();
                    }
                }
            });
        }

        if (id == R.id.kensyuu_testbtn) {
            {
                // Takes a sample-named photo and only shows part 3 of its path in the photo text.
                // Nothing is added to dataStore, and the return below keeps later branches from
                // running.
                CameraIntentLauncher chRet = new CameraIntentLauncher();
                chRet.setActivity(this.activity);

                chRet.setPosition(((activity.dataStore.degree == null) || (activity.dataStore.degree.compareTo("") == 0)) ? null : GeoMath.parseCoordinatePair(activity.dataStore.degree, null));
                chRet.setCallback(new ResultCallback() {
                    public void onResult(Object result) {
                        final String file = (String) result;
                        String nextNewFile = CommonUtil.getPathPart(file, 3);
                        TextView txt = (TextView) (findViewById(R.id.zoksettei_phtoText));
                        txt.setText(nextNewFile);
                    }
                });
                chRet.useSampleName = true;
                chRet.capturePhoto(null);
            }
            return;
        }

        // Apart from the shouldAccept gate, this button does nothing.
        if (id == R.id.kensyuu_MailTest) {
            return;
        }

        if (id == R.id.ml_sousin2) {
            // The send button is briefly disabled first, whether or not a title exists.
            CommonUtil.createDisableBrieflyTask(ActKensyuuSystemActivity.uiHandler, view);
            if (!activity.isTitleEmpty()) {
                saveFormToSettings();
                activity.saveAndUpload();
                // レコードも個別属性も無い場合は確認してから送信する
                if (activity.dataStore.treeList.size() == 0 && activity.dataStore.getStore().getRows().size() == 0
                        && activity.dataStore.customAttr1.compareTo("") == 0
                        && activity.dataStore.customAttr2.compareTo("") == 0) {
                    // A record with no trees, no store rows and neither custom attribute asks
                    // first; only a yes answer continues to the photo check.
                    DialogHelper.showTwoButtons(activity, "確認",
                            "レコード無しでの送信モードですが、個別属性１，２が未入力です。",
                            "続行する", "キャンセル", new zallavan.kensyuu.control.ResultCallback() {
                                @Override
                                public void DissmasFunction(Bundle result, boolean activated) {
                                    if (result != null && result.getBoolean("result")) {
                                        checkPhotosBeforeSend();
                                    }
                                }
                            });
                    return;
                }
                // checkPhotosBeforeSend runs after the form has been saved, so sending reads
                // current data.
                checkPhotosBeforeSend();
            }
        }
    }

    /**
     * The first layout pass with changed bounds posts the scaling work and then a nested post for
     * the truck spinner and the panel. Later passes with unchanged bounds post a panel toggle once
     * layoutDone is set.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            if (this.firstLayout) {
                // Posting defers scaling until after this layout pass, so the size changes are not
                // made while the layout is running.
                this.activity.uiHandler.post(new Runnable() {
                    public void run() {
                        NumberCodec textRate = new NumberCodec();
                        NumberCodec layoutRate = new NumberCodec();
                        // applyScale fills the two NumberCodec holders, whose values become the
                        // text and layout scale factors.
                        DeviceInfo.applyScale(textRate, layoutRate);
                        CommonUtil.scaleTextSize(kensyuuinitialView.this, (float) textRate.getValue());
                        CommonUtil.scaleLayout(kensyuuinitialView.this, (float) layoutRate.getValue());

                        activity.traceFlickerActive = true;

                        // The nested post runs after the scaling runnable has finished.
                        activity.uiHandler.post(new Runnable() {
                            public void run() {
                                initTrackSpinner();

                                int mode = AppKensyuuApplication.configStore2.getInt("帳票印刷タイプ");
                                // Only print type 7 keeps the config panel as laid out; every
                                // other type hides it.
                                if (mode != 7) {
                                    findViewById(R.id.Linear_KyoutanbaConfig).setVisibility(View.GONE);
                                }
                                kensyuuinitialView.this.layoutDone = true;
                            }
                        });
                    }
                });
                // This is set at once rather than in the posted work, so saveFormToSettings is
                // enabled even before the spinner has been set up.
                this.firstLayout = false;
            }
        } else if (this.layoutDone) {
            // 帳票印刷タイプが7の時だけ設定欄を表示する
            Handler handler;
            Runnable runnable;
            // Config is read on every unchanged layout pass, so a changed print type shows or
            // hides the panel at the next layout. The change is posted so it runs after the pass
            // rather than inside it.
            if (AppKensyuuApplication.configStore2.getInt("帳票印刷タイプ") != 7) {
                handler = ActKensyuuSystemActivity.uiHandler;
                runnable = () -> hideKyoutanbaConfig();
            } else {
                handler = ActKensyuuSystemActivity.uiHandler;
                runnable = () -> showKyoutanbaConfig();
            }
            handler.post(runnable);
        }
    }
}
