package ru.draritix.netmonitorpro;
import android.content.Context;
import android.telephony.TelephonyManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;

/**
 * Base for fragments that show a report-details list; subclasses set the fields below before
 * getReportDetails is called.
 */
public abstract class GraphMapTemplateFragment extends TabFragment {

    /**
     * One name/value row of the details list.
     */
    public static class ReportDetails {
        public String name, value;
        public ReportDetails(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Holds two kinds of item: a plain String is a section header, and a ReportDetails is a row.
     * Whatever renders the list has to tell them apart by type. The same list instance is cleared
     * and refilled on every call.
     */
    public List<Object> mDetailsItems = new ArrayList<>();
    public Settings mSettings;
    public int mActiveSim;
    public DataController mDataController;
    public Report mLastReport, mReportHighlighted, mDetailsReport;
    public Context mAppContext;
    public boolean isHighLighted;

    /**
     * Rebuilds the details list for either the highlighted report or the last report, using SIM
     * slot mActiveSim. It returns the shared mDetailsItems rather than a copy. It calls
     * getActivity() throughout, so the fragment must be attached. mAppContext is needed for tech 1
     * and 3, and mSettings for tech 3.
     */
    public List<Object> getReportDetails() {
        // Clear first, so the early return below gives an empty list and not stale rows from an
        // earlier report.
        mDetailsItems.clear();
        // The date is formatted in the default time zone; getSysTime is read as milliseconds since
        // the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        Session sessionDetails = null;
        if (mDataController != null) sessionDetails = mDataController.getCurrentSession();
        // A highlighted report takes precedence over the latest one, as long as isHighLighted is
        // set.
        if (isHighLighted) mDetailsReport = mReportHighlighted;
        else mDetailsReport = mLastReport;
        // With no current session or no chosen report, the result is an empty list.
        if (sessionDetails == null || mDetailsReport == null) return mDetailsItems;
        // Section header for the common rows.
        mDetailsItems.add(getActivity().getString(R.string.report_details_common));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_session),
                        (sessionDetails.getSessionName() == null) ? getActivity().getString(R.string.report_details_session_not_found) : sessionDetails.getSessionName()
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_date),
                        sdf.format(new Date(mDetailsReport.getSysTime()))
                )
        );
        sb.setLength(0);
        // Any SIM state other than SIM_STATE_READY, including unknown or absent, is shown as not
        // ok.
        if (mDetailsReport.getSimState(mActiveSim) != TelephonyManager.SIM_STATE_READY) sb.append(getActivity().getString(R.string.report_details_sim_not_ok));
        else sb.append(getActivity().getString(R.string.report_details_sim_ok));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_sim_state),
                        sb.toString()
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_sim_op_name),
                        (sessionDetails.getSimOpName(mActiveSim) == null) ? "" : sessionDetails.getSimOpName(mActiveSim)
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_sim_op_code),
                        (sessionDetails.getSimOpCode(mActiveSim) == null) ? "" : sessionDetails.getSimOpCode(mActiveSim)
                )
        );
        sb.setLength(0);
        // 0 means home network and 1 means not home; any other value is shown as unknown.
        switch (mDetailsReport.getRoaming(mActiveSim)) {
            case 0:
                sb.append(getActivity().getString(R.string.report_details_home_net));
                break;
            case 1:
                sb.append(getActivity().getString(R.string.report_details_not_home));
                break;
            default:
                sb.append(getActivity().getString(R.string.report_details_unknown));
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_roaming),
                        sb.toString()
                )
        );
        sb.setLength(0);
        sb.append(CellTools.getNetworkTypeName(mDetailsReport.getNetType(mActiveSim)));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_data_type),
                        sb.toString()
                )
        );
        sb.setLength(0);
        // An unrecognised call state still adds the row, with an empty value, so row order stays
        // the same for every report.
        switch (mDetailsReport.getCallState(mActiveSim)) {
            case TelephonyManager.CALL_STATE_IDLE:
                sb.append(getActivity().getString(R.string.report_details_idle));
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                sb.append(getActivity().getString(R.string.report_details_ringing));
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                sb.append(getActivity().getString(R.string.report_details_off_hook));
                break;
            default:
                sb.append("");
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_call_state),
                        sb.toString()
                )
        );
        sb.setLength(0);
        // Unknown data states give an empty value, but the row is still added.
        switch (mDetailsReport.getDataState(mActiveSim)) {
            case TelephonyManager.DATA_DISCONNECTED:
                sb.append(getActivity().getString(R.string.report_details_data_disconnected));
                break;
            case TelephonyManager.DATA_CONNECTING:
                sb.append(getActivity().getString(R.string.report_details_data_connecting));
                break;
            case TelephonyManager.DATA_CONNECTED:
                sb.append(getActivity().getString(R.string.report_details_data_connected));
                break;
            case TelephonyManager.DATA_SUSPENDED:
                sb.append(getActivity().getString(R.string.report_details_data_suspended));
                break;
            default:
                sb.append("");
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_data_state),
                        sb.toString()
                )
        );
        sb.setLength(0);
        // Unknown activity codes give an empty value; DORMANT is shown with the link-down text.
        switch (mDetailsReport.getDataAct(mActiveSim)) {
            case TelephonyManager.DATA_ACTIVITY_NONE:
                sb.append(getActivity().getString(R.string.report_details_no_traffic));
                break;
            case TelephonyManager.DATA_ACTIVITY_IN:
                sb.append(getActivity().getString(R.string.report_details_data_in));
                break;
            case TelephonyManager.DATA_ACTIVITY_OUT:
                sb.append(getActivity().getString(R.string.report_details_data_out));
                break;
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                sb.append(getActivity().getString(R.string.report_details_data_inout));
                break;
            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                sb.append(getActivity().getString(R.string.report_details_data_link_down));
                break;
            default:
                sb.append("");
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_data_activity),
                        sb.toString()
                )
        );
        sb.setLength(0);
        sb.append(mDetailsReport.getDataRx(mActiveSim));
        sb.append(getActivity().getString(R.string.report_details_bytes));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_received),
                        sb.toString()
                )
        );
        sb.setLength(0);
        sb.append(mDetailsReport.getDataTx(mActiveSim));
        sb.append(getActivity().getString(R.string.report_details_bytes));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_transmitted),
                        sb.toString()
                )
        );
        // A getGps value above 0 means a location is present. Exactly 1 selects the GPS text, and
        // any larger value selects the network text.
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_gps_status),
                        (mDetailsReport.getGps() > 0) ?
                                ((mDetailsReport.getGps() == 1) ? getActivity().getString(R.string.report_details_gps_available) : getActivity().getString(R.string.report_details_net_available)) :
                                getActivity().getString(R.string.report_details_gps_not_available)
                )
        );
        // Latitude, longitude and accuracy are left empty when there is no location.
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_latitude),
                        (mDetailsReport.getGps() > 0) ?
                                Double.toString(mDetailsReport.getLat()) : ""
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_longitude),
                        (mDetailsReport.getGps() > 0) ?
                                Double.toString(mDetailsReport.getLong()) : ""
                )
        );
        sb.setLength(0);
        if (mDetailsReport.getGps() > 0) {
            // Uses the default locale, unlike the MCC and MNC rows.
            sb.append(String.format("%d", mDetailsReport.getAccur()));
            sb.append(getActivity().getString(R.string.report_details_meters));
        }
        else sb.append("");
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_gps_accuracy),
                        sb.toString()
                )
        );
        // Section header for the serving-cell rows.
        mDetailsItems.add(getActivity().getString(R.string.report_details_cell_data));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_net_op_name),
                        (mDetailsReport.getNetOpName(mActiveSim) == null) ? "" : mDetailsReport.getNetOpName(mActiveSim)
                )
        );
        sb.setLength(0);
        sb.append(CellTools.getTech(mDetailsReport.getTech(mActiveSim)));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_tech),
                        sb.toString()
                )
        );
        // Integer.MAX_VALUE marks an unavailable field here and in the rows below, and gives an
        // empty value. MCC is zero-padded to 3 digits in Locale.US, so 1 shows as "001".
        mDetailsItems.add(
                new ReportDetails(
                        "MCC",
                        (mDetailsReport.getMcc(mActiveSim) == Integer.MAX_VALUE) ? "" : String.format(Locale.US, "%03d", mDetailsReport.getMcc(mActiveSim))
                )
        );
        // MNC is padded to at least 2 digits, so 1 shows as "01" and 123 stays "123".
        mDetailsItems.add(
                new ReportDetails(
                        "MNC",
                        (mDetailsReport.getMnc(mActiveSim) == Integer.MAX_VALUE) ? "" : String.format(Locale.US, "%02d", mDetailsReport.getMnc(mActiveSim))
                )
        );
        // The tech code selects which cell identifiers and signal fields are shown, and how they
        // are labelled. Any value other than 1 to 5 adds no rows here, though the band and ARFCN
        // rows below are still added.
        switch (mDetailsReport.getTech(mActiveSim)) {
            case 1:
                mDetailsItems.add(
                        new ReportDetails(
                                "LAC",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "CID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSI",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                // The distance bound is (TA + 1) * 550 meters. For example, TA 2 shows as "2
                // (<1650" followed by the meters text and ")".
                mDetailsItems.add(
                        new ReportDetails(
                                "TA",
                                (mDetailsReport.getTa(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getTa(mActiveSim)) + " (<" + (mDetailsReport.getTa(mActiveSim) + 1) * 550 + mAppContext.getString(R.string.report_details_meters) + ")"
                        )
                );
                break;
            case 2:
                mDetailsItems.add(
                        new ReportDetails(
                                "LAC",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RNC",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "CID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "PSC",
                                (mDetailsReport.getBsicPscPci(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getBsicPscPci(mActiveSim))
                        )
                );
                // For this tech, the value from getRssi is shown under the RSCP label.
                mDetailsItems.add(
                        new ReportDetails(
                                "RSCP",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                // The value from getRsrq goes through CellTools.ecnoNormalize and is then divided
                // by 10. A normalised -95 therefore shows as "-9.5 dB".
                mDetailsItems.add(
                        new ReportDetails(
                                "EcNo",
                                (mDetailsReport.getRsrq(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString(CellTools.ecnoNormalize(mDetailsReport.getRsrq(mActiveSim)) / 10.0F) + " dB"
                        )
                );
                break;
            case 3:
                mDetailsItems.add(
                        new ReportDetails(
                                "TAC",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                // For this tech, getNodeId is shown as eNB and getCid as the cell within it.
                mDetailsItems.add(
                        new ReportDetails(
                                "eNB",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "CID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                // Combines the two ids as nodeId * 256 + cid, and is left empty if either is
                // missing. eNB 1000 with CID 5 gives 256005.
                mDetailsItems.add(
                        new ReportDetails(
                                "ECI",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE || mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim) * 256 + mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "PCI",
                                (mDetailsReport.getBsicPscPci(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getBsicPscPci(mActiveSim))
                        )
                );
                // For this tech, getRssi is shown under the RSRP label.
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRP",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRQ",
                                (mDetailsReport.getRsrq(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRsrq(mActiveSim)) + " dB"
                        )
                );
                // The raw value is divided by the configured RSSNR correction from settings. With
                // a correction of 10, a raw 150 shows as "15.0 dB".
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSNR",
                                (mDetailsReport.getRssnr(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString(mDetailsReport.getRssnr(mActiveSim) / mSettings.getRssnrCorrection()) + " dB"
                        )
                );
                // The distance bound is (TA * correction + 1) * 78.12 meters, truncated to int. TA
                // 10 with correction 1 gives (11 * 78.12) = 859.32, which shows as 859.
                mDetailsItems.add(
                        new ReportDetails(
                                "TA",
                                (mDetailsReport.getTa(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getTa(mActiveSim)) + " (<" + (int)((mDetailsReport.getTa(mActiveSim) * mSettings.getTaCorrection() + 1.0F) * 78.12) + mAppContext.getString(R.string.report_details_meters) + ")"
                        )
                );
                break;
            case 4:
                // For this tech, the LAC/TAC, node id and cell id getters are shown as SID, NID
                // and BID.
                mDetailsItems.add(
                        new ReportDetails(
                                "SID",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "NID",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "BID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSI",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                // Stored in tenths of a dB: -85 shows as "-8.5 dB".
                mDetailsItems.add(
                        new ReportDetails(
                                "EcIo",
                                (mDetailsReport.getRsrq(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString((float)mDetailsReport.getRsrq(mActiveSim) / 10) + " dB"
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "EcIoEv",
                                (mDetailsReport.getEcIoEv(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString((float)mDetailsReport.getEcIoEv(mActiveSim) / 10) + " dB"
                        )
                );
                break;
            case 5:
                // Prefer CSI measurements, fall back to SS ones when CSI is unavailable
                int rsrp = (mDetailsReport.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE) ?
                        mDetailsReport.getSsRsrp(mActiveSim) : mDetailsReport.getCsiRsrp(mActiveSim);
                // If both CSI and SS are unavailable, the SS value is taken. It is then still
                // Integer.MAX_VALUE, so the row below is left empty.
                int rsrq = (mDetailsReport.getCsiRsrq(mActiveSim) == Integer.MAX_VALUE) ?
                        mDetailsReport.getSsRsrq(mActiveSim) : mDetailsReport.getCsiRsrq(mActiveSim);
                int rssnr = (mDetailsReport.getCsiSinr(mActiveSim) == Integer.MAX_VALUE) ?
                        mDetailsReport.getSsSinr(mActiveSim) : mDetailsReport.getCsiSinr(mActiveSim);
                mDetailsItems.add(
                        new ReportDetails(
                                "TAC",
                                (mDetailsReport.getNrTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrTac(mActiveSim))
                        )
                );
                // NCI is a long, and its "unavailable" value is Long.MAX_VALUE, not
                // Integer.MAX_VALUE.
                mDetailsItems.add(
                        new ReportDetails(
                                "NCI",
                                (mDetailsReport.getNrNci(mActiveSim) == Long.MAX_VALUE) ? "" : Long.toString(mDetailsReport.getNrNci(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "PCI",
                                (mDetailsReport.getNrPci(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrPci(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRP",
                                (rsrp == Integer.MAX_VALUE) ? "" : Integer.toString(rsrp) + " dBm"
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRQ",
                                (rsrq == Integer.MAX_VALUE) ? "" : Integer.toString(rsrq) + " dB"
                        )
                );
                // For this tech the SINR is shown under the RSSNR label without any correction,
                // unlike tech 3.
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSNR",
                                (rssnr == Integer.MAX_VALUE) ? "" : Integer.toString(rssnr) + " dB"
                        )
                );
                break;
            default:
                break;
        }
        sb.setLength(0);
        // Tech 5 reads band and ARFCN from the NR getters; every other tech, including unknown
        // ones, uses the general getters.
        if (mDetailsReport.getTech(mActiveSim) == 5) {
            // A band of null or "-1" is shown as empty.
            if (mDetailsReport.getNrBand(mActiveSim) != null && !mDetailsReport.getNrBand(mActiveSim).equals("-1")) sb.append(mDetailsReport.getNrBand(mActiveSim));
            else sb.append("");
            mDetailsItems.add(
                    new ReportDetails(
                            getActivity().getString(R.string.report_details_band),
                            sb.toString()
                    )
            );
            // Both -1 and Integer.MAX_VALUE mean no ARFCN and give an empty value.
            mDetailsItems.add(
                    new ReportDetails(
                            "ARFCN",
                            (mDetailsReport.getNrArfcn(mActiveSim) == -1 || mDetailsReport.getNrArfcn(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrArfcn(mActiveSim))
                    )
            );
        } else {
            if (mDetailsReport.getBand(mActiveSim) != null && !mDetailsReport.getBand(mActiveSim).equals("-1")) sb.append(mDetailsReport.getBand(mActiveSim));
            else sb.append("");
            mDetailsItems.add(
                    new ReportDetails(
                            getActivity().getString(R.string.report_details_band),
                            sb.toString()
                    )
            );
            mDetailsItems.add(
                    new ReportDetails(
                            "ARFCN",
                            (mDetailsReport.getArfcn(mActiveSim) == -1 || mDetailsReport.getArfcn(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getArfcn(mActiveSim))
                    )
            );
        }
        // Section header for the neighbour counts.
        mDetailsItems.add(getActivity().getString(R.string.report_details_neighbors_data));
        // Neighbour counts are printed as they are, with no unavailable check.
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_nr_neighbors),
                        Integer.toString(mDetailsReport.getNnr(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_lte_neighbors),
                        Integer.toString(mDetailsReport.getNlte(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_wcdma_neighbors),
                        Integer.toString(mDetailsReport.getNumts(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_gsm_neighbors),
                        Integer.toString(mDetailsReport.getNgsm(mActiveSim))
                )
        );
        // The strongest neighbour signal uses the same Integer.MAX_VALUE unavailable check as the
        // serving-cell fields.
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_strongest_signal),
                        (mDetailsReport.getNrssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrssi(mActiveSim)) + " dBm"
                )
        );
        // Section header for the BTS-file rows. Only a "loading" row with an empty value is added
        // here.
        mDetailsItems.add(getActivity().getString(R.string.report_details_bts_file_data));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_loading),
                        ""
                )
        );
        return mDetailsItems;
    }

}
