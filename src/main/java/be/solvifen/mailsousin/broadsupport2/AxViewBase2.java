/*
 * Base screen for the AxViewKanri2 stack, with a one-time hook that runs after the first layout
 * and a resolution-based rescale of child views. LayoutAutoResizeing remembers the last applied
 * ratio and size, so repeated calls only scale by the change instead of compounding.
 */
package be.solvifen.mailsousin.broadsupport2;

import android.content.Context;
import android.widget.FrameLayout;

import be.solvifen.mailsousin.JTerminalEnviron;
import be.solvifen.mailsousin.base.jbase;
import be.solvifen.mailsousin.primitive.JDouble;

/**
 * 画面切替管理(AxViewKanri2)に積まれる画面の基底。
 * 最初のレイアウトの後に1度だけOnLayoutInitialAfterを呼ぶ。OnOK/OnCancelは既定では管理から自分を外す。
 */
public class AxViewBase2 extends FrameLayout {

	// この画面を積んでいる管理クラス（pushで設定される）
	public AxViewKanri2 m_parentKanriClass2 = null;

	/**
	 * Set on the first onLayout so the hook is queued once per view instance, however often layout
	 * runs afterwards.
	 */
	private boolean m_LayoutInitialed = false;

	// LayoutAutoResizeingで適用済みの倍率と、その時の大きさ
	private float m_ResizeRatio = 1.0f;
	private int m_ResizeWidth = 0;
	private int m_ResizeHeight = 0;

	public AxViewBase2(Context context) {
		super(context);
	}

	/**
	 * OnOK and OnCancel use m_parentKanriClass2, which only push sets; calling them on a screen
	 * that was never pushed throws NullPointerException.
	 */
	public void OnOK() {
		m_parentKanriClass2.popView();
	}

	public void OnCancel() {
		m_parentKanriClass2.popView();
	}

	// レイアウト初期化後に1度だけ呼ばれる
	protected void OnLayoutInitialAfter() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (m_LayoutInitialed == false) {
			m_LayoutInitialed = true;
			// レイアウト処理が終わってから呼ぶ
			post(new Runnable() {
				@Override
				public void run() {
					OnLayoutInitialAfter();
				}
			});
		}
	}

	// 画面の大きさが変わった時、端末の解像度比（JTerminalEnviron）に合わせて子ビューの大きさと文字を拡縮する
	public void LayoutAutoResizeing() {
		// An unchanged size means nothing to do. The new size is recorded even when no ratio ends
		// up applied below.
		if (getWidth() == m_ResizeWidth && getHeight() == m_ResizeHeight) {
			return;
		}
		m_ResizeWidth = getWidth();
		m_ResizeHeight = getHeight();

		JDouble ratioW = new JDouble();
		JDouble ratioH = new JDouble();
		if (JTerminalEnviron.GetResolutionRatio(ratioW, ratioH) == false) {
			return;
		}
		// Only the width ratio is used; the height ratio is fetched but not applied.
		float ratio = (float) ratioW.getValue();
		if (ratio <= 0 || ratio == m_ResizeRatio) {
			return;
		}
		// 適用済みの倍率からの差分だけ拡縮する
		float keisuu = ratio / m_ResizeRatio;
		m_ResizeRatio = ratio;

		int cnt = getChildCount();
		for (int ii = 0; ii < cnt; ii++) {
			jbase.GetAllViewsOfResizeingWH(getChildAt(ii), keisuu);
			jbase.GetAllViewsOfResizeingFontsize(getChildAt(ii), keisuu);
		}
	}
}
