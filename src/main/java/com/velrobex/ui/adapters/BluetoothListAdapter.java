/*
 * Lists Bluetooth devices with their name, address and a checkbox for the selected flag. Unlike
 * the sibling adapters, the checkbox comes from the inflated item_bluetooth layout under
 * android.R.id.checkbox rather than being created in code. The holder registers itself as the
 * row's click listener, and the checkbox ignores focus and clicks so the row receives the taps.
 */
package com.velrobex.ui.adapters;

import android.databinding.ObservableList;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.adapters.SimpleBaseAdapter;
import com.velrobex.soundcontrol.R;

/**
 * Adapter for displaying a list of {@link BluetoothDeviceItem}
 */
public class BluetoothListAdapter extends SimpleBaseAdapter {

	public BluetoothListAdapter(LifecycleOwner owner, ObservableList<BluetoothDeviceItem> list) {
		super(owner, list, BluetoothDeviceItem.class);
	}

	class BluetoothViewHolder extends BaseAdapter.ItemViewHolder {
		private TextView nameView;
		private TextView addressView;
		private CheckBox checkBox;

		BluetoothViewHolder(View view) {
			super(view);
			// The holder acts as the row's click listener through the BaseAdapter.ItemViewHolder
			// it extends.
			view.setOnClickListener(this);

			nameView = (TextView) view.findViewById(android.R.id.title);
			addressView = (TextView) view.findViewById(android.R.id.summary);

			checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
			// The id is replaced after the lookup, so later lookups by android.R.id.checkbox on
			// this row no longer find the checkbox.
			checkBox.setId(R.id.bl_action_view);
			checkBox.setFocusable(false);
			checkBox.setClickable(false);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createBluetoothViewHolder(parent, viewType);
	}

	public BluetoothViewHolder createBluetoothViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_bluetooth,
				parent, false);

		return new BluetoothViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindBluetoothViewHolder((BluetoothViewHolder) holder, position);
	}

	public void bindBluetoothViewHolder(BluetoothViewHolder holder, int position) {
		// The cast relies on the list holding BluetoothDeviceItem, as the constructor requires.
		BluetoothDeviceItem bluetoothDevice = (BluetoothDeviceItem) getItem(position);

		holder.nameView.setText(bluetoothDevice.getName());
		holder.addressView.setText(bluetoothDevice.getAddress());
		holder.checkBox.setChecked(bluetoothDevice.isSelected());
	}

}
