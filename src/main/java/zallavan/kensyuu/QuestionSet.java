/*
 * Keeps six ordered lists of DataItem questions, one per ArrayCategory except ARRAYACCESS_OTHER,
 * and flattens them into an Android Bundle. getItems is the lookup from category to list, and
 * setItem and toBundle go through it, while removeItem switches on the category itself. toBundle
 * writes each list under a text prefix: the item count as a string, then each item as a nested
 * Bundle keyed by prefix and index. It finishes with two titles read from the application's
 * configStore2. ARRAYACCESS_OTHER has no list, so getItems returns null for it and removeItem and
 * setItem leave everything unchanged.
 */
package zallavan.kensyuu;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionSet implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * Codes 0 to 5 each select one list, and toBundle loops up to the code of ARRAYACCESS_OTHER,
     * so that code must stay above all the others for every list to be written.
     */
    public static enum ArrayCategory {
        ARRAYACCESS_VEHICLE(0),
        ARRAYACCESS_WOOD(1),
        ARRAYACCESS_KEIKYUU(2),
        ARRAYACCESS_KOBETSU1(3),
        ARRAYACCESS_KOBETSU2(4),
        ARRAYACCESS_ZAICHOU(5),
        ARRAYACCESS_OTHER(6);

        private final int code;

        ArrayCategory(int code) {
            this.code=code;
        }

        public int getCode() {
            return code;
        }
    }

	/**
	 * The null field initializers run before this body, so after construction each list is empty
	 * rather than null.
	 */
	public QuestionSet(){
		vehicleItems = new ArrayList<DataItem>();
		woodItems = new ArrayList<DataItem>();
		keikyuuItems = new ArrayList<DataItem>();
		zaichouItems = new ArrayList<DataItem>();
		kobetsu1Items = new ArrayList<DataItem>();
		kobetsu2Items = new ArrayList<DataItem>();
	}
	/**
	 * Returns the live list itself, so changes by callers alter this set; ARRAYACCESS_OTHER yields
	 * null.
	 */
	public final ArrayList<DataItem> getItems(ArrayCategory portion){
		switch(portion){
			case ARRAYACCESS_VEHICLE:
				return vehicleItems;
			case ARRAYACCESS_WOOD:
				return woodItems;
			case ARRAYACCESS_KEIKYUU:
				return keikyuuItems;
			case ARRAYACCESS_ZAICHOU:
				return zaichouItems;
			case ARRAYACCESS_KOBETSU1:
				return kobetsu1Items;
			case ARRAYACCESS_KOBETSU2:
				return kobetsu2Items;
			default:
				return null;
		}
	}

	private ArrayList<DataItem> vehicleItems=null;
	private ArrayList<DataItem> woodItems=null;
	private ArrayList<DataItem> keikyuuItems=null;
	private ArrayList<DataItem> zaichouItems=null;
	private ArrayList<DataItem> kobetsu1Items=null;
	private ArrayList<DataItem> kobetsu2Items=null;
	public Bundle toBundle() {
		Bundle questionBundle=new Bundle();
		// i runs from 0 to 5 and each value picks a category and its key prefix, e.g. i=2 selects
		// KEIKYUU and keys such as KeikyuuCnt and Keikyuu0.
		for(int i=0,len=ArrayCategory.ARRAYACCESS_OTHER.getCode();i<len;i++){
			ArrayCategory ar= ArrayCategory.ARRAYACCESS_OTHER;
			String prefix="";
			if(i==ArrayCategory.ARRAYACCESS_VEHICLE.getCode()) {ar= ArrayCategory.ARRAYACCESS_VEHICLE;prefix="Vehicle";}
			else if(i==ArrayCategory.ARRAYACCESS_WOOD.getCode()) {ar= ArrayCategory.ARRAYACCESS_WOOD;prefix="Wood";}
			else if(i==ArrayCategory.ARRAYACCESS_KEIKYUU.getCode()) {ar= ArrayCategory.ARRAYACCESS_KEIKYUU;prefix="Keikyuu";}
			else if(i==ArrayCategory.ARRAYACCESS_ZAICHOU.getCode()) {ar= ArrayCategory.ARRAYACCESS_ZAICHOU;prefix="Zaichou";}
			else if(i==ArrayCategory.ARRAYACCESS_KOBETSU1.getCode()) {ar= ArrayCategory.ARRAYACCESS_KOBETSU1;prefix="Kobetsu1";}
			else if(i==ArrayCategory.ARRAYACCESS_KOBETSU2.getCode()) {ar= ArrayCategory.ARRAYACCESS_KOBETSU2;prefix="Kobetsu2";}
			ArrayList<DataItem> items = getItems(ar);
			int len2=items.size();
			// The count is stored as text, e.g. "3", not as an int.
			questionBundle.putString(prefix+"Cnt",""+len2);
			for(int j=0;j<len2;j++){
				Bundle b=new Bundle();
				b.putString(prefix+"Title", items.get(j).name);
				b.putString(prefix+"TitleYomi", items.get(j).kana);
				b.putString(prefix+"Option", items.get(j).note);
				b.putString(prefix+"InputMode", items.get(j).index+"");

				b.putString(prefix+"DataType", items.get(j).getType().toString());

				int len3=items.get(j).values.size();
				b.putString(prefix+"SelectCnt",""+len3);
				for(int k=0;k<len3;k++){
					b.putString(prefix+"Select"+k, items.get(j).values.get(k));
					// displayValues may be shorter than values, so SelectYomi k is written only
					// where both exist; e.g. 3 values and 1 display value give Select0 to Select2
					// but only SelectYomi0.
					if(items.get(j).displayValues.size()>k){
						b.putString(prefix+"SelectYomi"+k,items.get(j).displayValues.get(k));
					}
				}
				// Items are stored under prefix plus position, e.g. Wood0 and Wood1, which keeps
				// list order.
				questionBundle.putBundle(prefix+j,b);
			}
		}
		// Both titles are written even when every list is empty.
		questionBundle.putString("Kobetsu1Title", AppKensyuuApplication.configStore2.getValue("個別属性１ＴＬ"));
		questionBundle.putString("Kobetsu2Title", AppKensyuuApplication.configStore2.getValue("個別属性２ＴＬ"));
		return questionBundle;
	}

	/**
	 * pos -1 empties the whole list; any other pos goes to ArrayList.remove(int), which shifts
	 * later items down and throws IndexOutOfBoundsException outside 0 to size-1.
	 */
	public void removeItem(ArrayCategory portion, int pos){
		if(pos==-1){
			switch(portion){
				case ARRAYACCESS_VEHICLE:
					vehicleItems.clear();
					break;
				case ARRAYACCESS_WOOD:
					woodItems.clear();
					break;
				case ARRAYACCESS_KEIKYUU:
					keikyuuItems.clear();
					break;
				case ARRAYACCESS_ZAICHOU:
					zaichouItems.clear();
					break;
				case ARRAYACCESS_KOBETSU1:
					kobetsu1Items.clear();
					break;
				case ARRAYACCESS_KOBETSU2:
					kobetsu2Items.clear();
					break;
				default:
			}
		}else{
			switch(portion){
				case ARRAYACCESS_VEHICLE:
					vehicleItems.remove(pos);
					break;
				case ARRAYACCESS_WOOD:
					woodItems.remove(pos);
					break;
				case ARRAYACCESS_KEIKYUU:
					keikyuuItems.remove(pos);
					break;
				case ARRAYACCESS_ZAICHOU:
					zaichouItems.remove(pos);
					break;
				case ARRAYACCESS_KOBETSU1:
					kobetsu1Items.remove(pos);
					break;
				case ARRAYACCESS_KOBETSU2:
					kobetsu2Items.remove(pos);
					break;
				default:
			}
		}
	}
	/**
	 * pos -1 or any pos at or past the end appends, e.g. size 2 and pos 7 put the item at index 2;
	 * a pos inside the list replaces that item.
	 */
	public void setItem(ArrayCategory portion, int pos, DataItem item) {
		ArrayList<DataItem> items=getItems(portion);
		if(items==null) return;
		if(pos==-1||pos>=items.size()) {
			items.add(item);
		}
		else  items.set(pos, item);
	}
}
