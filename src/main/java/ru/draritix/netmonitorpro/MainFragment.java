/*
 * Shows the serving-cell, signal, location and neighbour-cell data of the selected SIM on the main
 * tab. The data comes from broadcasts that carry a Report, per-SIM neighbour lists, operator names
 * and BtsRecords. The receiver built in onCreateView is registered in onResume and removed in
 * onPause; each delivery stores its extras in the mBroadcast* fields and calls setViewsData, which
 * picks the SIM-specific values through mActiveSim and formats them per radio technology. A
 * shared-preference listener, active from onCreate to onDestroy, redraws from the stored data when
 * the active SIM changes and recolours the layout when high contrast is toggled. The neighbour
 * ListView is backed by mNeighbors through the inner NeigborsAdapter, which reads the same text
 * colours as the fragment.
 */
package ru.draritix.netmonitorpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Neighbor;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.RfBand;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * The fragment is its own shared-preference listener, so onSharedPreferenceChanged can react to
 * the "HighContrast" and "ActiveSim" keys without a separate listener object.
 */
public class MainFragment extends TabFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "MainFragment";

    // The fragment argument representing the section number for a fragment.
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * One-based SIM number. Report getters take it as is, while the two-slot mBroadcast* arrays
     * are indexed with mActiveSim - 1, so setViewsData depends on it being 1 or 2.
     */
    private int mActiveSim;
    /**
     * Application context taken in onCreate; the drawables, colours and strings loaded through it
     * are not tied to one activity instance.
     */
    private Context mAppContext;

    private Settings mSettings;

    private ImageView mImageViewSignal;
    private ImageView mImageViewVoice;
    private ImageView mImageViewData;
    private ImageView mImageViewGps;
    private AppCompatImageView mImageViewFdd;
    private AppCompatImageView mImageViewTdd;

    private TextView mTextViewTech;
    private TextView mTextViewRssi;
    private TextView mTextViewRssiValue;
    private TextView mTextViewArfcn;
    private TextView mTextViewArfcnValue;
    private TextView mTextViewFreq;
    private TextView mTextViewFreqValue;
    private TextView mTextViewBw;
    private TextView mTextViewBwValue;
    private TextView mTextViewCaBwValue;
    private TextView mTextViewRsrq;
    private TextView mTextViewRsrqValue;
    private TextView mTextViewRssnr;
    private TextView mTextViewRssnrValue;
    private TextView mTextViewNetTypeValue;
    private TextView mTextViewMccMnc;
    private TextView mTextViewMccMncValue;
    private TextView mTextViewLacTac;
    private TextView mTextViewLacTacValue;
    private TextView mTextViewNode;
    private TextView mTextViewNodeValue;
    private TextView mTextViewCid;
    private TextView mTextViewCidValue;
    private TextView mTextViewPscPci;
    private TextView mTextViewPscPciValue;
    private TextView mTextViewCellName;
    private TextView mTextViewCellNameValue;
    private TextView mTextViewSimNetOperator;
    private TextView mTextViewSimNetOperatorValue;
    private TextView mTextViewGpsLatLong;
    private TextView mTextViewGpsLatLongValue;
    private TextView mTextViewTa;
    private TextView mTextViewTaValue;
    private TextView mTextViewDistance;
    private TextView mTextViewDistanceValue;
    private TextView mTextViewNeigborsNo;
    private TextView mTextViewNeigborsTech;
    private TextView mTextViewNeigborsArfcn;
    private TextView mTextViewNeigborsRssi;
    private TextView mTextViewNeigborsCid;
    private ListView mListViewNeighbors;

    /**
     * Backing list of mListAdapter. setViewsData refills it in place with clear and addAll instead
     * of assigning a new list, because the adapter keeps this same list reference.
     */
    private ArrayList<Neighbor> mNeighbors = new ArrayList<>();

    private NeigborsAdapter mListAdapter;
    private BroadcastReceiver mCellBroadcastReceiver;
    private IntentFilter mIntentFilter;

    /**
     * Last Report received, or null before the first broadcast, in which case setViewsData shows
     * placeholders. One report covers both SIMs; its getters take the SIM number.
     */
    private Report mBroadcastReport;
    /**
     * Neighbour lists per SIM, slot 0 for SIM 1 and slot 1 for SIM 2. The two lists are created
     * once and then cleared and refilled on each broadcast.
     */
    private ArrayList<Neighbor>[] mBroadcastNeighbors = new ArrayList[]{
            new ArrayList<Neighbor>(), new ArrayList<Neighbor>()};
    /**
     * Operator names per SIM, "----" until the first broadcast. setViewsData treats the string
     * "-1" as no name and shows "----" in its place.
     */
    private String[] mBroadcastOperatorName = {"----","----"};
    /**
     * Base-station records per SIM. A null slot hides both the cell name and the distance, which
     * then show placeholders.
     */
    private BtsRecord[] mBroadcastBtsRecord = new BtsRecord[2];

    private CellDataProcessor mCellDataProcessor;

    /**
     * Label colour, also read by NeigborsAdapter.getView for the row number;
     * setTextAndBackgroundColor keeps it current.
     */
    private int mTextColor;
    /**
     * Value colour. In normal mode it comes from the same theme attribute as mTextColor; only the
     * high-contrast mode gives it a separate attribute.
     */
    private int mTextValueColor;

    /**
     * GPS status icons, loaded once in onCreate and swapped into mImageViewGps by setViewsData on
     * every update.
     */
    private Drawable mDrawableGpsOff;
    private Drawable mDrawableGpsFixed;
    private Drawable mDrawableGpsNotFixed;

    /**
     * Call icons: mDrawableCall while the report's call state is 2, mDrawableCallEnd for any other
     * state.
     */
    private Drawable mDrawableCall;
    private Drawable mDrawableCallEnd;

    /**
     * Root layout; setTextAndBackgroundColor gives it the normal or high-contrast background.
     */
    private RelativeLayout mRelativeLayoutMain;
    private LinearLayout mLinearLayoutNeighbors;

    private DataController.DataChangeListener mDataChangeListener;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static MainFragment newInstance(int sectionNumber) {
        // The section number travels in the arguments Bundle, which the framework restores when it
        // re-creates the fragment, unlike a constructor parameter.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments are passed through newInstance instead.
     */
    public MainFragment() {
    }

    /**
     * Loads icons and settings before any view exists, because setViewsData and the preference
     * listener both rely on them once the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // получить ApplicationContext
        mAppContext = getActivity().getApplicationContext();

        // получить иконки статуса GPS в разных состояниях
        mDrawableGpsOff = ContextCompat.getDrawable(mAppContext, R.drawable.ic_gps_off_black_24dp);
        mDrawableGpsFixed = ContextCompat.getDrawable(mAppContext,R.drawable.ic_gps_fixed_black_24dp);
        mDrawableGpsNotFixed = ContextCompat.getDrawable(mAppContext,R.drawable.ic_gps_not_fixed_black_24dp);

        // получить иконки статуса звонка в разных состояниях
        mDrawableCall = ContextCompat.getDrawable(mAppContext, R.drawable.ic_call_black_24dp);
        mDrawableCallEnd = ContextCompat.getDrawable(mAppContext, R.drawable.ic_call_end_black_24dp);

        // mSettings must be set before mActiveSim is read below, and before any preference
        // callback, since onSharedPreferenceChanged reads the active SIM from it.
        mSettings = Settings.getInstance(mAppContext);

        // слушать изменения общих настроек
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mAppContext);
        // Registered here and removed only in onDestroy, so preference changes are handled even
        // while the fragment is paused and its receiver is off; the ActiveSim case then redraws
        // from the data last stored.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        mActiveSim = mSettings.getActiveSim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Unregisters the receiver that onResume registered. onResume always precedes onPause, so the
     * receiver is registered here, and no broadcast updates the views while the fragment is not
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mCellBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both branches register the receiver as not exported for the app's own CELL_DATA action,
        // so other apps cannot deliver to it. App.isAndroidU picks the platform call with the flag
        // over the ContextCompat helper.
        if (App.isAndroidU) {
            getContext().registerReceiver(mCellBroadcastReceiver,
                    new IntentFilter("ru.draritix.netmonitorpro.action.CELL_DATA"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions keep the receiver private to this app through the compat helper.
            ContextCompat.registerReceiver(getContext(), mCellBroadcastReceiver,
                    new IntentFilter("ru.draritix.netmonitorpro.action.CELL_DATA"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Undoes the listener registration made in onCreate, so a destroyed fragment no longer gets
     * preference callbacks that would touch its views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // не слушать изменения общих настроек
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);

        mRelativeLayoutMain = view.findViewById(R.id.fragment_main);

        mTextViewTech = view.findViewById(R.id.fragment_main_textView_tech);
        mImageViewSignal = view.findViewById(R.id.fragment_main_imageView_signal);
        mImageViewVoice = view.findViewById(R.id.fragment_main_imageView_voice);
        mImageViewData = view.findViewById(R.id.fragment_main_imageView_data);
        mImageViewGps = view.findViewById(R.id.fragment_main_imageView_gps);
        mImageViewFdd = view.findViewById(R.id.fragment_main_imageView_fdd);
        mImageViewTdd = view.findViewById(R.id.fragment_main_imageView_tdd);
        mTextViewRssi = view.findViewById(R.id.fragment_main_txtView_rssi);
        mTextViewRssiValue = view.findViewById(R.id.fragment_main_txtView_rssi_value);
        mTextViewArfcn = view.findViewById(R.id.fragment_main_txtView_arfcn);
        mTextViewArfcnValue = view.findViewById(R.id.fragment_main_txtView_arfcn_value);
        mTextViewFreq = view.findViewById(R.id.fragment_main_txtView_freq);
        mTextViewFreqValue = view.findViewById(R.id.fragment_main_txtView_freq_value);
        mTextViewBw = view.findViewById(R.id.fragment_main_txtView_bw);
        mTextViewBwValue = view.findViewById(R.id.fragment_main_txtView_bw_value);
        mTextViewCaBwValue = view.findViewById(R.id.fragment_main_txtView_cabw_value);
        mTextViewRsrq = view.findViewById(R.id.fragment_main_txtView_rsrq);
        mTextViewRsrqValue = view.findViewById(R.id.fragment_main_txtView_rsrq_value);
        mTextViewRssnr = view.findViewById(R.id.fragment_main_txtView_rssnr);
        mTextViewRssnrValue = view.findViewById(R.id.fragment_main_txtView_rssnr_value);
        mTextViewNetTypeValue = view.findViewById(R.id.fragment_main_txtView_data_type_value);
        mTextViewMccMnc = view.findViewById(R.id.fragment_main_txtView_mcc_mnc);
        mTextViewMccMncValue = view.findViewById(R.id.fragment_main_txtView_mcc_mnc_value);
        mTextViewLacTac = view.findViewById(R.id.fragment_main_txtView_lac_tac);
        mTextViewLacTacValue = view.findViewById(R.id.fragment_main_txtView_lac_tac_value);
        mTextViewNode = view.findViewById(R.id.fragment_main_txtView_rnc_nodeb);
        mTextViewNodeValue = view.findViewById(R.id.fragment_main_txtView_rnc_nodeb_value);
        mTextViewCid = view.findViewById(R.id.fragment_main_txtView_cid);
        mTextViewCidValue = view.findViewById(R.id.fragment_main_txtView_cid_value);
        mTextViewPscPci = view.findViewById(R.id.fragment_main_txtView_psc_pci);
        mTextViewPscPciValue = view.findViewById(R.id.fragment_main_txtView_psc_pci_value);
        mTextViewCellName = view.findViewById(R.id.fragment_main_txtView_cell_name);
        mTextViewCellNameValue = view.findViewById(R.id.fragment_main_txtView_cell_name_value);
        mTextViewSimNetOperator = view.findViewById(R.id.fragment_main_txtView_sim_net_operator);
        mTextViewSimNetOperatorValue = view.findViewById(R.id.fragment_main_txtView_sim_net_operator_value);
        mTextViewGpsLatLong = view.findViewById(R.id.fragment_main_txtView_gps_latlong);
        mTextViewGpsLatLongValue = view.findViewById(R.id.fragment_main_txtView_gps_latlong_value);
        mTextViewTa = view.findViewById(R.id.fragment_main_dual_txtView_ta);
        mTextViewTaValue = view.findViewById(R.id.fragment_main_dual_txtView_ta_value);
        mTextViewDistance = view.findViewById(R.id.fragment_main_txtView_distance);
        mTextViewDistanceValue = view.findViewById(R.id.fragment_main_txtView_distance_value);
        mTextViewNeigborsNo = view.findViewById(R.id.fragment_main_textView_neighbors_number);
        mTextViewNeigborsTech = view.findViewById(R.id.fragment_main_textView_neighbors_tech);
        mTextViewNeigborsArfcn = view.findViewById(R.id.fragment_main_textView_neighbors_arfcn);
        mTextViewNeigborsRssi = view.findViewById(R.id.fragment_main_textView_neighbors_rssi);
        mTextViewNeigborsCid = view.findViewById(R.id.fragment_main_textView_neighbors_cid);
        mListViewNeighbors = view.findViewById(R.id.fragment_main_listView_neighbors);

        // Every view field is looked up above before initView runs, since it writes placeholders
        // into all of them. mListAdapter is still null here, so setTextAndBackgroundColor skips
        // its notifyDataSetChanged call.
        initView();

        mCellDataProcessor = CellDataProcessor.getInstance(getActivity().getApplicationContext());

        // The adapter shares mNeighbors. Later updates change that list and call
        // notifyDataSetChanged, with no new adapter.
        mListAdapter = new NeigborsAdapter(mNeighbors);
        mListViewNeighbors.setAdapter(mListAdapter);

        // Built here but registered only in onResume, which runs after onCreateView, so the field
        // is already set when registration happens.
        mCellBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // получить из Intent новые данные

                mBroadcastReport = intent.getParcelableExtra("Report");

                // Both lists are cleared first. If a broadcast omits one SIM's neighbours, that
                // list stays empty instead of keeping the previous entries.
                mBroadcastNeighbors[0].clear();
                mBroadcastNeighbors[1].clear();
                ArrayList<Neighbor> list1 = intent.getParcelableArrayListExtra("Neighbors1");
                if(list1 != null) mBroadcastNeighbors[0].addAll(list1);
                ArrayList<Neighbor> list2 = intent.getParcelableArrayListExtra("Neighbors2");
                if(list2 != null) mBroadcastNeighbors[1].addAll(list2);

                // Names and records are overwritten on every broadcast, so what is shown always
                // comes from the latest delivery, not a merge of several.
                mBroadcastOperatorName[0] = intent.getStringExtra("OperatorName1");
                mBroadcastOperatorName[1] = intent.getStringExtra("OperatorName2");

                mBroadcastBtsRecord[0] = intent.getParcelableExtra("BtsRecord1");
                mBroadcastBtsRecord[1] = intent.getParcelableExtra("BtsRecord2");

                // onReceive of a receiver registered without a handler runs on the main thread, so
                // setViewsData can touch the views directly.
                setViewsData();
            }
        };

        return view;
    }

    /**
     * Resets every value to placeholders and the status icons to the bad colour. It is called from
     * onCreateView before any data arrives, when there is no report, when the technology is -1,
     * and for an unknown technology code.
     */
    private void initView() {
        mTextViewTech.setText("");
        mTextViewRssi.setText("----");
        mTextViewRssiValue.setText("--");
        mTextViewArfcnValue.setText("--");
        mTextViewFreqValue.setText("--");
        mTextViewBwValue.setText("--");
        mTextViewCaBwValue.setText("--");
        mTextViewRsrq.setText("----");
        mTextViewRsrqValue.setText("--");
        mTextViewRssnr.setText("----");
        mTextViewRssnrValue.setText("--");
        mTextViewNetTypeValue.setText("----");
        mTextViewMccMncValue.setText("----");
        mTextViewLacTac.setText("----");
        mTextViewLacTacValue.setText("----");
        mTextViewNode.setText("----");
        mTextViewNodeValue.setText("----");
        mTextViewCid.setText("----");
        mTextViewCidValue.setText("----");
        mTextViewPscPci.setText("----");
        mTextViewPscPciValue.setText("----");
        mTextViewCellNameValue.setText("----");
        mTextViewSimNetOperatorValue.setText("---- / ----");
        mTextViewGpsLatLong.setText(R.string.geo_location);
        mTextViewGpsLatLongValue.setText("---- / ----");
        mTextViewTaValue.setText("---");
        mTextViewDistanceValue.setText("---");

        // The signal icon switches to the "off" drawable here. setViewsData restores the 4-bar
        // drawable whenever the report's technology is not -1.
        mImageViewSignal.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.ic_signal_cellular_off_black_24dp));
        mImageViewSignal.setColorFilter(AppThemeUtils
                .getThemeColor(getActivity(), R.attr.colorBadBright));
        mImageViewVoice.setColorFilter(AppThemeUtils
                .getThemeColor(getActivity(), R.attr.colorBadBright));
        mImageViewData.setColorFilter(AppThemeUtils
                .getThemeColor(getActivity(), R.attr.colorBadBright));
        mImageViewGps.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.ic_gps_off_black_24dp));
        mImageViewGps.setColorFilter(AppThemeUtils
                .getThemeColor(getActivity(), R.attr.colorBadBright));

        // Ends by reapplying the theme colours, so a reset also takes the current high-contrast
        // choice.
        setTextAndBackgroundColor();
    }

    /**
     * Applies the normal or the high-contrast set of colours to labels, values, background and the
     * FDD/TDD icons. It runs from initView and whenever the "HighContrast" preference changes.
     */
    private void setTextAndBackgroundColor() {
        mTextColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);
        mTextValueColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);
        int backgroundColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBackgroundNormal);

        // настройки цветов текста и фона для высококонтрастного варианта
        if(mSettings != null && mSettings.isHighContrast()) {
            mTextColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextForHighContrast);
            mTextValueColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextValueHighContrast);
            backgroundColor = AppThemeUtils
                    .getThemeColor(getActivity(), R.attr.colorBackgroundHighContrast);
        }

        mTextViewRssi.setTextColor(mTextColor);
        mTextViewArfcn.setTextColor(mTextColor);
        mTextViewFreq.setTextColor(mTextColor);
        mTextViewBw.setTextColor(mTextColor);
        mTextViewCaBwValue.setTextColor(mTextValueColor);
        mTextViewRsrq.setTextColor(mTextColor);
        mTextViewRssnr.setTextColor(mTextColor);
        mTextViewMccMnc.setTextColor(mTextColor);
        mTextViewMccMncValue.setTextColor(mTextValueColor);
        mTextViewLacTac.setTextColor(mTextColor);
        mTextViewLacTacValue.setTextColor(mTextValueColor);
        mTextViewNode.setTextColor(mTextColor);
        mTextViewNodeValue.setTextColor(mTextValueColor);
        mTextViewCid.setTextColor(mTextColor);
        mTextViewCidValue.setTextColor(mTextValueColor);
        mTextViewPscPci.setTextColor(mTextColor);
        mTextViewPscPciValue.setTextColor(mTextValueColor);
        mTextViewCellName.setTextColor(mTextColor);
        mTextViewCellNameValue.setTextColor(mTextValueColor);
        mTextViewSimNetOperator.setTextColor(mTextColor);
        mTextViewGpsLatLong.setTextColor(mTextColor);
        mTextViewGpsLatLongValue.setTextColor(mTextValueColor);
        mTextViewTa.setTextColor(mTextColor);
        mTextViewTaValue.setTextColor(mTextValueColor);
        mTextViewDistance.setTextColor(mTextColor);
        mTextViewDistanceValue.setTextColor(mTextValueColor);
        mTextViewNeigborsNo.setTextColor(mTextValueColor);
        mTextViewNeigborsTech.setTextColor(mTextValueColor);
        mTextViewNeigborsArfcn.setTextColor(mTextValueColor);
        mTextViewNeigborsRssi.setTextColor(mTextValueColor);
        mTextViewNeigborsCid.setTextColor(mTextValueColor);

        mRelativeLayoutMain.setBackgroundColor(backgroundColor);

        // Both duplex icons start in the dim colorFddTdd colour; setDuplex later lights the one
        // that matches the current band.
        final int fddTddColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorFddTdd);
        mImageViewFdd.setColorFilter(fddTddColor);
        mImageViewTdd.setColorFilter(fddTddColor);

        // Redraws the neighbour rows, which read mTextColor and mTextValueColor in getView, so
        // they take the new colours.
        if(mListAdapter != null) mListAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every view from the stored broadcast fields for mActiveSim. With a report, a
     * technology of -1 resets the cell fields but still runs the GPS, location and distance parts;
     * with no report, everything resets. The operator line, cell name and neighbour list are
     * filled in both cases from the per-SIM arrays.
     */
    private void setViewsData() {
        Report report = mBroadcastReport;

        StringBuilder sb = new StringBuilder();

        if(report != null) {
            // A technology of -1 is treated as no serving cell: initView clears the cell fields,
            // and the switch below is skipped.
            if(report.getTech(mActiveSim) == -1) {
                initView();
            } else {
                // иконка звонка (2 - идет разговор)
                if (report.getCallState(mActiveSim) == 2) {
                    mImageViewVoice.setImageDrawable(mDrawableCall);
                    mImageViewVoice.setColorFilter(AppThemeUtils
                            .getThemeColor(getActivity(), R.attr.colorGoodBright));
                } else {
                    mImageViewVoice.setImageDrawable(mDrawableCallEnd);
                    mImageViewVoice.setColorFilter(AppThemeUtils
                            .getThemeColor(getActivity(), R.attr.colorSosoBright));
                }

                // иконка данных (2 - соединение установлено)
                if (report.getDataState(mActiveSim) == 2) {
                    // With the data state at 2, the icon gets the good colour when either of the
                    // two lowest bits of getDataAct is set, and the medium colour otherwise. For
                    // example, 1, 2 or 3 give good, and 0 or 4 give medium. Any other data state
                    // gives the bad colour.
                    if((report.getDataAct(mActiveSim) & 3) != 0){
                        mImageViewData.setColorFilter(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorGoodBright));
                    } else {
                        mImageViewData.setColorFilter(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorSosoBright));
                    }
                } else {
                    mImageViewData.setColorFilter(AppThemeUtils
                            .getThemeColor(getActivity(), R.attr.colorBadBright));
                }

                mTextViewNetTypeValue
                        .setText(CellTools.getNetworkTypeName(report.getNetType(mActiveSim)));

                // нет данных
                String rssiStrig = "--";
                // Each string keeps its "--" placeholder unless the report value passes a check.
                // RSSI and RSRQ are used only when negative. RSSNR is used only when it is neither
                // 255 nor 1000 or above, and it is divided by the RSSNR correction setting, so 125
                // with a correction of 10 becomes "12.5".
                String rsrqStrig = "--";
                String ecIoStrig = "--";
                String ecNoStrig = "--";
                String snrString = "--";
                String dbmEvString = "--";
                String arfcnString = "--";
                // freq and arfcn stay -1 unless a technology branch derives them; a freq of 0 or
                // below later leaves the frequency field empty.
                int freq = -1;

                String bwString = "--";
                String caBwString = "--";

                int arfcn = -1;

                // TA placeholder, replaced only in the GSM and LTE branches and only when the
                // report has a TA.
                String taString = "---";

                // RSSI
                if (report.getRssi(mActiveSim) < 0) rssiStrig = Integer.toString(report.getRssi(mActiveSim));

                // RSRQ
                if (report.getRsrq(mActiveSim) < 0) rsrqStrig = Integer.toString(report.getRsrq(mActiveSim));

                // ECIO
                if (report.getRsrq(mActiveSim) < 0) {
                    // EcIo is taken from the RSRQ slot in tenths of a dB, so -85 becomes "-8.5".
                    ecIoStrig = String.format(Locale.US, "%.1f", report.getRsrq(mActiveSim) / 10f);
                }

                // ECNO
                if (report.getRsrq(mActiveSim) < 0 && report.getRsrq(mActiveSim) > -160) {
                    // EcNo uses the same slot only when it lies strictly between -160 and 0.
                    // CellTools.ecnoNormalize adjusts it first, and then it is divided by ten in
                    // the same way.
                    ecNoStrig = String.format(Locale.US, "%.1f",
                            CellTools.ecnoNormalize(report.getRsrq(mActiveSim)) / 10f);
                }

                // RSSNR
                if (report.getRssnr(mActiveSim) != 255 && report.getRssnr(mActiveSim) < 1000)
                    snrString = String.format(Locale.US, "%.1f", report.getRssnr(mActiveSim)
                            / mSettings.getRssnrCorrection());

                // EcIoEv
                if (report.getEcIoEv(mActiveSim) < 0) {
                    // EcIoEv is likewise in tenths and is shown only when negative.
                    dbmEvString = String.format(Locale.US, "%.1f", report.getEcIoEv(mActiveSim) / 10f);
                }

                // ARFCN
                if(report.getArfcn(mActiveSim) >= 0 && report.getArfcn(mActiveSim) != Integer.MAX_VALUE) {
                    arfcnString = Integer.toString(report.getArfcn(mActiveSim));
                    arfcn = report.getArfcn(mActiveSim);
                }

                // иконка уровня приема, установить цвет в любом случае
                mImageViewSignal.setImageDrawable(ContextCompat.getDrawable(mAppContext,
                        R.drawable.ic_signal_cellular_4_bar_black_24dp));
                // Set to the bad colour first. Each known technology below replaces it with a
                // colour from its signal level, and the default branch resets it through initView.
                mImageViewSignal.setColorFilter(AppThemeUtils
                        .getThemeColor(getActivity(), R.attr.colorBadBright));
                mImageViewSignal.invalidate();

                // 1 - GSM, 2 - WCDMA, 3 - LTE, 4 - CDMA, 5 - NR
                switch (report.getTech(mActiveSim)) {
                    // Codes follow the comment above. Each branch relabels the three signal rows
                    // and the LAC/TAC, node, cell-id and PSC/PCI rows for its technology, so a
                    // change of technology never leaves stale labels.
                    case 1:
                        if (arfcn > 0) {
                            // With the PCS-1900 setting on, ARFCNs 512 to 810 are converted as
                            // PCS-1900 downlink; every other positive ARFCN uses the GSM
                            // conversion. ARFCN 0 gives no frequency because of the arfcn > 0
                            // check.
                            if (arfcn > 511 && arfcn < 811 && mSettings.isPcs1900()) {
                                freq = RfBand.getPcs1900DlFreqFromArfcn(arfcn);
                            } else {
                                freq = RfBand.getGsmDlFreqFromArfcn(arfcn);
                            }
                        }

                        // The GSM TA is shown with an upper bound of (TA + 1) * 550 followed by
                        // the report_details_meters string. TA 3 gives "3 (<2200", then that
                        // string, then ")".
                        if (report.getTa(mActiveSim) != Integer.MAX_VALUE) {
                            sb.setLength(0);
                            sb.append(report.getTa(mActiveSim));
                            sb.append(" (<");
                            sb.append(((report.getTa(mActiveSim) + 1) * 550));
                            sb.append(mAppContext.getString(R.string.report_details_meters));
                            sb.append(")");
                            taString = sb.toString();
                        }

                        // GSM shows no quality values, so the RSRQ and RSSNR rows revert to
                        // placeholders each time and do not keep what an earlier LTE or NR update
                        // wrote.
                        mTextViewRssi.setText("RSSI");
                        mTextViewRssiValue.setText(rssiStrig + " dBm");
                        mTextViewRsrq.setText("----");
                        mTextViewRssnr.setText("----");
                        mTextViewRsrqValue.setText("--");
                        mTextViewRssnrValue.setText("--");

                        // Duplex comes from the band of the raw report ARFCN, not from the
                        // filtered arfcn local, and the GSM colour lights the matching icon.
                        setDuplex(RfBand.getGsmBandFromArfcn(report.getArfcn(mActiveSim)).getDuplex(),
                                AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));

                        // A band of "-1" shows the technology name. Otherwise the label is a
                        // one-letter prefix plus the trimmed band, cut to six characters: band
                        // "900" gives "G900", and "123456789" gives "G12345".
                        if (report.getBand(mActiveSim).equals(Integer.toString(-1))) {
                            mTextViewTech.setText("GSM");
                        } else {
                            sb.setLength(0);
                            sb.append("G");
                            sb.append(report.getBand(mActiveSim).trim());
                            if (sb.length() > 6) sb.delete(6, sb.length());
                            mTextViewTech.setText(sb.toString());
                        }
                        mTextViewTech.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorGsm));
                        mTextViewNetTypeValue.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorGsm));

                        // LAC and CID are shown raw; the node and PSC/PCI rows do not apply to GSM
                        // and are set to placeholders.
                        mTextViewLacTac.setText("LAC");
                        if (report.getLacTac(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewLacTacValue.setText(Integer.toString(report.getLacTac(mActiveSim)));
                        } else {
                            mTextViewLacTacValue.setText("----");
                        }
                        mTextViewCid.setText("CID");
                        mTextViewNode.setText("----");
                        mTextViewNodeValue.setText("----");
                        mTextViewPscPci.setText("----");
                        mTextViewPscPciValue.setText("----");
                        if(report.getCid(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewCidValue.setText(Integer.toString(report.getCid(mActiveSim)));
                        } else {
                            mTextViewCidValue.setText("----");
                        }

                        // A transparent result from getRssiColorThemed is treated as having no
                        // colour for this level, so the icon falls back to the bad colour and
                        // stays visible.
                        int color = CellTools.getRssiColorThemed(getActivity(),
                                1, report.getRssi(mActiveSim), 1);
                        if(color == ContextCompat.getColor(mAppContext, android.R.color.transparent)) {
                            color = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
                        }
                        mImageViewSignal.setColorFilter(color);

                        break;
                    case 2:
                        // WCDMA puts RSCP in the first row and EcNo in the second, and it clears
                        // the third row.
                        if (arfcn > 0) freq = RfBand.getUmtsDlFreqFromArfcn(arfcn);

                        mTextViewRssi.setText("RSCP");
                        mTextViewRssiValue.setText(rssiStrig + " dBm");
                        mTextViewRsrq.setText("EcNo");
                        mTextViewRsrqValue.setText(ecNoStrig + " dB");
                        mTextViewRssnr.setText("----");
                        mTextViewRssnrValue.setText("--");

                        setDuplex(RfBand.getUmtsBandFromArfcn(report.getArfcn(mActiveSim)).getDuplex(),
                                AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));

                        if (report.getBand(mActiveSim).equals(Integer.toString(-1))) {
                            mTextViewTech.setText("WCDMA");
                        } else {
                            sb.setLength(0);
                            sb.append("U");
                            sb.append(report.getBand(mActiveSim).trim());
                            if (sb.length() > 6) sb.delete(6, sb.length());
                            mTextViewTech.setText(sb.toString());
                        }
                        mTextViewTech.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorWcdma));
                        mTextViewNetTypeValue.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorWcdma));

                        mTextViewLacTac.setText("LAC");
                        if (report.getLacTac(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewLacTacValue.setText(Integer.toString(report.getLacTac(mActiveSim)));
                        } else {
                            mTextViewLacTacValue.setText("----");
                        }
                        mTextViewCid.setText("CID");

                        // The RNC Id row shows the report's node field, with "----" when it is
                        // Integer.MAX_VALUE.
                        mTextViewNode.setText("RNC Id");
                        if (report.getNodeId(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewNodeValue.setText(Integer.toString(report.getNodeId(mActiveSim)));
                        } else {
                            mTextViewNodeValue.setText("----");
                        }
                        if(report.getCid(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewCidValue.setText(Integer.toString(report.getCid(mActiveSim)));
                        } else {
                            mTextViewCidValue.setText("----");
                        }

                        mTextViewPscPci.setText("PSC");

                        // A PSC of -1 or Integer.MAX_VALUE counts as absent.
                        if (report.getBsicPscPci(mActiveSim) != Integer.MAX_VALUE
                                && report.getBsicPscPci(mActiveSim) != -1) {
                            mTextViewPscPciValue.setText(Integer.toString(report.getBsicPscPci(mActiveSim)));
                        } else {
                            mTextViewPscPciValue.setText("----");
                        }

                        color = CellTools.getRssiColorThemed(getActivity(),
                                2, report.getRssi(mActiveSim), 1);
                        if(color == ContextCompat.getColor(mAppContext, android.R.color.transparent)) {
                            color = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
                        }
                        mImageViewSignal.setColorFilter(color);

                        break;
                    case 3: {
                        // LTE derives its downlink frequency from the report ARFCN when it is
                        // positive.
                        if (arfcn > 0) freq = RfBand.getLteDlFreqFromArfcn(arfcn);

                        // The LTE TA is first scaled by the TA correction setting, and the int
                        // casts drop fractions. TA 4 with a correction of 1 gives "4 (<390"
                        // because 5 * 78.12 is 390.6.
                        if (report.getTa(mActiveSim) != Integer.MAX_VALUE) {
                            float rrcTa = report.getTa(mActiveSim) * mSettings.getTaCorrection();
                            sb.setLength(0);

                            // убрать десятые
                            sb.append((int) rrcTa);
                            sb.append(" (<");
                            sb.append((int) ((rrcTa + 1) * 78.12));
                            sb.append(mAppContext.getString(R.string.report_details_meters));
                            sb.append(")");
                            taString = sb.toString();
                        }

                        // The bandwidth is divided by 1000 and shown with no decimals, so 20000
                        // shows "20".
                        if (report.getBw(mActiveSim) != Integer.MAX_VALUE)
                            bwString = String.format(Locale.US, "%.0f", report.getBw(mActiveSim) / 1000.0);

                        // Carrier-aggregation widths become a bracketed list: {20000, 10000} gives
                        // "[20,10]". The loop's trailing comma is deleted before the closing
                        // bracket. An empty array leaves "--".
                        if (report.getCaChBws(mActiveSim).length > 0) {
                            sb.setLength(0);
                            sb.append('[');
                            for (int i = 0; i < report.getCaChBws(mActiveSim).length; i++) {
                                int bw = report.getCaChBws(mActiveSim)[i];
                                sb.append(String.format(Locale.US, "%.0f", bw / 1000.0));
                                sb.append(',');
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            sb.append(']');
                            caBwString = sb.toString();
                        }

                        mTextViewRssi.setText("RSRP");
                        mTextViewRsrq.setText("RSRQ");
                        mTextViewRssnr.setText("RSSNR");

                        // When the report has NR values, CSI values are preferred and SS values
                        // are the fallback. Each LTE value is then followed by "/" and the NR
                        // value in the NR colour. With no NR RSRP at all, only the LTE values with
                        // their units are shown.
                        int csiRsrp = report.getCsiRsrp(mActiveSim);
                        if (csiRsrp == Integer.MAX_VALUE) csiRsrp = report.getSsRsrp(mActiveSim);
                        if (csiRsrp == Integer.MAX_VALUE) {
                            mTextViewRssiValue.setText(rssiStrig + " dBm");
                            mTextViewRsrqValue.setText(rsrqStrig + " dB");
                            mTextViewRssnrValue.setText(snrString + " dB");
                        } else {
                            int csiRsrq = report.getCsiRsrq(mActiveSim);
                            if (csiRsrq == Integer.MAX_VALUE) csiRsrq = report.getSsRsrq(mActiveSim);

                            int csiSinr = report.getCsiSinr(mActiveSim);
                            if (csiSinr == Integer.MAX_VALUE) csiSinr = report.getSsSinr(mActiveSim);

                            String rsrpValue = "";
                            String rsrqValue = "";
                            String sinrValue = "";

                            // An NR part is appended only for a negative RSRP or RSRQ and for a
                            // SINR in -23..40. For example, "-95" and -88 give "-95/-88", and the
                            // span starts after the LTE string, so it colours "/-88" only.
                            if (csiRsrp < 0) rsrpValue = "/" + Integer.toString(csiRsrp);
                            if (csiRsrq < 0) rsrqValue = "/" + Integer.toString(csiRsrq);
                            if (csiSinr >= -23 && csiSinr <= 40)
                                sinrValue = "/" + Integer.toString(csiSinr);

                            ForegroundColorSpan fcsNr = new ForegroundColorSpan(AppThemeUtils
                                    .getThemeColor(getActivity(), R.attr.colorNrRssi));

                            SpannableString rssi5gSs = new SpannableString(rssiStrig + rsrpValue);
                            rssi5gSs.setSpan(fcsNr, rssiStrig.length(), rssi5gSs.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTextViewRssiValue.setText(rssi5gSs);

                            SpannableString rsrq5gSs = new SpannableString(rsrqStrig + rsrqValue);
                            rsrq5gSs.setSpan(fcsNr, rsrqStrig.length(), rsrq5gSs.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTextViewRsrqValue.setText(rsrq5gSs);

                            SpannableString sinr5gSs = new SpannableString(snrString + sinrValue);
                            sinr5gSs.setSpan(fcsNr, snrString.length(), sinr5gSs.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTextViewRssnrValue.setText(sinr5gSs);
                        }

                        // Duplex icons are lit in the LTE colour according to the band of the
                        // report ARFCN.
                        setDuplex(RfBand.getLteBandFromArfcn(report.getArfcn(mActiveSim)).getDuplex(),
                                AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));

                        if (report.getBand(mActiveSim).equals(Integer.toString(-1))) {
                            mTextViewTech.setText("LTE");
                        } else {
                            sb.setLength(0);
                            sb.append("L");
                            sb.append(report.getBand(mActiveSim).trim());
                            if (sb.length() > 6) sb.delete(6, sb.length());
                            mTextViewTech.setText(sb.toString());
                        }
                        mTextViewTech.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorLteRssi));
                        mTextViewNetTypeValue.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorLteRssi));

                        mTextViewLacTac.setText("TAC");
                        if (report.getLacTac(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewLacTacValue.setText(Integer.toString(report.getLacTac(mActiveSim)));
                        } else {
                            mTextViewLacTacValue.setText("----");
                        }

                        // The node row shows the eNB id and the cell id separated by a space, with
                        // "--- " or "--" standing in for a missing part.
                        mTextViewNode.setText("eNb CI");
                        mTextViewCid.setText("ECI");

                        String nodeString;
                        if (report.getNodeId(mActiveSim) != Integer.MAX_VALUE) {
                            nodeString = Integer.toString(report.getNodeId(mActiveSim));
                        } else {
                            nodeString = "--- ";
                        }
                        if (report.getCid(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewNodeValue.setText(nodeString + " "
                                    + Integer.toString(report.getCid(mActiveSim)));
                        } else {
                            mTextViewNodeValue.setText(nodeString + "--");
                        }
                        // ECI is eNB id * 256 + cell id, shown only when both parts are present.
                        // For example, 123456 and 7 give 31604743, or 0x1E24007 with the hex
                        // setting.
                        if (report.getNodeId(mActiveSim) != Integer.MAX_VALUE && report.getCid(mActiveSim) != Integer.MAX_VALUE) {
                            String eciFormat = mSettings.isEciHex() ? "0x%07X" : "%d";
                            mTextViewCidValue.setText(String.format(Locale.US, eciFormat,
                                    (report.getNodeId(mActiveSim) * 256 + report.getCid(mActiveSim))));
                        } else {
                            mTextViewCidValue.setText("----");
                        }
                        mTextViewPscPci.setText("PCI");
                        if (report.getBsicPscPci(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewPscPciValue.setText(Integer.toString(report.getBsicPscPci(mActiveSim)));
                        } else {
                            mTextViewPscPciValue.setText("----");
                        }

                        color = CellTools.getRssiColorThemed(getActivity(),
                                3, report.getRssi(mActiveSim), 1);
                        if(color == ContextCompat.getColor(mAppContext, android.R.color.transparent)) {
                            color = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
                        }
                        mImageViewSignal.setColorFilter(color);

                        break;
                    }
                    // CDMA puts EcIo and EcIoEv in the second and third rows. No band-based duplex
                    // is used, so setDuplex receives DUPLEX_UNKNOWN and both icons stay dim.
                    case 4:
                        mTextViewRssi.setText("RSSI");
                        mTextViewRssiValue.setText(rssiStrig + " dBm");
                        mTextViewRsrq.setText("EcIo");
                        mTextViewRsrqValue.setText(ecIoStrig + " dB");
                        mTextViewRssnr.setText("EcIoEv");
                        mTextViewRssnrValue.setText(dbmEvString + " dB");

                        setDuplex(RfBand.DUPLEX_UNKNOWN, AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));

                        if (report.getBand(mActiveSim).equals(Integer.toString(-1))) {
                            mTextViewTech.setText("CDMA");
                        } else {
                            sb.setLength(0);
                            sb.append("C");
                            sb.append(report.getBand(mActiveSim).trim());
                            if (sb.length() > 6) sb.delete(6, sb.length());
                            mTextViewTech.setText(sb.toString());
                        }
                        mTextViewTech.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorWcdma));
                        mTextViewNetTypeValue.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorWcdma));

                        // The CDMA SID, NID and BID reuse the LAC, node and cell-id rows, and the
                        // PSC/PCI row is cleared.
                        mTextViewLacTac.setText("SID");
                        if (report.getLacTac(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewLacTacValue.setText(Integer.toString(report.getLacTac(mActiveSim)));
                        } else {
                            mTextViewLacTacValue.setText("----");
                        }

                        mTextViewNode.setText("NID");
                        mTextViewCid.setText("BID");
                        if (report.getNodeId(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewNodeValue.setText(Integer.toString(report.getNodeId(mActiveSim)));
                        } else {
                            mTextViewNodeValue.setText("----");
                        }
                        if (report.getCid(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewCidValue.setText(Integer.toString(report.getCid(mActiveSim)));
                        } else {
                            mTextViewCidValue.setText("----");
                        }
                        mTextViewPscPci.setText("----");
                        mTextViewPscPciValue.setText("----");

                        color = CellTools.getRssiColorThemed(getActivity(),
                                4, report.getRssi(mActiveSim), 1);
                        if(color == ContextCompat.getColor(mAppContext, android.R.color.transparent)) {
                            color = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
                        }
                        mImageViewSignal.setColorFilter(color);

                        break;
                    case 5: {
                        // NR uses its own ARFCN, band, TAC, NCI and PCI fields instead of the
                        // common ones read above.
                        if (report.getNrArfcn(mActiveSim) >= 0 && report.getNrArfcn(mActiveSim) != Integer.MAX_VALUE) {
                            arfcnString = Integer.toString(report.getNrArfcn(mActiveSim));
                            arfcn = report.getNrArfcn(mActiveSim);
                        }

                        if (arfcn > 0)
                            freq = RfBand.getNrDlFreqFromArfcn(arfcn);

                        // CSI values are preferred, with SS values used when the CSI value is
                        // Integer.MAX_VALUE.
                        int csiRsrp = report.getCsiRsrp(mActiveSim);
                        if (csiRsrp == Integer.MAX_VALUE) csiRsrp = report.getSsRsrp(mActiveSim);

                        int csiRsrq = report.getCsiRsrq(mActiveSim);
                        if (csiRsrq == Integer.MAX_VALUE) csiRsrq = report.getSsRsrq(mActiveSim);

                        int csiSinr = report.getCsiSinr(mActiveSim);
                        if (csiSinr == Integer.MAX_VALUE) csiSinr = report.getSsSinr(mActiveSim);

                        // при отсутствии значений NR показать общие значения
                        String rsrpValue = rssiStrig;
                        // Unlike the LTE branch, NR values replace the common strings instead of
                        // following them. Each one falls back to the common value when the NR
                        // value is out of range.
                        String rsrqValue = rsrqStrig;
                        String sinrValue = snrString;

                        if (csiRsrp < 0) rsrpValue = Integer.toString(csiRsrp);

                        if (csiRsrq < 0) rsrqValue = Integer.toString(csiRsrq);

                        if (csiSinr >= -23 && csiSinr <= 40)
                            sinrValue = Integer.toString(csiSinr);

                        mTextViewRssi.setText("RSRP");
                        mTextViewRssiValue.setText(rsrpValue + " dBm");
                        mTextViewRsrq.setText("RSRQ");
                        mTextViewRsrqValue.setText(rsrqValue + " dB");
                        mTextViewRssnr.setText("SINR");
                        mTextViewRssnrValue.setText(sinrValue + " dB");

                        // Duplex comes from the band of the NR ARFCN and is lit in the NR colour.
                        setDuplex(RfBand.getNrBandFromArfcn(report.getNrArfcn(mActiveSim)).getDuplex(),
                                AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));

                        if (report.getNrBand(mActiveSim).equals(Integer.toString(-1))) {
                            mTextViewTech.setText("NR");
                        } else {
                            sb.setLength(0);
                            sb.append("N");
                            sb.append(report.getNrBand(mActiveSim).trim());
                            if (sb.length() > 6) sb.delete(6, sb.length());
                            mTextViewTech.setText(sb.toString());
                        }
                        mTextViewTech.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorNrRssi));
                        mTextViewNetTypeValue.setTextColor(AppThemeUtils
                                .getThemeColor(getActivity(), R.attr.colorNrRssi));

                        mTextViewLacTac.setText("TAC");
                        if (report.getNrTac(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewLacTacValue.setText(Integer.toString(report.getNrTac(mActiveSim)));
                        } else {
                            mTextViewLacTacValue.setText("----");
                        }

                        mTextViewNode.setText("gNB CI");
                        mTextViewCid.setText("NCI");

                        // cidShift is 2 to the power (36 - gNB length setting). With a length of
                        // 24 it is 4096, so NCI 4096005 splits by division and remainder into gNB
                        // 1000 and cell 5.
                        int cidShift = (int)Math.pow(2, 36 - mSettings.getgNbLength());
                        String gnbText = "---";
                        String cidText = "--";
                        if (report.getNrNci(mActiveSim) != Long.MAX_VALUE) {
                            gnbText = Long.toString(report.getNrNci(mActiveSim) / cidShift);
                            cidText = Long.toString(report.getNrNci(mActiveSim) % cidShift);
                        }

                        mTextViewNodeValue.setText(gnbText + " " + cidText);
                        if (report.getNrNci(mActiveSim) != Long.MAX_VALUE) {
                            // The full NCI is shown in decimal, or as nine hex digits with the hex
                            // setting.
                            String nrCidFormat = mSettings.isEciHex() ? "0x%09X" : "%d";
                            mTextViewCidValue.setText(String.format(Locale.US, nrCidFormat,
                                    report.getNrNci(mActiveSim)));
                        } else {
                            mTextViewCidValue.setText("----");
                        }
                        mTextViewPscPci.setText("PCI");
                        if (report.getNrPci(mActiveSim) != Integer.MAX_VALUE) {
                            mTextViewPscPciValue.setText(Integer.toString(report.getNrPci(mActiveSim)));
                        } else {
                            mTextViewPscPciValue.setText("----");
                        }

                        // The signal colour comes from the NR RSRP after the SS fallback, not from
                        // the report RSSI.
                        color = CellTools.getRssiColorThemed(getActivity(),
                                5, csiRsrp, 1);
                        if(color == ContextCompat.getColor(mAppContext, android.R.color.transparent)) {
                            color = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
                        }
                        mImageViewSignal.setColorFilter(color);

                        break;
                    }
                    // For an unknown technology code, initView resets the views; the common part
                    // below still writes its strings afterwards.
                    default:
                        initView();
                        break;
                }

                // These common fields are written after the switch for every code, so they
                // overwrite what initView set in the default branch.
                mTextViewArfcnValue.setText(arfcnString);

                mTextViewBwValue.setText(bwString);
                mTextViewCaBwValue.setText(caBwString);

                // freq is divided by 1000 for the MHz display, so 1842500 gives "1842.5 MHz"; a
                // freq of 0 or below empties the field.
                if (freq > 0)
                    mTextViewFreqValue.setText(String.format(Locale.US, "%.1f MHz", freq / 1000.0));
                else
                    mTextViewFreqValue.setText("");

                mTextViewTaValue.setText(taString);

                // MCC and MNC must both lie in 0..999. An MNC below 100 is zero-padded to two
                // digits and any other to three, so 250/1 gives "250 01" and 310/260 gives "310
                // 260".
                int mcc = report.getMcc(mActiveSim);
                int mnc = report.getMnc(mActiveSim);
                if (mcc < 0 || mcc >= 1000 || mnc < 0 || mnc >= 1000) {
                    mTextViewMccMncValue.setText("----");
                } else {
                    if (mnc < 100) {
                        mTextViewMccMncValue.setText(String.format(Locale.US, "%03d %02d",
                                report.getMcc(mActiveSim), report.getMnc(mActiveSim)));
                    } else {
                        mTextViewMccMncValue.setText(String.format(Locale.US, "%03d %03d",
                                report.getMcc(mActiveSim), report.getMnc(mActiveSim)));
                    }
                }
            }

            // статус службы геолокации
            if(!App.getInstance().isLocationEnabled()) {
                // The GPS icon shows off whenever location services are disabled, whatever the
                // report says; otherwise it shows fixed when getGps() is 1 and not-fixed for any
                // other value.
                mImageViewGps.setImageDrawable(mDrawableGpsOff);
                mImageViewGps.setColorFilter(AppThemeUtils
                        .getThemeColor(getActivity(), R.attr.colorBadBright));
            } else if(report.getGps() == 1) {
                mImageViewGps.setImageDrawable(mDrawableGpsFixed);
                mImageViewGps.setColorFilter(AppThemeUtils
                        .getThemeColor(getActivity(), R.attr.colorGoodBright));
            } else {
                mImageViewGps.setImageDrawable(mDrawableGpsNotFixed);
                mImageViewGps.setColorFilter(AppThemeUtils
                        .getThemeColor(getActivity(), R.attr.colorSosoBright));
            }

            // данные геолокации
            boolean locationIsOk = report.isLocationOk(10000, mSettings.getNetLocationPrecision());
            // The location check receives 10000 and the network-location precision setting. When
            // it passes, the coordinates are shown to six decimals, and the label names GPS or
            // network data according to getGps().
            if(locationIsOk) {
                sb.setLength(0);
                sb.append(String.format(Locale.US, "%.6f", report.getLat()));
                sb.append(" / ");
                sb.append(String.format(Locale.US, "%.6f", report.getLong()));
                mTextViewGpsLatLongValue.setText(sb.toString());
                if(report.getGps() == 1) {
                    mTextViewGpsLatLong.setText(R.string.gps_data);
                } else {
                    mTextViewGpsLatLong.setText(R.string.net_location_data);
                }
            } else {
                mTextViewGpsLatLong.setText(R.string.geo_location);
                mTextViewGpsLatLongValue.setText("---- / ----");
            }

            String distanceString = "---";
            // The distance needs this SIM's BtsRecord, a passing location check and cell
            // coordinates other than Double.MAX_VALUE. Location.distanceBetween writes the
            // distance in metres into res[0], which is shown with no decimals.
            if (mBroadcastBtsRecord[mActiveSim - 1] != null
                    && locationIsOk
                    && mBroadcastBtsRecord[mActiveSim - 1].getCellLat() != Double.MAX_VALUE
                    && mBroadcastBtsRecord[mActiveSim - 1].getCellLong() != Double.MAX_VALUE) {
                float[] res = new float[2];
                Location.distanceBetween(report.getLat(), report.getLong(),
                        mBroadcastBtsRecord[mActiveSim - 1].getCellLat(),
                        mBroadcastBtsRecord[mActiveSim - 1].getCellLong(), res);
                distanceString = String.format(Locale.US, "%.0f", res[0])
                        + mAppContext.getString(R.string.report_details_meters);
            }
            mTextViewDistanceValue.setText(distanceString);

        } else {
            initView();
        }

        // данные SIM-карты
        sb.setLength(0);
        // This part runs even with no report, so the operator line always refreshes. It shows the
        // SIM's operator name, " / ", then the network operator name, with "----" in place of
        // either one when it is "-1" or when there is no report.
        if(!mBroadcastOperatorName[mActiveSim - 1].equals(Integer.toString(-1))) {
            sb.append(mBroadcastOperatorName[mActiveSim - 1]);
            sb.append(" / ");
        } else {
            sb.append("---- / ");
        }
        if(report == null || report.getNetOpName(mActiveSim).equals(Integer.toString(-1))) {
            sb.append("----");
        } else {
            sb.append(report.getNetOpName(mActiveSim));
        }
        mTextViewSimNetOperatorValue.setText(sb.toString());

        // имя обслуживающей соты
        if(mBroadcastBtsRecord[mActiveSim - 1] != null
                && mBroadcastBtsRecord[mActiveSim - 1].getCellName() != null) {
            // The cell name comes from this SIM's BtsRecord and falls back to "----" when there is
            // no record or no name.
            mTextViewCellNameValue.setText(mBroadcastBtsRecord[mActiveSim - 1].getCellName());
        } else {
            mTextViewCellNameValue.setText("----");
        }

        // данные соседних
        mNeighbors.clear();
        // Copies the active SIM's stored neighbours into the adapter's list; the notify call then
        // redraws the rows from it.
        mNeighbors.addAll(mBroadcastNeighbors[mActiveSim - 1]);
        mListAdapter.notifyDataSetChanged();
    }

    // duplex: 1 - FDD, 2 - TDD, иначе не определен
    private void setDuplex(int duplex, int bright) {
        // dark is the same colorFddTdd that setTextAndBackgroundColor applies, and bright is the
        // caller's technology colour. FDD or TDD lights one icon, and any other value leaves both
        // dark.
        int dark = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorFddTdd);
        switch (duplex) {
            case RfBand.DUPLEX_FDD:
                mImageViewFdd.setColorFilter(bright);
                mImageViewTdd.setColorFilter(dark);
                break;
            case RfBand.DUPLEX_TDD:
                mImageViewFdd.setColorFilter(dark);
                mImageViewTdd.setColorFilter(bright);
                break;
            default:
                mImageViewFdd.setColorFilter(dark);
                mImageViewTdd.setColorFilter(dark);
                break;

        }
    }

    /**
     * Only the "HighContrast" and "ActiveSim" keys have an effect; every other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("HighContrast")) {
            setTextAndBackgroundColor();
        }
        // One report holds both SIMs, so switching SIM redraws at once from the stored broadcast
        // data without waiting for the next delivery.
        if(key.equals("ActiveSim")) {
            if(mSettings != null) {
                mActiveSim = mSettings.getActiveSim();
                setViewsData();
            }
        }
    }

    /**
     * Updates arrive through mCellBroadcastReceiver, registered in onResume, so this TabFragment
     * hook and its counterpart below have no body.
     */
    @Override
    public void registerDataListener() {
    }

    @Override
    public void unregisterDataListener() {

    }

    /**
     * Binds each Neighbor in mNeighbors to a row that shows its number, technology with band,
     * ARFCN, signal level and cell id.
     */
    private class NeigborsAdapter extends ArrayAdapter<Neighbor> {
        public NeigborsAdapter(List<Neighbor> neighbors) {
            // Resource id 0 is never used for inflation, because getView inflates its own row
            // layout.
            super(getActivity(), 0, neighbors);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row is reused. Every text below is rewritten for each position, so a
            // reused row keeps no values from its previous position.
            if(view == null) {
                view = getActivity().getLayoutInflater()
                        .inflate(R.layout.fragment_main_neighbor_list_item, null);
            }

            TextView textViewItemNumber = view
                    .findViewById(R.id.fragment_main_listView_item_number);
            TextView textViewItemArfcn = view
                    .findViewById(R.id.fragment_main_listView_item_arfcn);
            TextView textViewItemTech = view
                    .findViewById(R.id.fragment_main_listView_item_tech);
            TextView textViewItemRssi = view
                    .findViewById(R.id.fragment_main_listView_item_rssi);
            TextView textViewItemId = view
                    .findViewById(R.id.fragment_main_listView_item_id);

            // Colours are read on each bind, so a high-contrast change takes effect as soon as
            // notifyDataSetChanged runs.
            textViewItemNumber.setTextColor(mTextColor);

            textViewItemRssi.setTextColor(mTextValueColor);
            textViewItemId.setTextColor(mTextValueColor);

            // Row numbers are one-based: position 0 shows "1".
            textViewItemNumber.setText(Integer.toString(position + 1));

            // The ARFCN is shown when non-negative and not Integer.MAX_VALUE, otherwise "--".
            int arfcn = mNeighbors.get(position).getArfcn();
            if (arfcn >= 0 && arfcn != Integer.MAX_VALUE)
                textViewItemArfcn.setText(Integer.toString(arfcn));
            else
                textViewItemArfcn.setText("--");

            // The cell id is shown only when positive, so 0 also displays as "--".
            int id = mNeighbors.get(position).getCidPscPci();
            if (id > 0 && id != Integer.MAX_VALUE)
                textViewItemId.setText(Integer.toString(id));
            else
                textViewItemId.setText("--");

            // The level is shown with " dBm" only when negative. It is also passed to
            // getRssiColorThemed below for the cell background.
            int rssi = mNeighbors.get(position).getRssi();
            if(rssi < 0) textViewItemRssi.setText(Integer.toString(rssi) + " dBm");
            else textViewItemRssi.setText("--");

            StringBuilder sb = new StringBuilder();

            // 1 - GSM, 2 - WCDMA, 3 - LTE, 4 - CDMA, 5 - NR
            switch (mNeighbors.get(position).getTech()) {
                // Unlike the main view, the band is neither trimmed nor cut to six characters, and
                // it is compared with "-1" ignoring case.
                case 1:
                    if (mNeighbors.get(position).getBand().equalsIgnoreCase(Integer.toString(-1))) {
                        textViewItemTech.setText("GSM");
                    } else {
                        sb.setLength(0);
                        sb.append("G");
                        sb.append(mNeighbors.get(position).getBand());
                        textViewItemTech.setText(sb.toString());
                    }
                    textViewItemTech.setTextColor(AppThemeUtils
                            .getThemeColor(getActivity(),R.attr.colorGsm));

                    // The signal cell's background is coloured by level for the technology; an
                    // unknown technology gets a transparent background in the default branch.
                    textViewItemRssi.setBackgroundColor(CellTools.getRssiColorThemed(
                            getActivity(), 1, rssi, 3));
                    break;

                case 2:
                    if (mNeighbors.get(position).getBand().equalsIgnoreCase(Integer.toString(-1))) {
                        textViewItemTech.setText("WCDMA");
                    } else {
                        sb.setLength(0);
                        sb.append("U");
                        sb.append(mNeighbors.get(position).getBand());
                        textViewItemTech.setText(sb.toString());
                    }
                    textViewItemTech.setTextColor(AppThemeUtils
                            .getThemeColor(getActivity(), R.attr.colorWcdma));

                    textViewItemRssi.setBackgroundColor(CellTools.getRssiColorThemed(
                            getActivity(), 2, rssi, 3));
                    break;

                case 3:
                    if (mNeighbors.get(position).getBand().equalsIgnoreCase(Integer.toString(-1))) {
                        textViewItemTech.setText("LTE");
                    } else {
                        sb.setLength(0);
                        sb.append("L");
                        sb.append(mNeighbors.get(position).getBand());
                        textViewItemTech.setText(sb.toString());
                    }
                    textViewItemTech.setTextColor(AppThemeUtils
                            .getThemeColor(getActivity(), R.attr.colorLteRssi));

                    textViewItemRssi.setBackgroundColor(CellTools.getRssiColorThemed(
                            getActivity(), 3, rssi, 3));
                    break;

                case 4:
                    if (mNeighbors.get(position).getBand().equalsIgnoreCase(Integer.toString(-1))) {
                        textViewItemTech.setText("CDMA");
                    } else {
                        sb.setLength(0);
                        sb.append("C");
                        sb.append(mNeighbors.get(position).getBand());
                        textViewItemTech.setText(sb.toString());
                    }
                    textViewItemTech.setTextColor(AppThemeUtils
                            .getThemeColor(getActivity(), R.attr.colorWcdma));

                    textViewItemRssi.setBackgroundColor(CellTools.getRssiColorThemed(
                            getActivity(), 4, rssi, 3));
                    break;

                case 5:
                    if (mNeighbors.get(position).getBand().equalsIgnoreCase(Integer.toString(-1))) {
                        textViewItemTech.setText("NR");
                    } else {
                        sb.setLength(0);
                        sb.append("N");
                        sb.append(mNeighbors.get(position).getBand());
                        textViewItemTech.setText(sb.toString());
                    }
                    textViewItemTech.setTextColor(AppThemeUtils
                            .getThemeColor(getActivity(), R.attr.colorNrRssi));

                    textViewItemRssi.setBackgroundColor(CellTools.getRssiColorThemed(
                            getActivity(), 5, rssi, 3));
                    break;

                default:
                    textViewItemTech.setText("--");
                    textViewItemTech.setTextColor(AppThemeUtils
                            .getThemeColor(getActivity(),R.attr.colorTextNormal));
                    textViewItemRssi.setBackgroundColor(ContextCompat
                            .getColor(mAppContext, android.R.color.transparent));
                    break;
            }

            // The same view is returned whether it was inflated here or recycled.
            return view;
        }
    }

}
