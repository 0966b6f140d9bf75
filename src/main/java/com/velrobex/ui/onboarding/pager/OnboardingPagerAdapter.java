package com.velrobex.ui.onboarding.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velrobex.ui.onboarding.page.FeatureFragment;
import com.velrobex.ui.onboarding.page.IntroFragment;
import com.velrobex.ui.onboarding.page.OnboardingFragment;
import com.velrobex.ui.onboarding.page.PermissionFragment;

/**
 * Supplies the three onboarding pages and hands every page it creates to the shared transformer.
 */
public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    private PageTransformer transformer;

    public OnboardingPagerAdapter(FragmentManager fm, PageTransformer transformer) {
        super(fm);
        this.transformer = transformer;
    }

    @Override
    public Fragment getItem(int position) {
        OnboardingFragment fragment = null;

        switch (position) {
            case 0: {
                fragment = IntroFragment.newInstance(position);
                break;
            }
            case 1: {
                fragment = FeatureFragment.newInstance(position);
                break;
            }
            case 2: {
                fragment = PermissionFragment.newInstance(position);
                break;
            }
        }

        return fragment;
    }

    /**
     * Hands every page to the transformer under its position, both a new one and one that the
     * fragment manager restored without calling getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OnboardingFragment fragment = (OnboardingFragment) super.instantiateItem(container, position);
        transformer.addPage(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Each position below this count needs a case in getItem().
        return 3;
    }
}
