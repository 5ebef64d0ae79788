/*
 * Binds a mixed list of line graphs, stat charts, recording sessions and signal reports to a
 * RecyclerView, picking one of four card layouts from each item's runtime class and falling back
 * to a plain text row. getItemViewType maps each item to a view-type constant. onCreateViewHolder
 * inflates the matching layout into a holder that looks up its child views once, and
 * onBindViewHolder passes that holder to a configure method that fills it from the item at that
 * position. Session and report binding cast the owning fragment to SessionsFragment or
 * GraphMapFragment to read selection and highlight state, and report binding also reads earlier
 * list items to flag cell and area changes. Clicks and long clicks are forwarded with the holder's
 * current layout position to listeners set through the two setter methods.
 */
package ru.draritix.netmonitorpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.model.StatChart;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";
    /**
     * View-type ids. getItemViewType returns them, and both onCreateViewHolder and
     * onBindViewHolder switch on them, so a new item kind needs a constant here plus a case in all
     * three places.
     */
    private final int LINE_GRAPH = 0;
    private final int STAT_CHART = 1;
    private final int SESSION = 2;
    private final int REPORT = 3;
    /**
     * Items of mixed classes. Each element's class decides its card, and any element that matches
     * none of the four classes is bound as a text row.
     */
    private List<Object> items;
    private LayoutInflater mInflater;
    private Fragment fragment;
    private Context mContext;
    /**
     * Application context taken from the fragment's activity. It is passed to Settings.getInstance
     * and used to resolve the transparent color resource in report rows.
     */
    private Context mAppContext;
    private final Settings mSettings;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Root view of the most recently inflated card of each type. Each is overwritten on every
     * onCreateViewHolder call for that type, so it only ever refers to the newest holder's view.
     */
    private View mView1, mView2, mView3, mView4;

    /**
     * Scratch fields holding the item currently being bound. They are reassigned at the start of
     * every bind of that type and are read only inside the configure methods.
     */
    private Session mSession;
    private Report mReport;
    /**
     * Reused buffer for building band labels in report rows. Each use clears it with setLength(0)
     * before appending.
     */
    private StringBuilder mSb = new StringBuilder();


    //Конструктор адаптера
    public RecyclerViewAdapter(List<Object> items, Fragment fragment) {
        // Keeps the caller's list reference itself, so later changes the caller makes to that list
        // are what getItemCount and the bind methods read.
        this.items = items;
        this.fragment = fragment;
        // Both contexts come from getActivity(), so the fragment has to be attached to an activity
        // when the adapter is built; otherwise getApplicationContext is called on null.
        this.mContext = fragment.getActivity();
        this.mAppContext = fragment.getActivity().getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);
    }

    /**
     * Classifies the item with instanceof checks in a fixed order and returns -1 for any other
     * class. The -1 type becomes a one-line text row whose binding casts the item to CharSequence,
     * so any other item kind must be text.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LineGraph) {
            return LINE_GRAPH;
        } else if (items.get(position) instanceof StatChart) {
            return STAT_CHART;
        } else if (items.get(position) instanceof Session) {
            return SESSION;
        } else if (items.get(position) instanceof Report) {
            return REPORT;
        } else {
            return -1;
        }
    }

    /**
     * Inflates the layout for the view type without attaching it to the parent, since RecyclerView
     * attaches it itself. It then wraps the view in the matching holder, whose constructor wires
     * click listeners once per holder rather than once per bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The inflater is rebuilt on each call from the parent's context.
        mInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case LINE_GRAPH:
                mView1 = mInflater.inflate(R.layout.item_line_graph_layout, parent, false);
                holder = new ViewHolderLineGraph(mView1);
                return holder;
            case STAT_CHART:
                mView2 = mInflater.inflate(R.layout.item_layout, parent, false);
                holder = new ViewHolderStatChart(mView2);
                return holder;
            case SESSION:
                mView3 = mInflater.inflate(R.layout.fragment_sessions_item_dual, parent, false);
                holder = new ViewHolderSession(mView3);
                return holder;
            case REPORT:
                mView4 = mInflater.inflate(R.layout.fragment_graph_table_item, parent, false);
                holder = new ViewHolderReport(mView4);
                return holder;
            // Any unrecognised type, including -1 from getItemViewType, gets the platform's
            // one-line list item.
            default:
                View v = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new RecyclerViewSimpleTextViewHolder(v);
                return holder;
        }
    }

    /**
     * Dispatches on the holder's own view type rather than re-examining the item. The cast in each
     * case matches the holder that onCreateViewHolder created for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LINE_GRAPH:
                ViewHolderLineGraph vhzero = (ViewHolderLineGraph) holder;
                configureViewHolderLineGraph(vhzero, position);
                break;
            case STAT_CHART:
                ViewHolderStatChart vhone = (ViewHolderStatChart) holder;
                configureViewHolderStatChart(vhone, position);
                break;
            case SESSION:
                ViewHolderSession vhtwo = (ViewHolderSession) holder;
                configureViewHolderSession(vhtwo, position);
                break;
            case REPORT:
                ViewHolderReport vhthree = (ViewHolderReport) holder;
                configureViewHolderReport(vhthree, position);
                break;
            default:
                RecyclerViewSimpleTextViewHolder vh = (RecyclerViewSimpleTextViewHolder) holder;
                configureDefaultViewHolder(vh, position);
        }
    }

    /**
     * Fills a session card with the SIM 2 block visibility, distance, skipped seconds, duration,
     * per-technology report counts, checkbox state, card color, and one or two pie charts of
     * report counts. Visibility, checkbox and card color are set in both branches of their
     * conditions, because a recycled holder still shows the previous session's state.
     */
    private void configureViewHolderSession(ViewHolderSession vhs, final int position) {
        mSession = (Session) items.get(position);
        if(mSession != null) {
            // Bit value 2 of the slot mask marks a second SIM. For example, slots 1 hides the SIM
            // 2 block, while slots 2 or 3 shows it. The same test guards the SIM 2 fill-in further
            // down.
            if ((mSession.getSlots() & 2) == 0) {
                vhs.getRelativeLayoutSim2().setVisibility(View.GONE);
            } else {
                vhs.getRelativeLayoutSim2().setVisibility(View.VISIBLE);
            }
            //Вычисляем пройденную дистанцию
            double diffLat = mSession.getLatMax() - mSession.getLatMin();
            double diffLon = mSession.getLongMax() - mSession.getLongMin();
            // Haversine great-circle distance on a 6371 km sphere between the two corners of the
            // session's bounding box, (latMin, lonMin) and (latMax, lonMax). This is the box
            // diagonal, not the length of the route. Example: latMin 55.0, latMax 55.01 and equal
            // longitudes give diffLatRad ≈ 0.000174533 and a ≈ 7.615e-9, so distance ≈
            // 2·6371·8.727e-5 ≈ 1.112 km.
            double earthRadiusKm = 6371.0;
            double diffLatRad = diffLat * Math.PI / 180;
            double diffLonRad = diffLon * Math.PI / 180;
            double latMinRad = mSession.getLatMin() * Math.PI / 180;
            double latMaxRad = mSession.getLatMax() * Math.PI / 180;
            double a = Math.pow(Math.sin(diffLatRad / 2), 2) + Math.pow(Math.sin(diffLonRad / 2), 2) * Math.cos(latMinRad) * Math.cos(latMaxRad);
            double distanceKm = 2 * earthRadiusKm * Math.asin(Math.sqrt(a));

            int reportsTotal;
            // Total reports for SIM 1 only, summed over all six technology counters. It feeds the
            // first pie's center text and the skipped-seconds figure.
            reportsTotal = mSession.getGsmRepNum1() + mSession.getLteRepNum1() + mSession.getNrRepNum1() + mSession.getUmtsRepNum1() + mSession.getCdmaRepNum1() + mSession.getUnknRepNum1();

            vhs.getTxtViewName().setText(mSession.getSessionName());
            vhs.getTxtViewOperator1().setText("SIM " + mSession.getSimOpName1());
            // A new formatter is made on every bind, using the default locale and time zone and a
            // 24-hour pattern.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            vhs.getTxtViewStartTime().setText(simpleDate.format(new Date(mSession.getStartTime())));
            // Splits the duration in milliseconds into hours, minutes and seconds, with hours not
            // capped at 24. Example: 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds
            // 3725 % 60 = 5, shown as 01:02:05.
            long duration = mSession.getStopTime() - mSession.getStartTime();
            Long hours = duration / (60 * 60 * 1000);
            Long minutes = duration / (60 * 1000) % 60;
            Long seconds = duration / 1000 % 60;
            @SuppressLint("DefaultLocale") String dur = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            vhs.getTxtViewDuration().setText(dur);
            // Skipped seconds are the whole elapsed seconds minus the SIM 1 report total plus one.
            // Example: 120,000 ms with 100 reports shows 120 - 100 + 1 = 21, followed by the
            // seconds suffix string. The result is not clamped, so more reports than elapsed
            // seconds yields a negative number.
            vhs.getTxtViewSkipped().setText((duration / 1000) - reportsTotal + 1 +
                    fragment.getContext().getString(R.string.sec));
            // %.3f uses the default locale, so the decimal separator can be a comma; 1.1119 km
            // prints as 1.112 plus the km suffix string.
            @SuppressLint("DefaultLocale") String dist = String.format("%.3f", distanceKm) +
                    fragment.getContext().getString(R.string.km);
            vhs.getTxtViewDistance().setText(dist);
            vhs.getTxtViewGsmReports1().setText(Integer.toString(mSession.getGsmRepNum1()));
            vhs.getTxtViewWcdmaReports1().setText(Integer.toString(mSession.getUmtsRepNum1()));
            vhs.getTxtViewLteReports1().setText(Integer.toString(mSession.getLteRepNum1()));
            vhs.getTxtViewNrReports1().setText(Integer.toString(mSession.getNrRepNum1()));
            vhs.getTxtViewCdmaReports1().setText(Integer.toString(mSession.getCdmaRepNum1()));
            vhs.getTxtViewUnknownReports1().setText(Integer.toString(mSession.getUnknRepNum1()));
            // Active sessions (active == 1) get no usable checkbox. Other sessions show it,
            // checked according to whether the fragment's set of checked ids contains this
            // session's id, so the selection survives rebinding and recycling.
            if (mSession.getActive() == 1) {
                vhs.getCheckBox().setClickable(false);
                vhs.getCheckBox().setVisibility(View.INVISIBLE);
            } else {
                vhs.getCheckBox().setClickable(true);
                vhs.getCheckBox().setVisibility(View.VISIBLE);
                boolean checked = ((SessionsFragment) fragment).getCheckedSessions().contains(mSession.getId());
                vhs.getCheckBox().setChecked(checked);
            }
            // Requires the fragment to be a SessionsFragment, the same cast used for the checked
            // sessions above.
            Session currentSession = ((SessionsFragment) fragment).getDataController().getCurrentSession();

            // The card is reset to the normal card color first and only then overridden for the
            // current session, so a recycled card that used to show the current session does not
            // keep its highlight.
            vhs.getCardView().setCardBackgroundColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorCard));

            // Matches by id rather than by object identity. With no current session, every card
            // keeps the default color.
            if (currentSession != null && mSession.getId() == currentSession.getId()) {
                vhs.getCardView().setCardBackgroundColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorSelectedSession));
            }




            // Загружаем данные в диаграмму
            ArrayList<Integer> colors = new ArrayList<>();
            // Colors pair with the pie entries by index: NR, LTE, WCDMA, GSM, then the CDMA slice
            // (which takes the WCDMA attribute again), then unknown. Reordering the entries below
            // means reordering this list too, and both charts share it.
            colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorNrRssi));
            colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorLteRssi));
            colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma));
            colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorGsm));
            colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorWcdma));
            colors.add(AppThemeUtils.getThemeColor(mContext, R.attr.colorUnknown));

            PieChart pieChart1 = vhs.getPieChart1();
            pieChart1.setDescription(null);
            pieChart1.setExtraOffsets(4, 4, 4, 4);
            // The center shows the SIM 1 total computed above. With the hole at 80 and the
            // transparent ring at 85, the chart draws as a thin ring around that number.
            pieChart1.setCenterText(Integer.toString(reportsTotal));
            pieChart1.setCenterTextSize(12);
            pieChart1.setCenterTextColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorTextValueHighContrast));
            pieChart1.setDrawCenterText(true);
            pieChart1.setDrawHoleEnabled(true);
            // The hole color distinguishes a session that is still active (record color) from
            // finished ones. It is set in both branches because the chart view is reused.
            if (mSession.getActive() == 1) {
                pieChart1.setHoleColor(ContextCompat.getColor(mContext, R.color.record));
            } else {
                pieChart1.setHoleColor(AppThemeUtils.getThemeColor(
                        mContext, R.attr.colorSelectedSession));
            }
            pieChart1.setTransparentCircleColor(Color.BLACK);
            pieChart1.setTransparentCircleAlpha(70);
            pieChart1.setHoleRadius(80f);
            pieChart1.setTransparentCircleRadius(85f);
            // Rotation is fixed and both rotation and tap highlighting are disabled, so touches on
            // the chart do not change how it looks.
            pieChart1.setRotationAngle(0);
            pieChart1.setRotationEnabled(false);
            pieChart1.setHighlightPerTapEnabled(false);

            // One unlabelled entry per technology. Zero counts still occupy a slot, so indices
            // keep lining up with the colors list.
            ArrayList<PieEntry> yValues = new ArrayList<>();
            yValues.add(new PieEntry(mSession.getNrRepNum1()));
            yValues.add(new PieEntry(mSession.getLteRepNum1()));
            yValues.add(new PieEntry(mSession.getUmtsRepNum1()));
            yValues.add(new PieEntry(mSession.getGsmRepNum1()));
            yValues.add(new PieEntry(mSession.getCdmaRepNum1()));
            yValues.add(new PieEntry(mSession.getUnknRepNum1()));

            ArrayList<String> xValues = new ArrayList<>();
            xValues.add("");
            xValues.add("");
            xValues.add("");
            xValues.add("");
            xValues.add("");
            xValues.add("");

            // The Reports label never shows because the legend is disabled below. Values are not
            // drawn, only slice proportions, and slice spacing 0 keeps the slices touching.
            PieDataSet dataSet = new PieDataSet(yValues, "Reports");
            dataSet.setSliceSpace(0f);
            dataSet.setSelectionShift(1f);
            dataSet.setDrawValues(false);
            dataSet.setColors(colors);

            PieData data = new PieData(dataSet);
            pieChart1.setData(data);

            // Clears any highlight left on a recycled chart; invalidate() then forces a redraw
            // with the new data.
            pieChart1.highlightValues(null);

            Legend l = pieChart1.getLegend();
            l.setEnabled(false);
            pieChart1.invalidate();


            // SIM 2 views are filled only when the second-slot bit is set. Otherwise the block was
            // already hidden above and its contents are left untouched.
            if ((mSession.getSlots() & 2) > 0) {
                vhs.getTxtViewOperator2().setText("SIM " + mSession.getSimOpName2());
                vhs.getTxtViewGsmReports2().setText(Integer.toString(mSession.getGsmRepNum2()));
                vhs.getTxtViewWcdmaReports2().setText(Integer.toString(mSession.getUmtsRepNum2()));
                vhs.getTxtViewLteReports2().setText(Integer.toString(mSession.getLteRepNum2()));
                vhs.getTxtViewNrReports2().setText(Integer.toString(mSession.getNrRepNum2()));
                vhs.getTxtViewCdmaReports2().setText(Integer.toString(mSession.getCdmaRepNum2()));
                vhs.getTxtViewUnknownReports2().setText(Integer.toString(mSession.getUnknRepNum2()));

                // SIM 2 total, shown in the second pie's center. It does not enter the
                // skipped-seconds figure, which counts SIM 1 only.
                int reportsTotal2 = mSession.getGsmRepNum2() + mSession.getLteRepNum2() + mSession.getNrRepNum2()
                        + mSession.getUmtsRepNum2() + mSession.getCdmaRepNum2() + mSession.getUnknRepNum2();

                // Configured exactly like the first chart, including the active-session hole color
                // and the shared colors list.
                PieChart pieChart2 = vhs.getPieChart2();
                pieChart2.setDescription(null);
                pieChart2.setExtraOffsets(4, 4, 4, 4);
                pieChart2.setCenterText(Integer.toString(reportsTotal2));
                pieChart2.setCenterTextSize(12);
                pieChart2.setCenterTextColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorTextValueHighContrast));
                pieChart2.setDrawCenterText(true);
                pieChart2.setDrawHoleEnabled(true);
                if (mSession.getActive() == 1) {
                    pieChart2.setHoleColor(ContextCompat.getColor(mContext, R.color.record));
                } else {
                    pieChart2.setHoleColor(AppThemeUtils.getThemeColor(
                            mContext, R.attr.colorSelectedSession));
                }
                pieChart2.setTransparentCircleColor(Color.BLACK);
                pieChart2.setTransparentCircleAlpha(70);
                pieChart2.setHoleRadius(80f);
                pieChart2.setTransparentCircleRadius(85f);
                pieChart2.setRotationAngle(0);
                pieChart2.setRotationEnabled(false);
                pieChart2.setHighlightPerTapEnabled(false);

                ArrayList<PieEntry> yValues2 = new ArrayList<>();
                yValues2.add(new PieEntry(mSession.getNrRepNum2()));
                yValues2.add(new PieEntry(mSession.getLteRepNum2()));
                yValues2.add(new PieEntry(mSession.getUmtsRepNum2()));
                yValues2.add(new PieEntry(mSession.getGsmRepNum2()));
                yValues2.add(new PieEntry(mSession.getCdmaRepNum2()));
                yValues2.add(new PieEntry(mSession.getUnknRepNum2()));

                ArrayList<String> xValues2 = new ArrayList<>();
                xValues2.add("");
                xValues2.add("");
                xValues2.add("");
                xValues2.add("");
                xValues2.add("");
                xValues2.add("");

                PieDataSet dataSet2 = new PieDataSet(yValues2, "Reports");
                dataSet2.setSliceSpace(0f);
                dataSet2.setSelectionShift(1f);
                dataSet2.setDrawValues(false);
                dataSet2.setColors(colors);

                PieData data2 = new PieData(dataSet2);
                pieChart2.setData(data2);

                pieChart2.highlightValues(null);

                Legend l2 = pieChart2.getLegend();
                l2.setEnabled(false);
                pieChart2.invalidate();
            }
        }


    }


    /**
     * Fills one row of the report table. When SIM 1 is ready and a cell id is present, it shows
     * technology and band, signal values, network and cell ids, and compares the row with earlier
     * rows to mark changes. Otherwise every column gets a dash placeholder. The highlighted report
     * comes from a GraphMapFragment.
     */
    private void configureViewHolderReport(ViewHolderReport vhr, int position) {

        mReport = (Report) items.get(position);
        if(mReport != null) {
            // The location flag is computed once and shown as + in both branches. Its precision
            // argument comes from Settings.
            boolean gpsOk = mReport.isLocationOk(10000.0f, mSettings.getNetLocationPrecision());

            vhr.getNumber().setText(Integer.toString(mReport.getReport()));
            // Cleared before the highlight check so that a recycled row does not keep the accent
            // background.
            vhr.getNumber().setBackgroundResource(android.R.color.transparent);
            // Highlighting needs highlight mode switched on, a non-null highlighted report, and an
            // id match. The fragment must be a GraphMapFragment here.
            if(((GraphMapFragment) fragment).isHighLighted() && ((GraphMapFragment) fragment).getReportHighlighted() != null
                    && mReport.getId() == ((GraphMapFragment) fragment).getReportHighlighted().getId()) {
                vhr.getNumber().setBackgroundColor(AppThemeUtils.getThemeColor(fragment.getActivity(),
                        R.attr.colorAccentDark));
            }

            // A row counts as having a cell when the SIM is ready and either the cell id or the NR
            // cell id is non-negative. The Integer.MAX_VALUE marker also passes this test, so the
            // per-field checks below still print --- for it.
            if(mReport.getSimState1() == TelephonyManager.SIM_STATE_READY && (mReport.getCid1() >= 0 || mReport.getNrNci1() >= 0)) {
                // rsrq stays 0 for technologies that never assign it; cases 1 and 2 write the RSRQ
                // text directly instead.
                int rssi = 0;
                int rsrq = 0;
                // Technology codes: 1 - GSM, 2 - WCDMA, 3 - LTE, 5 - NR
                switch(mReport.getTech1()) {
                    // GSM: the label is G plus the band, or gsm when the band is -1. Node id and
                    // PSC/PCI always show ---.
                    case 1: {
                        rssi = mReport.getRssi1();
                        if(mReport.getBand1().equals(Integer.toString(-1))) {
                            vhr.getTech().setText("gsm");
                        } else {
                            // The band label is a one-letter prefix plus the trimmed band text,
                            // cut to at most five characters. For example, G plus 900 gives G900
                            // and is kept, while a six-character band keeps only its first four
                            // characters after the G.
                            mSb.setLength(0);
                            mSb.append("G").append(mReport.getBand1().trim());
                            if(mSb.length() > 5) {
                                mSb.delete(5, mSb.length());
                            }
                            vhr.getTech().setText(mSb.toString());
                        }
                        vhr.getTech().setTextColor(AppThemeUtils.getThemeColor(
                                mContext, R.attr.colorGsm));
                        // The background color is graded by CellTools for technology 1. The
                        // trailing 3 is passed identically for every technology.
                        vhr.getRssi().setBackgroundColor(CellTools.getRssiColorThemed(
                                mContext, 1, rssi, 3));
                        vhr.getRsrq().setText("--");
                        vhr.getNodeId().setText("---");
                        vhr.getPscPci().setText("---");
                        // Integer.MAX_VALUE marks an unavailable value and shows ---. Every id
                        // field in each case uses the same test.
                        vhr.getLacTac().setText(mReport.getLacTac1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getLacTac1()) : "---");
                        vhr.getCid().setText(mReport.getCid1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getCid1()) : "---");
                        break;
                    }
                    // WCDMA: same band labelling with prefix U. Node id and PSC are shown when
                    // available, and RSRQ always shows --.
                    case 2: {
                        rssi = mReport.getRssi1();
                        if(mReport.getBand1().equals(Integer.toString(-1))) {
                            vhr.getTech().setText("wcdma");
                        } else {
                            mSb.setLength(0);
                            mSb.append("U").append(mReport.getBand1().trim());
                            if(mSb.length() > 5) {
                                mSb.delete(5, mSb.length());
                            }
                            vhr.getTech().setText(mSb.toString());
                        }
                        vhr.getTech().setTextColor(AppThemeUtils.getThemeColor(
                                mContext, R.attr.colorWcdma));
                        vhr.getRssi().setBackgroundColor(CellTools.getRssiColorThemed(
                                mContext, 2, rssi, 3));
                        vhr.getRsrq().setText("--");
                        vhr.getNodeId().setText(mReport.getNodeId1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getNodeId1()) : "---");
                        vhr.getPscPci().setText(mReport.getBsicPscPci1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getBsicPscPci1()) : "---");
                        vhr.getLacTac().setText(mReport.getLacTac1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getLacTac1()) : "---");
                        vhr.getCid().setText(mReport.getCid1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getCid1()) : "---");
                        break;
                    }
                    // LTE: prefix L. RSRQ is read and shown only when it is negative, so 0 or a
                    // positive reading shows --.
                    case 3: {
                        rssi = mReport.getRssi1();
                        if(mReport.getBand1().equals(Integer.toString(-1))) {
                            vhr.getTech().setText("lte");
                        } else {
                            mSb.setLength(0);
                            mSb.append("L").append(mReport.getBand1().trim());
                            if(mSb.length() > 5) {
                                mSb.delete(5, mSb.length());
                            }
                            vhr.getTech().setText(mSb.toString());
                        }
                        vhr.getTech().setTextColor(AppThemeUtils.getThemeColor(
                                mContext, R.attr.colorLteRssi));
                        vhr.getRssi().setBackgroundColor(CellTools.getRssiColorThemed(
                                mContext, 3, rssi, 3));
                        rsrq = mReport.getRsrq1();
                        vhr.getRsrq().setText(rsrq < 0 ? Integer.toString(rsrq) : "--");
                        vhr.getNodeId().setText(mReport.getNodeId1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getNodeId1()) : "---");
                        vhr.getPscPci().setText(mReport.getBsicPscPci1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getBsicPscPci1()) : "---");
                        vhr.getLacTac().setText(mReport.getLacTac1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getLacTac1()) : "---");
                        vhr.getCid().setText(mReport.getCid1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getCid1()) : "---");
                        break;
                    }
                    // NR prefers the CSI-based RSRP and RSRQ and falls back to the SS-based values
                    // when the CSI value is the Integer.MAX_VALUE marker. The band comes from the
                    // NR band field, and the cell column shows the long NCI, checked against
                    // Long.MAX_VALUE.
                    case 5: {
                        rssi = mReport.getCsiRsrp1() == Integer.MAX_VALUE ?
                                mReport.getSsRsrp1() : mReport.getCsiRsrp1();
                        rsrq = mReport.getCsiRsrq1() == Integer.MAX_VALUE ?
                                mReport.getSsRsrq1() : mReport.getCsiRsrq1();
                        if(mReport.getNrBand1().equals(Integer.toString(-1))) {
                            vhr.getTech().setText("nr");
                        } else {
                            mSb.setLength(0);
                            mSb.append("N").append(mReport.getNrBand1().trim());
                            if(mSb.length() > 5) {
                                mSb.delete(5, mSb.length());
                            }
                            vhr.getTech().setText(mSb.toString());
                        }
                        vhr.getTech().setTextColor(AppThemeUtils.getThemeColor(
                                mContext, R.attr.colorNrRssi));
                        vhr.getRssi().setBackgroundColor(CellTools.getRssiColorThemed(
                                mContext, 5, rssi, 3));
                        vhr.getRsrq().setText(rsrq < 0 ? Integer.toString(rsrq) : "--");
                        // NR rows never fill the node id column.
                        vhr.getNodeId().setText("---");
                        vhr.getPscPci().setText(mReport.getNrPci1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getNrPci1()) : "---");
                        vhr.getLacTac().setText(mReport.getNrTac1() != Integer.MAX_VALUE ?
                                Integer.toString(mReport.getNrTac1()) : "---");
                        vhr.getCid().setText(mReport.getNrNci1() != Long.MAX_VALUE ?
                                Long.toString(mReport.getNrNci1()) : "---");
                        break;
                    }
                    // Any other technology code, such as 4 or -1, blanks every field. The RSSI
                    // text set here is replaced by the line after the switch.
                    default: {
                        rssi = mReport.getRssi1();
                        vhr.getTech().setText("--");
                        vhr.getRssi().setBackgroundColor(ContextCompat.getColor(mAppContext, android.R.color.transparent));
                        vhr.getRssi().setText("---");
                        vhr.getRsrq().setText("--");
                        vhr.getNodeId().setText("---");
                        vhr.getPscPci().setText("---");
                        vhr.getLacTac().setText("---");
                        vhr.getCid().setText("---");
                        break;
                    }
                }
                // Runs after every case and decides the final RSSI text. Only negative readings
                // are shown, so -85 shows -85, while 0 or a positive value shows --.
                vhr.getRssi().setText(rssi < 0 ? Integer.toString(rssi) : "--");

                int mcc = mReport.getMcc1();
                int mnc = mReport.getMnc1();
                // MCC is zero-padded to three digits and MNC to two, so 250 and 1 give 25001, and
                // a three-digit MNC such as 123 prints in full. If either value is -1, the column
                // shows ---.
                if (mcc != -1 && mnc != -1) {
                    @SuppressLint("DefaultLocale")
                    String str = String.format("%03d%02d", mReport.getMcc1(), mReport.getMnc1());
                    vhr.getMccMnc().setText(str);
                } else {
                    vhr.getMccMnc().setText("---");
                }
                vhr.getGps().setText(gpsOk ? "+" : "");

                // The first row has no predecessor, so the comparison runs only from position 1
                // onward.
                if(position > 0) {
                    boolean cellChanged = false;
                    boolean lacChanged = false;
                    boolean lte = false;
                    int cid = mReport.getCid1();
                    int nodeId = mReport.getNodeId1();
                    int lacTac = mReport.getLacTac1();
                    int tech = mReport.getTech1();
                    // Compare with the nearest previous report that has a valid cell
                    for (int i = position - 1; i >= 0; i--) {
                        // Earlier items are cast to Report, so every item before this one must be
                        // a Report. If the current row's technology is -1, the first pass reaches
                        // the break without comparing anything and no marker is set.
                        Report mCachedReport = (Report) items.get(i);
                        if (tech != -1) {
                            // Skips predecessors with no usable cell: a MAX_VALUE or negative cid,
                            // or technology -1. If the current cid is MAX_VALUE, every predecessor
                            // is skipped and the loop ends at index 0 with no markers.
                            if (cid == Integer.MAX_VALUE || mCachedReport.getCid1() == Integer.MAX_VALUE
                                    || mCachedReport.getTech1() == -1 || mCachedReport.getCid1() < 0) {
                                continue;
                            }
                            // lte is set when the radio moved between LTE and GSM or WCDMA in
                            // either direction. NR rows never set it.
                            if (tech == 1 || tech == 2) {
                                if (mCachedReport.getTech1() == 3) {
                                    lte = true;
                                }
                            } else if (tech == 3) {
                                if (mCachedReport.getTech1() != 3) {
                                    lte = true;
                                }
                            }
                            // A different LAC/TAC marks both an area change and a cell change.
                            // With the same area, a different cid, node id or technology marks
                            // only a cell change. Example: previous LAC 100 with cid 5, current
                            // LAC 100 with cid 6, gives a cell + only.
                            if (lacTac != mCachedReport.getLacTac1()) {
                                lacChanged = true;
                                cellChanged = true;
                            } else if (cid != mCachedReport.getCid1() || nodeId != mCachedReport.getNodeId1()
                                    || tech != mCachedReport.getTech1()) {
                                cellChanged = true;
                            }
                        }
                        // Reached after the first usable predecessor, or at once when the current
                        // technology is -1, so at most one earlier report is compared.
                        break;
                    }
                    vhr.getCellChange().setText(cellChanged ? "+" : "");
                    vhr.getLacChange().setText(lacChanged ? "+" : "");
                    // A move between LTE and GSM/WCDMA replaces the area marker with ?, whatever
                    // the LAC/TAC comparison found.
                    if(lte) {
                        vhr.getLacChange().setText("?");
                    }
                }
            } else {
                // No ready SIM or no cell id: every column gets a placeholder and both change
                // markers are cleared. The RSSI background is made transparent so a reused row
                // loses its signal color.
                vhr.getTech().setText("--");
                vhr.getTech().setTextColor(AppThemeUtils.getThemeColor(mContext, R.attr.colorTextNormal));

                vhr.getRssi().setText("---");
                vhr.getRssi().setBackgroundColor(ContextCompat.getColor(mAppContext, android.R.color.transparent));

                vhr.getRsrq().setText("--");
                vhr.getMccMnc().setText("---");
                vhr.getLacTac().setText("---");
                vhr.getNodeId().setText("---");
                vhr.getCid().setText("---");
                vhr.getPscPci().setText("---");
                vhr.getCellChange().setText("");
                vhr.getLacChange().setText("");
                vhr.getGps().setText(gpsOk ? "+" : "");
            }
        }
    }

    /**
     * Fallback binding; it throws ClassCastException unless the item is a CharSequence.
     */
    private void configureDefaultViewHolder(RecyclerViewSimpleTextViewHolder vh, int position) {
        vh.getTxtViewTitle().setText((CharSequence) items.get(position));
    }

    /**
     * The title is the chart name followed by a space and the adapter position, so the item at
     * position 3 gets " 3" appended.
     */
    private void configureViewHolderStatChart(ViewHolderStatChart vh1, int position) {
        StatChart statChart = (StatChart) items.get(position);
        if(statChart != null) {
            vh1.getTxtViewTitle().setText(statChart.getmName() + " " + position);
        }
    }

    /**
     * Sets the title the same way as stat charts and gives the chart the graph's data object. Axis
     * and legend text colors are fixed literals rather than theme attributes, and the legend is
     * hidden.
     */
    private void configureViewHolderLineGraph(ViewHolderLineGraph vh0, int position) {
        LineGraph lineGraph = (LineGraph) items.get(position);
        if(lineGraph != null) {
            vh0.getTxtViewTitle().setText(lineGraph.getmName() + " " + position);
            LineChart chart = vh0.getLineChart();
            chart.setData(lineGraph.getData());
            chart.setDescription(null);
            chart.getXAxis().setTextColor(0xFFCFCFCF);
            chart.getAxisLeft().setTextColor(0xFFCFCFCF);
            chart.getAxisRight().setTextColor(0xFFCFCFCF);
            chart.getLegend().setTextColor(0xFFFFFFFF);
            chart.getLegend().setEnabled(false);
        }
    }

    /**
     * Counts items of every type, including those bound as plain text rows.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The listener field is read when a click happens, not when a holder is built, so setting or
     * replacing it later affects existing rows. Passing null turns click forwarding off.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Same late lookup as the click listener. Only session and report holders register long
     * clicks.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    /**
     * Receives the clicked view and the holder's layout position at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Long-click counterpart. Session and report holders return true whether or not a listener is
     * set, so the long press is always consumed and no plain click follows it.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Holder for the fallback row. It looks up the platform text1 view and registers no click
     * listeners, so these rows never report clicks.
     */
    public class RecyclerViewSimpleTextViewHolder extends RecyclerView.ViewHolder {

        public TextView txtViewTitle;

        public RecyclerViewSimpleTextViewHolder(View itemView) {
            super(itemView);
            txtViewTitle = itemView.findViewById(android.R.id.text1);
        }

        public TextView getTxtViewTitle() {
            return txtViewTitle;
        }

        public void setTxtViewTitle(TextView txtViewTitle) {
            this.txtViewTitle = txtViewTitle;
        }
    }

    /**
     * Holder for stat-chart cards; taps anywhere on the card are forwarded to the click listener.
     */
    public class ViewHolderStatChart extends RecyclerView.ViewHolder {

        public TextView txtViewTitle;

        public ViewHolderStatChart(View itemView1) {
            super(itemView1);
            initViewHolder(itemView1);
        }

        private void initViewHolder(View itemView1) {
            txtViewTitle = itemView1.findViewById(R.id.textView);
            itemView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        // getLayoutPosition is read at click time, so the reported position
                        // matches the current layout even after items have moved.
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }

        public TextView getTxtViewTitle() {
            return txtViewTitle;
        }

        public void setTxtViewTitle(TextView txtViewTitle) {
            this.txtViewTitle = txtViewTitle;
        }
    }

    /**
     * Holder for line-graph cards. The card and its button share one listener, so both report the
     * same position and the receiver can tell them apart only by the view argument.
     */
    public class ViewHolderLineGraph extends RecyclerView.ViewHolder {

        public TextView txtViewTitle;
        public ImageButton button;
        public LineChart lineChart;

        public ViewHolderLineGraph(View itemView0) {
            super(itemView0);
            initViewHolder(itemView0);
        }

        private void initViewHolder(View itemView0) {
            txtViewTitle = itemView0.findViewById(R.id.textView5);
            button = itemView0.findViewById(R.id.button_card);
            lineChart = itemView0.findViewById(R.id.chart);
            View.OnClickListener myOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            };
            itemView0.setOnClickListener(myOnClickListener);
            button.setOnClickListener(myOnClickListener);
        }

        public TextView getTxtViewTitle() {
            return txtViewTitle;
        }

        public void setTxtViewTitle(TextView txtViewTitle) {
            this.txtViewTitle = txtViewTitle;
        }

        public ImageButton getButton() {
            return button;
        }

        public void setButton(ImageButton button) {
            this.button = button;
        }

        public LineChart getLineChart() {
            return lineChart;
        }

        public void setLineChart(LineChart lineChart) {
            this.lineChart = lineChart;
        }
    }


    /**
     * Holder for session cards with a SIM 1 block and a SIM 2 block. All child views are found
     * once here and reached through the getters by configureViewHolderSession.
     */
    private class ViewHolderSession extends RecyclerView.ViewHolder {
        private TextView txtViewName, txtViewOperator1, txtViewOperator2, txtViewStartTime, txtViewDuration,
                txtViewSkipped, txtViewDistance, txtViewGsmReports1, txtViewWcdmaReports1, txtViewLteReports1,
                txtViewNrReports1, txtViewCdmaReports1, txtViewUnknownReports1, txtViewGsmReports2, txtViewWcdmaReports2,
                txtViewLteReports2, txtViewNrReports2, txtViewCdmaReports2, txtViewUnknownReports2;
        private PieChart pieChart1, pieChart2;
        private CheckBox checkBox;
        private RelativeLayout relativeLayoutSim2;
        private CardView cardView;


        public ViewHolderSession(View itemView3) {
            super(itemView3);
            initViewHolder(itemView3);
        }

        private void initViewHolder(View itemView3) {
            cardView =  itemView3.findViewById(R.id.fragment_sessions_item_dual_card_view);
            relativeLayoutSim2 = itemView3.findViewById(R.id.fragment_sessions_item_sim2);
            txtViewName = itemView3.findViewById(R.id.fragment_sessions_item_textView_name);
            txtViewOperator1 = itemView3.findViewById(R.id.fragment_sessions_item_textView_operator);
            txtViewOperator2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_textView_operator);
            txtViewStartTime = itemView3.findViewById(R.id.fragment_sessions_item_textView_start_time);
            txtViewDuration = itemView3.findViewById(R.id.fragment_sessions_item_textView_duration_time);
            txtViewSkipped = itemView3.findViewById(R.id.fragment_sessions_item_textView_skipped_times);
            txtViewDistance = itemView3.findViewById(R.id.fragment_sessions_item_textView_distance_km);
            txtViewGsmReports1 = itemView3.findViewById(R.id.fragment_sessions_item_textView_gsm_reports);
            txtViewGsmReports2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_textView_gsm_reports);
            txtViewWcdmaReports1 = itemView3.findViewById(R.id.fragment_sessions_item_textView_wcdma_reports);
            txtViewWcdmaReports2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_textView_wcdma_reports);
            txtViewLteReports1 = itemView3.findViewById(R.id.fragment_sessions_item_textView_lte_reports);
            txtViewLteReports2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_textView_lte_reports);
            txtViewNrReports1 = itemView3.findViewById(R.id.fragment_sessions_item_textView_nr_reports);
            txtViewNrReports2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_textView_nr_reports);
            txtViewCdmaReports1 = itemView3.findViewById(R.id.fragment_sessions_item_textView_cdma_reports);
            txtViewCdmaReports2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_textView_cdma_reports);
            txtViewUnknownReports1 = itemView3.findViewById(R.id.fragment_sessions_item_textView_unkn_reports);
            txtViewUnknownReports2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_textView_unkn_reports);
            checkBox = itemView3.findViewById(R.id.fragment_sessions_item_checkBox);
            pieChart1 = itemView3.findViewById(R.id.fragment_sessions_item_chart);
            pieChart2 = itemView3.findViewById(R.id.fragment_sessions_item_dual2_chart);
            // One listener serves both the card and its checkbox, so checkbox taps reach the click
            // listener with the checkbox as the view.
            View.OnClickListener myOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            };
            itemView3.setOnClickListener(myOnClickListener);
            checkBox.setOnClickListener(myOnClickListener);
            // Returns true even when no listener is set, which consumes the long press so no plain
            // click follows it.
            itemView3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener != null) {
                        longClickListener.onItemLongClick(v, getLayoutPosition());
                    }
                    return true;
                }
            });

        }

        /**
         * Getters expose the looked-up views; the setters only swap the stored reference and leave
         * the inflated layout as it is.
         */
        public TextView getTxtViewName() {
            return txtViewName;
        }

        public void setTxtViewName(TextView txtViewName) {
            this.txtViewName = txtViewName;
        }

        public CardView getCardView() {
            return cardView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public TextView getTxtViewOperator1() {
            return txtViewOperator1;
        }

        public void setTxtViewOperator1(TextView txtViewOperator1) {
            this.txtViewOperator1 = txtViewOperator1;
        }

        public TextView getTxtViewStartTime() {
            return txtViewStartTime;
        }

        public void setTxtViewStartTime(TextView txtViewStartTime) {
            this.txtViewStartTime = txtViewStartTime;
        }

        public TextView getTxtViewDuration() {
            return txtViewDuration;
        }

        public void setTxtViewDuration(TextView txtViewDuration) {
            this.txtViewDuration = txtViewDuration;
        }

        public TextView getTxtViewDistance() {
            return txtViewDistance;
        }

        public void setTxtViewDistance(TextView txtViewDistance) {
            this.txtViewDistance = txtViewDistance;
        }

        public TextView getTxtViewGsmReports1() {
            return txtViewGsmReports1;
        }

        public void setTxtViewGsmReports1(TextView txtViewGsmReports1) {
            this.txtViewGsmReports1 = txtViewGsmReports1;
        }

        public TextView getTxtViewWcdmaReports1() {
            return txtViewWcdmaReports1;
        }

        public void setTxtViewWcdmaReports1(TextView txtViewWcdmaReports1) {
            this.txtViewWcdmaReports1 = txtViewWcdmaReports1;
        }

        public TextView getTxtViewLteReports1() {
            return txtViewLteReports1;
        }

        public void setTxtViewLteReports1(TextView txtViewLteReports1) {
            this.txtViewLteReports1 = txtViewLteReports1;
        }

        public TextView getTxtViewNrReports1() {
            return txtViewNrReports1;
        }

        public void setTxtViewNrReports1(TextView txtViewNrReports1) {
            this.txtViewNrReports1 = txtViewNrReports1;
        }

        public TextView getTxtViewUnknownReports1() {
            return txtViewUnknownReports1;
        }

        public void setTxtViewUnknownReports1(TextView txtViewUnknownReports1) {
            this.txtViewUnknownReports1 = txtViewUnknownReports1;
        }

        public TextView getTxtViewSkipped() {
            return txtViewSkipped;
        }

        public void setTxtViewSkipped(TextView txtViewSkipped) {
            this.txtViewSkipped = txtViewSkipped;
        }

        public TextView getTxtViewGsmReports2() {
            return txtViewGsmReports2;
        }

        public void setTxtViewGsmReports2(TextView txtViewGsmReports2) {
            this.txtViewGsmReports2 = txtViewGsmReports2;
        }

        public TextView getTxtViewWcdmaReports2() {
            return txtViewWcdmaReports2;
        }

        public void setTxtViewWcdmaReports2(TextView txtViewWcdmaReports2) {
            this.txtViewWcdmaReports2 = txtViewWcdmaReports2;
        }

        public TextView getTxtViewLteReports2() {
            return txtViewLteReports2;
        }

        public void setTxtViewLteReports2(TextView txtViewLteReports2) {
            this.txtViewLteReports2 = txtViewLteReports2;
        }

        public TextView getTxtViewNrReports2() {
            return txtViewNrReports2;
        }

        public void setTxtViewNrReports2(TextView txtViewNrReports2) {
            this.txtViewNrReports2 = txtViewNrReports2;
        }

        public TextView getTxtViewUnknownReports2() {
            return txtViewUnknownReports2;
        }

        public void setTxtViewUnknownReports2(TextView txtViewUnknownReports2) {
            this.txtViewUnknownReports2 = txtViewUnknownReports2;
        }

        public RelativeLayout getRelativeLayoutSim2() {
            return relativeLayoutSim2;
        }

        public void setRelativeLayoutSim2(RelativeLayout relativeLayoutSim2) {
            this.relativeLayoutSim2 = relativeLayoutSim2;
        }

        public PieChart getPieChart1() {
            return pieChart1;
        }

        public void setPieChart1(PieChart pieChart1) {
            this.pieChart1 = pieChart1;
        }

        public PieChart getPieChart2() {
            return pieChart2;
        }

        public void setPieChart2(PieChart pieChart2) {
            this.pieChart2 = pieChart2;
        }

        public void setCardView(CardView cardView) {
            this.cardView = cardView;
        }

        public TextView getTxtViewOperator2() {
            return txtViewOperator2;
        }

        public void setTxtViewOperator2(TextView txtViewOperator2) {
            this.txtViewOperator2 = txtViewOperator2;
        }

        public TextView getTxtViewCdmaReports1() {
            return txtViewCdmaReports1;
        }

        public void setTxtViewCdmaReports1(TextView txtViewCdmaReports1) {
            this.txtViewCdmaReports1 = txtViewCdmaReports1;
        }

        public TextView getTxtViewCdmaReports2() {
            return txtViewCdmaReports2;
        }

        public void setTxtViewCdmaReports2(TextView txtViewCdmaReports2) {
            this.txtViewCdmaReports2 = txtViewCdmaReports2;
        }
    }

    /**
     * Holder for report table rows. Its twelve text columns are looked up once, and click and long
     * click are forwarded the same way as on session cards.
     */
    private class ViewHolderReport extends RecyclerView.ViewHolder {

        private TextView number, tech, rssi, rsrq, mccMnc, lacTac, nodeId, cid, pscPci, cellChange, lacChange, gps;

        public ViewHolderReport(View itemView4) {
            super(itemView4);
            initViewHolder(itemView4);
        }

        private void initViewHolder(View itemView4) {
            number = itemView4.findViewById(R.id.fragment_graph_table_item_textView_no);
            tech = itemView4.findViewById(R.id.fragment_graph_table_item_textView_tech);
            rssi = itemView4.findViewById(R.id.fragment_graph_table_item_textView_rssi);
            rsrq = itemView4.findViewById(R.id.fragment_graph_table_item_textView_rsrq);
            mccMnc = itemView4.findViewById(R.id.fragment_graph_table_item_textView_mccmnc);
            lacTac = itemView4.findViewById(R.id.fragment_graph_table_item_textView_lactac);
            nodeId = itemView4.findViewById(R.id.fragment_graph_table_item_textView_node);
            cid = itemView4.findViewById(R.id.fragment_graph_table_item_textView_cid);
            pscPci = itemView4.findViewById(R.id.fragment_graph_table_item_textView_pscpci);
            cellChange = itemView4.findViewById(R.id.fragment_graph_table_item_textView_cellchange);
            lacChange = itemView4.findViewById(R.id.fragment_graph_table_item_textView_lacchange);
            gps = itemView4.findViewById(R.id.fragment_graph_table_item_textView_gps);
            itemView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            // The long press is consumed in every case, as with session cards.
            itemView4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener != null) {
                        longClickListener.onItemLongClick(v, getLayoutPosition());
                    }
                    return true;
                }
            });
        }

        /**
         * Getters return the column views used by configureViewHolderReport; the setters only
         * replace the stored reference.
         */
        public TextView getNumber() {
            return number;
        }

        public void setNumber(TextView number) {
            this.number = number;
        }

        public TextView getTech() {
            return tech;
        }

        public void setTech(TextView tech) {
            this.tech = tech;
        }

        public TextView getRssi() {
            return rssi;
        }

        public void setRssi(TextView rssi) {
            this.rssi = rssi;
        }

        public TextView getRsrq() {
            return rsrq;
        }

        public void setRsrq(TextView rsrq) {
            this.rsrq = rsrq;
        }

        public TextView getMccMnc() {
            return mccMnc;
        }

        public void setMccMnc(TextView mccMnc) {
            this.mccMnc = mccMnc;
        }

        public TextView getLacTac() {
            return lacTac;
        }

        public void setLacTac(TextView lacTac) {
            this.lacTac = lacTac;
        }

        public TextView getNodeId() {
            return nodeId;
        }

        public void setNodeId(TextView nodeId) {
            this.nodeId = nodeId;
        }

        public TextView getCid() {
            return cid;
        }

        public void setCid(TextView cid) {
            this.cid = cid;
        }

        public TextView getPscPci() {
            return pscPci;
        }

        public void setPscPci(TextView pscPci) {
            this.pscPci = pscPci;
        }

        public TextView getCellChange() {
            return cellChange;
        }

        public void setCellChange(TextView cellChange) {
            this.cellChange = cellChange;
        }

        public TextView getLacChange() {
            return lacChange;
        }

        public void setLacChange(TextView lacChange) {
            this.lacChange = lacChange;
        }

        public TextView getGps() {
            return gps;
        }

        public void setGps(TextView gps) {
            this.gps = gps;
        }
    }

}
