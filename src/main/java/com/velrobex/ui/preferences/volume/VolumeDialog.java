/*
 * Shows a slider dialog that edits the volume of the VolumePreference this fragment is attached
 * to. onCreateDialog builds a dialog with cancel, OK and reset buttons and titles it by the
 * preference's stream type. It starts the slider at a restored value, at the stored volume, or at
 * a two-thirds default. OK writes the slider position back through setVolume, reset writes -1, and
 * cancel changes nothing. The slider field is set in onCreateDialog and read later by the button
 * callbacks and onSaveInstanceState.
 */
package com.velrobex.ui.preferences.volume;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.DialogPreferenceFragment;

public class VolumeDialog extends DialogPreferenceFragment {

    private SeekBar slider;

    /**
     * Only the alarm, music and ring streams have a title. Any other stream type leaves res at -1
     * and throws, so the dialog cannot be built for it.
     */
    private int getTitleRes() {
        VolumePreference preference = (VolumePreference) getPreference();
        int res = -1;

        switch (preference.getStreamType()) {
            case AudioManager.STREAM_ALARM:
                res = R.string.alarmVolume;
                break;
            case AudioManager.STREAM_MUSIC:
                res = R.string.mediaVolume;
                break;
            case AudioManager.STREAM_RING:
                res = R.string.ringerVolume;
                break;
        }
        if (res == -1) {
            throw new RuntimeException();
        }
        return res;
    }

    /**
     * The preference key is the only argument, stored under "key" in a Bundle sized for one entry.
     */
    public static VolumeDialog newInstance(String key) {
        VolumeDialog fragment = new VolumeDialog();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Runs from the OK button, so slider has already been set by onCreateDialog.
     */
    public void saveProgress() {
        VolumePreference preference;

        preference = (VolumePreference) getPreference();
        preference.setVolume(slider.getProgress());
    }

    public void resetValue() {
        VolumePreference preference;

        preference = (VolumePreference) getPreference();
        // -1 is the unset marker. VolumePreference shows its default summary for it, and
        // onCreateDialog replaces it with the two-thirds default.
        preference.setVolume(-1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the uncommitted slider position so a recreated dialog reopens where the user left
        // it, not at the stored volume.
        outState.putInt("value", slider.getProgress());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder;
        MaterialDialog dialog;
        VolumePreference preference;
        int value;
        int maxValue;

        builder = new MaterialDialog.Builder(getActivity());
        builder.customView(R.layout.dialog_slider, false);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.neutralText(R.string.reset);
        builder.title(getTitleRes());

        builder.onPositive((materialDialog, which) -> {
            saveProgress();
        });
        builder.onNeutral((materialDialog, which) -> {
            resetValue();
        });

        preference = (VolumePreference) getPreference();
        value = preference.getVolume();
        maxValue = preference.getMaxVolume();

        // state configuration
        if (savedInstanceState != null) {
            // A restored state overrides the stored volume. A missing entry yields -1 and falls
            // through to the default below.
            value = savedInstanceState.getInt("value", -1);
        }

        // check if value is initial (none)
        if (value == -1) {
            // Integer arithmetic, e.g. a max of 15 gives 10 and a max of 7 gives 14 / 3 = 4.
            value = (maxValue * 2) / 3;
        }

        // The custom view exists only after build(), so the slider lookup must come after it.
        dialog = builder.build();

        // find slider and populate with values
        slider = (SeekBar) dialog.getCustomView().findViewById(R.id.slider);
        // The max is set before the progress, so a value above the SeekBar's previous max is not
        // clamped.
        slider.setMax(maxValue);
        slider.setProgress(value);

        return dialog;
    }
}
