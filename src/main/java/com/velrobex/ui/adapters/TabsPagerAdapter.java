/*
 * Supplies the two fixed tabs of a profile screen through the host fragment's child fragment
 * manager: volume preferences at position 0 and the time range summary at position 1. A two-slot
 * array keeps the fragment instances so page titles can be read from each fragment's
 * getTitleResId. instantiateItem keeps the array pointing at the instances actually shown.
 */
package com.velrobex.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velrobex.ui.profilesettings.BaseProfilePreferenceFragment;
import com.velrobex.ui.profilesettings.TimeRangeSummaryFragment;
import com.velrobex.ui.profilesettings.VolumePreferenceFragment;

/**
 * Provides the two tab fragments and their titles
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Indexed by tab position. A slot stays null until getItem or instantiateItem fills it.
	 */
	private BaseProfilePreferenceFragment[] fragments;
	private Context context;

	public TabsPagerAdapter(Fragment fragment) {
		super(fragment.getChildFragmentManager());
		fragments = new BaseProfilePreferenceFragment[2];
		context = fragment.getContext();
	}

	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 and 1 return null, which getCount prevents by reporting 2.
		Fragment f = null;

		switch (position) {
			case 0:
				// Volume preference fragment
				fragments[0] =  VolumePreferenceFragment.newInstance();
				f = fragments[0];
				break;
			case 1:
				// Time range summary fragment
				fragments[1] = TimeRangeSummaryFragment.newInstance();
				f = fragments[1];
				break;
		}

		return f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentPagerAdapter may hand back a fragment restored by the fragment manager instead
		// of calling getItem, so the slot is overwritten with the instance really attached.
		fragments[position] = (BaseProfilePreferenceFragment)
				super.instantiateItem(container, position);
		return fragments[position];
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A title requested before the page exists builds a fresh instance through getItem just to
		// read its title resource. instantiateItem later replaces it with the attached instance.
		if (fragments[position] == null) {
			getItem(position);
		}

		return context.getString(fragments[position].getTitleResId());
	}
}
