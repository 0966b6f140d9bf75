/*
 * A prompt asking for notification access; pressing OK opens the system notification listener
 * settings screen.
 */
package com.velrobex.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.soundcontrol.R;

public class NotificationAccessDialog extends DialogFragment implements MaterialDialog.SingleButtonCallback {
    public static NotificationAccessDialog newInstance() {
        return new NotificationAccessDialog();
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        // The settings intent is launched only on API 22 (LOLLIPOP_MR1) and above; on older
        // releases OK does nothing else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.volumePermissionTitle);
        builder.content(R.string.volumePermission);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
        builder.onPositive(this);
        // With cancelable off, back presses and outside taps do not dismiss it, so the user must
        // pick OK or Cancel.
        builder.cancelable(false);
        return builder.build();
    }
}
