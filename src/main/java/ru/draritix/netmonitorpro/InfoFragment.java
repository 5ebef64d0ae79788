/*
 * Builds an information screen with SIM, device, database file and free-storage details, laid out
 * for one or two SIMs according to the number passed to newInstance. onCreate reads that number
 * from the fragment arguments. onCreateView then inflates the matching layout and binds its text
 * views into fields. It then calls setSimInfo or setDualSimInfoGoogle, then setDeviceInfo and
 * setDbInfo, which read telephony and file-system data and write straight into those fields. The
 * other rows open the manual, a feedback email, the store rating page or a privacy policy page in
 * a browser.
 */
package ru.draritix.netmonitorpro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.CrashHandler;

public class InfoFragment extends TabFragment {

    private static final String TAG = "InfoFragment";
    /**
     * Argument key under which newInstance stores the SIM count and onCreate reads it back.
     */
    private static final String SIM_NUMBER = "section_number";
    /**
     * Returned by the external-storage size helpers when storage is not mounted; real sizes are
     * never negative, so -1 cannot be mistaken for one.
     */
    private static final long ERROR = -1;

    private Button mButtonHelp;
    private ImageButton mImageButtonRefresh;
    private ImageButton mImageButtonFeedback;
    private ImageButton mImageButtonRate;

    private RelativeLayout mRelativeLayoutHelp, mRelativeLayoutFeedback, mRelativeLayoutRate, mRelativeLayoutPrivacyPolicy;

    /**
     * Only the group matching the inflated layout is bound: the single-SIM views for layout 1, the
     * Sim1/Sim2 and Imei1/Imei2 views for layout 2. The views of the other group stay null, so
     * each setter must be called with the same sim number that chose the layout.
     */
    private TextView  mTextViewSimImsi, mTextViewSimOperator, mTextViewSimSn,
            mTextViewSim1Imsi, mTextViewSim1Operator, mTextViewSim1Sn,
            mTextViewSim2Imsi, mTextViewSim2Operator, mTextViewSim2Sn, mTextViewDeviceName, mTextViewDeviceAndroid,
            mTextViewDeviceImei, mTextViewDeviceImei1, mTextViewDeviceImei2, mTextViewDbFile, mTextViewDbSize, mTextViewSdSpace, mTextViewSwVersion;

    private int mSimNumber;
    private Settings mSettings;

