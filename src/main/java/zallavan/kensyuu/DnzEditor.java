/*
 * Loads a .dnz attribute file into in-memory lists and a QuestionSet, can fill in a default set of
 * attributes, vehicles and woods, and writes the result back in the same line format. Each line
 * has a kind field, then "name&kana|value&display|...". loadDnzFile sends POINT, LINE and POLYGON
 * lines to their own lists, inspection attributes to items, and vehicle and wood lines to the
 * store. writeDnzFile always reloads the default file first; with generation on, it adds what is
 * missing, rebuilds the store's diameter, length and individual lists from items, and saves
 * through saveItems. An initial-settings line is pushed into the app's ConfigStore by
 * applyInitialConfig as soon as it is read, unless that store's done flag is already set.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.widget.Toast;

import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Instances keep the loaded state between calls: loadDnzFile and loadFromLines replace points,
 * lines, polygons, items and the store's vehicles and woods, while initialConfig stays until
 * another settings line is read.
 */
public class DnzEditor {
    /**
     * Keys searched for among the values of an initial-settings item; applyInitialConfig maps each
     * match to a ConfigStore key and writes the display value paired with it. They are public
     * static and not final, so reassigning one changes which value is matched.
     */
    public static String attrFlag1Key ="属性1Flg";
    public static String attrFlag2Key ="属性2Flg";
    public static String attrFlag3Key ="属性3Flg";
    public static String attrFlag4Key ="属性4Flg";
    public static String attrTitle1Key ="属性1タイトル";
    public static String attrTitle2Key ="属性2タイトル";
    public static String attrTitle3Key ="属性3タイトル";
    public static String attrTitle4Key ="属性4タイトル";
    public static String individualName1Key ="個別1名称";
    public static String individualName2Key ="個別2名称";
    public static String sendToKey ="送信先";
    public static String portKey ="ポート";
    public static String sendFromKey ="送信元";
    public static String smtpServerKey ="SMTPサーバ";
    public static String accountKey ="アカウント";
    public static String passwordKey ="パスワード";
    public static String operatorNameKey ="事業者名";
    public static String terminalIdKey ="端末ID";
    public static String accountTypeKey ="帳票タイプ";
    public static String mailCsvModeKey ="メール送信csv";

    /**
     * Filled by the load methods; items holds the 検収属性 and 検収属性N lines, which are the ones
     * findItem searches and saveItems writes first.
     */
    public ArrayList<DataItem> points =new ArrayList();
    public ArrayList<DataItem> lines=new ArrayList();
    public ArrayList<DataItem> polygons=new ArrayList();
    public ArrayList<DataItem> items=new ArrayList();

    /**
     * Set only by writeDnzFile when it appended attributes to an existing item list;
     * generateReport clears it first, so an empty string means nothing was added.
     */
    private String report="";
    /**
     * Holds the vehicle, wood, diameter, length and individual lists; loading refills vehicles and
     * woods, and the update methods refill the others.
     */
    private QuestionSet store=new QuestionSet();
    /**
     * Last initial-settings item read; while it is non-null, saveItems appends it to every file it
     * writes.
     */
    private DataItem initialConfig =null;

