/*
 * Shows one onboarding page with an icon, a title and a description, and lets the pager's page
 * transformer drive their alpha and horizontal offset while the page scrolls. newInstance stores
 * the pager position in the arguments, and onCreateView inflates the layout and tags its root with
 * that position through setPositionTag, so the transformer can match the scrolled view to this
 * page. The widget fields are assigned in onCreateView, so the transformer callbacks below rely on
 * the view already being created.
 */
package com.velrobex.ui.onboarding.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrobex.soundcontrol.R;

public class FeatureFragment extends OnboardingFragment {

    private ImageView icon;
    private TextView title, description;

    public FeatureFragment() {
    }

    public static FeatureFragment newInstance(int position) {
        FeatureFragment fragment = new FeatureFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_2, container, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.description);

        setPositionTag(view);
        return view;
    }

    @Override
    public void hide() {
        icon.setAlpha(0f);
        title.setAlpha(0f);
        description.setAlpha(0f);
    }

    @Override
    public void show(ImageView sharedImage) {
        icon.setTranslationX(0f);
        icon.setAlpha(1f);
        title.setAlpha(1f);
        description.setAlpha(1f);
    }

    @Override
    public void fadeOut(ImageView sharedImage, float position) {
        // Called for positions strictly between 0 and 1, and the widgets move a quarter of the
        // page width at most: width 1080 gives offset 270, so position 0.5 shifts each widget
        // right by 135 and sets alpha to 0.5.
        float offset = getView().getWidth() / 4f;

        icon.setTranslationX(offset * position);
        icon.setAlpha(1f - position);

        title.setTranslationX(offset * position);
        title.setAlpha(1f - position);

        description.setTranslationX(offset * position);
        description.setAlpha(1f - position);

    }

    @Override
    public void fadeIn(ImageView sharedImage, float position) {
        // Called for positions strictly between -1 and 0, so 1 + position runs from 0 up to 1:
        // width 1080 and position -0.5 give a shift of -135 and alpha 0.5.
        float offset = getView().getWidth() / 4f;

        icon.setTranslationX(offset * position);
        icon.setAlpha(1f + position);

        title.setTranslationX(offset * position);
        title.setAlpha(1f + position);

        description.setTranslationX(offset * position);
        description.setAlpha(1f + position);

    }
}
