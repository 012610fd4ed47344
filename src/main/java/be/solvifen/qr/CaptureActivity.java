/*
 * Reads QR codes from the camera preview using the android.hardware.Camera API and ZXing. The
 * camera is opened in onResume and released in onPause, while the preview surface arrives
 * separately through the SurfaceHolder callbacks. Preview starts from whichever of onResume and
 * surfaceCreated runs second, because each checks that the other's piece is ready. Every frame
 * goes to onPreviewFrame until one decodes; after that, m_decoded blocks further work while finish
 * takes effect.
 */
package be.solvifen.qr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.solvifen.qr.reader.qrcode.QrCodeReader;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * QRコード読み取り画面。カメラのプレビューを1コマずつQrCodeReaderで解読し、読めたら
 * RESULT_OK（extra "qrcode.decodestring" に文字列）で戻る。キャンセル・戻るは RESULT_CANCELED。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	public static final String EXTRA_DECODESTRING = "qrcode.decodestring";

	Camera m_camera = null;
	int m_previewWidth = 0;
	int m_previewHeight = 0;
	SurfaceHolder m_holder = null;
	QrCodeReader m_reader = new QrCodeReader();
	/**
	 * Set once a code is read; frames already queued after that are ignored.
	 */
	boolean m_decoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so that back, the cancel button or a camera failure all return RESULT_CANCELED
		// without setting it again.
		setResult(Activity.RESULT_CANCELED);

		FrameLayout frame = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		frame.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		TextView guide = new TextView(this);
		guide.setText("QRコードを写してください");
		guide.setTextColor(Color.WHITE);
		guide.setBackgroundColor(Color.parseColor("#80000000"));
		guide.setTextSize(18);
		frame.addView(guide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

		Button cancel = new Button(this);
		cancel.setText("キャンセル");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		frame.addView(cancel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		setContentView(frame);

		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			m_camera = Camera.open();
			// The preview size is read once here and used to interpret every frame's bytes, so it
			// must match the size the camera actually delivers.
			Camera.Size size = m_camera.getParameters().getPreviewSize();
			m_previewWidth = size.width;
			m_previewHeight = size.height;
			m_camera.setPreviewCallback(this);
			if (m_holder != null) {
				startPreview();
			}
		} catch (Throwable e) {
			Toast.makeText(this, "カメラが使用できません", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			m_camera.setPreviewCallback(null);
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
	}

	/**
	 * Errors while attaching the surface or starting the preview are swallowed; the screen then
	 * shows no preview.
	 */
	void startPreview() {
		try {
			m_camera.setPreviewDisplay(m_holder);
			m_camera.startPreview();
		} catch (Throwable e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_holder = holder;
		if (m_camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder makes onResume skip startPreview until a new surface exists.
		m_holder = null;
		if (m_camera != null) {
			m_camera.stopPreview();
		}
	}

	// プレビュー1コマ（NV21）を解読する。読めなければ次のコマを待つ
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (m_decoded) {
			return;
		}
		try {
			// The crop is the whole frame, and only the luminance plane at the start of the NV21
			// buffer is read, width times height bytes; for 640x480 that is the first 307200
			// bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, m_previewWidth, m_previewHeight, 0, 0, m_previewWidth, m_previewHeight, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			// decode throws when no code is found, so reaching the next line means success.
			Result result = m_reader.decode(bitmap);

			m_decoded = true;
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DECODESTRING, result.getText());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Throwable e) {
			// QRコードが見つからない・読めない
		} finally {
			// reset runs after every attempt, whether or not it succeeded, so reader state is not
			// carried into the next frame.
			m_reader.reset();
		}
	}
}
