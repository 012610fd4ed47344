/*
 * A mutable box for one byte, so a callee can return a value through an argument; it starts at 0.
 */
package zallavan.kensyuu.data2;

/**
 * byte値を受け渡すための参照ホルダー
 */
public class ByteHolder {
    private byte value;
    public ByteHolder(){}
    public ByteHolder(byte val){
        this.value=val;
    }
    /** 格納されたbyte値を取得 */
    public byte getValue(){
        return value;
    }
    /** 格納値を設定 */
    public void setValue(byte value){
        this.value = value;
    }
}
