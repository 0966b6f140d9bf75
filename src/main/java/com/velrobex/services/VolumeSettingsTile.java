/*
 * Shows and toggles the service state from quick settings. A click sends the inverted stored flag
 * to NotificationService as a start command. The service then asks the tile to listen again, so
 * onStartListening repaints it from preferences.
 */
package com.velrobex.services;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import net.grandcentrix.tray.AppPreferences;

public class VolumeSettingsTile extends TileService {
    private void updateTileState(boolean isServiceActive) {
        // Update ui and background color

        int newTileState = isServiceActive ? Tile.STATE_ACTIVE:Tile.STATE_INACTIVE;
        Tile tile = getQsTile();
        // The new state appears only after updateTile is called.
        tile.setState(newTileState);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();

        String preference = "pref_service_enabled";
        // The default of true matches the service's own default, so an unset flag counts as
        // enabled and the first click disables the service.
        boolean isServiceActive = new AppPreferences(this).getBoolean(preference, true);

        Intent stateChange = new Intent(this, NotificationService.class);
        stateChange.setAction("action_change_volumeservice_state");
        stateChange.putExtra("extra_state_volumeservice", !isServiceActive);

        startService(stateChange);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        AppPreferences prefs = new AppPreferences(this);
        boolean isServiceEnabled = prefs.getBoolean("pref_service_enabled", true);
        updateTileState(isServiceEnabled);
    }
}
