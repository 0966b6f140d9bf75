/*
 * Base for the onboarding pages: a Fragment the page transformer can animate, which tags a root
 * view with its KEY_POSITION argument.
 */
package com.velrobex.ui.onboarding.page;

import android.support.v4.app.Fragment;
import android.view.View;

import com.velrobex.ui.onboarding.pager.PageTransformer;

public abstract class OnboardingFragment extends Fragment implements PageTransformer.OnboardingPage {

    protected void setPositionTag(View view) {
        view.setTag(getArguments().getInt("KEY_POSITION"));
    }
}
