/*
 * Tests for counting by voice on the tally panel. The @Before step installs a speech recognition
 * service and removes the active network. openTallyWithVoice turns recognition on in settings and
 * opens the tally with スギ at 4.00. engineReady waits for the static voiceRecognizer to create its
 * TextToSpeech and then reports it ready, and say passes spoken candidates to the newest
 * recognizer. The static speaker is cleared before and after each test, so that no test sees
 * another's engine.
 */
package zallavan.kensyuu;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tally by voice (SpeechController/SpeechController2/VoiceController, TextSpeaker). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceTallyTest {
	ActKensyuuSystemActivity a;
	TapCountLayout t;

	/** The device: a speech recognition service installed, no network (airplane mode, as the app asks). */
	@Before
	public void device() {
		// Cleared so that saving the settings in this test creates a new speaker, not one left
		// over from an earlier test.
		ActKensyuuSystemActivity.voiceRecognizer = null;
		Context app = RuntimeEnvironment.getApplication();
		ComponentName asr = new ComponentName("com.example.asr", "com.example.asr.Recognizer");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(asr);
		// Registers the service under the RecognitionService interface, so that a query for
		// recognition services finds one.
		shadowOf(app.getPackageManager()).addIntentFilterForService(asr, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		// With no active network info, the device looks offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The speaker is static: the next test starts without this one's. */
	@org.junit.After
	public void forgetSpeaker() {
		ActKensyuuSystemActivity.voiceRecognizer = null;
	}

	/** The TTS engine binds and reports ready (the host's part). */
	static TextToSpeech engineReady() {
		// as on a device, the engine reports after its constructor has returned
		for (int i = 0; i < 500 && (ActKensyuuSystemActivity.voiceRecognizer == null || ActKensyuuSystemActivity.voiceRecognizer.tts == null); i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		TextToSpeech tts = ActKensyuuSystemActivity.voiceRecognizer.tts;
		// Calls the captured init listener by hand with SUCCESS, as a real engine would once it
		// has bound.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();
		return tts;
	}

	/** The user says something; the recognizer listening now delivers it. */
	static void say(String... candidates) {
		// Idling before the results gives the recognizer time to start listening; idling after
		// lets the app handle them.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(java.util.Arrays.asList(candidates)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	void openTallyWithVoice() {
		Panels.masterFile();
		a = Panels.newProject("site");
		// settings page: 音声認識 on, saved
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.settei_view_kobetu1_recognition);
		Panels.click(a, R.id.setteiok);
		// The settings page stores the recognition switch as "1".
		assertEquals("1", AppKensyuuApplication.configStore2.getStringOrEmpty("voice_ninsiki_use"));
		assertNotNull(ActKensyuuSystemActivity.voiceRecognizer);
		Panels.click(a, R.id.scv_menuKensyuu);
		t = Panels.openTally(a);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
	}

	@Test
	public void spokenDiameterIsCountedAndSpokenBack() {
		openTallyWithVoice();
		TextToSpeech tts = engineReady();
		// Two candidates for one word give one 16 cm log, and the engine repeats the diameter as
		// "16".
		say("じゅうろく", "十六");
		assertEquals("1本", ((TextView) t.findViewById(R.id.tapcount_text_honsuu)).getText().toString());
		assertEquals("16", shadowOf(tts).getLastSpokenText());
		// Plain digits are accepted too and add a second log.
		say("16");
		assertEquals("2本", ((TextView) t.findViewById(R.id.tapcount_text_honsuu)).getText().toString());
	}

	@Test
	public void rejectedSpeechAndMinusModeAreSpokenAndNotCounted() {
		openTallyWithVoice();
		TextToSpeech tts = engineReady();
		say("あいうえお");
		assertEquals("にんしきえらー", shadowOf(tts).getLastSpokenText());
		say("12"); // a diameter the grid does not have
		assertEquals("にんしきえらー", shadowOf(tts).getLastSpokenText());
		Panels.click(a, R.id.radio_minas);
		say("16");
		// In minus mode a spoken diameter is answered with a spoken message and removes nothing,
		// so the count stays at 0.
		assertEquals("げんざい、まいなすもーど　です", shadowOf(tts).getLastSpokenText());
		assertEquals("0本", ((TextView) t.findViewById(R.id.tapcount_text_honsuu)).getText().toString());
	}

	@Test
	public void voiceOutputOnlySpeaksTheTappedDiameter() {
		Panels.masterFile();
		a = Panels.newProject("site");
		Panels.click(a, R.id.scv_menuSettei);
		Panels.click(a, R.id.settei_view_kobetu1_voiceoutonly);
		Panels.click(a, R.id.setteiok);
		// The engine is made ready before the tally opens; in this mode the test never calls say.
		TextToSpeech tts = engineReady();
		Panels.click(a, R.id.scv_menuKensyuu);
		t = Panels.openTally(a);
		Panels.pick(a, R.id.tapcount_jusyusel, "スギ");
		Panels.pick(a, R.id.tapcount_zaityosel, "4.00");
		android.widget.GridView gv = (android.widget.GridView) t.findViewById(R.id.gridView1);
		// Position 3 is the 20 cm cell, so "20" is spoken.
		gv.performItemClick(gv.getChildAt(3), 3, 3);
		assertEquals("20", shadowOf(tts).getLastSpokenText());
		// Voice output alone never creates a speech recognizer.
		assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}
}
