/*
 * Shows one session's reports for the SIM in mActiveSim as a table, as line charts, and as a map
 * overlay with report dots, sites, a highlight cross and a text legend. It also builds two shared
 * details dialogs and a KML export that can be mailed. The map is touched only after
 * initMapProperties has stored it and set isMapReady. From then on, setMapData measures bounds,
 * may move the camera and return early, or repaints a full-screen bitmap on a background task and
 * swaps it in as a ground overlay. Both details dialogs read mDetailsItems, a list that mixes
 * String headers with ReportDetails rows, and DetailsDialogViewAdapter renders it with two view
 * types. Subclasses provide the views, setMapMarkerAndHighlights and highlight.
 */
package ru.draritix.netmonitorpro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.DataSource;
import ru.draritix.netmonitorpro.model.FileTools;
import ru.draritix.netmonitorpro.model.GraphData;
import ru.draritix.netmonitorpro.model.GraphNeighbors;
import ru.draritix.netmonitorpro.model.GraphRssi;
import ru.draritix.netmonitorpro.model.GraphState;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;
import ru.draritix.netmonitorpro.utils.SiteTools;

/**
 * Base for the graph and map tabs that show reports of a session: the table and chart, the map with
 * its cross and legend, the report details dialog with BTS data for mActiveSim, and the KML export
 * of the current session's located reports. Subclasses supply the SIM index, the settings, the
 * highlight state and the views; mSettings, mAppContext, mSdfTime and the TextView fields must be
 * assigned before the legend or cross methods run.
 */
public abstract class GraphMapTemplateFragment extends TabFragment {

    /**
     * Logging tag taken from the runtime class, so each subclass logs under its own simple name
     * rather than this base class's name.
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Keys for fragment arguments or saved state shared by the subclasses; each constant holds the
     * literal string used in the bundle, and CALLER's string differs from its constant name.
     */
    public static final String CALLER = "section_number";
    public static final String REPORT_NUMBER = "report_id";
    public static final String TABLE_VIEW = "Table_view_visible";
    public static final String MAP_TYPE = "Map_type";
    public static final String MAP_CONTENT = "Map_content";

    /**
     * Map style choices. The values are also the item indices in setMapStyleDialog's list and the
     * numbers stored through mSettings.setMapStyle, so their order must match that list.
     */
    public static final int MENU_MAPSTYLE_STANDARD = 0;
    public static final int MENU_MAPSTYLE_RETRO = 1;
    public static final int MENU_MAPSTYLE_NIGHT = 2;
    public static final int MENU_MAPSTYLE_MAPBOX = 3;

    /**
     * View types for DetailsDialogViewAdapter: a String item gets the header layout and anything
     * else the name/value layout. COUNT must equal the number of distinct types getItemViewType
     * can return.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_DETAILS = 1;
    public static final int ITEM_VIEW_TYPE_COUNT = 2;
    /**
     * Adapter and dialog of the details dialog shown last; the report-details background task
     * calls notifyDataSetChanged on this adapter when its BTS lookup finishes.
     */
    public DetailsDialogViewAdapter mDetailsAdapter;
    public AlertDialog mDetailsDialog;
    /**
     * The report whose details are shown, chosen by getReportDetails: mReportHighlighted while
     * isHighLighted, otherwise mLastReport.
     */
    public Report mDetailsReport;
    public ArrayList<Object> mItems;
    /**
     * Text made of session name, SIM number and time span, built by reportsToKml; exportToKml uses
     * it as both mail subject and mail body.
     */
    public String mKmlMailMessage;
    // The file name reportsToKml wrote the last export to.
    public String mKmlFileName;
    /**
     * Report currently selected; the details builder, table row colouring, overlay task and
     * highlight cross all read it.
     */
    public Report mReportHighlighted;
    /**
     * Time format for the start-time label; subclasses must set it before setCellDataToLegend runs
     * with a non-null report.
     */
    public SimpleDateFormat mSdfTime;
    public SeekBar mSeekBar;

    // Номер активной SIM
    public int mActiveSim;
    public int mReportNumber;
    public ImageButton mNextPageButton;
    public ImageButton mPrevPageButton;

    public long mTime;
    /**
     * Zoom used for camera moves and site drawing; initMapProperties loads it from settings and
     * may replace it with the map's minimum zoom when no location is known.
     */
    public float mZoom;
    public boolean isTableView;
    /**
     * Passed unchanged to GoogleMap.setMapType, so it must hold one of that class's map type
     * values.
     */
    public int mMapType;
    public int mCaller;
    // Если true, то на карте отображается уровень сигнала, иначе - технология соты.
    public boolean isMapSignalStrength;
    /**
     * Set last in initMapProperties; updateMap, the highlight cross and the overlay swap all check
     * it, so nothing draws on mMap before it is configured.
     */
    public boolean isMapReady = false;

    /**
     * Draws site sectors and the line to the serving site onto the overlay canvas from the
     * background task in setMapData.
     */
    public SiteTools mSiteTools;
    /**
     * Created lazily by TableViewAdapter.getView on the first row it binds.
     */
    public CellDataProcessor mCellDataProcessor;

    public Context mAppContext;

    public TextView mTxtViewMap;
    public LineChart mDataChart;
    public LineChart mRssiChart;
    public LineChart mNeigborsChart;
    public LineChart mStateChart;

    public GraphRssi mGraphRssi;
    public GraphState mGraphState;
    public GraphNeighbors mGraphNeigbors;
    public GraphData mGraphData;

    public AppCompatImageButton mSiteExplorerButton;

    /**
     * mLastReport is the default subject of the details dialog; mFirstReport supplies the
     * start-time label when monitoring is not running.
     */
    public ArrayList<Report> mReports;
    public Report mLastReport;
    public Report mFirstReport;
    public Settings mSettings;
    public DataSource mDataSource;
    public DataController mDataController;

    public ScaleBar mScaleBar;

    public WorkaroundMapFragment mSupportMapFragment;
    public GoogleMap mMap;
    public FrameLayout mFrameLayoutBlocking;
    public ArrayMap<Circle, Long> mMapCirclesToReports = new ArrayMap<>();
    public ProgressBar mProgressBar;

    public TextView mTextViewMapLegendColor0;
    public TextView mTextViewMapLegendColor1;
    public TextView mTextViewMapLegendColor2;
    public TextView mTextViewMapLegendColor3;
    public TextView mTextViewMapLegendValue0;
    public TextView mTextViewMapLegendValue1;
    public TextView mTextViewMapLegendValue2;
    public TextView mTextViewMapLegendValue3;

    /**
     * Serving BTS records of the highlighted report, one slot per SIM; code indexes it with
     * mActiveSim - 1, so SIM numbers 1 and 2 map to slots 0 and 1.
     */
    public BtsRecord[] mBtsRecordsHighlighted = new BtsRecord[2];
    public Marker mMarker;
    /**
     * Serving cell position found by the last setMapData call, or null when the serving record has
     * no coordinates; it widens the map bounds and can become the camera target.
     */
    public LatLng mServingCellPoint;
    // when set, the legend omits the "last point" label
    public boolean isHighLighted;
    public List<Report> mUpdatedReports = new ArrayList<>();

    /**
     * Per-SIM serving records kept alongside mBtsRecordsHighlighted, using the same two-slot
     * layout.
     */
    public BtsRecord[] mLastBtsRecords = new BtsRecord[2];
    /**
     * Shared list behind both details dialogs: String entries become section headers and
     * ReportDetails entries become name/value rows. getSiteDetails and getReportDetails clear and
     * refill it, and showSiteDetails removes its first item.
     */
    public List<Object> mDetailsItems = new ArrayList<>();
    /**
     * Vertical and horizontal lines of the highlight cross, kept so setHighlightMarkerToMap can
     * remove the previous cross before drawing a new one.
     */
    public Polyline mPolylineH;
    public Polyline mPolylineV;
    public Polygon mArrowPolygon;
    /**
     * A 1x1 bitmap gives mMapOverlayCanvas a drawing target from construction onward.
     * A 1x1 bitmap is only a placeholder; it is replaced at the real map size on the first draw.
     */
    public Bitmap mBmpMapOverlay = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * Canvas bound to mBmpMapOverlay; setMapData replaces both together when the map size changes,
     * so the canvas always draws into the current bitmap.
     */
    public Canvas mMapOverlayCanvas = new Canvas(mBmpMapOverlay);
    public ImageButton mRefreshMapButton;
    public AppCompatImageButton mAutoZoomButton;
    /**
     * True while the background overlay draw runs; setMapData skips its repaint meanwhile, so two
     * tasks never paint the same canvas at once.
     */
    public boolean isMapUpdating = false;
    public AppCompatImageButton mPlayButton;
    public AppCompatImageButton mPauseButton;
    /**
     * Site records drawn by the last overlay pass; map taps search only these for the nearest
     * site.
     */
    public ArrayList<BtsRecord> mVisibleBtsRecords = new ArrayList<>();
    /**
     * When true the overlay draws every site inside the visible area for the last report's MCC and
     * MNC; when false only the serving site is drawn.
     */
    public boolean isShowAllSites = false;
    public NestedScrollView mScrollViewCharts;
    public LinearLayout mLinearLayoutTable;
    public LinearLayoutManager mLinearLayoutManager;
    public ListView mListViewReports;
    public DataController.DataChangeListener mDataChangeListener;

    public boolean isAsyncTaskRunning;
    /**
     * Background lookup of BTS records for a report; the flag beside it tells whether such a task
     * is running.
     */
    public AsyncTask<Report, Void, BtsRecord[]> mGetBtsRecord;

    public ImageButton mTableButton;
    public ImageButton mDetailsButton;
    public ImageButton mMapSignalButton;
    public ImageButton mMapTypeButton;
    public ImageButton mMapKmlButton;

    /**
     * Ground overlay that holds the painted bitmap; after each mMap.clear() it is added again in
     * the overlay task's onPostExecute.
     */
    public GroundOverlay mMapOverlay;
    public GroundOverlay mSiteOverlay;

    public TextView mTxtViewRssiInfo2, mTxtViewRssiInfo11, mTxtViewRssiInfo3, mTxtViewRssiInfo4, mTxtViewRssiInfo12, mTxtViewRssiInfo13, mTxtViewRssiInfo14;
    public TextView mTxtViewStartTime;
    /**
     * Last data event seen from the controller, starting as a manual load.
     */
    protected int mLastEvent = DataController.MANUAL_DATA_LOADED;

    /**
     * One name/value row of a details dialog; headers in the same list are plain Strings, so the
     * adapter tells them apart by type.
     */
    public static class ReportDetails {
        public String name;
        public String value;

        public ReportDetails(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }


    /**
     * Writes the KML first; on success it shows the file's path and offers to mail it, otherwise
     * it shows a toast. The Yes button builds a content Uri through FileProvider, grants access to
     * every app the chooser resolves, and starts the chooser.
     */
    public void exportToKml() {

        // reportsToKml also sets mKmlFileName and mKmlMailMessage, which the dialog and the mail
        // read below, so it has to run before them.
        if (reportsToKml()) {
            // KML сформирован, предлагаем отправить его
            File kmlRoot = null;
            File dir;
            String filename = null;

            try {
                // folder is NetMonitorPro
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/NetMonitorPro/");
                dir.mkdir();

                // folder is KML
                kmlRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/NetMonitorPro/kml/");
                kmlRoot.mkdir();
                String sFolder = kmlRoot.getPath();

                // Rebuilds the File from the same path and calls mkdir again; when the folder
                // already exists this changes nothing.
                kmlRoot = new File(sFolder);
                kmlRoot.mkdir();

                // The name reportsToKml wrote to, so the dialog and the mail name the written file.
                filename = mKmlFileName;

            } catch (SecurityException exc) {
                exc.printStackTrace();
            }

            // Path of the written file as built from folder and stored name; it is used only for
            // the dialog text and the shared Uri.
            final File filelocation = new File(kmlRoot, filename);
            String path = filelocation.toString();
            // Replaces the external storage root in the path with the internal_sd label, so the
            // user sees something like that label followed by /Download/NetMonitorPro/kml/ and the
            // file name.
            String str = mAppContext.getString(R.string.internal_sd) + path.replace(Environment.getExternalStorageDirectory().getPath(), "");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.kml_dialog));
            builder.setMessage(str);
            builder.setPositiveButton(R.string.dialog_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Формируем общедоступную ссылку на файл
                            Uri path = null;
                            try {
                                // getUriForFile throws IllegalArgumentException when the file lies
                                // outside the provider's configured paths; path then stays null
                                // and the mail goes out without an attachment.
                                path = FileProvider.getUriForFile(getActivity(), "ru.draritix.netmonitorpro.fileprovider", filelocation);
                            } catch (IllegalArgumentException e) {
                                Log.e("File Selector", "The selected file can't be shared: " + filelocation.toString());
                            }

                            // Формируем письмо с отчетом
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                            // Type used for the send intent, so the chooser offers mail-handling
                            // apps.
                            emailIntent.setType("vnd.android.cursor.item/email");
                            // Read and write grant flags travel with the intent, so the receiving
                            // app may open the attached Uri.
                            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            if (path != null)
                                emailIntent.putExtra(Intent.EXTRA_STREAM, path);

                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mKmlMailMessage);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, mKmlMailMessage);

