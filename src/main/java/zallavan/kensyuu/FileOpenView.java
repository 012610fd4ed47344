/*
 * Shows the files of one configured folder in a grid as a chooser. setup reads extensions,
 * caption, start path and modes from a ConfigStore, wires the sort and file-type buttons, and
 * calls loadFolder(0). loadFolder lists matching names, loadFiles turns them into FileEntry
 * records, and sortFiles orders fileList with FileSortComparator and copies it into the grid's
 * adapter through refresh. A tapped entry opens a confirm dialog whose yes passes the name to the
 * current setteigamenview, which overwrites when flag is false or appends when it is true.
 * dialogShowing allows one dialog at a time, and ignoreNextClick drops the tap that follows a long
 * press.
 */
package zallavan.kensyuu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.FileNameUtil;
import zallavan.kensyuu.control.ListBoxView;
import zallavan.kensyuu.data2.NumberCodec;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FileOpenView extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Search mode handed to FileNameUtil when the chosen file type is the Folder entry, in place
     * of the configured searchMode.
     */
    static final int FOLDER_SEARCH_MODE = 2;

    View view = null;
    /**
     * Chooses what a confirmed tap does: false calls overwriteDnzFile, true calls appendDnzFile.
     */
    public boolean flag = false;

    ActKensyuuSystemActivity activity = null;
    public FileOpenView(Context context) {
        super(context);
        init(context);
    }
    public FileOpenView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * The context must be an ActKensyuuSystemActivity; the cast throws ClassCastException for any
     * other context. The layout is inflated into this view, so gridView1 and both buttons are
     * found with findViewById on this.
     */
    protected void init(Context context) {
        activity = (ActKensyuuSystemActivity)context;

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        layoutInflater.inflate(R.layout.fileopenview, this);

        GridView grid = (GridView)findViewById(R.id.gridView1);

        // Returning false leaves every touch to the grid's own handling, so clicks and long
        // presses still fire.
        grid.setOnTouchListener(new View.OnTouchListener() { // カスタムOnTouch
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new gesture starts here, so a long press from an earlier gesture no longer
                // drops a click.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    ignoreNextClick = false;
                return false;
            }
        });

    }

    public void setView2(View view) { this.view = view; }

    /**
     * Must run once before the view is used: extArray, the adapter and both button handlers are
     * set only here.
     */
    public void setup(ConfigStore dnzConfig)
    {
        extArray = new String[0];
        caption = "ファイル選択";
        initPath = "";
        folderSelectMode = false;
        searchMode = 0;

        labels = new String[4];
        labels[0] = "名称昇順";
        labels[1] = "名称降順";
        labels[2] = "日付昇順";
        labels[3] = "日付降順";

        ArrayList<FileEntry> entryList = new ArrayList<FileEntry>();

        String strValue = "";

        // ファイル拡張子
        strValue = dnzConfig.getStringOrEmpty("m_ExtArray");
        // Limit -1 keeps empty entries: "txt,csv," gives [txt, csv, ""]. The array always has at
        // least one element, so loadFolder(0) at the end has an entry to use.
        String[] arr = strValue.split(",", -1);
        if (arr != null) extArray = arr;

        // Caption
        strValue = dnzConfig.getStringOrEmpty("m_CaptionTitle");
        caption = strValue;

        // パス
        strValue = dnzConfig.getStringOrEmpty("m_InitPath");
        initPath = strValue;

        // Config values are read as doubles and cut to int; any nonzero value turns the mode on,
        // e.g. 1.0 or 2.0 gives true.
        long nValue = (int)dnzConfig.getDouble("m_FolderSelectMode");
        if( nValue == 0 )
            folderSelectMode = false;
        else
            folderSelectMode = true;

        // Default search mode for loadFolder, replaced only when the Folder entry is picked.
        searchMode = (int)dnzConfig.getDouble("m_DirectrySearchMode");

        nValue = (int)dnzConfig.getDouble("COPY,RENAME許可");
        if( nValue == 0 )
            copyRenameFlag = false;
        else
            copyRenameFlag = true;

        TextView titleview = (TextView)findViewById(R.id.sqlitedlgtextView1);
        titleview.setText(caption);

        // entryList starts empty and becomes the adapter's own backing list. Rows arrive only when
        // refresh adds fileList's entries, and fileList is a separate list, so clearing the
        // adapter never empties it.
        FileEntryAdapter adapter = new FileEntryAdapter(
                activity,
                android.R.layout.simple_list_item_1,
                entryList);

        GridView lv = (GridView)findViewById(R.id.gridView1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);

        lv.setSelected(true);
        lv.setSelection(0);

        lv.setBackgroundColor(Color.rgb(16,21,44));

        final Button btn1 = (Button)findViewById(R.id.filebtn1);
        final Button btn2 = (Button)findViewById(R.id.filebtn2);

        // 並び替え
        if (btn1 != null) {
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The button does nothing within 300 ms of the last accepted click.
                    if( !DebugLog.logger.shouldAccept() )
                        return;

                    // The ListBoxView is made on first use and reused by every later sort dialog,
                    // keeping its labels.
                    ListBoxView view = sortDialog;

                    if(view == null)
                    {
                        view = new ListBoxView(activity);
                        view.items = labels;
                        sortDialog = view;
                    }

                    // dialogShowing is shared with the file-type button and the tap confirm
                    // dialog, and is cleared in each dismiss handler.
                    if(dialogShowing)
                        return;

                    // The dismiss handler sorts only when result is no longer -1; CANCEL sets it
                    // back to -1.
                    view.result = -1;

                    dialogShowing = true;
                    final AlertDialog alertDlg = new AlertDialog.Builder(activity)
                            .setTitle("ソート選択")
                            .setView(view)
                            .setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ListBoxView view = sortDialog;
                                    view.result = -1;
                                }
                            })
                            .create();

                    alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                            ListBoxView view = sortDialog;
                            if(view.result != -1) {
                                // selectedPosition indexes labels, whose order 0 to 3 matches the
                                // comparator's modes; e.g. picking 日付降順 at position 3 sorts newest
                                // first.
                                final int pos = view.selectedPosition;
                                sortFiles(pos);
                            }
                            // The reused ListBoxView is detached from the dialog's container
                            // because an Android view may have only one parent; otherwise adding
                            // it to the next dialog would throw IllegalStateException.
                            ViewGroup parent = (ViewGroup) view.getParent();
                            parent.removeAllViews();
                        }
                    });

                    view.dialog = alertDlg;
                    try {
                        alertDlg.show();
                    } catch(Exception ex) {
                    }
                }
            });
        }

        // ファイル種類変更
        if (btn2 != null) {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!DebugLog.logger.shouldAccept())
                        return;

                    // Same pattern as the sort button, with its own reused ListBoxView listing
                    // extArray.
                    ListBoxView view = fileDialog;
                    if (view == null) {
                        view = new ListBoxView(activity);
                        view.items = extArray;
                        fileDialog = view;
                    }
                    if (dialogShowing)
                        return;

                    view.result = -1;
                    dialogShowing = true;

                    final AlertDialog alertDlg = new AlertDialog.Builder(activity)
                            .setTitle("ファイル種類変更")
                            .setView(view)
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ListBoxView view = fileDialog;
                                    view.result = -1;
                                }
                            })
                            .create();

                    alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                            ListBoxView view = fileDialog;
                            if (view.result != -1) {
                                // pos indexes extArray, so loadFolder reloads with that extension,
                                // or lists folders for the Folder entry.
                                final int pos = view.selectedPosition;

                                loadFolder(pos);
                            }
                            ViewGroup parent = (ViewGroup) view.getParent();
                            parent.removeAllViews();
                        }
                    });

                    view.dialog = alertDlg;
                    try {
                        alertDlg.show();
                    } catch (Exception ex) {
                    }
                }
            });
        }

        loadFolder(0);
    }

    /**
     * pos must be a valid index into extArray. The loaded list is always re-sorted with the mode
     * saved under fileopendialog_sortmode, so a new file type keeps the last chosen order.
     */
    public void loadFolder(int pos)
    {
        //--- get file names from root path
        FileNameUtil fileNameUtil = new FileNameUtil();

        String filefilter[] = {extArray[pos]};
        int searchMode2 = searchMode;

        // An entry named exactly Folder drops the extension filter and uses FOLDER_SEARCH_MODE
        // instead of the configured searchMode.
        if(extArray[pos].compareTo("Folder") == 0)
        {
            filefilter = null;
            searchMode2 = FOLDER_SEARCH_MODE;
        }

        // ファイル情報を読み出して一覧に表示する。
        String filelist[] = fileNameUtil.listFilesByExtensions(initPath, filefilter, searchMode2);
        fileList = loadFiles(filelist);

        // ソートする
        AppKensyuuApplication app = (AppKensyuuApplication) activity.getApplication();
        // sortFiles writes this key back, so the order chosen last is restored each time a folder
        // is loaded.
        int mode = (int)AppKensyuuApplication.configStore2.getDouble("fileopendialog_sortmode");
        sortFiles(mode);
    }

    /**
     * One grid row: the name shown, modification time in epoch milliseconds and size in bytes,
     * both taken from java.io.File; memo is set to "" and not shown.
     */
    protected class FileEntry
    {
        public String name;
        public long lastModified;
        public String memo;
        public long size = 0;
    }

    //--- For ListView
    class FileEntryAdapter extends ArrayAdapter<FileEntry> {
        public FileEntryAdapter(Context context,int layout_id, List<FileEntry> listitems) {
            super(context,layout_id,listitems);
        }

        /**
         * A row is a vertical LinearLayout with two TextViews, built only when no recycled view is
         * given. Both children are fetched by index 0 and 1 below, so that order must stay.
         */
        public View getView(int position,View convertView,ViewGroup parent) {
            if(convertView == null) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);

                TextView text = new TextView(activity);
                text.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f);

                layout.addView(text,param);

                TextView text2 = new TextView(activity);
                text2.setTextColor(Color.GRAY);
                param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f);

                layout.addView(text2,param);

                convertView = layout;
            }


            // Scale factors are fetched on every bind; only the x factor is used, for both text
            // sizes and the margin.
            NumberCodec scalex = new NumberCodec();
            NumberCodec scaley = new NumberCodec();
            DeviceInfo.applyScale(scalex,scaley);

            LinearLayout layout = (LinearLayout)convertView;

            //リスト項目領域
            TextView tv = (TextView)layout.getChildAt(0);
            // The base size is set again on each bind, recycled rows included, before the scale
            // factor is applied.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
            CommonUtil.scaleTextSize(tv,(float)scalex.getValue());

            // Example: a 2048-byte file named a.txt shows as "a.txt (2048byte)".
            tv.setText(((FileEntry)getItem(position)).name
                    + " (" + String.valueOf(((FileEntry)getItem(position)).size) +"byte)");

            //リスト項目領域
            TextView tv2 = (TextView)layout.getChildAt(1);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
            CommonUtil.scaleTextSize(tv2,(float)scalex.getValue());

            // H and m are not zero-padded, so 9:05 shows as 9:5; the time is always shown in
            // Japan's zone, whatever the device's zone.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd H:m", Locale.JAPAN);
            format.setTimeZone(TimeZone.getTimeZone("Japan"));

            String strDate = "  最終更新:" + format.format(new Date(((FileEntry)getItem(position)).lastModified));

            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)tv2.getLayoutParams();
            // A negative top margin, 10 converted through toPx, multiplied by the x scale and
            // rounded up, pulls the date line up toward the name.
            mp.setMargins(0, -(int) Math.ceil(DeviceInfo.toPx(10)*scalex.getValue()), 0, 0);

            tv2.setLayoutParams(mp);

            tv2.setText(strDate);

            return convertView;
        }
    }


    //--- For ListView  These are member variables.
    String[] extArray;       // ListView.DefaultExt=..., Filter=...
    String caption;
    String initPath;
    boolean folderSelectMode;
    private String[] labels;
    private int sortMode = 0;
    Collator collator = Collator.getInstance(Locale.JAPANESE);
    int searchMode = 0;
    boolean copyRenameFlag = false;
    public ArrayList<FileEntry> fileList = null;
    String text = "";

    /**
     * Each name is joined to initPath with a slash. The file's whole text is read into one
     * StringBuilder, cleared with setLength(0) on each pass, only to measure its length.
     */
    protected ArrayList<FileEntry> loadFiles(String filelist[])
    {
        ArrayList<FileEntry> entryList = new ArrayList<FileEntry>();

        int filelistlen = filelist.length;
        StringBuilder text = new StringBuilder();

        for(int i=0; i<filelistlen; i++) {
            String strTemplatePath = initPath + "/" + filelist[i];

            text.setLength(0);

            CommonUtil.readTextFile(strTemplatePath, text);


            // 大きすぎるファイルは一覧に載せない
            if( text.toString().length() > 10000000 )
                continue;

            FileEntry entry = new FileEntry();
            // File.length and lastModified both return 0 for a file that does not exist.
            File f = new File(initPath + "/" + filelist[i]);

            entry.name = FileNameUtil.getPathPart(filelist[i], 3);
            entry.lastModified = f.lastModified();
            entry.memo = "";
            entry.size = f.length();

            //ArrayListオブジェクトに追加する。
            entryList.add(entry);
        }

        return entryList;
    }

    /**
     * Lets onLayout apply the scaling only once for this view.
     */
    boolean firstLayout = true;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only the first layout pass that reports a change goes on; later passes return at once,
        // so the scaling is applied just once.
        if(!changed || !firstLayout)
            return;

        // Posted to the UI handler so the scaling runs after the current layout pass, not in the
        // middle of it.
        ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                NumberCodec scalex = new NumberCodec();
                NumberCodec scaley = new NumberCodec();
                DeviceInfo.applyScale(scalex,scaley);

                CommonUtil.scaleTextSize(FileOpenView.this,(float)scalex.getValue());
                CommonUtil.scaleLayout(FileOpenView.this,(float)scaley.getValue());

                FileEntryAdapter adapter = (FileEntryAdapter)((GridView)findViewById(R.id.gridView1)).getAdapter();

                activity.traceFlickerActive = true;
            }
        });

        firstLayout = false;
    }

    /**
     * Rebuilds the adapter from fileList in its current order; clearing first keeps rows from
     * doubling up. A null fileList is replaced by an empty list and the grid stays empty.
     */
    public void refresh() {
        FileEntryAdapter adapter = (FileEntryAdapter) ((GridView) findViewById(R.id.gridView1)).getAdapter();
        adapter.clear();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Japan"));

        if (fileList != null) {
            int filelistlen = fileList.size();

            for (int i = 0; i < filelistlen; i++) {
                adapter.add(fileList.get(i));
            }
        } else {
            fileList = new ArrayList<FileEntry>();
        }
    }

    public void sortFiles(int mode)
    {
        // Save Sort Mode
        final AppKensyuuApplication app = (AppKensyuuApplication) activity.getApplication();
        // Saved before sorting so loadFolder can restore it.
        AppKensyuuApplication.configStore2.putString("fileopendialog_sortmode", String.valueOf(mode));

        // Must be set before Arrays.sort, because the comparator reads sortMode on every
        // comparison.
        sortMode = mode;
        try {

            ArrayList<FileEntry> list = (ArrayList<FileEntry>) (fileList);
            FileEntry[] entryArray = list.toArray(new FileEntry[0]);
            // Arrays.sort on objects is stable, so entries that compare equal, such as files with
            // the same timestamp, keep their previous order; an unknown mode compares everything
            // equal and leaves the order unchanged.
            Arrays.sort(entryArray, new FileSortComparator());

            // fileList is refilled in place from the sorted array, and refresh then copies it into
            // the adapter.
            fileList.clear();
            for (FileEntry entry : entryArray) {
                fileList.add(entry);
            }

            refresh();
        } catch(Throwable ex) {
            // Any error, a null fileList included, is caught here, so sortFiles never throws to
            // its callers.
            ex.toString();
        }
    }

    //--- For sort comparator
    class FileSortComparator implements java.util.Comparator {
        public int compare(Object a, Object b) {
            return compareItems((FileEntry)a, (FileEntry)b);
        }

        /**
         * Modes 0 to 3 follow the order of labels set in setup: name ascending, name descending,
         * date ascending, date descending.
         */
        public int compareItems(FileEntry a, FileEntry b) {
            final int greaterthan = 1;
            final int lesserthan = -1;

            final int SORTMODE_NAME_ASC = 0;
            final int SORTMODE_NAME_DESC = 1;
            final int SORTMODE_DATE_ASC = 2;
            final int SORTMODE_DATE_DESC = 3;

            if (sortMode == SORTMODE_NAME_ASC) {
                // Names compare with a Japanese-locale Collator rather than by raw code points.
                return collator.compare(a.name, b.name);
            } else if (sortMode == SORTMODE_NAME_DESC) {
                return collator.compare(b.name, a.name);
            } else if (sortMode == SORTMODE_DATE_ASC) {
                if( a.lastModified == b.lastModified )
                    return 0;
                else if( a.lastModified < b.lastModified)
                    return lesserthan;
                else
                    return greaterthan;
            } else if (sortMode == SORTMODE_DATE_DESC) {
                // Date descending reverses the ascending result, so the newest file comes first.
                if( a.lastModified == b.lastModified )
                    return 0;
                else if( a.lastModified < b.lastModified)
                    return greaterthan;
                else
                    return lesserthan;
            } else {
                return 0;
            }
        }
    }


    /**
     * Name of the entry last tapped or long-pressed; the confirm dialog's dismiss handler reads
     * it.
     */
    String selectedName = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap that arrives right after a long press is dropped once and the flag cleared.
        if (ignoreNextClick) {
            ignoreNextClick = false;
            return;
        };

        if (dialogShowing)
            return;

        // Get the ArrayAdapter
        FileEntryAdapter adapter = (FileEntryAdapter)((GridView)parent).getAdapter();
        FileEntry entry = (FileEntry)adapter.getItem(position);
        selectedName = entry.name;

        // Starts at -1 so closing the dialog by back key or outside touch counts as cancel; only
        // はい sets it to 1.
        dialogResult = -1;

        dialogShowing = true;
        final AlertDialog alertDlg = new AlertDialog.Builder(activity)
                .setTitle(String.format("%s　を開きます", selectedName))
                .setPositiveButton("はい",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogResult = 1;
                    }
                })
                .setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogResult = -1;
                    }
                })
                .create();

        alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                if (dialogResult != -1) {
                    // The current view of mainView is cast to setteigamenview, so that screen must
                    // be the one showing; flag picks overwrite or append.
                    activity.setViewMode(-1);

                    //ファイルを開く
                    if( flag == false )  // ファイル新規作成
                        ( (setteigamenview)(activity.mainView.getCurrentView()) ).overwriteDnzFile(selectedName);
                    else // ファイルに追記
                    ( (setteigamenview)(activity.mainView.getCurrentView()) ).appendDnzFile(selectedName);
                }
            }
        });

        try {
            alertDlg.show();
        } catch(Exception ex) {
        }
    }

    protected ListBoxView fileDialog = null;
    protected ListBoxView sortDialog = null;
    /**
     * Set when any dialog here is built and cleared in its dismiss handler, so the two buttons and
     * a tap never stack dialogs.
     */
    boolean dialogShowing = false;
    /**
     * Outcome of the confirm dialog: 1 after はい, -1 otherwise.
     */
    int dialogResult = 0;
    /**
     * Set by a long press so the click the grid reports afterwards is skipped; cleared by that
     * click or by the next ACTION_DOWN.
     */
    boolean ignoreNextClick = false;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ignoreNextClick = true;

        GridView grid = (GridView)findViewById(R.id.gridView1);
        activity.registerForContextMenu(grid);

        FileEntryAdapter adapter = (FileEntryAdapter)((GridView)parent).getAdapter();
        FileEntry entry = (FileEntry)adapter.getItem(position);
        selectedName = entry.name;

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
