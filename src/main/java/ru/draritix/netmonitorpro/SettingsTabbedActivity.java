/*
 * Hosts the settings screen: a toolbar and a ViewPager of four settings tabs linked to a
 * TabLayout, with system bar insets applied as margins on the root view. SectionsPagerAdapter
 * creates each tab's fragment and keeps weak references to the ones currently instantiated, so the
 * activity can find the Info tab. The activity listens to the default shared preferences. When
 * either dual-SIM key changes, it removes the Info fragment and refreshes the adapter, which
 * rebuilds only that tab with the new SIM count. The selected tab is saved with instance state and
 * reselected on restore.
 */
package ru.draritix.netmonitorpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

// класс управления вкладками активити

public class SettingsTabbedActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG  = "SettingsTabbedActivity";

    /**
     * Bundle key under which the selected tab index is saved and restored.
     */
    public static final String POSITION = "SETTINGS_TAB_POSITION";

    /**
     * Tab indices used by the adapter; getPageTitle reads mTabNames at these positions, so the
     * settings_tab_names array needs at least N_TABS entries.
     */
    public static final int MAIN = 0;
    public static final int APPEARANCE = 1;
    public static final int IMPORT_EXPORT = 2;
    public static final int INFO = 3;
    public static final int N_TABS = 4;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Toolbar mToolbar;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ArrayList<String> mTabNames = new ArrayList<>();
    private Settings mSettings;

    /**
     * Kept current by onPageSelected and overwritten from saved state in onRestoreInstanceState.
     */
    private int mTabPosition = 0;
    /**
     * While paused, preference changes remove the Info fragment but skip the adapter refresh;
     * onResume refreshes the adapter so the tab is rebuilt then.
     */
    private boolean isOnPause;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read from the TabLayout, which setupWithViewPager keeps in step with the pager.
        outState.putInt(POSITION, mTabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to tab 0 if the key is absent.
        mTabPosition = savedInstanceState.getInt(POSITION);
        mViewPager.setCurrentItem(mTabPosition);
    }

    @Override
    protected void onPause() {
        isOnPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Unregisters the listener added in onCreate on the same default preferences.
        appSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isOnPause = false;
        super.onResume();
        if (mSectionsPagerAdapter!=null)
            mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mSettings = Settings.getInstance(getApplicationContext());
        SharedPreferences appSharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        appSharedPrefs.registerOnSharedPreferenceChangeListener(this);
        // Applied before setContentView, so the layout is inflated with the chosen theme.
        AppThemeUtils.onActivityCreateSetTheme(this, mSettings.getTheme());
        setContentView(R.layout.activity_settings_tabbed);
        setTitle(R.string.settings);

        View root = findViewById(R.id.activity_settings_root);
        // Turns system bar insets into root margins and consumes them, so child views do not pad
        // for the bars a second time.
        ViewCompat.setOnApplyWindowInsetsListener(root, ((v, insets) -> {
            Insets sysBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = sysBar.top;
            mlp.leftMargin = sysBar.left;
            mlp.bottomMargin = sysBar.bottom;
            mlp.rightMargin = sysBar.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        }));

        // Tab names are loaded before the adapter is created and TabLayout asks it for page
        // titles.
        Collections.addAll(mTabNames, getResources().getStringArray(R.array.settings_tab_names));

        mToolbar = findViewById(R.id.activity_settings_tabbed_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTabLayout = findViewById(R.id.activity_settings_tabbed_tabs);
        mTabLayout.setSmoothScrollingEnabled(false);

        mViewPager = findViewById(R.id.activity_settings_tabbed_container);
        mViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {     }

                    @Override
                    public void onPageSelected(int position) {
                        mTabPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) { }
                });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so with four tabs at most
        // one is detached at a time.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Here mTabPosition is still 0; after recreation the saved tab is selected later in
        // onRestoreInstanceState.
        mViewPager.setCurrentItem(mTabPosition);
    }


    // нажатие кнопки «вверх» на панели действий
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Goes up to MainActivity, clearing the activities above it.
            Intent upIntent = new Intent(this, MainActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two dual-SIM keys affect this screen, because they set how many SIMs the Info
        // tab shows.
        if (key.equals("MtkDualSimSupport") || key.equals("GoogleDualSimSupport")) {
            if (mSectionsPagerAdapter!=null) {
                // FragmentPagerAdapter reattaches an existing fragment it finds by tag. Removing
                // the old Info fragment makes the next refresh call getItem, which builds a new
                // one with the current SIM setting. commitAllowingStateLoss lets this run even
                // after state has been saved.
                Fragment fragment = mSectionsPagerAdapter.getFragment(SettingsTabbedActivity.INFO);
                if (fragment != null)
                    getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
                if (!isOnPause)
                    mSectionsPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Weak references let getFragment find live pages without keeping destroyed fragments in
         * memory.
         */
        private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();

        public SectionsPagerAdapter(FragmentManager fm) { super(fm); }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case MAIN: return SettingsFragmentMain.newInstance();
                case APPEARANCE: return SettingsFragmentAppearance.newInstance();
                case IMPORT_EXPORT: return SettingsFragmentImportExport.newInstance();
                // The Info tab gets 2 when Google dual-SIM support is enabled and 1 otherwise.
                case INFO:   return InfoFragment.newInstance(mSettings.isGoogleDualSim()? 2 : 1);
                default:
                    return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Only InfoFragment reports POSITION_NONE, so notifyDataSetChanged destroys and
            // re-instantiates that page alone and leaves the others in place.
            return object instanceof InfoFragment ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return N_TABS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabNames.get(position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a reattached fragment rather than a new one from getItem, so the
            // reference is recorded on every call.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            instantiatedFragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry keeps getFragment from returning a page the pager has let go of.
            instantiatedFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            // Returns null if the position was never instantiated, has been destroyed, or its
            // fragment was garbage collected.
            WeakReference<Fragment> wr = instantiatedFragments.get(position);
            if (wr != null) {
                return wr.get();
            }
            return null;
        }
    }
}
