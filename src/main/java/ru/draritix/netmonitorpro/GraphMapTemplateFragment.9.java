package ru.draritix.netmonitorpro;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * Base for fragments that show reports as a table and a chart. Subclasses supply the SIM index,
 * the settings, the highlight state and the detail view opened on long click.
 */
public abstract class GraphMapTemplateFragment extends TabFragment{

        public boolean isHighLighted;
        public int mActiveSim;
        public CellDataProcessor mCellDataProcessor;
        public Report mReportHighlighted;
        public Settings mSettings;

        /**
         * Fills one table row per Report. Which column shows what depends on the radio technology
         * of the active SIM.
         */
        protected class TableViewAdapter extends ArrayAdapter<Report> {

                public TableViewAdapter(ArrayList<Report> reports) {
                    super(getActivity(), 0, reports);
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View row = convertView;

                    // Rows are recycled, so a reused row still holds the text of the report it
                    // showed before. Values must be written on every call, not only when the row
                    // is first inflated.
                    if (row == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        row = inflater.inflate(R.layout.fragment_graph_table_item, null);
                    }

                    TextView tv_no = row.findViewById(R.id.fragment_graph_table_item_textView_no);
                    TextView tv_tech = row.findViewById(R.id.fragment_graph_table_item_textView_tech);
                    TextView tv_rssi = row.findViewById(R.id.fragment_graph_table_item_textView_rssi);
                    TextView tv_rsrq = row.findViewById(R.id.fragment_graph_table_item_textView_rsrq);
                    TextView tv_mccmnc = row.findViewById(R.id.fragment_graph_table_item_textView_mccmnc);
                    TextView tv_lactac = row.findViewById(R.id.fragment_graph_table_item_textView_lactac);
                    TextView tv_cid = row.findViewById(R.id.fragment_graph_table_item_textView_cid);
                    TextView tv_node = row.findViewById(R.id.fragment_graph_table_item_textView_node);
                    TextView tv_psc_pci = row.findViewById(R.id.fragment_graph_table_item_textView_pscpci);
                    TextView tv_spec = row.findViewById(R.id.fragment_graph_table_item_textView_ta);
                    TextView tv_cellchange = row.findViewById(R.id.fragment_graph_table_item_textView_cellchange);
                    TextView tv_lacchange = row.findViewById(R.id.fragment_graph_table_item_textView_lacchange);
                    TextView tv_gps = row.findViewById(R.id.fragment_graph_table_item_textView_gps);

                    Context context = getActivity().getApplicationContext();

                    // Fetched lazily here, so a subclass that never set the processor still gets
                    // one.
                    if (mCellDataProcessor == null) mCellDataProcessor = CellDataProcessor.getInstance(context);

                    Report currCells = getItem(position);

                    if (currCells != null) {

                    // Integer.MAX_VALUE and Long.MAX_VALUE mean "not available" below. Every
                    // column tests for them and shows "---" or "--" in their place.
                    int currTech = -1;
                    String currGsmBand = null;
                    int currCid = Integer.MAX_VALUE;
                    int currNodeId = Integer.MAX_VALUE;
                    int currLacTac = Integer.MAX_VALUE;
                    int currSignal = Integer.MAX_VALUE;
                    int currEcio = Integer.MAX_VALUE;
                    String currLteBand = null;
                    String currWcdmaBand = null;
                    int currPsc = Integer.MAX_VALUE;
                    int currTa = Integer.MAX_VALUE;
                    String currCdmaBand = null;
                    long currNrNci = Long.MAX_VALUE;
                    int currNrTac = Integer.MAX_VALUE;
                    int currNrPci = Integer.MAX_VALUE;
                    int currCsiRsrp = Integer.MAX_VALUE;
                    int currCsiRsrq = Integer.MAX_VALUE;
                    int currSsRsrp = Integer.MAX_VALUE;
                    int currSsRsrq = Integer.MAX_VALUE;
                    boolean isGpsExist = false;
                    boolean isLocationOk = false;

                    // The GPS column shows "+" when the location passes isLocationOk, "?" when
                    // only a GPS value above zero exists, and nothing otherwise.
                    isGpsExist = currCells.getGps() > 0;
                    isLocationOk = currCells.isLocationOk(10000,mSettings.getNetLocationPrecision());

                    currTech = currCells.getTech(mActiveSim);
                    // A band equal to the text "-1" shows the bare technology name instead of a
                    // prefixed band.
                    String mDefBandText = Integer.toString(-1);

                    tv_no.setText(Integer.toString(currCells.getReport()));
                    tv_no.setBackgroundResource(android.R.color.transparent);

                    // Rows are matched by report id rather than position, so the highlight follows
                    // the report when rows are recycled or the list changes.
                    if (isHighLighted && mReportHighlighted != null &&
                            currCells.getId() == mReportHighlighted.getId()) {
                        tv_no.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccentDark));
                    }