    /**
     * Builds a wood entry for the store with three values, a four-digit number and the fixed texts
     * 2.00 and 0.95, each paired with the same display text.
     */
    private DataItem createItem(String $name,String $kana) {
        DataItem $ret=new DataItem();
        // Only the empty string selects the default スギ/すぎ, and then $kana is ignored; a null name
        // throws on equals.
        if ($name.equals("")) {
            $ret.name="スギ";
            $ret.kana="すぎ";
        } else {
            $ret.name=$name;
            $ret.kana=$kana;
        }

        // next free wood number, above every number already in use
        int $max=0;
        // Starts at the count plus one and moves past any larger number in use. For example, woods
        // numbered 0001, 0002 and 0007 start at 4; 7 >= 4 lifts it to 8, and the result is 0008.
        // The first value of each stored wood must parse as an int, or parseInt throws.
        $max=store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).size()+1;
        for (int $j = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).size()-1; $j >= 0; $j--) {
            String $val = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).get($j).getValue(0);
            int $iVal = Integer.parseInt($val);
            if ($max <= $iVal) {
                $max = $iVal+1;
            }
        }
        $ret.values=new ArrayList<>();
        // %04d pads to four digits, so 8 becomes 0008; numbers of 10000 or more keep all their
        // digits.
        String $t=String.format("%04d",$max);
        $ret.values.add($t);
        $ret.values.add("2.00");
        $ret.values.add("0.95");
        $ret.displayValues=new ArrayList<>();
        $ret.displayValues.add($t);
        $ret.displayValues.add("2.00");
        $ret.displayValues.add("0.95");
        $ret.setType(DataItem.ItemType.DNZTYPE_WOOD);

        return $ret;
    }
    /**
     * Copies an initial-settings item into ConfigStore: each value equal to one of the key
     * constants selects a config key, and the display value at the same index is stored under it.
     * Returns "" when the done flag is already set, "success" after saving, a check-the-data
     * message when the item is null or its two lists differ in length, and a read-error message if
     * anything throws.
     */
    private String applyInitialConfig(DataItem $setteng) {
        try {
            ConfigStore configStore =AppKensyuuApplication.configStore2;
            // The done flag makes this a one-time import; once it is set, later loads of a
            // settings line change nothing in ConfigStore.
            if (configStore.getBool("DNZ初期化設定Flg")) {
                return "";
            }
            // Equal lengths are required because the value at index i is used as the key and the
            // display value at the same i as the setting.
            if ($setteng != null &&
               $setteng.values.size()==$setteng.displayValues.size()) {
                // The flag is set before the loop, so the same save below writes it together with
                // the settings.
                configStore.setString("DNZ初期化設定Flg" ,"1");
                int $c = $setteng.values.size();
                for (int $i = 0; $i < $c; $i++) {
                    String $d = "";
                    String $val =null;
                    if ($setteng.values.get($i).equals(attrFlag1Key)) {
                        $d="検収開始前属性１表示";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(attrFlag2Key)) {
                        $d="検収開始前属性２表示";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(attrFlag3Key)) {
                        $d="検収開始前属性３表示";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(attrFlag4Key)) {
                        $d="検収開始前属性４表示";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(attrTitle1Key)) {
                        $d="属性１ＴＬ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(attrTitle2Key)) {
                        $d="属性２ＴＬ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(attrTitle3Key)) {
                        $d="属性３ＴＬ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(attrTitle4Key)) {
                        $d="属性４ＴＬ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(individualName1Key)) {
                        $d="個別属性１ＴＬ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(individualName2Key)) {
                        $d="個別属性２ＴＬ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(sendToKey)) {
                        $d="p送信先MAIL";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(portKey)) {
                        $d="pSMTP_PORT";//ポート
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(sendFromKey)) {
                        $d="pSMTP_FROMMAIL";//送信元
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(smtpServerKey)) {
                        $d="pSMTP_SERVER";//SMTPサーバ
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(accountKey)) {
                        $d="pSMTP_ACCOUNT";//SMTPアカウント
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(passwordKey)) {
                        $d="pSMTP_PASSWORD";//SMTPパスワード
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(operatorNameKey)) {
                        $d="帳票事業者名";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(terminalIdKey)) {
                        $d="端末ＩＤ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(accountTypeKey)) {
                        $d="帳票印刷タイプ";
                        $val=$setteng.displayValues.get($i);
                    } else
                    if ($setteng.values.get($i).equals(mailCsvModeKey)) {
                        $d="sousin_csvmode";
                        $val=$setteng.displayValues.get($i);
                    }
                    // A value that matches no key leaves $d empty, so that entry is ignored rather
                    // than stored.
                    if (!$d.equals("")) {
                        configStore.setString($d,$val);
                    }
                }
                // A single save writes the flag and every setting to ConfigStore.basePath, and
                // scanMediaFile is then called on that path.
                configStore.save(ConfigStore.basePath,(Context) null);
                CommonUtil.scanMediaFile(AppKensyuuApplication.appContext,ConfigStore.basePath);
                return "success";
            } else {
                return "データを確認して下さい";
            }
        } catch (Throwable $e) {
            return "初期化設定読み込みエラー";

        }
    }
    /**
     * Returns the first value, across all items named version in any case, whose lowercase form
     * does not begin with .dnz. For example, values [".DNZ", "1.2"] skip the first because .dnz is
     * at index 0 and return 1.2; a value such as a.dnz has it at index 1 and is returned. Returns
     * an empty string when no item or value qualifies.
     */
    public static String findVersion(ArrayList<DataItem> $items) {
        int $c = $items.size();
        for (int $i = 0; $i < $c; $i++) {
            DataItem $d = $items.get($i);
            if ($d.name.compareToIgnoreCase("version") == 0) {
                int $l = $d.values.size();
                for (int $j = 0; $j < $l; $j++) {
                    String $t = $d.values.get($j);
                    if ($t.toLowerCase().indexOf(".dnz") != 0) {
                        return $t;
                    }
                }
            }
        }
        return "";
    }
    /**
     * Merges $src into $dst in place and returns whether $dst changed. Null kana, note and lists
     * on both sides are first replaced with empty ones, so $src may be modified as well. Index,
     * note and type are copied whenever they differ; an empty source kana replaces the target's
     * only when $filterEmpty is true.
     */
    private static boolean mergeItem(DataItem $src,DataItem $dst,boolean $filterEmpty) {
        boolean $ret=false;
        if ($dst.kana == null) $dst.kana = "";
        if ($dst.note == null) $dst.note = "";
        if ($dst.values == null) $dst.values = new ArrayList<>();
        if ($dst.displayValues == null) $dst.displayValues = new ArrayList<>();
        if ($src.kana == null) $src.kana = "";
        if ($src.note == null) $src.note = "";
        if ($src.values == null) $src.values = new ArrayList<>();
        if ($src.displayValues == null) $src.displayValues = new ArrayList<>();
        if ($src.kana.compareTo("") == 0) {
            if ($filterEmpty) {
                if ($dst.kana.compareTo($src.kana) != 0) {
                    $dst.kana = $src.kana;
                    $ret = true;
                }
            }
        } else {
            if ($dst.kana.compareTo($src.kana) != 0) {
                $dst.kana = $src.kana;
                $ret = true;
            }
        }
        if ($dst.index != $src.index) {
            $dst.index = $src.index;
            $ret = true;
        }
        if ($dst.note.compareTo($src.note) != 0) {
            $dst.note = $src.note;
            $ret = true;
        }
        if ($dst.getType() !=$src.getType()) {
            $dst.setType($src.getType());
            $ret = true;
        }
        // Values are matched by exact text. A matching value takes the source display value, a
        // missing one is appended with its display value, and target values absent from the source
        // are kept, so dst [A,B] merged with src [B,C] ends as [A,B,C]. Both displayValues lists
        // must be at least as long as their values, since each is read at the same index.
        int $c = $src.values.size();
        for (int $i = 0; $i < $c; $i++) {
            int $c1 = $dst.values.size();
            int $j = 0;
            for (; $j < $c1; $j++) {
                if ($dst.values.get($j).compareTo($src.values.get($i)) == 0) {
                    if ($dst.displayValues.get($j).compareTo($src.displayValues.get($i)) != 0) {
                        $dst.displayValues.set($j, $src.displayValues.get($i));
                        $ret = true;
                    }
                    break;
                }
            }
            if ($j == $c1) {
                $dst.values.add($src.values.get($i));
                $dst.displayValues.add($src.displayValues.get($i));
                $ret = true;
            }
        }
        return $ret;
    }
    /**
     * Merges each source item into the first target with the same name, turning null names into
     * empty ones, and appends the source object itself when no target matches. Passing false keeps
     * a target's kana when the source kana is empty. The target count is read again for every
     * source item, so a later source item with a repeated name merges into the one appended
     * earlier. Returns true if any target changed or was added.
     */
    public static boolean mergeItems(ArrayList<DataItem> $items,ArrayList<DataItem> $tagets) {
        boolean $ret=false;
        int $c = $items.size();
        for (int $i = 0; $i < $c; $i++) {
            if ($items.get($i).name == null) $items.get($i).name = "";
            String $n = $items.get($i).name;
            int $j = 0;
            int $c1 = $tagets.size();
            for (; $j < $c1; $j++) {
                if ($tagets.get($j).name == null) $tagets.get($j).name = "";
                if ($tagets.get($j).name.compareTo($n) == 0) {
                    if (mergeItem($items.get($i), $tagets.get($j), false)) {
                        $ret = true;
                    }
                    break;
                }
            }
            if ($j== $c1){
                $tagets.add($items.get($i));
                $ret = true;
            }
        }
        return $ret;
    }
    /**
     * Writes one line per item: the kind label and a comma for the five labelled types, then
     * name&kana|, then value&display pairs joined by |. For example, a wood スギ/すぎ with values
     * 0001, 2.00, 0.95 becomes 樹種属性,スギ&すぎ|0001&0001|2.00&2.00|0.95&0.95. These are the kind labels
     * loadDnzFile reads back.
     */
    private void writeItemFile(String $path,ArrayList<DataItem> $items) {
        int $c = $items.size();
        try {
            ArrayList<String> $a=new ArrayList<>();
            StringBuilder $sb=new StringBuilder();
            for (int $i = 0; $i < $c; $i++) {
                $sb.setLength(0);
                DataItem $d = $items.get($i);
                // Items of any other type get no kind label, so their line starts directly with
                // name&kana.
                if ($d.getType() == DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER) {
                    $sb.append("検収属性N");
                    $sb.append(",");
                } else
                if ($d.getType() == DataItem.ItemType.DNZTYPE_KENSHUU) {
                    $sb.append("検収属性");
                    $sb.append(",");
                } else
                if ($d.getType() == DataItem.ItemType.DNZTYPE_VEHICLE) {
                    $sb.append("車両属性");
                    $sb.append(",");
                } else
                if ($d.getType() == DataItem.ItemType.DNZTYPE_WOOD) {
                    $sb.append("樹種属性");
                    $sb.append(",");
                } else
                if ($d.getType() == DataItem.ItemType.DNZTYPE_INITCONF) {
                    $sb.append("初期化設定属性");
                    $sb.append(",");
                }
                // The | after name&kana is written even without values, so an item with no values
                // gives a line such as 樹高&じゅこー| under its label.
                $sb.append(String.format("%s&%s|", $d.name, $d.kana));
                if ($d.values != null) {
                    int $j = 0;
                    int $c1= $d.values.size();
                    for (;$j<$c1;) {
                        // displayValues is read at each value index, so a shorter displayValues
                        // list throws into the catch below and no file is written.
                        $sb.append(String.format("%s&%s", $d.values.get($j), $d.displayValues.get($j)));
                        $j++;
                        if ($j<$c1) {
                            $sb.append("|");
                        }
                    }
                }
                $a.add($sb.toString());
            }
            CommonUtil.writeLines($path,$a);
            CommonUtil.scanMediaFile(AppKensyuuApplication.appContext,$path);
        } catch (Throwable $e) {

        }
    }

    /**
     * Rebuilds the store's diameter category from the 径級 item. removeItem with -1 runs before the
     * null and empty checks, so a missing 径級 item, or one without values, is not stored again.
     */
    private void updateDiameterList() {
        DataItem $d = findItem("径級");
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_KEIKYUU, -1);
        if ($d != null) {
            if ($d.values.size() > 0) {
                store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_KEIKYUU, -1, $d);
            }
        }
    }
    /**
     * Orders strings by their double value, so 9.5 sorts before 10, where text order would put 10
     * first. A string that is not a number makes parseDouble throw NumberFormatException out of
     * the sort. As a non-static inner class it needs a DnzEditor instance.
     */
    public class NumericComparator implements Comparator {

        public int compareAsNumbers(String first, String second) {
            double num1 = Double.parseDouble(first);
            double num2 = Double.parseDouble(second);
            return Double.compare(num1, num2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareAsNumbers((String)o1, (String)o2);
        }
    }
    /**
     * Stores a copy of 材長 with its values sorted numerically and its displayValues cleared, so the
     * stored entry carries only values and no display text paired with them.
     */
    private void updateLengthList() {
        DataItem $d = findItem("材長");
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_ZAICHOU, -1);
        if ($d != null) {
            if ($d.values.size() > 0) {
                DataItem $d1 = new DataItem($d);
                $d1.displayValues.clear();
                Collections.sort($d1.values,new NumericComparator());
                store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_ZAICHOU, -1, $d1);
            }
        }
    }
    /**
     * Does the same refresh as the diameter list for 個別属性1 and 個別属性2, each into its own category;
     * the item is stored as found, without sorting.
     */
    private void updateIndividualLists() {
        DataItem $d0 = findItem("個別属性1");
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_KOBETSU1, -1);
        if ($d0 != null) {
            if ($d0.values.size() > 0) {
                store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_KOBETSU1, -1, $d0);
            }
        }
        DataItem $d1 = findItem("個別属性2");
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_KOBETSU2, -1);
        if ($d1 != null) {
            if ($d1.values.size() > 0) {
                store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_KOBETSU2, -1, $d1);
            }
        }
    }

    /**
     * Reloads the named file from the docs directory. Only when $isGenerate is true does it then
     * either complete an existing item list or, when the load gave no items, write a default one.
     * Returns 0 only when reloading the freshly written defaults fails, and 1 otherwise.
     */
    public int writeDnzFile(String $filename,boolean $isGenerate) {
        String $defPath = FilePaths.getStorageDocsDir();
        $defPath +=$filename;
        // The result is ignored: a failed read leaves every list empty, which sends generation
        // into the defaults branch below.
        loadDnzFile($defPath);
        // Counts are taken before anything is added. $ci is later compared with items.size() to
        // tell whether attributes were appended, and $cCar and $cWood decide whether a truck or a
        // wood is created.
        int $cp = points.size();
        int $cl = lines.size();
        int $cpo = polygons.size();
        int $ci= items.size();
        ArrayList<DataItem> $car=store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE);
        ArrayList<DataItem> $woods=store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD);
        int $cCar=$car.size();
        int $cWood=$woods.size();
        // Both generation branches require $isGenerate; without it the method only reloads the
        // file.
        if ($isGenerate && ($ci > 0) ) {
            // pendingCount selects which extra attributes must exist: 30 requires 備考２ and 直径; 20
            // requires 現場名, 個別属性1, 個別属性2, 属性4 and 個別属性3; other values require none. Each missing
            // one is appended with empty lists and its name recorded, so $addedNames becomes
            // 備考２,直径, when both were missing.
            int $mode = AppKensyuuApplication.pendingCount;
            String $addedNames = "";
            if ($mode == 30) {
                DataItem $loc = DataItem.findByName(items, "備考２");
                if ($loc == null) {
                    $loc = new DataItem();
                    $loc.name = "備考２";
                    $loc.kana = "びこーに";
                    $loc.values = new ArrayList<>();
                    $loc.displayValues = new ArrayList<>();

                    $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
                    items.add($loc);
                    $addedNames += "備考２,";
                }
                $loc = DataItem.findByName(items, "直径");
                if ($loc == null) {
                    $loc = new DataItem();
                    $loc.name = "直径";
                    $loc.kana = "ちょっけい";
                    $loc.values = new ArrayList<>();
                    $loc.displayValues = new ArrayList<>();

                    $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER);
                    items.add($loc);
                    $addedNames += "直径,";
                }

            } else if ($mode == 20) {
                DataItem $loc = DataItem.findByName(items, "現場名");
                if ($loc == null) {
                    $loc = new DataItem();
                    $loc.name = "現場名";
                    $loc.kana = "げんばめい";
                    $loc.values = new ArrayList<>();
                    $loc.displayValues = new ArrayList<>();

                    $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
                    items.add($loc);
                    $addedNames += "現場名,";
                }
                $loc = DataItem.findByName(items, "個別属性1");
                if ($loc == null) {
                    $loc = new DataItem();
                    $loc.name = "個別属性1";
                    $loc.kana = "こべつぞくせいいち";
                    $loc.values = new ArrayList<>();
                    $loc.displayValues = new ArrayList<>();

                    $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
                    items.add($loc);
                    $addedNames += "個別属性1,";
                }
                $loc = DataItem.findByName(items, "個別属性2");
                if ($loc == null) {
                    $loc = new DataItem();
                    $loc.name = "個別属性2";
                    $loc.kana = "こべつぞくせいに";
                    $loc.values = new ArrayList<>();
                    $loc.displayValues = new ArrayList<>();

                    $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
                    items.add($loc);
                    $addedNames += "個別属性2,";
                }
                $loc = DataItem.findByName(items, "属性4");
                if ($loc == null) {
                    $loc = new DataItem();
                    $loc.name = "属性4";
                    $loc.kana = "ぞくせーよん";
                    $loc.values = new ArrayList<>();
                    $loc.displayValues = new ArrayList<>();

                    $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
                    items.add($loc);
                    $addedNames += "属性4,";
                }
                $loc = DataItem.findByName(items, "個別属性3");
                if ($loc == null) {
                    $loc = new DataItem();
                    $loc.name = "個別属性3";
                    $loc.kana = "こべつぞくせいさん";
                    $loc.values = new ArrayList<>();
                    $loc.displayValues = new ArrayList<>();

                    $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
                    items.add($loc);
                    $addedNames += "個別属性3,";
                }

            }
            // A truck numbered 0001 is put in the store when the file had no vehicles. It is named
            // in $addedNames, but the save below depends only on items growing.
            if ($cCar == 0) { //トラック
                String $name = "トラック";
                String $kana = "とらっく";
                String $no = "0001";
                DataItem $t = new DataItem();
                $t.name = $name;
                $t.kana = $kana;
                $t.values = new ArrayList<>();
                $t.values.add($no);
                $t.values.add("2.00");
                $t.values.add("4.00");
                $t.values.add("1.00");
                $t.displayValues = new ArrayList<>();
                $t.displayValues.add($no);
                $t.displayValues.add("2.00");
                $t.displayValues.add("4.00");
                $t.displayValues.add("1.00");
                $t.setType(DataItem.ItemType.DNZTYPE_VEHICLE);
                store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1, $t);
                $addedNames += $name + ",";
            }
            // A 樹種 item's values act as the list of wood names: stored woods whose name is not
            // among them are removed, and each listed name without a stored wood gets a new one
            // from createItem.
            DataItem $it = findItem("樹種");
            if ($it != null) {
                // drop woods that are no longer listed under 樹種
                int $l = $it.values.size();
                ArrayList<DataItem> $woodList = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD);
                int $c = $woodList.size();
                // Walking from the end keeps the indexes of entries not yet visited valid while
                // entries are removed.
                for (int $i = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).size() - 1; $i >= 0; $i--) {
                    DataItem $j = $woodList.get($i);
                    int $k = 0;
                    for (; $k < $l; $k++) {
                        if ($j.name.equals($it.values.get($k))) {
                            break;
                        }
                    }
                    if ($k == $l) {
                        store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).remove($i);
                    }
                }
                //挿入
                $l = $it.values.size();
                // $c is taken again after the removals, so the lookup runs against the remaining
                // woods.
                $c = $woodList.size();
                for (int $i = 0; $i < $l; $i++) {
                    int $k = 0;
                    for (; $k < $c; $k++) {
                        if ($it.values.get($i).equals($woodList.get($k).name)) {
                            break;
                        }
                    }
                    if ($k == $c) {
                        DataItem $w = null;
                        // The display value at the same index becomes the kana, so 樹種 needs as
                        // many displayValues as values.
                        $w = createItem($it.values.get($i), $it.displayValues.get($i));
                        store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1, $w);
                    }
                }
            } else {
                // Without a 樹種 item, a default スギ wood is created only when the store has no woods
                // at all.
                if (store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).size() <= 0) {
                    DataItem $w = null;
                    $w = createItem("", "");
                    store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1, $w);
                }
            }
            // These rebuild the store's derived lists from items, including any attributes added
            // above.
            updateDiameterList();
            updateLengthList();
            updateIndividualLists();
            // Only a grown item list writes the file back and sets the report, which names the
            // added kinds and says the app will end.
            if ($ci < items.size()) {
                report = String.format("default.dnzに[%s]の項目種別を追加しました。\r\n選択データは空なので、インポート等行ってください。\r\nアプリを終了します。"
                        , $addedNames);

                // saveItems writes items followed by the store's vehicles, woods and any initial
                // settings, so the truck and wood changes above are saved along with the new
                // attributes.
                saveItems($defPath, items);
                CommonUtil.scanMediaFile(AppKensyuuApplication.appContext,$defPath);
            }

        }

        // With no items at all, a fixed set of 15 attributes is built: 樹高, 材長, 径級 and 胸高直径 as
        // numeric (検収属性N) and the rest as text. No values are given, and the pendingCount
        // attributes above are not included.
        if ($isGenerate && ($ci == 0) ) {
            ArrayList<DataItem> $items = new ArrayList<>();
            DataItem $loc = new DataItem();
            $loc.name = "出材者";
            $loc.kana = "しゅつざいしゃ";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "検収実施者";
            $loc.kana = "けんしゅうじっししゃ";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "作業名";
            $loc.kana = "さぎょーめー";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "樹高";
            $loc.kana = "じゅこー";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "所有者";
            $loc.kana = "しょゆーしゃ";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "森林属性";
            $loc.kana = "しんりんぞくせー";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "属性1";
            $loc.kana = "ぞくせーいち";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "属性2";
            $loc.kana = "ぞくせーに";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "属性3";
            $loc.kana = "ぞくせーさん";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "樹種";
            $loc.kana = "じゅしゅ";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "材長";
            $loc.kana = "ざいちょう";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "径級";
            $loc.kana = "けーきゅう";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "品等";
            $loc.kana = "ひんとう";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "備考";
            $loc.kana = "びこー";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            $items.add($loc);
            $loc = new DataItem();
            $loc.name = "胸高直径";
            $loc.kana = "きょーこーちょっけー";
            $loc.setType(DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER);
            $items.add($loc);
            if ($cCar == 0) { //トラック
                String $name = "トラック";
                String $kana = "とらっく";
                String $no = "0001";
                DataItem $t = new DataItem();
                $t.name = $name;
                $t.kana = $kana;
                $t.values = new ArrayList<>();
                $t.values.add($no);
                $t.values.add("2.00");
                $t.values.add("4.00");
                $t.values.add("1.00");
                $t.displayValues = new ArrayList<>();
                $t.displayValues.add($no);
                $t.displayValues.add("2.00");
                $t.displayValues.add("4.00");
                $t.displayValues.add("1.00");
                $t.setType(DataItem.ItemType.DNZTYPE_VEHICLE);
                store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1, $t);
            }
            // $cWood was counted right after the first load, so a wood is created only when that
            // load found none.
            if ($cWood == 0) {
                DataItem $w = null;
                $w = createItem("", "");
                store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1, $w);
            }

            // The defaults are written to the same path and read back, so the lists and the store
            // then match the file as written.
            saveItems($defPath, $items);
            CommonUtil.scanMediaFile(AppKensyuuApplication.appContext,$defPath);
            if (!loadDnzFile($defPath)) {
                return 0;
            }
        }
        return 1;
    }
    public QuestionSet getStore() {
        return store;
    }
    /**
     * Linear search by exact name that returns the first match or null; an item with a null name
     * throws here, whereas mergeItems turns null names into empty ones.
     */
    public DataItem findItem(String $name) {
        int $c = items.size();
        for (int $i = 0; $i < $c; $i++) {
            if (items.get($i).name.equals($name)) {
                return items.get($i);
            }
        }
        return null;
    }
    /**
     * Writes a shallow clone of $items extended with the store's vehicles, then woods, then
     * initialConfig when set. The caller's list is not changed, and every file keeps that order.
     */
    public void saveItems(String $path,ArrayList<DataItem> $items) {
        ArrayList<DataItem> $tmp = (ArrayList<DataItem>) $items.clone();
        ArrayList<DataItem> $cars = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE);
        ArrayList<DataItem> $woods = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD);
        int $cs = $cars.size();
        int $cw = $woods.size();
        for (int $i = 0; $i < $cs; $i++) {
            $tmp.add($cars.get($i));
        }
        for (int $i = 0; $i < $cw; $i++) {
            $tmp.add($woods.get($i));
        }
        if (initialConfig!=null) {
            DataItem $i=initialConfig;
            $tmp.add($i);
        }
        writeItemFile($path, $tmp);
    }
    /**
     * Runs the same generation as generateReport but returns writeDnzFile's status, and it does
     * not clear report beforehand.
     */
    public int generateDefault() {
        return writeDnzFile("default.dnz",true);
    }
    /**
     * Replaces the loaded state with the lines read by readLinesSjis and returns false only when
     * that read fails, with the lists already cleared. initialConfig is not reset, so one read
     * earlier stays in place when the new file has no settings line.
     */
    public boolean loadDnzFile(String $path) {

        points.clear();
        lines.clear();
        polygons.clear();
        items.clear();
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1);
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1);

        ArrayList<String> $list = new ArrayList<>();
        if (!CommonUtil.readLinesSjis($path, $list)) {
            return false;
        }
        int $count = 0;
        int $c = $list.size();
        for (int $i = 0; $i < $c; $i++) {
            if ($list.get($i) == null) continue;
            // Empty lines and lines whose trimmed text starts with // are skipped.
            if ($list.get($i).compareTo("") == 0 || $list.get($i).trim().indexOf("//") == 0) continue;
            IntHolder $idx = new IntHolder();
            String $kubun = CommonUtil.getFieldChecked($list.get($i), ',', 0, $idx);
            // A line for which getFieldChecked sets the holder to 1 is skipped. Otherwise field 1
            // is split on |, which must be escaped because split takes a regular expression.
            if ($idx.getValue() != 1) {
                String $t = CommonUtil.getFieldChecked($list.get($i), ',', 1, $idx);
                String[] $items = $t.split("\\|");
                // split drops trailing empty strings, so a field made only of | characters, such
                // as ||, yields no parts and gets a placeholder name.
                if ($items.length == 0) {
                    $count++;
                    $items = new String[]{String.format("(属性%d)", $count)};
                }
                String $name = $items[0];
                // $count numbers placeholders across the whole file, so the first unnamed line
                // becomes (属性1) and the next (属性2).
                if ($name.compareTo("") == 0) {
                    $count++;
                    $name = String.format("(属性%d)", $count);
                }
                // For POINT, LINE and POLYGON, parse gets 1 and the parts when there is more than
                // the name part, and 3 with null otherwise.
                if ($kubun.compareTo("POINT") == 0) {
                    if ($items.length > 1) {
                        points.add(DataItem.parse(1, $name, $items));
                    } else {
                        points.add(DataItem.parse(3, $name, null));
                    }
                } else if ($kubun.compareTo("LINE") == 0) {
                    if ($items.length > 1) {
                        lines.add(DataItem.parse(1, $name, $items));
                    } else {
                        lines.add(DataItem.parse(3, $name, null));
                    }
                } else if ($kubun.compareTo("POLYGON") == 0) {
                    if ($items.length > 1) {
                        polygons.add(DataItem.parse(1, $name, $items));
                    } else {
                        polygons.add(DataItem.parse(3, $name, null));
                    }
                } else if ($kubun.compareTo("検収属性") == 0) {
                    DataItem $d = DataItem.parse(1, $name, $items);
                    $d.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
                    items.add($d);
                } else if ($kubun.compareTo("検収属性N") == 0) {
                    DataItem $d = DataItem.parse(1, $name, $items);
                    $d.setType(DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER);
                    items.add($d);
                } else if ($kubun.compareTo("車両属性") == 0) {
                    DataItem $d = DataItem.parse(1, $name, $items);
                    $d.setType(DataItem.ItemType.DNZTYPE_VEHICLE);
                    store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1, $d);
                } else if ($kubun.compareTo("樹種属性") == 0) {
                    DataItem $d = DataItem.parse(1, $name, $items);
                    $d.setType(DataItem.ItemType.DNZTYPE_WOOD);
                    store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1, $d);
                } else if ($kubun.compareTo("初期化設定属性") == 0) {
                    initialConfig =DataItem.parse(1, $name, $items);
                    if (initialConfig !=null) {
                        initialConfig.setType(DataItem.ItemType.DNZTYPE_INITCONF);
                        String $res=applyInitialConfig(initialConfig);
                        if ($res!="" && $res!="success") {
                            Toast.makeText(AppKensyuuApplication.appContext,$res,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * Builds a single 検収属性 item from a name and a list of parts, after clearing the same state as
     * loadDnzFile. The name is inserted at index 0 of the caller's list, which therefore grows by
     * one, and is then read back from that first element. Always returns true.
     */
    public boolean loadFromLines(String $name,ArrayList<String> $tmp) {
        points.clear();
        lines.clear();
        polygons.clear();
        items.clear();
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1);
        store.removeItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1);

        $tmp.add(0,$name);
        String []$items= $tmp.toArray(new String[0]);
        $name=$items[0];
        // the lines are always taken as 検収属性
        if ("検収属性".compareTo("検収属性") == 0) {
            DataItem $d = DataItem.parse(1, $name, $items);
            $d.setType(DataItem.ItemType.DNZTYPE_KENSHUU);
            items.add($d);
        } else if ("検収属性".compareTo("検収属性N") == 0) {
            DataItem $d = DataItem.parse(1, $name, $items);
            $d.setType(DataItem.ItemType.DNZTYPE_KENSHUU_NUMBER);
            items.add($d);
        } else if ("検収属性".compareTo("車両属性") == 0) {
            DataItem $d = DataItem.parse(1, $name, $items);
            $d.setType(DataItem.ItemType.DNZTYPE_VEHICLE);
            store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1, $d);
        } else if ("検収属性".compareTo("樹種属性") == 0) {
            DataItem $d = DataItem.parse(1, $name, $items);
            $d.setType(DataItem.ItemType.DNZTYPE_WOOD);
            store.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1, $d);
        } else if ("検収属性".compareTo("初期化設定属性") == 0) {
            initialConfig =DataItem.parse(1, $name, $items);
            initialConfig.setType(DataItem.ItemType.DNZTYPE_INITCONF);
            String $res=applyInitialConfig(initialConfig);
            if ($res!="" && $res!="success") {
                Toast.makeText(AppKensyuuApplication.appContext,$res,Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
    /**
     * Clears report, runs generation on default.dnz and returns the message, which stays empty
     * unless attributes were appended to an existing item list.
     */
    public String generateReport() {
        report="";
        writeDnzFile("default.dnz",true);
        return report;
    }
}
