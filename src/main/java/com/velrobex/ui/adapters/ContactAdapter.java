/*
 * Lists contacts with their name, a selection checkbox and an avatar. A contact with a photo URI
 * shows the photo clipped to a circle. A contact without one shows a round letter tile made from
 * its first character, colored from its id. As an INameableAdapter it also supplies the uppercase
 * first letter of each name for the scrollbar's index bubble.
 */
package com.velrobex.ui.adapters;

import android.arch.lifecycle.LifecycleOwner;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrobex.profile.model.Contact;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.adapters.SimpleBaseAdapter;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.views.RoundedImageView;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

/**
 * RecyclerView adapter specialized for showing a set of
 * {@link Contact}
 *
 */
public class ContactAdapter extends SimpleBaseAdapter implements INameableAdapter {
	/**
	 * Built once per adapter and reused on every bind. MATERIAL derives a color from the key, so
	 * the same contact id gets the same tile color on each bind.
	 */
	private com.amulyakhare.textdrawable.TextDrawable.IShapeBuilder builder;
	private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator;

	public ContactAdapter(LifecycleOwner owner, android.databinding.ObservableList<Contact> list) {
		super(owner, list, Contact.class);
		builder = com.amulyakhare.textdrawable.TextDrawable.builder();
		colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
	}

	class ContactViewHolder extends BaseAdapter.ItemViewHolder {
		public TextView titleView;
		public RoundedImageView iconView;
		public CheckBox checkBox;

		public ContactViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.title);
			iconView = (RoundedImageView) view.findViewById(R.id.icon);

			// Created in code and placed in the row's action holder, like the application and
			// network rows, with its own contact_action_view id.
			checkBox = new CheckBox(view.getContext());
			checkBox.setId(R.id.contact_action_view);
			checkBox.setFocusable(false);
			checkBox.setClickable(false);

			LinearLayout actionHolder = (LinearLayout) view.findViewById(R.id.action_holder);
			actionHolder.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createContactViewHolder(parent, viewType);
	}

	public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {

		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		final View view = inflater.inflate(R.layout.item_one_line, parent, false);

		return new ContactViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindContactViewHolder((ContactViewHolder) holder, position);
	}

	public void bindContactViewHolder(ContactViewHolder holder, int position) {
		Contact contact = (Contact) getItem(position);

		String name = contact.getName();
		Uri uri = contact.getUri();
		boolean checked = contact.isSelected();

		holder.titleView.setText(name);
		holder.checkBox.setChecked(checked);

		// The photo path clips to a circle. The letter-tile path turns clipping off because
		// buildRound already draws a round shape.
		if (uri != null) {
			holder.iconView.setClipToCircle(true);
			holder.iconView.setImageURI(uri);
		} else {
			holder.iconView.setClipToCircle(false);
			String key = contact.getId();
			// Requires a non-empty name; charAt(0) on an empty name throws
			// StringIndexOutOfBoundsException.
			String initial = contact.getName().charAt(0) + "";
			// The color is keyed by id, not by name, so two contacts with the same name can get
			// different colors.
			int color = colorGenerator.getColor(key);

			com.amulyakhare.textdrawable.TextDrawable drawable = builder.buildRound(initial, color);
			holder.iconView.setImageDrawable(drawable);
		}
	}

	@Override
	public Character getCharacterForElement(int position) {
		// A negative position yields a space. Otherwise the first character of the name is
		// uppercased, so "bob" gives 'B'. This has the same non-empty-name requirement as the
		// bind.
		return position < 0 ? ' ' : Character.toUpperCase(((Contact) getItem(position)).getName().charAt(0));
	}

}
