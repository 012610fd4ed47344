/*
 * Builds a data-check screen: the constructor inflates the shared layout and fills the header
 * fields from activity.dataStore. It also orders the store rows into criteria and fills the
 * species spinner from that. Picking a spinner entry runs an OnReadyListener that may call
 * loadData. loadData refills rowBuilder either from criteria (mode 0) or from the raw store rows
 * (mode 1), then attaches a fresh DataListAdapter that reads rowBuilder. The first changed layout
 * hides the view and posts scaling to the activity's UI handler, then shows the view and applies
 * any pendingSelection. The sort button's text carries a "ソート\r\n" prefix that loadData strips
 * off.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.graphics.Color;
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

import zallavan.kensyuu.control.ButtonSpinner;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

/**
 * Data screen with a species filter spinner, a sort spinner and a grid whose rows come from
 * rowBuilder. Clicks are acted on only when the click debouncer accepts them.
 */
public class DataFilterLayout extends LinearLayout implements OnClickListener, OnItemClickListener, OnItemLongClickListener
{
	ActKensyuuSystemActivity activity = null;
	/**
	 * Holds the grid's rows; loadData clears and refills it, and DataListAdapter takes its row
	 * count and row views from it.
	 */
	ForestAdapter rowBuilder = new ForestAdapter();
	/**
	 * Built once in the constructor; loadData narrows it with speciesFor before reading its
	 * species.
	 */
	private ForestData.Ledger criteria = null;
	/**
	 * Read only by the task posted on the first changed layout, so it takes effect only if set
	 * before that layout.
	 */
	String pendingSelection = null;
	/**
	 * Makes the scaling in onLayout run once; cleared as soon as the task is posted.
	 */
	boolean firstLayout = true;

	public DataFilterLayout(Context context)
	{
		super(context);
		activity = (ActKensyuuSystemActivity)context;
		
		activity.getLayoutInflater();
		inflate(context, R.layout.lay_datadisping, this);
		
		findViewById(R.id.laydata_jusyusel).setOnClickListener(this);
		findViewById(R.id.laydata_sortsel).setOnClickListener(this);
		
		ButtonSpinner Spinner = (ButtonSpinner)findViewById(R.id.laydata_jusyusel);
		Spinner.addItems((ArrayList<String>)null);
		Spinner.setOnClickListener(this);
		Spinner.attachTo(this);
		
		Spinner = (ButtonSpinner)findViewById(R.id.laydata_sortsel);

		ArrayList<String> viewKeys2 = new ArrayList<>();
		viewKeys2.add("末口");
		viewKeys2.add("属性１");
		viewKeys2.add("属性２");
		viewKeys2.add("属性３");
		// These four keys are the sort choices; the chosen one reaches rowBuilder.label through
		// loadData.
		Spinner.addItems(viewKeys2);

		Spinner.setOnClickListener(this);
		Spinner.attachTo(this);

		((Button)findViewById(R.id.laydata_sortsel)).setText("ソート\r\n末口");
		
		TextView laydata_date = (TextView)findViewById(R.id.laydata_date);
		TextView laydata_syutuzaisya = (TextView)findViewById(R.id.laydata_syutuzaisya);
		TextView laydata_bango = (TextView)findViewById(R.id.laydata_bango);
		TextView laydata_kensyuuzissi = (TextView)findViewById(R.id.laydata_kensyuuzissi);
		TextView laydata_zokusei1 = (TextView)findViewById(R.id.laydata_zokusei1);
		TextView laydata_zokusei2 = (TextView)findViewById(R.id.laydata_zokusei2);
		TextView laydata_zokusei3 = (TextView)findViewById(R.id.laydata_zokusei3);

		laydata_date.setText(activity.dataStore.examDate);
		laydata_syutuzaisya.setText(activity.dataStore.shipper);
		laydata_bango.setText(activity.dataStore.lotNumber);
		laydata_kensyuuzissi.setText(activity.dataStore.examiner);
		laydata_zokusei1.setText(activity.dataStore.attr1);
		laydata_zokusei2.setText(activity.dataStore.attr2);
		laydata_zokusei3.setText(activity.dataStore.attr3);

		TextView title = (TextView)findViewById(R.id.sqlitedlgtextView1);
		title.setText("データ確認");
		
		GridView gridview = (GridView)findViewById(R.id.gridView1);
		gridview.setBackgroundColor(Color.rgb(0x10, 0x15, 0x2c));

		// criteria has to exist before populateSpinner, which reads its labels.
		criteria = new ForestData(activity.dataStore).applyRowsOrdered(new ForestData.Ledger());

		populateSpinner();
		rowBuilder.anchorView = this;
	}

