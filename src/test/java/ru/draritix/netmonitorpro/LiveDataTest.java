/*
 * Robolectric tests that set the phone's cells on the telephony shadows, tap MainActivity's menu,
 * run the DataService command the menu started, and then check the main tab, widgets,
 * notifications, sessions and reports. setUp gives SIM 1 on network 250 01 a registered LTE cell
 * and an unregistered GSM neighbour, and makes async tasks run their background work inline. The
 * helpers depend on one order of calls: run builds the service on the first command and reuses it
 * for every later one, sample idles the newest worker thread before the main looper, and
 * nextSamples moves the main looper clock on before sampling. tearDown destroys the service only
 * when a command has built one.
 */
package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.data.LineDataSet;

import androidx.viewpager.widget.ViewPager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.GraphNeighbors;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.provider.ReportsContentProvider;
import ru.draritix.netmonitorpro.provider.ReportsProFields;
import ru.draritix.netmonitorpro.services.DataService;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * Live cell data: the phone's state is set on the telephony shadows, the user starts monitoring or
 * recording from MainActivity's menu, and the DataService command the menu sends is run as the
 * system would run it.
 */
@RunWith(RobolectricTestRunner.class)
// DataService times a loss with System.currentTimeMillis, which follows the looper clock only in
// instrumented classes.
@Config(instrumentedPackages = "ru.draritix.netmonitorpro.services")
public class LiveDataTest {
    /** NR cell id of gNB 123, cell 4 with the default gNB length of 22 bits. */
    private static final long NCI = 123L * 16384 + 4;

