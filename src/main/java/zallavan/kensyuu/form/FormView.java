/*
 * Builds and draws a fixed printed form as frame lines and text on an Android Canvas. Three
 * builders each lay out one region as a list of LabelItem cells positioned in millimetres: a
 * header block, a table with two heading rows, twenty data rows and a closing row, and a footer
 * block, each spanning 150 mm in width. drawPage calls the builders in order into one shared list
 * and hands it to drawCells, which scales each cell to 0.1 mm units, shifts it by the static
 * origin, and strokes its edges, its text and optionally its label. The origin is also copied into
 * LabelItem's static offsets when a FormView is constructed.
 */
package zallavan.kensyuu.form;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * drawPage overrides the superclass page hook, and the frameColor and showLabels used in drawCells
 * are inherited rather than declared here.
 */
public class FormView extends PageBitmapSaver {
    // 印刷位置(キャンバス内描画を含む文面の上下左右調整)：0.1 mm 単位
    // 基準位置（論理座標0,0の位置）
    static int originX = 200;   // 20mm
    static int originY = 100;   // 10mm
    // 各セルサイズ(mm)
    private double columnWidth = 28.0;   // 1列目の幅
    /**
     * The table is columnWidth plus five cellWidth columns: 28 + 5 × 24.4 = 150 mm, the same width
     * the header and footer boxes cover.
     */
    private double cellWidth = 24.4;    // 2列目以降の幅
    private double thinHeight = 5.5;    // 見出し行の高さ
    /**
     * Twenty data rows at 6.3 mm take 126 mm, so rows starting at 63 mm end at 189 mm, and the
     * closing row reaches 195.3 mm, just above the footer at 198 mm.
     */
    private double rowHeight = 6.3;     // 1行の高さは 6.3 = 63

    //コンストラクタ
    public FormView() {
        // The offsets are copied only here, so a later change to originX or originY moves the line
        // positions in drawCells but not LabelItem's offsets until another FormView is
        // constructed.
        LabelItem.offsetX = originX;
        LabelItem.offsetY = originY;
    }

