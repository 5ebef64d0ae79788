/*
 * Shows cell-monitoring reports on a Google map, with a table view, a signal legend, and controls
 * to pause live data, page through stored reports and highlight one report. onCreate picks a live
 * or a stored data source, depending on whether monitoring runs, and passes it to the
 * DataController singleton. The view registers a keyed data-change listener whose events reach
 * updateView, which reloads the report lists through updateData and redraws the map. A highlight
 * request goes through setHighlights, which fetches BTS records for both SIMs on a background task
 * and then reports back to the host activity. The map is set up asynchronously, and the shared
 * mMap and isMapReady fields are cleared when the view is destroyed.
 */
package ru.draritix.netmonitorpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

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
import ru.draritix.netmonitorpro.model.OnLineDataSource;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;
import ru.draritix.netmonitorpro.utils.SiteTools;

/**
 * Map, legend, paging and highlight fields such as mMap, mReports and mSettings come from
 * GraphMapTemplateFragment. The fragment listens to the default shared preferences from onCreate
 * until onDestroy.
 */
public class MapFragment extends GraphMapTemplateFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Implemented by the host activity. It receives the highlighted report, its BTS records
     * indexed by SIM number minus one, and the report's list position. When setHighlights clears a
     * highlight, it receives null, null and -1.
     */
    public interface HighlightCallback {
        void onHighlightMap(Report report, BtsRecord[] btsRecords, int position);
    }

    /**
     * Receives true when the pause button pauses the live source and false when the play button
     * resumes it.
     */
    public interface PausePlayCallback {
        void onPauseMap(boolean isPause);
    }

    /**
     * Both callbacks are cast from the activity in onViewCreated. Only the highlight callback is
     * nulled on detach and null-checked before each use.
     */
    private HighlightCallback mHighlightCallback;
    private PausePlayCallback mPausePlayCallback;
    private RelativeLayout mRelativeLayoutMap;
    /**
     * Wraps mReports itself, so table rows follow whatever updateData last put into that list once
     * notifyDataSetChanged is called.
     */
    private TableViewAdapter mListAdapter;

    /**
     * section_number becomes mCaller, and a value of 2 makes onCreateView load data starting at
     * report_id.
     */
    public static MapFragment newInstance(int sectionNumber, int reportId) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putInt("report_id", reportId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These two flags are read back in onCreateView, so a recreated view keeps the user's map mode
     * and table choice instead of the defaults from settings.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("Map_content", isMapSignalStrength);
        outState.putBoolean("Table_view_visible", isTableView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCaller = getArguments().getInt("section_number");
            mReportNumber = getArguments().getInt("report_id");
        }

        // Application context is passed to the singletons, so they are bound to the application
        // rather than to this activity instance.
        mAppContext = getActivity().getApplicationContext();
        mSettings = Settings.getInstance(getActivity().getApplicationContext());
        mSiteTools = SiteTools.getInstance(getActivity().getApplicationContext());
        mActiveSim = mSettings.getActiveSim();

        // The source is chosen once per creation: the live source while monitoring runs, otherwise
        // the stored-content source. The pause and play handlers act only when it is an
        // OnLineDataSource.
        if (mSettings.isMonitoringRunning()) {
            mDataSource = OnLineDataSource.getInstance(getActivity().getApplicationContext());
        } else {
            mDataSource = ContentDataSource.getInstance(getActivity().getApplicationContext());
        }
        mDataController = DataController.getInstance(mDataSource, getActivity().getApplicationContext());

        // Must exist before onCreateView builds the table adapter around it.
        mReports = new ArrayList<>();

        // Set shared preferences change listener
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).
                registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both casts throw ClassCastException if the host activity does not implement both
        // callback interfaces.
        mHighlightCallback = (HighlightCallback) getActivity();
        mPausePlayCallback = (PausePlayCallback) getActivity();

        // onCreateView stored the start time in mTime, so mTime now holds the elapsed
        // milliseconds, for example 1000 at inflation and 1040 here gives 40.
        mTime = System.currentTimeMillis() - mTime;
    }

    @Override
    public void onPause() {
        super.onPause();

        // save the map zoom
        mSettings.setMapZoom(mZoom);
        // Without this, a paused page would keep receiving data events and redrawing off screen.
        unregisterDataListener();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, because later code reads mAppContext.
        mAppContext = getActivity().getApplicationContext();

        // get the map zoom
        mZoom = mSettings.getMapZoom();

        // registerDataListener captures the controller's last event, and updateView replays it, so
        // data that arrived while paused is shown at once.
        registerDataListener();
        updateView(mLastEvent);
        setSeekBarCurrentPosition();
    }

    @Override
    public void registerDataListener() {
        if (mDataChangeListener != null && mDataController != null) {
            // The last event is read before the listener is set. Nothing is registered until
            // onCreateView has created mDataChangeListener. The "MapFragment" key matches the one
            // unregisterDataListener removes.
            mLastEvent = mDataController.getmLastEvent();
            mDataController.setDataChangeListener("MapFragment", mDataChangeListener);
        }
    }

    @Override
    public void unregisterDataListener() {
        if (mDataController != null) {
            mDataController.removeDataChangeListener("MapFragment");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page dropped without ever being resumed is never paused either; its listener, added
        // in onCreateView, goes with its view.
        unregisterDataListener();

        // With mMap null, initMapAndCallbacks requests a fresh map for the next view, and the
        // camera listener stops reading zoom.
        if (mMap != null) {
            mMap = null;
            isMapReady = false;
        }

        if (mGetBtsRecord != null) {
            // A cancelled AsyncTask does not run onPostExecute, so the running flag is reset here,
            // or later setHighlights calls would return early.
            mGetBtsRecord.cancel(true);
            isAsyncTaskRunning = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister preferences from notifying about the changes
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // setHighlights checks this field, so a lookup that finishes after detach does not call
        // into the activity.
        mHighlightCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fresh creation takes the map mode from settings and always starts on the map. A
        // recreation restores both flags saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            isMapSignalStrength = mSettings.isMapSignalStrength();
            isTableView = false;

        } else {
            isMapSignalStrength = savedInstanceState.getBoolean("Map_content");
            isTableView = savedInstanceState.getBoolean("Table_view_visible");

        }

        // Map type and zoom are re-read from settings each time a view is built.
        mMapType = mSettings.getMapType();
        mZoom = mSettings.getMapZoom();
        View root = inflater.inflate(R.layout.fragment_map, container, false);

        mTime = System.currentTimeMillis();

        mCellDataProcessor = CellDataProcessor.getInstance(getActivity().getApplicationContext());

        mFrameLayoutBlocking = root.findViewById(R.id.fragment_map_blockingFrame);
        mFrameLayoutBlocking.setVisibility(View.INVISIBLE);

        mLinearLayoutTable = root.findViewById(R.id.fragment_map_linear_table);
        mLinearLayoutTable.setVisibility((isTableView) ? View.VISIBLE : View.INVISIBLE);

        mRelativeLayoutMap = root.findViewById(R.id.fragment_map_relative_map);
        // The map container keeps a high-quality drawing cache.
        mRelativeLayoutMap.setDrawingCacheEnabled(true);
        mRelativeLayoutMap.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Add Scale bar to map
        mScaleBar = new ScaleBar(getActivity());
        // The scale bar's size comes from its own metrics. The width is getXdpi() plus twice the X
        // offset, and the height is the text size plus twice the Y offset. For example, xdpi 320
        // and offset 10 give a width of 340 px.
        RelativeLayout.LayoutParams layoutParameter =
                new RelativeLayout.LayoutParams((int) (mScaleBar.getXdpi() + mScaleBar.getXOffset() * 2),
                ((int) (mScaleBar.getYOffset() * 2 + mScaleBar.getTextSize())));

        // Pins the scale bar to the right edge, just above the state legend.
        layoutParameter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParameter.addRule(RelativeLayout.ABOVE, R.id.fragment_map_state_legend);

        mScaleBar.setLayoutParams(layoutParameter);
        mRelativeLayoutMap.addView(mScaleBar);

        // Table view of the reports
        mListViewReports = root.findViewById(R.id.fragment_map_listView_table);
        mListAdapter = new TableViewAdapter(mReports);
        mListViewReports.setAdapter(mListAdapter);

        mTextViewMapLegendColor0 = root.findViewById(R.id.fragment_map_map_legend0_color);
        mTextViewMapLegendValue0 = root.findViewById(R.id.fragment_map_map_legend0_value);
        mTextViewMapLegendColor1 = root.findViewById(R.id.fragment_map_map_legend1_color);
        mTextViewMapLegendValue1 = root.findViewById(R.id.fragment_map_map_legend1_value);
        mTextViewMapLegendColor2 = root.findViewById(R.id.fragment_map_map_legend2_color);
        mTextViewMapLegendValue2 = root.findViewById(R.id.fragment_map_map_legend2_value);
        mTextViewMapLegendColor3 = root.findViewById(R.id.fragment_map_map_legend3_color);
        mTextViewMapLegendValue3 = root.findViewById(R.id.fragment_map_map_legend3_value);
        // Runs after all eight legend views are found, because it writes into them.
        setMapLegend();

        mProgressBar = root.findViewById(R.id.fragment_map_progressBar);
        // mutate() keeps the accent tint on this progress bar's drawable from changing other views
        // that share the same drawable.
        mProgressBar.getIndeterminateDrawable().mutate().setColorFilter(
                AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);

        mProgressBar.setVisibility(View.INVISIBLE);

        mTxtViewRssiInfo11 = root.findViewById(R.id.fragment_map_textView_cellinfo1_1);
        mTxtViewRssiInfo12 = root.findViewById(R.id.fragment_map_textView_cellinfo1_2);
        mTxtViewRssiInfo13 = root.findViewById(R.id.fragment_map_textView_cellinfo1_3);
        mTxtViewRssiInfo14 = root.findViewById(R.id.fragment_map_textView_cellinfo1_4);

        mTxtViewRssiInfo2 = root.findViewById(R.id.fragment_map_textView_cellinfo2);
        mTxtViewRssiInfo3 = root.findViewById(R.id.fragment_map_textView_cellinfo3);
        mTxtViewRssiInfo4 = root.findViewById(R.id.fragment_map_textView_cellinfo4);

        mDetailsButton = root.findViewById(R.id.fragment_map_button_details);
        mDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getReportDetails();
                showReportDetails();
            }
        });

        mTxtViewStartTime = root.findViewById(R.id.fragment_map_textView_start_time);
        mTxtViewStartTime.setText("--:--:--");
        // Uses a 24-hour clock. The start time shown is the sysTime of the first current report,
        // and the field keeps "--:--:--" when there are none.
        mSdfTime = new SimpleDateFormat("HH:mm:ss");

        if (mDataController != null && mDataController.getCurrentSafeReports().size() > 0) {
            long sessionStartTime = mDataController.getCurrentSafeReports().get(0).getSysTime();
            mTxtViewStartTime.setText(mSdfTime.format(new Date(sessionStartTime)));
        }

        mPauseButton = root.findViewById(R.id.fragment_map_button_pause);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on a running live source. Otherwise the click does nothing and both
                // buttons keep their state.
                if (mSettings.isMonitoringRunning() && mDataSource != null && mDataSource instanceof OnLineDataSource) {
                    ((OnLineDataSource) mDataSource).putOnPause(true);
                    mPausePlayCallback.onPauseMap(true);
                    mPauseButton.setVisibility(View.INVISIBLE);
                    mPlayButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mPlayButton = root.findViewById(R.id.fragment_map_button_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSettings.isMonitoringRunning() && mDataSource != null && mDataSource instanceof OnLineDataSource) {
                    ((OnLineDataSource) mDataSource).putOnPause(false);
                    mPausePlayCallback.onPauseMap(false);
                    mPauseButton.setVisibility(View.VISIBLE);
                    mPlayButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The first button state mirrors the live source's pause flag. When not monitoring, the
        // buttons keep their layout defaults.
        if (mSettings.isMonitoringRunning() && mDataSource != null && mDataSource instanceof OnLineDataSource) {
            if (((OnLineDataSource) mDataSource).isOnPause()) {
                mPauseButton.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.INVISIBLE);
            }
        }

        mPrevPageButton = root.findViewById(R.id.fragment_map_button_prev_page);
        // Paging and the seek bar are hidden during live monitoring and used only for stored data.
        if (mSettings.isMonitoringRunning()) {
            mPrevPageButton.setVisibility(View.INVISIBLE);
        }
        mPrevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar and blocking frame stay up until a matching data event reaches
                // updateView, which hides them.
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPagesShift(-1);
            }
        });
        mNextPageButton = root.findViewById(R.id.fragment_map_button_next_page);
        if (mSettings.isMonitoringRunning()) {
            mNextPageButton.setVisibility(View.INVISIBLE);
        }
        mNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPagesShift(1);
            }
        });
        mTableButton = root.findViewById(R.id.fragment_map_button_toggle_view);
        mTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode, then setMapOrTableView swaps the visible panel and the toggle
                // icon.
                isTableView = !isTableView;
                setMapOrTableView();
            }
        });

        mSeekBar = root.findViewById(R.id.fragment_map_seekBar);
        if (mSettings.isMonitoringRunning()) {
            mSeekBar.setVisibility(View.INVISIBLE);
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Loads a page starting at the released position. A position within 10 of the
                // maximum is moved back so that a full page fits. For example, with 1000 reports,
                // a page size of 200 and a maximum of 1000, progress 995 becomes 1000 - 200 + 10 =
                // 810. With only 50 reports the result would be -140, so it is clamped to 0.
                // Without a session the raw progress is used.
                int progress = seekBar.getProgress();
                Session session = mDataController.getCurrentSession();
                if (session != null) {
                    // Total reports on the active SIM, summed over all six technology counters.
                    int totalReports = session.getGsmRepNum(mActiveSim)
                            + session.getUmtsRepNum(mActiveSim)
                            + session.getLteRepNum(mActiveSim)
                            + session.getNrRepNum(mActiveSim)
                            + session.getCdmaRepNum(mActiveSim)
                            + session.getUnknRepNum(mActiveSim);

                    if (progress > seekBar.getMax() - 10) {
                        if ((progress = totalReports - mSettings.getPageSize() + 10) < 0) {
                            progress = 0;
                        }
                    }
                }
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPosition(progress);
            }
        });

        isHighLighted = false;

        // Registered straight away, before onResume, and removed in onPause and onDestroyView.
        // Each event is stored so onResume can replay it.
        mDataChangeListener = new DataController.DataChangeListener() {
            @Override
            public void onDataChange(int arg) {
                mLastEvent = arg;
                updateView(mLastEvent);
            }
        };
        mDataController.setDataChangeListener("MapFragment", mDataChangeListener);

        mTxtViewMap = root.findViewById(R.id.fragment_map_map_textView_info);
        mTxtViewMap.setText("");

        // Reuses the map child fragment if the child fragment manager restored it, and creates it
        // only when absent. commitAllowingStateLoss avoids an exception if state was already
        // saved.
        mSupportMapFragment = (WorkaroundMapFragment) getChildFragmentManager().
                findFragmentById(R.id.fragment_map_map_mapview);

        if (mSupportMapFragment == null)  {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            mSupportMapFragment = WorkaroundMapFragment.newInstance();
            transaction.replace(R.id.fragment_map_map_mapview, mSupportMapFragment).commitAllowingStateLoss();
        }

        initMapAndCallbacks();

        // Listen to site explorer button
        mSiteExplorerButton = root.findViewById(R.id.fragment_map_map_button_sites);
        mSiteExplorerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Extras are added only when the map is ready. Otherwise currentMccMnc stays 0 and
                // the toast is shown instead of opening the explorer.
                Intent siteExplorerIntent = new Intent(getActivity(), SiteExplorerActivity.class);
                // If map was initialized, add then the extras to intent
                int currentMccMnc = 0;
                Report refReport = null;
                BtsRecord servingBts = null;
                if (mMap != null && isMapReady) {
                    // Add the visible region to the intent
                    VisibleRegion vs = mMap.getProjection().getVisibleRegion();
                    if (vs != null) {
                        siteExplorerIntent.putExtra("VisibleRegion", vs);
                    }
                    // A highlighted report is preferred over the latest one. The BTS arrays are
                    // indexed by active SIM minus one, so SIM 1 uses slot 0.
                    if (isHighLighted && mReportHighlighted != null) {
                        refReport = mReportHighlighted;
                        servingBts = mBtsRecordsHighlighted[mActiveSim - 1];
                    } else {
                        refReport = mLastReport;
                        servingBts = mLastBtsRecords[mActiveSim - 1];
                    }

                    // Try to get the current mccmnc, first from the highlighted or last report,
                    // if no valid report info then from the active sim card
                    if (refReport != null
                            && refReport.getMcc(mActiveSim) != Integer.MAX_VALUE
                            && refReport.getMnc(mActiveSim) != Integer.MAX_VALUE) {
                        // Integer.MAX_VALUE marks a missing code. MCC and MNC are packed as MCC *
                        // 1000 + MNC, so MCC 123 with MNC 45 gives 123045.
                        currentMccMnc = refReport.getMcc(mActiveSim) * 1000
                                + refReport.getMnc(mActiveSim);
                    } else {
                        // mcc mnc from sim card (already in string format)
                        String mccMnc = mCellDataProcessor.getSimOperatorCode(mActiveSim - 1);
                        try {
                            // The first three characters are the MCC and the rest the MNC, so
                            // "12345" gives 123 * 1000 + 45 = 123045. A parse failure leaves 0,
                            // which leads to the toast.
                            currentMccMnc = Integer.parseInt(mccMnc.substring(0, 3)) * 1000
                                    + Integer.parseInt(mccMnc.substring(3));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                    }
                }

                // Zero means no usable code was found from the report or the SIM.
                if (currentMccMnc != 0) {
                    // Add the other parameters to the intent
                    siteExplorerIntent.putExtra("CurrentMccMnc", currentMccMnc);
                    siteExplorerIntent.putExtra("SelectedReport", refReport);
                    siteExplorerIntent.putExtra("ServingBts", servingBts);
                    startActivity(siteExplorerIntent);
                } else {
                    Toast.makeText(getActivity(), R.string.no_valid_mccmnc,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Listen to map KML button
        mMapKmlButton = root.findViewById(R.id.fragment_map_map_button_kml);
        mMapKmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportToKml();
            }
        });

        // Listen to map signal strength or quality button
        mMapSignalButton = root.findViewById(R.id.fragment_map_map_button_signal);
        mMapSignalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag is changed, without writing to settings. The legend and
                // markers are redrawn without auto zoom or recentring.
                isMapSignalStrength = !isMapSignalStrength;
                setMapLegend();
                updateMap(false, false);
            }
        });

        // Listen to map refresh button
        mRefreshMapButton = root.findViewById(R.id.fragment_map_map_button_refresh);
        mRefreshMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh the map using the auto zoom preference
                updateMap(mSettings.isMapAutoZoom(), true);
            }
        });

        // Auto zoom button
        mAutoZoomButton = root.findViewById(R.id.fragment_map_map_button_autozoom);

        // The tint shows the auto zoom setting: accent when on, the super-dark accent when off.
        if (mSettings.isMapAutoZoom()) {
            mAutoZoomButton.setColorFilter(
                    AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent));
        } else {
            mAutoZoomButton.setColorFilter(
                    AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccentSuperDark));
        }
        mAutoZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the settings
                if (mSettings.isMapAutoZoom()) {
                    // When auto zoom is turned off, the current zoom is saved, so the user's
                    // present view becomes the stored manual zoom.
                    mSettings.setMapAutoZoom(false);
                    mSettings.setMapZoom(mZoom);
                    mAutoZoomButton.setColorFilter(
                            AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccentSuperDark));
                } else {
                    mSettings.setMapAutoZoom(true);
                    mAutoZoomButton.setColorFilter(
                            AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent));
                    // Turning auto zoom on redraws right away with auto zoom, so the new setting
                    // is visible at once.
                    updateMap(true, true);
                }
            }
        });

        // Map type button
        mMapTypeButton = root.findViewById(R.id.fragment_map_map_button_type);
        mMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the asynchronous map setup has finished.
                if (mMap == null || mSupportMapFragment == null || !isMapReady) return;

                // Switch between normal and hybrid type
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
        });

        // Load the data at the requested report position when opened for section 2
        if (mCaller == 2 && mDataController != null) {
            // Loading starts here, and the blocking overlay is removed when the loaded-data event
            // reaches updateView.
            mProgressBar.setVisibility(View.VISIBLE);
            mFrameLayoutBlocking.setVisibility(View.VISIBLE);
            loadDataAtPosition(mReportNumber);
        }

        // Try to do an update
        updateData();
        setMapOrTableView();
        setSeekBarCurrentPosition();

        return root;
    }

    private void updateView(int event) {
        // React only to the data events of bits 0x01, 0x08 and 0x20
        if ((event & 0x29) != 0) {

            updateData();

            // After a manual load, the table scrolls back to the top.
            if ((event & DataController.MANUAL_DATA_LOADED) != 0) {
                // make table view at first position
                goTablePosition(0);
            }

            setSeekBarCurrentPosition();
            // Any matching event hides the loading overlay, which ends the wait started by paging
            // or seeking. Non-matching events leave it visible.
            mProgressBar.setVisibility(View.INVISIBLE);
            mFrameLayoutBlocking.setVisibility(View.INVISIBLE);
            if (!isTableView && mSettings != null) {
                // In map mode, the map is redrawn on auto update or after a manual load. Otherwise
                // the overlay text tells the user the map is not being updated.
                if (mSettings.isMapAutoUpdate() || (event & DataController.MANUAL_DATA_LOADED) != 0) {
                    mTxtViewMap.setText("");
                    updateMap(mSettings.isMapAutoZoom(), true);
                } else {
                    mTxtViewMap.setText(R.string.map_off_line);
                }

            }
        }
    }

    /**
     * The toggle button shows an icon for the other view: a list icon while the map is shown, a
     * map icon while the table is shown.
     */
    private void setMapOrTableView() {
        // make sense information visible and invisible
        if (!isTableView) {
            mTxtViewMap.setText("");
            // Redraws only once the map is ready, because onMapReady performs its own first
            // update.
            if (isMapReady) {
                updateMap(mSettings.isMapAutoZoom(), true);
            }
            mLinearLayoutTable.setVisibility(View.INVISIBLE);
            mRelativeLayoutMap.setVisibility(View.VISIBLE);
            Drawable myIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_list_black_36dp));
            myIcon.mutate().setColorFilter(
                    AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent),
                    PorterDuff.Mode.SRC_IN);
            mTableButton.setImageDrawable(myIcon);

        } else {
            mListAdapter.notifyDataSetChanged();
            mRelativeLayoutMap.setVisibility(View.INVISIBLE);
            mLinearLayoutTable.setVisibility(View.VISIBLE);
            Drawable myIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_map_black_36dp));
            myIcon.mutate().setColorFilter(
                    AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent),
                    PorterDuff.Mode.SRC_IN);
            mTableButton.setImageDrawable(myIcon);
        }

    }

    /**
     * Runs only while no map exists, so repeated view creation does not stack map callbacks.
     */
    private void initMapAndCallbacks() {

        // Only do an async map init when supportMapFragment is not null
        if (mSupportMapFragment != null && mMap == null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    if (googleMap != null) {

                        // Init the map and properties
                        initMapProperties(googleMap);

                        // Set map to scale bar for updates on zoom events
                        if (mScaleBar != null) {
                            // The listeners below are attached to mMap, so they follow whatever
                            // initMapProperties stored there rather than the googleMap argument.
                            mScaleBar.setMap(mMap);
                            mScaleBar.invalidate();
                        }

                        // Configure the click listener for marker selection
                        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                processOnMapClick(latLng);
                            }
                        });

                        // Configure camera movements events
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                // Each camera stop saves the zoom, which onPause persists, and
                                // redraws markers for the new viewport without auto zoom.
                                if (mMap != null && isMapReady && mMap.getCameraPosition() != null) {

                                    // save the last zoom level
                                    mZoom = mMap.getCameraPosition().zoom;
                                }
                                // updates the markers when map is moved
                                updateMap(false, false);

                                // notify the scale bar of the event
                                if (mScaleBar != null) {
                                    mScaleBar.invalidate();
                                }
                            }
                        });

                        // Configure on long click listener to show the map style dialog
                        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(LatLng latLng) {
                                setMapStyleDialog();
                            }
                        });

                        // Try to do an update
                        updateMap(mSettings.isMapAutoZoom(), true);
                    }
                }
            });
        }
    }

    /**
     * The caller supplies the BTS records, so no background lookup runs, and unlike setHighlights
     * this never calls back to the activity. A null report clears the highlight.
     */
    public void setHighlightsFromActivity(Report report, BtsRecord[] btsRecords, int position) {

        if (report == null) {
            // reset highlights
            setCellDataToLegend(null, null);
            setHighlightMarkerToMap(null);
            mReportHighlighted = null;
            mListAdapter.notifyDataSetChanged();

            // Redraws the map only if the active SIM had a highlighted BTS, though both SIM slots
            // are cleared.
            if (mBtsRecordsHighlighted[mActiveSim - 1] != null) {
                mBtsRecordsHighlighted[0] = null;
                mBtsRecordsHighlighted[1] = null;
                updateMap(mSettings.isMapAutoZoom(), true);
            }

            isHighLighted = false;
            return;
        }

        mReportHighlighted = report;
        mBtsRecordsHighlighted = btsRecords;
        isHighLighted = true;
        setCellDataToLegend(mReportHighlighted, btsRecords[mActiveSim - 1]);

        // After a highlight the map is redrawn in map mode, and the table is refreshed in table
        // mode.
        if (!isTableView) {
            updateMap(mSettings.isMapAutoZoom(), true);
        }
        if (isTableView) {
            mListAdapter.notifyDataSetChanged();
        } else {
            goTablePosition(position);
        }
    }

    /**
     * Position -1 clears the highlight and notifies the activity with nulls. Any other position is
     * ignored while a lookup is running, when there is no controller, or when the position is past
     * the end of the list.
     */
    private void setHighlights(final int position, final boolean doUpdateMap) {

        if (position == -1) {

            // reset highlights
            setCellDataToLegend(null, null);
            setHighlightMarkerToMap(null);
            mReportHighlighted = null;
            mListAdapter.notifyDataSetChanged();
            mBtsRecordsHighlighted[0] = null;
            mBtsRecordsHighlighted[1] = null;
            if (doUpdateMap && !isTableView) {
                updateMap(mSettings.isMapAutoZoom(), true);
            }
            if (mHighlightCallback != null) {
                mHighlightCallback.onHighlightMap(null, null, -1);
            }
            isHighLighted = false;
            return;
        }

        if (isAsyncTaskRunning || mDataController == null) {
            return;
        }

        // get the selected report
        List<Report> reports = mDataController.getCurrentSafeReports();
        // This is true for any position >= size, for example position 5 with 5 reports.
        if (reports == null || reports.size() < position + 1) {
            // this should never happen
            return;
        }

        // get the report at position
        mReportHighlighted = reports.get(position);

        // invoke async task to get the bts records
        mGetBtsRecord = new AsyncTask<Report, Void, BtsRecord[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                // onPreExecute runs on the calling thread during execute(), so the flag is already
                // set before any other setHighlights call can run.
                isAsyncTaskRunning = true;
            }

            @Override
            protected BtsRecord[] doInBackground(Report... reports) {

                return new BtsRecord[]{
                        mDataController.getBtsRecord(reports[0], 1),
                        mDataController.getBtsRecord(reports[0], 2)
                };
            }

            @Override
            protected void onPostExecute(BtsRecord[] btsRecords) {
                super.onPostExecute(btsRecords);

                mProgressBar.setVisibility(View.INVISIBLE);
                mFrameLayoutBlocking.setVisibility(View.INVISIBLE);

                // display highlighted cell info
                mBtsRecordsHighlighted = btsRecords;
                isHighLighted = true;
                // The legend shows only the active SIM's record, while both records are stored.
                setCellDataToLegend(mReportHighlighted, btsRecords[mActiveSim - 1]);

                // update the map
                if (doUpdateMap && !isTableView) {
                    updateMap(mSettings.isMapAutoZoom(), true);
                }

                if (isTableView) {
                    mListAdapter.notifyDataSetChanged();
                } else {
                    goTablePosition(position);
                }

                if (mHighlightCallback != null) {
                    mHighlightCallback.onHighlightMap(
                            mReportHighlighted, mBtsRecordsHighlighted, position);
                }
                // Cleared last, so a new highlight request is refused until this one has fully
                // finished.
                isAsyncTaskRunning = false;

            }
        };
        mGetBtsRecord.execute(mReportHighlighted);
    }

    /**
     * Reports are compared by id, so clicking the marker of the already highlighted report turns
     * the highlight off. Any other click highlights the new report and redraws the map.
     */
    @Override
    protected void setMapMarkerAndHighlights(int position, List<Report> reports) {

        if (position == -1) {
            return;
        }

        if (isHighLighted && mReportHighlighted != null &&
                mReportHighlighted.getId() == reports.get(position).getId()) {

            // The marker was clicked again, toggle highlights off
            setHighlights(-1, true);

        } else {

            // the marker was clicked, highlight the report at this position
            setHighlights(position, true);
        }
    }

    /**
     * Posted, so it runs after the list has laid out its new data. The selected row sits 10 rows
     * below the top, so position 25 selects row 15, and positions below 10 scroll to the top.
     */
    private void goTablePosition(final int position) {
        mListViewReports.post(new Runnable() {
            @Override
            public void run() {
                if (position < 10) {
                    mListViewReports.setSelectionAfterHeaderView();
                } else {
                    mListViewReports.setSelection(position - 10);
                }
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Get new signal strength or quality settings; a toggle made with the signal button stays
        // until this setting itself changes.
        if (key.equals("SignalStrengthAsDefault") && mSettings != null) {
            isMapSignalStrength = mSettings.isMapSignalStrength();
            setMapLegend();
        }

        // Only these keys trigger a reload.
        if (key.equals("ActiveSim") && mSettings != null) {
            // The active SIM decides which counters, BTS slot and legend values are used, so both
            // the data and the map are rebuilt.
            mActiveSim = mSettings.getActiveSim();
            updateData();
            // Update the map
            updateMap(mSettings.isMapAutoZoom(), true);
        }
        if (key.equals("ShowAllSites") && mSettings != null) {
            isShowAllSites = mSettings.isShowAllSites();
            updateMap(mSettings.isMapAutoZoom(), true);
        }
    }

    /**
     * Both lists are cleared and refilled from getCurrentSafeReports. The last and first reports
     * and the current BTS records are cached for the legend and the site explorer.
     */
    public void updateData() {
        // Clear previous reports
        mReports.clear();
        mUpdatedReports.clear();
        // check if exist currentReports to update the map
        if (mDataController != null && mDataController.getCurrentSafeReports().size() > 0) {
            // Add new reports to list
            mUpdatedReports.addAll(mDataController.getCurrentSafeReports());
            mLastReport = mUpdatedReports.get(mUpdatedReports.size() - 1);
            mFirstReport = mUpdatedReports.get(0);
            mLastBtsRecords = mDataController.getCurrentBtsRecords();

            mReports.addAll(mDataController.getCurrentSafeReports());
            if (isTableView) {
                mListAdapter.notifyDataSetChanged();
            }
            // Update the player
            mSeekBar.invalidate();

            // Update the highlights
            if (isHighLighted && mReportHighlighted != null) {
                // A highlight is kept by matching the report id, and setHighlights starts a new
                // BTS lookup at the report's new index without redrawing the map. If several
                // reports share that id, only the first match starts a lookup, because the running
                // flag then makes later calls return.
                boolean found = false;
                for (int i = 0; i < mUpdatedReports.size(); i++) {
                    if (mReportHighlighted.getId() == mUpdatedReports.get(i).getId()) {
                        setHighlights(i, false);
                        found = true;
                    }
                }
                if (!found) {
                    // A highlighted report no longer in the data is cleared, which notifies the
                    // activity, and the legend falls back to the latest report.
                    setHighlights(-1, false);
                    setCellDataToLegend(mLastReport, mLastBtsRecords[mActiveSim - 1]);
                }
            } else {
                setCellDataToLegend(mLastReport, mLastBtsRecords[mActiveSim - 1]);
                mReportHighlighted = null;
                isHighLighted = false;
                mBtsRecordsHighlighted[0] = null;
                mBtsRecordsHighlighted[1] = null;
            }
        } else {

            // Update the player
            mSeekBar.invalidate();

            // Reset the highlights
            setCellDataToLegend(null, null);
            mReportHighlighted = null;
            mBtsRecordsHighlighted[0] = null;
            mBtsRecordsHighlighted[1] = null;
            isHighLighted = false;
        }
    }

    /**
     * Called from the base class. A data set index of -1 clears the highlight.
     */
    @Override
    void highlight(int val, int dataSetIndex) {
        // do update and highlights
        setHighlights(dataSetIndex == -1 ? -1 : val, true);
    }
}
