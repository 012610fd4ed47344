/*
 * A mutable box for one short, so a callee can return a value through an argument; it starts at 0.
 */
package zallavan.kensyuu.data2;

public class ShortHolder {
    private short value=0;

    public ShortHolder(){}

    public ShortHolder(short val){
        this.value=val;
    }

    /**
     * 格納されたshort値を取得
     */
    public short getValue(){
        return value;
    }
    /**
     * 格納値を設定
     */
    public void setValue(short value){
        this.value = value;
    }
}
