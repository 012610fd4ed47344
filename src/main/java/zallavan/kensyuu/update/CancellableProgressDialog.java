/*
 * Wraps the platform progress dialog so that pressing its negative button or cancelling the dialog
 * sets a cancel flag and then calls an optional callback with 0. showProgress sets the title and
 * message, and attaches those listeners only when cancelling is allowed, before showing the
 * dialog. isCancelled reads the flag afterwards.
 */
package zallavan.kensyuu.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import zallavan.kensyuu.data2.BooleanHolder;
import zallavan.kensyuu.geodesy.Callback;

public class CancellableProgressDialog extends ProgressDialog
{
	/**
	 * Starts false and is only ever set to true, so once cancelled an instance stays cancelled.
	 */
	BooleanHolder cancelFlag = new BooleanHolder(false);

	public CancellableProgressDialog(Context context)
	{
		super(context);
	}

	public CancellableProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	private void onCancelled(Callback f, DialogInterface di)
	{
		cancelFlag.setValue(true);
		if (f != null)
			f.CallbackJump(0);
	}

	private void onCancelButton(Callback f, DialogInterface di, int w)
	{
		cancelFlag.setValue(true);
		if (f != null)
			f.CallbackJump(0);
	}

	public void showProgress(String title, String message, boolean blCancelable)
	{
		showProgress(title, message, blCancelable, null);
	}

	public void showProgress(String title, String message, boolean blCancelable,
							 Callback declicked)
	{
		setTitle(title);
		setMessage(message);
		final CancellableProgressDialog self = this;
		if (blCancelable)
		{
			setCancelable(true);
			setButton(DialogInterface.BUTTON_NEGATIVE
					, "キャンセル", (di, which)->self.onCancelButton(declicked, di, which));
			// Touches outside the dialog are ignored, so only the button or a cancel request can
			// set the flag.
			setCanceledOnTouchOutside(false);
			setOnCancelListener((di)->self.onCancelled(declicked, di));
		}
		show();
	}

	public boolean isCancelled()
	{
		return cancelFlag.getValue();
	}

}
