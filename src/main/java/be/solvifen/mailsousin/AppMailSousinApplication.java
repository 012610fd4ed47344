/*
 * Application subclass that holds the names of this app's data folder and config files, plus a
 * ready-made folder and config listener.
 */
package be.solvifen.mailsousin;

import android.app.Application;

public class AppMailSousinApplication  extends Application{


    // MicroSD カード ファイル
    public static final String APPSD_CONFIGFILEName = "MailSousinApp.bin";
    public static final String APPSD_CONFIGFILENameBak = "MailSousinApp.binbak";

    public static final String APP_DATAFOLDER = "MailSousinAppData";

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Listener instance for AppInitialData.SetOnCheckCreateFolderListener2; both overrides only
     * run the base checks and pass their false through, so behaviour matches
     * CheckCreateFolderListener2.
     */
    public static AppInitialData.CheckCreateFolderListener2 m_DataInitialEvent = new AppInitialData.CheckCreateFolderListener2(){
        @Override
        public boolean OnCheckCreateFolderListener(StringBuilder pRetEM) {
            if (super.OnCheckCreateFolderListener(pRetEM) == false) {
                return false;
            }

            // ここに追加の条件は無い

            return true;
        }
        @Override
        public boolean OnDatainitialListener(StringBuilder pRetEM) {


            if (super.OnDatainitialListener(pRetEM) == false) {
                return false;
            }

            return true;
        }
    } ;






}
