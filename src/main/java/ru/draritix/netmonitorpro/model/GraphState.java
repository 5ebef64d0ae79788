/*
 * Builds and refills an MPAndroidChart LineData with six on/off status lines for one SIM slot,
 * taken from the current page of reports: service, GPS, Net, voice call, data connected and data
 * transfer. initChart runs once from the constructor and builds each LineDataSet on an entry list
 * held in a field. After that, fillGraph and clearGraph only clear and append to those lists, then
 * notify the data sets and the LineData. Each status is drawn at its own fixed height when active
 * and at 0 otherwise. A label list of report numbers is kept in step with the points.
 */
package ru.draritix.netmonitorpro.model;

import android.content.Context;
import android.graphics.Color;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

public class GraphState {

    private static final String TAG = "GraphState";

    private static GraphState mGraphState;

    /**
     * Each entry list backs one data set from initChart. The lists exist before the constructor
     * body runs and are only cleared and refilled, never replaced, so the data sets keep drawing
     * from them.
     */
    private ArrayList<Entry> mEntriesService = new ArrayList<>();
    private ArrayList<Entry> mEntriesGps = new ArrayList<>();
    private ArrayList<Entry> mEntriesNet = new ArrayList<>();
    private ArrayList<Entry> mEntriesVoice = new ArrayList<>();
    private ArrayList<Entry> mEntriesDataOn = new ArrayList<>();
    private ArrayList<Entry> mEntriesDataTransfer = new ArrayList<>();

    /**
     * Report numbers as strings, one per point in x order, filled by addPoint and emptied together
     * with the entries.
     */
    private ArrayList<String> mLabels = new ArrayList<>();

    private LineData mData;

    private LineDataSet mDataSetService;
    private LineDataSet mDataSetGps;
    private LineDataSet mDataSetNet;
    private LineDataSet mDataSetVoice;
    private LineDataSet mDataSetDataOn;
    private LineDataSet mDataSetDataTransfer;

    private LineData mLineData;
    private ArrayList<ILineDataSet> mDataSets;
    private String mName = "State of services";

    /**
     * mContext resolves the theme color attributes for the lines, while Settings is obtained from
     * the application context.
     */
    private Context mContext;
    private Context mAppContext;

    private final Settings mSettings;

