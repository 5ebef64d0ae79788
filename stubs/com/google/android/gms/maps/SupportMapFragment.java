// Stand-in for the Google Maps class SupportMapFragment, written for this app (no Google Play services here).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Fragment that holds one {@link GoogleMap}. Its view is an empty FrameLayout that passes taps
 * and long presses to the map; it draws no map.
 */
public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnMapReadyCallback> mCallbacks = new ArrayList<>();
    private GoogleMap mMap;
    private MapView mMapView;

    private final Runnable mDeliverMap = new Runnable() {
        @Override
        public void run() {
            if (mMapView == null) {
                return;
            }
            ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>(mCallbacks);
            mCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(mMap);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        mMapView = new MapView(inflater.getContext(), mMap);
        mMap.setView(mMapView);
        // Posted, so the callbacks run after onCreateView (and any override of it) has returned.
        mHandler.post(mDeliverMap);
        return mMapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mDeliverMap);
        mMap.setView(null);
        mMapView = null;
    }

    /**
     * Hands the map to callback on the main thread, once the fragment's view exists. Each
     * callback is called once.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mCallbacks.add(callback);
        if (mMapView != null) {
            mHandler.removeCallbacks(mDeliverMap);
            mHandler.post(mDeliverMap);
        }
    }

    private static class MapView extends FrameLayout {

        private final GoogleMap mMap;
        private final GestureDetector mGestureDetector;

        MapView(Context context, GoogleMap map) {
            super(context);
            mMap = map;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    mMap.onTap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    mMap.onLongPress(e.getX(), e.getY());
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mMap.onViewSizeChanged();
        }
    }
}
