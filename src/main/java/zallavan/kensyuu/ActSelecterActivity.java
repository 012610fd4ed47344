/*
 * Gatekeeps app startup: it blocks a second live instance, asks for missing runtime permissions,
 * and then starts ActHardInfoOutActivity to decide how the licence expiry is checked. Every child
 * activity is started for result through a request-code table: addCallback/addCallbackWithData
 * store a listener under a new code, and onActivityResult hands each result to dispatchResult,
 * which removes and runs that listener. The time used for the check comes from GpsTimeLimit, from
 * a cache load, or from a GPS/NTP source the user picks and ActStarter launches. A signed time
 * goes through applyCachedTime, and continueStartup then launches the system activity. The static
 * instance field and AppKensyuuApplication.pendingCount carry state across recreations of this
 * activity.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import be.solvifen.time.ActStarter;

import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ValueTask;
import zallavan.kensyuu.control.DeferredSizeLayout;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.license.GpsTimeLimit;
import zallavan.kensyuu.license.LicenseManager;

import java.io.File;
import java.util.HashMap;

public class ActSelecterActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Holds the live activity for duplicate-start suppression in onCreate; onDestroy clears it
	 * only while it still points at this object, and showTimeSourceDialog builds its intent from
	 * it.
	 */
	static ActSelecterActivity instance = null;
	public static final String GPS_LABEL = "GPS";
	public static final String NTP_LABEL = "NTP(インターネット環境が必要です)";
	
	boolean sourceEnabled = true;
	/**
	 * Used both as the lock guarding the callback tables and as the queue for posted dialogs and
	 * delayed restarts.
	 */
	Handler handler = new Handler();

	/**
	 * Shown by setupLayout; when both this and durationText are empty, the gpsseigenbase panel is
	 * hidden.
	 */
	private String dateText = "";
	private String durationText ="";
	/**
	 * Filled by securityChecker.fillExpiry and read by every ExpiryChecker built in this class.
	 */
	private CalendarDate expiry = new CalendarDate();
	/**
	 * Set when launching the cache activity throws; it only changes which toast a later null
	 * result shows.
	 */
	private boolean cacheFailed = false;
	private boolean ntpFailed = false;
	
	// コールバック実行用
	protected static int requestCounter = 0;
	/**
	 * requestCounter is static, so codes stay unique across instances; both tables are keyed by
	 * that code.
	 */
	protected HashMap<Integer, Object> extras = new HashMap<Integer, Object>();
	protected HashMap<Integer, ActivityResultListener> callbacks = new HashMap<Integer, ActivityResultListener>();
	
	/**
	 * Finishes this screen and starts a new instance of act's class, so onCreate runs every check
	 * again; failures are swallowed.
	 */
	private void restartActivity(Activity act) {
		try {
			finish();
			Intent intent = new Intent();
			intent.setClass(act, act.getClass());
			act.startActivity(intent);
		}catch(Throwable e) {}
	}
	
	/**
	 * Increments the shared counter under the handler lock and returns the new value; with the
	 * counter at 3, the listener is stored under 4 and 4 is returned.
	 */
	public int addCallback(ActivityResultListener listener) {
		synchronized(handler) {
			requestCounter++;
			callbacks.put(requestCounter, listener);
			return requestCounter;
		}
	}

	/**
	 * Stores src even when it is null, so dispatchResult can hand the same object back as the
	 * listener's extra.
	 */
	public int addCallbackWithData(Object src, ActivityResultListener listener) {
		synchronized(handler) {
			requestCounter++;
			callbacks.put(requestCounter, listener);
			extras.put(requestCounter, src);
			return requestCounter;
		}
	}
	
	/**
	 * Callers compare the result with the literal "success"; a code of 1 maps to it, -1 to the
	 * error text, and any other code to the cancel text.
	 */
	protected String describeAuthResult(String signed) {
		int resultc = LicenseManager.ExpiryChecker.resultFromMessage(signed);
		if(resultc == 1){
			return "success";
		}else if(resultc == -1){
			// エラー発生時の認証処理
			return "エラーが発生しました。\n当アプリは起動できません。";
		}else{
			// キャンセル発生時の認証処理
			return "キャンセルしました。\n当アプリは起動できません。";
		}
	}
	
	/**
	 * Asks ActStarter to load the cached time for the current kido id; the registered listener
	 * handles the reply.
	 */
	protected void loadCacheTime() {
		try{
			Intent intent = new Intent(this, ActStarter.class);
			intent.putExtra("kido_style", "Cache_Load_V1");   
			intent.putExtra("kidoid", CalendarDate.currentKidoId());
			startActivityForResult(intent, addCallbackWithData(null, new ActivityResultListener() {
				@Override
				public void onResult(int requestCode, int returnCode, Intent data, Object extra) {
					// A null intent means no result came back; a null or empty auth_result leaves
					// message empty, which also lands in the failure branch.
					if(data != null){
						Bundle bundle = data.getExtras();
						String auth_result = bundle.getString("key.StringData");
						String version = bundle.getString("version");
						String message = "";
						if(auth_result != null && auth_result.compareTo("") != 0) {
							message = describeAuthResult(auth_result);
						}
						if(message.compareTo("success") == 0) {
							// 成功
							Toast.makeText(ActSelecterActivity.this,"期限管理時刻キャッシュを使用しました", Toast.LENGTH_LONG).show();
							applyCachedTime(auth_result);
						}else{
							Toast.makeText(ActSelecterActivity.this,"期限管理時刻キャッシュの取得失敗", Toast.LENGTH_LONG).show();
							scheduleDialog(1);
						}
					}else{
						if(cacheFailed){
							Toast.makeText(ActSelecterActivity.this,"Example社製時刻取得ソフトがインストールされていません", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(ActSelecterActivity.this,"期限管理時刻キャッシュの取得失敗", Toast.LENGTH_LONG).show();
						}
						scheduleDialog(1);
					}
				}
				
			}));
		} catch (Throwable e) {
			// If the launch throws, no listener ever fires; the flag only switches a later toast
			// to the not-installed text.
			cacheFailed = true;
		}
	}
	
	/**
	 * Posting defers the dialog until the current callback returns; method is unpacked but the
	 * same dialog appears for every value.
	 */
	protected void scheduleDialog(int method) {
		handler.post(new ValueTask(method){
			@Override
			public void run() {
				int which = (Integer)value;
				showTimeSourceDialog();
			}
			
		});
	}
	
	/**
	 * When checkGpsLimit returns true, its status and remaining texts are copied and startup
	 * continues; the callback given to it schedules the time-source dialog.
	 */
	protected void fetchTimeInfo(boolean ignoreCache) {
		GpsTimeLimit limit = new GpsTimeLimit();
		if(limit.checkGpsLimit(this, new ResultCallback(){
			@Override
			public void DissmasFunction(Bundle bundle, boolean result) {
				scheduleDialog(0);
			}
		})){
			dateText = limit.status;
			durationText = limit.remaining;
			continueStartup();
			return;
		}
	}
	
	/**
	 * Fetches and removes the listener and extra under the handler lock, so each code fires at
	 * most once, and runs the listener while still holding the lock; it returns false for a code
	 * with no listener.
	 */
	public boolean dispatchResult(int requestCode, int returnCode, Intent data) {
		synchronized(handler) {
	    	ActivityResultListener listener = null;
	    	Object extra = null;
	    	try{
	    		listener = callbacks.get(requestCode);
	        	try{
		    		callbacks.remove(requestCode);
		    		extra = extras.get(requestCode);
		    		extras.remove(requestCode);
		    	}catch(Throwable t){}
	    	}catch(Throwable t){}
	    	if (listener != null) {
	    		listener.onResult(requestCode, returnCode, data, extra);
	    		return true;
	    	}
    	}
    	return false;
	}
	
    /**
     * Items are matched by reference (==), which works because the array holds the same constant
     * objects as GPS_LABEL and NTP_LABEL; any other item finishes the activity.
     */
    protected void showTimeSourceDialog() {
    	final String[] items = new String[]{ GPS_LABEL, NTP_LABEL, "キャンセル" };
    	new AlertDialog.Builder(this)
		.setTitle("期限管理認証を実施します。\r\n時間取得方法を選択してください。")
		.setItems(items, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String classStr = "";
				if(items[which] == GPS_LABEL) {
					// A marker directory on the SD card selects the NMEA interface receiver
					// instead of the plain GPS receiver.
					String extPath = CommonUtil.getSdcardPath()+"検収GPS(NMEA)取得";
					if((new File(extPath)).exists()){
						classStr = "zallavan.kensyuu#be.solvifen.time.ActSubGpsInterReceiverNM";
					}else{
						classStr = "zallavan.kensyuu#be.solvifen.time.ActSubGpsReceiver";
					}
				}else if(items[which] == NTP_LABEL){
					classStr = "zallavan.kensyuu#be.solvifen.time.ActSubNtpReceive";
				}else{
					finish();
					return;
				}
				try{
					dialog.dismiss();
					// With no live instance the dialog is dismissed and nothing is launched.
					if(instance != null) {
						Intent intent = new Intent(instance, ActStarter.class);
						intent.putExtra("kido_style", classStr);   
						intent.putExtra("kidoid", CalendarDate.currentKidoId());
						int requestCode = addCallbackWithData(null, new ActivityResultListener() {
							@Override
							public void onResult(int requestCode, int returnCode, Intent data, Object extra) {
								String message = "";
								String auth_result = "";
								// With no data, the message depends on whether an earlier launch
								// threw and set ntpFailed.
								if(data != null){
									Bundle bundle = data.getExtras();
									auth_result = bundle.getString("key.StringData");
									String version = bundle.getString("version");
									message = describeAuthResult(auth_result);
								}else{
									message = "時刻取得ソフト\u3000データ送受信エラー";
									if(ntpFailed){
										message = "Example社製時刻取得ソフトがインストールされていません";
									}
								}
								// Only the exact "success" sentinel applies the returned time;
								// every other message goes into a confirmation dialog.
								if(message.compareTo("success") == 0) {
									// 成功
									applyCachedTime(auth_result);
								}else{
									DialogHelper.showWithCallback(ActSelecterActivity.this, "確認", message,
											new ValueCallback(message){
										@Override
										public void DissmasFunction(Bundle bundle, boolean result) {
											String detail = (String)value;
											// The message text itself decides whether the download
											// page opens; the activity finishes after the dialog
											// in either case.
											if(detail.compareTo("Example社製時刻取得ソフトがインストールされていません") == 0) {
												try{
													Uri uri = Uri.parse("http://www.vendor.example/android/gettimeapply/");
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													startActivity(intent);
												}catch(Throwable t){
													
												}
											}
											finish();
										}
									});
								}
							}
						});
						startActivityForResult(intent, requestCode);
					}
				}catch(Throwable e){
					// A failed launch leaves no pending listener; the flag only changes the
					// message a later null result produces.
					ntpFailed = true;
				}
			}
		})
		.show()
		.setCanceledOnTouchOutside(false);		
    }

	/**
	 * Modes 0 and default set pendingCount to 20 or 30 before starting ActKensyuuSystemActivity
	 * and finishing; modes 1 and 2 show a toast and finish.
	 */
	protected void launchSystemActivity(int mode) {
		switch(mode){
		case 0:
			// Posting lets the current dialog or callback finish before this activity closes;
			// starting the system activity may fail silently, but finish still runs.
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					AppKensyuuApplication.pendingCount = 20;
					Intent intent = new Intent();
					intent.setClassName("zallavan.kensyuu", "zallavan.kensyuu.ActKensyuuSystemActivity");
					try{
						startActivity(intent);
					}catch(Throwable t){}
					finish();
				}
			});
			break;
		case 1:
		case 2:
			Toast.makeText(this, "当アプリには「原木」ラインナップセキュファイルが必要です", Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					AppKensyuuApplication.pendingCount = 30;
					Intent intent = new Intent();
					intent.setClassName("zallavan.kensyuu", "zallavan.kensyuu.ActKensyuuSystemActivity");
					try{
						startActivity(intent);
					}catch(Throwable t){
						t.toString();
					}
					finish();
				}
			});
			break;
		}
    }
	
    /**
     * Parses auth_result into a date, checks the expiry against it, and divides remainingDays by
     * 10,000,000 to get a value compared in seconds.
     */
    protected void applyCachedTime(String auth_result) {
    	StringBuilder builder = new StringBuilder("");
    	LicenseManager.ExpiryChecker checker = new LicenseManager.ExpiryChecker(this.expiry);
		CalendarDate currencyDate = new CalendarDate();
		currencyDate.parseDateTimeText(auth_result);
		boolean valid = checker.checkExpiry(currencyDate, builder);
		if(valid){
			final long seconds = checker.remainingDays(currencyDate) / 10000000L;
			// 24*3600*7 = 604800 seconds, one week; with at least that much left, the time is
			// saved as the GPS base and a fixed text of 70 hours (4200 minutes) is shown.
			if(seconds >= 24*3600*7){
				GpsTimeLimit.setGpsBaseTime(currencyDate.toString());
				dateText = String.format("%4d/%2d/%2d %2d:%2d'%2d",
						currencyDate.year, currencyDate.month, currencyDate.day,
						currencyDate.hour, currencyDate.minute, currencyDate.second);
				durationText = String.format("%d時間(%d分)",
						70, 4200);
				continueStartup();
			}else{
				// When less than a week is left, the notice is shown, but dismissing it still
				// continues startup.
				DialogHelper.showWithCallback(ActSelecterActivity.this, "確認",
					"使用期限が近いので「GPS無し使用可能時間」は\r\n実施されません。\r\n今後起動のたびにGPSが必要です。\r\n（当ソフトの使用期限は"+checker.expiry.format('/')+"です）",
					new ResultCallback(){
						@Override
						public void DissmasFunction(Bundle bundle, boolean result) {
							continueStartup();
						}
					});
			}
		}else{
			// A failed check shows the reason ExpiryChecker wrote into builder, then finishes.
			DialogHelper.showWithCallback(ActSelecterActivity.this, "GPS時間取得", builder.toString(),
				new ResultCallback(){
					@Override
					public void DissmasFunction(Bundle bundle, boolean result) {
						finish();
					}
				});
		}
		return;
    }
    
	/**
	 * Permission 1 alone decides whether the system activity starts; otherwise the toast appears
	 * and this activity stays open.
	 */
	protected void continueStartup() {
		boolean available_system = ActHardInfoOutActivity.securityChecker.hasPermission(1);
		ActHardInfoOutActivity.securityChecker.hasPermission(0);
		if(available_system){
			launchSystemActivity(0);
		}else{
			Toast.makeText(ActSelecterActivity.this, "当アプリには「原木(一般用)」ラインナップセキュファイルが必要です", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only selecter0 stays enabled; inflate errors are swallowed before the views are looked up.
	 */
	protected void setupLayout() {
		DeferredSizeLayout layout = new DeferredSizeLayout(this);
	    try{
			getLayoutInflater().inflate(R.layout.selecter, layout);
	   	}catch(Exception e){
	    }
		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	    findViewById(R.id.selecter0).setOnClickListener(this);
	    findViewById(R.id.selecter1).setOnClickListener(this);
	    findViewById(R.id.selecter2).setOnClickListener(this);
		findViewById(R.id.selecter1).setEnabled(false);
		findViewById(R.id.selecter2).setEnabled(false);

        ((TextView) findViewById(R.id.textView1)).setText(dateText);
        ((TextView) findViewById(R.id.textView2)).setText(durationText);
        
		if(dateText.compareTo("") == 0 && durationText.compareTo("") == 0) {
			findViewById(R.id.gpsseigenbase).setVisibility(View.GONE);
		}
	}
	
    /**
     * Every child result goes through the code table; any exception thrown by a listener is
     * swallowed here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try{
    		dispatchResult(requestCode, resultCode, data);
    	}catch(Throwable t){}
    }

    @Override
    public void finish() {
    	super.finish();
    }

    @Override
    protected void onDestroy() {
    	// A newer instance may already have replaced this one, so the field is cleared only when
    	// it still points here.
    	if(instance == this) {
    		instance = null;
    	}
    	super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// 二重起動の抑制
		if(instance != null) {
			// A finishing instance is replaced; a live one makes this onCreate return before any
			// setup.
			if(instance.isFinishing()){
				instance = null;
			}else{
				return;
			}
		}
    	instance = ActSelecterActivity.this;
		// From API 23 on, counts manifest permissions that are not granted, skipping the three
		// special entries; any shortfall requests them all, and onRequestPermissionsResult
		// continues from there.
		if(Build.VERSION.SDK_INT >= 23) {
			String[] perms = CommonUtil.getRequestedPermissions(this);
			if(perms == null) perms = new String[0];
			int lackings = 0;
			for(String perm : perms) {
				if(perm.indexOf("CTA_ENABLE_BT") != -1
					|| perm.indexOf("REQUEST_INSTALL_PACKAGES") != -1
					|| perm.indexOf("SYSTEM_ALERT_WINDOW") != -1
					|| ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED){
					continue;
				}else{
					lackings++;
				}
			}
			if(lackings > 0) {
				// マシュマロ対応
				ActivityCompat.requestPermissions(this, perms, 0);
				return;
			}
		}
    	// A non-zero pendingCount skips all checks: 20 relaunches mode 0, 10 mode 1, 30 mode 2,
    	// and any other value just returns.
    	if(AppKensyuuApplication.pendingCount != 0){
    		CommonUtil.playBeep(0);
    		if(AppKensyuuApplication.pendingCount == 20){
    			launchSystemActivity(0);
    			return;
    		}else if(AppKensyuuApplication.pendingCount == 10){
    			launchSystemActivity(1);
    			return;
    		}else if(AppKensyuuApplication.pendingCount == 30){
    			launchSystemActivity(2);
    			return;
    		}else{
    			return;
    		}
    	}
    	
		// デバイス情報初期化
		DeviceInfo.initDeviceInfo(this);
    	
		// Posted so the hardware-info activity starts after onCreate returns; its result decides
		// the expiry path.
		handler.post(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClassName("zallavan.kensyuu", "zallavan.kensyuu.ActHardInfoOutActivity");
				try{
					int requestCode = addCallbackWithData(null, new ActivityResultListener() {
						@Override
						public void onResult(int requestCode, int returnCode, Intent data, Object extra) {
							if (returnCode == Activity.RESULT_OK) {
								// 成功
						    	boolean valid_system = ActHardInfoOutActivity.securityChecker.fillExpiry(expiry);
						    	boolean gps_limited = ActHardInfoOutActivity.securityChecker.hasPermission(2);
						    	File force_gps = new File(CommonUtil.getSdcardPath()+"検収強制GPS取得");
						    	if(!valid_system && !gps_limited){
						    		// The forcing marker file replaces the expiry with fixed
						    		// values and marks both checks as passed.
						    		if(force_gps.exists()){
						    			expiry.year = 2020;
						    			expiry.month = 10;
						    			expiry.day = 30;
						    			valid_system = true;
						    			gps_limited = true;
						    		}
						    	}
						    	// When either check fails, the GPS display and settings are
						    	// cleared and startup continues without a time check.
						    	if(!valid_system || !gps_limited){
									dateText = "";
									durationText = "";
									GpsTimeLimit.resetGpsSettings();
									continueStartup();
						    	}else {
							    	LicenseManager.ExpiryChecker checker = new LicenseManager.ExpiryChecker(expiry);
						    		StringBuilder builder = new StringBuilder();
						    		// remainingDays stays 1 when checkExpiry passes, so only a
						    		// failed check whose expiry ticks are not after now reaches
						    		// the expired dialog; a failed check with a later expiry still
						    		// goes to fetchTimeInfo.
						    		boolean applyPrime = checker.checkExpiry(CalendarDate.now(), builder);
						    		long remainingDays = 1;
						    		if(!applyPrime){
						    			remainingDays = CalendarDate.toTicks(expiry) - CalendarDate.toTicks(CalendarDate.now());
						    		}
						    		if(!applyPrime && remainingDays <= 0){
						    			// 期限切れの場合はハードウェアIDを表示して終了する。
										LicenseManager manager = new LicenseManager();
										String code = manager.buildHardwareCode();
										DialogHelper.showWithCallback(ActSelecterActivity.this, "期限情報",
												builder.toString()+"\n"+"ハードウェアID: "+code,
												new ResultCallback(){
													@Override
													public void DissmasFunction(Bundle bundle, boolean result) {
														GpsTimeLimit.resetGpsSettings();
														finish();
													}
												});
							    	}else {
										fetchTimeInfo(true);
									}
						    	}
							}else{
								// Any result other than RESULT_OK ends startup.
								finish();
							}
						}
					});
					startActivityForResult(intent, requestCode);
				}catch(Throwable t){}
			}});
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
    		int[] grantResults){
    	// A request code of 0 matches the request made in onCreate; each manifest permission is
    	// checked again, since the callback alone does not prove it was granted.
    	if(requestCode == 0){
    		// ただイベントを受け取っても、必要な権限が取れているとは限らない。
    		String[] perms = CommonUtil.getRequestedPermissions(this);
    		StringBuilder builder = new StringBuilder();
    		for(String perm : perms) {
    			if(perm.indexOf("REQUEST_INSTALL_PACKAGES") != -1
    				|| perm.indexOf("SYSTEM_ALERT_WINDOW") != -1
    				|| ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED){
    				continue;
    			}
    			// The suffix keeps its leading dot: "android.permission.CAMERA" gives ".CAMERA"; a
    			// name without a dot adds no line.
    			int index = perm.lastIndexOf('.');
    			if(index != -1){
    				builder.append(perm.substring(index)+"の権限がありません\n");
    			}
    		}
    		if(builder.length() != 0){
    			builder.append("もう一度起動してください。");
    		}
    		Handler post;
    		Runnable execute;
    		// An empty builder restarts the activity after 1000 ms so onCreate runs again;
    		// otherwise the toast is shown and the activity finishes after the same delay.
    		if(builder.toString().compareTo("") == 0){
    			// 全ての権限がうまく取れた場合
        		new Handler();
        		post = handler;
        		final Activity instance = this;
        		execute = () -> restartActivity(instance);
    		}else{
    			Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
    			new Handler();
    			post = handler;
    			execute = new Runnable() {
					@Override
					public void run() {
						finish();
					}
				};
    		}
    		post.postDelayed(execute, 1000);
    	}
    }
    
    @Override
    public void onClick(View v){
    	// The three buttons map to modes 0, 1 and 2 of launchSystemActivity.
    	int id = v.getId();
    	if(id == R.id.selecter0){
    		launchSystemActivity(0);
    	}
    	if(id == R.id.selecter1){
    		launchSystemActivity(1);
    	}
    	if(id == R.id.selecter2){
    		launchSystemActivity(2);
    	}
    }
}
