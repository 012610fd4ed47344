/*
 * Inflates R.layout.listbox into itself from an Activity context; a context that is not an
 * Activity fails the cast before the try block. On the first changed layout it wires the ListView
 * to an empty ArrayAdapter, and each time window focus is gained it refills that adapter from
 * items. Tapping a row sets result to 1, dismisses dialog and records selectedPosition, so dialog
 * must be assigned before any row can be tapped.
 */
package zallavan.kensyuu.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import zallavan.kensyuu.R;

import java.util.ArrayList;

public class ListBoxView extends LinearLayout {
    Activity activity = null;
    public AlertDialog dialog = null;
    /**
     * Stays -1 until a row is tapped, which lets the caller tell a pick from a plain dismissal.
     */
    public int result = -1;
    public int selectedPosition = 0;
    public String[] items = {};
    /**
     * 1 until onLayout has created the adapter and wired the list, then 0 so that setup runs once.
     */
    int needsInit = 1;
    ArrayAdapter<String> adapter = null;

    public ListBoxView(Context context) {
        super(context);
        activity = (Activity) context;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            inflater.inflate(R.layout.listbox, this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && needsInit == 1) {
            ListView listView = (ListView) findViewById(R.id.ListContents);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    result = 1;
                    dialog.dismiss();
                    selectedPosition = i;
                }
            });
            ArrayList<String> arrayList = new ArrayList<String>();
            adapter = new ArrayAdapter<String>(activity, R.layout.custim_listbox_intertext, R.id.customlisttextid, arrayList);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

            needsInit = 0;
        }
    }
    /**
     * Relies on onLayout having already created adapter; a focus gain before the first changed
     * layout would find it null.
     */
    @Override
    public void onWindowFocusChanged(boolean bFocus) {
        if (bFocus) {
            // Clearing before adding keeps the list equal to the current items array, so repeated
            // focus gains do not stack duplicates.
            adapter.clear();
            for(String i:items){
                adapter.add(i);
            }
        }

    }
}
