/*
 * Activity with two buttons: one reads circle rows from a fixed save file on the SD card and hands
 * them to PathLoader, the other starts CameraActivity and shows the returned photo filename.
 * Results of started activities go through a small registry: register stores a callback, and
 * optionally a Bundle or work object, under a new request code, and onActivityResult passes that
 * code to deliverResult, which looks them up and calls the callback. The maps are guarded by
 * synchronizing on the handler object.
 */
package norririo.maruta.testui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import norririo.maruta.R;
import norririo.maruta.arcpath.Circle;
import norririo.maruta.arcpath.PathLoader;
import norririo.maruta.camera.ui.DialogHelper;
import norririo.maruta.camera.util.CommonUtils;

public class TestActivity extends Activity implements View.OnClickListener 
{
	public static TestActivity instance;
	
	/**
	 * 空き容量(MB)を返す
	 * @return 空き容量(MB)、取得失敗時は-1
	 */
	public static int getFreeSpaceMb() {
		try {
			String sdPath = CommonUtils.getSdcardPath();
			android.os.StatFs sdStatFs = new android.os.StatFs(sdPath);
			// Doubles keep the block product from overflowing int; e.g. 10000 blocks of 4096 bytes
			// give about 39.06 MB, truncated to 39.
			double sdFreeMB = ((double)sdStatFs.getAvailableBlocks() * (double)sdStatFs.getBlockSize()/(double)(1024*1024));
			return (int)sdFreeMB;
		} catch (Throwable t) {
			return -1;
		}
	}

	
	public interface ResultCallback {
		public void onResult(int requestCode, int resultCode, Intent data, Object work);
	}
	
	Handler handler = new Handler();
	/**
	 * The counter is static, so request codes keep rising across instances, while the maps belong
	 * to each instance.
	 */
	protected static int requestCounter = 0;
	protected HashMap<Integer,ResultCallback> callbacks = new HashMap<Integer,ResultCallback>();
	protected HashMap<Integer,Bundle> bundles = new HashMap<Integer,Bundle>();
	protected HashMap<Integer,Object> objects = new HashMap<Integer,Object>();
	
	/**
	 * コールバックの登録
	 * @param in 結果に付けて返すバンドル
	 * @param callback 結果コールバックオブジェクト
	 * @return リクエストコード
	 */
	public int register(Bundle in, ResultCallback callback) {
		synchronized(handler) {
			// Pre-increment makes the first code 1.
			requestCounter++;
			callbacks.put(requestCounter, callback);
			bundles.put(requestCounter, in);
			return requestCounter;
		}
	}

	/**
	 * コールバックの登録
	 * @param work オプションオブジェクト
	 * @param callback 結果コールバックオブジェクト
	 * @return リクエストコード
	 */
	public int register(Object work, ResultCallback callback) {
		synchronized(handler) {
			requestCounter++;
			callbacks.put(requestCounter, callback);
			objects.put(requestCounter, work);
			return requestCounter;
		}
	}

	/**
	 * コールバックの登録
	 * @param callback 結果コールバックオブジェクト
	 * @return リクエストコード
	 */
	public int register(ResultCallback callback) {
		synchronized(handler) {
			requestCounter++;
			callbacks.put(requestCounter, callback);
			return requestCounter;
		}
	}

	/**
	 * 結果の配送
	 * @param requestCode リクエストコード
	 * @param resultCode 結果コード
	 * @param data 結果データ
	 * @return 処理ができたか否か
	 */
	public boolean deliverResult(int requestCode, int resultCode, Intent data){
		synchronized(handler) {
			ResultCallback callback = null;
			Bundle bundle = null;
			Object work = null;
			try {
				callback = callbacks.get(requestCode);
				bundle = bundles.get(requestCode);
				work = objects.get(requestCode);
			} catch(Throwable t) {
			}

			// An unknown code returns false; otherwise the callback entry is removed so each code
			// is delivered at most once.
			if(callback == null) {
				return	false;
			} else {
				callbacks.remove(requestCode);

				if(bundle != null) {
					// A null result Intent is replaced so the registered Bundle still reaches the
					// callback under INNERBUNDLE.
					if(data == null) {
						data = new Intent();
					}
					data.putExtra("INNERBUNDLE", bundle);
					bundles.remove(requestCode);
				}

				// The callback runs while the handler lock is still held.
				callback.onResult(requestCode, resultCode, data, work);
				return	true;
			}
		}
	}

