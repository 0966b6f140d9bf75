package com.velrobex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velrobex.App;


/** Finds what a user sees on the screens: rows by their text, the dialogs they open. */
final class Screen {
    /** The view that shows exactly this text. */
    static View text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The preference row with this title. */
    static View row(Activity activity, int title) {
        View view = text(activity.getWindow().getDecorView(), activity.getString(title));
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String summary(Activity activity, int title) {
        return ((TextView) row(activity, title).findViewById(android.R.id.summary)).getText().toString();
    }

    static Dialog dialog(FragmentManager manager, String tag) {
        App.idle();
        return ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
    }

    /** The user leaves the screen (home): Android stops the activity. */
    static void stop(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
    }
}
