/*
 * Wraps the Google Maps support fragment so the host can observe touches on the map. onCreateView
 * places a transparent full-size TouchableWrapper over the map's own view. The wrapper passes each
 * DOWN, MOVE and UP event to the listener given to setListener, then continues normal dispatch.
 * The inner class is non-static and reads mListener only when an event arrives, so the listener
 * can be set before or after the view exists, and setting null stops the callbacks.
 */
package ru.draritix.netmonitorpro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {

    private static final String TAG = "WorkaroundMapFragment";

    private OnTouchListener mListener;
    private TouchableWrapper mFrameLayout;

    public static WorkaroundMapFragment newInstance()
    {
        return new WorkaroundMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // The view returned by super must be a ViewGroup for the cast below. The wrapper is added
        // last, which places it above the map's own children.
        final View layout = super.onCreateView(inflater, parent, savedInstanceState);
        mFrameLayout = new TouchableWrapper(getActivity());

        mFrameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

        ((ViewGroup) layout).addView(mFrameLayout,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(OnTouchListener listener)
    {
        mListener = listener;
    }

    public TouchableWrapper getFrameLayout() {
        return mFrameLayout;
    }

    public interface OnTouchListener
    {
        void onTouch(MotionEvent event);
    }

    public class TouchableWrapper extends FrameLayout
    {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The raw action is compared, so CANCEL and multi-pointer actions are not forwarded to
            // the listener.
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (mListener != null)
                        mListener.onTouch(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mListener != null)
                        mListener.onTouch(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mListener != null)
                        mListener.onTouch(ev);
                    break;
            }
            // Returning the superclass result keeps the event's normal dispatch, so the listener
            // only observes events and does not consume them.
            return super.dispatchTouchEvent(ev);
        }
    }
}
