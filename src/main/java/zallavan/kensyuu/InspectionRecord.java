/*
 * Holds one inspection form (timber, forest or general) with its header fields, measurement rows,
 * photo records and a sheet of pillar reports, and converts it to and from a comma-separated text
 * file. load checks the file size and reads the header line: version 2.0 and later files go to
 * loadRecords, which gathers key/value header lines until the first data marker and then parses
 * the data, photo and pillar sections from their recorded start rows, while older files use a
 * fixed line layout. Both loaders check the detected form against
 * AppKensyuuApplication.pendingCount and report problems as negative codes, with 1 for success.
 * save writes the keyed layout back, and the instance methods manage photo numbering, photo lookup
 * and the pillar sheet that the loaders and save share.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.FileNameUtil;
import zallavan.kensyuu.geodesy.MeasureBase;
import zallavan.kensyuu.geodesy.MeasureItemBase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances are filled either by the constructor and reset, or by load and loadRecords writing
 * directly into the package-private fields; save reads the same fields back.
 */
public class InspectionRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    String examDate;
    String receiptDate;
    String shipper;
    String examiner;
    String attr1;
    String attr2;
    String attr3;
    String jobName;
    String owner;
    String forestAttr;
    String treeSpecies2;
    String treeHeight;
    /**
     * Measurement rows; which ExportRow fields are set depends on formType and matches the column
     * layouts in loadRecords and save.
     */
    ArrayList<ExportRow> treeList;
    /**
     * Photo entries, filled from either the older single keyed photo value or the data写真 section,
     * and always written back as a data写真 section.
     */
    ArrayList<PhotoRecord> photoList;
    /**
     * Sheet of PillarReport rows; replaced by reset, filled by loadRecords and putEntry, and saved
     * as the data層積 section.
     */
    private KensyuuSheet store;
    String lotNumber;
    String lumberLength;
    String degree;
    String siteName;
    String mlSendDate;
    /**
     * Next number that nextPhotoPath tries; it starts at 1 and only moves forward there.
     */
    int photoIndex;
    /**
     * Starts at 1, is part of makeKey, and is saved under ML番号.
     */
    int mlNumber;
    int treeNumber;
    String treeSpecies;
    String customAttr1;
    String customAttr2;
    String customAttr3;
    String attr4;
    String trackType;
    String remarks;
    /**
     * Written as the timber header token by save; loadRecords strips the 'v' and uses the number
     * as the upper bound of accepted file versions, so changing it changes which files load.
     */
    private static String version = "v3.00";
    /**
     * Form type codes; both loaders also compare them directly with
     * AppKensyuuApplication.pendingCount.
     */
    public static final int TYPE_FOREST = 10;
    public static final int TYPE_TIMBER = 20;
    public static final int TYPE_GENERAL = 30;
    /**
     * One of the TYPE_ constants; it selects the header keys and the row layout that save writes.
     */
    int formType;

    /**
     * Plain square of the diameter times the length, with no unit scaling; for example 0.3 and 4.0
     * give 0.36.
     */
    public static double calcVolume(double diameter, double length) {
        return diameter * diameter * length;
    }

    /**
     * Groups TreeDetail entries under a total that starts at 0.0.
     */
    static class TreeGroup extends MeasureBase {
        double total = 0.0;
        ArrayList<TreeDetail> details = new ArrayList<>();
    }

    /**
     * Detail entry whose fields start as empty strings or zero, so none of them is null after
     * construction.
     */
    static class TreeDetail extends MeasureItemBase {
        String code = "";
        String label = "";
        int count = 0;
        double ratio = 0.0;
        String note = "";
    }

    /**
     * Defaults to the timber form; reset then re-creates the lists and sheet made just above and
     * blanks the string fields that save writes, so a new record saves empty values rather than
     * the text null.
     */
    public InspectionRecord() {
        formType = TYPE_TIMBER;
        receiptDate = "";        
        treeList = new ArrayList<>();
        photoList = new ArrayList<>();
        store = new KensyuuSheet();
        reset();
    }

    /**
     * Converts the diameter to centimetres, adds half a centimetre for each whole metre of length
     * beyond 4, then squares the result, multiplies by the length and scales by 0.0001. For
     * diameter 0.3 and length 6.2: 30 + (6 - 4) / 2 = 31, and 31 * 31 * 6.2 * 0.0001 = 0.59582.
     * Lengths under 4 make the correction negative; length 2 subtracts 1.
     */
    public static double calcWeight(double diameter, double length) {
        double diameterCm = diameter * 100.0;
        double correctedDiameter = diameterCm + (Math.floor(length) - 4.0) / 2.0;
        return correctedDiameter * correctedDiameter * length * 0.0001;
    }

    /**
     * Reads filename into item. Returns 1 on success; -1 for more than 10,000,000 characters; -3
     * for more than 5000 lines; -4 for too few lines, a bad header or any exception; -2 for a
     * pre-2.0 header other than the expected one; -6 or -7 when the form does not match
     * AppKensyuuApplication.pendingCount. Version 2.0 and later files return whatever loadRecords
     * returns.
     */
    public static int load(String filename, InspectionRecord item) {
        // Requests a garbage collection before the whole file is read into memory; the JVM is free
        // to ignore it.
        System.gc();
        try {
            StringBuilder sb = new StringBuilder();
            CommonUtil.readTextFile(filename, sb);
            if (sb.toString().length() > 10000000) {
                return -1;
            }
            ArrayList<String> lines = new ArrayList<>();
            CommonUtil.splitLines(sb.toString(), lines, null);
            if (lines.size() > 5000) {
                return -3;
            }
            if (lines.size() < 5) {
                return -4;
            }
            // The comma split keeps empty trailing fields (limit -1); only the pre-2.0 path uses
            // it, and that path needs at least a header column and a form label.
            String[] chars = lines.get(0).split("\\,", -1);  // file version
            if (chars.length < 2) {
                return -4;
            }

            double fileVersion = 0.0;
            {
                // A separate copy of the first line, so popToken can consume the version token and
                // leave the remainder for the form-label comparison.
                StringBuilder line = new StringBuilder(lines.get(0));
                String token = CommonUtil.popToken(line);  // version info
                fileVersion = 1.0;
                // Only a token that starts with 'v' and is followed by a number sets the version;
                // for example 'v2.91' gives 2.91. Any other token keeps 1.0 and falls through to
                // the pre-2.0 path, and an empty token makes substring throw, which the outer
                // catch turns into -4.
                if (token.substring(0,1).compareTo("v") == 0) {
                    String ver = token.substring(1);
                    if (CommonUtil.isDouble(ver)) {
                        fileVersion = Double.parseDouble(ver);
                    }
                }
                int formType = TYPE_TIMBER;
                int result;
                // The threshold just under 2 sends version 2.0 and every later version to
                // loadRecords; the remainder of the line must be exactly one of the three form
                // labels.
                if (fileVersion > 1.999999) {
                    if (line.toString().compareTo("木材検収") == 0) {
                        formType = TYPE_TIMBER;
                    }
                    else if (line.toString().compareTo("森林調査") == 0) {
                        formType = TYPE_FOREST;
                    }
                    else if (line.toString().compareTo("汎用") == 0) {
                        formType = TYPE_GENERAL;
                    }
                    else {
                        return -4;
                    }
                    // Returns directly from here, so the fixed-line parsing below never runs for
                    // keyed files.
                    result = loadRecords(formType, fileVersion, lines, item);
                    return result;
                }
            }

            // file version 1.0
            if (chars[0].compareTo("file version 1.00") != 0) {
                return -2;
            }
            // Pre-2.0 files carry only the timber or the forest form, identified by the escaped
            // label in the second header column; this layout has no general form.
            int formType = TYPE_TIMBER;
            if (chars[1].compareTo("\u4e00\u822c") == 0) {
                formType = TYPE_TIMBER;
            }
            else if (chars[1].compareTo("\u68ee\u6797\u8abf\u67fb") == 0) {
                formType = TYPE_FOREST;
            }
            else {
                return -4;
            }
            // The detected form must match AppKensyuuApplication.pendingCount: a forest mismatch
            // gives -7, a timber mismatch gives -6, and any other pendingCount value rejects the
            // file with -4.
            if (AppKensyuuApplication.pendingCount == TYPE_FOREST) {
                if (formType != TYPE_FOREST) {
                    return -7;
                }
            }
            else if (AppKensyuuApplication.pendingCount == TYPE_TIMBER) {
                if (formType != TYPE_TIMBER) {
                    return -6;
                }
            }
            else {
                return -4;
            }
            item.formType = formType;

            item.examDate = lines.get(1);
            item.shipper = lines.get(2);
            item.examiner = lines.get(3);
            item.attr1 = lines.get(4);
            item.attr2 = lines.get(5);
            item.attr3 = lines.get(6);
            item.jobName = lines.get(7);
            item.owner = lines.get(8);
            item.forestAttr = lines.get(9);

            // Only the fields listed here are cleared; all other fields keep whatever the record
            // already held.
            item.lotNumber = "";
            item.treeSpecies = "";
            item.lumberLength = "";
            item.degree = "";
            item.siteName = "";
            item.mlNumber = 1;
            item.photoIndex = 1;
            item.mlSendDate = "";
            item.attr4 = "";
            item.trackType = "";

            // A file with only a header is a successful load with an empty tree list, and so is a
            // file whose eleventh line is not the data marker.
            if (lines.size() <= 10) {
                return 1;
            }
            if (lines.get(10).compareTo("data") != 0) {
                return 1;  // data line
            }
            int tot = lines.size();

            // Rows start right after the marker and run to the end of the file; rows with the
            // wrong column count are skipped without an error.
            for (int i = 11; i < tot; i++) {
                chars = lines.get(i).split("\\,", -1);
                if (formType == TYPE_TIMBER) {
                    if (chars.length == 6) {
                        ExportRow export = new ExportRow();
                        export.name = chars[0];
                        export.value = chars[1];
                        export.code = chars[2];
                        export.amount = chars[3];
                        export.category = chars[4];
                        export.memo = chars[5];
                        export.count = 1;
                        item.treeList.add(export);
                        // The first timber row also fills treeSpecies, lumberLength and lotNumber
                        // from its name, value and code, because this layout has no header lines
                        // for them.
                        if (item.treeList.size() == 1) {
                            item.treeSpecies = export.name;
                            item.lumberLength = export.value;
                            item.lotNumber = export.code;
                        }
                    }
                } else {
                    // Forest rows need exactly five columns: kind, name, grade, category and memo.
                    if (chars.length == 5) {
                        ExportRow export = new ExportRow();
                        export.kind = chars[0];
                        export.name = chars[1];
                        export.grade = chars[2];
                        export.category = chars[3];
                        export.memo = chars[4];
                        item.treeList.add(export);
                    }
                }
            }
            return 1;
        }
        catch (Throwable e) {
            // Any exception from reading, parsing or indexing, including those thrown out of
            // loadRecords, becomes -4.
            return -4;
        }
    }
    /**
     * Parses a version 2.0 or later file whose lines are already split, writing into result.
     * Returns 1 on success; -2 if fileVersion is below 2.0 or above the class version; -6, -7 or
     * -9 on a form mismatch; -4 for an unknown pendingCount or a bad count column in 2.9+ timber
     * rows; -8 for a malformed forest or general row. Number-format and index exceptions are not
     * caught here and reach the caller. The lists and the sheet are appended to, not cleared, so
     * result should be fresh or reset.
     */
    public static int loadRecords(int formType, double fileVersion, ArrayList<String> lines, InspectionRecord result)
    {
        // Holds every header key seen before the first data marker, plus the three marker keys
        // with their row counts; a repeated key keeps its last value.
        HashMap<String, String> keyValues = new HashMap<>(10000);
        int index;
        int total = lines.size();
        StringBuilder buffer = new StringBuilder();
        int offset = 0;
        int dataStartRow$ = -1;
        int dataPillarRow$ = -1;
        int dataPhotoRow = -1;
        // A single pass over every line splits each one into its first token and the rest. Marker
        // lines are recognised anywhere, but once any marker has been seen (offset > 0) ordinary
        // lines count as section rows and are no longer recorded as keys.
        for (index = 0; index < total; index++) {
            buffer.setLength(0);
            buffer.append(lines.get(index));
            String key = CommonUtil.popToken(buffer);
            String value = buffer.toString();
            // Each marker records the row after itself as its section start, and the value after
            // the marker is that section's row count.
            if (key.compareTo("data") == 0) {
                keyValues.put(key, value);
                dataStartRow$ = index + 1;  // data内容の開始行
                offset++;
            }
            else if (key.compareTo("data層積") == 0) {
                keyValues.put(key, value);
                dataPillarRow$ = index + 1;  // data内容の開始行
                offset++;
            }
            else if (key.compareTo("data写真") == 0) {
                keyValues.put(key, value);
                dataPhotoRow = index + 1;  // data内容の開始行
                offset++;
            }
            else if (offset == 0) {
                // Before any marker, every line becomes a key/value entry, including the version
                // line itself.
                keyValues.put(key, value);
            }
        }
        // With version v3.00 this is 3.0001, so a file stamped v3.00 passes the strict less-than
        // test, while a later version such as 3.1 returns -2.
        float currentVersion = (float) (Float.parseFloat(version.replace("v","")) + 0.0001);
        // Header fields are cleared before the keyed values are applied, so keys absent from the
        // file leave empty strings rather than earlier values.
        if (fileVersion >= 2.0 && fileVersion < currentVersion) {
            // 編集内容初期化
            result.examDate = "";
            result.receiptDate = "";
            result.shipper = "";
            result.examiner = "";
            result.attr1 = "";
            result.attr2 = "";
            result.attr3 = "";
            result.jobName = "";
            result.owner = "";
            result.forestAttr = "";

            result.lotNumber = "";
            result.treeSpecies = "";
            result.lumberLength = "";
            result.degree = "";
            result.siteName = "";
            result.mlNumber = 1;
            result.photoIndex = 1;
            result.mlSendDate = "";
            result.attr4 = "";
            result.trackType = "";

            // The same form check as the pre-2.0 path, extended with the general form (-9); any
            // other pendingCount value gives -4.
            if (AppKensyuuApplication.pendingCount == TYPE_FOREST) {
                if (formType != TYPE_FOREST) {
                    return -7;
                }
            }
            else if (AppKensyuuApplication.pendingCount == TYPE_TIMBER) {
                if (formType != TYPE_TIMBER) {
                    return -6;
                }
            } else if (AppKensyuuApplication.pendingCount == TYPE_GENERAL) {
                if (formType != TYPE_GENERAL) {
                    return -9;
                }
            } else {
                return -4;
            }
            result.formType = formType;
            // Each form reads only its own keys; keys that belong to another form's layout are
            // ignored.
            if (formType == TYPE_TIMBER) {
                if (keyValues.get("検収日") != null){
                    result.examDate = keyValues.get("検収日");
                    // For most timber text keys any newline in the value becomes '+'; forest and
                    // general values are copied unchanged.
                    result.examDate = result.examDate.replace("\n","+");
                }
                if (keyValues.get("受付日") != null){
                    result.receiptDate = keyValues.get("受付日");
                    result.receiptDate = result.receiptDate.replace("\n","+");
                }
                if (keyValues.get("緯度経度") != null){
                    result.degree = keyValues.get("緯度経度");
                }
                if (keyValues.get("出材者") != null){
                    result.shipper = keyValues.get("出材者");
                    result.shipper = result.shipper.replace("\n","+");
                }
                if (keyValues.get("検収実施者") != null){
                    result.examiner = keyValues.get("検収実施者");
                    result.examiner = result.examiner.replace("\n","+");
                }
                if (keyValues.get("ロット番号") != null){
                    result.lotNumber = keyValues.get("ロット番号");
                    result.lotNumber = result.lotNumber.replace("\n","+");
                }
                if (keyValues.get("樹種") != null){
                    result.treeSpecies = keyValues.get("樹種");
                }
                if (keyValues.get("材長") != null){
                    result.lumberLength = keyValues.get("材長");
                }
                if (keyValues.get("属性１") != null){
                    result.attr1 = keyValues.get("属性１");
                    result.attr1 = result.attr1.replace("\n","+");
                }
                if (keyValues.get("属性２") != null){
                    result.attr2 = keyValues.get("属性２");
                    result.attr2 = result.attr2.replace("\n","+");
                }
                if (keyValues.get("属性３") != null){
                    result.attr3 = keyValues.get("属性３");
                    result.attr3 = result.attr3.replace("\n","+");
                }
                if (keyValues.get("属性４") != null){
                    result.attr4 = keyValues.get("属性４");
                    result.attr4 = result.attr4.replace("\n","+");
                }
                if (keyValues.get("トラック種別") != null){
                    result.trackType = keyValues.get("トラック種別");
                    result.trackType = result.trackType.replace("\n","+");
                }
                if (keyValues.get("写真") != null) {
                    // Photos stored as a single keyed value are read only from files before 3.0;
                    // later files carry them in the data写真 section instead. Empty names from the
                    // split are skipped.
                    if (fileVersion < 3.0) {
                        if (keyValues.get("写真").compareTo("") != 0) {
                            ArrayList<String> photoList = PhotoRecord.split(keyValues.get("写真"));
                            int pTot = photoList.size();
                            for (int pi = 0; pi < pTot; pi++) {
                                if (photoList.get(pi).compareTo("") == 0) {
                                    continue;
                                }
                                PhotoRecord photoRecord = new PhotoRecord();
                                photoRecord.name = photoList.get(pi);
                                result.photoList.add(photoRecord);
                            }
                        }
                    }
                }
                if (keyValues.get("現場名") != null){
                    result.siteName = keyValues.get("現場名");
                }
                if (keyValues.get("ML番号") != null){
                    // Integer.parseInt has no guard here, so a non-numeric ML番号 or 写真番号 aborts the
                    // load, and load reports it as -4.
                    result.mlNumber = Integer.parseInt(keyValues.get("ML番号"));
                }
                if (keyValues.get("写真番号") != null){
                    result.photoIndex = Integer.parseInt(keyValues.get("写真番号"));
                }
                if (keyValues.get("ML送信日") != null){
                    result.mlSendDate = keyValues.get("ML送信日");
                }

                if (keyValues.get("カスタム個別属性１") != null){
                    result.customAttr1 = keyValues.get("カスタム個別属性１");
                    result.customAttr1 = result.customAttr1.replace("\n","+");
                }
                if (keyValues.get("カスタム個別属性２") != null){
                    result.customAttr2 = keyValues.get("カスタム個別属性２");
                    result.customAttr2 = result.customAttr2.replace("\n","+");
                }
                if (keyValues.get("カスタム個別属性３") != null){
                    result.customAttr3 = keyValues.get("カスタム個別属性３");
                    result.customAttr3 = result.customAttr3.replace("\n","+");
                }
            }
            else if (formType == TYPE_FOREST) {
                if (keyValues.get("検収日") != null){
                    result.examDate = keyValues.get("検収日");
                }
                if (keyValues.get("受付日") != null){
                    result.receiptDate = keyValues.get("受付日");
                }
                if (keyValues.get("緯度経度") != null){
                    result.degree = keyValues.get("緯度経度");
                }
                if (keyValues.get("作業名") != null){
                    result.jobName = keyValues.get("作業名");
                }
                if (keyValues.get("所有者") != null){
                    result.owner = keyValues.get("所有者");
                }
                if (keyValues.get("森林属性") != null){
                    result.forestAttr = keyValues.get("森林属性");
                }
                if (keyValues.get("検収実施者") != null){
                    result.examiner = keyValues.get("検収実施者");
                }
                // The forest number defaults to 1 and stays 1 when the value is not an integer,
                // unlike the timber numbers above.
                result.treeNumber = 1;
                if (keyValues.get("番号") != null){
                    String tmp = keyValues.get("番号");
                    try {
                        result.treeNumber = Integer.parseInt(tmp);
                    }
                    catch (Throwable e) {
                    }
                }
                if (keyValues.get("樹種") != null){
                    // Forest species and height go to treeSpecies2 and treeHeight, separate from
                    // the timber treeSpecies.
                    result.treeSpecies2 = keyValues.get("樹種");
                }
                if (keyValues.get("樹高") != null){
                    result.treeHeight = keyValues.get("樹高");
                }
            }
            else if (formType == TYPE_GENERAL) {
                if (keyValues.get("検収日") != null){
                    result.examDate = keyValues.get("検収日");
                }
                if (keyValues.get("受付日") != null){
                    result.receiptDate = keyValues.get("受付日");
                }
                if (keyValues.get("緯度経度") != null){
                    result.degree = keyValues.get("緯度経度");
                }
                if (keyValues.get("属性１") != null){
                    result.attr1 = keyValues.get("属性１");
                }
                if (keyValues.get("属性２") != null){
                    result.attr2 = keyValues.get("属性２");
                }
                if (keyValues.get("属性３") != null){
                    result.attr3 = keyValues.get("属性３");
                }
            }

            if (keyValues.get("data") == null) {
                // no data row
            }
            else {
                // The marker's value is the row count, and rows are read starting from the line
                // after the marker; a count larger than the remaining lines throws, and load
                // reports it as -4.
                int tot = Integer.parseInt(keyValues.get("data"));
                // A count of zero or less reads no rows.
                if (tot > 0) {
                    int j;
                    for (j = dataStartRow$; j < dataStartRow$ + tot; j++) {
                        String[] chars = lines.get(j).split("\\,", -1);
                        if (formType == TYPE_TIMBER) {
                            // The timber row layout is chosen by exact version: 2.0 has six
                            // columns with count 1; 2.9 adds the count as a seventh column; 2.91
                            // adds sub1 and sub2 before the count; 2.92 and 3.0 add sub3, for ten
                            // columns. A row with another column count, or a file of any other
                            // version, is skipped without an error.
                            if (fileVersion == 2.0) {
                                if (chars.length == 6) {
                                    ExportRow export = new ExportRow();
                                    export.name = chars[0];
                                    export.value = chars[1];
                                    export.code = chars[2];
                                    export.amount = chars[3];
                                    export.category = chars[4];
                                    export.memo = chars[5];
                                    export.count = 1;
                                    result.treeList.add(export);
                                }
                            }
                            // Comparing doubles with == works here because fileVersion comes from
                            // Double.parseDouble of the same decimal text; for example 'v2.9'
                            // parses to the same value as the literal 2.9.
                            if (fileVersion == 2.9) {
                                if (chars.length == 7) {
                                    ExportRow export = new ExportRow();
                                    export.name = chars[0];
                                    export.value = chars[1];
                                    export.code = chars[2];
                                    export.amount = chars[3];
                                    export.category = chars[4];
                                    export.memo = chars[5];

                                    try{
                                        export.count = Integer.parseInt(chars[6]);
                                    }
                                    catch (Throwable e){
                                        return -4;
                                    }

                                    result.treeList.add(export);
                                }
                            }
                            if (fileVersion == 2.91) {
                                if (chars.length == 9) {
                                    ExportRow export = new ExportRow();
                                    export.name = chars[0];
                                    export.value = chars[1];
                                    export.code = chars[2];
                                    export.amount = chars[3];
                                    export.category = chars[4];
                                    export.memo = chars[5];

                                    try {
                                        export.sub1 = chars[6];
                                        export.sub2 = chars[7];
                                        export.count = Integer.parseInt(chars[8]);
                                    }
                                    catch (Throwable e){
                                        return -4;
                                    }

                                    result.treeList.add(export);
                                }
                            }
                            if (fileVersion == 2.92 || fileVersion == 3.0) {
                                if (chars.length == 10) {
                                    ExportRow export = new ExportRow();
                                    export.name = chars[0];
                                    export.value = chars[1];
                                    export.code = chars[2];
                                    export.amount = chars[3];
                                    export.category = chars[4];
                                    export.memo = chars[5];

                                    try {
                                        export.sub1 = chars[6];
                                        export.sub2 = chars[7];
                                        export.sub3 = chars[8];
                                        export.count = Integer.parseInt(chars[9]);
                                    }
                                    catch (Throwable e){
                                        return -4;
                                    }

                                    result.treeList.add(export);
                                }
                            }
                        } else if (formType == TYPE_FOREST) {
                            // Forest rows are strict: a wrong column count stops the load with -8.
                            // Version 2.0 uses five columns and 2.1 uses eight, the eight matching
                            // what save writes.
                            if (fileVersion == 2.0) {
                                if (chars.length != 5) {
                                    return -8;
                                }
                                ExportRow export = new ExportRow();
                                export.kind = chars[0];
                                export.name = chars[1];
                                export.grade = chars[2];
                                export.category = chars[3];
                                export.memo = chars[4];
                                result.treeList.add(export);
                            }
                            if (fileVersion == 2.1) {
                                if (chars.length != 8) {
                                    return -8;
                                }
                                ExportRow export = new ExportRow();
                                export.prefix = chars[0];
                                export.suffix = chars[1];
                                // A non-integer third column is stored as the code '0'.
                                export.code = CommonUtil.isInt(chars[2]) ? chars[2] : "0";
                                export.name = chars[3];
                                export.grade = chars[4];
                                export.kind = chars[5];
                                export.category = chars[6];
                                export.memo = chars[7];
                                result.treeList.add(export);
                            }
                        }else if (formType == TYPE_GENERAL) {
                            // General rows are read for every accepted version and must have
                            // exactly five columns, otherwise the load stops with -8.
                            if (chars.length == 5) {
                                ExportRow export = new ExportRow();
                                export.code = chars[0];
                                export.tag = chars[1];
                                export.value = chars[2];
                                export.memo = chars[3];
                                export.extra = chars[4];
                                result.treeList.add(export);
                            }
                            else return -8;
                        }
                    }
                }
            }

            if (keyValues.get("data写真") == null) {
                // no data_写真 row
            }
            else {
                // Photo rows are parsed by PhotoRecord.parse from the start row until the stated
                // count is reached. Lines beginning with // are skipped and not counted, rows that
                // parse to null are counted but not added, and an exception while parsing ends the
                // section early.
                int tot = Integer.parseInt(keyValues.get("data写真"));
                if (tot > 0) {
                    int j;
                    int cnt = 0;
                    // The loop has no end condition besides the count: reading past the last line,
                    // or a line shorter than two characters, throws outside the inner try and
                    // propagates to the caller.
                    for (j = dataPhotoRow;; j++) {
                        String sLine = lines.get(j);
                        if (sLine.substring(0,2).compareTo("//") == 0) {
                            continue;
                        }
                        try {
                            String[] chars = sLine.split("\\,", -1);
                            cnt++;
                            PhotoRecord preg = PhotoRecord.parse(sLine);
                            if (preg != null) result.photoList.add(preg);
                            if (cnt == tot) break;
                        }catch (Throwable e){
                            break;
                        }
                    }
                }
            }


            if (keyValues.get("data層積") == null) {
                // no data 層積 row
            }
            else {
                // Each counted row becomes one PillarReport. Its columns are: 0 row version, 1
                // title, 2 timestamp, 3 make type, 4 site name, 5 width, 6 depth, 7 count, 8
                // height, 9 volume, 10 an optional label, followed by type-specific columns. Rows
                // with fewer than ten columns are counted but not stored.
                int tot = Integer.parseInt(keyValues.get("data層積"));
                if (tot > 0) {
                    int j;
                    int cnt = 0;
                    for (j = dataPillarRow$;; j++) {
                        String sLine = lines.get(j);
                        if (sLine.substring(0,2).compareTo("//") == 0) {
                            continue;
                        }
                        try {
                            String[] splitter = sLine.split("\\,", -1);
                            cnt++;
                            PillarReport reg = new PillarReport();
                            int tmpver = 1;
                            if (splitter.length >= 10) {
                                try {
                                    // A non-integer row version skips the row but still counts it,
                                    // so the loop can still end on the last row.
                                    tmpver = Integer.parseInt(splitter[0]);
                                }
                                catch (Throwable e){
                                    if (cnt == tot) break;
                                    continue;
                                }
                                reg.setTitle(splitter[1]);
                                // Timestamp and make type are parsed without a check, so a bad
                                // value throws into the catch below and ends the section; rows
                                // already stored are kept.
                                reg.setTimestamp(Long.parseLong(splitter[2]));
                                int obtType = Integer.parseInt(splitter[3]);
                                // Only make types 0, 1 and 2 are set on the report, and other
                                // values leave its default make type; the branches below still
                                // test the raw number.
                                if (obtType == 0 || obtType == 1 || obtType == 2) {
                                    reg.setMakeType(obtType);
                                }
                                reg.setSiteName(splitter[4]);
                                // Numeric columns that fail isDouble or isInt are left at the
                                // report's defaults instead of aborting the row.
                                if (CommonUtil.isDouble(splitter[5])) {
                                    reg.setWidth(Double.parseDouble(splitter[5]));
                                }
                                if (CommonUtil.isDouble(splitter[6])) {
                                    reg.setDepth(Double.parseDouble(splitter[6]));
                                }
                                if (CommonUtil.isInt(splitter[7])) {
                                    reg.setCount(Integer.parseInt(splitter[7]));
                                }
                                if (CommonUtil.isDouble(splitter[8])) {
                                    reg.setHeight(Double.parseDouble(splitter[8]));
                                }
                                if (CommonUtil.isDouble(splitter[9])) {
                                    reg.setVolume(Double.parseDouble(splitter[9]));
                                }
                                if (splitter.length > 10) reg.setLabel(splitter[10].trim());
                                if (obtType == PillarReport.MakeType.MAKETYPE_MANUAL.getCode()) {
                                    if (splitter.length >= 12) {
                                        // Manual reports keep a memo in column 11, with '@' turned
                                        // back into newlines; row version 3 and later add two
                                        // remarks in columns 12 and 13.
                                        reg.setMemo(splitter[11].replace('@', '\n'));
                                    }
                                    if (tmpver >= 3) {
                                        if (splitter.length >= 14) {
                                            reg.setRemarkFirst(splitter[12]);
                                            reg.setRemarkSecond(splitter[13]);
                                        }
                                    }
                                }
                                else if (obtType == PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU.getCode()) {
                                    if (splitter.length >= 12) {
                                        // Column 11 holds the pillar count n, followed by four
                                        // columns per pillar: number, quantity, diameter and
                                        // length. For n = 2 the pillars use columns 12 to 19, and
                                        // version 3+ remarks sit in columns 20 and 21, read only
                                        // when the row has at least 22 columns.
                                        int nNum = Integer.parseInt(splitter[11]);
                                        ArrayList<PillarMeasurement> list = new ArrayList<PillarMeasurement>();
                                        for (int k = 0; k < nNum * 4; k += 4) {
                                            PillarMeasurement pillar = new PillarMeasurement();
                                            pillar.setNumber(Integer.parseInt(splitter[11 + 1 + k]));
                                            pillar.setQuantity(Integer.parseInt(splitter[11 + 2 + k]));
                                            pillar.setDiameter(Double.parseDouble(splitter[11 + 3 + k]));
                                            pillar.setLength(Double.parseDouble(splitter[11 + 4 + k]));
                                            list.add(pillar);
                                        }
                                        // A report with no pillars is counted but not stored.
                                        if (nNum > 0) {
                                            reg.setPillars(list);
                                        }
                                        else {
                                            if (cnt == tot) break;
                                            continue;
                                        }
                                        if (tmpver >= 3) {
                                            if (splitter.length > 11 + 2 + nNum * 4) {
                                                reg.setRemarkFirst(splitter[11 + 1 + nNum * 4]);
                                                reg.setRemarkSecond(splitter[11 + 2 + nNum * 4]);
                                            }
                                        }
                                    }
                                }
                                else {
                                    // Other make types have no memo or pillars; their version 3+
                                    // remarks are in columns 11 and 12.
                                    if (tmpver >= 3) {
                                        if (splitter.length >= 13) {
                                            reg.setRemarkFirst(splitter[11]);
                                            reg.setRemarkSecond(splitter[12]);
                                        }
                                    }
                                }
                                result.store.putAt(-1, reg);
                            }
                            // The row was counted before parsing, so every path through the loop,
                            // including the early continues, moves toward tot.
                            if (cnt == tot) break;
                        }catch (Throwable e){
                            break;
                        }
                    }
                }
            }
            return 1;
        }
        // Reached for versions below 2.0 or newer than the class version; result has not been
        // changed at this point.
        return -2;
    }

    /**
     * Writes item as a keyed file, returning false on any exception and true otherwise. Timber
     * files are stamped with the class version, forest files with v2.1 and general files with v2,
     * which are versions whose row layouts loadRecords reads for each form. Values are joined with
     * commas exactly as they stand, and a null field is written as the text null.
     */
    public static boolean save(String filename, InspectionRecord item) {
        System.gc();
        try {
            int total;
            ArrayList<String> lines = new ArrayList<>();
            if (item.formType == TYPE_TIMBER) {
                // Header lines are key,value pairs that loadRecords reads back by the same keys.
                lines.add(version + "," + "\u6728\u6750\u691c\u53ce");
                lines.add("検収日," + item.examDate);
                lines.add("緯度経度," + item.degree);
                lines.add("出材者," + item.shipper);
                lines.add("検収実施者," + item.examiner);
                lines.add("ロット番号," + item.lotNumber);
                lines.add("樹種," + item.treeSpecies);
                lines.add("材長," + item.lumberLength);
                lines.add("属性１," + item.attr1);
                lines.add("属性２," + item.attr2);
                lines.add("属性３," + item.attr3);
                lines.add("属性４," + item.attr4);
                lines.add("トラック種別," + item.trackType);
                lines.add("現場名," + item.siteName);
                lines.add("ML番号," + String.valueOf(item.mlNumber));
                lines.add("写真番号," + String.valueOf(item.photoIndex));
                lines.add("ML送信日," + item.mlSendDate);
                
                lines.add("カスタム個別属性１," + item.customAttr1);
                lines.add("カスタム個別属性２," + item.customAttr2);
                lines.add("カスタム個別属性３," + item.customAttr3);
                
                lines.add("受付日," + item.receiptDate);
            }
            else if (item.formType == TYPE_FOREST) {
                lines.add("v2.1" + "," + "\u68ee\u6797\u8abf\u67fb");
                lines.add("検収日," + item.examDate);
                lines.add("緯度経度," + item.degree);
                lines.add("作業名," + item.jobName);
                lines.add("所有者," + item.owner);
                lines.add("森林属性," + item.forestAttr);
                lines.add("検収実施者," + item.examiner);
                lines.add("番号," + item.treeNumber);
                lines.add("樹種," + item.treeSpecies2);
                lines.add("樹高," + item.treeHeight);
                lines.add("受付日," + item.receiptDate);
            }
            else if (item.formType == TYPE_GENERAL) {
                lines.add("v2" + "," + "\u6c4e\u7528");
                lines.add("検収日," + item.examDate);
                lines.add("緯度経度," + item.degree);
                lines.add("属性１," + item.attr1);
                lines.add("属性２," + item.attr2);
                lines.add("属性３," + item.attr3);
                lines.add("受付日," + item.receiptDate);
            }

            // The data count line is always written, even as data,0, and it comes before the other
            // markers, so the header keys end here.
            lines.add("data," + String.valueOf(item.treeList.size()));

            total = item.treeList.size();
            for (int i = 0; i < total; i++) {
                String line = null;
                ExportRow export = item.treeList.get(i);
                if (item.formType == TYPE_TIMBER) {
                    // Ten timber columns in the order the 2.92/3.0 branch of loadRecords expects,
                    // with the count last.
                    line = export.name + "," + export.value + "," + export.code + "," + export.amount + "," + export.category + "," + export.memo
                            + "," + export.sub1 + "," + export.sub2 + "," + export.sub3
                            + "," + String.valueOf(export.count);
                }
                else if(item.formType == TYPE_FOREST){
                    // Eight forest columns in the order the 2.1 branch of loadRecords expects.
                    line = export.prefix + "," + export.suffix + "," + export.code + "," + export.name + "," + export.grade + "," + export.kind + "," + export.category + "," + export.memo;
                }
                else if(item.formType == TYPE_GENERAL){
                    line = export.code + "," + export.tag + "," + export.value + "," + export.memo + "," + export.extra;
                }
                lines.add(line);
            }

            total = item.photoList.size();
            // The photo and pillar sections are written only when non-empty, and each carries its
            // own row count for the loader's counted loops.
            if (total > 0) {
                lines.add("data写真" + "," + String.valueOf(item.photoList.size()));
                for (int i = 0; i < total; i++) {
                    String line = null;
                    PhotoRecord pRec = item.photoList.get(i);
                    line = pRec.toString();
                    lines.add(line);
                }
            }

            total = item.store.getRows().size();

            if (total > 0) {
                lines.add("data層積" + "," + String.valueOf(total));
                for (int i = 0; i < total; i++) {
                    String line = null;
                    PillarReport pilr = item.store.getRows().get(i);
                    // The data層積 parser in loadRecords reads these rows back by column position.
                    line = pilr.toString();
                    lines.add(line);
                }
            }

            CommonUtil.writeLines(filename, lines);
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }

    /**
     * Replaces the lists and the sheet with new empty ones instead of clearing them, so a
     * reference obtained earlier from getStore keeps the old rows. formType is left unchanged.
     */
    public void reset() {
        examDate = "";
        receiptDate = "";
        shipper = "";
        examiner = "";
        attr1 = "";
        attr2 = "";
        attr3 = "";
        jobName = "";
        owner = "";
        forestAttr = "";
        treeList = new ArrayList<>();
        photoList = new ArrayList<>();
        store = new KensyuuSheet();

        lotNumber = "";
        treeSpecies = "";
        lumberLength = "";

        treeNumber = 1;
        treeSpecies2 = "";
        treeHeight = "";

        degree = "";
        siteName = "";
        mlNumber = 1;
        photoIndex = 1;
        mlSendDate = "";

        customAttr1 = "";
        customAttr2 = "";
        customAttr3 = "";
        
        attr4 = "";
        trackType = "";
    }

    /**
     * Returns -1 when no photo has this name. Otherwise it returns 3 when the photo's count is
     * non-zero and store.countNamed is positive, 2 when only the sheet has the name, 1 when only
     * the count is non-zero, and 0 for neither.
     */
    public int getStatus(String photoName) {
        int photoCount;
        int storeCount;
        PhotoRecord findPhoto = PhotoRecord.findByName(photoList, photoName);
        if (findPhoto != null) {
            photoCount = (findPhoto.count != 0) ? 1 : 0;
            storeCount = (store.countNamed(photoName)>0) ? 1 : 0;
            if (photoCount == 1 && storeCount == 1) {
                return 3;
            }
            else if (storeCount == 1) {
                return 2;
            }
            else if (photoCount == 1) {
                return 1;
            }
            else {
                return 0;
            }
        }
        else {
            return -1;
        }
    }

    /**
     * An empty siteName yields the fixed message, and any other value yields an empty string.
     */
    public String checkSiteName() {
        if (siteName.compareTo("") == 0) {
            return "現場名が入力されていません。";
        }
        else {
            return "";
        }
    }

    /**
     * Joins site name, exam date and ML number with underscores; for example 'North', 'X' and 2
     * give 'North_X_2'.
     */
    public String makeKey() {
        return siteName + "_" + examDate + "_" + String.valueOf(mlNumber);
    }

    /**
     * Lower-cases one part of the path from getPathPart and finds its last 'c'; pos is the length
     * minus that index, so for 'abc' the last 'c' is at 2, pos is 1 and the checked character is
     * 'b'. If that character is not an underscore, it lists files matching the name up to pos
     * followed by *.*. Every path returns an empty string, including the exception path.
     */
    public static String findLastFile(String the_name) {
        String name = CommonUtil.getPathPart(the_name, 4);
        name = name.toLowerCase();
        int find = name.lastIndexOf("c");
        int pCount = 0;
        if (find != -1) {
            try {
                int pos = name.length() - find;
                if (name.substring(pos,pos+1).compareTo("_") == 0) return "";
                FileNameUtil finder = new FileNameUtil();
                String fileSpec = name.substring(0,pos + 1);
                fileSpec += "*.*";
                String[] files = finder.listFilesByExtensions(fileSpec,null,0);
                pCount = files.length;
                return "";
            }catch (Throwable e){
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Appends _<photoIndex>.jpg to path and advances photoIndex until the name is neither an
     * existing file nor a recorded photo, then returns that path with photoIndex one past the
     * number used. With photoIndex 1 and p_1.jpg on disk, it returns p_2.jpg and leaves photoIndex
     * at 3.
     */
    public String nextPhotoPath(String path) {
        while(true) {
            String result = path + (String.format("_%d.jpg", photoIndex));
            if (new File(result).exists() == false) {  // ここでファイルの上書きを回避
                // The photo list is checked by the name part from getPathPart, so a name that is
                // already recorded is skipped even when its file no longer exists.
                if (findRecord(CommonUtil.getPathPart(result,3)) == null) {
                    photoIndex++;
                    return result;
                }
            }
            photoIndex++;
        }
    }

    /**
     * Any exception from the lookup is treated as not found, so callers see only a record or null.
     */
    public PhotoRecord findRecord(String name) {
        PhotoRecord rec;
        try {
            rec = PhotoRecord.findByName(photoList, name);
        }
        catch (Throwable e) {
            rec = null;
        }
        return rec;
    }

    /**
     * Returns the sheet itself, not a copy; reset replaces it with a new one.
     */
    public final KensyuuSheet getStore() {
        return store;
    }

    /**
     * Index -1 appends the entry; any other index replaces the row at that position.
     */
    public void putEntry(int index, PillarReport entry) {
        if (index == -1) {
            store.getRows().add(entry);
        }
        else {
            store.getRows().set(index, entry);
        }
    }

    /**
     * Returns the photos joined by PhotoRecord.join, or an empty string if joining throws.
     */
    public String toText() {
        // 写真情報をテキストとして出力
        try {
            String text = PhotoRecord.join(photoList);
            return text;
        }
        catch (Throwable e) {
            return "";
        }
    }

    /**
     * Matches any photo whose name contains the text, not only exactly equal names; an empty
     * argument matches whenever the list holds at least one photo.
     */
    public boolean hasPhotoNamed(String subString) {
        int total = photoList.size();
        for (int i = 0; i < total; i++) {
            if (photoList.get(i).name.indexOf(subString) != -1) {
                return true;
            }
        }
        return false;
    }
}
