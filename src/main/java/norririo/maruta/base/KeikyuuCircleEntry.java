/*
 * Remembers one removed circle and its former list index so it can be put back; the empty state is
 * a null circle with index -1.
 */
package norririo.maruta.base;

import norririo.maruta.base.primitiv.JDCircleKeikyuu;

/**
 * 削除した径級付き円と、そのリスト内の位置を保持します(削除の取り消し用).
 */
public class KeikyuuCircleEntry {

	// 削除した円(なければnull).
	private JDCircleKeikyuu circle = null;
	// 削除前のリスト内の位置.
	private int index = -1;

	public KeikyuuCircleEntry() {
	}

	public KeikyuuCircleEntry(JDCircleKeikyuu circle, int index) {
		this.circle = circle;
		this.index = index;
	}

	public JDCircleKeikyuu getCircle() {
		return circle;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 保持している円を消去します.
	 */
	public void clear() {
		circle = null;
		index = -1;
	}
}
