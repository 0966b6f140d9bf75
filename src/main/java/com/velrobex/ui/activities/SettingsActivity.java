package com.velrobex.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.velrobex.ui.global.GlobalPreferenceFragment;

/**
 * Shows the global settings of GlobalPreferenceFragment. Up goes back to ProfileActivity.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activate up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // show the settings fragment once; a recreated activity gets it back from the manager
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GlobalPreferenceFragment())
                    .commit();
        }
    }
}
