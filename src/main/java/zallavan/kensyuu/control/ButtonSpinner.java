/*
 * Shows a list of strings as a dialog picker through a private, invisible Spinner and copies the
 * chosen string into this button's text. attachTo places the spinner in a view group and routes
 * its selection callbacks here. addItems or resetItems fill the shared adapter, putting a キャンセル
 * entry first, and openFor or openWithSelection preselect an item and open the dialog. A choice is
 * written to the text at once on SDK 19 and up; below that it waits until the window regains
 * focus, which is also when OnReadyListener.onReady is posted.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import zallavan.kensyuu.DeviceInfo;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

/**
 * 非表示のSpinnerでドロップダウンを表示し、
 * 選択された項目をボタンのテキストに反映するボタン
 */
public class ButtonSpinner extends Button implements Spinner.OnItemSelectedListener {
     /**
      * Never shown itself; attachTo adds it invisible, and performClick still opens its dialog.
      */
     protected Spinner spinner;
     protected ArrayAdapter<String> adapter;
     /**
      * Set when a dialog is opened and cleared by the next window-focus gain, which then notifies
      * the listener.
      */
     boolean pendingShow = false;

     public boolean multiValue = false;  //この選択子は連結モードを持っている
     public String emptyText = "";       //空コンテント時のテキスト

     /**
      * Below SDK 19, marks that a choice arrived while the dialog was open, so it is applied when
      * focus returns.
      */
     private boolean pendingDropdown = false;

     public interface OnReadyListener { public void onReady(ButtonSpinner sender);}
     private OnReadyListener listener = null;

     Context context = null;
     public ButtonSpinner(Context pcontext, AttributeSet attrs) {
          super(pcontext, attrs);
          init(pcontext);
     }

     public ButtonSpinner(Context pcontext, AttributeSet attrs, int defStyle) {
          super(pcontext, attrs, defStyle);
          init(pcontext);
     }

     public ButtonSpinner(Context pcontext){
          super(pcontext);
          init(pcontext);
     }

     private void init(Context pcontext){
          this.context = pcontext;
          adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          spinner = new Spinner(context, Spinner.MODE_DIALOG);
          spinner.setAdapter(adapter);
     }
     
     /**
      * Returns the entry just after position, or an empty string past the end; with 3 entries,
      * position 1 gives entry 2 and position 2 gives an empty string.
      */
     public String getItemAfter(int positon){
          int cnt = adapter.getCount();
          if( cnt > positon + 1) return adapter.getItem(positon + 1);
          return "";
     }
     
     /**
      * With multiValue, the current text is kept as slash-separated values and the choice is
      * appended unless already present: text A/B plus C gives A/B/C, plus A leaves A/B. Text equal
      * to emptyText counts as no value, so the choice replaces it. Choosing the キャンセル entry
      * changes nothing.
      */
     public void applySelection(){
          int pos = spinner.getSelectedItemPosition();
          if(pos >= 0){
               String val = adapter.getItem(pos);
               if(val.compareTo("キャンセル") == 0)return;
               if(val != null){
                    if(multiValue){ //連結して表示
                         //まず受け取った値を連結して
                         String strval = getText().toString();
                         if(strval.compareTo(emptyText) == 0)strval = "";
                         String[] values = strval.split("\\/", -1);
                         if(values.length != 0 && values[0].compareTo("") != 0){//無選択でない
                              int hit = values.length;
                              for(int loop=0;loop<values.length;loop++){
                                   if(values[loop].compareTo(val) == 0){//値あり
                                        hit = loop;
                                        break;
                                   }
                              }
                              if(hit == values.length){//値追加
                                   val = strval + "/" + val;
                                   setText(val);
                              }
                         }else{ //空＋値のみ
                              setText(val);
                         }
                    }else{
                         setText(val);
                    }
                    requestFocus();
               }
          }
     }

     public void openFor(View parent){
          openWithSelection(parent ,getText().toString());
     }
     
     /**
      * Selects the first entry whose text contains val as a substring, or entry 0 if none does,
      * then opens the dialog.
      */
     public void openWithSelection(View parent ,String val){
          //ラッチの処理をする
          CommonUtil.createDisableBrieflyTask((Handler)null, parent);
          int count = adapter.getCount();
          int sel = 0;
          for(;sel<count;sel++){  //選択子の値で添字を一致させる
               String item = adapter.getItem(sel);
               if(item.indexOf(val) != -1){//拾いだした
                    spinner.setSelection(sel);
                    break;
               }
          }
          if(sel == count)spinner.setSelection(0);
          //ドロップダウン
          spinner.performClick();
          // Arms onWindowFocusChanged to report readiness once the dialog closes and focus comes
          // back.
          pendingShow = true;
          pendingDropdown = false;
     }

     /**
      * Must run before opening: the spinner starts non-focusable so onItemSelected can skip its
      * first, non-user callback.
      */
     public void attachTo(ViewGroup group){
          spinner.setFocusable(false);
          spinner.setOnItemSelectedListener(this);
          group.addView(spinner, 0 ,0);
          spinner.setVisibility(View.INVISIBLE);
     }

     public void setListener(OnReadyListener listener){
          this.listener = listener;
     }

     /**
      * 任意の項目を追加
      */
     public void addItems(ArrayList<String> items){
          // An empty or null list disables the button and adds nothing, not even the キャンセル entry.
          if(items == null || items.size() == 0){//表示なし
               setEnabled(false);
               return;
          }

          // キャンセル sits before this call's items and is ignored by applySelection; each call adds
          // another one after existing entries.
          adapter.add("キャンセル");
          String strval =getText().toString();
          ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
          
          for(String c : items){ //選択子を登録
               adapter.add(c);
          }
     }

     /**
      * Replaces the adapter rather than clearing it, then re-enables the button; addItems disables
      * it again if items is empty.
      */
     public void resetItems(ArrayList<String> items){
         //adapterを破棄しリセットする
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setEnabled(true);
        addItems(items);
     }

     
     /**
      * The first callback after attachTo only makes the spinner focusable, so the initial
      * selection is not applied; later ones apply at once on SDK 19 and up, or are deferred below
      * that while a dialog is pending.
      */
     @Override
     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          //ダイアログが表示されたものかはスピナーのフォーカス状態から判断する
          Spinner parentSpinner = (Spinner)parent;
          if(!parentSpinner.isFocusable()) parentSpinner.setFocusable(true);
          else if(DeviceInfo.sdkVersion >= 19) applySelection();
          else if(pendingShow) pendingDropdown = true;
     }

     @Override
     public void onNothingSelected(AdapterView<?> arg0) {
     }
     @Override
     public void onWindowFocusChanged(boolean hasFocus) {
          if(hasFocus && pendingShow){
             pendingShow = false;
                if(listener != null){
                   // Posted so onReady runs after this method returns, by which time any deferred
                   // selection below has already been written.
                   new Handler().post(new Runnable(){
                       @Override
                        public void run() { listener.onReady(ButtonSpinner.this); }
                    });
                    // This deferred apply sits inside the listener check, so it happens only when
                    // a listener is set.
                    if(DeviceInfo.sdkVersion < 19 && pendingDropdown)applySelection();
                }
          }
    }
}
