/*
 * Lists Wi-Fi networks from an observable list of Network. Each row shows the network name, a
 * fixed wifi icon and a checkbox mirroring the selected flag. Rows reuse the one-line layout. The
 * checkbox is added in code to the action holder and is neither focusable nor clickable, so taps
 * reach the row and the checked state comes only from the item.
 */
package com.velrobex.ui.adapters;

import android.databinding.ObservableList;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrobex.profile.model.Network;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.adapters.SimpleBaseAdapter;
import com.velrobex.soundcontrol.R;

/**
 * RecyclerView adapter specialized for showing a set of
 * {@link Network}
 *
 */
public class NetworkAdapter extends SimpleBaseAdapter {

	public NetworkAdapter(LifecycleOwner owner, ObservableList<Network> list) {
		super(owner, list, Network.class);
	}

	class NetworkViewHolder extends BaseAdapter.ItemViewHolder {
		TextView titleView;
		ImageView iconView;
		CheckBox checkBox;

		NetworkViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.title);
			iconView = (ImageView) view.findViewById(R.id.icon);

			checkBox = new CheckBox(view.getContext());
			// The wifi_action_view id distinguishes this checkbox from the ones the application
			// and contact rows add to the same layout.
			checkBox.setId(R.id.wifi_action_view);
			checkBox.setFocusable(false);
			checkBox.setClickable(false);

			LinearLayout actionHolder = (LinearLayout) view.findViewById(R.id.action_holder);
			actionHolder.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Delegates to the typed factory so a NetworkViewHolder can be built directly.
		return createNetworkViewHolder(parent, viewType);
	}

	public NetworkViewHolder createNetworkViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_one_line, parent, false);

		return new NetworkViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindNetworkViewHolder((NetworkViewHolder) holder, position);
	}

	public void bindNetworkViewHolder(NetworkViewHolder holder, int position) {
		// The cast relies on the list holding Network, as the constructor requires.
		Network network = (Network) getItem(position);

		holder.checkBox.setChecked(network.isSelected());
		holder.titleView.setText(network.getName());
		// Every row shows the same icon, whatever the network.
		holder.iconView.setImageResource(R.drawable.wifi);
	}

}
