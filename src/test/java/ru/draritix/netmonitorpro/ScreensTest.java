/*
 * Drives the app under Robolectric the way a finger would, from StartActivity through the
 * permission screen, a recorded session, every main and settings tab, the dialogs and the
 * activities that taps start. After each step it walks the view tree and flags each control that
 * is zero-sized, off the screen or drawn over. tap() scrolls a view into sight, sends a down and
 * an up to the root at its centre, draws the root and runs the looper. open() builds the activity
 * the last tap started and check() gathers every fault of one screen into a single failure. The
 * steps must run in this order, since the session that record() makes is what the sessions list,
 * its dialogs and the map show.
 */
package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;

import ru.draritix.netmonitorpro.model.ContentDataSource;

/**
 * The screens on a phone of 360 by 740 dp, reached by touch from the start: each control or text
 * that the app looks up has a size, lies on the screen (or in a list or scroll view) and is not
 * drawn over by another view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensTest {
    /**
     * Serves as the last known GPS location while recording and later as the map point that is
     * tapped, so the tap lands on the recorded samples.
     */
    private static final LatLng FIX = new LatLng(55.75, 37.62);

    @Before
    public void setUp() {
        TestSupport.newProcess();
        // AsyncTask work runs at once on the calling thread, so a load a tap starts is done before
        // the next check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void everyScreenWithinReachOfTheStartShowsItsControls() throws Exception {
        // With nothing granted yet, the first StartActivity is expected to start the permission
        // screen, whose button must ask for a permission.
        Activity permissions = open(Robolectric.buildActivity(StartActivity.class).setup().get(), "permissions");
        tap(permissions.findViewById(R.id.button));
        assertNotNull(shadowOf(permissions).getLastRequestedPermission());
        TestSupport.grantAll();
        // After the grant, a second StartActivity must start MainActivity; the cast fails on any
        // other activity.
        MainActivity main = (MainActivity) open(Robolectric.buildActivity(StartActivity.class).setup().get(), "main");
        record(main);
        TabLayout tabs = everyTab(main, R.id.activity_main_tabs, R.id.activity_main_container);

        // sessions: a row opens, a long press offers actions, the map shows the open one
        tap(tabs.getTabAt(MainActivity.TAB_SESSIONS).view);
        RecyclerView sessions = main.findViewById(R.id.fragment_sessions_recycle_view);
        tap(sessions.getChildAt(0));
        check("open session", dialog());
        tap(button(DialogInterface.BUTTON_POSITIVE));
        // A long press is made with performLongClick because tap() lifts the finger 50 ms after
        // the down, too soon for a long press.
        sessions.getChildAt(0).performLongClick();
        check("session actions", dialog());
        tap(dialog().findViewById(R.id.dialog_session_choose_button_edit));
        checkDialog("rename");
        tap(main.findViewById(R.id.fragment_sessions_button_import));
        checkDialog("import");
        // Selects the recorded session by its checkbox before the map button is tapped.
        tap(sessions.getChildAt(0).findViewById(R.id.fragment_sessions_item_checkBox));
        tap(main.findViewById(R.id.fragment_sessions_button_map));
        MapsActivity maps = (MapsActivity) open(main, "session map");
        SupportMapFragment mapFragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.fragment_maps);
        // The map only arrives through a callback; the one-element array lets the lambda store it,
        // and idle() runs that callback before map[0] is read.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        // Projects FIX to screen pixels, so the tap falls where the recorded samples lie on the
        // map.
        Point area = map[0].getProjection().toScreenLocation(FIX);
        tap(mapFragment.getView(), area.x, area.y);
        check("area", dialog());
        tap(button(DialogInterface.BUTTON_POSITIVE));
        open(maps, "area graph and map");

        // graph and map tabs: details and table
        tap(tabs.getTabAt(MainActivity.TAB_GRAPH).view);
        tap(main.findViewById(R.id.fragment_graph_button_details));
        checkDialog("graph details");
        tap(main.findViewById(R.id.fragment_graph_button_toggle_view));
        // The toggle swaps views inside the tab, so the whole window is checked again.
        check("graph table", main.getWindow().getDecorView());
        tap(tabs.getTabAt(MainActivity.TAB_MAP).view);
        tap(main.findViewById(R.id.fragment_map_button_toggle_view));
        check("map table", main.getWindow().getDecorView());
        // A second toggle brings the map back, where the sites button lives.
        tap(main.findViewById(R.id.fragment_map_button_toggle_view));
        tap(main.findViewById(R.id.fragment_map_map_button_sites));
        Activity sites = open(main, "sites");
        tap(sites.findViewById(R.id.activity_site_explorer_button_search));
        open(sites, "site search");

        // settings and the pages they open
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity settings = open(main, "settings");
        TabLayout settingsTabs = everyTab(settings, R.id.activity_settings_tabbed_tabs, R.id.activity_settings_tabbed_container);
        // Tab indexes are fixed: the GSM signal row is on tab 1, notifications on tab 0 and the
        // manual on tab 3.
        tap(settingsTabs.getTabAt(1).view);
        tap(settings.findViewById(R.id.fragment_settings_linearLayout_gsm));
        checkDialog("signal levels");
        tap(settingsTabs.getTabAt(0).view);
        tap(settings.findViewById(R.id.fragment_settings_relativeLayout_notifications));
        open(settings, "notifications");
        tap(settingsTabs.getTabAt(3).view);
        tap(settings.findViewById(R.id.fragment_info_relativeLayout_manual));
        open(settings, "manual");
    }

    /** Taps each tab in turn: its page comes up and is checked. */
    private static TabLayout everyTab(Activity activity, int tabsId, int pagerId) {
        TabLayout tabs = activity.findViewById(tabsId);
        ViewPager pager = activity.findViewById(pagerId);
        // The count comes from the TabLayout, so a page added later is covered too, and the pager
        // must follow each tap to the same index.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tap(tabs.getTabAt(i).view);
            assertEquals(i, pager.getCurrentItem());
            // Screens are named from the class and index, for example "MainActivity tab 0".
            check(activity.getClass().getSimpleName() + " tab " + i, activity.getWindow().getDecorView());
        }
        return tabs;
    }

    /** Records a session of two samples from the menu, on one LTE cell with a GPS fix. */
    private static void record(MainActivity main) {
        TelephonyManager phone = main.getSystemService(TelephonyManager.class);
        // A ready SIM in slot 0 whose operator 25099 matches the cell's MCC 250 and MNC 99.
        shadowOf(phone).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperator("25099");
        // The KML export shows this cell ID as "54321 1", the quotient and remainder of 54321 *
        // 256 + 1 by 256.
        shadowOf(phone).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("99")
                        .setTac(12345).setCi(54321 * 256 + 1).setPci(101).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).setRsrq(-10).setRssnr(50).build())
                .build()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(FIX.latitude);
        fix.setLongitude(FIX.longitude);
        fix.setAccuracy(5);
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The first click on this menu item starts recording and the second one below stops it.
        shadowOf(main).clickMenuItem(R.id.action_recording);
        for (int i = 0; i < 2; i++) {
            // The clock moves one second before each sample, so the two samples get distinct
            // times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ContentDataSource.getInstance(main).requestData(false);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(main).clickMenuItem(R.id.action_recording);
        // Lets the work that stopping posts finish before the next tap.
        idle();
    }

    /** The activity that the last touch started, checked. */
    private static Activity open(Activity from, String screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // When the plain queue of started activities is empty, the queue of activities started for
        // a result is read instead.
        if (intent == null) intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // The class is named by the intent's component; setup() takes it to the resumed, visible
        // state with that intent, so extras reach it.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        check(screen, next.getWindow().getDecorView());
        return next;
    }

    private static View dialog() {
        // The decor view of the newest dialog covers its whole window, buttons included.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View button(int which) {
        // The cast requires the newest dialog to be an AppCompat AlertDialog.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /** Checks the dialog on top, then leaves it as the back key does. */
    private static void checkDialog(String screen) {
        check(screen, dialog());
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the view, scrolled into sight first. */
    private static void tap(View view) {
        // With immediate true, scrolling parents bring the whole view into sight without
        // animation, and idle() lets the scroll settle before positions are read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        int[] at = new int[2];
        // The position is read after scrolling; a 200 by 60 view at (40, 100) is tapped at (140,
        // 130).
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // The events go to the root, not the view, so anything above it would take the touch just
        // as it would from a real finger.
        tap(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        // a page scrolls in as the screen is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) root.draw(canvas);
        idle();
    }

    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Some view must consume the down, or the tap fails with its coordinates.
        assertTrue("nothing takes a tap at " + x + "," + y,
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The clock then moves past the double-tap timeout plus 500 ms, so clicks that wait out a
        // double tap have fired and the next tap is not read as a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 500));
    }

    private static void check(String screen, View root) {
        // Pending layout and posted work run first, so the tree is checked as it will be drawn.
        idle();
        StringBuilder faults = new StringBuilder();
        // Every fault is collected before failing, so one run names all bad views of a screen.
        check(root, new Rect(0, 0, root.getWidth(), root.getHeight()), false, faults);
        if (faults.length() > 0) fail(screen + ":\n" + faults);
    }

    private static void check(View view, Rect screen, boolean scrolled, StringBuilder faults) {
        // A hidden or fully transparent view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        Rect place = place(view);
        // Only views with an id from the app's own package that show something are judged;
        // framework and library ids are passed over.
        if (view.getId() != View.NO_ID && shows(view) && view.getResources()
                .getResourcePackageName(view.getId()).equals(RuntimeEnvironment.getApplication().getPackageName())) {
            View cover = cover(view);
            // Only one fault is given per view, in order: zero size, off the screen, then covered.
            if (place.isEmpty()) faults.append(name(view)).append(" is 0 px\n");
            else if (!scrolled && !screen.contains(place)) faults.append(name(view)).append(" is off the screen at ").append(place.toShortString()).append('\n');
            else if (cover != null) faults.append(name(view)).append(" is under ").append(name(cover)).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Once set, scrolled stays true for every descendant of a list, scroll view or pager.
            boolean scrolling = scrolled || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof HorizontalScrollView || view instanceof AbsListView
                    || view instanceof RecyclerView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                check(((ViewGroup) view).getChildAt(i), screen, scrolling, faults);
        }
    }

    /** A view with something of its own that is drawn after this one over its middle. */
    private static View cover(View view) {
        Rect place = place(view);
        // Climbs from the view through each ancestor; at each level the siblings with a higher
        // index draw later, so only those can cover it.
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                // Only the centre of the view is tested.
                View over = drawnAt(parent.getChildAt(i), place.centerX(), place.centerY());
                if (over != null) return over;
            }
        }
        return null;
    }

    private static View drawnAt(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !place(view).contains(x, y)) return null;
        // A view counts as drawn at the point if it has a background, or if it is a non-group that
        // shows something; a group without a background defers to its children.
        if (view.getBackground() != null || !(view instanceof ViewGroup) && shows(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View over = drawnAt(((ViewGroup) view).getChildAt(i), x, y);
                if (over != null) return over;
            }
        return null;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates; the root sits at the window origin, so this matches the screen
        // rectangle in check().
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Whether the view has something to show: an empty text or image waits for the app to fill it. */
    private static boolean shows(View view) {
        // A clickable text counts even when empty, because it stays a control the user can reach.
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0 || view.isClickable();
        // ImageButton is left to the last line and always counts, since its frame is the control.
        if (view instanceof ImageView && !(view instanceof ImageButton)) return ((ImageView) view).getDrawable() != null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) return true;
            return false;
        }
        return true;
    }

    private static String name(View view) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Yields, for example, "TextView title", or just the class name for a view without an id.
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }
}
