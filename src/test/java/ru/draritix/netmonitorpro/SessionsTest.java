/*
 * Tests the Sessions tab of MainActivity end to end under Robolectric, reading back the database,
 * toasts, started intents and the zip files under Download. setUp puts one registered LTE cell and
 * a last known GPS location on the shadow services, then builds MainActivity. record() starts
 * recording from the menu and pulls samples from ContentDataSource. The tests drive rows,
 * long-press dialogs and buttons. AsyncTask work is queued in mBackground rather than run, and
 * settle() alternates the main looper with that queue until both are empty. Each user step is
 * therefore followed by settle(), except where a test means to act while a load is still pending.
 */
package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.ExportImportObject;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;

/**
 * The Sessions tab of MainActivity on sessions the app recorded (menu Record, samples taken as
 * DataService takes them) or imported: the list, its exports and the JSON import.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
    /**
     * The shared Uri of each export must carry this authority.
     */
    private static final String FILEPROVIDER = "ru.draritix.netmonitorpro.fileprovider";

    /** AsyncTask work, run by settle() in order, so a test can act while a load is pending. */
    private final ArrayDeque<Runnable> mBackground = new ArrayDeque<>();
    private Application mApp;
    private MainActivity mMain;
    /** The file the last export offered for sharing. */
    private File mSharedFile;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        TestSupport.grantAll();
        mApp = RuntimeEnvironment.getApplication();
        // Queues AsyncTask work instead of running it, so only settle() runs it.
        ShadowPausedAsyncTask.overrideExecutor(mBackground::add);
        TestSupport.mediaStore();
        // the phone camps on one LTE cell with a GPS fix
        TelephonyManager tm = mApp.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        // The cell ID 54321 * 256 + 1 appears in the KML as "54321 1", as the export test expects.
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("99")
                        .setTac(12345).setCi(54321 * 256 + 1).setPci(101).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRsrp(-100).setRsrq(-10).setRssnr(50).build())
                .build();
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lte));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setAccuracy(5);
        shadowOf(mApp.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // MainActivity is built after the services are set, so it sees the cell and the location
        // from its first start.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void recordedSessionsShowWithCountsAndAreFilteredRenamedAndDeleted() {
        // Two sessions with 3 and 2 LTE samples; the report counts in the rows tell them apart.
        record(3);
        record(2);
        RecyclerView list = list(sessionsTab());
        assertEquals(2, list.getAdapter().getItemCount());
        // newest first
        assertEquals("2", text(row(list, 0), R.id.fragment_sessions_item_textView_lte_reports));
        assertEquals("3", text(row(list, 1), R.id.fragment_sessions_item_textView_lte_reports));

        row(list, 0).performLongClick();
        action(R.id.dialog_session_choose_button_edit);
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.dialog_sessions_editText_name)).setText(" Drive test ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Drive test", text(row(list, 0), R.id.fragment_sessions_item_textView_name));

        EditText filter = mMain.findViewById(R.id.fragment_sessions_editText_filter);
        // Filtering needs no settle(): the list updates on the text change, and it ignores case,
        // since "dRIVE" matches "Drive test".
        filter.setText("dRIVE");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Drive test", text(row(list, 0), R.id.fragment_sessions_item_textView_name));
        filter.setText("");
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 is the older session with 3 reports.
        row(list, 1).findViewById(R.id.fragment_sessions_item_checkBox).performClick();
        mMain.findViewById(R.id.fragment_sessions_button_delete).performClick();
        settle();
        // The delete asks for confirmation first; the positive button carries it out.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Drive test", text(row(list, 0), R.id.fragment_sessions_item_textView_name));
        List<Session> stored = ContentDataSource.getInstance(mApp).loadSessions();
        assertEquals(1, stored.size());
        // The remaining session still loads its own 2 reports.
        assertEquals(2, reports(stored.get(0)).size());
    }

    @Test
    public void openingASessionLocksWhileLoadingThenGraphAndMapShowIt() {
        record(2);
        Session session = ContentDataSource.getInstance(mApp).loadSessions().get(0);
        RecyclerView list = list(sessionsTab());
        row(list, 0).performClick();
        settle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper runs here, so the session load stays in mBackground and the app is
        // still loading.
        shadowOf(Looper.getMainLooper()).idle();
        // loading: the menu is locked
        shadowOf(mMain).clickMenuItem(R.id.action_recording);
        assertEquals(mApp.getString(R.string.access_locked), ShadowToast.getTextOfLatestToast());
        // The locked menu must not have started recording.
        assertFalse(Settings.getInstance(mApp).isDataRecordingRunning());
        settle();

        ViewPager pager = mMain.findViewById(R.id.activity_main_container);
        pager.setCurrentItem(MainActivity.TAB_GRAPH);
        settle();
        // The expected text is the first report's time formatted as HH:mm:ss in the default time
        // zone.
        String start = new SimpleDateFormat("HH:mm:ss").format(new Date(reports(session).get(0).getSysTime()));
        assertEquals(start, text(mMain.findViewById(R.id.fragment_graph_textView_start_time)));
        pager.setCurrentItem(MainActivity.TAB_MAP);
        settle();
        ListView table = mMain.findViewById(R.id.fragment_map_listView_table);
        // The map table has one row per report of the opened session.
        assertEquals(2, table.getAdapter().getCount());
    }

    @Test
    public void exportsAreZippedUnderDownloadAndSharedThroughTheFileProvider() throws IOException {
        record(2);
        RecyclerView list = list(sessionsTab());

        String[] csv = export(list, R.id.dialog_session_choose_button_export, "csv", "_CSV.zip");
        // A header plus one line per report; split drops the trailing empty string after the last
        // newline.
        assertEquals(3, csv.length);
        assertTrue(csv[0], csv[0].endsWith("thp_rx;thp_tx"));
        // The unique export of the same two samples gives two lines.
        assertEquals(2, export(list, R.id.dialog_session_choose_button_unique_export, "csv", "_unique_CSV.zip").length);

        String[] json = export(list, R.id.dialog_session_choose_button_json_export, "json", "_JSON.zip");
        // Reads with Gson at version 2.0, the same version fixture() writes with.
        ExportImportObject exported = new GsonBuilder().setVersion(2.0).create()
                .fromJson(String.join("\n", json), ExportImportObject.class);
        assertEquals(2, exported.getReports().size());

        String kml = String.join("\n", export(list, R.id.dialog_session_choose_button_kml_export, "kml", "_KML.zip"));
        // The -1 limit keeps trailing empty parts, so the parts number one more than the
        // placemarks: 2 placemarks give 3 parts.
        assertEquals(2, kml.split("<Placemark>", -1).length - 1);
        // MCC 250, MNC 99, TAC 12345, the cell ID as 54321 and 1, and PCI 101.
        assertTrue(kml, kml.contains("LTE, 250 99 12345 54321 1 101"));
    }

    @Test
    public void aJsonExportImportsBackAsANewSessionWithTheSameReports() throws IOException {
        record(2);
        RecyclerView list = list(sessionsTab());
        export(list, R.id.dialog_session_choose_button_json_export, "json", "_JSON.zip");

        // the file manager hands back the downloaded file
        importFile(Uri.fromFile(mSharedFile));
        assertEquals("1 " + mApp.getString(R.string.sessions_loaded), ShadowToast.getTextOfLatestToast());
        // no session was open: the list is reloaded anyway
        assertEquals(2, list.getAdapter().getItemCount());
        List<Session> stored = ContentDataSource.getInstance(mApp).loadSessions();
        String suffix = " " + mApp.getString(R.string.session_import_suffiks);
        // The copy is whichever stored session's name ends with the import suffix, so the order
        // loadSessions returns is not assumed.
        Session copy = stored.get(stored.get(0).getSessionName().endsWith(suffix) ? 0 : 1);
        Session original = stored.get(stored.get(0) == copy ? 1 : 0);
        assertEquals(original.getSessionName() + suffix, copy.getSessionName());
        assertEquals(0, copy.getActive());
        List<Report> before = reports(original);
        List<Report> after = reports(copy);
        assertEquals(2, after.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(copy.getId(), after.get(i).getSessionId());
            // The copy gets its own session id but keeps each report's time, RSSI and cell ID.
            assertEquals(before.get(i).getSysTime(), after.get(i).getSysTime());
            assertEquals(before.get(i).getRssi1(), after.get(i).getRssi1());
            assertEquals(before.get(i).getCid1(), after.get(i).getCid1());
        }
    }

    @Test
    public void kmlPlacemarksOfImportedNrAndCdmaReports() throws IOException {
        // A fixed time in epoch milliseconds, so the reports do not depend on the clock.
        long t0 = 1_700_000_000_000L;
        // Tech 5 is counted as NR and tech 4 as CDMA, the same way fixture() counts them.
        Report nr = located(1, t0, 5, 1, 1000);
        nr.setNrArfcn1(632628);
        Report cdma = located(2, t0 + 1000, 4, -1, 2000);
        cdma.setRsrq1(-75);
        cdma.setRssi1(-80);
        importFile(fixture("Old drive", t0, Arrays.asList(nr, cdma)));
        RecyclerView list = list(sessionsTab());
        assertEquals(1, list.getAdapter().getItemCount());

        String kml = String.join("\n", export(list, R.id.dialog_session_choose_button_kml_export, "kml", "_KML.zip"));
        String[] placemarks = kml.split("<Placemark>");
        // Without a limit, split only drops empty trailing parts, so the three parts are the text
        // before the first placemark and the two placemarks.
        assertEquals(3, placemarks.length);
        assertTrue(placemarks[1], placemarks[1].contains("ARFCN 632628"));
        // An RSRQ of -75 shows as Ec/Io -7.5 dB, a tenth of the stored value.
        assertTrue(placemarks[2], placemarks[2].contains("Ec/Io -7.5 dB"));
        // an unknown data activity (-1) of one report gives no throughput
        assertTrue(placemarks[2], placemarks[2].contains("Thp RX 0 kBit/s"));
    }

    @Test
    public void aJsonFileWithoutReportsImportsNothing() throws IOException {
        importFile(fixture("Empty", 1_700_000_000_000L, new ArrayList<>()));
        // A file that holds no reports is refused with the failure toast and leaves the list
        // empty.
        assertEquals(mApp.getString(R.string.session_not_loaded_or_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(sessionsTab()).getAdapter().getItemCount());
    }

    @Test
    public void exportsThatEndWithoutData() {
        // The empty session is recorded first, so as the older one it sits in row 1.
        record(0);
        record(2);
        RecyclerView list = list(sessionsTab());
        File json = download("json");
        File kml = download("kml");

        // a session without reports
        row(list, 1).performLongClick();
        action(R.id.dialog_session_choose_button_json_export);
        settle();
        AlertDialog progress = latestDialog();
        assertEquals(mApp.getString(R.string.dialog_export_no_data),
                text(progress.findViewById(R.id.activity_main_progress_dialog_textView)));
        // With no data, the share button of the progress dialog stays disabled.
        assertFalse(progress.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        // zips() gives 0 both when the folder holds no zip and when it does not exist.
        assertEquals(0, zips(json));

        // Cancel while the reports are still loading
        for (int button : new int[]{R.id.dialog_session_choose_button_json_export, R.id.dialog_session_choose_button_kml_export}) {
            row(list, 0).performLongClick();
            action(button);
            // Cancel is pressed before settle(), while the report load is still queued; the queued
            // work then runs after the cancel and must write no zip.
            latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            settle();
        }
        assertEquals(0, zips(json));
        assertEquals(0, zips(kml));
    }

    /**
     * The phone's shared storage is mounted when the app starts; it holds the database and the
     * public folders, Download among them. The database helper and FileProvider keep what they
     * found in statics, which a new process starts without.
     */

    // --- the user's steps

    /** Starts recording from the menu, takes the samples as DataService does, stops it. */
    private void record(int samples) {
        shadowOf(mMain).clickMenuItem(R.id.action_recording);
        // Starting recording may queue work, and settle() runs it before the first sample.
        settle();
        for (int i = 0; i < samples; i++) {
            // The clock moves one second before each sample, so each sample gets its own time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ContentDataSource.getInstance(mApp).requestData(false);
            settle();
        }
        // One more second passes before stopping, so the stop time lies after the last sample.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(mMain).clickMenuItem(R.id.action_recording);
        settle();
    }

    private SessionsFragment sessionsTab() {
        ViewPager pager = mMain.findViewById(R.id.activity_main_container);
        // Selecting the tab and settling lets the pager create the fragment before the fragment
        // manager is searched.
        pager.setCurrentItem(MainActivity.TAB_SESSIONS);
        settle();
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments())
            if (fragment instanceof SessionsFragment) return (SessionsFragment) fragment;
        throw new AssertionError("no Sessions tab");
    }

    private RecyclerView list(SessionsFragment tab) {
        return tab.getView().findViewById(R.id.fragment_sessions_recycle_view);
    }

    /** A button of the long-press action dialog. */
    private void action(int button) {
        latestDialog().findViewById(button).performClick();
    }

    /**
     * Runs an export of the first row's session from its long-press menu, checks the zip under
     * Download/NetMonitorPro/folder, mails it and returns the lines of the shared file.
     */
    private String[] export(RecyclerView list, int button, String folder, String ending) throws IOException {
        row(list, 0).performLongClick();
        action(button);
        settle();
        AlertDialog progress = latestDialog();
        // The neutral button shares the zip, which starts a chooser whose EXTRA_INTENT holds the
        // mail intent with the file Uri in EXTRA_STREAM.
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FILEPROVIDER, shared.getAuthority());
        // The path under the provider starts with the Download folder, NetMonitorPro and the
        // format folder, for example /download/NetMonitorPro/csv/.
        assertTrue(shared.getPath(), shared.getPath().startsWith("/download/NetMonitorPro/" + folder + "/"));
        assertTrue(shared.getPath(), shared.getPath().endsWith(ending));
        // The Uri's last segment is the file name, looked up in the matching folder on disk.
        mSharedFile = new File(download(folder), shared.getLastPathSegment());
        // The negative button closes the progress dialog before the zip is read.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(mSharedFile))) {
            ZipEntry entry = zip.getNextEntry();
            // Only the first entry is read; its name must end with the format, for example ".csv".
            assertTrue(entry.getName(), entry.getName().endsWith("." + folder));
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\n");
        }
    }

    /** The import button, its question, then the file manager returns the file. */
    private void importFile(Uri file) {
        SessionsFragment tab = sessionsTab();
        tab.getView().findViewById(R.id.fragment_sessions_button_import).performClick();
        settle();
        // The import question is answered yes, which starts the file picker for a result.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent pick = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // The picker's answer is faked as RESULT_OK with the file Uri as data.
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        settle();
    }

    // --- fixtures and reading back

    /** A report of an older export, with a GPS fix and a ready SIM. */
    private static Report located(long id, long time, int tech, int dataActivity, long rxBytes) {
        Report report = new Report();
        report.setId(id);
        report.setSysTime(time);
        report.setSlots(1);
        report.setGps(1);
        report.setAccur(5);
        // Each id moves the latitude by 0.001 degrees, so the placemarks lie at different points.
        report.setLat(55.75 + id * 0.001);
        report.setLong(37.62);
        report.setSimState1(TelephonyManager.SIM_STATE_READY);
        report.setTech1(tech);
        report.setMcc1(250);
        report.setMnc1(99);
        report.setDataAct1(dataActivity);
        report.setDataRx1(rxBytes);
        return report;
    }

    /** A zipped JSON file as the JSON export writes it. */
    private Uri fixture(String name, long start, List<Report> reports) throws IOException {
        Session session = new Session();
        session.setSessionName(name);
        session.setSlots(1);
        session.setStartTime(start);
        session.setStopTime(start + 1000);
        for (Report report : reports) {
            // The session's NR and CDMA counts are set from the reports, as an export would write
            // them.
            if (report.getTech1() == 5) session.setNrRepNum1(session.getNrRepNum1() + 1);
            if (report.getTech1() == 4) session.setCdmaRepNum1(session.getCdmaRepNum1() + 1);
        }
        Gson gson = new GsonBuilder().setVersion(2.0).create();
        // The file is written to the app's external files dir with the same _JSON.zip ending that
        // exports use.
        File zip = new File(mApp.getExternalFilesDir(null), "fixture_JSON.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("fixture.json"));
            out.write(gson.toJson(new ExportImportObject(session, reports)).getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(zip);
    }

    private List<Report> reports(Session session) {
        // The reports of a session are the id range from its start report to its stop report.
        return ContentDataSource.getInstance(mApp).loadReports(session.getStartRepId(), session.getStopRepId());
    }

    private static File download(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "NetMonitorPro/" + folder);
    }

    private static int zips(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        // listFiles returns null when the folder does not exist, which counts as no zips.
        return files == null ? 0 : files.length;
    }

    private View row(RecyclerView list, int position) {
        // Lays out first so the RecyclerView has bound holders; a row that is not laid out gives a
        // null holder and fails.
        layout();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = mMain.getWindow().getDecorView();
        // An exact 1080 by 6000 px measure, tall enough that every row of these short lists is
        // laid out at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** Runs the main looper and the queued background work until both are done. */
    private void settle() {
        while (true) {
            // Each pass idles the main looper and then runs one queued task, since a task may post
            // to the main looper or queue more work; the loop ends once the queue is empty after
            // an idle.
            shadowOf(Looper.getMainLooper()).idle();
            Runnable task = mBackground.poll();
            if (task == null) return;
            task.run();
        }
    }

}
