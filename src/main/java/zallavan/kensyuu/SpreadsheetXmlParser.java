/*
 * Reads an Excel XML spreadsheet from the app's assets with a pull parser and turns each cell into
 * a positioned, styled label. loadFromAsset walks the document and hands the parser to parseStyles
 * at the Styles element and to parseTable at the Table element. Those loops store attribute values
 * in the inherited styles list and sheet; child readers such as readAlignment, readBorder,
 * readCell and readCellData write into the most recently added style, row or cell. computeLayout
 * must run after loading: it sums column widths and row heights, converts them to millimetres, and
 * applies the referenced style's borders, alignment and underline to each label. Nothing resets
 * the shared styles and sheet between loads.
 */
package zallavan.kensyuu;

import android.content.res.AssetManager;
import android.util.Log;

import zallavan.kensyuu.form.LabelItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//ExcelのXMLスプレッドシートを読み込み、セルごとのラベルのレイアウトを計算する。
public class SpreadsheetXmlParser extends SpreadsheetBase {

    //Args:
    //   styleName    XMLにおけるスタイル名
    //   label        パース中のラベル。読み込まれたスタイル名の内容を適用する。
    private void applyStyle(String styleName, LabelItem label){
        // Borders are applied first, then the three decoration fields are reset on every call
        // because computeLayout refills one label object for each cell, so values from the
        // previous cell would otherwise carry over.
        applyBorders(styleName,label);
        label.trimmed = false;
        label.spaceAfter = false;
        label.shape = 0;    //線なし
        if(styleName == "") return; //スタイル名の指定がない場合は装飾も適用しない。

        //スタイル名が空文字列でない場合
        Style style = findStyle(styleName);
        if(style == null){
            return; //スタイルが見つからない場合は、何もしない。
        }
        // Only the exact value "Single" sets the underline shape; other values such as "Double",
        // or a font with no ss:Underline (empty string), leave shape at 0.
        if(style.getFont().getUnderline().equals("Single")){
            label.shape = 3;    //アンダーライン
        }
        // At most one flag is set: "Center" sets trimmed, "Right" sets spaceAfter, and "Left" or
        // an absent value leaves both false.
        if(style.getAlignment().getHorizontal().equals("Center")){
            label.trimmed = true;   //センター表示
        }
        else if(style.getAlignment().getHorizontal().equals("Right")){
            label.spaceAfter = true;    //右寄せ
        }
    }

    //Styleの解析
    private boolean parseStyles(XmlPullParser xmlPullParser) {
        String errorStr = "XMLファイルの読み込みに失敗.";

        try{
            // Starts from the parser's current event, which is the Styles start tag when called
            // from loadFromAsset, and consumes events until the first end tag named Styles.
            int eventType = xmlPullParser.getEventType();
            boolean checkStatus = true;
            // eventTypeがEND_DOCUMENTでない限り、eventType に応じた処理を繰り返す
            while (eventType != XmlPullParser.END_DOCUMENT && checkStatus) {
                switch (eventType) {
                    // ドキュメントの開始時の処理
                    case XmlPullParser.START_DOCUMENT:
                        Log.i("MainActivity", "ドキュメント開始");
                        break;

                    // 要素開始時の処理
                    case XmlPullParser.START_TAG:
                        // Each Style start tag appends a new Style; the Alignment, Border and Font
                        // tags that follow are written into that last-added style, so they must
                        // come after a Style tag.
                        if(xmlPullParser.getName().equals("Style")){
                            setStyle(-1, new Style());
                            readStyleAttributes(xmlPullParser);
                        }
                        else if(xmlPullParser.getName().equals("Alignment")){
                            readAlignment(xmlPullParser);
                        }
                        else if(xmlPullParser.getName().equals("Border")){
                            readBorder(xmlPullParser);
                        }
                        else if(xmlPullParser.getName().equals("Font")){
                            readFont(xmlPullParser);
                        }
                        break;
                    // 要素終了時の処理
                    case XmlPullParser.END_TAG:
                        // Stopping here leaves the parser on the Styles end tag; continue skips
                        // next() and re-tests the loop condition, which now fails, so
                        // loadFromAsset's own next() is what moves past this tag.
                        if(xmlPullParser.getName().equals("Styles")){
                            //Styles要素の終了位置で止め、パーサーは進めない。
                            checkStatus = false;
                            continue;
                        }
                        break;

                    // テキストを検出時の処理
                    case XmlPullParser.TEXT:
                        break;
                }
                // eventTypeをパーサーの次の状態に変更
                eventType = xmlPullParser.next();
            }

            // Styles要素の終了時の処理
            Log.i("MainActivity", "Styles終了");
            // Reached when the Styles end tag is found or the document ends first.
            return true;

        } catch (XmlPullParserException e) {
            errorStr = "XMLの解析失敗.";
        } catch (IOException e) {}

        // An IOException keeps the default read-failure message; either way the message is logged
        // and false is returned, which makes loadFromAsset return false too.
        Log.e("MainActivity", errorStr);
        return false;
    }

