/*
 * Keeps an ordered stack of AxViewBase2 screens inside one FrameLayout, with list order matching
 * child order and only the top screen visible. push hides the previous top instead of removing it,
 * so that screen keeps its state until popView uncovers it again.
 */
package be.solvifen.mailsousin.broadsupport2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 画面(AxViewBase2)を積み重ねて、いちばん上の1枚だけを表示する。
 * 最後の1枚を外すとActivityを終了する。
 */
public class AxViewKanri2 extends FrameLayout {

	private ArrayList<AxViewBase2> m_ViewStack = new ArrayList<AxViewBase2>();

	public AxViewKanri2(Context context) {
		super(context);
	}

	// 画面を積んで表示する（下の画面は隠す）
	public void push(AxViewBase2 view) {
		AxViewBase2 current = GetCurrentView();
		if (current != null) {
			current.setVisibility(View.GONE);
		}
		view.m_parentKanriClass2 = this;
		m_ViewStack.add(view);
		addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	// いちばん上の画面を外して、下の画面を表示する。無くなればActivityを終了する
	public void popView() {
		AxViewBase2 current = GetCurrentView();
		if (current == null) {
			return;
		}
		// The list entry and the child view are removed together to keep them in step.
		m_ViewStack.remove(m_ViewStack.size() - 1);
		removeView(current);

		// Finishing happens only when the context is an Activity; otherwise the empty stack simply
		// stays empty.
		AxViewBase2 under = GetCurrentView();
		if (under != null) {
			under.setVisibility(View.VISIBLE);
		} else if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	// 表示中（いちばん上）の画面。無ければnull
	public AxViewBase2 GetCurrentView() {
		if (m_ViewStack.size() == 0) {
			return null;
		}
		return m_ViewStack.get(m_ViewStack.size() - 1);
	}
}
