/*
 * Replaces the ViewPager's default slide with per-page animations chosen by scroll position. Pages
 * register through addPage under their adapter position. transformPage cancels the slide of the
 * view it gets, finds the registered page whose key equals that view's tag, and calls show at 0,
 * fadeOut between 0 and 1, fadeIn between -1 and 0, and hide at or beyond one page width away.
 * sharedImage is looked up once, from the view tagged 0, and then passed to each callback.
 */
package com.velrobex.ui.onboarding.pager;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

public class PageTransformer implements ViewPager.PageTransformer {

    private SparseArray<OnboardingPage> pages = new SparseArray<>();
    private ImageView sharedImage;

    /**
     * Position is the page's offset from the current page in page widths: 0.3 goes to fadeOut,
     * -0.3 goes to fadeIn, and 1 or -1 goes to hide.
     */
    private void animatePage(OnboardingPage page, float position) {
        if (isAtStart(position)) {
            page.show(sharedImage);
        } else if (isEntering(position)) {
            page.fadeOut(sharedImage, position);
        } else if (isLeaving(position)) {
            page.fadeIn(sharedImage, position);
        } else if (isOutOfView(position)) {
            page.hide();
        }
    }

    private boolean isAtStart(float position) {
        return position == 0f;
    }

    private boolean isLeaving(float position) {
        return position > -1f && position < 0f;
    }

    private boolean isEntering(float position) {
        return position < 1f && position > 0f;
    }

    private boolean isOutOfView(float position) {
        return position <= -1f || position >= 1f;
    }

    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(view.getWidth() * -position); // Cancels the default slide of the page

        // Only keys 0 up to size() - 1 are tried, so with pages 0, 1 and 2 registered, a view
        // tagged 2 is matched at i = 2.
        for (int i = 0; i < pages.size(); i++) {
            if (view.getTag().equals(0) && sharedImage == null) {
                sharedImage = (ImageView) view.findViewWithTag("shared_element");
            }

            if (view.getTag().equals(i)) {
                animatePage(pages.get(i), position);
            }
        }
    }

    public interface OnboardingPage {
        void hide();
        void show(ImageView sharedImage);
        void fadeOut(ImageView sharedImage, float position);
        void fadeIn(ImageView sharedImage, float position);
    }

    public void addPage(int position, OnboardingPage page) {
        pages.put(position, page);
    }
}
