/*
 * Holds one double, the dump's base length, in a serializable object that can be set, read, or
 * copied from another instance.
 */
package norririo.maruta.data;

import java.io.Serializable;

//ダンプ関連のデータクラス
public class CDump implements Serializable{
	private static final long serialVersionUID = -2304920740662202539L;
	private double m_dbBaseLength;			//ダンプの広さ

	public CDump(){
		m_dbBaseLength = 0.0;
	}

	public CDump(double dbBaseLength){
		m_dbBaseLength = dbBaseLength;
	}

	public void Copy(CDump co){
		m_dbBaseLength = co.m_dbBaseLength;
	}

	public double GetBaseLength(){
		return m_dbBaseLength;
	}

	/**
	 * Delegates to Copy, so the source must not be null.
	 */
	public void SerializableCopy(CDump ddSrc, int iNendo) {
		Copy(ddSrc);
	}

	public void SetBaseLength(double dbBaseLength){
		m_dbBaseLength = dbBaseLength;
	}

	public void SetData(double dbBaseLength){
		m_dbBaseLength = dbBaseLength;
	}
}
