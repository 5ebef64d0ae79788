/*
 * Keeps an MPAndroidChart LineData with an RSSI line on the left axis and a Number line on the
 * right axis, one point per report for one SIM. The RSSI line carries its own per-point color
 * list, mColorsRssi, so its color follows the radio technology code of each report. fillGraph
 * clears the entry, color and label lists, adds a point for each report on the page through
 * addPoint, then notifies the datasets and the LineData. clearGraph empties the same lists without
 * adding points.
 */
package ru.draritix.netmonitorpro.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

public class GraphNeighbors {

    private static final String TAG = GraphNeighbors.class.getSimpleName();
    private static GraphNeighbors mNeighborsGraph;
    private Context mContext;
    private Context mAppContext;
    private ArrayList<ILineDataSet> mDataSets;
    private ArrayList<Entry> mEntriesRssi = new ArrayList<>();
    private ArrayList<Entry> mEntriesNumber = new ArrayList<>();
    private ArrayList<Integer> mColorsRssi = new ArrayList<>();
    private ArrayList<String> mLabels = new ArrayList<>();
    private LineData mData;
    private LineData mLineData;
    private LineDataSet mDataSetRssi;
    private LineDataSet mDataSetNumber;
    private String mName = "Serving Cell";

    private GraphNeighbors(Context context) {
        mContext = context;
        mAppContext = context.getApplicationContext();
        mData = initChart();
    }

    /**
     * Builds a new GraphNeighbors on every call, so earlier entries, colors and labels are not
     * carried over; the result is also kept in mNeighborsGraph.
     */
    public static synchronized GraphNeighbors getInstance(Context context) {
        mNeighborsGraph = new GraphNeighbors(context);
        return mNeighborsGraph;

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

    public void setLineData(LineData data) {
        mData = data;
    }

    private LineData initChart() {
        mDataSets = new ArrayList<>();

        mDataSetRssi = new LineDataSet(mEntriesRssi, "RSSI");
        mDataSetRssi.setAxisDependency(YAxis.AxisDependency.LEFT);
        mDataSetRssi.setDrawValues(false);
        mDataSetRssi.setDrawCircleHole(false);
        mDataSetRssi.setDrawCircles(false);
        // addPoint appends one color to this list for each RSSI entry, so the two lists stay the
        // same length.
        mDataSetRssi.setColors(mColorsRssi);
        mDataSets.add(mDataSetRssi);

        mDataSetNumber = new LineDataSet(mEntriesNumber, "Number");
        // The Number line sits on the right axis, so its counts are scaled apart from the RSSI
        // values.
        mDataSetNumber.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetNumber.setDrawValues(false);
        mDataSetNumber.setDrawCircleHole(false);
        mDataSetNumber.setDrawCircles(false);
        mDataSetNumber.setColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorMix));
        mDataSets.add(mDataSetNumber); // add the dataset

        setLineParameters();

