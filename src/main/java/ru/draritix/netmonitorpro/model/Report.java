/*
 * Holds one cell-and-location measurement as a mutable bean that can be passed between Android
 * components as a Parcelable and sorted. The no-arg constructor fills every per-slot field with
 * its unknown marker. The Parcel constructor and writeToParcel copy the same field list in one
 * fixed order: header and location first, then all of slot 1, then all of slot 2, so those two
 * methods must change together. Slot-indexed accessors only branch to the 1- or 2-suffixed ones,
 * and the string and array setters replace null with "-1" or an empty array. compareTo sorts by
 * row id then time, and isLocationOk checks fix accuracy against a per-source limit.
 */
package ru.draritix.netmonitorpro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One measurement: the location and, for each of the two SIM slots, the serving cell, its signal
 * and the phone state. Per-slot values have the forms getX(slot), getX1() and getX2(); slot 2
 * selects the second SIM and any other slot number the first.
 * <p>
 * Unknown values are Integer.MAX_VALUE (Long.MAX_VALUE for the NR cell id) and "-1" for strings,
 * which are never null. Gson exports and imports the fields by name, and the parcel carries them
 * in declaration order.
 */
public class Report implements Parcelable, Comparable<Report> {

    /**
     * Marker for an unknown string value. Every string setter substitutes it for null, so a value
     * stored through this class can be tested with equals("-1") instead of a null check.
     */
    private static final String UNKNOWN = "-1";

    /** Row id in the reports table; in monitoring mode the running report number. */
    private long mId;
    /**
     * Session the report belongs to. compareTo does not read it, so two reports from different
     * sessions with equal ids and times compare as 0.
     */
    private long mSessionId;
    /** Sequence number of the report inside its session. */
    private int mReport;
    /** Epoch milliseconds. */
    private long mSysTime;
    /** SIM presence mask: bit value 1 = SIM1, bit value 2 = SIM2. */
    private int mSlots;
    /** 0 = no location, 1 = GPS fix, 2 = network fix. */
    private int mGps;
    /** Location accuracy in metres. */
    private int mAccur;
    /**
     * Stays 0.0 until set. isLocationOk never reads it and judges a fix only by mGps and mAccur,
     * so a 0.0 here does not fail that check.
     */
    private double mLat;
    /** Longitude in degrees (column "long"). */
    private double mLong;
    /**
     * Like mLat and mLong, it is parcelled as a double right after the preceding location field;
     * reader and writer must keep that order.
     */
    private double mAltitude;
    private double mSpeed;
    private double mBearing;
    /**
     * Per-slot fields come in 1/2 pairs, but the parcel writes every slot-1 field before any
     * slot-2 field, so the two halves of a pair are far apart in the parcel.
     */
    private int mSimState1;
    private int mSimState2;
    /**
     * The no-arg constructor sets -1 here, not Integer.MAX_VALUE, so an unset service state reads
     * as -1.
     */
    private int mServiceState1;
    private int mServiceState2;
    private int mNrState1;
    private int mNrState2;
    /**
     * Written only through setNetOpName1 or setNetOpName(slot, ...), which both map null to "-1".
     */
    private String mNetOpName1;
    private String mNetOpName2;
    private String mNetOpCode1;
    private String mNetOpCode2;
    /**
     * -1 until a caller sets it, as for the call and data state fields below.
     */
    private int mRoaming1;
    private int mRoaming2;
    /**
     * Unlike most per-slot ints, this keeps the default 0 in the no-arg constructor.
     */
    private int mNetType1;
    private int mNetType2;
    private int mCallState1;
    private int mCallState2;
    private int mDataState1;
    private int mDataState2;
    /** -1 = no data activity info for the slot. */
    private int mDataAct1;
    private int mDataAct2;
    /**
     * A long in the parcel. No slot-indexed setter exists for it; only setDataRx1 and setDataRx2
     * write it.
     */
    private long mDataRx1;
    private long mDataRx2;
    /**
     * Same rules as mDataRx1: long-typed, default 0, written only through setDataTx1 or
     * setDataTx2.
     */
    private long mDataTx1;
    private long mDataTx2;
    /** Neighbour counts per technology. */
    private int mNgsm1;
    private int mNgsm2;
    private int mNumts1;
    private int mNumts2;
    private int mNlte1;
    private int mNlte2;
    private int mNcdma1;
    private int mNcdma2;
    private int mNnr1;
    private int mNnr2;
    /** Signal of the strongest neighbour, not an NR value. */
    private int mNrssi1;
    private int mNrssi2;
    /**
     * Defaults to Integer.MAX_VALUE. There is no slot-indexed getter, only getNstrong1 and
     * getNstrong2.
     */
    private int mNstrong1;
    private int mNstrong2;
    /** 1 GSM, 2 WCDMA, 3 LTE, 4 CDMA, 5 NR, -1 no serving cell. */
    private int mTech1;
    private int mTech2;
    /**
     * Identity fields default to Integer.MAX_VALUE, so test for a known value with !=
     * Integer.MAX_VALUE rather than a sign test.
     */
    private int mMcc1;
    private int mMcc2;
    private int mMnc1;
    private int mMnc2;
    /**
     * Has a slot-indexed setter but no slot-indexed getter; read it with getMncMaster1 or
     * getMncMaster2.
     */
    private int mMncMaster1;
    private int mMncMaster2;
    private int mLacTac1;
    private int mLacTac2;
    private int mNodeId1;
    private int mNodeId2;
    private int mCid1;
    private int mCid2;
    private int mBsicPscPci1;
    private int mBsicPscPci2;
    private int mNrTac1;
    private int mNrTac2;
    /**
     * A long, unlike the other cell ids, with Long.MAX_VALUE as its unknown marker. It is
     * parcelled with readLong/writeLong; an int call in either place would shift every later
     * field.
     */
    private long mNrNci1;
    private long mNrNci2;
    private int mNrPci1;
    private int mNrPci2;
    private int mNrArfcn1;
    private int mNrArfcn2;
    /**
     * Signal fields default to Integer.MAX_VALUE. That marker cannot be mistaken for a real
     * reading, which is typically negative.
     */
    private int mRssi1;
    private int mRssi2;
    private int mRsrq1;
    private int mRsrq2;
    /**
     * Readable only through getRssiEv1 or getRssiEv2; there is no getRssiEv(slot).
     */
    private int mRssiEv1;
    private int mRssiEv2;
    /** Stored in column ecio_1 / ecio_2. */
    private int mEcIoEv1;
    private int mEcIoEv2;
    private int mRssnr1;
    private int mRssnr2;
    private int mSsRsrp1;
    private int mSsRsrp2;
    private int mSsRsrq1;
    private int mSsRsrq2;
    private int mSsSinr1;
    private int mSsSinr2;
    private int mCsiRsrp1;
    private int mCsiRsrp2;
    private int mCsiRsrq1;
    private int mCsiRsrq2;
    private int mCsiSinr1;
    private int mCsiSinr2;
    /**
     * Readable only through getSlev1 or getSlev2; there is no getSlev(slot).
     */
    private int mSlev1;
    private int mSlev2;
    private int mTa1;
    private int mTa2;
    /**
     * Band kept as text. Unknown is "-1" rather than null, and setBand1 enforces that on every
     * write.
     */
    private String mBand1;
    private String mBand2;
    private String mNrBand1;
    private String mNrBand2;
    /**
     * Defaults to Integer.MAX_VALUE. Parcelled as an int right after the two band strings.
     */
    private int mArfcn1;
    private int mArfcn2;
    private int mBw1;
    private int mBw2;
    /** Carrier aggregation channel bandwidths in kHz, never null. */
    private int[] mCaChBws1;
    private int[] mCaChBws2;
    /**
     * Neighbour details as one string, "-1" when unknown. Read only through getNeighbors1 or
     * getNeighbors2.
     */
    private String mNeighbors1;
    private String mNeighbors2;

