package ru.draritix.netmonitorpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;
import ru.draritix.netmonitorpro.utils.SiteTools;

public abstract class GraphMapTemplateFragment extends TabFragment {

    public SiteTools mSiteTools;
    public Settings mSettings;
    public int mActiveSim;
    public DataController mDataController;

    public SeekBar mSeekBar;

    public LineChart mRssiChart;

    public float mZoom;

    public GoogleMap mMap;
    public WorkaroundMapFragment mSupportMapFragment;
    public boolean isMapReady = false;
    public FrameLayout mFrameLayoutBlocking;
    public ProgressBar mProgressBar;

    public TextView mTextViewMapLegendColor0;
    public TextView mTextViewMapLegendColor1;
    public TextView mTextViewMapLegendColor2;
    public TextView mTextViewMapLegendColor3;

    public TextView mTextViewMapLegendValue0;
    public TextView mTextViewMapLegendValue1;
    public TextView mTextViewMapLegendValue2;
    public TextView mTextViewMapLegendValue3;

    public boolean isMapSignalStrength;

    public GroundOverlay mMapOverlay;

    public BtsRecord[] mBtsRecordsHighlighted = new BtsRecord[2];
    public Report mReportHighlighted;
    public boolean isHighLighted;

    /**
     * A 1x1 bitmap is only a placeholder; it is replaced at the real map size on the first draw.
     */
    public Bitmap mBmpMapOverlay = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    public Canvas mMapOverlayCanvas = new Canvas(mBmpMapOverlay);

    public boolean isMapUpdating = false;

    public ArrayList<BtsRecord> mVisibleBtsRecords = new ArrayList<>();

    public boolean isShowAllSites = false;

    public LatLng mServingCellPoint;