	@Override
	public void finish(){
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		deliverResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    TestActivity.instance = this;
	    setContentView(R.layout.testlayout);
	    findViewById(R.id.button1).setOnClickListener(this);
	    findViewById(R.id.buttonsmoozgaisyuu).setOnClickListener(this);
	    
	    getFreeSpaceMb();
	}
	
	@Override
	public void onClick(View arg0) {
		
		int id = arg0.getId();
		if(id == R.id.buttonsmoozgaisyuu){
			ArrayList<String> files = new ArrayList<String>();
			files.add(CommonUtils.getSdcardPath()+"1. 丸3点.save");

			for(int i=0;i<files.size();i++){
				String strFilePath = files.get(i);
				String strDataText = "";
				ArrayList<String> strLineList = new ArrayList<String>();
				CommonUtils.readLines(strFilePath, strLineList);
				ArrayList<Circle> arCircle = new ArrayList<Circle>();
				int nLineCnt = strLineList.size();
				for (int j = 0; j < nLineCnt; j ++) {
					strDataText = strLineList.get(j);
					// Each row is split on commas: field 0 is ignored and fields 1 to 3 give x, y
					// and radius, so "3,1.5,2.0,0.8" becomes center (1.5, 2.0) with radius 0.8.
					// Short or unparsable rows are dropped by the catch.
					String[] strLatLonHanteiPoint = strDataText.split("\\,");	//計測点座標を分解する
					Circle workCircle = new Circle();
					try {
						workCircle.center.x = Double.parseDouble(strLatLonHanteiPoint[1]);
						workCircle.center.y = Double.parseDouble(strLatLonHanteiPoint[2]);
						workCircle.radius = Double.parseDouble(strLatLonHanteiPoint[3]);
						arCircle.add(workCircle);
					} catch (Throwable t) {
						//変換エラーはスルーしても良い
					}
				}
				PathLoader loader = new PathLoader();
				loader.computeFromModel(arCircle);
				// Blocks the calling thread for 1.1 seconds after each file.
				try{Thread.sleep(1100);}catch(Throwable t){}
			}
			return;
		}
		
	    if(arg0.getId() == R.id.button1) {
	    	// The cast selects the Object overload; a bare null would go to the more specific
	    	// Bundle overload.
	    	int reqcode = register((Object) null, new ResultCallback() {
				
				@Override
				public void onResult(int requestCode, int resultCode, Intent data,
						Object work) {
					if(data == null) {
						Toast.makeText(TestActivity.this, "result", Toast.LENGTH_LONG).show();

					} else {
						Bundle bundle = data.getExtras();

						bundle.getString("version");
						// The dialog appears only when the returned filename is non-empty.
						String strSavedPhotoFilename = bundle.getString("saved_jpegfile");

						if(strSavedPhotoFilename.compareTo("") != 0) {
							DialogHelper.showMessage(TestActivity.this, "確認", strSavedPhotoFilename);
						}
					}

				}
			});
			Intent intent = new Intent();
			intent.setClass(this, norririo.maruta.camera.CameraActivity.class);
			intent.putExtra("indata_LatLonString", "43-4-18.98108400,141-21-1.7858899554433,0");
	    	try{
	    		// The request code ties the camera result back to this callback through
	    		// onActivityResult; a failure to start is ignored and the callback stays
	    		// registered.
	    		startActivityForResult(intent, reqcode);
	    	} catch (Throwable t) {
	    	}
		}
	}
}
