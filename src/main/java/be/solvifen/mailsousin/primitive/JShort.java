/*
 * Wraps a single short value that can be changed after construction, so one object can carry an
 * updated number between pieces of code. GetValue reads the value and SetValue replaces it; the
 * no-argument constructor starts it at zero.
 */
package be.solvifen.mailsousin.primitive;

// 16bit整数

public class JShort {
    /**
     * Can only be changed through SetValue or set by a constructor.
     */
    private short m_value;

    //###################################################################
    // コンストラクタ
    //###################################################################
    public JShort() {
        m_value = 0;
    }

    public JShort(short value) {
        m_value = value;
    }


    //###################################################################
    // データ取得
    //###################################################################
    public short GetValue() {
        return (m_value);
    }

    //###################################################################
    // データ設定
    //###################################################################
    public void SetValue(short value) {
        m_value = value;
    }
}
