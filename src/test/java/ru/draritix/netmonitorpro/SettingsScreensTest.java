/*
 * Drives the settings screens under Robolectric, starting each test from a MainActivity that setUp
 * builds and opening SettingsTabbedActivity through that activity's menu. AsyncTask work runs on
 * the calling thread, so idling the main looper is enough to wait for imports and database reads.
 * Helpers open a tab by paging the ViewPager and taking the fragment's view from the adapter,
 * replay seek bar drags, and hand a file back to the load row as an activity result. csv writes a
 * header plus rows, and btsRows counts the BTS table through the content provider. Most tests
 * check what was stored through Settings, DataController, CellTools or the provider, not only the
 * widgets.
 */
package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.provider.ReportsProFields;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * SettingsTabbedActivity opened from MainActivity's menu, its four tabs, the site database import
 * and the pages the settings open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Application context used for resources, the external files directory and the content
     * resolver.
     */
    private Application mApp;
    /**
     * Kept so openSettings can click MainActivity's menu and the theme test can drive its
     * lifecycle.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        TestSupport.grantAll();
        mApp = RuntimeEnvironment.getApplication();
        // background work is done at once; an idle main looper means it has finished
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs the activity through create, start and resume, so its options menu exists
        // before any test clicks it.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void settingsOpenFromTheMenuWithFourTabs() {
        SettingsTabbedActivity settings = openSettings();
        // One view id per tab, in pager order, used to prove that each tab's fragment inflated its
        // own layout.
        int[] content = {R.id.fragment_settings_seekbar_samplingnterval, R.id.fragment_settings_seekbar_pagesize,
                R.id.fragment_settings_relativeLayout_bts_load, R.id.fragment_info_db_path_value};
        String[] names = mApp.getResources().getStringArray(R.array.settings_tab_names);
        ViewPager pager = settings.findViewById(R.id.activity_settings_tabbed_container);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], pager.getAdapter().getPageTitle(i));
            assertNotNull(names[i], tab(settings, i).findViewById(content[i]));
        }

        // a sampling interval dragged to 40 s is stored
        SeekBar interval = tab(settings, SettingsTabbedActivity.MAIN).findViewById(R.id.fragment_settings_seekbar_samplingnterval);
        // Progress 12 is the position the test expects to be stored as 40 seconds; drag also fires
        // onStopTrackingTouch, as a real release would.
        drag(interval, 12);
        // The interval is read only after newProcess, the same call setUp makes before each test.
        TestSupport.newProcess();
        assertEquals(40, Settings.getInstance(mApp).getSamplingInterval());
    }

    @Test
    public void appearanceChangesReachThePartsThatUseThem() {
        SettingsTabbedActivity settings = openSettings();
        View appearance = tab(settings, SettingsTabbedActivity.APPEARANCE);

        // LTE levels: -100 dBm is so-so with the defaults, good once "good" starts at -101
        assertEquals(ContextCompat.getColor(mApp, R.color.colorSosoDark), CellTools.getRssiColor(mApp, 3, -100, 1));
        // The LTE row opens the levels dialog; its two fields take the low and high thresholds in
        // dBm.
        appearance.findViewById(R.id.fragment_settings_linearLayout_lte).performClick();
        AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) levels.findViewById(R.id.dialog_signal_levels_editText_low)).setText("-120");
        ((EditText) levels.findViewById(R.id.dialog_signal_levels_editText_high)).setText("-101");
        // The positive button applies both values; idle lets anything the dialog posted finish
        // before the colour is checked again.
        levels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ContextCompat.getColor(mApp, R.color.colorGoodDark), CellTools.getRssiColor(mApp, 3, -100, 1));

        // page size 90: recording loads its pages with it
        drag(appearance.findViewById(R.id.fragment_settings_seekbar_pagesize), 2);

        // a theme closes the settings; MainActivity comes back in it
        appearance.findViewById(R.id.fragment_settings_rl_theme5).performClick();
        // Picking a theme finishes the settings activity at once.
        assertTrue(settings.isFinishing());
        // MainActivity is taken through a full stop and restart as on a return from settings; on
        // resume it finishes and starts a new copy of itself.
        mMain.pause().stop().restart().start().resume();
        assertTrue(mMain.get().isFinishing());
        // The restart intent builds the new MainActivity, whose primary colour must be the one the
        // chosen theme sets.
        Intent restart = shadowOf(mMain.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(0xFF1976D2, AppThemeUtils.getThemeColor(main, R.attr.colorPrimary));

        // Starting recording makes DataController load its pages with the stored page size.
        shadowOf(main).clickMenuItem(R.id.action_recording);
        idle();
        assertEquals(91, DataController.getInstance().getPageSize());
    }

    @Test
    public void infoTabShowsSimDeviceAndDatabaseFactsAndOpensTheManual() {
        // the Sessions tab has read the database
        ((ViewPager) mMain.get().findViewById(R.id.activity_main_container)).setCurrentItem(MainActivity.TAB_SESSIONS);
        // Idle so the Sessions tab's database read completes before the Info tab reports the file
        // size.
        idle();
        SettingsTabbedActivity settings = openSettings();
        // Set before the Info tab is shown, so the operator value in the tab is the one given
        // here.
        shadowOf(settings.getSystemService(TelephonyManager.class)).setSimOperatorName("MySim");
        View info = tab(settings, SettingsTabbedActivity.INFO);
        assertEquals("MySim", text(info, R.id.fragment_info_sim_operator_value));
        // The IMSI is not read; the tab shows a fixed text on this platform level.
        assertEquals("N/A in Android10+", text(info, R.id.fragment_info_sim_imsi_value));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL + " " + Build.BRAND + " " + Build.DEVICE,
                text(info, R.id.fragment_info_device_model_value));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.fragment_info_device_android_value));
        String db = text(info, R.id.fragment_info_db_path_value);
        // Only the file name is pinned; the directory depends on the test environment.
        assertTrue(db, db.endsWith(File.separator + "measurementspro.sqlite"));
        // Size and free space vary by machine, so only their unit suffixes are checked.
        assertTrue(text(info, R.id.fragment_info_db_size_value).endsWith(mApp.getString(R.string.kb)));
        assertTrue(text(info, R.id.fragment_info_db_sd_value).endsWith(mApp.getString(R.string.free_space)));

        // The help button starts FragmentsActivity; its intent is replayed to build that page.
        info.findViewById(R.id.fragment_info_button_help).performClick();
        FragmentsActivity manual = Robolectric.buildActivity(FragmentsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ViewGroup page = manual.findViewById(R.id.activity_fragments_container);
        // The manual text is the first child of the container's first child.
        TextView text = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals(mApp.getString(R.string.manual_text), text.getText().toString());
    }

    @Test
    public void theNotificationsRowOpensTheNotificationSettings() {
        SettingsTabbedActivity settings = openSettings();
        // The notifications row starts FragmentsActivity rather than a dialog; the hosted fragment
        // must be SettingsFragmentMainNotifications.
        tab(settings, SettingsTabbedActivity.MAIN).findViewById(R.id.fragment_settings_relativeLayout_notifications).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FragmentsActivity page = Robolectric.buildActivity(FragmentsActivity.class, intent).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof SettingsFragmentMainNotifications);
        assertNotNull(page.findViewById(R.id.fragment_settings_checkbox_notification));
    }

    @Test
    public void aSiteCsvReplacesTheBtsTableAndItsSitesShowInTheSiteSearch() throws IOException {
        SettingsTabbedActivity settings = openSettings();
        View importExport = tab(settings, SettingsTabbedActivity.IMPORT_EXPORT);
        // A first import with the default ";" delimiter gives one row, so the later count of 2
        // shows the table was replaced, not appended to.
        importSites(settings, csv("old.csv", ";",
                "3;250;99;100;200;1;10;B3;1300;Old mast;55.70;37.60;OM_1;0;30;1;2"));
        assertEquals(1, btsRows());

        // the delimiter setting: "," from now on
        importExport.findViewById(R.id.fragment_settings_relativeLayout_csv_delimiter).performClick();
        assertTrue(((CheckBox) importExport.findViewById(R.id.fragment_settings_checkbox_csv_delimiter)).isChecked());
        // The middle line has only six fields and is skipped, so two of the three lines load.
        importSites(settings, csv("sites.csv", ",",
                "3,250,99,12345,54321,1,101,B3,1300,Tower 7,55.75,37.62,T7_L1800_1,0,32,1,5",
                "3,250,99,12345,54321,2",
                "3,250,99,12345,54321,2,102,B3,1300,Tower 7,55.75,37.62,T7_L1800_2,120,32,1,5"));
        assertEquals("2" + mApp.getString(R.string.rows_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(2, btsRows());

        // MCC and MNC are packed as mcc * 1000 + mnc: 250 * 1000 + 99 = 250099, matching the
        // imported rows.
        Intent search = new Intent(mApp, SearchSiteActivity.class).putExtra(SiteExplorerActivity.MCC_MNC, 250099);
        SearchSiteActivity searchSite = Robolectric.buildActivity(SearchSiteActivity.class, search).setup().get();
        EditText name = searchSite.findViewById(R.id.activity_search_site_editText_sitename);
        ListView found = searchSite.findViewById(R.id.activity_search_site_listView_table);
        // "tower" matches "Tower 7" regardless of case; idle lets the search run.
        name.setText("tower");
        idle();
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Tower 7", ((BtsRecord) found.getAdapter().getItem(0)).getSiteName());
        // "Old mast" came only from the first import, which the second one replaced, so nothing is
        // found.
        name.setText("Old mast");
        idle();
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void aCsvWithoutSeventeenFieldLinesLoadsNothing() throws IOException {
        SettingsTabbedActivity settings = openSettings();
        // One line of six fields: no row has all seventeen, so the failure toast shows and the
        // table stays empty.
        importSites(settings, csv("short.csv", ";", "3;250;99;12345;54321;1"));
        assertEquals(mApp.getString(R.string.rows_loaded_or_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, btsRows());
    }

    @Test
    public void theBtsTemplateIsMailedThroughTheFileProviderAndImports() throws IOException {
        SettingsTabbedActivity settings = openSettings();
        // The send row starts a chooser; the mail intent sits inside it under EXTRA_INTENT.
        tab(settings, SettingsTabbedActivity.IMPORT_EXPORT).findViewById(R.id.fragment_settings_relativeLayout_bts_send).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri template = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", template.getScheme());
        assertEquals("ru.draritix.netmonitorpro.fileprovider", template.getAuthority());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider URI's last segment is the file name in the external files directory.
        File file = new File(mApp.getExternalFilesDir(null), template.getLastPathSegment());
        assertEquals(mApp.getString(R.string.bts_file_name), file.getName());
        try (BufferedReader lines = new BufferedReader(new FileReader(file))) {
            // The template header has the same seventeen columns in the same order as csv()
            // writes.
            assertEquals("tech;mcc;mnc;lactac;nodeid;cid;bsicpscpci;band;arfcn;sitename;celllat;celllong;"
                    + "cellname;azimuth;height;tiltmech;tiltel", lines.readLine());
        }

        // The template file, fed back through the load row, holds three sample rows.
        importSites(settings, Uri.fromFile(file));
        assertEquals("3" + mApp.getString(R.string.rows_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(3, btsRows());
    }

    @Test
    @Config(qualifiers = "ru")
    public void forceEnglishGivesTheScreensOpenedAfterItTheEnglishLocale() {
        SettingsTabbedActivity settings = openSettings();
        // The ru qualifier gives the first settings screen the Russian locale.
        assertEquals("ru", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        View main = tab(settings, SettingsTabbedActivity.MAIN);
        // Clicking the language row turns on forcing English and checks its box.
        main.findViewById(R.id.fragment_settings_relativeLayout_language).performClick();
        assertTrue(((CheckBox) main.findViewById(R.id.fragment_settings_checkbox_language)).isChecked());

        // A second settings activity opened afterwards is created with the English locale.
        assertEquals("en", openSettings().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // --- steps and checks

    private SettingsTabbedActivity openSettings() {
        // The menu click does not start anything in Robolectric; it records the intent, which is
        // read back next.
        shadowOf(mMain.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(SettingsTabbedActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent builds the real activity so its extras reach it unchanged.
        return Robolectric.buildActivity(SettingsTabbedActivity.class, intent).setup().get();
    }

    private static View tab(SettingsTabbedActivity settings, int position) {
        ViewPager pager = settings.findViewById(R.id.activity_settings_tabbed_container);
        // Paging to the position and idling makes the adapter create the fragment before its view
        // is read.
        pager.setCurrentItem(position);
        idle();
        return ((SettingsTabbedActivity.SectionsPagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** A drag of the seek bar that ends at the given position. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone does not call onStopTrackingTouch, which drag then invokes through the
        // shadow's listener.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The load row of the Import/Export tab; the file manager returns the file. */
    private void importSites(SettingsTabbedActivity settings, Uri file) {
        tab(settings, SettingsTabbedActivity.IMPORT_EXPORT).findViewById(R.id.fragment_settings_relativeLayout_bts_load).performClick();
        // The load row asks for a file with startActivityForResult; that request is answered with
        // the given URI as if picked in a file manager.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        // Idle so the import, run inline, has posted its toast and written the table before
        // callers check.
        idle();
    }

    private Uri csv(String name, String delimiter, String... rows) throws IOException {
        File file = new File(mApp.getExternalFilesDir(null), name);
        try (FileWriter out = new FileWriter(file)) {
            // The header is joined with the same delimiter as the rows; each row is written after
            // a newline, so the file has no trailing line break.
            out.write(String.join(delimiter, "tech", "mcc", "mnc", "lactac", "nodeid", "cid", "bsicpscpci", "band",
                    "arfcn", "sitename", "celllat", "celllong", "cellname", "azimuth", "height", "tiltmech", "tiltel"));
            for (String row : rows) out.write("\n" + row);
        }
        return Uri.fromFile(file);
    }

    private int btsRows() {
        // No projection or selection: every row of the BTS table is counted, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = mApp.getContentResolver().query(ReportsProFields.BTS_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task posted to the main looper, including AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
