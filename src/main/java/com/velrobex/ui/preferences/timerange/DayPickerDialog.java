package com.velrobex.ui.preferences.timerange;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;

/**
 * Lets the user pick weekdays for the active profile held in the activity-scoped ProfileViewModel.
 * The dialog edits a copy of the profile's day flags, and checkbox taps change only that copy. OK
 * or Reset writes the copy into the profile and pushes the profile back to the view model, while
 * Cancel leaves the profile as it was.
 */
public class DayPickerDialog extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener
{
    private ProfileViewModel viewModel;
    private boolean[] selectedDays;

    public DayPickerDialog()
    {}

    public static DayPickerDialog newInstance()
    {
        return new DayPickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        this.viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        builder.setTitle(R.string.days_title);
        // Cloned so that checkbox taps don't alter the profile's own array before OK is pressed.
        this.selectedDays = this.viewModel.getActiveProfile().getValue().getDays().clone();
        builder.setMultiChoiceItems(R.array.days, this.selectedDays, this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNeutralButton(R.string.reset, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Reset marks all seven days and saves at once, without needing OK.
            this.selectedDays = new boolean[] {true, true, true, true, true, true, true};
        }
        Profile profile = this.viewModel.getActiveProfile().getValue();
        profile.setDays(this.selectedDays);
        this.viewModel.setActiveProfile(profile);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        // which is the position in R.array.days and is used directly as the index into the day
        // flags.
        this.selectedDays[which] = isChecked;
    }
}
