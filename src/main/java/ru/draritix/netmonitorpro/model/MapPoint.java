/*
 * A mutable holder for one point of a map track. It stores a position with accuracy, a technology
 * and signal level, per-technology report counts with signal and worst values, two segment ids,
 * and a start report and start time. It has no logic of its own: every getter returns what the
 * matching setter last stored, and unset fields stay at Java defaults (0, 0.0, or null for the
 * LatLng).
 */
package ru.draritix.netmonitorpro.model;

import com.google.android.gms.maps.model.LatLng;

public class MapPoint {

    /**
     * There is no constructor with arguments and no check in any setter, so a value that was never
     * set reads as 0 and cannot be told apart from a real zero.
     */
    private int mRepNumber;
    private int mTech;
    /**
     * The fields come in per-technology groups of a report count, a signal value and a worst
     * value. LTE and NR keep RSRP where GSM, WCDMA and CDMA keep RSSI, and the unknown-technology
     * group has only a count.
     */
    private int mGsmRepNum;
    private int mGsmRssi;
    private int mGsmRssiWorst;
    private int mWcdmaRepNum;
    private int mWcdmaRssi;
    private int mWcdmaRssiWorst;
    private int mLteRepNum;
    private int mLteRsrp;
    private int mLteRsrpWorst;
    private int mNrRepNum;
    private int mNrRsrp;
    private int mNrRsrpWorst;
    private int mCdmaRepNum;
    private int mCdmaRssi;
    private int mCdmaRssiWorst;
    private int mUnknRepNum;
    private int mSignalLevel;
    /**
     * Null until setLatLng is called. Accuracy is kept as a separate double, not inside the
     * LatLng.
     */
    private LatLng mLatLng;
    private double mAccuracy;
    /**
     * The technology segment id and the level segment id are independent and each is set on its
     * own.
     */
    private int mTechSegmentId;
    private int mLevelSegmentId;
    private int mStartReport;
    private long mStartTime;

    /**
     * Returns the stored reference. LatLng is immutable, so callers cannot move the point through
     * it.
     */
    public LatLng getLatLng () {
        return mLatLng;
    }

    public void setLatLng (LatLng latLng) {
        this.mLatLng = latLng;
    }

    public int getRepNumber () {
        return mRepNumber;
    }

    public void setRepNumber (int repNumber) {
        this.mRepNumber = repNumber;
    }

    public int getTech () {
        return mTech;
    }

    public void setTech (int tech) {
        this.mTech = tech;
    }

    public int getSignalLevel () {
        return mSignalLevel;
    }

    public void setSignalLevel (int signalLevel) {
        this.mSignalLevel = signalLevel;
    }

    public int getGsmRepNum () {
        return mGsmRepNum;
    }

    public void setGsmRepNum (int gsmRepNum) {
        this.mGsmRepNum = gsmRepNum;
    }

    public int getGsmRssi () {
        return mGsmRssi;
    }

    public void setGsmRssi (int gsmRssi) {
        this.mGsmRssi = gsmRssi;
    }

    public int getWcdmaRepNum () {
        return mWcdmaRepNum;
    }

    public void setWcdmaRepNum (int wcdmaRepNum) {
        this.mWcdmaRepNum = wcdmaRepNum;
    }

    public int getWcdmaRssi () {
        return mWcdmaRssi;
    }

    public void setWcdmaRssi (int wcdmaRssi) {
        this.mWcdmaRssi = wcdmaRssi;
    }

    public int getLteRepNum () {
        return mLteRepNum;
    }

    public void setLteRepNum (int lteRepNum) {
        this.mLteRepNum = lteRepNum;
    }

    public int getLteRsrp () {
        return mLteRsrp;
    }

    public void setLteRsrp (int lteRsrp) {
        this.mLteRsrp = lteRsrp;
    }

    public int getNrRepNum () {
        return mNrRepNum;
    }

    public void setNrRepNum (int nrRepNum) {
        this.mNrRepNum = nrRepNum;
    }

    public int getNrRsrp () {
        return mNrRsrp;
    }

    public void setNrRsrp (int nrRsrp) {
        this.mNrRsrp = nrRsrp;
    }

    public int getUnknRepNum () {
        return mUnknRepNum;
    }

    public void setUnknRepNum (int unknRepNum) {
        this.mUnknRepNum = unknRepNum;
    }

    public double getAccuracy () {
        return mAccuracy;
    }

    public void setAccuracy (double accuracy) {
        this.mAccuracy = accuracy;
    }

    public int getTechSegmentId () {
        return mTechSegmentId;
    }

    public void setTechSegmentId (int techSegment) {
        this.mTechSegmentId = techSegment;
    }

    public int getLevelSegmentId () {
        return mLevelSegmentId;
    }

    public void setLevelSegmentId (int levelSegment) {
        this.mLevelSegmentId = levelSegment;
    }

    public int getGsmRssiWorst () {
        return mGsmRssiWorst;
    }

    public void setGsmRssiWorst (int gsmRssiWorst) {
        this.mGsmRssiWorst = gsmRssiWorst;
    }

    public int getWcdmaRssiWorst () {
        return mWcdmaRssiWorst;
    }

    public void setWcdmaRssiWorst (int wcdmaRssiWorst) {
        this.mWcdmaRssiWorst = wcdmaRssiWorst;
    }

    public int getLteRsrpWorst () {
        return mLteRsrpWorst;
    }

    public void setLteRsrpWorst (int lteRsrpWorst) {
        this.mLteRsrpWorst = lteRsrpWorst;
    }

    public int getNrRsrpWorst () {
        return mNrRsrpWorst;
    }

    public void setNrRsrpWorst (int nrRsrpWorst) {
        this.mNrRsrpWorst = nrRsrpWorst;
    }

    public int getStartReport () {
        return mStartReport;
    }

    public void setStartReport (int startReport) {
        this.mStartReport = startReport;
    }

    public long getStartTime () {
        return mStartTime;
    }

    /**
     * Start time is a long, unlike the int report fields, so values beyond the int range are kept
     * intact.
     */
    public void setStartTime (long startTime) {
        this.mStartTime = startTime;
    }

    public int getCdmaRssi () {
        return mCdmaRssi;
    }

    public void setCdmaRssi (int cdmaRssi) {
        this.mCdmaRssi = cdmaRssi;
    }

    public int getCdmaRssiWorst () {
        return mCdmaRssiWorst;
    }

    public void setCdmaRssiWorst (int cdmaRssiWorst) {
        this.mCdmaRssiWorst = cdmaRssiWorst;
    }

    /**
     * There is no equals or hashCode override, so two points with equal values are still distinct
     * keys in sets and maps.
     */
    public int getCdmaRepNum () {
        return mCdmaRepNum;
    }

    public void setCdmaRepNum (int cdmaRepNum) {
        this.mCdmaRepNum = cdmaRepNum;
    }
}
