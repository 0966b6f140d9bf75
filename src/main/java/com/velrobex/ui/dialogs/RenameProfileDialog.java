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

/**
 * Renames the active profile. The input field is prefilled with the name passed to newInstance.
 */
public class RenameProfileDialog extends DialogFragment implements MaterialDialog.InputCallback, MaterialDialog.SingleButtonCallback {
    private ProfileViewModel profileViewModel;

    public static RenameProfileDialog newInstance(String oldName) {
        final RenameProfileDialog f = new RenameProfileDialog();

        Bundle args = new Bundle();
        args.putString("name", oldName);
        f.g(args);

        return f;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        // The text is taken from the dialog's field on click, so onInput does nothing.
        String newProfileName = dialog.g().getText().toString();

        // The active profile object is renamed in place, then handed back through setActiveProfile
        // so the view model receives the change.
        Profile oldProfile = profileViewModel.getActiveProfile().a();
        oldProfile.setName(newProfileName);
        profileViewModel.setActiveProfile(oldProfile);

        f();
    }

    @Override
    public void onInput(final MaterialDialog dialog, final CharSequence input) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder background = new MaterialDialog.Builder(o());
        // Falls back to an empty prefill when no "name" argument was set.
        final String name = l().getString("name", "");
        final String hint = getString(R.string.profile_name);
        background.a(R.string.renameProfile);
        background.c(android.R.string.ok);
        background.e(android.R.string.cancel);
        background.b(1, -1, R.color.color_accent);
        background.f(InputType.TYPE_CLASS_TEXT);
        background.a(hint, name, this);
        background.a(this);

        return background.b();
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        // Viewmodel
        profileViewModel = ViewModelProviders.a(q()).get(ProfileViewModel.class);
    }
}
