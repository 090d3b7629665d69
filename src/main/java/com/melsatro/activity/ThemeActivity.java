/*
 * Shows a screen of background themes and previews the chosen one. On creation it sets up the
 * toolbar with an up arrow and draws the current theme into the background image view. Each of the
 * ten bg handlers stores its theme number, 1 to 10, through ThemePreferences, raises the shared
 * GlobalVariable.isUserChangeTheme flag, then redraws the background with ThemeHelper. Nothing in
 * this class calls the handlers; public void name(View) is the form Android requires for click
 * handlers named in a layout.
 */
package com.melsatro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.preferences.ThemePreferences;

public class ThemeActivity extends AppCompatActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar has run, so
        // these two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        // No theme number is passed, so the image shows whatever theme ThemeHelper resolves on its
        // own when the screen opens.
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgOne(View view) {
        // The preference is written before the redraw below because setTheme receives no theme
        // number and has to pick up the new choice without one.
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,1);
        // Static flag shared across the app; it is set here but never cleared in this class.
        GlobalVariable.isUserChangeTheme = true;
        // The view is looked up again on every tap rather than kept in a field.
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgTwo(View view) {
        // Same three steps as bgOne, storing theme 2.
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,2);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgThree(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,3);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgFour(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,4);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgFive(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,5);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgSix(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,6);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgSeven(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,7);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    public void bgEight(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,8);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
        
    }
    
    public void bgNine(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,9);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
        
    }
    
    /**
     * Theme numbers across these handlers run from 1 to 10; no handler stores 0.
     */
    public void bgTen(View view) {
        ThemePreferences.getInstance().setTheme(ThemeActivity.this,10);
        GlobalVariable.isUserChangeTheme = true;
        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(ThemeActivity.this,imgBackgroundTheme);
    }
    
    
}
