/*
 * Builds chart line data holding one data set of synthetic readings labelled "RSSI". The
 * constructor calls initChart, which first runs makeArrays to fill mEntries and mColors and then
 * wraps them in one styled LineDataSet. makeArrays makes a random walk split into three
 * consecutive runs, each coloured from a theme attribute, with exactly one colour per entry in
 * index order.
 */
package ru.draritix.netmonitorpro;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.draritix.netmonitorpro.utils.AppThemeUtils;

public class LineGraph {
    private String mName = "Serving Cell";
    private Context mContext;
    private LineData mData;
    private Context mAppContext;
    private ArrayList<String> mLabels;
    private ArrayList<Integer> mColors;
    private ArrayList<Entry> mEntries;

    public LineGraph(Context context){
        this.mContext = context;
        mAppContext = context.getApplicationContext();
        mData = initChart();
    }

    private LineData initChart()
    {
        // makeArrays must run first because the data set below reads mEntries and mColors; 2000
        // gives x values 0 to 1999.
        makeArrays(2000);
        LineDataSet dataSet = new LineDataSet(mEntries, "RSSI");
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawValues(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleRadius(1.0f);
        dataSet.setLineWidth(2f);
        dataSet.setHighLightColor (ContextCompat.getColor(mAppContext, R.color.colorAccent));
        // Colours line up with entries by index, so entry i is drawn with colour i.
        dataSet.setColors(mColors);
        dataSet.setCircleColors(mColors);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        return new LineData(dataSet);
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        this.mData = data;
    }

    private void makeArrays(int number){
        Random random = new Random();
        // Split points fall in [0, number/2) and [number/2, number); with 2000 they land in 0..999
        // and 1000..1999. number must be at least 2, since nextInt rejects a bound of 0.
        int wcdma1 = random.nextInt(number/2);
        int gsm1 = random.nextInt(number/2)+number/2;

        mColors = new ArrayList<>();
        mEntries = new ArrayList<>();

        int mColor = AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma);
        // Start value lies in (-2, 12): up to 10, plus a term in [0, 2), minus a term in (0, 2].
        // Each later step is in (-2, 2).
        Float currentY = random.nextFloat() * 10 + random.nextFloat() * 2 - random.nextFloat() * 2;
        // If wcdma1 is 0 this run is empty and the next run starts at x 0.
        for (int i=0; i<wcdma1; ++i) {
            mEntries.add(new Entry(i, currentY));
            if (i!=wcdma1-1) {
                mColors.add(new Integer(mColor));
            } else {
                // Masking with 0xffffff keeps the RGB but clears the alpha byte, so the run's last
                // entry gets a fully transparent colour that differs from the rest of the run.
                mColors.add(new Integer(mColor & 0xffffff));
            }
            currentY += random.nextFloat() * 2 - random.nextFloat() * 2;  //change y pseudo-randomly
        }

        mColor = AppThemeUtils.getThemeColor(mContext, R.attr.colorGsm);
        currentY = random.nextFloat() * 10 + random.nextFloat() * 2 - random.nextFloat() * 2;
        // x continues where the previous run stopped, keeping x values contiguous.
        for (int i=wcdma1; i<gsm1; ++i) {
            mEntries.add(new Entry(i, currentY));
            if (i!=gsm1-1) {
                mColors.add(new Integer(mColor));
            } else {
                mColors.add(new Integer(mColor & 0xffffff));
            }
            currentY += random.nextFloat() * 2 - random.nextFloat() * 2;  //change y pseudo-randomly
        }

        mColor = AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssi);
        currentY = random.nextFloat() * 10 + random.nextFloat() * 2 - random.nextFloat() * 2;
        // The final run ends at number - 1 and keeps full alpha on its last entry.
        for (int i=gsm1; i<number; ++i) {
            mEntries.add(new Entry(i, currentY));
            mColors.add(new Integer(mColor));
            currentY += random.nextFloat() * 2 - random.nextFloat() * 2;  //change y pseudo-randomly
        }

        mLabels = new ArrayList<>();

        for (int i=0; i<number; ++i) {
            mLabels.add(Integer.toString(i));
        }
    }

    /**
     * Returns a separate 80-point random walk with x from 20 to 99, with no colours.
     */
    private List<Entry> getSamplePlotArrayList() {


        Random random = new Random();

        List<Entry> entryList = new ArrayList<>();

        final int NO_OF_POINTS = 80;
        Float currentY = random.nextFloat() * 10 + random.nextFloat() * 2 - random.nextFloat() * 2;
        for (int i=20; i<NO_OF_POINTS+20; ++i) {
            entryList.add(new Entry(i, currentY));

            currentY += random.nextFloat() * 2 - random.nextFloat() * 2;  //change y pseudo-randomly
        }
        return entryList;
    }
}