    /**
     * Formats left-axis values as whole numbers grouped by threes with a space, e.g. 1234567
     * becomes "1 234 567".
     */
    public class MyYAxisValueFormatter extends ValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
            DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
            otherSymbols.setGroupingSeparator(' ');
            mFormat.setDecimalFormatSymbols(otherSymbols);
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }

    public void setMapLegend() {

        // Signal-strength mode uses three colours, so slot 0 is hidden; network mode shows all
        // four slots.
        if (isMapSignalStrength) {
            mTextViewMapLegendColor0.setVisibility(View.INVISIBLE);
            mTextViewMapLegendValue0.setVisibility(View.INVISIBLE);

            mTextViewMapLegendColor1.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGood));
            mTextViewMapLegendValue1.setText(R.string.good);

            mTextViewMapLegendColor2.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorSoso));
            mTextViewMapLegendValue2.setText(R.string.not_bad);

            mTextViewMapLegendColor3.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBad));
            mTextViewMapLegendValue3.setText(R.string.bad);

        } else {
            mTextViewMapLegendColor0.setVisibility(View.VISIBLE);
            mTextViewMapLegendValue0.setVisibility(View.VISIBLE);

            mTextViewMapLegendColor1.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
            mTextViewMapLegendValue1.setText("LTE");

            mTextViewMapLegendColor2.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
            mTextViewMapLegendValue2.setText("(W)CDMA");

            mTextViewMapLegendColor3.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
            mTextViewMapLegendValue3.setText("GSM");
        }
    }

    public void updateMap(boolean fitBounds, boolean isMoveCamera) {
        // Drawing needs the map, its fragment and the ready callback; otherwise the call does
        // nothing.
        if (mMap != null && mSupportMapFragment != null && isMapReady) {
                setMapData(fitBounds, isMoveCamera, isShowAllSites);
        }
    }

    public void loadDataAtPagesShift(int pageShift) {
        if (mDataController != null) {
            Session session = mDataController.getCurrentSession();
            int pageSize = mSettings.getPageSize();
            int startRecord = 0;
            int totalRecords = 0;
            if (session != null) {
                totalRecords = session.getGsmRepNum(mActiveSim) +
                        session.getUmtsRepNum(mActiveSim) +
                        session.getLteRepNum(mActiveSim) +
                        session.getNrRepNum(mActiveSim) +
                        session.getCdmaRepNum(mActiveSim) +
                        session.getUnknRepNum(mActiveSim);
            }
            // The new start moves by whole pages; a negative result is clamped to 0.
            startRecord = mDataController.getStartPosition() + pageShift * pageSize;
            if (startRecord > totalRecords) {
                startRecord = (totalRecords - mSettings.getPageSize()) + 10;
            }
            if (startRecord < 0) startRecord = 0;
            // When no load is started, the progress bar and blocking layer are hidden here, since
            // nothing else will hide them.
            if (!mDataController.isAsyncLocked() && session != null) {
                mDataController.loadSessionWithData(session.getId(), pageSize, startRecord);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mFrameLayoutBlocking.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void loadDataAtPosition(int position) {
        if (mDataController != null) {
            Session session = mDataController.getCurrentSession();
            int pageSize = mSettings.getPageSize();
            if (!mDataController.isAsyncLocked() && session != null) {
                mDataController.loadSessionWithData(session.getId(), pageSize, position);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mFrameLayoutBlocking.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setSeekBarCurrentPosition() {
        if (mDataController != null) {
            Session session = mDataController.getCurrentSession();
            int totalRecords;
            if (session != null) {
                totalRecords = session.getGsmRepNum(mActiveSim) +
                        session.getUmtsRepNum(mActiveSim) +
                        session.getLteRepNum(mActiveSim) +
                        session.getNrRepNum(mActiveSim) +
                        session.getCdmaRepNum(mActiveSim) +
                        session.getUnknRepNum(mActiveSim);
                // The seek bar spans the start positions of a full page. Example: 250 records with
                // pages of 100 give a maximum of 150; fewer records than a page give 0.
                mSeekBar.setMax((totalRecords - mSettings.getPageSize()) >= 0 ? (totalRecords - mSettings.getPageSize()) : 0);
                mSeekBar.setProgress(mDataController.getStartPosition());
                mSeekBar.invalidate();
            } else {
                mSeekBar.setMax(0);
                mSeekBar.setProgress(0);
                mSeekBar.invalidate();
            }
        }
    }

    public void initLineChart(LineChart lineChart) {
        final int colorGridLines;
        final int colorAxisLines;
        final int colorLabels;
        lineChart.setNoDataText(getActivity().getString(R.string.chart_no_data_for_graph));
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDescription(null);

        colorAxisLines = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);
        colorGridLines = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextDisabled);
        colorLabels = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(colorLabels);
        xAxis.setGridLineWidth(0.5f);
        xAxis.setGridColor(colorGridLines);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(colorAxisLines);
        xAxis.setAvoidFirstLastClipping(false);

        setSpaceBetweenLabels(lineChart, mSettings.getPageSize());

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(colorLabels);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setGridColor(colorGridLines);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setAxisLineColor(colorAxisLines);
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setTextColor(colorLabels);
        rightAxis.setGranularity(0.1f);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setAxisLineWidth(1f);
        rightAxis.setAxisLineColor(colorAxisLines);
        rightAxis.setDrawGridLines(false);

        lineChart.getLegend().setTextColor(Color.WHITE);
        lineChart.getLegend().setEnabled(false);
        lineChart.invalidate();
    }

    /**
     * The label step starts at 5 and grows by 5 until at most 9 steps fit. Example: 100 reports
     * gives step 15, 6 steps and 7 labels. Fewer than 5 reports gives one label.
     */
    public void setSpaceBetweenLabels(LineChart lineChart, int reportsPerScreen) {
        int spaceBetweenLabels = 5;
        int labelCount = reportsPerScreen / spaceBetweenLabels;
        while (labelCount > 9) {
            spaceBetweenLabels = spaceBetweenLabels + 5;
            labelCount = reportsPerScreen / spaceBetweenLabels;
        }
        lineChart.getXAxis().setLabelCount(labelCount + 1);
        lineChart.getXAxis().setGranularity(spaceBetweenLabels);
        lineChart.getXAxis().setGranularityEnabled(true);
    }

    public LineChart getRssiChart() {
        return mRssiChart;
    }

    public void setMapData(boolean fitBounds, boolean isMoveCamera, boolean isShowAllSites) {
        boolean isIgnoreLast = false;
        final long st = System.currentTimeMillis();
        // Start values lie outside any valid latitude or longitude, so the first point always
        // replaces them. With no GPS reports the box comes from the serving cell alone.
        double minLat = 1000.0, maxLat = -1000.0, minLong = 1000.0, maxLong = -1000.0;
        final ArrayList<Report> reports = new ArrayList<>();
        int repNum = 0;
        // mActiveSim is 1-based; both BTS arrays are indexed with mActiveSim - 1, so it must be 1
        // or 2 here.
        BtsRecord btsRecord = isHighLighted ? mBtsRecordsHighlighted[mActiveSim - 1] : mDataController.getCurrentBtsRecords()[mActiveSim - 1];
        reports.addAll(mDataController.getCurrentSafeReports());
        int size = reports.size();
        mServingCellPoint = null;
        LatLng lastGpsLatLng = null;
        int lastGpsStat = -1;
        for (int i = 0; i < size; i++) {
            Report report = reports.get(i);
            // Only reports with GPS that also pass this location check are counted and can become
            // the last point, but every GPS report widens the bounding box.
            boolean btsRecordExist = report.isLocationOk(10000f, mSettings.getNetLocationPrecision());
            if (report.getGps() > 0) {
                if (btsRecordExist) {
                    repNum++;
                    lastGpsStat = i;
                }

                if (report.getLat() < minLat) minLat = report.getLat();
                if (report.getLat() > maxLat) maxLat = report.getLat();
                if (report.getLong() < minLong) minLong = report.getLong();
                if (report.getLong() > maxLong) maxLong = report.getLong();

            }
        }
        // Double.MAX_VALUE in either cell coordinate means the cell has no position; such a record
        // is left out of the bounds and is not drawn.
        if (btsRecord != null && btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE) {
            mServingCellPoint = new LatLng(btsRecord.getCellLat(), btsRecord.getCellLong());
            if (btsRecord.getCellLat() < minLat) minLat = btsRecord.getCellLat();
            if (btsRecord.getCellLat() > maxLat) maxLat = btsRecord.getCellLat();
            if (btsRecord.getCellLong() < minLong) minLong = btsRecord.getCellLong();
            if (btsRecord.getCellLong() > maxLong) maxLong = btsRecord.getCellLong();
        }

        if (repNum > 0) {
            lastGpsLatLng = new LatLng(reports.get(lastGpsStat).getLat(), reports.get(lastGpsStat).getLong());
        }

        if (fitBounds || isMoveCamera) {
            if (repNum > 0 || mServingCellPoint != null) {
                //measuring margins
                int mapWidth = 0;
                int mapHeight = 0;
                LatLngBounds bounds;
                int padding = 0;
                CameraUpdate cu;
                Projection projection = mMap.getProjection();
                //calculating full map bound to know width and height in pixels
                LatLngBounds fullMapBound = projection.getVisibleRegion().latLngBounds;
                //calculating pixel coordinates and map width
                final Point northeast = projection.toScreenLocation(fullMapBound.northeast);
                // A zero x means the map has no usable size yet, so the display width stands in
                // for it; height is then taken equal to width.
                mapWidth = northeast.x == 0 ? getResources().getDisplayMetrics().widthPixels : northeast.x; //workaround
                mapHeight = mapWidth;
                // A margin of 0.002 degrees on each side keeps the box from collapsing to zero
                // size when only one point is known.
                bounds = new LatLngBounds(new LatLng(minLat - 0.002, minLong - 0.002), new LatLng(maxLat + 0.002, maxLong + 0.002));

                if (repNum > 0) {
                    //moving focus on last location
                    isIgnoreLast = fullMapBound.contains(lastGpsLatLng);
                    padding = (int) (0.1 * mapWidth);
                } else {
                    //moving focus on serving cell
                    isIgnoreLast = fullMapBound.contains(mServingCellPoint);
                    padding = (int) (0.3 * mapWidth);
                }

                if (fitBounds) {
                    // The camera is refitted when the focus point is off screen or the current
                    // centre lies outside the data box; otherwise it is refitted only to bring an
                    // off-screen serving cell into view.
                    if (!isIgnoreLast || !bounds.contains(fullMapBound.getCenter())) {
                        //centering map to last location and to fit last n points
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, padding);
                        mMap.moveCamera(cu);
                        // After a camera move the overlay is not redrawn in this call: its bitmap
                        // is placed on the visible region, which has just changed.
                        return; //don't disturb map
                    } else if (mServingCellPoint != null && !fullMapBound.contains(mServingCellPoint)) {
                        //centering map to best visibility all available points
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, padding);
                        mMap.moveCamera(cu);
                        return; //don't disturb map
                    }
                } else {
                    // Without fitting, the camera only recentres at the stored zoom, on the last
                    // GPS point, or on the serving cell when there is none.
                    if (lastGpsLatLng != null && !fullMapBound.contains(lastGpsLatLng)) {
                        //centering map to last location
                        cu = CameraUpdateFactory.newLatLngZoom(lastGpsLatLng, mZoom);
                        mMap.moveCamera(cu);
                        return; //don't disturb map
                    } else if (lastGpsLatLng == null && mServingCellPoint != null && !fullMapBound.contains(mServingCellPoint)) {
                        //centering map to serving cell
                        cu = CameraUpdateFactory.newLatLngZoom(mServingCellPoint, mZoom);
                        mMap.moveCamera(cu);
                        return; //don't disturb map
                    }
                }
            }
        }

        // isMapUpdating is set for the whole life of the background task, so a second call cannot
        // clear or resize the bitmap and canvas while that task is still drawing on them.
        if (mBmpMapOverlay != null && mMapOverlayCanvas != null && !isMapUpdating) {
            Projection projection = mMap.getProjection();
            LatLngBounds fullMapBound = projection.getVisibleRegion().latLngBounds;
            final Point northeast = projection.toScreenLocation(fullMapBound.northeast);
            final Point southwest = projection.toScreenLocation(fullMapBound.southwest);
            final int mapHeight = southwest.y; //max Y
            final int mapWidth = northeast.x; //max X
            // The bitmap is rebuilt only when the map size changed and both sides are positive; a
            // zero size from a map not yet laid out keeps the old bitmap.
            if ((mapHeight != mBmpMapOverlay.getHeight() || mapWidth != mBmpMapOverlay.getWidth()) && mapHeight > 0 && mapWidth > 0) {
                //map size was changed, reset map object

                mBmpMapOverlay.recycle();
                mBmpMapOverlay = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
                mMapOverlayCanvas = new Canvas(mBmpMapOverlay);
            }
            // SRC mode replaces every pixel with transparent rather than blending over it, so
            // nothing from the previous frame survives.
            mMapOverlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

            // With neither positioned reports nor a cell position, the map is cleared and no
            // overlay is built.
            if (repNum <= 0 && mServingCellPoint == null) {
                //no positioned data or bts
                if (mMap != null && mSupportMapFragment != null && isMapReady) {
                    mMap.clear();
                }
                return;
            }

            if (repNum > 0) {
                float[] distance = new float[1];
                Location.distanceBetween(fullMapBound.northeast.latitude, fullMapBound.northeast.longitude, fullMapBound.southwest.latitude, fullMapBound.southwest.longitude, distance);
                // Circle radius in pixels is the bitmap diagonal in pixels times the GPS accuracy
                // in metres over the visible diagonal in metres. Example: a 1080x1920 bitmap has a
                // diagonal of about 2203 px; with 2000 m across and 20 m accuracy that is about 22
                // px.
                float greyCircleRadius = (float) (Math.sqrt(mBmpMapOverlay.getWidth() * mBmpMapOverlay.getWidth() + mBmpMapOverlay.getHeight() * mBmpMapOverlay.getHeight()) * reports.get(lastGpsStat).getAccur() / distance[0]);
                // 0x40FFFFFF is white at about a quarter opacity, so the accuracy circle does not
                // hide the track under it.
                addCircleToBitmap(projection, mMapOverlayCanvas, reports.get(lastGpsStat), greyCircleRadius, 0x40FFFFFF, false);
            }

            // The task draws onto the same bitmap and canvas held by the fragment; the map itself
            // is touched only in onPostExecute on the main thread.
            new AsyncTask<Object, Void, Object[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    isMapUpdating = true;
                }

                @Override
                protected Object[] doInBackground(Object... params) {
                    Projection projection = (Projection) params[0];
                    Canvas canvas = (Canvas) params[1];
                    ArrayList<Report> reports = (ArrayList<Report>) params[2];
                    BtsRecord btsRecord = (BtsRecord) params[3];
                    Report reportHighlighted = (Report) params[4];
                    Bitmap mapOverlay = (Bitmap) params[5];
                    ArrayList<BtsRecord> btsRecords = new ArrayList<>();

                    LatLngBounds fullMapBound = projection.getVisibleRegion().latLngBounds;
                    int circleRadius = dpToPx(5);
                    boolean isWmc;
                    for (int i = 0; i < reports.size(); i++) {
                        Report report = reports.get(i);
                        isWmc = report.isLocationOk(10000f, mSettings.getNetLocationPrecision());
                        if (isWmc) {
                            addCircleToBitmap(projection, canvas, report, circleRadius, Color.WHITE, false);
                            // The last report in the list is drawn a second time with the flag
                            // set, so it stands out from the rest of the track.
                            if (i == reports.size() - 1) {
                                addCircleToBitmap(projection, canvas, report, circleRadius, Color.WHITE, true);
                            }
                        }
                    }

                    Report lastReport = null;
                    // The highlighted report takes the place of the newest one when highlighting
                    // is on; this choice drives both the site query and the line to the site.
                    if (!isHighLighted) {
                        if (reports.size() > 0) {
                            lastReport = reports.get(reports.size() - 1);
                        }
                    } else {
                        lastReport = reportHighlighted;
                    }

                    if (isShowAllSites) {
                        if (lastReport != null) {
                            btsRecords = mDataController.getBtsRecords(fullMapBound, lastReport.getMcc(mActiveSim), lastReport.getMnc(mActiveSim));
                            mSiteTools.drawCells(getActivity(), btsRecords, projection, canvas, mZoom, null);
                        }
                    } else {
                        if (btsRecord != null && btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE) {
                            // A record without a site name is drawn alone; with a name, every
                            // record of that site is fetched and drawn.
                            if (btsRecord.getSiteName() == null || btsRecord.getSiteName().length() == 0) {
                                btsRecords.add(btsRecord);
                            } else {
                                btsRecords = mDataController.getBtsRecords(btsRecord);
                            }
                            mSiteTools.drawCells(getActivity(), btsRecords, projection, canvas, 20f, null);
                        }
                    }
                    if (btsRecord != null && btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE
                            && lastReport != null && lastReport.isLocationOk(10000f, mSettings.getNetLocationPrecision())) {
                        mSiteTools.drawLineToSite(getActivity(), mZoom, mActiveSim, projection, canvas, btsRecord, lastReport);
                    }
                    // The descriptor is built only after all drawing, so it carries the finished
                    // frame.
                    final BitmapDescriptor bmDescriptor = BitmapDescriptorFactory.fromBitmap(mapOverlay);

                    final Object[] map = new Object[2];
                    map[0] = btsRecords;
                    // The overlay is stretched over the visible region it was drawn for; zIndex -1
                    // keeps it below markers added later.
                    map[1] = new GroundOverlayOptions().image(bmDescriptor).positionFromBounds(fullMapBound).zIndex(-1f).clickable(false);
                    return map;
                }

                @Override
                protected void onPostExecute(Object[] o) {
                    super.onPostExecute(o);
                    mVisibleBtsRecords = (ArrayList<BtsRecord>) o[0];
                    // The map may be gone by the time the task ends. clear() also drops the old
                    // overlay and markers, so the highlight marker must be added again afterwards.
                    if (mMap != null && mSupportMapFragment != null && isMapReady) {
                        mMap.clear();
                        mMapOverlay = mMap.addGroundOverlay((GroundOverlayOptions) o[1]);
                        if (isHighLighted && mReportHighlighted != null) {
                            setHighlightMarkerToMap(mReportHighlighted);
                        }
                    }
                    // The flag is cleared even when the map was unavailable, so later updates are
                    // not blocked.
                    isMapUpdating = false;
                }
            }.execute(projection, mMapOverlayCanvas, reports, btsRecord, mReportHighlighted, mBmpMapOverlay);


        }
    }

}
