/*
 * Builds the screens map and screen order on top of SpeechController2. setupScreens creates a main
 * screen plus question screens, loading each one's synonym groups from the activity, and appends
 * their names to the order. parseScreenOrder and removeScreen then reshape that order without
 * touching the map. addMainScreen and resetMainScreen both install a new main screen with no
 * synonyms loaded.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.HashMap;

public class VoiceController extends SpeechController2 {
	public void prepareGrammars(ActKensyuuSystemActivity activity, int exfType) {
		// Replaces the screens map with an empty one, dropping screens from any earlier setup.
		screens=new HashMap<String,ScreenTypes.BaseScreen>();
		this.activity=activity;
		CommonUtil.readUtf8File(this.activity.getFilesDir().getAbsolutePath()+"/numex.gram",new StringBuilder());
		CommonUtil.readUtf8File(this.activity.getFilesDir().getAbsolutePath()+"/numticex.gram",new StringBuilder());
	}

	public void setupScreens(ActKensyuuSystemActivity activity, int itemType) {
		try{
		// screenOrder is not cleared here, so the new names follow any existing order.
		screens=new HashMap<String,ScreenTypes.BaseScreen>();
		this.activity=activity;
		
		// itemType 20 gives the main screen and one numeric screen; 10 gives the main screen, six
		// question screens and NEXT_PAGE_KEY; any other value leaves the map empty.
		if(itemType==20)
		{
			addMainScreen();
			MainScreen mainScreen=((MainScreen)screens.get("mainscreen"));
			mainScreen.loadSynonyms(this.activity, "ニュートラル");
			
			NumberScreen s=new NumberScreen("径級");
			screens.put("径級",s);
			screenOrder.add("径級");
			s.loadSynonyms(this.activity, "径級");
		}
		if(itemType==10)
		{
			addMainScreen();
			MainScreen mainScreen=((MainScreen)screens.get("mainscreen"));
			mainScreen.loadSynonyms(this.activity, "ニュートラル");
			{//樹高
				NumberScreen s=new NumberScreen("樹高");
				screens.put("樹高",s);
				screenOrder.add("樹高");
				s.loadSynonyms(this.activity, "樹高");
			}
			{//樹種
				CatalogTextScreen s=new CatalogTextScreen("樹種");
				screens.put("樹種",s);
				screenOrder.add("樹種");
				s.loadSynonyms(this.activity, "樹種");
			}
			{//胸高直径
				NumberScreen s=new NumberScreen("胸高直径");
				screens.put("胸高直径",s);
				screenOrder.add("胸高直径");
				// The synonym group key here differs from the screen name.
				s.loadSynonyms(this.activity, "胸直");
			}
			{//品等
				CatalogTextScreen s=new CatalogTextScreen("品等");
				screens.put("品等",s);
				screenOrder.add("品等");
				s.loadSynonyms(this.activity, "品等");
			}
			{//備考
				CatalogTextScreen s=new CatalogTextScreen("備考");
				screens.put("備考",s);
				screenOrder.add("備考");
				s.loadSynonyms(this.activity, "備考");
			}
			{//番号
				FreeNumberScreen s=new FreeNumberScreen("番号");
				screens.put("番号",s);
				screenOrder.add("番号");
				s.loadSynonyms(this.activity, "番号");
			}
			// Ending the order with this key makes getNextScreen from the last question return it
			// instead of "mainscreen".
			screenOrder.add(SpeechController2.NEXT_PAGE_KEY);
		}
		} catch (Throwable e) {
			e.toString();
		}
	}
	/**
	 * 該当なしの場合はfalse
	 * @param name
	 */
	public boolean removeScreen(String name){
		// Removes only the first occurrence, so later duplicates stay in the order.
		final int count=screenOrder.size();
		for(int i=0;i<count;i++){
			if(screenOrder.get(i).compareTo(name)==0){
				screenOrder.remove(i);
				return true;
			}
		}
		return false;
	}
	public void parseScreenOrder(String order) {
		screenOrder.clear();
		// The -1 limit keeps empty fields, which are skipped like unknown keywords; e.g.
		// "樹種,,次へ,x" gives [樹種, NextPage]. Listed names with no screen in the map make
		// scheduleAction return false.
		String[] keywords=order.split("\\,",-1);
		for(int i=0,len=keywords.length;i<len;i++){
			if(keywords[i].compareTo("樹種")==0) screenOrder.add("樹種");
			else if(keywords[i].compareTo("材長")==0) screenOrder.add("材長");
			else if(keywords[i].compareTo("番号")==0) screenOrder.add("番号");
			else if(keywords[i].compareTo("径級")==0) screenOrder.add("径級");
			else if(keywords[i].compareTo("品等")==0) screenOrder.add("品等");
			else if(keywords[i].compareTo("備考")==0) screenOrder.add("備考");
			else if(keywords[i].compareTo("次へ")==0) screenOrder.add(SpeechController2.NEXT_PAGE_KEY);
			else if(keywords[i].compareTo("樹高")==0) screenOrder.add("樹高");
			else if(keywords[i].compareTo("胸高直径")==0) screenOrder.add("胸高直径");
			else if(keywords[i].compareTo("備考２")==0) screenOrder.add("備考２");
			else if(keywords[i].compareTo("直径")==0) screenOrder.add("直径");
		}
	}
	protected void addMainScreen() {
		MainScreen mainScreen=new MainScreen("mainscreen");
		screens.put("mainscreen",mainScreen);
	}
	protected void onSetup(){}
	/**
	 * The new main screen has no synonym groups, so handleCommand with synonyms matches nothing
	 * until loadSynonyms is called again.
	 */
	protected void resetMainScreen() {
		MainScreen mainScreen=new MainScreen("mainscreen");
		screens.put("mainscreen",mainScreen);
	}
}
