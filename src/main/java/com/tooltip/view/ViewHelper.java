/*
 * Helpers for view lifecycle work. runWhenLaidOut holds back an action until a view has real size,
 * using a one-shot global layout listener that it removes through removeLayoutListener.
 * removeViewQuietly detaches a view from a window manager and ignores any failure.
 */
package com.tooltip.view;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

class ViewHelper {
    static void runWhenLaidOut(final View view, final Runnable action) {
        // Runs at once when the view already has nonzero width and height; otherwise the action
        // waits for the next global layout pass.
        if (isLaidOut(view)) {
            action.run();
            return;
        }

        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The captured observer can die when the view moves to another tree, and removing
                // from a dead one throws, so the view's current observer is used instead.
                ViewTreeObserver viewTreeObserver = observer.isAlive() ? observer : view.getViewTreeObserver();
                removeLayoutListener(viewTreeObserver, this);
                action.run();
            }
        });
    }

    static void removeViewQuietly(ViewManager windowManager, View view) {
        if (windowManager == null || view == null) return;

        try {
            windowManager.removeView(view);
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    private static boolean isLaidOut(View view) {
        return ViewCompat.isLaidOut(view) && view.getWidth() > 0 && view.getHeight() > 0;
    }
}
