package norririo.maruta.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.camera.model.IndexedDouble;
import norririo.maruta.camera.model.SavablePoint;
import zallavan.kensyuu.DataItem;
import zallavan.kensyuu.QuestionSet;
import zallavan.kensyuu.TestHost;

import static org.junit.Assert.*;

/** The log-end measurement data layer, one test per job, from SousekiApplication.initData()/getDataStore(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarutaJobsTest {

	/** The application object as the app has it (AppKensyuuApplication extends SousekiApplication), freshly initialised. */
	static SousekiApplication app() {
		SousekiApplication app = (SousekiApplication) RuntimeEnvironment.getApplication();
		app.initData();
		return app;
	}

	/** A truck 2.0 m wide (the reference line's length) and species 0 of row 0 with the given length and void rate. */
	static CCoordinateManage row0(SousekiApplication app, double zaichou, double kuugeki) {
		app.getCalcConfig().SetVehicleData(new CVehicle(2.0, 6.0, 2.5, 0, 1, "4t車"));
		CWood wood = app.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0);
		wood.SetZaichou(zaichou);
		wood.SetKuugeki(kuugeki);
		return app.getDataStore().getCoordManage(0);
	}

	/** Reference line of 500 px: with the 2.0 m truck that is 250 px a metre. */
	static void referenceLine(CCoordinateManage cm) {
		cm.GetKijunPnt()[0].SetPoint(100, 600);
		cm.GetKijunPnt()[1].SetPoint(600, 600);
	}

	static ArrayList<JDCircleKeikyuu> circles(double... xyr) {
		ArrayList<JDCircleKeikyuu> list = new ArrayList<>();
		for (int i = 0; i < xyr.length; i += 3) {
			list.add(new JDCircleKeikyuu(xyr[i], xyr[i + 1], xyr[i + 2], 0));
		}
		return list;
	}

	static DataItem item(String name, DataItem.ItemType type, String... values) {
		DataItem d = new DataItem();
		d.name = name;
		d.kana = name;
		d.values = new ArrayList<>(Arrays.asList(values));
		d.displayValues = new ArrayList<>(Arrays.asList(values));
		d.setType(type);
		return d;
	}

	/** The inspection app's master lists as default.dnz gives them (QuestionSet.toBundle). */
	static QuestionSet questions() {
		QuestionSet q = new QuestionSet();
		q.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE, -1, item("4t車", DataItem.ItemType.DNZTYPE_VEHICLE, "0001", "2.00", "6.00", "2.50"));
		q.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1, item("スギ", DataItem.ItemType.DNZTYPE_WOOD, "0001", "4.00", "0.60"));
		q.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD, -1, item("ヒノキ", DataItem.ItemType.DNZTYPE_WOOD, "0002", "3.00", "0.65"));
		q.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_KEIKYUU, -1, item("径級", DataItem.ItemType.DNZTYPE_KENSHUU,
				"30", "14", "16", "18", "20", "22", "24", "26", "28"));
		q.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_ZAICHOU, -1, item("材長", DataItem.ItemType.DNZTYPE_KENSHUU, "2.00", "4.00"));
		return q;
	}

	/** The intent ImageGridLayout builds: extra "Path" plus the master lists. */
	static Intent intent(String photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActFreedPictActivity.class);
		intent.putExtra("Path", photo);
		intent.putExtras(questions().toBundle());
		return intent;
	}

	static String photo() {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/log.jpg");
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff506030);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f.getPath();
	}

	/** The measurement screen as the photo list starts it; it re-initialises the data and reads the master lists. */
	static ActFreedPictActivity start() {
		TestHost.device();
		ActFreedPictActivity a = Robolectric.buildActivity(ActFreedPictActivity.class, intent(photo())).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return a;
	}

	/** Settings: the reference length follows the load type (truck width or dump length). */
	@Test
	public void calculationSettings() {
		SousekiApplication app = app();
		CCalcConfig config = app.getCalcConfig();
		assertEquals(3, config.GetWoodMaster().size());
		assertTrue(config.GetWoodMaster().get(0).GetUseFlg());
		assertFalse(config.GetWoodMaster().get(1).GetUseFlg());
		assertEquals(0, config.GetVehicleDumpLoadType());

		config.SetVehicleData(new CVehicle(2.0, 6.0, 2.5, 0, 1, "4t車"));
		assertEquals(2.0, config.GetKijunLengthByLoadType(), 0);
		config.SetVehicleDumpLoadType(1);
		assertEquals("the dump's 1.0 m set by initData", 1.0, config.GetKijunLengthByLoadType(), 0);
		config.GetDumpData().SetBaseLength(3.5);
		assertEquals(3.5, config.GetKijunLengthByLoadType(), 0);
	}

	/**
	 * Manual table. Base 500 px = 2.0 m (0.004 m/px); heights 0.8, 1.0, 0.72 m at 0.4, 1.2, 1.6 m:
	 * areas 0.16 + 0.72 + 0.344 + 0.144 = 1.368 m2; x 4 m x 0.6 per row: 0.384 + 1.728 + 0.826 + 0.346 = 3.284 m3.
	 */
	@Test
	public void manualPileVolumeTable() {
		SousekiApplication app = app();
		app.getDataStore().setMakeType(CoordSetManager.MakeType.MAKETYPE_MANUAL);
		CCoordinateManage cm = row0(app, 4.0, 0.6);
		referenceLine(cm);
		CCoordMakeManual manual = cm.GetCoordMakeManage()[0].getCoordMakeManual();
		manual.GetBasePnt()[0].SetPoint(100, 500);
		manual.GetBasePnt()[1].SetPoint(600, 500);
		assertTrue(manual.SortInsertPnt(new JFPoint2(400, 250, 1)));
		assertTrue(manual.SortInsertPnt(new JFPoint2(200, 300, 0)));
		assertTrue(manual.SortInsertPnt(new JFPoint2(500, 320, 2)));

		assertEquals(CoordSetManager.MakeResult.RESULT_SUC_MANUAL, app.getDataStore().checkMakeResult(0));
		app.getDataStore().calcSouseki(0);
		CalcTable table = manual.GetCoordManualExport();
		ArrayList<CalcRow> rows = table.getRows();
		assertEquals(5, rows.size());
		assertEquals("0.4000 * 0.8000 / 2", rows.get(0).getFormula());
		assertEquals("0.8000 * (0.8000 + 1.0000) / 2", rows.get(1).getFormula());
		double[] area = {0.16, 0.72, 0.344, 0.144};
		double[] timber = {0.384, 1.728, 0.826, 0.346};
		for (int i = 0; i < 4; i++) {
			assertEquals(area[i], rows.get(i).getArea(), 1e-9);
			assertEquals(area[i] * 4, rows.get(i).getLayer(), 1e-9);
			assertEquals(0.6, rows.get(i).getVoidRatio(), 0);
			assertEquals(timber[i], rows.get(i).getTimber(), 1e-9);
		}
		assertEquals("合計", rows.get(4).getFormula());
		assertEquals(1.368, table.getTotalArea(), 1e-9);
		assertEquals(5.472, rows.get(4).getLayer(), 1e-9);
		assertEquals(3.284, table.getTotalVolume(), 1e-9);
		String report = table.buildReportText(0);
		assertTrue(report, report.startsWith("\"車種 4t車  積載高さ  2.5m\n積み方  縦積み"));
		assertTrue(report, report.contains("材長 4.0m"));
		assertTrue(report, report.contains("3.284\n\""));
	}

	/**
	 * Per-log volumes. 250 px a metre: radius 25 px is 20 cm across (class 20), 27 px 21.6 cm (class 20),
	 * 30 px 24 cm (class 24). 末口二乗法, 4 m: 0.2^2 x 4 = 0.160 each, 0.24^2 x 4 = 0.2304 -> 0.230.
	 */
	@Test
	public void perLogVolumeByDiameterClass() {
		ActFreedPictActivity a = start();
		SousekiApplication app = (SousekiApplication) a.getApplication();
		CCoordinateManage cm = row0(app, 4.0, 0.6);
		referenceLine(cm);
		CCoordMakeAuto auto = cm.GetCoordMakeManage()[0].getCoordMakeAuto();
		auto.SetCircleList(circles(100, 100, 25, 200, 100, 27, 300, 100, 30));

		assertEquals(CCoordinateManage.CalcResult.CALC_ERR_NOTGAISHUU, app.getDataStore().calcSouseki(0));
		HashMap<Integer, IndexedDouble> byClass = auto.GetHashTanbokuZaiseki();
		assertEquals(2, byClass.size());
		assertEquals(2, byClass.get(20).getIndex());
		assertEquals(0.32, byClass.get(20).getValue(), 1e-9);
		assertEquals(1, byClass.get(24).getIndex());
		assertEquals(0.23, byClass.get(24).getValue(), 1e-9);
		assertEquals(0.55, auto.GetTanbokuZaiseki(), 1e-9);
		assertEquals(20, auto.GetCircleList().get(1).Keikyuu, 0);
		assertEquals(24, auto.GetCircleList().get(2).Keikyuu, 0);

		assertEquals(24, cm.CalcKeikyuuByRadius(30));
		assertEquals(30, cm.CalcRadiusByKeikyuu(24));
		CDNZDataMaster dnz = a.getDnzData();
		assertEquals(26, dnz.GetKeikyuuUpDown(24, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG));
		assertEquals(22, dnz.GetKeikyuuUpDown(24, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL));
	}

	/** The outline of three touching logs encloses them; area in m2 and volume = area x 4 m x 0.6. */
	@Test
	public void outlineOfAPile() {
		SousekiApplication app = app();
		CCoordinateManage cm = row0(app, 4.0, 0.6);
		referenceLine(cm);
		CCoordMakeAuto auto = cm.GetCoordMakeManage()[0].getCoordMakeAuto();
		auto.SetCircleList(circles(100, 100, 30, 160, 100, 28, 130, 150, 29));

		assertTrue(app.getDataStore().makeAutoGaishuu(0));
		ArrayList<ArrayList<SavablePoint>> outline = auto.GetPntGaishuu();
		assertEquals(1, outline.size());
		double minX = 1e9, maxX = -1e9, minY = 1e9, maxY = -1e9;
		for (SavablePoint p : outline.get(0)) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}
		assertEquals(70, minX, 1.0);
		assertEquals(188, maxX, 1.0);
		assertEquals(70, minY, 1.0);
		assertEquals(179, maxY, 1.0);

		assertEquals(CoordSetManager.MakeResult.RESULT_SUC_AUTO_AREA, app.getDataStore().checkMakeResult(0));
		assertEquals(CCoordinateManage.CalcResult.CALC_ERR_SUCCESS, app.getDataStore().calcSouseki(0));
		double area = auto.GetGaishuuMenseki();
		// more than the three discs (r 0.12, 0.112, 0.116 m; their overlaps are tiny), less than their convex hull
		// (triangle of the centres 1500 px2 + its perimeter 176.6 px x 30 px + a 30 px disc = 9625 px2 = 0.154 m2)
		assertTrue("" + area, area > Math.PI * (0.12 * 0.12 + 0.112 * 0.112 + 0.116 * 0.116));
		assertTrue("" + area, area < 0.154);
		assertEquals("rounded to 3 places like every area shown", Math.round(area * 1000) / 1000.0, area, 0);
		assertEquals(Math.round(area * 2.4 * 1000) / 1000.0, auto.GetGaishuuZaiseki(), 1e-9);
	}

	/** Overlapping neighbours shrink, the nearest circle, and the detection history replayed into row 0. */
	@Test
	public void circleFittingAndHistory() {
		ActFreedPictActivity a = start();
		SousekiApplication app = (SousekiApplication) a.getApplication();
		CCoordinateManage cm = app.getDataStore().getCoordManage(0);
		CCoordMakeAuto auto = cm.GetCoordMakeManage()[0].getCoordMakeAuto();
		auto.SetCircleList(circles(0, 0, 30, 50, 0, 25));
		assertEquals(5, cm.GetRinsetsuCircleRadius(new JFPoint(0, 0), 0, 0, true).get(0).getDistance(), 1e-9);

		// 10 px overlap, shared half and half (both stay above the 35 px minimum)
		auto.SetCircleList(circles(0, 0, 60, 100, 0, 50, 300, 0, 40));
		Record record = new Record();
		cm.ChangeCircleRadiusByRinsetuCircle(record, true);
		assertEquals(55, auto.GetCircleList().get(0).radius, 1e-9);
		assertEquals(45, auto.GetCircleList().get(1).radius, 1e-9);
		assertEquals(40, auto.GetCircleList().get(2).radius, 0);
		assertEquals("one circle adjusted", 1, record.getFirstIndex());
		assertEquals("no heavy overlap", 0, record.getSecondIndex());
		assertSame(auto.GetCircleList().get(2), cm.GetNearCircle(new SavablePoint(280, 10)));

		CircleHistoryManager history = a.getEditMode().getOptionStore();
		history.clear();
		for (int i = 0; i < 3; i++) {
			Record r = new Record();
			r.setKeikyuuList(circles(100 + i * 200, 100, 40, 100 + i * 200, 300, 40));
			r.setValue(50 + 25 * i);
			history.addSnapshot(r);
		}
		assertEquals(3, history.getSnapshotCount());
		history.selectStep(1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ArrayList<JDCircleKeikyuu> shown = cm.GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList();
		assertEquals(2, shown.size());
		assertEquals(300, shown.get(0).x, 0);
		// the merge keeps the first snapshots' circles that do not overlap (the last snapshot is left out)
		history.selectStep(7);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shown = cm.GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList();
		assertEquals(4, shown.size());
		// 6番目 (step 5) with only three snapshots applies nothing
		history.selectStep(5);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(4, cm.GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList().size());
	}

	/**
	 * The verification file. 確定 (PictEditView VIEW_ACT_SIX) writes VERIFI_DATA/<photo>.txt with the circles
	 * collected after detection and the final ones; the verification buttons (history steps 8 and 9) read it back.
	 */
	@Test
	public void verificationFileRoundTrip() {
		ActFreedPictActivity a = start();
		SousekiApplication app = (SousekiApplication) a.getApplication();
		CCoordinateManage cm = app.getDataStore().getCoordManage(0);
		CCoordMakeAuto auto = cm.GetCoordMakeManage()[0].getCoordMakeAuto();
		auto.SetCircleList(circles(120, 80, 15, 200, 90, 20));
		CircleDataFile file = cm.GetVerification();
		file.collectCircles();
		auto.GetCircleList().get(1).radius = 22;                   // the user's edits
		auto.GetCircleList().add(new JDCircleKeikyuu(300, 95, 18, 0));
		String photo = app.getCalcConfig().GetWoodMaster().get(0).GetFilePath();
		String path = SousekiApplication.VERIFY_DATA_PATH + "/" + FileUtil.getPathPart(photo, 1) + ".txt";
		assertTrue(path, path.endsWith("/VERIFI_DATA/log.txt"));
		assertTrue(file.save(path));

		ArrayList<String> lines = new ArrayList<>();
		FileUtil.readLines(path, lines);
		assertEquals(Arrays.asList("<!--認識円最小最大-->", "0.0, 0.0, 35.0", "0.0, 0.0, 80.0", "<!--基準線を使用-->",
				"<!--ユーザ修正前認識結果-->", "120.0, 80.0, 15.0", "200.0, 90.0, 20.0",
				"<!--最終確定認識結果-->", "120.0, 80.0, 15.0", "200.0, 90.0, 22.0", "300.0, 95.0, 18.0", ""), lines);

		auto.SetInitialize();
		CircleHistoryManager history = a.getEditMode().getOptionStore();
		history.selectStep(8);
		assertEquals(2, auto.GetCircleList().size());
		assertEquals(20, auto.GetCircleList().get(1).radius, 0);
		history.selectStep(9);
		assertEquals(3, auto.GetCircleList().size());
		assertEquals(22, auto.GetCircleList().get(1).radius, 0);
	}

	/** The master lists of the inspection app's intent: species, vehicle and the sorted class list. */
	@Test
	public void masterListsFromTheIntent() {
		Intent intent = intent("/sdcard/DCIM/log.jpg");
		CDNZDataMaster dnz = new CDNZDataMaster();
		dnz.SetSmzIntentData(intent, CDNZDataMaster.INTENT_DATA_VEHICLE);
		dnz.SetSmzIntentData(intent, CDNZDataMaster.INTENT_DATA_WOOD);
		dnz.SetSmzIntentData(intent, CDNZDataMaster.INTENT_DATA_KEIKYUU);
		dnz.SetSmzIntentData(intent, CDNZDataMaster.INTENT_DATA_ZAICHOU);
		assertEquals(2, dnz.GetWoodDataArray().size());
		assertEquals("ヒノキ", dnz.GetWoodDataArray().get(1).GetTitle());
		assertEquals(Arrays.asList("0002", "3.00", "0.65"), dnz.GetWoodDataArray().get(1).GetSelector());
		assertEquals("2.00", dnz.GetVehicleDataArray().get(0).GetSelector().get(1));
		assertEquals(Arrays.asList("14", "16", "18", "20", "22", "24", "26", "28", "30"),
				dnz.GetKeikyuuDataArray().get(0).GetSelector());
		assertEquals(30, dnz.GetKeikyuuUpDown(28, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG));
		assertEquals("4.00", dnz.GetZaichouDataArray().GetSelector().get(1));

		Bundle back = dnz.SetSmzIntentData();
		assertEquals("2", back.getString("WoodCnt"));
		assertEquals("ヒノキ", back.getBundle("Wood1").getString("WoodTitle"));
	}
}
