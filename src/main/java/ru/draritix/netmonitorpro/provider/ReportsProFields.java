/*
 * Holds the constants that name a content provider's data: its authority, the path segments,
 * content URIs and MIME types for session, report and BTS tables, those tables' column names, and
 * the header names used for exported rows. Each table has a path, a content URI that joins the
 * authority with that path, and MIME strings in Android's vnd.android.cursor form, where dir marks
 * a multi-row result and item a single row. Most session and report columns come in _1 and _2
 * pairs, while export splits the same choice into separate SIM1 and SIM2 URIs, so export column
 * names carry no suffix. Only static constants live here.
 */
package ru.draritix.netmonitorpro.provider;

import android.net.Uri;

public class ReportsProFields {
  /**
   * The private constructor stops anyone from creating an instance, so the class is used only
   * through its static fields.
   */
  private ReportsProFields() {
  }

  // Sessions (to get session by URI)
  public static final String SESSION_ID = "_id";
  /**
   * SESSION_PATH is the path segment after the authority; SESSION_CONTENT_URI below repeats it as
   * a literal rather than building from it, so a rename must change both.
   */
  public static final String SESSION_PATH = "sessions";
  /**
   * This dir type follows the vnd.android.cursor.dir/ form that Android uses for a cursor that may
   * hold many rows.
   */
  public static final String SESSION_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.sessions";
  /**
   * This item type is the single-row counterpart of SESSION_CONTENT_TYPE; the two differ only in
   * the dir/item prefix.
   */
  public static final String SESSION_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.sessions";
  /**
   * Uri.parse runs once, when the class is initialised, and the result is shared by every reader;
   * the string is AUTHORITY plus "/" plus SESSION_PATH written out in full.
   */
  public static final Uri SESSION_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/sessions");

  /**
   * Identity columns come as _1 and _2 pairs, one per slot; code that reads a slot picks its
   * column by that suffix, so both halves of a pair must stay in step.
   */
  public static final String SESSION_SIMOPNAME_1 = "simopname_1";
  public static final String SESSION_SIMOPNAME_2 = "simopname_2";
  public static final String SESSION_SIMOPCODE_1 = "simopcode_1";
  public static final String SESSION_SIMOPCODE_2 = "simopcode_2";
  public static final String SESSION_IMSI_1 = "imsi_1";
  public static final String SESSION_IMSI_2 = "imsi_2";
  public static final String SESSION_IMEI_1 = "imei_1";
  public static final String SESSION_IMEI_2 = "imei_2";
  public static final String SESSION_SIMSERIAL_1 = "simserial_1";
  public static final String SESSION_SIMSERIAL_2 = "simserial_2";
  /**
   * SESSION_DEVNAME has no slot suffix, so a session row holds one value for it rather than one
   * per slot.
   */
  public static final String SESSION_DEVNAME = "devname";

  /**
   * SESSION_ACTIVE and the time and report-id columns below, like SESSION_DEVNAME, have no slot
   * suffix, so a session row holds one value for each.
   */
  public static final String SESSION_ACTIVE = "active";
  public static final String SESSION_STARTTIME = "starttime";
  public static final String SESSION_STOPTIME = "stoptime";
  public static final String SESSION_STARTREPID = "startrepid";
  public static final String SESSION_STOPREPID = "stoprepid";
  /**
   * The four coordinate columns come as max/min pairs, one pair for latitude and one for
   * longitude.
   */
  public static final String SESSION_LATMAX = "latmax";
  public static final String SESSION_LATMIN = "latmin";
  public static final String SESSION_LONGMAX = "longmax";
  public static final String SESSION_LONGMIN = "longmin";
  public static final String SESSION_SESSIONNAME = "sessionname";

