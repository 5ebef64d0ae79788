/*
 * Turns a list of reports for one SIM into four MPAndroidChart line series (NR RSRP, RSSI, RSRQ,
 * RSSNR), each with its own per-point color list, plus a list of x-axis labels. The constructor
 * builds the four data sets over entry and color lists held in fields. fillGraph later clears and
 * refills those same lists through addPoint, then notifies the sets and the LineData. Missing
 * readings are plotted by repeating the previous value in a transparent color, so gaps show as
 * invisible flat stretches instead of breaking the series. setLineParameters reapplies series
 * styling on construction, on each fill and on clear.
 */
package ru.draritix.netmonitorpro.model;

import android.content.Context;
import android.graphics.Color;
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

public class GraphRssi {

    private static final String TAG = "GraphRssi";

    private static GraphRssi mRssiGraph;
    private Context mContext;
    private Context mAppContext;

    /**
     * Entry lists for the four series. Each addPoint call appends exactly one entry to all four,
     * so they keep the same count and share x values.
     */
    private ArrayList<Entry> mEntriesNrRsrp = new ArrayList<>();
    private ArrayList<Entry> mEntriesRssi = new ArrayList<>();
    private ArrayList<Entry> mEntriesRsrq = new ArrayList<>();
    private ArrayList<Entry> mEntriesRssnr = new ArrayList<>();

    private ArrayList<String> mLabels = new ArrayList<>();
    /**
     * Per-point colors, parallel to the entry list of the same series; a transparent color hides
     * that stretch of line.
     */
    private ArrayList<Integer> mColorsNrRsrp = new ArrayList<>();
    private ArrayList<Integer> mColorsRssi = new ArrayList<>();
    private ArrayList<Integer> mColorsRsrq = new ArrayList<>();
    private ArrayList<Integer> mColorsRssnr = new ArrayList<>();
    private String mName = "Serving Cell";
    /**
     * Chart data returned by getLineData. It starts as the same object as mLineData, but
     * setLineData may replace it, and fillGraph and clearGraph notify whichever object it then
     * holds.
     */
    private LineData mData;
    private ArrayList<ILineDataSet> mDataSets;
    private LineDataSet mDataSetNrRsrp;
    private LineDataSet mDataSetRssi;
    private LineDataSet mDataSetRsrq;
    private LineDataSet mDataSetRssnr;
    private LineData mLineData;
    private final Settings mSettings;

    /**
     * Builds a new instance on every call and stores it in the static field, so each caller gets
     * fresh, empty series.
     */
    public static synchronized GraphRssi getInstance(Context cnt) {
        mRssiGraph = new GraphRssi(cnt);
        return mRssiGraph;
    }

