/*
 * Gathers device facts (SDK level, ID strings, model, display metrics, real screen size, camera
 * preview and picture sizes) into static fields, tracks battery state, and converts dp to pixels
 * with an extra factor of screen height over 600dp. collectDeviceInfo is the entry point that
 * fills the fields. The dp, scaling and preview-matching helpers read what it stored, so they
 * should run only after it. batteryReceiver writes the battery fields under batteryLock, and the
 * battery getters read them under the same lock.
 */
package norririo.maruta.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import norririo.maruta.camera.util.CommonUtils;
import norririo.maruta.camera.model.PointL;
import norririo.maruta.camera.model.EndianDouble;

public class DeviceInfo {

		/**
		 * Holds the ANDROID_ID as left-padded to 16 characters by setAndroidId.
		 */
		static String androidId="";
		/**
		 * Empty until collectDeviceInfo runs; computeScaleFactors sets no factors while it is
		 * still empty.
		 */
		public static String deviceModel="";
		public static boolean cameraAvailable;
		public static DisplayMetrics displayMetrics = new DisplayMetrics();
		public static int sdkVersion;
		public static String serialNumber="";
		/**
		 * Stays -1 unless loadPreviewSizes finds at least one supported preview size.
		 */
		public static int previewWidth=-1;
		public static int previewHeight=-1;
		/**
		 * Stays -1 when getRealScreenSize returns null, for example below API 13.
		 */
		public static int screenWidth =-1;
	    public static int screenHeight =-1;
	    /**
	     * Supported picture sizes from loadPictureSizes, largest area first; empty if the camera
	     * could not be opened.
	     */
	    public static ArrayList<PointL> pictureSizes = new ArrayList<PointL>();
		/**
		 * Null until loadPreviewSizes runs; then holds every supported preview size in the order
		 * the camera reported them.
		 */
		static ArrayList<PointL> previewSizes=null;
		/**
		 * Serves only as the monitor that guards batteryLevel and batteryStatus between the
		 * receiver and the getters.
		 */
		static StringBuilder batteryLock=new StringBuilder();
		/**
		 * -1 means no battery broadcast has been handled yet.
		 */
		private static int batteryLevel=-1;
		private static int batteryStatus=BatteryManager.BATTERY_STATUS_UNKNOWN;
		/**
		 * On each battery-changed broadcast, stores the level and status under batteryLock; other
		 * actions are ignored.
		 */
		public static BroadcastReceiver batteryReceiver =new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {

				String action=intent.getAction();
				if (action.equals(Intent.ACTION_BATTERY_CHANGED)){
					synchronized(batteryLock){
						// Stores the raw "level" extra without dividing by "scale", and 0 when the
						// extra is absent.
						batteryLevel = intent.getIntExtra("level", 0);
						batteryStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
					}
			        int status = intent.getIntExtra("status", 0);
			        int health = intent.getIntExtra("health", 0);
			        boolean present = intent.getBooleanExtra("present", false);
			        int scale = intent.getIntExtra("scale", 0);
			        int iconSmall = intent.getIntExtra("icon-small", 0);
			        int plugged = intent.getIntExtra("plugged", 0);
			        int voltage = intent.getIntExtra("voltage", 0);
			        int temperature = intent.getIntExtra("temperature", 0);
			        String statusText = intent.getStringExtra("status");
				}

			}
		};


		public DeviceInfo() {
		}

	/**
	 * Returns the last stored raw level, or -1 before any broadcast.
	 */
	public static int getBatteryLevel(){
		synchronized(batteryLock){
			return batteryLevel;
		}
	}

	/**
	 * Only the charging status counts; a full or not-charging battery gives false even when
	 * plugged in.
	 */
	public static boolean isCharging(){
		synchronized(batteryLock){
		    switch(batteryStatus)
		    {
		    case BatteryManager.BATTERY_STATUS_CHARGING:
		    	return true;
		    default:
		    	return false;
		    }
		}


	}

	/**
	 * Maps the stored status code to its constant name; any other code returns a fixed fallback
	 * string.
	 */
	public static String getBatteryStatusName(){
		synchronized(batteryLock){
			switch(batteryStatus){
			case BatteryManager.BATTERY_STATUS_CHARGING:
				return"BATTERY_STATUS_CHARGING";
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				return "BATTERY_STATUS_DISCHARGING";
			case BatteryManager.BATTERY_STATUS_FULL:
				return "BATTERY_STATUS_FULL";
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				return "BATTERY_STATUS_NOT_CHARGING";
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				return "BATTERY_STATUS_UNKNOWN";
			}
			return "humei";
		}



	}


		/**
		 * dp値をピクセルに変換し、画面の高さ(600dp基準)に応じて拡大縮小する.
		 *
		 * @param pixels	dp単位の値
		 * @return	拡大縮小後のピクセル(スクリーン解像度における)
		 */
		public static double getScaledInt(int pixels){
			// Example: with density 2.0 and a screen 1920 pixels high, 10dp becomes 20 pixels, the
			// factor is 960/600 = 1.6, and the result is 32.0.
			double scaledPixels=0.0f;

			EndianDouble scaleX=new EndianDouble();
			EndianDouble scaleY=new EndianDouble();

			scaledPixels=DeviceInfo.toPixels(pixels);
			// The boolean result is ignored; when the model is still empty, scaleY keeps whatever
			// value a new EndianDouble starts with.
			computeScaleFactors(scaleX,scaleY);
			scaledPixels=scaledPixels*scaleY.getValue();

			return scaledPixels;
		}

		public static float getScaledFloat(float pixels){
			float scaledPixels=0.0f;
			EndianDouble scaleX=new EndianDouble();
			EndianDouble scaleY=new EndianDouble();

			scaledPixels=DeviceInfo.toPixels(pixels);
			computeScaleFactors(scaleX,scaleY);
			scaledPixels=scaledPixels*(float)scaleY.getValue();

			return scaledPixels;
		}

		/**
		 * Finds the stored preview aspect ratio closest to w/h, then returns every preview size
		 * within 10% of that ratio, largest area first.
		 */
		public static ArrayList<PointL> getPreviewSizesMatchingRatio(int w,int h){

			ArrayList<PointL> list =new ArrayList<PointL>();
			try{
				if(previewSizes.size()>0){
					double ratio=(double)w / (double)h;
					double bestDiff=1000.0;
					double bestRatio=0.0;
					double toleranceRatio=0.1;

					int sz=previewSizes.size();
					// Uses a strict less-than, so on a tie the earlier size's ratio is kept as
					// bestRatio.
					for(int i=0;i<sz;i++){
						double ratio2=(double)previewSizes.get(i).x/(double)previewSizes.get(i).y;
						double x=ratio2-ratio;
						if(Math.abs(x) < bestDiff){
							bestDiff=Math.abs(x);
							bestRatio=ratio2;
						}
					}

					sz=previewSizes.size();
					// Example: w=1920, h=1080 gives 1.778; with sizes 1280x720 and 640x480,
					// bestRatio is 1.778 and the tolerance is 0.178, so only 1280x720 is added.
					for(int i=0;i<sz;i++){
						double width =previewSizes.get(i).x;
						double height =previewSizes.get(i).y;
						double ratio2=(double)width / (double)height;

						if(Math.abs(ratio2-bestRatio)< bestRatio * toleranceRatio){
							list.add(new PointL((int)width,(int)height));
						}
					}

					// Orders by area x*y descending; equal areas compare as 0.
					Collections.sort(list,new Comparator(){

						public int compareAreas(PointL c1, PointL c2){
							long area=c1.x*c1.y;
							long area2=c2.x*c2.y;

							if(area==area2){
								return 0;
							}
							else if(area > area2){
								return -1;
							}else{
								return 1;
							}

						}
						public int compare(Object arg0, Object arg1) {
							PointL lhs=(PointL)arg0;
							PointL rhs=(PointL)arg1;
							return compareAreas(lhs, rhs);
						}});
				}

			}catch(Throwable ignore){
				// Any failure, including previewSizes still being null, yields the list as built
				// so far, possibly empty.
				ignore.toString();
			}
			return list;
		}

		/**
		 * 画面の高さ(dp)を600dpで割った倍率を縦横の倍率に設定する.
		 * 機種名が未設定の場合は何も設定せずfalseを返す.
		 */
		public static boolean computeScaleFactors(EndianDouble scaleWidth,EndianDouble scaleHeight){

			boolean isScale=false;

			if(DeviceInfo.deviceModel.compareTo("")==0){
				return isScale;
			}
			isScale=true;
			int sw=DeviceInfo.displayMetrics.widthPixels;
			int sh=DeviceInfo.displayMetrics.heightPixels;
			int orientation=DeviceInfo.requestedOrientation;

			// Converts height to dp by truncation. Example: 1920 pixels at density 3.0 gives
			// 640dp, so both factors become 640/600 ≈ 1.067.
			int heightDp=(int)((float)sh/DeviceInfo.displayMetrics.density);

			double scaling=(double)heightDp/600.0f;
			scaleWidth.setValue(scaling);
			scaleHeight.setValue(scaling);

			return isScale;
		}

		/**
		 * Multiplies by the display density from the stored metrics, which are empty until
		 * collectDeviceInfo fills them.
		 */
		public static float toPixels(float dpValue){

			float ppi=DeviceInfo.displayMetrics.density;
			return dpValue * ppi;

		}

		/**
		 * Truncates toward zero. Example: 3dp at density 1.5 gives 4.5, which becomes 4.
		 */
		public static int toPixels(int dpValue){

			float ppi=DeviceInfo.displayMetrics.density;
			return (int)((float)dpValue * ppi);

		}

		public static float toDp(float pixels){

			float ppi=DeviceInfo.displayMetrics.density;
			return pixels / ppi;

		}

		/**
		 * Truncates as well, so converting back does not always return the original dp value.
		 */
		public static int toDp(int pixels){

			float ppi=DeviceInfo.displayMetrics.density;
			return (int)((float)pixels / ppi);

		}

		/**
		 * Returns the full display size, or null on API levels below 13 or when the reflective
		 * lookup fails.
		 */
		public static Point getRealScreenSize(Activity activity){
		    Display display = activity.getWindowManager().getDefaultDisplay();
			Point output=new Point(0,0);

		    if (Build.VERSION.SDK_INT >= 17) {
		        display.getRealSize(output);
		        return output;
		    } else if (Build.VERSION.SDK_INT >= 13) {
		        //reflection for this weird in-between time
		    	try{

		        // On API 13 to 16, reads the raw size through Display methods looked up by name;
		        // any failure is printed and falls through to null.
		        Method mGetRawW = Display.class.getMethod("getRawWidth");
		        Method mGetRawH = Display.class.getMethod("getRawHeight");
		        output.set((Integer) mGetRawW.invoke(display), (Integer) mGetRawH.invoke(display));
				return output;
		    	}catch(Throwable te){
		    		te.printStackTrace();
		    	}
		    }
		    return null;
		}

		/**
		 * Fills the static fields in order. Metrics are read before loadPreviewSizes because it
		 * matches against their width and height. The camera is opened twice, once for preview
		 * sizes and once for picture sizes.
		 */
		public static void collectDeviceInfo(Activity mainActivity){

			DeviceInfo.sdkVersion=Build.VERSION.SDK_INT;

			DeviceInfo.setAndroidId(Settings.Secure.getString(mainActivity.getContentResolver(),Settings.Secure.ANDROID_ID));
			String serial=null;
			// API 8 and below store "unknown", which setSerialNumber then stores as "ff" unless
			// CommonUtils.isHexString accepts it.
			if(sdkVersion>8){
				serial=android.os.Build.SERIAL;
			}else{
				serial="unknown";
			}
			DeviceInfo.setSerialNumber(serial);

			DeviceInfo.setDeviceModel(android.os.Build.MODEL);

			Activity a=mainActivity;
			a.getWindowManager().getDefaultDisplay().getMetrics(DeviceInfo.displayMetrics);

			DeviceInfo.loadPreviewSizes(DeviceInfo.displayMetrics.widthPixels, DeviceInfo.displayMetrics.heightPixels);

			DeviceInfo.pictureSizes=DeviceInfo.loadPictureSizes();

			int width=DeviceInfo.displayMetrics.widthPixels;
			int height=DeviceInfo.displayMetrics.heightPixels;
			// The real size is stored only when available; otherwise screenWidth and screenHeight
			// stay -1.
			Point sz=DeviceInfo.getRealScreenSize(a);
			if(sz!=null){
				DeviceInfo.screenWidth=sz.x;
	      	    DeviceInfo.screenHeight=sz.y;
			}

			requestedOrientation=a.getRequestedOrientation();

		}

		/**
		 * Captured at the end of collectDeviceInfo; computeScaleFactors reads it.
		 */
		static int requestedOrientation;

		/**
		 * Left-pads with zeros to 16 characters. Example: "abc123" becomes "0000000000abc123";
		 * strings of 16 or more characters are kept unchanged.
		 */
		public static void setAndroidId(String androidId){
			int len=androidId.length();
			len=16-len;
			String padding="";
			for(int i=0;i<len;i++){
				padding=padding+"0";
			}
			DeviceInfo.androidId=padding+androidId;
		}

		/**
		 * Stores "fe" for an empty serial and "ff" when CommonUtils.isHexString returns false;
		 * otherwise it left-pads with zeros to 16 characters, like setAndroidId.
		 */
		public static void setSerialNumber(String serialNumber){

			String num="";
			if(serialNumber.compareTo("")==0){
				num="fe";
			}else{
				if(CommonUtils.isHexString(serialNumber)==false){
					num="ff";
				}else{
					int len=serialNumber.length();
					len=16-len;
					String padding="";
					for(int i=0;i<len;i++){
						padding=padding+"0";
					}
					num=padding+serialNumber;
				}
			}
			DeviceInfo.serialNumber=num;
		}

		public static void setDeviceModel(String s){
			deviceModel=s;
		}


		/**
		 * Records all preview sizes and finds the ratio closest to the screen's. It then picks the
		 * widest size within 10% of that ratio as previewWidth and previewHeight. Errors are
		 * swallowed, leaving whatever was set.
		 */
		private static void loadPreviewSizes(int screenWidth,int screenHeight){

			previewSizes=new ArrayList<PointL>();
			Camera camera=null;
			try{
				// Camera.open returns null when there is no back-facing camera; the sizes then
				// stay empty and cameraAvailable is not set.
				camera=Camera.open();
			if(camera!=null){
				DeviceInfo.cameraAvailable=true;

				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size0=parameters.getPreviewSize();

		        try{
		            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		            if(sizes.size()>0){
		            	double ratio=(double)screenWidth / (double)screenHeight;
		            	double bestDiff=1000.0;
		            	double bestRatio=0.0;
		            	int sz=sizes.size();
		            	// Example: for a 1920x1080 screen with sizes 640x480, 1920x1080 and
		            	// 1280x720, bestRatio becomes 1.778, and all three are copied into
		            	// previewSizes.
		            	for(int i=0;i<sz;i++){
		            		double ratio2=(double)sizes.get(i).width/(double)sizes.get(i).height;
		            		double x=ratio2-ratio;

		            		if(Math.abs(x) < bestDiff){
		            			bestDiff=Math.abs(x);
		            			bestRatio=ratio2;
		            		}
		            		previewSizes.add(new PointL(sizes.get(i).width,sizes.get(i).height));
		            	}
			        	final double ratio0=bestRatio;
			        	final double toleranceRatio=0.1;
		                // Sorts the camera's list by width descending, then height descending;
		                // previewSizes keeps the original order.
		                Collections.sort(sizes,new Comparator<Camera.Size>(){

		        			public int compareSizes(Camera.Size lsize, Camera.Size rsize){
		        				if(lsize.width==rsize.width){
		        					if(lsize.height==rsize.height){
		        						return 0;
		        					}else{
		        						if(lsize.height > rsize.height){
		        							return -1;
		        						}else{
		        							return 1;
		        						}
		        					}
		        				}else{
		        					if(lsize.width > rsize.width){
		        						return -1;
		        					}else{
		        						return 1;
		        					}
		        				}
		        			}

		        			@Override
		        			public int compare(Camera.Size lhs, Camera.Size rhs) {
		        				return this.compareSizes(lhs, rhs);
		        			}});
		        		int sz1=sizes.size();
		        		int i=0,wid=-1,hgt=-1;


		        		// Takes the first, and therefore widest, size within tolerance; in the
		        		// example, 1920x1080 is chosen.
		        		while(i<sz1){
		        			double x=((double)sizes.get(i).width /(double)sizes.get(i).height);
		        			if(Math.abs(x-ratio0)<ratio0*toleranceRatio){
		        				wid=sizes.get(i).width;
		        				hgt=sizes.get(i).height;
		        				break;
		        			}else{
		        				i++;
		        			}

		        		}

		        		// If no size matches, uses the widest size after sorting.
		        		if(wid==-1){
		        			wid=sizes.get(0).width;
		        			hgt=sizes.get(0).height;
		        		}
		        		DeviceInfo.previewWidth=wid;
		                DeviceInfo.previewHeight=hgt;

		            }else{
		            	DeviceInfo.cameraAvailable=false;
		            }
		        }catch(Throwable ignore){
		            ignore.toString();
		        }
		        // Frees the camera so that loadPictureSizes can open it again.
		        camera.release();
		        camera=null;
		    }
			}catch(Exception ignore){

			}

		}

		/**
		 * Returns supported picture sizes, largest area first; it returns an empty list if the
		 * camera is unavailable or reading the sizes fails.
		 */
		private static ArrayList<PointL> loadPictureSizes(){

			ArrayList<PointL> list=new ArrayList<PointL>();
			Camera camera=null;
			try{
				camera=Camera.open();
			if(camera!=null){
				DeviceInfo.cameraAvailable=true;

				Camera.Parameters parameters = camera.getParameters();
				List<String> focusModes = parameters.getSupportedFocusModes();
				Camera.Size size1=parameters.getPictureSize();
				int format=parameters.getPictureFormat();
				try{
					List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

		        	if(sizes.size()>0){
		        		// Sorts by area descending; equal areas go by width descending, then
		        		// height descending.
		        		Collections.sort(sizes,new Comparator<Camera.Size>(){

		        			public int compareSizes(Camera.Size lsize, Camera.Size rsize){
		        				int ars=lsize.width * lsize.height;
		        				int arl=rsize.width * rsize.height;
		        				if(ars==arl){
		        					if(lsize.width==rsize.width && lsize.height == rsize.height){
		        						return 0;
		        					}else if(lsize.width==rsize.width){
		        						if(lsize.height > rsize.height){
		        							return -1;
		        						}else{
		        							return 1;
		        						}
		        					}
		        					if(lsize.width > rsize.width){
		        						return -1;
		        					}else{
		        						return 1;
		        					}
		        				}else{
		        					if(ars > arl){
		        						return -1;
		        					}else{
		        						return 1;
		        					}
		        				}
		        			}

		        			@Override
		        			public int compare(Camera.Size lhs, Camera.Size rhs) {
		        				return this.compareSizes(lhs, rhs);
		        			}});
		        		int sz1=sizes.size();
		        		for(int i=0;i<sz1;i++){
		        			int w1=sizes.get(i).width;
		        			int h1=sizes.get(i).height;
		                    list.add(new PointL(w1,h1));
		        		}
		        	}
		        }catch(Throwable ignore){
			        ignore.toString();
		        }

			    camera.release();
			    camera=null;
		    }
			}catch(Exception ignore){

			}
			// Returns the list even when an error was swallowed, so callers never receive null.
			return list;

		}

	}
