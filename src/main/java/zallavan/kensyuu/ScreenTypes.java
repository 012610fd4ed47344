/*
 * Defines screen objects that turn recognized text into values. BaseScreen holds a name and
 * synonym groups and maps text to a group code. NumberListScreen adds numeric matching against its
 * choices, FreeInputScreen reports itself as free input, and ResultHandler is the callback that
 * concrete screens implement to receive text.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.excel.ItemLoader.SynonymGroup;

import java.util.ArrayList;

public class ScreenTypes {
	interface ResultHandler {
		public void onResult(String recognizedText);
	}

	public static class BaseScreen {
		String name = null;
		public BaseScreen(String name2) {
			name = new String(name2);
		}

		public boolean isFreeInput() {
			return false;
		}

		/**
		 * Scans groups in order and each group's values by exact string equality; the first hit
		 * returns that group's code and replaces outValue with its remark. With no groups or no
		 * hit it returns "" and leaves outValue untouched.
		 */
		public String matchSynonym(String recognizedText, StringBuilder outValue) {
			String matchedNumber = "";
			if(synonymGroups!=null){
				for (int j = 0, len = synonymGroups.size(); j < len; j++) {
					for (int i = 0,len2=synonymGroups.get(j).values.size(); i < len2; i++) {
							if (synonymGroups.get(j).values.get(i).compareTo(recognizedText) == 0) {
								matchedNumber = synonymGroups.get(j).code;
								outValue.setLength(0);
								outValue.append(synonymGroups.get(j).remark);
								return matchedNumber;
							}
						}
					}
				}
			return matchedNumber;
		}

		public ArrayList<SynonymGroup> synonymGroups=null;
		/**
		 * Replaces any groups loaded earlier with those the activity's voiceEngine returns for
		 * partExName.
		 */
		public void loadSynonyms(ActKensyuuSystemActivity activity, String partExName) {
			synonymGroups=activity.voiceEngine.getSynonymGroups(partExName);
		}
	}

	public static class TextScreen extends BaseScreen {
		public TextScreen(String name) {
			super(name);
		}
	}

	public static class NumberListScreen extends BaseScreen {
		public NumberListScreen(String name) {
			super(name);
		}
		public ArrayList<String> choices=new ArrayList<String>();
		/**
		 * First tries exact numeric equality, then truncates toward zero and compares with integer
		 * choices; e.g. text 3.7 with choice 3, if CommonUtil accepts both as numbers, fails the
		 * first pass and returns "3" from the second. Non-numeric text or no match gives "".
		 */
		public String matchNumber(String txt) {
			if(!CommonUtil.isDouble(txt)) return "";
			double dv=Double.parseDouble(txt);
			for(int i=0,len=choices.size();i<len;i++){
				if(CommonUtil.isDouble(choices.get(i)))
				{
					if(Double.parseDouble(choices.get(i))==dv) return choices.get(i);
				}
			}
			int iv=(int)dv;
			for(int i=0,len=choices.size();i<len;i++){
				if(CommonUtil.isInt(choices.get(i)))
				{
					if(Integer.parseInt(choices.get(i))==iv) return choices.get(i);
				}
			}
			return "";
		}
	}

	public static class FreeInputScreen extends NumberListScreen{
		public FreeInputScreen(String name) {
			super(name);
		}
		@Override
		public boolean isFreeInput() {
			return true;
		}

	}
}
