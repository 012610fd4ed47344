/*
 * Holds a growable list of JDCircleKeikyuu objects. The getter hands out the live list, so callers
 * add, remove and sort in place.
 */
package norririo.maruta.data;

import java.util.ArrayList;

import norririo.maruta.base.primitiv.JDCircleKeikyuu;

/**
 * 丸太の径級（JDCircleKeikyuu）のコレクションクラス
 */
public class CircleKeikyuuList {
	private ArrayList<JDCircleKeikyuu> keikyuuList = new ArrayList<JDCircleKeikyuu>();

	/**
	 * JDCircleKeikyuuのコレクションを取得します。
	 * 
	 * @return JDCircleKeikyuuのコレクション
	 */
	public ArrayList<JDCircleKeikyuu> getKeikyuuList() {
		return this.keikyuuList;
	}
}
