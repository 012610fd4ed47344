package norririo.maruta.data;

import java.util.ArrayList;

import norririo.maruta.base.primitiv.JDCircleKeikyuu;

/**
 * 記録値を保持します.
 *
 */
public class Record
{
	/**
	 * 計算結果記録用のキ巻円リストです.
	 */
	private ArrayList<JDCircleKeikyuu> keikyuuList = new ArrayList<JDCircleKeikyuu>();

	/**
	 * 現有効インデクスです.
	 */
	private int firstIndex = 0;

	/**
	 * 次有効インデクスです.
	 */
	private int secondIndex = 0;

	/**
	 * タイムスタンプです.
	 */
	private long timestamp = 0;

	/**
	 * 記録値です.
	 */
	private int value = 0;

	// コンストラクタ.
	public Record(){};
	/**
	 * Deep copy: each circle is cloned, so edits to the copy do not reach src. A null src yields
	 * an empty record with zero fields.
	 */
	public Record(Record src)
	{
		if(null != src)
		{
			// キ巻円.
			for(JDCircleKeikyuu cr:src.keikyuuList)
			{
				this.keikyuuList.add(cr.clone());
			}

			// 各変数群.
			this.firstIndex  = src.firstIndex;
			this.secondIndex = src.secondIndex;
			this.timestamp   = src.timestamp;
			this.value       = src.value;
		}
	}

	// クラスメソッド.
	/**
	 * 現有効インデクスを設定します.
	 *
	 * @param firstIndex 現有効インデクス
	 */
	public void setFirstIndex(int firstIndex)
	{
		this.firstIndex = firstIndex;
	}

	/**
	 * タイムスタンプを設定します.
	 *
	 * @param timestamp タイムスタンプ
	 */
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * キ巻円群を設定します.
	 *
	 * @param list キ巻円
	 */
	public void setKeikyuuList(ArrayList<JDCircleKeikyuu> list)
	{
		// ArrayList.clone copies the list but not its elements. Later adds or removes on the
		// caller's list do not affect this record, while the circles themselves are shared. A null
		// list throws NullPointerException.
		keikyuuList = (ArrayList<JDCircleKeikyuu>)list.clone();
	}

	/**
	 * 現有効インデックスを返します.
	 *
	 * @return 現有効インデックス
	 */
	public int getFirstIndex()
	{
		return firstIndex;
	}

	/**
	 * キ巻円群を取得します.
	 *
	 * @return キ巻円群
	 */
	public ArrayList<JDCircleKeikyuu> getKeikyuuList()
	{
		// Returns the live list, so changes by the caller alter this record.
		return keikyuuList;
	}

	/**
	 * 記録値を設定します.
	 *
	 * @param value 記録値
	 */
	public void setValue(int value)
	{
		this.value = value;
	}

	/**
	 * 次有効インデックスを設定します.
	 *
	 * @param secondIndex 次有効インデクス
	 */
	public void setSecondIndex(int secondIndex)
	{
		this.secondIndex = secondIndex;
	}

	/**
	 * 次有効インデックスを取得します.
	 *
	 * @return 次有効インデクス
	 */
	public int getSecondIndex()
	{
		return secondIndex;
	}

	/**
	 * タイムスタンプを取得します.
	 *
	 * @return タイムスタンプ
	 */
	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * 記録値を取得します.
	 *
	 * @return 記録値
	 */
	public int getValue()
	{
		return value;
	}
 }
