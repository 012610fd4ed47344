/*
 * A plain mutable record of public numeric fields, all starting at zero, with no behaviour of its
 * own.
 */
package zallavan.kensyuu.data2;

public class PackedRecord {

    public byte type=0;
    public short sizeX=0;
    public short sizeY=0;
    public double scale=0;
    public byte mode=0;
    public short left=0;
    public short top=0;
    public double angle=0;
    public double alpha=0;
    public double speed=0;
}
