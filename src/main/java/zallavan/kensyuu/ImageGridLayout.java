/*
 * Shows a grid of JPEG photos from a folder chosen in a spinner and acts on them by the checked
 * mode button: capture, view, recognition editing, deletion or send-size totals. Spinner position
 * 0 lists files named by the data store, position 1 project-folder JPEGs the store does not name,
 * and later positions DCIM subfolders; the field mode records which. loadFolder fills fileList,
 * gives the adapter a copy in the same order and starts thumbnail preloading, so grid positions
 * index fileList. View and delete taps write a file name into a label and click it, which runs the
 * handler from bindItemClick; changes end with refreshGrid reloading the grid.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ForwardingCallback;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.FileNameUtil;
import zallavan.kensyuu.geodesy.GeoMath;
import zallavan.kensyuu.geodesy.ValueTask;
import zallavan.kensyuu.thumbnail.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norririo.maruta.ActFreedPictActivity;

/**
 * Serves as the listener for its own buttons, grid taps and long presses, so the handlers share
 * the fields below instead of passing state to each other.
 */
public class ImageGridLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener {
    public ActKensyuuSystemActivity activity = null;
    private String originalTitle = "";
    /**
     * Spinner entries by position; entries 0 and 1 are both the project folder and differ only in
     * the mode getSelectedFolder assigns to them.
     */
    ArrayList<String> folderPaths = new ArrayList<>();
    String currentFolder = "";
    /**
     * Folder mode from getSelectedFolder: 1 for the data-store list, 2 for unregistered
     * project-folder files, 0 for a DCIM folder. It is separate from the modeView to modeRecognize
     * constants, which getSelectedMode derives from the radio buttons.
     */
    int mode = 0;
    ThumbnailLoader bitmapLoader = new ThumbnailLoader();
    /**
     * Id of the next thumbnail preload request; refreshItem only redraws for the newest one,
     * requestCounter - 1.
     */
    int requestCounter = 0;
    boolean firstLayout = true;
    /**
     * Paths backing the grid, in the same order as the adapter, so a checked grid position is used
     * directly as an index into this list.
     */
    ArrayList<String> fileList = null;
    protected int pageIndex = 0;

    /**
     * Radio-button modes returned by getSelectedMode; 0 is returned when none of the five buttons
     * is checked.
     */
    private final int modeView = 100;
    private final int modeCopy = 101;
    private final int modeDelete = 102;
    private final int modeSend = 103;

    private final int modeRecognize = 120;

    String selectedFilePath = "";

