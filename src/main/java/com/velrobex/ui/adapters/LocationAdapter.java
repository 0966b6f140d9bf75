/*
 * Lists location triggers as two-line rows: the trigger name, and its latitude and longitude as
 * degrees, minutes and seconds with hemisphere letters. Each row uses a fixed circled location
 * icon, and the row's action view is inflated from actionview_location.
 */
package com.velrobex.ui.adapters;

import android.arch.lifecycle.LifecycleOwner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.simpleadapter.adapters.TwoLineAdapter;
import com.velrobex.soundcontrol.R;

/**
 * TwoLineAdapter displaying a list of {@link LocationTrigger} with their coordinates.
 *
 */
public class LocationAdapter extends TwoLineAdapter<LocationTrigger> {

	public LocationAdapter(LifecycleOwner owner, android.databinding.ObservableList<LocationTrigger> list) {
		super(owner, list, LocationTrigger.class);
	}

	@Override
	protected View createActionView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.actionview_location, parent, false);
	}

	@Override
	public void bindTwoLineViewHolder(TwoLineViewHolder holder, int position) {
		LocationTrigger trigger = (LocationTrigger) getItem(position);

		double lon = trigger.getLongitude();
		double lat = trigger.getLatitude();
		// Latitude is passed first, so the text reads latitude then longitude.
		String location = formatCoordinates(lat, lon);

		holder.iconView.setBackgroundResource(R.drawable.circle);
		holder.iconView.setImageResource(R.drawable.location);

		holder.titleView.setText(trigger.getName());
		holder.descriptionView.setText(location);
	}

	/**
	 * Rounds each value to whole arc seconds first, then splits them into degrees, minutes and
	 * seconds. For example, 48.1375 gives 173295 seconds, which is 48 degrees with 495 left over,
	 * which is 8 minutes and 15 seconds: 48°8'15"N. Rounding first carries overflow correctly:
	 * 10.99999 rounds to 39600 seconds and prints 11°0'0" instead of 10°59'60".
	 */
	private static String formatCoordinates(double lat, double lon) {
		int latSeconds = (int) Math.round(lat * 3600);
		int latDegrees = latSeconds / 3600;

		// Java's % keeps the sign of the dividend, so abs is needed for negative input. For
		// example, -0.5 gives -1800 seconds, 0 degrees (division truncates toward zero) and 30
		// minutes, printed as 0°30'0"S.
		latSeconds = Math.abs(latSeconds % 3600);
		int latMinutes = latSeconds / 60;
		latSeconds %= 60;

		int longSeconds = (int) Math.round(lon * 3600);
		int longDegrees = longSeconds / 3600;

		longSeconds = Math.abs(longSeconds % 3600);
		int longMinutes = longSeconds / 60;
		longSeconds %= 60;

		// Figure out hemisphere from the exact value, degrees are 0 below one degree
		final String latSuffix = lat >= 0 ? "N" : "S";
		final String longSuffix = lon >= 0 ? "E" : "W";

		// Format full string
		String location = Math.abs(latDegrees) + "°" + latMinutes + "'"
				+ latSeconds + "\"" + latSuffix + " "
				+ Math.abs(longDegrees) + "°" + longMinutes + "'" + longSeconds
				+ "\"" + longSuffix;

		return location;
	}
}
