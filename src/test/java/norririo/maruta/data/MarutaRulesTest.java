package norririo.maruta.data;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.R;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.arcpath.Circle;
import norririo.maruta.arcpath.GeometryMath;
import norririo.maruta.arcpath.PathLoader;
import norririo.maruta.camera.model.IndexedDouble;
import norririo.maruta.camera.model.SavablePoint;
import zallavan.kensyuu.DataItem;
import zallavan.kensyuu.QuestionSet;

import static norririo.maruta.data.MarutaJobsTest.*;
import static org.junit.Assert.*;

/** The rules, branches and error paths the measurement jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarutaRulesTest {

	/** Load type 0 / the vehicle radio take the truck (width when loaded lengthwise, else length); 1 / the field radio the dump. */
	@Test
	public void referenceLengthFollowsTheLoadType() {
		CCalcConfig config = app().getCalcConfig();
		config.SetVehicleData(new CVehicle(2.0, 6.0, 2.5, 0, 1, "4t車"));
		config.GetDumpData().SetBaseLength(3.5);
		config.SetVehicleDumpLoadType(R.id.radioVehicle);
		assertEquals(2.0, config.GetKijunLengthByLoadType(), 0);
		config.SetVehicleDumpLoadType(R.id.radioField);
		assertEquals(3.5, config.GetKijunLengthByLoadType(), 0);
		config.SetVehicleDumpLoadType(0);
		config.GetVehicleData().SetVehicleLoadType(1);
		assertEquals("横積み", config.GetVehicleData().GetVehicleLoadTypeByStr());
		assertEquals(6.0, config.GetKijunLengthByLoadType(), 0);

		// rate-split mode: the species pair of a row in use gets 1.0 / 0.0, back to unset when switched off
		CWoodMaster row0 = config.GetWoodMaster().get(0);
		config.ChangeRateSplitMode(true);
		assertEquals(1.0, row0.GetWoodData().get(0).GetRateSplit(), 0);
		assertEquals(0.0, row0.GetWoodData().get(1).GetRateSplit(), 0);
		assertEquals("rows not in use keep theirs", Double.MAX_VALUE, config.GetWoodMaster().get(1).GetWoodData().get(0).GetRateSplit(), 0);
		config.ChangeRateSplitMode(false);
		assertEquals(Double.MAX_VALUE, row0.GetWoodData().get(1).GetRateSplit(), 0);
	}

	/** The manual table refuses to work without its inputs, in this order, and the rate split scales each section. */
	@Test
	public void manualTableChecksAndRateSplit() {
		SousekiApplication app = app();
		CoordSetManager store = app.getDataStore();
		store.setMakeType(CoordSetManager.MakeType.MAKETYPE_MANUAL);
		CCoordinateManage cm = row0(app, 4.0, 0.6);
		CCoordMakeManual manual = cm.GetCoordMakeManage()[0].getCoordMakeManual();
		manual.GetBasePnt()[0].SetPoint(100, 500);
		manual.GetBasePnt()[1].SetPoint(600, 500);
		assertEquals(CoordSetManager.MakeResult.RESULT_ERR_KIJUN, store.checkMakeResult(0));
		assertFalse(manual.GetCoordManualExport().calculate(0, 0));
		referenceLine(cm);
		assertEquals(CoordSetManager.MakeResult.RESULT_ERR_MANUAL_PNT_NOT, store.checkMakeResult(0));
		assertFalse("left of the base line", manual.SortInsertPnt(new JFPoint2(50, 300, 0)));
		assertFalse("below the base line", manual.SortInsertPnt(new JFPoint2(300, 520, 0)));
		assertEquals(0, manual.GetPolyPnt().size());
		store.calcSouseki(0);
		assertEquals("nothing calculated", Double.MAX_VALUE, manual.GetCoordManualExport().getTotalArea(), 0);
		manual.GetBasePnt()[0].SetPoint(Float.MAX_VALUE, Float.MAX_VALUE);
		assertEquals(CoordSetManager.MakeResult.RESULT_ERR_MANUAL_BASELINE_NOT, store.checkMakeResult(0));

		// one peak 1.0 m high in the middle of the 2.0 m base: two triangles of 0.5 m2; half of it at a rate of 0.5
		manual.GetBasePnt()[0].SetPoint(100, 500);
		assertTrue(manual.SortInsertPnt(new JFPoint2(350, 250, 0)));
		store.calcSouseki(0);
		assertEquals(1.0, manual.GetCoordManualExport().getTotalArea(), 1e-9);
		assertEquals(2.4, manual.GetCoordManualExport().getTotalVolume(), 1e-9);
		app.getCalcConfig().SetRateSplitMode(true);
		app.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).SetRateSplit(0.5);
		store.calcSouseki(0);
		ArrayList<CalcRow> rows = manual.GetCoordManualExport().getRows();
		assertEquals("1.0000 * 1.0000 / 2 * 0.50", rows.get(0).getFormula());
		assertEquals(0.5, manual.GetCoordManualExport().getTotalArea(), 1e-9);
		assertEquals(1.2, manual.GetCoordManualExport().getTotalVolume(), 1e-9);
	}

	/**
	 * 末口二乗法: V = D^2 x L / 10000 below 6 m; from 6 m V = (D + (L' - 4) / 2)^2 x L / 10000 with L' the whole
	 * metres. D 20 cm: 3.9 m 0.156, 5.9 m 0.236, 6.0 m 21^2 x 6 = 0.2646, 6.9 m 21^2 x 6.9 = 0.30429, 8.0 m 22^2 x 8 = 0.3872.
	 */
	@Test
	public void logVolumeFormulasBelowAndFromSixMetres() {
		ActFreedPictActivity a = start();
		SousekiApplication app = (SousekiApplication) a.getApplication();
		CCoordinateManage cm = row0(app, 4.0, 0.6);
		referenceLine(cm);
		CCoordMakeAuto auto = cm.GetCoordMakeManage()[0].getCoordMakeAuto();
		auto.SetCircleList(circles(100, 100, 25, 300, 100, 25));
		double[] length = {3.9, 5.9, 6.0, 6.9, 8.0};
		double[] perLog = {0.156, 0.236, 0.265, 0.304, 0.387};
		for (int i = 0; i < length.length; i++) {
			app.getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).SetZaichou(length[i]);
			app.getDataStore().calcSouseki(0);
			HashMap<Integer, IndexedDouble> byClass = auto.GetHashTanbokuZaiseki();
			assertEquals(2, byClass.get(20).getIndex());
			assertEquals("L=" + length[i], 2 * perLog[i], byClass.get(20).getValue(), 1e-9);
			assertEquals(2 * perLog[i], auto.GetTanbokuZaiseki(), 1e-9);
		}

		// an outline, once made, takes over: the per-log figures are not recalculated
		assertTrue(app.getDataStore().makeAutoGaishuu(0));
		assertEquals(CCoordinateManage.CalcResult.CALC_ERR_SUCCESS, app.getDataStore().calcSouseki(0));
		assertEquals(2 * 0.387, auto.GetTanbokuZaiseki(), 1e-9);
	}

	/** Radius (px) to class and back, at 250 px a metre and with a reference log of known class instead of the line. */
	@Test
	public void radiusAndClassConversion() {
		ActFreedPictActivity a = start();
		SousekiApplication app = (SousekiApplication) a.getApplication();
		CCoordinateManage cm = row0(app, 4.0, 0.6);
		referenceLine(cm);
		assertEquals(250, cm.CalcKijunDistansRateByStantionHeight(1), 0);
		assertEquals("27.5 px = 22.0 cm", 22, cm.CalcKeikyuuByRadius(27.5));
		assertEquals("27.4 px = 21.9 cm, rounded down to the class below", 20, cm.CalcKeikyuuByRadius(27.4));
		assertEquals("8 cm: below the list, the smallest class", 14, cm.CalcKeikyuuByRadius(10));
		assertEquals("80 cm: above the list, the largest class", 30, cm.CalcKeikyuuByRadius(100));
		for (int k = 14; k <= 30; k += 2) {
			assertEquals(k, cm.CalcKeikyuuByRadius(cm.CalcRadiusByKeikyuu(k)));
		}

		// reference by a log of class 20 drawn with a 50 px radius: 100 px / 0.20 m = 500 px a metre
		app.getCalcConfig().SetKijunType(R.id.radioKeikyuuUI);
		assertFalse(cm.CheckKijunDataByLineOrKeikyuu());
		cm.SetMarutaKeikyuuCircle(new JDCircleKeikyuu(300, 300, 50, 20));
		assertTrue(cm.CheckKijunDataByLineOrKeikyuu());
		assertEquals(500, cm.CalcKijunDistansRateByStantionHeight(1), 0);
		assertEquals(20, cm.CalcKeikyuuByRadius(50));
		assertEquals(60, cm.CalcRadiusByKeikyuu(24));
		assertEquals("a 400 px line is 0.8 m", 0.8, cm.GetLength_TwoPntLengthByKijunLength(new SavablePoint(0, 0), new SavablePoint(400, 0)), 1e-9);
	}

	/** One class up or down stops at the ends of the list; the list is sorted as numbers. */
	@Test
	public void classUpDownAtTheEndsOfTheList() {
		QuestionSet q = new QuestionSet();
		q.setItem(QuestionSet.ArrayCategory.ARRAYACCESS_KEIKYUU, -1, item("径級", DataItem.ItemType.DNZTYPE_KENSHUU, "100", "8", "10", "20"));
		Intent intent = new Intent().putExtras(q.toBundle());
		CDNZDataMaster dnz = new CDNZDataMaster();
		assertEquals("no list", 0, dnz.GetKeikyuuUpDown(10, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG));
		assertEquals(0, dnz.GetKeikyuuByRadius(0.1));
		dnz.SetSmzIntentData(intent, CDNZDataMaster.INTENT_DATA_KEIKYUU);
		assertEquals(Arrays.asList("8", "10", "20", "100"), dnz.GetKeikyuuDataArray().get(0).GetSelector());

		assertEquals(20, dnz.GetKeikyuuUpDown(10, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG));
		assertEquals(8, dnz.GetKeikyuuUpDown(10, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL));
		assertEquals("top stays", 100, dnz.GetKeikyuuUpDown(100, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG));
		assertEquals("bottom stays", 8, dnz.GetKeikyuuUpDown(8, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL));
		assertEquals(0, dnz.GetKeikyuuUpDown(10, CDNZDataMaster.KeikyuuMode.KEIKYUU_OTHER));
		assertEquals(100, dnz.GetKeikyuuOneBig(20));
		assertEquals(100, dnz.GetKeikyuuOneBig(100));
		assertEquals(10, dnz.GetKeikyuuOneSmall(20));
		assertEquals(8, dnz.GetKeikyuuOneSmall(8));
		assertEquals("radius 0.5 m = 100 cm", 100, dnz.GetKeikyuuByRadius(0.5));
		assertEquals("radius 0.0999 m = 19.98 cm", 10, dnz.GetKeikyuuByRadius(0.0999));
	}

	/** The outline's area: a single log is its disc; separate groups each get an outline and are added up. */
	@Test
	public void outlineChecksAndAreaOfSeparateGroups() {
		SousekiApplication app = app();
		CoordSetManager store = app.getDataStore();
		CCoordinateManage cm = row0(app, 4.0, 0.6);
		CCoordMakeAuto auto = cm.GetCoordMakeManage()[0].getCoordMakeAuto();
		assertFalse("no circles, no outline", store.makeAutoGaishuu(0));
		assertEquals(CoordSetManager.MakeResult.RESULT_ERR_AUTO_CIRCLE_NOT, store.checkMakeResult(0));
		auto.SetCircleList(circles(300, 300, 100));
		assertEquals(CoordSetManager.MakeResult.RESULT_ERR_KIJUN, store.checkMakeResult(0));
		referenceLine(cm);
		assertEquals(CoordSetManager.MakeResult.RESULT_SUC_AUTO_CIRCLE, store.checkMakeResult(0));
		assertEquals(CoordSetManager.MakeType.MAKETYPE_AUTO_TANBOKU, store.detectMakeType(0));

		// r 100 px = 0.4 m: pi x 0.16 = 0.5027 m2 (the area sum keeps 4 places of each step: within 0.0015)
		assertTrue(store.makeAutoGaishuu(0));
		assertEquals(CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU, store.detectMakeType(0));
		store.calcSouseki(0);
		assertEquals(Math.PI * 0.16, auto.GetGaishuuMenseki(), 0.0015);
		assertEquals(Math.round(auto.GetGaishuuMenseki() * 2.4 * 1000) / 1000.0, auto.GetGaishuuZaiseki(), 1e-9);

		// two logs 800 px apart (r 0.2 m each): two outlines, 2 x 0.1257 m2
		store.clearGaishuuData(0);
		auto.SetCircleList(circles(100, 100, 50, 900, 100, 50));
		assertTrue(store.makeAutoGaishuu(0));
		assertEquals(2, auto.GetPntGaishuu().size());
		store.calcSouseki(0);
		assertEquals(2 * Math.PI * 0.04, auto.GetGaishuuMenseki(), 0.0015);
	}

	/** Overlapping neighbours give up half the overlap each, but none goes below the minimum radius (35 px). */
	@Test
	public void overlapShrinkRules() {
		SousekiApplication app = app();
		CCoordinateManage cm = app.getDataStore().getCoordManage(0);
		CCoordMakeAuto auto = cm.GetCoordMakeManage()[0].getCoordMakeAuto();
		auto.SetCircleList(circles(0, 0, 40, 60, 0, 40));
		Record r = new Record();
		cm.ChangeCircleRadiusByRinsetuCircle(r, true);
		assertEquals(35, auto.GetCircleList().get(0).radius, 1e-9);
		assertEquals(35, auto.GetCircleList().get(1).radius, 1e-9);
		assertEquals(2, r.getFirstIndex());

		// counting only: radii stay; an overlap of 0.8 of a neighbour's radius or more is a duplicate
		auto.SetCircleList(circles(0, 0, 50, 30, 0, 40));
		cm.ChangeCircleRadiusByRinsetuCircle(r, false);
		assertEquals(50, auto.GetCircleList().get(0).radius, 0);
		assertEquals(2, r.getFirstIndex());
		assertEquals(2, r.getSecondIndex());

		// without a calling circle the search uses the mean of the min and max radius (57.5), over both species
		cm.GetCoordMakeManage()[1].getCoordMakeAuto().SetCircleList(circles(200, 0, 50));
		ArrayList<norririo.maruta.base.primitiv.Candidate> near = cm.GetRinsetsuCircleRadius(new JFPoint(100, 0), -1, -1, false);
		assertEquals(3, near.size());
		assertEquals(40 + 57.5 - 70, near.get(1).getDistance(), 1e-9);
		assertEquals("species 2's first circle", 0, near.get(2).getIndex());
		assertEquals(50 + 57.5 - 100, near.get(2).getDistance(), 1e-9);
		auto.SetCircleList(new ArrayList<JDCircleKeikyuu>());
		assertNull(cm.GetNearCircle(new SavablePoint(0, 0)));

		// a neighbour on the other species' side takes its own share of the overlap
		CCoordMakeAuto right = cm.GetCoordMakeManage()[1].getCoordMakeAuto();
		auto.SetCircleList(circles(0, 0, 40, 1000, 0, 40));
		right.SetCircleList(circles(60, 0, 40));
		cm.ChangeCircleRadiusByRinsetuCircle(null, true);
		assertEquals(35, auto.GetCircleList().get(0).radius, 1e-9);
		assertEquals(35, right.GetCircleList().get(0).radius, 1e-9);
	}

	/** History: merging keeps non-overlapping circles (strictly for the third-last snapshot when complete); the best runs. */
	@Test
	public void historyMergeAndRecordSelection() {
		ActFreedPictActivity a = start();
		CircleHistoryManager history = a.getEditMode().getOptionStore();
		CCoordMakeAuto auto = ((SousekiApplication) a.getApplication()).getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto();
		auto.SetCircleList(circles(10, 10, 40));
		history.clear();
		history.selectStep(0);
		assertEquals("認識を行ってください", ShadowToast.getTextOfLatestToast());
		assertEquals(1, auto.GetCircleList().size());

		double[][] snaps = {{100, 100, 40}, {170, 100, 40, 130, 300, 40, 400, 100, 40}, {600, 100, 40, 130, 290, 40}, {900, 900, 40}};
		for (double[] s : snaps) {
			Record r = new Record();
			r.setKeikyuuList(circles(s));
			history.addSnapshot(r);
		}
		// (170,100) overlaps (100,100) by 10 px, a quarter of its radius; (130,290) overlaps (130,300) by 70 px
		assertEquals(5, history.buildCircles(false).size());
		ArrayList<JDCircleKeikyuu> complete = history.buildCircles(true);
		assertEquals(4, complete.size());
		assertEquals(130, complete.get(1).x, 0);

		RecordList records = new RecordList(a);
		assertNull(records.selectRecord(RecordList.SelectMode.DATATYPE_MIN));
		assertEquals(Integer.MAX_VALUE, records.getMinRecordValue());
		int[] powers = {75, 50, 55};
		for (int p : powers) {
			Record r = new Record();
			r.setValue(p);
			records.getRecords().add(r);
		}
		assertEquals(50, records.getMinRecordValue());
		Record best = records.selectRecord(RecordList.SelectMode.DATATYPE_MIN);
		Record next = records.selectRecord(RecordList.SelectMode.DATATYPE_MINPLUSONE);
		assertNotNull(best);
		assertNotSame(best, next);
		records.getRecords().remove(0);
		assertNull("a runner-up below 60 is not offered", records.selectRecord(RecordList.SelectMode.DATATYPE_MINPLUSONE));
	}

	/** The verification file: a reference log's class comes back; lines outside the four sections are ignored. */
	@Test
	public void verificationFileReferenceLogAndStrayLines() {
		SousekiApplication app = app();
		app.getCalcConfig().SetKijunType(1);
		CCoordinateManage cm = app.getDataStore().getCoordManage(0);
		cm.SetMarutaKeikyuuCircle(new JDCircleKeikyuu(150, 160, 45, 18));
		cm.GetCoordMakeManage()[1].getCoordMakeAuto().SetCircleList(circles(10, 20, 30));
		String path = SousekiApplication.VERIFY_DATA_PATH + "/v.txt";
		assertTrue(cm.GetVerification().save(path));
		cm.SetMarutaKeikyuuCircle(new JDCircleKeikyuu(0, 0, 1, 30));
		cm.GetVerification().load(path);
		assertEquals(150, cm.GetKijunKeikyuu().x, 0);
		assertEquals(45, cm.GetKijunKeikyuu().radius, 0);
		assertEquals(18, cm.GetKijunKeikyuu().Keikyuu, 0);
		assertEquals("the final circles of both species", 1, cm.GetVerification().getGroups().get(1).getKeikyuuList().size());

		FileUtil.writeTextFile(path, "1.0, 2.0, 3.0\r\n<!--ユーザ修正前認識結果-->\r\n4.0, 5.0, 6.0\r\n<!--メモ-->\r\n7.0, 8.0, 9.0\r\n"
				+ "<!--最終確定認識結果-->\r\n10.0, 11.0, 12.0\r\n");
		cm.GetVerification().load(path);
		ArrayList<CircleKeikyuuList> groups = cm.GetVerification().getGroups();
		assertEquals(1, groups.get(0).getKeikyuuList().size());
		assertEquals(4, groups.get(0).getKeikyuuList().get(0).x, 0);
		assertEquals(1, groups.get(1).getKeikyuuList().size());
		assertEquals(10, cm.GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList().get(0).x, 0);
	}

	/** Four logs in a row that don't touch: one outline round all of them, tighter than their convex hull. */
	@Test
	public void outlineHoldsEveryLogOfARow() {
		double[][] logs = {{250, 500, 96}, {470, 500, 84}, {680, 520, 76}, {880, 500, 66}};
		ArrayList<Circle> circles = new ArrayList<>();
		double union = 0;
		ArrayList<double[]> rims = new ArrayList<>();
		for (double[] c : logs) {
			circles.add(new Circle(c[0], c[1], c[2]));
			union += Math.PI * c[2] * c[2];
			for (int i = 0; i < 720; i++)
				rims.add(new double[]{c[0] + c[2] * Math.cos(i * Math.PI / 360), c[1] + c[2] * Math.sin(i * Math.PI / 360), c[0], c[1]});
		}
		PathLoader loader = new PathLoader();
		loader.computeFromModel(circles);
		ArrayList<ArrayList<SavablePoint>> outlines = loader.collectPointPaths();
		assertEquals(1, outlines.size());
		Path2D.Double outline = new Path2D.Double();
		ArrayList<SavablePoint> pts = outlines.get(0);
		for (int i = 0; i < pts.size(); i++) {
			if (i == 0) outline.moveTo(pts.get(i).x, pts.get(i).y); else outline.lineTo(pts.get(i).x, pts.get(i).y);
		}
		for (double[] r : rims) {
			double d = Math.hypot(r[0] - r[2], r[1] - r[3]);
			assertTrue("rim point inside", outline.contains(r[0] - (r[0] - r[2]) / d, r[1] - (r[1] - r[3]) / d));
		}
		// the hull of the rim points (monotone chain)
		rims.sort((a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]));
		double[][] hull = new double[2 * rims.size()][];
		int k = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0, start = k; i < rims.size(); i++) {
				double[] p = rims.get(pass == 0 ? i : rims.size() - 1 - i);
				while (k >= start + 2 && (hull[k - 1][0] - hull[k - 2][0]) * (p[1] - hull[k - 2][1]) - (hull[k - 1][1] - hull[k - 2][1]) * (p[0] - hull[k - 2][0]) <= 0) k--;
				hull[k++] = p;
			}
			k--;
		}
		ArrayList<SavablePoint> hullPoints = new ArrayList<>();
		for (int i = 0; i < k; i++) hullPoints.add(new SavablePoint(hull[i][0], hull[i][1]));
		double area = GeometryMath.polygonArea(pts, 4, -1, 4, -1);
		assertTrue(area > union);
		assertTrue(area < GeometryMath.polygonArea(hullPoints, 4, -1, 4, -1) + 1);
	}
}
