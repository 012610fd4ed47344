/*
 * Editable text field that uses a Spinner created in code as its dropdown list. setItems copies
 * the choices, records which one equals the current text, and wires an external button whose
 * clicks refill the adapter and open the spinner popup. The choice is read back in
 * onWindowFocusChanged when the window regains focus after the popup, and copied into the text.
 * makeReadOnly blocks typing and makes the popup open at, and remember, the chosen entry.
 */
package norririo.maruta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import norririo.maruta.base.ClickGuard;
import norririo.maruta.base.FileUtil;

public class vcComboBox extends EditText implements View.OnClickListener {
    //ドロップダウンメニュー
    protected Spinner spinner;
    //ドロップダウンメニューのアダプタ
    protected ArrayAdapter<String> adapter;

    /**
     * Set when the popup is opened, so that only the focus return after that popup copies a
     * selection.
     */
    boolean pendingDropdown = false;
    boolean readOnly = false;

    Button dropdownButton = null;
    /**
     * Index in items of the entry equal to the text, or -1 when none matches.
     */
    int selectedIndex = -1;

    //選択肢リスト
    protected ArrayList<String> items = null;

    //コンストラクタ
    public vcComboBox(Context context) {
        super(context);
        initViews(context);
    }

    //コンストラクタ
    public vcComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    //コンストラクタ
    public vcComboBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    //ビューの初期化
    private void initViews(Context context) {

        //アダプタの作成
        adapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item);

        //ドロップダウンメニューの設定
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        //スピナーの作成
        spinner = new Spinner(context);
        //スピナーにアダプタをセット
        spinner.setAdapter(adapter);

        //スピナーのアイテム選択のリスナをセット
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            //アイテムが選択された
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection events only play a sound; the chosen text is applied in
                // onWindowFocusChanged.
                FileUtil.playBeep(0);
            }

            //アイテムが選択されなかった
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                FileUtil.playBeep(1);
            }
        });

    }

    private void showDropdown() {
        // performClick opens the popup, which takes window focus; the flag set next makes the
        // later focus return count as the end of the pick.
        spinner.performClick();
        pendingDropdown = true;
    }

    public void makeReadOnly() {
        readOnly = true;
        // A null key listener stops keyboard input, while code can still set the text.
        setKeyListener(null);
    }

    /**
     * Matching uses exact string comparison, and with duplicate entries the last match wins. An
     * empty list disables the button.
     */
    public void setItems(ArrayList<String> inItems, Button parent) {
        selectedIndex = -1;
        String txt = "";
        txt = getText().toString();
        // Copying into work means later changes to inItems do not change items.
        ArrayList<String> work = new ArrayList<String>();
        int index = 0;
        for (String str : inItems) {
            work.add(str);
            if (txt.compareTo(str)==0) {
                selectedIndex = index;
            }
            index++;
        }
        this.items = work;

        parent.setOnClickListener(this);

        if (items.size()==0) {
            parent.setEnabled(false);
        } else {
            parent.setEnabled(true);
        }
        this.dropdownButton = parent;
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.instance.allow()){
            return;
        }
        FileUtil.reenableAfterDelay(null, v);
        if (this.dropdownButton==null){
            return;
        }
        // The adapter is rebuilt from items on every click, so the popup shows the list from the
        // latest setItems call.
        adapter.clear();
        if (this.items != null) {
            for (String str : this.items) {
                adapter.add(str);

            }
            // Read-only boxes preselect the stored index so the popup opens on the current choice;
            // editable ones pass -1.
            if (readOnly) {
                //spinnerにコンボにセットした文字列の選択を反映
                spinner.setSelection(selectedIndex);
            } else {
                //選択なし
                spinner.setSelection(-1);
            }
        }
        if (v.getId()==dropdownButton.getId()) {
            //ドロップダウンを表示
            showDropdown();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        switch (act) {
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && pendingDropdown) {
            pendingDropdown = false;
            // A position below 0 means nothing was chosen, so the text is kept; in read-only mode
            // the chosen position becomes the new selectedIndex.
            int selectedPosition = spinner.getSelectedItemPosition();
            if (selectedPosition>= 0) {
                if (readOnly) {
                    selectedIndex = selectedPosition;
                }
                String selectedText = adapter.getItem(selectedPosition);
                if (selectedText != null) {
                    setText(selectedText);
                    this.requestFocus();
                }
            }
        }
    }
}
