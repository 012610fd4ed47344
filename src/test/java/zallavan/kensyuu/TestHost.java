package zallavan.kensyuu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import org.robolectric.Robolectric;
import zallavan.kensyuu.license.LicenseManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: what a device and its user give the app (an ANDROID_ID, the
 * permissions granted, storage as after the first run), and PNGs of the screens it shows.
 */
public final class TestHost {
	private TestHost() {}

	/** A device always has an ANDROID_ID (Robolectric leaves it null) and the user grants the permissions. */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return app;
	}

	/**
	 * Starts the main activity just behind the licence check, as ActSelecterActivity does after a
	 * licence with the system flag 0x40 and no expiry (timber mode 20), on storage where the app's
	 * first run already made its folders. No licence file is made.
	 */
	public static ActKensyuuSystemActivity startMain() {
		return startMain(20);
	}

	/** The same in another mode (10 forest survey, 30 general), which the launcher itself never sets. */
	public static ActKensyuuSystemActivity startMain(int mode) {
		device();
		// FileProvider caches the storage roots of the first test in the JVM; each test has its own storage
		try {
			java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((java.util.Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		LicenseManager checker = ActHardInfoOutActivity.securityChecker;
		checker.data = checker.new LicenseData();
		checker.data.flags = 0x40;
		DeviceInfo.initDeviceInfo(Robolectric.buildActivity(Activity.class).create().get());
		AppKensyuuApplication.pendingCount = mode;
		AppKensyuuApplication.initDirectories();
		AppKensyuuApplication.folderCreated = false;
		AppKensyuuApplication.hasError = false;
		// the 300 ms click debouncer runs on real time: the last tap of an earlier test is long past
		DebugLog.logger.reset();
		ActKensyuuSystemActivity activity = Robolectric.buildActivity(ActKensyuuSystemActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Draws the activity's window into target/screens/<name>.png (needs @GraphicsMode(NATIVE)). */
	public static File screen(Activity activity, String name) {
		return draw(activity.getWindow().getDecorView(), name);
	}

	public static File screen(Dialog dialog, String name) {
		return draw(dialog.getWindow().getDecorView(), name);
	}

	static File draw(View view, String name) {
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return file;
	}
}
