/*
 * Keeps tree-count tallies in a three-level ledger: species by name, then tiers by diameter, then
 * grades by integer value, each grade holding counted entries. An instance is built from an
 * InspectionRecord and copies its tree rows; applyRows or applyRowsOrdered replays those rows into
 * a Ledger, and buildRows writes a Ledger back out as rows on a copy of the record. The row fields
 * written by buildRows are the same ones the apply methods parse, so a ledger can be saved and
 * rebuilt. Static helpers build empty ledgers, look up grades, compute tier values and produce
 * sorted display labels. Counts cached on Species and Tier are only current after their total()
 * methods run.
 */
package zallavan.kensyuu;

import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CopyUtil;
import zallavan.kensyuu.geodesy.GeoMath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForestData {

    /**
     * Record the rows came from; buildRows copies it for its output and addRows reloads rows from
     * its treeList.
     */
    InspectionRecord source;
    /**
     * Rows replayed by the apply methods, in list order. The constructor and addRows copy the list
     * itself, so the row objects are shared with the source record.
     */
    private ArrayList<ExportRow> rows = null;

    public ForestData(InspectionRecord source) {
        this.source = source;
        // With no source or no tree list, rows stay empty and both apply methods return the ledger
        // with only its tiers re-sorted.
        if (source != null && source.treeList != null) {
            this.rows = new ArrayList<>(source.treeList);
        } else {
            this.rows = new ArrayList<>();
        }
    }

    /**
     * Sums valueAt over every grade in the tier, so the result is the summed rounded value of
     * every counted tree in that tier.
     */
    public static double totalAt(Species species, double diameter) {
        // tierAt matches within 0.01 and appends an empty tier when none matches, so calling this
        // with a new diameter adds a tier that contributes 0.
        Tier tier = species.tierAt(diameter);
        int count = tier.grades.size();

        double sum = 0.0;
        for (int index = 0; index < count; ++index) {
            // valueAt returns the first grade with this value, so two grades sharing one value add
            // the first one's amount twice.
            sum += tier.valueAt(0, tier.grades.get(index).grade);
        }
        return sum;
    }

    /**
     * Returns -1 when the species has no tier whose diameter is exactly equal, not within a
     * tolerance, or when any step throws.
     */
    public static double amountFor(Ledger ledger, String speciesName, double diameter) {
        try {
            // speciesFor adds an empty species when the name is unknown, so a lookup of a new name
            // leaves that species in the ledger and then returns -1 from the tier check.
            Species species = ledger.speciesFor(speciesName);
            if (species == null) {
                return -1.0D;
            }
            int count = species.tiers.size();
            for (int index = 0; index < count; ++index) {
                // Checking for an exact match here means totalAt never has to create a tier for
                // this lookup.
                if (species.tiers.get(index).diameter == diameter) {
                    return totalAt(species, diameter);
                }
            }
        } catch (Throwable throwable) {
        }
        return -1.0D;
    }

    /**
     * Builds every combination: each name gets every diameter, and each tier gets every grade
     * value. For example, 2 names, 3 diameters and 4 grades yield 2 species with 3 tiers each and
     * 24 empty grades in total.
     */
    public static ForestData.Ledger buildLedger(ArrayList<String> specNames, ArrayList<Double> tiers, ArrayList<Integer> grades) {
        ForestData.Ledger ledger = new ForestData.Ledger();
        int specCount = specNames.size();
        int tierCount = tiers.size();
        int gradeCount = grades.size();
        try {
            int s = 0;
            while (s < specCount) {
                ForestData.Species species = new ForestData.Species();
                // Each object is added to its parent before it is filled, so if an element throws
                // (a null name or null diameter) the partly built ledger is still returned by the
                // catch.
                ledger.species.add(species);
                species.tiers = new ArrayList<>();
                // Each species total stays 0 until total() is called.
                species.name = new String(specNames.get(s));
                int t = 0;
                while (t < tierCount) {
                    ForestData.Tier tier = new ForestData.Tier();
                    species.tiers.add(tier);
                    tier.diameter = tiers.get(t);
                    tier.grades = new ArrayList<>();
                    for (int g = 0; g < gradeCount; ++g) {
                        ForestData.Grade grade = new ForestData.Grade();
                        tier.grades.add(grade);
                        grade.grade = grades.get(g);
                    }
                    ++t;
                }
                ++s;
            }
            return ledger;
        } catch (Throwable throwable) {
            return ledger;
        }
    }

    /**
     * Returns the live grade list of the first tier whose diameter equals the rounded text, so
     * changes to the result change the ledger. Returns null when the text does not parse, nothing
     * matches or anything throws.
     */
    public static ArrayList<Grade> findLots(Ledger ledger, String wanted, String diameterText) {
        try {
            // The text is rounded to two places in mode 1, the same rounding that buildRows and
            // fillLabels apply to diameters, so the exact comparison below can match a stored
            // tier.
            double diameter = GeoMath.roundWithMode(Double.parseDouble(diameterText), 2, 1);
            int speciesCount = ledger.species.size();
            int species = 0;
            while (species < speciesCount) {
                if (ledger.species.get(species).name.compareTo(wanted) == 0) {
                    int count = ledger.species.get(species).tiers.size();

                    for (int t = 0; t < count; t += 1) {
                        // Names are matched exactly, and the search goes on to later species of
                        // the same name if this one has no matching tier.
                        if (ledger.species.get(species).tiers.get(t).diameter == diameter) {
                            return ledger.species.get(species).tiers.get(t).grades;
                        }
                    }
                }
                species += 1;
            }
        } catch (Throwable throwable) {
            return null;
        }
        return null;
    }

    /** Sorts tiers by count (descending), then by diameter (ascending). */
    public static ArrayList<Tier> sortTiers(List<ForestData.Tier> tiers) {
        // Sorts a copy, leaving the input list's order unchanged. count is the cache that
        // Tier.total() sets, so callers must refresh it first, as fillLabels does with
        // ledger.total().
        ForestData.Tier[] array = tiers.toArray(new ForestData.Tier[0]);
        Arrays.sort(array, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                Tier left = (Tier) first;
                Tier right = (Tier) second;
                // Higher counts sort first; for example, tiers with counts 5 and 2 order as 5 then
                // 2 whatever their diameters.
                if (left.count > right.count) {
                    return -1;
                } else if (left.count < right.count) {
                    return 1;
                } else {
                    // Equal counts with diameters within 1e-4 compare equal, and because
                    // Arrays.sort on objects is stable those tiers keep their input order.
                    if (Math.abs(left.diameter - right.diameter) < 1.0E-4D) {
                        return 0;
                    }

                    return left.diameter < right.diameter ? -1 : 1;
                }
            }
        });
        ArrayList<Tier> sorted = new ArrayList<>();
        sorted.addAll(Arrays.asList(array));
        return sorted;
    }

    /**
     * Fills labels with one line per species and writes each tier's display text to its label
     * field. As a side effect, it also replaces each species' tier list with the sorted copy.
     */
    public static void fillLabels(Ledger ledger, ArrayList<String> labels) {
        labels.clear();
        // Refreshes every Species.total and Tier.count cache; the label choice and the sort below
        // both read those caches.
        ledger.total();
        int speciesCount = ledger.species.size();

        for (int species = 0; species < speciesCount; ++species) {
            ArrayList<Tier> tiers = ledger.species.get(species).tiers;
            String spLabel;
            // A species with any counted tree gets a fixed marker appended after two spaces;
            // otherwise the label is just its name.
            if ((ledger.species.get(species).total) > 0) {
                spLabel = ledger.species.get(species).name + "  #" + "入力あり";
            } else {
                spLabel = ledger.species.get(species).name;
            }
            labels.add(spLabel);
            // Storing the sorted list on the species means later index-based access by other code
            // uses the count-then-diameter order.
            ArrayList<Tier> sorted = sortTiers(tiers);

            ledger.species.get(species).tiers = sorted;
            int tierCount = sorted.size();

            for (int s = 0; s < tierCount; ++s) {
                String label;
                Object[] args;
                // For example, diameter 14.0 with count 3 gives "14.00  #3本", and count 0 gives
                // just "14.00". String.format uses the default locale here, which sets the decimal
                // separator.
                if (sorted.get(s).count > 0) {
                    label = "%.2f  #%d本";
                    args = new Object[]{GeoMath.roundWithMode(sorted.get(s).diameter, 2, 1), sorted.get(s).count};
                } else {
                    label = "%.2f";
                    args = new Object[]{GeoMath.roundWithMode(sorted.get(s).diameter, 2, 1)};
                }

                label = String.format(label, args);
                sorted.get(s).label = label;
            }
        }
    }

    /** Sorts tiers by diameter (ascending). */
    public static ArrayList<Tier> sortTiersByRate(List<Tier> tiers) {
        // Sorts a new list, leaving the input unchanged. Diameters within 1e-4 compare equal and
        // keep their input order, unlike RateComparator, which has no tolerance.
        ForestData.Tier[] array = tiers.toArray(new ForestData.Tier[0]);
        Arrays.sort(array, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                Tier left = (Tier) first;
                Tier right = (Tier) second;
                if (Math.abs(left.diameter - right.diameter) < 1.0E-4D) {
                    return 0;
                }

                return left.diameter > right.diameter ? 1 : -1;
            }
        });
        ArrayList<Tier> sorted = new ArrayList<>();
        sorted.addAll(Arrays.asList(array));
        return sorted;
    }

    /**
     * Returns a copy of the source record whose tree list holds one row per entry in the ledger,
     * or null if anything throws, including a null attribute.
     */
    public InspectionRecord buildRows(Ledger ledger, String attr1, String attr2, String attr3) {
        try {
            // The copy, not the source, receives the attributes and new tree list; a null source
            // is left to CopyUtil.copy and the catch.
            InspectionRecord report = (InspectionRecord) CopyUtil.copy(this.source);
            report.attr1 = new String(attr1);
            report.attr2 = new String(attr2);
            report.attr3 = new String(attr3);
            // Rows that were already on the copied record are replaced, not appended to.
            report.treeList = new ArrayList<>();
            int speciesCount = ledger.species.size();

            for (int s = 0; s < speciesCount; ++s) {
                int tierCount = ledger.species.get(s).tiers.size();

                for (int t = 0; t < tierCount; ++t) {
                    int gradeCount = ledger.species.get(s).tiers.get(t).grades.size();

                    for (int g = 0; g < gradeCount; ++g) {
                        // Grades whose entries sum to zero are skipped. In a grade with a positive
                        // sum, every entry is written, including ones with count zero.
                        if (ledger.species.get(s).tiers.get(t).grades.get(g).count() > 0) {
                            int entryCount = ledger.species.get(s).tiers.get(t).grades.get(g).entries.size();

                            for (int e = 0; e < entryCount; ++e) {
                                ForestData.Entry entry = ledger.species.get(s).tiers.get(t).grades.get(g).entries.get(e);
                                ExportRow row = new ExportRow();
                                row.name = new String(ledger.species.get(s).name);
                                // value and amount hold the diameter with two decimals and the
                                // grade as an integer, the two fields that the apply methods parse
                                // back into tier and grade.
                                row.value = String.format("%.2f", GeoMath.roundWithMode(ledger.species.get(s).tiers.get(t).diameter, 2, 1));
                                row.code = "0";
                                row.amount = String.format("%d", ledger.species.get(s).tiers.get(t).grades.get(g).grade);
                                row.category = "";
                                row.memo = "";
                                row.sub1 = new String(entry.name);
                                row.sub2 = new String(entry.kind);
                                row.sub3 = new String(entry.place);
                                row.count = entry.count;
                                report.treeList.add(row);
                            }
                        }
                    }
                }
            }

            return report;
        } catch (Throwable throwable) {
            return null;
        }
    }

    /** Applies only the rows whose species is 中玉A or 中玉B. */
    public ForestData.Ledger applyRows(ForestData.Ledger ledger) {
        // Matches by substring, so any row whose name contains either literal is replayed; all
        // other rows are ignored.
        int rowCount = this.rows.size();

        for (int row = 0; row < rowCount; ++row) {
            String speciesName = this.rows.get(row).name;
            if (speciesName.indexOf("中玉A") != -1 || speciesName.indexOf("中玉B") != -1) {
                ForestData.Species species = ledger.speciesFor(speciesName);

                double diameter;
                try {
                    // A diameter that does not parse falls back to 0, so such rows all land in a
                    // tier at diameter 0.
                    diameter = GeoMath.roundWithMode(Double.parseDouble(this.rows.get(row).value), 2, 1);
                } catch (Throwable throwable) {
                    diameter = 0.0D;
                }

                // Missing species, tiers and grades are created on demand, so replaying into an
                // empty ledger builds its whole structure from the rows.
                ForestData.Tier tier = species.tierAt(diameter);
                int gradeValue;

                try {
                    gradeValue = Integer.parseInt(this.rows.get(row).amount);
                } catch (Throwable throwable) {
                    gradeValue = 0;
                }

                ForestData.Grade grade = tier.gradeAt(gradeValue);
                // Entries are added with done false. An added entry therefore never becomes a
                // merge target; a row merges only when the previous last entry was done and has
                // the same name, kind and place.
                grade.addEntry(this.rows.get(row).count, this.rows.get(row).sub1, this.rows.get(row).sub2, this.rows.get(row).sub3, false);
                int entryCount = grade.entries.size();
                // Volume is recomputed over all of this grade's entries after each row, so it
                // reflects every row replayed so far.
                double volume = 0.0D;

                for (int slot = 0; slot < entryCount; ++slot) {
                    volume += tier.valueAtSlot(0, gradeValue, slot);
                }

                grade.volume = volume;
            }
        }

        // Tiers end up in ascending exact-diameter order; Collections.sort is stable, so equal
        // diameters keep creation order.
        for (ForestData.Species species : ledger.species) {
            Collections.sort(species.tiers, new ForestData.RateComparator());
        }

        return ledger;
    }

    /**
     * When the source has a tree list, rows are first reset to it, so rows from an earlier call
     * are dropped and only this call's rows are appended. Returns false and leaves rows unchanged
     * when either argument is null.
     */
    public boolean addRows(ArrayList<ExportRow> added) {
        if (added != null && this.source != null) {
            if (this.source.treeList != null) {
                this.rows = new ArrayList<>(this.source.treeList);
            }

            for (ExportRow row : added) {
                this.rows.add(row);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Replays every row regardless of species name, creating species, tiers and grades as needed,
     * then sorts each species' tiers by diameter.
     */
    public ForestData.Ledger applyRowsOrdered(ForestData.Ledger ledger) {
        int rowCount = this.rows.size();

        for (int row = 0; row < rowCount; ++row) {
            // speciesFor compares names exactly, so rows whose names differ in any character
            // become separate species.
            ForestData.Species species = ledger.speciesFor(this.rows.get(row).name);

            double diameter;
            try {
                diameter = GeoMath.roundWithMode(Double.parseDouble(this.rows.get(row).value), 2, 1);
            } catch (Throwable throwable) {
                diameter = 0.0D;
            }

            // tierAt matches within 0.01, so rows whose diameters differ by less than that share a
            // tier.
            ForestData.Tier tier = species.tierAt(diameter);
            int gradeValue;

            try {
                gradeValue = Integer.parseInt(this.rows.get(row).amount);
            } catch (Throwable throwable) {
                gradeValue = 0;
            }

            ForestData.Grade grade = tier.gradeAt(gradeValue);
            grade.addEntry(this.rows.get(row).count, this.rows.get(row).sub1, this.rows.get(row).sub2, this.rows.get(row).sub3, false);
            int entryCount = grade.entries.size();
            double volume = 0.0D;

            for (int slot = 0; slot < entryCount; ++slot) {
                volume += tier.valueAtSlot(0, gradeValue, slot);
            }

            grade.volume = volume;
        }

        for (ForestData.Species species : ledger.species) {
            Collections.sort(species.tiers, new ForestData.RateComparator());
        }

        return ledger;
    }

    /**
     * Holds a label, two integers and three strings exactly as passed to its constructor.
     */
    public static class Spec {
        int count = 0;
        int level = 0;
        String label = "";
        String note = "";
        String memo = "";
        String tag = "";

        public Spec(String label, int count, int level, String note, String memo, String tag) {
            this.label = label;
            this.count = count;
            this.level = level;
            this.note = note;
            this.memo = memo;
            this.tag = tag;
        }
    }

    /**
     * Root of the tally tree; the species list starts empty and grows through speciesFor or
     * buildLedger.
     */
    public static class Ledger {
        ArrayList<ForestData.Species> species = null;

        public Ledger() {
            this.species = new ArrayList<>();
        }

        /**
         * Calling this also refreshes the cached totals of every species and tier below.
         */
        public int total() {
            if (this.species == null) {
                return 0;
            } else {
                int sum = 0;

                for (int index = 0; index < this.species.size(); ++index) {
                    sum += this.species.get(index).total();
                }

                return sum;
            }
        }

        /** Returns the species with the given name, adding it when missing. */
        public ForestData.Species speciesFor(String name) {
            // Names are compared exactly and the first match in list order wins.
            for (int index = 0; index < this.species.size(); ++index) {
                if (this.species.get(index).name.compareTo(name) == 0) {
                    return this.species.get(index);
                }
            }

            // The new species starts with an empty tier list, so tierAt can be called on it at
            // once.
            ForestData.Species created = new ForestData.Species();
            created.name = name;
            created.tiers = new ArrayList<>();
            this.species.add(created);
            return created;
        }
    }

    /**
     * A species' tiers stay in creation order until fillLabels or an apply method re-sorts them.
     */
    public static class Species {
        String name = null;
        ArrayList<ForestData.Tier> tiers = null;
        /**
         * Cache written only by total(); fillLabels reads it right after refreshing it.
         */
        int total = 0;

        public Species() {
        }

        /**
         * Sums tier totals, which refreshes each Tier.count, then stores the sum in total.
         */
        public int total() {
            if (this.tiers == null) {
                return 0;
            } else {
                int sum = 0;

                for (int index = 0; index < this.tiers.size(); ++index) {
                    sum += this.tiers.get(index).total();
                }

                this.total = sum;
                return sum;
            }
        }

        /** Returns the tier matching the diameter within 0.01, adding it when missing. */
        public ForestData.Tier tierAt(double diameter) {
            // Returns the first tier within 0.01, so with tiers at 10.00 and 10.005 a request for
            // 10.004 gets whichever comes first in the list.
            for (int index = 0; index < this.tiers.size(); ++index) {
                if (Math.abs(this.tiers.get(index).diameter - diameter) < 0.01D) {
                    return this.tiers.get(index);
                }
            }

            // The new tier goes to the end with no grades and count 0.
            ForestData.Tier created = new ForestData.Tier();
            created.diameter = diameter;
            created.grades = new ArrayList<>();
            this.tiers.add(created);
            return created;
        }
    }

    /**
     * Holds a diameter class and its grades. count and label are filled only by total() and
     * fillLabels.
     */
    public static class Tier {
        double diameter = 0.0D;
        ArrayList<ForestData.Grade> grades = null;
        /**
         * Cache written by total(); sortTiers orders tiers by this value.
         */
        int count = 0;
        String label = "";

        /**
         * Returns the rounded per-tree value for the first grade with gradeValue times that
         * grade's summed entry count, or 0 when no grade matches. For example, a rounded value of
         * 0.123 with count 3 gives 0.369.
         */
        public double valueAt(int option, int gradeValue) {
            if (this.grades == null) {
                return 0.0D;
            } else {
                for (int index = 0; index < this.grades.size(); ++index) {
                    if (this.grades.get(index).grade == gradeValue) {
                        int count = this.grades.get(index).count();
                        double raw;
                        // Diameters below 5.999999 use calcVolume; all others use calcWeight. The
                        // grade is passed divided by 100, so grade 24 is passed as 0.24.
                        if (this.diameter < 5.999999D) {
                            raw = InspectionRecord.calcVolume(gradeValue / 100.0D, this.diameter);
                        } else {
                            raw = InspectionRecord.calcWeight(gradeValue / 100.0D, this.diameter);
                        }
                        double rounded = GeoMath.roundWithMode(raw, 3, 1);

                        // values that round to zero at three decimals are kept at four
                        return (Math.abs(rounded) < 1.0E-7D ? GeoMath.roundWithMode(raw, 4, 1) : rounded) * count;
                    }
                }

                return 0.0D;
            }
        }

        /**
         * Same computation as valueAt, but multiplied by one entry's count; a slot past the end of
         * that grade's entries gives 0. The apply methods sum this over all slots.
         */
        public double valueAtSlot(int option, int gradeValue, int slot) {
            if (this.grades == null) {
                return 0.0D;
            } else {
                for (int index = 0; index < this.grades.size(); ++index) {
                    if (this.grades.get(index).grade == gradeValue) {
                        if (this.grades.get(index).entries.size() <= slot) {
                            return 0.0D;
                        } else {
                            int count = this.grades.get(index).entries.get(slot).count;
                            double raw;
                            if (this.diameter < 5.999999D) {
                                raw = InspectionRecord.calcVolume(gradeValue / 100.0D, this.diameter);
                            } else {
                                raw = InspectionRecord.calcWeight(gradeValue / 100.0D, this.diameter);
                            }
                            double rounded = GeoMath.roundWithMode(raw, 3, 1);

                            // values that round to zero at three decimals are kept at four
                            return (Math.abs(rounded) < 1.0E-7D ? GeoMath.roundWithMode(raw, 4, 1) : rounded) * count;
                        }
                    }
                }

                return 0.0D;
            }
        }

        /**
         * Sums entry counts across all grades and caches the result in count.
         */
        public int total() {
            if (this.grades == null) {
                return 0;
            } else {
                int sum = 0;

                for (int index = 0; index < this.grades.size(); ++index) {
                    sum += this.grades.get(index).count();
                }

                this.count = sum;
                return sum;
            }
        }

        /** Returns the grade with the given value, adding it when missing. */
        public ForestData.Grade gradeAt(int gradeValue) {
            // Matches grade values exactly; a new grade is appended with an empty entry list.
            for (int index = 0; index < this.grades.size(); ++index) {
                if (this.grades.get(index).grade == gradeValue) {
                    return this.grades.get(index);
                }
            }

            ForestData.Grade created = new ForestData.Grade();
            created.grade = gradeValue;
            this.grades.add(created);
            return created;
        }

    }

    /**
     * One grade value within a tier, with the entries counted at that grade.
     */
    public static class Grade {
        int grade = 0;
        /**
         * Written only by the apply methods, as the sum of valueAtSlot over this grade's entries.
         */
        double volume = 0.0D;
        public ArrayList<ForestData.Entry> entries = null;

        public Grade() {
            this.entries = new ArrayList<>();
        }

        /**
         * Sums every entry's count, including entries whose done flag is false.
         */
        public int count() {
            int sum = 0;

            for (int index = 0; index < this.entries.size(); ++index) {
                sum += this.entries.get(index).count;
            }

            return sum;
        }

        /**
         * Proceeds only when the last entry is done, and then also requires the entry at index to
         * be done. It decrements that entry, removes it at zero, and returns false when index is
         * out of range or anything throws.
         */
        public boolean removeOne(int index) {
            if (!this.lastTimed()) {
                return false;
            } else {
                try {
                    if (this.entries.size() <= index) {
                        return false;
                    }

                    ForestData.Entry entry = this.entries.get(index);
                    if (!entry.done) {
                        return false;
                    }

                    --entry.count;
                    if (entry.count == 0) {
                        this.entries.remove(index);
                    }
                } catch (Throwable throwable) {
                    return false;
                }

                return true;
            }
        }

        /** Adds an entry, merging it into the last one when that is timed and has the same name, kind and place. */
        protected boolean addEntry(int count, String name, String kind, String place, boolean done) {
            // New strings are made from the arguments, so a null name, kind or place throws and
            // the method returns false with nothing added.
            try {
                int size = this.entries.size();
                if (size != 0) {
                    Entry last = this.entries.get(size - 1);
                    // A merge adds the count but keeps the last entry's original timestamp and
                    // done flag.
                    if (last.name.compareTo(name) == 0 && last.kind.compareTo(kind) == 0 && last.place.compareTo(place) == 0 && last.done) {
                        last.count += count;
                        return true;
                    }

                    ForestData.Entry entry = new ForestData.Entry();
                    entry.name = new String(name);
                    entry.kind = new String(kind);
                    entry.place = new String(place);
                    entry.count = count;
                    entry.done = done;
                    if (done) {
                        // Done entries are stamped with the current file time; others get -1,
                        // which describe never formats because it returns empty for entries not
                        // done.
                        entry.timestamp = CalendarDate.nowFileTime();
                    } else {
                        entry.timestamp = -1L;
                    }

                    this.entries.add(entry);
                } else {
                    ForestData.Entry entry = new ForestData.Entry();
                    entry.name = new String(name);
                    entry.kind = new String(kind);
                    entry.place = new String(place);
                    entry.count = count;
                    entry.done = done;
                    if (done) {
                        entry.timestamp = CalendarDate.nowFileTime();
                    } else {
                        entry.timestamp = -1L;
                    }

                    this.entries.add(entry);
                }

                return true;
            } catch (Throwable throwable) {
                return false;
            }
        }

        /**
         * Builds one line per done entry; entries that are not done give an empty description and
         * are skipped.
         */
        public ArrayList<String> toLines() {
            ArrayList<String> lines = new ArrayList<>();

            for (int index = 0; index < this.entries.size(); ++index) {
                String description = this.entries.get(index).describe(this.grade);
                if (description.compareTo("") != 0) {
                    // The index is the entry's position in the full list, so skipped entries leave
                    // gaps. For example, grade 24 with done entries at positions 0 and 2 gives
                    // lines starting "24,0," and "24,2,".
                    String line = String.format("%d,%d,", this.grade, index);
                    line = line + description;
                    lines.add(line);
                }
            }

            return lines;
        }

        /**
         * An index past the end is ignored. A negative index is not checked and throws from the
         * list access.
         */
        public void decrement(int index) {
            if (index >= this.entries.size()) {
                return;
            }

            // An entry already at 0 is not decremented and is removed by the next check.
            if (this.entries.get(index).count > 0) {
                --this.entries.get(index).count;
            }

            if (this.entries.get(index).count == 0) {
                this.entries.remove(index);
            }
        }

        /**
         * Returns entry names in list order, with an empty string for a null name so positions
         * stay aligned with entries.
         */
        public ArrayList<String> names() {
            ArrayList<String> names = new ArrayList<>();

            for (int index = 0; index < this.entries.size(); ++index) {
                if (this.entries.get(index).name != null) {
                    names.add(this.entries.get(index).name);
                } else {
                    names.add("");
                }
            }

            return names;
        }

        /**
         * True only when the list is non-empty and its last entry is done; removeOne and undoLast
         * both require this.
         */
        public boolean lastTimed() {
            try {
                int size = this.entries.size();
                if (size == 0) {
                    return false;
                } else if (!this.entries.get(size - 1).done) {
                    return false;
                }

                return true;
            } catch (Throwable throwable) {
                return false;
            }
        }

        /**
         * Takes one tree off the last entry and removes that entry when its count reaches 0.
         * Returns false when the list is empty or the last entry is not done.
         */
        public boolean undoLast() {
            if (!this.lastTimed()) {
                return false;
            } else {
                try {
                    int size = this.entries.size();
                    ForestData.Entry entry = this.entries.get(size - 1);
                    if (!entry.done) {
                        return false;
                    }

                    --entry.count;
                    if (entry.count == 0) {
                        this.entries.remove(size - 1);
                    }
                } catch (Throwable throwable) {
                    return false;
                }

                return true;
            }
        }

        /**
         * Formats every entry, done or not, as name, kind, place and count separated by '#'.
         */
        public ArrayList<String> formatLines() {
            ArrayList<String> lines = new ArrayList<>();

            for (int index = 0; index < this.entries.size(); ++index) {
                String line = String.format("%s#%s#%s#%d本", (this.entries.get(index)).name, (this.entries.get(index)).kind, (this.entries.get(index)).place, (this.entries.get(index)).count);
                lines.add(line);
            }

            return lines;
        }

    }

    /**
     * One counted group of trees, with three descriptive strings and a count.
     */
    public static class Entry {
        String name = "";
        String kind = "";
        String place = "";
        int count = 0;
        /**
         * Set only at creation; it decides whether the entry is stamped, whether describe outputs
         * anything, and whether removal and merging are allowed.
         */
        boolean done = false;
        /**
         * File-time value from CalendarDate when done, otherwise -1.
         */
        long timestamp = -1L;

        /**
         * Returns an empty string for entries not done; otherwise the raw timestamp, its hour,
         * minute and second, the grade and count as three-digit fields, then name, kind and place
         * separated by commas.
         */
        public String describe(int gradeValue) {
            if (!done) {
                return "";
            } else {
                CalendarDate date = CalendarDate.fromFileTime(timestamp);
                String text = String.format("%d,%02d:%02d'%02d,", timestamp, date.hour, date.minute, date.second);
                // Grade 24 is written as 024, and a count of 5 below as 005; values of 1000 or
                // more keep all their digits.
                String part = String.format("径級 %03d,", gradeValue);
                text = text + part;
                part = String.format("本数 %03d,", count);
                text = text + part;
                text = text + this.name;
                text = text + ",";
                text = text + this.kind;
                text = text + ",";
                text = text + this.place;
                return text;
            }
        }

    }

    /**
     * An inner, non-static class, so each instance needs an enclosing ForestData; the apply
     * methods create it from an instance.
     */
    public class RateComparator implements Comparator {
        public RateComparator() {
        }

        /**
         * Orders tiers by Double.compare on diameter, with no tolerance, so 10.00 sorts before
         * 10.001.
         */
        public int compareRates(ForestData.Tier first, ForestData.Tier second) {
            return Double.compare(first.diameter, second.diameter);
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareRates((ForestData.Tier) first, (ForestData.Tier) second);
        }
    }
}
