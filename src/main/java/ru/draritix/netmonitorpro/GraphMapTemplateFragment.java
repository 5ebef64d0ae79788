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
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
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
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.DataSource;
import ru.draritix.netmonitorpro.model.GraphData;
import ru.draritix.netmonitorpro.model.GraphNeighbors;
import ru.draritix.netmonitorpro.model.GraphRssi;
import ru.draritix.netmonitorpro.model.GraphState;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.SiteTools;

public abstract class GraphMapTemplateFragment extends TabFragment {

    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    public final String TAG = this.getClass().getSimpleName();

    public static final String CALLER = "section_number";
    public static final String REPORT_NUMBER = "report_id";
    public static final String TABLE_VIEW = "Table_view_visible";
    public static final String MAP_TYPE = "Map_type";
    public static final String MAP_CONTENT = "Map_content";

    public static final int MENU_MAPSTYLE_STANDARD = 0;
    public static final int MENU_MAPSTYLE_RETRO = 1;
    public static final int MENU_MAPSTYLE_NIGHT = 2;
    public static final int MENU_MAPSTYLE_MAPBOX = 3;

    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_DETAILS = 1;
    public static final int ITEM_VIEW_TYPE_COUNT = 2;
    public DetailsDialogViewAdapter mDetailsAdapter;
    public AlertDialog mDetailsDialog;
    public Report mDetailsReport;
    public ArrayList<Object> mItems;
    public String mKmlMailMessage;
    public Report mReportHighlighted;
    public SimpleDateFormat mSdfTime;
    public SeekBar mSeekBar;

    public int mActiveSim;
    public int mReportNumber;
    public ImageButton mNextPageButton;
    public ImageButton mPrevPageButton;

    public long mTime;
    public float mZoom;
    public boolean isTableView;
    public int mMapType;
    public int mCaller;
    public boolean isMapSignalStrength;
    public boolean isMapReady = false;

    public SiteTools mSiteTools;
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
     * Indexed by mActiveSim - 1, one slot per SIM.
     */
    public BtsRecord[] mBtsRecordsHighlighted = new BtsRecord[2];
    public Marker mMarker;
    public LatLng mServingCellPoint;
    public boolean isHighLighted;
    public List<Report> mUpdatedReports = new ArrayList<>();

    public BtsRecord[] mLastBtsRecords = new BtsRecord[2];
    public List<Object> mDetailsItems = new ArrayList<>();
    public Polyline mPolylineH;
    public Polyline mPolylineV;
    public Polygon mArrowPolygon;
    /**
     * A 1x1 bitmap gives mMapOverlayCanvas a drawing target from construction onward.
     */
    public Bitmap mBmpMapOverlay = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    public Canvas mMapOverlayCanvas = new Canvas(mBmpMapOverlay);
    public ImageButton mRefreshMapButton;
    public AppCompatImageButton mAutoZoomButton;
    public boolean isMapUpdating = false;
    public AppCompatImageButton mPlayButton;
    public AppCompatImageButton mPauseButton;
    public ArrayList<BtsRecord> mVisibleBtsRecords = new ArrayList<>();
    public boolean isShowAllSites = false;
    public NestedScrollView mScrollViewCharts;
    public LinearLayout mLinearLayoutTable;
    public LinearLayoutManager mLinearLayoutManager;
    public ListView mListViewReports;
    public DataController.DataChangeListener mDataChangeListener;

    public boolean isAsyncTaskRunning;
    public AsyncTask<Report, Void, BtsRecord[]> mGetBtsRecord;

    public ImageButton mTableButton;
    public ImageButton mDetailsButton;
    public ImageButton mMapSignalButton;
    public ImageButton mMapTypeButton;
    public ImageButton mMapKmlButton;

    public GroundOverlay mMapOverlay;
    public GroundOverlay mSiteOverlay;

    public TextView mTxtViewRssiInfo2, mTxtViewRssiInfo11, mTxtViewRssiInfo3, mTxtViewRssiInfo4, mTxtViewRssiInfo12, mTxtViewRssiInfo13, mTxtViewRssiInfo14;
    public TextView mTxtViewStartTime;
    protected int mLastEvent = 32;

    /**
     * One name/value row of the details list.
     */
    public static class ReportDetails {
        public String name;
        public String value;

        public ReportDetails(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }


