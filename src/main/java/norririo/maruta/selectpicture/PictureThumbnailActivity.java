/*
 * Hosts PictureGridView full-screen and returns the chosen picture to the caller. onCreate reads
 * the start directory (m_InitPath) and the extension list (m_ExtArray) from the Intent and passes
 * them to the picker. Every finish, including a cancel from the picker, goes through
 * returnSelection, which puts the picker's selected path under PicturePath.
 */
package norririo.maruta.selectpicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import norririo.maruta.DeviceScreen;
import norririo.maruta.base.AppGlobals;
import norririo.maruta.screen.ScreenManager;

public class PictureThumbnailActivity extends Activity
{

	/**
	 * 親セレクタ
	 */
	private PictureGridView picker = null;

	/**
	 * 選択内容を返す
	 */
	private void returnSelection() {

		// The result is RESULT_OK whenever the Intent is built, even after a cancel;
		// RESULT_CANCELED comes only when this throws, e.g. when picker is still null because
		// onCreate failed before creating it.
		try {
			Intent intent = new Intent();

			intent.putExtra("PicturePath",picker.getSelectedPath());
			// 正常終了の場合、RESULT_OKを指定
			setResult(RESULT_OK, intent);

			closeActivity();

		} catch (Throwable t) {
			t.toString();
			setResult(RESULT_CANCELED, null);
			closeActivity();
		}
	}

	/**
	 * 終了イベント
	 */
	protected void finishSelection() {
		returnSelection();
	}

	/**
	 * Activityを終了する
	 */
	public void closeActivity() {
		// Calls the framework finish directly, since calling this.finish would loop back into
		// returnSelection.
		super.finish();
		return;
	}

	/**
	 * 終了イベント
	 */
	@Override
	public void finish() {
		finishSelection();
	}

	/**
	 * Activityが生成された時に呼び出される
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			// パラメータ取得
			Intent intent = getIntent();

			String initpath = intent.getStringExtra("m_InitPath");
			String[] extarray = intent.getStringArrayExtra("m_ExtArray");

			// タイトルなしテーマ指定
            setTheme(android.R.style.Theme_Light_NoTitleBar);
			// フルスクリーンに変更
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Theme and fullscreen flags are set before super.onCreate and setContentView, so the
			// window is created with them.
			super.onCreate(savedInstanceState);
			picker = new PictureGridView(this);
			picker.setInitPath(initpath);
			picker.setExtensions(extarray);
			DeviceScreen.initFromActivity(this);
			ScreenManager lay = new ScreenManager(this);
			lay.addView(picker, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			setContentView(lay, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		} catch (Throwable t) {
			AppGlobals.logMessage(t.toString());
			// On failure this finish still goes through returnSelection.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
