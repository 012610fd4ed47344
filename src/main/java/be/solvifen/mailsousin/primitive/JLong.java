/*
 * Wraps a single long value that can be changed after construction, so one object can carry an
 * updated number between pieces of code. GetValue reads the value and SetValue replaces it; the
 * no-argument constructor starts it at zero.
 */
package be.solvifen.mailsousin.primitive;

// 64bit整数

public class JLong {
    /**
     * Can only be changed through SetValue or set by a constructor.
     */
    private long m_value;

    //###################################################################
    // コンストラクタ
    //###################################################################
    public JLong()
    {
        m_value = 0;
    }

    public JLong(long dat)
    {
        m_value = dat;
    }

    //###################################################################
    // データ取得
    //###################################################################
    public long GetValue()
    {
        return m_value;
    }

    //###################################################################
    // データ設定
    //###################################################################
    public void SetValue(long dat)
    {
        m_value = dat;
    }
}
