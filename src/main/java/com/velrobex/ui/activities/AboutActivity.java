package com.velrobex.ui.activities;

import a.a.a.c;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.e;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velrobex.soundcontrol.R;

public class AboutActivity extends e {

    /**
     * Writes true under the same key that OnboardingActivity.showIfNeeded reads and clears, so
     * onboarding appears again the next time that check runs. The drag tutorial flag is re-armed
     * as well.
     */
    private void restartTutorial(View view) {
        // reset tray properties
        net.grandcentrix.tray.a_2 prefs = new net.grandcentrix.tray.a_2(this);
        prefs.b("pref_show_onboarding", true);
        prefs.b("pref_show_drag_tutorial", true);

        super.i();
    }

    private void openWebsite(View view) {
        // collect custom tab chrome style extras
        int color = android.support.v4.a.a_2.c(this, R.color.color_primary);

        // create custom intent
        android.support.c.a_2.a_3 intent = new android.support.c.a_2.a_3();
        intent.a(color);
        intent.a(true);

        // open custom tab with intent
        intent.a().a(this,
                Uri.parse("http://developer.example/sound-control"));
    }

    /**
     * The chooser lets the user pick a mail app. The address goes in as the mailto part, with no
     * fragment.
     */
    private Intent createEmailIntent() {
        // create email intent Uri
        Uri uri = Uri.fromParts(
                    "mailto", "feedback@developer.example", null);

        // open with app chooser dialog
        return Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri),
                "Send email...");
    }

    /**
     * The market URI is built from this app's own package name, so the link follows the installed
     * package rather than a fixed id.
     */
    private Intent createPlayStoreIntent() {
        // create app store intent URI
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    @Override
    public boolean i() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activate up navigation
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // create localized strings (the version text is resolved but not shown)
        getString(R.string.app_version, "1.0.5");
        String tutorial = getString(R.string.tutorial_restart);
        String feedback = getString(R.string.feedback);
        String rate = getString(R.string.rate_play_store);
        String privacy = getString(R.string.privacy_policy);
        String description = getString(R.string.description);

        // detect layout direction
        int layout_direction = getResources().getConfiguration().getLayoutDirection();
        // Passed to the about page builder below so the items follow right-to-left layouts.
        boolean is_rtl = layout_direction == View.LAYOUT_DIRECTION_RTL;

        // create tutorial restart item
        c tutorialItem = new c();
        tutorialItem.a(R.drawable.help);
        tutorialItem.a(this::restartTutorial);
        tutorialItem.a(tutorial);

        // create send feedback item
        c feedbackItem = new c();
        feedbackItem.a(R.drawable.mail);
        feedbackItem.a(createEmailIntent());
        feedbackItem.a(feedback);

        // create open play store item
        c rateItem = new c();
        rateItem.a(R.drawable.google_play);
        rateItem.a(createPlayStoreIntent());
        rateItem.a(rate);

        // create privacy policy
        c privacyItem = new c();
        privacyItem.a(R.drawable.info);
        privacyItem.a(this::openWebsite);
        privacyItem.a(privacy);

        // configure about page
        a.a.a.a_2 about = new a.a.a.a_2(this);
        about.a(R.mipmap.ic_launcher);
        about.a(description);
        about.a(is_rtl);
        about.a(tutorialItem);
        about.a(feedbackItem);
        about.a(rateItem);
        about.a(privacyItem);

        // put together about view
        setContentView(about.a());

        // configure description text
        TextView description_view = (TextView) findViewById(R.id.description);
        description_view.setMovementMethod(LinkMovementMethod.getInstance());
        description_view.setText(R.string.description);
    }
}
