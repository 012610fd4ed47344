/*
 * Holds the sheet read from an Excel XML Table element: table-wide defaults, an ordered column
 * list, and rows that each own an ordered cell list. Every list accessor treats index -1 as the
 * last element, which the parser uses to append an entry and then fill it while its attributes are
 * read. Numeric fields start at 0, and for index, width and height 0 means the attribute was
 * absent, which the parser and layout code replace with a derived index or the table default.
 */
package zallavan.kensyuu;

import java.util.ArrayList;

public class Table{
    protected TableDefaults			defaults; 		        //Table要素の各種情報
    protected ArrayList<Column>			columns; 		    //列
    protected ArrayList<Row>			rows; 		            //行

    public Table(){
        defaults = new TableDefaults();
        columns = new ArrayList<Column>();
        rows = new ArrayList<Row>();
    }

    public TableDefaults getDefaults() {
        return defaults;
    }

    public void setDefaults(TableDefaults defaults) {
        this.defaults = defaults;
    }

    /**
     * -1 returns the last column; on an empty list this throws IndexOutOfBoundsException, as do
     * the other -1 accessors.
     */
    public Column getColumn(int index){
        if(index == -1) {
            return columns.get(columns.size() - 1);
        }
        return columns.get(index);
    }

    /**
     * -1 appends; other values replace an entry that must already exist.
     */
    public void setColumn(int index, Column column){
        if(index == -1) {
            columns.add(column);
        }
        else{
            columns.set(index, column);
        }
    }

    public void setRow(int index, Row row){
        if(index == -1) {
            rows.add(row);
        } else {
            rows.set(index, row);
        }
    }

    public int getColumnCount() { return columns.size(); }

    public Row getRow(int index){
        if(index == -1) {
            return rows.get(rows.size() - 1);
        }
        return rows.get(index);
    }

    public int getRowCount(){
        return rows.size();
    }
    //Tableの各種情報
    public static class TableDefaults {
        /**
         * ss:ExpandedColumnCount and ss:ExpandedRowCount as read; computeLayout iterates the rows
         * and cells actually stored instead.
         */
        protected int				    expandedColumnCount; 		//拡張列数
        protected int					expandedRowCount; 		    //拡張行数
        /**
         * Fallback width for columns missing from the list; stays 0 if the Table element has no
         * ss:DefaultColumnWidth, in which case unlisted columns add no width.
         */
        protected float 				defaultColumnWidth;         //デフォルト列幅
        /**
         * Fallback for rows read without ss:Height; stays 0 if the Table has no
         * ss:DefaultRowHeight.
         */
        protected float 				defaultRowHeight; 		    //デフォルトの高さ

        public TableDefaults(){
            expandedColumnCount     = 0;
            expandedRowCount        = 0;
            defaultColumnWidth      = 0;
            defaultRowHeight        = 0;
        }

        public int getExpandedColumnCount() {
            return expandedColumnCount;
        }

        public int getExpandedRowCount() {
            return expandedRowCount;
        }

        public float getDefaultColumnWidth() {
            return defaultColumnWidth;
        }

        public float getDefaultRowHeight() {
            return defaultRowHeight;
        }

        public void setExpandedColumnCount(int    expandedColumnCount){
            this.expandedColumnCount = expandedColumnCount;
        }

        public void setExpandedRowCount(int    expandedRowCount){
            this.expandedRowCount = expandedRowCount;
        }

        public void setDefaultColumnWidth(float    defaultColumnWidth){
            this.defaultColumnWidth = defaultColumnWidth;
        }

        public void setDefaultRowHeight(float    defaultRowHeight){
            this.defaultRowHeight = defaultRowHeight;
        }
    }

    //列の情報
    public static class Column {
        protected int				            index; 		            //インデックス。1オリジン
        protected float 				    width;         	            //列の幅

        /**
         * Index 0 marks a column read without ss:Index until readColumn derives it; width stays 0
         * when ss:Width is absent, and getColumnWidth returns it unchanged.
         */
        public Column(){
            index = 0;
            width = 0;
        }

        public int getIndex() {
            return index;
        }

        public float getWidth() {
            return width;
        }

        public void setIndex(int  index){
            this.index = index;
        }

        public void setWidth(float  width){
            this.width = width;
        }

    }

    public static class Row{
        /**
         * 0 when ss:Height is absent; getRowHeight then substitutes the table default.
         */
        protected float				            height; 		            //行の高さ
        protected int				            index; 		                //インデックス。1オリジン
        protected ArrayList<Cell>			    cells; 		                //セル

        public Row(){
            height = 0;
            index = 0;
            cells = new ArrayList<Cell>();
        }

        public float getHeight() {
            return height;
        }

        public int getIndex() {
            return index;
        }

        public int getCellCount(){
            return cells.size();
        }

        /**
         * -1 gives the last cell of the row, which readCell and readCellData fill.
         */
        public Cell getCell(int index){
            if(index == -1) {
                return cells.get(cells.size() - 1);
            }
            return cells.get(index);
        }

        public void setHeight( float	height){
            this.height = height;
        }

        public void setCell(int    index, Cell    cell){
            if(index == -1){
                cells.add(cell);
            }
            else{
                cells.set( index, cell );
            }
        }

        public void setIndex( int   index ){
            this.index = index;
        }
    }

    public static class Cell {
        /**
         * ss:Type of the Data element, e.g. String; computeLayout reads data, not type.
         */
        protected String    type;
        protected int                index;         //インデックス。1オリジン
        protected String            styleId;                    //スタイルID
        /**
         * computeLayout adds this many following columns to the box width, and readCell adds it
         * when deriving the next cell's index.
         */
        protected int			    mergeAcross; 	            //参照セルから右側に何セル結合しているか。
        /**
         * computeLayout adds this many following rows, capped at the last row read, to the box
         * height.
         */
        protected int			    mergeDown; 		            //参照セルから下側に何セル結合しているか。
        protected String            data;                       //セルの値(Data要素の<>に囲まれている文字)

        /**
         * A cell without attributes has index 0 until readCell derives it, no merge, an empty
         * style ID for which applyStyle applies no style, and empty data when no Data text is
         * read.
         */
        public Cell(){
            type = "";
            index = 0;
            styleId = "";
            mergeAcross = 0;
            mergeDown = 0;
            data = "";
        }

        public int getIndex() {
            return index;
        }

        public String getStyleId() {
            return styleId;
        }

        public int getMergeAcross() {
            return mergeAcross;
        }

        public int getMergeDown() {
            return mergeDown;
        }

        public String getType() { return type; }
        public String getData() { return data; }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        public void setMergeAcross(int mergeAcross) {
            this.mergeAcross = mergeAcross;
        }

        public void setMergeDown(int mergeDown) {
            this.mergeDown = mergeDown;
        }

        public void setType(String    type){
            this.type = type;
        }

        public void setData(String    data){
            this.data = data;
        }
    }
}
