/*
 * Appearance settings screen that shows and edits values held in the shared Settings object: eight
 * on/off options, page size, widget transparency, per-technology signal thresholds and a choice of
 * ten themes. onCreateView inflates the layout, finds every view, calls initView to fill the
 * controls from Settings, and only then attaches the listeners, so filling the controls never
 * writes anything back. Each option is stored as soon as the user changes it. The GSM, WCDMA and
 * LTE thresholds are edited through a dialog and always pass through calculateLevelsAndWeihgts,
 * which clamps them and works out the widths of the three colored bars.
 */
package ru.draritix.netmonitorpro;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

public class SettingsFragmentAppearance extends Fragment
{
    /**
     * Page size moves in steps of 30 per seek bar notch; with SEEK_BAR_PAGESIZE_MAX of 5 the six
     * notches 0..5 give page sizes 30, 60, 90, 120, 150 and 180.
     */
    public static final int PAGE_SIZE_STEP = 30;
    /**
     * Added to the page size when it is stored and subtracted when it is shown, so a chosen 90 is
     * stored as 91; reading it back, 91 / 30 - 1 still gives notch 2 because integer division
     * drops the extra one.
     */
    public static final int PAGE_SIZE_OFFSET = 1;
    public static final int SEEK_BAR_PAGESIZE_MAX = 5;
    /**
     * The transparency seek bar runs 0..255. The stored value is 255 minus the progress, so the
     * two move in opposite directions.
     */
    private static final int SEEK_BAR_TRANSPARENCY_MAX = 255;
    private static final int WIDGET_TRANSPARENCY_STEP = 1;
    /**
     * Signal range in dBm that every threshold is clamped into; the same two numbers label the
     * ends of the color bar header.
     */
    private static final int LOWEST_SIGNAL = -130;
    private static final int HIGHEST_SIGNAL = -50;
    /**
     * Indices into the five-element array returned by calculateLevelsAndWeihgts: the two corrected
     * thresholds first, then the weights of the bad, not-bad and good bars.
     */
    private static final int LOW_CORRECTED = 0;
    private static final int HIGH_CORRECTED = 1;
    private static final int BAD_SPACE = 2;
    private static final int NOTBAD_SPACE = 3;
    private static final int GOOD_SPACE = 4;
    /**
     * Minimum distance in dBm kept between the low and high thresholds, and between each threshold
     * and the far end of the range. It is also the fixed base weight added to the bad bar.
     */
    private static final int GAP_SIGNAL = 10;

    /**
     * Whole rows that toggle the same settings as the matching checkboxes, so a tap anywhere on a
     * row changes the option.
     */
    private RelativeLayout mRelativeLayoutPcs1900;
    private RelativeLayout mRelativeLayoutBand3Gpp;
    private RelativeLayout mRelativeLayoutEciHex;
    private RelativeLayout mRelativeLayoutEciWidgets;
    private RelativeLayout mRelativeLayoutSignalStrength;
    private RelativeLayout mRelativeLayoutSignalAverage;
    private RelativeLayout mRelativeLayoutMapAutoUpdate;
    private RelativeLayout mRelativeLayoutShowAllSites;

    /**
     * Theme rows; each stores its own theme number, 1 through 10.
     */
    private RelativeLayout mRelativeLayoutTheme1;
    private RelativeLayout mRelativeLayoutTheme2;
    private RelativeLayout mRelativeLayoutTheme3;
    private RelativeLayout mRelativeLayoutTheme4;
    private RelativeLayout mRelativeLayoutTheme5;
    private RelativeLayout mRelativeLayoutTheme6;
    private RelativeLayout mRelativeLayoutTheme7;
    private RelativeLayout mRelativeLayoutTheme8;
    private RelativeLayout mRelativeLayoutTheme9;
    private RelativeLayout mRelativeLayoutTheme10;

    private CheckBox mCheckBoxPcs1900;
    private CheckBox mCheckBoxBand3Gpp;
    private CheckBox mCheckBoxEciHex;
    private CheckBox mCheckBoxEciWidgets;
    private CheckBox mCheckBoxSignalStrength;
    private CheckBox mCheckBoxSignalAverage;
    private CheckBox mCheckBoxMapAutoUpdate;
    private CheckBox mCheckBoxShowAllSites;

