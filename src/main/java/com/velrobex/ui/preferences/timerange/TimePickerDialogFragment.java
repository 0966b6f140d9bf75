package com.velrobex.ui.preferences.timerange;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;

/**
 * Edits the active profile's start or end time with a platform time picker, where the type
 * argument 1 means start and 2 means end. onCreateDialog fetches the activity-scoped
 * ProfileViewModel and seeds the picker from the profile's minutes-of-day value. onTimeSet writes
 * the chosen hour and minute back and republishes the profile, so it relies on onCreateDialog
 * having set viewModel and timeType.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
    private ProfileViewModel viewModel;
    private int timeType;

    public TimePickerDialogFragment()
    {}

    public static TimePickerDialogFragment newInstance(int type)
    {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        Profile profile = this.viewModel.getActiveProfile().getValue();
        this.timeType = getArguments().getInt("type");
        int hourOfDay, minute;

        // Times are stored as minutes since midnight, so 510 becomes hour 8, minute 30.
        hourOfDay = profile.getStartTime() / 60;
        minute = profile.getStartTime() % 60;

        // Any type other than 2 shows the start time.
        if (this.timeType == 2) {
            hourOfDay = profile.getEndTime() / 60;
            minute = profile.getEndTime() % 60;
        }
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
        return new TimePickerDialog(getActivity(), this, hourOfDay, minute, is24HourFormat);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        Profile profile = this.viewModel.getActiveProfile().getValue();
        // Here any type other than 1 writes the end time.
        if (this.timeType == 1) {
            profile.setStartTime(hourOfDay, minute);
        } else {
            profile.setEndTime(hourOfDay, minute);
        }
        this.viewModel.setActiveProfile(profile);
    }
}