	private void populateSpinner()
	{
		ArrayList<String> jusyuTextCandidates = new ArrayList<String>();
		ForestData.fillLabels(this.criteria, jusyuTextCandidates);

		ButtonSpinner jushuButton = (ButtonSpinner)findViewById(R.id.laydata_jusyusel);
		// "すべて" is added only when there is at least one label, so an empty label list stays
		// without it.
		if (jusyuTextCandidates.size() > 0)
		{
			jusyuTextCandidates.add(0, "すべて");
		}
		// The list entry depends only on the store having rows, so with rows but no labels it is
		// the spinner's only entry.
		if (this.activity.dataStore.getStore().getRows().size() > 0)
		{
			jusyuTextCandidates.add("層積データ一覧");
		}

		jushuButton.resetItems(jusyuTextCandidates);

		

	}

	protected void loadData(int kamokuMode)
	{
		String currentLabel = ((ButtonSpinner)findViewById(R.id.laydata_jusyusel)).getText().toString();
		String sortMode;

		// Runs for every mode, even though mode 1 then reads the raw store rows instead of
		// criteria.
		criteria.speciesFor(currentLabel);
		
		// Strips the prefix so only the key is left, e.g. "ソート\r\n属性１" becomes "属性１".
		sortMode = ((Button)findViewById(R.id.laydata_sortsel)).getText().toString().replace("ソート\r\n", "");
		
		this.rowBuilder.clearRows();
		// Mode 0 shows criteria's species rows sorted by the key in label; any other value lists
		// every raw store row.
		if (kamokuMode == 0)
		{

			this.rowBuilder.label = new String(sortMode);
			if (currentLabel.compareTo("すべて") == 0)
			{
				this.rowBuilder.addSpeciesRows(this.criteria.species, currentLabel);
			}
			else
			{
				this.rowBuilder.addSpeciesRows(this.criteria.species, currentLabel);
			}
		}
		else
		{
			this.rowBuilder.addTreeRows(activity.dataStore.getStore().getRows(), "すべて");
		}
		
		// A new adapter on each load makes the grid ask rowBuilder again for its count and views.
		DataListAdapter adapter = new DataListAdapter(activity);
		GridView gridview = (GridView)findViewById(R.id.gridView1);
		gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gridview.setSelected(true);
		gridview.setSelection(0);
		gridview.setBackgroundColor(Color.rgb(0x10, 0x15, 0x2c));
	}

	public void setPendingSelection(String spec)
	{
		this.pendingSelection = spec;
	}
	
