package com.velrobex.services;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the default ringtone for calls of a profile's contacts and the sounds of a profile's
 * applications. It plays on the alarm stream, so it sounds although the active profile silences
 * the ringer.
 */
public class RingtonePlayer {
    private final Context context;
    private MediaPlayer player;

    public RingtonePlayer(Context context) {
        this.context = context;
    }

    /**
     * Rings with the default ringtone until stop is called.
     */
    public void playDefaultRingtone() {
        play(Settings.System.DEFAULT_RINGTONE_URI, true);
    }

    /**
     * Plays the given sound once, or the default notification sound when it is null.
     */
    public void playUri(Uri uri) {
        play(uri != null ? uri : Settings.System.DEFAULT_NOTIFICATION_URI, false);
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void play(Uri uri, boolean looping) {
        stop();
        player = new MediaPlayer();

        try {
            player.setDataSource(context, uri);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setLooping(looping);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("soundprofiles", "Cannot play " + uri, e);
            player.release();
            player = null;
        }
    }
}
