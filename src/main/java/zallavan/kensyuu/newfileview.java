/*
 * Android view for starting a new data file or closing the current one; it shows one of two
 * layouts depending on whether the activity's title is empty. In the new-file layout, the first
 * radio button builds a name from a terminal ID held in configStore2, today's date, the first free
 * sequence number and the typed site name, refreshed 1100 ms after the last edit. The second radio
 * button lets the user type a name or stamp the current date and time. The next button checks the
 * chosen name against the documents directory, then has the activity save or load it and switches
 * page. The close button asks for confirmation in a dialog and, once confirmed, resets the
 * activity's data.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.File;
import java.util.ArrayList;

public class newfileview extends LinearLayout implements TextWatcher, View.OnClickListener {
    /**
     * Set from the constructor's context in initView; the cast there requires that context to be
     * an ActKensyuuSystemActivity, and every handler below dereferences it.
     */
    ActKensyuuSystemActivity activity = null;

    /**
     * Runs on the UI handler once typing pauses, probing file names until it finds one that is not
     * yet taken.
     */
    Runnable autoNameUpdater = new Runnable() {
        public void run() {
            EditText ed= (EditText) findViewById(R.id.newfile_makename_genbaedtedt);
            String genbaInput = ed.getText().toString();
            // An empty site name returns early, leaving whatever generated name is shown
            // untouched.
            if (genbaInput.compareTo("") == 0) return;

            // The replacing setText fires onTextChanged, which reposts this runnable, so the name
            // is generated on the next run from the cleaned text.
            if (genbaInput.indexOf("\n") != -1) {
                Toast.makeText(activity,"改行は使用できません",Toast.LENGTH_LONG).show();
                ed.setText(genbaInput.replace("\n","+"));
                return;
            }

            String endnayo = ed.getText().toString();
            String termInfo=AppKensyuuApplication.configStore2.getStringOrEmpty("端末ＩＤ");
            CalendarDate t = CommonUtil.nowFields();
            // Year, zero-padded month and day, giving eight digits when the year has four.
            String datestr=String.format("%4d%02d%02d",t.year,t.month,t.day);
            int i=1;
            // Counts up from 1 while "<docs dir><name>.ksv" exists, so the first free number is
            // taken, e.g. with _1 and _2 present for terminal T, date D and site S the name is
            // TD_3_S.
            while (true) {
                String tmpPath = String.format("%s%s_%d_%s", termInfo,datestr,i,endnayo);
                if ((new File(FilePaths.getStorageDocsDir() + tmpPath+".ksv")).exists() == false) break;
                ++i;
            }
            // Rebuilt from the final i, so it equals the name the loop found free.
            String tmpPath = String.format("%s%s_%d_%s", termInfo, datestr, i, endnayo);
            TextView tv= (TextView) findViewById(R.id.newfile_makename_autoedit);
            // Only the displayed text changes; the next button reads the name back from this view.
            tv.setText(tmpPath);
        }
    };

    /**
     * Makes the scaling in onLayout run once, on the first layout pass that reports a change.
     */
    boolean firstLayout = true;
    private String selectedName = "";

    public newfileview(final Context context) {
        super(context);
        initView(context);
    }

    public newfileview(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void showContextMenu(ArrayList<String> tsuihi, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activity.contextMenuHelper.addTextFieldMenuItems(menu, tsuihi, this, R.id.newfile_makename_genbaedtedt);
    }

    /**
     * Attaches the menu listener, then calls performLongClick so a normal tap on the button opens
     * the menu of site names.
     */
    private void registerContextMenu(ArrayList<String> tsuihi, View v) {
        final newfileview self = this;
        v.setOnCreateContextMenuListener((ContextMenu menu, View v1, ContextMenu.ContextMenuInfo menuInfo) -> {
            self.showContextMenu(tsuihi, menu, v1, menuInfo);
        });
        v.performLongClick();
    }

    /**
     * Clears the site field and gathers the values of the config item named 現場名, or none when that
     * item is missing; the button's listener captures this list, so it stays fixed until
     * initSiteList runs again.
     */
    protected void initSiteList() {
        EditText ed = (EditText) findViewById(R.id.newfile_makename_genbaedtedt);
        ed.setText("");

        ArrayList<String> tsuihi = new ArrayList<String>();
        DataItem g = DataItem.findByName(activity.config.items, "現場名");
        if (g != null) {
            int cnt = g.values.size();
            for (int i = 0; i < cnt; i++) {
                tsuihi.add((String) g.values.get(i));
            }
        }
        final newfileview self = this;
        Button cmd = (Button) findViewById(R.id.newfile_makename_genbaedtbtn);
        cmd.setOnClickListener((View v) -> {
            self.registerContextMenu(tsuihi, v);
        });
    }

    /**
     * The layout must be inflated before any findViewById, and the text watcher is attached last
     * so the setText calls during setup do not schedule the name updater.
     */
    protected void initView(Context context) {
        activity = (ActKensyuuSystemActivity) context;
        activity.getLayoutInflater().inflate(R.layout.newfileview, this);

        findViewById(R.id.textinputeditDate).setOnClickListener(this);
        findViewById(R.id.newfilenext).setOnClickListener(this);
        findViewById(R.id.newfile_makename_rad1).setOnClickListener(this);
        findViewById(R.id.newfile_makename_rad2).setOnClickListener(this);
        // The generated name is display-only; the user cannot focus or edit it.
        findViewById(R.id.newfile_makename_autoedit).setFocusable(false);
        Button btn = (Button) findViewById(R.id.newfile_makename_prjexit);
        btn.setOnClickListener(this);
        updateVisibility();
        // Makes the automatic name mode the default by going through the same radio handler a user
        // click would.
        onClick(findViewById(R.id.newfile_makename_rad1));
        EditText ed = (EditText) findViewById(R.id.newfile_makename_genbaedtedt);
        ed.setText("");
        ed.addTextChangedListener(this);
    }

    /**
     * true enables the site-name controls and disables the manual name field and its date button;
     * false does the reverse, so only one naming mode can be edited at a time.
     */
    protected void setInputEnabled(boolean v) {
        findViewById(R.id.newfile_makename_genbaedtedt).setEnabled(v);
        findViewById(R.id.newfile_makename_genbaedtbtn).setEnabled(v);
        findViewById(R.id.newfile_makename_autoedit).setEnabled(v);
        findViewById(R.id.textinputedit).setEnabled(!v);
        findViewById(R.id.textinputeditDate).setEnabled(!v);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected void refreshInputState() {
        RadioButton rd1 = (RadioButton) findViewById(R.id.newfile_makename_rad1);
        setInputEnabled(rd1.isChecked());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void updateVisibility() {
        EditText ed1 = (EditText) findViewById(R.id.newfile_makename_genbaedtedt);
        ed1.setText("");
        TextView ed = (TextView) findViewById(R.id.newfile_makename_autoedit);
        ed.setText("");
        // Placed after the clears, whose setText calls fire onTextChanged and post the updater;
        // removing it here cancels that pending run.
        ActKensyuuSystemActivity.uiHandler.removeCallbacks(autoNameUpdater);

        if (activity.isTitleEmpty()) {
            findViewById(R.id.newfile_prj_new_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.newfile_prj_end_layout).setVisibility(View.GONE);
            //現場名一覧生成
            initSiteList();
            //入力項目入力可否
            refreshInputState();
        } else {
            findViewById(R.id.newfile_prj_end_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.newfile_prj_new_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including the initial one from initView, does nothing within 300 ms of the
        // last accepted click.
        if (DebugLog.logger.shouldAccept() == false) return;
        int id = v.getId();
        // Both buttons are unchecked before the clicked one is checked, so only that one ends up
        // selected, and the inputs then follow it.
        if (id == R.id.newfile_makename_rad1) {
            RadioButton rd1 = (RadioButton) findViewById(R.id.newfile_makename_rad1);
            rd1.setChecked(false);
            RadioButton rd2 = (RadioButton) findViewById(R.id.newfile_makename_rad2);
            rd2.setChecked(false);
            rd1.setChecked(true);
            refreshInputState();
        }

        if (id == R.id.newfile_makename_rad2) {
            RadioButton rd2 = (RadioButton) findViewById(R.id.newfile_makename_rad1);
            rd2.setChecked(false);
            rd2 = (RadioButton) findViewById(R.id.newfile_makename_rad2);
            rd2.setChecked(false);
            rd2.setChecked(true);
            refreshInputState();
        }

        if (id == R.id.textinputeditDate) {
            CalendarDate t = CommonUtil.nowFields();
            // Uses full-width separators between hour, minute and second after the eight-digit day
            // and a hyphen; none of them is '.', so a stamped name passes the dot check.
            String datetime = String.format("%4d%02d%02d-%02d：%02d’%02d", t.year, t.month, t.day, t.hour, t.minute, t.second);
            EditText edit = (EditText) findViewById(R.id.textinputedit);
            edit.setText(datetime);
        }

        if (id == R.id.newfilenext) {
            String nm;
            // The typed name is used only when the second radio button is checked; otherwise the
            // generated name is taken.
            RadioButton rd2 = (RadioButton) findViewById(R.id.newfile_makename_rad2);
            if (rd2.isChecked())
                nm = ((EditText) findViewById(R.id.textinputedit)).getText().toString();
            else
                nm = ((TextView) findViewById(R.id.newfile_makename_autoedit)).getText().toString();

            // Checks run in order and the first failure sets the message: empty, contains '.',
            // existing .ksv, probe write fails.
            int err = 0;
            String msg = "";
            if (nm.length() == 0) {
                msg = "何も入力されていません";
                err = 1;
            }
            if (err == 0 && nm.indexOf(".") != -1) {
                msg = ".及び拡張子は入力しないでください";
                err = 1;
            }
            if (err == 0 && (new File(FilePaths.getStorageDocsDir() + nm + ".ksv")).exists()) {
                msg = "この名称はすでに存在します";
                err = 1;
            }
            if (err == 0) {
                // Checks the name can be written by creating an empty .tst file with the same base
                // name and deleting it on success, which rejects names the file system refuses.
                String tempPath = FilePaths.getStorageDocsDir() + nm + ".tst";
                if (CommonUtil.writeLines(tempPath, new ArrayList<String>()) == false) {
                    msg = "この名称は使用できません";
                    err = 1;
                } else
                    (new File(tempPath)).delete();
            }

            if (err != 0) {
                DialogHelper.showMessage(activity, "確認", msg);
                return;
            }

            // Kept only after every check has passed.
            selectedName = nm;
            // With a title already set, a valid name is stored but nothing else happens.
            if (activity.isTitleEmpty()) {
                RadioButton rd = (RadioButton) findViewById(R.id.newfile_makename_rad1);
                // The site name is put on the data store after saveOrLoadData, and saveAndUpload
                // writes it only in automatic name mode.
                activity.saveOrLoadData(0, selectedName);
                if (rd.isChecked()) {
                    String genba = ((EditText) findViewById(R.id.newfile_makename_genbaedtedt)).getText().toString();
                    activity.dataStore.siteName = genba;
                    String fpath = FilePaths.getStorageDocsDir() + activity.title + ".ksv";
                    activity.saveAndUpload();
                }
                // Both naming modes move to the same page once the data is prepared.
                activity.mainView.showPage(3, 2);
            }
        }

        if (id == R.id.newfile_makename_prjexit) {
            ResultCallback dissmasFunction = new ResultCallback() {
                @Override
                public void DissmasFunction(Bundle result, boolean isCancelled) {
                    // A null result leaves the view as it is; any other result refreshes the
                    // layout, whether or not the close was confirmed.
                    if (result != null) {
                        if (result.getBoolean("result") == true) {
                            activity.title = new String("No Title");
                            activity.dataStore.reset();
                            activity.updateTitle();
                            // Only when pendingCount is exactly 20 is the initial view's input
                            // disabled and its form reloaded.
                            if (AppKensyuuApplication.pendingCount == 20) {
                                kensyuuinitialView kensyuuInit = (kensyuuinitialView)activity.mainView.findViewById(R.id.kensyuuInitialView_accesssser);
                                kensyuuInit.setInputsEnabled(false);
                                kensyuuInit.loadFormFields(true);
                            }
                        }
                        updateVisibility();
                    }
                }
            };
            // All closing work happens in the callback, after the user answers the dialog.
            DialogHelper.showTwoButtons(activity, "確認", "既存データを保存して閉じます。よろしいですか？", "はい", "キャンセル", dissmasFunction);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final ArrayList<View> hiddenViews = new ArrayList<android.view.View>();

        // Hidden views are recorded before scaling and hidden again afterwards; firstLayout is
        // cleared at once so later layout passes skip this block.
        if (changed && this.firstLayout) {
            CommonUtil.collectHiddenViews(this, hiddenViews);

            activity.uiHandler.post(new Runnable() {
                public void run() {
                    NumberCodec i5 = new NumberCodec();
                    NumberCodec i6 = new NumberCodec();
                    // Fills i5 with the factor used for text size and i6 with the factor used for
                    // layout, as the two scaling calls below read them.
                    DeviceInfo.applyScale(i5, i6);

                    CommonUtil.scaleTextSize(newfileview.this, (float) i5.getValue());
                    CommonUtil.scaleLayout(newfileview.this, (float) i6.getValue());
                    activity.traceFlickerActive = true;

                    // Posting again defers the re-hiding to a later message, after the scaling
                    // pass has returned.
                    activity.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.hideViews(hiddenViews);
                        }
                    });
                }
            });
            firstLayout = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit cancels the pending update and restarts the 1100 ms wait, so a name is
        // generated only once typing has paused that long.
        ActKensyuuSystemActivity.uiHandler.removeCallbacks(autoNameUpdater);
        ActKensyuuSystemActivity.uiHandler.postDelayed(autoNameUpdater, 1100);
    }
}
