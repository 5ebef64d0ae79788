/*
 * Keeps an MPAndroidChart LineData with two line series, Rx and Tx, whose points are data rates
 * worked out from pairs of consecutive reports for one SIM. initChart builds both datasets around
 * the entry lists held in fields. fillGraph and clearGraph later clear those same lists, refill
 * them or leave them empty, reapply the line styling, and notify the datasets and the LineData so
 * the chart picks up the new values. mLabels grows in step with the entries, one report number per
 * point, and is read through getLabels.
 */
package ru.draritix.netmonitorpro.model;

import android.content.Context;
import android.graphics.Color;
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

public class GraphData {

    private static final String TAG = GraphData.class.getSimpleName();
    private static GraphData mGraphData;
    private Context mContext;
    private Context mAppContext;
    private ArrayList<ILineDataSet> mDataSets;
    private ArrayList<Entry> mEntriesThpRx = new ArrayList<>();
    private ArrayList<Entry> mEntriesThpTx = new ArrayList<>();
    private ArrayList<String> mLabels = new ArrayList<>();
    private LineData mData;
    private LineData mLineData;
    private LineDataSet mDataSetThpRx;
    private LineDataSet mDataSetThpTx;
    private String mName = "State of services";

    private GraphData(Context context) {
        mContext = context;
        mAppContext = context.getApplicationContext();
        mData = initChart();
    }

    /**
     * Builds a new GraphData on every call, so entries and labels from an earlier instance are not
     * carried over; the result is also kept in mGraphData.
     */
    public static synchronized GraphData getInstance(Context context) {
        mGraphData = new GraphData(context);
        return mGraphData;

    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public LineData getLineData() {
        return mData;
    }

    /**
     * Replaces only the object handed out; fillGraph and clearGraph notify whatever mData then
     * holds, while the entries they refill belong to the datasets made in initChart.
     */
    public void setLineData(LineData data) {
        mData = data;
    }

    private LineData initChart() {
        mDataSets = new ArrayList<>();

        mDataSetThpRx = new LineDataSet(mEntriesThpRx, "Rx");
        mDataSetThpRx.setAxisDependency(YAxis.AxisDependency.LEFT);
        mDataSetThpRx.setDrawValues(false);
        mDataSetThpRx.setDrawCircleHole(false);
        mDataSetThpRx.setDrawCircles(false);
        mDataSetThpRx.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma));
        mDataSetThpRx.setCircleColor(Color.YELLOW);
        mDataSets.add(mDataSetThpRx); // add the dataset

        mDataSetThpTx = new LineDataSet(mEntriesThpTx, "Tx");
        mDataSetThpTx.setAxisDependency(YAxis.AxisDependency.LEFT);
        mDataSetThpTx.setDrawValues(false);
        mDataSetThpTx.setDrawCircleHole(false);
        mDataSetThpTx.setDrawCircles(false);
        mDataSetThpTx.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRsrq));
        mDataSetThpTx.setCircleColor(Color.MAGENTA);
        mDataSets.add(mDataSetThpTx); // add the dataset

        // Must run after both datasets exist, since it styles both of them.
        setLineParameters();

        mLineData = new LineData(mDataSets);
        return mLineData;
    }

    /**
     * Plots up to getPageSize reports from the current list, where point i is the rate between
     * report i and report i+1. The list must not be empty, since the last step reads index
     * pageSize-1.
     */
    public void fillGraph(DataController dataController, int simNumber){

        List<Report> safeReportList = dataController.getCurrentSafeReports();
        int pageSize = dataController.getPageSize();
        // Caps the page at the list length, e.g. a page size of 50 with 12 reports gives 12
        // points.
        if (pageSize > safeReportList.size()) {pageSize = safeReportList.size();}
        mEntriesThpRx.clear();
        mEntriesThpTx.clear();

        mLabels.clear();
        setLineParameters();

        for (int i = 0; i < pageSize - 1; i++) {

            Report firstReport = safeReportList.get(i);
            Report secondReport = safeReportList.get(i + 1);

            addPoint(firstReport, secondReport, i, simNumber);
        }

        // The last report is paired with itself; its equal sysTime values leave both rates at 0,
        // so every report still gets a point and a label.
        Report lastReport = safeReportList.get(pageSize-1);
        addPoint(lastReport, lastReport, pageSize-1, simNumber);
        mDataSetThpRx.notifyDataSetChanged();
        mDataSetThpTx.notifyDataSetChanged();
        mData.notifyDataChanged();
    }


    /**
     * Adds one label, one Rx entry and one Tx entry at x = index, keeping the three lists in step;
     * both rates stay 0 when the two sysTime values are equal, which also keeps the divisions
     * below from dividing by zero.
     */
    public void addPoint(Report firstReport, Report secondReport, int index, int simNumber) {

        float dataSpeedDown = 0;
        float dataSpeedUp = 0;

        mLabels.add(Integer.toString(firstReport.getReport()));

        if (secondReport.getSysTime() != firstReport.getSysTime()) {

            // A rate is computed only when both reports share an in or out activity bit, neither
            // has activity -1 (stored with 0 bytes) and the SIM is ready in both. Otherwise it
            // stays 0.
            if ((secondReport.getDataAct(simNumber) & firstReport.getDataAct(simNumber) & TelephonyManager.DATA_ACTIVITY_INOUT) != 0
                    && secondReport.getDataAct(simNumber) != -1 && firstReport.getDataAct(simNumber) != -1){ // Data

                if (firstReport.getSimState(simNumber) == TelephonyManager.SIM_STATE_READY && secondReport.getSimState(simNumber) == TelephonyManager.SIM_STATE_READY) {
                    // Bits per unit of sysTime: e.g. Rx going from 1000 to 3000 bytes over a
                    // sysTime gap of 1000 gives (3000 - 1000) * 8 / 1000 = 16.
                    dataSpeedDown = (secondReport.getDataRx(simNumber) - firstReport.getDataRx(simNumber)) * 8f / (secondReport.getSysTime() - firstReport.getSysTime());
                    dataSpeedUp = (secondReport.getDataTx(simNumber) - firstReport.getDataTx(simNumber)) * 8f / (secondReport.getSysTime() - firstReport.getSysTime());
                }
            }

        }


        mEntriesThpRx.add(new Entry((float) index, dataSpeedDown));
        mEntriesThpTx.add(new Entry((float) index, dataSpeedUp));
    }

    /**
     * Reapplied on each fill and clear; only the Rx line can be highlighted, in the theme accent
     * color.
     */
    private void setLineParameters() {
        // line styling and highlight settings
        mDataSetThpRx.setCircleRadius(1f);
        mDataSetThpRx.setLineWidth(1f);
        mDataSetThpRx.setHighlightEnabled(true);
        mDataSetThpRx.setHighLightColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorAccent));
        mDataSetThpRx.setHighlightLineWidth(1f);

        mDataSetThpTx.setCircleRadius(1f);
        mDataSetThpTx.setLineWidth(1f);
        mDataSetThpTx.setHighlightEnabled(false);
    }


    public void clearGraph() {
        mEntriesThpRx.clear();
        mEntriesThpTx.clear();
        mLabels.clear();
        setLineParameters();

        mDataSetThpRx.notifyDataSetChanged();
        mDataSetThpTx.notifyDataSetChanged();
        mData.notifyDataChanged();
    }

    public ArrayList<String> getLabels() {
        return mLabels;
    }

}
