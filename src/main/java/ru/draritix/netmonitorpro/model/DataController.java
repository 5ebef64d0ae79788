/*
 * Keeps one shared in-memory copy of the monitoring sessions, their reports, neighbors and per-SIM
 * BTS records, and refills it from a DataSource. Each loader reads the data source in an
 * AsyncTask's doInBackground, then swaps the results into the shared fields in onPostExecute,
 * clears isAsyncLocked and sends a bitmask event to every registered DataChangeListener. Change
 * events from the data source, routed by setDataSourceListener, start these loaders by themselves.
 * Screens read the cached state through the getters once they are notified, and the four
 * getBtsRecords-style methods query the data source directly on the calling thread.
 */
package ru.draritix.netmonitorpro.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Single shared controller: the fields below are written by the onPostExecute callbacks and read
 * by listeners after notifyListeners, so they should be read only after a notification has
 * arrived.
 */
public class DataController {
    public final static boolean RESET = true;
    private static final String TAG = DataController.class.getSimpleName();
    /**
     * The event codes are distinct powers of two so they can be ORed into one mask, e.g.
     * loadSessions sends SESSION_UPDATED | SESSION_SET_UPDATED = 2 | 4 = 6; a listener tests each
     * bit on its own.
     */
    public static final int PERIODICAL_DATA_LOADED = 1;
    public static final int SESSION_UPDATED = 2;
    public static final int SESSION_SET_UPDATED = 4;
    public static final int MANUAL_SESSION_LOADED = 16;
    public static final int PERIODICAL_LAST_DATA_LOADED = 8;
    public static final int ALL_SESSION_REPORTS_LOADED = 128;
    public static final int MANUAL_DATA_LOADED = 32;
    public static final int DATA_DELETED = 64;
    /**
     * The one instance handed out by getInstance; it stays null until one of the two-argument
     * overloads has run.
     */
    private static DataController mDataController;
    private int mPageSize;
    private int mStartPosition;
    private long mSessionId;
    private boolean isOnLine;
    private Handler mHandler = new Handler();
    /**
     * Listeners are keyed by a caller-chosen string, so registering again under the same key
     * replaces the earlier listener rather than adding a second one.
     */
    private HashMap<String, DataChangeListener> mDataChangeListeners = new HashMap<>();

    /**
     * Session whose page of reports is cached in mCurrentReports; it can differ from
     * mActiveSession when an older session is being browsed.
     */
    private Session mCurrentSession = null;
    /**
     * The session whose active flag is 1 in the most recent reload; loaders that scan the list
     * keep the last match found.
     */
    private Session mActiveSession = null;
    private Report mActiveReport;
    private BtsRecord mActiveBtsRecord;
    private ArrayList<Neighbor> mActiveNeighbors = new ArrayList<>();


    private Session mSession = null;
    private final ArrayList<Session> mSessions = new ArrayList<>();
    /**
     * Read-only views over the lists above, not copies, so a caller holding one sees each reload
     * in place after the lists are cleared and refilled.
     */
    private final List<Session> mSafeSessions = Collections.unmodifiableList(mSessions);

    private final ArrayList<Report> mCurrentReports = new ArrayList<>();
    private final List<Report> mCurrentSafeReports = Collections.unmodifiableList(mCurrentReports);

    private final ArrayList<Report> mAllSessionReports = new ArrayList<>();
    private final List<Report> mSafeAllSessionReports = Collections.unmodifiableList(mAllSessionReports);

    // one record per SIM
    private BtsRecord[] mCurrentBtsRecords = new BtsRecord[2];

    /**
     * Set when a load starts and cleared in its onPostExecute; only the three loaders that start
     * periodic refreshes skip work while it is set, the others run anyway and overwrite it.
     */
    private boolean isAsyncLocked;
    /**
     * Mask last passed to notifyListeners; the constructor overwrites the -1 start value with
     * MANUAL_DATA_LOADED before any load has run.
     */
    private int mLastEvent = -1;
    private DataSource mDataSource;
    private Context mAppContext;
    private Settings mSettings;
    /**
     * Kept only so cancelLoadWholeSession can reach the running whole-session task.
     */
    private AsyncTask<TaskParameters, Void, TaskResuls> mLoadWholeSessionWithDataAsyncTask;

