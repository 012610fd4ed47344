/*
 * Adds two input dialogs to the DialogHelper base: each builds an OK/CANCEL AlertDialog around its
 * own view through showInputDialog, the button and cancel handlers record how it closed in
 * buttonResult, and the dismiss listener reads that value to build the result Bundle for the
 * callback. Only the positive button counts as OK; the negative button, cancel and any other
 * button give a null result. The static show methods pass straight through to the base class.
 */
package norririo.maruta.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import norririo.maruta.R;
import norririo.maruta.camera.ui.DialogHelper;
import norririo.maruta.selectpicture.FileNameInputView;

/**
 * 確認/メッセージ/入力ダイアログです. 表示と結果の形式は camera.ui.DialogHelper を使います.
 * 選択ダイアログは1つ目のボタンで "result"=true, 2つ目で false, キャンセルで null の Bundle を返します.
 */
public class AlertDialogHelper extends DialogHelper {

	private Context owner = null;
	// -1:キャンセル(否定ボタン含む) 1:肯定ボタン 2:その他のボタン
	private int buttonResult = -1;

	public AlertDialogHelper(Context context) {
		super(context);
		this.owner = context;
	}

	public static boolean showChoiceDialog(Context context, String title, String message, String yes, String no, ResultCallback callback) {
		return showChoice(context, title, message, yes, no, callback);
	}

	public static boolean showConfirmDialog(Context context, String title, String message, ResultCallback callback) {
		return showWithCallback(context, title, message, callback);
	}

	public static boolean showMessageDialog(Context context, String title, String message) {
		return showMessage(context, title, message);
	}

	public boolean showDialog() {
		return show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The base handler runs first, then the result is forced to cancel so a back press or
		// outside touch never counts as OK.
		super.onCancel(dialog);
		this.buttonResult = -1;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs before the dialog is dismissed, which is when the inner listeners read
		// buttonResult; the value is shared by every dialog this helper builds.
		super.onClick(dialog, which);
		if (which == DialogInterface.BUTTON_POSITIVE) {
			this.buttonResult = 1;
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			this.buttonResult = -1;
		} else {
			this.buttonResult = 2;
		}
	}

	/**
	 * ファイル名入力ダイアログ(FileNameInputView). OK で "editOfString" を返します.
	 * 入力が不正な場合は isCancel=true で "errmessage" と入力値を返します. CANCEL は null.
	 */
	public class EditTextDialog implements DialogInterface.OnDismissListener {
		private ResultCallback callback = null;
		private FileNameInputView input = null;

		public EditTextDialog(ResultCallback callback, Bundle args) {
			this.callback = callback;
			input = new FileNameInputView(owner);
			if (args != null) {
				// Without args the view's arguments field is left as its constructor set it.
				input.arguments = args;
			}
			// The dialog is set up from the constructor, with this object as its dismiss listener,
			// so creating an EditTextDialog is all a caller does.
			showInputDialog("ファイル名入力", input, this);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Anything but OK reports a null Bundle with isCancel false.
			if (buttonResult != 1) {
				callback.onResult(null, false);
				return;
			}
			String text = "";
			// Looked up inside the input view; if the field is absent the text stays empty and the
			// empty-name error below applies.
			EditText edit = (EditText) input.findViewById(R.id.textinputedit);
			if (edit != null) {
				text = edit.getText().toString();
			}
			Bundle result = new Bundle();
			result.putString("editOfString", text);
			boolean error = false;
			// Whitespace-only names count as empty: "  " fails here, while editOfString still
			// carries the raw text.
			if (text.trim().length() == 0) {
				result.putString("errmessage", "ファイル名が入力されていません");
				error = true;
			} else if (text.matches(".*[\\\\/:*?\"<>|\\r\\n].*")) {
				result.putString("errmessage", "ファイル名に使用できない文字があります");
				error = true;
			}
			// The Bundle is never null here; error travels as the isCancel flag so the caller can
			// show errmessage alongside the typed value.
			callback.onResult(result, error);
		}
	}

	/** OK / CANCEL dialog around an input view; listener gets the dismissal. */
	private void showInputDialog(String title, View input, DialogInterface.OnDismissListener listener) {
		view = input;
		setDialog(new AlertDialog.Builder(owner)
			.setTitle(title)
			.setView(input)
			.setPositiveButton("OK", this)
			.setNegativeButton("CANCEL", this)
			.setOnCancelListener(this)
			.create());
		setOnDismissListener(listener);
	}

	/**
	 * 数値入力ダイアログ. OK で "editOfString1" に入力文字列を返します. CANCEL は null.
	 * decimal が true なら小数を入力できます. args の "title" が題名になります.
	 */
	public class EditValueDialog implements DialogInterface.OnDismissListener {
		private ResultCallback callback = null;
		private EditText edit = null;

		public EditValueDialog(ResultCallback callback, Bundle args, boolean decimal, double initValue) {
			this.callback = callback;
			edit = new EditText(owner);
			// Integer keyboard unless decimal adds the decimal flag; no signed flag is set.
			int type = InputType.TYPE_CLASS_NUMBER;
			if (decimal) {
				type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}
			edit.setInputType(type);
			if (decimal) {
				edit.setText(String.valueOf(initValue));
			} else {
				// Integer mode truncates toward zero: an initValue of 12.7 shows "12", while
				// decimal mode shows "12.7" and 12.0 shows "12.0".
				edit.setText(String.valueOf((long) initValue));
			}
			String title = "数値入力";
			if (args != null && args.getString("title") != null) {
				title = args.getString("title");
			}
			showInputDialog(title, edit, this);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			Bundle result = null;
			if (buttonResult == 1) {
				result = new Bundle();
				result.putString("editOfString1", edit.getText().toString());
			}
			// No validation here: the raw text, possibly empty, is returned and isCancel is always
			// false.
			callback.onResult(result, false);
		}
	}
}
