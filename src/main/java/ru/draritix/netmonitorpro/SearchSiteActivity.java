/*
 * Lets the user find a base-station site by typing part of its name and returns the chosen record
 * to the calling screen. The current MCC/MNC, an optional report and the serving cell arrive as
 * intent extras, and the report's coordinates, when valid, become the point from which distances
 * are measured. Each edit of three or more characters builds a SQL condition and starts a
 * background query. Any query still running is cancelled first. The results are reduced to at most
 * 50 records with distinct site names, then shown in a list. Tapping a row finishes the activity
 * with RESULT_OK and that record under FOUND_BTS_RECORD.
 */
package ru.draritix.netmonitorpro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

public class SearchSiteActivity extends AppCompatActivity {

    private static final String TAG = "SearchSiteActivity";

    private Context mAppContext;
    private DataController mDataController;
    private SearchSiteActivity mActivity;
    private EditText mEditTextSiteName;
    private Report mReport;
    private BtsRecord mServingBtsRecord;
    /**
     * Operator code packed as mcc * 1000 + mnc; it is split again when the search condition is
     * built.
     */
    private int mMccMnc;
    private Settings mSettings;
    /**
     * The most recently started search; onCancelled compares against it to tell a superseded task
     * from the current one.
     */
    private AsyncTask<Object, Void, Object[]> mSearchSitesTask;
    private ProgressBar mProgressBar;
    private FrameLayout mProgressContainer;
    private ImageButton mCancelButton;
    private TextView mTextViewWarning;
    private TableViewAdapter mAdapter;
    /**
     * Backing list shared with mAdapter: the adapter reads it directly, so results are copied in
     * here and then notifyDataSetChanged is called.
     */
    private ArrayList<BtsRecord> mItems;

    /**
     * Stays null when the report has no usable fix; every row then shows dashes instead of a
     * distance.
     */
    private LatLng mCurrentPoint;

    /**
     * Intent extra key under which the selected BtsRecord is returned to the caller.
     */
    public final static String FOUND_BTS_RECORD = "found_bts_record";

