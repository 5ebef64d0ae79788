/*
 * Describes one neighbor cell record within a session and can be passed between Android components
 * as a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding or moving a field means changing both together.
 */
package ru.draritix.netmonitorpro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Neighbor implements Parcelable {

    private long mId;
    private long mSessionId;
    private int mTech;
    private int mCidPscPci;
    private int mRssi;
    private int mRsrq;
    private String mBand;
    private int mArfcn;
    /**
     * Integer.MAX_VALUE stays here until setBw is called, and a parcel round trip carries it
     * unchanged.
     */
    private int mBw = Integer.MAX_VALUE;

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<Neighbor> CREATOR = new Creator<Neighbor>() {
        @Override
        public Neighbor createFromParcel(Parcel in) {
            return new Neighbor(in);
        }

        @Override
        public Neighbor[] newArray(int size) {
            return new Neighbor[size];
        }
    };

    /**
     * Leaves every field except mBw at its default: 0 for numbers and null for the band.
     */
    public Neighbor() {
    }

    protected Neighbor(Parcel in) {
        mId = in.readLong();
        mSessionId = in.readLong();
        mTech = in.readInt();
        mCidPscPci = in.readInt();
        mRssi = in.readInt();
        mRsrq = in.readInt();
        // Parcel string methods accept null, so a missing band comes back as null.
        mBand = in.readString();
        mArfcn = in.readInt();
        mBw = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeLong(mSessionId);
        parcel.writeInt(mTech);
        parcel.writeInt(mCidPscPci);
        parcel.writeInt(mRssi);
        parcel.writeInt(mRsrq);
        parcel.writeString(mBand);
        parcel.writeInt(mArfcn);
        parcel.writeInt(mBw);
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long mSessionId) {
        this.mSessionId = mSessionId;
    }

    public int getTech() {
        return mTech;
    }

    public void setTech(int mTech) {
        this.mTech = mTech;
    }

    public int getCidPscPci() {
        return mCidPscPci;
    }

    public void setCidPscPci(int mCidPscPci) {
        this.mCidPscPci = mCidPscPci;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public int getRsrq() {
        return mRsrq;
    }

    public void setRsrq(int mRsrq) {
        this.mRsrq = mRsrq;
    }

    public String getBand() {
        return mBand;
    }

    public void setBand(String band) {
        this.mBand = band;
    }

    public int getArfcn() {
        return mArfcn;
    }

    public void setArfcn(int mArfcn) {
        this.mArfcn = mArfcn;
    }

    public int getBw() {
        return mBw;
    }

    public void setBw(int mBw) {
        this.mBw = mBw;
    }
}
