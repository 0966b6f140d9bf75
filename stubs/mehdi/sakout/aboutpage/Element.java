/*
 * Replacement for the about-page library's Element (mehdi.sakout.aboutpage), which is not served
 * for this support library generation: one row of the about page, an icon and a title that run
 * an intent or a click listener.
 */
package mehdi.sakout.aboutpage;

import android.content.Intent;
import android.view.View;

public class Element {
    private String title;
    private int iconDrawable;
    private Intent intent;
    private View.OnClickListener onClickListener;

    public Element() {
    }

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public Element setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public Element setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public Element setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }

    public Intent getIntent() {
        return intent;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
