package com.velrobex.ui.preferences;

import android.arch.lifecycle.t;
import android.os.Bundle;
import android.support.v4.app.i;

import com.velrobex.modelview.ProfileViewModel;
import com.mikepenz.materialdrawer.c_2;

public abstract class BaseProfileFragment extends i implements c_2.d {
    protected ProfileViewModel viewModel;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Subclasses read viewModel in their own a(Bundle), so they must call super.a() first.
        viewModel = t.a(q()).a(ProfileViewModel.class);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }
}
