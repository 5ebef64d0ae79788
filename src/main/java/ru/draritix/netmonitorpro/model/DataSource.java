/*
 * Abstract base for the stores that load and save sessions, reports and base-station records, with
 * subclasses supplying every load, update and delete operation. A subclass reports a finished
 * change by calling notifyListener with one of the result codes, which reaches the single
 * registered DataChangeListener. The main-looper Handler is available to subclasses for posting
 * work onto the UI thread.
 */
package ru.draritix.netmonitorpro.model;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class DataSource {

    /**
     * Result codes passed to onDataChange. DATA_ADDED and MONITORING_DATA_ADDED have no matching
     * LOAD_ or request code below.
     */
    public static final int SESSIONS_LOADED = 1;
    public static final int SESSION_BY_ID_LOADED = 2;
    public static final int LIGHT_REPORTS_LOADED = 3;
    public static final int REPORTS_LOADED = 4;
    public static final int SESSION_UPDATED = 7;
    public static final int SESSION_CREATED = 8;
    public static final int DATA_ADDED = 9;
    public static final int MONITORING_DATA_ADDED = 10;

    /**
     * Request codes reuse the value of their matching result code, for example LOAD_REPORTS and
     * REPORTS_LOADED are both 4, so the two sets cannot be told apart by value alone.
     */
    public static final int LOAD_SESSIONS = 1;
    public static final int LOAD_SESSION_BY_ID = 2;
    public static final int LOAD_LIGHT_REPORTS = 3;
    public static final int LOAD_REPORTS = 4;
    public static final int UPDATE_SESSION = 7;
    public static final int CREATE_SESSION = 8;

    /**
     * Only one listener is held. Each call to setDataChangeListener replaces the previous one, and
     * null detaches it.
     */
    private DataChangeListener mDataChangeListener;

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public interface DataChangeListener {
        void onDataChange(int type);
    }

    public DataSource() {
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataChangeListener = listener;
    }

    /**
     * Calls the listener directly on the caller's thread and does nothing if no listener is set.
     */
    public void notifyListener(int dataChangeType) {

        if (mDataChangeListener != null) {
            mDataChangeListener.onDataChange(dataChangeType);
        }
    }

    public abstract ArrayList<Session> loadSessions();

    public abstract ArrayList<Report> loadReports(long startRepId, long stopRepId);

    public abstract void requestData(boolean refresh);

    public abstract Session createSession();

    public abstract void stopSessions();

    public abstract int updateSession(Session session);

    public abstract void deleteSessions(HashSet<Long> sessionIds);

    protected abstract long getAndStoreData(boolean refresh);

    public abstract BtsRecord loadBtsRecord(Report cReport, int slot);

    public abstract ArrayList<BtsRecord> loadSiteBtsRecords(BtsRecord contextRecord);

    public abstract ArrayList<BtsRecord> loadSelectionBtsRecords(String selection);

    public abstract ArrayList<BtsRecord> loadAreaBtsRecords(LatLngBounds areaBounds, int mcc, int mnc);

    public abstract int updateSessionFields(Session session, ArrayList<String> fieldsList);
}
