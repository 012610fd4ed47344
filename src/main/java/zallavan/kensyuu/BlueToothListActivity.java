/*
 * Shows the paired Bluetooth devices as a list with a final cancel row, and returns the chosen
 * device to the calling activity. deviceNames and deviceAddresses are parallel lists with one
 * index per device. The cancel label is appended only to deviceNames, so its position is one past
 * the last address.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

public class BlueToothListActivity extends ListActivity{

	ArrayList<String> deviceNames = new ArrayList<String>();
	ArrayList<String> deviceAddresses = new ArrayList<String>();

	/**
	 * Both lists are cleared first so repeated calls don't duplicate entries. With no adapter, or
	 * if reading bonded devices throws, both lists stay empty and only the cancel row is shown.
	 */
	void loadPairedDevices(	ArrayList<String> listAdapter){

		listAdapter.clear();
		deviceAddresses.clear();


		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return;
		}
		Set<BluetoothDevice> pairedDevices;
		try	{
			pairedDevices = mBluetoothAdapter.getBondedDevices();
		}	catch (Exception e){
			Log.e("123", e.toString());
			return;
		}
		for (BluetoothDevice device : pairedDevices) {
			listAdapter.add(device.getName());
			deviceAddresses.add(device.getAddress());
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {  

		super.onCreate(savedInstanceState);

		loadPairedDevices(deviceNames);
		deviceNames.add("キャンセル");
		ArrayAdapter<String> adapter  = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceNames);  

		setListAdapter(adapter);  

	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		getListView();
		int listCount = l.getCount();

		// The last row is always the cancel entry. For example, with two paired devices, rows 0
		// and 1 return a device and row 2 (count 3 minus 1) returns RESULT_CANCELED.
		if(position == (listCount - 1)){
			BlueToothListActivity.this.setResult(Activity.RESULT_CANCELED);
		} else {
			// Row positions below the cancel row match indexes in both lists, so the name and
			// address refer to the same device.
			String temp = deviceNames.get(position);
			String temp2 =deviceAddresses.get(position);

			Intent intent = new Intent();
			intent.putExtra("SUB_MACADDRESS_INPUT_STRING", temp2);
			intent.putExtra("SUB_MACADDRESS_INPUT_STRING2", temp);
			BlueToothListActivity.this.setResult(Activity.RESULT_OK , intent);
		}


		// Finishing here delivers the result set above to the caller.
		BlueToothListActivity.this.finish();
		super.onListItemClick(l, v, position, id);

	}
}
