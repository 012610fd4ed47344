/*
 * Shows a full-screen translucent system-alert overlay and takes it down only after a long press
 * followed by a tap on its clear button. The overlay view, window manager and context are static,
 * so all instances share one overlay, and show adds nothing while one is up. A long press stores a
 * time, and 2 seconds later, if no click has reset it, the button's text and background change and
 * an image blinks. A later click finds that text and calls unlock. unlock removes the view,
 * relaunches the target activity if the app is not in the foreground, clears the shared state and
 * reports 0 to the callback.
 */
package zallavan.kensyuu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.Button;

import java.util.List;

import zallavan.kensyuu.geodesy.Callback;
import zallavan.kensyuu.geodesy.CommonUtil;

public class LockScreen implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Non-null exactly while the overlay is added and not yet unlocked; isShowing reads only this.
	 */
	private static View lockView = null;
	private static WindowManager windowManager = null;
	private static Context context = null;
	private Callback callback = null;
	
	public void setCallback(Callback argCallback) {
		callback = argCallback;
	}
	
	public boolean isShowing() {
		if (lockView != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Set by onLongClick and reset to 0 by onClick; the delayed runnable only tests whether it is
	 * non-zero.
	 */
	long touchTime = 0;
	private String title = "";
	private Class<?> targetActivity = null;
	/**
	 * Title and target are replaced on every call, even when an overlay is already up, so a repeat
	 * call changes where unlock relaunches without adding a second view.
	 */
	public void show(Context argContext, String argTitle, Class<?> argTargetActivity) {
		title = argTitle;
		targetActivity = argTargetActivity;
		context = argContext;
		if (lockView == null) {
			lockView = LayoutInflater.from(context).inflate(R.layout.lock_screen, null);
			
			lockView.findViewById(R.id.buttonLockclear).setOnClickListener(this);
			lockView.findViewById(R.id.buttonLockclear).setOnLongClickListener(this);

            // 背景色を設定
            lockView.findViewById(R.id.buttonLockclear).setBackgroundDrawable(lockView.getResources().getDrawable(R.drawable.color_statelock01));
	
			// 設定値セット
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			lp.format = PixelFormat.TRANSLUCENT;
			lp.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
			
			// GetWindowManager
			if (windowManager == null) {
				windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			}
			// WindowManagerを使ってウインドウを画面上に追加(&重ね合せ)
			try {
				windowManager.addView(lockView, lp);
			} catch (Throwable e) {
				lockView = null;
			}
		}
	}
	
	public void unlock() {
		try {
			windowManager.removeView(lockView);

			boolean foreground = false;
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
			if (procList != null) {
				for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
					// The app counts as foreground only when a process named after the package has
					// IMPORTANCE_FOREGROUND.
					if (procInfo.processName.equals(context.getPackageName()) && procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						foreground = true;
						break;
					}
				}
			}
			if (!foreground) {
				Intent i = new Intent(context, targetActivity);
				// NEW_TASK is needed because the stored context need not be an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
        } catch (Throwable ex) {
        }
		// The view and context are cleared and the callback gets 0 even if removal or the restart threw.
		lockView = null;
		context = null;
		if (callback != null) callback.CallbackJump(0);
	}
	
	@Override
	public void onClick(View v) {
		// A click before the 2-second delay ends makes the pending runnable do nothing.
		touchTime = 0;
		String s = ((Button)lockView.findViewById(R.id.buttonLockclear)).getText().toString();
		// The button text serves as the ready-to-unlock flag; only the long-press runnable sets
		// this exact string.
		if (s.compareTo("ロック解除\n可能") == 0) {
			unlock();
		}
		if (touchTime == 0) {
		}
	}

	@Override
	public boolean onLongClick(View v) {
		touchTime = CommonUtil.nowMillis();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (touchTime != 0) {
					((Button)lockView.findViewById(R.id.buttonLockclear)).setText("ロック解除\n可能");
					lockView.findViewById(R.id.buttonLockclear).setBackgroundDrawable(lockView.getResources().getDrawable(R.drawable.color_statelock02));
					AlphaAnimation anim = new AlphaAnimation(1f, 0f);
					anim.setDuration(1000);
					anim.setInterpolator(new CycleInterpolator(4));
					lockView.findViewById(R.id.fullscreenlock_bmp).startAnimation(anim);
				}
			}
		}, 2000);
		return false;
	}
	
}
