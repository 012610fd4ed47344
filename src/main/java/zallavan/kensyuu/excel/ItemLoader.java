/*
 * Turns the row strings built by SheetHandler (sheet name first, then one field per cell) into a
 * dictionary of named groups of SynonymGroup entries. loadEntries first blanks rows with no data,
 * rows whose second field is 備考, and, from a ここまで marker on, the later rows of that sheet. It then
 * removes the blank rows and turns each remaining row of one of eight known sheets into an entry
 * with a kind, code, remark and value list. Dictionary.save writes the groups to a text file. The
 * list passed to loadEntries is edited in place.
 */
package zallavan.kensyuu.excel;

import android.content.Context;

import zallavan.kensyuu.AppKensyuuApplication;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

public class ItemLoader {

    /**
     * Values of SynonymGroup.kind, chosen from the row's second field in loadEntries.
     */
    public static final int KIND_COMMON_JUMP = 0;
    public static final int KIND_COMMON_2 = 1;
    public static final int KIND_OTHER = 2;

    /**
     * Sheet names whose rows become dictionary entries; a row from any other sheet is skipped.
     */
    public static final String HEADER_KEY_1 = "ニュートラル";
    public static final String HEADER_KEY_2 = "胸直";
    public static final String HEADER_KEY_3 = "樹高";
    public static final String HEADER_KEY_4 = "樹種";
    public static final String HEADER_KEY_5 = "品等";
    public static final String HEADER_KEY_6 = "番号";
    public static final String HEADER_KEY_7 = "備考";
    public static final String HEADER_KEY_8 = "径級";

    /**
     * Rebuilt by each loadEntries call, which clears it first.
     */
    public Dictionary dictionary;

    public ItemLoader() {
        this.dictionary = new Dictionary();
    }

