package zallavan.kensyuu;

import java.io.Serializable;

/**
 * One data row of an inspection sheet (InspectionRecord.treeList). Which fields a row fills
 * depends on the form type; the timber row is the .ksv line
 * name,value,code,amount,category,memo,sub1,sub2,sub3,count.
 */
public class ExportRow implements Serializable {
    private static final long serialVersionUID = 1L;

    // 木材検収 (timber) columns
    public String name = "";      // 樹種
    public String value = "";     // 材長 (m)
    public String code = "";      // 品等
    public String amount = "";    // 径級 (cm)
    public String category = "";  // 欠点
    public String memo = "";      // 形状
    public String sub1 = "";      // 個別属性1
    public String sub2 = "";      // 個別属性2
    public String sub3 = "";      // 個別属性3
    public int count = 0;         // 本数

    // 森林調査 / 汎用 columns
    public String kind = "";
    public String grade = "";
    public String prefix = "";
    public String suffix = "";
    public String tag = "";
    public String extra = "";

    // 層積 columns of the CSV export
    public String note = "";      // 層積備考
    public String area = "";      // 層積面積
    public String comment = "";   // 層積空隙率
}
