/*
 * Asks the user to confirm deleting a profile. On OK it notifies the host ProfileListener and
 * removes the profile from the activity-scoped ProfileViewModel. The name passed to newInstance
 * travels in the fragment arguments under "name", and it is used only to fill in the confirmation
 * message.
 */
package com.velrobex.ui.dialogs;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.helpers.ProfileListener;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;

public class DeleteProfileDialog extends DialogFragment implements MaterialDialog.SingleButtonCallback {
    private ProfileListener profileListener;
    private ProfileViewModel profileViewModel;

    public static DeleteProfileDialog newInstance(String profileName) {
        DeleteProfileDialog f = new DeleteProfileDialog();
        Bundle args = new Bundle();
        // Kept in the arguments bundle rather than a field, so the framework restores it when it
        // recreates the fragment.
        args.putString("name", profileName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement ProfileListener fails here, before any click can reach
        // onClick.
        if (!(context instanceof ProfileListener))
            throw new RuntimeException(context.getClass().getName() + " must implement ProfileListener.");

        profileListener = (ProfileListener) context;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        // The profile removed is the view model's active profile at click time; the name argument
        // plays no part in choosing it.
        Profile profileToRemove = profileViewModel.getActiveProfile().getValue();
        // The listener is told of the deletion before the view model removes the profile.
        profileListener.onProfileDeleted(profileToRemove);
        profileViewModel.removeProfile(profileToRemove);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        final String name = getArguments().getString("name");
        builder.title(R.string.delete_profile);
        // The stored name is passed as the format argument of the message string resource.
        builder.content(R.string.delete_profile_message, name);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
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
