/*
 * Collects live cell readings on demand, sends them to the app as a package-scoped broadcast, and
 * keeps a bounded in-memory list of recent reports for the monitoring screen. requestData calls
 * storeAllData, which reads a Report from the cell data processor and stamps it with time and
 * traffic counters. It then adds band and ARFCN from the BTS table through loadBtsRecord, sends
 * everything in a BROADCAST_CELL_DATA intent and, unless paused, appends a numbered copy to
 * mReports. The BTS table is read through the content resolver with WHERE clauses built from
 * report or map values. A single shared instance holds the report list, the pause flag and a
 * static reset flag.
 */
package ru.draritix.netmonitorpro.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashSet;

import ru.draritix.netmonitorpro.App;
import ru.draritix.netmonitorpro.provider.ReportsContentProvider;
import ru.draritix.netmonitorpro.provider.ReportsProFields;

/**
 * Singleton class for on-line data manipulation
 */

public class OnLineDataSource extends DataSource implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String BROADCAST_CELL_DATA = "ru.draritix.netmonitorpro.action.CELL_DATA";
    public static final String BTS_RECORD1 = "BtsRecord1";
    public static final String BTS_RECORD2 = "BtsRecord2";
    public static final String CELL_NAME = "CellName";
    public static final String NEIGHBORS1 = "Neighbors1";
    public static final String NEIGHBORS2 = "Neighbors2";
    public static final String OPERATOR_NAME1 = "OperatorName1";
    public static final String OPERATOR_NAME2 = "OperatorName2";
    public static final String REPORT = "Report";
    /**
     * Value stored into isReset when getInstance is asked for a reset.
     */
    public static final boolean RESET = true;

    /**
     * Static, so a reset asked for through getInstance stays pending until the next storeAllData
     * call clears the report list and sets it back to false.
     */
    private static boolean isReset;

    private final String TAG = getClass().getSimpleName();

    /**
     * While true, storeAllData still broadcasts but leaves mReports unchanged, and posted listener
     * updates are dropped.
     */
    private boolean isOnPause = false;

    /**
     * Rolling window of recent reports, capped at Settings.getPageSize() and numbered from 1
     * upward; loadReports returns this same list object.
     */
    private ArrayList<Report> mReports = new ArrayList<Report>();
    /**
     * Holds at most the single session built by the last loadSessions call.
     */
    private ArrayList<Session> mSessions = new ArrayList<Session>();
    private Session mSession;

    private ContentResolver mContentResolver;
    private CellDataProcessor mCellDataProcessor;

    private Context mAppContext;
    private Settings mSettings;

    private static OnLineDataSource mOnLineDataSource = null;

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an activity.
     */
    private OnLineDataSource(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);
        mContentResolver = mAppContext.getContentResolver();
        mCellDataProcessor = CellDataProcessor.getInstance(mAppContext);
    }

    public boolean isOnPause(){ return isOnPause; }

    public static synchronized OnLineDataSource getInstance(Context context) {
        if (mOnLineDataSource == null) {
            mOnLineDataSource = new OnLineDataSource(context);
        }
        return mOnLineDataSource;
    }

    /**
     * Same lazy creation as the one-argument form; passing true only arms the reset flag, and the
     * list is cleared on the next storeAllData call, not here.
     */
    public static synchronized OnLineDataSource getInstance(Context context, boolean isResetNeeded) {
        if (mOnLineDataSource == null) {
            mOnLineDataSource = new OnLineDataSource(context);
        }
        if (isResetNeeded) {
            isReset = RESET;
        }
        return mOnLineDataSource;
    }

    /**
     * Replaces any earlier session with a new one from createSession, so callers always get a
     * one-element list.
     */
    @Override
    public synchronized ArrayList<Session> loadSessions() {
        mSession = createSession();
        mSessions.clear();
        mSessions.add(mSession);
        return mSessions;
    }

    /**
     * Both arguments are ignored; the whole live list is returned by reference.
     */
    @Override
    public synchronized ArrayList<Report> loadReports(long repId, long listSize) {
        return mReports;
    }

    /**
     * Looks up the BTS row for slot num (1 or 2) of the report by building a WHERE clause from its
     * identifiers; returns null when nothing matches or the query fails.
     */
    @Override
    public synchronized BtsRecord loadBtsRecord(Report report, int num) {
        Cursor cursor = null;
        BtsRecord btsRecord = null;
        // Integer.MAX_VALUE, Long.MAX_VALUE and a tech of -1 are treated as unset; a lookup needs
        // tech, MCC, MNC and at least one of the cell id or the NR NCI.
        if ((report == null) ||
                (report.getTech(num) == -1) ||
                (report.getMcc(num) == Integer.MAX_VALUE) ||
                (report.getMnc(num) == Integer.MAX_VALUE) ||
                ((report.getCid(num) == Integer.MAX_VALUE) && (report.getNrNci(num) == Long.MAX_VALUE))) {
            return btsRecord;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("tech=");
        sb.append(report.getTech(num));
        sb.append(" AND mcc=");
        sb.append(report.getMcc(num));
        sb.append(" AND mnc=");
        sb.append(report.getMnc(num));
        sb.append(" AND ");
        // For tech 3 or 4 the node id narrows the match. For example tech 4, MCC 250, MNC 1, node
        // 1234, cid 5 gives "tech=4 AND mcc=250 AND mnc=1 AND nodeid=1234 AND cid=5 ".
        if ((report.getTech(num) == 3) || (report.getTech(num) == 4)) {
            sb.append("nodeid=");
            sb.append(report.getNodeId(num));
            sb.append(" AND ");
        } else {
            // LAC/TAC goes into the clause only when the setting allows it and tech is not 5;
            // otherwise the matching row is picked by the loop below.
            if (!mSettings.isBtsNoLacTac() && (report.getTech(num) != 5)) {
                sb.append("lactac=");
                sb.append(report.getLacTac(num));
                sb.append(" AND ");
            }
        }
        // Tech 5 rows are keyed by the NR NCI in the cid column; every other tech uses the regular
        // cell id.
        if (report.getTech(num) == 5) {
            sb.append("cid=");
            sb.append(report.getNrNci(num));
            sb.append(" ");
        } else {
            sb.append("cid=");
            sb.append(report.getCid(num));
            sb.append(" ");
        }
        try {
            cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null, sb.toString(), null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    btsRecord = ReportsContentProvider.getBtsRecordFromCursor(cursor);
                    // LacTac is not part of the query, so prefer the record with a matching LacTac
                    if (mSettings.isBtsNoLacTac()) {
                        // The first row is the fallback; each row whose LAC/TAC equals the
                        // report's replaces it, so with several matches the last one read wins.
                        do {
                            BtsRecord btsRecord1 = ReportsContentProvider.getBtsRecordFromCursor(cursor);
                            if (btsRecord1.getLacTac() == report.getLacTac(num)) {
                                btsRecord = btsRecord1;
                            }
                        }
                        while (cursor.moveToNext());
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception encountered while loadBtsRecord: " + e);
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            if (cursor != null) cursor.close();
        }
        return btsRecord;
    }

    /**
     * Returns every BTS row that shares the given record's site name and operator, ordered by
     * azimuth. Null input or an incomplete record gives null, and a failed query gives an empty or
     * partial list.
     */
    @Override
    public synchronized ArrayList<BtsRecord> loadSiteBtsRecords(BtsRecord btsRecord) {
        ArrayList<BtsRecord> btsRecords = new ArrayList<BtsRecord>();
        Cursor cursor = null;
        if ((btsRecord == null) || (btsRecord.getSiteName() == null) ||
                (btsRecord.getSiteName().length() <= 0) ||
                (btsRecord.getMcc() == -1) || (btsRecord.getMnc() == -1)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("sitename= \"");
        // Double quotes inside the site name are doubled so the name stays inside one quoted SQL
        // literal.
        sb.append(btsRecord.getSiteName().replace("\"", "\"\""));
        sb.append("\" AND mcc=");
        sb.append(btsRecord.getMcc());
        sb.append(" AND mnc=");
        sb.append(btsRecord.getMnc());
        sb.append(" ");
        try {
            cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null, sb.toString(), null, "azimuth");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        btsRecords.add(ReportsContentProvider.getBtsRecordFromCursor(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception encountered while loadSiteBtsRecords: " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return btsRecords;
    }

    /**
     * Selects BTS rows strictly inside the map bounds for one operator, ordered by azimuth. Null
     * bounds or corners give null.
     */
    @Override
    public synchronized ArrayList<BtsRecord> loadAreaBtsRecords(LatLngBounds bounds, int mcc, int mnc) {
        ArrayList<BtsRecord> btsRecords = new ArrayList<BtsRecord>();
        Cursor cursor = null;
        if ((bounds == null) || (bounds.southwest == null) || (bounds.northeast == null)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Strict comparisons, so cells lying exactly on an edge of the box are left out. The box
        // is taken as southwest to northeast, with no handling for bounds that cross the
        // antimeridian.
        sb.append("celllat>");
        sb.append(bounds.southwest.latitude);
        sb.append(" AND celllat<");
        sb.append(bounds.northeast.latitude);
        sb.append(" AND celllong>");
        sb.append(bounds.southwest.longitude);
        sb.append(" AND celllong<");
        sb.append(bounds.northeast.longitude);
        sb.append(" AND mcc=");
        sb.append(mcc);
        sb.append(" AND mnc=");
        sb.append(mnc);
        sb.append(" ");
        try {
            cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null, sb.toString(), null, "azimuth");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        btsRecords.add(ReportsContentProvider.getBtsRecordFromCursor(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception encountered while loadAreaBtsRecords: " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return btsRecords;
    }

    /**
     * Runs a caller-supplied WHERE clause against the BTS table, ordered by site name. Unlike the
     * other loaders this method is not synchronized.
     */
    @Override
    public ArrayList<BtsRecord> loadSelectionBtsRecords(String selection) {
        ArrayList<BtsRecord> btsRecords = new ArrayList<BtsRecord>();
        Cursor bts_cursor = null;
        if ((selection == null) || (selection.length() <= 0)) {
            return null;
        }
        try {
            bts_cursor = mContentResolver.query(ReportsProFields.BTS_CONTENT_URI, null, selection, null, "sitename");
            if (bts_cursor != null) {
                if (bts_cursor.moveToFirst()) {
                    int recordsCount = 0;
                    // Stops after 5000 rows even if the cursor has more, which bounds the size of
                    // the list.
                    do {
                        btsRecords.add(ReportsContentProvider.getBtsRecordFromCursor(bts_cursor));
                        recordsCount++;
                    }
                    while ((bts_cursor.moveToNext()) && (recordsCount < 5000));
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception encountered while loadAreaBtsRecords: " + e);
        } finally {
            if (bts_cursor != null) bts_cursor.close();
        }
        return btsRecords;
    }

    /**
     * Request current data
     * @param refresh passed on to the cell data processor
     */
    @Override
    public synchronized void requestData(final boolean refresh) {
        // The returned id is always -1, because storeAllData returns -1.
        long id = getAndStoreData(refresh);

        // Posts only when at least one report is stored, so listeners are not told about data
        // while the list is still empty.
        if (mReports.size() > 0) {
            mHandler.post(new Runnable() {
                long id;
                public void run() {
                    // isOnPause is read when the runnable runs on the handler, not when it is
                    // posted, so pausing in between suppresses the notification.
                    if (!isOnPause) {
                        notifyListener(MONITORING_DATA_ADDED);
                    }
                }
                public Runnable init(long id_) {
                    this.id = id_;
                    return this;
                }
            }.init(id));
        }
    }

    /**
     * Collect current data from mCellDataProcessor, broadcast it
     * and keep it in the in-memory report list,
     * return data id (-1)
     */
    @Override
    protected synchronized long getAndStoreData(boolean refresh) {
        return storeAllData(refresh);
    }

    /**
     * Order matters here: the report is filled, enriched and broadcast first, and only then is the
     * list reset, trimmed and numbered. The broadcast report therefore carries the id and number
     * from any earlier cycle, and gets its new values only after sending.
     */
    private synchronized long storeAllData(boolean refresh) {
        // Taken before the cell query so the timestamp marks the start of the request rather than
        // its end.
        long requestTime = System.currentTimeMillis();
        // create report
        mCellDataProcessor.getCellData(refresh);
        Report report = mCellDataProcessor.getReport();
        // put system time
        report.setSysTime(requestTime);
        // put bytes data
        long mobileTx;
        long mobileRx;
        // A data-activity value of -1 stores zero byte counts. Otherwise both slots read the same
        // TrafficStats totals, which are device-wide mobile counters since boot.
        if (report.getDataAct1() != -1) {
            mobileRx = TrafficStats.getMobileRxBytes();
            mobileTx = TrafficStats.getMobileTxBytes();
            report.setDataRx1(mobileRx);
            report.setDataTx1(mobileTx);
        } else {
            report.setDataRx1(0);
            report.setDataTx1(0);
        }
        if (report.getDataAct2() != -1) {
            mobileRx = TrafficStats.getMobileRxBytes();
            mobileTx = TrafficStats.getMobileTxBytes();
            report.setDataRx2(mobileRx);
            report.setDataTx2(mobileTx);
        } else {
            report.setDataRx2(0);
            report.setDataTx2(0);
        }
        // get band and arfcn
        BtsRecord btsRecord1 = null;
        // Mirrors the guard in loadBtsRecord; when it fails, btsRecord1 stays null and the intent
        // carries null for BTS_RECORD1.
        if ((report.getTech1() != -1) &&
                (report.getMcc1() != Integer.MAX_VALUE) &&
                (report.getMnc1() != Integer.MAX_VALUE) &&
                ((report.getCid1() != Integer.MAX_VALUE) || (report.getNrNci1() != Long.MAX_VALUE))) {
            btsRecord1 = loadBtsRecord(report, 1);
            if (btsRecord1 != null) {
                String band = btsRecord1.getBand();
                if ((band != null) && (band.length()) > 0) {
                    // Band and ARFCN from the BTS table are used only when the modem reported
                    // neither a regular nor an NR ARFCN, so live values are never overwritten.
                    if ((report.getArfcn1() == Integer.MAX_VALUE) && (report.getNrArfcn1() == Integer.MAX_VALUE)) {
                        report.setBand1(band);
                    }
                }
                // Zero or negative ARFCNs from the table count as missing and are not copied.
                int arfcn = btsRecord1.getArfcn();
                if (arfcn > 0) {
                    if ((report.getArfcn1() == Integer.MAX_VALUE) && (report.getNrArfcn1() == Integer.MAX_VALUE)) {
                        report.setArfcn1(arfcn);
                    }
                }
            }
        }
        // Same enrichment as for slot 1, using the second set of identifiers and fields.
        BtsRecord btsRecord2 = null;
        if ((report.getTech2() != -1) &&
                (report.getMcc2() != Integer.MAX_VALUE) &&
                (report.getMnc2() != Integer.MAX_VALUE) &&
                ((report.getCid2() != Integer.MAX_VALUE) || (report.getNrNci2() != Long.MAX_VALUE))) {
            btsRecord2 = loadBtsRecord(report, 2);
            if (btsRecord2 != null) {
                String band = btsRecord2.getBand();
                if ((band != null) && (band.length()) > 0) {
                    if ((report.getArfcn2() == Integer.MAX_VALUE) && (report.getNrArfcn2() == Integer.MAX_VALUE)) {
                        report.setBand2(band);
                    }
                }
                int arfcn = btsRecord2.getArfcn();
                if (arfcn > 0) {
                    if ((report.getArfcn2() == Integer.MAX_VALUE) && (report.getNrArfcn2() == Integer.MAX_VALUE)) {
                        report.setArfcn2(arfcn);
                    }
                }
            }
        }

        // create serving data
        ArrayList<Neighbor>[] neighbors = mCellDataProcessor.getNeighbors();

        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent();
        intent.setPackage(App.getInstance().getPackageName());
        // REPLACE_PENDING lets a new cell update replace one still waiting in the queue, so
        // receivers that fall behind get the latest report instead of a backlog.
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING|Intent.FLAG_RECEIVER_FOREGROUND|Intent.FLAG_FROM_BACKGROUND);
        intent.putExtra(REPORT, report);
        intent.putParcelableArrayListExtra(NEIGHBORS1, neighbors[0]);
        intent.putParcelableArrayListExtra(NEIGHBORS2, neighbors[1]);
        intent.putExtra(OPERATOR_NAME1, mCellDataProcessor.getSimOperatorName(0));
        intent.putExtra(OPERATOR_NAME2, mCellDataProcessor.getSimOperatorName(1));
        intent.putExtra(BTS_RECORD1, btsRecord1);
        intent.putExtra(BTS_RECORD2, btsRecord2);
        intent.setAction(BROADCAST_CELL_DATA);
        mAppContext.sendBroadcast(intent);
        // check for refresh
        if (isReset) {
            // The reset runs even while paused, so a pending reset is never lost.
            mReports.clear();
            isReset = false;
        }
        // reports number check
        if (!isOnPause) {
            // Drops the oldest entries until one slot is free. For example, with page size 50 and
            // 50 stored, one is removed and the new report brings the count back to 50.
            while (mReports.size() >= mSettings.getPageSize()) {
                mReports.remove(0);
            }
            // report & id
            if (mReports.size() > 0) {
                // Numbering continues from the last stored report rather than the list size, so
                // trimming does not reuse numbers. After report 7 the next gets id and number 8;
                // after a reset or on an empty list it starts at 1.
                report.setId(mReports.get(mReports.size() - 1).getReport() + 1);
                report.setReport(mReports.get(mReports.size() - 1).getReport() + 1);
            } else {
                report.setId(1);
                report.setReport(1);
            }

            // store a copy of the report
            Parcel parcel = Parcel.obtain();
            // The write-and-read round trip through a Parcel builds a separate Report with
            // Report.CREATOR, so the list keeps its own instance rather than the one from
            // getReport.
            report.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Report report_ = Report.CREATOR.createFromParcel(parcel);
            mReports.add(report_);
            parcel.recycle();
        }
        // Nothing is written to the database, so there is no row id to return.
        return -1;
    }

    /**
     * Live monitoring keeps no persistent sessions, so stopping, deleting and updating sessions do
     * nothing and the update methods report 0 rows.
     */
    @Override
    public void stopSessions() {}

    @Override
    public synchronized void deleteSessions(HashSet<Long> sessionList) {}

    /**
     * Builds the one synthetic session (id 1, active, named "Monitoring"), letting the processor
     * fill device fields first. Start and stop report ids of -1 leave it without a report range.
     */
    @Override
    public synchronized Session createSession() {
        Session session = new Session();
        session = mCellDataProcessor.addSessionData(session);
        session.setStartTime(System.currentTimeMillis());
        session.setActive(1);
        session.setId(1);
        session.setSessionName("Monitoring");
        session.setStartRepId(-1);
        session.setStopRepId(-1);

        return session;
    }

    @Override
    public synchronized int updateSession(Session session) {return 0;}

    @Override
    public synchronized int updateSessionFields(Session session, ArrayList<String> fieldsList) {return 0;}

    /**
     * Set from outside; not synchronized, while storeAllData and the posted runnable read it on
     * their own paths.
     */
    public void putOnPause(boolean onPause) {
        isOnPause = onPause;
    }

    /**
     * Registered as a preference listener but does nothing; the page size is read from Settings on
     * each store instead.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

    }

}
