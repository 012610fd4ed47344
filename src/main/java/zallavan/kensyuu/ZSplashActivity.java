/*
 * Full-screen splash that inflates one of three layouts chosen by pendingCount and scales it once,
 * after the first layout that reports a change. It finishes by itself after 2000 ms, or at once
 * when the image button is tapped, which also cancels the pending timer.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ValueTask;

public class ZSplashActivity extends Activity {

	/**
	 * Keeps the scaling to one run, however many layout passes follow.
	 */
	boolean splashPending = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );

		LinearLayout rest = new LinearLayout(this) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				if (changed && ZSplashActivity.this.splashPending) {
					Handler hand = new Handler();
					// ValueTask carries the layout, so run() scales this very container.
					hand.post(new ValueTask(this) {
						@Override
						public void run() {
							LinearLayout sub = (LinearLayout)this.value;

							NumberCodec dpi1 = new NumberCodec();
							NumberCodec dpi2 = new NumberCodec();
							DeviceInfo.applyScale(dpi1, dpi2);
							CommonUtil.scaleTextSize(sub, (float)dpi1.getValue());
							CommonUtil.scaleLayout(sub, (float)dpi2.getValue());
						}
					});

					ZSplashActivity.this.splashPending = false;
				}
			}
		};
		try {
			int viewid = R.layout.splash_hanyo;

			// 20 picks the genboku splash, 10 the ryuboku one, and anything else keeps the generic
			// layout.
			if (AppKensyuuApplication.pendingCount == 20) {
				viewid = R.layout.splash_genboku;
			} else if (AppKensyuuApplication.pendingCount == 10) {
				viewid = R.layout.splash_ryuboku;
			}

			this.getLayoutInflater().inflate(viewid, rest);
		} catch (Exception e) {}
		this.setContentView(rest, new ViewGroup.LayoutParams(-1, -1));

		// The field is set when the activity is constructed, before onCreate, so the click handler
		// cancels on the same handler that posts the timer.
		final Handler h = handler;
		ImageButton btn = (ImageButton)findViewById(R.id.spla_imageButton1);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ZSplashActivity.this.finishTask != null) {
						h.removeCallbacks(ZSplashActivity.this.finishTask);
					}
					ZSplashActivity.this.finish();
				}
			});
		}
		finishTask = new Runnable() {
			@Override
			public void run() {
				// Cleared first so a later button tap does not try to remove a task that has
				// already run.
				ZSplashActivity.this.finishTask = null;
				ZSplashActivity.this.finish();
			}
		};
		handler.postDelayed(finishTask, 2000);
	}

	Handler handler = new Handler();
	Runnable finishTask = null;
}
