/*
 * Shows live cell data for two SIM slots side by side, plus the device location, using data that
 * arrives by broadcast. onCreateView binds every view and builds a receiver. onResume registers
 * that receiver for the cell-data action and onPause removes it, so updates arrive only while the
 * fragment is resumed. Each broadcast stores a Report, two operator names and two BtsRecords in
 * fields, then setViewsData redraws everything: the GPS row first, then for each SIM a switch on
 * its technology code that relabels and fills the rows, tints the signal icon and duplex markers,
 * and ends with MCC/MNC, distance, operator and cell name. initView resets slots to placeholders
 * through a bit mask, and a preference listener recolors the labels when the high-contrast key
 * changes.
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
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.Locale;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.RfBand;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * The preference listener is registered in onCreate and removed in onDestroy, so
 * onSharedPreferenceChanged can recolor the views whenever the high-contrast setting changes while
 * the fragment exists.
 */
public class MainFragmentDual extends TabFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "MainFragmentDual";

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private DataController.DataChangeListener mDataChangeListener;

	private CellDataProcessor mCellDataProcessor;
	private Settings mSettings;

	private RelativeLayout mRelativeLayoutMain;

	/**
	 * Views ending in 1 belong to the first SIM slot and those ending in 2 to the second. Each
	 * label view, such as mTextViewRssi1, is paired with a value view. The label text itself
	 * changes with the technology, for example RSSI, RSCP or RSRP for the first signal row.
	 */
	private ImageView mImageViewGps, mImageViewSim1, mImageViewVoice1, mImageViewData1, mImageViewSignal1,
			mImageViewSim2, mImageViewVoice2, mImageViewData2, mImageViewSignal2;
	/**
	 * The FDD and TDD markers; setDuplex tints one of them in the technology colour and the other
	 * in the neutral duplex colour.
	 */
	private AppCompatImageView mImageViewFdd1, mImageViewTdd1, mImageViewFdd2, mImageViewTdd2;
	/**
	 * Row views for both slots. Only the label views and the identifier value views get their
	 * colour from setTextAndBackgroundColor. The tech and network-type views are coloured per
	 * technology in setViewsData.
	 */
	private TextView mTextViewGpsLatLong, mTextViewGpsLatLongValue,
			mTextViewRssi1, mTextViewRssiValue1, mTextViewTech1, mTextViewNetTypeValue1,
			mTextViewArfcn1, mTextViewArfcnValue1, mTextViewFreq1, mTextViewFreqValue1,
			mTextViewBw1, mTextViewBwValue1, mTextViewCaBwValue1, mTextViewRsrq1, mTextViewRsrqValue1,
			mTextViewRssnr1, mTextViewRssnrValue1, mTextViewMccMnc1, mTextViewMccMncValue1,
			mTextViewLacTac1, mTextViewLacTacValue1, mTextViewNode1, mTextViewNodeValue1,
			mTextViewCid1, mTextViewCidValue1, mTextViewPscPci1, mTextViewPscPciValue1,
			mTextViewCellName1, mTextViewCellNameValue1, mTextViewSimNetOperator1, mTextViewSimNetOperatorValue1,
			mTextViewTa1, mTextViewTaValue1, mTextViewDistance1, mTextViewDistanceValue1,
			mTextViewRssi2, mTextViewRssiValue2, mTextViewTech2, mTextViewNetTypeValue2,
			mTextViewArfcn2, mTextViewArfcnValue2, mTextViewFreq2, mTextViewFreqValue2,
			mTextViewBw2, mTextViewBwValue2, mTextViewCaBwValue2, mTextViewRsrq2, mTextViewRsrqValue2,
			mTextViewRssnr2, mTextViewRssnrValue2, mTextViewMccMnc2, mTextViewMccMncValue2,
			mTextViewLacTac2, mTextViewLacTacValue2, mTextViewNode2, mTextViewNodeValue2,
			mTextViewCid2, mTextViewCidValue2, mTextViewPscPci2, mTextViewPscPciValue2,
			mTextViewCellName2, mTextViewCellNameValue2, mTextViewSimNetOperator2, mTextViewSimNetOperatorValue2,
			mTextViewTa2, mTextViewTaValue2, mTextViewDistance2, mTextViewDistanceValue2;

	/**
	 * Label and value colours, set by setTextAndBackgroundColor from the normal or high-contrast
	 * theme attributes. initView reads mTextColor again to put the tech and network-type texts
	 * back to the plain colour after a technology had tinted them.
	 */
	private int mTextColor, mTextValueColor;
	/**
	 * Application context taken in onCreate; it is used to load the drawables and to read the
	 * meters string appended to the TA and distance texts.
	 */
	private Context mAppContext;

	/**
	 * Icons for the GPS state, plus call and signal icons for each SIM slot. Each slot gets its
	 * own Drawable objects, even though both slots load them from the same resources.
	 */
	private Drawable	mDrawableGpsOff,
			mDrawableGpsFixed,
			mDrawableGpsNotFixed,
			mDrawableCall1,
			mDrawableCallEnd1,
			mDrawableSignal1,
			mDrawableNoSignal1,
			mDrawableCall2,
			mDrawableCallEnd2,
			mDrawableSignal2,
			mDrawableNoSignal2;

	// Broadcast receiver
	private BroadcastReceiver mCellBroadcastReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * Latest broadcast payload. onReceive replaces all five fields before each redraw, and
	 * setViewsData reads only these fields. An operator name equal to "-1" is shown as "----".
	 */
	private Report mBroadcastReport;
	private String mBroadcastOperatorName1 = "----",
			mBroadcastOperatorName2 = "----";
	/**
	 * Base-station records for the serving cell of each slot. Their coordinates feed the distance
	 * rows and their name feeds the cell-name rows; a null record leaves those rows as
	 * placeholders.
	 */
	private BtsRecord mBroadcastBtsRecord1;
	private BtsRecord mBroadcastBtsRecord2;

	/**
	 * Public no-argument constructor, which the Android framework needs to recreate a fragment;
	 * newInstance is the way to create one with a section number.
	 */
	public MainFragmentDual() {}

	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static MainFragmentDual newInstance(int sectionNumber) {
		// The section number goes into the arguments Bundle rather than a field, because fragment
		// arguments are restored when the system recreates the fragment.
		MainFragmentDual fragment = new MainFragmentDual();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is already attached when onCreate runs, so getActivity() can supply the
		// application context used for every later drawable and string lookup.
		mAppContext = getActivity().getApplicationContext();
		mDrawableGpsOff = ContextCompat.getDrawable(mAppContext, R.drawable.ic_gps_off_black_24dp);
		mDrawableGpsFixed = ContextCompat.getDrawable(mAppContext, R.drawable.ic_gps_fixed_black_24dp);
		mDrawableGpsNotFixed = ContextCompat.getDrawable(mAppContext, R.drawable.ic_gps_not_fixed_black_24dp);
		mDrawableCall1 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_call_black_24dp);
		mDrawableCallEnd1 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_call_end_black_24dp);
		mDrawableSignal1 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_signal_cellular_4_bar_black_24dp);
		mDrawableNoSignal1 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_signal_cellular_off_black_24dp);
		// The SIM 2 icons are loaded as separate Drawable objects from the same resources as the
		// SIM 1 icons.
		mDrawableCall2 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_call_black_24dp);
		mDrawableCallEnd2 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_call_end_black_24dp);
		mDrawableSignal2 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_signal_cellular_4_bar_black_24dp);
		mDrawableNoSignal2 = ContextCompat.getDrawable(mAppContext, R.drawable.ic_signal_cellular_off_black_24dp);
		// Settings is fetched here, before any broadcast can arrive. setViewsData reads location
		// precision, RSSNR and TA corrections, the PCS and hex flags and the gNB length from it
		// without a null check.
		mSettings = Settings.getInstance(mAppContext);
		// Registered in onCreate and removed in onDestroy, so the contrast listener covers the
		// fragment's whole life and not only the resumed period.
		PreferenceManager.getDefaultSharedPreferences(mAppContext).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Every resume registers the receiver again, so
		// every pause has to remove it to keep the two calls balanced.
		getContext().unregisterReceiver(mCellBroadcastReceiver);
	}

	@Override
	public void onResume() {
		// The receiver is built in onCreateView, which runs before onResume in the fragment
		// lifecycle, so it already exists when it is registered below. Both branches register it
		// as not exported.
		super.onResume();
		// Register service broadcast receiver
		if (App.isAndroidU) {
			// Newer Android versions require an explicit export flag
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same default preferences as onCreate, so the same listener instance is removed.
		PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).
				unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View rootView = inflater.inflate(R.layout.fragment_main_dual, container, false);

		// Every view used later is looked up once here and kept in a field. Nothing else looks
		// views up again, so a view id missing from the layout only shows up later as a null
		// field.
		mRelativeLayoutMain = rootView.findViewById(R.id.fragment_main_dual);
		mImageViewGps = rootView.findViewById(R.id.fragment_main_dual_imageView_gps);
		mTextViewGpsLatLong = rootView.findViewById(R.id.fragment_main_dual_txtView_gps_latlong);
		mTextViewGpsLatLongValue = rootView.findViewById(R.id.fragment_main_dual_txtView_gps_latlong_value);
		mTextViewTech1 = rootView.findViewById(R.id.fragment_main_dual_textView_tech1);
		mImageViewSignal1 = rootView.findViewById(R.id.fragment_main_dual_imageView_signal1);
		mImageViewVoice1 = rootView.findViewById(R.id.fragment_main_dual_imageView_voice1);
		mImageViewData1 = rootView.findViewById(R.id.fragment_main_dual_imageView_data1);
		mImageViewSim1 = rootView.findViewById(R.id.fragment_main_dual_imageView_sim1);
		mImageViewFdd1 = rootView.findViewById(R.id.fragment_main_dual_imageView_fdd1);
		mImageViewTdd1 = rootView.findViewById(R.id.fragment_main_dual_imageView_tdd1);
		mTextViewRssi1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssi1);
		mTextViewRssiValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssi_value1);
		mTextViewArfcn1 = rootView.findViewById(R.id.fragment_main_dual_txtView_arfcn1);
		mTextViewArfcnValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_arfcn_value1);
		mTextViewFreq1 = rootView.findViewById(R.id.fragment_main_dual_txtView_freq1);
		mTextViewFreqValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_freq_value1);
		mTextViewBw1 = rootView.findViewById(R.id.fragment_main_dual_txtView_bw1);
		mTextViewBwValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_bw_value1);
		mTextViewCaBwValue1 = rootView.findViewById(R.id.fragment_main_txtView_cabw_value1);
		mTextViewRsrq1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rsrq1);
		mTextViewRsrqValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rsrq_value1);
		mTextViewRssnr1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssnr1);
		mTextViewRssnrValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssnr_value1);
		mTextViewNetTypeValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_data_type_value1);
		mTextViewMccMnc1 = rootView.findViewById(R.id.fragment_main_dual_txtView_mcc_mnc1);
		mTextViewMccMncValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_mcc_mnc_value1);
		mTextViewLacTac1 = rootView.findViewById(R.id.fragment_main_dual_txtView_lac_tac1);
		mTextViewLacTacValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_lac_tac_value1);
		mTextViewNode1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rnc_nodeb1);
		mTextViewNodeValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_rnc_nodeb_value1);
		mTextViewCid1 = rootView.findViewById(R.id.fragment_main_dual_txtView_cid1);
		mTextViewCidValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_cid_value1);
		mTextViewPscPci1 = rootView.findViewById(R.id.fragment_main_dual_txtView_psc_pci1);
		mTextViewPscPciValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_psc_pci_value1);
		mTextViewCellName1 = rootView.findViewById(R.id.fragment_main_dual_txtView_cell_name1);
		mTextViewCellNameValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_cell_name_value1);
		mTextViewSimNetOperator1 = rootView.findViewById(R.id.fragment_main_dual_txtView_sim_net_operator1);
		mTextViewSimNetOperatorValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_sim_net_operator_value1);
		mTextViewTa1 = rootView.findViewById(R.id.fragment_main_dual_txtView_ta1);
		mTextViewTaValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_ta_value1);
		mTextViewDistance1 = rootView.findViewById(R.id.fragment_main_dual_txtView_distance1);
		mTextViewDistanceValue1 = rootView.findViewById(R.id.fragment_main_dual_txtView_distance_value1);

		// The same lookups for the second slot, in the same order as for the first.
		mTextViewTech2 = rootView.findViewById(R.id.fragment_main_dual_textView_tech2);
		mImageViewSignal2 = rootView.findViewById(R.id.fragment_main_dual_imageView_signal2);
		mImageViewVoice2 = rootView.findViewById(R.id.fragment_main_dual_imageView_voice2);
		mImageViewData2 = rootView.findViewById(R.id.fragment_main_dual_imageView_data2);
		mImageViewSim2 = rootView.findViewById(R.id.fragment_main_dual_imageView_sim2);
		mImageViewFdd2 = rootView.findViewById(R.id.fragment_main_dual_imageView_fdd2);
		mImageViewTdd2 = rootView.findViewById(R.id.fragment_main_dual_imageView_tdd2);
		mTextViewRssi2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssi2);
		mTextViewRssiValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssi_value2);
		mTextViewArfcn2 = rootView.findViewById(R.id.fragment_main_dual_txtView_arfcn2);
		mTextViewArfcnValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_arfcn_value2);
		mTextViewFreq2 = rootView.findViewById(R.id.fragment_main_dual_txtView_freq2);
		mTextViewFreqValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_freq_value2);
		mTextViewBw2 = rootView.findViewById(R.id.fragment_main_dual_txtView_bw2);
		mTextViewBwValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_bw_value2);
		mTextViewCaBwValue2 = rootView.findViewById(R.id.fragment_main_txtView_cabw_value2);
		mTextViewRsrq2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rsrq2);
		mTextViewRsrqValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rsrq_value2);
		mTextViewRssnr2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssnr2);
		mTextViewRssnrValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rssnr_value2);
		mTextViewNetTypeValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_data_type_value2);
		mTextViewMccMnc2 = rootView.findViewById(R.id.fragment_main_dual_txtView_mcc_mnc2);
		mTextViewMccMncValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_mcc_mnc_value2);
		mTextViewLacTac2 = rootView.findViewById(R.id.fragment_main_dual_txtView_lac_tac2);
		mTextViewLacTacValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_lac_tac_value2);
		mTextViewNode2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rnc_nodeb2);
		mTextViewNodeValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_rnc_nodeb_value2);
		mTextViewCid2 = rootView.findViewById(R.id.fragment_main_dual_txtView_cid2);
		mTextViewCidValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_cid_value2);
		mTextViewPscPci2 = rootView.findViewById(R.id.fragment_main_dual_txtView_psc_pci2);
		mTextViewPscPciValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_psc_pci_value2);
		mTextViewCellName2 = rootView.findViewById(R.id.fragment_main_dual_txtView_cell_name2);
		mTextViewCellNameValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_cell_name_value2);
		mTextViewSimNetOperator2 = rootView.findViewById(R.id.fragment_main_dual_txtView_sim_net_operator2);
		mTextViewSimNetOperatorValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_sim_net_operator_value2);
		mTextViewTa2 = rootView.findViewById(R.id.fragment_main_dual_txtView_ta2);
		mTextViewTaValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_ta_value2);
		mTextViewDistance2 = rootView.findViewById(R.id.fragment_main_dual_txtView_distance2);
		mTextViewDistanceValue2 = rootView.findViewById(R.id.fragment_main_dual_txtView_distance_value2);

		// Init View
		initView(3);

		mCellDataProcessor = CellDataProcessor.getInstance(getActivity().getApplicationContext());
		// Initialize the broadcast receiver to receive data from the service
		mCellBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast carries the Report and both slots' operator names and
				// base-station records under fixed extra keys. All five fields are overwritten
				// before the redraw, so an extra that is absent becomes null instead of keeping
				// the previous value.
				mBroadcastReport = intent.getParcelableExtra("Report");
				mBroadcastOperatorName1 = intent.getStringExtra("OperatorName1");
				mBroadcastOperatorName2 = intent.getStringExtra("OperatorName2");
				mBroadcastBtsRecord1 = intent.getParcelableExtra("BtsRecord1");
				mBroadcastBtsRecord2 = intent.getParcelableExtra("BtsRecord2");
				setViewsData();
			}
		};

		return rootView;
	}

	/**
	 * Reset main layout elements.
	 */
	private void initView(int simIndex) {
		// The colours are computed first: the tech and network type labels below use them.
		setTextAndBackgroundColor(simIndex);
		// simIndex is a bit mask: bit 0 resets SIM 1 and bit 1 resets SIM 2. The GPS row is reset
		// only when both bits are set (3), which happens on view creation and when setViewsData
		// has no report.
		if (simIndex == 3) {
			mTextViewGpsLatLong.setText(R.string.geo_location);
			mTextViewGpsLatLongValue.setText("---- / ----");
			mImageViewGps.setImageDrawable(mDrawableGpsOff);
			mImageViewGps.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
		}
		// initView(0b01), called when SIM 1 reports technology -1 or an unknown code, clears only
		// the first slot and leaves SIM 2 and the GPS row as they were.
		if ((simIndex & 0b01) > 0) {
			mTextViewTech1.setText("");
			mTextViewRssi1.setText("----");
			mTextViewRssiValue1.setText("--");
			mTextViewArfcnValue1.setText("--");
			// The frequency is blank rather than dashes. This matches setViewsData, which also
			// blanks it when no downlink frequency could be computed.
			mTextViewFreqValue1.setText("");
			mTextViewBwValue1.setText("--");
			mTextViewCaBwValue1.setText("--");
			mTextViewRsrq1.setText("----");
			mTextViewRsrqValue1.setText("--");
			mTextViewRssnr1.setText("----");
			mTextViewRssnrValue1.setText("--");
			mTextViewNetTypeValue1.setText("----");
			mTextViewMccMncValue1.setText("----");
			mTextViewLacTac1.setText("----");
			mTextViewLacTacValue1.setText("----");
			mTextViewNode1.setText("----");
			mTextViewNodeValue1.setText("----");
			mTextViewCid1.setText("----");
			mTextViewCidValue1.setText("----");
			mTextViewPscPci1.setText("----");
			mTextViewPscPciValue1.setText("----");
			mTextViewCellNameValue1.setText("----");
			mTextViewSimNetOperatorValue1.setText("---- / ----");
			mTextViewTaValue1.setText("---");
			mTextViewDistanceValue1.setText("---");
			// The signal icon switches to the no-signal drawable and all three status icons take
			// the bad colour. setViewsData puts the signal drawable back once a technology is
			// present again.
			mImageViewSignal1.setImageDrawable(mDrawableNoSignal1);
			mImageViewSignal1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
			mImageViewVoice1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
			mImageViewData1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
			// Use standard color for some textViews
			mTextViewTech1.setTextColor(mTextColor);
			mTextViewNetTypeValue1.setTextColor(mTextColor);
		}
		// The same reset for the second slot, reached through initView(0b10) or initView(3).
		if ((simIndex & 0b10) > 0) {
			mTextViewTech2.setText("");
			mTextViewRssi2.setText("----");
			mTextViewRssiValue2.setText("--");
			mTextViewArfcnValue2.setText("--");
			mTextViewFreqValue2.setText("");
			mTextViewBwValue2.setText("--");
			mTextViewCaBwValue2.setText("--");
			mTextViewRsrq2.setText("----");
			mTextViewRsrqValue2.setText("--");
			mTextViewRssnr2.setText("----");
			mTextViewRssnrValue2.setText("--");
			mTextViewNetTypeValue2.setText("----");
			mTextViewMccMncValue2.setText("----");
			mTextViewLacTac2.setText("----");
			mTextViewLacTacValue2.setText("----");
			mTextViewNode2.setText("----");
			mTextViewNodeValue2.setText("----");
			mTextViewCid2.setText("----");
			mTextViewCidValue2.setText("----");
			mTextViewPscPci2.setText("----");
			mTextViewPscPciValue2.setText("----");
			mTextViewCellNameValue2.setText("----");
			mTextViewSimNetOperatorValue2.setText("---- / ----");
			mTextViewTaValue2.setText("---");
			mTextViewDistanceValue2.setText("---");
			mImageViewSignal2.setImageDrawable(mDrawableNoSignal2);
			mImageViewSignal2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
			mImageViewVoice2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
			mImageViewData2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
			// Use standard color for some textViews
			mTextViewTech2.setTextColor(mTextColor);
			mTextViewNetTypeValue2.setTextColor(mTextColor);
		}
	}

	/**
	 * Set text and background color values.
	 */
	private void setTextAndBackgroundColor(int simIndex) {
		// Both duplex markers start in this neutral colour; setDuplex later highlights one of them
		// with the technology colour.
		int fddTddColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorFddTdd);
		// Label and value colours start from the same normal text colour and differ only in
		// high-contrast mode, where each has its own attribute.
		mTextColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);
		mTextValueColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);
		int bgColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBackgroundNormal);
		// With high contrast on, the label, value and background colours all come from the
		// high-contrast theme attributes instead of the normal ones.
		if (mSettings != null && mSettings.isHighContrast()) {
			mTextColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextForHighContrast);
			mTextValueColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextValueHighContrast);
			bgColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBackgroundHighContrast);
		}

		// Common settings
		mTextViewGpsLatLong.setTextColor(mTextColor);
		// The GPS label uses the label colour and the coordinates use the value colour. The
		// background is applied to the root layout, so it covers both slots.
		mTextViewGpsLatLongValue.setTextColor(mTextValueColor);
		mRelativeLayoutMain.setBackgroundColor(bgColor);

		// SIM1
		mTextViewRssi1.setTextColor(mTextColor);
		// The signal-value views (RSSI, RSRQ, RSSNR, ARFCN, frequency, bandwidth) get no colour
		// here and keep the colour from the layout. The tech and network-type views are coloured
		// per technology in setViewsData.
		mTextViewArfcn1.setTextColor(mTextColor);
		mTextViewFreq1.setTextColor(mTextColor);
		mTextViewBw1.setTextColor(mTextColor);
		mTextViewCaBwValue1.setTextColor(mTextValueColor);
		mTextViewRsrq1.setTextColor(mTextColor);
		mTextViewRssnr1.setTextColor(mTextColor);
		mTextViewMccMnc1.setTextColor(mTextColor);
		mTextViewMccMncValue1.setTextColor(mTextValueColor);
		mTextViewLacTac1.setTextColor(mTextColor);
		mTextViewLacTacValue1.setTextColor(mTextValueColor);
		mTextViewNode1.setTextColor(mTextColor);
		mTextViewNodeValue1.setTextColor(mTextValueColor);
		mTextViewCid1.setTextColor(mTextColor);
		mTextViewCidValue1.setTextColor(mTextValueColor);
		mTextViewPscPci1.setTextColor(mTextColor);
		mTextViewPscPciValue1.setTextColor(mTextValueColor);
		mTextViewCellName1.setTextColor(mTextColor);
		mTextViewCellNameValue1.setTextColor(mTextValueColor);
		mTextViewSimNetOperator1.setTextColor(mTextColor);
		mTextViewTa1.setTextColor(mTextColor);
		mTextViewTaValue1.setTextColor(mTextValueColor);
		mTextViewDistance1.setTextColor(mTextColor);
		mTextViewDistanceValue1.setTextColor(mTextValueColor);

		// Both markers go back to neutral. When this runs from the contrast listener, it also
		// clears any highlight setDuplex set, until the next broadcast draws it again.
		mImageViewFdd1.setColorFilter(fddTddColor);
		mImageViewTdd1.setColorFilter(fddTddColor);

		// SIM2
		mTextViewRssi2.setTextColor(mTextColor);
		mTextViewArfcn2.setTextColor(mTextColor);
		mTextViewFreq2.setTextColor(mTextColor);
		mTextViewBw2.setTextColor(mTextColor);
		mTextViewCaBwValue2.setTextColor(mTextValueColor);
		mTextViewRsrq2.setTextColor(mTextColor);
		mTextViewRssnr2.setTextColor(mTextColor);
		mTextViewMccMnc2.setTextColor(mTextColor);
		mTextViewMccMncValue2.setTextColor(mTextValueColor);
		mTextViewLacTac2.setTextColor(mTextColor);
		mTextViewLacTacValue2.setTextColor(mTextValueColor);
		mTextViewNode2.setTextColor(mTextColor);
		mTextViewNodeValue2.setTextColor(mTextValueColor);
		mTextViewCid2.setTextColor(mTextColor);
		mTextViewCidValue2.setTextColor(mTextValueColor);
		mTextViewPscPci2.setTextColor(mTextColor);
		mTextViewPscPciValue2.setTextColor(mTextValueColor);
		mTextViewCellName2.setTextColor(mTextColor);
		mTextViewCellNameValue2.setTextColor(mTextValueColor);
		mTextViewSimNetOperator2.setTextColor(mTextColor);
		mTextViewTa2.setTextColor(mTextColor);
		mTextViewTaValue2.setTextColor(mTextValueColor);
		mTextViewDistance2.setTextColor(mTextColor);
		mTextViewDistanceValue2.setTextColor(mTextValueColor);

		mImageViewFdd2.setColorFilter(fddTddColor);
		mImageViewTdd2.setColorFilter(fddTddColor);
	}

	/**
	 * Update main data.
	 */
	private void setViewsData() {
		// Works on a local copy of the report field. One StringBuilder is shared by every composed
		// text, which is why each use begins with setLength(0). The results array receives the
		// output of Location.distanceBetween.
		Report report = mBroadcastReport;
		StringBuilder sb = new StringBuilder();
		float[] results = new float[2];
		// dist stays "---" unless a distance is computed. It is reset again before SIM 2, because
		// SIM 1 may have filled it.
		String dist = "---";

		// A null report means no data. The else branch at the end puts both slots and the GPS row
		// back to placeholders, while the operator and cell names below are still written.
		if (report != null) {
			// GPS
			if (!App.getInstance().isLocationEnabled()) {
				// GPS icon states: off and in the bad colour when location services are disabled;
				// fixed and in the good colour when the report's GPS flag is 1; otherwise
				// not-fixed and in the middle colour.
				mImageViewGps.setImageDrawable(mDrawableGpsOff);
				mImageViewGps.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
			} else {
				if (report.getGps() == 1) {
					mImageViewGps.setImageDrawable(mDrawableGpsFixed);
					mImageViewGps.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGoodBright));
				} else {
					mImageViewGps.setImageDrawable(mDrawableGpsNotFixed);
					mImageViewGps.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorSosoBright));
				}
			}

			// The report decides whether its coordinates are usable, given the fixed first
			// argument and the network-location precision from settings. The same flag also gates
			// both distance rows further down.
			boolean isLocationOk = report.isLocationOk(10000.0F, mSettings.getNetLocationPrecision());
			if (isLocationOk) {
				// Coordinates print with six decimals in the US locale, so the separator is always
				// a dot, as in "12.345678 / 98.765432". The label reads GPS data when the GPS flag
				// is 1 and network location otherwise.
				sb.setLength(0);
				//noinspection StringBufferReplaceableByString
				sb.append(String.format(Locale.US, "%.6f", report.getLat()));
				sb.append(" / ");
				sb.append(String.format(Locale.US, "%.6f", report.getLong()));
				mTextViewGpsLatLongValue.setText(sb.toString());
				if (report.getGps() == 1)
					mTextViewGpsLatLong.setText(R.string.gps_data);
				else
					mTextViewGpsLatLong.setText(R.string.net_location_data);
			} else {
				mTextViewGpsLatLong.setText(R.string.geo_location);
				mTextViewGpsLatLongValue.setText("---- / ----");
			}

			// SIM 1
			if (report.getTech1() == -1) {
				// A technology code of -1 means there is no cell for this slot, so only SIM 1
				// returns to placeholders, and the MCC, distance and name rows below are still
				// written.
				initView(0b01);
			} else {
				// Every value starts as a placeholder and is replaced only when the report holds a
				// plausible number. The switch below then decides which of these strings a
				// technology shows.
				String rssi = "--", rsrq = "--", ecio = "--", ecno = "--", rssnr = "--", ecioev = "--",
						freq = "--", bw = "--", caBws = "--", taValue = "---";
				// arfcn and dlFreq stay -1 when unknown. The frequency row is filled only if
				// dlFreq ends up positive after the switch.
				int arfcn = -1, dlFreq = -1, curRsrp, curRsrq, curSnr;

				// An off-hook call state shows the call icon in the good colour. Any other state
				// shows the call-end icon in the middle colour.
				if (report.getCallState1() == TelephonyManager.CALL_STATE_OFFHOOK) {
					mImageViewVoice1.setImageDrawable(mDrawableCall1);
					mImageViewVoice1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGoodBright));
				} else {
					mImageViewVoice1.setImageDrawable(mDrawableCallEnd1);
					mImageViewVoice1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorSosoBright));
				}
				// Data icon colours: good when connected with the in or out activity bit set
				// (TelephonyManager uses 1 for in, 2 for out and 3 for both); middle when
				// connected but idle; bad when not connected.
				if (report.getDataState1() == TelephonyManager.DATA_CONNECTED) {
					if ((report.getDataAct1() & 3) != 0) {
						mImageViewData1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGoodBright));
					} else {
						mImageViewData1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorSosoBright));
					}
				} else {
					mImageViewData1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
				}
				mTextViewNetTypeValue1.setText(CellTools.getNetworkTypeName(report.getNetType1()));

				// A signal reading counts as present only when it is negative, so a zero or
				// positive value keeps "--" in the row.
				if (report.getRssi1() < 0) rssi = Integer.toString(report.getRssi1());
				if (report.getRsrq1() < 0) rsrq = Integer.toString(report.getRsrq1());
				// The RSRQ field also carries EcIo for CDMA in tenths, so -105 formats as "-10.5".
				// EcNo is derived only for values above -160, through CellTools.ecnoNormalize, and
				// is then divided by 10 the same way.
				if (report.getRsrq1() < 0) ecio = String.format(Locale.US, "%.1f", (float) report.getRsrq1() / 10);
				if (report.getRsrq1() < 0 && report.getRsrq1() > -160) ecno = String.format(Locale.US, "%.1f", (float) CellTools.ecnoNormalize(report.getRsrq1()) / 10);
				// A value of 255, or of 1000 and above, means RSSNR is absent. Otherwise the value
				// is divided by the correction factor from settings and shown with one decimal.
				if (report.getRssnr1() != 255 && report.getRssnr1() < 1000)
					rssnr = String.format(Locale.US, "%.1f", report.getRssnr1() / mSettings.getRssnrCorrection());
				if (report.getEcIoEv1() < 0) ecioev = String.format(Locale.US, "%.1f", (float) report.getEcIoEv1() / 10);
				// Integer.MAX_VALUE marks an unknown field throughout the report. freq first holds
				// the channel number as text for the ARFCN row, and is reused at the end for the
				// MHz text.
				if (report.getArfcn1() >= 0 && report.getArfcn1() != Integer.MAX_VALUE) {
					freq = Integer.toString(report.getArfcn1());
					arfcn = report.getArfcn1();
				}

				// Signal level image
				mImageViewSignal1.setImageDrawable(mDrawableSignal1);
				// The icon starts in the bad colour. Each technology case replaces it with the
				// colour for its level, and the default case swaps in the no-signal icon through
				// initView.
				mImageViewSignal1.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
				mImageViewSignal1.invalidate();

				int signalColor = 0;
				// The case labels map codes to technologies: 1 GSM, 2 WCDMA, 4 CDMA, 3 LTE, 5 NR.
				// Each case sets the row labels, values, duplex markers, tech label and signal
				// colour for its technology.
				switch (report.getTech1()) {
					case 1: // 2G
						// ARFCNs 512 to 810 are shared by the DCS 1800 and PCS 1900 numbering, so
						// the PCS setting picks the conversion for them. Every other value uses
						// the GSM conversion.
						if (arfcn > 0) {
							if (arfcn > 511 && arfcn < 811) {
								if (mSettings.isPcs1900()) dlFreq = RfBand.getPcs1900DlFreqFromArfcn(arfcn);
								else dlFreq = RfBand.getGsmDlFreqFromArfcn(arfcn);
							} else {
								dlFreq = RfBand.getGsmDlFreqFromArfcn(arfcn);
							}
						}
						// Timing Advance
						if (report.getTa1() != Integer.MAX_VALUE) {
							// A GSM TA step counts as 550 m, and the text gives an upper bound one
							// step past the index. TA 3 shows "3 (<2200", then the meters string
							// and ")".
							sb.setLength(0);
							sb.append(report.getTa1()); sb.append(" (<");
							sb.append((report.getTa1() + 1) * 550); sb.append(mAppContext.getString(R.string.report_details_meters)); sb.append(")");
							taValue = sb.toString();
						}

						// GSM has no quality or SNR rows here, so both of them are blanked.
						mTextViewRssi1.setText("RSSI");
						mTextViewRssiValue1.setText(rssi + " dBm");
						mTextViewRsrq1.setText("----");
						mTextViewRssnr1.setText("----");
						mTextViewRsrqValue1.setText("--");
						mTextViewRssnrValue1.setText("--");
						// The band is looked up from the raw ARFCN, and setDuplex highlights FDD
						// or TDD in the GSM colour.
						setDuplex(1, RfBand.getGsmBandFromArfcn(report.getArfcn1()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
						// A band of "-1" shows the plain technology name. Otherwise the label is a
						// letter prefix plus the trimmed band, cut to six characters, so band
						// "12345678" gives "G12345".
						if (report.getBand1().equals(Integer.toString(-1))) {
							mTextViewTech1.setText("GSM");
						} else {
							sb.setLength(0); sb.append("G"); sb.append(report.getBand1().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech1.setText(sb.toString());
						}
						mTextViewTech1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
						mTextViewNetTypeValue1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
						// GSM shows LAC and CID only; the node and PSC rows are set to dashes so
						// that labels from an earlier technology do not linger.
						mTextViewLacTac1.setText("LAC");
						if (report.getLacTac1() != Integer.MAX_VALUE)
							mTextViewLacTacValue1.setText(Integer.toString(report.getLacTac1()));
						else
							mTextViewLacTacValue1.setText("----");
						mTextViewCid1.setText("CID");
						mTextViewNode1.setText("----");
						mTextViewNodeValue1.setText("----");
						mTextViewPscPci1.setText("----");
						mTextViewPscPciValue1.setText("----");
						if (report.getCid1() != Integer.MAX_VALUE)
							mTextViewCidValue1.setText(Integer.toString(report.getCid1()));
						else
							mTextViewCidValue1.setText("----");

						// getRssiColorThemed maps technology 1 and the level to a colour. A
						// transparent result falls back to the bad colour instead of applying a
						// transparent tint to the icon.
						signalColor = CellTools.getRssiColorThemed(getActivity(), 1, report.getRssi1(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal1.setColorFilter(signalColor);
						break;

					case 2: // 3G WCDMA
						if (arfcn > 0) {
							// For WCDMA the first row is labelled RSCP but reads the same RSSI
							// field. The second row shows the normalised EcNo, and the SNR row is
							// blanked.
							dlFreq = RfBand.getUmtsDlFreqFromArfcn(arfcn);
						}
						mTextViewRssi1.setText("RSCP");
						mTextViewRssiValue1.setText(rssi + " dBm");
						mTextViewRsrq1.setText("EcNo");
						mTextViewRsrqValue1.setText(ecno + " dB");
						mTextViewRssnr1.setText("----");
						mTextViewRssnrValue1.setText("--");
						setDuplex(1, RfBand.getUmtsBandFromArfcn(report.getArfcn1()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						if (report.getBand1().equals(Integer.toString(-1))) {
							mTextViewTech1.setText("WCDMA");
						} else {
							sb.setLength(0); sb.append("U"); sb.append(report.getBand1().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech1.setText(sb.toString());
						}
						mTextViewTech1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						mTextViewNetTypeValue1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						mTextViewLacTac1.setText("LAC");
						if (report.getLacTac1() != Integer.MAX_VALUE)
							mTextViewLacTacValue1.setText(Integer.toString(report.getLacTac1()));
						else
							mTextViewLacTacValue1.setText("----");
						mTextViewCid1.setText("CID");
						// The RNC Id row shows the node id field; WCDMA is the only technology
						// here that fills both the node row and the PSC row from plain ids.
						mTextViewNode1.setText("RNC Id");
						if (report.getNodeId1() != Integer.MAX_VALUE)
							mTextViewNodeValue1.setText(Integer.toString(report.getNodeId1()));
						else
							mTextViewNodeValue1.setText("----");

						if (report.getCid1() != Integer.MAX_VALUE)
							mTextViewCidValue1.setText(Integer.toString(report.getCid1()));
						else
							mTextViewCidValue1.setText("----");
						mTextViewPscPci1.setText("PSC");
						// PSC treats both Integer.MAX_VALUE and -1 as missing, which is stricter
						// than the LTE PCI row that checks only Integer.MAX_VALUE.
						if (report.getBsicPscPci1() != Integer.MAX_VALUE && report.getBsicPscPci1() != -1)
							mTextViewPscPciValue1.setText(Integer.toString(report.getBsicPscPci1()));
						else
							mTextViewPscPciValue1.setText("----");

						signalColor = CellTools.getRssiColorThemed(getActivity(), 2, report.getRssi1(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal1.setColorFilter(signalColor);
						break;

					case 4: // 3G CDMA
						// CDMA has no frequency conversion here, so dlFreq stays -1 and the
						// frequency row is blank. DUPLEX_UNKNOWN leaves both duplex markers
						// neutral.
						mTextViewRssi1.setText("RSSI");
						mTextViewRssiValue1.setText(rssi + " dBm");
						mTextViewRsrq1.setText("EcIo");
						mTextViewRsrqValue1.setText(ecio + " dB");
						mTextViewRssnr1.setText("EcIoEv");
						mTextViewRssnrValue1.setText(ecioev + " dB");
						setDuplex(1, RfBand.DUPLEX_UNKNOWN, AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						if (report.getBand1().equals(Integer.toString(-1))) {
							mTextViewTech1.setText("CDMA");
						} else {
							sb.setLength(0); sb.append("C"); sb.append(report.getBand1().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech1.setText(sb.toString());
						}
						mTextViewTech1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						mTextViewNetTypeValue1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						// For CDMA the shared fields are relabelled: the LAC field shows SID, the
						// node field shows NID and the CID field shows BID.
						mTextViewLacTac1.setText("SID");
						if (report.getLacTac1() != Integer.MAX_VALUE)
							mTextViewLacTacValue1.setText(Integer.toString(report.getLacTac1()));
						else
							mTextViewLacTacValue1.setText("----");
						mTextViewCid1.setText("BID");
						mTextViewNode1.setText("NID");
						if (report.getNodeId1() != Integer.MAX_VALUE)
							mTextViewNodeValue1.setText(Integer.toString(report.getNodeId1()));
						else
							mTextViewNodeValue1.setText("----");
						if (report.getCid1() != Integer.MAX_VALUE)
							mTextViewCidValue1.setText(Integer.toString(report.getCid1()));
						else
							mTextViewCidValue1.setText("----");
						mTextViewPscPci1.setText("----");
						mTextViewPscPciValue1.setText("----");

						signalColor = CellTools.getRssiColorThemed(getActivity(), 4, report.getRssi1(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal1.setColorFilter(signalColor);
						break;

					case 3:  // 4G
						if (arfcn > 0) {
							// The LTE downlink frequency comes from the EARFCN. A zero or unknown
							// channel skips the conversion.
							dlFreq = RfBand.getLteDlFreqFromArfcn(arfcn);
						}
						// Timing Advance
						if (report.getTa1() != Integer.MAX_VALUE) {
							// TA is scaled by the correction from settings, and each step counts
							// as 78.12 m. TA 10 with correction 1 gives "10 (<859" plus the meters
							// string, because 11 × 78.12 = 859.32 is truncated.
							float realTa = report.getTa1() * mSettings.getTaCorrection();
							sb.setLength(0);
							sb.append((int) realTa); sb.append(" (<");
							sb.append((int)((realTa + 1) * 78.12)); sb.append(mAppContext.getString(R.string.report_details_meters)); sb.append(")");
							taValue = sb.toString();
						}
						// Channel bandwidth
						if (report.getBw1() != Integer.MAX_VALUE) {
							// The bandwidth is divided by 1000 and shown without decimals, so
							// 20000 gives "20".
							bw = String.format(Locale.US, "%.0f", report.getBw1() / 1000d);
						}
						// Channel bandwidth in case of CA (share in [])
						if (report.getCaChBws1().length > 0) {
							// Carrier-aggregation bandwidths are joined with commas, and the last
							// comma is removed before the closing bracket: {20000, 10000} gives
							// "[20,10]". An empty array keeps "--".
							sb.setLength(0);
							sb.append('[');
							for (int idx = 0; idx < report.getCaChBws1().length; idx++) {
								sb.append(String.format(Locale.US, "%.0f", report.getCaChBws1()[idx] / 1000d));
								sb.append(',');
							}
							sb.deleteCharAt(sb.length() - 1);
							sb.append(']');
							caBws = sb.toString();
						}

						mTextViewRssi1.setText("RSRP");
						mTextViewRsrq1.setText("RSRQ");
						mTextViewRssnr1.setText("RSSNR");
						// If there is CSI_RSRP value
						curRsrp = (report.getCsiRsrp1() == Integer.MAX_VALUE) ? report.getSsRsrp1() : report.getCsiRsrp1();
						// NR values come from CSI when present and fall back to SS when CSI is
						// Integer.MAX_VALUE. With no NR RSRP at all, only the LTE values show.
						// Otherwise each present NR value is appended after a slash, as in
						// "-95/-101" for RSRP, and SINR is appended only within -23 to 40.
						if (curRsrp == Integer.MAX_VALUE) {
							mTextViewRssiValue1.setText(rssi + " dBm");
							mTextViewRsrqValue1.setText(rsrq + " dB");
							mTextViewRssnrValue1.setText(rssnr + " dB");
						} else {
							curRsrq = (report.getCsiRsrq1() == Integer.MAX_VALUE) ? report.getSsRsrq1() : report.getCsiRsrq1();
							curSnr = (report.getCsiSinr1() == Integer.MAX_VALUE) ? report.getSsSinr1() : report.getCsiSinr1();
							String rssiCsi = "";
							String rsrqCsi = "";
							String rssnrCsi = "";

							if (curRsrp < 0) rssiCsi = "/" + Integer.toString(curRsrp);
							if (curRsrq < 0) rsrqCsi = "/" + Integer.toString(curRsrq);
							if (curSnr >= -23 && curSnr <= 40) rssnrCsi = "/" + Integer.toString(curSnr);

							// Set color for CSI values
							ForegroundColorSpan fcs = new ForegroundColorSpan(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
							SpannableString ssb = new SpannableString(rssi + rssiCsi);
							// The span starts right after the LTE text and runs to the end, so
							// only the appended NR part takes the NR colour. One span object is
							// reused for all three rows.
							ssb.setSpan(fcs, rssi.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mTextViewRssiValue1.setText(ssb);
							ssb = new SpannableString(rsrq + rsrqCsi);
							ssb.setSpan(fcs, rsrq.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mTextViewRsrqValue1.setText(ssb);
							ssb = new SpannableString(rssnr + rssnrCsi);
							ssb.setSpan(fcs, rssnr.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mTextViewRssnrValue1.setText(ssb);
						}
						setDuplex(1, RfBand.getLteBandFromArfcn(report.getArfcn1()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
						if (report.getBand1().equals(Integer.toString(-1))) {
							mTextViewTech1.setText("LTE");
						} else {
							sb.setLength(0); sb.append("L"); sb.append(report.getBand1().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech1.setText(sb.toString());
						}
						mTextViewTech1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
						mTextViewNetTypeValue1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
						mTextViewLacTac1.setText("TAC");
						if (report.getLacTac1() != Integer.MAX_VALUE)
							mTextViewLacTacValue1.setText(Integer.toString(report.getLacTac1()));
						else
							mTextViewLacTacValue1.setText("----");
						// The eNB id and cell id share one row, separated by a space; "--- " and
						// "--" stand in for whichever part is missing.
						mTextViewNode1.setText("eNb CI");
						mTextViewCid1.setText("ECI");
						sb.setLength(0);
						if (report.getNodeId1() != Integer.MAX_VALUE)
							sb.append(Integer.toString(report.getNodeId1()));
						else
							sb.append("--- ");
						if (report.getCid1() != Integer.MAX_VALUE) {
							sb.append(' ');
							sb.append(Integer.toString(report.getCid1()));
						} else {
							sb.append("--");
						}
						mTextViewNodeValue1.setText(sb.toString());
						// ECI is eNB id × 256 + cell id, so 123456 and 7 give 31604743. With the
						// hex setting that becomes 0x1E24007, seven hex digits zero-padded. Both
						// parts must be known; otherwise the row shows dashes.
						if (report.getNodeId1() != Integer.MAX_VALUE && report.getCid1() != Integer.MAX_VALUE) {
							String eciFormat = mSettings.isEciHex() ? "0x%07X" : "%d";
							mTextViewCidValue1.setText(String.format(Locale.US, eciFormat, report.getNodeId1() * 256 + report.getCid1()));
						} else
							mTextViewCidValue1.setText("----");
						mTextViewPscPci1.setText("PCI");
						if (report.getBsicPscPci1() != Integer.MAX_VALUE)
							mTextViewPscPciValue1.setText(Integer.toString(report.getBsicPscPci1()));
						else
							mTextViewPscPciValue1.setText("----");

						// The LTE icon colour is taken from the RSSI field value with technology
						// code 3.
						signalColor = CellTools.getRssiColorThemed(getActivity(), 3, report.getRssi1(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal1.setColorFilter(signalColor);
						break;

					case 5: // 5G
						// NR reads its own ARFCN field. When that field is present, it replaces
						// the channel text and number taken earlier from the common ARFCN field.
						if (report.getNrArfcn1() >= 0 && report.getNrArfcn1() != Integer.MAX_VALUE) {
							freq = Integer.toString(report.getNrArfcn1());
							arfcn = report.getNrArfcn1();
						}
						if (arfcn > 0) dlFreq = RfBand.getNrDlFreqFromArfcn(arfcn);
						// CSI is preferred over SS, and each metric falls back separately, so RSRP
						// can come from CSI while SINR comes from SS. The chosen RSRP also drives
						// the signal colour.
						curRsrp = (report.getCsiRsrp1() == Integer.MAX_VALUE) ? report.getSsRsrp1() : report.getCsiRsrp1();
						curRsrq = (report.getCsiRsrq1() == Integer.MAX_VALUE) ? report.getSsRsrq1() : report.getCsiRsrq1();
						curSnr = (report.getCsiSinr1() == Integer.MAX_VALUE) ? report.getSsSinr1() : report.getCsiSinr1();

						// Unlike the LTE case, these NR values replace the base strings rather
						// than being appended to them; each one keeps "--" when out of range.
						rssi = (curRsrp < 0) ? Integer.toString(curRsrp) : rssi;
						rsrq = (curRsrq < 0) ? Integer.toString(curRsrq) : rsrq;
						rssnr = (curSnr >= -23 && curSnr <= 40) ? Integer.toString(curSnr) : rssnr;
						mTextViewRssi1.setText("RSRP");
						mTextViewRssiValue1.setText(rssi + " dBm");
						mTextViewRsrq1.setText("RSRQ");
						mTextViewRsrqValue1.setText(rsrq + " dB");
						mTextViewRssnr1.setText("SINR");
						mTextViewRssnrValue1.setText(rssnr + " dB");

						// Duplex comes from the NR ARFCN field. The tech label uses the NR band
						// with an N prefix and the same six-character cut.
						setDuplex(1, RfBand.getNrBandFromArfcn(report.getNrArfcn1()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
						if (report.getNrBand1().equals(Integer.toString(-1))) {
							mTextViewTech1.setText("NR");
						} else {
							sb.setLength(0); sb.append("N"); sb.append(report.getNrBand1().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech1.setText(sb.toString());
						}
						mTextViewTech1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
						mTextViewNetTypeValue1.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
						mTextViewLacTac1.setText("TAC");
						if (report.getNrTac1() != Integer.MAX_VALUE) {
							mTextViewLacTacValue1.setText(Integer.toString(report.getNrTac1()));
						} else {
							mTextViewLacTacValue1.setText("----");
						}
						mTextViewNode1.setText("gNB CI");
						mTextViewCid1.setText("NCI");
						sb.setLength(0);
						// The NCI is 36 bits, and the gNB id takes the top L bits, with L read
						// from settings. With L = 24 the divisor is 2^12 = 4096, so NCI 8192005
						// shows as "2000 5".
						int nci_shifter = (int) Math.pow(2, 36 - mSettings.getgNbLength());
						if (report.getNrNci1() != Long.MAX_VALUE) {
							sb.append(report.getNrNci1() / nci_shifter); sb.append(' ');
							sb.append(report.getNrNci1() % nci_shifter);
						} else {
							sb.append("--- --");
						}
						mTextViewNodeValue1.setText(sb.toString());
						if (report.getNrNci1() != Long.MAX_VALUE) {
							// The full NCI is shown in decimal, or as nine zero-padded hex digits,
							// which is enough for 36 bits.
							String eciFormat = mSettings.isEciHex() ? "0x%09X" : "%d";
							mTextViewCidValue1.setText(String.format(Locale.US, eciFormat, report.getNrNci1()));
						} else
							mTextViewCidValue1.setText("----");
						mTextViewPscPci1.setText("PCI");
						if (report.getNrPci1() != Integer.MAX_VALUE)
							mTextViewPscPciValue1.setText(Integer.toString(report.getNrPci1()));
						else
							mTextViewPscPciValue1.setText("----");

						// The NR icon colour uses the chosen RSRP rather than the RSSI field.
						signalColor = CellTools.getRssiColorThemed(getActivity(), 5, curRsrp, 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal1.setColorFilter(signalColor);
						break;

					default:
						// An unknown technology code resets SIM 1 to placeholders. The lines after
						// the switch still write the ARFCN, bandwidth, frequency and TA rows from
						// the initial values.
						initView(0b01);
				}
				// freq still holds the channel number text at this point; it is turned into the
				// MHz string just below.
				mTextViewArfcnValue1.setText(freq);

				mTextViewBwValue1.setText(bw);
				mTextViewCaBwValue1.setText(caBws);

				// Set frequency value
				if (dlFreq > 0) {
					// dlFreq is divided by 1000 and shown with one decimal, so 1842500 gives
					// "1842.5 MHz".
					freq = String.format(Locale.US, "%.1f MHz", dlFreq / 1000d);
					mTextViewFreqValue1.setText(freq);
				}
				else mTextViewFreqValue1.setText("");
				// TA stays "---" for WCDMA, CDMA and NR, because only the GSM and LTE cases build
				// a TA text.
				mTextViewTaValue1.setText(taValue);
			}

			// MCC-MNC
			if (report.getMcc1() < 0 || report.getMcc1() >= 1000 ||
					report.getMnc1() < 0 || report.getMnc1() >= 1000) {
				// An MCC or MNC outside 0 to 999 counts as missing. Otherwise the MCC is padded to
				// three digits and the MNC to two when below 100, else three: 250 and 1 give "250
				// 01", while 310 and 260 give "310 260".
				mTextViewMccMncValue1.setText("----");
			} else  {
				// Add zero prefixes to MCC and MNC if non-fixed length
				if(report.getMnc1() < 100 )
					mTextViewMccMncValue1.setText(String.format(Locale.US, "%03d %02d", report.getMcc1(), report.getMnc1()));
				else
					mTextViewMccMncValue1.setText(String.format(Locale.US, "%03d %03d", report.getMcc1(), report.getMnc1()));
			}

			// Distance to BTS
			if (mBroadcastBtsRecord1 != null && isLocationOk
					&& mBroadcastBtsRecord1.getCellLat() != Double.MAX_VALUE
					&& mBroadcastBtsRecord1.getCellLong() != Double.MAX_VALUE) {
				// A distance needs a usable location and both cell coordinates, with
				// Double.MAX_VALUE marking unknown ones. Location.distanceBetween writes the
				// metres into results[0], which is rounded to a whole number.
				Location.distanceBetween(report.getLat(), report.getLong(),
						mBroadcastBtsRecord1.getCellLat(), mBroadcastBtsRecord1.getCellLong(), results);
				dist = String.format(Locale.US, "%.0f", results[0]) + mAppContext.getString(R.string.report_details_meters);
			}
			// Written even when no distance was computed, so a previous distance is replaced by
			// "---".
			mTextViewDistanceValue1.setText(dist);

			// SIM 2
			if (report.getTech2() == -1) {
				// The second slot goes through the same steps using the report's *2 getters. A
				// technology of -1 clears only SIM 2.
				initView(0b10);
			} else {
				String rssi = "--", rsrq = "--", ecio = "--", ecno = "--", rssnr = "--", ecioev = "--",
						freq = "--", bw = "--", caBws = "--", taValue = "---";
				// Fresh placeholders for SIM 2, so nothing from the SIM 1 branch leaks into these
				// rows; only sb and results are shared.
				int arfcn = -1, dlFreq = -1, curRsrp, curRsrq, curSnr;

				// Same call-icon rule as SIM 1: only an off-hook state shows the call drawable.
				if (report.getCallState2() == TelephonyManager.CALL_STATE_OFFHOOK) {
					mImageViewVoice2.setImageDrawable(mDrawableCall2);
					mImageViewVoice2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGoodBright));
				} else {
					mImageViewVoice2.setImageDrawable(mDrawableCallEnd2);
					mImageViewVoice2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorSosoBright));
				}
				// Same data rule as SIM 1: an activity value of 2 (out only) is still non-zero
				// after masking with 3 and gives the good colour.
				if (report.getDataState2() == TelephonyManager.DATA_CONNECTED) {
					if ((report.getDataAct2() & 3) != 0) {
						mImageViewData2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGoodBright));
					} else {
						mImageViewData2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorSosoBright));
					}
				} else {
					mImageViewData2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
				}
				mTextViewNetTypeValue2.setText(CellTools.getNetworkTypeName(report.getNetType2()));

				// Same presence rules as SIM 1: only negative signal readings count, and an RSSNR
				// of 255 or of 1000 and above stays "--".
				if (report.getRssi2() < 0) rssi = Integer.toString(report.getRssi2());
				if (report.getRsrq2() < 0) rsrq = Integer.toString(report.getRsrq2());
				if (report.getRsrq2() < 0) ecio = String.format(Locale.US, "%.1f", (float) report.getRsrq2() / 10);
				if (report.getRsrq2() < 0 && report.getRsrq2() > -160) ecno = String.format(Locale.US, "%.1f", (float) CellTools.ecnoNormalize(report.getRsrq2()) / 10);
				if (report.getRssnr2() != 255 && report.getRssnr2() < 1000)
					rssnr = String.format(Locale.US, "%.1f", report.getRssnr2() / mSettings.getRssnrCorrection());
				if (report.getEcIoEv2() < 0) ecioev = String.format(Locale.US, "%.1f", (float) report.getEcIoEv2() / 10);
				// A negative or Integer.MAX_VALUE ARFCN leaves arfcn at -1, so no frequency
				// conversion runs for this slot.
				if (report.getArfcn2() >= 0 && report.getArfcn2() != Integer.MAX_VALUE) {
					freq = Integer.toString(report.getArfcn2());
					arfcn = report.getArfcn2();
				}

				// Signal level image
				mImageViewSignal2.setImageDrawable(mDrawableSignal2);
				// Starts in the bad colour until the technology case sets the level colour.
				mImageViewSignal2.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright));
				mImageViewSignal2.invalidate();

				int signalColor = 0;
				switch (report.getTech2()) {
					case 1: // 2G
						// Same DCS/PCS choice for ARFCN 512 to 810 as for SIM 1; ARFCN 0 is
						// skipped by the arfcn > 0 test.
						if (arfcn > 0) {
							if (arfcn > 511 && arfcn < 811) {
								if (mSettings.isPcs1900()) dlFreq = RfBand.getPcs1900DlFreqFromArfcn(arfcn);
								else dlFreq = RfBand.getGsmDlFreqFromArfcn(arfcn);
							} else {
								dlFreq = RfBand.getGsmDlFreqFromArfcn(arfcn);
							}
						}
						// Timing Advance
						if (report.getTa2() != Integer.MAX_VALUE) {
							// TA 0 gives "0 (<550" plus the meters string, because the bound is
							// always one step past the index.
							sb.setLength(0);
							sb.append(report.getTa2()); sb.append(" (<");
							sb.append((report.getTa2() + 1) * 550); sb.append(mAppContext.getString(R.string.report_details_meters)); sb.append(")");
							taValue = sb.toString();
						}

						mTextViewRssi2.setText("RSSI");
						mTextViewRssiValue2.setText(rssi + " dBm");
						mTextViewRsrq2.setText("----");
						mTextViewRssnr2.setText("----");
						mTextViewRsrqValue2.setText("--");
						mTextViewRssnrValue2.setText("--");
						// The duplex lookup uses the raw ARFCN even when it is unknown, and the
						// result depends on RfBand.
						setDuplex(2, RfBand.getGsmBandFromArfcn(report.getArfcn2()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
						if (report.getBand2().equals(Integer.toString(-1))) {
							mTextViewTech2.setText("GSM");
						} else {
							sb.setLength(0); sb.append("G"); sb.append(report.getBand2().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech2.setText(sb.toString());
						}
						mTextViewTech2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
						mTextViewNetTypeValue2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
						mTextViewLacTac2.setText("LAC");
						if (report.getLacTac2() != Integer.MAX_VALUE)
							mTextViewLacTacValue2.setText(Integer.toString(report.getLacTac2()));
						else
							mTextViewLacTacValue2.setText("----");
						mTextViewCid2.setText("CID");
						mTextViewNode2.setText("----");
						mTextViewNodeValue2.setText("----");
						mTextViewPscPci2.setText("----");
						mTextViewPscPciValue2.setText("----");
						if (report.getCid2() != Integer.MAX_VALUE)
							mTextViewCidValue2.setText(Integer.toString(report.getCid2()));
						else
							mTextViewCidValue2.setText("----");

						// Transparent means no level colour, so the bad colour is used instead.
						signalColor = CellTools.getRssiColorThemed(getActivity(), 1, report.getRssi2(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal2.setColorFilter(signalColor);
						break;

					case 2: // 3G WCDMA
						if (arfcn > 0) {
							// WCDMA downlink frequency comes from the UARFCN, and only when the
							// channel is positive.
							dlFreq = RfBand.getUmtsDlFreqFromArfcn(arfcn);
						}
						mTextViewRssi2.setText("RSCP");
						mTextViewRssiValue2.setText(rssi + " dBm");
						mTextViewRsrq2.setText("EcNo");
						mTextViewRsrqValue2.setText(ecno + " dB");
						mTextViewRssnr2.setText("----");
						mTextViewRssnrValue2.setText("--");
						setDuplex(2, RfBand.getUmtsBandFromArfcn(report.getArfcn2()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						if (report.getBand2().equals(Integer.toString(-1))) {
							mTextViewTech2.setText("WCDMA");
						} else {
							sb.setLength(0); sb.append("U"); sb.append(report.getBand2().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech2.setText(sb.toString());
						}
						mTextViewTech2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						mTextViewNetTypeValue2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						mTextViewLacTac2.setText("LAC");
						if (report.getLacTac2() != Integer.MAX_VALUE)
							mTextViewLacTacValue2.setText(Integer.toString(report.getLacTac2()));
						else
							mTextViewLacTacValue2.setText("----");
						mTextViewCid2.setText("CID");
						mTextViewNode2.setText("RNC Id");
						if (report.getNodeId2() != Integer.MAX_VALUE)
							mTextViewNodeValue2.setText(Integer.toString(report.getNodeId2()));
						else
							mTextViewNodeValue2.setText("----");

						if (report.getCid2() != Integer.MAX_VALUE)
							mTextViewCidValue2.setText(Integer.toString(report.getCid2()));
						else
							mTextViewCidValue2.setText("----");
						mTextViewPscPci2.setText("PSC");
						// PSC -1 is shown as dashes, just like an unknown value.
						if (report.getBsicPscPci2() != Integer.MAX_VALUE && report.getBsicPscPci2() != -1)
							mTextViewPscPciValue2.setText(Integer.toString(report.getBsicPscPci2()));
						else
							mTextViewPscPciValue2.setText("----");

						signalColor = CellTools.getRssiColorThemed(getActivity(), 2, report.getRssi2(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal2.setColorFilter(signalColor);
						break;

					case 4: // 3G CDMA
						// CDMA on SIM 2 also leaves the frequency row blank and both duplex
						// markers neutral.
						mTextViewRssi2.setText("RSSI");
						mTextViewRssiValue2.setText(rssi + " dBm");
						mTextViewRsrq2.setText("EcIo");
						mTextViewRsrqValue2.setText(ecio + " dB");
						mTextViewRssnr2.setText("EcIoEv");
						mTextViewRssnrValue2.setText(ecioev + " dB");
						setDuplex(2, RfBand.DUPLEX_UNKNOWN, AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						if (report.getBand2().equals(Integer.toString(-1))) {
							mTextViewTech2.setText("CDMA");
						} else {
							sb.setLength(0); sb.append("C"); sb.append(report.getBand2().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech2.setText(sb.toString());
						}
						mTextViewTech2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						mTextViewNetTypeValue2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
						// SID, NID and BID again come from the shared LAC, node and CID fields.
						mTextViewLacTac2.setText("SID");
						if (report.getLacTac2() != Integer.MAX_VALUE)
							mTextViewLacTacValue2.setText(Integer.toString(report.getLacTac2()));
						else
							mTextViewLacTacValue2.setText("----");
						mTextViewCid2.setText("BID");
						mTextViewNode2.setText("NID");
						if (report.getNodeId2() != Integer.MAX_VALUE)
							mTextViewNodeValue2.setText(Integer.toString(report.getNodeId2()));
						else
							mTextViewNodeValue2.setText("----");
						if (report.getCid2() != Integer.MAX_VALUE)
							mTextViewCidValue2.setText(Integer.toString(report.getCid2()));
						else
							mTextViewCidValue2.setText("----");
						mTextViewPscPci2.setText("----");
						mTextViewPscPciValue2.setText("----");

						signalColor = CellTools.getRssiColorThemed(getActivity(), 4, report.getRssi2(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal2.setColorFilter(signalColor);
						break;

					case 3:  // 4G
						if (arfcn > 0) {
							dlFreq = RfBand.getLteDlFreqFromArfcn(arfcn);
						}
						// Timing Advance
						if (report.getTa2() != Integer.MAX_VALUE) {
							// With correction 2 and TA 5, realTa is 10, so the text reads "10
							// (<859" plus meters, since (int)(11 × 78.12) = 859.
							float realTa = report.getTa2() * mSettings.getTaCorrection();
							sb.setLength(0);
							sb.append((int) realTa); sb.append(" (<");
							sb.append((int)((realTa + 1) * 78.12)); sb.append(mAppContext.getString(R.string.report_details_meters)); sb.append(")");
							taValue = sb.toString();
						}
						// Channel bandwidth
						if (report.getBw2() != Integer.MAX_VALUE) {
							// Same scaling as SIM 1: 10000 shows as "10".
							bw = String.format(Locale.US, "%.0f", report.getBw2() / 1000d);
						}
						// Channel bandwidth in case of CA (share in [])
						if (report.getCaChBws2().length > 0) {
							// {15000} gives "[15]": the trailing comma is removed even for a
							// single entry.
							sb.setLength(0);
							sb.append('[');
							for (int idx = 0; idx < report.getCaChBws2().length; idx++) {
								sb.append(String.format(Locale.US, "%.0f", report.getCaChBws2()[idx] / 1000d));
								sb.append(',');
							}
							sb.deleteCharAt(sb.length() - 1);
							sb.append(']');
							caBws = sb.toString();
						}

						mTextViewRssi2.setText("RSRP");
						mTextViewRsrq2.setText("RSRQ");
						mTextViewRssnr2.setText("RSSNR");
						// If there is CSI_RSRP value
						curRsrp = (report.getCsiRsrp2() == Integer.MAX_VALUE) ? report.getSsRsrp2() : report.getCsiRsrp2();
						// Same CSI-then-SS choice as SIM 1; the NR part is appended only when an
						// NR RSRP exists.
						if (curRsrp == Integer.MAX_VALUE) {
							mTextViewRssiValue2.setText(rssi + " dBm");
							mTextViewRsrqValue2.setText(rsrq + " dB");
							mTextViewRssnrValue2.setText(rssnr + " dB");
						} else {
							curRsrq = (report.getCsiRsrq2() == Integer.MAX_VALUE) ? report.getSsRsrq2() : report.getCsiRsrq2();
							curSnr = (report.getCsiSinr2() == Integer.MAX_VALUE) ? report.getSsSinr2() : report.getCsiSinr2();
							String rssiCsi = "";
							String rsrqCsi = "";
							String rssnrCsi = "";

							if (curRsrp < 0) rssiCsi = "/" + Integer.toString(curRsrp);
							if (curRsrq < 0) rsrqCsi = "/" + Integer.toString(curRsrq);
							if (curSnr >= -23 && curSnr <= 40) rssnrCsi = "/" + Integer.toString(curSnr);

							// Set color for CSI values
							ForegroundColorSpan fcs = new ForegroundColorSpan(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
							SpannableString ssb = new SpannableString(rssi + rssiCsi);
							// A zero-length span occurs when an NR value is out of range and
							// nothing was appended.
							ssb.setSpan(fcs, rssi.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mTextViewRssiValue2.setText(ssb);
							ssb = new SpannableString(rsrq + rsrqCsi);
							ssb.setSpan(fcs, rsrq.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mTextViewRsrqValue2.setText(ssb);
							ssb = new SpannableString(rssnr + rssnrCsi);
							ssb.setSpan(fcs, rssnr.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mTextViewRssnrValue2.setText(ssb);
						}
						setDuplex(2, RfBand.getLteBandFromArfcn(report.getArfcn2()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
						if (report.getBand2().equals(Integer.toString(-1))) {
							mTextViewTech2.setText("LTE");
						} else {
							sb.setLength(0); sb.append("L"); sb.append(report.getBand2().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech2.setText(sb.toString());
						}
						mTextViewTech2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
						mTextViewNetTypeValue2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
						mTextViewLacTac2.setText("TAC");
						if (report.getLacTac2() != Integer.MAX_VALUE)
							mTextViewLacTacValue2.setText(Integer.toString(report.getLacTac2()));
						else
							mTextViewLacTacValue2.setText("----");
						mTextViewNode2.setText("eNb CI");
						mTextViewCid2.setText("ECI");
						sb.setLength(0);
						// With an unknown eNB id and cell 12, the row reads "--- 12".
						if (report.getNodeId2() != Integer.MAX_VALUE)
							sb.append(Integer.toString(report.getNodeId2()));
						else
							sb.append("--- ");
						if (report.getCid2() != Integer.MAX_VALUE) {
							sb.append(' ');
							sb.append(Integer.toString(report.getCid2()));
						} else {
							sb.append("--");
						}
						mTextViewNodeValue2.setText(sb.toString());
						if (report.getNodeId2() != Integer.MAX_VALUE && report.getCid2() != Integer.MAX_VALUE) {
							String eciFormat = mSettings.isEciHex() ? "0x%07X" : "%d";
							// eNB id 1000 and cell 1 give 256001, or 0x003E801 with the hex
							// setting.
							mTextViewCidValue2.setText(String.format(Locale.US, eciFormat, report.getNodeId2() * 256 + report.getCid2()));
						} else
							mTextViewCidValue2.setText("----");
						mTextViewPscPci2.setText("PCI");
						if (report.getBsicPscPci2() != Integer.MAX_VALUE)
							mTextViewPscPciValue2.setText(Integer.toString(report.getBsicPscPci2()));
						else
							mTextViewPscPciValue2.setText("----");

						signalColor = CellTools.getRssiColorThemed(getActivity(), 3, report.getRssi2(), 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal2.setColorFilter(signalColor);
						break;

					case 5: // 5G
						// The NR ARFCN replaces the common ARFCN when present, as for SIM 1.
						if (report.getNrArfcn2() >= 0 && report.getNrArfcn2() != Integer.MAX_VALUE) {
							freq = Integer.toString(report.getNrArfcn2());
							arfcn = report.getNrArfcn2();
						}
						if (arfcn > 0) dlFreq = RfBand.getNrDlFreqFromArfcn(arfcn);
						curRsrp = (report.getCsiRsrp2() == Integer.MAX_VALUE) ? report.getSsRsrp2() : report.getCsiRsrp2();
						curRsrq = (report.getCsiRsrq2() == Integer.MAX_VALUE) ? report.getSsRsrq2() : report.getCsiRsrq2();
						curSnr = (report.getCsiSinr2() == Integer.MAX_VALUE) ? report.getSsSinr2() : report.getCsiSinr2();

						// A positive RSRP or an SINR outside -23 to 40 leaves the "--"
						// placeholder, or the value from the common fields if one was set there.
						rssi = (curRsrp < 0) ? Integer.toString(curRsrp) : rssi;
						rsrq = (curRsrq < 0) ? Integer.toString(curRsrq) : rsrq;
						rssnr = (curSnr >= -23 && curSnr <= 40) ? Integer.toString(curSnr) : rssnr;
						mTextViewRssi2.setText("RSRP");
						mTextViewRssiValue2.setText(rssi + " dBm");
						mTextViewRsrq2.setText("RSRQ");
						mTextViewRsrqValue2.setText(rsrq + " dB");
						mTextViewRssnr2.setText("SINR");
						mTextViewRssnrValue2.setText(rssnr + " dB");
						setDuplex(2, RfBand.getNrBandFromArfcn(report.getNrArfcn2()).getDuplex(), AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
						if (report.getNrBand2().equals(Integer.toString(-1))) {
							mTextViewTech2.setText("NR");
						} else {
							sb.setLength(0); sb.append("N"); sb.append(report.getNrBand2().trim());
							if (sb.length() > 6) sb.delete(6, sb.length());
							mTextViewTech2.setText(sb.toString());
						}
						mTextViewTech2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
						mTextViewNetTypeValue2.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
						mTextViewLacTac2.setText("TAC");
						if (report.getNrTac2() != Integer.MAX_VALUE) {
							mTextViewLacTacValue2.setText(Integer.toString(report.getNrTac2()));
						} else {
							mTextViewLacTacValue2.setText("----");
						}
						mTextViewNode2.setText("gNB CI");
						mTextViewCid2.setText("NCI");
						sb.setLength(0);
						// Same split as SIM 1, with its own divisor variable: with L = 22 the
						// divisor is 2^14 = 16384, so NCI 1638403 shows as "100 3".
						int nci_shifter_sim2 = (int) Math.pow(2, 36 - mSettings.getgNbLength());
						if (report.getNrNci2() != Long.MAX_VALUE) {
							sb.append(report.getNrNci2() / nci_shifter_sim2); sb.append(' ');
							sb.append(report.getNrNci2() % nci_shifter_sim2);
						} else {
							sb.append("--- --");
						}
						mTextViewNodeValue2.setText(sb.toString());
						if (report.getNrNci2() != Long.MAX_VALUE) {
							String eciFormat = mSettings.isEciHex() ? "0x%09X" : "%d";
							mTextViewCidValue2.setText(String.format(Locale.US, eciFormat, report.getNrNci2()));
						} else
							mTextViewCidValue2.setText("----");
						mTextViewPscPci2.setText("PCI");
						if (report.getNrPci2() != Integer.MAX_VALUE)
							mTextViewPscPciValue2.setText(Integer.toString(report.getNrPci2()));
						else
							mTextViewPscPciValue2.setText("----");

						// The icon colour comes from the chosen NR RSRP with technology code 5.
						signalColor = CellTools.getRssiColorThemed(getActivity(), 5, curRsrp, 1);
						if (signalColor == ContextCompat.getColor(mAppContext, android.R.color.transparent))
							signalColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBadBright);
						mImageViewSignal2.setColorFilter(signalColor);
						break;

					default:
						// An unknown code clears SIM 2 only; the rows after the switch are still
						// written.
						initView(0b10);
				}
				// The channel-number text for SIM 2 is written before freq is reused for MHz.
				mTextViewArfcnValue2.setText(freq);

				mTextViewBwValue2.setText(bw);
				mTextViewCaBwValue2.setText(caBws);

				// Set frequency value
				if (dlFreq > 0) {
					// Same conversion as SIM 1: 2140000 gives "2140.0 MHz".
					freq = String.format(Locale.US, "%.1f MHz", dlFreq / 1000d);
					mTextViewFreqValue2.setText(freq);
				}
				else mTextViewFreqValue2.setText("");
				// TA is filled only for GSM and LTE; other technologies leave "---".
				mTextViewTaValue2.setText(taValue);
			}

			// MCC-MNC
			if (report.getMcc2() < 0 || report.getMcc2() >= 1000 ||
					report.getMnc2() < 0 || report.getMnc2() >= 1000) {
				// Same MCC/MNC range check and zero padding as SIM 1: MCC 1 with MNC 5 gives "001
				// 05".
				mTextViewMccMncValue2.setText("----");
			} else  {
				// Add zero prefixes to MCC and MNC if non-fixed length
				if(report.getMnc2() < 100 )
					mTextViewMccMncValue2.setText(String.format(Locale.US, "%03d %02d", report.getMcc2(), report.getMnc2()));
				else
					mTextViewMccMncValue2.setText(String.format(Locale.US, "%03d %03d", report.getMcc2(), report.getMnc2()));
			}

			// Distance to BTS
			dist = "---";
			// dist was reset to "---" just above, so SIM 1's distance cannot show on SIM 2's row.
			if (mBroadcastBtsRecord2 != null && isLocationOk
					&& mBroadcastBtsRecord2.getCellLat() != Double.MAX_VALUE
					&& mBroadcastBtsRecord2.getCellLong() != Double.MAX_VALUE) {
				Location.distanceBetween(report.getLat(), report.getLong(),
						mBroadcastBtsRecord2.getCellLat(), mBroadcastBtsRecord2.getCellLong(), results);
				dist = String.format(Locale.US, "%.0f", results[0]) + mAppContext.getString(R.string.report_details_meters);
			}
			// Like SIM 1, this row is overwritten on every redraw that has a report.
			mTextViewDistanceValue2.setText(dist);

		} else {
			// No report at all: both slots and the GPS row go back to placeholders.
			initView(3);
		}

		// Set operator name
		sb.setLength(0);
		// The operator row joins the broadcast SIM operator name and the report's network operator
		// name, each "-1" shown as "----": "A" and "B" give "A / B".
		if (!mBroadcastOperatorName1.equals(Integer.toString(-1))) {
			sb.append(mBroadcastOperatorName1); sb.append(" / ");
		} else {
			sb.append("---- / ");
		}
		// The report is checked for null here because these lines also run when the report is
		// missing.
		if (report != null && !report.getNetOpName1().equals(Integer.toString(-1))) {
			sb.append(report.getNetOpName1());
		} else {
			sb.append("----");
		}
		// Written on every redraw, so a name that disappears from the broadcast is replaced by
		// dashes.
		mTextViewSimNetOperatorValue1.setText(sb.toString());

		// Set cell name
		if (mBroadcastBtsRecord1 != null && mBroadcastBtsRecord1.getCellName() != null)
			mTextViewCellNameValue1.setText(mBroadcastBtsRecord1.getCellName());
		else
			mTextViewCellNameValue1.setText("----");

		// Same composition for SIM 2, again starting from an emptied builder.
		sb.setLength(0);
		if (!mBroadcastOperatorName2.equals(Integer.toString(-1))) {
			sb.append(mBroadcastOperatorName2); sb.append(" / ");
		} else {
			sb.append("---- / ");
		}
		if (report != null && !report.getNetOpName2().equals(Integer.toString(-1))) {
			sb.append(report.getNetOpName2());
		} else {
			sb.append("----");
		}
		// With a null report, the network part of this row is always "----".
		mTextViewSimNetOperatorValue2.setText(sb.toString());

		// Set cell name
		if (mBroadcastBtsRecord2 != null && mBroadcastBtsRecord2.getCellName() != null)
			mTextViewCellNameValue2.setText(mBroadcastBtsRecord2.getCellName());
		else
			mTextViewCellNameValue2.setText("----");
	}

	/**
	 * Highlights the FDD or TDD marker of the chosen slot in techColor and puts the other in the
	 * neutral colour; DUPLEX_UNKNOWN or any other value leaves both neutral. simIndex 1 selects
	 * SIM 1, and any other value selects SIM 2.
	 */
	private void setDuplex(int simIndex, int duplex, int techColor) {
		// The neutral colour is read from the theme on each call, the same attribute
		// setTextAndBackgroundColor uses.
		int fddTddColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorFddTdd);
		if (simIndex == 1)
			switch (duplex) {
				case RfBand.DUPLEX_FDD:
					mImageViewFdd1.setColorFilter(techColor);
					mImageViewTdd1.setColorFilter(fddTddColor);
					break;
				case RfBand.DUPLEX_TDD:
					mImageViewFdd1.setColorFilter(fddTddColor);
					mImageViewTdd1.setColorFilter(techColor);
					break;
				default: mImageViewFdd1.setColorFilter(fddTddColor);
					mImageViewTdd1.setColorFilter(fddTddColor);
			}
		else
			switch (duplex) {
				case RfBand.DUPLEX_FDD:
					mImageViewFdd2.setColorFilter(techColor);
					mImageViewTdd2.setColorFilter(fddTddColor);
					break;
				case RfBand.DUPLEX_TDD:
					mImageViewFdd2.setColorFilter(fddTddColor);
					mImageViewTdd2.setColorFilter(techColor);
					break;
				default:
					mImageViewFdd2.setColorFilter(fddTddColor);
					mImageViewTdd2.setColorFilter(fddTddColor);
			}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only the high-contrast key triggers a recolor, passing 3. The labels, identifier values,
		// background and duplex markers change at once, while technology-coloured texts keep their
		// colour until the next broadcast.
		if ("HighContrast".equals(key)) {
			setTextAndBackgroundColor(3);
		}
	}

	/**
	 * Left empty: this fragment gets its data through the broadcast receiver registered in
	 * onResume instead of a data listener.
	 */
	@Override
	public void registerDataListener() {

	}

	/**
	 * Also empty; the receiver is removed in onPause instead.
	 */
	@Override
	public void unregisterDataListener() {

	}
}
