/*
 * Shows a single-choice list of ring modes for a RingmodePreference and writes the picked mode
 * straight into that preference. onCreateDialog loads the mode value strings and checks the list
 * entry whose parsed value equals the preference's current mode. onClick maps a tapped position
 * back through the same array, or maps the Reset button to -1, and passes the result to setMode.
 * Labels in R.array.ringtoneModes and values in R.array.ringtoneModeValues are matched by
 * position, so the two arrays must stay in the same order.
 */
package com.velrobex.ui.preferences.ringmode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.DialogPreferenceFragment;

public class RingmodeDialog extends DialogPreferenceFragment implements DialogInterface.OnClickListener
{
    /**
     * Filled in onCreateDialog; findModeIndex and onClick index into it, so both depend on the
     * dialog having been created.
     */
    private String[] modeValues;

    public RingmodeDialog()
    {}

    public static RingmodeDialog newInstance(String key)
    {
        RingmodeDialog fragment = new RingmodeDialog();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the position of the value equal to mode, or -1 when none matches, as for the -1
     * reset mode; AlertDialog treats a checked item of -1 as nothing checked.
     */
    private int findModeIndex(int mode)
    {
        for (int i = 0; i < modeValues.length; i++) {
            int m = Integer.parseInt(modeValues[i]);
            if (m == mode) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Resources res = getResources();
        modeValues = res.getStringArray(R.array.ringtoneModeValues);
        // Get preference
        RingmodePreference pref = (RingmodePreference) getPreference();
        builder.setTitle(R.string.ringtoneMode);
        builder.setSingleChoiceItems(R.array.ringtoneModes, findModeIndex(pref.getMode()), this);
        builder.setNegativeButton(android.R.string.cancel, null);
        // OK and Cancel have no listener and only close the dialog; only Reset and list taps reach
        // onClick.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNeutralButton(R.string.reset, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Non-negative which values are list positions and apply the mode at once, before any
        // button is pressed. DialogInterface.BUTTON_NEUTRAL sets the mode to -1.
        int mode;
        if (which >= 0) { // User selects Ringer mode from list
            mode = Integer.parseInt(modeValues[which]);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) { // User hits Reset button
            mode = -1;
        } else { // Don't do anything
            return;
        }
        RingmodePreference pref = (RingmodePreference) getPreference();
        pref.setMode(mode);
    }
}