    /**
     *
     * @param list - null の場合リストに追加を行わない
     * @return - 項目コレクション
     */
    public ArrayList<LabelItem> buildFooter(ArrayList<LabelItem> list){

        // Collects this region's cells in drawing order; it is returned even when list is null.
        ArrayList<LabelItem> ary = new ArrayList<LabelItem>();
        // One scratch item is reused: each block assigns position and size, then copyAndReset
        // produces the entry that is added, so any field not assigned in a block carries whatever
        // state copyAndReset leaves on the scratch item.
        LabelItem item = new LabelItem();

        item.marginLeft = 0.0;
        // The footer starts at 198 mm; its first band is three 5 mm boxes at 0, 53 and 78 mm, the
        // first two framed and the third with its edges reset.
        item.marginTop  = 198.0;    //<-フッター開始位置
        item.boxWidth   = 53.0;
        item.boxHeight  = 5.0;
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 53.0;
        item.marginTop  = 198.0;
        item.boxWidth   = 25.0;
        item.boxHeight  = 5.0;
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 78.0;
        item.marginTop  = 198.0;
        item.boxWidth   = 25.0;
        item.boxHeight  = 5.0;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        // The second band is three 19 mm boxes across the first 78 mm, from 203 to 222 mm;
        // clearLabel is called once, just before the first of them.
        item.marginLeft = 0.0;
        item.marginTop  = 203.0;
        item.boxWidth   = 28.0;
        item.boxHeight  = 19.0;
        item.clearLabel();
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 28.0;
        item.marginTop  = 203.0;
        item.boxWidth   = 25.0;
        item.boxHeight  = 19.0;
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 53.0;
        item.marginTop  = 203.0;
        item.boxWidth   = 25.0;
        item.boxHeight  = 19.0;
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        // The pairs at 222 and 227 mm each split 78 mm as 28 + 50 mm, and only the fourth
        // enableEdges argument differs between the upper and lower pair.
        item.marginLeft = 0.0;
        item.marginTop  = 222.0;
        item.boxWidth   = 28.0;
        item.boxHeight  = 5.0;
        item.enableEdges(true, true, true, false);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 28.0;
        item.marginTop  = 222.0;
        item.boxWidth   = 50.0;
        item.boxHeight  = 5.0;
        item.enableEdges(true, true, true, false);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop  = 227.0;
        item.boxWidth   = 28.0;
        item.boxHeight  = 5.0;
        item.enableEdges(true, false, true, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 28.0;
        item.marginTop  = 227.0;
        item.boxWidth   = 50.0;
        item.boxHeight  = 5.0;
        item.enableEdges(true, false, true, true);
        ary.add(LabelItem.copyAndReset(item));

        // The right-hand box runs from 78 to 150 mm and from 198 to 232 mm. It is added after the
        // unframed 78 mm entry at 198 mm, so it is drawn over that area.
        item.marginLeft = 78.0;
        item.marginTop  = 198.0;
        item.boxWidth   = 72.0;
        item.boxHeight  = 34.0;
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        // Five 3.8 mm strips in the first column tile the 19 mm box above it, starting at 203.0,
        // 206.8, 210.6, 214.4 and 218.2 and ending at 222.0; the strip at 203.0 is added last.
        item.marginLeft = 0.0;
        item.marginTop  = 206.8;
        item.boxWidth   = 28.0;
        item.boxHeight  = 3.8;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop  = 210.6;
        item.boxWidth   = 28.0;
        item.boxHeight  = 3.8;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop  = 214.4;
        item.boxWidth   = 28.0;
        item.boxHeight  = 3.8;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop  = 218.2;
        item.boxWidth   = 28.0;
        item.boxHeight  = 3.8;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop  = 203.0;
        item.boxWidth   = 28.0;
        item.boxHeight  = 3.8;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        // 引数が null でない場合は追加を行う
        if (list != null) {
            // The same LabelItem references are added, not copies. Calling a builder twice with
            // one list appends a second set of cells, and both sets are drawn.
            for (int i = 0, len = ary.size(); i < len; i++) {
                list.add(ary.get(i));
            }
        }

        return ary;
    }

    /**
     * ページ全体を描画する
     * @param canvas
     */
    @Override
    public void drawPage(Canvas canvas) {

        // A fresh list is built on each page draw. Header, grid, footer order is the drawing
        // order, so where cells overlap, later lines and text land over earlier ones.
        ArrayList<LabelItem> ary = new ArrayList<LabelItem>();
        buildHeader(ary);
        buildGrid(ary);
        buildFooter(ary);

        drawCells(canvas, ary);
    }

    /**
     * セルを、指定の Canvas へ描き込む
     * @param canvas
     * @param ary
     */
    public void drawCells(Canvas canvas, ArrayList<LabelItem> ary) {
        // 0.1mm 単位で描画する

        // 表の枠線で使用するペイン
        Paint paintNormal = new Paint();
        paintNormal.setStyle(Paint.Style.STROKE);    //塗りなし
        paintNormal.setColor(frameColor);
        paintNormal.setAntiAlias(false);    //false=高速描画
        // Stroke widths are in canvas units; with the 0.1 mm scaling below, 1.0f is 0.1 mm and the
        // border pen's 3.0f is 0.3 mm.
        paintNormal.setStrokeWidth(1.0f);
        //太線
        Paint paintBorder = new Paint();
        paintBorder.setStyle(Paint.Style.STROKE);    //塗りなし
        paintBorder.setColor(frameColor);
        paintBorder.setAntiAlias(false);    //false=高速描画
        paintBorder.setStrokeWidth(3.0f);

        // 表の枠内で使用するペイン
        Paint paintText = new Paint();
        paintText.setStrokeWidth(0.3f);
        paintText.setColor(frameColor);
        paintText.setAntiAlias(true);    //false=高速描画
        // In the same units, a text size of 30 is 3 mm, which is less than the 3.8 mm footer
        // strips and the 5 mm boxes.
        paintText.setTextSize(30);
        paintText.setTypeface(Typeface.DEFAULT);
        // 各 Cell の枠線を描画
        for (int i = 0, len = ary.size(); i < len; i++) {
            // Millimetres times 10 give 0.1 mm units, then the origin is added. For the grid's
            // first cell: x0 = 0×10 + 200 = 200, y0 = 52×10 + 100 = 620, x1 = 28×10 + 200 = 480,
            // y1 = (52 + 11)×10 + 100 = 730.
            float x0 = (float) (ary.get(i).marginLeft * 10) + originX;
            float y0 = (float) (ary.get(i).marginTop * 10) + originY;
            float x1 = (float) ((ary.get(i).marginLeft + ary.get(i).boxWidth) * 10) + originX;
            float y1 = (float) ((ary.get(i).marginTop + ary.get(i).boxHeight) * 10) + originY;

            // 枠の上右下左を描画(0=なし, 1=細線, 2=太線)
            if (ary.get(i).rightEdge == 1) {    //上端の枠線
                // Each field selects the thin pen for 1, the border pen for 2, and nothing for any
                // other value. The sides are keyed as written: rightEdge for the top line,
                // bottomEdge for the right, leftEdge for the bottom and topEdge for the left. So
                // buildHeader's leftEdge = 2 gives a thick line under each header row.
                canvas.drawLine(x0, y0, x1, y0, paintNormal); //↑
            } else if (ary.get(i).rightEdge == 2) {    //上端の枠線
                canvas.drawLine(x0, y0, x1, y0, paintBorder); //↑
            }
            if (ary.get(i).bottomEdge == 1) {    //右端の枠線
                canvas.drawLine(x1, y0, x1, y1, paintNormal); //→
            } else if (ary.get(i).bottomEdge == 2) {    //右端の枠線
                canvas.drawLine(x1, y0, x1, y1, paintBorder); //→
            }
            if (ary.get(i).leftEdge == 1) { //下端の枠線
                canvas.drawLine(x1, y1, x0, y1, paintNormal); //↓
            } else if (ary.get(i).leftEdge == 2) { //下端の枠線
                canvas.drawLine(x1, y1, x0, y1, paintBorder); //↓
            }
            if (ary.get(i).topEdge == 1) {   //左端の枠線
                canvas.drawLine(x0, y1, x0, y0, paintNormal); //←
            } else if (ary.get(i).topEdge == 2) {   //左端の枠線
                canvas.drawLine(x0, y1, x0, y0, paintBorder); //←
            }

            // Text is drawn only when it differs from the empty string, and it must be non-null
            // because compareTo is called on it.
            if (ary.get(i).text.compareTo("") != 0) {
                ary.get(i).draw(canvas, ary.get(i).text, paintText, 0);
            }

            // When showLabels is set, the label goes through the same draw call after the text, so
            // it is painted over any text in the cell.
            if (showLabels) {
                ary.get(i).draw(canvas, ary.get(i).label, paintText, 0);
            }
        }
    }

    /**
     * 表の本体(見出し行と 20 行のデータ行)を作成する
     *
     * @param list - null の場合リストに追加を行わない
     * @return - 項目コレクション
     */
    public ArrayList<LabelItem> buildGrid(ArrayList<LabelItem> list) {
        // Positions are derived from the size fields, so changing columnWidth, cellWidth,
        // thinHeight or rowHeight reflows the whole table; only the 52 mm top is fixed here.
        ArrayList<LabelItem> ary = new ArrayList<LabelItem>();
        // The scratch item works as in buildFooter: fields left unassigned carry over through
        // copyAndReset into the next entry.
        LabelItem item = new LabelItem();

        // 見出し行
        item.marginLeft = 0.0;
        item.marginTop = 52.0;
        // The column 1 heading spans both heading rows, 2 × 5.5 = 11 mm. The two single-height
        // entries after it share its left edge, and neither calls enableEdges, so their edges are
        // whatever the scratch item holds at that point.
        item.boxWidth = columnWidth;
        item.boxHeight = thinHeight + thinHeight;
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop = 52.0;
        item.boxWidth = columnWidth;
        item.boxHeight = thinHeight;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop = 52.0 + thinHeight;
        item.boxWidth = columnWidth;
        item.boxHeight = thinHeight;
        ary.add(LabelItem.copyAndReset(item));

        // These are group headings over columns 2–3 and 4–5, each two cellWidths (48.8 mm) wide;
        // the second starts at 28 + 48.8 = 76.8 mm.
        item.marginLeft = columnWidth;
        item.marginTop = 52.0;
        item.boxWidth = cellWidth + cellWidth;
        item.boxHeight = thinHeight;
        item.enableEdges(true, true, false, false);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = columnWidth + cellWidth * 2.0;
        item.marginTop = 52.0;
        item.boxWidth = cellWidth + cellWidth;
        item.boxHeight = thinHeight;
        item.enableEdges(false, true, false, false);
        ary.add(LabelItem.copyAndReset(item));
        // 最終列頭部
        item.marginLeft = columnWidth + cellWidth * 4.0;
        // The last column heading starts at 28 + 4 × 24.4 = 125.6 mm and spans both heading rows,
        // like column 1.
        item.marginTop = 52.0;
        item.boxWidth = cellWidth;
        item.boxHeight = thinHeight + thinHeight;
        item.enableEdges(false, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        // The second heading row has four single cells under the two group headings, at 52 + 5.5 =
        // 57.5 mm.
        item.marginLeft = columnWidth;
        item.marginTop = 52.0 + thinHeight;
        item.boxWidth = cellWidth;
        item.boxHeight = thinHeight;
        item.enableEdges(true, false, false, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = columnWidth + cellWidth;
        item.marginTop = 52.0 + thinHeight;
        item.boxWidth = cellWidth;
        item.boxHeight = thinHeight;
        item.enableEdges(false, false, false, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = columnWidth + cellWidth * 2.0;
        item.marginTop = 52.0 + thinHeight;
        item.boxWidth = cellWidth;
        item.boxHeight = thinHeight;
        item.enableEdges(false, false, false, true);
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = columnWidth + cellWidth * 3.0;
        item.marginTop = 52.0 + thinHeight;
        item.boxWidth = cellWidth;
        item.boxHeight = thinHeight;
        item.enableEdges(false, false, false, true);
        ary.add(LabelItem.copyAndReset(item));

        // データ行を 6 列 20 行追加
        for (int i = 0; i < 20; i++) {
            // Row i starts at 52 + 11 + 6.3i mm; for example, row 19 starts at 182.7 mm. Only the
            // first and last of the six cells call enableEdges, and the four middle ones take
            // their edges from the scratch item. The loop adds 120 cells.
            item.marginLeft = 0.0;
            item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * i;
            item.boxWidth = columnWidth;
            item.boxHeight = rowHeight;
            item.enableEdges(true, false, true, false);
            ary.add(LabelItem.copyAndReset(item));

            item.marginLeft = columnWidth;
            item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * i;
            item.boxWidth = cellWidth;
            item.boxHeight = rowHeight;
            ary.add(LabelItem.copyAndReset(item));

            item.marginLeft = columnWidth + cellWidth;
            item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * i;
            item.boxWidth = cellWidth;
            item.boxHeight = rowHeight;
            ary.add(LabelItem.copyAndReset(item));

            item.marginLeft = columnWidth + cellWidth * 2.0;
            item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * i;
            item.boxWidth = cellWidth;
            item.boxHeight = rowHeight;
            ary.add(LabelItem.copyAndReset(item));

            item.marginLeft = columnWidth + cellWidth * 3.0;
            item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * i;
            item.boxWidth = cellWidth;
            item.boxHeight = rowHeight;
            ary.add(LabelItem.copyAndReset(item));

            item.marginLeft = columnWidth + cellWidth * 4.0;
            item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * i;
            item.boxWidth = cellWidth;
            item.boxHeight = rowHeight;
            item.enableEdges(false, false, true, false);
            ary.add(LabelItem.copyAndReset(item));
        }

        //最終行の罫線
        item.marginLeft = 0.0;
        // The closing row sits at index 20, 63 + 126 = 189 mm, and is one rowHeight tall. Its six
        // cells repeat the column positions, each with its own enableEdges call.
        item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * 20;
        item.boxWidth = columnWidth;
        item.boxHeight = rowHeight;
        item.enableEdges(true, true, true, true);
        ary.add(LabelItem.copyAndReset(item));
        //最終行の罫線
        item.marginLeft = columnWidth;
        item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * 20;
        item.boxWidth = cellWidth;
        item.boxHeight = rowHeight;
        item.enableEdges(false, true, false, true);
        ary.add(LabelItem.copyAndReset(item));
        //最終行の罫線
        item.marginLeft = columnWidth + cellWidth;
        item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * 20;
        item.boxWidth = cellWidth;
        item.boxHeight = rowHeight;
        item.enableEdges(false, true, false, true);
        ary.add(LabelItem.copyAndReset(item));
        //最終行の罫線
        item.marginLeft = columnWidth + 2.0 * cellWidth;
        item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * 20;
        item.boxWidth = cellWidth;
        item.boxHeight = rowHeight;
        item.enableEdges(false, true, false, true);
        ary.add(LabelItem.copyAndReset(item));
        //最終行の罫線
        item.marginLeft = columnWidth + 3.0 * cellWidth;
        item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * 20;
        item.boxWidth = cellWidth;
        item.boxHeight = rowHeight;
        item.enableEdges(false, true, false, true);
        ary.add(LabelItem.copyAndReset(item));
        //最終行の罫線
        item.marginLeft = columnWidth + 4.0 * cellWidth;
        item.marginTop = 52.0 + thinHeight + thinHeight + rowHeight * 20;
        item.boxWidth = cellWidth;
        item.boxHeight = rowHeight;
        item.enableEdges(false, true, true, true);
        ary.add(LabelItem.copyAndReset(item));

        // 引数が null でない場合は追加を行う
        if (list != null) {
            for (int i = 0, len = ary.size(); i < len; i++) {
                list.add(ary.get(i));
            }
        }
        // The grid returns 10 heading cells, 120 row cells and 6 closing cells, 136 in all.
        return ary;
    }

    /**
     * 見出し部を作成する
     *
     * @param list - null の場合リストに追加を行わない
     * @return - 項目コレクション
     */
    public ArrayList<LabelItem> buildHeader(ArrayList<LabelItem> list) {
        ArrayList<LabelItem> ary = new ArrayList<LabelItem>();
        // The scratch item is reused as in the other builders.
        LabelItem item = new LabelItem();

        // This box spans 40 to 112 mm across and 4 to 14 mm down, with its edges reset.
        item.marginLeft = 40.0;
        item.marginTop = 4.0;
        item.boxWidth = 72;
        item.boxHeight = 10;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        // Two rows of paired boxes sit at 15.5 and 20.5 mm: one 25 mm wide at 85 mm and one 36 mm
        // wide at 113 mm, all with edges reset.
        item.marginLeft = 85.0;
        item.marginTop = 15.5;
        item.boxWidth = 25;
        item.boxHeight = 5;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 113.0;
        item.marginTop = 15.5;
        item.boxWidth = 36;
        item.boxHeight = 5;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 85.0;
        item.marginTop = 20.5;
        item.boxWidth = 25;
        item.boxHeight = 5;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 113;
        item.marginTop = 20.5;
        item.boxWidth = 36;
        item.boxHeight = 5;
        item.resetEdges();
        ary.add(LabelItem.copyAndReset(item));

        // Four rows pair a 30 mm cell with a 120 mm cell, 150 mm in all, stepping 5.5 mm from 26
        // mm (26, 31.5, 37, 42.5). The block ends at 48 mm, above the table's 52 mm top.
        item.marginLeft = 0.0;
        item.marginTop = 26.0;
        item.boxWidth = 30;
        item.boxHeight = 5.5;
        // Here the edge fields are set directly rather than through enableEdges. Under drawCells'
        // keying, leftEdge = 2 strokes a thick line along the bottom, and the other three sides
        // stay blank.
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 30.0;
        item.marginTop = 26.0;
        item.boxWidth = 120;
        item.boxHeight = 5.5;
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop = 26 + 5.5;
        item.boxWidth = 30;
        item.boxHeight = 5.5;
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 30.0;
        item.marginTop = 26.0 + 5.5;
        item.boxWidth = 120;
        item.boxHeight = 5.5;
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop = 26 + 5.5 + 5.5;
        item.boxWidth = 30;
        item.boxHeight = 5.5;
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 30.0;
        item.marginTop = 26.0 + 5.5 + 5.5;
        item.boxWidth = 120;
        item.boxHeight = 5.5;
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 0.0;
        item.marginTop = 26.0 + 5.5 + 5.5 + 5.5;
        item.boxWidth = 30;
        item.boxHeight = 5.5;
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        item.marginLeft = 30.0;
        item.marginTop = 26.0 + 5.5 + 5.5 + 5.5;
        item.boxWidth = 120;
        item.boxHeight = 5.5;
        item.topEdge = 0;
        item.rightEdge = 0;
        item.bottomEdge = 0;
        item.leftEdge = 2;
        ary.add(LabelItem.copyAndReset(item));

        // 引数が null でない場合は追加を行う
        if (list != null) {
            // Only the references are appended, as in the other builders, and the local list is
            // still returned.
            for (int i = 0, len = ary.size(); i < len; i++) {
                list.add(ary.get(i));
            }
        }
        return ary;
    }
}
