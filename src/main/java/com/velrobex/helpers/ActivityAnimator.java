/*
 * Switches the screen header between the tab layout and a subtitle by running view animations. The
 * two subtitle methods and showTabs fill a map from view id to animation resource and pass it to
 * runAnimations, which starts every animation and attaches one end listener that sets the final
 * visibility of the tab layout and the subtitle holder. showTabsFromRight does the same work
 * inline and puts the listener on the selector's slide-out. The subtitle methods make the holder
 * visible and set its text before animating, so the incoming text is drawn while it slides in.
 */
package com.velrobex.helpers;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velrobex.soundcontrol.R;

public class ActivityAnimator {

    public static void showTabs(Activity activity) {
        SparseIntArray animations = new SparseIntArray();

        // A SparseIntArray keeps its keys sorted, so later iteration runs in ascending view id
        // order, not in the order of these appends.
        animations.append(R.id.tabLayout, R.anim.text_in_left);
        animations.append(R.id.selector, R.anim.slide_out_left);
        animations.append(R.id.subtitle, R.anim.text_out_left);

        runAnimations(activity, true, animations);
    }

    public static void showSubtitle(Activity activity, int text) {
        SparseIntArray animations = new SparseIntArray();

        // The holder must be visible before the slide-in starts; the tab layout is hidden only in
        // the end listener, so both show during the transition.
        activity.findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
        ((TextView)activity.findViewById(R.id.subtitle)).setText(text);

        animations.append(R.id.tabLayout, R.anim.text_out_left);
        animations.append(R.id.selector, R.anim.slide_in_left);
        animations.append(R.id.subtitle, R.anim.text_in_left);

        runAnimations(activity, false, animations);
    }

    /**
     * Starts the animation for every view id in the array; when the last one ends,
     * either the tabs or the subtitle stay visible.
     */
    private static void runAnimations(Activity activity, boolean showTabsAtEnd, SparseIntArray animations) {
        // Stays null when the map is empty; then no listener is attached and neither view's
        // visibility changes.
        Animation lastAnimation = null;

        for (int i = 0; i < animations.size(); i++) {
            int viewid = animations.keyAt(i);
            int animation = animations.valueAt(i);

            // Because iteration follows ascending view id, the animation kept here belongs to the
            // view with the highest id, and that one alone drives the end listener.
            lastAnimation = AnimationUtils.loadAnimation(activity, animation);
            activity.findViewById(viewid).startAnimation(lastAnimation);
        }

        if(lastAnimation != null) {
            lastAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is the captured method parameter: true leaves the tabs shown and
                    // removes the subtitle holder from layout, false does the reverse.
                    if(showTabsAtEnd) {
                        activity.findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.subtitleHolder).setVisibility(View.GONE);
                    } else {
                        activity.findViewById(R.id.tabLayout).setVisibility(View.GONE);
                        activity.findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    public static void showTabsFromRight(Activity activity) {
        Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        Animation textOut = AnimationUtils.loadAnimation(activity, R.anim.text_out_right);
        Animation textIn = AnimationUtils.loadAnimation(activity, R.anim.text_in_right);

        // The listener is set before the animations start, and only the selector's slide-out
        // decides the final visibility; the two text animations have no listener.
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.subtitleHolder).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        activity.findViewById(R.id.selector).startAnimation(slideOut);
        activity.findViewById(R.id.subtitle).startAnimation(textOut);
        activity.findViewById(R.id.tabLayout).startAnimation(textIn);
    }

    public static void showSubtitleFromRight(Activity activity, int text) {
        SparseIntArray animations = new SparseIntArray();

        activity.findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
        ((TextView)activity.findViewById(R.id.subtitle)).setText(text);

        animations.append(R.id.tabLayout, R.anim.text_out_right);
        animations.append(R.id.selector, R.anim.slide_in_right);
        animations.append(R.id.subtitle, R.anim.text_in_right);

        runAnimations(activity, false, animations);
    }
}
