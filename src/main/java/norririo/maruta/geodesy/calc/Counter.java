/*
 * Holds a single public int that callers read and change directly.
 */
package norririo.maruta.geodesy.calc;

// カウンタークラス
public class Counter {
    public int count = 0;  // カウント値
}
