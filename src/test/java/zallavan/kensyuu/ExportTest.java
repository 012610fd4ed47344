package zallavan.kensyuu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import zallavan.kensyuu.geodesy.CommonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zallavan.kensyuu.Outputs.*;

/** The XML ledger (print type 7) and the CSV export of the project's rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

	static File exportDir() {
		return new File(FilePaths.getStorageDocsDir() + "export");
	}

	@Test
	public void ledgerXmlFromPrintButton() throws Exception {
		InspectionRecord rec = sample();
		rec.treeList.add(row("ヒノキ", "4.0", 14, 2, "A社"));	// added to スギ's 4 m / 14 cm
		rec.treeList.add(row("スギ", "4.0", 30, 5, "A社"));		// beyond 25 cm: not on the ledger
		rec.treeList.add(row("スギ", "5.0", 14, 5, "A社"));		// beyond 4 m: not on the ledger
		ActKensyuuSystemActivity a = openProject("p7xml", rec);
		AppKensyuuApplication.configStore2.setString("帳票事業者名", "森林組合");
		((EditText) a.findViewById(R.id.zoksettei_nishumeiedt)).setText("荷主X");
		AppKensyuuApplication.configStore2.setString("帳票印刷タイプ", "7");
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		AlertDialog ask = shown();
		assertTrue(message(ask), message(ask).startsWith("検収帳票(XML)を出力しますか？"));
		answer(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("出力しました", ShadowToast.getTextOfLatestToast());

		String name = CommonUtil.nowFields().formatJapanese(0) + "_サンプル事業体_北沢";
		File xml = new File(exportDir(), name + ".xml");
		byte[] bytes = Files.readAllBytes(xml.toPath());
		assertFalse(new String(bytes, "MS932").contains("TAG_"));
		Map<String, List<String>> rows = rows(bytes);
		assertEquals(Arrays.asList("String:12"), rows.get("番号"));
		assertEquals(Arrays.asList("String:森林組合"), rows.get("事業者"));
		assertEquals(Arrays.asList("String:令和 6年"), rows.get("年度"));
		assertEquals(Arrays.asList("DateTime:2024-05-07T00:00:00.000"), rows.get("検収日"));
		assertEquals(Arrays.asList("DateTime:2024-05-09T00:00:00.000"), rows.get("受付日"));
		assertEquals(Arrays.asList("String:山田林業"), rows.get("出荷者"));
		assertEquals(Arrays.asList("String:荷主X"), rows.get("荷主"));
		assertEquals(Arrays.asList("String:北沢"), rows.get("現場名"));
		assertEquals(Arrays.asList("Number:8500"), rows.get("販売単価"));
		assertEquals(Arrays.asList("Number:1000"), rows.get("手数料単価"));
		// diameter rows 5..25, columns 2 m, 3 m, 4 m; no count leaves the cell without data
		assertEquals(Arrays.asList("", "", "Number:5"), rows.get("14"));
		assertEquals(Arrays.asList("", "", "Number:4"), rows.get("16"));
		assertEquals(Arrays.asList("", "", "Number:2"), rows.get("20"));
		assertEquals(Arrays.asList("", "Number:1", ""), rows.get("24"));
		assertEquals(Arrays.asList("", "", ""), rows.get("25"));
		assertNull(rows.get("30"));

		// The same export again gets _2; キャンセル writes nothing
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		answer(shown(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(exportDir(), name + "_2.xml").isFile());
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		answer(shown(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("キャンセルしました", ShadowToast.getTextOfLatestToast());
		assertEquals(2, exportDir().list((d, n) -> n.endsWith(".xml")).length);

		// a name with & and $ is written as it reads
		AppKensyuuApplication.configStore2.setString("帳票事業者名", "森林&組合$1");
		Panels.click(a.findViewById(R.id.kensyuuprinter));
		answer(shown(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("出力しました", ShadowToast.getTextOfLatestToast());
		rows = rows(Files.readAllBytes(new File(exportDir(), name + "_3.xml").toPath()));
		assertEquals(Arrays.asList("String:森林&組合$1"), rows.get("事業者"));
	}

	/** Each worksheet row as first cell -> the other cells as "type:text" ("" for a cell without data). */
	static Map<String, List<String>> rows(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Map<String, List<String>> rows = new HashMap<>();
		NodeList rowList = doc.getElementsByTagNameNS("*", "Row");
		for (int r = 0; r < rowList.getLength(); r++) {
			NodeList cells = ((Element) rowList.item(r)).getElementsByTagNameNS("*", "Cell");
			List<String> values = new ArrayList<>();
			for (int c = 0; c < cells.getLength(); c++) {
				NodeList data = ((Element) cells.item(c)).getElementsByTagNameNS("*", "Data");
				Element d = (Element) data.item(0);
				values.add(d == null ? "" : d.getAttributeNS("urn:schemas-microsoft-com:office:spreadsheet", "Type") + ":" + d.getTextContent());
			}
			rows.put(values.remove(0).replaceAll("^\\w+:", ""), values);
		}
		return rows;
	}

	static List<String> lines(File csv) throws Exception {
		return Arrays.asList(new String(Files.readAllBytes(csv.toPath()), "MS932").split("\r\n"));
	}

	static void csvForm(String text) throws Exception {
		Files.write(new File(FilePaths.getStorageDocsDir() + "csvform1.txt").toPath(), text.getBytes("MS932"));
	}

	/** Which optional columns the standard CSV layout has (settings page): 属性3 and 属性4 only. */
	static void optionalColumns() {
		ConfigStore cs = AppKensyuuApplication.configStore2;
		cs.setString("検収開始前属性１表示", "0");
		cs.setString("検収開始前属性２表示", "0");
		cs.setString("検収開始前属性３表示", "1");
		cs.setString("検収開始前属性４表示", "1");
		cs.setString("個別属３表示", "0");
	}

	/** The mail screen the app started (and takes it off the list), or null. */
	static Intent mailStarted(ActKensyuuSystemActivity a) {
		Intent mail = null;
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (started.intent.getComponent() != null
					&& started.intent.getComponent().getClassName().equals(be.solvifen.mailsousin.MainActivity.class.getName())) {
				mail = started.intent;
			}
		}
		return mail;
	}

	@Test
	public void csvFromSendButton() throws Exception {
		ActKensyuuSystemActivity a = openProject("p7csv", sample());
		optionalColumns();
		AppKensyuuApplication.configStore2.setString("sousin_csvmode", "1");
		Panels.click(a.findViewById(R.id.ml_sousin2));

		File csv = new File(exportDir(), "p7csv.csv");
		assertEquals(Arrays.asList(
				"2024年05月07日,,12,山田林業,A社,,スギ,4.0,14,3,0.234,,,,,第一土場,秋田,北沢,１０トン,,,",
				"2024年05月07日,,12,山田林業,A社,,スギ,4.0,20,2,0.320,,,,,第一土場,秋田,北沢,１０トン,,,",
				"2024年05月07日,,12,山田林業,A社,,スギ,3.0,24,1,0.173,,,,,第一土場,秋田,北沢,１０トン,,,",
				"2024年05月07日,,12,山田林業,A社,,ヒノキ,4.0,16,4,0.408,,,,,第一土場,秋田,北沢,１０トン,,,"), lines(csv));
		Intent mail = mailStarted(a);
		assertTrue(Arrays.asList(mail.getStringArrayExtra(be.solvifen.mailsousin.MainActivity.EXTRA_FILES)).contains(csv.getPath()));

		// A column csvform1.txt names wrongly stops the send with the error text, and no mail starts
		csvForm("樹高\r\n");
		Panels.click(a.findViewById(R.id.ml_sousin2));
		assertEquals("csvform1.txtファイルエラー\r\n[樹高]は規定項目にありません", ShadowToast.getTextOfLatestToast());
		assertNull(mailStarted(a));
	}

	/** csvform1.txt picks, orders and sorts the columns; the error texts; the rows of the other CSV modes. */
	@Test
	public void csvFormAndModes() throws Exception {
		InspectionRecord rec = sample();
		rec.treeList.add(row("スギ", "4.0", 8, 1, "A社"));
		ActKensyuuSystemActivity a = openProject("p7form", rec);
		optionalColumns();
		AppKensyuuApplication.configStore2.setString("属性３ＴＬ", "土場");
		File csv = new File(exportDir(), "p7form.csv");

		// sort keys by number (species as text, then diameter as a number), the title row from [属性タイトル]
		csvForm("// 列と並び順\r\n[属性タイトル]あり\r\n樹種,1\r\n径級,2\r\n本数\r\n属性3\r\n");
		assertEquals("success", a.exportData(1));
		assertEquals(Arrays.asList("樹種,径級,本数,土場", "スギ,8,1,第一土場", "スギ,14,3,第一土場", "スギ,20,2,第一土場",
				"スギ,24,1,第一土場", "ヒノキ,16,4,第一土場"), lines(csv));

		csvForm("樹種,x\r\n");
		assertEquals("csvform1.txtファイルエラー\r\n[樹種,x]のソート順が不正です", a.exportData(1));

		// mode 2 takes each row's volume from the stacked-pile (層積) measurements, one a row: here there are none
		new File(FilePaths.getStorageDocsDir() + "csvform1.txt").delete();
		assertEquals("CSVデータを作成できませんでした", a.exportData(2));

		// a project without counts exports one row of its header
		a.dataStore.treeList.clear();
		assertEquals("success", a.exportData(1));
		assertEquals(Arrays.asList("2024年05月07日,,12,山田林業,,,,,,,,,,,,第一土場,秋田,北沢,１０トン,,,"), lines(csv));
	}
}
