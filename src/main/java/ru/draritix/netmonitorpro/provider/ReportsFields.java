/*
 * Central list of names for a content provider: the authority and content URIs, the MIME types for
 * whole tables and single rows, the column names of the sessions, reports, neighbors and bts
 * tables, and the column aliases used in export results. Referring to these constants rather than
 * repeating literals means a rename here reaches every user at once, though an existing database
 * schema does not change with it. The class holds only constants and cannot be instantiated.
 */
package ru.draritix.netmonitorpro.provider;

import android.net.Uri;

public class ReportsFields {

    /**
     * Must match the authority the provider is registered under in the manifest, or every URI
     * below resolves to no provider.
     */
    public static final String AUTHORITY = "ru.draritix.netmonitorpro.provider";

    public static final Uri SESSION_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/sessions");

    public static final Uri REPORT_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/reports");

    public static final Uri NEIGHBOR_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/neighbors");

    public static final Uri BTS_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/bts");

    /**
     * Export has no stored column list of its own below, only result aliases.
     */
    public static final Uri EXPORT_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/export");

    //MimeType
    public static final String SESSION_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.sessions";

    /**
     * By Android convention the vnd.android.cursor.dir prefix is the type for a URI that yields
     * many rows and vnd.android.cursor.item for a single row, so each table gets a pair that
     * differs only in that prefix.
     */
    public static final String SESSION_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.sessions";

    public static final String REPORT_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.reports";

    public static final String REPORT_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.reports";

    public static final String NEIGHBOR_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.neighbors";

    public static final String NEIGHBOR_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.neighbors";

    public static final String BTS_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.bts";

    public static final String BTS_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.bts";

    /**
     * Export has only a dir type and no item type, so no MIME type is defined here for a single
     * export row.
     */
    public static final String EXPORT_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export";

    //Table Sessions
    public static final String SESSION_PATH = "sessions";

    /**
     * Each table names its key _id, the column name Android cursor adapters require to be present.
     */
    public static final String SESSION_ID = "_id";
    public static final String SESSION_SESSIONNAME = "sessionname";
    public static final String SESSION_STARTREPID = "startrepid";
    public static final String SESSION_STOPREPID = "stoprepid";
    public static final String SESSION_ACTIVE = "active";
    public static final String SESSION_LATMIN = "latmin";
    public static final String SESSION_LATMAX = "latmax";
    public static final String SESSION_LONGMIN = "longmin";
    public static final String SESSION_LONGMAX = "longmax";
    /**
     * For each technology the sessions table keeps a repnum column followed by a series of columns
     * whose suffixes start at 0 and then step by 5 (umts 70 to 110, lte 80 to 120, gsm 70 to 110);
     * adding a step means adding a constant and a table column together.
     */
    public static final String SESSION_UMTSREPNUM = "umtsrepnum";
    public static final String SESSION_UMTSRSSI0 = "umtsrssi0";
    public static final String SESSION_UMTSRSSI70 = "umtsrssi70";
    public static final String SESSION_UMTSRSSI75 = "umtsrssi75";
    public static final String SESSION_UMTSRSSI80 = "umtsrssi80";
    public static final String SESSION_UMTSRSSI85 = "umtsrssi85";
    public static final String SESSION_UMTSRSSI90 = "umtsrssi90";
    public static final String SESSION_UMTSRSSI95 = "umtsrssi95";
    public static final String SESSION_UMTSRSSI100 = "umtsrssi100";
    public static final String SESSION_UMTSRSSI105 = "umtsrssi105";
    public static final String SESSION_UMTSRSSI110 = "umtsrssi110";
    public static final String SESSION_LTEREPNUM = "lterepnum";
    public static final String SESSION_LTERSRP0 = "ltersrp0";
    public static final String SESSION_LTERSRP80 = "ltersrp80";
    public static final String SESSION_LTERSRP85 = "ltersrp85";
    public static final String SESSION_LTERSRP90 = "ltersrp90";
    public static final String SESSION_LTERSRP95 = "ltersrp95";
    public static final String SESSION_LTERSRP100 = "ltersrp100";
    public static final String SESSION_LTERSRP105 = "ltersrp105";
    public static final String SESSION_LTERSRP110 = "ltersrp110";
    public static final String SESSION_LTERSRP115 = "ltersrp115";
    public static final String SESSION_LTERSRP120 = "ltersrp120";
    public static final String SESSION_GSMREPNUM = "gsmrepnum";
    public static final String SESSION_GSMRSSI0 = "gsmrssi0";
    public static final String SESSION_GSMRSSI70 = "gsmrssi70";
    public static final String SESSION_GSMRSSI75 = "gsmrssi75";
    public static final String SESSION_GSMRSSI80 = "gsmrssi80";
    public static final String SESSION_GSMRSSI85 = "gsmrssi85";
    public static final String SESSION_GSMRSSI90 = "gsmrssi90";
    public static final String SESSION_GSMRSSI95 = "gsmrssi95";
    public static final String SESSION_GSMRSSI100 = "gsmrssi100";
    public static final String SESSION_GSMRSSI105 = "gsmrssi105";
    public static final String SESSION_GSMRSSI110 = "gsmrssi110";
    public static final String SESSION_UNKNREPNUM = "unknrepnum";
    public static final String SESSION_STARTTIME = "starttime";
    public static final String SESSION_STOPTIME = "stoptime";
    public static final String SESSION_SIMOPNAME = "simopname";
    public static final String SESSION_SIMOPCODE = "simopcode";
    public static final String SESSION_DEVNAME = "devname";
    public static final String SESSION_DEVSW = "devsw";
    public static final String SESSION_ANDROIDVER = "androidver";
    public static final String SESSION_IMSI = "imsi";
    public static final String SESSION_IMEI = "imei";
    public static final String SESSION_SIMSERIAL = "simserial";