	@Override
	public void onClick(View v)
	{
		if (!DebugLog.logger.shouldAccept()) return;
		int id = v.getId();
		
			if (id == R.id.laydata_jusyusel)
			{
				ButtonSpinner buttonSpinner = (ButtonSpinner)v;
				
				// The listener is set anew on every click before the spinner opens, so it always
				// reads the button as it is after the choice.
				buttonSpinner.setListener(new ButtonSpinner.OnReadyListener()
				{
					@Override
					public void onReady(ButtonSpinner spinner)
					{
	
						Button jushuButton = (Button)findViewById(R.id.laydata_jusyusel);
						String currentLabel = jushuButton.getText().toString();
						// A label holding "#" is cut to the trimmed text before it, e.g. "A #3"
						// becomes "A". It then falls through to loadData(0) and re-enables
						// sorting.
						if (currentLabel.indexOf("#") != -1)
						{
							String kamokuNamae = currentLabel.substring(0, currentLabel.indexOf("#"));
	
							jushuButton.setText(kamokuNamae.trim());
						}
						else if (currentLabel.compareTo("すべて") != 0)
						{
	
							// Labels other than "すべて" that have no "#" return without a mode-0
							// reload. The list entry loads mode 1 and disables the sort button,
							// because mode 1 never sets rowBuilder.label.
							if (currentLabel.compareTo("層積データ一覧") == 0)
							{
								loadData(1);
								findViewById(R.id.laydata_sortsel).setEnabled(false);
							}
							return;
						}
	
						loadData(0);
						findViewById(R.id.laydata_sortsel).setEnabled(true);
					}
				});
				
				buttonSpinner.openFor(v);
			}
		
		
		if (id == R.id.laydata_sortsel)
		{
			ButtonSpinner buttonSpinner = (ButtonSpinner)v;
			
			buttonSpinner.setListener(new ButtonSpinner.OnReadyListener()
			{
				@Override
				public void onReady(ButtonSpinner spinner)
				{

					Button sortppButton = (Button)findViewById(R.id.laydata_sortsel);
					String sortOrder = sortppButton.getText().toString();
	
					// Re-adds the prefix when the spinner wrote only the bare key, so loadData's
					// strip still finds it.
					if (sortOrder.indexOf("ソート") != 0)
					{
						sortOrder = String.format("ソート\r\n%s", sortOrder);
						sortppButton.setText(sortOrder);
					}
	
					String kamoku = ((Button)findViewById(R.id.laydata_jusyusel)).getText().toString();
					// No reload while the species button still shows "樹種".
					if (kamoku.compareTo("樹種") != 0)
					{
						loadData(0);
					}
				}
			});
			String sortMode = ((Button)findViewById(R.id.laydata_sortsel)).getText().toString().replace("ソート\r\n", "");
			
			// Opens with the current bare key, so the present sort choice is preselected.
			buttonSpinner.openWithSelection(v, sortMode);
		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long ID)
	{

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long ID)
	{
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	/**
	 * Holds no items of its own; getItem is always null, and every row comes from rowBuilder at
	 * the given position.
	 */
	class DataListAdapter extends BaseAdapter
	{

		public DataListAdapter(Context context)
		{
			super();
		}

		public int getCount()
		{
			return rowBuilder.getRowCount();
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
			return rowBuilder.buildRowView(activity, position, convertView, parent);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed)
		{
			if (this.firstLayout)
			{
				this.setVisibility(View.INVISIBLE);
				
				// Scaling runs after the current layout pass. Meanwhile the view stays invisible,
				// so it is never shown unscaled.
				activity.uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						NumberCodec txtScaleRate = new NumberCodec();
						NumberCodec winScaleRate = new NumberCodec();
						DeviceInfo.applyScale(txtScaleRate, winScaleRate);
						CommonUtil.scaleTextSize(DataFilterLayout.this, (float)txtScaleRate.getValue());
						CommonUtil.scaleLayout(DataFilterLayout.this, (float)winScaleRate.getValue());

						DataFilterLayout.this.setVisibility(View.VISIBLE);

						// Sets the species button to the pending label and loads mode 0, so the
						// grid opens already filtered.
						if (DataFilterLayout.this.pendingSelection != null)
						{
							((Button)DataFilterLayout.this.findViewById(R.id.laydata_jusyusel)).setText(DataFilterLayout.this.pendingSelection);
							DataFilterLayout.this.loadData(0);
						}
					}
				});
				
				this.firstLayout = false;
			}
		}
	}

}
