/*
 * Draws base-station markers onto a map canvas from a list of BtsRecord objects. Sector and omni
 * icons for each radio technology are decoded once, then rescaled to the current zoom. drawCells
 * computes a zoom-dependent scale and calls prepareScaledBitmaps. It then makes one pass per
 * technology group, skipping duplicate sectors, and hands each record to drawCell, which draws a
 * dot or a composed, rotated icon from getSectorBitmap. After the passes it labels sites.
 * drawLineToSite and drawSiteName read the scaled bitmaps and isBitmapScaled left by the latest
 * drawCells call, so their offsets follow the zoom of the last redraw.
 */
package ru.draritix.netmonitorpro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;

import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.Report;

public class SiteTools {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Created lazily by getInstance; the context from that first call is kept for the life of the
     * instance.
     */
    private static SiteTools ourInstance = null;
    /**
     * Read by dpToPx for the display density, so pixel sizes follow the screen of this context.
     */
    private Context mAppContext;

    private SiteFilter mSiteFilter;

    /**
     * The plain bitmaps are decoded once in the constructor; each Scaled partner is replaced
     * whenever prepareScaledBitmaps runs.
     */
    private Bitmap mSectorBitmapGsm, mSectorBitmapGsmScaled;
    private Bitmap mSectorBitmapWcdma, mSectorBitmapWcdmaScaled;
    private Bitmap mSectorBitmapLte, mSectorBitmapLteScaled;
    private Bitmap mSectorBitmapNr, mSectorBitmapNrScaled;
    private Bitmap mOmniBitmapGsm, mOmniBitmapGsmScaled;
    private Bitmap mOmniBitmapWcdma, mOmniBitmapWcdmaScaled;
    private Bitmap mOmniBitmapLte, mOmniBitmapLteScaled;
    private Bitmap mOmniBitmapNr, mOmniBitmapNrScaled;

    /**
     * Holds the tech:azimuth:lat:long keys of sectors already drawn in the current technology pass
     * of drawCells.
     */
    private HashSet<String> mSectorHashSet = new HashSet<>();
    /**
     * Site names already labelled during the current drawCells call, so each name is drawn once
     * per frame.
     */
    private HashSet<String> mSiteNameHashSet = new HashSet<>();
    private HashSet<String> mSiteHashSet = new HashSet<>();

    /**
     * Zoom bands used by drawCell: below SMALL nothing is drawn, from SMALL up to MIDDLE a dot,
     * from MIDDLE up to BIG a scaled icon, and from BIG upward a full-size icon. BIG is also the
     * reference zoom that drawCells scales icons against.
     */
    public static final float SMALL = 11.5f;
    public static final float MIDDLE = 12.5f;
    public static final float BIG = 16f;

    /**
     * True only while the last drawCells zoom lay in [MIDDLE, BIG); drawSiteName uses it to choose
     * which omni height sets the label offset.
     */
    private boolean isBitmapScaled;

    /**
     * Paint alpha out of 255 for omni icons, so they are drawn at about a quarter opacity under
     * sector icons.
     */
    public static final int ALPHA = 64;

