/*
 * Opens and shapes the SQLite file that holds measurement sessions, per-report rows and a bts
 * table. getInstance builds one shared helper whose file sits in the app's external files
 * directory, or posts a toast and returns null when that storage is not mounted or the helper
 * cannot be built. The framework later calls onCreate for a new file, which runs three CREATE
 * steps, or onUpgrade for a file with a lower version, which applies ALTER TABLE steps inside one
 * transaction. All user messages go through a Handler on the main looper, so these callbacks may
 * run on any thread; the toasts use the static context saved by getInstance.
 */
package ru.draritix.netmonitorpro.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import ru.draritix.netmonitorpro.R;

/**
 * Lazily built singleton: the constructor is public, but getInstance is the path that picks the
 * file location and reports storage failures to the user.
 */
public class ReportsDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Log tag, the simple class name, used by every Log.e call in this class.
	 */
	private final static String TAG = ReportsDatabaseHelper.class.getSimpleName();
	/**
	 * Schema version handed to SQLiteOpenHelper, which compares it with the version stored in the
	 * file and calls onCreate for a new file or onUpgrade when the stored one is lower. onUpgrade
	 * only has branches for a target of 3, so raising this number needs a matching branch there.
	 */
	private static final int VERSION = 3;
	/**
	 * Context used by showToast. getInstance sets it on every attempt to build the helper with a
	 * non-null context, even an attempt that then fails, and nothing ever clears it.
	 */
	private static Context mContext;

	/**
	 * Table names are public so code outside this class can query the same names the CREATE
	 * statements use.
	 */
	public static final String TABLE_SESSIONS = "sessions";
	public static final String TABLE_REPORTS = "reports";
	public static final String TABLE_BTS = "bts";
	/**
	 * File name that getInstance appends to the external files directory path.
	 */
	public static final String DB_NAME = "measurementspro.sqlite";

	/**
	 * Shared instance. It stays null until a build succeeds, so a failed getInstance call is
	 * simply retried on the next call.
	 */
	private static ReportsDatabaseHelper reportsDatabaseHelper = null;
	/**
	 * Synchronized so two threads cannot both see a null instance and build two helpers on one
	 * file. A null context, or an instance that already exists, skips straight to the return, so
	 * any later context is ignored once the helper exists.
	 */
	public static synchronized ReportsDatabaseHelper getInstance(final Context context) {
		if (reportsDatabaseHelper == null && context != null) {
			mContext = context;
			File dbDir = null;

			// Only the mounted read-write state is accepted; otherwise dbDir stays null.
			// getExternalFilesDir may itself return null, and both cases reach the same null check
			// below.
			if (isExternalStorageWritable()) {
				dbDir = context.getExternalFilesDir(null);
			}

			String dbPath = null;
			if (dbDir != null) {
				dbPath = dbDir.getPath();
			}

			// Reached when storage is not mounted or no directory came back: a toast is posted and
			// null is returned without caching anything.
			if (dbPath == null) {
				// Posting to the main looper is needed because getInstance may run on a thread
				// without a Looper, where Toast.makeText would throw.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(context, R.string.db_helper_can_not_read_sd,
								Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}

			// The full path, directory plus separator plus the file name, is passed as the
			// database name, so the file is opened at that path instead of in the app's private
			// databases folder.
			dbPath += File.separator + DB_NAME;

			// The SQLiteOpenHelper constructor only records the path and version. The file is
			// opened, and onCreate or onUpgrade run, on the first getReadableDatabase or
			// getWritableDatabase call, not here.
			try {
				reportsDatabaseHelper = new ReportsDatabaseHelper(context, dbPath);
			} catch (Exception e) {
				// A constructor failure gets the same toast as missing storage, and the instance
				// stays null. The stack trace goes to standard error, not to Log.
				e.printStackTrace();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(context, R.string.db_helper_can_not_read_sd,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		// Null when a first call had a null context, when storage was unavailable, or when
		// construction threw; callers must check for null.
		return reportsDatabaseHelper;
	}

	/**
	 * Primary key name shared by all three tables; the underscore id form is the one Android
	 * cursor adapters expect.
	 */
	private static final String COLUMN_ID = "_id";

	/**
	 * Session columns shared by both slots: name, start and stop time, slot count, start and stop
	 * report id, device text and minimum and maximum latitude and longitude.
	 */
	private static final String COLUMN_SESSIONNAME = "sessionname";
	private static final String COLUMN_STARTTIME = "starttime";
	private static final String COLUMN_STOPTIME = "stoptime";
	private static final String COLUMN_SLOTS = "slots";
	private static final String COLUMN_STARTREPID = "startrepid";
	private static final String COLUMN_STOPREPID = "stoprepid";
	private static final String COLUMN_ANDROIDVER = "androidver";
	private static final String COLUMN_DEVNAME = "devname";
	private static final String COLUMN_LATMIN = "latmin";
	private static final String COLUMN_LATMAX = "latmax";
	private static final String COLUMN_LONGMIN = "longmin";
	private static final String COLUMN_LONGMAX = "longmax";

	/**
	 * Per-slot session columns with suffix _1; the _2 block below mirrors them name for name. A
	 * new column here needs its _2 twin, an entry for both in SESSIONS_TABLE_CREATE, and an
	 * upgrade step for both, or fresh and upgraded files will differ.
	 */
	private static final String COLUMN_IMEI_1 = "imei_1";
	private static final String COLUMN_DEVSW_1 = "devsw_1";
	private static final String COLUMN_SIMOPNAME_1 = "simopname_1";
	private static final String COLUMN_SIMOPCODE_1 = "simopcode_1";
	private static final String COLUMN_SIMSERIAL_1 = "simserial_1";
	private static final String COLUMN_IMSI_1 = "imsi_1";
	private static final String COLUMN_NSANRREPNUM_1 = "nsanrrepnum_1";
	private static final String COLUMN_NRREPNUM_1 = "nrrepnum_1";
	private static final String COLUMN_LTEREPNUM_1 = "lterepnum_1";
	private static final String COLUMN_UMTSREPNUM_1 = "umtsrepnum_1";
	private static final String COLUMN_GSMREPNUM_1 = "gsmrepnum_1";
	private static final String COLUMN_CDMAREPNUM_1 = "cdmarepnum_1";
	private static final String COLUMN_UNKNREPNUM_1 = "unknrepnum_1";
	private static final String COLUMN_GSMRSSI110_1 = "gsmrssi110_1";
	private static final String COLUMN_GSMRSSI105_1 = "gsmrssi105_1";
	private static final String COLUMN_GSMRSSI100_1 = "gsmrssi100_1";
	private static final String COLUMN_GSMRSSI95_1 = "gsmrssi95_1";
	private static final String COLUMN_GSMRSSI90_1 = "gsmrssi90_1";
	private static final String COLUMN_GSMRSSI85_1 = "gsmrssi85_1";
	private static final String COLUMN_GSMRSSI80_1 = "gsmrssi80_1";
	private static final String COLUMN_GSMRSSI75_1 = "gsmrssi75_1";
	private static final String COLUMN_GSMRSSI70_1 = "gsmrssi70_1";
	private static final String COLUMN_GSMRSSI0_1 = "gsmrssi0_1";
	private static final String COLUMN_UMTSRSSI110_1 = "umtsrssi110_1";
	private static final String COLUMN_UMTSRSSI105_1 = "umtsrssi105_1";
	private static final String COLUMN_UMTSRSSI100_1 = "umtsrssi100_1";
	private static final String COLUMN_UMTSRSSI95_1 = "umtsrssi95_1";
	private static final String COLUMN_UMTSRSSI90_1 = "umtsrssi90_1";
	private static final String COLUMN_UMTSRSSI85_1 = "umtsrssi85_1";
	private static final String COLUMN_UMTSRSSI80_1 = "umtsrssi80_1";
	private static final String COLUMN_UMTSRSSI75_1 = "umtsrssi75_1";
	private static final String COLUMN_UMTSRSSI70_1 = "umtsrssi70_1";
	private static final String COLUMN_UMTSRSSI0_1 = "umtsrssi0_1";
	private static final String COLUMN_LTERSRP120_1 = "ltersrp120_1";
	private static final String COLUMN_LTERSRP115_1 = "ltersrp115_1";
	private static final String COLUMN_LTERSRP110_1 = "ltersrp110_1";
	private static final String COLUMN_LTERSRP105_1 = "ltersrp105_1";
	private static final String COLUMN_LTERSRP100_1 = "ltersrp100_1";
	private static final String COLUMN_LTERSRP95_1 = "ltersrp95_1";
	private static final String COLUMN_LTERSRP90_1 = "ltersrp90_1";
	private static final String COLUMN_LTERSRP85_1 = "ltersrp85_1";
	private static final String COLUMN_LTERSRP80_1 = "ltersrp80_1";
	private static final String COLUMN_LTERSRP0_1 = "ltersrp0_1";
	private static final String COLUMN_NRRSRP120_1 = "nrrsrp120_1";
	private static final String COLUMN_NRRSRP115_1 = "nrrsrp115_1";
	private static final String COLUMN_NRRSRP110_1 = "nrrsrp110_1";
	private static final String COLUMN_NRRSRP105_1 = "nrrsrp105_1";
	private static final String COLUMN_NRRSRP100_1 = "nrrsrp100_1";
	private static final String COLUMN_NRRSRP95_1 = "nrrsrp95_1";
	private static final String COLUMN_NRRSRP90_1 = "nrrsrp90_1";
	private static final String COLUMN_NRRSRP85_1 = "nrrsrp85_1";
	private static final String COLUMN_NRRSRP80_1 = "nrrsrp80_1";
	private static final String COLUMN_NRRSRP0_1 = "nrrsrp0_1";
	private static final String COLUMN_CDMARSSI110_1 = "cdmarssi110_1";
	private static final String COLUMN_CDMARSSI105_1 = "cdmarssi105_1";
	private static final String COLUMN_CDMARSSI100_1 = "cdmarssi100_1";
	private static final String COLUMN_CDMARSSI95_1 = "cdmarssi95_1";
	private static final String COLUMN_CDMARSSI90_1 = "cdmarssi90_1";
	private static final String COLUMN_CDMARSSI85_1 = "cdmarssi85_1";
	private static final String COLUMN_CDMARSSI80_1 = "cdmarssi80_1";
	private static final String COLUMN_CDMARSSI75_1 = "cdmarssi75_1";
	private static final String COLUMN_CDMARSSI70_1 = "cdmarssi70_1";
	private static final String COLUMN_CDMARSSI0_1 = "cdmarssi0_1";

	/**
	 * Slot 2 twins of the block above, listed in the same order so the CREATE statement reads side
	 * by side.
	 */
	private static final String COLUMN_IMEI_2 = "imei_2";
	private static final String COLUMN_DEVSW_2 = "devsw_2";
	private static final String COLUMN_SIMOPNAME_2 = "simopname_2";
	private static final String COLUMN_SIMOPCODE_2 = "simopcode_2";
	private static final String COLUMN_SIMSERIAL_2 = "simserial_2";
	private static final String COLUMN_IMSI_2 = "imsi_2";
	private static final String COLUMN_NSANRREPNUM_2 = "nsanrrepnum_2";
	private static final String COLUMN_NRREPNUM_2 = "nrrepnum_2";
	private static final String COLUMN_LTEREPNUM_2 = "lterepnum_2";
	private static final String COLUMN_UMTSREPNUM_2 = "umtsrepnum_2";
	private static final String COLUMN_GSMREPNUM_2 = "gsmrepnum_2";
	private static final String COLUMN_CDMAREPNUM_2 = "cdmarepnum_2";
	private static final String COLUMN_UNKNREPNUM_2 = "unknrepnum_2";
	private static final String COLUMN_GSMRSSI110_2 = "gsmrssi110_2";
	private static final String COLUMN_GSMRSSI105_2 = "gsmrssi105_2";
	private static final String COLUMN_GSMRSSI100_2 = "gsmrssi100_2";
	private static final String COLUMN_GSMRSSI95_2 = "gsmrssi95_2";
	private static final String COLUMN_GSMRSSI90_2 = "gsmrssi90_2";
	private static final String COLUMN_GSMRSSI85_2 = "gsmrssi85_2";
	private static final String COLUMN_GSMRSSI80_2 = "gsmrssi80_2";
	private static final String COLUMN_GSMRSSI75_2 = "gsmrssi75_2";
	private static final String COLUMN_GSMRSSI70_2 = "gsmrssi70_2";
	private static final String COLUMN_GSMRSSI0_2 = "gsmrssi0_2";
	private static final String COLUMN_UMTSRSSI110_2 = "umtsrssi110_2";
	private static final String COLUMN_UMTSRSSI105_2 = "umtsrssi105_2";
	private static final String COLUMN_UMTSRSSI100_2 = "umtsrssi100_2";
	private static final String COLUMN_UMTSRSSI95_2 = "umtsrssi95_2";
	private static final String COLUMN_UMTSRSSI90_2 = "umtsrssi90_2";
	private static final String COLUMN_UMTSRSSI85_2 = "umtsrssi85_2";
	private static final String COLUMN_UMTSRSSI80_2 = "umtsrssi80_2";
	private static final String COLUMN_UMTSRSSI75_2 = "umtsrssi75_2";
	private static final String COLUMN_UMTSRSSI70_2 = "umtsrssi70_2";
	private static final String COLUMN_UMTSRSSI0_2 = "umtsrssi0_2";
	private static final String COLUMN_LTERSRP120_2 = "ltersrp120_2";
	private static final String COLUMN_LTERSRP115_2 = "ltersrp115_2";
	private static final String COLUMN_LTERSRP110_2 = "ltersrp110_2";
	private static final String COLUMN_LTERSRP105_2 = "ltersrp105_2";
	private static final String COLUMN_LTERSRP100_2 = "ltersrp100_2";
	private static final String COLUMN_LTERSRP95_2 = "ltersrp95_2";
	private static final String COLUMN_LTERSRP90_2 = "ltersrp90_2";
	private static final String COLUMN_LTERSRP85_2 = "ltersrp85_2";
	private static final String COLUMN_LTERSRP80_2 = "ltersrp80_2";
	private static final String COLUMN_LTERSRP0_2 = "ltersrp0_2";
	private static final String COLUMN_NRRSRP120_2 = "nrrsrp120_2";
	private static final String COLUMN_NRRSRP115_2 = "nrrsrp115_2";
	private static final String COLUMN_NRRSRP110_2 = "nrrsrp110_2";
	private static final String COLUMN_NRRSRP105_2 = "nrrsrp105_2";
	private static final String COLUMN_NRRSRP100_2 = "nrrsrp100_2";
	private static final String COLUMN_NRRSRP95_2 = "nrrsrp95_2";
	private static final String COLUMN_NRRSRP90_2 = "nrrsrp90_2";
	private static final String COLUMN_NRRSRP85_2 = "nrrsrp85_2";
	private static final String COLUMN_NRRSRP80_2 = "nrrsrp80_2";
	private static final String COLUMN_NRRSRP0_2 = "nrrsrp0_2";
	private static final String COLUMN_CDMARSSI110_2 = "cdmarssi110_2";
	private static final String COLUMN_CDMARSSI105_2 = "cdmarssi105_2";
	private static final String COLUMN_CDMARSSI100_2 = "cdmarssi100_2";
	private static final String COLUMN_CDMARSSI95_2 = "cdmarssi95_2";
	private static final String COLUMN_CDMARSSI90_2 = "cdmarssi90_2";
	private static final String COLUMN_CDMARSSI85_2 = "cdmarssi85_2";
	private static final String COLUMN_CDMARSSI80_2 = "cdmarssi80_2";
	private static final String COLUMN_CDMARSSI75_2 = "cdmarssi75_2";
	private static final String COLUMN_CDMARSSI70_2 = "cdmarssi70_2";
	private static final String COLUMN_CDMARSSI0_2 = "cdmarssi0_2";

	/**
	 * Session flag column; in the CREATE statement it sits among the shared session columns, right
	 * after slots.
	 */
	private static final String COLUMN_ACTIVE = "active";

	/**
	 * Report columns shared by both slots: sessionid, report number, system time, slot count and a
	 * location fix with accuracy, altitude, speed and bearing. sessionid ties a report to a
	 * session only by value; no foreign key or index is declared on it.
	 */
	private static final String COLUMN_SESSIONID = "sessionid";
	private static final String COLUMN_REPORT = "report";
	private static final String COLUMN_SYSTIME = "systime";
	private static final String COLUMN_GPS = "gps";
	private static final String COLUMN_ACCUR = "accur";
	private static final String COLUMN_LAT = "lat";
	private static final String COLUMN_LONG = "long";
	private static final String COLUMN_ALTITUDE = "altitude";
	private static final String COLUMN_SPEED = "speed";
	private static final String COLUMN_BEARING = "bearing";

	/**
	 * Per-slot report columns with suffix _1, mirrored by the _2 block. Several exist only from
	 * version 3 on and reach older files through dbUpgradeFrom2to3, while servicestate is already
	 * present in version 2 files and is added only on the path from version 1.
	 */
	private static final String COLUMN_SIMSTATE_1 = "simstate_1";
	private static final String COLUMN_SERVICESTATE_1 = "servicestate_1";
	private static final String COLUMN_NRSTATE_1 = "nrstate_1";
	private static final String COLUMN_NETOPNAME_1 = "netopname_1";
	private static final String COLUMN_NETOPCODE_1 = "netopcode_1";
	private static final String COLUMN_ROAMING_1 = "roaming_1";
	private static final String COLUMN_NETTYPE_1 = "nettype_1";
	private static final String COLUMN_CALLSTATE_1 = "callstate_1";
	private static final String COLUMN_DATASTATE_1 = "datastate_1";
	private static final String COLUMN_DATAACT_1 = "dataact_1";
	private static final String COLUMN_DATARX_1 = "datarx_1";
	private static final String COLUMN_DATATX_1 = "datatx_1";
	private static final String COLUMN_NGSM_1 = "ngsm_1";
	private static final String COLUMN_NUMTS_1 = "numts_1";
	private static final String COLUMN_NLTE_1 = "nlte_1";
	private static final String COLUMN_NNR_1 = "nnr_1";
	private static final String COLUMN_NCDMA_1 = "ncdma_1";
	/**
	 * The constant is named NNRSSI but its column text is nrssi; raw SQL must use the string
	 * value.
	 */
	private static final String COLUMN_NNRSSI_1 = "nrssi_1";
	private static final String COLUMN_TECH_1 = "tech_1";
	private static final String COLUMN_MCC_1 = "mcc_1";
	private static final String COLUMN_MNC_1 = "mnc_1";
	private static final String COLUMN_MNCMASTER_1 = "mncmaster_1";
	private static final String COLUMN_LACTAC_1 = "lactac_1";
	private static final String COLUMN_NODEID_1 = "nodeid_1";
	private static final String COLUMN_CID_1 = "cid_1";
	private static final String COLUMN_BSICPSCPCI_1 = "bsicpscpci_1";
	private static final String COLUMN_NRTAC_1 = "nrtac_1";
	private static final String COLUMN_NRNCI_1 = "nrnci_1";
	private static final String COLUMN_NRPCI_1 = "nrpci_1";
	private static final String COLUMN_NRARFCN_1 = "nrarfcn_1";
	private static final String COLUMN_RSSI_1 = "rssi_1";
	private static final String COLUMN_RSRQ_1 = "rsrq_1";
	private static final String COLUMN_RSSI_EV_1 = "rssiev_1";
	private static final String COLUMN_ECIO_1 = "ecio_1";
	private static final String COLUMN_RSSNR_1 = "rssnr_1";
	private static final String COLUMN_NRSSRSRP_1 = "nrssrsrp_1";
	private static final String COLUMN_NRSSRSRQ_1 = "nrssrsrq_1";
	private static final String COLUMN_NRSSSINR_1 = "nrsssinr_1";
	private static final String COLUMN_NRCSIRSRP_1 = "nrcsirsrp_1";
	private static final String COLUMN_NRCSIRSRQ_1 = "nrcsirsrq_1";
	private static final String COLUMN_NRCSISINR_1 = "nrcsisinr_1";
	private static final String COLUMN_SLEV_1 = "slev_1";
	private static final String COLUMN_TA_1 = "ta_1";
	private static final String COLUMN_BAND_1 = "band_1";
	private static final String COLUMN_NRBAND_1 = "nrband_1";
	private static final String COLUMN_ARFCN_1 = "arfcn_1";
	/**
	 * neighbors and bwlist are TEXT, so any list they carry is stored as a single string in each
	 * report row.
	 */
	private static final String COLUMN_NEIGHBORS_1 = "neighbors_1";
	private static final String COLUMN_NSTRONG_1 = "nstrong_1";
	private static final String COLUMN_BW_1 = "bw_1";
	private static final String COLUMN_BWLIST_1 = "bwlist_1";

	private static final String COLUMN_SIMSTATE_2 = "simstate_2";
	private static final String COLUMN_SERVICESTATE_2 = "servicestate_2";
	private static final String COLUMN_NRSTATE_2 = "nrstate_2";
	private static final String COLUMN_NETOPNAME_2 = "netopname_2";
	private static final String COLUMN_NETOPCODE_2 = "netopcode_2";
	private static final String COLUMN_ROAMING_2 = "roaming_2";
	private static final String COLUMN_NETTYPE_2 = "nettype_2";
	private static final String COLUMN_CALLSTATE_2 = "callstate_2";
	private static final String COLUMN_DATASTATE_2 = "datastate_2";
	private static final String COLUMN_DATAACT_2 = "dataact_2";
	private static final String COLUMN_DATARX_2 = "datarx_2";
	private static final String COLUMN_DATATX_2 = "datatx_2";
	private static final String COLUMN_NGSM_2 = "ngsm_2";
	private static final String COLUMN_NUMTS_2 = "numts_2";
	private static final String COLUMN_NLTE_2 = "nlte_2";
	private static final String COLUMN_NNR_2 = "nnr_2";
	private static final String COLUMN_NCDMA_2 = "ncdma_2";
	private static final String COLUMN_NNRSSI_2 = "nrssi_2";
	private static final String COLUMN_TECH_2 = "tech_2";
	private static final String COLUMN_MCC_2 = "mcc_2";
	private static final String COLUMN_MNC_2 = "mnc_2";
	private static final String COLUMN_MNCMASTER_2 = "mncmaster_2";
	private static final String COLUMN_LACTAC_2 = "lactac_2";
	private static final String COLUMN_NODEID_2 = "nodeid_2";
	private static final String COLUMN_CID_2 = "cid_2";
	private static final String COLUMN_BSICPSCPCI_2 = "bsicpscpci_2";
	private static final String COLUMN_NRTAC_2 = "nrtac_2";
	private static final String COLUMN_NRNCI_2 = "nrnci_2";
	private static final String COLUMN_NRPCI_2 = "nrpci_2";
	private static final String COLUMN_NRARFCN_2 = "nrarfcn_2";
	private static final String COLUMN_RSSI_2 = "rssi_2";
	private static final String COLUMN_RSRQ_2 = "rsrq_2";
	private static final String COLUMN_RSSI_EV_2 = "rssiev_2";
	private static final String COLUMN_ECIO_2 = "ecio_2";
	private static final String COLUMN_RSSNR_2 = "rssnr_2";
	private static final String COLUMN_NRSSRSRP_2 = "nrssrsrp_2";
	private static final String COLUMN_NRSSRSRQ_2 = "nrssrsrq_2";
	private static final String COLUMN_NRSSSINR_2 = "nrsssinr_2";
	private static final String COLUMN_NRCSIRSRP_2 = "nrcsirsrp_2";
	private static final String COLUMN_NRCSIRSRQ_2 = "nrcsirsrq_2";
	private static final String COLUMN_NRCSISINR_2 = "nrcsisinr_2";
	private static final String COLUMN_SLEV_2 = "slev_2";
	private static final String COLUMN_TA_2 = "ta_2";
	private static final String COLUMN_BAND_2 = "band_2";
	private static final String COLUMN_NRBAND_2 = "nrband_2";
	private static final String COLUMN_ARFCN_2 = "arfcn_2";
	private static final String COLUMN_NEIGHBORS_2 = "neighbors_2";
	private static final String COLUMN_NSTRONG_2 = "nstrong_2";
	private static final String COLUMN_BW_2 = "bw_2";
	private static final String COLUMN_BWLIST_2 = "bwlist_2";

	/**
	 * bts columns carry no slot suffix. The six identifying numbers here are the key of bts_index;
	 * the fields that follow hold names, a position, azimuth, height and two tilt values.
	 */
	private static final String COLUMN_TECH = "tech";
	private static final String COLUMN_MCC = "mcc";
	private static final String COLUMN_MNC = "mnc";
	private static final String COLUMN_LACTAC = "lactac";
	private static final String COLUMN_NODEID = "nodeid";
	private static final String COLUMN_CID = "cid";
	private static final String COLUMN_BSICPSCPCI = "bsicpscpci";
	private static final String COLUMN_BAND = "band";
	private static final String COLUMN_ARFCN = "arfcn";

	private static final String COLUMN_CELL_NAME = "cellname";
	private static final String COLUMN_SITE_NAME = "sitename";
	private static final String COLUMN_CELL_LAT = "celllat";
	private static final String COLUMN_CELL_LONG = "celllong";
	private static final String COLUMN_AZIMUTH = "azimuth";
	private static final String COLUMN_HEIGHT = "height";
	private static final String COLUMN_TILT_M = "tiltmech";
	private static final String COLUMN_TILT_E = "tiltel";

	/**
	 * Fresh version 3 sessions schema, built as one string when the class loads. No column
	 * declares a DEFAULT, so a value left out of an insert is NULL here, while an upgraded file
	 * gives the same column -1 or 0. sessionname is declared INTEGER, but SQLite type affinity
	 * still stores text that does not convert. The last column has no trailing comma, so a column
	 * added after it must move the comma.
	 */
	private static final String SESSIONS_TABLE_CREATE =
		"CREATE TABLE " + TABLE_SESSIONS + " (" +
		COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		COLUMN_SESSIONNAME + " INTEGER, " +
		COLUMN_STARTTIME + " INTEGER, " +
		COLUMN_STOPTIME + " INTEGER, " +
		COLUMN_SLOTS + " INTEGER, " +
		COLUMN_ACTIVE + " INTEGER, " +
		COLUMN_STARTREPID + " INTEGER, " +
		COLUMN_STOPREPID + " INTEGER, " +
		COLUMN_ANDROIDVER + " TEXT, " +
		COLUMN_DEVNAME + " TEXT, " +
		COLUMN_LATMIN + " REAL, " +
		COLUMN_LATMAX + " REAL, " +
		COLUMN_LONGMIN + " REAL, " +
		COLUMN_LONGMAX + " REAL, " +

		COLUMN_IMEI_1 + " TEXT, " +
		COLUMN_DEVSW_1 + " TEXT, " +
		COLUMN_SIMOPNAME_1 + " TEXT, " +
		COLUMN_SIMOPCODE_1 + " TEXT, " +
		COLUMN_SIMSERIAL_1 + " TEXT, " +
		COLUMN_IMSI_1 + " TEXT, " +
		COLUMN_NSANRREPNUM_1 + " INTEGER, "  +
		COLUMN_NRREPNUM_1 + " INTEGER, "  +
		COLUMN_LTEREPNUM_1 + " INTEGER, "  +
		COLUMN_UMTSREPNUM_1 + " INTEGER, "  +
		COLUMN_GSMREPNUM_1 + " INTEGER, "  +
		COLUMN_CDMAREPNUM_1 + " INTEGER, "  +
		COLUMN_UNKNREPNUM_1 + " INTEGER, "  +
		COLUMN_GSMRSSI110_1 + " INTEGER, "  +
		COLUMN_GSMRSSI105_1 + " INTEGER, "  +
		COLUMN_GSMRSSI100_1 + " INTEGER, "  +
		COLUMN_GSMRSSI95_1 + " INTEGER, "  +
		COLUMN_GSMRSSI90_1 + " INTEGER, "  +
		COLUMN_GSMRSSI85_1 + " INTEGER, "  +
		COLUMN_GSMRSSI80_1 + " INTEGER, "  +
		COLUMN_GSMRSSI75_1 + " INTEGER, "  +
		COLUMN_GSMRSSI70_1 + " INTEGER, "  +
		COLUMN_GSMRSSI0_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI110_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI105_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI100_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI95_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI90_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI85_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI80_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI75_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI70_1 + " INTEGER, "  +
		COLUMN_UMTSRSSI0_1 + " INTEGER, "  +
		COLUMN_LTERSRP120_1 + " INTEGER, "  +
		COLUMN_LTERSRP115_1 + " INTEGER, "  +
		COLUMN_LTERSRP110_1 + " INTEGER, "  +
		COLUMN_LTERSRP105_1 + " INTEGER, "  +
		COLUMN_LTERSRP100_1 + " INTEGER, "  +
		COLUMN_LTERSRP95_1 + " INTEGER, "  +
		COLUMN_LTERSRP90_1 + " INTEGER, "  +
		COLUMN_LTERSRP85_1 + " INTEGER, "  +
		COLUMN_LTERSRP80_1 + " INTEGER, "  +
		COLUMN_LTERSRP0_1 + " INTEGER, "  +
		COLUMN_NRRSRP120_1 + " INTEGER, "  +
		COLUMN_NRRSRP115_1 + " INTEGER, "  +
		COLUMN_NRRSRP110_1 + " INTEGER, "  +
		COLUMN_NRRSRP105_1 + " INTEGER, "  +
		COLUMN_NRRSRP100_1 + " INTEGER, "  +
		COLUMN_NRRSRP95_1 + " INTEGER, "  +
		COLUMN_NRRSRP90_1 + " INTEGER, "  +
		COLUMN_NRRSRP85_1 + " INTEGER, "  +
		COLUMN_NRRSRP80_1 + " INTEGER, "  +
		COLUMN_NRRSRP0_1 + " INTEGER, "  +
		COLUMN_CDMARSSI110_1 + " INTEGER, "  +
		COLUMN_CDMARSSI105_1 + " INTEGER, "  +
		COLUMN_CDMARSSI100_1 + " INTEGER, "  +
		COLUMN_CDMARSSI95_1 + " INTEGER, "  +
		COLUMN_CDMARSSI90_1 + " INTEGER, "  +
		COLUMN_CDMARSSI85_1 + " INTEGER, "  +
		COLUMN_CDMARSSI80_1 + " INTEGER, "  +
		COLUMN_CDMARSSI75_1 + " INTEGER, "  +
		COLUMN_CDMARSSI70_1 + " INTEGER, "  +
		COLUMN_CDMARSSI0_1 + " INTEGER, "  +

		COLUMN_IMEI_2 + " TEXT, " +
		COLUMN_DEVSW_2 + " TEXT, " +
		COLUMN_SIMOPNAME_2 + " TEXT, " +
		COLUMN_SIMOPCODE_2 + " TEXT, " +
		COLUMN_SIMSERIAL_2 + " TEXT, " +
		COLUMN_IMSI_2 + " TEXT, " +
		COLUMN_NSANRREPNUM_2 + " INTEGER, "  +
		COLUMN_NRREPNUM_2 + " INTEGER, "  +
		COLUMN_LTEREPNUM_2 + " INTEGER, "  +
		COLUMN_UMTSREPNUM_2 + " INTEGER, "  +
		COLUMN_GSMREPNUM_2 + " INTEGER, "  +
		COLUMN_CDMAREPNUM_2 + " INTEGER, "  +
		COLUMN_UNKNREPNUM_2 + " INTEGER, "  +
		COLUMN_GSMRSSI110_2 + " INTEGER, "  +
		COLUMN_GSMRSSI105_2 + " INTEGER, "  +
		COLUMN_GSMRSSI100_2 + " INTEGER, "  +
		COLUMN_GSMRSSI95_2 + " INTEGER, "  +
		COLUMN_GSMRSSI90_2 + " INTEGER, "  +
		COLUMN_GSMRSSI85_2 + " INTEGER, "  +
		COLUMN_GSMRSSI80_2 + " INTEGER, "  +
		COLUMN_GSMRSSI75_2 + " INTEGER, "  +
		COLUMN_GSMRSSI70_2 + " INTEGER, "  +
		COLUMN_GSMRSSI0_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI110_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI105_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI100_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI95_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI90_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI85_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI80_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI75_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI70_2 + " INTEGER, "  +
		COLUMN_UMTSRSSI0_2 + " INTEGER, "  +
		COLUMN_LTERSRP120_2 + " INTEGER, "  +
		COLUMN_LTERSRP115_2 + " INTEGER, "  +
		COLUMN_LTERSRP110_2 + " INTEGER, "  +
		COLUMN_LTERSRP105_2 + " INTEGER, "  +
		COLUMN_LTERSRP100_2 + " INTEGER, "  +
		COLUMN_LTERSRP95_2 + " INTEGER, "  +
		COLUMN_LTERSRP90_2 + " INTEGER, "  +
		COLUMN_LTERSRP85_2 + " INTEGER, "  +
		COLUMN_LTERSRP80_2 + " INTEGER, "  +
		COLUMN_LTERSRP0_2 + " INTEGER, "  +
		COLUMN_NRRSRP120_2 + " INTEGER, "  +
		COLUMN_NRRSRP115_2 + " INTEGER, "  +
		COLUMN_NRRSRP110_2 + " INTEGER, "  +
		COLUMN_NRRSRP105_2 + " INTEGER, "  +
		COLUMN_NRRSRP100_2 + " INTEGER, "  +
		COLUMN_NRRSRP95_2 + " INTEGER, "  +
		COLUMN_NRRSRP90_2 + " INTEGER, "  +
		COLUMN_NRRSRP85_2 + " INTEGER, "  +
		COLUMN_NRRSRP80_2 + " INTEGER, "  +
		COLUMN_NRRSRP0_2 + " INTEGER, "  +
		COLUMN_CDMARSSI110_2 + " INTEGER, "  +
		COLUMN_CDMARSSI105_2 + " INTEGER, "  +
		COLUMN_CDMARSSI100_2 + " INTEGER, "  +
		COLUMN_CDMARSSI95_2 + " INTEGER, "  +
		COLUMN_CDMARSSI90_2 + " INTEGER, "  +
		COLUMN_CDMARSSI85_2 + " INTEGER, "  +
		COLUMN_CDMARSSI80_2 + " INTEGER, "  +
		COLUMN_CDMARSSI75_2 + " INTEGER, "  +
		COLUMN_CDMARSSI70_2 + " INTEGER, "  +
		COLUMN_CDMARSSI0_2 + " INTEGER" +
		");";

	/**
	 * Fresh version 3 reports schema. Any column added here must also be added in dbUpgradeFrom2to3,
	 * or in a new upgrade step, or upgraded files will lack it. The reverse also holds: every
	 * upgrade column must appear here.
	 */
	private static final String REPORTS_TABLE_CREATE =
		"CREATE TABLE " + TABLE_REPORTS + " (" +
		COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		COLUMN_SESSIONID + " INTEGER, " +
		COLUMN_REPORT + " INTEGER, " +
		COLUMN_SYSTIME + " INTEGER, " +
		COLUMN_SLOTS + " INTEGER, " +
		COLUMN_GPS + " INTEGER, " +
		COLUMN_ACCUR + " INTEGER, " +
		COLUMN_LAT + " REAL, " +
		COLUMN_LONG + " REAL, " +
		COLUMN_ALTITUDE + " REAL, " +
		COLUMN_SPEED + " REAL, " +
		COLUMN_BEARING + " REAL, " +

		COLUMN_SIMSTATE_1 + " INTEGER, " +
		COLUMN_SERVICESTATE_1 + " INTEGER, " +
		COLUMN_NRSTATE_1 + " INTEGER, " +
		COLUMN_NETOPNAME_1 + " TEXT, " +
		COLUMN_NETOPCODE_1 + " TEXT, " +
		COLUMN_ROAMING_1 + " INTEGER, "  +
		COLUMN_NETTYPE_1 + " INTEGER, "  +
		COLUMN_CALLSTATE_1 + " INTEGER, "  +
		COLUMN_DATASTATE_1 + " INTEGER, "  +
		COLUMN_DATAACT_1 + " INTEGER, "  +
		COLUMN_DATARX_1 + " INTEGER, "  +
		COLUMN_DATATX_1 + " INTEGER, "  +
		COLUMN_NGSM_1 + " INTEGER, "  +
		COLUMN_NUMTS_1 + " INTEGER, "  +
		COLUMN_NLTE_1 + " INTEGER, "  +
		COLUMN_NNR_1 + " INTEGER, "  +
		COLUMN_NCDMA_1 + " INTEGER, "  +
		COLUMN_NNRSSI_1 + " INTEGER, "  +

		COLUMN_TECH_1 + " INTEGER, "  +
		COLUMN_MCC_1 + " INTEGER, "  +
		COLUMN_MNC_1 + " INTEGER, "  +
		COLUMN_MNCMASTER_1 + " INTEGER, "  +
		COLUMN_LACTAC_1 + " INTEGER, "  +
		COLUMN_NODEID_1 + " INTEGER, "  +
		COLUMN_CID_1 + " INTEGER, "  +
		COLUMN_BSICPSCPCI_1 + " INTEGER, "  +
		COLUMN_NRTAC_1 + " INTEGER, "  +
		COLUMN_NRNCI_1 + " INTEGER, "  +
		COLUMN_NRPCI_1 + " INTEGER, "  +
		COLUMN_NRARFCN_1 + " INTEGER, "  +
		COLUMN_RSSI_1 + " INTEGER, "  +
		COLUMN_RSRQ_1 + " INTEGER, "  +
		COLUMN_RSSI_EV_1 + " INTEGER, "  +
		COLUMN_ECIO_1 + " INTEGER, "  +
		COLUMN_RSSNR_1 + " INTEGER, "  +
		COLUMN_NRSSRSRP_1 + " INTEGER, " +
		COLUMN_NRSSRSRQ_1 + " INTEGER, " +
		COLUMN_NRSSSINR_1 + " INTEGER, " +
		COLUMN_NRCSIRSRP_1 + " INTEGER, " +
		COLUMN_NRCSIRSRQ_1 + " INTEGER, " +
		COLUMN_NRCSISINR_1 + " INTEGER, " +
		COLUMN_SLEV_1 + " INTEGER, "  +
		COLUMN_TA_1 + " INTEGER, "  +
		COLUMN_BAND_1 + " TEXT, "  +
		COLUMN_NRBAND_1 + " TEXT, "  +
		COLUMN_ARFCN_1 + " INTEGER, "  +
		COLUMN_NEIGHBORS_1 + " TEXT, "  +
		COLUMN_NSTRONG_1 + " INTEGER, "  +
		COLUMN_BW_1 + " INTEGER, "  +
		COLUMN_BWLIST_1 + " TEXT, " +

		COLUMN_SIMSTATE_2 + " INTEGER, " +
		COLUMN_SERVICESTATE_2 + " INTEGER, " +
		COLUMN_NRSTATE_2 + " INTEGER, " +
		COLUMN_NETOPNAME_2 + " TEXT, " +
		COLUMN_NETOPCODE_2 + " TEXT, " +
		COLUMN_ROAMING_2 + " INTEGER, "  +
		COLUMN_NETTYPE_2 + " INTEGER, "  +
		COLUMN_CALLSTATE_2 + " INTEGER, "  +
		COLUMN_DATASTATE_2 + " INTEGER, "  +
		COLUMN_DATAACT_2 + " INTEGER, "  +
		COLUMN_DATARX_2 + " INTEGER, "  +
		COLUMN_DATATX_2 + " INTEGER, "  +
		COLUMN_NGSM_2 + " INTEGER, "  +
		COLUMN_NUMTS_2 + " INTEGER, "  +
		COLUMN_NLTE_2 + " INTEGER, "  +
		COLUMN_NNR_2 + " INTEGER, "  +
		COLUMN_NCDMA_2 + " INTEGER, "  +
		COLUMN_NNRSSI_2 + " INTEGER, "  +

		COLUMN_TECH_2 + " INTEGER, "  +
		COLUMN_MCC_2 + " INTEGER, "  +
		COLUMN_MNC_2 + " INTEGER, "  +
		COLUMN_MNCMASTER_2 + " INTEGER, "  +
		COLUMN_LACTAC_2 + " INTEGER, "  +
		COLUMN_NODEID_2 + " INTEGER, "  +
		COLUMN_CID_2 + " INTEGER, "  +
		COLUMN_BSICPSCPCI_2 + " INTEGER, "  +
		COLUMN_NRTAC_2 + " INTEGER, "  +
		COLUMN_NRNCI_2 + " INTEGER, "  +
		COLUMN_NRPCI_2 + " INTEGER, "  +
		COLUMN_NRARFCN_2 + " INTEGER, "  +
		COLUMN_RSSI_2 + " INTEGER, "  +
		COLUMN_RSRQ_2 + " INTEGER, "  +
		COLUMN_RSSI_EV_2 + " INTEGER, "  +
		COLUMN_ECIO_2 + " INTEGER, "  +
		COLUMN_RSSNR_2 + " INTEGER, "  +
		COLUMN_NRSSRSRP_2 + " INTEGER, " +
		COLUMN_NRSSRSRQ_2 + " INTEGER, " +
		COLUMN_NRSSSINR_2 + " INTEGER, " +
		COLUMN_NRCSIRSRP_2 + " INTEGER, " +
		COLUMN_NRCSIRSRQ_2 + " INTEGER, " +
		COLUMN_NRCSISINR_2 + " INTEGER, " +
		COLUMN_SLEV_2 + " INTEGER, "  +
		COLUMN_TA_2 + " INTEGER, "  +
		COLUMN_BAND_2 + " TEXT, "  +
		COLUMN_NRBAND_2 + " TEXT, "  +
		COLUMN_ARFCN_2 + " INTEGER, "  +
		COLUMN_NEIGHBORS_2 + " TEXT, "  +
		COLUMN_NSTRONG_2 + " INTEGER, " +
		COLUMN_BW_2 + " INTEGER, "  +
		COLUMN_BWLIST_2 + " TEXT" +
		");";

	/**
	 * Opens nothing by itself; the null factory means default cursors. getInstance builds the
	 * external-storage dbPath passed here.
	 */
	public ReportsDatabaseHelper(Context context, String dbPath) {
		super(context, dbPath, null, VERSION);
	}

	/**
	 * Called by the framework the first time a database is requested from a file that has no
	 * version yet. Each statement has its own try, so a failed sessions table still lets reports
	 * and bts be attempted; every failure is logged and shown as a toast, but no exception leaves
	 * this method.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			database.execSQL(SESSIONS_TABLE_CREATE);
		} catch (SQLException e) {
			Log.e(TAG, "SQL Exeption " + e);
			showToast(R.string.db_helper_can_not_create_table_sessions);
		}
		try {
			database.execSQL(REPORTS_TABLE_CREATE);
		} catch (SQLException e) {
			Log.e(TAG, "SQL Exeption " + e);
			showToast(R.string.db_helper_can_not_create_table_reports);
		}
		// bts comes last and handles its own errors, including those of its two indexes.
		createBtsTable(database);
	}

	/**
	 * Builds the bts table and its two indexes with one StringBuilder, cleared with setLength(0)
	 * before each statement so no text carries over. The index steps only log: if the table step
	 * failed, both index steps fail too, and only the table failure reaches the user as a toast.
	 */
	private void createBtsTable(SQLiteDatabase database) {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("CREATE TABLE ")
			.append(TABLE_BTS)
			.append(" ( ")
			.append(COLUMN_ID)
			.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(COLUMN_TECH)
			.append(" INTEGER, ")
			.append(COLUMN_MCC)
			.append(" INTEGER, ")
			.append(COLUMN_MNC)
			.append(" INTEGER, ")
			.append(COLUMN_LACTAC)
			.append(" INTEGER, ")
			.append(COLUMN_NODEID)
			.append(" INTEGER, ")
			.append(COLUMN_CID)
			.append(" INTEGER, ")
			.append(COLUMN_BSICPSCPCI)
			.append(" INTEGER, ")
			.append(COLUMN_BAND)
			.append(" TEXT, ")
			.append(COLUMN_ARFCN)
			.append(" INTEGER, ")
			.append(COLUMN_SITE_NAME)
			.append(" TEXT, ")
			.append(COLUMN_CELL_LAT)
			.append(" REAL, ")
			.append(COLUMN_CELL_LONG)
			.append(" REAL, ")
			.append(COLUMN_CELL_NAME)
			.append(" TEXT, ")
			.append(COLUMN_AZIMUTH)
			.append(" REAL, ")
			.append(COLUMN_HEIGHT)
			.append(" REAL, ")
			.append(COLUMN_TILT_M)
			.append(" REAL, ")
			.append(COLUMN_TILT_E)
			.append(" REAL");
		// Closes the column list; the last column above has no trailing comma.
		stringBuilder.append(")");
		try {
			database.execSQL(stringBuilder.toString());
		} catch (SQLException e) {
			Log.e(TAG, "SQL Exeption " + e);
			showToast(R.string.db_helper_can_not_create_table_bts);
		}

		stringBuilder.setLength(0);
		// bts_index covers tech, mcc, mnc, lactac, nodeid and cid in that order. SQLite can use it
		// for lookups that fix a leading run of these columns, such as tech, mcc and mnc, but not
		// for one on cid alone.
		stringBuilder.append("CREATE INDEX ")
			.append(TABLE_BTS)
			.append("_index")
			.append(" ON ")
			.append(TABLE_BTS)
			.append(" (")
			.append(COLUMN_TECH)
			.append(",")
			.append(COLUMN_MCC)
			.append(",")
			.append(COLUMN_MNC)
			.append(",")
			.append(COLUMN_LACTAC)
			.append(",")
			.append(COLUMN_NODEID)
			.append(",")
			.append(COLUMN_CID)
			.append(");");

		try {
			database.execSQL(stringBuilder.toString());
		} catch (SQLException e) {
			Log.e(TAG, "SQL Exeption " + e);
		}

		stringBuilder.setLength(0);
		// bts_geo_index is on celllat then celllong, so it serves a latitude range filter; a
		// condition on longitude alone cannot seek through it.
		stringBuilder.append("CREATE INDEX ")
			.append(TABLE_BTS)
			.append("_geo_index")
			.append(" ON ")
			.append(TABLE_BTS)
			.append(" (")
			.append(COLUMN_CELL_LAT)
			.append(",")
			.append(COLUMN_CELL_LONG)
			.append(");");

		try {
			database.execSQL(stringBuilder.toString());
		} catch (SQLException e) {
			Log.e(TAG, "SQL Exeption " + e);
		}
	}

	/**
	 * Called when the stored version is lower than VERSION. Only a target of 3 from 1 or from 2 is
	 * handled; any other pair falls through both branches and changes nothing, and the framework
	 * still records the new version once this returns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// A version 1 database is brought straight to the current version
		if (newVersion == 3 && oldVersion == 1) {
			// The start toast is posted before any work begins. If this runs on the main thread,
			// it appears only after the upgrade ends.
			showToast(R.string.db_helper_start_db_upgrade);
			// Groups every ALTER on this path. If any statement throws, setTransactionSuccessful
			// is skipped, endTransaction in finally rolls them all back, and the exception leaves
			// onUpgrade without the stop toast.
			database.beginTransaction();
			try {
				// Version 1 files lack servicestate for both slots. These two steps plus
				// dbUpgradeFrom2to3 give the same columns as the path from version 2. Existing
				// rows read -1 in both new columns.
				database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_SERVICESTATE_1 + " INTEGER DEFAULT -1");
				database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_SERVICESTATE_2 + " INTEGER DEFAULT -1");

				dbUpgradeFrom2to3(database);

				// Must stay after the last ALTER: once it is marked successful, endTransaction
				// commits, so a later failure would still keep partial changes.
				database.setTransactionSuccessful();
				showToast(R.string.db_helper_stop_db_upgrade);
			} finally {
				// endTransaction runs even on an exception, so the transaction is never left open
				// on this connection.
				database.endTransaction();
			}
		} else if (newVersion == 3 && oldVersion == 2) {
			showToast(R.string.db_helper_start_db_upgrade);
			// Logs, at error level, the name of the thread that runs the upgrade, both before and
			// after the transaction.
			Log.e(TAG, "!!!!! before transaction " + Thread.currentThread().getName());
			database.beginTransaction();
			try {
				// The only step needed from version 2; its commit and rollback rules match the
				// branch above.
				dbUpgradeFrom2to3(database);

				database.setTransactionSuccessful();
				showToast(R.string.db_helper_stop_db_upgrade);
			} finally {
				database.endTransaction();
				Log.e(TAG, "!!!!! after transaction " + Thread.currentThread().getName());
			}
		}
	}

	/**
	 * Adds every column that version 3 has and version 2 lacks: bw, bwlist, nrstate, nnr, nstrong,
	 * mncmaster and the NR cell and signal columns for both slots in reports, then NR report
	 * counts and nrrsrp columns for both slots in sessions. ADD COLUMN appends at the end of the
	 * table, so an upgraded table has a different column order from a fresh one; read columns by
	 * name. A column that already exists makes ADD COLUMN fail, so this step must run once per
	 * file, which the version check ensures.
	 */
	private void dbUpgradeFrom2to3(SQLiteDatabase database) {
		// Existing rows take the DEFAULT as their value: every report written before the upgrade
		// reads -1 in bw_1.
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_BW_1 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_BWLIST_1 + " TEXT DEFAULT ''");

		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSTATE_1 + " INTEGER DEFAULT -1");
		// Old rows read 0 in nnr_1 and nstrong_1, unlike the -1 that nrstate_1 gets just above, so
		// each column's default must be handled on its own.
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NNR_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NSTRONG_1 + " INTEGER DEFAULT 0");

		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_MNCMASTER_1 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRTAC_1 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRNCI_1 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRPCI_1 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRARFCN_1 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRBAND_1 + " TEXT DEFAULT ''");
		// The NR signal columns default to 0, so an old row reads 0 for them, the same as a row
		// where 0 was stored.
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSSRSRP_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSSRSRQ_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSSSINR_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRCSIRSRP_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRCSIRSRQ_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRCSISINR_1 + " INTEGER DEFAULT 0");

		// Slot 2 repeats the slot 1 columns and defaults above, in the same order.
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_BW_2 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_BWLIST_2 + " TEXT DEFAULT ''");

		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSTATE_2 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NNR_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NSTRONG_2 + " INTEGER DEFAULT 0");

		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_MNCMASTER_2 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRTAC_2 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRNCI_2 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRPCI_2 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRARFCN_2 + " INTEGER DEFAULT -1");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRBAND_2 + " TEXT DEFAULT ''");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSSRSRP_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSSRSRQ_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRSSSINR_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRCSIRSRP_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRCSIRSRQ_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_REPORTS + " ADD COLUMN " + COLUMN_NRCSISINR_2 + " INTEGER DEFAULT 0");

		// Session columns come next; each existing session gets 0 in every added column.
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NSANRREPNUM_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRREPNUM_1 + " INTEGER DEFAULT 0");
		// These columns are added from 0 up to 120, the reverse of the order in
		// SESSIONS_TABLE_CREATE, so fresh and upgraded files only look alike when read by column
		// name.
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP0_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP80_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP85_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP90_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP95_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP100_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP105_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP110_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP115_1 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP120_1 + " INTEGER DEFAULT 0");

		// Slot 2 session columns, added in the same order and with the same defaults as slot 1.
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NSANRREPNUM_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRREPNUM_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP0_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP80_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP85_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP90_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP95_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP100_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP105_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP110_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP115_2 + " INTEGER DEFAULT 0");
		database.execSQL("ALTER TABLE " + TABLE_SESSIONS + " ADD COLUMN " + COLUMN_NRRSRP120_2 + " INTEGER DEFAULT 0");
	}

	/**
	 * Posts a toast for a string resource id to the main looper, so onCreate and onUpgrade can
	 * call it from whichever thread opened the database. It reads the static mContext, not any
	 * field of this instance.
	 */
	private void showToast(final int errorResourceId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Runs later on the main thread, so the message shows only after the work that
				// thread is doing ends.
				Toast.makeText(mContext, errorResourceId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		// MEDIA_MOUNTED is the only read-write state. Read-only, removed and unmounted states all
		// return false, which makes getInstance fail before it builds any path.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
}
