/*
 * A Spinner that keeps its chosen text in its own field and serves as a hidden dialog-mode picker.
 * attachSpinner adds it invisibly to a layout and makes it its own selection listener, and
 * showDropdown preselects the entry that matches the current text and opens the dialog. When
 * window focus returns after that, the SelectionCallback is posted and the selected entry is
 * committed into text. In multiValue mode the entries are joined with "/" without repeats.
 * addItems puts a cancel entry first, which commitSelection ignores and getItem skips.
 */
package zallavan.kensyuu.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import zallavan.kensyuu.DeviceInfo;
import zallavan.kensyuu.R;
import zallavan.kensyuu.data2.NumberCodec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiValueSpinner extends Spinner implements AdapterView.OnItemSelectedListener {
    /**
     * -1 means the padding cache is not yet filled. These static fields are shared by every
     * instance and are read and written in DropDownAdapter.getView.
     */
    static int paddingBottom = -1;
    static int paddingLeft;
    static int paddingRight;
    static int paddingTop;
    protected ArrayAdapter<String> adapter;
    String text = "";

    /**
     * Carries two arbitrary objects for a subclass override of onSelected, whose default body does
     * nothing.
     */
    public static class SelectionCallback {
        public Object first = null;
        public Object second = null;

        public SelectionCallback(Object one, Object two) {
            this.first = one;
            this.second = two;
        }

        public void onSelected(MultiValueSpinner spinner) {
        }
    }

    Context context = null;
    private SelectionCallback listener = null;
    protected Spinner spinner;
    /**
     * Set when showDropdown opens the dialog and cleared on the next window-focus gain, so only a
     * focus return that follows an opened dropdown commits anything.
     */
    boolean selectionPending = false;
    public boolean multiValue = false;
    public String defaultText = "";
    /**
     * On SDK 19 and later, this is set after the focus-return commit so that later onItemSelected
     * calls commit as well. showDropdown resets it.
     */
    private boolean pendingCommit = false;
    /**
     * Below SDK 19, this records that an item was selected while the dropdown was open, so the
     * focus return knows to commit.
     */
    private boolean pendingSelect = false;

    /**
     * Writes the spinner's current entry into text; the cancel entry returns without any change.
     * In multiValue mode a text equal to defaultText counts as empty.
     */
    public void commitSelection() {
        int pos = this.spinner.getSelectedItemPosition();
        if (pos >= 0) {
            String value = (String) this.adapter.getItem(pos);
            if (value.compareTo("キャンセル") == 0) {
                return;
            }
            if (value != null) {
                if (this.multiValue) {
                    String amend = getText().toString();
                    if (amend.compareTo(this.defaultText) == 0) {
                        amend = "";
                    }
                    // For example, with text "A/B" a value of "C" gives "A/B/C" and a value of "B"
                    // leaves the text unchanged. An empty text splits to [""], so the first branch
                    // simply sets the value.
                    String[] set = amend.split("\\/", -1);
                    if (set.length == 0 || set[0].compareTo("") == 0) {
                        setText(value);
                    } else {
                        boolean bContain = false;
                        for (String s : set) {
                            if (s.compareTo(value) == 0) {
                                bContain = true;
                                break;
                            }
                        }
                        if (!bContain) {
                            setText(amend + "/" + value);
                        }
                    }
                } else {
                    setText(value);
                }
                requestFocus();
            }
        }
    }

    public MultiValueSpinner(Context context) {
        // MODE_DIALOG makes performClick show the choices as a dialog, which takes window focus
        // away from the activity and returns it later.
        super(context, MODE_DIALOG);
        init(context);
    }

    public MultiValueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiValueSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        this.adapter.setDropDownViewResource(R.layout.spinnertext1);
        // The spinner is this view itself, so attachSpinner adds this view to the layout.
        this.spinner = this;
        this.spinner.setAdapter(this.adapter);
    }

    /**
     * Maps idx to adapter position idx+1 to skip the cancel entry. With an adapter of [キャンセル, A,
     * B], getItem(1) returns "B" and getItem(2) returns "".
     */
    public String getItem(int idx) {
        if (this.adapter.getCount() > idx + 1) {
            return (String) this.adapter.getItem(idx + 1);
        }
        return "";
    }

    /**
     * Searches linearly for the current text and falls back to position 0, the cancel entry, when
     * nothing matches. It then opens the dialog and arms selectionPending for the next focus
     * return.
     */
    public void showDropdown(View v) {
        String text = getText();
        int i = 0;
        int size = this.adapter.getCount();
        while (i < size) {
            if (((String) this.adapter.getItem(i)).compareTo(text) == 0) {
                this.spinner.setSelection(i);
                break;
            }
            i++;
        }
        if (i == size) {
            this.spinner.setSelection(0);
        }
        this.spinner.performClick();
        this.selectionPending = true;
        this.pendingCommit = false;
        this.pendingSelect = false;
    }

    public void attachSpinner(ViewGroup layout) {
        this.spinner.setOnItemSelectedListener(this);
        // Added at child index 0 with zero width and height and made invisible, so only its dialog
        // is ever seen.
        layout.addView(this.spinner, 0, 0);
        this.spinner.setVisibility(INVISIBLE);
    }

    public void setListener(SelectionCallback listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<String> items) {
        this.adapter.clear();
        setPrompt("削除項目を選択");
        this.adapter.notifyDataSetChanged();
        addItems(items);
    }

    public void addItems(ArrayList<String> items) {
        // An empty list disables the view and adds nothing, not even the cancel entry.
        if (items.size() == 0) {
            setEnabled(false);
            return;
        }
        this.adapter.add("キャンセル");
        getText();
        new ArrayList<String>();
        Iterator<String> it = items.iterator();
        while (it.hasNext()) {
            this.adapter.add(it.next());
        }
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On SDK 19 and later, the choice is committed when focus returns (and again here once
        // pendingCommit is set). Below 19, the selection is only noted here and committed in
        // onWindowFocusChanged.
        if (DeviceInfo.sdkVersion >= 19) {
            if (this.pendingCommit) {
                commitSelection();
            }
        } else if (this.selectionPending) {
            this.pendingSelect = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // If no listener is set, the method returns once the flag is cleared, so the selection is
        // never committed.
        if (hasFocus && this.selectionPending) {
            this.selectionPending = false;
            if (this.listener == null) {
                return;
            }
            // Posting defers the callback until after this method returns, so the listener sees
            // the text already updated by commitSelection below.
            Handler n = new Handler();
            n.post(new Runnable() {
                @Override
                public void run() {
                    MultiValueSpinner.this.listener.onSelected(MultiValueSpinner.this);
                }
            });
            if (DeviceInfo.sdkVersion >= 19) {
                commitSelection();
                this.pendingCommit = true;
            } else if (this.pendingSelect) {
                commitSelection();
            }
        }
    }

    /**
     * Builds a new TextView for every row. The first call caches that view's default padding in
     * the static fields, and later calls apply the cached padding. With a scale of 1.0 and a
     * density of 2.0, t1 is 35, the text size is 70 dip, px is 70 and the height is 70 + 35 = 105
     * pixels.
     */
    class DropDownAdapter extends ArrayAdapter<String> {
        public DropDownAdapter(Context context, int resourceId, List<String> objects) {
            super(context, resourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int iCnt = parent.getChildCount();
            for(int i=0;i<iCnt;i++){
                parent.getChildAt(i).toString();
            }

            TextView v = new TextView(MultiValueSpinner.this.context);
            if (paddingBottom == -1) {
                paddingLeft = v.getPaddingLeft();
                paddingRight = v.getPaddingRight();
                paddingTop = v.getPaddingTop();
                paddingBottom = v.getPaddingBottom();
            } else {
                v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            float dens = getContext().getResources().getDisplayMetrics().density;
            NumberCodec f1 = new NumberCodec();
            DeviceInfo.applyScale(f1, new NumberCodec());
            int t1 = (int)(f1.getValue() * 35.0);//標準的なサイズ

            float px = dens * t1;

            TextView tv = (TextView) v;
            tv.setTextColor(Color.BLUE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)t1*2);
            tv.setHeight((int)(px + (int)(px * 0.5)));
            tv.setBackgroundColor(Color.CYAN);

            String t = tv.getText().toString();
            tv.setText(t + "22");
            return tv;
        }
    }
}
