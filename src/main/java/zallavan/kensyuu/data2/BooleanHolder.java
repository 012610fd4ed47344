/*
 * A mutable box for one boolean, so a method can hand a result back through a parameter; it starts
 * as false.
 */
package zallavan.kensyuu.data2;

/**
 * boolean値を受け渡すための参照ホルダー
 */
public class BooleanHolder {
    private boolean value;
    public BooleanHolder(){}
    public BooleanHolder(boolean val){
        this.value=val;
    }
    /** 格納値を設定 */
    public void setValue(boolean value){
        this.value = value;
    }
    /** 格納されたboolean値を取得 */
    public boolean getValue(){
        return value;
    }
}
