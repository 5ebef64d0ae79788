/*
 * Builds the main settings tab: it inflates a layout, looks up each control, fills them from the
 * shared Settings object, then attaches listeners that write each change straight back to
 * Settings. onCreate must run before onCreateView, because mSettings is fetched there and is read
 * both when choosing which dual-SIM rows to show and inside initView. Most toggle options can be
 * changed from two places, the CheckBox itself and the RelativeLayout row around it, and both
 * paths update the stored value and the box together. The two SeekBars translate between slider
 * positions and stored values with fixed formulas, and initView inverts those formulas when the
 * tab opens.
 */
package ru.draritix.netmonitorpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.draritix.netmonitorpro.model.Settings;

public class SettingsFragmentMain extends Fragment {

    final private static String TAG = "SettingsFragmentMain";
    final private static boolean IS_TEST = false;

    /**
     * Top slider position. With the mapping in the seek bar listener, position 18 yields (18 - 8)
     * * 10 = 100, so the slider spans 1..10 in ones and then 20..100 in tens.
     */
    final private static int SEEK_BAR_SAMPLING_INTERVAL_MAX = 18;
    /**
     * Offset that turns slider position 0 into an interval of 1. initView subtracts the same 1
     * when converting a stored interval back to a position.
     */
    final private static int SAMPLING_INTERVAL_STEP = 1;

    /**
     * Slider range for the gNB ID length. Positions are added to a base of 22, so positions 0..10
     * give lengths 22..32.
     */
    final private static int SEEK_BAR_GNBID_LENGTH_SHIFT_MAX = 10;

    /**
     * Takes no arguments, so nothing is passed to the fragment through a Bundle.
     */
    public static SettingsFragmentMain newInstance() {
        return new SettingsFragmentMain();
    }

    /**
     * Read and written by every listener below. It is assigned in onCreate, so any code touching
     * it depends on onCreate having run first.
     */
    private Settings mSettings;
    private View rootView;
    private RelativeLayout mRelativeLayoutAutostart;
    private RelativeLayout mRelativeLayoutAutosave;
    private RelativeLayout mRelativeLayoutSingleSim;
    private RelativeLayout mRelativeLayoutDsCompatibility;
    private RelativeLayout mRelativeLayoutDsMain;
    private RelativeLayout mRelativeLayoutNotifications;
    private RelativeLayout mRelativeLayoutForceEnglish;
    private RelativeLayout mRelativeLayoutTaCorrection;
    private RelativeLayout mRelativeLayoutRssnrCorrection;
    private CheckBox mCheckBoxAutostart;
    private CheckBox mCheckBoxAutosave;
    private CheckBox mCheckBoxDsCompatibility;
    private CheckBox mCheckBoxDsMain;
    private CheckBox mCheckBoxForceEnglish;
    private CheckBox mCheckBoxTaCorrection;
    private CheckBox mCheckBoxRssnrCorrection;
    private TextView mTextViewMethods;
    private RadioButton mRadioButtonModern;
    private RadioButton mRadioButtonCombined;
    private RadioButton mRadioButtonOldV1;
    private RadioButton mRadioButtonOldV2;
    private TextView mTextViewDsCompatibility;
    private TextView mTextViewDsCompatibilityDescription;
    private TextView mTextViewDsMain;
    private TextView mTextViewDsMainDescription;

    private SeekBar mSeekBarSamplingInterval;
    private TextView mTextViewSamplingInterval;

    private SeekBar mSeekBarGNbIdLength;
    private TextView mTextViewGNbIdLength;

