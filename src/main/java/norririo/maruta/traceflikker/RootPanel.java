/*
 * Runs the top panel of a nested menu of sliding button panels. It holds the button entries that
 * every panel adds itself, tracks which sub-panel is open on top, and turns touches into
 * selections. openSubPanel stacks panels, selectEntry pops them while the finger moves, and close
 * tears them all down. A release on a flag button, or a spinner choice, is reported to the option
 * table's listener. While a panel slides in, locked makes every touch be swallowed until stepSlide
 * clears it.
 */
package norririo.maruta.traceflikker;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

public class RootPanel extends SlidePanel {

	protected OptionTable source = null;
	protected IntCallback listener = null;
	/**
	 * Filled by collectButtons of every panel; group is set to the sub-panel an entry opened, and
	 * selected marks the entries along the open path.
	 */
	public ArrayList<ButtonEntry> entries = new ArrayList<ButtonEntry>();

	/**
	 * Topmost open sub-panel, or null when only the root shows.
	 */
	protected SlidePanel activePanel = null;
	public boolean locked = false;

	public RootPanel(Context context, int layout, OptionTable s) {
		super(context, layout);
		this.rootPanel = this;
		source = s;
	}

	/**
	 * Reuses the panel stored on the caller's entry or builds one, hangs it on the current top
	 * panel and makes it the new top. The rect is added on top of the margins attachPanel just
	 * set. Clearing ready makes the slide wait for the next layout pass.
	 */
	public SlidePanel openSubPanel(int panelId, Button callerButton, Rect rect) {
		int size = entries.size();
		int i = 0;
		SlidePanel panel = null;
		boolean newpanel = false;
		for (i = 0 ; i < size ; i++) {
			if ((entries.get(i).view == callerButton)) {
				panel = (SlidePanel)(entries.get(i).group);
				break;
			}
		}
		// パネルがないなら作る。
		if (panel == null) {
			panel = new SlidePanel(activity, panelId);
			panel.rootPanel = rootPanel;
			entries.get(i).group = panel;
			newpanel = true;
		}

		if (activePanel == null) {
			attachPanel(panel, newpanel);
		} else {
			activePanel.attachPanel(panel, newpanel);
		}
		if (rect != null) {
			ViewGroup.MarginLayoutParams alp = panel.getButtonLayoutParams();
			if (newpanel) {
				alp.leftMargin += ViewScaler.dpToPx(rect.left);
				alp.rightMargin += ViewScaler.dpToPx(rect.right);
				alp.topMargin += ViewScaler.dpToPx(rect.top);
				alp.bottomMargin += ViewScaler.dpToPx(rect.bottom);
			} else {
				alp.leftMargin += (int) ViewScaler.scaledPx(rect.left);
				alp.rightMargin += (int) ViewScaler.scaledPx(rect.right);
				alp.topMargin += (int) ViewScaler.scaledPx(rect.top);
				alp.bottomMargin += (int) ViewScaler.scaledPx(rect.bottom);
			}
			panel.setButtonLayoutParams(alp);
		}
		entries.get(i).selected = true;
		activePanel = panel;
		locked = true;
		panel.ready = false;
		return panel;
	}


	public void setListener(IntCallback callback) {
		listener = callback;
	}

	// ここで後片付き
	public void close(boolean callListener) {
		// 選択値が無かったことにして、我々だけ戻る。
		if (callListener)
			listener.onValueChanged(0);
		// With nothing open, the root drops all entries and removes itself from its parent.
		// Otherwise one panel is popped and the method recurses until the root is removed. The
		// listener must be set when callListener is true; it gets 0 once, because the recursive
		// calls pass false.
		if (activePanel == null) {
			entries.clear();
			ViewGroup parent = (ViewGroup)(getParent());
			parent.removeView(this);
			return;
		}

		int size = 0;
		// 全てのエントリのviewを元に戻す
		size = entries.size();
		// With no entries the root stays attached.
		if (size == 0) return;
		for (int i = 0 ; i < size ; i++) {
			if (entries.get(i).selected) {
				if (entries.get(i).group == activePanel) {
					entries.get(i).owner.removeView(activePanel);
					entries.get(i).selected = false;
					activePanel = (SlidePanel)(entries.get(i).owner);
					break;
				}
			}
		}
		if (activePanel == this) {
			activePanel = null;
		}
		close(false);
	}

