/*
 * Wraps an AlertDialog whose button and cancel listener is the helper itself, which records the
 * outcome in result. Inner dismiss listeners read that shared result when the dialog closes and
 * turn it into a ResultCallback call. The button listener runs before dismissal, so result is set
 * by the time they read it. The static factories build the dialog, attach a listener and show it.
 * EditInputListener instead builds its own text-input dialog in its constructor.
 */
package zallavan.kensyuu.gps2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class DialogHelper implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	protected AlertDialog dialog = null;
	protected Context context = null;
	/**
	 * Codes: 1 for the positive button, 2 for any other button except negative, -1 for negative,
	 * cancel, or a dismiss with no button pressed.
	 */
	protected int result = -1;
	
	public View inputView = null;
	
	public DialogHelper(Context argContext) {
		context = argContext;
	}
	
	/**
	 * The listener gets a null callback, so nothing is reported on dismiss; the return value only
	 * tells whether show succeeded.
	 */
	static public boolean showMessage(Context context, String title, String msg) {
		DialogHelper dh = new DialogHelper(context);
		DialogInterface.OnDismissListener listener = dh.new CallbackDismissListener(null);
		dh.setDialog(new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton("OK", dh)
			.create()
		);
		dh.setOnDismissListener(listener);
		return(dh.show());
	}
	
	static public boolean showMessageWithCallback(Context context, String title, String msg, ResultCallback callback) {
		DialogHelper dh = new DialogHelper(context);
		DialogInterface.OnDismissListener listener = dh.new CallbackDismissListener(callback);
		dh.setDialog(new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton("OK", dh)
			.create()
		);
		dh.setOnDismissListener(listener);
		return(dh.show());
	}
	
	/**
	 * The left text goes on the positive button and the right text on the neutral one, so they
	 * give result 1 and 2.
	 */
	static public boolean showChoice(Context context, String title, String msg, String leftBtnText, String rightBtnText, ResultCallback callback) {
		DialogHelper dh = new DialogHelper(context);
		DialogInterface.OnDismissListener listener = dh.new ResultDismissListener(callback);
		dh.setDialog(new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(leftBtnText, dh)
		.setNeutralButton(rightBtnText, dh)
		.setOnCancelListener(dh)
		.create()
		);
		dh.setOnDismissListener(listener);
		return(dh.show());
	}
	
	public void setDialog(AlertDialog dlg) {
		dialog = dlg;
	}
	
	/**
	 * setDialog must come first, since this calls straight into dialog.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	
	/**
	 * Returns false instead of throwing when the dialog cannot be shown.
	 */
	public boolean show() {
		// エラーが発生しても無視
		try {
			dialog.show();
			return(true);
		} catch (Exception e) {
		}
		return(false);
	}
	
	public boolean showNonCancelable() {
		boolean rc = false;
		try {
			// Only touches outside the dialog are blocked; the back key can still cancel.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			rc = true;
		} catch (Exception e) {
		}
		return(rc);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		result = -1;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Example: positive gives 1, neutral (not negative) gives 2, and negative stays -1.
		result = -1;
		if (arg1 == DialogInterface.BUTTON_POSITIVE) result = 1;
		else if (arg1 != DialogInterface.BUTTON_NEGATIVE) result = 2;
	}
	
	
	
	/** ************************************************************************
	 * 以下は、公開するAPIの実処理であるクラス群
	 * 
	***************************************************************************/
	// 2ボタンダイアログを使う場合のコールバッククラス
    public class ResultDismissListener implements DialogInterface.OnDismissListener {
        private ResultCallback callback = null;
        public ResultDismissListener(ResultCallback argCallback) {
            callback = argCallback;
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
        		// There is no null check here, so showChoice needs a non-null callback; a cancel
        		// or back press gives null data.
        		if (result == -1) callback.onResult(null, false);
        		else {
	        		Bundle data = null;
	        		// The left button reports result true and the right button reports false.
	        		if (result == 1) {
				    	data = new Bundle();
				    	data.putBoolean("result", true); //「はい」
	        		} else {
				    	data = new Bundle();
				    	data.putBoolean("result", false); //「いいえ」
	        		}
				    callback.onResult(data, false);
        		}
        }
    };
	// 1ボタンダイアログを使う場合のコールバッククラス
    public class CallbackDismissListener implements DialogInterface.OnDismissListener {
        private ResultCallback callback = null;
        public CallbackDismissListener(ResultCallback argCallback) {
            callback = argCallback;
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
           	// The null check lets showMessage pass no callback.
           	if (callback != null) callback.onResult(null, false);
        }
    };
    // 2ボタンダイアログ(+入力APIを使う場合のコールバッククラス)
    public class EditInputListener implements DialogInterface.OnDismissListener {
        private ResultCallback callback = null;
        /**
         * Replaces the helper's dialog with a new one holding a fresh EditText in the shared
         * inputView and registers itself for dismiss; the caller still has to call show.
         */
        public EditInputListener(String argTitle, ResultCallback argCallback, String argDefaultString) {
            callback = argCallback;
    		inputView = new EditText(context);
    		setDialog(new AlertDialog.Builder(context)
	    			.setTitle(argTitle)
	    			.setView(inputView)
	    			.setPositiveButton("OK", DialogHelper.this)
	    			.setNegativeButton("CANCEL", DialogHelper.this)
	    			.create()
    			);
    		if (argDefaultString != null) ((EditText)inputView).setText(argDefaultString);
            setOnDismissListener(this);
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
        		Bundle data = null;
        		// Only OK returns the text; CANCEL (negative, so -1) or back gives null data.
        		if (result == 1) {
        			String s = ((EditText)inputView).getText().toString();
        	    	data = new Bundle();
        	    	data.putString("editOfString", s);
        		}
			    callback.onResult(data, false);
        }
    };
    // OK時のみ空のBundleを返すコールバッククラス
    public class ConfirmDismissListener implements DialogInterface.OnDismissListener {
        private ResultCallback callback = null;
        public ConfirmDismissListener(ResultCallback argCallback) {
            callback = argCallback;
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
        		Bundle data = null;
        		// An empty Bundle for OK and null for anything else lets the callback tell them
        		// apart by nullness alone.
        		if (result == 1) {
        	    	data = new Bundle();
        		}
			    callback.onResult(data, false);
        }
    };
}
