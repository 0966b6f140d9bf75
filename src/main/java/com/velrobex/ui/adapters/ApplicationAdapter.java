/*
 * Shows installed applications from an observable list of ApplicationItem. Each row shows the
 * label, the application icon looked up by package name, and a checkbox reflecting the item's
 * selected flag. Rows use the shared one-line layout, and the checkbox is created in code and
 * added to the row's action holder. The checkbox is neither focusable nor clickable, so taps reach
 * the row and its checked state comes only from the item.
 */
package com.velrobex.ui.adapters;

import android.databinding.ObservableList;
import android.arch.lifecycle.LifecycleOwner;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrobex.profile.model.ApplicationItem;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.adapters.SimpleBaseAdapter;
import com.velrobex.soundcontrol.R;

/**
 * Adapter for displaying a list of {@link ApplicationItem}
 *
 */
public class ApplicationAdapter extends SimpleBaseAdapter {

	public ApplicationAdapter(LifecycleOwner owner, ObservableList<ApplicationItem> list) {
		super(owner, list, ApplicationItem.class);
	}

	/**
	 * Caches the row's views. The checkbox gets its own id, app_action_view, so it can be told
	 * apart from the checkboxes added by the other list adapters.
	 */
	protected class AppViewHolder extends BaseAdapter.ItemViewHolder {
		TextView titleView;
		ImageView iconView;
		CheckBox checkBox;

		AppViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.title);
			iconView = (ImageView) view.findViewById(R.id.icon);

			checkBox = new CheckBox(view.getContext());
			checkBox.setId(R.id.app_action_view);
			checkBox.setFocusable(false);
			checkBox.setClickable(false);

			LinearLayout actionHolder = (LinearLayout) view.findViewById(R.id.action_holder);
			actionHolder.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Delegates to the typed factory, so callers that need an AppViewHolder can build one
		// directly.
		return createAppViewHolder(parent, viewType);
	}

	public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_one_line, parent, false);

		return new AppViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindAppViewHolder((AppViewHolder) holder, position);
	}

	public void bindAppViewHolder(AppViewHolder holder, int position) {
		// The cast relies on the list holding ApplicationItem, as the constructor requires.
		ApplicationItem appInfo = (ApplicationItem) getItem(position);

		PackageManager manager = holder.titleView.getContext().getPackageManager();
		Drawable drawable = null;

		// Any lookup failure, such as an uninstalled package, is logged and leaves drawable null.
		try {
			drawable = manager.getApplicationIcon(appInfo.getPackageName());
		} catch (Exception e) {
			Log.d("velrobex", "Could not find application: "
					+ appInfo.getPackageName());
		}

		holder.titleView.setText(appInfo.getLabel());
		holder.checkBox.setChecked(appInfo.isSelected());
		// Setting a null drawable clears the icon a recycled row may still show from its previous
		// item.
		holder.iconView.setImageDrawable(drawable);
	}

}
