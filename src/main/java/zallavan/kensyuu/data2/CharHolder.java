/*
 * A mutable box for one char, so a callee can return a value through an argument; it starts at the
 * zero char.
 */
package zallavan.kensyuu.data2;

/**
 * char値を受け渡すための参照ホルダー
 */
public class CharHolder {
    private char value;
    public CharHolder (){
    }
    public CharHolder(char val){
        this.value=val;
    }
    /** 格納されたchar値を取得 */
    public char getValue(){
        return value;
    }
    /** 格納値を設定 */
    public void setValue(char value){
        this.value = value;
    }
}
