/*
 * A LinearLayout subclass that also keeps one static main-window reference. SetMainWindow
 * registers it, GetEnableMainWindow returns it or null, and isEnableMainWindow reports whether one
 * is set; exec does nothing.
 */
package be.solvifen.time;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutMahoIku extends LinearLayout {

	public void exec(Activity iActivity) {

	}

	private static LinearLayoutMahoIku m_ThisMainWindow = null;

	public LinearLayoutMahoIku(Context context) {
		super(context);
	}

	public static LinearLayoutMahoIku GetEnableMainWindow ()
	{
		return  m_ThisMainWindow;
	}

	public static void SetMainWindow (LinearLayoutMahoIku i_ThisMainWindow)
	{
		 m_ThisMainWindow = i_ThisMainWindow;
	}

	public static boolean isEnableMainWindow()
	{
		if (m_ThisMainWindow == null) return (false);
		return true;
	}


}
