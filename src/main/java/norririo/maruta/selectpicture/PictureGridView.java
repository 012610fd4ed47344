/*
 * Shows the image files of one directory as a three-column thumbnail grid inside an overlay and
 * lets the user confirm one of them as the selected path. After setInitPath and setExtensions,
 * onShown calls loadDirectory. That fills imagePaths through collectImages and binds a
 * ThumbnailAdapter, whose getView builds each cell from loadThumbnail and createLabel. Grid
 * positions and imagePaths indices stay identical, and onItemClick relies on this when it maps the
 * checked position to a path. A confirmed choice is stored in selectedPath and ends the host
 * Activity through onOk and onCancel.
 */
package norririo.maruta.selectpicture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norririo.maruta.DeviceScreen;
import norririo.maruta.R;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.primitiv.EndianDouble;
import norririo.maruta.camera.util.FileHelper;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;
import norririo.maruta.screen.OverlayView;

/**
 * Overlay that owns the grid, the back button and the selection state; imagePaths is replaced on
 * each loadDirectory, and index i is the path shown at grid position i.
 */
public class PictureGridView
	extends OverlayView
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * 親Activity
	 */
	private Activity hostActivity = null;

	/**
	 * 選択したファイルパス
	 */
	private String selectedPath = "";

	/**
	 * サムネイル対応画像リスト
	 */
	private ArrayList<String> imagePaths = null;

	/**
	 * 初期ディレクトリ
	 */
	private String initPath = "";
	/**
	 * 拡張子リスト
	 */
	private String[] extensions = null;

	/**
	 * サムネイルアイテムクラス
	 */
	public class ThumbnailCell
		extends RelativeLayout
		implements Checkable
	{
		/**
		 * Holds the grid's choice state for this cell; the grid's single-choice mode sets it
		 * through setChecked.
		 */
		private boolean checked;

		public ThumbnailCell(Context context) {
			super(context);
		}

		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		public void setChecked(boolean checked) {

			this.checked = checked;

			// A checked cell gets a solid red background and an unchecked one has its background
			// removed, so only the chosen thumbnail is highlighted.
			if (this.checked) {
				setBackgroundColor(Color.rgb(200,23,32));
			}
			else {
				setBackgroundDrawable(null);
			}
		}

		@Override
		public void toggle() {
			setChecked(!this.checked);
		}
	}

	/**
	 * Builds each cell as a ThumbnailCell holding, in child order, the image, the file-name label
	 * and a second, empty label; the recycle branch reads them back by those indices, so that
	 * order must not change.
	 */
	class ThumbnailAdapter
	extends ArrayAdapter<String> {

	    public ThumbnailAdapter(Context context, int resource, List<String> objects)
	    {
	        super(context, resource, objects);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	ThumbnailCell cell = null;
	    	ImageView thumb = null;
	    	TextView	t = null;
	    	String path = "";

		    try {

			    if (convertView == null) {
			    	int columnWidth = 0;

			    	columnWidth = PictureGridView.this.findViewById(R.id.imagegridView).getWidth();

			    	float div = 3.0f;	// 表示エリア3分割

			    	// Each thumbnail is a square one third of the parent's width, so a 900 px wide
			    	// grid gives 300x300 px images, three per row.
			    	columnWidth = (int)((float)parent.getWidth() / div);

			    	thumb = new ImageView(hostActivity);

				    thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			        thumb.setAdjustViewBounds(true);
				    thumb.setLayoutParams(new ViewGroup.LayoutParams(columnWidth,columnWidth));

				    cell = new ThumbnailCell(hostActivity);

				    cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));

				    cell.addView(thumb);

				    // The tag records which position this cell currently shows and is rewritten
				    // when the cell is reused.
				    cell.setTag(Integer.valueOf(position));

			    	// サムネイル読み込み
	                path = getItem(position);
	                  //指定ポジションのサムネイル描画
	                loadThumbnail(path, thumb);
	                  // ここでTextView登録
	                int padding = DeviceScreen.dpToPxInt(4);
	                cell.setPadding(padding,padding,padding,padding);
	                // The top label shows FileUtil.getPathPart(path,3) for the item, the same call
	                // onItemClick uses for its confirmation text.
	                String text = FileUtil.getPathPart(path,3);
	                t = createLabel(text,0);
	                TextView t2 = createLabel("",1);

	                cell.addView(t);
	    			cell.addView(t2);
			    }
			    else {
				    // A recycled cell keeps its views; only the image and both label texts are
				    // rewritten, and the second label is reset to empty.
				    cell = (ThumbnailCell) convertView;
				    thumb = (ImageView) cell.getChildAt(0);
	                cell.setTag(Integer.valueOf(position));
	            	// サムネイル読み込み
	                path = getItem(position);
	                  // 指定ポジションのサムネイル描画
	                loadThumbnail(path, thumb);
	                  // ここでTextView
	                String text = FileUtil.getPathPart(path,3);
	                t = (TextView)cell.getChildAt(1);
	                TextView t2 = (TextView)cell.getChildAt(2);
				    t.setText(text);
				    t2.setText("");
			    }
		    }
		    catch (Throwable t2) {
		    }

		    // Any exception is swallowed, so the cell is returned in whatever state it had
		    // reached.
		    return cell;
	    }

	}

	/**
	 *　コンストラクタ
	 */
	@SuppressWarnings("deprecation")
	public PictureGridView(Context context) {
		super(context);

		// The cast throws ClassCastException unless the view is created with an Activity, and
		// loadThumbnail, createLabel and onCancel all use that Activity.
		hostActivity = (Activity)context;
        LayoutInflater inflater = hostActivity.getLayoutInflater();
        // Inflates the layout into this view, so the grid and the back button are then found with
        // findViewById on this view.
        inflater.inflate(R.layout.lay_imagegridsouseki_select_maruta, this);
        GridView gv = (GridView)findViewById(R.id.imagegridView);
        gv.setOnItemClickListener(this);
        // Single-choice mode keeps at most one position checked; onItemClick scans for it and
        // ThumbnailCell shows it in red.
        gv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        gv.setSelected(true);
        View b = (View)findViewById(R.id.imagegrid_modoru);
        b.setOnClickListener(this);
	}

	/**
	 *　指定ファイルのサムネイルをImageViewに設定する
	 */
	private void loadThumbnail(String path,ImageView iv) {

		// A path whose file no longer exists shows a fixed placeholder and is not decoded.
		if (!(new File(path).exists())) {
			iv.setImageResource(R.drawable.nolookfilemini_maruta);
			return;
		}

		try {
			Bitmap bitmapThumb = null;
			ExifInterface exif = null;

	        // ExifInterface取得
	        exif = new ExifInterface(path);

	        // サムネイルの有無判定
	        if (exif.hasThumbnail()) {
	        	// An embedded EXIF thumbnail is preferred, as it is decoded from a small byte
	        	// array rather than from the whole image.
	        	byte[] thumbnailArray = exif.getThumbnail();

	            bitmapThumb = BitmapFactory.decodeByteArray(thumbnailArray, 0, thumbnailArray.length);
	        }
	        else {
	        	// Without one, the full image is decoded and scaled to 160x120; decodeFile returns
	        	// null for an undecodable file, which leads to a second placeholder.
	        	bitmapThumb =
	        			ThumbnailUtils.extractThumbnail(
	        					BitmapFactory.decodeFile(path),140 + 20,120);

	        	if (bitmapThumb == null) {
	        		iv.setImageResource(R.drawable.nothamneilmini_maruta);
	        		return;
	        	}
	        }

	        // 画像をセット
	        iv.setImageBitmap(bitmapThumb);
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure while reading EXIF or decoding shows a third placeholder instead of
			// propagating.
			iv.setImageResource(R.drawable.loadingmini_maruta);
		}

	}

	/**
	 * ファイルリストを読み出す
	 */
    private void loadDirectory(String dir) {

    	// A null or empty directory only shows a toast, and the grid keeps whatever adapter it
    	// had.
    	if ( (dir == null) || (dir.equals("")) ) {
    		Toast t = Toast.makeText(hostActivity,"カレントフォルダ指定エラー",Toast.LENGTH_SHORT);
    		t.show();
    		return;
    	}

    	// アイテムバインド
    	List<String> list_item = new ArrayList<String>();

    	// ファイルリストを読み出す
    	imagePaths = new ArrayList<String>();

    	// collectImages clears and refills imagePaths, and list_item is then copied from it in the
    	// same order so adapter positions match imagePaths indices.
    	collectImages(dir, imagePaths);

    	int all = imagePaths.size();

    	for (int i = 0;i < all;i++) {

    		// パスを追加
    		list_item.add(imagePaths.get(i));
    	}

        // ArrayAdapterを作成(引数:Context, レイアウトファイル, リスト)
        ArrayAdapter<String> adapter = new ThumbnailAdapter(
        		hostActivity,android.R.layout.simple_list_item_multiple_choice, list_item);

        // GridViewにadapterをセット
        GridView list = (GridView) findViewById(R.id.imagegridView);
        // The adapter is set before updateCountTitle, which reads the count from the grid's
        // adapter.
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // カウントタイトル更新
        updateCountTitle();
    }

	/**
	 *　ファイル数をタイトルに表示する
	 */
	private void updateCountTitle() {
		String t = "";
		int count = 0;

		GridView gw = (GridView)findViewById(R.id.imagegridView);

		// Needs an adapter already bound; the only caller is loadDirectory, after setAdapter.
		count = gw.getAdapter().getCount();
		t = String.format("ファイル数　%d",Integer.valueOf(count));
		TextView title = (TextView)findViewById(R.id.imagegidtitle);
		title.setText(t);
	}

	/**
	 *　全アイテムの選択を解除する
	 */
	private void clearChecked() {
        GridView list = (GridView) findViewById(R.id.imagegridView);

        int all = list.getCount();

        // Unchecks every position, then redraws so each ThumbnailCell drops its red background.
        for (int i = 0;i < all;i++) {
        	list.setItemChecked(i,false);
        }
        ((ThumbnailAdapter)list.getAdapter()).notifyDataSetChanged();
	}

	/**
	 *　キャンセルクリック
	 */
	@Override
	public int onCancel() {
		// The host Activity's finish is what reports the result; onOk ends here too.
		hostActivity.finish();

		return 1;
	}

	/**
	 *　サムネイル上に重ねるラベルを作成する
	 */
	public TextView createLabel(String text,int hi) {
		// Both label kinds have a translucent black background and sizes taken from
		// DeviceScreen.scaleByRatio, so they scale with the screen.
		TextView label = new TextView(hostActivity);
		label.setBackgroundColor(Color.argb(160, 0, 0, 0));
		label.setTextColor(Color.WHITE);
		EndianDouble ws = new EndianDouble();
		EndianDouble hs = new EndianDouble();
		DeviceScreen.initRatios(ws, hs);

		float fontsize = 0;
		int top_margin = 0;

		// Kind 0 is the file-name label, twice scaleByRatio(20) tall at the cell's top; any other
		// value gives a larger font, pale pink text and a top margin of scaleByRatio(46).
		if (hi == 0) {
			fontsize = (int)DeviceScreen.scaleByRatio(15.0f);
			int rs = 20;
			rs = (int)DeviceScreen.scaleByRatio((float)rs);
			rs *= 2;
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						rs);
				label.setLayoutParams(rp);
		}
		else
		{
			// 用途未定
			fontsize = (int)DeviceScreen.scaleByRatio(17.0f);
			int rs = 23;
			rs = (int)DeviceScreen.scaleByRatio((float)rs);
			label.setTextColor(Color.rgb(255,230,230));
			top_margin = (int)DeviceScreen.scaleByRatio((float)46);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					rs);
			rp.topMargin = top_margin;
			label.setLayoutParams(rp);
		}

		int fs = (int) Math.ceil(fontsize);
		// The size is applied as raw pixels, since scaleByRatio has already scaled it.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
		label.setText(text);

		return label;
	}

	/**
	 * 初期ディレクトリを設定
	 */
	public void setInitPath(String dstr) {
		initPath = dstr;
	}

	/**
	 * 指定ディレクトリの画像ファイルのパス一覧を作成する
	 */
	public void collectImages(String directoryPath,ArrayList<String> pictureFilePaths)
	{
		// The output list is cleared first, so it stays empty when no files are found.
		pictureFilePaths.clear();

		FileHelper fh = new FileHelper();

		String[] fileNames = fh.listFiles(directoryPath, extensions, 0);

		String dir = directoryPath;
		// The last character is checked to add a missing trailing slash, e.g. /sdcard/DCIM becomes
		// /sdcard/DCIM/ before names are appended; an empty path would throw here, which
		// loadDirectory rules out.
		String lastpart = dir.substring(dir.length() - 1,dir.length() - 0);

		if (lastpart.compareTo("/") != 0) {
			dir += "/";
		}

        if (fileNames == null) {
            return;
        }
        if (fileNames.length == 0) {
        	return;
        }
        // A list whose first entry is empty counts as no files, while later empty entries are only
        // skipped.
        if (fileNames[0].compareTo("") == 0) {
        	return;
        }

        for (String fileName : fileNames)
        {
            if (fileName.compareTo("") != 0) {
            	String name = dir + fileName;
            	pictureFilePaths.add(name);
            }
        }

        // The sorted order becomes both the grid order and the index order of imagePaths.
        FileUtil.sortFilesByTime(pictureFilePaths,false);
	}
	/**
	 * 拡張子リストを設定
	 */
	public void setExtensions(String[] ext)
	{
		extensions = ext;
	}

	@Override
	public void onOk() {
		// Confirming also just finishes the host Activity, after selectedPath has been set.
		onCancel();
	}

	@Override
	protected void onShown() {
		setVisibility(View.VISIBLE);
		// The directory is read again each time the overlay is shown, so the grid reflects the
		// current files.
		loadDirectory(initPath);
	}

	/**
	 * セレクタが選択したフルパス
	 */
	public String getSelectedPath() {
		return selectedPath;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagegrid_modoru) {
			onCancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// リストアイテム選択
        GridView list = (GridView) findViewById(R.id.imagegridView);

        // Scans for the first checked position rather than using the tapped one, then takes the
        // path from imagePaths, which shares the grid's indices.
        int all = list.getCount();
        String stitle = "";

        // 選択ファイルパスを取得
        for (int i = 0;i < all;i++) {

        	boolean value = list.isItemChecked(i);

        	if (value) {
        		// ファイル選択
        		stitle = imagePaths.get(i);
                break;
        	}
        }

        // With nothing checked the view is left unchanged.
        if (stitle.equals("")) {
        	return;
        }

		File item = new File(stitle);

    	// A file deleted since the listing gets a message and its check cleared, with no
    	// confirmation.
    	if (!item.exists()) {
    		AlertDialogHelper.showMessageDialog(hostActivity,
    				"確認","指定されたファイルはストレージにありません");
    		clearChecked();
    		return;
        }

        String filename = FileUtil.getPathPart(stitle,3);
        // Lowercasing affects only the confirmation message; the stored path keeps its case.
        filename = filename.toLowerCase();

		String message = String.format("%sでよろしいですか？",filename);

		// 確認
		AlertDialogHelper.showChoiceDialog(hostActivity,
				"確認",message,"はい","キャンセル",new ResultCallback.SingleResult(stitle) {

					@Override
					public void onResult(
							Bundle bundle,boolean flag) {

						// Only a non-null bundle whose result flag is true accepts the path; any
						// other answer unchecks the item so the user can pick again.
						if ( (bundle != null) && (bundle.getBoolean("result") == true) ) {
	                		selectedPath = (String)value;
							// すぐに終了
							onOk();
						}
				        else {
				        	clearChecked();
				        }
					}

				}
				);
	}

	/**
	 * このタイミングでviewportサイズが得られる
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed,left,top,right,bottom);

		// show2 runs on every layout pass, not only the first.
		show2();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		findViewById(R.id.imagegridView).getWidth();
	}

}
