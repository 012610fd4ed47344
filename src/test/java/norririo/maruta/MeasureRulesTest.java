package norririo.maruta;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.data.CCoordMakeManual;
import norririo.maruta.data.CoordSetManager;
import zallavan.kensyuu.KensyuuSheet;
import zallavan.kensyuu.PillarReport;

import static norririo.maruta.Measure.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the measurement jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureRulesTest {

	/** No Path (ViewflipStart sends no extras at all), or a photo that is not there. */
	@Test
	public void photoPathErrors() {
		ActFreedPictActivity a = start(intent(null, null));
		assertEquals("写真Pathエラー", shadowOf(dialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		a = start(intent(photo("log1.jpg") + ".gone", master()));
		assertEquals("写真読込に失敗しました。", ShadowToast.getTextOfLatestToast());
		assertNull(a.getSetupCache().getCurrentBitmap());
		assertFalse(a.isFinishing());
	}

	/** The photo list's 認識 start (ImageGridFileSelectView) sends only the Path: the photo loads, settings lack a truck. */
	@Test
	public void pathOnlyStartHasNoMasterLists() {
		ActFreedPictActivity a = start(intent(photo("log1.jpg"), null));
		assertNotNull(a.getSetupCache().getCurrentBitmap());
		assertEquals(0, a.getDnzData().GetVehicleDataArray().size());
		click(a, R.id.dr_Config);
		click(a, R.id.btn_Send);
		assertEquals("車両横幅を正しく入力してください", ShadowToast.getTextOfLatestToast());
		assertEquals(37, a.drawView.getCurrentPage());
	}

	/** 登録 without a reference scale asks first; with one it returns the row table to the photo list. */
	@Test
	public void registerNeedsAReferenceScale() {
		ActFreedPictActivity a = start();
		settings(a);
		click(a, R.id.dr_Resist);
		assertEquals("終了確認", shadowOf(dialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		click(a, R.id.dr_Resist);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}

	/** Manual registration: the table's report text and the volume reach the project's row, the unused species ends the row. */
	@Test
	public void manualRegistrationIsReadByThePhotoList() {
		ActFreedPictActivity a = start();
		settings(a);
		click(a, R.id.dr_menu);
		click(a, R.id.btn_ChangeManual);
		click(a, R.id.dr_base_line);
		tap(a, 100, 450);
		tap(a, 700, 450);
		tap(a, 400, 200);
		click(a, R.id.dr_base_line);
		referenceLine(a, 100, 500, 500, 500);
		click(a, R.id.dr_Resist);
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("MakeType_Manual", result.getStringExtra("MakeType"));

		ArrayList<PillarReport> rows = new KensyuuSheet().fromIntent(result, true);
		assertEquals(2, rows.size());
		PillarReport row = rows.get(0);
		assertEquals(PillarReport.MakeType.MAKETYPE_MANUAL, row.getMakeType());
		assertEquals("スギ", row.getSiteName());
		assertEquals(4.0, row.getWidth(), 0.001);
		// base 3.3 m, apex 1.375 m high
		assertEquals(3.3 * 1.375 / 2 * 4.0 * 0.65, row.getVolume(), 0.01);
		String report = result.getBundleExtra("Retsu1").getBundle("Jushu1").getString("ManualGaishuuData");
		assertTrue(report, report.contains("樹種 スギ") && report.contains("合計"));
		// species 2 is not set: a placeholder row with only the photo
		assertEquals(photo("log1.jpg"), rows.get(1).getTitle());
	}

	/** 単木 registration: the per-class counts and volumes become the row's pillars. */
	@Test
	public void singleTreeRegistrationCarriesTheClasses() {
		ActFreedPictActivity a = start();
		settings(a);
		detect(a, 340, 600, 100, 580, 600, 100, 820, 600, 70);
		referenceLine(a, 100, 1000, 1500, 1000);
		click(a, R.id.dr_Resist);
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("MakeType_AutoTanboku", result.getStringExtra("MakeType"));
		PillarReport row = new KensyuuSheet().fromIntent(result, false).get(0);
		assertEquals(PillarReport.MakeType.MAKETYPE_AUTO_TANBOKU, row.getMakeType());
		assertEquals(3, row.getCount());
		assertEquals(2, row.getPillars().size());
		assertEquals(22, row.getPillars().get(0).getNumber());
		assertEquals(1, row.getPillars().get(0).getQuantity());
		assertEquals(30, row.getPillars().get(1).getNumber());
		assertEquals(2, row.getPillars().get(1).getQuantity());
		assertEquals(row.getPillars().get(0).getLength() + row.getPillars().get(1).getLength(), row.getVolume(), 0.002);
	}

	/** Manual result needs a base line, then vertices; taps outside the photo are refused; undo walks back. */
	@Test
	public void manualRules() {
		ActFreedPictActivity a = start();
		settings(a);
		click(a, R.id.dr_menu);
		click(a, R.id.btn_ChangeManual);
		referenceLine(a, 100, 500, 500, 500);
		click(a, R.id.dr_CalcResult);
		assertEquals("下底線を作成して下さい", ShadowToast.getTextOfLatestToast());
		CCoordMakeManual m = app(a).getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeManual();
		click(a, R.id.dr_base_line);
		tap(a, 1700, 450);
		assertEquals("写真範囲内をタップして下さい", ShadowToast.getTextOfLatestToast());
		assertEquals(Float.MAX_VALUE, m.GetBasePnt()[0].x, 0);
		// while drawing, other buttons are refused and the row cannot change
		click(a, R.id.dr_menu);
		assertEquals(31, a.drawView.getCurrentPage());
		tap(a, 100, 450);
		tap(a, 700, 450);
		click(a, R.id.dr_base_line);
		click(a, R.id.dr_CalcResult);
		assertEquals("頂点を作成して下さい", ShadowToast.getTextOfLatestToast());
		// undo without vertices removes the base line, second point first
		click(a, R.id.dr_draw_torikesi);
		assertEquals(Float.MAX_VALUE, m.GetBasePnt()[1].x, 0);
		assertEquals(100, m.GetBasePnt()[0].x, 2);
	}

	/** A photo without log ends (a board) gives no circle; auto mode without circles refuses edit, perimeter and result; the spinner refuses an unused row. */
	@Test
	public void autoRulesWithoutCircles() {
		ActFreedPictActivity a = start(intent(photo("board.jpg", new float[0]), master()));
		detect(a);
		assertTrue(circles(a).isEmpty());
		click(a, R.id.dr_EditPnt);
		assertEquals("単木認識を実行してください", ShadowToast.getTextOfLatestToast());
		click(a, R.id.dr_draw_torikesi);
		assertEquals("単木認識を行って下さい", ShadowToast.getTextOfLatestToast());
		click(a, R.id.dr_CalcResult);
		assertEquals("単木認識を行ってください", ShadowToast.getTextOfLatestToast());
		Spinner rows = (Spinner) view(a, R.id.Spin_Retsu);
		rows.setSelection(1);
		idle(300);
		assertEquals("2列目の使用FlgをOnにして下さい", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app(a).getConfigStore().getMode());
	}

	/** The edit panel: adding needs a scale and free room; a delete is undone by pressing 削除 again. */
	@Test
	public void editPanelRules() {
		ActFreedPictActivity a = start();
		settings(a);
		detect(a, 340, 600, 100, 580, 600, 100);
		click(a, R.id.dr_EditPnt);
		click(editor(a, R.id.btn_Add));
		assertEquals("基準スケールを指示してください", ShadowToast.getTextOfLatestToast());
		click(editor(a, R.id.CloseButton));
		referenceLine(a, 100, 1000, 1500, 1000);
		click(a, R.id.dr_EditPnt);
		click(editor(a, R.id.btn_Add));
		tap(a, 400, 600);
		assertEquals("円が重なる位置に追加は行えません", ShadowToast.getTextOfLatestToast());
		assertEquals(2, circles(a).size());
		JDCircleKeikyuu second = circles(a).get(1);
		click(editor(a, R.id.btn_Delete));
		tap(a, 580, 600);
		assertEquals(1, circles(a).size());
		click(editor(a, R.id.btn_Delete));
		assertEquals(2, circles(a).size());
		assertSame(second, circles(a).get(1));
	}

	/** 基準径級: the reference is a picked log end whose diameter the user types in. */
	@Test
	public void referenceDiameterFromAPickedCircle() {
		ActFreedPictActivity a = start();
		settings(a);
		click(a, R.id.dr_menu);
		((android.widget.RadioGroup) view(a, R.id.rg_KijunType)).check(R.id.radioKeikyuuUI);
		click(a, R.id.btn_Back);
		click(a, R.id.dr_baseLineTwoPnt);
		assertEquals("単木認識を行ってください", ShadowToast.getTextOfLatestToast());
		detect(a, 340, 600, 100, 580, 600, 50);
		click(a, R.id.dr_baseLineTwoPnt);
		tap(a, 340, 600);
		assertEquals("数値入力", shadowOf(dialog()).getTitle().toString());
		((EditText) shadowOf(dialog()).getView()).setText("30");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app(a).getDataStore().getCoordManage(0).CheckKijunDataByLineOrKeikyuu());
		// 200 px is 30 cm: the 100 px log end is class 14 (15 cm, the smallest class)
		assertEquals(30, circles(a).get(0).Keikyuu, 0);
		assertEquals(14, circles(a).get(1).Keikyuu, 0);
	}

	/** Switching to manual with detected circles asks before they are dropped; 全削除 clears the row. */
	@Test
	public void modeSwitchAndDeleteAllAsk() {
		ActFreedPictActivity a = start();
		settings(a);
		detect(a, 340, 600, 100);
		click(a, R.id.dr_menu);
		click(a, R.id.btn_ChangeManual);
		assertEquals("データ削除確認", shadowOf(dialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, circles(a).size());
		assertEquals(35, a.drawView.getCurrentPage());
		click(a, R.id.btn_ChangeManual);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, circles(a).size());
		assertEquals(CoordSetManager.MakeType.MAKETYPE_MANUAL, app(a).getDataStore().getMakeType());

		CCoordMakeManual m = app(a).getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeManual();
		click(a, R.id.dr_base_line);
		tap(a, 100, 450);
		tap(a, 700, 450);
		tap(a, 400, 200);
		click(a, R.id.dr_base_line);
		click(a, R.id.dr_draw_AllDelete);
		assertEquals("全削除を行ないますか?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, m.GetPolyPnt().size());
		assertEquals(Float.MAX_VALUE, m.GetBasePnt()[0].x, 0);
		assertEquals("下底線", ((Button) view(a, R.id.dr_base_line)).getText().toString());
	}

	/** Back closes the open page first, then leaves without a result; settings refuse an empty void rate. */
	@Test
	public void backAndSettingsValidation() {
		ActFreedPictActivity a = start();
		click(a, R.id.dr_Config);
		((EditText) view(a, R.id.ED_WoodVoidRate)).setText("");
		click(a, R.id.btn_Send);
		assertEquals("空隙を正しく入力してください", ShadowToast.getTextOfLatestToast());
		assertEquals(37, a.drawView.getCurrentPage());
		((EditText) view(a, R.id.ED_WoodVoidRate)).setText("0.500");
		a.onBackPressed();
		idle(300);
		assertEquals(31, a.drawView.getCurrentPage());
		assertEquals(0.5, app(a).getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetKuugeki(), 0.0001);
		click(a, R.id.dr_menu);
		a.onBackPressed();
		idle(300);
		assertEquals(31, a.drawView.getCurrentPage());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	/** 樹種分割: with a second species set, a dragged line splits the logs between the species. */
	@Test
	public void speciesSplitLineDividesTheLogs() {
		ActFreedPictActivity a = start();
		click(a, R.id.dr_JushuSplit);
		assertEquals("樹種2の設定を行なってください", ShadowToast.getTextOfLatestToast());
		click(a, R.id.dr_Config);
		((Spinner) view(a, R.id.sp_Jushu2Retsume)).setSelection(2);
		idle(300);
		click(a, R.id.btn_Send);
		detect(a, 340, 400, 100, 580, 400, 100, 340, 900, 100);
		referenceLine(a, 100, 1100, 1500, 1100);
		click(a, R.id.dr_JushuSplit);
		tap(a, 800, 650);
		click(a, R.id.dr_JushuSplit);
		ArrayList<JDCircleKeikyuu> upper = circles(a);
		ArrayList<JDCircleKeikyuu> lower = app(a).getDataStore().getCoordManage(0).GetCoordMakeManage()[1].getCoordMakeAuto().GetCircleList();
		assertEquals(2, upper.size());
		assertEquals(1, lower.size());
		assertEquals(900, lower.get(0).y, 0.01);
		assertEquals("ヒノキ", app(a).getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(1).GetJushu());
	}

	/** 分割Mode切替: after confirming, the first species' share is typed and the second gets the rest. */
	@Test
	public void rateSplitSharesTheRow() {
		ActFreedPictActivity a = start();
		click(a, R.id.dr_Config);
		((Spinner) view(a, R.id.sp_Jushu2Retsume)).setSelection(2);
		idle(300);
		assertFalse(view(a, R.id.ED_RateSprit).isEnabled());
		click(a, R.id.btn_RateSplit);
		assertEquals("変更確認", shadowOf(dialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app(a).getCalcConfig().GetRateSplitMode());
		assertTrue(view(a, R.id.ED_RateSprit).isEnabled());
		((EditText) view(a, R.id.ED_RateSprit)).setText("0.70");
		assertEquals("0.30", ((EditText) view(a, R.id.ED_RateSprit2Retsume)).getText().toString());
		click(a, R.id.btn_Send);
		assertEquals(0.7, app(a).getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(0).GetRateSplit(), 1e-9);
		assertEquals(0.3, app(a).getCalcConfig().GetWoodMaster().get(0).GetWoodData().get(1).GetRateSplit(), 1e-9);
		// the split line is for line mode only
		click(a, R.id.dr_JushuSplit);
		assertEquals("設定から「分割Mode切替」を\n行ってください。", ShadowToast.getTextOfLatestToast());
	}
}
