/*
 * Callback run when a dialog closes, given an optional result bundle.
 */
package be.solvifen.mailsousin.dialog;

import android.os.Bundle;

public interface Dismiss2 {
	void DissmasFunction(Bundle bundle, boolean force_cancel);
}
