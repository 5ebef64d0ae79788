/*
 * Builds SQLite SELECT statements as plain strings over the reports table, in two parallel pairs:
 * methods ending in 1 read the columns suffixed _1 and those ending in 2 read the columns suffixed
 * _2, while report, systime and location columns are shared. The short-export queries return one
 * row per report with columns renamed to export aliases, and the unique-cells queries group
 * reports into one row per distinct key with a report count. Each of the four methods accepts an
 * optional extra condition and only builds text; none opens a database or runs the query.
 */
package ru.draritix.netmonitorpro.provider;

import android.text.TextUtils;

public class SqlQuery {

    private static final String TAG = "SqlQuery";

    /**
     * Builds a one-row-per-report query that reads the _1 columns and renames each to a fixed
     * alias. whereCondition, when non-null and non-empty, is placed after where as given, so it
     * must be a complete SQL condition and may refer to columns through the alias R; null or empty
     * leaves every report in the result.
     */
    public static String getShortExportSgl1(String whereCondition) {
        StringBuilder sglBuilder = new StringBuilder();
        sglBuilder.append("select R.report as report, ");
        sglBuilder.append("R.systime as sys_time, ");
        sglBuilder.append("R.simstate_1 as sim_state, ");
        sglBuilder.append("R.servicestate_1 as service_state, ");
        sglBuilder.append("R.nrstate_1 as nr_state, ");
        sglBuilder.append("R.netopname_1 as net_op_name, ");
        sglBuilder.append("R.netopcode_1 as net_op_code, ");
        sglBuilder.append("R.roaming_1 as roaming, ");
        sglBuilder.append("R.nettype_1 as net_type, ");
        sglBuilder.append("R.callstate_1 as call_state, ");
        sglBuilder.append("R.datastate_1 as data_state, ");
        sglBuilder.append("R.dataact_1 as data_act, ");
        sglBuilder.append("R.datarx_1 as data_rx, ");
        sglBuilder.append("R.datatx_1 as data_tx, ");

        sglBuilder.append("R.ngsm_1 as gsm_neighbors, ");
        sglBuilder.append("R.numts_1 as umts_neighbors, ");
        sglBuilder.append("R.nlte_1 as lte_neighbors, ");
        sglBuilder.append("R.nnr_1 as nr_neighbors, ");
        sglBuilder.append("R.ncdma_1 as cdma_neighbors, ");

        sglBuilder.append("R.nrssi_1 as rssi_strongest, ");
        sglBuilder.append("R.nstrong_1 as nstrong, ");
        sglBuilder.append("R.tech_1 as tech, ");
        sglBuilder.append("R.mcc_1 as mcc, ");
        sglBuilder.append("R.mnc_1 as mnc, ");
        sglBuilder.append("R.mncmaster_1 as mnc_master, ");
        sglBuilder.append("R.lactac_1 as lac_tac_sid, ");
        // cid_1 is read twice, under long_cid and cid_bid, so the result carries the same value in
        // two columns.
        sglBuilder.append("R.cid_1 as long_cid, ");
        sglBuilder.append("R.nodeid_1 as node_id_nid, ");
        sglBuilder.append("R.cid_1 as cid_bid, ");
        sglBuilder.append("R.bsicpscpci_1 as psc_pci, ");
        sglBuilder.append("R.nrtac_1 as nrtac, ");
        sglBuilder.append("R.nrnci_1 as nrnci, ");
        sglBuilder.append("R.nrpci_1 as nrpci, ");
        sglBuilder.append("R.nrarfcn_1 as nrarfcn, ");
        sglBuilder.append("R.rssi_1 as rssi, ");
        sglBuilder.append("R.rsrq_1 as rsrq, ");
        sglBuilder.append("R.rssiev_1 as rssi_ev, ");
        sglBuilder.append("R.ecio_1 as ecio_ev, ");
        sglBuilder.append("R.rssnr_1 as rssnr, ");
        sglBuilder.append("R.nrssrsrp_1 as nrssrsrp, ");
        sglBuilder.append("R.nrssrsrq_1 as nrssrsrq, ");
        sglBuilder.append("R.nrsssinr_1 as nrsssinr, ");
        sglBuilder.append("R.nrcsirsrp_1 as nrcsirsrp, ");
        sglBuilder.append("R.nrcsirsrq_1 as nrcsirsrq, ");
        sglBuilder.append("R.nrcsisinr_1 as nrcsisinr, ");

        sglBuilder.append("R.slev_1 as slev, ");
        sglBuilder.append("R.ta_1 as ta, ");
        // Location columns have no _1 or _2 suffix; both variants read the same gps, accur, lat,
        // long, altitude, speed and bearing values.
        sglBuilder.append("R.gps as gps, ");
        sglBuilder.append("R.accur as accuracy, ");
        sglBuilder.append("R.lat as lat, ");
        sglBuilder.append("R.long as long, ");
        sglBuilder.append("R.altitude as altitude, ");
        sglBuilder.append("R.speed as speed, ");
        sglBuilder.append("R.bearing as bearing, ");

        sglBuilder.append("R.band_1 as band, ");
        sglBuilder.append("R.arfcn_1 as arfcn, ");
        sglBuilder.append("R.bw_1 as bw, ");
        // The last select item has no trailing comma because from follows; any column appended
        // after it needs a comma added here.
        sglBuilder.append("R.bwlist_1 as bwlist ");

        sglBuilder.append("from reports as R ");
        if (null != whereCondition && !TextUtils.isEmpty(whereCondition))
            sglBuilder.append("where ").append(whereCondition).append(" ");
        // Rows come back by systime, with report breaking ties between equal times.
        sglBuilder.append("order by R.systime, R.report;");

        return sglBuilder.toString();
    }