    private Application mApp;
    private TelephonyManager mPhone;
    private NotificationManager mNotifications;
    /**
     * Built by run on the first command and then reused, so later commands such as stop reach the
     * same service instance; it stays null in a test that never sends a command.
     */
    private ServiceController<DataService> mService;
    /**
     * Incremented before each startCommand, so the first command gets start id 1 and each later
     * one a new id.
     */
    private int mStartId;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        TestSupport.grantAll();
        mApp = RuntimeEnvironment.getApplication();
        mPhone = mApp.getSystemService(TelephonyManager.class);
        mNotifications = mApp.getSystemService(NotificationManager.class);
        // DataController's loaders do their background half at once, so an idle main looper
        // means a finished load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // SIM slot 0 is ready on network 25001; the names Beeline and MySim are what the
        // notification body and the dual screen show as network name and SIM name.
        ShadowTelephonyManager phone = shadowOf(mPhone);
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);
        phone.setNetworkOperator("25001");
        phone.setNetworkOperatorName("Beeline");
        phone.setSimOperatorName("MySim");
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The registered LTE cell serves SIM 1, and the unregistered GSM cell 555 on ARFCN 60 at
        // -80 dBm becomes its single neighbour.
        phone.setAllCellInfo(Arrays.asList(lte(), gsm(false, "01", 555, 60, -80)));
    }

    @After
    public void tearDown() {
        // Only a service that run has built is destroyed here, so tests that send no command leave
        // nothing to clean up.
        if (mService != null) mService.destroy();
    }

    @Test
    public void monitoringShowsTheServingCellAndItsNeighbourOnTheMainTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tap sends the start command and takes one sample, so the tab is filled before the
        // sampling timer ever ticks.
        tap(activity, R.id.action_monitoring);

        // EARFCN 1300 lies in LTE band 3, the 1800 MHz band, which gives the label L1800.
        assertEquals("L1800", text(activity, R.id.fragment_main_textView_tech));
        assertEquals("1300", text(activity, R.id.fragment_main_txtView_arfcn_value));
        assertEquals("123", text(activity, R.id.fragment_main_txtView_psc_pci_value));
        // The RSSI field shows the RSRP of -95 set in lte().
        assertEquals("-95 dBm", text(activity, R.id.fragment_main_txtView_rssi_value));
        ListView neighbours = activity.findViewById(R.id.fragment_main_listView_neighbors);
        // The registered LTE cell is the serving cell, so only the GSM cell 555 is listed; ARFCN
        // 60 lies in the 900 MHz band, giving G900.
        assertEquals(1, neighbours.getAdapter().getCount());
        View row = neighbours.getAdapter().getView(0, null, neighbours);
        assertEquals("G900", text(row, R.id.fragment_main_listView_item_tech));
        assertEquals("555", text(row, R.id.fragment_main_listView_item_id));

        // high contrast, switched in the menu, recolours the tab while it shows
        TextView mccMnc = activity.findViewById(R.id.fragment_main_txtView_mcc_mnc_value);
        assertEquals(AppThemeUtils.getThemeColor(activity, R.attr.colorTextNormal), mccMnc.getCurrentTextColor());
        shadowOf(activity).clickMenuItem(R.id.action_high_contrast);
        assertEquals(AppThemeUtils.getThemeColor(activity, R.attr.colorTextValueHighContrast), mccMnc.getCurrentTextColor());

        // with 3GPP band numbers ticked, the next sample names the band by its number
        Settings.getInstance(mApp).setBand3Gpp(true);
        // The setting is read on the next sample, so one second of the timer is run before
        // checking; EARFCN 1300 is then labelled by its band number, 3.
        nextSamples(1);
        assertEquals("L3", text(activity, R.id.fragment_main_textView_tech));
    }

    @Test
    public void pausingTheGraphTabPausesTheMapTabToo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.action_monitoring);
        ViewPager pager = activity.findViewById(R.id.activity_main_container);
        // Passing false skips the page animation, and idling the looper lets the graph fragment
        // come up before its pause button is clicked.
        pager.setCurrentItem(MainActivity.TAB_GRAPH, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.fragment_graph_button_pause).performClick();
        pager.setCurrentItem(MainActivity.TAB_MAP, false);
        ShadowLooper.idleMainLooper();
        // After the pause on the graph tab, the map tab shows play and hides pause without a click
        // of its own.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_map_button_play).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_map_button_pause).getVisibility());
    }

    @Test
    public void twoActiveSimsGiveTheDualSimScreenAndWidgets() {
        twoSims();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        int widget = widgets.createWidget(WidgetTwoOneDual.class, R.layout.widget_two_one_dual);
        // The service start already queued before the activity exists is taken off the queue, so
        // the next one that tap reads is the command the menu sends.
        shadowOf(mApp).getNextStartedService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        tap(activity, R.id.action_monitoring);

        View view = widgets.getViewFor(widget);
        // The widget shows SIM 2's values from the GSM cell 777: ARFCN 600 lies in the 1800 MHz
        // band, giving G1800, and the RSSI is the -70 set in twoSims.
        assertEquals("Sim2 /", text(view, R.id.widget_four_one_dual_sim_operator2));
        assertEquals("G1800", text(view, R.id.widget_two_one_dual_tech2));
        assertEquals("-70 dBm", text(view, R.id.widget_two_one_dual_rssi2));

        // the settings offer the dual-SIM main screen; ticked, the main tab shows both SIMs
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent that the settings menu item started.
        SettingsTabbedActivity settings = Robolectric.buildActivity(SettingsTabbedActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.fragment_settings_relativeLayout_ds_on_main).performClick();
        // Pausing and resuming the main activity makes it read the changed setting and switch to
        // the dual-SIM layout.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_sim).isVisible());
        TextView netType1 = activity.findViewById(R.id.fragment_main_dual_txtView_data_type_value1);
        // Before the next report, the first SIM's data type shows the dashes placeholder in a
        // colour that is not fully transparent.
        assertEquals("----", netType1.getText().toString());
        assertNotEquals("placeholder visible before the first report", 0, Color.alpha(netType1.getCurrentTextColor()));
        // One more second of sampling fills both columns: SIM 1 with the LTE cell and SIM 2 with
        // GSM cell 777.
        nextSamples(1);

        assertEquals("L1800", text(activity, R.id.fragment_main_dual_textView_tech1));
        assertEquals("G1800", text(activity, R.id.fragment_main_dual_textView_tech2));
        assertEquals("777", text(activity, R.id.fragment_main_dual_txtView_cid_value2));
        // The operator line is the SIM name followed by the network name of subscription 2.
        assertEquals("Sim2 / MTS", text(activity, R.id.fragment_main_dual_txtView_sim_net_operator_value2));
    }

    @Test
    public void simMenuSwitchesTheMainTabToTheOtherSim() {
        twoSims();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.action_monitoring);
        assertEquals("L1800", text(activity, R.id.fragment_main_textView_tech));

        // One click of the SIM item moves the active SIM from 1 to 2.
        shadowOf(activity).clickMenuItem(R.id.action_sim);
        assertEquals(2, Settings.getInstance(mApp).getActiveSim());
        // The main tab now shows SIM 2's GSM cell, with no further sample taken by the test after
        // the click.
        assertEquals("G1800", text(activity, R.id.fragment_main_textView_tech));
        assertEquals("777", text(activity, R.id.fragment_main_txtView_cid_value));
    }

    @Test
    public void autoStartBeginsRecordingWhenTheAppOpens() {
        Settings.getInstance(mApp).setAutoStart(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs the work the activity posted while starting, which begins
        // recording.
        ShadowLooper.idleMainLooper();

        assertTrue(Settings.getInstance(mApp).isDataRecordingRunning());
        assertEquals(1, onlySession().getActive());
        // The start command carries SERVICE_MANUAL_START as its initiator; 0 is read back if the
        // extra is missing.
        assertEquals(DataService.SERVICE_MANUAL_START,
                shadowOf(mApp).getNextStartedService().getIntExtra(DataService.SERVICE_INITIATOR, 0));
    }

    @Test
    public void recordingStoresReportsInASessionAndStoppingNamesIt() {
        // With auto-save off, stopping the recording asks for a session name in a dialog, which
        // the second half of this test fills in.
        Settings.getInstance(mApp).setAutoSave(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.action_recording);
        // One second of sampling stores exactly one report, tied to the session that the start
        // opened.
        nextSamples(1);

        Session session = onlySession();
        List<Report> reports = reports();
        assertEquals(1, reports.size());
        assertEquals(session.getId(), reports.get(0).getSessionId());
        // The report's first technology code is 3 for this LTE serving cell.
        assertEquals(3, reports.get(0).getTech1());

        shadowOf(activity).clickMenuItem(R.id.action_recording);
        // A second click on the recording item sends the command that stops recording; running it
        // brings up the naming dialog.
        run(shadowOf(mApp).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_sessions_editText_name)).setText("Drive test");
        // Confirming the dialog stores the typed name on the session, and idling the looper lets
        // that write finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        session = onlySession();
        assertEquals("Drive test", session.getSessionName());
        // The same single session remains, now named and no longer active.
        assertEquals(0, session.getActive());
    }

    @Test
    public void stopInTheRecordingNotificationEndsRecordingAndTheAppShowsIt() {
        Settings settings = Settings.getInstance(mApp);
        // With dimmed set, the recording notification carries the dimmed text checked below.
        settings.setDimmed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.action_recording);

        // The recording notification is posted under id 520 on the REC channel.
        Notification recording = shadowOf(mNotifications).getNotification(520);
        assertEquals("ru.draritix.netmonitorpro.REC", recording.getChannelId());
        assertEquals(mApp.getString(R.string.notif_text_dimmed),
                recording.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the first action's pending intent is run as a command on the same
        // service, as the system would run it when the user taps the action.
        run(shadowOf(recording.actions[0].actionIntent).getSavedIntent());

        assertFalse(settings.isDataRecordingRunning());
        assertEquals(0, onlySession().getActive());
        // Besides ending the session, the service stops itself, and the app then shows a toast and
        // sets the menu title back to start recording.
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        assertEquals(mApp.getString(R.string.recording_stopped), ShadowToast.getTextOfLatestToast());
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar);
        assertEquals(mApp.getString(R.string.menu_start_recording),
                toolbar.getMenu().findItem(R.id.action_recording).getTitle().toString());
    }

    @Test
    public void samplingPostsTheForegroundAndTheSignalNotification() {
        // Battery optimisations are marked as ignored for the package and the signal notification
        // is switched on before monitoring starts.
        shadowOf(mApp.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(mApp.getPackageName(), true);
        Settings.getInstance(mApp).setNotification(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.action_monitoring);

        // The foreground notification uses id 511 on the FOREGROUND channel, and the signal
        // notification id 435 on the SS channel.
        assertEquals(511, shadowOf(mService.get()).getLastForegroundNotificationId());
        assertEquals("ru.draritix.netmonitorpro.FOREGROUND",
                shadowOf(mService.get()).getLastForegroundNotification().getChannelId());
        Notification signal = shadowOf(mNotifications).getNotification(435);
        assertEquals("ru.draritix.netmonitorpro.SS", signal.getChannelId());
        // The cell identity 12345 * 256 + 4 splits into eNB 12345 and cell 4; band 3 is an FDD
        // band, hence fdd after L1800.
        assertEquals("SIM1: L1800 fdd, arfcn:1300 eNb:12345 cid:4", title(signal));
        // The body is the SIM name and network name, then the RSRQ of -10 and the RSSNR of 15 from
        // lte(), printed as 15.0.
        assertEquals("MySim / Beeline  rsrq:-10 rssnr:15.0", body(signal));
    }

    @Test
    public void lossPollingAlertsAfterTheLossLastsAndClearsWhenServiceIsBack() {
        lossPolling();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.action_monitoring);
        // An empty cell list means no serving cell, which counts as a loss.
        shadowOf(mPhone).setAllCellInfo(Collections.emptyList());
        nextSamples(1);
        // After one second of loss, no loss notification under id 12345 has been posted yet.
        assertNull(shadowOf(mNotifications).getNotification(12345));

        // Six more seconds, seven in all, are enough for the loss notification to appear on the
        // LOSS channel.
        nextSamples(6);
        assertEquals("ru.draritix.netmonitorpro.LOSS",
                shadowOf(mNotifications).getNotification(12345).getChannelId());
        // the service plays the sound itself: the channel has none of its own, nor a vibration
        NotificationChannel channel = mNotifications.getNotificationChannel("ru.draritix.netmonitorpro.LOSS");
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());

        // A registered NR cell returns service, and the next sample removes the loss notification.
        shadowOf(mPhone).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        shadowOf(mPhone).setAllCellInfo(Collections.singletonList(nr(true, 501)));
        nextSamples(1);
        assertNull(shadowOf(mNotifications).getNotification(12345));
    }

    @Test
    public void nrServingCellIsNotALossAndIsLabelledInNotificationsAndTheNeighbourGraph() {
        Settings settings = Settings.getInstance(mApp);
        settings.setNotification(true);
        settings.setNotificationWear(true);
        lossPolling();
        shadowOf(mPhone).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        shadowOf(mPhone).setAllCellInfo(Arrays.asList(nr(true, 501), nr(false, 502)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.action_monitoring);
        // Six seconds with a registered NR cell post no loss notification, because the NR cell
        // counts as service.
        nextSamples(6);

        assertNull(shadowOf(mNotifications).getNotification(12345));
        // NR-ARFCN 632628 lies in band n78, a TDD band at 3.5 GHz, giving N3500 tdd; NCI 123 *
        // 16384 + 4 splits into gNB 123 and cell 4, since a 22-bit gNB id leaves 14 bits, or 16384
        // values, for the cell.
        assertEquals("SIM1: N3500 tdd, arfcn:632628 gNB:123 cid:4",
                title(shadowOf(mNotifications).getNotification(435)));
        // The wear notification, id 436, packs the same cell into a shorter title and puts SS-RSRQ
        // -11 and SS-SINR 20 from nr() in its body.
        Notification wear = shadowOf(mNotifications).getNotification(436);
        assertEquals("1:N3500,ch:632628\ngNB:123,cid:4", title(wear));
        assertEquals("MySim/Beeline  rsrq:-11 sinr:20", body(wear));

        GraphNeighbors graph = GraphNeighbors.getInstance(activity);
        // The graph is filled from the shared DataController with the argument 1, and its first
        // two data sets are read back.
        graph.fillGraph(DataController.getInstance(), 1);
        LineDataSet rssi = (LineDataSet) graph.getLineData().getDataSetByIndex(0);
        LineDataSet number = (LineDataSet) graph.getLineData().getDataSetByIndex(1);
        // The second data set counts neighbours: 1, for the unregistered NR cell with PCI 502.
        assertEquals(1f, number.getEntryForIndex(0).getY(), 0f);
        // The first data set's colour is not transparent, so the RSSI line is drawn.
        assertNotEquals(Color.TRANSPARENT, (int) rssi.getColors().get(0));
    }

    /**
     * Two active SIMs, the second on network 250 02, camped on GSM cell 777 (ARFCN 600,
     * DCS 1800). Both SIMs' registered cells come in one list; each SIM takes the one of its
     * network.
     */
    private void twoSims() {
        // Subscriptions 1 and 2 sit in slots 0 and 1, so both SIMs are listed as active.
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        // Subscription 2 gets its own TelephonyManager with network 25002 and the names MTS and
        // Sim2, while SIM 1 keeps the values from setUp.
        TelephonyManager sim2 = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(sim2).setNetworkOperator("25002");
        shadowOf(sim2).setNetworkOperatorName("MTS");
        shadowOf(sim2).setSimOperatorName("Sim2");
        shadowOf(mPhone).setTelephonyManagerForSubscriptionId(2, sim2);
        shadowOf(mPhone).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(mPhone).setAllCellInfo(Arrays.asList(lte(), gsm(true, "02", 777, 600, -70)));
    }

    /** Loss polling on, with the default notification sound present on the phone. */
    private void lossPolling() {
        Settings settings = Settings.getInstance(mApp);
        settings.setNetworkLossNotification(true);
        settings.setNetworkLossNotificationMode(2);
        // The loss sound's URI is registered with ShadowMediaPlayer, so the shadow media player
        // has media info for the source the service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Uri.parse(settings.getStringLossSoundUri())),
                new ShadowMediaPlayer.MediaInfo());
    }

    /** Taps a menu item and runs the DataService command it sent, then one sample. */
    private void tap(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // Idling runs what the menu click posted, which includes the service start that is read
        // next.
        ShadowLooper.idleMainLooper();
        run(shadowOf(mApp).getNextStartedService());
    }

    private void run(Intent command) {
        // The first command builds and creates the service with that intent; later commands swap
        // the intent on the same controller.
        if (mService == null) mService = Robolectric.buildService(DataService.class, command).create();
        else mService.withIntent(command);
        // Flags are 0 and the start id is new, and a sample follows so the command's work is
        // delivered before the caller checks anything.
        mService.startCommand(0, ++mStartId);
        sample();
    }

    /** Lets the service's worker thread finish its requests, then delivers what they sent. */
    private static void sample() {
        HandlerThread worker = null;
        // Among all live threads, the HandlerThread named DataService.THREAD_NAME with the highest
        // id is the newest, because thread ids grow with each new thread; a worker left over from
        // an earlier service would have a lower id.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && DataService.THREAD_NAME.equals(thread.getName())
                    && (worker == null || thread.getId() > worker.getId())) {
                worker = (HandlerThread) thread;
            }
        }
        // There must be a running worker, or worker stays null and this call throws; the worker's
        // queued requests run first, then the main looper delivers what they posted.
        shadowOf(worker.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the sampling timer run for the given seconds. */
    private static void nextSamples(int seconds) {
        // Moves the main looper clock on by the given seconds, running every timer tick due in
        // that time, then takes the resulting sample.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        sample();
    }

    private Session onlySession() {
        try (Cursor cursor = mApp.getContentResolver().query(ReportsProFields.SESSION_CONTENT_URI,
                null, null, null, null)) {
            // Exactly one session row must exist; the first row is read into a Session.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return ReportsContentProvider.getSessionFromCursor(cursor);
        }
    }

    private List<Report> reports() {
        List<Report> reports = new ArrayList<>();
        // Every report row is read in the order the provider returns it.
        try (Cursor cursor = mApp.getContentResolver().query(ReportsProFields.REPORT_CONTENT_URI,
                null, null, null, null)) {
            while (cursor.moveToNext()) reports.add(ReportsContentProvider.getReportFromCursor(cursor));
        }
        return reports;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String title(Notification notification) {
        // The title and body helpers read the notification's title and text extras as plain
        // strings.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String body(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The serving LTE cell of SIM 1: eNB 12345 cell 4, PCI 123, EARFCN 1300 (band 3). */
    private static CellInfo lte() {
        // The cell identity 12345 * 256 + 4 = 3160324 puts eNB 12345 above an 8-bit cell number of
        // 4; the RSRQ of -10 and RSSNR of 15 feed the signal notification.
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("01")
                        .setTac(7001).setCi(12345 * 256 + 4).setPci(123).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRsrp(-95).setRsrq(-10).setRssnr(15).build())
                .build();
    }

    private static CellInfo gsm(boolean registered, String mnc, int cid, int arfcn, int rssi) {
        // LAC 100 and BSIC 5 are the same for every GSM cell; registration, network code, cell id,
        // ARFCN and RSSI come from the arguments.
        return CellInfoGsmBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("250").setMnc(mnc)
                        .setLac(100).setCid(cid).setArfcn(arfcn).setBsic(5).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())
                .build();
    }

    /** An NR cell on NR-ARFCN 632628 (band n78, TDD). */
    private static CellInfo nr(boolean registered, int pci) {
        // Every NR cell shares the NCI constant, the TAC and the NR-ARFCN, so the serving cell and
        // its neighbour differ only in registration and PCI.
        return CellInfoNrBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("250").setMnc("01")
                        .setNci(NCI).setPci(pci).setTac(9).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder()
                        .setSsRsrp(-90).setSsRsrq(-11).setSsSinr(20).build())
                .build();
    }
}

