/*
 * Drives repeated speech recognition through scheduled state ids handled in isEnabled. start
 * clears pending states and begins listening, and scheduled PREPARE/LISTEN steps tear down and
 * recreate the recognizer in a loop while no speech has begun. While the loop runs, the music
 * stream volume is lowered and then restored. RecognitionHandler joins the candidate texts and
 * hands them to resultCallback, which ends the loop; errors and a missing callback schedule a
 * restart. Static helpers open system settings screens or toggle mobile data through reflection.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import zallavan.kensyuu.geodesy.DelayedTaskScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SpeechController extends DelayedTaskScheduler{
    /**
     * Set by onBeginningOfSpeech and cleared by start; while true, PREPARE keeps polling instead
     * of destroying the recognizer mid-utterance.
     */
    boolean         speechStarted   = false;
    Context         context         = null;
    /**
     * Music stream volume captured in PREPARE and put back in LISTEN.
     */
    int             savedVolume     = 13;

    static final    int             STATE_PREPARE = 0;
    static final    int             STATE_STOP  = 1;
    static final    int             STATE_LISTEN  = 2;
    static final    int             STATE_RETRY  = 3;

    // 音声認識後に呼び出されるハンドラ
    public ActKensyuuSystemActivity.VoiceResultListener resultCallback = null;

    private SpeechRecognizer    recognizer   = null;

    /**
     * Launch failures are swallowed, and the method returns false whether or not the settings
     * screen opened.
     */
    public static boolean openMobileNetworkSettings(Activity activity){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try{
            intent.setClassName ("com.android.phone", "com.android.phone.MobileNetworkSettings");
            activity.startActivity(intent);
        }catch(Throwable e){
        }
        return false;
    }


    /**
     * Searches the runtime ConnectivityManager class for the first declared method whose name
     * contains either target string and invokes it with blEnable. If no method matches, the invoke
     * on null throws and is caught, so false means not found or failed. True means only that the
     * call returned without throwing.
     */
    public static boolean enableMobileData(boolean blEnable, Context context){
        final ConnectivityManager conman =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class conmanClass = null;
        try {
            conmanClass = Class.forName(conman.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        Method  setMobileDataEnabledMethod = null;

        try {

            Method[] mthds =  conmanClass.getDeclaredMethods();

            for ( final Method mthd : mthds) {
                if ( mthd.getName().contains("setMobileDataEnabled")
                        || mthd.getName().contains("setLteMobileDataEnabled") ) {
                    setMobileDataEnabledMethod = mthd;
                    break;
                }
            }

            final Object obj = setMobileDataEnabledMethod.invoke(conman, blEnable);
            if ( obj != null){
                obj.toString();
            }
        } catch (Throwable e) {
            return false;
        }

        return true;
    }


    /**
     * From SDK 11 this opens the application-details screen for a fixed package; below that it
     * opens the Wi-Fi settings component. Launch failures are ignored.
     */
    public static void openAppSettings(Activity activity){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if ( android.os.Build.VERSION.SDK_INT >= 11 )
        {
            intent.setAction (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData (Uri.parse ("package:" + "com.google.android.googlequicksearchbox") );
        }
        else{
            intent.setClassName("com.android.settings","com.android.settings.wifi.WifiSettings");
        }

        try{
            activity.startActivity(intent);
        }catch(Throwable e){
        }
    }

    /**
     * Any previous recognizer is destroyed first, so only one instance listens at a time. When the
     * config flag is set, a fixed recognition service component is requested instead of the
     * default. Availability is checked after creation: if it is unavailable, a toast is shown and
     * false returned. Exceptions are toasted, logged and reported as false.
     */
    protected boolean startRecognition(){
        try{
            if ( recognizer != null ){
                stopRecognizer();
            }

            if  ( AppKensyuuApplication.configStore2.getBool("認識SRVCE強制")){
                ComponentName  componentName =  ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
                recognizer = SpeechRecognizer.createSpeechRecognizer(context, componentName);
            }
            else {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            }

            if ( ! SpeechRecognizer.isRecognitionAvailable(context)){
                Toast.makeText(context, "音声認識が使えません", Toast.LENGTH_LONG).show();
                return false;
            }

            recognizer.setRecognitionListener( new RecognitionHandler() );

            Intent  recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

            recognizer.startListening(recognizerIntent);
            return true;
        }catch (Exception e) {
            Toast.makeText(context, "startListening()でエラーが起こりました", Toast.LENGTH_LONG).show();
            DebugLog.showAndLog(e.toString());
            return false;
        }
    }

    /**
     * Handles the ids this class passes to schedule, and every branch returns false. PREPARE
     * either re-polls after 100 while speech is in progress, or saves and lowers the volume by 2
     * (never below 1), destroys the recognizer and schedules LISTEN after 300. LISTEN restores the
     * volume, restarts recognition and schedules PREPARE after 2900, which repeats the cycle while
     * nobody speaks. STOP and RETRY both restart through start.
     */
    @Override
    public boolean isEnabled(int id) {
        if( id == STATE_PREPARE) {
            if (speechStarted) {
                schedule(0, 100);
                return false;
            }

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int cur = savedVolume - 2;
            if (cur < 1) cur = 1;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, 0);

            stopRecognizer();
            schedule(STATE_LISTEN, 300);
            return  false;
        }else if ( id == STATE_LISTEN ){
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,0);

            if ( !startRecognition() ){
                return false;
            }

            schedule(STATE_PREPARE, 2900 );
            return  false;
        }else if ( id == STATE_STOP ){
            start(context);
            return false;
        }else if ( id == STATE_RETRY ){
            start(context);
            return false;
        }
        return  false;
    }

    /**
     * All four state ids are cancelled so that restarts from STOP, RETRY or the caller never leave
     * two cycles running. context must be set here before any scheduled state or the handler uses
     * it.
     */
    public boolean start(Context hContext) {
        cancel(0);
        cancel(1);
        cancel(2);
        cancel(3);

        speechStarted   = false;
        context         = hContext;
        schedule(0, 3000);

        if (!startRecognition()){
            return false;
        }
        return true;
    }

    protected void stopRecognizer(){
        try {
            if ( recognizer != null ) {
                recognizer.destroy();
            }
        }
        catch ( Throwable e){
            DebugLog.showAndLog(e.toString());
        }
        recognizer = null;
    }

    /**
     * Ends the whole cycle: pending states are cancelled and the live recognizer is destroyed.
     */
    public void cancel() {
        cancel(0);
        cancel(1);
        cancel(2);
        cancel(3);
        if ( recognizer != null){
            stopRecognizer();
        }
    }

    class RecognitionHandler implements RecognitionListener {
        @Override
        public void onRmsChanged(float rmsdB) {
        }
        /**
         * STOP is cancelled so that the restart queued by onEndOfSpeech does not interrupt
         * delivery. Candidates are joined with ";": ["12", "twelve"] becomes "12;twelve;". trim
         * removes only whitespace, so the trailing ";" stays. With a callback the result is
         * delivered and the cycle cancelled; without one, a restart is scheduled after 2000.
         */
        @Override
        public void onResults(Bundle results) {
            cancel(STATE_STOP);

            ArrayList<String> list;
            String            voice = "";

            list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            voice   = "";
            int size = results.size();
            int cnt = list.size();
            for(int i = 0; i < cnt; i++){
                voice += list.get( i )+";";
            }


            if (resultCallback != null) {
                resultCallback.onVoiceResult( voice.trim());
                cancel();
            }else{
                schedule( STATE_RETRY, 2000);
            }
        }
        @Override
        public void onReadyForSpeech(Bundle params) {
        }
        @Override
        public void onPartialResults(Bundle partialResults) {
        }
        @Override
        public void onEvent(int eventType, Bundle params) {
        }
        /**
         * ERROR_NO_MATCH and any unlisted code leave the message empty, so no toast appears. Every
         * error, shown or not, schedules a restart after 1000.
         */
        @Override
        public void onError(int error) {
            String recognitionMessage = "";

            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    recognitionMessage = "ERROR_AUDIO";
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    recognitionMessage = "ERROR_CLIENT";
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    recognitionMessage = "ERROR_INSUFFICIENT_PERMISSIONS";
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    recognitionMessage = "ERROR_NETWORK";
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    recognitionMessage = "ERROR_NETWORK_TIMEOUT";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    recognitionMessage = "";
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    recognitionMessage = "ERROR_RECOGNIZER_BUSY";
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    recognitionMessage = "ERROR_SERVER";
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    recognitionMessage = "ERROR_SPEECH_TIMEOUT";
                    break;
            }

            if (recognitionMessage.compareTo("") != 0) {
                Toast.makeText(context,
                        recognitionMessage, Toast.LENGTH_SHORT).show();
            }
            schedule( STATE_RETRY, 1000);
        }
        /**
         * Schedules a restart after 1000 as a fallback; onResults cancels it if results arrive
         * first.
         */
        @Override
        public void onEndOfSpeech() {
            schedule( STATE_STOP, 1000);
        }
        @Override
        public void onBufferReceived(byte[] buffer) {
        }
        /**
         * The flag makes the pending PREPARE step poll every 100 rather than recreate the
         * recognizer while the user is talking.
         */
        @Override
        public void onBeginningOfSpeech() {
            // 音声の取り込みが始まった時に反応する。
            speechStarted = true;
        }
    };
}
