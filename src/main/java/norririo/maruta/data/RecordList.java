/*
 * Holds a list of Record objects and picks records out of it by value. selectRecord finds the
 * highest-valued and next-highest-valued entries in one pass, and getMinRecordValue scans for the
 * smallest value.
 */
package norririo.maruta.data;

import java.util.ArrayList;

import norririo.maruta.ActFreedPictActivity;

/**
 * 記録情報の選択処理を行うクラスです.
 *
 */
public class RecordList
{
	public static enum SelectMode {
	    DATATYPE_MIN,
	    DATATYPE_MINPLUSONE
	  }
	// レコードクラス群.
	private ArrayList<Record> records = new ArrayList<Record>();

	// 親のアクテビティ.
	private ActFreedPictActivity activity = null;

	/**
	 * コンストラクタです.
	 *
	 * @param activity 呼び出し元のアクテビティ
	 */
	public RecordList(ActFreedPictActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * 記録情報群を取得します.
	 *
	 * @return 記録情報
	 */
	public ArrayList<Record> getRecords()
	{
		return records;
	}

	/**
	 * 指定に応じた記録情報を返します.
	 * 次点の記録は値が60未満の場合nullとなります.
	 *
	 * @param selectMode 処理対象データの指定
	 *
	 * @return 選択された記録情報
	 */
	public Record selectRecord(SelectMode selectMode)
	{
		if(0 >= records.size())
		{
			return null;
		}

		Record min  = null;
		Record min2 = null;

		// In one pass min keeps the largest value seen (the first one among ties) and min2 the
		// largest of the rest: values 50, 80, 70 leave min at 80 and min2 at 70.
		for(Record r:records)
		{
			if(null != min)
			{
				if(min.getValue() >= r.getValue())
				{
					if((null == min2) || (min2.getValue() < r.getValue()))
					{
						min2 = r;
					}
					continue;
				}
				min2 = min;
			}
			min = r;
		}

		if(selectMode == SelectMode.DATATYPE_MIN)
		{
			return min;
		}
		else if(selectMode == SelectMode.DATATYPE_MINPLUSONE)
		{
			// Second place is returned only if it exists and is at least 60, so a list with fewer
			// than two records gives null.
			if(null  != min2)
			{
				if(min2.getValue() < 60)
				{
					return null;
				}
				return min2;
			}
		}

		return null;
	}

	/**
	 * 最小値を返します.
	 */
	public int getMinRecordValue()
	{
		// An empty list yields Integer.MAX_VALUE.
		int min = Integer.MAX_VALUE;
		for(Record r:records)
		{
			if(min > r.getValue())
			{
				min = r.getValue();
			}
		}
		return min;
	}
}