    private GraphState(Context context) {
        this.mContext = context;
        this.mAppContext = context.getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);
        mData = initChart();
    }

    /**
     * Creates a new GraphState with empty lists on every call. The given context should carry the
     * app theme, because the line colors are read from its attributes.
     */
    public static synchronized GraphState getInstance(Context context) {
        mGraphState = new GraphState(context);
        return mGraphState;
    }

    /**
     * Creates the data sets in the order GPS, Net, Service, Voice, DataOn, DataTransfer, all on
     * the right Y axis with values and circles off. setLineParameters runs only after all six
     * exist because it dereferences each one.
     */
    private LineData initChart() {

        mDataSets = new ArrayList<>();

        mDataSetGps = new LineDataSet(mEntriesGps, "GPS");
        mDataSetGps.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetGps.setDrawValues(false);
        mDataSetGps.setDrawCircleHole(false);
        mDataSetGps.setDrawCircles(false);
        mDataSetGps.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorGsm));
        mDataSets.add(mDataSetGps);
        mDataSetNet = new LineDataSet(mEntriesNet, "Net");
        mDataSetNet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetNet.setDrawValues(false);
        mDataSetNet.setDrawCircleHole(false);
        mDataSetNet.setDrawCircles(false);
        mDataSetNet.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRsrq));
        mDataSets.add(mDataSetNet);

        mDataSetService = new LineDataSet(mEntriesService, "Service");
        mDataSetService.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetService.setDrawValues(false);
        mDataSetService.setDrawCircleHole(false);
        mDataSetService.setDrawCircles(false);
        mDataSetService.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorTextForHighContrast));
        mDataSets.add(mDataSetService);

        mDataSetVoice = new LineDataSet(mEntriesVoice, "Voice");
        mDataSetVoice.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetVoice.setDrawValues(false);
        mDataSetVoice.setDrawCircleHole(false);
        mDataSetVoice.setDrawCircles(false);
        mDataSetVoice.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma));
        mDataSetVoice.setCircleColor(Color.MAGENTA);
        mDataSets.add(mDataSetVoice);

        mDataSetDataOn = new LineDataSet(mEntriesDataOn, "DataOn");
        mDataSetDataOn.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetDataOn.setDrawValues(false);
        mDataSetDataOn.setDrawCircleHole(false);
        mDataSetDataOn.setDrawCircles(false);
        mDataSetDataOn.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorNrRssi));
        mDataSetDataOn.setCircleColor(Color.CYAN);
        mDataSets.add(mDataSetDataOn);

        mDataSetDataTransfer = new LineDataSet(mEntriesDataTransfer, "DataTransfer");
        mDataSetDataTransfer.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetDataTransfer.setDrawValues(false);
        mDataSetDataTransfer.setDrawCircleHole(false);
        mDataSetDataTransfer.setDrawCircles(false);
        mDataSetDataTransfer.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssi));
        mDataSetDataTransfer.setCircleColor(Color.CYAN);
        mDataSets.add(mDataSetDataTransfer);

        setLineParameters();

        mLineData = new LineData(mDataSets);
        return mLineData;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public LineData getLineData() {
        return mData;
    }

    public void setLineData(LineData mData) {
        this.mData = mData;
    }

    /**
     * The point count is the page size capped at the report count. For example, a page size of 100
     * with 40 reports gives 40 points at x = 0..39. The lists are cleared, points are added in
     * report order, and then each data set and finally the LineData are notified so their cached
     * bounds match the new entries.
     */
    public void fillGraph(DataController dataController, int slot) {

        List<Report> reports = dataController.getCurrentSafeReports();

        int loaded = dataController.getPageSize();
        loaded = loaded > reports.size() ? reports.size() : loaded;

        mEntriesService.clear();
        mEntriesGps.clear();
        mEntriesNet.clear();
        mEntriesVoice.clear();
        mEntriesDataOn.clear();
        mEntriesDataTransfer.clear();

        mLabels.clear();

        setLineParameters();

        // The loop index is the x value, so x has no gaps whatever the report numbers are; those
        // go to the labels instead.
        for (int i = 0; i < loaded; i++) {
            addPoint(reports.get(i), i, slot);
        }

        mDataSetService.notifyDataSetChanged();
        mDataSetGps.notifyDataSetChanged();
        mDataSetNet.notifyDataSetChanged();
        mDataSetVoice.notifyDataSetChanged();
        mDataSetDataOn.notifyDataSetChanged();
        mDataSetDataTransfer.notifyDataSetChanged();

        mData.notifyDataChanged();
    }

    /**
     * Appends one point to all six lists and one label, keeping them equal in length. Nothing here
     * notifies the chart. Heights are Service 1.2, DataOn 1.0, GPS and Net 0.8, Voice 0.6 and
     * DataTransfer 0.4, each 0 when inactive.
     */
    public void addPoint(Report report, int count, int slot) {

        Entry pointService;
        Entry pointGps;
        Entry pointNet;
        Entry pointVoice;
        Entry pointDataOn;
        Entry pointDataTransfer;
        float pointNumber = count;

        mLabels.add(Integer.toString(report.getReport()));

        pointService = new Entry(pointNumber,
                report.getServiceState(slot) == ServiceState.STATE_IN_SERVICE ? 1.2f : 0);
        mEntriesService.add(pointService);
        // A getGps value of 1 lights GPS. A value of 2 lights Net only if isLocationOk also
        // passes, so at most one of the two shares the 0.8 height for a report.
        pointGps = new Entry(pointNumber,
                report.getGps() == 1 ? 0.8f : 0);
        mEntriesGps.add(pointGps);
        pointNet = new Entry(pointNumber,
                report.getGps() == 2 && report.isLocationOk(10000, mSettings.getNetLocationPrecision())
                        ? 0.8f : 0);
        mEntriesNet.add(pointNet);
        pointVoice = new Entry(pointNumber,
                report.getCallState(slot) == TelephonyManager.CALL_STATE_OFFHOOK ? 0.6f : 0);
        mEntriesVoice.add(pointVoice);
        pointDataOn = new Entry(pointNumber,
                report.getDataState(slot) == TelephonyManager.DATA_CONNECTED ? 1.0f : 0);
        mEntriesDataOn.add(pointDataOn);
        // -1 marks an unknown data activity and must not count as transfer
        pointDataTransfer = new Entry(pointNumber,
                ((report.getDataAct(slot) & TelephonyManager.DATA_ACTIVITY_INOUT) != 0
                        && report.getDataAct(slot) != -1) ? 0.4f : 0);
        // Masking with INOUT (3) keeps any in or out bit: activity 1, 2 or 3 gives 0.4, while 0 or
        // 4 gives 0 because 4 & 3 is 0.
        mEntriesDataTransfer.add(pointDataTransfer);
    }

    /**
     * Runs before each refill. It sets width and radius 1 on every line and enables highlighting
     * only on GPS, in the theme accent color.
     */
    private void setLineParameters() {
        mDataSetService.setCircleRadius(1f);
        mDataSetService.setLineWidth(1f);
        mDataSetService.setHighlightEnabled(false);

        mDataSetGps.setCircleRadius(1f);
        mDataSetGps.setLineWidth(1f);
        mDataSetGps.setHighlightEnabled(true);
        mDataSetGps.setHighLightColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorAccent));
        mDataSetGps.setHighlightLineWidth(1f);

        mDataSetNet.setCircleRadius(1f);
        mDataSetNet.setLineWidth(1f);
        mDataSetNet.setHighlightEnabled(false);

        mDataSetVoice.setCircleRadius(1f);
        mDataSetVoice.setLineWidth(1f);
        mDataSetVoice.setHighlightEnabled(false);

        mDataSetDataOn.setCircleRadius(1f);
        mDataSetDataOn.setLineWidth(1f);
        mDataSetDataOn.setHighlightEnabled(false);

        mDataSetDataTransfer.setCircleRadius(1f);
        mDataSetDataTransfer.setLineWidth(1f);
        mDataSetDataTransfer.setHighlightEnabled(false);
    }

    /**
     * Uses the same notify sequence as fillGraph, leaving all six data sets in the LineData with
     * zero entries.
     */
    public void clearGraph(){

        mEntriesService.clear();
        mEntriesGps.clear();
        mEntriesNet.clear();
        mEntriesVoice.clear();
        mEntriesDataOn.clear();
        mEntriesDataTransfer.clear();

        mLabels.clear();

        setLineParameters();

        mDataSetService.notifyDataSetChanged();
        mDataSetGps.notifyDataSetChanged();
        mDataSetNet.notifyDataSetChanged();
        mDataSetVoice.notifyDataSetChanged();
        mDataSetDataOn.notifyDataSetChanged();
        mDataSetDataTransfer.notifyDataSetChanged();

        mData.notifyDataChanged();
    }

    /**
     * Returns the live list rather than a copy, so it changes on the next fillGraph, clearGraph or
     * addPoint.
     */
    public ArrayList<String> getLabels(){
        return mLabels;
    }
}
