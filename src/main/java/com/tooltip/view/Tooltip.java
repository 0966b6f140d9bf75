package com.tooltip.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

/**
 * A title and a text explaining one on-screen target. The target's screen bounds and a snapshot
 * of it are filled in by {@link #prepareThen(Runnable)}, once the target can be measured.
 */
public abstract class Tooltip {
    final CharSequence title;
    final CharSequence text;

    /** Target bounds in screen coordinates, set by prepareThen. */
    Rect anchorBounds;
    /** Picture of the target, drawn over the dimmed background. May stay null. */
    Drawable anchorSnapshot;

    /** A tap outside the target dismisses the tooltip. */
    boolean cancelable = true;
    /** The target area is left undimmed, so the real view shows instead of the snapshot. */
    boolean transparentTarget = false;

    Tooltip(CharSequence title, CharSequence text) {
        this.title = title;
        this.text = text;
    }

    public static Tooltip forView(View view, CharSequence title, CharSequence text) {
        return new ViewTooltip(view, title, text);
    }

    public static Tooltip forToolbarNavigationIcon(Toolbar toolbar, CharSequence title, CharSequence text) {
        return new ToolbarTooltip(toolbar, View.NO_ID, title, text);
    }

    public static Tooltip forToolbarMenuItem(Toolbar toolbar, int menuItemId, CharSequence title, CharSequence text) {
        return new ToolbarTooltip(toolbar, menuItemId, title, text);
    }

    public Tooltip cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Tooltip transparentTarget(boolean transparentTarget) {
        this.transparentTarget = transparentTarget;
        return this;
    }

    /**
     * Fills in {@link #anchorBounds} (and {@link #anchorSnapshot} where possible), then runs the
     * action.
     */
    public abstract void prepareThen(Runnable action);

    /**
     * Targets a view inside a toolbar: its navigation button, or the view of a menu item. The view
     * is looked up only when the toolbar has been laid out, since the toolbar creates it later.
     */
    private static class ToolbarTooltip extends Tooltip {
        private final Toolbar toolbar;
        /** {@link View#NO_ID} targets the navigation button. */
        private final int menuItemId;

        ToolbarTooltip(Toolbar toolbar, int menuItemId, CharSequence title, CharSequence text) {
            super(title, text);
            this.toolbar = toolbar;
            this.menuItemId = menuItemId;
        }

        @Override
        public void prepareThen(final Runnable action) {
            ViewHelper.runWhenLaidOut(toolbar, new Runnable() {
                @Override public void run() {
                    final ViewTooltip target = new ViewTooltip(findAnchor(), title, text);
                    target.prepareThen(new Runnable() {
                        @Override public void run() {
                            anchorBounds = target.anchorBounds;
                            anchorSnapshot = target.anchorSnapshot;
                            action.run();
                        }
                    });
                }
            });
        }

        private View findAnchor() {
            if (menuItemId == View.NO_ID) {
                // The navigation button is the toolbar child showing the navigation icon.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View child = toolbar.getChildAt(i);
                    if (child instanceof ImageButton
                            && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                        return child;
                    }
                }
                return null;
            }
            // Plain menu items carry the item id; items with an action view show that view.
            View view = toolbar.findViewById(menuItemId);
            if (view == null) {
                MenuItem item = toolbar.getMenu().findItem(menuItemId);
                view = item == null ? null : item.getActionView();
            }
            return view;
        }
    }
}