    //スタイルIDからスタイルを検索する。
    private Style findStyle(String styleName){
        // Linear search by ss:ID; with duplicate IDs the first style read wins, and no match
        // returns null, which applyStyle and applyBorders treat as no styling.
        int styleCount = styles.size();
        for(int i = 0; i < styleCount; i++){
            if(styles.get(i).getId().equals(styleName)){
                return styles.get(i);
            }
        }
        return null;    //見つからなかった場合
    }

    //罫線をスタイル名に対して割り当てる
    //罫線の値は、0:なし 1:細線 2:太線
    private void applyBorders(String styleName, LabelItem label){
        // All four edges are cleared first so a reused label never keeps borders from the previous
        // cell.
        label.rightEdge = 0;
        label.topEdge = 0;
        label.bottomEdge = 0;
        label.leftEdge = 0;
        if(styleName == "") return; //スタイル名の指定がない場合は罫線も適用しない。

        Style style = findStyle(styleName);
        if(style == null){
            return; //スタイルが見つからない場合は、罫線を適用しない。
        }
        // Each ss:Weight is truncated to int: exactly 1 gives 1 and anything else gives 2, e.g.
        // 1.5 truncates to 1 while 3 or a missing weight (0) gives 2. Positions map to edges as
        // written below: Bottom sets leftEdge, Left sets topEdge, Right sets bottomEdge and Top
        // sets rightEdge; other positions are ignored and a repeated position overwrites the
        // earlier one.
        int borderCount = style.getBorderCount();
        for(int i = 0; i < borderCount; i++)
        {
            //線の種類は反映せず、太さのみ反映する。
            style.getBorder(i).getLineStyle();
            String edge = style.getBorder(i).getPosition();
            if(edge.equals("Bottom")){
                if((int)style.getBorder(i).getWeight() == 1){
                    label.leftEdge = 1;
                } else {
                    label.leftEdge = 2;
                }
            } else if(edge.equals("Left")){
                if((int)style.getBorder(i).getWeight() == 1){
                    label.topEdge = 1;
                } else {
                    label.topEdge = 2;
                }
            } else if(edge.equals("Right")){
                if((int)style.getBorder(i).getWeight() == 1){
                    label.bottomEdge = 1;
                } else {
                    label.bottomEdge = 2;
                }
            } else if(edge.equals("Top")){
                if((int)style.getBorder(i).getWeight() == 1){
                    label.rightEdge = 1;
                } else {
                    label.rightEdge = 2;
                }
            }
        }
    }

