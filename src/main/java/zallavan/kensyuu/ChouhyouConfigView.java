/*
 * Lets the user edit a list of rows one at a time, each row holding an ID, a spinner choice, three
 * sizes and a ratio. The constructor copies the activity's pending list into backupRecords, and
 * the previous and next buttons check the shown row with validateInput, write it back with
 * saveCurrentRecord and show a neighbour with loadRecord, with currentIndex tracking which row is
 * shown. Export writes the edited copies back into the activity's list, closes the activity and
 * passes "success" to the callback; cancel closes without writing and passes "cancel". The first
 * row is shown only after the first layout has scaled the view.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

public class ChouhyouConfigView  extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Set by casting the constructor's context, so the view must be created with an
	 * ActKensyuuSystemActivity or the cast throws.
	 */
	public ActKensyuuSystemActivity activity  = null;


	/**
	 * The activity's own list; only saveAllRecords changes it, in place, so the activity sees the
	 * edits after export.
	 */
	private ArrayList<ValueSet2> records = null;
	/**
	 * Copies of the getPendingItems records. Edits, adds, removes and reorders stay here until
	 * saveAllRecords.
	 */
	private ArrayList<ValueSet2> backupRecords = null;

	/**
	 * Zero-based position of the shown row; navigation keeps it at most backupRecords.size(), and
	 * equal to the size means a new row not yet stored.
	 */
	private int currentIndex = 0;
	
	private Callback.DateSelectedCallback callback = null;
	
	private TextView indexText = null;
	private EditText idField = null;
	private EditText lengthField = null;
	private EditText widthField = null;
	private EditText heightField = null;
	private EditText ratioField = null;
	private Spinner spinner = null;
    boolean first = true;
	
	public String lastValue = "";
	
	/**
	 * Results of validateInput: navigation and export stop on STATUS_MISSING and STATUS_BAD_RATIO,
	 * while STATUS_BLANK_ROW lets saveCurrentRecord drop the row.
	 */
	private final int STATUS_VALID = 1;
	private final int STATUS_BLANK_ROW = 2;
	private final int STATUS_MISSING = 3;
	private final int STATUS_BAD_RATIO = 4;

	public ChouhyouConfigView(Context context){
		super(context);
		
		// イニシャルビュコンテキストの記憶
    	activity = (ActKensyuuSystemActivity) context;
    	
    	if(activity!=null){
	    	records = activity.getPendingItems();

    		backupRecords = new ArrayList<ValueSet2>();
    		// Each record is rebuilt from its six getters, so setAll in saveCurrentRecord changes
    		// the copy and not the object held in records.
    		for(ValueSet2 v : records) backupRecords.add(new ValueSet2(v.getLabel(), v.getValue(), v.getUnit(), v.getNote(), v.getExtra(), v.getMemo()));
    	}
		// レイアウトの設定
	    try {
	    	
    		LayoutInflater inflater = activity.getLayoutInflater();

    		//*************
		    //** Viewの作成
		    //*************
	    	
	    	inflater.inflate(R.layout.br_chouhyousousekiconfig, this);  	
	    	// All five buttons go to onClick, which tells them apart by view id.
	    	findViewById(R.id.btn_1komae).setOnClickListener(this);
	    	findViewById(R.id.btn_1kotsugi).setOnClickListener(this);
	    	findViewById(R.id.btn_ExportChouhyou).setOnClickListener(this);
	    	findViewById(R.id.btn_ClearEditVal).setOnClickListener(this);
	    	findViewById(R.id.btn_Cancel).setOnClickListener(this);
	    	
	    	indexText = (TextView) findViewById(R.id.txt_RecordIndex);
	    	idField = (EditText) findViewById(R.id.txt_MakitateID);
	    	lengthField = (EditText) findViewById(R.id.ED_Nagasa);
	    	widthField = (EditText) findViewById(R.id.ED_Haba);
	    	heightField = (EditText) findViewById(R.id.ED_Takasa);
	    	ratioField = (EditText) findViewById(R.id.ed_Kansanritsu);
	    	
	    	// Spinner entries come from the "樹種" group under config.items. If the group is
	    	// absent, the list is empty.
	    	DataItem item = DataItem.findByName(activity.config.items, "樹種");
	        
	        ArrayList<CharSequence> kakugensiteikakickPlan = new ArrayList<CharSequence>();
	        spinner = (Spinner) findViewById(R.id.Spin_Jushu);
	        if(item != null) {
	            int childCount = item.values.size();
	            for(int j=0; j<childCount; j++) {
	                kakugensiteikakickPlan.add(item.values.get(j));
	            }
	        }

	        ArrayAdapter<CharSequence> HinsyuAdapter = new ArrayAdapter<CharSequence>( activity , android.R.layout.simple_spinner_item, kakugensiteikakickPlan);
	        HinsyuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(HinsyuAdapter);
	    	
	    } catch(Throwable t){
	    }

    }
	
	/**
	 * Linear search for the spinner entry whose text equals tree; returns -1 when no entry matches
	 * or the spinner is missing.
	 */
	private int findSpinnerIndex(String tree)
	{
		if(spinner != null)
		{
			for(int i = 0; i < spinner.getCount(); i++)
			{
				if(spinner.getItemAtPosition(i).toString().equals(tree))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the number rounded to decimalPlaces digits, e.g. "12.34" with 1 gives "12.3" and
	 * "0.5" with 3 gives "0.500"; text that does not parse gives "".
	 */
	private String formatDecimal(String str, int decimalPlaces)
	{
		String ret = "";
		try
		{
			double val = Double.parseDouble(str);
			ret = String.format("%." + decimalPlaces + "f", val);
		}
		catch(Throwable t)
		{
		}
		return ret;
	}

	/**
	 * When index is past the end of backupRecords every field is shown blank, which is how moving
	 * past the last row offers an empty row for a new entry.
	 */
	private void loadRecord(int index)
	{
		currentIndex = index;
		ValueSet2 record = null;
		if(backupRecords != null && backupRecords.size() > index)
		{
			record = backupRecords.get(index);
		}

		String tag = "";
		String tree = "";
		String length = "";
		String width = "";
		String thickness = "";
		String ratio = "";

		if(record != null)
		{
			tag = record.getLabel();
			tree = record.getValue();
			length = record.getUnit();
			width = record.getNote();
			thickness = record.getExtra();
			ratio = record.getMemo();
		}

		// The label is one-based, so index 0 shows "1".
		indexText.setText(String.valueOf(currentIndex + 1));
		idField.setText(tag);
		lengthField.setText(length);
		widthField.setText(width);
		heightField.setText(thickness);
		ratioField.setText(ratio);

		int treeIdx = findSpinnerIndex(tree);
		// An empty or unknown spinner value falls back to the first entry, if there is one.
		if(tree.equals("") || treeIdx == -1)
		{
			if(spinner.getCount() > 0)
			{
				spinner.setSelection(0);
			}
		}
		else
		{
			spinner.setSelection(treeIdx);
		}
	}

	/**
	 * Must run only after onClick has ruled out STATUS_MISSING and STATUS_BAD_RATIO. A fully blank
	 * row removes the stored record at currentIndex, so the rows after it move up by one.
	 */
	private void saveCurrentRecord()
	{
		int status = validateInput();
		if(status == STATUS_BLANK_ROW)
		{
			if(backupRecords.size() > currentIndex)
			{
				backupRecords.remove(currentIndex);
			}
			return;
		}

		// currentIndex equal to the size means the row is new, so an empty record is appended to
		// be filled by setAll below.
		if(backupRecords.size() <= currentIndex)
		{
			backupRecords.add(new ValueSet2());
		}

		// Sizes are stored with one decimal and the ratio with three; a size that does not parse
		// as a number is stored as "".
		String length = formatDecimal(lengthField.getText().toString(), 1);
		String width = formatDecimal(widthField.getText().toString(), 1);
		String thickness = formatDecimal(heightField.getText().toString(), 1);
		String ratio = formatDecimal(ratioField.getText().toString(), 3);

		backupRecords.get(currentIndex).setAll(
			idField.getText().toString(),
			spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString(),
			length,
			width,
			thickness,
			ratio
		);
	}

	/**
	 * Replaces the contents in place, so records then holds the same ValueSet2 objects as
	 * backupRecords.
	 */
	private void saveAllRecords()
	{
		records.clear();
		records.addAll(backupRecords);
	}

	/**
	 * Checks in a fixed order: all five text fields empty, then any one empty, then the ratio,
	 * which must parse and lie from 0.0 to 1.0 inclusive. For example "0.85" gives STATUS_VALID,
	 * while "1.2" or "abc" give STATUS_BAD_RATIO. Sizes are not parsed here.
	 */
	private int validateInput()
	{
		String tag = idField.getText().toString();
		String length = lengthField.getText().toString();
		String width = widthField.getText().toString();
		String thickness = heightField.getText().toString();
		String ratio = ratioField.getText().toString();

		if(tag.equals("") && length.equals("") && width.equals("") && thickness.equals("") && ratio.equals(""))
		{
			return STATUS_BLANK_ROW;
		}

		if(tag.equals(""))
		{
			return STATUS_MISSING;
		}
		if(length.equals(""))
		{
			return STATUS_MISSING;
		}
		if(width.equals(""))
		{
			return STATUS_MISSING;
		}
		if(thickness.equals(""))
		{
			return STATUS_MISSING;
		}
		if(ratio.equals(""))
		{
			return STATUS_MISSING;
		}

		double cur;
		try
		{
			cur = Double.parseDouble(ratio);
		}
		catch(NumberFormatException e)
		{
			return STATUS_BAD_RATIO;
		}
		if(cur >= 0.0 && cur <= 1.0)
		{
			return STATUS_VALID;
		}
		return STATUS_BAD_RATIO;
	}

	/**
	 * Does nothing when the list is empty, leaving the fields as inflated.
	 */
	protected void loadFirstRecord()
	{
		if(backupRecords.size() > 0)
		{
			loadRecord(0);
		}
	}
	
	//*************
	//** メソッドの実装
	//*************
	public void setCallback(Callback.DateSelectedCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if(id == R.id.btn_1komae) {
			// 現在表示中の状態を保存する
			int code = this.validateInput();
			if (code == STATUS_MISSING) {
				Toast.makeText(this.activity, "一部空欄があります",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (code == STATUS_BAD_RATIO) {
				Toast.makeText(this.activity, "換算率を正しく入力してください",
						Toast.LENGTH_SHORT).show();
				return;
			}
			this.saveCurrentRecord();

			// Steps back one row but stays at 0 on the first row; a blank row has already been
			// removed by saveCurrentRecord.
			int gotoIndex = currentIndex;
			if (gotoIndex - 1 >= 0) {
				gotoIndex = gotoIndex - 1;
			}

			// 該当データを表示する
			this.loadRecord(gotoIndex);
		} else if(id == R.id.btn_1kotsugi) {
			// 現在表示中の入力値を保存する
			int code = this.validateInput();
			if (code == STATUS_MISSING) {
				Toast.makeText(this.activity, "一部空欄があります",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (code == STATUS_BAD_RATIO) {
				Toast.makeText(this.activity, "換算率を正しく入力してください",
						Toast.LENGTH_SHORT).show();
				return;
			}
			this.saveCurrentRecord();

			int gotoIndex = currentIndex;
			// Steps forward only for a filled row and stops at index 6, so forward navigation
			// reaches at most the seventh row. After a blank row the index stays put, and it now
			// shows the row that moved up. For example, with 3 rows and row 1 blank, row 1 is
			// removed and the former row 2 appears at index 1.
			if (code != STATUS_BLANK_ROW && gotoIndex + 1 <= backupRecords.size()) {
				if (gotoIndex + 1 <= 6) {
					gotoIndex = gotoIndex + 1;
				}
			}

			this.loadRecord(gotoIndex);
		} else if(id == R.id.btn_ExportChouhyou) {
			// 現在表示中の入力値を保存する
			int code = this.validateInput();
			if(code == STATUS_MISSING)
			{
				Toast.makeText(this.activity, "一部空欄があります", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(code == STATUS_BAD_RATIO)
			{
				Toast.makeText(this.activity, "換算率を正しく入力してください", Toast.LENGTH_SHORT).show();
				return;
			}
			// The shown row is saved first so that saveAllRecords includes it.
			this.saveCurrentRecord();

			// 実データに対する保存を実行する
			this.saveAllRecords();
			// 単に閉じる
			this.activity.finish();
			
			// The callback runs after finish() has been called, whatever result it receives.
			if (this.callback==null) return;
            this.callback.onSelected("success");
		} else if(id == R.id.btn_ClearEditVal) {
			// Only the fields are cleared; the stored row changes on the next navigation or
			// export, where an all-blank row is removed.
			idField.setText("");
			lengthField.setText("");
			widthField.setText("");
			heightField.setText("");
			ratioField.setText("");
		} else if(id == R.id.btn_Cancel) {
			// 実データに対する保存を実行せず画面を閉じる
			this.activity.finish();
			
			if (this.callback==null) return;
            this.callback.onSelected("cancel");
		}
    }

	//****************************************
	// 初回のレイアウト時に一度だけ初期化処理を行う
	//****************************************
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4){
		super.onLayout(arg0, arg1, arg2, arg3, arg4);
	
		// The view stays hidden until the posted task has scaled text and layout, and first is
		// cleared right away so later layouts do not post again.
		if(first){
			// サイズの補正値の計算、サイズの補正
            this.setVisibility(View.INVISIBLE);
            final ChouhyouConfigView topMenuView = this;
            this.activity.uiHandler.post(new Runnable(){
                @Override
                public void run(){
                    // DeviceInfo.applyScale fills both codecs; the X value scales text sizes and
                    // the Y value scales layout sizes.
                    NumberCodec sizeTextX = new NumberCodec();
                    NumberCodec sizeTextY = new NumberCodec();
                    DeviceInfo.applyScale(sizeTextX, sizeTextY);
            		double densityWidth = sizeTextX.getValue();
            		double densityHeight = sizeTextY.getValue();
            		
            		CommonUtil.scaleTextSize(topMenuView, (float)densityWidth);
                    CommonUtil.scaleLayout(topMenuView, (float)densityHeight);

                    topMenuView.setVisibility(View.VISIBLE);
            		
            		// Posted as a second task so the first row is loaded only after scaling has
            		// finished and the view is visible.
            		topMenuView.activity.uiHandler.post(new Runnable(){
						@Override
						public void run() {
							topMenuView.loadFirstRecord();
						}
            		});
                }
            });

            first = false;
		}
    }

}
