/*
 * Main screen view built on AxViewBase2. It inflates activity_main_mail into itself and pops
 * itself off the parent manager on OK or Cancel. Once layout is initialised it asks MainActivity
 * for its confirmation message, and it re-runs the auto-resize on every layout pass.
 */
package be.solvifen.mailsousin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import be.solvifen.mailsousin.broadsupport2.AxViewBase2;

public class Br_Base_MainView extends AxViewBase2 {

	Activity pappPointa = null;

	public Br_Base_MainView(Context context) {

		super(context);

		// The context must be an Activity, and OnLayoutInitialAfter further needs a MainActivity;
		// this cast sits outside the try, so a wrong context throws from the constructor.
		pappPointa = (Activity)context;

		try {
			// 画面表示
			View.inflate(context, R.layout.activity_main_mail, this);

		}catch (Throwable e){

		}


	}

	@Override
	public void OnOK() {
		m_parentKanriClass2.popView();
	}

	@Override
	public void OnCancel() {
		m_parentKanriClass2.popView();

	}

	@Override
	protected void OnLayoutInitialAfter() {

		// レイアウト初期化後に確認メッセージ
		MainActivity mmmm = (MainActivity)pappPointa;
		mmmm.KakuninMessage(true);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// ちょいリサイズ　サイズ変化に伴う
		LayoutAutoResizeing();
	}

}