  /**
   * "slots" is also the value of REPORT_SLOTS, so both tables use the same column name for it.
   */
  public static final String SESSION_SLOTS = "slots";
  /**
   * There is one report-count column per technology and slot; each of GSM, UMTS, LTE, CDMA, NR and
   * NSA NR has a _1 and a _2 column.
   */
  public static final String SESSION_GSMREPNUM_1 = "gsmrepnum_1";
  public static final String SESSION_GSMREPNUM_2 = "gsmrepnum_2";
  public static final String SESSION_UMTSREPNUM_1 = "umtsrepnum_1";
  public static final String SESSION_UMTSREPNUM_2 = "umtsrepnum_2";
  public static final String SESSION_LTEREPNUM_1 = "lterepnum_1";
  public static final String SESSION_LTEREPNUM_2 = "lterepnum_2";
  public static final String SESSION_CDMAREPNUM_1 = "cdmarepnum_1";
  public static final String SESSION_CDMAREPNUM_2 = "cdmarepnum_2";
  public static final String SESSION_NRREPNUM_1 = "nrrepnum_1";
  public static final String SESSION_NRREPNUM_2 = "nrrepnum_2";
  public static final String SESSION_NSANRREPNUM_1 = "nsanrrepnum_1";
  public static final String SESSION_NSANRREPNUM_2 = "nsanrrepnum_2";
  /**
   * The unkn pair is the last count pair and sits alongside the per-technology counts above.
   */
  public static final String SESSION_UNKNREPNUM_1 = "unknrepnum_1";
  public static final String SESSION_UNKNREPNUM_2 = "unknrepnum_2";
  public static final String SESSION_ANDROIDVER = "androidver";

  /**
   * GSM RSSI columns form a series whose number runs 70, 75, … 110 in steps of 5, which makes nine
   * columns per slot, plus one column numbered 0, ten per slot in all.
   */
  public static final String SESSION_GSMRSSI70_1 = "gsmrssi70_1";
  public static final String SESSION_GSMRSSI70_2 = "gsmrssi70_2";
  public static final String SESSION_GSMRSSI75_1 = "gsmrssi75_1";
  public static final String SESSION_GSMRSSI75_2 = "gsmrssi75_2";
  public static final String SESSION_GSMRSSI80_1 = "gsmrssi80_1";
  public static final String SESSION_GSMRSSI80_2 = "gsmrssi80_2";
  public static final String SESSION_GSMRSSI85_1 = "gsmrssi85_1";
  public static final String SESSION_GSMRSSI85_2 = "gsmrssi85_2";
  public static final String SESSION_GSMRSSI90_1 = "gsmrssi90_1";
  public static final String SESSION_GSMRSSI90_2 = "gsmrssi90_2";
  public static final String SESSION_GSMRSSI95_1 = "gsmrssi95_1";
  public static final String SESSION_GSMRSSI95_2 = "gsmrssi95_2";
  public static final String SESSION_GSMRSSI100_1 = "gsmrssi100_1";
  public static final String SESSION_GSMRSSI100_2 = "gsmrssi100_2";
  public static final String SESSION_GSMRSSI105_1 = "gsmrssi105_1";
  public static final String SESSION_GSMRSSI105_2 = "gsmrssi105_2";
  public static final String SESSION_GSMRSSI110_1 = "gsmrssi110_1";
  public static final String SESSION_GSMRSSI110_2 = "gsmrssi110_2";
  /**
   * The 0 column sits outside the step-of-5 series; any code that walks the series by adding 5
   * must handle it on its own.
   */
  public static final String SESSION_GSMRSSI0_1 = "gsmrssi0_1";
  public static final String SESSION_GSMRSSI0_2 = "gsmrssi0_2";

  /**
   * UMTS RSSI uses the same numbers as GSM, 70 to 110 by 5 plus 0, so the two groups can be
   * handled by the same loop with a different prefix.
   */
  public static final String SESSION_UMTSRSSI70_1 = "umtsrssi70_1";
  public static final String SESSION_UMTSRSSI70_2 = "umtsrssi70_2";
  public static final String SESSION_UMTSRSSI75_1 = "umtsrssi75_1";
  public static final String SESSION_UMTSRSSI75_2 = "umtsrssi75_2";
  public static final String SESSION_UMTSRSSI80_1 = "umtsrssi80_1";
  public static final String SESSION_UMTSRSSI80_2 = "umtsrssi80_2";
  public static final String SESSION_UMTSRSSI85_1 = "umtsrssi85_1";
  public static final String SESSION_UMTSRSSI85_2 = "umtsrssi85_2";
  public static final String SESSION_UMTSRSSI90_1 = "umtsrssi90_1";
  public static final String SESSION_UMTSRSSI90_2 = "umtsrssi90_2";
  public static final String SESSION_UMTSRSSI95_1 = "umtsrssi95_1";
  public static final String SESSION_UMTSRSSI95_2 = "umtsrssi95_2";
  public static final String SESSION_UMTSRSSI100_1 = "umtsrssi100_1";
  public static final String SESSION_UMTSRSSI100_2 = "umtsrssi100_2";
  public static final String SESSION_UMTSRSSI105_1 = "umtsrssi105_1";
  public static final String SESSION_UMTSRSSI105_2 = "umtsrssi105_2";
  public static final String SESSION_UMTSRSSI110_1 = "umtsrssi110_1";
  public static final String SESSION_UMTSRSSI110_2 = "umtsrssi110_2";
  public static final String SESSION_UMTSRSSI0_1 = "umtsrssi0_1";
  public static final String SESSION_UMTSRSSI0_2 = "umtsrssi0_2";

