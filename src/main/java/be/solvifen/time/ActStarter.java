/*
 * An entry activity driven by the "kido_style" intent extra. Two styles read or write a pair of
 * cached strings in an AES-saved map. Any other value names a "package#class" activity, which is
 * started for a result while a poll waits for its main window and runs it. The child fills the
 * static m_ResultIntent, and onActivityResult saves that pair to the same cache file, or
 * relaunches the child when it reports an error and asks for a retry. Static fields carry the
 * launch id, the waiting flag and the kicked-off instance across activity instances.
 */
package be.solvifen.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import be.solvifen.time.support.Runnable2;
import be.solvifen.time.support.jbase;

public class ActStarter extends Activity{
    final String m_Version = "ver20191108_A000";
    String m_ns_dymal = "";
    
    /**
     * Shared result intent: putExtras merges keys, so values from earlier launches remain until
     * they are overwritten.
     */
    public  static Intent m_ResultIntent = new Intent();
    
    static Handler m_handler = new Handler();

	/**
	 * Id of the current launch session; zero means none has been seen yet.
	 */
	private static long m_Kido_Uniq_ID = 0;
	/**
	 * Set only after the child's main window has run; KickOffActCompare lets polling code check
	 * whether its activity is still the current one.
	 */
	private static ActStarter m_kichOffActStart = null;
	
	public static boolean KickOffActCompare( Activity targetObj){
		return m_kichOffActStart == targetObj;
	}
	public static void ReSetkichOff( ){
		m_kichOffActStart = null;
	}

	/**
	 * True from a successful startActivityForResult until onActivityResult runs; while it is set,
	 * a repeat onCreate with the same id does nothing.
	 */
	static boolean m_waitResult = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       	Bundle extras2;
       	
		Intent intent = getIntent();
		String   kidoStyle= intent.getStringExtra("kido_style");                 // Activity指定種類
		if(kidoStyle != null){
			m_ns_dymal = new String(kidoStyle);
		}
		
		jbase.getPermissionList(this);

		// With no style, the activity shows a toast and closes without setting a result.
		if(kidoStyle == null){
			m_handler.post(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(ActStarter.this, "起動指示がありません。", 0).show();
					finish();
				}
				
			});
			return;
			
		}

		long kidoid = intent.getLongExtra("kidoid",  0);
		// A different kidoid starts a new session: the previous kicked-off activity is finished
		// and the waiting flag is cleared, so the new request runs.
		if(m_Kido_Uniq_ID == 0){
			m_Kido_Uniq_ID = kidoid;
		}else if( m_Kido_Uniq_ID != kidoid){
			if(m_kichOffActStart != null && !m_kichOffActStart.isFinishing()) {
				m_kichOffActStart.finish();
			}
			m_kichOffActStart = null;
			m_waitResult = false;
			m_Kido_Uniq_ID = kidoid;
		}
		if(m_waitResult){
			return;
		}

       	// The pair is read once: it is returned, then cleared and saved, so a second load returns
       	// empty strings. A file that cannot be loaded also gives empty strings.
       	if(kidoStyle.compareTo("Cache_Load_V1") == 0){
			JMapStringToString TmepMap = JMapStringToString.LoadMapAES("cache_fileV1.binaes", this);
			
			if(TmepMap == null){
				
				Bundle extras = new Bundle();
				extras.putString("key.StringData", "");
				extras.putString("key.StringData2", "");
				extras.putString("version", m_Version);
				m_ResultIntent.putExtras(extras);
				setResult(Activity.RESULT_OK, m_ResultIntent);
				finish();
				return;
			}
			ApplicationStarter.m_ConfigInterData = TmepMap;


			String KeepFisrt = ApplicationStarter.m_ConfigInterData.GetPropString("key.StringData");
			String KeepSecound = ApplicationStarter.m_ConfigInterData.GetPropString("key.StringData2");

			extras2 = new Bundle();
			extras2.putString("key.StringData", KeepFisrt);
			extras2.putString("key.StringData2", KeepSecound);
			extras2.putString("version", m_Version);
			m_ResultIntent.putExtras(extras2);
			setResult(Activity.RESULT_OK, m_ResultIntent);

			ApplicationStarter.m_ConfigInterData.SetPropVal("key.StringData", "");
			ApplicationStarter.m_ConfigInterData.SetPropVal("key.StringData2", "");
			ApplicationStarter.m_ConfigInterData.SaveMapAES("cache_fileV1.binaes", this);
			finish();
			return;
			
		}else if(kidoStyle.compareTo("Cache_Save_V1") == 0){

			String   KeepFisrt = intent.getStringExtra("key.StringData");
			String   KeepSecound = intent.getStringExtra("key.StringData2");
			// Missing extras are stored as empty strings.
			KeepFisrt = (KeepFisrt == null) ? "" : KeepFisrt;
			KeepSecound = (KeepSecound == null) ? "" : KeepSecound;
			
				ApplicationStarter.m_ConfigInterData.SetPropVal("key.StringData", KeepFisrt);
				ApplicationStarter.m_ConfigInterData.SetPropVal("key.StringData2", KeepSecound);
				ApplicationStarter.m_ConfigInterData.SaveMapAES("cache_fileV1.binaes", this);
			
				Bundle extras = new Bundle();
				extras.putString("version", m_Version);
				m_ResultIntent.putExtras(extras);
				setResult(Activity.RESULT_OK, m_ResultIntent);
			finish();
			return;
			
		}
		
		
		// Clearing the main window makes the poll in Runnable2bActStart wait until the child
		// registers its own.
		LinearLayoutMahoIku.SetMainWindow(null);
		Bundle  extras = new Bundle();
		

		// Preset to "cancel" so the caller sees cancel if the child returns without writing a
		// result.
		extras.putString("key.StringData", "cancel");
		m_ResultIntent.putExtras(extras);
	
		Runnable2bActStart runnable;
		
		runnable= new Runnable2bActStart(kidoStyle);
		runnable.pappPointa = this;
	
		m_handler.post(runnable);
    }