    //Table Reports
    public static final String REPORT_PATH = "reports";

    /**
     * Many report column values repeat in other tables (tech, rssi, rsrq, mcc, mnc, lactac, cid,
     * pscpci, arfcn, band, nodeid), so SQL that joins tables must qualify them with a table name
     * or alias.
     */
    public static final String REPORT_ID = "_id";
    /**
     * Same string as NEIGHBOR_SESSIONID, so both tables carry a column under this one name.
     */
    public static final String REPORT_SESSIONID = "sessionid";
    public static final String REPORT_REPORT = "report";
    public static final String REPORT_SYSTIME = "systime";
    public static final String REPORT_CALLSTATE = "callstate";
    public static final String REPORT_DATASTATE = "datastate";
    public static final String REPORT_DATAACT = "dataact";
    public static final String REPORT_DATATX = "datatx";
    public static final String REPORT_DATARX = "datarx";
    public static final String REPORT_SIMSTATE = "simstate";
    public static final String REPORT_ROAMING = "roaming";
    public static final String REPORT_NETOPCODE = "netopcode";
    public static final String REPORT_NETOPNAME = "netopname";
    public static final String REPORT_NREGCELLS = "nregcells";
    public static final String REPORT_NSTARTID = "nstartid";
    public static final String REPORT_NSTOPID = "nstopid";
    public static final String REPORT_NUMTS = "numts";
    public static final String REPORT_NLTE = "nlte";
    public static final String REPORT_NGSM = "ngsm";
    public static final String REPORT_NRSSI = "nrssi";
    public static final String REPORT_TECH = "tech";
    public static final String REPORT_BAND = "band";
    public static final String REPORT_ARFCN = "arfcn";
    public static final String REPORT_MNC = "mnc";
    public static final String REPORT_MCC = "mcc";
    public static final String REPORT_LACTAC = "lactac";
    public static final String REPORT_NETTYPE = "nettype";
    public static final String REPORT_CID = "cid";
    public static final String REPORT_NODEID = "nodeid";
    public static final String REPORT_PSCPCI = "pscpci";
    public static final String REPORT_RSSI = "rssi";
    public static final String REPORT_RSRQ = "rsrq";
    public static final String REPORT_RSSNR = "rssnr";
    public static final String REPORT_SLEV = "slev";
    public static final String REPORT_GPS = "gps";
    public static final String REPORT_ACCUR = "accur";
    public static final String REPORT_CLAT = "clat";
    public static final String REPORT_CLONG = "clong";
    public static final String REPORT_LAT = "lat";
    public static final String REPORT_LONG = "long";

    //Table Neighbors
    public static final String NEIGHBOR_PATH = "neighbors";

    /**
     * Neighbors keep just six columns: key, session id, tech, one cidpscpci column in place of the
     * separate cid and pscpci columns that reports and bts have, and two signal values; they carry
     * no mcc, mnc or lactac of their own.
     */
    public static final String NEIGHBOR_ID = "_id";
    public static final String NEIGHBOR_SESSIONID = "sessionid";
    public static final String NEIGHBOR_TECH = "tech";
    public static final String NEIGHBOR_CIDPSCPCI = "cidpscpci";
    public static final String NEIGHBOR_RSSI = "rssi";
    public static final String NEIGHBOR_RSRQ = "rsrq";

    //Table Bts
    public static final String BTS_PATH = "bts";

