/*
 * Landscape start screen where the user sets the exam date and three attribute choices, then
 * starts the exam, opens data output or takes a photo. fillSpinners loads the three spinners from
 * the config items in activity.config and selects the current values held in activity.dataStore.
 * saveSpinnerSettings writes the date and selections back to dataStore, and onClick calls it
 * before switching the activity's view mode. firstLayout guards both saving and the one-time
 * scaling done after the first layout, so saving does nothing until layout has run.
 */
package zallavan.kensyuu;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.GeoMath;

import java.util.ArrayList;

/**
 * 横画面ランチャーです
 */
public class kensyuuinitialView_h extends LinearLayout implements  View.OnClickListener{

	/**
	 * The owning activity, cast from the constructor's context.
	 */
	ActKensyuuSystemActivity activity = null;
	/**
	 * True until the first changed layout; saveSpinnerSettings returns false while it is set.
	 */
	boolean firstLayout = true;
	ProgressDialog progressDialog = null;

	public kensyuuinitialView_h(Context context) {
		super(context);
		init(context);
	}
	public kensyuuinitialView_h(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    private void onInflated(){
	}
	/**
	 * レイアウトを展開してクリックリスナーを設定します
	 */
	protected void init(Context context){
		// The cast throws ClassCastException for any context that is not ActKensyuuSystemActivity.
		this.activity = (ActKensyuuSystemActivity)context;
    	// The layout is inflated with this view as its parent, so its children become children of
    	// this LinearLayout.
    	this.activity.getLayoutInflater().inflate(R.layout.kensyuuview_h, this);//ルートがこのクラスに丸投げ
    	findViewById(R.id.kensyuustart).setOnClickListener(this);
    	findViewById(R.id.kensyuudataout).setOnClickListener(this);
    	Button b1 = (Button)findViewById(R.id.kensyuudataout);
    	findViewById(R.id.zoksettei_photsatuei).setOnClickListener(this);
    	onInflated();
    }

	/*
		スイッチのボタン排他設定
	*/
	public void setControlsEnabled(boolean b){
		{
			// saveSpinnerSettings checks whether the start button is enabled, so disabling the
			// controls also turns saving off.
			findViewById(R.id.start_filename).setEnabled(b);
			findViewById(R.id.start_init_day).setEnabled(b);
			findViewById(R.id.zoksettei_sp4).setEnabled(b);
			findViewById(R.id.zoksettei_sp5).setEnabled(b);
			findViewById(R.id.zoksettei_sp6).setEnabled(b);
			findViewById(R.id.kensyuudataout).setEnabled(b);
			findViewById(R.id.kensyuustart).setEnabled(b);
			findViewById(R.id.zoksettei_photsatuei	).setEnabled(b);
		}
	}

	/**
	 * 検収日とspinnerの選択内容を保存します。変更があればtrueを返します
	 */
	public boolean saveSpinnerSettings() {

		// Nothing is saved until the first layout has happened.
		if(firstLayout == true)
			return false;
		//スイッチを触っていい初期画面ではない
    	boolean ret = findViewById(R.id.kensyuustart).isEnabled();
    	if(ret == false)
    		return false;
    	boolean saveMark = false;										//spinner設定内容が変わったかどうかの情報です

		//検収日
    	TextView t1 = (TextView)findViewById(R.id.start_init_day);
    	// The date and each attribute are compared and copied separately, and saveMark is true if
    	// any of them changed. The 未設定 entry at position 0 is stored as that text like any other
    	// choice.
    	if(activity.dataStore.examDate.compareTo(t1.getText().toString()) != 0){
    		activity.dataStore.examDate = t1.getText().toString();
			saveMark = true;
		}

		//属性1
		Spinner sp1 = (Spinner)findViewById(R.id.zoksettei_sp4);
    	int sel1 = sp1.getSelectedItemPosition();
		if(activity.dataStore.attr1.compareTo((String)sp1.getAdapter().getItem(sel1).toString()) != 0){
			activity.dataStore.attr1 =  (String)sp1.getAdapter().getItem(sel1).toString();
			saveMark = true;
    	}

		//属性2
		sp1 = (Spinner)findViewById(R.id.zoksettei_sp5);
    	sel1 = sp1.getSelectedItemPosition();
		if(activity.dataStore.attr2.compareTo((String)sp1.getAdapter().getItem(sel1).toString()) != 0){
			activity.dataStore.attr2 =  (String)sp1.getAdapter().getItem(sel1).toString();
			saveMark = true;
    	}

		//属性3
		sp1 = (Spinner)findViewById(R.id.zoksettei_sp6);
    	sel1 = sp1.getSelectedItemPosition();
		if(activity.dataStore.attr3.compareTo((String)sp1.getAdapter().getItem(sel1).toString()) != 0){
			activity.dataStore.attr3 =  (String)sp1.getAdapter().getItem(sel1).toString();
			saveMark = true;
		}
		return saveMark;
    }

	public void fillSpinners(boolean bIsEmpty){
		ArrayList<DataItem> items = activity.config.items;
		int length1 = items.size();
		Spinner sp = null;
		// Spinners zoksettei_sp4, sp5 and sp6 are paired with the config items 属性1, 属性2 and 属性3.
		// When bIsEmpty is true, sp stays null, so no spinner is filled and only the texts below
		// are cleared.
		for(int i=0;i<3;i++) {
			try {


				String saizuhin = "";
				if (bIsEmpty == false) {
					if (i == 0) {
						sp = (Spinner) findViewById(R.id.zoksettei_sp4);
						saizuhin = "属性1";
					} else if (i == 1) {
						sp = (Spinner) findViewById(R.id.zoksettei_sp5);
						saizuhin = "属性2";
					} else if (i == 2) {
						sp = (Spinner) findViewById(R.id.zoksettei_sp6);
						saizuhin = "属性3";
					}
				}

				String id1;
				id1 = "item_default_" + saizuhin;
				if (sp != null) {
					// Position 0 is always 未設定, so config values start at position 1.
					ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					adapter.add("未設定");//0
					DataItem t0 = DataItem.findByName(items, saizuhin);
					if (t0 != null) {
						{
							if (t0.values != null) {
								int length2 = t0.values.size();
								for (int j = 0; j < length2; j++) {
									// displayValues must have at least as many entries as values, or
									// get(j) throws.
									String dti = t0.displayValues.get(j);
									if (dti == null || dti.compareTo("") == 0) {
										adapter.add(t0.values.get(j));
									} else {
										adapter.add(t0.values.get(j));
									}
								}
							} else {
								// An item with no values disables its spinner, which then holds
								// only 未設定.
								sp.setEnabled(false);
							}
							// Picks the position of the stored attribute: a stored value equal to
							// the second config value gives index 2, and a value not in the list
							// falls back to 0.
							int defaultIndex = -1;

							if (bIsEmpty == false) {
								//属性1で判断
								if (saizuhin.compareTo("属性1") == 0) {
									defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.attr1);
								}
								//属性2で判断
								if (saizuhin.compareTo("属性2") == 0) {
									defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.attr2);
								}
								//属性3で判断
								if (saizuhin.compareTo("属性3") == 0) {
									defaultIndex = CommonUtil.indexOfItem(adapter, activity.dataStore.attr3);
								}
							}
							//見つからなければ未設定(0)を選択
							if (defaultIndex == -1)
								defaultIndex = 0;

							sp.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							if (adapter.getCount() > 0) {
								//Spinnerインデクス選択
								if (adapter.getCount() > defaultIndex) {
									sp.setSelection(defaultIndex);
								} else {
									sp.setSelection(0);
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				// A failure on one spinner shows a toast, and the loop moves on to the next
				// spinner.
				Toast.makeText(activity, "system error:AX210", Toast.LENGTH_LONG).show();
			}

		}



		if(bIsEmpty == false) {
		//検収日が未設定なら今日の日付
		if (activity.dataStore.examDate.compareTo("") == 0) {
			// The date is taken from the current file time: the year, then month and day each
			// padded to two digits, followed by the 年, 月 and 日 suffixes.
			CalendarDate cal = CommonUtil.fileTimeToFields(CommonUtil.nowFileTime());
			String d1 = String.format("%4d年%02d月%02d日", cal.year, cal.month, cal.day);
			activity.dataStore.examDate = d1;
		}
			((TextView) findViewById(R.id.start_init_day)).setText(activity.dataStore.examDate);
			((TextView) findViewById(R.id.start_filename)).setText(activity.title);

			((TextView) findViewById(R.id.zoksettei_phtoText)).setText(activity.dataStore.toText());
			kensyuuinitialView.bindPhotoView((TextView) findViewById(R.id.zoksettei_phtoText), activity);
		}else{
		((TextView) findViewById(R.id.start_init_day)).setText("");
		((TextView) findViewById(R.id.start_filename)).setText("設定されていません");
		}
	}
	/**
	 *	ボタンのクリック処理
	 *
	 * @param v クリックされたView
	 */
	@Override
	public void onClick(View v) {

		// The click is ignored whenever shouldAccept returns false.
		if(DebugLog.logger.shouldAccept() == false)
			return;

		int id = v.getId();

		if(id == R.id.kensyuustart){
			// Both buttons do nothing while the activity's title is empty. Otherwise the spinner
			// values go into dataStore before saveAndUpload runs, and the view mode becomes 2 for
			// start or 4 for data output.
			if(activity.isTitleEmpty() == false){
				// spinnerの設定情報を保存して審査開始
				saveSpinnerSettings();
				activity.saveAndUpload();
				activity.setViewMode(2);
			}
			return;
		}
		if(id == R.id.kensyuudataout){
			if(activity.isTitleEmpty() == false){
				saveSpinnerSettings();
				activity.saveAndUpload();
				activity.setViewMode(4);
			}
			return;
		}
		//写真
		if(v.getId()==R.id.zoksettei_photsatuei){
			CameraIntentLauncher s1= new CameraIntentLauncher();
			s1.setActivity(activity);

			// The camera is given coordinates parsed from dataStore.degree, or null when degree is
			// null or empty.
			s1.setPosition(activity.dataStore.degree != null && activity.dataStore.degree.compareTo("") != 0
					? GeoMath.parseCoordinatePair(activity.dataStore.degree, null) : null);
			s1.setCallback(new Callback.ResultCallback() {
				@Override
				public void onResult(Object paths) {
					((TextView) findViewById(R.id.zoksettei_phtoText)).setText(
							CommonUtil.getPathPart((String)paths, 3));
				}
			});

			s1.capturePhoto(null);
		}
		 return;
	}

	/**
	 * 初回レイアウト時に表示倍率を適用します
	 */
	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom){

		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			if(firstLayout == true){

				// The scaling is posted to the UI handler so it runs after the current layout pass
				// rather than inside it.
				ActKensyuuSystemActivity.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						NumberCodec tempf1;
						NumberCodec tempf2 ;
						tempf1 = new NumberCodec();
						tempf2 = new NumberCodec();
						// applyScale fills the two holders: the first sets the text-size factor
						// and the second the layout factor.
						DeviceInfo.applyScale(tempf1, tempf2);
						CommonUtil.scaleTextSize(kensyuuinitialView_h.this, (float)tempf1.getValue());
						CommonUtil.scaleLayout(kensyuuinitialView_h.this, (float)tempf2.getValue());
						activity.traceFlickerActive = true;

					}
				});
				// firstLayout is cleared at once, before the posted task runs, so later layout
				// changes never post the scaling again.
				firstLayout = false;
			}
		}
	}

}