    private SiteTools(Context context) {
        mAppContext = context;
        mSectorBitmapGsm = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.sector_pure_gsm);
        mSectorBitmapWcdma = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.sector_pure_wcdma);
        mSectorBitmapLte = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.sector_pure_lte);
        mSectorBitmapNr = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.sector_pure_nr);
        mOmniBitmapGsm = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.omni_pure_gsm);
        mOmniBitmapWcdma = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.omni_pure_wcdma);
        mOmniBitmapLte = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.omni_pure_lte);
        mOmniBitmapNr = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.omni_pure_nr);
        // With zoomDiff 0 every scaled copy is one pixel larger per side than its source (100x100
        // becomes 101x101). This call ensures the scaled fields are filled before any drawing or
        // drawLineToSite call reads them.
        prepareScaledBitmaps(0f);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context argument.
     */
    public synchronized static SiteTools getInstance(Context appContext) {
        if (ourInstance == null) {
            ourInstance = new SiteTools(appContext);
        }
        return ourInstance;
    }

    /**
     * Divides each side by 2^zoomDiff, truncates, and adds 1, so no side can reach zero. Example:
     * a 200 px side at zoomDiff 1.5 gives 200 / 2.828 = 70.7, which truncates to 70 and becomes
     * 71. Filtering is on, so downscaled icons are smoothed.
     */
    public void prepareScaledBitmaps(float zoomDiff) {
        mSectorBitmapGsmScaled = Bitmap.createScaledBitmap(mSectorBitmapGsm,
                (int) (mSectorBitmapGsm.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mSectorBitmapGsm.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);
        mSectorBitmapWcdmaScaled = Bitmap.createScaledBitmap(mSectorBitmapWcdma,
                (int) (mSectorBitmapWcdma.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mSectorBitmapWcdma.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);
        mSectorBitmapLteScaled = Bitmap.createScaledBitmap(mSectorBitmapLte,
                (int) (mSectorBitmapLte.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mSectorBitmapLte.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);
        mSectorBitmapNrScaled = Bitmap.createScaledBitmap(mSectorBitmapNr,
                (int) (mSectorBitmapNr.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mSectorBitmapNr.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);
        mOmniBitmapGsmScaled = Bitmap.createScaledBitmap(mOmniBitmapGsm,
                (int) (mOmniBitmapGsm.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mOmniBitmapGsm.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);
        mOmniBitmapWcdmaScaled = Bitmap.createScaledBitmap(mOmniBitmapWcdma,
                (int) (mOmniBitmapWcdma.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mOmniBitmapWcdma.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);
        mOmniBitmapLteScaled = Bitmap.createScaledBitmap(mOmniBitmapLte,
                (int) (mOmniBitmapLte.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mOmniBitmapLte.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);
        mOmniBitmapNrScaled = Bitmap.createScaledBitmap(mOmniBitmapNr,
                (int) (mOmniBitmapNr.getWidth() / Math.pow(2, zoomDiff)) + 1,
                (int) (mOmniBitmapNr.getHeight() / Math.pow(2, zoomDiff)) + 1,
                true);

    }

    /**
     * Returns a new square bitmap that the caller owns and must recycle. Tech 1 uses the gsm
     * icons, 2 and 4 both use the wcdma icons, 3 the lte icons and 5 the nr icons. The tech must
     * be 1 to 5, because any other value leaves sector null before its height is read.
     */
    private Bitmap getSectorBitmap(int tech, double azimuth, boolean isScaledNeeded) {
        Bitmap sector = null;
        Bitmap omni = null;
        if (isScaledNeeded) {
            switch (tech) {
                case 1: {
                    sector = mSectorBitmapGsmScaled;
                    omni = mOmniBitmapGsmScaled;
                    break;
                }
                case 2: {
                    sector = mSectorBitmapWcdmaScaled;
                    omni = mOmniBitmapWcdmaScaled;
                    break;
                }
                case 3: {
                    sector = mSectorBitmapLteScaled;
                    omni = mOmniBitmapLteScaled;
                    break;
                }
                case 4: {
                    sector = mSectorBitmapWcdmaScaled;
                    omni = mOmniBitmapWcdmaScaled;
                    break;
                }
                case 5: {
                    sector = mSectorBitmapNrScaled;
                    omni = mOmniBitmapNrScaled;
                    break;
                }
            }
        } else {
            switch (tech) {
                case 1: {
                    sector = mSectorBitmapGsm;
                    omni = mOmniBitmapGsm;
                    break;
                }
                case 2: {
                    sector = mSectorBitmapWcdma;
                    omni = mOmniBitmapWcdma;
                    break;
                }
                case 3: {
                    sector = mSectorBitmapLte;
                    omni = mOmniBitmapLte;
                    break;
                }
                case 4: {
                    sector = mSectorBitmapWcdma;
                    omni = mOmniBitmapWcdma;
                    break;
                }
                case 5: {
                    sector = mSectorBitmapNr;
                    omni = mOmniBitmapNr;
                    break;
                }
            }
        }
        // The square side comes from the sector height. The sector is drawn centred horizontally
        // against the top edge, so rotating about the centre swings it around the site point.
        int bitmapSize = sector.getHeight();
        Bitmap bitmapResult = Bitmap.createBitmap(
                bitmapSize,
                bitmapSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // Azimuth values in [0, 360) give a directional sector. Canvas.rotate turns clockwise, so
        // 0 leaves the sector at the top and 90 turns it to the right. Any other value, such as
        // -1, selects the faded omni icon, which is drawn unrotated at the origin.
        if (azimuth >= 0 && azimuth < 360) {
            canvas.rotate((float) azimuth, bitmapSize / 2, bitmapSize / 2);
            canvas.drawBitmap(sector, (bitmapSize - sector.getWidth()) / 2, 0, paint);
            return bitmapResult;
        } else {
            paint.setAlpha(ALPHA);
            canvas.drawBitmap(omni, 0, 0, paint);
            return bitmapResult;
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it redraws every located record for one
     * frame, with icon size and text size both taken from zoomLevel. siteFilter may be null, in
     * which case drawCell lets every record through.
     */
    public synchronized void drawCells(Context context, ArrayList<BtsRecord> btsList, Projection projection, Canvas canvas,
                                       float zoomLevel, SiteFilter siteFilter) {
        if (btsList != null) {
            if (btsList.size() > 0) {
                // Zoom 16 or more gives zoomDiff 0, the full icon size. Below 16, each 3.5 zoom
                // levels add 1.5 halvings: at zoom 14, (16 - 14) / 3.5 * 1.5 = 0.857, so icons and
                // text shrink by about 2^0.857, roughly 1.81 times.
                float zoomDiff = BIG - zoomLevel;
                if (zoomDiff < 0f) {
                    zoomDiff = 0f;
                } else {
                    zoomDiff = 1.5f * (zoomDiff / 3.5f);
                }
                // dedup key of a sector: tech:azimuth:lat:long
                StringBuilder sectorHashCode = new StringBuilder();
                boolean isAnyCellDrawn = false;
                String siteName;
                // Cleared at the start of each call so that duplicate skipping and labelling are
                // decided within this frame only.
                mSiteNameHashSet.clear();
                mSiteHashSet.clear();
                mSectorHashSet.clear();
                Paint sectorPaint = new Paint();
                sectorPaint.setColor(AppThemeUtils.getThemeColor(context, R.attr.colorAccent));
                sectorPaint.setAntiAlias(true);
                Rect textRect = new Rect();
                isBitmapScaled = false;
                // Must run before any drawCell call, because getSectorBitmap reads the scaled
                // fields that this call rebuilds.
                prepareScaledBitmaps(zoomDiff);
                // Site-name text is 10 dp divided by the same factor as the icons, so at zoom 14
                // it is about 5.5 dp before conversion to pixels.
                sectorPaint.setTextSize(dpToPx(10f / Math.pow(2, zoomDiff)));
                if (zoomLevel >= MIDDLE && zoomLevel < BIG) {
                    isBitmapScaled = true;
                }
                LatLng bts;
                // First pass. Double.MAX_VALUE marks an unknown coordinate, and such records are
                // skipped in every pass. Passes run in the order GSM, tech 2 and 4, tech 3, tech
                // 5, so later technologies are painted over earlier ones.
                for (BtsRecord record : btsList) {
                    if (record != null && record.getCellLat() != Double.MAX_VALUE && record.getCellLong() != Double.MAX_VALUE) {
                        bts = new LatLng(record.getCellLat(), record.getCellLong());
                        if (zoomLevel >= MIDDLE) {
                            // At MIDDLE zoom and above, every located record of any technology
                            // gets a centre dot, whether or not it passes the filter.
                            canvas.drawCircle(projection.toScreenLocation(bts).x, projection.toScreenLocation(bts).y, dpToPx(2f), sectorPaint);
                        }
                        if (record.getTech() == 1) {
                            sectorHashCode.setLength(0);
                            sectorHashCode.append(record.getTech());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getAzimuth());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLat());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLong());
                            // Records with the same tech, azimuth and coordinates share a key, so
                            // only the first of them is drawn even if their other fields differ.
                            if (!mSectorHashSet.contains(sectorHashCode.toString())) {
                                // drawCell sits left of the ||, so it runs for every new key. Once
                                // any call returns true, the flag stays true for the rest of the
                                // frame.
                                if ((drawCell(projection, canvas, bts, record, zoomLevel, sectorPaint, siteFilter)) || isAnyCellDrawn) {
                                    isAnyCellDrawn = true;
                                }
                                mSectorHashSet.add(sectorHashCode.toString());
                            }
                        }
                    }
                }
                mSectorHashSet.clear();
                for (BtsRecord record : btsList) {
                    // Techs 2 and 4 are drawn in one pass because getSectorBitmap gives them the
                    // same icons. The tech at the start of the key still keeps them apart.
                    if (record != null && (record.getTech() == 2 || record.getTech() == 4)) {
                        if (record.getCellLat() != Double.MAX_VALUE && record.getCellLong() != Double.MAX_VALUE) {
                            sectorHashCode.setLength(0);
                            sectorHashCode.append(record.getTech());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getAzimuth());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLat());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLong());
                            if (!mSectorHashSet.contains(sectorHashCode.toString())) {
                                bts = new LatLng(record.getCellLat(), record.getCellLong());
                                if ((drawCell(projection, canvas, bts, record, zoomLevel, sectorPaint, siteFilter)) || isAnyCellDrawn) {
                                    isAnyCellDrawn = true;
                                }
                                mSectorHashSet.add(sectorHashCode.toString());
                            }
                        }
                    }
                }
                mSectorHashSet.clear();
                for (BtsRecord record : btsList) {
                    if (record != null && record.getTech() == 3) {
                        if (record.getCellLat() != Double.MAX_VALUE && record.getCellLong() != Double.MAX_VALUE) {
                            sectorHashCode.setLength(0);
                            sectorHashCode.append(record.getTech());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getAzimuth());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLat());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLong());
                            if (!mSectorHashSet.contains(sectorHashCode.toString())) {
                                bts = new LatLng(record.getCellLat(), record.getCellLong());
                                if ((drawCell(projection, canvas, bts, record, zoomLevel, sectorPaint, siteFilter)) || isAnyCellDrawn) {
                                    isAnyCellDrawn = true;
                                }
                                mSectorHashSet.add(sectorHashCode.toString());
                            }
                        }
                    }
                }
                mSectorHashSet.clear();
                for (BtsRecord record : btsList) {
                    if (record != null && record.getTech() == 5) {
                        if (record.getCellLat() != Double.MAX_VALUE && record.getCellLong() != Double.MAX_VALUE) {
                            sectorHashCode.setLength(0);
                            sectorHashCode.append(record.getTech());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getAzimuth());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLat());
                            sectorHashCode.append(":");
                            sectorHashCode.append(record.getCellLong());
                            if (!mSectorHashSet.contains(sectorHashCode.toString())) {
                                bts = new LatLng(record.getCellLat(), record.getCellLong());
                                if ((drawCell(projection, canvas, bts, record, zoomLevel, sectorPaint, siteFilter)) || isAnyCellDrawn) {
                                    isAnyCellDrawn = true;
                                }
                                mSectorHashSet.add(sectorHashCode.toString());
                            }
                        }
                    }
                }
                // Labels are drawn last, so they sit above all icons. They appear only at MIDDLE
                // zoom and above, and only if at least one cell was drawn. The filter is not
                // checked here, so any located record with a new name is labelled at the position
                // of the first record carrying that name.
                for (BtsRecord record : btsList) {
                    if (record != null) {
                        if (record.getCellLat() != Double.MAX_VALUE && record.getCellLong() != Double.MAX_VALUE) {
                            if (zoomLevel >= MIDDLE && isAnyCellDrawn) {
                                bts = new LatLng(record.getCellLat(), record.getCellLong());
                                siteName = record.getSiteName();
                                if (siteName != null && !mSiteNameHashSet.contains(siteName)) {
                                    drawSiteName(projection, canvas, bts, sectorPaint, textRect, siteName);
                                    mSiteNameHashSet.add(siteName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Centres the text on the site horizontally by shifting it by the negative centre of its
     * bounds. It places the text below the site by half the GSM omni height plus the text height,
     * whatever the record's technology. An empty name draws nothing.
     */
    private void drawSiteName(Projection projection, Canvas canvas,
                              LatLng bts, Paint sectorPaint, Rect textRect, String siteName) {
        if (siteName.length() > 0) {
            sectorPaint.getTextBounds(siteName, 0, siteName.length(), textRect);
            int x = -textRect.centerX();
            int y;
            if (isBitmapScaled) {
                y = (mOmniBitmapGsmScaled.getHeight() / 2) + textRect.height();
            } else {
                y = (mOmniBitmapGsm.getHeight() / 2) + textRect.height();
            }
            canvas.drawText(siteName,
                    projection.toScreenLocation(bts).x + x,
                    projection.toScreenLocation(bts).y + y,
                    sectorPaint);
        }
    }

    /**
     * Returns true only when something was drawn. That happens at SMALL zoom or above, and only if
     * the record passes siteFilter, or if siteFilter is null. The three zoom bands do not overlap,
     * so at most one branch draws.
     */
    private boolean drawCell(Projection projection, Canvas canvas,
                             LatLng bts, BtsRecord record, float zoomLevel, Paint sectorPaint, SiteFilter siteFilter) {
        int x, y;
        boolean result = false;
        if (zoomLevel >= SMALL) {
            boolean isPassedThroughFilter;
            if (siteFilter != null) {
                isPassedThroughFilter = siteFilter.matchFilter(record);
            } else {
                isPassedThroughFilter = true;
            }
            if (zoomLevel < MIDDLE && isPassedThroughFilter) {
                canvas.drawCircle(projection.toScreenLocation(bts).x, projection.toScreenLocation(bts).y, dpToPx(2f), sectorPaint);
                result = true;
            }
            if ((zoomLevel >= MIDDLE) && (zoomLevel < BIG) && isPassedThroughFilter) {
                Bitmap bts_to_draw = getSectorBitmap(record.getTech(), record.getAzimuth(), true);
                x = bts_to_draw.getWidth() / 2;
                y = bts_to_draw.getHeight() / 2;
                // Subtracting half the bitmap size centres the icon on the site's screen point.
                // The azimuth rotation happened around that same centre.
                canvas.drawBitmap(bts_to_draw, projection.toScreenLocation(bts).x - x, projection.toScreenLocation(bts).y - y, null);
                // getSectorBitmap builds a new bitmap on every call, so each one is recycled right
                // after it is drawn rather than kept.
                bts_to_draw.recycle();
                result = true;
            }
            if (zoomLevel >= BIG && isPassedThroughFilter) {
                Bitmap bts_to_draw = getSectorBitmap(record.getTech(), record.getAzimuth(), false);
                x = bts_to_draw.getWidth() / 2;
                y = bts_to_draw.getHeight() / 2;
                canvas.drawBitmap(bts_to_draw, projection.toScreenLocation(bts).x - x, projection.toScreenLocation(bts).y - y, null);
                bts_to_draw.recycle();
                result = true;
            }
        }
        return result;
    }

    /**
     * Draws a line from the report position to a point pushed out from the site towards the
     * serving sector. Both record and report must be non-null, since they are read right away.
     */
    public synchronized void drawLineToSite(Context context, float zoomLevel, int simNumber,
                                            Projection projection, Canvas canvas,
                                            BtsRecord record,
                                            Report report) {
        int x, y;
        LatLng bts = new LatLng(record.getCellLat(), record.getCellLong());
        LatLng ue = new LatLng(report.getLat(), report.getLong());
        // The offset length follows the technology of the report for SIM simNumber, not of the
        // record.
        int tech = report.getTech(simNumber);
        double azimuth = record.getAzimuth();
        Location start = new Location("CellLocation");
        start.setLatitude(bts.latitude);
        start.setLongitude(bts.longitude);
        Location end = new Location("CellLocation");
        end.setLatitude(ue.latitude);
        end.setLongitude(ue.longitude);
        double azimuthRad;
        // Uses the bearing from the site to the report position when the azimuth is outside [0,
        // 360) or when the zoom is below MIDDLE, where no sector icon is shown. bearingTo returns
        // degrees, which are converted to radians here. Otherwise the sector azimuth plus 15
        // degrees is used.
        if (azimuth < 0 || azimuth >= 360 || (zoomLevel < MIDDLE)) {
            azimuthRad = start.bearingTo(end) / 180F * Math.PI;
        } else {
            azimuthRad = (azimuth + 15D) / 180D * Math.PI;
        }
        // Offset length is half the scaled sector height times a ratio per technology: 450, 350,
        // 250 or 150 out of 800. The integer maths runs left to right, so a height of 201 gives
        // 100, then 45000, then 56 px. y is negated because screen y grows downward, so an angle
        // of 0 points up. Unknown techs end the line at the site centre.
        switch (tech) {
            case 1: {
                x = (int) ((((mSectorBitmapGsmScaled.getHeight() / 2 * 450 / 800)) * Math.sin(azimuthRad)));
                y = (int) (((-mSectorBitmapGsmScaled.getHeight() / 2 * 450 / 800)) * Math.cos(azimuthRad));
                break;
            }
            case 2: {
                x = (int) ((((mSectorBitmapWcdmaScaled.getHeight() / 2 * 350 / 800)) * Math.sin(azimuthRad)));
                y = (int) (((-mSectorBitmapWcdmaScaled.getHeight() / 2 * 350 / 800)) * Math.cos(azimuthRad));
                break;
            }
            case 3: {
                x = (int) ((((mSectorBitmapLteScaled.getHeight() / 2 * 250 / 800)) * Math.sin(azimuthRad)));
                y = (int) (((-mSectorBitmapLteScaled.getHeight() / 2 * 250 / 800)) * Math.cos(azimuthRad));
                break;
            }
            case 4: {
                x = (int) ((((mSectorBitmapWcdmaScaled.getHeight() / 2 * 350 / 800)) * Math.sin(azimuthRad)));
                y = (int) (((-mSectorBitmapWcdmaScaled.getHeight() / 2 * 350 / 800)) * Math.cos(azimuthRad));
                break;
            }
            case 5: {
                x = (int) ((((mSectorBitmapNrScaled.getHeight() / 2 * 150 / 800)) * Math.sin(azimuthRad)));
                y = (int) (((-mSectorBitmapNrScaled.getHeight() / 2 * 150 / 800)) * Math.cos(azimuthRad));
                break;
            }
            default: {
                x = 0;
                y = 0;
                break;
            }
        }

        Paint linePaint = new Paint();
        linePaint.setColor(AppThemeUtils.getThemeColor(context, R.attr.colorAccent));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(dpToPx(1f));
        canvas.drawLine(
                projection.toScreenLocation(ue).x,
                projection.toScreenLocation(ue).y,
                projection.toScreenLocation(bts).x + x,
                projection.toScreenLocation(bts).y + y,
                linePaint);
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 2 dp at density
     * 2.625 gives 5.25 + 0.5 = 5.75, which becomes 5 px.
     */
    private int dpToPx(double dp) {
        return (int) (dp * mAppContext.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Returns the full-size decoded icon itself, the same object that drawing rescales from, not a
     * new bitmap.
     */
    public Bitmap getSectorBitmapGsm() {
        return mSectorBitmapGsm;
    }

    public Bitmap getSectorBitmapWcdma() {
        return mSectorBitmapWcdma;
    }

    public Bitmap getSectorBitmapLte() {
        return mSectorBitmapLte;
    }

    public Bitmap getOmniBitmapGsm() {
        return mOmniBitmapGsm;
    }

    public Bitmap getOmniBitmapWcdma() {
        return mOmniBitmapWcdma;
    }

    public Bitmap getOmniBitmapLte() {
        return mOmniBitmapLte;
    }

    /**
     * Returns the mSiteFilter field. drawCells filters with its own siteFilter argument, not with
     * this field.
     */
    public SiteFilter getSiteFilter() {
        return mSiteFilter;
    }
}
