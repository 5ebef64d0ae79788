/*
 * Keeps one shared object that reads and writes the app's report database through the
 * ContentResolver and turns each new cell measurement into a broadcast and, during a recording
 * session, a stored row. requestData drives the main path: getAndStoreData picks the newest active
 * session, then storeAllData takes a fresh Report from CellDataProcessor, fills it in from the
 * base-station table, broadcasts it, and, only if a session is active, inserts it and rewrites
 * that session's counters and histograms in one batch. A session finds its reports through
 * startrepid and stoprepid, and loadReports reads that id range back. Most instance methods are
 * synchronized on the singleton, so the store path and the loaders don't interleave inside this
 * object.
 */
package ru.draritix.netmonitorpro.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashSet;

import ru.draritix.netmonitorpro.App;
import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.provider.ReportsContentProvider;
import ru.draritix.netmonitorpro.provider.ReportsProFields;

/**
 * Builds on DataSource, which provides mHandler, notifyListener and the SESSION_UPDATED and
 * DATA_ADDED codes used below. Get the object only through getInstance, because the constructor is
 * private.
 */
public class ContentDataSource extends DataSource {

    /**
     * The lazily created process-wide instance. It is guarded by the class lock that getInstance
     * takes.
     */
    private static ContentDataSource mContentDataSource;

    /**
     * Callers on any thread get the same object. The static synchronized lock ensures two first
     * calls cannot build two instances. The Context passed by later callers is ignored, because
     * only the first call reaches the constructor.
     */
    public static synchronized ContentDataSource getInstance(Context appContext) {
        if (mContentDataSource == null) {
            mContentDataSource = new ContentDataSource(appContext);
        }
        return mContentDataSource;
    }

    /**
     * Action of the in-package broadcast that storeAllData sends after every measurement, whether
     * or not a session is recording.
     */
    public static final String BROADCAST_CELL_DATA = "ru.draritix.netmonitorpro.action.CELL_DATA";

    /**
     * Keys of the extras attached to the cell-data broadcast. Receivers must read with these exact
     * strings: the report, the neighbor lists of slot 1 and slot 2, the looked-up base-station
     * records and the SIM operator names.
     */
    public static final String REPORT = "Report";
    public static final String NEIGHBORS1 = "Neighbors1";
    public static final String BTS_RECORD1 = "BtsRecord1";
    public static final String OPERATOR_NAME1 = "OperatorName1";
    public static final String NEIGHBORS2 = "Neighbors2";
    public static final String BTS_RECORD2 = "BtsRecord2";
    public static final String OPERATOR_NAME2 = "OperatorName2";
    public static final String CELL_NAME = "CellName";

    /**
     * The log tag is taken from the runtime class name, so the messages logged below carry the
     * simple class name.
     */
    private final String TAG = getClass().getSimpleName();

    private Context mAppContext;
    private ContentResolver mContentResolver;
    /**
     * Supplies the BTS matching mode (isBtsNoLacTac) and the network location precision that
     * storeAllData passes to isLocationOk.
     */
    private Settings mSettings;
    /**
     * Source of every Report, neighbor list, SIM operator name and initial session data.
     * storeAllData must call getCellData before reading the report and neighbors.
     */
    private CellDataProcessor mCellDataProcessor;

    /**
     * Snapshot of all sessions, replaced on every getAndStoreData call. No other method reads it,
     * so it can be stale between calls.
     */
    private ArrayList<Session> mSessions;