  /**
   * LTE RSRP columns run from 80 to 120 in steps of 5, which again makes nine per slot plus a 0
   * column, so they are offset from the RSSI groups, which start at 70.
   */
  public static final String SESSION_LTERSRP80_1 = "ltersrp80_1";
  public static final String SESSION_LTERSRP80_2 = "ltersrp80_2";
  public static final String SESSION_LTERSRP85_1 = "ltersrp85_1";
  public static final String SESSION_LTERSRP85_2 = "ltersrp85_2";
  public static final String SESSION_LTERSRP90_1 = "ltersrp90_1";
  public static final String SESSION_LTERSRP90_2 = "ltersrp90_2";
  public static final String SESSION_LTERSRP95_1 = "ltersrp95_1";
  public static final String SESSION_LTERSRP95_2 = "ltersrp95_2";
  public static final String SESSION_LTERSRP100_1 = "ltersrp100_1";
  public static final String SESSION_LTERSRP100_2 = "ltersrp100_2";
  public static final String SESSION_LTERSRP105_1 = "ltersrp105_1";
  public static final String SESSION_LTERSRP105_2 = "ltersrp105_2";
  public static final String SESSION_LTERSRP110_1 = "ltersrp110_1";
  public static final String SESSION_LTERSRP110_2 = "ltersrp110_2";
  public static final String SESSION_LTERSRP115_1 = "ltersrp115_1";
  public static final String SESSION_LTERSRP115_2 = "ltersrp115_2";
  public static final String SESSION_LTERSRP120_1 = "ltersrp120_1";
  public static final String SESSION_LTERSRP120_2 = "ltersrp120_2";
  public static final String SESSION_LTERSRP0_1 = "ltersrp0_1";
  public static final String SESSION_LTERSRP0_2 = "ltersrp0_2";

  /**
   * NR RSRP copies the LTE numbering, 80 to 120 by 5 plus 0, with the prefix nrrsrp in place of
   * ltersrp.
   */
  public static final String SESSION_NRRSRP80_1 = "nrrsrp80_1";
  public static final String SESSION_NRRSRP80_2 = "nrrsrp80_2";
  public static final String SESSION_NRRSRP85_1 = "nrrsrp85_1";
  public static final String SESSION_NRRSRP85_2 = "nrrsrp85_2";
  public static final String SESSION_NRRSRP90_1 = "nrrsrp90_1";
  public static final String SESSION_NRRSRP90_2 = "nrrsrp90_2";
  public static final String SESSION_NRRSRP95_1 = "nrrsrp95_1";
  public static final String SESSION_NRRSRP95_2 = "nrrsrp95_2";
  public static final String SESSION_NRRSRP100_1 = "nrrsrp100_1";
  public static final String SESSION_NRRSRP100_2 = "nrrsrp100_2";
  public static final String SESSION_NRRSRP105_1 = "nrrsrp105_1";
  public static final String SESSION_NRRSRP105_2 = "nrrsrp105_2";
  public static final String SESSION_NRRSRP110_1 = "nrrsrp110_1";
  public static final String SESSION_NRRSRP110_2 = "nrrsrp110_2";
  public static final String SESSION_NRRSRP115_1 = "nrrsrp115_1";
  public static final String SESSION_NRRSRP115_2 = "nrrsrp115_2";
  public static final String SESSION_NRRSRP120_1 = "nrrsrp120_1";
  public static final String SESSION_NRRSRP120_2 = "nrrsrp120_2";
  public static final String SESSION_NRRSRP0_1 = "nrrsrp0_1";
  public static final String SESSION_NRRSRP0_2 = "nrrsrp0_2";

