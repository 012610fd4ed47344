/*
 * Plain mutable record of a tag, an alignment, short positions, and a double scale and offsets,
 * all public and starting at zero.
 */
package norririo.maruta.camera.model;

public class DataRecord {
    public byte tag = 0;
    public short left = 0;
    public short top = 0;
    public double scaleX = 0;
    public byte alignment = 0;
    public short startX = 0;
    public short startY = 0;
    public double offsetX = 0;
    public double offsetY = 0;
    public double offsetZ = 0;
}
