/*
 * Builds modal AlertDialogs and reports their outcome through ResultCallback. The helper is itself
 * the button-click and cancel listener and records a code in result: 1 for positive, -1 for
 * negative or cancel, 2 for any other button such as neutral. When the dialog is dismissed, one of
 * the inner OnDismissListener classes reads that code and, for edit dialogs, the shared view,
 * turning them into a Bundle or null for DissmasFunction. Clicks arrive before dismissal and
 * result starts at -1, so a dialog closed without a button counts as negative.
 */
package zallavan.kensyuu.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zallavan.kensyuu.DeviceInfo;
import zallavan.kensyuu.R;

public class DialogHelper implements DialogInterface.OnCancelListener , DialogInterface.OnClickListener 
{
    AlertDialog dialog = null;
    Context context = null;

    //1:肯定 -1:否定・キャンセル 2:その他
    private int result = -1;
    /**
     * Content of edit dialogs, set by the inner listener that builds it and read back in its
     * onDismiss.
     */
    public View view = null;
    public DialogHelper(Context con){ this.context = con;}

    /**
     * Shows a single OK button and calls nothing on close, since its listener has a null callback;
     * returns whether show succeeded.
     */
    public static boolean showMessage(Context context ,String title ,String message){
        DialogHelper ins = new DialogHelper(context);
        CallbackDismissListener listener = ins.new CallbackDismissListener(null);
        ins.setDialog( new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", ins)
                .create());
        ins.setOnDismiss(listener);
        ins.dialog.setCanceledOnTouchOutside(false);//キャンセルさせない！
        return ins.show();
    }

    /**
     * Calls callback with a null Bundle and false however the dialog is closed.
     */
    public static boolean showWithCallback(Context context ,String title ,String message ,ResultCallback callback){
        DialogHelper ins = new DialogHelper(context);
        //ダイアログが消えたタイミンで呼びかける
        CallbackDismissListener listener = ins.new CallbackDismissListener(callback);
        ins.setDialog( new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", ins)
            .create());
        ins.setOnDismiss(listener);
        ins.dialog.setCanceledOnTouchOutside(false);//キャンセルさせない！
        return ins.show();
     }
    
