/*
 * Start screen of the inspection flow, inflated from kensyuuview_s into this LinearLayout.
 * populateViews fills six spinners from activity.config.items, putting "未設定" first and
 * preselecting the values held in activity.dataStore, then shows the date, title, number and photo
 * text. saveChanges copies the screen back into dataStore. Each action button validates the
 * number, saves, uploads through the activity and switches its view mode. On the first changed
 * layout, text and layout are scaled once. After that, firstLayout is false and saveChanges is
 * allowed to write.
 */
package zallavan.kensyuu;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.GeoMath;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CalendarDate;

import java.util.ArrayList;

public class kensyuuinitialView_s extends LinearLayout implements View.OnClickListener
{
    /**
     * Set in setupViews by casting the constructor's context, so this view can only be created
     * inside ActKensyuuSystemActivity.
     */
    ActKensyuuSystemActivity activity = null;

    /**
     * Stays true until onLayout first sees a changed layout; until then saveChanges writes
     * nothing.
     */
    boolean firstLayout = true;
    public kensyuuinitialView_s(Context context) {
        super(context);
        setupViews(context);
     }
    public kensyuuinitialView_s(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
     }


    private void init(){
       	
    }
    ProgressDialog progressDialog = null;

    protected void setupViews(Context context){
        activity = (ActKensyuuSystemActivity)context;
        activity.getLayoutInflater().inflate(R.layout.kensyuuview_s, this);
        findViewById(R.id.kensyuustart).setOnClickListener(this);
        findViewById(R.id.kensyuudataout).setOnClickListener(this);

        Button buttonTest = ((Button)findViewById(R.id.kensyuudataout));

        ((Button) findViewById(R.id.zoksettei_photsatuei)).setOnClickListener(this);
        init();

    }

    /**
     * Disabling here also disables kensyuustart, which makes saveChanges report no change.
     */
    public void setControlsEnabled(boolean flag) {
        findViewById(R.id.start_filename).setEnabled(flag);
        findViewById(R.id.start_init_day).setEnabled(flag);
        findViewById(R.id.zoksettei_sp2).setEnabled(flag);
        findViewById(R.id.zoksettei_sp3).setEnabled(flag);
        findViewById(R.id.zoksettei_sp4).setEnabled(flag);
        findViewById(R.id.zoksettei_sp5).setEnabled(flag);
        findViewById(R.id.kensyuudataout).setEnabled(flag);
        findViewById(R.id.kensyuustart).setEnabled(flag);
        findViewById(R.id.zoksettei_edt_bango).setEnabled(flag);
        findViewById(R.id.zoksettei_sp6).setEnabled(flag);
        findViewById(R.id.zoksettei_sp7).setEnabled(flag);
        findViewById(R.id.zoksettei_photsatuei).setEnabled(flag);
    }

    /**
     * On a non-integer number, shows a message dialog and returns false so the caller stops before
     * saving.
     */
    public boolean validateNumberInput() {
        EditText zoktext = (EditText) findViewById(R.id.zoksettei_edt_bango);
        String str = zoktext.getText().toString();
        if (!CommonUtil.isInt(str)) {
            DialogHelper.showMessage(activity, "確認", "番号には数字を使ってください。");
            return false;
        }
        return true;
    }