    public void exportToKml() {

        // reportsToKml decides whether there is anything to export. When it returns false, only
        // the no_kml toast is shown.
        if (reportsToKml()) {
            // KML сформирован, предлагаем отправить его
            File kmlRoot = null;
            File dir;
            String filename = null;

            try {
                // folder is NetMonitorPro
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/NetMonitorPro/");
                // mkdir creates only the last path segment, so the NetMonitorPro folder is made
                // before its kml subfolder.
                dir.mkdir();

                // folder is KML
                kmlRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/NetMonitorPro/kml/");
                kmlRoot.mkdir();
                String sFolder = kmlRoot.getPath();

                kmlRoot = new File(sFolder);
                kmlRoot.mkdir();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // The file name embeds the current time to the second. Two exports within the same
                // second get the same name.
                filename = getActivity().getString(R.string.kml_filename, sdf.format(new Date(System.currentTimeMillis())));

            } catch (SecurityException exc) {
                exc.printStackTrace();
            }

            final File filelocation = new File(kmlRoot, filename);
            String path = filelocation.toString();
            // The dialog shows the path with the external storage root replaced by the internal_sd
            // label.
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
                                // The authority string must match the FileProvider declared for
                                // the app. Otherwise getUriForFile throws and the mail goes
                                // without an attachment.
                                path = FileProvider.getUriForFile(getActivity(), "ru.draritix.netmonitorpro.fileprovider", filelocation);
                            } catch (IllegalArgumentException e) {
                                Log.e("File Selector", "The selected file can't be shared: " + filelocation.toString());
                            }

                            // Формируем письмо с отчетом
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                            emailIntent.setType("vnd.android.cursor.item/email");
                            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            if (path != null)
                                emailIntent.putExtra(Intent.EXTRA_STREAM, path);

                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mKmlMailMessage);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, mKmlMailMessage);

