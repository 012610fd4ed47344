/*
 * A mutable box for one long, so a callee can return a value through an argument; it starts at 0.
 */
package zallavan.kensyuu.data2;

/**
 * long値を受け渡すための参照ホルダー
 */
public class LongHolder {
    private long value=0;
    public LongHolder(){
    }

    public LongHolder(long val){
        this.value=val;
    }

    /**
     * 格納されたlong値を取得
     */
    public long getValue(){
        return value;
    }

    /**
     * 格納値を設定
     */
    public void setValue(long value){
        this.value = value;
    }
}
