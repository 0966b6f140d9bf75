package com.velrobex.helpers;

import com.velrobex.model.ContextRule;

/**
 * Callbacks for a set time, a chosen ContextRule, a changed setting and completion.
 */
public interface SettingsListener {
    void onTimeSet(long time);
    void onItemSelected(ContextRule item);
    void onValueChanged(String setting);
    void onFinished();
}
