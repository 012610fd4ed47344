/*
 * A mutable box for one int, which ThumbnailCache and ThumbnailLoader fill with status codes as an
 * out parameter. It also has a helper that writes an int to a stream in a chosen byte order.
 */
package zallavan.kensyuu.data2;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * int値を受け渡すための参照ホルダー
 */
public class IntHolder {
    private int value;

    public static final int REVERSE_BYTES = 1;//byteを反転
    public static final int NATIVE_ORDER = 2;//無変換

    public IntHolder(){}
    public IntHolder(int val){
        this.value=val;
    }

    /**
     * int変数をストリームに出力
     */
    public static void writeInt(DataOutputStream ds, int value, int mode) throws IOException {
        // Every mode other than NATIVE_ORDER swaps the bytes, not only REVERSE_BYTES. For example,
        // 1 is written as 01 00 00 00 instead of DataOutputStream's big-endian 00 00 00 01.
        if (mode != NATIVE_ORDER) {
            value = Integer.reverseBytes(value);//エンディアン変換
        }
        ds.writeInt(value);//4byte
    }

    /** 格納されたint値を取得 */
    public int getValue(){
        return value;
    }

    /** 格納値を設定 */
    public void setValue(int value){
        this.value = value;
    }
}
