/*
 * Holds one measured entry of a report: a serial number, a count, a breast-height diameter and a
 * length. Each starts at zero until set, and the entry renders itself as one comma-separated
 * record.
 */
package zallavan.kensyuu;

import java.io.Serializable;

//帳票情報（子）
public class PillarMeasurement implements Serializable {
    private static final long serialVersionUID = 1L;

    private int number = 0; //単木名（通し番号）
    private int quantity = 0; //本数
    private double diameter = 0; //胸高径
    private double length = 0; //材長

    public PillarMeasurement() {
    }

    public int getNumber() {
        return number;
    }

    public void setDiameter(double value) {
        diameter = value;
    }

    public void setNumber(int value) {
        number = value;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setLength(double value) {
        length = value;
    }

    public void setQuantity(int value) {
        quantity = value;
    }

    public double getDiameter() {
        return diameter;
    }

    public double getLength() {
        return length;
    }

    @Override
    public String toString() {
        // Integers print plainly and both doubles with three decimals, e.g. number 7, quantity 2,
        // diameter 0.25, length 4.0 gives "7,2,0.250,4.000"; PillarReport.toString appends this
        // text once per entry.
        return "" + String.format("%d,%d,%.3f,%.3f", number, quantity, diameter, length);
    }
}
