/*
 * Shows the photos listed in the activity's data store as a three-column, multi-choice grid of
 * thumbnails, and acts on the checked cells according to the chosen radio mode: camera capture,
 * delete, view, mail send or recognition. refreshGrid rebuilds filePaths from the data store and
 * hands it both to a new adapter and to the thumbnail loader. Grid position i maps to
 * filePaths.get(i) until the next reload, and every action method relies on that. The first
 * onLayout defers scaling and the first grid load to the UI handler, then simulates a tap on the
 * view-mode button. Deletion runs on a worker thread and posts its results back to the UI handler.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.CalendarDate;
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

public class ImageGridFileSelectView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{

  /**
   * Set from the constructor's context by a cast, so this view must be created with an
   * ActKensyuuSystemActivity or construction fails with ClassCastException.
   */
  public ActKensyuuSystemActivity activity = null;
  
  /**
   * Activity title captured before this screen replaces it; the back button and restoreTitle put
   * it back.
   */
  private String savedTitle = "";
  
  
  /**
   * Receives filePaths in refreshGrid; getThumbnail reports a ready bitmap only with status 2.
   */
  ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
  /**
   * Incremented once per refreshGrid. After three refreshes it is 3 and the preloads carried ids
   * 0, 1 and 2; onThumbnailLoaded accepts only id 2, so callbacks from older loads do not touch
   * the current adapter.
   */
  int requestCounter = 0;
  String message = "";

  /**
   * Unchecks all five mode buttons before checking the requested one, so only one mode stays
   * checked. The id must belong to a RadioButton; onClick passes only these five ids.
   */
  private void checkRadioButton(int id) {
    RadioButton copy_1 = (RadioButton)findViewById(R.id.imagegrid_1);
    RadioButton del_2 = (RadioButton)findViewById(R.id.imagegrid_2);
    RadioButton tag_3 = (RadioButton)findViewById(R.id.imagegrid_3);
    RadioButton sousin_ml = (RadioButton)findViewById(R.id.imagegrid_mlsousin);
    RadioButton ninsiki = (RadioButton)findViewById(R.id.imagegrid_ninsiki);
    copy_1.setChecked(false);
    del_2.setChecked(false);
    tag_3.setChecked(false);
    sousin_ml.setChecked(false);
    ninsiki.setChecked(false);
    RadioButton r = (RadioButton)findViewById(id);
    r.setChecked(true);
  }
  /**
   * Inflates the layout into this view, swaps the activity title, and makes the grid multi-choice
   * so taps toggle checked state. It wires every button to onClick. The grid stays empty here;
   * onLayout loads it once the view has been measured.
   */
  public ImageGridFileSelectView(Context context) {
    super(context);
    getClass().toString();
    activity = (ActKensyuuSystemActivity)context;
    LayoutInflater factory = activity.getLayoutInflater();
    factory.inflate(R.layout.lay_imagegridfileselect, this);
    savedTitle = activity.getTitle().toString();
    activity.setTitle("撮影ファイル一覧");
    GridView gr = (GridView)findViewById(R.id.imagegridView);
    gr.setOnItemClickListener(this);
    gr.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    gr.setSelected(true);
    findViewById(R.id.imagegrid_modoru).setOnClickListener(this);
    findViewById(R.id.imagegrid_1).setOnClickListener(this);
    findViewById(R.id.imagegrid_2).setOnClickListener(this);
    findViewById(R.id.imagegrid_3).setOnClickListener(this);
    findViewById(R.id.imagegrid_ninsiki).setOnClickListener(this);
    findViewById(R.id.imagegrid_mlsousin).setOnClickListener(this);
    findViewById(R.id.imagegrid_ridexec).setOnClickListener(this);
    RadioGroup gp = (RadioGroup)findViewById(R.id.imageradiogr);
    // The default mode is checked before the change listener is attached, so this initial check
    // never reaches onCheckedChanged.
    gp.check(R.id.imagegrid_3);
    gp.setOnCheckedChangeListener(this);
    findViewById(R.id.imagegrid_ridexec).setVisibility(VISIBLE);
    // Binds the hidden title TextView to the activity; view mode later puts a title there and
    // calls performClick on it.
    kensyuuinitialView.bindPhotoView((TextView)findViewById(R.id.lay_imagegrid_oftext1),activity);
    return;
  }

  /**
   * A missing file gets the "not found" image. A bitmap that is not ready (status other than 2, or
   * null) or a loader exception gets the loading image. onThumbnailLoaded later calls
   * notifyDataSetChanged, which runs getView and this method again.
   */
  private void loadThumbnail(String path, ImageView view) {
    File imageFile = new File(path);
    if (imageFile.exists() == true) {
      try {
        IntHolder status = new IntHolder();
        Bitmap bitmap = thumbnailLoader.getThumbnail(path, status);
        if (status.getValue() == 2 && bitmap != null) {
          view.setImageBitmap(bitmap);
        } else view.setImageResource(R.drawable.loadingmini);
      } catch (Throwable t) {
        t.printStackTrace();
        view.setImageResource(R.drawable.loadingmini);
      }
    } else {
      view.setImageResource(R.drawable.nolookfilemini);
    }
  }
  
  /**
   * With blink, alpha is driven from 1 to 0 through CycleInterpolator(3), so the label fades out
   * and back three times within the 1000 ms duration.
   */
  private void showTitleText(String text, boolean blink) {
    TextView textTV = (TextView)findViewById(R.id.imagegidtitle2);
    textTV.setText(text);
    if (blink) {
      Animation animation = new AlphaAnimation(1.0f, 0.0f);
      animation.setDuration(1000);
      animation.setInterpolator(new CycleInterpolator(3.0f));
      findViewById(R.id.imagegidtitle2).startAnimation(animation);
    }
  }

  /**
   * Reads paths from the data store rather than listing the folder. It installs a fresh adapter,
   * updates the file count, and then starts a thumbnail preload tagged with a new request id.
   */
  private void refreshGrid() {
    // load the filePaths
    String dir = CommonUtil.getSdcardPath() + "BearuqPhots/";
    loadFolderFromStorage(dir);
    // The adapter gets its own copy, so a later reassignment of filePaths does not change the list
    // an adapter already holds.
    ArrayList<String> array = new ArrayList<String>();  //GridViewのlistに参照
    int size = filePaths.size();
    for (int i = 0; i < size; i++) array.add(filePaths.get(i));
    GridImageAdapter adapter = new GridImageAdapter(activity, android.R.layout.simple_list_item_multiple_choice, array);
    ((GridView)findViewById(R.id.imagegridView)).setAdapter(adapter);
    adapter.notifyDataSetChanged();
    updateFileCount();

    // load the thumbnails
    thumbnailLoader.setPaths(filePaths);
    // The post-increment passes the current counter and then advances it, so the newest request's
    // id always equals requestCounter - 1.
    thumbnailLoader.preload(3, (index)->onThumbnailLoaded(index), requestCounter++);
  }

  /**
   * The parameter shadows the field: it is the id the preload was started with, compared against
   * the latest one issued.
   */
  private void onThumbnailLoaded(int requestCounter) {
    if (requestCounter == this.requestCounter - 1) {
      try {
        GridView gv = ((GridView)findViewById(R.id.imagegridView));
        GridImageAdapter adapter = (GridImageAdapter)gv.getAdapter();
        adapter.notifyDataSetChanged();
      } catch (Throwable e) {
        DebugLog.showAndLog(e.toString());
      }
    }
  }
  
  /**
   * Counts adapter items, so a grid adapter must already be set; refreshGrid installs one before
   * calling this.
   */
  private void updateFileCount() {
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    String text = String.format("ファイル数　%d", gridView.getAdapter().getCount());
    TextView fileCountTextView = (TextView)findViewById(R.id.imagegidtitle);
    fileCountTextView.setText(text);
  }

  /**
   * Mode codes returned by getSelectedMode, which yields 0 when no mode button is checked.
   */
  private final int modeCopy = 100;
  private final int modeTag = 101;
  private final int modeDelete = 102;
  private final int modeSend = 103;
  private final int modeRecognize = 120;
  protected  int pendingMode = 0;

  /**
   * The checked paths are collected on the UI thread, because the grid must be read there.
   * Deletion then runs on a new thread, and the store, toast and grid updates are posted back to
   * uiHandler.
   */
  private void deleteSelectedFiles() {
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    
    final ArrayList<String> coll = new ArrayList<>();
    ArrayList<Integer> iCol = new ArrayList<Integer>();
    int count = gridView.getCount();
    for (int i=0; i<count; i++) {
      if (gridView.isItemChecked(i)) coll.add(filePaths.get(i));
    }
    // 実際にファイルを削除
    Runnable rn = new ValueTask(coll) {
      public void run() {
        ArrayList<String> coll = (ArrayList<String>)value;
        ArrayList<String> deleted = new ArrayList<String>();
        int size = coll.size();
        for (int i = 0; i < size; i++) {
          File f = new File(coll.get(i));
          // A path also counts as deleted when its file was already gone, so its store entry is
          // still removed.
          if (f.delete() || !f.exists()) deleted.add(coll.get(i));
        }
        // The data store, toast and grid are updated back on the UI handler. This happens only for
        // paths whose file is gone from storage.
        ActKensyuuSystemActivity.uiHandler.post(new ValueTask(deleted) {
          public void run() {
            ArrayList<String> coll = (ArrayList<String>)value;
            ArrayList<String> titles = new ArrayList<String>();  //削除
            int size = coll.size();
            for (int j = 0; j < size; j++) {
              titles.add(CommonUtil.getPathPart(coll.get(j), 3));
              activity.dataStore.getStore().removeByName(CommonUtil.getPathPart(coll.get(j), 3));
            }
            // Passes the removed titles with code 1 and shows the returned text; the camera path
            // uses code 0 for an added file.
            String text = activity.applyFileChanges(titles, 1);
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            // Clears the checks, reloads the grid from the now-updated store and restores the
            // scroll position.
            refreshGridView();
            showTitleText("削除対象をすべてタップ", false);
          }
        });
      }
    };
    Thread t = new Thread(rn);
    t.start();
  }
  
  /**
   * Stops early if getSummaryText returns any non-empty text, which is shown as a toast. When
   * pendingCount is 20 and the config value sousin_csvmode is "1" or "2", exportData with that
   * number must return "success", or a dialog appears and nothing is sent. Only checked files that
   * still exist are passed to sendMail.
   */
  private void sendSelectedFiles() {
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    
    String senderror = activity.getSummaryText();
    if (senderror.compareTo("") != 0) {
      Toast.makeText(activity, senderror, Toast.LENGTH_SHORT).show();
      return;
    }
    activity.getSecondaryText();
    new CsvExporter(activity.dataStore).findRecord(activity.title);
    if (AppKensyuuApplication.pendingCount == 20) {
      String sel = AppKensyuuApplication.configStore2.getString("sousin_csvmode");
      if (sel.compareTo("1") == 0 || sel.compareTo("2") == 0) {
        String msg = activity.exportData(Integer.parseInt(sel));
        if (msg.compareTo("success") != 0) {
          String errmgs = "添付カスタムCSV ：" + msg;
          DialogHelper.showMessage(activity, "送信は実施されません" , errmgs);
          return;
        }
      }
    }
    ArrayList<String> files = new ArrayList<String>();  //送信
    //gridViewから参照
    int count = gridView.getCount();
    for (int i=0; i<count; i++) {
      if (gridView.isItemChecked(i) == true) {
        File f = new File(filePaths.get(i));
        if (f.exists() == true) files.add(filePaths.get(i));
      }
    }
    // Carries the sent file list as its value, so onSendResult receives the same list that was
    // handed to sendMail.
    Callback.JumpCallback cdx = new Callback.JumpCallback(files) {
      public void CallbackJump(int viewMode) {
        onSendResult(viewMode, value);
      }
    };

    ValueBase.Values values = new ValueBase.Values();
    values.items = files.toArray(new String[0]);
    values.name = "";
    activity.sendMail(values, cdx);
  }

  /**
   * Counts the checked cells and how many of their files are missing. With 5 checked and 2
   * missing, the dialog reads "[2] missing, continue sending [3]?". If none are missing, sending
   * starts at once. If all are missing, only a message is shown.
   */
  private void confirmSend() {
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    // ファイル存在チェック
    int count = gridView.getCount();
    int countfile = 0;
    int countnofile = 0;
    for (int i = 0; i < count; i++) {
      if (gridView.isItemChecked(i) == true) {
        countfile++;
        File f = new File(filePaths.get(i));
        if (f.exists() == false) countnofile++;
      }
    }
    if (countnofile == 0) {  // 全て存在する場合
      sendSelectedFiles();
    } else if (countnofile > 0 && countnofile == countfile) {  // すべて不在の場合
      String msg = String.format("すべてのファイルがありませんでした。"
          + "送信できません。");
      DialogHelper.showMessage(activity, "確認", msg);
    } else {  // 不在がある場合
      // 送信可能なファイルがあるので続行可否
      String msg = String.format("[%d]ファイルがありませんでした。" +
          "［%d］ファイルの送信を続行しますか？", countnofile, countfile - countnofile);
      DialogHelper.showTwoButtons(activity, "確認", msg,
          "はい", "キャンセル", new ResultCallback() {
            public void DissmasFunction(Bundle bdl, boolean doOk) {
              // The dialog reports the "はい" choice as a true "result" boolean in the bundle;
              // anything else, including a null bundle, cancels.
              if (bdl != null && bdl.getBoolean("result") == true) {
                sendSelectedFiles();
              }
            }
          }
      );
    }
  }

  /**
   * Needs an adapter already set, because clearSelection casts and notifies it. The top position
   * is read before refreshGrid replaces the adapter.
   */
  private void refreshGridView() {
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    IntHolder topPosition = new IntHolder();
    clearSelection();
    CommonUtil.findTopMostView(gridView, topPosition);
    refreshGrid();
    // 元のスクロール位置へ戻す
    new Handler().post(new ValueTask(new Integer(topPosition.getValue())) {
      public void run() {
        Integer y = (Integer)value;
        ((GridView)findViewById(R.id.imagegridView)).smoothScrollBy(-y, 1000);
      }
    });
    updateFileCount();
  }
  /**
   * A positive viewMode means the mail step succeeded. uploadFiles runs too when the activity
   * reports version code 7 or lower for the mail package and viewMode is not 222. Every sent .jpg,
   * matched case-insensitively, whose record exists is marked with count 1, the current file time
   * and flag 0, and then saveAndUpload runs. On success or failure, the grid refreshes after 1000
   * ms.
   */
  public void onSendResult(int viewMode, Object files) {
    Thread.currentThread().toString();
    if (viewMode > 0) {
      ArrayList<String> files2 = (ArrayList<String>)files;
      if (activity.getVersionCode("be.solvifen.mailsousin") <= 7 && viewMode != 222) {
        activity.uploadFiles(files2, true);
      }
      int size = files2.size();
      for (int i = 0; i < size; i++) {  // 送信済みタグを付ける
        if (CommonUtil.getPathPart(files2.get(i), 2).toLowerCase().compareTo(".jpg") == 0) {  // 対象がjpgの場合
          PhotoRecord lineCursor = activity.dataStore.findRecord(CommonUtil.getPathPart(files2.get(i), 3));
          if (lineCursor != null) {
            lineCursor.count = 1;
            lineCursor.timestamp = CalendarDate.nowFileTime();
            lineCursor.flag = 0;
          }
        }
      }
      activity.saveAndUpload();
    } else {
      DialogHelper.showMessage(activity, "メール送信失敗", "送信に失敗しました。");
    }
    Handler handler2 = ActKensyuuSystemActivity.uiHandler;
    handler2.postDelayed(new Runnable() {
      public void run() {
        refreshGridView();
        showTitleText("送信対象をすべてタップ", false);
      }
    }, 1000);
  }

  //現在選択されているラジオボタンのモードを返す
  private  int getSelectedMode() {
    RadioButton copy_1 = (RadioButton)findViewById(R.id.imagegrid_1);
    RadioButton del_2 = (RadioButton)findViewById(R.id.imagegrid_2);
    RadioButton tag_3 = (RadioButton)findViewById(R.id.imagegrid_3);
    RadioButton sousin_ml = (RadioButton)findViewById(R.id.imagegrid_mlsousin);
    RadioButton ninsiki = (RadioButton)findViewById(R.id.imagegrid_ninsiki);
    if (copy_1.isChecked()) return  modeCopy;
    if (del_2.isChecked()) return  modeDelete;
    if (tag_3.isChecked()) return  modeTag;
    if (sousin_ml.isChecked()) return  modeSend;
    if (ninsiki.isChecked()) return modeRecognize;
    return 0;
  }
  
  //チェックをクリアし、ステート変更
  private void clearSelection() {
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    int count = gridView.getCount();
    for (int i=0; i<count; i++) {
      gridView.setItemChecked(i, false);
    }
    GridImageAdapter adapter = (GridImageAdapter)gridView.getAdapter();
    adapter.notifyDataSetChanged();
    TextView tv = (TextView)findViewById(R.id.lay_imagegrid_allbytes);
    tv.setText("");
    Button btn = (Button)findViewById(R.id.imagegrid_ridexec);
    btn.setEnabled(true);
  }
  /**
   * Builds a translucent black label over a grid cell. With kind 0 it is the title: if
   * toScaledPx(20) returns 30.0, the height is 30 * 2 = 60 px, because the cast applies before the
   * multiply. Any other kind is the pink status label, 46 scaled units from the top so it sits
   * below the title.
   */
  public TextView createOverlayLabel(String text, int kind){
    TextView label = new TextView(activity);
    label.setBackgroundColor(Color.argb(160, 0, 0, 0));
    label.setTextColor(Color.WHITE);
    int fontSize = 0;
    int height = 0;
    NumberCodec widthCodec = new NumberCodec();
    NumberCodec heightCodec = new NumberCodec();
    DeviceInfo.applyScale(widthCodec, heightCodec);
    if(kind == 0){
      fontSize = (int)DeviceInfo.toScaledPx(15);
      height = (int)DeviceInfo.toScaledPx(20) * 2;
      label.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
    }
    else{
      fontSize = (int)DeviceInfo.toScaledPx(17);
      height = (int)DeviceInfo.toScaledPx(23);
      label.setTextColor(Color.rgb(255, 230, 230));
      int top = (int)DeviceInfo.toScaledPx(46);
      RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
      fp.topMargin = top;
      label.setLayoutParams(fp);
    }
    // The font size is already in scaled pixels, so it is applied in pixel units rather than sp.
    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(Math.ceil(fontSize)));
    label.setText(text);
    return label;
  }

  /**
   * Restores the title saved by the constructor and returns the fixed marker "BroadEND".
   */
  public String restoreTitle(){
    activity.setTitle(savedTitle);
    return  "BroadEND";

  }
  /**
   * Lists the folder, skips names starting with a dot, and keeps only .jpg names, ignoring case. A
   * null or empty path leaves filePaths as an empty list. A slash is inserted only when the path
   * lacks a trailing one.
   */
  public  void loadFolder(String path){
    filePaths = new ArrayList<String>();
    if(path == null || path.compareTo("")==0){
      return;
    }
    FileNameUtil find = new FileNameUtil();
    String [] names = find.listFilesByExtensions(path,null,0);

    String prompt = "";
    if(path.substring(path.length() - 1, path.length() - 0).compareTo("/") != 0){
      prompt = "/";
    }
    int size = names.length;
    for(int i = 0;i < size;i++){
      if(names[i].indexOf(".")==0){
        continue;
      }
      String suffix = CommonUtil.getPathPart(names[i], 2);
      int cmp = suffix.compareToIgnoreCase(".jpg");
      if(cmp == 0){
        filePaths.add(path + prompt + names[i]);
      }
    }
    CommonUtil.sortFilesByCachedTime(filePaths, false);
  }
  
  /**
   * Shared by the loaders, the adapter and every action method; grid position i is valid for it
   * only until the next reload.
   */
  ArrayList <String> filePaths = null;
  
  /**
   * Builds paths from the data store text split on "/", prefixing each part with the directory.
   * "a.jpg/b.jpg" gives two paths, but text starting with "/" gives an empty first part and
   * returns an empty list. The path must be non-empty, or the last-character substring throws.
   */
  public void loadFolderFromStorage(String path) {
    filePaths = new ArrayList<String>();
    String prompt = "";
    if (path.substring(path.length() - 1, path.length() - 0).compareTo("/") != 0) {
      prompt = "/";
    }
    String storageStr = activity.dataStore.toText();
    String [] files = storageStr.split("\\/");
    if (files == null || files.length == 0 || files[0].compareTo("") == 0) return;
    int size = files.length;
    for (int i = 0; i < size; i++) {
      if (files[i].compareTo("") == 0) {
        continue;
      }
      String fileID = files[i];
      filePaths.add(path + prompt + fileID);
    }
    CommonUtil.sortFilesByCachedTime(filePaths, false);
  }

  
  /**
   * Mode switching is driven by onClick on each radio button, not by this listener.
   */
  public void onCheckedChanged(RadioGroup group,int checkedId){
    group.getId();
  }

  /**
   * Uses the debouncer in DebugLog.logger. onLayout resets it before its synthetic click so that
   * first click is accepted.
   */
  public void onClick(View view) {
    if(DebugLog.logger.shouldAccept() == false){
      return;
    }
    // The click debouncer is asked first, so every button, including the back button, does nothing
    // while it rejects the click.
    int id = view.getId();
    if(id == R.id.imagegrid_modoru){  //この画面を閉じる
      activity.setTitle(savedTitle);
      // Passing -1 asks the activity to leave this screen.
      activity.setViewMode(-1);
      return;
    }
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    // Each mode button checks itself alone, drops any checked cells, and then sets the prompt and
    // exec button for that mode.
    if(id == R.id.imagegrid_1 || id == R.id.imagegrid_2 || id == R.id.imagegrid_3 || id == R.id.imagegrid_mlsousin || id == R.id.imagegrid_ninsiki){
      checkRadioButton(id);
      clearSelection();  //払う
      // Camera mode hides the exec button and launches capture, passing coordinates only when the
      // store holds a non-empty degree string.
      if(id == R.id.imagegrid_1){  //カメラ起動モード
        showTitleText("", false);
        findViewById(R.id.imagegrid_ridexec).setVisibility(View.INVISIBLE);
        String actulaMessage = "撮影ボタン#ViewImageGridCopySelecterView";
        DebugLog.logCaller(actulaMessage);
        CameraIntentLauncher launcher = new CameraIntentLauncher();
        launcher.setActivity(activity);
        // 座標があれば添えてカメラ起動
        launcher.setPosition(activity.dataStore.degree != null && activity.dataStore.degree.compareTo("") != 0
            ? GeoMath.parseCoordinatePair(activity.dataStore.degree, null) : null);
        launcher.setCallback(new Callback.ResultCallback() {
          public void onResult(Object obj) {
            String newPath = (String)obj;
            // 新ファイル名で保存
            String dirPath = CommonUtil.getPathPart(newPath, 0);
            String title = CommonUtil.getPathPart(activity.title, 4);
            String newFilePath = dirPath + title;
            // The captured file is renamed to the path nextPhotoPath derives from its folder plus
            // the activity title part, then registered with the media store.
            String filePath = activity.dataStore.nextPhotoPath(newFilePath);
            CommonUtil.renameFile(newPath, filePath);
            // メディアストアに新ファイルを登録
            CommonUtil.scanMediaFile(activity, filePath);
            
            ArrayList<String> titleFile = new ArrayList<String>();
            titleFile.add(CommonUtil.getPathPart(filePath, 3));
            String text = activity.applyFileChanges(titleFile, 0);
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            Handler handler2 = ActKensyuuSystemActivity.uiHandler;
            // The grid reloads after 1000 ms, giving the store update time to be reflected in
            // toText.
            handler2.postDelayed(new Runnable() {
              public void run() {
                refreshGridView();
              }
            }, 1000);
          }
        });
        launcher.capturePhoto(null);
        return;
      }
      if(id == R.id.imagegrid_2){  //削除モード
        findViewById(R.id.imagegrid_ridexec).setVisibility(View.VISIBLE);
        showTitleText("削除対象をすべてタップ", false);
        Button btn = (Button)findViewById(R.id.imagegrid_ridexec);
        btn.setText("削除実施");
      }
      if(id == R.id.imagegrid_3){  //閲覧モード
        showTitleText("タップで閲覧できます", false);
        findViewById(R.id.imagegrid_ridexec).setVisibility(View.INVISIBLE);
      }
      if(id == R.id.imagegrid_mlsousin){ //メール送信モード
        findViewById(R.id.imagegrid_ridexec).setVisibility(View.VISIBLE);
        showTitleText("送信対象をすべてタップ", false);
        Button btn = (Button)findViewById(R.id.imagegrid_ridexec);
        btn.setText("送信実施");
      }
      if (id == R.id.imagegrid_ninsiki) {
        showTitleText("タップで認識＆層積計算に移行します", false);
        findViewById(R.id.imagegrid_ridexec).setVisibility(View.INVISIBLE);
      }
      return;
    }
    // The exec button is made visible only in delete and send modes; any mode other than send gets
    // the delete confirmation.
    if(id == R.id.imagegrid_ridexec){

      if(gridView.getCheckedItemCount() == 0){
        Toast.makeText(activity, "ファイルが選択されていません", Toast.LENGTH_SHORT).show();
        return;
      }
      int mode = getSelectedMode(); //現在の選択モード
      if (mode == modeSend) {  // 送信処理
        confirmSend();
        return;
      }
      DialogHelper.showTwoButtons(activity,
          "確認",
          "削除してよろしいですか？",
          "はい",
          "いいえ",
          new ResultCallback() {
            @Override
            public void DissmasFunction(Bundle bundle, boolean isBack) {
              if(bundle != null && bundle.getBoolean("result")==true){  // 削除処理
                deleteSelectedFiles();
              }
            }
          }
          );
    }
  }
  
  /**
   * Called after the grid has toggled the tapped cell, so the checked set already includes or
   * excludes this position. In copy, view and recognize modes, CommonUtil.createDisableBrieflyTask
   * is applied to the grid against rapid repeat taps.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    GridView gridView = (GridView)findViewById(R.id.imagegridView);
    gridView.getCheckedItemCount();
    int mode = getSelectedMode(); //現在の選択モード
    if (mode==modeCopy || mode == modeTag || mode == modeRecognize) {
      //クリック連写対処
      Handler handler2 = new Handler();
      CommonUtil.createDisableBrieflyTask(handler2, parent);
    }
    // Recognize mode starts the recognition activity for each checked path, using a request code
    // registered with the activity, then clears the checks. If the activity is not ready, it only
    // clears them.
    if (mode == modeRecognize) {
      boolean ready = activity.isReady();
      if (ready == false) {
        clearSelection();
        return;
      }
      int count = gridView.getCount();
      for (int i = 0; i < count; i++) {
        if (gridView.isItemChecked(i) == true) {
          CommonUtil.getPathPart(filePaths.get(i), 3);
          final String url = filePaths.get(i);
          ActivityResultListener callback = new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent result, Object extra) {
              if (result != null) result.getStringExtra("Data");
            }
          };  //画像認識のコールバック参照
          int requestCode = activity.registerCallback(callback);
          Intent intent = new Intent(activity, ActFreedPictActivity.class);
          
          intent.putExtra("Path", url);  //解析する画像の指定
          try {
            activity.startActivityForResult(intent, requestCode);
          } catch (Throwable t) { 
          }
        }
      }
      clearSelection();
    }
    // View mode places the first checked title in the bound TextView and clicks it, letting the
    // handler set up by bindPhotoView open it.
    if (mode == modeTag) {
      TextView tv = (TextView)findViewById(R.id.lay_imagegrid_oftext1);
      GridView gr = (GridView)findViewById(R.id.imagegridView);
      ArrayList<String> titleFile = new ArrayList<String>();
      ArrayList<Integer> iCol = new ArrayList<Integer>();
      int count = gr.getCount();
      for (int i = 0; i < count; i++) {
        if (gr.isItemChecked(i) == true) {
          String title = CommonUtil.getPathPart(filePaths.get(i), 3);
          tv.setText(title);
          break;
        }
      }
      tv.performClick();
      clearSelection();
    }
    // Send mode totals the checked files in KB with integer division, so 3,500,000 bytes shows as
    // 3417KB.
    if (mode == modeSend) {
      TextView tv = (TextView)findViewById(R.id.lay_imagegrid_oftext1);
      GridView gr = (GridView)findViewById(R.id.imagegridView);
      long bytes = 0;
      int count = gr.getCount();
      for (int i = 0; i < count; i++) {
        if (gr.isItemChecked(i) == true) {
          String path = filePaths.get(i);
          File f = new File(path);
          bytes += f.length();
        }
      }
      String text = String.format("%dKB", bytes / 1024);
      tv = (TextView)findViewById(R.id.lay_imagegrid_allbytes);
      tv.setText(text);
      long bytes1024 = bytes / 1024;
      int mlSize = AppKensyuuApplication.configStore2.getInt("ML送信量");
      int mlSizeMax = 7200;
      // The limit is 7200 KB when the "ML送信量" setting is 0 or 10, and 14400 KB otherwise; above it
      // the exec button is disabled.
      if (mlSize != 0 && mlSize != 10) {
        mlSizeMax = 14400;
      }
      if (bytes1024 > mlSizeMax) {
        Button btn = (Button)findViewById(R.id.imagegrid_ridexec);
        btn.setEnabled(false);
      } else {
        Button btn = (Button)findViewById(R.id.imagegrid_ridexec);
        btn.setEnabled(true);
      }
    }
    // Delete mode undoes the check on a file whose title is still counted in the store, but only
    // while that file exists.
    if (mode == modeDelete) {
      GridView gr = (GridView)findViewById(R.id.imagegridView);
      String path = filePaths.get(position);
      String title = CommonUtil.getPathPart(path, 3);
      if (activity.dataStore.getStore().countNamed(title) > 0) {  // 層積計算に使われたファイルか確認
        if (new File(filePaths.get(position)).exists() == true) { 
          gr.setItemChecked(position, false);
          Toast.makeText(activity, "層積計算に用いたファイルは削除できません", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFoucs){
    findViewById(R.id.imagegridView).getWidth();
  }

  /**
   * On the first layout the view is hidden and the setup is posted, so it runs once measured sizes
   * exist. It scales text by the width factor and the layout by the height factor, shows the view,
   * and loads the grid. firstLayout is cleared right away so later layouts skip this.
   */
  protected void onLayout (boolean changed, int left, int top, int right, int bottom){
    super.onLayout(changed, left, top, right, bottom);
    if (firstLayout) {
      setVisibility(View.INVISIBLE);
      ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
        public void run() {
          NumberCodec widthCodec = new NumberCodec();
          NumberCodec heightCodec = new NumberCodec();
          DeviceInfo.applyScale(widthCodec, heightCodec);
          CommonUtil.scaleTextSize(ImageGridFileSelectView.this, (float)widthCodec.getValue());
          CommonUtil.scaleLayout(ImageGridFileSelectView.this, (float)heightCodec.getValue());
          setVisibility(View.VISIBLE);
          refreshGrid();
          // 連打防止をリセットして、次のonClickを通す
          DebugLog.logger.reset();
          // The synthetic view-mode click sets the initial prompt and hides the exec button that
          // the constructor left visible.
          onClick(findViewById(R.id.imagegrid_3));
        }
      });
      firstLayout = false;
    }
  }
  boolean firstLayout = true;
  
  
  /**
   * Builds each cell itself, so the row layout passed to the constructor is never inflated. A new
   * cell is square at one third of the parent width, and its children are image, title label and
   * status label, in that order.
   */
  class GridImageAdapter extends ArrayAdapter<String> {

    public GridImageAdapter(Context context, int resource,  List<String> objects) {
      super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      RelativeLayout child = null;
      try{
        if (convertView == null) {
          float  screenWidth = findViewById(R.id.imagegridView).getWidth();
          screenWidth = (float)parent.getWidth();
          int viewWidth = (int) (screenWidth / 3.0f);
          ImageView imageView = new ImageView(activity);
          imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
          imageView.setAdjustViewBounds(true);  //アスペクト比を変えない
          imageView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewWidth));

          child = new CheckableCell(activity);
          child.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
          child.addView(imageView);
          child.setTag(position);
          String item = getItem(position);
          loadThumbnail(item, imageView);

          int dp4 = DeviceInfo.toPx(4);
          child.setPadding(dp4, dp4, dp4, dp4);
          String title = CommonUtil.getPathPart(item, 3);
          // Status 1, 2 and 3 map to sent, stacking-calculated and both; any other value leaves
          // the status label empty.
          int status = activity.dataStore.getStatus(title);
          String tagState = "";
          if (status == 1) tagState = "送信済み";
          if (status == 2) tagState = "層積計算済み";
          if (status == 3) tagState = "送信・層積済み";
          TextView label1 = createOverlayLabel(title, 0);
          TextView label2 = createOverlayLabel(tagState, 1);
          
          child.addView(label1);
          child.addView(label2);
        }else{
          // The recycled branch reads children by index 0, 1 and 2, so it depends on the order of
          // the addView calls above.
          child = (CheckableCell) convertView;
          ImageView imageView = (ImageView)child.getChildAt(0);
          child.setTag(position);
          String item = getItem(position);
          loadThumbnail(item, imageView);
          
          String title = CommonUtil.getPathPart(item, 3);
          int status = activity.dataStore.getStatus(title);
          String tagState = "";
          if (status == 1) tagState = "送信済み";
          if (status == 2) tagState = "層積計算済み";
          if (status == 3) tagState = "送信・層積済み";

          TextView label1 = (TextView)child.getChildAt(1);
          TextView label2 = (TextView)child.getChildAt(2);
          label1.setText(title);
          label2.setText(tagState);
        }
      }catch(Throwable t){
      }
      return child;
    }
  }
      
  /**
   * The multi-choice GridView calls setChecked on Checkable item views, so the checked state of
   * each cell shows as a red background, and unchecking clears it.
   */
  public  class CheckableCell extends RelativeLayout implements Checkable{
    private boolean checked = false;
    public CheckableCell(Context context){
      super(context);
    }
    
    public boolean isChecked(){
      return checked;
    }
    
    public void setChecked(boolean checked){
      this.checked = checked;
      if(this.checked == true){
        setBackgroundColor(Color.rgb(200, 23, 32));
      }else{
        setBackgroundDrawable(null);
      }
    }
    
    /**
     * Flips the current state through setChecked, so the background follows it.
     */
    public void toggle(){
      setChecked(!checked);
    }
    
  }
  
}