                            Intent chooser = Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser));

                            // Every activity that can handle the chooser gets an explicit
                            // read/write grant on the file URI, so whichever mail client is picked
                            // can open the attachment.
                            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                getActivity().grantUriPermission(packageName, path,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }

                            // With no app able to handle the send intent, a toast is shown instead
                            // of crashing.
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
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


    public void initMapProperties(GoogleMap googleMap) {

        // mMap must be assigned before setMapStyle, which calls mMap.setMapStyle.
        mMap = googleMap;

        setMapStyle(mSettings.getMapStyle());

        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(false);

        mMap.setMapType(mMapType);

        isShowAllSites = mSettings.isShowAllSites();

        // Позиционируем камеру
        Location location = null;
        LatLng defLocation;
        // Both fine and coarse location must be granted. Otherwise the camera falls back to the
        // fixed default point.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locMgr = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locMgr != null) {
                // The GPS last-known fix is preferred. The passive provider is asked only when GPS
                // has none.
                location = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locMgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        }

        mZoom = mSettings.getMapZoom();
        if (location != null) {
            defLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            defLocation = new LatLng(50.0875, 14.421389);
            if (mSettings.isMapAutoZoom())
                mZoom = mMap.getMinZoomLevel();
        }
        // mMap.getMinZoomLevel() replaces the stored zoom only when no location fix was found and
        // auto-zoom is on. With a real fix, the stored zoom is always used.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defLocation, mZoom));

        // Set only after the camera has been moved, so a true value means style, type and camera
        // are all applied.
        isMapReady = true;
    }


    public void processOnMapClick(LatLng point) {
        int result;
        List<Report> reports = null;

        // Without a controller, reports stays null. findClosestReport then returns -1 for the
        // marker step.
        if (mDataController != null)
            reports = mDataController.getCurrentSafeReports();

        // ищем ближайшую точку к запрошенной с учетом текущей дистанции видимости
        result = findClosestReport(point, reports);

        // ставим маркер и подсветку для найденной точки
        setMapMarkerAndHighlights(result, reports);

        // теперь подготовим вышки
        ArrayList<BtsRecord> result1;
        // Sites are searched only among mVisibleBtsRecords, not among all known records.
        result1 = findClosestBts(point, mVisibleBtsRecords);

        // The site dialog opens only when a site was found near the tap and the details list was
        // rebuilt.
        if (getSiteDetails(result1))
            showSiteDetails();
    }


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
        // The checked item is the stored style index. Choosing an item saves it before applying
        // it, so the choice survives even if the style fails to load.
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


    public void setMapStyle(int mapStyle) {
        int mapStyleId;
        // The case values must match the order of the labels in setMapStyleDialog, because the
        // chosen list index is stored as the style. Unknown values fall back to the standard
        // style.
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

        try {
            // Load style from raw resource
            boolean success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), mapStyleId));
            // A false result only logs the failure. No exception is thrown for a style that fails
            // to parse.
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }
    }


    public int findClosestReport(LatLng point, List<Report> inReports) {
        Report report;
        int retVal = -1;

        if (inReports == null || inReports.size() <= 0)
            return retVal;

        // Search radius in metres halves with each zoom step. At zoom 10 it is 1E06 / 1024, about
        // 977 m; at zoom 15 it is about 31 m.
        double radius = 1E06 / Math.pow(2, mMap.getCameraPosition().zoom);

        // The starting minimum also caps the match at 10 km. At zoom 5 the radius is 31250 m, but
        // nothing farther than 10000 m is ever picked.
        double distanceMin = 10000.0;
        float[] results = new float[1];

        for (int i = 0; i < inReports.size(); i++) {
            report = inReports.get(i);
            if (report.isLocationOk(10000.0F, mSettings.getNetLocationPrecision())) {
                LatLng p = new LatLng(report.getLat(), report.getLong());
                Location.distanceBetween(p.latitude, p.longitude, point.latitude, point.longitude, results);

                // Strict comparisons keep the first of several equally close reports. The result
                // is an index into inReports, or -1 when no located report lies inside the radius.
                if (radius > results[0] && results[0] < distanceMin) {
                    distanceMin = results[0];
                    retVal = i;
                }
            }
        }

        return retVal;
    }


    public ArrayList<BtsRecord> findClosestBts(LatLng point, ArrayList<BtsRecord> inBtsRecords) {
        ArrayList<BtsRecord> results = null;
        BtsRecord record;

        if (inBtsRecords == null || inBtsRecords.size() <= 0)
            return results;

        // Sites get four times the report radius, so a tap picks a site from farther away. At zoom
        // 10 this is 4E06 / 1024, about 3906 m, still capped at 10 km by distanceMin.
        double radius = 4E06 / Math.pow(2, mMap.getCameraPosition().zoom);
        double distanceMin = 10000.0;
        float[] distance = new float[1];
        int btsIndex = -1;

        for (int i = 0; i < inBtsRecords.size(); i++) {
            record = inBtsRecords.get(i);
            // Double.MAX_VALUE marks an unknown site coordinate, so such records can never be
            // matched by distance.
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
            String siteName = inBtsRecords.get(btsIndex).getSiteName().trim();

            for (BtsRecord record1 : inBtsRecords) {
                if (record1.getSiteName().trim().equals(siteName)) {
                    results.add(record1);
                }
            }
        }

        return results;
    }


    public boolean getSiteDetails(ArrayList<BtsRecord> inBtsRecords) {

        // This returns before the clear, so an empty or null list leaves the previous
        // mDetailsItems untouched and the caller shows nothing.
        if (inBtsRecords == null || inBtsRecords.size() <= 0)
            return false;

        BtsRecord servingCell = null;

        mDetailsItems.clear();

        // mActiveSim is 1-based and indexes the two-element per-SIM arrays, so it must be 1 or 2.
        // When a point is highlighted, the serving cell comes from the highlighted pair instead of
        // the controller's current records.
        if (isHighLighted)
            servingCell = mBtsRecordsHighlighted[mActiveSim - 1];
        else
            servingCell = mDataController.getCurrentBtsRecords()[mActiveSim - 1];

        // The list mixes plain String entries (site title, section headers, "" spacers) with
        // ReportDetails name/value entries. The first entry is the site name plus the cell count.
        mDetailsItems.add(inBtsRecords.get(0).getSiteName() + "\n" + Integer.toString(inBtsRecords.size()) + " " + mAppContext.getString(R.string.site_details_cells));

        if (servingCell != null) {
            for (BtsRecord record1 : inBtsRecords) {
                // Cells are matched to the serving cell by id only. The serving block is added
                // once for each record in the list carrying that id.
                if (record1 != null && servingCell.getId() == record1.getId()) {

                    mDetailsItems.add(mAppContext.getString(R.string.site_details_serving));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_tech), CellTools.getTech(servingCell.getTech())));

                    mDetailsItems.add(new ReportDetails(mAppContext.getString(R.string.report_details_band),
                            (servingCell.getBand() == null ? "" : servingCell.getBand())));

                    // Integer.MAX_VALUE, Double.MAX_VALUE and null mean "not known" and are shown
                    // as an empty value.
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

                    mDetailsItems.add("");
                }
            }
        }

        // tech codes: 5 - NR, 3 - LTE, 2 - WCDMA, 1 - GSM, 4 - CDMA
        mDetailsItems.add("NR");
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
}
