/*
 * Runs the log-pile measurement screen under Robolectric with native graphics, and works it the
 * way a user would, through taps, button clicks and dialog answers. Each test starts a fresh
 * ActFreedPictActivity and checks two things: the widgets on screen (captions, table cells, the
 * page number of drawView) and the model reached through app(a). A UI step is therefore confirmed
 * by the data it changed. The assertions after each navigation show that page 31 is the photo, 34
 * the result table, 35 the menu and 37 the settings. The helpers lastRow, shownPixels and
 * pickThumbnail read results back from the table, the drawn view and the thumbnail activity.
 */
package norririo.maruta;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.data.CCalcConfig;
import norririo.maruta.data.CCoordMakeAuto;
import norririo.maruta.data.CCoordMakeManual;
import norririo.maruta.data.CoordSetManager;
import norririo.maruta.selectpicture.PictureThumbnailActivity;
import zallavan.kensyuu.KensyuuSheet;
import zallavan.kensyuu.PillarReport;
import zallavan.kensyuu.TestHost;

import static norririo.maruta.Measure.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The measurement screen as the photo list starts it (Path + the project's master lists). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureTest {

	/** The row's photo is loaded (816x612 is enlarged to 1632 wide), pinched larger and dragged. */
	@Test
	public void photoLoadsPansAndZooms() {
		ActFreedPictActivity a = start();
		// The screen opens on page 31, the photo page that the other tests return to.
		assertEquals(31, a.drawView.getCurrentPage());
		EditCanvasView c = a.getSetupCache();
		Bitmap photo = c.getCurrentBitmap();
		// The 816x612 photo is doubled on both axes, so 1632x1224 keeps its 4:3 ratio (1632/816 =
		// 1224/612 = 2).
		assertEquals(1632, photo.getWidth());
		assertEquals(1224, photo.getHeight());
		// assertSame requires the preview cache to hold this very Bitmap object, not an equal
		// copy.
		assertSame(photo, a.getPreviewCache().bitmaps[0]);
		float fit = c.getScale();
		// The starting scale fits the enlarged width into the view, so a view 816 pixels wide
		// would give 0.5.
		assertEquals(c.getWidth() / 1632f, fit, 0.01f);
		TestHost.screen(a, "maruta_photo");

		pinch(a, 100, 250);
		// The pinch must raise the scale by more than 20 percent over the fitted value.
		assertTrue("zoomed in", c.getScale() > fit * 1.2f);
		int x = c.getOffsetX();
		drag(a, 200, 200, 170, 200);
		// The finger moves 30 pixels to the left (200 to 170), yet getOffsetX rises by exactly 30.
		// The offset therefore counts in the opposite sense to the finger's screen x.
		assertEquals("the photo follows the finger", x + 30, c.getOffsetX());
	}

	/** Manual base line and vertices by tapping, undo, reference line, table and profile, edited length. */
	@Test
	public void manualMeasurementShowsTheTable() {
		ActFreedPictActivity a = start();
		settings(a);
		click(a, R.id.dr_menu);
		click(a, R.id.btn_ChangeManual);
		// The make type lives in the application's data store, so this checks the model, not just
		// the screen.
		assertEquals(CoordSetManager.MakeType.MAKETYPE_MANUAL, app(a).getDataStore().getMakeType());
		assertEquals("下底線", ((Button) view(a, R.id.dr_base_line)).getText().toString());

		// m is taken by reference before any tap, so the assertions below see the points that the
		// taps add to it.
		CCoordMakeManual m = app(a).getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeManual();
		click(a, R.id.dr_base_line);
		tap(a, 100, 450);
		tap(a, 700, 450);
		// Base points may differ from the tapped x by up to 2 pixels.
		assertEquals(100, m.GetBasePnt()[0].x, 2);
		assertEquals(700, m.GetBasePnt()[1].x, 2);
		// The caption with padding spaces appears while vertex adding is active; pressing the
		// button again gives the plain caption (checked below).
		assertEquals(" 頂点追加 ", ((Button) view(a, R.id.dr_base_line)).getText().toString());
		tap(a, 150, 250);
		tap(a, 400, 200);
		tap(a, 650, 250);
		assertEquals(3, m.GetPolyPnt().size());
		// dr_draw_torikesi removes the last vertex (650,250), so three vertices become two.
		click(a, R.id.dr_draw_torikesi);
		assertEquals(2, m.GetPolyPnt().size());
		click(a, R.id.dr_base_line);
		assertEquals("頂点追加", ((Button) view(a, R.id.dr_base_line)).getText().toString());

		// the truck's width (2.20 m) over 400 photo pixels
		referenceLine(a, 100, 500, 500, 500);
		// The reference line from x 100 to 500 spans 400 pixels.
		click(a, R.id.dr_CalcResult);
		// Page 34 is the result table.
		assertEquals(34, a.drawView.getCurrentPage());
		TestHost.screen(a, "maruta_result_table");
		String[] total = lastRow(a);
		// 0.0055 m a pixel: triangles and a trapezoid under 1.100 m and 1.375 m over 3.300 m of base
		assertEquals("合計", total[1]);
		// With 0.0055 m a pixel the base runs from 100 to 700 (3.3 m). The two vertices stand 200
		// px (1.1 m) and 250 px (1.375 m) above it. The triangle 0.275x1.1/2 = 0.151, the
		// trapezoid 1.375x(1.1+1.375)/2 = 1.702 and the triangle 1.65x1.375/2 = 1.134 sum to
		// 2.987.
		assertEquals(2.986, Double.parseDouble(total[2]), 0.002);
		// Column 5 of the total row is the area times 4.0 times 0.65, about 2.986 x 2.6 = 7.764.
		assertEquals(2.986 * 4.0 * 0.65, Double.parseDouble(total[5]), 0.005);
		// A nonzero width shows that the cad_linear profile view has been laid out.
		assertTrue(view(a, R.id.cad_linear).getWidth() > 0);

		((EditText) view(a, R.id.edit_Zaichou)).setText("2.0");
		// Recalculating with a length of 2.0 halves the volume, to about 3.882.
		click(a, R.id.btn_ReCalc);
		assertEquals(2.986 * 2.0 * 0.65, Double.parseDouble(lastRow(a)[5]), 0.005);
		// an empty field recalculates nothing
		((EditText) view(a, R.id.edit_Zaichou)).setText("");
		click(a, R.id.btn_ReCalc);
		// The value is unchanged, so an empty length field leaves the previous result in place.
		assertEquals(2.986 * 2.0 * 0.65, Double.parseDouble(lastRow(a)[5]), 0.005);
		click(a, R.id.btn_Back);
		assertEquals(31, a.drawView.getCurrentPage());
	}

	/**
	 * Returns the text of each cell in table_one's last row, which the tests treat as the total
	 * row. Every cell must be a TextView. On an empty table getChildAt(-1) yields null.
	 */
	static String[] lastRow(ActFreedPictActivity a) {
		TableLayout t = (TableLayout) view(a, R.id.table_one);
		TableRow r = (TableRow) t.getChildAt(t.getChildCount() - 1);
		String[] cells = new String[r.getChildCount()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = ((TextView) r.getChildAt(i)).getText().toString();
		}
		return cells;
	}

	/** 単木認識 finds the log ends of the photo (five of three sizes), and 結果 gives their classes. */
	@Test
	public void detectionFindsTheLogEnds() {
		// Triples of x, y and radius in the photo's own pixels: five discs with radii 50, 50, 37,
		// 37 and 27, in ascending x.
		float[] discs = {110, 300, 50, 250, 300, 50, 380, 300, 37, 490, 300, 37, 600, 300, 27};
		ActFreedPictActivity a = start(intent(photo("logs3.jpg", discs), master()));
		settings(a);
		detect(a);
		ArrayList<JDCircleKeikyuu> circles = new ArrayList<>(circles(a));
		assertEquals(5, circles.size());
		// Sorting by x lines the detected circles up with the discs array, whose x values already
		// ascend.
		circles.sort((c1, c2) -> Double.compare(c1.x, c2.x));
		for (int i = 0; i < 5; i++) {   // the photo is shown at twice its size
			// Each detected value must be within 3 screen pixels of twice the disc value.
			assertEquals(discs[i * 3] * 2, circles.get(i).x, 3);
			assertEquals(discs[i * 3 + 1] * 2, circles.get(i).y, 3);
			assertEquals(discs[i * 3 + 2] * 2, circles.get(i).radius, 3);
		}
		referenceLine(a, 100, 1000, 1500, 1000);
		click(a, R.id.dr_CalcResult);
		assertEquals("単木結果", shadowOf(dialog()).getTitle().toString());
		// A radius of 50 becomes 100 on screen, and 2x100x2.20/1400 = 0.314 m gives class 30. A
		// radius of 37 becomes 74, giving 0.233 m and class 22. A radius of 27 becomes 54, giving
		// 0.170 m and class 16.
		assertTrue(message(), message().contains("径級:30  本数:002本"));
		assertTrue(message(), message().contains("径級:22  本数:002本"));
		assertTrue(message(), message().contains("径級:16  本数:001本"));
		assertTrue(message(), message().contains("合計本数:5 本"));
	}

	/** 単木認識, reference line, circles edited in the panel, bulk radius, per-class result, perimeter registered. */
	@Test
	public void autoMeasurementEditsCirclesAndBuildsThePerimeter() {
		ActFreedPictActivity a = start();
		settings(a);
		// In auto mode the base-line button starts detection.
		assertEquals("単木認識", ((Button) view(a, R.id.dr_base_line)).getText().toString());
		// Twelve numbers give four circles as x, y, radius on screen; the last has radius 70.
		detect(a, 340, 600, 100, 580, 600, 100, 820, 600, 100, 1060, 600, 70);
		// circles is the live list, so later size checks see the circles the editor adds and
		// deletes.
		ArrayList<JDCircleKeikyuu> circles = circles(a);
		assertEquals(4, circles.size());
		// 1400 photo pixels are the truck's 2.20 m: a radius of 100 px is 31 cm across, class 30
		referenceLine(a, 100, 1000, 1500, 1000);
		assertEquals(30, circles.get(0).Keikyuu, 0);
		// Radius 70 gives 2x70x2.20/1400 = 0.22 m, class 22.
		assertEquals(22, circles.get(3).Keikyuu, 0);

		click(a, R.id.dr_EditPnt);
		// The spaced caption marks the open editor; after CloseButton it reverts to the plain
		// caption.
		assertEquals(" 編集 ", ((Button) view(a, R.id.dr_EditPnt)).getText().toString());
		TestHost.screen(a, "maruta_edit_panel");
		click(editor(a, R.id.btn_Add));
		tap(a, 1300, 300);
		assertEquals(5, circles.size());
		click(editor(a, R.id.btn_Choice));
		// Choice mode selects the circle under the tap, here circle 3 at (1060,600).
		tap(a, 1060, 600);
		press(editor(a, R.id.btn_Right));
		// One press of btn_Right moves the selected circle 1 pixel right, from 1060 to 1061.
		assertEquals(1061, circles.get(3).x, 0.01);
		press(editor(a, R.id.btn_Big));
		// One press of btn_Big enlarges the radius enough to move circle 3 from class 22 to the
		// next class, 24.
		assertEquals(24, app(a).getDataStore().getCoordManage(0).CalcKeikyuuByRadius(circles.get(3).radius));
		// Before the delete, the circle at (820,600) is drawn.
		assertTrue(shownPixels(a, 820, 600, 90) > 0);
		click(editor(a, R.id.btn_Delete));
		tap(a, 820, 600);
		assertEquals(4, circles.size());
		// Once circle 2 is gone, no non-transparent pixel remains within 90 photo pixels of its
		// centre.
		assertEquals(0, shownPixels(a, 820, 600, 90));   // the shown picture follows the drawing layer
		click(editor(a, R.id.CloseButton));
		assertFalse(a.getEditMode().getEditorHolder().hasEditor());
		assertEquals("編集", ((Button) view(a, R.id.dr_EditPnt)).getText().toString());

		double r0 = circles.get(0).radius;
		// The bulk buttons change every radius. A press up and a press down must restore r0 within
		// 0.01, so the two steps are symmetric.
		press(a, R.id.btn_IkkatsuBig);
		assertTrue("bulk radius +", circles.get(0).radius > r0);
		press(a, R.id.btn_IkkatsuSmall);
		assertEquals(r0, circles.get(0).radius, 0.01);

		click(a, R.id.dr_CalcResult);
		assertEquals("単木結果", shadowOf(dialog()).getTitle().toString());
		// Two class-30 circles remain, at x 340 and 580. The total of 4 counts those two, the one
		// at 1060 and the one added at (1300,300).
		assertTrue(message(), message().contains("径級:30  本数:002本"));
		assertTrue(message(), message().contains("合計本数:4 本"));
		TestHost.screen(dialog(), "maruta_tanboku_result");
		answer(DialogInterface.BUTTON_POSITIVE);

		// In auto mode dr_draw_torikesi asks whether to build the perimeter; settle lets the work
		// posted after the answer finish.
		click(a, R.id.dr_draw_torikesi);
		assertEquals("外周を作成いたしますか？", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		settle();
		CCoordMakeAuto auto = app(a).getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto();
		assertTrue(auto.GetPntGaishuu().size() > 0);
		assertTrue(auto.GetGaishuuMenseki() > 0);
		// The perimeter volume uses the same factors as the manual table: area x 4.0 x 0.65.
		assertEquals(auto.GetGaishuuMenseki() * 4.0 * 0.65, auto.GetGaishuuZaiseki(), 0.001);
		click(a, R.id.dr_CalcResult);
		assertEquals("外周結果", shadowOf(dialog()).getTitle().toString());
		// The dialog prints the area with three decimals, in the same format as String.format
		// here.
		assertTrue(message(), message().contains(String.format("面積:%.3f", auto.GetGaishuuMenseki())));
		answer(DialogInterface.BUTTON_POSITIVE);
		TestHost.screen(a, "maruta_perimeter");

		// Registering puts the result intent on the activity. KensyuuSheet parses its first row,
		// which must carry the auto-perimeter type and the same volume.
		click(a, R.id.dr_Resist);
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("MakeType_AutoGaishuu", result.getStringExtra("MakeType"));
		PillarReport row = new KensyuuSheet().fromIntent(result, false).get(0);
		assertEquals(PillarReport.MakeType.MAKETYPE_AUTO_GAISHUU, row.getMakeType());
		assertEquals(auto.GetGaishuuZaiseki(), row.getVolume(), 0.001);
	}

	/** Pixels drawn by the measurement view within d photo pixels of a photo point. */
	static int shownPixels(ActFreedPictActivity a, float x, float y, float d) {
		// Draws the measurement view into a fresh ARGB bitmap. It maps the corners of the square
		// of half-side d from photo to screen with screen(). It then counts pixels whose alpha is
		// not zero, so any drawn colour counts and the transparent background does not. The mapped
		// square must lie inside the view, because getPixel rejects coordinates outside the
		// bitmap.
		View v = a.getPictureSelector();
		Bitmap shown = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shown));
		float[] p0 = screen(a, x - d, y - d), p1 = screen(a, x + d, y + d);
		int n = 0;
		for (int i = (int) p0[0]; i < p1[0]; i++) {
			for (int j = (int) p0[1]; j < p1[1]; j++) {
				if (Color.alpha(shown.getPixel(i, j)) != 0) n++;
			}
		}
		return n;
	}

	/** Settings page 37: field loading, species 1 and 2, row 2 with a photo chosen in the thumbnail picker. */
	@Test
	public void settingsSaveRowsSpeciesAndPhoto() {
		String second = photo("log2.jpg");
		ActFreedPictActivity a = start();
		click(a, R.id.dr_Config);
		// Page 37 is the settings page; 2.20 is the starting truck width.
		assertEquals(37, a.drawView.getCurrentPage());
		assertEquals("2.20", ((EditText) view(a, R.id.ED_VehicleWidth)).getText().toString());
		TestHost.screen(a, "maruta_settings");

		((Spinner) view(a, R.id.Spin_CarModel)).setSelection(1);
		// The spinner's listener runs through the looper, so idling is needed before the filled-in
		// width can be read.
		idle(300);
		assertEquals("2.40", ((EditText) view(a, R.id.ED_VehicleWidth)).getText().toString());
		((RadioGroup) view(a, R.id.rg_LoadType)).check(R.id.radioField);
		// Choosing the field load type enables the standard-length field.
		assertTrue(view(a, R.id.ed_StandardLength).isEnabled());
		((EditText) view(a, R.id.ed_StandardLength)).setText("3.50");
		((Spinner) view(a, R.id.sp_Jushu)).setSelection(1);
		idle(300);
		// Choosing species 1 fills in its length, 3.00.
		assertEquals("3.00", ((EditText) view(a, R.id.ED_WoodWidth)).getText().toString());
		// 材長 from the list: the button opens the dropdown, the user picks 2.00, the window has focus again
		vcComboBox length = (vcComboBox) view(a, R.id.ED_WoodWidth);
		click(a, R.id.btn_Sel_Zaichou);
		// The length list offers three entries. Index 0 is 2.00, and the text is copied in only
		// when the window regains focus.
		assertEquals(3, length.spinner.getCount());
		length.spinner.setSelection(0);
		length.onWindowFocusChanged(true);
		assertEquals("2.00", length.getText().toString());
		((Spinner) view(a, R.id.sp_Jushu2Retsume)).setSelection(1);
		idle(300);
		// The second-row species fills its void rate with three decimals.
		assertEquals("0.650", ((EditText) view(a, R.id.ED_WoodVoidRate2Retsume)).getText().toString());

		click(a, R.id.btn_2Retsu);
		// btn_2Retsu switches to the second row, whose use flag starts unchecked.
		assertFalse(((CheckBox) view(a, R.id.chk_UseFlg)).isChecked());
		click(a, R.id.chk_UseFlg);
		click(a, R.id.btn_PicPath);
		// The photo button starts PictureThumbnailActivity for a result. pickThumbnail runs that
		// activity, and receiveResult hands its answer back.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PictureThumbnailActivity.class.getName(), chooser.getComponent().getClassName());
		Intent picked = pickThumbnail(chooser, second);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);
		idle(300);
		// Only the file name of the chosen path is shown.
		assertEquals("log2.jpg", ((TextView) view(a, R.id.txt_PicName)).getText().toString());

		click(a, R.id.btn_Send);
		assertEquals(31, a.drawView.getCurrentPage());
		CCalcConfig config = app(a).getCalcConfig();
		// The field radio corresponds to load type 1, and the reference length becomes the typed
		// 3.50.
		assertEquals(1, config.GetVehicleDumpLoadType());
		assertEquals(3.50, config.GetKijunLengthByLoadType(), 0.001);
		assertEquals("10t車", config.GetVehicleData().GetVehicle());
		// The species picked at spinner index 1 is stored as species 0 of row 0, with the 2.0
		// length chosen from the list; スギ follows as species 1.
		assertEquals("ヒノキ", config.GetWoodMaster().get(0).GetWoodData().get(0).GetJushu());
		assertEquals(2.0, config.GetWoodMaster().get(0).GetWoodData().get(0).GetZaichou(), 0.001);
		assertEquals("スギ", config.GetWoodMaster().get(0).GetWoodData().get(1).GetJushu());
		assertTrue(config.GetWoodMaster().get(1).GetUseFlg());
		// Row 1 is enabled and holds the full path of the picked photo.
		assertEquals(second, config.GetWoodMaster().get(1).GetFilePath());
	}

	/** The thumbnail picker as the user works it: the grid of the row-1 folder, a tap, はい. */
	static Intent pickThumbnail(Intent intent, String path) {
		// Builds the picker from the intent it was started with, then idles 500 ms so the grid can
		// fill.
		PictureThumbnailActivity p = Robolectric.buildActivity(PictureThumbnailActivity.class, intent).setup().get();
		idle(500);
		GridView grid = p.findViewById(R.id.imagegridView);
		int pos = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			// The grid items are path strings. The loop keeps the last matching position and
			// leaves -1 when none matches.
			if (path.equals(grid.getItemAtPosition(i))) {
				pos = i;
			}
		}
		assertTrue("listed", pos >= 0);
		// Clicking the item raises a confirmation dialog; only the positive answer finishes the
		// picker with RESULT_OK and a result intent.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		idle(300);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		return shadowOf(p).getResultIntent();
	}

	/** Menu page 35: check boxes and reference radio kept on 戻る, switch to manual, save the PNG. */
	@Test
	public void menuSwitchesModeAndSavesThePicture() {
		ActFreedPictActivity a = start();
		click(a, R.id.dr_menu);
		// Page 35 is the menu.
		assertEquals(35, a.drawView.getCurrentPage());
		TestHost.screen(a, "maruta_menu");
		CheckBox gauge = (CheckBox) view(a, R.id.chk_GaugeFlg);
		boolean wasGauge = gauge.isChecked();
		// The box is flipped from whatever state it starts in, so the check holds for either
		// default.
		gauge.setChecked(!wasGauge);
		((RadioGroup) view(a, R.id.rg_KijunType)).check(R.id.radioKeikyuuUI);
		click(a, R.id.btn_Back);
		assertEquals(31, a.drawView.getCurrentPage());
		// 戻る stores the menu choices in the calculation config.
		assertEquals(!wasGauge, app(a).getCalcConfig().GetSekisaiGauge());
		assertEquals(1, app(a).getCalcConfig().GetKijunType());
		// Kijun type 1 makes the two-point button read 基準径級.
		assertEquals("基準径級", ((Button) view(a, R.id.dr_baseLineTwoPnt)).getText().toString());

		click(a, R.id.dr_menu);
		click(a, R.id.btn_ChangeManual);
		assertEquals(CoordSetManager.MakeType.MAKETYPE_MANUAL, app(a).getDataStore().getMakeType());
		assertEquals("下底線", ((Button) view(a, R.id.dr_base_line)).getText().toString());
		click(a, R.id.dr_menu);
		click(a, R.id.btn_ChangeAuto);
		// Switching back to auto selects the perimeter make type.
		assertEquals(CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU, app(a).getDataStore().getMakeType());

		click(a, R.id.dr_menu);
		click(a, R.id.btn_SaveBitmap);
		assertEquals("PNGで保存します", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The save runs only after the positive answer; settle waits for it to complete.
		settle();
		// The PNG is written next to row 0's photo, named from that photo with a suffix.
		File png = new File(new File(app(a).getCalcConfig().GetWoodMaster().get(0).GetFilePath()).getParent(), "log1_(AutoCircle_cm).PNG");
		assertTrue(png.getPath(), png.exists());
		Bitmap saved = BitmapFactory.decodeFile(png.getPath());
		// The saved image has the enlarged photo's width, 1632, not the view's width.
		assertEquals(1632, saved.getWidth());
		assertEquals(png.getPath() + "に保存しました", ShadowToast.getTextOfLatestToast());
	}
}
