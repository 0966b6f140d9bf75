/*
 * Lets the user rename the active profile. The input is prefilled with the name from the fragment
 * arguments. On OK, the entered text is written onto the view model's active Profile, which is
 * then passed back through setActiveProfile. The view model comes from the activity in
 * onActivityCreated, so it is the same instance the activity's other fragments get.
 */
package com.velrobex.ui.dialogs;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.model.Profile;
import com.velrobex.soundcontrol.R;

public class RenameProfileDialog extends DialogFragment implements MaterialDialog.InputCallback, MaterialDialog.SingleButtonCallback {
    private ProfileViewModel profileViewModel;

    public static RenameProfileDialog newInstance(String oldName) {
        final RenameProfileDialog f = new RenameProfileDialog();

        Bundle args = new Bundle();
        args.putString("name", oldName);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        String newProfileName = dialog.getInputEditText().getText().toString();

        // The active Profile object is changed in place, so anything else holding that same object
        // sees the new name even before setActiveProfile runs.
        Profile oldProfile = profileViewModel.getActiveProfile().getValue();
        oldProfile.setName(newProfileName);
        // Hands the changed object back to the view model as the active profile.
        profileViewModel.setActiveProfile(oldProfile);

        dismiss();
    }

    @Override
    public void onInput(final MaterialDialog dialog, final CharSequence input) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        // Falls back to an empty prefill when no "name" argument was given.
        final String name = getArguments().getString("name", "");
        final String hint = getString(R.string.profile_name);
        builder.title(R.string.renameProfile);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
        // Minimum length 1, with -1 meaning no maximum, so OK needs a non-empty name.
        builder.inputRangeRes(1, -1, R.color.color_accent);
        builder.inputType(InputType.TYPE_CLASS_TEXT);
        builder.input(hint, name, this);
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
