/*
 * Runs a tree of sliding button menus from one root panel that handles every touch. Sub-panels are
 * created per button when needed and cached in that button's entry. openPanel tracks the topmost
 * panel, and closing steps back one level at a time. All panels register their buttons in the
 * root's shared buttons list. A release on a final choice, or outside every reachable button,
 * tears the whole tree down, and busy blocks touches while a panel slides in.
 */
package zallavan.kensyuu.traceflikker;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

public class SelectionPanel extends SlidingPanel {
	protected SelectionTable choices = null;
	protected ValueCallback callback = null;
	public SelectionPanel(Context context, int layoutId, SelectionTable choices) {
		super(context, layoutId);
		root = this;
		this.choices = choices;
	}
	/**
	 * Set by openSubPanel and cleared when the new panel's slide-in finishes; touches are ignored
	 * while it is true.
	 */
	public boolean busy = false;
	protected SlidingPanel openPanel = null;
	public ArrayList<ButtonEntry> buttons = new ArrayList<ButtonEntry>();
	/**
	 * The button must already be registered. Reuses the sub-panel cached in its entry, or creates
	 * one that shares this root. Attaches it to the current top panel, or to the root when nothing
	 * is open, then marks the entry selected and makes the sub-panel the new top.
	 */
	public SlidingPanel openSubPanel(int layoutId, Button button, Rect margins) {
		int target = -1;
		SlidingPanel container = null;
		int size = buttons.size();
		for(int i = 0; i < size; i++) {
			if(buttons.get(i).view == button) {
				target = i;
				container = (SlidingPanel)buttons.get(i).container;
				break;
			}
		}
		boolean newdispatched = false;
		if(container == null) {
			container = new SlidingPanel(activity, layoutId);
			container.root = root;
			buttons.get(target).container = container;
			newdispatched = true;
		}
		if(openPanel == null) {
			attachPanel(container, newdispatched);
		} else {
			openPanel.attachPanel(container, newdispatched);
		}
		// These margins are added to the ones attachPanel just set. A new panel converts them with
		// toPixels; a reused one uses scaledPixels truncated to int.
		if(margins != null) {
			MarginLayoutParams    params = container.getButtonParams();
			if(newdispatched) {
				params.leftMargin += ViewScaler.toPixels(margins.left);
				params.rightMargin += ViewScaler.toPixels(margins.right);
				params.topMargin += ViewScaler.toPixels(margins.top);
				params.bottomMargin += ViewScaler.toPixels(margins.bottom);
			} else {
				params.leftMargin += (int)ViewScaler.scaledPixels(margins.left);
				params.rightMargin += (int)ViewScaler.scaledPixels(margins.right);
				params.topMargin += (int)ViewScaler.scaledPixels(margins.top);
				params.bottomMargin += (int)ViewScaler.scaledPixels(margins.bottom);
			}
			container.applyMarginParams(params);
		}
		buttons.get(target).selected = true;
		openPanel = container;
		busy = true;
		// Cleared so that the reveal waits for a fresh layout pass, which sets it again.
		container.laidOut = false;
		return container;
	}
	public void setCallback(ValueCallback callback) {
		this.callback = callback;
	}

