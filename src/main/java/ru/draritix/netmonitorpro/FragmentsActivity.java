/*
 * Applies the saved theme, sets a Toolbar whose up arrow closes the screen, and fills its
 * container according to fragment_type. The manual page is made of plain views built in onCreate,
 * so it is built again after every recreation. The other two pages are fragments added only on
 * first creation; after a recreation the fragment manager restores them. Any value other than 1 or
 * 2, including a missing extra, leads to the graph and map page.
 */
package ru.draritix.netmonitorpro;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * Hosts one page chosen by the int extra fragment_type: 1 the notification settings, 2 the
 * manual, 3 the graph and map of the current session at the report given by the extra id.
 */
public class FragmentsActivity extends AppCompatActivity {
    public static final String FRAGMENT_TYPE = "ru.draritix.netmonitorpro.fragment_type";
    public static final String CALLER = "ru.draritix.netmonitorpro.caller";
    public static final String ID = "ru.draritix.netmonitorpro.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppThemeUtils.onActivityCreateSetTheme(this, Settings.getInstance(getApplicationContext()).getTheme());
        setContentView(R.layout.activity_fragments);
        Toolbar toolbar = findViewById(R.id.activity_fragments_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives 0, which falls through to the graph and map branch.
        int type = getIntent().getIntExtra(FRAGMENT_TYPE, 0);
        // The manual is checked before the saved-state test because its views are not restored for
        // it and must be rebuilt every time.
        if (type == 2) {
            setTitle(R.string.manual);
            TextView text = new TextView(this);
            // setPadding takes pixels, not dp.
            text.setPadding(32, 32, 32, 32);
            text.setText(R.string.manual_text);
            ScrollView scroll = new ScrollView(this);
            scroll.addView(text);
            ((ViewGroup) findViewById(R.id.activity_fragments_container)).addView(scroll);
            return;
        }
        // After a recreation the fragment added earlier is already restored; adding another would
        // put a second copy in the container.
        if (savedInstanceState != null) return;
        // The caller and id extras also default to 0 when absent.
        Fragment fragment = type == 1
                ? SettingsFragmentMainNotifications.newInstance()
                : GraphMapFragment.newInstance(getIntent().getIntExtra(CALLER, 0), getIntent().getIntExtra(ID, 0));
        getSupportFragmentManager().beginTransaction().add(R.id.activity_fragments_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity, returning to whatever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
