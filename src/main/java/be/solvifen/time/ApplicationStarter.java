/*
 * An Application subclass that holds process-wide statics: the encrypted cache file name, a shared
 * JMapStringToString configuration map and a handler.
 */
package be.solvifen.time;

import android.app.Application;
import android.os.Handler;

public class ApplicationStarter extends Application
{
	public static final String m_CacheDatetimeFileAES        = "cache_fileV1.binaes";
	public static JMapStringToString m_ConfigInterData = new JMapStringToString();


	static Handler m_handler = new Handler();



	@Override
	 public void onCreate()
	 {
		super.onCreate();
	}


}
