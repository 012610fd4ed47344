/*
 * Shows the lines of every group in a grid, sorted by a numeric column, and lets the user remove
 * units from the selected entry. setData flattens each group's toLines output into one list, sorts
 * it with sortByValue and hands it to refreshGrid, which binds a new RecordAdapter that draws each
 * comma-separated line as a three-row cell. The delete buttons map the checked row back to an
 * entry through its first two columns and change the shared groups list in place. setData must run
 * before any delete button is pressed, because those handlers read groups, and the first layout
 * pass rescales the view and rebuilds the grid through posted runnables.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.CheckableRelativeLayout;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.OrderComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordListView extends LinearLayout
	implements android.view.View.OnClickListener ,AdapterView.OnItemLongClickListener{
	// 本体
	ActKensyuuSystemActivity activity = null;

	// 本体側から受け取るデータ
	private ArrayList<ForestData.Grade> groups = null;

	/**
	 * Returns true when at least one group yields a non-empty toLines list, and false for an empty
	 * input list or when every group is empty.
	 */
	public static boolean hasAnyItems(ArrayList<ForestData.Grade> _groups) {
		int rows = _groups.size();

		ArrayList<ForestData.Grade> hierarchy = new ArrayList<ForestData.Grade>();
		int j = 0;
		for(int i= 0; i < rows; ++i) {
			final ArrayList<String> items = _groups.get(i).toLines();
			if(items.size() == 0){
				continue;
			}
			++j;
		}

		return (j != 0);
	}



	public RecordListView(Context context) {
		super(context);

		// The cast sits outside the try, so a context that is not an ActKensyuuSystemActivity
		// throws from the constructor.
		activity = (ActKensyuuSystemActivity)context;
		// Any Throwable raised while inflating or wiring the buttons is caught here, and
		// construction completes anyway.
		try{
			LayoutInflater inflater = activity.getLayoutInflater();

			// Inflating with this as the root attaches the layout to this view, so the
			// findViewById calls below can find the grid and buttons.
			inflate(context, R.layout.br_tapcalcremove, this);

			GridView gv = (GridView) findViewById(R.id.gridView1);

			// 戻る
			findViewById(R.id.br_modoru).setOnClickListener(this);

			//1本ずつ削除
			findViewById(R.id.br_onedel).setOnClickListener(this);

			//区切りを一括削除
			findViewById(R.id.br_onegrpdel).setOnClickListener(this);

		}catch(Throwable e){

		}


	}

	/**
	 * Adapter over comma-separated record lines: a cell's view tree is built only when no view is
	 * recycled, and its text is filled on every call.
	 */
	class RecordAdapter extends ArrayAdapter<String>{

		public RecordAdapter(Context context,int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View ret = null;
			try{
				NumberCodec oNA = new NumberCodec();
				NumberCodec oNB = new NumberCodec();
				// Fills oNA with the text scale applied to the finished cell at the end of
				// getView.
				DeviceInfo.applyScale(oNA, oNB);

				View view = convertView;

				// Builds a CheckableRelativeLayout holding a bordered vertical LinearLayout with
				// three horizontal rows of two TextViews each; the filling code below finds the
				// views by exactly this child order.
				if ( view == null ) {


					CheckableRelativeLayout l = new CheckableRelativeLayout(activity);

					view = l;

					// 組み立て途中で失敗した場合は作りかけのビューを返す
					try{
						l.setColor(Color.rgb(255, 190, 180));

						LinearLayout la = new LinearLayout(activity);
						Drawable d = getResources().getDrawable(R.drawable.border);
				        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				        // setBackground exists only from API 16, so older devices use
				        // setBackgroundDrawable.
				        if (currentapiVersion < 16){
				        	la.setBackgroundDrawable(d);
				        }else{
				        	la.setBackground(getResources().getDrawable(R.drawable.border));
				        }

						la.setOrientation(LinearLayout.VERTICAL);
						l.addView(la,new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT ,
								LinearLayout.LayoutParams.FILL_PARENT ));

						LinearLayout l0 = new LinearLayout(activity);
						l0.setOrientation(LinearLayout.HORIZONTAL);

						LinearLayout l1 = new LinearLayout(activity);
						l1.setOrientation(LinearLayout.HORIZONTAL);

						LinearLayout l2 = new LinearLayout(activity);
						l2.setOrientation(LinearLayout.HORIZONTAL);

						// Each of the three rows is a fixed 30 units tall, converted through
						// DeviceInfo.toScaledPx.
						int ph = (int)DeviceInfo.toScaledPx(30);

						la.addView(l0,new LinearLayout.LayoutParams(-1,ph));
						la.addView(l1,new LinearLayout.LayoutParams(-1,ph));
						la.addView(l2,new LinearLayout.LayoutParams(-1,ph));

						TextView tv0 = new TextView(activity);
						tv0.setHorizontallyScrolling(true);
						tv0.setTextColor(Color.BLACK);
						// A width of 1 plus a weight lets the weights share the row: with weights
						// 1 and 3.2 the left view gets about 1/4.2 (24%) and the right about 76%.
						l0.addView(tv0,new LinearLayout.LayoutParams(1
								,LinearLayout.LayoutParams.WRAP_CONTENT
								,1));

						TextView tv1 = new TextView(activity);
						tv1.setHorizontallyScrolling(true);
						tv1.setTextColor(Color.BLACK);
						l0.addView(tv1,new LinearLayout.LayoutParams(1
								,LinearLayout.LayoutParams.WRAP_CONTENT
								,3.2F));

						TextView tv2 = new TextView(activity);
						tv2.setHorizontallyScrolling(true);
						tv2.setTextColor(Color.BLACK);
						l1.addView(tv2,new LinearLayout.LayoutParams(1
								,LinearLayout.LayoutParams.WRAP_CONTENT
								,1));

						TextView tv3 = new TextView(activity);
						tv3.setHorizontallyScrolling(true);
						tv3.setTextColor(Color.BLACK);
						l1.addView(tv3,new LinearLayout.LayoutParams(1
								,LinearLayout.LayoutParams.WRAP_CONTENT
								,3.2F));

						TextView tv4 = new TextView(activity);
						tv4.setHorizontallyScrolling(true);
						tv4.setTextColor(Color.BLACK);
						l2.addView(tv4,new LinearLayout.LayoutParams(1
								,LinearLayout.LayoutParams.WRAP_CONTENT
								,1));

						TextView tv5 = new TextView(activity);
						tv5.setHorizontallyScrolling(true);
						tv5.setTextColor(Color.BLACK);
						l2.addView(tv5,new LinearLayout.LayoutParams(1
								,LinearLayout.LayoutParams.WRAP_CONTENT
								,3.2F));
					} catch (Throwable e) {
						// The partly built view is returned without its text being filled in.
						return view;
					}
				}

				try{
					CheckableRelativeLayout l	= (CheckableRelativeLayout)view;
					ret = l;

					String s = getItem(position);
					// Columns 3, 4 and 5 fill the left views and are required; columns 6 to 8 are
					// optional and shown after ":". split drops trailing empty strings, so
					// "1,2,9,A,B,C,," yields 6 columns. With fewer than 6 columns the exception is
					// caught below and the cell keeps whatever text was set before the failure.
					String[] cols = s.split("\\,");

					LinearLayout la				= (LinearLayout)((ViewGroup)view).getChildAt(0);

					LinearLayout l0	= (LinearLayout)la.getChildAt(0);
					TextView tv0	= (TextView)l0.getChildAt(0);
					TextView tv1	= (TextView)l0.getChildAt(1);
					LinearLayout l1	= (LinearLayout)la.getChildAt(1);
					TextView tv2	= (TextView)l1.getChildAt(0);
					TextView tv3	= (TextView)l1.getChildAt(1);
					LinearLayout l2	= (LinearLayout)la.getChildAt(2);
					TextView tv4	= (TextView)l2.getChildAt(0);
					TextView tv5	= (TextView)l2.getChildAt(1);

					// For position 0 and a column 3 of "A", the first view reads " [01] A".
					tv0.setText(" " + String.format("[%02d]", position+1) + " " + cols[3]);
					tv2.setText(" " + cols[4]);
					tv4.setText(" " + cols[5]);

					tv1.setText(cols.length >= 7?(":" + cols[6]):"");
					tv3.setText(cols.length >= 8?(":" + cols[7]):"");
					tv5.setText(cols.length >= 9?(":" + cols[8]):"");

					// All six views are set back to a 20 dip base on every bind, then
					// CommonUtil.scaleTextSize is applied with oNA.
					int s0 = 20;

					tv0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s0);
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s0);
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s0);
					tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s0);
					tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s0);
					tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s0);


					CommonUtil.scaleTextSize(view, (float)oNA.getValue());
				} catch (Throwable e) {
				}
				return ret;
			} catch (Throwable e) {
			}
			// Reached only when the outer try fails, so the grid receives null for this position.
			return null;
		}
	}



	/**
	 * アダプター
	 */
	public ArrayList<String> items = new ArrayList<String>();




	/**
	 * ソート
	 */
    public static ArrayList<String> sortByValue(List<String> _list) {

    	// Sorts by field 2 of each line, as returned by CommonUtil.getField, parsed as a long,
    	// with the largest first: keys 5, 9 and 7 come out as 9, 7, 5. Arrays.sort on objects is
    	// stable, so lines with equal keys keep their input order. A field that does not parse
    	// throws NumberFormatException out of the sort.
    	final String[] fields = _list.toArray(new String[0]);

        Arrays.sort( fields,
				new zallavan.kensyuu.geodesy.OrderComparator(true) {
					public int compare(Object o1, Object o2) {
						String s1 = (String) o1;
						String s2 = (String) o2;

						final String fld1 = CommonUtil.getField(s1, ',', 2);
						final String fld2 = CommonUtil.getField(s2, ',', 2);

						long t1 = Long.parseLong(fld1);
						long t2 = Long.parseLong(fld2);

						if (t1 == t2) {
							return 0;
						} else if (t1 < t2) {
							return 1;
						}
						return -1;
					}
				});

        // The result is a new ArrayList built from the sorted array.
        ArrayList<String> sorted = new ArrayList<String>();
        sorted.addAll(Arrays.asList(fields));
        return sorted;
    }



	/**
	 * True until the first onLayout call has scheduled the scaling pass.
	 */
	boolean firstLayout = true;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 初回のみ、スケーリングを適用してから表示し、グリッドを作り直す
		if(firstLayout){

			// The view stays invisible until the posted runnable has scaled its text and layout.
			setVisibility(View.INVISIBLE);

			activity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					NumberCodec oNA = new NumberCodec();
					NumberCodec oNB = new NumberCodec();
					DeviceInfo.applyScale(oNA, oNB);

					CommonUtil.scaleTextSize(RecordListView.this, (float)oNA.getValue());
					CommonUtil.scaleLayout(RecordListView.this, (float)oNB.getValue());
					setVisibility(View.VISIBLE);





					// The grid is rebuilt in a second posted runnable, which runs after the
					// scaling pass, so its cells are created again once scaling is done.
					activity.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							refreshGrid();

						}
					});
				}
			});

		    // Cleared at once, before the runnables run, so later layout passes do not schedule
		    // them again.
		    firstLayout = false;
		}
	}



	/**
	 * 引数でもらった配列をグリッドビューに渡す。
	 */
	public boolean setData(ArrayList<ForestData.Grade> _groups){

		// Only the first list passed is kept; later calls rebuild the rows from that same list,
		// which the delete handlers change in place.
		if(groups == null){
			groups = _groups;
		}



		items.clear();

		// Groups whose toLines is empty contribute nothing, so an empty or all-empty groups list
		// gives an empty grid.
		int rows = groups.size();

		ArrayList<String> rowstrings = new ArrayList<String>();
		for(int i= 0; i < rows; ++i) {
			final ArrayList<String> grouprows = groups.get(i).toLines();

			if(grouprows.size() == 0){continue;}
			rowstrings.addAll(grouprows);
		}

		//ソート
		items = sortByValue(rowstrings);
		refreshGrid();

		return true;
	}

	/**
	 * グリッド更新
	 */
	protected void refreshGrid(){
		// A new adapter is created over items on each refresh; ArrayAdapter keeps the list it is
		// given, so adapter.remove and insert also change items.
		RecordAdapter adapter = new RecordAdapter(activity, android.R.layout.simple_list_item_multiple_choice, items);
		GridView gv = (GridView) findViewById(R.id.gridView1);

		gv.setAdapter(adapter);
		gv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * 選択行の位置を返す（未選択なら-1）
	 */
	public int getGridSelect(){

		GridView gv = (GridView)findViewById(R.id.gridView1);
		// The first checked position is returned; CHOICE_MODE_SINGLE allows at most one.
		int selectionIndex = gv.getSelectedItemPosition();
		int pos = gv.getCheckedItemCount();
		int count = gv.getCount();
		for(int i = 0; i < count; ++i) {
			if(gv.isItemChecked(i) == true) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 選択行のデータエントリを返す
	 */
	private ForestData.Entry findSelectedEntry() {

		int idx = getGridSelect();
		if(idx == -1){
			return null;
		}

		GridView gv = (GridView)findViewById(R.id.gridView1);
		RecordAdapter adapter = (RecordAdapter) gv.getAdapter();

		int count = adapter.getCount();
		String s = adapter.getItem(idx);

		// cols[0] is matched against a group's grade and cols[1] is the entry's index in that
		// group: "3,1,..." selects entries[1] of the group whose grade is 3. A non-numeric value
		// throws NumberFormatException.
		String[] cols = s.split("\\,");
		if(cols == null || cols.length < 2){
			return null;
		}

		int histID = Integer.parseInt(cols[0]);
		int itemID = Integer.parseInt(cols[1]);

		// An entry is found only if the group id matches, the index is in range, and the entry is
		// marked done. Otherwise the result is null.
		int maxGroup = groups.size();
		for(int i= 0; i < maxGroup; ++i) {
			if(groups.get(i).grade != histID){continue;}
			if(groups.get(i).entries.size() <= itemID){continue;}
			if(groups.get(i).entries.get(itemID).done != true){continue;}
			return groups.get(i).entries.get(itemID);
		}
		return null;
	}

	// ボタンのイベント
	@Override
	public void onClick(View v) {

		// No button does anything while the click debouncer rejects the click.
		if((!DebugLog.logger.shouldAccept())){
			return;//なんもしない
		}

		switch (v.getId()) {

		// The back button finishes the whole activity.
		case R.id.br_modoru:
			//本体を終了
			activity.finish();
			return;

		case R.id.br_onedel:
		{
			GridView gv = (GridView)findViewById(R.id.gridView1);

			final ForestData.Entry entry = findSelectedEntry();

			/* 選択行を選んで 測点の削除ボタン(単体を 1本づつ削除) */
		    int idx = getGridSelect();
			// Nothing happens unless a row is checked.
			if(idx == -1){return;}


			RecordAdapter adapter = (RecordAdapter) gv.getAdapter();
			int count = adapter.getCount();
			String s = adapter.getItem(idx);

			String[] cols = s.split("\\,");

			int histID = -1;
			int itemID = -1;
			int groupIdx = -1;
			// 削除前の本数
			int xxx = -1;

			boolean rvBool = false;

			if(cols != null && cols.length >= 2){
				histID = Integer.parseInt(cols[0]);
				itemID = Integer.parseInt(cols[1]);

				int maxGroup = groups.size();
				for(int i= 0; i < maxGroup; ++i) {
					if(groups.get(i).grade != histID){continue;}
					if(groups.get(i).entries.size() <= itemID){continue;}
					if(groups.get(i).entries.get(itemID).done != true){continue;}

					xxx = groups.get(i).entries.get(itemID).count;
					// Only the first group that passes all three checks is changed, and rvBool
					// records that a unit was removed.
					groups.get(i).removeOne(itemID);
					groupIdx = i;

					rvBool = true;
					break;
				}
			}

			if(rvBool == true){
				//音を鳴らし、すべて削除時に状態を戻す。
				CommonUtil.playTone(1);
				// xxx is the count before removeOne(), so 1 here means the entry is now at zero.
				// The screen closes instead of showing an empty row.
				if(xxx == 1){
					Toast.makeText(this.activity, "0本になったので一旦、閉じます", Toast.LENGTH_SHORT).show();
					//一旦、データを削除し、リストに戻る。
					activity.finish();
					return;
				}
			}

			if(rvBool == true){
				// The row is replaced at the same index: every column is copied back with a
				// trailing comma, except column 5, which is rewritten from the entry's new count.
				adapter.remove(adapter.getItem(idx));

				// Rebuild the string.
				StringBuilder b = new StringBuilder();
				int clen = cols.length;
				for(int i = 0; i < clen; ++i){

					if(5 == i){

						// %03d pads to three digits, so a count that drops from 13 to 12 becomes
						// "本数 012,".
						b.append(String.format("本数 %03d,", groups.get(groupIdx).entries.get(itemID).count));


					}else{
						b.append(cols[i] + ",");
					}
				}

				adapter.setNotifyOnChange(true);
				adapter.insert(b.toString(), idx);

			}



			return;
		}


		case R.id.br_onegrpdel:
			/* 区切り単位の削除ボタン(単体を 1区切り単位で一括削除) */
			try{
				//選択行のデータエントリを返す
				final ForestData.Entry entry = findSelectedEntry();
				// With no checked row, or no matching done entry, no dialog is shown.
				if(entry == null){return;}


				String message = String.format("区切り単位（%d本）を一括で削除します。\nよろしいですか？", entry.count);

				DialogHelper.showTwoButtons(
						activity,
						"削除確認",
						message,
						"はい",
						"キャンセル",
						new ResultCallback(){
							@Override
							public void DissmasFunction(Bundle result, boolean yRemove) {
								// The action runs only when the callback's Bundle is non-null and
								// holds true under "result"; the selection is looked up again
								// here, at confirmation time.
								if((result != null) && result.getBoolean("result")){
									//選択行のデータエントリを返す
									ForestData.Entry e = findSelectedEntry();

								    int idx = getGridSelect();
									if(idx == -1){return;}


									GridView gv = (GridView)findViewById(R.id.gridView1);
									RecordAdapter adapter = (RecordAdapter) gv.getAdapter();

									int count = adapter.getCount();
									String s = adapter.getItem(idx);

									String[] cols = s.split("\\,");

									int histID = -1;
									int itemID = -1;
									int groupIdx = -1;

									boolean rvBool = false;

									int maxDel = -1;

									if(cols != null && cols.length >= 2){
										histID = Integer.parseInt(cols[0]);
										itemID = Integer.parseInt(cols[1]);

										int maxGroup = groups.size();
										for(int i= 0; i < maxGroup; ++i) {
											if(groups.get(i).grade != histID){continue;}
											if(groups.get(i).entries.size() <= itemID){continue;}
											if(groups.get(i).entries.get(itemID).done != true){continue;}

											int xxx = groups.get(i).entries.get(itemID).count;
											// maxDel takes the entry's count at confirmation, so
											// the loop below calls removeOne that many times: a
											// count of 4 gives four calls.
											maxDel = xxx;
											groupIdx = i;
											break;
										}
									}

									int j = 0;
									// The section is removed by calling removeOne() once per unit
									// of its count. If no valid entry matched, maxDel stays -1 and
									// the loop never runs, so groupIdx = -1 is never used.
									for(j = 0; j < maxDel; ++j){

										groups.get(groupIdx).removeOne(itemID);
										rvBool = true;
									}

									// The screen closes only if at least one unit was removed.
									if(rvBool == true){
										//削除し終わったら、入力画面を閉じる。
										activity.finish();
									}
								}

							}});



			}catch (Throwable e){
			}

			return;
		}
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Shows the 1-based position, so the first row reads "1レコード…".
		String message = String.format("%d" + "レコードを削除します。よろしいですか？",
				position + 1);

		DialogHelper.showTwoButtons(this.activity,
				"消去確認" ,
				message,"はい", "キャンセル",
				new ValueCallback(Integer.valueOf(position)){

					@Override
					public void DissmasFunction(Bundle result, boolean yRemove) {


						// On confirmation only the adapter's row count is read; no row or entry is
						// changed.
						if((result != null) && result.getBoolean("result")){

							GridView gv = (GridView)findViewById(R.id.gridView1);
							RecordAdapter adapter = (RecordAdapter) gv.getAdapter();

							int count = adapter.getCount();




						}

					}
				});


		// Returning false reports the long click as not consumed.
		return false;
	}

}
