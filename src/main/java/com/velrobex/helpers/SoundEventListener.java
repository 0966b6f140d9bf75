package com.velrobex.helpers;

import com.velrobex.model.ContextRule;

/**
 * Callbacks of SoundEventReceiver: the next alarm time, a changed device status, an incoming call
 * and the end of a call.
 */
public interface SoundEventListener {
    void onNextAlarmChanged(long time);
    void onDeviceStatusChanged(ContextRule status);
    void onIncomingCall(String phoneNumber);
    void onCallEnded();
}
