/*
 * Shows a transparent progress view while GPS NMEA sentences are polled for the current date and
 * time. onCreate checks that a GPS provider exists and is on, and otherwise shows a dialog and
 * finishes. ExecGps polls a GpsInterGet reader every 100 ms and reads satellite counts from GSV
 * and GGA sentences. Once GGA reports more than four satellites in use and RMC gives a plausible
 * year, it writes the local time into ActStarter.m_ResultIntent and stops. Static display strings,
 * the live-instance counter and ActStarter's kick-off record link these steps.
 */
package be.solvifen.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import be.solvifen.time.gpsnmea.GpsInterGet;
import be.solvifen.time.gpsnmea.JNmeaLoader;
import be.solvifen.time.support.Dismiss2;
import be.solvifen.time.support.JAlertDialog2;
import be.solvifen.time.support.JGgaStruct;
import be.solvifen.time.support.JTerminalEnviron;
import be.solvifen.time.support.Runnable2;
import be.solvifen.time.support.Runnable3;
import be.solvifen.time.support.SYSTEMTIME;
import be.solvifen.time.support.smallbase;

public class ActSubGpsInterReceiverNM extends Activity{
	
	
    static Handler m_handler = new Handler();

    /**
     * Count of live instances; ExecGps reads sentences only while exactly one exists.
     */
    public static int m_Actcnt=0;
    
	public boolean	direct_messageBoxInitial = false;
	public ViewSubGpsInterReceiverNM	m_mainwind = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        m_Actcnt++;
        
    	JTerminalEnviron.isHardInitInfo(this);

    	m_mainwind = new ViewSubGpsInterReceiverNM(this);
        m_mainwind.setBackgroundColor(Color.parseColor("#00000000"));
		
		setContentView(m_mainwind,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

		// CheckisGPS returns 1 when GPS is on, -1 when it is off, and -2 when there is no
		// LocationManager.
		int t= CheckisGPS();
		if(t == 1){
		}else{
			direct_messageBoxInitial = true;
	     	
			m_handler.post(new Runnable2(t) {
				@Override
				public void run() {
					// Code -1 offers the location settings before finishing; any other failure
					// code only says location is unavailable and finishes.
					if(((Integer)m_HolderObject).intValue() == -1){
						JAlertDialog2.showMessageType2Dismiss(ActSubGpsInterReceiverNM.this, 
								 "位置情報設定", 
								 "現在、GPSでの位置情報取得がOFFになっています。\nGPS位置情報をONにし、再起動してください。",
								 "設定", 
								 "終了", new Dismiss2(){

									@Override

									public void DissmasFunction(android.os.Bundle ParamObj,
										boolean Abort) {
											if(ParamObj != null && ParamObj.getBoolean("result")){
											//設定

												try{
													startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
												}catch(ActivityNotFoundException e){
												}
											}
										finish();
									}
								 
							 });
						
						
					}else{
						JAlertDialog2.showHaiDismiss	(ActSubGpsInterReceiverNM.this,  "位置情報設定", "位置情報機能がないため、使用できません", 
							 new Dismiss2(){

									@Override
									public void DissmasFunction(android.os.Bundle ParamObj,
										boolean Abort) {
										finish();		
									}
								 
							 });
					}
					
				}
	     		
	     	});

		}

    }

