/*
 * A dialog preference for one audio stream's volume, where the stream (alarm, music or ring) is
 * chosen by the streamType attribute. When persistence is on, the volume is stored as an int
 * through the preference framework. Otherwise it is read from and written to a Profile handed in
 * through loadProfile. Changes go through setVolume, which stores the value, routes it by stream
 * type, and refreshes the summary. showFragment opens VolumeDialog, which reads getVolume and
 * getMaxVolume and calls setVolume back.
 */
package com.velrobex.ui.preferences.volume;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.velrobex.model.Profile;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

public class VolumePreference extends DialogPreference implements PreferenceHost {

    private final int streamType;
    private final String defaultSummary;
    private final String summaryFormat;
    private int volume;
    private Profile profile;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both summary texts and the stream type come from the PreferenceSummary styleable.
        // streamType has no usable default, so a layout without it throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceSummary);
        defaultSummary = a.getString(R.styleable.PreferenceSummary_defaultSummary);
        summaryFormat = a.getString(R.styleable.PreferenceSummary_summaryFormat);
        streamType = a.getInt(R.styleable.PreferenceSummary_streamType, -1);

        if (streamType == -1) {
            throw new RuntimeException("VolumePreference has no ringtoneType");
        }
        a.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An absent XML default reads as -1, the same unset marker used everywhere else.
        return a.getInteger(index, -1);
    }

    @Override
    public void updateSummary() {
        // Unset shows the fixed default summary. Otherwise summaryFormat receives the current
        // volume, then the stream's max, e.g. volume 5 of max 15.
        if (volume == -1) {
            setSummary(defaultSummary);
        }
        else {
            setSummary(String.format(summaryFormat, volume, getMaxVolume()));
        }
    }

    @Override
    public void showFragment(FragmentManager fm, Fragment parent) {
        // The dialog is shown on the parent fragment's manager with parent as its target fragment,
        // under the tag "VolumeDialog".
        FragmentManager fragmentManager = parent.getFragmentManager();
        VolumeDialog volumeDialog = VolumeDialog.newInstance(getKey());
        volumeDialog.setTargetFragment(parent, 0);
        volumeDialog.show(fragmentManager, "VolumeDialog");
    }

    @Override
    public void loadProfile(Profile profile) {
        // The profile is kept so later setVolume calls can write back to it when persistence is
        // off. Stream types outside the three cases leave volume as it was.
        this.profile = profile;
        switch (streamType) {
            case AudioManager.STREAM_ALARM:
                volume = profile.getAlarmVolume();
                break;
            case AudioManager.STREAM_MUSIC:
                volume = profile.getMediaVolume();
                break;
            case AudioManager.STREAM_RING:
                volume =  profile.getRingVolume();
                break;
        }

        updateSummary();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, a missing persisted value gives -1. Otherwise the default goes through
        // setVolume so it is stored, which means defaultValue must be a non-null Integer and, with
        // persistence off, a profile must already be loaded.
        if (restorePersistedValue) {
            volume = getPersistedInt(-1);
        }
        else {
            volume = (Integer) defaultValue;
            setVolume(volume);
        }

        updateSummary();
    }

    @Override
    public void setAppsVisible(boolean appsVisible) {

    }

    /**
     * The value, including -1 from a reset, is stored first. When shouldPersist() is false, the profile from
     * loadProfile must already be set.
     */
    public void setVolume(int volume) {
        this.volume = volume;

        if (shouldPersist()) {
            persistInt(volume);
        }
        else {
            // For a stream outside these three cases, nothing is written to the profile, yet the
            // field and summary still change.
            switch (streamType) {
                case AudioManager.STREAM_ALARM:
                    profile.setAlarmVolume(volume);
                    break;
                case AudioManager.STREAM_MUSIC:
                    profile.setMediaVolume(volume);
                    break;
                case AudioManager.STREAM_RING:
                    profile.setRingVolume(volume);
                    break;
            }
        }

        updateSummary();
    }

    public int getVolume() {
        return volume;
    }

    public int getMaxVolume() {
        // The max is fetched from the system AudioManager on every call, so it follows the
        // device's range for this stream.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(streamType);
    }

    public int getStreamType() {
        return streamType;
    }
}
