/*
 * Shows the volume-calculation table for the current mode and lets the user pick a wood entry,
 * edit its two values and recalculate. One index, selectedIndex, picks both the CWood entry in the
 * mode's wood master and the CoordMakerHolder whose manual export supplies the table rows. onShown
 * rebuilds the table with a header and data rows and then refills the spinner. After that, the
 * spinner, the recalc button and the back button drive updateFields and fillTable, and fillTable
 * recomputes through the mode's coord manager before it reads the rows.
 */
package norririo.maruta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.data.CWood;
import norririo.maruta.data.CWoodMaster;
import norririo.maruta.data.CalcRow;
import norririo.maruta.data.CoordMakerHolder;
import norririo.maruta.screen.OverlayView;
import norririo.maruta.screen.PageContainer;

public class CalcResultView extends OverlayView 
							implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	ActFreedPictActivity activity10 = null;
	SousekiApplication app = null;
	
	/**
	 * Position chosen in the spinner, 0 until the user picks another entry; it is used as a list
	 * index into the wood data and as an array index into the coord holders.
	 */
	private int selectedIndex = 0;
	private TextView zaichouField = null;
	private TextView kuugekiField = null;
	private Spinner jushuSpinner;
	
	//コンストラクタ 
	public CalcResultView(Context context) {
		
		super(context);
		activity10 = (ActFreedPictActivity) context;
		try {
			app = (SousekiApplication) activity10.getApplication();						
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing true attaches the inflated layout as children of this view, so the
			// findViewById calls below resolve against it.
			inflater.inflate(R.layout.calcresultshow, this, true);
			
			findViewById(R.id.btn_ReCalc).setOnClickListener(this);
			findViewById(R.id.btn_Back).setOnClickListener(this);
			
			// Data set
			CWoodMaster tmp_calcMas = app.getCalcConfig().GetWoodMaster().get(app.getConfigStore().getMode());
			ArrayList<CWood> tmp_wood = tmp_calcMas.GetWoodData();
			updateFields();
			jushuSpinner = (Spinner)findViewById(R.id.Spin_Jushu);
			//最初はOnItemSelectedListener実行を抑制する。
			jushuSpinner.setFocusable(false);
			jushuSpinner.setOnItemSelectedListener(this);
		} catch (Exception e) {
		
		}
        setWillNotDraw(false);
        
        
	}
	
	// Add one row
	private void addRow(String No, String CalcPoint, String Menseki,
			String Sousu, String Kuugeki, String Zaisu) 
	{
		// Each call inflates a fresh table_row and appends it at the end, so rows appear below the
		// header in call order.
		TableLayout linearLayout = (TableLayout)findViewById(R.id.table_one);
		
		TableRow tableRow = (TableRow)activity10.getLayoutInflater().
				inflate(R.layout.table_row, null);
		TextView tx1 = (TextView) tableRow.findViewById(R.id.rowtext1);
		tx1.setText(No);
		
		TextView tx2 = (TextView) tableRow.findViewById(R.id.rowtext2);
		tx2.setText(CalcPoint);

		TextView tx3 = (TextView) tableRow.findViewById(R.id.rowtext3);
		tx3.setText(Menseki);

		TextView tx4 = (TextView) tableRow.findViewById(R.id.rowtext4);
		tx4.setText(Sousu);

		TextView tx5 = (TextView) tableRow.findViewById(R.id.rowtext5);
		tx5.setText(Kuugeki);

		TextView tx6 = (TextView) tableRow.findViewById(R.id.rowtext6);
		tx6.setText(Zaisu);

		linearLayout.addView(tableRow, new TableLayout.LayoutParams(
			LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT));
	}
	
	private void populateSpinner()
	{
		// spinnerにJushu入れる
    	CWoodMaster tmp_calcMas = app.getCalcConfig().GetWoodMaster().get(app.getConfigStore().getMode());
		ArrayList<CWood> tmp_wood = tmp_calcMas.GetWoodData();
		String[] tmp_join = {};
		// A second entry is offered only when the second wood has a positive jushu id and the
		// second coord holder's first manual base point has an x other than Float.MAX_VALUE.
		// Otherwise the spinner holds just the first wood, so spinner positions map directly to
		// indices 0 and 1.
		if(tmp_wood.get(1).GetJushuId() > 0){
			if(app.getDataStore().getCoordManage(app.getConfigStore().getMode()).GetCoordMakeManage()[1].getCoordMakeManual().GetBasePnt()[0].x != Float.MAX_VALUE){
				String[] tmp_wood2 = new String[]{new String(tmp_wood.get(0).GetJushu()), 
						new String(tmp_wood.get(1).GetJushu())};
				tmp_join = tmp_wood2;
			}else{
				String[] tmp_wood2 = new String[]{new String(tmp_wood.get(0).GetJushu())};
				tmp_join = tmp_wood2;
			}
		}else{
			String[] tmp_wood2 = new String[]{new String(tmp_wood.get(0).GetJushu())};
			tmp_join = tmp_wood2;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity10,android.R.layout.simple_spinner_item,tmp_join);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		jushuSpinner.setAdapter(adapter);
	}
	
	private void fillTable()
	{
		TableLayout linearLayout = (TableLayout)findViewById(R.id.table_one);
		int rows = linearLayout.getChildCount();
		// Removes every row except child 0, which onShown fills with the header before it calls
		// this method.
		linearLayout.removeViews(1, rows - 1);

		int defWoodIndex = app.getConfigStore().getMode();
		CoordMakerHolder[] coordHolds = app.getDataStore().getCoordManage
				(app.getConfigStore().getMode()).GetCoordMakeManage();
		ArrayList<CalcRow> calcRows;

		// Recalculates before reading the rows so the table reflects any values just stored by
		// onClick.
		app.getDataStore().getCoordManage(app.getConfigStore().getMode()).CalcManulSouseki(app.getConfigStore().getMode());
		calcRows = coordHolds[this.selectedIndex].getCoordMakeManual().GetCoordManualExport().getRows();
		int rowNum = 0;
		for(CalcRow iter : calcRows) {
			rowNum++;
			String tmp_num = "";
			String tmp_num2 = "";
			String tmp_num3 = "";
			String tmp_num4 = "";
			String tmp_num5 = "";
			tmp_num = "" + rowNum;
			tmp_num2 = iter.getFormula();
			// Values are shown with three decimals, e.g. an area of 1.23456 becomes "1.235"; row
			// numbers start at 1.
			tmp_num3 = String.format("%.3f", iter.getArea());
			tmp_num4 = String.format("%.3f", iter.getLayer());
			tmp_num5 = String.format("%.3f", iter.getVoidRatio());
			addRow(tmp_num, tmp_num2, tmp_num3, tmp_num4, tmp_num5,
					String.format("%.3f", iter.getTimber()));
		}
	}

	// Title Row
	private void addHeaderRow()
	{
		TableLayout linearLayout = (TableLayout)findViewById(R.id.table_one);
		TableRow tableRow = (TableRow)activity10.getLayoutInflater().
				inflate(R.layout.table_title, null);
	
		TextView tx1 = (TextView) tableRow.findViewById(R.id.rowtext1);
		tx1.setText("No.");
		TextView tx2 = (TextView) tableRow.findViewById(R.id.rowtext2);
		tx2.setText("計算式");
		TextView tx3 = (TextView) tableRow.findViewById(R.id.rowtext3);
		tx3.setText("面積");
		TextView tx4 = (TextView) tableRow.findViewById(R.id.rowtext4);
		tx4.setText("層積");
		TextView tx5 = (TextView) tableRow.findViewById(R.id.rowtext5);
		tx5.setText("空隙");
		TextView tx6 = (TextView) tableRow.findViewById(R.id.rowtext6);
		tx6.setText("材積");

		linearLayout.addView(tableRow, new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private void updateFields()
	{
    	CWoodMaster tmp_calcMas = app.getCalcConfig().GetWoodMaster().get(app.getConfigStore().getMode());
		ArrayList<CWood> tmp_wood = tmp_calcMas.GetWoodData();
		zaichouField = (TextView)findViewById(R.id.edit_Zaichou);
		// Shows the selected wood's stored values so the user edits the same entry the table is
		// computed from.
		zaichouField.setText(String.valueOf(tmp_wood.get(selectedIndex).GetZaichou()));

		kuugekiField = (TextView)findViewById(R.id.edit_Kuugeki);
		kuugekiField.setText(String.valueOf(tmp_wood.get(selectedIndex).GetKuugeki()));
	}
	@Override
	public int onCancel() {
		// Closes this overlay by popping it off the draw view's page stack; onOk takes the same
		// path.
		activity10.drawView.popPage();
		return 1;
	}

	@Override
	public void onOk() {
		onCancel();
	}

	@Override
	protected void onShown() {
		TableLayout linearLayout = (TableLayout)findViewById(R.id.table_one);
		// Clears everything, including any old header, so the header added next becomes child 0 as
		// fillTable expects.
		linearLayout.removeAllViews();

		addHeaderRow();
		fillTable();
		// The spinner is filled last, after the table for the current selectedIndex is built.
		populateSpinner();
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
 
	@Override
	public void onClick(View v) {
		// Clicks are handled only when this global check returns true; otherwise they are ignored.
		if(AppGlobals.throttle.checkDebugBuild())
		{
			int id = v.getId();
			if(id==R.id.btn_ReCalc)
			{
				CWoodMaster tmp_calcMas = app.getCalcConfig().GetWoodMaster().get(app.getConfigStore().getMode());
				ArrayList<CWood> tmp_wood = tmp_calcMas.GetWoodData();
	
				String tmp_num = "";
				tmp_num = zaichouField.getText().toString();
				// Double.valueOf throws NumberFormatException on empty or non-numeric text.
				// In that case the recalculation is skipped.
				try {
					// Both numbers are parsed before either setter runs, so text that fails to
					// parse in either field leaves the wood entry unchanged.
					double zaichou = Double.valueOf(tmp_num);
	
					tmp_num = "";
					tmp_num = kuugekiField.getText().toString();
					tmp_wood.get(selectedIndex).SetKuugeki(Double.valueOf(tmp_num));
					tmp_wood.get(selectedIndex).SetZaichou(zaichou);
				} catch (NumberFormatException e) {
					return;
				}
	
				// Rebuilds the rows from the newly stored values before the redraw below.
				fillTable();
				
				//再描画を行う
				CadView tmp_cad = (CadView)findViewById(R.id.cad_linear);
				tmp_cad.invalidate();
			}
			else if(id== R.id.btn_Back)
			{
				// Switches the view mode before popping this page.
				activity10.drawView.setViewMode(PageContainer.ViewMode.VIEW_ACT__OTHER);
				activity10.drawView.popPage();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
		// spinner数字入れてintに入れる
		Spinner spn = (Spinner) arg0;
		// The non-focusable state set in the constructor marks the automatic first callback; it is
		// consumed here and focus is enabled so later picks are handled.
		if(!spn.isFocusable()){
			// 初回はこの処理に引っかかる			
			spn.setFocusable(true);
			return;
		}
		
		try{
			int spnId = spn.getId();
		   if(spnId == R.id.Spin_Jushu){
				// A new pick refreshes both text fields and the table for that index before the
				// forced redraw.
				selectedIndex = spn.getSelectedItemPosition();
				
				updateFields();
				fillTable();
				
				//強制再描画を行う
				CadView tmp_cad = (CadView)findViewById(R.id.cad_linear);
				tmp_cad.invalidate();
		   }
		}catch(Throwable e){
			e.toString();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Runs show2 on every layout pass, after the children have been positioned.
		show2();
	}
}
