/*
 * Holds the style list and sheet table that subclasses fill and read.
 */
package zallavan.kensyuu;

import java.util.ArrayList;

public class SpreadsheetBase {
    protected ArrayList<Style>	styles = new ArrayList<Style>();							    //文字スタイル
    protected Table		        sheet = new Table();
}