    //スタイルIDの取得
    private void readStyleAttributes(XmlPullParser xmlPullParser ){
        // Writes into the style just appended by parseStyles; the ss:ID stored here is the key
        // findStyle compares with a cell's ss:StyleID.
        Style style = getStyle( -1 );

        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:ID")){
                style.setId( xmlPullParser.getAttributeValue(i) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Name")){
                style.setName( xmlPullParser.getAttributeValue(i) );
            }
        }
    }

    //行の位置を指定して、その高さを取得する。
	private float getRowHeight(int rowIndex){
        // rowIndex is a position in the sheet's row list, not the row's ss:Index; a row read
        // without ss:Height keeps height 0 and falls back to ss:DefaultRowHeight, which is itself
        // 0 if the Table element gave none.
        float rowHeight = sheet.getRow(rowIndex).getHeight();
        if(rowHeight == 0){
            rowHeight = sheet.getDefaults().getDefaultRowHeight();
        }
	    return	rowHeight;
    }

    //アライメント
    private void readAlignment(XmlPullParser xmlPullParser ){
        // Overwrites the alignment of the last-added style; a second Alignment tag in the same
        // Style replaces only the attributes it carries.
        Style style = getStyle( -1);

        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:Horizontal")){
                style.getAlignment().setHorizontal( xmlPullParser.getAttributeValue(i) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Vertical")){
                style.getAlignment().setVertical( xmlPullParser.getAttributeValue(i) );
            }
        }
    }

    //列index(1オリジン)を指定して、その列より左にある列の幅の合計を返す。
    //列が定義されていない場合は、列の幅がデフォルトであることとみなす。
    private double sumColumnWidths(int toColumnIndex){

        // Walks column numbers 1 to toColumnIndex-1 alongside the column list, which is expected
        // in ascending ss:Index order: a listed column whose index matches adds its width and
        // advances the pointer, any other number adds the default width. The pointer stops at the
        // last listed column, so numbers past it take the default. Example: columns 1 (width 20)
        // and 3 (width 40), default 10, toColumnIndex 4 gives 20 + 10 + 40 = 70. toColumnIndex 1
        // or less returns 0.
        int columnCount = sheet.getColumnCount();
        double columnWidthSum = 0;
        int currentColumnIndex = 0;
        for(int i = 0; i < toColumnIndex - 1; i++){
            if(currentColumnIndex >= columnCount ||
                    sheet.getColumn(currentColumnIndex).getIndex() != i + 1 ){
                columnWidthSum += sheet.getDefaults().getDefaultColumnWidth();
                continue;
            }
            columnWidthSum += sheet.getColumn(currentColumnIndex).getWidth();
            if(currentColumnIndex < columnCount - 1){
                currentColumnIndex++;
            }
        }
        return columnWidthSum;
    }

    //界線
    //  <Border ss:Position="Bottom" ss:LineStyle="Continuous" ss:Weight="1"/>
    private void readBorder(XmlPullParser xmlPullParser ){
        Style style = getStyle( -1 );
        int attributeCount = xmlPullParser.getAttributeCount();
        // A new Border is appended for every Border tag and the loop fills that last border;
        // missing attributes keep the empty or zero defaults. A non-numeric ss:Weight throws
        // NumberFormatException, which none of the parsing methods catch.
        style.setBorder(-1, new Style.Border());

        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:Position")){
                style.getBorder(-1).setPosition( xmlPullParser.getAttributeValue(i) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:LineStyle")){
                style.getBorder(-1).setLineStyle( xmlPullParser.getAttributeValue(i) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Weight")){
                style.getBorder(-1).setWeight( Float.parseFloat(xmlPullParser.getAttributeValue(i)) );
            }
        }
    }

    //フォント
    private void readFont(XmlPullParser xmlPullParser ){
        // Fills the font of the last-added style; CharSet and Size are parsed as floats and Bold
        // as an integer, so a non-numeric value throws NumberFormatException. applyStyle reads
        // only the underline from here.
        Style style = getStyle( -1 );
        int attributeCount = xmlPullParser.getAttributeCount();
        style.setBorder(-1, new Style.Border());

        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:FontName")){
                style.getFont().setFontName( xmlPullParser.getAttributeValue(i) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("x:CharSet")){
                style.getFont().setCharSet( Float.parseFloat(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("x:Family")){
                style.getFont().setFamily( xmlPullParser.getAttributeValue(i) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Size")){
                style.getFont().setSize( Float.parseFloat(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Color")){
                style.getFont().setColor( xmlPullParser.getAttributeValue(i) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Bold")){
                style.getFont().setBold( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Underline")){
                style.getFont().setUnderline( xmlPullParser.getAttributeValue(i) );
            }
        }
    }

    private boolean parseTable(XmlPullParser xmlPullParser){
        String errorStr = "XMLファイルの読み込みに失敗.";

        try{
            // Unlike parseStyles this loop has no early exit: it consumes every event up to the
            // document end, so any Column, Row, Cell or Data tag after the Table element is still
            // read here and loadFromAsset's loop sees no further tags.
            int eventType = xmlPullParser.getEventType();
            // eventTypeがEND_DOCUMENTでない限り、eventType に応じた処理を繰り返す
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                // ドキュメントの開始時の処理
                    case XmlPullParser.START_DOCUMENT:
                        Log.i("MainActivity", "ドキュメント開始");
                        break;
                    // 要素開始時の処理
                    case XmlPullParser.START_TAG:
                        // Tags are handled in document order: a Row must precede its Cells and a
                        // Cell its Data, because readCell and readCellData write into the last row
                        // and cell added.
                        if (xmlPullParser.getName().equals("Table")) {
                            readTableAttributes(xmlPullParser);
                        } else if (xmlPullParser.getName().equals("Column")) {
                            readColumn(xmlPullParser);
                        } else if (xmlPullParser.getName().equals("Row")) {
                            readRow(xmlPullParser);
                        } else if (xmlPullParser.getName().equals("Cell")) {
                            readCell(xmlPullParser);
                        } else if (xmlPullParser.getName().equals("Data")) {
                            readCellData(xmlPullParser);
                        }
                        break;

                    // 要素終了時の処理
                    case XmlPullParser.END_TAG:
                        String msg = xmlPullParser.getName() + "要素終了";
                        Log.i("MainActivity", msg);
                        break;

                    // テキストを検出時の処理
                    case XmlPullParser.TEXT:
                        msg = "テキスト = " + xmlPullParser.getText();
                        Log.i("MainActivity", msg);
                        break;
                }
                // eventTypeをパーサーの次の状態に変更
                eventType = xmlPullParser.next();
            }

            // ドキュメントの終了時の処理
            Log.i("MainActivity", "Styles終了");
            return true;

        } catch (XmlPullParserException e) {
            errorStr = "XMLの解析失敗.";
        } catch (IOException e) {}

        Log.e("MainActivity", errorStr);
        return false;
    }

    private void readTableAttributes(XmlPullParser xmlPullParser ){
        // Stores table-wide values in the sheet defaults; the default width and height set here
        // are the fallbacks used by getColumnWidth, sumColumnWidths and getRowHeight.
        Table 		table = getSheet();
        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:ExpandedColumnCount")){
                table.getDefaults().setExpandedColumnCount( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:ExpandedRowCount")){
                table.getDefaults().setExpandedRowCount( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:DefaultColumnWidth")){
                table.getDefaults().setDefaultColumnWidth( Float.parseFloat(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:DefaultRowHeight")){
                table.getDefaults().setDefaultRowHeight( Float.parseFloat(xmlPullParser.getAttributeValue(i)) );
            }
        }
    }

    //列を読み込む。列indexが未定義の場合は、その直前列のindex＋１から始まると見なす。
    private void readColumn(XmlPullParser xmlPullParser){
        Table table = getSheet();
        // The new column is appended before its attributes are read, so getColumn(-1) refers to
        // it; its index stays 0 when ss:Index is absent.
        table.setColumn(-1, new Table.Column());
        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:Index")){
                table.getColumn(-1).setIndex( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Width")){
                table.getColumn(-1).setWidth( Float.parseFloat(xmlPullParser.getAttributeValue(i)) );
            }
        }

        // Index 0 means no ss:Index: the first column becomes 1 and later ones take the previous
        // column's index plus one, e.g. after a column with ss:Index 3 the next unindexed column
        // is 4.
        if(table.getColumn(-1).getIndex() == 0){
            int columnCount = table.getColumnCount();
            if(columnCount == 1){
                table.getColumn(-1).setIndex(1);
            } else {
                table.getColumn(-1).setIndex(table.getColumn(columnCount - 2).getIndex() + 1 );
            }
        }
    }

    //行を読み込む。行indexが未定義の場合は、その直前行のindex＋１から始まると見なす。
    private void readRow(XmlPullParser xmlPullParser ){
        Table table = getSheet();
        table.setRow(-1, new Table.Row());
        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:Index")){
                table.getRow(-1).setIndex( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:Height")){
                table.getRow(-1).setHeight( Float.parseFloat(xmlPullParser.getAttributeValue(i)) );
            }
        }
        // Same derivation as for columns: rows 1 and then 5 with explicit indices followed by an
        // unindexed row give 6. computeLayout stacks rows by their position in the list, not by
        // this index.
        if(table.getRow(-1).getIndex() == 0){
            int rowCount = table.getRowCount();
            if(rowCount == 1){
                table.getRow(-1).setIndex(1);
            } else {
                table.getRow(-1).setIndex(table.getRow(rowCount - 2).getIndex() + 1 );
            }
        }
    }

    //セルを読み込む。セルindexが未定義の場合は、その直前セルのindex＋結合数＋１から始まると見なす。
    private void readCell(XmlPullParser xmlPullParser ) {
        // Appends the cell to the last row read, so a Row tag must already have been seen.
        Table.Row row = getSheet().getRow(-1);
        row.setCell(-1, new Table.Cell());
        Table.Cell cell = row.getCell(-1);

        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if(xmlPullParser.getAttributeName(i).equals("ss:Index")){
                cell.setIndex( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:MergeAcross")) {
                cell.setMergeAcross( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:MergeDown")) {
                cell.setMergeDown( Integer.parseInt(xmlPullParser.getAttributeValue(i)) );
            }
            else if(xmlPullParser.getAttributeName(i).equals("ss:StyleID")) {
                cell.setStyleId(xmlPullParser.getAttributeValue(i) );
            }
        }
        // Without ss:Index the cell follows the previous cell plus its merged span: after a cell
        // at index 2 with ss:MergeAcross 1, covering columns 2 and 3, the next cell becomes 4.
        if(cell.getIndex() == 0){
            //セルindexは1オリジン
            int cellCount = row.getCellCount();
            //直前のセルは、cellCount - 2番目
            if(cellCount == 1){
                cell.setIndex(1);
            } else {
                int mergeAcrossCount = row.getCell(cellCount - 2).getMergeAcross();
                cell.setIndex(row.getCell(cellCount - 2).getIndex() + mergeAcrossCount + 1 );
            }
        }
    }

    //セルのデータを読み込む。
    //Dataの値は、テキストとして記載。
    //<Data ss:Type="String">コネクタ　コード</Data>
    //<Data ss:Type="String">ﾎ 300G - - - -</Data>
    //<Data ss:Type="String">-</Data>
    private void readCellData(XmlPullParser xmlPullParser)
    {
        // Writes into the last cell of the last row; ss:Type is stored but computeLayout reads
        // only the text.
        Table.Cell cell = getSheet().getRow(-1).getCell(-1);
        int attributeCount = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            if (xmlPullParser.getAttributeName(i).equals("ss:Type")) {
                cell.setType(xmlPullParser.getAttributeValue(i));
            }
        }
        try {
            //セルのデータを取り出す
            xmlPullParser.next();
            // The parser was advanced one event to reach the text; for an empty Data element that
            // event is the end tag and data stays empty. Because the event is consumed here,
            // parseTable's next() moves past it unlogged, and exceptions are printed and swallowed
            // so parseTable carries on.
            if(xmlPullParser.getEventType() == XmlPullParser.TEXT){
                cell.setData(xmlPullParser.getText());
            }
        } catch (XmlPullParserException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }

    }

    public int getStyleCount(){
        return styles.size();
    }

    public Style getStyle(int index){
        // -1 returns the last-added style, the one parseStyles is currently filling; other values
        // are list positions.
        if(index == -1){
            return styles.get(styles.size() - 1);
        } else {
            return styles.get(index);
        }
    }

    //レイアウトの計算処理。
    //セルごとに、左端からの位置・上端からの位置・幅・高さを算出してラベルを作る。
    //resultがnullでない場合は、算出したラベルをresultにも追加する。
    //返り値：算出したラベルのリスト
    public ArrayList<LabelItem> computeLayout(ArrayList<LabelItem> result){
        ArrayList<LabelItem>    labels = new ArrayList<LabelItem>();
        // One label object is refilled per cell and each stored entry comes from
        // LabelItem.copyAndReset(label), so every field must be rewritten for each cell.
        LabelItem   label = new LabelItem();

        Table table = sheet;

        //行の数
        int rowCount    = table.getRowCount();
        // Running top offset in millimetres, advanced by each row's converted height after its
        // cells are placed.
        double    marginTop = 0;

        for(int i = 0; i < rowCount; i++){
            Table.Row   row = table.getRow(i);
            double    minHeight = Double.MAX_VALUE;
            for(int j = 0; j < row.getCellCount(); j++)
            {
                Table.Cell  cell = row.getCell(j);
                int colIndex = cell.getIndex();

                // Left offset is the sum of the widths of all columns before the cell's 1-based
                // index, converted at 17 mm per 54 units; e.g. a cell in column 3 with two 54-unit
                // columns before it gets 108 / 54 * 17 = 34 mm.
                label.marginLeft = sumColumnWidths(colIndex);

                //[Excelの幅の単位]から[mm]に変換する。
                label.marginLeft  /= 54.0;
                label.marginLeft *= 17.0;
                // Width starts with the cell's own column and adds the next mergeAcross columns,
                // each falling back to the default if unlisted; e.g. a 54-unit column with
                // MergeAcross 1 onto a 108-unit column gives 162 / 54 * 17 = 51 mm.
                float boxWidth    = getColumnWidth(colIndex);

                //マージセルの幅を算出する。
                int mergeAcross   = cell.getMergeAcross();
                if(mergeAcross > 0){
                    for(int k = 0; k < mergeAcross; k++){
                        boxWidth += getColumnWidth(colIndex + k + 1);
                    }
                }
                boxWidth    /= 54.0f;
                boxWidth    *= 17.0f;
                label.boxWidth    = boxWidth;

                //先に算出した上下方向のマージン。
                label.marginTop = marginTop;
                // Height starts with this row and adds the next mergeDown rows in list order,
                // stopping at the last row read; two rows of 18.75 units give 37.5 / 18.75 * 6.3 =
                // 12.6 mm.
                double  boxHeight = getRowHeight(i);
                int     mergeDown = cell.getMergeDown();
                if(mergeDown > 0){
                    for(int k = 0; k < mergeDown; k++){
                        //最終行までの領域しか検出しない。
                        if(i + k + 1 < rowCount) {
                            boxHeight += getRowHeight(i + k + 1);
                        }
                    }
                }
                //Excelの単位で表現された高さを[mm]に変換する。
                boxHeight /= 18.75;
                boxHeight *= 6.3f;
                label.boxHeight   = boxHeight;

                // Styling comes after the geometry and applyStyle sets only border and decoration
                // fields; a cell without ss:StyleID passes its empty default.
                applyStyle(cell.getStyleId(), label);

                //セルの文字列
                label.text = cell.getData();
                labels.add( LabelItem.copyAndReset(label) );

                //トップの値を決定する
                if(minHeight > boxHeight){
                    minHeight = boxHeight;
                }
            }
            // The offset advances by this row's own height only, so a cell merged down extends
            // over the following rows instead of pushing them down.
            marginTop += getRowHeight(i) / 18.75 * 6.3f;
        }
        // The same label objects are appended to result, so both lists share them.
        if(result != null){
            int labelCount = labels.size();
            for(int i = 0; i < labelCount; i++){
                result.add(labels.get(i));
            }
        }
        return labels;
    }

    private float getColumnWidth(int columnIndex) {
        // Finds the listed column whose ss:Index equals columnIndex; a listed column read without
        // ss:Width returns 0, and an unlisted one returns the table default.
        int columnCount = sheet.getColumnCount();
        for(int i = 0; i < columnCount; i++){
            if(sheet.getColumn(i).getIndex() == columnIndex) {
                return sheet.getColumn(i).getWidth();
            }
        }
        return sheet.getDefaults().getDefaultColumnWidth(); //見つからなかった場合は、デフォルトの幅
    }

    public void setStyle(int  index, Style  style){
        // -1 appends, which is how parseStyles starts each new style; any other value replaces
        // that list position.
        if(index == -1){
            styles.add(style);
        } else {
            styles.set(index, style);
        }
    }

    //assetsのXMLファイルを読み込む。
    public boolean loadFromAsset(String fileName){
        String errorStr = "";
        InputStream is = null;
        try{
            // The application context must be set before this is called; without it the method
            // returns false without logging.
            if(AppKensyuuApplication.appContext == null){
                return  false;
            }
            AssetManager assetManager = AppKensyuuApplication.appContext.getAssets();
            is = assetManager.open(fileName);

            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput( is, "UTF-8" );

            // Nothing is cleared before parsing, so loading a second file appends its styles,
            // columns and rows to those already held.
            int eventType = xmlPullParser.getEventType();
            // eventTypeがEND_DOCUMENTでない限り、eventType に応じた処理を繰り返す
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // ドキュメントの開始時の処理
                    case XmlPullParser.START_DOCUMENT:
                        Log.i("MainActivity", "ドキュメント開始");
                        break;

                    // 要素開始時の処理
                    case XmlPullParser.START_TAG:
                        // Only Styles and Table are handled at this level; other elements are
                        // stepped over event by event. A false return from either helper ends the
                        // load at once, keeping whatever was read so far.
                        if(xmlPullParser.getName().equals("Styles") ){
                            //Styles要素の検出
                            if(!parseStyles(xmlPullParser)){
                                return false;
                            }
                        }
                        else if(xmlPullParser.getName().equals("Table") ){
                            if(!parseTable(xmlPullParser)){
                                return false;
                            }
                        }
                        break;

                        // 要素終了時の処理
                    case XmlPullParser.END_TAG:
                        break;

                        // テキストノード
                    case XmlPullParser.TEXT:
                        break;
                }
                // eventTypeをパーサーの次の状態に変更
                eventType = xmlPullParser.next();
            }

            // ドキュメントの終了時の処理
            Log.i("MainActivity", "ドキュメント終了");
            return true;

        } catch (XmlPullParserException e) {
            DebugLog.showAndLog(e.toString() + "_XML1");
            errorStr = "XMLの解析失敗.";
        } catch (IOException e) {
            DebugLog.showAndLog(e.toString() + "_XML2");
            errorStr = "XMLファイルの読み込みに失敗.";
        } finally {
            // The stream is closed on every exit, including the early false returns, and a close
            // failure is ignored.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }

        // Reached only after a caught exception, with the message matching the kind of failure.
        Log.e("MainActivity", errorStr);
        return false;
    }

    public Table getSheet() {
        return sheet;
    }
}