    private RelativeLayout mRelativeLayoutRadioMenu;
    private CheckBox mCheckBoxRadioMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes the application context rather than the activity itself when obtaining Settings.
        mSettings = Settings.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.fragment_settings_tabbed_main,
                container,
                false
        );
        mRelativeLayoutAutostart = rootView.findViewById(R.id.fragment_settings_relativeLayout_autostart);
        mRelativeLayoutAutosave = rootView.findViewById(R.id.fragment_settings_relativeLayout_autosave);


        mRelativeLayoutSingleSim = rootView.findViewById(R.id.fragment_settings_relativeLayout_single_sim);
        mRelativeLayoutDsCompatibility = rootView.findViewById(R.id.fragment_settings_relativeLayout_google_ds_compat);
        mRelativeLayoutDsMain = rootView.findViewById(R.id.fragment_settings_relativeLayout_ds_on_main);

        // On Google dual-SIM devices the single-SIM row is hidden and the two dual-SIM rows are
        // shown; otherwise it is the reverse. The choice is made only when the view is created, so
        // a change to isGoogleDualSim shows up only after the view is rebuilt.
        if (mSettings.isGoogleDualSim()) {
            mRelativeLayoutSingleSim.setVisibility(View.GONE);
            mRelativeLayoutDsCompatibility.setVisibility(View.VISIBLE);
            mRelativeLayoutDsMain.setVisibility(View.VISIBLE);
        } else {
            mRelativeLayoutSingleSim.setVisibility(View.VISIBLE);
            mRelativeLayoutDsCompatibility.setVisibility(View.GONE);
            mRelativeLayoutDsMain.setVisibility(View.GONE);
        }

        mRelativeLayoutNotifications = rootView.findViewById(R.id.fragment_settings_relativeLayout_notifications);
        mRelativeLayoutForceEnglish = rootView.findViewById(R.id.fragment_settings_relativeLayout_language);
        mRelativeLayoutTaCorrection = rootView.findViewById(R.id.fragment_settings_relativeLayout_ta);
        mRelativeLayoutRssnrCorrection = rootView.findViewById(R.id.fragment_settings_relativeLayout_rssnr);
        mRelativeLayoutRadioMenu = rootView.findViewById(R.id.fragment_settings_relativeLayout_radiomenu);

        mCheckBoxAutostart  = rootView.findViewById(R.id.fragment_settings_checkbox_autostart);
        mCheckBoxAutosave = rootView.findViewById(R.id.fragment_settings_checkbox_autosave);
        mCheckBoxForceEnglish = rootView.findViewById(R.id.fragment_settings_checkbox_language);
        mCheckBoxTaCorrection = rootView.findViewById(R.id.fragment_settings_checkbox_ta);
        mCheckBoxRssnrCorrection = rootView.findViewById(R.id.fragment_settings_checkbox_rssnr);
        mCheckBoxRadioMenu = rootView.findViewById(R.id.fragment_settings_checkbox_radiomenu);

        mTextViewMethods = rootView.findViewById(R.id.fragment_settings_textView_methods);
        mRadioButtonModern = rootView.findViewById(R.id.fragment_settings_radioButton_modern_method);
        mRadioButtonCombined = rootView.findViewById(R.id.fragment_settings_radioButton_combined_method);
        mRadioButtonOldV1 = rootView.findViewById(R.id.fragment_settings_radioButton_old_method_v1);
        mRadioButtonOldV2 = rootView.findViewById(R.id.fragment_settings_radioButton_old_method_v2);

        mCheckBoxDsCompatibility = rootView.findViewById(R.id.fragment_settings_checkbox_google_ds_compat);
        mTextViewDsCompatibility = rootView.findViewById(R.id.fragment_settings_textView_google_ds_compat);
        mTextViewDsCompatibilityDescription =
                rootView.findViewById(R.id.fragment_settings_textView_google_ds_compat_description);
        mCheckBoxDsMain = rootView.findViewById(R.id.fragment_settings_checkbox_ds_on_main);
        mTextViewDsMain = rootView.findViewById(R.id.fragment_settings_textView_ds_on_main);
        mTextViewDsMainDescription =
                rootView.findViewById(R.id.fragment_settings_textView_ds_on_main_description);

        mTextViewSamplingInterval = rootView.findViewById(R.id.fragment_settings_textView_samplingnterval_value);
        mSeekBarSamplingInterval = rootView.findViewById(R.id.fragment_settings_seekbar_samplingnterval);

        mTextViewGNbIdLength = rootView.findViewById(R.id.fragment_settings_textView_gnblength_value);
        mSeekBarGNbIdLength = rootView.findViewById(R.id.fragment_settings_seekbar_gnblength);

        // initView must run after every findViewById above, since it dereferences these fields. It
        // also runs before any listener is attached, so its setProgress calls reach no SeekBar
        // listener and write nothing back to Settings.
        initView();

        // The click has already flipped the box by the time this runs, so its new state is stored
        // directly.
        mCheckBoxAutostart.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setAutoStart(mCheckBoxAutostart.isChecked());
            }
        });

        // Tapping anywhere on the row flips the stored value and then pushes it into the box.
        // setChecked does not fire the box's own click listener, so the value is written only
        // once.
        mRelativeLayoutAutostart.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setAutoStart(!mSettings.isAutoStart());
                mCheckBoxAutostart.setChecked(mSettings.isAutoStart());
            }
        });

        mCheckBoxAutosave.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setAutoSave(mCheckBoxAutosave.isChecked());
            }
        });

        mRelativeLayoutAutosave.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setAutoSave(!mSettings.isAutoSave());
                mCheckBoxAutosave.setChecked(mSettings.isAutoSave());
            }
        });

        // Only the clicked button writes its constant; none of these listeners touches the other
        // three buttons.
        mRadioButtonModern.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setCompatibilityMethod(Settings.COMPATIBILITY_METHOD_MODERN);
            }
        });

        mRadioButtonCombined.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setCompatibilityMethod(Settings.COMPATIBILITY_METHOD_COMBINED);
            }
        });

        mRadioButtonOldV1.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setCompatibilityMethod(Settings.COMPATIBILITY_METHOD_OLD_V1);
            }
        });

        mRadioButtonOldV2.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setCompatibilityMethod(Settings.COMPATIBILITY_METHOD_OLD_V2);
            }
        });

        // Checked means the old dual-SIM method and unchecked means the modern one; initView reads
        // the same mapping back.
        mCheckBoxDsCompatibility.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxDsCompatibility.isChecked())
                    mSettings.setDsCompatibilityMethod(Settings.DS_COMPATIBILITY_METHOD_OLD);
                else
                    mSettings.setDsCompatibilityMethod(Settings.DS_COMPATIBILITY_METHOD_MODERN);
            }
        });

        // Row taps flip based on the stored method rather than the box, so any stored value other
        // than MODERN becomes MODERN. The box is then recomputed from the new result.
        mRelativeLayoutDsCompatibility.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSettings.getDsCompatibilityMethod() == Settings.DS_COMPATIBILITY_METHOD_MODERN)
                    mSettings.setDsCompatibilityMethod(Settings.DS_COMPATIBILITY_METHOD_OLD);
                else
                    mSettings.setDsCompatibilityMethod(Settings.DS_COMPATIBILITY_METHOD_MODERN);

                mCheckBoxDsCompatibility.setChecked(mSettings.getDsCompatibilityMethod() == Settings.DS_COMPATIBILITY_METHOD_OLD);
            }
        });

        // Flips the stored flag rather than copying isChecked. Because initView sets the box from
        // that same flag, each click moves both the box and the setting to the same new state.
        mCheckBoxDsMain.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setDualsimMainScreen(!mSettings.isDualSimMainScreen());
            }
        });

        mRelativeLayoutDsMain.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setDualsimMainScreen(!mSettings.isDualSimMainScreen());
                mCheckBoxDsMain.setChecked(mSettings.isDualSimMainScreen());
            }
        });

        // This row has no checkbox. It opens FragmentsActivity with two integer extras under
        // package-prefixed keys.
        mRelativeLayoutNotifications.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FragmentsActivity.class);
                intent.putExtra("ru.draritix.netmonitorpro.fragment_type", 1);
                intent.putExtra("ru.draritix.netmonitorpro.caller", 3);
                startActivity(intent);
            }
        });

        mCheckBoxForceEnglish.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setForceEnglish(mCheckBoxForceEnglish.isChecked());
            }
        });

        mRelativeLayoutForceEnglish.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setForceEnglish(!mSettings.isForceEnglish());
                mCheckBoxForceEnglish.setChecked(mSettings.isForceEnglish());
            }
        });

        // The correction is stored as a factor: 2.0 when checked, 1.0 when not. initView treats
        // exactly 1.0 as off and any other stored value as on, so a stored 1.5 shows as checked,
        // and the next tap here writes 1.0 or 2.0.
        mCheckBoxTaCorrection.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxTaCorrection.isChecked()) {
                    mSettings.setTaCorrection(2.0f);
                }
                else {
                    mSettings.setTaCorrection(1.0f);
                }
            }
        });

        // The row decides from the box's current state, not from Settings, then sets both the
        // setting and the box to the opposite state.
        mRelativeLayoutTaCorrection.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxTaCorrection.isChecked()) {
                    mSettings.setTaCorrection(1.0f);
                    mCheckBoxTaCorrection.setChecked(false);
                }
                else {
                    mSettings.setTaCorrection(2.0f);
                    mCheckBoxTaCorrection.setChecked(true);
                }
            }
        });

        // Same scheme as the TA factor, with 10.0 for on and 1.0 for off; initView again treats
        // only an exact 1.0 as off.
        mCheckBoxRssnrCorrection.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxRssnrCorrection.isChecked()) {
                    mSettings.setRssnrCorrection(10.0f);
                }
                else {
                    mSettings.setRssnrCorrection(1.0f);
                }
            }
        });

        mRelativeLayoutRssnrCorrection.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxRssnrCorrection.isChecked()) {
                    mSettings.setRssnrCorrection(1.0f);
                    mCheckBoxRssnrCorrection.setChecked(false);
                }
                else {
                    mSettings.setRssnrCorrection(10.0f);
                    mCheckBoxRssnrCorrection.setChecked(true);
                }
            }
        });

        // Stored as an int, 1 for on and 0 for off. initView shows any nonzero value as checked.
        mCheckBoxRadioMenu.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxRadioMenu.isChecked()) {
                    mSettings.setRadioMenu(1);
                }
                else {
                    mSettings.setRadioMenu(0);
                }
            }
        });

        // Like the TA and RSSNR rows, this reads the box rather than Settings to decide the new
        // state.
        mRelativeLayoutRadioMenu.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxRadioMenu.isChecked()) {
                    mSettings.setRadioMenu(0);
                    mCheckBoxRadioMenu.setChecked(false);
                }
                else {
                    mSettings.setRadioMenu(1);
                    mCheckBoxRadioMenu.setChecked(true);
                }
            }
        });

        // Only the label is updated while dragging. The value is saved once, in
        // onStopTrackingTouch, so intermediate positions never reach Settings.
        mSeekBarSamplingInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int interval;

                // positions 0..9 map to 1..10, higher positions to steps of 10
                if (progress < 10) {
                    interval = progress+SAMPLING_INTERVAL_STEP;
                } else {
                    // For example, position 10 gives (10 - 8) * 10 = 20, position 13 gives 50 and
                    // position 18 gives 100. Moving from position 9 (value 10) to position 10
                    // (value 20) skips every value in between.
                    interval = (progress-8)*10;
                }

                mTextViewSamplingInterval.setText(Integer.toString(interval));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Recomputes the interval from the final position using the same formula as
            // onProgressChanged. Both copies, and the inverse in initView, must change together.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int interval;

                if (progress < 10) {
                    interval = progress + SAMPLING_INTERVAL_STEP;
                } else {
                    interval = (progress - 8) * 10;
                }

                mTextViewSamplingInterval.setText(Integer.toString(interval));
                // This is the only place the sampling interval is written to Settings.
                mSettings.setSamplingInterval(interval);
            }

        });

        // The length is the position plus 22, so with a max of 10 the range is 22..32. As with the
        // sampling slider, only the final position on release is saved.
        mSeekBarGNbIdLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int length = progress + 22;

                mTextViewGNbIdLength.setText(Integer.toString(length));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int length = progress + 22;

                mTextViewGNbIdLength.setText(Integer.toString(length));
                mSettings.setgNbLength(length);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the two slider ranges, then copies each stored setting into its control. Nothing here
     * writes to Settings.
     */
    private void initView() {
        int progress;

        mSeekBarSamplingInterval.setMax(SEEK_BAR_SAMPLING_INTERVAL_MAX);
        mSeekBarGNbIdLength.setMax(SEEK_BAR_GNBID_LENGTH_SHIFT_MAX);

        // Without a Settings object, every control keeps its default state from the layout.
        if (mSettings != null) {
            mCheckBoxAutostart.setChecked(mSettings.isAutoStart());
            mCheckBoxAutosave.setChecked(mSettings.isAutoSave());

            // A method value that matches no case leaves all four radio buttons in their layout
            // state.
            switch (mSettings.getCompatibilityMethod()) {
                case Settings.COMPATIBILITY_METHOD_MODERN: {
                    mRadioButtonModern.setChecked(true);
                    break;
                }
                case Settings.COMPATIBILITY_METHOD_COMBINED: {
                    mRadioButtonCombined.setChecked(true);
                    break;
                }
                case Settings.COMPATIBILITY_METHOD_OLD_V1: {
                    mRadioButtonOldV1.setChecked(true);
                    break;
                }
                case Settings.COMPATIBILITY_METHOD_OLD_V2: {
                    mRadioButtonOldV2.setChecked(true);
                    break;
                }
            }

            // As above, an unrecognised value leaves the box in its layout state.
            switch (mSettings.getDsCompatibilityMethod()) {
                case Settings.DS_COMPATIBILITY_METHOD_MODERN: {
                    mCheckBoxDsCompatibility.setChecked(false);
                    break;
                }
                case Settings.DS_COMPATIBILITY_METHOD_OLD: {
                    mCheckBoxDsCompatibility.setChecked(true);
                    break;
                }
            }

            mCheckBoxDsMain.setChecked(mSettings.isDualSimMainScreen());

            mCheckBoxForceEnglish.setChecked(mSettings.isForceEnglish());

            // Exact float comparison: only a stored 1.0 counts as off.
            if (mSettings.getTaCorrection() == 1.0f) {
                mCheckBoxTaCorrection.setChecked(false);
            } else {
                mCheckBoxTaCorrection.setChecked(true);
            }

            if (mSettings.getRssnrCorrection() == 1.0f) {
                mCheckBoxRssnrCorrection.setChecked(false);
            } else {
                mCheckBoxRssnrCorrection.setChecked(true);
            }

            if (mSettings.getRadioMenu() == 0) {
                mCheckBoxRadioMenu.setChecked(false);
            } else {
                mCheckBoxRadioMenu.setChecked(true);
            }

            int interval = mSettings.getSamplingInterval();

            // Inverse of the slider mapping. Values 1..10 map to positions 0..9, and larger values
            // to 8 + interval / 10; for example, 50 gives 13, and 13 maps back to (13 - 8) * 10 =
            // 50. Integer division drops the units, so a stored 25 lands on position 10, which the
            // slider reads as 20, while the label set below still shows 25 until the slider is
            // moved.
            if (interval <= 10) {
                progress = interval - 1;
            } else {
                progress = 8 + interval/10;
            }

            mTextViewSamplingInterval.setText(Integer.toString(interval));
            mSeekBarSamplingInterval.setProgress(progress);

            int length = mSettings.getgNbLength();
            mTextViewGNbIdLength.setText(Integer.toString(length));
            // The position is the length minus 22, so a stored 27 puts the thumb at position 5.
            mSeekBarGNbIdLength.setProgress(length - 22);
        }
    }
}