    /**
     * With flag true no spinner is picked in the loop, so the six spinners are left as they are
     * and only the date and file-name fields are reset.
     */
    public void populateViews(boolean flag){
        ArrayList<DataItem> groups = activity.config.items;
        groups.size();
        // Index 0 to 5 pairs spinners sp2 to sp7 with the item group names used to look up their
        // values.
        for (int i = 0; i < 6; i++) {
            Spinner spSpinner = null;
            String selectedItems= "";
            try {
                if (!flag) {
                    if (i == 0) {
                        Spinner sp = (Spinner) findViewById(R.id.zoksettei_sp2);
                        selectedItems = "作業名";
                        spSpinner = sp;
                    } else if (i == 1) {
                        Spinner sp = (Spinner) findViewById(R.id.zoksettei_sp3);
                        selectedItems = "所有者";
                        spSpinner = sp;
                    } else if (i == 2) {
                        Spinner sp = (Spinner) findViewById(R.id.zoksettei_sp4);
                        selectedItems = "森林属性";
                        spSpinner = sp;
                    } else if (i == 3) {
                        Spinner sp = (Spinner) findViewById(R.id.zoksettei_sp5);
                        selectedItems = "検収実施者";
                        spSpinner = sp;
                    } else if (i == 4) {
                        Spinner sp = (Spinner) findViewById(R.id.zoksettei_sp6);
                        selectedItems = "樹種";
                        spSpinner = sp;
                    } else if (i == 5) {
                        Spinner sp = (Spinner) findViewById(R.id.zoksettei_sp7);
                        selectedItems = "樹高";
                        spSpinner = sp;
                    }
                }
                String keyName = "item_default_" + selectedItems;

                if (spSpinner != null) {
		    		/* スピナーのアダプタを作成(1) */
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            activity,
                            android.R.layout.simple_spinner_item);

		    		/* スピナーのアダプタを作成(2) */
                    adapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item);


		    		/* スピナーのアダプタを作成(3) */
                    adapter.add("未設定");

                    // When no group carries this name, the spinner's adapter and selection are
                    // left unchanged.
                    DataItem group = DataItem.findByName(groups, selectedItems);
                    if (group != null) {
                        if (group.values != null) {
                            for (int j = 0, nItems = group.values.size(); j < nItems; j++) {
                                adapter.add(group.values.get(j));
                            }
                        } else {
                            // A group without a value list leaves the spinner disabled and showing
                            // only "未設定".
                            spSpinner.setEnabled(false);
                        }

		    			

		    			/* デフォルト値の保存があれば選択する */
                        int defaultIndex = -1;

                        if (!(flag)) {

                            if (selectedItems.compareTo("作業名") == 0) {
                                defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.jobName);
                            }
                            if (selectedItems.compareTo("所有者") == 0) {
                                defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.owner);
                            }
                            if (selectedItems.compareTo("森林属性") == 0) {
                                defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.forestAttr);
                            }
                            if (selectedItems.compareTo("検収実施者") == 0) {
                                defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.examiner);
                            }
                            if (selectedItems.compareTo("樹種") == 0) {
                                defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.treeSpecies2);
                            }
                            if (selectedItems.compareTo("樹高") == 0) {
                                defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.treeHeight);
                            }
                        }
                        // A -1 from indexOfItem falls back to index 0, the "未設定" entry.
                        if (defaultIndex == -1) {
                            defaultIndex = 0;
                        }

		    			/* (3)で作成したアダプタをスピナーに登録 Adapterを登録 */
                        spSpinner.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // The count is at least 1 because of "未設定"; an index past the end also
                        // falls back to 0.
                        if (adapter.getCount() > 0) {
                            if (adapter.getCount() > defaultIndex) {
                                spSpinner.setSelection(defaultIndex);
                            } else {
                                spSpinner.setSelection(0);
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                // The catch is inside the loop, so one failing spinner shows a toast and the
                // others are still filled.
                Toast.makeText(activity, "system error:AX210", Toast.LENGTH_LONG).show();
            }
        }

        if (!flag) {
        	/*検収実施日を表示する**/
            if (activity.dataStore.examDate.compareTo("") == 0) {
                CalendarDate gdat = CommonUtil.fileTimeToFields(CommonUtil.nowFileTime());
                String Text = String.format("%4d年%02d月%02d日", gdat.year, gdat.month, gdat.day);
                activity.dataStore.examDate = Text;
            }

            ((TextView) findViewById(R.id.start_init_day)).setText(activity.dataStore.examDate);
            ((TextView) findViewById(R.id.start_filename)).setText(activity.title);

            EditText zoktext = (EditText) findViewById(R.id.zoksettei_edt_bango);
            int number = activity.dataStore.treeNumber;
            // treeNumber is shown as a plain decimal string, which validateNumberInput later
            // requires to parse as an int.
            zoktext.setText(String.valueOf(number));

            //写真ファイルパスを表示する。
            ((TextView) findViewById(R.id.zoksettei_phtoText)).setText(activity.dataStore.toText());

            kensyuuinitialView.bindPhotoView(((TextView) findViewById(R.id.zoksettei_phtoText)), activity);
        } else {
            ((TextView) findViewById(R.id.start_init_day)).setText("");
            ((TextView) findViewById(R.id.start_filename)).setText("設定されていません");
        }
    }
	

	
	/**
     * 変更点が無ければfalseを返す。
     *
     * @return 変更があったか
     */
    public boolean saveChanges() {
        // Returns false before the first scaled layout, so values from unfilled widgets never
        // overwrite dataStore.
        if (firstLayout) {
            return false;
        }
        if (findViewById(R.id.kensyuustart).isEnabled() == false) {
            return false;
        }

        boolean changed = false;

        TextView tx = (TextView) findViewById(R.id.start_init_day);
        if (activity.dataStore.examDate.compareTo(tx.getText().toString()) != 0) {
            changed = true;
            activity.dataStore.examDate = tx.getText().toString();
        }

        // Each spinner's selected adapter item is compared with the stored string and copied over
        // when different; choosing "未設定" stores that text itself.
        Spinner sp2 = (Spinner) findViewById(R.id.zoksettei_sp2);
        if (activity.dataStore.jobName.compareTo(sp2.getAdapter().getItem(sp2.getSelectedItemPosition()).toString()) != 0) {
            changed = true;
            activity.dataStore.jobName = sp2.getAdapter().getItem(sp2.getSelectedItemPosition()).toString();
        }
        Spinner sp3 = (Spinner) findViewById(R.id.zoksettei_sp3);
        if (activity.dataStore.owner.compareTo(sp3.getAdapter().getItem(sp3.getSelectedItemPosition()).toString()) != 0) {
            changed = true;
            activity.dataStore.owner = sp3.getAdapter().getItem(sp3.getSelectedItemPosition()).toString();
        }
        Spinner sp4 = (Spinner) findViewById(R.id.zoksettei_sp4);
        if (activity.dataStore.forestAttr.compareTo(sp4.getAdapter().getItem(sp4.getSelectedItemPosition()).toString()) != 0) {
            changed = true;
            activity.dataStore.forestAttr = sp4.getAdapter().getItem(sp4.getSelectedItemPosition()).toString();
        }
        Spinner sp5 = (Spinner) findViewById(R.id.zoksettei_sp5);
        if (activity.dataStore.examiner.compareTo(sp5.getAdapter().getItem(sp5.getSelectedItemPosition()).toString()) != 0) {
            changed = true;
            activity.dataStore.examiner = sp5.getAdapter().getItem(sp5.getSelectedItemPosition()).toString();
        }
        Spinner sp6 = (Spinner) findViewById(R.id.zoksettei_sp6);
        if (activity.dataStore.treeSpecies2.compareTo(sp6.getAdapter().getItem(sp6.getSelectedItemPosition()).toString()) != 0) {
            changed = true;
            activity.dataStore.treeSpecies2 = sp6.getAdapter().getItem(sp6.getSelectedItemPosition()).toString();
        }
        Spinner sp7 = (Spinner) findViewById(R.id.zoksettei_sp7);
        if (activity.dataStore.treeHeight.compareTo(sp7.getAdapter().getItem(sp7.getSelectedItemPosition()).toString()) != 0) {
            changed = true;
            activity.dataStore.treeHeight = sp7.getAdapter().getItem(sp7.getSelectedItemPosition()).toString();
        }
        EditText zoktext = (EditText) findViewById(R.id.zoksettei_edt_bango);
        String str = zoktext.getText().toString();
        // A number field that is not an int leaves treeNumber as it was.
        if (CommonUtil.isInt(str) && activity.dataStore.treeNumber != Integer.parseInt(str)) {
            changed = true;
            activity.dataStore.treeNumber = Integer.parseInt(str);
        }
        return changed;
    }

    @Override
    public void onClick(View v) {
        // A click within 300 ms of the last accepted one is ignored.
        if (!DebugLog.logger.shouldAccept()) {
            return;
        }

        final int vid = v.getId();

        // Nothing happens when the activity reports an empty title. The number is validated before
        // saving, so a bad number aborts with nothing written. saveChanges' result is ignored, and
        // saveAndUpload runs before the view mode changes.
        if (vid == R.id.kensyuustart) {
            if (!activity.isTitleEmpty()) {
                if (!validateNumberInput()) {
                    return;
                }
                saveChanges();
                activity.saveAndUpload();
                activity.setViewMode(2);
            }
        }

        // Same sequence as the start button but switches to view mode 7.
        if (vid == R.id.kensyuudataout) {
            if (!activity.isTitleEmpty()) {
                if (!validateNumberInput()) {
                    return;
                }
                saveChanges();
                activity.saveAndUpload();
                activity.setViewMode(7);
            }
        }
        if (vid == R.id.zoksettei_photsatuei) {
            CameraIntentLauncher dlg = new CameraIntentLauncher();
            dlg.setActivity(activity);
            zallavan.kensyuu.data2.PackedRecord point = null;
            // Coordinates are parsed only from a non-empty degree string; otherwise null is passed
            // to setPosition.
            if (activity.dataStore.degree != null && activity.dataStore.degree.compareTo("") != 0) {
                point = GeoMath.parseCoordinatePair(activity.dataStore.degree, null);
            }
            dlg.setPosition(point);
            dlg.setCallback(new Callback.ResultCallback() {

                @Override
                public void onResult(Object o) {
                    // The result object is cast to String; only CommonUtil.getPathPart(fullPath,
                    // 3) of it is shown, not the full path.
                    TextView fileField = (TextView) findViewById(R.id.zoksettei_phtoText);
                    String fullPath = (String) o;
                    String part = CommonUtil.getPathPart(fullPath, 3);
                    fileField.setText(part);
                    return;
                }
            });
            dlg.capturePhoto(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout passes that report no change are skipped, so the one-time scaling waits for the
        // first pass that reports a change.
        if (changed && firstLayout) {

            // The scaling is posted to uiHandler rather than run inside this layout pass, and
            // firstLayout is cleared right away, so the post happens only once.
            ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    NumberCodec wfactor = new NumberCodec();
                    NumberCodec hfactor = new NumberCodec();
                    // applyScale fills both holders; the width factor scales text size and the
                    // height factor scales layout.
                    DeviceInfo.applyScale(wfactor, hfactor);
                    float wScale = (float)wfactor.getValue();
                    float hScale = (float)hfactor.getValue();
                    CommonUtil.scaleTextSize(kensyuuinitialView_s.this, wScale);
                    CommonUtil.scaleLayout(kensyuuinitialView_s.this, hScale);
                    activity.traceFlickerActive = true;
                }
            });
            firstLayout = false;
        }
    }
}
