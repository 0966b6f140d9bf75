package com.velrobex.ui.profilesettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;
import com.velrobex.ui.preferences.PreferenceListener;

/**
 * Base class for preference fragments shown in a ViewPager
 * This class observes the active profile and inflates XML
 *
 * Derived classes should:
 * provide the preference xml resource id and the tab title resource id
 *
 * @see #getTitleResId()
 * @see #getPreferencesResId()
 * @see #profile
 *
 */
public abstract class BaseProfilePreferenceFragment extends PreferenceFragmentCompat
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Saved reference to the current profile
     */
    protected Profile profile;

    /**
     * Passed to the preferences to show or hide the app settings
     */
    protected boolean profileEnabled;

//region Fragment overrides

    @Override
    public void onCreatePreferences(Bundle savedInstance, String rootKey) {
        setPreferencesFromResource( getPreferencesResId(), rootKey);

    }

    /**
     * Every nested screen opens a TimeRangeToggleFragment, whichever screen was clicked. The new
     * fragment starts from that screen's key, which also serves as its fragment tag.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat,
                     PreferenceScreen preferenceScreen) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        BaseProfilePreferenceFragment fragment = TimeRangeToggleFragment.newInstance();

        Bundle args = new Bundle();
        // PreferenceFragmentCompat reads this argument key as its root key, so the new fragment
        // shows only the clicked screen.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.replace(R.id.content, fragment, preferenceScreen.getKey());
        fragmentTransaction.addToBackStack(preferenceScreen.getKey());
        fragmentTransaction.commit();
        // true reports that the screen was opened here.
        return true;
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    /**
     * Invalidate the preferences on current profile
     *
     * @see #profile
     */
    public void updatePreferences() {
        // Without a profile nothing is loaded. The observers in onActivityCreated(Bundle) call this again once a
        // profile arrives.
        if (profile != null) {
            PreferenceScreen screen = getPreferenceScreen();
            int count = screen.getPreferenceCount();
            for (int i = 0; i < count; i++) {
                Preference preference = screen.getPreference(i);
                // Only preferences implementing PreferenceListener receive profile data.
                if (preference instanceof PreferenceListener) {
                    PreferenceListener listenPref = (PreferenceListener) preference;
                    listenPref.setAppsVisible(profileEnabled);
                    listenPref.loadProfile(profile);
                }
            }
        }
    }

    /**
     * Get the title of this fragment
     * The resource can be used for PageTitle and Subtitle
     *
     * @return the string resource id
     */
    public abstract int getTitleResId();

    /**
     * Get the preference xml of this fragment
     *
     * @return the preference xml resource id
     */
    public abstract int getPreferencesResId();

    /**
     * Create dialog for clicked preference {@code preference}
     * Preferences implementing {@link PreferenceHost} show their own fragment
     *
     * @param preference the preference, which was clicked
     *
     * @see PreferenceHost
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (!(preference instanceof PreferenceHost)) {
            super.onDisplayPreferenceDialog(preference);
        }
        else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            ((PreferenceHost) preference).showFragment(fragmentManager, this);
        }
    }

//endregion

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ProfileViewModel viewModel;
        // The view model is obtained the same way as in ProfileFragment, so the tabs work on the
        // same active profile.
        viewModel = android.arch.lifecycle.ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        // Values read directly here let the final updatePreferences call fill the screen at once.
        // The observers repeat the call on every later change.
        profile = viewModel.getActiveProfile().getValue();
        // profileEnabled follows the premium state, not the profile's own enabled flag, and
        // decides whether app settings are shown.
        profileEnabled = viewModel.getPremiumState().getValue();
        viewModel.getActiveProfile().observe(this, profile -> {
            this.profile = profile;
            updatePreferences();
        });
        viewModel.getPremiumState().observe(this, enabled -> {
            this.profileEnabled = enabled;
            updatePreferences();
        });
        updatePreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceScreen screen = getPreferenceScreen();
        int count = screen.getPreferenceCount();
        for (int index = 0; index < count; index++) {
            Preference preference = screen.getPreference(index);
            // Each PreferenceHost refreshes its summary, since values may have changed in the
            // fragment it showed.
            if (preference instanceof PreferenceHost) {
                ((PreferenceHost) preference).updateSummary();
            }
        }
    }
}
