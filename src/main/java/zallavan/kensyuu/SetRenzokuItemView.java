/*
 * Lets the user choose the order of survey items for voice input with a column of spinners, and
 * stores that order in the app's config store as a comma-separated string. populateItems must run
 * first: it fills the items list from AppKensyuuApplication.pendingCount. The first onLayout then
 * posts a runnable that applies screen scaling and calls setupSpinners, which loads items into one
 * shared adapter and restores the saved order for type. onClick checks the chosen order, saves it
 * under a key picked by type, and leaves the view through setViewMode(-1).
 */
package zallavan.kensyuu;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

/**
 * ユーザーが音声入力で、今後の調査項目を決める。
 */
public class SetRenzokuItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * Cast from the constructor's context, so this view works only inside an
	 * ActKensyuuSystemActivity; its uiHandler runs the deferred setup and the dialog timeout.
	 */
	ActKensyuuSystemActivity activity = null;
	/**
	 * Set by populateItems; selects both the preset read in setupSpinners and the config key
	 * written in onClick.
	 */
	int type = 0;
	/**
	 * Choice labels; in every branch of populateItems index 0 is 未設定, which onClick treats as an
	 * empty row.
	 */
	protected ArrayList<String> items = new ArrayList<String>();
	protected ArrayAdapter<String> adapter = null;
	/**
	 * Eleven rows, null until setupSpinners runs.
	 */
	protected Spinner[] spinners = null;
	/**
	 * True until the first onLayout, which schedules scaling and spinner setup once.
	 */
	boolean needsInit = true;
	
	private ProgressDialog progressDialog = null;

	public SetRenzokuItemView(Context context) {
		super(context);

		activity = (ActKensyuuSystemActivity)context;

		activity.getLayoutInflater();
		inflate(context, R.layout.lay_setrenzokuitem_fcs, this);
		
		findViewById(R.id.idok).setOnClickListener(this);
		findViewById(R.id.idok2).setOnClickListener(this);
	}

	protected void setupSpinners()
	{
		// One adapter shared by every spinner, so all rows offer the same list except the fixed
		// rows replaced below.
		adapter = new ArrayAdapter<String>(activity, R.drawable.spinner);			
		adapter.setDropDownViewResource(R.drawable.spinner_dropdown);

		spinners = new Spinner[11];
		spinners[0] = (Spinner)findViewById(R.id.zoksettei_sp1);
		spinners[1] = (Spinner)findViewById(R.id.zoksettei_sp2);
		spinners[2] = (Spinner)findViewById(R.id.zoksettei_sp3);
		spinners[3] = (Spinner)findViewById(R.id.zoksettei_sp4);
		spinners[4] = (Spinner)findViewById(R.id.zoksettei_sp5);
		spinners[5] = (Spinner)findViewById(R.id.zoksettei_sp6);
		spinners[6] = (Spinner)findViewById(R.id.zoksettei_sp7);
		spinners[7] = (Spinner)findViewById(R.id.zoksettei_sp8);
		spinners[8] = (Spinner)findViewById(R.id.zoksettei_sp9);
		spinners[9] = (Spinner)findViewById(R.id.zoksettei_sp10);
		spinners[10] = (Spinner)findViewById(R.id.zoksettei_sp11);

		// レイアウト
		LinearLayout[] layouts = new LinearLayout[11];
		layouts[0] = (LinearLayout)findViewById(R.id.zokusetview_1Layout);
		layouts[1] = (LinearLayout)findViewById(R.id.zokusetview_2Layout);
		layouts[2] = (LinearLayout)findViewById(R.id.zokusetview_3Layout);
		layouts[3] = (LinearLayout)findViewById(R.id.zokusetview_4Layout);
		layouts[4] = (LinearLayout)findViewById(R.id.zokusetview_5Layout);
		layouts[5] = (LinearLayout)findViewById(R.id.zokusetview_6Layout);
		layouts[6] = (LinearLayout)findViewById(R.id.zokusetview_7Layout);
		layouts[7] = (LinearLayout)findViewById(R.id.zokusetview_8Layout);
		layouts[8] = (LinearLayout)findViewById(R.id.zokusetview_9Layout);
		layouts[9] = (LinearLayout)findViewById(R.id.zokusetview_10Layout);
		layouts[10] = (LinearLayout)findViewById(R.id.zokusetview_11Layout);
		// 使わない行を隠す
		int idx = 5;
		if(AppKensyuuApplication.pendingCount == 20 || AppKensyuuApplication.pendingCount == 10){
			idx = 7;
		}
		for(int j = idx; j < spinners.length; j++){
			layouts[j].setVisibility(View.GONE);
		}
		
		for(int i = 0, siz = items.size(); i < siz; i++) {
			adapter.add(items.get(i));
		}

		// adapterと文字列をセットする。
		for(int i = 0, siz = spinners.length; i < siz; i++) {
			spinners[i].setAdapter(adapter);
		}
		
		// 記憶内容を与える
		String param = AppKensyuuApplication.configStore2.getVoicePreset(this.type);
		// && binds before ||, so the preset is applied when it is non-empty, and always when
		// pendingCount is 20 even if nothing is stored.
		if(param != null && param.compareTo("") != 0 || AppKensyuuApplication.pendingCount == 20){
			// Limit -1 keeps trailing empty fields, so "A,B," gives three entries and the third
			// row falls back to 未設定.
			String[] p = (param == null ? "" : param).split("\\,", -1);
			// With pendingCount 20 at least four rows are visited so the fixed rows are always
			// built; an empty preset splits to one empty field, giving end 4.
			int end = AppKensyuuApplication.pendingCount == 20 ? Math.max(p.length, 4) : p.length;
			for(int i = 0; i < end; i++){
				// Names missing from the adapter, or rows past the preset's length, select
				// position 0.
				int idx2 = i < p.length ? CommonUtil.indexOfItem(adapter, p[i]) : -1;
				if(idx2 != -1){
					spinners[i].setSelection(idx2);
				}else{
					spinners[i].setSelection(0); //未設定
				}
				// 先頭の項目は固定の一項目だけのリストにする
				if(AppKensyuuApplication.pendingCount == 20){
					if(i == 0){
						ArrayAdapter<String> fixed = new ArrayAdapter<String>(activity, R.drawable.spinner);			
						fixed.setDropDownViewResource(R.drawable.spinner_dropdown);
						fixed.add("樹種");
						spinners[i].setAdapter(fixed);
						spinners[i].setSelection(0);
					}else if(i == 1){
						ArrayAdapter<String> fixed = new ArrayAdapter<String>(activity, R.drawable.spinner);			
						fixed.setDropDownViewResource(R.drawable.spinner_dropdown);
						fixed.add("材長");
						spinners[i].setAdapter(fixed);
						spinners[i].setSelection(0);						
					}else if(i == 2){
						ArrayAdapter<String> fixed = new ArrayAdapter<String>(activity, R.drawable.spinner);			
						fixed.setDropDownViewResource(R.drawable.spinner_dropdown);
						fixed.add("番号");
						spinners[i].setAdapter(fixed);
						spinners[i].setSelection(0);						
					}else if(i == 3){
						ArrayAdapter<String> fixed = new ArrayAdapter<String>(activity, R.drawable.spinner);			
						fixed.setDropDownViewResource(R.drawable.spinner_dropdown);
						fixed.add("径級");
						spinners[i].setAdapter(fixed);
						spinners[i].setSelection(0);						
					}
				}else if(AppKensyuuApplication.pendingCount == 10){
					
				}
			}
		}
	}
	
    /**
     * 配列データと初期選択データのセットアップ
     * 
     * @param type
     */
    public void populateItems(int type){
    	// Must run before the first layout pass, because setupSpinners copies items into the
    	// adapter only once.
    	this.type = type;
		if(AppKensyuuApplication.pendingCount == 20){
		    // 樹種　材長　番号　径級　品等　備考　次へ
		    items.clear();
		    items.add("未設定"); //デフォルトにする
		    items.add("品等");
		    items.add("備考");
		    items.add("次へ");
		}else{
			// Any pendingCount other than 20 or 10 gets the 直径/材長 list and returns here; 10 falls
			// through to the 胸高直径 list.
			if(AppKensyuuApplication.pendingCount != 10){
				TextView text = (TextView)findViewById(R.id.focus_infop_text001);
				text.setText("直径、材長をスキップすることはできません");
				items.clear();
			    items.add("未設定"); //デフォルトにする
			    items.add("直径");
			    items.add("材長");
			    items.add("備考");
			    items.add("備考２");
			    items.add("次へ");
				return;
			}
			TextView text = (TextView)findViewById(R.id.focus_infop_text001);
			text.setText("胸高直径をスキップすることはできません");
		    items.clear();
		    items.add("未設定"); //デフォルトにする
		    items.add("番号");
		    items.add("樹種");
		    items.add("胸高直径");
		    items.add("樹高");
		    items.add("品等");
		    items.add("備考");
		    items.add("次へ");
		}
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.idok || id == R.id.idok2){
			AppKensyuuApplication cmn = (AppKensyuuApplication)activity.getApplication();
			// spmax is the last row not at position 0; rows after it are dropped, while unset rows
			// before it are kept as 未設定. Selections 直径, 未設定, 材長, then all 未設定, give spmax 2 and
			// "直径,未設定,材長".
			int spmax = -1;
			// 後ろから順に未設定では無い項目を探し出す
			for(int i = spinners.length-1; i >= 0; i--){
				if(spinners[i].getSelectedItemPosition() != 0){
					spmax = i;           //未設定のみではない
					break;
				}
			}
			
			String param = "";
			if(spmax >= 0){
				ArrayAdapter<String> sadp;
				String item;
				boolean skip = false;
				int end = spmax+1;
				// 「次へ」より前の項目だけの並び
				String param_minus_tuginehe = "";
				// param_minus_tuginehe keeps the joined prefix up to the item before the first 次へ:
				// 直径, 材長, 次へ, 備考 gives param "直径,材長,次へ,備考" and prefix "直径,材長".
				for(int i = 0; i < end; i++){
					sadp = (ArrayAdapter<String>)spinners[i].getAdapter();
					int sel = spinners[i].getSelectedItemPosition();
					if(i > 0){
						param += ",";
					}
					item = sadp.getItem(sel);
					param += item;
					if(!skip){
						if(item.compareTo("次へ") == 0){
							skip = true;
						}else{
							param_minus_tuginehe = new String(param);
						}
					}
				}
				//調査種別
		        if(type == 20)
				{
					// Type 20 is saved with no required-item check.
					cmn.configStore2.setString("voice_junjo_noraml", param);
				}else if(type == 10){
					// Type 10 needs 胸高直径 before 次へ; otherwise a message is shown and nothing is
					// saved.
					if(param_minus_tuginehe.indexOf("胸高直径") != -1){
						cmn.configStore2.setString("voice_junjo_sinrin2014", param);					
					}else{
						String string = "胸高直径はスキップできません";
						DialogHelper.showMessage(activity, "確認", string);
						return;
					}
				}else {
					// Other types need both 直径 and 材長 before 次へ, matched as substrings of the
					// prefix.
					if(param_minus_tuginehe.indexOf("直径") != -1 && param_minus_tuginehe.indexOf("材長") != -1){
						cmn.configStore2.setString("voice_junjo_hanyo2014", param);
					}else{
						String string = "直径、材長はスキップできません";
						DialogHelper.showMessage(activity, "確認", string);
						return;
					}
				}
				// Saving happens only after the check passes, and before the media scan of the
				// same path.
				cmn.configStore2.save(ConfigStore.basePath, null);
				/*メディアスキャンを即座に行う。*/
		        CommonUtil.scanMediaFile(activity, ConfigStore.basePath);
			}else{
				// Reached when every row is at position 0, including the fixed rows of the
				// pendingCount 20 layout.
				String string = "すべて未設定の選択はできません";
				DialogHelper.showMessage(activity, "確認", string);
				return;
			}
			// The dialog is dismissed after 1000 ms on uiHandler, while the view mode switches at
			// once.
			progressDialog = new ProgressDialog(activity);
			progressDialog.show();
			activity.uiHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					progressDialog.dismiss();					
				}
			},1000);
			activity.setViewMode(-1);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(needsInit == true) {
			// Kept hidden until scaling is applied; the work is posted so it runs after this
			// layout pass.
			this.setVisibility(View.INVISIBLE);
			activity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					NumberCodec xscale = new NumberCodec();
		    		NumberCodec yscale = new NumberCodec();
		    		DeviceInfo.applyScale(xscale, yscale);
					// Text sizes use the x scale and layout dimensions the y scale.
					CommonUtil.scaleTextSize(SetRenzokuItemView.this, (float)xscale.getValue());
					CommonUtil.scaleLayout(SetRenzokuItemView.this, (float)yscale.getValue());

					SetRenzokuItemView.this.setVisibility(View.VISIBLE);
					// Runs after scaling, reading the items that populateItems filled.
					setupSpinners();
					
				}
			});
			
			// Cleared before the posted runnable runs, so later layout passes post nothing.
			needsInit = false;
		}
	}

}