  /**
   * CDMA RSSI copies the GSM numbering, 70 to 110 by 5 plus 0.
   */
  public static final String SESSION_CDMARSSI70_1 = "cdmarssi70_1";
  public static final String SESSION_CDMARSSI70_2 = "cdmarssi70_2";
  public static final String SESSION_CDMARSSI75_1 = "cdmarssi75_1";
  public static final String SESSION_CDMARSSI75_2 = "cdmarssi75_2";
  public static final String SESSION_CDMARSSI80_1 = "cdmarssi80_1";
  public static final String SESSION_CDMARSSI80_2 = "cdmarssi80_2";
  public static final String SESSION_CDMARSSI85_1 = "cdmarssi85_1";
  public static final String SESSION_CDMARSSI85_2 = "cdmarssi85_2";
  public static final String SESSION_CDMARSSI90_1 = "cdmarssi90_1";
  public static final String SESSION_CDMARSSI90_2 = "cdmarssi90_2";
  public static final String SESSION_CDMARSSI95_1 = "cdmarssi95_1";
  public static final String SESSION_CDMARSSI95_2 = "cdmarssi95_2";
  public static final String SESSION_CDMARSSI100_1 = "cdmarssi100_1";
  public static final String SESSION_CDMARSSI100_2 = "cdmarssi100_2";
  public static final String SESSION_CDMARSSI105_1 = "cdmarssi105_1";
  public static final String SESSION_CDMARSSI105_2 = "cdmarssi105_2";
  public static final String SESSION_CDMARSSI110_1 = "cdmarssi110_1";
  public static final String SESSION_CDMARSSI110_2 = "cdmarssi110_2";
  public static final String SESSION_CDMARSSI0_1 = "cdmarssi0_1";
  public static final String SESSION_CDMARSSI0_2 = "cdmarssi0_2";

  /**
   * devsw closes the session columns and follows the same _1/_2 slot pairing as the groups above.
   */
  public static final String SESSION_DEVSW_1 = "devsw_1";
  public static final String SESSION_DEVSW_2 = "devsw_2";

  // Reports (to get report by URI)
  public static final String REPORT_ID = "_id";
  /**
   * REPORT_PATH is repeated as a literal inside REPORT_CONTENT_URI, so the two must be changed
   * together.
   */
  public static final String REPORT_PATH = "reports";
  public static final String REPORT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.reports";
  public static final String REPORT_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.reports";
  /**
   * The report URI shares the authority with every other content URI here; only the final path
   * segment tells the tables apart.
   */
  public static final Uri REPORT_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/reports");

  /**
   * REPORT_REPORT has the same value, "report", as EXPORT_REPORT at the end of the class.
   */
  public static final String REPORT_REPORT = "report";
  /**
   * "sessionid" differs from the "_id" used by SESSION_ID, so a row that joins a report to its
   * session can hold both without a name clash.
   */
  public static final String REPORT_SESSIONID = "sessionid";
  public static final String REPORT_SYSTIME = "systime";
  /**
   * Location columns have no slot suffix, so one position is stored per report whatever the number
   * of slots.
   */
  public static final String REPORT_GPS = "gps";
  public static final String REPORT_LAT = "lat";
  public static final String REPORT_LONG = "long";
  public static final String REPORT_ACCUR = "accur";
  public static final String REPORT_BEARING = "bearing";
  public static final String REPORT_ALTITUDE = "altitude";
  public static final String REPORT_SPEED = "speed";
  /**
   * REPORT_SLOTS has the same string as SESSION_SLOTS.
   */
  public static final String REPORT_SLOTS = "slots";

