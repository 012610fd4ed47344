/*
 * A plain mutable pair of doubles with public fields; the no-argument constructor sets both to 0.
 */
package zallavan.kensyuu.data2;

/**
 * 2つのdouble値を持つペア
 */
public class DoublePair {

    public double first;
    public double second;

    public DoublePair() {
        this.first=0;
        this.second=0;
    }

    public DoublePair(double first,double second){
        this.first=first;
        this.second=second;
    }
}
