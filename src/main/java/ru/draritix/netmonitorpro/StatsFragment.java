/*
 * Shows report and signal statistics for the active SIM as MPAndroidChart bar charts and text
 * fields. There are two report charts, one for all sessions and one for the current session, each
 * counting reports per radio technology, plus five cumulative signal-level charts for the current
 * session. onCreateView looks up the views, configures each chart and fills it once. After that,
 * updateData re-runs every fill method when the fragment resumes, when the DataController listener
 * registered under TAG fires, or when the ActiveSim preference changes. mActiveSim is the shared
 * state that selects which SIM's counters every Session getter returns.
 */
package ru.draritix.netmonitorpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.OnLineDataSource;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * Also listens to default SharedPreferences, so a change of the active SIM redraws everything
 * without waiting for new data.
 */
public class StatsFragment extends TabFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
  private static final String TAG = "StatsFragment";

  /**
   * Bar x positions in both reports charts. fillCommonPartOfReportsChart builds its six labels and
   * colors in this same order, so NR_INDEX 0 gets the first label and UNKNOWN_INDEX 5 the last.
   */
  public static final int NR_INDEX = 0;
  public static final int LTE_INDEX = 1;
  public static final int WCDMA_INDEX = 2;
  public static final int GSM_INDEX = 3;
  private static final int CDMA_INDEX = 4;
  public static final int UNKNOWN_INDEX = 5;

  private static final String ARG_SECTION_NUMBER = "section_number";

  /**
   * SIM index passed to every per-SIM Session getter. It is read in onCreate and refreshed in
   * onSharedPreferenceChanged when the ActiveSim key changes.
   */
  private int mActiveSim;
  private Settings mSettings;

  private ArrayList<Integer> mTech = new ArrayList<>();

  private Context mAppContext;

  private ListView mListViewSignStrength;

  /**
   * Activity context, used for string lookups and theme attribute colors. mAppContext is used for
   * the singletons and for the plain black border color.
   */
  private Context mContext;
  private TextView mTextViewDbSessions;
  private TextView mTextViewDbReports;
  private TextView mTextViewDbGsm;
  private TextView mTextViewDbWcdma;
  private TextView mTextViewDbLte;
  private TextView mTextViewDbNr;
  private TextView mTextViewDbCdma;
  private TextView mTextViewDbUnknown;
  private TextView mTextViewSessionName;
  private TextView mTextViewSessionReports;
  private TextView mTextViewSessionGsm;
  private TextView mTextViewSessionWcdma;
  private TextView mTextViewSessionLte;
  private TextView mTextViewSessionNr;
  private TextView mTextViewSessionCdma;
  private TextView mTextViewSessionUnknown;
  private BarChart mDbReportsChart;
  private BarChart mSessionReportsChart;
  private CardView mCardViewSignalNr;
  private CardView mCardViewSignalLte;
  private CardView mCardViewSignalWcdma;
  private CardView mCardViewSignalGsm;
  private CardView mCardViewSignalCdma;
  /**
   * Created in onCreateView, so registerDataListener does nothing until the view has been built.
   * It is always registered and removed under the key TAG.
   */
  private DataController.DataChangeListener mDataChangeListener;

  private CellDataProcessor mCellDataProcessor;
  private DataController mDataController;

  public StatsFragment() {}

  /**
   * Stores the section number in the fragment arguments under ARG_SECTION_NUMBER, where the
   * framework keeps it across fragment recreation.
   */
  public static StatsFragment newInstance(int sectionNumber) {
    StatsFragment fragment = new StatsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mContext = getActivity();

    mAppContext = getActivity().getApplicationContext();

    mSettings = Settings.getInstance(mAppContext);
    // The data source is chosen once per onCreate from whether monitoring is running at that
    // moment. OnLineDataSource is used while it runs, ContentDataSource otherwise.
    mDataController =
        DataController.getInstance(
            mSettings.isMonitoringRunning()
                ? OnLineDataSource.getInstance(getActivity().getApplicationContext())
                : ContentDataSource.getInstance(getActivity().getApplicationContext()),
            mAppContext);
    mActiveSim = mSettings.getActiveSim();

    mCellDataProcessor = CellDataProcessor.getInstance(mAppContext);

    mTech = new ArrayList<>();
    mTech.add(UNKNOWN_INDEX);
    mTech.add(GSM_INDEX);
    mTech.add(WCDMA_INDEX);
    mTech.add(LTE_INDEX);
    mTech.add(CDMA_INDEX);

    // Registered here and unregistered in onDestroy rather than in onPause. ActiveSim changes are
    // therefore also handled while paused, where updateData is guarded only by context and
    // detached state.
    SharedPreferences preferences =
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    preferences.registerOnSharedPreferenceChangeListener(this);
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
  public void onResume() {
    super.onResume();

    // The listener is put back before the refresh. Data that changed while paused is shown by this
    // updateData call, and later changes arrive through the listener.
    registerDataListener();
    updateData();
  }

  @Override
  public void onPause() {
    super.onPause();

    unregisterDataListener();
  }

  /**
   * Needs both the listener from onCreateView and the controller from onCreate. Before the view
   * exists the call is a no-op.
   */
  @Override
  public void registerDataListener() {
    if (mDataChangeListener != null && mDataController != null) {
      mDataController.setDataChangeListener(TAG, mDataChangeListener);
    }
  }

  @Override
  public void unregisterDataListener() {
    // Removes by the same TAG key used for registration, so no listener object is needed here.
    if (mDataController != null) {
      mDataController.removeDataChangeListener(TAG);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SharedPreferences preferences =
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    preferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The layout is inflated without attaching, as the fragment framework requires; the container
    // adds the returned root view itself.
    View rootView = inflater.inflate(R.layout.fragment_stats, container, false);

    mTextViewDbSessions =
        rootView.findViewById(R.id.fragment_stats_reports_db_textView_total_sessions_value);
    mTextViewDbReports =
        rootView.findViewById(R.id.fragment_stats_reports_db_textView_total_reports_value);

    mTextViewDbGsm = rootView.findViewById(R.id.fragment_stats_reports_db_textView_gsm_reports_value);
    mTextViewDbWcdma = rootView.findViewById(R.id.fragment_stats_reports_db_textView_wcdma_reports_value);
    mTextViewDbLte = rootView.findViewById(R.id.fragment_stats_reports_db_textView_lte_reports_value);
    mTextViewDbNr = rootView.findViewById(R.id.fragment_stats_reports_db_textView_nr_reports_value);
    mTextViewDbCdma = rootView.findViewById(R.id.fragment_stats_reports_db_textView_cdma_reports_value);
    mTextViewDbUnknown = rootView.findViewById(R.id.fragment_stats_reports_db_textView_unkn_reports_value);

    mTextViewSessionName = rootView.findViewById(R.id.fragment_stats_reports_session_textView_name);
    mTextViewSessionReports =
        rootView.findViewById(R.id.fragment_stats_reports_session_textView_total_reports_value);

    mTextViewSessionGsm = rootView.findViewById(R.id.fragment_stats_reports_session_textView_gsm_reports_value);
    mTextViewSessionWcdma = rootView.findViewById(R.id.fragment_stats_reports_session_textView_wcdma_reports_value);
    mTextViewSessionLte = rootView.findViewById(R.id.fragment_stats_reports_session_textView_lte_reports_value);
    mTextViewSessionNr = rootView.findViewById(R.id.fragment_stats_reports_session_textView_nr_reports_value);
    mTextViewSessionCdma = rootView.findViewById(R.id.fragment_stats_reports_session_textView_cdma_reports_value);
    mTextViewSessionUnknown = rootView.findViewById(R.id.fragment_stats_reports_session_textView_unkn_reports_value);

    // Each reports chart is configured first and then filled immediately, so it shows current
    // counts as soon as the view appears.
    mDbReportsChart = rootView.findViewById(R.id.fragment_stats_reports_db_chart);
    initReportsBarChart(mDbReportsChart);
    fillDbReportsChart(mDbReportsChart);

    mSessionReportsChart = rootView.findViewById(R.id.fragment_stats_reports_session_chart);
    initReportsBarChart(mSessionReportsChart);
    fillSessionReportsChart(mSessionReportsChart);

    // Signal chart types: 1 - GSM, 2 - WCDMA, 3 - LTE, 4 - CDMA, 5 - NR
    mCardViewSignalGsm = rootView.findViewById(R.id.fragment_stats_signal_strength_gsm);
    // Every signal card repeats the same steps: configure its inner chart, fill it with the type
    // code from the mapping above, then set the card title.
    initSignalBarChart(mCardViewSignalGsm);
    fillSignalChart(1, mCardViewSignalGsm);
    TextView title = mCardViewSignalGsm.findViewById(R.id.fragment_stats_signal_textView_name);
    title.setText(R.string.gsm_cdf);

    mCardViewSignalWcdma = rootView.findViewById(R.id.fragment_stats_signal_strength_wcdma);
    initSignalBarChart(mCardViewSignalWcdma);
    fillSignalChart(2, mCardViewSignalWcdma);
    title = mCardViewSignalWcdma.findViewById(R.id.fragment_stats_signal_textView_name);
    title.setText(R.string.wcdma_cdf);

    mCardViewSignalLte = rootView.findViewById(R.id.fragment_stats_signal_strength_lte);
    initSignalBarChart(mCardViewSignalLte);
    fillSignalChart(3, mCardViewSignalLte);
    title = mCardViewSignalLte.findViewById(R.id.fragment_stats_signal_textView_name);
    title.setText(R.string.lte_cdf);

    mCardViewSignalNr = rootView.findViewById(R.id.fragment_stats_signal_strength_nr);
    initSignalBarChart(mCardViewSignalNr);
    fillSignalChart(5, mCardViewSignalNr);
    title = mCardViewSignalNr.findViewById(R.id.fragment_stats_signal_textView_name);
    title.setText(R.string.nr_cdf);

    mCardViewSignalCdma = rootView.findViewById(R.id.fragment_stats_signal_strength_cdma);
    initSignalBarChart(mCardViewSignalCdma);
    fillSignalChart(4, mCardViewSignalCdma);
    title = mCardViewSignalCdma.findViewById(R.id.fragment_stats_signal_textView_name);
    title.setText(R.string.cdma_cdf);

    // Refreshes all charts only when the event type shares at least one bit with the mask 0x6f.
    // Any other event type is ignored.
    mDataChangeListener =
        new DataController.DataChangeListener() {
          @Override
          public void onDataChange(int dataChangeEventType) {
            if ((dataChangeEventType & 0x6f) != 0) {
              updateData();
            }
          }
        };
    // Registered right away under TAG. onResume registers the same listener again under that key,
    // and onPause removes it.
    mDataController.setDataChangeListener(TAG, mDataChangeListener);

    return rootView;
  }

  private void updateData() {
    // Returns early when the fragment has no context or is detached.
    if (getContext() == null || isDetached()) {
      return;
    }

    // Redraws all seven charts. Each signal chart keeps the type code it was given in
    // onCreateView, paired with its own card.
    fillDbReportsChart(mDbReportsChart);
    fillSessionReportsChart(mSessionReportsChart);
    fillSignalChart(5, mCardViewSignalNr);
    fillSignalChart(3, mCardViewSignalLte);
    fillSignalChart(2, mCardViewSignalWcdma);
    fillSignalChart(1, mCardViewSignalGsm);
    fillSignalChart(4, mCardViewSignalCdma);
  }

  /**
   * Draws a cumulative distribution for one technology (type 1 to 5) of the current session. The
   * chart has ten bars, and each bar is the percentage of samples at or below a threshold. For
   * example, GSM bin counts of 2, 3 and 5 with all other bins zero give cumulative values 2, 5,
   * 10, 10 and so on. With total 10, the bars read 20%, 50% and then 100% for every remaining bar.
   */
  private void fillSignalChart(int type, CardView card) {
    if (card == null || mDataController == null) return;

    BarChart chart = card.findViewById(R.id.fragment_stats_signal_chart);

    ArrayList<BarEntry> yVals1 = new ArrayList<>();
    ArrayList<String> xLabels = new ArrayList<>();
    ArrayList<Integer> colors = new ArrayList<>();

    ArrayList<Integer> cdf = new ArrayList<>();
    Session s = mDataController.getCurrentSession();
    int total = 0;
    // Starting threshold of the ten 5 dB steps. It is -110 for GSM, WCDMA and CDMA and -120 for
    // LTE and NR; an unknown type keeps -120 but produces no bars.
    int x = -120;

    if (s != null) {
      x = -120;
      switch (type) {
        case 1: // GSM
          x = -110;
          // Each later element adds the next bin to the previous running sum. The list therefore
          // holds ten non-decreasing values, and the last one is the total.
          cdf.add(s.getGsmRssi110(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1) + s.getGsmRssi105(mActiveSim)); // Добавляется предыдущее
          cdf.add(cdf.get(cdf.size() - 1) + s.getGsmRssi100(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getGsmRssi95(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getGsmRssi90(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getGsmRssi85(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getGsmRssi80(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getGsmRssi75(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getGsmRssi70(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1)
                  + s.getGsmRssi0(mActiveSim)); // Добавляется предыдущее значение и текущее
          total = cdf.get(cdf.size() - 1);
          break;
        case 2: // WCDMA
          x = -110;
          cdf.add(s.getUmtsRssi110(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1) + s.getUmtsRssi105(mActiveSim)); // Добавл предыдущее
          cdf.add(cdf.get(cdf.size() - 1) + s.getUmtsRssi100(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getUmtsRssi95(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getUmtsRssi90(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getUmtsRssi85(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getUmtsRssi80(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getUmtsRssi75(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getUmtsRssi70(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1)
                  + s.getUmtsRssi0(mActiveSim)); // Добавл предыдущее значение и текущее
          total = cdf.get(cdf.size() - 1);
          break;
        case 3: // LTE
          x = -120;
          // LTE and NR use the same ten-step running sum as GSM, with RSRP bins from -120 upward.
          cdf.add(s.getLteRsrp120(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1) + s.getLteRsrp115(mActiveSim)); // Добавл предыдущее
          cdf.add(cdf.get(cdf.size() - 1) + s.getLteRsrp110(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getLteRsrp105(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getLteRsrp100(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getLteRsrp95(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getLteRsrp90(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getLteRsrp85(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getLteRsrp80(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1)
                  + s.getLteRsrp0(mActiveSim)); // Добавл предыдущее значение и текущее
          total = cdf.get(cdf.size() - 1);
          break;
        case 4: // CDMA
          x = -110;
          cdf.add(s.getCdmaRssi110(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1) + s.getCdmaRssi105(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getCdmaRssi100(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getCdmaRssi95(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getCdmaRssi90(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getCdmaRssi85(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getCdmaRssi80(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getCdmaRssi75(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getCdmaRssi70(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1)
                  + s.getCdmaRssi0(mActiveSim));
          total = cdf.get(cdf.size() - 1);
          break;
        case 5: // NR
          x = -120;
          cdf.add(s.getNrRsrp120(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1) + s.getNrRsrp115(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getNrRsrp110(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getNrRsrp105(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getNrRsrp100(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getNrRsrp95(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getNrRsrp90(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getNrRsrp85(mActiveSim));
          cdf.add(cdf.get(cdf.size() - 1) + s.getNrRsrp80(mActiveSim));
          cdf.add(
              cdf.get(cdf.size() - 1)
                  + s.getNrRsrp0(mActiveSim));
          total = cdf.get(cdf.size() - 1);
          break;
        default:
          break;
      }
      // With no session or no samples the three lists stay empty. The shared code below then
      // empties the data set and clears the chart, which shows the no-data text.
      if (total != 0) {
        for (int i = 0; i < 10; i++) {
          // Label i is x + i*5. For LTE that gives "<=-120", "<=-115" up to "<=-75"; for GSM it
          // gives "<=-110" up to "<=-65". Bar i is its cumulative count as a percentage of total.
          xLabels.add("<=" + String.valueOf(x + i * 5));
          yVals1.add(new BarEntry(i, cdf.get(i) * 100f / total));
          // The bar color is taken at the bar's own threshold, so for LTE the fifth bar is colored
          // for -100.
          colors.add(
              CellTools.getRssiColorThemed(
                  mContext, type, (x + i * 5), 2));
        }

        // The tenth bar holds the running sum after the bin fetched with the 0 getter, so its "<="
        // label is replaced by "<0 dBm".
        xLabels.remove(9); // Удаляется последняя метка
        xLabels.add("<0 dBm"); // добавляется новая последняя метка
      }
    }

    // Once a data set exists, only its values and colors are replaced; text size, formatter and
    // bar width set on first creation are kept. Both notify calls are needed so the chart
    // recomputes its ranges before invalidate.
    if ((chart.getData() != null) && (chart.getData().getDataSetCount() > 0)) {
      BarDataSet set = ((BarDataSet) chart.getData().getDataSetByIndex(0));
      set.setValues(yVals1);
      // Colors are only set when bars were computed. An empty update keeps the old colors rather
      // than setting an empty color list.
      if (colors.size() > 0) {
        set.setColors(colors);
      }
      chart.getData().notifyDataChanged();
      chart.notifyDataSetChanged();
    } else {
      BarDataSet dataSet;

      // First fill for this chart: creates the single "Percentage" data set on the left axis,
      // whose 0 to 100 range is set in initSignalBarChart.
      dataSet = new BarDataSet(yVals1, "Percentage");
      dataSet.setBarBorderColor(ContextCompat.getColor(mAppContext, android.R.color.black));
      dataSet.setBarBorderWidth(0.5f);
      if (colors.size() > 0) {
        dataSet.setColors(colors);
      }

      dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

      ArrayList<IBarDataSet> dataSets = new ArrayList<>();
      dataSets.add(dataSet);

      BarData data = new BarData(dataSets);
      // A bar width of 1 makes neighbouring bars touch; the thin black border keeps them apart.
      data.setBarWidth(1f);
      data.setValueTextSize(8f);
      data.setValueTextColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorTextNormal));
      data.setValueFormatter(new MyOneDigitValueFormatter());

      chart.setData(data);
    }

    // Empty labels mean no data was computed in this call, so the chart is cleared instead of
    // keeping a formatter for stale labels.
    if (xLabels.size() < 1) {
      chart.clear();
    } else {
      chart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(xLabels));
    }

    chart.invalidate();
  }

  /**
   * One-time configuration of the chart inside a signal card. The left axis carries the percentage
   * scale; the right axis shows only its line.
   */
  private void initSignalBarChart(CardView card) {
    if (card == null) return;

    BarChart chart = card.findViewById(R.id.fragment_stats_signal_chart);

    chart.setNoDataText(getActivity().getString(R.string.chart_no_data));

    chart.setDrawBarShadow(false);
    chart.setDrawValueAboveBar(true);

    chart.setDescription(null);

    chart.setMaxVisibleValueCount(60);
    chart.setPinchZoom(false);
    chart.setDoubleTapToZoomEnabled(false);
    chart.setScaleEnabled(false);
    chart.setDragEnabled(false);

    chart.setDrawGridBackground(false);

    final int gridColor = AppThemeUtils.getThemeColor(mContext, R.attr.colorTextNormal);
    final int gridColorDisabled = AppThemeUtils.getThemeColor(mContext, R.attr.colorTextDisabled);
    final int textColor = AppThemeUtils.getThemeColor(mContext, R.attr.colorTextNormal);

    XAxis x = chart.getXAxis();

    x.setPosition(XAxis.XAxisPosition.BOTTOM);
    x.setAxisLineWidth(1f);
    x.setAxisLineColor(gridColor);
    x.setDrawGridLines(false);
    x.setLabelCount(10);
    x.setGranularity(1);
    x.setGranularityEnabled(true);
    x.setTextColor(textColor);
    x.setTextSize(8);

    YAxis y0 = chart.getAxisLeft();
    y0.setAxisLineWidth(1f);
    y0.setAxisLineColor(gridColor);
    // Forcing six labels over the fixed 0 to 100 range gives ticks at 0, 20, 40, 60, 80 and 100,
    // shown with a "%" suffix.
    y0.setLabelCount(6, true);
    y0.setValueFormatter(new MyPercentageYAxisValueFormatter());
    y0.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    y0.setAxisMinimum(0f);
    y0.setAxisMaximum(100f);
    y0.setTextColor(textColor);
    y0.setTextSize(8);
    y0.setGridColor(gridColorDisabled);
    y0.setGridLineWidth(0.5f);

    YAxis y1 = chart.getAxisRight();
    y1.setAxisLineWidth(1f);
    y1.setAxisLineColor(gridColor);
    y1.setDrawGridLines(false);
    y1.setDrawLabels(false);

    chart.getLegend().setEnabled(false);
  }

  /**
   * Sums the per-technology report counts of all sessions for the active SIM. It draws the sums as
   * six bars and fills the database text fields with the session count, the report total and each
   * technology's share.
   */
  private void fillDbReportsChart(BarChart chart) {
    if (chart == null || mDataController == null) return;

    ArrayList<BarEntry> yVals1 = new ArrayList<>();
    ArrayList<Session> reportList = new ArrayList<>();
    // Sessions are copied into a local list. The count shown for sessions is this list's size, and
    // the sums run over the same copy.
    reportList.addAll(mDataController.getSafeSessions());

    int gsm = 0;
    int wcdma = 0;
    int lte = 0;
    int nr = 0;
    int cdma = 0;
    int unk = 0;
    int total = 0;

    for (Session s : reportList) {
      gsm += s.getGsmRepNum(mActiveSim);
      wcdma += s.getUmtsRepNum(mActiveSim);
      lte += s.getLteRepNum(mActiveSim);
      nr += s.getNrRepNum(mActiveSim);
      cdma += s.getCdmaRepNum(mActiveSim);
      unk += s.getUnknRepNum(mActiveSim);
    }

    total = gsm + wcdma + lte + nr + cdma + unk;

    yVals1.add(new BarEntry(NR_INDEX, nr));
    yVals1.add(new BarEntry(LTE_INDEX, lte));
    yVals1.add(new BarEntry(WCDMA_INDEX, wcdma));
    yVals1.add(new BarEntry(GSM_INDEX, gsm));
    yVals1.add(new BarEntry(CDMA_INDEX, cdma));
    yVals1.add(new BarEntry(UNKNOWN_INDEX, unk));

    fillCommonPartOfReportsChart(chart, yVals1);

    DecimalFormat formatter;
    // Integer counts come out with a space as the thousands separator, so 12345 is shown as "12
    // 345". The pattern also allows one optional fraction digit.
    formatter = new DecimalFormat("#,##0.#");
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
    symbols.setGroupingSeparator(' ');
    formatter.setDecimalFormatSymbols(symbols);

    mTextViewDbSessions.setText(formatter.format(reportList.size()));

    mTextViewDbReports.setText(formatter.format(total));

    // Each share is count*100/total with one decimal; for example, 30 GSM reports out of 120 show
    // "25.0%". With total zero the fields are emptied, which also avoids dividing by zero.
    if (total != 0) {
      mTextViewDbGsm.setText(String.format("%.1f%%", gsm * 100f / total));
      mTextViewDbWcdma.setText(String.format("%.1f%%", wcdma * 100f / total));
      mTextViewDbLte.setText(String.format("%.1f%%", lte * 100f / total));
      mTextViewDbNr.setText(String.format("%.1f%%", nr * 100f / total));
      mTextViewDbCdma.setText(String.format("%.1f%%", cdma * 100f / total));
      mTextViewDbUnknown.setText(String.format("%.1f%%", unk * 100f / total));
    } else {
      mTextViewDbGsm.setText("");
      mTextViewDbWcdma.setText("");
      mTextViewDbLte.setText("");
      mTextViewDbNr.setText("");
      mTextViewDbCdma.setText("");
      mTextViewDbUnknown.setText("");
    }

    // With no reports at all, the chart is cleared so its no-data text appears instead of six zero
    // bars.
    if (total == 0) {
      chart.clear();
    }
  }

  /**
   * Same layout as the database chart, but it uses only the current session's counts. With no
   * current session every count stays zero and the chart is cleared.
   */
  private void fillSessionReportsChart(BarChart chart) {

    if (chart == null || mDataController == null) return;

    ArrayList<BarEntry> yVals = new ArrayList<>();

    int gsm = 0;
    int wcdma = 0;
    int lte = 0;
    int nr = 0;
    int cdma = 0;
    int unk = 0;
    int total = 0;

    Session s = mDataController.getCurrentSession();
    if (s != null) {
      gsm = s.getGsmRepNum(mActiveSim);
      wcdma = s.getUmtsRepNum(mActiveSim);
      lte = s.getLteRepNum(mActiveSim);
      nr = s.getNrRepNum(mActiveSim);
      cdma = s.getCdmaRepNum(mActiveSim);
      unk = s.getUnknRepNum(mActiveSim);

      // The name is set only when a session exists. Otherwise the field keeps whatever text it had
      // before.
      mTextViewSessionName.setText(s.getSessionName());
    }
    total = gsm + wcdma + lte + nr + cdma + unk;

    yVals.add(new BarEntry(NR_INDEX, nr));
    yVals.add(new BarEntry(LTE_INDEX, lte));
    yVals.add(new BarEntry(WCDMA_INDEX, wcdma));
    yVals.add(new BarEntry(GSM_INDEX, gsm));
    yVals.add(new BarEntry(CDMA_INDEX, cdma));
    yVals.add(new BarEntry(UNKNOWN_INDEX, unk));

    fillCommonPartOfReportsChart(chart, yVals);

    // "%,d" takes the grouping separator from the default locale. The database total instead
    // always uses a space.
    mTextViewSessionReports.setText(String.format("%,d", total));

    if (total != 0) {
      mTextViewSessionGsm.setText(String.format("%.1f%%", gsm * 100f / total));
      mTextViewSessionWcdma.setText(String.format("%.1f%%", wcdma * 100f / total));
      mTextViewSessionLte.setText(String.format("%.1f%%", lte * 100f / total));
      mTextViewSessionNr.setText(String.format("%.1f%%", nr * 100f / total));
      mTextViewSessionCdma.setText(String.format("%.1f%%", cdma * 100f / total));
      mTextViewSessionUnknown.setText(String.format("%.1f%%", unk * 100f / total));
    } else {
      mTextViewSessionGsm.setText("");
      mTextViewSessionWcdma.setText("");
      mTextViewSessionLte.setText("");
      mTextViewSessionNr.setText("");
      mTextViewSessionCdma.setText("");
      mTextViewSessionUnknown.setText("");
    }

    if (total == 0) {
      chart.clear();
    }
  }

  /**
   * Shared drawing for both reports charts. yVals must hold six entries at the index constants,
   * because the labels and colors below are built in that order.
   */
  private void fillCommonPartOfReportsChart(BarChart chart, ArrayList<BarEntry> yVals) {
    BarDataSet set1;

    ArrayList<String> xLabels = new ArrayList<>();

    xLabels.add(mContext.getString(R.string.nr));
    xLabels.add(mContext.getString(R.string.lte));
    xLabels.add(mContext.getString(R.string.wcdma));
    xLabels.add(mContext.getString(R.string.gsm));
    xLabels.add(mContext.getString(R.string.cdma));
    xLabels.add(mContext.getString(R.string.not_valid));

    ArrayList<Integer> colors = new ArrayList<>();

    // One color per bar, in label order from NR to unknown. Colors are applied only when the data
    // set is first created.
    colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorNrRssiSofter));
    colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssiSofter));
    colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdmaSofter));
    colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorGsmSofter));
    colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdmaSofter));
    colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorUnknownSofter));

    // On later calls only the values are swapped in; colors and formatting from the first call
    // stay.
    if ((chart.getData() != null) && (chart.getData().getDataSetCount() > 0)) {
      set1 = ((BarDataSet) chart.getData().getDataSetByIndex(0));
      set1.setValues(yVals);
      chart.getData().notifyDataChanged();
      chart.notifyDataSetChanged();
    } else {
      set1 = new BarDataSet(yVals, "Reports");
      set1.setColors(colors);

      // Bound to the right axis, which initReportsBarChart sets up with labels and a zero minimum;
      // the left axis has its labels turned off.
      set1.setAxisDependency(YAxis.AxisDependency.RIGHT);

      ArrayList<IBarDataSet> dataSets = new ArrayList<>();
      dataSets.add(set1);

      BarData data = new BarData(dataSets);
      data.setBarWidth(0.8f);
      data.setValueTextSize(8f);
      data.setValueTextColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorTextNormal));
      data.setValueFormatter(new MyValueFormatter());

      chart.setData(data);
    }

    // A new label formatter is set on every call, so the bar names are looked up again from
    // resources each time.
    chart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(xLabels));

    chart.invalidate();
  }

  /**
   * One-time configuration for a reports chart: no zoom, drag or legend, with the x axis at the
   * bottom.
   */
  private void initReportsBarChart(BarChart chart) {
    if (chart == null) return;

    chart.setNoDataText(getActivity().getString(R.string.chart_no_data));

    chart.setDrawBarShadow(false);
    chart.setDrawValueAboveBar(true);

    chart.setDescription(null);

    chart.setMaxVisibleValueCount(60);
    chart.setPinchZoom(false);
    chart.setDoubleTapToZoomEnabled(false);
    chart.setScaleEnabled(false);
    chart.setDragEnabled(false);

    chart.setDrawGridBackground(false);

    final int gridColor = AppThemeUtils.getThemeColor(mContext, R.attr.colorTextNormal);
    final int gridColorDisabled  = AppThemeUtils.getThemeColor(mContext, R.attr.colorTextDisabled);
    final int textColor = AppThemeUtils.getThemeColor(mContext, R.attr.colorTextNormal);

    XAxis x = chart.getXAxis();

    x.setPosition(XAxis.XAxisPosition.BOTTOM);
    x.setAxisLineWidth(1f);
    x.setAxisLineColor(gridColor);
    x.setDrawGridLines(false);
    x.setLabelCount(4);
    x.setGranularity(1);
    x.setGranularityEnabled(true);
    x.setTextColor(textColor);
    x.setTextSize(8);

    YAxis y0 = chart.getAxisLeft();
    y0.setAxisLineWidth(1f);
    y0.setAxisLineColor(gridColor);
    // The left axis is drawn as a bare line. Counts are read from the right axis, which uses the
    // integer formatter.
    y0.setDrawGridLines(false);
    y0.setDrawLabels(false);

    YAxis y1 = chart.getAxisRight();
    y1.setAxisLineWidth(1f);
    y1.setAxisLineColor(gridColor);
    y1.setValueFormatter(new MyYAxisValueFormatter());
    y1.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    // Only the minimum is fixed, so the maximum follows the largest count after each
    // notifyDataSetChanged.
    y1.setAxisMinimum(0f);
    y1.setTextColor(textColor);
    y1.setTextSize(8);
    y1.setGridColor(gridColorDisabled);
    y1.setGridLineWidth(0.5f);

    Legend l = chart.getLegend();
    l.setEnabled(false);
  }

  /**
   * Reacts only to the ActiveSim key. It re-reads the SIM from Settings rather than from sp and
   * then redraws every chart.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    if ("ActiveSim".equals(key)) {
      if (mSettings != null) {
        mActiveSim = mSettings.getActiveSim();
        updateData();
      }
    }
  }

  /**
   * Formats the value printed above each reports bar as a whole number with space grouping; for
   * example, 1234567 is shown as "1 234 567".
   */
  public class MyValueFormatter extends ValueFormatter {

    private DecimalFormat format;

    public MyValueFormatter() {
      format = new DecimalFormat("###,###,##0");
      DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
      symbols.setGroupingSeparator(' ');
      format.setDecimalFormatSymbols(symbols);
    }

    @Override
    public String getFormattedValue(float value) {
      return format.format(value);
    }
  }

  /**
   * Formats the right-axis ticks of the reports charts with the same whole-number pattern used for
   * the bar values.
   */
  public class MyYAxisValueFormatter extends ValueFormatter {

    private DecimalFormat format;

    public MyYAxisValueFormatter() {
      format = new DecimalFormat("###,###,##0");
      DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
      symbols.setGroupingSeparator(' ');
      format.setDecimalFormatSymbols(symbols);
    }

    @Override
    public String getFormattedValue(float value) {
      return format.format(value);
    }
  }

  /**
   * Formats the percentages above signal bars with exactly one decimal; for example, 12.34 is
   * shown as "12.3".
   */
  public class MyOneDigitValueFormatter extends ValueFormatter {

    private DecimalFormat format;

    public MyOneDigitValueFormatter() {
      format = new DecimalFormat("###,###,##0.0");
      DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
      symbols.setGroupingSeparator(' ');
      format.setDecimalFormatSymbols(symbols);
    }

    @Override
    public String getFormattedValue(float value) {
      return format.format(value);
    }
  }

  /**
   * Formats the left-axis ticks of the signal charts as whole percentages; for example, 40 is
   * shown as "40%".
   */
  public class MyPercentageYAxisValueFormatter extends ValueFormatter {

    private DecimalFormat format;

    public MyPercentageYAxisValueFormatter() {
      format = new DecimalFormat("###,###,##0");
      DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
      symbols.setGroupingSeparator(' ');
      format.setDecimalFormatSymbols(symbols);
    }

    @Override
    public String getFormattedValue(float value) {
      return format.format(value) + "%";
    }
  }

  /**
   * Maps a bar's x position to its label by truncating the value to an int index into the list it
   * was given.
   */
  class MyStringXAxisFormatter extends ValueFormatter {

    private ArrayList<String> xLabels;

    public MyStringXAxisFormatter(ArrayList<String> xLabels) {
      this.xLabels = xLabels;
    }

    @Override
    public String getFormattedValue(float value) {
      // Any position at or beyond the label list's size gets an empty label, so surplus axis ticks
      // print nothing.
      return (int) value < xLabels.size() ? xLabels.get((int) value) : "";
    }
  }
}
