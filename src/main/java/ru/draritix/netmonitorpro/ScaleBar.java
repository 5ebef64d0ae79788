package ru.draritix.netmonitorpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Map scale bar: a horizontal bar of a round distance (1, 2 or 5 times a power of ten metres)
 * with its length as a label above it, right-aligned in the view. The bar is at most getXdpi()
 * px long, about one inch. The callers size the view to getXdpi() + 2 * getXOffset() by
 * 2 * getYOffset() + getTextSize() px.
 *
 * The scale comes from the map's camera at each draw, so invalidate() after a camera move. Until
 * setMap is called nothing is drawn.
 */
public class ScaleBar extends View {

    /** Metres per pixel at the equator at zoom 0, for 256 px tiles. */
    private static final double METERS_PER_PIXEL_ZOOM_0 = 156543.03392;

    private final float mXdpi;
    private final float mXOffset;
    private final float mYOffset;
    private final float mTextSize;
    private final Paint mPaint;
    private final Paint mHaloPaint;
    private GoogleMap mMap;

    public ScaleBar(Context context) {
        super(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mXdpi = metrics.xdpi;
        mXOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        mYOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, metrics));
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // A white outline keeps bar and text readable on dark and satellite maps.
        mHaloPaint = new Paint(mPaint);
        mHaloPaint.setColor(Color.WHITE);
        mHaloPaint.setStyle(Paint.Style.STROKE);
        mHaloPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, metrics));
    }

    public float getXdpi() {
        return mXdpi;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setMap(GoogleMap map) {
        mMap = map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap == null || mMap.getCameraPosition() == null) {
            return;
        }
        CameraPosition camera = mMap.getCameraPosition();
        double metersPerPixel = METERS_PER_PIXEL_ZOOM_0 * Math.cos(Math.toRadians(camera.target.latitude))
                / Math.pow(2, camera.zoom);
        // Zero at the poles, where no scale can be shown.
        if (metersPerPixel <= 0) {
            return;
        }

        double meters = roundDistance(metersPerPixel * mXdpi);
        float right = getWidth() - mXOffset;
        float left = right - (float) (meters / metersPerPixel);
        float barY = getHeight() - mYOffset;
        String label = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";

        for (Paint paint : new Paint[]{mHaloPaint, mPaint}) {
            canvas.drawLine(left, barY, right, barY, paint);
            canvas.drawLine(left, barY - mYOffset, left, barY, paint);
            canvas.drawLine(right, barY - mYOffset, right, barY, paint);
            canvas.drawText(label, (left + right) / 2, mTextSize, paint);
        }
    }

    /**
     * The largest of 1, 2 or 5 times a power of ten that is not above maxMeters. For example 730
     * gives 500 and 1900 gives 1000.
     */
    private static double roundDistance(double maxMeters) {
        double power = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        if (5 * power <= maxMeters) {
            return 5 * power;
        }
        if (2 * power <= maxMeters) {
            return 2 * power;
        }
        return power;
    }
}
