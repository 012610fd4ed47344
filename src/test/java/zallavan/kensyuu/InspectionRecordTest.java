/*
 * Round-trips InspectionRecord through a temporary .ksv file for each form it supports, and
 * hand-writes older and malformed files to check how they load. AppKensyuuApplication.pendingCount
 * is set before each load to act as the running app's mode: 20 timber, 10 forest, 30 general. load
 * returns 1 when it reads the file. When the file's form belongs to another mode it returns -6 or
 * -7 instead, as the assertions show. The malformed cases return -2, -4 or -8. Files are read and
 * written as MS932, and the first line is the version and form header.
 */
package zallavan.kensyuu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;

/** The project file (.ksv) in each format InspectionRecord writes or reads. */
@RunWith(RobolectricTestRunner.class)
public class InspectionRecordTest {

	File file;

	@Before
	public void file() throws Exception {
		// @Before gives each test a fresh temporary file, so one test's content never leaks into
		// another.
		file = File.createTempFile("project", ".ksv");
	}

	List<String> lines() throws Exception {
		return Files.readAllLines(file.toPath(), Charset.forName("MS932"));
	}

	void write(String text) throws Exception {
		// Hand-written fixtures use \n, which is turned into CRLF line endings and MS932 bytes
		// before writing.
		Files.write(file.toPath(), text.replace("\n", "\r\n").getBytes("MS932"));
	}

	InspectionRecord load(int expected) {
		InspectionRecord rec = new InspectionRecord();
		// The return code is asserted here, so callers pass the code they expect and get the
		// parsed record back.
		assertEquals(expected, InspectionRecord.load(file.getPath(), rec));
		return rec;
	}

	/**
	 * The remaining columns are fixed, so only species, length, grade, diameter and count differ
	 * between rows.
	 */
	static ExportRow row(String species, String length, String grade, String diameter, int count) {
		ExportRow r = new ExportRow();
		r.name = species;
		r.value = length;
		r.code = grade;
		r.amount = diameter;
		r.category = "曲";
		r.memo = "丸";
		r.sub1 = "s1";
		r.sub2 = "s2";
		r.sub3 = "s3";
		r.count = count;
		return r;
	}

