/*
 * Base for profile screens: onCreate fetches the ProfileViewModel scoped to the host activity, so
 * every such fragment in one activity shares the same instance and active profile.
 */
package com.velrobex.ui.preferences;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velrobex.modelview.ProfileViewModel;
import com.mikepenz.materialdrawer.Drawer;

public abstract class BaseProfileFragment extends Fragment implements Drawer.OnDrawerNavigationListener {
    protected ProfileViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses read viewModel in their own onCreate(Bundle), so they must call super.onCreate() first.
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
