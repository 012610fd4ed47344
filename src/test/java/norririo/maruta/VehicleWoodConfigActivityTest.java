/*
 * Tests the vehicle and wood master editor in two ways. First it is opened from the inspection
 * app's main activity, and its result is passed back into the main activity's QuestionSet. Then it
 * is started directly with a master Bundle to check deletion, validation, overwriting and the
 * extras it returns. Each change is confirmed through a dialog answered with answer(), and the
 * outcome is read from toasts, spinner counts and the result intent.
 */
package norririo.maruta;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import zallavan.kensyuu.ActKensyuuSystemActivity;
import zallavan.kensyuu.DataItem;
import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.QuestionSet;
import zallavan.kensyuu.TestHost;

import static norririo.maruta.Measure.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle / wood master editor, opened from the inspection app's settings page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleWoodConfigActivityTest {

	static void tap(View v) {
		// Clears DebugLog.logger before each click made through this helper.
		DebugLog.logger.reset();
		click(v);
	}

	/**
	 * Reads the current text of the EditText with the given id.
	 */
	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Settings page → 層積項目設定: add a truck, overwrite the wood's length; the project keeps the lists. */
	@Test
	public void editsAndReturnsTheVehicleAndWoodLists() {
		ActKensyuuSystemActivity main = TestHost.startMain();
		QuestionSet store = main.config.getStore();
		// The number of vehicles before editing; the later counts are relative to it.
		int vehicles = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE).size();
		assertTrue(vehicles > 0);
		tap(main.findViewById(zallavan.kensyuu.R.id.prop_Souseki_koumoku_settei));
		// Robolectric only records the started intent, so the editor is built from that intent by
		// hand.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(VehicleWoodConfigActivity.class.getName(), started.getComponent().getClassName());

		VehicleWoodConfigActivity v = Robolectric.buildActivity(VehicleWoodConfigActivity.class, started).setup().get();
		idle(300);
		TestHost.screen(v, "maruta_vehiclewood");
		Spinner cars = v.findViewById(R.id.Spin_CarModel);
		// The spinner lists one entry more than there are vehicles.
		assertEquals(vehicles + 1, cars.getCount());
		// Saving stays disabled until the form has content.
		assertFalse(v.findViewById(R.id.btn_SaveVehicle).isEnabled());
		type(v, R.id.ED_VehicleName, "10t車");
		type(v, R.id.ED_VehicleWidth, "2.40");
		type(v, R.id.ED_VehicleHeight, "6.00");
		type(v, R.id.ed_Stantion_Height, "3.00");
		click(v.findViewById(R.id.btn_AddVehicle));
		assertEquals("1件追加して宜しいですか?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("追加しました", ShadowToast.getTextOfLatestToast());
		// Confirming the addition adds one entry to the spinner.
		assertEquals(vehicles + 2, cars.getCount());

		// the same name again is refused
		type(v, R.id.ED_VehicleName, "10t車");
		type(v, R.id.ED_VehicleWidth, "2.40");
		type(v, R.id.ED_VehicleHeight, "6.00");
		type(v, R.id.ed_Stantion_Height, "3.00");
		click(v.findViewById(R.id.btn_AddVehicle));
		// A second vehicle with an existing name is refused with a toast.
		assertEquals("車両名が重複しております", ShadowToast.getTextOfLatestToast());

		type(v, R.id.ED_WoodWidth, "3.65");
		type(v, R.id.ED_WoodVoidRate, "0.70");
		click(v.findViewById(R.id.btn_SaveWood));
		answer(DialogInterface.BUTTON_POSITIVE);
		// Saving the wood overwrites its length and void rate after confirmation.
		assertEquals("上書きしました", ShadowToast.getTextOfLatestToast());

		v.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		// finish() sets RESULT_OK. The result intent is then passed to the main activity, which
		// updates the same store read below.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(v).getResultIntent());
		idle(300);
		ArrayList<DataItem> cars2 = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_VEHICLE);
		DataItem added = cars2.get(cars2.size() - 1);
		// The new vehicle is appended last, with the width at values index 1 and the stanchion
		// height at index 3.
		assertEquals("10t車", added.name);
		assertEquals("2.40", added.values.get(1));
		assertEquals("3.00", added.values.get(3));
		DataItem wood = store.getItems(QuestionSet.ArrayCategory.ARRAYACCESS_WOOD).get(0);
		assertEquals("3.65", wood.values.get(1));
		// Wood 0 holds the new length at index 1 and the new void rate at index 2.
		assertEquals("0.70", wood.values.get(2));
	}

	/** A vehicle is deleted after confirming, but not the last one; an overwrite keeps its place. */
	@Test
	public void deleteAndOverwriteRules() {
		TestHost.device();
		Bundle m = master();
		// a master whose wood lacks a reading still comes back
		m.getBundle("Wood1").remove("WoodSelectYomi2");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), VehicleWoodConfigActivity.class).putExtras(m);
		VehicleWoodConfigActivity v = Robolectric.buildActivity(VehicleWoodConfigActivity.class, start).setup().get();
		idle(300);
		Spinner cars = v.findViewById(R.id.Spin_CarModel);
		// Spinner position 2 holds 10t車 in this master.
		cars.setSelection(2);
		idle(300);
		assertEquals("10t車", text(v, R.id.ED_VehicleName));
		assertEquals("2.40", text(v, R.id.ED_VehicleWidth));
		click(v.findViewById(R.id.btn_DeleteVehicle));
		assertEquals("1件削除して宜しいですか?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		// A count of 2 after the delete means one vehicle plus the extra spinner entry; VehicleCnt
		// "1" below agrees.
		assertEquals(2, cars.getCount());
		cars.setSelection(1);
		idle(300);
		click(v.findViewById(R.id.btn_DeleteVehicle));
		// The last remaining vehicle cannot be deleted.
		assertEquals("レコードを0件にすることは出来ません", ShadowToast.getTextOfLatestToast());
		type(v, R.id.ED_VehicleWidth, "");
		click(v.findViewById(R.id.btn_SaveVehicle));
		// An empty width is rejected before any confirmation.
		assertEquals("横を入力してください", ShadowToast.getTextOfLatestToast());
		type(v, R.id.ED_VehicleWidth, "2.30");
		click(v.findViewById(R.id.btn_SaveVehicle));
		answer(DialogInterface.BUTTON_POSITIVE);
		v.finish();
		Intent result = shadowOf(v).getResultIntent();
		assertEquals("1", result.getStringExtra("VehicleCnt"));
		assertEquals("4t車", result.getBundleExtra("Vehicle0").getString("VehicleTitle"));
		assertEquals("2.30", result.getBundleExtra("Vehicle0").getString("VehicleSelect1"));
		// The overwrite keeps the vehicle at index 0 with its code 0001 and the new width 2.30.
		assertEquals("0001", result.getBundleExtra("Vehicle0").getString("VehicleSelect0"));
		// Both woods come back even though one lacks its reading.
		assertEquals("2", result.getStringExtra("WoodCnt"));
	}
}
