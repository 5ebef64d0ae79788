/*
 * Robolectric tests for the home-screen widgets, boot handling and the network-loss alert. The
 * first test creates the four widget kinds and starts DataService as the widget start intent asks.
 * It then pushes a cell-data broadcast, reads the rendered text and taps each widget. The second
 * calls updateWidget directly to cover NR on SIM 1 and unknown SIM names. Other tests send
 * BOOT_COMPLETED with and without the battery-optimization exemption. They also send SERVICE_STATE
 * broadcasts while DataService runs, to check that the alert and the receiver follow the
 * loss-notification mode.
 */
package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.ServiceState;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.receivers.ServiceStateReceiver;
import ru.draritix.netmonitorpro.services.DataService;

@RunWith(RobolectricTestRunner.class)
public class WidgetsAndReceiversTest {
    // gNB id 1000 and cell 5 with the default gNB length of 22 bits: 1000 * 2^14 + 5
    private static final long NCI = 1000L * 16384 + 5;

    private Application mApp;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        TestSupport.grantAll();
        mApp = RuntimeEnvironment.getApplication();
        // Widgets are created through this shadow, and getViewFor returns the view last rendered
        // for an id, which the assertions read.
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
    }

    @Test
    public void widgetsShowTheCellDataOfTheServiceAndOpenStartActivity() {
        // Set before the widgets exist. The boot test shows that without it no service start is
        // recorded.
        ignoreBatteryOptimizations();
        int twoOne = mWidgets.createWidget(WidgetTwoOne.class, R.layout.widget_two_one);
        int twoOneDual = mWidgets.createWidget(WidgetTwoOneDual.class, R.layout.widget_two_one_dual);
        int fourOne = mWidgets.createWidget(WidgetFourOne.class, R.layout.widget_four_one);
        int fourOneDual = mWidgets.createWidget(WidgetFourOneDual.class, R.layout.widget_four_one_dual);
        // Only the first started intent is read. Its initiator extra must be SERVICE_WIDGET_START;
        // 0 is the fallback if the extra is missing.
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(DataService.SERVICE_WIDGET_START, start.getIntExtra(DataService.SERVICE_INITIATOR, 0));
        // Robolectric only records started services, so the recorded intent is handed to a
        // ServiceController to create and start it, with flags 0 and start id 1.
        ServiceController<DataService> service = Robolectric.buildService(DataService.class, start).create().startCommand(0, 1);
        idleWorker();

        // SIM 1 on LTE with a known SIM name, SIM 2 on NR with the unknown SIM name "-1"
        Report report = new Report();
        // Tech 3 and band "3" render as "L3". Tech 5 with NR band "78" renders as "N78", as the
        // assertions below expect.
        report.setTech1(3);
        report.setBand1("3");
        report.setRssi1(-95);
        report.setMcc1(250);
        report.setMnc1(1);
        report.setNodeId1(12345);
        report.setCid1(3);
        report.setBsicPscPci1(42);
        report.setTech2(5);
        report.setNrBand2("78");
        report.setSsRsrp2(-100);
        report.setNrNci2(NCI);
        report.setNrPci2(500);
        BtsRecord bts1 = new BtsRecord();
        bts1.setCellName("Tower A");
        // setPackage limits delivery to receivers in this app's package. SIM 2 gets no BTS record,
        // so only the SIM 1 cell name is known.
        mApp.sendBroadcast(new Intent(ContentDataSource.BROADCAST_CELL_DATA).setPackage(mApp.getPackageName())
                .putExtra(ContentDataSource.REPORT, report)
                .putExtra(ContentDataSource.OPERATOR_NAME1, "Alpha")
                .putExtra(ContentDataSource.OPERATOR_NAME2, "-1")
                .putExtra(ContentDataSource.BTS_RECORD1, bts1));
        // Broadcasts are queued on the main looper. Idling it runs the receivers and the widget
        // updates before any view is read.
        ShadowLooper.idleMainLooper();

        View view = mWidgets.getViewFor(twoOne);
        assertEquals("L3", text(view, R.id.widget_two_one_tech));
        assertEquals("-95 dBm", text(view, R.id.widget_two_one_rssi));
        view = mWidgets.getViewFor(twoOneDual);
        // A known operator name is shown as "Alpha /", and the unknown name "-1" as the
        // placeholder "--- /".
        assertEquals("Alpha /", text(view, R.id.widget_four_one_dual_sim_operator1));
        assertEquals("L3", text(view, R.id.widget_two_one_dual_tech1));
        assertEquals("--- /", text(view, R.id.widget_four_one_dual_sim_operator2));
        assertEquals("N78", text(view, R.id.widget_two_one_dual_tech2));
        assertEquals("-100 dBm", text(view, R.id.widget_two_one_dual_rssi2));
        view = mWidgets.getViewFor(fourOne);
        assertEquals("Alpha /", text(view, R.id.widget_four_one_sim_operator));
        assertEquals("Tower A", text(view, R.id.widget_four_one_cellname_value));
        // The MNC is padded to two digits: MCC 250 and MNC 1 give "250 01".
        assertEquals("250 01", text(view, R.id.widget_four_one_mccmnc_value));
        assertEquals("12345", text(view, R.id.widget_four_one_nodeid_value));
        // Cell id and PCI are joined by a space: cid 3 and PCI 42 give "3 42".
        assertEquals("3 42", text(view, R.id.widget_four_one_cid_pscpci_value));
        view = mWidgets.getViewFor(fourOneDual);
        assertEquals("L3", text(view, R.id.widget_four_one_tech1));
        assertEquals("Tower A", text(view, R.id.widget_four_one_cellname_value1));
        assertEquals("--- /", text(view, R.id.widget_four_one_sim_operator2));
        assertEquals("N78", text(view, R.id.widget_four_one_tech2));
        // For NR the NCI is split back into gNB 1000 and cell 5, and cell 5 is shown with PCI 500
        // as "5 500".
        assertEquals("1000", text(view, R.id.widget_four_one_nodeid_value2));
        assertEquals("5 500", text(view, R.id.widget_four_one_cid_pscpci_value2));

        // every tap opens the app, not only the first one after an update
        for (int id : new int[]{twoOne, twoOneDual, fourOne, fourOneDual, twoOne, twoOneDual, fourOne, fourOneDual}) {
            // Each pass consumes the activity recorded for that click. Looping over every widget
            // twice checks that a click still opens the app after one use.
            mWidgets.getViewFor(id).performClick();
            Intent tap = shadowOf(mApp).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        }
        service.destroy();
    }

    @Test
    public void fourOneWidgetsShowTheNrCellOfSim1AndUnknownSimNamesAsPlaceholder() {
        // No service runs here. updateWidget is called directly, so the widgets render only the
        // report built below.
        int twoOneDual = mWidgets.createWidget(WidgetTwoOneDual.class, R.layout.widget_two_one_dual);
        int fourOne = mWidgets.createWidget(WidgetFourOne.class, R.layout.widget_four_one);
        int fourOneDual = mWidgets.createWidget(WidgetFourOneDual.class, R.layout.widget_four_one_dual);
        Report report = new Report();
        report.setTech1(5);
        report.setNrBand1("78");
        report.setNrNci1(NCI);
        report.setNrPci1(500);
        report.setTech2(5);
        report.setNrBand2("1");
        // SIM 2 decodes to gNB 2000 and cell 9. The single-SIM four-one widget must still show SIM
        // 1's 1000 and "5 500".
        report.setNrNci2(2000L * 16384 + 9);
        report.setNrPci2(501);

        // Both SIM names are "-1", so every operator field is expected to show the placeholder.
        WidgetTwoOneDual.updateWidget(mApp, report, "-1", "-1");
        WidgetFourOne.updateWidget(mApp, report, "-1", "-1", null, null);
        WidgetFourOneDual.updateWidget(mApp, report, "-1", "-1", null, null);

        assertEquals("--- /", text(mWidgets.getViewFor(twoOneDual), R.id.widget_four_one_dual_sim_operator1));
        View view = mWidgets.getViewFor(fourOne);
        assertEquals("--- /", text(view, R.id.widget_four_one_sim_operator));
        assertEquals("1000", text(view, R.id.widget_four_one_nodeid_value));
        assertEquals("5 500", text(view, R.id.widget_four_one_cid_pscpci_value));
        view = mWidgets.getViewFor(fourOneDual);
        assertEquals("--- /", text(view, R.id.widget_four_one_sim_operator1));
        assertEquals("5 500", text(view, R.id.widget_four_one_cid_pscpci_value1));
    }

    @Test
    public void bootStartsDataServiceOnceBatteryOptimizationIsOff() {
        // The first broadcast goes out before the exemption, so nothing may start and the
        // switch_batt_opt toast is shown. After the exemption, the same broadcast starts
        // DataService with SERVICE_BOOT_START.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(mApp).getNextStartedService());
        assertEquals(mApp.getString(R.string.switch_batt_opt), ShadowToast.getTextOfLatestToast());

        ignoreBatteryOptimizations();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(DataService.class.getName(), started.getComponent().getClassName());
        assertEquals(DataService.SERVICE_BOOT_START, started.getIntExtra(DataService.SERVICE_INITIATOR, 0));
    }

    @Test
    public void lossModeOneAlertsOnServiceStateWhileTheServiceRuns() {
        // Settings is the shared singleton, so mode changes made later in this test reach the
        // running service.
        Settings settings = Settings.getInstance(mApp);
        settings.setNetworkLossNotification(true);
        settings.setNetworkLossNotificationMode(1);
        // From Android 8 on, SERVICE_STATE reaches no manifest receiver: drop the one Robolectric
        // registered from the manifest.
        for (BroadcastReceiver receiver : shadowOf(mApp).getReceiversForIntent(serviceState(0)))
            mApp.unregisterReceiver(receiver);
        // The service is started with the boot initiator. After the manifest receiver is dropped,
        // any SERVICE_STATE receiver counted below is one registered while the service runs.
        ServiceController<DataService> service = Robolectric.buildService(DataService.class,
                new Intent().putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_BOOT_START)).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(mApp.getSystemService(NotificationManager.class));

        // Out of service posts the alert under ServiceStateReceiver.NOTIFICATION_ID, and the
        // in-service broadcast that follows cancels it. Each broadcast needs the main looper idled
        // before it is delivered.
        mApp.sendBroadcast(serviceState(ServiceState.STATE_OUT_OF_SERVICE));
        ShadowLooper.idleMainLooper();
        assertNotNull(notifications.getNotification(ServiceStateReceiver.NOTIFICATION_ID));
        mApp.sendBroadcast(serviceState(ServiceState.STATE_IN_SERVICE));
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(ServiceStateReceiver.NOTIFICATION_ID));

        // Mode changes take effect at once. Mode 2 leaves no SERVICE_STATE receiver, mode 1 brings
        // it back, and destroying the service removes it again.
        settings.setNetworkLossNotificationMode(2);
        assertFalse(shadowOf(mApp).hasReceiverForIntent(serviceState(0)));
        settings.setNetworkLossNotificationMode(1);
        assertTrue(shadowOf(mApp).hasReceiverForIntent(serviceState(0)));
        service.destroy();
        assertFalse(shadowOf(mApp).hasReceiverForIntent(serviceState(0)));
    }

    private void ignoreBatteryOptimizations() {
        // From here on, the PowerManager shadow reports this package as exempt from battery
        // optimization for the rest of the test.
        shadowOf(mApp.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(mApp.getPackageName(), true);
    }

    /** Lets the service's worker thread finish its first data request. */
    private static void idleWorker() {
        // getAllLoopers returns every looper created so far. Only the one whose thread is named
        // DataService.THREAD_NAME is run, and the main looper is idled afterwards for any work
        // handed to it.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (DataService.THREAD_NAME.equals(looper.getThread().getName()))
                shadowOf(looper).idle();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The SERVICE_STATE action is built from its literal name. voiceRegState 0 is
     * STATE_IN_SERVICE. Calls that only look up matching receivers pass 0, where the extra makes
     * no difference.
     */
    private static Intent serviceState(int voiceRegState) {
        return new Intent("android.intent.action.SERVICE_STATE").putExtra("voiceRegState", voiceRegState);
    }

    /**
     * If the id is missing, findViewById returns null and the cast value's getText throws
     * NullPointerException, which fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
