/*
 * Holds one recording session as plain mutable state: identity and name, times, a latitude and
 * longitude bounding box, per-slot device and SIM strings, per-slot report counts for each
 * technology, and per-slot signal histograms. Every member is a getter or setter over a private
 * field, and none of them computes, validates or cross-checks values; only setSessionName alters
 * its input. The slot-form getters switch between a SIM1 field and its SIM2 twin and never consult
 * the slot mask. Histogram counts are stored here, not derived, so whatever fills them must apply
 * the bucket rule itself. Nothing is synchronized, so a Session shared between threads needs
 * outside locking.
 */
package ru.draritix.netmonitorpro.model;

/**
 * A recording session: its times, bounding box, device and SIM data, and for each SIM slot the
 * report counts per technology and the signal histograms. Gson exports and imports the fields by
 * name.
 * <p>
 * Histogram bucket N counts levels with -(N+5) &lt; level &lt;= -N; the lowest bucket takes every
 * level at or below it and bucket 0 every level above -70 (-80 for LTE and NR). The slot digit
 * follows the technology (getGsm1Rssi110()), while the slot-parameter form omits it
 * (getGsmRssi110(slot)); slot 2 selects the second SIM and any other number the first.
 */
public class Session {

    /**
     * Starts at 0, the long default, until setId is called; nothing here ties it to the report row
     * ids below.
     */
    private long mId;
    /** "-1" is the placeholder of an unnamed session; never null. */
    private String mSessionName = "-1";
    /** SIM presence mask: bit value 1 = SIM1, bit value 2 = SIM2. */
    private int mSlots;
    /**
     * Start and stop are independent longs, and no setter checks that stop follows start, so stop
     * minus start comes out negative if a caller sets them out of order.
     */
    private long mStartTime;
    private long mStopTime;
    /** 1 = recording, 0 = closed. */
    private int mActive;
    /** Bounding box of the located reports; -1 = not set. */
    private double mLatMin;
    /**
     * Each edge of the box is set on its own, and no setter keeps min at or below max. A caller
     * widening the box must compare before writing: a new latitude of 55.9 against a max of 55.7
     * replaces only the max.
     */
    private double mLatMax;
    private double mLongMin;
    private double mLongMax;
    /**
     * Device strings start null and are returned exactly as stored, so readers must handle null
     * for a session whose setters never ran.
     */
    private String mAndroidVer;
    private String mDevName;
    /** Row ids of the first and last report; -1 = none. */
    private long mStartRepId;
    private long mStopRepId;
    /**
     * Per-slot identity strings: suffix 1 belongs to SIM1 and suffix 2 to SIM2. This is the same
     * split that getSimOpName(int) and getSimOpCode(int) use.
     */
    private String mImei1;
    private String mImei2;
    private String mDevSw1;
    private String mDevSw2;
    /**
     * Operator names and codes can be read through either the slot-form or the numbered getters,
     * and both routes reach the same field.
     */
    private String mSimOpName1;
    private String mSimOpName2;
    private String mSimOpCode1;
    private String mSimOpCode2;
    /**
     * Serials and IMSIs have numbered accessors only, so a caller holding a slot number picks the
     * 1 or 2 method itself.
     */
    private String mSimSerial1;
    private String mSimSerial2;
    private String mImsi1;
    private String mImsi2;
    /**
     * Report counts per technology and slot start at 0. They are whole totals written from
     * outside, not incremented here, so adding one report means reading, adding and writing back,
     * e.g. setLteRepNum1(getLteRepNum1() + 1).
     */
    private int mNrRepNum1;
    private int mNrRepNum2;
    /**
     * The NsaNr counts are separate fields from the Nr counts, and nothing here adds one into the
     * other.
     */
    private int mNsaNrRepNum1;
    private int mNsaNrRepNum2;
    private int mLteRepNum1;
    private int mLteRepNum2;
    private int mUmtsRepNum1;
    private int mUmtsRepNum2;
    private int mGsmRepNum1;
    private int mGsmRepNum2;
    private int mCdmaRepNum1;
    private int mCdmaRepNum2;
    /**
     * Like the other counts, this is a separate stored total, not tied to the sum of the
     * technology counts.
     */
    private int mUnknRepNum1;
    private int mUnknRepNum2;
    /**
     * GSM histogram for SIM1. Under the bucket rule, a level of -65 lands in bucket 0 and -70
     * lands in bucket 70, since -75 < -70 <= -70. A level of -93 lands in bucket 90, and -110 or
     * anything weaker, such as -118, lands in bucket 110.
     */
    private int mGsm1Rssi0;
    private int mGsm1Rssi70;
    private int mGsm1Rssi75;
    private int mGsm1Rssi80;
    private int mGsm1Rssi85;
    private int mGsm1Rssi90;
    private int mGsm1Rssi95;
    private int mGsm1Rssi100;
    private int mGsm1Rssi105;
    private int mGsm1Rssi110;
    /**
     * The SIM2 buckets mirror the SIM1 set field for field. Adding a bucket means adding a field,
     * a getter and a setter for each slot, plus one slot-form getter.
     */
    private int mGsm2Rssi0;
    private int mGsm2Rssi70;
    private int mGsm2Rssi75;
    private int mGsm2Rssi80;
    private int mGsm2Rssi85;
    private int mGsm2Rssi90;
    private int mGsm2Rssi95;
    private int mGsm2Rssi100;
    private int mGsm2Rssi105;
    private int mGsm2Rssi110;
    /**
     * UMTS shares the GSM thresholds, 0 and then 70 to 110 in steps of 5, so a level falls in the
     * same-named bucket for either technology. For example, -88 goes to bucket 85, because -90 <
     * -88 <= -85.
     */
    private int mUmts1Rssi0;
    private int mUmts1Rssi70;
    private int mUmts1Rssi75;
    private int mUmts1Rssi80;
    private int mUmts1Rssi85;
    private int mUmts1Rssi90;
    private int mUmts1Rssi95;
    private int mUmts1Rssi100;
    private int mUmts1Rssi105;
    private int mUmts1Rssi110;
    private int mUmts2Rssi0;
    private int mUmts2Rssi70;
    private int mUmts2Rssi75;
    private int mUmts2Rssi80;
    private int mUmts2Rssi85;
    private int mUmts2Rssi90;
    private int mUmts2Rssi95;
    private int mUmts2Rssi100;
    private int mUmts2Rssi105;
    private int mUmts2Rssi110;
    /**
     * LTE buckets start 10 dB lower, with bucket 0 holding levels above -80. So -75 counts in
     * bucket 0 here but would count in bucket 75 under the GSM and UMTS thresholds, while -80
     * falls in bucket 80 and -124 in the lowest bucket, 120.
     */
    private int mLte1Rsrp0;
    private int mLte1Rsrp80;
    private int mLte1Rsrp85;
    private int mLte1Rsrp90;
    private int mLte1Rsrp95;
    private int mLte1Rsrp100;
    private int mLte1Rsrp105;
    private int mLte1Rsrp110;
    private int mLte1Rsrp115;
    /**
     * This is the lowest LTE bucket: it absorbs every level at or below -120 with no floor, so a
     * reading of -140 also counts here.
     */
    private int mLte1Rsrp120;
    private int mLte2Rsrp0;
    private int mLte2Rsrp80;
    private int mLte2Rsrp85;
    private int mLte2Rsrp90;
    private int mLte2Rsrp95;
    private int mLte2Rsrp100;
    private int mLte2Rsrp105;
    private int mLte2Rsrp110;
    private int mLte2Rsrp115;
    private int mLte2Rsrp120;
    /**
     * NR uses the same ten RSRP thresholds as LTE, 0 and then 80 to 120, so bucket N holds the
     * same level range for both. For example, -101 lands in bucket 100 for either technology.
     */
    private int mNr1Rsrp0;
    private int mNr1Rsrp80;
    private int mNr1Rsrp85;
    private int mNr1Rsrp90;
    private int mNr1Rsrp95;
    private int mNr1Rsrp100;
    private int mNr1Rsrp105;
    private int mNr1Rsrp110;
    private int mNr1Rsrp115;
    private int mNr1Rsrp120;
    private int mNr2Rsrp0;
    private int mNr2Rsrp80;
    private int mNr2Rsrp85;
    private int mNr2Rsrp90;
    private int mNr2Rsrp95;
    private int mNr2Rsrp100;
    private int mNr2Rsrp105;
    private int mNr2Rsrp110;
    private int mNr2Rsrp115;
    private int mNr2Rsrp120;
    /**
     * CDMA follows the GSM and UMTS thresholds, 0 and then 70 to 110. For example, -71 falls in
     * bucket 70 because -75 < -71 <= -70.
     */
    private int mCdma1Rssi0;
    private int mCdma1Rssi70;
    private int mCdma1Rssi75;
    private int mCdma1Rssi80;
    private int mCdma1Rssi85;
    private int mCdma1Rssi90;
    private int mCdma1Rssi95;
    private int mCdma1Rssi100;
    private int mCdma1Rssi105;
    private int mCdma1Rssi110;
    private int mCdma2Rssi0;
    private int mCdma2Rssi70;
    private int mCdma2Rssi75;
    private int mCdma2Rssi80;
    private int mCdma2Rssi85;
    private int mCdma2Rssi90;
    private int mCdma2Rssi95;
    private int mCdma2Rssi100;
    private int mCdma2Rssi105;
    private int mCdma2Rssi110;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getSessionName() {
        return mSessionName;
    }