    @Override
    protected void onDestroy() {
		// Keeps m_Actcnt in step with onCreate's increment.
		m_Actcnt--;
		super.onDestroy();
    }
    //////////////////////////////////////////////////////////
    public static void ExecGps(Activity tiAttatchAct){

        GpsInterGet pBaseMainwind = new GpsInterGet();
	    pBaseMainwind.onCreate(tiAttatchAct);
     	
		m_handler.postDelayed(new Runnable3( pBaseMainwind, tiAttatchAct) {
			
			@Override
			public void run() {
				GpsInterGet m_baseHandler = (GpsInterGet)m_HolderObject;
				
				Activity tiAttatchAct2 = (Activity)m_HolderObject2;
				try{
					// Polling ends and the reader is released once the attached activity is no
					// longer ActStarter's kick-off activity; finish() below clears that record.
					if(ActStarter.KickOffActCompare(tiAttatchAct2) == false){
						m_baseHandler.release();
						return;
					}
				if(m_Actcnt == 1){

					// Slots 0, 1 and 3 are treated as GSV, GGA and RMC, and each is used only if
					// it begins with the expected tag.
					String ggastc = m_baseHandler.m_nmeaEngine.GetString(  0);
					String SatCnt = "0";
				
					if(ggastc.indexOf("$GPGSV") == 0){
						SatCnt = GetNumberByGSVData(ggastc);
					}
					ggastc = m_baseHandler.m_nmeaEngine.GetString(  1);
					String rmcStc = m_baseHandler.m_nmeaEngine.GetString(  3);
					
					
					JNmeaLoader loader = new JNmeaLoader();
			
					
					boolean	m_IsNmeaF = false;
					JGgaStruct  ggastc2 = new JGgaStruct( );
					
					if(ggastc.indexOf("$GPGGA") == 0){
						
						boolean IsParseFlag = loader.GGA_Decord_1999(null, ggastc2,
								ggastc, 1, 0d,				new  SYSTEMTIME());
						
						ViewSubGpsInterReceiverNM mainwindUse = (ViewSubGpsInterReceiverNM)LinearLayoutMahoIku. GetEnableMainWindow();
						
						ViewSubGpsInterReceiverNM.m_outext1 = 
								"取得中\r\n" + 
								"取得衛星数(" + SatCnt  + ")\r\n" + 
								String.format("使用衛星数(%d)", ggastc2.m_SVs);
						ViewSubGpsInterReceiverNM.SetDisptext( mainwindUse);

						// At least five satellites must be in use before the RMC time is trusted.
						if(IsParseFlag && ggastc2.m_SVs>4){
							m_IsNmeaF = true;
						}
					}
					
					if(rmcStc.indexOf("$GPRMC") == 0 && m_IsNmeaF){
						
						SYSTEMTIME sgpsresult2 = new SYSTEMTIME();
						
						if(loader.Tadasii_RMC(rmcStc, sgpsresult2)){
							
							// Only years 2017 through 2099 are accepted; any other year keeps the
							// poll running.
							if(sgpsresult2.wYear > 2016 && sgpsresult2.wYear < 2100){
									
								SYSTEMTIME l_GpsManualTM =
										smallbase.SystemTimeToLocalTime(sgpsresult2);

								ViewSubGpsInterReceiverNM.m_outext1 = 
										"取得成功\r\n" + 
										"取得衛星数(" + SatCnt  + ")\r\n" + 
										String.format("使用衛星数(%d)", ggastc2.m_SVs);
								
 								ViewSubGpsInterReceiverNM.m_outext2 = String.format(
										"%4d/%02d/%02d %02d:%02d:%02d",
										l_GpsManualTM.wYear, l_GpsManualTM.wMonth, l_GpsManualTM.wDay,
										l_GpsManualTM.wHour, l_GpsManualTM.wMinute, l_GpsManualTM.wSecond);
 								
 								// The second value holds the same time as comma-separated fields,
 								// e.g. "2020,01,05,09,03,07".
 								String   NKeepSecound = String.format("%4d,%02d,%02d,%02d,%02d,%02d",
										l_GpsManualTM.wYear, l_GpsManualTM.wMonth, l_GpsManualTM.wDay,
										l_GpsManualTM.wHour, l_GpsManualTM.wMinute, l_GpsManualTM.wSecond);

 								ViewSubGpsInterReceiverNM mainwindUse = (ViewSubGpsInterReceiverNM) LinearLayoutMahoIku.GetEnableMainWindow();
 								
 								ViewSubGpsInterReceiverNM.SetDisptext(mainwindUse);
 								
								mainwindUse.m_ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("OK");

								Bundle  extras = new Bundle();
								extras.putString("key.StringData", ViewSubGpsInterReceiverNM.m_outext2 );
								extras.putString("key.StringData2",NKeepSecound);
								ActStarter.m_ResultIntent.putExtras(extras);
								m_baseHandler.release();
								return;
							}
						}
					}
				}
				}catch(Throwable e){
					// Any exception, including a GSV count field that is not a number, reports
					// "error" and stops polling.
					ViewSubGpsInterReceiverNM.m_outext1 = "error";
					ViewSubGpsInterReceiverNM.m_outext2 = "----/--/-- --:--:--";
					try{
						ViewSubGpsInterReceiverNM mainwindUse = (ViewSubGpsInterReceiverNM)LinearLayoutMahoIku.GetEnableMainWindow();
						ViewSubGpsInterReceiverNM.SetDisptext(mainwindUse);
					}catch(Throwable e2){}
					
					Bundle  extras = new Bundle();
					extras.putString("key.StringData", "error");
					ActStarter.m_ResultIntent.putExtras(extras);
					m_baseHandler.release();
					return;
				}

					// Reached when there is no valid fix yet, or when m_Actcnt is not 1; polls
					// again in 100 ms.
					m_handler.postDelayed(this,100);
			}
		}, 100); 
    	
    }

    // GSVデータから 衛星の数値を返す
    private static String GetNumberByGSVData(String target){
       	
    	// Returns the field between the third and fourth commas (after the tag, message count and
    	// message number), parsed so leading zeros are dropped. Example: "$GPGSV,3,1,09,..." ends
    	// the loop with startp on the third comma and endp on the fourth, giving "9". Fewer than
    	// four commas returns null, which then appears in the satellite text.
    	int startp = -1;
    	int endp = -1;

    	for(int I=0; I<4; ++I){
    		startp = endp;
    		endp = target.indexOf(",", endp+1);
    		if(endp == -1 ){
    			break;
    		}
    	}
    	if(endp== -1){
    		return null;
    	}
    	int startposGsv = startp+1;
    	String LatStr= target.substring(startposGsv, endp);
    	
    	return  String.valueOf(Integer.parseInt(LatStr));
    }
    
    
    
	int CheckisGPS(){
		// 位置情報
		LocationManager locationManager
			= (LocationManager)getSystemService(LOCATION_SERVICE);
				
		if(locationManager == null){
			return -2;
		}
					
		//GPSが有効になっているか
		boolean enable =
			locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(enable==false){
			return -1;
		}else{
			return 1;
		}
    }
    
	@Override
	public void finish(){

        // Resets the shared display text for the next launch and clears the kick-off record, so a
        // running ExecGps loop releases its reader on its next tick.
        ViewSubGpsInterReceiverNM.m_outext1 = "取得中";
        ViewSubGpsInterReceiverNM.m_outext2 =  "----/--/-- --:--:--";
        ActStarter.ReSetkichOff();
		super.finish();

	}
    
}
