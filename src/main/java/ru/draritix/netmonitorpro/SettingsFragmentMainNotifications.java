/*
 * Settings tab for notifications, where each control is loaded from the shared Settings object in
 * initView and written back to it on click. Every on/off option has two click targets. The
 * checkbox saves its new checked state, and the surrounding row flips the stored value and then
 * syncs the checkbox. The loss sound is chosen through the system ringtone picker and saved as a
 * URI string when the result returns. The seek bar sets a signal strength offset, from which
 * per-network loss thresholds in dBm are shown. Wear notification controls stay enabled only while
 * general notifications are on.
 */
package ru.draritix.netmonitorpro;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.draritix.netmonitorpro.model.Settings;

public class SettingsFragmentMainNotifications extends Fragment {
    private static final String TAG  = "SettingsFragmentMainNotifications";
    private static final boolean IS_TEST = false;

    /**
     * Upper bound of the offset seek bar, applied in initView, so the progress and the offset
     * saved from it run from 0 to 20.
     */
    public static final int SEEK_BAR_OFFSET_MAX = 20;
    public static final int OFFSET_STEP = 1;
    /**
     * Request code for the ringtone picker; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int GETSOUND_RESULT_CODE = 2;


    private View rootView;

    private RelativeLayout mRelativeLayoutNotification;
    private RelativeLayout mRelativeLayoutNotificationWear;
    private RelativeLayout mRelativeLayoutNetworkLossNotification;
    private RelativeLayout mRelativeLayoutNetworkLossNotificationVibro;
    private RelativeLayout mRelativeLayoutNetworkLossNotificationSS;
    private RelativeLayout mRelativeLayoutNetworkLossNotificationSound;
    private CheckBox mCheckBoxNotification;
    private CheckBox mCheckBoxNotificationWear;
    private CheckBox mCheckBoxNetworkLossNotification; //уведомление о потере покрытиия сотовой сети
    private CheckBox mCheckBoxNetworkLossNotificationVibro; //Вибросигнал при потере покрытиия сотовой сети
    private CheckBox mCheckBoxNetworkLossNotificationSS; //Режим уведомления о потере покрытиия сотовой сети
    private TextView mTextViewNetworkLossNotificationSoundDescription; //Звук при потере покрытиия сотовой сети
    private TextView mTextViewWear;
    private TextView mTextViewWearDescription;
    private TextView mTextViewGsmLevel;
    private TextView mTextViewWcdmaLevel;
    private TextView mTextViewLteLevel;
    private TextView mTextViewCdmaLevel;
    private ImageButton mImageButtonNetworkLossNotificationSound;

    private TextView mTextViewOffset;
    private SeekBar mSeekBarOffset;

    /**
     * Fetched in onCreate, which runs before onCreateView, so it is already set when initView and
     * the click listeners use it.
     */
    private Settings mSettings;


