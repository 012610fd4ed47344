/*
 * Builds CSV lines from an InspectionRecord's tree list for export, and only for form type 20. The
 * three line builders share one column order: the examination header, then the tree's sub1, sub2,
 * name, value, amount, count and a computed column, then session.toText(), the degree,
 * attr1–attr4, sub3, the site and track, and finally note, area and comment. They differ in the
 * computed column: buildRowsFromItems takes it from pillar reports matched to trees by index,
 * toText calculates a volume, and reset writes one placeholder line when there are no trees.
 * checkSiteName merges duplicate trees in the session, and getStore and findRecord give file paths
 * under the export folder.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CopyUtil;
import zallavan.kensyuu.geodesy.GeoMath;

import java.io.File;
import java.util.ArrayList;

public class CsvExporter {

    /**
     * Every builder reads this record, and checkSiteName replaces its treeList.
     */
    InspectionRecord session;
    static String exportDirName = "export";

    public CsvExporter(InspectionRecord session2) {
        session = session2;
    }

    // 同種樹木、同規格のものかを判定する
    private boolean isSameRecord(ExportRow row1, ExportRow row2) {
        boolean checkResult = true;

        checkResult = row1.name.compareTo(row2.name) != 0 ? false : checkResult;
        checkResult = row1.value.compareTo(row2.value) != 0 ? false : checkResult;
        checkResult = row1.code.compareTo(row2.code) != 0 ? false : checkResult;
        checkResult = row1.amount.compareTo(row2.amount) != 0 ? false : checkResult;

        checkResult = row1.category.compareTo(row2.category) != 0 ? false : checkResult;
        checkResult = row1.memo.compareTo(row2.memo) != 0 ? false : checkResult;
        checkResult = row1.sub1.compareTo(row2.sub1) != 0 ? false : checkResult;
        checkResult = row1.sub2.compareTo(row2.sub2) != 0 ? false : checkResult;
        checkResult = row1.sub3.compareTo(row2.sub3) != 0 ? false : checkResult;

        return checkResult;
    }

    /**
     * Creates the export folder if it is missing; a false result from mkdir is not checked, and
     * only an exception yields "". The file name comes from session.makeKey().
     */
    public String getStore() {
        File file = new File(FilePaths.getStorageDocsDir() + exportDirName);
        if (!file.exists())
            try {
                file.mkdir();
            } catch (Exception ex) {
                return "";
            }
        return FilePaths.getStorageDocsDir() + exportDirName + "/" + session.makeKey() + ".csv";
    }

    /**
     * Works like getStore, but the caller supplies the base file name.
     */
    public String findRecord(String folderName) {
        File file = new File(FilePaths.getStorageDocsDir() + exportDirName);
        if (!file.exists())
            try {
                file.mkdir();
            } catch (Exception ex) {
                return "";
            }
        return FilePaths.getStorageDocsDir() + exportDirName + "/" + folderName
                + ".csv";
    }

    public ArrayList<String> buildRowsFromItems(ArrayList<PillarReport> pillarList) {
        ArrayList<String> list = new ArrayList<String>();

        // Other form types get null, which differs from the empty list returned when there are no
        // rows.
        if (session.formType != 20)
            return null;

        // header0 ends with a comma so the per-tree fields can be joined directly after it.
        String header0 = String.format("%s,%s,%s,%s,", session.examDate,
                session.examiner, session.lotNumber, session.shipper);
        String header1 = String.format(",%s,%s,%s,%s", session.attr1,
                session.attr2, session.attr3, session.attr4);
        String footerLastHeader = String.format(",%s,%s", session.siteName,
                session.trackType);

        int treeCount = session.treeList.size();
        int pillarCount = 0;

        ArrayList<String> trackValueList = new ArrayList<String>();
        for (int i = 0; i < pillarList.size(); i++) {
            // An auto tanboku report adds one value per pillar (its length) and any other report
            // adds one (its volume); reports of 3 pillars and a single other report give 4 values.
            if (pillarList.get(i).getMakeType() == PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU) {
                for (int j = 0; j < pillarList.get(i).getPillars().size(); j++) {
                    pillarCount++;
                    String value = String.format("%.3f", ((PillarMeasurement) pillarList.get(i).getPillars().get(j)).getLength());
                    trackValueList.add(value);
                }
            } else {
                pillarCount++;
                String value = String.format("%.3f", pillarList.get(i).getVolume());
                trackValueList.add(value);
            }
        }

        // Values are paired with trees by position, so the counts must match exactly or the method
        // returns null.
        if (treeCount != pillarCount)
            return null;

        for (int i = 0; i < treeCount; i++) {
            String diameter = trackValueList.get(i);

            String lastFooter = session.toText();

            String footer = String.format("%s,%s,%s,%s,%s,%d,%s,%s",
                    session.treeList.get(i).sub1, session.treeList.get(i).sub2,
                    session.treeList.get(i).name,
                    session.treeList.get(i).value, session.treeList.get(i).amount,
                    session.treeList.get(i).count,
                    diameter, lastFooter);

            // An empty degree is replaced by three empty columns.
            if(session.degree.compareTo("") != 0)
                footer += "," + session.degree;
            else
                footer += ",,,";

            // The header is prepended only after the tree columns are built, then attributes,
            // sub3, site, track and the notes follow.
            footer = header0 + footer;

            footer += header1;

            footer += "," + session.treeList.get(i).sub3;

            footer += footerLastHeader;

            // Here the trailing fields are note, area, comment.
            footer += "," + String.format("%s,%s,%s",session.treeList.get(i).note, session.treeList.get(i).area, session.treeList.get(i).comment);

            list.add(footer);
        }

        return list;
    }

    public ArrayList<String> toText() {
        ArrayList<String> list = new ArrayList<String>();

        if (session.formType != 20)
            return null;

        String header0 = String.format("%s,%s,%s,%s,", session.examDate,
                session.examiner, session.lotNumber, session.shipper);
        String header1 = String.format(",%s,%s,%s,%s", session.attr1,
                session.attr2, session.attr3, session.attr4);
        String footerLastHeader = String.format(",%s,%s", session.siteName,
                session.trackType);

        int treeCount = session.treeList.size();
        // No trees gives an empty list, not null.
        if (treeCount == 0)
            return list;
        for (int i = 0; i < treeCount; i++) {
            int count = session.treeList.get(i).count;
            // value and amount are parsed as numbers, and non-numeric text throws
            // NumberFormatException.
            double diam = Double.parseDouble(session.treeList.get(i).value);
            double len = Double.parseDouble(session.treeList.get(i).amount);

            double volume = 0;
            // A value below 5.999999 goes to calcVolume and anything larger to calcWeight, each
            // given the amount divided by 100.
            if(diam < 5.999999)
                volume = InspectionRecord.calcVolume(len / 100, diam);
            else
                volume = InspectionRecord.calcWeight(len / 100, diam);

            // The per-piece result is rounded to 3 places; if that comes to about zero, 4 places
            // are used so small pieces still show. It is then multiplied by count and rounded to 4
            // places.
            double rounded = GeoMath.roundWithMode(volume, 3, 1);
            if (Math.abs(rounded) < 1E-7)
                rounded = GeoMath.roundWithMode(volume, 4, 1);
            volume = GeoMath.roundWithMode(rounded * count, 4, 1);

            String diameter = String.format("%.4f", volume);
            // A trailing zero drops one decimal place: 0.1230 is written "0.123", while 0.1234
            // stays "0.1234".
            if (diameter.substring(diameter.length() - 1).compareTo("0") == 0)
                diameter = String.format("%.3f", volume);

            String lastHeader0 = session.toText();

            String footer = String.format("%s,%s,%s,%s,%s,%d,%s,%s",
                    session.treeList.get(i).sub1, session.treeList.get(i).sub2,
                    session.treeList.get(i).name,
                    session.treeList.get(i).value, session.treeList.get(i).amount,
                    session.treeList.get(i).count,
                    diameter, lastHeader0);

            if(session.degree.compareTo("") != 0)
                footer += "," + session.degree;
            else
                footer += ",,,";

            footer = header0 + footer;

            footer += header1;

            footer += "," + session.treeList.get(i).sub3;

            footer += footerLastHeader;

            // Here the trailing fields are note, area, comment.
            footer += "," + String.format("%s,%s,%s",session.treeList.get(i).note,session.treeList.get(i).area,session.treeList.get(i).comment);

            list.add(footer);
        }
        return list;
    }

    public ArrayList<String> reset() {
        ArrayList<String> list = new ArrayList<String>();

        if (session.formType != 20)
            return null;


        String header0 = String.format("%s,%s,%s,%s,", session.examDate,
                session.examiner, session.lotNumber, session.shipper);
        String header1 = String.format(",%s,%s,%s,%s", session.attr1,
                session.attr2, session.attr3, session.attr4);


        String footerLastHeader = String.format(",%s,%s", session.siteName,
                session.trackType);

        // One placeholder line is built from the session's custom attributes only when the tree
        // list is empty; otherwise the list comes back empty.
        if (session.treeList.size() == 0) {
            String lastHeader0 = session.toText();

            // The count, computed value and one more field are left empty in this line.
            String footer = String.format("%s,%s,%s,%s,%s,%s,%s,%s",
                    session.customAttr1, session.customAttr2, session.treeSpecies, session.lumberLength, "", "", "",
                    lastHeader0);

            if (session.degree.compareTo("") != 0)
                footer += "," + session.degree;
            else
                footer += ",,,";

            footer = header0 + footer;

            footer += header1;

            footer += "," + session.customAttr3;

            footer += footerLastHeader;

            // Leaves the note, area and comment columns empty.
            footer += ",,,";

            list.add(footer);
        }
        return list;
    }

    /**
     * Merges rows equal under isSameRecord by adding each duplicate's count to the first
     * occurrence, keeping first-occurrence order, and returns how many rows were removed. Rows
     * A(2), B(1), A(3) become A(5), B(1) and return 1.
     */
    public int checkSiteName() {
        int treeCount = session.treeList.size();
        ArrayList<ExportRow> list = new ArrayList<ExportRow>();

        for (int i = 0; i < treeCount; i++) {
            ExportRow row = session.treeList.get(i);

            int ii = 0;
            int count = list.size();
            for (ii = 0; ii < count; ii++) {
                ExportRow tmpRow = list.get(ii);

                // すでにリストに存在しているなら、その要素に本数を付け加える
                if (isSameRecord(row, tmpRow)) {
                    // tmpRow is a deep copy held in the new list, so the counts of the original
                    // rows are left unchanged.
                    tmpRow.count += row.count;
                    break;
                }
            }

            // リストになければ、新しい要素を追加
            if (ii == count)
                list.add((ExportRow) CopyUtil.deepCopy(row));
        }

        // 既存のリストと比べてリストが減っている＝重複しているものが存在した
        int duplicateCount = session.treeList.size() - list.size();
        // The merged list replaces the session's tree list, so later exports see the merged rows.
        session.treeList = list;

        return duplicateCount;
    }


}
