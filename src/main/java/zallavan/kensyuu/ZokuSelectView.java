/*
 * A single-choice list panel for picking one entry to print. A separate button deletes saved form
 * images. The layout is inflated in the constructor and the three buttons route to onClick. The
 * first onLayout scales the view, sets the title and footer for the current mode, and binds items
 * to the list. On OK the checked entry is passed to one of several print methods on the main
 * screen's initial view, chosen by mode. For modes 2 to 4 a confirmation comes first if some
 * header data is empty.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.FileNameUtil;

import java.io.File;
import java.util.ArrayList;

public class ZokuSelectView extends LinearLayout implements View.OnClickListener {

    ActKensyuuSystemActivity activity = null;
    /**
     * The entries shown in the list; the ArrayAdapter is built over this same list when the list
     * is bound, and OK reads the checked entry from it by position.
     */
    ArrayList<String> items = new ArrayList<String>();
    /**
     * Ranges 0 to 5; it picks the title and footer at first layout and the print method on OK, so
     * it should be set before the view is first laid out.
     */
    private int mode = 0;
    /**
     * True until the first onLayout has queued the one-time setup.
     */
    boolean layoutPending = true;

    public ZokuSelectView(Context context) {
        super(context);
        activity = (ActKensyuuSystemActivity) context;

        // Any failure while inflating or wiring the buttons is swallowed, leaving a view without
        // working buttons.
        try {
            activity.getLayoutInflater();
            inflate(context, R.layout.br_tyouhyou_zokuselect, this);
            findViewById(R.id.idcancel).setOnClickListener(this);
            findViewById(R.id.deletecheack).setOnClickListener(this);
            findViewById(R.id.idok).setOnClickListener(this);
        } catch (Throwable e) {
        }
    }


    public void setMode(int aMode) {
        mode = aMode;
    }


    /**
     * The buttons are told apart by view id; the OK ids lead to printing, idcancel returns to the
     * previous view, and deletecheack deletes form images.
     */
    @Override
    public void onClick(View v) {
        // Every button is ignored unless the click debouncer accepts the click.
        if (!DebugLog.logger.shouldAccept()) return;

        int id = v.getId();
        if (id == R.id.idok || id == R.id.idok2) {
            // OK does something only when pendingCount is 20 and an item is checked; with no
            // check, getCheckedItemPosition gives INVALID_POSITION and the panel stays open.
            if (AppKensyuuApplication.pendingCount == 20) {
                ListView lv = (ListView) findViewById(R.id.listView1);
                int position = lv.getCheckedItemPosition();
                if (position == ListView.INVALID_POSITION) return;

                // The view mode is reset before printing starts, so the panel is already leaving
                // even when a confirmation dialog follows.
                activity.setViewMode(-1);
                String seldfzfilename = items.get(position);
                kensyuuinitialView initialView = (kensyuuinitialView) activity.mainView.findViewById(R.id.kensyuuInitialView_accesssser);
                if (mode == 0) {
                    initialView.printDocument(seldfzfilename);
                } else if (mode == 1) {
                    initialView.printSummary(seldfzfilename);
                } else if (mode == 2 || mode == 3 || mode == 4) {

                    // Modes 2 to 4 check three header values and build a comma-joined list of the
                    // empty ones. Example: attr3 and lotNumber empty gives "巻立箇所(...),
                    // 巻立番号(ロット番号)が\n未入力ですが帳票を出力致しますか?".
                    String attachSite = activity.dataStore.attr3;
                    String productionSite = activity.dataStore.attr4;
                    String lotOrAttachNo = activity.dataStore.lotNumber;
                    if (attachSite.equals("") || productionSite.equals("") || lotOrAttachNo.equals("")) {
                        String msg = "";
                        if (attachSite.equals("")) {
                            msg = "巻立箇所(" + AppKensyuuApplication.configStore2.getStringOrEmpty("属性３ＴＬ") + ")";
                        }

                        if (productionSite.equals("")) {
                            if (!msg.equals("")) msg += ", ";
                            msg += "生産地(" + AppKensyuuApplication.configStore2.getStringOrEmpty("属性４ＴＬ") + ")";
                        }

                        if (lotOrAttachNo.equals("")) {
                            if (!msg.equals("")) msg += ", ";
                            msg += "巻立番号(ロット番号)";
                        }
                        msg += "が\n未入力ですが帳票を出力致しますか?";

                        // The filename and mode are carried into dispatch as values[0] (String)
                        // and values[1] (boxed int), so the print happens only on a true result.
                        ResultCallback rc = new ResultCallback.VarargsCallback(seldfzfilename, mode) {
                            @Override
                            public void dispatch(Bundle extras, boolean actionDone, Object[] values) {
                                if (extras != null && extras.getBoolean("result")) {
                                    String fn = (String) values[0];
                                    int md = (int) values[1];
                                    kensyuuinitialView initialView = (kensyuuinitialView) activity.mainView.findViewById(R.id.kensyuuInitialView_accesssser);
                                    initialView.printDocumentRange(fn, md);
                                }
                            }
                        };
                        DialogHelper.showTwoButtons(activity, "確認", msg, "OK", "キャンセル", rc);
                    } else {
                        // With all three values filled in, the range print starts at once with no
                        // dialog.
                        initialView.printDocumentRange(seldfzfilename, mode);
                    }

                } else if (mode == 5) {
                    initialView.printKeyedForm(seldfzfilename);
                }
            }
        } else if (id == R.id.idcancel) {
            activity.setViewMode(-1);
        } else if (id == R.id.deletecheack) {

            // Only jpg files in the printer document root are listed; each full path is formed as
            // gpath plus the name, which relies on gpath ending in a separator.
            String gpath = FilePaths.getPrinterDocRootDir();
            FileNameUtil gf = new FileNameUtil();
            String[] files = gf.listFilesByExtensions(gpath, new String[]{"jpg"}, 0);
            ArrayList<String> filelist = new ArrayList<String>();
            int len = files.length;
            // The toast appears only when there are no jpg files at all; if there are jpg files
            // but none start with 帳票, the dialog still appears with a count of 0.
            if (len == 0) {
                Toast.makeText(activity, "削除すべきファイルはありません", Toast.LENGTH_SHORT).show();
                return;
            }

            for (int i = 0; i < len; i++) {
                String fn = files[i];
                // indexOf returning 0 means the name begins with 帳票; only those files are queued
                // for deletion.
                if (fn.indexOf("帳票") == 0) {
                    filelist.add(gpath + fn);
                }
            }

            String msg = String.format("帳票画像ファイル[%d]個を削除します", filelist.size());
            ValueCallback rc = new ValueCallback(filelist) {
                @Override
                public void DissmasFunction(Bundle extras, boolean actionDone) {
                    if (extras != null && extras.getBoolean("result")) {
                        // value is the filelist that was handed to the ValueCallback constructor.
                        ArrayList<String> filelist = (ArrayList<String>) value;
                        int cnt = 0;
                        int flen = filelist.size();
                        for (int i = 0; i < flen; i++) {
                            String fn = filelist.get(i);
                            File file = new File(fn);
                            // Only successful deletes are counted; the toast reports size minus
                            // count. Example: 5 queued and 3 deleted gives "削除の失敗が2ファイルあります".
                            if (file.delete()) {
                                cnt++;
                            }
                        }

                        String logmsg = String.format("削除成功しました");
                        if (filelist.size() > cnt) {
                            logmsg = String.format("削除の失敗が%dファイルあります", filelist.size() - cnt);
                        }
                        Toast.makeText(activity, logmsg, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            DialogHelper.showTwoButtons(activity, "確認", msg, "OK", "キャンセル", rc);


        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Setup runs on the first layout only: the view is hidden, the scaling and content work is
        // posted to the UI handler, and the flag is cleared at once so later layouts skip this
        // block.
        if (layoutPending) {
            setVisibility(View.INVISIBLE);

            ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    NumberCodec wrRate = new NumberCodec();
                    NumberCodec wr = new NumberCodec();
                    // applyScale fills two values; the first scales the text sizes and the second
                    // scales the layout of this view tree.
                    DeviceInfo.applyScale(wrRate, wr);
                    CommonUtil.scaleTextSize(ZokuSelectView.this, (float) wrRate.getValue());
                    CommonUtil.scaleLayout(ZokuSelectView.this, (float) wr.getValue());
                    ZokuSelectView.this.setVisibility(View.VISIBLE);

                    // The title and footer are set by mode; a mode outside 0 to 5 keeps the texts
                    // from the layout file.
                    if (mode == 0) {
                        TextView txt = (TextView) findViewById(R.id.txt_title);
                        txt.setText("個別属性１の一覧");
                        TextView txtfooter = (TextView) findViewById(R.id.txt_footer);
                        txtfooter.setText("※ 径級12～48までにデータが存在する個別属性1のみ対象");
                    } else if (mode == 1) {
                        TextView txt = (TextView) findViewById(R.id.txt_title);
                        txt.setText("個別属性１の一覧");
                        TextView txtfooter = (TextView) findViewById(R.id.txt_footer);
                        txtfooter.setText("※ 径級62～70がある場合2枚目が出力されます");
                    } else if (mode == 2) {
                        TextView txt = (TextView) findViewById(R.id.txt_title);
                        txt.setText("樹種･材長一覧");
                        TextView txtfooter = (TextView) findViewById(R.id.txt_footer);
                        txtfooter.setText("※ 径級14～60までにデータが存在する樹種･材長のみ対象");
                    } else if (mode == 3) {
                        TextView txt = (TextView) findViewById(R.id.txt_title);
                        txt.setText("樹種･材長一覧");
                        TextView txtfooter = (TextView) findViewById(R.id.txt_footer);
                        txtfooter.setText("※ 径級14～70までにデータが存在する樹種･材長のみ対象");
                    } else if (mode == 4) {
                        TextView txt = (TextView) findViewById(R.id.txt_title);
                        txt.setText("樹種･材長一覧");
                        TextView txtfooter = (TextView) findViewById(R.id.txt_footer);
                        txtfooter.setText("※ 径級6～22までにデータが存在する樹種･材長のみ対象");
                    } else if (mode == 5) {
                        TextView txt = (TextView) findViewById(R.id.txt_title);
                        txt.setText("樹種･材長一覧");
                        TextView txtfooter = (TextView) findViewById(R.id.txt_footer);
                        txtfooter.setText("※ 径級14～60までにデータが存在する樹種･材長のみ対象");
                    }

                    // The adapter is bound in a further post, so the list is filled after the
                    // scaling has been applied and the view has been made visible.
                    ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter<String> ap = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_checked, items);
                            ListView lv = (ListView) findViewById(R.id.listView1);
                            lv.setAdapter(ap);
                            // Single choice means that at most one row is checked, which is what
                            // onClick reads by position.
                            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        }
                    });
                }
            });

            layoutPending = false;
        }

    }
}
