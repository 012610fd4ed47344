/*
 * SAX callbacks that flatten a spreadsheet XML document into one string per Row element. Each
 * string holds the name from the enclosing Worksheet's ss:Name attribute, then a comma and the
 * trimmed text of each Cell; text inside PhoneticText is left out. For a sheet named 樹種 with cells
 * A and B, a row becomes 樹種,A,B, which ItemLoader then splits on commas. rows is cleared at
 * startDocument, so it holds the result of the last parse.
 */
package zallavan.kensyuu.excel;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ワークシート読み取りロジック。
 * 各行をシート名で始まり、セルごとにカンマで区切った文字列として集める。
 */
public class SheetHandler extends DefaultHandler {

    public ArrayList<String> rows;
    /**
     * True between a Cell's start and end tags; only then is text kept.
     */
    boolean inCell;
    /**
     * Set inside PhoneticText so that its text is not appended to the cell.
     */
    boolean inPhonetic;

    /**
     * Name of the most recent Worksheet; rows seen before any Worksheet start with an empty name.
     */
    String sheetName;

    public SheetHandler() {
        this.rows = new ArrayList<String>();
        this.inCell = false;
        this.inPhonetic = false;
        this.sheetName = "";
    }

    // 外部エンティティは読み込まない
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Each chunk is trimmed before appending, so a cell's text split over several callbacks is
        // joined without the spaces at the chunk edges.
        String line = new String(ch, start, length).trim();
        if (line.compareTo("") == 0) {
            line = "";
        }
        int row_sz = this.rows.size();
        if (row_sz > 0 && this.inCell && !this.inPhonetic) {
            this.rows.set(row_sz - 1, this.rows.get(row_sz - 1) + line);
        }
    }

    @Override
    public void endDocument() {
        System.out.println("endDocument");
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // Closing a Cell stops text collection until the next Cell opens.
        if (localName.trim().compareToIgnoreCase("cell") == 0) {
            this.inCell = false;
        }
        if (localName.trim().compareToIgnoreCase("PhoneticText") == 0) {
            this.inPhonetic = false;
        }
        System.out.println("endElement: " + qName);
    }

    @Override
    public void startDocument() {
        System.out.println("startDocument");
        this.rows.clear();
    }

    @Override
    public void startElement(String namespaceURI,
                             String localName, String qName, Attributes atts) {
        // The attribute name is matched case-insensitively and its value is trimmed.
        if (qName.trim().indexOf("Worksheet") == 0) {
            String attStr = atts.toString();
            int cnt = atts.getLength();
            String xal = null;
            for (int i = 0; i < cnt; i++) {
                xal = atts.getQName(i).trim();
                String tmpString = atts.getValue(i).trim();
                if (xal.compareToIgnoreCase("ss:name") == 0) {
                    this.sheetName = tmpString;
                }
            }
        }
        // Each row starts with the current sheet name so ItemLoader can tell sheets apart in one
        // flat list.
        if (localName.trim().compareToIgnoreCase("row") == 0) {
            this.rows.add(this.sheetName);
        }

        // The comma is added before any text, so a cell with no text still yields an empty field
        // and later cells keep their positions. This writes to the last row and so expects a Row
        // to be open already.
        if (localName.trim().compareToIgnoreCase("cell") == 0) {
            this.inCell = true;
            int row_sz = this.rows.size();
            this.rows.set(row_sz - 1, this.rows.get(row_sz - 1) + ",");

        }
        if (localName.trim().compareToIgnoreCase("PhoneticText") == 0) {
            this.inPhonetic = true;
        }

        String attStr = atts.toString();

        int cnt = atts.getLength();
        String xal = null;
        for (int i = 0; i < cnt; i++) {
            xal = atts.getLocalName(i);
            String attQName = atts.getQName(i);
            xal = atts.getValue(i);
            if (attQName.compareTo("Worksheet ss:Name") == 0) {
            }
        }
        System.out.println("startElement: " + qName);
    }
}