    public static SettingsFragmentMainNotifications newInstance() {
        return new SettingsFragmentMainNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = Settings.getInstance(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_tabbed_main_notifications, container, false);

        mRelativeLayoutNotification = rootView.findViewById(R.id.fragment_settings_relativeLayout_notification);
        mRelativeLayoutNotificationWear = rootView.findViewById(R.id.fragment_settings_relativeLayout_wear_notification);
        mRelativeLayoutNetworkLossNotification = rootView.findViewById(R.id.fragment_settings_relativeLayout_network_loss);
        mRelativeLayoutNetworkLossNotificationVibro = rootView.findViewById(R.id.fragment_settings_relativeLayout_loss_vibro);
        mRelativeLayoutNetworkLossNotificationSS = rootView.findViewById(R.id.fragment_settings_relativeLayout_network_loss_ss);
        mRelativeLayoutNetworkLossNotificationSound = rootView.findViewById(R.id.fragment_settings_relativeLayout_loss_sound);

        mCheckBoxNotification = rootView.findViewById(R.id.fragment_settings_checkbox_notification);
        mCheckBoxNotificationWear = rootView.findViewById(R.id.fragment_settings_checkbox_wear_notification);
        mCheckBoxNetworkLossNotification = rootView.findViewById(R.id.fragment_settings_checkbox_network_loss);
        mCheckBoxNetworkLossNotificationVibro = rootView.findViewById(R.id.fragment_settings_checkbox_loss_vibro);
        mCheckBoxNetworkLossNotificationSS = rootView.findViewById(R.id.fragment_settings_checkbox_network_loss_ss);

        mTextViewNetworkLossNotificationSoundDescription = rootView.findViewById(R.id.fragment_settings_textView_loss_sound_description);
        mTextViewWear = rootView.findViewById(R.id.fragment_settings_textView_wear_notification);
        mTextViewWearDescription = rootView.findViewById(R.id.fragment_settings_textView_wear_notification_description);
        mTextViewGsmLevel = rootView.findViewById(R.id.fragment_settings_textView_notification_loss_level_gsm_value);
        mTextViewWcdmaLevel  = rootView.findViewById(R.id.fragment_settings_textView_notification_loss_level_wcdma_value);
        mTextViewLteLevel  = rootView.findViewById(R.id.fragment_settings_textView_notification_loss_level_lte_value);
        mTextViewCdmaLevel  = rootView.findViewById(R.id.fragment_settings_textView_notification_loss_level_cdma_value);
        mImageButtonNetworkLossNotificationSound = rootView.findViewById(R.id.fragment_settings_button_loss_sound);

        mTextViewOffset = rootView.findViewById(R.id.fragment_settings_textView_notification_loss_level_value);
        mSeekBarOffset = rootView.findViewById(R.id.fragment_settings_seekbar_notification_loss_level);

        // initView runs before any listener below is attached, so filling checkboxes and seek bar
        // progress from saved settings triggers none of the save handlers.
        initView();

        mCheckBoxNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // value; the wear controls are then enabled or disabled to follow it.
                mSettings.setNotification(mCheckBoxNotification.isChecked());
                setWearStatus(mSettings.isNotification());
            }
        });

        mRelativeLayoutNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click flips the stored value first and then mirrors it into the checkbox;
                // setChecked does not fire the checkbox's click listener, so the value is not
                // flipped twice.
                mSettings.setNotification(!mSettings.isNotification());
                mCheckBoxNotification.setChecked(mSettings.isNotification());
                setWearStatus(mSettings.isNotification());
            }
        });

        mCheckBoxNotificationWear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setNotificationWear(mCheckBoxNotificationWear.isChecked());
            }
        });

        mRelativeLayoutNotificationWear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setNotificationWear(!mSettings.isNotificationWear());
                mCheckBoxNotificationWear.setChecked(mSettings.isNotificationWear());
            }
        });

        mCheckBoxNetworkLossNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setNetworkLossNotification(mCheckBoxNetworkLossNotification.isChecked());
            }
        });

        mRelativeLayoutNetworkLossNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setNetworkLossNotification(!mSettings.isNetworkLossNotification());
                mCheckBoxNetworkLossNotification.setChecked(mSettings.isNetworkLossNotification());
            }
        });

        mCheckBoxNetworkLossNotificationVibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setVibroLossNotification(mCheckBoxNetworkLossNotificationVibro.isChecked());
            }
        });

        mRelativeLayoutNetworkLossNotificationVibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setVibroLossNotification(!mSettings.isVibroLossNotification());
                mCheckBoxNetworkLossNotificationVibro.setChecked(mSettings.isVibroLossNotification());
            }
        });

        mCheckBoxNetworkLossNotificationSS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means polling mode and unchecked means broadcast mode; initView uses the
                // same mapping when it restores the checkbox.
                if (mCheckBoxNetworkLossNotificationSS.isChecked()) {
                    mSettings.setNetworkLossNotificationMode(Settings.NETWORK_LOSS_NOTIFICATION_MODE_POLLING);
                } else
                    mSettings.setNetworkLossNotificationMode(Settings.NETWORK_LOSS_NOTIFICATION_MODE_BROADCAST);
            }
        });

        mRelativeLayoutNetworkLossNotificationSS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any stored mode other than broadcast, polling included, is switched to
                // broadcast, so the row alternates between the two modes.
                if (mSettings.getNetworkLossNotificationMode() == Settings.NETWORK_LOSS_NOTIFICATION_MODE_BROADCAST) {
                    mSettings.setNetworkLossNotificationMode(Settings.NETWORK_LOSS_NOTIFICATION_MODE_POLLING);
                    mCheckBoxNetworkLossNotificationSS.setChecked(true);
                } else {
                    mSettings.setNetworkLossNotificationMode(Settings.NETWORK_LOSS_NOTIFICATION_MODE_BROADCAST);
                    mCheckBoxNetworkLossNotificationSS.setChecked(false);
                }
            }
        });

        // The sound button and its row both open the same ringtone picker.
        mImageButtonNetworkLossNotificationSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNotificationSound();
            }
        });

        mRelativeLayoutNetworkLossNotificationSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNotificationSound();
            }
        });

        mSeekBarOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTextViewOffset.setText(Integer.toString(progress));
                setLossLevels(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                mTextViewOffset.setText(Integer.toString(progress));
                // The offset is persisted only here, once the user releases the thumb.
                mSettings.setSignalStrengthOffset(progress);
                setLossLevels(progress);
            }
        });


        return rootView;
    }

    private void setNotificationSound() {
        // The stored sound URI is passed as the picker's current selection; with nothing stored, a
        // null existing URI is passed.
        String strUri  = mSettings.getStringLossSoundUri();
        Uri existingUri = strUri == null ? null : Uri.parse(strUri);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Restricts the picker to notification sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.net_loss_sound_select));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
        startActivityForResult(intent, GETSOUND_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any other request code are ignored here.
        if (requestCode == GETSOUND_RESULT_CODE) {
            if  (resultCode == Activity.RESULT_OK) {
                // The picked URI is null when the user chooses no sound; in that case the stored
                // URI and the label keep their previous values.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    mSettings.setStringLossSoundUri(uri.toString());
                    // The URI is saved even if no ringtone can be resolved from it; the label then
                    // keeps its previous text.
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
                    if  (ringtone!=null)
                        mTextViewNetworkLossNotificationSoundDescription.setText(ringtone.getTitle(getActivity().getApplicationContext()));
                }
            }
        }
    }


    private void initView() {
        // The max is set before setProgress below, so a stored offset is clamped into 0 to 20.
        mSeekBarOffset.setMax(SEEK_BAR_OFFSET_MAX);

        if (mSettings != null) {
            mCheckBoxNotification.setChecked(mSettings.isNotification());
            mCheckBoxNotificationWear.setChecked(mSettings.isNotificationWear());
            setWearStatus(mSettings.isNotification());
            mCheckBoxNetworkLossNotification.setChecked(mSettings.isNetworkLossNotification());
            mCheckBoxNetworkLossNotificationVibro.setChecked(mSettings.isVibroLossNotification());
            String strUri  = mSettings.getStringLossSoundUri();
            // The placeholder is set first and replaced only when a stored URI resolves to a
            // ringtone, so both a missing URI and an unresolvable one show it.
            mTextViewNetworkLossNotificationSoundDescription.setText(R.string.net_loss_sound_not_found);
            if (strUri!=null) {
                Uri uri  = Uri.parse(strUri);
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
                if  (ringtone!=null)
                    mTextViewNetworkLossNotificationSoundDescription.setText(ringtone.getTitle(getActivity().getApplicationContext()));
            }
            // Polling mode shows as checked, and any other mode shows as unchecked.
            mCheckBoxNetworkLossNotificationSS.setChecked(mSettings.getNetworkLossNotificationMode() == Settings.NETWORK_LOSS_NOTIFICATION_MODE_POLLING);
            int offset = mSettings.getSignalStrengthOffset();
            mTextViewOffset.setText(Integer.toString(offset));
            // The change listener is not attached yet, so setProgress does not refresh the
            // thresholds, and setLossLevels is called directly to fill them.
            mSeekBarOffset.setProgress(offset);
            setLossLevels(offset);
        }
    }

    /**
     * Each threshold is the offset added to a per-network base: GSM -110, WCDMA -115, LTE -125,
     * CDMA -115. For example, offset 5 shows -105, -110, -120 and -110 dBm.
     */
    private  void setLossLevels(int offset) {
        mTextViewGsmLevel.setText(Integer.toString(offset-110) + " dBm");
        // WCDMA is floored at -112. Offsets 0 to 2 all show -112, and from 3 upward offset-115
        // continues from that same value, so 3 gives -112 and 4 gives -111.
        if (offset>=3)
            mTextViewWcdmaLevel.setText(Integer.toString(offset-115) + " dBm");
        else
            mTextViewWcdmaLevel.setText("-" + Integer.toString(112) + " dBm");
        mTextViewLteLevel.setText(Integer.toString(offset-125) + " dBm");
        mTextViewCdmaLevel.setText(Integer.toString(offset-115) + " dBm");
    }

    /**
     * The wear label, description, checkbox and row are switched together. With notifications off,
     * the wear option is greyed out and cannot be toggled, while its stored value is kept.
     */
    private void setWearStatus(boolean isEnabled) {
        mTextViewWear.setEnabled(isEnabled);
        mTextViewWearDescription.setEnabled(isEnabled);
        mCheckBoxNotificationWear.setEnabled(isEnabled);
        mRelativeLayoutNotificationWear.setEnabled(isEnabled);
    }
}
