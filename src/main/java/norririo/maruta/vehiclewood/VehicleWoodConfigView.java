/*
 * Shows and edits two lists of settings, vehicles and wood, which live in the config data of the
 * hosting VehicleWoodConfigActivity, inside an overlay view. The vehicle spinner lists a blank
 * entry at position 0 for a new record, followed by each vehicle title, so spinner position p maps
 * to vehicle index p-1. The wood spinner maps its positions directly to wood indexes. Selecting an
 * entry copies that record into the inputs; each button validates the inputs, asks for
 * confirmation, then builds a fresh data object and hands it to the config data to add, overwrite
 * or remove. Spinners start unfocusable so that the first selection event each one receives is
 * ignored.
 */
package norririo.maruta.vehiclewood;

import norririo.maruta.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import norririo.maruta.SousekiApplication;
import norririo.maruta.VehicleWoodConfigActivity;
import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.data.dfSmzInterData;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;
import norririo.maruta.screen.OverlayView;

/**
 * 車両・材設定画面
 */
public class VehicleWoodConfigView extends OverlayView
                                   implements View.OnClickListener,
                                              AdapterView.OnItemSelectedListener,
                                              CompoundButton.OnCheckedChangeListener {

	/**
	 * Hosting activity, taken from the constructor's Context by a cast; every read and write of
	 * the vehicle and wood lists goes through its getConfigData().
	 */
	private VehicleWoodConfigActivity activity7	=	null;
	private SousekiApplication	app;
	// サブビューのメンバ変数
	//---------------------------------------------
	// 車両データ
	private Spinner		carModelSpinner;	// 車種選択
	private TextView	vehicleIdText;	// 車両ID
	private EditText	vehicleNameInput;	// 車両名
	private EditText	vehicleWidthInput;	// 車両幅
	private EditText	vehicleHeightInput; // 車両高
	private EditText	stantionHeightInput; // 積載高
	//---------------------------------------------
	// 材データ
	private Spinner		woodCountSpinner;	// 材選択
	private TextView	woodIdText;	// 材ID
	private EditText	woodWidthInput;	// 材長
	private EditText	woodVoidRateInput;	// 空隙
	//---------------------------------------------
	// ボタン
	private Button		deleteVehicleButton;	// 車両データ削除
	private Button		addVehicleButton;	// 車両データ追加
	private Button		saveVehicleButton;	// 車両データ上書き
	private Button		saveWoodButton;	// 材データ上書き

	public VehicleWoodConfigView(Context context) {
		super(context);

		// Because of this cast the view can only be built with a VehicleWoodConfigActivity as its
		// context; any other Context throws ClassCastException.
		this.activity7 = (VehicleWoodConfigActivity) context;
		this.app = (SousekiApplication)this.activity7.getApplication();

		// initViews ends with showWood(0), so at least one wood record must already exist when the
		// view is constructed.
		initViews(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		show2();
		setClickable(true);
	}

	@Override
	public int onCancel() {
		return 1;
	}

	@Override
	public void onOk() {
		// Does the same as cancel; the returned code is discarded.
		onCancel();
	}

	/**
	 * Spinner adapters are filled here rather than in initViews, so until the view is shown both
	 * spinners have no entries to select.
	 */
	@Override
	protected void onShown() {
		//---------------------------------------
		// データ読込み
		//---------------------------------------
		// プルダウン初期化
		// 車両
		loadVehicleSpinner();
		// 材
		loadWoodSpinner();

		return;
	}

	// ビュー初期化
	private void initViews( Context context) {

		// Inflating with attachToRoot true adds the layout's views as children of this view, which
		// is why the findViewById calls on this view that follow can find them.
		LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// レイアウトxmlからレイアウトオブジェクト取得.
		inflater.inflate(R.layout.br_vehiclewoodconfig, this, true);

		//---------------------------------------------
		// コントロール構築
		//---------------------------------------------
		// 車両データ
		// 車種スピナ
		this.carModelSpinner	=	(Spinner)	findViewById(R.id.Spin_CarModel);
		// id
		this.vehicleIdText	=	(TextView)	findViewById(R.id.txt_VehicleID);
		// name
		this.vehicleNameInput	=	(EditText)	findViewById(R.id.ED_VehicleName);
		// width
		this.vehicleWidthInput	=	(EditText)	findViewById(R.id.ED_VehicleWidth);
		// height
		this.vehicleHeightInput	=	(EditText)	findViewById(R.id.ED_VehicleHeight);
		//stantionHeight
		this.stantionHeightInput =(EditText)findViewById(R.id.ed_Stantion_Height);
		// 材データ
		// 材スピナ
		this.woodCountSpinner	=	(Spinner)	findViewById(R.id.sp_Jushu);
		// id
		this.woodIdText	=	(TextView)	findViewById(R.id.txt_WoodID);
		// 材長
		this.woodWidthInput	=	(EditText)	findViewById(R.id.ED_WoodWidth);
		// 空隙
		this.woodVoidRateInput	=	(EditText)	findViewById(R.id.ED_WoodVoidRate);
		// ボタン初期化
		this.deleteVehicleButton	=	(Button)	findViewById(R.id.btn_DeleteVehicle);
		this.addVehicleButton	=	(Button)	findViewById(R.id.btn_AddVehicle);
		this.saveVehicleButton	=	(Button)	findViewById(R.id.btn_SaveVehicle);
		this.deleteVehicleButton.setOnClickListener(this);
		this.addVehicleButton.setOnClickListener(this);
		this.saveVehicleButton.setOnClickListener(this);
		this.saveWoodButton	=	(Button)findViewById(R.id.btn_SaveWood);
		this.saveWoodButton.setOnClickListener(this);

		//---------------------------------------------
		// コントロール制御
		//---------------------------------------------
		// 車種スピナ
		this.carModelSpinner.setFocusable(false);
		// Setting focusable false works together with onItemSelected. While the spinner is
		// unfocusable, that method swallows the event and makes it focusable. The first selection
		// event, typically the one fired when the adapter is first laid out, therefore does not
		// overwrite the form.
		this.carModelSpinner.setOnItemSelectedListener(this);
		// 材スピナ
		this.woodCountSpinner.setFocusable(false);
		this.woodCountSpinner.setOnItemSelectedListener(this);


		//---------------------------------------------
		// データ表示
		//---------------------------------------------

		// 車両初期化
		showVehicle( 0 );
		// 材初期化
		showWood( 0 );

		return;
	}

	// 車両データ表示
	private void showVehicle( int pos ){
		// Position 0 is the blank new-record entry: fields are cleared and only Add is enabled. As
		// a result, Delete and Overwrite can be pressed only while a real vehicle (position 1 or
		// higher) is selected.
		if( pos == 0 ){
			// 新規
			this.vehicleIdText.setText( "" );
			this.vehicleNameInput.setText( "" );
			this.vehicleWidthInput.setText( "" );
			this.vehicleHeightInput.setText( "" );
			this.stantionHeightInput.setText( "" );
			this.deleteVehicleButton.setEnabled( false );
			this.addVehicleButton.setEnabled( true );
			this.saveVehicleButton.setEnabled( false );
		}else{
			// 編集
			dfSmzInterData	vehicleData	=	(dfSmzInterData) this.activity7.getConfigData().GetVehicleDataArray().get(pos - 1);
			this.vehicleIdText.setText( vehicleData.GetSelectorByParam(0) );
			this.vehicleNameInput.setText( vehicleData.GetTitle() );
			this.vehicleWidthInput.setText( vehicleData.GetSelectorByParam(1) );
			this.vehicleHeightInput.setText( vehicleData.GetSelectorByParam(2) );
			this.stantionHeightInput.setText(vehicleData.GetSelectorByParam(3));
			this.deleteVehicleButton.setEnabled(true);
			this.addVehicleButton.setEnabled(false);
			this.saveVehicleButton.setEnabled(true);
		}
		return;
	}

	// 材データ表示
	private void showWood(int pos ){
		// Wood positions match wood indexes one to one; get(pos) throws IndexOutOfBoundsException
		// when the list has no entry at pos, for example an empty list at pos 0.
		dfSmzInterData woodData = (dfSmzInterData)this.activity7.getConfigData().GetWoodDataArray().get(pos);
		this.woodIdText.setText(woodData.GetSelectorByParam(0));
		this.woodWidthInput.setText(woodData.GetSelectorByParam(1));
		this.woodVoidRateInput.setText(woodData.GetSelectorByParam(2));
		return;

	}

	// 車両スピナ読み出し
	private void loadVehicleSpinner(){
		// ↓に使用するデータをセットする

		ArrayList<dfSmzInterData>	arr	=	this.activity7.getConfigData().GetVehicleDataArray();
		int dataCount = arr.size();
		// The array has one slot more than the data count for the blank first entry; with 3
		// vehicles it becomes ["", t1, t2, t3].
		String[] titleArr = new String[dataCount+1];
		String newTitle	=	new String("");
		titleArr[0] = newTitle;
		int idx = 1;
		for( dfSmzInterData idata : arr )
		{
			newTitle = new String( idata.GetTitle() );
			titleArr[idx] = newTitle;
			idx++;
		}

		// ArrayAdapter というアダプターのクラスがあるのでそこを利用する。
		// 第一引数にはアクティビティーがくる。第二引数には、ここを変えることで色々スピナーの形を
		// 変えることもできるがまずは初期値のandroid.R.layout.simple_spinner_itemにしておく。
		// 第三引数には配列titleArrを入れる。
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity7, android.R.layout.simple_spinner_item, titleArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// SpinnerにAdapterをセットする
		this.carModelSpinner.setAdapter(adapter);
	}

	// 材スピナ読み出し
	private void loadWoodSpinner(){
		// There is no blank entry here, because this view offers no way to add or remove wood
		// records, only to overwrite them.
		ArrayList<dfSmzInterData>	arr	=	this.activity7.getConfigData().GetWoodDataArray();
		int len = arr.size();
		String[]	strArray = new String[len];
		int i = 0;
		for( dfSmzInterData idata: arr){
			strArray[i] = new String(idata.GetTitle());
			i++;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity7, android.R.layout.simple_spinner_item, strArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.woodCountSpinner.setAdapter(adapter);

	}
	// 車両データ入力チェック
	private boolean validateVehicle(){
		String	vehicleTitle		=	this.vehicleNameInput.getText().toString();
		String	vehicleWidth		=	this.vehicleWidthInput.getText().toString();
		String	vehicleHeight		=	this.vehicleHeightInput.getText().toString();
		String	stantionHeight		=	this.stantionHeightInput.getText().toString();
		// Only emptiness is checked; the size texts are not parsed, so non-numeric values pass
		// validation.
		if( vehicleTitle.equals( "" ) ){
			// 車両名未定
			Toast.makeText(activity7, "車両名を入力してください", Toast.LENGTH_SHORT ).show();
			return false;
		}
		if( vehicleWidth.equals( "" ) ){
			// 幅未定
			Toast.makeText(activity7, "横を入力してください", Toast.LENGTH_SHORT ).show();
			return false;
		}
		if( vehicleHeight.equals( "" ) ){
			// 奥行き未定
			Toast.makeText(activity7, "奥行きを入力してください", Toast.LENGTH_SHORT ).show();
			return false;
		}
		if( stantionHeight.equals( "" )){
			// 積載高未定
			Toast.makeText(activity7, "積載高を入力してください", Toast.LENGTH_SHORT ).show();
			return false;
		}

		//車種重複チェック
		int count = this.carModelSpinner.getCount();
		for( int i = 0 ; i < count; i++ ){
			if( vehicleTitle.equals( this.carModelSpinner.getAdapter().getItem(i).toString() ) ){
				if( this.carModelSpinner.getSelectedItemPosition() != i ){
					// 名前が重複していたら追加しない
					Toast.makeText(activity7, "車両名が重複しております", Toast.LENGTH_SHORT ).show();
					return false;
				}
			}
		}
		return true;
	}

	// 材データ入力チェック
	private boolean validateWood(){
		// Only emptiness is checked; buildWoodData later passes the length to Double.parseDouble,
		// which throws NumberFormatException on non-numeric text.
		String woodWidth = this.woodWidthInput.getText().toString();
		String woodVoidRate = this.woodVoidRateInput.getText().toString();
		if(woodWidth.equals("")){
			// 材長未定
			Toast.makeText(activity7, "材長を入力してください", Toast.LENGTH_SHORT ).show();
			return false;

		}
		if(woodVoidRate.equals("")){
			Toast.makeText(activity7, "空隙を入力してください", Toast.LENGTH_SHORT ).show();
			return false;
		}

		return true;
	}
	// 車両データを組み立て
	private dfSmzInterData buildVehicleData(){
		dfSmzInterData	vehicleData = new dfSmzInterData();
		vehicleData.SetTitle( this.vehicleNameInput.getText().toString() );
		vehicleData.SetTitleYomi( this.vehicleNameInput.getText().toString() );
		// データの種類設定
		vehicleData.SetDNZDataType( norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_VEHICLE );
		// Overwrite also builds through this method; an overwritten vehicle keeps its existing ID,
		// while a new vehicle receives a freshly computed ID.
		int newIndex = 0;
		// The candidate ID becomes the larger of count+1 and the highest existing ID+1. Example:
		// three vehicles with IDs 0001, 0005 and 0002 start the candidate at 4; the loop raises it
		// to 6 on reaching 5, giving "0006". Integer.parseInt throws NumberFormatException if any
		// stored ID is not an integer.
		int	lastIndex = this.activity7.getConfigData().GetVehicleDataArray().size();
		newIndex = lastIndex + 1;
		// 既存IDと重複しないIDを設定
		for( int i = lastIndex-1 ; i >= 0 ; i-- ){
			int id = Integer.parseInt( ((dfSmzInterData)this.activity7.getConfigData().GetVehicleDataArray().get(i)).GetSelectorByParam(0));
			if( newIndex <= id )
			{
				newIndex = id+1;
			}
		}
		// IDセット
		int selPos = this.carModelSpinner.getSelectedItemPosition();
		// A selected real vehicle (position 1 or higher) supplies its own ID. Position 0, the only
		// state in which Add is enabled, gets the new zero-padded ID, such as "0006".
		String vehicleId = ( selPos > 0 )
				? this.activity7.getConfigData().GetVehicleDataArray().get(selPos - 1).GetSelectorByParam(0)
				: String.format("%04d", newIndex);
		// The four SetSelector calls run in the order ID, width, height, stantion height, the same
		// order in which showVehicle reads params 0 to 3.
		vehicleData.SetSelector(-1, vehicleId );
		// 車両幅セット
		vehicleData.SetSelector(-1, this.vehicleWidthInput.getText().toString() );
		//車両高セット
		vehicleData.SetSelector(-1, this.vehicleHeightInput.getText().toString());
		//積載高セット
		vehicleData.SetSelector(-1, this.stantionHeightInput.getText().toString());

		// 転写
		vehicleData.SetSelectorYomi( -1, vehicleId );
		// The yomi list mirrors the selector values one for one, in the same order.
		vehicleData.SetSelectorYomi( -1, this.vehicleWidthInput.getText().toString() );
		vehicleData.SetSelectorYomi( -1, this.vehicleHeightInput.getText().toString());
		vehicleData.SetSelectorYomi(-1, this.stantionHeightInput.getText().toString());
		return vehicleData;
	}

	// 材データを組み立て
	private dfSmzInterData buildWoodData(){
		dfSmzInterData woodData	=	new dfSmzInterData();
		// IDは変更しない
		// 名称変更不可
		dfSmzInterData	curData	=	this.activity7.getConfigData().GetWoodDataArray().get(this.woodCountSpinner.getSelectedItemPosition());
		// Title, reading and ID are copied from the selected wood record, so only length and void
		// rate come from the inputs.
		woodData.SetTitle(curData.GetTitle());
		woodData.SetTitleYomi( curData.GetTitleYomi());
		// データの種類設定
		woodData.SetDNZDataType( norririo.maruta.data.dfSmzInterData.DnzType.DNZTYPE_WOOD );
		woodData.SetSelector(-1, curData.GetSelectorByParam(0));
		// 材長
		double temp = Double.parseDouble(this.woodWidthInput.getText().toString());
		// The rounded value is stored through String.valueOf(double), so the stored text takes
		// Java's double form (for example 4.0 for a whole value) rather than what was typed. The
		// same text goes to the yomi list below.
		temp = GeometryUtil.roundDecimal(temp,2,3);
		woodData.SetSelector(-1, String.valueOf(temp));
		// 空隙
		woodData.SetSelector(-1, this.woodVoidRateInput.getText().toString());
		//転写
		woodData.SetSelectorYomi(-1,curData.GetSelectorByParam(0));
		woodData.SetSelectorYomi(-1,String.valueOf(temp));
		woodData.SetSelectorYomi(-1, this.woodVoidRateInput.getText().toString());
		return woodData;
	}


	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		Spinner	sp	=	(Spinner) arg0;
		// After the first swallowed event the spinner stays focusable. Selection events after
		// later adapter rebuilds, such as those from loadVehicleSpinner after an add or delete,
		// are therefore handled normally.
		if( !sp.isFocusable() ){
			// 初期化時のイベントを無視
			sp.setFocusable(true);
			return;
		}
		int dlgID = sp.getId();
		try{
			// One listener serves both spinners, so they are told apart by view ID.
			if( dlgID == R.id.Spin_CarModel ){
				// 車種スピナ
				showVehicle( sp.getSelectedItemPosition() );
			}else if( dlgID == R.id.sp_Jushu ){
				// 材スピナ
				showWood( sp.getSelectedItemPosition() );
			}
		}catch (Throwable e) {
			// Any exception from showVehicle or showWood, such as an out-of-range index, is caught
			// and dropped without any message to the user.
			e.toString();
		}
		return;

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// On its first change while unfocusable, the button is only made focusable, mirroring the
		// spinner handling; nothing else happens.
		if( ! arg0.isFocusable() ){
			arg0.setFocusable(true);
		}
	}

	@Override
	public void onClick( View v) {
		// Returns before any button is identified when AppGlobals.ClickGuard.canClick() is false.
		if( !AppGlobals.ClickGuard.canClick() ){
			return;
		}
		int ID	=	v.getId();

		// 車両ボタン
		if( ID == R.id.btn_DeleteVehicle  ){
			// 削除
			if(this.activity7.getConfigData().GetVehicleDataArray().size() > 1){
				VehicleWoodConfigActivity currentActivity;
				currentActivity = this.activity7;
				// Deletion is offered only when more than one vehicle exists, so the list never
				// becomes empty. The callback reads the spinner position at the time the user
				// answers, not when the button was pressed.
				AlertDialogHelper.showChoiceDialog( currentActivity, "データ削除確認", "1件削除して宜しいですか?",
						"はい", "いいえ", new ResultCallback() {
								@Override
								public void onResult(Bundle resultData, boolean isPositive) {
									// Only the "result" flag in resultData decides; the isPositive
									// argument is not read, and a null bundle counts as no.
									if ((resultData != null)
											&& resultData.getBoolean("result")) {
										// Delete is enabled only at positions 1 and above, so
										// position-1 is a valid vehicle index here.
										VehicleWoodConfigView.this.activity7
												.getConfigData()
												.RemoveVehicleData(
														VehicleWoodConfigView.this.carModelSpinner
																.getSelectedItemPosition() - 1);
										// Rebuilding the spinner makes titles and positions match
										// the list again; showVehicle(0) then clears the form and
										// re-enables only Add.
										VehicleWoodConfigView.this
												.loadVehicleSpinner();
										VehicleWoodConfigView.this
												.showVehicle(0);
									}
								}
							});
			}
			else{
				Toast.makeText(activity7, "レコードを0件にすることは出来ません", Toast.LENGTH_SHORT ).show();
			}

		}
		else if( ID == R.id.btn_AddVehicle ){
			// Validation runs before the dialog; buildVehicleData reads the inputs again only
			// after the user confirms.
			if(!this.validateVehicle()){
				return;
			}
			VehicleWoodConfigActivity currentActivity;
			currentActivity = this.activity7;
			AlertDialogHelper.showChoiceDialog( currentActivity, "データ追加確認", "1件追加して宜しいですか?",
					"はい", "いいえ", new ResultCallback() {
							@Override
							public void onResult(Bundle resultData, boolean isPositive) {
								if ((resultData != null)
										&& resultData.getBoolean("result")) {
									// Add is enabled only at position 0, so buildVehicleData
									// assigns a new ID here. This branch passes -1 as the index,
									// where the overwrite branch passes an existing index.
									dfSmzInterData vehicleData = buildVehicleData();
									VehicleWoodConfigView.this.activity7
											.getConfigData()
											.SetDNZVehicleData(-1, vehicleData);
									VehicleWoodConfigView.this
											.loadVehicleSpinner();
									VehicleWoodConfigView.this.showVehicle(0);
									Toast.makeText(
											VehicleWoodConfigView.this.activity7,
											"追加しました", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});

		}
		else if( ID == R.id.btn_SaveVehicle ){

			// 上書き
			if( !this.validateVehicle() ){
				return;
			}
			VehicleWoodConfigActivity currentActivity;
			currentActivity = this.activity7;
			AlertDialogHelper.showChoiceDialog( currentActivity, "データ上書き確認", "1件上書きして宜しいですか?",
					"はい", "いいえ", new ResultCallback() {
							@Override
							public void onResult(Bundle resultData, boolean isPositive) {
								if ((resultData != null)
										&& resultData.getBoolean("result")) {
									// With a real vehicle selected, the rebuilt record keeps that
									// vehicle's ID and is written back at index position-1.
									dfSmzInterData vehicleData = buildVehicleData();
									VehicleWoodConfigView.this.activity7
											.getConfigData()
											.SetDNZVehicleData(
													VehicleWoodConfigView.this.carModelSpinner
															.getSelectedItemPosition() - 1,
													vehicleData);
									// The spinner is rebuilt because the overwritten vehicle's
									// title may have changed.
									VehicleWoodConfigView.this
											.loadVehicleSpinner();
									VehicleWoodConfigView.this.showVehicle(0);
									Toast.makeText(
											VehicleWoodConfigView.this.activity7,
											"上書きしました", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});

		}
		else if (ID == R.id.btn_SaveWood ){
			// 上書き
			if( !this.validateWood() ){
				return;
			}
			VehicleWoodConfigActivity currentActivity;
			currentActivity = this.activity7;
			AlertDialogHelper.showChoiceDialog( currentActivity, "データ上書き確認", "1件上書きして宜しいですか?",
					"はい", "いいえ", new ResultCallback() {
							@Override
							public void onResult(Bundle resultData, boolean isPositive) {
								if ((resultData != null)
										&& resultData.getBoolean("result")) {
									// Wood titles are copied unchanged, so the wood spinner's
									// labels stay correct and the spinner is not rebuilt after an
									// overwrite.
									dfSmzInterData woodData = buildWoodData();
									VehicleWoodConfigView.this.activity7
											.getConfigData()
											.SetDNZWoodData( VehicleWoodConfigView.this.woodCountSpinner.getSelectedItemPosition(), woodData );
									Toast.makeText(
											VehicleWoodConfigView.this.activity7,
											"上書きしました", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
		}
	}

}