                    // Without a ready SIM no cell values are shown, only placeholders.
                    if (currCells.getSimState(mActiveSim) != TelephonyManager.SIM_STATE_READY) {
                        tv_tech.setText("--");
                        tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal));
                        tv_rssi.setText("---");
                        tv_rssi.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                        tv_rsrq.setText("--");
                        tv_mccmnc.setText("---");
                        tv_lactac.setText("---");
                        tv_cid.setText("---");
                        tv_node.setText("---");
                        tv_psc_pci.setText("---");
                        tv_cellchange.setText("");
                        tv_lacchange.setText("");
                        tv_gps.setText(isLocationOk ? "+" : (isGpsExist ? "?" : ""));
                    }
                    else
                    {
                        // A negative cell id sends the row to the placeholder branch at the end.
                        if (currCells.getCid(mActiveSim) >= 0) {

                            // Technology codes as marked: 1 GSM, 2 WCDMA, 3 LTE, 4 CDMA, 5 NR. Any
                            // other value, including -1, goes to default.
                            switch (currTech) {

                                case 1: //GSM

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currTa = currCells.getTa(mActiveSim);
                                    currGsmBand = currCells.getBand(mActiveSim);

                                    if (currGsmBand.equals(mDefBandText)) {
                                        tv_tech.setText("gsm");
                                    } else {
                                        // The label is a one-letter prefix plus the trimmed band,
                                        // cut to 5 characters. For example, "G" with band "12345"
                                        // gives "G1234".
                                        StringBuilder st = new StringBuilder();
                                        st.append("G");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));

                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 1, currSignal, 3));
                                    tv_rsrq.setText("--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText("---");
                                    tv_psc_pci.setText("---");
                                    tv_spec.setText(currTa != Integer.MAX_VALUE ? Integer.toString(currTa) : "--");

                                    break;

                                case 2: //WCDMA

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currEcio = currCells.getRsrq(mActiveSim);
                                    currPsc = currCells.getBsicPscPci(mActiveSim);
                                    currWcdmaBand = currCells.getBand(mActiveSim);
                                    if (currWcdmaBand.equals(mDefBandText)) {
                                        tv_tech.setText("wcdma");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("U");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));

                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 2, currSignal, 3));
                                    // Ec/Io is shown only when it lies strictly between -160 and
                                    // 0. The ecnoNormalize result is divided by 10, so a result of
                                    // -85 reads "-8.5".
                                    tv_rsrq.setText(currEcio < 0 && currEcio > -160 ? Float.toString(CellTools.ecnoNormalize(currEcio) / 10f) : "--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText(currNodeId != Integer.MAX_VALUE ? Integer.toString(currNodeId) : "---");
                                    tv_psc_pci.setText(currPsc != Integer.MAX_VALUE ? Integer.toString(currPsc) : "---");
                                    tv_spec.setText("--");

                                    break;

                                case 3: //LTE

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currEcio = currCells.getRsrq(mActiveSim);
                                    currLteBand = currCells.getBand(mActiveSim);
                                    currPsc = currCells.getBsicPscPci(mActiveSim);
                                    currTa = currCells.getTa(mActiveSim);
                                    if (currLteBand.equals(mDefBandText)) {
                                        tv_tech.setText("lte");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("L");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));

                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 3, currSignal, 3));
                                    // RSRQ is shown as a whole number and only when negative. Zero
                                    // or positive reads "--".
                                    tv_rsrq.setText(currEcio < 0 ? Integer.toString(currEcio) : "--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText(currNodeId != Integer.MAX_VALUE ? Integer.toString(currNodeId) : "---");
                                    tv_psc_pci.setText(currPsc != Integer.MAX_VALUE ? Integer.toString(currPsc) : "---");
                                    // TA is scaled by the configured correction and truncated. For
                                    // example, TA 3 with correction 1.5 gives 4.5, shown as "4".
                                    tv_spec.setText(currTa != Integer.MAX_VALUE ? Integer.toString((int) (currTa * mSettings.getTaCorrection())) : "--");

                                    break;

                                case 4://CDMA

                                    currCid = currCells.getCid(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currEcio = currCells.getRsrq(mActiveSim);
                                    currCdmaBand = currCells.getBand(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);

                                    if (currCdmaBand.equals(mDefBandText)) {
                                        tv_tech.setText("cdma");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("C");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 4, currSignal, 3));
                                    // The value is shown in tenths, so -85 reads "-8.5". Zero or
                                    // positive reads "--".
                                    tv_rsrq.setText(currCells.getRsrq(mActiveSim) < 0 ? Float.toString(currCells.getRsrq(mActiveSim) / 10f) : "--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText(currNodeId != Integer.MAX_VALUE ? Integer.toString(currNodeId) : "---");
                                    tv_psc_pci.setText("---");
                                    tv_spec.setText("--");

                                    break;

                                case 5: //NR

                                    currCsiRsrp = currCells.getCsiRsrp(mActiveSim);
                                    currCsiRsrq = currCells.getCsiRsrq(mActiveSim);
                                    currSsRsrp = currCells.getSsRsrp(mActiveSim);
                                    currSsRsrq = currCells.getSsRsrq(mActiveSim);
                                    // CSI measurements are preferred. SS values are used only when
                                    // the CSI value is not available.
                                    currSignal = currCsiRsrp != Integer.MAX_VALUE ? currCsiRsrp : currSsRsrp;
                                    currEcio = currCsiRsrq != Integer.MAX_VALUE ? currCsiRsrq : currSsRsrq;

                                    currNrNci  = currCells.getNrNci(mActiveSim);
                                    currNrTac  = currCells.getNrTac(mActiveSim);
                                    currNrPci  = currCells.getNrPci(mActiveSim);

                                    if (currCells.getNrBand(mActiveSim).equals(mDefBandText)) {
                                        tv_tech.setText("nr");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("N");
                                        st.append(currCells.getNrBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 5, currSignal, 3));
                                    tv_rsrq.setText(currEcio < 0 ? Integer.toString(currEcio) : "--");
                                    tv_lactac.setText(currNrTac != Integer.MAX_VALUE ? Integer.toString(currNrTac) : "---");
                                    // The NCI is split into a cell part (the low 36 - gNbLength
                                    // bits) and a node part (the bits above). For example,
                                    // gNbLength 24 gives divisor 4096, and NCI 20487 splits into
                                    // node 5 and cell 7. The divisor is cast to int, so it is
                                    // exact only while 36 - getgNbLength() is at most 30.
                                    tv_cid.setText(currNrNci != Long.MAX_VALUE ? Long.toString(currNrNci % (int) Math.pow(2, 36 - mSettings.getgNbLength())) : "---");
                                    tv_node.setText(currNrNci != Long.MAX_VALUE ? Long.toString(currNrNci / (int) Math.pow(2, 36 - mSettings.getgNbLength())) : "---");
                                    tv_psc_pci.setText(currNrPci != Integer.MAX_VALUE? Integer.toString(currNrPci) : "---");
                                    tv_spec.setText("--");
                                    break;

                                default:

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);

                                    // The "---" set here for the signal is overwritten by the
                                    // signal line after the switch.
                                    tv_tech.setText("--");
                                    tv_rssi.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                                    tv_rssi.setText("---");
                                    tv_rsrq.setText("--");
                                    tv_lactac.setText("---");
                                    tv_cid.setText("---");
                                    tv_node.setText("---");
                                    tv_psc_pci.setText("---");
                                    tv_spec.setText("--");
                                    break;
                            }

                            // Runs after every branch, including default. A signal of zero or
                            // above, or the MAX_VALUE marker, reads "--".
                            tv_rssi.setText(currSignal < 0 ? Integer.toString(currSignal) : "--");

                            int currMcc = currCells.getMcc(mActiveSim);
                            int currMnc = currCells.getMnc(mActiveSim);
                            // Both MCC and MNC must be known (not -1). Only the MNC is shown,
                            // padded to two digits, so 1 reads "01".
                            if (currMcc != -1 && currMnc != -1)
                                tv_mccmnc.setText(String.format(Locale.US, "%02d", currCells.getMnc(mActiveSim)));
                            else
                                tv_mccmnc.setText("---");

                            tv_gps.setText(isLocationOk ? "+" : (isGpsExist ? "?" : ""));


                            // Row 0 has no earlier report, so its change columns are not written
                            // here.
                            if (position > 0) {
                                boolean isSignalsChanged = false;
                                boolean isLacChanged = false;
                                boolean isTechChanged = false;
                                // The walk goes backwards from the previous row. It skips reports
                                // whose technology is -1 and reports without a usable cell, and it
                                // stops at the first report that is actually compared. If the
                                // current technology is -1 or the item is null, it stops at once
                                // with nothing flagged.
                                for (int ii = position - 1; ii >= 0; ii--) {
                                    Report cells = getItem(ii);

                                    if (currTech != -1 && cells != null) {

                                        if (cells.getTech(mActiveSim) == -1)
                                            continue;

                                        // Moving between the 2G/3G group (1, 2, 4) and LTE or NR
                                        // counts as a technology change. GSM to WCDMA does not.
                                        // LTE and NR are flagged against any other technology.
                                        if (currTech == 1 || currTech == 2) {
                                            if (cells.getTech(mActiveSim) == 3 || cells.getTech(mActiveSim) == 5)
                                                isTechChanged = true;
                                        } else if (currTech == 3) {
                                            if (cells.getTech(mActiveSim) != 3)
                                                isTechChanged = true;
                                        } else if (currTech == 4) {
                                            if (cells.getTech(mActiveSim) == 3 || cells.getTech(mActiveSim) == 5)
                                                isTechChanged = true;
                                        } else if (currTech == 5) {
                                            if (cells.getTech(mActiveSim) != 5)
                                                isTechChanged = true;
                                        }

                                        // isTechChanged is set before the cell checks below. It
                                        // stays set even when this report is then skipped by a
                                        // continue and an older one is compared.
                                        if (currTech != 5 ) {
                                            if (currCid == Integer.MAX_VALUE ||
                                                    cells.getCid(mActiveSim) == Integer.MAX_VALUE ||
                                                    cells.getCid(mActiveSim) < 0)
                                                continue;
                                            // A LAC/TAC change also marks the cell as changed. A
                                            // cell-only change leaves the LAC column empty.
                                            if (currLacTac != cells.getLacTac(mActiveSim)) {
                                                isSignalsChanged = true;
                                                isLacChanged = true;
                                            }
                                            else if (currCid != cells.getCid(mActiveSim) ||
                                                    currNodeId != cells.getNodeId(mActiveSim) ||
                                                    currTech != cells.getTech(mActiveSim)) {
                                                isSignalsChanged = true;
                                            }
                                        }
                                        else {
                                            // NR rows compare NCI and NR TAC, because the LTE/GSM
                                            // cell fields are not read for technology 5.
                                            if (currNrNci == Long.MAX_VALUE ||
                                                    cells.getNrNci(mActiveSim) == Long.MAX_VALUE ||
                                                    cells.getNrNci(mActiveSim) < 0)
                                                continue;
                                            if (currNrTac != cells.getNrTac(mActiveSim)) {
                                                isSignalsChanged = true;
                                                isLacChanged = true;
                                            }
                                            else if (currNrNci != cells.getNrNci(mActiveSim) ||
                                                    currTech != cells.getTech(mActiveSim)) {
                                                isSignalsChanged = true;
                                            }
                                        }
                                    }
                                    // only the nearest earlier report with a usable cell is compared
                                    break;
                                }
                                tv_cellchange.setText(isSignalsChanged ? "+" : "");
                                tv_lacchange.setText(isLacChanged ? "+" : "");
                                // "?" replaces the LAC "+" when the technology group changed.
                                if (isTechChanged) tv_lacchange.setText("?");
                            }
                        } else {
                            tv_tech.setText("--");
                            tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal));
                            tv_rssi.setText("---");
                            tv_rssi.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                            tv_rsrq.setText("--");
                            tv_mccmnc.setText("---");
                            tv_lactac.setText("---");
                            tv_cid.setText("---");
                            tv_node.setText("---");
                            tv_psc_pci.setText("---");
                            tv_cellchange.setText("");
                            tv_lacchange.setText("");
                            tv_gps.setText(isLocationOk ? "+" : (isGpsExist ? "?" : ""));
                        }
                    }
                    }
                    // Clicking the highlighted report clears the highlight; any other row becomes
                    // highlighted. The match is by id, as for the row background above.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isHighLighted && mReportHighlighted != null &&
                                    mReportHighlighted.getId() == getItem(position).getId()) {
                                highlight(0, -1);
                            } else {
                                highlight(position, 0);
                            }
                        }
                    });
                    // Returning true consumes the long press, so the plain click handler does not
                    // also run.
                    row.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            getReportDetails();
                            showReportDetails();
                            return true;
                        }
                    });

                    return row;
                }
            }

            /**
             * Shows axis values as whole numbers. DecimalFormat rounds half to even, so 12.7 reads
             * "13" and 2.5 reads "2".
             */
            public class MyXAxisValueFormatter extends ValueFormatter {
                private DecimalFormat mFormat;

                public MyXAxisValueFormatter() {
                    mFormat = new DecimalFormat("##0");
                }


                @Override
                public String getFormattedValue(float value) {
                    return mFormat.format(value);
                }

            }

            /**
             * Maps an axis position to a text label from the given list. The list is held, not
             * copied, so later changes to it show on the axis.
             */
            class MyStringXAxisFormatter extends ValueFormatter
            {
                private ArrayList<String> xLabels;

                public MyStringXAxisFormatter(ArrayList<String> xLabels)
                {
                    this.xLabels = xLabels;
                }

                @Override
                public String getFormattedValue(float value)
                {
                    // The float is truncated to an index, so 2.9 picks label 2. Positions at or
                    // past the list size get an empty label.
                    int index = (int) value;
                    if(index < xLabels.size())
                        return xLabels.get((int) value);
                    else
                        return "";
                }
            }


}
