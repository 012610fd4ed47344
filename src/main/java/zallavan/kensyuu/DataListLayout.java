/*
 * Shows an aggregated record list. The constructor loads and aggregates records from
 * activity.dataStore into recordStore, reuses the shared data layout with the species button and
 * two attribute fields hidden, relabels three captions and fills the header fields. The grid gets
 * no adapter until the first changed layout's posted task has scaled the view and called
 * setupGrid. ResultRowAdapter then draws a caption row at position 0, followed by one five-column
 * row per aggregated entry.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;

public class DataListLayout extends LinearLayout implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

	ActKensyuuSystemActivity activity = null;
	/**
	 * Holds the aggregated entries that ResultRowAdapter reads by index.
	 */
	EntryStore recordStore = new EntryStore();
	/**
	 * Makes the scaling and grid setup in onLayout run only once.
	 */
	boolean firstLayout = true;

	public DataListLayout(Context context)
	{
		super(context);
		activity = (ActKensyuuSystemActivity) context;

		activity.getLayoutInflater();
		inflate(context, R.layout.lay_datadisping, this);

		// Records are loaded before aggregate runs, which fills the entries list the adapter
		// counts.
		this.recordStore.loadRecords(activity.dataStore);
		this.recordStore.aggregate();

		TextView laydata_date = (TextView) findViewById(R.id.laydata_date);
		TextView laydata_syutuzaisya = (TextView) findViewById(R.id.laydata_syutuzaisya);
		TextView laydata_bango = (TextView) findViewById(R.id.laydata_bango);
		TextView laydata_kensyuuzissi = (TextView) findViewById(R.id.laydata_kensyuuzissi);
		TextView laydata_zokusei1 = (TextView) findViewById(R.id.laydata_zokusei1);
		TextView laydata_zokusei2 = (TextView) findViewById(R.id.laydata_zokusei2);
		TextView laydata_zokusei3 = (TextView) findViewById(R.id.laydata_zokusei3);

		// Hides the parts of the shared layout this list has no use for.
		laydata_zokusei2.setVisibility(View.GONE);
		laydata_zokusei3.setVisibility(View.GONE);
		Button laydata_jusyusel_ = (Button) findViewById(R.id.laydata_jusyusel);
		laydata_jusyusel_.setVisibility(View.GONE);

		TextView datadisp_stc_bango = (TextView) findViewById(R.id.datadisp_stc_bango);
		TextView datadisp_stc_syutuzaisya = (TextView) findViewById(R.id.datadisp_stc_syutuzaisya);
		TextView datadisp_stc_zokusei = (TextView) findViewById(R.id.datadisp_stc_zokusei);
		// The trailing full-width spaces in these captions are part of the displayed text.
		datadisp_stc_bango.setText("所有者　　　");
		datadisp_stc_syutuzaisya.setText("作業名　");
		datadisp_stc_zokusei.setText("森林属性　　");

		laydata_date.setText(activity.dataStore.examDate);
		laydata_syutuzaisya.setText(activity.dataStore.jobName);
		laydata_bango.setText(activity.dataStore.owner);
		laydata_kensyuuzissi.setText(activity.dataStore.examiner);
		laydata_zokusei1.setText(activity.dataStore.forestAttr);

	}

	protected void setupGrid(int kamokuMode)
	{
		TextView title = (TextView) findViewById(R.id.sqlitedlgtextView1);
		title.setText("データ確認");

		ResultRowAdapter adapter = new ResultRowAdapter(activity);
		GridView gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(adapter);
		// This layout handles grid item clicks and long clicks itself, though both handlers do
		// nothing.
		gridview.setOnItemClickListener(this);
		gridview.setOnItemLongClickListener(this);
		gridview.setSelected(true);
		gridview.setSelection(0);
		gridview.setBackgroundColor(Color.rgb(0x10, 0x15, 0x2c));
	}

	public void onClick(View v)
	{
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long ID)
	{
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long ID)
	{
		return false;
	}

	class ResultRowAdapter
	extends BaseAdapter
	{
		public ResultRowAdapter(Context context)
		{
			super();
		}

		public int getCount()
		{
			// One extra position for the caption row; with 3 entries the grid has positions 0 to
			// 3.
			return recordStore.entries.size() + 1;
		}


		public Object getItem(int position)
		{
			return null;
		}


		public long getItemId(int position)
		{
			return 0;
		}


		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			boolean mustDrawControl = false;
			int i;
			Integer tagValue = null;

			row = convertView;
			// A fresh row has no cells yet, so the five columns must be built.
			if (row == null)
			{
				LinearLayout layoutLinear = new LinearLayout(activity);
				row = layoutLinear;
				mustDrawControl = true;
			}
			else
			{
				// The tag is the position the row was built for; rows reused without a rebuild
				// keep their old tag.
				tagValue = (Integer) row.getTag();
				// Rows near the header or the end get their cells rebuilt instead of reused
				if (position == 0 || position == 1 || position == recordStore.entries.size()
						|| tagValue.intValue() == 0 || tagValue.intValue() == 1
						|| tagValue.intValue() == recordStore.entries.size() - 1)
				{
					// Clearing the children lets the block below rebuild all five cells instead of
					// reusing them.
					ViewGroup vg = (ViewGroup) row;
					i = vg.getChildCount();
					vg.removeAllViews();
					i = vg.getChildCount();
					mustDrawControl = true;
				}
			}

			LinearLayout layoutLinear = (LinearLayout) row;
			if (mustDrawControl)
			{
				NumberCodec txtScaleRate = new NumberCodec();
				NumberCodec winScaleRate = new NumberCodec();
				DeviceInfo.applyScale(txtScaleRate, winScaleRate);

				layoutLinear.setOrientation(LinearLayout.HORIZONTAL);

				float textSize = 20;

				TextView view1 = new TextView(activity);
				view1.setTextColor(Color.WHITE);
				view1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				view1.setGravity(Gravity.CENTER);
				view1.setTypeface(Typeface.MONOSPACE);

				TextView view2 = new TextView(activity);
				view2.setTextColor(Color.WHITE);
				view2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				view2.setTypeface(Typeface.MONOSPACE);

				TextView view3 = new TextView(activity);
				view3.setTextColor(Color.WHITE);
				view3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				view3.setTypeface(Typeface.MONOSPACE);

				TextView view4 = new TextView(activity);
				view4.setTextColor(Color.WHITE);
				view4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				view4.setTypeface(Typeface.MONOSPACE);

				TextView view5 = new TextView(activity);
				view5.setTextColor(Color.WHITE);
				view5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				view5.setTypeface(Typeface.MONOSPACE);

				// The width is 1 px, so the weights decide the split: out of a total of 5.6, the
				// first column gets 0.7/5.6 = 12.5% and the second 1.9/5.6 ≈ 34%.
				layoutLinear.addView(view1, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
				layoutLinear.addView(view2, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1.9f));
				layoutLinear.addView(view3, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				layoutLinear.addView(view4, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				layoutLinear.addView(view5, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

				// Records the build position that the reuse check above compares against.
				tagValue = new Integer(position);
				row.setTag(tagValue);
				// Scales the 20dip base text by the device rate once per build; reused rows keep
				// their scaled size.
				CommonUtil.scaleTextSize(row, (float) txtScaleRate.getValue());
			}

			// Data rows overwrite these; the caption row overwrites the cell that shows valueB
			// before it is drawn.
			String valueA = "76";
			String valueB = "76";
			String valueC = "76";
			String valueD = "76";
			String valueE = "76";

			layoutLinear = (LinearLayout) row;
			TextView no = (TextView) layoutLinear.getChildAt(0);
			TextView kind = (TextView) layoutLinear.getChildAt(1);
			TextView taikei = (TextView) layoutLinear.getChildAt(2);
			TextView hight = (TextView) layoutLinear.getChildAt(3);
			TextView entries = (TextView) layoutLinear.getChildAt(4);
			kind.setText(valueB);

			String caption;
			if (position == 0)
			{
				no.setText("番号");
				kind.setText("樹種");
				taikei.setText("胸高");
				hight.setText("樹高");
				caption = "本数";
			}
			else
			{
				// Entry index is one behind the position because of the caption row, so the shown
				// number idx+1 equals the position.
				int idx = position - 1;

				valueA = String.valueOf(idx+1);
				valueB = recordStore.entries.get(idx).name;
				// Fixed widths keep the columns aligned in the monospace font, e.g. code 7 gives "
				// 7", value 12.34 gives " 12.3" and count 5 gives "   5".
				valueC = String.format("%3d",recordStore.entries.get(idx).code);
				valueD = String.format("%5.1f",recordStore.entries.get(idx).value);
				valueE = String.format("%4d",recordStore.entries.get(idx).count);

				no.setText(valueA);
				kind.setText(valueB);
				taikei.setText(valueC);
				hight.setText(valueD);
				caption = valueE;
			}
			entries.setText(caption);

			// The last row gets closing bottom borders; with no entries that is position 0, so the
			// caption row gets them.
			if (position == recordStore.entries.size() )
			{
				no.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopbottomleft));
				kind.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopbottomleft));
				taikei.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopbottomleft));
				hight.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopbottomleft));
				entries.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_rect));

			}
			else
			{
				no.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopleft));
				kind.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopleft));
				taikei.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopleft));
				hight.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopleft));
				// Only the last column gets a right border, which closes the grid's right edge.
				entries.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_recttopleftright));
			}
			return row;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		if (changed)
		{
			if (this.firstLayout)
			{
				this.setVisibility(View.INVISIBLE);
				// Scaling and grid setup run after the current layout pass while the view is
				// invisible.
				activity.uiHandler.post(new Runnable()
						{
					@Override
					public void run()
					{
						NumberCodec txtScaleRate = new NumberCodec();
						NumberCodec winScaleRate = new NumberCodec();
						DeviceInfo.applyScale(txtScaleRate, winScaleRate);
						CommonUtil.scaleTextSize(DataListLayout.this, (float) txtScaleRate.getValue());
						CommonUtil.scaleLayout(DataListLayout.this, (float) winScaleRate.getValue());

						DataListLayout.this.setVisibility(View.VISIBLE);
						// The adapter is attached only here, after scaling, so every row's text is
						// scaled against the final layout.
						DataListLayout.this.setupGrid(0);
					}
						});

				// Cleared right after posting so that later layout changes do not post the task
				// again.
				this.firstLayout = false;
			}
		}
	}
}
