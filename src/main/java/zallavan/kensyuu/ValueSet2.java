/*
 * Plain holder for six strings (label, value, unit, note, extra and memo), each starting as "" and
 * read or replaced through its own getter and setter. The six-argument constructor and setAll
 * replace all six at once; neither checks for null, so a null argument is stored as null.
 */
package zallavan.kensyuu;

public class ValueSet2 {

    private String label = "";
    private String value = "";
    private String unit = "";
    private String note = "";
    private String extra = "";
    private String memo = "";

    public ValueSet2() {

    }

    public ValueSet2(
            String label,
            String value,
            String unit,
            String note,
            String extra,
            String memo ) {


        setAll(label,value,unit,note,extra,memo);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Assigns in parameter order, so callers must pass label, value, unit, note, extra, memo in
     * that order; swapping two still compiles since all are String.
     */
    public void setAll(
            String label,
            String value,
            String unit,
            String note,
            String extra,
            String memo ) {

        this.label = label;
        this.value = value;
        this.unit = unit;
        this.note = note;
        this.extra = extra;
        this.memo = memo;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }


}