    /**
     * Theme-attribute colors are looked up through the given context, while settings and plain
     * color resources use the application context.
     */
    private GraphRssi(Context cnt) {
        mContext = cnt;
        mAppContext = mContext.getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);
        mData = initChart();
    }

    /**
     * Creates the four series in a fixed order: NR RSRP and RSSI on the left axis, RSRQ and RSSNR
     * on the right, each with values and circles hidden. The data sets are built over the field
     * lists, which later fills modify in place.
     */
    private LineData initChart() {
        mDataSets = new ArrayList<>();
        
        String nrrsrpName = "NRRSRP"; 
        mDataSetNrRsrp = new LineDataSet(mEntriesNrRsrp, nrrsrpName);
        mDataSetNrRsrp.setAxisDependency(YAxis.AxisDependency.LEFT);
        mDataSetNrRsrp.setDrawValues(false);
        mDataSetNrRsrp.setDrawCircleHole(false);
        mDataSetNrRsrp.setDrawCircles(false);
        mDataSetNrRsrp.setColors(mColorsNrRsrp);
        mDataSetNrRsrp.setCircleColor(Color.YELLOW);
        mDataSets.add(mDataSetNrRsrp);

        String rssiLabel = "RSSI"; 
        mDataSetRssi = new LineDataSet(mEntriesRssi, rssiLabel);
        mDataSetRssi.setAxisDependency(YAxis.AxisDependency.LEFT);
        mDataSetRssi.setDrawValues(false);
        mDataSetRssi.setDrawCircleHole(false);
        mDataSetRssi.setDrawCircles(false);
        mDataSetRssi.setColors(mColorsRssi);
        mDataSetRssi.setCircleColor(Color.YELLOW);
        mDataSets.add(mDataSetRssi);

        String rsrqLabel = "RSRQ";
        mDataSetRsrq = new LineDataSet(mEntriesRsrq, rsrqLabel);
        mDataSetRsrq.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetRsrq.setDrawValues(false);
        mDataSetRsrq.setDrawCircleHole(false);
        mDataSetRsrq.setDrawCircles(false);
        mDataSetRsrq.setColors(mColorsRsrq);
        mDataSetRsrq.setCircleColor(Color.MAGENTA);
        mDataSets.add(mDataSetRsrq);

        String rssnrLabel = "RSSNR";
        mDataSetRssnr = new LineDataSet(mEntriesRssnr, rssnrLabel);
        mDataSetRssnr.setAxisDependency(YAxis.AxisDependency.RIGHT);
        mDataSetRssnr.setDrawValues(false);
        mDataSetRssnr.setDrawCircleHole(false);
        mDataSetRssnr.setDrawCircles(false);
        mDataSetRssnr.setColors(mColorsRssnr);
        mDataSetRssnr.setCircleColor(Color.CYAN);
        mDataSets.add(mDataSetRssnr);

        setLineParameters();

        mLineData = new LineData(mDataSets);
        return mLineData;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public LineData getLineData(){
        return this.mData;
    }

    public void setLineData(LineData ld) {
        this.mData = ld;
    }

    /**
     * Rebuilds every series from the first page of reports for one SIM. The point count is the
     * smaller of page size and report count; for example, a page size of 100 with 40 reports gives
     * 40 points at x 0 to 39.
     */
    public void fillGraph(DataController dc, int iSimId) {

        List<Report> lst = dc.getCurrentSafeReports();
        int pSize = dc.getPageSize();
        if(pSize>lst.size()) pSize=lst.size();

        // The lists are emptied in place, not replaced, because the data sets were constructed
        // over these exact list objects.
        mEntriesNrRsrp.clear();
        mEntriesRssi.clear();
        mEntriesRsrq.clear();
        mEntriesRssnr.clear();
        mColorsNrRsrp.clear();
        mColorsRssi.clear();
        mColorsRsrq.clear();
        mColorsRssnr.clear();
        mLabels.clear();

        setLineParameters();

        for (int i = 0; i < pSize; i++) {
            Report r = lst.get(i);
            addPoint(r, i, iSimId);
        }

        // Each set is notified and then the LineData, so they recompute from the refilled lists.
        mDataSetNrRsrp.notifyDataSetChanged();
        mDataSetRssi.notifyDataSetChanged();
        mDataSetRsrq.notifyDataSetChanged();
        mDataSetRssnr.notifyDataSetChanged();

        mData.notifyDataChanged();
    }

    /**
     * Appends one entry and one color to each of the four series at x = pointNumber. Each reading
     * starts as the Integer.MAX_VALUE sentinel with a transparent color. Only a ready SIM and a
     * recognized tech value replace them, and any reading still at the sentinel afterwards is
     * filled from the previous point.
     */
    public void addPoint(Report report, int pointNumber, int iSimId) {
        int nrRsrp = Integer.MAX_VALUE;
        int rssi = Integer.MAX_VALUE;
        // Integer.MAX_VALUE означает отсутствие данных
        float rsrq = Integer.MAX_VALUE;
        // The sentinel is held in a float here. The later equality test against Integer.MAX_VALUE
        // still matches, because both sides convert to the same float value.
        float rssnr = Integer.MAX_VALUE;
        int colorNrRsrp = ContextCompat.getColor(mAppContext, android.R.color.transparent);
        int colorRssi = ContextCompat.getColor(mAppContext, android.R.color.transparent);
        int colorRsrq =  ContextCompat.getColor(mAppContext, android.R.color.transparent);
        int colorRssnr =  ContextCompat.getColor(mAppContext, android.R.color.transparent);

        if(report.getSimState(iSimId) == TelephonyManager.SIM_STATE_READY) {
            // Prefers the CSI reading and falls back to SS only when CSI is the sentinel; for
            // example, CSI absent and SS -100 gives -100. Values at or below -140, or at or above
            // 0, count as absent. The NR RSRP color stays transparent unless the tech value is 3
            // or 5.
            nrRsrp = (report.getCsiRsrp(iSimId) == Integer.MAX_VALUE ?
                    report.getSsRsrp(iSimId) :
                    report.getCsiRsrp(iSimId));
            if(nrRsrp<=-140 || nrRsrp>=0) nrRsrp = Integer.MAX_VALUE;

            rssi = report.getRssi(iSimId);
            int tech = report.getTech(iSimId);
            // The tech value decides which readings are kept, their valid ranges and their colors;
            // readings a branch does not set remain absent.
            switch (tech){
                case 1:
                    if(rssi<=-113) rssi = Integer.MAX_VALUE;
                    colorRssi = AppThemeUtils.getThemeColor(mContext, R.attr.colorGsm);
                    break;

                case 2:
                    if(rssi<=-120) rssi = Integer.MAX_VALUE;
                    colorRssi = AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma);
                    // After normalization, only values strictly between -160 and 0 are kept, and
                    // they are divided by ten, so -85 plots as -8.5.
                    rsrq = CellTools.ecnoNormalize(report.getRsrq(iSimId));
                    if(rsrq>=0 || rsrq<=-160) rsrq = Integer.MAX_VALUE;
                    else rsrq/=10;
                    colorRsrq = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRsrq);
                    break;

                case 3:
                    // The NR RSRP line is dashed while the tech value is 3 and made solid again on
                    // 5. The setting applies to the whole data set, so it follows the latest
                    // point, not each point.
                    if(!mDataSetNrRsrp.isDashedLineEnabled()) mDataSetNrRsrp.enableDashedLine(4f, 4f, 0f);
                    colorNrRsrp = AppThemeUtils.getThemeColor(mContext, R.attr.colorNrRssi);
                    if(rssi<=-140) rssi = Integer.MAX_VALUE;
                    colorRssi = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssi);
                    // RSRQ is plotted unscaled here; -30 or lower counts as absent.
                    rsrq = report.getRsrq(iSimId);
                    if(rsrq<=-30) rsrq = Integer.MAX_VALUE;
                    colorRsrq = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRsrq);
                    rssnr = report.getRssnr(iSimId);
                    if(rssnr<=-500 || rssnr>=500) rssnr = Integer.MAX_VALUE;
                    // The raw value is scaled by the configured correction. For example, a reading
                    // of 150 with a correction of 10 plots as 15.
                    else rssnr /= mSettings.getRssnrCorrection();
                    colorRssnr = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssnr);
                    break;

                case 4:
                    if(rssi<=-140) rssi = Integer.MAX_VALUE;
                    colorRssi = AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma);
                    rsrq = report.getRsrq(iSimId);
                    // Any negative value is kept and divided by ten, so -95 becomes -9.5; zero or
                    // above counts as absent.
                    if(rsrq>=0) rsrq = Integer.MAX_VALUE;
                    else rsrq/=10;
                    colorRsrq = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRsrq);
                    break;

                case 5:
                    if(mDataSetNrRsrp.isDashedLineEnabled()) mDataSetNrRsrp.disableDashedLine();
                    colorNrRsrp = AppThemeUtils.getThemeColor(mContext, R.attr.colorNrRssi);
                    int csirsrq = report.getCsiRsrq(iSimId);
                    int ssrsrq = report.getSsRsrq(iSimId);
                    // As with RSRP above, CSI RSRQ and SINR win over SS when present. This branch
                    // gives RSSI no color, so it stays transparent.
                    rsrq = (csirsrq == Integer.MAX_VALUE ? ssrsrq : csirsrq);
                    if(rsrq<=-30) rsrq = Integer.MAX_VALUE;
                    colorRsrq = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRsrq);
                    int csisinr = report.getCsiSinr(iSimId);
                    int sssinr = report.getSsSinr(iSimId);
                    rssnr = (csisinr == Integer.MAX_VALUE ? sssinr : csisinr);
                    if(rssnr<=-500 || rssnr>=500) rssnr = Integer.MAX_VALUE;
                    colorRssnr = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssnr);
                    break;
                default:
                    // For other tech values, RSSI repeats the last plotted value with a
                    // transparent color, keeping the line flat and hidden.
                    if(mEntriesRssi.size()>0) rssi = (int) mEntriesRssi.get(mEntriesRssi.size()-1).getY();
            }

            // When the RSSI color differs from the previous point, for example after a change of
            // tech value, the previous point is made transparent, so no visible line joins points
            // of different colors.
            if(mColorsRssi.size()>0)
                if(mColorsRssi.get(mColorsRssi.size()-1)!=colorRssi)
                    // Установить цвет предыдущей точки если цвета различаются
                    mColorsRssi.set(mColorsRssi.size()-1, ContextCompat.getColor(mAppContext, android.R.color.transparent));
        }
        // If the SIM is not ready, every reading is still the sentinel, so all four series take
        // this path.
        if(nrRsrp==Integer.MAX_VALUE) {
            // Если данных нет
            colorNrRsrp =  ContextCompat.getColor(mAppContext, android.R.color.transparent);
            if(mColorsNrRsrp.size()>0)
                // Сделать предыдущую точку прозрачной
                mColorsNrRsrp.set(mColorsNrRsrp.size() - 1, ContextCompat.getColor(mAppContext, android.R.color.transparent));
            // Absent readings repeat the previous Y value so the hidden stretch stays level. With
            // no earlier point, the defaults are -95 here, -90 for RSSI and 0 for RSRQ and RSSNR.
            nrRsrp = (mEntriesNrRsrp.size() > 0 ? (int) mEntriesNrRsrp.get(mEntriesNrRsrp.size() - 1).getY() : -95);
        }
        if(rssi==Integer.MAX_VALUE) {
            // Если данных нет
            colorRssi =  ContextCompat.getColor(mAppContext, android.R.color.transparent);
            if(mColorsRssi.size()>0)
                // Сделать предыдущую точку прозрачной
                mColorsRssi.set(mColorsRssi.size() - 1, ContextCompat.getColor(mAppContext, android.R.color.transparent));
            rssi = (mEntriesRssi.size() > 0 ? (int) mEntriesRssi.get(mEntriesRssi.size() - 1).getY() : -90);
        }
        if(rsrq==Integer.MAX_VALUE) {
            // Если данных нет
            colorRsrq =  ContextCompat.getColor(mAppContext, android.R.color.transparent);
            if(mColorsRsrq.size()>0)
                // Сделать предыдущую точку прозрачной
                mColorsRsrq.set(mColorsRsrq.size() - 1, ContextCompat.getColor(mAppContext, android.R.color.transparent));
            rsrq = (mEntriesRsrq.size() > 0 ? mEntriesRsrq.get(mEntriesRsrq.size() - 1).getY() : 0f);
        }
        if(rssnr==Integer.MAX_VALUE) {
            // Если данных нет
            colorRssnr =  ContextCompat.getColor(mAppContext, android.R.color.transparent);
            if(mColorsRssnr.size()>0)
                // Сделать предыдущую точку прозрачной
                mColorsRssnr.set(mColorsRssnr.size() - 1, ContextCompat.getColor(mAppContext, android.R.color.transparent));
            rssnr = (mEntriesRssnr.size() > 0 ? mEntriesRssnr.get(mEntriesRssnr.size() - 1).getY() : 0f);
        }

        // One label per point, added at the same index as the entries, so label i belongs to x =
        // i.
        mLabels.add(Integer.toString(report.getReport()));

        Entry entryNrRsrp = new Entry(pointNumber, nrRsrp);
        mEntriesNrRsrp.add(entryNrRsrp);
        mColorsNrRsrp.add(colorNrRsrp);

        Entry entryRssi = new Entry(pointNumber, rssi);
        mEntriesRssi.add(entryRssi);
        mColorsRssi.add(colorRssi);

        Entry entryRsrq;
        entryRsrq = new Entry(pointNumber, rsrq);
        mEntriesRsrq.add(entryRsrq);
        mColorsRsrq.add(colorRsrq);

        Entry entryRssnr = new Entry(pointNumber, rssnr);
        mEntriesRssnr.add(entryRssnr);
        mColorsRssnr.add(colorRssnr);
    }

    /**
     * Sets width, radius and highlight for all four series. Only NR RSRP and RSSI respond to
     * highlighting, using the theme accent color.
     */
    private void setLineParameters(){
        mDataSetNrRsrp.setCircleRadius(1f);
        mDataSetNrRsrp.setLineWidth(1f);
        mDataSetNrRsrp.setHighlightEnabled(true);
        mDataSetNrRsrp.setHighLightColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorAccent));
        mDataSetNrRsrp.setHighlightLineWidth(1f);

        mDataSetRssi.setCircleRadius(1f);
        mDataSetRssi.setLineWidth(1f);
        mDataSetRssi.setHighlightEnabled(true);
        mDataSetRssi.setHighLightColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorAccent));
        mDataSetRssi.setHighlightLineWidth(1f);

        mDataSetRsrq.setCircleRadius(1f);
        mDataSetRsrq.setLineWidth(1f);
        mDataSetRsrq.setHighlightEnabled(false);

        mDataSetRssnr.setCircleRadius(1f);
        mDataSetRssnr.setLineWidth(1f);
        mDataSetRssnr.setHighlightEnabled(false);
    }

    /**
     * Empties every series and notifies the sets and chart data as fillGraph does, but adds no
     * points.
     */
    public void clearGraph() {
        mEntriesNrRsrp.clear();
        mEntriesRssi.clear();
        mEntriesRsrq.clear();
        mEntriesRssnr.clear();
        mColorsNrRsrp.clear();
        mColorsRssi.clear();
        mColorsRsrq.clear();
        mColorsRssnr.clear();
        mLabels.clear();

        setLineParameters();

        mDataSetNrRsrp.notifyDataSetChanged();
        mDataSetRssi.notifyDataSetChanged();
        mDataSetRsrq.notifyDataSetChanged();
        mDataSetRssnr.notifyDataSetChanged();

        mData.notifyDataChanged();
    }

    /**
     * Returns the live label list, which the next fill or clear empties and rebuilds.
     */
    public ArrayList <String> getLabels() {
        return mLabels;
    }

}
