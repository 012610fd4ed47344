/*
 * A settings panel that lets the user pick a default value for each of six named data attributes.
 * Each name found in the activity's config items is mapped to one spinner, and the spinner is
 * filled from that item's values. Its selection is restored from the application's config store
 * under the key "item_default_" plus the name. Either OK button writes every spinner position back
 * under the same keys, saves the store, rescans the media path and changes the activity's view
 * mode. The layout must be inflated before the spinners are looked up, so the constructor keeps
 * that order.
 */
package zallavan.kensyuu;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import zallavan.kensyuu.geodesy.CommonUtil;

public class AttributeSettingsView extends LinearLayout implements View.OnClickListener {

	ActKensyuuSystemActivity activity = null;
	private ProgressDialog progressDialog = null;
	boolean firstLayout=true;
	private int selectedIndex=-1;

	public AttributeSettingsView(Context context)
	{
		super(context);
		// The context must be the activity itself, because its config, application and UI handler
		// are used later.
		activity =(ActKensyuuSystemActivity) context;

		activity.getLayoutInflater();
		inflate(context, R.layout.submain2, this);

		findViewById(R.id.idok).setOnClickListener(this);
		findViewById(R.id.idok2).setOnClickListener(this);

		populateSpinners();
	}

	/**
	 * Only items whose name matches one of the six spinners are shown; any other item is passed
	 * over.
	 */
	private void populateSpinners()
	{
		AppKensyuuApplication globalCntl=(AppKensyuuApplication)activity.getApplication();
		ArrayList<DataItem> _items = activity.config.items;
		for(int dn=0;dn< _items.size();dn++) { //属性の数だけ繰り返す

			Spinner spinner = null;

			try {
				String sytle =(String)"item_default_" + (_items.get(dn)).name;
				// The stored default is a spinner position, read as a double and truncated, so a
				// saved "2" becomes 2.0 and then 2.
				int defval=(int)globalCntl.configStore2.getDouble(sytle);

				if((_items.get(dn)).name.compareTo("樹種")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp1);
				if((_items.get(dn)).name.compareTo("材長")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp2);
				if((_items.get(dn)).name.compareTo("出材者")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp3);
				if((_items.get(dn)).name.compareTo("検収実施者")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp4);
				if((_items.get(dn)).name.compareTo("径級")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp5);
				if((_items.get(dn)).name.compareTo("品等")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp6);
				if (spinner != null) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// "未設定" always sits at position 0, so the value at list index k appears at
					// spinner position k+1.
					adapter.add("未設定");

					if((_items.get(dn)).values!=null) {
						//データ項目の選択フィールドを作成
						int valuecnt=(_items.get(dn)).values.size();
						for(int vn=0;vn<valuecnt;vn++){
							// displayValues is indexed in step with values, so it needs at least
							// as many entries.
							String memo=(_items.get(dn)).displayValues.get(vn);
							// A value with a non-empty memo is shown as value(memo), e.g. "A" with
							// memo "x" becomes "A(x)".
							if (memo!=null && memo.compareTo("")!=0) {
								adapter.add((_items.get(dn)).values.get(vn)+"("+memo+")");
							}else{
								adapter.add((_items.get(dn)).values.get(vn));
							}

						}
					}else {
						//値の無い項目はコントロールの無効化だけ行う
						spinner.setEnabled(false);
					}

					spinner.setAdapter(adapter);

					if(adapter.getCount()>0){
						// A stored position past the end, e.g. 5 with only 3 entries, falls back
						// to 0, which is "未設定".
						if(adapter.getCount()>defval){
							spinner.setSelection(defval);
						}else{
							spinner.setSelection(0);
						}
					}

				}
			}catch (Throwable e){}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.idok:
			case R.id.idok2:{
				try {
					AppKensyuuApplication globalCntl=(AppKensyuuApplication)activity.getApplication();
					ArrayList<DataItem> _items = activity.config.items;
					for (int dn=0;dn<_items.size();dn++) { //属性の数だけ繰り返す
						Spinner spinner=null;
						if((_items.get(dn)).name.compareTo("樹種")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp1);
						if((_items.get(dn)).name.compareTo("材長")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp2);
						if((_items.get(dn)).name.compareTo("出材者")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp3);
						if((_items.get(dn)).name.compareTo("検収実施者")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp4);
						if((_items.get(dn)).name.compareTo("径級")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp5);
						if((_items.get(dn)).name.compareTo("品等")==0)spinner = (Spinner) findViewById(R.id.zoksettei_sp6);
						if(spinner!=null) {
							int position = spinner.getSelectedItemPosition();
							String sytle =(String)"item_default_" + ((_items.get(dn)).name);
							// The raw spinner position is saved as text, which is the form
							// populateSpinners reads back.
							String value=String.valueOf(position);
							globalCntl.configStore2.setString(sytle, value);
						}
					}

					// The dialog closes after 1000 ms through the activity's UI handler, whether
					// or not the save has finished.
					progressDialog = new ProgressDialog(activity);
					progressDialog.show();
					activity.uiHandler.postDelayed(new Runnable(){
						public void run(){
							progressDialog.dismiss();
						}
					}, 1000);

					// The save runs once, after every key has been set, so one write holds all the
					// defaults.
					globalCntl.configStore2.save(ConfigStore.basePath, null);

					CommonUtil.scanMediaFile(activity, ConfigStore.basePath);	//ギャラリーを更新する

					activity.setViewMode(-1);

				}catch (Throwable e){
					// If saving or scanning throws, the view mode is not changed and the panel
					// stays open.
					Toast.makeText(activity, "設定の保存に失敗しました", Toast.LENGTH_LONG).show();
				}

				break;
			}
		}
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (firstLayout) {
			firstLayout = false;
		}
	}

}