    /**
     * The context must be the ActKensyuuSystemActivity because it is cast to it; the layout is
     * inflated straight into this view.
     */
    public ImageGridLayout(Context context) {
        super(context);
        activity = (ActKensyuuSystemActivity) context;
        activity.getLayoutInflater().inflate(R.layout.lay_imagegridsouseki_select, this);

        // The activity title is saved so the back button and restoreTitle can put it back.
        originalTitle = activity.getTitle().toString();
        activity.setTitle("撮影ファイル一覧");
        GridView gv;
        gv = (GridView) findViewById(R.id.imagegridView);
        gv.setOnItemClickListener(this);
        findViewById(R.id.imagegrid_fldgo).setVisibility(INVISIBLE);

        Spinner s = findViewById(R.id.folderspinner1);
        // Every spinner selection reloads the grid with the folder and folder mode that position
        // maps to.
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                IntHolder holder = new IntHolder();
                String folder = getSelectedFolder(holder);
                loadFolder(folder, holder.getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        gv.setOnItemLongClickListener(this);
        // Multiple choice makes each tap toggle the item's checked state, which the item-click
        // handler reads and CheckableCell paints.
        gv.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gv.setSelected(true);
        findViewById(R.id.imagegrid_modoru).setOnClickListener(this);
        findViewById(R.id.imagegrid_1).setOnClickListener(this);
        findViewById(R.id.imagegrid_2).setOnClickListener(this);
        findViewById(R.id.imagegrid_3).setOnClickListener(this);
        findViewById(R.id.imagegrid_ninsiki).setOnClickListener(this);
        findViewById(R.id.imagegrid_mlsousin).setOnClickListener(this);
        findViewById(R.id.imagegrid_ridexec).setOnClickListener(this);
        findViewById(R.id.imagegrid_fldgo).setOnClickListener(this);

        RadioGroup rg = (RadioGroup) findViewById(R.id.imageradiogr);
        // Starts with imagegrid_3 checked, though the first layout pass later simulates a tap on
        // imagegrid_ninsiki.
        rg.check(R.id.imagegrid_3);
        rg.setOnCheckedChangeListener(this);

        findViewById(R.id.imagegrid_ridexec).setVisibility(VISIBLE);


        // This file-name label is the hook that onItemClick clicks to run the view and delete
        // actions.
        bindItemClick((TextView) findViewById(R.id.lay_imagegrid_oftext1), activity);
    }

    /**
     * Unchecks all five mode buttons by hand and checks the clicked one, so exactly one stays
     * checked whether or not they share the RadioGroup; checked must be the id of a RadioButton in
     * this layout.
     */
    private void updateRadioChecks(int checked) {
        RadioButton radioButton1 = findViewById(R.id.imagegrid_1);
        RadioButton radioButton2 = findViewById(R.id.imagegrid_2);
        RadioButton radioButton3 = findViewById(R.id.imagegrid_3);
        RadioButton radioButton4 = findViewById(R.id.imagegrid_mlsousin);
        RadioButton radioButton5 = findViewById(R.id.imagegrid_ninsiki);

        radioButton1.setChecked(false);
        radioButton2.setChecked(false);
        radioButton3.setChecked(false);
        radioButton4.setChecked(false);
        radioButton5.setChecked(false);

        RadioButton selected = findViewById(checked);
        selected.setChecked(true);
    }

    /**
     * Shows a missing-file icon when the path is gone, the cached thumbnail only when the loader
     * reports status 2 and returns a bitmap, and a loading icon otherwise or on any error; the
     * preload callback later redraws the grid, which calls this again for each visible cell.
     */
    private void loadThumbnail(String path, ImageView iv) {
        if (new File(path).exists() == false) {
            iv.setImageResource(R.drawable.nolookfilemini);
        } else {
            try {
                IntHolder holder = new IntHolder();
                Bitmap b = bitmapLoader.getThumbnail(path, holder);
                if (holder.getValue() == 2 && b != null) {
                    iv.setImageBitmap(b);
                } else {
                    iv.setImageResource(R.drawable.loadingmini);
                }
            } catch (Throwable th) {
                th.printStackTrace();
                iv.setImageResource(R.drawable.loadingmini);
            }
        }
    }

    private void showTitle(String text, boolean animate) {
        TextView tv = findViewById(R.id.imagegidtitle2);
        tv.setText(text);
        if (animate) {

            // Fades from opaque to clear along a three-cycle wave over one second, so the title
            // blinks three times.
            AlphaAnimation hyoji = new AlphaAnimation(1.0f, 0.0f);
            hyoji.setDuration(1000L);
            hyoji.setInterpolator(new CycleInterpolator(3));
            findViewById(R.id.imagegidtitle2).startAnimation(hyoji);
        }
    }

    /**
     * Preload requests can overlap when folders change quickly; only the callback carrying the
     * newest id redraws, so loads started for an older folder are ignored. Example: after three
     * loads requestCounter is 3, so only a callback with id 2 refreshes the adapter.
     */
    private void refreshItem(int i) {
        if (i == requestCounter -1) {
            try {
                ((ImageGridAdapter)((GridView)findViewById(R.id.imagegridView)).getAdapter()).notifyDataSetChanged();
            }
            catch (Throwable th) {
                DebugLog.showAndLog(th.toString());
            }
        }

    }

    /**
     * Opens ActFreedPictActivity on one photo and merges the reports it returns into the data
     * store; does nothing unless the activity reports it is ready.
     */
    private void openEditor(String filePath) {
        if (activity.isReady() == false) {
            return;
        }

        // The request code passed to startActivityForResult comes from this registration, which is
        // how the result is routed back to this listener.
        int id = activity.registerCallback(new ActivityResultListener() {

            @Override
            public void onResult(int i, int i1, Intent intent, Object o) {
                // A null result intent changes nothing and schedules no refresh.
                if (intent != null) {
                    try {
                        ArrayList<PillarReport> arrayPr = activity.dataStore.getStore().fromIntent(intent, true);
                        if (arrayPr == null) {
                            Toast.makeText(activity, "層積連携エラー１", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        activity.dataStore.getStore().removeBlank(arrayPr);

                        int c = arrayPr.size();
                        for (int l = 0; l < c; l++) {
                            PillarReport report = arrayPr.get(l);

                            String fileName = report.getShortTitle();
                            // Whether the store already holds a photo with this short title
                            // decides between the register branch and the plain update branch.
                            boolean isSouseki = activity.dataStore.hasPhotoNamed(fileName);


                            //プロジェクトフォルダ内の管理マトリクスへの更新
                            if (mode == 0 || mode == 2 || !isSouseki) {
                                //未登録時
                                String path = report.getTitle();
                                // Mode 2 files already sit in the project folder, so only the
                                // other modes copy into BearuqPhots, and only when the source is
                                // not already that path.
                                if (mode != 2) {
                                    String newName = CommonUtil.getPathPart(path, 3);
                                    String photsPath = CommonUtil.getSdcardPath() + "BearuqPhots/" + newName;
                                    if (photsPath.equals(path) == false) {
                                        if (!CommonUtil.copyFile(path, photsPath)) {
                                            Toast.makeText(activity, "プロジェクトファイル内への登録に失敗A", Toast.LENGTH_SHORT).show();

                                        } else {
                                            Toast.makeText(activity, "BearuqPhotsにコピーしました", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                //add
                                activity.dataStore.getStore().addOrReplace(report);
                                // A file with no record yet goes through applyFileChanges with 0
                                // and its message is toasted; a file that already has one is just
                                // saved through saveAndUpload.
                                if (activity.dataStore.findRecord(CommonUtil.getPathPart(path, 3)) == null) {
                                    ArrayList<String> files = new ArrayList<>();
                                    files.add(CommonUtil.getPathPart(path, 3));
                                    String apply = activity.applyFileChanges(files, 0);
                                    Toast.makeText(activity, apply, Toast.LENGTH_SHORT).show();
                                } else {
                                    activity.saveAndUpload();
                                }

                            } else {
                                //登録済みデータ
                                activity.dataStore.getStore().addOrReplace(report);
                                activity.saveAndUpload();
                            }
                        }

                    } catch (Throwable th) {
                        // Any failure while merging shows an error, but the refresh below is still
                        // scheduled.
                        Toast.makeText(activity, "層積連携エラー2", Toast.LENGTH_SHORT).show();
                    }
                    // The grid is reloaded a second after the result so copied files and new
                    // statuses appear.
                    activity.uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshGrid();
                        }
                    }, 1000);
                }
            }

        });

        // The editor receives the photo path plus the whole config store as extras.
        Intent intent = new Intent(activity, ActFreedPictActivity.class);
        intent.putExtra("Path", filePath);
        Bundle bundle = activity.config.getStore().toBundle();
        intent.putExtras(bundle);

        try {
            activity.startActivityForResult(intent, id);
        } catch (Throwable th) {

        }
    }

    /**
     * Rebuilds fileList for the folder and folder mode, installs a fresh adapter over a copy of it
     * and restarts thumbnail preloading; a null folder keeps the previous currentFolder after a
     * toast.
     */
    private void loadFolder(String folder, int mode) {
        if (folder == null) {
            Toast.makeText(activity, "カレントフォルダ指定エラー", Toast.LENGTH_SHORT).show();
            folder = currentFolder;
        } else {

            currentFolder = folder;
        }
        this.mode = mode;


        ArrayList<String> checkedArray = new ArrayList<>();

        // Modes 0 and 2 list the folder's jpg files as folder plus name, so folder must end with a
        // slash, then sort them by cached time.
        if (mode == 0 || mode == 2) {
            fileList.clear();
            String[] list = (new FileNameUtil()).listFilesByExtensions(folder, new String[]{"jpg"}, 0);
            for (String s : list) {
                String s2 = folder + s;
                fileList.add(s2);
            }

            CommonUtil.sortFilesByCachedTime(fileList, false);

        } else if (mode == 1) {
            fileList = new ArrayList<>();
            listFilesInto(folder, fileList);
        }

        if (mode == 2) {
            ArrayList<String> current = new ArrayList<>();
            listFilesInto(folder, current);

            // drop the files already registered in the project
            for (int i = fileList.size() - 1; i != -1; i--) {
                String s = fileList.get(i).toLowerCase();
                int c = current.size();
                for (int t = 0; t < c; t++) {
                    if (s.compareTo(current.get(t).toLowerCase()) == 0) {
                        fileList.remove(i);
                        break;
                    }
                }

            }


        }
        // The adapter gets its own copy, so later changes to fileList do not alter what the grid
        // shows until the next load.
        int count = fileList.size();
        for (int l = 0; l < count; l++) {
            checkedArray.add(fileList.get(l));
        }


        ImageGridAdapter adapter = new ImageGridAdapter(activity, android.R.layout.simple_list_item_multiple_choice, checkedArray);

        GridView gv = (GridView) findViewById(R.id.imagegridView);
        gv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        updateFileCount();

        // Preloads with the current request id and then increments the counter, which makes that
        // id requestCounter - 1 when refreshItem checks it.
        bitmapLoader.setPaths(fileList);
        final ImageGridLayout grid = this;
        bitmapLoader.preload(3, value -> grid.refreshItem(value), requestCounter++);

    }

    /**
     * Shows the adapter's item count, so it reflects the list after the mode 2 filtering.
     */
    private void updateFileCount() {
        GridView gv = (GridView) findViewById(R.id.imagegridView);
        String title = String.format("ファイル数　%d", gv.getAdapter().getCount());
        TextView tv = (TextView) findViewById(R.id.imagegidtitle);
        tv.setText(title);
    }

    /**
     * Launches the camera and, when a photo comes back, renames it to the data store's next photo
     * path and registers it.
     */
    private void processSelected() {
        showTitle("", false);
        findViewById(R.id.imagegrid_ridexec).setVisibility(INVISIBLE);

        CameraIntentLauncher d = new CameraIntentLauncher();
        // Only a DCIM folder, mode 0, sets the save directory; in the other modes none is set
        // here.
        if (mode == 0) {
            d.setSaveDirectory(currentFolder);
        }

        d.setActivity(activity);

        // A position is passed only when the store holds a non-empty degree string; otherwise
        // null.
        d.setPosition(activity.dataStore.degree != null && activity.dataStore.degree.compareTo("") != 0
                ? GeoMath.parseCoordinatePair(activity.dataStore.degree, null) : null);


        d.setCallback(new Callback.ResultCallback() {

            @Override
            public void onResult(Object o) {
                String user = (String) o;
                // The new name base joins part 0 of the captured path with part 4 of the activity
                // title, and nextPhotoPath turns it into the destination path.
                String title = CommonUtil.getPathPart(activity.title, 4);

                String meigara = CommonUtil.getPathPart(user, 0) + title;

                String dest = activity.dataStore.nextPhotoPath(meigara);
                CommonUtil.renameFile(user, dest);
                CommonUtil.scanMediaFile(activity, dest);

                ArrayList<String> files = new ArrayList<>();
                files.add(CommonUtil.getPathPart(dest, 3));

                // In the data-store list the new file goes through applyFileChanges with 0; in
                // other folders the store is only saved and uploaded.
                if (mode == 1) {
                    String apply = activity.applyFileChanges(files, 0);
                    Toast.makeText(activity, apply, Toast.LENGTH_SHORT).show();
                } else {
                    activity.saveAndUpload();
                }
                activity.uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshGrid();
                    }
                }, 1000);
            }
        });
        d.capturePhoto(null);
    }

    /**
     * Deletes the checked files on a worker thread, then on the UI thread drops their records and
     * refreshes both grids.
     */
    private void deleteFiles() {
        GridView gv = (GridView) findViewById(R.id.imagegridView);
        ArrayList arrayChecked = new ArrayList<>();
        ArrayList<String> delete = new ArrayList<>();
        int count = gv.getCount();
        // Grid position l indexes fileList, which holds because the adapter was built from a copy
        // of it in the same order.
        for (int l = 0; l < count; l++) {
            if (gv.isItemChecked(l) == true) {
                arrayChecked.add(fileList.get(l));
            }
        }

        Thread th = new Thread(new ValueTask(arrayChecked) {

            @Override
            public void run() {
                ArrayList list2 = (ArrayList) value;
                ArrayList<String> deleted = new ArrayList<String>();
                int count = list2.size();
                for (int l = 0; l < count; l++) {
                    File file = new File((String) list2.get(l));
                    // A file counts as deleted when delete succeeds or it is already gone, so
                    // missing files still lose their records.
                    if (file.delete() || !file.exists()) deleted.add((String) list2.get(l));
                }

                // Store and view changes are posted back to the UI handler because views must only
                // be touched on the UI thread.
                activity.uiHandler.post(new ValueTask(deleted) {

                    @Override
                    public void run() {

                        ArrayList<String> list3 = (ArrayList<String>) value;
                        ArrayList<String> fileNames = new ArrayList<String>();


                        int h = list3.size();
                        for (int o = 0; o < h; o++) {
                            fileNames.add(CommonUtil.getPathPart(list3.get(o), 3));
                            // Records are removed by file name, part 3 of the path, the same key
                            // countNamed uses.
                            activity.dataStore.getStore().removeByName(CommonUtil.getPathPart(list3.get(o), 3));
                        }


                        String s = activity.applyFileChanges(fileNames, 1);
                        refreshGrid();
                        showTitle("削除対象をタップ", false);
                        // The other panel that shows photos is refreshed only when it exists.
                        if (activity.gameView != null && activity.gameView.panelType14 != null) {
                            activity.gameView.panelType14.refreshGrid();
                        }
                    }

                });
            }
        });
        th.start();
    }

    /**
     * Reloads the spinner's current folder and scrolls back toward the previous position.
     */
    private void refreshGrid() {
        GridView gv = (GridView) findViewById(R.id.imagegridView);
        IntHolder yPos = new IntHolder();

        clearSelection();
        // The top offset is recorded before loadFolder replaces the adapter, since a new adapter
        // starts the grid from the top.
        CommonUtil.findTopMostView(gv, yPos);
        IntHolder holder = new IntHolder();
        loadFolder(getSelectedFolder(holder), holder.getValue());

        (new Handler()).post(new ValueTask(new Integer(yPos.getValue())) {

            @Override
            public void run() {
                Integer pos = (Integer) value;
                GridView gv2 = (GridView) findViewById(R.id.imagegridView);
                gv2.smoothScrollBy(-pos, 1000);
            }

        });


        updateFileCount();
    }

    /**
     * Maps the first checked mode button to its constant: imagegrid_1 to modeView, imagegrid_2 to
     * modeDelete, imagegrid_3 to modeCopy, imagegrid_mlsousin to modeSend and imagegrid_ninsiki to
     * modeRecognize.
     */
    private int getSelectedMode() {
        RadioButton nin1 = (RadioButton) findViewById(R.id.imagegrid_1);
        RadioButton nin2 = (RadioButton) findViewById(R.id.imagegrid_2);
        RadioButton nin3 = (RadioButton) findViewById(R.id.imagegrid_3);
        RadioButton nin4 = (RadioButton) findViewById(R.id.imagegrid_mlsousin);
        RadioButton nin5 = (RadioButton) findViewById(R.id.imagegrid_ninsiki);

        if (nin1.isChecked()) {
            return modeView;
        } else if (nin2.isChecked()) {
            return modeDelete;

        } else if (nin3.isChecked()) {

            return modeCopy;
        } else if (nin4.isChecked()) {

            return modeSend;
        } else if (nin5.isChecked()) {
            return modeRecognize;
        }

        return 0;
    }

    /**
     * Unchecks every grid item and clears the size total; the execute button is re-enabled because
     * send mode may have disabled it over the size limit.
     */
    private void clearSelection() {
        GridView gv = (GridView) findViewById(R.id.imagegridView);
        int count = gv.getCount();
        if (count > 0) {
            for (int l = 0; l < count; l++) {
                gv.setItemChecked(l, false);
            }
            ((ImageGridAdapter) gv.getAdapter()).notifyDataSetChanged();
        }
        ((TextView) findViewById(R.id.lay_imagegrid_allbytes)).setText("");
        ((Button) findViewById(R.id.imagegrid_ridexec)).setEnabled(true);
    }

    /**
     * Builds a semi-transparent overlay label for a grid cell: pos 0 makes the file-name label at
     * the top, any other value the status label below it.
     */
    public TextView createTextLabel(String name, int pos) {
        TextView tx2 = new TextView(this.activity);
        tx2.setBackgroundColor(Color.argb(160, 0, 0, 0));
        tx2.setTextColor(Color.WHITE);

        NumberCodec widthSpec = new NumberCodec();
        NumberCodec heightSpec = new NumberCodec();
        DeviceInfo.applyScale(widthSpec, heightSpec);

        // Height is twice the scaled 20 and text size the scaled 15, both cut to whole pixels by
        // the int casts.
        if (pos == 0) { //上の文字
            int w = (int) DeviceInfo.toScaledPx(15);
            int h = (int) DeviceInfo.toScaledPx(20);
            h *= 2;
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
            tx2.setLayoutParams(params);
            tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(w));
        } else {    //下の文字
            int w = (int) DeviceInfo.toScaledPx(17);
            int h = (int) DeviceInfo.toScaledPx(23);
            tx2.setTextColor(Color.rgb(255, 230, 230));
            // A top margin of the scaled 46 places the status label under the name label inside
            // the cell's RelativeLayout.
            int cellh = (int)DeviceInfo.toScaledPx(46);
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
            params.topMargin = cellh * 1;

            tx2.setLayoutParams(params);
            tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(w));
        }

