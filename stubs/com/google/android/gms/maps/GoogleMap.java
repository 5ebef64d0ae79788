// Stand-in for the Google Maps class GoogleMap, written for this app (no Google Play services here).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The map handed out by {@link SupportMapFragment}. It draws no tiles: it keeps the camera, the
 * map type and style and the shapes the app adds, and its {@link Projection} follows the camera
 * and the size of the map view (1080 x 1920 px while the view is missing or not laid out).
 *
 * Every camera move is followed by one posted OnCameraIdleListener call, as is a change of the
 * view's size. A tap on the view reaches the OnMapClickListener and a long press the
 * OnMapLongClickListener. All methods are for the main thread.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final ArrayList<Circle> mCircles = new ArrayList<>();
    private final ArrayList<Polygon> mPolygons = new ArrayList<>();
    private final ArrayList<Polyline> mPolylines = new ArrayList<>();
    private final ArrayList<GroundOverlay> mGroundOverlays = new ArrayList<>();

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mBuildingsEnabled = true;
    private boolean mIndoorEnabled = true;
    private JSONArray mMapStyle;
    private View mView;

    private OnMapClickListener mOnMapClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnCameraIdleListener mOnCameraIdleListener;

    private boolean mIsCameraIdlePending;
    private final Runnable mCameraIdle = new Runnable() {
        @Override
        public void run() {
            mIsCameraIdlePending = false;
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap() {
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    /**
     * Applies a JSON style array. Returns false, keeping the previous style, when the JSON is not
     * an array.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            mMapStyle = new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setBuildingsEnabled(boolean enabled) {
        mBuildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Moves the camera at once, with the zoom kept between the minimum and maximum level. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.apply(mCameraPosition, getWidth(), getHeight());
        mCameraPosition = new CameraPosition(camera.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)));
        postCameraIdle();
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, getWidth(), getHeight());
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        mPolygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay groundOverlay = new GroundOverlay(options);
        mGroundOverlays.add(groundOverlay);
        return groundOverlay;
    }

    /** Removes every circle, polygon, polyline and ground overlay. */
    public void clear() {
        mCircles.clear();
        mPolygons.clear();
        mPolylines.clear();
        mGroundOverlays.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    /** Set by SupportMapFragment when its view is created, and to null when it is destroyed. */
    void setView(View view) {
        mView = view;
    }

    /** Called by the map view after its size changed: the visible region changed with it. */
    void onViewSizeChanged() {
        postCameraIdle();
    }

    /** Called by the map view for a tap at (x, y) px. */
    void onTap(float x, float y) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** Called by the map view for a long press at (x, y) px. */
    void onLongPress(float x, float y) {
        if (mOnMapLongClickListener != null) {
            mOnMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** Several moves in one main-thread turn give one idle call. */
    private void postCameraIdle() {
        if (!mIsCameraIdlePending) {
            mIsCameraIdlePending = true;
            mHandler.post(mCameraIdle);
        }
    }

    private int getWidth() {
        return mView != null && mView.getWidth() > 0 && mView.getHeight() > 0 ? mView.getWidth() : DEFAULT_WIDTH;
    }

    private int getHeight() {
        return mView != null && mView.getWidth() > 0 && mView.getHeight() > 0 ? mView.getHeight() : DEFAULT_HEIGHT;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
