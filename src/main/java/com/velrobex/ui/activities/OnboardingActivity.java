/*
 * Runs a one-time introduction. A caller uses showIfNeeded to clear the onboarding flag and
 * replace itself with this activity. On creation the activity makes a default profile on the very
 * first start, re-arms the tutorial hints and wires a ViewPager of onboarding pages to dot tabs
 * and next/skip buttons. Both buttons end by opening ProfileActivity and finishing, so back does
 * not return here. Tray preferences are the state shared with the about screen.
 */
package com.velrobex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.onboarding.pager.OnboardingPagerAdapter;
import com.velrobex.ui.onboarding.pager.PageTransformer;

public class OnboardingActivity extends AppCompatActivity {

    private ViewPager pager = null;

    public static void showIfNeeded(Activity source) {
        // check if onboarding still needs to be shown
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(source);
        // A missing key defaults to true, so a fresh install shows onboarding. The flag is cleared
        // before starting, so the check passes only once, and finish removes the caller from the
        // back stack.
        if (prefs.getBoolean("pref_show_onboarding", true)) {
            // adjust onboarding properties
            prefs.put("pref_show_onboarding", false);

            // show onboarding activity
            Intent intent = new Intent(source, OnboardingActivity.class);
            source.startActivity(intent);
            source.finish();
        }
    }

    /**
     * Stores one profile with a localized name and persists it right away. pref_first_start is
     * cleared here, so a later onCreate does not add a second default profile.
     */
    private void createDefaultProfile() {
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(this);
        ProfileStore store = new ProfileStore(this);

        // create default profile representation
        String name = getString(R.string.first_profile);
        prefs.put("pref_first_start", false);
        Profile def = new Profile(name);
        store.addProfile(def);
        store.persistChanges();

        // adjust global preferences
        prefs.put("pref_disabled_notification", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // create default profile if first start
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(this);
        if (prefs.getBoolean("pref_first_start", true)) {
            createDefaultProfile();
        }

        // reset onboarding related properties
        prefs.put("pref_show_drawer_tutorial", true);
        prefs.put("pref_show_profile_tutorial", true);
        prefs.put("pref_show_drag_tutorial", true);

        // create page adapter
        FragmentManager fm = getSupportFragmentManager();
        // The same transformer instance is handed to both the adapter and the pager.
        PageTransformer transformer = new PageTransformer();
        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(fm, transformer);

        // bind view pager and button listener
        pager = (ViewPager) findViewById(R.id.pager);
        findViewById(R.id.next).setOnClickListener(this::onNextClicked);
        findViewById(R.id.skip).setOnClickListener(this::onSkipClicked);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);

        // bind view pager adapter
        pager.setAdapter(adapter);
        // A limit of 3 keeps neighbouring pages alive instead of recreating them while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, transformer);
        tabLayout.setupWithViewPager(pager);
    }

    public void onNextClicked(View view) {
        int pos = pager.getCurrentItem();

        // last page skips, other pages advance
        if (pos == 2) {
            onSkipClicked(view);
        } else {
            pager.setCurrentItem(++pos, true);
        }
    }

    public void onSkipClicked(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
    }
}