                            Intent chooser = Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser));

                            // Grants Uri access explicitly to each package that can handle the
                            // chooser, on top of the flags set on the intent.
                            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                getActivity().grantUriPermission(packageName, path,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }

                            try {
                                // If no app takes the intent, ActivityNotFoundException is caught
                                // and a toast is shown instead of a crash.
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        // No only closes the dialog; the KML file stays on storage.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            Toast.makeText(getActivity(), R.string.no_kml, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Stores the map, applies style, gesture, building, indoor and type settings, then places the
     * camera on the device's last known fix at the saved zoom. isMapReady turns true only at the
     * very end, after the first camera move.
     */
    public void initMapProperties(GoogleMap googleMap) {

        mMap = googleMap;

        setMapStyle(mSettings.getMapStyle());

        // Rotation gestures and the map toolbar are turned off.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(false);

        mMap.setMapType(mMapType);

        // Copies the show-all-sites setting, which updateMap later passes to setMapData.
        isShowAllSites = mSettings.isShowAllSites();

        // Позиционируем камеру
        Location location = null;
        LatLng defLocation;
        // A fix is queried only when both fine and coarse location permissions are granted. The
        // GPS provider is tried first, then the passive provider.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locMgr = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locMgr != null) {
                location = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locMgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        }

        // Saved zoom, used for the first camera move and by later camera moves in setMapData.
        mZoom = mSettings.getMapZoom();
        if (location != null) {
            defLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            // With no fix the camera falls back to fixed coordinates. With auto-zoom on, the zoom
            // also drops to the map's minimum, so the view is zoomed fully out instead of close in
            // on that spot.
            defLocation = new LatLng(50.0875, 14.421389);
            if (mSettings.isMapAutoZoom())
                mZoom = mMap.getMinZoomLevel();
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defLocation, mZoom));

        // From here on updateMap, the cross and the overlay swap are allowed to use mMap.
        isMapReady = true;
    }


    /**
     * Handles a map tap in two steps. First it finds the nearest located report within a radius
     * that depends on the zoom and passes its index to the subclass, or -1 when none qualifies.
     * Then it finds the nearest drawn site and opens the site dialog when there is one.
     */
    public void processOnMapClick(LatLng point) {
        int result;
        List<Report> reports = null;

        // Without a controller the list stays null, findClosestReport returns -1, and
        // setMapMarkerAndHighlights receives -1 with a null list.
        if (mDataController != null)
            reports = mDataController.getCurrentSafeReports();

        // ищем ближайшую точку к запрошенной с учетом текущей дистанции видимости
        result = findClosestReport(point, reports);

        // ставим маркер и подсветку для найденной точки
        setMapMarkerAndHighlights(result, reports);

        // теперь подготовим вышки
        ArrayList<BtsRecord> closestBtsRecords;
        // Only sites painted by the last overlay pass are searched, so a tap made before the first
        // draw finishes finds no site.
        closestBtsRecords = findClosestBts(point, mVisibleBtsRecords);

        // getSiteDetails returns false for a null group, which is what findClosestBts gives when
        // no site is within its radius, so no dialog opens.
        if (getSiteDetails(closestBtsRecords))
            showSiteDetails();
    }


    /**
     * Lists the four styles in the same order as the MENU_MAPSTYLE constants, with the current
     * style pre-selected, so the tapped index can be stored and applied directly.
     */
    public void setMapStyleDialog() {
        String[] mapStyles
                = {mAppContext.getString(R.string.map_style_standard),
                mAppContext.getString(R.string.map_style_retro),
                mAppContext.getString(R.string.map_style_nihgt),
                mAppContext.getString(R.string.map_style_mapbox)
        };

        int currentStyle = mSettings.getMapStyle();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_choose_map_style);
        // Tapping an item closes the dialog at once, saves the choice in settings and restyles the
        // map; there is no separate confirm button.
        builder.setSingleChoiceItems(mapStyles, currentStyle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                dialog.dismiss();

                mSettings.setMapStyle(item);
                setMapStyle(item);
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Maps a style index to a raw JSON style resource and applies it to mMap. Unknown values fall
     * into the default branch, which shares the standard style, so any int is accepted.
     */
    public void setMapStyle(int mapStyle) {
        int mapStyleId;
        switch (mapStyle) {
            case MENU_MAPSTYLE_STANDARD:
            default:
                mapStyleId = R.raw.style_standard;
                break;
            case MENU_MAPSTYLE_RETRO:
                mapStyleId = R.raw.style_retro_new;
                break;
            case MENU_MAPSTYLE_NIGHT:
                mapStyleId = R.raw.style_night;
                break;
            case MENU_MAPSTYLE_MAPBOX:
                mapStyleId = R.raw.style_mapbox;
                break;
        }

        // A parse failure, reported as false, and a missing resource, thrown as NotFoundException,
        // are both only logged; the method always returns normally. mMap must already be set.
        try {
            // Load style from raw resource
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), mapStyleId));
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }
    }


    /**
     * Returns the index in inReports of the located report nearest to point, or -1 when the list
     * is null or empty or no report lies inside the search radius. A report counts as located only
     * if it passes isLocationOk with the 10000 threshold and the configured network precision.
     */
    public int findClosestReport(LatLng point, List<Report> inReports) {
        Report report;
        int retVal = -1;

        if (inReports == null || inReports.size() <= 0)
            return retVal;

        // The radius in metres halves with each zoom step: zoom 10 gives 1E06 / 1024 ≈ 977 m, zoom
        // 15 gives 1E06 / 32768 ≈ 30.5 m.
        double radius = 1E06 / Math.pow(2, mMap.getCameraPosition().zoom);

        // A starting minimum of 10 km caps matches at low zoom: at zoom 5 the radius is 31250 m,
        // but a report still has to be closer than 10000 m.
        double distanceMin = 10000.0;
        float[] results = new float[1];

        for (int i = 0; i < inReports.size(); i++) {
            report = inReports.get(i);
            if (report.isLocationOk(10000.0F, mSettings.getNetLocationPrecision())) {
                LatLng p = new LatLng(report.getLat(), report.getLong());
                Location.distanceBetween(p.latitude, p.longitude, point.latitude, point.longitude, results);

                // Both comparisons are strict, so a report exactly at the radius is rejected, and
                // on equal distances the earlier index is kept.
                if (radius > results[0] && results[0] < distanceMin) {
                    distanceMin = results[0];
                    retVal = i;
                }
            }
        }

        return retVal;
    }


    /**
     * Finds the located site record nearest to point and returns every record that shares its site
     * name, or null when the input is null or empty or no located record lies within the radius.
     */
    public ArrayList<BtsRecord> findClosestBts(LatLng point, ArrayList<BtsRecord> inBtsRecords) {
        ArrayList<BtsRecord> results = null;
        BtsRecord record;

        if (inBtsRecords == null || inBtsRecords.size() <= 0)
            return results;

        // Four times the report search radius, so site symbols are easier to hit: at zoom 15 it is
        // 4E06 / 32768 ≈ 122 m. Matches are again capped below 10 km.
        double radius = 4E06 / Math.pow(2, mMap.getCameraPosition().zoom);
        double distanceMin = 10000.0;
        float[] distance = new float[1];
        int btsIndex = -1;

        for (int i = 0; i < inBtsRecords.size(); i++) {
            record = inBtsRecords.get(i);
            // Double.MAX_VALUE in either coordinate marks an unknown position, so such records are
            // never picked as the nearest.
            if (record.getCellLat() != Double.MAX_VALUE && record.getCellLong() != Double.MAX_VALUE) {
                LatLng p = new LatLng(record.getCellLat(), record.getCellLong());
                Location.distanceBetween(p.latitude, p.longitude, point.latitude, point.longitude, distance);

                if (radius > distance[0] && distance[0] < distanceMin) {
                    distanceMin = distance[0];
                    btsIndex = i;
                }
            }
        }

        // Вышку мы нашли, теперь составляем список всех BTS с таким же именем сайта
        if (btsIndex != -1) {
            results = new ArrayList<>();
            // Names are compared after trimming, so "A1 " and "A1" form one site. Records without
            // coordinates still join the group when their name matches.
            String siteName = inBtsRecords.get(btsIndex).getSiteName().trim();

            for (BtsRecord record1 : inBtsRecords) {
                if (record1.getSiteName().trim().equals(siteName)) {
                    results.add(record1);
                }
            }
        }

        return results;
    }


    /**
     * Fills mDetailsItems for the site dialog. The first item is one String with the site name and
     * cell count. A serving-cell block follows when the serving record's id occurs in the group.
     * Then comes one header per technology in the order NR, LTE, WCDMA, GSM, CDMA, each followed
     * by its cells. Returns false, leaving the list untouched, only for a null or empty group.
     */
    public boolean getSiteDetails(ArrayList<BtsRecord> inBtsRecords) {

        if (inBtsRecords == null || inBtsRecords.size() <= 0)
            return false;

        BtsRecord servingCell = null;

        mDetailsItems.clear();

        // The serving record comes from the highlighted slot or from the controller's current
        // records, in both cases at index mActiveSim - 1; a null slot skips the serving block.
        if (isHighLighted)
            servingCell = mBtsRecordsHighlighted[mActiveSim - 1];
        else
            servingCell = mDataController.getCurrentBtsRecords()[mActiveSim - 1];

        // For a site named North with three records the first item is "North\n3 " plus the cells
        // label; showSiteDetails takes this first String off the list and uses it as the dialog
        // title.
        mDetailsItems.add(inBtsRecords.get(0).getSiteName() + "\n" + Integer.toString(inBtsRecords.size()) + " " + mAppContext.getString(R.string.site_details_cells));

        if (servingCell != null) {
            for (BtsRecord record1 : inBtsRecords) {
                // Matching is by id. Each matching record adds the whole block again, so repeated
                // ids in the group give repeated serving blocks. The values are read from
                // servingCell itself.
                if (record1 != null && servingCell.getId() == record1.getId()) {

                    mDetailsItems.add(mAppContext.getString(R.string.site_details_serving));

                    // CellTools.getTech turns the numeric technology code into its display name.
                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_tech), CellTools.getTech(servingCell.getTech())));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_band),
                            (servingCell.getBand() == null ? "" : servingCell.getBand())));

                    mDetailsItems.add(new ReportDetails("ARFCN",
                            (servingCell.getArfcn() == Integer.MAX_VALUE ? "" : Integer.toString(servingCell.getArfcn()))));

                    mDetailsItems.add(new ReportDetails("PSC/PCI",
                            (servingCell.getPscPci() == Integer.MAX_VALUE ? "" : Integer.toString(servingCell.getPscPci()))));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_site_latitude),
                            (servingCell.getCellLat() == Double.MAX_VALUE ? "" : Double.toString(servingCell.getCellLat()))));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_site_longitude),
                            (servingCell.getCellLong() == Double.MAX_VALUE ? "" : Double.toString(servingCell.getCellLong()))));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_cell_name),
                            (servingCell.getCellName() == null ? "" : servingCell.getCellName())));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_azimuth),
                            (servingCell.getAzimuth() == Double.MAX_VALUE ? "" : Double.toString(servingCell.getAzimuth()))));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_height),
                            (servingCell.getHeight() == Double.MAX_VALUE ? "" : Double.toString(servingCell.getHeight()))));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_mech_tilt),
                            (servingCell.getTiltMech() == Double.MAX_VALUE ? "" : Double.toString(servingCell.getTiltMech()))));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_el_tilt),
                            (servingCell.getTiltEl() == Double.MAX_VALUE ? "" : Double.toString(servingCell.getTiltEl()))));

                    // An empty String is a blank header row that separates the serving block from
                    // the technology groups.
                    mDetailsItems.add("");
                }
            }
        }

        // tech codes: 5 - NR, 3 - LTE, 2 - WCDMA, 1 - GSM, 4 - CDMA
        mDetailsItems.add("NR");
        // Technology headers are added even when no record in the group has that technology, so
        // empty groups still show their title. Every listed cell is followed by a blank separator
        // row.
        for (BtsRecord record1 : inBtsRecords) {
            if (record1 == null || record1.getTech() != 5)
                continue;

            addItemsWithBtsData(record1);
            mDetailsItems.add("");
        }

        mDetailsItems.add("LTE");
        for (BtsRecord record1 : inBtsRecords) {
            if (record1 == null || record1.getTech() != 3)
                continue;

            addItemsWithBtsData(record1);
            mDetailsItems.add("");
        }

        mDetailsItems.add("WCDMA");
        for (BtsRecord record1 : inBtsRecords) {
            if (record1 == null || record1.getTech() != 2)
                continue;

            addItemsWithBtsData(record1);
            mDetailsItems.add("");
        }

        mDetailsItems.add("GSM");
        for (BtsRecord record1 : inBtsRecords) {
            if (record1 == null || record1.getTech() != 1)
                continue;

            addItemsWithBtsData(record1);
            mDetailsItems.add("");
        }

        mDetailsItems.add("CDMA");
        for (BtsRecord record1 : inBtsRecords) {
            if (record1 == null || record1.getTech() != 4)
                continue;

            addItemsWithBtsData(record1);
            mDetailsItems.add("");
        }

        return true;
    }

    /**
     * Appends the eleven name/value rows of one cell. Integer.MAX_VALUE, Long.MAX_VALUE or
     * Double.MAX_VALUE numbers and null strings become empty values, so every cell gets the same
     * number of rows.
     */
    private void addItemsWithBtsData(BtsRecord btsRecord)
    {
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_band), btsRecord.getBand() == null ? "" : btsRecord.getBand()));

        mDetailsItems.add(new ReportDetails("ARFCN", btsRecord.getArfcn() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getArfcn())));
        mDetailsItems.add(new ReportDetails("LAC/TAC/SID", btsRecord.getLacTac() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getLacTac())));
        mDetailsItems.add(new ReportDetails("RNC/eNB/NID", btsRecord.getNodeId() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getNodeId())));
        // The cell id uses Long.MAX_VALUE as its missing marker, while the other numeric ids use
        // Integer.MAX_VALUE.
        mDetailsItems.add(new ReportDetails("CID/BID", btsRecord.getCid() == Long.MAX_VALUE ? "" : Long.toString(btsRecord.getCid())));
        mDetailsItems.add(new ReportDetails("PSC/PCI", btsRecord.getPscPci() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getPscPci())));

        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_cell_name), btsRecord.getCellName() == null ? "" : btsRecord.getCellName()));
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_azimuth), btsRecord.getAzimuth() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getAzimuth())));
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_height), btsRecord.getHeight() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getHeight())));
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_mech_tilt), btsRecord.getTiltMech() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltMech())));
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_el_tilt), btsRecord.getTiltEl() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltEl())));
    }


    /**
     * Shows mDetailsItems in the details layout. A leading String is taken as the site name, shown
     * as the title and removed from the list, so this must follow getSiteDetails, which puts the
     * name there. The neutral button mails the remaining items.
     */
    public void showSiteDetails()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater dialogLayoutInflater = getActivity().getLayoutInflater();
        View dialogView = dialogLayoutInflater.inflate(R.layout.dialog_report_details, null);

        String siteName = "";
        TextView mDialogHeaderTextView = dialogView.findViewById(R.id.dialog_report_details_textView_header);

        // Generic site header, used as the title when the list does not start with a String.
        String mDetailsHeader = mAppContext.getString(R.string.dialog_site_header);
        // A leading String item is the site name: it becomes the header and leaves the list
        if (mDetailsItems != null && mDetailsItems.size() > 0 && mDetailsItems.get(0) instanceof String)
        {
            siteName = mDetailsHeader = (String) mDetailsItems.get(0);
            mDetailsItems.remove(0);
        }
        mDialogHeaderTextView.setText(mDetailsHeader);
        alertDialogBuilder.setView(dialogView);

        ListView mDetailsListView = dialogView.findViewById(R.id.dialog_report_details_listView);

        mDetailsAdapter = new DetailsDialogViewAdapter(mDetailsItems);
        mDetailsListView.setAdapter(mDetailsAdapter);

        // The site name is copied into a final local so the mail button's listener can use it as
        // the subject after this method returns.
        final String finalSiteName = siteName;
        alertDialogBuilder
                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                })
                .setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                        // The mail body is built from the list as it is when the button is
                        // pressed, not from a copy taken when the dialog opened.
                        if (mDetailsItems != null && mDetailsItems.size() > 0)
                        {
                            StringBuilder emailText = new StringBuilder();

                            String subject = mAppContext.getString(R.string.dialog_site_header) + ": " + finalSiteName;
                            emailText.append(subject).append("\n\n");

                            // Each header is followed by a blank line and each row becomes "name:
                            // value", for example "ARFCN:    1300".
                            for (Object object : mDetailsItems)
                            {
                                if (object instanceof String)
                                {
                                    emailText.append((String) object).append("\n\n");
                                }
                                if (object instanceof ReportDetails)
                                {
                                    ReportDetails tmpReportDetails = (ReportDetails) object;
                                    emailText.append(tmpReportDetails.name).append(":    ").
                                            append(tmpReportDetails.value).append("\n");
                                }
                            }

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("vnd.android.cursor.item/email");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText.toString());

                            try
                            {
                                startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser)));
                            }
                            catch (ActivityNotFoundException ex)
                            {
                                Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        mDetailsDialog = alertDialogBuilder.create();
        mDetailsDialog.show();
    }

    /**
     * Rebuilds mDetailsItems for one report of mActiveSim: common and SIM data, location, serving
     * cell data by technology, band and ARFCN, neighbour counts, and a BTS header followed by a
     * "loading" row that showReportDetails later replaces. Returns the same shared list, which
     * stays empty when there is no current session or no report.
     */
    public List<Object> getReportDetails() {
        mDetailsItems.clear();
        // Full date and time, used for the report's date row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        Session sessionDetails = null;
        if (mDataController != null) sessionDetails = mDataController.getCurrentSession();
        // The subject follows the highlight: the highlighted report while isHighLighted, otherwise
        // the last report. The choice is stored in mDetailsReport so the BTS lookup in
        // showReportDetails uses the same report.
        if (isHighLighted) mDetailsReport = mReportHighlighted;
        else mDetailsReport = mLastReport;
        if (sessionDetails == null || mDetailsReport == null) return mDetailsItems;
        mDetailsItems.add(getActivity().getString(R.string.report_details_common));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_session),
                        (sessionDetails.getSessionName() == null) ? getActivity().getString(R.string.report_details_session_not_found) : sessionDetails.getSessionName()
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_date),
                        sdf.format(new Date(mDetailsReport.getSysTime()))
                )
        );
        sb.setLength(0);
        // Any SIM state other than SIM_STATE_READY is shown as not OK.
        if (mDetailsReport.getSimState(mActiveSim) != TelephonyManager.SIM_STATE_READY) sb.append(getActivity().getString(R.string.report_details_sim_not_ok));
        else sb.append(getActivity().getString(R.string.report_details_sim_ok));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_sim_state),
                        sb.toString()
                )
        );
        // Null operator name or code gives an empty value rather than a missing row, so the row
        // layout stays fixed.
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_sim_op_name),
                        (sessionDetails.getSimOpName(mActiveSim) == null) ? "" : sessionDetails.getSimOpName(mActiveSim)
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_sim_op_code),
                        (sessionDetails.getSimOpCode(mActiveSim) == null) ? "" : sessionDetails.getSimOpCode(mActiveSim)
                )
        );
        sb.setLength(0);
        // Roaming value 0 means home network and 1 means roaming; any other value shows as
        // unknown.
        switch (mDetailsReport.getRoaming(mActiveSim)) {
            case 0:
                sb.append(getActivity().getString(R.string.report_details_home_net));
                break;
            case 1:
                sb.append(getActivity().getString(R.string.report_details_not_home));
                break;
            default:
                sb.append(getActivity().getString(R.string.report_details_unknown));
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_roaming),
                        sb.toString()
                )
        );
        sb.setLength(0);
        sb.append(CellTools.getNetworkTypeName(mDetailsReport.getNetType(mActiveSim)));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_data_type),
                        sb.toString()
                )
        );
        sb.setLength(0);
        // Call, data state and data activity codes follow the TelephonyManager constants; values
        // outside the listed ones give an empty value.
        switch (mDetailsReport.getCallState(mActiveSim)) {
            case TelephonyManager.CALL_STATE_IDLE:
                sb.append(getActivity().getString(R.string.report_details_idle));
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                sb.append(getActivity().getString(R.string.report_details_ringing));
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                sb.append(getActivity().getString(R.string.report_details_off_hook));
                break;
            default:
                sb.append("");
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_call_state),
                        sb.toString()
                )
        );
        sb.setLength(0);
        switch (mDetailsReport.getDataState(mActiveSim)) {
            case TelephonyManager.DATA_DISCONNECTED:
                sb.append(getActivity().getString(R.string.report_details_data_disconnected));
                break;
            case TelephonyManager.DATA_CONNECTING:
                sb.append(getActivity().getString(R.string.report_details_data_connecting));
                break;
            case TelephonyManager.DATA_CONNECTED:
                sb.append(getActivity().getString(R.string.report_details_data_connected));
                break;
            case TelephonyManager.DATA_SUSPENDED:
                sb.append(getActivity().getString(R.string.report_details_data_suspended));
                break;
            default:
                sb.append("");
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_data_state),
                        sb.toString()
                )
        );
        sb.setLength(0);
        switch (mDetailsReport.getDataAct(mActiveSim)) {
            case TelephonyManager.DATA_ACTIVITY_NONE:
                sb.append(getActivity().getString(R.string.report_details_no_traffic));
                break;
            case TelephonyManager.DATA_ACTIVITY_IN:
                sb.append(getActivity().getString(R.string.report_details_data_in));
                break;
            case TelephonyManager.DATA_ACTIVITY_OUT:
                sb.append(getActivity().getString(R.string.report_details_data_out));
                break;
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                sb.append(getActivity().getString(R.string.report_details_data_inout));
                break;
            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                sb.append(getActivity().getString(R.string.report_details_data_link_down));
                break;
            default:
                sb.append("");
                break;
        }
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_data_activity),
                        sb.toString()
                )
        );
        sb.setLength(0);
        // Received and transmitted counters are printed as stored, followed by the bytes label.
        sb.append(mDetailsReport.getDataRx(mActiveSim));
        sb.append(getActivity().getString(R.string.report_details_bytes));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_received),
                        sb.toString()
                )
        );
        sb.setLength(0);
        sb.append(mDetailsReport.getDataTx(mActiveSim));
        sb.append(getActivity().getString(R.string.report_details_bytes));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_transmitted),
                        sb.toString()
                )
        );
        // GPS value 1 means a GPS fix, any larger value a network fix, and zero or less no fix.
        // Latitude, longitude and accuracy are filled only when a fix exists.
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_gps_status),
                        (mDetailsReport.getGps() > 0) ?
                                ((mDetailsReport.getGps() == 1) ? getActivity().getString(R.string.report_details_gps_available) : getActivity().getString(R.string.report_details_net_available)) :
                                getActivity().getString(R.string.report_details_gps_not_available)
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_latitude),
                        (mDetailsReport.getGps() > 0) ?
                                Double.toString(mDetailsReport.getLat()) : ""
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_longitude),
                        (mDetailsReport.getGps() > 0) ?
                                Double.toString(mDetailsReport.getLong()) : ""
                )
        );
        sb.setLength(0);
        if (mDetailsReport.getGps() > 0) {
            // Accuracy in metres is shown only with a fix; otherwise the row stays empty.
            sb.append(String.format("%d", mDetailsReport.getAccur()));
            sb.append(getActivity().getString(R.string.report_details_meters));
        }
        else sb.append("");
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_gps_accuracy),
                        sb.toString()
                )
        );
        mDetailsItems.add(getActivity().getString(R.string.report_details_cell_data));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_net_op_name),
                        (mDetailsReport.getNetOpName(mActiveSim) == null) ? "" : mDetailsReport.getNetOpName(mActiveSim)
                )
        );
        sb.setLength(0);
        sb.append(CellTools.getTech(mDetailsReport.getTech(mActiveSim)));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_tech),
                        sb.toString()
                )
        );
        // MCC is zero-padded to three digits and MNC to two, so MCC 1 shows as "001" and MNC 5 as
        // "05"; Integer.MAX_VALUE shows an empty value.
        mDetailsItems.add(
                new ReportDetails(
                        "MCC",
                        (mDetailsReport.getMcc(mActiveSim) == Integer.MAX_VALUE) ? "" : String.format(Locale.US, "%03d", mDetailsReport.getMcc(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        "MNC",
                        (mDetailsReport.getMnc(mActiveSim) == Integer.MAX_VALUE) ? "" : String.format(Locale.US, "%02d", mDetailsReport.getMnc(mActiveSim))
                )
        );
        // Technology codes: 1 GSM, 2 WCDMA, 3 LTE, 4 CDMA, 5 NR. Any other code adds no cell rows
        // here.
        switch (mDetailsReport.getTech(mActiveSim)) {
            case 1:
                mDetailsItems.add(
                        new ReportDetails(
                                "LAC",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "CID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSI",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                // GSM distance bound is (TA + 1) × 550 m, so TA 2 shows "2 (<1650" followed by the
                // metres label and a closing bracket.
                mDetailsItems.add(
                        new ReportDetails(
                                "TA",
                                (mDetailsReport.getTa(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getTa(mActiveSim)) + " (<" + (mDetailsReport.getTa(mActiveSim) + 1) * 550 + mAppContext.getString(R.string.report_details_meters) + ")"
                        )
                );
                break;
            case 2:
                mDetailsItems.add(
                        new ReportDetails(
                                "LAC",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RNC",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "CID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "PSC",
                                (mDetailsReport.getBsicPscPci(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getBsicPscPci(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSCP",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                // The WCDMA EcNo value is normalised by CellTools and then divided by 10, so a
                // normalised value of -85 shows as -8.5 dB.
                mDetailsItems.add(
                        new ReportDetails(
                                "EcNo",
                                (mDetailsReport.getRsrq(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString(CellTools.ecnoNormalize(mDetailsReport.getRsrq(mActiveSim)) / 10.0F) + " dB"
                        )
                );
                break;
            case 3:
                mDetailsItems.add(
                        new ReportDetails(
                                "TAC",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "eNB",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "CID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                // ECI is eNB × 256 + CID: eNB 100000 with CID 5 gives 25600005. The row is empty
                // if either part is missing.
                mDetailsItems.add(
                        new ReportDetails(
                                "ECI",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE || mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim) * 256 + mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "PCI",
                                (mDetailsReport.getBsicPscPci(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getBsicPscPci(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRP",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRQ",
                                (mDetailsReport.getRsrq(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRsrq(mActiveSim)) + " dB"
                        )
                );
                // RSSNR is divided by the configured correction factor; a stored 123 with a factor
                // of 10 shows as 12.3 dB.
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSNR",
                                (mDetailsReport.getRssnr(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString(mDetailsReport.getRssnr(mActiveSim) / mSettings.getRssnrCorrection()) + " dB"
                        )
                );
                // LTE distance bound is (TA × correction + 1) × 78.12 m, truncated to whole
                // metres: TA 10 with correction 1 gives 11 × 78.12 = 859.32, shown as "<859".
                mDetailsItems.add(
                        new ReportDetails(
                                "TA",
                                (mDetailsReport.getTa(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getTa(mActiveSim)) + " (<" + (int)((mDetailsReport.getTa(mActiveSim) * mSettings.getTaCorrection() + 1.0F) * 78.12) + mAppContext.getString(R.string.report_details_meters) + ")"
                        )
                );
                break;
            case 4:
                mDetailsItems.add(
                        new ReportDetails(
                                "SID",
                                (mDetailsReport.getLacTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getLacTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "NID",
                                (mDetailsReport.getNodeId(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNodeId(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "BID",
                                (mDetailsReport.getCid(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getCid(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSI",
                                (mDetailsReport.getRssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getRssi(mActiveSim)) + " dBm"
                        )
                );
                // CDMA EcIo and EcIoEv are stored in tenths of a dB, so -85 shows as -8.5 dB.
                mDetailsItems.add(
                        new ReportDetails(
                                "EcIo",
                                (mDetailsReport.getRsrq(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString((float)mDetailsReport.getRsrq(mActiveSim) / 10) + " dB"
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "EcIoEv",
                                (mDetailsReport.getEcIoEv(mActiveSim) == Integer.MAX_VALUE) ? "" : Float.toString((float)mDetailsReport.getEcIoEv(mActiveSim) / 10) + " dB"
                        )
                );
                break;
            case 5:
                // Prefer CSI measurements, fall back to SS ones when CSI is unavailable
                int rsrp = (mDetailsReport.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE) ?
                        mDetailsReport.getSsRsrp(mActiveSim) : mDetailsReport.getCsiRsrp(mActiveSim);
                // Each NR value keeps the CSI figure and falls back to the SS figure only when CSI
                // is Integer.MAX_VALUE; if both are missing the value stays Integer.MAX_VALUE and
                // shows empty.
                int rsrq = (mDetailsReport.getCsiRsrq(mActiveSim) == Integer.MAX_VALUE) ?
                        mDetailsReport.getSsRsrq(mActiveSim) : mDetailsReport.getCsiRsrq(mActiveSim);
                int rssnr = (mDetailsReport.getCsiSinr(mActiveSim) == Integer.MAX_VALUE) ?
                        mDetailsReport.getSsSinr(mActiveSim) : mDetailsReport.getCsiSinr(mActiveSim);
                mDetailsItems.add(
                        new ReportDetails(
                                "TAC",
                                (mDetailsReport.getNrTac(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrTac(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "NCI",
                                (mDetailsReport.getNrNci(mActiveSim) == Long.MAX_VALUE) ? "" : Long.toString(mDetailsReport.getNrNci(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "PCI",
                                (mDetailsReport.getNrPci(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrPci(mActiveSim))
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRP",
                                (rsrp == Integer.MAX_VALUE) ? "" : Integer.toString(rsrp) + " dBm"
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSRQ",
                                (rsrq == Integer.MAX_VALUE) ? "" : Integer.toString(rsrq) + " dB"
                        )
                );
                mDetailsItems.add(
                        new ReportDetails(
                                "RSSNR",
                                (rssnr == Integer.MAX_VALUE) ? "" : Integer.toString(rssnr) + " dB"
                        )
                );
                break;
            default:
                break;
        }
        sb.setLength(0);
        // NR reports take band and ARFCN from the NR fields, the others from the generic fields. A
        // band of "-1", an ARFCN of -1 and Integer.MAX_VALUE all show as empty.
        if (mDetailsReport.getTech(mActiveSim) == 5) {
            if (mDetailsReport.getNrBand(mActiveSim) != null && !mDetailsReport.getNrBand(mActiveSim).equals("-1")) sb.append(mDetailsReport.getNrBand(mActiveSim));
            else sb.append("");
            mDetailsItems.add(
                    new ReportDetails(
                            getActivity().getString(R.string.report_details_band),
                            sb.toString()
                    )
            );
            mDetailsItems.add(
                    new ReportDetails(
                            "ARFCN",
                            (mDetailsReport.getNrArfcn(mActiveSim) == -1 || mDetailsReport.getNrArfcn(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrArfcn(mActiveSim))
                    )
            );
        } else {
            if (mDetailsReport.getBand(mActiveSim) != null && !mDetailsReport.getBand(mActiveSim).equals("-1")) sb.append(mDetailsReport.getBand(mActiveSim));
            else sb.append("");
            mDetailsItems.add(
                    new ReportDetails(
                            getActivity().getString(R.string.report_details_band),
                            sb.toString()
                    )
            );
            mDetailsItems.add(
                    new ReportDetails(
                            "ARFCN",
                            (mDetailsReport.getArfcn(mActiveSim) == -1 || mDetailsReport.getArfcn(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getArfcn(mActiveSim))
                    )
            );
        }
        // Neighbour counts per technology are printed as stored. The strongest neighbour signal
        // shows empty when it is Integer.MAX_VALUE.
        mDetailsItems.add(getActivity().getString(R.string.report_details_neighbors_data));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_nr_neighbors),
                        Integer.toString(mDetailsReport.getNnr(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_lte_neighbors),
                        Integer.toString(mDetailsReport.getNlte(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_wcdma_neighbors),
                        Integer.toString(mDetailsReport.getNumts(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_gsm_neighbors),
                        Integer.toString(mDetailsReport.getNgsm(mActiveSim))
                )
        );
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_strongest_signal),
                        (mDetailsReport.getNrssi(mActiveSim) == Integer.MAX_VALUE) ? "" : Integer.toString(mDetailsReport.getNrssi(mActiveSim)) + " dBm"
                )
        );
        // The loading row must remain the very last item: showReportDetails' background task
        // removes the final item and appends the BTS rows in its place.
        mDetailsItems.add(getActivity().getString(R.string.report_details_bts_file_data));
        mDetailsItems.add(
                new ReportDetails(
                        getActivity().getString(R.string.report_details_loading),
                        ""
                )
        );
        return mDetailsItems;
    }

    /**
     * Shows mDetailsItems as built by getReportDetails, then looks up the report's serving BTS on
     * a background thread. When the lookup returns, it swaps the trailing loading row for
     * distance, bearing and site rows. The dialog appears at once and updates in place through
     * mDetailsAdapter.
     */
    public void showReportDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_report_details, null);
        builder.setView(dialogView);

        ListView listViewDetails = dialogView.findViewById(R.id.dialog_report_details_listView);

        mDetailsAdapter = new DetailsDialogViewAdapter(mDetailsItems);
        listViewDetails.setAdapter(mDetailsAdapter);

        builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) { }
        })
        .setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The subject uses item 1 (session) and item 2 (date), as laid out by
                // getReportDetails; the size check of more than two keeps both indices valid, and
                // the type checks guard against a list built differently.
                if(mDetailsItems != null && mDetailsItems.size() > 2) {
                    String details = "";
                    if((mDetailsItems.get(1) instanceof  ReportDetails) && (mDetailsItems.get(2) instanceof  ReportDetails)) {
                        details = getActivity().getString(R.string.report_details_report_details) +
                                ((ReportDetails) mDetailsItems.get(1)).value +
                                getActivity().getString(R.string.report_details_report_time) +
                                ((ReportDetails) mDetailsItems.get(2)).value;
                    }

                    StringBuilder body = new StringBuilder();
                    for (Object item : mDetailsItems) {
                        // Each header gets a blank line before it and two line breaks after it;
                        // each row becomes "name:    value" on its own line.
                        if(item instanceof String)
                            body.append("\n").append((String)item).append("\n\n");
                        if(item instanceof  ReportDetails) {
                            body.append(((ReportDetails) item).name).append(":").append("    ").append(((ReportDetails) item).value).append("\n");
                        }
                    }

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("vnd.android.cursor.item/email");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, details);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
                    try {
                        startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mDetailsDialog = builder.create();
        mDetailsDialog.show();

        // Without a report there is no lookup, so the loading row stays as it is.
        if(mDetailsReport == null) return;

        new AsyncTask<Report, Void, BtsRecord>(){
            @Override
            protected BtsRecord doInBackground(Report... params) {
                Report report = params[0];
                // Runs off the main thread; the record returned depends on the report and on
                // mActiveSim as read at that moment.
                return mDataController.getBtsRecord(report, mActiveSim);
            }

            @Override
            protected void onPostExecute(BtsRecord btsRecord) {
                super.onPostExecute(btsRecord);
                // The list may have been cleared since the dialog opened. When it is empty the
                // result is dropped; otherwise the last item, normally the loading row, is removed
                // before the new rows are added.
                if(mDetailsItems == null || mDetailsItems.size() <= 0) return;
                // Drop the last item before appending the BTS fields
                mDetailsItems.remove(mDetailsItems.size()-1);
                // An id above zero marks a found record. Otherwise every BTS row is added with an
                // empty value, so the dialog ends with the same rows in both cases.
                if(btsRecord != null && btsRecord.getId() > 0) {
                    if(mDetailsReport != null && mDetailsReport.isLocationOk(10000, mSettings.getNetLocationPrecision()) &&
                            (btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE)) {
                        float results[] = new float[2];
                        // distanceBetween fills results[0] with the distance in metres and
                        // results[1] with the initial bearing from the BTS towards the report, in
                        // degrees from -180 to 180.
                        Location.distanceBetween(btsRecord.getCellLat(), btsRecord.getCellLong(), mDetailsReport.getLat(), mDetailsReport.getLong(), results);

                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_distance), String.format(Locale.US, "%.0f", results[0])+getActivity().getString(R.string.report_details_meters)));
                        float azimuth = results[1];
                        // The bearing is moved into 0..360, so -30 becomes 330.
                        if(azimuth < 0) azimuth += 360;
                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_from_bts), String.format(Locale.US, "%.0f", azimuth)+"°"));
                    }else{
                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_distance), ""));
                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_from_bts), ""));
                    }

                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_band), btsRecord.getBand() == null ? "" : btsRecord.getBand()));
                    mDetailsItems.add(new ReportDetails("ARFCN", btsRecord.getArfcn() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getArfcn())));
                    mDetailsItems.add(new ReportDetails("PSC/PCI", btsRecord.getPscPci() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getPscPci())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_name), btsRecord.getSiteName() == null ? "" : btsRecord.getSiteName()));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_latitude), btsRecord.getCellLat() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getCellLat())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_longitude), btsRecord.getCellLong() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getCellLong())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_cell_name), btsRecord.getCellName() == null ? "" : btsRecord.getCellName()));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_azimuth), btsRecord.getAzimuth() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getAzimuth())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_height), btsRecord.getHeight() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getHeight())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_mech_tilt), btsRecord.getTiltMech() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltMech())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_el_tilt), btsRecord.getTiltEl() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltEl())));
                }else {
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_distance), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_from_bts), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_band), ""));
                    mDetailsItems.add(new ReportDetails("ARFCN", ""));
                    mDetailsItems.add(new ReportDetails("PSC/PCI", ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_name), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_latitude), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_longitude), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_cell_name), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_azimuth), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_height), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_mech_tilt), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_el_tilt), ""));
                }
                // Refreshes the open dialog; the adapter wraps mDetailsItems, so the new rows
                // appear without a new adapter.
                if(mDetailsAdapter != null)
                    mDetailsAdapter.notifyDataSetChanged();
            }
        }.execute(mDetailsReport);
    }

    /**
     * Сохранение отчета в формате KML.
     *
     * @return true - если файл успешно создан и содержит точки
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean reportsToKml() {
        // Any throwable from the body is passed through rethrow$, so checked exceptions leave this
        // method wrapped in a RuntimeException while runtime exceptions and errors leave
        // unchanged.
        try {
            boolean result = false;
            final StringBuilder sb = new StringBuilder();
            // Cleared first so no earlier export's text survives when this run returns early.
            mKmlMailMessage = "";

            Context appContext = getActivity().getApplicationContext();

            // Вычисляем цвета для Placemark
            int colorRssiNo;
            int colorRssi1;
            int colorRssi2;
            int colorRssi3;
            int colorRssi4;
            int colorRssi5;
            int colorRssi6;

            SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

            // The name is stored in mKmlFileName before the stream opens, so exportToKml points at
            // this same file; the yyyyMMdd_HHmmss stamp makes names differ from second to second.
            String fileName = mKmlFileName = getActivity().getString(R.string.kml_filename,
                    fileTimeFormat.format(new Date(System.currentTimeMillis())));

            OutputStream outputStream = FileTools.getOutputStream(getActivity(), fileName, "kml");
            // FileTools opens the output for the name and the kml extension; without a stream the
            // export reports failure straight away.
            if (outputStream == null) return false;

            XmlSerializer serializer = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                serializer = factory.newSerializer();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "XML serialiser error", Toast.LENGTH_LONG).show();
            }

            // Without a serializer nothing is written and result stays false, so the method
            // returns false.
            if (serializer != null) {
                try {
                    Session session;
                    List<Report> reports;
                    double rssnr = 0;
                    String tech = "";

                    // Убеждаемся, что есть, что записать
                    if (mDataController == null
                            || mDataController.getCurrentSession() == null
                            || mDataController.getCurrentSafeReports() == null
                            || mDataController.getCurrentSafeReports().size() <= 0) return false;
                    // Получаем ссылку на текущую сессию
                    session = mDataController.getCurrentSession();
                    // Получаем ссылку на список отчетов
                    reports = mDataController.getCurrentSafeReports();

                    // Reports that will become placemarks, with a parallel list holding each one's
                    // RX/TX throughput pair.
                    ArrayList<Report> mapReports = new ArrayList<>();
                    // Параллельно будем записывать среднюю скорость между двумя отчетами в kbps.
                    ArrayList<Pair<Long, Long>> mapReportsSpeeds = new ArrayList<>();

                    // Groups thousands with the default locale's separator: 12345 is printed as
                    // "12,345" in an English locale.
                    DecimalFormat sf = new DecimalFormat("#,###");

                    Pair<Long, Long> speed;

                    long rxBytesDelta;          // Полученные байты (между двумя отчетами)
                    long txBytesDelta;          // Переданные байты (между двумя отчетами)
                    long timeDelta;             // Сколько прошло времени (между двумя отчетами)

                    // A placemark colour is compared by equality with these reference colours to
                    // choose its polygon style; a colour that matches none keeps the style chosen
                    // for the previous placemark.
                    colorRssiNo = ContextCompat.getColor(appContext, R.color.colorGsmDark);
                    colorRssi1 = ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                    colorRssi2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    colorRssi3 = ContextCompat.getColor(appContext, R.color.colorSosoDark);
                    colorRssi4 = ContextCompat.getColor(appContext, R.color.colorGoodDark);
                    colorRssi5 = ContextCompat.getColor(appContext, R.color.colorLteRssiDark);
                    colorRssi6 = ContextCompat.getColor(appContext, R.color.colorNrRssiDark);
                    int colorTransparent = ContextCompat.getColor(appContext, android.R.color.transparent);

                    // Style used until the first placemark colour matches a reference colour.
                    String style = "#transTransparentPoly";

                    // Five corners of the arrow polygon; the fifth repeats the first to close the
                    // ring, and the array is refilled for every placemark.
                    LatLng[] pts = new LatLng[5];
                    serializer.setOutput(outputStream, "UTF-8");
                    serializer.startDocument(null, null);
                    // Turns on indented output in the XML serializer.
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    serializer.startTag(null, "kml");
                    serializer.startTag(null, "Document");
                    // Name
                    serializer.startTag(null, "name");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    sb.setLength(0);
                    // Document name such as "Drive, SIM1, " followed by the first and last report
                    // times in yyyy.MM.dd HH:mm:ss; the same text becomes mKmlMailMessage.
                    sb.append(session.getSessionName()).append(", ");
                    sb.append("SIM").append(mActiveSim).append(", ");
                    sb.append(sdf.format(new Date(reports.get(0).getSysTime())));
                    sb.append(" - ");
                    sb.append(sdf.format(new Date(reports.get(reports.size() - 1).getSysTime())));
                    mKmlMailMessage = sb.toString();
                    serializer.text(sb.toString());
                    serializer.endTag(null, "name");
                    // Описание стилей
                    // Полигон красного цвета
                    serializer.startTag(null, "Style");
                    // Each style defines a polygon fill colour with outline 0, so placemarks are
                    // filled shapes without edges; placemarks refer to them as "#" plus the id.
                    serializer.attribute(null, "id", "transRedPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ff4040ff"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон зеленого цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transGreenPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ff20df20"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон цвета морской волны
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transCyanPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ffffdf00"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон фиолетового цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transVioletPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ffc040ff"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон желтого цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transYelowPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ff00ffff"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон прозрачного цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transTransparentPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("00000000"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");


                    // Подготовка средних значений скоростей между соседними отчетами
                    @SuppressWarnings("unchecked")
                    Pair<Long, Long>[] reportsSpeeds = new Pair[reports.size()];
                    // Throughput is worked out for every report before filtering, because it needs
                    // the immediately preceding report even when that one has no location. Reports
                    // that fail any check keep the pair (0, 0).
                    for (int i = 0; i < reports.size(); i++) {
                        speed = new Pair<>((long) 0, (long) 0);
                        if (i > 0) {
                            // Equal timestamps are skipped, which also keeps the time delta below
                            // from being zero.
                            if (reports.get(i-1).getSysTime() != reports.get(i).getSysTime()) {
                                // Передача данных активна в обоих отчетах
                                if ((reports.get(i).getDataAct(mActiveSim) & reports.get(i - 1).getDataAct(mActiveSim) & 3) != 0
                                        && reports.get(i).getDataAct(mActiveSim) != -1 && reports.get(i - 1).getDataAct(mActiveSim) != -1) {
                                    // Both SIMs must be ready, since byte counters of a SIM that
                                    // is not ready cannot be compared.
                                    if (reports.get(i - 1).getSimState(mActiveSim) == TelephonyManager.SIM_STATE_READY &&
                                            reports.get(i).getSimState(mActiveSim) == TelephonyManager.SIM_STATE_READY) {
                                        rxBytesDelta = reports.get(i).getDataRx(mActiveSim) - reports.get(i - 1).getDataRx(mActiveSim);
                                        txBytesDelta = reports.get(i).getDataTx(mActiveSim) - reports.get(i - 1).getDataTx(mActiveSim);
                                        timeDelta = reports.get(i).getSysTime() - reports.get(i - 1).getSysTime();
                                        // Bits per millisecond equal kbit/s: 125000 bytes received
                                        // over 1000 ms gives 8 × 125000 / 1000 = 1000 kbit/s.
                                        // Integer division truncates, and a counter that went down
                                        // gives a negative value.
                                        speed = new Pair<>(8 * rxBytesDelta / timeDelta,
                                                8 * txBytesDelta / timeDelta);
                                    }
                                }
                            }
                        }
                        reportsSpeeds[i] = speed;
                    }

                    // Подготавливаем отчеты для нанесения на карту
                    for (int i = 0; i < reports.size(); i++) {
                        Report report = reports.get(i);
                        speed = reportsSpeeds[i];
                        // Only reports with a usable location and a ready SIM become placemarks.
                        // The speed list is filled in the same step, so index i of both lists
                        // refers to the same report.
                        if (report.isLocationOk(10000.0F, mSettings.getNetLocationPrecision())
                                && report.getSimState(mActiveSim) == TelephonyManager.SIM_STATE_READY) {
                            mapReports.add(report);
                            mapReportsSpeeds.add(speed);
                        }
                    }

                    // The export counts as successful once at least one placemark will be written,
                    // even when the file is written without errors but empty.
                    result = mapReports.size() > 0;

                    Report report;
                    // Цвет сохраняется до следующей точки, если технология неизвестна
                    int color = 0;

                    String spot;
                    String text;

                    // Each placemark has a name made of the technology and cell ids, a description
                    // with signal values, throughput and time, a style from its colour, and an
                    // arrow polygon pointing towards the next placemark.
                    for (int i = 0; i < mapReports.size(); i++) {
                        report = mapReports.get(i);
                        speed = mapReportsSpeeds.get(i);
                        spot = sdf.format(new Date(report.getSysTime()));

                        switch (report.getTech(mActiveSim)) {
                            case 5: // NR
                                sb.setLength(0);
                                sb.append("NR, ")
                                        .append(report.getMcc(mActiveSim))
                                        .append(" ").append(report.getMnc(mActiveSim))
                                        .append(" ").append(report.getNrTac(mActiveSim))
                                        .append(" ").append(report.getNrNci(mActiveSim))
                                        .append(" ").append(report.getNrPci(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                // CSI values are preferred and SS values are the fallback; a value
                                // missing in both is printed as "--".
                                int rsrp = (report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE)
                                        ? report.getSsRsrp(mActiveSim)
                                        : report.getCsiRsrp(mActiveSim);
                                int rsrq = (report.getCsiRsrq(mActiveSim) == Integer.MAX_VALUE)
                                        ? report.getSsRsrq(mActiveSim)
                                        : report.getCsiRsrq(mActiveSim);
                                int sinr = (report.getCsiSinr(mActiveSim) == Integer.MAX_VALUE)
                                        ? report.getSsSinr(mActiveSim)
                                        : report.getCsiSinr(mActiveSim);

                                sb.append("RSRP ")
                                        .append(rsrp == Integer.MAX_VALUE ? "--" : rsrp)
                                        .append(" ").append("dBm").append(" \n");
                                sb.append("RSRQ ")
                                        .append(rsrq == Integer.MAX_VALUE ? "--" : rsrq)
                                        .append(" ").append("dB").append(" \n");
                                sb.append("SINR ")
                                        .append(sinr == Integer.MAX_VALUE ? "--" : sinr)
                                        .append(" ").append("dB");

                                // In signal mode the colour comes from CellTools for the NR RSRP;
                                // otherwise every NR point gets the fixed NR colour.
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 5, rsrp, 1)
                                        : ContextCompat.getColor(appContext, R.color.colorNrRssiDark);
                                break;
                            case 4: // CDMA
                                sb.setLength(0);
                                sb.append("CDMA, ")
                                        .append(report.getMcc(mActiveSim))
                                        .append(" ").append(report.getMnc(mActiveSim))
                                        .append(" ").append(report.getLacTac(mActiveSim))
                                        .append(" ").append(report.getNodeId(mActiveSim))
                                        .append(" ").append(report.getCid(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSSI ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm").append(" \n");
                                // CDMA Ec/Io and Ec/IoEv are stored in tenths, so -85 is printed
                                // as -8.5.
                                sb.append("Ec/Io ")
                                        .append(report.getRsrq(mActiveSim) == Integer.MAX_VALUE ? "--" : (double) report.getRsrq(mActiveSim) / 10)
                                        .append(" ").append("dB").append(" \n");
                                sb.append("Ec/IoEv ")
                                        .append(report.getEcIoEv(mActiveSim) == Integer.MAX_VALUE ? "--" : (double) report.getEcIoEv(mActiveSim) /10)
                                        .append(" ").append("dB");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 4, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                                break;
                            case 1: // GSM
                                sb.setLength(0);
                                sb.append("GSM, ");
                                sb.append(report.getMcc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getMnc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getLacTac(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getCid(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSSI ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 1, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorGsmDark);
                                break;
                            case 2: // WCDMA
                                sb.setLength(0);
                                sb.append("WCDMA, ");
                                sb.append(report.getMcc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getMnc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getLacTac(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getCid(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getBsicPscPci(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSSI ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 2, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                                break;
                            case 3: // LTE
                                sb.setLength(0);
                                sb.append("LTE, ");
                                sb.append(report.getMcc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getMnc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getLacTac(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getNodeId(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getCid(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getBsicPscPci(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSRP ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm").append(" \n");
                                sb.append("RSRQ ")
                                        .append(report.getRsrq(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRsrq(mActiveSim))
                                        .append(" ").append("dB").append(" \n");
                                sb.append("RSSNR ");
                                if (report.getRssnr(mActiveSim) != Integer.MAX_VALUE) {
                                    // LTE RSSNR is divided by the configured correction, the same
                                    // scaling used in the details dialog.
                                    rssnr = (double) report.getRssnr(mActiveSim) / mSettings.getRssnrCorrection();
                                    sb.append(rssnr);
                                }
                                else sb.append("--");
                                sb.append(" ").append("dB");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 3, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorLteRssiDark);
                                break;
                            // An unknown technology gives an empty name and only the throughput
                            // lines, and leaves color as it was, so the placemark keeps the
                            // previous point's style.
                            default:
                                tech = "";
                                sb.setLength(0);
                                break;
                        }

                        // The throughput lines follow the signal text for every technology,
                        // formatted with the grouping pattern above.
                        sb.append("\n");
                        sb.append("Thp RX ");
                        sb.append(sf.format(speed.first));
                        sb.append(" kBit/s");
                        sb.append("\n");
                        sb.append("Thp TX ");
                        sb.append(sf.format(speed.second));
                        sb.append(" kBit/s");

                        text = sb.toString();

                        // Стиль сохраняется от предыдущей точки, если цвет не распознан
                        if (color == colorRssiNo || color == colorRssi2) style = "#transRedPoly";
                        // The checks run in order and a later match overwrites an earlier one, so
                        // if two reference resources resolve to the same value the last matching
                        // line decides the style.
                        if (color == colorRssi1 || color == colorRssi4) style = "#transGreenPoly";
                        if (color == colorRssi5) style = "#transCyanPoly";
                        if (color == colorRssi6) style = "#transVioletPoly";
                        if (color == colorRssi3) style = "#transYelowPoly";
                        if (color == colorTransparent) style = "#transTransparentPoly";

                        LatLng ptA = new LatLng(report.getLat(), report.getLong());
                        // Arrow size in metres is the KML marker size × 6: size 10 gives 60 m, so
                        // the tip sits 30 m ahead and the two back corners 20 m from the report,
                        // at 120° and 240° from the heading.
                        double ptRadius = mSettings.getKmlMarkerSize() * 6.0;
                        if (i+1 < mapReports.size()) {
                            // Строим стрелку
                            LatLng ptB = new LatLng(mapReports.get(i+1).getLat(), mapReports.get(i+1).getLong());
                            float[] results = new float[2];
                            // Вычисление расстояния и начального направления между парой точек
                            Location.distanceBetween(ptA.latitude, ptA.longitude, ptB.latitude, ptB.longitude, results);

                            // Heading for all corners is results[1], the initial bearing from this
                            // report towards the next one.
                            pts[0] = new LatLng(report.getLat(), report.getLong());
                            pts[1] = getPointLatLng(pts[0], results[1], ptRadius / 3, 240.);
                            pts[2] = getPointLatLng(pts[0], results[1], ptRadius / 2, 0);
                            pts[3] = getPointLatLng(pts[0], results[1], ptRadius / 3, 120.);
                            pts[4] = pts[0];
                        }
                        else {
                            // Последняя точка
                            pts[0] = new LatLng(report.getLat(), report.getLong());
                            // The last placemark has no next point, so its arrow points north, at
                            // bearing 0.
                            pts[1] = getPointLatLng(pts[0], 0, ptRadius / 3, 240.);
                            pts[2] = getPointLatLng(pts[0], 0, ptRadius / 2, 0);
                            pts[3] = getPointLatLng(pts[0], 0, ptRadius / 3, 120.);
                            pts[4] = pts[0];
                        }
                        serializer.startTag(null, "Placemark");
                        // Name
                        serializer.startTag(null, "name");
                        serializer.text(tech);
                        serializer.endTag(null, "name");
                        // Description
                        serializer.startTag(null, "description");
                        // The description ends with the report time formatted by sdf.
                        serializer.text(text + "\n" + spot);
                        serializer.endTag(null, "description");
                        // Visibility
                        serializer.startTag(null, "visibility");
                        serializer.text("1");
                        serializer.endTag(null, "visibility");
                        // StyleUrl
                        serializer.startTag(null, "styleUrl");
                        serializer.text(style);
                        serializer.endTag(null, "styleUrl");
                        // Polygon
                        serializer.startTag(null, "Polygon");
                        // BoundaryIs
                        serializer.startTag(null, "outerBoundaryIs");
                        // LinearRing
                        serializer.startTag(null, "LinearRing");
                        serializer.startTag(null, "coordinates");
                        // Записываем координаты строкой вида: lng,lat через пробел
                        sb.setLength(0);
                        // KML coordinates are written longitude first, then latitude, with points
                        // separated by spaces; the ring closes because pts[4] equals pts[0].
                        for (int j = 0; j < pts.length; j++) {
                            sb.append(pts[j].longitude).append(",");
                            sb.append(pts[j].latitude);
                            sb.append(" ");
                        }
                        serializer.text(sb.toString());
                        serializer.endTag(null, "coordinates");
                        serializer.endTag(null, "LinearRing");
                        serializer.endTag(null, "outerBoundaryIs");
                        serializer.endTag(null, "Polygon");
                        serializer.endTag(null, "Placemark");
                    }
                    serializer.endTag(null, "Document");
                    serializer.endTag(null, "kml");
                    // endDocument closes any tags still open; flush then pushes the buffered XML
                    // into the stream before it is closed.
                    serializer.endDocument();
                    // write xml data into the OutputStream
                    serializer.flush();

                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "KML creation fail", Toast.LENGTH_LONG).show();
                    return false;
                } finally {
                    // Also closes the stream when the try returns early, for example when there is
                    // no session or no reports; an IOException while closing is ignored.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                    } catch (IOException ignore) {
                    }
                }
            }

            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Rethrows any Throwable unchecked: runtime exceptions and errors as they are, checked ones wrapped.
    private static RuntimeException rethrow$(Throwable t) {
        // An Error is thrown here directly; only a RuntimeException is returned for the caller's
        // throw statement.
        if (t instanceof RuntimeException) return (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        return new RuntimeException(t);
    }

    /**
     * Moves a point by distanceMeters along startBearing + deltaBearing, measured in degrees
     * clockwise from north, using a flat-earth approximation of 111111 m per degree of latitude,
     * with the longitude step widened by 1 / cos(latitude). For example 60 m due east at latitude
     * 60° adds 60 / 111111 / 0.5 ≈ 0.00108° of longitude.
     */
    public LatLng getPointLatLng(LatLng startPosition, float startBearing, double distanceMeters, double deltaBearing){

        double dR = distanceMeters / 111111.0;
        // Converts the summed bearing from degrees to radians; 90° becomes π/2, so the cosine term
        // is 0 and only the longitude changes.
        double bearing = (startBearing + deltaBearing) / 180 * Math.PI;

        double lat = startPosition.latitude + dR * Math.cos(bearing);
        double lon = startPosition.longitude + dR * Math.sin(bearing) / Math.cos(startPosition.latitude / 180 * Math.PI);
        return new LatLng(lat, lon);
    }

    /**
     * Draws a plus-shaped cross of two accent-coloured 1 dp polylines over a located report,
     * removing the previous cross first. Nothing happens until the map is ready; a null or
     * unlocated report only removes the old cross.
     */
    public void setHighlightMarkerToMap(Report report){

        if(mMap != null && isMapReady) {

            if(mPolylineH != null) {
                mPolylineH.remove();
            }

            if(mPolylineV != null) {
                mPolylineV.remove();
            }

            if (report != null && report.isLocationOk(10000f, mSettings.getNetLocationPrecision())) {

                LatLng center = new LatLng(report.getLat(),report.getLong());

                // half-length of the cross lines, scaled with the zoom level
                double metersPerPt = 2500000 / Math.pow(2, mMap.getCameraPosition().zoom);

                // At zoom 15 the half-length is 2500000 / 32768 ≈ 76 m, so each line spans about
                // 153 m; the length halves with every zoom step, which keeps the cross about the
                // same size on screen.
                LatLng l0 = getPointLatLng(center,0f, metersPerPt,0f);
                LatLng l1 = getPointLatLng(center,0f, metersPerPt,180f);

                LatLng l2 = getPointLatLng(center, 0f, metersPerPt,90f);
                LatLng l3 = getPointLatLng(center,0f,metersPerPt,270f);

                // The north–south pair forms mPolylineV and the east–west pair forms mPolylineH,
                // both in the theme's accent colour.
                PolylineOptions rectOptions = new PolylineOptions()
                        .color(AppThemeUtils.getThemeColor(getActivity(),R.attr.colorAccent))
                        .width(dpToPx(1))
                        .add(l0, l1);
                mPolylineV = mMap.addPolyline(rectOptions);

                PolylineOptions rectOptions2 = new PolylineOptions()
                        .color(AppThemeUtils.getThemeColor(getActivity(),R.attr.colorAccent))
                        .width(dpToPx(1))
                        .add(l2, l3);
                mPolylineH = mMap.addPolyline(rectOptions2);

            }
        }
    }

    /**
     * Fills the legend text views for one report and an optional BTS record: a band label, the
     * signal value on a quality-coloured background, a quality line, a cell identity line, a
     * distance/TA/bearing line and the cell name. A null report shows dash placeholders and
     * returns. Values outside the accepted ranges print as "--".
     */
    public void setCellDataToLegend(Report report, BtsRecord btsRecord) {

        int rssiBgColor, infoTextColor;

        // Text labels
        String rssiInfoText12, rssiInfoText13, rssiInfoText14, rssiInfoText2, rssiInfoText3, rssiInfoText4;

        String areaCode, cellId, nodeId, bts_arfcn, distance, hullBearing, cellName, bandNumber;
        Locale mLoc = Locale.US;

        StringBuilder builder = new StringBuilder();

        if(report != null) {

            rssiBgColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorBackgroundNormal);
            infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorTextValueHighContrast); // can be changed...

            // The last-point label is appended to the quality line only when no report is
            // highlighted.
            String last_point = isHighLighted ? "" : mAppContext.getString(R.string.last_point);

            // ARFCN (the same for every RAT)
            if (report.getArfcn(mActiveSim) != Integer.MAX_VALUE)
                bts_arfcn = Integer.toString(report.getArfcn(mActiveSim));
            else if (btsRecord != null && btsRecord.getArfcn() != Integer.MAX_VALUE)
                bts_arfcn = Integer.toString(btsRecord.getArfcn());
            else bts_arfcn = "--";

            // Cell coefficients if currently we have good location
            if(btsRecord != null){
                // An empty cell name shows as "--".
                if(!(btsRecord.getCellName().equals("")))
                    cellName = btsRecord.getCellName();
                else
                    cellName = "--";
                // Distance and bearing need both a usable report location and known cell
                // coordinates; otherwise both show "--".
                if ((report.isLocationOk(10000f, mSettings.getNetLocationPrecision())) &&
                        (btsRecord.getCellLat() != Double.MAX_VALUE) && (btsRecord.getCellLong() != Double.MAX_VALUE)) {
                    float[] res = new float[2];
                    Location.distanceBetween(btsRecord.getCellLat(), btsRecord.getCellLong(), report.getLat(), report.getLong(), res);

                    distance = String.format(mLoc, "%.0f", res[0]);
                    // Bearing from the cell, normalized to 0..360 degrees
                    if (res[1] < 0.0f) res[1] = res[1] + 360.0f;
                    hullBearing = String.format(mLoc, "%.0f", res[1]);
                }
                else {
                    distance = "--";
                    hullBearing = "--";
                }
            }
            else {
                distance = "--";
                hullBearing = "--";
                cellName = "--";
            }

            // TA stays "---" unless the GSM or LTE branch has a value for it.
            String ta = "---";

            switch (report.getTech(mActiveSim)) {

                case 4: // CDMA
                    // A band of "-1" means unknown; the BTS band is used instead and, without one,
                    // the bare technology name. A report band "5" gives "C5".
                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "C" + report.getBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "C" + btsRecord.getBand().trim();
                        else
                            bandNumber = "CDMA";
                    }

                    // Area, node and cell ids show only when they are not negative and not
                    // Integer.MAX_VALUE.
                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) != Integer.MAX_VALUE)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    if (report.getNodeId(mActiveSim) >= 0 && report.getNodeId(mActiveSim) != Integer.MAX_VALUE)
                        nodeId = Integer.toString(report.getNodeId(mActiveSim));
                    else
                        nodeId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorWcdma);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 4, report.getRssi(mActiveSim), 3);

                    builder.setLength(0);
                    String ecioev = "--";

                    // EcIoEv is shown only when negative and in tenths, so -95 prints as -9.5.
                    if (report.getEcIoEv(mActiveSim) < 0)
                        ecioev = String.format(mLoc, "%.1f", report.getEcIoEv(mActiveSim) / 10.0f);

                    builder.append("EcIo: ").append(report.getRsrq(mActiveSim) < 0 ? String.format(mLoc, "%.1f", report.getRsrq(mActiveSim) / 10.0f) : "--").append(" dB  EcIoEv: ")
                            .append(ecioev).append(" dB ").append(last_point);
                    rssiInfoText14 = builder.toString();

                    builder.setLength(0);
                    // The signal shows only below -1 dBm, so 0 or -1 prints as "--"; the
                    // background colour comes from CellTools for the same value.
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSSI:";

                    builder.setLength(0);
                    rssiInfoText2 = builder.append("SID: ").append(areaCode).append("  NID: ").append(nodeId).append("  BID: ").append(cellId)
                            .append("  ARFCN: ").append(bts_arfcn).toString();
                    break;
                case 2: // WCDMA

                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "U" + report.getBand(mActiveSim).trim(); // WCDMA band
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "U" + btsRecord.getBand().trim();
                        else
                            bandNumber = "WCDMA";
                    }

                    // GSM and WCDMA area codes are accepted from 0 to 65535; anything else prints
                    // "--".
                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) < 65536)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    if (report.getNodeId(mActiveSim) >= 0 && report.getNodeId(mActiveSim) != Integer.MAX_VALUE)
                        nodeId = Integer.toString(report.getNodeId(mActiveSim));
                    else
                        nodeId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorWcdma);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 2, report.getRssi(mActiveSim), 3);

                    rssiInfoText12 = "RSCP:";
                    builder.setLength(0);
                    // EcNo is accepted only strictly between -160 and 0, then normalised and
                    // divided by 10.
                    rssiInfoText14 = builder.append("EcNo: ").append((report.getRsrq(mActiveSim) < 0) && (report.getRsrq(mActiveSim) > -160) ?
                                                     String.format(mLoc, "%.1f", CellTools.ecnoNormalize(report.getRsrq(mActiveSim)) / 10.0f) : "--").append(" dB").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();

                    builder.setLength(0);
                    rssiInfoText2 = builder.append("LAC: ").append(areaCode).append("  RncId: ").append(nodeId).append("  CI: ").append(cellId).
                                                          append("  PSC: ").append(report.getBsicPscPci(mActiveSim) >= 0 && report.getBsicPscPci(mActiveSim) != Integer.MAX_VALUE ? Integer.toString(report.getBsicPscPci(mActiveSim)) : "--").
                                                          append("  ARFCN: ").append(bts_arfcn).toString();
                    break;
                case 3: // LTE

                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "L" + report.getBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "L" + btsRecord.getBand().trim();
                        else
                            bandNumber = "LTE";
                    }

                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) != Integer.MAX_VALUE)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    if (report.getNodeId(mActiveSim) >= 0 && report.getNodeId(mActiveSim) != Integer.MAX_VALUE)
                        nodeId = Integer.toString(report.getNodeId(mActiveSim));
                    else
                        nodeId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorLteRssi);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 3, report.getRssi(mActiveSim), 3);

                    builder.setLength(0);
                    String rssnrText = "--";
                    // RSSNR shows unless it is 255 or 1000 and above: a stored 123 with a
                    // correction of 10 prints "12.3".
                    if (report.getRssnr(mActiveSim) != 255 && report.getRssnr(mActiveSim) < 1000) {
                        rssnrText = String.format(mLoc, "%.1f", ((float) report.getRssnr(mActiveSim)) / mSettings.getRssnrCorrection());
                    }

                    rssiInfoText14 = builder.append("RSRQ: ").append(report.getRsrq(mActiveSim) < 0 ? report.getRsrq(mActiveSim) : "--").append(" dB").append("  RSSNR: ").append(rssnrText).
                            append(" dB ").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSRP:";
                    builder.setLength(0);
                    rssiInfoText2 = builder.append("TAC: ").append(areaCode).append("  eNodebId: ").append(nodeId).append("  CI: ").append(cellId).
                            append("  PCI: ").append(report.getBsicPscPci(mActiveSim) >= 0 && report.getBsicPscPci(mActiveSim) != Integer.MAX_VALUE ? Integer.toString(report.getBsicPscPci(mActiveSim)) : "--").
                            append("  ARFCN: ").append(bts_arfcn).toString();


                    // Timing advance with estimated distance
                    if (report.getTa(mActiveSim) != Integer.MAX_VALUE) {
                        // TA is scaled by the configured correction; the distance bound is (scaled
                        // TA + 1) × 78.12 m.
                        float t_a = report.getTa(mActiveSim) * mSettings.getTaCorrection();
                        builder.setLength(0);
                        // TA 10 with correction 1 prints "10 (<859" plus the metres label and ")".
                        ta = builder.append((int)t_a).append(" (<").append((int)((t_a+1)*78.12)).append(mAppContext.getString(R.string.report_details_meters)).append(")").toString();
                    }
                    break;
                case 1: // GSM

                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "G" + report.getBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "G" + btsRecord.getBand().trim();
                        else
                            bandNumber = "GSM";
                    }

                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) < 65536)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorGsm);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 1, report.getRssi(mActiveSim), 3);

                    builder.setLength(0);
                    rssiInfoText14 = builder.append(" ").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSSI:";

                    builder.setLength(0);
                    rssiInfoText2 = builder.append("LAC: ").append(areaCode).append("  CI: ").append(cellId).append("  ARFCN: ").append(bts_arfcn).toString();

                    // Timing advance with estimated distance
                    if (report.getTa(mActiveSim) !=  Integer.MAX_VALUE) {
                        // Each TA step stands for 550 m, so TA 3 prints "3 (<2200" plus the metres
                        // label.
                        builder.setLength(0);
                        // 550 m per TA step
                        ta = builder.append(report.getTa(mActiveSim)).append(" (<").append((report.getTa(mActiveSim) + 1) * 550).append(mAppContext.getString(R.string.report_details_meters)).append(")").toString();
                    }
                    break;
                case 5: // NR

                    int rsrp,rsrq,sinr;

                    // CSI values are preferred, with SS values as the fallback; RSRP also selects
                    // the background colour.
                    rsrp = report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE ? report.getSsRsrp(mActiveSim) : report.getCsiRsrp(mActiveSim);
                    rsrq = report.getCsiRsrq(mActiveSim) == Integer.MAX_VALUE ? report.getSsRsrq(mActiveSim) : report.getCsiRsrq(mActiveSim);
                    sinr = report.getCsiSinr(mActiveSim) == Integer.MAX_VALUE ? report.getSsSinr(mActiveSim) : report.getCsiSinr(mActiveSim);

                    // Same band fallback as the other technologies, but using the NR band field
                    // and the prefix "N".
                    if(!(report.getNrBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "N" + report.getNrBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "N" + btsRecord.getBand().trim();
                        else
                            bandNumber = "NR";
                    }

                    // NR TAC
                    if (report.getNrTac(mActiveSim) >= 0 && report.getNrTac(mActiveSim) != Integer.MAX_VALUE)
                        areaCode = Integer.toString(report.getNrTac(mActiveSim));
                    else
                        areaCode = "--";

                    // gNBid and CI split from NCI by the configured gNB id length
                    if (report.getNrNci(mActiveSim) >= 0 && report.getNrNci(mActiveSim) != Long.MAX_VALUE) {
                        // With a gNB id length of 24 the divisor is 2^12 = 4096, and NCI 123456789
                        // splits into gNB 30140 and cell 3349.
                        int cellIdDivisor = (int)Math.pow(2, (36 - mSettings.getgNbLength()));
                        nodeId = Long.toString(report.getNrNci(mActiveSim) / cellIdDivisor);
                        cellId = Long.toString(report.getNrNci(mActiveSim) % cellIdDivisor);
                    }
                    else {
                        nodeId = "--";
                        cellId = "--";
                    }
                    // NR PCI
                    String nrPci;
                    if (report.getNrPci(mActiveSim) >= 0 && report.getNrPci(mActiveSim) != Integer.MAX_VALUE)
                        nrPci = Integer.toString(report.getNrPci(mActiveSim));
                    else
                        nrPci = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi);

                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 5, rsrp, 3);

                    builder.setLength(0);
                    String rsrqText = "--";
                    // RSRQ shows only when negative.
                    if (rsrq < 0) {
                        rsrqText = Integer.toString(rsrq);
                    }
                    String sinrText = "--";
                    // SINR shows only within -23..40 dB, both ends included.
                    if (sinr >= -23 && sinr <= 40) {
                        sinrText = Integer.toString(sinr);
                    }
                    // The NR ARFCN comes from the report first, then from the BTS record, and
                    // otherwise falls back to the generic ARFCN text worked out earlier.
                    String nrArfcnText = bts_arfcn;
                    if (report.getNrArfcn(mActiveSim) != Integer.MAX_VALUE) {
                        nrArfcnText = Integer.toString(report.getNrArfcn(mActiveSim));
                    } else if (btsRecord != null && btsRecord.getArfcn() != Integer.MAX_VALUE) {
                        nrArfcnText = Integer.toString(btsRecord.getArfcn());
                    }

                    rssiInfoText14 = builder.append("RSRQ: ").append(rsrqText).append(" dB").append("  SINR: ").append(sinrText).
                            append(" dB ").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(rsrp < -1? rsrp : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSRP:";
                    builder.setLength(0);
                    rssiInfoText2 = builder.append("TAC: ").append(areaCode).append("  gNBid: ").append(nodeId).append("  CI: ").append(cellId).
                            append("  PCI: ").append(nrPci).
                            append("  ARFCN: ").append(nrArfcnText).toString();
                    break;
                default:
                    // Unknown technology: leave the labels empty
                    rssiInfoText2 = "";
                    rssiInfoText12 = "";
                    bandNumber = "";
                    rssiInfoText13 = "";
                    rssiInfoText14 = "";
                    break;
            }

            // Transform distance & cell bearing into text string
            builder.setLength(0);
            // Distance and bearing are "--" when not computable; TA is "---" for technologies that
            // give none.
            rssiInfoText3 = builder.append(mAppContext.getString(R.string.fragment_graph_distance)).append(distance).append(mAppContext.getString(R.string.report_details_meters))
                                   .append("  TA: ").append(ta).append(mAppContext.getString(R.string.fragment_graph_from_bts)).append(hullBearing).append("°").toString();

            // Final line of legend
            builder.setLength(0);
            rssiInfoText4 = builder.append(mAppContext.getString(R.string.fragment_graph_cell)).append(cellName).toString();
        }
        else {
            // No report: show placeholders
            mTxtViewStartTime.setText("--:--:--");
            mTxtViewRssiInfo11.setText("-----");
            mTxtViewRssiInfo12.setText("-----");
            mTxtViewRssiInfo13.setText("-----");
            mTxtViewRssiInfo14.setText("-----");
            mTxtViewRssiInfo2.setText("-----");
            mTxtViewRssiInfo3.setText("-----");
            mTxtViewRssiInfo4.setText("-----");
            return;
        }
        // Change time to current time
        if(mSettings.isMonitoringRunning()) {
            // While monitoring runs the label shows this report's time; in replay it shows the
            // first report's time, and with no first report the old text stays.
            mTxtViewStartTime.setText(mSdfTime.format(new Date(report.getSysTime())));
        }
        // When Replay mode set the time of start recorded report
        else {
            if (mFirstReport != null) {
                mTxtViewStartTime.setText(mSdfTime.format(new Date(mFirstReport.getSysTime())));
            }
        }
        // Modify text views
        mTxtViewRssiInfo11.setText(bandNumber);
        // Each technology branch sets its own text colour; the default branch keeps the
        // high-contrast colour and the normal background.
        mTxtViewRssiInfo11.setTextColor(infoTextColor);

        mTxtViewRssiInfo12.setText(rssiInfoText12);
        mTxtViewRssiInfo13.setText(rssiInfoText13);
        mTxtViewRssiInfo13.setBackgroundColor(rssiBgColor);
        mTxtViewRssiInfo14.setText(rssiInfoText14);
        mTxtViewRssiInfo2.setText(rssiInfoText2);
        mTxtViewRssiInfo3.setText(rssiInfoText3);
        mTxtViewRssiInfo4.setText(rssiInfoText4);
    }

    /**
     * Formats Y-axis values as whole numbers with a space as thousands separator, so 1234567.4 is
     * shown as "1 234 567".
     */
    public class MyYAxisValueFormatter extends ValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
            // Only the grouping separator is replaced; the other symbols follow the default
            // locale.
            DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
            otherSymbols.setGroupingSeparator(' ');
            mFormat.setDecimalFormatSymbols(otherSymbols);
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }

    /**
     * Switches the four legend entries between signal quality (good, not bad, bad) and technology
     * (LTE, (W)CDMA, GSM), following isMapSignalStrength.
     */
    public void setMapLegend() {

        if (isMapSignalStrength) {
            // The signal legend has three levels, so entry 0 is hidden.
            mTextViewMapLegendColor0.setVisibility(View.INVISIBLE);
            mTextViewMapLegendValue0.setVisibility(View.INVISIBLE);

            mTextViewMapLegendColor1.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGood));
            mTextViewMapLegendValue1.setText(R.string.good);

            mTextViewMapLegendColor2.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorSoso));
            mTextViewMapLegendValue2.setText(R.string.not_bad);

            mTextViewMapLegendColor3.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorBad));
            mTextViewMapLegendValue3.setText(R.string.bad);

        } else {
            // In technology mode entry 0 is shown with whatever colour and text its layout
            // provides, since this method sets neither.
            mTextViewMapLegendColor0.setVisibility(View.VISIBLE);
            mTextViewMapLegendValue0.setVisibility(View.VISIBLE);

            mTextViewMapLegendColor1.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));
            mTextViewMapLegendValue1.setText("LTE");

            mTextViewMapLegendColor2.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
            mTextViewMapLegendValue2.setText("(W)CDMA");

            mTextViewMapLegendColor3.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));
            mTextViewMapLegendValue3.setText("GSM");
        }
    }

    /**
     * Redraws only once initMapProperties has run and the map fragment exists; the stored
     * isShowAllSites flag is passed through.
     */
    public void updateMap(boolean fitBounds, boolean isMoveCamera) {
        if (mMap != null && mSupportMapFragment != null && isMapReady) {
                setMapData(fitBounds, isMoveCamera, isShowAllSites);
        }
    }

    /**
     * Moves the loaded window by pageShift pages and asks the controller to load it. Start 100,
     * page size 50 and shift +1 ask for 150; if the session has only 120 records the start is
     * pulled back to 120 - 50 + 10 = 80, and a negative start becomes 0.
     */
    public void loadDataAtPagesShift(int pageShift) {
        if (mDataController != null) {
            Session session = mDataController.getCurrentSession();
            int pageSize = mSettings.getPageSize();
            int startRecord = 0;
            int totalRecords = 0;
            if (session != null) {
                // Total records is the sum of the per-technology report counts for the active SIM.
                totalRecords = session.getGsmRepNum(mActiveSim) +
                        session.getUmtsRepNum(mActiveSim) +
                        session.getLteRepNum(mActiveSim) +
                        session.getNrRepNum(mActiveSim) +
                        session.getCdmaRepNum(mActiveSim) +
                        session.getUnknRepNum(mActiveSim);
            }
            startRecord = mDataController.getStartPosition() + pageShift * pageSize;
            if (startRecord > totalRecords) {
                startRecord = (totalRecords - mSettings.getPageSize()) + 10;
            }
            if (startRecord < 0) startRecord = 0;
            // When the controller is locked or there is no session the load is skipped, and the
            // progress bar and blocking layer are hidden so the screen does not stay blocked.
            if (!mDataController.isAsyncLocked() && session != null) {
                mDataController.loadSessionWithData(session.getId(), pageSize, startRecord);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mFrameLayoutBlocking.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads a page of getPageSize reports starting at an absolute position; when the controller is
     * locked or there is no session it only hides the progress bar and blocking layer.
     */
    public void loadDataAtPosition(int position) {
        if (mDataController != null) {
            Session session = mDataController.getCurrentSession();
            int pageSize = mSettings.getPageSize();
            if (!mDataController.isAsyncLocked() && session != null) {
                mDataController.loadSessionWithData(session.getId(), pageSize, position);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mFrameLayoutBlocking.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the seek bar range to total records minus page size, floored at 0, and its position to
     * the controller's start: 500 records with a page of 100 give a maximum of 400.
     */
    public void setSeekBarCurrentPosition() {
        if (mDataController != null) {
            Session session = mDataController.getCurrentSession();
            int totalRecords;
            if (session != null) {
                totalRecords = session.getGsmRepNum(mActiveSim) +
                        session.getUmtsRepNum(mActiveSim) +
                        session.getLteRepNum(mActiveSim) +
                        session.getNrRepNum(mActiveSim) +
                        session.getCdmaRepNum(mActiveSim) +
                        session.getUnknRepNum(mActiveSim);
                mSeekBar.setMax((totalRecords - mSettings.getPageSize()) >= 0 ? (totalRecords - mSettings.getPageSize()) : 0);
                mSeekBar.setProgress(mDataController.getStartPosition());
                mSeekBar.invalidate();
            } else {
                mSeekBar.setMax(0);
                mSeekBar.setProgress(0);
                mSeekBar.invalidate();
            }
        }
    }

    /**
     * Sets up a chart for display only: drag, scale, double-tap and pinch zoom are off, axes and
     * labels use theme colours, the left axis uses whole-number steps with space grouping, and the
     * legend is hidden.
     */
    public void initLineChart(LineChart lineChart) {
        final int colorGridLines;
        final int colorAxisLines;
        final int colorLabels;
        lineChart.setNoDataText(getActivity().getString(R.string.chart_no_data_for_graph));
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDescription(null);

        colorAxisLines = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);
        colorGridLines = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextDisabled);
        colorLabels = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(colorLabels);
        xAxis.setGridLineWidth(0.5f);
        xAxis.setGridColor(colorGridLines);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(colorAxisLines);
        xAxis.setAvoidFirstLastClipping(false);

        // Label spacing depends on how many reports fit on one screen.
        setSpaceBetweenLabels(lineChart, mSettings.getPageSize());

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(colorLabels);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setGridColor(colorGridLines);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setAxisLineColor(colorAxisLines);
        // The left axis steps by 1 and the right axis by 0.1; the right axis has no grid lines of
        // its own.
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setTextColor(colorLabels);
        rightAxis.setGranularity(0.1f);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setAxisLineWidth(1f);
        rightAxis.setAxisLineColor(colorAxisLines);
        rightAxis.setDrawGridLines(false);

        lineChart.getLegend().setTextColor(Color.WHITE);
        lineChart.getLegend().setEnabled(false);
        lineChart.invalidate();
    }

    /**
     * Widens the label step in 5-report increments until at most 9 labels fit, then sets one more
     * label than that count. With 100 reports the steps 5 and 10 give 20 and 10 labels, 15 gives
     * 6, so the granularity is 15 and the label count 7; with 40 reports the step stays 5 with 8 +
     * 1 labels.
     */
    public void setSpaceBetweenLabels(LineChart lineChart, int reportsPerScreen) {
        int spaceBetweenLabels = 5;
        int labelCount = reportsPerScreen / spaceBetweenLabels;
        while (labelCount > 9) {
            spaceBetweenLabels = spaceBetweenLabels + 5;
            labelCount = reportsPerScreen / spaceBetweenLabels;
        }
        lineChart.getXAxis().setLabelCount(labelCount + 1);
        lineChart.getXAxis().setGranularity(spaceBetweenLabels);
        lineChart.getXAxis().setGranularityEnabled(true);
    }

    public LineChart getRssiChart() {
        return mRssiChart;
    }

    /**
     * Redraws the map for the current reports. It first builds the bounding box of reports that
     * have any fix, plus the serving cell. It may then move the camera and return without drawing.
     * Otherwise it clears the overlay bitmap, paints the accuracy circle, and repaints dots and
     * sites on a background task before swapping the bitmap onto the map.
     */
    public void setMapData(boolean fitBounds, boolean isMoveCamera, boolean isShowAllSites) {
        boolean isIgnoreLast = false;
        double minLat = 1000.0, maxLat = -1000.0, minLong = 1000.0, maxLong = -1000.0;
        final ArrayList<Report> reports = new ArrayList<>();
        int repNum = 0;
        // The serving record comes from the highlighted slot or from the controller, in both cases
        // at index mActiveSim - 1.
        BtsRecord btsRecord = isHighLighted ? mBtsRecordsHighlighted[mActiveSim - 1] : mDataController.getCurrentBtsRecords()[mActiveSim - 1];
        // The reports are copied into a new list, so the background task works on a list that
        // later changes to the controller's list do not affect.
        reports.addAll(mDataController.getCurrentSafeReports());
        int size = reports.size();
        mServingCellPoint = null;
        LatLng lastGpsLatLng = null;
        int lastLocatedIndex = -1;
        for (int i = 0; i < size; i++) {
            Report report = reports.get(i);
            boolean isLocationOk = report.isLocationOk(10000f, mSettings.getNetLocationPrecision());
            // The bounds include every report with gps > 0, even one that fails isLocationOk, but
            // only reports that pass count in repNum and can become the last located one.
            if (report.getGps() > 0) {
                if (isLocationOk) {
                    repNum++;
                    lastLocatedIndex = i;
                }

                if (report.getLat() < minLat) minLat = report.getLat();
                if (report.getLat() > maxLat) maxLat = report.getLat();
                if (report.getLong() < minLong) minLong = report.getLong();
                if (report.getLong() > maxLong) maxLong = report.getLong();

            }
        }
        if (btsRecord != null && btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE) {
            mServingCellPoint = new LatLng(btsRecord.getCellLat(), btsRecord.getCellLong());
            if (btsRecord.getCellLat() < minLat) minLat = btsRecord.getCellLat();
            if (btsRecord.getCellLat() > maxLat) maxLat = btsRecord.getCellLat();
            if (btsRecord.getCellLong() < minLong) minLong = btsRecord.getCellLong();
            if (btsRecord.getCellLong() > maxLong) maxLong = btsRecord.getCellLong();
        }

        if (repNum > 0) {
            lastGpsLatLng = new LatLng(reports.get(lastLocatedIndex).getLat(), reports.get(lastLocatedIndex).getLong());
        }

        // Camera handling runs only when asked for and when there is something to show: at least
        // one located report or a known serving cell.
        if (fitBounds || isMoveCamera) {
            if (repNum > 0 || mServingCellPoint != null) {
                //measuring margins
                int mapWidth = 0;
                int mapHeight = 0;
                LatLngBounds bounds;
                int padding = 0;
                CameraUpdate cu;
                Projection projection = mMap.getProjection();
                //calculating full map bound to know width and height in pixels
                LatLngBounds fullMapBound = projection.getVisibleRegion().latLngBounds;
                //calculating pixel coordinates and map width
                final Point northeast = projection.toScreenLocation(fullMapBound.northeast);
                // When the projection gives x = 0 the screen width is used instead; the height is
                // set equal to the width, so the bounds are fitted to a square.
                mapWidth = northeast.x == 0 ? getResources().getDisplayMetrics().widthPixels : northeast.x; //workaround
                mapHeight = mapWidth;
                // Adds a margin of 0.002° on every side, about 222 m of latitude.
                bounds = new LatLngBounds(new LatLng(minLat - 0.002, minLong - 0.002), new LatLng(maxLat + 0.002, maxLong + 0.002));

                // Padding is 10% of the width when located reports exist and 30% when only the
                // serving cell is known: on a 1080 px map that is 108 or 324 px.
                if (repNum > 0) {
                    //moving focus on last location
                    isIgnoreLast = fullMapBound.contains(lastGpsLatLng);
                    padding = (int) (0.1 * mapWidth);
                } else {
                    //moving focus on serving cell
                    isIgnoreLast = fullMapBound.contains(mServingCellPoint);
                    padding = (int) (0.3 * mapWidth);
                }

                if (fitBounds) {
                    // In fit mode the camera moves when the focus point is off screen or the
                    // current view centre lies outside the bounds, or else when the serving cell
                    // is off screen; each move returns, so the overlay is drawn on a later call.
                    if (!isIgnoreLast || !bounds.contains(fullMapBound.getCenter())) {
                        //centering map to last location and to fit last n points
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, padding);
                        mMap.moveCamera(cu);
                        return; //don't disturb map
                    } else if (mServingCellPoint != null && !fullMapBound.contains(mServingCellPoint)) {
                        //centering map to best visibility all available points
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, padding);
                        mMap.moveCamera(cu);
                        return; //don't disturb map
                    }
                } else {
                    // In follow mode the zoom stays at mZoom and the camera centres on the last
                    // fix, or on the serving cell when there is no fix, but only if that point is
                    // off screen.
                    if (lastGpsLatLng != null && !fullMapBound.contains(lastGpsLatLng)) {
                        //centering map to last location
                        cu = CameraUpdateFactory.newLatLngZoom(lastGpsLatLng, mZoom);
                        mMap.moveCamera(cu);
                        return; //don't disturb map
                    } else if (lastGpsLatLng == null && mServingCellPoint != null && !fullMapBound.contains(mServingCellPoint)) {
                        //centering map to serving cell
                        cu = CameraUpdateFactory.newLatLngZoom(mServingCellPoint, mZoom);
                        mMap.moveCamera(cu);
                        return; //don't disturb map
                    }
                }
            }
        }

        // While a background draw is running the repaint is skipped completely, so the canvas is
        // never shared between two tasks.
        if (mBmpMapOverlay != null && mMapOverlayCanvas != null && !isMapUpdating) {
            Projection projection = mMap.getProjection();
            LatLngBounds fullMapBound = projection.getVisibleRegion().latLngBounds;
            final Point northeast = projection.toScreenLocation(fullMapBound.northeast);
            final Point southwest = projection.toScreenLocation(fullMapBound.southwest);
            // Map size in pixels is taken from the screen positions of the visible corners: the
            // south-west corner gives the height and the north-east corner gives the width.
            final int mapHeight = southwest.y; //max Y
            final int mapWidth = northeast.x; //max X
            // The bitmap is recreated at the map size whenever that size changes, and the canvas
            // is rebuilt with it; a zero or negative size keeps the old bitmap.
            if ((mapHeight != mBmpMapOverlay.getHeight() || mapWidth != mBmpMapOverlay.getWidth()) && mapHeight > 0 && mapWidth > 0) {
                //map size was changed, reset map object

                mBmpMapOverlay.recycle();
                mBmpMapOverlay = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
                mMapOverlayCanvas = new Canvas(mBmpMapOverlay);
            }
            // Drawing transparent in SRC mode overwrites every pixel, erasing the previous frame.
            mMapOverlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

            // Nothing to show: the map is cleared and no task starts.
            if (repNum <= 0 && mServingCellPoint == null) {
                //no positioned data or bts
                if (mMap != null && mSupportMapFragment != null && isMapReady) {
                    mMap.clear();
                }
                return;
            }

            if (repNum > 0) {
                float[] distance = new float[1];
                Location.distanceBetween(fullMapBound.northeast.latitude, fullMapBound.northeast.longitude, fullMapBound.southwest.latitude, fullMapBound.southwest.longitude, distance);
                // The accuracy in metres is turned into pixels by the ratio of the screen diagonal
                // in pixels to the visible diagonal in metres: 1000 px over 2000 m with 50 m
                // accuracy gives a 25 px radius.
                float greyCircleRadius = (float) (Math.sqrt(mBmpMapOverlay.getWidth() * mBmpMapOverlay.getWidth() + mBmpMapOverlay.getHeight() * mBmpMapOverlay.getHeight()) * reports.get(lastLocatedIndex).getAccur() / distance[0]);
                // The mask 0x40FFFFFF keeps the colour and sets alpha to 0x40, so the accuracy
                // circle is mostly transparent.
                addCircleToBitmap(projection, mMapOverlayCanvas, reports.get(lastLocatedIndex), greyCircleRadius, 0x40FFFFFF, false);
            }

            new AsyncTask<Object, Void, Object[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the main thread before the background work starts, so a setMapData
                    // call made meanwhile already sees the flag.
                    isMapUpdating = true;
                }

                @Override
                protected Object[] doInBackground(Object... params) {
                    Projection projection = (Projection) params[0];
                    Canvas canvas = (Canvas) params[1];
                    ArrayList<Report> reports = (ArrayList<Report>) params[2];
                    BtsRecord btsRecord = (BtsRecord) params[3];
                    Report reportHighlighted = (Report) params[4];
                    Bitmap mapOverlay = (Bitmap) params[5];
                    ArrayList<BtsRecord> btsRecords = new ArrayList<>();

                    LatLngBounds fullMapBound = projection.getVisibleRegion().latLngBounds;
                    // Report dots have a fixed 5 dp radius, whatever the zoom.
                    int circleRadius = dpToPx(5);
                    boolean isLocationOk;
                    for (int i = 0; i < reports.size(); i++) {
                        Report report = reports.get(i);
                        isLocationOk = report.isLocationOk(10000f, mSettings.getNetLocationPrecision());
                        if (isLocationOk) {
                            addCircleToBitmap(projection, canvas, report, circleRadius, Color.WHITE, false);
                            // Only the last element of the whole list gets the black outline as
                            // well, and only if it is located.
                            if (i == reports.size() - 1) {
                                addCircleToBitmap(projection, canvas, report, circleRadius, Color.WHITE, true);
                            }
                        }
                    }

                    Report lastReport = null;
                    // The report used for site selection and the line to the site is the
                    // highlighted one while highlighting, otherwise the last in the list.
                    if (!isHighLighted) {
                        if (reports.size() > 0) {
                            lastReport = reports.get(reports.size() - 1);
                        }
                    } else {
                        lastReport = reportHighlighted;
                    }

                    if (isShowAllSites) {
                        if (lastReport != null) {
                            // All sites in the visible area with the report's MCC and MNC are
                            // drawn at the current zoom and become the tap targets.
                            btsRecords = mDataController.getBtsRecords(fullMapBound, lastReport.getMcc(mActiveSim), lastReport.getMnc(mActiveSim));
                            mSiteTools.drawCells(getActivity(), btsRecords, projection, canvas, mZoom, null);
                        }
                    } else {
                        if (btsRecord != null && btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE) {
                            // A serving record without a site name is drawn alone; with a name,
                            // the controller supplies every record of that site. These are drawn
                            // with a fixed zoom value of 20.
                            if (btsRecord.getSiteName() == null || btsRecord.getSiteName().length() == 0) {
                                btsRecords.add(btsRecord);
                            } else {
                                btsRecords = mDataController.getBtsRecords(btsRecord);
                            }
                            mSiteTools.drawCells(getActivity(), btsRecords, projection, canvas, 20f, null);
                        }
                    }
                    // The line from the report to its serving site needs both a located report and
                    // known cell coordinates.
                    if (btsRecord != null && btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE
                            && lastReport != null && lastReport.isLocationOk(10000f, mSettings.getNetLocationPrecision())) {
                        mSiteTools.drawLineToSite(getActivity(), mZoom, mActiveSim, projection, canvas, btsRecord, lastReport);
                    }
                    // The descriptor is built here, still off the main thread, from the bitmap
                    // painted above.
                    final BitmapDescriptor bmDescriptor = BitmapDescriptorFactory.fromBitmap(mapOverlay);

                    final Object[] map = new Object[2];
                    map[0] = btsRecords;
                    // The overlay is stretched over the area that was visible when drawing started
                    // and sits below other map objects, so it ignores taps.
                    map[1] = new GroundOverlayOptions().image(bmDescriptor).positionFromBounds(fullMapBound).zIndex(-1f).clickable(false);
                    return map;
                }

                @Override
                protected void onPostExecute(Object[] o) {
                    super.onPostExecute(o);
                    mVisibleBtsRecords = (ArrayList<BtsRecord>) o[0];
                    if (mMap != null && mSupportMapFragment != null && isMapReady) {
                        // clear() removes every map object, including the old overlay and cross,
                        // so the cross is drawn again after the new overlay is added.
                        mMap.clear();
                        mMapOverlay = mMap.addGroundOverlay((GroundOverlayOptions) o[1]);
                        if (isHighLighted && mReportHighlighted != null) {
                            setHighlightMarkerToMap(mReportHighlighted);
                        }
                    }
                    // Cleared last, so the next setMapData call can start a new draw.
                    isMapUpdating = false;
                }
            }.execute(projection, mMapOverlayCanvas, reports, btsRecord, mReportHighlighted, mBmpMapOverlay);


        }
    }

    /**
     * Receives the index found by findClosestReport, -1 when nothing matched, together with the
     * list it was searched in, which may be null.
     */
    protected abstract void setMapMarkerAndHighlights(int position, List<Report> reports);

    /**
     * Paints one report as a circle at its screen position: filled with its technology or signal
     * colour masked by transparency, or, with border set, a black outline drawn in stroke style.
     */
    private void addCircleToBitmap(Projection projection, Canvas canvas, Report report, float radius, int transparency, boolean border){
        int color;
        Paint paint = new Paint();
        paint.setStrokeWidth(dpToPx(0.5));
        paint.setAntiAlias(true);
        // 1 - GSM, 2 - UMTS, 3 - LTE, 4 - CDMA, 5 - NR
        switch(report.getTech(mActiveSim)){
            case 1:
                // In signal mode CellTools picks a quality colour from the signal value; otherwise
                // the technology's theme colour is used, and CDMA shares the WCDMA colour.
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),1, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm);
                break;
            case 2:
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),2, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma);
                break;
            case 3:
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),3, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi);
                break;
            case 4:
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),4, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma);
                break;
            case 5:
                color = isMapSignalStrength ?
                        CellTools.getRssiColorThemed(getActivity(),5, report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE ?
                                report.getSsRsrp(mActiveSim) : report.getCsiRsrp(mActiveSim), 1) :
                                AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi);
                break;
            default:
                // Reports with an unknown technology use this fixed colour.
                color = -8355712;
        }
        if(border) paint.setStyle(Paint.Style.STROKE);
        // The mask is ANDed with the colour: 0x40FFFFFF & 0xFF336699 gives 0x40336699, while
        // Color.WHITE as the mask leaves the colour unchanged.
        paint.setColor(border ? Color.BLACK : (transparency & color));
        LatLng latLng = new LatLng(report.getLat(), report.getLong());
        canvas.drawCircle(projection.toScreenLocation(latLng).x, projection.toScreenLocation(latLng).y, radius, paint);
    }

    public GoogleMap getMap(){
        return mMap;
    }

    public ScaleBar getScaleBar(){
        return mScaleBar;
    }

    public Report getReportHighlighted() {
        return mReportHighlighted;
    }

    public boolean isHighLighted(){
        return isHighLighted;
    }

    /**
     * Table rows call this with (position, 0) to select a row, and with (0, -1) when the row that
     * is already highlighted is tapped again.
     */
    abstract void highlight(int xIndex, int dataSetIndex);

    /**
     * Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes
     * 14 px.
     */
    public int dpToPx(double dp) {
        return (int)((dp * getResources().getDisplayMetrics().density) + 0.5);
    }
    /**
     * Both overrides are empty, so at this level registering and unregistering data listeners does
     * nothing.
     */
    @Override
    void registerDataListener() {

    }
    @Override
    void unregisterDataListener() {

    }

    /**
     * Renders the mixed details list: Strings as header rows and ReportDetails as name/value rows.
     * A recycled view always arrives with the same type it was inflated for, so getView only
     * inflates when convertView is null.
     */
    public class DetailsDialogViewAdapter extends ArrayAdapter<Object> {
        public DetailsDialogViewAdapter(List<Object> objects) {
            // Resource id 0 is never used, because getView inflates its own layouts for both
            // types.
            super(getActivity().getApplicationContext(), 0, objects);
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof String ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_DETAILS;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case ITEM_VIEW_TYPE_HEADER:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_report_details_list_header_item, null);
                        break;
                    case ITEM_VIEW_TYPE_DETAILS:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_report_details_list_item, null);
                        break;
                }
            }
            if (type == ITEM_VIEW_TYPE_HEADER) {
                TextView textView = convertView.findViewById(R.id.dialog_report_details_textView_item_header);
                textView.setText((String) getItem(position));
            } else {
                ReportDetails report = (ReportDetails) getItem(position);
                TextView itemName = convertView.findViewById(R.id.dialog_report_details_listView_item_name);
                TextView itemValue = convertView.findViewById(R.id.dialog_report_details_listView_item_value);
                itemName.setText(report.name);
                itemValue.setText(report.value);
            }
            return convertView;
        }
    }

        /**
         * One row per report: number, technology and band, signal on a coloured background,
         * quality, MNC, area, cell, node, PSC/PCI, TA, change flags compared with the nearest
         * earlier usable report, and a location flag. Tapping toggles the highlight; a long press
         * opens the report details.
         */
        protected class TableViewAdapter extends ArrayAdapter<Report> {

                public TableViewAdapter(ArrayList<Report> reports) {
                    super(getActivity(), 0, reports);
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View row = convertView;

                    if (row == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        row = inflater.inflate(R.layout.fragment_graph_table_item, null);
                    }

                    TextView tv_no = row.findViewById(R.id.fragment_graph_table_item_textView_no);
                    TextView tv_tech = row.findViewById(R.id.fragment_graph_table_item_textView_tech);
                    TextView tv_rssi = row.findViewById(R.id.fragment_graph_table_item_textView_rssi);
                    TextView tv_rsrq = row.findViewById(R.id.fragment_graph_table_item_textView_rsrq);
                    TextView tv_mccmnc = row.findViewById(R.id.fragment_graph_table_item_textView_mccmnc);
                    TextView tv_lactac = row.findViewById(R.id.fragment_graph_table_item_textView_lactac);
                    TextView tv_cid = row.findViewById(R.id.fragment_graph_table_item_textView_cid);
                    TextView tv_node = row.findViewById(R.id.fragment_graph_table_item_textView_node);
                    TextView tv_psc_pci = row.findViewById(R.id.fragment_graph_table_item_textView_pscpci);
                    TextView tv_ta = row.findViewById(R.id.fragment_graph_table_item_textView_ta);
                    TextView tv_cellchange = row.findViewById(R.id.fragment_graph_table_item_textView_cellchange);
                    TextView tv_lacchange = row.findViewById(R.id.fragment_graph_table_item_textView_lacchange);
                    TextView tv_gps = row.findViewById(R.id.fragment_graph_table_item_textView_gps);

                    Context context = getActivity().getApplicationContext();

                    if (mCellDataProcessor == null) mCellDataProcessor = CellDataProcessor.getInstance(context);

                    Report currCells = getItem(position);

                    if (currCells != null) {

                    int currTech = -1;
                    String currGsmBand = null;
                    int currCid = Integer.MAX_VALUE;
                    int currNodeId = Integer.MAX_VALUE;
                    int currLacTac = Integer.MAX_VALUE;
                    int currSignal = Integer.MAX_VALUE;
                    int currEcio = Integer.MAX_VALUE;
                    String currLteBand = null;
                    String currWcdmaBand = null;
                    int currPsc = Integer.MAX_VALUE;
                    int currTa = Integer.MAX_VALUE;
                    String currCdmaBand = null;
                    long currNrNci = Long.MAX_VALUE;
                    int currNrTac = Integer.MAX_VALUE;
                    int currNrPci = Integer.MAX_VALUE;
                    int currCsiRsrp = Integer.MAX_VALUE;
                    int currCsiRsrq = Integer.MAX_VALUE;
                    int currSsRsrp = Integer.MAX_VALUE;
                    int currSsRsrq = Integer.MAX_VALUE;
                    boolean isGpsExist = false;
                    boolean isLocationOk = false;

                    isGpsExist = currCells.getGps() > 0;
                    isLocationOk = currCells.isLocationOk(10000,mSettings.getNetLocationPrecision());

                    currTech = currCells.getTech(mActiveSim);
                    // A band of "-1" means unknown; the row then shows the lowercase technology
                    // name instead of a band.
                    String mDefBandText = Integer.toString(-1);

                    tv_no.setText(Integer.toString(currCells.getReport()));
                    // Rows are recycled, so the background is reset before the highlighted row is
                    // coloured again.
                    tv_no.setBackgroundResource(android.R.color.transparent);

                    if (isHighLighted && mReportHighlighted != null &&
                            currCells.getId() == mReportHighlighted.getId()) {
                        tv_no.setBackgroundColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccentDark));
                    }

                    // A SIM that is not ready gives a row of dashes; only the location flag is
                    // still filled in.
                    if (currCells.getSimState(mActiveSim) != TelephonyManager.SIM_STATE_READY) {
                        tv_tech.setText("--");
                        tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal));
                        tv_rssi.setText("---");
                        tv_rssi.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                        tv_rsrq.setText("--");
                        tv_mccmnc.setText("---");
                        tv_lactac.setText("---");
                        tv_cid.setText("---");
                        tv_node.setText("---");
                        tv_psc_pci.setText("---");
                        tv_ta.setText("--");
                        tv_cellchange.setText("");
                        tv_lacchange.setText("");
                        tv_gps.setText(isLocationOk ? "+" : (isGpsExist ? "?" : ""));
                    }
                    else
                    {
                        // A negative cell id gives the dash row of the else branch further down.
                        if (currCells.getCid(mActiveSim) >= 0) {

                            switch (currTech) {

                                case 1: //GSM

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currTa = currCells.getTa(mActiveSim);
                                    currGsmBand = currCells.getBand(mActiveSim);

                                    if (currGsmBand.equals(mDefBandText)) {
                                        tv_tech.setText("gsm");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("G");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        // Prefix plus band is cut to five characters: "L" + "66"
                                        // stays "L66", while a longer band string keeps only its
                                        // first four characters.
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm));

                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 1, currSignal, 3));
                                    tv_rsrq.setText("--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText("---");
                                    tv_psc_pci.setText("---");
                                    tv_ta.setText(currTa != Integer.MAX_VALUE ? Integer.toString(currTa) : "--");

                                    break;

                                case 2: //WCDMA

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currEcio = currCells.getRsrq(mActiveSim);
                                    currPsc = currCells.getBsicPscPci(mActiveSim);
                                    currWcdmaBand = currCells.getBand(mActiveSim);
                                    if (currWcdmaBand.equals(mDefBandText)) {
                                        tv_tech.setText("wcdma");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("U");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));

                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 2, currSignal, 3));
                                    // WCDMA EcNo shows only strictly between -160 and 0,
                                    // normalised and in tenths, the same as in the legend.
                                    tv_rsrq.setText(currEcio < 0 && currEcio > -160 ? Float.toString(CellTools.ecnoNormalize(currEcio) / 10f) : "--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText(currNodeId != Integer.MAX_VALUE ? Integer.toString(currNodeId) : "---");
                                    tv_psc_pci.setText(currPsc != Integer.MAX_VALUE ? Integer.toString(currPsc) : "---");
                                    tv_ta.setText("--");

                                    break;

                                case 3: //LTE

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currEcio = currCells.getRsrq(mActiveSim);
                                    currLteBand = currCells.getBand(mActiveSim);
                                    currPsc = currCells.getBsicPscPci(mActiveSim);
                                    currTa = currCells.getTa(mActiveSim);
                                    if (currLteBand.equals(mDefBandText)) {
                                        tv_tech.setText("lte");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("L");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi));

                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 3, currSignal, 3));
                                    tv_rsrq.setText(currEcio < 0 ? Integer.toString(currEcio) : "--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText(currNodeId != Integer.MAX_VALUE ? Integer.toString(currNodeId) : "---");
                                    tv_psc_pci.setText(currPsc != Integer.MAX_VALUE ? Integer.toString(currPsc) : "---");
                                    // LTE TA is scaled by the correction and truncated to a whole
                                    // number.
                                    tv_ta.setText(currTa != Integer.MAX_VALUE ? Integer.toString((int) (currTa * mSettings.getTaCorrection())) : "--");

                                    break;

                                case 4://CDMA

                                    currCid = currCells.getCid(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);
                                    currEcio = currCells.getRsrq(mActiveSim);
                                    currCdmaBand = currCells.getBand(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);

                                    if (currCdmaBand.equals(mDefBandText)) {
                                        tv_tech.setText("cdma");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("C");
                                        st.append(currCells.getBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma));
                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 4, currSignal, 3));
                                    // CDMA Ec/Io is stored in tenths, so -85 shows as -8.5.
                                    tv_rsrq.setText(currCells.getRsrq(mActiveSim) < 0 ? Float.toString(currCells.getRsrq(mActiveSim) / 10f) : "--");
                                    tv_lactac.setText(currLacTac != Integer.MAX_VALUE ? Integer.toString(currLacTac) : "---");
                                    tv_cid.setText(currCid != Integer.MAX_VALUE ? Integer.toString(currCid) : "---");
                                    tv_node.setText(currNodeId != Integer.MAX_VALUE ? Integer.toString(currNodeId) : "---");
                                    tv_psc_pci.setText("---");
                                    tv_ta.setText("--");

                                    break;

                                case 5: //NR

                                    currCsiRsrp = currCells.getCsiRsrp(mActiveSim);
                                    currCsiRsrq = currCells.getCsiRsrq(mActiveSim);
                                    currSsRsrp = currCells.getSsRsrp(mActiveSim);
                                    currSsRsrq = currCells.getSsRsrq(mActiveSim);
                                    currSignal = currCsiRsrp != Integer.MAX_VALUE ? currCsiRsrp : currSsRsrp;
                                    currEcio = currCsiRsrq != Integer.MAX_VALUE ? currCsiRsrq : currSsRsrq;

                                    currNrNci  = currCells.getNrNci(mActiveSim);
                                    currNrTac  = currCells.getNrTac(mActiveSim);
                                    currNrPci  = currCells.getNrPci(mActiveSim);

                                    if (currCells.getNrBand(mActiveSim).equals(mDefBandText)) {
                                        tv_tech.setText("nr");
                                    } else {
                                        StringBuilder st = new StringBuilder();
                                        st.append("N");
                                        st.append(currCells.getNrBand(mActiveSim).trim());
                                        if (st.length()>5) {st.delete(5,st.length());}
                                        tv_tech.setText(st.toString());
                                    }
                                    tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi));
                                    tv_rssi.setBackgroundColor(CellTools.getRssiColorThemed(getActivity(), 5, currSignal, 3));
                                    tv_rsrq.setText(currEcio < 0 ? Integer.toString(currEcio) : "--");
                                    tv_lactac.setText(currNrTac != Integer.MAX_VALUE ? Integer.toString(currNrTac) : "---");
                                    // The NCI is split by 2^(36 - gNB length): with length 24, NCI
                                    // 123456789 gives cell 3349 and gNB 30140.
                                    tv_cid.setText(currNrNci != Long.MAX_VALUE ? Long.toString(currNrNci % (int) Math.pow(2, 36 - mSettings.getgNbLength())) : "---");
                                    tv_node.setText(currNrNci != Long.MAX_VALUE ? Long.toString(currNrNci / (int) Math.pow(2, 36 - mSettings.getgNbLength())) : "---");
                                    tv_psc_pci.setText(currNrPci != Integer.MAX_VALUE? Integer.toString(currNrPci) : "---");
                                    tv_ta.setText("--");
                                    break;

                                default:

                                    currCid = currCells.getCid(mActiveSim);
                                    currNodeId = currCells.getNodeId(mActiveSim);
                                    currLacTac = currCells.getLacTac(mActiveSim);
                                    currSignal = currCells.getRssi(mActiveSim);

                                    tv_tech.setText("--");
                                    tv_rssi.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                                    tv_rssi.setText("---");
                                    tv_rsrq.setText("--");
                                    tv_lactac.setText("---");
                                    tv_cid.setText("---");
                                    tv_node.setText("---");
                                    tv_psc_pci.setText("---");
                                    tv_ta.setText("--");
                                    break;
                            }

                            // The signal value shows only when negative; the default branch's
                            // "---" is replaced here as well.
                            tv_rssi.setText(currSignal < 0 ? Integer.toString(currSignal) : "--");

                            int currMcc = currCells.getMcc(mActiveSim);
                            int currMnc = currCells.getMnc(mActiveSim);
                            // Only the MNC is printed, zero-padded to two digits, so MNC 1 shows
                            // as "01"; an MCC or MNC of -1 gives dashes.
                            if (currMcc != -1 && currMnc != -1)
                                tv_mccmnc.setText(String.format(Locale.US, "%02d", currCells.getMnc(mActiveSim)));
                            else
                                tv_mccmnc.setText("---");

                            // "+" means a usable location, "?" a fix that fails isLocationOk, and
                            // blank no fix.
                            tv_gps.setText(isLocationOk ? "+" : (isGpsExist ? "?" : ""));


                            // Row 0 has no earlier report, so its change columns are cleared; later
                            // rows set them below.
                            tv_cellchange.setText("");
                            tv_lacchange.setText("");
                            if (position > 0) {
                                boolean isSignalsChanged = false;
                                boolean isLacChanged = false;
                                boolean isTechChanged = false;
                                // Walks back from the previous row. Rows with unknown technology
                                // or an unusable cell id are skipped with continue; the first
                                // usable row is compared and the loop stops.
                                for (int ii = position - 1; ii >= 0; ii--) {
                                    Report cells = getItem(ii);

                                    if (currTech != -1 && cells != null) {

                                        if (cells.getTech(mActiveSim) == -1)
                                            continue;

                                        // A technology change is flagged when GSM, WCDMA or CDMA
                                        // follows LTE or NR, or when LTE or NR follows any other
                                        // technology.
                                        if (currTech == 1 || currTech == 2) {
                                            if (cells.getTech(mActiveSim) == 3 || cells.getTech(mActiveSim) == 5)
                                                isTechChanged = true;
                                        } else if (currTech == 3) {
                                            if (cells.getTech(mActiveSim) != 3)
                                                isTechChanged = true;
                                        } else if (currTech == 4) {
                                            if (cells.getTech(mActiveSim) == 3 || cells.getTech(mActiveSim) == 5)
                                                isTechChanged = true;
                                        } else if (currTech == 5) {
                                            if (cells.getTech(mActiveSim) != 5)
                                                isTechChanged = true;
                                        }

                                        // For non-NR rows a different LAC/TAC sets both flags;
                                        // otherwise a different cell id, node id or technology
                                        // sets only the cell flag.
                                        if (currTech != 5 ) {
                                            if (currCid == Integer.MAX_VALUE ||
                                                    cells.getCid(mActiveSim) == Integer.MAX_VALUE ||
                                                    cells.getCid(mActiveSim) < 0)
                                                continue;
                                            if (currLacTac != cells.getLacTac(mActiveSim)) {
                                                isSignalsChanged = true;
                                                isLacChanged = true;
                                            }
                                            else if (currCid != cells.getCid(mActiveSim) ||
                                                    currNodeId != cells.getNodeId(mActiveSim) ||
                                                    currTech != cells.getTech(mActiveSim)) {
                                                isSignalsChanged = true;
                                            }
                                        }
                                        else {
                                            // NR rows compare NR TAC and NCI instead of the
                                            // generic fields.
                                            if (currNrNci == Long.MAX_VALUE ||
                                                    cells.getNrNci(mActiveSim) == Long.MAX_VALUE ||
                                                    cells.getNrNci(mActiveSim) < 0)
                                                continue;
                                            if (currNrTac != cells.getNrTac(mActiveSim)) {
                                                isSignalsChanged = true;
                                                isLacChanged = true;
                                            }
                                            else if (currNrNci != cells.getNrNci(mActiveSim) ||
                                                    currTech != cells.getTech(mActiveSim)) {
                                                isSignalsChanged = true;
                                            }
                                        }
                                    }
                                    // only the nearest earlier report with a usable cell is compared
                                    break;
                                }
                                // A technology change shows "?" in the area column and replaces a
                                // "+" placed there.
                                tv_cellchange.setText(isSignalsChanged ? "+" : "");
                                tv_lacchange.setText(isLacChanged ? "+" : "");
                                if (isTechChanged) tv_lacchange.setText("?");
                            }
                        } else {
                            tv_tech.setText("--");
                            tv_tech.setTextColor(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorTextNormal));
                            tv_rssi.setText("---");
                            tv_rssi.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));
                            tv_rsrq.setText("--");
                            tv_mccmnc.setText("---");
                            tv_lactac.setText("---");
                            tv_cid.setText("---");
                            tv_node.setText("---");
                            tv_psc_pci.setText("---");
                            tv_ta.setText("--");
                            tv_cellchange.setText("");
                            tv_lacchange.setText("");
                            tv_gps.setText(isLocationOk ? "+" : (isGpsExist ? "?" : ""));
                        }
                    }
                    }
                    // Tapping the highlighted row again clears the selection; tapping any other
                    // row selects it.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isHighLighted && mReportHighlighted != null &&
                                    mReportHighlighted.getId() == getItem(position).getId()) {
                                highlight(0, -1);
                            } else {
                                highlight(position, 0);
                            }
                        }
                    });
                    // getReportDetails must run first, because showReportDetails only displays the
                    // list and replaces its last row.
                    row.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            getReportDetails();
                            showReportDetails();
                            return true;
                        }
                    });

                    return row;
                }
            }

            /**
             * Formats X-axis values as whole numbers with "##0" and half-even rounding: 12.6 shows
             * as "13" and 12.5 as "12".
             */
            public class MyXAxisValueFormatter extends ValueFormatter {
                private DecimalFormat mFormat;

                public MyXAxisValueFormatter() {
                    mFormat = new DecimalFormat("##0");
                }


                @Override
                public String getFormattedValue(float value) {
                    return mFormat.format(value);
                }

            }

            /**
             * Maps an X value to a label by index; indices at or beyond the list size give an
             * empty label.
             */
            class MyStringXAxisFormatter extends ValueFormatter
            {
                private ArrayList<String> xLabels;

                public MyStringXAxisFormatter(ArrayList<String> xLabels)
                {
                    this.xLabels = xLabels;
                }

                @Override
                public String getFormattedValue(float value)
                {
                    // The cast truncates, so 3.9 selects label 3.
                    int index = (int) value;
                    if(index < xLabels.size())
                        return xLabels.get(index);
                    else
                        return "";
                }
            }
}