    /**
     * Positive yields a Bundle with result true, neutral one with result false, and a cancel
     * yields null.
     */
    public static boolean showTwoButtons(Context context ,String title ,String message ,String positive ,String neutral ,ResultCallback callback){
        DialogHelper instance = new DialogHelper(context);
        //ダイアログが消えたタイミンで呼びかける
        ResultDismissListener listener = instance.new ResultDismissListener(callback);
        //ボタンは２つ、肯定と中立
        instance.setDialog(new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positive, instance)
                .setNeutralButton(neutral ,instance)
                .setOnCancelListener(instance)
                .create());
       instance.setOnDismiss(listener);
       instance.dialog.setCanceledOnTouchOutside(false);//キャンセルさせない！
       return instance.show();
    }
     
     /**
      * The cancelled flag is ignored; true only for a non-null Bundle whose result is true, so
      * null from a cancel and false from neutral both give false.
      */
     public static boolean isOk(Bundle result, boolean cancelled){
          return (result != null && result.getBoolean("result"));
     }
    
    public void setDialog(AlertDialog dialog){ this.dialog = dialog;}
    
    /**
     * Needs setDialog called first; with dialog null this throws NullPointerException.
     */
    public void setOnDismiss(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }
    
    /**
     * Any exception from show is swallowed and reported as false.
     */
    public boolean show(){
        try {
            dialog.show();
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * Builds a titled dialog with a message naming fileName, an edit field prefilled from hist and
     * a button that calls idCallback with null and true while the dialog stays open. On dismiss
     * the same dismissCallback always runs, with the edit text under editOfString after OK or null
     * otherwise. The caller still has to call show.
     */
    public class EditWithIdDismissListener implements DialogInterface.OnDismissListener{
        private ResultCallback dismissCallback = null;
        private ResultCallback idCallback = null;
        public EditWithIdDismissListener(String title ,String fileName , ResultCallback idCallback,ResultCallback callback ,String hist){
            this.dismissCallback = callback;
            this.idCallback = idCallback;
                LinearLayout layout = new LinearLayout(context);
                TextView view = new TextView(DialogHelper.this.context);
                EditText edit = new EditText(DialogHelper.this.context);
                // Fixed id by which onDismiss finds the field again inside view.
                edit.setId(7400);
                Button idbutton = new Button(DialogHelper.this.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(view ,new ViewGroup.LayoutParams(DeviceInfo.toPx(300),ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setText(String.format("起動セキュファイルがありません。手動入力か、\nファイル[%s]を\nStrageルートにおいてください",fileName));
                layout.addView(edit ,new ViewGroup.LayoutParams(DeviceInfo.toPx(300),ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(idbutton ,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT));
                idbutton.setText("ハードウェアIDの表示");
                idbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         EditWithIdDismissListener.this.idCallback.DissmasFunction(null ,true);
                    }
                });
                DialogHelper.this.view = layout;
                setDialog(new AlertDialog.Builder(context).setTitle(title)
                        .setView(DialogHelper.this.view)
                         .setPositiveButton("OK", DialogHelper.this) 
                         .setNegativeButton("CANCEL" ,DialogHelper.this)
                         .create());
                if(hist != null) edit.setText( hist );
                setOnDismiss(this); 
                dialog.setCanceledOnTouchOutside(false);//キャンセルさせない！
        }
        @Override
        public void onDismiss(DialogInterface dialog) { 
            Bundle result = null;
            ResultCallback callback = null; 
            if(DialogHelper.this.result == 1){//POSITIVE
                EditText editText = (EditText)view.findViewById(7400);
                String value = editText.getText().toString();
                result = new Bundle();
                result.putString("editOfString", value);
                callback = dismissCallback;
            }else callback = dismissCallback;
            callback.DissmasFunction(result, false);
        }
    }
    
    
    /**
     * Same flow with a lone EditText as the whole dialog view: OK yields its text under
     * editOfString, anything else null.
     */
    public class SingleEditDismissListener implements DialogInterface.OnDismissListener{
        private ResultCallback callback = null;
        public SingleEditDismissListener(String title , ResultCallback callback ,String hist){
            this.callback = callback;
                view = new EditText(context);
                setDialog(new AlertDialog.Builder(context).setTitle(title)
                        .setView(view)
                         .setPositiveButton("OK", DialogHelper.this) 
                         .setNegativeButton("CANCEL" ,DialogHelper.this)
                         .create());
                if(hist != null) ((EditText)view).setText( hist );
                dialog.setCanceledOnTouchOutside(false);//キャンセルさせない！
                setOnDismiss(this); 
        }
        @Override
        public void onDismiss(DialogInterface dialog) { 
            Bundle result = null;
            ResultCallback callback = null; 
            if(DialogHelper.this.result == 1){//POSITIVE
                EditText editText = (EditText)view;
                String value = editText.getText().toString();
                result = new Bundle();
                result.putString("editOfString", value);
                callback = this.callback;
            }else callback = this.callback;
            callback.DissmasFunction(result, false);
        }
    }
    
    /**
     * Dialog over a PropertyNameLayout asking for a name and its reading. After OK the checks run
     * in order and only the first failure is stored under errmessage: empty name, then empty
     * reading unless allowEmpty, then a newline in either. Both texts are stored even on failure
     * and errOccured is passed as the second argument; e.g. an empty name gives the first message
     * with true. Any other close passes null and false.
     */
    public class PropertyNameDismissListener implements DialogInterface.OnDismissListener{
        private ResultCallback callback = null;
        boolean allowEmpty = false;
        public PropertyNameDismissListener(ResultCallback callback ,Bundle hist  ,boolean allowEmpty){
            this.callback = callback;
            this.allowEmpty = allowEmpty;
            showLayout(hist);
            setOnDismiss(this); 
        }
        public void showLayout(Bundle hist){
                PropertyNameLayout pnLay = new PropertyNameLayout(DialogHelper.this.context);
            view = pnLay;
            setDialog(new AlertDialog.Builder(context).setTitle("属性選択肢の名前を入力してください")
                    .setView(view)
                     .setPositiveButton("OK", DialogHelper.this) 
                     .setNegativeButton("CANCEL" ,DialogHelper.this)
                     .create());
            // The layout copies these values into its fields on its first layout pass.
            if(hist != null){ pnLay.savedState = hist; }
            // Hiding the reading field pairs with skipping the empty-reading check in onDismiss.
            if(allowEmpty) pnLay.hideReadingField();
            dialog.setCanceledOnTouchOutside(false);//キャンセルさせない！
        }
        @Override
        public void onDismiss(DialogInterface dialogInterface){ 
            boolean errOccured = false;     //エラーが検出されたときtrue
            Bundle result = null;
             if(DialogHelper.this.result == 1){//POSITIVE
                EditText edit1 = (EditText)view.findViewById(R.id.zokunameedt1);
                EditText edit2 = (EditText)view.findViewById(R.id.zokunameedt2);
                String name = edit1.getText().toString();
                String yomi = edit2.getText().toString();;
                result = new Bundle();
                //チェックする
                if(name.length() == 0){
                    result.putString("errmessage", "追加項目に何も入力されていません");
                    errOccured = true;
                }
                if(!allowEmpty && !errOccured && yomi.length() == 0){
                    result.putString("errmessage", "ひらがなに何も入力されていません");
                    errOccured = true;
                }
                if(!errOccured && (name.indexOf('\n') != -1 || yomi.indexOf('\n') != -1) ){
                    result.putString("errmessage", "改行があります。確認してください");
                    errOccured = true;
                }
                result.putString("editOfString1", edit1.getText().toString());
                result.putString("editOfString2", edit2.getText().toString());
            }
            callback.DissmasFunction(result, errOccured);
        }
    }
    
    /**
     * Maps -1 to a null Bundle, 1 to result true and any other code, such as 2 from neutral, to
     * result false.
     */
    public class ResultDismissListener implements DialogInterface.OnDismissListener{
        private ResultCallback callback = null;
        public ResultDismissListener(ResultCallback callback){ this.callback = callback;}
        @Override
        public void onDismiss(DialogInterface dialog) { 
         Bundle result = null;
         if(DialogHelper.this.result == -1){//否定・キャンセル扱い
             callback.DissmasFunction(null, false);
         }else{
             if(DialogHelper.this.result == 1){//POSITIVE
                 result = new Bundle();
                 result.putBoolean("result", true);
             }else{
                 result = new Bundle();
                 result.putBoolean("result", false);
             }
             callback.DissmasFunction(result, false);
         }
        }
    }
    
    
    
    /**
     * OK gives an empty Bundle and any other close gives null, so only the Bundle's presence tells
     * OK apart.
     */
    public class ConfirmDismissListener implements DialogInterface.OnDismissListener{
        private ResultCallback callback = null;
        public ConfirmDismissListener(ResultCallback callback){ this.callback = callback;}
        @Override
        public void onDismiss(DialogInterface dialog) { 
         Bundle result = null;
         if(DialogHelper.this.result == 1){//POSITIVE
             result = new Bundle();
             callback.DissmasFunction(result, false);
         }else callback.DissmasFunction(null, false);
        }
    }
    
    /**
     * Calls back with null and false whichever way the dialog closed; a null callback makes it do
     * nothing.
     */
    public class CallbackDismissListener implements DialogInterface.OnDismissListener{
        private ResultCallback callback = null;
        public CallbackDismissListener(ResultCallback callback){ this.callback = callback;}
        @Override
        public void onDismiss(DialogInterface dialog) { 
         if(callback != null)callback.DissmasFunction(null, false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int result) {
        // BUTTON_POSITIVE gives 1, BUTTON_NEGATIVE -1 and any other button, e.g. BUTTON_NEUTRAL,
        // 2.
        this.result = (result == AlertDialog.BUTTON_POSITIVE) ? 1 :(result != AlertDialog.BUTTON_NEGATIVE) ? 2 :-1;
    }

    /**
     * A cancel overrides any earlier code with -1, so it is reported as negative.
     */
    @Override
    public void onCancel(DialogInterface dialog) { result = -1; }
    
}
