/*
 * Holds one base-station cell record as plain mutable fields: identifiers, band and channel, site
 * and cell names, position and antenna geometry. It implements Parcelable so a record can travel
 * between Android components. The Parcel constructor reads back exactly what writeToParcel writes,
 * field by field in the same order, and CREATOR is the entry point Android uses to call that
 * constructor.
 */
package ru.draritix.netmonitorpro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BtsRecord implements Parcelable {

    private long mId;
    private int mTech;
    private int mMcc;
    private int mMnc;
    private int mLacTac;
    private int mNodeId;
    /**
     * Kept as a long, unlike the other identifiers, so it is parcelled with writeLong/readLong and
     * must keep that width at both ends.
     */
    private long mCid;
    private int mPscPci;
    /**
     * The three String fields may be null. Parcel.writeString and readString carry null through,
     * so an unset band or name comes back as null after a round trip.
     */
    private String mBand;
    private int mArfcn;
    private String mSiteName;
    private double mCellLat;
    private double mCellLong;
    private String mCellName;
    private double mAzimuth;
    private double mHeight;
    private double mTiltMech;
    private double mTiltEl;

    /**
     * Leaves every number at 0 and every String at null; callers fill the record through the
     * setters.
     */
    public BtsRecord () {

    }

    /**
     * Parcel data has no field tags, so the reads must follow writeToParcel's order and types
     * exactly. Reading an int where a long was written, or swapping two lines, shifts every value
     * after it.
     */
    protected BtsRecord(Parcel in) {

        mId = in.readLong();
        mTech = in.readInt();
        mMcc = in.readInt();
        mMnc = in.readInt();
        mLacTac = in.readInt();
        mNodeId = in.readInt();
        mCid = in.readLong();
        mPscPci = in.readInt();
        mBand = in.readString();
        mArfcn = in.readInt();
        mSiteName = in.readString();
        mCellLat = in.readDouble();
        mCellLong = in.readDouble();
        mCellName = in.readString();
        mAzimuth = in.readDouble();
        mHeight = in.readDouble();
        mTiltMech = in.readDouble();
        mTiltEl = in.readDouble();
    }

    /**
     * Writes all eighteen fields in declaration order and ignores flags. A new field must be added
     * here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(mId);
        dest.writeInt(mTech);
        dest.writeInt(mMcc);
        dest.writeInt(mMnc);
        dest.writeInt(mLacTac);
        dest.writeInt(mNodeId);
        dest.writeLong(mCid);
        dest.writeInt(mPscPci);
        dest.writeString(mBand);
        dest.writeInt(mArfcn);
        dest.writeString(mSiteName);
        dest.writeDouble(mCellLat);
        dest.writeDouble(mCellLong);
        dest.writeString(mCellName);
        dest.writeDouble(mAzimuth);
        dest.writeDouble(mHeight);
        dest.writeDouble(mTiltMech);
        dest.writeDouble(mTiltEl);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild records. newArray lets it allocate
     * typed arrays of the requested size.
     */
    public static final Creator<BtsRecord> CREATOR = new Creator<BtsRecord>() {
        @Override
        public BtsRecord createFromParcel(Parcel in) {
            return new BtsRecord(in);
        }

        @Override
        public BtsRecord[] newArray(int size) {
            return new BtsRecord[size];
        }
    };

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getTech() { return mTech; }

    public void setTech(int tech) { mTech = tech; }

    public int getMcc() {
        return mMcc;
    }

    public void setMcc(int mcc) {
        mMcc = mcc;
    }

    public int getMnc() {
        return mMnc;
    }

    public void setMnc(int mnc) {
        mMnc = mnc;
    }

    public int getLacTac() {
        return mLacTac;
    }

    public void setLacTac(int lacTac) {
        mLacTac = lacTac;
    }

    public int getNodeId() { return mNodeId; }

    public void setNodeId(int nodeId) { mNodeId = nodeId; }

    public long getCid() {
        return mCid;
    }

    public void setCid(long cid) {
        mCid = cid;
    }

    public int getPscPci() {
        return mPscPci;
    }

    public void setPscPci(int pscPci) {
        mPscPci = pscPci;
    }

    public String getBand() { return mBand; }

    public void setBand(String band) { mBand = band; }

    public int getArfcn() { return mArfcn; }

    public void setArfcn(int arfcn) { mArfcn = arfcn; }

    public String getSiteName() {
        return mSiteName;
    }

    public void setSiteName(String siteName) {
        mSiteName = siteName;
    }

    public double getCellLat() {
        return mCellLat;
    }

    public void setCellLat(double cellLat) {
        mCellLat = cellLat;
    }

    public double getCellLong() {
        return mCellLong;
    }

    public void setCellLong(double cellLong) {
        mCellLong = cellLong;
    }

    public String getCellName() {
        return mCellName;
    }

    public void setCellName(String cellName) {
        mCellName = cellName;
    }

    public double getAzimuth() {
        return mAzimuth;
    }

    public void setAzimuth(double azimuth) {
        mAzimuth = azimuth;
    }

    public double getHeight() {
        return mHeight;
    }

    public void setHeight(double height) {
        mHeight = height;
    }

    public double getTiltMech() {
        return mTiltMech;
    }

    public void setTiltMech(double tiltMech) {
        mTiltMech = tiltMech;
    }

    public double getTiltEl() {
        return mTiltEl;
    }

    public void setTiltEl(double tiltEl) {
        mTiltEl = tiltEl;
    }
}