  /**
   * From here to the end of the report columns, every name ends in _1 or _2, so a report row
   * stores the radio data of both slots side by side.
   */
  public static final String REPORT_TECH_1 = "tech_1";
  public static final String REPORT_TECH_2 = "tech_2";
  public static final String REPORT_NETTYPE_1 = "nettype_1";
  public static final String REPORT_NETTYPE_2 = "nettype_2";
  public static final String REPORT_SERVICESTATE_1 = "servicestate_1";
  public static final String REPORT_SERVICESTATE_2 = "servicestate_2";
  public static final String REPORT_ROAMING_1 = "roaming_1";
  public static final String REPORT_ROAMING_2 = "roaming_2";
  public static final String REPORT_MNCMASTER_1 = "mncmaster_1";
  public static final String REPORT_MNCMASTER_2 = "mncmaster_2";
  public static final String REPORT_MNC_1 = "mnc_1";
  public static final String REPORT_MNC_2 = "mnc_2";
  public static final String REPORT_MCC_1 = "mcc_1";
  public static final String REPORT_MCC_2 = "mcc_2";
  public static final String REPORT_NETOPNAME_1 = "netopname_1";
  public static final String REPORT_NETOPNAME_2 = "netopname_2";
  public static final String REPORT_CID_1 = "cid_1";
  public static final String REPORT_CID_2 = "cid_2";
  public static final String REPORT_LACTAC_1 = "lactac_1";
  public static final String REPORT_LACTAC_2 = "lactac_2";
  public static final String REPORT_NODEID_1 = "nodeid_1";
  public static final String REPORT_NODEID_2 = "nodeid_2";
  public static final String REPORT_BW_1 = "bw_1";
  public static final String REPORT_BW_2 = "bw_2";
  public static final String REPORT_BWLIST_1 = "bwlist_1";
  public static final String REPORT_BWLIST_2 = "bwlist_2";
  public static final String REPORT_BAND_1 = "band_1";
  public static final String REPORT_BAND_2 = "band_2";
  public static final String REPORT_ARFCN_1 = "arfcn_1";
  public static final String REPORT_ARFCN_2 = "arfcn_2";
  /**
   * bsicpscpci is a single column per slot; in export it appears as EXPORT_PSCPCI, whose value is
   * "psc_pci".
   */
  public static final String REPORT_BSICPSCPCI_1 = "bsicpscpci_1";
  public static final String REPORT_BSICPSCPCI_2 = "bsicpscpci_2";
  // NR
  public static final String REPORT_NRPCI_1 = "nrpci_1";
  /**
   * NR columns have their own names with the nr prefix rather than reusing the shared cid, lactac,
   * arfcn and band columns above, so a report can hold NR values next to them.
   */
  public static final String REPORT_NRPCI_2 = "nrpci_2";
  public static final String REPORT_NRTAC_1 = "nrtac_1";
  public static final String REPORT_NRTAC_2 = "nrtac_2";
  public static final String REPORT_NRNCI_1 = "nrnci_1";
  public static final String REPORT_NRNCI_2 = "nrnci_2";
  public static final String REPORT_NRSTATE_1 = "nrstate_1";
  public static final String REPORT_NRSTATE_2 = "nrstate_2";
  public static final String REPORT_NRARFCN_1 = "nrarfcn_1";
  public static final String REPORT_NRARFCN_2 = "nrarfcn_2";
  public static final String REPORT_NRBAND_1 = "nrband_1";
  public static final String REPORT_NRBAND_2 = "nrband_2";
  /**
   * REPORT_NRSSI is written as "nrssi"; export uses EXPORT_NRSSI, whose value is "rssi_strongest",
   * which keeps no part of that name.
   */
  public static final String REPORT_NRSSI_1 = "nrssi_1";
  public static final String REPORT_NRSSI_2 = "nrssi_2";
  public static final String REPORT_NRCSIRSRP_1 = "nrcsirsrp_1";
  public static final String REPORT_NRCSIRSRP_2 = "nrcsirsrp_2";
  public static final String REPORT_NRCSIRSRQ_1 = "nrcsirsrq_1";
  public static final String REPORT_NRCSIRSRQ_2 = "nrcsirsrq_2";
  public static final String REPORT_NRCSISINR_1 = "nrcsisinr_1";
  public static final String REPORT_NRCSISINR_2 = "nrcsisinr_2";
  public static final String REPORT_NRSSRSRP_1 = "nrssrsrp_1";
  public static final String REPORT_NRSSRSRP_2 = "nrssrsrp_2";
  public static final String REPORT_NRSSRSRQ_1 = "nrssrsrq_1";
  public static final String REPORT_NRSSRSRQ_2 = "nrssrsrq_2";
  public static final String REPORT_NRSSSINR_1 = "nrsssinr_1";
  public static final String REPORT_NRSSSINR_2 = "nrsssinr_2";

