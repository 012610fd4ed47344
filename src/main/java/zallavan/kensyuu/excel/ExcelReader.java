/*
 * Parses a spreadsheet saved as XML at the given path with a namespace-aware SAX parser and lets
 * SheetHandler collect one comma-joined string per row. It then hands those rows to a fresh
 * ItemLoader and returns that loader's dictionary. Any exception from setup, parsing or loading is
 * caught, its text is written into lastError and null is returned, so callers test for null and
 * read the message from the builder.
 */
package zallavan.kensyuu.excel;

import android.content.Context;
import android.net.Uri;

import zallavan.kensyuu.geodesy.CalendarDate;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ExcelReader {

    public static ItemLoader.Dictionary dictionary =  new ItemLoader.Dictionary();

    public static ItemLoader.Dictionary readWorkbook(Context context, String sheetName, StringBuilder lastError) {
        // Cleared first so that an empty builder after the call means the last read succeeded.
        lastError.setLength(0);
        ItemLoader loader = new ItemLoader();
        try {
            long startTime = CalendarDate.nowFileTime();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Needed because SheetHandler matches elements by local name, which a parser without
            // namespace support may leave empty.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            try {
                File xmlFile = new File(sheetName);
                boolean exists = xmlFile.exists();

                // The path is turned into a file URI string because parse(String, handler) takes a
                // system ID rather than a plain path.
                Uri sheetUri = Uri.fromFile(xmlFile);
                String sheetUriTxt = sheetUri.toString();

                SheetHandler handler = new SheetHandler();
                parser.parse(sheetUriTxt, handler);

                // Edits handler.rows in place while building the dictionary.
                loader.loadEntries(context, handler.rows);

                long endTime = CalendarDate.nowFileTime();

                String tempPath = "";
                boolean cleanupNeeded = tempPath.compareTo("") != 0;
                if (cleanupNeeded) {
                    File tmpFile = new File(tempPath);
                    tmpFile.delete();
                }
            } catch (IOException e) {
                lastError.append(e.toString());
                return null;
            } catch (SAXException e2) {
                lastError.append(e2.toString());
                return null;
            }
        } catch (SAXException e3) {
            lastError.append(e3.toString());
            return null;
        } catch (ParserConfigurationException e4) {
            lastError.append(e4.toString());
            return null;
        } catch (Throwable t) {
            lastError.append(t.toString());
            return null;
        }

        return loader.dictionary;
    }
}
