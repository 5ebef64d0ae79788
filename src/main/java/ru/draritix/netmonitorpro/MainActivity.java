/*
 * At creation the DataController gets its source from the saved mode: the live source while
 * monitoring, the database otherwise. Monitoring and recording exclude each other. Starting either
 * one stops the other, sets its Settings flag, rebuilds the controller and sends DataService a
 * command. resetTabs then has the pager rebuild every tab, because getItemPosition always returns
 * POSITION_NONE. The adapter keeps the live fragments in mTabs so that highlight and pause
 * callbacks from one of Graph or Map reach the other. lockAccess blocks swipes, tab taps and all
 * menu actions.
 */
package ru.draritix.netmonitorpro;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.OnLineDataSource;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.services.DataService;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * The tabbed main screen. Its Toolbar menu starts and stops live monitoring and recording,
 * switches the active SIM and opens the settings. A highlight made on the Graph tab is handed to
 * the Map tab and back.
 */
public class MainActivity extends AppCompatActivity implements LockAccessListener,
        GraphFragment.HighlightCallback, GraphFragment.PausePlayCallback,
        MapFragment.HighlightCallback, MapFragment.PausePlayCallback {

    /**
     * These positions index both mTitles and mTabs, so their order must match the order of the
     * titles.
     */
    public static final int TAB_MAIN = 0;
    public static final int TAB_GRAPH = 1;
    public static final int TAB_MAP = 2;
    public static final int TAB_SESSIONS = 3;
    public static final int TAB_STATS = 4;
    /**
     * Passed to the Graph and Map tabs as their caller; 2 would make them open at a position.
     */
    private static final int CALLER_MAIN = 0;

    private Settings mSettings;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private int mTheme;
    /**
     * Cached so that onResume can notice when the settings screen has changed the main tab type.
     */
    private boolean isDualSimMainScreen;
    /**
     * Set only by lockAccess; read by the pager's touch listener and by onOptionsItemSelected.
     */
    private boolean isAccessLocked;

    /**
     * A Stop tapped in the recording notification ends recording in the service.
     */
    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(MainActivity.this, R.string.recording_stopped, Toast.LENGTH_SHORT).show();
            // Passing false puts the controller back on the database source before the tabs and
            // menu are rebuilt, as a stop from the menu does.
            resetTabs(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = Settings.getInstance(getApplicationContext());
        // Cached so that onResume can compare it with the current setting.
        mTheme = mSettings.getTheme();
        isDualSimMainScreen = mSettings.isDualSimMainScreen();
        // Applied before setContentView so that the layout inflates with the chosen theme.
        AppThemeUtils.onActivityCreateSetTheme(this, mTheme);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);

        // The sites and maps screens use the no-argument DataController.getInstance().
        DataController.getInstance(mSettings.isMonitoringRunning()
                ? OnLineDataSource.getInstance(getApplicationContext())
                : ContentDataSource.getInstance(getApplicationContext()), getApplicationContext());

        mViewPager = findViewById(R.id.activity_main_container);
        // While locked, swiping to another tab is swallowed.
        mViewPager.setOnTouchListener((v, event) -> isAccessLocked);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout = findViewById(R.id.activity_main_tabs);
        mTabLayout.setupWithViewPager(mViewPager);

        // Not exported, so only broadcasts from this app reach it; it is unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this, mStopReceiver, new IntentFilter(DataService.BROADCAST_STOP),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // From Android 13 on, the app's notifications show only once the user allows them.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{POST_NOTIFICATIONS}, 0);
        // The saved-state check keeps auto start from firing again after a rotation. It is also
        // skipped when the recording flag is already set.
        if (savedInstanceState == null && mSettings.isAutoStart() && !mSettings.isDataRecordingRunning())
            startRecording();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have changed the theme or the main tab.
        if (mTheme != mSettings.getTheme()) {
            // When both settings have changed, only this branch runs and isDualSimMainScreen is
            // left untouched here.
            AppThemeUtils.changeTheme(this);
        } else if (isDualSimMainScreen != mSettings.isDualSimMainScreen()) {
            isDualSimMainScreen = mSettings.isDualSimMainScreen();
            // Every page is rebuilt through getItem, which reads the setting again and picks
            // MainFragmentDual or MainFragment.
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
        // The menu titles follow Settings flags that may have changed while this screen was
        // hidden.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mStopReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The titles come from the Settings flags, so every change of those flags is followed by
        // invalidateOptionsMenu, as resetTabs does.
        menu.findItem(R.id.action_monitoring).setTitle(mSettings.isMonitoringRunning()
                ? R.string.menu_stop_monitoring : R.string.menu_start_monitoring);
        menu.findItem(R.id.action_recording).setTitle(mSettings.isDataRecordingRunning()
                ? R.string.menu_stop_recording : R.string.menu_start_recording);
        // CellDataProcessor sets this flag from the number of active subscriptions.
        menu.findItem(R.id.action_sim).setVisible(mSettings.isGoogleDualSim());
        menu.findItem(R.id.action_high_contrast).setChecked(mSettings.isHighContrast());
        // The explicit component may not exist on a device; without the resolveActivity check,
        // tapping the item would throw ActivityNotFoundException.
        menu.findItem(R.id.action_radio).setVisible(mSettings.getRadioMenu() == 1
                && getRadioInfoIntent().resolveActivity(getPackageManager()) != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The lock applies to every item, settings included; returning true consumes the tap.
        if (isAccessLocked) {
            Toast.makeText(this, R.string.access_locked, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (id == R.id.action_monitoring) {
            if (mSettings.isMonitoringRunning()) stopMonitoring();
            else startMonitoring();
        } else if (id == R.id.action_recording) {
            if (mSettings.isDataRecordingRunning()) stopRecording();
            else startRecording();
        } else if (id == R.id.action_sim) {
            // Any value other than SIM 2 switches to SIM 2.
            mSettings.setActiveSim(mSettings.getActiveSim() == Settings.ACTIVE_SIM2 ? Settings.ACTIVE_SIM1 : Settings.ACTIVE_SIM2);
        } else if (id == R.id.action_high_contrast) {
            // Checkable items do not toggle themselves, so the state is read back from Settings.
            mSettings.setHighContrast(!mSettings.isHighContrast());
            item.setChecked(mSettings.isHighContrast());
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsTabbedActivity.class));
        } else if (id == R.id.action_radio) {
            startActivity(getRadioInfoIntent());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private static Intent getRadioInfoIntent() {
        return new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.android.phone", "com.android.phone.settings.RadioInfo"));
    }

    /**
     * Live monitoring keeps its reports in memory only.
     */
    private void startMonitoring() {
        // Recording is stopped first so that the two modes never run together.
        if (mSettings.isDataRecordingRunning()) stopRecording();
        // The flag is set before anything else because onCreate and the menu read it to choose the
        // source and the titles.
        mSettings.setMonitoringRunning(true);
        DataController.getInstance(OnLineDataSource.getInstance(getApplicationContext(), true),
                getApplicationContext(), DataController.RESET)
                .loadMonitoringData(mSettings.getPageSize(), DataController.MANUAL_DATA_LOADED);
        // Both modes send the same start command; only the flags set before it differ.
        sendServiceCommand(DataService.SERVICE_MANUAL_START);
        // true keeps the live controller built above and only rebuilds the tabs and the menu.
        resetTabs(true);
    }

    private void stopMonitoring() {
        // The flag goes first, then the service stops, then resetTabs(false) moves the controller
        // back to the database.
        mSettings.setMonitoringRunning(false);
        sendServiceCommand(DataService.SERVICE_MANUAL_STOP_FROM_APP);
        resetTabs(false);
    }

    /**
     * Recording writes each sample into the active session of the database.
     */
    private void startRecording() {
        // Symmetric to startMonitoring: monitoring is stopped before the recording flag is set.
        if (mSettings.isMonitoringRunning()) stopMonitoring();
        mSettings.setDataRecordingRunning(true);
        DataController.getInstance(ContentDataSource.getInstance(getApplicationContext()),
                getApplicationContext(), DataController.RESET)
                .loadActiveSessionWithDataOrCreate(mSettings.getPageSize(), DataController.MANUAL_SESSION_LOADED, true);
        sendServiceCommand(DataService.SERVICE_MANUAL_START);
        resetTabs(true);
    }

    /**
     * The service ignores a stop from the app while the recording flag is set, so the flag goes
     * first. The session is then named, unless the settings save it under its own name.
     */
    private void stopRecording() {
        mSettings.setDataRecordingRunning(false);
        sendServiceCommand(DataService.SERVICE_MANUAL_STOP_FROM_APP);
        // The no-argument form returns the controller built in startRecording or in onCreate.
        DataController dataController = DataController.getInstance();
        Session session = dataController.getActiveSession();
        // With no active session there is nothing to name, so null is passed and no dialog
        // appears.
        if (mSettings.isAutoSave() || session == null) {
            dataController.stopAndRenameSession(session == null ? null : session.getSessionName());
            resetTabs(false);
            return;
        }
        // No parent is given because the dialog supplies one when it shows the view.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_session_name, null);
        EditText name = dialogView.findViewById(R.id.dialog_sessions_editText_name);
        // Prefilled with the current name, which the user may keep or change.
        name.setText(session.getSessionName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.session_name_dialog)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The service has stopped the session by now: the one taken above is renamed.
                    dataController.renameSession(session, name.getText().toString().trim());
                    // While this dialog is open, startMonitoring may have called stopRecording and
                    // then set the monitoring flag. In that case true is passed, which keeps the
                    // new live controller instead of resetting it to the database.
                    resetTabs(mSettings.isMonitoringRunning());
                })
                .show();
    }

    private void sendServiceCommand(int initiator) {
        // The application context keeps the service intent independent of this activity.
        Intent intent = new Intent(getApplicationContext(), DataService.class);
        // The service reads the command from this extra.
        intent.putExtra(DataService.SERVICE_INITIATOR, initiator);
        startService(intent);
    }

    /**
     * The tabs keep the data controller and source they found when created, so a change of mode
     * rebuilds them.
     */
    private void resetTabs(boolean isRunning) {
        // On a start the caller has already built the controller, so only a stop rebuilds it here,
        // on the database source.
        if (!isRunning)
            DataController.getInstance(ContentDataSource.getInstance(getApplicationContext()),
                    getApplicationContext(), DataController.RESET);
        // With POSITION_NONE, every page is destroyed and created again, so each tab picks up the
        // current controller.
        mSectionsPagerAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public void lockAccess(boolean accessLock, boolean showMessage) {
        isAccessLocked = accessLock;
        // Child 0 of the TabLayout is taken as the strip that holds one view per tab.
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++)
            tabStrip.getChildAt(i).setEnabled(!accessLock);
        // showMessage lets callers lock without a toast.
        if (accessLock && showMessage)
            Toast.makeText(this, R.string.access_locked, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHighlightGraph(Report reportHighlighted, BtsRecord[] mBtsRecordsHighlighted, int position) {
        // The entry is null when the Map page is not instantiated; instanceof also rejects null.
        Fragment map = mSectionsPagerAdapter.mTabs[TAB_MAP];
        if (map instanceof MapFragment)
            ((MapFragment) map).setHighlightsFromActivity(reportHighlighted, mBtsRecordsHighlighted, position);
    }

    @Override
    public void onHighlightMap(Report report, BtsRecord[] btsRecords, int position) {
        Fragment graph = mSectionsPagerAdapter.mTabs[TAB_GRAPH];
        if (graph instanceof GraphFragment)
            ((GraphFragment) graph).setHighlightsFromActivity(report, btsRecords, position);
    }

    /**
     * Both tabs share the live source's pause state: the other tab builds its view again to show it.
     */
    @Override
    public void onPauseGraph(boolean isPause) {
        rebuildTab(TAB_MAP);
    }

    @Override
    public void onPauseMap(boolean isPause) {
        rebuildTab(TAB_GRAPH);
    }

    private void rebuildTab(int position) {
        Fragment tab = mSectionsPagerAdapter.mTabs[position];
        // A page that is not instantiated builds its view fresh when it is shown, so there is
        // nothing to rebuild.
        if (tab == null) return;
        // In one transaction a detach and attach of the same fragment cancel out.
        getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // Each commitNow runs at once, so the attach finds the fragment already detached and
        // creates its view again.
        getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
    }

    /**
     * The tab pages. Only the current one is resumed, so only it listens to the data controller.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The length of this array sets the number of tabs and the size of mTabs.
         */
        private final int[] mTitles = {R.string.tab_main, R.string.tab_graph, R.string.tab_map,
                R.string.tab_sessions, R.string.tab_stats};
        /**
         * Package-private so that the activity's callbacks can reach the Graph and Map tabs.
         */
        final Fragment[] mTabs = new Fragment[mTitles.length];

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // Caller 0 and id 0 open the tab on the current data with no position.
                case TAB_GRAPH: return GraphFragment.newInstance(CALLER_MAIN, 0);
                case TAB_MAP: return MapFragment.newInstance(CALLER_MAIN, 0);
                case TAB_SESSIONS: return SessionsFragment.newInstance(position);
                case TAB_STATS: return StatsFragment.newInstance(position);
                default:
                    // Reads the setting afresh rather than the cached flag, so a rebuild after
                    // onResume picks up the change.
                    return mSettings.isDualSimMainScreen()
                            ? MainFragmentDual.newInstance(position) : MainFragment.newInstance(position);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Never reports a page as unchanged, so notifyDataSetChanged always replaces every
            // instantiated page.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation super returns restored fragments without calling getItem, so
            // recording them here covers new and restored pages alike.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mTabs[position] = fragment;
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is cleared only while it still holds this fragment, so a newer instance
            // stored for the same position is kept.
            if (mTabs[position] == object) mTabs[position] = null;
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title resources are resolved through the activity, so they follow its locale.
            return getString(mTitles[position]);
        }
    }
}