    private TextView mTextViewPageSize;
    private SeekBar mSeekBarPageSize;
    private TextView mTextViewWidgetTransparency;
    private SeekBar mSeekBarWidgetTransparency;

    /**
     * Header labels that print LOWEST_SIGNAL and HIGHEST_SIGNAL.
     */
    private TextView mTextViewLowestSignal;
    private TextView mTextViewHighestSignal;
    /**
     * Clickable containers that open the threshold dialog for their technology. The TextViews
     * below are three bars per technology whose layout weights split the row width.
     */
    private LinearLayout mLinearLayoutGsm;
    private LinearLayout mLinearLayoutWcdma;
    private LinearLayout mLinearLayoutLte;
    private TextView mTextViewGsmBad;
    private TextView mTextViewGsmNotBad;
    private TextView mTextViewGsmGood;
    private TextView mTextViewWcdmaBad;
    private TextView mTextViewWcdmaNotBad;
    private TextView mTextViewWcdmaGood;
    private TextView mTextViewLteBad;
    private TextView mTextViewLteNotBad;
    private TextView mTextViewLteGood;

    /**
     * Single source of truth for every control here: initView reads it, and every listener writes
     * to it directly.
     */
    private Settings mSettings;

    /**
     * Kept so showSignalStrengthRangeWarning has a view to anchor its Snackbar to.
     */
    private View rootView;
    private static final String TAG = "SettingsFragmentAppearance";

