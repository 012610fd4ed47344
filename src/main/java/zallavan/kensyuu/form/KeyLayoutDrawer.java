/*
 * Builds a fixed form of framed boxes as LabelItem records and paints them onto an Android Canvas.
 * drawPage collects the three blocks into one list, top to bottom (buildTopKeys, buildMainKeys,
 * buildFunctionRow), and passes that list to drawKeys. Each builder fills one reused LabelItem,
 * adds a copy of it for every box to its own list, appends that list to the caller's list when one
 * is given, and returns it. Box geometry is kept in layout units that drawKeys multiplies by 10
 * and then shifts by the static originX and originY. The constructor copies that origin into
 * LabelItem's static offsets.
 */
package zallavan.kensyuu.form;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public class KeyLayoutDrawer extends PageBitmapSaver
{
    /**
     * Pixel origin added after layout units are scaled by 10. Because it is static, every instance
     * shares it, and it is copied into LabelItem only when the constructor runs, so a later change
     * leaves LabelItem's offsets at the old value.
     */
    protected static int originX = 200;
    protected static int originY = 100;

    /**
     * Layout-unit width of the left column, which becomes 280 pixels when drawn.
     */
    private double keyWidth = 28.0;
    /**
     * Width of one of the four middle columns. Grid cells use half of it (14.075), and four units
     * end at 28 + 112.6 = 140.6.
     */
    private double unitWidth = 28.15;
    /**
     * Width of the right column, which starts at 140.6 and so ends at 165.0, the same right edge
     * the top and bottom blocks use.
     */
    private double narrowKeyWidth = 24.4;

    /**
     * Height of each header row in buildMainKeys, and also the extra offset added to every top in
     * buildFunctionRow.
     */
    private double gap = 5.5;
    /**
     * Height of each of the 21 grid rows and of the closing row below them.
     */
    private double rowHeight = 6.3;



    public KeyLayoutDrawer()
    {
        // These offsets are static, so the write is seen by every LabelItem, not only the ones
        // this drawer builds.
        LabelItem.offsetX = originX;
        LabelItem.offsetY = originY;
    }


    @Override
    public void drawPage(Canvas canvas)
    {
        {
            // Every box goes into this one list so that drawKeys paints them in a single pass. The
            // order of the build calls is the order of painting, so later boxes draw over earlier
            // ones where they overlap.
            ArrayList<LabelItem> keysList = new ArrayList<LabelItem>();

            this.buildTopKeys(keysList);
            this.buildMainKeys(keysList);
            this.buildFunctionRow(keysList);

            this.drawKeys(canvas, keysList);
        }
    }


    /**
     * Draws each item's frame sides, then its text, then its label when showLabels is set.
     */
    public void drawKeys(Canvas canvas, ArrayList<LabelItem> keyList)
    {
        // Edge value 1 uses this 1-pixel stroke and value 2 uses the 3-pixel stroke below; any
        // other value paints nothing. Anti-aliasing is off on both.
        Paint framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(frameColor);
        framePaint.setAntiAlias(false);
        framePaint.setStrokeWidth(1.0f);

        Paint framePaint2 = new Paint();
        framePaint2.setStyle(Paint.Style.STROKE);
        framePaint2.setColor(frameColor);
        framePaint2.setAntiAlias(false);
        framePaint2.setStrokeWidth(3.0f);


        // One paint serves both text and label: anti-aliased, 30 pixels, in the inherited
        // frameColor.
        Paint textPaint = new Paint();
        textPaint.setStrokeWidth(0.3f);
        textPaint.setColor(frameColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30.0f);
        textPaint.setTypeface(Typeface.DEFAULT);


        for(int loop = 0, size = keyList.size(); loop < size; loop++)
        {
            //枠描画
            float x1 = (float)(keyList.get(loop).marginLeft * 10.0) + originX;
            // Converts layout units to pixels by scaling by 10 and then shifting by the origin.
            // For example, a box at marginLeft 28.0 starts at x 480, and a box 6.3 high spans 63
            // pixels.
            float y1 = (float)(keyList.get(loop).marginTop * 10.0) + originY;
            float x2 = (float)((keyList.get(loop).marginLeft + keyList.get(loop).boxWidth) * 10.0) + originX;
            float y2 = (float)((keyList.get(loop).marginTop + keyList.get(loop).boxHeight) * 10.0) + originY;

            // Each flag strokes one side, going clockwise from the top-left corner: rightEdge
            // strokes the top line, bottomEdge the right line, leftEdge the bottom line and
            // topEdge the left line.
            if(keyList.get(loop).rightEdge == 1) {
                canvas.drawLine(x1, y1, x2, y1, framePaint);
            } else if(keyList.get(loop).rightEdge == 2) {
                canvas.drawLine(x1, y1, x2, y1, framePaint2);
            }

            if(keyList.get(loop).bottomEdge == 1) {
                canvas.drawLine(x2, y1, x2, y2, framePaint);
            } else if(keyList.get(loop).bottomEdge == 2) {
                canvas.drawLine(x2, y1, x2, y2, framePaint2);
            }

            if(keyList.get(loop).leftEdge == 1) {
                canvas.drawLine(x2, y2, x1, y2, framePaint);
            } else if(keyList.get(loop).leftEdge == 2) {
                canvas.drawLine(x2, y2, x1, y2, framePaint2);
            }

            if(keyList.get(loop).topEdge == 1) {
                canvas.drawLine(x1, y2, x1, y1, framePaint);
            } else if(keyList.get(loop).topEdge == 2) {
                canvas.drawLine(x1, y2, x1, y1, framePaint2);
            }


            //文字描画
            if(keyList.get(loop).text.compareTo("") != 0)
            {
                // Reached only when text is non-empty. A null text throws NullPointerException at
                // the compareTo test above.
                keyList.get(loop).draw(canvas, keyList.get(loop).text, textPaint, 0);
            }

            // The label is drawn whenever showLabels is set, even if it is empty. It is drawn
            // after the text with the same paint, so it paints over the text.
            if(showLabels) {
                //ラベル描画
                keyList.get(loop).draw(canvas, keyList.get(loop).label, textPaint, 0);
            }
        }
    }


    /**
     * Builds the middle block in three parts: a header from y 52.0 to 68.5, a grid of 21 rows of
     * 6.3 from 68.5 to 200.8, and a closing row of six boxes at 200.8. Each grid row holds the
     * left column, eight half-unit cells and the right column, so the grid adds 210 items and the
     * whole method adds 235. Items go into returnList first and are appended to keyList only when
     * keyList is non-null, so passing null yields the block alone.
     */
    public ArrayList<LabelItem> buildMainKeys(ArrayList<LabelItem> keyList)
    {
        ArrayList<LabelItem> returnList = new ArrayList<LabelItem>();
        LabelItem labelItem = new LabelItem();
        int loop;

        // Left header box spanning two header rows (gap * 2 = 11.0 high). It is followed by two
        // 5.5-high halves, at 52.0 and 57.5, that are drawn over it.
        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 52.0;
        labelItem.boxWidth = keyWidth;
        labelItem.boxHeight = gap * 2.0;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 52.0;
        labelItem.boxWidth = keyWidth;
        labelItem.boxHeight = gap;
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 57.5;
        labelItem.boxWidth = keyWidth;
        labelItem.boxHeight = gap;
        returnList.add(labelItem.copyAndReset(labelItem));

        // Two boxes, each two units wide (56.3), cover the upper header row: one from 28.0 to 84.3
        // and one from 84.3 to 140.6.
        labelItem.marginLeft = keyWidth;
        labelItem.marginTop = 52.0;
        labelItem.boxWidth = unitWidth * 2.0;
        labelItem.boxHeight = gap;
        labelItem.enableEdges(true, true, true, false);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = keyWidth + (unitWidth * 2.0);
        labelItem.marginTop = 52.0;
        labelItem.boxWidth = unitWidth * 2.0;
        labelItem.boxHeight = gap;
        labelItem.enableEdges(true, true, true, false);
        returnList.add(labelItem.copyAndReset(labelItem));


        // The right-column header spans all three header rows, 3 * 5.5 = 16.5 high, so it ends
        // exactly at the grid's top, 68.5.
        labelItem.marginLeft = keyWidth + (unitWidth * 4.0);
        labelItem.marginTop = 52.0;
        labelItem.boxWidth = narrowKeyWidth;
        labelItem.boxHeight = gap * 3.0;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));


        // Four one-unit boxes fill the second header row at 57.5, one under each half of the wide
        // boxes above.
        labelItem.marginLeft    = keyWidth;
        labelItem.marginTop     = 57.5;
        labelItem.boxWidth      = unitWidth;
        labelItem.boxHeight     = gap;
        labelItem.enableEdges(true, false, false, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft    = keyWidth + (unitWidth);
        labelItem.marginTop     = 57.5;
        labelItem.boxWidth      = unitWidth;
        labelItem.boxHeight     = gap;
        labelItem.enableEdges(false, false, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft    = keyWidth + (unitWidth * 2.0);
        labelItem.marginTop     = 57.5;
        labelItem.boxWidth      = unitWidth;
        labelItem.boxHeight     = gap;
        labelItem.enableEdges(false, false, false, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft    = keyWidth + (unitWidth * 3.0);
        labelItem.marginTop     = 57.5;
        labelItem.boxWidth      = unitWidth;
        labelItem.boxHeight     = gap;
        labelItem.enableEdges(false, false, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));


        // Third header row, at 52 + 11 = 63.0: the left box, followed by eight half-unit cells
        // across the four units.
        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 52.0 + (gap * 2.0);
        labelItem.boxWidth = keyWidth;
        labelItem.boxHeight = gap;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        // Each pass adds two half cells of 14.075 for unit number loop. Passes 0 and 2 start a
        // wide header box (at 28.0 and 84.3), so they get a different edge set from passes 1 and
        // 3.
        for(loop = 0; loop < 4; loop++) {
            labelItem.marginLeft = keyWidth + (unitWidth * loop);
            labelItem.marginTop  = 52.0 + (gap * 2.0);
            labelItem.boxWidth   = unitWidth / 2.0;
            labelItem.boxHeight  = gap;

            if ((loop == 0) || (loop == 2)) {
                labelItem.enableEdges(true, true, false, true);
            } else {
                labelItem.enableEdges(false, true, false, true);
            }

            returnList.add(labelItem.copyAndReset(labelItem));

            // Second half of the unit. For loop 1 it starts at 28 + 14.075 + 28.15 = 70.225.
            labelItem.marginLeft = keyWidth + (unitWidth / 2.0) + (loop * unitWidth);
            labelItem.marginTop = 52.0 + (gap * 2.0);
            labelItem.boxWidth = unitWidth / 2.0;
            labelItem.boxHeight = gap;

            if((loop == 0) || (loop == 2))
            {
                labelItem.enableEdges(false, true, false, true);
            }
            else
            {
                labelItem.enableEdges(false, true, true, true);
            }

            returnList.add(labelItem.copyAndReset(labelItem));
        }


        // The grid starts below the three header rows: 52 + 3 * 5.5 = 68.5.
        double line1 = 52.0 + (gap * 3.0);

        // Row 20, the last row, uses different edge sets from the rows above it. The grid ends at
        // 68.5 + 21 * 6.3 = 200.8.
        for(loop = 0; loop < 21; loop++) {

            labelItem.marginLeft    = 0.0;
            labelItem.marginTop     = line1 + (rowHeight * loop);
            labelItem.boxWidth      = keyWidth;
            labelItem.boxHeight     = rowHeight;

            if(loop != 20) {
                labelItem.enableEdges(true, false, true, false);
            } else {
                labelItem.enableEdges(true, true, true, true);
            }

            returnList.add(labelItem.copyAndReset(labelItem));

            // Eight half-unit cells per row. Cells x 3 and x 7 are the last cells of each two-unit
            // group; they end at 84.3 and 140.6, the borders of the wide header boxes, so they
            // take their own edge set.
            for(int x = 0; x < 8; x++)
            {
                labelItem.marginLeft = keyWidth + ((unitWidth / 2.0) * x);
                labelItem.marginTop = line1 + (rowHeight * loop);
                labelItem.boxWidth = unitWidth / 2.0;
                labelItem.boxHeight = rowHeight;

                if ((x == 3) || (x == 7))
                {
                    if(loop != 20) {
                        labelItem.enableEdges(false, false, true, false);
                    } else {
                        labelItem.enableEdges(false, true, true, true);
                    }

                } else {

                    if(loop != 20) {
                        labelItem.enableEdges(false, false, false, false);
                    } else {
                        labelItem.enableEdges(false, true, false, true);
                    }
                }

                returnList.add(labelItem.copyAndReset(labelItem));
            }

            // Right-column cell, starting at 28 + 4 * 28.15 = 140.6.
            labelItem.marginLeft = keyWidth + (unitWidth * 4.0);
            labelItem.marginTop = line1 + (rowHeight * loop);
            labelItem.boxWidth = narrowKeyWidth;
            labelItem.boxHeight = rowHeight;

            if(loop != 20) {
                labelItem.enableEdges(false, false, true, false);
            } else {
                labelItem.enableEdges(true, true, true, true);
            }

            returnList.add(labelItem.copyAndReset(labelItem));
        }


        // fn List

        line1 = gap + 195.3;

        // The closing row starts at 5.5 + 195.3 = 200.8, exactly where the 21-row grid ends. Its
        // six boxes use the same column bounds as the grid.
        labelItem.marginLeft = 0.0;
        labelItem.marginTop = line1;
        labelItem.boxWidth = keyWidth;
        labelItem.boxHeight = rowHeight;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = keyWidth;
        labelItem.marginTop = line1;
        labelItem.boxWidth = unitWidth;
        labelItem.boxHeight = rowHeight;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = keyWidth + unitWidth;
        labelItem.marginTop = line1;
        labelItem.boxWidth = unitWidth;
        labelItem.boxHeight = rowHeight;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = keyWidth + (unitWidth * 2.0);
        labelItem.marginTop = line1;
        labelItem.boxWidth = unitWidth;
        labelItem.boxHeight = rowHeight;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = keyWidth + (unitWidth * 3.0);
        labelItem.marginTop = line1;
        labelItem.boxWidth = unitWidth;
        labelItem.boxHeight = rowHeight;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        labelItem.marginLeft = keyWidth + (unitWidth * 4.0);
        labelItem.marginTop = line1;
        labelItem.boxWidth = narrowKeyWidth;
        labelItem.boxHeight = rowHeight;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));

        // This appends rather than replaces, so keyList keeps the items placed by earlier
        // builders. returnList is returned either way.
        if(keyList != null) {
            for(int count = 0, size = returnList.size(); count < size; count++) {
                keyList.add(returnList.get(count));
            }
        }


        return returnList;
    }


    /**
     * Builds the bottom block, with every top shifted down by gap (5.5). It has a 5-high strip at
     * 209.8, a row of 19-high boxes at 214.8, two 5-high rows at 233.8 and 238.8, and beside them
     * a tall box from x 78 to 165 covering 209.8 to 243.8. Five 3.8-high slices (19 / 5) then
     * split the left 19-high box; they are added last, so they paint last. List handling matches
     * buildMainKeys.
     */
    public ArrayList<LabelItem> buildFunctionRow(ArrayList<LabelItem> keyList)
    {
        ArrayList<LabelItem> returnList = new ArrayList<LabelItem>();
        LabelItem labelItem = new LabelItem();



        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 204.3 + gap;
        labelItem.boxWidth   = 53.0;
        labelItem.boxHeight  = 5.0;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 53.0;
        labelItem.marginTop  = 204.3 + gap;
        labelItem.boxWidth   = 25.0;
        labelItem.boxHeight  = 5.0;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));


        // This box lies inside the area of the tall box added later (x 78 to 103), and it calls
        // resetEdges instead of enableEdges.
        labelItem.marginLeft = 78.0;
        labelItem.marginTop  = 204.3 + gap;
        labelItem.boxWidth   = 25.0;
        labelItem.boxHeight  = 5.0;
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));



        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 209.3 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = 19.0;
        // clearLabel is called only here, before the 19-high row; the items added after it do not
        // call it again.
        labelItem.clearLabel();
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 28.0;
        labelItem.marginTop  = 209.3 + gap;
        labelItem.boxWidth   = 25.0;
        labelItem.boxHeight  = 19.0;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 53.0;
        labelItem.marginTop  = 209.3 + gap;
        labelItem.boxWidth   = 25.0;
        labelItem.boxHeight  = 19.0;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));



        // These two rows split the area under the 19-high boxes: the first starts at 214.8 + 19 =
        // 233.8, the next at 238.8, and the block ends at 243.8.
        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 228.3 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = 5.0;
        labelItem.enableEdges(true, true, true, false);
        returnList.add(labelItem.copyAndReset(labelItem));



        labelItem.marginLeft = 28.0;
        labelItem.marginTop  = 228.3 + gap;
        labelItem.boxWidth   = 50.0;
        labelItem.boxHeight  = 5.0;
        labelItem.enableEdges(true, true, true, false);
        returnList.add(labelItem.copyAndReset(labelItem));



        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 233.3 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = 5.0;
        labelItem.enableEdges(true, false, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));



        labelItem.marginLeft = 28.0;
        labelItem.marginTop  = 233.3 + gap;
        labelItem.boxWidth   = 50.0;
        labelItem.boxHeight  = 5.0;
        labelItem.enableEdges(true, false, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));



        //縦　長
        labelItem.marginLeft = 78.0;
        // Tall box: from 204.3 + 5.5 = 209.8 down 34 to 243.8, the bottom of the last 5-high row.
        // Horizontally it runs from 78 to 78 + 87 = 165.0, the right edge shared with the other
        // blocks.
        labelItem.marginTop  = 204.3 + gap;
        labelItem.boxWidth   = 87.0;
        labelItem.boxHeight  = 34.0;
        labelItem.enableEdges(true, true, true, true);
        returnList.add(labelItem.copyAndReset(labelItem));



        // Five 3.8-high slices inside the left 19-high box. Their tops step by 3.8 from 218.6, and
        // the fifth one added takes the top slot at 214.8, so together they cover 214.8 to 233.8.
        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 213.1 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = (19.0 / 5.0);
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 216.9 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = (19.0 / 5.0);
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 220.7 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = (19.0 / 5.0);
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 224.5 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = (19.0 / 5.0);
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop  = 209.3 + gap;
        labelItem.boxWidth   = keyWidth;
        labelItem.boxHeight  = (19.0 / 5.0);
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));



        if(keyList != null) {
            for (int count = 0, size = returnList.size(); count < size; count++) {
                keyList.add(returnList.get(count));
            }
        }

        return returnList;
    }


    /**
     * Builds the top block above the header. It places a 72 × 10 box at (47.5, 4.0), then two rows
     * of two boxes at 15.5 and 20.5. Below these come four 5.5-high rows from 26.0 to 48.0, each
     * split at x 30 into one cell ending at 30 and one ending at 165. List handling matches the
     * other builders.
     */
    public ArrayList<LabelItem> buildTopKeys(ArrayList<LabelItem> keyList)
    {
        ArrayList<LabelItem> returnList = new ArrayList<LabelItem>();
        LabelItem labelItem = new LabelItem();

        labelItem.marginLeft = 47.5;
        labelItem.marginTop = 4.0;
        labelItem.boxWidth  = 72.0;
        labelItem.boxHeight = 10.0;
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 100.0;
        labelItem.marginTop = 15.5;
        labelItem.boxWidth  = 25.0;
        labelItem.boxHeight = 5.0;
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 128.0;
        labelItem.marginTop = 15.5;
        labelItem.boxWidth  = 36.0;
        labelItem.boxHeight = 5.0;
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 100.0;
        labelItem.marginTop = 20.5;
        labelItem.boxWidth  = 25.0;
        labelItem.boxHeight = 5.0;
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 128.0;
        labelItem.marginTop = 20.5;
        labelItem.boxWidth  = 36.0;
        labelItem.boxHeight = 5.0;
        labelItem.resetEdges();
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 26.0;
        labelItem.boxWidth  = 30.0;
        labelItem.boxHeight = 5.5;
        // With only leftEdge set to 2, drawKeys strokes just the bottom side, with the 3-pixel
        // paint. This row gets one line at y (26.0 + 5.5) * 10 + 100 = 415 and no sides.
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 30.0;
        labelItem.marginTop = 26.0;
        labelItem.boxWidth  = 135.0;
        labelItem.boxHeight = 5.5;
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 31.5;
        labelItem.boxWidth  = 30.0;
        labelItem.boxHeight = 5.5;
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 30.0;
        labelItem.marginTop = 31.5;
        labelItem.boxWidth  = 135.0;
        labelItem.boxHeight = 5.5;
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 37.0;
        labelItem.boxWidth  = 30.0;
        labelItem.boxHeight = 5.5;
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 30.0;
        labelItem.marginTop = 37.0;
        labelItem.boxWidth  = 135.0;
        labelItem.boxHeight = 5.5;
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 0.0;
        labelItem.marginTop = 42.5;
        labelItem.boxWidth  = 30.0;
        labelItem.boxHeight = 5.5;
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        labelItem.marginLeft = 30.0;
        labelItem.marginTop = 42.5;
        labelItem.boxWidth  = 135.0;
        labelItem.boxHeight = 5.5;
        labelItem.rightEdge  = 0;
        labelItem.topEdge    = 0;
        labelItem.bottomEdge = 0;
        labelItem.leftEdge   = 2;
        returnList.add(labelItem.copyAndReset(labelItem));


        if(keyList != null) {
            for (int count = 0, size = returnList.size(); count < size; count++) {
                keyList.add(returnList.get(count));
            }
        }


        return returnList;
    }
}
