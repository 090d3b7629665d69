/*
 * Shows the settings entries under a toolbar with an up arrow and the settings title. Tapping the
 * theme entry starts ThemeActivity and tapping the rearrange entry starts RearrangeTabActivity,
 * each on top of this screen, so Back returns here and onResume applies the theme again.
 */
package com.melsatro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.melsatro.R;
import com.melsatro.helper.ThemeHelper;

/**
 * Settings screen, opened from the drawer: one entry opens the theme screen, the other the tab
 * rearranging screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.drawer_settings);
        // The listeners pass SettingsActivity.this, because inside the anonymous class a bare this
        // is the listener, not a Context.
        findViewById(R.id.textTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, ThemeActivity.class));
            }
        });
        findViewById(R.id.textRearrangeTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, RearrangeTabActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here rather than in onCreate, so a theme picked on ThemeActivity shows on return.
        ThemeHelper.setTheme(this, (ImageView) findViewById(R.id.imgBackgroundTheme));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this activity and returns to the one beneath it; any
        // other item gets false, so other handlers still see it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