  /**
   * These signal columns are shared across technologies rather than split per technology as the
   * session histograms are.
   */
  public static final String REPORT_ECIO_1 = "ecio_1";
  public static final String REPORT_ECIO_2 = "ecio_2";
  public static final String REPORT_RSSI_1 = "rssi_1";
  public static final String REPORT_RSSI_2 = "rssi_2";
  public static final String REPORT_RSRQ_1 = "rsrq_1";
  public static final String REPORT_RSRQ_2 = "rsrq_2";
  public static final String REPORT_RSSNR_1 = "rssnr_1";
  public static final String REPORT_RSSNR_2 = "rssnr_2";
  public static final String REPORT_SLEV_1 = "slev_1";
  public static final String REPORT_SLEV_2 = "slev_2";
  /**
   * The constant name has an underscore in RSSI_EV but the value is "rssiev"; code that builds
   * names from strings must use the value, not the constant's name.
   */
  public static final String REPORT_RSSI_EV_1 = "rssiev_1";
  public static final String REPORT_RSSI_EV_2 = "rssiev_2";
  public static final String REPORT_TA_1 = "ta_1";
  public static final String REPORT_TA_2 = "ta_2";
  public static final String REPORT_DATASTATE_1 = "datastate_1";
  public static final String REPORT_DATASTATE_2 = "datastate_2";
  public static final String REPORT_DATAACT_1 = "dataact_1";
  public static final String REPORT_DATAACT_2 = "dataact_2";
  public static final String REPORT_CALLSTATE_1 = "callstate_1";
  public static final String REPORT_CALLSTATE_2 = "callstate_2";
  public static final String REPORT_SIMSTATE_1 = "simstate_1";
  public static final String REPORT_SIMSTATE_2 = "simstate_2";
  public static final String REPORT_DATARX_1 = "datarx_1";
  public static final String REPORT_DATARX_2 = "datarx_2";
  public static final String REPORT_DATATX_1 = "datatx_1";
  public static final String REPORT_DATATX_2 = "datatx_2";
  /**
   * nstrong and neighbors are per-slot summary columns; the per-technology neighbor columns follow
   * below.
   */
  public static final String REPORT_NSTRONG_1 = "nstrong_1";
  public static final String REPORT_NSTRONG_2 = "nstrong_2";
  public static final String REPORT_NEIGHBORS_1 = "neighbors_1";
  public static final String REPORT_NEIGHBORS_2 = "neighbors_2";
  public static final String REPORT_NETOPCODE_1 = "netopcode_1";
  public static final String REPORT_NETOPCODE_2 = "netopcode_2";
  /**
   * There is one neighbor column per technology and slot; export renames them to lte_neighbors,
   * umts_neighbors and so on, as the EXPORT_N* constants show.
   */
  public static final String REPORT_NLTE_1 = "nlte_1";
  public static final String REPORT_NLTE_2 = "nlte_2";
  public static final String REPORT_NUMTS_1 = "numts_1";
  public static final String REPORT_NUMTS_2 = "numts_2";
  public static final String REPORT_NGSM_1 = "ngsm_1";
  public static final String REPORT_NGSM_2 = "ngsm_2";
  public static final String REPORT_NCDMA_1 = "ncdma_1";
  public static final String REPORT_NCDMA_2 = "ncdma_2";
  public static final String REPORT_NNR_1 = "nnr_1";
  public static final String REPORT_NNR_2 = "nnr_2";

  // BTS (to get BTS by URI)
  public static final String BTS_ID = "_id";
  /**
   * BTS_PATH is repeated as a literal inside BTS_CONTENT_URI, so a rename must change both.
   */
  public static final String BTS_PATH = "bts";
  public static final String BTS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.bts";
  public static final String BTS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.bts";
  /**
   * The BTS URI follows the same AUTHORITY plus path pattern as the session and report URIs.
   */
  public static final Uri BTS_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/bts");

  /**
   * BTS columns carry no slot suffix; each BTS row describes one cell, and its tech column holds
   * the technology.
   */
  public static final String BTS_MCC = "mcc";
  public static final String BTS_MNC = "mnc";
  public static final String BTS_BAND = "band";
  public static final String BTS_ARFCN = "arfcn";
  public static final String BTS_BSICPSCPCI = "bsicpscpci";
  public static final String BTS_CID = "cid";
  public static final String BTS_LACTAC = "lactac";
  public static final String BTS_NODEID = "nodeid";
  public static final String BTS_TECH = "tech";
  public static final String BTS_SITE_NAME = "sitename";
  public static final String BTS_AZIMUTH = "azimuth";
  /**
   * The constant suffixes E and M map to the values "tiltel" and "tiltmech"; export renames them
   * to "tilt_el" and "tilt_mech".
   */
  public static final String BTS_TILT_E = "tiltel";
  public static final String BTS_TILT_M = "tiltmech";
  public static final String BTS_CELL_NAME = "cellname";
  /**
   * Cell coordinates have their own names, celllat and celllong, which differ from the report's
   * lat and long, so a row that joins a report to a BTS keeps both positions.
   */
  public static final String BTS_CELL_LAT = "celllat";
  public static final String BTS_CELL_LONG = "celllong";
  public static final String BTS_HEIGHT = "height";