        tx2.setText(name);
        return tx2;
    }

    /**
     * Returns null and leaves outMode untouched when nothing is selected or the position is past
     * the list. Example: position 0 gives the project folder with mode 1, position 1 the same
     * folder with mode 2, position 3 the second DCIM subfolder with mode 0.
     */
    public String getSelectedFolder(IntHolder outMode) {
        Spinner s = findViewById(R.id.folderspinner1);
        int pos = s.getSelectedItemPosition();
        if (pos < 0 || pos >= folderPaths.size()) {
            return null;
        }
        String folderPath = folderPaths.get(pos);
        outMode.setValue(0);
        if (pos == 0) {
            outMode.setValue(1);
        }
        else if (pos == 1) {
            outMode.setValue(2);
        }
        return folderPath;
    }

    /**
     * Rebuilds folderPaths and the spinner labels together, one label per path, so a spinner
     * position indexes folderPaths.
     */
    public void loadFolderList() {
        folderPaths.clear();

        Spinner spinner = (Spinner) findViewById(R.id.folderspinner1);
        ArrayAdapter adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        FileNameUtil util = new FileNameUtil();
        String dcim = CommonUtil.getSdcardPath() + "DCIM";
        String project = CommonUtil.getSdcardPath() + "BearuqPhots/";

        // The project folder is listed twice, at positions 0 and 1, which getSelectedFolder maps
        // to modes 1 and 2.
        folderPaths.add(project);
        folderPaths.add(project);

        // Only DCIM entries without a dot and not containing browser-images, case-insensitively,
        // become folders, each stored with a trailing slash.
        String [] folders = util.listFilesByExtensions(dcim, null, 2);

        for(String name : folders) {
            if (name.toLowerCase().indexOf(".") != -1) {
                continue;
            }
            if (name.toLowerCase().indexOf("browser-images") != -1) {
                continue;
            }
            folderPaths.add(dcim + "/" + name + "/");
        }

        int l = 0;
        for (l = 0; l < folderPaths.size(); l++) {
            String one = folderPaths.get(l);
            // The label drops the trailing slash and the sdcard prefix. Example: the sdcard path
            // plus DCIM/Camera/ is shown as DCIM/Camera.
            one = one.substring(0, one.length() - 1);
            String printName = one.substring(CommonUtil.getSdcardPath().length());
            if (l == 0) {
                printName += "(ﾌﾟﾛｼﾞｪｸﾄ管理中)";
            }
            else if (l == 1) {
                printName += "(上記外)";
            }
            adapter.add(printName);
        }

        spinner.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        int id = radioGroup.getId();

    }

    /**
     * Handles the back button, the five mode buttons and the execute button.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Back restores the saved title and hands the view back to the activity with mode -1.
        if (id == R.id.imagegrid_modoru) {
            activity.setTitle(originalTitle);
            activity.setViewMode(-1);
            return;
        }


        GridView gv = (GridView) findViewById(R.id.imagegridView);
        if (id == R.id.imagegrid_1 || id == R.id.imagegrid_2 || id == R.id.imagegrid_3 || id == R.id.imagegrid_mlsousin || id == R.id.imagegrid_ninsiki) {
            updateRadioChecks(id);
            clearSelection();
            if (id == R.id.imagegrid_1) {
                // Capturing outside the data-store list asks first, since those photos are not
                // added to the ksv file; the dialog's result flag must be true to go ahead.
                if (mode != 1) {
                    DialogHelper.showTwoButtons(activity, "確認", "プロジェクト管理フォルダでないため、\n撮影した写真は検収システムファイル(ksv)に追加されません。\nよろしいですか？", "はい", "キャンセル", new ResultCallback() {

                        @Override
                        public void DissmasFunction(Bundle bundle, boolean pushed) {
                            if (bundle != null) {
                                if (bundle.getBoolean("result") == true) {
                                    processSelected();
                                }
                            }
                        }
                    });

                } else {
                    processSelected();
                }
            }
            else if (id == R.id.imagegrid_2) {
                // Delete mode only relabels the execute button; picking and deleting go through
                // onItemClick and the label handler from bindItemClick.
                showTitle("削除対象をタップ", false);
                Button button = (Button) findViewById(R.id.imagegrid_ridexec);
                button.setText("削除実施");
            }
            else if (id == R.id.imagegrid_3) {
                showTitle("タップで閲覧できます", false);
                findViewById(R.id.imagegrid_ridexec).setVisibility(INVISIBLE);
            }
            else if (id == R.id.imagegrid_mlsousin) {
                findViewById(R.id.imagegrid_ridexec).setVisibility(VISIBLE);
                showTitle("送信対象をすべてタップ", false);
                Button button = (Button) findViewById(R.id.imagegrid_ridexec);
                button.setText("送信実施");
            }
            else if (id == R.id.imagegrid_ninsiki) {
                showTitle("タップで認識＆層積計算に移行します", false);
                findViewById(R.id.imagegrid_ridexec).setVisibility(INVISIBLE);
            }
        }

        else if (id == R.id.imagegrid_ridexec) {
            // The execute button does nothing but warn when no item is checked.
            int count = gv.getCheckedItemCount();
            if (count == 0) {
                Toast.makeText(activity, "ファイルが選択されていません", Toast.LENGTH_SHORT).show();
            } else {
                int mode = getSelectedMode();
                if (mode != modeSend) {
                    DialogHelper.showTwoButtons(activity, "確認", "削除してよろしいですか？", "はい", "いいえ", new ResultCallback() {

                        @Override
                        public void DissmasFunction(Bundle bundle, boolean pushed) {
                            if (bundle != null) {
                                if (bundle.getBoolean("result") == true) {
                                    Toast.makeText(activity, "現在未稼働", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        }

    }


    /**
     * Runs after the grid has toggled the tapped item, so isItemChecked(i) gives the new state;
     * what follows depends on the radio mode.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        GridView gv = (GridView) findViewById(R.id.imagegridView);
        int count = gv.getCheckedItemCount();
        int mode = getSelectedMode();
        if (mode == modeRecognize) {
            String message = "";
            // Recognition needs the ARRAYACCESS_VEHICLE, ARRAYACCESS_WOOD and ARRAYACCESS_KEIKYUU
            // lists in the config; each empty one adds its name to the message and any empty one
            // stops here.
            if (activity.config.getStore().getItems(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE).size() <= 0) {
                message += "車両情報";
            }
            if (activity.config.getStore().getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).size() <= 0) {
                message += "樹種情報";
            }
            if (activity.config.getStore().getItems(QuestionSet.ArrayCategory.ARRAYACCESS_KEIKYUU).size() <= 0) {
                message += "径級";
            }
            if (message.equals("") == false) {
                DialogHelper.showMessage(activity, "エラー", "設定から" + message + "を登録してください");
                return;
            }

            gv = (GridView) findViewById(R.id.imagegridView);
            count = gv.getCount();
            // Only a tap that checked the item opens it; a tap that unchecks it does nothing.
            if (gv.isItemChecked(i) == true) {
                String s = fileList.get(i);

                File testFile = new File(s);
                if (testFile.exists() == false) {
                    DialogHelper.showMessage(activity, "確認", "指定されたファイルはストレージにありません");
                    clearSelection();
                    return;
                }

                String title = CommonUtil.getPathPart(s, 3).toLowerCase();
                // countNamed gives how many records already use this file name; any at all make
                // the user confirm an overwrite before the editor opens.
                int crc = activity.dataStore.getStore().countNamed(CommonUtil.getPathPart(s, 3));

                if (crc > 0) {
                    String message2 = String.format("[%s]の層積計算は実施済みです。%dレコードを上書きしてよろしいですか？", title, crc);
                    // The path travels in the callback's value because the dialog answers after
                    // this method returns.
                    DialogHelper.showTwoButtons(activity, "確認", message2, "はい", "キャンセル", new ValueCallback(s) {

                        @Override
                        public void DissmasFunction(Bundle bundle, boolean pushed) {
                            if (bundle != null && bundle.getBoolean("result") == true) {
                                clearSelection();
                                openEditor((String) value);
                            } else {
                                clearSelection();
                            }
                        }
                    });
                } else {
                    clearSelection();
                    openEditor(s);
                }
            }
        }
        else if (mode == modeCopy) {
            // Puts the file name of the first checked item into the label and clicks it, which
            // makes the label handler offer to open the photo; the selection is then cleared so
            // each tap picks one photo.
            TextView tv07 = (TextView) findViewById(R.id.lay_imagegrid_oftext1);
            gv = (GridView) findViewById(R.id.imagegridView);

            ArrayList arrayChecked = new ArrayList();
            ArrayList arraySelections = new ArrayList();


            count = gv.getCount();
            for (l = 0; l < count; l++) {
                if (gv.isItemChecked((int) l) == true) {
                    String s = fileList.get((int) l);
                    tv07.setText(CommonUtil.getPathPart(s, 3));
                    break;
                }
            }


            tv07.performClick();

            clearSelection();
        }

        if (mode == modeSend) {
            TextView tv07 = (TextView) findViewById(R.id.lay_imagegrid_oftext1);
            gv = (GridView) findViewById(R.id.imagegridView);

            count = gv.getCount();
            // Totals the checked files' sizes and shows it in whole KB, rounding down. Example:
            // 7,500,000 bytes is 7324 KB.
            long lSum = 0;
            for (l = 0; l < count; l++) {
                if (gv.isItemChecked((int) l) == true) {
                    String s = fileList.get((int) l);
                    File f2 = new File(s);
                    long flen = f2.length();
                    lSum += flen;

                }
            }
            lSum /= 1024;
            String size = String.format("%dKB", lSum);
            TextView tv08 = (TextView) findViewById(R.id.lay_imagegrid_allbytes);
            tv08.setText(size);

            int ml = AppKensyuuApplication.configStore2.getIntValue("ML送信量");
            // The limit is 7200 KB when ML送信量 is 0 or 10 and 14400 KB otherwise; above it the
            // execute button is disabled. Example: 7324 KB disables it under 7200 but not under
            // 14400.
            if (ml == 0 || ml == 10) {
                if (lSum > 7200) {
                    Button b = (Button) findViewById(R.id.imagegrid_ridexec);
                    b.setEnabled(false);
                } else {
                    Button b = (Button) findViewById(R.id.imagegrid_ridexec);
                    b.setEnabled(true);
                }
            }
            else {
                if (lSum > 7200 * 2) {
                    Button b = (Button) findViewById(R.id.imagegrid_ridexec);
                    b.setEnabled(false);
                } else {
                    Button b = (Button) findViewById(R.id.imagegrid_ridexec);
                    b.setEnabled(true);
                }
            }
        }

        if (mode == modeDelete) {
            // Same label hand-off as copy mode, but the selection is kept so deleteFiles can
            // remove every checked file.
            TextView tv07 = (TextView) findViewById(R.id.lay_imagegrid_oftext1);
            gv = (GridView) findViewById(R.id.imagegridView);

            ArrayList arrayChecked = new ArrayList();
            ArrayList arraySelections = new ArrayList();


            count = gv.getCount();
            for (l = 0; l < count; l++) {
                if (gv.isItemChecked((int) l) == true) {
                    String s = fileList.get((int) l);
                    tv07.setText(CommonUtil.getPathPart(s, 3));
                    break;
                }
            }


            tv07.performClick();

        }
    }

    /**
     * Copies one photo in the data-store list under a new sequential name and registers it;
     * returning true in every case consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (mode != 1){
            Toast.makeText(activity, "コピー機能は『プロジェクト（管理中）』フォルダの時のみ使用できます。", Toast.LENGTH_SHORT).show();
            return true;
        }
        String filePath = fileList.get(i);
        File f = new File(filePath);
        if (f.exists() == false){
            Toast.makeText(activity, "指示されたファイルはストレージにありません", Toast.LENGTH_SHORT).show();
            return true;
        }

        // The position is boxed into the callback because the dialog answers later.
        DialogHelper.showTwoButtons(activity, "コピー確認", "指定画像のコピーを作成しますか？", "はい", "キャンセル", new ValueCallback(new Integer(i)) {

            @Override
            public void DissmasFunction(Bundle bundle, boolean pushed) {
                if (DialogHelper.isOk(bundle, pushed)) {
                    int i = (int) ((Integer) value).intValue();
                    String filepath = fileList.get(i);
                    StringBuilder serr = new StringBuilder();


                    // An empty name means none could be made, with the reason in serr; an existing
                    // target aborts instead of overwriting it.
                    String pathStr = FileNameUtil.generateSequentialName(filepath, serr);
                    if (pathStr.compareTo("") == 0) {
                        Toast.makeText(activity, serr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    } else if ((new File(pathStr)).exists() == true) {
                        Toast.makeText(activity, "コピー先存在確認よる異常発生", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (CommonUtil.copyFile(filepath, pathStr)){
                        CommonUtil.scanMediaFile(activity, pathStr);
                        ArrayList<String> files = new ArrayList<>();
                        files.add(CommonUtil.getPathPart(pathStr, 3));
                        // The copy is registered through applyFileChanges with 0, and the grid
                        // reloads a second later.
                        String apply = activity.applyFileChanges(files, 0);
                        Toast.makeText(activity, apply, Toast.LENGTH_SHORT).show();
                        activity.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshGrid();
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(activity, "コピーエラー", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });
        return true;
    }

    /**
     * Attaches the click handler that carries out view and delete for whatever file name the label
     * holds; onItemClick fills the label and clicks it.
     */
    public void bindItemClick(TextView tv, ActKensyuuSystemActivity activity) {
        class ItemTag {
            TextView label;
            ActKensyuuSystemActivity activity;
            String path;
        }

        // Label, activity and path ride on the view's tag so the listener and the dialog callbacks
        // read them back from the view.
        ItemTag item = new ItemTag();
        item.label = tv;
        item.activity = activity;
        item.path = "";
        tv.setTag(item);

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early unless DebugLog.logger.shouldAccept() is true; onLayout resets
                // that logger during setup.
                if (!DebugLog.logger.shouldAccept()) {
                    return;
                }
                ItemTag item = (ItemTag) v.getTag();

                String[] split = item.label.getText().toString().split("\\/");
                if (split == null || split.length == 0) {
                    return;
                }
                // The path is currentFolder plus the text before any slash, so it is only right
                // while the label holds a file name from the current folder.
                item.path = currentFolder + split[0];

                if (item.label.getText().toString().compareTo("") != 0) {
                    int ridMode = getSelectedMode();
                    if (ridMode == modeCopy) {
                        DialogHelper.showTwoButtons(item.activity, "写真確認", "画像を確認しますか？", "はい", "いいえ", new ForwardingCallback(item) {

                            @Override
                            public void dispatch(Bundle bundle, boolean sw, Object sd) {
                                ItemTag target = (ItemTag)sd;
                                if (bundle != null) {
                                    if (bundle.getBoolean("result") == true) {
                                        String path = target.path;
                                        Intent intent = new Intent(Intent.ACTION_VIEW);


                                        // The photo is shared as a content Uri from the app's
                                        // FileProvider, authority package name plus .provider,
                                        // with read permission granted to the viewer.
                                        Uri pictureUri = FileProvider.getUriForFile(target.activity, target.activity.getPackageName() + ".provider", new File(path));
                                        intent.setDataAndType(pictureUri, "image/*");
                                        intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        // The result listener is empty; registering only supplies
                                        // the request code.
                                        int id = target.activity.registerCallbackWithTag(target, new ActivityResultListener() {

                                            @Override
                                            public void onResult(int i, int i1, Intent intent1, Object o) {

                                            }

                                        });

                                        target.activity.startActivityForResult(intent, id);

                                    }
                                }
                            }
                        });
                    } else if (ridMode == modeDelete) {
                        // Deletion needs records: crc starts with the label file's count and is
                        // replaced by each checked file's count, stopping at the first zero.
                        // Example: checked files with 2, 1 and 0 records end with crc 0, so
                        // nothing is deleted.
                        String file = CommonUtil.getPathPart(item.path, 3);
                        int crc = ImageGridLayout.this.activity.dataStore.getStore().countNamed(file);
                        GridView grid = (GridView) findViewById(R.id.imagegridView);
                        for (int n = 0; n < grid.getCount() && crc != 0; n++) {
                            if (grid.isItemChecked(n)) {
                                crc = ImageGridLayout.this.activity.dataStore.getStore().countNamed(CommonUtil.getPathPart(fileList.get(n), 3));
                            }
                        }
                        // Refuses when any file lacks a record, refreshing the other panel before
                        // returning.
                        if (crc == 0) {
                            Toast.makeText(ImageGridLayout.this.activity, "層積計算を行っていない画像は削除出来ません", Toast.LENGTH_SHORT).show();
                            if (ImageGridLayout.this.activity.gameView != null && ImageGridLayout.this.activity.gameView.panelType14 != null) {
                                ImageGridLayout.this.activity.gameView.panelType14.refreshGrid();
                            }
                            return;
                        }
                        DialogHelper.showTwoButtons(item.activity, "削除確認", "画像を削除しますか？", "はい", "いいえ", new ForwardingCallback(item) {

                            @Override
                            public void dispatch(Bundle bundle, boolean sw, Object sd) {
                                ItemTag target = (ItemTag)sd;
                                if (bundle != null && bundle.getBoolean("result") == true) {
                                    // deleteFiles removes every checked file, not only the one
                                    // named in the label.
                                    deleteFiles();
                                } else {
                                    if (ImageGridLayout.this.activity.gameView != null && ImageGridLayout.this.activity.gameView.panelType14 != null) {
                                        ImageGridLayout.this.activity.gameView.panelType14.refreshGrid();
                                    }
                                }
                            }
                        });
                    }
                }


            }

        });
    }

    /**
     * Replaces fileList with the folder's .jpg files not starting with a dot, extension matched
     * case-insensitively, sorted by modification time; a null or empty path leaves it empty.
     */
    public void scanFolder(String path) {
        fileList = new ArrayList<>();

        if (path == null || path.compareTo("") == 0) {
            return;
        }
        FileNameUtil fu = new FileNameUtil();
        String[] files = fu.listFilesByExtensions(path, null, 0);

        // Adds a trailing slash when missing so file names can be appended directly.
        String first = path.substring(path.length() - 1, path.length() - 0);
        if (first.compareTo("/") != 0) {
            path = path + "/";
        }

        for (String file : files) {
            if (file.indexOf(".") == 0) {
                continue;
            }
            String ext = CommonUtil.getPathPart(file, 2);
            if (ext.compareToIgnoreCase(".jpg") != 0) {
                continue;
            }
            fileList.add(path + file);
        }

        CommonUtil.sortFilesByModified(fileList, false);
    }

    /**
     * Fills buffer with the file names in the data store's text, split on slashes and prefixed
     * with path; empty text leaves buffer empty. Example: text a.jpg/b.jpg with path P gives
     * P/a.jpg and P/b.jpg.
     */
    public void listFilesInto(String path, ArrayList<String> buffer) {
        buffer.clear();
        String first = path.substring(path.length() - 1, path.length() - 0);
        if (first.compareTo("/") != 0) {
            path = path + "/";
        }
        String pathStr = activity.dataStore.toText();
        String[] files = pathStr.split("\\/");
        if (files == null || files.length == 0 || files[0].compareTo("") == 0) {
            return;
        }

        for (String file : files) {
            if (file.compareTo("") != 0) {
                buffer.add(path + file);
            }
        }

        CommonUtil.sortFilesByCachedTime(buffer, false);
    }

    /**
     * Puts back the activity title saved by the constructor; the returned string is a fixed
     * marker.
     */
    public String restoreTitle() {
        activity.setTitle(originalTitle);
        return "BroadEND";
    }

    /**
     * Grid cell whose checked state the multiple-choice GridView sets through Checkable: a red
     * background when checked, none otherwise.
     */
    public class CheckableCell extends RelativeLayout implements Checkable {
        private boolean checked;

        public CheckableCell(Context context) {
            super(context);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean b) {
            checked = b;
            if (checked == true) {
                this.setBackgroundColor(Color.rgb(200, 23, 32));
            }
            else {
                this.setBackgroundDrawable(null);
            }
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }

    /**
     * Builds each cell as a square image with a name label and a status label laid over it.
     */
    class ImageGridAdapter extends ArrayAdapter<String> {
        public ImageGridAdapter(Context context, int i, List<String> list) {
            super(context, i, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CheckableCell lay = null;
            try {
                // A new cell sizes its image to a third of the parent's width so three fit across;
                // children must stay in the order image, name label, status label, because
                // recycled cells look them up by index.
                if (convertView == null) {
                    float w = findViewById(R.id.imagegridView).getWidth();
                    w = parent.getWidth();
                    w /= 3;

                    ImageView iv = new ImageView(activity);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setAdjustViewBounds(true);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)w, (int)w);
                    iv.setLayoutParams(params);

                    lay = new CheckableCell(activity);
                    GridView.LayoutParams params2 = new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT);
                    lay.setLayoutParams(params2);
                    lay.addView(iv);
                    lay.setTag(new Integer(position));

                    String entry = (String) this.getItem(position);
                    loadThumbnail(entry, iv);

                    int padding = DeviceInfo.toPx(4);
                    lay.setPadding(padding, padding, padding, padding);
                    String exp = CommonUtil.getPathPart(entry, 3);
                    String value = "";
                    // Status text only appears in mode 1: 1 means sent, 2 stack-calculated, 3
                    // both, and any other status leaves it blank.
                    if (mode == 1) {
                        switch (activity.dataStore.getStatus(exp)){
                            case 1:
                                value = "送信済み";
                                break;
                            case 2:
                                value = "層積計算済み";
                                break;
                            case 3:
                                value = "送信・層積済み";
                                break;
                        }
                    }
                    TextView tx1 = createTextLabel(exp, 0);

                    TextView tx2 = createTextLabel(value, 1);

                    lay.addView(tx1);
                    lay.addView(tx2);
                } else {
                    // A recycled cell keeps its views and sizes and only gets new contents for
                    // this position.
                    lay = (CheckableCell)convertView;
                    ImageView iv = (ImageView)lay.getChildAt(0);
                    lay.setTag(new Integer(position));
                    String entry = (String) this.getItem(position);
                    loadThumbnail(entry, iv);

                    String exp = CommonUtil.getPathPart(entry, 3);
                    String value = "";
                    if (mode == 1) {
                        switch (activity.dataStore.getStatus(exp)) {
                            case 1:
                                value = "送信済み";
                                break;
                            case 2:
                                value = "層積計算済み";
                                break;
                            case 3:
                                value = "送信・層積済み";
                                break;
                        }
                    }
                    TextView tx2 = (TextView)lay.getChildAt(1);
                    TextView tx3 = (TextView)lay.getChildAt(2);
                    tx2.setText(exp);
                    tx3.setText(value);
                }
            }
            catch (Throwable th) {
            }
            return lay;
        }
    }

    /**
     * The first layout pass hides the view and posts setup to run afterwards: text and layout are
     * scaled for the device, the folder list is loaded and a tap on imagegrid_ninsiki is simulated
     * so the screen opens in recognition mode.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (firstLayout) {
            setVisibility(INVISIBLE);
            activity.uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    NumberCodec cw = new NumberCodec();
                    NumberCodec ch = new NumberCodec();
                    DeviceInfo.applyScale(cw, ch);
                    CommonUtil.scaleTextSize(ImageGridLayout.this, (float) cw.getValue());
                    CommonUtil.scaleLayout(ImageGridLayout.this, (float) ch.getValue());
                    setVisibility(VISIBLE);
                    loadFolderList();
                    IntHolder holder = new IntHolder();
                    String folder = getSelectedFolder(holder);
                    DebugLog.logger.reset();

                    onClick(findViewById(R.id.imagegrid_ninsiki));
                }
            });
            // Cleared right after posting so later layout passes never repeat the setup.
            firstLayout = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        float w = findViewById(R.id.imagegridView).getWidth();

    }
}
