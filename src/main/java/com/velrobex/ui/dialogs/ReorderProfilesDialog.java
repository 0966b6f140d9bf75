/*
 * Plays a looping demo of reordering profiles. It copies the names and priorities of the first and
 * last entries in the view model's profile set into two sample rows, then animates a finger
 * pushing the second row up past the first. createView runs from onCreateDialog, and onShow builds
 * and starts the AnimatorSet. A listener on the set replays it one second after each run while the
 * fragment is added. The priority labels are swapped partway through each run and reset before
 * each replay. No stored profile is changed.
 */
package com.velrobex.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.helpers.UpdatableTreeSet;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;

public class ReorderProfilesDialog extends DialogFragment implements DialogInterface.OnShowListener {
    private View fingerView;
    private View item1View;
    private View item2View;
    /**
     * Built in startAnimation and reused by restartAnimation, so every replay runs the same
     * animators.
     */
    private AnimatorSet animatorSet;

    /**
     * Fresh Profile objects holding copied name and priority, so the demo rows read fixed values
     * and do not share objects with the set.
     */
    private Profile firstProfile;
    private Profile secondProfile;

    public static ReorderProfilesDialog newInstance() {
        return new ReorderProfilesDialog();
    }

    @SuppressLint("InflateParams")
    private View createView() {
        // Inflated with a null root because the dialog builder hosts it as a custom view; the lint
        // warning about that is suppressed.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reorder, null);

        // Get first and last profile
        UpdatableTreeSet<Profile> profiles = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class).getProfiles();

        // The rows take the set's first and last entries in the set's own order.
        firstProfile = new Profile(profiles.first().getName());
        secondProfile = new Profile(profiles.last().getName());

        firstProfile.setPriority(profiles.first().getPriority());
        secondProfile.setPriority(profiles.last().getPriority());

        // Find views
        fingerView = content.findViewById(R.id.finger);
        item1View = content.findViewById(R.id.item_1);
        item2View = content.findViewById(R.id.item_2);

        // Modify first item
        ((TextView) item1View.findViewById(R.id.material_drawer_name)).setText(firstProfile.getName());
        ((TextView) item1View.findViewById(R.id.profilePriority)).setText(String.valueOf(firstProfile.getPriority()));
        item1View.findViewById(R.id.material_drawer_description).setVisibility(View.GONE);

        // Modify second item
        ((TextView) item2View.findViewById(R.id.material_drawer_name)).setText(secondProfile.getName());
        ((TextView) item2View.findViewById(R.id.profilePriority)).setText(String.valueOf(secondProfile.getPriority()));
        item2View.findViewById(R.id.material_drawer_description).setVisibility(View.GONE);

        // Set colors
        int itemBackground = ContextCompat.getColor(getContext(), R.color.material_drawer_selected);
        int accentColor = ContextCompat.getColor(getContext(), R.color.color_primary);

        // Only the second row gets the selected background, with primary-color text and a tinted
        // icon and badge; this is the row the animation moves up.
        item2View.setBackgroundColor(itemBackground);
        ((TextView) item2View.findViewById(R.id.material_drawer_name)).setTextColor(accentColor);
        ((ImageView) item2View.findViewById(R.id.material_drawer_icon)).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ((ImageView) item2View.findViewById(R.id.material_drawer_badge)).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        return content;
    }

    private void startAnimation() {
        // Fade finger in
        ValueAnimator finger_fade_in = ObjectAnimator.ofFloat(fingerView, "alpha", 0f, 1f);
        finger_fade_in.setDuration(700);

        // Move second view up
        ValueAnimator view_2_move_up = ObjectAnimator.ofFloat(item2View, "translationY", 0, -item2View.getHeight());
        view_2_move_up.setDuration(900);

        // Move finger view up
        ValueAnimator finger_move_up = ObjectAnimator.ofFloat(fingerView, "translationY", 0, -item2View.getHeight());
        finger_move_up.setDuration(900);

        // Move first view down
        ValueAnimator view_1_move_down = ObjectAnimator.ofFloat(item1View, "translationY", 0, item1View.getHeight());
        view_1_move_down.setStartDelay(800);
        view_1_move_down.setDuration(100);

        // Fade finger out
        ValueAnimator finger_fade_out = ObjectAnimator.ofFloat(fingerView, "alpha", 1f, 0);
        finger_fade_out.setDuration(200);

        // Build animatorSet
        animatorSet = new AnimatorSet();
        animatorSet.play(finger_fade_in);
        // with() makes these three start together once the fade-in ends; the start delay on
        // view_1_move_down still applies inside that group.
        animatorSet.play(view_2_move_up).with(finger_move_up).with(view_1_move_down).after(finger_fade_in);
        // Tied to the end of view_2_move_up, so the finger fades only after the rows have traded
        // places.
        animatorSet.play(finger_fade_out).after(view_2_move_up);

        view_2_move_up.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // Runs when row 2 arrives on top, at about 1600 ms, so each priority number
                // follows its row's new position.
                swapPriorityLabels();
            }
        });

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // Waits 1 second after the whole set finishes, then reruns it while the dialog is
                // still shown, so the demo loops until it is dismissed.
                new Handler().postDelayed(() -> { if (isAdded()) restartAnimation(); }, 1000);
            }
        });
    }

    /**
     * Row 1 now shows the second profile's priority and row 2 the first profile's, matching the
     * swapped order.
     */
    private void swapPriorityLabels() {
        ((TextView) item1View.findViewById(R.id.profilePriority)).setText(String.valueOf(secondProfile.getPriority()));
        ((TextView) item2View.findViewById(R.id.profilePriority)).setText(String.valueOf(firstProfile.getPriority()));
    }

    /**
     * Puts the labels back in their first order before replaying, matching the rows' return to
     * their starting offsets.
     */
    private void restartAnimation() {
        ((TextView) item1View.findViewById(R.id.profilePriority)).setText(String.valueOf(firstProfile.getPriority()));
        ((TextView) item2View.findViewById(R.id.profilePriority)).setText(String.valueOf(secondProfile.getPriority()));
        animatorSet.start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(createView(), false);
        builder.title(R.string.reorder_dialog_title);
        builder.positiveText(android.R.string.ok);
        builder.showListener(this);
        // Only the OK button closes the dialog, and closing it stops the replays through the
        // isAdded check.
        builder.cancelable(false);

        return builder.build();
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // Must run before start(), because animatorSet stays null until startAnimation builds it;
        // each showing builds a new set.
        startAnimation();
        animatorSet.start();
    }
}
