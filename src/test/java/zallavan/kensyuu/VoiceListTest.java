/*
 * Tests the workbook reader behind the voice tally. The first test builds a small spreadsheet XML
 * in memory, writes it to the cache folder and reads it with ExcelReader.readWorkbook. It then
 * compares each sheet's synonym groups as a describe string, and checks that a missing file gives
 * null and a reason. The second test starts the app and checks the list the app ships through
 * voiceEngine and matchSynonym.
 */
package zallavan.kensyuu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zallavan.kensyuu.excel.ExcelReader;
import zallavan.kensyuu.excel.ItemLoader;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;

/** The voice list reader (excel/ExcelReader, SheetHandler, ItemLoader) the voice tally rests on. */
@RunWith(RobolectricTestRunner.class)
public class VoiceListTest {
	static String row(String... cells) {
		StringBuilder b = new StringBuilder("<Row>");
		// Cell text is inserted without escaping, so cells built here must not contain '&' or '<'.
		for (String c : cells) b.append("<Cell><Data ss:Type=\"String\">").append(c).append("</Data></Cell>");
		return b.append("</Row>\n").toString();
	}

	static String describe(ArrayList<ItemLoader.SynonymGroup> groups) {
		StringBuilder b = new StringBuilder();
		// Each group becomes "kind:code=remark[values];", for example "1:18=18[じゅうはち];".
		for (ItemLoader.SynonymGroup g : groups) b.append(g.kind).append(':').append(g.code).append('=').append(g.remark).append(g.values).append(';');
		return b.toString();
	}

	@Test
	public void workbookSheetsBecomeSynonymGroups() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
				+ "<Worksheet ss:Name=\"ニュートラル\"><Table>\n"
				+ row("共通項目ジャンプ用", "径級", "径級", "けいきゅう")
				+ row("ここまで")
				+ "</Table></Worksheet>\n"
				+ "<Worksheet ss:Name=\"径級\"><Table>\n"
				+ row("備考", "コード", "", "ゆれ")                     // a 備考 (note) row is skipped
				+ "<Row><Cell><Data ss:Type=\"String\">その他</Data></Cell><Cell><Data ss:Type=\"String\">16</Data></Cell>"
				+ "<Cell><Data ss:Type=\"String\">16</Data></Cell><Cell><Data ss:Type=\"String\">じゅうろく;</Data></Cell>"
				+ "<Cell><Data ss:Type=\"String\">十六</Data><ss:PhoneticText>ジュウロク</ss:PhoneticText></Cell></Row>\n"
				+ row("共通項目その２", "18", "18", "じゅうはち")
				+ row("ここまで")
				+ row("その他", "20", "20", "にじゅう")                  // after ここまで: not read
				+ "</Table></Worksheet>\n</Workbook>\n";
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.xml");
		java.nio.file.Files.write(f.toPath(), xml.getBytes("UTF-8"));
		StringBuilder err = new StringBuilder();
		ItemLoader.Dictionary dic = ExcelReader.readWorkbook(RuntimeEnvironment.getApplication(), f.getPath(), err);
		assertEquals("", err.toString());
		// The その他 row gives kind 2 and the 共通項目その２ row kind 1. The 20 row after ここまで and the 備考
		// row are both missing.
		assertEquals("2:16=16[じゅうろく, 十六];1:18=18[じゅうはち];", describe(dic.getGroup("径級")));
		assertEquals("0:径級=径級[けいきゅう];", describe(dic.getGroup("ニュートラル")));

		// a file that is not there gives null and the reason
		assertNull(ExcelReader.readWorkbook(RuntimeEnvironment.getApplication(), f.getPath() + ".none", err));
		assertNotEquals("", err.toString());
	}

	/** The list the app ships (asset onsei_genbokulist.xml, copied to SystemCache at start) covers the tally's diameters. */
	@Test
	public void shippedListKnowsEveryDiameterClass() {
		ActKensyuuSystemActivity a = TestHost.startMain();
		ArrayList<ItemLoader.SynonymGroup> keikyuu = a.voiceEngine.getSynonymGroups("径級");
		// The shipped list gives 150 groups for 径級.
		assertEquals(150, keikyuu.size());
		ScreenTypes.BaseScreen screen = new ScreenTypes.BaseScreen("径級");
		screen.synonymGroups = keikyuu;
		StringBuilder value = new StringBuilder();
		assertEquals("16", screen.matchSynonym("じゅうろく", value));
		// With no matching synonym, matchSynonym returns the empty string.
		assertEquals("", screen.matchSynonym("あいうえお", value));
		assertFalse(a.voiceEngine.getSynonymGroups("ニュートラル").isEmpty());
	}
}