    /**
     * mDataSource must be assigned before setDataSourceListener runs, because the listener is
     * registered on that object; Settings is taken from the application context so the controller
     * keeps no activity alive through it.
     */
    private DataController(DataSource dataSource, Context appContext) {
        mLastEvent = MANUAL_DATA_LOADED;
        mDataSource = dataSource;
        mAppContext = appContext;
        mSettings = Settings.getInstance(mAppContext.getApplicationContext());
        isAsyncLocked = false;
        setDataSourceListener();
    }


    /**
     * Synchronized lazy creation; once an instance exists, the arguments of later calls are
     * ignored.
     */
    public static synchronized DataController getInstance(DataSource dataSource, Context appContext) {
        if (mDataController == null) {
            mDataController = new DataController(dataSource, appContext);
        }
        return mDataController;
    }

    /**
     * With reset set to true a fresh controller replaces the old one, so listeners registered on
     * the old instance are not carried over and must register again; unlike the overload above
     * this one is not synchronized.
     */
    public static DataController getInstance(DataSource dataSource, Context appContext, boolean reset) {
        if (mDataController == null || reset) {
            mDataController = new DataController(dataSource, appContext);
        }
        return mDataController;
    }

    /**
     * Returns null until one of the creating overloads has been called, so callers must check
     * before use.
     */
    public static DataController getInstance() {
        if (mDataController == null) {
            return null;
        } else {
            return mDataController;
        }
    }

