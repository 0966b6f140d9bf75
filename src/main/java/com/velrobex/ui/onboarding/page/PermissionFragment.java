/*
 * Shows the onboarding page whose button opens the system notification listener settings, and lets
 * the page transformer fade and slide its icon, texts and button as the page scrolls. newInstance
 * stores the pager position, and onCreateView wires the button and tags the root with that
 * position for the transformer. Besides animating its widgets, this page also changes the
 * activity's next button label, so it needs a host activity whose layout has a TextView with id
 * next.
 */
package com.velrobex.ui.onboarding.page;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrobex.soundcontrol.R;

public class PermissionFragment extends OnboardingFragment {

    private ImageView icon;
    private TextView title, description;
    private Button permissionButton;

    public PermissionFragment() {
    }

    public static PermissionFragment newInstance(int position) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_3, container, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        permissionButton = (Button) view.findViewById(R.id.permissionRequest);
        title = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.description);
        // The click only opens the settings screen; no result is read back here.
        permissionButton.setOnClickListener(v -> openNotificationSettings());

        setPositionTag(view);
        return view;
    }

    @Override
    public void hide() {
        // hide and show switch the activity's next label between next and finish, so the label
        // reads finish only while this page sits settled at position 0.
        icon.setAlpha(0f);
        title.setAlpha(0f);
        description.setAlpha(0f);
        permissionButton.setAlpha(0f);
        ((TextView) getActivity().findViewById(R.id.next)).setText(R.string.next);
    }

    @Override
    public void show(ImageView sharedImage) {
        icon.setAlpha(1f);
        title.setAlpha(1f);
        description.setAlpha(1f);
        permissionButton.setTranslationY(0f);

        ((TextView) getActivity().findViewById(R.id.next)).setText(R.string.finish);

    }

    @Override
    public void fadeOut(ImageView sharedImage, float position) {
        float offset = getView().getWidth() / 4f;

        icon.setTranslationX(offset * position);
        icon.setAlpha(1f - position);

        title.setTranslationX(offset * position);
        title.setAlpha(1f - position);

        description.setTranslationX(offset * position);
        description.setAlpha(1f - position);

        // The button drops while the text fades sideways: position 0.5 moves it down by 50 pixels
        // and sets its alpha to 0.5.
        permissionButton.setTranslationY(100f * position);
        permissionButton.setAlpha(1f - position);

    }

    @Override
    public void fadeIn(ImageView sharedImage, float position) {
        // Only alpha changes here, from 0 at position -1 to 1 at position 0; no translation is set
        // while the page is leaving.
        icon.setAlpha(1f + position);
        title.setAlpha(1f + position);
        description.setAlpha(1f + position);
    }

    public void openNotificationSettings() {
        // The call is guarded to API 22 and up; below that a click does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        }
    }
}
