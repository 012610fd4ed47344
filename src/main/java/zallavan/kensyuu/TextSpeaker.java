/*
 * Wraps Android TextToSpeech for Japanese speech. The constructor builds the engine on a separate
 * thread; the engine later calls onInit, which sets the language, pitch and rate, sets ready under
 * the object's lock and posts a toast through the handler. Until ready is set, speak,
 * speakWithParams and setLanguage return an error or false without touching the engine. shutdown
 * waits for the init thread before shutting the engine down.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class TextSpeaker implements TextToSpeech.OnInitListener,
                                    TextToSpeech.OnUtteranceCompletedListener {
    public TextToSpeech tts = null;
    boolean ready = false;
    Thread initThread = null;
    boolean released = false;
    Context context = null;
    Handler handler = null;

    /**
     * Japanese locales that differ only in their variant string.
     */
    public static final Locale MALE_VOICE = new Locale(
        Locale.JAPAN.getLanguage(),
        Locale.JAPAN.getCountry(), "M01");
    public static final Locale FEMALE_VOICE = new Locale(
        Locale.JAPAN.getLanguage(),
        Locale.JAPAN.getCountry(), "F01");

    // 初期化スレッドを構築する
    // 初期化が完了するとonInitが呼び出され利用可能となる
    public TextSpeaker(Context context) {
        // The Handler binds to the thread that creates this object, so the toast posted from
        // onInit runs there.
        handler = new Handler();

        this.context = context;
        initThread = new Thread(new Runnable() {
            public void run() {
                try {
                    tts = new TextToSpeech(
                        TextSpeaker.this.context, TextSpeaker.this);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });
        initThread.start();
    }

    /**
     * QUEUE_FLUSH drops anything still queued; the text itself is used as the utterance id
     * reported to the completion listener.
     */
    public int speak(String text) {
        if (!isReady()) {
            return TextToSpeech.ERROR;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, param);
    }

    public int speakWithParams(String text, int queueMode, HashMap params) {
        if (!isReady()) {
            return TextToSpeech.ERROR;
        }

        return tts.speak(text, queueMode, params);
    }

    /**
     * The given listener replaces the current one, so this object's onUtteranceCompleted is no
     * longer called afterwards.
     */
    public int speakWithListener(
            String text, TextToSpeech.OnUtteranceCompletedListener listener) {
        if (listener != null) {
            try {
                tts.setOnUtteranceCompletedListener(listener);
            } catch (Throwable ex) {}
        }

        return speak(text);
    }

    public boolean isReady() {
        synchronized (this) {
            return ready;
        }
    }

    public boolean setLanguage(Locale locale) {
        if (!isReady()) {
            return false;
        }

        // True for any result at or above LANG_AVAILABLE, which also covers country and variant
        // matches.
        return tts.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE;
    }

    public void shutdown() {
        try {
            // Joining ensures the init thread has finished assigning tts before shutdown is called
            // on it.
            if (initThread.isAlive()) {
                initThread.join();
            }
        } catch (InterruptedException ex) {}

        ready = false;
        released = true;

        tts.shutdown();
    }

    // initThreadで初期化完了するとテキストスピーカーが利用可能になる
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }

        // 言語選択
        Locale locale = Locale.JAPAN;
        tts.isLanguageAvailable(locale);
        locale = Locale.JAPAN;
        tts.setLanguage(locale); // 日本語に設定

        // プロパティ設定
        tts.setPitch(1.0f);
        tts.setSpeechRate(1.0f);

        // アウトプット設定
        tts.setOnUtteranceCompletedListener(this);

        // 初期化完了のフラグをtrueにする
        synchronized (this) {
            ready = true;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the toast when shutdown ran before the posted task got its turn.
                if (released) {
                    return;
                }

                Toast.makeText(context, "音声出力準備完了", 0).show();
            }
        });
    }

    public void onUtteranceCompleted(String utteranceId) {
    }
}