    /**
     * Lightweight refresh that fetches only the newest report of the active session. If a load is
     * already running it does no work and only sends the event, so listeners redraw from the
     * current cache.
     */
    public void loadActiveSessionWithLastData(final int event) {
        if (isAsyncLocked) {
            notifyListeners(event);
            return;
        }

        isAsyncLocked = true;
        final TaskParameters taskParameters = new TaskParameters();


        new AsyncTask<TaskParameters, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(TaskParameters... params) {
                TaskResuls result = new TaskResuls();
                ArrayList<Report> reports = new ArrayList<>();
                ArrayList<Neighbor> neighbors = new ArrayList<>();
                ArrayList<Session> sessions = mDataSource.loadSessions();
                Session activeSession = null;
                // The loop does not break, so if several sessions are flagged active the last one
                // in the loaded order is used.
                for (Session s : sessions) {
                    if (s.getActive() == 1) {
                        activeSession = s;
                    }
                }
                if (activeSession != null) {
                    // The same id is passed as both bounds, so at most the single report that ends
                    // the session is fetched.
                    reports = mDataSource.loadReports(activeSession.getStopRepId(), activeSession.getStopRepId());
                }
                result.setSessions(sessions);
                result.setSession(activeSession);
                result.setReports(reports);
                result.setNeighbors(neighbors);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                mSessions.clear();
                mSessions.addAll(result.getSessions());
                mActiveNeighbors.clear();
                mActiveNeighbors.addAll(result.getNeighbors());
                mActiveSession = result.getSession();
                // The current session object is replaced by the freshly loaded one only when the
                // ids match, so its counters update without switching a user who is browsing a
                // different session.
                if (mCurrentSession != null && result.getSession() != null
                        && mCurrentSession.getId() == result.getSession().getId()) {
                    mCurrentSession = result.getSession();
                }
                // The active report is taken only when exactly one report came back; an empty
                // result clears it.
                if (result.getReports().size() == 1) {
                    mActiveReport = result.getReports().get(0);
                } else {
                    mActiveReport = null;
                }
                isAsyncLocked = false;
                notifyListeners(event);
            }

        }.execute(taskParameters);
    }

    /**
     * Reloads the monitoring reports plus the BTS records of the newest one for both SIMs. The
     * pageSize argument is stored but does not limit this query.
     */
    public void loadMonitoringData(int pageSize, final int event) {
        if (isAsyncLocked) {
            notifyListeners(event);
            return;
        }
        isAsyncLocked = true;
        mPageSize = pageSize;
        final TaskParameters taskParameters = new TaskParameters();
        new AsyncTask<TaskParameters, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(TaskParameters... params) {

                TaskResuls result = new TaskResuls();
                ArrayList<Report> reports;
                BtsRecord[] btsRecords = new BtsRecord[2];


                // Requests the id range 0 to 0 from the data source; the last report it returns
                // supplies the BTS lookups below.
                reports = mDataSource.loadReports(0, 0);
                if (reports.size() > 0) {
                    Report r = reports.get(reports.size() - 1);
                    btsRecords[0] = mDataSource.loadBtsRecord(r, 1);
                    btsRecords[1] = mDataSource.loadBtsRecord(r, 2);
                }
                result.setReports(reports);
                result.setBtsRecords(btsRecords);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                // Only a manual load starts a new session, and createSession runs here on the main
                // thread; the cached session list is then reduced to that one new session until
                // the next reload.
                if (event == MANUAL_DATA_LOADED) {
                    mCurrentSession = mDataSource.createSession();
                    mActiveSession = mCurrentSession;
                    mSessions.clear();
                    mSessions.add(mCurrentSession);
                }
                mCurrentReports.clear();
                mCurrentReports.addAll(result.getReports());
                // The array object from the task result is stored as is, so an array a caller
                // obtained earlier keeps the old records.
                mCurrentBtsRecords = result.getBtsRecords();
                isAsyncLocked = false;
                notifyListeners(event);
            }

        }.execute(taskParameters);
    }

    /**
     * Loads one page of a chosen session without checking isAsyncLocked, so it can replace a load
     * that is still running. It always notifies MANUAL_DATA_LOADED, whatever started it.
     */
    public void loadSessionWithData(long id, int pageSize, int position) {
        isAsyncLocked = true;
        mPageSize = pageSize;
        mStartPosition = position;
        isOnLine = false;
        final TaskParameters taskParameters = new TaskParameters();
        taskParameters.setId(id);
        taskParameters.setPagesize(pageSize);
        taskParameters.setPosition(position);
        new AsyncTask<TaskParameters, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(TaskParameters... params) {
                int repNum = 0;
                boolean online = false;
                int sessionPosition = params[0].getPosition();
                int pageSize = params[0].getPagesize();

                TaskResuls result = new TaskResuls();
                ArrayList<Report> reports = new ArrayList<>();
                BtsRecord[] btsRecords = new BtsRecord[2];


                Session session = null;
                ArrayList<Session> sessions = mDataSource.loadSessions();
                for (Session s : sessions) {
                    if (s.getId() == params[0].getId()) {
                        session = s;
                    }
                }
                // The page size of the session is the sum of its six per-technology report
                // counters; a session with all counters at zero loads no reports.
                if (session != null) {
                    repNum = session.getLteRepNum1() + session.getNrRepNum1() + session.getUnknRepNum1()
                            + session.getUmtsRepNum1() + session.getCdmaRepNum1() + session.getGsmRepNum1();
                    if (repNum > 0) {
                        // Report ids are treated as consecutive from getStartRepId. Example: start
                        // id 100, 250 reports, page size 100 and position 100 give ids 200 to 299;
                        // position 200 gives a first id of 300 and, since 200 + 100 >= 250, runs
                        // to getStopRepId.
                        long firstReportId = session.getStartRepId() + sessionPosition;
                        long lastReportId;

                        // the last page of an active session stays on line
                        if (sessionPosition + pageSize >= repNum) {
                            lastReportId = session.getStopRepId();
                            if (session.getActive() == 1) {
                                online = true;
                            } else {
                                online = false;
                            }
                        } else {
                            lastReportId = firstReportId + pageSize - 1;
                        }
                        reports = mDataSource.loadReports(firstReportId, lastReportId);
                        // The BTS records come from the last report of the page, the newest one
                        // shown.
                        if (reports != null && reports.size() > 0) {
                            Report r = reports.get(reports.size() - 1);
                            btsRecords[0] = mDataSource.loadBtsRecord(r, 1);
                            btsRecords[1] = mDataSource.loadBtsRecord(r, 2);

                        }
                    }
                }

                result.setOnLine(online);
                result.setSessions(sessions);
                result.setSession(session);
                result.setReports(reports);
                result.setBtsRecords(btsRecords);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                isOnLine = result.isOnLine();
                // Can be null when the id is no longer among the loaded sessions;
                // reinitStateOfActiveAndCurrentSessions is not called here, so the cached reports
                // are still replaced by the empty result.
                mCurrentSession = result.getSession();
                mSessions.clear();
                mSessions.addAll(result.getSessions());
                mActiveSession = null;
                for (Session s : mSessions) {
                    if (s.getActive() == 1) {
                        mActiveSession = s;
                    }
                }
                mCurrentReports.clear();
                mCurrentReports.addAll(result.getReports());
                mCurrentBtsRecords = result.getBtsRecords();
                isAsyncLocked = false;
                notifyListeners(MANUAL_DATA_LOADED);
            }

        }.execute(taskParameters);
    }

    /**
     * Main periodic loader: it closes sessions that have run for a day, picks the newest remaining
     * active session, loads its last page and, when forceCreate is set and no session is active,
     * creates one. isOnLine is set to true at once and corrected in onPostExecute.
     */
    public void loadActiveSessionWithDataOrCreate(int pageSize, final int event, final boolean forceCreate) {
        if (isAsyncLocked) {
            notifyListeners(event);
            return;
        }
        isAsyncLocked = true;
        mPageSize = pageSize;
        isOnLine = true;
        final TaskParameters taskParameters = new TaskParameters();
        taskParameters.setPagesize(pageSize);
        new AsyncTask<TaskParameters, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(TaskParameters... params) {
                int repNum = 0;
                int startPosition = 0;
                int pageSize = params[0].getPagesize();
                TaskResuls result = new TaskResuls();
                ArrayList<Report> reports = new ArrayList<>();
                BtsRecord[] btsRecords = new BtsRecord[2];
                ArrayList<Neighbor> Neighbors = new ArrayList<>();

                // Set for every active session that was not closed here; it stops a new session
                // being created next to one still marked active.
                boolean hasActive = false;
                ArrayList<Session> sessions = mDataSource.loadSessions();
                Session activeSession = null;
                int sessionNum = sessions.size();
                if (sessionNum > 0) {
                    long maxTime = 0;
                    for (Session s : sessions) {
                        if (s.getActive() == 1) {
                            // sessions running for a day or longer are closed
                            if (System.currentTimeMillis() - s.getStartTime() >= 86400000L) {
                                // The stop time is written together with the "active" field.
                                s.setStopTime(System.currentTimeMillis());
                                s.setActive(0);
                                ArrayList<String> fields = new ArrayList<>();
                                fields.add("active");
                                fields.add("stoptime");
                                int rowsUpdated = mDataSource.updateSessionFields(s, fields);
                                // After a successful write the session skips the rest of the loop,
                                // so it neither counts as active nor can be chosen; if no row was
                                // updated, hasActive is still set but the session is not selected.
                                if (rowsUpdated > 0) {
                                    continue;
                                }
                            } else if (s.getStartTime() > maxTime) {
                                maxTime = s.getStartTime();
                                activeSession = s;
                            }
                            hasActive = true;
                        }
                    }

                    if (activeSession != null) {
                        repNum = activeSession.getLteRepNum1() + activeSession.getNrRepNum1()
                                + activeSession.getUnknRepNum1() + activeSession.getUmtsRepNum1()
                                + activeSession.getCdmaRepNum1() + activeSession.getGsmRepNum1();
                        if (repNum > 0) {
                            // load only the last page of the session
                            long firstReportId = activeSession.getStopRepId() - repNum + 1;
                            if (repNum > pageSize) {
                                startPosition = repNum - pageSize;
                                firstReportId = activeSession.getStopRepId() - pageSize + 1;
                            }
                            reports = mDataSource.loadReports(firstReportId, activeSession.getStopRepId());
                        }
                        if (reports.size() > 0) {
                            Report r = reports.get(reports.size() - 1);
                            btsRecords[0] = mDataSource.loadBtsRecord(r, 1);
                            btsRecords[1] = mDataSource.loadBtsRecord(r, 2);
                        }
                    }
                }
                // A new session is created only when no session is still active after the daily
                // closing and the caller asked for it.
                if (hasActive == false && forceCreate) {
                    activeSession = mDataSource.createSession();
                }
                // The list is loaded a second time so it includes sessions closed or created
                // above.
                result.setSessions(mDataSource.loadSessions());
                result.setSession(activeSession);
                result.setStartPosition(startPosition);
                result.setReports(reports);
                result.setNeighbors(Neighbors);
                result.setBtsRecords(btsRecords);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                mStartPosition = result.getStartPosition();
                mCurrentSession = result.getSession();
                // The loaded session becomes both the viewed and the active session, so a user
                // browsing another session is moved back to the active one.
                mActiveSession = mCurrentSession;

                if (mActiveSession != null) {
                    isOnLine = true;
                } else {
                    isOnLine = false;
                }
                // Only the number of sessions is compared, so closing a session without creating
                // one does not add SESSION_SET_UPDATED to the mask.
                int sessionsNumBeforUpdate = mSessions.size();
                mSessions.clear();
                mSessions.addAll(result.getSessions());
                int changeMask = 0;
                if (sessionsNumBeforUpdate != mSessions.size()) {
                    changeMask = SESSION_SET_UPDATED;
                }

                mCurrentReports.clear();
                mCurrentReports.addAll(result.getReports());
                mActiveNeighbors.clear();
                mActiveNeighbors.addAll(result.getNeighbors());
                mCurrentBtsRecords = result.getBtsRecords();
                // The last report of the page is the newest, so it becomes the active report.
                if (mCurrentReports.size() > 0) {
                    mActiveReport = mCurrentReports.get(mCurrentReports.size() - 1);
                } else {
                    mActiveReport = null;
                }
                isAsyncLocked = false;
                notifyListeners(event | changeMask);
            }

        }.execute(taskParameters);
    }

    /**
     * Loads every report of one session into mAllSessionReports, without checking isAsyncLocked.
     * The task is kept so cancelLoadWholeSession can stop it.
     */
    public void loadWholeSessionWithData(long id) {
        isAsyncLocked = true;
        final TaskParameters task = new TaskParameters();
        task.setId(id);
        mLoadWholeSessionWithDataAsyncTask = new AsyncTask<TaskParameters, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(TaskParameters... params) {

                TaskResuls result = new TaskResuls();
                ArrayList<Report> reports = new ArrayList<>();
                Session session = null;
                ArrayList<Session> sessions = mDataSource.loadSessions();
                for (Session s : sessions) {
                    if (s.getId() == params[0].getId()) {
                        session = s;
                    }
                }
                if (session != null) {

                    // Reports are loaded only when the session has a valid range; a start id of -1
                    // or a start after the stop leaves the list empty.
                    if (session.getStartRepId() <= session.getStopRepId()
                            && session.getStartRepId() != -1) {
                        reports = mDataSource.loadReports(session.getStartRepId(),
                                session.getStopRepId());
                    }
                }
                result.setReports(reports);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                mAllSessionReports.clear();
                mAllSessionReports.addAll(result.getReports());
                // Listeners are notified before the lock is cleared, so isAsyncLocked still reads
                // true inside their callbacks.
                notifyListeners(ALL_SESSION_REPORTS_LOADED);
                isAsyncLocked = false;
            }

        }.execute(task);
    }

    /**
     * Writes the whole session, then reloads the list and takes the stored copy back by id; a null
     * session skips the write and only refreshes the list.
     */
    public void updateSession(Session session) {
        isAsyncLocked = true;
        new AsyncTask<Session, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(Session... params) {
                TaskResuls result = new TaskResuls();
                Session updatedSession = null;
                if (params[0] != null) {
                    mDataSource.updateSession(params[0]);
                }
                ArrayList<Session> sessions = mDataSource.loadSessions();
                for (Session s : sessions) {
                    if (params[0] != null && s.getId() == params[0].getId()) {
                        updatedSession = s;
                    }
                }
                result.setSessions(sessions);
                result.setSession(updatedSession);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                // Swaps in the stored copy only when the updated session is the one being viewed.
                if (mCurrentSession != null && result.getSession() != null
                        && mCurrentSession.getId() == result.getSession().getId()) {
                    mCurrentSession = result.getSession();
                }
                mSessions.clear();
                mSessions.addAll(result.getSessions());
                mActiveSession = null;
                for (Session s : mSessions) {
                    if (s.getActive() == 1) {
                        mActiveSession = s;
                    }
                }
                reinitStateOfActiveAndCurrentSessions();
                isAsyncLocked = false;
                notifyListeners(SESSION_UPDATED);
            }

        }.execute(session);
    }

    /**
     * Refreshes the session list and re-points the current and active sessions at the new objects;
     * if the viewed session is gone, it becomes null and its reports are cleared by
     * reinitStateOfActiveAndCurrentSessions.
     */
    public void loadSessions() {
        isAsyncLocked = true;
        new AsyncTask<Void, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(Void... params) {
                TaskResuls result = new TaskResuls();
                result.setSessions(mDataSource.loadSessions());
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                mSessions.clear();
                mSessions.addAll(result.getSessions());
                Session session = mCurrentSession;
                mCurrentSession = null;
                if (session != null) {
                    for (Session s : mSessions) {
                        if (s.getId() == session.getId()) {
                            mCurrentSession = s;
                        }
                    }
                }

                mActiveSession = null;
                for (Session s : mSessions) {
                    if (s.getActive() == 1) {
                        mActiveSession = s;
                    }
                }
                reinitStateOfActiveAndCurrentSessions();
                isAsyncLocked = false;
                notifyListeners(SESSION_UPDATED | SESSION_SET_UPDATED);
            }

        }.execute();
    }

    /**
     * Writes only the named fields of the session, then reloads the list and refreshes the cached
     * state in the same way as updateSession.
     */
    public void updateSessionFields(Session session, ArrayList<String> fields) {
        isAsyncLocked = true;
        TaskParameters task = new TaskParameters();
        task.setSession(session);
        task.setFields(fields);
        new AsyncTask<TaskParameters, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(TaskParameters... params) {
                TaskResuls result = new TaskResuls();
                Session updatedSession = null;
                if (params[0] != null) {
                    mDataSource.updateSessionFields(params[0].getSession(), params[0].getFields());
                }
                ArrayList<Session> sessions = mDataSource.loadSessions();
                for (Session s : sessions) {
                    if (s.getId() == params[0].getSession().getId()) {
                        updatedSession = s;
                    }
                }
                result.setSessions(sessions);
                result.setSession(updatedSession);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                if (mCurrentSession != null && mCurrentSession.getId() == result.getSession().getId()) {
                    mCurrentSession = result.getSession();
                }
                mSessions.clear();
                mSessions.addAll(result.getSessions());
                mActiveSession = null;
                for (Session s : mSessions) {
                    if (s.getActive() == 1) {
                        mActiveSession = s;
                    }
                }
                reinitStateOfActiveAndCurrentSessions();
                isAsyncLocked = false;
                notifyListeners(SESSION_UPDATED);
            }

        }.execute(task);
    }

    /**
     * Sends a mask to the listeners without loading anything, so screens redraw from the current
     * cache.
     */
    public void requestSendUpdate(int mask) {
        notifyListeners(mask);
    }

    /**
     * Deletes the sessions with the given ids, reloads the list and keeps the viewed session only
     * if it survived; the mask combines 4 | 32 | 64 = 100.
     */
    public void deleteSessions(HashSet<Long> sessions) {
        isAsyncLocked = true;
        new AsyncTask<HashSet<Long>, Void, TaskResuls>() {

            @Override
            protected TaskResuls doInBackground(HashSet<Long>... params) {
                TaskResuls result = new TaskResuls();
                if (params[0] != null) {
                    mDataSource.deleteSessions(params[0]);
                }
                result.setSessions(mDataSource.loadSessions());
                return result;
            }

            @Override
            protected void onPostExecute(TaskResuls result) {
                super.onPostExecute(result);
                mSessions.clear();
                mSessions.addAll(result.getSessions());
                long sessionId = mCurrentSession != null ? mCurrentSession.getId() : 0;
                mCurrentSession = null;
                mActiveSession = null;
                for (Session s : mSessions) {
                    if (s.getActive() == 1) {
                        mActiveSession = s;
                    }
                    if (s.getId() == sessionId) {
                        mCurrentSession = s;
                    }
                }
                reinitStateOfActiveAndCurrentSessions();
                isAsyncLocked = false;
                notifyListeners(SESSION_SET_UPDATED | MANUAL_DATA_LOADED | DATA_DELETED);
            }

        }.execute(sessions);
    }

    /**
     * Resets derived state after a reload: without an active session there is no live view, active
     * report or neighbor list, and without a current session there is no page of reports to keep.
     */
    private void reinitStateOfActiveAndCurrentSessions() {
        if (mActiveSession == null) {
            isOnLine = false;
            mActiveReport = null;
            mActiveNeighbors.clear();

        }
        if (mCurrentSession == null) {
            mStartPosition = 0;
            mCurrentReports.clear();
        }
    }

    /**
     * Turns data-source events into reloads. New data refreshes the whole last page while the
     * active session is being viewed live, and fetches only its newest report otherwise. When no
     * session is active, DATA_ADDED loads nothing, and event codes not listed here are ignored.
     */
    private void setDataSourceListener() {
        mDataSource.setDataChangeListener(new DataSource.DataChangeListener() {

            @Override
            public void onDataChange(int event) {
                switch (event) {

                    case DataSource.SESSION_UPDATED:
                        loadSessions();
                        break;
                    case DataSource.MONITORING_DATA_ADDED:
                        loadMonitoringData(mSettings.getPageSize(), PERIODICAL_DATA_LOADED);
                        break;
                    case DataSource.DATA_ADDED:
                        if (isOnLine) {
                            if (mActiveSession != null) {
                                mPageSize = mSettings.getPageSize();
                                loadActiveSessionWithDataOrCreate(mPageSize, PERIODICAL_DATA_LOADED, false);
                            }
                        } else {
                            if (mActiveSession != null) {
                                loadActiveSessionWithLastData(PERIODICAL_LAST_DATA_LOADED);
                            }
                        }
                        break;
                }
            }

        });
    }

    /**
     * The active session is dropped and the live view ends at once, before the asynchronous write
     * finishes; the reload that follows sets mActiveSession again from the stored flags.
     */
    public void stopAndRenameSession(String newName) {
        Session session = mActiveSession;
        mActiveSession = null;
        if (session != null) {
            session.setActive(0);
            session.setSessionName(newName);
            // Names of the session fields the data source should write; only these are saved.
            ArrayList<String> fields = new ArrayList<>();
            fields.add("active");
            fields.add("sessionname");
            updateSessionFields(session, fields);
        }
        isOnLine = false;
    }

    /**
     * Changes the name on the passed object at once, then saves just that field in the background.
     */
    public void renameSession(Session session, String newName) {
        if (session != null) {
            session.setSessionName(newName);
            ArrayList<String> fields = new ArrayList<>();
            fields.add("sessionname");
            updateSessionFields(session, fields);
        }
    }

    /**
     * Cancelled AsyncTasks do not run onPostExecute, so the lock is cleared here and no
     * ALL_SESSION_REPORTS_LOADED event is sent for the cancelled load.
     */
    public void cancelLoadWholeSession() {

        if (mLoadWholeSessionWithDataAsyncTask != null) {
            try {
                mLoadWholeSessionWithDataAsyncTask.cancel(true);
            } catch (Exception e) {
                Log.e(TAG, "Canceling of AsyncTask is failed");
            }
            isAsyncLocked = false;
        }

    }

    /**
     * Unlike the loaders, this and the three methods below run the query on the calling thread;
     * synchronized keeps them from running at the same time on this instance.
     */
    public synchronized BtsRecord getBtsRecord(Report report, int simN) {
        return mDataSource.loadBtsRecord(report, simN);
    }

    public synchronized ArrayList<BtsRecord> getBtsRecords(BtsRecord mapBtsRecord) {
        return mDataSource.loadSiteBtsRecords(mapBtsRecord);
    }

    public synchronized ArrayList<BtsRecord> getBtsRecords(LatLngBounds bounds, int mcc, int mnc) {
        return mDataSource.loadAreaBtsRecords(bounds, mcc, mnc);
    }

    public synchronized ArrayList<BtsRecord> getBtsRecords(String where) {
        return mDataSource.loadSelectionBtsRecords(where);
    }

    public void setDataChangeListener(String key, DataController.DataChangeListener dataChangeListener) {
        mDataChangeListeners.put(key, dataChangeListener);
    }

    public void removeDataChangeListener(String key) {
        mDataChangeListeners.remove(key);
    }

    /**
     * Stores the mask for getmLastEvent, then calls each listener with the same mask.
     */
    private void notifyListeners(final int event) {
        mLastEvent = event;
        // iterate over a copy so that null listeners can be removed from the map
        for (String key : new ArrayList<>(mDataChangeListeners.keySet())) {
            // A key mapped to null is removed from the map instead of being called.
            DataController.DataChangeListener dataChangeListener = mDataChangeListeners.get(key);
            if (dataChangeListener != null) {
                dataChangeListener.onDataChange(event);
            } else {
                mDataChangeListeners.remove(key);
            }
        }
    }

    public Session getCurrentSession() {
        return mCurrentSession;
    }

    /**
     * The returned view changes after each session reload, so iterating it while a load finishes
     * can see the list change.
     */
    public List<Session> getSafeSessions() {
        return mSafeSessions;
    }

    public List<Report> getCurrentSafeReports() {
        return mCurrentSafeReports;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int startPosition) {
        this.mStartPosition = startPosition;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean isOnLine) {
        this.isOnLine = isOnLine;
    }

    public boolean isAsyncLocked() {
        return isAsyncLocked;
    }

    /**
     * Lets callers block or release the three guarded loaders by hand; setting it to true makes
     * them only send their event.
     */
    public void setAsyncLocked(boolean isAsyncLocked0) {
        this.isAsyncLocked = isAsyncLocked0;

    }

    public Report getActiveReport() {
        return mActiveReport;
    }

    public Session getActiveSession() {
        return mActiveSession;
    }

    /**
     * The DATA_ADDED handler reloads only while this is non-null, so clearing it stops automatic
     * refreshes.
     */
    public void setActiveSession(Session activeSession) {
        this.mActiveSession = activeSession;
    }

    /**
     * Unlike the other list getters, this returns the mutable list itself, so a caller's changes
     * alter the cache.
     */
    public ArrayList<Neighbor> getActiveNeighbors() {
        return mActiveNeighbors;
    }

    public List<Report> getSafeAllSessionReports() {
        return mSafeAllSessionReports;
    }

    public AsyncTask<TaskParameters, Void, TaskResuls> getLoadWholeSessionWithDataAsyncTask() {
        return mLoadWholeSessionWithDataAsyncTask;
    }

    public BtsRecord getActiveBtsRecord() {
        return mActiveBtsRecord;
    }

    /**
     * Entries are null until a load finds at least one report; index 0 is SIM 1 and index 1 is SIM
     * 2.
     */
    public BtsRecord[] getCurrentBtsRecords() {
        return mCurrentBtsRecords;
    }

    public int getmLastEvent() {
        return mLastEvent;
    }



    /**
     * Receives the ORed event mask; check the bits with & rather than comparing the mask with a
     * single constant.
     */
    public interface DataChangeListener {
        public void onDataChange(int event);
    }
}
