package com.velrobex.res;

import com.velrobex.soundcontrol.R;

/**
 * Attribute sets read with obtainStyledAttributes by the project's own preferences.
 */
public final class Attrs {

    public static final class PreferenceStyleable {

        /**
         * Index 0 the default summary, 1 the summary format (volume and maximum), 2 the stream type.
         * The attrs are declared in this order in values/settings.xml, so their ids ascend as
         * obtainStyledAttributes expects.
         */
        public static final int[] PreferenceSummary = {
                R.attr.defaultSummary,
                R.attr.summaryFormat,
                R.attr.streamType
        };
    }
}
