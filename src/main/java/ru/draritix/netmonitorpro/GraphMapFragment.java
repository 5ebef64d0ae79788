/*
 * Shows the reports of one page for the SIM chosen in settings as four linked line charts, a
 * scrollable table and a Google map. DataController supplies the reports, and its change listener
 * calls updateData. updateData refills the shared report lists and the chart models, then restores
 * or drops the current selection and, if wanted, redraws the map. Selecting a point on any chart
 * runs setHighlights, which marks the same x index on all four charts and then, on a background
 * task, loads BTS records for both SIMs before it updates the legend, map and table. Paging
 * buttons and the seek bar start loads and block input with an overlay until the data-loaded event
 * hides it.
 */
package ru.draritix.netmonitorpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.GraphData;
import ru.draritix.netmonitorpro.model.GraphNeighbors;
import ru.draritix.netmonitorpro.model.GraphRssi;
import ru.draritix.netmonitorpro.model.GraphState;
import ru.draritix.netmonitorpro.model.OnLineDataSource;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;
import ru.draritix.netmonitorpro.utils.SiteTools;

/**
 * Fragment for graphs and map.
 */
public class GraphMapFragment extends GraphMapTemplateFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bound to mReports itself; updateData clears and refills that same list, so
     * notifyDataSetChanged is enough to refresh the table.
     */
    private TableViewAdapter mListAdapter;
    /**
     * Container of the map view; onCreateView adds the scale bar to it as an overlay.
     */
    private RelativeLayout mRelativeLayoutMap;

    /**
     * Stores the section number and report id in the arguments bundle so onCreate can read them
     * back, also after the system recreates the fragment; a section number of 2 makes onCreateView
     * load the page at that report position.
     */
    public static GraphMapFragment newInstance(int sectionNumber, int reportID) {
        GraphMapFragment fragment = new GraphMapFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putInt("report_id", reportID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Both keys are read back in onCreateView, where a saved state takes priority over the
        // signal-strength setting and over the table flag's default of false.
        state.putBoolean("Map_content", isMapSignalStrength);
        state.putBoolean("Table_view_visible", isTableView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them mCaller and mReportNumber are left as they are.
        if (getArguments() != null){
            mCaller= getArguments().getInt("section_number");
            mReportNumber = getArguments().getInt("report_id");
        }
        mAppContext = getActivity().getApplicationContext();
        mSettings = Settings.getInstance(getActivity().getApplicationContext());
        mSiteTools = SiteTools.getInstance(getActivity().getApplicationContext());
        mActiveSim = mSettings.getActiveSim();
        // The data source is picked from whether monitoring is running at creation time: the live
        // source while it runs, otherwise the stored content source.
        mDataController = DataController.getInstance(
                mSettings.isMonitoringRunning()
                        ? OnLineDataSource.getInstance(getActivity().getApplicationContext())
                        : ContentDataSource.getInstance(getActivity().getApplicationContext())
                , getActivity().getApplicationContext());

        mReports = new ArrayList<>();
        // Registered here and removed in onDestroy, so preference changes reach this fragment for
        // its whole lifetime, not only while its view exists.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns the timestamp taken in onCreateView into the elapsed milliseconds between
        // inflating the layout and the view being created.
        mTime = System.currentTimeMillis() - mTime;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The data listener is removed while paused and added again in onResume, so charts and map
        // are not updated in the background; onResume also re-syncs the seek bar to the current
        // page.
        unregisterDataListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAppContext = getActivity().getApplicationContext();
        registerDataListener();
        setSeekBarCurrentPosition();
    }

    @Override
    public void registerDataListener() {
        // mDataChangeListener is only built in onCreateView, so a call made before the view exists
        // registers nothing.
        if (mDataChangeListener != null && mDataController != null) {
            mDataController.setDataChangeListener("GraphMapFragment", mDataChangeListener);
        }
    }

    @Override
    public void unregisterDataListener() {
        if (mDataController != null) {
            mDataController.removeDataChangeListener("GraphMapFragment");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //releasing up the memory
        if (mMap != null) {
            // Clearing mMap lets initMapAndCallbacks request a new map for the next view, since it
            // only does so while mMap is null.
            mMap = null;
            isMapReady = false;
        }
        // A cancelled AsyncTask skips onPostExecute, where isAsyncTaskRunning would be reset, so
        // the flag is cleared here; otherwise setHighlights would refuse all work on the next
        // view.
        if (mGetBtsRecord != null)
            mGetBtsRecord.cancel(true);
        isAsyncTaskRunning = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh start takes the map content from settings and opens in chart mode; a recreated
        // fragment restores both flags from onSaveInstanceState.
        if (savedInstanceState == null) {
            isMapSignalStrength = mSettings.isMapSignalStrength();
            isTableView = false;
        } else {
            isMapSignalStrength = savedInstanceState.getBoolean("Map_content");
            isTableView = savedInstanceState.getBoolean("Table_view_visible");
        }

        mMapType = mSettings.getMapType();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_graphmap, container, false);
        // Start point of the timing that onViewCreated completes.
        mTime = System.currentTimeMillis();
        mCellDataProcessor = CellDataProcessor.getInstance(getActivity().getApplicationContext());

        mFrameLayoutBlocking = rootView.findViewById(R.id.fragment_graphMap_blockingFrame);
        mFrameLayoutBlocking.setVisibility(View.INVISIBLE);

        mScrollViewCharts = rootView.findViewById(R.id.fragment_graphMap_scroll_view);
        mScrollViewCharts.setVisibility(View.VISIBLE);
        mScrollViewCharts.setDrawingCacheEnabled(true);
        mScrollViewCharts.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mLinearLayoutTable = rootView.findViewById(R.id.fragment_graphMap_linear_table);
        mLinearLayoutTable.setVisibility(isTableView ? View.VISIBLE : View.INVISIBLE);

        mRelativeLayoutMap = rootView.findViewById(R.id.fragment_map_relative_map);
        mScaleBar = new ScaleBar(getActivity());
        // The scale bar's box is as wide as its getXdpi value plus its x offset on each side, and
        // as tall as its text size plus its y offset above and below; it is pinned to the right
        // edge just above the state legend.
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams((int) (mScaleBar.getXdpi() + 2 * mScaleBar.getXOffset()),
                (int) (2 * mScaleBar.getYOffset() + mScaleBar.getTextSize()));
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relParams.addRule(RelativeLayout.ABOVE, R.id.fragment_graph_state_legend);
        mScaleBar.setLayoutParams(relParams);

        mRelativeLayoutMap.addView(mScaleBar);

        mListViewReports = rootView.findViewById(R.id.fragment_graphMap_listView_table);

        mListAdapter = new TableViewAdapter(mReports);
        mListViewReports.setAdapter(mListAdapter);

        mTextViewMapLegendColor0 = rootView.findViewById(R.id.fragment_graph_map_legend0_color);
        mTextViewMapLegendValue0 = rootView.findViewById(R.id.fragment_graph_map_legend0_value);
        mTextViewMapLegendColor1 = rootView.findViewById(R.id.fragment_graph_map_legend1_color);
        mTextViewMapLegendValue1 = rootView.findViewById(R.id.fragment_graph_map_legend1_value);
        mTextViewMapLegendColor2 = rootView.findViewById(R.id.fragment_graph_map_legend2_color);
        mTextViewMapLegendValue2 = rootView.findViewById(R.id.fragment_graph_map_legend2_value);
        mTextViewMapLegendColor3 = rootView.findViewById(R.id.fragment_graph_map_legend3_color);
        mTextViewMapLegendValue3 = rootView.findViewById(R.id.fragment_graph_map_legend3_value);
        setMapLegend();


        mProgressBar = rootView.findViewById(R.id.fragment_graphMap_progressBar);
        // Tint the progress bar with the accent color
        final Drawable drawable = mProgressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
        // Start with ProgressBar invisible
        mProgressBar.setVisibility(View.INVISIBLE);

        mRssiChart = rootView.findViewById(R.id.fragment_graph_rssi_chart);
        mGraphRssi = GraphRssi.getInstance(getActivity());
        // The RSSI model comes from getInstance and may already hold entries; those are shown at
        // once, while an empty model leaves the chart without data until updateData fills it.
        if (mGraphRssi.getLineData().getEntryCount() > 0) {
            mRssiChart.setData(mGraphRssi.getLineData());
        }
        initLineChart(mRssiChart);
        // Each chart formats its x indices with the label list of its own graph model.
        mRssiChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphRssi.getLabels()));
        mRssiChart.setRenderer(new LineRenderer(mRssiChart, mRssiChart.getAnimator(), mRssiChart.getViewPortHandler()));

        mNeigborsChart = rootView.findViewById(R.id.fragment_graph_neighbors_chart);
        mGraphNeigbors = GraphNeighbors.getInstance(getActivity());
        mNeigborsChart.setData(mGraphNeigbors.getLineData());
        initLineChart(mNeigborsChart);
        // Neighbour counts are whole numbers, so the right axis steps by 1 and starts at 0.
        mNeigborsChart.getAxisRight().setGranularity(1f);
        mNeigborsChart.getAxisRight().setAxisMinimum(0.0f);
        mNeigborsChart.getAxisRight().setValueFormatter(new MyYAxisValueFormatter());
        mNeigborsChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphNeigbors.getLabels()));
        mNeigborsChart.setRenderer(new LineRenderer(mNeigborsChart, mNeigborsChart.getAnimator(), mNeigborsChart.getViewPortHandler()));

        mStateChart = rootView.findViewById(R.id.fragment_graph_state_chart);
        mGraphState = GraphState.getInstance(getActivity());
        mStateChart.setData(mGraphState.getLineData());
        initLineChart(mStateChart);
        mStateChart.getAxisRight().setAxisMinimum(0.0f);
        // The state chart spans 0 to 1.3 with labels hidden on both axes, which leaves headroom
        // above a value of 1.
        mStateChart.getAxisRight().setAxisMaximum(1.3f);
        mStateChart.getAxisRight().setDrawLabels(false);
        mStateChart.getAxisLeft().setDrawLabels(false);
        mStateChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphState.getLabels()));
        mStateChart.setRenderer(new LineRenderer(mStateChart, mStateChart.getAnimator(), mStateChart.getViewPortHandler()));

        mDataChart = rootView.findViewById(R.id.fragment_graph_data_chart);
        mGraphData = GraphData.getInstance(getActivity());
        mDataChart.setData(mGraphData.getLineData());
        initLineChart(mDataChart);
        mDataChart.getAxisLeft().setAxisMinimum(0.0f);
        mDataChart.getAxisRight().setDrawLabels(false);
        mDataChart.getAxisLeft().setValueFormatter(new MyYAxisValueFormatter());
        mDataChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphData.getLabels()));
        mDataChart.setRenderer(new LineRenderer(mDataChart, mDataChart.getAnimator(), mDataChart.getViewPortHandler()));

        mTxtViewRssiInfo11 = rootView.findViewById(R.id.fragment_graphMap_textView_cellinfo1_1);
        mTxtViewRssiInfo12 = rootView.findViewById(R.id.fragment_graphMap_textView_cellinfo1_2);
        mTxtViewRssiInfo13 = rootView.findViewById(R.id.fragment_graphMap_textView_cellinfo1_3);
        mTxtViewRssiInfo14 = rootView.findViewById(R.id.fragment_graphMap_textView_cellinfo1_4);
        mTxtViewRssiInfo2 = rootView.findViewById(R.id.fragment_graphMap_textView_cellinfo2);
        mTxtViewRssiInfo3 = rootView.findViewById(R.id.fragment_graphMap_textView_cellinfo3);
        mTxtViewRssiInfo4 = rootView.findViewById(R.id.fragment_graphMap_textView_cellinfo4);

        mDetailsButton = rootView.findViewById(R.id.fragment_graphMap_button_details);
        mDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getReportDetails();
                showReportDetails();
            }
        });

        mTxtViewStartTime = rootView.findViewById(R.id.fragment_graphMap_textView_start_time);
        mTxtViewStartTime.setText("--:--:--");

        //read and format date from Report Sys time
        mSdfTime = new SimpleDateFormat("HH:mm:ss");
        // The start-time label shows the 24-hour time of the first report on the current page;
        // with no reports it keeps the --:--:-- placeholder.
        if (mDataController != null && mDataController.getCurrentSafeReports().size() > 0) {
            long sysTime = mDataController.getCurrentSafeReports().get(0).getSysTime();
            mTxtViewStartTime.setText(mSdfTime.format(new Date(sysTime)));
        }

        mPrevPageButton = rootView.findViewById(R.id.fragment_graphMap_button_prev_page);
        mPrevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The progress bar and blocking frame stay up until the data change listener
                // receives the load event and hides them.
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPagesShift(-1);
            }
        });

        mNextPageButton = rootView.findViewById(R.id.fragment_graphMap_button_next_page);
        mNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPagesShift(1);
            }
        });

        mTableButton = rootView.findViewById(R.id.fragment_graphMap_button_toggle_view);
        mTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isTableView = !isTableView;
                setMapOrTableView();
            }
        });

        mSeekBar = rootView.findViewById(R.id.fragment_graphMap_seekBar);
        mSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        // near the end of the bar, jump to the last page of the session
                        Session session = mDataController.getCurrentSession();
                        if (session != null) {
                            int countOfReports = session.getGsmRepNum(mActiveSim)
                                    + session.getUmtsRepNum(mActiveSim)
                                    + session.getLteRepNum(mActiveSim)
                                    + session.getNrRepNum(mActiveSim)
                                    + session.getCdmaRepNum(mActiveSim)
                                    + session.getUnknRepNum(mActiveSim);
                            // Releasing within 10 steps of the maximum jumps to a position near
                            // the end of all reports of the active SIM: with 500 reports and a
                            // page size of 100, progress becomes 500 - 100 + 10 = 410, while 50
                            // reports give -40, which is clamped to 0. Without a session the raw
                            // progress is used.
                            if (progress > seekBar.getMax() - 10) {
                                progress = countOfReports - mSettings.getPageSize() + 10;
                                if (progress < 0)
                                    progress = 0;
                            }
                        }
                        mProgressBar.setVisibility(View.VISIBLE);
                        mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                        loadDataAtPosition(progress);
                    }
                }

        );

        isHighLighted = false;
        OnChartValueSelectedListener onChartValueSelectedListener = new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The chart's x value is the report's index in the current page, and all four
                // charts share that index.
                int xIndex = (int) h.getX();
                setHighlights(xIndex, true);
            }

            @Override
            public void onNothingSelected() {
                // A dataset index of -1 clears each chart's highlight; the false flag keeps the
                // charts from calling this listener again.
                if (mRssiChart != null)
                    mRssiChart.highlightValue(0f, -1, false);
                if (mNeigborsChart != null)
                    mNeigborsChart.highlightValue(0f, -1, false);
                if (mStateChart != null)
                    mStateChart.highlightValue(0f, -1, false);
                if (mDataChart != null)
                    mDataChart.highlightValue(0f, -1, false);
                setCellDataToLegend(null, null);
                setHighlightMarkerToMap(null);
                mReportHighlighted = null;
                mListAdapter.notifyDataSetChanged();

                // The map is redrawn only if a BTS record for the active SIM had been highlighted;
                // mActiveSim is 1-based, hence the -1.
                if (mBtsRecordsHighlighted[mActiveSim - 1] != null) {
                    mBtsRecordsHighlighted[mActiveSim - 1] = null;
                    updateMap(true, true);
                }
                isHighLighted = false;
            }
        };

        mRssiChart.setOnChartValueSelectedListener(onChartValueSelectedListener);
        mNeigborsChart.setOnChartValueSelectedListener(onChartValueSelectedListener);
        mStateChart.setOnChartValueSelectedListener(onChartValueSelectedListener);
        mDataChart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        //creating listener that listens to data changes and updates the charts, table and map accordingly
        mDataChangeListener = new DataController.DataChangeListener() {
            @Override
            public void onDataChange(int eventType) {
                // eventType is a bit mask, so one event can carry both load flags.
                if ((eventType & DataController.PERIODICAL_DATA_LOADED) != 0
                        || (eventType & DataController.MANUAL_DATA_LOADED) != 0) {
                    updateData();
                    // Only manual loads, such as paging or the seek bar, scroll the table back to
                    // its top.
                    if ((eventType & DataController.MANUAL_DATA_LOADED) != 0)
                        goTablePosition(0);
                    setSeekBarCurrentPosition();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mFrameLayoutBlocking.setVisibility(View.INVISIBLE);

                    if (!isTableView && mSettings != null) {
                        // With map auto-update off, periodic loads leave the map as it is and show
                        // the off-line note; manual loads always redraw it.
                        if (!mSettings.isMapAutoUpdate() && (eventType & DataController.MANUAL_DATA_LOADED) == 0) {
                            mTxtViewMap.setText(R.string.map_off_line);
                        } else {
                            mTxtViewMap.setText("");
                            updateMap(true, true);
                        }
                    }
                }
            }
        };
        // Registered at once under the same key that registerDataListener and
        // unregisterDataListener use, so the listener is active before onResume runs.
        mDataController.setDataChangeListener("GraphMapFragment", mDataChangeListener);

        // create the global view handle for the map information layer.
        mTxtViewMap = rootView.findViewById(R.id.fragment_graph_map_textView_info);
        mTxtViewMap.setText("");

        //create the map
        mSupportMapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_graph_map_mapview);
        // The map child fragment is kept by the child fragment manager across recreation, so a new
        // one is added only when none is found; commitAllowingStateLoss lets the commit go through
        // even after state has been saved.
        if (mSupportMapFragment == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            mSupportMapFragment = WorkaroundMapFragment.newInstance();
            ft.replace(R.id.fragment_graph_map_mapview, mSupportMapFragment).commitAllowingStateLoss();
        }
        initMapAndCallbacks();

        mSiteExplorerButton = rootView.findViewById(R.id.fragment_graph_map_button_sites);
        mSiteExplorerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SiteExplorerActivity.class);
                int currMccMnc = 0;
                if (mMap != null && isMapReady) {
                    VisibleRegion region = mMap.getProjection().getVisibleRegion();
                    if (region != null)
                        intent.putExtra("VisibleRegion", region);
                    // The MCC/MNC is taken from the highlighted report if there is one, else from
                    // the last report; Integer.MAX_VALUE marks an unknown part. For MCC 250 and
                    // MNC 1 the packed code is 1000 * 250 + 1 = 250001.
                    Report report = (isHighLighted && mReportHighlighted != null) ? mReportHighlighted : mLastReport;
                    if (report != null && report.getMcc(mActiveSim) != Integer.MAX_VALUE && report.getMnc(mActiveSim) != Integer.MAX_VALUE) {
                        currMccMnc = 1000 * report.getMcc(mActiveSim) + report.getMnc(mActiveSim);
                    } else {
                        // Fallback: the SIM operator code is split after its third character into
                        // MCC and MNC; a non-numeric code leaves currMccMnc at 0.
                        String opCod = mCellDataProcessor.getSimOperatorCode(mActiveSim-1);
                        try {
                            int mcc = Integer.parseInt(opCod.substring(0, 3));
                            int mnc = Integer.parseInt(opCod.substring(3));
                            currMccMnc = 1000 * mcc + mnc;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A code of 0, which is also the result while the map is not ready, means no
                // usable operator, so a toast is shown instead of opening the site explorer.
                if (currMccMnc != 0) {
                    intent.putExtra("CurrentMccMnc", currMccMnc);
                    startActivity(intent);
                } else
                    Toast.makeText(getActivity(), R.string.no_valid_mccmnc, Toast.LENGTH_LONG).show();
            }
        });

        mMapKmlButton = rootView.findViewById(R.id.fragment_graph_map_button_kml);
        mMapKmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exportToKml();
            }
        });

        mMapSignalButton = rootView.findViewById(R.id.fragment_graph_map_button_signal);
        mMapSignalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Switches the map content only for this fragment; the setting is not changed, and
                // the flag survives recreation through onSaveInstanceState.
                isMapSignalStrength = !isMapSignalStrength;
                setMapLegend();
                updateMap(false, false);
            }
        });

        mRefreshMapButton = rootView.findViewById(R.id.fragment_graph_map_button_refresh);
        mRefreshMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateMap(true, true);
            }
        });

        mMapTypeButton = rootView.findViewById(R.id.fragment_graph_map_button_type);
        mMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mMap != null && mSupportMapFragment != null && isMapReady) {
                    // Switches between normal and hybrid; any other current type goes to normal.
                    // The choice is stored in settings so later views start with it.
                    if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mMapType = GoogleMap.MAP_TYPE_HYBRID;
                        mSettings.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMapType = GoogleMap.MAP_TYPE_NORMAL;
                        mSettings.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }
        });

        // Section 2 opens the fragment at the given report position; the overlay stays until the
        // listener receives the load event.
        if (mCaller == 2 && mDataController != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mFrameLayoutBlocking.setVisibility(View.VISIBLE);
            loadDataAtPosition(mReportNumber);
        }

        // Shows the data that is current now; if a load was just started above, the listener
        // refreshes again when it finishes.
        updateData();
        setMapOrTableView();
        setSeekBarCurrentPosition();
        return rootView;
    }

    private void setMapOrTableView() {
        // In chart mode the map is refreshed only when it is ready, otherwise onMapReady draws it
        // later. The button shows the icon of the view it switches to: a list in chart mode and a
        // chart in table mode.
        if (!isTableView) {
            mTxtViewMap.setText("");
            if (isMapReady)
                updateMap(true, true);
            mLinearLayoutTable.setVisibility(View.INVISIBLE);
            mScrollViewCharts.setVisibility(View.VISIBLE);
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_list_black_36dp));
            drawable.mutate().setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            mTableButton.setImageDrawable(drawable);
        } else {
            mListAdapter.notifyDataSetChanged();
            mScrollViewCharts.setVisibility(View.INVISIBLE);
            mLinearLayoutTable.setVisibility(View.VISIBLE);
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_show_chart_black_36dp));
            drawable.mutate().setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            mTableButton.setImageDrawable(drawable);
        }
    }

    private void initMapAndCallbacks() {
        // A map is requested only once per view, because onDestroyView resets mMap to null so that
        // the next view asks again.
        if (mSupportMapFragment != null && mMap == null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        // The code after this uses mMap, so it relies on initMapProperties having
                        // stored the map there.
                        initMapProperties(googleMap);
                        if (mScaleBar != null) {
                            mScaleBar.setMap(mMap);
                            mScaleBar.invalidate();
                        }

                        // Add a map click listener.
                        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng tapPoint) {
                                processOnMapClick(tapPoint);
                            }
                        });
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            public void onCameraIdle() {
                                if (mMap != null && isMapReady && mMap.getCameraPosition() != null) {
                                    // The zoom is cached after every camera move, then the map
                                    // overlays are redrawn and the scale bar is repainted for the
                                    // new scale.
                                    mZoom = mMap.getCameraPosition().zoom;
                                }
                                updateMap(false, false);

                                if (mScaleBar != null) {
                                    mScaleBar.invalidate();
                                }
                            }
                        });

                        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(LatLng latLng) {
                                setMapStyleDialog();
                            }
                        });

                        mSupportMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                            @Override
                            public void onTouch(MotionEvent event) {
                                // cases fall through on purpose
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        mScrollViewCharts.requestDisallowInterceptTouchEvent(true);
                                    case MotionEvent.ACTION_UP:
                                        mScrollViewCharts.requestDisallowInterceptTouchEvent(false);
                                    case MotionEvent.ACTION_MOVE:
                                        mScrollViewCharts.requestDisallowInterceptTouchEvent(true);
                                        break;
                                }
                            }
                        });

                        // setMapOrTableView skips the map while it is not ready, so the first full
                        // draw happens here.
                        updateMap(true, true);
                    }
                }
            });
        }
    }

    private void setHighlights(int highlightedXIndex, boolean isUpdateMap) {
        //check that no task is running for high lighting
        if (isAsyncTaskRunning || mDataController == null) {
            return;
        }

        List<Report> reports = mDataController.getCurrentSafeReports();
        // An index past the end of the current page is ignored; with 40 reports, x 40 is rejected
        // because the last valid index is 39.
        if (reports == null || reports.size() < highlightedXIndex + 1) {
            return;
        }

        // The false flag keeps these calls from re-entering the chart listener, which would start
        // setHighlights again.
        if (mRssiChart != null)
            mRssiChart.highlightValue(highlightedXIndex, 0, false);
        if (mNeigborsChart != null)
            mNeigborsChart.highlightValue(highlightedXIndex, 0, false);
        if (mStateChart != null)
            mStateChart.highlightValue(highlightedXIndex, 0, false);
        if (mDataChart != null)
            mDataChart.highlightValue(highlightedXIndex, 0, false);

        // Set before the task starts so that onPostExecute and the map use this report.
        mReportHighlighted = reports.get(highlightedXIndex);

        //load BTS records for both SIMs in background
        mGetBtsRecord = new AsyncTask<Report, Void, BtsRecord[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                // onPreExecute runs synchronously inside execute() on the main thread, so the flag
                // is set before any later call to setHighlights reaches the check.
                isAsyncTaskRunning = true;
            }

            protected BtsRecord[] doInBackground(Report... reports) {
                // Index 0 holds SIM 1 and index 1 holds SIM 2, matching the mActiveSim - 1 lookups
                // elsewhere.
                BtsRecord[] btsRecords = new BtsRecord[2];
                btsRecords[0] = mDataController.getBtsRecord(reports[0], 1);
                btsRecords[1] = mDataController.getBtsRecord(reports[0], 2);
                return btsRecords;
            }

            @Override
            protected void onPostExecute(BtsRecord[] btsRecords) {
                super.onPostExecute(btsRecords);
                mProgressBar.setVisibility(View.INVISIBLE);
                mFrameLayoutBlocking.setVisibility(View.INVISIBLE);
                mBtsRecordsHighlighted = btsRecords;
                isHighLighted = true;
                setCellDataToLegend(mReportHighlighted, mBtsRecordsHighlighted[mActiveSim - 1]);
                // The map is redrawn only when the caller asks for it and the map is visible;
                // updateData passes false here.
                if (isUpdateMap && !isTableView) {
                    updateMap(true, true);
                }
                // In table view the adapter repaints the rows; otherwise the hidden list is
                // scrolled to the selected row so it is in place when the table is shown.
                if (isTableView)
                    mListAdapter.notifyDataSetChanged();
                else
                    goTablePosition(highlightedXIndex);

                isAsyncTaskRunning = false;
            }
        };

        mGetBtsRecord.execute(mReportHighlighted);
    }

    @Override
    protected void setMapMarkerAndHighlights(int positionInReportsList, List<Report> reports) {
        // A position of -1 means the report is not on the current page. Selecting the report that
        // is already highlighted clears the highlight, so a second tap works as a toggle; the true
        // flag lets the chart listener do the rest.
        if (positionInReportsList != -1) {
            if (isHighLighted && mReportHighlighted != null && mReportHighlighted.getId() == reports.get(positionInReportsList).getId()) {
                mRssiChart.highlightValue(0f, -1, true);
            } else {
                mRssiChart.highlightValue(positionInReportsList, 0, true);
            }
        }
    }

    //Scroll the table to show selected item first
    private void goTablePosition(final int position) {
        mListViewReports.post(new Runnable() {
            @Override
            public void run() {
                // The first ten rows are shown from the top, and deeper rows are placed with ten
                // rows above them, so position 25 selects row 15. When the row is within ten of
                // the end of the list, the table goes back to its top instead.
                if (position < 10)
                    mListViewReports.setSelectionAfterHeaderView();
                else
                    mListViewReports.setSelection(position + 10 >= mListAdapter.getCount() ? 0 : position - 10);
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
        // Only a change of this setting reloads the flag, so a toggle made with the signal button
        // in this fragment survives other preference changes.
        if (key.equals("SignalStrengthAsDefault") && mSettings != null) {
            isMapSignalStrength = mSettings.isMapSignalStrength();
            setMapLegend();
        }
        // Switching SIM rebuilds the charts and legend for the new SIM index before the map is
        // redrawn.
        if (key.equals("ActiveSim") && mSettings != null) {
            mActiveSim = mSettings.getActiveSim();
            updateData();
            updateMap(false, false);
        }
        if (key.equals("ShowAllSites") && mSettings != null) {
            isShowAllSites = mSettings.isShowAllSites();
            updateMap(true, true);
        }
    }

    public void updateData() {
        // Both lists are cleared before the null check, so an early return leaves the table empty
        // rather than stale.
        mReports.clear();
        mUpdatedReports.clear();
        if (mRssiChart == null || mGraphRssi == null || mNeigborsChart == null || mGraphNeigbors == null
                || mStateChart == null || mGraphState == null || mDataChart == null || mGraphData == null)
            return;
        // mUpdatedReports drives the charts and the highlight lookup, while mReports is the list
        // the table adapter shows; both receive the same page.
        if (mDataController != null && mDataController.getCurrentSafeReports().size() > 0) {
            mUpdatedReports.addAll(mDataController.getCurrentSafeReports());
            mLastReport = mUpdatedReports.get(mUpdatedReports.size() - 1);
            mFirstReport = mUpdatedReports.get(0);
            mLastBtsRecords = mDataController.getCurrentBtsRecords();
            mReports.addAll(mDataController.getCurrentSafeReports());
            if (isTableView)
                mListAdapter.notifyDataSetChanged();
            int pageSize;
            // pageSize is the smaller of the setting and the number of reports on hand; with a
            // page size of 100 and 40 reports it is 40, and it sets the label spacing.
            if (mSettings.getPageSize() > mUpdatedReports.size()) {
                pageSize = mUpdatedReports.size();
            } else {
                pageSize = mSettings.getPageSize();
            }

            mGraphRssi.fillGraph(mDataController, mActiveSim);
            // A chart that already has data only recalculates from the object it holds; a chart
            // still without data is given the graph's data.
            if (mRssiChart.getData() == null) {
                mRssiChart.setData(mGraphRssi.getLineData());
            } else {
                mRssiChart.notifyDataSetChanged();
            }
            setSpaceBetweenLabels(mRssiChart, pageSize);
            mRssiChart.invalidate();

            mGraphNeigbors.fillGraph(mDataController, mActiveSim);
            if (mNeigborsChart.getData() == null) {
                mNeigborsChart.setData(mGraphNeigbors.getLineData());
            } else {
                mNeigborsChart.notifyDataSetChanged();
            }
            setSpaceBetweenLabels(mNeigborsChart, pageSize);
            mNeigborsChart.invalidate();

            mGraphState.fillGraph(mDataController, mActiveSim);
            if (mStateChart.getData() == null) {
                mStateChart.setData(mGraphState.getLineData());
            } else {
                mStateChart.notifyDataSetChanged();
            }
            setSpaceBetweenLabels(mStateChart, pageSize);
            mStateChart.invalidate();

            mGraphData.fillGraph(mDataController, mActiveSim);
            if (mDataChart.getData() == null) {
                mDataChart.setData(mGraphData.getLineData());
            } else {
                mDataChart.notifyDataSetChanged();
            }
            setSpaceBetweenLabels(mDataChart, pageSize);
            mDataChart.invalidate();

            mSeekBar.invalidate();

            // With no selection, the legend shows the last report and its BTS record for the
            // active SIM.
            if (!isHighLighted || mReportHighlighted == null) {
                setCellDataToLegend(mLastReport, mLastBtsRecords[mActiveSim - 1]);
                mReportHighlighted = null;
                isHighLighted = false;
                mBtsRecordsHighlighted[0] = null;
                mBtsRecordsHighlighted[1] = null;
            } else {
                boolean exist = false;
                // A highlighted report is looked up by id in the new page and highlighted again at
                // its new index without redrawing the map; if it is no longer on the page, the
                // selection is dropped and the legend falls back to the last report.
                for (int i = 0; i < mUpdatedReports.size(); i++) {
                    if (mReportHighlighted.getId() == mUpdatedReports.get(i).getId()) {
                        setHighlights(i, false);
                        exist = true;
                    }
                }
                if (!exist) {
                    mRssiChart.highlightValue(0f, -1, true);
                    setCellDataToLegend(mLastReport, mLastBtsRecords[mActiveSim - 1]);
                    mReportHighlighted = null;
                    isHighLighted = false;
                }
            }
        } else {
            // Empty page: every graph model and chart is cleared and the selection state is reset,
            // so no highlight refers to a report that is gone.
            mGraphRssi.clearGraph();
            mRssiChart.clear();
            mRssiChart.invalidate();
            mGraphNeigbors.clearGraph();
            mNeigborsChart.clear();
            mNeigborsChart.invalidate();
            mGraphState.clearGraph();
            mStateChart.clear();
            mStateChart.invalidate();
            mGraphData.clearGraph();
            mDataChart.clear();
            mDataChart.invalidate();

            mSeekBar.invalidate();
            mRssiChart.highlightValue(0f, -1, true);
            setCellDataToLegend(null, null);
            mReportHighlighted = null;
            mBtsRecordsHighlighted[0] = null;
            mBtsRecordsHighlighted[1] = null;
            isHighLighted = false;
        }
    }

    @Override
    void highlight(int xIndex, int dataSetIndex) {
        // The true flag sends the selection through the chart listener, which marks the other
        // charts and loads BTS records through setHighlights.
        mRssiChart.highlightValue(xIndex, dataSetIndex, true);
    }
}