  // Export (to get export data by URI)
  // Export SIM1
  public static final String EXPORT_PATH_SIM1 = "export_sim1";
  /**
   * The export entries define only a dir type and no item type, unlike sessions, reports and BTS,
   * so each export URI is given only a multi-row MIME type.
   */
  public static final String EXPORT_SIM1_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_sim1";
  /**
   * The full export URI for SIM1; the slot is chosen by path, which is why EXPORT_* column names
   * need no _1/_2 suffix.
   */
  public static final Uri EXPORT_SIM1_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/export_sim1");
  // Export SIM2
  public static final String EXPORT_PATH_SIM2 = "export_sim2";
  public static final String EXPORT_SIM2_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_sim2";
  /**
   * This SIM2 export URI is the same as the SIM1 one except that its path ends in sim2.
   */
  public static final Uri EXPORT_SIM2_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/export_sim2");
  // Export short SIM1
  public static final String EXPORT_SHORT_PATH_SIM1 = "export_short_sim1";
  public static final String EXPORT_SHORT_SIM1_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_short_sim1";
  /**
   * The short export has its own path, with a separate URI and MIME string for each SIM.
   */
  public static final Uri EXPORT_SHORT_SIM1_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/export_short_sim1");
  // Export short SIM2
  public static final String EXPORT_SHORT_PATH_SIM2 = "export_short_sim2";
  public static final String EXPORT_SHORT_SIM2_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_short_sim2";
  /**
   * Short export for SIM2: the SIM1 path with sim1 replaced by sim2.
   */
  public static final Uri EXPORT_SHORT_SIM2_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/export_short_sim2");
  // Export unique SIM1
  public static final String EXPORT_UNIQUE_PATH_SIM1 = "export_unique_sim1";
  public static final String EXPORT_UNIQUE_SIM1_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_unique_sim1";
  /**
   * Unique export has its own path, again with a separate URI and MIME string for each SIM.
   */
  public static final Uri EXPORT_UNIQUE_SIM1_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/export_unique_sim1");
  // Export unique SIM2
  public static final String EXPORT_UNIQUE_PATH_SIM2 = "export_unique_sim2";
  public static final String EXPORT_UNIQUE_SIM2_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_unique_sim2";
  public static final Uri EXPORT_UNIQUE_SIM2_CONTENT_URI = Uri.parse("content://ru.draritix.netmonitorpro.provider/export_unique_sim2");

  // Reports and BTS URI
  public static final String AUTHORITY = "ru.draritix.netmonitorpro.provider";

  // Columns in exported file
  public static final String EXPORT_SYSTIME = "sys_time";
  /**
   * Export names are mostly the report names without the slot suffix, but several are reworded:
   * systime becomes sys_time and accur becomes accuracy, so export code must map by constant, not
   * by string.
   */
  public static final String EXPORT_GPS = "gps";
  public static final String EXPORT_LAT = "lat";
  public static final String EXPORT_LONG = "long";
  public static final String EXPORT_ACCUR = "accuracy";
  public static final String EXPORT_BEARING = "bearing";
  public static final String EXPORT_ALTITUDE = "altitude";
  public static final String EXPORT_SPEED = "speed";
  public static final String EXPORT_TECH = "tech";
  public static final String EXPORT_SERVICESTATE = "service_state";
  public static final String EXPORT_CALLSTATE = "call_state";
  public static final String EXPORT_NRSTATE = "nr_state";
  public static final String EXPORT_DATASTATE = "data_state";
  public static final String EXPORT_SIMSTATE = "sim_state";
  public static final String EXPORT_DATARX = "data_rx";
  public static final String EXPORT_DATATX = "data_tx";
  public static final String EXPORT_ROAMING = "roaming";
  /**
   * EXPORT_MCC and EXPORT_MNC have the same strings as BTS_MCC and BTS_MNC, "mcc" and "mnc".
   */
  public static final String EXPORT_MCC = "mcc";
  public static final String EXPORT_MNC = "mnc";
  public static final String EXPORT_MNCMASTER = "mnc_master";
  public static final String EXPORT_BAND = "band";
  public static final String EXPORT_ARFCN = "arfcn";
  public static final String EXPORT_BW = "bw";
  public static final String EXPORT_BWLIST = "bwlist";
  /**
   * The one stored lactac column is exported under a header that joins three labels: lac, tac and
   * sid.
   */
  public static final String EXPORT_LACTAC = "lac_tac_sid";
  /**
   * The export name psc_pci drops the bsic part of the stored bsicpscpci name.
   */
  public static final String EXPORT_PSCPCI = "psc_pci";
  public static final String EXPORT_CID = "cid_bid";
  public static final String EXPORT_NODEID = "node_id_nid";
  /**
   * long_cid matches no REPORT_ or BTS_ column in this class, so its value does not come from a
   * single stored column listed here.
   */
  public static final String EXPORT_LONG_CID = "long_cid";
  public static final String EXPORT_NETOPCODE = "net_op_code";
  public static final String EXPORT_NETOPNAME = "net_op_name";
  public static final String EXPORT_NETTYPE = "net_type";
  public static final String EXPORT_SLEV = "slev";
  public static final String EXPORT_RSSI = "rssi";
  public static final String EXPORT_RSSI_EV = "rssi_ev";
  public static final String EXPORT_RSSNR = "rssnr";
  /**
   * EXPORT_ECIO has the value "ecio_ev", with an _ev suffix like EXPORT_RSSI_EV, although the
   * stored column is plain ecio.
   */
  public static final String EXPORT_ECIO = "ecio_ev";
  public static final String EXPORT_RSRQ = "rsrq";
  public static final String EXPORT_TA = "ta";

