/*
 * Shows a text-input dialog for naming a new profile. On OK it builds a Profile from the entered
 * text, reports it to the host activity through ProfileListener, and adds it to the
 * activity-scoped ProfileViewModel. onAttach captures the listener and onActivityCreated fetches
 * the view model, so both are set before the user can press OK.
 */
package com.velrobex.ui.dialogs;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.helpers.ProfileListener;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;

public class CreateProfileDialog extends DialogFragment implements MaterialDialog.InputCallback, MaterialDialog.SingleButtonCallback {
    private ProfileListener profileListener;
    private ProfileViewModel profileViewModel;

    public static CreateProfileDialog newInstance() {
        return new CreateProfileDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails on attach, so onClick can use profileListener without a null check.
        if (!(context instanceof ProfileListener))
            throw new RuntimeException(context.getClass().getName() + " must implement ProfileListener.");

        profileListener = (ProfileListener) context;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        // Get and add profile
        String newProfileName = dialog.getInputEditText().getText().toString();
        // The name is read from the edit text at click time; onInput is empty, so no earlier copy
        // of the text is kept.
        Profile newProfile = new Profile(newProfileName);
        // The listener is told about the new profile before the view model stores it.
        profileListener.onProfileCreated(newProfile);
        profileViewModel.addProfile(newProfile);
        dismiss();
    }

    @Override
    public void onInput(final MaterialDialog dialog, final CharSequence input) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.createProfile);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
        builder.inputType(InputType.TYPE_CLASS_TEXT);
        // The first resource is the hint and the second the prefill, and this fragment receives
        // the input callback.
        builder.input(R.string.profile_name, R.string.empty, this);
        // Requires at least one character; -1 leaves the length without an upper limit, and the
        // color resource marks input outside that range.
        builder.inputRangeRes(1, -1, R.color.color_accent);
        builder.onPositive(this);

        return builder.build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Viewmodel
        profileViewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
    }
}
