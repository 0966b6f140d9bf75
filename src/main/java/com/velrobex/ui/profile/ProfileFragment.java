package com.velrobex.ui.profile;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.adapters.TabsPagerAdapter;
import com.velrobex.ui.dialogs.DeleteProfileDialog;
import com.velrobex.ui.dialogs.RenameProfileDialog;
import com.velrobex.ui.tutorial.DrawerTutorial;

/**
 * The {@code ProfileFragment} shows tabs for all settings
 * and a switch to enable or disable profile
 *
 *
 * @see #viewModel
 * @see #profile
 *
 * @see ProfileViewModel
 * @see Profile
 *
 * @see TabsPagerAdapter
 *
 */
public class ProfileFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Reference to the ProfileViewModel for main profile
     */
    protected ProfileViewModel viewModel;

    /**
     * The currently active profile
     */
    private Profile profile;

    /**
     * The view pager with all tabs
     */
    private ViewPager viewPager;

    /**
     * The adapter of view pager, adds tabs
     */
    private TabsPagerAdapter tabsAdapter;

    /**
     * The view of switch in action bar
     */
    private SwitchCompat enableSwitch;

    /**
     * The menu helper to show some tutorials
     */
    private DrawerTutorial menuHelper;

    /**
     * Create and return a new profile fragment
     *
     * @return new instance of ProfileFragment
     */
    public static ProfileFragment newInstance() {
        // No arguments are passed; the profile arrives later through viewModel.
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The adapter is only attached to viewPager in onActivityCreated(Bundle), where the tab layout is looked
        // up as well.
        tabsAdapter = new TabsPagerAdapter(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        menuHelper = new DrawerTutorial(getActivity(),null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        // Every new active profile calls invalidateOptionsMenu so the switch is rebuilt from it.
        // Until the first value arrives, profile stays null and no menu entries are inflated.
        viewModel.getActiveProfile().observe(this, profile -> {
            getActivity().invalidateOptionsMenu();
            this.profile = profile;
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuHelper.showProfileTutorial(enableSwitch);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu entries and the switch appear only once a profile is known. Until then enableSwitch
        // keeps its earlier value, which starts as null.
        if (profile != null) {
            inflater.inflate(R.menu.profile, menu);
            // The switch is a new action view on each inflation, so its checked state and listener
            // are set again every time.
            enableSwitch = (SwitchCompat) menu.findItem(R.id.enable).getActionView();
            // setChecked runs before the listener is attached, so restoring the stored state does
            // not call onCheckedChanged and write the profile back.
            enableSwitch.setChecked(profile.isEnabled());
            enableSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled here; other ids return the superclass result.
        boolean flag = true;
        FragmentManager fragmentManager = getFragmentManager();
        String profileName = profile.getName();

        switch (item.getItemId()) {

            case R.id.rename:

                RenameProfileDialog renDialog = RenameProfileDialog.newInstance(profileName);
                // The tag names the dialog inside fragmentManager.
                renDialog.show(fragmentManager, "RenameDialog");
                break;

            case R.id.delete:

                DeleteProfileDialog delDialog = DeleteProfileDialog.newInstance(profileName);
                delDialog.show(fragmentManager, "DeleteDialog");
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        viewPager.setAdapter(tabsAdapter);
        // The tab layout is looked up outside this fragment's own view, so it is shown and bound
        // to this pager here.
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling changes the profile in place and passes the same object back to viewModel.
        profile.setEnabled(isChecked);
        viewModel.setActiveProfile(profile);
    }

}
