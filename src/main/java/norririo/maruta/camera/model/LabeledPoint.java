/*
 * A SavablePoint with an optional text label, null by default; the copy constructor copies x, y
 * and the label reference, so both points share the same String.
 */
package norririo.maruta.camera.model;

public class LabeledPoint extends SavablePoint{

    public String label = null;
    public LabeledPoint(){}
    public LabeledPoint(double x, double y, String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }
    public LabeledPoint(LabeledPoint source){
        this.x = source.x;
        this.y = source.y;
        this.label = source.label;
    }
    public void setLabel(String label){
        this.label = label;
    }
}
