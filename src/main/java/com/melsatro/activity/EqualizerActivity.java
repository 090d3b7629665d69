/*
 * Attaches Equalizer, BassBoost and Virtualizer effects to the audio session id passed in the
 * intent and builds the screen that controls them: one vertical slider per equalizer band, a
 * preset spinner, and a slider plus checkbox for each of the other two effects. onCreate runs a
 * fixed sequence for the equalizer (create the effect and band sliders, fill the spinner, restore
 * the saved preset, apply the saved on/off flag), then a setup-then-check pair for bass boost and
 * for virtualizer. Every control reads its start value from EqualizerPreferences and writes back
 * to it. Slider releases push the new level into the effect, and checkbox changes store the flag
 * and reapply it through the matching check method. Each effect that was created is released in
 * onDestroy.
 */
package com.melsatro.activity;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.custom_view.VerticalSeekBar;
import com.melsatro.helper.ThemeHelper;
import com.melsatro.preferences.EqualizerPreferences;
import com.melsatro.utils.StringUtils;
import com.melsatro.utils.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class EqualizerActivity extends BaseActivity {
    private final String TAG = "Equalizer";

    /**
     * Stays null if the constructor threw; the checkbox listener uses that null to refuse enabling
     * and to show an error toast.
     */
    private Equalizer mEqualizer;

    private BassBoost mBassBoost;

    private Virtualizer mVirtualizer;

    private CheckBox checkBoxEqualizer;

    private CheckBox checkBoxBassboost;

    private CheckBox checkBoxVirtualizer;

    private LinearLayout mLayoutBands;

    /**
     * Filled in band order by setupEqualizerFxAndUI, so index i is the slider for band i;
     * setCustomPreset and the spinner listener rely on that match.
     */
    private ArrayList<VerticalSeekBar> listBandSeekBars = new ArrayList<>();

    private AppCompatSpinner mSpinnerPresents;

    /**
     * Preset names from the effect followed by one extra custom entry in the last slot; stays null
     * when the equalizer is missing or reports no presets.
     */
    private String[] mSpinnerPresetList;

    private SeekBar seekBarBassboost;

    private SeekBar seekBarVirtualizer;

    /**
     * Taken from the intent extra and defaults to 0 when the extra is absent.
     */
    private int audioSessionId;

    /**
     * Band count and the band level range reported by the effect; slider progress is always stored
     * as level minus minEQLevel, so progress 0 is the lowest level.
     */
    private short bands;
    private short minEQLevel;
    private short maxEQLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        ImageView imgBackgroundTheme = (ImageView) findViewById(R.id.imgBackgroundTheme);
        ThemeHelper.setTheme(this, imgBackgroundTheme);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.drawer_equalizer));

        seekBarBassboost = (SeekBar) findViewById(R.id.seekBarBassboost);
        seekBarVirtualizer = (SeekBar) findViewById(R.id.seekBarVirtualizer);
        mLayoutBands = (LinearLayout) findViewById(R.id.layout_bands);
        mSpinnerPresents = (AppCompatSpinner) findViewById(R.id.list_preset);
        checkBoxEqualizer = (CheckBox) findViewById(R.id.checkboxEqualizer);
        checkBoxBassboost = (CheckBox) findViewById(R.id.checkboxBassboost);
        checkBoxVirtualizer = (CheckBox) findViewById(R.id.checkboxVirtualizer);

        // This must be read before any effect is constructed, because every constructor below
        // attaches to this session.
        audioSessionId = getIntent().getIntExtra("audio_session_id_key", 0);

        // The order matters: the spinner needs mEqualizer, setUpPreset needs the spinner list to
        // select its custom slot, and checkEqualizer runs last so the stored enabled flag decides
        // the final state of sliders and spinner.
        setupEqualizerFxAndUI();
        setUpSpinner();
        setUpPreset();
        checkEqualizer();

        setUpBassboost();
        checkBassboost();

        setUpVirtualizer();
        checkVirtualizer();

        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onDestroy() {
        // The effects made for this screen are released with it; the music service keeps its own.
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        if (mBassBoost != null) {
            mBassBoost.release();
        }
        if (mVirtualizer != null) {
            mVirtualizer.release();
        }
        super.onDestroy();
    }

    private void setupEqualizerFxAndUI() {
        try {
            // Priority 0 on the given session; the constructor can throw a RuntimeException, which
            // the outer catch turns into a disabled saved flag.
            mEqualizer = new Equalizer(0, audioSessionId);
            bands = mEqualizer.getNumberOfBands();

            // With zero bands, mEqualizer stays non-null but no sliders are built, so the later
            // loops over bands and sliders do nothing.
            if (bands == 0)
                return;

            short[] bandRange = mEqualizer.getBandLevelRange();
            if (bandRange == null || bandRange.length < 2)
                return;

            minEQLevel = bandRange[0];
            maxEQLevel = bandRange[1];

            // set up seekbar and band freq level text
            for (short i = 0; i < bands; i++) {
                final short band = i;

                LinearLayout linearLayoutSeekBar = new LinearLayout(this);
                linearLayoutSeekBar.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );

                linearLayoutSeekBar.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayoutSeekBar.setOrientation(LinearLayout.VERTICAL);
                if (i != 0) {
                    linearLayoutSeekBar.setPadding(Utils.dpToPx(20), 0, 0, 0);
                }

                TextView freqTextView = new TextView(this);
                freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );

                // getCenterFreq returns milliHertz, so dividing by 1000 gives whole Hz; for
                // example 3600000 becomes 3600, which takes the kHz branch.
                int hz = mEqualizer.getCenterFreq(band) / 1000;
                if (hz >= 1000) {
                    NumberFormat formatter = new DecimalFormat("##.#");
                    // Floating division keeps one decimal through the ##.# pattern: 3600 Hz shows
                    // as "3.6 kHz" and 14000 Hz as "14 kHz", while 910 Hz stays "910 Hz".
                    float kHz = (float) (hz / 1000.0);
                    freqTextView.setText(formatter.format(kHz) + " kHz");
                } else {
                    freqTextView.setText(hz + " Hz");
                }

                freqTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                linearLayoutSeekBar.addView(freqTextView);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Utils.dpToPx(220)
                );

                VerticalSeekBar verticalSeekBar = new VerticalSeekBar(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    verticalSeekBar.setThumb(getDrawable(R.drawable.seekbar_thumb));
                }

                verticalSeekBar.setLayoutParams(layoutParams);
                // The slider spans the whole level range. With a range of -1500 to 1500 the max is
                // 3000, and a band at level 0 starts at progress 1500.
                verticalSeekBar.setMax(maxEQLevel - minEQLevel);
                verticalSeekBar.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
                verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            // This reverses the progress mapping: progress 1500 with minEQLevel
                            // -1500 sets level 0. Only the release is handled, so the effect
                            // changes once per drag and not on every step.
                            mEqualizer.setBandLevel(band, (short) (seekBar.getProgress() + minEQLevel));

                            // The levels are saved before the spinner moves to the custom slot,
                            // because that selection calls setCustomPreset, which reads these
                            // saved levels back.
                            saveEqualizerParams();
                            // With no presets the spinner has no list and no custom slot.
                            if (mSpinnerPresetList != null) {
                                mSpinnerPresents.setSelection(mSpinnerPresetList.length - 1);
                            }
                        } catch (IllegalStateException | IllegalArgumentException |
                                UnsupportedOperationException e) {
                            Log.d(TAG, "Equalizer onStopTrackingTouch: " + e.toString());
                        }
                    }
                });
                verticalSeekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Stop parent views from intercepting touch events.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Let parent views intercept touch events again.
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        // Handle SeekBar touch events.
                        v.onTouchEvent(event);
                        // Returning true claims the whole gesture for this view, so the slider
                        // receives the move and up events only through the manual forward above.
                        return true;
                    }
                });

                linearLayoutSeekBar.addView(verticalSeekBar);

                listBandSeekBars.add(verticalSeekBar);

                mLayoutBands.addView(linearLayoutSeekBar);
            }
        } catch (RuntimeException ex) {
            // Any failure during setup, including one after the effect was built, turns the saved
            // flag off so checkEqualizer leaves the controls disabled.
            EqualizerPreferences.getInstance().setEqualizer(EqualizerActivity.this, false);
            Log.d(TAG, "Equalizer: " + ex.toString());
        }

        // equalizer checkbox
        checkBoxEqualizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only an existing effect can be toggled; otherwise the box is forced back to
                // unchecked and the user is told the equalizer could not load.
                if (mEqualizer != null) {
                    EqualizerPreferences.getInstance().setEqualizer(EqualizerActivity.this, isChecked);
                    checkEqualizer();
                } else {
                    checkBoxEqualizer.setChecked(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.eq_error_load_equalizer),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setUpSpinner() {
        if (mEqualizer == null) {
            return;
        }

        short numberPreset;
        try {
            numberPreset = mEqualizer.getNumberOfPresets();

            if (numberPreset <= 0) {
                return; // no preset available
            }
        } catch (IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
            Log.d(TAG, "Equalizer setUpSpinner: " + e.toString());
            return;
        }

        // One slot per preset plus the custom entry; with 10 presets the array has 11 entries and
        // index 10 is custom.
        mSpinnerPresetList = new String[numberPreset + 1];
        for (short i = 0; i < numberPreset; i++) {
            mSpinnerPresetList[i] = mEqualizer.getPresetName(i);
        }
        mSpinnerPresetList[numberPreset] = getString(R.string.eq_custom_preset);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, mSpinnerPresetList);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        mSpinnerPresents.setAdapter(dataAdapter);
        mSpinnerPresents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as text, including the custom index, which is one past
                // the last preset; setUpPreset treats that value as out of range and restores the
                // custom levels instead.
                EqualizerPreferences.getInstance().setEqualizerPreset(
                        EqualizerActivity.this, String.valueOf(position));

                if (position < mSpinnerPresetList.length - 1) {
                    try {
                        // A built-in preset changes every band at once, so all sliders are
                        // resynced from the effect's levels afterwards.
                        mEqualizer.usePreset((short) position);
                        for (short i = 0; i < bands; i++) {
                            listBandSeekBars.get(i).setProgress(
                                    mEqualizer.getBandLevel(i) - minEQLevel);
                        }
                    } catch (IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
                        Log.d(TAG, "Equalizer spinner onItemSelected: " + e.toString());
                    }
                } else {
                    setCustomPreset();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setUpPreset() {
        if (mEqualizer == null) {
            return;
        }

        String savedPreset = EqualizerPreferences.getInstance().getEqualizerPreset(this);
        // Only a non-empty numeric string is parsed; anything else falls through to the custom
        // levels below.
        if (!StringUtils.isEmptyString(savedPreset) && StringUtils.isNumber(savedPreset)) {
            try {
                short preset = Short.parseShort(savedPreset);
                short numberPreset = mEqualizer.getNumberOfPresets();

                if (numberPreset > 0) {
                    // The saved index must name a real preset; for example "3" with 10 presets
                    // applies preset 3, while "10" (the custom slot) or a negative value falls
                    // through.
                    if ((preset < numberPreset) && (preset >= 0)) {
                        mEqualizer.usePreset(preset);
                        // Selecting the item also makes the spinner listener apply the same preset
                        // again and resync the sliders.
                        mSpinnerPresents.setSelection(preset);
                        return;
                    }
                }
            } catch (IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
                Log.d(TAG, "Equalizer setUpPreset: " + e.toString());
                return;
            }
        }

        // This is reached for an empty, non-numeric or out-of-range saved value, or when there are
        // no presets.
        setCustomPreset();
        if (mSpinnerPresetList != null) {
            mSpinnerPresents.setSelection(mSpinnerPresetList.length - 1);
        }
    }

    private void checkEqualizer() {
        // A single stored flag drives the effect, the band sliders, the spinner and the checkbox,
        // so they cannot disagree after this call.
        boolean enable = EqualizerPreferences.getInstance().getEqualizer(this);

        if (mEqualizer != null) {
            try {
                mEqualizer.setEnabled(enable);
            } catch (IllegalStateException ex) {
                Log.d(TAG, "Equalizer checkEqualizer: " + ex.toString());
            }
        }

        if (listBandSeekBars.size() > 0) {
            for (int i = 0; i < listBandSeekBars.size(); i++) {
                listBandSeekBars.get(i).setEnabled(enable);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (enable) {
                        listBandSeekBars.get(i).getThumb().setAlpha(255);
                    } else {
                        // An alpha of 70 out of 255 dims the thumb so disabled sliders look
                        // inactive.
                        listBandSeekBars.get(i).getThumb().setAlpha(70);
                    }
                }
            }
        }

        mSpinnerPresents.setEnabled(enable);
        // If the box state changes, its listener stores the same flag and calls this method again;
        // the second setChecked changes nothing, so the calls stop there.
        checkBoxEqualizer.setChecked(enable);
    }

    private void setCustomPreset() {
        if (mEqualizer == null) {
            return;
        }

        String strParam = EqualizerPreferences.getInstance().getEqualizerParams(this);

        if (!StringUtils.isEmptyString(strParam)) {
            // saveEqualizerParams writes levels as "a:b:c:", and split drops the trailing empty
            // piece, so "-300:0:200:" gives three values for bands 0 to 2.
            String[] mEqualizerParams = strParam.split(":");

            if (mEqualizerParams.length > 0) {
                int i = 0;
                try {
                    for (String mEqualizerParam : mEqualizerParams) {
                        // A value that is not a short throws NumberFormatException, which is an
                        // IllegalArgumentException, so the loop stops there and earlier bands keep
                        // their new levels.
                        mEqualizer.setBandLevel((short) i, Short.parseShort(mEqualizerParam));
                        // The slider uses the same level-minus-minimum mapping as the band setup,
                        // so it matches the level just written.
                        listBandSeekBars.get(i).setProgress(Short.parseShort(mEqualizerParam) - minEQLevel);
                        Log.d(getClass().getSimpleName(), "set band " + i + ": " + Short.parseShort(mEqualizerParam));
                        i++;
                    }
                } catch (IllegalStateException | UnsupportedOperationException | IllegalArgumentException e) {
                    Log.d(TAG, "Equalizer setCustomPreset: " + e.toString());
                }
            }
        }
    }

    private void saveEqualizerParams() {
        // Saving is skipped when there is no effect or no band, so the stored levels are not
        // overwritten with an empty string.
        if (mEqualizer == null || bands <= 0) {
            return;
        }

        // save all current band levels
        String strParam = "";
        for (short i = 0; i < bands; i++) {
            // The effect's actual levels are stored, not the slider values, one per band in band
            // order, each followed by a colon.
            strParam += mEqualizer.getBandLevel(i) + ":";
        }

        Log.d(getClass().getSimpleName(), "Save equalizer param: " + strParam);

        EqualizerPreferences.getInstance().setEqualizerParams(this, strParam);
    }


    // bass boost effect
    private void setUpBassboost() {
        try {
            // Built on the same session as the equalizer; a constructor failure is caught below
            // and the saved bass boost flag is turned off.
            mBassBoost = new BassBoost(0, audioSessionId);

            if (mBassBoost.getStrengthSupported()) {
                // The saved strength is applied only when the effect reports that it supports
                // strength control.
                mBassBoost.setStrength((short) EqualizerPreferences.getInstance().getBassboostParam(this));
            }
        } catch (RuntimeException ex) {
            EqualizerPreferences.getInstance().setBassboost(EqualizerActivity.this, false);
            Log.d(TAG, "Bassboost: " + ex.toString());
        }

        // The slider shows the saved strength even when the effect could not be created, while
        // checkBassboost decides whether it can be moved.
        seekBarBassboost.setProgress(EqualizerPreferences.getInstance().getBassboostParam(this));
        seekBarBassboost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The strength is saved only after the effect accepts it, so a rejected value
                // leaves the stored strength unchanged.
                if (mBassBoost != null && mBassBoost.getStrengthSupported()) {
                    try {
                        mBassBoost.setStrength((short) seekBar.getProgress());
                        EqualizerPreferences.getInstance().setBassboostParam(EqualizerActivity.this, seekBar.getProgress());
                    } catch (IllegalStateException | UnsupportedOperationException | IllegalArgumentException e) {
                        Log.d(TAG, "Bassboost onStopTrackingTouch: " + e.toString());
                    }
                }
            }
        });

        checkBoxBassboost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // As with the equalizer, a missing effect forces the box back to unchecked and
                // shows a load error instead of storing the flag.
                if (mBassBoost != null) {
                    EqualizerPreferences.getInstance().setBassboost(EqualizerActivity.this, isChecked);
                    checkBassboost();
                } else {
                    checkBoxBassboost.setChecked(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.eq_error_load_bassboost),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void checkBassboost() {
        boolean enable = EqualizerPreferences.getInstance().getBassboost(this);

        if (mBassBoost != null) {
            try {
                mBassBoost.setEnabled(enable);
            } catch (IllegalStateException ex) {
                Log.d(TAG, "Bassboost checkBassboost: " + ex.toString());
            }
        }

        // The slider follows the stored flag even when no effect exists; the slider listener then
        // does nothing because mBassBoost is null.
        seekBarBassboost.setEnabled(enable);
        checkBoxBassboost.setChecked(enable);
    }


    // virtualizer effect
    private void setUpVirtualizer() {
        try {
            // Mirrors the bass boost setup: same session, saved strength applied only if
            // supported, and a saved flag turned off on failure.
            mVirtualizer = new Virtualizer(0, audioSessionId);

            if (mVirtualizer.getStrengthSupported()) {
                mVirtualizer.setStrength((short) EqualizerPreferences.getInstance().getVirtualizerParam(this));
            }
        } catch (RuntimeException ex) {
            EqualizerPreferences.getInstance().setVirtualizer(this, false);
            Log.d(TAG, "Virtualizer: " + ex.toString());
        }

        // The slider shows the saved strength whether or not the effect was created.
        seekBarVirtualizer.setProgress(EqualizerPreferences.getInstance().getVirtualizerParam(this));
        seekBarVirtualizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing is written or saved when the effect is missing or lacks strength
                // support.
                if (mVirtualizer != null && mVirtualizer.getStrengthSupported()) {
                    try {
                        mVirtualizer.setStrength((short) seekBar.getProgress());
                        EqualizerPreferences.getInstance().setVirtualizerParam(EqualizerActivity.this, seekBar.getProgress());
                    } catch (IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
                        Log.d(TAG, "Virtualizer onStopTrackingTouch: " + e.toString());
                    }
                }
            }
        });

        checkBoxVirtualizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A missing effect forces the box back to unchecked and shows the virtualizer load
                // error.
                if (mVirtualizer != null) {
                    EqualizerPreferences.getInstance().setVirtualizer(EqualizerActivity.this, isChecked);
                    checkVirtualizer();
                } else {
                    checkBoxVirtualizer.setChecked(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.eq_error_load_virtualizer),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void checkVirtualizer() {
        // The stored flag sets the effect, its slider and its checkbox together, the same way as
        // the other two check methods.
        boolean enable = EqualizerPreferences.getInstance().getVirtualizer(this);

        if (mVirtualizer != null) {
            try {
                mVirtualizer.setEnabled(enable);
            } catch (IllegalStateException ex) {
                Log.d(TAG, "Virtualizer checkVirtualizer: " + ex.toString());
            }
        }

        seekBarVirtualizer.setEnabled(enable);
        checkBoxVirtualizer.setChecked(enable);
    }

}