    /**
     * Maps null to the "-1" placeholder, so callers that go through this setter never leave a null
     * name. An empty string is kept as it is. Storing "-1" explicitly reads back the same as
     * storing null, so the two cannot be told apart afterwards.
     */
    public void setSessionName(String sessionName) {
        this.mSessionName = sessionName != null ? sessionName : "-1";
    }

    public int getSlots() {
        return mSlots;
    }

    /**
     * Stores the mask as given, so 3 means both SIMs (bit values 1 and 2). No member here reads
     * it, so the SIM2 fields stay readable even when bit 2 is clear, holding 0 or null unless they
     * were set.
     */
    public void setSlots(int slots) {
        this.mSlots = slots;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getStopTime() {
        return mStopTime;
    }

    public void setStopTime(long stopTime) {
        this.mStopTime = stopTime;
    }

    public int getActive() {
        return mActive;
    }

    /**
     * Accepts any int; only 1 and 0 carry the meanings listed on the field. No other member reacts
     * to a change, so setActive(0) does not set the stop time.
     */
    public void setActive(int active) {
        this.mActive = active;
    }

    public double getLatMin() {
        return mLatMin;
    }

    public void setLatMin(double latMin) {
        this.mLatMin = latMin;
    }

    public double getLatMax() {
        return mLatMax;
    }

    public void setLatMax(double latMax) {
        this.mLatMax = latMax;
    }

    public double getLongMin() {
        return mLongMin;
    }

    public void setLongMin(double longMin) {
        this.mLongMin = longMin;
    }

    public double getLongMax() {
        return mLongMax;
    }

    public void setLongMax(double longMax) {
        this.mLongMax = longMax;
    }

    public String getAndroidVer() {
        return mAndroidVer;
    }

    public void setAndroidVer(String androidVer) {
        this.mAndroidVer = androidVer;
    }

    public String getDevName() {
        return mDevName;
    }

    public void setDevName(String devName) {
        this.mDevName = devName;
    }

    public long getStartRepId() {
        return mStartRepId;
    }

    /**
     * Stored as given, with no check against mStopRepId, so a start id above the stop id is kept.
     */
    public void setStartRepId(long startRepId) {
        this.mStartRepId = startRepId;
    }

    public long getStopRepId() {
        return mStopRepId;
    }

    public void setStopRepId(long stopRepId) {
        this.mStopRepId = stopRepId;
    }

    public String getImei1() {
        return mImei1;
    }

    public void setImei1(String imei) {
        this.mImei1 = imei;
    }

    public String getImei2() {
        return mImei2;
    }

    public void setImei2(String imei) {
        this.mImei2 = imei;
    }

    public String getDevSw1() {
        return mDevSw1;
    }

    public void setDevSw1(String devSw) {
        this.mDevSw1 = devSw;
    }

    public String getDevSw2() {
        return mDevSw2;
    }

    public void setDevSw2(String devSw) {
        this.mDevSw2 = devSw;
    }

    /**
     * A two-way choice on slot == 2: getSimOpName(2) gives mSimOpName2, while 1, 0 or 3 all give
     * mSimOpName1. A caller holding a zero-based index must therefore add one, or index 1 reads
     * SIM1.
     */
    public String getSimOpName(int slot) {
        return slot == 2 ? mSimOpName2 : mSimOpName1;
    }

    public String getSimOpName1() {
        return mSimOpName1;
    }

    public void setSimOpName1(String simOpName) {
        this.mSimOpName1 = simOpName;
    }

    public String getSimOpName2() {
        return mSimOpName2;
    }

    public void setSimOpName2(String simOpName) {
        this.mSimOpName2 = simOpName;
    }

    /**
     * Same switch as getSimOpName. Either slot's value comes back null if its setter never ran.
     */
    public String getSimOpCode(int slot) {
        return slot == 2 ? mSimOpCode2 : mSimOpCode1;
    }

    public String getSimOpCode1() {
        return mSimOpCode1;
    }

    public void setSimOpCode1(String simOpCode) {
        this.mSimOpCode1 = simOpCode;
    }

    public String getSimOpCode2() {
        return mSimOpCode2;
    }

    public void setSimOpCode2(String simOpCode) {
        this.mSimOpCode2 = simOpCode;
    }

    public String getSimSerial1() {
        return mSimSerial1;
    }

    public void setSimSerial1(String simSerial) {
        this.mSimSerial1 = simSerial;
    }

    public String getSimSerial2() {
        return mSimSerial2;
    }

    public void setSimSerial2(String simSerial) {
        this.mSimSerial2 = simSerial;
    }

    public String getImsi1() {
        return mImsi1;
    }

    public void setImsi1(String imsi) {
        this.mImsi1 = imsi;
    }

    public String getImsi2() {
        return mImsi2;
    }

    public void setImsi2(String imsi) {
        this.mImsi2 = imsi;
    }

    /**
     * Reads only the Nr count. The NsaNr fields for the same slot are reached through their
     * numbered getters.
     */
    public int getNrRepNum(int slot) {
        return slot == 2 ? mNrRepNum2 : mNrRepNum1;
    }

    public int getNrRepNum1() {
        return mNrRepNum1;
    }

    public void setNrRepNum1(int nrRepNum) {
        this.mNrRepNum1 = nrRepNum;
    }

    public int getNrRepNum2() {
        return mNrRepNum2;
    }

    public void setNrRepNum2(int nrRepNum) {
        this.mNrRepNum2 = nrRepNum;
    }

    public int getNsaNrRepNum1() {
        return mNsaNrRepNum1;
    }

    public void setNsaNrRepNum1(int nsaNrRepNum) {
        this.mNsaNrRepNum1 = nsaNrRepNum;
    }

    public int getNsaNrRepNum2() {
        return mNsaNrRepNum2;
    }

    public void setNsaNrRepNum2(int nsaNrRepNum) {
        this.mNsaNrRepNum2 = nsaNrRepNum;
    }

    public int getLteRepNum(int slot) {
        return slot == 2 ? mLteRepNum2 : mLteRepNum1;
    }

    public int getLteRepNum1() {
        return mLteRepNum1;
    }

    public void setLteRepNum1(int lteRepNum) {
        this.mLteRepNum1 = lteRepNum;
    }

    public int getLteRepNum2() {
        return mLteRepNum2;
    }

    public void setLteRepNum2(int lteRepNum) {
        this.mLteRepNum2 = lteRepNum;
    }

    public int getUmtsRepNum(int slot) {
        return slot == 2 ? mUmtsRepNum2 : mUmtsRepNum1;
    }

    public int getUmtsRepNum1() {
        return mUmtsRepNum1;
    }

    public void setUmtsRepNum1(int umtsRepNum) {
        this.mUmtsRepNum1 = umtsRepNum;
    }

    public int getUmtsRepNum2() {
        return mUmtsRepNum2;
    }

    public void setUmtsRepNum2(int umtsRepNum) {
        this.mUmtsRepNum2 = umtsRepNum;
    }

    public int getGsmRepNum(int slot) {
        return slot == 2 ? mGsmRepNum2 : mGsmRepNum1;
    }

    public int getGsmRepNum1() {
        return mGsmRepNum1;
    }

    public void setGsmRepNum1(int gsmRepNum) {
        this.mGsmRepNum1 = gsmRepNum;
    }

    public int getGsmRepNum2() {
        return mGsmRepNum2;
    }

    public void setGsmRepNum2(int gsmRepNum) {
        this.mGsmRepNum2 = gsmRepNum;
    }

    public int getCdmaRepNum(int slot) {
        return slot == 2 ? mCdmaRepNum2 : mCdmaRepNum1;
    }

    public int getCdmaRepNum1() {
        return mCdmaRepNum1;
    }

    public void setCdmaRepNum1(int cdmaRepNum) {
        this.mCdmaRepNum1 = cdmaRepNum;
    }

    public int getCdmaRepNum2() {
        return mCdmaRepNum2;
    }

    public void setCdmaRepNum2(int cdmaRepNum) {
        this.mCdmaRepNum2 = cdmaRepNum;
    }

    /**
     * Like every slot-form count getter, this returns 0 both for a slot with no reports and for a
     * slot never written, so 0 cannot tell the two apart.
     */
    public int getUnknRepNum(int slot) {
        return slot == 2 ? mUnknRepNum2 : mUnknRepNum1;
    }

    public int getUnknRepNum1() {
        return mUnknRepNum1;
    }

    public void setUnknRepNum1(int unknRepNum) {
        this.mUnknRepNum1 = unknRepNum;
    }

    public int getUnknRepNum2() {
        return mUnknRepNum2;
    }

    public void setUnknRepNum2(int unknRepNum) {
        this.mUnknRepNum2 = unknRepNum;
    }

    /**
     * GSM bucket 0: the count of levels above -70 for the chosen slot. For example, a reading of
     * -62 counted on SIM2 is read back by getGsmRssi0(2).
     */
    public int getGsmRssi0(int slot) {
        return slot == 2 ? mGsm2Rssi0 : mGsm1Rssi0;
    }

    public int getGsm1Rssi0() {
        return mGsm1Rssi0;
    }

    /**
     * Replaces the count outright and accepts any int, including negatives. An increment done by
     * the caller wraps to a negative number past 2147483647, as int arithmetic does.
     */
    public void setGsm1Rssi0(int count) {
        this.mGsm1Rssi0 = count;
    }

    public int getGsm2Rssi0() {
        return mGsm2Rssi0;
    }

    public void setGsm2Rssi0(int count) {
        this.mGsm2Rssi0 = count;
    }

    public int getGsmRssi70(int slot) {
        return slot == 2 ? mGsm2Rssi70 : mGsm1Rssi70;
    }

    public int getGsm1Rssi70() {
        return mGsm1Rssi70;
    }

    public void setGsm1Rssi70(int count) {
        this.mGsm1Rssi70 = count;
    }

    public int getGsm2Rssi70() {
        return mGsm2Rssi70;
    }

    public void setGsm2Rssi70(int count) {
        this.mGsm2Rssi70 = count;
    }

    public int getGsmRssi75(int slot) {
        return slot == 2 ? mGsm2Rssi75 : mGsm1Rssi75;
    }

    public int getGsm1Rssi75() {
        return mGsm1Rssi75;
    }

    public void setGsm1Rssi75(int count) {
        this.mGsm1Rssi75 = count;
    }

    public int getGsm2Rssi75() {
        return mGsm2Rssi75;
    }

    public void setGsm2Rssi75(int count) {
        this.mGsm2Rssi75 = count;
    }

    public int getGsmRssi80(int slot) {
        return slot == 2 ? mGsm2Rssi80 : mGsm1Rssi80;
    }

    public int getGsm1Rssi80() {
        return mGsm1Rssi80;
    }

    public void setGsm1Rssi80(int count) {
        this.mGsm1Rssi80 = count;
    }

    public int getGsm2Rssi80() {
        return mGsm2Rssi80;
    }

    public void setGsm2Rssi80(int count) {
        this.mGsm2Rssi80 = count;
    }

    public int getGsmRssi85(int slot) {
        return slot == 2 ? mGsm2Rssi85 : mGsm1Rssi85;
    }

    public int getGsm1Rssi85() {
        return mGsm1Rssi85;
    }

    public void setGsm1Rssi85(int count) {
        this.mGsm1Rssi85 = count;
    }

    public int getGsm2Rssi85() {
        return mGsm2Rssi85;
    }

    public void setGsm2Rssi85(int count) {
        this.mGsm2Rssi85 = count;
    }

    public int getGsmRssi90(int slot) {
        return slot == 2 ? mGsm2Rssi90 : mGsm1Rssi90;
    }

    public int getGsm1Rssi90() {
        return mGsm1Rssi90;
    }

    public void setGsm1Rssi90(int count) {
        this.mGsm1Rssi90 = count;
    }

    public int getGsm2Rssi90() {
        return mGsm2Rssi90;
    }

    public void setGsm2Rssi90(int count) {
        this.mGsm2Rssi90 = count;
    }

    public int getGsmRssi95(int slot) {
        return slot == 2 ? mGsm2Rssi95 : mGsm1Rssi95;
    }

    public int getGsm1Rssi95() {
        return mGsm1Rssi95;
    }

    public void setGsm1Rssi95(int count) {
        this.mGsm1Rssi95 = count;
    }

    public int getGsm2Rssi95() {
        return mGsm2Rssi95;
    }

    public void setGsm2Rssi95(int count) {
        this.mGsm2Rssi95 = count;
    }

    public int getGsmRssi100(int slot) {
        return slot == 2 ? mGsm2Rssi100 : mGsm1Rssi100;
    }

    public int getGsm1Rssi100() {
        return mGsm1Rssi100;
    }

    public void setGsm1Rssi100(int count) {
        this.mGsm1Rssi100 = count;
    }

    public int getGsm2Rssi100() {
        return mGsm2Rssi100;
    }

    public void setGsm2Rssi100(int count) {
        this.mGsm2Rssi100 = count;
    }

    public int getGsmRssi105(int slot) {
        return slot == 2 ? mGsm2Rssi105 : mGsm1Rssi105;
    }

    public int getGsm1Rssi105() {
        return mGsm1Rssi105;
    }

    public void setGsm1Rssi105(int count) {
        this.mGsm1Rssi105 = count;
    }

    public int getGsm2Rssi105() {
        return mGsm2Rssi105;
    }

    public void setGsm2Rssi105(int count) {
        this.mGsm2Rssi105 = count;
    }

    /**
     * This is the lowest GSM bucket, open-ended downward. The ten ranges neither overlap nor leave
     * gaps, so summing getGsmRssi0 through getGsmRssi110 for one slot covers every GSM level
     * counted for it.
     */
    public int getGsmRssi110(int slot) {
        return slot == 2 ? mGsm2Rssi110 : mGsm1Rssi110;
    }

    public int getGsm1Rssi110() {
        return mGsm1Rssi110;
    }

    public void setGsm1Rssi110(int count) {
        this.mGsm1Rssi110 = count;
    }

    public int getGsm2Rssi110() {
        return mGsm2Rssi110;
    }

    public void setGsm2Rssi110(int count) {
        this.mGsm2Rssi110 = count;
    }

    /**
     * UMTS bucket 0 holds levels above -70, as for GSM. The two sets are separate fields, so a
     * level counted for one technology never shows up in the other's buckets.
     */
    public int getUmtsRssi0(int slot) {
        return slot == 2 ? mUmts2Rssi0 : mUmts1Rssi0;
    }

    public int getUmts1Rssi0() {
        return mUmts1Rssi0;
    }

    public void setUmts1Rssi0(int count) {
        this.mUmts1Rssi0 = count;
    }

    public int getUmts2Rssi0() {
        return mUmts2Rssi0;
    }

    public void setUmts2Rssi0(int count) {
        this.mUmts2Rssi0 = count;
    }

    /**
     * UMTS bucket 70 holds levels from -70 down to just above -75; for example, -72 lands here.
     */
    public int getUmtsRssi70(int slot) {
        return slot == 2 ? mUmts2Rssi70 : mUmts1Rssi70;
    }

    public int getUmts1Rssi70() {
        return mUmts1Rssi70;
    }

    public void setUmts1Rssi70(int count) {
        this.mUmts1Rssi70 = count;
    }

    public int getUmts2Rssi70() {
        return mUmts2Rssi70;
    }

    public void setUmts2Rssi70(int count) {
        this.mUmts2Rssi70 = count;
    }

    public int getUmtsRssi75(int slot) {
        return slot == 2 ? mUmts2Rssi75 : mUmts1Rssi75;
    }

    public int getUmts1Rssi75() {
        return mUmts1Rssi75;
    }

    public void setUmts1Rssi75(int count) {
        this.mUmts1Rssi75 = count;
    }

    public int getUmts2Rssi75() {
        return mUmts2Rssi75;
    }

    public void setUmts2Rssi75(int count) {
        this.mUmts2Rssi75 = count;
    }

    public int getUmtsRssi80(int slot) {
        return slot == 2 ? mUmts2Rssi80 : mUmts1Rssi80;
    }

    public int getUmts1Rssi80() {
        return mUmts1Rssi80;
    }

    public void setUmts1Rssi80(int count) {
        this.mUmts1Rssi80 = count;
    }

    public int getUmts2Rssi80() {
        return mUmts2Rssi80;
    }

    public void setUmts2Rssi80(int count) {
        this.mUmts2Rssi80 = count;
    }

    public int getUmtsRssi85(int slot) {
        return slot == 2 ? mUmts2Rssi85 : mUmts1Rssi85;
    }

    public int getUmts1Rssi85() {
        return mUmts1Rssi85;
    }

    public void setUmts1Rssi85(int count) {
        this.mUmts1Rssi85 = count;
    }

    public int getUmts2Rssi85() {
        return mUmts2Rssi85;
    }

    public void setUmts2Rssi85(int count) {
        this.mUmts2Rssi85 = count;
    }

    public int getUmtsRssi90(int slot) {
        return slot == 2 ? mUmts2Rssi90 : mUmts1Rssi90;
    }

    public int getUmts1Rssi90() {
        return mUmts1Rssi90;
    }

    public void setUmts1Rssi90(int count) {
        this.mUmts1Rssi90 = count;
    }

    public int getUmts2Rssi90() {
        return mUmts2Rssi90;
    }

    public void setUmts2Rssi90(int count) {
        this.mUmts2Rssi90 = count;
    }

    public int getUmtsRssi95(int slot) {
        return slot == 2 ? mUmts2Rssi95 : mUmts1Rssi95;
    }

    public int getUmts1Rssi95() {
        return mUmts1Rssi95;
    }

    public void setUmts1Rssi95(int count) {
        this.mUmts1Rssi95 = count;
    }

    public int getUmts2Rssi95() {
        return mUmts2Rssi95;
    }

    public void setUmts2Rssi95(int count) {
        this.mUmts2Rssi95 = count;
    }

    public int getUmtsRssi100(int slot) {
        return slot == 2 ? mUmts2Rssi100 : mUmts1Rssi100;
    }

    public int getUmts1Rssi100() {
        return mUmts1Rssi100;
    }

    public void setUmts1Rssi100(int count) {
        this.mUmts1Rssi100 = count;
    }

    public int getUmts2Rssi100() {
        return mUmts2Rssi100;
    }

    public void setUmts2Rssi100(int count) {
        this.mUmts2Rssi100 = count;
    }

    public int getUmtsRssi105(int slot) {
        return slot == 2 ? mUmts2Rssi105 : mUmts1Rssi105;
    }

    public int getUmts1Rssi105() {
        return mUmts1Rssi105;
    }

    public void setUmts1Rssi105(int count) {
        this.mUmts1Rssi105 = count;
    }

    public int getUmts2Rssi105() {
        return mUmts2Rssi105;
    }

    public void setUmts2Rssi105(int count) {
        this.mUmts2Rssi105 = count;
    }

    /**
     * Lowest UMTS bucket. A level of exactly -110 belongs here rather than in bucket 105, because
     * bucket 105 only covers levels above -110.
     */
    public int getUmtsRssi110(int slot) {
        return slot == 2 ? mUmts2Rssi110 : mUmts1Rssi110;
    }

    public int getUmts1Rssi110() {
        return mUmts1Rssi110;
    }

    public void setUmts1Rssi110(int count) {
        this.mUmts1Rssi110 = count;
    }

    public int getUmts2Rssi110() {
        return mUmts2Rssi110;
    }

    public void setUmts2Rssi110(int count) {
        this.mUmts2Rssi110 = count;
    }

    /**
     * LTE bucket 0 counts RSRP above -80, so the ten LTE getters run from above -80 down to -120
     * and below, 10 dB lower than the RSSI sets.
     */
    public int getLteRsrp0(int slot) {
        return slot == 2 ? mLte2Rsrp0 : mLte1Rsrp0;
    }

    public int getLte1Rsrp0() {
        return mLte1Rsrp0;
    }

    public void setLte1Rsrp0(int count) {
        this.mLte1Rsrp0 = count;
    }

    public int getLte2Rsrp0() {
        return mLte2Rsrp0;
    }

    public void setLte2Rsrp0(int count) {
        this.mLte2Rsrp0 = count;
    }

    public int getLteRsrp80(int slot) {
        return slot == 2 ? mLte2Rsrp80 : mLte1Rsrp80;
    }

    public int getLte1Rsrp80() {
        return mLte1Rsrp80;
    }

    public void setLte1Rsrp80(int count) {
        this.mLte1Rsrp80 = count;
    }

    public int getLte2Rsrp80() {
        return mLte2Rsrp80;
    }

    public void setLte2Rsrp80(int count) {
        this.mLte2Rsrp80 = count;
    }

    public int getLteRsrp85(int slot) {
        return slot == 2 ? mLte2Rsrp85 : mLte1Rsrp85;
    }

    public int getLte1Rsrp85() {
        return mLte1Rsrp85;
    }

    public void setLte1Rsrp85(int count) {
        this.mLte1Rsrp85 = count;
    }

    public int getLte2Rsrp85() {
        return mLte2Rsrp85;
    }

    public void setLte2Rsrp85(int count) {
        this.mLte2Rsrp85 = count;
    }

    public int getLteRsrp90(int slot) {
        return slot == 2 ? mLte2Rsrp90 : mLte1Rsrp90;
    }

    public int getLte1Rsrp90() {
        return mLte1Rsrp90;
    }

    public void setLte1Rsrp90(int count) {
        this.mLte1Rsrp90 = count;
    }

    public int getLte2Rsrp90() {
        return mLte2Rsrp90;
    }

    public void setLte2Rsrp90(int count) {
        this.mLte2Rsrp90 = count;
    }

    public int getLteRsrp95(int slot) {
        return slot == 2 ? mLte2Rsrp95 : mLte1Rsrp95;
    }

    public int getLte1Rsrp95() {
        return mLte1Rsrp95;
    }

    public void setLte1Rsrp95(int count) {
        this.mLte1Rsrp95 = count;
    }

    public int getLte2Rsrp95() {
        return mLte2Rsrp95;
    }

    public void setLte2Rsrp95(int count) {
        this.mLte2Rsrp95 = count;
    }

    public int getLteRsrp100(int slot) {
        return slot == 2 ? mLte2Rsrp100 : mLte1Rsrp100;
    }

    public int getLte1Rsrp100() {
        return mLte1Rsrp100;
    }

    public void setLte1Rsrp100(int count) {
        this.mLte1Rsrp100 = count;
    }

    public int getLte2Rsrp100() {
        return mLte2Rsrp100;
    }

    public void setLte2Rsrp100(int count) {
        this.mLte2Rsrp100 = count;
    }

    public int getLteRsrp105(int slot) {
        return slot == 2 ? mLte2Rsrp105 : mLte1Rsrp105;
    }

    public int getLte1Rsrp105() {
        return mLte1Rsrp105;
    }

    public void setLte1Rsrp105(int count) {
        this.mLte1Rsrp105 = count;
    }

    public int getLte2Rsrp105() {
        return mLte2Rsrp105;
    }

    public void setLte2Rsrp105(int count) {
        this.mLte2Rsrp105 = count;
    }

    public int getLteRsrp110(int slot) {
        return slot == 2 ? mLte2Rsrp110 : mLte1Rsrp110;
    }

    public int getLte1Rsrp110() {
        return mLte1Rsrp110;
    }

    public void setLte1Rsrp110(int count) {
        this.mLte1Rsrp110 = count;
    }

    public int getLte2Rsrp110() {
        return mLte2Rsrp110;
    }

    public void setLte2Rsrp110(int count) {
        this.mLte2Rsrp110 = count;
    }

    public int getLteRsrp115(int slot) {
        return slot == 2 ? mLte2Rsrp115 : mLte1Rsrp115;
    }

    public int getLte1Rsrp115() {
        return mLte1Rsrp115;
    }

    public void setLte1Rsrp115(int count) {
        this.mLte1Rsrp115 = count;
    }

    public int getLte2Rsrp115() {
        return mLte2Rsrp115;
    }

    public void setLte2Rsrp115(int count) {
        this.mLte2Rsrp115 = count;
    }

    /**
     * Lowest LTE bucket. Together with the nine closed ranges above it, it covers every level, so
     * the ten getters for one slot sum to all LTE levels placed in that slot's histogram.
     */
    public int getLteRsrp120(int slot) {
        return slot == 2 ? mLte2Rsrp120 : mLte1Rsrp120;
    }

    public int getLte1Rsrp120() {
        return mLte1Rsrp120;
    }

    public void setLte1Rsrp120(int count) {
        this.mLte1Rsrp120 = count;
    }

    public int getLte2Rsrp120() {
        return mLte2Rsrp120;
    }

    public void setLte2Rsrp120(int count) {
        this.mLte2Rsrp120 = count;
    }

    /**
     * NR bucket 0 counts levels above -80, as for LTE. For example, -79 counts here and -80 counts
     * in bucket 80.
     */
    public int getNrRsrp0(int slot) {
        return slot == 2 ? mNr2Rsrp0 : mNr1Rsrp0;
    }

    public int getNr1Rsrp0() {
        return mNr1Rsrp0;
    }

    public void setNr1Rsrp0(int count) {
        this.mNr1Rsrp0 = count;
    }

    public int getNr2Rsrp0() {
        return mNr2Rsrp0;
    }

    public void setNr2Rsrp0(int count) {
        this.mNr2Rsrp0 = count;
    }

    /**
     * NR bucket 80 holds levels from -80 down to just above -85. For example, -84 counts here and
     * -85 counts in bucket 85.
     */
    public int getNrRsrp80(int slot) {
        return slot == 2 ? mNr2Rsrp80 : mNr1Rsrp80;
    }

    public int getNr1Rsrp80() {
        return mNr1Rsrp80;
    }

    public void setNr1Rsrp80(int count) {
        this.mNr1Rsrp80 = count;
    }

    public int getNr2Rsrp80() {
        return mNr2Rsrp80;
    }

    public void setNr2Rsrp80(int count) {
        this.mNr2Rsrp80 = count;
    }

    public int getNrRsrp85(int slot) {
        return slot == 2 ? mNr2Rsrp85 : mNr1Rsrp85;
    }

    public int getNr1Rsrp85() {
        return mNr1Rsrp85;
    }

    public void setNr1Rsrp85(int count) {
        this.mNr1Rsrp85 = count;
    }

    public int getNr2Rsrp85() {
        return mNr2Rsrp85;
    }

    public void setNr2Rsrp85(int count) {
        this.mNr2Rsrp85 = count;
    }

    public int getNrRsrp90(int slot) {
        return slot == 2 ? mNr2Rsrp90 : mNr1Rsrp90;
    }

    public int getNr1Rsrp90() {
        return mNr1Rsrp90;
    }

    public void setNr1Rsrp90(int count) {
        this.mNr1Rsrp90 = count;
    }

    public int getNr2Rsrp90() {
        return mNr2Rsrp90;
    }

    public void setNr2Rsrp90(int count) {
        this.mNr2Rsrp90 = count;
    }

    public int getNrRsrp95(int slot) {
        return slot == 2 ? mNr2Rsrp95 : mNr1Rsrp95;
    }

    public int getNr1Rsrp95() {
        return mNr1Rsrp95;
    }

    public void setNr1Rsrp95(int count) {
        this.mNr1Rsrp95 = count;
    }

    public int getNr2Rsrp95() {
        return mNr2Rsrp95;
    }

    public void setNr2Rsrp95(int count) {
        this.mNr2Rsrp95 = count;
    }

    public int getNrRsrp100(int slot) {
        return slot == 2 ? mNr2Rsrp100 : mNr1Rsrp100;
    }

    public int getNr1Rsrp100() {
        return mNr1Rsrp100;
    }

    public void setNr1Rsrp100(int count) {
        this.mNr1Rsrp100 = count;
    }

    public int getNr2Rsrp100() {
        return mNr2Rsrp100;
    }

    public void setNr2Rsrp100(int count) {
        this.mNr2Rsrp100 = count;
    }

    public int getNrRsrp105(int slot) {
        return slot == 2 ? mNr2Rsrp105 : mNr1Rsrp105;
    }

    public int getNr1Rsrp105() {
        return mNr1Rsrp105;
    }

    public void setNr1Rsrp105(int count) {
        this.mNr1Rsrp105 = count;
    }

    public int getNr2Rsrp105() {
        return mNr2Rsrp105;
    }

    public void setNr2Rsrp105(int count) {
        this.mNr2Rsrp105 = count;
    }

    public int getNrRsrp110(int slot) {
        return slot == 2 ? mNr2Rsrp110 : mNr1Rsrp110;
    }

    public int getNr1Rsrp110() {
        return mNr1Rsrp110;
    }

    public void setNr1Rsrp110(int count) {
        this.mNr1Rsrp110 = count;
    }

    public int getNr2Rsrp110() {
        return mNr2Rsrp110;
    }

    public void setNr2Rsrp110(int count) {
        this.mNr2Rsrp110 = count;
    }

    public int getNrRsrp115(int slot) {
        return slot == 2 ? mNr2Rsrp115 : mNr1Rsrp115;
    }

    public int getNr1Rsrp115() {
        return mNr1Rsrp115;
    }

    public void setNr1Rsrp115(int count) {
        this.mNr1Rsrp115 = count;
    }

    public int getNr2Rsrp115() {
        return mNr2Rsrp115;
    }

    public void setNr2Rsrp115(int count) {
        this.mNr2Rsrp115 = count;
    }

    /**
     * Lowest NR bucket, open-ended downward: -121 and -150 both count here.
     */
    public int getNrRsrp120(int slot) {
        return slot == 2 ? mNr2Rsrp120 : mNr1Rsrp120;
    }

    public int getNr1Rsrp120() {
        return mNr1Rsrp120;
    }

    public void setNr1Rsrp120(int count) {
        this.mNr1Rsrp120 = count;
    }

    public int getNr2Rsrp120() {
        return mNr2Rsrp120;
    }

    public void setNr2Rsrp120(int count) {
        this.mNr2Rsrp120 = count;
    }

    /**
     * CDMA bucket 0 counts levels above -70, as for GSM and UMTS, not the -80 edge used by LTE and
     * NR.
     */
    public int getCdmaRssi0(int slot) {
        return slot == 2 ? mCdma2Rssi0 : mCdma1Rssi0;
    }

    public int getCdma1Rssi0() {
        return mCdma1Rssi0;
    }

    public void setCdma1Rssi0(int count) {
        this.mCdma1Rssi0 = count;
    }

    public int getCdma2Rssi0() {
        return mCdma2Rssi0;
    }

    public void setCdma2Rssi0(int count) {
        this.mCdma2Rssi0 = count;
    }

    public int getCdmaRssi70(int slot) {
        return slot == 2 ? mCdma2Rssi70 : mCdma1Rssi70;
    }

    public int getCdma1Rssi70() {
        return mCdma1Rssi70;
    }

    public void setCdma1Rssi70(int count) {
        this.mCdma1Rssi70 = count;
    }

    public int getCdma2Rssi70() {
        return mCdma2Rssi70;
    }

    public void setCdma2Rssi70(int count) {
        this.mCdma2Rssi70 = count;
    }

    public int getCdmaRssi75(int slot) {
        return slot == 2 ? mCdma2Rssi75 : mCdma1Rssi75;
    }

    public int getCdma1Rssi75() {
        return mCdma1Rssi75;
    }

    public void setCdma1Rssi75(int count) {
        this.mCdma1Rssi75 = count;
    }

    public int getCdma2Rssi75() {
        return mCdma2Rssi75;
    }

    public void setCdma2Rssi75(int count) {
        this.mCdma2Rssi75 = count;
    }

    public int getCdmaRssi80(int slot) {
        return slot == 2 ? mCdma2Rssi80 : mCdma1Rssi80;
    }

    public int getCdma1Rssi80() {
        return mCdma1Rssi80;
    }

    public void setCdma1Rssi80(int count) {
        this.mCdma1Rssi80 = count;
    }

    public int getCdma2Rssi80() {
        return mCdma2Rssi80;
    }

    public void setCdma2Rssi80(int count) {
        this.mCdma2Rssi80 = count;
    }

    public int getCdmaRssi85(int slot) {
        return slot == 2 ? mCdma2Rssi85 : mCdma1Rssi85;
    }

    public int getCdma1Rssi85() {
        return mCdma1Rssi85;
    }

    public void setCdma1Rssi85(int count) {
        this.mCdma1Rssi85 = count;
    }

    public int getCdma2Rssi85() {
        return mCdma2Rssi85;
    }

    public void setCdma2Rssi85(int count) {
        this.mCdma2Rssi85 = count;
    }

    public int getCdmaRssi90(int slot) {
        return slot == 2 ? mCdma2Rssi90 : mCdma1Rssi90;
    }

    public int getCdma1Rssi90() {
        return mCdma1Rssi90;
    }

    public void setCdma1Rssi90(int count) {
        this.mCdma1Rssi90 = count;
    }

    public int getCdma2Rssi90() {
        return mCdma2Rssi90;
    }

    public void setCdma2Rssi90(int count) {
        this.mCdma2Rssi90 = count;
    }

    public int getCdmaRssi95(int slot) {
        return slot == 2 ? mCdma2Rssi95 : mCdma1Rssi95;
    }

    public int getCdma1Rssi95() {
        return mCdma1Rssi95;
    }

    public void setCdma1Rssi95(int count) {
        this.mCdma1Rssi95 = count;
    }

    public int getCdma2Rssi95() {
        return mCdma2Rssi95;
    }

    public void setCdma2Rssi95(int count) {
        this.mCdma2Rssi95 = count;
    }

    /**
     * CDMA bucket 100 holds levels from -100 down to just above -105; for example, -103 lands
     * here.
     */
    public int getCdmaRssi100(int slot) {
        return slot == 2 ? mCdma2Rssi100 : mCdma1Rssi100;
    }

    public int getCdma1Rssi100() {
        return mCdma1Rssi100;
    }

    public void setCdma1Rssi100(int count) {
        this.mCdma1Rssi100 = count;
    }

    public int getCdma2Rssi100() {
        return mCdma2Rssi100;
    }

    public void setCdma2Rssi100(int count) {
        this.mCdma2Rssi100 = count;
    }

    public int getCdmaRssi105(int slot) {
        return slot == 2 ? mCdma2Rssi105 : mCdma1Rssi105;
    }

    public int getCdma1Rssi105() {
        return mCdma1Rssi105;
    }

    public void setCdma1Rssi105(int count) {
        this.mCdma1Rssi105 = count;
    }

    public int getCdma2Rssi105() {
        return mCdma2Rssi105;
    }

    public void setCdma2Rssi105(int count) {
        this.mCdma2Rssi105 = count;
    }

    /**
     * Lowest CDMA bucket. Like every histogram getter it only reads a stored count, so it returns
     * 0 until setCdma1Rssi110 or setCdma2Rssi110 writes a value.
     */
    public int getCdmaRssi110(int slot) {
        return slot == 2 ? mCdma2Rssi110 : mCdma1Rssi110;
    }

    public int getCdma1Rssi110() {
        return mCdma1Rssi110;
    }

    public void setCdma1Rssi110(int count) {
        this.mCdma1Rssi110 = count;
    }

    public int getCdma2Rssi110() {
        return mCdma2Rssi110;
    }

    public void setCdma2Rssi110(int count) {
        this.mCdma2Rssi110 = count;
    }
}