    /**
     * No arguments bundle is needed, because all state this fragment shows comes from Settings.
     */
    public static SettingsFragmentAppearance newInstance()
    {
        return new SettingsFragmentAppearance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getActivity() is expected to be non-null in onCreate. The application context is passed
        // so the settings instance does not hold on to this activity.
        mSettings = Settings.getInstance(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings_tabbed_appearance, container, false);

        mRelativeLayoutPcs1900 = rootView.findViewById(R.id.fragment_settings_relativeLayout_dcspcs);
        mRelativeLayoutBand3Gpp = rootView.findViewById(R.id.fragment_settings_relativeLayout_3gpp);
        mRelativeLayoutEciHex = rootView.findViewById(R.id.fragment_settings_relativeLayout_eci_hex);
        mRelativeLayoutEciWidgets = rootView.findViewById(R.id.fragment_settings_relativeLayout_eci_widgets);
        mRelativeLayoutSignalStrength = rootView.findViewById(R.id.fragment_settings_relativeLayout_signal);
        mRelativeLayoutSignalAverage = rootView.findViewById(R.id.fragment_settings_relativeLayout_average);
        mRelativeLayoutMapAutoUpdate = rootView.findViewById(R.id.fragment_settings_relativeLayout_map_autoupdate);
        mRelativeLayoutShowAllSites = rootView.findViewById(R.id.fragment_settings_relativeLayout_sites);

        mCheckBoxPcs1900 = rootView.findViewById(R.id.fragment_settings_checkbox_dcspcs);
        mCheckBoxBand3Gpp = rootView.findViewById(R.id.fragment_settings_checkbox_3gpp);
        mCheckBoxEciHex = rootView.findViewById(R.id.fragment_settings_checkbox_eci_hex);
        mCheckBoxEciWidgets = rootView.findViewById(R.id.fragment_settings_checkbox_eci_widgets);
        mTextViewPageSize = rootView.findViewById(R.id.fragment_settings_textView_pagesize_value);
        mSeekBarPageSize = rootView.findViewById(R.id.fragment_settings_seekbar_pagesize);
        mTextViewWidgetTransparency = rootView.findViewById(R.id.fragment_settings_textView_widget_transparency_value);
        mSeekBarWidgetTransparency = rootView.findViewById(R.id.fragment_settings_seekbar_widget_transparency);
        mCheckBoxSignalStrength = rootView.findViewById(R.id.fragment_settings_checkbox_signal);
        mCheckBoxSignalAverage = rootView.findViewById(R.id.fragment_settings_checkbox_average);
        mCheckBoxMapAutoUpdate = rootView.findViewById(R.id.fragment_settings_checkbox_map_autoupdate);
        mCheckBoxShowAllSites = rootView.findViewById(R.id.fragment_settings_checkbox_sites);

        mLinearLayoutGsm = rootView.findViewById(R.id.fragment_settings_linearLayout_gsm);
        mLinearLayoutWcdma = rootView.findViewById(R.id.fragment_settings_linearLayout_wcdma);
        mLinearLayoutLte = rootView.findViewById(R.id.fragment_settings_linearLayout_lte);
        mTextViewLowestSignal = rootView.findViewById(R.id.fragment_settings_textView_column_bad_color);
        mTextViewHighestSignal = rootView.findViewById(R.id.fragment_settings_textView_column_good_color);
        mTextViewGsmBad = rootView.findViewById(R.id.fragment_settings_textView_gsm_bad_color);
        mTextViewGsmNotBad = rootView.findViewById(R.id.fragment_settings_textView_gsm_notbad_color);
        mTextViewGsmGood = rootView.findViewById(R.id.fragment_settings_textView_gsm_good_color);
        mTextViewWcdmaBad = rootView.findViewById(R.id.fragment_settings_textView_wcdma_bad_color);
        mTextViewWcdmaNotBad = rootView.findViewById(R.id.fragment_settings_textView_wcdma_notbad_color);
        mTextViewWcdmaGood = rootView.findViewById(R.id.fragment_settings_textView_wcdma_good_color);
        mTextViewLteBad = rootView.findViewById(R.id.fragment_settings_textView_lte_bad_color);
        mTextViewLteNotBad = rootView.findViewById(R.id.fragment_settings_textView_lte_notbad_color);
        mTextViewLteGood = rootView.findViewById(R.id.fragment_settings_textView_lte_good_color);

        mRelativeLayoutTheme1 = rootView.findViewById(R.id.fragment_settings_rl_theme1);
        mRelativeLayoutTheme2 = rootView.findViewById(R.id.fragment_settings_rl_theme2);
        mRelativeLayoutTheme3 = rootView.findViewById(R.id.fragment_settings_rl_theme3);
        mRelativeLayoutTheme4 = rootView.findViewById(R.id.fragment_settings_rl_theme4);
        mRelativeLayoutTheme5 = rootView.findViewById(R.id.fragment_settings_rl_theme5);
        mRelativeLayoutTheme6 = rootView.findViewById(R.id.fragment_settings_rl_theme6);
        mRelativeLayoutTheme7 = rootView.findViewById(R.id.fragment_settings_rl_theme7);
        mRelativeLayoutTheme8 = rootView.findViewById(R.id.fragment_settings_rl_theme8);
        mRelativeLayoutTheme9 = rootView.findViewById(R.id.fragment_settings_rl_theme9);
        mRelativeLayoutTheme10 = rootView.findViewById(R.id.fragment_settings_rl_theme10);

        // Must run after every findViewById above and before any listener is attached. Its
        // setProgress calls therefore reach no listener and save nothing, which is why it also
        // writes the value labels itself.
        initView();

        // A CheckBox has already flipped its own state by the time onClick runs, so isChecked() is
        // the new value to store.
        mCheckBoxPcs1900.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setPcs1900(mCheckBoxPcs1900.isChecked());
            }});

        // Row taps flip the stored value and then copy it back to the checkbox. setChecked does
        // not fire the checkbox's OnClickListener, so the value is toggled only once.
        mRelativeLayoutPcs1900.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setPcs1900(!mSettings.isPcs1900());
                mCheckBoxPcs1900.setChecked(mSettings.isPcs1900());
            }
        });

        mCheckBoxBand3Gpp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setBand3Gpp(mCheckBoxBand3Gpp.isChecked()); }
        });

        mRelativeLayoutBand3Gpp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setBand3Gpp(!mSettings.isBand3Gpp());
                mCheckBoxBand3Gpp.setChecked(mSettings.isBand3Gpp());
            }
        });

        mCheckBoxEciHex.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setEciHex(mCheckBoxEciHex.isChecked()); }
        });

        mRelativeLayoutEciHex.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setEciHex(!mSettings.isEciHex());
                mCheckBoxEciHex.setChecked(mSettings.isEciHex());
            }
        });

        mCheckBoxEciWidgets.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setEciWidgets(mCheckBoxEciWidgets.isChecked()); }
        });

        mRelativeLayoutEciWidgets.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setEciWidgets(!mSettings.isEciWidgets());
                mCheckBoxEciWidgets.setChecked(mSettings.isEciWidgets());
            }
        });

        // The four map-related options below follow the same checkbox-plus-row pattern as the ones
        // above.
        mCheckBoxSignalStrength.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setMapSignalStrength(mCheckBoxSignalStrength.isChecked());
            }});
        mRelativeLayoutSignalStrength.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setMapSignalStrength(!mSettings.isMapSignalStrength());
                mCheckBoxSignalStrength.setChecked(mSettings.isMapSignalStrength());
            }
        });

        mCheckBoxSignalAverage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setAverage(mCheckBoxSignalAverage.isChecked());
            }});

        mRelativeLayoutSignalAverage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setAverage(!mSettings.isAverage());
                mCheckBoxSignalAverage.setChecked(mSettings.isAverage());
            }
        });

        mCheckBoxMapAutoUpdate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setMapAutoUpdate(mCheckBoxMapAutoUpdate.isChecked());
            }});

        mRelativeLayoutMapAutoUpdate.setOnClickListener(new View.OnClickListener()
        {
           public void onClick(View view)
           {
               mSettings.setMapAutoUpdate(!mSettings.isMapAutoUpdate());
               mCheckBoxMapAutoUpdate.setChecked(mSettings.isMapAutoUpdate());
           }
        });

        mCheckBoxShowAllSites.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { mSettings.setShowAllSites(mCheckBoxShowAllSites.isChecked());
            }});

        mRelativeLayoutShowAllSites.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setShowAllSites(!mSettings.isShowAllSites());
                mCheckBoxShowAllSites.setChecked(mSettings.isShowAllSites());
            }
        });

        // The label follows the thumb while dragging, but the value is saved only when the touch
        // ends.
        mSeekBarPageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int partialProgress, boolean fromUser)
            {
                // Computed from getProgress() rather than the callback argument; both hold the
                // same value. Example: notch 2 gives (2 + 1) * 30 = 90.
                int pageSize = (seekBar.getProgress() + 1) * PAGE_SIZE_STEP;
                mTextViewPageSize.setText(Integer.toString(pageSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int pageSize = (seekBar.getProgress() + 1) * PAGE_SIZE_STEP;
                mTextViewPageSize.setText(Integer.toString(pageSize));

                // For notch 2 this stores 90 + 1 = 91, which initView turns back into label 90 and
                // notch 2.
                mSettings.setPageSize(pageSize + PAGE_SIZE_OFFSET);
            }
        });

        mSeekBarWidgetTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int partialProgress, boolean fromUser)
            {
                // Inverts the progress. Example: progress 204 gives value 51, and the label shows
                // (255 - 51) * 100 / 255 = 80%.
                int value = SEEK_BAR_TRANSPARENCY_MAX - seekBar.getProgress();
                mTextViewWidgetTransparency.setText(Integer.toString((SEEK_BAR_TRANSPARENCY_MAX - value) * 100 / SEEK_BAR_TRANSPARENCY_MAX) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int value = SEEK_BAR_TRANSPARENCY_MAX - seekBar.getProgress();
                mTextViewWidgetTransparency.setText(Integer.toString((SEEK_BAR_TRANSPARENCY_MAX - value) * 100 / SEEK_BAR_TRANSPARENCY_MAX) + "%");

                // The inverted value is stored, so dragging toward the maximum stores a smaller
                // number.
                mSettings.setWidgetTransparency(value);
            }
        });

        // The codes 1, 2 and 3 must match the cases in setLevelsDialog and in its save handler.
        mLinearLayoutGsm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { setLevelsDialog(1); }
        });
        mLinearLayoutWcdma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { setLevelsDialog(2); }
        });
        mLinearLayoutLte.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { setLevelsDialog(3); }
        });

        // Each theme row stores its number and then finishes the host activity; nothing else in
        // this fragment reads the theme.
        mRelativeLayoutTheme1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(1);
                getActivity().finish();
            }});
        mRelativeLayoutTheme2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(2);
                getActivity().finish();
            }});
        mRelativeLayoutTheme3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(3);
                getActivity().finish();
            }});
        mRelativeLayoutTheme4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(4);
                getActivity().finish();
            }});
        mRelativeLayoutTheme5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(5);
                getActivity().finish();
            }});
        mRelativeLayoutTheme6.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(6);
                getActivity().finish();
            }});
        mRelativeLayoutTheme7.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(7);
                getActivity().finish();
            }});
        mRelativeLayoutTheme8.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(8);
                getActivity().finish();
            }});
        mRelativeLayoutTheme9.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(9);
                getActivity().finish();
            }
        });
        mRelativeLayoutTheme10.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mSettings.setTheme(10);
                getActivity().finish();
            }});

        return rootView;
    }

    // technology: 1 = GSM, 2 = WCDMA, 3 = LTE
    private void setLevelsDialog(final int technology)
    {
        // Builds a modal dialog with low and high fields prefilled from Settings for the chosen
        // technology. Nothing is stored until the save button is pressed.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        @SuppressWarnings("ConstantConditions")
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container once setView is
        // applied.
        @SuppressLint("InflateParams")
        final View dialogView = inflater.inflate(R.layout.dialog_signal_levels, null);
        dialogBuilder.setView(dialogView);

        final EditText low = dialogView.findViewById(R.id.dialog_signal_levels_editText_low);
        final EditText high = dialogView.findViewById(R.id.dialog_signal_levels_editText_high);

        // A technology code outside 1..3 leaves both fields empty. Saving then hits the
        // number-format path, since no case matches.
        switch (technology)
        {
            case 1:
                low.append(Integer.toString(mSettings.getGsmLow()));
                high.append(Integer.toString(mSettings.getGsmHigh()));
                break;
            case 2:
                low.append(Integer.toString(mSettings.getWcdmaLow()));
                high.append(Integer.toString(mSettings.getWcdmaHigh()));
                break;
            case 3:
                low.append(Integer.toString(mSettings.getLteLow()));
                high.append(Integer.toString(mSettings.getLteHigh()));
                break;
        }

        dialogBuilder.setTitle(R.string.signal_levels_dialog);

        // Parsed numbers go through setXxxLevels with save set to true, so values outside the
        // range are clamped before they are stored, and the range warning is shown.
        dialogBuilder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener()
        {
            public void onClick(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which)
            {
                switch (technology)
                {
                    case 1:
                        // Both fields are parsed before the call. If either one is empty or not a
                        // number, the toast appears and neither threshold is stored.
                        try { setGsmLevels(Integer.parseInt(low.getText().toString()), Integer.parseInt(high.getText().toString()), true); }
                        catch (NumberFormatException e) { Toast.makeText(getActivity(), R.string.wrong_number_format, Toast.LENGTH_LONG).show(); }
                        break;
                    case 2:
                        try { setWcdmaLevels(Integer.parseInt(low.getText().toString()), Integer.parseInt(high.getText().toString()), true); }
                        catch (NumberFormatException e) { Toast.makeText(getActivity(), R.string.wrong_number_format, Toast.LENGTH_LONG).show(); }
                        break;
                    case 3:
                        try { setLteLevels(Integer.parseInt(low.getText().toString()), Integer.parseInt(high.getText().toString()), true); }
                        catch (NumberFormatException e) { Toast.makeText(getActivity(), R.string.wrong_number_format, Toast.LENGTH_LONG).show(); }
                        break;
                }
            }
        });

        // Cancel only dismisses the dialog; Settings and the bars stay unchanged.
        dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) { }
        });

        dialogBuilder.show();
    }

    private void initView()
    {
        // The maximums are set before any setProgress below, since SeekBar clamps progress to its
        // current maximum.
        mSeekBarPageSize.setMax(SEEK_BAR_PAGESIZE_MAX);
        mSeekBarWidgetTransparency.setMax(SEEK_BAR_TRANSPARENCY_MAX);

        // If settings are unavailable, the controls keep their layout defaults and only the signal
        // header labels are filled.
        if (mSettings != null)
        {
            mCheckBoxPcs1900.setChecked(mSettings.isPcs1900());
            mCheckBoxBand3Gpp.setChecked(mSettings.isBand3Gpp());
            mCheckBoxEciHex.setChecked(mSettings.isEciHex());
            mCheckBoxEciWidgets.setChecked(mSettings.isEciWidgets());
            // Example: a stored value of 91 shows as 90 and puts the thumb on notch 91 / 30 - 1 =
            // 2.
            mTextViewPageSize.setText(Integer.toString(mSettings.getPageSize() - PAGE_SIZE_OFFSET));
            mSeekBarPageSize.setProgress(mSettings.getPageSize() / PAGE_SIZE_STEP - PAGE_SIZE_OFFSET);
            // Example: a stored value of 51 shows as (255 - 51) * 100 / 255 = 80% and puts the
            // thumb at 204, matching what the listener computes.
            mTextViewWidgetTransparency.setText(Integer.toString((SEEK_BAR_TRANSPARENCY_MAX - mSettings.getWidgetTransparency()) * 100 / SEEK_BAR_TRANSPARENCY_MAX) + "%");
            mSeekBarWidgetTransparency.setProgress(SEEK_BAR_TRANSPARENCY_MAX - mSettings.getWidgetTransparency());
            // With save set to false these calls only size and label the bars. The range warning
            // can still appear here if the stored thresholds lie outside the allowed range.
            setGsmLevels(mSettings.getGsmLow(), mSettings.getGsmHigh(), false);
            setWcdmaLevels(mSettings.getWcdmaLow(), mSettings.getWcdmaHigh(), false);
            setLteLevels(mSettings.getLteLow(), mSettings.getLteHigh(), false);
            mCheckBoxSignalStrength.setChecked(mSettings.isMapSignalStrength());
            mCheckBoxSignalAverage.setChecked(mSettings.isAverage());
            mCheckBoxMapAutoUpdate.setChecked(mSettings.isMapAutoUpdate());
            mCheckBoxShowAllSites.setChecked(mSettings.isShowAllSites());
        }

        // These header labels are set whether or not settings were available.
        mTextViewLowestSignal.setText(Integer.toString(LOWEST_SIGNAL) + " dBm");
        mTextViewHighestSignal.setText(Integer.toString(HIGHEST_SIGNAL) + " dBm");
    }

    /**
     * Applies a GSM low/high pair: the corrected thresholds label the bad and not-bad bars, and
     * the good bar keeps its text and gets only a weight. setLayoutParams is called again so the
     * changed weight triggers a relayout.
     */
    private void setGsmLevels(int low, int high, boolean save)
    {
        int[] values = calculateLevelsAndWeihgts(low, high);

        mTextViewGsmBad.setText(Integer.toString(values[LOW_CORRECTED]));
        mTextViewGsmNotBad.setText(Integer.toString(values[HIGH_CORRECTED]));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTextViewGsmBad.getLayoutParams();
        params.weight = values[BAD_SPACE];
        mTextViewGsmBad.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTextViewGsmNotBad.getLayoutParams();
        params.weight = values[NOTBAD_SPACE];
        mTextViewGsmNotBad.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTextViewGsmGood.getLayoutParams();
        params.weight = values[GOOD_SPACE];
        mTextViewGsmGood.setLayoutParams(params);

        // Only the corrected values are stored, so saving from the dialog can never leave an
        // out-of-range threshold in Settings.
        if (save)
        {
            mSettings.setGsmLow(values[LOW_CORRECTED]);
            mSettings.setGsmHigh(values[HIGH_CORRECTED]);
        }
    }

    /**
     * Same steps as setGsmLevels, applied to the WCDMA bars and the WCDMA settings.
     */
    private void setWcdmaLevels(int low, int high, boolean save)
    {
        int[] values = calculateLevelsAndWeihgts(low, high);

        mTextViewWcdmaBad.setText(Integer.toString(values[LOW_CORRECTED]));
        mTextViewWcdmaNotBad.setText(Integer.toString(values[HIGH_CORRECTED]));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTextViewWcdmaBad.getLayoutParams();
        params.weight = values[BAD_SPACE];
        mTextViewWcdmaBad.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTextViewWcdmaNotBad.getLayoutParams();
        params.weight = values[NOTBAD_SPACE];
        mTextViewWcdmaNotBad.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTextViewWcdmaGood.getLayoutParams();
        params.weight = values[GOOD_SPACE];
        mTextViewWcdmaGood.setLayoutParams(params);

        if (save)
        {
            mSettings.setWcdmaLow(values[LOW_CORRECTED]);
            mSettings.setWcdmaHigh(values[HIGH_CORRECTED]);
        }
    }

    /**
     * Same steps as setGsmLevels, applied to the LTE bars and the LTE settings.
     */
    private void setLteLevels(int low, int high, boolean save)
    {
        int[] values = calculateLevelsAndWeihgts(low, high);

        mTextViewLteBad.setText(Integer.toString(values[LOW_CORRECTED]));
        mTextViewLteNotBad.setText(Integer.toString(values[HIGH_CORRECTED]));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTextViewLteBad.getLayoutParams();
        params.weight = values[BAD_SPACE];
        mTextViewLteBad.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTextViewLteNotBad.getLayoutParams();
        params.weight = values[NOTBAD_SPACE];
        mTextViewLteNotBad.setLayoutParams(params);

        params = (LinearLayout.LayoutParams)mTextViewLteGood.getLayoutParams();
        params.weight = values[GOOD_SPACE];
        mTextViewLteGood.setLayoutParams(params);

        if (save)
        {
            mSettings.setLteLow(values[LOW_CORRECTED]);
            mSettings.setLteHigh(values[HIGH_CORRECTED]);
        }
    }

    // Clamps the thresholds into the allowed range and returns them with the layout weights of the three color bars
    private int[] calculateLevelsAndWeihgts(int low, int high)
    {
        int[] values = new int[5];
        int correctedLow = low;
        int correctedHigh = high;

        // Low is bounded to [-130, -60] so that at least GAP_SIGNAL remains above it.
        if (correctedLow < LOWEST_SIGNAL) { correctedLow = LOWEST_SIGNAL; }
        if (correctedLow > HIGHEST_SIGNAL - GAP_SIGNAL) { correctedLow = HIGHEST_SIGNAL - GAP_SIGNAL; }

        // High is bounded to [-120, -50] so that at least GAP_SIGNAL remains below it.
        if (correctedHigh > HIGHEST_SIGNAL) { correctedHigh = HIGHEST_SIGNAL; }
        if (correctedHigh < LOWEST_SIGNAL + GAP_SIGNAL) { correctedHigh = LOWEST_SIGNAL + GAP_SIGNAL; }

        // Pushes high up to keep the gap. Since low is at most -60, the result is at most -50 and
        // stays in range. Example: low -70, high -75 becomes high -60.
        if (correctedHigh < correctedLow + GAP_SIGNAL) { correctedHigh = correctedLow + GAP_SIGNAL; }

        // Maps the 80 dBm range onto 70 weight units plus the fixed 10 for the bad bar, so the
        // three weights always sum to 80. Integer division truncates, and the not-bad bar absorbs
        // the remainder. Example: low -100, high -80 gives bad 30 * 70 / 80 + 10 = 36, good 26,
        // not-bad 18.
        values[BAD_SPACE] = (correctedLow - LOWEST_SIGNAL) * 70 / (HIGHEST_SIGNAL - LOWEST_SIGNAL) + GAP_SIGNAL;
        values[GOOD_SPACE] = (HIGHEST_SIGNAL - correctedHigh) * 70 / (HIGHEST_SIGNAL - LOWEST_SIGNAL);
        values[NOTBAD_SPACE] = 70 + GAP_SIGNAL - values[BAD_SPACE] - values[GOOD_SPACE];
        values[LOW_CORRECTED] = correctedLow;
        values[HIGH_CORRECTED] = correctedHigh;

        // Compares against the raw inputs, so any clamp triggers the warning. Example: low -140,
        // high -60 is clamped to -130 and yields weights 10, 62 and 8.
        if ((low != values[LOW_CORRECTED]) || (high != values[HIGH_CORRECTED]))
            showSignalStrengthRangeWarning();

        return values;
    }

    @SuppressWarnings("ConstantConditions")
    private void showSignalStrengthRangeWarning()
    {
        // The message is filled with the range ends and the gap. An indefinite Snackbar stays on
        // screen until the empty OK action is tapped, and tapping it dismisses the bar.
        Snackbar snackbar = Snackbar.make(rootView, String.format(getString(R.string.signal_strengt_range), LOWEST_SIGNAL, HIGHEST_SIGNAL, GAP_SIGNAL), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.ok, new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v) { }
                                    });

        // The background takes the current theme's dark primary color. The next line lets the long
        // range message wrap onto up to five lines.
        snackbar.getView().setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorPrimaryDark));
        ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);

        snackbar.show();
    }
}
