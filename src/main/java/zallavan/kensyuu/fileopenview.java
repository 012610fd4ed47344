/*
 * Lists the document files in a configured folder as a two-line grid (name with size, then
 * last-modified time with the inspector), opens a file after a confirmation dialog and deletes one
 * from a long-press context menu. loadSettings reads the folder, extensions and flags, builds the
 * adapter and the sort and type buttons, and then calls loadFiles. loadFiles runs scanFiles, which
 * keeps only files whose header fits a known format for the current
 * AppKensyuuApplication.pendingCount, then sortFiles, which orders the list and has refreshList
 * copy it into the adapter. The handlers share files, selectedName, dialogOpen and ignoreClick, so
 * loadSettings must run before any list or button is used.
 */
package zallavan.kensyuu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.FileNameUtil;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ListBoxView;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.data2.NumberCodec;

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

public class fileopenview extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * One grid row: modified is the file's last-modified time in milliseconds, size is its length
	 * in bytes, and inspector stays empty when the header names none.
	 */
	protected class FileEntry {
		public String name = "";
		public long modified = 0;
		public String inspector = "";
		public long size=0;
		FileEntry() {
		}

		/**
		 * Used only for the placeholder row that loadSettings adds when it gets no settings.
		 */
		FileEntry(String item) {
			name = new String(item);
		}
	}

	/**
	 * Index of this page in activity.mainView; the touch and click handlers do nothing unless that
	 * page is current.
	 */
	static final int STATE_FILE_OPEN = 2;

	/**
	 * When set, onInterceptTouchEvent also passes touch events to this view; when null, they go
	 * only to the superclass.
	 */
	View anchorView = null;
	ActKensyuuSystemActivity activity = null;
	boolean firstLayout = true;
	protected ListBoxView typeDialog = null;
	protected ListBoxView sortDialog = null;
	/**
	 * Values 0 to 3 pick name or date order, ascending or descending; any other value makes the
	 * comparator return 0 for every pair.
	 */
	private int sortMode = 0;
	String[] extensions;
	String[] sortNames;
	String title;
	String initPath;
	boolean folderMode;
	/**
	 * Collator for Japanese, so name order follows the locale's collation rules rather than raw
	 * char codes.
	 */
	Collator collator = Collator.getInstance(java.util.Locale.JAPANESE);
	/**
	 * Passed as the search mode to listFilesByExtensions for every choice except the Folder entry.
	 */
	int searchMode = 0;
	boolean copyRenameAllowed = false;
	/**
	 * Holds the scanned and sorted entries; refreshList rebuilds the adapter from this list, so
	 * change this list and not the adapter.
	 */
	public ArrayList<FileEntry> files = null;
	String pendingText = "";
	/**
	 * Set by a long press so that the click which follows it is dropped; cleared by the next
	 * ACTION_DOWN or by that click.
	 */
	boolean ignoreClick = false;
	/**
	 * -1 means cancel and 1 means the user pressed the yes button of the open dialog.
	 */
	int dialogResult = 0;
	/**
	 * Shared by the sort, type and open dialogs, so only one of them can be shown at a time.
	 */
	boolean dialogOpen = false;
	/**
	 * Name of the last clicked or long-pressed entry, read by the context menu, the delete action
	 * and the open dialog.
	 */
	String selectedName = "";

	class FileAdapter extends ArrayAdapter<FileEntry> {
		public FileAdapter(Context context, int textViewResourceId,
				List<FileEntry> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are built only when there is no recycled view; the code below finds the
			// two lines by child index 0 and 1, so that order must stay.
			if (convertView == null) {
				convertView = new LinearLayout(activity);
				LinearLayout lv = (LinearLayout) convertView;
				lv.setOrientation(LinearLayout.VERTICAL);
				TextView tv0 = new TextView(activity);
				tv0.setTextColor(Color.WHITE);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				lv.addView(tv0, llp);
				TextView tv1 = new TextView(activity);
				tv1.setTextColor(Color.GRAY);
				llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				lv.addView(tv1, llp);
			}

			// The scale is read on every getView, and only sx is applied, to both text lines.
			NumberCodec sx = new NumberCodec();
			NumberCodec sy = new NumberCodec();
			DeviceInfo.applyScale(sx, sy);

			// first line: file name and size
			LinearLayout lv = (LinearLayout) convertView;
			TextView item0 = (TextView) lv.getChildAt(0);
			// The base size is set again before scaling, so a recycled row starts from 30 dip each
			// time.
			item0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			
			
			CommonUtil.scaleTextSize(item0,
					(float) sx.getValue());
			item0.setText(getItem(position).name + " ("+String.valueOf(getItem(position).size)+"byte)");
			
			// second line: last modified date and inspector
			TextView item1 = (TextView) lv.getChildAt(1);
			item1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			
		
			CommonUtil.scaleTextSize(item1,
					(float) sx.getValue());
			// Times are shown in the Japan time zone to the minute, e.g. 2024/01/05 09:30.
			DateFormat fm = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.JAPAN);
			fm.setTimeZone(TimeZone.getTimeZone("Japan"));
			
			String text = "  最終更新:" + fm.format(new Date(getItem(position).modified));
			String inspector=getItem(position).inspector;
		// An empty inspector shows the fixed placeholder text instead of empty parentheses.
		if (getItem(position).inspector.length()==0){
			text+="(検収実施者なし)";
		}else{
			text+="(" + getItem(position).inspector+ ")";
		}
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)item1.getLayoutParams();
		// A negative top margin pulls the second line up; if toPx(10) gave 20 and sx were 1.5, the
		// margin would be -30 pixels.
		params.setMargins(0,-(int)Math.ceil(DeviceInfo.toPx(10)*sx.getValue()),0,0);	
	
		
		item1.setLayoutParams(params);
		
			item1.setText(text);
			return convertView;
		}
	};

	/**
	 * Raw Comparator whose arguments are cast to FileEntry, so it works only on arrays of
	 * FileEntry.
	 */
	class SortComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareFiles((FileEntry) lhs, (FileEntry) rhs);
		}

		public int compareFiles(FileEntry file1, FileEntry file2) {
			// Modes 2 and 3 compare with explicit branches, giving -1, 0 or 1 without casting a
			// long difference to int.
			if (sortMode == 0) {
				// name ascending
				return collator.compare(file1.name, file2.name);
			} else if (sortMode == 1) {
				// name descending
				return collator.compare(file2.name, file1.name);
			} else if (sortMode == 2) {
				// date ascending
				if(file1.modified == file2.modified){
					return 0;
				}else if(file1.modified < file2.modified) {
					return -1;
				}else {
					return 1;
				}
			} else if (sortMode == 3) {
				// date descending
				if(file1.modified == file2.modified){
					return 0;
				}
				else if(file1.modified < file2.modified) {
					return 1;
				}else {
					return -1;
				}
			}
			// Arrays.sort on objects is stable, so an unknown mode keeps the scanned order.
			return 0;
		}

	};

	public fileopenview(Context context) {
		super(context);

		init(context);
	}

	public fileopenview(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}



	/**
	 * Reads every listed file in full from initPath and returns new entries, in input order, only
	 * for files whose first line matches a format accepted for the current pendingCount.
	 */
	protected ArrayList<FileEntry> scanFiles(String[] files)	{
		ArrayList<FileEntry> rtn=new ArrayList<FileEntry>();
		int files_num=files.length;
		int file_rtn;
		StringBuilder text;
		for (int i=0;i<files_num;i++)	{
			file_rtn=-1;
			text=new StringBuilder();
	        CommonUtil.readTextFile(initPath+"/"+files[i],text);
	        // skip files that are too large or have too few or too many lines
	        if (text.toString().length()>10000000) continue;
	        ArrayList<String> list_lines=new ArrayList<String>();
	        CommonUtil.splitLines(text.toString(), list_lines, null);
	        if (list_lines.size()>5000) continue;
	        if (list_lines.size()<5) continue;
	        // The -1 limit keeps trailing empty fields; the next check needs at least one comma on
	        // the first line, and all three format tests sit inside it.
	        String lines[]=list_lines.get(0).split("\\,",-1);
	        if (lines.length>1) {
	            // Version 1 needs an exact first field; kind 一般 is accepted only when pendingCount
	            // is 20, and 森林調査 only when it is 10.
	            if (lines[0].compareTo("file version 1.00") == 0) {
	            	// version 1
	            	if (lines[1].compareTo("一般")==0){
	            		if (AppKensyuuApplication.pendingCount == 20) {
	            			file_rtn=1;
	            		}
	            	}else if (lines[1].compareTo("森林調査")==0){
	            		if (AppKensyuuApplication.pendingCount == 10) {
	            			file_rtn=1;
	            		}
	            	}
	           	
	    		} else if (list_lines.get(0).indexOf("v2") == 0) {
	    			// version 2
	    			String kind=CommonUtil.getField(list_lines.get(0),',',1);
	    			// Version 2 lines start with v2; the kind in field 1 must match pendingCount:
	    			// 木材検収 with 20, 森林調査 with 10, 汎用 with 30.
	    			if (kind.compareTo("木材検収")==0){
	    				if (AppKensyuuApplication.pendingCount == 20) {
	    					file_rtn=2;
	    				}
	    			}else if (kind.compareTo("森林調査")==0){
	    				if (AppKensyuuApplication.pendingCount == 10) {
	    					file_rtn=2;
	    				}
	    			}else if (kind.compareTo("汎用")==0){
	    				if (AppKensyuuApplication.pendingCount == 30) {
	    					file_rtn=2;
	    				}
	    			}
	    			
	    		} else {
	    			// version 3
	    			if (list_lines.get(0).indexOf("v3") == 0
	    					&& (CommonUtil.getField(list_lines.get(0),',',1).compareTo("木材検収")!=0 || AppKensyuuApplication.pendingCount == 20)) {
						// Reached when the line starts with v3 and its second field is any kind
						// other than 木材検収, or pendingCount is 20.
						file_rtn = 3;
					}
	    			
	    		}
	            // file_rtn stays -1 for every rejected file, so only accepted files get an entry.
	            if (file_rtn>0){
	            		
	            	FileEntry fent=new FileEntry();
	            	File file = new File(initPath+"/"+files[i]);
	            	fent.name = FileNameUtil.getPathPart(files[i], 3);
	            	fent.modified = file.lastModified();
	            	String inspector_name="";
	            	if (file_rtn==1) {
	            		// Version 1 keeps the inspector on the fourth line; the five-line minimum
	            		// above ensures that index exists.
	            		inspector_name=list_lines.get(3);
	            		fent.inspector  = inspector_name;
	            	}else if ((file_rtn==2)||(file_rtn==3)) {
	            		// header lines come before the first "data" line
	            		ArrayList<String> list_head_lines=new ArrayList<String>();
	            		int n=list_lines.size();
	            		for (int j=0;j<n;j++){
	            			if (list_lines.get(j).indexOf("data")==0) break;
	            			list_head_lines.add(list_lines.get(j));
	            		}

	            		// A missing 検収実施者 key gives null, which becomes an empty inspector.
	            		inspector_name=(String) CommonUtil.toKeyValueMap(list_head_lines).get("検収実施者");
	            		if (inspector_name==null){
	            			inspector_name="";
	            		}else{
	            			if(inspector_name.compareTo("")==0) inspector_name="";
	            		}
	            			
	            		fent.inspector = inspector_name;
	            	}
	            	fent.size = file.length();
	            	rtn.add(fent);
	            }
	        }
		}
		
		return rtn;
	}

	
	/**
	 * Clears the adapter and adds files back in list order; a null list is replaced by an empty
	 * one so that later sorts have a list to work on.
	 */
	public void refreshList() {
		FileAdapter gladp = (FileAdapter) ((GridView) findViewById(R.id.gridView1))
				.getAdapter();
		gladp.clear();
		SimpleDateFormat fm = new SimpleDateFormat("yyyy/MM/dd",java.util.Locale.JAPAN);
		fm.setTimeZone(TimeZone.getTimeZone("Japan"));
		if (files != null) {
			
			for (int i = 0, n = files.size(); i < n; i++) {
				gladp.add(files.get(i));
			}
		} else {
			files = new ArrayList<FileEntry>();
		}
	}

	/**
	 * The chosen mode is saved first; if files is null, toArray throws inside the try, so neither
	 * sorting nor refreshList runs, but the saved mode stays.
	 */
	public void sortFiles(int selectedPosition) {
		AppKensyuuApplication.configStore2.setString("fileopendialog_sortmode", String.valueOf(selectedPosition));
		this.sortMode = selectedPosition;
		try {
			// The list is sorted through an array and refilled in place, so the files reference
			// held elsewhere still sees the new order.
			FileEntry[] fileArray = files.toArray(new FileEntry[0]);
			Arrays.sort(fileArray, new SortComparator());
			files.clear();
			for (FileEntry f : fileArray) {
				files.add(f);
			}
			refreshList();
		} catch (Throwable ex) {
			ex.toString();
		}
	}

	protected void init(Context context) {
		// The context must be an ActKensyuuSystemActivity, or this cast throws.
		activity = (ActKensyuuSystemActivity) context;
		activity.getLayoutInflater().inflate(R.layout.fileopenview, this);
		findViewById(R.id.gridView1).setOnTouchListener(
				new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Returning true consumes the touch, so the grid gets no input while another page
				// is shown.
				if (activity.mainView.getCurrentIndex() != STATE_FILE_OPEN){
					return true;
				}
				// A new gesture starts here, so a long press from an earlier gesture no longer
				// drops a click.
				if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
					ignoreClick = false;
				}
				
				// Only ACTION_UP is passed on to onInterceptTouchEvent; returning false leaves the
				// grid's own handling in place.
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					onInterceptTouchEvent(ev);
				}
				return false;
			}
		});
	
	};

	/**
	 * The header shows selectedName, which onItemLongClick set just before the menu opens.
	 */
	public void createContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("サブメニュー(" + selectedName + ")");
		menu.add("削除");
		menu.add("キャンセル");
	}

	public void handleMenuItem(MenuItem item) {

		// Items are matched by title text, so only the first item acts; the other closes the menu
		// with no effect.
		if (item.getTitle().toString().compareTo("削除") == 0) {
			// Drops the last four characters, e.g. abc.ksv becomes abc; a name shorter than four
			// characters makes substring throw.
			String fname = selectedName.substring(0, selectedName.length() - 4);
			// Compared with activity.title ignoring case, so the document now open can't be
			// deleted.
			if (activity.title.compareToIgnoreCase(fname) == 0) {
				DialogHelper.showMessage(activity,"確認","現在使用しているドキュメントファイルは削除できません。");
			} else {
				DialogHelper.showTwoButtons(activity,
					"削除確認",
					"削除してもよろしいですか？", "はい", "キャンセル",
					new ResultCallback() {
						@Override
						public void DissmasFunction(Bundle bundle,boolean isButton) {
							if (null==bundle) return;
							// After a confirmed delete, selectedName is cleared and page 2 is
							// shown again through showPage.
							if (bundle.getBoolean("result")) {
				            	selectedName = initPath+selectedName;
				            	CommonUtil.deleteFile(selectedName);
				            	selectedName = "";
				     			activity.mainView.showPage(2,2);
				            }
                        }});
			}
		}		
	}

	public void setAnchorView(View anchorview) {
		anchorView = anchorview;
	}

	/**
	 * Resets every field to its default first, so values from an earlier call never leak into this
	 * one; a null settings object gives one placeholder row and no folder scan.
	 */
	public void loadSettings(ConfigStore settings) {

		// デフォルト値
		extensions = new String[] {};
		title = "ファイル選択";
		initPath = "";
		folderMode = false;
		searchMode = 0;
		sortNames = new String[4];
		sortNames[0] = "名称昇順";
		sortNames[1] = "名称降順";
		sortNames[2] = "日付昇順";
		sortNames[3] = "日付降順";

		ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

		// Preferencesが存在しない
		boolean b_no_pref = false;
		if (settings == null) {
			b_no_pref = true;
		}

		if (!b_no_pref) {

			// ファイル名の拡張子のリスト
			String arg = settings.getStringOrEmpty("m_ExtArray");
			// A list such as ksv,csv gives two entries; their positions are the ones the type
			// dialog passes to loadFiles.
			String[] arg_splited = arg.split(",", -1);
			if (arg_splited != null) {
				extensions = arg_splited;
			}

			// ブラウザタイトル
			title = settings.getStringOrEmpty("m_CaptionTitle");

			// フォルダ
			initPath = settings.getStringOrEmpty("m_InitPath");

			// フォルダ選択モードかどうか
			int int_folder_select_mode = (int) settings
					.getDouble("m_FolderSelectMode");
			if (int_folder_select_mode == 0) {
				folderMode = false;
			} else {
				folderMode = true;
			}
			// ディレクトリ検索方法
			searchMode = (int) settings.getDouble("m_DirectrySearchMode");

			// The key name itself holds a comma and is looked up as written.
			int ien = (int) settings.getDouble("COPY,RENAME許可");
			if (ien == 0) {
				copyRenameAllowed = false;
			} else {
				copyRenameAllowed = true;
			}

		} else {
			// 存在しない場合は取り敢えずダミーデータを入れておく
			entries.add(new FileEntry("Afile.csv"));

		}

		((TextView) findViewById(R.id.sqlitedlgtextView1)).setText(title);

		// The adapter wraps entries, which is empty or holds the placeholder; files fills it only
		// when loadFiles runs.
		FileAdapter gladp = new FileAdapter(activity,
				android.R.layout.simple_list_item_1, entries);

		GridView gv = (GridView) findViewById(R.id.gridView1);
		gv.setAdapter(gladp);
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);
		gv.setSelected(true);
		gv.setSelection(0);
		gv.setBackgroundColor(Color.rgb(16, 21, 44));

		Button filebtn1 = (Button) findViewById(R.id.filebtn1);
		Button filebtn2 = (Button) findViewById(R.id.filebtn2);
		if (filebtn1 != null) {

			// The sort list view is made once and reused for each dialog; the dialogOpen check
			// stops a second dialog from stacking.
			filebtn1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (sortDialog == null) {
						sortDialog = new ListBoxView(activity);
						sortDialog.items = sortNames;
					}

					if (dialogOpen) {
						return;
					}
					// Reset so that a dismiss without a pick leaves the order alone; only a result
					// other than -1 at dismissal starts sortFiles.
					sortDialog.result = -1;
					dialogOpen = true;
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setTitle("ソート選択")
							.setView(sortDialog)
							.setNegativeButton("CANCEL",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											sortDialog.result = -1;
										}
									}).create();

					// Android lets a view have only one parent, so the list is removed from the
					// dialog here so that it can be set into the next dialog.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogOpen = false;
							if (sortDialog.result != -1) {
								sortFiles(sortDialog.selectedPosition);
							}
							((ViewGroup) sortDialog.getParent())
									.removeAllViews();
						}
					});
					sortDialog.dialog = dialog;
					try {
						dialog.show();
					} catch (Exception e) {
					}
				}
			});
		}

		if (filebtn2 != null) {

			// Same pattern as the sort button, but the picked position is passed to loadFiles,
			// which indexes extensions with it.
			filebtn2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					if (typeDialog == null) {
						typeDialog = new ListBoxView(activity);
						typeDialog.items = extensions;
					}

					if (dialogOpen) {
						return;
					}
					typeDialog.result = -1;
					dialogOpen = true;
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setTitle("ファイル種類変更").setView(typeDialog)
							.setNegativeButton("CANCEL",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											typeDialog.result = -1;
										}
									}).create();

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogOpen = false;
							if (typeDialog.result != -1) {
								loadFiles(typeDialog.selectedPosition);
							}
							((ViewGroup) typeDialog.getParent())
									.removeAllViews();
						}
					});
					typeDialog.dialog = dialog;
					try {
						dialog.show();
					} catch (Exception e) {
					}
				}
			});
		}

		// The folder is scanned only when settings exist; the placeholder case keeps the single
		// dummy row.
		if (!b_no_pref) {
			loadFiles(0);
		}

	}

	/**
	 * The Folder entry lists with null extensions and search mode 2; any other position passes the
	 * whole extensions array with searchMode.
	 */
	public void loadFiles(int position) {

		FileNameUtil wfile_open = new FileNameUtil();
		if (extensions[position].compareTo("Folder") == 0) {
			files = this.scanFiles(wfile_open.listFilesByExtensions(initPath, null, 2));
		} else {
			files = this.scanFiles(wfile_open.listFilesByExtensions(initPath, extensions, searchMode));
		}

		// The mode is read back from configStore2, so the last chosen order applies again after
		// each reload.
		sortFiles((int) AppKensyuuApplication.configStore2.getDouble("fileopendialog_sortmode"));

	}

	// Forwards touch events to the anchor view
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		event.getAction();
		// Whatever the anchor returns, the result is always the superclass onTouchEvent.
		if (anchorView == null) {
			return super.onTouchEvent(event);
		}

		if (anchorView.onTouchEvent(event) == true) {
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (activity.mainView.getCurrentIndex() != STATE_FILE_OPEN){
			return;
		}
		
		// a long click sets this flag; swallow the click that follows it
		if (ignoreClick) {
			ignoreClick = false;
			return;
		}
		if (dialogOpen) {
			return;
		}
		// Reset so that closing the dialog by back or a touch outside counts as cancel.
		dialogResult = -1;
		dialogOpen = true;
		selectedName = ((FileEntry) ((GridView) parent).getAdapter().getItem(
				position)).name;
		String text = String.format("%s\u3000を開きます", selectedName);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(text)
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialogResult = 1;
					}
				})
				.setNegativeButton("キャンセル",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								dialogResult = -1;
							}
				}).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogOpen = false;
				// Before loading, the current initial view's form is saved; the view class that is
				// cast to matches pendingCount 20, 10 or 30, and any other value skips saving.
				if (dialogResult != -1) {

					// save the current initial view before opening another file
					boolean b_saved = false;
					if (AppKensyuuApplication.pendingCount == 20){

							kensyuuinitialView cur_view = (kensyuuinitialView) activity.mainView.findViewById(R.id.kensyuuInitialView_accesssser);
						if (cur_view.saveFormToSettings()) {
							b_saved = true;
						}
					} else if (AppKensyuuApplication.pendingCount == 10){
						kensyuuinitialView_s cur_view = (kensyuuinitialView_s) activity.mainView.findViewById(R.id.kensyuuInitialView_accesssser);
						if (cur_view.saveChanges()) {
							b_saved = true;
						}
					} else if (AppKensyuuApplication.pendingCount == 30){
						kensyuuinitialView_h cur_view = (kensyuuinitialView_h) activity.mainView.findViewById(R.id.kensyuuInitialView_accesssser);
					if (cur_view.saveSpinnerSettings()) {
						b_saved = true;
					}
				}
					// Saving and upload run only when that view reports a successful save.
					if (b_saved) {
						activity.saveAndUpload();
					}

	
					String extension = CommonUtil.getPathPart(selectedName,
							2);
					// A name whose part matches .csv, case ignored, is renamed to .ksv before
					// loading; all other names load directly.
					if (extension.toLowerCase().compareToIgnoreCase(".csv") == 0) {
						DialogHelper.showTwoButtons(activity,
							"コンバート確認",
							"csvファイルをksvファイルにコンバートします。\r\nよろしいですか？",
							"はい", "キャンセル",
							new ResultCallback() {
								@Override
								public void DissmasFunction(Bundle bundle,boolean isButton) {
								if (null==bundle) return;
                                if (bundle.getBoolean("result")) {
                                    // rename the csv file to ksv
                                    if (!CommonUtil.renameFile(initPath+selectedName, initPath+ CommonUtil.getPathPart(selectedName,4) + ".ksv")) {
                                        Toast.makeText(activity,"コンバート（リネーム）できませんでした", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // If the load fails, the page stays as it is and no toast is
                                    // shown.
                                    if (!activity.saveOrLoadData(1, selectedName.substring(0, selectedName.length()-4))) {
                                        return ;
                                    }

                                    activity.mainView.showPage(3,STATE_FILE_OPEN);

                                    Toast.makeText(activity, "読込終了", Toast.LENGTH_SHORT).show();
                                }}});
						
					} else {
	                    if (!activity.saveOrLoadData(1, selectedName.substring(0, selectedName.length()-4))) {
	                        return ;
	                    }

						activity.mainView.showPage(3,STATE_FILE_OPEN);

						Toast.makeText(activity, "読込終了", Toast.LENGTH_SHORT).show();

						
					}
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Returning false lets the grid go on to show the context menu, which is registered again on
	 * every long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		ignoreClick = true;
		GridView gv = (GridView) findViewById(R.id.gridView1);
		activity.registerForContextMenu(gv);
		selectedName = ((FileEntry) ((GridView) parent).getAdapter().getItem(
				position)).name;
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This layout never consumes touches itself, so they reach its children and the grid
		// listeners.
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			if (firstLayout) {
				ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// scale the view to the device once after the first layout
						NumberCodec sx = new NumberCodec();
						NumberCodec sy = new NumberCodec();
						DeviceInfo.applyScale(sx, sy);
						CommonUtil.scaleTextSize(
								fileopenview.this,
								(float) sx.getValue());
						CommonUtil.scaleLayout(
								fileopenview.this,
								(float) sy.getValue());
						
						FileAdapter adapter =  (FileAdapter)((GridView)findViewById(R.id.gridView1)).getAdapter();

						activity.traceFlickerActive = true;
					}
				});

				// Cleared at once, so a later changed layout can't post the scaling a second time.
				firstLayout = false;
			}
		}
	}

}