	@Test
	public void timberV300KeepsHeaderRowsPhotosAndPiles() throws Exception {
		// 20 selects timber, the form a new InspectionRecord is saved in when formType is left
		// unset.
		AppKensyuuApplication.pendingCount = 20;
		InspectionRecord rec = new InspectionRecord();
		rec.examDate = "2024/05/01";
		rec.receiptDate = "2024/05/02";
		rec.degree = "35.1 139.2";
		rec.shipper = "出材A";
		rec.examiner = "佐藤";
		rec.lotNumber = "12";
		rec.treeSpecies = "スギ";
		rec.lumberLength = "4.0";
		rec.attr1 = "a1";
		rec.attr2 = "a2";
		rec.attr3 = "a3";
		rec.attr4 = "a4";
		rec.trackType = "4t";
		rec.siteName = "山田";
		rec.mlNumber = 3;
		rec.photoIndex = 5;
		rec.mlSendDate = "2024/05/03";
		rec.customAttr1 = "c1";
		rec.customAttr2 = "c2";
		rec.customAttr3 = "c3";
		rec.treeList.add(row("スギ", "4.0", "A", "16", 2));
		rec.treeList.add(row("ヒノキ", "3.0", "B", "20", 1));
		PhotoRecord photo = new PhotoRecord();
		photo.name = "p1.jpg";
		photo.count = 2;
		photo.timestamp = 1700000000L;
		photo.flag = 1;
		rec.photoList.add(photo);
		PillarReport pile = new PillarReport();
		pile.setTitle("pile1");
		pile.setTimestamp(1700000001L);
		pile.setMakeType(PillarReport.MakeType.MAKETYPE_MANUAL);
		pile.setSiteName("山田");
		pile.setWidth(2.5);
		pile.setDepth(1.5);
		pile.setCount(30);
		pile.setHeight(1.2);
		pile.setVolume(4.5);
		pile.setLabel("ラベル");
		pile.setMemo("一行目\n二行目");
		pile.setRemarkFirst("r1");
		pile.setRemarkSecond("r2");
		rec.getStore().putAt(-1, pile);
		assertTrue(InspectionRecord.save(file.getPath(), rec));
		// Timber files start with the header "v3.00,木材検収"; forest files start "v2.1,森林調査" and
		// general files "v2,汎用".
		assertEquals("v3.00,木材検収", lines().get(0));

		InspectionRecord got = load(1);
		assertEquals(InspectionRecord.TYPE_TIMBER, got.formType);
		assertEquals(
				"2024/05/01|2024/05/02|35.1 139.2|出材A|佐藤|12|スギ|4.0|a1|a2|a3|a4|4t|山田|3|5|2024/05/03|c1|c2|c3",
				String.join("|", got.examDate, got.receiptDate, got.degree, got.shipper, got.examiner, got.lotNumber,
						got.treeSpecies, got.lumberLength, got.attr1, got.attr2, got.attr3, got.attr4, got.trackType,
						got.siteName, "" + got.mlNumber, "" + got.photoIndex, got.mlSendDate, got.customAttr1,
						got.customAttr2, got.customAttr3));
		assertEquals(2, got.treeList.size());
		ExportRow r = got.treeList.get(1);
		assertEquals("ヒノキ|3.0|B|20|曲|丸|s1|s2|s3|1", String.join("|", r.name, r.value, r.code, r.amount, r.category,
				r.memo, r.sub1, r.sub2, r.sub3, "" + r.count));
		// Photos are compared through toString, which covers the name, count, timestamp and flag
		// together.
		assertEquals(photo.toString(), got.photoList.get(0).toString());
		PillarReport p = got.getStore().getRows().get(0);
		assertEquals("pile1|山田|30|4.5|一行目\n二行目|r1|r2", String.join("|", p.getTitle(), p.getSiteName(),
				"" + p.getCount(), "" + p.getVolume(), p.getMemo(), p.getRemarkFirst(), p.getRemarkSecond()));
		// Width is a double, so it is compared with a 1e-9 tolerance rather than exactly.
		assertEquals(2.5, p.getWidth(), 1e-9);

		// the file is the timber form: another mode's app refuses it
		AppKensyuuApplication.pendingCount = 10;
		// The same timber file loaded by the forest-mode app gives -7.
		load(-7);
	}

	@Test
	public void forestV21AndGeneralV2() throws Exception {
		AppKensyuuApplication.pendingCount = 10;
		InspectionRecord rec = new InspectionRecord();
		rec.formType = InspectionRecord.TYPE_FOREST;
		rec.jobName = "間伐";
		rec.owner = "山本";
		rec.forestAttr = "人工林";
		rec.examiner = "佐藤";
		rec.treeNumber = 7;
		rec.treeSpecies2 = "スギ";
		rec.treeHeight = "18";
		ExportRow tree = new ExportRow();
		tree.prefix = "A";
		tree.suffix = "1";
		tree.code = "12";
		tree.name = "スギ";
		tree.grade = "2";
		tree.kind = "k";
		tree.category = "c";
		tree.memo = "m";
		rec.treeList.add(tree);
		assertTrue(InspectionRecord.save(file.getPath(), rec));
		assertEquals("v2.1,森林調査", lines().get(0));
		InspectionRecord got = load(1);
		assertEquals("間伐|山本|人工林|佐藤|7|スギ|18", String.join("|", got.jobName, got.owner, got.forestAttr,
				got.examiner, "" + got.treeNumber, got.treeSpecies2, got.treeHeight));
		ExportRow t = got.treeList.get(0);
		assertEquals("A|1|12|スギ|2|k|c|m", String.join("|", t.prefix, t.suffix, t.code, t.name, t.grade, t.kind, t.category, t.memo));
		AppKensyuuApplication.pendingCount = 20;
		// A forest file loaded by the timber-mode app gives -6; a general file gets the same code
		// further down.
		load(-6);

		AppKensyuuApplication.pendingCount = 30;
		rec = new InspectionRecord();
		rec.formType = InspectionRecord.TYPE_GENERAL;
		rec.examDate = "2024/06/01";
		rec.attr1 = "x";
		rec.attr2 = "y";
		rec.attr3 = "z";
		ExportRow g = new ExportRow();
		g.code = "1";
		g.tag = "t";
		g.value = "2.5";
		g.memo = "m";
		g.extra = "e";
		rec.treeList.add(g);
		assertTrue(InspectionRecord.save(file.getPath(), rec));
		assertEquals("v2,汎用", lines().get(0));
		got = load(1);
		assertEquals("2024/06/01|x|y|z", String.join("|", got.examDate, got.attr1, got.attr2, got.attr3));
		assertEquals("1|t|2.5|m|e", String.join("|", got.treeList.get(0).code, got.treeList.get(0).tag,
				got.treeList.get(0).value, got.treeList.get(0).memo, got.treeList.get(0).extra));
		AppKensyuuApplication.pendingCount = 20;
		load(-6);
	}

