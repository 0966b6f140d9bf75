/*
 * Shows the first onboarding page, with an icon, a title and a description, and lets the pager's
 * page transformer set their alpha and horizontal offset as the page scrolls. newInstance puts the
 * pager position in the arguments, and onCreateView tags the inflated root with it through
 * setPositionTag so the transformer can find this page. The widget fields exist only after
 * onCreateView.
 */
package com.velrobex.ui.onboarding.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrobex.soundcontrol.R;

public class IntroFragment extends OnboardingFragment {
    private ImageView icon;
    private TextView title, description;

    public IntroFragment() {}

    public static IntroFragment newInstance(int position) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_1, container, false);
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

    /**
     * Does nothing; the adapter places this page at position 0, and a ViewPager never puts that
     * page to the right of the current one, so its position stays at or below zero.
     */
    @Override
    public void fadeOut(ImageView sharedImage, float position) {}

    @Override
    public void fadeIn(ImageView sharedImage, float position) {
        // For a position between -1 and 0 the widgets slide left by up to a quarter width while
        // fading: width 800 and position -0.25 give a shift of -50 and alpha 0.75.
        float offset = getView().getWidth() / 4f;

        icon.setTranslationX(offset * position);
        icon.setAlpha(1f + position);

        title.setTranslationX(offset * position);
        title.setAlpha(1f + position);

        description.setTranslationX(offset * position);
        description.setAlpha(1f + position);

    }
}
