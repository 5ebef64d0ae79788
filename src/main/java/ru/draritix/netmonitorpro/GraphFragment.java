package ru.draritix.netmonitorpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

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

/**
 * Implements the preference listener only to reload the charts when the "ActiveSim" key changes.
 * Most view and state fields used here are inherited from the template fragment.
 */
public class GraphFragment extends GraphMapTemplateFragment implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * The host activity, cast in onViewCreated and cleared in onDetach. setHighlights checks it
     * for null before each call.
     */
    private HighlightCallback mHighlightCallback;
    /**
     * The host activity, cast in onViewCreated. The pause and play handlers call it without a null
     * check, so it must be set before those buttons can be pressed.
     */
    private PausePlayCallback mPausePlayCallback;

    /**
     * Adapter over mReports. It needs notifyDataSetChanged after the list changes. updateData and
     * the highlight paths do that only while the table is visible, so setMapOrTableView refreshes
     * it when switching to the table.
     */
    private GraphMapTemplateFragment.TableViewAdapter mListAdapter;



    /**
     * callerID is stored under "section_number". A value of 2 makes onCreateView jump straight to
     * reportNumber.
     */
    public static GraphFragment newInstance(int callerID, int reportNumber) {
        GraphFragment fragment = new GraphFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", callerID);
        args.putInt("report_id", reportNumber);
        fragment.setArguments(args);
        return fragment;
    }

    //Сохранение состояния фрагмента (точнее вида)
    public void onSaveInstanceState(Bundle savedState) {
        // Only the chart/table toggle is saved. onCreateView reads it back under the same key, so
        // the two key strings must stay equal.
        super.onSaveInstanceState(savedState);
        savedState.putBoolean("Table_view_visible", isTableView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, mCaller and mReportNumber keep their current values, and the jump to
        // a report in onCreateView is not taken unless mCaller is already 2.
        if (getArguments() != null) {
            mCaller = getArguments().getInt("section_number");
            mReportNumber = getArguments().getInt("report_id");
        }

        mAppContext = getActivity().getApplicationContext();
        mSettings = Settings.getInstance(getActivity().getApplicationContext());
        mActiveSim = mSettings.getActiveSim();

        // The source is chosen only here. If monitoring starts or stops later, this instance keeps
        // the earlier source until it is created again.
        if (mSettings.isMonitoringRunning()) {
            mDataSource = OnLineDataSource.getInstance(getActivity().getApplicationContext());
        } else {
            mDataSource = ContentDataSource.getInstance(getActivity().getApplicationContext());
        }

        // The controller is looked up with the source chosen above. Every chart, table and seek
        // bar path reads reports through it.
        mDataController = DataController.getInstance(mDataSource, getActivity().getApplicationContext());

        // Backing list of the table adapter. It must exist before onCreateView builds the adapter
        // around it.
        mReports = new ArrayList<>();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Registered from onCreate to onDestroy, so SIM changes still arrive while the view is
        // paused or destroyed.
        sp.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both casts throw ClassCastException unless the host activity implements
        // HighlightCallback and PausePlayCallback.
        mHighlightCallback = (HighlightCallback) getActivity();
        mPausePlayCallback = (PausePlayCallback) getActivity();
        // mTime was set to the clock when onCreateView began, so it now holds the elapsed
        // milliseconds. For example, 1000 at inflation and 1035 here leaves 35.
        mTime = System.currentTimeMillis() - mTime;
    }


    public void onPause() {
        super.onPause();
        // While paused, controller events are not delivered. onResume registers again and replays
        // the last event, so nothing seen in between is lost from the view.
        unregisterDataListener();
    }

    public void onResume() {
        super.onResume();
        // registerDataListener first copies the controller's last event into mLastEvent.
        // updateView then redraws for anything that arrived while the fragment was paused.
        mAppContext = getActivity().getApplicationContext();
        registerDataListener();
        updateView(mLastEvent);
        setSeekBarCurrentPosition();
    }

    public void registerDataListener() {
        // Does nothing before onCreateView has created mDataChangeListener, or when no controller
        // exists.
        if (mDataChangeListener != null && mDataController != null) {
            mLastEvent = mDataController.getmLastEvent();
            mDataController.setDataChangeListener("GraphFragment", mDataChangeListener);
        }
    }

    public void unregisterDataListener() {
        if (mDataController != null) {
            // Removal goes by the same fixed key used when registering.
            mDataController.removeDataChangeListener("GraphFragment");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page dropped without ever being resumed is never paused either; its listener, added
        // in onCreateView, goes with its view.
        unregisterDataListener();
        // Cancels the pending BTS lookup so its onPostExecute does not run against a dropped view.
        // The busy flag is cleared because setHighlights ignores taps while it is set, and a new
        // view would otherwise never accept one.
        if (mGetBtsRecord != null) {
            mGetBtsRecord.cancel(true);
            isAsyncTaskRunning = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Pairs with the registration in onCreate.
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the highlight callback is cleared. mPausePlayCallback keeps its reference.
        mHighlightCallback = null;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh view starts on the charts. A recreated one restores the toggle saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            isTableView = false;
        } else {
            isTableView = savedInstanceState.getBoolean("Table_view_visible");
        }

        View rootView = inflater.inflate(R.layout.fragment_graph, container, false);
        // Start of the timing that onViewCreated turns into an elapsed time.
        mTime = System.currentTimeMillis();

        mCellDataProcessor =
                CellDataProcessor.getInstance(getActivity().getApplicationContext());

        // Overlay shown together with the progress bar while a page, a seek position or a BTS
        // lookup loads. updateView hides it on a matching data event, and the lookup task hides it
        // in onPostExecute.
        mFrameLayoutBlocking =
                rootView.findViewById(R.id.fragment_graph_blockingFrame);
        mFrameLayoutBlocking.setVisibility(View.INVISIBLE);

        mScrollViewCharts =
                rootView.findViewById(R.id.fragment_graph_scroll_view);
        mScrollViewCharts.setVisibility(View.VISIBLE);
        // Draws the chart scroll view through a high-quality drawing cache.
        mScrollViewCharts.setDrawingCacheEnabled(true);
        mScrollViewCharts.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mLinearLayoutTable =
                rootView.findViewById(R.id.fragment_graph_linear_table);
        mLinearLayoutTable.setVisibility(isTableView
                ? View.VISIBLE
                : View.INVISIBLE);

        mListViewReports =
                rootView.findViewById(R.id.fragment_graph_listView_table);
        // The adapter shares mReports with updateData, which clears and refills that same list
        // rather than replacing it.
        mListAdapter = new GraphMapTemplateFragment.TableViewAdapter(mReports);
        mListViewReports.setAdapter(mListAdapter);

        mProgressBar =
                rootView.findViewById(R.id.fragment_graph_progressBar);
        // mutate() gives this bar its own drawable state, so the accent tint does not spread to
        // other views that share the drawable.
        mProgressBar.getIndeterminateDrawable().mutate()
                .setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent),
                        PorterDuff.Mode.SRC_IN);
        mProgressBar.setVisibility(View.INVISIBLE);


        //Работа с графиками
        mRssiChart =
                rootView.findViewById(R.id.fragment_graph_rssi_chart);
        mGraphRssi = GraphRssi.getInstance(getActivity());
        // Only the RSSI chart is left without data while its graph has no entries. updateData sets
        // the data later, when getData() is still null. The other three charts get their data
        // unconditionally.
        if (mGraphRssi.getLineData().getEntryCount() > 0) {
            mRssiChart.setData(mGraphRssi.getLineData());
        }
        initLineChart(mRssiChart);


        // Each x-axis formatter is built over the graph object's label list.
        mRssiChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphRssi.getLabels()));
        mRssiChart.setRenderer(new
                LineRenderer(mRssiChart, mRssiChart.getAnimator(), mRssiChart.getViewPortHandler()));

        mNeigborsChart = rootView.findViewById(R.id.fragment_graph_neighbors_chart);
        mGraphNeigbors = GraphNeighbors.getInstance(getActivity());
        mNeigborsChart.setData(mGraphNeigbors.getLineData());
        initLineChart(mNeigborsChart);

        // Neighbour counts are shown in whole steps starting at zero.
        mNeigborsChart.getAxisRight().setGranularity(1f);
        mNeigborsChart.getAxisRight().setAxisMinimum(0f);
        mNeigborsChart.getAxisRight().setValueFormatter(new MyYAxisValueFormatter());
        mNeigborsChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphNeigbors.getLabels()));
        mNeigborsChart.setRenderer(new
                LineRenderer(mNeigborsChart, mNeigborsChart.getAnimator(), mNeigborsChart.getViewPortHandler()));

        mStateChart =
                rootView.findViewById(R.id.fragment_graph_state_chart);
        mGraphState = GraphState.getInstance(getActivity());
        mStateChart.setData(mGraphState.getLineData());
        initLineChart(mStateChart);

        // The state chart is fixed to the range 0 to 1.3 and shows no value labels on either side.
        mStateChart.getAxisRight().setAxisMinimum(0f);
        mStateChart.getAxisRight().setAxisMaximum(1.3f);
        mStateChart.getAxisRight().setDrawLabels(false);
        mStateChart.getAxisLeft().setDrawLabels(false);
        mStateChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphState.getLabels()));
        mStateChart.setRenderer(new
                LineRenderer(mStateChart, mStateChart.getAnimator(), mStateChart.getViewPortHandler()));

        mDataChart =
                rootView.findViewById(R.id.fragment_graph_data_chart);
        mGraphData = GraphData.getInstance(getActivity());
        mDataChart.setData(mGraphData.getLineData());
        initLineChart(mDataChart);

        // Data values start at zero on the left axis. The right axis labels are hidden.
        mDataChart.getAxisLeft().setAxisMinimum(0f);
        mDataChart.getAxisRight().setDrawLabels(false);
        mDataChart.getAxisLeft().setValueFormatter(new MyYAxisValueFormatter());
        mDataChart.getXAxis().setValueFormatter(new MyStringXAxisFormatter(mGraphData.getLabels()));
        mDataChart.setRenderer(new
                LineRenderer(mDataChart, mDataChart.getAnimator(), mDataChart.getViewPortHandler()));


        // Legend text views. They are filled through setCellDataToLegend when a point is picked or
        // when new data shows the newest report.
        mTxtViewRssiInfo11 =
                rootView.findViewById(R.id.fragment_graph_textView_cellinfo1_1);
        mTxtViewRssiInfo12 =
                rootView.findViewById(R.id.fragment_graph_textView_cellinfo1_2);
        mTxtViewRssiInfo13 =
                rootView.findViewById(R.id.fragment_graph_textView_cellinfo1_3);
        mTxtViewRssiInfo14 =
                rootView.findViewById(R.id.fragment_graph_textView_cellinfo1_4);
        mTxtViewRssiInfo2 =
                rootView.findViewById(R.id.fragment_graph_textView_cellinfo2);
        mTxtViewRssiInfo3 =
                rootView.findViewById(R.id.fragment_graph_textView_cellinfo3);
        mTxtViewRssiInfo4 =
                rootView.findViewById(R.id.fragment_graph_textView_cellinfo4);


        mDetailsButton =
                rootView.findViewById(R.id.fragment_graph_button_details);
        mDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details are fetched first and then shown, in that order.
                getReportDetails();
                showReportDetails();
            }
        });

        mTxtViewStartTime =
                rootView.findViewById(R.id.fragment_graph_textView_start_time);
        mTxtViewStartTime.setText("--:--:--");
        // 24-hour time pattern. The start label shows the system time of the first report on the
        // current page, or stays "--:--:--" when there are none.
        mSdfTime = new SimpleDateFormat("HH:mm:ss");
        if (mDataController != null && mDataController.getCurrentSafeReports().size() > 0) {
            long startTime = mDataController.getCurrentSafeReports().get(0).getSysTime();
            mTxtViewStartTime.setText(mSdfTime.format(new Date(startTime)));
        }


        mPauseButton =
                rootView.findViewById(R.id.fragment_graph_button_pause);
        // Pause affects only a running online source. For stored data the click does nothing and
        // the buttons stay as they are. On success the pause button is swapped for the play
        // button, and the activity is told.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Работа только с online-графиком
                if (mSettings.isMonitoringRunning()
                        && mDataSource != null
                        && mDataSource instanceof OnLineDataSource) {
                    ((OnLineDataSource) mDataSource).putOnPause(true);
                    mPausePlayCallback.onPauseGraph(true);
                    mPauseButton.setVisibility(View.INVISIBLE);
                    mPlayButton.setVisibility(View.VISIBLE);
                }
            }
        });

        mPlayButton =
                rootView.findViewById(R.id.fragment_graph_button_play);
        // Mirror of the pause handler. It resumes the online source, tells the activity false and
        // swaps the buttons back.
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Работа только с online-графиком
                if (mSettings.isMonitoringRunning()
                        && mDataSource != null
                        && mDataSource instanceof OnLineDataSource) {
                    ((OnLineDataSource) mDataSource).putOnPause(false);
                    mPausePlayCallback.onPauseGraph(false);
                    mPauseButton.setVisibility(View.VISIBLE);
                    mPlayButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The initial button pair follows the source's own pause flag. When monitoring is off or
        // the source is not online, both buttons keep their layout visibility.
        if (mSettings.isMonitoringRunning()
                &&
                mDataSource != null
                && mDataSource instanceof OnLineDataSource) {
            if (((OnLineDataSource) mDataSource).isOnPause()) {
                mPauseButton.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.INVISIBLE);
            }
        }

        // Paging is hidden during live monitoring. Each page button shows the overlay and shifts
        // the loaded data by one page back (-1) or forward (1). The overlay stays until updateView
        // sees the resulting event.
        mPrevPageButton =
                rootView.findViewById(R.id.fragment_graph_button_prev_page);
        if (mSettings.isMonitoringRunning()) {
            mPrevPageButton.setVisibility(View.INVISIBLE);
        }
        mPrevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPagesShift(-1);
            }
        });

        mNextPageButton =
                rootView.findViewById(R.id.fragment_graph_button_next_page);
        if (mSettings.isMonitoringRunning()) {
            mNextPageButton.setVisibility(View.INVISIBLE);
        }
        mNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPagesShift(1);
            }
        });


        mTableButton =
                rootView.findViewById(R.id.fragment_graph_button_toggle_view);
        mTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTableView = !isTableView;
                setMapOrTableView();
            }
        });

        mSeekBar =
                rootView.findViewById(R.id.fragment_graph_seekBar);
        // Seeking, like paging, is only offered for stored data.
        if (mSettings.isMonitoringRunning()) {
            mSeekBar.setVisibility(View.INVISIBLE);
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Near the end the release point is moved back. If progress is within 10 steps of
                // the maximum, the load starts at total minus page size plus 10, clamped at 0. For
                // example, with 500 reports, page size 100, maximum 500 and progress 495: 495 >
                // 490, so the position is 500 - 100 + 10 = 410. With 50 reports the sum is -40,
                // clamped to 0. Without a session the raw progress is used.
                int position = seekBar.getProgress();

                Session session = mDataController.getCurrentSession();
                if (session != null) {
                    int total = session.getGsmRepNum(mActiveSim)
                            + session.getUmtsRepNum(mActiveSim)
                            + session.getLteRepNum(mActiveSim)
                            + session.getNrRepNum(mActiveSim)
                            + session.getCdmaRepNum(mActiveSim)
                            + session.getUnknRepNum(mActiveSim);
                    if (position > (seekBar.getMax() - 10)) {
                        position = total - mSettings.getPageSize() + 10;
                        if (position < 0) {
                            position = 0;
                        }
                    }
                }

                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPosition(position);
            }
        });


        //Обработчик события. При нажатии на значение графика, отображает информация о вышке в легенде и строке таблицы
        isHighLighted = false;
        // One listener serves all four charts. The x value of the tapped entry is used directly as
        // the index into the controller's current report list.
        OnChartValueSelectedListener onChartValueSelectedListener = new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int x = (int) h.getX();
                setHighlights(x, true);
            }

            @Override
            public void onNothingSelected() {
                setHighlights(-1, false);
            }
        };
        mRssiChart.setOnChartValueSelectedListener(onChartValueSelectedListener);
        mNeigborsChart.setOnChartValueSelectedListener(onChartValueSelectedListener);
        mStateChart.setOnChartValueSelectedListener(onChartValueSelectedListener);
        mDataChart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        //Обработчик вновь приходящих данных
        mDataChangeListener = new DataController.DataChangeListener() {
            @Override
            public void onDataChange(int event) {
                // The event is kept so onResume can replay it after a pause.
                mLastEvent = event;
                updateView(mLastEvent);
            }
        };
        mDataController.setDataChangeListener("GraphFragment", mDataChangeListener);

        //Если был запрос на перемещение к номеру вызванному по id
        if (mCaller == 2 && mDataController != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                loadDataAtPosition(mReportNumber);
        }

        // Draws whatever the controller already holds, then applies the saved chart/table toggle
        // and the seek bar position.
        updateData();
        setMapOrTableView();
        setSeekBarCurrentPosition();

        return rootView;
    }


    private void updateView(int event) {
        //Обновляем только на события с битами 0x01, 0x08 или 0x20
        if ((event & 0x29) != 0) {
            // Events without any of these bits are ignored entirely, so the progress bar and
            // overlay stay as they were.
            updateData();

            if ((event & DataController.MANUAL_DATA_LOADED) != 0) {
                // After a manual load the table goes back to its first row.
                goTablePosition(0);
            }

            setSeekBarCurrentPosition();
            // Hides the overlay raised by the paging, seek and jump handlers.
            mProgressBar.setVisibility(View.INVISIBLE);
            mFrameLayoutBlocking.setVisibility(View.INVISIBLE);
        }
    }

    //Смена вида: графики или таблица
    private void setMapOrTableView() {
        // The button icon shows the view the user can switch to: a list icon while the charts are
        // shown, a chart icon while the table is shown. Each drawable is wrapped and mutated
        // before tinting so the accent tint stays on this copy.
        if (!isTableView) {
            mLinearLayoutTable.setVisibility(View.INVISIBLE);
            mScrollViewCharts.setVisibility(View.VISIBLE);
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_list_black_36dp));
            drawable.mutate().setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            mTableButton.setImageDrawable(drawable);
        } else {
            // Refreshed before showing, because updateData notifies the adapter only while the
            // table is visible.
            mListAdapter.notifyDataSetChanged();
            mScrollViewCharts.setVisibility(View.INVISIBLE);
            mLinearLayoutTable.setVisibility(View.VISIBLE);
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_show_chart_black_36dp));
            drawable.mutate().setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            mTableButton.setImageDrawable(drawable);
        }
    }

    /**
     * Applies a highlight chosen in the host activity. The BtsRecords come with the call, so no
     * background lookup runs, and onHighlightGraph is never called from here. A null report clears
     * everything.
     */
    public void setHighlightsFromActivity(Report outerReportHighlighted, BtsRecord[] outerBtsRecordsHighlighted, int posToHighlight) {
        if (outerReportHighlighted == null) {
            //Значит надо снять выделение
            setCellDataToLegend(null, null);
            if (mRssiChart != null) {
                // A data set index of -1 removes the chart's highlight. Passing false keeps
                // onNothingSelected from firing and calling back into setHighlights.
                mRssiChart.highlightValue(0, -1, false);
            }
            if (mNeigborsChart != null) {
                mNeigborsChart.highlightValue(0, -1, false);
            }
            if (mStateChart != null) {
                mStateChart.highlightValue(0, -1, false);
            }
            if (mDataChart != null) {
                mDataChart.highlightValue(0, -1, false);
            }
            mReportHighlighted = null;
            mListAdapter.notifyDataSetChanged();
            // The existing array is cleared in place, so it must already exist here.
            mBtsRecordsHighlighted[0] = null;
            mBtsRecordsHighlighted[1] = null;
            isHighLighted = false;
            return;
        }

        mReportHighlighted = outerReportHighlighted;
        mBtsRecordsHighlighted = outerBtsRecordsHighlighted;
        isHighLighted = true;
        if (mDataController != null) {
            List<Report> curReports = mDataController.getCurrentSafeReports();
            // Charts are marked only when the position lies inside the current list. For example,
            // with 5 reports, position 5 fails 5 >= 6 and the charts stay unmarked, but the legend
            // and table still take the report.
            if (curReports != null && curReports.size() >= posToHighlight + 1) {
                if (mRssiChart != null) {
                    mRssiChart.highlightValue(posToHighlight, 0, false);
                }
                if (mNeigborsChart != null) {
                    mNeigborsChart.highlightValue(posToHighlight, 0, false);
                }
                if (mStateChart != null) {
                    mStateChart.highlightValue(posToHighlight, 0, false);
                }
                if (mDataChart != null) {
                    mDataChart.highlightValue(posToHighlight, 0, false);
                }
            }
        }

        // The record array is indexed by mActiveSim - 1, so the active SIM is expected to be 1 or
        // 2 and the array to hold an entry for it.
        setCellDataToLegend(mReportHighlighted, outerBtsRecordsHighlighted[mActiveSim - 1]);
        // A visible table only needs its rows redrawn to show the marked report. Otherwise the
        // hidden table is scrolled to the position ready for switching.
        if (isTableView) {
            mListAdapter.notifyDataSetChanged();
        } else {
            goTablePosition(posToHighlight);
        }
    }

    //Устанавливает выделение на графиках и в таблице
    private void setHighlights(int pos, boolean invokeCallback) {
        // Position -1 clears the charts, legend, table marking and records, and always tells the
        // activity with nulls and -1, whatever invokeCallback says.
        if (pos == -1) {
            if (mRssiChart != null) {
                mRssiChart.highlightValue(0, -1, false);
            }
            if (mNeigborsChart != null) {
                mNeigborsChart.highlightValue(0, -1, false);
            }
            if (mStateChart != null) {
                mStateChart.highlightValue(0, -1, false);
            }
            if (mDataChart != null) {
                mDataChart.highlightValue(0, -1, false);
            }
            setCellDataToLegend(null, null);
            mReportHighlighted = null;
            mListAdapter.notifyDataSetChanged();
            mBtsRecordsHighlighted[0] = null;
            mBtsRecordsHighlighted[1] = null;

            if (mHighlightCallback != null) {
                mHighlightCallback.onHighlightGraph(null, null, -1);
            }

            isHighLighted = false;
        } else if (!isAsyncTaskRunning && mDataController != null) {
            List<Report> curReports = mDataController.getCurrentSafeReports();

            if (curReports != null && curReports.size() >= pos + 1) {
                if (mRssiChart != null) {
                    mRssiChart.highlightValue(pos, 0, false);
                }
                if (mNeigborsChart != null) {
                    mNeigborsChart.highlightValue(pos, 0, false);
                }
                if (mStateChart != null) {
                    mStateChart.highlightValue(pos, 0, false);
                }
                if (mDataChart != null) {
                    mDataChart.highlightValue(pos, 0, false);
                }

                mReportHighlighted = curReports.get(pos);
                // Looks up the BtsRecords for SIM 1 and SIM 2 of the picked report off the main
                // thread. Index 0 of the result holds SIM 1 and index 1 holds SIM 2.
                mGetBtsRecord = new AsyncTask<Report, Void, BtsRecord[]>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mProgressBar.setVisibility(View.VISIBLE);
                        mFrameLayoutBlocking.setVisibility(View.VISIBLE);
                        // onPreExecute runs on the main thread inside execute(), so the flag is
                        // set before execute() returns and any further call to this method is
                        // skipped at once.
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
                        mBtsRecordsHighlighted = btsRecords;
                        isHighLighted = true;
                        // The legend takes the record of the active SIM. pos is the parameter
                        // captured when the task was created.
                        setCellDataToLegend(mReportHighlighted, btsRecords[mActiveSim - 1]);
                        if (isTableView) {
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            goTablePosition(pos);
                        }

                        // updateData passes false, so re-marking a report after a reload does not
                        // echo back to the activity.
                        if (invokeCallback && mHighlightCallback != null) {
                            mHighlightCallback.onHighlightGraph(mReportHighlighted, mBtsRecordsHighlighted, pos);
                        }
                        // Cleared last so no tap can start a second lookup while the results are
                        // still being applied.
                        isAsyncTaskRunning = false;

                    }
                };
                mGetBtsRecord.execute(mReportHighlighted);
            }
        }
    }

    //Перемещение таблицы
    private void goTablePosition(final int position) {
        // Posted to the list's queue, so the selection is applied after the current work on the
        // main thread, including any adapter change made just before.
        mListViewReports.post(new Runnable() {
            @Override
            public void run() {
                // Positions below 10 go to the top. Otherwise the list starts 10 rows above the
                // report. For example, position 50 of 100 rows shows from row 40.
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
        // Only the active SIM setting matters here. The charts and legend are rebuilt for the new
        // SIM.
        if (key.equals("ActiveSim") && mSettings != null) {
            mActiveSim = mSettings.getActiveSim();
            updateData();
        }
    }

    public void updateData() {
            //Сначала очишаем список записей - таблицу
            mReports.clear();

            // The chart-side copy of the reports. Both lists are cleared even when the charts are
            // not yet built, so the table stays empty until data is drawn.
            mUpdatedReports.clear();

            //Если все графики инициализированы
            if (mRssiChart != null && mGraphRssi != null
                    && mNeigborsChart != null && mGraphNeigbors != null
                    && mStateChart != null && mGraphState != null
                    && mDataChart != null && mGraphData != null
                    ) {

                //Если в текущей сессии есть записи
                if (mDataController != null && mDataController.getCurrentSafeReports().size() > 0) {

                    //Добавляем в массив для графиков
                    mUpdatedReports.addAll(mDataController.getCurrentSafeReports());
                    // The last report and the current records feed the legend whenever no
                    // highlight remains.
                    mLastReport = mUpdatedReports.get(mUpdatedReports.size() - 1);
                    mFirstReport = mUpdatedReports.get(0);
                    mLastBtsRecords = mDataController.getCurrentBtsRecords();

                    //Добавляем массив таблиц
                    mReports.addAll(mDataController.getCurrentSafeReports());
                    if (isTableView) {
                        mListAdapter.notifyDataSetChanged();
                    }

                    // The page size used for label spacing is the smaller of the setting and the
                    // number of reports. For example, a setting of 100 with 37 reports gives 37.
                    int pageSize = mSettings.getPageSize() > mUpdatedReports.size()
                            ? mUpdatedReports.size()
                            : mSettings.getPageSize();

                    //RSSI chart
                    mGraphRssi.fillGraph(mDataController, mActiveSim);
                    if (mRssiChart.getData() == null) {
                        mRssiChart.setData(mGraphRssi.getLineData());
                    } else {
                        mRssiChart.notifyDataSetChanged();
                    }

                    setSpaceBetweenLabels(mRssiChart, pageSize);
                    mRssiChart.invalidate();

                    //Neighbors chart
                    mGraphNeigbors.fillGraph(mDataController, mActiveSim);
                    if (mNeigborsChart.getData() == null) {
                        mNeigborsChart.setData(mGraphNeigbors.getLineData());
                    } else {
                        mNeigborsChart.notifyDataSetChanged();
                    }
                    setSpaceBetweenLabels(mNeigborsChart, pageSize);
                    mNeigborsChart.invalidate();

                    //State Chart
                    mGraphState.fillGraph(mDataController, mActiveSim);
                    if (mStateChart.getData() == null) {
                        mStateChart.setData(mGraphState.getLineData());
                    } else {
                        mStateChart.notifyDataSetChanged();
                    }
                    setSpaceBetweenLabels(mStateChart, pageSize);
                    mStateChart.invalidate();

                    //Data chart
                    mGraphData.fillGraph(mDataController, mActiveSim);
                    if (mDataChart.getData() == null) {
                        mDataChart.setData(mGraphData.getLineData());
                    } else {
                        mDataChart.notifyDataSetChanged();
                    }
                    setSpaceBetweenLabels(mDataChart, pageSize);
                    mDataChart.invalidate();

                    mSeekBar.invalidate();

                    //Устанавливаем выделение элемента - если был, и если еще в странице граффиков
                    //Иначе показываем в легенде последний элемент
                    if (isHighLighted && mReportHighlighted != null) {
                        boolean wasFound = false;
                        for (int i = 0; i < mUpdatedReports.size(); i++) {
                            //Сравниваем по id
                            if (mReportHighlighted.getId() == mUpdatedReports.get(i).getId()) {
                                setHighlights(i, false);
                                wasFound = true;
                            }
                        }

                        if (!wasFound) {
                            // Clearing with the listener enabled also fires onNothingSelected,
                            // which calls setHighlights(-1, false) as the next line does. The
                            // activity is told of the cleared selection either way, and the legend
                            // falls back to the newest report.
                            mRssiChart.highlightValue(0, -1, true);
                            setHighlights(-1, false);
                            setCellDataToLegend(mLastReport, mLastBtsRecords[mActiveSim - 1]);
                        }
                    } else {
                        //Устанавливаем пустое выделение и соответствующее состояние легенды
                        setCellDataToLegend(mLastReport, mLastBtsRecords[mActiveSim - 1]);
                        mReportHighlighted = null;
                        isHighLighted = false;
                        mBtsRecordsHighlighted[0] = null;
                        mBtsRecordsHighlighted[1] = null;
                    }
                } else {
                    // No reports: each graph's own data and each chart are cleared, so an older
                    // page is not left drawn, and the legend is blanked.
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

                    mRssiChart.highlightValue(0, -1, true);
                    setCellDataToLegend(null, null);
                    mReportHighlighted = null;
                    mBtsRecordsHighlighted[0] = null;
                    mBtsRecordsHighlighted[1] = null;
                    isHighLighted = false;
                }

            }
    }


    /**
     * Left empty on purpose: the graph view has no map markers to set.
     */
    @Override
    protected void setMapMarkerAndHighlights(int pivotPosition, List<Report> reports) {

    }

    //Чтобы установить выделение при помощи внешнего вызова
    void highlight(int x, int dataSetNumber) {
        // Only the RSSI chart is marked, with its listener called. The tap then flows through
        // onValueSelected into setHighlights, which marks the other charts and reports back
        // through HighlightCallback.
        mRssiChart.highlightValue(x, dataSetNumber, true);
    }

    /**
     * Implemented by the host activity. A null report, null records and position -1 mean the
     * highlight was cleared. Otherwise the records hold SIM 1 at index 0 and SIM 2 at index 1.
     */
    public interface HighlightCallback {
        void onHighlightGraph(Report reportHighlighted, BtsRecord[] mBtsRecordsHighlighted, int position);
    }

    /**
     * Implemented by the host activity. It receives true when the online source is paused and
     * false when it resumes.
     */
    public interface PausePlayCallback {
        void onPauseGraph(boolean isPause);
    }
}
