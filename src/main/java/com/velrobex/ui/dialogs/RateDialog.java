package com.velrobex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.helpers.CrashHandler;
import com.velrobex.soundcontrol.R;

import net.grandcentrix.tray.AppPreferences;

public class RateDialog extends DialogFragment implements MaterialDialog.SingleButtonCallback {
    public static RateDialog newInstance() {
        return new RateDialog();
    }

    /**
     * Each call counts as one launch. The dialog appears once there have been at least 5 launches
     * and 3 days have passed since the first one. It never appears after the user answered it or
     * after a crash was recorded.
     */
    public void show(final AppCompatActivity activity, final String tag) {
        // Application
        final Context context = activity.getApplicationContext();
        // Tray
        AppPreferences preferences = new AppPreferences(context);

        // User already clicked Show Never Again, don't show rate dialog anymore
        boolean showNeverAgain = preferences.getBoolean("pref_dont_show_rate_again", false);
        boolean crashed = preferences.getBoolean("pref_app_crached", false);
        if (showNeverAgain || crashed) return;

        // The instanceof check keeps repeated calls from wrapping CrashHandler inside itself. The
        // previous default handler is passed along to the new one.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(defaultHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultHandler, context));
        }

        // Get launch count and save it to use for checking if user should get a rating dialog
        long launch_count = preferences.getLong("pref_launch_count", 0L);
        // Launches are only counted while the dialog is still eligible. The early return above
        // skips counting.
        launch_count++;
        preferences.put("pref_launch_count", launch_count);

        // Save date of first launch to use for checking if a user should get a rating dialog
        long date_firstLaunch = preferences.getLong("pref_date_first_launch", 0L);
        // A stored value of 0 means no first launch has been recorded yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            preferences.put("pref_date_first_launch", date_firstLaunch);
        }

        long now = System.currentTimeMillis();

        // Wait at least three days and five launches before showing first.
        if (launch_count >= 5 && now >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000)) {

            // Init rate dialog and show
            super.show(activity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        // Disable rate dialog for future
        new AppPreferences(getContext()).put("pref_dont_show_rate_again", true);

        if (which == DialogAction.POSITIVE) {

            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.rate_dialog_title);
        builder.content(R.string.rate_dialog_message);
        builder.positiveText(R.string.rate_dialog_ok);
        builder.onPositive(this);
        builder.negativeText(R.string.rate_dialog_no);
        builder.onNegative(this);
        builder.cancelable(false);

        return builder.build();
    }
}
