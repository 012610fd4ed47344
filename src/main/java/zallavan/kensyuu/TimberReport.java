/*
 * Builds a one-page delivery form for one inspection record and offers two helpers that list names
 * and matching lengths from the same data. Each method builds a ForestData from the record's
 * exported rows and gets an ordered Ledger of species, each species holding tiers, each tier
 * holding grades. The drawing path puts the first two tiers of each of the first two species into
 * four DiameterGroup columns and counts grades against twenty fixed diameter classes. It then
 * fills FormView cells by label and by list position before drawing them. Grades with no matching
 * class are not printed and are recorded as messages instead.
 */
package zallavan.kensyuu;

import android.graphics.Canvas;

import zallavan.kensyuu.form.FormView;
import zallavan.kensyuu.form.LabelItem;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.OrderComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TimberReport extends FormView {

    /**
     * Must be set before drawPage or either static helper is called with it; drawPage reads its
     * tree list, date, shipper, site, examiner, truck type and attribute fields.
     */
    public InspectionRecord sheet = null;
    /**
     * Printed as the text of the cell labelled 6; an empty string leaves that cell blank.
     */
    public String defaultLabel = "";


    /**
     * Cleared at the start of each drawPage and then filled with one formatted message per grade
     * whose value matches no diameter class in its column, so it only reflects the most recent
     * drawing.
     */
    ArrayList<String> unprintedMessages = new ArrayList<>();

    /**
     * One row of a column: a diameter value fixed at construction and a count that grows as
     * matching grades are added.
     */
    public static class DiameterClass {
        DiameterClass(int x){
            diameter = x;
        }
        int diameter = 0;
        int count = 0;
    }


    /**
     * One printed column of twenty diameter rows, plus the tier's length value stored in
     * totalVolume and used as the column header.
     */
    public static class DiameterGroup {

        public ArrayList<DiameterClass> diameterClasses = new ArrayList<>();

        /**
         * The row order here fixes the printed row order: position l in this list is drawn at cell
         * 23 + l * 6 in drawPage, so inserting or reordering classes shifts every grid cell.
         */
        DiameterGroup(){

            diameterClasses.add(new DiameterClass(12));
            diameterClasses.add(new DiameterClass(13));
            diameterClasses.add(new DiameterClass(14));
            diameterClasses.add(new DiameterClass(16));
            diameterClasses.add(new DiameterClass(18));
            diameterClasses.add(new DiameterClass(20));
            diameterClasses.add(new DiameterClass(22));
            diameterClasses.add(new DiameterClass(24));
            diameterClasses.add(new DiameterClass(26));
            diameterClasses.add(new DiameterClass(28));
            diameterClasses.add(new DiameterClass(30));
            diameterClasses.add(new DiameterClass(32));
            diameterClasses.add(new DiameterClass(34));
            diameterClasses.add(new DiameterClass(36));
            diameterClasses.add(new DiameterClass(38));
            diameterClasses.add(new DiameterClass(40));
            diameterClasses.add(new DiameterClass( 42));
            diameterClasses.add(new DiameterClass(44));
            diameterClasses.add(new DiameterClass( 46));
            diameterClasses.add(new DiameterClass( 48));
        }

        /**
         * Linear scan by exact diameter; returns the first match or null. For example 16 finds the
         * fourth class, while 15 returns null because only 12, 13, 14 and even values from 16 to
         * 48 exist.
         */
        public DiameterClass findDiameterClass(int dia) {

            int i;
            int sz = diameterClasses.size();

            for (i = 0; i < sz; i++) {
                if (diameterClasses.get(i).diameter == dia) {
                    return diameterClasses.get(i);

                }


            }
            return null;


        }

        /**
         * Despite its name this is set from a tier's diameter field, which the messages and
         * headers treat as the timber length of the column.
         */
        double totalVolume = 0.0;


    }


    /**
     * Fills uniqueLabels with the sorted, distinct names of all grades that fall into a printable
     * diameter class, for the first two tiers of the first two species. Any earlier contents of
     * the list are discarded.
     */
    public static void collectUniqueNames(InspectionRecord sheet, ArrayList<String> uniqueLabels) {
        uniqueLabels.clear();
        int totalTrees = sheet.treeList.size();
        ForestData forestData = null;
        // The ledger is rebuilt from the record's store on every call, so the result follows the
        // current rows rather than anything cached by a previous drawing.
        forestData = new ForestData(sheet);
        forestData.addRows(sheet.getStore().toExportRows());
        ForestData.Ledger result = new ForestData.Ledger();
        result = forestData.applyRowsOrdered(result);
        DiameterGroup big = null;
        DiameterGroup small = null;
        DiameterGroup big2 = null;
        DiameterGroup small2 = null;
        // Only the first two species of the ledger are considered, matching the two species
        // columns of the printed form; a third species contributes no names.
        int todays = result.species.size();
        if(todays >2) { todays = 2; }
        ArrayList<String> todaysHinGou = new ArrayList<>();
        for (int p = 0; p < todays; p++) {
            todaysHinGou.add(result.species.get(p).name);
            int m = result.species.get(p).tiers.size();
            for (int q = 0; q < m; q++) {
                double saizai1 =  result.species.get(p).tiers.get(q).diameter;
                // For the first species the first tier fills big and the second fills small; any
                // third or later tier is skipped because both groups are already set.
                if (p == 0) {
                    if (big == null) {

                        big = new DiameterGroup();
                        big.totalVolume = result.species.get(p).tiers.get(q).diameter;
                        int l = result.species.get(p).tiers.get(q).grades.size();

                        for (int r = 0; r < l; r++) {
                            DiameterClass dc1 = big.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                            // Grades outside the fixed classes add neither a count nor names here,
                            // so their names never reach the result.
                            if (dc1 == null) {

                            } else {
                                dc1.count += result.species.get(p).tiers.get(q).grades.get(r).count();
                                ArrayList<String> klist = result.species.get(p).tiers.get(q).grades.get(r).names();
                                int mn = klist.size();
                                for(int kk = 0;kk < mn;kk++){
                                    uniqueLabels.add(klist.get(kk));
                                }
                            }
                        }

                    } else {
                        if (small == null) {
                            small = new DiameterGroup();
                            small.totalVolume = result.species.get(p).tiers.get(q).diameter;
                            int l = result.species.get(p).tiers.get(q).grades.size();
                            for (int r = 0; r < l; r++) {
                                DiameterClass dc1 = small.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                                if (dc1 == null) {

                                } else {
                                    dc1.count +=  result.species.get(p).tiers.get(q).grades.get(r).count();

                                    ArrayList<String> klist = result.species.get(p).tiers.get(q).grades.get(r).names();
                                    int mn = klist.size();
                                    for(int kk = 0;kk < mn;kk++){
                                        uniqueLabels.add(klist.get(kk));
                                    }
                                }
                            }

                        }
                    }



                } else {
                    // For the second species the first tier fills big2 and the second fills
                    // small2, again ignoring later tiers.
                    if (big2 == null) {

                        big2 = new DiameterGroup();
                        big2.totalVolume = result.species.get(p).tiers.get(q).diameter;
                        int l = result.species.get(p).tiers.get(q).grades.size();

                        for (int r = 0; r < l; r++) {
                            DiameterClass dc1 = big2.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                            if (dc1 == null) {

                            } else {
                                dc1.count += result.species.get(p).tiers.get(q).grades.get(r).count();
                                ArrayList<String> klist = result.species.get(p).tiers.get(q).grades.get(r).names();
                                int mn = klist.size();
                                for(int kk = 0;kk < mn;kk++){
                                    uniqueLabels.add(klist.get(kk));
                                }

                            }
                        }

                    } else {
                        if (small2 == null) {
                            small2 = new DiameterGroup();
                            small2.totalVolume = result.species.get(p).tiers.get(q).diameter;
                            int l = result.species.get(p).tiers.get(q).grades.size();
                            for (int r = 0; r < l; r++) {
                                DiameterClass dc1 = small2.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                                if (dc1 == null) {

                                } else {
                                    dc1.count += result.species.get(p).tiers.get(q).grades.get(r).count() ;
                                    ArrayList<String> klist = result.species.get(p).tiers.get(q).grades.get(r).names();
                                    int mn = klist.size();
                                    for(int kk = 0;kk < mn;kk++){
                                        uniqueLabels.add(klist.get(kk));
                                    }

                                }
                            }

                        }

                    }


                }
            }
        }



        // remove duplicates, then sort
        HashMap<String, String> hm = new HashMap<String, String>();

        // The map uses each name as both key and value, so a duplicate simply overwrites itself;
        // for example ["B", "A", "B"] leaves the two entries A and B.
        int tn = uniqueLabels.size();
        for(int i = 0;i < tn;i++) {
            hm.put(uniqueLabels.get(i), uniqueLabels.get(i));
        }

        Collection<String> values = hm.values();
        uniqueLabels.clear();

        int valsize = values.size();
        String[] ar = values.toArray(new String[0]);

        // The comparator compares the names with String.compareTo, which orders by UTF-16 code
        // units, so "10" sorts before "9" and upper-case letters before lower-case ones.
        Arrays.sort(ar, new OrderComparator(true){
            @Override
            public int compare(Object ob, Object ob2){
                return ((String) ob).compareTo((String) ob2);
            }
        });

        ArrayList<String> mov = new ArrayList<>();


        // Arrays.asList gives a fixed-size view of the sorted array; addAll then copies its
        // elements into the caller's list, which was cleared again just before.
        List<String> abcList = Arrays.asList(ar);


        uniqueLabels.clear();
        uniqueLabels.addAll(abcList);
    }

    /**
     * Fills allLabels with one text line per tier, across every species with no two-species cap,
     * that holds at least one grade inside the inclusive range from minLength to maxLength.
     */
    public static void collectMatchingLengths(InspectionRecord sheet,
                                              ArrayList<String> allLabels,
                                              int minLength,
                                              int maxLength) {
        // The caller's list is emptied first, so an empty ledger or a range that no grade meets
        // yields an empty list.
        allLabels.clear();
        ForestData forestData = null;
        forestData = new ForestData(sheet);
        forestData.addRows(sheet.getStore().toExportRows());
        ForestData.Ledger result = new ForestData.Ledger();
        result = forestData.applyRowsOrdered(result);

        int todays = result.species.size();

        for (int p = 0; p < todays; p++) {
            int m = result.species.get(p).tiers.size();
            for (int q = 0; q < m; q++) {
                // The flag is reset for each tier, so every tier is judged only by its own grades.
                boolean salesFound = false;
                int l = result.species.get(p).tiers.get(q).grades.size();

                for (int r = 0; r < l; r++) {
                    // Both bounds are inclusive and are compared with each grade's value; with a
                    // range of 14 to 20, a tier with grades 12 and 16 qualifies through 16, while
                    // a tier with only 12 and 22 does not.
                    if ((result.species.get(p).tiers.get(q).grades.get(r).grade >= minLength)&&
                            (result.species.get(p).tiers.get(q).grades.get(r).grade <= maxLength)){
                        salesFound = true;
                        // One match is enough to add the tier, so the scan stops there and the
                        // tier is added once however many grades match.
                        break;
                    }
                }

                if(salesFound){
                    double saizai1 =  result.species.get(p).tiers.get(q).diameter;
                    // The length is joined as a double through string concatenation, so 4.0
                    // appears as "4.0" and 3.65 as "3.65".
                    allLabels.add("樹種:"+result.species.get(p).name+", 材長:"+saizai1);
                }
            }

        }
    }





    /**
     * Draws the whole form: counts grades into four columns, builds the cell list, fills each cell
     * by label and then by fixed position, and hands the list to drawCells. The fixed positions
     * such as 16, 19 to 22, 23 onward and 144 to 147 assume buildHeader, buildGrid and buildFooter
     * produce at least 148 cells in a stable order.
     */
    @Override
    public void drawPage(Canvas canvas) {

        // Messages from a previous drawing are dropped so the list reports only this page.
        unprintedMessages.clear();

        int totalTrees = sheet.treeList.size();

        ForestData forestData = null;
        forestData = new ForestData(sheet);
        forestData.addRows(sheet.getStore().toExportRows());
        ForestData.Ledger result = new ForestData.Ledger();
        result = forestData.applyRowsOrdered(result);
        DiameterGroup big = null;
        DiameterGroup small = null;
        DiameterGroup big2 = null;
        DiameterGroup small2 = null;
        // As in collectUniqueNames, at most two species are drawn; a third species is neither
        // counted nor reported as unprinted.
        int todays = result.species.size();
        if(todays >2) { todays = 2; }
        ArrayList<String> todaysHinGou = new ArrayList<>();
        for (int p = 0; p < todays; p++) {
            todaysHinGou.add(result.species.get(p).name);
            int m = result.species.get(p).tiers.size();
            for (int q = 0; q < m; q++) {
                double saizai1 =  result.species.get(p).tiers.get(q).diameter;
                // Here the first tier of the first species fills small and its second tier fills
                // big, so small is the left count column and big the one beside it; further tiers
                // are skipped without a message.
                if (p == 0) {
                    if (small == null) {

                        small = new DiameterGroup();
                        small.totalVolume = result.species.get(p).tiers.get(q).diameter;
                        int l = result.species.get(p).tiers.get(q).grades.size();

                        for (int r = 0; r < l; r++) {
                            DiameterClass dc1 = small.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                            // A grade value with no diameter row, such as 15 or 50, cannot be
                            // placed in the grid, so a message naming the species, the two-decimal
                            // length and the grade is queued instead of a count.
                            if (dc1 == null) {

                                unprintedMessages.add(String.format("[%s][材長 %.2f][径級 %d]は帳票に印字されません",
                                        result.species.get(p).name,
                                        result.species.get(p).tiers.get(q).diameter,
                                        result.species.get(p).tiers.get(q).grades.get(r).grade));

                            } else {
                                dc1.count += result.species.get(p).tiers.get(q).grades.get(r).count();
                            }
                        }

                    } else {
                        if (big == null) {
                            big = new DiameterGroup();
                            big.totalVolume = result.species.get(p).tiers.get(q).diameter;
                            int l = result.species.get(p).tiers.get(q).grades.size();
                            for (int r = 0; r < l; r++) {
                                DiameterClass dc1 = big.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                                if (dc1 == null) {
                                    unprintedMessages.add(String.format("[%s][材長 %.2f][径級 %d]は帳票に印字されません",
                                            result.species.get(p).name,
                                            result.species.get(p).tiers.get(q).diameter,
                                            result.species.get(p).tiers.get(q).grades.get(r).grade));
                                } else {
                                    dc1.count +=  result.species.get(p).tiers.get(q).grades.get(r).count();
                                }
                            }

                        }
                    }



                } else {
                    // For the second species the first tier fills big2 and the second fills
                    // small2, the third and fourth count columns.
                    if (big2 == null) {

                        big2 = new DiameterGroup();
                        big2.totalVolume = result.species.get(p).tiers.get(q).diameter;
                        int l = result.species.get(p).tiers.get(q).grades.size();

                        for (int r = 0; r < l; r++) {
                            DiameterClass dc1 = big2.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                            if (dc1 == null) {
                                unprintedMessages.add(String.format("[%s][材長 %.2f][径級 %d]は帳票に印字されません",
                                        result.species.get(p).name,
                                        result.species.get(p).tiers.get(q).diameter,
                                        result.species.get(p).tiers.get(q).grades.get(r).grade));
                            } else {
                                dc1.count += result.species.get(p).tiers.get(q).grades.get(r).count();

                            }
                        }

                    } else {
                        if (small2 == null) {
                            small2 = new DiameterGroup();
                            small2.totalVolume = result.species.get(p).tiers.get(q).diameter;
                            int l = result.species.get(p).tiers.get(q).grades.size();
                            for (int r = 0; r < l; r++) {
                                DiameterClass dc1 = small2.findDiameterClass(result.species.get(p).tiers.get(q).grades.get(r).grade);
                                if (dc1 == null) {
                                    unprintedMessages.add(String.format("[%s][材長 %.2f][径級 %d]は帳票に印字されません",
                                            result.species.get(p).name,
                                            result.species.get(p).tiers.get(q).diameter,
                                            result.species.get(p).tiers.get(q).grades.get(r).grade));
                                } else {
                                    dc1.count += result.species.get(p).tiers.get(q).grades.get(r).count() ;
                                }
                            }

                        }

                    }


                }
            }
        }


        ArrayList<LabelItem> cells = new ArrayList<>();

        // a missing second length of a species gets the first length plus one
        if (big == null) {

            if (small != null) {
                big = new DiameterGroup();
                // The filler column has all counts at zero, so only its header shows; with small
                // at 4.0 the added big column is headed 5.0.
                big.totalVolume = small.totalVolume + 1.0;

            }


        }

        if (small2 == null) {

            if (big2 != null) {
                small2 = new DiameterGroup();
                // Likewise a second species with one tier at 3.65 gets an empty fourth column
                // headed 4.65.
                small2.totalVolume = big2.totalVolume + 1.0;

            }

        }


        // These three calls append the form's cells in order; everything below relies on both
        // their labels and their positions in the list.
        buildHeader(cells);
        buildGrid(cells);
        buildFooter(cells);


        int tn = cells.size();

        for (int i = 0; i < tn; i++) {

            // Every "A" is removed before comparing, so a label such as "A12" is matched as "12".
            String lb = cells.get(i).label.replace("A", "");

            if (lb.compareTo("0") == 0) {
                cells.get(i).shrinkPercent = 35;
                cells.get(i).vertical = true;
                cells.get(i).text = "納品書";

            }


            if (lb.compareTo("1") == 0) {

                cells.get(i).monospace = true;
                cells.get(i).shrinkPercent = 25;
                cells.get(i).text = "　納品日　";
            }

            if (lb.compareTo("3") == 0) {

                cells.get(i).monospace = true;
                cells.get(i).shrinkPercent = 25;
                cells.get(i).text = "（積込日）";
            }


            if (lb.compareTo("5") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = "納品先";
            }


            if (lb.compareTo("7") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = "出材者";
            }


            if (lb.compareTo("9") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = "現場名";
            }


            if (lb.compareTo("11") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = "積込土場";
            }


            if (lb.compareTo("2") == 0) {

                cells.get(i).monospace = true;
                cells.get(i).shrinkPercent = 25;


                // The stored exam date has its date markers removed, is parsed into a
                // CalendarDate, and is formatted in the calendar style chosen in the app settings;
                // cells 2 and 4 therefore show the same date.
                String x = CommonUtil.removeDateMarkers(sheet.examDate);
                CalendarDate cd = CalendarDate.parse(x); // 日付クラスに変換
                String dt = cd.format(AppKensyuuApplication.configStore2.getSetting("和暦・西暦タイプ"));
                cells.get(i).text = dt;
            }


            if (lb.compareTo("4") == 0) {

                cells.get(i).monospace = true;
                cells.get(i).shrinkPercent = 25;
                String x = CommonUtil.removeDateMarkers(sheet.examDate);
                CalendarDate cd = CalendarDate.parse(x); // 日付クラスに変換
                String dt = cd.format(AppKensyuuApplication.configStore2.getSetting("和暦・西暦タイプ"));
                cells.get(i).text = dt;
            }


            if (lb.compareTo("6") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = defaultLabel;
            }


            if (lb.compareTo("8") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = sheet.shipper;
            }


            if (lb.compareTo("10") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = sheet.siteName;
            }

            if (lb.compareTo("12") == 0) {

                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = sheet.attr3;
            }


            if (lb.compareTo("15") == 0) {
                cells.get(i).spaceAfter = true;
                cells.get(i).shrinkPercent = 50;
                cells.get(i).text = "樹種・長さ";
            }
            if (lb.compareTo("16") == 0) {
                cells.get(i).shrinkPercent = 50;
                cells.get(i).text = "径(cm)";
            }
            // Two blocks test label 19; the later one runs second and its text and settings are
            // what remain.
            if (lb.compareTo("19") == 0) {
                cells.get(i).shrinkPercent = 65;
                cells.get(i).vertical = true;
                cells.get(i).text = "材積";
            }
            if (lb.compareTo("19") == 0) {
                cells.get(i).shrinkPercent = 65;
                cells.get(i).vertical = true;
                cells.get(i).text = "備考";
            }
            if (lb.compareTo("144") == 0) {

                cells.get(i).trimmed = true;
                cells.get(i).text = "本数計";

            }if (lb.compareTo("151") == 0) {

                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "積載トラック区分・車番";

            }
            if (lb.compareTo("152") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "運転手サイン";
            }

            if (lb.compareTo("153") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "納品先受領印";
            }

            if (lb.compareTo("157") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "事業者名";
            }
            if (lb.compareTo("159") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "担当者名";
            }
            if (lb.compareTo("158") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                // The business name comes from the app-wide settings rather than from the record,
                // so it is the same on every form.
                String s = AppKensyuuApplication.configStore2.getString("帳票事業者名");
                cells.get(i).text = s;
            }
            if (lb.compareTo("160") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = sheet.examiner;
            }


            // Each of the five truck cells always shows its fixed text; only the cell whose text
            // equals the record's truck type exactly gets shape 1 with stroke width 6, so a type
            // matching none of them marks no cell.
            if (lb.compareTo("162") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "８トン";
                if (sheet.trackType.compareTo("８トン") == 0) {
                    cells.get(i).shape = 1;
                    cells.get(i).strokeWidth = 6;
                }
            }


            if (lb.compareTo("163") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "１０トン";
                if (sheet.trackType.compareTo("１０トン") == 0) {
                    cells.get(i).shape = 1;
                    cells.get(i).strokeWidth = 6;
                }
            }

            if (lb.compareTo("164") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "１５トン";
                if (sheet.trackType.compareTo("１５トン") == 0) {
                    cells.get(i).shape = 1;
                    cells.get(i).strokeWidth = 6;
                }
            }


            if (lb.compareTo("165") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "トレーラー";
                if (sheet.trackType.compareTo("トレーラー") == 0) {
                    cells.get(i).shape = 1;
                    cells.get(i).strokeWidth = 6;
                }
            }

            if (lb.compareTo("166") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = "４トン";
                if (sheet.trackType.compareTo("４トン") == 0) {
                    cells.get(i).shape = 1;
                    cells.get(i).strokeWidth = 6;
                }
            }


            if (lb.compareTo("155") == 0) {
                cells.get(i).shrinkPercent = 25;
                cells.get(i).trimmed = true;
                cells.get(i).text = sheet.attr4;
            }



            // A single space rather than an empty text, drawn with shape 2 at stroke width 1.
            if (lb.compareTo("14") == 0) {
                cells.get(i).shrinkPercent = 20;
                cells.get(i).trimmed = true;
                cells.get(i).text = " ";

                cells.get(i).shape = 2;
                cells.get(i).strokeWidth = 1;
            }





        }

        // Species names go by position, cell 16 for the first species and cell 17 for the second,
        // and are drawn vertically; a missing second species leaves cell 17 as built.
        if (todaysHinGou.size() > 0) {
            cells.get(16).vertical = true;
            cells.get(16).text = todaysHinGou.get(0);

        }

        if (todaysHinGou.size() > 1) {
            cells.get(17).vertical = true;
            cells.get(17).text = todaysHinGou.get(1);
        }


        int hc1 = 0;
        int hc2 = 0;
        int hc3 = 0;
        int hc4 = 0;
        // The grid is only filled when small exists, so if the first species had no tier no counts
        // are printed even when the second species has them.
        if (small != null) {
            int sz1 = small.diameterClasses.size();
            // six cells per diameter class: the diameter, then the counts of each length column
            for (int l = 0; l < sz1; l++) {

                // Each diameter row takes six cells starting at 23: the diameter at y and the four
                // column counts at y + 1 to y + 4. For l = 0 that is cells 23 to 27; for the last
                // class, l = 19, it is 137 to 141.
                int y = 24 + l * 6;
                y--;
                cells.get(y).trimmed = true;

                int dvalue = small.diameterClasses.get(l).diameter;
                String dt = String.valueOf(dvalue);
                cells.get(y).text = String.valueOf(small.diameterClasses.get(l).diameter);
                cells.get(y + 1).spaceAfter = true;




                // A zero count leaves its cell text as built, so empty rows print blank instead of
                // 0, while the totals below still add every count.
                int dt1 = small.diameterClasses.get(l).count;
                String x2 = String.valueOf(dt1);
                hc3 += small.diameterClasses.get(l).count;


                if (x2.compareTo("0") != 0) {
                    cells.get(y + 1).text = x2;
                }


                // The other columns index by the same position l, which works because every
                // DiameterGroup is built with the same twenty classes in the same order.
                if (big != null) {
                    x2 = String.valueOf(big.diameterClasses.get(l).count);
                    hc4 += big.diameterClasses.get(l).count;
                    if (x2.compareTo("0") != 0) {
                        cells.get(y + 2).spaceAfter = true;
                        cells.get(y + 2).text = x2;
                    }
                }

                if (big2 != null) {
                    x2 = String.valueOf(big2.diameterClasses.get(l).count);
                    hc2 += big2.diameterClasses.get(l).count;
                    if (x2.compareTo("0") != 0) {
                        cells.get(y + 3).spaceAfter = true;
                        cells.get(y + 3).text = x2;
                    }
                }


                if (small2 != null) {
                    x2 = String.valueOf(small2.diameterClasses.get(l).count);
                    hc1 += small2.diameterClasses.get(l).count;
                    if (x2.compareTo("0") != 0) {
                        cells.get(y + 4).spaceAfter = true;
                        cells.get(y + 4).text = x2;
                    }
                }
            }
        }


        // column headers: the length of each column

        if (small != null) {
            // Headers print with two decimals unless the second is zero: 4.0 becomes "4.00", ends
            // in 0 and is printed as "4.0", while 3.65 stays "3.65" and 4.10 becomes "4.1".
            cells.get(19).trimmed = true;
            double val = small.totalVolume;
            String str = String.format("%.2f", val);
            if (str.substring(str.length() - 1).compareTo("0") == 0) {
                cells.get(19).text = String.format("%.1f", small.totalVolume);
            } else {
                cells.get(19).text = str;
            }
        }


        if (big != null) {
            cells.get(20).trimmed = true;

            double val = big.totalVolume;
            String str = String.format("%.2f", val);

            if (str.substring(str.length() - 1).compareTo("0") == 0) {
                cells.get(20).text = String.format("%.1f", big.totalVolume);
            } else {
                cells.get(20).text = str;
            }

        }

        if (big2 != null) {
            cells.get(21).trimmed = true;

            double val = big2.totalVolume;
            String str = String.format("%.2f", val);
            if (str.substring(str.length() - 1).compareTo("0") == 0) {
                cells.get(21).text = String.format("%.1f", big2.totalVolume);
            } else {
                cells.get(21).text = str;
            }
        }



        if (small2 != null) {
            cells.get(22).trimmed = true;
            double val = small2.totalVolume;
            String str = String.format("%.2f", val);
            if (str.substring(str.length() - 1).compareTo("0") == 0) {
                cells.get(22).text = String.format("%.1f", small2.totalVolume);
            } else {
                cells.get(22).text = str;
            }

        }








        // Column totals sit at cells 144 to 147 in column order: small, big, big2 and small2; a
        // column that does not exist adds nothing to its total, which prints as 0.
        cells.get(144).spaceAfter = true;
        cells.get(144).text = String.format("%d", hc3);

        cells.get(145).spaceAfter = true;
        cells.get(145).text = String.format("%d", hc4);

        cells.get(146).spaceAfter = true;
        cells.get(146).text = String.format("%d", hc2);

        cells.get(147).spaceAfter = true;
        cells.get(147).text = String.format("%d", hc1);




        // Draws all cells, including the label-filled and position-filled ones, onto the given
        // canvas in one pass.
        drawCells(canvas, cells);
    }




}