protected void sfinish(){
	super.finish();
}
	@Override
	public void finish(){
		super.finish();
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_waitResult = false;
        Bundle  extras = m_ResultIntent.getExtras();
        
        // The bundle is put back so that the version key reaches the shared intent.
        extras.putString("version", m_Version);
        m_ResultIntent.putExtras(extras);
        
        String   KeepFisrt = extras.getString("key.StringData");
        KeepFisrt = (KeepFisrt == null) ? "" : KeepFisrt;

        String   KeepSecound = extras.getString("key.StringData2");
        KeepSecound = (KeepSecound == null) ? "" : KeepSecound;

        // エラーかつ再試行指定の場合は同じ指定で再起動する
		String   RetryMode = extras.getString("key.RetryMode");
        if(KeepFisrt.compareTo("error") == 0 && RetryMode != null
        		&& RetryMode.compareTo("1") == 0){
    		LinearLayoutMahoIku.SetMainWindow(null);
    		
    		Runnable2bActStart runnable;
    		
    		runnable= new Runnable2bActStart(m_ns_dymal);
    		runnable.pappPointa = this;

        	m_handler.post(runnable);
        	return;
        }

		try{

			// A failed save only shows a toast; the result is still returned.
			ApplicationStarter.m_ConfigInterData.SetPropVal("key.StringData", KeepFisrt);
			ApplicationStarter.m_ConfigInterData.SetPropVal("key.StringData2", KeepSecound);
			ApplicationStarter.m_ConfigInterData.SaveMapAES("cache_fileV1.binaes", this);

        }catch(Throwable e){
       	Toast.makeText(ActStarter.this, "AESファイル保存error", 0).show();
        }
		setResult(Activity.RESULT_OK, m_ResultIntent);
		finish();
        return;
    }
    


    protected static class Runnable2bActStart extends Runnable2{

    	@Override
		public void run() {

    		// The holder string is split on '#': the first part is the package name and the second
    		// the class name. A string without '#' throws before the try.
    		String s = (String)m_HolderObject;
    		String[] s3 = s.split("#");

    		String NewClassName = s3[0];
    		String  caption = s3[1];
    		Intent in = new Intent();
			in.setClassName(NewClassName, caption);
			try{
				pappPointa.startActivityForResult(in, 0);
				// Set only after the launch succeeds; if it fails, a toast names the class and the
				// flag stays false.
				m_waitResult = true;

				m_handler.post(new Runnable(){

					@Override
					public void run() {
						if(LinearLayoutMahoIku.isEnableMainWindow()){
							try{
								LinearLayoutMahoIku.GetEnableMainWindow().exec(pappPointa);
								m_kichOffActStart = pappPointa;
							}catch(Throwable e){
								e.toString();
							}
						}else{
							// Retries every 100 ms, with no limit, until a main window is
							// registered.
							m_handler.postDelayed(this, 100);
						}
					}
					
				});


			}catch(Throwable e){
				e.toString();
				Toast.makeText(pappPointa, caption + "クラスエラー", 0).show();
			}

		}
    	
    	public Runnable2bActStart(){
    		super(null);
    	}
    	public Runnable2bActStart(Object HolderObject){
    		super(HolderObject);
    	
    	}
    	public ActStarter pappPointa=null;
    }
}
