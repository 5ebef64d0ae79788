/*
 * End-to-end tests of the reports database through the app's own classes. A recording session is
 * fed with TelephonyManager cell info on two SIMs, then read back as sessions, reports, live pages
 * and CSV export cursors, renamed, listed and deleted. A second test blocks the close of a stale
 * session with a SQLite trigger. The others query the site database by area, site, free text and
 * serving cell, and read Settings back after a simulated restart. AsyncTasks run their background
 * work inline, so each step is completed by idling the main looper after the controller call.
 */
package ru.draritix.netmonitorpro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.TestSupport;
import ru.draritix.netmonitorpro.provider.ReportsContentProvider;
import ru.draritix.netmonitorpro.provider.ReportsDatabaseHelper;
import ru.draritix.netmonitorpro.provider.ReportsProFields;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // This runs before any getInstance in the test, so each test gets new database helper and
        // Settings instances.
        TestSupport.newProcess();
        TestSupport.grantAll();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        // doInBackground runs at execute(), onPostExecute when the main looper is idled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Records two samples on two SIMs as the app does and reads them back every way the app does. */
    @Test
    public void recordedSessionIsReadBackListedExportedRenamedAndDeleted() {
        // Dual-SIM reading is on, so the GSM cell is stored in the report's SIM 2 fields, as the
        // tech2 and cid2 checks expect.
        Settings.getInstance(mApp).setGoogleDualSim(true);
        TelephonyManager tm = mApp.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = shadowOf(tm);
        phone.setNetworkOperator("25001");
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);
        phone.setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        // The same GSM cell is listed with both samples, so SIM 2 counts two GSM reports at RSSI
        // -85.
        CellInfo gsm = CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("250").setMnc("01")
                        .setLac(1234).setCid(5678).setArfcn(62).setBsic(10).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build()).build();

        // MainActivity's start of recording, then DataService's samples
        ContentDataSource source = ContentDataSource.getInstance(mApp);
        DataController controller = DataController.getInstance(source, mApp, DataController.RESET);
        controller.loadActiveSessionWithDataOrCreate(30, DataController.MANUAL_SESSION_LOADED, true);
        idle();
        // The active session is only available once the main looper has run the load's result,
        // which is why idle() comes first.
        long id = controller.getActiveSession().getId();
        // The LTE cell id packs the eNB and the cell: 1001 * 256 + 7 = 256263, which the stored
        // report splits back into node 1001 and cid 7.
        phone.setAllCellInfo(Arrays.asList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("01")
                        .setTac(4321).setCi(1001 * 256 + 7).setPci(123).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-97).setRsrq(-10).build())
                .build(), gsm));
        // Each requestData(false) stores one sample from the current cell info in the active
        // session. idle() then finishes the work posted to the main looper.
        source.requestData(false);
        idle();
        phone.setAllCellInfo(Arrays.asList(CellInfoNrBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("250").setMnc("01")
                        .setTac(4321).setNci(123456789L).setPci(500).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-101).setCsiRsrp(-93).build())
                .build(), gsm));
        source.requestData(false);
        idle();

        Session session = querySession(id);
        assertEquals(mApp.getString(R.string.Session) + " " + id, session.getSessionName());
        assertEquals(1, session.getLteRepNum1());
        assertEquals(1, session.getNrRepNum1());
        assertEquals(2, session.getGsmRepNum2());
        // LTE RSRP -97 is counted under Rsrp95.
        assertEquals(1, session.getLte1Rsrp95());
        // an NR SA report counts by its NR signal, CSI-RSRP before SS-RSRP
        assertEquals(1, session.getNr1Rsrp90());
        // Had SS-RSRP -101 been used, the report would sit under Rsrp100, which stays 0.
        assertEquals(0, session.getNr1Rsrp100());
        assertEquals(2, session.getGsm2Rssi85());

        List<Report> stored = new ArrayList<>();
        // Rows are read in _id order, so index 0 is the first sample. The session's start and stop
        // report ids must match the first and last rows.
        try (Cursor c = mResolver.query(ReportsProFields.REPORT_CONTENT_URI, null, "sessionid = ?",
                new String[]{Long.toString(id)}, "_id ASC")) {
            while (c.moveToNext()) stored.add(ReportsContentProvider.getReportFromCursor(c));
        }
        assertEquals(2, stored.size());
        assertEquals(session.getStartRepId(), stored.get(0).getId());
        assertEquals(session.getStopRepId(), stored.get(1).getId());
        Report lte = stored.get(0);
        assertEquals(3, lte.getTech1());
        assertEquals(4321, lte.getLacTac1());
        assertEquals(1001, lte.getNodeId1());
        assertEquals(7, lte.getCid1());
        assertEquals(123, lte.getBsicPscPci1());
        assertEquals(1300, lte.getArfcn1());
        assertEquals(-97, lte.getRssi1());
        Report nr = stored.get(1);
        assertEquals(5, nr.getTech1());
        assertEquals(123456789L, nr.getNrNci1());
        assertEquals(632628, nr.getNrArfcn1());
        assertEquals(-101, nr.getSsRsrp1());
        assertEquals(-93, nr.getCsiRsrp1());
        assertEquals(1, nr.getTech2());
        assertEquals(5678, nr.getCid2());
        assertEquals(-85, nr.getRssi2());

        // the live page of the recording tabs
        List<Report> page = controller.getCurrentSafeReports();
        // The page lists both samples in storing order, and reading it leaves the session counters
        // unchanged.
        assertEquals(2, page.size());
        assertEquals(lte.getId(), page.get(0).getId());
        assertEquals(-93, page.get(1).getCsiRsrp1());
        assertEquals(1, controller.getActiveSession().getNrRepNum1());
        // the Sessions tab opens the recording session at its last page, which stays live
        controller.loadSessionWithData(id, 2, 0);
        idle();
        assertTrue(controller.isOnLine());

        // SessionsFragment's CSV exports
        String selection = "R.sessionid = ?";
        assertEquals(2, count(ReportsProFields.EXPORT_SHORT_SIM1_CONTENT_URI, selection, id));
        assertEquals(2, count(ReportsProFields.EXPORT_SHORT_SIM2_CONTENT_URI, selection, id));
        assertEquals(1, count(ReportsProFields.EXPORT_UNIQUE_SIM1_CONTENT_URI, selection, id));
        // The two SIM 2 samples share GSM cell 5678, so the unique export merges them into one row
        // with reports_number 2.
        try (Cursor c = mResolver.query(ReportsProFields.EXPORT_UNIQUE_SIM2_CONTENT_URI, null, selection,
                new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals(2, c.getInt(c.getColumnIndex("reports_number")));
            assertEquals(5678, c.getInt(c.getColumnIndex("cid_bid")));
        }

        // stop and name it, list the sessions, delete it
        controller.stopAndRenameSession("Drive A");
        idle();
        assertEquals("Drive A", querySession(id).getSessionName());
        assertEquals(0, querySession(id).getActive());
        controller.loadSessions();
        idle();
        assertTrue(ids(controller.getSafeSessions()).contains(id));
        // Deleting a session also removes its reports, as the empty export count after it shows.
        controller.deleteSessions(new HashSet<>(Collections.singleton(id)));
        idle();
        assertFalse(ids(controller.getSafeSessions()).contains(id));
        assertNull(querySession(id));
        assertEquals(0, count(ReportsProFields.EXPORT_SHORT_SIM1_CONTENT_URI, selection, id));
    }

    /** A recording session left open for a day is closed on the next start, but only once that is stored. */
    @Test
    public void dayOldSessionIsReplacedOnlyWhenItsCloseIsStored() {
        ContentDataSource source = ContentDataSource.getInstance(mApp);
        Session old = source.createSession();
        // The start time is moved two days back and written with only starttime listed as the
        // field to update.
        old.setStartTime(System.currentTimeMillis() - 2 * 86400000L);
        source.updateSessionFields(old, new ArrayList<>(Collections.singletonList("starttime")));
        SQLiteDatabase db = ReportsDatabaseHelper.getInstance(mApp).getWritableDatabase();
        // The trigger aborts every UPDATE on sessions, so the attempt to close the old session
        // fails.
        db.execSQL("CREATE TRIGGER keep_sessions BEFORE UPDATE ON sessions BEGIN SELECT RAISE(ABORT, 'busy'); END");
        DataController controller = DataController.getInstance(source, mApp, DataController.RESET);

        controller.loadActiveSessionWithDataOrCreate(30, DataController.MANUAL_SESSION_LOADED, true);
        idle();
        // the close failed: the old session still counts as active, so no second one is started
        assertNull(controller.getActiveSession());
        assertEquals(1, activeSessionIds(source).size());

        db.execSQL("DROP TRIGGER keep_sessions");
        controller.loadActiveSessionWithDataOrCreate(30, DataController.MANUAL_SESSION_LOADED, true);
        idle();
        // With the trigger gone, the same call closes the old session, gives it a stop time after
        // its start, and leaves exactly one active session, the new one.
        assertEquals(0, querySession(old.getId()).getActive());
        assertTrue(querySession(old.getId()).getStopTime() > old.getStartTime());
        long active = controller.getActiveSession().getId();
        assertNotEquals(old.getId(), active);
        assertEquals(Collections.singletonList(active), activeSessionIds(source));
    }

    /** The site database as the map, site explorer, site search and cell lookup query it. */
    @Test
    public void siteDatabaseAnswersAreaSiteNameAndServingCellQueries() {
        // Arguments are tech, mnc, tac, node, cid, site, lat, lon and azimuth, and MCC is always
        // 250. Tower C is inside the area but on mnc 2, and Far D lies outside it at 56.5 north.
        insertBts(3, 1, 4321, 1001, 7, "Tower A", 55.750, 37.620, 240);
        insertBts(3, 1, 4321, 1001, 8, "Tower A", 55.750, 37.620, 120);
        insertBts(3, 1, 4400, 1002, 7, "Hill B", 55.760, 37.630, 0);
        insertBts(3, 2, 4321, 1001, 7, "Tower C", 55.751, 37.621, 0);
        insertBts(3, 1, 4321, 1003, 1, "Far D", 56.500, 38.000, 0);
        DataController controller = DataController.getInstance(ContentDataSource.getInstance(mApp), mApp);

        // Three rows come back, Tower A's two sectors and Hill B; Tower C on mnc 2 and Far D are
        // not among them.
        List<BtsRecord> area = controller.getBtsRecords(
                new LatLngBounds(new LatLng(55.7, 37.5), new LatLng(55.8, 37.7)), 250, 1);
        assertEquals(3, area.size());
        assertEquals(0, area.get(0).getAzimuth(), 0);
        assertEquals(120, area.get(1).getAzimuth(), 0);
        assertEquals(8, area.get(1).getCid());

        // Given one record, every cell of the same site comes back: both Tower A sectors.
        List<BtsRecord> site = controller.getBtsRecords(area.get(1));
        assertEquals(2, site.size());
        assertEquals("Tower A", site.get(1).getSiteName());
        assertEquals(240, site.get(1).getAzimuth(), 0);

        // SearchSiteActivity's query
        assertEquals(2, controller.getBtsRecords("sitename like '%tower%' AND mcc=250 AND mnc=1").size());

        Report report = new Report();
        report.setTech(1, 3);
        report.setMcc(1, 250);
        report.setMnc(1, 1);
        report.setLacTac(1, 4321);
        report.setNodeId(1, 1001);
        report.setCid(1, 8);
        // The serving cell is matched on SIM 1's tech, MCC, MNC, TAC, node and cid. Changing only
        // the cid to 9 finds nothing and returns null.
        BtsRecord serving = controller.getBtsRecord(report, 1);
        assertEquals(55.750, serving.getCellLat(), 0);
        assertEquals(120, serving.getAzimuth(), 0);
        report.setCid(1, 9);
        assertNull(controller.getBtsRecord(report, 1));
    }

    /** Settings outlive the process: a new instance reads what the last one stored. */
    @Test
    public void settingsAreReadBackAfterANewProcess() {
        Settings settings = Settings.getInstance(mApp);
        settings.setDimmed(true);
        settings.setActiveSim(2);
        settings.setLteLow(-110);

        // Only the singletons are dropped; the Application and the data it stored stay, so the new
        // Settings instance reads the values back.
        TestSupport.newProcess();
        Settings again = Settings.getInstance(mApp);
        assertTrue(again.isDimmed());
        assertEquals(2, again.getActiveSim());
        assertEquals(-110, again.getLteLow());
    }

    private static void idle() {
        // Runs all queued main-looper work, including onPostExecute of tasks whose background part
        // has already run inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Session querySession(long id) {
        try (Cursor c = mResolver.query(ContentUris.withAppendedId(ReportsProFields.SESSION_CONTENT_URI, id),
                null, null, null, null)) {
            // Null when no row has that id, as after a delete.
            return c.moveToFirst() ? ReportsContentProvider.getSessionFromCursor(c) : null;
        }
    }

    private int count(Uri uri, String selection, long id) {
        try (Cursor c = mResolver.query(uri, null, selection, new String[]{String.valueOf(id)}, null)) {
            return c.getCount();
        }
    }

    private static HashSet<Long> ids(List<Session> sessions) {
        HashSet<Long> ids = new HashSet<>();
        for (Session s : sessions) ids.add(s.getId());
        return ids;
    }

    private static List<Long> activeSessionIds(ContentDataSource source) {
        List<Long> ids = new ArrayList<>();
        // Reads the sessions straight from the data source as a returned list, with no controller
        // or looper step.
        for (Session s : source.loadSessions()) if (s.getActive() == 1) ids.add(s.getId());
        return ids;
    }

    private void insertBts(int tech, int mnc, int tac, int nodeId, int cid, String site,
                           double lat, double lon, double azimuth) {
        ContentValues values = new ContentValues();
        values.put("tech", tech);
        values.put("mcc", 250);
        values.put("mnc", mnc);
        values.put("lactac", tac);
        values.put("nodeid", nodeId);
        values.put("cid", cid);
        values.put("sitename", site);
        values.put("celllat", lat);
        values.put("celllong", lon);
        values.put("azimuth", azimuth);
        mResolver.insert(ReportsProFields.BTS_CONTENT_URI, values);
    }
}