	/**
	 * setCallback must have been called before a recursive close. Each pass removes the top panel
	 * from the panel it sits on, unselects the button that opened it and steps openPanel down one
	 * level. Recursion continues until openPanel is null; then all entries are cleared and the
	 * root leaves its parent. With root, A and B open: B leaves A, A leaves root, then root leaves
	 * its parent.
	 */
	public void closePanel(boolean recursive) {
		if(recursive)callback.onChanged(0);
		if(openPanel == null) {
			buttons.clear();
			((ViewGroup)getParent()).removeView(SelectionPanel.this);
			return;
		}
		int size = buttons.size();
		if(size == 0)return;
		for(int i = 0; i < size; i++) {
			if(buttons.get(i).selected && buttons.get(i).container == openPanel) {
				buttons.get(i).panel.removeView(openPanel);
				buttons.get(i).selected = false;
				openPanel = buttons.get(i).panel;
				break;
			}
		}
		if(openPanel == SelectionPanel.this)openPanel = null;
		
		closePanel(false);
	}
	/**
	 * A choice id reports onSelected and returns true, so the caller closes the menu. A
	 * ButtonSpinnerFlk that has entry strings opens its spinner instead and returns false.
	 */
	public boolean handleClick(View clicked) {
		final int id = clicked.getId();
		if(choices.containsId(id)) {
			choices.listener.onSelected(id);
			return true;
		}
		final ArrayList<String> txts = choices.getEntryStrings(id);
		if(txts == null)return false;
		try {
			if(Class.forName("zallavan.kensyuu.traceflikker.ButtonSpinnerFlk").isInstance(clicked)) {
				ButtonSpinnerFlk spinner = (ButtonSpinnerFlk)clicked;
				spinner.attachTo(this);
				spinner.setItems(txts);
				spinner.setOpenListener(new ButtonSpinnerFlk.OpenListener() {
					@Override
					public void onOpen(ButtonSpinnerFlk selector) {
						int selected = selector.selectedIndex;
						selector.detachSpinner();
						SelectionPanel.this.closePanel(true);
						ArrayList<String> strings = choices.getEntryStrings(selector.getId());
						// Index 0 reports nothing, and the strings list is one behind the index:
						// index 2 reports strings.get(1).
						if(selected != 0)
							choices.listener.onSelectedWithText(selector.getId(),
								new StringBuilder(strings.get(selected -1)));
							}
						});
				spinner.openSpinner(clicked);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * An entry is reachable unless an unselected button owns its panel as its sub-panel. Root
	 * buttons always qualify; a sub-panel's buttons qualify only while the button that opened it
	 * stays selected.
	 */
	public boolean isEntryOpenable(ButtonEntry entry) {
		int size = buttons.size();
		if(size == 0)return false;
		
		for(int i = 0; i < size; i++) {
			if(buttons.get(i).container == entry.panel && !buttons.get(i).selected)
				return false;
		}
		return true;
	}
	public boolean isIgnoredView(View view) {
		int id = view.getId();
		return false;
	}
	public boolean isEntryOpen(ButtonEntry entry) {
		if(openPanel == null)
			return false;
		if(buttons.size() == 0)
			return false;
		return entry.container == openPanel;
	}
	/**
	 * Closes panels one level at a time. Returns true once the entry's sub-panel is on top, and
	 * false when the entry sits on the top panel or nothing is open.
	 */
	public boolean prepareEntry(ButtonEntry entry) {
		if(openPanel == null)
			return false;
		int size = buttons.size();
		if(size == 0)return false;
		if(entry.container == openPanel)
			return true;
		
		for(int i = 0; i < size; i++) {
			if(buttons.get(i) == entry) {
				if(buttons.get(i).panel == openPanel)
					return false;
			}
		}
		
		for(int i = 0; i < size; i++) {
			if(buttons.get(i).selected && buttons.get(i).container == openPanel) {
				buttons.get(i).panel.removeView(openPanel);
				buttons.get(i).selected = false;
				openPanel = buttons.get(i).panel;
				break;
			}
		}
		if(openPanel == SelectionPanel.this)openPanel = null;
		
		return prepareEntry(entry);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(busy)return true;
		int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        int handled = 0;
        int i, size = buttons.size();
        
        // Down and move only move the highlight: panels above a touched reachable button are
        // closed. A button whose sub-panel is not open stops the scan and is drawn opaque after
        // updateAlphas dims the unselected ones.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        	for(i = 0; i < size; i++) {
        		if(!isEntryOpenable(buttons.get(i)))
        			continue;
        		if(buttons.get(i).contains(x, y)) {
        			boolean opened = false;
        			do {
	        			opened = isEntryOpen(buttons.get(i));
	        			if(opened)break;
        			} while(prepareEntry(buttons.get(i)));
        			if(!opened) {
        				handled = isIgnoredView(buttons.get(i).view)?1:0;
        				break;
        			}
        		}
        	}
        	updateAlphas(buttons);
        	if(handled == 1)break;
        	if(i != size)
        		setBackgroundAlpha(buttons.get(i).view, true);
        	return true;
        // A release clicks an unselected reachable button and closes everything on a final choice;
        // a selected button is left as it is. A release anywhere else closes the whole tree.
        case MotionEvent.ACTION_UP:
        	for(i = 0; i < size; i++) {
        		if(!isEntryOpenable(buttons.get(i)))
        			continue;
        		if(buttons.get(i).contains(x, y)) {
        			if(!buttons.get(i).selected) {
        				boolean opened = false;
    					opened = handleClick(buttons.get(i).view);
	        			if(opened) {
	        				closePanel(true);
	        				updateAlphas(buttons);
	        			}
        			}
        			return true;
        		}
        	}
        	closePanel(true);
			updateAlphas(buttons);
        	return true;
        default:return false;
        }
        return true;
	}
}
