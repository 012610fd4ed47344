/*
 * Provides the counting screen laid over the main activity, where logs are counted per diameter
 * grade by tapping grid cells, by voice recognition, or by a numeric value arriving through the
 * listener given to activity.updateBluetoothConnection. The constructor reads species, length and
 * grade lists from config items and builds the treeData ledger. The first onLayout pass scales the
 * view, fills the spinners and restores the saved column mode and scroll position. reloadGrid then
 * fills items with the grades for the chosen species and length. Taps add or remove entries on
 * those grades, updateTotals recomputes the totals, and saveSettings writes everything back into
 * activity.dataStore, either through the tick-driven autosave or through closeWindow.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallavan.kensyuu.control.ButtonSpinner;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.MultiValueSpinner;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.vcComboBox;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.DelayedFlag;
import zallavan.kensyuu.geodesy.DelayedTaskScheduler;
import zallavan.kensyuu.geodesy.GeoMath;
import zallavan.kensyuu.geodesy.ValueTask;
import zallavan.kensyuu.gps.PositionRecord;
import zallavan.kensyuu.gps.SignalControlBtYamoyoMS;
import zallavan.kensyuu.traceflikker.SelectionTable;
import zallavan.kensyuu.traceflikker.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

//メイン画面に被せるタップカウント用の画面
public class TapCountLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener, SpeechController2.ResultListener
{
	/**
	 * Message codes read by timerListener.isEnabled: MSG_TOGGLE_GRID enables or disables the grid
	 * depending on whether attribute box 1 holds text, and MSG_TICK advances the idle counter that
	 * triggers the autosave.
	 */
	static final int MSG_TOGGLE_GRID = 100;
	static final int MSG_TICK = 101;

	//メインの画面・他ハンドルを持つフォーム
	public ActKensyuuSystemActivity activity=null;
	/**
	 * Sizes for the current column count, shared with GridItemAdapter; applyColumns must run
	 * before the spacing or cell sizes are read, otherwise the defaults declared in GridMetrics
	 * are used.
	 */
	GridMetrics metrics=new GridMetrics();
	/**
	 * While dataView or deleteView is non-null, the main imagegrid is hidden and finishScreen
	 * removes that overlay instead of closing the screen.
	 */
	DataFilterLayout dataView=null;
	RecordListView deleteView = null;
	/**
	 * Top offset of the grid's first child, captured once by the adapter when position 1 is drawn;
	 * it stays -1 until then and is subtracted in scrollToPosition.
	 */
	int itemOffset=-1;
	/**
	 * Index into items of the cell drawn with the red selected border; -1 means none, and most
	 * clicks reset it before acting.
	 */
	int selectedPosition=-1;
	/**
	 * While active, onClick ignores every click; the exit buttons arm it for 1000 ms.
	 */
	DelayedFlag clickGuard = null;
	SignalControlBtYamoyoMS testDialog = null;
	/**
	 * Total smooth-scroll duration in ms; a config value of 0 is replaced by 800 in the
	 * constructor.
	 */
	int scrollDelay=800;
	/**
	 * True means taps add entries to a grade; false means taps remove them.
	 */
	boolean plusMode = true;
	/**
	 * 0 plays a tone on each counted tap; any other value calls activity.updateTitle instead.
	 */
	int tapSoundMode=0;
	/**
	 * Persisted as 最終Tap径級 by closeWindow and read back on the next first layout to scroll the
	 * grid to the same grade.
	 */
	int lastTapPosition = -1;


	/**
	 * Returns true for the two message codes it handles and false for any other code.
	 */
	DelayedTaskScheduler timerListener = new DelayedTaskScheduler() {
		@Override
		public boolean isEnabled(int msg) {
			// Runs only if the constructor scheduled it, which needs 個別１入力制限 to be 1. An empty
			// attribute box 1 disables the grid and non-empty text enables it. The early returns
			// skip the redraw when the grid is already in the wanted state. notifyDataSetChanged
			// makes the adapter redraw the cells with the dimmed colours it picks from
			// parent.isEnabled.
			if(msg==MSG_TOGGLE_GRID){
				EditText etx=null;
				GridView gv = null;
				etx = (EditText) findViewById(R.id.tapcount_edit1);
				String s1 = etx.getText().toString();
				if(s1.compareTo("")==0){
					if(!findViewById(R.id.gridView1).isEnabled()) return true;
					findViewById(R.id.gridView1).setEnabled(false);
					gv = (GridView) findViewById(R.id.gridView1);
					GridItemAdapter ma = (GridItemAdapter) gv.getAdapter();
					if (ma == null) return true;
					ma.notifyDataSetChanged();
				}
				else{
					if(findViewById(R.id.gridView1).isEnabled()) return true;
					findViewById(R.id.gridView1).setEnabled(true);
					gv = (GridView) findViewById(R.id.gridView1);
					GridItemAdapter ma = (GridItemAdapter) gv.getAdapter();
					if (ma == null) return true;
					ma.notifyDataSetChanged();
				}
				return true;
			}
			else if (msg == MSG_TICK) {
				// Each MSG_TICK delivered while counting is true advances tickCount. When
				// tickCount reaches tickLimit (15), the counter resets, the saving label appears
				// in place of the data-confirm button for 1300 ms, saveSettings runs, and counting
				// stops until the next tap or selection sets it again.
				if (counting) {
					tickCount++;
					if (tickCount == tickLimit) {
						tickCount = 0;
						((TextView) findViewById(R.id.tapcount_hozonntyu_text)).setVisibility(View.VISIBLE);
						findViewById(R.id.tapcount_datakakunin).setVisibility(View.GONE);
						// Brings the data-confirm button back once the saving label has been shown
						// for 1300 ms.
						activity.uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								((TextView) findViewById(R.id.tapcount_hozonntyu_text)).setVisibility(View.GONE);
								findViewById(R.id.tapcount_datakakunin).setVisibility(View.VISIBLE);
							}
						}, 1300);
						saveSettings();
						counting = false;
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Set true by taps, recognized counts and spinner openings, so the autosave only runs after
	 * something may have changed.
	 */
	boolean counting=false;
	/**
	 * Reset to 0 by most clicks in onClick, which restarts the idle count from the latest
	 * interaction.
	 */
	int tickCount=0;
	/**
	 * Number of ticks before the autosave fires. Example: with ticks 1000 ms apart, a save follows
	 * about 15 s after the counter was last reset.
	 */
	int tickLimit=15;

	/**
	 * Same autosave countdown as the MSG_TICK case, but it reposts itself every 1000 ms whether or
	 * not counting is set, so once posted it runs until its callbacks are removed from uiHandler.
	 */
	Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (counting) {
				tickCount++;
				if (tickCount == tickLimit) {
					tickCount = 0;
					((TextView)findViewById(R.id.tapcount_hozonntyu_text)).setVisibility(View.VISIBLE);
					findViewById(R.id.tapcount_datakakunin).setVisibility(View.GONE);
					activity.uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							((TextView)findViewById(R.id.tapcount_hozonntyu_text)).setVisibility(View.GONE);
							findViewById(R.id.tapcount_datakakunin).setVisibility(View.VISIBLE);
						}
					}, 1300);
					saveSettings();
					counting = false;
				}
			}
			activity.uiHandler.postDelayed(this, 1000);
		}
	};


	/**
	 * Called once, with this view, on the first layout pass; setCallback must therefore run before
	 * the view is first laid out.
	 */
	Callback.ResultCallback jumpCallback=null;
	/**
	 * Guards the one-time setup in onLayout; it is cleared after the setup tasks are posted.
	 */
	boolean firstLayout=true;

	//音声認識サポート用
	ArrayList<String> voiceWords=new ArrayList<String>();
	/**
	 * True when ninsiki_timing is "1"; passed with every voiceControl.speak call made by this
	 * screen.
	 */
	private boolean voiceEnabled = false;

	/**
	 * Ledger of species, each holding tiers of grades; built once in the constructor, re-sorted by
	 * closeWindow, and turned into rows by saveSettings.
	 */
	private ForestData.Ledger treeData=null;
	//メインデータ・記録
	private ArrayList<ForestData.Grade> items=null;

	/**
	 * -1 until the first panel-toggle click; after that it holds the collapsed height, scaled from
	 * 77.
	 */
	int expandedHeight=-1;

	private String pendingText;

	//入力補助用のポップアップ
	MultiValueSpinner suggestPopup;

	/**
	 * The context must be an ActKensyuuSystemActivity because it is cast directly. The whole setup
	 * runs inside one try block: any Throwable is logged and shown as a toast, and the view is
	 * left set up only as far as it got.
	 */
	public TapCountLayout(Context context)
	{
		super(context);
		activity=(ActKensyuuSystemActivity)context;
		try
		{
			LayoutInflater li;
			li= activity.getLayoutInflater();
			li.inflate(R.layout.lay_imagegrid, this);
			// A missing or zero delay falls back to 800 ms.
			scrollDelay=AppKensyuuApplication.configStore2.getInt("スクロール遅延");
			if(scrollDelay==0){
				scrollDelay=800;
			}

			// Debounce flag driven by the activity's UI handler; onClick checks it first.
			clickGuard=new DelayedFlag(activity.uiHandler);
			pendingText = "";

			// Starts with two columns to match the imagegrid_1 radio button checked below;
			// onLayout later switches to the saved column mode.
			final GridView gv = (GridView) findViewById(R.id.gridView1);
			gv.setNumColumns(2);
			metrics.applyColumns(2);
			gv.setHorizontalSpacing(metrics.horizontalSpacing);
			gv.setVerticalSpacing(metrics.verticalSpacing);
			gv.setOnItemClickListener(this);
			gv.setOnItemLongClickListener(this);
			gv.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			gv.setSelected(true);
			findViewById(R.id.tapcount_exit).setOnClickListener(this);
			findViewById(R.id.tapcount_exit2).setOnClickListener(this);
			findViewById(R.id.imagegrid_1).setOnClickListener(this);
			findViewById(R.id.imagegrid_2).setOnClickListener(this);
			findViewById(R.id.imagegrid_3).setOnClickListener(this);
			findViewById(R.id.tapcount_windowupd).setOnClickListener(this);
			findViewById(R.id.toobtntest_bton).setOnClickListener(this);
			findViewById(R.id.toobtntest_btoff).setOnClickListener(this);
			RadioGroup rg = (RadioGroup) findViewById(R.id.imageradiogr);
			// The column radio state is set before the listener is attached, so this initial check
			// reaches no listener.
			rg.check(R.id.imagegrid_1);
			((RadioButton) findViewById(R.id.imagegrid_1)).setChecked(true);
			rg.setOnCheckedChangeListener(this);
			((RadioButton) findViewById(R.id.radio_plus)).setChecked(true);
			((RadioButton) findViewById(R.id.radio_plus)).setOnClickListener(this);
			RadioButton rbtn = (RadioButton) findViewById(R.id.radio_minas);
			rbtn.setOnClickListener(this);
			// A long press on the minus radio button opens the recent-record delete list instead
			// of switching mode.
			rbtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					showDeleteView();
					return true;
				}
			});
			// Species names come from the 樹種 config item; if the item is absent the spinner gets
			// an empty list and the ledger has no species.
			DataItem jg = DataItem.findByName(activity.config.items, "樹種");
			ArrayList<String> jStrings = new ArrayList<String>();
			ButtonSpinner jbtn = (ButtonSpinner) findViewById(R.id.tapcount_jusyusel);
			if (jg != null) {
				for (int k = 0, nn = jg.values.size(); k < nn; k++) {
					jStrings.add(jg.values.get(k));
				}
			}
			jbtn.addItems(jStrings);
			jbtn.setOnClickListener(this);
			jbtn.attachTo(this);
			// Restores the species chosen earlier; an empty string keeps the button's own text,
			// which reloadGrid treats as nothing selected when it equals 樹種.
			if(activity.dataStore.treeSpecies.compareTo("")!=0){
				jbtn.setText(activity.dataStore.treeSpecies);
			}


			DataItem zg = DataItem.findByName(activity.config.items, "材長");
			ArrayList<String> zsl1 = new ArrayList<String>();
			ArrayList<Double> zsl2 = new ArrayList<Double>();
			ButtonSpinner sbtn = (ButtonSpinner) findViewById(R.id.tapcount_zaityosel);
			if (zg != null) {
				for (int k = 0, nn = zg.values.size(); k < nn; k++) {
					zsl1.add(zg.values.get(k));
					// The display string is kept for the spinner, while the ledger key is the
					// value rounded to 2 decimals through roundWithMode. A value that is not a
					// number makes parseDouble throw, which ends the constructor in the outer
					// catch.
					double km = GeoMath.roundWithMode(Double.parseDouble(zg.values.get(k)), 2, 1);
					zsl2.add(km);
				}
			}
			sbtn.addItems(zsl1);
			sbtn.setOnClickListener(this);
			sbtn.attachTo(this);
			if(activity.dataStore.lumberLength.compareTo("")!=0){
				sbtn.setText(activity.dataStore.lumberLength);
			}

			// Grade values must parse as int; these integers become the grade keys of every tier
			// in the ledger.
			ArrayList<Integer> lg = new ArrayList<Integer>();
			DataItem ag = DataItem.findByName(activity.config.items, "径級");
			if (ag != null) {
				for (int k = 0, nn = ag.values.size(); k < nn; k++) {
					int d = Integer.parseInt(ag.values.get(k));
					lg.add(d);
				}
			}

			// Each attribute box gets a suggestion list and its drop-down button only when the
			// matching 個別属性 config item exists.
			DataItem suggestZoku1=DataItem.findByName(activity.config.items, "個別属性1");
			vcComboBox zokuSel1=(vcComboBox)findViewById(R.id.tapcount_edit1);
			if(suggestZoku1!=null) {
				Button btn1 = (Button) findViewById(R.id.tapcount_editbtn1);
				zokuSel1.setItems(suggestZoku1.values,btn1);
			}
			// Saved custom attribute texts are put back only when dataStore.treeList is empty;
			// otherwise the boxes keep their layout defaults until the restore further down.
			int ftype=activity.dataStore.treeList.size();
			if (ftype == 0) {
				if (activity.dataStore.customAttr1 != null) {
					zokuSel1.setText(activity.dataStore.customAttr1);
				}
			}

			DataItem suggestZoku2=DataItem.findByName(activity.config.items,"個別属性2");
			vcComboBox zokuSel2=(vcComboBox)findViewById(R.id.tapcount_edit2);
			if(suggestZoku2!=null) {
				Button btn2 = (Button) findViewById(R.id.tapcount_editbtn2);
				zokuSel2.setItems(suggestZoku2.values,btn2);
			}
			if (ftype == 0) {
				if (activity.dataStore.customAttr2 != null) {
					zokuSel2.setText(activity.dataStore.customAttr2);
				}
			}
			DataItem suggestZoku3=DataItem.findByName(activity.config.items,"個別属性3");
			vcComboBox zokuSel3=(vcComboBox)findViewById(R.id.tapcount_edit3);
			if(suggestZoku3!=null){
				Button btn3 = (Button) findViewById(R.id.tapcount_editbtn3);
				zokuSel3.setItems(suggestZoku3.values,btn3);
			}
			if (ftype == 0) {
				if (activity.dataStore.customAttr3 != null) {
					zokuSel3.setText(activity.dataStore.customAttr3);
				}
			}


			//樹種・材長・径級のリストから集計用のデータを作成
			treeData=(new ForestData(activity.dataStore)).applyRowsOrdered(ForestData.buildLedger(jStrings, zsl2, lg));
			// The saving label starts hidden and the data-confirm button visible; the tick
			// autosave swaps them briefly.
			TextView mmText=(TextView)findViewById(R.id.tapcount_hozonntyu_text);
			mmText.setVisibility(View.INVISIBLE);
			findViewById(R.id.tapcount_datakakunin).setVisibility(View.VISIBLE);
			Button dataKakunin=(Button)findViewById(R.id.tapcount_datakakunin);
			dataKakunin.setOnClickListener(this);
			// Popup used in minus mode to choose which recorded entry of a grade to remove.
			suggestPopup=new MultiValueSpinner(activity);
			suggestPopup.attachSpinner(this);

			String name1,name2,name3;
			// Caption texts for the three attribute boxes come from config; missing keys give
			// empty captions.
			name1=AppKensyuuApplication.configStore2.getStringOrEmpty("個別属性１ＴＬ");
			name2=AppKensyuuApplication.configStore2.getStringOrEmpty("個別属性２ＴＬ");
			((TextView)findViewById(R.id.tapcount_zoku1name)).setText(name1);
			((TextView)findViewById(R.id.tapcount_zoku2name)).setText(name2);

			name3=AppKensyuuApplication.configStore2.getStringOrEmpty("個別属性３ＴＬ");
			((TextView)findViewById(R.id.tapcount_zoku3name)).setText(name3);
			// The second exit button starts hidden; both exit buttons share the same handling in
			// onClick.
			findViewById(R.id.tapcount_exit2).setVisibility(View.INVISIBLE);
			String.format("%8X",zokuSel1.getInputType());
			// Forces plain text input on the three attribute boxes.
			zokuSel1.setInputType(InputType.TYPE_CLASS_TEXT);
			zokuSel1.getInputType();
			zokuSel2.setInputType(InputType.TYPE_CLASS_TEXT);
			zokuSel3.getInputType();
			zokuSel3.setInputType(InputType.TYPE_CLASS_TEXT);
			// Grid toggling by attribute 1 is scheduled only when 個別１入力制限 is 1, the same setting
			// onRecognized checks before accepting a voice count.
			int k= AppKensyuuApplication.configStore2.getInt("個別１入力制限");
			if(k==1){
				timerListener.schedule(MSG_TOGGLE_GRID, 100);
			}
			// Schedules the first idle tick for 1000 ms later.
			timerListener.schedule(MSG_TICK, 1000);
			String ss = "";
			ss= AppKensyuuApplication.configStore2.getStringOrEmpty("ninsiki_timing");
			if(ss.compareTo("1")==0){
				voiceEnabled=true;
			}
			// Read once here; changing the config while the screen is open has no effect until it
			// is rebuilt.
			tapSoundMode=AppKensyuuApplication.configStore2.getInt("TapSE_Sound");

			// When 前回個別反映 is on and the saved file name equals activity.title, all three attribute
			// texts saved by closeWindow are restored. Otherwise, report type 7 restores only
			// attribute 1. This matches what closeWindow writes in each case.
			String se=AppKensyuuApplication.configStore2.getStringOrEmpty("検収ファイル名");
			boolean bk=AppKensyuuApplication.configStore2.getBool("前回個別反映");
			if(se.equals(activity.title) && bk){
				String tap1,tap2,tap3;
				tap1=AppKensyuuApplication.configStore2.getStringOrEmpty("タップ個別1");
				tap2=AppKensyuuApplication.configStore2.getStringOrEmpty("タップ個別2");
				tap3=AppKensyuuApplication.configStore2.getStringOrEmpty("タップ個別3");
				((EditText) findViewById(R.id.tapcount_edit1)).setText(tap1);
				((EditText) findViewById(R.id.tapcount_edit2)).setText(tap2);
				((EditText) findViewById(R.id.tapcount_edit3)).setText(tap3);
			}
			else if(AppKensyuuApplication.configStore2.getInt("帳票印刷タイプ")==7)
			{
				// Report type 7 carries attribute 1 over even when 前回個別反映 is off.
				String tap1;
				tap1=AppKensyuuApplication.configStore2.getStringOrEmpty("タップ個別1");
				((EditText) findViewById(R.id.tapcount_edit1)).setText(tap1);
			}


		}
		catch (Throwable e)
		{
			// Setup failures are logged and shown with the ERR-777HH prefix; the screen stays
			// open.
			DebugLog.showAndLog("ErrTest__Init_"+e.toString());
			Toast.makeText(activity,"ERR-777HH:"+e.toString(),Toast.LENGTH_LONG).show();
		}
	}



	//指定した値に該当する径級までスクロールし、カウントする
	private void selectByValue(double target) {
		// Picks the last grade not above target and counts it as a tap. Example with grades 14,
		// 16, 18: target 17 stops at k=2 and gives i=1 (grade 16); target 13 gives i=-1, clamped
		// to 0; target 20 never breaks, so i stays n-1 (grade 18). A target of 0 is ignored, and
		// in minus mode only a toast is shown.
		try {
			if (plusMode) {
				if (target == 0) return;
				int n = items.size();
				if (n <= 0) {
					Toast.makeText(activity, "径級がありません", Toast.LENGTH_SHORT).show();
					return;
				}
				// i defaults to the last index so values above every grade go to the top grade.
				int i = n - 1;
				for (int k = 0; k < n; k++) {
					if (target < items.get(k).grade) {
						i = k - 1;
						break;
					}
				}
				if (i < 0) i = 0;
				scrollToPosition(i);
				// A null view makes onItemClick use position as given, because it only reads the
				// view tag when a view is present.
				onItemClick(null, null, i, i);
			}
			else {
				Toast.makeText(activity, "現在、マイナスモードです", Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable ex) {
			DebugLog.showAndLog(ex.toString());
		}
	}

	//画面を閉じる
	private void closeWindow(boolean rr) {
		// Tears down in a fixed order: voice and device listeners stop, attribute texts go to
		// config, each species' tiers are re-sorted, saveSettings writes the data, timers are
		// cancelled, the page is switched, and the config file is saved. rr picks page 3 or page 0
		// of mainView. If anything throws, the error is logged and view mode is still reset so the
		// screen does not stay open.
		try {
			activity.voiceControl.cancelScheduled();
			// A separate try so a failure while disconnecting the device does not stop the data
			// from being saved.
			try {
				testDialog = activity.updateBluetoothConnection(this, testDialog, false, null);
			} catch (Throwable ex) {
				DebugLog.showAndLog(ex.toString());
			}
			// With 前回個別反映 on, the file name and all three attribute texts are stored so the
			// constructor can restore them for the same file.
			boolean b=AppKensyuuApplication.configStore2.getBool("前回個別反映");
			if(b){
				String data1,data2,data3;
				data1=((EditText)findViewById(R.id.tapcount_edit1)).getText().toString();
				data2=((EditText)findViewById(R.id.tapcount_edit2)).getText().toString();
				data3=((EditText)findViewById(R.id.tapcount_edit3)).getText().toString();
				AppKensyuuApplication.configStore2.setString("検収ファイル名", activity.title);
				AppKensyuuApplication.configStore2.setString("タップ個別1",data1);
				AppKensyuuApplication.configStore2.setString("タップ個別2",data2);
				AppKensyuuApplication.configStore2.setString("タップ個別3",data3);
			}
			else
			{
				// Report type 7 keeps only attribute 1, read back by the constructor's else
				// branch.
				int code=AppKensyuuApplication.configStore2.getInt("帳票印刷タイプ");
				if(code==7){
					String tap1;
					tap1=((EditText)findViewById(R.id.tapcount_edit1)).getText().toString();
					AppKensyuuApplication.configStore2.setString("タップ個別1",tap1);
				}
			}
			CommonUtil.releaseTone();
			int i,n;
			n=treeData.species.size();

			// Each species' tier list is replaced by the sortTiersByRate result before
			// saveSettings, so the rows it builds follow that order.
			for(i=0;i<n;i++){
				ArrayList<ForestData.Tier> dtag=treeData.species.get(i).tiers;
				ArrayList<ForestData.Tier> src=ForestData.sortTiersByRate(dtag);
				treeData.species.get(i).tiers=src;
			}

			saveSettings();
			timerListener.cancelAll();
			activity.setViewMode(-1);
			if (rr) {
				activity.mainView.showPage(3, 3);
			} else {
				activity.mainView.showPage(0, 3);
			}
			RadioButton rb1=(RadioButton)findViewById(R.id.imagegrid_1);
			RadioButton rb2=(RadioButton)findViewById(R.id.imagegrid_2);
			RadioButton rb3=(RadioButton)findViewById(R.id.imagegrid_3);
			// Column mode 1, 2 or 3 is stored as 列デフォ; onLayout maps 2 and 3 back to their buttons
			// and anything else to mode 1.
			int num=1;
			if(rb1.isChecked()) num=1;
			else if(rb2.isChecked()) num=2;
			else if(rb3.isChecked()) num=3;
			AppKensyuuApplication.configStore2.setString("列デフォ", String.valueOf(num));
			AppKensyuuApplication.configStore2.setString("最終Tap径級", String.valueOf(lastTapPosition));
			// Writes the config file under ConfigStore.basePath, then asks the media scanner to
			// index that path.
			AppKensyuuApplication.configStore2.save(ConfigStore.basePath,(Context) null);
			CommonUtil.scanMediaFile(activity,ConfigStore.basePath);

		} catch (Throwable ex) {
			DebugLog.showAndLog("CloseWindow#" + ex.toString());
			activity.setViewMode(-1);
		}
	}

	//選択中の樹種・材長でリストをリロードします
	private void reloadGrid(){
		// Rebuilds items from the species and length button texts. If either still shows its
		// placeholder (樹種 or 材長), or findLots returns null, the list is empty. A new adapter is
		// attached each time and scrolled to the top, and the totals are recomputed for the new
		// list.
		GridView gv = null;
		gv = (GridView) findViewById(R.id.gridView1);
		String sb="";
		String jID="";
		TextView sbtn=(Button)findViewById(R.id.tapcount_jusyusel);
		sb=sbtn.getText().toString();
		TextView zbtn=(Button)findViewById(R.id.tapcount_zaityosel);
		jID=zbtn.getText().toString();
		//選択範囲の記録一覧を抽出
		if(sb.compareTo("樹種")==0 || jID.compareTo("材長")==0){
			// Nothing is selected yet, so the grid shows no cells.
			items=new ArrayList<>();
		}else{
			items = ForestData.findLots(treeData,sb,jID);
			if(items==null) items=new ArrayList<>();
		}
		// Each call builds a new adapter around the new items list, so views of the previous list
		// are not reused.
		GridItemAdapter gra = new GridItemAdapter(activity, android.R.layout.simple_list_item_multiple_choice,items);
		gv.setAdapter(gra);
		gv.setSelected(true);
		// どのアイテムを最初に表示するか (ゼロベース)
		gv.setSelection(0);
		gra.notifyDataSetChanged();
		updateTotals();
	}

	//スピナーを作成する処理
	private void refreshSpinners() {
		// Rebuilds both spinners from treeData: every species label, and the tier labels of the
		// species whose name equals the species button text. When no species matches, the length
		// list is empty. Ends with reloadGrid, so the grid follows the new selection.
		ArrayList<String> jList = new ArrayList<String>();
		ForestData.fillLabels(treeData, jList);
		int numG = treeData.species.size();

		ArrayList<String> zList = new ArrayList<String>();
		String key = "";
		ButtonSpinner btn = null;
		btn = (ButtonSpinner) findViewById(R.id.tapcount_jusyusel);
		key = btn.getText().toString();
		// Only exact name matches add tier labels.
		for (int i = 0; i < numG; i++) {
			if (key.compareTo(treeData.species.get(i).name) == 0) {
				int jCount = treeData.species.get(i).tiers.size();
				for (int j = 0; j < jCount; j++) {
					zList.add(treeData.species.get(i).tiers.get(j).label);
				}
			}
		}

		// The species list is reset after the current text has been read, so the key reflects the
		// selection made before this call.
		btn.resetItems(jList);
		btn = (ButtonSpinner) findViewById(R.id.tapcount_zaityosel);
		btn.resetItems(zList);
		reloadGrid();
	}

	//本数・材積の表示を更新
	private void updateTotals(){
		// Shows the count as the sum of count() over items. The volume is shown only when a
		// species is chosen and the length text parses to a nonzero number. amountFor returning -1
		// is shown as an error.
		TextView tv3=(TextView)findViewById(R.id.tapcount_text_honsuu);
		TextView tv4=(TextView)findViewById(R.id.tapcount_text_zaiseki);
		// An empty items list shows 0本.
		int n=0;
		int nn=items.size();
		for(int i=0;i<nn;i++){
			n=n+items.get(i).count();
		}
		tv3.setText(String.format("%d",n)+"本");

		String jSelect,zSelect;
		TextView targetView=null;
		targetView=(Button)findViewById(R.id.tapcount_jusyusel);
		jSelect=targetView.getText().toString();
		targetView=(Button)findViewById(R.id.tapcount_zaityosel);
		zSelect=targetView.getText().toString();
		if(jSelect.compareTo("")==0 || jSelect.compareTo("樹種")==0)
		{
			tv4.setText("");
			return;
		}
		// k stays 0 when the length text does not parse, and a zero length leaves the volume
		// blank.
		double k;
		k=0.0;
		try
		{
			// Rounded to 2 decimals the same way the constructor keys tiers, so amountFor can find
			// the tier.
			k= GeoMath.roundWithMode(Double.parseDouble(zSelect.toString()), 2, 1);
		}
		catch(Throwable t)
		{

		}
		if(k==0)
		{
			tv4.setText("");
			return;
		}
		double rzs;

		// -1.0 from amountFor marks a failed lookup.
		rzs = ForestData.amountFor(treeData,jSelect.toString(),k);
		if(rzs!=-1.0d){
			String ss = "";
			// Shows 4 decimals only when the fourth is nonzero. Example: 0.1235 becomes 0.1235㎥,
			// while 0.1230 has a trailing 0 and is shown as 0.123㎥. Because String.format uses the
			// default locale, a comma decimal separator gives one part after the split, and 3
			// decimals are used.
			String[] tmp = String.format("%.4f",rzs).split("\\.",-1);
			if(tmp.length == 2 && tmp[1].length()>0 && tmp[1].substring(tmp[1].length()-1).compareTo("0")!=0){
				ss = String.format("%.4f㎥",rzs);
			}
			else{
				ss = String.format("%.3f㎥",rzs);
			}
			tv4.setText(ss);
		}
		else{
			tv4.setText("error ㎥");
		}
	}
	//全項目のチェックを外す
	private void clearChecks(){
		// Unchecks every grid position and redraws the cells.
		GridView gv = (GridView) findViewById(R.id.gridView1);
		for (int i = 0, n = gv.getCount(); i < n; i++) {
			gv.setItemChecked(i,false);
		}
		GridItemAdapter gd=(GridItemAdapter)gv.getAdapter();
		gd.notifyDataSetChanged();
	}

    /**
     * Handles the back and exit action in layers: an open data overlay is simply removed, and an
     * open delete list is removed, after which totals are refreshed and the data saved, since
     * entries may have been deleted. Only with no overlay open does a confirm dialog appear; 'Yes'
     * closes to page 3. Any exception here closes the screen directly.
     */
    private void finishScreen() {

        try {
            if (dataView != null) {
                removeView(dataView);
                findViewById(R.id.imagegrid).setVisibility(VISIBLE);
                dataView = null;
                return;
            }
            if (deleteView != null) {
                removeView(deleteView);
                findViewById(R.id.imagegrid).setVisibility(VISIBLE);
                deleteView = null;
                updateTotals();
                saveSettings();
                return;
            }
            // Voice listening and the tap sound stop while the dialog is shown.
            activity.voiceControl.cancelScheduled();
            activity.stopTapSound();
            DialogHelper.showTwoButtons(activity,
                    "確認",
                    "保存して、検収初期画面に戻ります",
                    "はい", "キャンセル",
                    new ResultCallback() {
                        @Override
                        public void DissmasFunction(Bundle value, boolean cancel) {
                            // A null bundle or a false result counts as cancel. Voice listening is
                            // re-armed for grades when voice_ninsiki_use is "1", and the screen
                            // stays open.
                            if (value == null || !value.getBoolean("result")) {
                                AppKensyuuApplication aap = (AppKensyuuApplication) activity.getApplication();
                                String ss = "";
                                ss = AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use");
                                if (ss.compareTo("1") == 0) {
                                    activity.voiceControl.scheduleAction("径級");
                                }
                                return;
                            }
                            closeWindow(true);
                        }
                    }
            );
        }

        catch (Throwable ex) {
            // If building the dialog fails, the screen still closes with saving.
            DebugLog.showAndLog("finish_kakunin#"+ex.toString());
            closeWindow(true);
        }
    }

	/**
	 * Copies the attribute texts into dataStore with ASCII commas turned into full-width commas.
	 * Attribute 3 is kept only when 個別属３表示 is 1, otherwise it is stored as empty. Then
	 * activity.dataStore is replaced by the rows buildRows makes from treeData, and saveAndUpload
	 * is called. Called by the autosave, closeWindow, the overlays and showDeleteView.
	 */
	protected  void saveSettings(){
		ForestData tempSet = new ForestData(activity.dataStore);
		EditText ed1, ed2, ed3;
		ed1 = (EditText) findViewById(R.id.tapcount_edit1);
		ed2 = (EditText) findViewById(R.id.tapcount_edit2);
		ed3 = (EditText) findViewById(R.id.tapcount_edit3);
		String kv1, kv2, kv3;
		// Example: "A,B" is stored as "A，B".
		kv1 = ed1.getText().toString().replace(",","，");
		kv2 = ed2.getText().toString().replace(",","，");
		kv3 = ed3.getText().toString().replace(",","，");
		activity.dataStore.customAttr1=kv1;
		activity.dataStore.customAttr2=kv2;
		activity.dataStore.customAttr3="";
		int n=AppKensyuuApplication.configStore2.getInt("個別属３表示");
		if(n==1){
			activity.dataStore.customAttr3=kv3;
		}
		// The dataStore object is replaced here, so anything holding the old reference no longer
		// sees later changes.
		activity.dataStore=tempSet.buildRows(treeData, activity.dataStore.attr1, activity.dataStore.attr2, activity.dataStore.attr3);
		activity.saveAndUpload();
	}


	//指定した要素までスムースにスクロール（インデックスベース）
	public void scrollToPosition(int position) {
		// Scrolls the grid so position comes into view, or returns early when it lies in a fully
		// visible row. Rows are position divided by the column count.
		GridView gv = (GridView) findViewById(R.id.gridView1);
        // カラム数取得
        int columnCount = gv.getNumColumns();

        // 開始行取得
        int firstRow = gv.getFirstVisiblePosition() / columnCount;
        // 終了行取得
        int lastRow = gv.getLastVisiblePosition() / columnCount;
        // Only rows strictly between the first and last visible rows count as visible. Example: 2
        // columns, first visible 4 and last visible 11 give rows 2 and 5, so positions 6 to 9
        // return early and the others scroll.
        if((firstRow * columnCount)+columnCount<=position  && position <= ((lastRow * columnCount)-1)) return;

        // 行の高さ
        int rowGap = CommonUtil.getRowGap(gv);
        // 対象アイテムまでのスクロール量取得
        View child = gv.getChildAt(0);
        // 上までの残り高さ≒そのアイテムまでのスクロール量
        int scrollY = CommonUtil.getTopOffset(gv, child) - itemOffset;
        // スクロール量を補正
        // スクロール量＋（対象アイテムの行数−開始行）×行の高さ
        scrollY += (position / columnCount - firstRow) * rowGap;
        // Distance is the first child's offset minus itemOffset, plus the row difference times
        // rowGap. Moves shorter than 3 rows take scrollDelay/3; longer ones take the full
        // scrollDelay. Example: with 800 ms, 266 ms or 800 ms.
        int hd=3;

        // 3行以上離れている場合は、時間をかけてスクロールする
        if(Math.abs(scrollY) >= rowGap*3) hd=1;
        // スクロール
        gv.smoothScrollBy(scrollY, scrollDelay / hd);
	}


	//アクティビティを維持したまま１・２・３の配置を変化させる
	protected void changeColumns(int id, Callback rcb) {
		// Maps the three column radio ids to 2, 3 and 4 columns; any other id keeps the current
		// column count but still re-attaches the adapter.
		GridView gv = (GridView) findViewById(R.id.gridView1);
		if (id == R.id.imagegrid_1) {
			gv.setNumColumns(2);
			metrics.applyColumns(2);
		} else if (id == R.id.imagegrid_2) {
			gv.setNumColumns(3);
			metrics.applyColumns(3);
		} else if (id == R.id.imagegrid_3) {
			gv.setNumColumns(4);
			metrics.applyColumns(4);
		}
		// The adapter is removed now and re-attached in a posted task, after the spacing from the
		// new metrics has been applied.
		gv.setAdapter(null);
		// rcb rides in ValueTask's value and is invoked with 0 only after the new adapter is
		// attached, so a callback such as onLayout's scroll-back runs against the new layout.
		activity.uiHandler.post(new ValueTask(rcb){
			@Override
			public void run() {
				GridView gv = (GridView) findViewById(R.id.gridView1);
				gv.setHorizontalSpacing(metrics.horizontalSpacing);
				gv.setVerticalSpacing(metrics.verticalSpacing);
				gv.setAdapter(new GridItemAdapter(activity, android.R.layout.simple_list_item_multiple_choice,items));
				// A null rcb gives a null value, so no callback runs.
				Callback cb = (Callback) value;
				if (cb != null) {
					cb.CallbackJump(0);
				}
			}
		});
	}

	/**
	 * Must be set before the first layout pass; onLayout invokes it only once.
	 */
	public void setCallback(Callback.ResultCallback cb) {
		jumpCallback = cb;
	}

	//音声案内を発声させる場合に使う
	protected void speak(String s) {
		// Stops any utterance in progress first, so a new grade number cuts off the previous one
		// instead of queuing behind it.
		activity.voiceRecognizer.tts.stop();
		activity.voiceRecognizer.speakWithListener(s, new TextToSpeech.OnUtteranceCompletedListener() {
			@Override
			public void onUtteranceCompleted(String arg0) {
			}
		});
	}



	//音声認識処理を行う
	@Override
	public void onRecognized(String val, String val2, String val3,	String	 val4) {
		// Handles one recognition result: val3 is compared with the filler words and spoken back,
		// val2 must be an integer grade, and val4 only decides whether listening is re-armed after
		// a filler word. Every other path re-arms listening with 径級.
		try {
			// A filler word re-arms listening only when val4 is non-empty; otherwise it is
			// silently dropped.
			int n = voiceWords.size();
			for (int i = 0; i < n; i++) {
				if (val3.compareTo(voiceWords.get(i)) == 0) {
					if (val4.compareTo("") != 0) {
						activity.voiceControl.scheduleAction("径級");
					}
					return;
				}
			}



			// An explicit recognition-error result is spoken back and listening re-armed.
			if (val2.compareTo("にんしきえらー") == 0) {
				activity.voiceControl.speak("にんしきえらー", voiceEnabled);
				activity.voiceControl.scheduleAction("径級");
				return;
			}

			// Non-integer text is treated as a recognition error.
			if (!CommonUtil.isInt(val2)) {
				//数値でなければ認識エラー
				activity.voiceControl.speak("にんしきえらー", voiceEnabled);
				activity.voiceControl.scheduleAction("径級");
				return;
			}

			// When 個別１入力制限 is 1, a voice count is refused while attribute box 1 is empty, matching
			// the grid being disabled by MSG_TOGGLE_GRID.
			int zk = AppKensyuuApplication.configStore2.getInt("個別１入力制限");
			if (zk == 1) {
				EditText etx1;
				etx1 = (EditText) findViewById(R.id.tapcount_edit1);
				String s1 = etx1.getText().toString();
				if (s1.compareTo("") == 0) {
					activity.voiceControl.speak("ぞくせいがにゅうりょくされていません", voiceEnabled);
					activity.voiceControl.scheduleAction("径級");
					return;
				}
			}

			//指定した径級のデータを検索
			n = items.size();
			// Looks for an exact grade match, unlike selectByValue, which rounds down; an
			// unmatched number ends in the error speech below.
			int key = -1;
			for (int i = 0; i < n; i++) {
				if (items.get(i).grade == Integer.parseInt(val2)) {
					key = i;
					break;
				}
			}
			// In minus mode a matched grade is not removed by voice; the mode is announced
			// instead.
			if (key != -1) {
				if (plusMode) {
					EditText ed1, ed2, ed3;
					ed1 = (EditText) findViewById(R.id.tapcount_edit1);
					ed2 = (EditText) findViewById(R.id.tapcount_edit2);
					ed3 = (EditText) findViewById(R.id.tapcount_edit3);
					String kv1, kv2, kv3, kv4;
					kv1 = ed1.getText().toString().replace(",", "，");
					kv2 = ed2.getText().toString().replace(",", "，");
					kv3 = ed3.getText().toString().replace(",", "，");
					kv4 = "";
					int sk = AppKensyuuApplication.configStore2.getInt("個別属３表示");
					if (sk == 1) {
						kv4 = kv3;
					}
					// Adds one entry with the current attribute texts, commas converted as in
					// saveSettings; attribute 3 is empty unless 個別属３表示 is 1.
					items.get(key).addEntry(1, kv1, kv2, kv4, true);
					activity.voiceControl.speak(val3, voiceEnabled);
					activity.voiceControl.scheduleAction("径級");
					counting = true;
					selectedPosition = key;
					lastTapPosition = selectedPosition;
					GridItemAdapter gridItemAdapter = (GridItemAdapter) ((GridView) findViewById(R.id.gridView1)).getAdapter();
					gridItemAdapter.notifyDataSetChanged();
					updateTotals();
					scrollToPosition(key);
					return;
				} else {
					activity.voiceControl.speak("げんざい、まいなすもーど　です", voiceEnabled);
					activity.voiceControl.scheduleAction("径級");
					return;
				}
			}
			// Reached when the integer matches no grade in items.
			activity.voiceControl.speak("にんしきえらー", voiceEnabled);
			activity.voiceControl.scheduleAction("径級");
			return;
		} catch (Throwable ex) {
			DebugLog.showAndLog("VoiceEventAfter#" + ex.toString());
		}

	}

	/**
	 * Appends the filler phrases that onRecognized ignores; each call appends them again.
	 */
	void initVoiceWords() {
		voiceWords.add("あー");
		voiceWords.add("あ");
		voiceWords.add("はー");
		voiceWords.add("ん");
		voiceWords.add("んー");
		voiceWords.add("は");
		voiceWords.add("う");
	}

    /**
     * Opens a count dialog for the grade at selectedPosition, which must be a valid index because
     * items.get runs before any check. On the yes button, the button text with 本 and + removed is
     * parsed as a count n, and n entries are added with the current attributes. Example: "+3本"
     * becomes 3, giving three addEntry calls.
     */
    public void showTraceDialog() {
        ForestData.Grade grade = items.get(selectedPosition);
        SelectionTable.NoOpListener listener = new SelectionTable.NoOpListener(null) {
            @Override
            public void onSelected(int resId) {
                if (resId == R.id.traceflic_yes) {
                    ViewGroup v = (ViewGroup) target;
                    try {
                        EditText ed1, ed2, ed3;
                        ed1 = (EditText) findViewById(R.id.tapcount_edit1);
                        ed2 = (EditText) findViewById(R.id.tapcount_edit2);
                        ed3 = (EditText) findViewById(R.id.tapcount_edit3);
                        String kv1, kv2, kv3;
                        kv1 = ed1.getText().toString().replace(",", "，");
                        kv2 = ed2.getText().toString().replace(",", "，");
                        kv3 = ed3.getText().toString().replace(",", "，");
                        int sk = AppKensyuuApplication.configStore2.getInt("個別属３表示");
                        if (sk != 1) {
                            kv3 = "";
                        }
                        // selectedPosition is read again when the button is pressed, so a click
                        // that reset it to -1 in the meantime adds nothing.
                        if (selectedPosition != -1) {
                            String ss = ((TextView) v.findViewById(R.id.traceflic_yes)).getText().toString();
                            ss = ss.replace("本", "");
                            ss = ss.replace("+", "");
                            try {
                                // A text that still does not parse as an int shows the failure
                                // toast and adds nothing.
                                int n = Integer.parseInt(ss);
                                for (int i = 0; i < n; i++) {
                                    items.get(selectedPosition).addEntry(1, kv1, kv2, kv3, true);
                                    updateTotals();
                                }
                                GridView gv = (GridView) findViewById(R.id.gridView1);
                                GridItemAdapter ma = (GridItemAdapter) gv.getAdapter();
                                ma.notifyDataSetChanged();
                                // The tone or title update runs once for the whole batch, not per
                                // entry.
                                lastTapPosition = selectedPosition;
                                if (tapSoundMode == 0) {
                                    CommonUtil.playTone(0);
                                } else {
                                    activity.updateTitle();
                                }
                            } catch (Throwable ex) {
                                Toast.makeText(activity, "失敗しました", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Throwable ex) {
                        Toast.makeText(activity, "異常が発生しました（KM43RRS）", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSelectedWithText(int resId, StringBuilder builder) {
            }
        };
        String title = String.format("[径級%d] 原木追加本数", grade.grade);
        // target holds the dialog view so onSelected can read the pressed button's text.
        listener.target = YesNoDialog.showMultiInput(activity, activity.contentLayout, listener, String.format("%.3f", 11d), title);
    }

    /**
     * Opens the list of recent entries for deletion only if RecordListView reports something
     * deletable. Data is saved first, then the grid is hidden under the overlay; finishScreen
     * removes it, refreshes totals and saves again.
     */
    public void showDeleteView() {
        if (!RecordListView.hasAnyItems(items)) {
            Toast.makeText(activity, "直近削除可能なデータはありません", Toast.LENGTH_SHORT).show();
            return;
        }
        saveSettings();
        findViewById(R.id.imagegrid).setVisibility(GONE);
        deleteView = new RecordListView(activity);
        addView(deleteView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        deleteView.setData(items);
    }

	/**
	 * Column changes are handled by the radio buttons' click listeners in onClick; this change
	 * listener has no effect.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		group.getId();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are dropped by the click debouncer, or during the 1000 ms clickGuard window set
		// by the exit buttons, so finishScreen cannot be opened twice.
		if(!DebugLog.logger.shouldAccept()) return;
		// Blocked clicks are dropped before any state changes.
		if(clickGuard.isActive()) return;
		int id= v.getId();
		// The device listener parses each received sentence as a number. A parse failure becomes
		// 0, which shows a toast and is ignored by selectByValue, while other values count the
		// matching grade. Both device buttons return before the common reset below, so the current
		// selection and idle counter are kept.
		if(id == R.id.toobtntest_bton){
			testDialog = activity.updateBluetoothConnection(this, testDialog, true, new PositionRecord.PositionListener() {
				@Override
				public void onPosition(int s, PositionRecord rc) {
					double tg = 0;
					try {
						String ss = rc.sentence.trim();
						double d = Double.parseDouble(ss);
						tg = d;
					} catch (Throwable ex) {
						DebugLog.showAndLog(ex.toString());
						tg = 0;
					}
					if (tg == 0) {
						Toast.makeText(activity, String.valueOf(GeoMath.roundWithMode(tg, 3, 1)), Toast.LENGTH_SHORT).show();
					}
					selectByValue(tg);
				}
			});
			return;
		}
		else if (id == R.id.toobtntest_btoff) {
			testDialog = activity.updateBluetoothConnection(this, testDialog, false, null);
			return;
		}
		try {
			// Every other click first clears the selected border. If the grid has no adapter yet,
			// the cast call throws and the whole click is ignored.
			selectedPosition = -1;
			GridView gv = (GridView) findViewById(R.id.gridView1);
			((GridItemAdapter) gv.getAdapter()).notifyDataSetChanged();
		} catch (Throwable ex) {
			return;
		}
		// Restarts the idle autosave countdown.
		tickCount = 0;
		// Opens the species spinner. After a choice, any text from # onwards is removed and
		// trimmed, the name is stored in dataStore.treeSpecies, and refreshSpinners rebuilds the
		// length list and grid. Example: "A #2" becomes "A".
		if(id== R.id.tapcount_jusyusel){
			counting=true;
			ButtonSpinner jsp=(ButtonSpinner)v;
			jsp.setListener(new ButtonSpinner.OnReadyListener(){
				@Override
				public void onReady(ButtonSpinner btn1) {
					Button btn=(Button)findViewById(R.id.tapcount_jusyusel);
					String c=btn.getText().toString();

					if(c.indexOf("#")!=-1){
						c=c.substring(0,c.indexOf("#")).trim();
						btn.setText(c);
					}

					activity.dataStore.treeSpecies=c;

					refreshSpinners();
				}
			});
			jsp.openFor(v);

		}
		// Same # trimming for the length spinner; the result goes to dataStore.lumberLength and
		// only the grid is reloaded, since the species list is unchanged.
		if(id == R.id.tapcount_zaityosel){
			counting=true;
			ButtonSpinner zsp=(ButtonSpinner)v;
			zsp.setListener(new ButtonSpinner.OnReadyListener(){
				@Override
				public void onReady(ButtonSpinner btn1) {
					Button btn=(Button)findViewById(R.id.tapcount_zaityosel);
					String c=btn.getText().toString();
					if(c.indexOf("#")!=-1){
						c=c.substring(0,c.indexOf("#")).trim();
						btn.setText(c);
					}
					activity.dataStore.lumberLength=c;
					reloadGrid();
				}

			});
			zsp.openFor(v);
		}
		if(id==R.id.tapcount_exit || id == R.id.tapcount_exit2) {
			// Arms the 1000 ms guard before the dialog opens, so a quick second tap cannot open a
			// second confirm dialog.
			clickGuard.schedule(1000);
			finishScreen();
		}
		else if(id==R.id.tapcount_windowupd){
			Button btn=(Button)findViewById(R.id.tapcount_windowupd);
			ViewGroup vgg=(ViewGroup)findViewById(R.id.axs_layoutbbb);
			RelativeLayout.LayoutParams et=((RelativeLayout.LayoutParams)vgg.getLayoutParams());
			// The first toggle sets the collapsed height to scaled 77 and expands the panel to
			// scaled 160. Later toggles compare the panel's last laid-out height with the
			// collapsed height: any other height collapses it, and an equal height expands it. The
			// arrow text shows the next action.
			if(expandedHeight==-1){
				expandedHeight=(int)DeviceInfo.toScaledPx(77);
				et.height=(int)DeviceInfo.toScaledPx(160);
				btn.setText("▽");
			}
			else
			{
				if(vgg.getHeight() != expandedHeight){
					//縮小させる
					et.height=expandedHeight;
					btn.setText("△");
				}
				else
				{
					//拡大
					et.height=(int)DeviceInfo.toScaledPx(160);
					btn.setText("▽");
				}
			}
			// New layout params take effect on the next layout pass.
			vgg.setLayoutParams(et);
		}
		else if(id==R.id.imagegrid_1||id==R.id.imagegrid_2||id==R.id.imagegrid_3){
			//配置を変化させる
			changeColumns(id,null);
		}
		else if(id==R.id.radio_plus){
			// The plus and minus radio buttons only switch plusMode; counts are untouched.
			plusMode = true;
		}
		else if(id==R.id.radio_minas){
			plusMode = false;
		}
		else if(id==R.id.tapcount_datakakunin){
			// Saves, hides the grid and overlays a DataFilterLayout preset to the current species
			// text. Exceptions here are swallowed, so a failed open leaves the screen as it was
			// after saveSettings.
			try{
				saveSettings();
				findViewById(R.id.imagegrid).setVisibility(View.GONE);
				dataView = new DataFilterLayout(activity);
				addView(dataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView tv=null;
				tv = (Button) findViewById(R.id.tapcount_jusyusel);
				String c = tv.getText().toString();
				dataView.setPendingSelection(c);
			}catch (Throwable ex){
				ex.toString();
			}
		}

	}

	/**
	 * In plus mode, adds one entry with the current attributes and marks the cell. In minus mode,
	 * removes the most recent entry directly when lastTimed() is true, or otherwise offers the
	 * grade's entries in suggestPopup to pick one to remove. Either way, counting restarts the
	 * autosave countdown and the totals are refreshed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//プラスモードではカウント追加、マイナスモードでは取消

		selectedPosition=-1;
		GridView gv1=(GridView)findViewById(R.id.gridView1);
		GridItemAdapter gv1a=(GridItemAdapter)gv1.getAdapter();
		gv1a.notifyDataSetChanged();
		GridView gv = (GridView) findViewById(R.id.gridView1);
		GridItemAdapter gia=(GridItemAdapter)gv.getAdapter();
		gia.notifyDataSetChanged();
		gv.getCheckedItemCount();
		// Grid clicks take the index from the cell tag set in getView; selectByValue passes a null
		// view so its position is used as is.
		if(view!=null) position=(Integer)view.getTag();
		if(plusMode){
			// When voice_ninsiki_use is "2", the tapped grade number is spoken, if a recognizer
			// exists.
			if(AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use").compareTo("2")==0){
				if(ActKensyuuSystemActivity.voiceRecognizer!=null){
					String ss=String.valueOf(items.get(position).grade);
					speak(ss);
				}
			}
			EditText ed1, ed2, ed3;
			ed1 = (EditText) findViewById(R.id.tapcount_edit1);
			ed2 = (EditText) findViewById(R.id.tapcount_edit2);
			ed3 = (EditText) findViewById(R.id.tapcount_edit3);
			String kv1, kv2, kv3, kv4;
			kv1 = ed1.getText().toString().replace(",", "，");
			kv2 = ed2.getText().toString().replace(",", "，");
			kv3 = ed3.getText().toString().replace(",", "，");
			kv4 = "";
			// Attribute 3 is recorded only when 個別属３表示 is 1, as in saveSettings.
			int sk = AppKensyuuApplication.configStore2.getInt("個別属３表示");
			if (sk == 1) {
				kv4 = kv3;
			}

			items.get(position).addEntry(1,kv1,kv2,kv4,true);
			selectedPosition = position;
			lastTapPosition =selectedPosition;
			if(tapSoundMode == 0){
				//効果音
				CommonUtil.playTone(0);
			}
			else
			{
				activity.updateTitle();
			}
		}
		else
		{
			//マイナスモード
			if(items.get(position).lastTimed()){
				// Removes the latest entry and plays tone 1, distinct from the tone 0 used when
				// adding.
				items.get(position).undoLast();
				CommonUtil.playTone(1);
			}
			else
			{
				// formatLines gives one text per removable entry; an empty list means nothing to
				// remove, so no popup opens.
				ArrayList<String> jj=items.get(position).formatLines();
				if(jj.size()>0){
					suggestPopup.setItems(jj);
					suggestPopup.setText("");
					suggestPopup.setListener(new MultiValueSpinner.SelectionCallback(jj,items.get(position)){
						@Override
						public void onSelected(MultiValueSpinner source) {
							// first and second carry the line list and the grade given to
							// SelectionCallback, so the callback acts on the grade clicked when
							// the popup opened.
							ArrayList<String> target=(ArrayList<String>)first;
							ForestData.Grade target2=(ForestData.Grade)second;
							String selectedText=source.getText();
							// Removes the entry at the index of the first line equal to the
							// selected text; an empty selection removes nothing.
							if(selectedText.compareTo("")==0) return;
							for(int i=0,count=target.size();i<count;i++){
								if(target.get(i).compareTo(selectedText)==0){
									//指定階級の該当レコードを取消（マイナスカウント）
									target2.decrement(i);
									GridView gv = (GridView) findViewById(R.id.gridView1);
									GridItemAdapter ma = (GridItemAdapter) gv.getAdapter();
									ma.notifyDataSetChanged();
									updateTotals();
									break;
								}
							}
						}
					});
					suggestPopup.showDropdown(null);
				}
			}
		}

		// Any item click restarts the autosave countdown.
		counting=true;
		updateTotals();
	}

	/**
	 * In plus mode, selects the cell and opens the count dialog. In minus mode, always opens the
	 * removal popup, without the lastTimed() shortcut used by a short click. Returning true
	 * consumes the long press, so no item click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		//長押し：プラスモードでは本数指定の追加、マイナスモードでは取消対象の選択
		if(plusMode){
			// Set before showTraceDialog, which reads items at selectedPosition.
			selectedPosition = (Integer) view.getTag();
			GridView gv = (GridView) findViewById(R.id.gridView1);
			GridItemAdapter ma = (GridItemAdapter) gv.getAdapter();
			ma.notifyDataSetChanged();
			showTraceDialog();
		}
		else
		{
			// The index comes from the cell tag, as in onItemClick.
			int pp=(Integer)view.getTag();
			ArrayList<String> jj=items.get(pp).formatLines();
			if(jj.size()>0){
				suggestPopup.setItems(jj);
				suggestPopup.setText("");
				suggestPopup.setListener(new MultiValueSpinner.SelectionCallback(jj,items.get(pp)){
					@Override
					public void onSelected(MultiValueSpinner source) {
						ArrayList<String> target=(ArrayList<String>)first;
						ForestData.Grade target2=(ForestData.Grade)second;
						String selectedText=source.getText();
						if(selectedText.compareTo("")==0) return;
						for(int i=0,count=target.size();i<count;i++){
							if(target.get(i).compareTo(selectedText)==0){
								target2.decrement(i);
								GridView gv = (GridView) findViewById(R.id.gridView1);
								GridItemAdapter ma = (GridItemAdapter) gv.getAdapter();
								ma.notifyDataSetChanged();
								updateTotals();
								break;
							}
						}
					}
				});
				suggestPopup.showDropdown(null);
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The first layout hands this view to jumpCallback and hides it, then posts the remaining
		// setup so it runs after this layout pass. One task scales text and layout and fills the
		// spinners, which attaches the grid adapter. A second posted task finishes the panel,
		// voice and column setup and shows the view.
		if(firstLayout){
			if(jumpCallback!=null){
				jumpCallback.onResult(this);
			}
			// The view stays hidden until the nested task has applied scaling and layout, then
			// setVisibility makes it visible.
			setVisibility(View.INVISIBLE);
			activity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// applyScale fills both codecs; the first value scales text sizes and the
						// second scales layout sizes.
						NumberCodec dev = new NumberCodec();
						NumberCodec dev2 = new NumberCodec();
						DeviceInfo.applyScale(dev, dev2);
						CommonUtil.scaleTextSize(TapCountLayout.this, (float) dev.getValue());
						CommonUtil.scaleLayout(TapCountLayout.this, (float) dev2.getValue());
						// Fills the spinners and, through reloadGrid, attaches the first adapter,
						// which onClick needs before it accepts a click.
						refreshSpinners();
						activity.uiHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// The attribute 3 row is removed from the layout unless 個別属３表示
									// is 1.
									int value = AppKensyuuApplication.configStore2.getInt("個別属３表示");
									if (value != 1) {
										findViewById(R.id.tapcount_edit3layout).setVisibility(View.GONE);
									}
									// This goes through onClick to set the initial panel height.
									// It is dropped like any other click if the click debouncer or
									// clickGuard blocks it.
									onClick(findViewById(R.id.tapcount_windowupd));
									// Places the length button to the right of the species button.
									Button btn = (Button) findViewById(R.id.tapcount_zaityosel);
									RelativeLayout.LayoutParams rp1 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
									rp1.addRule(RelativeLayout.RIGHT_OF, R.id.tapcount_jusyusel);
									btn.setLayoutParams(rp1);
									setVisibility(View.VISIBLE);
									((TextView) findViewById(R.id.tapcount_hozonntyu_text)).setVisibility(View.GONE);
									AppKensyuuApplication aap = (AppKensyuuApplication) activity.getApplication();
									String ss = "";
									// Voice setup runs only when voice_ninsiki_use is "1": this
									// view becomes the recognition listener and grade listening is
									// armed.
									ss = AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use");
									if (ss.compareTo("1") == 0) {
										activity.voiceControl.setSpeech(activity.voiceRecognizer);
										activity.voiceControl.setListener(TapCountLayout.this);
										activity.voiceControl.scheduleAction("径級");
										activity.voiceControl.setEnabled(true);
									}
									// Saved column mode 2 or 3 checks the matching radio button;
									// any other value, including an unset one, gives mode 1.
									int n = AppKensyuuApplication.configStore2.getInt("列デフォ");
									int selid = R.id.imagegrid_1;
									RadioButton rb1 = (RadioButton) findViewById(R.id.imagegrid_1);
									RadioButton rb2 = (RadioButton) findViewById(R.id.imagegrid_2);
									RadioButton rb3 = (RadioButton) findViewById(R.id.imagegrid_3);
									if (n == 2) {
										rb2.setChecked(true);
										selid = R.id.imagegrid_2;
									} else if (n == 3) {
										rb3.setChecked(true);
										selid = R.id.imagegrid_3;
									} else {
										rb1.setChecked(true);
									}
									// With grades present, scrolling back to the saved last-tapped
									// index waits until changeColumns has re-attached the adapter,
									// and only happens when that index is within items. An empty
									// list just switches columns.
									if (items.size() > 0) {
										changeColumns(selid, new Callback() {
											@Override
											public void CallbackJump(int param) {
												activity.uiHandler.post(new Runnable() {
													@Override
													public void run() {
														// -1 is stored by closeWindow when no grade was
														// tapped, and it skips the scroll.
														int n = AppKensyuuApplication.configStore2.getInt("最終Tap径級");
														if (n != -1) {
															if (items.size() > n) {
																scrollToPosition(n);
															}
														}
													}
												});
											}
										});
									} else {
										changeColumns(selid, null);
									}
									// The device-off button starts hidden; the device-on button is
									// hidden too when no device address is configured.
									findViewById(R.id.toobtntest_btoff).setVisibility(View.GONE);
									String mac = AppKensyuuApplication.configStore2.getStringOrEmpty("pBT_YAMAYO機器MAC");
									if (mac == null || mac.compareTo("") == 0) {
										findViewById(R.id.toobtntest_bton).setVisibility(View.GONE);
									}


								} catch (Throwable ex) {
									DebugLog.showAndLog("onLayoutRR#" + ex.toString());
								}
							}
						});

					}catch (Throwable ex1){
						// A failure in scaling or spinner setup shows a toast, exits the app and
						// is logged.
						Toast.makeText(activity,"ERR-777HK:"+ex1.toString(),Toast.LENGTH_LONG).show();
						activity.exitApp();
						DebugLog.showAndLog("OnLayR#"+ex1.toString());
					}

				}
			});
			// Cleared after posting, so later layout passes skip all of this setup.
			firstLayout=false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean val) {
		findViewById(R.id.gridView1).getWidth();
	}

	/**
	 * Builds the grid cells for the grades in items. Each cell has a coloured bar, whose height
	 * grows with position, and a bottom-aligned row with the grade number, a unit label and the
	 * count. Cells are tagged with their position for the click handlers.
	 */
	class GridItemAdapter extends ArrayAdapter<ForestData.Grade> {

		public GridItemAdapter(Context context, int resId,
				List<ForestData.Grade> objects) {
			super(context, resId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// Column count decides the label texts: 3 and 4 columns drop the cm unit and 4 columns
			// drop the brackets around the count.
			GridView gv = (GridView) findViewById(R.id.gridView1);
			int colm = gv.getNumColumns();
			final GridItemAdapter item = (GridItemAdapter) gv.getAdapter();

			final ForestData.Grade checkTarget = item.getItem(position);
			TextView tc =null;
			TextView tm =null;
			TextView th =null;

			// Alpha values: an enabled grid uses an opaque bar and a 226 white background, a
			// disabled grid uses 100 for both, which dims the cells.
			int values =255;
			int cc=255;
			if(parent.isEnabled()){
				values=255;
				cc=226;
			}
			else{
				values=100;
				cc=100;
			}
			// itemOffset is captured once, the first time position 1 is drawn, from the grid's
			// first child.
			if(itemOffset==-1 && position==1){
				//一行目の位置を記録する
				GridView gv2=(GridView)findViewById(R.id.gridView1);
				View child=gv2.getChildAt(0);
				itemOffset = CommonUtil.getTopOffset(gv2, child);
			}

			RelativeLayout lay = null;
			// New cells are built in a fixed child order: bar at 0, text row at 1 with grade, unit
			// and count at 0, 1 and 2. The reuse branch reads them back by these indexes.
			if (convertView == null) { // ビューを新規作成する場合

				gv.getWidth();
				lay = new RelativeLayout(activity);
				RelativeLayout ggg=new RelativeLayout(activity);

				TextView title = new TextView(activity);
				// Bar height is heightFor(position): the scaled 3 plus position times
				// metrics.scale, so higher positions get taller bars.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, metrics.heightFor(position));
				lay.addView(title, params1);
				RelativeLayout.LayoutParams rp1 = (RelativeLayout.LayoutParams) title.getLayoutParams();
				rp1.addRule(RelativeLayout.CENTER_VERTICAL);
				// A grade with no entries gets the tan bar, a counted grade the pink one.
				if(checkTarget.count()==0)
					title.setBackgroundColor(Color.argb(values,217, 192, 147));
				else
					title.setBackgroundColor(Color.argb(values,252, 204, 200));
				title.setLayoutParams(rp1);
				// Every cell has the fixed itemHeight from the current metrics.
				AbsListView.LayoutParams fa = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)metrics.itemHeight);
				lay.setLayoutParams(fa);
				// Only the selected position gets the red border drawable, and only while the grid
				// is enabled.
				if(parent.isEnabled()){
					if (selectedPosition==position)
						lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderhutored));
					else
						lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderhutored2));
				}
				else
				{
					lay.setBackgroundDrawable(null);
					lay.setBackgroundColor(Color.argb(cc,255,255,255));
				}
				ggg.setGravity(Gravity.BOTTOM);

				tc = new TextView(activity);
				th = new TextView(activity);
				tm = new TextView(activity);

				tc.setTextColor(Color.rgb(0, 0, 128));
				ggg.addView(tc,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams rp2 = (RelativeLayout.LayoutParams)tc.getLayoutParams();
				rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rp2.setMargins(0,0,0,0);
				tc.setLayoutParams(rp2);
				th.setTextColor(Color.BLACK);
				ggg.addView(th,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				rp2=(RelativeLayout.LayoutParams)th.getLayoutParams();
				rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rp2.setMargins(metrics.countMarginLeft,0,0,0);
				th.setLayoutParams(rp2);
				tm.setTextColor(Color.BLACK);
				ggg.addView(tm,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				rp2 = (RelativeLayout.LayoutParams)tm.getLayoutParams();
				rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				// The grade is right-aligned to 2 characters in a monospace face so numbers line
				// up.
				tc.setText(String.format("%2d",checkTarget.grade));


				// The first cell covers every value up to its grade, matching selectByValue's
				// clamp to index 0, so its unit reads 以下 ("or below"). Example: 2 columns show
				// cm以下, 3 or 4 columns show 以下.
				if(position==0)
				{
					rp2.setMargins(metrics.totalMargin,0,0,0);
					th.setText(colm==4||colm==3?"以下":"cm以下");
				}
				else
				{
					rp2.setMargins(metrics.unitMargin,0,0,0);
					th.setText(colm==4||colm==3?"":"cm");
				}
				tm.setLayoutParams(rp2);


				// Example: count 5 shows " 5本" with 4 columns and "( 5本)" otherwise.
				tm.setText(String.format(colm==4?"%2d本":"(%2d本)",checkTarget.count()));
				tc.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.countTextSize);
				th.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.unitTextSize);
				tm.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.totalTextSize);
				tc.setTypeface(Typeface.MONOSPACE);
				tm.setTypeface(Typeface.MONOSPACE);
				// The text row is centred in the cell at metrics.rowHeight.
				lay.addView(ggg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, metrics.rowHeight));
				RelativeLayout.LayoutParams rkp = (RelativeLayout.LayoutParams) ggg.getLayoutParams();
				rkp.addRule(RelativeLayout.CENTER_IN_PARENT);
				ggg.setLayoutParams(rkp);
			} else { // ビューを再利用する場合
				// Reused views refresh the bar height and colour, the background, the grade, the
				// unit and the count. Text sizes and the grade and unit margins stay as set when
				// the view was built, so they follow the metrics at that time.
				lay = (RelativeLayout) convertView;
				TextView title=(TextView)lay.getChildAt(0);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)title.getLayoutParams();
				lp1.height=metrics.heightFor(position);
				if(checkTarget.count()==0)
					title.setBackgroundColor(Color.argb(values,217, 192, 147));
				else
					title.setBackgroundColor(Color.argb(values,252, 204, 200));
				title.setLayoutParams(lp1);
				if(parent.isEnabled()){
					if (selectedPosition==position)
						lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderhutored));
					else
						lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderhutored2));
				}
				else
				{
					lay.setBackgroundDrawable(null);
					lay.setBackgroundColor(Color.argb(cc,255,255,255));
				}
				RelativeLayout ggg=(RelativeLayout)lay.getChildAt(1);
				tc=(TextView)ggg.getChildAt(0);
				th=(TextView)ggg.getChildAt(1);
				tm=(TextView)ggg.getChildAt(2);
				RelativeLayout.LayoutParams rp2 = (RelativeLayout.LayoutParams)tm.getLayoutParams();
				// A recycled cell may have shown another position, so the first-cell label and
				// margin are decided again here.
				tc.setText(String.format("%2d",checkTarget.grade));


				if(position==0)
				{

					rp2.setMargins(metrics.totalMargin,0,0,0);
					th.setText(
							colm==4||colm==3?"以下":"cm以下"
					);
				}
				else
				{
					rp2.setMargins(metrics.unitMargin ,0,0,0);
					th.setText(
							colm==4||colm==3?"":"cm"
					);
				}

				tm.setLayoutParams(rp2);
				tm.setText(String.format(colm==4?"%2d本":"(%2d本)",checkTarget.count()));

			}

			// onItemClick and onItemLongClick read this tag as the index into items.
			lay.setTag(position);
			return lay;
		}
	}

	//配置数に合わせて一覧表示の寸法を変化させる
	static class GridMetrics {
        /**
         * Bar height for a grid position: the scaled 3 plus n times scale, truncated to int.
         */
        public int heightFor(int n) {
            return (int) (DeviceInfo.toScaledPx(3.0f) + (n * this.scale));
        }
		/**
		 * Defaults used until applyColumns is called; the constructor calls it with 2 before any
		 * cell is built.
		 */
		float itemHeight = 315.0f;
		float countTextSize = 0;
		float unitTextSize = 0;
		float totalTextSize = 0;
		int countMarginLeft = 0;
		int unitMargin = 0;
		int totalMargin = 0;
		/**
		 * Height in pixels of the text row inside each cell.
		 */
		int rowHeight = 72;
		/**
		 * Extra bar height per grid position, used by heightFor.
		 */
		protected double scale = 1.0d;
		int horizontalSpacing=0;
		int verticalSpacing=0;

		/**
		 * Sets every size for 2, 3 or 4 columns; any other number leaves the values unchanged.
		 * Each pixel value goes through DeviceInfo.toScaledPx so it follows the device scale.
		 */
		public void applyColumns(int num) {
			if (num == 2) {
				itemHeight = (float) DeviceInfo.toScaledPx(145);
				countTextSize = (float) DeviceInfo.toScaledPx(60);
				unitTextSize = (float) DeviceInfo.toScaledPx(20);
				totalTextSize = (float) DeviceInfo.toScaledPx(25);
				countMarginLeft = 140;
				unitMargin = 200;
				totalMargin = 270;
				// The margins are halved with int division before scaling. Example: 2 columns give
				// 140/2 = 70, 200/2 = 100 and 270/2 = 135.
				countMarginLeft = (int) DeviceInfo.toScaledPx(countMarginLeft / 2);
				unitMargin = (int) DeviceInfo.toScaledPx(unitMargin / 2);
				totalMargin = (int) DeviceInfo.toScaledPx(totalMargin / 2);
				rowHeight = 159;
				// Int division truncates odd values. Example: 159/2 = 79 before scaling.
				rowHeight = (int) DeviceInfo.toScaledPx(rowHeight / 2);
				scale = 6.1;
				// scale is halved as a double, keeping the fraction. Example: 6.1 becomes 3.05
				// before scaling.
				scale = DeviceInfo.toScaledPx((float) (scale / 2.0));
				horizontalSpacing=(int) DeviceInfo.toScaledPx(20);
				verticalSpacing=(int) DeviceInfo.toScaledPx(4);
			} else if (num == 3) {
				itemHeight = (float) DeviceInfo.toScaledPx(130);
				countTextSize = (float) DeviceInfo.toScaledPx(55);
				unitTextSize = (float) DeviceInfo.toScaledPx(18);
				totalTextSize = (float) DeviceInfo.toScaledPx(23);
				countMarginLeft = 110;
				unitMargin = 130;
				totalMargin = 190;
				countMarginLeft = (int) DeviceInfo.toScaledPx(countMarginLeft / 2);
				unitMargin = (int) DeviceInfo.toScaledPx(unitMargin / 2);
				totalMargin = (int) DeviceInfo.toScaledPx(totalMargin / 2);
				rowHeight = 150;
				rowHeight = (int) DeviceInfo.toScaledPx(rowHeight / 2);
				scale = 5.1;
				scale = DeviceInfo.toScaledPx((float) (scale / 2.0));
				horizontalSpacing=(int) DeviceInfo.toScaledPx(16);
				verticalSpacing=(int) DeviceInfo.toScaledPx(3);
			} else if (num == 4) {
				itemHeight = 200;
				itemHeight = (float) DeviceInfo.toScaledPx(100);
				countTextSize = (float) DeviceInfo.toScaledPx(42);
				unitTextSize = (float) DeviceInfo.toScaledPx(11);
				totalTextSize = (float) DeviceInfo.toScaledPx(19);
				countMarginLeft = 88;
				unitMargin = 110;
				totalMargin = 122;
				countMarginLeft = (int) DeviceInfo.toScaledPx(countMarginLeft / 2);
				unitMargin = (int) DeviceInfo.toScaledPx(unitMargin / 2);
				totalMargin = (int) DeviceInfo.toScaledPx(totalMargin / 2);
				rowHeight = 110;
				rowHeight = (int) DeviceInfo.toScaledPx(rowHeight / 2);
				scale = 4;
				scale = DeviceInfo.toScaledPx((float) (scale / 2.0));
				horizontalSpacing=(int) DeviceInfo.toScaledPx(10);
				verticalSpacing=(int) DeviceInfo.toScaledPx(2);
			}
		}
	}
}
