/*
 * Pairs an EditText with an external Button and a hidden dialog-mode Spinner. setItems copies the
 * choices and registers this view as the button's click listener. A click refills the adapter and
 * opens the spinner dialog, and when window focus returns afterwards the selected entry is written
 * into the text. In read-only mode key input is removed, and the last chosen index is remembered
 * and preselected on the next open.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.geodesy.CommonUtil;

import java.util.ArrayList;

/**
 * コンボボックス型スピンボックス
 */
public class vcComboBox extends EditText implements View.OnClickListener {

    /**
     * Adapter
     */
    protected ArrayAdapter<String> adapter;
    /**
     * Spinner
     */
    protected Spinner spinner;

    /**
     * Set when the dialog is opened and consumed by the next focus gain, so ordinary focus changes
     * do not overwrite the text.
     */
    boolean openPending = false;
    boolean readOnly = false;
    Button button = null;
    /**
     * Position in items that matched the field text when setItems ran, or -1 if none matched. In
     * read-only mode it is updated to each committed position.
     */
    int selectedIndex = -1;
    protected ArrayList<String> items = null;

    /**
     * Constructor
     *
     * @param context コンテキスト
     */
    public vcComboBox(Context context) {
        super(context);
        this.initSpinner(context);
    }

    /**
     * Constructor
     *
     * @param context コンテキスト
     * @param attrs   スタイル属性
     */
    public vcComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initSpinner(context);
    }

    /**
     * Constructor
     *
     * @param context  コンテキスト
     * @param attrs    スタイル属性
     * @param defStyle 定義済みのスタイル
     */
    public vcComboBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initSpinner(context);
    }

    /**
     * Spinnerの初期化
     */
    private void initSpinner(Context context) {
        this.adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item);
        this.adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner = new Spinner(context, Spinner.MODE_DIALOG);
        this.spinner.setAdapter(this.adapter);
        // The listener only beeps, with 0 on a selection and 1 on none; the text is written later,
        // in onWindowFocusChanged.
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position,
                                       long id) {
                CommonUtil.playBeep(0);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonUtil.playBeep(1);
            }

        });
    }

    //コンボボックスを展開させる
    private void openDropdown() {
        spinner.performClick();
        openPending = true;
    }

    public void setReadOnly() {
        this.readOnly = true;
        setKeyListener(null);
    }

    /**
     * If several items equal the current text, the last match wins, so text "B" with items [A, B,
     * B] gives a selectedIndex of 2. An empty list disables the button.
     */
    public void setItems(ArrayList<String> items, Button button) {
        selectedIndex = -1;
        String  defText = getText().toString();

        ArrayList<String> ituems = new ArrayList<String>();
        int c = 0;
        for (String item : items) {
            ituems.add(item);
            if (defText.compareTo(item) == 0) {
                selectedIndex = c;
            }
            c++;
        }
        this.items = ituems;

        button.setOnClickListener(this);
        if (this.items.size() == 0) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
        this.button = button;//ボタンを保持する
    }

    /** kensyuuinitialView's name for setItems. */
    public void setListItems(ArrayList<String> items, Button button) {
        setItems(items, button);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until DebugLog.logger reports it is ready.
        if (!DebugLog.logger.shouldAccept()) return;
        CommonUtil.createDisableBrieflyTask((Handler) null, v);

        // Clicks do nothing until setItems has stored a button.
        if (button != null) {
            adapter.clear();
            if (this.items != null) {
                for (String item : this.items) {
                    adapter.add(item);
                }
                if (!readOnly) {
                    // -1 leaves no entry preselected in editable mode, while read-only mode
                    // preselects selectedIndex, which may itself be -1.
                    this.spinner.setSelection(-1);
                } else {
                    this.spinner.setSelection(selectedIndex);
                }
            }
            // Any click that reaches this listener refills the adapter, but only a click on the
            // stored button opens the dropdown.
            if (v.getId() == button.getId()) {
                openDropdown();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean bFocus) {
        super.onWindowFocusChanged(bFocus);
        if (bFocus && openPending) {
            openPending = false;
            int pos = this.spinner.getSelectedItemPosition();
            // A negative position means nothing was chosen, and the text is left unchanged.
            if (pos >= 0) {
                if (readOnly) {
                    selectedIndex = pos;
                }
                String value = (String) this.adapter.getItem(pos);
                if (value != null) {
                    setText(value);
                    requestFocus();
                }
            }
        }

    }
}