    /**
     * The Parcelable contract requires this public static field named CREATOR; Android finds it by
     * that name to rebuild reports from a Parcel.
     */
    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads fields back in the order
            // writeToParcel wrote them.
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            // Elements start null; the caller fills them.
            return new Report[size];
        }
    };

    /**
     * Starts with every per-slot value unknown, no serving cell (tech -1), no location and
     * zero neighbours.
     */
    public Report() {
        // simState and netType stay 0, their UNKNOWN constants; neighbour counts and byte
        // counters stay 0.
        mServiceState1 = -1;
        mServiceState2 = -1;
        mNrState1 = -1;
        mNrState2 = -1;
        // Strings start as "-1", so the getters never return null even before any setter runs.
        mNetOpName1 = UNKNOWN;
        mNetOpName2 = UNKNOWN;
        mNetOpCode1 = UNKNOWN;
        mNetOpCode2 = UNKNOWN;
        mRoaming1 = -1;
        mRoaming2 = -1;
        mCallState1 = -1;
        mCallState2 = -1;
        mDataState1 = -1;
        mDataState2 = -1;
        mDataAct1 = -1;
        mDataAct2 = -1;
        // The strongest-neighbour signal starts unknown even though the neighbour counts start at
        // 0.
        mNrssi1 = Integer.MAX_VALUE;
        mNrssi2 = Integer.MAX_VALUE;
        mNstrong1 = Integer.MAX_VALUE;
        mNstrong2 = Integer.MAX_VALUE;
        mTech1 = -1;
        mTech2 = -1;
        // From here on, identity and signal values use Integer.MAX_VALUE as unknown rather than
        // -1, because -1 could pass as a real negative reading.
        mMcc1 = Integer.MAX_VALUE;
        mMcc2 = Integer.MAX_VALUE;
        mMnc1 = Integer.MAX_VALUE;
        mMnc2 = Integer.MAX_VALUE;
        mMncMaster1 = Integer.MAX_VALUE;
        mMncMaster2 = Integer.MAX_VALUE;
        mLacTac1 = Integer.MAX_VALUE;
        mLacTac2 = Integer.MAX_VALUE;
        mNodeId1 = Integer.MAX_VALUE;
        mNodeId2 = Integer.MAX_VALUE;
        mCid1 = Integer.MAX_VALUE;
        mCid2 = Integer.MAX_VALUE;
        mBsicPscPci1 = Integer.MAX_VALUE;
        mBsicPscPci2 = Integer.MAX_VALUE;
        mNrTac1 = Integer.MAX_VALUE;
        mNrTac2 = Integer.MAX_VALUE;
        // The marker matches the long width, so a check against Long.MAX_VALUE detects it. Cast to
        // int, this value becomes -1.
        mNrNci1 = Long.MAX_VALUE;
        mNrNci2 = Long.MAX_VALUE;
        mNrPci1 = Integer.MAX_VALUE;
        mNrPci2 = Integer.MAX_VALUE;
        mNrArfcn1 = Integer.MAX_VALUE;
        mNrArfcn2 = Integer.MAX_VALUE;
        mRssi1 = Integer.MAX_VALUE;
        mRssi2 = Integer.MAX_VALUE;
        mRsrq1 = Integer.MAX_VALUE;
        mRsrq2 = Integer.MAX_VALUE;
        mRssiEv1 = Integer.MAX_VALUE;
        mRssiEv2 = Integer.MAX_VALUE;
        mEcIoEv1 = Integer.MAX_VALUE;
        mEcIoEv2 = Integer.MAX_VALUE;
        mRssnr1 = Integer.MAX_VALUE;
        mRssnr2 = Integer.MAX_VALUE;
        mSsRsrp1 = Integer.MAX_VALUE;
        mSsRsrp2 = Integer.MAX_VALUE;
        mSsRsrq1 = Integer.MAX_VALUE;
        mSsRsrq2 = Integer.MAX_VALUE;
        mSsSinr1 = Integer.MAX_VALUE;
        mSsSinr2 = Integer.MAX_VALUE;
        mCsiRsrp1 = Integer.MAX_VALUE;
        mCsiRsrp2 = Integer.MAX_VALUE;
        mCsiRsrq1 = Integer.MAX_VALUE;
        mCsiRsrq2 = Integer.MAX_VALUE;
        mCsiSinr1 = Integer.MAX_VALUE;
        mCsiSinr2 = Integer.MAX_VALUE;
        mSlev1 = Integer.MAX_VALUE;
        mSlev2 = Integer.MAX_VALUE;
        mTa1 = Integer.MAX_VALUE;
        mTa2 = Integer.MAX_VALUE;
        mBand1 = UNKNOWN;
        mBand2 = UNKNOWN;
        mNrBand1 = UNKNOWN;
        mNrBand2 = UNKNOWN;
        mArfcn1 = Integer.MAX_VALUE;
        mArfcn2 = Integer.MAX_VALUE;
        mBw1 = Integer.MAX_VALUE;
        mBw2 = Integer.MAX_VALUE;
        // Each slot gets its own zero-length array instance. This matters because getCaChBws
        // returns the stored array itself, so the two slots must never share one.
        mCaChBws1 = new int[0];
        mCaChBws2 = new int[0];
        mNeighbors1 = UNKNOWN;
        mNeighbors2 = UNKNOWN;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Report(Parcel in) {
        // Each read must match the type and position of its write in writeToParcel. A Parcel
        // carries no field names, so one mismatch misaligns every value after it.
        mId = in.readLong();
        mSessionId = in.readLong();
        mReport = in.readInt();
        mSysTime = in.readLong();
        mSlots = in.readInt();
        mGps = in.readInt();
        mAccur = in.readInt();
        mLat = in.readDouble();
        mLong = in.readDouble();
        mAltitude = in.readDouble();
        mSpeed = in.readDouble();
        mBearing = in.readDouble();
        mSimState1 = in.readInt();
        mServiceState1 = in.readInt();
        mNrState1 = in.readInt();
        // Goes through the setter, so a null string read back from the parcel becomes "-1" instead
        // of null.
        setNetOpName1(in.readString());
        setNetOpCode1(in.readString());
        mRoaming1 = in.readInt();
        mNetType1 = in.readInt();
        mCallState1 = in.readInt();
        mDataState1 = in.readInt();
        mDataAct1 = in.readInt();
        mDataRx1 = in.readLong();
        mDataTx1 = in.readLong();
        mNgsm1 = in.readInt();
        mNumts1 = in.readInt();
        mNlte1 = in.readInt();
        mNcdma1 = in.readInt();
        mNnr1 = in.readInt();
        mNrssi1 = in.readInt();
        mNstrong1 = in.readInt();
        mTech1 = in.readInt();
        mMcc1 = in.readInt();
        mMnc1 = in.readInt();
        mMncMaster1 = in.readInt();
        mLacTac1 = in.readInt();
        mNodeId1 = in.readInt();
        mCid1 = in.readInt();
        mBsicPscPci1 = in.readInt();
        mNrTac1 = in.readInt();
        // readLong pairs with the writeLong used for the long NR cell id.
        mNrNci1 = in.readLong();
        mNrPci1 = in.readInt();
        mNrArfcn1 = in.readInt();
        mRssi1 = in.readInt();
        mRsrq1 = in.readInt();
        mRssiEv1 = in.readInt();
        mEcIoEv1 = in.readInt();
        mRssnr1 = in.readInt();
        mSsRsrp1 = in.readInt();
        mSsRsrq1 = in.readInt();
        mSsSinr1 = in.readInt();
        mCsiRsrp1 = in.readInt();
        mCsiRsrq1 = in.readInt();
        mCsiSinr1 = in.readInt();
        mSlev1 = in.readInt();
        mTa1 = in.readInt();
        setBand1(in.readString());
        setNrBand1(in.readString());
        mArfcn1 = in.readInt();
        mBw1 = in.readInt();
        // Parcel.createIntArray returns null when a null array was written; setCaChBws1 turns that
        // into an empty array.
        setCaChBws1(in.createIntArray());
        setNeighbors1(in.readString());
        // The slot-2 block starts here and mirrors the slot-1 block field for field, in the same
        // order.
        mSimState2 = in.readInt();
        mServiceState2 = in.readInt();
        mNrState2 = in.readInt();
        setNetOpName2(in.readString());
        setNetOpCode2(in.readString());
        mRoaming2 = in.readInt();
        mNetType2 = in.readInt();
        mCallState2 = in.readInt();
        mDataState2 = in.readInt();
        mDataAct2 = in.readInt();
        mDataRx2 = in.readLong();
        mDataTx2 = in.readLong();
        mNgsm2 = in.readInt();
        mNumts2 = in.readInt();
        mNlte2 = in.readInt();
        mNcdma2 = in.readInt();
        mNnr2 = in.readInt();
        mNrssi2 = in.readInt();
        mNstrong2 = in.readInt();
        mTech2 = in.readInt();
        mMcc2 = in.readInt();
        mMnc2 = in.readInt();
        mMncMaster2 = in.readInt();
        mLacTac2 = in.readInt();
        mNodeId2 = in.readInt();
        mCid2 = in.readInt();
        mBsicPscPci2 = in.readInt();
        mNrTac2 = in.readInt();
        // Same long-typed read as mNrNci1; any change of type here has to be made in writeToParcel
        // too.
        mNrNci2 = in.readLong();
        mNrPci2 = in.readInt();
        mNrArfcn2 = in.readInt();
        mRssi2 = in.readInt();
        mRsrq2 = in.readInt();
        mRssiEv2 = in.readInt();
        mEcIoEv2 = in.readInt();
        mRssnr2 = in.readInt();
        mSsRsrp2 = in.readInt();
        mSsRsrq2 = in.readInt();
        mSsSinr2 = in.readInt();
        mCsiRsrp2 = in.readInt();
        mCsiRsrq2 = in.readInt();
        mCsiSinr2 = in.readInt();
        mSlev2 = in.readInt();
        mTa2 = in.readInt();
        setBand2(in.readString());
        setNrBand2(in.readString());
        mArfcn2 = in.readInt();
        mBw2 = in.readInt();
        // A null array comes back as an empty array through setCaChBws2, as for slot 1.
        setCaChBws2(in.createIntArray());
        setNeighbors2(in.readString());
    }

    @Override
    public int describeContents() {
        // 0 because the report holds no file descriptors, which is the only case the contents flag
        // marks.
        return 0;
    }

    /**
     * Writes every field, so a parcel round trip gives a full copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout: header and location, slot 1, then slot 2. The
        // Parcel constructor reads in exactly this sequence. flags is not consulted.
        dest.writeLong(mId);
        dest.writeLong(mSessionId);
        dest.writeInt(mReport);
        dest.writeLong(mSysTime);
        dest.writeInt(mSlots);
        dest.writeInt(mGps);
        dest.writeInt(mAccur);
        dest.writeDouble(mLat);
        dest.writeDouble(mLong);
        dest.writeDouble(mAltitude);
        dest.writeDouble(mSpeed);
        dest.writeDouble(mBearing);
        // The slot-1 block runs from mSimState1 through mNeighbors1.
        dest.writeInt(mSimState1);
        dest.writeInt(mServiceState1);
        dest.writeInt(mNrState1);
        // writeString accepts null, and the reading side turns a null back into "-1".
        dest.writeString(mNetOpName1);
        dest.writeString(mNetOpCode1);
        dest.writeInt(mRoaming1);
        dest.writeInt(mNetType1);
        dest.writeInt(mCallState1);
        dest.writeInt(mDataState1);
        dest.writeInt(mDataAct1);
        dest.writeLong(mDataRx1);
        dest.writeLong(mDataTx1);
        dest.writeInt(mNgsm1);
        dest.writeInt(mNumts1);
        dest.writeInt(mNlte1);
        dest.writeInt(mNcdma1);
        dest.writeInt(mNnr1);
        dest.writeInt(mNrssi1);
        dest.writeInt(mNstrong1);
        dest.writeInt(mTech1);
        dest.writeInt(mMcc1);
        dest.writeInt(mMnc1);
        dest.writeInt(mMncMaster1);
        dest.writeInt(mLacTac1);
        dest.writeInt(mNodeId1);
        dest.writeInt(mCid1);
        dest.writeInt(mBsicPscPci1);
        dest.writeInt(mNrTac1);
        // The only long among the cell ids; the reader uses readLong at the same position.
        dest.writeLong(mNrNci1);
        dest.writeInt(mNrPci1);
        dest.writeInt(mNrArfcn1);
        dest.writeInt(mRssi1);
        dest.writeInt(mRsrq1);
        dest.writeInt(mRssiEv1);
        dest.writeInt(mEcIoEv1);
        dest.writeInt(mRssnr1);
        dest.writeInt(mSsRsrp1);
        dest.writeInt(mSsRsrq1);
        dest.writeInt(mSsSinr1);
        dest.writeInt(mCsiRsrp1);
        dest.writeInt(mCsiRsrq1);
        dest.writeInt(mCsiSinr1);
        dest.writeInt(mSlev1);
        dest.writeInt(mTa1);
        dest.writeString(mBand1);
        dest.writeString(mNrBand1);
        dest.writeInt(mArfcn1);
        dest.writeInt(mBw1);
        // writeIntArray stores the length before the elements, so arrays of different lengths
        // round-trip without a separate size field. A 3-element array takes one length int plus
        // three element ints.
        dest.writeIntArray(mCaChBws1);
        dest.writeString(mNeighbors1);
        // The slot-2 block starts here and must stay the exact mirror of the slot-1 block above.
        dest.writeInt(mSimState2);
        dest.writeInt(mServiceState2);
        dest.writeInt(mNrState2);
        dest.writeString(mNetOpName2);
        dest.writeString(mNetOpCode2);
        dest.writeInt(mRoaming2);
        dest.writeInt(mNetType2);
        dest.writeInt(mCallState2);
        dest.writeInt(mDataState2);
        dest.writeInt(mDataAct2);
        dest.writeLong(mDataRx2);
        dest.writeLong(mDataTx2);
        dest.writeInt(mNgsm2);
        dest.writeInt(mNumts2);
        dest.writeInt(mNlte2);
        dest.writeInt(mNcdma2);
        dest.writeInt(mNnr2);
        dest.writeInt(mNrssi2);
        dest.writeInt(mNstrong2);
        dest.writeInt(mTech2);
        dest.writeInt(mMcc2);
        dest.writeInt(mMnc2);
        dest.writeInt(mMncMaster2);
        dest.writeInt(mLacTac2);
        dest.writeInt(mNodeId2);
        dest.writeInt(mCid2);
        dest.writeInt(mBsicPscPci2);
        dest.writeInt(mNrTac2);
        dest.writeLong(mNrNci2);
        dest.writeInt(mNrPci2);
        dest.writeInt(mNrArfcn2);
        dest.writeInt(mRssi2);
        dest.writeInt(mRsrq2);
        dest.writeInt(mRssiEv2);
        dest.writeInt(mEcIoEv2);
        dest.writeInt(mRssnr2);
        dest.writeInt(mSsRsrp2);
        dest.writeInt(mSsRsrq2);
        dest.writeInt(mSsSinr2);
        dest.writeInt(mCsiRsrp2);
        dest.writeInt(mCsiRsrq2);
        dest.writeInt(mCsiSinr2);
        dest.writeInt(mSlev2);
        dest.writeInt(mTa2);
        dest.writeString(mBand2);
        dest.writeString(mNrBand2);
        dest.writeInt(mArfcn2);
        dest.writeInt(mBw2);
        dest.writeIntArray(mCaChBws2);
        dest.writeString(mNeighbors2);
    }

    /**
     * Orders by row id, then by system time.
     */
    @Override
    public int compareTo(Report o) {
        // Long.compare avoids the overflow that subtracting two longs and narrowing to int could
        // cause; ids 7 and 3 give a positive result.
        int result = Long.compare(mId, o.mId);
        if (result != 0) {
            return result;
        }
        // Tie-break on time: ids 5 and 5 with times 1000 and 2000 give a negative result, so the
        // earlier report sorts first.
        return Long.compare(mSysTime, o.mSysTime);
    }

    /**
     * True when the report has a location whose accuracy is within the limit for its source:
     * gpsMaxAccuracy for a GPS fix, netMaxAccuracy for a network fix.
     */
    public boolean isLocationOk(float gpsMaxAccuracy, float netMaxAccuracy) {
        // For a GPS fix, mAccur is widened to float for the comparison. Accuracy 25 against a
        // limit of 20 gives false; 20 against 20 gives true because the bound is inclusive.
        if (mGps == 1) {
            return mAccur <= gpsMaxAccuracy;
        }
        // A network fix uses the other limit only. mAccur 150 with netMaxAccuracy 200 gives true,
        // whatever the GPS limit is.
        if (mGps == 2) {
            return mAccur <= netMaxAccuracy;
        }
        // Any other mGps value, including the 0 left by the no-arg constructor, counts as no
        // usable location.
        return false;
    }

    /**
     * The row id is the first key of compareTo, so changing it while the report sits in a sorted
     * collection can break that collection's order.
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long sessionId) {
        this.mSessionId = sessionId;
    }

    public int getReport() {
        return mReport;
    }

    public void setReport(int report) {
        this.mReport = report;
    }

    /**
     * The second key of compareTo, used only when row ids are equal.
     */
    public long getSysTime() {
        return mSysTime;
    }

    public void setSysTime(long sysTime) {
        this.mSysTime = sysTime;
    }

    public int getSlots() {
        return mSlots;
    }

    /**
     * Stored as given, with no check against the per-slot fields. A value of 3 has both bits set,
     * meaning both SIMs are present.
     */
    public void setSlots(int slots) {
        this.mSlots = slots;
    }

    public int getGps() {
        return mGps;
    }

    /**
     * Only 1 and 2 let isLocationOk return true; any other value makes it return false.
     */
    public void setGps(int gps) {
        this.mGps = gps;
    }

    public int getAccur() {
        return mAccur;
    }

    /**
     * Compared inclusively against the per-source float limits in isLocationOk.
     */
    public void setAccur(int accur) {
        this.mAccur = accur;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLong() {
        return mLong;
    }

    /**
     * The parameter is spelled out because long is a Java keyword.
     */
    public void setLong(double longitude) {
        this.mLong = longitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(double altitude) {
        this.mAltitude = altitude;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double speed) {
        this.mSpeed = speed;
    }

    public double getBearing() {
        return mBearing;
    }

    public void setBearing(double bearing) {
        this.mBearing = bearing;
    }

    /**
     * Only slot 2 selects the second SIM. Slot 0, 1 or any other number reads slot 1, so an
     * out-of-range slot never throws.
     */
    public int getSimState(int slot) {
        return slot == 2 ? mSimState2 : mSimState1;
    }

    public int getSimState1() {
        return mSimState1;
    }

    public int getSimState2() {
        return mSimState2;
    }

    /**
     * Delegates to the numbered setter, so any rule added there applies to both ways of setting
     * the value.
     */
    public void setSimState(int slot, int simState) {
        if (slot == 2) {
            setSimState2(simState);
        } else {
            setSimState1(simState);
        }
    }

    public void setSimState1(int simState) {
        this.mSimState1 = simState;
    }

    public void setSimState2(int simState) {
        this.mSimState2 = simState;
    }

    public int getServiceState(int slot) {
        return slot == 2 ? mServiceState2 : mServiceState1;
    }

    public int getServiceState1() {
        return mServiceState1;
    }

    public int getServiceState2() {
        return mServiceState2;
    }

    public void setServiceState(int slot, int serviceState) {
        if (slot == 2) {
            setServiceState2(serviceState);
        } else {
            setServiceState1(serviceState);
        }
    }

    public void setServiceState1(int serviceState) {
        this.mServiceState1 = serviceState;
    }

    public void setServiceState2(int serviceState) {
        this.mServiceState2 = serviceState;
    }

    /**
     * There is no getNrState(slot); read it with getNrState1 or getNrState2. It starts at -1.
     */
    public int getNrState1() {
        return mNrState1;
    }

    public int getNrState2() {
        return mNrState2;
    }

    public void setNrState(int slot, int nrState) {
        if (slot == 2) {
            setNrState2(nrState);
        } else {
            setNrState1(nrState);
        }
    }

    public void setNrState1(int nrState) {
        this.mNrState1 = nrState;
    }

    public void setNrState2(int nrState) {
        this.mNrState2 = nrState;
    }

    /**
     * Returns "-1" rather than null when unknown, as long as the value was set through this class.
     */
    public String getNetOpName(int slot) {
        return slot == 2 ? mNetOpName2 : mNetOpName1;
    }

    public String getNetOpName1() {
        return mNetOpName1;
    }

    public String getNetOpName2() {
        return mNetOpName2;
    }

    /**
     * Routes through the numbered setters, so setNetOpName(2, null) stores "-1" for the second SIM
     * and setNetOpName(3, "x") writes slot 1.
     */
    public void setNetOpName(int slot, String netOpName) {
        if (slot == 2) {
            setNetOpName2(netOpName);
        } else {
            setNetOpName1(netOpName);
        }
    }

    public void setNetOpName1(String netOpName) {
        this.mNetOpName1 = netOpName != null ? netOpName : UNKNOWN;
    }

    public void setNetOpName2(String netOpName) {
        this.mNetOpName2 = netOpName != null ? netOpName : UNKNOWN;
    }

    /**
     * There is no getNetOpCode(slot), although setNetOpCode(slot, ...) exists, so per-slot reads
     * use these two getters.
     */
    public String getNetOpCode1() {
        return mNetOpCode1;
    }

    public String getNetOpCode2() {
        return mNetOpCode2;
    }

    public void setNetOpCode(int slot, String netOpCode) {
        if (slot == 2) {
            setNetOpCode2(netOpCode);
        } else {
            setNetOpCode1(netOpCode);
        }
    }

    public void setNetOpCode1(String netOpCode) {
        this.mNetOpCode1 = netOpCode != null ? netOpCode : UNKNOWN;
    }

    public void setNetOpCode2(String netOpCode) {
        this.mNetOpCode2 = netOpCode != null ? netOpCode : UNKNOWN;
    }

    /**
     * -1 until a caller sets it.
     */
    public int getRoaming(int slot) {
        return slot == 2 ? mRoaming2 : mRoaming1;
    }

    public int getRoaming1() {
        return mRoaming1;
    }

    public int getRoaming2() {
        return mRoaming2;
    }

    public void setRoaming(int slot, int roaming) {
        if (slot == 2) {
            setRoaming2(roaming);
        } else {
            setRoaming1(roaming);
        }
    }

    public void setRoaming1(int roaming) {
        this.mRoaming1 = roaming;
    }

    public void setRoaming2(int roaming) {
        this.mRoaming2 = roaming;
    }

    /**
     * 0 until set; the no-arg constructor leaves it at its default.
     */
    public int getNetType(int slot) {
        return slot == 2 ? mNetType2 : mNetType1;
    }

    public int getNetType1() {
        return mNetType1;
    }

    public int getNetType2() {
        return mNetType2;
    }

    public void setNetType(int slot, int netType) {
        if (slot == 2) {
            setNetType2(netType);
        } else {
            setNetType1(netType);
        }
    }

    public void setNetType1(int netType) {
        this.mNetType1 = netType;
    }

    public void setNetType2(int netType) {
        this.mNetType2 = netType;
    }

    /**
     * Returns -1 when no call state was recorded for the slot.
     */
    public int getCallState(int slot) {
        return slot == 2 ? mCallState2 : mCallState1;
    }

    public int getCallState1() {
        return mCallState1;
    }

    public int getCallState2() {
        return mCallState2;
    }

    public void setCallState(int slot, int callState) {
        if (slot == 2) {
            setCallState2(callState);
        } else {
            setCallState1(callState);
        }
    }

    public void setCallState1(int callState) {
        this.mCallState1 = callState;
    }

    public void setCallState2(int callState) {
        this.mCallState2 = callState;
    }

    public int getDataState(int slot) {
        return slot == 2 ? mDataState2 : mDataState1;
    }

    public int getDataState1() {
        return mDataState1;
    }

    public int getDataState2() {
        return mDataState2;
    }

    public void setDataState(int slot, int dataState) {
        if (slot == 2) {
            setDataState2(dataState);
        } else {
            setDataState1(dataState);
        }
    }

    public void setDataState1(int dataState) {
        this.mDataState1 = dataState;
    }

    public void setDataState2(int dataState) {
        this.mDataState2 = dataState;
    }

    /**
     * -1 means no activity info, so callers should test for it before treating the value as an
     * activity code.
     */
    public int getDataAct(int slot) {
        return slot == 2 ? mDataAct2 : mDataAct1;
    }

    public int getDataAct1() {
        return mDataAct1;
    }

    public int getDataAct2() {
        return mDataAct2;
    }

    public void setDataAct(int slot, int dataAct) {
        if (slot == 2) {
            setDataAct2(dataAct);
        } else {
            setDataAct1(dataAct);
        }
    }

    public void setDataAct1(int dataAct) {
        this.mDataAct1 = dataAct;
    }

    public void setDataAct2(int dataAct) {
        this.mDataAct2 = dataAct;
    }

    /**
     * A slot-indexed read exists, but writes go only through setDataRx1 or setDataRx2.
     */
    public long getDataRx(int slot) {
        return slot == 2 ? mDataRx2 : mDataRx1;
    }

    public long getDataRx1() {
        return mDataRx1;
    }

    public long getDataRx2() {
        return mDataRx2;
    }

    public void setDataRx1(long dataRx) {
        this.mDataRx1 = dataRx;
    }

    public void setDataRx2(long dataRx) {
        this.mDataRx2 = dataRx;
    }

    /**
     * Reads the transmit counter for slot 2, or for slot 1 given any other slot number.
     */
    public long getDataTx(int slot) {
        return slot == 2 ? mDataTx2 : mDataTx1;
    }

    public long getDataTx1() {
        return mDataTx1;
    }

    public long getDataTx2() {
        return mDataTx2;
    }

    public void setDataTx1(long dataTx) {
        this.mDataTx1 = dataTx;
    }

    public void setDataTx2(long dataTx) {
        this.mDataTx2 = dataTx;
    }

    /**
     * Neighbour counts start at 0, so 0 alone does not tell "none seen" from "never measured".
     */
    public int getNgsm(int slot) {
        return slot == 2 ? mNgsm2 : mNgsm1;
    }

    public int getNgsm1() {
        return mNgsm1;
    }

    public int getNgsm2() {
        return mNgsm2;
    }

    public void setNgsm(int slot, int ngsm) {
        if (slot == 2) {
            setNgsm2(ngsm);
        } else {
            setNgsm1(ngsm);
        }
    }

    public void setNgsm1(int ngsm) {
        this.mNgsm1 = ngsm;
    }

    public void setNgsm2(int ngsm) {
        this.mNgsm2 = ngsm;
    }

    public int getNumts(int slot) {
        return slot == 2 ? mNumts2 : mNumts1;
    }

    public int getNumts1() {
        return mNumts1;
    }

    public int getNumts2() {
        return mNumts2;
    }

    public void setNumts(int slot, int numts) {
        if (slot == 2) {
            setNumts2(numts);
        } else {
            setNumts1(numts);
        }
    }

    public void setNumts1(int numts) {
        this.mNumts1 = numts;
    }

    public void setNumts2(int numts) {
        this.mNumts2 = numts;
    }

    public int getNlte(int slot) {
        return slot == 2 ? mNlte2 : mNlte1;
    }

    public int getNlte1() {
        return mNlte1;
    }

    public int getNlte2() {
        return mNlte2;
    }

    public void setNlte(int slot, int nlte) {
        if (slot == 2) {
            setNlte2(nlte);
        } else {
            setNlte1(nlte);
        }
    }

    public void setNlte1(int nlte) {
        this.mNlte1 = nlte;
    }

    public void setNlte2(int nlte) {
        this.mNlte2 = nlte;
    }

    public int getNcdma(int slot) {
        return slot == 2 ? mNcdma2 : mNcdma1;
    }

    public int getNcdma1() {
        return mNcdma1;
    }

    public int getNcdma2() {
        return mNcdma2;
    }

    public void setNcdma(int slot, int ncdma) {
        if (slot == 2) {
            setNcdma2(ncdma);
        } else {
            setNcdma1(ncdma);
        }
    }

    public void setNcdma1(int ncdma) {
        this.mNcdma1 = ncdma;
    }

    public void setNcdma2(int ncdma) {
        this.mNcdma2 = ncdma;
    }

    /**
     * Same slot rule as the other neighbour counts; the default is 0.
     */
    public int getNnr(int slot) {
        return slot == 2 ? mNnr2 : mNnr1;
    }

    public int getNnr1() {
        return mNnr1;
    }

    public int getNnr2() {
        return mNnr2;
    }

    public void setNnr(int slot, int nnr) {
        if (slot == 2) {
            setNnr2(nnr);
        } else {
            setNnr1(nnr);
        }
    }

    public void setNnr1(int nnr) {
        this.mNnr1 = nnr;
    }

    public void setNnr2(int nnr) {
        this.mNnr2 = nnr;
    }

    /**
     * Stays Integer.MAX_VALUE until set, independently of the neighbour counts.
     */
    public int getNrssi(int slot) {
        return slot == 2 ? mNrssi2 : mNrssi1;
    }

    public int getNrssi1() {
        return mNrssi1;
    }

    public int getNrssi2() {
        return mNrssi2;
    }

    public void setNrssi(int slot, int nrssi) {
        if (slot == 2) {
            setNrssi2(nrssi);
        } else {
            setNrssi1(nrssi);
        }
    }

    public void setNrssi1(int nrssi) {
        this.mNrssi1 = nrssi;
    }

    public void setNrssi2(int nrssi) {
        this.mNrssi2 = nrssi;
    }

    /**
     * No slot-indexed getter exists for this field; the default is Integer.MAX_VALUE.
     */
    public int getNstrong1() {
        return mNstrong1;
    }

    public int getNstrong2() {
        return mNstrong2;
    }

    public void setNstrong(int slot, int nstrong) {
        if (slot == 2) {
            setNstrong2(nstrong);
        } else {
            setNstrong1(nstrong);
        }
    }

    public void setNstrong1(int nstrong) {
        this.mNstrong1 = nstrong;
    }

    public void setNstrong2(int nstrong) {
        this.mNstrong2 = nstrong;
    }

    /**
     * -1 for a slot with no serving cell, the default from the no-arg constructor.
     */
    public int getTech(int slot) {
        return slot == 2 ? mTech2 : mTech1;
    }

    public int getTech1() {
        return mTech1;
    }

    public int getTech2() {
        return mTech2;
    }

    public void setTech(int slot, int tech) {
        if (slot == 2) {
            setTech2(tech);
        } else {
            setTech1(tech);
        }
    }

    public void setTech1(int tech) {
        this.mTech1 = tech;
    }

    public void setTech2(int tech) {
        this.mTech2 = tech;
    }

    /**
     * Integer.MAX_VALUE until set, as for all identity fields.
     */
    public int getMcc(int slot) {
        return slot == 2 ? mMcc2 : mMcc1;
    }

    public int getMcc1() {
        return mMcc1;
    }

    public int getMcc2() {
        return mMcc2;
    }

    public void setMcc(int slot, int mcc) {
        if (slot == 2) {
            setMcc2(mcc);
        } else {
            setMcc1(mcc);
        }
    }

    public void setMcc1(int mcc) {
        this.mMcc1 = mcc;
    }

    public void setMcc2(int mcc) {
        this.mMcc2 = mcc;
    }

    public int getMnc(int slot) {
        return slot == 2 ? mMnc2 : mMnc1;
    }

    public int getMnc1() {
        return mMnc1;
    }

    public int getMnc2() {
        return mMnc2;
    }

    public void setMnc(int slot, int mnc) {
        if (slot == 2) {
            setMnc2(mnc);
        } else {
            setMnc1(mnc);
        }
    }

    public void setMnc1(int mnc) {
        this.mMnc1 = mnc;
    }

    public void setMnc2(int mnc) {
        this.mMnc2 = mnc;
    }

    /**
     * Per-slot reads only; setMncMaster(slot, ...) has no matching getMncMaster(slot).
     */
    public int getMncMaster1() {
        return mMncMaster1;
    }

    public int getMncMaster2() {
        return mMncMaster2;
    }

    public void setMncMaster(int slot, int mncMaster) {
        if (slot == 2) {
            setMncMaster2(mncMaster);
        } else {
            setMncMaster1(mncMaster);
        }
    }

    public void setMncMaster1(int mncMaster) {
        this.mMncMaster1 = mncMaster;
    }

    public void setMncMaster2(int mncMaster) {
        this.mMncMaster2 = mncMaster;
    }

    public int getLacTac(int slot) {
        return slot == 2 ? mLacTac2 : mLacTac1;
    }

    public int getLacTac1() {
        return mLacTac1;
    }

    public int getLacTac2() {
        return mLacTac2;
    }

    public void setLacTac(int slot, int lacTac) {
        if (slot == 2) {
            setLacTac2(lacTac);
        } else {
            setLacTac1(lacTac);
        }
    }

    public void setLacTac1(int lacTac) {
        this.mLacTac1 = lacTac;
    }

    public void setLacTac2(int lacTac) {
        this.mLacTac2 = lacTac;
    }

    public int getNodeId(int slot) {
        return slot == 2 ? mNodeId2 : mNodeId1;
    }

    public int getNodeId1() {
        return mNodeId1;
    }

    public int getNodeId2() {
        return mNodeId2;
    }

    public void setNodeId(int slot, int nodeId) {
        if (slot == 2) {
            setNodeId2(nodeId);
        } else {
            setNodeId1(nodeId);
        }
    }

    public void setNodeId1(int nodeId) {
        this.mNodeId1 = nodeId;
    }

    public void setNodeId2(int nodeId) {
        this.mNodeId2 = nodeId;
    }

    public int getCid(int slot) {
        return slot == 2 ? mCid2 : mCid1;
    }

    public int getCid1() {
        return mCid1;
    }

    public int getCid2() {
        return mCid2;
    }

    public void setCid(int slot, int cid) {
        if (slot == 2) {
            setCid2(cid);
        } else {
            setCid1(cid);
        }
    }

    public void setCid1(int cid) {
        this.mCid1 = cid;
    }

    public void setCid2(int cid) {
        this.mCid2 = cid;
    }

    public int getBsicPscPci(int slot) {
        return slot == 2 ? mBsicPscPci2 : mBsicPscPci1;
    }

    public int getBsicPscPci1() {
        return mBsicPscPci1;
    }

    public int getBsicPscPci2() {
        return mBsicPscPci2;
    }

    public void setBsicPscPci(int slot, int bsicPscPci) {
        if (slot == 2) {
            setBsicPscPci2(bsicPscPci);
        } else {
            setBsicPscPci1(bsicPscPci);
        }
    }

    public void setBsicPscPci1(int bsicPscPci) {
        this.mBsicPscPci1 = bsicPscPci;
    }

    public void setBsicPscPci2(int bsicPscPci) {
        this.mBsicPscPci2 = bsicPscPci;
    }

    public int getNrTac(int slot) {
        return slot == 2 ? mNrTac2 : mNrTac1;
    }

    public int getNrTac1() {
        return mNrTac1;
    }

    public int getNrTac2() {
        return mNrTac2;
    }

    public void setNrTac(int slot, int nrTac) {
        if (slot == 2) {
            setNrTac2(nrTac);
        } else {
            setNrTac1(nrTac);
        }
    }

    public void setNrTac1(int nrTac) {
        this.mNrTac1 = nrTac;
    }

    public void setNrTac2(int nrTac) {
        this.mNrTac2 = nrTac;
    }

    /**
     * Returns a long. Storing the result in an int would truncate real ids and turn the
     * Long.MAX_VALUE marker into -1.
     */
    public long getNrNci(int slot) {
        return slot == 2 ? mNrNci2 : mNrNci1;
    }

    public long getNrNci1() {
        return mNrNci1;
    }

    public long getNrNci2() {
        return mNrNci2;
    }

    /**
     * Takes a long, so the full NR cell id range is kept without narrowing.
     */
    public void setNrNci(int slot, long nrNci) {
        if (slot == 2) {
            setNrNci2(nrNci);
        } else {
            setNrNci1(nrNci);
        }
    }

    public void setNrNci1(long nrNci) {
        this.mNrNci1 = nrNci;
    }

    public void setNrNci2(long nrNci) {
        this.mNrNci2 = nrNci;
    }

    public int getNrPci(int slot) {
        return slot == 2 ? mNrPci2 : mNrPci1;
    }

    public int getNrPci1() {
        return mNrPci1;
    }

    public int getNrPci2() {
        return mNrPci2;
    }

    public void setNrPci(int slot, int nrPci) {
        if (slot == 2) {
            setNrPci2(nrPci);
        } else {
            setNrPci1(nrPci);
        }
    }

    public void setNrPci1(int nrPci) {
        this.mNrPci1 = nrPci;
    }

    public void setNrPci2(int nrPci) {
        this.mNrPci2 = nrPci;
    }

    public int getNrArfcn(int slot) {
        return slot == 2 ? mNrArfcn2 : mNrArfcn1;
    }

    public int getNrArfcn1() {
        return mNrArfcn1;
    }

    public int getNrArfcn2() {
        return mNrArfcn2;
    }

    public void setNrArfcn(int slot, int nrArfcn) {
        if (slot == 2) {
            setNrArfcn2(nrArfcn);
        } else {
            setNrArfcn1(nrArfcn);
        }
    }

    public void setNrArfcn1(int nrArfcn) {
        this.mNrArfcn1 = nrArfcn;
    }

    public void setNrArfcn2(int nrArfcn) {
        this.mNrArfcn2 = nrArfcn;
    }

    public int getRssi(int slot) {
        return slot == 2 ? mRssi2 : mRssi1;
    }

    public int getRssi1() {
        return mRssi1;
    }

    public int getRssi2() {
        return mRssi2;
    }

    public void setRssi(int slot, int rssi) {
        if (slot == 2) {
            setRssi2(rssi);
        } else {
            setRssi1(rssi);
        }
    }

    public void setRssi1(int rssi) {
        this.mRssi1 = rssi;
    }

    public void setRssi2(int rssi) {
        this.mRssi2 = rssi;
    }

    public int getRsrq(int slot) {
        return slot == 2 ? mRsrq2 : mRsrq1;
    }

    public int getRsrq1() {
        return mRsrq1;
    }

    public int getRsrq2() {
        return mRsrq2;
    }

    public void setRsrq(int slot, int rsrq) {
        if (slot == 2) {
            setRsrq2(rsrq);
        } else {
            setRsrq1(rsrq);
        }
    }

    public void setRsrq1(int rsrq) {
        this.mRsrq1 = rsrq;
    }

    public void setRsrq2(int rsrq) {
        this.mRsrq2 = rsrq;
    }

    /**
     * There is no getRssiEv(slot); these two getters are the only reads.
     */
    public int getRssiEv1() {
        return mRssiEv1;
    }

    public int getRssiEv2() {
        return mRssiEv2;
    }

    public void setRssiEv(int slot, int rssiEv) {
        if (slot == 2) {
            setRssiEv2(rssiEv);
        } else {
            setRssiEv1(rssiEv);
        }
    }

    public void setRssiEv1(int rssiEv) {
        this.mRssiEv1 = rssiEv;
    }

    public void setRssiEv2(int rssiEv) {
        this.mRssiEv2 = rssiEv;
    }

    /**
     * Integer.MAX_VALUE means unknown, as for the other signal values.
     */
    public int getEcIoEv(int slot) {
        return slot == 2 ? mEcIoEv2 : mEcIoEv1;
    }

    public int getEcIoEv1() {
        return mEcIoEv1;
    }

    public int getEcIoEv2() {
        return mEcIoEv2;
    }

    public void setEcIoEv(int slot, int ecIoEv) {
        if (slot == 2) {
            setEcIoEv2(ecIoEv);
        } else {
            setEcIoEv1(ecIoEv);
        }
    }

    public void setEcIoEv1(int ecIoEv) {
        this.mEcIoEv1 = ecIoEv;
    }

    public void setEcIoEv2(int ecIoEv) {
        this.mEcIoEv2 = ecIoEv;
    }

    public int getRssnr(int slot) {
        return slot == 2 ? mRssnr2 : mRssnr1;
    }

    public int getRssnr1() {
        return mRssnr1;
    }

    public int getRssnr2() {
        return mRssnr2;
    }

    public void setRssnr(int slot, int rssnr) {
        if (slot == 2) {
            setRssnr2(rssnr);
        } else {
            setRssnr1(rssnr);
        }
    }

    public void setRssnr1(int rssnr) {
        this.mRssnr1 = rssnr;
    }

    public void setRssnr2(int rssnr) {
        this.mRssnr2 = rssnr;
    }

    /**
     * Integer.MAX_VALUE until set, like every NR signal value in this group.
     */
    public int getSsRsrp(int slot) {
        return slot == 2 ? mSsRsrp2 : mSsRsrp1;
    }

    public int getSsRsrp1() {
        return mSsRsrp1;
    }

    public int getSsRsrp2() {
        return mSsRsrp2;
    }

    public void setSsRsrp(int slot, int ssRsrp) {
        if (slot == 2) {
            setSsRsrp2(ssRsrp);
        } else {
            setSsRsrp1(ssRsrp);
        }
    }

    public void setSsRsrp1(int ssRsrp) {
        this.mSsRsrp1 = ssRsrp;
    }

    public void setSsRsrp2(int ssRsrp) {
        this.mSsRsrp2 = ssRsrp;
    }

    public int getSsRsrq(int slot) {
        return slot == 2 ? mSsRsrq2 : mSsRsrq1;
    }

    public int getSsRsrq1() {
        return mSsRsrq1;
    }

    public int getSsRsrq2() {
        return mSsRsrq2;
    }

    public void setSsRsrq(int slot, int ssRsrq) {
        if (slot == 2) {
            setSsRsrq2(ssRsrq);
        } else {
            setSsRsrq1(ssRsrq);
        }
    }

    public void setSsRsrq1(int ssRsrq) {
        this.mSsRsrq1 = ssRsrq;
    }

    public void setSsRsrq2(int ssRsrq) {
        this.mSsRsrq2 = ssRsrq;
    }

    public int getSsSinr(int slot) {
        return slot == 2 ? mSsSinr2 : mSsSinr1;
    }

    public int getSsSinr1() {
        return mSsSinr1;
    }

    public int getSsSinr2() {
        return mSsSinr2;
    }

    public void setSsSinr(int slot, int ssSinr) {
        if (slot == 2) {
            setSsSinr2(ssSinr);
        } else {
            setSsSinr1(ssSinr);
        }
    }

    public void setSsSinr1(int ssSinr) {
        this.mSsSinr1 = ssSinr;
    }

    public void setSsSinr2(int ssSinr) {
        this.mSsSinr2 = ssSinr;
    }

    public int getCsiRsrp(int slot) {
        return slot == 2 ? mCsiRsrp2 : mCsiRsrp1;
    }

    public int getCsiRsrp1() {
        return mCsiRsrp1;
    }

    public int getCsiRsrp2() {
        return mCsiRsrp2;
    }

    public void setCsiRsrp(int slot, int csiRsrp) {
        if (slot == 2) {
            setCsiRsrp2(csiRsrp);
        } else {
            setCsiRsrp1(csiRsrp);
        }
    }

    public void setCsiRsrp1(int csiRsrp) {
        this.mCsiRsrp1 = csiRsrp;
    }

    public void setCsiRsrp2(int csiRsrp) {
        this.mCsiRsrp2 = csiRsrp;
    }

    public int getCsiRsrq(int slot) {
        return slot == 2 ? mCsiRsrq2 : mCsiRsrq1;
    }

    public int getCsiRsrq1() {
        return mCsiRsrq1;
    }

    public int getCsiRsrq2() {
        return mCsiRsrq2;
    }

    public void setCsiRsrq(int slot, int csiRsrq) {
        if (slot == 2) {
            setCsiRsrq2(csiRsrq);
        } else {
            setCsiRsrq1(csiRsrq);
        }
    }

    public void setCsiRsrq1(int csiRsrq) {
        this.mCsiRsrq1 = csiRsrq;
    }

    public void setCsiRsrq2(int csiRsrq) {
        this.mCsiRsrq2 = csiRsrq;
    }

    public int getCsiSinr(int slot) {
        return slot == 2 ? mCsiSinr2 : mCsiSinr1;
    }

    public int getCsiSinr1() {
        return mCsiSinr1;
    }

    public int getCsiSinr2() {
        return mCsiSinr2;
    }

    public void setCsiSinr(int slot, int csiSinr) {
        if (slot == 2) {
            setCsiSinr2(csiSinr);
        } else {
            setCsiSinr1(csiSinr);
        }
    }

    public void setCsiSinr1(int csiSinr) {
        this.mCsiSinr1 = csiSinr;
    }

    public void setCsiSinr2(int csiSinr) {
        this.mCsiSinr2 = csiSinr;
    }

    /**
     * There is no getSlev(slot); read per slot through these getters.
     */
    public int getSlev1() {
        return mSlev1;
    }

    public int getSlev2() {
        return mSlev2;
    }

    public void setSlev(int slot, int slev) {
        if (slot == 2) {
            setSlev2(slev);
        } else {
            setSlev1(slev);
        }
    }

    public void setSlev1(int slev) {
        this.mSlev1 = slev;
    }

    public void setSlev2(int slev) {
        this.mSlev2 = slev;
    }

    /**
     * Integer.MAX_VALUE until set.
     */
    public int getTa(int slot) {
        return slot == 2 ? mTa2 : mTa1;
    }

    public int getTa1() {
        return mTa1;
    }

    public int getTa2() {
        return mTa2;
    }

    public void setTa(int slot, int ta) {
        if (slot == 2) {
            setTa2(ta);
        } else {
            setTa1(ta);
        }
    }

    public void setTa1(int ta) {
        this.mTa1 = ta;
    }

    public void setTa2(int ta) {
        this.mTa2 = ta;
    }

    /**
     * Returns "-1" rather than null when the band is unknown.
     */
    public String getBand(int slot) {
        return slot == 2 ? mBand2 : mBand1;
    }

    public String getBand1() {
        return mBand1;
    }

    public String getBand2() {
        return mBand2;
    }

    public void setBand(int slot, String band) {
        if (slot == 2) {
            setBand2(band);
        } else {
            setBand1(band);
        }
    }

    /**
     * A null band is stored as "-1", so later getBand1 calls never return null.
     */
    public void setBand1(String band) {
        this.mBand1 = band != null ? band : UNKNOWN;
    }

    public void setBand2(String band) {
        this.mBand2 = band != null ? band : UNKNOWN;
    }

    public String getNrBand(int slot) {
        return slot == 2 ? mNrBand2 : mNrBand1;
    }

    public String getNrBand1() {
        return mNrBand1;
    }

    public String getNrBand2() {
        return mNrBand2;
    }

    public void setNrBand(int slot, String nrBand) {
        if (slot == 2) {
            setNrBand2(nrBand);
        } else {
            setNrBand1(nrBand);
        }
    }

    /**
     * A null band is stored as "-1", as in setBand1.
     */
    public void setNrBand1(String nrBand) {
        this.mNrBand1 = nrBand != null ? nrBand : UNKNOWN;
    }

    public void setNrBand2(String nrBand) {
        this.mNrBand2 = nrBand != null ? nrBand : UNKNOWN;
    }

    public int getArfcn(int slot) {
        return slot == 2 ? mArfcn2 : mArfcn1;
    }

    public int getArfcn1() {
        return mArfcn1;
    }

    public int getArfcn2() {
        return mArfcn2;
    }

    public void setArfcn(int slot, int arfcn) {
        if (slot == 2) {
            setArfcn2(arfcn);
        } else {
            setArfcn1(arfcn);
        }
    }

    public void setArfcn1(int arfcn) {
        this.mArfcn1 = arfcn;
    }

    public void setArfcn2(int arfcn) {
        this.mArfcn2 = arfcn;
    }

    /**
     * Integer.MAX_VALUE until set, separate from the carrier aggregation list.
     */
    public int getBw(int slot) {
        return slot == 2 ? mBw2 : mBw1;
    }

    public int getBw1() {
        return mBw1;
    }

    public int getBw2() {
        return mBw2;
    }

    public void setBw(int slot, int bw) {
        if (slot == 2) {
            setBw2(bw);
        } else {
            setBw1(bw);
        }
    }

    public void setBw1(int bw) {
        this.mBw1 = bw;
    }

    public void setBw2(int bw) {
        this.mBw2 = bw;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this report. Unknown
     * is a zero-length array, so callers can loop without a null check.
     */
    public int[] getCaChBws(int slot) {
        return slot == 2 ? mCaChBws2 : mCaChBws1;
    }

    public int[] getCaChBws1() {
        return mCaChBws1;
    }

    public int[] getCaChBws2() {
        return mCaChBws2;
    }

    /**
     * Stores the caller's array reference, so later edits by the caller show up in this report.
     */
    public void setCaChBws(int slot, int[] caChBws) {
        if (slot == 2) {
            setCaChBws2(caChBws);
        } else {
            setCaChBws1(caChBws);
        }
    }

    /**
     * A null argument becomes a new empty array, keeping the field non-null.
     */
    public void setCaChBws1(int[] caChBws) {
        this.mCaChBws1 = caChBws != null ? caChBws : new int[0];
    }

    public void setCaChBws2(int[] caChBws) {
        this.mCaChBws2 = caChBws != null ? caChBws : new int[0];
    }

    /**
     * There is no getNeighbors(slot); these getters are the only reads and return "-1" when
     * unknown.
     */
    public String getNeighbors1() {
        return mNeighbors1;
    }

    public String getNeighbors2() {
        return mNeighbors2;
    }

    /**
     * Routes to the numbered setter, so a null for either slot is stored as "-1".
     */
    public void setNeighbors(int slot, String neighbors) {
        if (slot == 2) {
            setNeighbors2(neighbors);
        } else {
            setNeighbors1(neighbors);
        }
    }

    /**
     * A null argument becomes "-1", matching the no-arg constructor's default.
     */
    public void setNeighbors1(String neighbors) {
        this.mNeighbors1 = neighbors != null ? neighbors : UNKNOWN;
    }

    public void setNeighbors2(String neighbors) {
        this.mNeighbors2 = neighbors != null ? neighbors : UNKNOWN;
    }
}