        mLineData = new LineData(mDataSets);
        return mLineData;
    }

    /**
     * Each report stands alone here, so the loop covers the whole page with no pairing; an empty
     * list leaves every list empty.
     */
    public void fillGraph(DataController dataController, int simNumber){

        List<Report> safeReportList = dataController.getCurrentSafeReports();
        int pageSize = dataController.getPageSize();
        // Caps the page at the list length, e.g. a page size of 50 with 12 reports gives 12
        // points.
        if (pageSize > safeReportList.size()) {pageSize = safeReportList.size();}

        mEntriesRssi.clear();
        mEntriesNumber.clear();
        mColorsRssi.clear();
        mLabels.clear();
        setLineParameters();

        for (int i = 0; i < pageSize; i++) {

            Report lastReport = safeReportList.get(i);

            addPoint(lastReport, i, simNumber);
        }

        mDataSetRssi.notifyDataSetChanged();
        mDataSetNumber.notifyDataSetChanged();
        mData.notifyDataChanged();
    }


    /**
     * Adds a label, an RSSI entry with its color and a Number entry, all at x = index.
     * Integer.MAX_VALUE marks an RSSI with no usable value; such a point reuses the previous
     * height and is hidden by transparent colors.
     */
    public void addPoint(Report report, int index, int simNumber) {

        // Starts transparent; only the five known technology codes replace it with a theme color.
        int color = ContextCompat.getColor(mAppContext, android.R.color.transparent);
        int rssi;

        int number = 0;

        if (report.getSimState(simNumber) == TelephonyManager.SIM_STATE_READY) {

            rssi = report.getNrssi(simNumber);

            switch (report.getTech(simNumber)) {

                case 1: // GSM
                    // For codes 1 and 2 only, -113 is treated the same as a missing reading.
                    rssi = (rssi == -113) ? Integer.MAX_VALUE : rssi;
                    color = AppThemeUtils.getThemeColor(mContext, R.attr.colorGsm);
                    number = report.getNgsm(simNumber);
                    break;

                case 2: // UMTS
                    rssi = (rssi == -113) ? Integer.MAX_VALUE : rssi;
                    color = AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma);
                    number = report.getNumts(simNumber);

                    break;

                case 3: // LTE
                    color = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssi);
                    number = report.getNlte(simNumber);
                    break;

                case 4: // CDMA
                    color = AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma);
                    number = report.getNcdma(simNumber);
                    break;

                case 5: // NR
                    color = AppThemeUtils.getThemeColor(mContext, R.attr.colorNrRssi);
                    number = report.getNnr(simNumber);
                    break;

                default:
                    // Unknown code: the line holds the last plotted height, the color stays
                    // transparent and number stays 0.
                    if (mEntriesRssi.size() > 0) {
                        rssi = (int)mEntriesRssi.get(mEntriesRssi.size() - 1).getY();
                    }
                    break;
            }

            // When the color differs from the previous point's, that point's color becomes
            // transparent, so the line piece joining two technologies is not drawn in either
            // color; e.g. a GSM point followed by an LTE point hides the link between them.
            if (mColorsRssi.size() > 0 && mColorsRssi.get(mColorsRssi.size()-1) != color) {
                mColorsRssi.set(mColorsRssi.size()-1, ContextCompat.getColor(mAppContext, android.R.color.transparent));
            }

        } else {

            // A SIM that is not ready always gives a hidden gap point.
            rssi = Integer.MAX_VALUE;
        }

        // Hides both this point and the previous one; e.g. after a plotted -85, a missing reading
        // is stored at -85 in a transparent color, so the line stays flat and invisible.
        if(rssi == Integer.MAX_VALUE) {
            color = ContextCompat.getColor(mAppContext, android.R.color.transparent);
            if (mColorsRssi.size() > 0) {
                mColorsRssi.set(mColorsRssi.size()-1, ContextCompat.getColor(mAppContext, android.R.color.transparent));
            }
            // reuse the last plotted RSSI, or -90 when nothing was plotted yet
            rssi = (mEntriesRssi.size() > 0) ? (int)mEntriesRssi.get(mEntriesRssi.size() - 1).getY() : -90;
        }

        mLabels.add(Integer.toString(report.getReport()));
        mEntriesRssi.add(new Entry((float) index, (float) rssi));
        mColorsRssi.add(color);

        // number stays 0 when the SIM is not ready or the technology code is unknown.
        mEntriesNumber.add(new Entry((float) index, (float) number));
    }

    /**
     * Reapplied on each fill and clear; only the RSSI line can be highlighted, in the theme accent
     * color.
     */
    private void setLineParameters() {
        // line styling and highlight settings
        mDataSetRssi.setCircleRadius(1f);
        mDataSetRssi.setLineWidth(1f);
        mDataSetRssi.setHighlightEnabled(true);
        mDataSetRssi.setHighLightColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorAccent));
        mDataSetRssi.setHighlightLineWidth(1f);

        mDataSetNumber.setCircleRadius(1f);
        mDataSetNumber.setLineWidth(1f);
        mDataSetNumber.setHighlightEnabled(false);
    }


    public void clearGraph() {
        mEntriesRssi.clear();
        mEntriesNumber.clear();
        mColorsRssi.clear();
        mLabels.clear();
        setLineParameters();

        mDataSetRssi.notifyDataSetChanged();
        mDataSetNumber.notifyDataSetChanged();
        mData.notifyDataChanged();
    }

    public ArrayList<String> getLabels() {
        return mLabels;
    }

}