    /**
     * Mirror of getShortExportSgl1 over the _2 columns with the same aliases in the same order, so
     * results from either set have identical column names and positions; a column added to one
     * must be added to the other to keep that.
     */
    public static String getShortExportSgl2(String whereCondition) {
        StringBuilder sglBuilder = new StringBuilder();
        sglBuilder.append("select R.report as report, ");
        sglBuilder.append("R.systime as sys_time, ");
        sglBuilder.append("R.simstate_2 as sim_state, ");
        sglBuilder.append("R.servicestate_2 as service_state, ");
        sglBuilder.append("R.nrstate_2 as nr_state, ");
        sglBuilder.append("R.netopname_2 as net_op_name, ");
        sglBuilder.append("R.netopcode_2 as net_op_code, ");
        sglBuilder.append("R.roaming_2 as roaming, ");
        sglBuilder.append("R.nettype_2 as net_type, ");
        sglBuilder.append("R.callstate_2 as call_state, ");
        sglBuilder.append("R.datastate_2 as data_state, ");
        sglBuilder.append("R.dataact_2 as data_act, ");
        sglBuilder.append("R.datarx_2 as data_rx, ");
        sglBuilder.append("R.datatx_2 as data_tx, ");

        sglBuilder.append("R.ngsm_2 as gsm_neighbors, ");
        sglBuilder.append("R.numts_2 as umts_neighbors, ");
        sglBuilder.append("R.nlte_2 as lte_neighbors, ");
        sglBuilder.append("R.nnr_2 as nr_neighbors, ");
        sglBuilder.append("R.ncdma_2 as cdma_neighbors, ");

        sglBuilder.append("R.nrssi_2 as rssi_strongest, ");
        sglBuilder.append("R.nstrong_2 as nstrong, ");
        sglBuilder.append("R.tech_2 as tech, ");
        sglBuilder.append("R.mcc_2 as mcc, ");
        sglBuilder.append("R.mnc_2 as mnc, ");
        sglBuilder.append("R.mncmaster_2 as mnc_master, ");
        sglBuilder.append("R.lactac_2 as lac_tac_sid, ");
        sglBuilder.append("R.cid_2 as long_cid, ");
        sglBuilder.append("R.nodeid_2 as node_id_nid, ");
        sglBuilder.append("R.cid_2 as cid_bid, ");
        sglBuilder.append("R.bsicpscpci_2 as psc_pci, ");
        sglBuilder.append("R.nrtac_2 as nrtac, ");
        sglBuilder.append("R.nrnci_2 as nrnci, ");
        sglBuilder.append("R.nrpci_2 as nrpci, ");
        sglBuilder.append("R.nrarfcn_2 as nrarfcn, ");
        sglBuilder.append("R.rssi_2 as rssi, ");
        sglBuilder.append("R.rsrq_2 as rsrq, ");
        sglBuilder.append("R.rssiev_2 as rssi_ev, ");
        sglBuilder.append("R.ecio_2 as ecio_ev, ");
        sglBuilder.append("R.rssnr_2 as rssnr, ");
        sglBuilder.append("R.nrssrsrp_2 as nrssrsrp, ");
        sglBuilder.append("R.nrssrsrq_2 as nrssrsrq, ");
        sglBuilder.append("R.nrsssinr_2 as nrsssinr, ");
        sglBuilder.append("R.nrcsirsrp_2 as nrcsirsrp, ");
        sglBuilder.append("R.nrcsirsrq_2 as nrcsirsrq, ");
        sglBuilder.append("R.nrcsisinr_2 as nrcsisinr, ");

        sglBuilder.append("R.slev_2 as slev, ");
        sglBuilder.append("R.ta_2 as ta, ");
        sglBuilder.append("R.gps as gps, ");
        sglBuilder.append("R.accur as accuracy, ");
        sglBuilder.append("R.lat as lat, ");
        sglBuilder.append("R.long as long, ");
        sglBuilder.append("R.altitude as altitude, ");
        sglBuilder.append("R.speed as speed, ");
        sglBuilder.append("R.bearing as bearing, ");

        sglBuilder.append("R.band_2 as band, ");
        sglBuilder.append("R.arfcn_2 as arfcn, ");
        sglBuilder.append("R.bw_2 as bw, ");
        sglBuilder.append("R.bwlist_2 as bwlist ");

        sglBuilder.append("from reports as R ");
        if (null != whereCondition && !TextUtils.isEmpty(whereCondition))
            sglBuilder.append("where ").append(whereCondition).append(" ");
        sglBuilder.append("order by R.systime, R.report;");

        return sglBuilder.toString();
    }

