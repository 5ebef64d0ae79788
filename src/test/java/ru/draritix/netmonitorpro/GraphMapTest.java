package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * The Graph, Map and Statistics tabs and the area details screen, on sessions recorded through
 * the app's own recording path from the shadow radio and location.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphMapTest {
    static final int INOUT = TelephonyManager.DATA_ACTIVITY_INOUT;
    static PausedExecutorService sBackground;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process on a phone with one SIM on network 250 01, storage mounted. */
    static void setUpPhone() {
        TestSupport.newProcess();
        TestSupport.grantAll();
        sBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sBackground);
        TelephonyManager tm = app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("25001");
        shadowOf(tm).setNetworkOperator("25001");
        shadowOf(tm).setNetworkOperatorName("Net");
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    /** Runs the background tasks and the main looper until both are idle. */
    static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (sBackground.runAll() > 0);
    }

    /** Opens the main screen and starts recording from its menu. */
    static MainActivity startRecording() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_recording);
        settle();
        return main;
    }

    static CellInfo lte(int eNb, int cid, int rsrp, int rssnr) {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("01")
                        .setTac(7).setCi(eNb << 8 | cid).setPci(100).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRsrp(rsrp).setRsrq(-10).setRssnr(rssnr).setTimingAdvance(3).build())
                .build();
    }

    static CellInfo nr(long nci, int ssRsrp, int ssSinr) {
        return CellInfoNrBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("250").setMnc("01")
                        .setTac(7).setNci(nci).setPci(200).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder()
                        .setSsRsrp(ssRsrp).setSsRsrq(-11).setSsSinr(ssSinr).build())
                .build();
    }

    /** One sample of the recording service, a second after the previous one, at a GPS fix. */
    static void record(CellInfo cell, double lat, double lon, int dataActivity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TelephonyManager tm = app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(cell));
        shadowOf(tm).setDataActivity(dataActivity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ContentDataSource.getInstance(app()).requestData(false);
        settle();
    }

    @SuppressWarnings("unchecked")
    static <T> T showTab(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.activity_main_container);
        pager.setCurrentItem(tab, false);
        settle();
        return (T) ((MainActivity.SectionsPagerAdapter) pager.getAdapter()).mTabs[tab];
    }

    static void click(View view) {
        view.performClick();
        settle();
    }

    /** A finger down and up at (x, y) of the view, then the wait that tells a tap from a double tap. */
    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        settle();
    }

    static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Taps the map view where the given point is shown. */
    static void tapMap(View mapView, GoogleMap map, LatLng at) {
        Point p = map.getProjection().toScreenLocation(at);
        tap(mapView, p.x, p.y);
    }

    /** Draws the chart as the screen would and taps the entry with this x value. */
    static void tapChart(LineChart chart, float x) {
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] point = {x, 0f};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(point);
        tap(chart, point[0], chart.getHeight() / 2f);
    }

    /**
     * Imports a site database from a small CSV file the way the user does: the load row of the
     * Import/Export settings tab, a file picked in the chooser.
     */
    static void importSites(String... rows) throws IOException {
        File csv = new File(app().getExternalFilesDir(null), "sites.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write(("tech;mcc;mnc;lactac;nodeid;cid;bsicpscpci;band;arfcn;sitename;celllat;celllong;"
                    + "cellname;azimuth;height;tiltmech;tiltel\n" + String.join("\n", rows) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        SettingsTabbedActivity settings = Robolectric.buildActivity(SettingsTabbedActivity.class).setup().get();
        settle();
        click(settings.findViewById(R.id.fragment_settings_relativeLayout_bts_load));
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        settle();
        settings.finish();
    }

    /** Whether the map overlay has a circle of this colour where the point is shown. */
    static boolean hasCircle(Canvas overlay, GoogleMap map, LatLng at, int color) {
        Point p = map.getProjection().toScreenLocation(at);
        ShadowCanvas canvas = shadowOf(overlay);
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            if (Math.round(circle.centerX) == p.x && Math.round(circle.centerY) == p.y
                    && circle.paint.getColor() == color) {
                return true;
            }
        }
        return false;
    }

    /** The map of a map fragment, as its getMapAsync hands it out. */
    static GoogleMap mapOf(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        settle();
        return map[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static float y(ChartData<?> data, int set, int index) {
        return data.getDataSetByIndex(set).getEntryForIndex(index).getY();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The value of the first row with this name in the shown details dialog. */
    static String detail(Dialog dialog, String name) {
        ListAdapter adapter = ((ListView) dialog.findViewById(R.id.dialog_report_details_listView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GraphMapTemplateFragment.ReportDetails
                    && ((GraphMapTemplateFragment.ReportDetails) item).name.equals(name)) {
                return ((GraphMapTemplateFragment.ReportDetails) item).value;
            }
        }
        return null;
    }

    @Test
    public void graphTabShowsPagesOfTheRecordedSession() {
        setUpPhone();
        Settings settings = Settings.getInstance(app());
        settings.setPageSize(31);
        // The settings' RSSNR correction for modems that report tenths of a dB.
        settings.setRssnrCorrection(10f);
        MainActivity main = startRecording();
        record(lte(1000, 1, -90, 15), 50.0, 14.0, -1);
        ShadowTrafficStats.setMobileRxBytes(1_000_000);
        record(lte(1000, 1, -95, CellInfo.UNAVAILABLE), 50.0001, 14.0, INOUT);
        ShadowTrafficStats.setMobileRxBytes(1_125_000);
        record(nr(409601L, -100, 12), 50.0002, 14.0, INOUT);
        for (int i = 3; i < 45; i++) {
            record(lte(1000, 1, -80, 10), 50.0003, 14.0, INOUT);
        }

        // The tab opens on the last page; the previous page starts at the first report.
        GraphFragment graph = showTab(main, MainActivity.TAB_GRAPH);
        assertEquals(14, graph.mReports.get(0).getReport());
        click(graph.mPrevPageButton);
        assertEquals(0, graph.mReports.get(0).getReport());
        assertEquals(31, graph.mListViewReports.getAdapter().getCount());

        ChartData<?> rssi = graph.mRssiChart.getData();
        assertEquals(-90f, y(rssi, 1, 0), 0f);
        assertEquals(-95f, y(rssi, 1, 1), 0f);
        // RSSNR: the LTE value divided by the correction once, carried over as it is where the
        // next report has none, and the NR SINR as reported.
        assertEquals(1.5f, y(rssi, 3, 0), 1e-4f);
        assertEquals(1.5f, y(rssi, 3, 1), 1e-4f);
        assertEquals(12f, y(rssi, 3, 2), 1e-4f);
        assertEquals(31, graph.mNeigborsChart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(31, graph.mStateChart.getData().getDataSetByIndex(0).getEntryCount());
        // No rate from a report without a data state (stored with 0 bytes), a rate between two
        // reports with data activity.
        ChartData<?> data = graph.mDataChart.getData();
        assertEquals(0f, y(data, 0, 0), 0f);
        assertTrue(y(data, 0, 1) > 0f);

        // The seek bar dropped at 1 loads the page from the second report.
        graph.mSeekBar.setProgress(1);
        shadowOf(graph.mSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(graph.mSeekBar);
        settle();
        assertEquals(1, graph.mReports.get(0).getReport());

        // A tap on the point of the NR report highlights it, and the details list its values.
        tapChart(graph.mRssiChart, 1f);
        assertTrue(graph.isHighLighted());
        assertEquals(2, graph.getReportHighlighted().getReport());
        click(graph.mDetailsButton);
        AlertDialog dialog = latestDialog();
        assertEquals("NR", detail(dialog, app().getString(R.string.report_details_tech)));
        assertEquals("-100 dBm", detail(dialog, "RSRP"));
        assertEquals("12 dB", detail(dialog, "RSSNR"));
    }

    @Test
    public void mapTabShowsReportsAndPicksTheNearestReportAndSite() throws IOException {
        setUpPhone();
        importSites("3;250;1;7;1000;1;100;3;1300;Alpha;50.0012;14.0003;Alpha-1;90;30;2;4");
        MainActivity main = startRecording();
        LatLng good = new LatLng(50.0, 14.0);
        LatLng bad = new LatLng(50.001, 14.0);
        record(lte(1000, 1, -80, 10), good.latitude, good.longitude, INOUT);
        record(lte(1000, 1, -115, 10), bad.latitude, bad.longitude, INOUT);

        MapFragment map = showTab(main, MainActivity.TAB_MAP);
        GoogleMap googleMap = map.getMap();
        // Each report is a circle at its position, coloured by its signal level.
        assertTrue(hasCircle(map.mMapOverlayCanvas, googleMap, good, AppThemeUtils.getThemeColor(main, R.attr.colorGood)));
        assertTrue(hasCircle(map.mMapOverlayCanvas, googleMap, bad, AppThemeUtils.getThemeColor(main, R.attr.colorBad)));

        // A tap picks the nearest report and the nearest site of the serving cell.
        View mapView = map.mSupportMapFragment.getView();
        tapMap(mapView, googleMap, new LatLng(50.00098, 14.0));
        TextView header = latestDialog().findViewById(R.id.dialog_report_details_textView_header);
        assertTrue(header.getText().toString().startsWith("Alpha\n1 "));
        latestDialog().dismiss();
        assertTrue(map.isHighLighted());
        assertEquals(1, map.getReportHighlighted().getReport());

        // In the table, a tap on the highlighted row clears the highlight.
        click(map.mTableButton);
        click(map.mListViewReports.getChildAt(1));
        assertFalse(map.isHighLighted());
        assertNull(map.getReportHighlighted());
        click(map.mTableButton);

        // A long press offers the map styles; the type button switches to hybrid.
        longPress(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        AlertDialog styles = latestDialog();
        styles.getListView().performItemClick(null, GraphMapTemplateFragment.MENU_MAPSTYLE_NIGHT, 0);
        settle();
        assertFalse(styles.isShowing());
        assertEquals(GraphMapTemplateFragment.MENU_MAPSTYLE_NIGHT, Settings.getInstance(app()).getMapStyle());
        click(map.mMapTypeButton);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, Settings.getInstance(app()).getMapType());
    }

    @Test
    public void kmlExportWritesTheSessionsPlacemarksAndOffersTheFile() throws IOException {
        setUpPhone();
        TestSupport.mediaStore();
        MainActivity main = startRecording();
        record(lte(1000, 1, -80, 10), 50.0, 14.0, -1);
        ShadowTrafficStats.setMobileRxBytes(1_000_000);
        record(nr(409601L, -100, 12), 50.001, 14.0, INOUT);
        MapFragment map = showTab(main, MainActivity.TAB_MAP);

        click(map.mMapKmlButton);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is the one the export wrote.
        assertTrue(shared.getLastPathSegment().matches("report_\\d{8}_\\d{6}\\.kml"));
        assertEquals("/download/NetMonitorPro/kml/" + shared.getLastPathSegment(), shared.getPath());
        String kml = new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "NetMonitorPro/kml/" + shared.getLastPathSegment()).toPath()),
                StandardCharsets.UTF_8);
        String[] placemarks = kml.split("<Placemark>", -1);
        assertEquals(3, placemarks.length);
        assertTrue(placemarks[1].contains("<name>LTE, 250 1 7 1000 1 100</name>"));
        assertTrue(placemarks[2].contains("<name>NR, 250 1 7 409601 200</name>"));
        // No rate from a report without a data state.
        assertTrue(placemarks[2].contains("Thp RX 0 kBit/s"));
    }

    @Test
    public void aHighlightOnTheGraphTabShowsOnTheMapTabAndBack() {
        setUpPhone();
        MainActivity main = startRecording();
        LatLng first = new LatLng(50.0, 14.0);
        record(lte(1000, 1, -80, 10), first.latitude, first.longitude, INOUT);
        record(lte(1000, 1, -100, 10), 50.001, 14.0, INOUT);

        GraphFragment graph = showTab(main, MainActivity.TAB_GRAPH);
        tapChart(graph.mRssiChart, 1f);
        MapFragment map = showTab(main, MainActivity.TAB_MAP);
        assertTrue(map.isHighLighted());
        assertEquals(1, map.getReportHighlighted().getReport());

        tapMap(map.mSupportMapFragment.getView(), map.getMap(), first);
        assertEquals(0, map.getReportHighlighted().getReport());
        assertTrue(graph.isHighLighted());
        assertEquals(0, graph.getReportHighlighted().getReport());
    }

    @Test
    public void statisticsTabCountsTheSessionsReportsPerTechnologyAndSignalLevel() {
        setUpPhone();
        MainActivity main = startRecording();
        record(lte(1000, 1, -82, 10), 50.0, 14.0, INOUT);
        record(lte(1000, 1, -97, 10), 50.0, 14.0, INOUT);
        record(lte(1000, 1, -112, 10), 50.0, 14.0, INOUT);
        record(nr(409601L, -100, 12), 50.0, 14.0, INOUT);

        View stats = ((StatsFragment) showTab(main, MainActivity.TAB_STATS)).getView();
        assertEquals("4", text(stats, R.id.fragment_stats_reports_session_textView_total_reports_value));
        assertEquals("75.0%", text(stats, R.id.fragment_stats_reports_session_textView_lte_reports_value));
        assertEquals("25.0%", text(stats, R.id.fragment_stats_reports_session_textView_nr_reports_value));
        assertEquals("0.0%", text(stats, R.id.fragment_stats_reports_session_textView_gsm_reports_value));
        // The share of LTE reports at or below -120, -115, ... -80 dBm, then all of them.
        BarChart lte = stats.findViewById(R.id.fragment_stats_signal_strength_lte).findViewById(R.id.fragment_stats_signal_chart);
        float[] shares = {0f, 0f, 33.3f, 33.3f, 33.3f, 66.7f, 66.7f, 66.7f, 100f, 100f};
        for (int i = 0; i < shares.length; i++) {
            assertEquals(shares[i], y(lte.getData(), 0, i), 0.05f);
        }
        BarChart nr = stats.findViewById(R.id.fragment_stats_signal_strength_nr).findViewById(R.id.fragment_stats_signal_chart);
        assertEquals(0f, y(nr.getData(), 0, 3), 0f);
        assertEquals(100f, y(nr.getData(), 0, 4), 0f);
    }

    @Test
    public void pagesThatAreGoneAreNotRefreshed() {
        setUpPhone();
        MainActivity main = startRecording();
        // The Sessions tab drops the graph page and keeps the map and statistics pages beside it.
        showTab(main, MainActivity.TAB_SESSIONS);
        record(lte(1000, 1, -82, 10), 50.0, 14.0, INOUT);
        ViewPager pager = main.findViewById(R.id.activity_main_container);
        StatsFragment stats = (StatsFragment) ((MainActivity.SectionsPagerAdapter) pager.getAdapter()).mTabs[MainActivity.TAB_STATS];
        TextView total = stats.getView().findViewById(R.id.fragment_stats_reports_session_textView_total_reports_value);
        assertEquals("1", total.getText().toString());

        // The Main tab drops those too, and the next sample reaches none of them.
        showTab(main, MainActivity.TAB_MAIN);
        assertNull(stats.getContext());
        record(lte(1000, 1, -82, 10), 50.0, 14.0, INOUT);
        assertEquals("1", total.getText().toString());
    }

    @Test
    public void aTapOnAnAreaOfTheSessionMapOpensItsDetailsAtItsFirstReport() {
        setUpPhone();
        MainActivity main = startRecording();
        record(lte(1000, 1, -80, 10), 50.0, 14.0, INOUT);
        record(lte(1000, 1, -80, 10), 50.0, 14.0, INOUT);
        LatLng second = new LatLng(50.01, 14.0);
        record(lte(1000, 1, -100, 10), second.latitude, second.longitude, INOUT);
        record(lte(1000, 1, -100, 10), second.latitude, second.longitude, INOUT);

        // The Sessions tab's map button opens the whole-session map; the screen goes off and on
        // while the session is still loading.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        controller.pause().resume();
        settle();
        MapsActivity maps = controller.get();
        SupportMapFragment mapFragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.fragment_maps);
        tapMap(mapFragment.getView(), mapOf(mapFragment), second);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent details = shadowOf(maps).getNextStartedActivity();
        assertEquals(FragmentsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra(FragmentsActivity.FRAGMENT_TYPE, 0));
        FragmentsActivity area = Robolectric.buildActivity(FragmentsActivity.class, details).setup().get();
        settle();
        GraphMapFragment graphMap = (GraphMapFragment) area.getSupportFragmentManager().findFragmentById(R.id.activity_fragments_container);
        assertEquals(2, graphMap.mReports.get(0).getReport());
        assertEquals(2, graphMap.mReports.size());
    }

    @Test
    public void theSignalToggleOfAMapStaysUntilItsOwnSettingChanges() {
        setUpPhone();
        MainActivity main = startRecording();
        record(lte(1000, 1, -80, 10), 50.0, 14.0, INOUT);
        MapFragment map = showTab(main, MainActivity.TAB_MAP);
        // The area details screen, as the session map opens it.
        FragmentsActivity area = Robolectric.buildActivity(FragmentsActivity.class, new Intent(app(), FragmentsActivity.class)
                .putExtra(FragmentsActivity.FRAGMENT_TYPE, 3).putExtra(FragmentsActivity.CALLER, 2)
                .putExtra(FragmentsActivity.ID, 0)).setup().get();
        settle();
        GraphMapFragment graphMap = (GraphMapFragment) area.getSupportFragmentManager().findFragmentById(R.id.activity_fragments_container);

        // Both maps switched to technologies; another setting (the map type) changes.
        click(map.mMapSignalButton);
        click(graphMap.mMapSignalButton);
        click(map.mMapTypeButton);
        for (GraphMapTemplateFragment fragment : new GraphMapTemplateFragment[] {map, graphMap}) {
            assertFalse(fragment.isMapSignalStrength);
            assertEquals("LTE", fragment.mTextViewMapLegendValue1.getText().toString());
        }
        // Their own setting sets both back, with the legend.
        Settings.getInstance(app()).setMapSignalStrength(true);
        settle();
        for (GraphMapTemplateFragment fragment : new GraphMapTemplateFragment[] {map, graphMap}) {
            assertTrue(fragment.isMapSignalStrength);
            assertEquals(app().getString(R.string.good), fragment.mTextViewMapLegendValue1.getText().toString());
        }
    }
}