    /**
     * Puts CRLF between lines and none after the last, so a and b give a, CRLF, b.
     */
    protected String joinLines(ArrayList<String> lines) {
        StringBuilder sb = new StringBuilder();
        int n = lines.size();
        for (int i = 0; i < n; i++) {
            sb.append(lines.get(i));
            if (i != n - 1) {
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }

    public void loadEntries(Context context, ArrayList<String> lines) {
        // Clearing first means a second load replaces the earlier groups rather than adding to
        // them.
        this.dictionary.groups.clear();

        int n = lines.size();
        for (int i = 0; i < n; i++) {
            String[] parts = splitByChar(lines.get(i), ',');
            // A row with no comma holds no cell, so it is blanked; blanked rows are removed in the
            // second pass.
            if (parts.length <= 1) {
                lines.set(i, "");
                continue;
            }
            if (isEmptyRow(parts)) {
                lines.set(i, "");
                continue;
            }

            String key = parts[0];
            // A ここまで row ends its sheet's data: it and every later row starting with the same
            // sheet name are blanked, as are later rows that split to no fields.
            if (parts[1].compareTo("ここまで") == 0) {
                for (int j = i; j < n; j++) {
                    String[] marks = lines.get(j).split("\\,");
                    if (marks.length == 0 || marks[0].compareTo(key) == 0) {
                        lines.set(j, "");
                    }
                }
                continue;
            }

            // Rows whose second field is 備考 are blanked; all other rows are kept for the third
            // pass.
            if (parts[1].compareTo("備考") != 0) {
                continue;
            }

            lines.set(i, "");
        }

        // Walks backwards so that removing a row does not shift the rows still to be checked; a
        // row of only commas and spaces counts as blank.
        for (int i = n - 1; i != -1; i--) {
            String text = lines.get(i).replace(",", "").trim();
            if (text.length() == 0) {
                lines.remove(i);
            }
        }

        String merged = joinLines(lines);
        int m = lines.size();
        for (int i = 0; i < m; i++) {
            String[] parts = splitByChar(lines.get(i), ',');
            String groupName = parts[0];
            // All eight header keys are accepted; the order of the tests has no effect.
            if (!(groupName.compareTo(HEADER_KEY_1) == 0
                    || groupName.compareTo(HEADER_KEY_2) == 0
                    || groupName.compareTo(HEADER_KEY_3) == 0
                    || groupName.compareTo(HEADER_KEY_5) == 0
                    || groupName.compareTo(HEADER_KEY_6) == 0
                    || groupName.compareTo(HEADER_KEY_7) == 0
                    || groupName.compareTo(HEADER_KEY_4) == 0
                    || groupName.compareTo(HEADER_KEY_8) == 0)) {
                continue;
            }
            // Sheet name, kind, code and remark take four fields, so at least one value field is
            // needed.
            if (parts.length < 5) {
                continue;
            }

            // Fetched before the row is known to yield values, so a sheet with no usable row still
            // gets an empty group.
            ArrayList<SynonymGroup> items = this.dictionary.getGroup(groupName);
            SynonymGroup item = new SynonymGroup();
            item.remark = "";
            if (parts[1].compareTo("共通項目ジャンプ用") == 0) {
                item.kind = KIND_COMMON_JUMP;
            } else if (parts[1].compareTo("共通項目その２") == 0) {
                item.kind = KIND_COMMON_2;
            } else {
                item.kind = KIND_OTHER;
            }

            item.code = parts[2];
            item.remark = parts[3];

            int count = parts.length;
            // Example: the row 樹種,共通項目その２,A1,メモ, スギ;, ,ヒノキ gives kind 1, code A1, remark メモ and
            // values スギ and ヒノキ, since blank fields are skipped and one trailing semicolon is cut.
            for (int j = 4; j < count; j++) {
                if (parts[j].trim().compareTo("") == 0) {
                    continue;
                }
                String value = parts[j].trim();
                // The value has at least one character here, as blank ones were skipped above, so
                // the last-character substring stays in range.
                if (value.substring(value.length() - 1, value.length()).compareTo(";") == 0) {
                    value = value.substring(0, value.length() - 1);
                }
                item.values.add(value);
            }

            if (item.values.size() > 0) {
                items.add(item);
            }
        }
    }

    /**
     * Ignores the first field (the sheet name); true when every later field is blank, and also
     * when there is no later field.
     */
    boolean isEmptyRow(String[] line) {
        int n = line.length;
        for (int i = 1; i < n; i++) {
            String value = line[i];
            if (value.trim().length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike String.split, keeps empty and trailing fields: "a,,b," gives a, empty, b, empty, and
     * a string with no separator gives one element.
     */
    String[] splitByChar(String text, char separator) {
        ArrayList<String> result = new ArrayList<>();
        int start = 0;
        while (true) {
            int index = text.indexOf(separator, start);
            if (index == -1) {
                break;
            }
            result.add(text.substring(start, index));
            start = index + 1;
        }
        result.add(text.substring(start));
        return result.toArray(new String[0]);
    }

    /**
     * Joins with single commas and no trailing one, the inverse of splitByChar for fields that
     * contain no comma.
     */
    protected String joinCsv(String[] items) {
        int n = items.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static class Dictionary {

        /**
         * Kept in first-seen order; names are unique because getGroup only appends after a failed
         * search.
         */
        ArrayList<Group> groups = new ArrayList<>();

        /**
         * Linear exact-match search by name; when none matches, a new empty group is appended and
         * its list returned, so callers can always add to the result.
         */
        public ArrayList<SynonymGroup> getGroup(String groupName) {
            int n = this.groups.size();
            for (int i = 0; i < n; i++) {
                if (this.groups.get(i).name.compareTo(groupName) == 0) {
                    return this.groups.get(i).items;
                }
            }

            Group group = new Group();
            group.name = new String(groupName);
            this.groups.add(group);
            return group.items;
        }

        /**
         * Writes one line per entry as name:code#remark#values, each value followed by a plus
         * sign, so values A and B give A+B+, then passes the same path to
         * CommonUtil.scanMediaFile. The only return value is true.
         */
        public boolean save() {
            ArrayList<String> lines = new ArrayList<>();
            int n = this.groups.size();
            for (int i = 0; i < n; i++) {
                int m = this.groups.get(i).items.size();
                for (int j = 0; j < m; j++) {
                    String text = this.groups.get(i).name + ":" + this.groups.get(i).items.get(j).code + "#" + this.groups.get(i).items.get(j).remark;
                    int k = this.groups.get(i).items.get(j).values.size();
                    StringBuilder sb = new StringBuilder();
                    for (int l = 0; l < k; l++) {
                        sb = sb.append(this.groups.get(i).items.get(j).values.get(l) + "+");
                    }
                    text = text + "#" + sb.toString();
                    lines.add(text);
                }
            }
            CommonUtil.writeLines(CommonUtil.getSdcardPath() + "zisyo.txt", lines);
            CommonUtil.scanMediaFile(AppKensyuuApplication.appContext, CommonUtil.getSdcardPath() + "zisyo.txt");
            return true;
        }
    }

    public static class Group {

        String name;
        /**
         * Entries of this group, in the order loadEntries accepted their rows.
         */
        ArrayList<SynonymGroup> items;

        public Group() {
            this.name = "";
            this.items = new ArrayList<>();
        }
    }

    /**
     * One dictionary entry built from one sheet row.
     */
    public static class SynonymGroup {

        public int kind;
        public String code;
        public String remark;
        /**
         * Trimmed, non-blank cells from the fifth field on, each with at most one trailing
         * semicolon removed.
         */
        public ArrayList<String> values;

        public SynonymGroup() {
            this.code = "";
            this.remark = "";
            this.values = new ArrayList<>();
        }
    }
}
