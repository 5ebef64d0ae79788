/*
 * Shows the cell reports of the current measurement session on a Google map, colored either by
 * radio technology or by signal strength. Once the map is ready, the activity asks DataController
 * to load the whole session, and the registered change listener then calls updateData. updateData
 * groups the reports into MapPoint objects on a background thread (calculatePoints) and passes
 * them to addCirclesToMap. Every camera stop, filter checkbox and mode button redraws from
 * mMapPoints, thinning points by zoom and drawing accuracy circles and direction arrows through
 * addCircle. Tapping the map collects nearby points and opens their details in FragmentsActivity;
 * the display flags survive recreation, while map style and type are kept in Settings.
 */
package ru.draritix.netmonitorpro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.MapPoint;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * Implements OnMapReadyCallback so the map fragment's getMapAsync reports back to onMapReady;
 * drawing, the data listener and loading all start from there.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs; every drawing path checks it together with isMapReady
     * before touching the map.
     */
    private GoogleMap mMap;
    /**
     * Five legend rows, each a color swatch plus a label; setMapLegend shows rows 0 and 1 only in
     * technology mode and refills rows 2 to 4 for each mode.
     */
    private TextView mTextViewMapLegendColor0, mTextViewMapLegendColor1, mTextViewMapLegendColor2,
            mTextViewMapLegendColor3, mTextViewMapLegendColor4, mTextViewMapLegendValue0,
            mTextViewMapLegendValue1, mTextViewMapLegendValue2, mTextViewMapLegendValue3,
            mTextViewMapLegendValue4;
    /**
     * Technology filters as read in addCircle: box 1 is GSM, box 2 covers both WCDMA and CDMA, box
     * 3 is LTE and box 4 is NR.
     */
    private CheckBox mCheckBoxMap1, mCheckBoxMap2, mCheckBoxMap3, mCheckBoxMap4;
    private TextView mTextViewMapChBox1, mTextViewMapChBox2, mTextViewMapChBox3,
            mTextViewMapChBox4;
    private ImageButton mMapInfoButton, mMapAverageWorstButton, mMapSignalButton, mMapTypeButton;
    private Settings mSettings;
    /**
     * isMapSignalStrength chooses signal coloring (true) or technology coloring (false); isAwerage
     * chooses average (true) or worst (false) values and only matters in signal mode. Both come
     * from Settings on a fresh start and from the saved Bundle on recreation.
     */
    private boolean isMapSignalStrength, isAwerage;
    /**
     * Read once in onCreate and passed to every per-SIM Report getter while points are built, so
     * all points describe the same SIM.
     */
    private int mActiveSim;
    private RelativeLayout mRelativeLayoutMap;
    /**
     * Its visibility also acts as a "load still pending" flag: onMapReady shows it, updateData or
     * loadReports hides it, and onResume reloads while it is still visible.
     */
    private FrameLayout mProgressContainer;
    private ProgressBar mProgressBar;
    private DataController mDataController;
    private CellDataProcessor mCellDataProcessor;
    private AlertDialog detailsDialog;
    /**
     * Created only in onMapReady, so registerDataListener does nothing if onResume runs before the
     * map is ready.
     */
    private DataController.DataChangeListener mDataChangeListener;
    private static final String TAG = "MapsActivity";
    public ScaleBar mScaleBar;
    /**
     * Set to true in onMapReady after the camera is placed; drawing, map-type switching and the
     * data listener all wait for it.
     */
    private boolean isMapReady = false;
    private Context mAppContext;
    /**
     * Map type applied in onMapReady; read from Settings and written back when the type button
     * toggles it.
     */
    private int mMapType;

    /**
     * Points currently drawn, in report order; addCircle draws an arrow from index i toward index
     * i + 1, so the order matters. onPostExecute replaces the whole list.
     */
    private ArrayList<MapPoint> mMapPoints = new ArrayList<>();
    /**
     * Output of calculatePoints, built off the UI thread. After onPostExecute, mMapPoints points
     * to this same list until the next calculation assigns a fresh one, so a running calculation
     * never changes the drawn list.
     */
    private ArrayList<MapPoint> mCalcPoints = new ArrayList<>();

    /**
     * Parallel to the start-report list built in findAndLoadSegment: position k in each list
     * describes the same map point, and DialogViewAdapter reads them by its row position.
     */
    final ArrayList<Integer> mReportCounts = new ArrayList<>();
    final ArrayList<Long> mReportTimes = new ArrayList<>();

    /**
     * Bundle keys for the two display flags saved in onSaveInstanceState.
     */
    private static final String MAP_CONTENT = "Map content", MAP_AVERAGE_WORST = "Average or worst",
                                MAP_TYPE = "Map type";

    /**
     * Saves only the two display flags; map type and style come back from Settings, and the filter
     * checkboxes are reset to all checked by setCheckBoxAndText.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(MAP_CONTENT, isMapSignalStrength);
        outState.putBoolean(MAP_AVERAGE_WORST, isAwerage);
    }

    /**
     * Uses the same fallback as onCreate: Settings when there is no Bundle, saved flags otherwise.
     * mSettings is already set because onCreate runs first.
     */
    @Override
    public void onRestoreInstanceState(Bundle mSavedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(mSavedInstanceState, persistentState);
        if (mSavedInstanceState == null) {
            isMapSignalStrength = mSettings.isMapSignalStrength();
            isAwerage = mSettings.isAverage();
        } else {
            isMapSignalStrength = mSavedInstanceState.getBoolean(MAP_CONTENT);
            isAwerage = mSavedInstanceState.getBoolean(MAP_AVERAGE_WORST);
        }
        mMapType = mSettings.getMapType();
    }

    /**
     * Stops any session load and removes the listener so no load result reaches updateData while
     * the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDataController != null) mDataController.cancelLoadWholeSession();
        unregisterDataListener();
    }

    /**
     * Re-registers the listener (a no-op before onMapReady creates it). If the progress container
     * is still visible, the load started in onMapReady never finished, having been cancelled in
     * onPause, so it is started again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerDataListener();
        if (isMapReady && mProgressContainer.getVisibility() == View.VISIBLE) loadReports();
    }

    /**
     * Registers under the TAG key, the same key unregisterDataListener removes.
     */
    public void registerDataListener() {
        if (mDataChangeListener != null && mDataController != null) {
            mDataController.setDataChangeListener(TAG, mDataChangeListener);
        }
    }

    public void unregisterDataListener() {
        if (mDataController != null) {
            mDataController.removeDataChangeListener(TAG);
        }
    }


    /**
     * Sets up settings, theme, legend, filters and buttons; map work is deferred until getMapAsync
     * delivers the map to onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mAppContext = getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);
        // The theme is applied before setContentView so that the inflated views and the theme
        // attributes read below use it.
        AppThemeUtils.onActivityCreateSetTheme(this, mSettings.getTheme());
        setContentView(R.layout.activity_maps);

        // Moves the root view clear of the system bars by turning their insets into margins.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.activity_maps_root), (v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                    // Apply the system bar insets as margins to the view.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    mlp.topMargin = insets.top;
                    mlp.leftMargin = insets.left;
                    mlp.bottomMargin = insets.bottom;
                    mlp.rightMargin = insets.right;
                    v.setLayoutParams(mlp);

                    // Return CONSUMED so the window insets are not passed down to descendant views.
                    return WindowInsetsCompat.CONSUMED;
                });

        // Chooses the SIM whose data every map point is built from.
        mActiveSim = mSettings.getActiveSim();
        // Flags must be set before setMapLegend and the average/worst button setup below read
        // them.
        if (savedInstanceState == null) {
            isMapSignalStrength = mSettings.isMapSignalStrength();
            isAwerage = mSettings.isAverage();
        } else {
            isMapSignalStrength = savedInstanceState.getBoolean(MAP_CONTENT);
            isAwerage = savedInstanceState.getBoolean(MAP_AVERAGE_WORST);
        }
        mMapType = mSettings.getMapType();
        mDataController = DataController.getInstance();
        mCellDataProcessor = CellDataProcessor.getInstance(getApplicationContext());
        mProgressBar = findViewById(R.id.activity_maps_progressBar);
        // mutate() gives this progress bar its own drawable copy, so the accent tint does not
        // change other users of the same drawable.
        mProgressBar.getIndeterminateDrawable().mutate().setColorFilter(
                AppThemeUtils.getThemeColor(this, R.attr.colorAccent),
                android.graphics.PorterDuff.Mode.SRC_IN);
        mProgressContainer = findViewById(R.id.activity_maps_progressContainer);
        // Hidden until onMapReady starts loading the session.
        mProgressContainer.setVisibility(View.INVISIBLE);
        mRelativeLayoutMap = findViewById(R.id.activity_maps_root);

        // add custom scale bar
        mScaleBar = new ScaleBar(this);
        // Sizes the scale bar from its own metrics: width is getXdpi plus two horizontal offsets,
        // height is two vertical offsets plus the text size.
        RelativeLayout.LayoutParams llParams =
                new RelativeLayout.LayoutParams((int) (mScaleBar.getXdpi()
                        + mScaleBar.getXOffset() * 2 + 0), (int) (mScaleBar.getYOffset() * 2
                        + mScaleBar.getTextSize()));
        // Places the scale bar at the right edge, just above the legend row.
        llParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llParams.addRule(RelativeLayout.ABOVE, R.id.activity_map_linear_legend);
        mScaleBar.setLayoutParams(llParams);
        mRelativeLayoutMap.addView(mScaleBar);

        mTextViewMapLegendColor0 = findViewById(R.id.activity_maps_legend0_color);
        mTextViewMapLegendValue0 = findViewById(R.id.activity_maps_legend0_value);
        mTextViewMapLegendColor1 = findViewById(R.id.activity_maps_legend1_color);
        mTextViewMapLegendValue1 = findViewById(R.id.activity_maps_legend1_value);
        mTextViewMapLegendColor2 = findViewById(R.id.activity_maps_legend2_color);
        mTextViewMapLegendValue2 = findViewById(R.id.activity_maps_legend2_value);
        mTextViewMapLegendColor3 = findViewById(R.id.activity_maps_legend3_color);
        mTextViewMapLegendValue3 = findViewById(R.id.activity_maps_legend3_value);
        mTextViewMapLegendColor4 = findViewById(R.id.activity_maps_legend4_color);
        mTextViewMapLegendValue4 = findViewById(R.id.activity_maps_legend4_value);
        // Fills the legend for the mode chosen above.
        setMapLegend();
        mCheckBoxMap1 = findViewById(R.id.activity_maps_checkBox1);
        mTextViewMapChBox1 = findViewById(R.id.activity_maps_checkBox1_value);
        mCheckBoxMap2 = findViewById(R.id.activity_maps_checkBox2);
        mTextViewMapChBox2 = findViewById(R.id.activity_maps_checkBox2_value);
        mCheckBoxMap3 = findViewById(R.id.activity_maps_checkBox3);
        mTextViewMapChBox3 = findViewById(R.id.activity_maps_checkBox3_value);
        mCheckBoxMap4 = findViewById(R.id.activity_maps_checkBox4);
        mTextViewMapChBox4 = findViewById(R.id.activity_maps_checkBox4_value);
        // All filters start checked, so every technology is drawn after each creation.
        setCheckBoxAndText();

        mMapInfoButton = findViewById(R.id.activity_maps_button_info);
        mMapAverageWorstButton = findViewById(R.id.activity_maps_button_average_worst);
        // Average and worst values only apply in signal-strength mode, so the button is disabled
        // in technology mode.
        if (isMapSignalStrength) mMapAverageWorstButton.setEnabled(true);
        else mMapAverageWorstButton.setEnabled(false);
        // The icon shows the current average/worst choice and is dimmed when the button is
        // disabled.
        setButtonColorAlphaAndImage(mMapAverageWorstButton, isMapSignalStrength, isAwerage);
        // Declared final so the anonymous click listeners below can capture it for the snackbar
        // background.
        final int colorSnackbar = AppThemeUtils.getThemeColor(this, R.attr.colorPrimaryDark);

        // Toggles average/worst, redraws in place without refitting the camera, and explains the
        // new choice in a snackbar.
        mMapAverageWorstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAwerage = !isAwerage;
                setButtonColorAlphaAndImage(mMapAverageWorstButton, isMapSignalStrength, isAwerage);
                addCirclesToMap(false);

                View rootView = MapsActivity.this.findViewById(R.id.activity_maps_root);
                String message = "";
                if (isAwerage) message = getString(R.string.map_help_average);
                else message = getString(R.string.map_help_worst);
                Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(colorSnackbar);
                TextView tv = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                // Lets longer help text wrap to up to five lines.
                tv.setMaxLines(5);
                snackbar.show();
            }
        });

        // Toggles between signal and technology coloring; the average/worst button and the legend
        // follow the new mode.
        mMapSignalButton = findViewById(R.id.activity_maps_button_signal);
        mMapSignalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapSignalStrength = !isMapSignalStrength;
                if (isMapSignalStrength) mMapAverageWorstButton.setEnabled(true);
                else mMapAverageWorstButton.setEnabled(false);
                setButtonColorAlphaAndImage(mMapAverageWorstButton, isMapSignalStrength, isAwerage);
                addCirclesToMap(false);
                setMapLegend();
            }
        });

        mMapTypeButton = findViewById(R.id.activity_maps_button_map_type);
        // Switches between normal and hybrid map types and keeps the choice in Settings. Any type
        // other than normal, including one stored earlier, goes to normal; clicks before the map
        // is ready do nothing.
        mMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null && isMapReady) {
                    if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mMapType = GoogleMap.MAP_TYPE_HYBRID;
                        mSettings.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMapType = GoogleMap.MAP_TYPE_NORMAL;
                        mSettings.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }
        });

        // Checkboxes only start a redraw; addCircle reads isChecked() on each call, so no filter
        // state is copied here.
        View.OnClickListener filterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCirclesToMap(false);
            }
        };
        mCheckBoxMap1.setOnClickListener(filterListener);
        mCheckBoxMap2.setOnClickListener(filterListener);
        mCheckBoxMap3.setOnClickListener(filterListener);
        mCheckBoxMap4.setOnClickListener(filterListener);

        // Shows the current session's name, start time and duration in a snackbar that stays until
        // dismissed.
        mMapInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View rootView = MapsActivity.this.findViewById(R.id.activity_maps_root);
                StringBuilder message = new StringBuilder();
                Session session = null;
                if (mDataController != null) session = mDataController.getCurrentSession();
                if (session != null) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    // Duration in milliseconds, from the session's start and stop times.
                    long duration = session.getStopTime() - session.getStartTime();
                    // Hours are not reduced modulo 24. For example, 3,725,000 ms gives 1 h, 62 %
                    // 60 = 2 min and 3725 % 60 = 5 s, shown as "01:02:05".
                    String durationString = String.format(
                            "%02d:%02d:%02d", duration / (1000 * 60 * 60),
                            (duration / (1000 * 60)) % 60, (duration / 1000) % 60);
                    message.append(session.getSessionName()).append("\n");
                    message.append(getString(R.string.start_time)).append(": ").
                            append(dateFormat.format(new Date(session.getStartTime()))).append("\n");
                    message.append(getString(R.string.duration)).append(": ").
                            append(durationString);
                } else {
                    message.append(getString(R.string.no_session_found));
                }

                // Stays open until the user taps OK; the empty action handler is enough because a
                // snackbar action dismisses the snackbar.
                Snackbar snackbar = Snackbar.make(rootView, message.toString(), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(colorSnackbar);
                TextView tv = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setMaxLines(5);
                snackbar.show();
            }
        });

        // The map loads asynchronously, and onMapReady is called once it is available.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_maps);
        mapFragment.getMapAsync(this);

    }

    /**
     * Set color and image for the button depending on isShowSignal (signal strength mode)
     * and isAverageSignal (average or worst values)
     */
    private void setButtonColorAlphaAndImage(ImageButton button,
                                             boolean isShowSignal,
                                             boolean isAverageSignal) {
        // Average mode uses the "align bottom" icon and worst mode the "align center" icon. Each
        // is tinted with the accent color when signal mode is on, or white at alpha 160 of 255
        // (about 63%) when the button is disabled.
        if (isAverageSignal) {
            // wrap and mutate give a private drawable so tinting does not change the shared
            // resource copy used elsewhere.
            Drawable drawable = DrawableCompat.wrap(ContextCompat
                    .getDrawable(this, R.drawable.ic_vertical_align_bottom_black_36dp));
            if (isShowSignal) {
                drawable.mutate().setColorFilter(AppThemeUtils
                        .getThemeColor(this, R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.mutate().setColorFilter(ContextCompat
                        .getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
                drawable.mutate().setAlpha(160);
            }
            button.setImageDrawable(drawable);
        } else {
            Drawable drawable = DrawableCompat.wrap(ContextCompat
                    .getDrawable(this, R.drawable.ic_vertical_align_center_black_36dp));
            if (isShowSignal) {
                drawable.mutate().setColorFilter(
                        AppThemeUtils.getThemeColor(this, R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.mutate().setColorFilter(ContextCompat
                        .getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
                drawable.mutate().setAlpha(160);
            }
            button.setImageDrawable(drawable);
        }
    }

    private void getInfo() {
        long mStartTime;
        List<Report> safeReports = new ArrayList<>();
        if (mDataController != null) {
            safeReports = mDataController.getCurrentSafeReports();
            if (safeReports.size() > 0) {
                // how long ago session was made
                mStartTime = safeReports.get(0).getSysTime();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Applies the stored style, turns off rotation, the toolbar and indoor maps, and restores
        // the stored map type.
        mMap = googleMap;
        setMapStyle(mSettings.getMapStyle());
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(false);
        mMap.setMapType(mMapType);

        // get last known location, set UI according this location
        float zoom;
        LatLng pos;
        Location lastKnownLocation = null;
        // The last known location is read only when both fine and coarse location permissions are
        // granted; otherwise the default camera position below is used.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)
        {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Tries the GPS fix first and falls back to the passive provider's fix.
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation == null) {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        }
        // A known fix is shown at zoom 15.
        if (lastKnownLocation != null) {
            pos = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            zoom = 15;
        } else {
            // default position
            pos = new LatLng(50.0875, 14.421389);
            // With no fix, a fixed default position is shown at the map's minimum zoom, that is,
            // the widest view.
            zoom = mMap.getMinZoomLevel();
        }
        // moveCamera jumps without animation; the points are fitted later by
        // addCirclesToMap(true).
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));

        // Set before the listeners below so that their callbacks pass the isMapReady checks.
        isMapReady = true;
        if (mScaleBar != null) {
            // The scale bar needs the map to measure distances and is redrawn right away.
            mScaleBar.setMap(mMap);
            mScaleBar.invalidate();
        }

        // dataType is a bit set; only the "all session reports loaded" bit starts a rebuild of the
        // points.
        mDataChangeListener = new DataController.DataChangeListener() {
            @Override
            public void onDataChange(int dataType) {
                if ((dataType & DataController.ALL_SESSION_REPORTS_LOADED) != 0) {
                    if (mMap != null && mDataController != null && isMapReady)
                        updateData();
                }
            }
        };
        if (mDataController != null)
            mDataController.setDataChangeListener(TAG, mDataChangeListener);

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Lookups only run once points exist, since findAndLoadSegment scans mMapPoints.
                if (mMapPoints != null && mMapPoints.size() > 0)
                    findAndLoadSegment(latLng);
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press opens the map style chooser.
                chooseMapStyle();
            }
        });

        // Each time the camera stops, the scale bar and the points are redrawn for the new zoom
        // and visible region. This is also how the points get drawn after addCirclesToMap(true)
        // moves the camera.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                if (mScaleBar != null)
                    mScaleBar.invalidate();
                addCirclesToMap(false);
            }
        });

        // Shows progress and starts loading; the listener above receives the result.
        mProgressContainer.setVisibility(View.VISIBLE);
        loadReports();
    }

    /**
     * The list position the user picks is stored as the style number, so this array's order has to
     * match the Settings style constants handled in setMapStyle.
     */
    private void chooseMapStyle() {
        String[] mapStyles = {getString(R.string.map_style_standard),
                              getString(R.string.map_style_retro),
                              getString(R.string.map_style_nihgt),
                              getString(R.string.map_style_mapbox)};
        // Pre-selects the stored style.
        int checkedItem = mSettings.getMapStyle();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_choose_map_style);
        builder.setSingleChoiceItems(mapStyles, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Saves the choice first, then applies it to the live map.
                mSettings.setMapStyle(which);
                setMapStyle(which);
            }
        });
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps a Settings style number to a raw JSON style resource; unknown numbers keep the standard
     * style.
     */
    private void setMapStyle(int mapStyle) {
        int styleId = R.raw.style_standard;
        switch (mapStyle) {
            case Settings.MAP_STYLE_STANDARD:
                styleId = R.raw.style_standard;
                break;
            case Settings.MAP_STYLE_RETRO:
                styleId = R.raw.style_retro_new;
                break;
            case Settings.MAP_STYLE_NIGHT:
                styleId = R.raw.style_night;
                break;
            case Settings.MAP_STYLE_MAPBOX:
                styleId = R.raw.style_mapbox;
                break;

        }

        // A missing resource or a style the map can't parse is only logged, and the map keeps its
        // current look.
        try {
            boolean success = mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, styleId));

            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }
    }

    /**
     * Starts loading the whole current session.
     * When loading completes, the data change listener calls updateData(),
     * which sets mProgressContainer to INVISIBLE
     */
    private void loadReports() {
        // With no current session there is nothing to load, so progress is hidden at once.
        // Otherwise the load result arrives through the data change listener.
        if (mDataController != null) {
            Session currentSession = mDataController.getCurrentSession();
            if (currentSession != null) {
                mDataController.loadWholeSessionWithData(currentSession.getId());
            } else {
                mProgressContainer.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void setMapLegend() {
        // Signal mode needs only three rows (good, not bad, bad), so rows 0 and 1 are hidden.
        if (isMapSignalStrength) {
            mTextViewMapLegendColor0.setVisibility(View.INVISIBLE);
            mTextViewMapLegendValue0.setVisibility(View.INVISIBLE);
            mTextViewMapLegendColor1.setVisibility(View.INVISIBLE);
            mTextViewMapLegendValue1.setVisibility(View.INVISIBLE);
            mTextViewMapLegendColor2.setBackgroundColor(
                    AppThemeUtils.getThemeColor(this, R.attr.colorGood));
            mTextViewMapLegendValue2.setText(R.string.good);
            mTextViewMapLegendColor3.setBackgroundColor(
                    AppThemeUtils.getThemeColor(this, R.attr.colorSoso));
            mTextViewMapLegendValue3.setText(R.string.not_bad);
            mTextViewMapLegendColor4.setBackgroundColor(
                    AppThemeUtils.getThemeColor(this, R.attr.colorBad));
            mTextViewMapLegendValue4.setText(R.string.bad);
        } else {
            // Technology mode shows all five rows; rows 0 and 1 keep the content they have from
            // the layout, and rows 2 to 4 are set to WCDMA, GSM and MIX.
            mTextViewMapLegendColor0.setVisibility(View.VISIBLE);
            mTextViewMapLegendValue0.setVisibility(View.VISIBLE);
            mTextViewMapLegendColor1.setVisibility(View.VISIBLE);
            mTextViewMapLegendValue1.setVisibility(View.VISIBLE);
            mTextViewMapLegendColor2.setBackgroundColor(
                    AppThemeUtils.getThemeColor(this, R.attr.colorWcdma));
            mTextViewMapLegendValue2.setText("(W)CDMA");
            mTextViewMapLegendColor3.setBackgroundColor(
                    AppThemeUtils.getThemeColor(this, R.attr.colorGsm));
            mTextViewMapLegendValue3.setText("GSM");
            mTextViewMapLegendColor4.setBackgroundColor(
                    AppThemeUtils.getThemeColor(this, R.attr.colorMix));
            mTextViewMapLegendValue4.setText("MIX");
        }
    }

    /**
     * Checks every filter and labels them in the order addCircle uses: GSM, (W)CDMA, LTE, NR.
     */
    private void setCheckBoxAndText() {
        mCheckBoxMap1.setChecked(true);
        mCheckBoxMap2.setChecked(true);
        mCheckBoxMap3.setChecked(true);
        mCheckBoxMap4.setChecked(true);

        mTextViewMapChBox1.setText("GSM");
        mTextViewMapChBox2.setText("(W)CDMA");
        mTextViewMapChBox3.setText("LTE");
        mTextViewMapChBox4.setText("NR");
    }


    /**
     * Called from the data change listener when the whole session is loaded.
     * If there are loaded reports, map points are calculated in background
     * and then drawn on the map
     */
    public void updateData() {
        // Without any loaded reports the map keeps its earlier points and only the progress
        // indicator is hidden.
        if (mDataController != null &&
                mDataController.getSafeAllSessionReports().size() > 0) {
            new AsyncTask<Void, Void, ArrayList<MapPoint>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected ArrayList<MapPoint> doInBackground(Void... voids) {
                    // Runs on a worker thread and fills mCalcPoints only; mMapPoints is not
                    // touched here.
                    calculatePoints();
                    return mCalcPoints;
                }

                @Override
                protected void onPostExecute(ArrayList<MapPoint> points) {
                    super.onPostExecute(points);
                    // Runs on the UI thread: publishes the new points and redraws with a camera
                    // fit around them.
                    mMapPoints = points;
                    addCirclesToMap(true);
                }
            }.execute();
        }
        // Reached right after the background task starts, so progress is hidden before the points
        // are drawn.
        mProgressContainer.setVisibility(View.INVISIBLE);
    }


    /**
     * Clears the map and redraws from mMapPoints. With isFitToBounds, it only moves the camera
     * around all points; the camera-idle listener then calls this again without the flag to draw
     * them.
     */
    private void addCirclesToMap(boolean isFitToBounds) {

        if (mMap != null && isMapReady) {
            // Removes every circle and polygon from the map, so each call rebuilds the whole
            // picture.
            mMap.clear();
            if (mMapPoints.size() > 0) {
                // Computes the bounding box of all points in one pass, starting from the first
                // point's coordinates.
                if (isFitToBounds) {
                    double mLowerLatitude = mMapPoints.get(0).getLatLng().latitude;
                    double mLowerLongitude = mMapPoints.get(0).getLatLng().longitude;
                    double mHigherLatitude = mLowerLatitude;
                    double mHigherLongitude = mLowerLongitude;
                    for (MapPoint point : mMapPoints) {
                        if (point.getLatLng().latitude < mLowerLatitude)
                            mLowerLatitude = point.getLatLng().latitude;
                        if (point.getLatLng().latitude > mHigherLatitude)
                            mHigherLatitude = point.getLatLng().latitude;
                        if (point.getLatLng().longitude < mLowerLongitude)
                            mLowerLongitude = point.getLatLng().longitude;
                        if (point.getLatLng().longitude > mHigherLongitude)
                            mHigherLongitude = point.getLatLng().longitude;
                    }
                    // Pads each side by 0.002 degrees of latitude and longitude, so edge points
                    // and their circles are not cut off.
                    LatLngBounds latLngBounds = new LatLngBounds(new LatLng(
                            mLowerLatitude - 0.002, mLowerLongitude - 0.002), new LatLng(
                            mHigherLatitude + 0.002, mHigherLongitude + 0.002));
                    // Padding 0 because the bounds are already padded.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                } else {
                    // value for visible borders depends on zoom
                    LatLngBounds visibleRegion = mMap.getProjection().getVisibleRegion().latLngBounds;

                    // Above zoom 18 only the visible region is searched.
                    if (mMap.getCameraPosition().zoom > 18) {
                        // keep the visible region as is
                    } else {
                        // At zoom 18 or less, the region grows by half its span on each side, so
                        // points just off screen still take part. For example, visible latitudes
                        // 10.0 to 10.2 become 9.9 to 10.3.
                        visibleRegion = new LatLngBounds(new LatLng(
                                visibleRegion.southwest.latitude - ((visibleRegion.northeast.latitude -
                                        visibleRegion.southwest.latitude) / 2),
                                visibleRegion.southwest.longitude - ((visibleRegion.northeast.longitude -
                                        visibleRegion.southwest.longitude) / 2)),
                                new LatLng(visibleRegion.northeast.latitude + ((visibleRegion.northeast.latitude -
                                        visibleRegion.southwest.latitude) / 2),
                                        visibleRegion.northeast.longitude + ((visibleRegion.northeast.longitude -
                                                visibleRegion.southwest.longitude) / 2))
                                );
                    }

                    // A single point is drawn directly, whether or not it is visible.
                    if (mMapPoints.size() == 1) {
                        addCircle(0);
                    } else {
                        // in this case find better visualisation
                        ArrayList<MapPoint> resolvePoints = new ArrayList<>();
                        // Walks the points in report order. Above zoom 18 every visible point is
                        // drawn; otherwise consecutive visible points are collected into a group,
                        // and only one point of each group is drawn.
                        for (int i = 0; i < mMapPoints.size(); i++) {
                            if (visibleRegion.contains(mMapPoints.get(i).getLatLng())) {
                                if (mMap.getCameraPosition().zoom > 18) {
                                    addCircle(i);
                                } else {
                                    // A group grows until the distance from its first to its last
                                    // point passes a zoom-based length.
                                    resolvePoints.add(mMapPoints.get(i));
                                    // get distance between first and last points of the group
                                    LatLng first = resolvePoints.get(0).getLatLng();
                                    // The group holds at least one point here, since one was just
                                    // added.
                                    LatLng last = resolvePoints.get(resolvePoints.size() - 1).getLatLng();
                                    float[] result = new float[2];
                                    // The threshold below is 1,800,000 / 2^zoom meters. For
                                    // example, at zoom 15 that is 1,800,000 / 32,768, about 55 m,
                                    // and at zoom 10 about 1,758 m.
                                    Location.distanceBetween(first.latitude, first.longitude,
                                            last.latitude, last.longitude, result);

                                    // when the group is long enough (depending on zoom) or this is the last point,
                                    // draw one point of the group: the one with the worst signal
                                    if (result[0] > 1800000 / Math.pow(2.0, mMap.getCameraPosition().zoom)
                                            || i == mMapPoints.size() - 1) {
                                        // 10000 is above any measured value, so a technology with
                                        // no reports in the group keeps it and stays far above
                                        // real values after the shift.
                                        int gsmWorstRssi = 10000, wcdmaWorstRssi = 10000,
                                                lteWorstRsrp = 10000, cdmaWorstRssi = 10000,
                                                nrWorstRsrp = 10000;
                                        // Position, within the group, of the point holding each
                                        // technology's lowest value; 0 if none was found.
                                        int bestReportGsm = 0, bestReportWcdma = 0, bestReportLte = 0,
                                                bestReportCdma = 0, bestReportNr = 0;
                                        int from = 0;

                                        // skip the first point, carried over from the previous group
                                        if (i != 0) from = 1;

                                        // When i is not 0, the group's first element is the point
                                        // carried over from the previous group, which was already
                                        // considered there, so it is skipped.
                                        for (int j = from; j < resolvePoints.size(); j++) {
                                            MapPoint point = resolvePoints.get(j);
                                            // Lower values are worse. Only points that have
                                            // reports of a technology take part in that
                                            // technology's search.
                                            if (point.getGsmRepNum() > 0 &&
                                                    point.getGsmRssiWorst() < gsmWorstRssi) {
                                                gsmWorstRssi = point.getGsmRssiWorst();
                                                bestReportGsm = j;
                                            }
                                            if (point.getWcdmaRepNum() > 0 &&
                                                    point.getWcdmaRssiWorst() < wcdmaWorstRssi) {
                                                wcdmaWorstRssi = point.getWcdmaRssiWorst();
                                                bestReportWcdma = j;
                                            }
                                            if (point.getLteRepNum() > 0 &&
                                                    point.getLteRsrpWorst() < lteWorstRsrp) {
                                                lteWorstRsrp = point.getLteRsrpWorst();
                                                bestReportLte = j;
                                            }
                                            if (point.getNrRepNum() > 0 &&
                                                    point.getNrRsrpWorst() < nrWorstRsrp) {
                                                nrWorstRsrp = point.getNrRsrpWorst();
                                                bestReportNr = j;
                                            }
                                            if (point.getCdmaRepNum() > 0 &&
                                                    point.getCdmaRssiWorst() < cdmaWorstRssi) {
                                                cdmaWorstRssi = point.getCdmaRssiWorst();
                                                bestReportCdma = j;
                                            }
                                        }

                                        // shift worst values to the GSM scale to compare technologies
                                        wcdmaWorstRssi = wcdmaWorstRssi - (mSettings.getWcdmaLow() - mSettings.getGsmLow());
                                        // CDMA is shifted by the WCDMA-to-GSM offset, LTE and NR
                                        // by the LTE-to-GSM offset. For example, with an LTE low
                                        // of -120 and a GSM low of -105, an LTE value of -118
                                        // becomes -103 and can be compared with GSM values
                                        // directly.
                                        cdmaWorstRssi = cdmaWorstRssi - (mSettings.getWcdmaLow() - mSettings.getGsmLow());
                                        lteWorstRsrp = lteWorstRsrp - (mSettings.getLteLow() - mSettings.getGsmLow());
                                        nrWorstRsrp = nrWorstRsrp - (mSettings.getLteLow() - mSettings.getGsmLow());


                                        // Converts a position in the group back to an index in
                                        // mMapPoints. The group ends at i, so its first element is
                                        // at i - size + 1; for example, with i = 7 and 4 points,
                                        // position 2 is index 6.
                                        int bestReport = i - resolvePoints.size() + 1; // first point of the group by default
                                        // Picks the technology with the lowest shifted value.
                                        // Later checks overwrite earlier ones, so on a tie the
                                        // order of preference is GSM, then LTE, NR, WCDMA and
                                        // finally CDMA, which must also beat or equal WCDMA.
                                        if (gsmWorstRssi <= wcdmaWorstRssi && gsmWorstRssi <= lteWorstRsrp && gsmWorstRssi <= nrWorstRsrp)
                                            bestReport = i - resolvePoints.size() + 1 + bestReportGsm;
                                        if (lteWorstRsrp <= wcdmaWorstRssi && lteWorstRsrp <= gsmWorstRssi && lteWorstRsrp <= nrWorstRsrp)
                                            bestReport = i - resolvePoints.size() + 1 + bestReportLte;
                                        if (nrWorstRsrp <= wcdmaWorstRssi && nrWorstRsrp <= lteWorstRsrp && nrWorstRsrp <= gsmWorstRssi)
                                            bestReport = i - resolvePoints.size() + 1 + bestReportNr;
                                        if (wcdmaWorstRssi <= lteWorstRsrp && wcdmaWorstRssi <= gsmWorstRssi && wcdmaWorstRssi <= nrWorstRsrp)
                                            bestReport = i - resolvePoints.size() + 1 + bestReportWcdma;
                                        if (cdmaWorstRssi <= lteWorstRsrp && cdmaWorstRssi <= gsmWorstRssi && cdmaWorstRssi <= nrWorstRsrp && cdmaWorstRssi <= wcdmaWorstRssi)
                                            bestReport = i - resolvePoints.size() + 1 + bestReportCdma;
                                        // Draws the chosen point, then starts the next group with
                                        // the current point; that point is skipped next time
                                        // because it belongs to this group.
                                        addCircle(bestReport);
                                        resolvePoints.clear();
                                        resolvePoints.add(mMapPoints.get(i));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws point i if any of its technologies passes the filters: an accuracy circle when zoomed
     * past 18 or when it is the last point, and an arrowhead toward point i + 1 when one exists.
     */
    private void addCircle(int i) {
        MapPoint point = mMapPoints.get(i);
        // The point is skipped entirely unless at least one technology it holds is checked; box 2
        // stands for both WCDMA and CDMA.
        if ((mCheckBoxMap1.isChecked() && point.getGsmRepNum() > 0) ||
                (mCheckBoxMap2.isChecked() && point.getWcdmaRepNum() > 0) ||
                (mCheckBoxMap3.isChecked() && point.getLteRepNum() > 0) ||
                (mCheckBoxMap2.isChecked() && point.getCdmaRepNum() > 0) ||
                (mCheckBoxMap4.isChecked() && point.getNrRepNum() > 0)) {

            // Fallback color for technology codes the switch below doesn't handle.
            int color = ContextCompat.getColor(this, R.color.colorMapDefault);
            int tech = point.getTech();
            // A mixed point (tech 10) is drawn as a single technology when, after filtering,
            // exactly that one of its technologies remains; otherwise it stays 10 and is drawn in
            // the MIX color.
            if (tech == 10) {
                if (point.getGsmRepNum() > 0 && mCheckBoxMap1.isChecked() &&
                        (point.getWcdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        (point.getLteRepNum() <= 0 || !mCheckBoxMap3.isChecked()) &&
                        (point.getCdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        (point.getNrRepNum() <= 0 || !mCheckBoxMap4.isChecked())) {
                    tech = 1;
                }
                if ((point.getGsmRepNum() <= 0 || !mCheckBoxMap1.isChecked()) &&
                        point.getWcdmaRepNum() > 0 && mCheckBoxMap2.isChecked() &&
                        (point.getLteRepNum() <= 0 || !mCheckBoxMap3.isChecked()) &&
                        (point.getCdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        (point.getNrRepNum() <= 0 || !mCheckBoxMap4.isChecked())) {
                    tech = 2;
                }
                if ((point.getGsmRepNum() <= 0 || !mCheckBoxMap1.isChecked()) &&
                        (point.getWcdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        point.getLteRepNum() > 0 && mCheckBoxMap3.isChecked() &&
                        (point.getCdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        (point.getNrRepNum() <= 0 || !mCheckBoxMap4.isChecked())) {
                    tech = 3;
                }
                if ((point.getGsmRepNum() <= 0 || !mCheckBoxMap1.isChecked()) &&
                        (point.getWcdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        (point.getLteRepNum() <= 0 || !mCheckBoxMap3.isChecked()) &&
                        point.getCdmaRepNum() > 0 && mCheckBoxMap2.isChecked() &&
                        (point.getNrRepNum() <= 0 || !mCheckBoxMap4.isChecked())) {
                    tech = 4;
                }
                if ((point.getGsmRepNum() <= 0 || !mCheckBoxMap1.isChecked()) &&
                        (point.getWcdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        (point.getLteRepNum() <= 0 || !mCheckBoxMap3.isChecked()) &&
                        (point.getCdmaRepNum() <= 0 || !mCheckBoxMap2.isChecked()) &&
                        point.getNrRepNum() > 0 && mCheckBoxMap4.isChecked()) {
                    tech = 5;
                }
            }
            // Each case stops drawing when its filter is unchecked. In signal mode the color comes
            // from CellTools using the average or the worst value; in technology mode it is the
            // theme color of that technology.
            switch (tech) {
                case 1:
                    if (!mCheckBoxMap1.isChecked()) return;
                    if (isMapSignalStrength) {
                        if (isAwerage) {
                            // Average is the integer sum divided by the report count, truncated
                            // toward zero. For example, -256 over 3 reports gives -85. The count
                            // is at least 1 because a point only gets tech 1 with GSM reports.
                            int avarageGsmRssi = point.getGsmRssi() / point.getGsmRepNum();
                            color = CellTools.getRssiColorThemed(this, 1, avarageGsmRssi, 1);
                        } else {
                            int worstGsmRssi = point.getGsmRssiWorst();
                            color = CellTools.getRssiColorThemed(this, 1, worstGsmRssi, 1);
                        }
                    } else {
                        color = AppThemeUtils.getThemeColor(this, R.attr.colorGsm);
                    }
                    break;
                case 2:
                    if (!mCheckBoxMap2.isChecked()) return;
                    if (isMapSignalStrength) {
                        if (isAwerage) {
                            int avarageWcdmaRssi = point.getWcdmaRssi() / point.getWcdmaRepNum();
                            color = CellTools.getRssiColorThemed(this, 2, avarageWcdmaRssi, 1);
                        } else {
                            int worstWcdmaRssi = point.getWcdmaRssiWorst();
                            color = CellTools.getRssiColorThemed(this, 2, worstWcdmaRssi, 1);
                        }
                    } else {
                        color = AppThemeUtils.getThemeColor(this, R.attr.colorWcdma);
                    }
                    break;
                case 3:
                    if (!mCheckBoxMap3.isChecked()) return;
                    if (isMapSignalStrength) {
                        if (isAwerage) {
                            int avarageLteRsrp = point.getLteRsrp() / point.getLteRepNum();
                            color = CellTools.getRssiColorThemed(this, 3, avarageLteRsrp, 1);
                        } else {
                            int worstLteRsrp = point.getLteRsrpWorst();
                            color = CellTools.getRssiColorThemed(this, 3, worstLteRsrp, 1);
                        }
                    } else {
                        color = AppThemeUtils.getThemeColor(this, R.attr.colorLteRssi);
                    }
                    break;
                case 4:
                    if (!mCheckBoxMap2.isChecked()) return;
                    if (isMapSignalStrength) {
                        if (isAwerage) {
                            int avarageCdmaRssi = point.getCdmaRssi() / point.getCdmaRepNum();
                            color = CellTools.getRssiColorThemed(this, 4, avarageCdmaRssi, 1);
                        } else {
                            int worstCdmaRssi = point.getCdmaRssiWorst();
                            color = CellTools.getRssiColorThemed(this, 4, worstCdmaRssi, 1);
                        }
                    } else {
                        color = AppThemeUtils.getThemeColor(this, R.attr.colorWcdma);
                    }
                    break;
                case 5:
                    if (!mCheckBoxMap4.isChecked()) return;
                    if (isMapSignalStrength) {
                        if (isAwerage) {
                            int averageNrRsrp = point.getNrRsrp() / point.getNrRepNum();
                            color = CellTools.getRssiColorThemed(this, 5, averageNrRsrp, 1);
                        } else {
                            int worstNrRsrp = point.getNrRsrpWorst();
                            color = CellTools.getRssiColorThemed(this, 5, worstNrRsrp, 1);
                        }
                    } else {
                        color = AppThemeUtils.getThemeColor(this, R.attr.colorNrRssi);
                    }
                    break;
                // Mixed points use the MIX color in both modes, since no single signal scale
                // applies.
                case 10:
                    if (isMapSignalStrength) {
                        color = AppThemeUtils.getThemeColor(this, R.attr.colorMix);
                    }
                    else {
                        color = AppThemeUtils.getThemeColor(this, R.attr.colorMix);
                    }
                    break; // MIX
                default:
                    break;
            }

            // draw accuracy circle
            double radius = mMapPoints.get(i).getAccuracy();
            // The circle radius is the point's averaged accuracy, in meters.
            LatLng latLng = mMapPoints.get(i).getLatLng();
            // Below zoom 19 circles are drawn only for the last point, which keeps the zoomed-out
            // view readable; the other points get arrows only.
            if (mMap.getCameraPosition().zoom > 18 || i == mMapPoints.size() - 1) {
                // in this case it is one report or i = last index
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(radius)
                        .strokeWidth(5)
                        .strokeColor(color)
                        .fillColor(color & 0x40FFFFFF);
                mMap.addCircle(circleOptions);
            }
            // The last point has no next point, so it gets no arrow.
            if (i + 1 < mMapPoints.size()) {
                LatLng next = mMapPoints.get(i + 1).getLatLng();
                float[] result = new float[2];
                Location.distanceBetween(latLng.latitude, latLng.longitude,
                        next.latitude, next.longitude, result);
                // Location.distanceBetween puts the initial bearing toward the next point in
                // result[1]. The arrow is a four-corner polygon: the point itself, corners at
                // bearing +240° and +120° at one third of the size, and the tip at the bearing
                // itself at one half.
                if (mMap.getCameraPosition().zoom > 18) {
                    LatLng current = mMapPoints.get(i).getLatLng();
                    LatLng p1 = getPointLatLng(current, result[1], radius / 3.0, 240);
                    LatLng p2 = getPointLatLng(current, result[1], radius / 2.0, 0);
                    LatLng p3 = getPointLatLng(current, result[1], radius / 3.0, 120);
                    PolygonOptions options = new PolygonOptions()
                            .add(current).add(p1).add(p2).add(p3)
                            .strokeColor(color)
                            .strokeWidth(0)
                            .fillColor(color);

                    mMap.addPolygon(options);
                }
                else {
                    // distance in meters depending on zoom
                    double mRadius = 2500000 / Math.pow(2.0, mMap.getCameraPosition().zoom);
                    // Below zoom 19, the arrow size follows zoom instead of accuracy: 2,500,000 /
                    // 2^zoom meters, about 76 m at zoom 15, so the tip reaches about 38 m.
                    LatLng current = mMapPoints.get(i).getLatLng();
                    LatLng p1 = getPointLatLng(current, result[1], mRadius / 3.0, 240);
                    LatLng p2 = getPointLatLng(current, result[1], mRadius / 2.0, 0);
                    LatLng p3 = getPointLatLng(current, result[1], mRadius / 3.0, 120);
                    PolygonOptions options = new PolygonOptions()
                            .add(current).add(p1).add(p2).add(p3)
                            .strokeColor(color)
                            .strokeWidth(0)
                            .fillColor(color);
                    mMap.addPolygon(options);
                }

            }
        }
    }

    /**
     * Approximate point at a given distance and bearing from the center
     * @param center - center LatLng of the circle
     * @param startBearing - bearing at circle
     * @param distance - distance from circle center in meters
     * @param shift - shift from point calculated from bearing
     * @return LatLng of the point
     */
    private LatLng getPointLatLng(LatLng center, float startBearing, double distance, double shift) {
        // about 111111 meters per degree of latitude
        double delta = distance / 111111.0;
        // Compass bearing in degrees, turned into radians with the shift added. 0 points north
        // (latitude grows) and 90 points east (longitude grows).
        double bearing = (shift + startBearing) / 180.0 * Math.PI;
        // The longitude offset is divided by cos(latitude) because a degree of longitude shrinks
        // toward the poles. For example, 111.111 m east is 0.001° at the equator but 0.002° at
        // latitude 60.
        return new LatLng(Math.cos(bearing) * delta + center.latitude,
                delta * Math.sin(bearing) / Math.cos(center.latitude / 180.0 * Math.PI) + center.longitude);
    }

    /**
     * Groups reports of the loaded session into a new list of map points.
     * A report starts a new point if it is far enough from the last point (see canBeResolved),
     * otherwise it is merged into the last point.
     * Then the technology of each point is set
     */
    private void calculatePoints() {

        // Builds a fresh list each run, so the list currently drawn through mMapPoints is never
        // changed mid-calculation.
        if (mMapPoints != null) {
            mCalcPoints = new ArrayList<>();
            // Reports are processed in session order; each one either starts a new point or merges
            // into the most recent point only.
            for(Report report : mDataController.getSafeAllSessionReports()) {
                // Only reports whose location passes isLocationOk with these limits are mapped.
                if (report != null && report.isLocationOk(10000, mSettings.getNetLocationPrecision())){
                    // Accuracy must be positive and below 5000 m; the positive bound also keeps
                    // modifyMapPoint from dividing by zero.
                    if (report.getAccur() > 0 && report.getAccur() < 5000) {

                        // Reports with no technology code for the active SIM (-1) are skipped.
                        if (report.getTech(mActiveSim) != -1) {

                            if (mCalcPoints.size() == 0) {
                                addNewMapPoint(report);
                            } else {

                                MapPoint point = mCalcPoints.get(mCalcPoints.size() - 1);
                                // A report farther from the last point than the larger of the two
                                // accuracies starts a new point; a nearer one is averaged into it.
                                if (canBeResolved(report, point)) {
                                    addNewMapPoint(report);
                                } else {
                                    MapPoint mPoint = modifyMapPoint(report, point);
                                    mCalcPoints.set(mCalcPoints.size() - 1, mPoint);
                                }
                            }
                        }
                    }
                }
            }

            //add for each Map point integer number of tech by parsing values of map point

            if (mCalcPoints.size() > 0) {

                // A point is marked as one technology only when all its reports are of that
                // technology; otherwise it is MIX (10). Since the per-technology counts never
                // exceed the total, at most one of the checks below can match.
                for (int i = 0; i < mCalcPoints.size(); i++){
                    MapPoint point = mCalcPoints.get(i);
                    // Replaces the technology set by addNewMapPoint, which described only the
                    // point's first report.
                    mCalcPoints.get(i).setTech(10); //this is a mix
                    if (point.getRepNumber() == point.getGsmRepNum())
                        mCalcPoints.get(i).setTech(1); //gsm
                    if (point.getRepNumber() == point.getWcdmaRepNum())
                        mCalcPoints.get(i).setTech(2); //wcdma
                    if (point.getRepNumber() == point.getLteRepNum())
                        mCalcPoints.get(i).setTech(3); //lte
                    if (point.getRepNumber() == point.getCdmaRepNum())
                        mCalcPoints.get(i).setTech(4); //cdma
                    if (point.getRepNumber() == point.getNrRepNum())
                        mCalcPoints.get(i).setTech(5); //NR
                }
            }
        }
    }

    /**
     * checks if report is far enough from point to start a new map point
     *
     * @param report incoming parameter report
     * @param point last map point calculated so far
     * @return true if the distance between report and point exceeds the larger accuracy, otherwise false
     */
    private boolean canBeResolved(Report report, MapPoint point) {
        // take the larger accuracy of the two
        double tempAcc = 0;
        // The larger of the two accuracies is used as the merge radius.
        if (report.getAccur() > point.getAccuracy()) tempAcc = report.getAccur();
        else tempAcc = point.getAccuracy();
        // Absolute coordinate differences in degrees; their squared half-angle sines feed the
        // haversine formula below.
        double deltaLatitude = Math.abs(report.getLat() - point.getLatLng().latitude);
        double deltaLongitude = Math.abs(report.getLong() - point.getLatLng().longitude);
        // first angle between latitudes
        double firstAngle = Math.pow(Math.sin(deltaLatitude * Math.PI / 180 / 2), 2);
        // second angle between longitudes
        double secondAngle = Math.pow(Math.sin(deltaLongitude * Math.PI / 180 / 2), 2);
        // Haversine term: sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2).
        double angleCenter = firstAngle + Math.cos(report.getLat() * Math.PI / 180)
                * Math.cos(point.getLatLng().latitude * Math.PI / 180) * secondAngle;
        // Distance = 2R·asin(√a), written with the Earth's diameter. For example, a pure 0.001°
        // latitude step gives about 111 m.
        double distanceCenter = Math.asin(Math.sqrt(angleCenter)) /*radians*/ * 12742000 /*Earth diameter, m*/;

        // For example, accuracies of 50 m and 80 m with 111 m between the points give 80 < 111, so
        // a new point is started.
        return tempAcc < distanceCenter;
    }

    /**
     * calculates new MapPoint
     * @param report report to add to the point
     * @param point to be modifyed by report
     * @return modifyed point
     */
    private MapPoint modifyMapPoint(Report report, MapPoint point) {
        // calculate middle center with coefficient
        // coefficient accounts influence of Accuracy
        double coefficient = point.getAccuracy() / report.getAccur();
        // Weighted mean in which the existing point counts once per merged report and the new
        // report counts coefficient², where the coefficient is point accuracy divided by report
        // accuracy, so more precise reports pull harder. For example, a point at accuracy 20 with
        // 3 reports and a report at accuracy 10 give coefficient 2, so lat = (lat·3 + rlat·4) / 7.
        double latitude = (point.getLatLng().latitude * point.getRepNumber() +
                report.getLat() * coefficient * coefficient) /
                (point.getRepNumber() + coefficient * coefficient);
        double longitude = (point.getLatLng().longitude * point.getRepNumber() +
                                    report.getLong() * coefficient * coefficient) /
                                    (point.getRepNumber() + coefficient * coefficient);
        // Accuracy is blended with the same weights; in the example, (20·3 + 10·4) / 7 ≈ 14.3 m.
        double tempAccuracy = (point.getAccuracy() * point.getRepNumber() +
                report.getAccur() * coefficient * coefficient) /
                (point.getRepNumber() + coefficient * coefficient);
        point.setLatLng(new LatLng(latitude, longitude));
        point.setAccuracy(tempAccuracy);
        // Total count increases by one whatever the technology, so mixed points get a total larger
        // than any single technology's count.
        point.setRepNumber(point.getRepNumber() + 1);
        // Adds the report to its technology's count and running sum, and keeps the minimum, since
        // lower is worse, as that technology's worst value.
        int mTech = report.getTech(mActiveSim);
        switch (mTech){
            case 1: //gsm
                point.setGsmRepNum(point.getGsmRepNum() + 1);
                point.setGsmRssi(point.getGsmRssi() + report.getRssi(mActiveSim));
                point.setGsmRssiWorst(point.getGsmRssiWorst() < report.getRssi(mActiveSim) ?
                        point.getGsmRssiWorst() : report.getRssi(mActiveSim));
                break;
            case 2: //wcdma
                point.setWcdmaRepNum(point.getWcdmaRepNum() + 1);
                point.setWcdmaRssi(point.getWcdmaRssi() + report.getRssi(mActiveSim));
                point.setWcdmaRssiWorst(point.getWcdmaRssiWorst() < report.getRssi(mActiveSim) ?
                        point.getWcdmaRssiWorst() : report.getRssi(mActiveSim));
                break;
            case 3: //lte
                point.setLteRepNum(point.getLteRepNum() + 1);
                point.setLteRsrp(point.getLteRsrp() + report.getRssi(mActiveSim));
                point.setLteRsrpWorst(point.getLteRsrpWorst() < report.getRssi(mActiveSim) ?
                        point.getLteRsrpWorst() : report.getRssi(mActiveSim));
                break;
            case 4: //cdma
                point.setCdmaRepNum(point.getCdmaRepNum() + 1);
                point.setCdmaRssi(point.getCdmaRssi() + report.getRssi(mActiveSim));
                point.setCdmaRssiWorst(point.getCdmaRssiWorst() < report.getRssi(mActiveSim) ?
                        point.getCdmaRssiWorst() : report.getRssi(mActiveSim));
                break;
            case 5: //NR
                // Integer.MAX_VALUE marks a missing CSI-RSRP, and SS-RSRP is used instead; the
                // same rule applies in addNewMapPoint.
                int mRsrp;
                // use SS-RSRP when CSI-RSRP is unavailable
                if (report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE)
                    mRsrp = report.getSsRsrp(mActiveSim);
                else
                    mRsrp = report.getCsiRsrp(mActiveSim);
                point.setNrRepNum(point.getNrRepNum() + 1);
                point.setNrRsrp(point.getNrRsrp() + mRsrp);
                point.setNrRsrpWorst(point.getNrRsrpWorst() < mRsrp ?
                        point.getNrRsrpWorst() : mRsrp);
                break;
        }
        return point;
    }

    /**
     * Add new map point with one report.
     * @param report
     */
    private void addNewMapPoint(Report report) {
        // Starts a point at the report's own position and accuracy, holding one report.
        MapPoint point = new MapPoint();
        point.setLatLng(new LatLng(report.getLat(), report.getLong()));
        point.setAccuracy(report.getAccur());
        // Provisional technology; calculatePoints overwrites it after all reports are grouped.
        point.setTech(report.getTech(mActiveSim));
        // The start report and time are what the tap dialogs show and what showAreaDetails opens.
        point.setStartReport(report.getReport());
        point.setStartTime(report.getSysTime());
        point.setRepNumber(1);
        int rsrp;
        // Seeds the count, sum and worst value for the report's technology; the sum and the worst
        // start as the same single value.
        switch (report.getTech(mActiveSim)) {
            case 1: //GSM
                point.setGsmRepNum(1);
                point.setGsmRssi(report.getRssi(mActiveSim));
                point.setGsmRssiWorst(report.getRssi(mActiveSim));
                break;
            case 2: //WCDMA
                point.setWcdmaRepNum(1);
                point.setWcdmaRssi(report.getRssi(mActiveSim));
                point.setWcdmaRssiWorst(report.getRssi(mActiveSim));
                break;
            case 3: //LTE
                point.setLteRepNum(1);
                point.setLteRsrp(report.getRssi(mActiveSim));
                point.setLteRsrpWorst(report.getRssi(mActiveSim));
                break;
            case 4: //CDMA
                point.setCdmaRepNum(1);
                point.setCdmaRssi(report.getRssi(mActiveSim));
                point.setCdmaRssiWorst(report.getRssi(mActiveSim));
                break;
            case 5: //NR
                if (report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE)
                    rsrp = report.getSsRsrp(mActiveSim);
                else rsrp = report.getCsiRsrp(mActiveSim);
                point.setNrRepNum(1);
                point.setNrRsrp(rsrp);
                point.setNrRsrpWorst(rsrp);
                break;
        }
        // Always appends to mCalcPoints, which calculatePoints has just reset.
        mCalcPoints.add(point);
    }


    /**
     * finds map points near the clicked position and offers to show their details
     *
     * @param latLng LatLng position where user click on map
     */
    private void findAndLoadSegment(LatLng latLng) {
        // need to figurate out what report is in area.
        // List of qualified points
        ArrayList<Integer> qualifedList = new ArrayList<>();
        // Cleared together so that these lists and qualifedList stay aligned by position.
        mReportCounts.clear();
        mReportTimes.clear();
        double zoom = mMap.getCameraPosition().zoom;
        // Above zoom 18 a point matches when the tap falls inside its accuracy circle, which is
        // what is drawn at that zoom.
        if (zoom > 18) {
            // choose points whose accuracy circle contains the clicked position
            for (int i = 0; i < mMapPoints.size(); i++) {
                double radius = mMapPoints.get(i).getAccuracy();
                LatLng point = mMapPoints.get(i).getLatLng();
                float[] result = new float[1];
                Location.distanceBetween(point.latitude, point.longitude,
                        latLng.latitude, latLng.longitude, result);
                // Points are matched whatever the technology filters show, and possibly including
                // points that grouping left undrawn.
                if (radius > result[0]) {
                    // All three lists get an entry together, keeping them aligned.
                    qualifedList.add(mMapPoints.get(i).getStartReport());
                    mReportCounts.add(mMapPoints.get(i).getRepNumber());
                    mReportTimes.add(mMapPoints.get(i).getStartTime());
                }
            }
        } else {
            // choose points within a radius of 2500000 / 2^zoom meters from the clicked position
            double radius = 2500000 / Math.pow(2.0, zoom);
            // Below zoom 19 the tap radius is fixed by zoom, for example about 610 m at zoom 12,
            // matching the arrow scale used in addCircle.
            for (int i = 0; i < mMapPoints.size(); i++) {
                LatLng point = mMapPoints.get(i).getLatLng();
                float[] result = new float[1];
                Location.distanceBetween(point.latitude, point.longitude,
                        latLng.latitude, latLng.longitude, result);
                if (radius > result[0]) {
                    qualifedList.add(mMapPoints.get(i).getStartReport());
                    mReportCounts.add(mMapPoints.get(i).getRepNumber());
                    mReportTimes.add(mMapPoints.get(i).getStartTime());
                }
            }
        }
        // One match asks for confirmation, showing its report count; several matches open a list,
        // and no match does nothing.
        if (qualifedList.size() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.details_dialog_header));
            builder.setMessage(getString(R.string.details_dialog_part1) + " " +
                    String.valueOf(mReportCounts.get(0)) + ". " + getString(R.string.ditails_dialog_part2));
            builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The start report id of the only match is what the details screen receives.
                    showAreaDetails(qualifedList.get(0));
                }
            })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            builder.setCancelable(true);
            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
        }
        if (qualifedList.size() > 1) {
            chooseSegment(qualifedList);
        }
    }

    /**
     * Opens FragmentsActivity with a fragment type, a caller code and the start report id as
     * extras.
     */
    private void showAreaDetails(int startReport) {
        Intent intent = new Intent(getApplicationContext(), FragmentsActivity.class);
        intent.putExtra("ru.draritix.netmonitorpro.fragment_type", 3);
        intent.putExtra("ru.draritix.netmonitorpro.caller", 2);
        intent.putExtra("ru.draritix.netmonitorpro.id", startReport);
        startActivity(intent);
    }

    /**
     * Shows the matched points in a list dialog; choosing a row opens that point's details.
     */
    private void chooseSegment(ArrayList<Integer> mReports) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View convertView = layoutInflater.inflate(R.layout.dialog_map_details, null);
        mAlertDialog.setView(convertView);
        final ListView listView = convertView.findViewById(R.id.dialog_map_details_listView_areas);
        // Rows are start report ids; the adapter takes time and count from the parallel lists at
        // the same position.
        listView.setAdapter(new DialogViewAdapter(mReports));
        mAlertDialog.setTitle(R.string.map_area_dialog);
        mAlertDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //for now do nothing
            }
        });
        // Kept in a field so that a row click in the adapter can dismiss it before opening
        // details.
        detailsDialog = mAlertDialog.create();
        detailsDialog.show();
    }

    /**
     * Inner class because it reads mReportTimes and mReportCounts and calls showAreaDetails from
     * the activity.
     */
    private class DialogViewAdapter extends ArrayAdapter<Integer> {

        public DialogViewAdapter(List<Integer> mReports) {
            // Resource id 0 is never used because getView inflates its own row layout.
            super(getApplicationContext(), 0, mReports);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_map_details_list_item, null);
            }
            TextView time = convertView.findViewById(R.id.dialog_map_details_listView_item_startTime);
            TextView reports = convertView.findViewById(R.id.dialog_map_details_listView_item_reports);
            DateFormat formatter = DateFormat.getTimeInstance();
            // DateFormat.format accepts a Long as epoch milliseconds and shows only the time of
            // day.
            time.setText(formatter.format(mReportTimes.get(position)));
            reports.setText(Integer.toString(mReportCounts.get(position)));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the list dialog before opening the chosen point's details.
                    if (detailsDialog != null) detailsDialog.dismiss();
                    showAreaDetails(getItem(position));
                }
            });
            return convertView;
        }
    }
}