  /**
   * nstrong keeps the same name in export as in the report columns.
   */
  public static final String EXPORT_NSTRONG = "nstrong";
  public static final String EXPORT_NRSSI = "rssi_strongest";

  /**
   * Export writes neighbor columns out in full as <tech>_neighbors rather than the short n<tech>
   * report names.
   */
  public static final String EXPORT_NUMTS = "umts_neighbors";
  public static final String EXPORT_NLTE = "lte_neighbors";
  public static final String EXPORT_NGSM = "gsm_neighbors";
  public static final String EXPORT_NCDMA = "cdma_neighbors";

  /**
   * Each NR export name here is the report column name with its _1 or _2 suffix dropped, so
   * nrarfcn_1 becomes nrarfcn.
   */
  public static final String EXPORT_NRARFCN = "nrarfcn";
  public static final String EXPORT_NRNCI = "nrnci";
  public static final String EXPORT_NRPCI = "nrpci";
  public static final String EXPORT_NRTAC = "nrtac";
  public static final String EXPORT_NRCSIRSRP = "nrcsirsrp";
  public static final String EXPORT_NRCSIRSRQ = "nrcsirsrq";
  public static final String EXPORT_NRCSISINR = "nrcsisinr";
  public static final String EXPORT_NRSSRSRP = "nrssrsrp";
  public static final String EXPORT_NRSSRSRQ = "nrssrsrq";
  public static final String EXPORT_NRSSSINR = "nrsssinr";
  public static final String EXPORT_NNR = "nr_neighbors";
  /**
   * data_act adds an underscore to the report's dataact.
   */
  public static final String EXPORT_DATAACT = "data_act";

  // BTS export
  public static final String EXPORT_BTS_CELL_NAME = "cell_name";
  /**
   * BTS export columns use a cell_ prefix that keeps them apart from the report's lat and long in
   * the same exported row.
   */
  public static final String EXPORT_BTS_CELL_LAT = "cell_lat";
  public static final String EXPORT_BTS_CELL_LONG = "cell_long";

  /**
   * "azimuth" is the same string as BTS_AZIMUTH; the export does not rename it.
   */
  public static final String EXPORT_BTS_AZIMUTH = "azimuth";
  public static final String EXPORT_BTS_TILT_E = "tilt_el";
  public static final String EXPORT_BTS_TILT_M = "tilt_mech";

  /**
   * The bts_ prefix keeps this header distinct from EXPORT_BAND, whose value is "band", so a row
   * can carry both the report's band and the cell's band.
   */
  public static final String EXPORT_BTS_BAND = "bts_band";
  public static final String EXPORT_BTS_ARFCN = "bts_arfcn";
  /**
   * site_name adds an underscore to the stored sitename.
   */
  public static final String EXPORT_BTS_SITE_NAME = "site_name";

  /**
   * "height" has no bts_ prefix and is the same string as BTS_HEIGHT; no report export name here
   * is also "height".
   */
  public static final String EXPORT_BTS_HEIGHT = "height";

  /**
   * The bts_ prefix keeps this header apart from EXPORT_PSCPCI, "psc_pci", so the report's value
   * and the cell's value can sit in the same row.
   */
  public static final String EXPORT_BTS_PSCPCI = "bts_psc_pci";

  // Reports export
  public static final String EXPORT_REPORTS_NUMBER = "reports_number";
  /**
   * "report" is the same string as REPORT_REPORT, so the stored column and its export header share
   * one name.
   */
  public static final String EXPORT_REPORT = "report";
}
