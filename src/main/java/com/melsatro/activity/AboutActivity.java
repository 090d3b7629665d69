/*
 * Builds the about screen: it applies the theme background, puts a toolbar with an up arrow and
 * the about title, and fills the version line from this app's own package info. Tapping the up
 * arrow closes the screen.
 */
package com.melsatro.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.helper.ThemeHelper;

/**
 * About screen, opened from the drawer: the app's name and its version from the package info.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.drawer_about);
        // getPackageInfo throws NameNotFoundException when the package isn't installed; if it
        // does, setText is skipped and the version view keeps whatever the layout gives it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.textVersion)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other menu item is left unhandled by returning false.
        return false;
    }
}