    /**
     * Вызывается при уничтожении контекста Activity (например, при уничтожении Activity или при смене ориентации экрана)
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the running query so its callbacks do not touch views of a destroyed activity.
        if (mSearchSitesTask != null && !mSearchSitesTask.isCancelled()) {
            mSearchSitesTask.cancel(true);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent resultIntent = new Intent();
        // The default result is "cancelled", so leaving by Back without picking a row returns
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, resultIntent);

        mActivity = this;
        mAppContext = getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);

        // всё приложение в зависимости от настроечного перключателя, переводим в ТЕМНУЮ или СВЕТЛУЮ тему
        AppThemeUtils.onActivityCreateSetTheme(this, mSettings.getTheme());

        setContentView(R.layout.activity_search_site);

        // Gives the root view margins equal to the system bar insets and consumes them, so content
        // is not drawn under the status or navigation bars and child views receive no further
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_search_site_root), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mlp.leftMargin = systemBars.left;
            mlp.bottomMargin = systemBars.bottom;
            mlp.rightMargin = systemBars.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });

        Intent intent = getIntent();
        // A missing extra yields 0, which the search splits into mcc=0 and mnc=0.
        mMccMnc = intent.getIntExtra("CurrentMccMnc", 0);
        mReport = intent.getParcelableExtra("SelectedReport");
        mServingBtsRecord = intent.getParcelableExtra("ServingBts");

        mCurrentPoint = null;
        // A point is taken only with a positive GPS flag and coordinates that are neither
        // Double.MAX_VALUE nor exactly 0.0, because those values are treated as "no position".
        if (mReport != null && mReport.getGps() > 0 && mReport.getLat() != Double.MAX_VALUE && mReport.getLong() != Double.MAX_VALUE && mReport.getLat() != 0.0 && mReport.getLong() != 0.0) {
            mCurrentPoint = new LatLng(mReport.getLat(), mReport.getLong());
        }

        mDataController = DataController.getInstance();

        mProgressBar = findViewById(R.id.activity_search_site_progressBar);
        // красим ProgressBar цветом акцента текущей темы
        mProgressBar.getIndeterminateDrawable().mutate()
                .setColorFilter(AppThemeUtils.getThemeColor(this, R.attr.colorAccent), PorterDuff.Mode.SRC_IN);

        mProgressContainer = findViewById(R.id.activity_search_site_progressContainer);
        mProgressContainer.setVisibility(View.INVISIBLE);

        mTextViewWarning = findViewById(R.id.activity_search_site_warning);
        mTextViewWarning.setVisibility(View.INVISIBLE);

        mCancelButton = findViewById(R.id.activity_search_site_button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves explicitly with RESULT_CANCELED, the same result as pressing Back.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ListView listView = findViewById(R.id.activity_search_site_listView_table);
        mItems = new ArrayList<>();
        mAdapter = new TableViewAdapter(mItems);
        listView.setAdapter(mAdapter);

        mEditTextSiteName = findViewById(R.id.activity_search_site_editText_sitename);
        mEditTextSiteName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String sitename = s.toString();

                // Queries start only from the third character onward; shorter text leaves the
                // current list as it is.
                if (sitename.length() > 2) {
                    // Integer split of the packed code, for example 250001 / 1000 = 250 and 250001
                    // % 1000 = 1.
                    int mcc = mMccMnc / 1000;
                    int mnc = mMccMnc % 1000;

                    // одинарные кавычки экранируем, чтобы введённый текст не ломал SQL-условие
                    String userWhereClause =
                            "sitename like '%" + sitename.replace("'", "''") + "%' AND " +
                            "mcc=" + mcc + " AND " +
                            "mnc=" + mnc + " ";
                    updateBtsRecords(userWhereClause);
                }
            }
        });

    }

    // Потоковый запрос информации о базовых станциях в БД
    private void updateBtsRecords(String userWhereClause) {

        // Each keystroke supersedes the previous query. The cancelled task hides no progress,
        // because mSearchSitesTask is reassigned before its onCancelled runs.
        if (mSearchSitesTask != null) {
            mSearchSitesTask.cancel(true);
        }

        mSearchSitesTask = new AsyncTask<Object, Void, Object[]>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The progress overlay stays visible until this task finishes or is cancelled
                // while still current.
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected Object[] doInBackground(Object... params) {

                String userWhereClause = (String) params[0];

                ArrayList<BtsRecord> btsRecords = new ArrayList<>();
                // With no controller the task returns an empty list, which clears the table.
                if (mDataController != null) {
                    btsRecords = mDataController.getBtsRecords(userWhereClause);
                }

                // На основании выборки базовых станций формируем окончательный список только по нужным базовым без дублирования
                ArrayList<BtsRecord> filteredBtsRecords = new ArrayList<>();
                // Keeps the first record for each distinct site name, in query order. The first
                // record is added before the loop, so the loop finds it as a duplicate of itself
                // and skips it.
                if (btsRecords.size() > 0) {
                    // первую базовую добавляем всегда, т.к. проверять пока нечего, список пока пуст
                    filteredBtsRecords.add(btsRecords.get(0));
                    // обходим список всех базовых и сравниваем с отфильтрованным списком, если сайта там ещё нет,
                    // то добавляем текущую базовую в список
                    for (BtsRecord btsRecord : btsRecords) {
                        boolean found = false;
                        for (BtsRecord filteredBtsRecord : filteredBtsRecords) {
                            // The name comparison is exact and case-sensitive, so "Site" and
                            // "site" count as two sites.
                            if (filteredBtsRecord.getSiteName().equals(btsRecord.getSiteName())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            filteredBtsRecords.add(btsRecord);
                        }
                        // Stops once 50 distinct sites have been collected; onPostExecute reads a
                        // count of 50 as a sign that more may exist.
                        if (filteredBtsRecords.size() == 50) {
                            break;
                        }
                    }
                }

                return new Object[]{filteredBtsRecords};
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Hides the progress overlay only if no newer search has replaced this one, so a
                // newer search keeps its spinner visible.
                if (mSearchSitesTask == this) {
                    mProgressContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                mProgressContainer.setVisibility(View.INVISIBLE);
                mTextViewWarning.setVisibility(View.INVISIBLE);

                // по окончанию потокового запроса заполняем адаптер полученными данными
                mItems.clear();
                // The only element of the result array is the filtered list built in
                // doInBackground.
                mItems.addAll((ArrayList<BtsRecord>) result[0]);
                // The warning appears when the cap of 50 was reached, suggesting the user narrow
                // the search.
                if (mItems.size() >= 50) {
                    mTextViewWarning.setVisibility(View.VISIBLE);
                } else {
                    mTextViewWarning.setVisibility(View.INVISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }

        }.execute(userWhereClause);

    }

    protected class TableViewAdapter extends ArrayAdapter<BtsRecord> {

        public TableViewAdapter(List<BtsRecord> items) {
            super(mActivity, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are recycled. A new row is inflated only when there is no view to reuse,
                // and its text and listeners are rebound on every call.
                convertView = mActivity.getLayoutInflater().inflate(R.layout.search_site_table_item, null);
            }

            TextView textViewSiteName = convertView.findViewById(R.id.activity_search_site_table_item_textView_sitename);
            TextView textViewDistance = convertView.findViewById(R.id.activity_search_site_table_item_textView_distance);

            final BtsRecord btsRecord = getItem(position);
            if (btsRecord != null) {

                String sitename = btsRecord.getSiteName();
                textViewSiteName.setText(sitename);

                // Distance is shown only when there is a current point and the cell coordinates
                // are not the Double.MAX_VALUE marker.
                if (mCurrentPoint != null && btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE) {
                    float[] result = new float[2];
                    // определяем расстояние до базовой станции из текущей точки
                    Location.distanceBetween(mCurrentPoint.latitude, mCurrentPoint.longitude, btsRecord.getCellLat(), btsRecord.getCellLong(), result);
                    // Rounds to whole metres and groups thousands with spaces. For example,
                    // 12345.6 is formatted as "12,346", becomes "12 346", and is followed by the
                    // meters suffix.
                    String distanceStr = String.format(Locale.US, "%,.0f", result[0]).replace(',', ' ') + mAppContext.getString(R.string.report_details_meters);
                    textViewDistance.setText(distanceStr);
                } else {
                    textViewDistance.setText("-----");
                }

            }

            // The listener is replaced on each bind so that a recycled row returns the record now
            // shown in it, not the one it first displayed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btsRecord != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(FOUND_BTS_RECORD, btsRecord);
                        // Hands back the chosen record and closes the screen.
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            return convertView;
        }

    }

}