	@Test
	public void olderTimberFilesAreRead() throws Exception {
		AppKensyuuApplication.pendingCount = 20;
		// version 1: fixed lines, then "data" and rows of 6
		write("file version 1.00,一般\n2020/01/01\n出材B\n鈴木\nx1\nx2\nx3\njob\nowner\nforest\ndata\nスギ,4.0,A,16,曲,丸\n");
		// Version 1 has no count column, so each row's count comes back as 1, and treeSpecies is
		// taken from the first row.
		InspectionRecord v1 = load(1);
		assertEquals("2020/01/01|出材B|鈴木|x1", String.join("|", v1.examDate, v1.shipper, v1.examiner, v1.attr1));
		assertEquals("スギ", v1.treeSpecies);
		assertEquals(1, v1.treeList.get(0).count);

		// v2.0: rows of 6; v2.9: with a count; v2.91: with two attributes; the photos in "写真"
		String head = ",木材検収\n検収日,2021/02/02\n出材者,出材C\n検収実施者,高橋\n写真,a.jpg/b.jpg\ndata,1\n";
		write("v2" + head + "スギ,4.0,A,16,曲,丸\n");
		assertEquals(1, load(1).treeList.get(0).count);
		write("v2.9" + head + "スギ,4.0,A,16,曲,丸,5\n");
		assertEquals(5, load(1).treeList.get(0).count);
		write("v2.91" + head + "スギ,4.0,A,16,曲,丸,s1,s2,6\n");
		InspectionRecord v291 = load(1);
		// In v2.91 rows, s1 and s2 come before the count, so the ninth column is the count: 6.
		assertEquals("s2|6", v291.treeList.get(0).sub2 + "|" + v291.treeList.get(0).count);
		assertEquals("a.jpg", v291.photoList.get(0).name);
		// The "写真" value is split on "/", which gives two photo records, a.jpg first.
		assertEquals(2, v291.photoList.size());
		assertEquals("高橋", v291.examiner);
	}

	@Test
	public void malformedFilesAreRefused() throws Exception {
		AppKensyuuApplication.pendingCount = 20;
		// The codes group the faults: -2 for a version this app does not read, -4 for content it
		// cannot parse, and -8 for a row of the wrong width.
		write("v3.00,木材検収\n検収日,x\n");
		load(-4);   // too short
		write("file version 9.00,一般\na\nb\nc\nd\ne\n");
		load(-2);   // unknown old header
		write("v3.01,木材検収\n検収日,x\n出材者,y\n検収実施者,z\ndata,0\n");
		load(-2);   // newer than this app
		write("v3.00,材木\n検収日,x\n出材者,y\n検収実施者,z\ndata,0\n");
		load(-4);   // unknown form
		write("v3.00,木材検収\n検収日,x\n出材者,y\nML番号,三\ndata,0\n");
		load(-4);   // a number that is not one
		AppKensyuuApplication.pendingCount = 10;
		write("v2.1,森林調査\n検収日,x\n番号,1\n樹高,3\ndata,1\nA,1,12,スギ\n");
		load(-8);   // a forest row of the wrong width
	}
}
