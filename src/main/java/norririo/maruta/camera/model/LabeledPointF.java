/*
 * A float PointF with an optional text label, null by default; the copy constructor copies x, y
 * and the label reference, so both points share the same String.
 */
package norririo.maruta.camera.model;

public class LabeledPointF extends PointF {
    public String label = null;

    public LabeledPointF() {
    }

    public LabeledPointF(float x, float y, String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }

    public LabeledPointF(LabeledPointF source) {
        this.x = source.x;
        this.y = source.y;
        this.label = source.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
