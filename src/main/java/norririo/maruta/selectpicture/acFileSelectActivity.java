/*
 * Lists the files in initPath in a three-column grid of name, date and size, and returns the
 * chosen name to the caller under "file.result". onCreate reads the intent extras, installs
 * FileListAdapter and calls loadDirectory. loadDirectory scans through FileScanner, sortEntries
 * orders entries, and refreshEntries rebuilds the adapter, adding three strings per entry. A tap
 * opens a confirm dialog. A long press records selectedName for onContextItemSelected, which
 * opens, deletes, copies or renames by menu title. The delete, copy and rename actions work on the
 * paired .c01/.c02 files. dialogShowing keeps dialogs from stacking, and suppressItemClick
 * swallows the tap that can follow a long press.
 */
package norririo.maruta.selectpicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import norririo.maruta.ListBoxView;
import norririo.maruta.R;
import norririo.maruta.base.FileScanner;
import norririo.maruta.base.FileScanner.FileInfo;
import norririo.maruta.base.FileUtil;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;

public class acFileSelectActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    /**
     * Created lazily on the first sort press and reused; its parent is cleared on dismiss so it
     * can be set into the next dialog.
     */
    protected ListBoxView sortView = null;
	private String [] sortLabels;
	/**
	 * 0 to 3 pick name ascending, name descending, date ascending or date descending; any other
	 * value compares all entries as equal.
	 */
	private int sortMode = 0;
	Collator coll = Collator.getInstance(Locale.JAPANESE);
	/**
	 * Passed to FileScanner.listFiles for extension searches and read from "m_DirectrySearchMode";
	 * folder listing always uses mode 2.
	 */
	int searchMode = 0;
	boolean copyRenameEnabled = false;

	/**
	 * Only index 0 is loaded by onCreate; an entry equal to "Folder" lists folders instead of
	 * matching an extension.
	 */
	String[] fileExtensions;
	String captionTitle;
	String initPath;
	boolean folderSelectMode;
	/**
	 * Each entry becomes three consecutive adapter items, so entry i sits at adapter positions 3i
	 * to 3i+2.
	 */
	public FileInfo[] entries = null;
	/**
	 * Stored in a field so the copy dialog's callback can read it after the menu handler returns.
	 */
	String copyResultPath = "";

	boolean suppressItemClick = false;
	
	boolean dialogShowing = false;
	
	/**
	 * Reset to -1 before each open dialog, so dismissing by back or an outside touch counts as
	 * cancel.
	 */
	int dialogChoice;
	/**
	 * The name cell of the pressed row, relative to initPath.
	 */
	String selectedName = "";
	
    /**
     * A cancelled result that still carries a bundle reopens the dialog with that bundle and shows
     * its "errmessage", so input is asked again until accepted. An accepted name renames the .c01
     * and .c02 pair under initPath and closes the activity.
     */
    private void showRenameDialog(Bundle b){
    	AlertDialogHelper h = new AlertDialogHelper(this);
    	h.new EditTextDialog(new ResultCallback() {
			
			@Override
			public void onResult(Bundle result, boolean isCancel) {
				if (result==null) return;
				
				if (isCancel){
					showRenameDialog(result);
					AlertDialogHelper.showMessageDialog(acFileSelectActivity.this, "入力確認", result.getString("errmessage") );
					return;
				}

				String path = FileUtil.getPathPart(initPath+ selectedName,4);
				String path2 = initPath +result.getString("editOfString");
				FileUtil.renameFile(path +".c01", path2 +".c01");
				FileUtil.renameFile(path +".c02", path2 +".c02");
				finish();
			}
		}, b);
    	h.showDialog();
    }
    
    /* entriesの内容でGridViewの表示を作り直す */
    public void refreshEntries(){
    	
    	GridView lv = (GridView) findViewById(R.id.gridView1);
    	FileListAdapter ad = (FileListAdapter)lv.getAdapter();
    	// The whole grid is rebuilt from entries, so the adapter order always mirrors the array
    	// order.
    	ad.clear();
    	
    	// Dates are shown as yyyy/MM/dd in the Japan time zone.
    	DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
    	df.setTimeZone(TimeZone.getTimeZone("Japan"));
    	if (entries!=null){
    		for(int i =0, ii = entries.length; i<ii ; i++){
    			String nts = df.format(new Date(entries[i].lastModified));
    			ad.add(entries[i].name);
    			ad.add(nts);
    			// Size gets thousands separators and is right-aligned to ten characters; for
    			// example 90982 becomes "90,982" with four leading spaces.
    			ad.add(String.format("%10s",String.format("%1$,3d",entries[i].size) ));
    		}
    	}
    	else{
    		// An empty array replaces null so later code can index and measure entries.
    		entries = new FileInfo[0];
    	}
    }

    /**
     * A raw Comparator whose objects are cast to FileInfo, so it is meant only for arrays of
     * FileInfo.
     */
    class EntryComparator implements Comparator{
    	public int compareEntries(FileInfo e1, FileInfo e2)
    	{
    		if (sortMode==0)
    		{
    			// 名称昇順
    			return coll.compare(e1.name, e2.name);
    		}
    		else if (sortMode==1)
    		{
    			// 名称降順
    			return coll.compare(e2.name, e1.name);
    		}
    		else if (sortMode==2)
    		{
    			// 日付昇順
    			if (e1.lastModified == e2.lastModified){
        			// lastModified values are compared with branches instead of subtraction, so a
        			// large long difference cannot overflow an int result.
        			return 0;
        		}
    			else if (e1.lastModified < e2.lastModified){
        			return -1;
        		}
        		else{
        			return 1;
        		}
    		}
    		else if (sortMode==3)
    		{
    			// 日付降順
    			if (e1.lastModified == e2.lastModified){
        			return 0;
        		}
    			else if (e1.lastModified < e2.lastModified){
        			return 1;
        		}
        		else{
        			return -1;
        		}
    		}
    		// With an unknown mode every pair is equal, and because Arrays.sort on objects is
    		// stable the current order is kept.
    		return 0;
    	}
    	
		@Override
		public int compare(Object object1, Object object2) {
			return compareEntries((FileInfo)object1, (FileInfo)object2);
		}
    }

    /**
     * refreshEntries runs even when entries is null, which turns entries into an empty array.
     */
    public void sortEntries(int mode){
    	sortMode = mode;
    	if (entries!=null){
    		Arrays.sort(entries, new EntryComparator());
    	}
		refreshEntries();
    }

    /**
     * ext must be a valid index into fileExtensions; onCreate passes 0, so the intent needs at
     * least one extension in "m_ExtArray".
     */
    public void loadDirectory(int ext){
    	FileScanner hh = new FileScanner();
    	String[] prevFiles;
    	if (fileExtensions[ext].compareTo("Folder")==0)
    	{
    		prevFiles = hh.listFiles(initPath, null, 2);
    	}
    	else{
    		prevFiles = hh.listFiles( initPath, fileExtensions[ext], searchMode);
    	}
    	entries = hh.fileInfos(initPath ,prevFiles);
    	// Each load resets the order to name ascending, whatever sort the user picked before.
    	sortEntries(0);

    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Actions are chosen by the menu item's title text: "開く" opens, "削除" deletes, "コピー" copies
		// and "名称変更" renames.
		String name = item.getTitle().toString();
		if (name.compareTo("開く")==0)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("file.result", selectedName);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		if (name.compareTo("削除")==0)
		{
			AlertDialogHelper.showChoiceDialog(this, "削除確認", "削除してもよろしいですか？", "はい", "キャンセル", new ResultCallback(){
				@Override
				public void onResult(Bundle result, boolean isCancel) {
					if (result!=null){
						if (result.getBoolean("result")){
							
							// selectedName is made absolute before deleting. The named file is
							// removed first, then the .c02 file and both journal files derived
							// from the path part 4 form.
							selectedName = initPath + selectedName;
							String f1 = selectedName;
							FileUtil.deleteFile(f1 );
							f1 = FileUtil.getPathPart(f1,4);
							FileUtil.deleteFile(f1 +".c02");
							FileUtil.deleteFile(f1 +".c01-journal");
							FileUtil.deleteFile(f1 +".c02-journal");
							selectedName = "";
							finish();
						}
					}
				}
				
			});
		}
		if (name.compareTo("コピー")==0)
		{
			String svPath = FileUtil.getPathPart(initPath+ selectedName,4);
			String f2;
			// 存在しない連番のコピー先名を探す
			for(int i =1;true;i++){
				f2 = svPath +"cpy"+String.valueOf(i)+ "";
				String b = f2 +".c01";
				if (!(new File(b)).exists()) break;
			}
			
			FileUtil.copyFile( svPath +".c01",f2 +".c01");
			FileUtil.copyFile( svPath +".c02",f2 +".c02");

			copyResultPath = FileUtil.getPathPart(f2 +".c01",3);
			AlertDialogHelper.showChoiceDialog(this, "連続動作", "このコピーファイルを開きますか？", "はい","いいえ", new ResultCallback() {
			
				@Override
				public void onResult(Bundle b, boolean isCancel) {
					if (b!=null){
						if (b.getBoolean("result")){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("file.result", copyResultPath);
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
						}
					}
					// The activity closes whatever the answer; a result is set only when the user
					// agrees to open the copy.
					finish();
				}
			});
		}
		if (name.compareTo("名称変更")==0)
		{
        	Bundle b = new Bundle();
			// Seeds the rename dialog with the path part 4 form of the selected name.
			b.putString("editOfString", FileUtil.getPathPart(selectedName,4) );
			showRenameDialog(b);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全画面に設定
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fileExtensions = new String[0];
        captionTitle = "ファイル選択";
        initPath = "";
        folderSelectMode = false;
        searchMode = 0;
        sortLabels = new String[4];
        sortLabels[0] = "名称昇順";
        sortLabels[1] = "名称降順";
        sortLabels[2] = "日付昇順";
        sortLabels[3] = "日付降順";
        List<String> items = new ArrayList<String>();
        Intent intent = this.getIntent();
        if (intent != null){
        	String [] exts = (String[])intent.getSerializableExtra("m_ExtArray");
        	if (exts != null)
        	{
        		fileExtensions = exts;
        	}
        	String captionSt = intent.getStringExtra("m_CaptionTitle");
        	if (captionSt!=null){
        		captionTitle = captionSt;
        	}
        	String initPathSt = intent.getStringExtra("m_InitPath");
        	if (initPathSt!=null){
        		initPath = initPathSt;
        	}
        	folderSelectMode = intent.getBooleanExtra("m_FolderSelectMode", false);
        	searchMode = intent.getIntExtra("m_DirectrySearchMode", 0);

        	// A single placeholder item fills the grid until loadDirectory clears the adapter.
        	items.add("dumy");
        	copyRenameEnabled = intent.getBooleanExtra("COPY,RENAME許可", false);
        }
        else{
            // With no intent, fixed sample rows in name, date, size order fill the grid and no
            // directory is loaded further down.
            items.add("Afile.csv");
            items.add("2012/4/21");
            items.add("90,982");
            
            items.add("bfilediijouujkhga.klk");
            items.add("2012/4/21");
            items.add("30,123");

            items.add("G");
            items.add("2012/4/21");
            items.add("563,555");

            items.add("J");
            items.add("2012/4/21");
            items.add("1235,598");

            items.add("J");
            items.add("2012/4/21");
            items.add("1235,598");
            
            items.add("J");
            items.add("2012/4/21");
            items.add("1235,598");
        }
        setContentView(R.layout.cps_fileopenactivity);
        TextView WhitetextView1 = (TextView) findViewById(R.id.sqlitedlgtextView1);
        WhitetextView1.setText(captionTitle);
        // The layout resource is handed to ArrayAdapter, but getView builds its own TextViews.
        FileListAdapter ada = new FileListAdapter(this, android.R.layout.simple_list_item_1, items);
                
        GridView gridView1;
        gridView1 = (GridView) findViewById(R.id.gridView1);
        gridView1.setAdapter(ada);
        gridView1.setOnItemClickListener(this);
        gridView1.setOnItemLongClickListener(this);
        gridView1.setSelected(true);
        gridView1.setSelection(0);
        gridView1.setBackgroundColor(Color.rgb(158, 161, 163));
        Button btn1 = (Button) findViewById(R.id.filebtn1);
        Button btn2 = (Button) findViewById(R.id.filebtn2);

        if (btn1!=null){
        	btn1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                    if (sortView==null){
                       sortView = new ListBoxView(acFileSelectActivity.this);
                       sortView.items = sortLabels;
                    }
                    // Checked after lazy creation so a second press during an open dialog does
                    // nothing.
                    if (dialogShowing) return;
        			// Starting from -1 means a dismissal without a pick leaves the order
        			// unchanged.
        			sortView.selectedPosition = -1;

        			dialogShowing = true;
                    AlertDialog d = new AlertDialog.Builder(acFileSelectActivity.this).setTitle("ソート選択").setView(sortView)
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
          						@Override
      							public void onClick(DialogInterface dialog, int which) {
      								sortView.selectedPosition = -1;
      							}
                            			})
                            
                            .create();
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
        				@Override
        				public void onDismiss(DialogInterface dialog) {
        					dialogShowing = false;
        					// selectedItem is passed as the sort mode, so only values 0 to 3
        					// reorder the list.
        					if (sortView.selectedPosition != -1){
        						sortEntries(sortView.selectedItem);
        					}
        					// A view that still has a parent cannot be added to another container,
        					// so it is detached for the next dialog.
        					ViewGroup prnt = (ViewGroup)sortView.getParent();
        					prnt.removeAllViews();
        				}
        			});
       
                    sortView.dialog = d;
                    try{
                    	d.show();
                    }
                    catch(Exception ex){
                    	
                    }
				}
        	});
        }

        if (intent!=null){
            loadDirectory(0);
        }
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	class FileListAdapter extends ArrayAdapter<String>{
		public FileListAdapter(Context context,int textViewResourceId,List<String> objects){
			super(context,textViewResourceId,objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			TextView textView = (TextView) convertView;
			if(convertView==null){
				textView = new TextView(acFileSelectActivity.this);
			}
			Context context = getContext();
			float dens = context.getResources().getDisplayMetrics().density;
			float defaultSize = 28 * dens;
			int defaultHeight = (int)(defaultSize + (int)(defaultSize * 0.3));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);
			textView.setHeight((int)defaultHeight);
			textView.setText(getItem(position));

			return textView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (suppressItemClick){
			suppressItemClick = false;
			return;
		}
		if (dialogShowing) return;
		dialogChoice = -1;
		
		dialogShowing = true;
		// Rounds down to the row's name cell; tapping position 7, the date of the third row, gives
		// 6.
		int rowStart = position / 3 * 3;
		selectedName = (String) (((GridView)parent).getAdapter().getItem(rowStart));
		AlertDialog d = new AlertDialog.Builder(this).setTitle(String.format("%s　を開きます",selectedName)).
        setPositiveButton("はい", new DialogInterface.OnClickListener() {
          @Override
	public void onClick(DialogInterface dialog, int which) {
	  dialogChoice = 1;
      
	}
        		}).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
      		@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialogChoice = -1;
  			}
        		}).create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
				// dialogChoice stays -1 on cancel, back or an outside touch, so only the positive
				// button returns a result.
				if (dialogChoice!=-1){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("file.result", selectedName);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
       
		try{
			d.show();
		}
		catch(Exception ex){
			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false lets the grid also deliver a click, which this flag swallows once.
		suppressItemClick = true;
		GridView gridView = (GridView)findViewById(R.id.gridView1); 
		// Returning false lets the grid go on to its context menu, whose handler acts on the
		// selectedName set below.
		registerForContextMenu(gridView);

		int rowStart = position / 3 * 3;
		selectedName = (String) (((GridView)parent).getAdapter().getItem(rowStart));

		return false;
	}
}