    /**
     * Passes the SIM count through the argument Bundle rather than a field, so the value survives
     * the fragment being recreated by the system.
     */
    public static InfoFragment newInstance(int simNumber) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putInt(SIM_NUMBER, simNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public InfoFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as when the platform builds the fragment through the empty
        // constructor, the single-SIM layout is used.
        if (getArguments() != null)
            mSimNumber = getArguments().getInt(SIM_NUMBER);
        else
            mSimNumber = 1;

        mSettings = Settings.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Nothing to subscribe to: the screen is filled once per view creation and refreshed only
     * through the refresh button.
     */
    @Override
    public void registerDataListener() {
    }

    @Override
    public void unregisterDataListener() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        // 1 selects the single-SIM layout and 2 the dual-SIM layout. In each case the views are
        // looked up before the setter that fills them runs, because the setters write through
        // these fields.
        switch (mSimNumber) {
            case 1:
                rootView = inflater.inflate(R.layout.fragment_info_one_sim, container, false);

                mTextViewSimImsi = rootView.findViewById(R.id.fragment_info_sim_imsi_value);
                mTextViewSimOperator = rootView.findViewById(R.id.fragment_info_sim_operator_value);
                mTextViewSimSn = rootView.findViewById(R.id.fragment_info_sim_serial_value);

                setSimInfo();

                mTextViewDeviceName = rootView.findViewById(R.id.fragment_info_device_model_value);
                mTextViewDeviceAndroid = rootView.findViewById(R.id.fragment_info_device_android_value);
                mTextViewDeviceImei = rootView.findViewById(R.id.fragment_info_device_imeisw_value);

                setDeviceInfo(mSimNumber);

                break;
            case 2:
                rootView = inflater.inflate(R.layout.fragment_info_two_sim, container, false);

                mTextViewSim1Imsi = rootView.findViewById(R.id.fragment_info_sim1_imsi_value);
                mTextViewSim1Operator = rootView.findViewById(R.id.fragment_info_sim1_operator_value);
                mTextViewSim1Sn = rootView.findViewById(R.id.fragment_info_sim1_serial_value);
                mTextViewSim2Imsi = rootView.findViewById(R.id.fragment_info_sim2_imsi_value);
                mTextViewSim2Operator = rootView.findViewById(R.id.fragment_info_sim2_operator_value);
                mTextViewSim2Sn = rootView.findViewById(R.id.fragment_info_sim2_serial_value);

                setDualSimInfoGoogle();

                mTextViewDeviceName = rootView.findViewById(R.id.fragment_info_device_model_value);
                mTextViewDeviceAndroid = rootView.findViewById(R.id.fragment_info_device_android_value);
                mTextViewDeviceImei1 = rootView.findViewById(R.id.fragment_info_device_imeisw1_value);
                mTextViewDeviceImei2 = rootView.findViewById(R.id.fragment_info_device_imeisw2_value);

                setDeviceInfo(mSimNumber);

                break;
            default:
                rootView = null;
                break;
        }

        // View
        mRelativeLayoutHelp = rootView.findViewById(R.id.fragment_info_relativeLayout_manual);
        mRelativeLayoutFeedback = rootView.findViewById(R.id.fragment_info_relativeLayout_feedback_send);
        mRelativeLayoutRate = rootView.findViewById(R.id.fragment_info_relativeLayout_feedback_rate);
        mRelativeLayoutPrivacyPolicy = rootView.findViewById(R.id.fragment_settings_relativeLayout_privacy_polisy);

        mTextViewSwVersion = rootView.findViewById(R.id.fragment_settings_sw_ver);
        // The label and the version are joined with one space; if the version lookup fails only
        // the label and a trailing space remain.
        String swVersion = getString(R.string.sw_version) + " " + getSwVersion();
        mTextViewSwVersion.setText(swVersion);

        mTextViewDbFile = rootView.findViewById(R.id.fragment_info_db_path_value);
        mTextViewDbSize = rootView.findViewById(R.id.fragment_info_db_size_value);
        mTextViewSdSpace = rootView.findViewById(R.id.fragment_info_db_sd_value);

        // Called here for the first fill; the refresh button below calls it again. Only the
        // database and free-space rows are refreshed, not the SIM or device rows.
        setDbInfo();

        mButtonHelp = rootView.findViewById(R.id.fragment_info_button_help);
        // The button and the surrounding row open the same target, so tapping either part of the
        // row behaves the same. The feedback and rate pairs below follow the same pattern.
        mButtonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManual();
            }
        });

        mRelativeLayoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManual();;
            }
        });

        mImageButtonRefresh = rootView.findViewById(R.id.fragment_info_button_refresh);
        mImageButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDbInfo();

            }
        });

        mImageButtonFeedback =  rootView.findViewById(R.id.fragment_info_button_feedback_send);
        mImageButtonFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        mRelativeLayoutFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();;
            }
        });

        mImageButtonRate =  rootView.findViewById(R.id.fragment_info_button_feedback_rate);
        mImageButtonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateFeedback();
            }
        });

        mRelativeLayoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateFeedback();;
            }
        });

        mRelativeLayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an ACTION_VIEW intent for the policy web page; no
                // ActivityNotFoundException handler wraps this call.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appmaker.example/privacy.html")));
            }
        });
        return rootView;
    }

    private void  openManual() {
        // Opens FragmentsActivity with two integer extras that it reads to choose what to show.
        Intent intent = new Intent(getActivity(), FragmentsActivity.class);
        intent.putExtra("ru.draritix.netmonitorpro.fragment_type", 2);
        intent.putExtra("ru.draritix.netmonitorpro.caller", 1);
        startActivity(intent);
        // Must follow startActivity, because it sets the animation for the transition that call
        // just started: slide in from the left, fade out.
        getActivity().overridePendingTransition(R.animator.slide_left_in, R.animator.fadeout);
    }

    public void rateFeedback () {
        // Tries the store app's market: scheme first. If no app handles it, the
        // ActivityNotFoundException branch opens the same details page by package id over HTTP.
        // That second call has no handler of its own.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    /**
     * Looks up this package's PackageInfo with no extra flags and returns versionName, or "" when
     * the lookup throws NameNotFoundException.
     */
    private String getSwVersion (){
        PackageInfo pinfo = null;
        try {
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo != null ? pinfo.versionName : "";
    }

    private void sendFeedback() {

        // Diagnostic text from CrashHandler is put at the end of the mail body.
        String sInfo = CrashHandler.getAppInfo(getActivity());

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The type asks the chooser for apps that handle email items.
        emailIntent.setType("vnd.android.cursor.item/email");
        // EXTRA_EMAIL takes an array of addresses; here there is one, read from a string resource.
        String to[] = {getActivity().getString(R.string.developer)};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        // Five leading newlines leave empty space at the top of the body for the user's message,
        // above the diagnostic block.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n" + sInfo + "\n");
        try {
            // Wrapping in a chooser lets the user pick a mail app. When none can handle the
            // intent, the catch shows the mail_no_client toast instead of failing.
            startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
        }

    }


    private void setSimInfo () {

        // Without READ_PHONE_STATE nothing is written, so the views keep whatever text the layout
        // gives them.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        TelephonyManager telephonyManager = null;

        try {
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (telephonyManager != null) {
            String imsi = "";
            String sn = "";
            // "---" stands in for a null reading, so a missing value shows as a dash rather than
            // an empty row.
            String na = "---";
            // When App.isAndroidQ is set, the IMSI and serial are not queried at all and both rows
            // show the fixed "N/A in Android10+" text.
            if (App.isAndroidQ) {
                imsi = "N/A in Android10+";
                sn = "N/A in Android10+";
            }
            else {
                // If a SecurityException is thrown, each value keeps what it held at that moment:
                // "" if the call threw before assignment. The view then shows that.
                try {
                    imsi = telephonyManager.getSubscriberId();
                    imsi = imsi != null ? imsi:na;
                    sn = telephonyManager.getSimSerialNumber();
                    sn = sn != null ? sn:na;
                }
                catch ( SecurityException e ) {
                    e.printStackTrace();
                }
            }

            // The operator name is read on every branch, including the Android 10+ one, and a null
            // reading becomes "---".
            String operator = telephonyManager.getSimOperatorName();
            String operatorDefault = "---";
            operator = operator != null ? operator:operatorDefault;

            mTextViewSimImsi.setText(imsi);
            mTextViewSimOperator.setText(operator);
            mTextViewSimSn.setText(sn);
        }
    }

    /**
     * Fills the two SIM columns by slot index (0 and 1) using SubscriptionManager.
     * Per-subscription TelephonyManager calls go through CellTools reflection helpers.
     */
    private void setDualSimInfoGoogle () {

        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        SubscriptionManager subsManager = null;

        // SubscriptionManager is only obtained when App.isAndroidLMR1 is set; otherwise it stays
        // null and the block below is skipped.
        if (App.isAndroidLMR1) {
            try {
                subsManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e) {
            telephonyManager = null;
            e.printStackTrace();
        }

        String na = "---";
        // All six fields are set to "---" up front, so a slot with no active subscription, or a
        // missing manager, still shows a dash. This only happens after the permission check
        // passes.
        mTextViewSim1Imsi.setText(na);
        mTextViewSim1Operator.setText(na);
        mTextViewSim1Sn.setText(na);
        mTextViewSim2Imsi.setText(na);
        mTextViewSim2Operator.setText(na);
        mTextViewSim2Sn.setText(na);

        if (telephonyManager != null && subsManager != null) {
            if (App.isAndroidLMR1) {
                SubscriptionInfo info = subsManager.getActiveSubscriptionInfoForSimSlotIndex(0);

                // slot 0 may be empty even when slot 1 holds a SIM
                String imsi = "";
                String sn = "";
                String operator;
                if (info != null) {

                    if (App.isAndroidQ) {
                        imsi = "N/A in Android10+";
                        sn = "N/A in Android10+";
                    }
                    else {
                        try {
                            // CellTools calls the named TelephonyManager method with the
                            // subscription id as its argument. The result is cast to String, and
                            // null is replaced by "---".
                            imsi = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getSubscriberId", info.getSubscriptionId());
                            imsi = imsi != null ? imsi : na;
                            sn = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getSimSerialNumber", info.getSubscriptionId());
                            sn = sn != null ? sn : na;
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                    mTextViewSim1Imsi.setText(imsi);
                    // The operator is read per phone: getPhoneId turns the subscription id into a
                    // phone index, which getSimOperatorNameForPhone takes. When that gives null or
                    // an empty string, the subscription's display name is used. Example: if the
                    // reflective call returns "", info.getDisplayName() supplies the label. If
                    // that is also null, "---" is shown.
                    operator = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getSimOperatorNameForPhone", (Integer) CellTools.executeStaticSubsMethod("getPhoneId", info.getSubscriptionId()));
                    if (operator == null || operator.isEmpty()) {
                        operator = (String) info.getDisplayName();
                    }
                    operator = operator != null ? operator : na;

                    mTextViewSim1Operator.setText(operator);
                    mTextViewSim1Sn.setText(sn);
                }

                // Same steps as slot 0, for slot index 1. imsi and sn are reused from the slot 0
                // block.
                info = subsManager.getActiveSubscriptionInfoForSimSlotIndex(1);

                if (info != null) {

                    if (App.isAndroidQ) {
                        imsi = "N/A in Android10+";
                        sn = "N/A in Android10+";
                    }
                    else {
                        try {
                            imsi = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getSubscriberId", info.getSubscriptionId());
                            imsi = imsi != null ? imsi : na;
                            sn = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getSimSerialNumber", info.getSubscriptionId());
                            sn = sn != null ? sn : na;
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }

                    mTextViewSim2Imsi.setText(imsi);

                    operator = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getSimOperatorNameForPhone", (Integer) CellTools.executeStaticSubsMethod("getPhoneId", info.getSubscriptionId()));
                    if (operator == null || operator.isEmpty()) {
                        operator = (String) info.getDisplayName();
                    }
                    operator = operator != null ? operator : na;

                    mTextViewSim2Operator.setText(operator);
                    mTextViewSim2Sn.setText(sn);
                }
            }
        }
    }

    /**
     * Fills the model and Android version rows, then the IMEI rows. Those are chosen by simNumber:
     * one combined row for 1, two rows read by slot index for 2.
     */
    private void setDeviceInfo(int simNumber) {

        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        TelephonyManager telephonyManager = null;
        try {
            // A failure here is logged and leaves telephonyManager null. The model and version
            // rows below are still filled, but the IMEI rows are skipped.
            telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        try {
            String deviceName = "";

            // Four Build fields are joined with single spaces, MANUFACTURER MODEL BRAND DEVICE.
            // For example the fields "Acme", "X1", "acme" and "x1" give "Acme X1 acme x1".
            deviceName = deviceName + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " " + android.os.Build.BRAND + " " + android.os.Build.DEVICE;

            mTextViewDeviceName.setText(deviceName);

            String deviceAndroid = android.os.Build.VERSION.RELEASE;
            mTextViewDeviceAndroid.setText(deviceAndroid);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        if (telephonyManager != null) {
            StringBuilder sb = new StringBuilder();
            // Starts as the Android 10+ placeholder so both the single and dual branches can show
            // it directly when App.isAndroidQ is set.
            String imei = "N/A in Android10+";
            String na = "---";
            switch (simNumber) {
                case 1:

                    if (App.isAndroidQ) {
                        mTextViewDeviceImei.setText(imei);
                    }
                    else {
                        imei = "";
                        try {
                            // The row shows the device id followed by a space and the software
                            // version when both exist. With only the id it shows the id alone;
                            // with a null id it shows "---" and the version is not read.
                            imei = telephonyManager.getDeviceId();
                            if (imei != null) {
                                sb.append(imei);
                                String deviceSW = telephonyManager.getDeviceSoftwareVersion();
                                if (deviceSW != null) {
                                    sb.append(" ").append(deviceSW);
                                }
                            } else sb.append(na);

                            imei = sb.toString();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            imei = na;
                        }
                        mTextViewDeviceImei.setText(imei);
                    }
                    break;
                case 2:

                    if (App.isAndroidQ) {
                        mTextViewDeviceImei1.setText(imei);
                        mTextViewDeviceImei2.setText(imei);
                    }
                    else {
                        imei = na;
                        String imei2 = na;
                        String deviceSW;
                        try {
                            // Each slot, 0 then 1, is read through the CellTools helper with the
                            // slot index as argument. Each is formatted the same way as the
                            // single-SIM row.
                            imei = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getDeviceId", 0);
                            deviceSW = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getDeviceSoftwareVersion", 0);
                            if (imei != null) {
                                sb.append(imei);
                                if (deviceSW != null) {
                                    sb.append(" ").append(deviceSW);
                                }
                            } else sb.append(na);

                            imei = sb.toString();
                            // Clearing the shared builder before slot 1 is needed; without it the
                            // second row would begin with the whole first row's text.
                            sb.setLength(0);

                            imei2 = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getDeviceId", 1);
                            deviceSW = (String) CellTools.executeTmDualSimMethod(telephonyManager, "getDeviceSoftwareVersion", 1);
                            if (imei2 != null) {
                                sb.append(imei2);
                                if (deviceSW != null) {
                                    sb.append(" ").append(deviceSW);
                                }
                            } else sb.append(na);

                            imei2 = sb.toString();

                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        mTextViewDeviceImei1.setText(imei);
                        mTextViewDeviceImei2.setText(imei2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the path and size of measurementspro.sqlite inside the app's external files directory,
     * then the free space on the data partition.
     */
    private void setDbInfo() {

        StringBuilder sb = new StringBuilder();
        sb.append(getActivity().getExternalFilesDir(null)).append(File.separator).append("measurementspro.sqlite");
        File db = new File(sb.toString());
        String dbName = "";

        String dbSize = "";
        // Grouping uses a space, so 12345 formats as "12 345". The decimal separator still follows
        // the default locale's symbols.
        DecimalFormat df = new DecimalFormat("#,##0.#");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(symbols);

        if( db.exists() ) {
            dbName = sb.toString();
            String ext = Environment.getExternalStorageDirectory().getPath();
            // The external storage root is removed from the path and the internal_sd label is put
            // in front. For example, with root "/storage/emulated/0", the path
            // "/storage/emulated/0/Android/data/x/files/measurementspro.sqlite" shows as the label
            // followed by "/Android/data/x/files/measurementspro.sqlite".
            dbName = getString(R.string.internal_sd) + dbName.replace(ext, "");
            // Integer division by 1024 drops the remainder before formatting. For example, 1536
            // bytes gives 1 and 1,048,576 bytes gives "1 024", followed by the kb string.
            dbSize = df.format(db.length() / 1024) + getString(R.string.kb);

        }
        else {
            // When the file is missing the path row shows file_not_found and the size row is
            // cleared to "".
            dbName = getActivity().getString(R.string.file_not_found);
        }

        mTextViewDbFile.setText(dbName);
        mTextViewDbSize.setText(dbSize);

        long availableSpace = getAvailableInternalMemorySize();

        if (availableSpace >= 0) {
            // Two integer divisions turn bytes into whole mebibytes. For example, 5,368,709,120
            // bytes becomes 5120, shown as "5 120" followed by the free_space string.
            String spaceStr = df.format(availableSpace / 1024 / 1024) + getString(R.string.free_space);
            mTextViewSdSpace.setText(spaceStr);
        }
        else {
            mTextViewSdSpace.setText(R.string.sd_info_not_found);
        }
    }

    /**
     * True only for the MEDIA_MOUNTED state; any other state, including read-only mounts, counts
     * as unavailable.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Free space on the data directory's file system: available blocks times block size. Both are
     * longs, so large volumes do not overflow. For example, 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000.
     */
    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Same calculation as above but with the total block count, giving the partition's full
     * capacity in bytes.
     */
    public long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Free bytes on external storage, computed the same way as for the data directory. When
     * externalMemoryAvailable is false, ERROR is returned instead of querying StatFs.
     */
    public long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * Capacity of external storage in bytes, or ERROR when it is not mounted.
     */
    public long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }
}
