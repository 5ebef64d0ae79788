/*
 * Replaces the chart library's linear line drawing so that each run of consecutive same-coloured
 * entries is drawn as one batch with one paint colour. drawLinear scans the colour list and
 * records in colorFragments each index where the colour changes. For each fragment it then fills
 * mLineBuffer with segment endpoints, maps them to pixels and draws them. The buffer and fragment
 * list are fields reused across draws.
 */
package ru.draritix.netmonitorpro;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class LineRenderer extends LineChartRenderer {
    private static final String TAG = LineRenderer.class.getSimpleName();
    /**
     * Replaced with a larger array when a data set needs more room; never shrinks.
     */
    private float[] mLineBuffer = new float[4];
    private ArrayList<Integer> colorFragments = new ArrayList<>();
    public LineRenderer(LineDataProvider dataProvider, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(dataProvider, animator, viewPortHandler);
    }

    @Override
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        int entryCount = dataSet.getEntryCount();

        final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;
        // Stepped mode adds a horizontal then a vertical segment per entry pair, hence 4 points
        // instead of 2.
        final int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mRenderPaint.setStyle(Paint.Style.STROKE);

        // if the data-set is dashed, draw on bitmap-canvas
        Canvas canvas = dataSet.isDashedLineEnabled() ? mBitmapCanvas : c;

        mXBounds.set(mChart, dataSet);

        if (dataSet.isDrawFilledEnabled() && entryCount > 0) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }

        // The check uses twice the point count but allocation uses four times; 2000 linear entries
        // need 8000 floats and get 16000.
        if (mLineBuffer.length < Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 2) {
            mLineBuffer = new float[Math.max(entryCount * pointsPerEntryPair, pointsPerEntryPair) * 4];
        }
        // collect the indices at which the line color changes
        colorFragments.clear();
        // Example: colours [A, A, B, B, B, C] give fragments [0, 2, 5]; index 0 always starts the
        // first one.
        int tmpCol = dataSet.getColor(0);
        colorFragments.add(0);
        for (int i = 1; i < dataSet.getColors().size(); i++) {
            if (dataSet.getColor(i)==tmpCol) {
                continue;
            } else {
                tmpCol = dataSet.getColor(i);
                colorFragments.add(i);
            }
        }

        if (dataSet.getEntryForIndex(mXBounds.min)!=null&&colorFragments.size()>0) {
            int j;

            int k;
            // draw each single-color fragment separately
            for (int i = 0; i < colorFragments.size(); i++) {
                j = colorFragments.get(i);
                k = 0;
                // j runs to the next fragment's start inclusive, so the segment into the next
                // colour's first entry is drawn in this colour; the last fragment ends at the
                // visible window's end.
                while (j <= (i==colorFragments.size()-1? mXBounds.min + mXBounds.range: colorFragments.get(i+1))) {
                    // On the first pass e1 and e2 are the same entry, a zero-length segment; after
                    // that e1 is the previous entry. Fragment [0, 2] yields pairs (0,0), (0,1),
                    // (1,2).
                    Entry e1 = dataSet.getEntryForIndex(j==colorFragments.get(i)? colorFragments.get(i): j - 1);
                    Entry e2 = dataSet.getEntryForIndex(j);

                    // A pair with a missing entry writes nothing and k does not advance.
                    if (e1 != null && e2 != null) {
                        mLineBuffer[k++] = e1.getX();
                        mLineBuffer[k++] = e1.getY();

                        if (isDrawSteppedEnabled) {
                            mLineBuffer[k++] = e2.getX();
                            mLineBuffer[k++] = e1.getY();
                            mLineBuffer[k++] = e2.getX();
                            mLineBuffer[k++] = e1.getY();
                        }

                        mLineBuffer[k++] = e2.getX();
                        mLineBuffer[k++] = e2.getY();
                    }
                    j++;
                }

                if (k > 0) {
                    trans.pointValuesToPixel(mLineBuffer);

                    // Floats to draw are (end - start + 1) * pointsPerEntryPair * 2, e.g. 12 for
                    // start 0, end 2 in linear mode.
                    final int size = Math.max((((i==colorFragments.size()-1? mXBounds.min + mXBounds.range: colorFragments.get(i+1))-colorFragments.get(i))+1)*pointsPerEntryPair, pointsPerEntryPair)*2;

                    // The whole batch takes the colour of the fragment's first entry.
                    mRenderPaint.setColor (dataSet.getColor (colorFragments.get(i)));

                    canvas.drawLines(mLineBuffer, 0, size, mRenderPaint);
                }
            }
        }

        mRenderPaint.setPathEffect(null);
    }
}
