/*
 * Replacement for MaterialScrollBar's AlphabetIndicator (the library is not served for this support
 * library generation): shows the first letter of the item at the bar, as the adapter's
 * INameableAdapter.getCharacterForElement names it.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class AlphabetIndicator extends Indicator {

    public AlphabetIndicator(Context context) {
        super(context);
    }

    @Override
    protected String getTextElement(int position, RecyclerView.Adapter adapter) {
        Character letter = ((INameableAdapter) adapter).getCharacterForElement(position);
        return letter == null ? "" : letter.toString();
    }
}