    /**
     * The bts table has no sessionid column, so nothing here ties its rows to a session; it shares
     * the mcc, mnc, lactac, nodeid, cid and pscpci names with the reports columns.
     */
    public static final String BTS_ID = "_id";
    public static final String BTS_TECH = "tech";
    public static final String BTS_MCC = "mcc";
    public static final String BTS_MNC = "mnc";
    public static final String BTS_LACTAC = "lactac";
    public static final String BTS_NODEID = "nodeid";
    public static final String BTS_CID = "cid";
    public static final String BTS_PSCPCI = "pscpci";
    public static final String BTS_ARFCN = "arfcn";
    public static final String BTS_BAND = "band";
    public static final String BTS_CELL_NAME = "cellname";
    public static final String BTS_SITE_NAME = "sitename";
    public static final String BTS_SITE_LAT = "sitelat";
    public static final String BTS_SITE_LONG = "sitelong";
    public static final String BTS_AZIMUTH = "azimuth";
    public static final String BTS_HEIGHT = "height";
    /**
     * The stored names are tiltel and tiltmech although the constants end in _E and _M; use the
     * constants rather than names guessed from them.
     */
    public static final String BTS_TILT_E = "tiltel";
    public static final String BTS_TILT_M = "tiltmech";

    //Export
    public static final String EXPORT_PATH = "export";
    /**
     * Export names are result aliases, not stored columns: several (report, roaming, tech, band,
     * arfcn, mcc, mnc, cid, rssi, rsrq, rssnr, slev, gps, lat, long) equal the reports column
     * name, others add underscores, e.g. systime becomes sys_time.
     */
    public static final String EXPORT_REPORT = "report";
    public static final String EXPORT_SYSTIME = "sys_time";
    public static final String EXPORT_SIMSTATE = "sim_state";
    public static final String EXPORT_ROAMING = "roaming";
    public static final String EXPORT_NETOPNAME = "net_op_name";
    public static final String EXPORT_NETOPCODE = "net_op_code";
    public static final String EXPORT_NETTYPE = "net_type";
    public static final String EXPORT_CALLSTATE = "call_state";
    public static final String EXPORT_DATASTATE = "data_state";
    public static final String EXPORT_DATAACT = "data_act";
    public static final String EXPORT_DATARX = "data_rx";
    public static final String EXPORT_DATATX = "data_tx";
    /**
     * Neighbor counts are renamed per technology, e.g. ngsm becomes gsm_neighbors, and nrssi
     * becomes rssi_strongest; these strings equal the aliases SqlQuery gives its ngsm_1 and ngsm_2
     * style columns, so both must change together.
     */
    public static final String EXPORT_NGSM = "gsm_neighbors";
    public static final String EXPORT_NUMTS = "umts_neighbors";
    public static final String EXPORT_NLTE = "lte_neighbors";
    public static final String EXPORT_NRSSI = "rssi_strongest";
    public static final String EXPORT_TECH = "tech";
    public static final String EXPORT_BAND = "band";
    public static final String EXPORT_ARFCN = "arfcn";
    public static final String EXPORT_MNC = "mnc";
    public static final String EXPORT_MCC = "mcc";
    public static final String EXPORT_LACTAC = "lac_tac";
    public static final String EXPORT_NODEID = "node_id";
    public static final String EXPORT_CID = "cid";
    public static final String EXPORT_PSCPCI = "psc_pci";
    public static final String EXPORT_RSSI = "rssi";
    public static final String EXPORT_RSRQ = "rsrq";
    public static final String EXPORT_RSSNR = "rssnr";
    public static final String EXPORT_SLEV = "slev";
    public static final String EXPORT_GPS = "gps";
    public static final String EXPORT_ACCUR = "accuracy";
    public static final String EXPORT_LAT = "lat";
    public static final String EXPORT_LONG = "long";
    public static final String EXPORT_BTS_CELL_NAME = "cell_name";
    /**
     * Bts values that share a name with a report value get a bts_ prefix (bts_arfcn, bts_psc_pci,
     * bts_band) so a row holding both keeps them apart; cell_name, azimuth, height, the tilts and
     * the site names have no report counterpart and stay unprefixed.
     */
    public static final String EXPORT_BTS_ARFCN = "bts_arfcn";
    public static final String EXPORT_BTS_PSCPCI = "bts_psc_pci";
    public static final String EXPORT_BTS_BAND = "bts_band";
    public static final String EXPORT_BTS_TILT_E = "tilt_el";
    public static final String EXPORT_BTS_TILT_M = "tilt_mech";
    public static final String EXPORT_BTS_AZIMUTH = "azimuth";
    public static final String EXPORT_BTS_HEIGHT = "height";
    public static final String EXPORT_BTS_SITE_NAME = "site_name";
    public static final String EXPORT_BTS_SITE_LAT = "site_lat";
    public static final String EXPORT_BTS_SITE_LONG = "site_long";

    /**
     * Private constructor stops instantiation; everything is read statically as
     * ReportsFields.NAME.
     */
    private ReportsFields() {}

}
