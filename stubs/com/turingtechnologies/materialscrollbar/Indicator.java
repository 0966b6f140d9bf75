/*
 * Replacement for MaterialScrollBar's Indicator (the library is not served for this support
 * library generation): the bubble a TouchScrollBar shows beside its handle while it is dragged,
 * telling where the list is. Subclasses say what text stands for an item.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public abstract class Indicator extends TextView {

    public Indicator(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF3F51B5);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /** Text shown while the bar stands at the item at position of adapter. */
    protected abstract String getTextElement(int position, RecyclerView.Adapter adapter);
}
