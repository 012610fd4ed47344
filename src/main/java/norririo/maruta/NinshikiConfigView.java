/*
 * Edits the recognition settings for the current mode index: species and length of a first and an
 * optional second row, the index handed to the activity, and circle detection parameters. Each
 * time the overlay is shown, both species spinners are filled from the activity's wood data and
 * the stored wood master entry is loaded. Spinner selections then fill the length boxes and
 * kuugeki fields from that wood data. Finish saves everything, the area and circle-size buttons
 * save lengths only, and cancel saves nothing. A spinner's focusable flag marks programmatic
 * selections so their events don't overwrite loaded values.
 */
package norririo.maruta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.data.COpenCVParameter;
import norririo.maruta.data.CWood;
import norririo.maruta.data.CWoodMaster;
import norririo.maruta.data.dfSmzInterData;
import norririo.maruta.screen.OverlayView;
import norririo.maruta.screen.PageContainer;

public class NinshikiConfigView extends OverlayView implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Cast from the constructor's context; it supplies the wood data lists, the drawing view and
	 * the active index set on Finish.
	 */
	private ActFreedPictActivity activity4 = null;
	private SousekiApplication app = null;
	private Spinner jushuSpinner = null;
	private Spinner jushu2Spinner = null;

	/**
	 * Length boxes for the first and second row. Their text is parsed with Double.parseDouble when
	 * saving, so the text this class sets uses Locale.US to keep a decimal point that parses back.
	 */
	private vcComboBox woodWidthInput = null;
	private vcComboBox woodWidth2Input = null;

	/**
	 * Kuugeki of the first row, taken from the selected wood data or from the stored master; only
	 * saveWoodMaster writes it back.
	 */
	private double kuugeki = 0;
	/**
	 * Same as kuugeki, for the second row; it is 0 while the blank entry is selected.
	 */
	private double kuugeki2 = 0;

	public NinshikiConfigView(Context familyStoneContents) {
		super(familyStoneContents);
		activity4 = (ActFreedPictActivity) familyStoneContents;
		app = (SousekiApplication) activity4.getApplication();
		initViews(familyStoneContents);
	}

    /**
     * Offers positions 0 to 4; the chosen position becomes the activity's activeIndex on Finish.
     */
    private Spinner indexSpinner;

    /**
     * Fills the first row from wood data entry idx: parameter 1 becomes the length with two
     * decimals, so "3.5" shows as 3.50, and parameter 2 becomes kuugeki. A non-numeric parameter
     * throws, and both callers catch it.
     */
    private void showWoodData(int idx){
    		// 	選択されている樹種のインデックス
    		dfSmzInterData dfsmz = activity4.getDnzData().GetWoodDataArray().get(idx);
    		// 材長を画面へ設定
    		woodWidthInput.setText(String.format(Locale.US, "%.2f", Double.parseDouble(dfsmz.GetSelectorByParam(1))));
    		kuugeki = Double.parseDouble(dfsmz.GetSelectorByParam(2));
    }

    /**
     * Pushes the saved entry's wood data to the other two master entries that use the same file.
     */
    private void syncSiblingWoods(int selectedIndex, CWoodMaster wm){
        for (int x : getOtherIndices(selectedIndex)) {
            copyWoodToSameFile(x, wm);
        }
    }

	private void initViews(Context familyStoneContents) {

		LayoutInflater layoutInflater = (LayoutInflater) familyStoneContents
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(
				R.layout.br_auto_ninshiki_config, this, true);

		Button btnDetermine = (Button) findViewById(R.id.btn_Finish);
		btnDetermine.setOnClickListener(this);

		View btnBack = findViewById(R.id.btn_AreaLimit);
		btnBack.setOnClickListener(this);

		View btnCancel = findViewById(R.id.btn_Cancel);
		btnCancel.setOnClickListener(this);

		View btnCircleSize = findViewById(R.id.btn_CircleSize);
		btnCircleSize.setOnClickListener(this);

		jushuSpinner = (Spinner) findViewById(R.id.sp_Ninshiki_Jushu);
		// Starting non-focusable makes onItemSelected skip the next selection event of each
		// spinner.
		jushuSpinner.setFocusable(false);
		jushuSpinner.setOnItemSelectedListener(this);

		jushu2Spinner = (Spinner) findViewById(R.id.sp_Ninshiki_Jushu2Retsume);
		jushu2Spinner.setFocusable(false);
		jushu2Spinner.setOnItemSelectedListener(this);

		// アプリケーションから設定済みの材長を取り出す
		woodWidthInput = (vcComboBox) findViewById(R.id.ED_Ninshiki_WoodWidth);

		Button btnZaichouSelect = (Button) findViewById(R.id.btn_Ninshiki_Sel_Zaichou);

		// The length choices are attached only when the length list exists; otherwise the boxes
		// get no item list.
		if (activity4.getDnzData().GetZaichouDataArray() != null) {
			woodWidthInput.setItems(activity4.getDnzData().GetZaichouDataArray()
					.GetSelector(), btnZaichouSelect);
		}
		woodWidth2Input = (vcComboBox) findViewById(R.id.ED_Ninshiki_WoodWidth2Retsume);
		Button btnZaichouSelect2 = (Button) findViewById(R.id.btn_Ninshiki_Sel_Zaichou2);

		if (activity4.getDnzData().GetZaichouDataArray() != null) {
			woodWidth2Input.setItems(activity4.getDnzData().GetZaichouDataArray()
					.GetSelector(), btnZaichouSelect2);
		}

		View btnCirclrDown = findViewById(R.id.btn_CircleExt_Down);
		btnCirclrDown.setOnClickListener(this);

		View btnCirclrUp = findViewById(R.id.btn_CircleExt_Up);
		btnCirclrUp.setOnClickListener(this);
		// Auto parameters of slot 0 for the current mode. Only its min and max radii are shown
		// here, and applyOpenCvParams later reads the same object.
		COpenCVParameter op = app.getDataStore()
				.getCoordManage(app.getConfigStore().getMode())
				.GetCoordMakeManage()[0].getCoordMakeAuto().GetOpenCVParameter();

        indexSpinner = (Spinner)findViewById(R.id.Spin_Index);
        // Adapter
        String[] indexs = {"0","1","2","3","4"};
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(activity4,
                        android.R.layout.simple_spinner_item,indexs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        indexSpinner.setAdapter(adapter);

        TextView tMin = (TextView) findViewById(R.id.txt_Min);
        tMin.setText(String.valueOf(op.GetCircleMinRadiusByHosei(true)));
        TextView tMax = (TextView) findViewById(R.id.txt_Max);
        tMax.setText(String.valueOf(op.GetCircleMaxRadiusByHose(true)));
    }

	/**
	 * Cancel switches to VIEW_ACT__OTHER without saving anything, while onOk below pops the page
	 * without changing the mode.
	 */
	@Override
	public int onCancel() {
		activity4.drawView.setViewMode(PageContainer.ViewMode.VIEW_ACT__OTHER);
		activity4.drawView.popPage();
		return 1;
	}

	@Override
	public void onOk() {
		activity4.drawView.popPage();
	}

	/**
	 * Selects position idx when the spinner has it. Returns false for a null spinner or an idx
	 * past the last item, such as idx 5 with 5 items. A negative idx is not checked.
	 */
	private boolean selectIndex(Spinner s, int idx){
		if (s == null || idx > s.getCount() - 1) {
			return false;
		}
		s.setSelection(idx);
		return true;
	}

	/**
	 * Second-row counterpart of showWoodData. It takes the wood data index, which is the spinner
	 * position minus one.
	 */
	private void showSecondWood(int idx){
		// -1 stands for the blank first entry: the length is cleared and kuugeki2 is reset to 0.
		if (idx == -1) {
			woodWidth2Input.setText("");
			kuugeki2 = 0;
		}else{
	   		dfSmzInterData dfsmz =
				activity4.getDnzData().GetWoodDataArray().get(idx);
	   		// 	材長を画面へ設定
	   		woodWidth2Input.setText(String.format(Locale.US, "%.2f", Double.parseDouble(dfsmz.GetSelectorByParam(1))));
	   		kuugeki2 = Double.parseDouble(dfsmz.GetSelectorByParam(2));
		}
	}
	/**
	 * Copies source's wood data into master entry i only when that entry is in use and has the
	 * same file path; otherwise the entry is left unchanged.
	 */
	private void copyWoodToSameFile(int i, CWoodMaster source) {
        CWoodMaster target = (CWoodMaster)app.getCalcConfig().GetWoodMaster().get(i);
		if (target.GetUseFlg() == true && target.GetFilePath().equals(source.GetFilePath()) ) {
			((CWoodMaster)this.app.getCalcConfig().GetWoodMaster().get(i))
               .SetWoodArrayData(source.GetWoodData());
		}
	}


    /**
     * Writes the selected species of both rows, and their lengths and kuugeki where given, into
     * master entry selectedIndex, then syncs entries that share its file. Any Throwable is logged,
     * and fields written before it stay written.
     */
    private void saveWoodMaster(int selectedIndex) {
        try {
            CWoodMaster wm = (CWoodMaster) (this.app.getCalcConfig().GetWoodMaster().get(selectedIndex));
            // Row 0 stores the spinner position, which equals the wood data index because
            // fillJushuSpinner adds no blank entry.
            wm.GetWoodData().get(0).SetJushuId(jushuSpinner.getSelectedItemPosition());
            wm.GetWoodData().get(0).SetJushu(jushuSpinner.getSelectedItem().toString());
            if (!woodWidthInput.getText().toString().equals("")) {
                Double woodLength =
                        Double.parseDouble(woodWidthInput.getText().toString());
                // The length is stored rounded by GeometryUtil.roundDecimal; an empty box leaves
                // the stored length unchanged.
                wm.GetWoodData().get(0).SetZaichou(GeometryUtil.roundDecimal(woodLength, 2, 3));
            }
            wm.GetWoodData().get(0).SetKuugeki(kuugeki);
            // Row 1 stores the raw spinner position, so 0 means the blank entry and loadFromMaster
            // can select it back without an offset.
            wm.GetWoodData().get(1).SetJushuId(jushu2Spinner.getSelectedItemPosition());
            wm.GetWoodData().get(1).SetJushu(jushu2Spinner.getSelectedItem().toString());
            // With the blank entry chosen, only the species fields change; the row 1 length and
            // kuugeki keep their stored values.
            if (jushu2Spinner.getSelectedItemPosition() > 0) {
                if (!woodWidth2Input.getText().toString().equals("")) {
                    Double woodLength =
                            Double.parseDouble(woodWidth2Input.getText().toString());

                    wm.GetWoodData().get(1).SetZaichou(GeometryUtil.roundDecimal(woodLength, 2, 3));
                }
                wm.GetWoodData().get(1).SetKuugeki(kuugeki2);
            }
            // 同じファイルを使用している他の材木マスタの設定も更新
            syncSiblingWoods(selectedIndex, wm);
        } catch (Throwable t) {
            // Errors are only logged; callers are not told the save failed.
            AppGlobals.logMessage(t.toString());
        }
    }

    /**
     * The spinners must be filled before loadFromMaster selects positions in them.
     */
    private void onUpdateScreen() {
        fillJushuSpinner();     // 樹種1のスピナーに樹種データを設定
        fillJushu2Spinner();    // 樹種2のスピナーに樹種データを設定
        loadFromMaster();
    }

	/**
	 * Position i holds title i, so the selected position equals the wood data index.
	 */
	private void fillJushuSpinner() {
		// 樹種タイトルで選択スピナーを作成
		ArrayList<dfSmzInterData> dalist =
			activity4.getDnzData().GetWoodDataArray();
		int cnt = dalist.size();
		String str[] = new String[cnt];
		for (int i = 0; i < cnt; i++) {
			dfSmzInterData svi = dalist.get(i);
			str[i] = new String(svi.GetTitle());
		}
		ArrayAdapter<String> adapter =
			new ArrayAdapter<String>(activity4, android.R.layout.simple_spinner_item, str);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jushuSpinner.setAdapter(adapter);
	}

	/**
	 * Writes lengths only; the species choice and kuugeki stay as they were. Returns false when a
	 * length is non-numeric, true otherwise.
	 */
	private boolean saveZaichou(int selectedIndex) {
		// Only NumberFormatException is caught, and the first length is written before the second
		// is parsed. For example, "12.5" and "abc" store 12.5 and return false.
		boolean ret = false;
		CWoodMaster wm = (CWoodMaster) (this.app.getCalcConfig()
				.GetWoodMaster().get(selectedIndex));

		try {
			if (!woodWidthInput.getText().toString().equals("")) {
				Double woodLength = Double.parseDouble(woodWidthInput.getText().toString());
				wm.GetWoodData().get(0).SetZaichou(GeometryUtil.roundDecimal(woodLength, 2, 3));
			}

			if (jushu2Spinner.getSelectedItemPosition() > 0) {
				if (!woodWidth2Input.getText().toString().equals("")) {
					Double woodLength =
						Double.parseDouble(woodWidth2Input.getText().toString());
					wm.GetWoodData().get(1).SetZaichou(GeometryUtil.roundDecimal(woodLength, 2, 3));
				}
			}
		} catch (NumberFormatException e) {
			return ret;
		}
		ret = true;
		return ret;
	}

	private void fillJushu2Spinner() {
		// 樹種タイトルで選択スピナーを作成
		ArrayList<dfSmzInterData> dalist =
			activity4.getDnzData().GetWoodDataArray();
		int cnt = dalist.size();
		// One more slot than the wood data: position 0 is blank and position p shows entry p-1.
		String str[] = new String[cnt+1];
		str[0] = new String("");
		for (int i = 0; i < cnt; i++) {
			dfSmzInterData svi = dalist.get(i);
			str[i+1] = new String(svi.GetTitle());
		}
		ArrayAdapter<String> adapter =
			new ArrayAdapter<String>(activity4, android.R.layout.simple_spinner_item, str);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jushu2Spinner.setAdapter(adapter);
	}

	/**
	 * Returns the two indices other than current, so 1 gives {0, 2}. A value outside 0 to 2
	 * matches no case and returns {0, 0}.
	 */
	private int[] getOtherIndices(int current){
		int[] r = new int[2];
		switch (current) {
		case 0:
			r[0] = 1;
			r[1] = 2;
			break;
		case 1:
			r[0] = 0;
			r[1] = 2;
			break;
		case 2:
			r[0] = 0;
			r[1] = 1;
			break;
		}
		return r;
	}

    // 丸い木を処理するためのOpenCvのパラメータを設定する
    private boolean applyOpenCvParams(){
        // Keeps the min distance, search power and min and max radii of the current auto
        // parameters, and resets the rest with fixed values plus the state of chk_ChoufukuFlg.
        // Returns false if any step throws.
        try{
            COpenCVParameter ref = app.getDataStore().getCoordManage(app.getConfigStore().getMode())
                    .GetCoordMakeManage()[0].getCoordMakeAuto().GetOpenCVParameter();
            int mLength = ref.GetCircleMinDis();
            int secPar  = ref.GetCircleSearchPower();
            double min = ref.GetCircleMinData().radius;
            double max = ref.GetCircleMaxData().radius;

            CheckBox chk = (CheckBox)findViewById(R.id.chk_ChoufukuFlg);
            boolean f = chk.isChecked();
            app.getDataStore().getCoordManage(app.getConfigStore().getMode())
                    .GetCoordMakeManage()[0].getCoordMakeAuto().GetOpenCVParameter()
                    .SetAllParam(180,30, 5, 224, 5,255,31,
                        3, mLength, secPar, min,max, null, f );
            return true;
        }catch (Throwable t){
            return false;
        }
    }

    /**
     * Loads the master entry for the current mode into the screen. Any Throwable is logged, and
     * the controls keep what was already set.
     */
    private void loadFromMaster() {
       try{
            double zaichou =
                    app.getCalcConfig().GetWoodMaster()
                            .get(app.getConfigStore().getMode())
                            .GetWoodData().get(0).GetZaichou();
            int jushuId =
                    app.getCalcConfig().GetWoodMaster()
                            .get(app.getConfigStore().getMode())
                            .GetWoodData().get(0).GetJushuId();
            // A length of 0 or less, or a species id the spinner cannot show (id 7 with 5 items,
            // for example), falls back to the defaults of wood data entry 0 without moving the
            // spinner.
            if (zaichou <= 0 ||
                    jushuSpinner.getCount() <= jushuId) {
                    showWoodData(0);
            } else {
                    // Clearing focus first makes onItemSelected ignore this selection, so the
                    // stored length and kuugeki are not replaced by wood data defaults.
                    jushuSpinner.setFocusable(false);
                    selectIndex(jushuSpinner, jushuId);
                    woodWidthInput.setText(String.format(Locale.US, "%.2f", zaichou));
                    kuugeki = app.getCalcConfig().GetWoodMaster()
                        .get(app.getConfigStore().getMode()).GetWoodData().get(0).GetKuugeki();
            }
            // 第２樹種（２列目）
            if (app.getCalcConfig().GetWoodMaster()
                    .get(app.getConfigStore().getMode())
                    .GetWoodData().get(1).GetJushuId() > 0) {
               jushu2Spinner.setFocusable(false);
               selectIndex(jushu2Spinner,
                   app.getCalcConfig().GetWoodMaster()
                       .get(app.getConfigStore().getMode())
                       .GetWoodData().get(1).GetJushuId());
               woodWidth2Input.setText(String.format(Locale.US, "%.2f",
                   app.getCalcConfig().GetWoodMaster()
                           .get(app.getConfigStore().getMode())
                           .GetWoodData().get(1).GetZaichou()));
               kuugeki2 = app.getCalcConfig().GetWoodMaster()
                       .get(app.getConfigStore().getMode()).GetWoodData().get(1).GetKuugeki();
            }
       }catch(Throwable t) {
           AppGlobals.logMessage(t.toString());
       }
    }

    /**
     * Requires a first length, and a second length only when a second species is chosen.
     */
    private boolean validateInput() {
        if (woodWidthInput.getText().toString().equals("") ||
                (jushu2Spinner.getSelectedItemPosition() > 0
                                && woodWidth2Input.getText().toString().equals(""))) {
            Toast.makeText(activity4, "材長を正しく入力してください", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Checks that the lengths parse before saving, so saveWoodMaster is reached only with numeric
     * lengths. It then saves to the current mode's entry.
     */
    private boolean validateAndSave() {
        if (!validateInput()) {
            return false;
        }
        try {
            Double.parseDouble(woodWidthInput.getText().toString());
            if (jushu2Spinner.getSelectedItemPosition() > 0) {
                Double.parseDouble(woodWidth2Input.getText().toString());
            }
        } catch (NumberFormatException e) {
            return false;
        }
        saveWoodMaster(app.getConfigStore().getMode());
        return true;
    }


	/**
	 * Refreshes the controls each time the overlay is shown, so the stored master is reloaded.
	 */
	@Override
	protected void onShown() {
		onUpdateScreen();
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_Finish) {
            // applyOpenCvParams runs first and its parameters stay written even when validation
            // then fails; if it returns false, validation and saving are skipped.
            if (!applyOpenCvParams() || !validateAndSave()) {
                Toast.makeText(activity4, "正しく入力してください", Toast.LENGTH_SHORT).show();
                return;
            }

            // activeIndex is set only after a successful save, before switching to VIEW_ACT_ONE.
            activity4.activeIndex = indexSpinner.getSelectedItemPosition();
            activity4.drawView.setViewMode(PageContainer.ViewMode.VIEW_ACT_ONE);
            activity4.drawView.popPage();
		} else if (id == R.id.btn_AreaLimit) {
			// Stores lengths only, and leaves unless a length is non-numeric.
			if (!saveZaichou(app.getConfigStore().getMode())) {
				Toast.makeText(activity4, "材長を正しく入力してください", Toast.LENGTH_SHORT).show();
				return;
			}
			// Species choices and kuugeki are not saved on this path.
			activity4.drawView.setViewMode(PageContainer.ViewMode.VIEW_ACT_THREE);
			activity4.drawView.popPage();
		} else if (id == R.id.btn_Cancel) {
			onCancel();
		} else if (id == R.id.btn_CircleSize) {
            // The result of applyOpenCvParams is not checked here; the parameters are applied
            // whether or not the length check then passes.
            applyOpenCvParams();
            if (!saveZaichou(app.getConfigStore().getMode())) {
                Toast.makeText(activity4, "材長を正しく入力してください", Toast.LENGTH_SHORT).show();
                return;
            }
            activity4.drawView.setViewMode(PageContainer.ViewMode.VIEW_ACT_TWO);
            activity4.drawView.popPage();
		}
	}

	/**
	 * When the spinner is non-focusable, the event is ignored and the spinner made focusable, so
	 * only selections after a programmatic one are handled.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i,
			long l) {

		Spinner spinner = (Spinner) adapterView;
		if (!spinner.isFocusable()) {
			spinner.setFocusable(true);
			return;
		}

		try {
			int id = spinner.getId();
			if (id == R.id.sp_Ninshiki_Jushu) {
				// 	選択されている樹種のインデックス
				int idx = spinner.getSelectedItemPosition();
				showWoodData(idx);
			} else if (id == R.id.sp_Ninshiki_Jushu2Retsume) {
				// 	選択されている樹種のインデックス
				int idx = spinner.getSelectedItemPosition();
				// Position 0 is blank, so subtracting 1 maps it to -1 and maps position p to wood
				// data entry p-1.
				showSecondWood(idx-1);
			}
		} catch (Throwable t) {
			// Errors while filling the row are dropped, leaving the previous length and kuugeki.
			String msg = t.toString();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	/**
	 * Each layout pass calls show2 and makes the view clickable, as in the other overlays.
	 */
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        show2();
        this.setClickable(true);
    }
}
