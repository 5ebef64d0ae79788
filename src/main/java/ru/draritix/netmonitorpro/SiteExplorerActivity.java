/*
 * Shows a map of cell sites for one MCC/MNC and lets the user tap a site to list its cells.
 * onCreate reads the starting region, operator code, measurement report and serving cell from the
 * launching intent, sets up the legend, checkboxes and buttons, and requests the map
 * asynchronously. onMapReady then positions the camera and registers the listeners. Each time the
 * camera settles, setMapData draws the sites inside the visible bounds into an off-screen bitmap
 * on a background task, then puts that bitmap on the map as a single ground overlay and keeps the
 * drawn records in mBtsRecords. A tap searches those records for the nearest site, gathers every
 * cell with the same site name, and shows them in a details dialog that can be sent by email. A
 * site returned from the search screen recentres the camera.
 */
package ru.draritix.netmonitorpro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;
import ru.draritix.netmonitorpro.utils.SiteFilter;
import ru.draritix.netmonitorpro.utils.SiteFilterBuilder;
import ru.draritix.netmonitorpro.utils.SiteTools;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) at the end of onCreate delivers the map
 * to onMapReady.
 */
public class SiteExplorerActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "SiteExplorerActivity";

    /**
     * Request code passed to startActivityForResult for the search screen; onActivityResult acts
     * only on results that carry this code.
     */
    private static final int REQUEST_CODE_SEARCH_SITE = 432;

    /**
     * Intent extra keys read in onCreate; the search button also sends MCC_MNC, REPORT and
     * BTS_RECORD on to SearchSiteActivity.
     */
    public static final String VISIBLE_REGION = "VisibleRegion";
    public static final String MCC_MNC = "CurrentMccMnc";
    public static final String REPORT = "SelectedReport";
    public static final String BTS_RECORD = "ServingBts";

    private FrameLayout mProgressContainer;
    private ProgressBar mProgressBar;
    private RelativeLayout mRelativeLayoutMap;

    /**
     * Assigned in onMapReady and stays null until then, so every handler that touches the map
     * checks it first.
     */
    private GoogleMap mMap;
    private SupportMapFragment mSupportMapFragment;
    /**
     * Set only after onMapReady has moved the camera; button handlers and draw completion test it
     * together with mMap.
     */
    private boolean isMapReady = false;

    private ScaleBar mScaleBar;
    private VisibleRegion mVisibleRegion;
    /**
     * Remains 0 until the first camera-idle event stores the real zoom, so setMapData draws
     * nothing before then because it needs at least 11.5.
     */
    private float mZoom;
    /**
     * Starts at 1x1 so the first real draw always finds a size mismatch and replaces it with a
     * bitmap the size of the map in pixels.
     */
    private Bitmap mBmpMapOverlay = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * Draws into mBmpMapOverlay; both are always replaced together in setMapData.
     */
    private Canvas mMapOverlayCanvas = new Canvas(mBmpMapOverlay);
    /**
     * The ground overlay added by the latest completed draw; mMap.clear() removes it before the
     * next one is added.
     */
    private GroundOverlay mMapOverlay;
    /**
     * True from a draw task's onPreExecute until that task completes, or until it is cancelled
     * while still the current task.
     */
    private boolean isMapUpdating = false;
    /**
     * The most recently started draw task; onCancelled compares itself with this field so that an
     * older cancelled task does not reset the state of a newer one.
     */
    private AsyncTask<Object, Void, Object[]> mDrawSitesTask;

    private SiteExplorerActivity mActivity;
    private Context mAppContext;
    private SiteTools mSiteTools;
    /**
     * A GoogleMap map type constant, loaded from Settings and switched by the map type button.
     */
    private int mMapType;
    private ImageButton mMapTypeButton;
    private ImageButton mSearchButton;
    private ImageButton mMapSignalButton;
    private ImageButton mMapAverageWorstButton;
    private ImageButton mMapInfoButton;

    /**
     * Holds the technology combination from the checkboxes; it is passed to SiteTools.drawCells on
     * every draw.
     */
    private SiteFilter mSiteFilter;
    private CellDataProcessor mCellDataProcessor;

    private Settings mSettings;
    private DataController mDataController;
    /**
     * Encodes MCC * 1000 + MNC. It is 0 when the intent lacks the extra, and that value turns
     * drawing off in setMapData.
     */
    private int mMccMnc;
    private Report mReport;
    private BtsRecord mServingBtsRecord;
    /**
     * Stays null unless the report has a usable GPS fix; it is used for the initial camera target
     * and for the report dot.
     */
    private LatLng mCurrentPoint;
    /**
     * Stays null unless the serving cell has known coordinates; it is used as the camera fallback
     * and as the far end of the serving line.
     */
    private LatLng mServingCellPoint;
    private int mActiveSim;

    private CheckBox mCheckBoxMap1;
    private TextView mTextViewMapChBox1;
    private CheckBox mCheckBoxMap2;
    private TextView mTextViewMapChBox2;
    private CheckBox mCheckBoxMap3;
    private TextView mTextViewMapChBox3;
    private CheckBox mCheckBoxMap4;
    private TextView mTextViewMapChBox4;
    /**
     * Holds the records fetched by the last completed draw; processOnMapClick searches only this
     * list.
     */
    private ArrayList<BtsRecord> mBtsRecords = new ArrayList<>();

    private TextView mTextViewMapLegendColor0;
    private TextView mTextViewMapLegendValue0;
    private TextView mTextViewMapLegendColor1;
    private TextView mTextViewMapLegendValue1;
    private TextView mTextViewMapLegendColor2;
    private TextView mTextViewMapLegendValue2;
    private TextView mTextViewMapLegendColor3;
    private TextView mTextViewMapLegendValue3;
    private TextView mTextViewMapLegendColor4;
    private TextView mTextViewMapLegendValue4;

    private boolean isMapSignalStrength;

    /**
     * A mixed list of String section headers and ReportDetails rows. getSiteDetails fills it,
     * showSiteDetails removes its first entry, and the adapter and email text read what remains.
     */
    private List<Object> mDetailsItems = new ArrayList<>();
    private DetailsDialogViewAdapter mDetailsAdapter;

    /**
     * mDetailsDialog holds the site details dialog; detailsDialog holds the area chooser, which a
     * row click in DialogViewAdapter dismisses.
     */
    private AlertDialog mDetailsDialog;
    private AlertDialog detailsDialog;

    private static final String MAP_TYPE = "Map type";
    private static final String MAP_CONTENT = "Map content";
    /**
     * Bundle key under which onSaveInstanceState stores isAwerage and onCreate reads it back.
     */
    private static final String MAP_AVERAGE_WORST = "Average or worst";
    private boolean isAwerage;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(MAP_AVERAGE_WORST, isAwerage);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);

        if (savedInstanceState == null) {
            isAwerage = mSettings.isAverage();
        } else {
            isAwerage = savedInstanceState.getBoolean(MAP_AVERAGE_WORST);
        }

        mMapType = mSettings.getMapType();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDataController != null) mDataController.cancelLoadWholeSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActivity = this;
        mAppContext = getApplicationContext();
        mSettings = Settings.getInstance(mAppContext);

        // Set dark or light theme and show activity
        AppThemeUtils.onActivityCreateSetTheme(this, mSettings.getTheme());
        setContentView(R.layout.activity_site_explorer);

        View rootView = findViewById(R.id.activity_site_explorer_root);
        // Applies the system bar insets as margins on the root view so the map and controls stay
        // clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets as margins to the view.
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            view.setLayoutParams(mlp);

            // Return CONSUMED if you don't want the window insets to keep passing down
            // to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        mSiteTools = SiteTools.getInstance(getApplicationContext());

        float size = 10; // Site vector size, dp
        // Prepares the site symbols once at 10 dp so that each later drawCells call can reuse
        // them.
        mSiteTools.prepareScaledBitmaps(size);

        // Site filter
        mSiteFilter = new SiteFilterBuilder().createSiteFilter();

        mActiveSim = mSettings.getActiveSim();


        // After recreation, the flag comes from the saved bundle; on a fresh start it comes from
        // the stored setting.
        if (savedInstanceState == null) {
            isAwerage = mSettings.isAverage();
        } else {
            isAwerage = savedInstanceState.getBoolean(MAP_AVERAGE_WORST);
        }

        mMapType = mSettings.getMapType();

        Intent intent = getIntent();
        // Any of these extras may be absent. The Parcelable fields then become null and mMccMnc
        // becomes 0, which keeps the map empty of sites.
        mVisibleRegion = intent.getParcelableExtra(VISIBLE_REGION);
        mMccMnc = intent.getIntExtra(MCC_MNC, 0);
        mReport = intent.getParcelableExtra(REPORT);

        mServingBtsRecord = intent.getParcelableExtra(BTS_RECORD);
        mServingCellPoint = null;
        // Double.MAX_VALUE marks an unknown coordinate in BtsRecord, so a serving cell without a
        // position gets no point.
        if (mServingBtsRecord != null && mServingBtsRecord.getCellLat() != Double.MAX_VALUE && mServingBtsRecord.getCellLong() != Double.MAX_VALUE) {
            mServingCellPoint = new LatLng(mServingBtsRecord.getCellLat(), mServingBtsRecord.getCellLong());
        }

        mCurrentPoint = null;
        // A report point is accepted only with a positive GPS value and coordinates that are
        // neither MAX_VALUE nor exactly 0, so a 0,0 fix counts as missing.
        if (mReport != null && mReport.getGps() > 0 && mReport.getLat() != Double.MAX_VALUE && mReport.getLong() != Double.MAX_VALUE && mReport.getLat() != 0 && mReport.getLong() != 0) {
            mCurrentPoint = new LatLng(mReport.getLat(), mReport.getLong());
        }

        mDataController = DataController.getInstance();
        mCellDataProcessor = CellDataProcessor.getInstance(getApplicationContext());

        mProgressBar = findViewById(R.id.activity_site_explorer_progressBar);
        // mutate() gives this progress bar its own drawable, so the accent tint does not spread to
        // other users of the shared drawable.
        mProgressBar.getIndeterminateDrawable().mutate().setColorFilter(AppThemeUtils.getThemeColor(this, R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
        mProgressContainer = findViewById(R.id.activity_site_explorer_progressContainer);
        // Hidden until a draw task's onPreExecute shows it.
        mProgressContainer.setVisibility(View.INVISIBLE);

        mRelativeLayoutMap = findViewById(R.id.activity_site_explorer_root);

        // The scale bar is sized to its bar length plus horizontal offsets on both sides, and to
        // its text height plus vertical offsets. It is pinned to the right edge just above the
        // legend.
        mScaleBar = new ScaleBar(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (mScaleBar.getXdpi() + mScaleBar.getXOffset() * 2), (int) (mScaleBar.getYOffset() * 2 + mScaleBar.getTextSize()));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.activity_site_explorer_linear_legend);
        mScaleBar.setLayoutParams(layoutParams);
        mRelativeLayoutMap.addView(mScaleBar);

        // Map legend
        mTextViewMapLegendColor0 = findViewById(R.id.activity_site_explorer_legend0_color);
        mTextViewMapLegendValue0 = findViewById(R.id.activity_site_explorer_legend0_value);
        mTextViewMapLegendColor1 = findViewById(R.id.activity_site_explorer_legend1_color);
        mTextViewMapLegendValue1 = findViewById(R.id.activity_site_explorer_legend1_value);
        mTextViewMapLegendColor2 = findViewById(R.id.activity_site_explorer_legend2_color);
        mTextViewMapLegendValue2 = findViewById(R.id.activity_site_explorer_legend2_value);
        mTextViewMapLegendColor3 = findViewById(R.id.activity_site_explorer_legend3_color);
        mTextViewMapLegendValue3 = findViewById(R.id.activity_site_explorer_legend3_value);
        mTextViewMapLegendColor4 = findViewById(R.id.activity_site_explorer_legend4_color);
        mTextViewMapLegendValue4 = findViewById(R.id.activity_site_explorer_legend4_value);
        // Fills the legend swatches from theme colours, so they follow the light or dark theme set
        // above.
        setMapLegend();

        // Checkboxes
        mCheckBoxMap1 = findViewById(R.id.activity_site_explorer_checkBox1);
        mTextViewMapChBox1 = findViewById(R.id.activity_site_explorer_checkBox1_value);
        mCheckBoxMap2 = findViewById(R.id.activity_site_explorer_checkBox2);
        mTextViewMapChBox2 = findViewById(R.id.activity_site_explorer_checkBox2_value);
        mCheckBoxMap3 = findViewById(R.id.activity_site_explorer_checkBox3);
        mTextViewMapChBox3 = findViewById(R.id.activity_site_explorer_checkBox3_value);
        mCheckBoxMap4 = findViewById(R.id.activity_site_explorer_checkBox4);
        mTextViewMapChBox4 = findViewById(R.id.activity_site_explorer_checkBox4_value);
        // Starts with every technology box checked.
        setCheckBoxAndText();

        mMapInfoButton = findViewById(R.id.activity_site_explorer_button_info);
        // Resolved once here and captured by the info button listener below.
        final int colorSnackbar = AppThemeUtils.getThemeColor(this, R.attr.colorPrimaryDark);

        mMapTypeButton = findViewById(R.id.activity_site_explorer_button_map_type);
        mMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between normal and hybrid only. Any other type, including one loaded
                // from Settings, goes to normal on the first press. The choice is stored so that
                // the next start uses it.
                if (mMap != null && isMapReady) {
                    if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mMapType = GoogleMap.MAP_TYPE_HYBRID;
                        // Save changes in Settings
                        mSettings.setMapType(mMapType);
                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMapType = GoogleMap.MAP_TYPE_NORMAL;
                        // Save changes in Settings
                        mSettings.setMapType(mMapType);
                    }
                }
            }
        });

        mSearchButton = findViewById(R.id.activity_site_explorer_button_search);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site search with the same operator, report and serving cell; a chosen
                // site comes back through onActivityResult.
                Intent intent = new Intent(mActivity, SearchSiteActivity.class);
                intent.putExtra(SiteExplorerActivity.MCC_MNC, mMccMnc);
                intent.putExtra(SiteExplorerActivity.REPORT, mReport);
                intent.putExtra(SiteExplorerActivity.BTS_RECORD, mServingBtsRecord);
                startActivityForResult(intent, REQUEST_CODE_SEARCH_SITE);
            }
        });

        // Listener for checkboxes: GSM = 1, (W)CDMA = 2, LTE = 4, NR = 8
        View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ORs together the SiteFilter bit of each checked box; unchecking all four gives
                // 0.
                int techCombination = 0;
                if (mCheckBoxMap1.isChecked()) techCombination |= SiteFilter.TECH_GSM;
                if (mCheckBoxMap2.isChecked()) techCombination |= SiteFilter.TECH_W_CDMA;
                if (mCheckBoxMap3.isChecked()) techCombination |= SiteFilter.TECH_LTE;
                if (mCheckBoxMap4.isChecked()) techCombination |= SiteFilter.TECH_NR;

                // Builds a filter if none exists, otherwise updates the existing one in place,
                // then redraws so the change shows at once.
                if (mSiteFilter == null) {
                    SiteFilterBuilder siteFilterBuilder = new SiteFilterBuilder();
                    mSiteFilter = siteFilterBuilder.setTechCombination(techCombination).createSiteFilter();
                } else {
                    mSiteFilter.setTechCombination(techCombination);
                }
                setMapData(false, true, mSiteFilter);
            }
        };

        mCheckBoxMap1.setOnClickListener(checkBoxClickListener);
        mCheckBoxMap2.setOnClickListener(checkBoxClickListener);
        mCheckBoxMap3.setOnClickListener(checkBoxClickListener);
        mCheckBoxMap4.setOnClickListener(checkBoxClickListener);

        mMapInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the combined code, for example 310260 into MCC 310 and MNC 260.
                int mnc = mMccMnc % 1000; // get MNC from MCCMNC
                int mcc = mMccMnc / 1000; // get MCC from MCCMNC

                // An indefinite Snackbar stays until dismissed; the OK action has an empty handler
                // because pressing a Snackbar action dismisses it anyway.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_site_explorer_root),
                        "MCC MNC: " + mcc + " " + mnc, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(colorSnackbar); // change Snackbar's background color;
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                // Allows the text to wrap onto up to five lines instead of being cut off.
                textView.setMaxLines(5); // show multiline
                snackbar.show();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The map arrives later in onMapReady; nothing that needs mMap may run before that.
        mSupportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fragment_site_explorer_maps);
        mSupportMapFragment.getMapAsync(this);
    }

    /**
     * Chooses the bottom-align icon when isClicked is true and the centre icon otherwise. The icon
     * is tinted with the accent colour when selected, or white at reduced alpha when not.
     */
    private void setButtonColorAlphaAndImage(ImageButton imageButton, boolean isSelected, boolean isClicked) {
        if (isClicked) {
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_vertical_align_bottom_black_36dp));
            if (isSelected) {
                drawable.mutate().setColorFilter(AppThemeUtils.getThemeColor(this, R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.mutate().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
                // Alpha 160 of 255 leaves an unselected icon about 63% opaque.
                drawable.mutate().setAlpha(160);
            }

            imageButton.setImageDrawable(drawable);

        } else {
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_vertical_align_center_black_36dp));
            if (isSelected) {
                drawable.mutate().setColorFilter(AppThemeUtils.getThemeColor(this, R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.mutate().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
                drawable.mutate().setAlpha(160);
            }

            imageButton.setImageDrawable(drawable);
        }
    }

    private void getInfo() {
        if (mDataController != null && mDataController.getCurrentSafeReports().size() > 0) {
            mDataController.getCurrentSafeReports().get(0).getSysTime();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setMapStyle(mSettings.getMapStyle());

        // Rotation and tilt stay off, so the map is always north-up and flat. setMapData depends
        // on this because it takes the overlay's width and height from the projected north-east
        // and south-west corners.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(false);
        mMap.setMapType(mMapType);

        // With no region passed in, the camera target is picked in this order: report point,
        // serving cell, last GPS or passive fix, then a fixed fallback.
        if (mVisibleRegion == null) {
            Location location = null;
            // The last-known-location lookups run only when both fine and coarse permission are
            // granted; otherwise location stays null.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    }
                }
            }

            LatLng latLng;
            float zoom = 15;
            // The report point wins over the serving cell; either is shown at zoom 15.
            if (mCurrentPoint != null || mServingCellPoint != null) {
                if (mCurrentPoint != null) {
                    latLng = mCurrentPoint;
                } else {
                    latLng = mServingCellPoint;
                }
            } else if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                latLng = new LatLng(50.0875, 14.421389); // Prague
                // The fallback point is shown at the map's minimum zoom, so the whole map is
                // visible.
                zoom = mMap.getMinZoomLevel();
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        } else {
            // Fits the passed region into the screen with 12 dp padding. Passing the screen size
            // explicitly lets the update work without waiting for the map view's own layout.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    mVisibleRegion.latLngBounds,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    dpToPx(12)));

        }
        isMapReady = true;

        if (mScaleBar != null) {
            // The scale bar reads the camera from the map, so it is connected only once the map
            // exists.
            mScaleBar.setMap(mMap);
            mScaleBar.invalidate();
        }

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                processOnMapClick(point);
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                chooseMapStyle();
            }
        });

        // Each time the camera settles, the scale is redrawn, the zoom is stored, and the site
        // overlay is rebuilt for the new view.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mScaleBar != null) mScaleBar.invalidate();

                mZoom = mMap.getCameraPosition().zoom;
                setMapData(false, true, mSiteFilter);
            }
        });
    }

    /**
     * Finds the site nearest the tap among the last drawn records and opens the details dialog
     * only if one was found within range.
     */
    public void processOnMapClick(LatLng clickPoint) {
        ArrayList<BtsRecord> closestBtsRecords = findClosestBts(clickPoint, mBtsRecords);
        if (getSiteDetails(closestBtsRecords)) {
            showSiteDetails();
        }
    }

    /**
     * Offers four styles. The chosen index is stored as is, so the order of this array must match
     * the values of the Settings.MAP_STYLE_ constants that setMapStyle switches on.
     */
    private void chooseMapStyle() {
        String[] styles = new String[4];
        styles[0] = getString(R.string.map_style_standard);
        styles[1] = getString(R.string.map_style_retro);
        styles[2] = getString(R.string.map_style_nihgt);
        styles[3] = getString(R.string.map_style_mapbox);

        int checkedItem = mSettings.getMapStyle();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_choose_map_style);
        builder.setSingleChoiceItems(styles, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                mSettings.setMapStyle(which);
                setMapStyle(which);
            }
        });
        builder.setCancelable(true);

        AlertDialog mMapStyleDialog = builder.create();
        mMapStyleDialog.show();
    }

    /**
     * Maps a stored style value to its raw JSON style resource; any unknown value falls back to
     * the standard style.
     */
    private void setMapStyle(int style) {
        int id = R.raw.style_standard;
        switch (style) {
            case Settings.MAP_STYLE_STANDARD: {
                id = R.raw.style_standard;
                break;
            }
            case Settings.MAP_STYLE_RETRO: {
                id = R.raw.style_retro_new;
                break;
            }
            case Settings.MAP_STYLE_NIGHT: {
                id = R.raw.style_night;
                break;
            }
            case Settings.MAP_STYLE_MAPBOX: {
                id = R.raw.style_mapbox;
                break;
            }
            default: {
                id = R.raw.style_standard;
                break;
            }
        }
        try {
            // setMapStyle returns false when the JSON cannot be parsed; a missing resource throws
            // instead and is caught below. In both cases the map keeps running and the error is
            // logged.
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, id));
            if (!success) Log.e("MapsActivityRaw", "Style parsing failed.");
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }
    }

    /**
     * Colours and labels for the four technology classes plus the site marker, all taken from
     * theme attributes.
     */
    private void setMapLegend() {
        mTextViewMapLegendColor0.setBackgroundColor(AppThemeUtils.getThemeColor(this, R.attr.colorNrRssi));
        mTextViewMapLegendValue0.setText("NR");
        mTextViewMapLegendColor1.setBackgroundColor(AppThemeUtils.getThemeColor(this, R.attr.colorLteRssi));
        mTextViewMapLegendValue1.setText("LTE");
        mTextViewMapLegendColor2.setBackgroundColor(AppThemeUtils.getThemeColor(this, R.attr.colorWcdma));
        mTextViewMapLegendValue2.setText("(W)CDMA");
        mTextViewMapLegendColor3.setBackgroundColor(AppThemeUtils.getThemeColor(this, R.attr.colorGsm));
        mTextViewMapLegendValue3.setText("GSM");
        mTextViewMapLegendColor4.setBackgroundColor(AppThemeUtils.getThemeColor(this, R.attr.colorAccent));
        mTextViewMapLegendValue4.setText("Site");
    }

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
     * Redraws the overlay for the current view and filter, replacing any draw still in progress.
     */
    public void setMapData(boolean clearOldData, boolean paintDots, SiteFilter siteFilter) {
        // Drawing needs an operator code and a zoom of at least 11.5; otherwise the else branch
        // cancels any running draw and clears the map.
        if (mBmpMapOverlay != null && mMapOverlayCanvas != null && mMccMnc > 0 && mZoom >= 11.5) {

            // Only one draw is wanted at a time, so an earlier unfinished task is cancelled before
            // a new one starts.
            if (isMapUpdating && mDrawSitesTask != null && !mDrawSitesTask.isCancelled()) {
                mDrawSitesTask.cancel(true);
            }

            // Find Screen size in pixels
            Projection projection = mMap.getProjection();
            LatLngBounds latLngBounds = projection.getVisibleRegion().latLngBounds;
            final LatLngBounds visibleArea = latLngBounds;
            // Because the map is north-up, the north-east corner projects to the top-right pixel
            // and the south-west corner to the bottom-left. For a 1080x1920 map these are (1080,
            // 0) and (0, 1920), giving a 1080x1920 bitmap.
            Point northEast = projection.toScreenLocation(latLngBounds.northeast);
            Point southWest = projection.toScreenLocation(latLngBounds.southwest);
            int mapHight = southWest.y; // Height = from top to southWest.y
            int mapWidth = northEast.x; // Width = from left to right

            // The overlay bitmap is rebuilt when the map size changes or an earlier draw may still
            // be using it, and only when both sides are positive. A zero or negative size keeps the
            // previous bitmap.
            if (isMapUpdating || mapHight != mBmpMapOverlay.getHeight() || mapWidth != mBmpMapOverlay.getWidth()) {
                if (mapHight > 0 && mapWidth > 0) {
                    // The old bitmap is recycled only when no draw is running, since a cancelled
                    // task may still be writing into it.
                    if (!isMapUpdating) mBmpMapOverlay.recycle();
                    mBmpMapOverlay = Bitmap.createBitmap(mapWidth, mapHight, Bitmap.Config.ARGB_8888);
                    mMapOverlayCanvas = new Canvas(mBmpMapOverlay);
                }
            }
            // SRC mode replaces every pixel with transparent instead of blending, so the reused
            // bitmap starts empty.
            mMapOverlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

            // The background part fetches and draws the sites; the UI-thread callbacks toggle the
            // progress indicator and swap the overlay in.
            mDrawSitesTask = new AsyncTask<Object, Void, Object[]>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    isMapUpdating = true;
                    mProgressContainer.setVisibility(View.VISIBLE);
                }


                @Override
                protected Object[] doInBackground(Object... params) {
                    // The projection, canvas and bitmap come in as parameters, so replacing the
                    // fields during a later call does not change what this task draws on.
                    Projection projection = (Projection) params[0];
                    Canvas mapOverlayCanvas = (Canvas) params[1];
                    Bitmap bitmap = (Bitmap) params[2];

                    // mBtsRecords is replaced by the records inside the visible bounds when the
                    // draw completes. Map taps search that list, so a tap finds only sites from the
                    // last draw.
                    ArrayList<BtsRecord> btsRecords = new ArrayList<>();
                    if (mDataController != null) {
                        // Asks DataController for records inside the visible bounds, splitting
                        // mMccMnc into MCC and MNC the same way as the info button.
                        btsRecords = mDataController.getBtsRecords(visibleArea, mMccMnc / 1000, mMccMnc % 1000); // get MCC and MNC from MCCMNC
                    }

                    mSiteTools.drawCells(mActivity, btsRecords, projection, mapOverlayCanvas, mZoom, siteFilter);

                    // Report circle
                    if (mReport != null && mReport.isLocationOk(10000, mSettings.getNetLocationPrecision())) {
                        if (mCurrentPoint != null) {
                            // A 5 dp radius, for example 10 px at density 2.
                            int circleRadius = dpToPx(5);
                            if (visibleArea.contains(mCurrentPoint)) {
                                // Report dot and its outline
                                addCircleToBitmap(projection, mapOverlayCanvas, mReport, circleRadius, Color.WHITE, false);
                                addCircleToBitmap(projection, mapOverlayCanvas, mReport, circleRadius, Color.WHITE, true);
                            }

                            // Serving BTS - line from report to BTS
                            if (mServingBtsRecord != null && mServingCellPoint != null && (visibleArea.contains(mServingCellPoint) || visibleArea.contains(mCurrentPoint))) {
                                mSiteTools.drawLineToSite(mActivity, mZoom, mActiveSim, projection, mapOverlayCanvas, mServingBtsRecord, mReport);
                            }
                        }
                    }

                    // Stop drawing map here to provide fast cancelling of task
                    GroundOverlayOptions groundOverlayOptions = null;
                    if (!isCancelled()) {
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                        // The bitmap is stretched over the same bounds it was projected from. It
                        // sits at zIndex -1 under other map content and is not clickable, so taps
                        // reach the map click listener.
                        groundOverlayOptions = new GroundOverlayOptions().image(bitmapDescriptor).positionFromBounds(visibleArea).zIndex(-1).clickable(false);
                    }

                    return new Object[]{btsRecords, groundOverlayOptions,};
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                    if (mDrawSitesTask == this) {
                        isMapUpdating = false;
                        mProgressContainer.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                protected void onPostExecute(Object[] reply) {
                    super.onPostExecute(reply);

                    // Publishes the drawn records for tap lookup even when the overlay options are
                    // null.
                    mBtsRecords = (ArrayList<BtsRecord>) reply[0];

                    if (mMap != null && mSupportMapFragment != null && isMapReady) {
                        if (reply[1] != null) {
                            // clear() drops the previous overlay first, so the map carries at most
                            // one site overlay at a time.
                            mMap.clear();
                            mMapOverlay = mMap.addGroundOverlay((GroundOverlayOptions) reply[1]);
                        }
                    }

                    isMapUpdating = false;
                    mProgressContainer.setVisibility(View.INVISIBLE);
                }
            };

            // execute() runs tasks one after another on the shared serial executor, so a new draw
            // begins only after a cancelled one has returned from doInBackground.
            mDrawSitesTask.execute(projection, mMapOverlayCanvas, mBmpMapOverlay);

        } else {
            // Zoomed out below the threshold, or with no operator code, no sites are shown: any
            // draw is stopped and the map is cleared.
            if (mDrawSitesTask != null) mDrawSitesTask.cancel(true);
            if (mMap != null && mSupportMapFragment != null && isMapReady) mMap.clear();
        }
    }

    /**
     * Draws a circle at the report's position on the overlay canvas: a filled dot, or a black
     * outline when isWhiteCircleBehind is set.
     */
    private void addCircleToBitmap(Projection projection, Canvas mapOverlayCanvas, Report currentReport, float radius, int color, boolean isWhiteCircleBehind) {
        Paint pointPaint = new Paint();
        pointPaint.setStrokeWidth(dpToPx(0.5));
        pointPaint.setAntiAlias(true);

        final int accentColor = AppThemeUtils.getThemeColor(this, R.attr.colorAccent);

        if (isWhiteCircleBehind) pointPaint.setStyle(Paint.Style.STROKE);
        // ANDing white (0xFFFFFFFF) with the accent colour leaves the accent unchanged, so the
        // filled dot comes out in the accent colour.
        pointPaint.setColor(isWhiteCircleBehind ? Color.BLACK : color & accentColor);

        LatLng currentLocation = new LatLng(currentReport.getLat(), currentReport.getLong());
        mapOverlayCanvas.drawCircle(projection.toScreenLocation(currentLocation).x, projection.toScreenLocation(currentLocation).y, radius, pointPaint);
    }

    /**
     * Offsets a point by a distance in metres along a bearing. One degree of latitude is taken as
     * about 111111 m, and the east-west step is divided by cos(latitude). For example, 111111 m
     * due east at latitude 60 moves 2 degrees of longitude.
     */
    private LatLng getPointLatLng(LatLng centreLatLng, float sectorCentre, double radius, double angle) {
        double newLat = centreLatLng.latitude + (radius / 111111) * Math.cos((angle + sectorCentre) / 180.0 * Math.PI);
        double newLong = centreLatLng.longitude + ((radius / 111111) * Math.sin((angle + sectorCentre) / 180.0 * Math.PI)) / Math.cos(centreLatLng.latitude / 180.0 * Math.PI);
        return new LatLng(newLat, newLong);
    }

    /**
     * Returns all records sharing the name of the site nearest the click, or null when the list is
     * empty or no site with coordinates lies within range.
     */
    public ArrayList<BtsRecord> findClosestBts(LatLng clickPoint, ArrayList<BtsRecord> btsRecordList) {
        if (btsRecordList != null && btsRecordList.size() > 0) {
            // The search radius halves with each zoom step: 4000000 / 2^15 is about 122 m at zoom
            // 15, and about 977 m at zoom 12.
            double maxDistance = 4000000 / Math.pow(2, mMap.getCameraPosition().zoom);

            // No match farther than 10 km is accepted, whatever the zoom.
            double closestDistance = 10000;
            int index = -1;

            for (int i = 0; i < btsRecordList.size(); i++) {
                BtsRecord site = btsRecordList.get(i);

                // Records without coordinates (MAX_VALUE) are skipped for the distance test but
                // can still join the result by name below.
                if (site.getCellLat() != Double.MAX_VALUE && site.getCellLong() != Double.MAX_VALUE) {
                    LatLng sitePoint = new LatLng(site.getCellLat(), site.getCellLong());

                    float[] result = new float[1];
                    Location.distanceBetween(sitePoint.latitude, sitePoint.longitude, clickPoint.latitude, clickPoint.longitude, result);
                    float distance = result[0];
                    if (maxDistance > distance && distance < closestDistance) {
                        closestDistance = distance;
                        index = i;
                    }
                }
            }

            if (index != -1) {
                ArrayList<BtsRecord> closestBtsRecords = new ArrayList<>();

                // Names are compared after trimming, so cells whose names differ only in
                // surrounding spaces fall into the same site.
                String siteName = btsRecordList.get(index).getSiteName().trim();
                for (BtsRecord site : btsRecordList) {
                    if (site.getSiteName().trim().equals(siteName)) {
                        closestBtsRecords.add(site);
                    }
                }

                return closestBtsRecords;
            }
        }

        return null;
    }

    /**
     * Rebuilds mDetailsItems for one site and returns whether there was anything to show. The
     * first entry is the header text that showSiteDetails takes out.
     */
    public boolean getSiteDetails(ArrayList<BtsRecord> closestBtsRecords) {
        boolean isSite = false;

        if (closestBtsRecords != null && closestBtsRecords.size() > 0) {
            isSite = true;
            mDetailsItems.clear();
            // For example, "SITE1\n3 cells", assuming the resource string reads "cells";
            // showSiteDetails turns this into the dialog title.
            mDetailsItems.add(closestBtsRecords.get(0).getSiteName() + "\n" + Integer.toString(closestBtsRecords.size()) + " " + getString(R.string.site_details_cells));

            // Every technology header is added even when no cell matches it. Tech codes 5, 3, 2, 1
            // and 4 are listed under NR, LTE, WCDMA, GSM and CDMA in that order, each cell
            // followed by an empty String spacer row.
            mDetailsItems.add("NR");
            for (BtsRecord btsRecord : closestBtsRecords) {
                if (btsRecord.getTech() == 5) {
                    addItemsWithBtsData(btsRecord);
                    mDetailsItems.add("");
                }
            }

            mDetailsItems.add("LTE");
            for (BtsRecord btsRecord : closestBtsRecords) {
                if (btsRecord.getTech() == 3) {
                    addItemsWithBtsData(btsRecord);
                    mDetailsItems.add("");
                }
            }

            mDetailsItems.add("WCDMA");
            for (BtsRecord btsRecord : closestBtsRecords) {
                if (btsRecord.getTech() == 2) {
                    addItemsWithBtsData(btsRecord);
                    mDetailsItems.add("");
                }
            }

            mDetailsItems.add("GSM");
            for (BtsRecord btsRecord : closestBtsRecords) {
                if (btsRecord.getTech() == 1) {
                    addItemsWithBtsData(btsRecord);
                    mDetailsItems.add("");
                }
            }

            mDetailsItems.add("CDMA");
            for (BtsRecord btsRecord : closestBtsRecords) {
                if (btsRecord.getTech() == 4) {
                    addItemsWithBtsData(btsRecord);
                    mDetailsItems.add("");
                }
            }
        }

        return isSite;
    }

    /**
     * Adds eleven name/value rows for one cell. MAX_VALUE sentinels and null strings become empty
     * values, so every cell shows the same rows.
     */
    private void addItemsWithBtsData(BtsRecord btsRecord) {
        mDetailsItems.add(new ReportDetails(getString(R.string.report_details_band),
                btsRecord.getBand() == null ? "" : btsRecord.getBand()));
        mDetailsItems.add(new ReportDetails("ARFCN", btsRecord.getArfcn() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getArfcn())));
        mDetailsItems.add(new ReportDetails("LAC/TAC/SID", btsRecord.getLacTac() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getLacTac())));
        mDetailsItems.add(new ReportDetails("RNC/eNB/NID", btsRecord.getNodeId() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getNodeId())));
        mDetailsItems.add(new ReportDetails("CID/BID", btsRecord.getCid() == Long.MAX_VALUE ? "" : Long.toString(btsRecord.getCid())));
        mDetailsItems.add(new ReportDetails("PSC/PCI", btsRecord.getPscPci() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getPscPci())));

        mDetailsItems.add(new ReportDetails(getString(R.string.report_details_cell_name),
                btsRecord.getCellName() == null ? "" : btsRecord.getCellName()));

        mDetailsItems.add(new ReportDetails(getString(R.string.report_details_azimuth),
                btsRecord.getAzimuth() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getAzimuth())));
        mDetailsItems.add(new ReportDetails(getString(R.string.report_details_height),
                btsRecord.getHeight() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getHeight())));
        mDetailsItems.add(new ReportDetails(getString(R.string.report_details_mech_tilt),
                btsRecord.getTiltMech() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltMech())));
        mDetailsItems.add(new ReportDetails(getString(R.string.report_details_el_tilt),
                btsRecord.getTiltEl() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltEl())));
    }

    /**
     * Shows the items built by getSiteDetails and must follow it. It removes the first String
     * entry from the shared list to use as the title.
     */
    public void showSiteDetails() {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = inflater.inflate(R.layout.dialog_report_details, null);

            TextView textViewHeader = view.findViewById(R.id.dialog_report_details_textView_header);
            String defaultHeader = getString(R.string.dialog_site_header);
            String siteNameHeader = "";
            // If the first entry is not a String, the default title is kept and the list is left
            // whole.
            if (mDetailsItems != null && mDetailsItems.size() > 0 && mDetailsItems.get(0) instanceof String) {
                defaultHeader = (String) mDetailsItems.get(0);
                mDetailsItems.remove(0);
                siteNameHeader = defaultHeader;
            }
            // Captured as final for the email listener; it stays empty when no site name was taken
            // out.
            final String siteNameForEmail = siteNameHeader;
            textViewHeader.setText(defaultHeader);

            builder.setView(view);

            // Populate the listViev with report data
            ListView listView = view.findViewById(R.id.dialog_report_details_listView);
            // The adapter shares the same list object, so the rows are the items left after the
            // header was removed.
            mDetailsAdapter = new DetailsDialogViewAdapter(mDetailsItems);
            listView.setAdapter(mDetailsAdapter);

            // Add the buttons
            builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Handle OK
                }
            });

            // Builds plain text from the current items: String entries become paragraphs and
            // ReportDetails rows become "name:    value" lines. The result is offered to an email
            // app through a chooser.
            builder.setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDetailsItems != null && mDetailsItems.size() > 0) {
                        String siteName = getString(R.string.dialog_site_header) + ": " + siteNameForEmail;
                        StringBuilder stringBuilder = new StringBuilder();
                        // Add header
                        stringBuilder.append(siteName);
                        stringBuilder.append("\n\n");
                        // Empty String spacers add blank lines, which separates one cell's block
                        // from the next.
                        for (Object object : mDetailsItems) {
                            if (object instanceof String) {
                                stringBuilder.append((String) object);
                                stringBuilder.append("\n\n");
                            }

                            if (object instanceof ReportDetails) {
                                ReportDetails reportDetails = (ReportDetails) object;
                                stringBuilder.append(reportDetails.name);
                                stringBuilder.append(":    ");
                                stringBuilder.append(reportDetails.value);
                                stringBuilder.append("\n");
                            }
                        }

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("vnd.android.cursor.item/email");
                        i.putExtra(Intent.EXTRA_SUBJECT, siteName);
                        i.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());

                        // The chooser lets the user pick any app that accepts the share intent; if
                        // none can take it, a toast reports this instead of crashing.
                        try {
                            // The user can choose the preferred email app
                            startActivity(Intent.createChooser(i, getString(R.string.mail_chooser)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mAppContext, R.string.mail_no_client, Toast.LENGTH_LONG).show();

                        }
                    }
                }
            });

            // Create the AlertDialog
            mDetailsDialog = builder.create();

            mDetailsDialog.show();
    }

    /**
     * One label and value pair shown as a detail row and written into the email text.
     */
    public static class ReportDetails {
        public String value;
        public String name;

        public ReportDetails(String name, String value) {
            this.value = value;
            this.name = name;
        }
    }

    /**
     * Shows mDetailsItems with two row layouts: String entries use the header layout and
     * ReportDetails entries use the name/value layout.
     */
    public class DetailsDialogViewAdapter extends ArrayAdapter<Object> {

        public DetailsDialogViewAdapter(List<Object> detailsItems) {
            // Resource id 0 is passed because getView inflates its own layouts and never uses the
            // ArrayAdapter default.
            super(getApplicationContext(), 0, detailsItems);
        }

        /**
         * The row type is decided by the entry's class; the ListView uses this to hand back only a
         * recycled view of the matching layout.
         */
        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            if (object instanceof String) {
                return ITEM_VIEW_TYPE_HEADER;
            } else {
                return ITEM_VIEW_TYPE_DETAILS;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            // A view is inflated only when none is recycled; thanks to the type check, a recycled
            // view always has the TextViews looked up below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(itemViewType == ITEM_VIEW_TYPE_HEADER ? R.layout.dialog_report_details_list_header_item : R.layout.dialog_report_details_list_item, null);
            }

            if (itemViewType == ITEM_VIEW_TYPE_HEADER) {
                TextView header = convertView.findViewById(R.id.dialog_report_details_textView_item_header);
                header.setText((String) getItem(position));
            } else {
                ReportDetails reportDetails = (ReportDetails) getItem(position);
                TextView name = convertView.findViewById(R.id.dialog_report_details_listView_item_name);
                name.setText(reportDetails.name);

                TextView value = convertView.findViewById(R.id.dialog_report_details_listView_item_value);
                value.setText(reportDetails.value);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_VIEW_TYPE_COUNT;
        }
    }

    /**
     * View type ids for DetailsDialogViewAdapter; the count must equal the number of distinct
     * types it returns.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_DETAILS = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;


    /**
     * Converts dp to whole pixels with rounding, for example 12 dp at density 2.75 gives 33.5 and
     * so 33.
     */
    public int dpToPx(double dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5);
    }

    /**
     * Opens FragmentsActivity with fragment type, caller and the chosen area number as extras.
     */
    private void showAreaDetails(int areaNumber) {
        Intent intent = new Intent(getApplicationContext(), FragmentsActivity.class);
        intent.putExtra("ru.draritix.netmonitorpro.fragment_type", 3);
        intent.putExtra("ru.draritix.netmonitorpro.caller", 2);
        intent.putExtra("ru.draritix.netmonitorpro.id", areaNumber);
        startActivity(intent);
    }

    /**
     * Lists area numbers; tapping a row closes the area chooser and opens that area's details.
     */
    private class DialogViewAdapter extends ArrayAdapter<Integer> {
        public DialogViewAdapter(List<Integer> integers) {
            super(getApplicationContext(), 0, integers);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_map_details_list_item, null);
            }

            TextView startTime = convertView.findViewById(R.id.dialog_map_details_listView_item_startTime);
            TextView navigation = convertView.findViewById(R.id.dialog_map_details_listView_item_reports);

            // The listener is set again on every bind, so a recycled row always opens the area at
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailsDialog != null) {
                        detailsDialog.dismiss();
                    }
                    showAreaDetails(getItem(position));
                }
            });
            return convertView;
        }
    }

    /**
     * Shows a dialog listing the given area numbers. It is kept in detailsDialog so a row click
     * can dismiss it before moving on.
     */
    private void chooseSegment(ArrayList<Integer> areas) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_map_details, null);

        builder.setView(view);

        // Populate the listViev with report data
        ListView listView = view.findViewById(R.id.dialog_map_details_listView_areas);
        listView.setAdapter(new DialogViewAdapter(areas));

        builder.setTitle(R.string.map_area_dialog);

        // Add the buttons
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Handle cancel
            }
        });

        // Create the AlertDialog
        detailsDialog = builder.create();

        detailsDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEARCH_SITE && data != null) {
            BtsRecord selectedBtsRecord = data.getParcelableExtra("found_bts_record");
            if (mMap != null && isMapReady && selectedBtsRecord != null && selectedBtsRecord.getCellLat() != Double.MAX_VALUE && selectedBtsRecord.getCellLong() != Double.MAX_VALUE) {
                // newLatLng keeps the current zoom; the camera-idle listener then redraws the
                // sites around the new centre.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedBtsRecord.getCellLat(), selectedBtsRecord.getCellLong())));
            }
        }
    }
}
