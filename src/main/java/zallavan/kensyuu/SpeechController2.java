/*
 * Drives a spoken question flow: prompts are spoken, listening for a screen starts once counted
 * speech has finished, and each recognized result goes to the current screen's handler. screens
 * maps names to screen objects, and screenOrder is the sequence getNextScreen follows, with
 * "mainscreen" as the fallback. Every handler first offers the text to the main screen as a
 * command, then matches it its own way. It reports question, displayed value, recognized text and
 * next question through resultListener. utteranceCount links speak to the task posted by
 * scheduleAction.
 */
package zallavan.kensyuu;

import android.speech.tts.TextToSpeech;

import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ValueTask;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeechController2 {
	public static final String ERROR_TEXT="にんしきえらー";
	public static final String NEXT_PAGE_KEY="NextPage";
	interface ResultListener{
		public void onRecognized(String questionName,String dst, String recognizedText,String nextQuestionName);
	}
	/**
	 * Handed to the session as its result callback each time listening starts.
	 */
	public ActKensyuuSystemActivity.VoiceResultListener audioSettings = null;
	TextSpeaker speech = null;
	protected ResultListener resultListener = null;
	HashMap<String,ScreenTypes.BaseScreen> screens=null;
	ArrayList<String> screenOrder=new ArrayList<String>();
	
	ActKensyuuSystemActivity activity = null;
	public String currentScreen = "";
	private ArrayList<Integer> pendingIds=new ArrayList<Integer>();
	private boolean speaking=false;
	public void setListener(ResultListener listener){
		pendingIds.clear();
		resultListener=listener;
	}
	public void setSpeech(TextSpeaker speech2) {
		speech = speech2;
	}
	/**
	 * Appended utterances not yet completed; it changes together with countedIds under that list's
	 * lock, so it always equals countedIds.size().
	 */
	private int utteranceCount;
	private final ArrayList<String> countedIds = new ArrayList<String>();
	/**
	 * Only appended utterances (append true) are counted, each under its utterance id (its text).
	 * The engine keeps one completion listener, so a completion is matched by that id.
	 */
	public void speak(String text,boolean append){
		speaking=append;
		if(append){
			synchronized(countedIds){ countedIds.add(text); utteranceCount++; }
		}
		speech.speakWithListener(text, new TextToSpeech.OnUtteranceCompletedListener(){

			@Override
			public void onUtteranceCompleted(String uttId) {
				// A completion whose id was never counted, or was already removed, leaves the
				// count unchanged.
				synchronized(countedIds){ if(countedIds.remove(uttId)) utteranceCount--; }
			}});
	}
	SpeechController session = new SpeechController();
	private boolean disabled=false;
	/**
	 * Disabling only makes later scheduleAction calls return false; a task already posted still
	 * runs.
	 */
	public void setEnabled(boolean b) {
		disabled=!b;
	}
	public void stopSpeech() {
		session.cancel();
	}
	ValueTask pendingTask=null;
	/**
	 * Cancels any running session first, then returns false when disabled, when the lookup throws
	 * (caught) or when the name has no screen; otherwise posts a task 50 ms later and returns
	 * true.
	 */
	public boolean scheduleAction(final String currentscreen) {
		session.cancel();
		if(disabled) return false;
		ScreenTypes.BaseScreen screen=null;
		try{
			screen=screens.get(currentscreen);
		}
		catch(Throwable e){
			return false;
		}
		if(screen==null)return false;
		pendingTask=new ValueTask(currentscreen){
			@Override
			public void run() {
				// wait until pending utterances have finished
				if(utteranceCount>0) {
					ActKensyuuSystemActivity.uiHandler.postDelayed(this, 100);
					return;
				}
				String nextscreen=(String)value;

				session.start(activity);
				session.resultCallback=audioSettings;
				// currentScreen changes only here, when listening starts, so a result delivered
				// before that still goes to the previous screen.
				currentScreen=nextscreen;
				pendingTask=null;
			}
		};
		ActKensyuuSystemActivity.uiHandler.postDelayed(pendingTask,50);
		return true;
	}
	/**
	 * Removes the posted task if it has not run yet and stops the session; errors are ignored.
	 */
	public void cancelScheduled() {
		try {
			if(pendingTask!=null){
				ActKensyuuSystemActivity.uiHandler.removeCallbacks(pendingTask);
			}
			pendingTask=null;
			session.cancel();
		} catch (Throwable e) {
		}
	}
	/**
	 * Normalizes the text before dispatch: every ".000" is removed and everything from the first
	 * ';' on is dropped, e.g. "12.000;x" becomes "12". A screen that does not implement
	 * ResultHandler ends in a caught exception, and nothing is delivered.
	 */
	public void deliverResult(String result) {
		try {
			ScreenTypes.ResultHandler resultHandler=(ScreenTypes.ResultHandler)screens.get(currentScreen);
			if(resultHandler==null) return;
			result=result.replace(".000","");
			int p=result.indexOf(";");
			if(p!=-1) result=result.substring(0,p);
			resultHandler.onResult(result);
		} catch (Throwable e) {
		}
	}
	/**
	 * Returns the first name in screenOrder, or null when the order is empty.
	 */
	public String isFreeInput(){
		if(screenOrder.size()>0) return screenOrder.get(0);
		return null;
	}
	/**
	 * Finds the first occurrence of currentScreen, skips equal entries directly after it and
	 * returns the next one; e.g. [A, A, B] from A gives B. A name at the end or not listed gives
	 * "mainscreen".
	 */
	public String getNextScreen(String currentScreen){
		final int count=screenOrder.size();
		for(int i=0;i<count;i++){
			if(screenOrder.get(i).compareTo(currentScreen)==0){
				if(i+1==count) return "mainscreen";
				do{
					i++;
					if(i==count) return "mainscreen";
				}while(screenOrder.get(i).compareTo(currentScreen)==0);
				return screenOrder.get(i);
			}
		}
		return "mainscreen";
	}
	
	class FreeNumberScreen extends ScreenTypes.FreeInputScreen implements ScreenTypes.ResultHandler {

		public FreeNumberScreen(String name) {
			super(name);
		}
		@Override
		public void onResult(String recognizedText) {

			try {
				
				MainScreen mainScreen = (MainScreen) screens.get("mainscreen");
				// Commands take precedence on every screen; if no "mainscreen" entry exists this
				// call throws, and the exception is logged.
				if(mainScreen.handleCommand(recognizedText, true)) return;
				String nextQuestionName = getNextScreen(name);
				// e.g. "1 に" becomes "12"; text that is still not an integer is reported as
				// ERROR_TEXT, and this same screen is asked again.
				String visibleText = recognizedText.replace("に", "2").replace(" ", "");
				if(!CommonUtil.isInt(visibleText)){
					visibleText = SpeechController2.ERROR_TEXT;
					nextQuestionName = name;
				}
				else {
					recognizedText=visibleText;
				}
				if(resultListener!=null)  resultListener.onRecognized(name,visibleText, recognizedText, nextQuestionName);

			} catch (Throwable e) {
				DebugLog.showAndLog("JVoiceRecognitionFreeNumberOv#"+e.toString());
			}
		}
	}
	class NumberScreen extends ScreenTypes.NumberListScreen implements ScreenTypes.ResultHandler{

		public NumberScreen(String name) {
			super(name);
		}

		@Override
		public void onResult(String recognizedText) {
			try {
				StringBuilder matchedValue=new StringBuilder();
				MainScreen mainScreen = (MainScreen) screens.get("mainscreen");
				if(mainScreen.handleCommand(recognizedText, true)) return;
				// On a synonym hit the group code is reported as both displayed and recognized
				// value and the flow advances; on a miss ERROR_TEXT goes out with the raw text and
				// this screen repeats.
				String dst= matchSynonym(recognizedText, matchedValue);
				if(dst.compareTo("")!=0) {
					recognizedText = matchedValue.toString();
				}
				if (dst.compareTo("") == 0) {
					if(resultListener!=null){
						resultListener.onRecognized(name,SpeechController2.ERROR_TEXT,recognizedText,name);
					}
					return;
				}
				final String nextQuestionName = getNextScreen(name);
				if(resultListener!=null) {
					resultListener.onRecognized(name,dst, dst, nextQuestionName);
				}
			} catch (Throwable e) {
				DebugLog.showAndLog("JVoiceRecognitionNumberOv#"+e.toString());
			}
		}
	}
	class CatalogTextScreen extends ScreenTypes.TextScreen implements ScreenTypes.ResultHandler{

		public CatalogTextScreen(String name) {
			super(name);
		}

		@Override
		public void onResult(String recognizedText) {
			try {
				StringBuilder matchedValue=new StringBuilder();
				String nextQuestionName = name;
				MainScreen mainScreen = (MainScreen) screens.get("mainscreen");
				if(mainScreen.handleCommand(recognizedText, true)) return;
				// A hit reports the code with the group's remark as recognized text and advances;
				// a miss reports ERROR_TEXT with the raw text and stays on this screen.
				String dst=matchSynonym(recognizedText, matchedValue);
				if(dst.compareTo("")!=0) {
					recognizedText=matchedValue.toString();
					nextQuestionName = getNextScreen(name);
				}
				else {
					dst=SpeechController2.ERROR_TEXT;
				}
				if(resultListener!=null){
					resultListener.onRecognized(name,dst,recognizedText,nextQuestionName);
				}

			} catch (Throwable e) {
				DebugLog.showAndLog("JVoiceRecognitionCatarogTextOv#"+e.toString());
			}
		}
	}
	class MainScreen extends ScreenTypes.BaseScreen implements ScreenTypes.ResultHandler {

		public MainScreen(String name) {
			super(name);
		}

		@Override
		public void onResult(String recognizedText) {

			try {
				MainScreen mainScreen = (MainScreen) screens.get("mainscreen");
				if(mainScreen.handleCommand(recognizedText, true)) return;
				//その他
				if(resultListener!=null) {
					// Text that is not a command is reported as an error, and the flow stays on
					// "mainscreen".
					resultListener.onRecognized(name,SpeechController2.ERROR_TEXT, recognizedText, "mainscreen");
				}
			} catch (Throwable e) {
				DebugLog.showAndLog("JVoiceRecognitionMainscreen#"+e.toString());
			}

		}


		/**
		 * Returns false when the input is not a known command.
		 *
		 * @param input
		 * @param applySynonyms
		 * @return
		 */
		public boolean handleCommand(String input, boolean applySynonyms) {
			// With applySynonyms the group code is compared and input becomes the group's remark,
			// which is empty on a miss; without it the raw text must equal a command exactly.
			String matchedName = input;
			if (applySynonyms) {
				StringBuilder matchedValue=new StringBuilder();
				matchedName = matchSynonym(input, matchedValue);
				input = matchedValue.toString();
			}
			String nextQuestionName;

			// The first group names a screen and jumps to it; the next two branches give an empty
			// next-question name; each cancel command returns to its own screen. Anything else
			// returns false without notifying.
			if (matchedName.compareTo("径級") == 0 ||
					matchedName.compareTo("品等") == 0 ||
					matchedName.compareTo("備考") == 0 ||
					matchedName.compareTo("樹種") == 0 ||
					matchedName.compareTo("材長") == 0 ||
					matchedName.compareTo("番号") == 0 ||
					matchedName.compareTo("樹高") == 0 ||
					matchedName.compareTo("直径") == 0 ||
					matchedName.compareTo("胸高直径") == 0 ||
					matchedName.compareTo("備考２") == 0
			) {
				nextQuestionName = matchedName;
			} else if (matchedName.compareTo("画面ロック") == 0 ||
					matchedName.compareTo("終わる") == 0||
					matchedName.compareTo("戻る") == 0) {
				nextQuestionName = "";
			} else if (matchedName.compareTo("次へ") == 0) {
				nextQuestionName = "";
			} else if (matchedName.compareTo("品等取消") == 0) {
				nextQuestionName = "品等";
			} else if (matchedName.compareTo("備考取消") == 0) {
				nextQuestionName = "備考";
			} else if (matchedName.compareTo("備考２取消") == 0) {
				nextQuestionName = "備考２";
			} else {
				return false;
			}
			if(resultListener!=null) {
				// questionName is this main screen's name, not the name of the screen the text
				// arrived on.
				resultListener.onRecognized(name,matchedName,input,nextQuestionName);
			}
			return true;
		}

		/**
		 * Matches raw text as a command without looking up synonyms.
		 */
		public boolean handleText(String input) {
			return handleCommand(input, false);
		}

	}

}