    /**
     * Stores the application context rather than the caller's context, so the singleton does not
     * keep an Activity alive. The resolver, settings and processor are fetched once here and
     * reused for the life of the process.
     */
    private ContentDataSource(Context context) {
        mAppContext = context.getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);
        mContentResolver = mAppContext.getContentResolver();
        mCellDataProcessor = CellDataProcessor.getInstance(mAppContext);
    }

    /**
     * Returns every session row in the provider's default order. The result is never null: a null
     * cursor, an empty table or any exception gives an empty list, and the exception is only
     * logged. The cursor is closed in finally on every path.
     */
    public synchronized ArrayList<Session> loadSessions() {
        ArrayList<Session> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection, selection and sort order ask the provider for all columns of all
            // sessions.
            cursor = mContentResolver.query(ReportsProFields.SESSION_CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(ReportsContentProvider.getSessionFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception encountered while loadSessions: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the reports whose _id lies in the inclusive range, in ascending id order. A new
     * session keeps both ids at -1 until its first report is stored, so the range -1..-1 matches
     * nothing and gives an empty list. Failures are logged and also give an empty or partial list.
     */
    public synchronized ArrayList<Report> loadReports(long sessionStartRepId, long sessionStopRepId) {
        ArrayList<Report> result = new ArrayList<>();
        // Because BETWEEN is inclusive, start 10 and stop 14 give "_id BETWEEN 10 AND 14", which
        // matches up to five rows.
        String selectionString = "_id BETWEEN "
                + sessionStartRepId
                + " AND "
                + sessionStopRepId;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(ReportsProFields.REPORT_CONTENT_URI, null,
                    selectionString, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(ReportsContentProvider.getReportFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception encountered while loadReports: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Looks up the serving cell of slot 1 or 2 in the BTS table. It returns null when the report
     * or its identity fields are missing, when no row matches or when the query throws. The match
     * always uses tech, mcc, mnc and cid. It adds nodeid for tech 3 and 4, or lactac for the other
     * techs except 5 when the BTS-no-LAC/TAC setting is off.
     */
    public synchronized BtsRecord loadBtsRecord(Report report, int slot) {
        BtsRecord result = null;
        // Integer.MAX_VALUE, Long.MAX_VALUE and -1 are treated as unset here. A cell qualifies
        // with either a classic cid or an NR NCI, so a tech 5 cell with only an NCI still gets a
        // lookup.
        if (report != null
                && report.getTech(slot) != -1
                && report.getMcc(slot) != Integer.MAX_VALUE
                && report.getMnc(slot) != Integer.MAX_VALUE
                && (report.getCid(slot) != Integer.MAX_VALUE
                || report.getNrNci(slot) != Long.MAX_VALUE)
                ) {
            StringBuilder selection = new StringBuilder("tech=");
            selection.append(report.getTech(slot));
            selection.append(" AND ");
            selection.append("mcc=");
            selection.append(report.getMcc(slot));
            selection.append(" AND ");
            selection.append("mnc=");
            selection.append(report.getMnc(slot));
            selection.append(" AND ");
            // Tech 3 and 4 rows are told apart by node id, and the LAC/TAC filter is then left out
            // entirely. For example, tech 3, mcc 250, mnc 1, node 12345, cid 7 gives "tech=3 AND
            // mcc=250 AND mnc=1 AND nodeid=12345 AND cid=7 ".
            if (report.getTech(slot) == 3
                    || report.getTech(slot) == 4) {
                selection.append("nodeid=");
                selection.append(report.getNodeId(slot));
                selection.append(" AND ");
            } else if (!mSettings.isBtsNoLacTac() && report.getTech(slot) != 5) {
                selection.append("lactac=");
                selection.append(report.getLacTac(slot));
                selection.append(" AND ");
            }
            // For tech 5 the cid column is compared with the long NR cell identity. Every other
            // tech compares it with the int cid.
            if (report.getTech(slot) == 5) {
                selection.append("cid=");
                selection.append(report.getNrNci(slot));
                selection.append(" ");
            } else {
                selection.append("cid=");
                selection.append(report.getCid(slot));
                selection.append(" ");
            }
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null,
                        selection.toString(), null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = ReportsContentProvider.getBtsRecordFromCursor(cursor);
                    // With the setting on, the query can return several rows. The first row is the
                    // fallback, and each row whose lactac equals the report's replaces it, so the
                    // last matching row wins. If no row matches, the first row is returned.
                    if (mSettings.isBtsNoLacTac()) {
                        do {
                            BtsRecord temp = ReportsContentProvider.getBtsRecordFromCursor(cursor);
                            if (temp.getLacTac() == report.getLacTac(slot)) {
                                result = temp;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception encountered while loadBtsRecord: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns every cell of the same site (same site name, mcc and mnc), sorted by azimuth. It
     * returns null, not an empty list, when the record is null, has no site name, or has an mcc or
     * mnc of -1. A query failure gives an empty or partial list.
     */
    public synchronized ArrayList<BtsRecord> loadSiteBtsRecords(BtsRecord btsRecord) {
        ArrayList<BtsRecord> result = new ArrayList<>();
        if (btsRecord != null
                && btsRecord.getSiteName() != null
                && btsRecord.getSiteName().length() > 0
                && btsRecord.getMcc() != -1
                && btsRecord.getMnc() != -1) {
            StringBuilder selection = new StringBuilder("sitename=");
            selection.append(" ");
            // sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so
            // a site name containing an apostrophe still forms a valid literal.
            selection.append(DatabaseUtils.sqlEscapeString(btsRecord.getSiteName()));
            selection.append(" AND ");
            selection.append("mcc=");
            selection.append(btsRecord.getMcc());
            selection.append(" AND ");
            selection.append("mnc=");
            selection.append(btsRecord.getMnc());
            selection.append(" ");
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null,
                        selection.toString(), null, "azimuth");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        result.add(ReportsContentProvider.getBtsRecordFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception encountered while loadSiteBtsRecords: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // This null is the only way a caller can tell "no usable site key" apart from "site
            // has no rows", which gives an empty list.
            return null;
        }
        return result;
    }

    /**
     * Returns the BTS rows of one operator (bMcc, bMnc) whose coordinates lie strictly inside the
     * given bounds, sorted by azimuth. Null bounds or corners give null. An empty area or a query
     * failure gives an empty list.
     */
    public synchronized ArrayList<BtsRecord> loadAreaBtsRecords(LatLngBounds latLngBounds,
                                                                final int bMcc,
                                                                final int bMnc) {
        ArrayList<BtsRecord> result = new ArrayList<>();
        if (latLngBounds != null
                && latLngBounds.southwest != null
                && latLngBounds.northeast != null) {
            // The comparisons are strict, so a cell lying exactly on an edge is excluded. The
            // whole predicate has the shape "celllat>S AND celllat<N AND celllong>W AND celllong<E
            // AND mcc=M AND mnc=K ".
            StringBuilder selection = new StringBuilder("celllat>");
            selection.append(latLngBounds.southwest.latitude);
            selection.append(" AND ");
            selection.append("celllat<");
            selection.append(latLngBounds.northeast.latitude);
            selection.append(" AND ");
            selection.append("celllong>");
            selection.append(latLngBounds.southwest.longitude);
            selection.append(" AND ");
            selection.append("celllong<");
            selection.append(latLngBounds.northeast.longitude);
            selection.append(" AND ");
            selection.append("mcc=");
            selection.append(bMcc);
            selection.append(" AND ");
            selection.append("mnc=");
            selection.append(bMnc);
            selection.append(" ");
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null,
                        selection.toString(), null, "azimuth");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        result.add(ReportsContentProvider.getBtsRecordFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception encountered while loadAreaBtsRecords: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // Returns null, not an empty list, when the bounds are incomplete, as
            // loadSiteBtsRecords does.
            return null;
        }
        return result;
    }

    /**
     * Runs a WHERE clause built by the caller against the BTS table, sorted by site name. A null
     * or empty clause returns null. The result holds at most 5000 records.
     */
    public ArrayList<BtsRecord> loadSelectionBtsRecords(String selection) {
        ArrayList<BtsRecord> result = new ArrayList<>();
        if (selection != null
                && selection.length() > 0) {
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null,
                        selection, null, "sitename");
                if (cursor != null && cursor.moveToFirst()) {
                    // The loop adds a row, increments counter, then tests moveToNext before the
                    // limit. After the 5000th row the cursor still advances once, but the test
                    // fails, so the list stops at exactly 5000.
                    int counter = 0;
                    do {
                        result.add(ReportsContentProvider.getBtsRecordFromCursor(cursor));
                        counter++;
                    } while ((cursor.moveToNext() && counter < 5000));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception encountered while loadAreaBtsRecords: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * Clears the active flag of every active session, one provider update per session. Only the
     * "active" column is written, so counters and times stay unchanged. Inactive sessions are not
     * touched.
     */
    private synchronized void deactivateAllSessions() {
        // The single-column list makes fillSessionFieldsValues put only the active value into the
        // update.
        ArrayList<String> fieldsNames = new ArrayList<>();
        fieldsNames.add("active");
        ArrayList<Session> sessions = loadSessions();
        if (sessions.size() > 0) {
            for (Session session : sessions) {
                if (session.getActive() == 1) {
                    session.setActive(0);
                    updateSessionFields(session, fieldsNames);
                }
            }
        }
    }

    /**
     * Deactivating all sessions makes getAndStoreData find no active session, so later
     * measurements are broadcast but no longer stored. Listeners hear SESSION_UPDATED through the
     * inherited handler only after the database writes have finished.
     */
    public synchronized void stopSessions() {
        deactivateAllSessions();
        // Notification is posted rather than called directly, so listeners run on the handler's
        // thread and not inside this synchronized method.
        mHandler.post(new Runnable() {
            public void run() {
                notifyListener(SESSION_UPDATED);
            }
        });
    }

    /**
     * Takes one measurement and stores it. Listeners get DATA_ADDED only when a report row was
     * actually inserted. A measurement taken with no active session, or a failed batch, still
     * broadcasts the cell data but notifies no listener.
     */
    public synchronized void requestData(boolean refresh) {
        final long id = getAndStoreData(refresh);
        // getAndStoreData returns the new report's row id, or -1 when nothing was inserted.
        if (id >= 0) {
            mHandler.post(new Runnable() {
                long id;

                public Runnable init(long id) {
                    this.id = id;
                    return this;
                }

                public void run() {
                    notifyListener(DATA_ADDED);
                }
            }.init(id));
        }
    }

    /**
     * Reloads all sessions, picks the active one with the latest start time, and hands it (or
     * null) to storeAllData. If several sessions are active, the newest wins. That is why a
     * session made by createSession takes over without the older ones being deactivated first.
     */
    protected synchronized long getAndStoreData(boolean refresh) {
        mSessions = loadSessions();
        // Starting at 0 means a session qualifies only if its start time is positive. An active
        // session with a start time of zero or less is never chosen.
        long maxActiveSessionStartTime = 0;
        Session activeSession = null;
        if (mSessions.size() > 0) {
            for (final Session session : mSessions) {
                if (session.getActive() == 1
                        && session.getStartTime() > maxActiveSessionStartTime) {
                    maxActiveSessionStartTime = session.getStartTime();
                    activeSession = session;
                }
            }
        }
        // Even with a null session, storeAllData still collects and broadcasts the measurement. It
        // then returns -1.
        return storeAllData(activeSession, refresh);
    }

    /**
     * Collects one measurement, enriches it, broadcasts it and, when a session is given, stores
     * it. It returns the inserted report id, or -1 when there is no session or the batch fails.
     * The session object is updated in memory (counters, bounds, name, histograms) before the
     * batch. The batch then writes the report insert and the session update together, so the
     * database row matches the in-memory state only if applyBatch succeeds.
     */
    private synchronized long storeAllData(Session activeSession, boolean refresh) {
        // One timestamp serves as the report's sysTime and the session's stopTime, so the two
        // always agree.
        long sysTime = System.currentTimeMillis();
        // Refreshes the processor's state first. getReport, getNeighbors and getSimOperatorName
        // below all read what this call produced.
        mCellDataProcessor.getCellData(refresh);
        Report report = mCellDataProcessor.getReport();
        report.setSysTime(sysTime);
        // When data activity is known for a slot, the device-wide mobile byte counters from
        // TrafficStats are recorded, so both slots receive the same totals. An unknown activity
        // (-1) stores 0 for both counters.
        if (report.getDataAct1() != -1) {
            long rx = TrafficStats.getMobileRxBytes();
            long tx = TrafficStats.getMobileTxBytes();
            report.setDataRx1(rx);
            report.setDataTx1(tx);
        } else {
            report.setDataRx1(0);
            report.setDataTx1(0);
        }
        if (report.getDataAct2() != -1) {
            long rx = TrafficStats.getMobileRxBytes();
            long tx = TrafficStats.getMobileTxBytes();
            report.setDataRx2(rx);
            report.setDataTx2(tx);
        } else {
            report.setDataRx2(0);
            report.setDataTx2(0);
        }
        BtsRecord btsRecord1 = null;
        // Runs the same checks as loadBtsRecord before the lookup. btsRecord1 stays null when the
        // cell identity is incomplete, and it is put into the broadcast as null.
        if (report.getTech1() != -1
                && report.getMcc1() != Integer.MAX_VALUE
                && report.getMnc1() != Integer.MAX_VALUE
                && (report.getCid1() != Integer.MAX_VALUE
                || report.getNrNci1() != Long.MAX_VALUE)
                ) {
            btsRecord1 = loadBtsRecord(report, 1);
            if (btsRecord1 != null) {
                String band = btsRecord1.getBand();
                // The band and ARFCN from the database are used only when the modem reported
                // neither an ARFCN nor an NR-ARFCN, so measured values are never overwritten. A
                // database ARFCN of 0 or below is ignored.
                if (band != null
                        && band.length() > 0
                        && report.getArfcn1() == Integer.MAX_VALUE
                        && report.getNrArfcn1() == Integer.MAX_VALUE) {
                    report.setBand1(band);
                }
                int arfcn = btsRecord1.getArfcn();
                if (arfcn > 0
                        && report.getArfcn1() == Integer.MAX_VALUE
                        && report.getNrArfcn1() == Integer.MAX_VALUE) {
                    report.setArfcn1(arfcn);
                }
            }
        }
        // Slot 2 follows the same lookup and the same rules for filling band and ARFCN as slot 1.
        BtsRecord btsRecord2 = null;
        if (report.getTech2() != -1
                && report.getMcc2() != Integer.MAX_VALUE
                && report.getMnc2() != Integer.MAX_VALUE
                && (report.getCid2() != Integer.MAX_VALUE
                || report.getNrNci2() != Long.MAX_VALUE)
                ) {
            btsRecord2 = loadBtsRecord(report, 2);
            if (btsRecord2 != null) {
                String band = btsRecord2.getBand();
                if (band != null
                        && band.length() > 0
                        && report.getArfcn2() == Integer.MAX_VALUE
                        && report.getNrArfcn2() == Integer.MAX_VALUE
                        ) {
                    report.setBand2(band);
                }
                int arfcn = btsRecord2.getArfcn();
                if (arfcn > 0
                        && report.getArfcn2() == Integer.MAX_VALUE
                        && report.getNrArfcn2() == Integer.MAX_VALUE
                        ) {
                    report.setArfcn2(arfcn);
                }
            }
        }
        // Index 0 holds the neighbors of slot 1 and index 1 those of slot 2. The loops further
        // down assume both lists are non-null.
        ArrayList<Neighbor>[] neighbors = mCellDataProcessor.getNeighbors();
        final Intent intent = new Intent();
        // Limiting the broadcast to the app's own package keeps it from reaching receivers in
        // other apps.
        intent.setPackage(App.getInstance().getPackageName());
        // REPLACE_PENDING lets a newer cell-data broadcast replace one not yet delivered, so
        // receivers don't fall behind when measurements come quickly. FOREGROUND asks for delivery
        // at foreground priority.
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING | Intent.FLAG_RECEIVER_FOREGROUND
                | Intent.FLAG_FROM_BACKGROUND);
        intent.putExtra(REPORT, report);
        intent.putParcelableArrayListExtra(NEIGHBORS1, neighbors[0]);
        intent.putParcelableArrayListExtra(NEIGHBORS2, neighbors[1]);
        intent.putExtra(OPERATOR_NAME1, mCellDataProcessor.getSimOperatorName(0));
        intent.putExtra(OPERATOR_NAME2, mCellDataProcessor.getSimOperatorName(1));
        intent.putExtra(BTS_RECORD1, btsRecord1);
        intent.putExtra(BTS_RECORD2, btsRecord2);
        intent.setAction(BROADCAST_CELL_DATA);
        // The broadcast is sent before any session work, so receivers get every measurement even
        // when nothing is recorded.
        mAppContext.sendBroadcast(intent);
        // All storage happens in this branch. Without an active session the method falls through
        // to return -1.
        if (activeSession != null) {
            long activeSessionId = activeSession.getId();
            // The NR signal level of each slot prefers CSI-RSRP and falls back to SS-RSRP. If both
            // are unset the result stays Integer.MAX_VALUE, and the NSA counter and NR histogram
            // then skip it.
            int lte1nr1Rsrp = report.getCsiRsrp1() == Integer.MAX_VALUE ?
                    report.getSsRsrp1() : report.getCsiRsrp1();
            int lte2nr2Rsrp = report.getCsiRsrp2() == Integer.MAX_VALUE ?
                    report.getSsRsrp2() : report.getCsiRsrp2();
            // The tech switch below raises exactly one of these six slot-1 counters for every
            // stored report, so their sum is the number of reports already in the session. The NSA
            // counter is left out because it is a subset of the LTE count. Example: 3 GSM and 2
            // LTE reports give 5, so this report gets index 5, and 0 marks the first report.
            int numReport = activeSession.getGsmRepNum1()
                    + activeSession.getUmtsRepNum1()
                    + activeSession.getLteRepNum1()
                    + activeSession.getNrRepNum1()
                    + activeSession.getUnknRepNum1()
                    + activeSession.getCdmaRepNum1();
            // The report carries its session id and its zero-based position within the session
            // into the inserted row.
            report.setSessionId(activeSessionId);
            report.setReport(numReport);
            // The neighbor objects are tagged with the session id too, but they are not part of
            // the batch built below.
            for (int i = 0; i < neighbors[0].size(); i++) {
                neighbors[0].get(i).setSessionId(activeSessionId);
            }
            for (int i = 0; i < neighbors[1].size(); i++) {
                neighbors[1].get(i).setSessionId(activeSessionId);
            }
            // Every stored report moves the session's stop time forward to this measurement.
            activeSession.setStopTime(sysTime);
            // Counts the report under the tech of slot 1. Any tech not listed, including -1, falls
            // to the unknown counter. An LTE report whose NR level is set also counts as NSA NR.
            switch (report.getTech1()) {
                case 1:
                    activeSession.setGsmRepNum1(activeSession.getGsmRepNum1() + 1);
                    break;
                case 2:
                    activeSession.setUmtsRepNum1(activeSession.getUmtsRepNum1() + 1);
                    break;
                case 3:
                    activeSession.setLteRepNum1(activeSession.getLteRepNum1() + 1);
                    if (lte1nr1Rsrp != Integer.MAX_VALUE) {
                        activeSession.setNsaNrRepNum1(activeSession.getNsaNrRepNum1() + 1);
                    }
                    break;
                case 5:
                    activeSession.setNrRepNum1(activeSession.getNrRepNum1() + 1);
                    break;
                case 4:
                    activeSession.setCdmaRepNum1(activeSession.getCdmaRepNum1() + 1);
                    break;
                default:
                    activeSession.setUnknRepNum1(activeSession.getUnknRepNum1() + 1);
                    break;
            }
            // Slot 2 is counted the same way, so a single-SIM device that reports tech -1 on slot
            // 2 raises the unknown counter of slot 2 on every report.
            switch (report.getTech2()) {
                case 1:
                    activeSession.setGsmRepNum2(activeSession.getGsmRepNum2() + 1);
                    break;
                case 2:
                    activeSession.setUmtsRepNum2(activeSession.getUmtsRepNum2() + 1);
                    break;
                case 3:
                    activeSession.setLteRepNum2(activeSession.getLteRepNum2() + 1);
                    if (lte2nr2Rsrp != Integer.MAX_VALUE) {
                        activeSession.setNsaNrRepNum2(activeSession.getNsaNrRepNum2() + 1);
                    }
                    break;
                case 5:
                    activeSession.setNrRepNum2(activeSession.getNrRepNum2() + 1);
                    break;
                case 4:
                    activeSession.setCdmaRepNum2(activeSession.getCdmaRepNum2() + 1);
                    break;
                default:
                    activeSession.setUnknRepNum2(activeSession.getUnknRepNum2() + 1);
                    break;
            }
            // The geographic bounds are widened only for reports that pass isLocationOk, given the
            // fixed 10000.0f and the user's network location precision setting.
            if (report.isLocationOk(10000.0f, mSettings.getNetLocationPrecision())
                    ) {
                // A stored -1 means the bound is not yet set, so the first accepted fix seeds all
                // four bounds, and later fixes only widen them. Example: latMin -1 and a fix at
                // 55.7 sets latMin to 55.7, then a fix at 55.6 lowers it.
                if (activeSession.getLatMin() == -1
                        | activeSession.getLatMin() > report.getLat()) {
                    activeSession.setLatMin(report.getLat());
                }
                if (activeSession.getLongMin() == -1
                        | activeSession.getLongMin() > report.getLong()) {
                    activeSession.setLongMin(report.getLong());
                }
                if (activeSession.getLatMax() == -1
                        | activeSession.getLatMax() < report.getLat()) {
                    activeSession.setLatMax(report.getLat());
                }
                if (activeSession.getLongMax() == -1
                        | activeSession.getLongMax() < report.getLong()) {
                    activeSession.setLongMax(report.getLong());
                }
            }
            // The name "-1" is the placeholder for an unnamed session. It is replaced with the
            // localized session word and the row id, such as "Session 12", and the first-report
            // update writes that name.
            if (activeSession.getSessionName().equals(Integer.toString(-1))) {
                activeSession.setSessionName(mAppContext.getString(R.string.Session) + " " + activeSession.getId());
            }
            // Updates the session's histograms in memory before they are written by the update
            // operation that follows.
            rssiStat(activeSession, report.getRssi1(), report.getTech1(),
                    report.getRssi2(), report.getTech2(), lte1nr1Rsrp, lte2nr2Rsrp);
            // Order matters: the report insert must be operation 0, because the session update
            // reads the new report id through a back-reference to that index.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            addOpInsertForReportNoNeighbors(operations, report);
            // The first report (numReport 0) also writes startrepid, the name and the slots. Later
            // reports move only stoprepid, which keeps the session's id range in step with
            // loadReports.
            if (numReport == 0) {
                addOpFirstUpdateForSession(operations, activeSession, 0);
            } else {
                addOpUpdateForSession(operations, activeSession, 0);
            }
            try {
                // The batch goes to the provider's authority. A failure is logged, and the method
                // then returns -1, so requestData sends no DATA_ADDED.
                ContentProviderResult[] results = mContentResolver.applyBatch("ru.draritix.netmonitorpro.provider",
                        operations);
                // results[0] belongs to the report insert, and its uri ends with the new row id.
                long insertedReportId = ContentUris.parseId(results[0].uri);
                return insertedReportId;
            } catch (Exception e) {
                Log.e(TAG, "Exception encountered while inserting report: " + e);
            }
        }
        // Reached with no active session or after a failed batch.
        return -1;
    }

    // Adds the current signal levels of both slots to the session histograms
    private synchronized Session rssiStat(Session session, int rssi1, int tech1, int rssi2, int tech2,
                                          int nrRsrp1, int nrRsrp2) {
        // A slot is skipped entirely when its level is unset. For LTE this skips the NR histogram
        // too, even when nrRsrp1 holds a value.
        if (rssi1 != Integer.MAX_VALUE) {
            switch (tech1) {
                case 1:
                    // For GSM and UMTS a level of exactly -113 is not counted in any bucket. CDMA
                    // and LTE have no such exclusion.
                    if (rssi1 != -113) {
                        // The first matching threshold wins, and each bucket is named after its
                        // upper bound. Example: -97 fails "<= -100" and passes "<= -95", so it
                        // lands in Rssi95. Anything above -70 goes to the bucket named 0.
                        if (rssi1 <= -110) {
                            session.setGsm1Rssi110(session.getGsm1Rssi110() + 1);
                        } else if (rssi1 <= -105) {
                            session.setGsm1Rssi105(session.getGsm1Rssi105() + 1);
                        } else if (rssi1 <= -100) {
                            session.setGsm1Rssi100(session.getGsm1Rssi100() + 1);
                        } else if (rssi1 <= -95) {
                            session.setGsm1Rssi95(session.getGsm1Rssi95() + 1);
                        } else if (rssi1 <= -90) {
                            session.setGsm1Rssi90(session.getGsm1Rssi90() + 1);
                        } else if (rssi1 <= -85) {
                            session.setGsm1Rssi85(session.getGsm1Rssi85() + 1);
                        } else if (rssi1 <= -80) {
                            session.setGsm1Rssi80(session.getGsm1Rssi80() + 1);
                        } else if (rssi1 <= -75) {
                            session.setGsm1Rssi75(session.getGsm1Rssi75() + 1);
                        } else if (rssi1 <= -70) {
                            session.setGsm1Rssi70(session.getGsm1Rssi70() + 1);
                        } else {
                            session.setGsm1Rssi0(session.getGsm1Rssi0() + 1);
                        }
                    }
                    break;
                case 2:
                    if (rssi1 != -113) {
                        if (rssi1 <= -110) {
                            session.setUmts1Rssi110(session.getUmts1Rssi110() + 1);
                        } else if (rssi1 <= -105) {
                            session.setUmts1Rssi105(session.getUmts1Rssi105() + 1);
                        } else if (rssi1 <= -100) {
                            session.setUmts1Rssi100(session.getUmts1Rssi100() + 1);
                        } else if (rssi1 <= -95) {
                            session.setUmts1Rssi95(session.getUmts1Rssi95() + 1);
                        } else if (rssi1 <= -90) {
                            session.setUmts1Rssi90(session.getUmts1Rssi90() + 1);
                        } else if (rssi1 <= -85) {
                            session.setUmts1Rssi85(session.getUmts1Rssi85() + 1);
                        } else if (rssi1 <= -80) {
                            session.setUmts1Rssi80(session.getUmts1Rssi80() + 1);
                        } else if (rssi1 <= -75) {
                            session.setUmts1Rssi75(session.getUmts1Rssi75() + 1);
                        } else if (rssi1 <= -70) {
                            session.setUmts1Rssi70(session.getUmts1Rssi70() + 1);
                        } else {
                            session.setUmts1Rssi0(session.getUmts1Rssi0() + 1);
                        }
                    }
                    break;
                // CDMA uses the same 5 dB buckets as GSM and UMTS, down to -110.
                case 4:
                    if (rssi1 <= -110) {
                        session.setCdma1Rssi110(session.getCdma1Rssi110() + 1);
                    } else if (rssi1 <= -105) {
                        session.setCdma1Rssi105(session.getCdma1Rssi105() + 1);
                    } else if (rssi1 <= -100) {
                        session.setCdma1Rssi100(session.getCdma1Rssi100() + 1);
                    } else if (rssi1 <= -95) {
                        session.setCdma1Rssi95(session.getCdma1Rssi95() + 1);
                    } else if (rssi1 <= -90) {
                        session.setCdma1Rssi90(session.getCdma1Rssi90() + 1);
                    } else if (rssi1 <= -85) {
                        session.setCdma1Rssi85(session.getCdma1Rssi85() + 1);
                    } else if (rssi1 <= -80) {
                        session.setCdma1Rssi80(session.getCdma1Rssi80() + 1);
                    } else if (rssi1 <= -75) {
                        session.setCdma1Rssi75(session.getCdma1Rssi75() + 1);
                    } else if (rssi1 <= -70) {
                        session.setCdma1Rssi70(session.getCdma1Rssi70() + 1);
                    } else {
                        session.setCdma1Rssi0(session.getCdma1Rssi0() + 1);
                    }
                    break;
                case 3:
                    // LTE buckets run from -120 to -80 in 5 dB steps. Example: -83 fails "<= -85"
                    // and passes "<= -80", so it counts in Rsrp80, and -79 goes to Rsrp0.
                    if (rssi1 <= -120) {
                        session.setLte1Rsrp120(session.getLte1Rsrp120() + 1);
                    } else if (rssi1 <= -115) {
                        session.setLte1Rsrp115(session.getLte1Rsrp115() + 1);
                    } else if (rssi1 <= -110) {
                        session.setLte1Rsrp110(session.getLte1Rsrp110() + 1);
                    } else if (rssi1 <= -105) {
                        session.setLte1Rsrp105(session.getLte1Rsrp105() + 1);
                    } else if (rssi1 <= -100) {
                        session.setLte1Rsrp100(session.getLte1Rsrp100() + 1);
                    } else if (rssi1 <= -95) {
                        session.setLte1Rsrp95(session.getLte1Rsrp95() + 1);
                    } else if (rssi1 <= -90) {
                        session.setLte1Rsrp90(session.getLte1Rsrp90() + 1);
                    } else if (rssi1 <= -85) {
                        session.setLte1Rsrp85(session.getLte1Rsrp85() + 1);
                    } else if (rssi1 <= -80) {
                        session.setLte1Rsrp80(session.getLte1Rsrp80() + 1);
                    } else {
                        session.setLte1Rsrp0(session.getLte1Rsrp0() + 1);
                    }
                    // an LTE cell may carry NSA NR measurements: falls through to the NR histogram
                case 5:
                    // The NR histogram uses the derived NR level, not rssi1, both for tech 5 and
                    // for LTE reports that fall through.
                    if (nrRsrp1 != Integer.MAX_VALUE) {
                        if (nrRsrp1 <= -120) {
                            session.setNr1Rsrp120(session.getNr1Rsrp120() + 1);
                        } else if (nrRsrp1 <= -115) {
                            session.setNr1Rsrp115(session.getNr1Rsrp115() + 1);
                        } else if (nrRsrp1 <= -110) {
                            session.setNr1Rsrp110(session.getNr1Rsrp110() + 1);
                        } else if (nrRsrp1 <= -105) {
                            session.setNr1Rsrp105(session.getNr1Rsrp105() + 1);
                        } else if (nrRsrp1 <= -100) {
                            session.setNr1Rsrp100(session.getNr1Rsrp100() + 1);
                        } else if (nrRsrp1 <= -95) {
                            session.setNr1Rsrp95(session.getNr1Rsrp95() + 1);
                        } else if (nrRsrp1 <= -90) {
                            session.setNr1Rsrp90(session.getNr1Rsrp90() + 1);
                        } else if (nrRsrp1 <= -85) {
                            session.setNr1Rsrp85(session.getNr1Rsrp85() + 1);
                        } else if (nrRsrp1 <= -80) {
                            session.setNr1Rsrp80(session.getNr1Rsrp80() + 1);
                        } else {
                            session.setNr1Rsrp0(session.getNr1Rsrp0() + 1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Slot 2 goes through the same checks and buckets into its own set of counters.
        if (rssi2 != Integer.MAX_VALUE) {
            switch (tech2) {
                case 1:
                    if (rssi2 != -113) {
                        if (rssi2 <= -110) {
                            session.setGsm2Rssi110(session.getGsm2Rssi110() + 1);
                        } else if (rssi2 <= -105) {
                            session.setGsm2Rssi105(session.getGsm2Rssi105() + 1);
                        } else if (rssi2 <= -100) {
                            session.setGsm2Rssi100(session.getGsm2Rssi100() + 1);
                        } else if (rssi2 <= -95) {
                            session.setGsm2Rssi95(session.getGsm2Rssi95() + 1);
                        } else if (rssi2 <= -90) {
                            session.setGsm2Rssi90(session.getGsm2Rssi90() + 1);
                        } else if (rssi2 <= -85) {
                            session.setGsm2Rssi85(session.getGsm2Rssi85() + 1);
                        } else if (rssi2 <= -80) {
                            session.setGsm2Rssi80(session.getGsm2Rssi80() + 1);
                        } else if (rssi2 <= -75) {
                            session.setGsm2Rssi75(session.getGsm2Rssi75() + 1);
                        } else if (rssi2 <= -70) {
                            session.setGsm2Rssi70(session.getGsm2Rssi70() + 1);
                        } else {
                            session.setGsm2Rssi0(session.getGsm2Rssi0() + 1);
                        }
                    }
                    break;
                case 2:
                    if (rssi2 != -113) {
                        if (rssi2 <= -110) {
                            session.setUmts2Rssi110(session.getUmts2Rssi110() + 1);
                        } else if (rssi2 <= -105) {
                            session.setUmts2Rssi105(session.getUmts2Rssi105() + 1);
                        } else if (rssi2 <= -100) {
                            session.setUmts2Rssi100(session.getUmts2Rssi100() + 1);
                        } else if (rssi2 <= -95) {
                            session.setUmts2Rssi95(session.getUmts2Rssi95() + 1);
                        } else if (rssi2 <= -90) {
                            session.setUmts2Rssi90(session.getUmts2Rssi90() + 1);
                        } else if (rssi2 <= -85) {
                            session.setUmts2Rssi85(session.getUmts2Rssi85() + 1);
                        } else if (rssi2 <= -80) {
                            session.setUmts2Rssi80(session.getUmts2Rssi80() + 1);
                        } else if (rssi2 <= -75) {
                            session.setUmts2Rssi75(session.getUmts2Rssi75() + 1);
                        } else if (rssi2 <= -70) {
                            session.setUmts2Rssi70(session.getUmts2Rssi70() + 1);
                        } else {
                            session.setUmts2Rssi0(session.getUmts2Rssi0() + 1);
                        }
                    }
                    break;
                case 4:
                    if (rssi2 <= -110) {
                        session.setCdma2Rssi110(session.getCdma2Rssi110() + 1);
                    } else if (rssi2 <= -105) {
                        session.setCdma2Rssi105(session.getCdma2Rssi105() + 1);
                    } else if (rssi2 <= -100) {
                        session.setCdma2Rssi100(session.getCdma2Rssi100() + 1);
                    } else if (rssi2 <= -95) {
                        session.setCdma2Rssi95(session.getCdma2Rssi95() + 1);
                    } else if (rssi2 <= -90) {
                        session.setCdma2Rssi90(session.getCdma2Rssi90() + 1);
                    } else if (rssi2 <= -85) {
                        session.setCdma2Rssi85(session.getCdma2Rssi85() + 1);
                    } else if (rssi2 <= -80) {
                        session.setCdma2Rssi80(session.getCdma2Rssi80() + 1);
                    } else if (rssi2 <= -75) {
                        session.setCdma2Rssi75(session.getCdma2Rssi75() + 1);
                    } else if (rssi2 <= -70) {
                        session.setCdma2Rssi70(session.getCdma2Rssi70() + 1);
                    } else {
                        session.setCdma2Rssi0(session.getCdma2Rssi0() + 1);
                    }
                    break;
                case 3:
                    if (rssi2 <= -120) {
                        session.setLte2Rsrp120(session.getLte2Rsrp120() + 1);
                    } else if (rssi2 <= -115) {
                        session.setLte2Rsrp115(session.getLte2Rsrp115() + 1);
                    } else if (rssi2 <= -110) {
                        session.setLte2Rsrp110(session.getLte2Rsrp110() + 1);
                    } else if (rssi2 <= -105) {
                        session.setLte2Rsrp105(session.getLte2Rsrp105() + 1);
                    } else if (rssi2 <= -100) {
                        session.setLte2Rsrp100(session.getLte2Rsrp100() + 1);
                    } else if (rssi2 <= -95) {
                        session.setLte2Rsrp95(session.getLte2Rsrp95() + 1);
                    } else if (rssi2 <= -90) {
                        session.setLte2Rsrp90(session.getLte2Rsrp90() + 1);
                    } else if (rssi2 <= -85) {
                        session.setLte2Rsrp85(session.getLte2Rsrp85() + 1);
                    } else if (rssi2 <= -80) {
                        session.setLte2Rsrp80(session.getLte2Rsrp80() + 1);
                    } else {
                        session.setLte2Rsrp0(session.getLte2Rsrp0() + 1);
                    }
                    // an LTE cell may carry NSA NR measurements: falls through to the NR histogram
                case 5:
                    if (nrRsrp2 != Integer.MAX_VALUE) {
                        if (nrRsrp2 <= -120) {
                            session.setNr2Rsrp120(session.getNr2Rsrp120() + 1);
                        } else if (nrRsrp2 <= -115) {
                            session.setNr2Rsrp115(session.getNr2Rsrp115() + 1);
                        } else if (nrRsrp2 <= -110) {
                            session.setNr2Rsrp110(session.getNr2Rsrp110() + 1);
                        } else if (nrRsrp2 <= -105) {
                            session.setNr2Rsrp105(session.getNr2Rsrp105() + 1);
                        } else if (nrRsrp2 <= -100) {
                            session.setNr2Rsrp100(session.getNr2Rsrp100() + 1);
                        } else if (nrRsrp2 <= -95) {
                            session.setNr2Rsrp95(session.getNr2Rsrp95() + 1);
                        } else if (nrRsrp2 <= -90) {
                            session.setNr2Rsrp90(session.getNr2Rsrp90() + 1);
                        } else if (nrRsrp2 <= -85) {
                            session.setNr2Rsrp85(session.getNr2Rsrp85() + 1);
                        } else if (nrRsrp2 <= -80) {
                            session.setNr2Rsrp80(session.getNr2Rsrp80() + 1);
                        } else {
                            session.setNr2Rsrp0(session.getNr2Rsrp0() + 1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The same session object is returned after being changed in place. storeAllData ignores
        // the return value.
        return session;
    }

    /**
     * Adds the session update used for the first report. operationIndex must be the index of the
     * report insert in the same batch, because the new report id is written into both startrepid
     * and stoprepid.
     */
    private synchronized void addOpFirstUpdateForSession(ArrayList<ContentProviderOperation> operations,
                                                         Session session,
                                                         int operationIndex) {
        // Back-references fill startrepid and stoprepid with the row id of the result at
        // operationIndex when the batch runs. The other values are taken from the in-memory
        // session now. The column list must stay in step with the Session getters and
        // addOpUpdateForSession.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ReportsProFields.SESSION_CONTENT_URI, session.getId()))
                        .withValueBackReference("startrepid", operationIndex)
                        .withValueBackReference("stoprepid", operationIndex)
                        .withValue("sessionname", session.getSessionName())
                        .withValue("slots", session.getSlots())
                        .withValue("stoptime", session.getStopTime())
                        .withValue("latmin", session.getLatMin())
                        .withValue("latmax", session.getLatMax())
                        .withValue("longmin", session.getLongMin())
                        .withValue("longmax", session.getLongMax())
                        .withValue("gsmrepnum_1", session.getGsmRepNum1())
                        .withValue("umtsrepnum_1", session.getUmtsRepNum1())
                        .withValue("lterepnum_1", session.getLteRepNum1())
                        .withValue("nrrepnum_1", session.getNrRepNum1())
                        .withValue("nsanrrepnum_1", session.getNsaNrRepNum1())
                        .withValue("cdmarepnum_1", session.getCdmaRepNum1())
                        .withValue("unknrepnum_1", session.getUnknRepNum1())
                        .withValue("gsmrssi110_1", session.getGsm1Rssi110())
                        .withValue("gsmrssi105_1", session.getGsm1Rssi105())
                        .withValue("gsmrssi100_1", session.getGsm1Rssi100())
                        .withValue("gsmrssi95_1", session.getGsm1Rssi95())
                        .withValue("gsmrssi90_1", session.getGsm1Rssi90())
                        .withValue("gsmrssi85_1", session.getGsm1Rssi85())
                        .withValue("gsmrssi80_1", session.getGsm1Rssi80())
                        .withValue("gsmrssi75_1", session.getGsm1Rssi75())
                        .withValue("gsmrssi70_1", session.getGsm1Rssi70())
                        .withValue("gsmrssi0_1", session.getGsm1Rssi0())
                        .withValue("umtsrssi110_1", session.getUmts1Rssi110())
                        .withValue("umtsrssi105_1", session.getUmts1Rssi105())
                        .withValue("umtsrssi100_1", session.getUmts1Rssi100())
                        .withValue("umtsrssi95_1", session.getUmts1Rssi95())
                        .withValue("umtsrssi90_1", session.getUmts1Rssi90())
                        .withValue("umtsrssi85_1", session.getUmts1Rssi85())
                        .withValue("umtsrssi80_1", session.getUmts1Rssi80())
                        .withValue("umtsrssi75_1", session.getUmts1Rssi75())
                        .withValue("umtsrssi70_1", session.getUmts1Rssi70())
                        .withValue("umtsrssi0_1", session.getUmts1Rssi0())
                        .withValue("ltersrp120_1", session.getLte1Rsrp120())
                        .withValue("ltersrp115_1", session.getLte1Rsrp115())
                        .withValue("ltersrp110_1", session.getLte1Rsrp110())
                        .withValue("ltersrp105_1", session.getLte1Rsrp105())
                        .withValue("ltersrp100_1", session.getLte1Rsrp100())
                        .withValue("ltersrp95_1", session.getLte1Rsrp95())
                        .withValue("ltersrp90_1", session.getLte1Rsrp90())
                        .withValue("ltersrp85_1", session.getLte1Rsrp85())
                        .withValue("ltersrp80_1", session.getLte1Rsrp80())
                        .withValue("ltersrp0_1", session.getLte1Rsrp0())
                        .withValue("nrrsrp120_1", session.getNr1Rsrp120())
                        .withValue("nrrsrp115_1", session.getNr1Rsrp115())
                        .withValue("nrrsrp110_1", session.getNr1Rsrp110())
                        .withValue("nrrsrp105_1", session.getNr1Rsrp105())
                        .withValue("nrrsrp100_1", session.getNr1Rsrp100())
                        .withValue("nrrsrp95_1", session.getNr1Rsrp95())
                        .withValue("nrrsrp90_1", session.getNr1Rsrp90())
                        .withValue("nrrsrp85_1", session.getNr1Rsrp85())
                        .withValue("nrrsrp80_1", session.getNr1Rsrp80())
                        .withValue("nrrsrp0_1", session.getNr1Rsrp0())
                        .withValue("cdmarssi110_1", session.getCdma1Rssi110())
                        .withValue("cdmarssi105_1", session.getCdma1Rssi105())
                        .withValue("cdmarssi100_1", session.getCdma1Rssi100())
                        .withValue("cdmarssi95_1", session.getCdma1Rssi95())
                        .withValue("cdmarssi90_1", session.getCdma1Rssi90())
                        .withValue("cdmarssi85_1", session.getCdma1Rssi85())
                        .withValue("cdmarssi80_1", session.getCdma1Rssi80())
                        .withValue("cdmarssi75_1", session.getCdma1Rssi75())
                        .withValue("cdmarssi70_1", session.getCdma1Rssi70())
                        .withValue("cdmarssi0_1", session.getCdma1Rssi0())
                        .withValue("gsmrepnum_2", session.getGsmRepNum2())
                        .withValue("umtsrepnum_2", session.getUmtsRepNum2())
                        .withValue("lterepnum_2", session.getLteRepNum2())
                        .withValue("nrrepnum_2", session.getNrRepNum2())
                        .withValue("nsanrrepnum_2", session.getNsaNrRepNum2())
                        .withValue("cdmarepnum_2", session.getCdmaRepNum2())
                        .withValue("unknrepnum_2", session.getUnknRepNum2())
                        .withValue("gsmrssi110_2", session.getGsm2Rssi110())
                        .withValue("gsmrssi105_2", session.getGsm2Rssi105())
                        .withValue("gsmrssi100_2", session.getGsm2Rssi100())
                        .withValue("gsmrssi95_2", session.getGsm2Rssi95())
                        .withValue("gsmrssi90_2", session.getGsm2Rssi90())
                        .withValue("gsmrssi85_2", session.getGsm2Rssi85())
                        .withValue("gsmrssi80_2", session.getGsm2Rssi80())
                        .withValue("gsmrssi75_2", session.getGsm2Rssi75())
                        .withValue("gsmrssi70_2", session.getGsm2Rssi70())
                        .withValue("gsmrssi0_2", session.getGsm2Rssi0())
                        .withValue("umtsrssi110_2", session.getUmts2Rssi110())
                        .withValue("umtsrssi105_2", session.getUmts2Rssi105())
                        .withValue("umtsrssi100_2", session.getUmts2Rssi100())
                        .withValue("umtsrssi95_2", session.getUmts2Rssi95())
                        .withValue("umtsrssi90_2", session.getUmts2Rssi90())
                        .withValue("umtsrssi85_2", session.getUmts2Rssi85())
                        .withValue("umtsrssi80_2", session.getUmts2Rssi80())
                        .withValue("umtsrssi75_2", session.getUmts2Rssi75())
                        .withValue("umtsrssi70_2", session.getUmts2Rssi70())
                        .withValue("umtsrssi0_2", session.getUmts2Rssi0())
                        .withValue("ltersrp120_2", session.getLte2Rsrp120())
                        .withValue("ltersrp115_2", session.getLte2Rsrp115())
                        .withValue("ltersrp110_2", session.getLte2Rsrp110())
                        .withValue("ltersrp105_2", session.getLte2Rsrp105())
                        .withValue("ltersrp100_2", session.getLte2Rsrp100())
                        .withValue("ltersrp95_2", session.getLte2Rsrp95())
                        .withValue("ltersrp90_2", session.getLte2Rsrp90())
                        .withValue("ltersrp85_2", session.getLte2Rsrp85())
                        .withValue("ltersrp80_2", session.getLte2Rsrp80())
                        .withValue("ltersrp0_2", session.getLte2Rsrp0())
                        .withValue("nrrsrp120_2", session.getNr2Rsrp120())
                        .withValue("nrrsrp115_2", session.getNr2Rsrp115())
                        .withValue("nrrsrp110_2", session.getNr2Rsrp110())
                        .withValue("nrrsrp105_2", session.getNr2Rsrp105())
                        .withValue("nrrsrp100_2", session.getNr2Rsrp100())
                        .withValue("nrrsrp95_2", session.getNr2Rsrp95())
                        .withValue("nrrsrp90_2", session.getNr2Rsrp90())
                        .withValue("nrrsrp85_2", session.getNr2Rsrp85())
                        .withValue("nrrsrp80_2", session.getNr2Rsrp80())
                        .withValue("nrrsrp0_2", session.getNr2Rsrp0())
                        .withValue("cdmarssi110_2", session.getCdma2Rssi110())
                        .withValue("cdmarssi105_2", session.getCdma2Rssi105())
                        .withValue("cdmarssi100_2", session.getCdma2Rssi100())
                        .withValue("cdmarssi95_2", session.getCdma2Rssi95())
                        .withValue("cdmarssi90_2", session.getCdma2Rssi90())
                        .withValue("cdmarssi85_2", session.getCdma2Rssi85())
                        .withValue("cdmarssi80_2", session.getCdma2Rssi80())
                        .withValue("cdmarssi75_2", session.getCdma2Rssi75())
                        .withValue("cdmarssi70_2", session.getCdma2Rssi70())
                        .withValue("cdmarssi0_2", session.getCdma2Rssi0());
        // Allowing a yield lets the provider release the database between operations at this point
        // in the batch, so other readers are not blocked for the whole batch.
        builder.withYieldAllowed(true);
        operations.add(builder.build());
    }

    /**
     * Adds the update used for every later report. It resets only stoprepid, through the
     * back-reference, so startrepid keeps pointing at the first report. The name and slots are not
     * written again.
     */
    private synchronized void addOpUpdateForSession(ArrayList<ContentProviderOperation> operations,
                                                    Session session,
                                                    int operationIndex) {
        // Apart from leaving out startrepid, the name and the slots, the columns match
        // addOpFirstUpdateForSession. A new histogram column has to be added to both builders.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ReportsProFields.SESSION_CONTENT_URI, session.getId()))
                        .withValueBackReference("stoprepid", operationIndex)
                        .withValue("stoptime", session.getStopTime())
                        .withValue("latmin", session.getLatMin())
                        .withValue("latmax", session.getLatMax())
                        .withValue("longmin", session.getLongMin())
                        .withValue("longmax", session.getLongMax())
                        .withValue("gsmrepnum_1", session.getGsmRepNum1())
                        .withValue("umtsrepnum_1", session.getUmtsRepNum1())
                        .withValue("lterepnum_1", session.getLteRepNum1())
                        .withValue("nrrepnum_1", session.getNrRepNum1())
                        .withValue("nsanrrepnum_1", session.getNsaNrRepNum1())
                        .withValue("cdmarepnum_1", session.getCdmaRepNum1())
                        .withValue("unknrepnum_1", session.getUnknRepNum1())
                        .withValue("gsmrssi110_1", session.getGsm1Rssi110())
                        .withValue("gsmrssi105_1", session.getGsm1Rssi105())
                        .withValue("gsmrssi100_1", session.getGsm1Rssi100())
                        .withValue("gsmrssi95_1", session.getGsm1Rssi95())
                        .withValue("gsmrssi90_1", session.getGsm1Rssi90())
                        .withValue("gsmrssi85_1", session.getGsm1Rssi85())
                        .withValue("gsmrssi80_1", session.getGsm1Rssi80())
                        .withValue("gsmrssi75_1", session.getGsm1Rssi75())
                        .withValue("gsmrssi70_1", session.getGsm1Rssi70())
                        .withValue("gsmrssi0_1", session.getGsm1Rssi0())
                        .withValue("umtsrssi110_1", session.getUmts1Rssi110())
                        .withValue("umtsrssi105_1", session.getUmts1Rssi105())
                        .withValue("umtsrssi100_1", session.getUmts1Rssi100())
                        .withValue("umtsrssi95_1", session.getUmts1Rssi95())
                        .withValue("umtsrssi90_1", session.getUmts1Rssi90())
                        .withValue("umtsrssi85_1", session.getUmts1Rssi85())
                        .withValue("umtsrssi80_1", session.getUmts1Rssi80())
                        .withValue("umtsrssi75_1", session.getUmts1Rssi75())
                        .withValue("umtsrssi70_1", session.getUmts1Rssi70())
                        .withValue("umtsrssi0_1", session.getUmts1Rssi0())
                        .withValue("ltersrp120_1", session.getLte1Rsrp120())
                        .withValue("ltersrp115_1", session.getLte1Rsrp115())
                        .withValue("ltersrp110_1", session.getLte1Rsrp110())
                        .withValue("ltersrp105_1", session.getLte1Rsrp105())
                        .withValue("ltersrp100_1", session.getLte1Rsrp100())
                        .withValue("ltersrp95_1", session.getLte1Rsrp95())
                        .withValue("ltersrp90_1", session.getLte1Rsrp90())
                        .withValue("ltersrp85_1", session.getLte1Rsrp85())
                        .withValue("ltersrp80_1", session.getLte1Rsrp80())
                        .withValue("ltersrp0_1", session.getLte1Rsrp0())
                        .withValue("nrrsrp120_1", session.getNr1Rsrp120())
                        .withValue("nrrsrp115_1", session.getNr1Rsrp115())
                        .withValue("nrrsrp110_1", session.getNr1Rsrp110())
                        .withValue("nrrsrp105_1", session.getNr1Rsrp105())
                        .withValue("nrrsrp100_1", session.getNr1Rsrp100())
                        .withValue("nrrsrp95_1", session.getNr1Rsrp95())
                        .withValue("nrrsrp90_1", session.getNr1Rsrp90())
                        .withValue("nrrsrp85_1", session.getNr1Rsrp85())
                        .withValue("nrrsrp80_1", session.getNr1Rsrp80())
                        .withValue("nrrsrp0_1", session.getNr1Rsrp0())
                        .withValue("cdmarssi110_1", session.getCdma1Rssi110())
                        .withValue("cdmarssi105_1", session.getCdma1Rssi105())
                        .withValue("cdmarssi100_1", session.getCdma1Rssi100())
                        .withValue("cdmarssi95_1", session.getCdma1Rssi95())
                        .withValue("cdmarssi90_1", session.getCdma1Rssi90())
                        .withValue("cdmarssi85_1", session.getCdma1Rssi85())
                        .withValue("cdmarssi80_1", session.getCdma1Rssi80())
                        .withValue("cdmarssi75_1", session.getCdma1Rssi75())
                        .withValue("cdmarssi70_1", session.getCdma1Rssi70())
                        .withValue("cdmarssi0_1", session.getCdma1Rssi0())
                        .withValue("gsmrepnum_2", session.getGsmRepNum2())
                        .withValue("umtsrepnum_2", session.getUmtsRepNum2())
                        .withValue("lterepnum_2", session.getLteRepNum2())
                        .withValue("nrrepnum_2", session.getNrRepNum2())
                        .withValue("nsanrrepnum_2", session.getNsaNrRepNum2())
                        .withValue("cdmarepnum_2", session.getCdmaRepNum2())
                        .withValue("unknrepnum_2", session.getUnknRepNum2())
                        .withValue("gsmrssi110_2", session.getGsm2Rssi110())
                        .withValue("gsmrssi105_2", session.getGsm2Rssi105())
                        .withValue("gsmrssi100_2", session.getGsm2Rssi100())
                        .withValue("gsmrssi95_2", session.getGsm2Rssi95())
                        .withValue("gsmrssi90_2", session.getGsm2Rssi90())
                        .withValue("gsmrssi85_2", session.getGsm2Rssi85())
                        .withValue("gsmrssi80_2", session.getGsm2Rssi80())
                        .withValue("gsmrssi75_2", session.getGsm2Rssi75())
                        .withValue("gsmrssi70_2", session.getGsm2Rssi70())
                        .withValue("gsmrssi0_2", session.getGsm2Rssi0())
                        .withValue("umtsrssi110_2", session.getUmts2Rssi110())
                        .withValue("umtsrssi105_2", session.getUmts2Rssi105())
                        .withValue("umtsrssi100_2", session.getUmts2Rssi100())
                        .withValue("umtsrssi95_2", session.getUmts2Rssi95())
                        .withValue("umtsrssi90_2", session.getUmts2Rssi90())
                        .withValue("umtsrssi85_2", session.getUmts2Rssi85())
                        .withValue("umtsrssi80_2", session.getUmts2Rssi80())
                        .withValue("umtsrssi75_2", session.getUmts2Rssi75())
                        .withValue("umtsrssi70_2", session.getUmts2Rssi70())
                        .withValue("umtsrssi0_2", session.getUmts2Rssi0())
                        .withValue("ltersrp120_2", session.getLte2Rsrp120())
                        .withValue("ltersrp115_2", session.getLte2Rsrp115())
                        .withValue("ltersrp110_2", session.getLte2Rsrp110())
                        .withValue("ltersrp105_2", session.getLte2Rsrp105())
                        .withValue("ltersrp100_2", session.getLte2Rsrp100())
                        .withValue("ltersrp95_2", session.getLte2Rsrp95())
                        .withValue("ltersrp90_2", session.getLte2Rsrp90())
                        .withValue("ltersrp85_2", session.getLte2Rsrp85())
                        .withValue("ltersrp80_2", session.getLte2Rsrp80())
                        .withValue("ltersrp0_2", session.getLte2Rsrp0())
                        .withValue("nrrsrp120_2", session.getNr2Rsrp120())
                        .withValue("nrrsrp115_2", session.getNr2Rsrp115())
                        .withValue("nrrsrp110_2", session.getNr2Rsrp110())
                        .withValue("nrrsrp105_2", session.getNr2Rsrp105())
                        .withValue("nrrsrp100_2", session.getNr2Rsrp100())
                        .withValue("nrrsrp95_2", session.getNr2Rsrp95())
                        .withValue("nrrsrp90_2", session.getNr2Rsrp90())
                        .withValue("nrrsrp85_2", session.getNr2Rsrp85())
                        .withValue("nrrsrp80_2", session.getNr2Rsrp80())
                        .withValue("nrrsrp0_2", session.getNr2Rsrp0())
                        .withValue("cdmarssi110_2", session.getCdma2Rssi110())
                        .withValue("cdmarssi105_2", session.getCdma2Rssi105())
                        .withValue("cdmarssi100_2", session.getCdma2Rssi100())
                        .withValue("cdmarssi95_2", session.getCdma2Rssi95())
                        .withValue("cdmarssi90_2", session.getCdma2Rssi90())
                        .withValue("cdmarssi85_2", session.getCdma2Rssi85())
                        .withValue("cdmarssi80_2", session.getCdma2Rssi80())
                        .withValue("cdmarssi75_2", session.getCdma2Rssi75())
                        .withValue("cdmarssi70_2", session.getCdma2Rssi70())
                        .withValue("cdmarssi0_2", session.getCdma2Rssi0());
        builder.withYieldAllowed(true);
        operations.add(builder.build());
    }

    /**
     * Adds the insert of one report row, without its neighbor lists, as the next operation. Each
     * per-slot column is copied from the Report. Multi-value bandwidths are first turned into one
     * column by ReportsContentProvider.encodeBws.
     */
    private synchronized void addOpInsertForReportNoNeighbors(ArrayList<ContentProviderOperation> operations,
                                                              Report report) {
        // storeAllData relies on this insert being operation 0, because the session update and the
        // returned id both read result 0.
        operations.add(ContentProviderOperation.newInsert(ReportsProFields.REPORT_CONTENT_URI)
                        .withValue("sessionid", report.getSessionId())
                        .withValue("report", report.getReport())
                        .withValue("systime", report.getSysTime())
                        .withValue("slots", report.getSlots())
                        .withValue("gps", report.getGps())
                        .withValue("accur", report.getAccur())
                        .withValue("lat", report.getLat())
                        .withValue("long", report.getLong())
                        .withValue("altitude", report.getAltitude())
                        .withValue("speed", report.getSpeed())
                        .withValue("bearing", report.getBearing())
                        .withValue("simstate_1", report.getSimState1())
                        .withValue("servicestate_1", report.getServiceState1())
                        .withValue("nrstate_1", report.getNrState1())
                        .withValue("netopname_1", report.getNetOpName1())
                        .withValue("netopcode_1", report.getNetOpCode1())
                        .withValue("roaming_1", report.getRoaming1())
                        .withValue("nettype_1", report.getNetType1())
                        .withValue("callstate_1", report.getCallState1())
                        .withValue("datastate_1", report.getDataState1())
                        .withValue("dataact_1", report.getDataAct1())
                        .withValue("datarx_1", report.getDataRx1())
                        .withValue("datatx_1", report.getDataTx1())
                        .withValue("ngsm_1", report.getNgsm1())
                        .withValue("numts_1", report.getNumts1())
                        .withValue("nlte_1", report.getNlte1())
                        .withValue("ncdma_1", report.getNcdma1())
                        .withValue("nnr_1", report.getNnr1())
                        .withValue("nrssi_1", report.getNrssi1())
                        .withValue("nstrong_1", report.getNstrong1())
                        .withValue("tech_1", report.getTech1())
                        .withValue("mcc_1", report.getMcc1())
                        .withValue("mnc_1", report.getMnc1())
                        .withValue("mncmaster_1", report.getMncMaster1())
                        .withValue("lactac_1", report.getLacTac1())
                        .withValue("nodeid_1", report.getNodeId1())
                        .withValue("cid_1", report.getCid1())
                        .withValue("bsicpscpci_1", report.getBsicPscPci1())
                        .withValue("nrtac_1", report.getNrTac1())
                        .withValue("nrnci_1", report.getNrNci1())
                        .withValue("nrpci_1", report.getNrPci1())
                        .withValue("nrarfcn_1", report.getNrArfcn1())
                        .withValue("rssi_1", report.getRssi1())
                        .withValue("rsrq_1", report.getRsrq1())
                        .withValue("rssiev_1", report.getRssiEv1())
                        .withValue("ecio_1", report.getEcIoEv1())
                        .withValue("rssnr_1", report.getRssnr1())
                        .withValue("nrssrsrp_1", report.getSsRsrp1())
                        .withValue("nrssrsrq_1", report.getSsRsrq1())
                        .withValue("nrsssinr_1", report.getSsSinr1())
                        .withValue("nrcsirsrp_1", report.getCsiRsrp1())
                        .withValue("nrcsirsrq_1", report.getCsiRsrq1())
                        .withValue("nrcsisinr_1", report.getCsiSinr1())
                        .withValue("slev_1", report.getSlev1())
                        .withValue("ta_1", report.getTa1())
                        .withValue("band_1", report.getBand1())
                        .withValue("nrband_1", report.getNrBand1())
                        .withValue("arfcn_1", report.getArfcn1())
                        .withValue("bw_1", report.getBw1())
                        .withValue("bwlist_1", ReportsContentProvider.encodeBws(report, 1))
                        .withValue("neighbors_1", report.getNeighbors1())
                        .withValue("simstate_2", report.getSimState2())
                        .withValue("servicestate_2", report.getServiceState2())
                        .withValue("nrstate_2", report.getNrState2())
                        .withValue("netopname_2", report.getNetOpName2())
                        .withValue("netopcode_2", report.getNetOpCode2())
                        .withValue("roaming_2", report.getRoaming2())
                        .withValue("nettype_2", report.getNetType2())
                        .withValue("callstate_2", report.getCallState2())
                        .withValue("datastate_2", report.getDataState2())
                        .withValue("dataact_2", report.getDataAct2())
                        .withValue("datarx_2", report.getDataRx2())
                        .withValue("datatx_2", report.getDataTx2())
                        .withValue("ngsm_2", report.getNgsm2())
                        .withValue("numts_2", report.getNumts2())
                        .withValue("nlte_2", report.getNlte2())
                        .withValue("ncdma_2", report.getNcdma2())
                        .withValue("nnr_2", report.getNnr2())
                        .withValue("nrssi_2", report.getNrssi2())
                        .withValue("nstrong_2", report.getNstrong2())
                        .withValue("tech_2", report.getTech2())
                        .withValue("mcc_2", report.getMcc2())
                        .withValue("mnc_2", report.getMnc2())
                        .withValue("mncmaster_2", report.getMncMaster2())
                        .withValue("lactac_2", report.getLacTac2())
                        .withValue("nodeid_2", report.getNodeId2())
                        .withValue("cid_2", report.getCid2())
                        .withValue("bsicpscpci_2", report.getBsicPscPci2())
                        .withValue("nrtac_2", report.getNrTac2())
                        .withValue("nrnci_2", report.getNrNci2())
                        .withValue("nrpci_2", report.getNrPci2())
                        .withValue("nrarfcn_2", report.getNrArfcn2())
                        .withValue("rssi_2", report.getRssi2())
                        .withValue("rsrq_2", report.getRsrq2())
                        .withValue("rssiev_2", report.getRssiEv2())
                        .withValue("ecio_2", report.getEcIoEv2())
                        .withValue("rssnr_2", report.getRssnr2())
                        .withValue("nrssrsrp_2", report.getSsRsrp2())
                        .withValue("nrssrsrq_2", report.getSsRsrq2())
                        .withValue("nrsssinr_2", report.getSsSinr2())
                        .withValue("nrcsirsrp_2", report.getCsiRsrp2())
                        .withValue("nrcsirsrq_2", report.getCsiRsrq2())
                        .withValue("nrcsisinr_2", report.getCsiSinr2())
                        .withValue("slev_2", report.getSlev2())
                        .withValue("ta_2", report.getTa2())
                        .withValue("band_2", report.getBand2())
                        .withValue("nrband_2", report.getNrBand2())
                        .withValue("arfcn_2", report.getArfcn2())
                        .withValue("bw_2", report.getBw2())
                        .withValue("bwlist_2", ReportsContentProvider.encodeBws(report, 2))
                        .withValue("neighbors_2", report.getNeighbors2())
                        .build());
    }

    /**
     * Creates, inserts and returns a new active session, read back from the database so it carries
     * its generated id. It returns null when the read-back finds no row or throws. Other sessions
     * stay active, but getAndStoreData picks the newest start time, so recording moves to this
     * one.
     */
    public synchronized Session createSession() {
        Session session = new Session();
        // The processor fills the new session first. The fields set after it then override
        // whatever it may have set for start time, active flag, report ids and histograms.
        session = mCellDataProcessor.addSessionData(session);
        session.setStartTime(System.currentTimeMillis());
        session.setActive(1);
        // -1 for both ids marks a session with no reports yet. The first stored report replaces
        // both through addOpFirstUpdateForSession.
        session.setStartRepId(-1L);
        session.setStopRepId(-1L);
        // Every histogram bucket starts at zero, so rssiStat's increments count from a known base.
        session.setGsm1Rssi0(0);
        session.setGsm1Rssi70(0);
        session.setGsm1Rssi75(0);
        session.setGsm1Rssi80(0);
        session.setGsm1Rssi85(0);
        session.setGsm1Rssi90(0);
        session.setGsm1Rssi95(0);
        session.setGsm1Rssi100(0);
        session.setGsm1Rssi105(0);
        session.setGsm1Rssi110(0);
        session.setUmts1Rssi0(0);
        session.setUmts1Rssi70(0);
        session.setUmts1Rssi75(0);
        session.setUmts1Rssi80(0);
        session.setUmts1Rssi85(0);
        session.setUmts1Rssi90(0);
        session.setUmts1Rssi95(0);
        session.setUmts1Rssi100(0);
        session.setUmts1Rssi105(0);
        session.setUmts1Rssi110(0);
        session.setLte1Rsrp0(0);
        session.setLte1Rsrp80(0);
        session.setLte1Rsrp85(0);
        session.setLte1Rsrp90(0);
        session.setLte1Rsrp95(0);
        session.setLte1Rsrp100(0);
        session.setLte1Rsrp105(0);
        session.setLte1Rsrp110(0);
        session.setLte1Rsrp115(0);
        session.setLte1Rsrp120(0);
        session.setNr1Rsrp0(0);
        session.setNr1Rsrp80(0);
        session.setNr1Rsrp85(0);
        session.setNr1Rsrp90(0);
        session.setNr1Rsrp95(0);
        session.setNr1Rsrp100(0);
        session.setNr1Rsrp105(0);
        session.setNr1Rsrp110(0);
        session.setNr1Rsrp115(0);
        session.setNr1Rsrp120(0);
        session.setCdma1Rssi0(0);
        session.setCdma1Rssi70(0);
        session.setCdma1Rssi75(0);
        session.setCdma1Rssi80(0);
        session.setCdma1Rssi85(0);
        session.setCdma1Rssi90(0);
        session.setCdma1Rssi95(0);
        session.setCdma1Rssi100(0);
        session.setCdma1Rssi105(0);
        session.setCdma1Rssi110(0);
        session.setGsm2Rssi0(0);
        session.setGsm2Rssi70(0);
        session.setGsm2Rssi75(0);
        session.setGsm2Rssi80(0);
        session.setGsm2Rssi85(0);
        session.setGsm2Rssi90(0);
        session.setGsm2Rssi95(0);
        session.setGsm2Rssi100(0);
        session.setGsm2Rssi105(0);
        session.setGsm2Rssi110(0);
        session.setUmts2Rssi0(0);
        session.setUmts2Rssi70(0);
        session.setUmts2Rssi75(0);
        session.setUmts2Rssi80(0);
        session.setUmts2Rssi85(0);
        session.setUmts2Rssi90(0);
        session.setUmts2Rssi95(0);
        session.setUmts2Rssi100(0);
        session.setUmts2Rssi105(0);
        session.setUmts2Rssi110(0);
        session.setLte2Rsrp0(0);
        session.setLte2Rsrp80(0);
        session.setLte2Rsrp85(0);
        session.setLte2Rsrp90(0);
        session.setLte2Rsrp95(0);
        session.setLte2Rsrp100(0);
        session.setLte2Rsrp105(0);
        session.setLte2Rsrp110(0);
        session.setLte2Rsrp115(0);
        session.setLte2Rsrp120(0);
        session.setNr2Rsrp0(0);
        session.setNr2Rsrp80(0);
        session.setNr2Rsrp85(0);
        session.setNr2Rsrp90(0);
        session.setNr2Rsrp95(0);
        session.setNr2Rsrp100(0);
        session.setNr2Rsrp105(0);
        session.setNr2Rsrp110(0);
        session.setNr2Rsrp115(0);
        session.setNr2Rsrp120(0);
        session.setCdma2Rssi0(0);
        session.setCdma2Rssi70(0);
        session.setCdma2Rssi75(0);
        session.setCdma2Rssi80(0);
        session.setCdma2Rssi85(0);
        session.setCdma2Rssi90(0);
        session.setCdma2Rssi95(0);
        session.setCdma2Rssi100(0);
        session.setCdma2Rssi105(0);
        session.setCdma2Rssi110(0);
        ContentValues values = ReportsContentProvider.getSessionContentValues(session);
        // The provider returns the uri of the new row, which is then queried to get the stored
        // session with its id.
        Uri uri = mContentResolver.insert(ReportsProFields.SESSION_CONTENT_URI, values);
        Cursor cursor = null;
        try {
            // The session is read back from the database so it carries the id and columns as
            // stored. Any failure here is logged and the method returns null.
            cursor = mContentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                session = ReportsContentProvider.getSessionFromCursor(cursor);
            } else {
                session = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception encountered while createSession: " + e);
            session = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return session;
    }

    /**
     * Deletes the given sessions and all reports whose sessionid is one of them, in one batch. The
     * set must hold at least one id: with an empty set there is no comma, lastIndexOf returns -1,
     * and deleteCharAt throws before any delete runs.
     */
    public synchronized void deleteSessions(HashSet<Long> sessionIds) {
        // Ids {4, 9} give " IN (4,9)" once the trailing comma is removed. It is used as "_id IN
        // (4,9)" for sessions and "sessionid IN (4,9)" for reports.
        StringBuilder sIds = new StringBuilder(" IN ");
        sIds.append("(");
        for (Long id : sessionIds) {
            sIds.append(id);
            sIds.append(",");
        }
        sIds.deleteCharAt(sIds.lastIndexOf(","));
        sIds.append(")");
        String selectionSession = "_id" + sIds.toString();
        String selectionReport = "sessionid" + sIds.toString();
        ContentProviderOperation.Builder builder;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The session rows are deleted first and the reports second, so the yield point falls on
        // the report delete, which can remove many rows.
        builder = ContentProviderOperation
                .newDelete(ReportsProFields.SESSION_CONTENT_URI)
                .withSelection(selectionSession, null);
        operations.add(builder.build());
        builder = ContentProviderOperation
                .newDelete(ReportsProFields.REPORT_CONTENT_URI)
                .withSelection(selectionReport, null);
        builder.withYieldAllowed(true);
        operations.add(builder.build());
        try {
            // A batch failure is only logged. The caller cannot tell whether any rows were
            // removed.
            mContentResolver.applyBatch("ru.draritix.netmonitorpro.provider", operations);
        } catch (Exception e) {
            Log.e(TAG, "Exception encountered while deleting data: " + e);
        }
    }

    /**
     * Turns a list of column names into values taken from the session. Only names this switch
     * knows produce an entry, and unknown names are skipped without error. Example: ["active"] on
     * a deactivated session gives {active=0}.
     */
    private synchronized void fillSessionFieldsValues(Session session, ContentValues values,
                                                      ArrayList<String> fields) {
        for (String field : fields) {
            switch (field) {
                case "starttime":
                    values.put(field, session.getStartTime());
                    break;
                case "stoptime":
                    values.put(field, session.getStopTime());
                    break;
                case "sessionname":
                    values.put(field, session.getSessionName());
                    break;
                case "slots":
                    values.put(field, session.getSlots());
                    break;
                case "active":
                    values.put(field, session.getActive());
                    break;
                case "gsmrepnum_1":
                    values.put(field, session.getGsmRepNum1());
                    break;
                case "gsmrepnum_2":
                    values.put(field, session.getGsmRepNum2());
                    break;
                case "umtsrepnum_1":
                    values.put(field, session.getUmtsRepNum1());
                    break;
                case "umtsrepnum_2":
                    values.put(field, session.getUmtsRepNum2());
                    break;
                case "lterepnum_1":
                    values.put(field, session.getLteRepNum1());
                    break;
                case "lterepnum_2":
                    values.put(field, session.getLteRepNum2());
                    break;
                case "nrrepnum_1":
                    values.put(field, session.getNrRepNum1());
                    break;
                case "nrrepnum_2":
                    values.put(field, session.getNrRepNum2());
                    break;
                case "nsanrrepnum_1":
                    values.put(field, session.getNsaNrRepNum1());
                    break;
                case "nsanrrepnum_2":
                    values.put(field, session.getNsaNrRepNum2());
                    break;
                case "cdmarepnum_1":
                    values.put(field, session.getCdmaRepNum1());
                    break;
                case "cdmarepnum_2":
                    values.put(field, session.getCdmaRepNum2());
                    break;
                case "unknrepnum_1":
                    values.put(field, session.getUnknRepNum1());
                    break;
                case "unknrepnum_2":
                    values.put(field, session.getUnknRepNum2());
                    break;
                case "latmin":
                    values.put(field, session.getLatMin());
                    break;
                case "latmax":
                    values.put(field, session.getLatMax());
                    break;
                case "longmin":
                    values.put(field, session.getLongMin());
                    break;
                case "longmax":
                    values.put(field, session.getLongMax());
                    break;
                case "simserial_1":
                    values.put(field, session.getSimSerial1());
                    break;
                case "simserial_2":
                    values.put(field, session.getSimSerial2());
                    break;
                case "imsi_1":
                    values.put(field, session.getImsi1());
                    break;
                case "imsi_2":
                    values.put(field, session.getImsi2());
                    break;
                case "imei_1":
                    values.put(field, session.getImei1());
                    break;
                case "imei_2":
                    values.put(field, session.getImei2());
                    break;
                case "simopcode_1":
                    values.put(field, session.getSimOpCode1());
                    break;
                case "simopcode_2":
                    values.put(field, session.getSimOpCode2());
                    break;
                case "simopname_1":
                    values.put(field, session.getSimOpName1());
                    break;
                case "simopname_2":
                    values.put(field, session.getSimOpName2());
                    break;
                case "devsw_1":
                    values.put(field, session.getDevSw1());
                    break;
                case "devsw_2":
                    values.put(field, session.getDevSw2());
                    break;
            }
        }
    }

    /**
     * Writes every column from getSessionContentValues to the session's row, found by its id. It
     * returns the number of rows changed: 0 when no row has that id and 0 when the update throws.
     */
    public synchronized int updateSession(Session session) {
        ContentValues values = ReportsContentProvider.getSessionContentValues(session);
        try {
            int numRowsUpdated;
            numRowsUpdated = mContentResolver.update(ContentUris.withAppendedId(ReportsProFields.SESSION_CONTENT_URI,
                    session.getId()), values, null, null);
            return numRowsUpdated;
        } catch (Exception e) {
            Log.e(TAG, "Exception encountered while updateSession: " + e);
        }
        return 0;
    }

    /**
     * Writes only the named columns, so concurrent counter updates in other columns are not
     * overwritten with stale values. It returns 0 on failure or when no row matches.
     */
    @SuppressWarnings("SameParameterValue")
    public synchronized int updateSessionFields(Session session, ArrayList<String> fieldsNames) {
        ContentValues values = new ContentValues();
        // The ContentValues hold only the columns that fillSessionFieldsValues recognized from
        // fieldsNames.
        fillSessionFieldsValues(session, values, fieldsNames);
        try {
            int numRowsUpdated;
            numRowsUpdated = mContentResolver.update(ContentUris.withAppendedId(ReportsProFields.SESSION_CONTENT_URI,
                    session.getId()), values, null, null);
            return numRowsUpdated;
        } catch (Exception e) {
            Log.e(TAG, "Exception encountered while updateSessionFields: " + e);
        }
        return 0;
    }

}
