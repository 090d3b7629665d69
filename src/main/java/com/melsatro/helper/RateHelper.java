package com.melsatro.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;

/**
 * Asks the user now and then to rate the app. Calls are counted in the "RatePreference" file; every
 * RATE_DIALOG_INTERVAL-th call shows the dialog, unless the user has already rated or chosen
 * never.
 */
public class RateHelper {

    private static final String PREFERENCE_NAME = "RatePreference";
    private static final int RATE_DIALOG_INTERVAL = 5;

    public static void showRateDialogIfNecessary(final Activity activity) {
        final SharedPreferences pref = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean("IsRated", false) || pref.getBoolean("IsNeverShow", false)) {
            return;
        }
        int count = pref.getInt("CallCount", 0) + 1;
        pref.edit().putInt("CallCount", count).apply();
        if (count % RATE_DIALOG_INTERVAL != 0) {
            return;
        }

        // Rate opens the store page and stops the dialog; later just closes it; never stops it.
        new MaterialDialog.Builder(activity)
                .title(R.string.rate_dialog_title)
                .content(R.string.rate_dialog_content)
                .positiveText(R.string.rate_dialog_rate_btn)
                .neutralText(R.string.rate_dialog_later_btn)
                .negativeText(R.string.rate_dialog_never_btn)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        pref.edit().putBoolean("IsRated", true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app on this device: nothing to open.
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        pref.edit().putBoolean("IsNeverShow", true).apply();
                    }
                })
                .show();
    }
}
