/*
 * Builds a small bold label in code, white text on the primary color, for use inside a
 * LinearLayout. Its layout params align it to the end and pull it 16 dp past its right edge with a
 * negative margin. The text defaults to the premium string, and every instance gets the same id,
 * R.id.premium.
 */
package com.velrobex.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.velrobex.soundcontrol.R;

public class PremiumBadge extends AppCompatTextView {

    public PremiumBadge(Context context) {
        this(context, R.string.premium);
    }

    public PremiumBadge(Context context, int text) {
        super(context);

        setup(text);
    }

    private void setup(int text) {
        int side = dpToPx(6);
        int top = dpToPx(3);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.rightMargin = dpToPx(-16);
        layoutParams.gravity = Gravity.END;

        setPadding(side, top, side, top);
        setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color_primary));
        setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.white));
        setText(text);
        // setTextSize reads its argument as sp, so the already scaled value is scaled again, e.g.
        // 4 at scaledDensity 2 becomes 8 sp.
        setTextSize(spToPx(4));
        setTypeface(null, Typeface.BOLD);
        setId(R.id.premium);
        setLayoutParams(layoutParams);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Uses the horizontal physical dpi over 160 rather than the logical density, rounded, e.g.
        // xdpi 320 turns 6 dp into 12 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    private int spToPx(int sp) {
        int px = Math.round(sp * getResources().getDisplayMetrics().scaledDensity);
        return px;
    }
}
