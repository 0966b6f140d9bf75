/*
 * Tooltip anchored to a view. Once the anchor is laid out, prepareThen records its rectangle on
 * screen and, on the first call only, a bitmap snapshot of it, then runs the caller's action.
 */
package com.tooltip.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class ViewTooltip extends Tooltip {
    final View anchor;

    ViewTooltip(View anchor, CharSequence title, CharSequence text) {
        super(title, text);

        if (anchor == null) {
            throw new IllegalArgumentException("Given null view to target");
        }
        this.anchor = anchor;
    }

    @Override
    public void prepareThen(Runnable action) {

        ViewHelper.runWhenLaidOut(anchor, new Runnable() {
            @Override public void run() {
                int[] screenCoordinates = new int[2];
                anchor.getLocationOnScreen(screenCoordinates); 
                // Screen bounds are the top-left corner plus the size: an anchor at (100, 200)
                // sized 50 by 30 gives left 100, top 200, right 150, bottom 230.
                ViewTooltip.this.anchorBounds = new Rect(
                        screenCoordinates[0],
                        screenCoordinates[1],
                        screenCoordinates[0] + anchor.getWidth(),
                        screenCoordinates[1] + anchor.getHeight());

                // The snapshot is kept across calls, so later changes to the anchor's look are not
                // redrawn; the size check keeps createBitmap from being given a zero dimension,
                // which it rejects.
                if (anchorSnapshot == null
                        && anchor.getWidth() > 0
                        && anchor.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(anchor.getWidth(), anchor.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    anchor.draw(canvas);
                    anchorSnapshot = new BitmapDrawable(anchor.getContext().getResources(), bitmap);
                    anchorSnapshot.setBounds(0,
                            0,
                            anchorSnapshot.getIntrinsicWidth(),
                            anchorSnapshot.getIntrinsicHeight());
                }
                action.run();
            }
        });
    }
}
