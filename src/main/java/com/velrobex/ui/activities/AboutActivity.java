/*
 * Builds an about screen with the about-page library. onCreate creates four clickable items
 * (tutorial restart, feedback mail, store rating and privacy page), adds them to an AboutPage and
 * makes the generated view the activity content. Two of the items carry ready-made intents from
 * the helper methods. The other two call back into private methods of this activity. Up navigation
 * in the action bar is mapped to a back press.
 */
package com.velrobex.ui.activities;

import mehdi.sakout.aboutpage.Element;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velrobex.soundcontrol.R;

public class AboutActivity extends AppCompatActivity {

    /**
     * Setting both tray flags to true makes the onboarding and drag hints show again the next time
     * they are checked. The base class up navigation is called here, not the override below, which
     * would only press back.
     */
    private void restartTutorial(View view) {
        // reset tray properties
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(this);
        prefs.put("pref_show_onboarding", true);
        prefs.put("pref_show_drag_tutorial", true);

        super.onSupportNavigateUp();
    }

    /**
     * Opens the privacy page in a Custom Tab whose toolbar is tinted with the app's primary color
     * and shows the page title instead of only the URL.
     */
    private void openWebsite(View view) {
        // collect custom tab chrome style extras
        int color = android.support.v4.content.ContextCompat.getColor(this, R.color.color_primary);

        // create custom intent
        android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
        builder.setToolbarColor(color);
        builder.setShowTitle(true);

        // open custom tab with intent
        builder.build().launchUrl(this,
                Uri.parse("http://developer.example/sound-control"));
    }

    /**
     * Wraps a SENDTO mailto intent in a chooser so the user picks the mail app. It is built once
     * in onCreate and stored on the element, not rebuilt at click time.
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
     * The market URI is built from this app's own package name, so the store page opened matches
     * the installed app's id.
     */
    private Intent createPlayStoreIntent() {
        // create app store intent URI
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    /**
     * The up arrow behaves like back and returns to whichever screen started this one. Returning
     * true marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activate up navigation
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the check avoids a
        // crash in that case.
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
        // The flag is handed to the about page below so its items are laid out mirrored for
        // right-to-left locales.
        boolean is_rtl = layout_direction == View.LAYOUT_DIRECTION_RTL;

        // create tutorial restart item
        Element tutorialItem = new Element();
        tutorialItem.setIconDrawable(R.drawable.help);
        // The tutorial and privacy items use method references to run code, while feedback and
        // rating hand the library an intent to start.
        tutorialItem.setOnClickListener(this::restartTutorial);
        tutorialItem.setTitle(tutorial);

        // create send feedback item
        Element feedbackItem = new Element();
        feedbackItem.setIconDrawable(R.drawable.mail);
        feedbackItem.setIntent(createEmailIntent());
        feedbackItem.setTitle(feedback);

        // create open play store item
        Element rateItem = new Element();
        rateItem.setIconDrawable(R.drawable.google_play);
        rateItem.setIntent(createPlayStoreIntent());
        rateItem.setTitle(rate);

        // create privacy policy
        Element privacyItem = new Element();
        privacyItem.setIconDrawable(R.drawable.info);
        privacyItem.setOnClickListener(this::openWebsite);
        privacyItem.setTitle(privacy);

        // configure about page
        mehdi.sakout.aboutpage.AboutPage about = new mehdi.sakout.aboutpage.AboutPage(this);
        about.setImage(R.mipmap.ic_launcher);
        about.setDescription(description);
        about.isRTL(is_rtl);
        about.addItem(tutorialItem);
        about.addItem(feedbackItem);
        about.addItem(rateItem);
        about.addItem(privacyItem);

        // put together about view
        setContentView(about.create());

        // configure description text
        TextView description_view = (TextView) findViewById(R.id.description);
        // LinkMovementMethod makes links inside the description text clickable. The view is looked
        // up only after setContentView, because before that the id is not in the layout.
        description_view.setMovementMethod(LinkMovementMethod.getInstance());
        description_view.setText(R.string.description);
    }
}
