/*
 * Holds a report's header values and its list of PillarMeasurement entries, and turns them into
 * output in two ways. toString serializes the whole report into one comma-separated line whose
 * middle part depends on the creation method. Manual reports carry the memo, single-tree automatic
 * reports carry the entry count and each entry's record, and other methods carry neither.
 * getSummaryRow and getPillarRow both go through createReportRow, which fills an ExportRow from
 * the header fields, so every exported row repeats the site name, width, height and remarks.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;

//帳票情報（親）
public class PillarReport implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each creation method has an integer code; toString writes that code, and setMakeType(int)
     * maps codes 0 to 2 back to a method.
     */
    public enum MakeType {
        MAKETYPE_MANUAL(0),
        MAKETYPE_AUTO_TANBOKU(1),
        MAKETYPE_AUTO_GAISHUU(2),
        MAKETYPE_OTHER(100);

        private final int code;

        MakeType(int cd) {
            this.code = cd;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Written as the first field of toString's line; being final and fixed, every serialized line
     * starts with 3.
     */
    private final int version = 3;
    private String title = ""; //題名
    private MakeType makeType = MakeType.MAKETYPE_OTHER; //作成方法
    private String siteName = ""; //現場名
    private double width = 0; //層積幅
    private double depth = 0;
    private double height = 0;//層積高
    private int count = 0; //本数
    private double volume = 0; //m3
    private long timestamp = 0; //タイムスタンプ
    private String memo = "";//メモ
    private String label = ""; //管理番号
    private String remarkFirst = "";//任意欄1
    private String remarkSecond = "";//任意欄2
    private ArrayList<PillarMeasurement> pillars = new ArrayList<>(); //帳票データ

    /**
     * Width is written with two decimals and height with three, e.g. width 1.5 and height 2 give
     * "1.50" and "2.000"; area and memo are always empty strings.
     */
    private ExportRow createReportRow(String numberText, int quantity, String sizeText) {
        ExportRow row = new ExportRow();
        row.name = siteName;
        row.value = String.format("%.2f", width);
        row.amount = numberText;
        row.count = quantity;
        // Stays empty for MAKETYPE_OTHER, so the note then ends in "()", e.g. title "A" gives
        // "A()".
        String makeTypeText = "";
        if (makeType == MakeType.MAKETYPE_MANUAL) makeTypeText = "層積機能使用";
        else if (makeType == MakeType.MAKETYPE_AUTO_TANBOKU) makeTypeText = "層積単木自動認識";
        else if (makeType == MakeType.MAKETYPE_AUTO_GAISHUU) makeTypeText = "層積外周自動認識";
        row.note = String.format("%s(%s)", title, makeTypeText);
        row.area = "";
        row.comment = String.format("%.3f", height);
        row.sub1 = remarkFirst;
        row.sub2 = remarkSecond;
        row.memo = "";
        return row;
    }

    public String getShortTitle() {
        return CommonUtil.getPathPart(title, 3);
    }

    public void setWidth(double w) {
        width = w;
    }

    /**
     * Codes other than 0, 1 and 2 leave the current method unchanged, including 100, the code of
     * MAKETYPE_OTHER.
     */
    public void setMakeType(int code) {
        if (code == MakeType.MAKETYPE_MANUAL.getCode()) {
            makeType = MakeType.MAKETYPE_MANUAL;
        } else if (code == MakeType.MAKETYPE_AUTO_TANBOKU.getCode()) {
            makeType = MakeType.MAKETYPE_AUTO_TANBOKU;
        } else if (code == MakeType.MAKETYPE_AUTO_GAISHUU.getCode()) {
            makeType = MakeType.MAKETYPE_AUTO_GAISHUU;
        }
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public void setMakeType(MakeType type) {
        this.makeType = type;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setPillars(ArrayList<PillarMeasurement> value) {
        // ArrayList.clone makes a shallow copy: adding to or removing from the caller's list later
        // does not affect this report, but both lists share the same PillarMeasurement objects.
        this.pillars = (ArrayList<PillarMeasurement>) value.clone();
    }

    public String getTitle() {
        return title;
    }

    public void setDepth(double value) {
        depth = value;
    }

    public void setCount(int value) {
        count = value;
    }

    public void setSiteName(String value) {
        siteName = value;
    }

    public MakeType getMakeType() {
        return makeType;
    }

    public ExportRow getPillarRow(int index) {
        // An index outside the list throws IndexOutOfBoundsException; the row shows the entry's
        // number as text and its quantity as the count.
        PillarMeasurement pillar = pillars.get(index);
        return createReportRow(String.valueOf(pillar.getNumber()), pillar.getQuantity(), String.format("%.2f", pillar.getDiameter()));
    }

    public void setHeight(double value) {
        height = value;
    }

    public void setMemo(String value) {
        memo = value;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setVolume(double value) {
        volume = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public double getWidth() {
        return width;
    }

    public void setRemarkFirst(String value) {
        remarkFirst = value;
    }

    public double getDepth() {
        return depth;
    }

    public void setRemarkSecond(String value) {
        remarkSecond = value;
    }

    public double getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }

    public double getVolume() {
        return volume;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMemo() {
        return memo;
    }

    public String getLabel() {
        return label;
    }

    public String getRemarkFirst() {
        return remarkFirst;
    }

    public String getRemarkSecond() {
        return remarkSecond;
    }

    public ArrayList<PillarMeasurement> getPillars() {
        // Returns the list itself, not a copy, so changes the caller makes alter what toString
        // writes.
        return this.pillars;
    }

    public ExportRow getSummaryRow() {
        // The summary row uses "0" in place of an entry number and the report's total count
        // instead of an entry's quantity.
        return createReportRow("0", count, label);
    }

    @Override
    public String toString() {
        // Fixed field order: version, title, timestamp and method code, then site name, width and
        // depth with two decimals, count, then height and volume with three decimals and the
        // label.
        String line = String.format("%d,%s,%d,%d", this.version, this.title, this.timestamp, this.makeType.getCode());
        line += "," + String.format("%s,%.2f,%.2f,%d", this.siteName, this.width, this.depth, this.count);
        // %3s left-pads a label shorter than three characters with spaces, e.g. "7" becomes "  7";
        // longer labels are written whole.
        line += "," + String.format("%.3f,%.3f,%3s", this.height, this.volume, this.label);

        String accessserSuffix = "";
        if (this.makeType == MakeType.MAKETYPE_MANUAL) {
            // Newlines in the memo become '@' so the whole report stays on one line.
            String pureMemo = this.memo.replace('\n', '@');
            line += "," + pureMemo;
        } else if (this.makeType == MakeType.MAKETYPE_AUTO_TANBOKU) {
            int cnt = pillars.size();
            // The entry count precedes the entries, each adding four fields, e.g. two entries add
            // ",2" followed by two records such as ",1,1,0.300,4.000,2,1,0.250,4.000".
            accessserSuffix = "," + String.valueOf(cnt);
            for (int i = 0; i < cnt; i++) {
                accessserSuffix += "," + pillars.get(i).toString();
            }
        }
        line += accessserSuffix;
        // Both remarks are appended for every creation method, even when empty, so the line always
        // ends with two remark fields.
        line += "," + this.remarkFirst + "," + this.remarkSecond;
        return line;
    }
}