	/**
	 * Returns true only for a flag button, so the caller closes the menu. A button with values
	 * shows a spinner and returns false, leaving the menu open.
	 */
	public boolean handleClick(View aView) {
		int id = aView.getId();
		// エントリを探す
		if (source.containsFlag(id)) {
			source.listener.onValue(id);
			return true;
		}
		// コールバックするが、選択は未定状態にする。
		ArrayList<String> values = source.getValuesFor(id);
		if (values == null) return false;
		// スピナーを出現させる。
		try {
			if (Class.forName("norririo.maruta.traceflikker.ButtonSpinnerFlk").isInstance(aView)) {
				ButtonSpinnerFlk spinner = (ButtonSpinnerFlk)aView;
				spinner.attachSpinner(this);
				spinner.setItems(values);
				spinner.setListener(
						new ButtonSpinnerFlk.OnSpinnerDoneListener() {
							@Override
							public void onDone(ButtonSpinnerFlk spinner) {
								// Index 0 means no choice; index n reports values[n-1].
								// close(true) runs first, so the listener sees 0 before any text.
								int index = spinner.selectedIndex;
								spinner.detachSpinner();
								close(true);
								ArrayList<String> values = source.getValuesFor(spinner.getId());
								if (index != 0) {
									source.listener.onValueText(
											spinner.getId(),
											new StringBuilder(values.get(index-1)));
								}
							}
						});
				spinner.showSpinner(aView);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An entry takes touches only when every entry that opened its panel is selected. Root buttons
	 * pass because no entry has the root as group. An empty list answers false.
	 */
	public boolean canOpen(ButtonEntry e) {
		int size = entries.size();
		int i = 0;
		if (size == 0) return false;
		for (i = 0 ; i < size ; i++) {
			if (entries.get(i).group == e.owner) {
				if (entries.get(i).selected) continue;
				return false;
				}
		}
		return true;
	}

	public boolean ignoreClick(View aView) {
		int id = aView.getId();
		return false;
	}

	public boolean isActive(ButtonEntry entry) {
		if (activePanel == null) return false;
		if (entries.size() == 0) return false;
		return (entry.group == activePanel);
	}

	/**
	 * Pops one panel per call until the entry's panel or the panel it opened is on top. Example:
	 * root button A opened P1, and B on P1 opened P2. Touching A pops P2, then finds that A opened
	 * P1 and returns true.
	 */
	public boolean selectEntry(ButtonEntry entry) {
		int size = 0;
		int i = 0;

		if (activePanel == null) return false;

		size = entries.size();
		if (size == 0) return false;

		if (entry.group == activePanel) {
			return true;
		}

		for ( i = 0 ; i < size ; i++ ) {
			if (entries.get(i) == entry) {
				if (entries.get(i).owner == activePanel) {
					return false;
				}
			}
		}
		for (i = 0 ; i < size ; i++) {
			if(entries.get(i).selected) {
				if (entries.get(i).group == activePanel) {
					entries.get(i).owner.removeView(activePanel);;
					entries.get(i).selected = false;
					activePanel = (SlidePanel)(entries.get(i).owner);
					break;
				}
			}
		}
		if (activePanel == this) {
			activePanel = null;
		}
		return selectEntry(entry);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked) return true;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		int size = entries.size();
		int i = 0;
		boolean selfTouched = false;
		switch(event.getAction()) {
			// A release outside every openable button closes the menu with 0. A release on a
			// selected button does nothing.
			case MotionEvent.ACTION_UP:
				for (i = 0 ; i < size ; i++) {
					if (canOpen(entries.get(i))) {
						if (entries.get(i).contains(x, y)) {
							selfTouched = true;
							if (!(entries.get(i).selected)) {
								if (handleClick(entries.get(i).view)) {
									close(true);
									applyDimming(entries);
								}
							}
							break;
						}
					}
				}
				if (!selfTouched) {
					close(true);
					applyDimming(entries);
				}
				return true;
			// Dragging over a button collapses the panels above it. The scan stops at the first
			// touched button that is not active.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				for (i = 0 ; i < size ; i++) {
					if (canOpen(entries.get(i))) {
						if (entries.get(i).contains(x, y)) {
							boolean active = false;
							do {
								active = isActive(entries.get(i));
							} while (!active && selectEntry(entries.get(i)));
							if (!active) {
								ignoreClick(entries.get(i).view);
								break;
							}
						}
					}
				}
				applyDimming(entries);
				return true;
		}
		return false;
	}
}
