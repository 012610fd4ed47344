package zallavan.kensyuu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as on a device: the launcher ActSelecterActivity with the manifest's Application,
 * the user granting the permissions it asks for, the main looper running, and each activity it
 * starts followed. Each screen and dialog shown goes to target/screens/ as a PNG.
 * Run it with {@code mvn -q test -Dtest=AppStart} (not a *Test: CI does not run it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static int shot = 0;

	static void run(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static void screen(Activity a) {
		TestHost.screen(a, String.format("start%02d_%s", ++shot, a.getClass().getSimpleName()));
	}

	@Test
	public void start() {
		TestHost.device();   // the device's ANDROID_ID; the permissions are the user's answer below
		Activity act = Robolectric.buildActivity(ActSelecterActivity.class, launcherIntent()).setup().get();
		Dialog shown = null;
		ShadowActivity.PermissionsRequest answered = null;
		while (act != null) {
			run(Duration.ofSeconds(3));
			screen(act);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != shown && d.isShowing()) {
				shown = d;
				TestHost.screen(d, String.format("start%02d_dialog", ++shot));
			}
			ShadowActivity sa = shadowOf(act);
			ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
			if (asked != null && asked != answered) {
				// the user answers the system's permission dialog: allow all
				answered = asked;
				sa.clearNextStartedActivities();
				shadowOf(act.getApplication()).grantPermissions(asked.requestedPermissions);
				act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
				run(Duration.ofSeconds(2));
			}
			Intent started = sa.getNextStartedActivity();
			if (started == null) {
				break;   // the app waits for its user
			}
			ShadowActivity.IntentForResult forResult = sa.getNextStartedActivityForResult();
			boolean wantsResult = forResult != null && forResult.intent.filterEquals(started);
			sa.clearNextStartedActivities();
			Activity parent = act;
			act = follow(started);
			if (wantsResult && act.isFinishing()) {
				// it finished at once: its result goes back to the activity that asked for it
				shadowOf(parent).receiveResult(started, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
				act = parent;
			}
		}
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	static Activity follow(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