    /**
     * Collapses reports into one row per distinct tech, mcc, mnc, lactac, nodeid and cid of the _1
     * set, counting reports per group and keeping the smallest systime. Example: three reports
     * sharing those six values give one row with reports_number 3 and sys_time the earliest of
     * their three times; a fourth differing only in nodeid forms its own row.
     */
    public static String getExportUniqueCellsSgl1(String whereCondition) {
        StringBuilder sglBuilder = new StringBuilder();
        sglBuilder.append("select count(R.report) as reports_number, ");
        sglBuilder.append("min(R.systime) as sys_time, ");
        sglBuilder.append("R.tech_1 as tech, ");
        sglBuilder.append("R.mcc_1 as mcc, ");
        sglBuilder.append("R.mnc_1 as mnc, ");
        sglBuilder.append("R.lactac_1 as lac_tac_sid, ");
        sglBuilder.append("R.nodeid_1 as node_id_nid, ");
        sglBuilder.append("R.cid_1 as cid_bid ");
        sglBuilder.append("from reports as R ");
        // Only rows with simstate_1 equal to 5 and tech_1 from 1 to 4 count; every other state or
        // tech value is left out.
        sglBuilder.append("where R.simstate_1 = 5 ");
        sglBuilder.append("and R.tech_1 > 0 and R.tech_1 < 5 ");
        // 2147483647, which is Integer.MAX_VALUE, is excluded for each key column; mcc and mnc
        // must also be above 0 while lactac and cid may be 0, so mcc 0 drops a row but lactac 0
        // keeps it. nodeid is grouped but never filtered.
        sglBuilder.append("and R.mcc_1 <> 2147483647 and R.mcc_1 > 0  ");
        sglBuilder.append("and R.mnc_1 <> 2147483647 and R.mnc_1 > 0  ");
        sglBuilder.append("and R.lactac_1 <> 2147483647 and R.lactac_1 >= 0  ");
        sglBuilder.append("and R.cid_1 <> 2147483647 and R.cid_1 >= 0  ");
        // Because this query already has a where clause, the extra condition is joined with and
        // rather than where; it can only narrow the filtered rows.
        if (null != whereCondition && !TextUtils.isEmpty(whereCondition))
            sglBuilder.append("and ").append(whereCondition).append(" ");
        // The order by lists the same six columns as the group by, giving output sorted by tech
        // first and cid last.
        sglBuilder.append("group by R.tech_1, R.mcc_1, R.mnc_1, R.lactac_1, R.nodeid_1, R.cid_1 ");
        sglBuilder.append("order by R.tech_1, R.mcc_1, R.mnc_1, R.lactac_1, R.nodeid_1, R.cid_1;");

        return sglBuilder.toString();
    }

    /**
     * Same grouping and filters as getExportUniqueCellsSgl1, applied to the _2 columns with the
     * same aliases.
     */
    public static String getExportUniqueCellsSgl2(String whereCondition) {
        StringBuilder sglBuilder = new StringBuilder();
        sglBuilder.append("select count(R.report) as reports_number, ");
        sglBuilder.append("min(R.systime) as sys_time, ");
        sglBuilder.append("R.tech_2 as tech, ");
        sglBuilder.append("R.mcc_2 as mcc, ");
        sglBuilder.append("R.mnc_2 as mnc, ");
        sglBuilder.append("R.lactac_2 as lac_tac_sid, ");
        sglBuilder.append("R.nodeid_2 as node_id_nid, ");
        sglBuilder.append("R.cid_2 as cid_bid ");
        sglBuilder.append("from reports as R ");
        sglBuilder.append("where R.simstate_2 = 5 ");
        sglBuilder.append("and R.tech_2 > 0 and R.tech_2 < 5 ");
        sglBuilder.append("and R.mcc_2 <> 2147483647 and R.mcc_2 > 0  ");
        sglBuilder.append("and R.mnc_2 <> 2147483647 and R.mnc_2 > 0  ");
        sglBuilder.append("and R.lactac_2 <> 2147483647 and R.lactac_2 >= 0  ");
        sglBuilder.append("and R.cid_2 <> 2147483647 and R.cid_2 >= 0  ");
        if (null != whereCondition && !TextUtils.isEmpty(whereCondition))
            sglBuilder.append("and ").append(whereCondition).append(" ");
        sglBuilder.append("group by R.tech_2, R.mcc_2, R.mnc_2, R.lactac_2, R.nodeid_2, R.cid_2 ");
        sglBuilder.append("order by R.tech_2, R.mcc_2, R.mnc_2, R.lactac_2, R.nodeid_2, R.cid_2;");

        return sglBuilder.toString();
    }

}
