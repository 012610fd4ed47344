/*
 * Shows alert dialogs and reports how they closed through ResultCallback. Each factory builds an
 * AlertDialog and makes the helper its button listener. showChoice also makes the helper its
 * cancel listener. The factory then attaches an inner dismiss listener and shows the dialog.
 * Button and cancel callbacks store dismissResult in the helper, and the dismiss listener reads
 * that shared field afterwards to build its result.
 */
package norririo.maruta.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class DialogHelper implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener{

	public View view=null;
	AlertDialog dialog=null;
	Context context=null;


	/**
	 * Shows a single OK dialog; the dismiss listener gets a null callback, so nothing is reported.
	 */
	public static boolean showMessage(Context context,String title,String message){
		DialogHelper dialogHelper=new DialogHelper(context);
		DialogHelper.CallbackDismissListener dismissListener=dialogHelper.new CallbackDismissListener(null);

		AlertDialog dialog=new AlertDialog.Builder(context)
    	.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK",dialogHelper)
		.create();
		dialogHelper.setDialog(dialog);
		dialogHelper.setOnDismissListener(dismissListener);
		return dialogHelper.show();

	}

	/**
	 * The "yes" button is the positive button and reports result true; the "positive" argument
	 * labels the neutral button and reports result false. Cancelling reports a null bundle.
	 */
	public static boolean showChoice(Context context,String title,String message,String yes,String positive,ResultCallback callback){
		DialogHelper dialogHelper=new DialogHelper(context);
		DialogHelper.ResultDismissListener dismissListener=dialogHelper.new ResultDismissListener(callback);
		AlertDialog dialog=new AlertDialog.Builder(context)
    	.setTitle(title)
		.setMessage(message)
		.setPositiveButton(yes,dialogHelper)
		.setNeutralButton(positive,dialogHelper)
		.setOnCancelListener(dialogHelper)
		.create();
		dialogHelper.setDialog(dialog);
		dialogHelper.setOnDismissListener(dismissListener);
		return dialogHelper.show();
	}

	public static boolean showWithCallback(Context context,String title,String message,ResultCallback callback){
		DialogHelper dialogHelper=new DialogHelper(context);
		DialogHelper.CallbackDismissListener dismissListener=dialogHelper.new CallbackDismissListener(callback);
		AlertDialog dialog=new AlertDialog.Builder(context)
    	.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK",dialogHelper)
		.create();
		dialogHelper.setDialog(dialog);
		dialogHelper.setOnDismissListener(dismissListener);
		return dialogHelper.show();
	}

	public DialogHelper(Context context) {
		this.context=context;
	}

	public void setDialog(AlertDialog dialog){
		this.dialog=dialog;
	}

	/**
	 * setDialog must be called first, because this writes to the stored dialog.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		this.dialog.setOnDismissListener(listener);
	}

	/**
	 * Returns false if showing throws any Exception, for example when the context can no longer
	 * host a window.
	 */
	public boolean show(){
		boolean result=true;

		try{
			this.dialog.show();
		}catch(Exception e){
			result=false;
		}

		return result;
	}

	// -1:キャンセル(否定ボタン含む) 1:肯定ボタン 2:その他のボタン
	private int dismissResult=-1;

	/**
	 * Treats cancelling (back press or touching outside) like the negative button.
	 */
	public void onCancel(DialogInterface dialog) {
		this.dismissResult=-1;
	}

	/**
	 * Positive maps to 1 and negative to -1; every other button, such as neutral, maps to 2.
	 */
	public void onClick(DialogInterface dialog, int which) {
		int result=-1;

		switch(which){
		case DialogInterface.BUTTON_POSITIVE:
			result=1;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		default:
			result=2;
			break;
		}
		this.dismissResult=result;
	}

	/**
	 * Passes an empty bundle only after the positive button, otherwise null; the callback must not
	 * be null.
	 */
	public class OkDismissListener implements DialogInterface.OnDismissListener{

		private ResultCallback callback=null;

		public OkDismissListener(ResultCallback callback){
			this.callback=callback;
		}

		public void onDismiss(DialogInterface dialog) {
			Bundle resultBundle=null;
			if (dismissResult==1){
				resultBundle=new Bundle();
			}
			callback.onResult(resultBundle, false);
		}

	}

	/**
	 * Reports dismissal with a null bundle, and does nothing when constructed with a null
	 * callback.
	 */
	public class CallbackDismissListener implements DialogInterface.OnDismissListener{

		private ResultCallback callback=null;

		public CallbackDismissListener(ResultCallback callback){
			this.callback=callback;
		}

		public void onDismiss(DialogInterface dialog) {
			if(this.callback!=null){
				this.callback.onResult(null, false);
			}
		}

	}

	/**
	 * Reads the outer dismissResult when the dialog closes: -1 gives null, 1 gives result=true,
	 * and anything else gives result=false. The callback must not be null, and cancelled is always
	 * passed as false.
	 */
	public class ResultDismissListener implements DialogInterface.OnDismissListener{

		private ResultCallback callback=null;

		public ResultDismissListener(ResultCallback callback){
			this.callback=callback;
		}

		public void onDismiss(DialogInterface dialog) {
			if (dismissResult==-1){
				this.callback.onResult(null, false);
			}else if (dismissResult==1){
				Bundle b=new Bundle();
				b.putBoolean("result", true);
				this.callback.onResult(b, false);
			}else{
				Bundle b=new Bundle();
				b.putBoolean("result", false);
				this.callback.onResult(b, false);
			}
		}

	}

}
